/*
 * A Vector with a chosen initial capacity that adds no behaviour.
 */
package unnamed;

import java.util.Vector;

public final class ObjectQueue extends Vector
{
	public ObjectQueue(int capacity)
	{
		super(capacity);
	}
}

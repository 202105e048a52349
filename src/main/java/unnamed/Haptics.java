/*
 * Holds a single on/off flag; each Channel owns one.
 */
package unnamed;

public final class Haptics
{
	public boolean enabled;
}

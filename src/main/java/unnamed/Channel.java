/*
 * Links to the next channel, keeps an int kind, and owns its own Haptics.
 */
package unnamed;

public final class Channel
{
	public int kind;
	public Channel next;
	public Haptics haptics = new Haptics();

	public Channel(int kind)
	{
		this.kind = kind;
	}
}

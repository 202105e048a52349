/*
 * Base state for screens. Constructing one registers it as MediaRenderer.holder.screen, creates
 * the holder's ObjectQueue(4) if it has none, and records the creation time in frameTimes[0]. It
 * also holds two 33-entry short tables for key actions and their reverse map.
 */
package unnamed;

public abstract class KeyMapping
{
	public long[] frameTimes;

	public boolean active;
	public boolean dirty;
	public boolean visible;
	public int focusDistance;
	public boolean keepPaused;
	public int currentKey;
	public short[] keyActions;
	public short[] reverseMap;
	public boolean running;
	public boolean wrapAround;
	public boolean quitPending;

	public KeyMapping()
	{
		frameTimes = null;
		keyActions = new short[33];
		reverseMap = new short[33];
		active = true;
		visible = true;
		currentKey = 0;
		running = true;

		// Constructing any screen makes it the holder's screen.
		MediaRenderer.holder.screen = this;
		StateHolder holder = MediaRenderer.holder;
		if (holder.queue == null)
			holder.queue = new ObjectQueue(4);

		frameTimes = new long[2];
		frameTimes[0] = System.currentTimeMillis();
		frameTimes[1] = 0;
	}
}

package unnamed;

public abstract class BaseState
{
	public long[] frameTimes;

	public boolean active;
	public boolean dirty;
	public boolean visible;
	public int score;
	public boolean paused;
	public int state;
	public short[] tileWidths;
	public short[] tileHeights;
	public boolean running;

	public BaseState()
	{
		frameTimes = null;
		tileWidths = new short[33];
		tileHeights = new short[33];
		active = true;
		visible = true;
		state = 0;
		running = true;

		// Constructing any state makes it the holder's current state.
		MediaRenderer.holder.current = this;
		StateHolder holder = MediaRenderer.holder;
		// The shared queue is created only once and then reused by later states.
		if (holder.queue == null)
			holder.queue = new ObjectQueue(4);

		frameTimes = new long[2];
		// frameTimes[0] holds the creation time in milliseconds.
		frameTimes[0] = System.currentTimeMillis();
		frameTimes[1] = 0;
	}
}

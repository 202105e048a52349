/*
 * Base MIDlet holding lifecycle flags and a small event queue that GameCanvas3's frame loop
 * drains.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public abstract class GameMidlet extends MIDlet
{
	public boolean paused;
	public boolean suspended;
	public boolean ended;
	public boolean destroyed;
	public boolean volumeOn;
	/**
	 * The capacity is fixed at 8; eventCount tells how many entries are pending.
	 */
	public long[] eventQueue = new long[8];
	public int eventCount;
	public long startTime = -1;
	public boolean launchPending;
	public String url;
}

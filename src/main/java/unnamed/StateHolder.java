/*
 * Public fields grouping shared references: tracks, screen, midlet, queue, stores and channels,
 * with no logic of their own.
 */
package unnamed;

public final class StateHolder
{
	public PlayerTrack current;
	public PlayerTrack owner;
	public KeyMapping screen;
	public GameMidlet midlet;
	public ObjectQueue queue;
	public PrefsStore prefs;
	public RegistryStore registry;
	public Channel trackList;
	public Channel rootChannel;
	public Channel auxChannel;
}

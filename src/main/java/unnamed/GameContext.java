/*
 * Holds a MusicManager reference; each GameScreen owns one as its context.
 */
package unnamed;

public final class GameContext
{
	public MusicManager musicManager;
}

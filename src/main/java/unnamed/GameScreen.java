/*
 * Key mapping that also links the canvas, the screen manager and a game context.
 */
package unnamed;

public final class GameScreen extends KeyMapping
{
	public GameCanvas2 canvas;
	public ScreenManager screenManager;
	public GameContext context = new GameContext();
}

/*
 * Forwards pointer press, drag and release coordinates unchanged to the InputDispatcher given at
 * construction, and keeps the Graphics2 target set through setTarget in a public field.
 */
package unnamed;

public final class ScreenManager
{
	public InputDispatcher dispatcher;
	public Graphics2 target;

	public ScreenManager(InputDispatcher dispatcher)
	{
		this.dispatcher = dispatcher;
	}

	public final void setTarget(Graphics2 target)
	{
		this.target = target;
	}

	public final void onPointerPressed(int x, int y)
	{
		dispatcher.onPointerPressed(x, y);
	}

	public final void onPointerDragged(int x, int y)
	{
		dispatcher.onPointerDragged(x, y);
	}

	public final void onPointerReleased(int x, int y)
	{
		dispatcher.onPointerReleased(x, y);
	}
}

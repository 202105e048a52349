/*
 * Callbacks for loading resources, pausing, yielding a frame, timed updates, rendering and pointer
 * events.
 */
package unnamed;

public interface InputDispatcher
{
	void loadResources();
	void handlePauseRequest();
	void yieldFrame();
	void updateGame(long now);
	void render(Graphics2 g);
	void onPointerDragged(int x, int y);
	void onPointerPressed(int x, int y);
	void onPointerReleased(int x, int y);
}

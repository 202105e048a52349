package unnamed;

/**
 * A page drawn in place of a menu screen, with its own list, keys and touch.
 */
public abstract class Screen
{
	/**
	 * load gets the page's raw bytes, and show switches to a named view.
	 */
	public abstract void load(byte[] data);

	public abstract void setItems(Object[] items);

	public abstract boolean isReady();

	public abstract void show(String name);

	public abstract void pointerPressed(int x, int y);

	public abstract void update();

	public abstract void draw(Graphics2 g);
}

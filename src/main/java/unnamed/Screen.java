package unnamed;

public abstract class Screen
{
	public abstract void load(byte[] data);

	public abstract void setItems(Object[] items);

	public abstract boolean isReady();

	public abstract void show(String name);

	public abstract void pointerPressed(int x, int y);
}

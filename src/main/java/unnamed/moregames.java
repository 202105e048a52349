package unnamed;

public final class moregames extends Screen
{
	public moregames(int width, int height)
	{
	}

	public final void load(byte[] data)
	{
	}

	public final void setItems(Object[] items)
	{
	}

	public final boolean isReady()
	{
		return false;
	}

	public final void show(String name)
	{
	}

	public final void pointerPressed(int x, int y)
	{
	}
}

package unnamed;

public final class Entity
{
	public static Entity[] screens = new Entity[16];
	public static int currentScreen = -1;
	public static Entity root;
	public static int selectedIndex;
	public static boolean hidden;
	public static int entityCount;

	public byte[] data = new byte[9];
	public Entity[] children = new Entity[0];
	public int type;
	public int selected;
	public int stage;

	public Entity(int type)
	{
		this.type = type;
	}

	public final void load(DataReader reader)
	{
	}

	public final void draw(Graphics2 g)
	{
	}

	public static void updateAll(long elapsed)
	{
	}

	public static void pushScreen(int screen, boolean back)
	{
		currentScreen = screen;
	}

	public static void toggleMap(boolean on)
	{
	}
}

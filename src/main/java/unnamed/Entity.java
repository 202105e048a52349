package unnamed;

import com.ea.sdk.SDKMIDlet;

/**
 * A node of the menu screens read from data 0x75, and the state of the menus. After its type
 * byte a record holds a count and that many data bytes, then a count of children, each again a
 * type byte and a record. Types: 8 a screen, 1 a frame of a sprite slot drawn at the centre, 2 a
 * row, 16 a row of two-choice children (child 0 shows the value on the row, the others open in
 * turn as dialogs), 17 a two-choice (text ids of the question and the two choices, 255 none).
 * Text ids are unsigned bytes.
 */
public final class Entity
{
	// screen data: 0 its index, 1 the title (text id plus the page), 2 the kind, 3 the page count,
	// 4 the text of page 0 (plus the page), 8 how many leading children are frames. Kinds: a list
	// of rows (its pages are the game modes), text pages, the statistics and medals, more games.
	private static final int LIST = 0;
	private static final int PAGES = 1;
	private static final int STATS = 2;
	private static final int MORE = 3;
	// row data: 0 its text, 1 the action, 2 its argument; a type 16 row: 0 its text, 1 the option
	private static final int GOTO = 1;
	private static final int PLAY = 2;
	private static final int RESUME = 3;
	private static final int HOWTO = 4;
	private static final int EXIT = 5;
	private static final int MENU = 6;
	private static final int DIFFICULTY = 7;
	private static final int SOUND = 0;
	private static final int VIBRATION = 1;
	private static final int SWIPE = 2;
	private static final int RESET = 3;
	private static final int BACK = 0x880000;

	public static Entity[] screens = new Entity[16];
	public static int currentScreen = -1;
	public static Entity root;
	public static int selectedIndex;
	public static boolean hidden;
	public static int entityCount;
	private static boolean moreGames;
	// the screens before, each with its chosen row in bits 8 and up
	private static int[] history = new int[8];
	private static int depth;
	private static int page;
	private static short[] lines;
	static String pageText;
	// the child index of each row offered on the current screen
	private static int[] rows = new int[0];
	private static Text text = new Text("");
	private static Text value = new Text("");

	public byte[] data = new byte[9];
	public Entity[] children = new Entity[0];
	public int type;
	public int selected;
	public int stage;

	public Entity(int type)
	{
		this.type = type;
		entityCount++;
	}

	public final void load(DataReader reader)
	{
		data = new byte[reader.read()];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) reader.read();
		children = new Entity[reader.read()];
		for (int i = 0; i < children.length; i++)
		{
			children[i] = new Entity(reader.read());
			children[i].load(reader);
		}
	}

	/**
	 * back keeps the current screen for the back key; without it the history is dropped.
	 */
	public static void pushScreen(int screen, boolean back)
	{
		if (!back)
			depth = 0;
		else if (depth < history.length)
			history[depth++] = currentScreen | selectedIndex << 8;
		open(screen);
	}

	private static void open(int screen)
	{
		if (currentScreen == 0x0e && GameCanvas.medusa != null)
		{
			GameCanvas.clearMedusa();
			GameCanvas.clearMedusaHeader();
		}
		currentScreen = screen;
		Entity s = screens[screen];
		// The pages of a list are the game modes.
		page = s.data[2] == LIST && s.data[3] > 1 ? Settings.gameMode : 0;
		lines = null;
		selectedIndex = 0;
		HudState.hoverIndex = -1;
		for (int i = 0; i < s.children.length; i++)
			s.children[i].selected = 0;
		offer();
		if (s.data[2] == MORE)
			GameCanvas.initMedusa();
	}

	private static void offer()
	{
		Entity s = screens[currentScreen];
		int[] r = new int[s.children.length];
		int n = 0;
		for (int i = s.data[8]; i < s.children.length; i++)
		{
			Entity c = s.children[i];
			if (c.type == 2 && c.data[1] == RESUME && GameCanvas.isSlotEmpty(Settings.gameMode))
				continue;
			if (c.type == 2 && c.data[1] == GOTO && c.data[2] == 0x0e && !moreGames)
				continue;
			r[n++] = i;
		}
		rows = new int[n];
		System.arraycopy(r, 0, rows, 0, n);
		if (selectedIndex >= n)
			selectedIndex = 0;
	}

	/**
	 * The more-games row is offered only while on is set.
	 */
	public static void toggleMap(boolean on)
	{
		moreGames = on;
	}

	public static void updateAll(long elapsed)
	{
		Entity s = screens[currentScreen];
		Entity o = s.openRow();
		if (o != null)
		{
			o.choose();
		}
		else if (GameCanvas2.isPressed(BACK))
		{
			if (depth > 0)
			{
				open(history[--depth] & 0xff);
				selectedIndex = history[depth] >> 8;
			}
			else if (currentScreen != 0)
				open(0);
		}
		else if (s.data[2] == MORE)
		{
			GameCanvas.medusa.update();
		}
		else
		{
			int n = s.data[3];
			if (n > 1 && (GameCanvas2.isPressed(2052) || GameCanvas2.isPressed(8200)))
			{
				page = (page + (GameCanvas2.isPressed(2052) ? n - 1 : 1)) % n;
				lines = null;
				if (s.data[2] == LIST)
				{
					Settings.gameMode = page;
					offer();
				}
			}
			if (s.data[2] == LIST)
			{
				s.updateRows();
			}
			else
			{
				int[] a = area();
				if (lines == null)
					lines = s.measurePage(a);
				GameCanvas.scrollLines(lines, a[3]);
			}
		}
	}

	private void updateRows()
	{
		int n = rows.length;
		if (GameCanvas2.isPressed(0x201))
			selectedIndex = (selectedIndex + n - 1) % n;
		else if (GameCanvas2.isPressed(0x8002))
			selectedIndex = (selectedIndex + 1) % n;
		else if (GameCanvas2.isPressed(0x1030) && selectedIndex < n)
			children[rows[selectedIndex]].activate();
	}

	private void activate()
	{
		if (type == 16)
		{
			selected = 1;
			children[1].stage = value();
			return;
		}
		switch (data[1])
		{
			case GOTO:
				pushScreen(data[2], true);
				break;
			case PLAY:
				GameCanvas.startLevel((byte) 1, false);
				break;
			case RESUME:
				GameCanvas.startLevel((byte) 1, true);
				break;
			case HOWTO:
				GameCanvas.openHowTo(0x07);
				break;
			case EXIT:
				SDKMIDlet.clearSession();
				break;
			case MENU:
				pushScreen(0, false);
				break;
			case DIFFICULTY:
				GameCanvas.setDifficulty(data[2]);
				GameCanvas.startLevel((byte) 1, false);
				break;
		}
	}

	private Entity openRow()
	{
		for (int i = 0; i < children.length; i++)
		{
			if (children[i].type == 16 && children[i].selected != 0)
				return children[i];
		}
		return null;
	}

	/**
	 * The choice of an option now: 0 the first (on), 1 the second. A reset starts at "no".
	 */
	private int value()
	{
		switch (data[1])
		{
			case SOUND:
				return GameCanvas.isAudioPlaying() ? 0 : 1;
			case VIBRATION:
				return GameCanvas.vibrationOn ? 0 : 1;
			case SWIPE:
				return GameCanvas.swipeEnabled ? 0 : 1;
		}
		return 1;
	}

	/**
	 * Keys while dialog selected is open. The first choice of a dialog that is not the last
	 * opens the next; the last one sets the option.
	 */
	private void choose()
	{
		Entity d = children[selected];
		if (GameCanvas2.isPressed(BACK))
		{
			selected = 0;
		}
		else if (GameCanvas2.isPressed(0x201) || GameCanvas2.isPressed(0x8002))
		{
			d.stage ^= 1;
		}
		else if (GameCanvas2.isPressed(0x1030))
		{
			if (selected < children.length - 1)
			{
				selected = d.stage == 0 ? selected + 1 : 0;
				children[selected].stage = 1;
			}
			else
			{
				set(d.stage == 0);
				selected = 0;
			}
		}
	}

	private void set(boolean first)
	{
		switch (data[1])
		{
			case SOUND:
				GameCanvas.setSoundOn(first);
				GameCanvas.playAudio(first);
				break;
			case VIBRATION:
				GameCanvas.vibrationOn = first;
				break;
			case SWIPE:
				GameCanvas.swipeEnabled = first;
				break;
			case RESET:
				if (first)
					GameCanvas.resetProgress();
				return;
		}
		GameCanvas.saveProgress();
	}

	/**
	 * The text page of the panel (frame 7 of slot 0x24): x, y, width, height.
	 */
	private static int[] area()
	{
		DrawSurface s = ResourceLoader.sprites[0x24];
		int[] p = s.anchor(7, GameCanvas.SCREEN_WIDTH >> 1, GameCanvas.SCREEN_HEIGHT >> 1, 2);
		int[] q = s.anchor(7, GameCanvas.SCREEN_WIDTH >> 1, GameCanvas.SCREEN_HEIGHT >> 1, 3);
		return new int[] { p[0], p[1], q[0] - p[0], q[1] - p[1] };
	}

	private short[] measurePage(int[] a)
	{
		if (data[2] == PAGES)
			return GameCanvas.measureLines(a[2], a[3], -1, (data[4] & 0xff) + page, 3, 3);
		pageText = stats(page);
		return GameCanvas.measureLinesWrapped(a[2], a[3], -1, data[1] & 0xff, 3, 3, true, pageText);
	}

	/**
	 * Page 0 the statistics, page 1 the medals, a line each.
	 */
	static String stats(int page)
	{
		StringBuffer b = new StringBuffer();
		if (page == 0)
		{
			GameCanvas.computeStats();
			line(b, 234, String.valueOf(GameCanvas.Scores));
			line(b, 235, String.valueOf(GameCanvas.total_kills));
			line(b, 236, String.valueOf(GameCanvas.gameTime));
			line(b, 237, String.valueOf(GameCanvas.hours));
			line(b, 238, String.valueOf(GameCanvas.deaths));
			line(b, 239, GameCanvas.bestLevel < 0 ? "-" : String.valueOf(GameCanvas.bestLevel + 1));
			line(b, 240, "");
			for (int i = 0; i < GameCanvas.highScore.length; i++)
				line(b, 208 + i, String.valueOf(GameCanvas.highScore[i]));
		}
		else
		{
			GameCanvas.updateMedals();
			for (int i = 0; i < GameCanvas.medels.length; i++)
				line(b, 241, (i + 1) + ": " + GameCanvas.medels[i] + "/4");
		}
		return b.toString();
	}

	private static void line(StringBuffer b, int id, String v)
	{
		b.append(Renderer.loadText(id, value).getText()).append(' ').append(v).append('|');
	}

	public final void draw(Graphics2 g)
	{
		int cx = GameCanvas.SCREEN_WIDTH >> 1;
		int cy = GameCanvas.SCREEN_HEIGHT >> 1;
		if (type == 1)
		{
			ResourceLoader.sprites[data[0]].drawAt(data[1], cx, cy, 0);
			return;
		}
		DrawSurface s = ResourceLoader.sprites[0x24];
		int[] p = s.anchor(7, cx, cy, 0);
		Renderer.selectImage(GameCanvas.resources[0]);
		Renderer.drawText(Renderer.loadText((data[1] & 0xff) + page, text), p[0], p[1], 17);
		if (data[3] > 1)
		{
			int[] l = s.anchor(7, cx, cy, 4);
			int[] r = s.anchor(7, cx, cy, 5);
			s.drawAt(GameCanvas2.isHeld(2052) ? 19 : 18, l[0], l[1], 1);
			s.drawAt(GameCanvas2.isHeld(8200) ? 19 : 18, r[0], r[1], 0);
			HudState.btnLeftX = l[0] - 27;
			HudState.btnRightX = r[0] - 3;
			HudState.panelTop = l[1] - 12;
		}
		int[] a = area();
		if (data[2] == LIST)
		{
			drawRows(s, cx, a[1]);
		}
		else if (data[2] == MORE)
		{
			GameCanvas.medusa.draw(g);
		}
		else if (lines != null)
		{
			HudState.dragMinX = a[0];
			HudState.sliderTop = a[1];
			HudState.sliderHeight = a[3];
			if (data[2] == PAGES)
				GameCanvas.drawLines(a[0], a[1], a[2], a[3], lines, (data[4] & 0xff) + page);
			else
				GameCanvas.drawLinesWrapped(a[0], a[1], a[2], a[3], lines, text, true, pageText);
		}
		Entity o = openRow();
		if (o != null)
			o.drawDialog(g, s, cx, cy);
		// the soft keys, as the sound prompt draws them
		DrawSurface k = ResourceLoader.sprites[0];
		int h = k.height(3, 0);
		int w = k.width(0);
		k.drawAt(HudState.leftTap ? 8 : 1, w >> 1, GameCanvas.SCREEN_HEIGHT - h, 0);
		k.drawAt(HudState.rightTap ? 9 : 2, GameCanvas.SCREEN_WIDTH - w - (w >> 1), GameCanvas.SCREEN_HEIGHT - h, 0);
	}

	private void drawRows(DrawSurface s, int cx, int top)
	{
		Renderer.selectImage(GameCanvas.resources[1]);
		int h = Renderer.measure() + 10;
		HudState.rowHeight = h;
		HudState.rowCount = rows.length;
		for (int i = 0; i < rows.length; i++)
		{
			int y = top + i * h;
			HudState.rowTops[i] = y;
			Entity r = children[rows[i]];
			Renderer.loadText(r.data[0] & 0xff, text);
			if (r.type == 16 && (r.children[0].data[1] & 0xff) != 255)
				text.append(": ").append(Renderer.loadText(r.children[0].data[1 + r.value()] & 0xff, value));
			if (i == selectedIndex)
				s.drawAt(32, cx, y, 0);
			Renderer.selectImage(GameCanvas.resources[i == selectedIndex ? 0 : 1]);
			Renderer.drawText(text, cx, y + 3, 17);
		}
	}

	/**
	 * The open dialog: its question, then its two choices at HudState.centerY and 80 below,
	 * where touch looks for them.
	 */
	private void drawDialog(Graphics2 g, DrawSurface s, int cx, int cy)
	{
		HudState.centerX = cx;
		HudState.centerY = cy - 20;
		GameCanvas.drawShade(g, 0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		Entity d = children[selected];
		Renderer.selectImage(GameCanvas.resources[0]);
		Renderer.drawText(Renderer.loadText(d.data[0] & 0xff, text), cx, HudState.centerY - 80, 3);
		for (int k = 0; k < 2; k++)
		{
			int y = HudState.centerY + 80 * k;
			s.drawAt(d.stage == k ? 34 : 33, cx, y, 0);
			Renderer.selectImage(GameCanvas.resources[d.stage == k ? 0 : 1]);
			Renderer.drawText(Renderer.loadText(d.data[1 + k] & 0xff, text), cx, y, 3);
		}
	}
}

package unnamed;

import javax.microedition.lcdui.Graphics;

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

	/**
	 * Every screen number that pushScreen may get must have its entry here before it is opened.
	 */
	public static Entity[] screens = new Entity[16];
	/**
	 * -1 until the first open; updateAll and draw need a screen to be open.
	 */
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

	/**
	 * Nine bytes until load replaces it with the record's own length; screens read indexes up to
	 * 8.
	 */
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
		// Read recursively; past the end read gives -1, and that negative length throws.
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
		// Going on without back starts a fresh history; once 8 screens are held, further ones are
		// not recorded.
		if (!back)
			depth = 0;
		else if (depth < history.length)
			history[depth++] = currentScreen | selectedIndex << 8;
		open(screen);
	}

	private static void open(int screen)
	{
		// Leaving screen 0x0e clears the medusa state before the next screen opens.
		if (currentScreen == 0x0e && GameCanvas.medusa != null)
		{
			GameCanvas.clearMedusa();
			GameCanvas.clearMedusaHeader();
		}
		currentScreen = screen;
		Entity opened = screens[screen];
		// The pages of a list are the game modes.
		page = opened.data[2] == LIST && opened.data[3] > 1 ? Settings.gameMode : 0;
		lines = null;
		selectedIndex = 0;
		HudState.hoverIndex = -1;
		for (int i = 0; i < opened.children.length; i++)
			opened.children[i].selected = 0;
		offer();
		if (opened.data[2] == MORE)
			GameCanvas.initMedusa();
	}

	private static void offer()
	{
		Entity current = screens[currentScreen];
		int[] offered = new int[current.children.length];
		int count = 0;
		// Starts past the data[8] leading frame children, which are drawn but never offered as
		// rows.
		for (int i = current.data[8]; i < current.children.length; i++)
		{
			Entity child = current.children[i];
			// Resume is hidden while the current mode's slot is empty, and the more-games row
			// while moreGames is off.
			if (child.type == 2 && child.data[1] == RESUME && GameCanvas.isSlotEmpty(Settings.gameMode))
				continue;
			if (child.type == 2 && child.data[1] == GOTO && child.data[2] == 0x0e && !moreGames)
				continue;
			offered[count++] = i;
		}
		rows = new int[count];
		System.arraycopy(offered, 0, rows, 0, count);
		// Hiding rows can leave the old selection past the end of the list.
		if (selectedIndex >= count)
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
		Entity current = screens[currentScreen];
		// An open dialog takes every key until it closes.
		Entity dialogRow = current.openRow();
		if (dialogRow != null)
		{
			dialogRow.choose();
		}
		else if (GameCanvas2.isPressed(BACK))
		{
			if (depth > 0)
			{
				open(history[--depth] & 0xff);
				// Set after open, which resets the selection to 0.
				selectedIndex = history[depth] >> 8;
			}
			else if (currentScreen != 0)
				open(0);
		}
		else if (current.data[2] == MORE)
		{
			GameCanvas.medusa.update();
		}
		else
		{
			int pages = current.data[3];
			if (pages > 1 && (GameCanvas2.isPressed(2052) || GameCanvas2.isPressed(8200)))
			{
				// Adding pages - 1 steps back without going negative: page 0 of 3 goes to 2.
				page = (page + (GameCanvas2.isPressed(2052) ? pages - 1 : 1)) % pages;
				lines = null;
				if (current.data[2] == LIST)
				{
					// On a list the page is the game mode, so turning it changes the mode and the
					// rows offered.
					Settings.gameMode = page;
					offer();
				}
			}
			if (current.data[2] == LIST)
			{
				current.updateRows();
			}
			else
			{
				int[] textArea = area();
				// Measured once per page; setting lines to null forces a new measure.
				if (lines == null)
					lines = current.measurePage(textArea);
				GameCanvas.scrollLines(lines, textArea[3]);
			}
		}
	}

	private void updateRows()
	{
		int count = rows.length;
		if (GameCanvas2.isPressed(0x201))
			selectedIndex = (selectedIndex + count - 1) % count;
		else if (GameCanvas2.isPressed(0x8002))
			selectedIndex = (selectedIndex + 1) % count;
		else if (GameCanvas2.isPressed(0x1030) && selectedIndex < count)
			children[rows[selectedIndex]].activate();
	}

	private void activate()
	{
		// A type 16 row opens its first dialog, child 1, preset to the option's current choice.
		if (type == 16)
		{
			selected = 1;
			children[1].stage = value();
			return;
		}
		switch (data[1])
		{
			case GOTO:
				// GOTO keeps the current screen in the history; MENU drops it.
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
				// A difficulty row's argument is the difficulty passed on.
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
				return GameCanvas.isAudioEnabled() ? 0 : 1;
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
		Entity dialog = children[selected];
		if (GameCanvas2.isPressed(BACK))
		{
			selected = 0;
		}
		else if (GameCanvas2.isPressed(0x201) || GameCanvas2.isPressed(0x8002))
		{
			// Up and down flip between the two choices.
			dialog.stage ^= 1;
		}
		else if (GameCanvas2.isPressed(0x1030))
		{
			if (selected < children.length - 1)
			{
				// The first choice moves to the next dialog, preset to its second choice; the
				// second closes the row.
				selected = dialog.stage == 0 ? selected + 1 : 0;
				children[selected].stage = 1;
			}
			else
			{
				set(dialog.stage == 0);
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
				// Sound sets both the sound setting and the audio output.
				GameCanvas.setAudioEnabled(first);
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
				// A reset skips the saveProgress that the other options end with.
				return;
		}
		GameCanvas.saveProgress();
	}

	/**
	 * The text page of the panel (frame 7 of slot 0x24): x, y, width, height.
	 */
	private static int[] area()
	{
		DrawSurface panel = ResourceLoader.sprites[0x24];
		int[] topLeft = panel.anchor(7, GameCanvas.SCREEN_WIDTH >> 1, GameCanvas.SCREEN_HEIGHT >> 1, 2);
		int[] bottomRight = panel.anchor(7, GameCanvas.SCREEN_WIDTH >> 1, GameCanvas.SCREEN_HEIGHT >> 1, 3);
		// Anchors 2 and 3 of frame 7 are the text page's top-left and bottom-right corners.
		return new int[] { topLeft[0], topLeft[1], bottomRight[0] - topLeft[0], bottomRight[1] - topLeft[1] };
	}

	private short[] measurePage(int[] textArea)
	{
		if (data[2] == PAGES)
			return GameCanvas.measureLines(textArea[2], textArea[3], -1, (data[4] & 0xff) + page, 3, 3);
		pageText = stats(page);
		// Other kinds wrap the text that stats builds for the page.
		return GameCanvas.measureLinesWrapped(textArea[2], textArea[3], -1, data[1] & 0xff, 3, 3, true, pageText);
	}

	/**
	 * Page 0 the statistics, page 1 the medals, a line each.
	 */
	static String stats(int page)
	{
		StringBuffer out = new StringBuffer();
		if (page == 0)
		{
			// Refreshes the figures before they are read.
			GameCanvas.computeStats();
			line(out, 234, String.valueOf(GameCanvas.Scores));
			line(out, 235, String.valueOf(GameCanvas.total_kills));
			line(out, 236, String.valueOf(GameCanvas.gameTime));
			line(out, 237, String.valueOf(GameCanvas.hours));
			line(out, 238, String.valueOf(GameCanvas.deaths));
			// bestLevel is 0-based and -1 for none: level 0 shows as 1.
			line(out, 239, GameCanvas.bestLevel < 0 ? "-" : String.valueOf(GameCanvas.bestLevel + 1));
			line(out, 240, "");
			for (int i = 0; i < GameCanvas.highScore.length; i++)
				line(out, 208 + i, String.valueOf(GameCanvas.highScore[i]));
		}
		else
		{
			GameCanvas.updateMedals();
			for (int i = 0; i < GameCanvas.medals.length; i++)
				line(out, 241, (i + 1) + ": " + GameCanvas.medals[i] + "/4");
		}
		return out.toString();
	}

	private static void line(StringBuffer out, int id, String figure)
	{
		// Each figure follows its label, and '|' ends the line.
		out.append(Renderer.loadText(id, value).getText()).append(' ').append(figure).append('|');
	}

	public final void draw(Graphics2 g)
	{
		int cx = GameCanvas.SCREEN_WIDTH >> 1;
		int cy = GameCanvas.SCREEN_HEIGHT >> 1;
		if (type == 1)
		{
			// A type 1 node draws frame data[1] of sprite slot data[0] and nothing else.
			ResourceLoader.sprites[data[0]].drawAt(data[1], cx, cy, 0);
			return;
		}
		DrawSurface panel = ResourceLoader.sprites[0x24];
		int[] title = panel.anchor(7, cx, cy, 0);
		Renderer.selectImage(GameCanvas.resources[0]);
		// The title's text id also steps with the page.
		Renderer.drawText(Renderer.loadText((data[1] & 0xff) + page, text), title[0], title[1], Graphics.HCENTER | Graphics.TOP);
		if (data[3] > 1)
		{
			int[] left = panel.anchor(7, cx, cy, 4);
			int[] right = panel.anchor(7, cx, cy, 5);
			// The left arrow is frame 18 mirrored; each arrow shows frame 19 while its key is
			// held.
			panel.drawAt(GameCanvas2.isHeld(2052) ? 19 : 18, left[0], left[1], 1);
			panel.drawAt(GameCanvas2.isHeld(8200) ? 19 : 18, right[0], right[1], 0);
			// The arrows' positions are kept in HudState each frame they are drawn.
			HudState.btnLeftX = left[0] - 27;
			HudState.btnRightX = right[0] - 3;
			HudState.panelTop = left[1] - 12;
		}
		int[] textArea = area();
		if (data[2] == LIST)
		{
			drawRows(panel, cx, textArea[1]);
		}
		else if (data[2] == MORE)
		{
			GameCanvas.medusa.draw(g);
		}
		else if (lines != null)
		{
			HudState.dragMinX = textArea[0];
			HudState.sliderTop = textArea[1];
			HudState.sliderHeight = textArea[3];
			if (data[2] == PAGES)
				GameCanvas.drawLines(textArea[0], textArea[1], textArea[2], textArea[3], lines, (data[4] & 0xff) + page);
			else
				GameCanvas.drawLinesWrapped(textArea[0], textArea[1], textArea[2], textArea[3], lines, text, true, pageText);
		}
		Entity dialogRow = openRow();
		// The dialog is drawn over the shade, under only the soft keys.
		if (dialogRow != null)
			dialogRow.drawDialog(g, panel, cx, cy);
		// the soft keys, as the sound prompt draws them
		DrawSurface keys = ResourceLoader.sprites[0];
		int h = keys.height(3, 0);
		int w = keys.width(0);
		// The soft keys show frames 8 and 9 while tapped.
		keys.drawAt(HudState.leftTap ? 8 : 1, w >> 1, GameCanvas.SCREEN_HEIGHT - h, 0);
		keys.drawAt(HudState.rightTap ? 9 : 2, GameCanvas.SCREEN_WIDTH - w - (w >> 1), GameCanvas.SCREEN_HEIGHT - h, 0);
	}

	private void drawRows(DrawSurface panel, int cx, int top)
	{
		Renderer.selectImage(GameCanvas.resources[1]);
		// Rows stand 10 pixels taller than the font's line: a line height of 16 sets rows 26
		// apart.
		int h = Renderer.lineHeight() + 10;
		HudState.rowHeight = h;
		HudState.rowCount = rows.length;
		for (int i = 0; i < rows.length; i++)
		{
			int y = top + i * h;
			// rowTops holds 16 entries, so a screen offers at most 16 rows.
			HudState.rowTops[i] = y;
			Entity row = children[rows[i]];
			Renderer.loadText(row.data[0] & 0xff, text);
			// A two-choice row shows its current choice after a colon, unless child 0's first
			// choice text id is 255.
			if (row.type == 16 && (row.children[0].data[1] & 0xff) != 255)
				text.append(": ").append(Renderer.loadText(row.children[0].data[1 + row.value()] & 0xff, value));
			if (i == selectedIndex)
				panel.drawAt(32, cx, y, 0);
			// The selected row uses font 0, the others font 1.
			Renderer.selectImage(GameCanvas.resources[i == selectedIndex ? 0 : 1]);
			Renderer.drawText(text, cx, y + 3, Graphics.HCENTER | Graphics.TOP);
		}
	}

	/**
	 * The open dialog: its question, then its two choices at HudState.centerY and 80 below,
	 * where touch looks for them.
	 */
	private void drawDialog(Graphics2 g, DrawSurface panel, int cx, int cy)
	{
		HudState.centerX = cx;
		HudState.centerY = cy - 20;
		// Shades the whole screen under the dialog.
		GameCanvas.drawShade(g, 0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		Entity dialog = children[selected];
		Renderer.selectImage(GameCanvas.resources[0]);
		Renderer.drawText(Renderer.loadText(dialog.data[0] & 0xff, text), cx, HudState.centerY - 80, Graphics.HCENTER | Graphics.VCENTER);
		for (int k = 0; k < 2; k++)
		{
			int y = HudState.centerY + 80 * k;
			panel.drawAt(dialog.stage == k ? 34 : 33, cx, y, 0);
			Renderer.selectImage(GameCanvas.resources[dialog.stage == k ? 0 : 1]);
			Renderer.drawText(Renderer.loadText(dialog.data[1 + k] & 0xff, text), cx, y, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}

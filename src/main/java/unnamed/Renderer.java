package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap fonts, the text banks and the saved records.
 * A font is its glyph image and its definition: byte 0 the line height, byte 1 the first
 * character, then the width of each character, the glyphs standing side by side in the image.
 */
public final class Renderer
{
	private static Graphics2 instance;
	private static Graphics2 graphics;
	/**
	 * Holds the glyph image, the definition bytes and each glyph's start x, in that order.
	 */
	private static Object[] font;
	private static ResourceFile texts;
	private static int bank;
	private static int mode;

	public static Graphics2 getInstance()
	{
		if (instance == null)
			instance = new Graphics2();
		return instance;
	}

	public static void begin(Graphics2 g)
	{
		graphics = g;
	}

	/**
	 * The font keeps where each glyph starts in its image, so drawing need not add the widths up.
	 */
	public static Object buildFont(Sprite glyphs, byte[] definition)
	{
		// Indexed like the definition, entry i is the x of the glyph whose width is definition[i];
		// widths 4 and 6 put glyphs at 0 and 4.
		int[] starts = new int[definition.length];
		for (int i = 3; i < definition.length; i++)
		{
			starts[i] = starts[i - 1] + definition[i - 1];
		}
		return new Object[] { ((ImageSprite) glyphs).image, definition, starts };
	}

	/**
	 * Selects a font, or takes the text banks and returns how many there are.
	 */
	public static int selectImage(Object fontOrBanks)
	{
		if (fontOrBanks instanceof ResourceFile)
		{
			texts = (ResourceFile) fontOrBanks;
			return texts.names.length;
		}
		font = (Object[]) fontOrBanks;
		return 0;
	}

	/**
	 * Returns the saved bank when there is one, else -1.
	 */
	public static int pickSlot(int saved)
	{
		// Out-of-range values, negatives included, give -1.
		return saved >= 0 && saved < texts.names.length ? saved : -1;
	}

	public static void confirmSlot(int slot)
	{
		bank = slot;
	}

	public static void setMode(int mode)
	{
		Renderer.mode = mode;
	}

	public static Text loadText(int id, Text t)
	{
		String s = (String) texts.banks[bank].get(new Integer(id));
		if (t == null)
			t = new Text("");
		// A missing id reads as an empty text.
		return t.withText(s == null ? "" : s);
	}

	public static Text selectText(int index, Text t)
	{
		if (t == null)
			t = new Text("");
		return t.withText(texts.names[index]);
	}

	public static int lineHeight()
	{
		return ((byte[]) font[1])[0];
	}

	private static int charWidth(char c)
	{
		byte[] def = (byte[]) font[1];
		// Widths start at byte 2, so with first character 32 a space reads byte 2; characters
		// outside the font are 0 wide and not drawn.
		int index = c - def[1] + 2;
		return index >= 2 && index < def.length ? def[index] : 0;
	}

	public static int measureText(Text t)
	{
		String s = t.getText();
		int w = 0;
		for (int i = 0; i < s.length(); i++)
		{
			w += charWidth(s.charAt(i));
		}
		return w;
	}

	public static void drawText(String s, int x, int y, int anchor)
	{
		drawText(new Text(s), x, y, anchor);
	}

	/**
	 * The anchor is that of lcdui: 1 centre, 8 right, 2 middle, 32 or 64 bottom.
	 */
	public static void drawText(Text t, int x, int y, int anchor)
	{
		String s = t.getText();
		byte[] def = (byte[]) font[1];
		int h = def[0];
		if ((anchor & Graphics.HCENTER) != 0)
			x -= measureText(t) >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= measureText(t);
		if ((anchor & Graphics.VCENTER) != 0)
			y -= h >> 1;
		else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0)
			y -= h;
		Image image = (Image) font[0];
		for (int i = 0; i < s.length(); i++)
		{
			int w = charWidth(s.charAt(i));
			if (w > 0 && image != null)
			{
				int sx = ((int[]) font[2])[s.charAt(i) - def[1] + 2];
				graphics.current.drawImageRegion(image, sx, 0, w, h, 0, x, y, Graphics.TOP | Graphics.LEFT);
			}
			x += w;
		}
	}

	/**
	 * Returns the line count, then the start and end of each line. A line breaks at the last
	 * space that fits, or at the separator.
	 */
	public static short[] wrapText(Text t, int width, short separator)
	{
		String s = t.getText();
		// Room for one line per character plus one, the most this can produce.
		short[] lines = new short[1 + 2 * (s.length() + 1)];
		int start = 0;
		while (start < s.length())
		{
			int end = start;
			int w = 0;
			int lastSpace = -1;
			while (end < s.length() && s.charAt(end) != separator)
			{
				w += charWidth(s.charAt(end));
				// end > start keeps at least one character per line, so a glyph wider than width
				// cannot stall the loop.
				if (w > width && end > start)
					break;
				if (s.charAt(end) == ' ')
					lastSpace = end;
				end++;
			}
			// A line cut short breaks at its last space rather than mid-word; with no space after
			// its first character it breaks where it overflowed.
			if (end < s.length() && s.charAt(end) != separator && lastSpace > start)
				end = lastSpace;
			lines[1 + 2 * lines[0]] = (short) start;
			lines[2 + 2 * lines[0]] = (short) end;
			lines[0]++;
			// The space or separator at a break is skipped and belongs to neither line.
			start = end < s.length() && (s.charAt(end) == ' ' || s.charAt(end) == separator) ? end + 1 : end;
		}
		return lines;
	}

	/**
	 * Draws count lines from line first (1-based) down from y.
	 */
	public static void drawTextLines(Text t, short[] lines, int first, int count, int x, int y, int anchor)
	{
		String s = t.getText();
		// Stops at the last line even when count asks for more.
		for (int i = first - 1; i < first - 1 + count && i < lines[0]; i++)
		{
			drawText(s.substring(lines[1 + 2 * i], lines[2 + 2 * i]), x, y, anchor);
			y += lineHeight();
		}
	}

	public static byte[] readRecord(int id)
	{
		int length = MediaRenderer.getRecordLength(id, MediaRenderer.getAuxChannel());
		// A negative length means there is no record, returned as null.
		if (length < 0)
			return null;
		byte[] data = new byte[length];
		MediaRenderer.loadRecord(id, data);
		return data;
	}

	public static void writeRecord(int id, byte[] data)
	{
		MediaRenderer.saveRecord(id, data, data.length, MediaRenderer.getAuxChannel());
	}

	public static void deleteRecord(int id)
	{
		MediaRenderer.deleteRecord(id, MediaRenderer.getAuxChannel());
	}

	public static boolean isRecordEmpty(int id)
	{
		return !MediaRenderer.recordExists(id, MediaRenderer.getAuxChannel());
	}
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A plain stand-in for the maker's "more games" ad service. It reads the file /moregames, one
 * "title|address" a line ('#' starts a comment), lists the titles and opens the chosen address
 * with MediaRenderer.launchUrl, which ends the app.
 */
public final class moregames extends Screen
{
	private Vector titles = new Vector();
	private Vector urls = new Vector();
	private Object[] fonts;
	private boolean shown;
	private int selected;
	private int top;
	private int rowHeight;
	private int width;
	private int height;

	public moregames(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * Null data leaves the list empty. Lines starting with '#' or without a non-empty title before
	 * '|' are skipped, so "|x" is dropped; the last line needs no newline.
	 */
	public final void load(byte[] data)
	{
		if (data == null)
			return;
		// Decoded with the platform's default charset.
		String text = new String(data);
		int start = 0;
		while (start < text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			String line = text.substring(start, end).trim();
			int bar = line.indexOf('|');
			if (!line.startsWith("#") && bar > 0)
			{
				titles.addElement(line.substring(0, bar));
				urls.addElement(line.substring(bar + 1));
			}
			// On the last line end equals the length, so this ends the loop.
			start = end + 1;
		}
	}

	/**
	 * The fonts: 1 the chosen title, 2 the others.
	 */
	public final void setItems(Object[] items)
	{
		fonts = items;
	}

	public final boolean isReady()
	{
		return titles.size() > 0;
	}

	/**
	 * The list is the only page, whatever its name.
	 */
	public final void show(String name)
	{
		shown = true;
		selected = 0;
	}

	public final void pointerPressed(int x, int y)
	{
		// Rows are hit against the layout of the last draw; before any draw rowHeight is 0 and
		// taps do nothing, and taps while dragging are ignored.
		if (rowHeight > 0 && y >= top && y < top + titles.size() * rowHeight && !HudState.dragging)
		{
			selected = (y - top) / rowHeight;
			open();
		}
	}

	public final void update()
	{
		int count = titles.size();
		// Needs at least one title, since the remainder by zero throws. Adding count keeps an
		// upward wrap positive: row 0 of 3 goes to 2.
		if (GameCanvas2.isPressed(0x201))
			selected = (selected + count - 1) % count;
		else if (GameCanvas2.isPressed(0x8002))
			selected = (selected + 1) % count;
		else if (GameCanvas2.isPressed(0x1030))
			open();
	}

	public final void draw(Graphics2 g)
	{
		if (!shown)
			return;
		Renderer.selectImage(fonts[2]);
		// Row height and top are worked out on every draw and kept for pointerPressed.
		rowHeight = Renderer.lineHeight() + 10;
		// Centres the list: height 320 and 4 rows of 30 give top 100.
		top = (height - titles.size() * rowHeight) >> 1;
		for (int i = 0; i < titles.size(); i++)
		{
			Renderer.selectImage(fonts[i == selected ? 1 : 2]);
			// The +5 puts the 10 spare pixels of each row half above, half below the text.
			Renderer.drawText((String) titles.elementAt(i), width >> 1, top + i * rowHeight + 5, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private void open()
	{
		MediaRenderer.launchUrl(MediaRenderer.toCharString((String) urls.elementAt(selected)));
	}
}

/*
 * Parses a text frame file into per-frame rectangle lists, anchor points and animations, then
 * draws frames as filled or outlined rectangles through one shared Graphics2. beginFrame must set
 * that graphics before any draw call, and readFrames must run before the frame, anchor and size
 * queries return anything. Tables grow on demand to the highest index a line names, so they can
 * have null gaps. Palette and pixel bytes are only stored as read.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * One sprite sheet. Its frame file is text, one item a line:
 * "f frame x y w h rgb" a rectangle of the frame (rgb -1 draws an outline),
 * "p frame k x y [w h]" anchor point k of the frame,
 * "a anim frame ticks [frame ticks ...]" an animation.
 * Positions are relative to the point the frame is drawn at.
 */
public final class DrawSurface
{
	/**
	 * Shared by every sheet and set by beginFrame.
	 */
	private static Graphics2 graphics;

	public byte flags;
	public byte[] data;
	public byte[] palette;
	public byte[] pixels;
	public int[][] frames;
	public int[][] clips;
	public int[][] anims;
	public byte[] charWidths;

	public DrawSurface(byte flags)
	{
		this.flags = flags;
	}

	public static void beginFrame(Graphics2 g)
	{
		graphics = g;
	}

	public static Graphics2 getGraphics()
	{
		return graphics;
	}

	private static byte[] readAll(DataReader reader)
	{
		byte[] bytes = new byte[reader.available()];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) reader.read();
		}
		return bytes;
	}

	private static int[] grow(int[] list, int[] values)
	{
		// Returns a new array with values appended; list may be null.
		int oldLength = list == null ? 0 : list.length;
		int[] out = new int[oldLength + values.length];
		if (list != null)
			System.arraycopy(list, 0, out, 0, oldLength);
		System.arraycopy(values, 0, out, oldLength, values.length);
		return out;
	}

	private static int[][] at(int[][] table, int index)
	{
		// A table that is too short is widened to index + 1 rows, keeping the old rows; the new
		// rows stay null.
		if (table == null || index >= table.length)
		{
			int[][] out = new int[index + 1][];
			if (table != null)
				System.arraycopy(table, 0, out, 0, table.length);
			return out;
		}
		return table;
	}

	public final void readFrames(DataReader reader) throws IOException
	{
		String text = new String(readAll(reader), "UTF-8");
		int start = 0;
		while (start < text.length())
		{
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			Vector words = new Vector();
			int wordStart = start;
			for (int i = start; i <= end; i++)
			{
				// Any character up to space, tab and CR included, ends a word; i == end flushes
				// the last word of the line.
				if (i == end || text.charAt(i) <= ' ')
				{
					if (i > wordStart)
						words.addElement(text.substring(wordStart, i));
					wordStart = i + 1;
				}
			}
			start = end + 1;
			// Skips lines with fewer than two words and lines whose first word starts with #.
			if (words.size() < 2 || ((String) words.elementAt(0)).charAt(0) == '#')
				continue;
			int[] numbers = new int[words.size() - 1];
			for (int i = 1; i < words.size(); i++)
			{
				String word = (String) words.elementAt(i);
				// A word of exactly six characters is read as hexadecimal, and any other word as
				// decimal.
				numbers[i - 1] = word.length() == 6 ? Integer.parseInt(word, 16) : Integer.parseInt(word);
			}
			// rest drops the leading frame or animation index.
			int[] rest = new int[numbers.length - 1];
			System.arraycopy(numbers, 1, rest, 0, rest.length);
			switch (((String) words.elementAt(0)).charAt(0))
			{
				case 'f':
					frames = at(frames, numbers[0]);
					// Each f line appends its five ints x, y, w, h, rgb to the frame's list, so a
					// frame can hold many rectangles.
					frames[numbers[0]] = grow(frames[numbers[0]], rest);
					break;
				case 'p':
					clips = at(clips, numbers[0]);
					int[] point = new int[4];
					// For "p 3 1 5 6", numbers is {3,1,5,6}, so point becomes {5,6,0,0}; w and h
					// stay 0 when they are omitted.
					System.arraycopy(numbers, 2, point, 0, numbers.length - 2);
					int[] old = clips[numbers[0]];
					// The row is padded with zeros up to anchor k, so lower anchors that were
					// never given read as offset 0,0.
					if (old == null || old.length < (numbers[1] + 1) * 4)
						clips[numbers[0]] = grow(old, new int[(numbers[1] + 1) * 4 - (old == null ? 0 : old.length)]);
					System.arraycopy(point, 0, clips[numbers[0]], numbers[1] * 4, 4);
					break;
				case 'a':
					anims = at(anims, numbers[0]);
					// A later a line for the same animation replaces the earlier one; its ints are
					// pairs of frame and ticks.
					anims[numbers[0]] = rest;
					break;
			}
		}
		if (frames != null)
		{
			// Caches the width of every frame index, with 0 for missing frames.
			charWidths = new byte[frames.length];
			for (int i = 0; i < frames.length; i++)
			{
				charWidths[i] = (byte) width(i);
			}
		}
	}

	public final void readPalette(DataReader reader)
	{
		palette = readAll(reader);
	}

	public final void readPixels(DataReader reader)
	{
		pixels = readAll(reader);
	}

	public final void releaseBuffers()
	{
		data = null;
	}

	public final void release()
	{
		releaseBuffers();
		frames = null;
		clips = null;
		anims = null;
	}

	public final void drawAt(int frame, int x, int y, int flags)
	{
		if (frames == null || frame < 0 || frame >= frames.length || frames[frame] == null)
			return;
		int[] rects = frames[frame];
		for (int i = 0; i + 4 < rects.length; i += 5)
		{
			// Flag bit 1 mirrors around x: a rectangle at offset 2 with width 5 starts at x - 7.
			int rx = (flags & 1) != 0 ? x - rects[i] - rects[i + 2] : x + rects[i];
			if (rects[i + 4] < 0)
			{
				graphics.setColor(0xffffff);
				graphics.drawRect(rx, y + rects[i + 1], rects[i + 2], rects[i + 3]);
			}
			else
			{
				graphics.setColor(rects[i + 4]);
				graphics.fillRect(rx, y + rects[i + 1], rects[i + 2], rects[i + 3]);
			}
		}
	}

	public final void drawChar(int frame, int x, int y, int flags)
	{
		drawAt(frame, x, y, flags);
	}

	public final void drawFrame(int anim, int index, int x, int y, int flags)
	{
		// Nothing is bounds-checked here, so anim and index must be valid.
		drawAt(anims[anim][index << 1], x, y, flags);
	}

	public final int getFrameCount(int anim)
	{
		// Two ints make one step, so a list of 6 ints has 3 frames; a missing animation counts 0.
		return anims == null || anim >= anims.length || anims[anim] == null ? 0 : anims[anim].length >> 1;
	}

	public final int getFrameDuration(int anim, int index)
	{
		return anims[anim][(index << 1) + 1];
	}

	public final int[] anchor(int frame, int x, int y, int k)
	{
		int[] point = new int[] { x, y, 0, 0 };
		// Without that anchor, the plain draw point comes back with a size of 0,0.
		if (clips != null && frame < clips.length && clips[frame] != null && k * 4 < clips[frame].length)
		{
			point[0] += clips[frame][k * 4];
			point[1] += clips[frame][k * 4 + 1];
			point[2] = clips[frame][k * 4 + 2];
			point[3] = clips[frame][k * 4 + 3];
		}
		return point;
	}

	public final int width(int frame)
	{
		if (frames == null || frame >= frames.length || frames[frame] == null)
			return 0;
		int[] rects = frames[frame];
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		for (int i = 0; i + 4 < rects.length; i += 5)
		{
			min = Math.min(min, rects[i]);
			max = Math.max(max, rects[i] + rects[i + 2]);
		}
		// The span from the leftmost rectangle edge to the rightmost; rectangles at x 0 with w 4
		// and at x 6 with w 3 give 9.
		return max - min;
	}

	/**
	 * The height of the frame's rectangle number part.
	 */
	public final int height(int frame, int part)
	{
		// Index part * 5 + 3 is the h value of rectangle number part.
		if (frames == null || frame >= frames.length || frames[frame] == null || part * 5 + 3 >= frames[frame].length)
			return 0;
		return frames[frame][part * 5 + 3];
	}
}

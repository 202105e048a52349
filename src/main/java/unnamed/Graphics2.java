/*
 * Forwards each drawing call to the MediaRenderer held in current, which must be set before any
 * call.
 */
package unnamed;

public final class Graphics2
{
	public MediaRenderer current;

	public final void setClip(int x, int y, int w, int h)
	{
		current.setClip(x, y, w, h);
	}

	public final void setColor(int rgb)
	{
		current.setColor(rgb);
	}

	public final void fillRect(int x, int y, int w, int h)
	{
		current.fillRect(x, y, w, h);
	}

	public final void drawLine(int x1, int y1, int x2, int y2)
	{
		current.drawLine(x1, y1, x2, y2);
	}

	public final void drawRect(int x, int y, int w, int h)
	{
		current.drawRect(x, y, w, h);
	}

	public final void drawSprite(Sprite sprite, int x, int y, int anchor)
	{
		// Any sprite other than an ImageSprite with a loaded image draws nothing.
		if (sprite instanceof ImageSprite && ((ImageSprite) sprite).image != null)
		{
			current.graphics.drawImage(((ImageSprite) sprite).image, x, y, anchor);
		}
	}

	public final void drawIntRow(int[] rgb, int scan, int x, int y, int w, int h)
	{
		// The order differs on the renderer side, where scan comes last.
		current.drawPixels(rgb, x, y, w, h, scan);
	}
}

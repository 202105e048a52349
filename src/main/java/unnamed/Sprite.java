/*
 * Plain holder of a sprite's width and height as shorts, with no behaviour.
 */
package unnamed;

public class Sprite
{
	public short width;
	public short height;
}

/*
 * Static layout and pointer state shared between drawing and touch handling; the menu draw code
 * records row, button and dialog positions here.
 */
package unnamed;

public final class HudState
{
	public static boolean pointerDown;
	public static boolean dragging;
	public static boolean dragStarted;
	public static boolean leftTap;
	public static boolean rightTap;
	/**
	 * -1 means that no row is hovered; opening a screen resets it.
	 */
	public static int hoverIndex = -1;
	public static int dragStartY;
	public static int dragMinX;
	public static int rowCount;
	public static int rowHeight;
	/**
	 * Has room for at most 16 row tops.
	 */
	public static int[] rowTops = new int[16];
	public static int panelTop;
	public static int btnLeftX;
	public static int btnRightX;
	public static int centerX;
	public static int centerY;
	public static int sliderTop;
	public static int sliderHeight;
	public static int leftArrowX;
	public static int rightArrowX;
	public static int arrowY;
	public static int panelX;
	public static int panelY;
	public static int panelHeight;
}

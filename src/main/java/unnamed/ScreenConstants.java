package unnamed;

public interface ScreenConstants
{
	/**
	 * The value is fixed when the interface is initialised, so later changes to
	 * GameCanvas.SCREEN_WIDTH are not seen here.
	 */
	public final static int halfWidth = GameCanvas.SCREEN_WIDTH >> 1;
}

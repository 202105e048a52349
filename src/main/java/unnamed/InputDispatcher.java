package unnamed;

public interface InputDispatcher
{
	/**
	 * Lifecycle, per-frame, painting and pointer callbacks for one input target.
	 */
	void onShow();
	void onHide();
	void reset();
	void tick(long frameNumber);
	void paint(Graphics2 g);
	void setPosition(int x, int y);
	void pressPointer(int x, int y);
	void releasePointer(int x, int y);
}

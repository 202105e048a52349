/*
 * Turns device key and pointer events into game input. Key actions become single bits in three
 * masks: pressed this tick, released this tick, and held. Static queries read these masks through
 * the game screen's canvas, while pointer events go straight to the screen manager. Each tick the
 * game reads the masks and then calls clearEdges, which wipes the pressed and released edges and
 * counts lockTicks down; while lockTicks is above zero, every key and pointer event is dropped.
 * Painting hands the device Graphics to the current renderer and lets the screen manager's
 * dispatcher render.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas2 extends Canvas {
	private int pressedKeys;
	private int releasedKeys;
	private int heldKeys;
	/**
	 * Number of clearEdges calls during which input is still ignored; clearAll sets it to zero.
	 */
	private int lockTicks;
	private Graphics2 screen;

	public static boolean isHeld(int key) {
		return (MediaRenderer.getGameScreen().canvas.heldKeys & key) != 0;
	}

	public static boolean isPressed(int key) {
		return (MediaRenderer.getGameScreen().canvas.pressedKeys & key) != 0;
	}

	public static boolean isPressedOrHeld(int key) {
		return isPressed(key) || (0 & key) != 0;
	}

	public static void clearAll() {
		GameCanvas2 canvas = MediaRenderer.getGameScreen().canvas;
		canvas.lockTicks = 0;
		canvas.pressedKeys = 0;
		canvas.heldKeys = 0;
		canvas.releasedKeys = 0;
	}

	public final int getWidth() {
		return MediaRenderer.getHeight(MediaRenderer.getSizeConfig());
	}

	public final int getHeight() {
		return MediaRenderer.getWidth(MediaRenderer.getSizeConfig());
	}

	/**
	 * Only a single-bit mask is accepted, since key & (key - 1) is zero just for powers of two: 8
	 * passes (8 & 7 = 0), while 12 is dropped (12 & 11 = 8).
	 */
	public final void pressKey(int key) {
		if (key != 0 && (key & key - 1) == 0) {
			this.setKeyBits(key, true);
		}

	}

	public final void releaseKey(int key) {
		if (key != 0 && (key & key - 1) == 0) {
			this.setKeyBits(key, false);
		}

	}

	public final void keyPressed(int keyCode) {
		this.handleKey(MediaRenderer.mapKeyCode(keyCode), true);
	}

	public final void keyReleased(int keyCode) {
		this.handleKey(MediaRenderer.mapKeyCode(keyCode), false);
	}

	public final void keyRepeated(int keyCode) {
	}

	public GameCanvas2() {
		this.screen = Renderer.getInstance();
	}

	/**
	 * Must run after the tick's input queries, because pressed and released bits last only one
	 * tick; held bits survive until a release.
	 */
	public final void clearEdges() {
		if (this.lockTicks > 0) {
			--this.lockTicks;
		}

		this.pressedKeys = 0;
		this.releasedKeys = 0;
	}

	public final void setScreen(MediaRenderer renderer) {
		this.screen.current = renderer;
		MediaRenderer.getGameScreen().screenManager.setTarget(this.screen);
	}

	public final void paint(Graphics graphics) {
		ScreenManager manager = MediaRenderer.getGameScreen().screenManager;
		// The Graphics is stored on the renderer before dispatch, so drawing during render goes to
		// this paint call's context.
		this.screen.current.graphics = graphics;
		manager.dispatcher.render(manager.target);
	}

	protected final void hideNotify() {
		MediaRenderer.requestPause(MediaRenderer.midlet);
	}

	protected final void showNotify() {
		((GameCanvas3) MediaRenderer.midlet).startApp();
	}

	protected final void pointerPressed(int x, int y) {
		this.handlePointerPressed(x, y);
	}

	protected final void pointerDragged(int x, int y) {
		this.handlePointerDragged(x, y);
	}

	protected final void pointerReleased(int x, int y) {
		this.handlePointerReleased(x, y);
	}

	/**
	 * Action codes 1 to 26 map to fixed bits, e.g. action 3 gives 4 and action 8 gives 1048576.
	 * Codes 5, 6 and any unmapped code give 0 and change no mask.
	 */
	public final void handleKey(int action, boolean pressed) {
		if (this.lockTicks > 0) {
			return;
		}

		int bit = 0;
		switch (action) {
			case 1:
				bit = 1;
				break;
			case 2:
				bit = 2;
				break;
			case 3:
				bit = 4;
				break;
			case 4:
				bit = 8;
				break;
			case 5:
			case 6:
			default:
				break;
			case 7:
				bit = 16;
				break;
			case 8:
				bit = 1048576;
				break;
			case 9:
				bit = 524288;
				break;
			case 10:
				bit = 8388608;
				break;
			case 11:
				bit = 2097152;
				break;
			case 12:
				bit = 4194304;
				break;
			case 13:
				bit = 32;
				break;
			case 14:
				bit = 64;
				break;
			case 15:
				bit = 262144;
				break;
			case 16:
				bit = 131072;
				break;
			case 17:
				bit = 128;
				break;
			case 18:
				bit = 256;
				break;
			case 19:
				bit = 512;
				break;
			case 20:
				bit = 1024;
				break;
			case 21:
				bit = 2048;
				break;
			case 22:
				bit = 4096;
				break;
			case 23:
				bit = 8192;
				break;
			case 24:
				bit = 16384;
				break;
			case 25:
				bit = 32768;
				break;
			case 26:
				bit = 65536;
		}

		if (bit == 0) {
			if (MediaRenderer.mapActionToKey(action) != 0) {
				if (pressed) {
					return;
				}

				return;
			}
		} else {
			this.setKeyBits(bit, pressed);
		}
	}

	public final void handlePointerPressed(int x, int y) {
		if (this.lockTicks > 0) {
			return;
		}

		ScreenManager manager = MediaRenderer.getGameScreen().screenManager;
		manager.onPointerPressed(x, y);
	}

	public final void handlePointerDragged(int x, int y) {
		if (this.lockTicks > 0) {
			return;
		}

		ScreenManager manager = MediaRenderer.getGameScreen().screenManager;
		manager.onPointerDragged(x, y);
	}

	public final void handlePointerReleased(int x, int y) {
		if (this.lockTicks > 0) {
			return;
		}

		ScreenManager manager = MediaRenderer.getGameScreen().screenManager;
		manager.onPointerReleased(x, y);
	}

	/**
	 * A press sets both the edge bit and the held bit. A release sets the release edge and clears
	 * held, so pressing twice without a release still leaves one held bit.
	 */
	private void setKeyBits(int key, boolean pressed) {
		if (pressed) {
			this.pressedKeys |= key;
			this.heldKeys |= key;
		} else {
			this.releasedKeys |= key;
			this.heldKeys &= ~key;
		}

	}

	static {
		int[] keyBits;
		(keyBits = new int[9])[0] = 32;
		keyBits[1] = 1;
		keyBits[2] = 64;
		keyBits[3] = 4;
		keyBits[4] = 16;
		keyBits[5] = 8;
		keyBits[6] = 131072;
		keyBits[7] = 2;
		keyBits[8] = 262144;
	}
}

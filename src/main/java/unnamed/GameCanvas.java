/*
 * Runs a game's screens as a state machine keyed on gameState, and keeps its settings, statistics,
 * medals and high scores on disk. loadResources builds fonts, the sine table and sprites, restores
 * saved progress and enters state 0. From then on updateGame and render each switch on the same
 * gameState, and setState is the single place that changes it. The pointer callbacks turn touches
 * into host key presses that the state code then reads like real keys. Saved data is packed
 * little-endian into Renderer records: record 0 holds the logs longs, saveSlot the settings bytes,
 * record 6 the medals and record 7 the high scores. The class also holds helpers for music
 * priority, text wrapping and scrolling, loading bars, and sine and cosine in whole degrees.
 */
package unnamed;

import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas implements InputDispatcher, MusicListener {

	/**
	 * aBuffer and slideTextWidth are sized from this value when the class loads, so changing it
	 * later does not resize them.
	 */
	static int SCREEN_WIDTH = 640;
	static int SCREEN_HEIGHT = 360;
	public static GameCanvas2 host;
	/**
	 * Seven fonts built in loadResources; index k comes from sprite 2k and definition bytes 2k+1,
	 * and callers select them by index through Renderer.selectImage.
	 */
	public static Object[] resources;
	static Random random = new Random(); // random number generator.
	/**
	 * Created in startLevel; state 8 code, setState(8) and handlePauseRequest all dereference it,
	 * so it must be set before a level state is entered.
	 */
	private static Settings gameLevel = null;
	private static BoardScreen howTo;
	/**
	 * The state that setState receives when the how-to screen in state 9 is closed.
	 */
	private static int howToReturn;
	/**
	 * State 0 goes to menu 1 or prompt 2, 1 goes to 2, 2 to splash 3, 3 to splash 4, 4 to loading
	 * 6, and 6 to 5 on the first load or to 7 after that; 5 goes to 7, 8 runs a level and 9 shows
	 * the how-to.
	 */
	public static int gameState;
	/**
	 * A value of -1 makes updateGame treat the first call as zero elapsed time.
	 */
	private static long lastFrameTime = -1;
	/**
	 * Set when states 3 and 4 begin, so each splash can stay up for 3000 ms.
	 */
	private static long stateStartTime;

	public static byte keyEvent = -1;
	public static byte pendingKey = -1;
	public static boolean soundOn;
	public static boolean vibrationOn = false;
	public static boolean swipeEnabled = false;
	/**
	 * A negative value sends state 0 to the slot menu, where it becomes -1 - selectionIndex; for
	 * example -1 becomes row 0. Otherwise it holds the confirmed slot, and saveProgress stores it.
	 */
	public static int selectionIndex = -1;
	private static int saveSlot = 1;
	/**
	 * Settings record buffer of 260 bytes; saveProgress fills only the first 12 bytes, and
	 * loadProgress replaces the whole array with whatever the record holds.
	 */
	private static byte[] saveRecord = new byte[0x104];
	/**
	 * Cursor shared by pushInt, pushBool, popInt and popBoolean; saveProgress and loadProgress
	 * reset it to 0 before use.
	 */
	private static int recordOffset = 0;
	/**
	 * Index 0 to 2 feed medals, 3 to 10 are summed into Scores, 10 to 12 are kills, game time and
	 * deaths, 13 is level progress, and 14 and 15 are combined into hours.
	 */
	public static long[] logs = new long[17];
	/**
	 * One tier per medal, from 0 to 4; updateMedals never recomputes a medal that has reached tier
	 * 4.
	 */
	public static byte[] medals = new byte[13];
	public static int[] highScore = new int[4];
	private static int lastSelectedIndex = -1; // old selected index.

	/**
	 * Bit k+1 records that the how-to of game mode k has been shown; it is saved as one byte of
	 * the settings record.
	 */
	private static byte howToSeenFlags = 0;
	public static int headerCount = 0;
	/**
	 * 1-based index of the first visible wrapped line in scrolled text; measureLinesWrapped resets
	 * it to 1 and scrollLines moves it.
	 */
	private static int subState = 0;
	private static boolean scrollable = false;
	private static int scrollOffset = 0;
	/**
	 * Stays -1 until setDifficulty is called; medal 12 is only awarded when it is 0.
	 */
	private static byte difficulty = -1;
	private static AnimationPlayer aniLoading;
	public static int widthSpace;
	protected static MusicManager audio;
	/**
	 * Holds the sine of 0 to 90 degrees; sinDeg and cosDeg fold every other angle onto this
	 * quarter turn.
	 */
	private static int[] sinTable = new int[91];

	static Screen medusa = null;
	static boolean hasMedusa = false;
	private static Object[] medusaData;
	/**
	 * Start of the 1000 ms wait before state 2 draws its prompt.
	 */
	private long resourcesLoadedTime;
	public static long Scores;
	public static long gameTime;
	public static long deaths;
	public static long total_kills;
	public static long totalLevelCompleted;
	public static long savedLevelProgress;
	public static int LoadingStage;
	public static byte bestLevel;
	public static float hours;
	private static int currentMusic = -1;
	/**
	 * Row n is {track, priority}; openMusic plays the track and compares priorities, and priority
	 * 4 always stops the current track first.
	 */
	private static short[][] audiosrc = { // {track, priority}
		{14, 0},
		{15, 0},
		{16, 0},
		{17, 1},
		{18, 2},
		{19, 4},
		{20, 2},
		{21, 4},
		{22, 3},
		{23, 3},
		{24, 4},
		{25, 2},
	};

	private static int slideTextWidth = SCREEN_WIDTH;
	/**
	 * Horizontal offset of scrolling panel text; it is shared by every drawPanel call.
	 */
	private static int slidX = 0;
	private static int slideSpeed = 5;
	/**
	 * One screen row of a single colour, filled by drawShade and drawn once per shaded row.
	 */
	private static int[] aBuffer = new int[SCREEN_WIDTH];
	public static Text textBuffer;
	public static short[] snd = new short[0x400];
	private static int rowHeight = 0;
	/**
	 * Drawn full screen in states 3 and 4, then released once the first load finishes.
	 */
	private static Sprite[] splashImages = new Sprite[2];
	/**
	 * Step counter for loading state 6, which runs one step per frame; state 7 sets it back to 0,
	 * and drawOverlay turns it into the loading bar width.
	 */
	private static int loadStep = 0;
	/**
	 * Makes the first pass through loading step 4 run the extra screen setup and the loading
	 * animation; later passes go straight to the entity screens.
	 */
	private static boolean firstLoadDone = false;

	public GameCanvas(GameCanvas2 host) {
		// The host is kept in a static field, so the static touch handlers can press keys on it;
		// the most recently built instance wins.
		GameCanvas.host = host;
	}

	/**
	 * Reads a resource with a single read call into a 10000-byte scratch buffer and returns only
	 * the bytes that call delivered. It returns null when the resource is missing, the stream is
	 * already at its end, or an exception is thrown.
	 */
	private static byte[] readFileToBuffer(String name) {
		byte[] buffer = new byte[10000];
		byte[] data = null;
		try {
			InputStream st = GameCanvas.class.getResourceAsStream(name);
			if (st != null) {
				int length = st.read(buffer);
				if (length != -1) {
					data = new byte[length];
					System.arraycopy(buffer, 0, data, 0, length);
				}
				st.close();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Must follow initMedusa, because it reads medusaData.length before dropping the array.
	 */
	public static void clearMedusaHeader() {
		for (int i = 0; i < medusaData.length; i++) {
			medusaData[i] = null;
		}
		medusaData = null;
	}

	public static void clearMedusa() {
		medusa = null;
	}

	/**
	 * Puts the Renderer in mode 2, builds the extra screen, and hands it data read from
	 * "/moregames" together with five items that reuse fonts 0, 1 and 2. hasMedusa records whether
	 * the screen reports it is ready, and only a ready screen is shown with "mnu".
	 */
	public static void initMedusa() {
		Renderer.setMode(2);
		medusa = new moregames(SCREEN_WIDTH, SCREEN_HEIGHT);
		medusaData = new Object[5];
		medusaData[0] = resources[2];
		medusaData[2] = resources[1];
		medusaData[3] = resources[2];
		medusaData[4] = resources[0];
		medusaData[1] = resources[0];
		byte[] data = readFileToBuffer("/moregames");
		medusa.load(data);
		medusa.setItems(medusaData);
		if (medusa.isReady()) {
			hasMedusa = true;
			medusa.show("mnu");
		} else {
			hasMedusa = false;
		}
	}

	public final void loadResources() {
		// Each font is built from the sprite at an even id and the definition bytes at the next
		// odd id, from 0x000/0x001 up to 0x00c/0x00d.
		resources = new Object[7];
		byte[] fontDef = DataReader.readBytes(0x001);
		resources[0] = Renderer.buildFont(
				DataReader.readSprite(0x000), fontDef);
		fontDef = DataReader.readBytes(0x003);
		resources[1] = Renderer.buildFont(
				DataReader.readSprite(0x002), fontDef);
		fontDef = DataReader.readBytes(0x005);
		resources[2] = Renderer.buildFont(
				DataReader.readSprite(0x004), fontDef);
		fontDef = DataReader.readBytes(0x007);
		resources[3] = Renderer.buildFont(
				DataReader.readSprite(0x006), fontDef);
		fontDef = DataReader.readBytes(0x009);
		resources[4] = Renderer.buildFont(
				DataReader.readSprite(0x008), fontDef);
		fontDef = DataReader.readBytes(0x00b);
		resources[5] = Renderer.buildFont(
				DataReader.readSprite(0x00a), fontDef);
		fontDef = DataReader.readBytes(0x00d);
		resources[6] = Renderer.buildFont(
				DataReader.readSprite(0x00c), fontDef);
		// Progress is loaded before pickSlot, so the saved selectionIndex is what pickSlot
		// receives.
		loadProgress();
		headerCount = Renderer.selectImage(ResourceFile.load("/hdr"));
		byte slot = (byte) Renderer.pickSlot(selectionIndex);
		if (slot >= 0) {
			selectionIndex = slot;
			Renderer.confirmSlot(slot);
		} else {
			selectionIndex = -1;
		}
		Renderer.setMode(1);
		resourcesLoadedTime = System.currentTimeMillis();
		// sine table stored as little-endian ints
		byte[] sinBytes = DataReader.readBytes(0x76);
		// 91 entries of 4 bytes each need 364 bytes; every entry is built from its bytes, lowest
		// first.
		for (int i = 0, off = 0; i < sinTable.length; i++, off += 4) {
			sinTable[i] =
			(sinBytes[off] & 0xff) |
			((sinBytes[off + 1] & 0xff) << 8) |
			((sinBytes[off + 2] & 0xff) << 16) |
			((sinBytes[off + 3] & 0xff) << 24);
		}
		ResourceLoader.loadSprite(0x00);
		ResourceLoader.loadSprite(0x23);
		ResourceLoader.loadSprite(0x24);
		DrawSurface asset = ResourceLoader.sprites[0x24];
		// The gap, in x, between anchors 3 and 2 of frame 0xb in sprite 0x24.
		widthSpace =
		asset.anchor(0xb, 0, 0, 3)[0] -
		asset.anchor(0xb, 0, 0, 2)[0];
		ResourceLoader.loadSprite(0x25);
		for (int i = 0; i < 2; i++) {
			splashImages[i] = DataReader.readSprite(0x1a + (i << 1));
		}
		// Setting -1 first keeps the leave-state branch in setState from seeing a stale state 7.
		gameState = -1;
		setState(0);
		audio = MusicManager.getInstance();
		audio.setListener(this);
	}

	private static void delay() {
		try {
			Thread.sleep(500L);
		} catch (Exception e) {
			System.out.println("Exception " + e);
		}
	}

	/**
	 * Does nothing in state 6 or in game mode 2. In state 8 it pauses the level when the level
	 * allows it, and switches its exit-save flag to the opposite value. In other states it forgets
	 * the current track, so the next openMusic skips the priority test. Progress is saved between
	 * 500 ms waits.
	 */
	public final void handlePauseRequest() {
		if (gameState == 0x06 || Settings.gameMode == 2) {
			return;
		}
		delay();
		if (gameState == 8) {
			if (gameLevel.canPause()) {
				gameLevel.pause();
				System.out.println(
				"*************** pause control game pause");
			} else {
				System.out.println("*************** game Not pause");
			}
			if (gameLevel.isExitSaveEnabled()) {
				gameLevel.setExitSave(false);
				System.out.println(
				"**************** Exit level data save");
			} else {
				gameLevel.setExitSave(true);
				System.out.println(
				"**************** Exit level data Removed");
			}
		} else
			currentMusic = -1;
		delay();
		saveProgress();
		delay();
	}

	/**
	 * Waits 500 ms, except in state 6 or game mode 2.
	 */
	public final void yieldFrame() {
		if (gameState == 0x06 || Settings.gameMode == 2) {
			return;
		}
		delay();
	}

	public final void onPointerPressed(int x, int y) {
		HudState.pointerDown = true;
		switch (gameState) {
			case 0x01:
				handleMenuTouch(y);
				break;
			case 0x07: {
				if (!hasLevelExitTarget() && !Entity.hidden) {
					handleScreenTouch(x, y);
				}
			}
			break;
			case 0x08: {
				gameLevel.onPointer(x, y, 0);
				break;
			}
			case 0x09:
				handleHowToTouch(x, y);
				break;
		}
		// touches along the bottom edge act as soft keys
		if (y > SCREEN_HEIGHT - 40) {
			if (x < 50) {
				host.pressKey(32);
				HudState.leftTap = true;
			}
			if (x > SCREEN_WIDTH - 50) {
				host.pressKey(0x80000);
				HudState.rightTap = true;
			}
		}
	}

	public final void onPointerReleased(int x, int y) {
		// Only game mode 4 receives the release inside a level.
		if (gameState == 0x08 && Settings.gameMode == 0x04) {
			gameLevel.onPointerUp(x, y, 0x04);
		}
		HudState.pointerDown = false;
		HudState.dragging = false;
		HudState.dragStarted = false;
		HudState.rightTap = false;
		HudState.leftTap = false;
		// Releases each key code that the touch handlers in this class press, so no key stays down
		// after the finger lifts.
		host.releaseKey(4);
		host.releaseKey(8);
		host.releaseKey(1);
		host.releaseKey(2);
		host.releaseKey(16);
		host.releaseKey(32);
		host.releaseKey(0x80000);
	}

	public final void onPointerDragged(int x, int y) {
		// Drags count only after a press; setting dragging stops the second-tap confirm paths from
		// firing while a finger slides.
		if (HudState.pointerDown) {
			HudState.dragging = true;
			switch (gameState) {
				case 0x01:
					handleMenuTouch(y);
					break;
				case 0x07: {
					if (!hasLevelExitTarget() && !Entity.hidden) {
						handleScreenTouch(x, y);
					}
				}
				break;
				case 0x08: {
					gameLevel.onPointer(x, y, 0x08);
					break;
				}
				case 0x09:
					handleHowToTouch(x, y);
					break;
			}
		}
	}

	/**
	 * Looks through the first data[8] children of the current screen for one of type 0x0f whose
	 * data[1] is 0 and whose data[7] is not 1. While such a child exists, touches on entity
	 * screens are ignored.
	 */
	private static boolean hasLevelExitTarget() {
		for (int i = 0;
		i < Entity.screens[Entity.currentScreen].data[8]; i++) {
			if (
			Entity
			.screens[Entity.currentScreen].children[i].type ==
			0x0f) {
				if (Entity
				.screens[Entity.currentScreen]
				.children[i]
				.data[1] == 0) {
					if (Entity
					.screens[Entity.currentScreen]
					.children[i]
					.data[7] !=
					(byte) 1)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Taps on the level arrows press left or right; drags on a text page scroll it, as on the menu
	 * sliders.
	 */
	private static void handleHowToTouch(int x, int y) {
		// The arrow band is 40 px tall around arrowY, and each arrow's hit area runs from 20 px
		// left of its x to 35 px right of it.
		if (y > HudState.arrowY - 20 && y < HudState.arrowY + 20 && !HudState.dragging) {
			if (x > HudState.leftArrowX - 20 && x < HudState.leftArrowX + 35) {
				host.pressKey(4);
			}
			if (x > HudState.rightArrowX - 20 && x < HudState.rightArrowX + 35) {
				host.pressKey(8);
			}
		}
		// The first event only records the start y; later events keep pressing up or down while
		// the finger stays more than 10 px from that start. dragStartY is never moved, so the
		// press repeats on each event past the threshold.
		if (!HudState.dragStarted) {
			HudState.dragStartY = y;
			HudState.dragStarted = true;
		} else if (x > HudState.panelX && y > HudState.panelY && y < HudState.panelY + HudState.panelHeight) {
			if (y > HudState.dragStartY + 10) {
				host.pressKey(2);
			}
			if (y < HudState.dragStartY - 10) {
				host.pressKey(1);
			}
		}
	}

	/**
	 * The row is (y - top) / h with the list centred vertically. For example, 3 rows 20 px high
	 * give top = (360 - 60) >> 1 = 150, and y = 175 gives row 1. A second, non-drag tap on the
	 * same row presses key 16, which is one of the confirm keys in mask 0x1030. Clearing
	 * pointerDown then keeps a following drag from repeating it.
	 */
	private static void handleMenuTouch(int y) {
			switch (gameState) {
				case 0x01: {
					Renderer.selectImage(resources[1]);
					int h = Renderer.lineHeight();
					int top = (SCREEN_HEIGHT - (headerCount * h)) >> 1;
					if (y > top && y < top + (headerCount * h)) {
						selectionIndex = (y - top) / h;
						if (HudState.hoverIndex == selectionIndex && !HudState.dragging) {
							host.pressKey(16);
							HudState.pointerDown = false;
						}
						HudState.hoverIndex = selectionIndex;
						return;
					}
					HudState.hoverIndex = selectionIndex;
				}
				break;
			}
	}

	/**
	 * Screens 0, 1, 5 and 0x0c are lists: the first tap selects a row and a second tap on the same
	 * row confirms it. Screens 2, 3 and 4 hold option children and a drag-scrolled area, screen
	 * 0x0e passes the touch to the extra screen, and any other screen ignores touches.
	 */
	private static void handleScreenTouch(int x, int y) {
		switch (Entity.currentScreen) {
			case 0:
			case 1:
			case 5:
			case 0x0c: {
				for (int i = 0; i < HudState.rowCount; i++) {
					// The bottom 5 px of each row are left out, so touches between rows select
					// nothing.
					if (y > HudState.rowTops[i] && y < HudState.rowTops[i] + HudState.rowHeight - 5) {
						Entity.selectedIndex = i;
						if (HudState.hoverIndex == Entity.selectedIndex && !HudState.dragging) {
							host.pressKey(16);
							HudState.pointerDown = false;
						} else {
							HudState.hoverIndex = Entity.selectedIndex;
						}
						break;
					}
				}
				if (Entity.currentScreen == 1) {
					if (y > HudState.panelTop && y < HudState.panelTop + 25) {
						if (x > HudState.btnLeftX && x < HudState.btnLeftX + 30 && !HudState.dragging) {
							host.pressKey(4);
							HudState.pointerDown = false;
						}
						if (x > HudState.btnRightX && x < HudState.btnRightX + 30 && !HudState.dragging) {
							host.pressKey(8);
							HudState.pointerDown = false;
						}
					}
				}
			}
			break;
			case 2:
			case 3:
			case 4: {
				for (int i = 0; i < Entity.screens[Entity.currentScreen].children.length; i++) {
					if (
					Entity.screens[Entity.currentScreen].children[i].type ==
					16
					) {
						// Only children whose selected value is 1 or 2 react. The 426 px wide band
						// centred on centerY sets stage 0, and the same band 80 px lower sets
						// stage 1.
						int selected = Entity.screens[Entity.currentScreen].children[i].selected;
						if (selected == 1 || selected == 2) {
							if (x > HudState.centerX - 213 && x < HudState.centerX + 213) {
								if (y > HudState.centerY - 40 && y < HudState.centerY + 40) {
									Entity.screens[Entity.currentScreen].children[i].children[selected].stage = 0;
								} else if (y > (HudState.centerY + 80) - 40 && y < (HudState.centerY + 80) + 40) {
									Entity.screens[Entity.currentScreen].children[i].children[selected].stage = 1;
								}
							}
						}
					}
				}
				if (!HudState.dragStarted) {
					HudState.dragStartY = y;
					HudState.dragStarted = true;
				} else {
					if (x > HudState.dragMinX && y > HudState.sliderTop && y < HudState.sliderTop + HudState.sliderHeight) {
						// Unlike the how-to page, scrolling here needs an active drag, so a plain
						// tap inside the area never scrolls.
						if (HudState.dragging) {
							if (y > HudState.dragStartY + 10) {
								host.pressKey(2);
							}
							if (y < HudState.dragStartY - 10) {
								host.pressKey(1);
							}
						}
					}
				}
				if (Entity.currentScreen == 2 || Entity.currentScreen == 4) {
					if (y > HudState.panelTop && y < HudState.panelTop + 20) {
						if (x > HudState.btnLeftX && x < HudState.btnLeftX + 25 && !HudState.dragging) {
							host.pressKey(4);
							HudState.pointerDown = false;
						}
						if (x > HudState.btnRightX && x < HudState.btnRightX + 25 && !HudState.dragging) {
							host.pressKey(8);
							HudState.pointerDown = false;
						}
					}
				}
			}
			break;
			case 0x0e: {
				medusa.pointerPressed(x, y);
			}
			break;
		}
	}

	/**
	 * Method to process per/frame logic
	 */
	public final void updateGame(long now) {
		if (lastFrameTime < 0)
			lastFrameTime = now;
		// Time since the previous call; it is passed to entity, level and how-to updates.
		long elapsed = now - lastFrameTime;
		switch (gameState) {
			case 0x00: {
				if (selectionIndex < 0) {
					setState(1);
					// For example, -1 becomes 0 and -3 becomes 2, undoing the negative encoding
					// that loadResources produced.
					selectionIndex = -1 - selectionIndex;
				} else {
					textBuffer = Renderer.loadText(0xa, textBuffer);
					setState(2);
				}
			}
			break;
			case 0x01: {
				if (GameCanvas2.isPressed(0x1030)) { //ok keys
					Renderer.confirmSlot(selectionIndex);
					saveProgress();
					setState(2);
				} else if (GameCanvas2.isPressed(0x201)) {
					// Adding headerCount keeps the operand non-negative, so the selection wraps;
					// with 3 rows, up from row 0 gives (0 + 3 - 1) % 3 = 2.
					selectionIndex = (selectionIndex + headerCount -
					1) %
					headerCount;
				} else if (GameCanvas2.isPressed(0x8002)) {
					selectionIndex = (selectionIndex + headerCount + 1) %
					headerCount;
				}
			}
			break;
			case 0x07:
				loadStep = 0;
				Entity.updateAll(elapsed);
				break;
			case 0x09:
				howTo.update(elapsed);
				Settings.updateEffects();
				// The demonstration's effects must end before it closes.
				if ((GameCanvas2.isPressed(0x880000) || GameCanvas2.isPressed(0x1030)) && !BoardScreen.inputLock) {
					setState(howToReturn);
				}
				break;
			case 0x08: {
				try{
				gameLevel.update(elapsed);
				}
				catch(Exception e1){
					System.out.println(" ERROR @ LEVEL UPDATE  :: "+e1 );
					e1.printStackTrace();
				}
			}
			break;
			case 0x02:
				// Either answer turns audio on or off, starts the splash timer and moves to state
				// 3; mask 0x880000 includes the right soft key 0x80000.
				if (GameCanvas2.isPressed(0x1030)) {
					setAudioEnabled(true);
					stateStartTime = now;
					setState(3);
				} else if (GameCanvas2.isPressed(0x880000)) {
					setAudioEnabled(false);
					stateStartTime = now;
					setState(3);
				}
				break;
			case 3:
			case 4: {
				// State 3 moves on to 4 and state 4 moves on to 6, each after 3000 ms.
				if (now - stateStartTime > 3000) {
					if (gameState == 4) {
						setState(0x06);
					} else {
						setState(gameState + 1);
					}
					stateStartTime = now;
				}
			}
			break;
			case 5:
				// Advances the loading animation once per frame until its last frame, then opens
				// entity screen 0.
				if (aniLoading.frame < aniLoading.anim.getFrameCount(aniLoading.animId) - 1)
					aniLoading.advance();
				else {
					Entity.pushScreen(0, false);
					setState(7);
				}
				break;
			case 0x06: {
				// Steps 1 and 3 do nothing except advance loadStep, so the work is spread over
				// frames and the loading bar fills in steps. loadStep still grows after step 4
				// until state 7 sets it back to 0.
				switch (loadStep) {
					case 0:
						aniLoading = new AnimationPlayer();
						ResourceLoader.loadSprite(0x23);
						ResourceLoader.loadSprite(0x00);
						ResourceLoader.loadSprite(0x26);
						break;
					case 2:
						try {
							DataReader reader = new DataReader(0x75);
							// Reads type bytes until the stream is empty. Type 8 loads an entity
							// and files it under screens[data[0]] unless data[0] is -1; any other
							// type byte is skipped as a single byte. Any exception stops the
							// parse, and loading carries on.
							while (reader.available() != 0) {
								int type = reader.read() & 0xff;
								switch (type) {
									case 0x08: {
										Entity.root = new Entity(type);
										Entity.root.load(reader);
										if (Entity.root.data[0] != -1)
											Entity.screens[Entity.root. data[0]] = Entity.root;
									}
									break;
								}
							}
							reader.close();
						}
						catch (Exception e1) {
							System.out.println("LoadEntities");
						}
						Entity.toggleMap(hasMedusa);
						break;
					case 4: {
						if (!firstLoadDone) {
							initMedusa();
							// Whether the map is shown depends on the extra screen being ready.
							// Its data is then dropped, so it is held only for this check.
							Entity.toggleMap(hasMedusa = medusa.isReady());
							medusa = null;
							clearMedusaHeader();
							firstLoadDone = true;
							setState(5);
							aniLoading.play(
								ResourceLoader.sprites[0x25],
								0,
								false,
								false,
								true);
							for (int i = 0; i < 2; i++) {
								splashImages[i] = null;
							}
							// splashImages is dropped here, so states 3 and 4 must not be drawn
							// again after this.
							splashImages = null;
						} else {
							// A pending retry opens screen 5 instead of screen 0, and the flag is
							// cleared so it fires only once.
							if (Settings.retryPending) {
								Settings.retryPending = false;
								Entity.pushScreen(0x05, false);
							} else {
								Entity.pushScreen(0, false);
							}
							setState(7);
						}
					}
					break;
				}
				loadStep++;
			}
				break;
			default:
				break;
		}
		lastFrameTime = now;
	}

	/**
	 * gameLevel must exist before setState(8), because entering state 8 calls gameLevel.init.
	 */
	public static void startLevel(byte level, boolean resume) {
		gameLevel = new Settings();
		Settings.startLevel(level, resume);
		// The first level of each game mode opens with its how-to-play; the level starts when it
		// is closed.
		if (isFlagClear(Settings.gameMode)) {
			setFlag(Settings.gameMode);
			openHowTo(0x08);
			return;
		}
		setState(0x08);
	}

	/**
	 * Shows the how-to-play of Settings.gameMode; closing it goes to state back.
	 */
	public static void openHowTo(int back) {
		// Loads any sprite still missing, so the how-to can draw from the whole sprite set.
		for (int i = 0; i < ResourceLoader.sprites.length; i++) {
			if (ResourceLoader.sprites[i] == null) {
				ResourceLoader.loadSprite(i);
			}
		}
		howToReturn = back;
		howTo = new BoardScreen();
		howTo.init();
		setState(0x09);
	}

/**
* Method to draw a basic frame to the screen
*/
	public final void render(Graphics2 g) {
		// Every frame starts as a black full-screen clear before the state-specific drawing.
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(0x000000);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		Renderer.begin(g);
		DrawSurface.beginFrame(g);
		switch (gameState) {
			case 0x00: {}
			break;
			case 0x01: {
				Renderer.selectImage(resources[1]);
				rowHeight = Renderer.lineHeight();
				// In the list, the selected row is drawn in font 0 and every other row in font 1.
				textBuffer =
				Renderer.selectText(selectionIndex, textBuffer);
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.setColor(0x000);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				int xc = SCREEN_WIDTH >> 1;
				int yc = (SCREEN_HEIGHT - (headerCount * rowHeight)) >> 1;
				for (int i = 0; i < headerCount; i++) {
					Renderer.selectText(i, textBuffer);
					if (i == selectionIndex) {
						Renderer.selectImage(resources[0]);
						Renderer.drawText(textBuffer, xc, yc, Graphics.HCENTER);
						Renderer.selectImage(resources[1]);
					} else {
						Renderer.drawText(textBuffer, xc, yc, Graphics.HCENTER);
					}
					yc += rowHeight;
				}
				DrawSurface spt = ResourceLoader.sprites[0];
				int h = spt.height(1, 0);
				spt.drawAt(1, spt.width(1) >> 1, SCREEN_HEIGHT - h, 0);
			}
			break;
			case 0x02: {
				// The prompt stays hidden for the first 1000 ms after resources load. The title
				// and body sit on anchors 0 and 3 of frame 5, and the soft keys show frames 1 and
				// 2, or 8 and 9 while tapped.
				if (System.currentTimeMillis() - resourcesLoadedTime > 1000) {
					int xc = SCREEN_WIDTH >> 1;
					int yc = SCREEN_HEIGHT >> 1;
					g.setColor(0x000);
					g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
					DrawSurface ind = ResourceLoader.sprites[0x24];
					ind.drawAt(5, xc, yc, 0);
					textBuffer = Renderer.loadText(0xa, textBuffer);
					Renderer.loadText(0x23, textBuffer);
					int[] p = ind.anchor(5, xc, yc, 0);
					int h = 0;
					Renderer.selectImage(resources[0]);
					Renderer.drawText(textBuffer, p[0], p[1], Graphics.HCENTER | Graphics.TOP);
					Renderer.loadText(0xa, textBuffer);
					Renderer.selectImage(resources[3]);
					p = ind.anchor(5, xc, yc, 3);
					Renderer.drawText(textBuffer, p[0], p[1], Graphics.HCENTER | Graphics.TOP);
					DrawSurface spt = ResourceLoader.sprites[0];
					h = spt.height( 3, 0);
					int w = spt.width(0);
					ResourceLoader.sprites[0]
					.drawAt(1, w >> 1, SCREEN_HEIGHT - h, 0);
					if (HudState.leftTap) {
						ResourceLoader.sprites[0]
						.drawAt(8, w >> 1, SCREEN_HEIGHT - h, 0);
					}
					spt = ResourceLoader.sprites[0];
					h = spt.height(3, 0);
					w = spt.width(0);
					ResourceLoader.sprites[0]
					.drawAt(2, SCREEN_WIDTH - w -(w >> 1), SCREEN_HEIGHT - h, 0);
					if (HudState.rightTap) {
						ResourceLoader.sprites[0]
						.drawAt(9, SCREEN_WIDTH - w -(w >> 1), SCREEN_HEIGHT - h, 0);
					}
				}
			}
			break;
			case 0x03:
			case 0x04: {
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.setColor(0x000);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				// States 3 and 4 select splashImages[0] and [1].
				g.drawSprite(
					splashImages[gameState - 3],
					SCREEN_WIDTH >> 1,
					SCREEN_HEIGHT >> 1,
					Graphics.HCENTER | Graphics.VCENTER);
			}
			break;
			case 0x05: {
				g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				g.setColor(0x000);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				ResourceLoader.sprites[0x23].drawAt(0, 0, 0, 0);
				aniLoading.draw(SCREEN_WIDTH >> 1, 0);
			}
			break;
			case 0x06:
				drawOverlay(g, true);
				break;
			case 0x07: {
				g.setColor(0x000000);
				g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
				if (Entity.currentScreen >= 0 && Entity.currentScreen <
					Entity.screens.length) {
					// The first data[8] children are drawn first, then the screen itself on top of
					// them.
					for (int i = 0; i < Entity.screens[Entity.currentScreen].data[8]; i++) {
						Entity.screens[Entity.currentScreen]
						.children[i].draw(g);
					}
					Entity.screens[Entity.currentScreen].draw(g);
				}
			}
			break;
			case 0x08: {
				gameLevel.draw(g);
			}
			break;
			case 0x09:
				howTo.paint(g);
				Settings.drawEffects();
				break;
		}
	}

	/**
	 * Copies a square matrix row by row; only m.length is used, so each row must hold at least
	 * that many bytes. A 3x3 matrix gives 9 bytes.
	 */
	public static byte[] flattenMatrix(byte[][] m) {
		int size = m.length;
		byte[] out = new byte[size * size];
		int k = 0;
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				out[k++] = m[x][y];
			}
		}
		return out;
	}

	/**
	 * The side is the whole part of the square root of the length, so 10 bytes give a 3x3 matrix
	 * and the last byte is dropped.
	 */
	public static byte[][] toMatrix(byte[] flat) {
		int side = (int) (Math.sqrt(flat.length));
		byte[][] matrix = new byte[side][side];
		int k = 0;
		for (int x = 0; x < side; x++) {
			for (int y = 0; y < side; y++) {
				matrix[x][y] = flat[k++];
			}
		}
		return matrix;
	}

	public static void computeStats() {
		Scores = 0;
		for (int i = 0; i < 8; i++) {
			// Sums logs[3] through logs[10].
			Scores += logs[i + 3];
		}
		total_kills = logs[10];
		gameTime = logs[11];
		deaths = logs[12];
		// The seven entries logs[3] to logs[9] are copied through an int cast and sorted largest
		// first by repeated adjacent swaps, so sorted[0] is the maximum.
		long[] sorted = new long[7];
		for (int i = 0; i < sorted.length; i++) {
			sorted[i] = (int) logs[i + 3];
		}
		for (int i = 0; i < sorted.length; i++) {
			for (int j = 0; j < sorted.length - 1; j++) {
				if (sorted[j + 1] > sorted[j]) {
					long temp = sorted[j + 1];
					sorted[j + 1] = sorted[j];
					sorted[j] = temp;
				}
			}
		}
		// bestLevel is the index in logs[3..9] whose value equals sorted[0], or -1 when sorted[0] is
		// 0.
		if (sorted[0] != 0) {
			for (byte i = 0; i < sorted.length; i++) {
				if (sorted[0] == logs[i + 3]) {
					bestLevel = i;
					break;
				}
			}
		} else {
			bestLevel = -1;
		}
		// Whole hours plus minutes over 60; for example logs[14] = 2 and logs[15] = 30 give 2.5.
		hours = logs[14] + logs[15] / 60.0F;
	}

	/**
	 * Each statistic medal is 0 below its first threshold, and 1, 2, 3 or 4 once the next
	 * thresholds are reached. Thresholds: medal 0 uses logs[11] at 50/400/1400/3400, medals 1 and
	 * 2 use logs[12] and logs[10] at 25/150/550/1300, and medal 3 uses highScore[0] at
	 * 50000/150000/300000/500000. Medal 4 uses logs[0] at 20000/30000/40000/60000, medals 5, 6 and
	 * 8 use highScore[1], [2] and [3] at 100000/300000/500000/750000, medal 7 uses logs[2] at
	 * 5/8/12/15, and medal 9 uses logs[1] at 4/6/8/10. For example, logs[11] = 500 gives medal 0
	 * tier 2.
	 */
	static void updateMedals() {
		for (int i = 0; i < medals.length; i++) {
			if (medals[i] != 4){
			switch (i) {
				case 0: {
					if (logs[11] >= 50) {
						if (logs[11] >= 400 && logs[11] < 1400) {
							medals[i] = 2;
						} else if (logs[11] >= 1400 && logs[11] < 3400) {
							medals[i] = 3;
						} else if (logs[11] >= 3400) {
							medals[i] = 4;
						} else
							medals[i] = 1;
					} else
						medals[i] = 0;
				}
				break;
				case 1: {
					if (logs[12] >= 25) {
						if (logs[12] >= 150 && logs[12] < 550) {
							medals[i] = 2;
						} else if (logs[12] >= 550 && logs[12] < 1300) {
							medals[i] = 3;
						} else if (logs[12] >= 1300) {
							medals[i] = 4;
						} else
							medals[i] = 1;
					} else
						medals[i] = 0;
				}
				break;
				case 2: {
					if (logs[10] >= 25) {
						if (logs[10] >= 150 && logs[10] < 550) {
							medals[i] = 2;
						} else if (logs[10] >= 550 && logs[10] < 1300) {
							medals[i] = 3;
						} else if (logs[10] >= 1300) {
							medals[i] = 4;
						} else
							medals[i] = 1;
					} else
						medals[i] = 0;
				}
				break;
				case 3: {
					if (highScore[0] >= 50000) {
						if (highScore[0] >= 150000 && highScore[0] < 300000) {
							medals[i] = 2;
						} else if (
							highScore[0] >= 300000 && highScore[0] < 500000) {
							medals[i] = 3;
						} else if (highScore[0] >= 500000) {
							medals[i] = 4;
						} else
							medals[i] = 1;
					} else
						medals[i] = 0;
				}
				break;
				case 4: {
					if (logs[0] >= 20000) {
						if (logs[0] >= 30000 && logs[0] < 40000) {
							medals[i] = 2;
						} else if (logs[0] >= 40000 && logs[0] < 60000) {
							medals[i] = 3;
						} else if (logs[0] >= 60000) {
							medals[i] = 4;
						} else
							medals[i] = 1;
					} else
						medals[i] = 0;
				}
				break;
				case 5: {
					if (highScore[1] >= 100000) {
						if (highScore[1] >= 300000 && highScore[1] < 500000) {
							medals[i] = 2;
						} else if (
							highScore[1] >= 500000 && highScore[1] < 750000) {
							medals[i] = 3;
						} else if (
							highScore[1] >= 750000) {
							medals[i] = 4;
						} else {
							System.out.println(
								"-------------------->>>>>>>>>>>>> @@@@@@@@@@@@@");
							medals[i] = 1;
						}
					} else
						medals[i] = 0;
				}
				break;
				case 6: {
					if (highScore[2] >= 100000) {
						if (highScore[2] >= 300000 && highScore[2] < 500000) {
							medals[i] = 2;
						} else if (
							highScore[2] >= 500000 && highScore[2] < 750000) {
							medals[i] = 3;
						} else if (
							highScore[2] >= 750000) {
							medals[i] = 4;
						} else
							medals[i] = 1;
					} else
						medals[i] = 0;
				}
				break;
				case 7: {
					if (logs[2] >= 5) {
						if (logs[2] >= 8 && logs[2] < 12) {
							medals[i] = 2;
						} else if (logs[2] >= 12 && logs[2] < 15) {
							medals[i] = 3;
						} else if (logs[2] >= 15) {
							medals[i] = 4;
						} else
							medals[i] = 1;
					} else
						medals[i] = 0;
				}
				break;
				case 8: {
					if (highScore[3] >= 100000) {
						if (highScore[3] >= 300000 && highScore[3] < 500000) {
							medals[i] = 2;
						} else if (
							highScore[3] >= 500000 && highScore[3] < 750000) {
							medals[i] = 3;
						} else if (
							highScore[3] >= 750000) {
							medals[i] = 4;
						} else
							medals[i] = 1;
					} else
						medals[i] = 0;
				}
				break;
				case 9: {
					if (logs[1] >= 4) {
						if (logs[1] >= 6 && logs[1] < 8) {
							medals[i] = 2;
						} else if (logs[1] >= 8 && logs[1] < 10) {
							medals[i] = 3;
						} else if (logs[1] >= 10) {
							medals[i] = 4;
						} else
							medals[i] = 1;
					} else
						medals[i] = 0;
				}
				break;
				// Medals 10 to 12 only ever jump straight to tier 4, and medal 12 requires
				// difficulty 0 and a kill streak of at least 10.
				case 10: {
					if (Settings.bonusUnlocked) {
						medals[i] = 4;
					}
				}
				break;
				case 11: {
					if (Settings.secretUnlocked) {
						medals[i] = 4;
					}
				}
				break;
				case 12: {
					if (difficulty == 0) {
						if (Settings.killStreak >= 0x0A) {
							medals[i] = 4;
						}
					}
				}
				break;
			}
		}
		}
	}

	/**
	 * Clears the pending keys first, so no input carries into the new state. Leaving state 7
	 * zeroes the entity count. Entering state 8 records logs[13], stops the music and initialises
	 * the level before gameState changes.
	 */
	public static void setState(int pendingState) {
		keyEvent = -1;
		pendingKey = -1;
		switch (gameState) {
			case 0x07:
				Entity.entityCount = 0;
				break;
			default:
				break;
		}
		switch (pendingState) {
			case 0x08:
				savedLevelProgress = logs[13];
				stopAudio();
				gameLevel.init();
				break;
			default:
				break;
		}
		gameState = pendingState;
	}

	public static void setPendingKeys(byte key0, byte key1) {
		keyEvent = key0;
		pendingKey = key1;
	}

	public final byte[] loadRecord(int id) {
		return DataReader.readBytes(id);
	}

	public static void setSelection(int index) {
		selectionIndex = index;
		// The new selection is written to storage at once.
		saveProgress();
	}

	public static void setSoundOn(boolean soundOn) {
		GameCanvas.soundOn = soundOn;
	}

	public static boolean isSoundOn() {
		return soundOn;
	}

	public static void setAudioEnabled(boolean on) {
		if (audio != null) {
			audio.setEnabled(on);
		}
	}

	public static boolean isAudioEnabled() {
		if (audio != null) {
			return audio.isEnabled();
		}
		return false;
	}

	public static void registerSound(short index) {
		if (audiosrc[index][0] !=-1 && audio!=null) {
			audio.register(audiosrc[index][0]);
		}
	}

	public static void openMusic(short index, int doLoop) {
		if (index >= 0 && audiosrc[index][0] >= 0) {
			if (audio != null) {
				// While bit 0 of the lock flags is set, tracks with priority below 4, other than
				// index 9, only play on entity screen 1.
				if ((Settings.lockFlags & 0x01) != 0) {
					if (index != 9 && (audiosrc[index][1]) < 4) {
						if (Entity.currentScreen != 1) {
							return;
						}
					}
				}
				if (audiosrc[index][1] == 4) {
					stopAudio();
				}
				// only a higher priority track may replace the one playing
				if (GameCanvas.currentMusic != -1 && audio.isPlaying()) {
					// A track may replace the one playing only when its priority is higher, or
					// when both are priority 0. For example, index 11 (priority 2) cannot replace
					// index 4 (priority 2), but index 1 may replace index 0 (both 0).
					int priorityGap =
						(audiosrc[index][1]) - (audiosrc[currentMusic][1]);
					if (priorityGap != 0 || audiosrc[index][1] != 0) {
						if (priorityGap > 0) {} else {
							return;
						}
					}
					stopAudio();
				}
				GameCanvas.currentMusic = index;
				if (audio != null) {
					audio.setLooped(doLoop);
					audio.play(audiosrc[index][0]);
				}
			}
		}
	}

	public static void stopAudio() {
		if (audio != null) {
			audio.stopCurrent();
		}
	currentMusic = -1;
	}

	public static void vibrate(int level) {
		// The haptics switch is copied from vibrationOn on every call, before the vibration is
		// requested.
		MediaRenderer.getTrackList().haptics.enabled = vibrationOn;
		if (audio != null) {
			MusicManager.vibrate(level);
		}
	}

	public static short[] measureLines(
	int width,
	int height,
	int titleId,
	int textId,
	int titleFont,
	int textFont) {
		return measureLinesWrapped(
			width,
			height,
			titleId,
			textId,
			titleFont,
			textFont,
			false,
			null);
	}

	/**
	 * Loads the body text, and the title when titleId is not -1; a title takes one line height
	 * plus 3 px from the height. The body is wrapped to width - 22, and lines[0] is the wrapped
	 * line count. For example, height 200 with 20 px lines shows 10 rows, so 14 lines make the
	 * text scrollable and it is wrapped again at width - 26. The scroll position goes back to the
	 * first line.
	 */
	public static short[] measureLinesWrapped(
	int width,
	int height,
	int titleId,
	int textId,
	int titleFont,
	int textFont,
	boolean usePageText,
	String pageText) {
		Text title = new Text((byte) 0);
		Text body = new Text((byte) 0);
		if (titleId != -1) {
			Renderer.loadText(titleId, title);
		} else {
			title = null;
		}
		Renderer.loadText(textId, body);
		if (title != null) {
			Renderer.selectImage(resources[titleFont]);
			height -= Renderer.lineHeight() + 3;
		}
		Renderer.selectImage(resources[textFont]);
		body = usePageText?body.withText(pageText):body;
		short[] lines = Renderer.wrapText(body, width - 12 - 10, (short) (124));
		subState = 1;
		int rows = height / Renderer.lineHeight();
		// lines[0] is the wrapped line count. When it exceeds the visible rows the text is re-wrapped
		// 4 pixels narrower to leave room for the scrollbar.
		if (rows < lines[0]) {
			scrollable = true;
			DrawSurface sprit = ResourceLoader.sprites[0x24];
			sprit.anchor(7, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 10);
			sprit.anchor(7, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 11);
			lines = Renderer.wrapText(body, width - 12 - 10 - 4, (short) (124));
			scrollOffset = 5;
		} else {
			scrollable = false;
		}
		return lines;
	}

	/**
	 * Line height here comes from font 3, so height should match what drawLinesWrapped uses.
	 * subState runs from 1 to lines[0] - rows + 1 and wraps at both ends; with 14 lines and 10
	 * rows, up from 1 gives 5 and down from 5 gives 1.
	 */
	public static void scrollLines(short[] lines, int height) {
		Renderer.selectImage(resources[3]);
		int rows = height / Renderer.lineHeight();
		if (rows < lines[0]) {
			scrollable = true;
			scrollOffset = 0;
		} else {
			scrollable = false;
			rows = lines[0];
		}	
		if (scrollable) {
			if (GameCanvas2.isPressedOrHeld((0x0201))) {
				if (subState > 1) {
					subState--;
				} else {
					subState = (lines[0] - rows) + 1;
				}
			} else if (GameCanvas2.isPressedOrHeld(0x8002)) {
				if (subState < (lines[0] - rows) + 1) {
					subState++;
				} else {
					subState = 1;
				}
			}
		} 
	}

	public static void drawLines(
	int xo,
	int yo,
	int w,
	int height,
	short[] lines,
	int textId) {
		Text textString = new Text((byte) 0);
		Renderer.loadText(textId, textString);
		drawLinesWrapped(xo, yo, w, height, lines, textString, false, null);
	}

	public static void drawLinesWrapped(
	int xo,
	int yo,
	int w,
	int height,
	short[] lines,
	Text textString,
	boolean usePageText,
	String pageText) {
		int centerX = xo + (w >> 1); //horizontal centre of each line
		Renderer.selectImage(resources[3]); 	
		int lineCount = height / Renderer.lineHeight();
		if (textString != null) {
			textString = usePageText?textString.withText(pageText):textString;
			if (lineCount < lines[0]) {
				DrawSurface sprit = ResourceLoader.sprites[0x24];
				int[] point = sprit.anchor(7, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 0x0a);
				int trackTop = point[1];
				ResourceLoader.sprites[0x24].drawAt(0x16, point[0], point[1], 0);
				point = sprit.anchor(7, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 0x0b);
				int trackHeight = point[1] - trackTop;
				int hiddenLines = lines[0];
				int textTop =
					sprit.anchor(
						7,
						SCREEN_WIDTH >> 1,
						SCREEN_HEIGHT >> 1,
						0x02)[
						1];
				// hiddenLines is the total minus the rows that fit between anchors 2 and 3. For
				// example, 14 lines with 10 visible leave 4, so on a 100 px track subState 3 puts
				// the thumb at (2 * 100) / 4 = 50 px.
				hiddenLines -=
					((sprit.anchor(
						7,
						SCREEN_WIDTH >> 1,
						SCREEN_HEIGHT >> 1,
						0x03)[
						1] -
					textTop) /
					Renderer.lineHeight());
				// The thumb offset scales the first visible line across the track height, trackHeight.
				// hiddenLines must be non-zero here.
				int thumbOffset = ((subState - 1) * trackHeight) / hiddenLines;
				scrollOffset = thumbOffset;
				point = sprit.anchor(7, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 12);
				int thumbY = thumbOffset + trackTop + 4;
				ResourceLoader.sprites[0x24].drawAt(0x1a, point[0], thumbY, 0);
				Renderer.drawTextLines(
					textString,
					lines,
					lineCount < lines[0] ? subState : 1,
					lineCount < lines[0] ? lineCount : lines[0],
					centerX,
					yo,
					Graphics.HCENTER | Graphics.TOP);
			} else {
				Renderer.drawTextLines(
					textString,
					lines,
					lineCount < lines[0] ? subState : 1,
					lineCount < lines[0] ? lineCount : lines[0],
					centerX,
					yo,
					Graphics.HCENTER | Graphics.TOP);
			}
		}
	}

	public static byte getDifficulty() {
		return difficulty;
	}

	public static void setDifficulty(byte index) {
		difficulty = index;
	}

	/**
	 * Flag k uses bit k+1, so k=0 is mask 2. howToSeenFlags is a byte, so k can only go up to 6.
	 * Setting a flag saves immediately.
	 */
	public static void setFlag(int k) {
		howToSeenFlags |= (0x01 << (k + 1));
		saveProgress();
	}

	/**
	 * True when bit k+1 is not set, so for example mode 0 tests mask 2.
	 */
	public static boolean isFlagClear(int k) {
		int mask = 0x01 << (k + 1);
		return ((howToSeenFlags & mask) != mask);
	}

	/**
	 * The save slot first takes the reset settings. Each existing record is then overwritten with
	 * zeros and reloaded before it is deleted, so the in-memory copies are reset too.
	 */
	public static void resetProgress() {
		setAudioEnabled(false);
		soundOn=true;
		vibrationOn=false;
		swipeEnabled=false;
		Settings.bonusUnlocked = false;
		Settings.secretUnlocked = false;
		howToSeenFlags = 0x00;
		saveProgress();
		// Zeroed logs are written and read back, so the logs array is cleared before record 0 is
		// deleted. Records 2 to 5 are the records that isSlotEmpty checks for slots 0 to 3.
		if (Renderer.readRecord(0) != null) {
			byte[] r = new byte[logs.length << 3];
			for (int i = 0; i < r.length; i++) {
				r[i] = 0;
			}
			Renderer.writeRecord(0, r);
			loadProgress();
		}
		Renderer.deleteRecord(0);
		Renderer.deleteRecord(0x02);
		Renderer.deleteRecord(0x03);
		Renderer.deleteRecord(0x04);
		Renderer.deleteRecord(0x05);
		if (Renderer.readRecord(0x06) != null) {
			for (int i = 0; i < medals.length; i++) {
				medals[i] = 0;
			}
			saveProgress();
			loadProgress();
		}
		if (Renderer.readRecord(0x07) != null) {
			byte[] r = new byte[highScore.length << 2];
			for (int i = 0; i < r.length; i++) {
				r[i] = 0;
			}
			Renderer.writeRecord(0x07, r);
			loadProgress();
		}
		Renderer.deleteRecord(0x07);
		// saveRecord is zeroed, then saveProgress refills its first bytes from the reset fields
		// before the settings record is deleted.
		for (int i = 0; i < saveRecord.length; i++) {
			saveRecord[i] = 0;
		}
		saveProgress();
		loadProgress();
		Renderer.deleteRecord(saveSlot);
	}

	/**
	 * Settings record layout: three flag bytes, selectionIndex and lastSelectedIndex as 4-byte
	 * little-endian ints, then the how-to flags byte, 12 bytes in all. Record 0 gets 17 longs in
	 * 136 bytes, record 6 the 13 medal bytes, and record 7 the four scores in 16 bytes.
	 */
	public static void saveProgress() {
		recordOffset = 0;
		pushBool(soundOn);
		pushBool(vibrationOn);
		pushBool(swipeEnabled);
		pushInt(selectionIndex);
		pushInt(lastSelectedIndex);
		if (recordOffset >= saveRecord.length) {
			System.out.println(
				("int Constants.BUFFER_SIZE too small!" + recordOffset));
		} else {
			saveRecord[recordOffset++] = howToSeenFlags;
		}
		byte[] logBytes = new byte[logs.length << 3];
		int off = 0;
		for (int i = 0; i < logs.length; i++) {
			logBytes = writeLongToBuffer(logs[i], logBytes, off);
			off += 8;
		}
		Renderer.writeRecord(0, logBytes);
		Renderer.writeRecord(saveSlot, saveRecord);
		Renderer.writeRecord(6, medals);
		byte[] scoreBytes = new byte[highScore.length << 2];
		int scoreOff = 0;
		for (int i = 0; i < highScore.length; i++) {
			scoreBytes = writeIntToBuffer(highScore[i], scoreBytes, scoreOff);
			scoreOff += 4;
		}
		Renderer.writeRecord(7, scoreBytes);
	}

	public static boolean isSlotEmpty(int id) {
		// Slot id n is stored in record n + 2; for example, slot 0 is record 2.
		if (Renderer.readRecord(id + 2) == null) {
			return true;
		}
		return false;
	}

	/**
	 * Reads back only when both the settings record and record 0 hold data, in the same order
	 * saveProgress writes; otherwise it stores the current values instead. A settings record too
	 * short for the flags byte leaves the flags at 0.
	 */
	private static void loadProgress() {
		if (
		!Renderer.isRecordEmpty(saveSlot) && !Renderer.isRecordEmpty(0)) {
			saveRecord = Renderer.readRecord(saveSlot);
			medals = Renderer.readRecord(6);
			recordOffset = 0;
			soundOn = popBoolean();
			vibrationOn = popBoolean();
			swipeEnabled = popBoolean();
			selectionIndex = popInt();
			lastSelectedIndex = popInt();
			howToSeenFlags = (recordOffset >= saveRecord.length)
				? (byte) (0x00)
				: saveRecord[recordOffset++];
			int logOff = 0;
			byte[] logBytes = Renderer.readRecord(0);
			for (int i = 0; i < logs.length; i++) {
				logs[i] = readLong(logOff, logBytes);
				logOff += 8;
			}
			totalLevelCompleted = logs[13];
			int scoreOff = 0;
			byte[] scoreBytes = Renderer.readRecord(0x07);
			for (int i = 0; i < highScore.length; i++) {
				highScore[i] = readInt(scoreOff, scoreBytes);
				scoreOff += 4;
			}
			return;
		}
		saveProgress();
	}

	/**
	 * Writes the value lowest byte first, so 0x01020304 becomes 04 03 02 01. It returns null,
	 * leaving buf untouched, when fewer than 4 bytes remain, and callers assign the result back to
	 * their buffer.
	 */
	public static byte[] writeIntToBuffer(int value, byte[] buf, int off) {
		if ((off + 4) > buf.length) {
			System.out.println(
				"int Constants.BUFFER_SIZE too small!" + off);
			return null;
		}
		for (int i = 0; i < 4; i++) {
			buf[off++] = (byte) (value);
			value >>= 8;
		}
		return buf;
	}

	/**
	 * Same little-endian layout over 8 bytes; the shift is arithmetic, so negative values fill the
	 * high bytes with 0xff.
	 */
	public static byte[] writeLongToBuffer(long value, byte[] buf, int off) {
		if ((off + 8) > buf.length) {
			System.out.println(
				"Long Constants.BUFFER_SIZE too small!" + off);
			return null;
		}
		for (int i = 0; i < 8; i++) {
			buf[off++] = (byte) (value & 0xff);
			value >>= 8;
		}
		return buf;
	}

	public static byte[] writeBoolToBuffer(boolean value, byte[] buf, int off) {
		if (off > buf.length) {
			System.out.println("bool Constants.BUFFER_SIZE too small!");
			return null;
		}

		buf[off] = (byte) (value ? 1 : 0);
		return buf;
	}

	/**
	 * Rebuilds the little-endian int from 4 bytes; an offset that leaves fewer than 4 bytes
	 * returns 0.
	 */
	public static int readInt(int off, byte[] buf) {
		if ((off + 4) > buf.length) {
			System.out.println(
				"ERROR: ARRAY INDEX OUT OF BOUNDS !! >>>>>>>>>> ------------ >>>>>>>>> INT");
			return 0;
		}
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value += (buf[off++] & 0xff) << (i << 3);
		}
		return value;
	}

	public static long readLong(int off, byte[] buf) {
		if ((off + 8) > buf.length) {
			System.out.println(
				"ERROR: ARRAY INDEX OUT OF BOUNDS !! >>>>>>>>>> ------------ >>>>>>>>> LONG " +
				off);
			return 0;
		}
		long value = 0;
		// Casting to long before the shift lets the top bytes move by up to 56 bits; an int shift
		// would lose them.
		for (int i = 0; i < 8; i++) {
			value += (long) (buf[off++] & 0xff) << (i << 3);
		}
		return value;
	}

	/**
	 * Only a stored 1 reads as true.
	 */
	public static boolean readBool(int off, byte[] buf) {
		if (off > buf.length) {
			System.out.println(
				"ERROR: ARRAY INDEX OUT OF BOUNDS !! >>>>>>>>>> ------------ >>>>>>>>> BOOLEAN");
			return false;
		}
		if (buf[off] == 1)
			return true;
		return false;
	}

	/**
	* Push int onto buffer
	*/
	private static void pushInt(int value) {
		// The test also refuses when exactly 4 bytes remain; popInt uses the same test, so reads
		// and writes stay in step.
		if ((recordOffset + 4) >= saveRecord.length) {
			System.out.println(
				"int Constants.BUFFER_SIZE too small!" + recordOffset);
			return;
		}
		for (int i = 0; i < 4; i++) {
			saveRecord[recordOffset++] = (byte) (value);
			value >>= 8;
		}
	}

	private static void pushBool(boolean value) {
		if (recordOffset >= saveRecord.length) {
			System.out.println("bool Constants.BUFFER_SIZE too small!");
			return;
		}
		saveRecord[recordOffset++] = (byte) (value ? 1 : 0);
	}

	/**
	 * Returns 0 without moving the cursor when the test fails, so the next field is read from the
	 * same place.
	 */
	private static int popInt() {
		if ((recordOffset + 4) >= saveRecord.length) {
			return 0;
		}
		int value = 0;
		for (int i = 0; i < 4; i++) {
			value += (saveRecord[recordOffset++] & 0xff) << (i << 3);
		}
		return value;
	}

	private static boolean popBoolean() {
		if (recordOffset >= saveRecord.length) {
			return false;
		}
		if ((saveRecord[recordOffset++]) == 1)
			return true;
		return false;
	}

	public static void drawPanel(
	Graphics2 g,
	int xo,
	int x,
	int y,
	int textWidth,
	int font,
	Text text,
	int boxWidth) {
		// Clips drawing to a 20 px tall box starting at xo + x. When the text is wider than the
		// box, every call moves it left by slideSpeed until its anchor reaches x, then restarts it
		// at slideTextWidth.
		Renderer.selectImage(resources[font]);
		slideTextWidth = textWidth;
		g.setClip(xo + x, y + 3, boxWidth, 20);
		Renderer.drawText(text, xo + slidX, y, Graphics.HCENTER | Graphics.VCENTER);
		// scroll text that is wider than its box
		if (slideTextWidth > boxWidth) {
			if (xo + slidX > x) {
				slidX -= slideSpeed;
			} else {
				slidX = slideTextWidth;
			}
		}
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
	}

	static void drawShade(Graphics2 g,int xOffset,int yOffset,int w, int h) {
		int color = 0xCC000000;
		int k = 1;
		if (aBuffer.length > 0) {
			aBuffer[0] = color;
		}
		// fill the row buffer by doubling the copied span
		while (k < aBuffer.length) {
			if ((aBuffer.length - k) < k) {
				System.arraycopy(
					aBuffer,
					0,
					aBuffer,
					k,
					(aBuffer.length - k));
			} else
				System.arraycopy(aBuffer, 0, aBuffer, k, k);
			k += k;
		}
		for (int r = 0; r < h; r++) {
			g.drawIntRow(
				aBuffer,
				SCREEN_WIDTH,
				xOffset,
				yOffset + r,
				w,
				1);
		}
	}

	/**
	 * Returns the width of the drawn text as measured by the Renderer.
	 */
	public static int drawTextById( int id, int xOffset,int yOffset,int anchor) {
		textBuffer = Renderer.loadText(id, textBuffer);
		Renderer.drawText(textBuffer, xOffset, yOffset, anchor);
		return Renderer.measureText(textBuffer);
	}

	static void drawOverlay(Graphics2 g, boolean loading) {
		g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		g.setColor(0x000);
		g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
		//Draw Map
		ResourceLoader.sprites[0x25].drawAt(
			0,
			SCREEN_WIDTH >> 1,
			SCREEN_HEIGHT >> 2,
			0);
		DrawSurface sprit = ResourceLoader.sprites[0x24];
		// loading progress bar
		sprit.drawAt(0xc, SCREEN_WIDTH >> 1, SCREEN_HEIGHT >> 1, 0);
		int barChunkWidth = sprit.width(0xf);
		int[] barStart = sprit.anchor(0xc, 0, 0, 0);
		int barStartX = barStart[0];
		int barStartY = barStart[1];
		int[] barEnd = sprit.anchor(0xc, 0, 0, 1);
		int barEndX = barEnd[0];
		int barEndY = barEnd[1];
		// The bar spans anchors 0 and 1 of frame 0xc. Loading uses 5 steps of loadStep, and other
		// callers use 16 steps of stage progress. For example, a 200 px bar at loadStep 2 gets a 2
		// * (200 / 4) = 100 px trail, and progress of step - 1 or more fills it and hides the
		// loading text.
		int barFullWidth = (barEndX - barStartX);
		int pos_x=(SCREEN_WIDTH >> 1) + barStartX;
		int pos_y=(SCREEN_HEIGHT >> 1) + barStartY;
		int step = loading ? 5 : 16;
		int progress = loading ? loadStep : Settings.stageProgress;
		int barTrailWidth = progress * (barFullWidth / (step - 1));
		boolean doComplete = false;
		if (progress >= step - 1) {
			barTrailWidth = barFullWidth;
			doComplete = true;
		}
		int i = 0;
		sprit.drawAt(0xd, pos_x, pos_y, 0);
		// Whole chunks are drawn while they fit, then single-pixel pieces up to the trail width,
		// then the end cap at the final position.
		while (i < (barTrailWidth - barChunkWidth)) {
			sprit.drawAt(0xf, pos_x + i, pos_y, 0);
			i += barChunkWidth;
		}
		while (i <= barTrailWidth) {
			sprit.drawAt(0x10, pos_x + i, pos_y, 0);
			i++;
		}
		sprit.drawAt(0xe, pos_x + i, pos_y, 0);
		// LOADING TEXT
		pos_y= (SCREEN_HEIGHT >> 1) + barEndY;
		if (!doComplete) {
			Renderer.selectImage(resources[0]);
			drawTextById(9, SCREEN_WIDTH >> 1, pos_y + 20, Graphics.HCENTER);
		}
	}

	/**
	 * Level k costs 250*k points, and the loop subtracts each cost while the remainder still
	 * covers it. For example, points = 700 pays 250 for k=1 and leaves 450, which cannot pay 500 for
	 * k=2, so the result is 2. The result is capped at 131.
	 */
	public static int computeLevel(long points) {
		int k = 1;
		for (k = 1; k < 132; k++) {
			if (points - (250 * k) < 0)
				break;
			else
				points -= (250 * k);
		}
		if (k > 131)
			k = 131;
		if (k == 0)
			k = 1;
		return k;
	}

	/**
	 * Sums 250 * i for i below k, the points computeLevel needs to reach level k; for example k =
	 * 3 gives 750, and computeLevel(750) returns 3.
	 */
	public static int totalCostUpTo(int k) {
		int total = 0;
		for (int i = 1; i < k; i++) {
			total += (250 * i);
		}
		return total;
	}

	public static int sinDeg(int deg) {
		// Negative angles are moved into 0 to 359; for example -30 becomes 330, which folds to
		// -sinTable[30]. Each quadrant is then mirrored onto 0 to 90.
		int d = deg < 0 ? (deg % 360) + 360 : (deg % 360);
		if (d <= 90) {
			return sinTable[d];
		} else if (d <= 180) {
			return sinTable[180 - d];
		} else if (d <= 270) {
			return -sinTable[d - 180];
		} else {
			return -sinTable[360 - d];
		}
	}

	public static int cosDeg(int deg) {
		// Uses the same quarter-turn folding, shifted by 90 degrees; for example 120 gives
		// -sinTable[30].
		int d = deg < 0 ? (deg % 360) + 360 : (deg % 360);
		if (d <= 90) {
			return sinTable[90 - d];
		} else if (d <= 180) {
			return -sinTable[d - 90];
		} else if (d <= 270) {
			return -sinTable[270 - d];
		} else {
			return sinTable[d - 270];
		}
	}

	// Newton iteration, stops once the step no longer shrinks
	public static int integerSqrt(int x){
		if(x==0){
			return 0;
		}
		// Starts at (x + 1) / 2. For example, x = 10 goes 5, then 3, then 3 again; the step stops
		// shrinking and 3 is returned.
		long lastStep=((x+1)>>1);
		int guess = (x+1)>>1;
		int next= ((guess+(x/guess))>>1);
		long step=Math.abs(next - guess);
		while(step<lastStep){
			guess=next;
			next= ((guess+(x/guess))>>1);
			lastStep=step;
			step=Math.abs(next - guess);
		}
		return guess;
	}
}

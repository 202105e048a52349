/*
 * Runs a level-select preview screen that plays a scripted board demonstration for each level of
 * Settings.gameMode. init sizes the grid of Cell objects for the mode and calls reset, which lays
 * out the board and measures the page text for curLevel. update reads the left and right keys,
 * advances a shared tick timeline, and fires each step's board changes. paint draws the frame,
 * board, bars and text. The timeline fields (step, lastStep, entryTicks, eTBIndex) are shared by
 * every mode, and a step's actions run only on the tick where step first differs from lastStep.
 * The last two levels are text pages with no board animation, and init must run before update or
 * paint because it creates xy and the players.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Board preview screen with level-select navigation.
 * Plays a scripted demonstration on the board for each level
 * of the current game mode, with timer and score display.
 */
public final class BoardScreen {

	// Text overlay for labels
	private Text titleText;

	// Line breaks of the page text
	private short[] textLines;

	// Board pixel dimensions
	private int boardW = 0;
	/**
	 * reset sets these from layout anchors; they also serve as the width and height of the text
	 * area passed to measureLines, scrollLines and drawLines.
	 */
	private int boardH = 0;

	// Grid size (rows x columns)
	private int rowCount = -1;
	/**
	 * Both stay -1 until init runs; init then makes the grid 3x3 in mode 3, 5x4 in mode 2, 2x3 in
	 * mode 1 and 4x4 otherwise.
	 */
	private int colCount = -1;

	// Random jitter of the combo effect
	private int shakeX = -1;
	/**
	 * Set on every paint of mode 3 level 1 from random.nextInt() % 2, which can be -1, 0 or 1
	 * because Java's remainder keeps the sign of the dividend.
	 */
	private int shakeY = -1;

	// Whether the combo effect is drawn
	private boolean showCombo = false;

	// Board top-left pixel origin
	private int boardX = 0;
	private int boardY = 0;

	// Max level index (determined by game mode)
	private int lastLevel = -1;

	// Current level (0-based)
	public int curLevel = 0;

	// Gameplay counters
	private int score = 0;
	/**
	 * Starts at 23 and reset restores it in mode 1; on mode 1 level 2 update adds one per tick,
	 * and paint shows it capped at 28.
	 */
	private int drops = 23;

	// Timer state: elapsed milliseconds, seconds left, limit in seconds
	private int elapsed = 0;
	private int timeLeft = 0;
	/**
	 * reset assigns timeLimit only for mode 1 levels 0 and 1; drawTimer and drawBonusBar divide by
	 * it.
	 */
	private int timeLimit = 0;

	// Bonus time in seconds and the milliseconds collected towards it
	private int targetTime = 10;
	/**
	 * surviveTime counts milliseconds but is compared with targetTime in seconds after dividing by
	 * 1000.
	 */
	private int surviveTime = 0;

	// Input lock while animation is playing
	public static boolean inputLock = false;

	// Set while the row-shift demonstration is running
	private boolean shiftingRows = false;

	// Initial piece colors per level for game mode 2
	private byte[][] initcolor = {
			{1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 0, 3, 3, 2, 2, 1, 0, 2, 3},
			{1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 2, 0, 3, 3, 2, 7, 7, 3, 2, 3},
			{1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 1, 0, 7, 2, 7, 8, 1, 0, 2, 3}
	};

	// Play-area board cells
	private Cell[][] xy;

	// Evaporation animation
	private AnimationPlayer evaporation;

	// Screen flash animation
	private AnimationPlayer flashPlayer;

	// Combo / splash burst effect
	private AnimationPlayer combo;

	// Per-level initial tile animation layout
	private byte[][] layouts = {
			{3,0,2,2,6,0,2,4,5,3,3,5,5,0,6,5},
			{2,3,0,4,3,6,5,6,1,3,1,1,0,1,4,5},
			{3,1,0,4,6,1,5,6,4,2,1,1,6,1,6,5},
			{0,6,2,1,6,2,6,0,6},
			{1,-1,1,1,5,3,5,1,5},
			{2,2,4,4,1,2},
			{0,3,6,4,1,4},
			{3,0,2,1,6,0,6,2,5,2,5,2,-1,-1,-1,-1,-1,-1,-1,-1},
			{2,3,1,4,4,1,6,1,3,0,-1,6,-1,-1,-1,-1,-1,-1,-1,-1},
			{3,1,0,2,6,4,2,0,4,2,1,0,-1,-1,-1,-1,-1,-1,-1,-1},
	};

	// Per-level tile effect animation keys
	private byte refills[][] = {
			{4,2,0,2,2,4,0,4,3,6,5,6},
			{2,5,3,0,6,2,1,0,2},
			{2,5,3,1,2,1,1,1,3},
			{0,3,6,3,2,4,-1,6,-1},
	};

	// Demonstration timeline: {step, duration in ticks}
	private byte timeline[][] = {
			{0,10},{1,10},{2,10},{3,5},
			{4,25},{5,25},{6,2},
	};

	// Timeline state: current step, last handled step, ticks in entry, entry index
	private int step = 0;
	/**
	 * Holds the step seen on the previous tick, so that each step's switch case runs once per
	 * change rather than on every tick.
	 */
	private int lastStep = 0;
	private int entryTicks = 0;
	/**
	 * Index of the current entry in timeline; entryTicks counts ticks spent in that entry.
	 */
	private int eTBIndex = 0;

	// Constructor
	public BoardScreen(){
		// titleText starts empty and is refilled on every paint with text 26.
		titleText = new Text("");
	}

	// Initializes screen resources for the current game mode
	public final void init(){

		// Mode 3 has four levels (0 to 3) and the other modes five (0 to 4); in every mode the
		// last two are the text pages.
		if (Settings.gameMode == 3) {
			lastLevel = 3;
			colCount = rowCount = 3;
		} else {
			lastLevel = 4;
			if (Settings.gameMode == 2) {
				rowCount = 5;
				colCount = 4;
			} else if (Settings.gameMode == 1) {
				rowCount = 2;
				colCount = 3;
			} else {
				rowCount = 4;
				colCount = 4;
			}

		}

		// create the array of cell objects to be drawn
		xy = new Cell[rowCount][colCount];

		evaporation = new AnimationPlayer();

		flashPlayer = new AnimationPlayer();

		combo = new AnimationPlayer();

		// make one obj for ea. loc. in the array
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				xy[i][j] = new Cell(i, j);
			}
		}

		// curLevel is public and is not cleared here, so the first layout uses whatever level it
		// already holds.
		reset();
	}

	// Resets the demonstration board for the current level
	public final void reset(){

		// centerX and centerY are half the screen size and serve as the anchor origin for every
		// layout.anchor call below.
		int centerX = GameCanvas.SCREEN_WIDTH >>1;
		int centerY = GameCanvas.SCREEN_HEIGHT >>1;
		// inputLock and shiftingRows are cleared so that switching level, or wrapping the
		// timeline, mid-demonstration does not leave the lock or the row-shift drawing on.
		inputLock = false;
		shiftingRows = false;
		// Only mode 1 has a timer, bonus and score to restart.
		if (Settings.gameMode == 1){
			elapsed = 0;
			timeLeft = 0;
			if (curLevel == 0){

				timeLimit = 22;
			}
			else if (curLevel == 1){
				timeLimit = 14;
			}

			drops = 23;

			surviveTime = 0;

			targetTime = 10;

			score = 0;
		}

		// Restarts the timeline at its first entry, which is step 0.
		step = 0;

		lastStep = 0;

		entryTicks = 0;

		eTBIndex = 0;

		DrawSurface layout = ResourceLoader.sprites[36];

		int [] point = layout.anchor(7, centerX, centerY, 1);

		// Centres the grid on anchor 1 at 40 pixels per column; for example, 4 columns place
		// boardX 80 pixels left of the anchor.
		boardX = point[0] - (colCount*40)/2;

		boardY = point[1];

		int left, top;
		point = layout.anchor(7,centerX,centerY,6);

		int cornerX = point[0], cornerY = point[1];

		point = layout.anchor(7,centerX,centerY, 7);

		int x = point[0], y =point[1];

		// Levels other than the last two get a board; the else branch sizes the text panel for the
		// two text pages.
		if (curLevel != lastLevel && curLevel != lastLevel-1){

			// The board width spans from anchor 6 to anchor 7, plus 20 pixels.
			boardW = x - cornerX + 20;

			boardH = y - cornerY;
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < colCount; j++) {

					if (Settings.gameMode == 3){

						// The piece alternates 0 and 1 like a checkerboard; for example, (0,0)
						// gives 0 and (0,1) gives 1.
						byte checker = (byte)((i+j)%2);
						// The mode 3 board is drawn 40 pixels lower than the others, and paint
						// adds the same 40 when it draws evaporation.
						xy[i][j].place(i, j, boardX, boardY+40);
						xy[i][j].piece = checker;

						if (curLevel == 0)
						{
							// The comparison is by reference, so it selects only the bottom-right
							// cell, which gets mode 7 instead of 0.
							if (xy[i][j] == xy[2][2])
							{
								// With rowCount equal to colCount (3), i*rowCount+j reads
								// row-major through the 9 entries of layouts[3]; for example,
								// (1,2) reads index 5.
								xy[i][j].setup(layouts[3][i*rowCount+j], 0, (byte) 7);
							}
							else {
								xy[i][j].setup(layouts[3][i*rowCount+j], 0, (byte) 0);
							}
						}

						else if (curLevel == 1)
						{
							// Enables the combo burst that paint draws for mode 3 level 1;
							// updateMode3 turns it off again at step 4.
							showCombo = true;


							xy[i][j].setup(layouts[4][i*rowCount+j], 0, (byte) 0);

						}

						textLines = GameCanvas.measureLines(boardW, boardH, -1, 160+curLevel, 3, 3);
					}
					else if (Settings.gameMode == 0)
					{
						byte checker = (byte)((i+j)%2);
						xy[i][j].place(i, j, boardX, boardY);
						xy[i][j].piece = checker;
						// Mode 0 levels 0 to 2 use layouts rows 0 to 2 with stride 4, so the 4x4
						// grid reads all 16 entries.
						xy[i][j].setup(layouts[curLevel][i*rowCount+j], 0, (byte) 0);

						textLines = GameCanvas.measureLines(boardW, boardH, -1, 154+curLevel, 3, 3);

					}
					else if (Settings.gameMode == 1)
					{
						byte checker = (byte)((i+j)%2);

						if (curLevel == 2)
						{
							// Level 2 of mode 1 places its board 60 pixels lower than levels 0 and
							// 1.
							xy[i][j].place(i, j, boardX, boardY+80-20);
						}
						else
						{
							xy[i][j].place(i, j, boardX, boardY);
						}
						xy[i][j].piece = checker;
						if (curLevel == 0)
						{
							// Cell (0,1) is set up with mode 6; the other cells use 0.
							if (xy[i][j] == xy[0][1])
							{
								// Game mode 1 uses a stride of rowCount+1, which is 3, matching
								// its 3 columns and the 6 entries of layouts[5] and layouts[6].
								xy[i][j].setup(layouts[5][i*(rowCount+1)+j], 0, (byte) 6);
							}
							else {
								xy[i][j].setup(layouts[5][i*(rowCount+1)+j], 0, (byte) 0);
							}
						}
						else if (curLevel == 1 || curLevel == 2)
						{
							xy[i][j].setup(layouts[6][i*(rowCount+1)+j], 0, (byte) 0);
						}

						textLines = GameCanvas.measureLines(boardW, boardH, -1, 162+curLevel, 3, 3);
					}

					else {
						// Game mode 2 takes its tile layouts from rows 7, 8 and 9 of layouts for levels 0,
						// 1 and 2.
						int layoutRow;
						if (curLevel == 0){
							layoutRow = 7;
						}
						else if (curLevel == 1) {
							layoutRow = 8;
						}
						else {
							layoutRow = 9;
						}
						xy[i][j].place(i, j, boardX, boardY);
						// Game mode 2 uses a stride of rowCount-1, which is 4, matching its 4
						// columns; the 5 rows read 20 entries, which is the length of each
						// initcolor row and of layouts rows 7 to 9.
						xy[i][j].piece = initcolor[curLevel][(i*(rowCount-1)+j)];
						xy[i][j].setup(layouts[layoutRow][i*(rowCount-1)+j], 0, (byte) 0);

						textLines = GameCanvas.measureLines(boardW, boardH, -1, 157+curLevel, 3, 3);
					}
				}
			}
		}

		else {
			// For the text pages, the panel spans from anchor 2 to anchor 3 of the layout sprite.
			point = layout.anchor(7,centerX,centerY,2);

			left = point[0];

			top = point[1];

			point = layout.anchor(7,centerX,centerY, 3);

			cornerX = point[0];

			cornerY = point[1];

			boardW = cornerX-left;

			boardH = cornerY-top;

			int textId;

			// The second-last level shows a mode-specific text and the last shows text 50. paint
			// makes the same choice, so the lines measured here match the text that is drawn.
			if (curLevel == lastLevel-1){

				if (Settings.gameMode == 0) {
					textId = 312;
				}
				else if (Settings.gameMode == 2){
					textId = 314;
				}
				else if (Settings.gameMode == 1){
					textId = 313;
				}
				else {
					textId = 315;
				}
			}
			else {
				textId = 50;
			}
			textLines = GameCanvas.measureLines(boardW, boardH, -1, textId, 3, 3);
		}
	}

	// Main update loop: handles input, advances animations and game logic
	public final void update(long tickTime){

		// if the user has selected another level
		// then we display that instead
		if (GameCanvas2.isPressed(8200)){
			// Forward wraps: with lastLevel 4, curLevel 4 becomes 5 and is then reset to 0, and
			// reset lays out the new level at once.
			if (curLevel <= lastLevel)
				curLevel++;
			if (curLevel > lastLevel)
				curLevel = 0;
			reset();

		}

		else if (GameCanvas2.isPressed(2052)){
			// Backward wraps: curLevel 0 becomes -1 and is then set to lastLevel.
			if (curLevel >= 0)
				curLevel--;
			if (curLevel < 0)
				curLevel = lastLevel;
			reset();
		}

		// The flash and combo players advance on every tick, even on the text pages.
		flashPlayer.advance();
		combo.advance();

		if (curLevel == lastLevel || curLevel == lastLevel-1) {
			// nothing to animate on the info pages


		}
		else
		{
			// advance the states of both the block and its decal
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < colCount; j++) {
					// Each cell and its e object are both updated once per tick before the step
					// handlers run.
					xy[i][j].update();
					xy[i][j].e.update();

				}
			}
			if (Settings.gameMode == 3)
			{
				// In mode 3, play is called on every board tick, before updateMode3 runs the
				// timeline.
				flashPlayer.play(ResourceLoader.sprites[28], 0, false, false, false);
				combo.play(ResourceLoader.sprites[23], 3, false, false, false);
			}

			if (Settings.gameMode == 1)
			{
				int elapsedSeconds;
				// The timeline advances before step is read, so a step change is handled on the
				// same tick that produces it.
				this.advanceTimeline();
				if (this.curLevel == 0 || this.curLevel == 1){
					// The tick time is added to an int, so tickTime is narrowed on each tick.
					this.elapsed += tickTime;

					// For example, elapsed 7500 ms gives 7 seconds, so with timeLimit 22, timeLeft
					// is 15.
					elapsedSeconds = this.elapsed/1000;
					this.timeLeft = this.timeLimit - elapsedSeconds;

					// Only level 1 collects bonus time, and it stops adding once the whole seconds
					// reach targetTime; for example, targetTime 10 stops at surviveTime 10000 or
					// just above.
					if (this.curLevel == 1 && this.surviveTime/1000 < this.targetTime){
						this.surviveTime += tickTime;
					}

					// Restarts the level when the bonus is full or time has run out. On level 0
					// surviveTime stays 0, so only the timer applies: with limit 22, timeLeft
					// first drops below zero at 23000 ms.
					if (this.surviveTime/1000 >= this.targetTime || this.timeLeft < 0) {
						reset();
					}
				}
				else if (this.curLevel == 2)
				{
					// At 20 points a tick the score bar fills after 50 ticks, and step 5 shows its
					// effect only once score exceeds 1000.
					this.score += 20;

					this.drops += 1;
				}

				// The switch runs once per step change, because lastStep is updated after it.
				if (this.lastStep != this.step)
				{
					switch (this.step)
					{
						case 0:
							inputLock = false;


							break;
						case 1:
							if (this.curLevel == 0)
							{
								this.evaporation.play(ResourceLoader.sprites[2], 6, true, false, false);
							}

							break;
						case 2:
							if (this.curLevel == 0)
							{
								// With stride 3, layouts[5][5] is the entry of cell (1,2) and [2]
								// is that of (0,2), so the two cells take each other's values with
								// directions 4 and 1.
								this.xy[0][2].e.enterState(this.layouts[5][5],0, (byte) 0);
								this.xy[1][2].e.enterState(this.layouts[5][2],0, (byte) 0);
								this.xy[0][2].e.setState(3);
								this.xy[1][2].e.setState(3);

								this.xy[0][2].e.setDirection((byte) 4);
								this.xy[1][2].e.setDirection((byte) 1);

							}

							break;
						case 3:
							if (this.curLevel == 0)
							{
								inputLock = true;
							    Effect fx = new Effect();
							    // The effect object is built here and handed to
							    // Settings.pushEffect.
							    fx.initEffect(37, 3, this.boardX+40, this.boardY+80, 80, this.boardY+200,  10 );
								Settings.pushEffect(fx);

								// Sets the effect state of every cell in the top row to -1.
								for (int col = 0; col < this.colCount; col++)
									this.xy[0][col].e.setState(-1);
							}

							break;
						case 4:
							switch (this.curLevel)
							{
								case 0:

									for (int col = 0; col < this.colCount; col++)
									{
										// Top-row cells take keys from refills[3] at the column
										// index and start 40 pixels up, one row above the board.
										this.xy[0][col].e.setFrameIndex(this.refills[3][col]);
										this.xy[0][col].e.setMode((byte) 0);
										this.xy[0][col].e.setState(5);
										this.xy[0][col].e.setAnimOffset(-40);
									}
									// the refill block starts one row above the board
									break;
								case 1:
									break;
							}
							break;
						case 5:
							inputLock = true;
							// The effect is raised only on level 2, and only once the score has
							// passed 1000.
							if (this.curLevel == 2 && inputLock && this.score > 1000)
							{
							    Effect fx = new Effect();
							    fx.initEffect(38, 3, GameCanvas.SCREEN_WIDTH/2, GameCanvas.SCREEN_HEIGHT/2, 0,0, 5);
								Settings.pushEffect(fx);
							}

							break;
						case 6:
							// Step 6 is the last timeline entry, so counters return to their
							// starting values before the cycle wraps.
							this.score = 0;
							this.drops = 23;
							if (this.curLevel == 0)
							{
								for (int row = 0; row < this.rowCount; row++)
									for (int col = 0; col < this.colCount; col++)
										this.xy[row][col].e.setState(-1);
							}
							break;
					}
				}

				// Recorded after the switch, so the next tick does not repeat this step's actions.
				this.lastStep = this.step;

			}
			else if (Settings.gameMode == 0)
			{

				this.advanceTimeline();
				if (this.lastStep != this.step)
				{
					switch (this.step)
					{
						case 0:
							inputLock = false;


							break;
						case 1:
							this.evaporation.play(ResourceLoader.sprites[2], 6, true, false, false);
							break;
						case 2:
							// With stride 4, index 3*4+1 is cell (3,1) and 2*4+1 is cell (2,1), so
							// these two vertically adjacent cells exchange layout values with
							// directions 4 and 1.
							this.xy[2][1].e.enterState(this.layouts[this.curLevel][3*rowCount+1],0, (byte) 0);
							this.xy[3][1].e.enterState(this.layouts[this.curLevel][2*rowCount+1],0, (byte) 0);
							this.xy[2][1].e.setState(3);
							this.xy[3][1].e.setState(3);

							this.xy[2][1].e.setDirection((byte) 4);
							this.xy[3][1].e.setDirection((byte) 1);

							break;
						case 3:
							switch (this.curLevel)
							{
								case 0:

									// Level 0 sets the effect state of rows 0 to 2 in column 1 to
									// -1.
									for (int row = 0; row < 3; row++)
										this.xy[row][1].e.setState(-1);
									break;
								case 1:

									inputLock = true;
									// Sets every cell in row 2 to state -1 except column 1, which
									// the reference comparison skips.
									for (int col = 0; col < 4; col++) {
										if (this.xy[2][col] != this.xy[2][1]) {
											this.xy[2][col].e.setState(-1);
										}
									}
									// layouts[1][8] is the entry of cell (2,0). Cell (2,1) takes
									// it with mode 1, and the effect is raised only when that
									// entry equals 1.
									this.xy[2][1].e.enterState(this.layouts[1][8],0, (byte) 1);
									if (this.layouts[1][8] == 1 && inputLock)
									{
										int ex = this.boardX+80-20;
										int ey = this.boardY+120-20;
										Effect fx = new Effect();
										fx.initEffect(41, 34, ex, ey, 0, 0, 0);
										Settings.pushEffect(fx);
									}
									break;

								case 2:
									this.xy[0][1].e.setState(-1);
									this.xy[1][1].e.setState(-1);
									this.xy[2][2].e.setState(-1);
									this.xy[2][3].e.setState(-1);
									// layouts[2][1] is the entry of cell (0,1), which moves into
									// (2,1) with mode 2.
									this.xy[2][1].e.enterState(this.layouts[this.curLevel][1],0, (byte) 2);
									break;
							}

							break;
						case 4:
							switch (this.curLevel)
							{
								case 0:

									for (int row = 0; row < this.rowCount-1; row++)
									{
										// Keys are read from refills[0] at row*3, so rows 0 to 2
										// use indexes 0, 3 and 6.
										this.xy[row][1].e.setFrameIndex(this.refills[0][row*3]);
										this.xy[row][1].e.setState(5);
										this.xy[row][1].e.setAnimOffset(-40*3);
									}
									// the refill blocks start above the board
									break;
								case 1:
									// Level 1 refills rows 0 to 2 in columns 0, 2 and 3, leaving
									// column 1 out; every block starts one row up.
									for (int row = 0; row < 3; row++)
									{
										for (int col = 2; col < this.colCount; col++)
										{
											// refills[0] holds 12 entries and rowCount is 4, so
											// with rows 0 to 2 and columns up to 3 the largest
											// index read is 11.
											this.xy[row][col].e.setFrameIndex(this.refills[0][row*this.rowCount+col]);
											this.xy[row][col].e.setState(5);
											this.xy[row][col].e.setAnimOffset(-40);
										}
										// Column 0 reads refills[0] at row*4, which gives indexes
										// 0, 4 and 8.
										this.xy[row][0].e.setFrameIndex(this.refills[0][row*this.rowCount]);
										this.xy[row][0].e.setState(5);
										this.xy[row][0].e.setAnimOffset(-40);
									}
									break;
								case 2:
									for (int row = 0; row < 3; row++)
									{
										for (int col = 2; col < this.colCount; col++)
										{
											this.xy[row][col].e.setFrameIndex(this.refills[0][row*this.rowCount+col]);
											this.xy[row][col].e.setState(5);
											this.xy[row][col].e.setAnimOffset(-40);
										}
									}

									// Column 1 rows 0 and 1 read indexes 1 and 5, and start two
									// rows up (-80).
									for ( int row = 0; row < 2; row++)
									{
										this.xy[row][1].e.setFrameIndex(this.refills[0][row*this.rowCount+1]);
										this.xy[row][1].e.setState(5);
										this.xy[row][1].e.setAnimOffset(-40*2);
									}
									break;
							}
							break;
						case 6:

							// Step 6 sets the effect state of every cell to -1 before the timeline
							// wraps.
							for (int row = 0; row < this.rowCount; row++)
								for (int col = 0; col < this.colCount; col++)
									this.xy[row][col].e.setState(-1);

							break;

					}
				}

				this.lastStep = this.step;

			}
			else if (Settings.gameMode == 2)
			{
				updateMode2();
			}

			else {
				updateMode3();

			}

		}

		GameCanvas.scrollLines(textLines,boardH);

	}

	// Advances the demonstration timeline and the evaporation animation
	private void advanceTimeline(){

		entryTicks ++;
		// Each queue entry lasts its duration plus one tick, because entryTicks is compared with '>'
		// after being incremented; for {0,10} that is 11 ticks.
		if (entryTicks > timeline[eTBIndex][1])
		{
			entryTicks = 0;
			eTBIndex++;
			// After the last entry {6,2} the index wraps to 0 and reset rebuilds the board. A full
			// cycle lasts 11+11+11+6+26+26+3 = 94 ticks. reset also sets lastStep to 0, so the
			// step-0 case does not fire on the wrap tick.
			if (eTBIndex >= timeline.length )
			{
				eTBIndex = 0;
				reset();
			}

			step = timeline[eTBIndex][0];

		}

		// evaporation advances only here, so it moves only in modes and levels that run the
		// timeline.
		evaporation.advance();
	}

	// Runs the demonstration steps for game mode 2
	private void updateMode2()
	{
		advanceTimeline();
		if (lastStep != step)
		{

			switch (step)
			{
				case 0:
					inputLock = false;
					// Clears the row-shift flag set at step 5, so paint returns to drawCells and
					// drawPieces.
					shiftingRows = false;
					break;
				case 1:
					evaporation.play(ResourceLoader.sprites[2], 6, true, false, false);
					break;
				case 2:
					// Level 1 swaps cells vertically: with stride 4, layouts[8][6] is the entry of
					// (1,2) and [2] is that of (0,2). Levels 0 and 2 instead swap (0,2) and (0,3)
					// horizontally, with directions 3 and 2.
					if (curLevel == 1)
					{
						xy[0][2].e.enterState(layouts[8][6],0, (byte) 0);
						xy[1][2].e.enterState(layouts[8][2],0, (byte) 0);
						xy[0][2].e.setState(3);
						xy[1][2].e.setState(3);

						xy[0][2].e.setDirection((byte) 4);
						xy[1][2].e.setDirection((byte) 1);
					}
					else {
						int layoutRow = 0;
						if (curLevel == 0)
						{
							layoutRow = 7;
						}
						else if (curLevel == 2) {
							layoutRow = 9;
						}

						xy[0][2].e.enterState(layouts[layoutRow][3],0, (byte) 0);
						xy[0][3].e.enterState(layouts[layoutRow][2],0, (byte) 0);
						xy[0][2].e.setState(3);
						xy[0][3].e.setState(3);

						xy[0][2].e.setDirection((byte) 3);
						xy[0][3].e.setDirection((byte) 2);
					}

					break;
				case 3:
					switch (curLevel)
					{
						case 0:

							// Column 3 rows 0 to 2 are set to state -1, and cell (3,3) gets piece
							// 1, which is also passed as the effect's last argument.
							for (int i = 0; i < 3; i++)
								xy[i][3].e.setState(-1);
							xy[3][3].piece=1;
							inputLock = true;
							Effect fx = new Effect();
							fx.initEffect(39, 31, boardX+4*40, boardY+4*40, boardX+4*40,  boardY+5*40,  xy[3][3].piece );
							Settings.pushEffect(fx);
							break;

						case 1:

							// Level 1 sets row 1, columns 1 to 3, to state -1 instead.
							for (int i = 1; i < 4; i++)
								xy[1][i].e.setState(-1);
							xy[2][2].piece=1;
							inputLock = true;
							fx = new Effect();
							fx.initEffect(39, 31, boardX+3*40, boardY+4*40, boardX+3*40,  boardY+5*40,  xy[2][2].piece);
							Settings.pushEffect(fx);
							break;

						case 2:
							for (int i = 0; i < 3; i++)
								xy[i][3].e.setState(-1);
							inputLock = true;
							xy[3][3].piece=1;
							fx = new Effect();
							fx.initEffect(40, 31, boardX+4*40 - 20, boardY+4*40, GameCanvas.SCREEN_WIDTH/2,  0,  xy[3][3].piece );
							Settings.pushEffect(fx);
							break;
					}


					break;
				case 4:
					switch (curLevel)
					{
						case 0:
							// Column 3 rows 0 to 3 read refills[3] indexes 0 to 3 and start two
							// rows up.
							for (int i = 0; i < 4; i++)
							{
								xy[i][3].e.setFrameIndex(this.refills[3][i]);
								xy[i][3].e.setState(5);
								xy[i][3].e.setAnimOffset(-40*2);
								// the refill blocks start above the board
							}
							break;
						case 1:
							for (int i = 0; i < 2; i++)
							{
								// Columns 1 and 3 of rows 0 and 1 read indexes 0, 3 and 2, 5 and
								// start one row up; column 2 rows 0 to 2 read indexes 1, 4 and 7
								// and start two rows up.
								xy[i][1].e.setFrameIndex(this.refills[3][i*3]);
								xy[i][3].e.setFrameIndex(this.refills[3][i*3+2]);
								xy[i][1].e.setState(5);
								xy[i][3].e.setState(5);
								xy[i][1].e.setAnimOffset(-40);
								xy[i][3].e.setAnimOffset(-40);
							}

							for (int i = 0; i < 3; i++)
							{
								xy[i][2].e.setFrameIndex(this.refills[3][i*3+1]);
								xy[i][2].e.setState(5);
								xy[i][2].e.setAnimOffset(-40*2);
							}

							break;

						case 2:
							for (int i = 0; i < 4; i++)
							{
								xy[i][3].e.setFrameIndex( this.refills[3][i]);
								xy[i][3].e.setState(5);
								xy[i][3].e.setAnimOffset(-40*2);
							}
							break;
					}
					break;
				case 5:
					// The two flags are set only for level 1; paint reads shiftingRows to switch
					// to drawShiftedCells until step 6 clears it.
					if (curLevel == 1)
					{
						inputLock = true;
						shiftingRows = true;
					}
					if (curLevel == 1)
					{
						if (inputLock && shiftingRows)
						{
							// shift every row up by one
							for (int i = 0; i < rowCount; i++)
							{
								for (int j = 0; j < colCount; j++)
								{
									// With 5 rows, rows 0 to 2 take the piece from the row below
									// and row 3 is handled in the else branch. Row 4 has no row
									// below, so it is skipped.
									if (i < rowCount - 2){
										byte piece = xy[i+1][j].piece;
										xy[i][j].piece = piece;
										// Depending on isOccupied() for the copied piece, the cell
										// either copies the effect key, state and mode of the cell
										// below and raises a kind+13 effect moving 40 pixels up
										// from that cell's centre, or it gets effect state -1 and
										// a piece effect.
										if (!xy[i][j].isOccupied()){
											inputLock = true;
											Effect effect = new Effect();
											byte kind = xy[i+1][j].e.getFrameIndex();
											int state = xy[i+1][j].e.getCurrentState();
											byte mode = xy[i+1][j].e.getMode();

											xy[i][j].e.enterState(kind, state, mode);
											int centerX = boardX+ j*40 + 20;
											int centerY = boardY+ (i+1)*40 + 20;
											if (inputLock)
											{
											     effect.initEffect(36, kind + 13, centerX, centerY, centerX,  centerY - 40,  kind);
												 Settings.pushEffect(effect);
												 xy[i][j].e.enterState(kind, state, mode);
											}
										}
										else {
											inputLock = true;
											int cellX = boardX+ j*40;
											int cellY = boardY+ (i+1)*40;
											if (inputLock)
											{
												 Effect fx = new Effect();
												 fx.initEffect(35, 12, cellX, cellY, cellX,  cellY - 40,  piece);
												 Settings.pushEffect(fx);
										    	 xy[i][j].e.enterState((byte)-1,-1,(byte) 0);
									    	}
										}
									}
									else {
										// Row 3 takes row 4's piece with the same upward piece
										// effect, starting from row 4's top-left corner.
										if (i != rowCount - 1){
											inputLock = true;
											byte piece = xy[i+1][j].piece;
											int cellX = boardX+ j*40;
											int cellY = boardY+ (i+1)*40;
											Effect fx = new Effect();
											if (inputLock)
											{
												fx.initEffect(35, 12, cellX, cellY, cellX,  cellY - 40,  piece);
												Settings.pushEffect(fx);
										    	xy[i][j].piece =  piece;
												xy[i][j].e.enterState((byte)-1,-1,(byte) 0);
									    	}
										}
									}
								}
							}
						}
					}
					break;
				case 6:

					// Step 6 clears both flags so the normal board drawing resumes.
					shiftingRows = false;
					inputLock = false;
					break;
			}

		}

		lastStep = step;
	}

	// Runs the demonstration steps for game mode 3
	private void updateMode3(){

		advanceTimeline();
		if (lastStep != step)
		{
			switch (step)
			{
				case 0:
					inputLock = false;
					break;
				case 1:
					evaporation.play(ResourceLoader.sprites[2], 6, true, false, false);
					break;
				case 2:
					// Level 0 reads layouts row 3 and level 1 reads row 4, the rows reset used to
					// set up the board.
					int layoutRow;
					if (curLevel == 0)
					{
						layoutRow = 3;
					}
					else {
						layoutRow = 4;
					}


					// With stride 3, index 7 is cell (2,1) and index 4 is (1,1), so the centre
					// cell and the one below it exchange values vertically.
					xy[1][1].e.enterState(layouts[layoutRow][7], 0, (byte) 0);
					xy[2][1].e.enterState(layouts[layoutRow][4], 0, (byte) 0);
					xy[1][1].e.setState(3);
					xy[2][1].e.setState(3);

					xy[1][1].e.setDirection((byte) 4);
					xy[2][1].e.setDirection((byte) 1);

					break;
				case 3:
					if (curLevel == 0 || curLevel == 1)
					{
						// Levels 0 and 1 set the bottom row to state -1.
						for (int i = 0; i < 3; i++)
								xy[2][i].e.setState(-1);
					}
					if (curLevel == 0)
					{
						inputLock = true;
    					Effect fx = new Effect();
						// The effect takes its value from layouts[3][8], the layout entry of the cell
						// in the bottom-right corner.
						fx.initEffect(34, 27, boardX+3*40 - 10, boardY+4*40, 50, 60,  layouts[3][8]);
						Settings.pushEffect(fx);
					}

					break;
				case 4:
					// The combo burst stops showing once the refill starts.
					showCombo = false;
					switch (curLevel)
					{
						case 0:
							for (int i = 0; i < rowCount; i++) {
								for (int k = 0; k < colCount; k++) {

									// refills[1] holds 9 keys that are read row-major with stride
									// 3; every block starts one row up.
									xy[i][k].e.setFrameIndex(this.refills[1][i*rowCount+k]);
									xy[i][k].e.setMode((byte) 0);
									xy[i][k].e.setState(5);
									xy[i][k].e.setAnimOffset(-40);
									// the refill blocks start one row above the board
								}
							}

							break;
						case 1:

							for (int i = 0; i < rowCount; i++) {
								for (int k = 0; k < colCount; k++) {

									xy[i][k].e.setFrameIndex(this.refills[2][i*rowCount+k]);
									// Only the centre cell refills with mode 7; the rest use mode
									// 0.
									if (xy[i][k] == xy[1][1])
										xy[i][k].e.setMode((byte) 7);
									else
										xy[i][k].e.setMode((byte) 0);
									xy[i][k].e.setState(5);
									xy[i][k].e.setAnimOffset(-40);
								}
							}
							break;
					}
					break;

				case 6:
					// Step 6 sets every cell to state -1 before the timeline wraps.
					for (int i = 0; i < rowCount; i++) {
						for (int k = 0; k < colCount; k++)
							xy[i][k].e.setState(-1);
					}
					break;

			}
		}
		lastStep = step;

	}

	// Paints the current screen contents to the graphics context
	public final void paint(Graphics2 g) {

		int centerX = GameCanvas.SCREEN_WIDTH>>1;
		int centerY = GameCanvas.SCREEN_HEIGHT>>1;
		DrawSurface layout = ResourceLoader.sprites[36];

		// The layout frame is drawn first, so everything below is painted over it.
		layout.drawAt(7, centerX, centerY, 0);

		// title
		int [] point;
		point = layout.anchor(7, centerX, centerY, 0);
		Renderer.selectImage(GameCanvas.resources[0]);
		Renderer.loadText(26, titleText);
		Renderer.drawText(titleText, point[0]+4, point[1], Graphics.HCENTER | Graphics.VCENTER);

		point = layout.anchor(7,centerX,centerY, 4);

		// level-select arrows
		HudState.leftArrowX = point[0]-15;
		HudState.arrowY = point[1];

		// The left arrow is drawn with sprite 19 while the level-back key tested in update is
		// held, and with 18 otherwise.
		if (GameCanvas2.isHeld(2052))
			layout.drawAt(19, point[0], point[1], 1);
		else
			layout.drawAt(18, point[0], point[1], 1);

		point = layout.anchor(7,centerX,centerY, 5);

		if (GameCanvas2.isHeld(8200))
			layout.drawAt(19, point[0], point[1], 0);

		else
			layout.drawAt(18,point[0], point[1], 0);

		HudState.rightArrowX = point[0];

		Renderer.selectImage(GameCanvas.resources[3]);

		Text dispStr = new Text("");

		Renderer.loadText(54, dispStr);

		// For example, curLevel 0 with lastLevel 4 gives ":1/5", drawn just left-aligned after the
		// label.
		Text levelStr = new Text((new StringBuffer()).append(":").append(curLevel+1).append("/").append(lastLevel+1).toString());

		point = layout.anchor(7,centerX,centerY, 8);

		int x = point[0], y = point[1];
		Renderer.drawText(dispStr, x, y, Graphics.TOP | Graphics.RIGHT);
		Renderer.drawText(levelStr, x, y, Graphics.TOP | Graphics.LEFT);

		// The text pages draw the measured lines and publish the panel position and height to
		// HudState.
		if (curLevel == lastLevel-1 || curLevel == lastLevel){

			point = layout.anchor(7,centerX,centerY,2);
			x = point[0];
			y = point[1];
			int textId;
			// Matches the text id chosen in reset, so textLines fits the text being drawn.
			if (curLevel == lastLevel-1){

				if (Settings.gameMode == 0) {
					textId = 312;
				}
				else if (Settings.gameMode == 2){
					textId = 314;
				}
				else if (Settings.gameMode == 1){
					textId = 313;
				}
				else {
					textId = 315;
				}
			}
			else { textId = 50; }
			GameCanvas.drawLines(x, y, boardW, boardH, textLines,textId);
			HudState.panelX = x;
			HudState.panelY = y;
			HudState.panelHeight = boardH;
		}

		else
		{

			// During the level 1 row shift, the top rows are drawn with their checkerboard pieces
			// and no piece effects are synced.
			if (shiftingRows && curLevel == 1)
				drawShiftedCells();
			else{
				drawCells();
				drawPieces();
			}

			if (Settings.gameMode == 1)
			{
				if (this.curLevel == 0){
					this.drawTimer();

				}
				else if (this.curLevel == 1)
				{
					this.drawBonusBar();
					this.drawTimer();
				}
				else if (this.curLevel == 2)
				{
					// score bar
					DrawSurface bar = ResourceLoader.sprites[1];
					// The score bar sits one and a half columns right of boardX, level with the
					// board top.
					int barX = this.boardX+40+20;
					int barY = this.boardY;
					int left, top, fullWidth;
					point = bar.anchor(8, barX, barY, 0);
					left = point[0];
					top = point[1];

					point = bar.anchor(8, barX, barY, 1);

					int right = point[0];

					int bottom = point[1];

					fullWidth = right - left;
					int width = right - left;
					int height = bottom - top;
					// The fill scales with score out of 1000; for example, a 120-pixel bar at
					// score 500 fills 60 pixels. Above 1000 the full width is used.
					width = (width*this.score)/1000;
					bar.drawAt(8, barX, barY, 0);

					g.setColor(9458453);

					if (this.score <= 1000){
						g.fillRect(left, top, width, height);
					}
					else {
						g.fillRect(left, top, fullWidth, height);
					}

					bar.drawAt(24, barX, barY, 0);

					Renderer.selectImage(GameCanvas.resources[0]);

					Text labelStr = new Text((byte)0);

					Renderer.loadText(141, labelStr);
					Renderer.drawText(labelStr.getText(), barX, barY, Graphics.HCENTER | Graphics.VCENTER);

					Renderer.selectImage(GameCanvas.resources[2]);

					// The displayed count is capped at 28, with a trailing space before the label.
					Text dropsStr = new Text((new StringBuffer()).append(Math.min(this.drops, 28)).append(" ").toString());

					labelStr = new Text((byte)0);

					Renderer.loadText(17, labelStr);
					point = bar.anchor(8, barX, barY, 3);
					left = point[0];
					top = point[1];

					// Both branches draw the same texts; the else branch also pins drops at 28.
					if (this.drops < 28)
					{
						Renderer.drawText(dropsStr, left, top, Graphics.TOP | Graphics.RIGHT);
						Renderer.drawText(labelStr, left, top, Graphics.TOP | Graphics.LEFT);
					}
					else
					{
						this.drops = 28;
						Renderer.drawText(dropsStr, left, top, Graphics.TOP | Graphics.RIGHT);
						Renderer.drawText(labelStr, left, top, Graphics.TOP | Graphics.LEFT);
					}

				}

			}

			point = layout.anchor(7,centerX,centerY, 1);

			Renderer.selectImage(GameCanvas.resources[3]);

			int textId;

			if (Settings.gameMode == 3) {

				flashPlayer.draw(GameCanvas.SCREEN_WIDTH>>1, boardY+40);
				if (curLevel == 1){
					// A new offset of up to one pixel on each axis is chosen every frame.
					shakeX = GameCanvas.random.nextInt() % 2;
					shakeY = GameCanvas.random.nextInt() % 2;
					if (showCombo)
					{
						combo.draw(boardX + 80+shakeX - 20, boardY+40+20+shakeY);

					}

				}
				// These text ids are the same ones reset measured for the level.
				textId =  160 + curLevel;
			}
			else if (Settings.gameMode == 0)
			{
				textId =  154 + curLevel;
			}
			else if (Settings.gameMode == 1)
			{
				textId =  162 + curLevel;
			}
			else {
				textId =  157 + curLevel;
			}

			Renderer.loadText(textId, dispStr);

			Renderer.drawTextLines(dispStr, textLines, 1, textLines[0],
					point[0], point[1]+160, Graphics.TOP | Graphics.HCENTER);
			// Step 1 is when evaporation plays. It is drawn 20 pixels up and left of the chosen
			// cell's corner: for mode 0, row 4 and column 2 give boardX+60 and boardY+140. Mode 1
			// levels other than 0 leave row and column at -1 and draw nothing.
			if (step == 1)
			{

				int col = -1;
				int row = -1;

				if (Settings.gameMode == 3)
				{

					row = 2;
					col = 2;
				}
				else if (Settings.gameMode == 2)
				{
					row = 1;
					col = 3;
				}
				else if (Settings.gameMode == 1 && this.curLevel == 0)
				{
					row = 2;
					col = 3;
				}
				else if (Settings.gameMode == 0)
				{

					row = 4;
					col = 2;
				}

				if (Settings.gameMode == 3)
				{
					// Mode 3 adds the same 40-pixel offset its board gets in reset.
					this.evaporation.draw(this.boardX + col*40-20,
							this.boardY + row*40+40-20);
				}
				else if (Settings.gameMode == 2 ||
						Settings.gameMode == 0||
						Settings.gameMode == 1 && this.curLevel == 0)
				{
					this.evaporation.draw(this.boardX + col*40-20,
							this.boardY + row*40-20);
				}
			}
		}

	}

	// Draws the board cells
	private void drawCells(){

		// game mode 2 leaves the last row out
		if (Settings.gameMode == 2){
			for (int i = 0; i < rowCount - 1; i++) {
				for (int j = 0; j < colCount; j++) {
					xy[i][j].refresh();
				}
			}
		}

		else {
			// Every other mode refreshes all rows.
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < colCount; j++) {
					xy[i][j].refresh();

				}
			}
		}

	}

	// Draws the board during the row-shift demonstration with a checkered top area
	private void drawShiftedCells(){

		// Rows above rowCount-2 are repainted with the checkerboard value (i+j)%2 every frame, so
		// any piece moved into them by the shift in updateMode2 is overwritten as soon as it is
		// drawn.
		for (int i = 0; i < rowCount - 2; i++) {
			for (int j = 0; j < colCount; j++) {
				byte checker = (byte)((i+j)%2);
				xy[i][j].piece = checker;
				xy[i][j].refresh();
			}
		}

		// Row rowCount-2 is refreshed as it stands; the last row is not drawn.
		for (int i = rowCount - 2; i < rowCount - 1; i++) {
			for (int j = 0; j < colCount; j++) {
				xy[i][j].refresh();
			}
		}

	}

	// Draws the pieces and their effects on each cell
	private void drawPieces(){

		if (Settings.gameMode == 2){
			for (int i = 0; i < rowCount - 1; i++) {
				for (int j = 0; j < colCount; j++) {
					xy[i][j].e.syncSprites();
					xy[i][j].e.syncEffects();
				}
			}
		}

		// All sprites are synced in one pass and all effects in a second pass, so each cell's
		// effect drawing follows every sprite.
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				xy[i][j].e.syncSprites();
			}
		}

		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {

				xy[i][j].e.syncEffects();
			}
		}
	}

	// Draws the divider line and column markers on the play field
	public final void paintDivider(Graphics2 g) {

		int boxColor;

		int left = boardX;
		// The divider lies three rows (120 pixels) below the board top and spans every column.
		int lineY = boardY + 120;
		int right = boardX + colCount*40;

		// A marker sprite is drawn at each column's left edge along the divider, from right to
		// left.
		for (int i = colCount -1; i >= 0; i--)
		{
			int x = boardX + i*40;
			int y = boardY + 120;
			DrawSurface sprite = ResourceLoader.sprites[9];
			sprite.drawAt(9, x, y, 0);
		}

		// three-line divider: dark, light, dark
		boxColor = 11629312;
		g.setColor(boxColor);
		g.drawLine(left, lineY-1, right, lineY-1);

		boxColor = 15723217;
		g.setColor(boxColor);
		g.drawLine(left, lineY, right, lineY);

		boxColor = 11629312;
		g.setColor(boxColor);
		g.drawLine(left, lineY+1, right, lineY+1);

	}

	// Draws the countdown bar with the remaining time
	void drawTimer()
	{
		DrawSurface sprite = ResourceLoader.sprites[1];
		int baseX = this.boardX - 40;
		int baseY = this.boardY;
		sprite.drawAt(43, baseX, baseY, 0);
		int [] point = sprite.anchor(43, baseX, baseY, 0);

		int top = point[1], bottom, length;
		int filled;

		point = sprite.anchor(43, baseX, baseY, 1);

		int x = point[0];
		bottom = point[1];
		length = bottom - top;

		// Clamped so that a negative time left from update draws an empty bar.
		if (timeLeft < 0) {
			timeLeft = 0;
		}
		if (timeLeft > 0){
			// The filled height is proportional to the time left; for example, length 100 with 11
			// of 22 seconds left gives 50.
			filled = (length * timeLeft/timeLimit);
			int j = 0, tileH = sprite.height(23, 0);
			// the bar grows upwards from the bottom
			while (j < filled - tileH) {
				j += tileH;
				sprite.drawAt(23, x, bottom - j, 0);
			}

			// The remaining height is filled one pixel at a time with sprite 22 until j passes
			// filled.
			while (j <= filled) {
				j++;
				sprite.drawAt(22, x, bottom - j, 0);
			}

			// For example, 75 seconds gives "1:15" and 5 gives "0:05".
			int minutes = timeLeft / 60;
			int seconds = timeLeft % 60;

			Text clock= new Text((new StringBuffer()).append("").
					append(minutes).append(":").
					append((seconds < 10 ? "0" : "")).
					append(seconds).toString());
			Renderer.selectImage(GameCanvas.resources[2]);

			point = sprite.anchor(43, baseX, baseY, 2);
			// The clock label is placed at the top of the filled part, bottom - j, so it rises and
			// falls with the bar.
			sprite.drawAt(25, point[0] , bottom - j, 0);
			point = sprite.anchor(25, point[0] , bottom - j, 0);
			Renderer.drawText(clock, point[0], point[1], Graphics.HCENTER | Graphics.VCENTER);

		}

		// Level 0 also draws a second panel with a fixed "0:00".
		if (curLevel == 0)
		{
			int bx = baseX + 40;
			int by = baseY + 80 + 10;
			sprite.drawAt(44, bx, by, 0);
			point = sprite.anchor(44, bx, by, 0);

			int sx = point[0], sy = point[1];
			sprite.drawAt(12, sx, sy, 0);
			sprite.drawAt(13, sx, sy, 0);

			Text zero = new Text("0:00");
			Renderer.selectImage(GameCanvas.resources[2]);
			point = sprite.anchor(44, bx, by, 3);
			Renderer.drawText(zero, point[0], point[1], Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	// Draws the bonus-time progress bar near the board
	void drawBonusBar()
	{
		DrawSurface sprite;
		int [] point;
		int baseX;
		int baseY;

		sprite = ResourceLoader.sprites[1];
		baseX = this.boardX;
		baseY = this.boardY+80+10;
		sprite.drawAt(44, baseX, baseY, 0);

		float fraction = 1;
		// The fraction of bonus collected; for example, surviveTime 5000 with targetTime 10 gives
		// 0.5.
		if (targetTime > 0)
			fraction =  (float)(surviveTime)/(float)(targetTime*1000);

		int tileW = sprite.width(15);
		point = sprite.anchor(44, baseX, baseY, 0);
		int left = point[0];
		point = sprite.anchor(44, baseX, baseY, 1);
		int right = point[0];
		int length = right - left;
		// The bonus span is the share of the bar given by targetTime/timeLimit; for example,
		// length 110 with 10 of 14 seconds gives 1100000/14000 = 78 in integer arithmetic.
		int bonusLength = length*(targetTime*1000)/(timeLimit*1000);
		float filled = bonusLength*fraction;

		int dx = 0;
		point = sprite.anchor(44, baseX, baseY, 0);
		left = point[0];
		int top = point[1];

		if (targetTime > 0)
		{
			sprite.drawAt(12, left, top, 0);
			// Whole tiles of sprite 15 are drawn while a full tile still fits; single-pixel sprite
			// 14 then reaches filled.
			for (; dx < filled - tileW; dx += tileW) {
				sprite.drawAt(15, left + dx, top, 0);
			}

			for (; dx <= filled; dx++) {
				sprite.drawAt(14, left + dx, top, 0);
			}

			// The multiply and divide by 1000 cancel, so targetTime 10 gives 0 minutes and 10
			// seconds, shown as "+0:10".
			int minutes = targetTime*1000 / 1000/60 ;
	    	int seconds = (targetTime*1000/1000) % 60;

			Text dispStr = new Text((new StringBuffer()).
					append((seconds > 0 ? "+" : "")).
					append(minutes).append(":").
					append((seconds < 10 ? "0" : "")).
					append(seconds).toString());
			Renderer.selectImage(GameCanvas.resources[2]);
			// The end cap, sprite 13, is drawn where the fill stopped.
			sprite.drawAt(13, left + dx, top, 0);
			point = sprite.anchor(44, baseX, baseY, 3);
			Renderer.drawText(dispStr, point[0], point[1], Graphics.HCENTER | Graphics.VCENTER);
		}

	}

}

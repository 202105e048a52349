package unnamed;

/**
 * Board preview screen with level-select navigation.
 * Plays a scripted demonstration on the board for each level
 * of the current game mode, with timer and score display.
 */
public final class BoardScreen {

	// Text overlay for labels
	private Text statusText;

	// Outer border frame lines
	private short[] borderFrame;

	// Board pixel dimensions
	private int boardW = 0;
	private int boardH = 0;

	// Grid size (rows x columns)
	private int rowCount = -1;
	private int colCount = -1;

	// Random jitter of the combo effect
	private int shakeX = -1;
	private int shakeY = -1;

	// Whether the combo effect is drawn
	private boolean screenFlash = false;

	// Board top-left pixel origin
	private int boardX = 0;
	private int boardY = 0;

	// Max level index (determined by game mode)
	private int lastLevel = -1;

	// Current level (0-based)
	public int curLevel = 0;

	// Gameplay counters
	private int score = 0;
	private int drops = 23;

	// Timer state: elapsed milliseconds, seconds left, limit in seconds
	private int elapsed = 0;
	private int timeLeft = 0;
	private int timeLimit = 0;

	// Bonus time in seconds and the milliseconds collected towards it
	private int targetTime = 10;
	private int surviveTime = 0;

	// Input lock while animation is playing
	public static boolean inputLock = false;

	// Set while the row-shift demonstration is running
	private boolean finalConfirm = false;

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
	private byte[][] tr = {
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
	private byte xyTsTB[][] = {
			{4,2,0,2,2,4,0,4,3,6,5,6},
			{2,5,3,0,6,2,1,0,2},
			{2,5,3,1,2,1,1,1,3},
			{0,3,6,3,2,4,-1,6,-1},
	};

	// Demonstration timeline: {step, duration in ticks}
	private byte effectQueue[][] = {
			{0,10},{1,10},{2,10},{3,5},
			{4,25},{5,25},{6,2},
	};

	// Timeline state: current step, last handled step, ticks in entry, entry index
	private int step = 0;
	private int lastStep = 0;
	private int eIndex = 0;
	private int eTBIndex = 0;

	// Constructor
	public BoardScreen(){
		statusText = new Text("");
	}

	// Initializes screen resources for the current game mode
	public final void init(){

		// Game mode 3 has 4 levels (0 to 3) on a 3x3 grid; every other mode has 5 levels (0 to 4).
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

		reset();
	}

	// Resets the demonstration board for the current level
	public final void reset(){

		int mx = GameCanvas.SCREEN_WIDTH >>1;
		int my = GameCanvas.SCREEN_HEIGHT >>1;
		inputLock = false;
		finalConfirm = false;
		// Timer, score and drop counters are reset only in game mode 1, the only mode that
		// displays them.
		if (Settings.gameMode == 1){
			elapsed = 0;
			timeLeft = 0;
			if (curLevel == 0){

				timeLimit = 22;
			}
			else if (curLevel == 1){
				// timeLimit is assigned only for levels 0 and 1; on other levels it keeps its
				// previous value.
				timeLimit = 14;
			}

			drops = 23;

			surviveTime = 0;

			targetTime = 10;

			score = 0;
		}

		step = 0;

		lastStep = 0;

		eIndex = 0;

		eTBIndex = 0;

		DrawSurface e = ResourceLoader.sprites[36];

		int [] v = e.anchor(7, mx, my, 1);

		// Centres the grid horizontally on anchor point 1, using 40 px cells; for 4 columns the
		// board starts 80 px left of the anchor.
		boardX = v[0] - (colCount*40)/2;

		boardY = v[1];

		int a, b;
		v = e.anchor(7,mx,my,6);

		int c = v[0], d = v[1];

		v = e.anchor(7,mx,my, 7);

		int x = v[0], y =v[1];

		// The last two levels are text pages: their board size comes from anchor points 2 and 3
		// and no cells are placed; every other level lays out the grid.
		if (curLevel != lastLevel && curLevel != lastLevel-1){

			// The board width is padded by 20 px beyond the span between anchor points 6 and 7.
			boardW = x - c + 20;

			boardH = y - d;
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < colCount; j++) {

					if (Settings.gameMode == 3){

						byte co = (byte)((i+j)%2);
						xy[i][j].place(i, j, boardX, boardY+40);
						xy[i][j].piece = co;

						if (curLevel == 0)
						{
							if (xy[i][j] == xy[2][2])
							{
								// Level 0 of game mode 3 gives the bottom-right cell mode 7 and
								// all other cells mode 0.
								xy[i][j].setup(tr[3][i*rowCount+j], 0, (byte) 7);
							}
							else {
								xy[i][j].setup(tr[3][i*rowCount+j], 0, (byte) 0);
							}
						}

						else if (curLevel == 1)
						{
							screenFlash = true;


							xy[i][j].setup(tr[4][i*rowCount+j], 0, (byte) 0);

						}

						borderFrame = GameCanvas.measureLines(boardW, boardH, -1, 160+curLevel, 3, 3);
					}
					else if (Settings.gameMode == 0)
					{
						byte co = (byte)((i+j)%2);
						xy[i][j].place(i, j, boardX, boardY);
						xy[i][j].piece = co;
						xy[i][j].setup(tr[curLevel][i*rowCount+j], 0, (byte) 0);

						borderFrame = GameCanvas.measureLines(boardW, boardH, -1, 154+curLevel, 3, 3);

					}
					else if (Settings.gameMode == 1)
					{
						byte co = (byte)((i+j)%2);

						if (curLevel == 2)
						{
							// On level 2 of game mode 1 the board is drawn 60 px lower than on the
							// other levels.
							xy[i][j].place(i, j, boardX, boardY+80-20);
						}
						else
						{
							xy[i][j].place(i, j, boardX, boardY);
						}
						xy[i][j].piece = co;
						if (curLevel == 0)
						{
							if (xy[i][j] == xy[0][1])
							{
								// Game mode 1 uses a stride of rowCount+1, which is 3, matching
								// its 3 columns and the 6 entries of tr[5] and tr[6].
								xy[i][j].setup(tr[5][i*(rowCount+1)+j], 0, (byte) 6);
							}
							else {
								xy[i][j].setup(tr[5][i*(rowCount+1)+j], 0, (byte) 0);
							}
						}
						else if (curLevel == 1 || curLevel == 2)
						{
							xy[i][j].setup(tr[6][i*(rowCount+1)+j], 0, (byte) 0);
						}

						borderFrame = GameCanvas.measureLines(boardW, boardH, -1, 162+curLevel, 3, 3);
					}

					else {
						// Game mode 2 takes its tile layouts from tr rows 7, 8 and 9 for levels 0,
						// 1 and 2.
						int level;
						if (curLevel == 0){
							level = 7;
						}
						else if (curLevel == 1) {
							level = 8;
						}
						else {
							level = 9;
						}
						xy[i][j].place(i, j, boardX, boardY);
						// Game mode 2 uses a stride of rowCount-1, which is 4, matching its 4
						// columns; the 5 rows read 20 entries, which is the length of each
						// initcolor row and of tr rows 7 to 9.
						xy[i][j].piece = initcolor[curLevel][(i*(rowCount-1)+j)];
						xy[i][j].setup(tr[level][i*(rowCount-1)+j], 0, (byte) 0);

						borderFrame = GameCanvas.measureLines(boardW, boardH, -1, 157+curLevel, 3, 3);
					}
				}
			}
		}

		else {
			v = e.anchor(7,mx,my,2);

			a = v[0];

			b = v[1];

			v = e.anchor(7,mx,my, 3);

			c = v[0];

			d = v[1];

			boardW = c-a;

			boardH = d-b;

			int r;

			if (curLevel == lastLevel-1){

				if (Settings.gameMode == 0) {
					r = 312;
				}
				else if (Settings.gameMode == 2){
					r = 314;
				}
				else if (Settings.gameMode == 1){
					r = 313;
				}
				else {
					r = 315;
				}
			}
			else {
				r = 50;
			}
			borderFrame = GameCanvas.measureLines(boardW, boardH, -1, r, 3, 3);
		}
	}

	// Main update loop: handles input, advances animations and game logic
	public final void update(long flg){

		// if the user has selected another level
		// then we display that instead
		if (GameCanvas2.isPressed(8200)){
			// Advancing past lastLevel wraps to 0, so level selection cycles through 0..lastLevel.
			if (curLevel <= lastLevel)
				curLevel++;
			if (curLevel > lastLevel)
				curLevel = 0;
			reset();

		}

		else if (GameCanvas2.isPressed(2052)){
			// Going below 0 wraps to lastLevel, mirroring the forward step above.
			if (curLevel >= 0)
				curLevel--;
			if (curLevel < 0)
				curLevel = lastLevel;
			reset();
		}

		flashPlayer.advance();
		combo.advance();

		// Cell animation and the demonstration steps are skipped on the two text pages, since no
		// cells are placed for them.
		if (curLevel == lastLevel || curLevel == lastLevel-1) {
			// nothing to animate on the info pages


		}
		else
		{
			// advance the states of both the block and its decal
			for (int i = 0; i < rowCount; i++) {
				for (int j = 0; j < colCount; j++) {
					xy[i][j].update();
					xy[i][j].e.update();

				}
			}
			if (Settings.gameMode == 3)
			{
				flashPlayer.play(ResourceLoader.sprites[28], 0, false, false, false);
				combo.play(ResourceLoader.sprites[23], 3, false, false, false);
			}

			if (Settings.gameMode == 1)
			{
				int localStateI;
				BoardScreen screen = this;
				screen.advanceTimeline();
				if (screen.curLevel == 0 || screen.curLevel == 1){
					// The tick time is added to an int, so flg is narrowed on each tick.
					screen.elapsed += flg;

					localStateI = screen.elapsed/1000;
					// timeLeft is in whole seconds; for example, 22 s minus 3500 ms gives 22 - 3 =
					// 19.
					screen.timeLeft = screen.timeLimit - localStateI;

					// Bonus time accumulates only on level 1, and stops once it reaches targetTime
					// seconds.
					if (screen.curLevel == 1 && screen.surviveTime/1000 < screen.targetTime){
						screen.surviveTime += flg;
					}

					// When the bonus is complete or the countdown passes zero, the demonstration
					// restarts from the beginning.
					if (screen.surviveTime/1000 >= screen.targetTime || screen.timeLeft < 0) {
						reset();
					}
				}
				else if (screen.curLevel == 2)
				{
					screen.score += 20;

					screen.drops += 1;
				}

				if (screen.lastStep != screen.step)
				{
					switch (screen.step)
					{
						case 0:
							inputLock = false;


							break;
						case 1:
							if (screen.curLevel == 0)
							{
								screen.evaporation.play(ResourceLoader.sprites[2], 6, true, false, false);
							}

							break;
						case 2:
							if (screen.curLevel == 0)
							{
								screen.xy[0][2].e.enterState(screen.tr[5][5],0, (byte) 0);
								screen.xy[1][2].e.enterState(screen.tr[5][2],0, (byte) 0);
								screen.xy[0][2].e.setState(3);
								screen.xy[1][2].e.setState(3);

								screen.xy[0][2].e.setSpeed((byte) 4);
								screen.xy[1][2].e.setSpeed((byte) 1);

							}

							break;
						case 3:
							if (screen.curLevel == 0)
							{
								inputLock = true;
							    Effect fx = new Effect();
							    fx.initEffect(37, 3, screen.boardX+40, screen.boardY+80, 80, screen.boardY+200,  10 );
								Settings.pushEffect(fx);

								for (int col = 0; col < screen.colCount; col++)
									screen.xy[0][col].e.setState(-1);
							}

							break;
						case 4:
							switch (screen.curLevel)
							{
								case 0:

									for (int col = 0; col < screen.colCount; col++)
									{
										screen.xy[0][col].e.setFrameIndex(screen.xyTsTB[3][col]);
										screen.xy[0][col].e.setMode((byte) 0);
										screen.xy[0][col].e.setState(5);
										screen.xy[0][col].e.setAnimOffset(-40);
									}
									// the refill block starts one row above the board
									break;
								case 1:
									break;
							}
							break;
						case 5:
							inputLock = true;
							// The burst effect fires only after the score has passed 1000; the
							// score grows by 20 per tick on level 2.
							if (screen.curLevel == 2 && inputLock && screen.score > 1000)
							{
							    Effect fx = new Effect();
							    fx.initEffect(38, 3, GameCanvas.SCREEN_WIDTH/2, GameCanvas.SCREEN_HEIGHT/2, 0,0, 5);
								Settings.pushEffect(fx);
							}

							break;
						case 6:
							screen.score = 0;
							// Game mode 1 restarts its score and drop counters at the last step of
							// each cycle.
							screen.drops = 23;
							if (screen.curLevel == 0)
							{
								for (int row = 0; row < screen. rowCount; row++)
									for (int col = 0; col < screen. colCount; col++)
										screen.xy[row][col].e.setState(-1);
							}
							break;
					}
				}

				// This is kept outside the step-change test so that it still tracks step on ticks
				// where nothing changed.
				screen.lastStep = screen.step;

			}
			else if (Settings.gameMode == 0)
			{

				BoardScreen screen = this;
				screen.advanceTimeline();
				if (screen.lastStep != screen.step)
				{
					switch (screen.step)
					{
						case 0:
							inputLock = false;


							break;
						case 1:
							screen.evaporation.play(ResourceLoader.sprites[2], 6, true, false, false);
							break;
						case 2:
							screen.xy[2][1].e.enterState(screen.tr[screen.curLevel][3*rowCount+1],0, (byte) 0);
							screen.xy[3][1].e.enterState(screen.tr[screen.curLevel][2*rowCount+1],0, (byte) 0);
							screen.xy[2][1].e.setState(3);
							screen.xy[3][1].e.setState(3);

							screen.xy[2][1].e.setSpeed((byte) 4);
							screen.xy[3][1].e.setSpeed((byte) 1);

							break;
						case 3:
							switch (screen.curLevel)
							{
								case 0:

									// Clears the top three cells of column 1 on level 0, so the
									// refill in step 4 has room to drop in.
									for (int row = 0; row < 3; row++)
										screen.xy[row][1].e.setState(-1);
									break;
								case 1:

									inputLock = true;
									for (int col = 0; col < 4; col++) {
										if (screen.xy[2][col] != screen.xy[2][1]) {
											screen.xy[2][col].e.setState(-1);
										}
									}
									screen.xy[2][1].e.enterState(screen.tr[1][8],0, (byte) 1);
									if (screen.tr[1][8] == 1 && inputLock)
									{
										int ex = screen.boardX+80-20;
										int ey = screen.boardY+120-20;
										Effect fx = new Effect();
										fx.initEffect(41, 34, ex, ey, 0, 0, 0);
										Settings.pushEffect(fx);
									}
									break;

								case 2:
									screen.xy[0][1].e.setState(-1);
									screen.xy[1][1].e.setState(-1);
									screen.xy[2][2].e.setState(-1);
									screen.xy[2][3].e.setState(-1);
									screen.xy[2][1].e.enterState(screen.tr[screen.curLevel][1],0, (byte) 2);
									break;
							}

							break;
						case 4:
							switch (screen.curLevel)
							{
								case 0:

									for (int row = 0; row < screen. rowCount-1; row++)
									{
										// Keys are read from xyTsTB[0] at row*3, so rows 0 to 2
										// use indexes 0, 3 and 6.
										screen.xy[row][1].e.setFrameIndex(screen.xyTsTB[0][row*3]);
										screen.xy[row][1].e.setState(5);
										// The refill blocks start three rows (120 px) above their
										// cells.
										screen.xy[row][1].e.setAnimOffset(-40*3);
									}
									// the refill blocks start above the board
									break;
								case 1:
									for (int row = 0; row < 3; row++)
									{
										for (int col = 2; col < screen. colCount; col++)
										{
											// xyTsTB[0] holds 12 entries and rowCount is 4, so
											// with rows 0 to 2 and columns up to 3 the largest
											// index read is 11.
											screen.xy[row][col].e.setFrameIndex(screen.xyTsTB[0][row*screen.rowCount+col]);
											screen.xy[row][col].e.setState(5);
											screen.xy[row][col].e.setAnimOffset(-40);
										}
										screen.xy[row][0].e.setFrameIndex(screen.xyTsTB[0][row*screen.rowCount]);
										screen.xy[row][0].e.setState(5);
										screen.xy[row][0].e.setAnimOffset(-40);
									}
									break;
								case 2:
									for (int row = 0; row < 3; row++)
									{
										for (int col = 2; col < screen. colCount; col++)
										{
											screen.xy[row][col].e.setFrameIndex(screen.xyTsTB[0][row*screen.rowCount+col]);
											screen.xy[row][col].e.setState(5);
											screen.xy[row][col].e.setAnimOffset(-40);
										}
									}

									for ( int row = 0; row < 2; row++)
									{
										screen.xy[row][1].e.setFrameIndex(screen.xyTsTB[0][row*screen.rowCount+1]);
										screen.xy[row][1].e.setState(5);
										screen.xy[row][1].e.setAnimOffset(-40*2);
									}
									break;
							}
							break;
						case 6:

							for (int row = 0; row < screen. rowCount; row++)
								for (int col = 0; col < screen. colCount; col++)
									screen.xy[row][col].e.setState(-1);

							break;

					}
				}

				screen.lastStep = screen.step;

			}
			else if (Settings.gameMode == 2)
			{
				updateSolvers();
			}

			else {
				updatePanels();

			}

		}

		GameCanvas.scrollLines(borderFrame,boardH);

	}

	// Advances the demonstration timeline and the evaporation animation
	private void advanceTimeline(){

		eIndex ++;
		// Each queue entry lasts its duration plus one tick, because eIndex is compared with '>'
		// after being incremented; for {0,10} that is 11 ticks.
		if (eIndex > effectQueue[eTBIndex][1])
		{
			eIndex = 0;
			eTBIndex++;
			// When the last entry ends, the whole board is reset and the timeline starts again at
			// entry 0, which is what loops the demonstration.
			if (eTBIndex >= effectQueue.length )
			{
				eTBIndex = 0;
				// reset() sets eTBIndex and step back to 0 as well, so the step assigned next
				// always comes from entry 0.
				reset();
			}

			// The step changes only when an entry ends, so the update methods see a new step value
			// once per entry and use lastStep to run each case just once.
			step = effectQueue[eTBIndex][0];

		}

		evaporation.advance();
	}

	// Runs the demonstration steps for game mode 2
	private void updateSolvers()
	{
		advanceTimeline();
		// lastStep is compared before being updated at the end of the method, so each case body
		// fires on the first tick of its step and not on later ticks.
		if (lastStep != step)
		{

			switch (step)
			{
				case 0:
					inputLock = false;
					finalConfirm = false;
					break;
				case 1:
					evaporation.play(ResourceLoader.sprites[2], 6, true, false, false);
					break;
				case 2:
					if (curLevel == 1)
					{
						xy[0][2].e.enterState(tr[8][6],0, (byte) 0);
						xy[1][2].e.enterState(tr[8][2],0, (byte) 0);
						xy[0][2].e.setState(3);
						xy[1][2].e.setState(3);

						xy[0][2].e.setSpeed((byte) 4);
						xy[1][2].e.setSpeed((byte) 1);
					}
					else {
						int counter = 0;
						if (curLevel == 0)
						{
							counter = 7;
						}
						else if (curLevel == 2) {
							counter = 9;
						}

						xy[0][2].e.enterState(tr[counter][3],0, (byte) 0);
						xy[0][3].e.enterState(tr[counter][2],0, (byte) 0);
						xy[0][2].e.setState(3);
						xy[0][3].e.setState(3);

						xy[0][2].e.setSpeed((byte) 3);
						xy[0][3].e.setSpeed((byte) 2);
					}

					break;
				case 3:
					switch (curLevel)
					{
						case 0:

							for (int i = 0; i < 3; i++)
								xy[i][3].e.setState(-1);
							xy[3][3].piece=1;
							inputLock = true;
							Effect fx = new Effect();
							// The fall effect runs from the cell at (4,4) to (4,5) in 40 px units
							// and is given the new piece value 1.
							fx.initEffect(39, 31, boardX+4*40, boardY+4*40, boardX+4*40,  boardY+5*40,  xy[3][3].piece );
							Settings.pushEffect(fx);
							break;

						case 1:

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
							// On level 2 the effect is aimed at the top centre of the screen
							// instead of one cell below.
							fx.initEffect(40, 31, boardX+4*40 - 20, boardY+4*40, GameCanvas.SCREEN_WIDTH/2,  0,  xy[3][3].piece );
							Settings.pushEffect(fx);
							break;
					}


					break;
				case 4:
					switch (curLevel)
					{
						case 0:
							for (int i = 0; i < 4; i++)
							{
								xy[i][3].e.setFrameIndex(this.xyTsTB[3][i]);
								xy[i][3].e.setState(5);
								xy[i][3].e.setAnimOffset(-40*2);
								// the refill blocks start above the board
							}
							break;
						case 1:
							for (int i = 0; i < 2; i++)
							{
								xy[i][1].e.setFrameIndex(this.xyTsTB[3][i*3]);
								xy[i][3].e.setFrameIndex(this.xyTsTB[3][i*3+2]);
								xy[i][1].e.setState(5);
								xy[i][3].e.setState(5);
								xy[i][1].e.setAnimOffset(-40);
								xy[i][3].e.setAnimOffset(-40);
							}

							for (int i = 0; i < 3; i++)
							{
								xy[i][2].e.setFrameIndex(this.xyTsTB[3][i*3+1]);
								xy[i][2].e.setState(5);
								xy[i][2].e.setAnimOffset(-40*2);
							}

							break;

						case 2:
							for (int i = 0; i < 4; i++)
							{
								xy[i][3].e.setFrameIndex( this.xyTsTB[3][i]);
								xy[i][3].e.setState(5);
								xy[i][3].e.setAnimOffset(-40*2);
							}
							break;
					}
					break;
				case 5:
					if (curLevel == 1)
					{
						inputLock = true;
						finalConfirm = true;
					}
					if (curLevel == 1)
					{
						if (inputLock && finalConfirm)
						{
							// shift every row up by one
							for (int i = 0; i < rowCount; i++)
							{
								for (int j = 0; j < colCount; j++)
								{
									// Rows 0..rowCount-3 take the piece from the row below; with
									// rowCount 5 that is rows 0 to 2, and row 3 is handled by the
									// else branch while row 4 is left untouched.
									if (i < rowCount - 2){
										// Reads row i+1 before row i+1 is itself overwritten,
										// because i runs upwards; walking downwards would copy the
										// same piece into every row.
										byte piece = xy[i+1][j].piece;
										xy[i][j].piece = piece;
										if (!xy[i][j].isOccupied()){
											inputLock = true;
											Effect effect = new Effect();
											byte l = xy[i+1][j].e.getFrameIndex();
											int k = xy[i+1][j].e.getCurrentState();
											byte es = xy[i+1][j].e.getMode();

											xy[i][j].e.enterState(l, k, es);
											int sameWithStarsX = boardX+ j*40 + 20;
											int sy = boardY+ (i+1)*40 + 20;
											if (inputLock)
											{
											     // The second sprite argument is the effect key plus
											     // 13, and the effect travels one cell (40 px) upward
											     // from the centre of the source cell.
											     effect.initEffect(36, l + 13, sameWithStarsX, sy, sameWithStarsX,  sy - 40,  l);
												 Settings.pushEffect(effect);
												 xy[i][j].e.enterState(l, k, es);
											}
										}
										else {
											inputLock = true;
											int stx = boardX+ j*40;
											int sy = boardY+ (i+1)*40;
											if (inputLock)
											{
												 Effect fx = new Effect();
												 fx.initEffect(35, 12, stx, sy, stx,  sy - 40,  piece);
												 Settings.pushEffect(fx);
										    	 xy[i][j].e.enterState((byte)-1,-1,(byte) 0);
									    	}
										}
									}
									else {
										// The last row has no row below it, so xy[i+1] would be
										// out of bounds; this check keeps the shift inside the
										// array.
										if (i != rowCount - 1){
											inputLock = true;
											byte piece = xy[i+1][j].piece;
											int stx = boardX+ j*40;
											int sy = boardY+ (i+1)*40;
											Effect fx = new Effect();
											if (inputLock)
											{
												fx.initEffect(35, 12, stx, sy, stx,  sy - 40,  piece);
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

					finalConfirm = false;
					inputLock = false;
					break;
			}

		}

		// This must run after the switch; updating it earlier would make the step-change test
		// above always false.
		lastStep = step;
	}

	// Runs the demonstration steps for game mode 3
	private void updatePanels(){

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
					int counter;
					if (curLevel == 0)
					{
						counter = 3;
					}
					else {
						counter = 4;
					}


					xy[1][1].e.enterState(tr[counter][7], 0, (byte) 0);
					xy[2][1].e.enterState(tr[counter][4], 0, (byte) 0);
					xy[1][1].e.setState(3);
					xy[2][1].e.setState(3);

					xy[1][1].e.setSpeed((byte) 4);
					xy[2][1].e.setSpeed((byte) 1);

					break;
				case 3:
					if (curLevel == 0 || curLevel == 1)
					{
						for (int i = 0; i < 3; i++)
								xy[2][i].e.setState(-1);
					}
					if (curLevel == 0)
					{
						inputLock = true;
    					Effect fx = new Effect();
						// The effect takes its value from tr[3][8], the layout entry of the cell
						// in the bottom-right corner.
						fx.initEffect(34, 27, boardX+3*40 - 10, boardY+4*40, 50, 60,  tr[3][8]);
						Settings.pushEffect(fx);
					}

					break;
				case 4:
					screenFlash = false;
					switch (curLevel)
					{
						case 0:
							for (int i = 0; i < rowCount; i++) {
								for (int k = 0; k < colCount; k++) {

									xy[i][k].e.setFrameIndex(this.xyTsTB[1][i*rowCount+k]);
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

									xy[i][k].e.setFrameIndex(this.xyTsTB[2][i*rowCount+k]);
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

		int mx = GameCanvas.SCREEN_WIDTH>>1;
		int my = GameCanvas.SCREEN_HEIGHT>>1;
		DrawSurface e = ResourceLoader.sprites[36];

		e.drawAt(7, mx, my, 0);

		// title
		int [] v;
		v = e.anchor(7, mx, my, 0);
		Renderer.selectImage(GameCanvas.resources[0]);
		Renderer.loadText(26, statusText);
		Renderer.drawText(statusText, v[0]+4, v[1], 3);

		v = e.anchor(7,mx,my, 4);

		// level-select arrows
		HudState.leftArrowX = v[0]-15;
		HudState.arrowY = v[1];

		if (GameCanvas2.isHeld(2052))
			e.drawAt(19, v[0], v[1], 1);
		else
			e.drawAt(18, v[0], v[1], 1);

		v = e.anchor(7,mx,my, 5);

		if (GameCanvas2.isHeld(8200))
			e.drawAt(19, v[0], v[1], 0);

		else
			e.drawAt(18,v[0], v[1], 0);

		HudState.rightArrowX = v[0];

		Renderer.selectImage(GameCanvas.resources[3]);

		Text dispStr = new Text("");

		Renderer.loadText(54, dispStr);

		Text levelStr = new Text((new StringBuffer()).append(":").append(curLevel+1).append("/").append(lastLevel+1).toString());

		v = e.anchor(7,mx,my, 8);

		int Y = v[0], x = v[1];
		Renderer.drawText(dispStr, Y, x, 24);
		Renderer.drawText(levelStr, Y, x, 20);

		if (curLevel == lastLevel-1 || curLevel == lastLevel){

			v = e.anchor(7,mx,my,2);
			Y = v[0];
			x = v[1];
			int r;
			if (curLevel == lastLevel-1){

				if (Settings.gameMode == 0) {
					r = 312;
				}
				else if (Settings.gameMode == 2){
					r = 314;
				}
				else if (Settings.gameMode == 1){
					r = 313;
				}
				else {
					r = 315;
				}
			}
			else { r = 50; }
			GameCanvas.drawLines(Y, x, boardW, boardH, borderFrame,r);
			HudState.panelX = Y;
			HudState.panelY = x;
			HudState.panelHeight = boardH;
		}

		else
		{

			if (finalConfirm && curLevel == 1)
				drawShiftedCells();
			else{
				drawCells();
				drawPieces();
			}

			if (Settings.gameMode == 1)
			{
				BoardScreen screen = this;
				if (screen.curLevel == 0){
					screen.drawTimer();

				}
				else if (screen.curLevel == 1)
				{
					screen.drawBonusBar();
					screen.drawTimer();
				}
				else if (screen.curLevel == 2)
				{
					// score bar
					DrawSurface bar = ResourceLoader.sprites[1];
					int barX = screen.boardX+40+20;
					int barY = screen.boardY;
					int left, top, fullWidth;
					v = bar.anchor(8, barX, barY, 0);
					left = v[0];
					top = v[1];

					v = bar.anchor(8, barX, barY, 1);

					int right = v[0];

					int bottom = v[1];

					fullWidth = right - left;
					int width = right - left;
					int height = bottom - top;
					// The score bar is filled in proportion to the score, with 1000 as full;
					// scores above 1000 are drawn at full width by the branch below.
					width = (width*screen.score)/1000;
					bar.drawAt(8, barX, barY, 0);

					g.setColor(9458453);

					if (screen.score <= 1000){
						g.fillRect(left, top, width, height);
					}
					else {
						g.fillRect(left, top, fullWidth, height);
					}

					bar.drawAt(24, barX, barY, 0);

					Renderer.selectImage(GameCanvas.resources[0]);

					Text labelStr = new Text((byte)0);

					Renderer.loadText(141, labelStr);
					Renderer.drawText(labelStr.getText(), barX, barY, 3);

					Renderer.selectImage(GameCanvas.resources[2]);

					Text dropsStr = new Text((new StringBuffer()).append(Math.min(screen.drops, 28)).append(" ").toString());

					labelStr = new Text((byte)0);

					Renderer.loadText(17, labelStr);
					v = bar.anchor(8, barX, barY, 3);
					left = v[0];
					top = v[1];

					// The drops counter is clamped to 28 when it is painted, so it does not grow
					// past 28 on screen.
					if (screen.drops < 28)
					{
						Renderer.drawText(dropsStr, left, top, 24);
						Renderer.drawText(labelStr, left, top, 20);
					}
					else
					{
						screen.drops = 28;
						Renderer.drawText(dropsStr, left, top, 24);
						Renderer.drawText(labelStr, left, top, 20);
					}

				}

			}

			v = e.anchor(7,mx,my, 1);

			Renderer.selectImage(GameCanvas.resources[3]);

			int u;

			if (Settings.gameMode == 3) {

				flashPlayer.draw(GameCanvas.SCREEN_WIDTH>>1, boardY+40);
				if (curLevel == 1){
					// nextInt() % 2 is -1, 0 or 1, so the combo effect shakes by at most one pixel
					// each way.
					shakeX = GameCanvas.random.nextInt() % 2;
					shakeY = GameCanvas.random.nextInt() % 2;
					if (screenFlash)
					{
						combo.draw(boardX + 80+shakeX - 20, boardY+40+20+shakeY);

					}

				}
				u =  160 + curLevel;
			}
			else if (Settings.gameMode == 0)
			{
				u =  154 + curLevel;
			}
			else if (Settings.gameMode == 1)
			{
				u =  162 + curLevel;
			}
			else {
				u =  157 + curLevel;
			}

			Renderer.loadText(u, dispStr);

			Renderer.drawTextLines(dispStr, borderFrame, 1, borderFrame[0],
					v[0], v[1]+160, 17);
			// The evaporation effect is drawn only during step 1, at a fixed cell chosen for each
			// mode, with its position offset by half a cell (20 px).
			if (step == 1)
			{
				BoardScreen screen = this;

				int col = -1;
				int y = -1;

				if (Settings.gameMode == 3)
				{

					y = 2;
					col = 2;
				}
				else if (Settings.gameMode == 2)
				{
					y = 1;
					col = 3;
				}
				else if (Settings.gameMode == 1 && screen.curLevel == 0)
				{
					y = 2;
					col = 3;
				}
				else if (Settings.gameMode == 0)
				{

					y = 4;
					col = 2;
				}

				if (Settings.gameMode == 3)
				{
					screen.evaporation.draw(screen.boardX + col*40-20,
							screen.boardY + y*40+40-20);
				}
				else if (Settings.gameMode == 2 ||
						Settings.gameMode == 0||
						Settings.gameMode == 1 && screen.curLevel == 0)
				{
					screen.evaporation.draw(screen.boardX + col*40-20,
							screen.boardY + y*40-20);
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
		// any piece moved into them by the shift in updateSolvers is overwritten as soon as it is
		// drawn.
		for (int i = 0; i < rowCount - 2; i++) {
			for (int j = 0; j < colCount; j++) {
				byte co = (byte)((i+j)%2);
				xy[i][j].piece = co;
				xy[i][j].refresh();
			}
		}

		// Only the row at rowCount-2 is drawn here; the last row is never refreshed while the
		// shift runs, matching drawCells in game mode 2 which also stops one row short.
		for (int i = rowCount - 2; i < rowCount - 1; i++) {
			for (int j = 0; j < colCount; j++) {
				xy[i][j].refresh();
			}
		}

	}

	// Draws the pieces and their effects on each cell
	private void drawPieces(){

		// In game mode 2 the top rows are synced once here and then again by the loops below,
		// which cover every row.
		if (Settings.gameMode == 2){
			for (int i = 0; i < rowCount - 1; i++) {
				for (int j = 0; j < colCount; j++) {
					xy[i][j].e.syncSprites();
					xy[i][j].e.syncEffects();
				}
			}
		}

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

		int yu = boardX;
		int yw = boardY + 120;
		int fx = boardX + colCount*40;

		// The column markers are drawn right to left along the line three cells (120 px) below the
		// top of the board.
		for (int i = colCount -1; i >= 0; i--)
		{
			int x = boardX + i*40;
			int y = boardY + 120;
			DrawSurface e = ResourceLoader.sprites[9];
			e.drawAt(9, x, y, 0);
		}

		// three-line divider: dark, light, dark
		boxColor = 11629312;
		g.setColor(boxColor);
		g.drawLine(yu, yw-1, fx, yw-1);

		boxColor = 15723217;
		g.setColor(boxColor);
		g.drawLine(yu, yw, fx, yw);

		boxColor = 11629312;
		g.setColor(boxColor);
		g.drawLine(yu, yw+1, fx, yw+1);

	}

	// Draws the countdown bar with the remaining time
	void drawTimer()
	{
		DrawSurface e = ResourceLoader.sprites[1];
		int mx = this.boardX - 40;
		int my = this.boardY;
		e.drawAt(43, mx, my, 0);
		int [] v = e.anchor(43, mx, my, 0);

		int xa = v[1], xw, length;
		int wait;

		v = e.anchor(43, mx, my, 1);

		int x = v[0];
		xw = v[1];
		length = xw - xa;

		if (timeLeft < 0) {
			timeLeft = 0;
		}
		// When time is zero, no bar and no clock are drawn, because timeLeft has just been clamped
		// to 0.
		if (timeLeft > 0){
			// The bar length is scaled to the share of time left; with 14 of 22 s left and 110 px,
			// that is 110*14/22 = 70 px.
			wait = (length * timeLeft/timeLimit);
			int j = 0, p = e.height(23, 0);
			// the bar grows upwards from the bottom
			while (j < wait - p) {
				j += p;
				e.drawAt(23, x, xw - j, 0);
			}

			while (j <= wait) {
				j++;
				e.drawAt(22, x, xw - j, 0);
			}

			int mik = timeLeft / 60;
			int yk = timeLeft % 60;

			Text ff= new Text((new StringBuffer()).append("").
					append(mik).append(":").
					append((yk < 10 ? "0" : "")).
					append(yk).toString());
			Renderer.selectImage(GameCanvas.resources[2]);

			v = e.anchor(43, mx, my, 2);
			// The clock label follows the top of the bar, because j ends at the filled height.
			e.drawAt(25, v[0] , xw - j, 0);
			v = e.anchor(25, v[0] , xw - j, 0);
			Renderer.drawText(ff, v[0], v[1], 3);

		}

		if (curLevel == 0)
		{
			int bx = mx + 40;
			int by = my + 80 + 10;
			e.drawAt(44, bx, by, 0);
			v = e.anchor(44, bx, by, 0);

			int sx = v[0], sy = v[1];
			e.drawAt(12, sx, sy, 0);
			e.drawAt(13, sx, sy, 0);

			Text zero = new Text("0:00");
			Renderer.selectImage(GameCanvas.resources[2]);
			v = e.anchor(44, bx, by, 3);
			Renderer.drawText(zero, v[0], v[1], 3);
		}
	}

	// Draws the bonus-time progress bar near the board
	void drawBonusBar()
	{
		DrawSurface e;
		int [] v;
		int mx;
		int my;

		e = ResourceLoader.sprites[1];
		mx = this.boardX;
		my = this.boardY+80+10;
		e.drawAt(44, mx, my, 0);

		float th = 1;
		if (targetTime > 0)
			th =  (float)((float)(surviveTime)/(float)(targetTime*1000));

		int tools = e.width(15);
		v = e.anchor(44, mx, my, 0);
		int xa = v[0];
		v = e.anchor(44, mx, my, 1);
		int xw = v[0];
		int length = xw - xa;
		// The bonus bar spans targetTime/timeLimit of the full length; 10 of 14 s over 140 px
		// gives 100 px.
		int length10 = length*(targetTime*1000)/(timeLimit*1000);
		float length2 = length10*th;

		int h = 0;
		v = e.anchor(44, mx, my, 0);
		xa = v[0];
		int ya = v[1];

		if (targetTime > 0)
		{
			e.drawAt(12, xa, ya, 0);
			for (; h < length2 - tools; h += tools) {
				e.drawAt(15, xa + h, ya, 0);
			}

			for (; h <= length2; h++) {
				e.drawAt(14, xa + h, ya, 0);
			}

			// targetTime is whole seconds, so 10 is shown as "+0:10".
			int mik = targetTime*1000 / 1000/60 ;
	    	int yk = (targetTime*1000/1000) % 60;

			Text dispStr = new Text((new StringBuffer()).
					append((yk > 0 ? "+" : "")).
					append(mik).append(":").
					append((yk < 10 ? "0" : "")).
					append(yk).toString());
			Renderer.selectImage(GameCanvas.resources[2]);
			e.drawAt(13, xa + h, ya, 0);
			v = e.anchor(44, mx, my, 3);
			Renderer.drawText(dispStr, v[0], v[1], 3);
		}

	}

}

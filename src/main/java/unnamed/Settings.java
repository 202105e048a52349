/*
 * All board and level state lives in static fields, shared by the static helpers and by the
 * instance methods update, draw and onPointer. startLevel picks the mode and any saved board, and
 * init rewinds subState to 0. The next updates then load sprites over fifteen calls and build the
 * board with newBoard, followed by restore or deal. While subState is 1, update advances the
 * effects and cells and runs tick; once nothing animates, step drives the phase cycle: 1 finds and
 * clears lines, 2 refills, and 0 waits for a swap from keys or pointer. endLevel sets subState 2,
 * after which finishLevel records the results and returns to the menus.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The level (game state 8): an 8x8 board of 40 px cells whose pieces are swapped with a neighbour;
 * a line of three or more of one kind clears, longer lines and crossings leave a special piece,
 * and the pieces above fall while new ones drop in. The game mode (0-3) chooses the HUD and the
 * end: 0 ends when no swap makes a line, 1 and 3 when the time runs out (3 collects mode 7 pieces
 * for a goal), 2 when the rising block rows reach the top row.
 */
public final class Settings
{
	/**
	 * startLevel copies this into mode, which the rest of the level reads.
	 */
	public static int gameMode;
	public static int mode;
	public static int originX;
	public static int originY;
	/**
	 * Indexed [row][col] and rebuilt by newBoard; a cell's piece field is its floor tile, and its
	 * Hero e carries the piece kind (frame index, -1 for none) and mode.
	 */
	public static Cell[][] cells;
	/**
	 * A value of 16 makes kind() report the cell as empty, keeps deal and refill from placing
	 * pieces there, and skips the cell's refresh in draw; newBoard leaves every entry 0.
	 */
	public static byte[][] cellFlags;
	public static int groundY;
	public static int frameCounter;
	public static int timeLimit;
	public static boolean timerPaused;
	public static int blinkFlags;
	public static int screenMode;
	public static boolean showTimer;
	public static boolean bonusActive;
	public static int bonusTime;
	/**
	 * Mode 1 gauge up to 1000: clearPiece adds 25 per piece outside the bonus, reaching 1000
	 * starts the bonus, and during the bonus it mirrors the falling bonusTime.
	 */
	public static int fillRate;
	public static int progress;
	public static int goal;
	public static int maxHeight;
	public static int minHeight;
	/**
	 * The top block row from blockTop, so 0 means blocks reach the top row and ROWS means there
	 * are none.
	 */
	public static int currentHeight;
	public static int startHeight;
	public static int ratingCount;
	public static int playerLevel;
	public static int subState;
	public static boolean exitReached;
	public static boolean animating;
	public static boolean alertShown;
	public static boolean alarmPlaying;
	public static int stageProgress;
	public static boolean retryPending;
	public static int lockFlags;
	public static int killStreak;
	public static boolean bonusUnlocked;
	public static boolean secretUnlocked;
	// Head of the effect list, linked through Effect.next/prev.
	static Effect effects;
	private static Random random = new Random();

	static final int ROWS = 8;
	static final int COLS = 8;
	static final int KINDS = 7;
	// Parts each piece mode draws besides its body: 2 head, 4 arm, 8 glow, 16 tail.
	private static final byte[] PARTS = { 0, 8, 4, 6, 8, 20, 20, 4 };
	/**
	 * load() requests these two at a time, one pair per update call while subState is 0.
	 */
	private static final int[] SLOTS = {
		1, 2, 3, 9, 10, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 31,
		32, 33, 34, 36
	};
	// HUD records per game mode: x, y, type, sprite slot, frame, flags, value, 0, 0.
	private static final int[][] HUD = {
		{ 80, 50, 2, 0, 1, 0, 0, 0, 0, 80, 130, 9, 0, 6, 0, 0, 0, 0,
			80, 210, 1, 0, 7, 0, 0, 0, 0, 80, 290, 11, 0, 9, 0, 0, 0, 0 },
		{ 80, 50, 2, 0, 1, 0, 0, 0, 0, 80, 130, 1, 0, 7, 0, 0, 0, 0,
			80, 230, 15, 0, 45, 8, 0, 0, 0, 560, 50, 3, 0, 4, 0, 0, 0, 0 },
		{ 80, 50, 2, 0, 1, 0, 0, 0, 0, 80, 130, 1, 0, 7, 0, 0, 0, 0,
			80, 210, 8, 0, 10, 0, 0, 0, 0, 560, 50, 6, 0, 2, 0, 0, 0, 0 },
		{ 80, 50, 2, 0, 1, 0, 0, 0, 0, 80, 130, 9, 0, 6, 0, 0, 0, 0,
			80, 220, 12, 1, 14, 0, 0, 0, 0, 80, 290, 11, 0, 9, 0, 0, 0, 0,
			560, 50, 3, 0, 4, 0, 0, 0, 0 }
	};
	/**
	 * Three 64-byte layers end at 192, then ten 4-byte ints follow: 232 bytes in all.
	 */
	static final int SAVE_SIZE = 192 + 4 * 10;

	public static int score;
	/**
	 * Counts down in modes 1 and 3; tick takes elapsed off and stops at 0.
	 */
	static int timeLeft;
	/**
	 * The clearing round within one move; step raises it for each round of lines, and clearPiece
	 * multiplies points by it.
	 */
	static int cascade;
	/**
	 * 0 waits for input, 1 looks for lines, 2 refills.
	 */
	static int phase;
	static int moves;
	static int riseTimer;
	private static int startPlayerLevel;
	private static int levelTime;
	/**
	 * Points of the current move; step keeps the highest in bestMove when the move settles.
	 */
	private static int moveScore;
	private static int bestMove;
	private static int cursorRow;
	private static int cursorCol;
	/**
	 * -1 when nothing is selected; selCol is only read while selRow is 0 or more.
	 */
	private static int selRow;
	private static int selCol;
	/**
	 * The cell the selected piece moved into on the last swap, -1 otherwise; findLines puts a
	 * line's special there when that cell is in the line.
	 */
	private static int swapRow;
	private static int swapCol;
	private static int startX;
	private static int startY;
	/**
	 * Set once a press or drag has made its swap, so one press makes at most one swap.
	 */
	private static boolean dragDone;
	private static boolean paused;
	private static int pauseIndex;
	private static boolean exitSave = true;
	private static int endTicks;
	/**
	 * Record bytes read by startLevel for a resume; load() restores from them once and then drops
	 * them.
	 */
	private static byte[] saved;

	/**
	 * Only chooses the mode, the level (below 1 becomes 1) and the resume data; the board is built
	 * later by load(), which update calls while subState is 0.
	 */
	public static void startLevel(byte level, boolean resume)
	{
		mode = gameMode;
		playerLevel = level > 0 ? level : 1;
		// Record 2 + gameMode holds the board that quitLevel wrote for that mode; without resume,
		// load() deals a fresh board.
		saved = resume ? Renderer.readRecord(2 + gameMode) : null;
	}

	/**
	 * Rewinding subState to 0 makes the next update start the load, and stageProgress 0 restarts
	 * the sprite steps from the first slot.
	 */
	public final void init()
	{
		subState = 0;
		stageProgress = 0;
		effects = null;
		paused = false;
		exitReached = false;
		frameCounter = 0;
	}

	/**
	 * Sets up an empty board and the values of the current game mode.
	 */
	static void newBoard()
	{
		// Centres the 320 px board; for example, a 640 px wide screen gives originX (640 - 320) /
		// 2 = 160.
		originX = (GameCanvas.SCREEN_WIDTH - COLS * 40) >> 1;
		originY = (GameCanvas.SCREEN_HEIGHT - ROWS * 40) >> 1;
		groundY = originY;
		cells = new Cell[ROWS][COLS];
		cellFlags = new byte[ROWS][COLS];
		for (int r = 0; r < ROWS; r++)
		{
			for (int c = 0; c < COLS; c++)
			{
				cells[r][c] = new Cell(r, c);
				cells[r][c].place(r, c, originX, originY);
				// Free tiles alternate 0 and 1 in a checker; newBlockRow writes 2, 3, 7 or 8 for
				// blocks, and clearPiece and riseRows put the checker value back.
				cells[r][c].piece = (byte) ((r + c) % 2);
			}
		}
		score = 0;
		cascade = 0;
		moves = 0;
		levelTime = 0;
		moveScore = 0;
		bestMove = 0;
		killStreak = 0;
		progress = 0;
		ratingCount = 0;
		bonusActive = false;
		bonusTime = 0;
		fillRate = 0;
		blinkFlags = 0;
		timerPaused = false;
		showTimer = mode == 1 || mode == 3;
		// Mode 1 has 60, the other modes 90, so timeLeft starts at 60000 or 90000.
		timeLimit = mode == 1 ? 60 : 90;
		timeLeft = timeLimit * 1000;
		// For example, level 2 gives a goal of 6 in mode 3 and 30 otherwise.
		goal = mode == 3 ? 4 + playerLevel : 20 + 5 * playerLevel;
		minHeight = 0;
		maxHeight = ROWS;
		startHeight = 3;
		riseTimer = 0;
		startPlayerLevel = playerLevel;
		// -1 means no selection and no swap target.
		selRow = -1;
		swapRow = -1;
		cursorRow = ROWS >> 1;
		cursorCol = COLS >> 1;
		// Phase 1 makes the first step check the board for lines and for a possible move before
		// any input is taken.
		phase = 1;
		// A copy is handed over, so the HUD constant stays as declared whatever is done with the
		// array.
		int[] hud = new int[HUD[mode].length];
		System.arraycopy(HUD[mode], 0, hud, 0, hud.length);
		EventTable.setData(hud);
		if (mode == 2)
		{
			// Mode 2 starts with rows 5 to 7 as block rows.
			for (int r = ROWS - 3; r < ROWS; r++)
			{
				newBlockRow(r);
			}
		}
		currentHeight = blockTop();
	}

	private static void newBlockRow(int r)
	{
		for (int c = 0; c < COLS; c++)
		{
			// About one cell in eight becomes tile 7 or 8, which clearPiece scores 500 when
			// broken; the rest get 2 or 3. The low bit follows the (r + c) checker.
			cells[r][c].piece = (byte) (randomBetween(0, 7) == 0 ? 7 + ((r + c) & 1) : 2 + ((r + c) & 1));
			// A block cell carries no piece.
			cells[r][c].e.setFrameIndex((byte) -1);
		}
	}

	/**
	 * The first row holding a block, or ROWS when there is none.
	 */
	static int blockTop()
	{
		// The scan goes row by row, so the topmost occupied row wins; blocks only in rows 5 to 7
		// give 5.
		for (int r = 0; r < ROWS; r++)
		{
			for (int c = 0; c < COLS; c++)
			{
				if (cells[r][c].isOccupied())
					return r;
			}
		}
		return ROWS;
	}

	/**
	 * Fills every free cell with pieces that make no line, dropping in from above the board.
	 */
	static void deal()
	{
		// Cells fill row by row, left to right, so only the two to the left and the two above can
		// already hold the new kind; blocked cells read -1 and break runs.
		for (int r = 0; r < ROWS; r++)
		{
			for (int c = 0; c < COLS; c++)
			{
				if (blocked(r, c))
					continue;
				int k;
				// Rerolls until no run of three forms; at most two kinds are excluded, so at least
				// five of the seven pass.
				do
				{
					k = randomBetween(0, KINDS - 1);
				}
				while (c >= 2 && kind(r, c - 1) == k && kind(r, c - 2) == k
					|| r >= 2 && kind(r - 1, c) == k && kind(r - 2, c) == k);
				// Each dealt piece replaces whatever the cell held, and newMode may make it
				// special.
				cells[r][c].setup((byte) k, 7, newMode());
			}
		}
	}

	private static byte newMode()
	{
		// Mode 1: about one new piece in 25 is mode 6, which adds 5000 to timeLeft when cleared.
		if (mode == 1 && randomBetween(0, 24) == 0)
			return 6;
		// Mode 3: about one in ten is mode 7, the goal piece, but only while fewer than two are on
		// the board.
		if (mode == 3 && randomBetween(0, 9) == 0 && countMode(7) < 2)
			return 7;
		return 0;
	}

	private static int countMode(int m)
	{
		int n = 0;
		for (int r = 0; r < ROWS; r++)
		{
			for (int c = 0; c < COLS; c++)
			{
				// Only cells holding a piece (frame index 0 or more) count, whatever mode an empty
				// Hero reports.
				if (cells[r][c].e.getFrameIndex() >= 0 && cells[r][c].e.getMode() == m)
					n++;
			}
		}
		return n;
	}

	static boolean blocked(int r, int c)
	{
		return cellFlags[r][c] == 16 || cells[r][c].isOccupied();
	}

	/**
	 * The kind (0-6, 7 for the piece that clears a whole kind) in a cell, -1 for none.
	 */
	static int kind(int r, int c)
	{
		// Off-board positions read -1 as well, so neighbour tests need no bounds checks.
		if (r < 0 || c < 0 || r >= ROWS || c >= COLS || blocked(r, c))
			return -1;
		return cells[r][c].e.getFrameIndex();
	}

	private static int[][] snapshot()
	{
		// A plain copy of the kinds lets hasMove and trySwap try swaps without touching any Hero.
		int[][] grid = new int[ROWS][COLS];
		for (int r = 0; r < ROWS; r++)
		{
			for (int c = 0; c < COLS; c++)
			{
				grid[r][c] = kind(r, c);
			}
		}
		return grid;
	}

	private static int at(int[][] grid, int r, int c)
	{
		return r < 0 || c < 0 || r >= ROWS || c >= COLS ? -1 : grid[r][c];
	}

	/**
	 * True when the piece at r, c stands in a line of three or more.
	 */
	static boolean lineAt(int[][] grid, int r, int c)
	{
		int k = grid[r][c];
		// Empty cells and the clear-a-kind piece (7) never make a line. For example, in 3 3 _ 3
		// with a 3 swapped into the gap, across counts 4.
		if (k < 0 || k >= KINDS)
			return false;
		int across = 1;
		for (int i = c - 1; at(grid, r, i) == k; i--)
			across++;
		for (int i = c + 1; at(grid, r, i) == k; i++)
			across++;
		int down = 1;
		for (int i = r - 1; at(grid, i, c) == k; i--)
			down++;
		for (int i = r + 1; at(grid, i, c) == k; i++)
			down++;
		return across >= 3 || down >= 3;
	}

	/**
	 * Marks the cells of every line in marked and the special each long line or crossing leaves in
	 * spec (-1 none, else the key mask for Hero state 14). Returns the number of cells marked.
	 */
	static int findLines(boolean[][] marked, int[][] spec)
	{
		int[][] grid = snapshot();
		// The run length that each cell belongs to across and down, used after the scan to find
		// crossings.
		int[][] across = new int[ROWS][COLS];
		int[][] down = new int[ROWS][COLS];
		int count = 0;
		// dir 0 walks rows and dir 1 walks columns; each line is cut into runs of equal values and
		// start jumps past each run, so every cell is in exactly one run per direction.
		for (int dir = 0; dir < 2; dir++)
		{
			for (int line = 0; line < 8; line++)
			{
				int start = 0;
				while (start < 8)
				{
					int r = dir == 0 ? line : start;
					int c = dir == 0 ? start : line;
					int k = grid[r][c];
					int length = 1;
					while (start + length < 8 && (dir == 0 ? grid[r][c + length] : grid[r + length][c]) == k)
						length++;
					// Runs of -1 or 7 are skipped, however long.
					if (k >= 0 && k < KINDS && length >= 3)
					{
						// The special goes to the run's second cell, unless the last swap's target
						// cell is in the run.
						int pick = start + 1;
						for (int i = 0; i < length; i++)
						{
							int rr = dir == 0 ? r : r + i;
							int cc = dir == 0 ? c + i : c;
							// A crossing cell is marked by both directions but counted once.
							if (!marked[rr][cc])
								count++;
							marked[rr][cc] = true;
							if (dir == 0)
								across[rr][cc] = length;
							else
								down[rr][cc] = length;
							if (rr == swapRow && cc == swapCol)
								pick = start + i;
						}
						if (length >= 4)
						{
							// Four in a run leaves mask 0, five or more leave 131072; a column run
							// can overwrite a row run's special in the same cell.
							spec[dir == 0 ? r : pick][dir == 0 ? pick : c] = length >= 5 ? 131072 : 0;
						}
					}
					start += length;
				}
			}
		}
		// A cell in both a row run and a column run gets a crossing special that overrides the run
		// specials: 65536 for three by three, or 262144 if either run is four or longer. For
		// example, a row of three crossing a column of four puts 262144 at the shared cell.
		for (int r = 0; r < ROWS; r++)
		{
			for (int c = 0; c < COLS; c++)
			{
				if (across[r][c] >= 3 && down[r][c] >= 3)
					spec[r][c] = across[r][c] >= 4 || down[r][c] >= 4 ? 262144 : 65536;
			}
		}
		return count;
	}

	/**
	 * True while any swap of two neighbours would make a line.
	 */
	static boolean hasMove()
	{
		int[][] grid = snapshot();
		for (int r = 0; r < ROWS; r++)
		{
			for (int c = 0; c < COLS; c++)
			{
				// d 0 tries the right neighbour and d 1 the one below, so every adjacent pair is
				// tried once.
				for (int d = 0; d < 2; d++)
				{
					int r2 = r + d;
					int c2 = c + 1 - d;
					if (at(grid, r, c) < 0 || at(grid, r2, c2) < 0)
						continue;
					// A clear-a-kind piece next to any piece counts as a move, because trySwap
					// accepts it without a line.
					if (grid[r][c] == KINDS || grid[r2][c2] == KINDS)
						return true;
					int t = grid[r][c];
					grid[r][c] = grid[r2][c2];
					grid[r2][c2] = t;
					boolean ok = lineAt(grid, r, c) || lineAt(grid, r2, c2);
					// Undoes the trial swap so later pairs see the real board.
					grid[r2][c2] = grid[r][c];
					grid[r][c] = t;
					if (ok)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Swaps two neighbours when that makes a line (or one is the piece that clears a kind);
	 * otherwise both pieces bounce towards each other and back. Returns true for a swap.
	 */
	static boolean trySwap(int r1, int c1, int r2, int c2)
	{
		// Deselects first, so the selection ends whether or not the swap happens.
		deselect();
		// Only orthogonal neighbours that both hold pieces qualify; off-board targets read -1
		// through kind().
		if (Math.abs(r1 - r2) + Math.abs(c1 - c2) != 1 || kind(r1, c1) < 0 || kind(r2, c2) < 0)
			return false;
		Hero h1 = cells[r1][c1].e;
		Hero h2 = cells[r2][c2].e;
		// Direction codes of Hero.setDirection: 1 up, 2 left, 3 right, 4 down.
		byte d12 = (byte) (r2 < r1 ? 1 : c2 < c1 ? 2 : c2 > c1 ? 3 : 4);
		// 5 - d gives the opposite direction: 1 pairs with 4, and 2 with 3.
		byte d21 = (byte) (5 - d12);
		int k1 = h1.getFrameIndex();
		int k2 = h2.getFrameIndex();
		moveScore = 0;
		cascade = 0;
		// A clear-a-kind piece swaps with any piece: it fires at the other piece's kind without
		// moving, and phase 2 refills once busy() no longer sees its bolts.
		if (k1 == KINDS || k2 == KINDS)
		{
			moves++;
			cascade = 1;
			// If both pieces are clear-a-kind pieces, k2 is 7 and fireCube picks a random kind
			// instead.
			if (k1 == KINDS)
				fireCube(r1, c1, k2);
			else
				fireCube(r2, c2, k1);
			phase = 2;
			return true;
		}
		int[][] grid = snapshot();
		grid[r1][c1] = k2;
		grid[r2][c2] = k1;
		if (lineAt(grid, r1, c1) || lineAt(grid, r2, c2))
		{
			// The two Heroes swap kind and mode through setup rather than trading cells, so each
			// cell keeps its own Hero.
			byte m1 = h1.getMode();
			byte m2 = h2.getMode();
			cells[r1][c1].setup((byte) k2, 3, m2);
			h1.setDirection(d12);
			cells[r2][c2].setup((byte) k1, 3, m1);
			h2.setDirection(d21);
			// The cell the selected piece landed in, so a long line made by this swap leaves its
			// special there.
			swapRow = r2;
			swapCol = c2;
			moves++;
			// Phase 1 makes the next step clear the new lines.
			phase = 1;
			return true;
		}
		// With no line, no move is counted and phase is left as it was.
		h1.setState(4);
		h1.setDirection(d12);
		h2.setState(4);
		h2.setDirection(d21);
		GameCanvas.openMusic((short) 11, 0);
		return false;
	}

	/**
	 * The piece at r, c clears with every piece of kind k, each struck by a bolt in turn.
	 */
	static void fireCube(int r, int c, int k)
	{
		// A k outside 0-6, such as -1 from clearMarked or 7 from a cube swapped with a cube, is
		// replaced by a random kind.
		if (k < 0 || k >= KINDS)
			k = randomBetween(0, KINDS - 1);
		int bolts = 0;
		for (int rr = 0; rr < ROWS; rr++)
		{
			for (int cc = 0; cc < COLS; cc++)
			{
				// The cube itself reads 7, so it is never a target.
				if (kind(rr, cc) == k)
				{
					Effect fx = new Effect();
					// Each bolt runs from the cube's centre to the target's centre; the second
					// argument cycles through 5 to 12.
					fx.initEffect(6, 5 + (bolts++ % 8), centreX(c), centreY(r), centreX(cc), centreY(rr), 0);
					pushEffect(fx);
				}
			}
		}
		// Only the cube clears here; busy() holds the board until every type 6 bolt is gone.
		clearPiece(r, c);
	}

	/**
	 * The pixel centre of column c; for example, column 3 is at originX + 140.
	 */
	static int centreX(int c)
	{
		return originX + 20 + c * 40;
	}

	static int centreY(int r)
	{
		return originY + 20 + r * 40;
	}

	/**
	 * Clears the marked cells; specials caught in them take their area along, and the cells in
	 * spec turn into special pieces instead of clearing.
	 */
	static void clearMarked(boolean[][] marked, int[][] spec)
	{
		// done makes sure each marked cell is handled once. The outer loop repeats while a pass
		// handled any cell, so cells marked by a special's area, even ones already passed in this
		// sweep, are handled on a later pass.
		boolean[][] done = new boolean[ROWS][COLS];
		boolean more = true;
		while (more)
		{
			more = false;
			for (int r = 0; r < ROWS; r++)
			{
				for (int c = 0; c < COLS; c++)
				{
					if (!marked[r][c] || done[r][c])
						continue;
					done[r][c] = true;
					more = true;
					Hero h = cells[r][c].e;
					int md = h.getMode();
					// A plain piece chosen to become special stays marked, but is left for the
					// second loop, which turns it into a special instead of clearing it.
					if (spec[r][c] >= 0 && md == 0 && h.getFrameIndex() < KINDS)
						continue;
					// Every other cell loses its spec, so a special or clear-a-kind piece caught
					// in a line clears and fires rather than becoming a new special.
					spec[r][c] = -1;
					if (h.getFrameIndex() == KINDS)
					{
						fireCube(r, c, -1);
					}
					else if (md == 1)
					{
						// Mode 1 marks the 3 by 3 area around the piece; kind() keeps off-board
						// and blocked cells out.
						for (int i = r - 1; i <= r + 1; i++)
							for (int j = c - 1; j <= c + 1; j++)
								if (kind(i, j) >= 0)
									marked[i][j] = true;
						addBurst(16, r, c, 5);
					}
					else if (md == 2 || md == 3)
					{
						// Modes 2 and 3 mark the whole row, and mode 3 also the column, each with
						// a beam effect across the board.
						for (int j = 0; j < COLS; j++)
							if (kind(r, j) >= 0)
								marked[r][j] = true;
						Effect fx = new Effect();
						fx.initEffect(13, 4, originX, centreY(r), originX + COLS * 40, centreY(r), 0);
						pushEffect(fx);
						if (md == 3)
						{
							for (int i = 0; i < ROWS; i++)
								if (kind(i, c) >= 0)
									marked[i][c] = true;
							fx = new Effect();
							fx.initEffect(5, 0, centreX(c), originY, centreX(c), originY + ROWS * 40, 0);
							pushEffect(fx);
						}
					}
				}
			}
		}
		boolean made = false;
		for (int r = 0; r < ROWS; r++)
		{
			for (int c = 0; c < COLS; c++)
			{
				if (!marked[r][c])
					continue;
				// The new special's key mask is its spec value plus bit 0x8000; a five-run special
				// (131072) also sets bonusUnlocked.
				if (spec[r][c] >= 0)
				{
					Hero h = cells[r][c].e;
					h.setKeyMask(spec[r][c] | 0x8000);
					h.setState(14);
					made = true;
					if (spec[r][c] == 131072)
						bonusUnlocked = true;
				}
				else
				{
					clearPiece(r, c);
				}
			}
		}
		// Sound 4 when a special was made, otherwise 6 from the third cascade round on, otherwise
		// 3.
		GameCanvas.openMusic((short) (made ? 4 : cascade >= 3 ? 6 : 3), 0);
		if (made)
			GameCanvas.vibrate(100);
	}

	private static void addBurst(int type, int r, int c, int anim)
	{
		Effect fx = new Effect();
		fx.initEffect(type, 9, centreX(c), centreY(r), 0, 0, anim);
		pushEffect(fx);
	}

	/**
	 * Scores the piece at r, c and starts its clearing; in game mode 2 the block tile below it
	 * breaks.
	 */
	static void clearPiece(int r, int c)
	{
		Hero h = cells[r][c].e;
		int k = h.getFrameIndex();
		// Empty cells and pieces already clearing (state 6) are skipped, so a cell reached by
		// several lines, blasts or bolts scores once.
		if (k < 0 || h.getCurrentState() == 6)
			return;
		int md = h.getMode();
		// 50 points times the cascade round (at least 1), doubled during the mode 1 bonus; for
		// example, round 3 in the bonus gives 300.
		int points = 50 * (cascade > 0 ? cascade : 1) * (bonusActive ? 2 : 1);
		score += points;
		moveScore += points;
		// Plain pieces are tallied per kind in logs[3] to logs[9]; specials and clear-a-kind
		// pieces go in logs[10].
		if (k < KINDS && md == 0)
			GameCanvas.logs[3 + k]++;
		else
			GameCanvas.logs[10]++;
		// Goal counting differs per mode: every piece counts in mode 0, only mode 7 pieces in mode
		// 3.
		if (mode == 0)
			progress++;
		else if (mode == 1)
		{
			if (md == 6)
				timeLeft += 5000;
			// Outside the bonus each piece fills the gauge by 25, so 40 pieces reach the 1000 that
			// tick needs to start the bonus.
			if (!bonusActive)
				fillRate += 25;
		}
		else if (mode == 3 && md == 7)
			progress++;
		Effect fx = new Effect();
		// Score popup: drawEffects shows a type 3 effect as the number held in param.
		fx.initEffect(3, 3, centreX(c) - 10, centreY(r), 0, 0, points);
		pushEffect(fx);
		h.setSpecialClear(md != 0 || k == KINDS ? 1 : 0);
		h.setDirection((byte) 0);
		h.setState(6);
		// Mode 2: clearing a piece breaks the block under it; a tile of 7 or 8 adds 500 points
		// with no multiplier, and its effect flies toward the top centre.
		if (mode == 2 && r + 1 < ROWS && cells[r + 1][c].isOccupied())
		{
			Cell below = cells[r + 1][c];
			fx = new Effect();
			if (below.piece >= 7)
			{
				score += 500;
				fx.initEffect(40, 12, centreX(c), centreY(r + 1), GameCanvas.SCREEN_WIDTH >> 1, 0, 0);
			}
			else
			{
				fx.initEffect(39, 31, centreX(c), centreY(r + 1), 0, 0, 0);
			}
			pushEffect(fx);
			// The tile goes back to its free checker value, so pieces can fall into it on the next
			// refill.
			below.piece = (byte) ((r + 1 + c) % 2);
		}
	}

	/**
	 * Lets the pieces fall onto the piece or block below and drops new ones into the free cells
	 * of the top of each column.
	 */
	static void refill()
	{
		for (int c = 0; c < COLS; c++)
		{
			// The lowest free cell that the next piece above can land in.
			int freeRow = ROWS - 1;
			for (int r = ROWS - 1; r >= 0; r--)
			{
				// A block stops the fall: pieces above it stack on it, and free cells below it
				// stay empty this refill.
				if (blocked(r, c))
				{
					freeRow = r - 1;
					continue;
				}
				Hero h = cells[r][c].e;
				int k = h.getFrameIndex();
				if (k < 0)
					continue;
				if (freeRow != r)
				{
					cells[freeRow][c].setup((byte) k, 5, h.getMode());
					// A negative offset of the distance fallen, so the piece starts drawn at its
					// old place; falling from row 3 to row 6 gives -120.
					cells[freeRow][c].e.setAnimOffset((r - freeRow) * 40);
					h.setFrameIndex((byte) -1);
				}
				freeRow--;
			}
			// New pieces fill the free cells above the topmost piece, all starting freeRow + 1
			// cells higher. With freeRow 2, rows 0 to 2 start 120 px up, above the board, where
			// draw's clip hides them.
			for (int r = 0; r <= freeRow; r++)
			{
				cells[r][c].setup((byte) randomBetween(0, KINDS - 1), 5, newMode());
				cells[r][c].e.setAnimOffset(-(freeRow + 1) * 40);
			}
		}
	}

	/**
	 * Game mode 2: every row moves up one cell, the top row's pieces are pushed out and a new
	 * block row enters at the bottom.
	 */
	static void riseRows()
	{
		deselect();
		for (int r = 0; r < ROWS - 1; r++)
		{
			for (int c = 0; c < COLS; c++)
			{
				// Each cell takes the tile of the cell below. A block tile empties the cell; a
				// free tile gets the checker value back and takes the piece from below. Row 0's
				// old contents are overwritten.
				Cell to = cells[r][c];
				Cell from = cells[r + 1][c];
				to.piece = from.piece;
				if (to.isOccupied())
				{
					to.e.setFrameIndex((byte) -1);
				}
				else
				{
					to.piece = (byte) ((r + c) % 2);
					to.setup(from.e.getFrameIndex(), 3, from.e.getMode());
					to.e.setDirection((byte) 4);
				}
			}
		}
		// The bottom row's piece has already moved to row 6; the new block row replaces it.
		newBlockRow(ROWS - 1);
		ratingCount++;
		currentHeight = blockTop();
	}

	static boolean busy()
	{
		for (int r = 0; r < ROWS; r++)
		{
			for (int c = 0; c < COLS; c++)
			{
				int state = cells[r][c].e.getCurrentState();
				// While any cell is in one of these states or is hit, or a type 6 bolt still
				// flies, the board is not stepped and pointer presses are ignored.
				if (state == 3 || state == 4 || state == 5 || state == 6 || state == 7 || state == 13 || state == 14 || cells[r][c].hit)
					return true;
			}
		}
		for (Effect fx = effects; fx != null; fx = fx.next)
		{
			if (fx.type == 6)
				return true;
		}
		return false;
	}

	public final void update(long elapsed)
	{
		frameCounter++;
		if (subState == 0)
		{
			load();
			return;
		}
		// While paused, only the pause menu runs; effects, cells and timers stand still.
		if (paused)
		{
			updatePause();
			return;
		}
		updateEffects();
		for (int r = 0; r < ROWS; r++)
		{
			for (int c = 0; c < COLS; c++)
			{
				cells[r][c].update();
				cells[r][c].e.update();
			}
		}
		// Animations keep running for 61 updates, or until exitReached, before finishLevel.
		if (subState == 2)
		{
			if (++endTicks > 60 || exitReached)
				finishLevel();
			return;
		}
		// Timers run even while the board animates; step and input wait until nothing is busy.
		levelTime += (int) elapsed;
		tick((int) elapsed);
		if (busy())
			return;
		step();
		// Keys act only while the board is idle and no end has started.
		if (phase == 0 && subState == 1)
			handleKeys();
	}

	/**
	 * The timers and the HUD values of the game mode.
	 */
	static void tick(int elapsed)
	{
		if (mode == 1)
		{
			if (bonusActive)
			{
				// The bonus starts at 1000 and loses elapsed / 10 per call, and the gauge shows
				// what is left; calls with elapsed under 10 take nothing off.
				bonusTime -= elapsed / 10;
				if (bonusTime <= 0)
				{
					bonusActive = false;
					bonusTime = 0;
					fillRate = 0;
				}
				else
				{
					fillRate = bonusTime;
				}
			}
			else if (fillRate >= 1000)
			{
				bonusActive = true;
				bonusTime = 1000;
			}
			// The mode 1 clock stands still during the bonus.
			timerPaused = bonusActive;
		}
		if ((mode == 1 || mode == 3) && !timerPaused)
		{
			timeLeft -= elapsed;
			if (timeLeft < 0)
				timeLeft = 0;
		}
		if (mode == 1)
		{
			// Bit 1 of blinkFlags marks the last 10000 of mode 1 time.
			if (timeLeft < 10000)
				blinkFlags |= 1;
			else
				blinkFlags &= ~1;
		}
		if (mode == 2)
			riseTimer += elapsed;
		// The types are the third values of the HUD records; for example, type 2 is the first
		// record of every mode.
		EventTable.setValueByType(2, score);
		EventTable.setValueByType(1, cascade > 1 ? cascade : 1);
		EventTable.setValueByType(3, timeLeft);
		EventTable.setValueByType(6, currentHeight - minHeight);
		EventTable.setValueByType(11, Math.max(0, goal - progress));
	}

	/**
	 * One step of the board: lines clear, then the board refills, then (with nothing left to
	 * clear) the game mode's end and level are checked.
	 */
	static void step()
	{
		if (phase == 1)
		{
			boolean[][] marked = new boolean[ROWS][COLS];
			int[][] spec = new int[ROWS][COLS];
			for (int r = 0; r < ROWS; r++)
				Effect.fillArray(spec[r], -1);
			// When lines are found they are cleared and a refill follows; the cascade round rises
			// with each round of the same move.
			if (findLines(marked, spec) > 0)
			{
				cascade++;
				if (cascade > killStreak)
					killStreak = cascade;
				clearMarked(marked, spec);
				// Later rounds put specials at a run's second cell, because the swap target no
				// longer applies.
				swapRow = -1;
				phase = 2;
				return;
			}
			// No more lines, so the move has settled.
			if (moveScore > bestMove)
				bestMove = moveScore;
			moveScore = 0;
			cascade = 0;
			phase = 0;
			checkLevel();
			// When no move is left, mode 0 ends once a move has been made; a board dealt without
			// moves, and any other mode, is dealt again and checked.
			if (subState == 1 && !hasMove())
			{
				if (mode == 0 && moves > 0)
					endLevel();
				else
				{
					deal();
					phase = 1;
				}
			}
		}
		else if (phase == 2)
		{
			refill();
			phase = 1;
		}
		else if ((mode == 1 || mode == 3) && timeLeft <= 0)
		{
			endLevel();
		}
		else if (mode == 2 && riseTimer >= 15000 - 1000 * Math.min(playerLevel, 10))
		{
			// Mode 2 rises every 15000 minus 1000 per level, up to level 10; level 3 waits 12000,
			// and level 10 and above 5000.
			riseTimer = 0;
			riseRows();
			// Blocks in row 0 end the game; otherwise a refill settles the shifted pieces.
			if (currentHeight == 0)
				endLevel();
			else
				phase = 2;
		}
	}

	/**
	 * The level goes up when its goal is met; the end comes when the time is out.
	 */
	static void checkLevel()
	{
		if ((mode == 0 || mode == 3) && progress >= goal)
		{
			playerLevel++;
			progress = 0;
			// The next goal comes from the raised level; for example, mode 0 at level 3 needs 35.
			// Mode 3 also restores the full time.
			goal = mode == 3 ? 4 + playerLevel : 20 + 5 * playerLevel;
			if (mode == 3)
				timeLeft = timeLimit * 1000;
			if (playerLevel >= 10)
				secretUnlocked = true;
			GameCanvas.openMusic((short) 7, 0);
		}
		// This catches a timeout that came during a cascade, since step only checks time on an
		// idle board.
		if ((mode == 1 || mode == 3) && timeLeft <= 0)
			endLevel();
	}

	static void endLevel()
	{
		// subState 2 stops key and pointer input and starts the end count in update.
		subState = 2;
		endTicks = 0;
		deselect();
		GameCanvas.openMusic((short) 5, 0);
		GameCanvas.vibrate(300);
	}

	/**
	 * The results go into the statistics and the high score; the menus come back at their
	 * retry screen.
	 */
	static void recordResults()
	{
		long[] logs = GameCanvas.logs;
		// logs[0] keeps the best single-move score; logs[1] and logs[2] keep the best levels of
		// modes 3 and 0.
		if (bestMove > logs[0])
			logs[0] = bestMove;
		if (mode == 3 && playerLevel > logs[1])
			logs[1] = playerLevel;
		if (mode == 0 && playerLevel > logs[2])
			logs[2] = playerLevel;
		// logs[12] counts played levels and logs[13] the levels gained in them.
		logs[12]++;
		logs[13] += playerLevel - startPlayerLevel;
		// Play time is carried into seconds (logs[16]), minutes (logs[15]) and hours (logs[14]).
		// For example, 50 stored seconds plus a levelTime of 25000 give 75, so logs[16] becomes 15
		// and one minute carries. logs[11] holds the total in minutes.
		long secs = logs[16] + levelTime / 1000;
		long mins = logs[15] + secs / 60;
		logs[16] = secs % 60;
		logs[15] = mins % 60;
		logs[14] += mins / 60;
		logs[11] = logs[14] * 60 + logs[15];
		levelTime = 0;
		if (score > GameCanvas.highScore[mode])
			GameCanvas.highScore[mode] = score;
	}

	private static void finishLevel()
	{
		recordResults();
		GameCanvas.updateMedals();
		GameCanvas.saveProgress();
		// An ended level leaves no resume record, and retryPending is set, unlike in quitLevel.
		Renderer.deleteRecord(2 + mode);
		retryPending = true;
		GameCanvas.setState(6);
	}

	private static void load()
	{
		// Two slots per call, starting at index 2 * stageProgress; the 28 slots take 14 calls, the
		// 15th call loads none, and then the board is built.
		for (int i = stageProgress * 2; i < stageProgress * 2 + 2 && i < SLOTS.length; i++)
		{
			ResourceLoader.loadSprite(SLOTS[i]);
		}
		if (++stageProgress < 15)
			return;
		newBoard();
		// A record shorter than SAVE_SIZE is not restored, and a fresh board is dealt.
		if (saved != null && saved.length >= SAVE_SIZE)
			restore(saved);
		else
			deal();
		// The resume data is used only once.
		saved = null;
		for (int i = 3; i < 12; i++)
			GameCanvas.registerSound((short) i);
		subState = 1;
	}

	/**
	 * The board and the values needed to go on: three 8x8 layers (kinds, modes, tiles) through
	 * GameCanvas.flattenMatrix, then ten ints.
	 */
	static byte[] saveBoard()
	{
		byte[][] kinds = new byte[ROWS][COLS];
		byte[][] modes = new byte[ROWS][COLS];
		byte[][] tiles = new byte[ROWS][COLS];
		for (int r = 0; r < ROWS; r++)
		{
			for (int c = 0; c < COLS; c++)
			{
				kinds[r][c] = cells[r][c].e.getFrameIndex();
				modes[r][c] = cells[r][c].e.getMode();
				tiles[r][c] = cells[r][c].piece;
			}
		}
		byte[] out = new byte[SAVE_SIZE];
		// The layers go at offsets 0, 64 and 128, and each flattened matrix is taken as 64 bytes.
		System.arraycopy(GameCanvas.flattenMatrix(kinds), 0, out, 0, 64);
		System.arraycopy(GameCanvas.flattenMatrix(modes), 0, out, 64, 64);
		System.arraycopy(GameCanvas.flattenMatrix(tiles), 0, out, 128, 64);
		// The order of these ten values must match the reads in restore, where int i is at 192 + 4
		// * i.
		int[] values = { score, playerLevel, progress, goal, timeLeft, ratingCount, fillRate, bonusTime, riseTimer, levelTime };
		for (int i = 0; i < values.length; i++)
			GameCanvas.writeIntToBuffer(values[i], out, 192 + 4 * i);
		return out;
	}

	static void restore(byte[] data)
	{
		byte[][][] layer = new byte[3][][];
		for (int i = 0; i < 3; i++)
		{
			byte[] part = new byte[64];
			System.arraycopy(data, 64 * i, part, 0, 64);
			layer[i] = GameCanvas.toMatrix(part);
		}
		for (int r = 0; r < ROWS; r++)
		{
			for (int c = 0; c < COLS; c++)
			{
				cells[r][c].piece = layer[2][r][c];
				// Empty cells get state -1 and pieces state 7.
				cells[r][c].setup(layer[0][r][c], layer[0][r][c] < 0 ? -1 : 7, layer[1][r][c]);
			}
		}
		score = GameCanvas.readInt(192, data);
		playerLevel = GameCanvas.readInt(196, data);
		progress = GameCanvas.readInt(200, data);
		goal = GameCanvas.readInt(204, data);
		timeLeft = GameCanvas.readInt(208, data);
		ratingCount = GameCanvas.readInt(212, data);
		fillRate = GameCanvas.readInt(216, data);
		bonusTime = GameCanvas.readInt(220, data);
		riseTimer = GameCanvas.readInt(224, data);
		levelTime = GameCanvas.readInt(228, data);
		// Bonus mode is inferred from a running bonus time; timeLimit keeps newBoard's value for
		// the mode.
		bonusActive = bonusTime > 0;
		// Level gains are counted from the resumed level.
		startPlayerLevel = playerLevel;
		currentHeight = blockTop();
		// Phase 2 starts with a refill, which closes any gaps in the saved board before lines are
		// checked.
		phase = 2;
	}

	private static void select(int r, int c)
	{
		deselect();
		if (kind(r, c) < 0)
			return;
		selRow = r;
		selCol = c;
		// State 1 marks the selection; deselect resets only that state, so a piece that has begun
		// another animation keeps it.
		cells[r][c].e.setState(1);
	}

	private static void deselect()
	{
		if (selRow >= 0 && cells[selRow][selCol].e.getCurrentState() == 1)
			cells[selRow][selCol].e.setState(0);
		selRow = -1;
	}

	private static void handleKeys()
	{
		if (GameCanvas2.isPressed(0x880000))
		{
			paused = true;
			pauseIndex = 0;
			return;
		}
		int dr = 0;
		int dc = 0;
		if (GameCanvas2.isPressed(0x201))
			dr = -1;
		else if (GameCanvas2.isPressed(0x8002))
			dr = 1;
		else if (GameCanvas2.isPressed(2052))
			dc = -1;
		else if (GameCanvas2.isPressed(8200))
			dc = 1;
		if (dr != 0 || dc != 0)
		{
			// With a selection, a direction tries that swap instead of moving the cursor; trySwap
			// deselects either way and refuses off-board targets.
			if (selRow >= 0)
			{
				trySwap(selRow, selCol, selRow + dr, selCol + dc);
			}
			else
			{
				// The cursor is clamped to the board.
				cursorRow = Math.max(0, Math.min(ROWS - 1, cursorRow + dr));
				cursorCol = Math.max(0, Math.min(COLS - 1, cursorCol + dc));
			}
		}
		else if (GameCanvas2.isPressed(0x1030))
		{
			// Fire on the selected cell deselects it; fire on any other cell selects the cursor
			// cell.
			if (selRow == cursorRow && selCol == cursorCol)
				deselect();
			else
				select(cursorRow, cursorCol);
		}
	}

	private static void updatePause()
	{
		// Up and down toggle between the two entries, 0 to resume and 1 to quit.
		if (GameCanvas2.isPressed(0x201) || GameCanvas2.isPressed(0x8002))
			pauseIndex = 1 - pauseIndex;
		else if (GameCanvas2.isPressed(0x880000))
			paused = false;
		else if (GameCanvas2.isPressed(0x1030))
			choosePause();
	}

	private static void choosePause()
	{
		if (pauseIndex == 0)
		{
			paused = false;
			return;
		}
		// Entry 1 saves the board and leaves.
		quitLevel();
	}

	/**
	 * Leaves the level for the menus; the board is kept in record 2 + game mode for
	 * startLevel(level, true).
	 */
	static void quitLevel()
	{
		Renderer.writeRecord(2 + mode, saveBoard());
		paused = false;
		// retryPending is false here, unlike in finishLevel.
		retryPending = false;
		GameCanvas.setState(6);
	}

	public final void draw(Graphics2 g)
	{
		if (subState == 0)
		{
			GameCanvas.drawOverlay(g, false);
			return;
		}
		g.setColor(0x101830);
		g.fillRect(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		// HUD records are drawn in two passes: false before the board and true after it.
		EventTable.drawRecords(false);
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLS; c++)
				if (cellFlags[r][c] != 16)
					cells[r][c].refresh();
		// Pieces dropping in from above are hidden until they reach the board.
		g.setClip(originX, originY, COLS * 40, ROWS * 40);
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLS; c++)
				cells[r][c].e.syncSprites();
		for (int r = 0; r < ROWS; r++)
			for (int c = 0; c < COLS; c++)
				cells[r][c].e.syncEffects();
		g.setClip(0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
		if (subState == 1 && !paused)
		{
			// Cursor frame 40 and selection frame 41 of sprite 9, both drawn at the cell's
			// top-left corner.
			ResourceLoader.sprites[9].drawAt(40, originX + cursorCol * 40, originY + cursorRow * 40, 0);
			if (selRow >= 0)
				ResourceLoader.sprites[9].drawAt(41, originX + selCol * 40, originY + selRow * 40, 0);
		}
		drawEffects();
		EventTable.drawRecords(true);
		int cx = GameCanvas.SCREEN_WIDTH >> 1;
		int cy = GameCanvas.SCREEN_HEIGHT >> 1;
		if (subState == 2)
		{
			g.setColor(0x000000);
			g.fillRect(cx - 200, cy - 25, 400, 50);
			Renderer.selectImage(GameCanvas.resources[0]);
			// Text 401 for the timed modes, 402 for mode 2 and 400 for mode 0.
			GameCanvas.drawTextById(mode == 1 || mode == 3 ? 401 : mode == 2 ? 402 : 400, cx, cy, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (paused)
		{
			GameCanvas.drawShade(g, 0, 0, GameCanvas.SCREEN_WIDTH, GameCanvas.SCREEN_HEIGHT);
			// The highlighted entry is drawn with resources[0] and the other with resources[1].
			Renderer.selectImage(GameCanvas.resources[pauseIndex == 0 ? 0 : 1]);
			GameCanvas.drawTextById(403, cx, cy - 30, Graphics.HCENTER | Graphics.VCENTER);
			Renderer.selectImage(GameCanvas.resources[pauseIndex == 1 ? 0 : 1]);
			GameCanvas.drawTextById(404, cx, cy + 30, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	public final void onPointer(int x, int y, int kind)
	{
		if (subState != 1)
			return;
		// Positions left of or above the board become -1, because integer division would round a
		// small negative offset to 0; x = originX - 10 would otherwise hit column 0.
		int c = x < originX ? -1 : (x - originX) / 40;
		int r = y < originY ? -1 : (y - originY) / 40;
		boolean inside = r >= 0 && c >= 0 && r < ROWS && c < COLS;
		if (paused)
		{
			if (kind == 0)
			{
				// While paused, a press in the upper half resumes and a press in the lower half
				// quits.
				pauseIndex = y < (GameCanvas.SCREEN_HEIGHT >> 1) ? 0 : 1;
				choosePause();
			}
			return;
		}
		if (kind == 0)
		{
			// The press point is kept for swipes even when the press is outside the board or the
			// board is busy.
			startX = x;
			startY = y;
			dragDone = false;
			if (!inside || phase != 0 || busy())
				return;
			cursorRow = r;
			cursorCol = c;
			// Pressing a neighbour of the selection swaps with it and uses up the swipe.
			if (selRow >= 0 && Math.abs(selRow - r) + Math.abs(selCol - c) == 1)
			{
				dragDone = true;
				trySwap(selRow, selCol, r, c);
			}
			else if (selRow == r && selCol == c)
				deselect();
			else
				select(r, c);
		}
		else if (GameCanvas.swipeEnabled && !dragDone && selRow >= 0 && phase == 0)
		{
			// Any other pointer kind is a drag: once it moves more than 20 px from the press, one
			// swap goes along the larger axis. For example, dx 30 and dy -10 swap with the right
			// neighbour.
			int dx = x - startX;
			int dy = y - startY;
			if (Math.abs(dx) > 20 || Math.abs(dy) > 20)
			{
				dragDone = true;
				if (Math.abs(dx) > Math.abs(dy))
					trySwap(selRow, selCol, selRow, selCol + (dx > 0 ? 1 : -1));
				else
					trySwap(selRow, selCol, selRow + (dy > 0 ? 1 : -1), selCol);
			}
		}
	}

	public final void onPointerUp(int x, int y, int kind)
	{
		// After a release, a drag cannot swap until the next press.
		dragDone = true;
	}

	/**
	 * True while the level is being played and can be paused.
	 */
	public final boolean canPause()
	{
		return subState == 1 && !paused;
	}

	public final void pause()
	{
		paused = true;
		pauseIndex = 0;
	}

	public final boolean isExitSaveEnabled()
	{
		return exitSave;
	}

	public final void setExitSave(boolean on)
	{
		exitSave = on;
	}

	public static void pushEffect(Effect e)
	{
		// Appends at the tail after walking the list, so effects update and draw in the order they
		// were added.
		e.prev = null;
		e.next = null;
		if (effects == null)
		{
			effects = e;
			return;
		}
		Effect last = effects;
		while (last.next != null)
			last = last.next;
		last.next = e;
		e.prev = last;
	}

	public static void addFirst(Effect e)
	{
		e.prev = null;
		e.next = effects;
		if (effects != null)
			effects.prev = e;
		effects = e;
	}

	public static void updateEffects()
	{
		// All alive effects update first, then a second walk unlinks the dead ones; an unlinked
		// effect keeps its next, so the walk goes on from it.
		for (Effect fx = effects; fx != null; fx = fx.next)
		{
			if (fx.alive)
				fx.update();
		}
		for (Effect fx = effects; fx != null; fx = fx.next)
		{
			if (!fx.alive)
			{
				if (fx.prev != null)
					fx.prev.next = fx.next;
				else
					effects = fx.next;
				if (fx.next != null)
					fx.next.prev = fx.prev;
			}
		}
	}

	public static void drawEffects()
	{
		for (Effect fx = effects; fx != null; fx = fx.next)
		{
			// Types 34 to 41 draw themselves, 5, 6, 13 and 32 draw as bolts, 3 and 14 as numbers,
			// and 8 not at all; the rest use their animations or a sprite frame.
			switch (fx.type)
			{
				case 34:
				case 35:
				case 36:
				case 37:
				case 38:
				case 39:
				case 40:
				case 41:
					fx.render();
					continue;
				case 5:
				case 6:
				case 13:
				case 32:
					fx.drawBolt(1, 10, 8, 12);
					continue;
				case 3:
				case 14:
					Effect.drawNumber(fx.param, fx.posX, fx.posY, fx.spriteId, false);
					continue;
				case 8:
					continue;
			}
			// The moving types keep 8 (type 10: 6) fractional bits; the rest are in pixels.
			int shift = 8;
			if (fx.type == 10)
				shift = 6;
			else if (fx.type <= 2 || fx.type == 9 || fx.type == 29 || fx.type == 31 || fx.type == 33 || fx.type == 42)
				shift = 0;
			// Type 9 is drawn offset by velX.
			int x = (fx.posX >> shift) + (fx.type == 9 ? fx.velX : 0);
			int y = fx.posY >> shift;
			if (fx.subAnim != null)
				fx.subAnim.draw(x, y);
			if (fx.anim != null)
				fx.anim.draw(x, y);
			else if (ResourceLoader.sprites[fx.spriteId] != null)
				ResourceLoader.sprites[fx.spriteId].drawAt(fx.param, x, y, 0);
		}
	}

	public static int randomBetween(int a, int b)
	{
		// The bounds may come in either order.
		if (a > b)
		{
			int t = a;
			a = b;
			b = t;
		}
		// Clearing the sign bit keeps the remainder non-negative, and both bounds are included:
		// (0, 6) gives 0 to 6.
		return a + (random.nextInt() & 0x7fffffff) % (b - a + 1);
	}

	/**
	 * Which parts (2 head, 4 arm, 8 glow, 16 tail) a piece of the given frame index and mode
	 * draws besides its body.
	 */
	public static boolean hasBit(byte frameIndex, byte mode, int bit)
	{
		// For example, mode 5 gives 20, so bits 4 and 16 are set; modes outside 0 to 7 and empty
		// pieces give false.
		return frameIndex >= 0 && mode >= 0 && mode < PARTS.length && (PARTS[mode] & bit) != 0;
	}
}

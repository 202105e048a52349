/*
 * Drives the board rules in Settings directly, without the frame loop. level builds a board with
 * no line and no move, set places single kinds, and settle advances effects and cells until the
 * board is idle. The tests cover line finding, swaps and refills, the special piece, each mode's
 * end condition, and saving and restoring a board.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class LevelRulesTest
{
	@Before
	public void board() throws Exception
	{
		// the level's sounds and vibration go through the host
		Host.start();
		// Sprite slots 1 to 36 are loaded before any level is built; slot 0 is not.
		for (int slot = 1; slot < 37; slot++)
			ResourceLoader.loadSprite(slot);
		level(0);
	}

	private static void level(int gameMode)
	{
		Settings.gameMode = gameMode;
		Settings.startLevel((byte) 1, false);
		// newBoard runs before the loop below, which overwrites every unblocked cell; row 0, for
		// example, gets the kinds 0, 1, 2, 6, 0, 1, 5, 6.
		Settings.newBoard();
		// no line and no swap that makes one: kinds repeat only every third cell
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++)
				if (!Settings.blocked(r, c))
					Settings.cells[r][c].setup((byte) ((c + 3 * r + 3 * (c / 3)) % 7), 0, (byte) 0);
	}

	private static void set(int r, int c, int k)
	{
		// Both setup arguments after the kind stay 0, so a cell set this way is plain.
		Settings.cells[r][c].setup((byte) k, 0, (byte) 0);
	}

	private static void settle()
	{
		// The loop stops after 200 rounds, so a board that never settles ends the test instead of
		// hanging it. step is called only while nothing is busy.
		Settings.subState = 1;
		for (int i = 0; i < 200 && (Settings.phase != 0 || Settings.busy()); i++)
		{
			Settings.updateEffects();
			for (int r = 0; r < 8; r++)
				for (int c = 0; c < 8; c++)
				{
					Settings.cells[r][c].update();
					Settings.cells[r][c].e.update();
				}
			if (!Settings.busy())
				Settings.step();
		}
	}

	@Test
	public void linesOfThreeClearAndLongerLinesLeaveSpecials()
	{
		Settings.subState = 1;
		// The built board offers no move at all.
		assertFalse(Settings.hasMove());
		boolean[][] m = new boolean[8][8];
		int[][] spec = new int[8][8];
		for (int r = 0; r < 8; r++)
			Effect.fillArray(spec[r], -1);
		assertEquals(0, Settings.findLines(m, spec));
		set(7, 0, 5);
		set(7, 1, 5);
		set(7, 2, 5);
		set(7, 3, 5);
		// Four cells of kind 5 on row 7, columns 0 to 3, give a count of 4. They mark m[7][3] but
		// leave row 6 unmarked, and they put 0 into spec[7][1].
		assertEquals(4, Settings.findLines(m, spec));
		assertTrue(m[7][3] && !m[6][0]);
		assertEquals(0, spec[7][1]);
	}

	@Test
	public void swapWithoutLineGoesBackAndClearedCellsRefill()
	{
		// A swap that forms no line returns false, and afterwards cell (0,0)'s effect is in state
		// 4.
		assertFalse(Settings.trySwap(0, 0, 0, 1));
		assertEquals(4, Settings.cells[0][0].e.getCurrentState());
		set(2, 0, 6);
		set(2, 1, 6);
		set(1, 2, 6);
		// The swap turns row 2, columns 0 to 2, into three 6s. Clearing them drops (1,2) down one
		// row and brings the kind now at (0,2) into (1,2).
		int above = Settings.kind(0, 2);
		assertTrue(Settings.trySwap(1, 2, 2, 2));
		settle();
		assertTrue(Settings.score > 0);
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 8; c++)
				assertTrue(Settings.kind(r, c) >= 0);
		assertEquals(above, Settings.kind(1, 2));
	}

	@Test
	public void lineOfFiveLeavesThePieceThatClearsAKind()
	{
		for (int c = 0; c < 5; c++)
			set(0, c, 2);
		// Phase 1 makes settle process the five cells placed by hand.
		Settings.phase = 1;
		settle();
		// The line of five on row 0 leaves kind 7 at column 1.
		assertEquals(7, Settings.kind(0, 1));
		int other = Settings.kind(1, 1);
		int n = 0;
		for (int i = 0; i < 64; i++)
			if (Settings.kind(i / 8, i % 8) == other)
				n++;
		int before = Settings.score;
		assertTrue(Settings.trySwap(0, 1, 1, 1));
		settle();
		// Swapping kind 7 with (1,1) clears each of the n cells of that cell's kind plus one more,
		// scoring at least 50 per cleared cell.
		assertTrue(Settings.score - before >= 50 * (n + 1));
		for (int i = 0; i < 64; i++)
			assertTrue(Settings.kind(i / 8, i % 8) != 7);
	}

	@Test
	public void eachModeEndsOnItsCondition()
	{
		Settings.subState = 1;
		// Mode 0 with one move left ends after a single step, which puts subState at 2.
		Settings.moves = 1;
		Settings.phase = 1;
		Settings.step();
		assertEquals(2, Settings.subState);
		// Modes 1 and 3 end once a tick of the whole remaining time drains the clock.
		for (int mode = 1; mode < 4; mode += 2)
		{
			level(mode);
			Settings.subState = 1;
			Settings.phase = 0;
			Settings.tick(Settings.timeLeft);
			Settings.step();
			assertEquals(2, Settings.subState);
		}
		level(2);
		Settings.subState = 1;
		// Mode 2 starts at height 5, and each step with riseTimer at 15000 lowers it by one; after
		// five steps it is 0 and the level has ended.
		assertEquals(5, Settings.currentHeight);
		for (int i = 0; i < 5; i++)
		{
			Settings.phase = 0;
			Settings.riseTimer = 15000;
			Settings.step();
		}
		assertEquals(0, Settings.currentHeight);
		assertEquals(2, Settings.subState);
	}

	@Test
	public void savedBoardComesBackAsItWas()
	{
		set(3, 3, 7);
		// The last setup argument of 4 comes back as getMode() after the restore.
		Settings.cells[3][3].setup((byte) 7, 0, (byte) 4);
		Settings.score = 1234;
		byte[] data = Settings.saveBoard();
		int[] kinds = new int[64];
		for (int i = 0; i < 64; i++)
			kinds[i] = Settings.kind(i / 8, i % 8);
		// Rebuilding the board first means the checks pass only if restore writes the kinds, the
		// mode and the score back.
		level(0);
		Settings.restore(data);
		for (int i = 0; i < 64; i++)
			assertEquals(kinds[i], Settings.kind(i / 8, i % 8));
		assertEquals(4, Settings.cells[3][3].e.getMode());
		assertEquals(1234, Settings.score);
	}
}

/*
 * Plays levels through the running game with taps and key presses. play starts a level and waits
 * until the board is idle. The first test finds a horizontal swap that makes a line, taps its two
 * cells and then ends the level by emptying the clock. The second leaves a level from its pause
 * screen and resumes it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest
{
	private static void play(int gameMode, boolean resume) throws Exception
	{
		Host.toMenus();
		Settings.gameMode = gameMode;
		GameCanvas.startLevel((byte) 1, resume);
		// If the level opens in state 9, one key press moves past it.
		if (GameCanvas.gameState == 9)
			Host.press(0x80000);
		Host.waitFor(new Host.Condition()
		{
			public boolean holds()
			{
				return Settings.subState == 1 && Settings.phase == 0 && !Settings.busy();
			}
		});
	}

	private static int[] kinds()
	{
		int[] k = new int[64];
		for (int i = 0; i < 64; i++)
			k[i] = Settings.kind(i / 8, i % 8);
		return k;
	}

	private static void tapCell(int r, int c) throws InterruptedException
	{
		Host.tap(Settings.centreX(c), Settings.centreY(r));
	}

	@Test
	public void swapByTouchScoresAndTheLevelEndsIntoTheStatistics() throws Exception
	{
		play(1, false);
		done:
		for (int r = 0; r < 8; r++)
			for (int c = 0; c < 7; c++)
			{
				// A fresh grid for each candidate, since the trial swap below alters g.
				int[][] g = toGrid(kinds());
				int a = g[r][c];
				g[r][c] = g[r][c + 1];
				g[r][c + 1] = a;
				// Only right-hand neighbours are tried, which is why c stops at 6.
				if (Settings.lineAt(g, r, c) || Settings.lineAt(g, r, c + 1))
				{
					tapCell(r, c);
					tapCell(r, c + 1);
					break done;
				}
			}
		Host.waitFor(new Host.Condition()
		{
			public boolean holds()
			{
				return Settings.score > 0;
			}
		});
		// The counter is read before the level ends; finishing must raise it by exactly one.
		long games = GameCanvas.logs[12];
		Settings.timeLeft = 0;
		Host.waitFor(new Host.Condition()
		{
			public boolean holds()
			{
				return GameCanvas.gameState != 8;
			}
		});
		assertEquals(games + 1, GameCanvas.logs[12]);
		assertEquals(Settings.score, GameCanvas.highScore[1]);
		// A finished level leaves save slot 1 empty and records its score as the mode's high
		// score.
		assertTrue(GameCanvas.isSlotEmpty(1));
	}

	private static int[][] toGrid(int[] k)
	{
		int[][] g = new int[8][8];
		for (int i = 0; i < 64; i++)
			g[i / 8][i % 8] = k[i];
		return g;
	}

	@Test
	public void levelLeftFromPauseIsResumedAsItWas() throws Exception
	{
		play(0, false);
		int[] before = kinds();
		GameCanvas.host.pressKey(0x80000);
		Thread.sleep(200);
		// The key press and the tap at (320, 300) leave the level from its pause screen.
		Host.tap(320, 300);
		Host.waitFor(new Host.Condition()
		{
			public boolean holds()
			{
				return GameCanvas.gameState != 8;
			}
		});
		// Leaving this way keeps slot 0 filled, so the resumed level's cells must equal the saved
		// ones.
		assertFalse(GameCanvas.isSlotEmpty(0));
		play(0, true);
		assertArrayEquals(before, kinds());
	}
}

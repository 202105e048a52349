package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Names fix the run order a to e, since all tests share one running game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HowToTest
{
	/**
	 * Reads a private field by reflection; o is null for a static field.
	 */
	private static Object get(Class c, Object o, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static int field(BoardScreen b, String name) throws Exception
	{
		return ((Integer) get(BoardScreen.class, b, name)).intValue();
	}

	/**
	 * The board the how-to screen shows, held in GameCanvas's static howTo.
	 */
	private static BoardScreen board() throws Exception
	{
		return (BoardScreen) get(GameCanvas.class, null, "howTo");
	}

	/** A board of the given mode, driven one tick at a time outside the frame loop. */
	private static BoardScreen demo(int mode, int level) throws Exception
	{
		Host.toMenus();
		Settings.gameMode = mode;
		BoardScreen b = new BoardScreen();
		b.init();
		b.curLevel = level;
		b.reset();
		return b;
	}

	/** Taps until the page changes; a tap between a frame's update and its end is not seen. */
	private static void tapUntil(int x, int y, final int level) throws Exception
	{
		// At most 50 taps; the assertion fails if the page never changes.
		for (int i = 0; i < 50 && board().curLevel != level; i++)
			Host.tap(x, y);
		assertEquals(level, board().curLevel);
	}

	/**
	 * A reflection error counts as not there yet, so a wait simply goes on.
	 */
	private static Host.Condition page(final int level)
	{
		return new Host.Condition()
		{
			public boolean holds()
			{
				try
				{
					return board().curLevel == level;
				}
				catch (Exception e)
				{
					return false;
				}
			}
		};
	}

	/**
	 * Scroll line of a text page, read from GameCanvas's subState.
	 */
	private static int line() throws Exception
	{
		return ((Integer) get(GameCanvas.class, null, "subState")).intValue();
	}

	@Test
	public void a_eachModeShowsItsDemoPagesByKeysAndTouchAndClosesBack() throws Exception
	{
		Host.toMenus();
		// Every mode 0 to 3 gets the same checks.
		for (int mode = 0; mode < 4; mode++)
		{
			Settings.gameMode = mode;
			GameCanvas.openHowTo(7);
			Host.waitForState(9);
			final BoardScreen b = board();
			// the demonstration runs on its own
			Host.waitFor(new Host.Condition()
			{
				public boolean holds()
				{
					try
					{
						return field(b, "step") == 3;
					}
					catch (Exception e)
					{
						return false;
					}
				}
			});
			// Mode 3 ends on page 3, the others on page 4.
			int last = mode == 3 ? 3 : 4;
			Host.pressUntil(4, page(last));
			// the last page is a text page: its panel and arrows are the touch targets
			Host.waitFor(new Host.Condition()
			{
				public boolean holds()
				{
					return HudState.panelHeight > 0;
				}
			});
			// The right arrow wraps the last page to the first; the left arrow wraps back.
			tapUntil(HudState.rightArrowX + 10, HudState.arrowY, 0);
			tapUntil(HudState.leftArrowX, HudState.arrowY, last);
			// Key 8 also steps past the last page to 0, then on to 1.
			Host.pressUntil(8, page(0));
			Host.pressUntil(8, page(1));
			// The close key is pressed only after inputLock clears.
			Host.waitFor(new Host.Condition()
			{
				public boolean holds()
				{
					return !BoardScreen.inputLock;
				}
			});
			// 0x80000 closes the how-to back to the menus, state 7.
			Host.press(0x80000);
			assertEquals(7, GameCanvas.gameState);
		}
	}

	@Test
	public void e_firstStartOfAModeShowsItsHowToThenTheLevel() throws Exception
	{
		Host.toMenus();
		Settings.gameMode = 2;
		GameCanvas.startLevel((byte) 1, false);
		Host.waitForState(9);
		Host.press(0x10);
		Host.waitForState(8);
		// Seeing the how-to once sets the flag of mode 2.
		assertFalse(GameCanvas.isFlagClear(2));
	}

	@Test
	public void b_textPagesScrollByKeysAndDragAndWrap() throws Exception
	{
		Host.toMenus();
		Settings.gameMode = 0;
		GameCanvas.openHowTo(7);
		Host.pressUntil(4, page(4));
		// Key bit 2 scrolls down a line, bit 1 up.
		Host.pressUntil(2, new Host.Condition()
		{
			public boolean holds()
			{
				try
				{
					return line() == 2;
				}
				catch (Exception e)
				{
					return false;
				}
			}
		});
		// up from the first line wraps to the last
		Host.pressUntil(1, new Host.Condition()
		{
			public boolean holds()
			{
				try
				{
					return line() > 2;
				}
				catch (Exception e)
				{
					return false;
				}
			}
		});
		int last = line();
		// a drag upward on the panel scrolls back
		int x = HudState.panelX + 50;
		int y = HudState.panelY + 100;
		GameCanvas.host.handlePointerPressed(x, y);
		// Dragged again every 30 ms, at most 100 times, until the scroll line moves.
		for (int i = 0; i < 100 && line() == last; i++)
		{
			GameCanvas.host.handlePointerDragged(x, y - 30);
			Thread.sleep(30);
		}
		GameCanvas.host.handlePointerReleased(x, y - 30);
		assertTrue(line() < last);
		Host.press(0x80000);
	}

	@Test
	public void c_timelineRunsItsStepsInOrderThenResetsTheBoard() throws Exception
	{
		BoardScreen b = demo(0, 1);
		Cell[][] xy = (Cell[][]) get(BoardScreen.class, b, "xy");
		int[] order = { 0, 1, 2, 3, 4, 5, 6 };
		// Updates of 30 ms each step lasts: 11 means step 0 ends on the 11th update, at 330 ms.
		int[] ticks = { 11, 11, 11, 6, 26, 26, 3 };
		for (int i = 0; i < order.length; i++)
		{
			for (int t = 0; t < ticks[i]; t++)
			{
				assertEquals(order[i], field(b, "step"));
				if (i == 6)
					assertEquals(-1, xy[0][0].e.getCurrentState());
				b.update(30);
			}
		}
		// the last entry ends in a reset: step 0 again and the board laid out anew
		assertEquals(0, field(b, "step"));
		assertEquals(0, field(b, "eTBIndex"));
		assertEquals(0, xy[0][0].e.getCurrentState());
		assertFalse(BoardScreen.inputLock);
		assertEquals(1, b.curLevel);
	}

	@Test
	public void d_modeOneTimerCountsDownAndRestartsWhenOut() throws Exception
	{
		BoardScreen b = demo(1, 0);
		// Mode 1 page 0 starts with 22 seconds; each 1000 ms update takes one.
		for (int s = 1; s <= 22; s++)
		{
			b.update(1000);
			assertEquals(22 - s, field(b, "timeLeft"));
		}
		// The 23rd second runs the clock past zero.
		b.update(1000);
		// past zero the demonstration restarts with a full clock
		assertEquals(0, field(b, "elapsed"));
		assertEquals(0, field(b, "step"));
		b.curLevel = 1;
		b.reset();
		for (int s = 1; s < 10; s++)
			b.update(1000);
		// Page 1 starts with 14 seconds, so 9 seconds later 5 are left.
		assertEquals(14 - 9, field(b, "timeLeft"));
		b.update(1000);
		// the bonus bar filling its 10 seconds restarts it too
		assertEquals(0, field(b, "surviveTime"));
	}
}

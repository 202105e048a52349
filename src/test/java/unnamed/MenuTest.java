/*
 * Drives the menus through key presses and taps, checking Entity's selection and screen numbers
 * and HudState's layout values. Methods run in name order, and each starts on the screen the
 * previous one left, so reordering or skipping a test changes what the next one sees. Saved
 * options and statistics are read back from the records to confirm what a restart would load.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	/**
	 * Key bits for the menu moves used below.
	 */
	private static final int UP = 0x200, DOWN = 0x8000, OK = 0x10, RIGHT = 8, BACK = 0x800000;

	private static void until(int bit, Host.Condition c) throws InterruptedException
	{
		Host.pressUntil(bit, c);
	}

	private static void row(int i) throws InterruptedException
	{
		// Presses DOWN until row i is selected; the selection wraps past the last row.
		until(DOWN, () -> Entity.selectedIndex == i);
	}

	private static void open(int i, int screen) throws InterruptedException
	{
		row(i);
		// Selects row i, then presses OK until screen number screen is current.
		until(OK, () -> Entity.currentScreen == screen);
	}

	private static Entity option(int i)
	{
		// Option i is child 1 + i of screen 3, the options screen; child 0 is not an option.
		return Entity.screens[3].children[1 + i];
	}

	@Test
	public void a_mainMenuWrapsAndOffersMoreGamesOnlyWhenReady() throws Exception
	{
		Host.toMenus();
		assertTrue(GameCanvas.hasMedusa);
		Host.waitFor(() -> HudState.rowCount == 6);
		// UP from row 0 wraps to row 5, the last of six, and DOWN wraps back to row 0.
		until(UP, () -> Entity.selectedIndex == 5);
		until(DOWN, () -> Entity.selectedIndex == 0);
		// With the map off, rebuilding screen 0 drops one row, leaving five; turning it on
		// restores six.
		Entity.toggleMap(false);
		Entity.pushScreen(0, false);
		Host.waitFor(() -> HudState.rowCount == 5);
		until(UP, () -> Entity.selectedIndex == 4);
		Entity.toggleMap(true);
		Entity.pushScreen(0, false);
		Host.waitFor(() -> HudState.rowCount == 6);
	}

	@Test
	public void b_touchAndBackMoveBetweenScreens() throws Exception
	{
		// A first tap on a row only selects it, and a second tap on it opens that row's screen.
		int y = HudState.rowTops[1] + 10;
		Host.tap(320, y);
		assertEquals(1, Entity.selectedIndex);
		Host.tap(320, y);
		Host.waitFor(() -> Entity.currentScreen == 3);
		until(BACK, () -> Entity.currentScreen == 0);
		open(0, 1);
		Settings.gameMode = 0;
		// Screen 1 is rebuilt in mode 0 so its layout is current; tapping the right button then
		// moves to mode 1.
		Entity.pushScreen(1, false);
		Host.waitFor(() -> HudState.btnRightX > 0);
		Host.tap(HudState.btnRightX + 10, HudState.panelTop + 10);
		assertEquals(1, Settings.gameMode);
		// Row 0 of screen 1 opens screen 12, and two BACK presses return to the main menu.
		open(0, 12);
		until(BACK, () -> Entity.currentScreen == 1);
		until(BACK, () -> Entity.currentScreen == 0);
	}

	@Test
	public void c_optionsAreSaved() throws Exception
	{
		// Options start from known values so the saved bytes can be checked exactly.
		GameCanvas.soundOn = true;
		GameCanvas.vibrationOn = false;
		GameCanvas.swipeEnabled = false;
		open(1, 3);
		// OK opens option 0 for editing, DOWN moves its choice to stage 1, and a second OK
		// confirms it, turning sound off.
		until(OK, () -> option(0).selected == 1);
		assertEquals(0, option(0).children[1].stage);
		until(DOWN, () -> option(0).children[1].stage == 1);
		until(OK, () -> option(0).selected == 0);
		assertFalse(GameCanvas.soundOn);
		row(1);
		until(OK, () -> option(1).selected == 1);
		// A tap at the centre moves the choice to stage 0, and a tap at the bottom-left corner
		// confirms it, turning vibration on.
		Host.tap(320, HudState.centerY);
		assertEquals(0, option(1).children[1].stage);
		Host.tap(20, GameCanvas.SCREEN_HEIGHT - 10);
		Host.waitFor(() -> GameCanvas.vibrationOn);
		// the saved record a restart reads back: sound, vibration, swipe
		byte[] r = Renderer.readRecord(1);
		// The record holds 0, 1, 0: sound off, vibration on, swipe off.
		assertArrayEquals(new byte[] { 0, 1, 0 }, new byte[] { r[0], r[1], r[2] });
		until(BACK, () -> Entity.currentScreen == 0);
	}

	@Test
	public void d_statisticsAndMedalsShowTheSavedValues() throws Exception
	{
		// rising counts: the last piece is the favourite
		for (int i = 3; i < 10; i++)
			GameCanvas.logs[i] = i + 2;
		// The 56 in logs 3 to 9 plus the 7 here match the 63 the page must show.
		GameCanvas.logs[10] = 7;
		// This score is expected on the page as "Classic 60000".
		GameCanvas.highScore[0] = 60000;
		open(2, 2);
		Host.waitFor(() -> Entity.pageText != null && Entity.pageText.startsWith("Pieces cleared: 63|"));
		assertTrue(Entity.pageText.indexOf("Favourite piece: 7|") > 0);
		assertTrue(Entity.pageText.indexOf("Classic 60000|") > 0);
		// RIGHT turns to the medal page.
		until(RIGHT, () -> Entity.pageText.startsWith("Medal 1:"));
		assertTrue(Entity.pageText.indexOf("Medal 4: 1/4|") > 0);
		until(BACK, () -> Entity.currentScreen == 0);
	}

	@Test
	public void e_resetAsksTwiceThenClears() throws Exception
	{
		// Saving first puts options on record, so the reset below can be checked against them.
		GameCanvas.saveProgress();
		open(1, 3);
		row(3);
		until(OK, () -> option(3).selected == 1);
		// A first OK, OK pair closes the question without clearing: logs[3] keeps its 5.
		until(OK, () -> option(3).selected == 0);
		assertEquals(5, GameCanvas.logs[3]);
		until(OK, () -> option(3).selected == 1);
		// Clearing needs stage 0 chosen on both questions, each confirmed with OK.
		until(UP, () -> option(3).children[1].stage == 0);
		until(OK, () -> option(3).selected == 2);
		until(UP, () -> option(3).children[2].stage == 0);
		until(OK, () -> option(3).selected == 0);
		assertEquals(0, GameCanvas.logs[3]);
		assertEquals(0, GameCanvas.highScore[0]);
		// the options saved before go back to their first values
		assertTrue(GameCanvas.soundOn);
		assertFalse(GameCanvas.vibrationOn);
		until(BACK, () -> Entity.currentScreen == 0);
	}

	@Test
	public void f_eachModeStartsAndContinueNeedsASave() throws Exception
	{
		for (int m = 0; m < 4; m++)
		{
			final int mode = m;
			GameCanvas.setFlag(m);
			open(0, 1);
			until(RIGHT, () -> Settings.gameMode == mode);
			// Screen 1 shows two rows with no save for the mode and three once record 2 + m
			// exists. The record is deleted again before the mode is started.
			Host.waitFor(() -> HudState.rowCount == 2);
			Renderer.writeRecord(2 + m, new byte[] { 1 });
			Entity.pushScreen(1, false);
			Host.waitFor(() -> HudState.rowCount == 3);
			Renderer.deleteRecord(2 + m);
			Entity.pushScreen(1, false);
			open(0, 12);
			row(1);
			until(OK, () -> GameCanvas.gameState == 8);
			assertEquals(mode, Settings.gameMode);
			assertEquals(1, GameCanvas.getDifficulty());
			// With retryPending set, state 6 returns to the menus on screen 5, where OK restarts
			// the same mode; without it, state 6 leads back to screen 0.
			Settings.retryPending = true;
			GameCanvas.setState(6);
			Host.waitFor(() -> GameCanvas.gameState == 7 && Entity.currentScreen == 5);
			until(OK, () -> GameCanvas.gameState == 8);
			assertEquals(mode, Settings.gameMode);
			GameCanvas.setState(6);
			Host.waitFor(() -> GameCanvas.gameState == 7 && Entity.currentScreen == 0);
		}
	}

	@Test
	public void g_moreGamesListsItsEntriesAndOpensOne() throws Exception
	{
		open(4, 14);
		assertTrue(GameCanvas.medusa.isReady());
		GameMidlet game = MediaRenderer.midlet;
		// The idle midlet takes the launched address in place of the running game, which is
		// restored right after the tap.
		GameMidlet idle = new GameMidlet()
		{
			protected void startApp()
			{
			}

			protected void pauseApp()
			{
			}

			protected void destroyApp(boolean unconditional)
			{
			}
		};
		MediaRenderer.midlet = idle;
		Host.tap(320, GameCanvas.SCREEN_HEIGHT / 2);
		MediaRenderer.midlet = game;
		assertEquals("http://example.com/games/cards", idle.url);
		until(BACK, () -> Entity.currentScreen == 0);
		// Leaving the list sets the more-games screen back to null.
		assertNull(GameCanvas.medusa);
	}

	@Test
	public void h_exitEndsTheApp() throws Exception
	{
		// Row 5 of the main menu ends the app once it is confirmed with OK.
		row(5);
		until(OK, () -> MediaRenderer.midlet.destroyed);
	}
}

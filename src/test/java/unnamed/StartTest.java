/*
 * Drives the game's start-up screens through the Host harness and checks the state numbers, the
 * header selection, the saved record and the sound setting. The tests run in name order and share
 * static GameCanvas state. So b and c rely on a having confirmed a header row and saved it. Each
 * later restart builds a new GameCanvas and calls loadResources, which must land in state 2.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
	/**
	 * Gives the y at the middle of header row `row`. The headerCount lines are centred vertically,
	 * then the row is added. For example, with height 640, two headers and h=20: (640-40)>>1 =
	 * 300, so row 0 gives 310.
	 */
	private static int rowY(int row)
	{
		Renderer.selectImage(GameCanvas.resources[1]);
		int h = Renderer.lineHeight();
		return ((GameCanvas.SCREEN_HEIGHT - GameCanvas.headerCount * h) >> 1) + row * h + h / 2;
	}

	@Test
	public void a_headerMenuMovesByKeysAndTouchAndSavesTheChoice() throws Exception
	{
		Host.start();
		Host.waitForState(1);
		// the portrait screen's canvas is turned on its side
		assertEquals(MediaRenderer.renderer.viewport[2], MediaRenderer.getWidth(MediaRenderer.getSizeConfig()));
		assertEquals(GameCanvas.SCREEN_WIDTH, GameCanvas.host.getWidth());
		assertEquals(2, GameCanvas.headerCount);
		assertEquals(0, GameCanvas.selectionIndex);
		// Pressing until the condition holds checks which row the key reaches, without counting
		// presses.
		Host.pressUntil(0x8000, new Host.Condition()
		{
			public boolean holds()
			{
				return GameCanvas.selectionIndex == 1;
			}
		});
		Host.pressUntil(0x200, new Host.Condition()
		{
			public boolean holds()
			{
				return GameCanvas.selectionIndex == 0;
			}
		});
		// up from the first row wraps to the last
		Host.pressUntil(0x200, new Host.Condition()
		{
			public boolean holds()
			{
				return GameCanvas.selectionIndex == 1;
			}
		});
		// The first tap on row 0 only selects it, and the state stays 1; tapping the selected row
		// again confirms it.
		Host.tap(320, rowY(0));
		assertEquals(0, GameCanvas.selectionIndex);
		assertEquals(1, GameCanvas.gameState);
		Host.tap(320, rowY(0));
		Host.waitForState(2);
		// The confirmed row index, 0, is read back from record 1.
		assertEquals(0, GameCanvas.readInt(3, Renderer.readRecord(1)));
		assertEquals("Turn sound on?", Renderer.loadText(10, null).toString());
	}

	@Test
	public void b_nextStartSkipsTheHeaderMenu() throws Exception
	{
		new GameCanvas(GameCanvas.host).loadResources();
		Host.waitForState(2);
		assertEquals(0, GameCanvas.selectionIndex);
	}

	@Test
	public void c_soundPromptSplashesLoadingAndMenu() throws Exception
	{
		Host.waitForState(2);
		// the host's right soft key says no
		long end = System.currentTimeMillis() + 5000;
		while (GameCanvas.gameState == 2 && System.currentTimeMillis() < end)
		{
			GameCanvas.host.keyPressed(-7);
			GameCanvas.host.keyReleased(-7);
			Thread.sleep(60);
		}
		assertEquals(3, GameCanvas.gameState);
		assertFalse(GameCanvas.isAudioEnabled());
		// so does a tap on the right soft key
		new GameCanvas(GameCanvas.host).loadResources();
		Host.waitForState(2);
		Host.tap(GameCanvas.SCREEN_WIDTH - 10, GameCanvas.SCREEN_HEIGHT - 10);
		Host.waitForState(3);
		assertFalse(GameCanvas.isAudioEnabled());
		new GameCanvas(GameCanvas.host).loadResources();
		Host.waitForState(2);
		// A tap near the bottom-left corner answers yes instead.
		Host.tap(20, GameCanvas.SCREEN_HEIGHT - 10);
		Host.waitForState(3);
		assertTrue(GameCanvas.isAudioEnabled());
		long start = System.currentTimeMillis();
		Host.waitForState(4);
		long first = System.currentTimeMillis() - start;
		Host.waitForState(6);
		long second = System.currentTimeMillis() - start - first;
		// The screens for states 3 and 4 each must last about three seconds.
		assertTrue(first >= 2900 && first < 3500);
		assertTrue(second >= 2900 && second < 3500);
		Host.waitForState(5);
		assertEquals(5, ResourceLoader.sprites[0x25].getFrameCount(0));
		Host.waitForState(7);
		assertEquals(0, Entity.currentScreen);
	}
}

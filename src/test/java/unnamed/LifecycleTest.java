/*
 * Checks the midlet's event queue and pause handling. Events are sent through MediaRenderer to an
 * idle GameMidlet subclass, whose empty lifecycle methods leave only the queue to observe. Later
 * tests pause and resume the running game, read JAD properties and end the app. Methods run in
 * name order, since they share one running game.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ea.sdk.SDKMIDlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleTest
{
	/**
	 * Starts the host first, then gives a midlet whose callbacks do nothing.
	 */
	private static GameMidlet idle() throws Exception
	{
		Host.start();
		return new GameMidlet()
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
	}

	@Test
	public void a_queueKeepsItsPerKindLimits() throws Exception
	{
		GameMidlet m = idle();
		// Ten events of kind 1 leave only five queued.
		for (int i = 0; i < 10; i++)
		{
			MediaRenderer.dispatchEvent((short) 1, (short) i, (short) 0, m);
		}
		assertEquals(5, m.eventCount);
		// Ten events of kind 3 add only one more, making six.
		for (int i = 0; i < 10; i++)
		{
			MediaRenderer.dispatchEvent((short) 3, (short) i, (short) 0, m);
		}
		assertEquals(6, m.eventCount);
		MediaRenderer.dispatchEvent((short) 6, (short) 0, (short) 0, m);
		assertEquals(7, m.eventCount);
		// The fifth stored event has kind 1 in its top 16 bits and its second value, 4, in the
		// next 16.
		assertEquals(0x0001000400000000L, m.eventQueue[4]);
	}

	@Test
	public void b_pauseDropsEventsButResumeAndKeepsTheFirstStartTime() throws Exception
	{
		GameMidlet m = idle();
		// A pause request marks the midlet paused and queues a single event of kind 5.
		MediaRenderer.requestPause(m);
		long first = m.startTime;
		assertTrue(m.paused);
		assertEquals(1, m.eventCount);
		assertEquals(5L, m.eventQueue[0] >>> 48);
		// The 5 ms gap means a second request that reset startTime would be seen.
		Thread.sleep(5);
		MediaRenderer.requestPause(m);
		// While paused, a kind 1 event is dropped but a kind 6 event is still queued.
		MediaRenderer.dispatchEvent((short) 1, (short) 0, (short) 0, m);
		assertEquals(1, m.eventCount);
		MediaRenderer.dispatchEvent((short) 6, (short) 0, (short) 0, m);
		assertEquals(2, m.eventCount);
		assertEquals(first, m.startTime);
	}

	@Test
	public void c_pausingSavesProgressAndResumingLetsMusicPlay() throws Exception
	{
		Host.toMenus();
		final GameCanvas3 midlet = (GameCanvas3) MediaRenderer.midlet;
		GameCanvas.vibrationOn = true;
		// The pause is expected to save options: the wait lasts until byte 1 of record 1 holds the
		// vibration setting turned on above.
		midlet.pauseApp();
		assertTrue(midlet.paused);
		assertTrue(MediaRenderer.getGlobalState().active);
		Host.waitFor(new Host.Condition()
		{
			public boolean holds()
			{
				return Renderer.readRecord(1)[1] == 1;
			}
		});
		midlet.startApp();
		assertFalse(midlet.paused);
		assertFalse(MediaRenderer.getGlobalState().active);
		// After startApp clears the pause, music can play again.
		GameCanvas.openMusic((short) 3, 1);
		assertTrue(GameCanvas.audio.isPlaying());
	}

	@Test
	public void d_pausingALevelPausesItSavesProgressAndQuitKeepsTheLevel() throws Exception
	{
		Host.toMenus();
		Settings.gameMode = 0;
		GameCanvas.setFlag(0);
		GameCanvas.startLevel((byte) 1, false);
		Host.waitFor(new Host.Condition()
		{
			public boolean holds()
			{
				return Settings.subState == 1 && !Settings.busy();
			}
		});
		// A level can be paused while it runs, but not once pauseApp has paused it.
		assertTrue(new Settings().canPause());
		final GameCanvas3 midlet = (GameCanvas3) MediaRenderer.midlet;
		GameCanvas.swipeEnabled = true;
		midlet.pauseApp();
		Host.waitFor(new Host.Condition()
		{
			public boolean holds()
			{
				// Byte 2 of record 1 follows swipeEnabled, which was set just before the pause.
				return Renderer.readRecord(1)[2] == 1;
			}
		});
		assertFalse(new Settings().canPause());
		midlet.startApp();
		// Resuming keeps the game in state 8 rather than returning it to the menus.
		assertEquals(8, GameCanvas.gameState);
		// Quit from the pause menu keeps the level for Continue
		Host.tap(GameCanvas.SCREEN_WIDTH >> 1, GameCanvas.SCREEN_HEIGHT - 20);
		Host.waitForState(7);
		// Record 2 still holds the level after quitting, so Continue can offer it.
		assertNotNull(Renderer.readRecord(2));
	}

	@Test
	public void e_appPropertiesComeFromTheJad() throws Exception
	{
		Host.start();
		// stringOrNull gives a JAD value, or null for a key that is absent.
		assertEquals("true", SDKMIDlet.stringOrNull("Browser-Launch-Enabled"));
		assertNull(SDKMIDlet.stringOrNull("No-Such-Property"));
	}

	@Test
	public void f_exitEndsTheApp() throws Exception
	{
		Host.start();
		// Clearing the session destroys the midlet and sets quitPending on the screen.
		SDKMIDlet.clearSession();
		assertTrue(MediaRenderer.midlet.destroyed);
		assertTrue(MediaRenderer.holder.screen.quitPending);
	}
}

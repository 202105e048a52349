package unnamed;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's headless host, in this JVM (one fresh game for each test
 * class), and drives it through its own canvas.
 */
final class Host
{
	/**
	 * Headless.main runs at most once in the JVM; later calls only wait.
	 */
	private static boolean started;

	interface Condition
	{
		boolean holds();
	}

	/**
	 * Synchronized so two callers cannot both launch the host; the game counts as up once
	 * GameCanvas.audio is set.
	 */
	static synchronized void start() throws Exception
	{
		if (!started)
		{
			started = true;
			Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "--propertiesjad", "game.jad", "com.ea.sdk.SDKMIDlet" });
		}
		waitFor(new Condition()
		{
			public boolean holds()
			{
				return GameCanvas.audio != null;
			}
		});
	}

	/**
	 * Polls every 20 ms and fails after 20 seconds.
	 */
	static void waitFor(Condition c) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	static void waitForState(final int state) throws InterruptedException
	{
		waitFor(new Condition()
		{
			public boolean holds()
			{
				return GameCanvas.gameState == state;
			}
		});
	}

	/** Presses a key bit, one frame at a time, until the game leaves the state it is in. */
	static void press(int bit) throws InterruptedException
	{
		int state = GameCanvas.gameState;
		// Gives up silently after 5 seconds; callers check the state themselves.
		long end = System.currentTimeMillis() + 5000;
		while (GameCanvas.gameState == state && System.currentTimeMillis() < end)
		{
			GameCanvas.host.pressKey(bit);
			Thread.sleep(60);
		}
	}

	/** Presses a key bit, one frame at a time, until the condition holds. */
	static void pressUntil(int bit, Condition c) throws InterruptedException
	{
		// Unlike press, this fails on time-out.
		long end = System.currentTimeMillis() + 5000;
		while (!c.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			GameCanvas.host.pressKey(bit);
			Thread.sleep(60);
		}
	}

	/**
	 * Press and release at one point, then 60 ms for a frame to see it.
	 */
	static void tap(int x, int y) throws InterruptedException
	{
		GameCanvas.host.handlePointerPressed(x, y);
		GameCanvas.host.handlePointerReleased(x, y);
		Thread.sleep(60);
	}

	/** Starts the game and takes it through the start-up screens to the menus (state 7). */
	static void toMenus() throws Exception
	{
		start();
		// Below state 3 the start-up screens are still up: state 1 needs two presses, state 2 one.
		if (GameCanvas.gameState < 3)
		{
			waitFor(new Condition()
			{
				public boolean holds()
				{
					return GameCanvas.gameState == 1 || GameCanvas.gameState == 2;
				}
			});
			if (GameCanvas.gameState == 1)
				press(0x10);
			press(0x10);
		}
		waitForState(7);
		// a few frames in the menus, as a player spends there
		Thread.sleep(300);
	}
}

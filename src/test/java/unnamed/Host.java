package unnamed;

import org.microemu.app.Headless;

/**
 * Starts the game once in MicroEmulator's headless host, in this JVM, and drives it.
 */
final class Host
{
	private static boolean started;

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
				return GameCanvas.host != null && GameCanvas.audio != null;
			}
		});
	}

	interface Condition
	{
		boolean holds();
	}

	static void waitFor(Condition c) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 15000;
		while (!c.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Presses a key bit until the game leaves the state it is in. */
	static void press(final int bit) throws InterruptedException
	{
		final int state = GameCanvas.gameState;
		long end = System.currentTimeMillis() + 5000;
		while (GameCanvas.gameState == state && System.currentTimeMillis() < end)
		{
			GameCanvas.host.pressKey(bit);
			Thread.sleep(60);
		}
	}
}

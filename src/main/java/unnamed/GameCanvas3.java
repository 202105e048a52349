package unnamed;

import javax.microedition.lcdui.Display;

/**
 * The MIDlet's start: it builds the game's parts, shows the canvas and runs the frame loop.
 */
public abstract class GameCanvas3 extends GameMidlet implements Runnable
{
	private InputDispatcher game;
	private GameCanvas2 canvas;

	protected void startApp()
	{
		// startApp runs again on resume; then it only sends event 6 and unpauses.
		if (game != null)
		{
			MediaRenderer.dispatchEvent((short) 6, (short) 0, (short) 0, this);
			paused = false;
			return;
		}
		MediaRenderer.holder = new StateHolder();
		MediaRenderer.holder.midlet = this;
		MediaRenderer.midlet = this;
		MediaRenderer.app = this;
		GameScreen screen = new GameScreen();
		MediaRenderer.keyMap = screen;
		MediaRenderer.renderer = new MediaRenderer(MediaRenderer.getScreenSize());
		canvas = new GameCanvas2();
		screen.canvas = canvas;
		MediaRenderer.canvas = canvas;
		game = new GameCanvas(canvas);
		screen.screenManager = new ScreenManager(game);
		canvas.setScreen(MediaRenderer.renderer);
		canvas.setFullScreenMode(true);
		Display.getDisplay(this).setCurrent(canvas);
		// Resources load after the canvas is shown and before the loop starts.
		game.loadResources();
		new Thread(this).start();
	}

	protected void pauseApp()
	{
		MediaRenderer.requestPause(this);
	}

	protected void destroyApp(boolean unconditional)
	{
		if (!destroyed)
			MediaRenderer.exitApp(this);
	}

	public void run()
	{
		// A local copy lets the lock go before the events are handled.
		long[] events = new long[eventQueue.length];
		while (!destroyed)
		{
			long now = System.currentTimeMillis();
			int count;
			synchronized (eventQueue)
			{
				// The copy and the reset of the count happen under one lock, so no event is
				// handled twice.
				count = eventCount;
				System.arraycopy(eventQueue, 0, events, 0, count);
				eventCount = 0;
			}
			for (int i = 0; i < count; i++)
			{
				// The event code is in the top 16 bits; only codes 5 and 6 are acted on.
				if (events[i] >>> 48 == 5)
					game.handlePauseRequest();
				else if (events[i] >>> 48 == 6)
					game.yieldFrame();
			}
			if (!paused)
			{
				game.updateGame(now);
				// Edges are cleared as soon as the tick has read them, so a key pressed while the
				// frame paints counts in the next tick.
				canvas.clearEdges();
				canvas.repaint();
				canvas.serviceRepaints();
			}
			try
			{
				// Aims for a frame every 40 ms but always sleeps at least 10: a 35 ms tick sleeps
				// 10.
				Thread.sleep(Math.max(10, 40 - (System.currentTimeMillis() - now)));
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}

/*
 * Runs the game loop on its own thread and forwards painting and key input to the current screen.
 * Each pass, about every 50 ms, requests a repaint and calls the screen's update unless the game
 * is paused. Painting shows either a loading bar, driven by showLoading, or the screen itself,
 * then may add a pause overlay and a debug panel on top. Hiding the canvas pauses the game and the
 * audio, and the left soft key resumes both.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import ts.midlet.PicturePuzzle;

public final class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Volatile because stopThread writes it from a different thread than the loop that reads it.
	 */
	private volatile boolean running = false;

	public PicturePuzzle midlet;

	public String debugText = "";
	private TextRenderer font = new TextRenderer ("/sprites/fonts/Font_7outlined.png", 7, 7);
	private boolean showDebug = false;
	private int frameDelay = 50;
	private long lastFrameTime;
	private Screen screen;

	private boolean loading;
	private int loadProgress;

	public boolean paused;
	public Image blurTile = ImageLoader.load ("/sprites/blur_tile.png");
	private Image pauseImage = ImageLoader.load ("/sprites/yousure.png");
	private TextRenderer pausedFont = new TextRenderer ("/sprites/fonts/Font_7white.png", 7, 7);
	public boolean autosave;


	public GameCanvas (PicturePuzzle midlet)
	{
		super ();

		this.midlet = midlet;

		lastFrameTime = System.currentTimeMillis ();

		loading = false;
		paused = false;

		/* start ticking thread */
		startThread ();
	}

	private void startThread ()
	{
		running = true;
		new Thread (this).start ();
	}

	public final void stopThread ()
	{
		running = false;
	}


	/**
	 * Clears the loading flag, so a screen whose constructor called showLoading is shown even if
	 * it never called hideLoading.
	 */
	public final void setScreen (Screen screen)
	{
		this.screen = screen;

		/* screen loading finished */
		loading = false;
	}


	public final void paint (Graphics g)
	{
		if (loading)
		{
			// While a new screen's constructor runs, these sizes still come from the screen being
			// replaced, because setScreen is called after construction.
			int w = screen.width;
			int h = screen.height;

			g.setColor (0x000000);
			g.fillRect (0, 0, w, h);

			g.setColor (0xffffff);

			// Each progress step draws a 3 pixel square, 4 pixels apart. At 10 steps they span
			// from the centre minus 19 to the centre plus 20, inside the end marks at minus and
			// plus 21.
			for (int i = 0; i < loadProgress; i++)
			{
				g.fillRect ((w>>1)-19+(i<<2), h>>1, 3, 3);
			}

			g.drawLine ((w>>1)-21, (h>>1)-1, (w>>1)-21, (h>>1)+3);
			g.drawLine ((w>>1)+21, (h>>1)-1, (w>>1)+21, (h>>1)+3);

			font.drawText (g, "loading", w>>1, (h>>1)-10, 1);
		}
		else
		{
			screen.paint (g);
		}

		if (paused && !screen.noPause)
		{
			int w = screen.width;
			int h = screen.height;

			// The inclusive bound adds one extra column and row of 32 pixel tiles so partial tiles
			// reach the edges. For a width of 176, x runs from 0 to 5 and covers up to 192.
			for (int x = 0; x <= w>>5; x++)
			{
				for (int y = 0; y <= h>>5; y++)
				{
					g.drawImage (blurTile, x<<5, y<<5, 0);
				}
			}

			font.drawText (g, "continue", 3, h-10, 0);
			g.drawImage (pauseImage, w>>1, h>>1, Graphics.VCENTER|Graphics.HCENTER);
			pausedFont.drawText (g, "paused", w>>1, (h>>1)-3, 1);
		}

		if (showDebug)
		{
			g.setColor (0x000000);
			g.fillRect (0, 0, screen.width, 40);

			font.drawText (g, debugText, 5, 5, 0);
		}
	}


	public final void run ()
	{
		long frameStart;

		while (running)
		{
			frameStart = System.currentTimeMillis ();

			/* speed testing */
			long frameTime = System.currentTimeMillis () - lastFrameTime;

			debugText = "frame: "+frameTime+" ms\nfps: "+(int)(1000.0/frameTime)+"\ndelay: "+frameDelay+" ms";

			lastFrameTime = System.currentTimeMillis ();

			if (!paused)
			{
				repaint ();
				// The null check is needed because the thread starts in the constructor, before
				// any screen is set.
				if (screen != null) screen.update ();
			}

			try
			{
				// Sleeps only for what remains of the frame: 20 ms of work leaves a 30 ms sleep,
				// and any overrun clamps to 0.
				long sleepTime = frameDelay-(System.currentTimeMillis ()-frameStart);
				if (sleepTime < 0) sleepTime = 0;

				Thread.sleep (sleepTime);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
	}


	public final void keyPressed (int key_code)
	{
		if (paused && !screen.noPause)
		{
			if (key_code == -6)
			{
				paused = false;
				midlet.audio.resume ();
			}
		}
		else
		{
			screen.onKeyPressed (key_code, getGameAction (key_code));
		}
	}


	public final void keyReleased (int key_code)
	{
		screen.onKeyReleased (key_code, getGameAction (key_code));
	}


	public final void showLoading (int progress)
	{
		loading = true;
		loadProgress = progress;

		this.repaint ();
		// serviceRepaints waits until the paint has finished, so the bar updates while the caller
		// is still busy loading.
		this.serviceRepaints ();
	}


	public final void hideLoading ()
	{
		loading = false;
		loadProgress = 0;
	}


	public final void hideNotify ()
	{
		/* pause the game unless the current screen disables pausing */
		if (!screen.noPause) paused = true;

		midlet.audio.pause ();
		screen.onHide ();
	}
}

/*
 * Plays a looping credits sequence. A list of timed text items is built, and each update moves the
 * items whose start time has passed into a visible list, which is then updated and painted.
 * Elapsed time is summed from real clock deltas between updates. Past 34 seconds a logo and link
 * are shown, and past 39 seconds both lists are rebuilt and the clock restarts. The constructor
 * reports loading progress in steps of 2 up to 10 while it sets the music track and loads the logo
 * and texts, then hides the loading display.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class CreditsScreen extends Screen
{
	/**
	 * Items not yet shown, kept in insertion order; update drains them into visibleItems.
	 */
	private Vector textItems;
	private Vector visibleItems;
	private TextRenderer outlinedFont = new TextRenderer ("/sprites/fonts/Font_7outlined.png", 7, 7);
	private Sprite logoSprite;
	private boolean showUrl;
	/**
	 * Milliseconds since the sequence started, and the clock reading taken at the end of the
	 * previous update.
	 */
	private long elapsed, lastTime;


	public CreditsScreen (GameCanvas canvas)
	{
		super (canvas);

		canvas.showLoading (2);
		canvas.midlet.audio.setTrack (MusicPlayer.TRACK_TRIANGLE);
		canvas.showLoading (4);
		logoSprite = new Sprite (ImageLoader.load ("/sprites/triangle_logo.png"), 33, 28);
		showUrl = false;
		// The logo frame is 33 by 28, so offsets of 16 and 14 from the centre place it roughly
		// centred.
		logoSprite.setPosition ((width>>1)-16, (height>>1)-14);
		canvas.showLoading (6);

		textItems = new Vector ();
		visibleItems = new Vector ();
		buildCredits ();

		canvas.showLoading (8);
		elapsed = 0;
		lastTime = System.currentTimeMillis ();
		canvas.showLoading (10);
		canvas.hideLoading ();
	}


	/**
	 * Each item gets its start time in milliseconds, which update reads back as duration, and
	 * starts at a y equal to the screen height. Heading letters are 400 ms apart, so an
	 * eight-letter heading takes 2.8 seconds from its first letter to its last. Headings alternate
	 * between x 15 and the centre plus 60. The list is not sorted by time, and this matters
	 * because update releases the first due item it meets.
	 */
	private void buildCredits()
	{
		textItems.addElement (new FloatingText ("P", 15, height, 1400, true, 2, 1));
		textItems.addElement (new FloatingText ("R", 15, height, 1800, true, 2, 1));
		textItems.addElement (new FloatingText ("O", 15, height, 2200, true, 2, 1));
		textItems.addElement (new FloatingText ("D", 15, height, 2600, true, 2, 1));
		textItems.addElement (new FloatingText ("U", 15, height, 3000, true, 2, 1));
		textItems.addElement (new FloatingText ("C", 15, height, 3400, true, 2, 1));
		textItems.addElement (new FloatingText ("E", 15, height, 3800, true, 2, 1));
		textItems.addElement (new FloatingText ("R", 15, height, 4200, true, 2, 1));
		textItems.addElement (new FloatingText ("ALEX BRUIN", (width>>1)+10, height, 3000, true, 3, 2));
		
		textItems.addElement (new FloatingText ("D", (width>>1)+60, height, 6400, true, 2, 1));
		textItems.addElement (new FloatingText ("I", (width>>1)+60, height, 6800, true, 2, 1));
		textItems.addElement (new FloatingText ("R", (width>>1)+60, height, 7200, true, 2, 1));
		textItems.addElement (new FloatingText ("E", (width>>1)+60, height, 7600, true, 2, 1));
		textItems.addElement (new FloatingText ("C", (width>>1)+60, height, 8000, true, 2, 1));
		textItems.addElement (new FloatingText ("T", (width>>1)+60, height, 8400, true, 2, 1));
		textItems.addElement (new FloatingText ("O", (width>>1)+60, height, 8800, true, 2, 1));
		textItems.addElement (new FloatingText ("R", (width>>1)+60, height, 9200, true, 2, 1));
		textItems.addElement (new FloatingText ("SAM VERHOEVEN", (width>>1)-40, height, 8000, true, 3, 2));

		textItems.addElement (new FloatingText ("G", 15, height, 10400, true, 2, 1));
		textItems.addElement (new FloatingText ("R", 15, height, 10800, true, 2, 1));
		textItems.addElement (new FloatingText ("A", 15, height, 11200, true, 2, 1));
		textItems.addElement (new FloatingText ("P", 15, height, 11600, true, 2, 1));
		textItems.addElement (new FloatingText ("H", 15, height, 12000, true, 2, 1));
		textItems.addElement (new FloatingText ("I", 15, height, 12400, true, 2, 1));
		textItems.addElement (new FloatingText ("C", 15, height, 12800, true, 2, 1));
		textItems.addElement (new FloatingText ("S", 15, height, 13200, true, 2, 1));
		textItems.addElement (new FloatingText ("KIM JANSEN", width>>1, height, 12000, true, 3, 2));

		textItems.addElement (new FloatingText ("P", (width>>1)+60, height, 14400, true, 2, 1));
		textItems.addElement (new FloatingText ("R", (width>>1)+60, height, 14800, true, 2, 1));
		textItems.addElement (new FloatingText ("O", (width>>1)+60, height, 15200, true, 2, 1));
		textItems.addElement (new FloatingText ("G", (width>>1)+60, height, 15600, true, 2, 1));
		textItems.addElement (new FloatingText ("R", (width>>1)+60, height, 16000, true, 2, 1));
		textItems.addElement (new FloatingText ("A", (width>>1)+60, height, 16400, true, 2, 1));
		textItems.addElement (new FloatingText ("M", (width>>1)+60, height, 16800, true, 2, 1));
		textItems.addElement (new FloatingText ("M", (width>>1)+60, height, 17200, true, 2, 1));
		textItems.addElement (new FloatingText ("E", (width>>1)+60, height, 17600, true, 2, 1));
		textItems.addElement (new FloatingText ("R", (width>>1)+60, height, 18000, true, 2, 1));
		textItems.addElement (new FloatingText ("S", (width>>1)+60, height, 18400, true, 2, 1));

		textItems.addElement (new FloatingText ("ROB LANGE", (width>>1)-40, height, 16000, true, 3, 2));
		textItems.addElement (new FloatingText ("NOOR BAKKER", (width>>1)-40, height, 17000, true, 3, 2));

		textItems.addElement (new FloatingText ("ACME", (width>>1)-20, height, 23450, true, 0, 5));
		textItems.addElement (new FloatingText ("GAMES", (width>>1)-20, height, 23850, true, 0, 5));
	}
	

	public final void update ()
	{
		// Any gap between updates is added in one step, including time the canvas loop spends
		// paused without calling update, because lastTime only advances at the end of this method.
		elapsed += System.currentTimeMillis () - lastTime;

		if(elapsed > 34000)
		{
			showUrl = true;
		}
		
		if (elapsed > 39000)
		{
			// Both lists are cleared before rebuilding; otherwise items from the previous pass
			// would stay visible alongside the new ones.
			textItems.removeAllElements();
			visibleItems.removeAllElements();

			buildCredits();
			elapsed = 0;

			showUrl = false;
		}

		// At most one item is released per call, and breaking right after removeElementAt avoids
		// the index skip that removing while counting up would cause. When several items are due,
		// they come out in successive updates in list order. For example, at elapsed 3100 with the
		// letters up to 2600 already out, the U at 3000 moves on this call and the name at 3000
		// moves on the next.
		for (int i = 0; i < textItems.size (); i++)
		{
			FloatingText f = (FloatingText)textItems.elementAt (i);

			if (elapsed > f.duration)
			{
				visibleItems.addElement (f);
				textItems.removeElementAt (i);
				break;
			}
		}


		for (int i = 0; i < visibleItems.size (); i++)
		{
			FloatingText f = (FloatingText)visibleItems.elementAt (i);
			f.update ();
		}

		lastTime = System.currentTimeMillis ();
	}

	public final void paint (Graphics g)
	{
		g.setColor (0x000000);
		g.fillRect (0, 0, width, height);

		// Clipping off the bottom 60 pixels keeps the moving texts out of the footer area. The
		// footer is drawn after the clip is reset.
		g.setClip (0, 0, width, height-60);

		for (int i = 0; i < visibleItems.size (); i++)
		{
			FloatingText f = (FloatingText)visibleItems.elementAt (i);
			f.paint (g);
		}

		if(showUrl)
		{
			logoSprite.paint(g);
			outlinedFont.drawText(g, "www.acme-games.example", width>>1, (height>>1)+18, 1);
		}

		g.setClip (0, 0, width, height);
		outlinedFont.drawText (g, "picture puzzle", 4, height-55, 0);
		outlinedFont.drawText (g, "version 1.0", 4, height-45, 0);
		outlinedFont.drawText (g, "acme games", 4, height-30, 0);
		outlinedFont.drawSpacedText (g, "support@acme-games.example", 4, height-20, 0, 6, 0);
		outlinedFont.drawText (g, "menu", 3, height-10, 0);
	}


	public final void onKeyPressed (int key_code, int game_action)
	{
		/* left soft key returns to the menu */
		if (key_code == -6)
		{
			canvas.setScreen(new MenuScreen2(canvas));
		}
	}


	public final void onKeyReleased (int key_code, int game_action) { }


	public final void onHide ()
	{
		/* not implemented */
	}
}

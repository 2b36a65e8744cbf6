/*
 * Builds the attack menu with a time choice of 10, 20 or 30, plus start and highscores actions,
 * and acts on the selected index. Starting picks a random puzzle from columns 0 to 9 and rows 0 to
 * 1, opens it in a new puzzle screen, and applies the chosen time value as the limit.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class AttackScreen extends MenuScreen
{
	public AttackScreen (GameCanvas canvas)
	{
		super (canvas, "attack menu");

		MenuItem timeItem = new MenuItem ("time", (width>>1)-40, height-80, 0, (width>>1)+40, height-80, 2);
		timeItem.addOption ("10", 10);
		timeItem.addOption ("20", 20);
		timeItem.addOption ("30", 30);

		addItem (timeItem);
		addItem (new MenuItem ("start", width>>1, height-60, 1));
		addItem (new MenuItem ("view highscores", width>>1, height-40, 1));
	}

	public final void drawContent (Graphics g)
	{
		/* not implemented */
	}

	public final void onSelect ()
	{
		if (selected == 0)
		{
			((MenuItem)items.elementAt (0)).setValue (1);
		}
		else if (selected == 1)
		{
			PuzzleScreen s = new PuzzleScreen (canvas, 3);
			Random r = new Random ();

			int col = r.nextInt (10);
			// Row is only 0 or 1, so the level id is in the range 0 to 19.
			int row = r.nextInt (2);
			
			// The level id is col+row*10, so column 7 and row 1 give 17. The time limit goes
			// through a static setter, so it is not set on the instance s.
			s.startLevel (PuzzleLibrary.getPuzzle (col, row).path, col+row*10);
			PuzzleScreen.setTimeLimit (((MenuItem)items.elementAt (0)).getValue ());
			canvas.setScreen(s);
		}
		else if (selected == 2)
		{
			canvas.setScreen(new HighScoresScreen(canvas));
		}
	}

	public final void onBack ()
	{
		canvas.setScreen(new MenuScreen2(canvas));
	}


	public final void onUpdate ()
	{
		/* not implemented */
	}
}

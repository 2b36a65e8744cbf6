/*
 * Checks the rules beneath play directly: clues from the solution, the packed puzzle file, the
 * save and highscore layouts, the library's indexing, menu navigation over disabled items, and
 * text alignment. Several tests call game methods or set private static fields by reflection
 * instead of pressing keys.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that the game rests on: clues, the puzzle and save formats, scores, the library and menus. */
public class RulesTest extends Phone
{
	@Test
	public void cluesCountRunsOfRowsAndColumns () throws Exception
	{
		// Level 45: row 3 holds eight single cells, column 0 one run of 15, and an empty column's
		// clue is a single 0.
		PuzzleScreen ps = openLevel (5, 4);
		assertArrayEquals (new byte[] {1, 1, 1, 1, 1, 1, 1, 1}, ps.rowClues[3]);
		assertArrayEquals (new byte[] {15}, ps.colClues[0]);
		assertArrayEquals (new byte[] {0}, ps.colClues[1]);

		toMainMenu ();
		ps = openLevel (4, 0);
		assertArrayEquals (new byte[] {0}, ps.rowClues[0]);
		assertArrayEquals (new byte[] {7}, ps.rowClues[7]);
	}

	@Test
	public void levelBitsRunOnAcrossRowEnds () throws Exception
	{
		// The tutorial file is 10 by 10 with bits running on across row ends rather than padding
		// each row; its 65 filled cells set unsolvedCount.
		PuzzleScreen ps = new PuzzleScreen (canvas, 1);
		ps.loadLevel ("/puzzles/tutorial.pzl");
		assertEquals (10, ps.size);
		assertEquals ("tutorial", PuzzleScreen.levelTitle);
		assertArrayEquals (new byte[] {1, 1, 0, 1, 1, 1, 1, 1, 1, 1}, ps.solution[0]);
		assertArrayEquals (new byte[] {1, 1, 0, 1, 0, 0, 0, 0, 0, 1}, ps.solution[1]);
		assertArrayEquals (new byte[] {1, 1, 0, 0, 0, 0, 1, 1, 0, 0}, ps.solution[6]);
		assertEquals (65, ps.unsolvedCount);
	}

	@Test
	public void saveRecordKeepsTimeOver16BitsAndLevel () throws Exception
	{
		PuzzleScreen ps = openLevel (9, 9);
		// 25 minutes is 1,500,000 ms, more than 16 bits, so the time sits little-endian in bytes
		// 228 to 231; byte 234 holds level 99 and the path follows from 235.
		PuzzleScreen.setTimeLimit (25);
		ps.menuAction (0);
		byte[] save = SaveStore.readRecord (1);
		long time = (save[228] & 255) | (save[229] & 255) << 8 | (save[230] & 255) << 16 | (save[231] & 255) << 24;
		assertTrue (time > 65535 && time <= 25 * 60000 && time > 25 * 60000 - 1000);
		assertEquals (99, save[234]);
		assertEquals ("/puzzles/100.pzl", new String (save, 235, save.length - 235));

		// Loading under a 3-minute limit shows restoreState takes the saved time, not the limit.
		PuzzleScreen.setTimeLimit (3);
		PuzzleScreen loaded = new PuzzleScreen (canvas, 1);
		loaded.startLevel ("/puzzles/100.pzl", save[234]);
		loaded.restoreState ();
		assertEquals (time, PuzzleScreen.timeLeftMillis);
	}

	@Test
	public void highscoreIsInsertedInOrder () throws Exception
	{
		// saveHighscore is private and reads the static timedWins, so both go by reflection; names
		// p5, p3, p4, p9, p1 must end sorted by wins descending, byte 1 of each entry being the
		// name's digit.
		Method save = PuzzleScreen.class.getDeclaredMethod ("saveHighscore", String.class);
		save.setAccessible (true);
		int[] wins = {5, 3, 4, 9, 1};
		for (int i = 0; i < wins.length; i++)
		{
			field (PuzzleScreen.class, "timedWins").set (null, new Integer (wins[i]));
			save.invoke (null, "p" + wins[i]);
		}
		byte[] scores = SaveStore.readRecord (6);
		int[] order = {9, 5, 4, 3, 1};
		for (int i = 0; i < 5; i++)
		{
			assertEquals (order[i], scores[i * 6 + 5]);
			assertEquals ('0' + order[i], scores[i * 6 + 1]);
		}
		// Two wins go between 3 and 1, into the fifth entry, scored at byte 4*6+5 = 29.
		field (PuzzleScreen.class, "timedWins").set (null, new Integer (2));
		save.invoke (null, "late");
		assertEquals (2, SaveStore.readRecord (6)[29]);
	}

	@Test
	public void libraryIndexesCountsSolvedAndEndsBlank ()
	{
		// Column 3, row 2 is index 23, file 24; a row past 9 yields the path text null.
		assertEquals ("/puzzles/24.pzl", PuzzleLibrary.getPuzzle (3, 2).path);
		assertEquals ("/puzzles/100.pzl", PuzzleLibrary.getPuzzle (9, 9).path);
		assertEquals ("null", PuzzleLibrary.getPuzzle (0, 10).path);

		// Any result but 99:59 marks solved; all count as solved only once index 99 is set, and
		// reset clears them.
		for (int i = 0; i < 99; i++) PuzzleLibrary.setPuzzleResult (i, 2, 0);
		PuzzleLibrary.setPuzzleResult (5, 3, 0);
		assertFalse (PuzzleLibrary.isAllSolved ());
		PuzzleLibrary.setPuzzleResult (99, 2, 0);
		assertTrue (PuzzleLibrary.isAllSolved ());
		PuzzleLibrary.resetPuzzles ();
		assertFalse (PuzzleLibrary.getPuzzle (9, 9).solved);
	}

	@Test
	public void menuNavigationSkipsDisabledItems () throws Exception
	{
		// Saves in records 1 and 3 enable load slots 0 and 2; navigation skips slot 1 and wraps
		// both ways.
		SaveStore.writeRecord (1, new byte[240]);
		SaveStore.writeRecord (3, new byte[240]);
		show (new LoadGameScreen (canvas));
		MenuScreen load = (MenuScreen)screen ();
		assertEquals (0, load.selected);
		press (action (Canvas.DOWN));
		assertEquals (2, load.selected);
		press (action (Canvas.DOWN));
		assertEquals (0, load.selected);
		press (action (Canvas.UP));
		assertEquals (2, load.selected);

		// With only slot 2 enabled the screen opens on it and UP stays there.
		SaveStore.writeRecord (1, new byte[1]);
		show (new LoadGameScreen (canvas));
		load = (MenuScreen)screen ();
		assertEquals (2, load.selected);
		press (action (Canvas.UP));
		assertEquals (2, load.selected);
	}

	@Test
	public void pauseDialogSkipsTitleAndCancelsPrompts () throws Exception
	{
		PuzzleScreen ps = openLevel (0, 0);
		press (RIGHT_SOFT);
		SaveDialog menu = (SaveDialog)get (ps, "pauseMenu");
		press (action (Canvas.UP));
		assertEquals (2, get (menu, "selected"));
		press (action (Canvas.DOWN));
		assertEquals (0, get (menu, "selected"));

		// Item 2 asks to leave and RIGHT_SOFT cancels; item 1 asks before overwriting and
		// RIGHT_SOFT cancels without writing; item 0 closes the dialog and play resumes.
		press (action (Canvas.UP));
		press (action (Canvas.FIRE));
		assertTrue (menu.confirmVisible);
		press (RIGHT_SOFT);
		assertFalse (menu.confirmVisible);
		assertSame (ps, screen ());

		SaveStore.writeRecord (1, new byte[2]);
		press (action (Canvas.UP));
		press (action (Canvas.FIRE));
		assertTrue (menu.overwriteVisible);
		press (RIGHT_SOFT);
		assertFalse (menu.overwriteVisible);
		assertTrue (menu.visible);
		assertEquals (2, SaveStore.readRecord (1).length);

		press (action (Canvas.UP));
		press (action (Canvas.FIRE));
		assertFalse (menu.visible);
		assertTrue (await (() -> !ps.paused));
	}

	@Test
	public void textIsAlignedLeftCentredAndRight ()
	{
		// Glyphs advance 7 pixels, so ab spans 14: anchor 0 starts at x, 1 centres it at 50-7 =
		// 43, 2 ends it at 50-14 = 36; a space advances 7 and lights nothing.
		TextRenderer font = new TextRenderer ("/sprites/fonts/Font_7white.png", 7, 7);
		assertArrayEquals (new int[] {50, 64}, drawn (font, "ab", 50, 0));
		assertArrayEquals (new int[] {43, 57}, drawn (font, "ab", 50, 1));
		assertArrayEquals (new int[] {36, 50}, drawn (font, "ab", 50, 2));
		assertArrayEquals (new int[] {50, 71}, drawn (font, "a b", 50, 0));
		assertArrayEquals (new int[] {-1, -1}, drawn (font, " ", 50, 0));
	}

	/** where the text shows on a black row: the first lit x and the x after the last */
	private static int[] drawn (TextRenderer font, String text, int x, int anchor)
	{
		// Scans row 3 of a black 100 by 10 image for the first and past-the-last non-black pixels,
		// -1 meaning none.
		Image image = Image.createImage (100, 10);
		Graphics g = image.getGraphics ();
		g.setColor (0);
		g.fillRect (0, 0, 100, 10);
		font.drawText (g, text, x, 0, anchor);
		int[] row = new int[100];
		image.getRGB (row, 0, 100, 0, 3, 100, 1);
		int first = -1, end = -1;
		for (int i = 0; i < 100; i++)
		{
			if ((row[i] & 0xffffff) != 0)
			{
				if (first < 0) first = i;
				end = i + 1;
			}
		}
		return new int[] {first, end};
	}
}

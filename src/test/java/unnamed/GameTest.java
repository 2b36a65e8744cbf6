/*
 * Drives the whole game through Phone's key presses, one test per part, each starting from the
 * main menu on the emptied store that Phone.toMainMenu sets up before it. Tests read private state
 * by reflection with get, and wait on the game thread with sleep or await, so the timing checks
 * allow margins. Levels are chosen as column and row of a ten by ten grid, giving index row*10+col
 * and the file named by index plus one, and the store is checked by record lengths and byte
 * positions.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** One test for each part of the game, played with the phone's keys from the main menu. */
public class GameTest extends Phone
{
	@Test
	public void mainMenuWrapsAndSkipsLoadWithoutSave () throws Exception
	{
		// With no save the main menu opens on item 2; UP skips item 1, the disabled load item, and
		// a second UP wraps from 0 to the last item, 7.
		Screen menu = screen ();
		assertEquals (2, get (menu, "selected"));
		press (action (Canvas.UP));
		assertEquals (0, get (menu, "selected"));
		press (action (Canvas.UP));
		assertEquals (7, get (menu, "selected"));
		// From 7 one DOWN wraps to 0 and the next skips the disabled item 1, landing on 2.
		press (action (Canvas.DOWN), 2);
		assertEquals (2, get (menu, "selected"));

		// A 240-byte record 2 counts as a save, so a new menu enables item 1 and opens on it;
		// pressing zero times only reads where it starts.
		SaveStore.writeRecord (2, new byte[240]);
		show (new MenuScreen2 (canvas));
		press (action (Canvas.DOWN), 0);
		assertEquals (1, get (screen (), "selected"));
		press (action (Canvas.UP));
		press (action (Canvas.DOWN));
		assertEquals (1, get (screen (), "selected"));
	}

	@Test
	public void puzzleModeKeepsCursorInGridAndOpensChosenPuzzle () throws Exception
	{
		press (action (Canvas.UP));
		press (action (Canvas.FIRE));
		Screen grid = screen ();
		assertTrue (grid instanceof LevelSelectScreen);
		// The pause gives the game thread time before keys reach the new screen.
		sleep (100);
		press (action (Canvas.UP));
		// The cursor stops at row and column 0 instead of wrapping, and twelve presses right and
		// down stop at 9, the last.
		press (action (Canvas.LEFT));
		assertEquals (0, get (grid, "cursorRow"));
		assertEquals (0, get (grid, "cursorCol"));
		press (action (Canvas.RIGHT), 12);
		press (action (Canvas.DOWN), 12);
		assertEquals (9, get (grid, "cursorRow"));
		assertEquals (9, get (grid, "cursorCol"));
		// From 9,9, six steps left and seven up reach row 2, column 3, so index 2*10+3 = 23 and
		// file 24.
		press (action (Canvas.LEFT), 6);
		press (action (Canvas.UP), 7);
		press (action (Canvas.FIRE));

		PuzzleScreen ps = (PuzzleScreen)screen ();
		assertEquals (1, ps.mode);
		assertEquals (23, ps.levelIndex);
		assertEquals ("/puzzles/24.pzl", ps.levelPath);
	}

	@Test
	public void playingFillsCrossesPenalisesAndSolves () throws Exception
	{
		// Column 5, row 1 is level 15; find gives the first solution cell that must be filled and
		// the first that must stay blank.
		PuzzleScreen ps = openLevel (5, 1);
		int left = ps.unsolvedCount;
		int[] filled = find (ps, 1), empty = find (ps, 0);

		moveTo (ps, filled[0], filled[1]);
		press (action (Canvas.FIRE));
		assertEquals (left - 1, ps.unsolvedCount);

		moveTo (ps, empty[0], empty[1]);
		// Each wrong fill costs double the last penalty, 2, 4 then 8 minutes, and leaves the cell
		// empty; the upper bound allows a second of clock between the reads.
		long[] costs = {2, 4, 8};
		for (int i = 0; i < 3; i++)
		{
			long before = PuzzleScreen.timeLeftMillis;
			press (action (Canvas.FIRE));
			long cost = before - PuzzleScreen.timeLeftMillis;
			assertTrue ("cost " + cost, cost >= costs[i] * 60000 && cost < costs[i] * 60000 + 1000);
			assertEquals (0, ps.playerGrid[empty[0]][empty[1]]);
		}
		assertEquals (3, ps.mistakes);
		assertFalse (ps.messages.isEmpty ());

		// Key 0 toggles a cross, value 2, and back to empty.
		press (Canvas.KEY_NUM0);
		assertEquals (2, ps.playerGrid[empty[0]][empty[1]]);
		press (Canvas.KEY_NUM0);
		assertEquals (0, ps.playerGrid[empty[0]][empty[1]]);

		sleep (100);
		// Solving stores the minutes left at byte 15*2 of record 7, two bytes per level, and marks
		// level 15 solved in the library.
		solve (ps);
		assertTrue (ps.solved);
		byte[] times = SaveStore.readRecord (7);
		assertEquals (PuzzleScreen.timeLeftMillis / 60000, times[15 * 2]);
		assertTrue (times[15 * 2] >= 15);
		assertTrue (PuzzleLibrary.getPuzzle (5, 1).solved);

		press (LEFT_SOFT);
		assertTrue (screen () instanceof LevelSelectScreen);
	}

	@Test
	public void timeUpEndsThePuzzle () throws Exception
	{
		final PuzzleScreen ps = openLevel (0, 0);
		// A zero-minute limit runs the clock out; the puzzle freezes, FIRE no longer acts, and
		// only LEFT_SOFT leaves to the grid.
		PuzzleScreen.setTimeLimit (0);
		assertTrue (await (() -> ps.timeUp && ps.frozen));
		press (action (Canvas.FIRE));
		assertSame (ps, screen ());
		press (LEFT_SOFT);
		assertTrue (screen () instanceof LevelSelectScreen);
	}

	@Test
	public void pauseMenuSavesAsksBeforeOverwriteAndExits () throws Exception
	{
		PuzzleScreen ps = openLevel (0, 0);
		// The right soft key pauses and shows the dialog on item 0; DOWN then FIRE saves.
		press (RIGHT_SOFT);
		SaveDialog menu = (SaveDialog)get (ps, "pauseMenu");
		assertTrue (ps.paused && menu.visible);

		press (action (Canvas.DOWN));
		press (action (Canvas.FIRE));
		assertTrue (menu.savedVisible);
		// The save in record 1 is 235 bytes plus the level path.
		assertEquals (235 + ps.levelPath.length (), SaveStore.readRecord (1).length);
		press (action (Canvas.FIRE));
		assertFalse (menu.savedVisible);

		// A record longer than one byte is an existing save, so saving asks first and writes
		// nothing until FIRE confirms.
		SaveStore.writeRecord (1, new byte[2]);
		press (action (Canvas.FIRE));
		assertTrue (menu.overwriteVisible);
		assertEquals (2, SaveStore.readRecord (1).length);
		press (action (Canvas.FIRE));
		assertTrue (menu.savedVisible && !menu.overwriteVisible);
		assertEquals (235 + ps.levelPath.length (), SaveStore.readRecord (1).length);
		press (action (Canvas.FIRE));

		// The item below saving asks before leaving, and LEFT_SOFT confirms.
		press (action (Canvas.DOWN));
		press (action (Canvas.FIRE));
		assertTrue (menu.confirmVisible);
		press (LEFT_SOFT);
		assertTrue (screen () instanceof LevelSelectScreen);
	}

	@Test
	public void loadGameRestoresSavedPuzzle () throws Exception
	{
		// Level 32 gets one right fill, one mistake on a blank cell and a cross there from key 7,
		// then is saved through the pause dialog.
		PuzzleScreen ps = openLevel (2, 3);
		int[] filled = find (ps, 1), empty = find (ps, 0);
		moveTo (ps, filled[0], filled[1]);
		press (action (Canvas.FIRE));
		moveTo (ps, empty[0], empty[1]);
		press (action (Canvas.FIRE));
		press (Canvas.KEY_NUM7);
		press (RIGHT_SOFT);
		press (action (Canvas.DOWN));
		press (action (Canvas.FIRE));
		long saved = PuzzleScreen.timeLeftMillis;

		// With a save the menu opens on its load item; only slot 0, backed by record 1, is
		// enabled, so DOWN wraps back to it.
		show (new MenuScreen2 (canvas));
		press (action (Canvas.FIRE));
		LoadGameScreen load = (LoadGameScreen)screen ();
		assertFalse (((MenuItem)load.items.elementAt (1)).enabled);
		assertFalse (((MenuItem)load.items.elementAt (2)).enabled);
		press (action (Canvas.DOWN));
		assertEquals (0, load.selected);
		press (action (Canvas.FIRE));

		// The loaded screen is a new one matching grid, cursor, counts, mistakes and the time left
		// to within a second.
		PuzzleScreen loaded = (PuzzleScreen)screen ();
		assertNotSame (ps, loaded);
		assertEquals (ps.levelPath, loaded.levelPath);
		assertEquals (32, loaded.levelIndex);
		for (int r = 0; r < 15; r++) assertArrayEquals (ps.playerGrid[r], loaded.playerGrid[r]);
		assertEquals (2, loaded.playerGrid[empty[0]][empty[1]]);
		assertEquals (empty[0], loaded.cursorRow);
		assertEquals (empty[1], loaded.cursorCol);
		assertEquals (ps.unsolvedCount, loaded.unsolvedCount);
		assertEquals (1, loaded.mistakes);
		assertTrue (Math.abs (saved - PuzzleScreen.timeLeftMillis) < 1000);
	}

	@Test
	public void quickPuzzleOpensAnUnsolvedPuzzle () throws Exception
	{
		// A 1:00 result marks every level but 42 solved, so the menu's starting item, mode 2, can
		// only pick 42, file 43.
		for (int i = 0; i < 100; i++) if (i != 42) PuzzleLibrary.setPuzzleResult (i, 1, 0);
		press (action (Canvas.FIRE));
		PuzzleScreen ps = (PuzzleScreen)screen ();
		assertEquals (2, ps.mode);
		assertEquals (42, ps.levelIndex);
		assertEquals ("/puzzles/43.pzl", ps.levelPath);
	}

	@Test
	public void puzzleAttackTimesWinsAndStoresScore () throws Exception
	{
		// Item 3 opens the attack setup; three RIGHT presses reach 10 minutes and one more 20.
		press (action (Canvas.DOWN));
		press (action (Canvas.FIRE));
		AttackScreen attack = (AttackScreen)screen ();
		MenuItem time = (MenuItem)attack.items.elementAt (0);
		press (action (Canvas.RIGHT), 3);
		assertEquals (10, time.getValue ());
		press (action (Canvas.RIGHT));
		assertEquals (20, time.getValue ());
		press (action (Canvas.DOWN));
		press (action (Canvas.FIRE));

		// The run starts in mode 3 on one of the first twenty levels with the chosen time, less up
		// to two seconds already run.
		PuzzleScreen ps = (PuzzleScreen)screen ();
		assertEquals (3, ps.mode);
		assertTrue (ps.levelIndex < 20);
		assertTrue (PuzzleScreen.timeLeftMillis <= 20 * 60000 && PuzzleScreen.timeLeftMillis > 20 * 60000 - 2000);

		// Solving and pressing LEFT_SOFT moves to a new puzzle and adds more than 118 seconds.
		solve (ps);
		long before = PuzzleScreen.timeLeftMillis;
		press (LEFT_SOFT);
		final PuzzleScreen next = (PuzzleScreen)screen ();
		assertNotSame (ps, next);
		assertTrue (PuzzleScreen.timeLeftMillis - before > 118000);

		// Record 6 is seeded with one entry, best! with score 9, so the next result must go below
		// it.
		SaveStore.writeRecord (6, new byte[] {'b', 'e', 's', 't', '!', 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		PuzzleScreen.setTimeLimit (0);
		assertTrue (await (() -> next.timeUp));
		press (LEFT_SOFT);
		press (action (Canvas.DOWN));
		press (LEFT_SOFT);
		byte[] scores = SaveStore.readRecord (6);
		// The keys pressed leave the name baaaa; its one win lands as the second 6-byte entry,
		// bytes 6 to 11.
		assertEquals (9, scores[5]);
		assertEquals ("baaaa", new String (scores, 6, 5));
		assertEquals (1, scores[11]);
		assertTrue (screen () instanceof HighScoresScreen);

		// The right soft key leaves the table, and the item two steps down from where that lands
		// opens it again.
		press (RIGHT_SOFT);
		press (action (Canvas.DOWN), 2);
		press (action (Canvas.FIRE));
		assertTrue (screen () instanceof HighScoresScreen);
	}

	@Test
	public void highscoresListEntriesUpToFirstEmpty () throws Exception
	{
		// Entries are six bytes, a zero-padded five-byte name and a score; the all-zero third
		// entry ends the list, so zoe is not shown.
		byte[] scores = new byte[60];
		System.arraycopy (new byte[] {'a', 'n', 'n', 0, 0, 12, 'b', 'o', 'b', 'b', 'y', 7, 0, 0, 0, 0, 0, 0, 'z', 'o', 'e', 0, 0, 3}, 0, scores, 0, 24);
		SaveStore.writeRecord (6, scores);
		show (new HighScoresScreen (canvas));
		assertArrayEquals (new String[] {"ann", "bobby"}, (String[])get (screen (), "names"));
		assertArrayEquals (new String[] {"12", "7"}, (String[])get (screen (), "scores"));
	}

	@Test
	public void optionsAreStoredAndEraseEmptiesSaves () throws Exception
	{
		// Item 4 opens the options; FIRE toggles the first two items and the right soft key stores
		// both as 1 in record 4, applies them to canvas and audio, then a second press returns.
		press (action (Canvas.DOWN), 2);
		press (action (Canvas.FIRE));
		assertTrue (screen () instanceof OptionsScreen);
		press (action (Canvas.FIRE));
		press (action (Canvas.DOWN));
		press (action (Canvas.FIRE));
		press (RIGHT_SOFT);
		assertArrayEquals (new byte[] {1, 1}, SaveStore.readRecord (4));
		assertTrue (canvas.autosave);
		assertEquals (Boolean.TRUE, get (midlet.audio, "enabled"));
		press (RIGHT_SOFT);
		assertTrue (screen () instanceof MenuScreen2);

		// With everything solved and saves present, the third options item asks to erase.
		for (int i = 0; i < 100; i++) PuzzleLibrary.setPuzzleResult (i, 5, 0);
		SaveStore.writeRecord (3, new byte[240]);
		SaveStore.writeRecord (7, new byte[] {5, 0});
		show (new OptionsScreen (canvas));
		press (action (Canvas.DOWN), 2);
		press (action (Canvas.FIRE));
		// RIGHT_SOFT cancels, keeping record 3; FIRE asks again and LEFT_SOFT erases, leaving
		// record 3 one byte, record 7 200 bytes from 0, and no level solved.
		press (RIGHT_SOFT);
		assertEquals (240, SaveStore.readRecord (3).length);
		press (action (Canvas.FIRE));
		press (LEFT_SOFT);
		assertEquals (1, SaveStore.readRecord (3).length);
		assertEquals (200, SaveStore.readRecord (7).length);
		assertEquals (0, SaveStore.readRecord (7)[0]);
		assertFalse (PuzzleLibrary.getPuzzle (4, 4).solved);
		assertFalse (PuzzleLibrary.isAllSolved ());
	}

	@Test
	public void autosaveSavesWhenNewMinuteStarts () throws Exception
	{
		// Moving startMillis back 61 seconds enters a new minute; with autosave off record 1 stays
		// empty, with it on the game saves within await's two seconds.
		final PuzzleScreen off = openLevel (0, 0);
		off.startMillis -= 61000;
		sleep (200);
		assertEquals (1, SaveStore.readRecord (1).length);

		toMainMenu ();
		canvas.autosave = true;
		final PuzzleScreen on = openLevel (0, 0);
		on.startMillis -= 61000;
		assertTrue (await (() -> SaveStore.readRecord (1).length > 1));
	}

	@Test
	public void instructionsPlayTheScriptToTheMenu () throws Exception
	{
		// Item 5 opens the instructions; each step waits, up to twice two seconds, for the proceed
		// prompt before LEFT_SOFT advances.
		press (action (Canvas.DOWN), 3);
		press (action (Canvas.FIRE));
		final TutorialScreen tutorial = (TutorialScreen)screen ();
		int steps = ((Vector)get (tutorial, "steps")).size ();
		assertTrue (steps > 8);
		for (int i = 0; i < steps; i++)
		{
			assertEquals (i, get (tutorial, "stepIndex"));
			assertTrue (await (() -> Boolean.TRUE.equals (get (tutorial, "showProceed"))) || await (() -> Boolean.TRUE.equals (get (tutorial, "showProceed"))));
			// By step 6 the script has filled row 3 column 5, crossed row 4 column 6 and made one
			// mistake.
			if (i == 6)
			{
				assertEquals (1, tutorial.playerGrid[3][5]);
				assertEquals (2, tutorial.playerGrid[4][6]);
				assertEquals (1, tutorial.mistakes);
			}
			press (LEFT_SOFT);
		}
		assertTrue (screen () instanceof MenuScreen2);

		// The right soft key leaves the instructions straight to the menu.
		press (action (Canvas.DOWN), 3);
		press (action (Canvas.FIRE));
		press (RIGHT_SOFT);
		assertTrue (screen () instanceof MenuScreen2);
	}

	@Test
	public void aboutBringsInCreditsAndReturns () throws Exception
	{
		// Item 6 opens the credits, which start with no visible items and bring them in over time.
		press (action (Canvas.DOWN), 4);
		press (action (Canvas.FIRE));
		final Screen credits = screen ();
		assertTrue (credits instanceof CreditsScreen);
		assertTrue (((Vector)get (credits, "visibleItems")).isEmpty ());
		assertTrue (await (() -> ((Vector)get (credits, "visibleItems")).size () > 0));
		press (LEFT_SOFT);
		assertTrue (screen () instanceof MenuScreen2);
	}

	@Test
	public void hidingSavesAndPausesUntilLeftSoftKey () throws Exception
	{
		// hideNotify pauses canvas and puzzle and saves record 1; while paused FIRE neither fills
		// cell 7,7 nor counts a mistake, and LEFT_SOFT resumes.
		PuzzleScreen ps = openLevel (0, 0);
		canvas.hideNotify ();
		assertTrue (canvas.paused && ps.paused);
		assertTrue (SaveStore.readRecord (1).length > 1);
		press (action (Canvas.FIRE));
		assertEquals (0, ps.mistakes + ps.playerGrid[7][7]);
		assertTrue (canvas.paused);
		press (LEFT_SOFT);
		assertFalse (canvas.paused);

		// Hiding during the tutorial leaves record 2 empty.
		show (new TutorialScreen (canvas));
		canvas.hideNotify ();
		assertEquals (1, SaveStore.readRecord (2).length);
	}
}

package unnamed;

import java.lang.reflect.Field;


import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.util.MemoryRecordStoreManager;

import ts.midlet.PicturePuzzle;

/**
 * Brings MicroEmulator up in-process, starts the MIDlet in it and presses its keys; a test class
 * that extends it plays from the main menu of one MIDlet, started on an empty store.
 */
public class Phone
{
	/**
	 * Soft key codes as the emulated device sends them.
	 */
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;

	public static PicturePuzzle midlet;
	public static GameCanvas canvas;
	private static boolean up;
	/** how long the last start call kept the platform waiting */
	public static long startAppMillis;

	@BeforeClass
	public static void startGame () throws Exception
	{
		start (true);
		// Answers the first start's sound question with no, which leads to the main menu.
		press (RIGHT_SOFT);
	}

	@Before
	public void mainMenu () throws Exception
	{
		toMainMenu ();
	}

	/** starts a new MIDlet, on an empty record store when fresh */
	public static void start (boolean fresh) throws Exception
	{
		if (!up)
		{
			// The emulator comes up once per JVM; later starts reuse it.
			Headless.main (new String[0]);
			up = true;
		}
		if (fresh)
		{
			((Common)MIDletBridge.getMicroEmulator ()).setRecordStoreManager (new MemoryRecordStoreManager ());
		}
		// The new MIDlet gets its own context, set before it is created.
		MIDletBridge.setThreadMIDletContext (new MIDletContext ());
		midlet = new PicturePuzzle ();
		long begin = System.currentTimeMillis ();
		MIDletBridge.getMIDletAccess (midlet).startApp ();
		// StartTest requires startApp to return within a second.
		startAppMillis = System.currentTimeMillis () - begin;
		canvas = (GameCanvas)get (midlet, "game");
		// the intro plays on for about seven seconds before the game is shown
		for (int i = 0; i < 200 && PicturePuzzle.display.getCurrent () != canvas; i++) sleep (50);
	}

	public static Screen screen () throws Exception
	{
		return (Screen)get (canvas, "screen");
	}

	/** a private field of the game, read as the screen shows it */
	public static Object get (Object owner, String name) throws Exception
	{
		return field (owner.getClass (), name).get (owner);
	}

	public static Field field (Class type, String name) throws Exception
	{
		// Walks up the superclasses, so fields declared in a screen's base class are found too.
		for (; type != null; type = type.getSuperclass ())
		{
			try
			{
				Field f = type.getDeclaredField (name);
				f.setAccessible (true);
				return f;
			}
			catch (NoSuchFieldException e) { }
		}
		throw new NoSuchFieldException (name);
	}

	public static void press (int key)
	{
		// Pressed and released at once, on the calling thread, like one tap.
		canvas.keyPressed (key);
		canvas.keyReleased (key);
	}

	public static void press (int key, int times)
	{
		for (int i = 0; i < times; i++) press (key);
	}

	/** the key code of a game action such as Canvas.UP */
	public static int action (int gameAction)
	{
		// The key code the device maps to the action.
		return canvas.getKeyCode (gameAction);
	}

	public static void show (Screen s)
	{
		canvas.setScreen (s);
	}

	/** the starting state of every test: an empty store, no puzzle solved, the main menu */
	public static void toMainMenu () throws Exception
	{
		// One-byte records are empty save slots; records 6 and 7 get the zero tables a first start
		// creates.
		for (int i = 1; i <= 3; i++) SaveStore.writeRecord (i, new byte[1]);
		SaveStore.writeRecord (6, new byte[60]);
		SaveStore.writeRecord (7, new byte[200]);
		PuzzleLibrary.resetPuzzles ();
		canvas.paused = false;
		canvas.autosave = false;
		show (new MenuScreen2 (canvas));
		sleep (100);
	}

	/** chooses Puzzle Mode in the main menu (no game saved) and the level at col, row */
	public static PuzzleScreen openLevel (int col, int row) throws Exception
	{
		// Needs no saved game: UP from item 2 skips the disabled Load Game and reaches Puzzle Mode
		// at 0.
		press (action (Canvas.UP));
		press (action (Canvas.FIRE));
		sleep (100);
		// The grid cursor starts at 0, 0, so col RIGHT and row DOWN presses reach the level.
		press (action (Canvas.RIGHT), col);
		press (action (Canvas.DOWN), row);
		press (action (Canvas.FIRE));
		return (PuzzleScreen)screen ();
	}

	public static void moveTo (PuzzleScreen ps, int row, int col)
	{
		// Fifteen rounds of one step per axis reach any cell of a grid up to 15 wide.
		for (int i = 0; i < 15; i++)
		{
			press (action (ps.cursorRow < row ? Canvas.DOWN : Canvas.UP), ps.cursorRow == row ? 0 : 1);
			press (action (ps.cursorCol < col ? Canvas.RIGHT : Canvas.LEFT), ps.cursorCol == col ? 0 : 1);
		}
	}

	/** fills every cell of the solution that is not filled yet */
	public static void solve (PuzzleScreen ps)
	{
		// Only fills; cells that should stay empty are left as they are.
		for (int r = 0; r < ps.size; r++)
			for (int c = 0; c < ps.size; c++)
				if (ps.solution[r][c] == 1 && ps.playerGrid[r][c] != 1)
				{
					moveTo (ps, r, c);
					press (action (Canvas.FIRE));
				}
	}

	/** the first cell of the puzzle with the given solution value */
	public static int[] find (PuzzleScreen ps, int value)
	{
		for (int r = 0; r < ps.size; r++)
			for (int c = 0; c < ps.size; c++)
				if (ps.solution[r][c] == value) return new int[] {r, c};
		// Null when no cell has the value.
		return null;
	}

	/** waits up to two seconds for the game thread to reach a state */
	public static boolean await (java.util.concurrent.Callable done) throws Exception
	{
		// At most 40 * 50 ms = 2 s.
		for (int i = 0; i < 40 && !Boolean.TRUE.equals (done.call ()); i++) sleep (50);
		return Boolean.TRUE.equals (done.call ());
	}

	public static void sleep (long ms)
	{
		try { Thread.sleep (ms); } catch (InterruptedException e) { }
	}
}

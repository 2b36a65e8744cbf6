/*
 * Runs in name order because each test continues from the one before: a fresh start with the sound
 * question, answering it, a restart on the same store, then quitting.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Starting the MIDlet, the welcome question and quitting, in the order a player meets them. */
@FixMethodOrder (MethodSorters.NAME_ASCENDING)
public class StartTest
{
	@Test
	public void a_firstStartCreatesStoreAndAsks_noStoresSoundOff () throws Exception
	{
		// Start must return within a second, create each record at its set size and ask about
		// sound.
		start (true);
		assertTrue ("startApp took " + startAppMillis + " ms", startAppMillis < 1000);
		assertSame (canvas, ts.midlet.PicturePuzzle.display.getCurrent ());
		assertEquals (2, SaveStore.readRecord (4).length);
		assertEquals (60, SaveStore.readRecord (6).length);
		assertEquals (200, SaveStore.readRecord (7).length);
		assertEquals (1, SaveStore.readRecord (1).length);
		assertTrue (screen () instanceof SoundPromptScreen);

		// Record 4 is seeded with sound on so answering no is seen to write {0, 0}.
		SaveStore.writeRecord (4, new byte[] {0, 1});
		press (RIGHT_SOFT);
		assertArrayEquals (new byte[] {0, 0}, SaveStore.readRecord (4));
		assertTrue (screen () instanceof MenuScreen2);
	}

	@Test
	public void b_welcomeYesStoresSoundOn () throws Exception
	{
		show (new SoundPromptScreen (canvas));
		press (LEFT_SOFT);
		assertArrayEquals (new byte[] {0, 1}, SaveStore.readRecord (4));
		assertTrue (screen () instanceof MenuScreen2);
	}

	@Test
	public void c_secondStartGoesToMainMenu () throws Exception
	{
		// A restart on the same store finds record 4 and skips the question.
		start (false);
		assertTrue (screen () instanceof MenuScreen2);
		assertEquals (2, SaveStore.readRecord (4).length);
	}

	@Test
	public void d_quitAsksThenEnds () throws Exception
	{
		// Two UPs reach quit, item 7; RIGHT_SOFT cancels the prompt, while FIRE then LEFT_SOFT
		// confirms and clears running.
		press (action (Canvas.UP), 2);
		assertEquals (7, get (screen (), "selected"));
		press (action (Canvas.FIRE));
		assertEquals (Boolean.TRUE, get (screen (), "quitPrompt"));
		press (RIGHT_SOFT);
		assertEquals (Boolean.FALSE, get (screen (), "quitPrompt"));
		assertTrue (screen () instanceof MenuScreen2);

		press (action (Canvas.FIRE));
		press (LEFT_SOFT);
		assertEquals (Boolean.FALSE, get (canvas, "running"));
	}
}

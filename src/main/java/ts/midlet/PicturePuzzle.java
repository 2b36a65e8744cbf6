package ts.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BlankScreen;
import unnamed.GameCanvas;
import unnamed.MenuScreen2;
import unnamed.MusicPlayer;
import unnamed.PuzzleLibrary;
import unnamed.SaveStore;
import unnamed.SoundPromptScreen;
import unnamed.SplashScreen;

/** the main class for the midlet */
public class PicturePuzzle extends MIDlet
{
  /** main display for the current device */
  public static Display display;

  /** audio engine for the current game */
  public MusicPlayer audio;

  /** our game canvas */
  private GameCanvas game;

  /** determines whether the midlet has been started or not */
  private boolean started;

  /** creates a new instance of <code>PicturePuzzle</code> */
  public PicturePuzzle()
  {
    // The canvas is built before the display is fetched and must not depend on the static display
    // during construction.
    game = new GameCanvas(this);
    display = Display.getDisplay(this);
    started = false;

    game.setFullScreenMode(true);
  }

  /** implements start handler */
  public void startApp() throws MIDletStateChangeException
  {
    // only respond to the first start call
    if (!started)
    {
      // Set before the long intro so a second startApp call from the platform skips the whole
      // sequence.
      started = true;

      // The intro runs on its own thread, so that startApp returns at once and the platform
      // is free to paint the splash screens.
      new Thread()
      {
        public void run()
        {
          // intro screens
          long startTime;
          SplashScreen studioSplash,
              publisherSplash;

          publisherSplash = new SplashScreen(0xffffff);
          publisherSplash.addImage("/sprites/publisher_logo.png", 0, 0);
          publisherSplash.setFullScreenMode(true);
          display.setCurrent(publisherSplash);

          try
          {
            // The publisher splash stays current for three seconds.
            Thread.sleep(3000);
          }
          catch (Exception e) { e.printStackTrace(); }

          studioSplash = new SplashScreen(0x000000);
          studioSplash.addImage("/sprites/tslogo.png", 0, 0);
          studioSplash.addText("www.picture-games.example", 0, 50);
          studioSplash.setFullScreenMode(true);
          display.setCurrent(studioSplash);

          // prepare save store
          startTime = System.currentTimeMillis();
          boolean firstPlay = false;

          // True only when the store's record count differed from seven and seven fresh one-byte
          // records were added, which is treated as a first play.
          if (SaveStore.initStore("picturepuzzle", 7))
          {
            firstPlay = true;

            // 1 - 3 are save games, 4 holds the settings
            byte[] puzzleTimes = new byte[200],
                   highscores = new byte[20 * 3];

            // Two zero bytes mean autosave off and sound off until the options screen stores real
            // values.
            SaveStore.writeRecord(4, new byte[2]);
            // Sixty bytes, as the options screen writes on erase; the five highscores of six bytes
            // each use the first thirty.
            SaveStore.writeRecord(6, highscores);
            SaveStore.writeRecord(7, puzzleTimes);
          }

          // Throws if either record read fails, because the one-byte fallback still has a length but
          // any exception from the store is swallowed.
          game.debugText = "6: " + SaveStore.readRecord(6).length + "\n7: " + SaveStore.readRecord(7).length;

          PuzzleLibrary.initialize();

          // restore menu settings and enable sound
          byte[] settings = SaveStore.readRecord(4);

          audio = new MusicPlayer();
          // Settings byte 1 is sound and byte 0 is autosave; only the value 1 counts as on.
          audio.setEnabled(settings[1] == 1);
          audio.setTrack(MusicPlayer.TRACK_MENU);

          // restore autosave setting
          game.autosave = settings[0] == 1;

          // initial screen
          game.setScreen(new BlankScreen(game));

          // show sound prompt if first play
          if (firstPlay)
          {
            // Replaces the blank screen immediately, so the blank screen is only a brief initial
            // state.
            game.setScreen(new SoundPromptScreen(game));
          }
          else
          {
            game.setScreen(new MenuScreen2(game));
          }

          // show splash for a few seconds
          try
          {
            // Tops the studio splash up to four seconds counted from store setup; if setup took longer
            // the negative sleep throws and is caught, so the menu appears at once.
            Thread.sleep(4000 - (System.currentTimeMillis() - startTime));
          }
          catch (Exception e) { e.printStackTrace(); }

          // continue with main menu
          display.setCurrent(game);
        }
      }.start();
    }
  }

  /** implements pause handler */
  public void pauseApp() { }

  /** implements destroy handler */
  public void destroyApp(boolean unconditional)
  {
    // Collects garbage before stopping the game thread and telling the platform the midlet is
    // gone.
    System.gc();
    game.stopThread();
    notifyDestroyed();
  }
}

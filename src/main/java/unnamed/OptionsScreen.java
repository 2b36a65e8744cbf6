package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** displays the options menu */
public final class OptionsScreen extends MenuScreen
{
  /** determines whether we're waiting for the user to erase all data or not (duh) */
  private boolean confirmingErase = false;

  /** whether the options have been saved during the game */
  private boolean saved = false;

  /** used to hide the "options saved" message after a given period of time */
  private long savedTimer = 0L;

  /** used for timer calculations */
  private long lastTime;

  /** image that appears when you erase savegames */
  private Image dialogImage = ImageLoader.load("/sprites/yousure.png");

  /** font to display text on the dialog */
  private TextRenderer dialogFont = new TextRenderer("/sprites/fonts/Font_7white.png", 7, 7);

  /**
   * creates a new instance of <code>OptionsScreen</code>.
   * @param  canvas reference to our <code>GameCanvas</code>
   */
  public OptionsScreen(GameCanvas canvas)
  {
    super(canvas, "options");

    rightLabel = "menu";

    byte[] settings = SaveStore.readRecord(4);

    // default items
    MenuItem item = new MenuItem("autosave", (width >> 1) - 60, height - 80, 0, (width >> 1) + 60, height - 80, 2);
    // Option order puts on first, so one adjust step selects off.
    item.addOption("on", 1);
    item.addOption("off", 0);
    // Settings byte 0 of zero means autosave off.
    if (settings[0] == 0) item.adjust(1);

    addItem(item);

    item = new MenuItem("sound", (width >> 1) - 60, height - 60, 0, (width >> 1) + 60, height - 60, 2);
    item.addOption("on", 1);
    item.addOption("off", 0);
    if (settings[1] == 0) item.adjust(1);

    addItem(item);
    addItem(new MenuItem("erase savegames", width >> 1, height - 40, Graphics.HCENTER));

    // get the time for timer calculations
    lastTime = System.currentTimeMillis();
  }

  /**
   * implements on-back handler.
   */
  public final void onBack()
  {
    if (confirmingErase)
    {
      // if we were confirming, disable confirmation
      leftLabel = "select";
      rightLabel = "menu";

      confirmingErase = false;
    }
    else
    {
      // First back press stores and shows the message; a second back press leaves the screen.
      if (!saved)
      {
        // store options
        byte[] record = new byte[2];

        // Option values 1 and 0 are stored as single bytes in the settings record.
        record[0] = (byte)((MenuItem)items.elementAt(0)).getValue();
        record[1] = (byte)((MenuItem)items.elementAt(1)).getValue();

        // Record 4 always keeps two bytes, matching the layout written at first start.
        SaveStore.writeRecord(4, record);
        saved = true;

        // display the saved message for a quarter of a second
        savedTimer = 250L;

        // update engine
        canvas.midlet.audio.setEnabled(record[1] == 1); 
        // Applies the new settings at once so they take effect without a restart.
        canvas.autosave = record[0] == 1;
      }
      else
      {
        canvas.setScreen(new MenuScreen2(canvas));
      }
    }
  }

  /**
   * implements on-select handler.
   */
  public final void onSelect()
  {
    // if we were showing saved message, return to main menu
    if (saved)
    {
      // Select while the saved message shows leaves immediately instead of waiting for the timer.
      canvas.setScreen(new MenuScreen2(canvas));
      return;
    }

    // if we were confirming, erase the data and close the confirmation
    if (confirmingErase)
    {
      // erase savegames and records
      SaveStore.writeRecord(1, new byte[1]);
      SaveStore.writeRecord(2, new byte[1]);
      SaveStore.writeRecord(3, new byte[1]);
      // Records 6 and 7 are zeroed at their creation sizes rather than shrunk to the one-byte
      // empty marker used for save slots.
      SaveStore.writeRecord(6, new byte[60]);
      SaveStore.writeRecord(7, new byte[200]);

      // erase puzzles
      PuzzleLibrary.resetPuzzles();

      // close the confirmation
      confirmingErase = false;

      leftLabel = "select";
      rightLabel = "menu";
    }
    else
    {
      // Index 2 is the erase item added third in the constructor.
      if (selected == 2)
      {
        // prompt for confirmation
        confirmingErase = true;

        leftLabel = "yes";
        rightLabel = "no";
      }
      else
      {
        // adjust item to next value, storing will only occur when we back out of the menu
        ((MenuItem)items.elementAt(selected)).adjust(1);
      }
    }
  }

  /**
   * implements on-update handler.
   */
  public final void onUpdate()
  {
    // decrease timer (milliseconds)
    if (saved) savedTimer -= (System.currentTimeMillis() - lastTime);

    // return to main menu if timer is up
    if (saved && savedTimer < 0L)
    {
      // Elapsed time is measured between updates, so the 250 ms message closes after the first
      // update that crosses zero.
      canvas.setScreen(new MenuScreen2(canvas));
    }

    // get the time for timer calculations
    lastTime = System.currentTimeMillis();
  }

  /**
   * implements draw content handler.
   */
  public final void drawContent(Graphics g)
  {
    if (confirmingErase)
    {
      g.drawImage(dialogImage, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
      // Both dialog texts sit just above centre using the bottom anchor on the popup frame.
      dialogFont.drawText(g, "are you sure?", width >> 1, (height >> 1) - 3, Graphics.BOTTOM | Graphics.HCENTER);
    }
    else if (saved)
    {
      g.drawImage(dialogImage, width >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
      dialogFont.drawText(g, "options saved", width >> 1, (height >> 1) - 3, Graphics.BOTTOM | Graphics.HCENTER);
    }
  }
}

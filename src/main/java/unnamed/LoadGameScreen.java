package unnamed;

import javax.microedition.lcdui.Graphics;

/** creates and displays a menu with loadable games. */
public final class LoadGameScreen extends MenuScreen
{
  /**
   * creates a new instance of <code>LoadGameScreen</code>.
   * @param  canvas reference to our <code>GameCanvas</code>
   */
  public LoadGameScreen(GameCanvas canvas)
  {
    super(canvas, "load game");

    rightLabel = "menu";

    // default items
    addItem(new MenuItem("puzzle mode", width >> 1, height - 80, Graphics.HCENTER));
    addItem(new MenuItem("quick mode", width >> 1, height - 60, Graphics.HCENTER));
    addItem(new MenuItem("puzzle attack", width >> 1, height - 40, Graphics.HCENTER));

    // Starting from 0 and stepping past disabled slots in order keeps the selection on the first
    // slot holding a save.
    selected = 0;

    // disable items if there is no saved game
    for (int i = 0; i < 3; i++)
    {
      // A one-byte record is the empty marker written at store creation and on erase.
      if (SaveStore.readRecord(i + 1).length == 1) 
      {
        ((MenuItem)items.elementAt(i)).enabled = false;
        if (i == selected) selected++;
      }
    }
  }

  /**
   * implements draw content handler.
   */
  public final void drawContent(Graphics g) { }

  /**
   * implements on-selected handler.
   */
  public final void onSelect()
  {
    byte[] record;
    char[] levelPath;
    byte levelIndex;
    int saveSlot = 0;

    // which slot to load
    if (selected == 0) saveSlot = 1;
    else if (selected == 1) saveSlot = 2;
    else if (selected == 2) saveSlot = 3;

    // read and parse save data
    record = SaveStore.readRecord(selected + 1);
    // The first 235 bytes hold board state; byte 234 is the level index and everything after it is
    // the level path, one char per byte.
    levelPath = new char[record.length - 235];
    levelIndex = record[234];

    for (int i = 235; i < record.length; i++)
      levelPath[i - 235] = (char)record[i];

    // show puzzle
    PuzzleScreen puzzle = new PuzzleScreen(canvas, saveSlot);
    // The level must be started before restoring state so restore works on the built board.
    puzzle.startLevel(new String(levelPath), levelIndex);

    // load previous state
    puzzle.restoreState();

    // show game
    canvas.setScreen(puzzle);
  }

  /**
   * implements on-back handler.
   */
  public final void onBack()
  {
    canvas.setScreen(new MenuScreen2(canvas));
  }

  /**
   * implements on-update handler.
   */
  public final void onUpdate() { }
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** manages the in-game save dialog. */
public final class SaveDialog
{
  /** text rendering engine */
  private TextRenderer font = new TextRenderer("/sprites/fonts/Font_7white.png", 7, 7);

  /** background image */
  private Image background,
                frame = ImageLoader.load("/sprites/yousure.png");

  /** determines whether the dialog is visible or not */
  public boolean visible,
                 confirmVisible,
                 savedVisible = false,
                 overwriteVisible = false;

  /** determines whether the dialog has focus */
  public boolean focused;

  /** image path */
  private String imagePath;

  /** dialog menu items */
  private Vector items;

  /** dialog origin */
  private int originX,
              originY;

  /** selected index */
  private int selected;

  /** in order to access display properties */
  private PuzzleScreen owner;

  /**
   * creates a new instance of <code>SaveDialog</code>.
   * @param  path          path to dialog background image
   * @param  x, y          dialog origin
   * @param  owner         pointer to puzzle screen
   */
  public SaveDialog(String path, int x, int y, PuzzleScreen owner)
  {
    visible = false;
    imagePath = path;
    focused = true;
    confirmVisible = false;
    this.owner = owner;
    originX = x;
    originY = y;

    selected = 0;

    items = new Vector();
  }

  /**
   * adds a menu item to the dialog menu.
   * @param  item  item to add
   */
  public final void addItem(MenuItem item)
  {
    // move item to dialog location
    item.x += originX - 50;
    // Items are positioned relative to a 100-by-100 box centred on the dialog origin.
    item.y += originY - 50;
    item.dirty = true;

    items.addElement(item);
  }

  /**
   * clears menu items.
   */
  public final void clearItems()
  {
    items.removeAllElements();
  }

  /**
   * displays the dialog.
   */
  public final void show()
  {
    selected = 0;
    visible = true;
    // The background image is loaded on show and released on hide to keep it out of memory while
    // hidden.
    background = ImageLoader.load(imagePath);
  }

  /**
   * hides the dialog.
   */
  public final void hide()
  {
    visible = false;
    background = null;
  }

  /**
   * renders the dialog.
   * @param  g targeted <code>Graphics</code> object.
   */
  public final void paint(Graphics g)
  {
    if (!visible) return;

    // draw the correct background
    g.drawImage(background, originX, originY, Graphics.HCENTER | Graphics.VCENTER);

    for (int i = 0; i < items.size(); i++)
    {
      ((MenuItem)items.elementAt(i)).paint(g, i == selected && focused);
    }

    if (confirmVisible)
    {
      // Confirmation, saved and overwrite popups share one frame centred on the owner screen, not
      // the dialog.
      g.drawImage(frame, owner.width >> 1, owner.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
      font.drawText(g, "are you sure?", owner.width >> 1, (owner.height >> 1) - 3, Graphics.HCENTER);
    }

    if (savedVisible)
    {
      g.drawImage(frame, owner.width >> 1, owner.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
      font.drawText(g, "game saved!", owner.width >> 1, (owner.height >> 1) - 3, Graphics.HCENTER);
    }

    if (overwriteVisible)
    {
      g.drawImage(frame, owner.width >> 1, owner.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
      font.drawText(g, "overwrite", owner.width >> 1, (owner.height >> 1) - 10, Graphics.HCENTER);
      font.drawText(g, "existing", owner.width >> 1, (owner.height >> 1) - 3, Graphics.HCENTER);
      font.drawText(g, "savegame?", owner.width >> 1, (owner.height >> 1) + 4, Graphics.HCENTER);
    }
  }

  /**
   * handles key presses.
   * @param  key  key pressed
   */
  public final void handleKey(int key)
  {
    // get game action
    int action = owner.canvas.getGameAction(key);

    if (!confirmVisible)
    {
      // process cursor movement
      if (key == '2' || action == Canvas.UP)
      {
        // The last item is never selectable; moving up from the first lands on the second-to-last.
        if (--selected < 0) selected = items.size() - 2;
      }
      else if (key == '8' || action == Canvas.DOWN)
      {
        // loop around
        selected = (selected + 1) % items.size();

        // Skips the last item when moving down, wrapping straight to the first.
        if (selected == items.size() - 1)
          selected = 0;
      }

      // determine selected action
      if (key == '5' || action == Canvas.FIRE || key == -6)
      {
        // Item 1 saves, item 2 asks for confirmation, any other index closes the dialog.
        if (selected == 1)
        {
          // A second press dismisses the saved message without saving again.
          if (savedVisible)
          {
            savedVisible = false;
            return;
          }

          // A confirmed overwrite saves and shows the saved message.
          if (overwriteVisible)
          {
            owner.menuAction(0);
            overwriteVisible = false;
            savedVisible = true;
            return;
          }
          
          // show overwrite sign if save game exists
          if (SaveStore.readRecord(owner.mode).length > 1)
          {
            overwriteVisible = true;
            return;
          }

          // save the game
          owner.menuAction(0);

          savedVisible = true;
          return;
        }
        else if (selected == 2)
        {
          // ask for confirmation
          confirmVisible = true;
          return;
        }
        else
        {
          visible = false;

          owner.canvas.midlet.audio.resume();
          return;
        }
      }

      // Key -7 first closes the overwrite prompt, is ignored while the saved message shows, and
      // otherwise closes the dialog.
      if (key == -7)
      {
        if (overwriteVisible)
        {
          overwriteVisible = false;
          return;
        }

        if (savedVisible) return;

        // escape dialog
        visible = false;

        owner.canvas.midlet.audio.resume();      
      }
    }
    else
    {
      // ok, are you really really sure?
      if (key == -7)
      {
        confirmVisible = false;
      }
      else if (key == -6)
      {
        // With the confirmation open, only selections 2 and 3 carry an action; -6 on any other
        // selection leaves the prompt up.
        if (selected == 2)
        {
          owner.menuAction(1);
          visible = false;
          owner.canvas.midlet.audio.resume();
        }
        else if (selected == 3)
        {
          owner.menuAction(2);
          visible = false;
          owner.canvas.midlet.audio.resume();
        }
      }
    }
  }
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.TiledLayer;

/** sets up and displays a list of menu items */
public abstract class MenuScreen extends Screen
{
  /** text rendering engine */
  private TextRenderer font;

  /** header bar image */
  private Image headerBar;

  /** background image */
  public TiledLayer background;

  /** menu items */
  public Vector items;

  /** items are selected like in your typical menu, up top and down, and those with checkboxes <- -> */
  public int selected;

  /** softkeys */
  private boolean leftEnabled,
                  rightEnabled;

  /** softkey labels */
  public String leftLabel,
                rightLabel;

  /**
   * creates a new instance of <code>MenuScreen</code>.
   * @param  canvas reference to our <code>GameCanvas</code>
   * @param  title  the menu title
   */
  public MenuScreen(GameCanvas canvas, String title)
  {
    super(canvas);

    // Seven-pixel font used for softkey labels; the title uses a separate nine-pixel font below.
    font = new TextRenderer("/sprites/fonts/Font_7outlined.png", 7, 7);

    // Constructing any menu switches music back to the menu track.
    canvas.midlet.audio.setTrack(MusicPlayer.TRACK_MENU);

    // enable softkeys
    rightEnabled = true;
    leftEnabled = true;

    // default menu label and actions
    leftLabel = "select";
    rightLabel = "back";

    items = new Vector();

    // create background and menu bar
    background = new TiledLayer((width >> 5) + 1, (height >> 5) + 1, ImageLoader.load("/sprites/bground.png"), 32, 32);
    // Cell counts are width and height divided by 32 plus one so the 32-pixel tiles cover partial
    // edges, e.g. 176 pixels needs 6 columns.
    background.fillCells(0, 0, (width >> 5) + 1, (height >> 5) + 1, 1);

    // The header is prerendered once into a 30-pixel strip so paint only blits it.
    headerBar = Image.createImage(width, 30);
    Image overlayLeft = ImageLoader.load("/sprites/bar_overlay_left.png"),
          overlayCenter = ImageLoader.load("/sprites/bar_overlay_center.png"),
          overlayRight = ImageLoader.load("/sprites/bar_overlay_right.png"),
          bar = ImageLoader.load("/sprites/hud_bg.png");

    Graphics g = headerBar.getGraphics();
    
    // Paints the tiled background first so transparent parts of the bar show the same backdrop as
    // the screen.
    background.paint(g);

    for (int i = 0; i < width; i++)
      g.drawImage(bar, i, 1, Graphics.LEFT | Graphics.TOP);

    // The title is assumed 9 pixels per character; half that width around the centre sets where
    // the end caps sit.
    g.drawImage(overlayLeft, (width >> 1) - ((9 * title.length()) >> 1), 0, Graphics.RIGHT | Graphics.TOP);

    // Centre pieces are stepped 2 pixels apart, enough copies to span from the left cap to the
    // right cap.
    for (int i = 0; i < ((9 * title.length()) >> 1) + 1; i++)
      g.drawImage(overlayCenter, (width >> 1) - ((9 * title.length()) >> 1) + (2 * i), 0, Graphics.TOP | Graphics.HCENTER);

    g.drawImage(overlayRight, (width >> 1) + ((9 * title.length()) >> 1), 0, Graphics.LEFT | Graphics.TOP);

    TextRenderer titleFont = new TextRenderer("/sprites/fonts/Font_9white.png", 9, 9);
    titleFont.drawText(g, title, width >> 1, 9, Graphics.TOP | Graphics.HCENTER);
  }

  /**
   * implements paint handler.
   * @param g targeted graphics object
   */
  public final void paint(Graphics g)
  {
    background.paint(g);

    g.drawImage(headerBar, 0, 5, Graphics.LEFT | Graphics.TOP);

    // no softkeys while the game is paused
    if (!canvas.paused)
    {
      if (leftEnabled) font.drawText(g, leftLabel, 3, height - 10, Graphics.LEFT | Graphics.BOTTOM);
      // Anchor value 2 right-aligns in the text renderer's own flag scheme.
      if (rightEnabled) font.drawText(g, rightLabel, width - 3, height - 10, 2);
    }

    // render menu items
    for (int i = 0; i < items.size(); i++)
    {
      ((MenuItem)items.elementAt(i)).paint(g, i == selected);
    }

    // Subclasses draw overlays after items so dialogs appear on top.
    drawContent(g);
  }

  /**
   * renders menu content.
   */
  public abstract void drawContent(Graphics g);

  /**
   * implements on-enter handler.
   */
  public final void onEnter() { }

  /**
   * implements key pressed handler.
   */
  public final void onKeyPressed(int keyCode, int gameAction)
  {
    MenuItem item;

    switch (gameAction)
    {
      case Canvas.UP:
        // Guards against an empty list, where the modulo and index lookups would fail.
        if (items.size() > 0)
        {
          // Tries at most one full lap so a list with every item disabled cannot loop forever.
          for (int i = 0; i < items.size(); i++)
          {
            // go to the previous menu item, looping around when necessary
            selected--;
            if (selected < 0) { selected = items.size() - 1; }

            // do not select disabled items
            item = (MenuItem)items.elementAt(selected);
            if (item.enabled) break;
          }
        }

        break;

      case Canvas.DOWN:
        if (items.size() > 0)
        {
          for (int i = 0; i < items.size(); i++)
          {
            // go to the next menu item, looping around when necessary
            selected = (selected + 1) % items.size();

            // do not select disabled items
            item = (MenuItem)items.elementAt(selected);
            if (item.enabled) break;
          }
        }

        break;

      case Canvas.LEFT:
        if (items.size() > 0)
        {
          // only adjust adjustable items
          item = (MenuItem)items.elementAt(selected);

          if (item.adjustable)
          {
            // adjust item to its previous value
            item.adjust(-1);
          }
        }

        break;

      case Canvas.RIGHT:
        if (items.size() > 0)
        {
          // only adjust adjustable items
          item = (MenuItem)items.elementAt(selected);

          if (item.adjustable)
          {
            // adjust item to its next value
            item.adjust(1);
          }
        }

        break;

      // Fire behaves like the left softkey and is ignored when that key is disabled.
      case Canvas.FIRE:
        if (leftEnabled)
        {
          onSelect();
        }

        break;

      default:
        break;
    }

    // on-screen keys
    if (keyCode == -6 && leftEnabled) onSelect();
    if (keyCode == -7 && rightEnabled) onBack();
  }

  /**
   * implements update handler.
   */
  public final void update()
  {
    onUpdate();
  }

  /**
   * implements key released handler.
   */
  public final void onKeyReleased(int keyCode, int gameAction) { }

  /**
   * adds a menu item.
   * @param item item to add
   */
  public final void addItem(MenuItem item)
  {
    items.addElement(item);
  }

  /**
   * activates the label and associated action of the left or right softkey.
   * @param  left, right  softkey states
   */
  public final void setSoftKeys(boolean left, boolean right)
  {
    leftEnabled = left;
    rightEnabled = right;
  }

  /**
   * implements on-select handler.
   */
  public abstract void onSelect();

  /**
   * implements on-back handler.
   */
  public abstract void onBack();

  /**
   * implements on-update handler.
   */
  public abstract void onUpdate();
}

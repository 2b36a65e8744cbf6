package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/** code for rendering text based on images */
public final class TextRenderer
{
  /** sprite for the text cells. */
  private Sprite sprite;

  /** frame width in pixels */
  private int frameWidth;

  /** line height */
  private int lineHeight;

  /**
   * creates a new instance of <code>TextRenderer</code>.
   * @param  path    path to sprite sheet
   * @param  width   frame width
   * @param  height  line height
   */
  public TextRenderer(String path, int width, int height)
  {
    // Each glyph occupies one fixed-size frame, so the horizontal advance equals the frame width.
    frameWidth = width;
    lineHeight = height;
    sprite = new Sprite(ImageLoader.load(path), width, height);
  }

  /**
   * renders text to a graphics object.
   * @param  g       target <code>Graphics</code> object
   * @param  s       string to render
   * @param  x, y    rendering position
   * @param  anchor  rendering anchor
   */
  public final void drawText(Graphics g, String s, int x, int y, int anchor)
  {
    // Plain text advances one frame width per character horizontally and never vertically.
    drawSpacedText(g, s, x, y, anchor, frameWidth, 0);
  }

  /**
   * renders text to a graphics object with custom spacing.
   * @param  g       target <code>Graphics</code> object
   * @param  s       string to render
   * @param  x, y    rendering position
   * @param  anchor  rendering anchor
   * @param  dX, dY  character spacing
   */
  public final void drawSpacedText(Graphics g, String s, int x, int y, int anchor, int dX, int dY)
  {
    /** current character */
    char c;

    // apply text alignment (1 centers and 2 right-aligns horizontally, 4 centers and 8 bottom-aligns vertically)
    if ((anchor & 1) != 0) { x -= (s.length() * dX) >> 1; }
    else if ((anchor & 2) != 0) { x -= s.length() * dX; }

    // Vertical alignment uses the per-character dY step, so with the default zero spacing these
    // flags move nothing.
    if ((anchor & 4) != 0) { y -= (s.length() * dY) >> 1; }
    else if ((anchor & 8) != 0) { y -= s.length() * dY; }

    // place sprite at the start position before rendering
    sprite.setPosition(x, y);

    // Alignment is measured on the whole string including newlines, so multi-line text is offset
    // by its total length, not its longest line.
    for (int i = 0; i < s.length(); i++)
    {
      c = s.charAt(i);

      // A newline moves down one line height and returns to the aligned start x.
      if (c == '\n')
      {
        sprite.move(0, lineHeight);
        sprite.setPosition(x, sprite.getY());
      }
      else
      {
        // lowercase letters share the uppercase frames
        if (c >= '!' && c <= '`') { sprite.setFrame((c - '!')); }
        // Letters a to z map to frames 32 to 57, e.g. 'c' gives frame 34.
        if (c >= 'a' && c <= 'z') { sprite.setFrame((c - 'a') + 32); }
        if (c >= '{' && c < 0x20) { sprite.setFrame((c - 'z') + 32); } 

        // spaces are not rendered
        if (c != ' ') { sprite.paint(g); }
        // Every non-newline character, including unmapped ones, advances the cursor, and an
        // unmapped one repaints the previous frame.
        sprite.move(dX, dY);
      }
    }
  }
}

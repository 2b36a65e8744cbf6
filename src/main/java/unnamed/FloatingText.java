package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * this code implements the floating texts that
 * are displayed on several occasions.
 */
public final class FloatingText
{
  /** font engine to render the text */
  private TextRenderer font;

  /** the string of text to display */
  private String text;

  /** text location */
  private int x,
              y;

  /** movement direction */
  private boolean movingRight;

  /** x speed (positive to the right, negative to the left) */
  private int speed;

  /** how long to display */
  public int duration;

  /** how much to move before reversing direction */
  private int range;

  /**
   * creates a new instance of <code>FloatingText</code>.
   * @param  text       the text
   * @param  x, y       position to display at
   * @param  duration   how much time to display
   * @param  right      movement direction
   * @param  xs         x speed
   * @param  range      x range
   */
  public FloatingText(String text, int x, int y, int duration, boolean right, int xs, int range)
  {
    this.text = text;
    // Starts left of x by half the text width at 9 pixels per character, e.g. a 6-character text
    // starts 27 pixels left.
    this.x = x - ((text.length() >> 1) * 9);
    this.y = y;
    this.duration = duration;
    this.range = range;
    this.speed = xs;

    this.movingRight = right;

    font = new TextRenderer("/sprites/fonts/Font_9outlined.png", 9, 9);
  }
  
  /**
   * updates the text.
   */
  public final void update()
  {
    // if gone too far, reverse direction
    if (speed < -range || x < 0) { movingRight = true; }
    else if (speed > range || x + (text.length() * 9) > 170) { movingRight = false; }

    // update horizontal speed (this creates a nice soft flow)
    speed = (movingRight) ? speed + 1 : speed - 1;

    // Text rises 2 pixels each update while drifting sideways.
    x += speed;
    y -= 2;
  }
  
  /**
   * renders the text.
   * @param g targeted <code>Graphics</code> object
   */
  public final void paint(Graphics g)
  {
    font.drawText(g, text, x, y, Graphics.LEFT | Graphics.TOP);
  }
}

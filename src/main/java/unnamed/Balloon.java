package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A penalty text that floats up from the cursor.
 */
public final class Balloon
{
	private static TextRenderer font = new TextRenderer ("/sprites/fonts/Font_7outlined.png", 7, 7);

	private String text;
	private int x, y;

	/** updates since the balloon appeared */
	public int lifetime;

	public Balloon (String text, int x, int y)
	{
		this.text = text;
		this.x = x;
		this.y = y;
	}

	public final void update ()
	{
		// Rises one pixel per update, so after n updates it sits n pixels above where it appeared.
		y--;
		lifetime++;
	}

	public final void paint (Graphics g)
	{
		// Anchor 1 centres the text on x.
		font.drawText (g, text, x, y, 1);
	}
}

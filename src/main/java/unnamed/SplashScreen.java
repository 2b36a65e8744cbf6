package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An intro screen: a flat colour with images and texts centred at offsets from the screen centre.
 */
public final class SplashScreen extends Canvas
{
	private int colour;
	private Vector images = new Vector (), texts = new Vector ();

	/** offsets of the images and of the texts, in the order they were added */
	private Vector imageOffsets = new Vector (), textOffsets = new Vector ();

	private TextRenderer font = new TextRenderer ("/sprites/fonts/Font_7outlined.png", 7, 7);

	public SplashScreen (int colour)
	{
		this.colour = colour;
	}

	public final void addImage (String path, int x, int y)
	{
		// The image and its offset go in at the same index, which paint relies on to pair them.
		images.addElement (ImageLoader.load (path));
		imageOffsets.addElement (new int[] {x, y});
	}

	public final void addText (String text, int x, int y)
	{
		texts.addElement (text);
		textOffsets.addElement (new int[] {x, y});
	}

	protected final void paint (Graphics g)
	{
		// Halving gives the centre: a 176 by 208 canvas has its centre at 88, 104, and every
		// offset is added to it.
		int cx = getWidth ()>>1;
		int cy = getHeight ()>>1;

		// The fill covers the previous frame; images are drawn before texts, so texts lie on top.
		g.setColor (colour);
		g.fillRect (0, 0, getWidth (), getHeight ());

		for (int i = 0; i < images.size (); i++)
		{
			int[] offset = (int[])imageOffsets.elementAt (i);
			g.drawImage ((Image)images.elementAt (i), cx+offset[0], cy+offset[1], Graphics.HCENTER|Graphics.VCENTER);
		}

		for (int i = 0; i < texts.size (); i++)
		{
			int[] offset = (int[])textOffsets.elementAt (i);
			font.drawText (g, (String)texts.elementAt (i), cx+offset[0], cy+offset[1], 1);
		}
	}
}

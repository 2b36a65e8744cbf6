package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every screen: GameCanvas paints, updates and forwards keys to the current one.
 */
public abstract class Screen
{
	/** the canvas that shows this screen */
	public GameCanvas canvas;

	/** the canvas's size */
	public int width, height;

	/** flags of the screen's state; a screen with noPause is not paused when hidden */
	public boolean noPause, active, ready;

	public Screen (GameCanvas canvas)
	{
		this.canvas = canvas;

		// The size is read once, at construction; these fields don't follow later changes of the
		// canvas size.
		width = canvas.getWidth ();
		height = canvas.getHeight ();
	}

	public abstract void paint (Graphics g);

	public abstract void update ();

	public abstract void onKeyPressed (int keyCode, int gameAction);

	public abstract void onKeyReleased (int keyCode, int gameAction);

	/** called when the canvas is hidden */
	public void onHide () { }
}

/*
 * A Screen whose paint, key, update and exit hooks are all empty, so while it is shown it draws
 * nothing and ignores all input.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BlankScreen extends Screen {
	public BlankScreen(final GameCanvas c) {
		super(c);
	}

	public final void paint(final Graphics g) {
	}

	public final void onKeyPressed(final int key, final int gameAction) {
	}

	public final void onKeyReleased(final int key, final int gameAction) {
	}
	
	public final void update() {
	}

	public final void onExit() {
	}
}

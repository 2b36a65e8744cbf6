/*
 * First-run prompt asking whether sound should play. onSelect saves record 4 with its second byte
 * set to 1 and enables the midlet's audio. onBack saves an all-zero record and disables the audio.
 * Both then move on to MenuScreen2. onUpdate rebuilds the tiled background whenever the canvas
 * height changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.TiledLayer;

public final class SoundPromptScreen extends MenuScreen {
    private TextRenderer font = new TextRenderer("/sprites/fonts/Font_7outlined.png", 7, 7);

    public SoundPromptScreen(GameCanvas canvas) {
        super(canvas, "welcome");
        this.leftLabel = "yes";
        this.rightLabel = "no";
    }

    public final void drawContent(Graphics graphics) {
        this.font.drawText(graphics, "do you want the sound", this.width >> 1, 60, Graphics.HCENTER);
        this.font.drawText(graphics, "to be turned on during", this.width >> 1, 70, Graphics.HCENTER);
        this.font.drawText(graphics, "the game?", this.width >> 1, 80, Graphics.HCENTER);
        this.font.drawText(graphics, "note:", this.width >> 1, 100, Graphics.HCENTER);
        this.font.drawText(graphics, "you can change this", this.width >> 1, 110, Graphics.HCENTER);
        this.font.drawText(graphics, "setting in the", this.width >> 1, 120, Graphics.HCENTER);
        this.font.drawText(graphics, "options menu.", this.width >> 1, 130, Graphics.HCENTER);
    }

    public final void onBack() {
        // A new two-byte array is all zeros, so "sound off" is stored as second byte 0.
        SaveStore.writeRecord(4, new byte[2]);
        this.canvas.midlet.audio.setEnabled(false);
        this.canvas.setScreen(new MenuScreen2(this.canvas));
    }

    public final void onSelect() {
        byte[] soundPrefs = new byte[2];
        // Only the second byte carries the sound flag; the first stays zero, matching the layout
        // onBack writes.
        soundPrefs[1] = 1;
        SaveStore.writeRecord(4, soundPrefs);
        this.canvas.midlet.audio.setEnabled(true);
        this.canvas.setScreen(new MenuScreen2(this.canvas));
    }

    public final void onUpdate() {
        // Only the height is compared, so a change in width alone does not trigger a rebuild.
        if (this.height != this.canvas.getHeight()) {
            this.width = this.canvas.getWidth();
            this.height = this.canvas.getHeight();
            // Tile counts are the size divided by 32, plus one, so partly visible edge tiles are
            // covered. For example, a width of 176 gives 5 + 1 = 6 columns.
            this.background = new TiledLayer((this.width >> 5) + 1, (this.height >> 5) + 1, ImageLoader.load("/sprites/bground.png"), 32, 32);
            // Every cell gets tile index 1, the first tile of the image, because index 0 means an
            // empty cell in TiledLayer.
            this.background.fillCells(0, 0, (this.width >> 5) + 1, (this.height >> 5) + 1, 1);
        }
    }
}

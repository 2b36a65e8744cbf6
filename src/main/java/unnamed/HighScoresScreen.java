/*
 * Shows up to five high-score entries, read from save record 6, as name and score text beside five
 * rank icons. The constructor decodes the record once into parallel name and score string arrays.
 * drawContent then draws all five icons but only the decoded entries, on rows 20 pixels apart
 * measured from the bottom of the screen. Back returns to the attack screen; select and update do
 * nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HighScoresScreen extends MenuScreen {
    private TextRenderer font;
    private Image[] topIcons;
    private String[] names;
    private String[] scores;

    public HighScoresScreen(GameCanvas canvas) {
        super(canvas, "highscores");
        this.font = new TextRenderer("/sprites/fonts/Font_9outlined.png", 9, 9);
        this.setSoftKeys(false, true);
        this.topIcons = new Image[5];
        for (int i = 0; i < this.topIcons.length; i++) {
            this.topIcons[i] = ImageLoader.load("/sprites/top" + (i + 1) + ".png");
        }        

        // Each entry takes six bytes: five name characters followed by the score.
        byte[] bScores = SaveStore.readRecord(6);        
        int entries;
        // Counting stops at the first entry whose score byte is zero, or after five entries, so
        // entries after a zero score are never shown.
        for (entries = 0; entries < 5 && bScores[entries * 6 + 5] != 0; entries++);

        this.names = new String[entries];
        this.scores = new String[entries];       
        
        for (int i = 0; i < entries; i++) {
            this.names[i] = "";
            for (int j = 0; j < 5; j++) {                
                // Zero and negative bytes add no character, so a name may be shorter than five
                // characters.
                if(bScores[(i*6) + j] > 0) {
                    this.names[i] += (char)bScores[(i*6) + j];
                }
            }

            // The score is one signed byte, shown as its value in the range -128 to 127.
            this.scores[i] = "" + bScores[(i*6) + 5];
        }
    }

    public final void onBack() {
        this.canvas.setScreen(new AttackScreen(this.canvas));
    }

    public final void onSelect() {
    }

    public final void onUpdate() {
    }

    public final void drawContent(Graphics graphics) {
        for (int i = 0; i < 5; i++) {
            // Icon i sits at height minus 130 plus 20i. For example, the third icon (i = 2) lands
            // at height minus 90, the same row as the third text line.
            graphics.drawImage(this.topIcons[i], (this.width >> 1) - 45, this.height - (130 - i * 20), Graphics.TOP | Graphics.LEFT);
        }

        for (int i = 0; i < this.scores.length; i++) {
            this.font.drawText(graphics, this.names[i], (this.width >> 1) - 20, this.height - 130 + (i * 20), 0);
            this.font.drawText(graphics, this.scores[i], (this.width >> 1) + 40, this.height - 130 + (i * 20), 2);
        }
    }
}

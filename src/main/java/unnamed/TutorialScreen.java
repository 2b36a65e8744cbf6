/*
 * A scripted puzzle screen that plays a tutorial on a fixed board. The constructor builds the
 * board, clue strips and HUD from the tutorial puzzle and parses the script into steps, each a
 * caption plus timed actions. Every update advances the step clock, fires once each action whose
 * delay has passed, drives the blinking of the clock and counter, and converts the remaining time
 * to minutes and seconds. Action 8 shows a proceed prompt, and only then does a key press move to
 * the next step or, after the last, back to the menu.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class TutorialScreen extends PuzzleScreen {
	/**
	 * Parsed MenuSection steps; update and paint index it with stepIndex, so at least one step
	 * must load or elementAt throws.
	 */
	private Vector steps;
	private static Sprite balloonSprite;
	private int stepIndex;
	/**
	 * Milliseconds spent in the current step; reset to 0 on each advance so action delays count
	 * from the step's start.
	 */
	private long stepTime;
	/**
	 * Offset of the whole board layout inside the layer manager; every sprite position and
	 * updateCursor add it.
	 */
	private int offsetX = 25, offsetY = 55;
	/**
	 * The Hidden flags switch blinking on, the Shown flags hold the blink phase, and paint draws
	 * an item when it is shown or not hidden.
	 */
	private boolean showProceed, nameHidden, timeHidden, timeShown, nameShown;
	private int timeBlinkTimer, nameBlinkTimer;

	public TutorialScreen(GameCanvas c) {
		super(c, 2);
		ready = false;
		buildBoard("/puzzles/tutorial.pzl");
		autosave = false;
		stepIndex = 0;
		showProceed = false;
		nameHidden = false;
		timeHidden = false;
		nameShown = true;
		timeShown = true;
		nameBlinkTimer = 250;
		timeBlinkTimer = 250;
		minutesLeft = 30;
		secondsLeft = 0;
		steps = new Vector();
		loadScript("/puzzles/tutorialscript.scp");
	}

	/**
	 * Parses a script of steps shaped like {"text" (delay,action) (delay,action)}; each tuple
	 * becomes a Cell2 with its delay in ms and its action code. A missing resource or a
	 * non-numeric tuple value throws out of this method.
	 */
	private void loadScript(final String resource) {
		try {
			InputStream is = getClass().getResourceAsStream(resource);
			MenuSection step = new MenuSection("");
			int delay = 0;
			String token = "";
			// quoted is 1 between a pair of double quotes, tuple is 1 between '(' and ')'.
			int quoted = 0;
			int tuple = 0;
			int charsRead=0;
			while(is.available()>0) {
				final char c = (char) is.read();
				// inside quotes every character but the closing quote is collected
				if(quoted != 0 && c != '"') {
					token += c;
				}else if(c == '{') {
					// A step is stored only when its closing '}' arrives.
					step = new MenuSection("");
				}else if(c == '"') {
					if(quoted==0) {
						token = "";
					}else {
						step.title = token;
					}
					quoted = (quoted==0)?1:0;
				}else if(c == '(') {
					tuple = 1;
					token = "";
				}else if(c == ')') {
					tuple = 0;
					// The value after the comma is the action code; delay still holds the value parsed
					// at the comma.
					step.addEntry(new Cell2(Integer.parseInt(token), delay));
				}else if(c == '}') {
					steps.addElement(step);
				}else if(tuple != 0) {
					if(c == ',') {
						delay = Integer.parseInt(token);
						token = "";
					}else if(c!=' ') {
						token += c;
					}
				}
				++charsRead;
				// The counter resets after passing 100, so System.gc runs once per 101 characters.
				if(charsRead > 100) {
					charsRead = 0;
					System.gc();
				}
			}
			// Close is reached only on a normal end; an IOException is swallowed and keeps the
			// steps completed so far.
			is.close();
		} catch (IOException e) {
			
		}
	}

	/**
	 * Fire, right or key -6 act only while the proceed prompt shows: the prompt is cleared and the
	 * next step starts with its clock at 0, or after the last step the menu opens. Key -7 leaves
	 * at any time.
	 */
	public final void onKeyPressed(final int key, final int gameAction) {
		if(key == -6 || gameAction == Canvas.FIRE || gameAction == Canvas.RIGHT) {
			if(showProceed) {
				showProceed = false;
				if(stepIndex + 1 < steps.size()) {
					++stepIndex;
					stepTime = 0L;
				}else {
					canvas.setScreen(new MenuScreen2(canvas));
				}
			}
		}else if(key == -7) {
			canvas.setScreen(new MenuScreen2(canvas));
		}
	}

	public final void onSolved() {
	}

	/**
	 * Fires each unmarked entry of the current step whose delay is strictly below the step clock,
	 * in list order, and marks it so it never fires again; several may fire in one frame.
	 */
	public final void update() {
		stepTime += System.currentTimeMillis() - lastMillis;
		animateCharacter();
		updateMessages();
		final MenuSection step = (MenuSection)steps.elementAt(stepIndex);
		for(int i = 0; i < step.entries.size(); ++i) {
			final Cell2 entry = (Cell2) step.entries.elementAt(i);
			if(!entry.marked && stepTime>entry.delay) {
				// 0 and 1 toggle blinking of the clock and counter, 2 to 5 move the cursor left,
				// right, up, down within the board, 6 fills and 7 crosses the cursor cell, 8 shows
				// the proceed prompt, 9 opens the menu; other codes are only marked.
				switch(entry.action) {
				case 0:
					timeHidden = !timeHidden;
					break;
				case 1:
					nameHidden = !nameHidden;
					break;
				case 2:
					if(cursorCol>0) --cursorCol;
					updateCursor();
					break;
				case 3:
					if(cursorCol<size - 1) ++cursorCol;
					updateCursor();
					break;
				case 4:
					if(cursorRow>0) --cursorRow;
					updateCursor();
					break;
				case 5:
					if(cursorRow<size - 1) ++cursorRow;
					updateCursor();
					break;
				case 6:
					fillCell();
					break;
				case 7:
					crossCell();
					break;
				case 8:
					showProceed = true;
					break;
				case 9:
					canvas.setScreen(new MenuScreen2(canvas));
					break;
				}
				entry.marked = true;
			}
		}
		if(timeHidden) {
			// While blinking, the phase flips each time the 250 ms countdown drops below zero.
			if(timeBlinkTimer < 0) {
				timeShown = !timeShown;
				timeBlinkTimer = 250;
			}
			timeBlinkTimer -= System.currentTimeMillis() - lastMillis;
		}
		if(nameHidden) {
			if(nameBlinkTimer < 0) {
				nameShown = !nameShown;
				nameBlinkTimer = 250;
			}
			nameBlinkTimer -= System.currentTimeMillis() - lastMillis;
		}
		// Reads the minute and second fields of timeLeftMillis taken as an instant, so 90000 ms
		// shows as 01:30.
		now.setTime(timeLeftMillis);
		calendar.setTime(now);
		minutesLeft = calendar.get(Calendar.MINUTE);
		secondsLeft = calendar.get(Calendar.SECOND);
		// Every delta above is measured from this stamp of the previous frame.
		lastMillis = System.currentTimeMillis();
	}

	/**
	 * Reads the level, then prerenders the HUD, row and column clue strips and grid into images
	 * wrapped in sprites and stacks them in one LayerManager drawn at boardX, boardY; showLoading
	 * marks stages 5 to 10 along the way.
	 */
	private void buildBoard(final String level) {
		canvas.showLoading(5);
		levelPath = level;
		loadLevel(level);
		// Six pixels per cell plus a closing line; a 10 by 10 board is 61 pixels square.
		final int boardPixels = size*6+1;
		playerGrid = new byte[size][size];
		for(int t = 0; t < size; ++t) {
			for(int m = 0; m < size; ++m) {
				playerGrid[t][m] = 0;
			}
		}
		balloonSprite = new Sprite(ImageLoader.load("/sprites/text_balloon.png"));
		balloonSprite.setPosition(0, 0);
		background = new TiledLayer(10, 10, ImageLoader.load("/sprites/bground.png"), 32, 32);
		// Every background tile shows one animated tile that maps to tileIndex.
		background.fillCells(0, 0, 10, 10, background.createAnimatedTile(tileIndex));
		canvas.showLoading(6);
		final Image hudImage = Image.createImage(width, 30);
		final Image hudBackground = ImageLoader.load("/sprites/hud_bg.png"); //BLANK HUD
		final Graphics hudGraphics = hudImage.getGraphics();
		background.paint(hudGraphics);
		for(int m = 0; m < width; ++m) {
			hudGraphics.drawImage(hudBackground, m, 1, Graphics.LEFT | Graphics.TOP);
		}
		// "t1" is 18 pixels wide, so the caps sit 9 pixels either side of centre and the loop
		// draws 10 centre pieces.
		final String title = "t1";
		hudGraphics.drawImage(ImageLoader.load("/sprites/bar_overlay_left.png"), (width>>1) - (title.length() * 9>>1), 0, Graphics.TOP | Graphics.RIGHT);
		final Image overlayCenter = ImageLoader.load("/sprites/bar_overlay_center.png"); //MIDDLE
		for(int m = 0; m < title.length() * 9 / 2 + 1; ++m) {
			hudGraphics.drawImage(overlayCenter, (width>>1) - (title.length() * 9>>1) + m * 2, 0, Graphics.TOP | Graphics.HCENTER);
		}
		hudGraphics.drawImage(ImageLoader.load("/sprites/bar_overlay_right.png"), (width>>1) + (title.length() * 9>>1), 0, Graphics.TOP | Graphics.LEFT);
		fontWhite9.drawText(hudGraphics, title, (width >> 1), 9, 1);
		// Clock icon left of centre and "left:" right of it; paint writes the time and
		// unsolvedCount beside them.
		hudGraphics.drawImage(ImageLoader.load("/sprites/hud_clock.png"), (width>>1) - 81, 8, Graphics.TOP | Graphics.LEFT);
		fontWhite.drawText(hudGraphics, "left:", (width>>1) + 25, 13, 0);
		hudSprite = new Sprite(hudImage);
		hudSprite.setPosition(0, 1);
		final Image gridCursor = ImageLoader.load("/sprites/cursors_tiled.png");
		//grid cursor
		cursorSprite = new Sprite(gridCursor, 9, 9);
		// The cursor starts at the middle cell, (size-1)/2, which is 4 on a board of 10.
		cursorRow = size-1>>1;
		cursorCol = size-1>>1;
		cursorSprite.setFrame(cursorFrame);
		// Cells begin 75 pixels into the layout; the 9 pixel cursor frame starts one pixel before
		// the cell's grid line.
		cursorSprite.setPosition(75 + cursorCol * 6 - 1 + offsetX, 75 + cursorRow*6 - 1 + offsetY);
		final Image numbersImage = ImageLoader.load("/sprites/numbersh.png");
		// Row clue backdrop: one 69 by 6 tile per row, tiles 1 and 2 alternating by row parity,
		// between two grey lines.
		TiledLayer rowClueStripes = new TiledLayer(1, size, numbersImage, 69, 6);
		final int rowClueWidth = rowClueStripes.getWidth();
		final Image rowClueImage = Image.createImage(rowClueWidth, rowClueStripes.getHeight() + 2);
		final Graphics g = rowClueImage.getGraphics();
		background.paint(g);
		g.setColor(0x777777);
		g.drawLine(0, 0, 65, 0);
		g.drawLine(0, rowClueImage.getHeight()-1, 65, rowClueImage.getHeight()-1);
		for(int m = 0; m < size; ++m) {
			rowClueStripes.setCell(0, m, (m&1)==0?1:2); //each cell address/index separately
		}
		rowClueStripes.setPosition(0, 1);
		rowClueStripes.paint(g);
		canvas.showLoading(7);
		int run = 0;
		rowClues = new byte[size][];
		// A row of n cells holds at most (n+1)/2 runs, so (n>>1)+2 entries suffice; 10 cells give
		// 7.
		byte[] buffer = new byte[(size>>1)+2];
		for(int t = 0; t < size; ++t) {
			int i = 0;
			// A run is flushed on the next non-1 cell or at the last cell, so row 1101110001 gives
			// 2, 3, 1 and run is back at 0 for the next row.
			for(int m = 0; m < size; ++m) {
				if(solution[t][m]==1) {
					++run;
				}
				if((run>0 && solution[t][m]!=1)||(m>=size-1 && run>0)) {
					buffer[i] = (byte) run;
					++i;
					run = 0;
				}
			}
			// An empty row gets the single entry 0.
			if(i==0) buffer[i++] = 0;
			rowClues[t] = new byte[i];
			System.arraycopy(buffer, 0, rowClues[t], 0, i);
		}
		rowClueStep = 11;
		for(int t = 0; t < size; ++t) {
			// Right-aligned: the last number's 10 pixel slot ends at the image's right edge and
			// earlier ones step 11 pixels left, so three clues start at the width minus 32.
			PuzzleScreen.paintClues(g, digitSprite5, rowClueWidth - ((rowClues[t].length-1)*rowClueStep + 10), t*6 + 1, rowClueStep, 0, rowClues[t], (t&1)==0);
		}
		//grid labels Y
		rowClueSprite = new Sprite(rowClueImage);
		rowClueSprite.setPosition(2 + offsetX, 75 + offsetY);
		// Mirrors and rotates the row stripe artwork so it serves as vertical 6 by 69 column
		// stripes.
		final Image colNumbersImage = Image.createImage(numbersImage, 0, 0, numbersImage.getWidth(), numbersImage.getHeight(), Sprite.TRANS_MIRROR_ROT270);
		final TiledLayer colClueStripes = new TiledLayer(size, 1, colNumbersImage, 6, 69);
		System.gc();
		for(int t = 0; t < size; ++t) {
			colClueStripes.setCell(t, 0, (t&1)==0?1:2);
		}
		colClueStripes.setPosition(1, 0);
		final int colClueHeight = colClueStripes.getHeight();
		final Image colClueImage = Image.createImage(colClueStripes.getWidth() + 2, colClueHeight);
		final Graphics g2 = colClueImage.getGraphics();
		background.paint(g2);
		g2.setColor(0x777777);
		g2.drawLine(0, 0, 0, 65);
		g2.drawLine(colClueImage.getWidth()-1, 0, colClueImage.getWidth()-1, 65);
		colClueStripes.paint(g2);
		canvas.showLoading(9);
		colClues = new byte[size][];
		run = 0;
		for(int t = 0; t < size; ++t) {
			int i = 0;
			for(int m = 0; m < size; ++m) {
				// Same run counting down column t; solution[m][t] is row m.
				if(solution[m][t]==1) {
					++run;
				}
				if((run>0 && solution[m][t]!=1)||(m>=size-1 && run>0)) {
					buffer[i] = (byte) run;
					++i;
					run = 0;
				}
			}
			if(i==0) buffer[i++] = 0;
			colClues[t] = new byte[i];
			System.arraycopy(buffer, 0, colClues[t], 0, i);
		}
		colClues[2][0] = 0;
		colClueStep = 11;
		for(int t = 0; t < size; ++t) {
			// Column clues are bottom-aligned the same way, stepping 11 pixels up.
			PuzzleScreen.paintClues(g2, digitSprite5, t*6 + 1, colClueHeight-((colClues[t].length-1)*colClueStep + 10), 0, colClueStep, colClues[t], (t&1)==0);
		}
		colClueSprite = new Sprite(colClueImage);
		colClueSprite.setPosition(75 + offsetX, 2 + offsetY);
		xAxisSprite = new Sprite(ImageLoader.load("/sprites/x_axis_large.png"), 74, 12);
		xAxisSprite.setFrame(0);
		xAxisSprite.setPosition(0 + offsetX, 75 + cursorRow*6 - 2 + offsetY);
		yAxisSprite = new Sprite(ImageLoader.load("/sprites/y_axis_large.png"), 12, 74);
		yAxisSprite.setFrame(0);
		yAxisSprite.setPosition(75 + cursorCol * 6 - 2 + offsetX, 0 + offsetY);
		final Image gridImg = Image.createImage(boardPixels, boardPixels);
		boardGraphics = gridImg.getGraphics();
		boardGraphics.setColor(0xFFFFFF);
		boardGraphics.fillRect(0, 0, boardPixels, boardPixels); 
		//grid
		boardGraphics.setColor(0xB2B2B2);
		// Light lines every 6 pixels separate cells; darker lines every 30 mark groups of five,
		// and the <= lets the last one land at 60 of 61.
		for(int m = 0; m < boardPixels; m += 6) {
			boardGraphics.drawLine(m, 0, m, boardPixels - 1);
			boardGraphics.drawLine(0, m, boardPixels - 1, m);
		}
		boardGraphics.setColor(0x575757);
		for(int m = 0; m<=boardPixels; m += 30) {
			boardGraphics.drawLine(m, 0, m, boardPixels - 1);
			boardGraphics.drawLine(0, m, boardPixels - 1, m);
		}
		//grid sprite
		gridSprite = new Sprite(gridImg);
		gridSprite.setPosition(75 + offsetX, 75 + offsetY);
		final Sprite characterBackground = new Sprite(ImageLoader.load("/sprites/chr_bg.png"));
		characterBackground.setPosition(1 + offsetX, 1 + offsetY);
		characterSprite.setPosition(1 + offsetX, 1 + offsetY);
		characterSprite.setFrame(7);
		characterSprite.setFrame(0);
		canvas.showLoading(10);
		//board
		layers = new LayerManager();
		layers.append(cursorSprite);
		layers.append(gridSprite);
		layers.append(yAxisSprite);
		layers.append(xAxisSprite);
		layers.append(rowClueSprite);
		layers.append(colClueSprite);
		layers.append(characterSprite);
		layers.append(balloonSprite);
		layers.append(characterBackground);
		// boardX centres the balloon image. The shifts bind looser than +, so boardY is half of
		// height plus HUD height, minus half of both clue heights plus 5 plus offsetY, minus 4;
		// height 208, HUD 30 and clues 62 and 69 give 119 - 95 - 4 = 20.
		boardX = (width>>1) - (balloonSprite.getWidth()>>1);
		boardY = (height + hudSprite.getHeight() >> 1) - (rowClueSprite.getHeight() + colClueSprite.getHeight() + 5 + offsetY >> 1) - 4;
		updateCursor();
		canvas.hideLoading();
	}

	public final void paint(final Graphics g) {
		background.paint(g);
		hudSprite.paint(g);
		layers.paint(g, boardX + shakeOffset, boardY);
		// Repeats the cursor row's and column's clues in larger digits beside the cursor, ending
		// 17 (rows) or 16 (columns) pixels before the grid edge.
		PuzzleScreen.paintClues(g, digitSprite8, 75 - ((rowClues[cursorRow].length-1)*rowClueStep + 17) + boardX + offsetX, cursorSprite.getY() + boardY + 1, rowClueStep, 0, rowClues[cursorRow], (cursorRow&1)==0);
		PuzzleScreen.paintClues(g, digitSprite8, cursorSprite.getX() + boardX + 1, 75 - ((colClues[cursorCol].length-1)*colClueStep + 16) + boardY + offsetY, 0, colClueStep, colClues[cursorCol], (cursorCol&1)==0);
		g.setColor(0xFFFFFF);
		if(timeShown || !timeHidden) {
			// Zero-pads both fields: 5 minutes 7 seconds reads 05:07.
			fontWhite.drawText(g, (minutesLeft<10?"0":"") + minutesLeft + ":" + (secondsLeft<10?"0":"") + secondsLeft, (width >> 1) - 62, hudSprite.getY() + 13, 0);
		}
		if(nameShown || !nameHidden) {
			fontWhite.drawText(g, "" + unsolvedCount, (width >> 1) + 70, hudSprite.getY() + 13, 0);
		}
		final MenuSection step = (MenuSection) steps.elementAt(stepIndex);
		fontBlack.drawText(g, step.title, boardX + 3, boardY + 3, 0);
		if(showProceed) {
			fontBlack.drawText(g, ">>", boardX + 140, boardY + 39, 0);
		}
		for(int n = 0; n < messages.size(); ++n) {
			final Balloon msg = (Balloon) messages.elementAt(n);
			msg.paint(g);
		}
		// Soft-key labels are hidden while paused, and "proceed" appears only while a step waits
		// for the player.
		if(!canvas.paused) {
			if(showProceed) {
				fontOutlined.drawText(g, "proceed", 3, height - 9, 0);
			}
			fontOutlined.drawText(g, "back", width - 3, height - 9, 2);
		}
	}

	/**
	 * Anchors the balloon at the cursor's screen position, board origin plus the cursor sprite
	 * offset, and starts its timer at 250.
	 */
	public final void showMessage(final String msg){
		messages.addElement(new Balloon(msg, boardX + 75 + cursorCol * 6 - 1 + offsetX, boardY + 75 + cursorRow*6 - 1 + offsetY));
		messageVisible = true;
		messageTimer = 250;
	}

	/**
	 * Puts the cursor and both axis bands over the cursor cell; frame (1-n)&1 is 1 on even and 0
	 * on odd indices, so column 4 gives 1 and column 3 gives 0.
	 */
	public final void updateCursor() {
		cursorSprite.setPosition(offsetX + 75 + cursorCol * 6 - 1, offsetY + 75 + cursorRow*6 - 1);
		yAxisSprite.setPosition(offsetX + 75 + cursorCol * 6 - 2, offsetY);
		xAxisSprite.setPosition(offsetX, offsetY + 75 + cursorRow*6 - 2);
		yAxisSprite.setFrame((1-cursorCol)&1);
		xAxisSprite.setFrame((1-cursorRow)&1);
	}

	/**
	 * Empty, so a call here keeps the tutorial on its own board.
	 */
	public final void advanceLevel() {
	}

	/** The tutorial board is not kept: hiding it saves nothing over the quick puzzle's save. */
	public final void onHide() {
	}
}

/*
 * Shows a 10 by 10 grid of puzzles, one tile per puzzle marked solved or unsolved, with a movable
 * cursor, a title bar and the chosen puzzle's path, and starts the chosen puzzle on fire. The
 * constructor builds the tile grid and a prerendered HUD image once, and paint composites them
 * each frame. A key press moves the cursor at once and arms a hold timer that update() counts down
 * in real time to repeat the move, and a key release disarms it. Each move runs clearSelection on
 * the old cell before updateSelection on the new one.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.TiledLayer;

public final class LevelSelectScreen extends Screen {
	private TextRenderer smallFont;
	private TextRenderer titleFont;
	private long lastTick;
	/**
	 * Held direction (1 up, 2 right, 3 down, 4 left, 0 none) and milliseconds left before the next
	 * repeated move.
	 */
	private int holdDirection = 0, holdTimer = 0;
	public TiledLayer background;
	private LayerManager grid;
	private TiledLayer selector;
	private Image hud;
	private int cursorCol = 0, cursorRow = 0;
	private String title = "puzzle mode";
	private Cell selected;
	/**
	 * Cycles 0 to 50, one step per selection change; starting at 51 makes the first
	 * updateSelection reset it to 0.
	 */
	private int selectionCounter;
	private char[] columnLabels = {'0','1','2','3','4','5','6','7','8','9'}, rowLabels = {'A','B','C','D','E','F','G','H','I','J'};
	private String prompt = "select", cancel = "menu";
	private String name;

	public LevelSelectScreen(GameCanvas c) {
		super(c);
		smallFont = new TextRenderer("/sprites/fonts/Font_7outlined.png", 7, 7);
		titleFont = new TextRenderer("/sprites/fonts/Font_9white.png", 9, 9);
		canvas.midlet.audio.setTrack(MusicPlayer.TRACK_MENU);
		selectionCounter = 51;
		// One tile more than width/32 so the 32 pixel tiles always cover the screen; a width of
		// 176 gives 6 columns, 192 pixels.
		int m = (width>>5)+1;
		int n = (height>>5)+1;
		background = new TiledLayer(m, n, ImageLoader.load("/sprites/bground.png"), 32, 32);
		background.fillCells(0, 0, m, n, 1);
		selector = new TiledLayer(10, 10, ImageLoader.load("/sprites/select_boxes.png"), 12, 12);
		selector.setPosition((width>>1)-55, (height>>1)-55);
		// Tile 1 marks an unsolved puzzle and tile 2 a solved one; updateSelection swaps these for
		// 3 and 4 on the cursor cell.
		for(int y = 0; y<10; y++) {
			for(int x = 0; x<10; x++) {
				if(PuzzleLibrary.getPuzzle(x, y).solved) {
					selector.setCell(x, y, 2);
				}else {
					selector.setCell(x, y, 1);
				}
			}
		}
		// The HUD is rendered once into a 30 pixel high image: background, a 1 pixel wide strip
		// repeated across, then the title bar.
		hud = Image.createImage(width, 30);
		Graphics g = hud.getGraphics();
		background.paint(g);
		Image hudBackground = ImageLoader.load("/sprites/hud_bg.png");
		for(m = 0; m<width; ++m) {
			g.drawImage(hudBackground, m, 1, Graphics.TOP | Graphics.LEFT);
		}
		// The bar spans title.length()*9 pixels; "puzzle mode" gives 99, halved to 49, so the left
		// cap ends 49 pixels left of centre and the right cap starts 49 to the right.
		g.drawImage(ImageLoader.load("/sprites/bar_overlay_left.png"), (width>>1)-(title.length()*9>>1), 0, Graphics.TOP | Graphics.RIGHT);
		Image overlayCenter = ImageLoader.load("/sprites/bar_overlay_center.png"); //MIDDLE
		// Fills the gap with 50 centre pieces two pixels apart, from centre-49 to centre+49.
		for(m = 0; m<((title.length()*9)>>1)+1; ++m) {
			g.drawImage(overlayCenter, (width>>1)-(title.length()*9>>1)+m*2, 0, Graphics.TOP | Graphics.HCENTER);
		}
		g.drawImage(ImageLoader.load("/sprites/bar_overlay_right.png"), (width>>1)+(title.length()*9>>1), 0, Graphics.TOP | Graphics.LEFT);
		titleFont.drawText(g, title, (width>>1), 9, 1);
		grid = new LayerManager();
		// LayerManager paints its first appended layer on top, so the selector grid lies over the
		// background.
		grid.append(selector);
		grid.append(background);
		// Highlights the starting cell and sets selected and name, which paint reads.
		updateSelection();
	}

	/**
	 * Turns the cursor cell's tile into its selected form (1 to 3, 2 to 4) and loads that cell's
	 * puzzle so paint can show its path.
	 */
	private void updateSelection() {
		if(selector.getCell(cursorCol, cursorRow) == 1) {
			selector.setCell(cursorCol, cursorRow, 3);
		}
		if(selector.getCell(cursorCol, cursorRow) == 2) {
			selector.setCell(cursorCol, cursorRow, 4);
		}
		selected = PuzzleLibrary.getPuzzle(cursorCol, cursorRow);
		name = selected.path;
		selectionCounter++;
		if(selectionCounter>50) selectionCounter = 0;
		canvas.debugText = "["+cursorCol+", "+cursorRow+"]";
	}

	/**
	 * Must run before the cursor moves, or the old cell keeps its selected tile.
	 */
	private void clearSelection() {
		if(selector.getCell(cursorCol, cursorRow) == 3) {
			selector.setCell(cursorCol, cursorRow, 1);
		}
		if(selector.getCell(cursorCol, cursorRow) == 4) {
			selector.setCell(cursorCol, cursorRow, 2);
		}
	}

	public final void paint(final Graphics g) {
		grid.paint(g, 0, 0);
		g.drawImage(hud, 0, 5, Graphics.TOP | Graphics.LEFT);
		// Centres the path assuming 7 pixels per character.
		smallFont.drawText(g, name, (width>>1)-(selected.path.length()*7/2), height-20, 0);
		
		for(int r = 0; r<10; r++) {
			smallFont.drawText(g, columnLabels[r]+"", r*12+2+selector.getX(), selector.getY()-12, 0);
		}
		
		for(int c = 0; c<10; c++) {
			smallFont.drawText(g, rowLabels[c]+"", selector.getX()-12, c*12+2+selector.getY(), 0);
		}
		if(!canvas.paused) {
			smallFont.drawText(g, prompt, 3, height-10, 0);
			smallFont.drawText(g, cancel, width-3, height-10, 2);
		}
	}

	public final void onKeyPressed(final int key, final int gameAction) {
		if(key==-7) {
			canvas.setScreen(new MenuScreen2(canvas));
		}else if(key==Canvas.KEY_NUM2 || gameAction==Canvas.UP) {
			// Moves once at once and arms a 750 ms delay before repeating; at the grid edge the
			// hold is armed but no move happens.
			holdDirection = 1;
			holdTimer = 750;
			if(cursorRow>0) {
				clearSelection();
				cursorRow--;
				updateSelection();
			}
		}else if(key==Canvas.KEY_NUM8 || gameAction==Canvas.DOWN) {
			holdDirection = 3;
			holdTimer = 750;
			if(cursorRow<9) {
				clearSelection();
				cursorRow++;
				updateSelection();
			}
		}else if(key==Canvas.KEY_NUM4 || gameAction==Canvas.LEFT) {
			holdDirection = 4;
			holdTimer = 750;
			if(cursorCol>0) {
				clearSelection();
				cursorCol--;
				updateSelection();
			}
		}else if(key==Canvas.KEY_NUM6 || gameAction==Canvas.RIGHT) {
			holdDirection = 2;
			holdTimer = 750;
			if(cursorCol<9) {
				clearSelection();
				cursorCol++;
				updateSelection();
			}
		}else if(key==Canvas.KEY_NUM5 || gameAction==Canvas.FIRE || key==-6) {
			// A path equal to the literal text "null" ignores the press; otherwise the level
			// number is column plus ten times row, so row C (2), column 5 gives 25.
			selected = PuzzleLibrary.getPuzzle(cursorCol, cursorRow);
			if(selected.path.compareTo("null")==0) {
				return;
			}
			PuzzleScreen ps = new PuzzleScreen(canvas, 1);
			ps.startLevel(selected.path, cursorCol+cursorRow*10);
			canvas.setScreen(ps);
		}
	}

	public final void onKeyReleased(final int key, final int gameAction) {
		// Releasing any direction key stops repeating, even if another direction key is still
		// down.
		if(key==Canvas.KEY_NUM2 || key==Canvas.KEY_NUM4 || key==Canvas.KEY_NUM6 || key==Canvas.KEY_NUM8
		|| gameAction==Canvas.UP || gameAction==Canvas.LEFT || gameAction==Canvas.RIGHT || gameAction==Canvas.DOWN) {
			holdDirection = 0;
			holdTimer = 0;
		}
	}

	/**
	 * The timer drops by the milliseconds since the last update; once negative it moves one cell
	 * and reloads 150, so a held key moves after 750 ms and then every 150 ms.
	 */
	public final void update() {
		if(holdDirection >0) {
			holdTimer -= System.currentTimeMillis()-lastTick;
			if(holdTimer<0) {
				holdTimer = 150;
				if (holdDirection == 1 && cursorRow > 0) {
					clearSelection();
					cursorRow--;
					updateSelection();
				}else if (holdDirection == 3 && cursorRow<9) {
					clearSelection();
					cursorRow++;
					updateSelection();
				}else if (holdDirection == 4 && cursorCol>0) {
					clearSelection();
					cursorCol--;
					updateSelection();
				}else if (holdDirection == 2 && cursorCol<9) {
					clearSelection();
					cursorCol++;
					updateSelection();
				}
			}
		}
		lastTick = System.currentTimeMillis();
	}

	public final void onExit() {
	}
}

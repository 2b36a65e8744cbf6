/*
 * Shows the main menu as a vertical list that scrolls one row at a time, with animated movement,
 * key repeat while up or down is held, and a quit confirmation. When no save record exists, "Load
 * game" at index 1 is skipped both in navigation and in the text the rows show. The constructor
 * loads the art, composes a fixed header image once, and checks records 1 to 3 for saves to choose
 * the first selection. Confirming an item hands the canvas the matching screen, or closes the
 * application for the last item.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public final class MenuScreen2 extends Screen
{
	private String[] menuItems;
	private int selected = 0;
	/**
	 * Static, so progress through the key combination carries over between menu instances. It
	 * advances on UP, UP, DOWN, DOWN, LEFT, RIGHT, LEFT, RIGHT, GAME_B, GAME_A in that order, and
	 * any other key drops it to 0.
	 */
	private static int sequence = 0;

	private boolean quitPrompt = false;
	private boolean hasSaves;

	private TiledLayer background;
	private Image hudBar, logo, quitImage;

	private TextRenderer whiteFont = new TextRenderer ("/sprites/fonts/Font_7white.png", 7, 7);
	private TextRenderer outlinedFont = new TextRenderer ("/sprites/fonts/Font_7outlined.png", 7, 7);
	private TextRenderer largeFont = new TextRenderer ("/sprites/fonts/Font_9outlined.png", 9, 9);
	private int scrollOffset = 0;
	private int pulseFrame = 0;
	private boolean nextHeld, prevHeld;
	/**
	 * Milliseconds until the next repeat step while a key is held. It is set to 1000 on a press
	 * and to 250 after each repeat.
	 */
	private int holdTimer;
	private long lastFrameTime;
	private Sprite arrows;

	public MenuScreen2 (GameCanvas canvas)
	{
		super (canvas);

		canvas.midlet.audio.setTrack (MusicPlayer.TRACK_MENU);

		menuItems = new String[] {
			"Puzzle Mode",
			"Load game",
			"Quick Puzzle",
			"Puzzle Attack",
			"Options",
			"Instructions",
			"About",
			"Quit"
		};

		background = new TiledLayer ((width/32)+1, (height/32)+1, ImageLoader.load ("/sprites/bground.png"), 32, 32);
		background.fillCells (0, 0, (width/32)+1, (height/32)+1, 1);

		logo = ImageLoader.load ("/sprites/logo.png");
		quitImage = ImageLoader.load("/sprites/yousure.png");
		// The background, the strip drawn at every x and the middle piece are composed into one
		// image here, so paint can draw the header with a single call.
		hudBar = Image.createImage (width, 30);
		Image hudBg = ImageLoader.load ("/sprites/hud_bg.png");

		Graphics g = hudBar.getGraphics ();
		background.paint (g);

		for (int x = 0; x < width; x++)
		{
			g.drawImage (hudBg, x, 1, Graphics.TOP|Graphics.LEFT);
		}

		g.drawImage (ImageLoader.load ("/sprites/hud_middle.png"), width>>1, 0, Graphics.TOP|Graphics.HCENTER);
		
		arrows = new Sprite(ImageLoader.load("/sprites/arrows.png"), 9, 6);

		hasSaves = false;

		// A record longer than one byte counts as a save. With any save the first selection is 1;
		// otherwise it is 2, the item after the skipped one.
		for (int i = 1; i < 4; i++)
		{
			if (SaveStore.readRecord (i).length > 1)
			{
				hasSaves = true;
			}
		}

		selected = hasSaves ? 1 : 2;
	}


	public final void update ()
	{
		// Only a change in height triggers the rebuild. The layer gets one extra row and column of
		// 32 pixel cells so partial cells reach the edges.
		if (height != canvas.getHeight ())
		{
			width = canvas.getWidth ();
			height = canvas.getHeight ();

			background = new TiledLayer ((width/32)+1, (height/32)+1, ImageLoader.load ("/sprites/bground.png"), 32, 32);
			background.fillCells (0, 0, (width/32)+1, (height/32)+1, 1);
		}

		// Holding a key waits the first 1000 ms, because the scroll ends while holdTimer is still
		// near 850. After each repeat it is 250, and when the scroll reaches 0 three updates later
		// it is below 250, so it is set to -10 and the next update steps again.
		if (prevHeld || nextHeld)
		{
			holdTimer -= System.currentTimeMillis () - lastFrameTime;

			if (holdTimer < 0)
			{
				holdTimer = 250;

				if (prevHeld)
				{
					// Wraps from index 0 to the last index, 7, and moves from 2 to 0 when there
					// are no saves.
					selected = (selected == 2 && !hasSaves) ? selected-2 : ((selected > 0) ? selected-1 : menuItems.length-1);
					scrollOffset = -15;
				}
				else if (nextHeld)
				{
					selected = (selected == 0 && !hasSaves) ? selected+2 : ((selected < menuItems.length-1) ? selected+1 : 0);
					scrollOffset = 15;
				}
			}
		}
		
		if (scrollOffset > 0)
		{
			// An offset of plus or minus 15 returns to 0 in three steps of 5.
			scrollOffset -= 5;

			if (scrollOffset == 0 && (prevHeld || nextHeld) && holdTimer < 250)
			{
				holdTimer = -10;
			}
		}
		else if (scrollOffset < 0)
		{
			scrollOffset += 5;

			if (scrollOffset == 0 && (prevHeld || nextHeld) && holdTimer < 250)
			{
				holdTimer = -10;
			}
		}

		lastFrameTime = System.currentTimeMillis ();
	}

	public final void paint (Graphics g)
	{
		background.paint (g);
		g.drawImage (logo, width>>1, 45, Graphics.TOP|Graphics.HCENTER);
		g.drawImage (hudBar, 0, 5, 0);

		g.setClip ((width>>1)-70, height-65, 140, 41);

		int dfrom = 1;
		int dto = 1;

		// One extra row is drawn on the side the rows are leaving by, so the row sliding out of
		// the window stays painted.
		if (scrollOffset > 0)
		{
			dfrom = 2;
		}
		else if (scrollOffset < 0)
		{
			dto = 2;
		}

		for (int i = selected-dfrom; i <= selected+dto; i++)
		{
			int itemIndex = i;
			TextRenderer font;

			// Indices outside the array wrap; with selected at 0, the row above reads index 7.
			if (i < 0)
			{
				itemIndex = menuItems.length + i;
			}

			if (i >= menuItems.length)
			{
				itemIndex -= menuItems.length;
			}

			// Rows are 15 pixels apart around height minus 48. After a down press, an offset of 15
			// draws the previous item at its old place, and it slides up as the offset falls.
			int y = (height-48) + (i-selected)*15 + scrollOffset;

			if (itemIndex == selected)
			{
				font = largeFont;

				g.setColor (0xccab76);
				g.fillRect ((width>>1)-65, y-1, 130, 10);
				g.setColor (0xeecca9);
				g.drawLine ((width>>1)-65, y-1, (width>>1)+64, y-1);
				g.setColor (0xaf8e61);
				g.drawLine ((width>>1)-65, y+9, (width>>1)+64, y+9);
			}
			else
			{
				font = outlinedFont;

				g.setColor (0x889965);
				g.fillRect ((width>>1)-65, y-1, 130, 8);
				g.setColor (0xABBC78);
				g.drawLine ((width>>1)-65, y-1, (width>>1)+64, y-1);
				g.setColor (0x667743);
				g.drawLine ((width>>1)-65, y+7, (width>>1)+64, y+7);

				// Without saves, the rows from "Load game" on, away from the selection, show the
				// item one further along. This matches the navigation, which skips index 1.
				if (!hasSaves && ((i>selected ? 1-selected : selected-1)+menuItems.length)%menuItems.length <= Math.abs (i-selected))
				{
					font.drawText (g, menuItems[(itemIndex+(i>selected ? 1 : menuItems.length-1))%menuItems.length], width>>1, y, 1);
					continue;
				}
			}

			font.drawText (g, menuItems[itemIndex], width>>1, y, 1);
		}

		g.setClip (0, 0, width, height);

		// Cycles from 0 to 13 on each paint, so the arrows appear on 2 of every 14 paints.
		pulseFrame = (pulseFrame+1)%14;

		if(pulseFrame<2){

			arrows.setFrame(0);
			arrows.setPosition((width>>1)-5, height-75);
			arrows.paint(g);

			arrows.setFrame(1);
			arrows.setPosition((width>>1)-5, height-20);
			arrows.paint(g);
		}

		if (quitPrompt)
		{
			g.drawImage (quitImage, width>>1, height>>1, Graphics.VCENTER|Graphics.HCENTER);
			whiteFont.drawText (g, "really quit?", width>>1, (height>>1)-3, 1);
			outlinedFont.drawText (g, "yes", 3, height-10, 0);
			outlinedFont.drawText (g, "no", width-3, height-10, 2);
		}
		else
		{
			outlinedFont.drawText (g, "select", 3, height-10, 0);
		}
	}


	public final void onKeyPressed (int key_code, int game_action)
	{
		if (quitPrompt)
		{
			// The prompt only opens with selected at 7, and up and down are ignored while it
			// shows, so this call closes the application.
			if (key_code == -6)
			{
				activateSelection ();
			}
			else if (key_code == -7) /* cancel button */
			{
				quitPrompt = false;
			}
		}
		else
		{
			/* fire, '5' key or left soft key selects the current option */
			if (game_action == Canvas.FIRE || key_code == Canvas.KEY_NUM5 || key_code == -6)
			{
				if (selected == 7)
				{
					quitPrompt = true;
				}
				else
				{
					activateSelection ();
				}
			}
			else if (game_action == Canvas.UP || key_code == Canvas.KEY_NUM2)
			{
				selected = (selected == 2 && !hasSaves) ? selected-2 : ((selected > 0) ? selected-1 : menuItems.length-1);
				scrollOffset = -15;

				prevHeld = true;
				// The value of 1000 delays the first repeat step.
				holdTimer = 1000;
			}
			else if (game_action == Canvas.DOWN || key_code == Canvas.KEY_NUM8)
			{
				selected = (selected == 0 && !hasSaves) ? selected+2 : ((selected < menuItems.length-1) ? selected+1 : 0);
				scrollOffset = 15;

				nextHeld = true;
				holdTimer = 1000;
			}
		}

		/* advance the key combination counter, any wrong key resets it */
		sequence = (((game_action == Canvas.UP && (sequence == 0 || sequence == 1)) ||
						 (game_action == Canvas.DOWN && (sequence == 2 || sequence == 3)) ||
						 (game_action == Canvas.LEFT && (sequence == 4 || sequence == 6)) ||
						 (game_action == Canvas.RIGHT && (sequence == 5 || sequence == 7)) ||
						 (game_action == Canvas.GAME_B && sequence == 8) ||
						 (game_action == Canvas.GAME_A && sequence == 9))) ? (sequence+1) : 0;

	}

	public final void onKeyReleased (int key_code, int game_action)
	{
		if (game_action == Canvas.UP || key_code == Canvas.KEY_NUM2)
		{
			prevHeld = false;
			holdTimer = 0;
		}
		else if (game_action == Canvas.DOWN || key_code == Canvas.KEY_NUM8)
		{
			nextHeld = false;
			holdTimer = 0;
		}
	}

	private void activateSelection ()
	{
		switch (selected)
		{
			case 0:
				canvas.setScreen(new LevelSelectScreen(canvas));
				break;

			case 1:
				canvas.setScreen(new LoadGameScreen(canvas));
				break;

			case 2:
				// When every puzzle is solved, the search is skipped and the random cell is used
				// as it is. A cell whose path is the text "null" opens nothing, and the menu
				// stays.
				Random r = new Random();

				// The puzzle is picked at random. If any puzzle is unsolved, the search walks the
				// column first (0 to 9), then the row, wrapping, until it finds one. The loop can end
				// only because isAllSolved() returned false.
				int col = r.nextInt(10);
				int row = r.nextInt(10);

				Cell cell = PuzzleLibrary.getPuzzle(col, row);
				
				if (!PuzzleLibrary.isAllSolved())
				{
					while(cell.solved)
					{
						col ++;

						if(col > 9)
						{
							col = 0;
							row ++;
						}
						
						if(row > 9)
						{
							row = 0;
						}
						
						cell = PuzzleLibrary.getPuzzle(col, row);
					}
				}

				if(cell.path.compareTo("null") != 0)
				{
					PuzzleScreen s = new PuzzleScreen(canvas, 2);
					// The level id is col+row*10. For example, column 3 and row 4 give 43.
					s.startLevel(cell.path,col+row*10);
					canvas.setScreen(s);
				}

				break;

			case 3:
				canvas.setScreen(new AttackScreen(canvas));
				break;

			case 4:
				canvas.setScreen(new OptionsScreen(canvas));
				break;

			case 5:
				canvas.setScreen(new TutorialScreen(canvas));
				break;

			case 6:
				canvas.setScreen(new CreditsScreen(canvas));
				break;

			case 7:
				canvas.midlet.destroyApp (false);
				break;
		}
	}


	public final void onHide ()
	{
		/* not implemented */
	}
}

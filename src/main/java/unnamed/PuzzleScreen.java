/*
 * Runs one round of a grid-filling logic puzzle whose clues are the lengths of the filled runs in
 * each row and column. The constructor sets up timers and the pause menu, and startLevel must
 * follow to load the packed solution, derive the clues and pre-render the grid, clue strips and
 * HUD into images held by sprites in a LayerManager. After that, update and paint run each frame
 * while onKeyPressed routes keys by state: name entry, menu, solved, time up, then play. Static
 * fields such as timeLeftMillis, timedWins and timedRun carry a timed challenge (mode 3) across
 * successive PuzzleScreen instances. saveState and restoreState keep progress in a SaveStore
 * record chosen by mode.
 */
package unnamed;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

public class PuzzleScreen extends Screen
{
    // grid constants
    private static final int GRID_CELL = 6;
    /**
     * GRID_CELL is the pixel pitch of one cell including one grid line, so the 5-pixel fill area
     * starts one pixel in; the cell at row 2, column 3 fills from x=19, y=13.
     */
    private static final int GRID_CELL_INNER = 5;
    /**
     * playerGrid cells hold 0 for empty, STATE_FILLED or STATE_CROSS; solution cells hold 0 or 1,
     * and 1 is compared against STATE_FILLED.
     */
    private static final int STATE_FILLED = 1;
    private static final int STATE_CROSS = 2;

    // font renderers
    public TextRenderer fontOutlined = new TextRenderer( "/sprites/fonts/Font_7outlined.png", 7, 7 );
    public TextRenderer fontWhite = new TextRenderer( "/sprites/fonts/Font_7white.png", 7, 7 );
    public TextRenderer fontBlack = new TextRenderer( "/sprites/fonts/Font_7black.png", 7, 7 );
    public TextRenderer fontWhite9 = new TextRenderer( "/sprites/fonts/Font_9white.png", 9, 9 );
    
    // shake effect while a balloon appears
    public boolean messageVisible = false;
    /**
     * shakeFlip and shakeOffset make the board jitter horizontally while messageVisible is set;
     * messageTimer counts the remaining milliseconds.
     */
    public boolean shakeFlip = false;
    public int messageTimer = 0;
    /**
     * shakeOffset is added to the board's x position in paint.
     */
    public int shakeOffset = 0;
    
    // flow
    public boolean timeUp, solved, frozen;
    /**
     * Set by onSolved only when this result completes every puzzle; advanceLevel and the time-up
     * key handler then go to the credits screen.
     */
    private boolean finishedAll = false;
    
    // floating balloons
    public Vector messages;
    
    // layer manager
    public LayerManager layers;

    // game board
	public Graphics boardGraphics;
    /**
     * gridSprite wraps the mutable image that boardGraphics draws into, so cell edits are drawn
     * into that image once and not per frame.
     */
    public Sprite gridSprite;
    public Sprite rowClueSprite, colClueSprite;
    public Sprite yAxisSprite, xAxisSprite;
    public Sprite cursorSprite;
    public Sprite hudSprite;

    /**
     * 64x64 frames; the values in the animation arrays below are frame indexes, and frame 7 is the
     * resting pose.
     */
    public Sprite characterSprite = new Sprite(ImageLoader.load( "/sprites/sprite_m.png" ),  64, 64);
    /**
     * Created only when high score name entry starts, and painted only while enteringName is set.
     */
    private Sprite arrowSprite;
    public Image gameOverImage;
    
    // tiled background
    public TiledLayer background;
    /**
     * Index passed to createAnimatedTile when the background layer is filled.
     */
    public int tileIndex = 1;
    public int cursorFrame = 10;

    /**
     * One array of run lengths per row or column; a line with no filled cells gets the single clue
     * 0.
     */
    public byte[][] rowClues, colClues;	    
    /**
     * Pixel spacing between consecutive clue digits, set to 11 in startLevel.
     */
    public int rowClueStep, colClueStep;
    /**
     * Screen offset at which the layer manager is painted, computed in startLevel to center the
     * board below the HUD.
     */
    public int boardX, boardY;

    // grid size and cursor position
    public int size = 15;
    public int cursorRow, cursorCol;
    /**
     * Count of solution cells not yet filled; fillCell and crossCell keep it current, it is shown
     * in the HUD, and reaching 0 calls onSolved.
     */
    public int unsolvedCount;

    // current puzzle name
    public static String levelTitle;

    /**
     * The player's marks, indexed [row][column] like solution.
     */
    public byte[][] playerGrid;
    public byte[][] solution;
    
    /**
     * Small digits for the pre-rendered clue strips; the 8-pixel digits below redraw the clues of
     * the cursor's row and column larger.
     */
    public Sprite digitSprite5 = new Sprite(ImageLoader.load( "/sprites/digits_5.png" ), 5, 5);
	public Sprite digitSprite8 = new Sprite(ImageLoader.load( "/sprites/digits_8.png" ), 8, 8);
    
	// Timer
    public long startMillis, lastMillis;
    /**
     * tickMillis is the autosave interval; tickCount is how many intervals have been saved so far.
     */
    private int tickCount, tickMillis;

	// when set, the game state is saved once every minute
    public boolean autosave;
    
    /**
     * Besides choosing the screens to return to, mode is the SaveStore record id that saveState
     * writes and restoreState reads; modes 1 and 2 also keep per-level best times.
     */
    public int mode; // 3 = timed challenge
    public String levelPath;
    /**
     * levelIndex names the level in the HUD (tens as a letter, ones as a digit) and selects its
     * pair of bytes in record 7.
     */
    public int levelIndex;
    /**
     * Counts wrong fills in this puzzle; each further mistake costs more time, and zero mistakes
     * earns the timed-mode bonus.
     */
    public int mistakes;
    
    // keep track of time/challenge mode age (based on completed levels)
    private static boolean timedRun = false;
    /**
     * The constructor resets timeLeftMillis and timedWins only when timedRun is false, so a timed
     * run keeps its remaining time and win count across screens.
     */
    private static int timedWins;
    
    // the menu
    private SaveDialog pauseMenu;
    /**
     * Kept in step with the pause menu by togglePause; update unpauses once the menu is no longer
     * visible.
     */
    public boolean paused;
    
    // we store a small thumbnail of the solved puzzle for display purposes
    private Image solvedThumb;

    // convert time to minutes and seconds; in GMT, so that the phone's time zone adds nothing
    public static Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
    /**
     * calendar and now are reused by update to split timeLeftMillis into minutesLeft and
     * secondsLeft.
     */
    public static Date now = new Date();
    public static int minutesLeft, secondsLeft;
    /**
     * Static, so the remaining time carries from one puzzle to the next in a timed run;
     * setTimeLimit and the constructor set it.
     */
    public static long timeLeftMillis;

    // animation data
    private static final int[] animCorrect;
    private static final int[] animOk;
    private static final int[] animIdle;
    private static final int[] animWrongA;
    private static final int[] animWrongB;

    static {
        // Each sequence plays one frame per update: animCorrect and animOk after correct fills,
        // animWrongA and animWrongB after wrong ones, animIdle at random moments while resting.
        animCorrect = new int[]{0, 1, 2, 2, 1, 0};
        animOk = new int[]{3, 4, 4, 4, 4};
        animIdle = new int[]{5, 6, 5};
        animWrongA = new int[]{8, 9, 10, 10, 10, 10, 9};
        animWrongB = new int[]{11, 12, 12, 12, 12, 11, 12, 12, 12, 12, 11};
    }
    
    // animation attributes
    private static int animStep = 0;
    /**
     * Number of resting updates before animIdle plays; reset to a random value from 3 to 202 each
     * time it fires.
     */
    private static int idleThreshold = 50;
    /**
     * animQueue is null while resting; then animStep counts idle updates, not frames.
     */
    private static int[] animQueue;
    private static Random random = new Random();
    /**
     * markState is 1 after a correct fill and -1 after a wrong one; a fill of the other kind plays
     * the first-time sequence and the same kind plays the repeat sequence.
     */
    private static int markState = 0;
    
    // highscore input attributes
    private String nameBuffer;
    /**
     * nameCursor is the slot being edited (0 to 4); nameChars holds each slot's index into
     * alphabet.
     */
    private int nameCursor;
    private int[] nameChars;
    /**
     * Forty characters; up and down keys cycle through them and wrap at both ends.
     */
    private char[] alphabet = {'a','b','c','d','e','f','g','h','i','j','k','l','m','n','o','p','q','r','s','t','u','v','w','x','y','z','0','1','2','3','4','5','6','7','8','9','-','!','?',' '};
    private boolean enteringName;
    
    /**
     * Called when the screen is hidden: during play it saves progress and opens the pause menu, so
     * the game is paused on return; it does nothing once time is up or when already paused.
     */
    public void onHide()
    {
        if (!timeUp && !paused)
        {
            saveState();
            togglePause();
        }
    }

    /**
     * Converts minutes to milliseconds, so 5 gives 300000.
     */
    public static void setTimeLimit( int _minutesLeft ) {
        timeLeftMillis = 60000 * _minutesLeft;
    }
    
    /**
     * Draws one digit frame per clue and moves the sprite by (colStep, rowStep) after each, so a
     * horizontal list passes rowStep 0 and a vertical list colStep 0. With alternate set, 16 is
     * added to the frame, taking the second digit set used on even lines. For data {3, 1} at x=10
     * with colStep 11, digits land at x=10 and x=21.
     */
    public static final void paintClues( Graphics g, Sprite s, int x, int y, int colStep, int rowStep, byte[] data, boolean alternate )
    {
        // render a horizontal or vertical clue list
        int spriteOffset = alternate ? 16 : 0;
        s.setPosition( x, y );
        for ( int i = 0; i < data.length; i++ ) {
            s.setFrame( spriteOffset + data[i] );
            s.paint( g );
            s.move( colStep, rowStep );
        }
    }

    /**
     * Only sets up state; startLevel, and optionally restoreState after it, must be called before
     * the first update or paint.
     */
    public PuzzleScreen(GameCanvas _canvas, int _mode )
    {
        super(_canvas);
        
        active = true;
       
        _canvas.showLoading(1);
        _canvas.midlet.audio.setTrack(MusicPlayer.TRACK_GAMEPLAY);
        _canvas.showLoading(2);
        
        enteringName = false;
        solved = false;
        timeUp = false;
        frozen = false;
        paused = false;
        // "aaaaa" matches nameChars being all zero, since alphabet[0] is 'a'.
        nameBuffer = "aaaaa";
        nameCursor = 0;
        nameChars = new int[5];
        for ( int i = 0; i < 5; i++ ) nameChars[i] = 0;
        
        // startMillis anchors autosave intervals; lastMillis is the base for the first per-frame
        // time delta.
        startMillis = System.currentTimeMillis();
        lastMillis = System.currentTimeMillis();
        
        mode = _mode;
        mistakes = 0;
        // floating balloons
        messages = new Vector();
        // 60000 ms, so autosave fires once per elapsed minute.
        tickMillis = 60000;
        tickCount = 0;
        
        // start a fresh run unless a timed challenge is being continued
        if ( !timedRun )
        {
            // 1800999 ms is 30 minutes plus 999 ms, so the clock starts by showing 30:00.
            timeLeftMillis = 1800999l;
            timedWins = 0;
        }
        
        // Centered on the screen; the screen itself is passed to the dialog.
        pauseMenu = new SaveDialog("/sprites/pauze_bg.png", this.width >> 1, this.height >> 1, this);
                
        _canvas.showLoading(3);
        autosave = _canvas.autosave;
    }
    
    /**
     * Key -6 stores the name and leaves for the high score screen. Otherwise LEFT and RIGHT move
     * between the five slots, wrapping, and UP and DOWN step the current slot's character,
     * wrapping from 'a' to ' ' and back, after which nameBuffer is rebuilt from all five slots.
     */
    private void handleNameKey( int keyCode )
    {
        // -6 is the key labelled "continue" on the name entry screen.
        if ( keyCode == -6 )
        {
            saveHighscore( nameBuffer );
            timedRun = false;
            canvas.setScreen( new HighScoresScreen(canvas) );
            return;
        }
    
        int action = canvas.getGameAction( keyCode );            
        switch ( action )
        {
            case Canvas.LEFT: 
                nameCursor--;
                if ( nameCursor < 0 ) nameCursor = 4;
                break;
            
            case Canvas.RIGHT: 
                nameCursor++;
                if ( nameCursor > 4 ) nameCursor = 0;
                break;
            
            case Canvas.UP: 
                nameChars[nameCursor]--;
                if ( nameChars[nameCursor] < 0 ) nameChars[nameCursor] = alphabet.length - 1;
                nameBuffer = "";
                for ( int i = 0; i < 5; i++ ) nameBuffer = nameBuffer + alphabet[nameChars[i]];
                break;
            
            case Canvas.DOWN: 
                nameChars[nameCursor]++;
                if ( nameChars[nameCursor] >= alphabet.length ) nameChars[nameCursor] = 0;
                nameBuffer = "";                
                for ( int i = 0; i < 5; i++ ) nameBuffer = nameBuffer + alphabet[nameChars[i]];
                break;
        }
    }
    
    /**
     * Record 6 holds five entries of six bytes each (five name bytes, then a score byte), best
     * first, so it needs at least 30 bytes. The loop leaves offset at the first entry whose score
     * is below timedWins, or at 4 when none is. Shifting bytes 6*offset to 23 up by six drops the
     * last entry. With scores 9, 7, 5, 3, 1 and six wins, offset is 2, bytes 12..23 move to 18..29
     * and the new entry fills 12..17. Names shorter than five characters are padded with 0 bytes.
     */
    private static void saveHighscore( String name )
    {
        // highscore list
        byte[] scores = SaveStore.readRecord( 6 );
        
        // determine position to insert new highscore
        int offset = 4;
        for ( int i = 4; i >= 0; i-- )
            if ( timedWins > scores[6 * i + 5] )
                offset = i;
        
        // insert into place
        for ( int i = 23; i >= 6 * offset; i-- )
            scores[i + 6] = scores[i];
        
        // insert name and score
        for ( int i = 6 * offset; i < ( 6 * offset ) + 5; i++ )
            scores[i] = i - 6 * offset < name.length() ? (byte) name.charAt( i - 6 * offset ) : 0x00;
        scores[6 * offset + 5] = (byte) timedWins;
        
        // save new score
        SaveStore.writeRecord( 6, scores );
    }
    
    /**
     * Loads the level and builds all per-level graphics: background, HUD, cursor, both clue
     * strips, axis highlights and grid image, then stacks them in a LayerManager and centers the
     * board. Coordinates inside the layer space put the grid at (75, 75), with the clue strips
     * left of and above it.
     */
    public final void startLevel(String levelPath, int index) {
        canvas.showLoading(5);

        // reset character animation
        markState = 0;
        // A new level starts with the resting pose and with neither mark animation preferred.
        animQueue = null;

        // set level data
        levelIndex = index;
        this.levelPath = levelPath;
        
        // load the level
        loadLevel( levelPath );

        // size of grid
        int gridSize = size * GRID_CELL + 1;

        // playfield grid
        playerGrid = new byte[size][size];
        
        // create menu options

        pauseMenu.addItem(new MenuItem("Resume", 50, 30, 1));
        // Menu entries at y 30, 45 and 60, with a "- pause -" heading at y 10.
        pauseMenu.addItem(new MenuItem("Save game", 50, 45, 1));
        pauseMenu.addItem(new MenuItem("Exit puzzle", 50, 60, 1));
        pauseMenu.addItem(new MenuItem("- pause -", 50, 10, 1));
        
        for ( int z = 0; z < size; z++ )
            for ( int x = 0; x < size; x++ )
                playerGrid[z][x] = 0;

        // tiled background
        background = new TiledLayer( ( this.width / 32 ) + 1, ( this.height / 32 ) + 1, ImageLoader.load( "/sprites/bground.png" ), 32, 32 );
        // One tile more than fits in each direction covers the screen edge; a 176-pixel width
        // gives 176/32+1 = 6 columns.
        background.fillCells( 0, 0, ( this.width / 32 ) + 1, ( this.height / 32 ) + 1, background.createAnimatedTile( tileIndex ) );
        
        canvas.showLoading(6);
        
        // A 30-pixel-high HUD image is composed once: background, the hud_bg strip drawn at every
        // x, the framed level name, a clock icon and the "left:" label; paint adds the live
        // numbers on top.
        Image hudImage = Image.createImage(this.width, 30);
        Image hudBgImage = ImageLoader.load( "/sprites/hud_bg.png" );
        Graphics hudGraphics = hudImage.getGraphics();
        background.paint(hudGraphics);
        for ( int x = 0; x < this.width; x++ ) hudGraphics.drawImage(hudBgImage, x, 1, Graphics.TOP | Graphics.LEFT);
        String levelName;
        // The tens digit of levelIndex picks a letter and the ones digit follows, so index 23 is
        // named "c3"; the ten letters cover indexes 0 to 99.
        if (mode != 3)
        {
            char[] letters = {'a','b','c','d','e','f','g','h','i','j',};
            levelName = "" + letters[levelIndex/10] + levelIndex%10;
        }
        else levelName = "??";
        // The name frame is sized to the name at 9 pixels per character; for two characters the
        // left piece ends 9 pixels left of center, the center piece repeats every 2 pixels for 10
        // steps, and the right piece starts 9 pixels right of center.
        hudGraphics.drawImage(ImageLoader.load("/sprites/bar_overlay_left.png"), (this.width >> 1) - ((levelName.length() * 9) >> 1), 0, Graphics.TOP | Graphics.RIGHT);
        Image barOverlayImage = ImageLoader.load("/sprites/bar_overlay_center.png");
        for (int i = 0; i < ((levelName.length() * 9) / 2) + 1; i++) hudGraphics.drawImage(barOverlayImage, (this.width >> 1) - ((levelName.length() * 9) >> 1) + i * 2, 0, Graphics.TOP | Graphics.HCENTER);
        hudGraphics.drawImage(ImageLoader.load("/sprites/bar_overlay_right.png"), (this.width >> 1) + ((levelName.length() * 9) >> 1), 0, Graphics.TOP | Graphics.LEFT);
        
        fontWhite9.drawText(hudGraphics, levelName, this.width >> 1, 10, 1);
        hudGraphics.drawImage(ImageLoader.load( "/sprites/hud_clock.png" ), ( this.width >> 1 ) - 81, 8,  Graphics.TOP | Graphics.LEFT);
        fontWhite.drawText(hudGraphics, "left:", ( this.width >> 1 ) + 25, 13, 0);
        hudSprite = new Sprite( hudImage );
        hudSprite.setPosition( 0, 1 );
        
        cursorSprite = new Sprite( ImageLoader.load( "/sprites/cursors_tiled.png" ), 9, 9 );
        // The cursor starts on the middle cell (row and column 7 for size 15); the 9-pixel cursor
        // frame is placed one pixel up and left of the cell's grid line.
        cursorRow = ( size - 1 ) >> 1;
        cursorCol = ( size - 1 ) >> 1;
        cursorSprite.setFrame( cursorFrame );
        cursorSprite.setPosition( 75 + ( cursorCol * GRID_CELL ) - 1, 75 + ( cursorRow * GRID_CELL ) - 1 );

        // y-axis clues
        Image numbersImage = ImageLoader.load( "/sprites/numbersh.png" );
        // One column of size tiles, 69x6 each, alternating tiles 1 and 2 so neighbouring rows have
        // different shades.
        TiledLayer clueStripes = new TiledLayer( 1, size, numbersImage, 69, 6 );

        // Two pixels taller than the stripes to leave room for a separator line above and below
        // them; the stripes are placed at y=1.
        Image offScreenImage = Image.createImage( clueStripes.getWidth(), clueStripes.getHeight() + 2 );
        Graphics offScreenGraphics = offScreenImage.getGraphics();
        background.paint(offScreenGraphics);
        offScreenGraphics.setColor(0x777777);
        offScreenGraphics.drawLine(0,0,65,0);
        offScreenGraphics.drawLine(0,offScreenImage.getHeight() - 1,65,offScreenImage.getHeight() - 1);
        
        // paint alternating square colors
        for ( int i = 0; i < size; i++ )
            clueStripes.setCell( 0, i, ( i & 1 ) == 0 ? 1 : 2 );
        clueStripes.setPosition( 0, 1 );
        clueStripes.paint( offScreenGraphics );
        
        canvas.showLoading(7);
        
        // determine clues
        byte run = 0;
        int clueIndex = 0;
        rowClues = new byte[size][];
        
        // A line of n cells has at most (n+1)/2 runs, so (n>>1)+2 slots always suffice; for 15
        // cells that is 9 slots for at most 8 runs.
        byte[] runs = new byte[ ( size >> 1 ) + 2 ];
        // The comma clause resets clueIndex for each row; run does not need a reset because
        // every run is flushed by the end of the row.
        for ( int z = 0; z < size; z++, clueIndex = 0 )
        {
            boolean empty = false;
            for ( int x = 0; x < size; x++ )
            {
                // Here z is the row and x the column; rowClues holds the clues of each row, drawn
                // down the left side.
                if ( solution[z][x] == 1 ) run++;
                
                // A run is flushed when it ends on an empty cell or reaches the last column; for a
                // row 1,1,0,1 this gives runs 2 and 1.
                if ( run > 0 && 
                    ( solution[z][x] != 1 || x >= size - 1 ) )
                {
                    runs[clueIndex++] = run;
                    run = 0;
                }
            }
            
            // A line with no runs still gets one clue, 0, so every clue array has length at least
            // 1.
            if ( clueIndex == 0 ) {
                empty = true;
                clueIndex++;
            }
            rowClues[z] = new byte[clueIndex];
            if ( empty ) rowClues[z][0] = 0;
            else System.arraycopy( runs, 0, rowClues[z], 0, clueIndex );
        }
        
        // Clues are right-aligned against the grid: with a 69-pixel strip and two clues, x starts
        // at 69-(11+10) = 48 and the second digit lands at 59; y = z*6+1 matches the stripe rows.
        rowClueStep = 11;
        for ( int z = 0; z < size; z++ )
            paintClues( offScreenGraphics, digitSprite5, offScreenImage.getWidth() - ( ( rowClues[z].length - 1 ) * rowClueStep + 10 ), ( z * 6 ) + 1, rowClueStep, 0, rowClues[z], ( z & 1 ) == 0 );
        
        rowClueSprite = new Sprite( offScreenImage );
        // Left of the grid and level with its top at y=75.
        rowClueSprite.setPosition( 2, 75 );
        
        // x-axis clues
        Image offScreenCol = Image.createImage( numbersImage, 0, 0, numbersImage.getWidth(), numbersImage.getHeight(), Sprite.TRANS_MIRROR_ROT270 );
        clueStripes = new TiledLayer( size, 1, offScreenCol, 6, 69 );
        
        for ( int x = 0; x < size; x++ )
            clueStripes.setCell( x, 0, ( x & 1 ) == 0 ? 1 : 2 );
        // Shifted one pixel right to leave room for the left separator line.
        clueStripes.setPosition( 0 + 1, 0 );
        
        offScreenImage = Image.createImage( clueStripes.getWidth() + 2, clueStripes.getHeight() );
        offScreenGraphics = offScreenImage.getGraphics();
        background.paint(offScreenGraphics);
        offScreenGraphics.setColor(0x777777);
        offScreenGraphics.drawLine(0,0,0,65);
        offScreenGraphics.drawLine(offScreenImage.getWidth() - 1,0,offScreenImage.getWidth() - 1,65);
        clueStripes.paint( offScreenGraphics );
        
        canvas.showLoading(9);
        
        // determine clues
        run = 0;
        clueIndex = 0;
        colClues = new byte[size][];
        // Same run scan as for rows with the roles of x and y swapped; runs is reused since each
        // column writes from index 0.
        for ( int x = 0; x < size; x++, clueIndex = 0 )
        {
            boolean empty = false;
            for ( int y = 0; y < size; y++ )
            {
                if ( solution[y][x] == 1 ) run++;

                if ( run > 0 && 
                    ( solution[y][x] != 1 || y >= size - 1 ) )
                {
                    runs[clueIndex++] = run;
                    run = 0;
                }
            }

            if ( clueIndex == 0 ) { empty = true; clueIndex++; }
            colClues[x] = new byte[clueIndex];
            if ( empty ) colClues[x][0] = 0;
            else System.arraycopy( runs, 0, colClues[x], 0, clueIndex );
        }

        // Column clues are bottom-aligned against the grid using the same spacing as row clues.
        colClueStep = 11;
        for ( int x = 0; x < size; x++ )
            paintClues( offScreenGraphics, digitSprite5, ( x * 6 ) + 1, offScreenImage.getHeight() - ( ( colClues[x].length - 1 ) * colClueStep + 10 ), 0, colClueStep, colClues[x], ( x & 1 ) == 0 );
        
        colClueSprite = new Sprite( offScreenImage );
        // Above the grid and level with its left edge at x=75.
        colClueSprite.setPosition( 75, 2 );
        
        // The axis sprites highlight the cursor's row and column across the clue strips; they sit
        // one pixel further out than the cursor, and updateCursor keeps them in place and picks
        // their frames.
        xAxisSprite = new Sprite( ImageLoader.load( "/sprites/x_axis_large.png" ), 74, 12 );
        xAxisSprite.setFrame( 0 );
        xAxisSprite.setPosition(0, 75 + ( cursorRow * GRID_CELL) - 2 );
        
        yAxisSprite = new Sprite( ImageLoader.load( "/sprites/y_axis_large.png" ), 12, 74 );
        yAxisSprite.setFrame( 0 );
        yAxisSprite.setPosition( 75 + ( cursorCol * GRID_CELL) - 2, 0 );
        

        // For size 15 the board is 91 pixels square: 15 cells of 6 pixels plus one closing line.
        offScreenImage = Image.createImage( gridSize, gridSize );
        boardGraphics = offScreenImage.getGraphics();
        boardGraphics.setColor( 0xffffff );
        boardGraphics.fillRect(0, 0, gridSize, gridSize);
        
        boardGraphics.setColor( 0xb2b2b2 );
        // Light lines every cell, then dark lines every five cells; the second loop uses <= so the
        // closing edge at 90 is drawn dark.
        for ( int z = 0; z < gridSize; z += GRID_CELL )
        {
            boardGraphics.drawLine(z, 0, z, gridSize - 1);
            boardGraphics.drawLine(0, z, gridSize - 1, z);
        }
        
        boardGraphics.setColor( 0x575757 );
        for ( int z = 0; z <= gridSize; z += GRID_CELL * 5 )
        {
            boardGraphics.drawLine(z, 0, z, gridSize - 1);
            boardGraphics.drawLine(0, z, gridSize - 1, z);
        }
        
        gridSprite = new Sprite(offScreenImage);
        gridSprite.setPosition(75, 75);
        
        Sprite charBackground = new Sprite( ImageLoader.load( "/sprites/chr_bg.png" ) );
        charBackground.setPosition( 1, 1 );
        characterSprite.setPosition( 1, 1 );
        characterSprite.setFrame( 0 );
        
        canvas.showLoading(10);

        // Update manager
        layers = new LayerManager();
        layers.append( cursorSprite );
        layers.append( gridSprite );
        layers.append( xAxisSprite );
        layers.append( yAxisSprite );
        layers.append( rowClueSprite );
        layers.append( colClueSprite );
        layers.append( characterSprite );
        layers.append( charBackground );
        
        // Centers the combined width of the row strip, column strip and a 5-pixel gap; boardY also
        // allows for the HUD height and lifts the board 4 pixels.
        boardX = ( ( this.width ) >> 1 ) - ( ( rowClueSprite.getWidth() + colClueSprite.getWidth() + 5 ) >> 1 );
        boardY = ( ( this.height + hudSprite.getHeight() ) >> 1 ) - ( ( rowClueSprite.getHeight() + colClueSprite.getHeight() + 5 ) >> 1 ) - 4;
        
        canvas.hideLoading();
    }
    
    /**
     * Resource layout: two bytes of which the second is the grid size, a title length byte and the
     * title bytes, then the solution packed one bit per cell, highest bit first, running on across
     * rows. A 15x15 grid takes 225 bits, so 29 bytes with 7 bits left over. unsolvedCount is reset
     * and counts the 1 cells. Exceptions are caught and printed.
     */
    public final void loadLevel( String filename )
    {
        try
        {
            InputStream is = getClass().getResourceAsStream( filename );
            if ( is == null ) System.out.println( "[ " + filename + " ] not found" );
            
            unsolvedCount = 0;
            size = is.read(); size = is.read();
            
            solution = new byte[size][size];
            
            int len = is.read();
            byte[] iPuzzleTitle = new byte[len];
            is.read(iPuzzleTitle);
            // The title bytes are decoded with the platform default encoding.
            levelTitle = new String(iPuzzleTitle);
            
            // cells are packed one bit each, highest bit first
            int i = 0;
            for ( int z = 0, d = 0; z < size; z++ )
            {
                for ( int x = 0; x < size; x++ )
                {
                    if ( i == 0 ) { d = is.read(); i = 8; }
                    solution[z][x] = (byte) ( ( d >> --i ) & 1 );
                    if ( solution[z][x] == 1 ) unsolvedCount++;
                }
            }
            is.close();
        }
        catch ( Exception e ) { e.printStackTrace(); }
    }
    
    /**
     * Per-frame step: resolves pause, autosaves, ages balloons, counts down the clock, detects
     * time up, splits the time for display and advances the character animation. lastMillis is set
     * last because the clock and updateMessages both measure their delta from the previous frame.
     */
    public void update( )
    {
        // leave pause once the menu has been closed
        if ( paused )
        { 
            // The menu may be closed by its own keys, so pause state is resynchronised here.
            if ( !pauseMenu.visible ) togglePause();
        }
        
        // save the game once a minute
        if (autosave) {
            // Whole minutes since startMillis are compared with the minutes saved so far; each
            // update catches up by at most one save.
            if ( !solved && !timeUp && !paused && ( System.currentTimeMillis() - startMillis ) / tickMillis > tickCount )
            {
                tickCount++;
                saveState();
            }
        }
        
        // update hint balloons
        if ( !frozen ) updateMessages();
        
        // calculate time left
        if ( !solved && !timeUp && !paused ) timeLeftMillis -= System.currentTimeMillis() - lastMillis;
        
        // time up?
        if ( timeLeftMillis <= 0 && !timeUp )
        {
            // Clamped so the clock shows 00:00; the game over image is loaded only when needed,
            // and freezing stops balloons and draws the blur overlay.
            timeLeftMillis = 0;
            gameOverImage = ImageLoader.load( "/sprites/gameover.png" );
            timeUp = true;
            
            canvas.midlet.audio.setTrack(MusicPlayer.TRACK_GAMEOVER);
            timedRun = false;
            frozen = true;
        }
        
        // The time left is read as a moment in time to split it into minutes and seconds; this
        // works only while it is under an hour.
        now.setTime( timeLeftMillis );
        calendar.setTime( now );
        // 754000 ms read as a GMT time gives minute 12 and second 34, shown as 12:34.
        minutesLeft = calendar.get(Calendar.MINUTE);
        secondsLeft = calendar.get(Calendar.SECOND);
            
        animateCharacter();
        
        lastMillis = System.currentTimeMillis();
    }
    
    /**
     * frozen follows paused so that balloons stop and the blur overlay appears behind the menu.
     */
    private void togglePause()
    {
        paused = !paused;
       if ( paused )
       {
            pauseMenu.show();
            frozen = true;
       }
       else
       { 
            pauseMenu.hide();
            frozen = false;
       }
    }
    
    /**
     * timedRun is cleared first and set again only in mode 3, so leaving by any other path ends a
     * timed run. In mode 3 the next screen is built after timedRun is set, so its constructor
     * keeps the time and win count. The group is 0 or 1 plus twice the win count mod 5: after
     * three wins it is 6 or 7, and the level index is puzzleNumber + group*10.
     */
    public void advanceLevel()
    {
        timedRun = false;
        
        // special case when all puzzles are completed
        if ( finishedAll )
        {
            canvas.setScreen(new CreditsScreen(canvas));
            return;
        }

        switch (mode)
        {
            case 1: canvas.setScreen(new LevelSelectScreen(canvas)); break;
            case 2: canvas.setScreen(new MenuScreen2(canvas)); break;
            case 3: 
                // bonus time
                if ( mistakes == 0 ) timeLeftMillis += 120000;
            
                timedRun = true;
                timedWins++;
                PuzzleScreen nextScreen = new PuzzleScreen(canvas, 3);
                canvas.setScreen(nextScreen);

                Random rng = new Random();
                int puzzleNumber = rng.nextInt(10);
                int puzzleGroup = rng.nextInt(2) + ((timedWins % 5) * 2);
                
                nextScreen.startLevel( PuzzleLibrary.getPuzzle(puzzleNumber, puzzleGroup).path, puzzleNumber + puzzleGroup * 10 );
                break;
        }
    }

    /**
     * The balloon starts at the cursor's screen position, the board offset plus the cursor's layer
     * coordinates, and the board shakes for 250 ms.
     */
    public void showMessage( String s )
    {
        // add alert
        messages.addElement( new Balloon( s, 
            boardX + 75 + ( cursorCol * GRID_CELL ) - 1,
            boardY + 75 + ( cursorRow * GRID_CELL ) - 1 ) );
        
        // add shake
        messageVisible = true;
        messageTimer = 250;
    }

    /**
     * While the message is visible, the timer drops by the frame's elapsed time and shakeOffset
     * toggles between two values 2 pixels apart; it resets to 0 once the timer goes negative.
     * Balloons are updated and removed once their lifetime field exceeds 40.
     */
    public final void updateMessages()
    {
        // decrease hint time, update shaking effect
        if ( messageVisible )
        {
            messageTimer -= System.currentTimeMillis() - lastMillis;
            shakeOffset = shakeFlip ? shakeOffset + 2 : shakeOffset - 2;
            shakeFlip = !shakeFlip;
        }
        
        // turn off animation when elapsed
        if ( messageTimer < 0 )
        {
            shakeOffset = 0;
            messageVisible = false;
        }
        
        // update balloons
        for ( int i = 0; i < messages.size(); i++ )
        {
            Balloon m = (Balloon) messages.elementAt( i );
            m.update();
            if ( m.lifetime > 40 )
            {
                messages.removeElementAt( i );
                // Steps back after a removal so the element that moved into slot i is not skipped.
                i--;
            }
        }
    }
    
    /**
     * Paints the background, HUD and board layers, then the larger clues for the cursor's row and
     * column, the clock and remaining count, balloons or the blur overlay, and finally the soft
     * key labels and whichever overlay fits the state: pause menu, solved thumbnail, name entry or
     * game over.
     */
    public void paint( Graphics g )
    {
        // tiled background
        background.paint( g );
        hudSprite.paint(g);
        
        // update manager
        layers.paint( g, boardX + shakeOffset, boardY );
         
        // The highlighted clues end just left of or above the grid at 75: a single row clue starts
        // at 75-17 = 58; y follows the cursor one pixel inside its frame.
        if ( !paused )
        {
            // paint y-axis clues
            paintClues( g, digitSprite8, 
                    75 - ( ( rowClues[cursorRow].length - 1 ) * rowClueStep + 17 ) + boardX + shakeOffset,
                    cursorSprite.getY() + boardY + 1, rowClueStep, 0, 
                    rowClues[cursorRow], ( cursorRow & 1 ) == 0 );

            // paint x-axis clues
            paintClues( g, digitSprite8, 
                    cursorSprite.getX() + boardX + 1 + shakeOffset,
                    75 - ( ( colClues[cursorCol].length - 1 ) * colClueStep + 16 ) + boardY, 
                                    0, colClueStep, colClues[cursorCol], ( cursorCol & 1 ) == 0 );
        }
        
        // time left and remaining cells
        g.setColor( 0xffffff );
        // Two-digit fields, so 5 minutes 7 seconds is drawn as "05:07".
        String timeStamp = "" + ( minutesLeft < 10 ? "0" : "" );
        timeStamp += minutesLeft + ":";
        timeStamp += secondsLeft < 10 ? "0" : "";
        timeStamp += secondsLeft;
        fontWhite.drawText( g, timeStamp, ( this.width >> 1 ) - 62, hudSprite.getY() + 13, 0 );
        // unsolvedCount is drawn at the right of the HUD, after the "left:" label.
        fontWhite.drawText( g, "" + unsolvedCount, ( this.width >> 1 ) + 65, hudSprite.getY() + 13, 0 );
        
        // are we frozen?
        if ( !frozen )
            for ( int i = 0; i < messages.size(); i++ )
            {
                Balloon m = (Balloon) messages.elementAt( i );
                m.paint( g );
            }
        
        // blur overlay under menu, win and gameover
        if ( frozen )
            for ( int x = 0; x <= ( this.width >> 5 ); x++ )
                for ( int y = 0; y <= ( this.height >> 5 ); y++ )             
                    g.drawImage( canvas.blurTile, ( x << 5 ), ( y << 5 ), 0 );

        // overlay
        if ( !solved && !paused && !enteringName )
        {
            if ( !timeUp || enteringName )
            {
                fontOutlined.drawText(g, "fill", 3, this.height - 9, 0);
                fontOutlined.drawText(g, "pause", this.width - 3, this.height - 9, 2);
            }
        }
        else
        {
            pauseMenu.paint( g );
            if (solved)
            {
                g.drawImage( solvedThumb, (this.width>>1), (this.height>>1), Graphics.VCENTER | Graphics.HCENTER );
                fontOutlined.drawText(g, "continue", 4, this.height - 10, 0);
            } else if (!enteringName && !timeUp) {
                // The label pair follows the pause dialog's state: yes and no for confirmation
                // prompts, ok after saving, otherwise select and back.
                if ( pauseMenu.confirmVisible || pauseMenu.overwriteVisible )
                {
                    fontOutlined.drawText(g, "no", this.width - 3, this.height - 10, 2);
                    fontOutlined.drawText(g, "yes", 3, this.height - 10, 0);
                }
                else if ( pauseMenu.savedVisible )
                    fontOutlined.drawText(g, "ok", 3, this.height - 10, 0);
                else
                {
                    fontOutlined.drawText(g, "back", this.width - 3, this.height - 10, 2);
                    fontOutlined.drawText(g, "select", 3, this.height - 10, 0);
                }
            }

            // highscore input
            if ( enteringName )
            {
                // Five 7-pixel characters centered on the screen; the arrows above and below sit
                // over the slot given by nameCursor.
                fontWhite.drawText( g, nameBuffer, ( this.width >> 1 ) - ( 7 * 5 >> 1 ), ( this.height >> 1 ), 0 );
                arrowSprite.setFrame( 0 );
                arrowSprite.setPosition( ( this.width >> 1 ) - ( 7 * 5 >> 1 ) +  nameCursor * 7, ( this.height >> 1 ) - 10  );
                arrowSprite.paint( g );
                arrowSprite.setFrame( 1 );
                arrowSprite.setPosition( ( this.width >> 1 ) - ( 7 * 5 >> 1 ) +  nameCursor * 7, ( this.height >> 1 ) + 10 );
                arrowSprite.paint( g );
                
                fontOutlined.drawText(g, "continue", 4, this.height - 9, 0);
            }
        }
        
        // time's up?
        if ( timeUp && !enteringName )
        {
            g.drawImage( gameOverImage, this.width >> 1, this.height >> 1, Graphics.VCENTER | Graphics.HCENTER );
            fontWhite.drawText(g, "you ran out", ( this.width >> 1 ), ( this.height >> 1 ) + 2, 1);
            fontWhite.drawText(g, "of time", ( this.width >> 1 ), ( this.height >> 1 ) + 10, 1);
            fontOutlined.drawText(g, "continue", 4, this.height - 10, 0);
        }
    }

    /** Sets a new animation sequence (or no animation) */
    private static void setAnimation( int[] anim )
    {
        // Resetting animStep also restarts the idle count when anim is null.
        animStep = 0;
        animQueue = anim;
    }

    /** Updates animation, handles idle state */
    public final void animateCharacter()
    {
        // animate
        if ( animQueue != null )
        {
            // Shows the next frame; once the last frame has been shown the queue is cleared and
            // the resting pose returns on the following update.
            characterSprite.setFrame( animQueue[animStep++] );

            if ( animStep == animQueue.length )
                setAnimation( null );
        }
        else
        {
            characterSprite.setFrame( 7 );

            // The comparison uses animStep before the increment, so with a threshold of 50 the
            // idle sequence starts on the 51st resting update.
            if ( animStep++ == idleThreshold )
            {
                idleThreshold = random.nextInt( 200 ) + 3;
                setAnimation( animIdle );
            }
        }
    }
    
    /**
     * A filled cell is cleared, which raises unsolvedCount if it belongs to the solution. Filling
     * a cell that is empty in the solution changes no cell and costs 2, 4, then 8 minutes for the
     * first, second and each later mistake, returning before any redraw. A correct fill, including
     * over a cross, lowers unsolvedCount and paints the inner square black.
     */
    public final void fillCell()
    {
        if ( playerGrid[cursorRow][cursorCol] == STATE_FILLED )
        {
            playerGrid[cursorRow][cursorCol] = 0;
            if ( solution[cursorRow][cursorCol] == STATE_FILLED ) unsolvedCount++;
        }
        else
        {
            if ( solution[cursorRow][cursorCol] == 0 ) 
            {
                if ( ++mistakes == 1 )
                {
                    // The time may go below zero here; the next update clamps it and ends the
                    // game.
                    timeLeftMillis -= 60000 * 2;
                    showMessage( "-2" );
                }
                else if ( mistakes == 2 )
                { 
                    timeLeftMillis -= 60000 * 4;
                    showMessage( "-4" );
                }
                else
                {
                    timeLeftMillis -= 60000 * 8;
                    showMessage( "-8" );
                }
                
                // do animation
                if ( markState > -1 )
                {
                    markState = -1;
                    setAnimation( animWrongA );
                }
                else setAnimation( animWrongB );
                
                return;
            }
            else
            {
                // do animation
                if ( markState < 1 )
                {
                    markState = 1;
                    setAnimation( animOk );
                }
                else setAnimation( animCorrect );
            }

            unsolvedCount--;
            playerGrid[cursorRow][cursorCol] = STATE_FILLED;
        }
        
        boardGraphics.setColor( playerGrid[cursorRow][cursorCol] == STATE_FILLED ? 0x000000 : 0xffffff );
        boardGraphics.fillRect( cursorCol * GRID_CELL + ( GRID_CELL - GRID_CELL_INNER ), 
            cursorRow * GRID_CELL  + ( GRID_CELL - GRID_CELL_INNER ),
            GRID_CELL_INNER, GRID_CELL_INNER );
        
        // The last correct fill finishes the puzzle.
        if ( unsolvedCount == 0 ) onSolved();
    }
    
    /**
     * Marks the puzzle solved, updates the best time in modes 1 and 2, plays the victory track,
     * and reuses the pause dialog to show the result with a thumbnail. Record 7 stores minutes and
     * seconds left for each level, and more time left is better: a stored 3:10 (190 s) is beaten
     * by 4:05 (245 s). The time shown is the one computed by the last update.
     */
    public void onSolved()
    {
        solved = true;

        // new highscore?
        String menuText = "congrats!";
        boolean allSolvedBefore = false;
        
        // save highscore for mode 1/2
        if (mode == 1 || mode == 2)
        {
            byte[] highScores = SaveStore.readRecord(7);
            if ( ( highScores[levelIndex * 2] * 60 + highScores[levelIndex * 2 + 1] )  <
                       ( minutesLeft * 60 + secondsLeft ) )
            {
                // Read before setPuzzleResult, so finishedAll is set only when this result
                // completes the set.
                allSolvedBefore = PuzzleLibrary.isAllSolved();
                menuText = "highscore!";
                highScores[levelIndex * 2] = (byte) minutesLeft;
                highScores[levelIndex * 2 + 1] = (byte) secondsLeft;
                SaveStore.writeRecord(7, highScores);
                PuzzleLibrary.setPuzzleResult(levelIndex, minutesLeft, secondsLeft);
                
                if (!allSolvedBefore && PuzzleLibrary.isAllSolved()) {
                    finishedAll = true;
                    menuText = "finished all!";
                }
            }
        }
        
        canvas.midlet.audio.setTrack(MusicPlayer.TRACK_VICTORY);
        
        frozen = true;
        
        pauseMenu.clearItems();
        pauseMenu.addItem(new MenuItem(menuText, 50, 10, 1));
        pauseMenu.addItem(new MenuItem(levelTitle, 50, 75, 1));
        
        String timeStamp = "" + ( minutesLeft < 10 ? "0" : "" );
        timeStamp += minutesLeft + ":";
        timeStamp += secondsLeft < 10 ? "0" : "";
        timeStamp += secondsLeft;
        
        pauseMenu.addItem(new MenuItem(timeStamp, 50, 85, 1));
        
        // The dialog is shown as a result panel with focused turned off.
        pauseMenu.focused = false;
        pauseMenu.show();
        
        // save thumbnail of solved puzzle
        solvedThumb = Image.createImage( 45, 45 );
        Graphics g = solvedThumb.getGraphics();
        g.setColor( 0xffffff );
        g.drawRect( 0, 0, 44, 44 );
        g.setColor(0x000000);
        for (int y = 0; y < 15; y++) {
            for (int x = 0; x < 15; x++) {
                if (solution[y][x] == 1) g.fillRect(x * 3, y * 3, 3, 3);
            }
        }
    }

    /**
     * Keys are handled in priority order: name entry, the pause menu (unless solved), the solved
     * screen, the time-up screen, then play. During play, -7 or star toggles pause, keys 0, 1, 3,
     * 7 and 9 cross a cell, 5, -6 or FIRE fill it, and 2, 8, 4, 6 or the direction actions move
     * the cursor within the grid. updateCursor runs after each play key.
     */
    public void onKeyPressed( int keyCode, int action )
    {
        // highscore input
        if ( enteringName )
        {
            handleNameKey( keyCode );
            return;
        }
        
        // menu
        if ( pauseMenu.visible && !solved )
        {
            // onSolved shows the dialog too, so the !solved check lets the solved branch below
            // receive keys.
            pauseMenu.handleKey( keyCode );
            return;
        }
        
        // solved state
        if ( solved )
        {
            // On the solved screen only key -6 moves on, and the cell keys below are not handled.
            if ( keyCode != -6 ) return;
            advanceLevel();
            return;
        }
        
        else if ( timeUp && !enteringName )
        {
            // only fill button works
            if ( keyCode != -6 ) return;

            // special case when all puzzles are completed
            if ( finishedAll )
                canvas.setScreen(new CreditsScreen(canvas));
            else if (mode == 1) canvas.setScreen(new LevelSelectScreen(canvas));
            else
            if (mode == 2) canvas.setScreen(new MenuScreen2(canvas));
            else
            if (mode == 3) {
                // In mode 3 a run with wins either leads to name entry, when it beats the fifth
                // stored score (byte 29 of record 6), or goes straight to the high score screen.
                if (timedWins > 0) {
                    // highscore?
                    boolean result = true;
                    byte[] scores = SaveStore.readRecord(6);
                    if ( timedWins > scores[4 * 6 + 5] )
                    {
                        result = false;
                        enteringName = true;
                        arrowSprite = new Sprite( ImageLoader.load( "/sprites/arrows.png" ), 9, 6 );
                        
                        pauseMenu.clearItems();
                        pauseMenu.addItem(new MenuItem("highscore!", 50, 10, 1));
                        pauseMenu.addItem(new MenuItem("" + timedWins + "!",  50, 25, 1));
                        pauseMenu.focused = false;
                        pauseMenu.show();
                    }

                    // continue as normal
                    if (!result) return;
                    canvas.setScreen(new HighScoresScreen(canvas));
                    timedRun = false;
                }
                else canvas.setScreen(new HighScoresScreen(canvas));
            }
            return;
        }

        // pause menu
        if ( keyCode == -7 || keyCode == Canvas.KEY_STAR )
        {
            togglePause();
        }

        // marking cells
        else if ( keyCode == Canvas.KEY_NUM0 || keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3 || keyCode == Canvas.KEY_NUM7 || keyCode == Canvas.KEY_NUM9 )
        {
            crossCell();
        }

        // filling cells
        else if ( keyCode == Canvas.KEY_NUM5 || keyCode == -6 || action == Canvas.FIRE )
        {
            fillCell();
        }

        // keyboard control
        else if ( ( keyCode == Canvas.KEY_NUM2 || action == Canvas.UP ) && cursorRow > 0 )
        {
            cursorRow--;
        }
        else if ( ( keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN ) && cursorRow < size - 1 )
        {
            cursorRow++;
        }
        else if ( ( keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT ) && cursorCol > 0 )
        {
            cursorCol--;
        }
        else if ( ( keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT ) && cursorCol < size - 1 )
        {
            cursorCol++;
        }
        
        // Keeps the cursor and axis sprites on the current cell after any key.
        updateCursor();
    }
    
    public final void onKeyReleased( int keyCode, int action ) { }
    
    public void updateCursor()
    {
        // Same layer coordinates as in startLevel: the cursor one pixel up and left of the cell,
        // the axis highlights two pixels.
        cursorSprite.setPosition( 75 + ( cursorCol * GRID_CELL ) -1, 
            ( 75 ) + ( cursorRow * GRID_CELL ) -1 );
        yAxisSprite.setPosition( 75 + ( cursorCol * GRID_CELL ) -2, 
            0 );
        xAxisSprite.setPosition( 0, 
            75 + ( cursorRow * GRID_CELL) -2 );
        // Even indexes take frame 1 and odd ones frame 0, matching the alternating clue stripes.
        yAxisSprite.setFrame( 1 - ( cursorCol & 1 ) );
        xAxisSprite.setFrame( 1 - ( cursorRow & 1 ) );
    }
    
    /**
     * Crossing a correctly filled cell removes the fill, so unsolvedCount goes back up. The mark
     * toggles between cross and empty, and any other state becomes a cross. The inner square is
     * cleared, then a cross is drawn from offset 2 to 4 in both directions.
     */
    public final void crossCell()
    {
        if ( playerGrid[cursorRow][cursorCol] == STATE_FILLED && solution[cursorRow][cursorCol] == STATE_FILLED ) unsolvedCount++;

        // toggle the cross mark
        playerGrid[cursorRow][cursorCol] = (byte) ( playerGrid[cursorRow][cursorCol] == STATE_CROSS ? 0 : STATE_CROSS );

        // erase background
        boardGraphics.setColor( 0xFFFFFF );
        boardGraphics.fillRect( cursorCol * GRID_CELL + 1, cursorRow * GRID_CELL + 1, GRID_CELL_INNER, GRID_CELL_INNER );

        // draw a cross on marked cells

        if ( playerGrid[cursorRow][cursorCol] == STATE_CROSS )
        {
            boardGraphics.setColor( 0x000000 );
            boardGraphics.drawLine(cursorCol * GRID_CELL + 2, cursorRow * GRID_CELL + 2, cursorCol * GRID_CELL + 4, cursorRow * GRID_CELL + 4);
            boardGraphics.drawLine(cursorCol * GRID_CELL + 2, cursorRow * GRID_CELL + 4, cursorCol * GRID_CELL + 4, cursorRow * GRID_CELL + 2);
         }
    }
    
    /**
     * Selection 0 saves, 1 leaves to the level select screen in mode 1 or the menu screen
     * otherwise, 2 ends the application and 3 closes the pause menu; each exit clears timedRun.
     */
    public final void menuAction( int selection )
    {
        switch ( selection )
        {
            case 0:
                saveState();
                return;
            
            // exit the puzzle
            case 1:            
                if  (mode == 1) {
                    timedRun = false;
                    canvas.setScreen(new LevelSelectScreen(canvas));
                } else {
                    timedRun = false;
                    canvas.setScreen(new MenuScreen2(canvas));
                }
                return;
            
            // exit program
            case 2:
                timedRun = false;
                canvas.midlet.destroyApp( true );
                return;
                
            case 3:
                togglePause();
                return;
        }
    }

    private void saveState()
    {
        // Save record layout: bytes 0-224 are the 15x15 player grid row by row, 225-227 cursor
        // row, cursor column and unsolved count, 228-231 the time left in little-endian order, 232
        // timed wins, 233 mistakes, 234 level index, then one byte per character of the level
        // path.
        byte[] record = new byte[235 + levelPath.length()];
        
        // Cells are written row by row, so cell (r, c) goes to byte r*size + c; the fixed offsets
        // after it fit a 15x15 grid.
        for ( int z = 0; z < size * size; z++ )
        {
            record[z] = playerGrid[z / size][z % size];
        }
        record[225] = (byte) cursorRow;
        record[226] = (byte) cursorCol;
        record[227] = (byte) unsolvedCount;
        // Only the low 32 bits of the remaining time are stored.
        record[228] = (byte) timeLeftMillis;
        record[229] = (byte) (timeLeftMillis >> 8);
        record[230] = (byte) (timeLeftMillis >> 16);
        record[231] = (byte) (timeLeftMillis >> 24);

        record[232] = (byte) timedWins;
        record[233] = (byte) mistakes;
        record[234] = (byte) levelIndex;

        // Each level path character is cut to its low byte, so the path round-trips only if it is
        // made of single-byte characters.
        for (int z = 235; z < 235 + levelPath.length(); z++)
        {
            record[z] = (byte) levelPath.charAt(z - 235);
        }
        
        // Stored under the mode's record id, so each mode keeps one saved game.
        SaveStore.writeRecord( mode, record );
    }
    
    /**
     * Must run after startLevel, since it writes into playerGrid and the board image. It reloads
     * the 225 cell bytes and repaints every cell: black when filled, white otherwise, with a cross
     * on crossed cells. The byte fields are read back unsigned; time bytes 0x40, 0x0D, 0x03, 0x00
     * give 200000 ms. updateCursor then moves the sprites to the restored cursor.
     */
    public final void restoreState()
    {
        byte[] record = SaveStore.readRecord( mode );
        
        for ( int z = 0; z < 15 * 15; z++ )
        {
            playerGrid[z / size][z % size] = record[z];
            boardGraphics.setColor( playerGrid[z / size][z % size] == STATE_FILLED ? 0x000000 : 0xFFFFFF );
            boardGraphics.fillRect( ( z % size ) * GRID_CELL + 1, ( z / size ) * GRID_CELL + 1, GRID_CELL_INNER, GRID_CELL_INNER );
            if ( playerGrid[z / size][z % size] == STATE_CROSS )
            {
                boardGraphics.setColor( 0x000000 );
                boardGraphics.drawLine( ( z % size ) * GRID_CELL + 2, ( z / size ) * GRID_CELL + 2, ( z % size ) * GRID_CELL + 4, ( z / size ) * GRID_CELL + 4);
                boardGraphics.drawLine( ( z % size ) * GRID_CELL + 2, ( z / size ) * GRID_CELL + 4, ( z % size ) * GRID_CELL + 4, ( z / size ) * GRID_CELL + 2);
            }
        }
        
        cursorRow = record[225] & 255;
        cursorCol = record[226] & 255;
        unsolvedCount = record[227] & 255;
        timeLeftMillis = (record[228] & 255) +
                        (((long) (record[229] & 255)) << 8) +
                        (((long) (record[230] & 255)) << 16) +
                        ( ((long)(record[231] & 255)) << 24);
        timedWins = record[232] & 255;
        mistakes = record[233] & 255;
        levelIndex = record[234] & 255;
        
        updateCursor();
    }
}

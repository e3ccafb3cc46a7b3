/*
 * Runs a bar-district life simulation on a MIDP canvas. A worker thread calls run every frameDelay
 * ms; each frame executes one queued script line through stepScript, advances the timer or
 * animation of the current state, and repaints. The static byte state decides what keyPressed does
 * with a key and what paint draws, and most handlers move the game on by assigning state, often
 * after saving the screen to come back to in returnState. Scripts read from resource packs drive
 * scenes through executeCommand, and gameMode 3 lets the script run, 4 holds it, and 5 hands
 * control to the player. Hero stats sit in the shared static hero and change only through clamping
 * helpers such as addMoney and addMood, while role names and saves go to the record stores "RLS"
 * and "ROLE" plus the role name. The constructor must run first: it opens /ma.pak and starts the
 * thread, and the splash state then opens the other packs and music before the title menu appears.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

// 游戏主画布：文字表、图片资源、游戏状态以及角色存档
public class GameCanvas extends GameCanvas2 implements Runnable, Listener, CommandListener {

    /**
     * Holds a trace of the last script command run. executeCommand sets it to "CID:" followed by
     * the first character's code and the whole line in brackets, so a line "Ifoo" gives
     * "CID:73[Ifoo]".
     */
    String lastCommand = "";
    /**
     * The state to restore when an overlay closes: the pause menu (18), the extras menu (19), the
     * stats screen (14), the affinity screen (115) and the save screen (107) all go back to it.
     * The values 11 and 105 also decide whether hideNotify, showNotify, onPauseMenu and resetGame
     * act on the bar music or on mapMusic.
     */
    byte returnState;
    /**
     * Sub-step of state 108, holding one of the PHASE_ constants 50 to 58. handleGambleKey and the
     * paint methods of the three games both read it and change it.
     */
    byte gamblePhase;
    /**
     * Sub-step of the dance job (state 109) and the bartender job (state 113), holding
     * PHASE_JOB_INTRO, PHASE_JOB_PLAY, PHASE_JOB_RESULT or PHASE_SHAKE.
     */
    byte jobPhase;
    /**
     * Phases of the mini games: gamblePhase runs 50..58 (dice, cards and darts, state 108), and
     * jobPhase 61..64 (the dance and bartender jobs). No phase uses 59 or 60.
     */
    final byte PHASE_INTRO = 50;
    final byte PHASE_BET = 51;
    final byte PHASE_PICK = 52;
    final byte PHASE_ROLL = 53;
    final byte PHASE_RESULT = 54;
    final byte PHASE_BAD_BET = 55;
    final byte PHASE_AIM_X = 56;
    final byte PHASE_AIM_Y = 57;
    final byte PHASE_DARTS_RESULT = 58;
    final byte PHASE_JOB_INTRO = 61;
    final byte PHASE_JOB_PLAY = 62;
    final byte PHASE_JOB_RESULT = 63;
    final byte PHASE_SHAKE = 64;
	/**
	 * Named state codes. Other states appear as plain numbers in run, keyPressed and paint: for
	 * example 11 is walking on the loaded map, 105 the city map, 12 an open dialog, 13 the loading
	 * screen and 101 the title menu. State -1 ends the run loop and makes keyPressed, keyReleased,
	 * the notify methods and repaintIfActive return at once.
	 */
	static final byte STATE_GAMEOVER = 102;
	static final byte STATE_GIRL_WON = 103;
	static final byte STATE_DANCE_JOB = 109;
	static final byte STATE_SHOP = 110;
	static final byte STATE_BARTENDER_JOB = 113;
	static final byte STATE_JOB_OFFER = 117;
    /**
     * wrapText measures text with smallFont, so any text it wraps must be drawn in smallFont to
     * fit. paint selects it at the start of every frame.
     */
    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * largeFont is used only for the credits scroll in state 15.
     */
    static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private Thread gameThread;
    /**
     * Target length of one frame in milliseconds; the constructor sets it to 75. run subtracts the
     * time the frame took. When a frame runs longer, the sleep argument is negative and
     * Thread.sleep throws IllegalArgumentException. The catch swallows it and the next frame
     * starts at once.
     */
    public static int frameDelay;
    /**
     * packLoader points at the current content pack. That is /ma.pak from the constructor and from
     * resetGame, /oe.pak after startGame, and then whatever loadResourcePack opens. Maps, overlay
     * images and most scripts come from it.
     */
    static ResourceLoader packLoader;
    /**
     * commonLoader (/co.pak, opened at splash frame 25) holds the images shared by all bars, mini
     * games and jobs. loadScript and loadTileset fall back to it when packLoader lacks a name.
     */
    static ResourceLoader commonLoader;
    /**
     * musicPak is opened at splash frame 15 and set to null once the Music objects have been built
     * after frame 30.
     */
    static ResourceLoader musicPak;
    /**
     * screenWidth2 is the real canvas width. screenHeight2 is fixed at 204 by the constructor, and
     * much of the paint code also uses the literal 176 as the width.
     */
    public static int screenWidth2;
    public static int screenHeight2;
    static String separator = " ";
    /**
     * Every roll uses nextInt() >>> 1 to clear the sign bit before masking or taking a remainder,
     * so results are never negative. For example, (nextInt() >>> 1) % 6 always lies in 0..5.
     */
    static Random random = new Random();
    static Image splashImage;
    static Image titleImage;
    /**
     * The pieces cut in 7-by-7 steps from /rect.png. drawFrame uses 0, 2, 6 and 8 as corners, 1
     * and 7 as the top and bottom edges, and 3 and 5 as the side edges.
     */
    static Image[] frameImages;
    /**
     * Loaded by enterCityMap and freed by clearCityMapImages. Besides being drawn, a non-null
     * cityMapImage tells keyPressed, paint, onPauseMenu and resumeGame that the player is on the
     * city map rather than inside a bar.
     */
    static Image cityMapImage;
    /**
     * The eight barHighlight images are drawn at each bar's spot on the map while the cursor is on
     * that bar. enterCityMap loads them from /01.png to /08.png in the order it lists them, so the
     * file number does not match the bar number.
     */
    static Image barHighlight8;
    static Image barHighlight6;
    /**
     * hintImage, effectImage, bustImage and portraitImage are script overlays, set with a position
     * by the commands n, g, p and m. clearImages drops them between scenes.
     */
    static Image hintImage;
    /**
     * The girl-won portraits for state 103. showGirlWon loads as many as girlsCollected, and
     * keyPressed frees all three when the player leaves that screen.
     */
    static Image girlWonImage1;
    static Image girlWonImage2;
    static Image girlWonImage3;
    static Image barHighlight7;
    static Image barHighlight5;
    static Image barHighlight4;
    static Image barHighlight1;
    static Image barHighlight2;
    static Image barHighlight3;
    static Image exitImage;
    static Image effectImage;
    static Image bustImage;
    static Image gameBackground;
    /**
     * The mini-game and job images, from cupFrames down to gaugeImage, are loaded only when a game
     * or job starts. releaseImages frees them all together when the player returns to walking.
     */
    static Image[] cupFrames;
    static Image cursorArrow;
    static Image boardImage;
    static Image dieImage;
    static Image pointImage;
    static Image choiceMarker;
    static Image[] digitImages;
    static Image[] cardFaces;
    static Image cardBack;
    /**
     * hudBarImage, hudHeadImage, coinIcon and exitImage come from /oe.pak in startGame and stay
     * loaded until resetGame clears them. paintWorld builds the status bar and the exit marker
     * from them.
     */
    static Image hudBarImage;
    static Image hudHeadImage;
    static Image coinIcon;
    static Image menuBackground1;
    static Image portraitImage;
    static Image menuBackground2;
    static Image ownerPortrait;
    static Image cocktailImage;
    static Image[] bottleImages;
    static Image shakerImage;
    static Image pourImage;
    static Image danceBackground;
    static Image[] arrowImages;
    static Image targetFrame;
    static Image targetFrameHit;
    /**
     * Dancer frames cut from /dance.png. drawDanceJob picks one through dancerFrameMap.
     */
    static Image[] dancerFrames;
    static Image gaugeImage;
    static Image dartIcon;
    static Image aimImage;
    static Image dartFrame1;
    static Image dartFrame2;
    static Image dartFrame3;
    static Image dartFrame4;
    static Image gameOverImage;
    static Image girlImage1;
    static Image girlImage2;
    static Image girlImage3;
    /**
     * titleFlashImage is drawn on even ticks only, which makes it blink over the title.
     */
    static Image titleFlashImage;
    static Image menuItemBar;
    int menuIndex;
    /**
     * Each menu lives only while its state shows. It is created when the state is entered and set
     * to null when key 21 closes it. handleEvent tells the menus apart by identity.
     */
    Menu titleMenu;
    Menu gamblerMenu;
    Menu ownerMenu;
    Menu shopMenu;
    Menu girlMenu;
    Menu topicMenu;
    Menu drinkMenu;
    Menu giftMenu;
    Menu dateGameMenu;
    Menu venueMenu;
    Menu roleOptionMenu;
    /**
     * soundSettings[0] mirrors soundLevel. showNotify and startGame test it before starting music,
     * and paintMainMenu uses it to pick the level name.
     */
    static byte[] soundSettings = new byte[2];
    /**
     * Volume step 0..3, used as an index into levelNames. At 0 the music stays stopped.
     */
    static byte soundLevel = 2;
    /**
     * Makes paintLoading show the new-game welcome text and hero picture. startGame sets it for a
     * fresh role, and resumeGame clears it.
     */
    boolean showIntro = false;
    /**
     * The bar under the map cursor as set by barAt (0 for none, otherwise 1..8), or the bar
     * changeStage moved to. It is used as a 1-based index into barNames and the fee tables.
     */
    int currentBar;
    /**
     * Map cursor position in pixels, saved with the role. resetSession starts it at (20, 180),
     * which barAt places inside bar 1.
     */
    int cursorX;
    int cursorY;
    /**
     * Drawing positions of the overlay images. The same script commands that load the images set
     * these.
     */
    int effectX;
    int effectY;
    int bustX;
    int bustY;
    int portraitX;
    int portraitY;
    int hintX;
    int hintY;
    /**
     * Counts the frames spent in state 11.
     */
    int frameCount;
    /**
     * Selects the game that state 108 runs. Kind 1 sums three dice against 7, kind 2 picks one of
     * six cards, and kind 3 throws three darts against an opponent.
     */
    int miniGameKind;
    /**
     * The bet built from the five betDigits, 0 to 99999. It is taken from cash when accepted and
     * paid back multiplied on a win.
     */
    int betAmount;
    /**
     * Shared selection cursor: 1 or 2 for the dice choice, 1..6 for the cards, and 0..2 for the
     * bartender bottle. It is static and shared, so each game sets it before use.
     */
    static int cursor;
    /**
     * Three dice stored as 0..5, one less than the pips drawn, so their sum lies in 0..15.
     */
    int[] diceFaces = new int[3];
    /**
     * 0 after a win and 1 after a loss. It indexes resultTexts, complimentReplies and cardFaces
     * alike.
     */
    int resultIndex;
    boolean cardWon;
    /**
     * Set by the first confirm in a job intro. After that the same intro shows the instructions,
     * and any key starts play.
     */
    boolean imagesLoaded;
    /**
     * Frame index into dancerFrames for each value of animTick & 15. Entries come in equal pairs,
     * so the dancers change pose every two ticks.
     */
    public static byte[] dancerFrameMap = {
        0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 2, 2
    };
    /**
     * Dance job: arrowX is the moving arrow's x at y 160, arrowActive is true while one is on
     * screen, targetLane picks its picture and the key that matches it, and arrowSpeed is its step
     * of 2..5 px per paint. arrowPending lasts until a key is judged, hitFlash lasts one paint
     * after a hit, and arrowCount counts the arrows spawned.
     */
    int arrowX;
    boolean arrowActive = false;
    int targetLane;
    int arrowSpeed;
    boolean arrowPending;
    boolean hitFlash;
    int arrowCount;
    /**
     * Points earned in the current job. The bartender score lies in 0..200, while the dance score
     * grows by scaled hits and never drops below 0.
     */
    int jobScore;
    /**
     * Darts state: aimX and aimY offset the aim image from (40, 62) and then (40, 12); dartScores
     * holds the player's throws from index 2 down; opponentScores holds the opponent's three;
     * dartsLeft counts the player's remaining darts. aimForward is the sweep direction, dartTick
     * counts paints in the throw and reveal animations, and scoreDifference is the player's total
     * minus the opponent's.
     */
    int aimX;
    int aimY;
    int[] dartScores;
    int[] opponentScores;
    int dartsLeft;
    boolean aimForward;
    int dartTick;
    int scoreDifference;
    /**
     * The girl being dealt with, 1..3, set by script command k through openGirlMenu. girlNames and
     * the affection switches use it as 1-based.
     */
    int girlId;
    /**
     * Paid memberships for bars 6 and 8. They are saved with the role, so each fee is charged
     * once.
     */
    boolean bar6Unlocked;
    boolean bar8Unlocked;
    /**
     * The job the owner offers. jobRoll values 2..7 give jobType 1..6 through offerJob(jobRoll -
     * 1), and each type has its own stamina cost and base pay in handleJobOfferKey.
     */
    int jobType;
    /**
     * The bar number passed to the last loadLevel. It selects the bar music, the show name
     * (performanceNames[levelId - 2]), the exit marker position and the mood gain from a show.
     */
    int levelId;
    /**
     * True once the player has worked in the current bar. changeStage, enterCityMap and
     * resetSession clear it.
     */
    boolean hasWorked;
    /**
     * Start of the state 118 work animation. keyPressed ignores keys for 3.5 s after it.
     */
    long workStartTime;
    /**
     * True while the confirm key is held in the bartender job. run then adds one unit per frame to
     * the selected pour, and keyReleased clears the flag.
     */
    boolean pouring;
    /**
     * Units poured into each of the three bottles. run stops pouring once the total reaches 40.
     */
    int pour1;
    int pour2;
    int pour3;
    /**
     * The target mix: three shares that sum to 10. Each pour is compared with four times its
     * share, so a perfect mix totals exactly 40.
     */
    int targetShare1;
    int targetShare2;
    int targetShare3;
    /**
     * Shaker bob for PHASE_SHAKE: shakeOffset moves 4 px down and then back on alternate paints.
     */
    int shakeOffset;
    boolean shakeDown = true;
    /**
     * The game a gambler offers (1 dice, 2 cards, 3 darts), taken from argument 12 of script
     * command h.
     */
    int barGameKind;
    /**
     * Owner job roll: 0 gives the dance job, 1 the bartender job, and 2..7 a plain job. It is
     * rolled again each time a bar is picked on the city map.
     */
    int jobRoll;
    /**
     * Index chosen in the topic, drink or gift menu. It is kept until the timed scene applies its
     * effects.
     */
    int choice;
    /**
     * Start of the chat, drink or show timer. Each of those scenes waits 3.5 s before showing its
     * result.
     */
    long startTime;
    /**
     * True when a mini game is played with a girl. No bet is taken, and wins and losses change
     * affection, charm and mood instead of cash.
     */
    boolean withGirl;
    /**
     * Show flags for state 126. handleCityMapKey clears them together with hasChatted and hasDrunk
     * on each bar entry, while changeStage clears only the show flags.
     */
    boolean showStarted;
    boolean showWatched;
    boolean hasChatted;
    boolean hasDrunk;
    /**
     * Price list 1..3 of the owner's shop, chosen from the bar type in openOwnerMenu and used by
     * createShopMenu and buyItem.
     */
    byte shopType;
    /**
     * Set while a date is under way. It makes spawnActor place the chosen girl, makes paintWorld
     * open the show prompt, and adds affection after the show.
     */
    boolean onDate;
    /**
     * Written to and read from the save record between bar8Unlocked and girlsCollected.
     * resetSession sets it to 0.
     */
    int savedStat1;
    /**
     * Girls won so far. showGirlWon counts up, and from three wins on any key after the girl-won
     * screen goes to the credits.
     */
    int girlsCollected;
    int selectedSlot = -1;
    /**
     * Top of the credits scroll. run moves it up 2 px per frame until it passes -690, which takes
     * 445 frames from 200.
     */
    int creditsY = 200;
    public static GameScreen gameScreen;
    String[] recordNames;
    /**
     * Set when an affection reaches 100. The next confirm on a dialog, after a show or on a
     * mini-game result consumes it and calls showGirlWon instead of returning to the bar.
     */
    boolean girlWonPending;
    boolean mapReady;
    /**
     * Script lines counted for the loading percentage, set by loadScript. paintLoading shows
     * lineIndex * 100 / loadTotal and draws the bar text only when loadTotal is above 2.
     */
    public int loadTotal;
    /**
     * Set to 1 while a pause-menu save runs, which makes state 107 draw the saving box. saveGame
     * sets it back to 0.
     */
    int saveInProgress;
    /**
     * Counts frames in the game-over state. The text and the key that leaves both wait until it
     * passes 5.
     */
    int gameOverTicks;
    /**
     * Whether the chosen role has a save record. onRoleChosen sets it, and startGame(hasSave)
     * loads the record when it is true.
     */
    boolean hasSave;
    /**
     * The two commands of the new-role form built in onRoleChosen. commandAction handles both.
     */
    Command okCommand = new Command("确定", Command.OK, 0);
    Command backCommand = new Command("返回", Command.BACK, 0);
    /**
     * Raw bytes of the current map. loadLevel parses them through readByte, and isWalkable reads
     * the collision signs straight from them.
     */
    static byte[] mapData;
    Image[] backdropLayers;
    /**
     * Tiles are cut from tilesetImage in 16-pixel steps, tilesetColumns to a row.
     */
    Image tilesetImage;
    /**
     * The player actor. loadLevel places it at actors[0].
     */
    static Player2 hero;
    /**
     * Actor table with room for 40. Index 0 is the hero, and actorCount counts the filled slots
     * from the start of the table.
     */
    static Player2[] actors = new Player2[0x28];
    static int actorCount;
    /**
     * Number of bytes per cell that isWalkable checks for a negative value.
     */
    static byte collisionLayers = 2;
    /**
     * Camera offsets in pixels. They are zero or negative and are added to world coordinates when
     * drawing.
     */
    static int cameraOffsetX;
    static int cameraOffsetY;
    String mapScript;
    String[] eventScripts;
    int[] eventCells;
    /**
     * Map size in cells and tile size in pixels, read from the first four bytes of the map by
     * loadLevel.
     */
    static int mapWidth;
    static int mapHeight;
    static int tileWidth;
    static int tileHeight;
    /**
     * Whole tiles that fit across and down the screen. With 16-pixel tiles that is 176 / 16 = 11
     * columns and 204 / 16 = 12 rows.
     */
    int viewCols;
    int viewRows;
    static byte sheetCount;
    /**
     * sheetCacheSize sizes sheetNames and sheetFrames, here and again in clearCache.
     * Player2.loadFrames fills one sheetFrames row with the four frames of each sprite sheet.
     */
    static byte sheetCacheSize = 0x32;
    static byte nameCacheSize = 0x32;
    static String[] sheetNames = new String[sheetCacheSize];
    static String[] bgNames = new String[nameCacheSize];
    /**
     * Frames of each cached sprite sheet, one row per name in sheetNames. clearCache reallocates
     * both arrays and sets sheetCount to 0.
     */
    static Image[][] sheetFrames = new Image[sheetCacheSize][1];
    /**
     * Id of the actor last bumped in canMoveTo. It becomes -1 when the hero hits the map edge or
     * when removeActor runs.
     */
    static int bumpedActorId;
    /**
     * testedCell and blocked record canMoveTo's last tile test. handleWalkKey reads them to run
     * the event bound to a blocking tile.
     */
    int testedCell;
    boolean blocked;
    /**
     * Read cursor into mapData, advanced by readByte and by loadLevel directly.
     */
    int readPos;
    /**
     * Frames run since the last loadScene. The splash uses the values 15, 25 and anything above 30
     * as its load steps.
     */
    static int frameCounter;
    /**
     * Counts every frame and is only ever incremented. Its low bits drive blinking, the dancers
     * and some affection rolls.
     */
    static int animTick;
    static int lastKey;
    /**
     * packName is the pack last asked for, and previousPack is copied from it by runScript.
     * loadedPack is the pack actually open; " " means none, so the next loadResourcePack always
     * reopens.
     */
    String packName;
    /**
     * The cell the hero last stepped over. An event fires only when the cell changes, so standing
     * on a cell does not repeat its event.
     */
    int lastCell;
    String tilesetName;
    String previousPack;
    String loadedPack = new String(" ");
    /**
     * Last id given out by spawnActor. loadLevel resets it, so ids start at 1 on each map while
     * the hero keeps id 0.
     */
    int actorIdSeed;
    int mapEndByte;
    /**
     * nameField is the text box of the new-role form. roleName is the first space-separated word
     * of the chosen role entry, and roleKey is the whole entry.
     */
    TextField nameField;
    String roleName;
    String roleKey;
    /**
     * Title and colour kind of the open dialog, set by openDialog. paintMessage maps kind 1, kind
     * 3 and any other kind to three colours.
     */
    String dialogTitle;
    int dialogKind;
    /**
     * Bet digits: index 0 is the ten-thousands and index 4 the units. digitIndex is the digit
     * being edited; it starts on the units and keeps its place between bets.
     */
    int[] betDigits = new int[5];
    int digitIndex = 4;
    /**
     * betErrorTime times the bad-bet message (1 s). roundEndTime times the dice roll (2.5 s) and
     * the shaker (2 s). girlWonTime starts the 3 s key lock after a girl is won.
     */
    long betErrorTime;
    long roundEndTime;
    long girlWonTime;
    /**
     * Number of entries filled in bgImages, bgNames, bgX and bgY by cacheImage.
     */
    int bgCount;
    /**
     * Text of the first item of the gambler or owner menu, set by the script command that opened
     * it.
     */
    String message;
    /**
     * bgCacheSize sizes bgImages, bgX and bgY together. The three arrays are parallel
     * by index.
     */
    static byte bgCacheSize = 20;
    static Image[] bgImages = new Image[bgCacheSize];
    static int[] bgX = new int[bgCacheSize];
    static int[] bgY = new int[bgCacheSize];
    Menu pauseMenu;
    static Menu extrasMenu;
    Menu roleMenu;
    /**
     * Wrapped lines of the open dialog, drawn 20 px apart starting from pageIndex.
     */
    static String[] textLines;
    int pageIndex;
    /**
     * Gambler's name, used as the dialog title for gamblerMenu item 0.
     */
    String gamblerTitle;
    boolean sceneReady = true;
    String sceneName;
    /**
     * Index of the next script line. stepScript runs it and adds one, and seekLabel and command 6
     * move it.
     */
    private static int lineIndex;
    /**
     * Lines of the current script, trimmed, with blank lines dropped.
     */
    private static Vector scriptLines;
    /**
     * Script variables. getIntArg returns a Variable's value when an argument equals its name,
     * ignoring case.
     */
    public static Vector scriptVariables;
    /**
     * Script mode: 3 runs one line per frame, 4 holds the script (during loads and while a dialog
     * is open), and 5 means the script has ended and the player's moves may trigger events.
     */
    public static int gameMode;
    String currentScript;
    /**
     * Cleared to stop the run loop; state -1 stops it too.
     */
    public boolean running = true;
    /**
     * One looping track for the title, one for the city map and one per bar. barMusic(n) returns
     * the track of bar n.
     */
    public Music titleMusic;
    public Music mapMusic;
    public Music bar1Music;
    public Music bar2Music;
    public Music bar3Music;
    public Music bar4Music;
    public Music bar5Music;
    public Music bar6Music;
    public Music bar7Music;
    public Music bar8Music;
    /**
     * Tile layers indexed [column][row]. Values are the absolute values of the map bytes, so tile
     * numbers stay positive while the sign remains in mapData for isWalkable.
     */
    byte[][] groundLayer;
    byte[][] objectLayer;
    /**
     * Tiles per row of the tileset image, used to turn a tile number into a source position.
     */
    int tilesetColumns;
    /**
     * Reused by drawSprite, which builds a fresh Sprite on each call.
     */
    static Sprite sprite;

    static final String[] introTexts = {
        "     <<欲望三里屯>>\n极富特色的酒吧场景，原汁原味的酒吧文化，会让你想象、梦幻、宣泄、交往，获得真正的满足。\n\n         - 按键说明 -\n方向键或2,4,6,8键:移动\n5键:执行\n右软键:弹出系统菜单\n左软键:返回，弹出游戏菜单\n\n",
        "示例工作室-移动娱乐\n手机客服论坛：\nwap.forum.example\n示例公司版权所有\n版本号：1.0.0\n示例代理发行\n发行商网站：\nhttp://www.publisher.example\n客服电话：\n010-00000000\n客服email：\nservice@publisher.example\n\n"
    };
    /**
     * Title entries by index: 0 start, 1 sound, 2 help, 3 about, 4 exit. handleTitleMenuKey
     * switches on these positions. The sound label ends in spaces so that paintMainMenu can draw
     * the level name after it.
     */
    final static String[] mainMenuItems = {
        "开始游戏", "声音:    ", "游戏帮助", "关于游戏", "退出游戏"
    };
    /**
     * Names of soundLevel 0..3.
     */
    final static String[] levelNames = {
        "关", "低", "中", "高"
    };
    /**
     * Pause entries by index: 0 resume, 1 save, 2 sound, 3 save and quit, matching the cases of
     * onPauseMenu.
     */
    final static String[] pauseMenuItems = {
        "返回游戏", "保存游戏", "声音：", "保存退出"
    };
    /**
     * Names of bars 1..8, read at index bar - 1.
     */
    static final String[] barNames = {
        "云胜小店", "男孩女孩", "哈瓦那", "兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头"
    };

    //对话
    final static String[] dateMenuItems = {
        "闲谈", "玩骰子"
    };
    /**
     * The gambler menu lists chat plus the game of barGameKind: dateMenuItems for dice,
     * chatPokerItems for cards and chatTargetItems for darts. dateOptions collects the three game
     * names in that order for dateGameMenu.
     */
    final static String[] chatPokerItems = {
        dateMenuItems[0], "玩扑克"
    };
    final static String[] chatTargetItems = {
        dateMenuItems[0], "玩飞标"
    };
    final static String[] dateOptions = {
        dateMenuItems[1], chatPokerItems[1], chatTargetItems[1]
    };
    /**
     * Owner menu: 0 chat, 1 shop, 2 work, as onOwnerMenu expects.
     */
    final static String[] actionMenuItems = {
        dateMenuItems[0], "购买", "工作"
    };
    final static String[] resultTexts = {
        "你赢了!", "你输了!"
    };
    /**
     * Shop price lists for shopType 1, 2 and 3. buyItem switches on shopType * 10 + item, so
     * shopType 2 item 2 (pizza for 60) is case 22.
     */
    final static String[] barItems = {
        "矿泉水－10元", "啤酒－－20元", "汉堡－－30元", "威士忌－50元", "芝华士－100元"
    };
    final static String[] drinkItemsB = {
        barItems[1], barItems[2], "比萨－－60元", barItems[4], "人头马－150元"
    };
    final static String[] drinkItemsC = {
        barItems[3], drinkItemsB[2], "牛排－－100元", "玛爹利－200元", "路易13－300元"
    };
    /**
     * Girls in girlId order 1..3.
     */
    final static String[] girlNames = {
        "拜金女", "格调女", "温柔女"
    };
    /**
     * Girl menu actions. openGirlMenu shows only the first 2 + affection / 20 of them, and
     * onGirlMenu switches on the index.
     */
    final static String[] dateActions = {
        "聊天", "请喝酒", "送礼物", "玩游戏", "约会"
    };
    /**
     * Chat topics. The chosen index decides each girl's reaction in paintChatScene.
     */
    final static String[] interestTypes = {
        "感情", "房产", "时尚", "家居", "旅游"
    };
    /**
     * Drinks for a girl. Drink i costs 20 + 30 * i, which is the price startDrinking checks and
     * paintDrinkScene takes.
     */
    final static String[] drinkItemsD = {
        barItems[1], "香槟－－50元", "薄荷酒－80元", "雪利酒－110元", "人头马－140元"
    };
    /**
     * Gifts. giveGift's price formula gives 50, 100, 150, 200 and 350 for these five.
     */
    final static String[] giftItems = {
        "鲜花－50元", "玩具－100元", "服装－150元", "饰品－200元", "珠宝－350元"
    };
    final static String[] chatReplies = {
        "和你聊天真开心！", "我同意你的观点！", "你的话题我不太感兴趣！"
    };
    final static String[] drinkReplies = {
        "我好喜欢喝这种酒！", "这酒不错！", "这种酒不适合我！"
    };
    final static String[] giftReplies = {
        "送给我吗？我好喜欢！", "哈，你还算了解我！", "哦，谢谢你的礼物！"
    };
    final static String[] complimentReplies = {
        "你真的好厉害啊！", "看来你今天运气不好！"
    };
    /**
     * Shows per bar, indexed by levelId - 2, so bar 2 has the first.
     */
    final static String[] performanceNames = {
        "艳舞表演", "鼓手表演", "歌手演出", "足球比赛", "京剧", "电影", "另类时尚"
    };
    /**
     * Extras menu entries. openScreen switches on their index.
     */
    final static String[] optionMenuItems = {
        "显示好感度", "帮助", "论坛"
    };
    final static String[] tipTexts = {
        "初到三里屯,去和老板谈谈吧,他们会告诉你这里的游戏规则,还可以得到工作机会!",
        "要在三里屯生活,魅力,心情,体力,金钱缺一不可.",
        "随时注意自己的财政情况,金钱和心情都为0时游戏结束.",
        "和酒吧客人赌博可能大把赚钱,也可能大把输钱.",
        "美女对你的好感度越高,可以和她进行的活动就越多.",
        "你体力不足了,快去买点吃的东西.",
        "你现金不多了,该工作了.",
        "你最近心情很差啊,看看演出或者喝点美酒吧.",
        "魅力和心情越高,工作收入也就越高."
    };


    final static String[] roleMenuItems = {
        "进入游戏", "删除角色"
    };
    /**
     * Current screen. It is static so that static helpers such as showExtrasMenu can change it.
     */
    static byte state;
    /*............................游戏逻辑................................*/
    /*确认输入的角色名，未重名时新建角色*/
    public void commandAction(Command command, Displayable displayable) {

        // Only okCommand does work. The last line returns the display to this canvas, both for any
        // other command and after a role is created.
        if (command == okCommand) {
            String name = nameField.getString();
            // A blank name returns here and leaves the form on screen.
            if (name.trim().length() <= 0) {
                return;
            }
            // 打开角色信息RecordStore
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore("RLS", true);
                // Record ids start at 1, and each record holds one UTF role label.
                int recordIndex = 1;
                for (recordIndex = 1; recordIndex <= store.getNumRecords();
                        recordIndex++) {
                    byte record[] = store.getRecord(recordIndex);
                    ByteArrayInputStream inputstream = new ByteArrayInputStream(
                            record);
                    DataInputStream datainputstream = new DataInputStream(
                            inputstream);
                    String storedName = datainputstream.readUTF();
                    datainputstream.close();
                    inputstream.close();
                    // Only the first space-separated word of a stored label is compared. A name
                    // already taken returns here with the form still shown.
                    if (getSegment(storedName, 1, " ").equals(name)) {
                        store.closeRecordStore();
                        return;
                    }
                }
                store.closeRecordStore();
            } catch (Exception exception) {
                // On a read error the store is closed if it was opened, and the role is still
                // created below.
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
            // Appends the name as a new record, then rebuilds roleMenu, where the newest role
            // appears right after the new-role entry.
            saveRecord(name, false, 0);
            loadCharacterMenu();
        }
        MainMidlet.display.setCurrent(this);
    }

    /*保存角色信息*/
    public void saveRecord(String strName, boolean isEdit, int recordId) {
        // Writes strName as a single UTF record. isEdit false appends a record, true overwrites
        // record recordId. Any failure is dropped.
        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(outputstream);
        try {
            RecordStore store = null;
            store = RecordStore.openRecordStore("RLS", true);
            byte[] recordData;
            dataoutputstream.writeUTF(strName);
            recordData = outputstream.toByteArray();
            if (isEdit == false) {
                store.addRecord(recordData, 0, recordData.length);
            } else {
                store.setRecord(recordId, recordData, 0, recordData.length);
            }
            store.closeRecordStore();
            dataoutputstream.close();
            outputstream.close();
        } catch (Exception exception) {
        }
    }

    /*把第一段等于oldName的角色记录改写为newName*/
    public void renameRecord(String newName, String oldName) {
        // Reads every label first, then rewrites each record whose first word equals oldName with
        // newName. saveGame passes the role name for both, which turns that role's label into the
        // bare name.
        try {
            RecordStore store = null;
            store = RecordStore.openRecordStore("RLS", true);
            if (store.getNumRecords() > 0) {
                int recordCount = store.getNumRecords();
                String storedNames[] = new String[recordCount];
                byte record[] = null;
                ByteArrayInputStream inputstream = null;
                DataInputStream datainputstream = null;
                int recordIndex = 0;
                for (recordIndex = 0; recordIndex < recordCount; recordIndex++) {
                    record = store.getRecord(recordIndex + 1);
                    inputstream = new ByteArrayInputStream(record);
                    datainputstream = new DataInputStream(inputstream);
                    storedNames[recordIndex] = datainputstream.readUTF();
                }
                datainputstream.close();
                inputstream.close();
                record = null;
                for (recordIndex = 0; recordIndex < recordCount; recordIndex++) {
                    if (getSegment(storedNames[recordIndex], 1, " ").equals(oldName)) {
                        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
                        DataOutputStream dataoutputstream = new DataOutputStream(
                                outputstream);
                        dataoutputstream.writeUTF(newName);
                        record = outputstream.toByteArray();
                        store.setRecord(recordIndex + 1, record, 0, record.length);
                        dataoutputstream.close();
                        outputstream.close();
                    }
                }
            }
            store.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    /*判断RecordStore中是否已有记录*/
    private boolean hasRecords(String storeName) {
        // Opens the store, creating it when missing, and reports whether it holds any record. Any
        // failure counts as false.
        try {
            RecordStore recordstore = null;
            recordstore = RecordStore.openRecordStore(storeName, true);
            if (recordstore.getNumRecords() > 0) {
                recordstore.closeRecordStore();
                return true;
            }
            recordstore.closeRecordStore();
            return false;
        } catch (Exception exception) {
            return false;
        }
    }

    public GameCanvas() {
        setFullScreenMode(true);  // 是否采用全屏模式，true-全屏
        //取得屏幕的大小
        screenWidth = screenWidth2 = getWidth();  // 屏幕宽度
        // The height is fixed at 204 whatever the device reports, and the layout code is built
        // around a 176 by 204 playfield.
        screenHeight2 = 204;

        screenHeight = 204;

        soundSettings[0] = 2;
        // Set before any Menu is built, which happens later in initTitleMenu.
        Menu.owner = this;
        //加载背景图
        packLoader = new ResourceLoader("/ma.pak", true);
        // The first splash image comes from /ma.pak. run's state 100 replaces it and loads the
        // other packs over the next frames.
        splashImage = packLoader.loadImage("/mo.png");  // 背景图
        state = 100;
        frameDelay = 75;
        // The thread starts last, after state and frameDelay are set, because run reads both
        // straight away.
        gameThread = new Thread(this);
        gameThread.start();
    }

    public void initTitleMenu() {
        /*加载图片*/
        if (titleImage == null) {
            // Images load only when missing. Entering the game nulls them, so coming back through
            // resetGame loads them again.
            titleImage = packLoader.loadImage("/m.png");
        }
        if (titleFlashImage == null) {
            titleFlashImage = packLoader.loadImage("/m1.png");
        }
        if (menuBackground1 == null) {
            menuBackground1 = packLoader.loadImage("/1.png");
        }
        if (menuBackground2 == null) {
            menuBackground2 = packLoader.loadImage("/2.png");
        }

        if (menuItemBar == null) {
            menuItemBar = packLoader.loadImage("/3.png");
        }

        // Title menu with 5 visible rows. resetSession then restores the per-game fields before
        // state 101 takes effect.
        titleMenu = new Menu(null, mainMenuItems, 0, 0, 5, 1, 100);
        resetSession();
        menuIndex = 0;
        // Music starts only when soundLevel is above zero. Its initial value of 2 passes this
        // check.
        if (soundLevel > 0) {
            titleMusic.play(true);
        }
        state = 101;
    }

    public void resetSession() {
        // Puts per-game fields back to start values. selectedSlot -1 and creditsY 200 match their
        // declared initial values.
        cursorX = 20;
        cursorY = 180;
        stageIndex = 1;
        bgCount = 0;
        hasWorked = false;
        jobRoll = random.nextInt() >>> 1 & 7;
        selectedSlot = -1;
        creditsY = 200;
        girlsCollected = 0;
        savedStat1 = 0;
        levelId = 0;
        girlWonPending = false;
        mapReady = true;

    }

    static int stageIndex;

    
    public void run()
    {
        // Order within a frame: one script line, the frame counters, the update for the current
        // state, a synchronous repaint, then a sleep for what is left of frameDelay.
        while (this.running && GameCanvas.state != -1)
        {
            final long currentTimeMillis = System.currentTimeMillis();
            this.stepScript();
            ++GameCanvas.frameCounter;
            ++GameCanvas.animTick;
            switch (GameCanvas.state)
            {
                // Credits scroll up until the last line has passed.
                case 15:
                {
                    if (this.creditsY > -690)
                    {
                        this.creditsY -= 2;
                        break;
                    }
                    break;
                }
                // Walking: low stamina runs checkGameOver's decay and end test, low money its own
                // decay, then the hero and the on-screen actors move.
                case 11:
                {
                    this.tickPlayer();
                    if (GameCanvas.hero.stamina < 10)
                    {
                        this.checkGameOver();
                    }
                    if (GameCanvas.hero.money < 10L)
                    {
                        this.decayMoodAndCharm();
                    }
                    this.updatePlayerWalk(GameCanvas.hero);
                    // Index 0 is the hero, moved above, so the loop starts at 1. Off-screen actors
                    // stay where they are.
                    for (int i = 1; i < GameCanvas.actorCount; ++i)
                    {
                        if (isOnScreen(GameCanvas.actors[i]))
                        {
                            this.updateActor(GameCanvas.actors[i]);
                        }
                    }
                    ++this.frameCount;
                    break;
                }
                // Splash loading is spread over frames so that each step shows a new splash image.
                // Once frameCounter passes 30 the rest loads in a single frame, and initTitleMenu
                // moves to state 101, so that branch runs once.
                case 100:
                {
                    if (GameCanvas.frameCounter == 15)
                    {
                        GameCanvas.splashImage = GameCanvas.packLoader.loadImage("/sp.png");
                        GameCanvas.musicPak = new ResourceLoader("/mu.pak", true);
                    }
                    if (GameCanvas.frameCounter == 25)
                    {
                        GameCanvas.commonLoader = new ResourceLoader("/co.pak", true);
                        GameCanvas.splashImage = GameCanvas.packLoader.loadImage("/m8.png");
                    }
                    if (GameCanvas.frameCounter > 30)
                    {
                        GameCanvas.titleImage = GameCanvas.packLoader.loadImage("/m.png");
                        GameCanvas.frameImages = GameCanvas2.splitSprites(GameCanvas.commonLoader.loadImage("/rect.png"), 7, 7);
                        this.bar1Music = new Music("/1.mid", 1);
                        this.bar2Music = new Music("/2.mid", 1);
                        this.titleMusic = new Music("/main.mid", 1);
                        this.bar3Music = new Music("/3.mid", 1);
                        this.mapMusic = new Music("/0.mid", 1);
                        this.bar4Music = new Music("/4.mid", 1);
                        this.bar5Music = new Music("/5.mid", 1);
                        this.bar6Music = new Music("/6.mid", 1);
                        this.bar7Music = new Music("/7.mid", 1);
                        this.bar8Music = new Music("/8.mid", 1);
                        GameCanvas.musicPak = null;
                        System.gc();
                        this.initTitleMenu();
                    }
                    this.repaint();
                    break;
                }
                // Counts frames so the game-over text and key wait a little.
                case STATE_GAMEOVER:
                {
                    ++this.gameOverTicks;
                    break;
                }
                // Bartender job: while the confirm key is held, one unit per frame goes into the
                // bottle under the cursor.
                case STATE_BARTENDER_JOB:
                {
                    if (this.pouring)
                    {
                        switch (GameCanvas.cursor)
                        {
                            case 0:
                            {
                                ++this.pour1;
                                break;
                            }
                            case 1:
                            {
                                ++this.pour2;
                                break;
                            }
                            case 2:
                            {
                                ++this.pour3;
                                break;
                            }
                        }
                        // A cursor outside 0 to 2 pours into no bottle. Pouring ends once
                        // the three pours total 40.
                        if (this.pour1 + this.pour2 + this.pour3 >= 40)
                        {
                            this.pouring = false;
                            this.jobPhase = PHASE_SHAKE;
                            this.roundEndTime = System.currentTimeMillis();
                        }
                    }
                    break;
                }
                // City map: moves the cursor by the held direction and refreshes currentBar.
                case 105:
                {
                    this.updateCursor();
                    break;
                }
            }
            this.repaintIfActive();
            try
            {
                Thread.sleep(frameDelay - (System.currentTimeMillis() - currentTimeMillis));
            }
            catch (Exception ex) {}
        }
    }
    
    protected void hideNotify()
    {
        if (GameCanvas.state == -1)
        {
            return;
        }
        // && binds tighter than ||, so this reads as "state is not 101, 38 or 39, or titleMusic is
        // null". Only when titleMusic exists in those states is it stopped.
        if (GameCanvas.state != 101 && GameCanvas.state != 38 && GameCanvas.state != 39 || this.titleMusic == null)
        {
            // State 105, current or remembered, stops mapMusic. Otherwise the track barMusic returns
            // for the current bar is stopped, and only when levelId is positive.
            if (GameCanvas.state != 105 && this.returnState != 105)
            {
                if (this.levelId > 0)
                {
                    this.barMusic(this.levelId).stop();
                }
            }
            else
            {
                this.mapMusic.stop();
            }
        }
        else
        {
            this.titleMusic.stop();
        }
    }
    
    protected void showNotify()
    {
        if (GameCanvas.state == -1)
        {
            return;
        }
        // Playback resumes only when soundSettings[0] is positive.
        if (GameCanvas.soundSettings[0] > 0)
        {
            if (GameCanvas.state != 105 && this.returnState != 105)
            {
                if (GameCanvas.state != 101 && GameCanvas.state != 38 && GameCanvas.state != 39)
                {
                    if (GameCanvas.state != 100 && this.levelId > 0)
                    {
                        this.barMusic(this.levelId).play(true);
                    }
                }
                else
                {
                    this.titleMusic.play(true);
                }
            }
            else
            {
                this.mapMusic.play(true);
            }
        }
        // Held-key flags are cleared so a key held when the canvas was hidden does not keep the
        // hero walking after it returns.
        GameCanvas2.upHeld = false;
        GameCanvas2.downHeld = false;
        GameCanvas2.leftHeld = false;
        GameCanvas2.rightHeld = false;
        GameCanvas2.scoreShown = false;
        GameCanvas2.inGame = false;
        // Returning to state 11 or 105 records it in returnState and opens the pause menu.
        if (GameCanvas.state == 11)
        {
            this.returnState = 11;
            this.showPauseMenu();
        }
        if (GameCanvas.state == 105)
        {
            this.returnState = 105;
            this.showPauseMenu();
        }
    }
    
    public static int stringWidth(final String s, final Font font)
    {
        // Sums charWidth over every character, the same per-character measure that wrapText uses.
        int n = 0;
        for (int i = 0; i < s.length(); ++i)
        {
            n += font.charWidth(s.charAt(i));
        }
        return n;
    }
    
    public static void drawImage(final Graphics graphics, final Image image, final int x, final int y)
    {
        // A null image is skipped.
        if (image != null)
        {
            graphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
    
    // Draws the text four times offset by one pixel in the outline colour, then once on top
    public static void drawOutlinedString(final Graphics graphics, final String s, final int x, final int y, final int outlineColor, final int textColor)
    {
        graphics.setColor(outlineColor);
        graphics.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(textColor);
        graphics.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Example: "ab\ncd" gets a newline appended and yields ["ab", "cd"]. An empty string yields
     * one empty line.
     */
    public static String[] wrapText(final String s, final int maxWidth)
    {
        int i = 0;
        int lineStart = 0;
        int lineWidth = 0;
        final Vector vector = new Vector();
        final String string = s + '\n';
        while (i < string.length())
        {
            lineWidth += GameCanvas.smallFont.charWidth(string.charAt(i));
            // A line is cut before the character that brings the running width to maxWidth or more. That
            // character begins the next line.
            if (lineWidth >= maxWidth || string.charAt(i) == '\n')
            {
                vector.addElement(string.substring(lineStart, i));
                lineStart = i;
                // After a newline, lineStart skips it. After a width cut, the cut character stays
                // as the first of the next line, though the new line's width count restarts at 0
                // without it.
                if (string.charAt(i) == '\n')
                {
                    ++lineStart;
                }
                lineWidth = 0;
            }
            ++i;
        }
        final String[] lines = new String[vector.size()];
        for (int j = 0; j < vector.size(); ++j)
        {
            lines[j] = (String)vector.elementAt(j);
        }
        return lines;
    }
    
    /**
     * b is hasSave. A role without a save record, or b false, starts the intro script /1.s from
     * /1.pak. A role with a save reads its stats and runs /0.s instead.
     */
    public void startGame(final boolean b) 
    {
        this.loadScene("");
        this.titleMusic.stop();
        // Replaces /ma.pak with /oe.pak, which holds the HUD images used in every bar.
        GameCanvas.packLoader = new ResourceLoader("/oe.pak", true);
        GameCanvas.hudBarImage = GameCanvas.packLoader.loadImage("/pa.png");
        GameCanvas.hudHeadImage = GameCanvas.packLoader.loadImage("/pa1.png");
        GameCanvas.coinIcon = GameCanvas.packLoader.loadImage("/cp.png");
        GameCanvas.exitImage = GameCanvas.packLoader.loadImage("/hand.png");
        // The hero is created here with id 0. loadLevel later places it in actors[0].
        GameCanvas.hero = new Player2(0, 0);
        GameCanvas.hero.direction = 1;
        this.running = true;
        GameCanvas.cameraOffsetY = 0;
        GameCanvas.cameraOffsetX = 0;
        GameCanvas.state = 13;
        this.repaintIfActive();
        // The script and variable lists must exist before runScript below, because loadScript
        // clears scriptLines.
        this.initLists();
        if (b)
        {
            try
            {
                final RecordStore store = RecordStore.openRecordStore("ROLE" + this.roleName, true);
                // An empty role store means the role was created but never saved.
                if (store.getNumRecords() <= 0)
                {
                    this.showIntro = true;
                    this.loadResourcePack("/1.pak");
                    this.runScript("/1.s");
                    GameCanvas.gameMode = 3;
                    if (GameCanvas.soundSettings[0] > 0)
                    {
                        this.bar1Music.play(true);
                    }
                    store.closeRecordStore();
                    return;
                }
                else
                {
                    GameCanvas.gameMode = 5;
                    GameCanvas.scriptLines.removeAllElements();
                    this.loadedPack = " ";
                    this.loadScene("");
                    this.repaintIfActive();
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(store.getRecord(1));
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    // Fields are read in exactly the order saveGame writes them. Changing one side
                    // without the other shifts every later field.
                    GameCanvas.hero.money = dataInputStream.readLong();
                    GameCanvas.hero.stamina = dataInputStream.readShort();
                    GameCanvas.hero.girl1Affection = dataInputStream.readShort();
                    GameCanvas.hero.charm = dataInputStream.readShort();
                    GameCanvas.hero.girl2Affection = dataInputStream.readShort();
                    GameCanvas.hero.mood = dataInputStream.readShort();
                    GameCanvas.hero.girl3Affection = dataInputStream.readShort();
                    GameCanvas.hero.girl1Met = dataInputStream.readBoolean();
                    GameCanvas.hero.girl2Met = dataInputStream.readBoolean();
                    GameCanvas.hero.girl3Met = dataInputStream.readBoolean();
                    this.bar6Unlocked = dataInputStream.readBoolean();
                    this.bar8Unlocked = dataInputStream.readBoolean();
                    this.savedStat1 = dataInputStream.readShort();
                    this.girlsCollected = dataInputStream.readShort();
                    this.cursorX = dataInputStream.readShort();
                    this.cursorY = dataInputStream.readShort();
                    this.hasSave = true;
                    GameCanvas.lineIndex = 0;
                    this.loadResourcePack("/1.pak");
                    this.runScript("/0.s");
                    dataInputStream.close();
                    byteArrayInputStream = null;
                    dataInputStream = null;
                    store.closeRecordStore();
                }
            }
            catch (Exception ex) {}
            System.gc();
            GameCanvas.gameMode = 3;
        }
        else
        {
            this.showIntro = true;
            this.loadResourcePack("/1.pak");
            this.runScript("/1.s");
            GameCanvas.gameMode = 3;
            if (GameCanvas.soundSettings[0] > 0)
            {
                this.bar1Music.play(true);
            }
        }
    }
    
    /**
     * Shows state 107 while writing. When the pause menu has set saveInProgress, that frame draws
     * a saving box. It returns to 0 at the end, so the next paint of state 107 restores
     * returnState.
     */
    public void saveGame() {
        GameCanvas.state = 107;
        this.repaintIfActive();
        this.renameRecord(this.roleName, this.roleName);
        try {
            // Record layout, 33 bytes: money as a long, six shorts (stamina, girl 1 affection,
            // charm, girl 2 affection, mood, girl 3 affection), five booleans, and four shorts
            // ending with the map cursor.
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeLong(GameCanvas.hero.money);
            dataOutputStream.writeShort(GameCanvas.hero.stamina);
            dataOutputStream.writeShort(GameCanvas.hero.girl1Affection);
            dataOutputStream.writeShort(GameCanvas.hero.charm);
            dataOutputStream.writeShort(GameCanvas.hero.girl2Affection);
            dataOutputStream.writeShort(GameCanvas.hero.mood);
            dataOutputStream.writeShort(GameCanvas.hero.girl3Affection);
            dataOutputStream.writeBoolean(GameCanvas.hero.girl1Met);
            dataOutputStream.writeBoolean(GameCanvas.hero.girl2Met);
            dataOutputStream.writeBoolean(GameCanvas.hero.girl3Met);
            dataOutputStream.writeBoolean(this.bar6Unlocked);
            dataOutputStream.writeBoolean(this.bar8Unlocked);
            dataOutputStream.writeShort(this.savedStat1);
            dataOutputStream.writeShort(this.girlsCollected);
            dataOutputStream.writeShort(this.cursorX);
            dataOutputStream.writeShort(this.cursorY);
            final RecordStore store = RecordStore.openRecordStore("ROLE" + this.roleName, true);
            // The role store keeps a single record at id 1, which later saves overwrite.
            if (store.getNumRecords() > 0) {
                store.setRecord(1, outputStream.toByteArray(), 0, outputStream.toByteArray().length);
            }
            else {
                store.addRecord(outputStream.toByteArray(), 0, outputStream.toByteArray().length);
            }
            dataOutputStream.close();
            store.closeRecordStore();
        }
        catch (Exception ex) {}
        this.saveInProgress = 0;
    }
    
    public static void clearCache() {
        // Drops every actor but the hero and resets the sheet cache. actorCount is left to the
        // caller; loadLevel sets it to 1.
        for (int i = 1; i < GameCanvas.actorCount; ++i) {
            GameCanvas.actors[i] = null;
        }
        // The old arrays are nulled before System.gc so their frames can be collected before the
        // new arrays are allocated.
        GameCanvas.sheetNames = null;
        GameCanvas.sheetFrames = null;
        System.gc();
        GameCanvas.sheetNames = new String[GameCanvas.sheetCacheSize];
        GameCanvas.sheetFrames = new Image[GameCanvas.sheetCacheSize][1];
        GameCanvas.sheetCount = 0;
    }
    
    public void loadResourcePack(final String packPath) {
        GameCanvas.state = 13;
        this.packName = packPath;
        // Always enters the loading state. The pack is reopened only when packPath differs from
        // loadedPack, and then images and actors are cleared first.
        if (this.loadedPack.compareTo(packPath) == 0) {
            return;
        }
        this.clearImages();
        clearCache();
        // The old loader is released before the new one opens, so the two are not held at once.
        GameCanvas.packLoader = null;
        System.gc();
        this.loadedPack = packPath;
        GameCanvas.packLoader = new ResourceLoader(packPath, true);
    }
    
    public byte readByte() {
        return GameCanvas.mapData[this.readPos++];
    }
    
    public boolean loadLevel(final int levelId, final String background) {
        // Resets camera, actors and backdrops, parses "/<levelId>.m" from packLoader, then loads
        // the tileset named by background and ends in gameMode 3 so the script carries on.
        this.levelId = levelId;
        GameCanvas.gameMode = 4;
        GameCanvas.cameraOffsetY = 0;
        GameCanvas.cameraOffsetX = 0;
        this.bgCount = 0;
        GameCanvas.actorCount = 1;
        this.mapReady = true;
        this.mapScript = this.currentScript;
        this.eventScripts = null;
        clearCache();
        this.actorIdSeed = 0;
        GameCanvas.bgImages = new Image[GameCanvas.bgCacheSize];
        GameCanvas.actors[0] = GameCanvas.hero;
        GameCanvas.hero.reset();
        this.readPos = 0;
        GameCanvas.mapData = GameCanvas.packLoader.loadBytes("/" + levelId + ".m");
        // The map file starts with four signed header bytes: width, height, tile width, tile
        // height. A width or height above 127 reads as negative and the array allocation throws. A
        // tile size of 0 makes the viewCols and viewRows divisions throw.
        GameCanvas.mapWidth = this.readByte();
        GameCanvas.mapHeight = this.readByte();
        GameCanvas.tileWidth = this.readByte();
        GameCanvas.tileHeight = this.readByte();
        this.groundLayer = new byte[GameCanvas.mapWidth][GameCanvas.mapHeight];
        this.objectLayer = new byte[GameCanvas.mapWidth][GameCanvas.mapHeight];
        // Cell bytes come in ground-then-object pairs, rows outer and columns inner, the same
        // order tileIndex and isWalkable use. An 11 by 12 map takes 4 header bytes plus 11 * 12 *
        // 2 = 264 cell bytes, so its event count sits at offset 268.
        for (int i = 0; i < GameCanvas.mapHeight; ++i) {
            for (int j = 0; j < GameCanvas.mapWidth; ++j) {
                this.groundLayer[j][i] = (byte)Math.abs(GameCanvas.mapData[this.readPos]);
                ++this.readPos;
                this.objectLayer[j][i] = (byte)Math.abs(GameCanvas.mapData[this.readPos]);
                ++this.readPos;
            }
        }
        // After the cells comes an event count byte. Each event then has a two-byte big-endian id,
        // a one-byte length and that many text bytes, and a final byte gives mapEndByte.
        final byte eventCount = this.readByte();
        this.eventScripts = new String[eventCount];
        this.eventCells = new int[eventCount];
        int n = 0;
        for (int b = 0; b < eventCount; ++b) {
            // The high byte is signed and the low byte masked, so bytes 0x01 and 0x02 give cell
            // 258.
            final int eventCell = this.readByte() << 8 | (this.readByte() & 0xFF);
            final byte textLength = this.readByte();
            this.eventCells[n] = eventCell;
            // The text bytes become a String in the platform's default encoding. Each is a script
            // name that is later run from packLoader with a "/" prefix.
            final String text = new String(GameCanvas.mapData, this.readPos, textLength);
            this.readPos += textLength;
            this.eventScripts[n] = text;
            ++n;
        }
        this.mapEndByte = this.readByte();
        this.loadTileset(background);
        this.tilesetName = background;
        this.viewCols = GameCanvas.screenWidth2 / GameCanvas.tileWidth;
        this.viewRows = GameCanvas.screenHeight2 / GameCanvas.tileHeight;
        // Relies on loadTileset having set tilesetImage just above. It is null if neither loader
        // had the image, and then getWidth throws.
        this.tilesetColumns = this.tilesetImage.getWidth() / GameCanvas.tileWidth;
        GameCanvas.gameMode = 3;
        return true;
    }
    
    public void clearImages() {
        this.tilesetImage = null;
        this.backdropLayers = null;
        GameCanvas.effectImage = null;
        GameCanvas.bustImage = null;
        GameCanvas.portraitImage = null;
        GameCanvas.hintImage = null;
        GameCanvas.ownerPortrait = null;
        GameCanvas.bgImages = null;
        GameCanvas.bgImages = new Image[GameCanvas.bgCacheSize];
    }
    
    public void clearCityMapImages() {
        GameCanvas.cityMapImage = null;
        GameCanvas.barHighlight8 = null;
        GameCanvas.barHighlight6 = null;
        GameCanvas.barHighlight7 = null;
        GameCanvas.barHighlight5 = null;
        GameCanvas.barHighlight4 = null;
        GameCanvas.barHighlight1 = null;
        GameCanvas.barHighlight2 = null;
        GameCanvas.barHighlight3 = null;
        System.gc();
    }
    
    public void loadTileset(final String s) {
        this.clearImages();
        System.gc();
        Image image = GameCanvas.packLoader.loadImage(s);
        if (image == null) {
            image = GameCanvas.commonLoader.loadImage(s);
        }
        this.tilesetImage = image;
        image = null;
        System.gc();
    }
    
    public int findEvent(final int n) {
        // Returns the first event index bound to cell n, or -1 when there is none.
        for (int i = 0; i < this.eventCells.length; ++i) {
            if (n == this.eventCells[i] && this.eventScripts[i] != null) {
                return i;
            }
        }
        return -1;
    }
    
    public static boolean isSelectKey(final int n) {
        // Codes 20 and 22 count as select as well as KEY_NUM5. abs lets negative device codes
        // match.
        final int abs = Math.abs(n);
        return abs == 22 || abs == Canvas.KEY_NUM5 || abs == 20;
    }
    
    public void keyPressed(final int n) {
        if (GameCanvas.state == -1) {
            return;
        }
        // Every handler below sees the absolute key code.
        final int key = Math.abs(n);
        // inputLocked is set by loadScene and cleared by resumeGame, so keys are dropped while a
        // scene loads.
        if (GameCanvas2.inputLocked) {
            return;
        }
        switch (GameCanvas.state) {
            case 11: {
                this.handleWalkKey(key);
                break;
            }
            // Stats screen: any key goes back.
            case 14: {
                GameCanvas.state = this.returnState;
                break;
            }
            case 12: {
                // Confirming a dialog sets gameMode back to 3, so the script continues with its
                // next line.
                if (isSelectKey(key)) {
                    this.setGameMode(3);
                    // A pending won girl is shown instead of entering state 11 or 105. Without
                    // cityMapImage loaded, state 105 is skipped.
                    if (this.girlWonPending) {
                        this.girlWonPending = false;
                        this.showGirlWon();
                        break;
                    }
                    if (GameCanvas.cityMapImage == null) {
                        GameCanvas.state = 11;
                        break;
                    }
                    GameCanvas.state = 105;
                    break;
                }
                break;
            }
            // End credits: select saves the role and returns to the title.
            case 15: {
                if (isSelectKey(key)) {
                    this.saveGame();
                    this.resetGame();
                    break;
                }
                break;
            }
            case 18: {
                // The menu sees the key first, so code 21 reaches it before it is closed.
                // returnState is then cleared to -1.
                this.pauseMenu.handleKey(key);
                if (key == 21) {
                    this.pauseMenu = null;
                    GameCanvas.state = this.returnState;
                    this.returnState = -1;
                    break;
                }
                break;
            }
            // Game over: any key after 5 frames returns to the title.
            case STATE_GAMEOVER: {
                if (this.gameOverTicks > 5) {
                    this.resetGame();
                    break;
                }
                break;
            }
            // Role list: key 21 backs out to the title menu.
            case 38: {
                this.roleMenu.handleKey(key);
                if (key == 21) {
                    this.roleMenu = null;
                    GameCanvas.state = 101;
                    break;
                }
                break;
            }
            // Role options: key 21 returns to the role list.
            case 39: {
                this.roleOptionMenu.handleKey(key);
                if (key == 21) {
                    this.roleOptionMenu = null;
                    GameCanvas.state = 38;
                    this.roleMenu.show();
                    break;
                }
                break;
            }
            case 101: {
                this.handleTitleMenuKey(key);
                break;
            }
            case 19: {
                GameCanvas.extrasMenu.handleKey(key);
                if (key == 21) {
                    GameCanvas.extrasMenu = null;
                    GameCanvas.state = this.returnState;
                    this.returnState = -1;
                    break;
                }
                break;
            }
            case 108: {
                this.handleGambleKey(key);
                break;
            }
            case STATE_DANCE_JOB: {
                this.handleDanceJobKey(key);
                break;
            }
            // After meeting a girl, confirm returns to walking.
            case 112: {
                if (key == 20 || key == Canvas.KEY_NUM5) {
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case STATE_GIRL_WON: {
                // Input is ignored for 3 s after the ending. From girlsCollected 3 onward any key goes
                // to state 15. Otherwise code 21 goes to state 15, code 22 goes back to state 11,
                // and other codes do nothing.
                if (System.currentTimeMillis() - this.girlWonTime > 3000L) {
                    if (this.girlsCollected >= 3) {
                        GameCanvas.state = 15;
                        GameCanvas.girlWonImage1 = null;
                        GameCanvas.girlWonImage2 = null;
                        GameCanvas.girlWonImage3 = null;
                        System.gc();
                    }
                    else if (key == 21) {
                        GameCanvas.state = 15;
                        GameCanvas.girlWonImage1 = null;
                        GameCanvas.girlWonImage2 = null;
                        GameCanvas.girlWonImage3 = null;
                        System.gc();
                    }
                    else if (key == 22) {
                        GameCanvas.state = 11;
                        GameCanvas.girlWonImage1 = null;
                        GameCanvas.girlWonImage2 = null;
                        GameCanvas.girlWonImage3 = null;
                        System.gc();
                        this.selectedSlot = -1;
                    }
                    break;
                }
                break;
            }
            case 114: {
                if (this.girlMenu != null) {
                    this.girlMenu.handleKey(key);
                }
                if (key == 21) {
                    this.girlMenu = null;
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 106: {
                // gamblerMenu takes priority when both menus exist.
                if (this.gamblerMenu != null) {
                    this.gamblerMenu.handleKey(key);
                    if (key == 21) {
                        this.gamblerMenu = null;
                        GameCanvas.state = 11;
                    }
                    break;
                }
                if (this.ownerMenu != null) {
                    this.ownerMenu.handleKey(key);
                    if (key == 21) {
                        this.ownerMenu = null;
                        GameCanvas.state = 11;
                    }
                    break;
                }
                break;
            }
            case STATE_SHOP: {
                if (this.shopMenu != null) {
                    this.shopMenu.handleKey(key);
                    if (key == 21) {
                        this.shopMenu = null;
                        GameCanvas.state = 11;
                    }
                    break;
                }
                break;
            }
            // Affinity screen: any key frees the three portraits and returns.
            case 115: {
                GameCanvas.girlImage1 = null;
                GameCanvas.girlImage2 = null;
                GameCanvas.girlImage3 = null;
                System.gc();
                GameCanvas.state = this.returnState;
                break;
            }
            case STATE_BARTENDER_JOB: {
                this.handleBartenderJobKey(key);
                break;
            }
            case 126: {
                // Watching a show has three phases, checked in order: finished, not yet started, running.
                if (this.showWatched) {
                    if (key == 20 || key == Canvas.KEY_NUM5) {
                        GameCanvas.state = 11;
                    }
                    break;
                }
                if (!this.showStarted) {
                    if (key == 20 || key == Canvas.KEY_NUM5) {
                        this.showStarted = true;
                        this.startTime = System.currentTimeMillis();
                    }
                    if (key == 21) {
                        GameCanvas.state = 11;
                        this.onDate = false;
                    }
                    break;
                }
                // Confirming is ignored until 3.5 s after the show started. Stamina then drops by 5
                // whether or not onDate is set.
                if (System.currentTimeMillis() - this.startTime > 3500L && (key == 20 || key == Canvas.KEY_NUM5)) {
                    // Mood gain depends on levelId: 2 to 4 give 1, 5 and 6 give 2, 7 and 8 give 3,
                    // any other bar gives none.
                    switch (this.levelId) {
                        case 2:
                        case 3:
                        case 4: {
                            this.addMood(1);
                            break;
                        }
                        case 5:
                        case 6: {
                            this.addMood(2);
                            break;
                        }
                        case 7:
                        case 8: {
                            this.addMood(3);
                            break;
                        }
                    }
                    if (this.onDate) {
                        switch (this.girlId) {
                            case 1: {
                                // Bonus is 3 + 2 * ((levelId - 1) / 4). levelId 1 to 4 gives 3, 5 to 8
                                // gives 5 and 9 to 12 gives 7.
                                this.addGirl1Affection(3 + (this.levelId - 1 >> 2 << 1));
                                break;
                            }
                            case 2: {
                                this.addGirl2Affection(3 + (this.levelId - 1 >> 2 << 1));
                                break;
                            }
                            case 3: {
                                this.addGirl3Affection(3 + (this.levelId - 1 >> 2 << 1));
                                break;
                            }
                        }
                    }
                    this.addStamina(-5);
                    if (this.girlWonPending) {
                        this.girlWonPending = false;
                        this.showGirlWon();
                    }
                    else {
                        GameCanvas.state = 11;
                    }
                    this.onDate = false;
                    this.showWatched = true;
                    break;
                }
                break;
            }
            case 119: {
                if (this.topicMenu != null) {
                    this.topicMenu.handleKey(key);
                }
                // Closing also drops girlMenu, so the player returns straight to state 11.
                if (key == 21) {
                    this.topicMenu = null;
                    this.girlMenu = null;
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 120: {
                if (this.drinkMenu != null) {
                    this.drinkMenu.handleKey(key);
                }
                if (key == 21) {
                    this.drinkMenu = null;
                    this.girlMenu = null;
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 121: {
                if (this.giftMenu != null) {
                    this.giftMenu.handleKey(key);
                }
                if (key == 21) {
                    this.giftMenu = null;
                    this.girlMenu = null;
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 122: {
                if (this.dateGameMenu != null) {
                    this.dateGameMenu.handleKey(key);
                }
                if (key == 21) {
                    this.dateGameMenu = null;
                    this.girlMenu = null;
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 123: {
                if (this.venueMenu != null) {
                    this.venueMenu.handleKey(key);
                }
                if (key == 21) {
                    this.venueMenu = null;
                    this.girlMenu = null;
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 105: {
                this.handleCityMapKey(key);
                break;
            }
            // Work animation: keys are ignored for 3.5 s, then any key returns to walking.
            case 118: {
                if (System.currentTimeMillis() - this.workStartTime > 3500L) {
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 111: {
                this.handleDrinkInviteKey(key);
                break;
            }
            case 116: {
                this.handleEntryFeeKey(key);
                break;
            }
            case STATE_JOB_OFFER: {
                this.handleJobOfferKey(key);
                break;
            }
        }
    }


	/**
	 * Charges the entry fee for the current bar. The costs table starts at bar 2, so
	 * currentBar must be 2..8: bar 2 costs 20 and bar 8 costs 8000. Any other bar makes
	 * the lookup throw.
	 */
	private void handleEntryFeeKey(int key) {
		int[] costs = { 20, 20, 30, 100, 3000, 200, 8000 };
		if (key == 20 || key == Canvas.KEY_NUM5)
			if (hasEnoughMoney(costs[currentBar - 2])) {
				// Paying stops the map music, frees the map images and starts the bar's script
				// "/<n>.s" with the bar's own music.
				mapMusic.stop();
				addMoney(-costs[currentBar - 2]);
				clearCityMapImages();
				runScript(new StringBuffer().append("/").append(currentBar).append(
						".s").toString());
				barMusic(currentBar).play(true);
				// Paid entry is remembered so that handleCityMapKey can reopen bars 6 and 8
				// without charging again.
				if (currentBar == 6)
					bar6Unlocked = true;
				else if (currentBar == 8)
					bar8Unlocked = true;
			}
		// Key 21 returns to the map whether or not the fee was paid.
		if (key == 21)
			state = 105;
	}

	/**
	 * Inviting a girl for a drink costs a flat 50 and adds one charm. girlId 1..3 marks which girl
	 * is now met.
	 */
	private void handleDrinkInviteKey(int key) {
		if (key == 20 || key == Canvas.KEY_NUM5)
			if (hasEnoughMoney(50)) {
				if (girlId == 1)
					hero.girl1Met = true;
				if (girlId == 2)
					hero.girl2Met = true;
				if (girlId == 3)
					hero.girl3Met = true;
				addMoney(-50);
				addCharm(1);
				// State 112 reports the 50 spent and names the girl now met.
				state = 112;
			}
		if (key == 21)
			state = 11;
	}

	private void handleJobOfferKey(int key) {
		// Confirm takes the job at once: stamina falls, scaled pay is added, and state 118 plays
		// the work animation. For example, job 1 with mood 90 and charm 32 pays scaleByBonus(120)
		// = 288.
		if (key == 20 || key == Canvas.KEY_NUM5) {
			hasWorked = true;
			// A jobType outside 1..6 changes neither stamina nor money, but still sets the worked
			// flag and moves to state 118.
			switch (jobType) {
			case 1:
				addStamina(-20);
				addMoney(scaleByBonus(120));
				break;
			case 2:
				addStamina(-30);
				addMoney(scaleByBonus(100));
				break;
			case 3:
				addStamina(-25);
				addMoney(scaleByBonus(60));
				break;
			case 4:
				addStamina(-30);
				addMoney(scaleByBonus(80));
				break;
			case 5:
				addStamina(-25);
				addMoney(scaleByBonus(80));
				break;
			case 6:
				addStamina(-15);
				addMoney(scaleByBonus(80));
				break;
			}
			workStartTime = System.currentTimeMillis();
			state = 118;
		}
		if (key == 21)
			state = 11;
	}

	private void handleGambleKey(int key) {
		// miniGameKind 3 is the round-based game. Every other mode shares the bet-entry flow in the
		// else branch.
		if (miniGameKind == 3) {
			switch (gamblePhase) {
			case PHASE_INTRO:
				if (key == 20 || key == Canvas.KEY_NUM5) {
					// Without a girl, the darts game needs 1000 in cash. With less, confirm just
					// leaves.
					if (hero.money < 1000L && !withGirl) {
						state = 11;
						releaseImages();
					} else {
						gamblePhase = PHASE_AIM_X;
					}
				}
				if (key == 21) {
					state = 11;
					releaseImages();
				}
				break;
			// In darts, PHASE_ROLL reveals the opponent's throws. dartTick counts paints, so
			// confirm waits until all three throws and the total are shown.
			case PHASE_ROLL:
				if (dartTick > 15 && (key == 20 || key == Canvas.KEY_NUM5)) {
					scoreDifference = dartScores[0] + dartScores[1] + dartScores[2]
							- opponentScores[0] - opponentScores[1]
							- opponentScores[2];
					gamblePhase = PHASE_DARTS_RESULT;
				}
				break;
			case PHASE_RESULT:
				if (key == 20 || key == Canvas.KEY_NUM5)
					if (dartsLeft > 0) {
						gamblePhase = PHASE_AIM_X;
						aimForward = true;
						aimX = 0;
						aimY = 0;
						dartTick = 0;
					} else {
						// Once the player's last dart lands, the opponent's three scores are
						// rolled together and the paint reveals them one by one.
						opponentScores[0] = randomDartScore();
						opponentScores[1] = randomDartScore();
						opponentScores[2] = randomDartScore();
						gamblePhase = PHASE_ROLL;
						dartTick = 0;
					}
				break;
			case PHASE_AIM_X:
				if (key == 20 || key == Canvas.KEY_NUM5) {
					gamblePhase = PHASE_AIM_Y;
					aimForward = true;
				}
				break;
			case PHASE_AIM_Y:
				if (key == 20 || key == Canvas.KEY_NUM5) {
					gamblePhase = PHASE_RESULT;
					dartsLeft--;
					// dartsLeft is decremented first, so dartScores fill from the highest index down to 0.
					// dartScores needs at least as many slots as dartsLeft starts with.
					dartScores[dartsLeft] = ringScore(aimX, aimY);
				}
				break;
			case PHASE_DARTS_RESULT:
				if (key == 20 || key == Canvas.KEY_NUM5) {
					if (withGirl) {
						if (scoreDifference > 0) {
							addCharm(1);
							addMood(2);
							switch (girlId) {
							case 1:
								addGirl1Affection(3);
								break;
							case 2:
								addGirl2Affection(3);
								break;
							case 3:
								addGirl3Affection(3);
								break;
							}
						} else if (scoreDifference < 0)
							switch (girlId) {
							case 1:
								addGirl1Affection(-2);
								break;
							case 2:
								addGirl2Affection(-2);
								break;
							case 3:
								addGirl3Affection(-2);
								break;
							}
					} else {
						if (scoreDifference > 0) {
							if ((random.nextInt() >>> 1) % 5 < 3)
								addMood(1);
							if ((random.nextInt() >>> 1) % 10 == 0)
								addCharm(1);
						} else if (scoreDifference < 0) {
							addMood(-2);
							if ((random.nextInt() >>> 1) % 10 == 0)
								addCharm(-1);
						}
						// Each ring is worth 100, so 27 against 24 adds 300. A loss subtracts, and
						// addMoney keeps cash at 0 or more.
						addMoney(scoreDifference * 100);
					}
					withGirl = false;
					state = 11;
					releaseImages();
					addStamina(-5);
				}
				break;
			}
		} else
			switch (gamblePhase) {
			case PHASE_INTRO:
				if (key == 20 || key == Canvas.KEY_NUM5) {
					cursor = 1;
					// With a girl no bet is placed, so play goes straight to the pick.
					if (withGirl)
						gamblePhase = PHASE_PICK;
					else {
						gamblePhase = PHASE_BET;
						for (int i = 0; i < 5; i++)
							betDigits[i] = 0;
					}
				}
				if (key == 21) {
					state = 11;
					releaseImages();
				}
				break;
			case PHASE_BET:
				switch (key) {
				case 20:
				case Canvas.KEY_NUM5:
					betAmount = (betDigits[0] * 10000 + betDigits[1] * 1000
							+ betDigits[2] * 100 + betDigits[3] * 10 + betDigits[4]);
					// A bet above cash, a zero bet or having no cash shows the bad-bet message.
					// Otherwise the stake is taken now and paid back multiplied on a win.
					if (betAmount > hero.money || betAmount == 0
							|| hero.money <= 0L) {
						gamblePhase = PHASE_BAD_BET;
						betErrorTime = System.currentTimeMillis();
					} else {
						hero.money -= betAmount;
						gamblePhase = PHASE_PICK;
						cursor = 1;
					}
					break;
				case 21:
					state = 11;
					releaseImages();
					addStamina(-2);
					break;
				// Each case pairs a Motorola arrow code with the matching number key, up 1 with
				// KEY_NUM2. Down, left and right below follow the same pairing. Digits wrap from 9
				// to 0 and back.
				case 1:
				case Canvas.KEY_NUM2:
					betDigits[digitIndex]++;
					if (betDigits[digitIndex] > 9)
						betDigits[digitIndex] = 0;
					break;
				case 6:
				case Canvas.KEY_NUM8:
					betDigits[digitIndex]--;
					if (betDigits[digitIndex] < 0)
						betDigits[digitIndex] = 9;
					break;
				case 2:
				case Canvas.KEY_NUM4:
					digitIndex--;
					if (digitIndex < 0)
						digitIndex = 4;
					break;
				case 5:
				case Canvas.KEY_NUM6:
					digitIndex++;
					if (digitIndex > 4)
						digitIndex = 0;
					break;
				}
				break;
			case PHASE_PICK:
				if (miniGameKind == 1) {
					switch (key) {
					case 20:
					case Canvas.KEY_NUM5:
						// The dice are rolled here, but drawRollResult judges them after 2.5 s.
						gamblePhase = PHASE_ROLL;
						roundEndTime = System.currentTimeMillis();
						diceFaces[0] = (random.nextInt() >>> 1) % 6;
						diceFaces[1] = (random.nextInt() >>> 1) % 6;
						diceFaces[2] = (random.nextInt() >>> 1) % 6;
						break;
					case 5:
					case Canvas.KEY_NUM6:
						cursor = 2;
						break;
					case 2:
					case Canvas.KEY_NUM4:
						cursor = 1;
						break;
					}
				} else if (miniGameKind == 2) {
					switch (key) {
					case 20:
					case Canvas.KEY_NUM5:
						// The card outcome is a 1-in-3 roll that does not depend on which card the
						// cursor is on.
						cardWon = (random.nextInt() >>> 1) % 3 == 0;
						if (cardWon) {
							resultIndex = 0;
							if (withGirl) {
								addCharm(1);
								addMood(2);
								switch (girlId) {
								case 1:
									addGirl1Affection(4);
									break;
								case 2:
									addGirl2Affection(4);
									break;
								case 3:
									addGirl3Affection(4);
									break;
								}
							} else {
								// A card win pays 4 times the stake already taken, so a 100 bet
								// returns 400, a net gain of 300.
								addMoney(betAmount << 2);
								if ((random.nextInt() >>> 1 & 1) == 0)
									addMood(1);
							}
						} else {
							resultIndex = 1;
							if (withGirl) {
								switch (girlId) {
								case 1:
									addGirl1Affection(-1);
									break;
								case 2:
									addGirl2Affection(-1);
									break;
								case 3:
									addGirl3Affection(-1);
									break;
								}
							} else if ((random.nextInt() >>> 1 & 1) == 0)
								addMood(-2);
						}
						gamblePhase = PHASE_RESULT;
						break;
					case 5:
					case Canvas.KEY_NUM6:
						cursor++;
						if (cursor > 6)
							cursor = 1;
						break;
					case 2:
					case Canvas.KEY_NUM4:
						cursor--;
						if (cursor < 1)
							cursor = 6;
						break;
					case 1:
					case 6:
					case Canvas.KEY_NUM2:
					case Canvas.KEY_NUM8:
						// The six cards sit in two rows of three, so up and down jump by 3: 2
						// swaps with 5.
						if (cursor < 4)
							cursor += 3;
						else
							cursor -= 3;
						break;
					}
				}
				break;
			case PHASE_RESULT:
				// Any key after a game with a girl ends the session. Without a girl, key 21 leaves
				// and any other key starts a new bet.
				if (withGirl) {
					if (girlWonPending) {
						girlWonPending = false;
						showGirlWon();
					} else
						state = 11;
					withGirl = false;
					releaseImages();
					addStamina(-5);
				} else {
					if (key != 21) {
						gamblePhase = PHASE_BET;
						for (int i = 0; i < 5; i++)
							betDigits[i] = 0;
					} else {
						state = 11;
						releaseImages();
						addStamina(-2);
					}
				}
				break;
			}
	}

	private void handleBartenderJobKey(int key) {
		switch (jobPhase) {
		case PHASE_JOB_INTRO:
			// The first select loads this game's images and any later key starts play. Back
			// works only before loading.
			if (!imagesLoaded)
				switch (key) {
				case 20:
				case Canvas.KEY_NUM5:
					imagesLoaded = true;
					cocktailImage = commonLoader.loadImage("/jb.png");
					bottleImages = GameCanvas2.splitSprites(commonLoader
							.loadImage("/jp.png"), 87, 33);
					shakerImage = commonLoader.loadImage("/jh.png");
					pourImage = commonLoader.loadImage("/jj.png");
					gaugeImage = commonLoader.loadImage("/k.png");
					break;
				case 21:
					state = 11;
					break;
				}
			else {
				hasWorked = true;
				jobPhase = PHASE_JOB_PLAY;
			}
			break;
		case PHASE_JOB_RESULT:
			// Any key on the result pays scaleByBonus(jobScore). A score of 100 or more may raise
			// mood and charm, and a score under 40 may lower them.
			if (jobScore >= 100) {
				if (((random.nextInt() >>> 1) & 3) < 2)
					addMood(1);
				if (((random.nextInt() >>> 1) & 3) == 0)
					addCharm(1);
			} else if (jobScore < 40) {
				if (((random.nextInt() >>> 1) & 3) < 2)
					addMood(-1);
				if (((random.nextInt() >>> 1) & 3) == 0)
					addCharm(-1);
			}
			addMoney(scaleByBonus(jobScore));
			state = 11;
			releaseImages();
			addStamina(-15);
			break;
		case PHASE_JOB_PLAY:
			// Up and down pick one of the three bottles, wrapping around. Holding confirm pours
			// into it through run until keyReleased clears pouring.
			switch (key) {
			case 1:
			case Canvas.KEY_NUM2:
				cursor--;
				if (cursor < 0)
					cursor = 2;
				break;
			case 6:
			case Canvas.KEY_NUM8:
				cursor++;
				if (cursor > 2)
					cursor = 0;
				break;
			case 20:
			case Canvas.KEY_NUM5:
				pouring = true;
				break;
			}
			break;
		}
	}

	private void handleDanceJobKey(int key) {
		switch (jobPhase) {
		case PHASE_JOB_INTRO:
			if (!imagesLoaded)
				switch (key) {
				case 20:
				case Canvas.KEY_NUM5:
					imagesLoaded = true;
					danceBackground = commonLoader.loadImage("/db.png");
					arrowImages = GameCanvas2.splitSprites(commonLoader
							.loadImage("/step.png"), 19, 19);
					targetFrame = commonLoader.loadImage("/rim.png");
					targetFrameHit = commonLoader.loadImage("/rim2.png");
					dancerFrames = GameCanvas2.splitSprites(commonLoader
							.loadImage("/dance.png"), 39, 57);
					break;
				case 21:
					state = 11;
					break;
				}
			else {
				hasWorked = true;
				jobPhase = PHASE_JOB_PLAY;
			}
			break;
		case PHASE_JOB_RESULT:
			// Mood and charm change only when jobScore ends above or below the scaled thresholds. In
			// between, only money changes.
			if (jobScore > scaleByBonus(100)) {
				if (((random.nextInt() >>> 1) % 5) < 2)
					addMood(1);
				if (((random.nextInt() >>> 1) % 5) == 0)
					addCharm(1);
			} else if (jobScore < scaleByBonus(20)) {
				if (((random.nextInt() >>> 1) % 5) < 3)
					addMood(-1);
				if (((random.nextInt() >>> 1) % 10) < 3)
					addCharm(-1);
			}
			// jobScore already counts scaled points, so it is paid as it stands.
			addMoney(jobScore);
			state = 11;
			releaseImages();
			addStamina(-10);
			break;
		case PHASE_JOB_PLAY:
			// A key counts only while arrowX is strictly between 70 and 100 and a step is
			// waiting. Clearing arrowPending afterwards allows one press per step.
			if (arrowX > 70 && arrowPending && arrowX < 100) {
				switch (key) {
				case 2:
				case Canvas.KEY_NUM4:
					// The lanes are left 0, up 1, right 2, down 3. A wrong lane costs
					// scaleByBonus(5) points, floored at 0.
					if (targetLane != 0) {
						jobScore -= scaleByBonus(5);
						if (jobScore < 0)
							jobScore = 0;
					} else
						checkDanceHit();
					break;
				case 6:
				case Canvas.KEY_NUM8:
					if (targetLane != 3) {
						jobScore -= scaleByBonus(5);
						if (jobScore < 0)
							jobScore = 0;
					} else
						checkDanceHit();
					break;
				case 5:
				case Canvas.KEY_NUM6:
					if (targetLane != 2) {
						jobScore -= scaleByBonus(5);
						if (jobScore < 0)
							jobScore = 0;
					} else
						checkDanceHit();
					break;
				case 1:
				case Canvas.KEY_NUM2:
					if (targetLane != 1) {
						jobScore -= scaleByBonus(5);
						if (jobScore < 0)
							jobScore = 0;
					} else
						checkDanceHit();
					break;
				}
				arrowPending = false;
				arrowActive = false;
			}
			break;
		}
	}

	private void handleCityMapKey(int key) {
		switch (key) {
		case 20:
		case Canvas.KEY_NUM5:
			// With no bar under the cursor, confirm does nothing.
			if (currentBar == 0)
				break;
			if (currentBar == 1) {
				mapMusic.stop();
				runScript("/1.s");
				clearCityMapImages();
				bar1Music.play(true);
			} else if (currentBar == 6) {
				if (!bar6Unlocked) {
					state = 116;
				} else {
					mapMusic.stop();
					runScript("/6.s");
					clearCityMapImages();
					bar6Music.play(true);
				}
			} else if (currentBar == 8) {
				if (!bar8Unlocked) {
					state = 116;
				} else {
					mapMusic.stop();
					runScript("/8.s");
					clearCityMapImages();
					bar8Music.play(true);
				}
			} else {
				// Bars 2 to 5 and 7 always ask for the entry fee through state 116.
				state = 116;
			}
			// A lower charm widens the random range: below 40 gives 0..7, below 70 gives 0..3,
			// otherwise 0..1.
			if (hero.charm < 40)
				jobRoll = (random.nextInt() >>> 1) & 7;
			else if (hero.charm < 70)
				jobRoll = (random.nextInt() >>> 1) & 3;
			else
				jobRoll = (random.nextInt() >>> 1) & 1;
			showWatched = false;
			showStarted = false;
			hasChatted = false;
			hasDrunk = false;
			// Low money costs mood on every select, even when the bar is locked.
			if (hero.money < 400L)
				addMood(-2);
			else if (hero.money < 1000L)
				addMood(-1);
			break;
		case 5:
		case Canvas.KEY_NUM6:
			GameCanvas2.rightHeld = true;
			break;
		case 2:
		case Canvas.KEY_NUM4:
			GameCanvas2.leftHeld = true;
			break;
		case 22:
			returnState = 105;
			showPauseMenu();
			break;
		case 21:
			returnState = 105;
			showExtrasMenu();
			break;
		case 6:
		case Canvas.KEY_NUM8:
			GameCanvas2.downHeld = true;
			break;
		case 1:
		case Canvas.KEY_NUM2:
			GameCanvas2.upHeld = true;
			break;
		}
	}

	private void handleWalkKey(int key) {
		switch (key) {
		case 20:
		case Canvas.KEY_NUM5:
			// Confirm acts only in free play when the step ahead is refused. Blocked by an actor,
			// the hero talks to it; blocked by a tile, that tile's event runs. A refusal at the
			// map edge leaves bumpedActorId at -1, so getActorById finds nothing.
			if (!canMoveTo(hero) && gameMode == 5)
				if (!blocked) {
					if (getActorById(bumpedActorId) != null) {
						getActorById(bumpedActorId).faceOpposite(hero.direction);
						// The actor's scriptPath is loaded and gameMode set to 3, so the script
						// starts on the next frame.
						loadScript(packLoader, getActorById(bumpedActorId).scriptPath);
						setGameMode(3);
					}
				} else if ((testedCell >= 0)
						&& (testedCell < (mapWidth * mapHeight))) {
					int index = findEvent(testedCell);
					if (index > -1) {
						loadScript(packLoader, new StringBuffer().append("/")
								.append(eventScripts[index]).toString());
						setGameMode(3);
					}
				}
			break;
		// Star opens the affinity screen with the three portraits and returns to walking
		// afterwards.
		case Canvas.KEY_STAR:
			returnState = 11;
			state = 115;
			girlImage1 = commonLoader.loadImage("/g1.png");
			girlImage2 = commonLoader.loadImage("/g2.png");
			girlImage3 = commonLoader.loadImage("/g3.png");
			break;
		// Direction keys only set a held flag and the facing. The walk itself happens in run
		// through updatePlayerWalk until keyReleased.
		case 5:
		case Canvas.KEY_NUM6:
			GameCanvas2.rightHeld = true;
			hero.direction = 5;
			break;
		case 2:
		case Canvas.KEY_NUM4:
			GameCanvas2.leftHeld = true;
			hero.direction = 2;
			break;
		case 22:
			returnState = 11;
			showPauseMenu();
			break;
		case 21:
			returnState = 11;
			showExtrasMenu();
			break;
		case 6:
		case Canvas.KEY_NUM8:
			GameCanvas2.downHeld = true;
			hero.direction = 6;
			break;
		case 1:
		case Canvas.KEY_NUM2:
			GameCanvas2.upHeld = true;
			hero.direction = 1;
			break;
		}
		tickPlayer();
		lastKey = 0;
	}

	private void handleTitleMenuKey(int key) {
		titleMenu.handleKey(key);
		if (isSelectKey(key)) {
			switch (titleMenu.getSelectedIndex()) {
			case 2:
			case 3:
				// Entries 2 and 3 open GameScreen with page 0 or 1.
				new GameScreen(titleMenu.getSelectedIndex() - 2);
				break;
			case 1:
				// cycles through the sound settings 0..3
				soundLevel = (byte) (soundLevel + 1);
				if (soundLevel > 3) {
					soundLevel = 0;
					titleMusic.stop();
				} else if (soundLevel == 1)
					titleMusic.play(true);
				else
					titleMusic.applyVolume();
				soundSettings[0] = soundLevel;
				break;
			case 0:
				// Starting frees the splash image and opens the role list.
				splashImage = null;
				System.gc();
				loadCharacterMenu();
				state = 38;
				break;
			case 4:
				titleMusic.stop();
				state = -1;
				MainMidlet.quit();
				break;
			}
			if (state != -1) {
				repaint();
			}
		}
	}

	protected void keyReleased(int key) {
		if (state == -1) {
			return;
		} else {
			// Any release clears every held flag and stops pouring, whichever key was released.
			pouring = false;
			GameCanvas2.inGame = false;
			GameCanvas2.rightHeld = false;
			GameCanvas2.leftHeld = false;
			GameCanvas2.downHeld = false;
			GameCanvas2.upHeld = false;
			GameCanvas2.scoreShown = false;
			return;
		}
	}

	private void loadCharacterMenu() {
		// Entry 0 is always the new-role item, so with no store or no records the list holds only
		// it.
		String[] names = new String[1];
		names[0] = "新建角色";
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("RLS", true);
			if (store.getNumRecords() > 0) {
				names = new String[store.getNumRecords() + 1];
				names[0] = "新建角色";
				for (int i = 0; i < store.getNumRecords(); i++) {
					byte[] record = store.getRecord(i + 1);
					ByteArrayInputStream input = new ByteArrayInputStream(
							record);
					DataInputStream dataIn = new DataInputStream(input);
					names[i + 1] = dataIn.readUTF();
					dataIn.close();
					input.close();
				}
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		}
		// list the saved roles newest first, after the "new role" entry
		int last = names.length - 1;
		// Example with labels A, B and C: last is 3, and one swap of slots 1 and 3 gives [new, C,
		// B, A]. With four labels the loop swaps slots 1 and 4, then 2 and 3.
		for (int index = 1; index <= (last / 2); index++) {
			String swap = names[index];
			names[index] = names[(last - index) + 1];
			names[(last - index) + 1] = swap;
		}
		int length = names.length;
		// At most 5 rows are visible.
		if (length > 5) {
			length = 5;
		}
		roleMenu = new Menu("选择角色", names, 0, 0, length, 1, 100);
		roleMenu.mode = 1;
		roleMenu.prepare();
		roleMenu.centerHorizontally();
	}

	public void setGameMode(int mode) {
		gameMode = mode;
	}


	public void handleEvent(Object source, int status, int index) {
		// This is a separate if rather than part of the else-if chain, so the chain below is still
		// tested after pauseMenu handles the event.
		if (source == pauseMenu) {
			onPauseMenu(index);
		}

		if (source == extrasMenu) {
			openScreen(index);
		} else if (source == roleMenu) {
			onRoleChosen();
		} else if (source == roleOptionMenu) {
			switch (index) {
			case 0:
				roleMenu = null;
				titleImage = null;
				titleMenu = null;
				titleFlashImage = null;
				menuBackground1 = null;
				menuBackground2 = null;
				menuItemBar = null;
				System.gc();
				startGame(hasSave);
				state = 99;
				break;

			// Option 1 deletes the role's label and save, then rebuilds the list.
			case 1:
				deleteRole(roleName);
				roleOptionMenu = null;
				loadCharacterMenu();
				state = 38;
				break;

			default:
				break;
			}
		} else if (source == gamblerMenu) {
			onGamblerMenu(gamblerMenu.getSelectedIndex());
		} else if (source == ownerMenu) {
			onOwnerMenu(ownerMenu.getSelectedIndex());
		} else if (source == girlMenu) {
			onGirlMenu(girlMenu.getSelectedIndex());
		} else if (source == topicMenu) {
			startTalk(topicMenu.getSelectedIndex());
		} else if (source == drinkMenu) {
			startDrinking(drinkMenu.getSelectedIndex());
		} else if (source == giftMenu) {
			giveGift(giftMenu.getSelectedIndex());
		} else if (source == dateGameMenu) {
			startGirlGame(dateGameMenu.getSelectedIndex());
		} else if (source == venueMenu) {
			goOnDate(venueMenu.getSelectedIndex());
		} else if (source == shopMenu) {
			buyItem(shopMenu.getSelectedIndex());
		}
	}

	private void buyItem(int item) {
		// Each purchase checks cash first. Without enough, hasEnoughMoney shows its own dialog and
		// nothing changes. Combinations missing from the switch do nothing.
		String buy = "购买";
		String cashText = "现金";
		String upText = "增加";
		String downText = "减少";
		String staminaText = "体力";
		String charmText = "魅力";
		String moodText = "心情";
		String sub1 = "1";
		String sub2 = "2";
		String sub3 = "3";
		String sub5 = "5";
		String sub10 = "10";
		String sub20 = "20";
		String sub30 = "30";
		String sub50 = "50";
		String sub60 = "60";
		String sub100 = "100";
		String sub150 = "150";
		String sub200 = "200";
		String sub300 = "300";

		// shopType selects the price list, item the entry in it
		switch (shopType * 10 + item) {
		// 矿泉水－10元
		case 10:
			if (hasEnoughMoney(10)) {
				addStamina(5);
				addMoney(-10);
				openDialog(buy + "矿泉水", cashText + downText + sub10 + "," + staminaText + upText
						+ sub5 + "。", 3);
			}
			break;
		// 啤酒－－20元
		case 20:
		case 11:
			if (hasEnoughMoney(20)) {
				addStamina(5);
				addMood(1);
				addMoney(-20);
				openDialog(buy + "扎啤", cashText + downText + sub20 + "," + staminaText + upText
						+ sub5 + "," + moodText + upText + sub1 + "。", 3);
			}
			break;
		// 汉堡－－30元
		case 12:
		case 21:
			if (hasEnoughMoney(30)) {
				addStamina(20);
				addMoney(-30);
				openDialog(buy + "汉堡", cashText + downText + sub30 + "," + staminaText + upText
						+ sub20 + "。", 3);
			}
			break;
		// 威士忌－50元
		case 30:
		case 13:
			if (hasEnoughMoney(50)) {
				addStamina(10);
				addMood(3);
				addMoney(-50);
				openDialog(buy + "威士忌", cashText + downText + sub50 + "," + staminaText + upText
						+ sub10 + "," + moodText + upText + sub3 + "。",
						3);
			}
			break;
		// 芝华士－100元
		case 14:
		case 23:
			if (hasEnoughMoney(100)) {
				addMood(3);
				addCharm(1);
				addMoney(-100);
				openDialog(buy + "芝华士", cashText + downText + sub100 + "," + moodText + upText
						+ sub3 + "," + charmText + upText + sub1 + "。", 3);
			}
			break;
		// 比萨－－60元
		case 22:
		case 31:
			if (hasEnoughMoney(60)) {
				addStamina(50);
				addMoney(-60);
				openDialog(buy + "比萨", cashText + downText + sub60 + "," + staminaText + upText
						+ sub50 + "。", 3);
			}
			break;
		// 人头马

		case 24:
			if (hasEnoughMoney(150)) {
				addMood(5);
				addCharm(1);
				addMoney(-150);
				openDialog(buy + "人头马", cashText + downText + sub150 + "," + moodText + upText
						+ sub5 + "," + charmText + upText + sub1 + "。", 3);
			}
			break;
		// 牛排－－100元

		case 32:
			if (hasEnoughMoney(100)) {
				addStamina(80);
				addMoney(-100);
				openDialog(buy + "牛排", cashText + downText + sub100 + "," + staminaText + upText
						+ "80。", 3);
			}
			break;
		// 玛爹利－－200元

		case 33:
			if (hasEnoughMoney(200)) {
				addMood(5);
				addCharm(2);
				addMoney(-200);
				openDialog(buy + "玛爹利", cashText + downText + sub200 + "," + moodText + upText
						+ sub5 + "," + charmText + upText + sub2 + "。", 3);
			}
			break;
		// 路易13－－300元

		case 34:
			if (hasEnoughMoney(300)) {
				addMood(8);
				addCharm(3);
				addMoney(-300);
				openDialog(buy + "路易" + 13, cashText + downText + sub300 + "," + moodText
						+ upText + 8 + "," + charmText + upText + sub3 + "。", 3);
			}
			break;

		default:
			break;
		}
	}

	private void onGirlMenu(int sel) {
		switch (sel) {
		case 0:
			// hasChatted is set by startTalk and hasDrunk by startDrinking. Once set, the
			// option only shows a refusal line.
			if (hasChatted) {
				// girlId must be 1..3 here, since 0 would index girlNames at -1.
				openDialog(girlNames[girlId - 1] + "：", "我们今天聊了很久了！",
						1);
			} else {
				state = 119;// 选择话题
				topicMenu = new Menu("请选择话题:", interestTypes, 0, 20, 5, 1, 90);
			}
			break;

		case 1:
			if (hasDrunk) {
				openDialog(girlNames[girlId - 1] + "：", "我们今天喝了很多了！",
						1);
			} else {
				state = 120;// 喝酒
				drinkMenu = new Menu(null, drinkItemsD, 0, 20, 5, 1, 100);
				drinkMenu.mode = 1;
				drinkMenu.prepare();
				drinkMenu.centerHorizontally();
			}
			break;

		case 2:
			state = 121;// 送礼物
			giftMenu = new Menu(null, giftItems, 0, 20, 5, 1, 100);
			giftMenu.mode = 1;
			giftMenu.prepare();
			giftMenu.centerHorizontally();
			break;

		case 3:
			// Opens the choice of dice, cards or darts with the girl.
			state = 122;// 接下来去约会
			dateGameMenu = new Menu(null, dateOptions, 0, 40, dateOptions.length, 1,
					100);
			break;

		case 4:
			// Venue list: bar names in 4 rows of 2. goOnDate receives the index, and venue i is
			// bar i + 1.
			state = 123;// 选择约会地点
			venueMenu = new Menu("请选择约会地点:", barNames, 0, 25, 4, 2, 70);
			venueMenu.centerHorizontally();
			break;

		default:
			break;
		}
	}

	private void startTalk(int talkType) {
		// Starts the 3.5 s chat scene (state 124), whose result paintChatScene applies. Stamina
		// drops by 2 at once.
		choice = talkType;
		state = 124;// 讲话中
		startTime = System.currentTimeMillis();
		addStamina(-2);
		hasChatted = true;
	}

	private void startDrinking(int drinkIndex) {
		choice = drinkIndex;
		// Drink price is 20 + index*30, e.g. index 0 costs 20 and index 4 costs 140, matching
		// drinkItemsD. Money is only checked here, not deducted, and hasDrunk stays clear when
		// the player cannot pay, so drinking can be tried again.
		if (hasEnoughMoney(20 + drinkIndex * 30)) {
			state = 125;// 喝酒中
			startTime = System.currentTimeMillis();
			hasDrunk = true;
		}
	}

	private void giveGift(int giftType) {
		// Gift price is 50 + choice*50, plus 100 more when bit 4 is set, e.g. choice 3 gives 200
		// and choice 4 gives 50+200+100 = 350, matching giftItems. Without the cash nothing
		// changes; otherwise it is deducted after the switch, whichever reply was shown.
		int price = 50 + giftType * 50 + (giftType & 4) * 25;
		if (!hasEnoughMoney(price)) {
			return;
		}
		choice = giftType;
		switch (girlId) {
		case 1:// 拜金女
			switch (choice) {
			case 0:
			case 2:
			case 3:
				openDialog(girlNames[0] + "：", giftReplies[1], 1);
				if (choice == 3) {
					addGirl1Affection(1);
				} else {
					// The roll uses animTick. With choice 0, values 5..7 of animTick & 7 give
					// nothing, so +1 comes 5 times in 8; with choice 2, only 7 gives nothing.
					addGirl1Affection((animTick & 7) >= 5 + choice ? 0 : 1);
				}
				addMood(1);
				break;
			case 1:
				openDialog(girlNames[0] + "：", giftReplies[2], 1);
				break;
			case 4:
				openDialog(girlNames[0] + "：", giftReplies[0], 1);
				addGirl1Affection(4);
				addMood(2);
				break;
			}
			break;

		case 2:// 格调女
			switch (choice) {
			case 0:
			case 2:
			case 4:
				openDialog(girlNames[1] + "：", giftReplies[1], 1);
				if (choice == 4) {
					addGirl2Affection(1);
				} else {
					addGirl2Affection((animTick & 7) >= 5 + choice ? 0 : 1);
				}
				addMood(1);
				break;
			case 1:
				openDialog(girlNames[1] + "：", giftReplies[2], 1);
				break;
			case 3:
				openDialog(girlNames[1] + "：", giftReplies[0], 1);
				addGirl2Affection(4);
				addMood(2);
				break;
			}
			break;

		case 3:// 温柔女
			switch (choice) {
			case 0:
			case 2:
				openDialog(girlNames[2] + "：", giftReplies[1], 1);
				addGirl3Affection((animTick & 7) >= choice + 5 ? 0 : 1);
				addMood(1);
				break;
			case 1:
				openDialog(girlNames[2] + "：", giftReplies[0], 1);
				addGirl3Affection(4);
				addMood(2);
				break;
			case 4:
			case 3:
				openDialog(girlNames[2] + "：", giftReplies[2], 1);
				break;
			}
			break;
		}
		addMoney(-price);
	}

	private void startGirlGame(int menuItem) {
		switch (menuItem) {
		case 0:
			state = 108;
			// All three mini-games go to state 108 with gamblePhase 50. miniGameKind 1..3 tells them
			// apart, and the images loaded here must match that mode.
			gamblePhase = PHASE_INTRO;

			// With a girl the bet step is skipped, so the dice game here loads no board or digit
			// images.
			gameBackground = commonLoader.loadImage("/bg.png");
			cupFrames = splitSprites(
					commonLoader.loadImage("/cup.png"), 56, 62);
			dieImage = commonLoader.loadImage("/stop.png");
			pointImage = commonLoader.loadImage("/point.png");
			choiceMarker = commonLoader.loadImage("/5.png");
			miniGameKind = 1;
			withGirl = true;
			break;
		case 1:
			state = 108;
			gamblePhase = PHASE_INTRO;

			gameBackground = commonLoader.loadImage("/bg.png");
			cursorArrow = commonLoader.loadImage("/j.png");
			cardFaces = splitSprites(
					commonLoader.loadImage("/card.png"), 21, 26);
			cardBack = commonLoader.loadImage("/card2.png");
			miniGameKind = 2;
			withGirl = true;
			break;
		case 2:
			state = 108;
			gamblePhase = PHASE_INTRO;

			dartIcon = commonLoader.loadImage("/fb.png");
			aimImage = commonLoader.loadImage("/d.png");
			dartFrame1 = commonLoader.loadImage("/b1.png");
			dartFrame2 = commonLoader.loadImage("/b2.png");
			dartFrame3 = commonLoader.loadImage("/b3.png");
			dartFrame4 = commonLoader.loadImage("/b4.png");
			dartScores = new int[3];
			opponentScores = new int[3];
			aimForward = true;
			aimX = 0;
			aimY = 0;
			miniGameKind = 3;
			dartTick = 0;
			// The third game starts with 3 darts and zeroed score arrays of length 3.
			dartsLeft = 3;
			withGirl = true;
			break;
		default:
			break;
		}
	}

	private void changeStage(int newStage) {
		// Moves straight from one bar to another during a date: the old music stops, caches clear,
		// 5 stamina is spent, and the new bar's script and music start.
		barMusic(levelId).stop();
		clearCache();
		clearImages();
		System.gc();
		addStamina(-5);
		hasWorked = false;
		showWatched = false;
		showStarted = false;
		// This test runs after the 5 stamina is spent, so entering with 14 stamina already triggers
		// the mood and charm penalty.
		if (hero.stamina < 10 || hero.money < 10L) {
			addMood(-2);
			addCharm(-1);
		}
		runScript("/" + newStage + ".s");
		barMusic(newStage).play(true);
		currentBar = newStage;
	}

	private void goOnDate(int venueIndex) {
		// Fees for two: 40 for bars 2 and 3, 60 for bar 4, 200 for bar 5 and 400 for bar 7. Bars 6
		// and 8 need membership, and bar 1 is always refused. The fee is taken after changeStage,
		// and onDate stays set for the new bar.
		onDate = true;
		boolean refused = false;
		switch (venueIndex) {
		case 0:
			refused = true;
			break;

		case 1:
		case 2:
			if (hasEnoughMoney(40)) {
				// Each girl refuses certain bars: girlId 2 refuses venues 1 and 2, 3 refuses 3,
				// and 1 refuses 4 and 6. The refusal only shows when the fee could have been paid.
				if (girlId != 2) {
					changeStage(venueIndex + 1);
					addMoney(-40);
					return;
				}
				refused = true;
			}
			break;
		case 3:
			if (hasEnoughMoney(60)) {
				if (girlId != 3) {
					changeStage(venueIndex + 1);
					addMoney(-60);
					return;
				}
				refused = true;
			}
			break;
		case 4:
			if (hasEnoughMoney(200)) {
				if (girlId != 1) {
					changeStage(venueIndex + 1);
					addMoney(-200);
					return;
				}
				refused = true;
			}
			break;
		case 5:
			if (bar6Unlocked) {
				changeStage(venueIndex + 1);
			} else {
				openDialog("对不起!", "您还不是藏库吧会员!", 2);
				onDate = false;
			}
			break;
		case 6:
			if (hasEnoughMoney(400)) {
				if (girlId != 1) {
					changeStage(venueIndex + 1);
					addMoney(-400);
					return;
				}
				refused = true;
			}
			break;
		case 7:
			if (bar8Unlocked) {
				changeStage(venueIndex + 1);
			} else {
				openDialog("对不起!", "您还不是佛头吧会员!", 2);
				onDate = false;
			}
			break;
		}
		// Venues 5 and 7 never set refused, and they show their own membership message instead.
		// onDate is cleared so no entry stays pending after a refusal.
		if (venueIndex != 5 && venueIndex != 7 && refused) {
			onDate = false;
			openDialog(girlNames[girlId - 1] + ":", "我不想去那个酒吧!", 2);
		}
	}

	private void openScreen(int menuAction) {
		switch (menuAction) {
		case 0:
			state = 115;
			girlImage1 = commonLoader.loadImage("/g1.png");
			girlImage2 = commonLoader.loadImage("/g2.png");
			girlImage3 = commonLoader.loadImage("/g3.png");
			break;

		case 1:
			state = 14;
			break;
		case 2:
			// Entry 2 builds a GameScreen on the display and opens its page 9.
			gameScreen = new GameScreen(MainMidlet.display);
			gameScreen.open(9);
			break;

		default:
			break;
		}

	}

	private void onPauseMenu(int item) {
		switch (item) {
		case 0:
			// Resume goes to the city map when cityMapImage is loaded, otherwise back to the bar.
			pauseMenu = null;
			if (cityMapImage != null) {
				state = 105;
				break;
			}
			state = 11;
			break;

		case 1:
			// saveInProgress 1 lets state 107 draw the saving box while saveGame runs. The restore
			// then goes back to returnState.
			saveInProgress = 1;
			saveGame();
			pauseMenu = null;
			break;

		// cycles soundLevel through 0..3 and updates the current sound
		case 2:
			// soundLevel cycles 1, 2, 3, 0. Step 0 stops the sound, 1 starts it, and 2 and 3 only
			// refresh it. returnState 105 routes this to mapMusic instead of the bar music.
			soundLevel++;
			if (soundLevel > 3) {
				soundLevel = 0;
				if (returnState == 105) {
					mapMusic.stop();
				} else {
					barMusic(levelId).stop();
				}
			} else if (soundLevel == 1) {
				if (returnState == 105) {
					mapMusic.play(true);
				} else {
					barMusic(levelId).play(true);
				}
			} else if (returnState == 105) {
				mapMusic.applyVolume();
			} else {
				barMusic(levelId).applyVolume();
			}
			// soundSettings[0] holds the sound setting, so it has to be updated before the menu text
			// is redrawn.
			soundSettings[0] = soundLevel;
			updateSoundLabel();
			break;

		case 3:
			// Save and quit: the role is saved and the game returns to the title.
			saveGame();
			resetGame();
			break;

		default:
			break;
		}
	}

	// 处理选中的角色：新建，或进入、删除
	private void onRoleChosen() {
		// Entry 0 of the role list creates a new role. Every other entry is a saved role whose
		// name is the first space-separated segment of its label.
		if (roleMenu.getSelectedIndex() == 0) {
			Form form = new Form("新建角色");
			nameField = new TextField("输入玩家名字：", "", 10, TextField.ANY);
			form.append(nameField);
			form.addCommand(okCommand);
			form.addCommand(backCommand);
			form.setCommandListener(this);
			MainMidlet.display.setCurrent(form);
		} else {
			// roleKey is the menu label, and its first word names the role's save store.
			roleKey = roleMenu.items[roleMenu.getSelectedIndex()];
			roleName = getSegment(roleKey, 1, " ");// 当前角色名字：
			hasSave = hasRecords("ROLE" + roleName);
			// The labels are copied so the option menu gets its own array.
			String[] labels = new String[roleMenuItems.length];
			for (int i = 0; i < roleMenuItems.length; i++) {
				labels[i] = roleMenuItems[i];
			}
			roleOptionMenu = new Menu(null, labels, 22, 12, roleMenuItems.length,
					1, 52);
			roleOptionMenu.mode = 1;
			roleOptionMenu.prepare();
			roleOptionMenu.reset();
			roleOptionMenu.setVisible(true);
			state = 39;
		}
	}


    /**
     * Item 0 only opens the dialog. Item 1 loads the images for game 1, 2 or 3; any other game
     * loads nothing and leaves state unchanged.
     */
    private void onGamblerMenu(int item)
    {
        if (item == 0)
        {
            openDialog(gamblerTitle, message, 2);
        } else
        if (item == 1)
        {
            switch (barGameKind)
            {
            case 1:
                // Every mode enters state 108 with gamblePhase 50 queued.
                state = 108;
                gamblePhase = PHASE_INTRO;
                gameBackground = commonLoader.loadImage("/bg.png");
                cupFrames = splitSprites(commonLoader.loadImage("/cup.png"), 56, 62);
                cursorArrow = commonLoader.loadImage("/j.png");
                boardImage = commonLoader.loadImage("/cbg.png");
                dieImage = commonLoader.loadImage("/stop.png");
                pointImage = commonLoader.loadImage("/point.png");
                choiceMarker = commonLoader.loadImage("/5.png");
                digitImages = splitSprites(commonLoader.loadImage("/num.png"), 7, 10);
                miniGameKind = 1;
                withGirl = false;
                break;

            case 2:
                state = 108;
                gamblePhase = PHASE_INTRO;
                gameBackground = commonLoader.loadImage("/bg.png");
                cursorArrow = commonLoader.loadImage("/j.png");
                cardFaces = splitSprites(commonLoader.loadImage("/card.png"), 21, 26);
                cardBack = commonLoader.loadImage("/card2.png");
                boardImage = commonLoader.loadImage("/cbg.png");
                digitImages = splitSprites(commonLoader.loadImage("/num.png"), 7, 10);
                miniGameKind = 2;
                withGirl = false;
                break;

            case 3:
                state = 108;
                gamblePhase = PHASE_INTRO;
                dartIcon = commonLoader.loadImage("/fb.png");
                aimImage = commonLoader.loadImage("/d.png");
                dartFrame1 = commonLoader.loadImage("/b1.png");
                dartFrame2 = commonLoader.loadImage("/b2.png");
                dartFrame3 = commonLoader.loadImage("/b3.png");
                dartFrame4 = commonLoader.loadImage("/b4.png");
                // Mode 3 restarts its round with fresh three-slot score arrays, a zeroed aim
                // and three darts.
                dartScores = new int[3];
                opponentScores = new int[3];
                aimForward = true;
                aimX = 0;
                aimY = 0;
                miniGameKind = 3;
                dartTick = 0;
                dartsLeft = 3;
                withGirl = false;
                break;
            }
        }
    }

    private void onOwnerMenu(int action)
    {
        switch (action)
        {
        case 0:
            openDialog((new StringBuffer()).append("\u9152\u5427\u8001\u677F:").toString(), message, 2);
            break;
        
        case 1:
            createShopMenu();
            break;
        
        case 2:
            // The job choice works only once per hasWorked. jobRoll 0 and 1 start the two mini
            // games, and larger values offer job jobRoll - 1, e.g. 3 offers job 2.
            if (!hasWorked)
            {
                switch (jobRoll)
                {
                case 0:
                    initDanceJob();
                    break;

                case 1:
                    initBartenderJob();
                    break;

                default:
                    offerJob(jobRoll - 1);
                    break;
                }
            } else
            {
                openDialog((new StringBuffer()).append("\u9152\u5427\u8001\u677F:").toString(), (new StringBuffer()).append("\u4F60\u5DF2\u7ECF\u5DE5\u4F5C\u8FC7\u4E86!").toString(), 2);
            }
            break;
        
        
        }
    }

    public void repaintIfActive()
    {
        // serviceRepaints makes paint run before this returns, so a new state is on screen before
        // any slow load that follows.
        if (state == -1)
        {
            return;
        } else
        {
            repaint();
            serviceRepaints();
            return;
        }
    }
    
    public void tickPlayer()
    {
        switch (hero.state)
        {
        default:
            break;
        }
    }

    public boolean stepPlayer(int direction, int count)
    {
        // Scrolls count times in direction, which walkPlayer passes as the opposite of the hero's
        // facing. Before each step it fires, in free play, any event on the cell at the box centre
        // shifted down by step + 1 px, then asks canMoveTo using the facing. The result is false
        // if any step was refused, though later steps are still tried.
        hero.turn(direction);
        boolean allowed = true;
        for (int step = 0; step < count; step++)
        {
            int cell = tileIndex(hero.posX + hero.boxX + (hero.boxWidth >> 1), hero.posY + hero.boxY + (hero.boxHeight >> 1) + step + 1);
            int index = findEvent(cell);
            if (index != -1 && lastCell != cell && gameMode == 5)
            {
                loadScript(packLoader, (new StringBuffer()).append("/").append(eventScripts[index]).toString());
                gameMode = 3;
            }
            lastCell = cell;
            // remember the direction walked, the opposite of the scroll direction
            if (direction == 2)
                hero.walkDirection = 5;
            if (direction == 5)
                hero.walkDirection = 2;
            if (direction == 1)
                hero.walkDirection = 6;
            if (direction == 6)
                hero.walkDirection = 1;
            if (canMoveTo(hero))
                scrollView(direction);
            else
                allowed = false;
        }

        return allowed;
    }

    private void walkPlayer(int steps)
    {
        // Only one held direction counts, checked left, right, up, down. The hero faces it, and
        // stepPlayer receives the opposite code.
        if (leftHeld)
        {
            hero.direction = 2;
            stepPlayer(5, steps);
        } else
        if (rightHeld)
        {
            hero.direction = 5;
            stepPlayer(2, steps);
        } else
        if (upHeld)
        {
            hero.direction = 1;
            stepPlayer(6, steps);
        } else
        if (downHeld)
        {
            hero.direction = 6;
            stepPlayer(1, steps);
        }
    }

    private void updatePlayerWalk(Player2 who)
    {
        // Hero state 0 stands and 3 walks. A held direction starts walking, and releasing all of
        // them stops it.
        switch (who.state)
        {
        case 0:
            if (leftHeld || rightHeld || upHeld || downHeld)
                who.setState((byte)3);
            break;

        case 3:
            if (!leftHeld && !rightHeld && !upHeld && !downHeld)
                who.setState((byte)0);
            // Still called on the tick the state falls back to 0; with no flag set walkPlayer
            // then moves nothing.
            walkPlayer(who.walkSteps);
            break;
        }
    }

    private void updateCursor()
    {
        // One axis moves per frame, by 6 px, left checked first.
        if (leftHeld && cursorX > 2)
            cursorX -= 6;
        else
        if (rightHeld && cursorX < 160)
            cursorX += 6;
        else
        if (upHeld && cursorY > 2)
            cursorY -= 6;
        else
        if (downHeld && cursorY < 200)
            cursorY += 6;
        // currentBar becomes 0 whenever the cursor is outside every zone.
        currentBar = barAt(cursorX, cursorY);
    }

    // Returns the id of the map area under the given point, or 0 if none.
    private byte barAt(int x, int y)
    {
        // Bounds are exclusive, and the first zone matched in the order below wins. The start
        // cursor (20, 180) falls in bar 1.
        byte result = 0;
        if (x > 64 && x < 80 && y > 5 && y < 55)
            result = 8;
        else
        if (x > 55 && x < 71 && y > 89 && y < 119)
            result = 6;
        else
        if (x > 12 && x < 37 && y > 118 && y < 154)
            result = 7;
        else
        if (x > 95 && x < 125 && y > 126 && y < 154)
            result = 5;
        else
        if (x > 145 && x < 173 && y > 135 && y < 166)
            result = 4;
        else
        if (x > 14 && x < 39 && y > 166 && y < 195)
            result = 1;
        else
        if (x > 70 && x < 94 && y > 179 && y < 203)
            result = 2;
        else
        if (x > 124 && x < 160 && y > 164 && y < 200)
            result = 3;
        return result;
    }

    public void updateActor(Player2 who)
    {
        switch (who.state)
        {
        case 0:
            // Idle actors start wandering on about 1 tick in 32, and only if a step in their facing
            // direction passes canMoveTo and typeId is below 11.
            if ((random.nextInt() & 0x1f) == 0 && canMoveTo(who) && who.typeId < 11)
                who.setState((byte)3);
            break;

        case 3:
            // A walking actor turns about once in 32 frames and stops about once in 16, then moves
            // wanderSteps steps.
            if ((random.nextInt() >>> 1 & 0x1f) == 1)
                randomizeDirection(who);
            if ((random.nextInt() >>> 1 & 0xf) == 2)
                who.setState((byte)0);
            moveActor(who, who.wanderDirection, who.wanderSteps);
            break;
        }
    }

    private void randomizeDirection(Player2 who)
    {
        // Direction codes throughout: 1 up, 2 left, 5 right, 6 down, as canMoveTo applies them.
        switch (random.nextInt() >>> 1 & 3)
        {
        case 0:
            who.wanderDirection = 2;
            who.direction = 2;
            break;

        case 1:
            who.wanderDirection = 5;
            who.direction = 5;
            break;

        case 2:
            who.wanderDirection = 1;
            who.direction = 1;
            break;

        case 3:
            who.wanderDirection = 6;
            who.direction = 6;
            break;
        }
    }

    protected void paint(Graphics g)
    {
        try
        {
            // Any exception while drawing is swallowed, so a missing image blanks the rest of that
            // frame instead of propagating.
            g.setFont(smallFont);
            g.setColor(185, 89, 10);

            switch (state)
            {

            case 100:
                paintSplash(g);
                break;

            case 101:
                paintMainMenu(g);
                break;

            case 11:
                paintWorld(g);
                break;

            case STATE_GAMEOVER:
                paintGameOver(g);
                break;

            case STATE_GIRL_WON:
                // Girl-won screen: the portraits collected so far and, with fewer than three, a
                // prompt to finish or go on. Keys are handled after 3 s.
                g.setColor(16777215);
                g.fillRect(0, 0, 176, 204);
                g.drawImage(girlWonImage1, 62, 11, 0);
                if (girlsCollected > 1)
                    g.drawImage(girlWonImage2, 42, 0, 0);
                if (girlsCollected > 2)
                    g.drawImage(girlWonImage3, 0, 71, 0);
                if (girlsCollected < 3)
                {
                    drawOutlinedString(g, (new StringBuffer()).append("\u5DF2\u7ECF\u8FFD\u5230 ").append(girlsCollected).append(" \u4E2A\u7F8E\u5973").toString(), 25, 120, 0, 0xff0000);
                    drawOutlinedString(g, "\u8FD8\u8981\u7EE7\u7EED\u5417\uFF1F", 40, 140, 0, 0xff0000);
                    drawOutlinedString(g, "\u5B8C\u6210\u6E38\u620F", 2, 180, 0, 0xff0000);
                    drawOutlinedString(g, "\u7EE7\u7EED\u6E38\u620F", 110, 180, 0, 0xff0000);
                } else
                {
                    drawOutlinedString(g, "\u8FFD\u5230\u6240\u6709\u7F8E\u5973", 40, 120, 0, 0xff0000);
                }
                break;
            
            default:
                break;

            case 119:
                paintWorld(g);
                if (topicMenu != null)
                {
                    g.setFont(smallFont);
                    topicMenu.paint(g);
                }
                break;

            case 120:
                paintWorld(g);
                if (drinkMenu != null)
                {
                    g.setFont(smallFont);
                    drinkMenu.paint(g);
                }
                break;

            case 121:
                paintWorld(g);
                if (giftMenu != null)
                {
                    g.setFont(smallFont);
                    giftMenu.paint(g);
                }
                break;

            case 122:
                paintWorld(g);
                if (dateGameMenu != null)
                {
                    g.setFont(smallFont);
                    dateGameMenu.paint(g);
                }
                break;

            case 123:
                paintWorld(g);
                if (venueMenu != null)
                {
                    g.setFont(smallFont);
                    venueMenu.paint(g);
                }

                break;

            // Every line is placed relative to creditsY, so lowering creditsY scrolls the whole page
            // up together.
            case 15:
                g.setFont(largeFont);
                g.setColor(0);
                g.fillRect(0, 0, 176, 220);
                g.setColor(16777215);
                g.drawString("\u5b8c\u6210\u6e38\u620f", 50, creditsY, 0);
                g.drawString((new StringBuffer()).append("\u73b0\u91d1\uff1a").append(hero.money).toString(), 20, creditsY + 40, 0);
                g.drawString((new StringBuffer()).append("\u4f53\u529b\uff1a").append(hero.stamina).toString(), 20, creditsY + 70, 0);
                g.drawString((new StringBuffer()).append("\u9b45\u529b\uff1a").append(hero.charm).toString(), 20, creditsY + 100, 0);
                g.drawString((new StringBuffer()).append("\u5fc3\u60c5\uff1a").append(hero.mood).toString(), 20, creditsY + 130, 0);
                g.drawString((new StringBuffer()).append("\u8ffd\u5230").append(girlsCollected).append("\u4e2a\u7f8e\u5973").toString(), 20, creditsY + 180, 0);
                g.drawString("\u5236\u4f5c\u7fa4", 50, creditsY + 250, 0);
                g.drawString("\u5236\u4f5c\u4eba\uff1a\u674e\u660e", 10, creditsY + 300, 0);
                g.drawString("\u7b56\u5212\uff1a\u661f\u5149\u56e2\u961f", 10, creditsY + 350, 0);
                g.drawString("\u8d75\u534e", 60, creditsY + 380, 0);
                g.drawString("\u7f8e\u672f\uff1a\u8d75\u534e", 10, creditsY + 430, 0);
                g.drawString("\u7a0b\u5e8f\uff1a\u5b59\u4f1f", 10, creditsY + 480, 0);
                g.drawString("\u6d4b\u8bd5\uff1a\u5468\u4e3d", 10, creditsY + 530, 0);
                g.drawString("\u9152\u6587\u5316\u987e\u95ee\uff1a\u5434\u521a", 10, creditsY + 580, 0);
                g.drawString("\u9152\u5427\u8001\u677f\u539f\u578b\uff1a", 10, creditsY + 630, 0);
                g.drawString("\u84dd\u6d77\u90e8\u5206\u5458\u5de5", 30, creditsY + 660, 0);
                g.drawString("\u84dd\u6d77\u4e92\u52a8", 25, creditsY + 760, 0);
                g.drawString("\u00a9 2006\u5e74\u51fa\u54c1", 37, creditsY + 800, 0);
                break;

            case 105:
                paintCityMap(g);
                break;

            case 106:
                paintWorld(g);
                // gamblerMenu takes priority; ownerMenu shows only when gamblerMenu is null.
                if (gamblerMenu != null)
                {
                    g.setFont(smallFont);
                    gamblerMenu.paint(g);
                } else
                if (ownerMenu != null)
                {
                    g.setFont(smallFont);
                    ownerMenu.paint(g);
                }
                break;

            case 107:
                // Save screen: while saveInProgress is set, a saving box is drawn over the last
                // frame.
                if (saveInProgress > 0)
                {
                    g.setColor(16777215);
                    g.fillRoundRect(58, 80, 75, 30, 15, 15);
                    g.setColor(16711680);
                    g.drawRoundRect(58, 80, 74, 29, 15, 15);
                    g.drawString("\u6b63\u5728\u4fdd\u5b58", 65, 85, 0);
                    break;
                }
                // Restores the screen saved in returnState once saveInProgress drops to 0; this frame draws
                // nothing and the next repaint draws the restored screen.
                state = returnState;
                break;

            case 108:
                paintGambleGame(g);
                break;

            case STATE_DANCE_JOB:
                drawDanceJob(g);
                break;

            case STATE_SHOP:
                paintWorld(g);
                if (shopMenu != null)
                {
                    g.setFont(smallFont);
                    shopMenu.paint(g);
                }
                break;

            case 111:
                paintWorld(g);
                paintMeetOffer(g);
                break;

            case 112:
                paintWorld(g);
                paintMeetResult(g);
                break;

            case STATE_BARTENDER_JOB:
                drawBartenderJob(g);
                break;

            case 114:
                paintWorld(g);
                paintGirlMenu(g);
                break;

            case 115:
                paintAffinity(g);
                break;

            case 116:
                paintCityMap(g);
                paintVenueInfo(g);
                break;

            case STATE_JOB_OFFER:
                paintWorld(g);
                paintWorkOffer(g);
                break;

            case 118:
                paintWorkResult(g);
                break;
                
            case 38:
                paintMainMenu(g);
                if (roleMenu != null)
                {
                    roleMenu.paint(g);
                }
                break;
            case 39:
                paintMainMenu(g);
                if (roleOptionMenu != null)
                {
                    roleOptionMenu.paint(g);
                }
                break;
            case 14:
                // Stats screen: labels placed around the HUD bar image, the coin icon and the exit
                // marker.
                g.setColor(16777215);
                g.fillRect(0, 0, 176, 220);
                g.drawImage(hudBarImage, 10, 20, 0);
                g.fillRect(69, 20, 176, 32);
                g.drawImage(hudBarImage, -49, 55, 0);
                g.fillRect(0, 55, 10, 32);
                g.fillRect(68, 55, 59, 32);            
                g.drawImage(hudBarImage, -107, 90, 0);
                g.fillRect(0, 90, 10, 32);
                drawOutlinedString(g, "\u4F53\u529B", 80, 30, 0, 16711680);
                drawOutlinedString(g, "\u9B45\u529B", 80, 65, 0, 16711680);
                drawOutlinedString(g, "\u5FC3\u60C5", 80, 100, 0, 16711680);
                g.drawImage(coinIcon, 10, 130, 0);
                drawOutlinedString(g, "\u73B0\u91D1", 105, 135, 0, 16711680);
                g.drawImage(exitImage, 15, 170, 0);
                drawOutlinedString(g, "\u51FA\u53E3\u4F4D\u7F6E", 40, 170, 0, 16711680);
                break;
            case 13:
                paintLoading(g);
                break;
            case 12:
                // A message over the bar needs the bar drawn first, unless cityMapImage supplies
                // a backdrop.
                if (cityMapImage == null)
                {
                    paintWorld(g);
                }
                paintMessage(g);
                break;
            case 18:
                // With cityMapImage loaded the menu sits over the city map, otherwise
                // over the bar.
                if (cityMapImage != null)
                {
                    paintCityMap(g);
                } else
                {
                    paintWorld(g);
                }
                if (pauseMenu != null)
                {
                    g.setFont(smallFont);
                    pauseMenu.paint(g);
                }
                break;
            case 19:
                if (cityMapImage != null)
                {
                    paintCityMap(g);
                } else
                {
                    paintWorld(g);
                }
                if (extrasMenu != null)
                {
                    g.setFont(smallFont);
                    extrasMenu.paint(g);
                }
                break;
            case 124:
                paintWorld(g);
                paintChatScene(g);
                break;
            case 125:
                paintWorld(g);
                paintDrinkScene(g);
                break;
            case 126:
                paintWorld(g);
                paintShow(g);
                break;
            }
        }
        catch (Exception e) { }
    }
    
    private void paintShow(Graphics g)
    {
        // Three stages in order: already watched, a prompt before starting, then a 3.5 s watching
        // animation followed by the result text. keyPressed in state 126 applies the effects.
        drawFrame(g, 0, 70, 176, 55);
        // Checked first: once showWatched is set, the prompt and the watching animation are never
        // shown.
        if (showWatched)
        {
            drawOutlinedString(g, "\u4F60\u4ECA\u5929\u5DF2\u7ECF\u770B\u8FC7\u4E86\uFF01", 10, 75, 0, 0xff0000);
            drawOutlinedString(g, "\u4E0B\u6B21\u518D\u770B\u5427\uFF01", 10, 95, 0, 0xff0000);
        } else
        if (!showStarted)
        {
            // performanceNames[levelId - 2] needs levelId to be 2..8 here.
            drawOutlinedString(g, (new StringBuffer()).append("\u8981").append(onDate ? "\u4E00\u8D77" : "").append("\u89C2\u770B").append(performanceNames[levelId - 2]).append("\u5417\uFF1F").toString(), 10, 75, 0, 0xff0000);
            drawOutlinedString(g, "5\u952E\u786E\u8BA4,\u5DE6\u8F6F\u952E\u8FD4\u56DE", 10, 95, 0, 0xff0000);
        } else
        {
            long elapsed = System.currentTimeMillis() - startTime;
            if (elapsed < 3500L)
            {
                drawFrame(g, 0, 70, 176, 55);
                drawOutlinedString(g, (new StringBuffer()).append("\u6B63\u5728\u770B").append(performanceNames[levelId - 2]).append("\uFF01").toString(), 20, 80, 0, 0xff0000);
                // one more dot roughly every half second
                for (int i = 0; i < elapsed >> 9; i++)
                {
                    drawOutlinedString(g, "\u3002", 20 + (i << 3), 98, 0, 0xff0000);
                }

            } else
            if (onDate)
            {
                // girlNames has three entries, so girlId must be 1 to 3 when onDate is
                // set.
                drawOutlinedString(g, (new StringBuffer()).append(girlNames[girlId - 1]).append(":").toString(), 15, 80, 0, 0xffff00);
                drawOutlinedString(g, "\u771F\u5F00\u5FC3\uFF0C\u8FD8\u8981\u7EA6\u6211\u554A\uFF01", 5, 100, 0, 0xffff00);
            } else
            {
                drawOutlinedString(g, (new StringBuffer()).append("\u4ECA\u5929\u7684").append(performanceNames[levelId - 2]).append("\u771F\u4E0D\u9519\uFF01").toString(), 5, 75, 0, 0xff0000);
                drawOutlinedString(g, "\uFF08\u5FC3\u60C5\u589E\u52A0\uFF09", 5, 98, 0, 0xff0000);
            }
        }
    }


	/** 喝酒效果 */
	private void paintDrinkScene(Graphics g) {
		long elapsed = System.currentTimeMillis() - startTime;
		if (elapsed < 3500) {
			drawFrame(g, 0, 40, 176, 50);
			drawOutlinedString(g, "一起喝酒！", 30, 50, 0, 0xFF0000);
			for (int i = 0; i < elapsed >> 9; i++)
				drawOutlinedString(g, "。", 30 + (i << 3), 70, 0, 0xFF0000);
		} else {
			// Every call after the 3500 ms mark runs these effects again, so the scene has to be
			// left after the first such call. girlId picks the girl and choice picks the
			// drink.
			switch (girlId) {
			case 1:
				switch (choice) {
				case 0:
				case 2:
				case 3:
					openDialog(girlNames[0] + "：", drinkReplies[1], 1);
					// Example of the roll below: choice 0 tests (animTick & 7) < 5, which gives +1
					// five times in 8; choice 2 tests (animTick & 3) < 3, which gives +1 three
					// times in 4.
					if (choice == 3)
						addGirl1Affection(1);
					else
						addGirl1Affection((animTick & (7 - (choice << 1))) < (5 - choice) ? 1
								: 0);
					addMood(1);
					break;
				case 1:
					openDialog(girlNames[0] + "：", drinkReplies[2], 1);
					addMood(-2);
					break;
				case 4:
					openDialog(girlNames[0] + "：", drinkReplies[0], 1);
					addGirl1Affection(3);
					addMood(1);
					break;
				}
				break;
			case 2:
				switch (choice) {
				case 0:
				case 2:
				case 4:
					openDialog(girlNames[1] + "：", drinkReplies[1], 1);
					if (choice == 4)
						addGirl2Affection(1);
					else
						addGirl2Affection((animTick & (7 - (choice << 1))) < (5 - choice) ? 1
								: 0);
					addMood(1);
					break;
				case 1:
					openDialog(girlNames[1] + "：", drinkReplies[2], 1);
					addMood(-2);
					break;
				case 3:
					openDialog(girlNames[1] + "：", drinkReplies[0], 1);
					addGirl2Affection(3);
					addMood(1);
					break;
				}
				break;
			case 3:
				switch (choice) {
				case 0:
				case 2:
					openDialog(girlNames[2] + "：", drinkReplies[1], 1);
					addGirl3Affection((animTick & (7 - (choice << 1))) < (5 - choice) ? 1
							: 0);
					addMood(1);
					break;
				case 1:
					openDialog(girlNames[2] + "：", drinkReplies[0], 1);
					addGirl3Affection(3);
					addMood(1);
					break;
				case 3:
				case 4:
					openDialog(girlNames[2] + "：", drinkReplies[2], 1);
					addMood(-2);
					break;
				}
				break;
			}
			// Every drink costs money, even one the girl dislikes. Drink 0 costs 20 and
			// drink 4 costs 20 + 4*30 = 140.
			addMoney(-(20 + choice * 30));
		}
	}

	/** 聊天效果 */
	private void paintChatScene(Graphics g) {
		long elapsed = System.currentTimeMillis() - startTime;
		if (elapsed < 3500) {
			drawFrame(g, 0, 40, 176, 50);
			drawOutlinedString(g, "聊天中!", 30, 50, 0, 0xFF0000);
			for (int i = 0; i < elapsed >> 9; i++)
				drawOutlinedString(g, "。", 30 + (i << 3), 65, 0, 0xFF0000);
		} else {
			// Each girl likes a different topic best: topic 1 gives girl 1 +2, topic 2 gives girl
			// 2 +2 and topic 3 gives girl 3 +2. Each reply opens a dialog, which sets state 12.
			switch (girlId) {
			case 1:
				switch (choice) {
				case 0:
				case 2:
				case 4:
					addGirl1Affection(1);
					openDialog(girlNames[0] + "：", chatReplies[1], 1);
					addMood(1);
					break;
				case 1:
					openDialog(girlNames[0] + "：", chatReplies[0], 1);
					addGirl1Affection(2);
					addMood(1);
					break;
				case 3:
					openDialog(girlNames[0] + "：", chatReplies[2], 1);
					addGirl1Affection(-1);
					addMood(-2);
					break;
				}
				break;
			case 2:
				switch (choice) {
				case 0:
				case 3:
				case 4:
					addGirl2Affection(1);
					openDialog(girlNames[1] + "：", chatReplies[1], 1);
					addMood(1);
					break;
				case 1:
					openDialog(girlNames[1] + "：", chatReplies[2], 1);
					addGirl2Affection(-1);
					addMood(-2);
					break;
				case 2:
					openDialog(girlNames[1] + "：", chatReplies[0], 1);
					addMood(1);
					addGirl2Affection(2);
					break;
				}
				break;
			case 3:
				switch (choice) {
				case 0:
				case 1:
				case 4:
					addGirl3Affection(1);
					openDialog(girlNames[2] + "：", chatReplies[1], 1);
					addMood(1);
					break;
				case 2:
					openDialog(girlNames[2] + "：", chatReplies[2], 1);
					addGirl3Affection(-1);
					addMood(-2);
					break;
				case 3:
					openDialog(girlNames[2] + "：", chatReplies[0], 1);
					addGirl3Affection(2);
					addMood(1);
					break;
				}
				break;
			}
		}
	}

	private void paintGirlMenu(Graphics g) {
		if (girlMenu != null) {
			g.setFont(smallFont);
			girlMenu.paint(g);
		}
	}

	/** 女孩子好感度 */
	private void paintAffinity(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, 176, 204);
		if (hero.girl1Met) {
			g.drawImage(girlImage1, 5, 10, 0);
			drawOutlinedString(g, girlNames[0], 5, 45, 0, 0xF900F7);
			drawOutlinedString(g, "好感度:", 55, 20, 0, 0xFF0000);
			drawOutlinedString(g, "" + hero.girl1Affection, 120, 20, 0, 0xFF0000);
			g.setColor(0xFF0000);
			// The bar's width in pixels equals the affection, 0..100, inside a 101-pixel outline.
			g.fillRect(55, 45, hero.girl1Affection, 10);
			g.setColor(0);
			g.drawRect(54, 44, 101, 11);
		}
		if (hero.girl2Met) {
			g.drawImage(girlImage2, 5, 75, 0);
			drawOutlinedString(g, girlNames[1], 5, 110, 0, 0xF900F7);
			drawOutlinedString(g, "好感度:", 55, 85, 0, 0xFF0000);
			drawOutlinedString(g, "" + hero.girl2Affection, 120, 85, 0, 0xFF0000);
			g.setColor(0xFF0000);
			g.fillRect(55, 110, hero.girl2Affection, 10);
			g.setColor(0);
			g.drawRect(54, 109, 101, 11);
		}
		if (hero.girl3Met) {
			g.drawImage(girlImage3, 5, 140, 0);
			drawOutlinedString(g, girlNames[2], 5, 175, 0, 0xF900F7);
			drawOutlinedString(g, "好感度:", 55, 150, 0, 0xFF0000);
			drawOutlinedString(g, "" + hero.girl3Affection, 120, 150, 0, 0xFF0000);
			g.setColor(0xFF0000);
			g.fillRect(55, 175, hero.girl3Affection, 10);
			g.setColor(0);
			g.drawRect(54, 174, 101, 11);
		}
		if (!hero.girl1Met && !hero.girl2Met && !hero.girl3Met)
			drawOutlinedString(g, "还没有认识女孩子!", 15, 100, 0, 0xFF0000);
	}

	/** 打工提示 */
	private void paintWorkOffer(Graphics g) {
		drawFrame(g, 0, 70, 176, 55);
		switch (jobType) {
		case 1:
			drawOutlinedString(g, "实习领班想做吗?", 40, 80, 0, 0xFF0000);
			break;
		case 2:
			drawOutlinedString(g, "推销啤酒会做吗?", 40, 80, 0, 0xFF0000);
			break;
		case 3:
			drawOutlinedString(g, "厨房要人洗杯子!", 40, 80, 0, 0xFF0000);
			break;
		case 4:
			drawOutlinedString(g, "我们需要搬运工!", 40, 80, 0, 0xFF0000);
			break;
		case 5:
			drawOutlinedString(g, "门口需要保安!", 40, 80, 0, 0xFF0000);
			break;
		case 6:
			drawOutlinedString(g, "临时服务员做吗?", 40, 80, 0, 0xFF0000);
			break;
		}
		drawOutlinedString(g, "5键确认,左软键返回", 35, 100, 0, 0xFF0000);
		g.drawImage(ownerPortrait, 5, 75, 0);
	}

	/** 打工效果 */
	private void paintWorkResult(Graphics g) {
		drawFrame(g, 0, 70, 176, 55);
		long curTime = System.currentTimeMillis();
		if (curTime - workStartTime < 3500) {
			drawOutlinedString(g, "工作中!", 30, 80, 0, 0xFF0000);
			for (int i = 0; i < (curTime - workStartTime) >> 9; i++)
				drawOutlinedString(g, "。", 30 + (i << 3), 98, 0, 0xFF0000);
		} else {
			// The amounts are recomputed with scaleByBonus at paint time, from the same bases that
			// handleJobOfferKey paid.
			switch (jobType) {
			case 1:
				drawOutlinedString(g, "在酒吧做实习领班,消耗", 5, 80, 0, 0xFF0000);
				drawOutlinedString(g, "体力20点,得到现金" + scaleByBonus(120) + "元!", 5, 100, 0, 0xFF0000);
				break;
			case 2:
				drawOutlinedString(g, "在酒吧推销啤酒,消耗体", 5, 80, 0, 0xFF0000);
				drawOutlinedString(g, "力30点,得到现金" + scaleByBonus(100) + "元!", 5, 100, 0, 0xFF0000);
				break;
			case 3:
				drawOutlinedString(g, "在酒吧洗杯子,消耗体力", 5, 80, 0, 0xFF0000);
				drawOutlinedString(g, "25点,得到现金" + scaleByBonus(60) + "元!", 5, 100, 0, 0xFF0000);
				break;
			case 4:
				drawOutlinedString(g, "在酒吧做搬运工,消耗体", 5, 80, 0, 0xFF0000);
				drawOutlinedString(g, "力30点,得到现金" + scaleByBonus(80) + "元!", 5, 100, 0, 0xFF0000);
				break;
			case 5:
				drawOutlinedString(g, "在酒吧做保安,消耗体力", 5, 80, 0, 0xFF0000);
				drawOutlinedString(g, "25点,得到现金" + scaleByBonus(80) + "元!", 5, 100, 0, 0xFF0000);
				break;
			case 6:
				drawOutlinedString(g, "在酒吧做服务员,消耗体", 5, 80, 0, 0xFF0000);
				drawOutlinedString(g, "力15点,得到现金" + scaleByBonus(80) + "元!", 5, 100, 0, 0xFF0000);
				break;
			}
		}
	}

	/** 场所提示 */
	private void paintVenueInfo(Graphics g) {
		drawFrame(g, 0, 70, 176, 50);
		// Fees are indexed by currentBar - 2, so bar 2 shows "20". Bar 1 has no fee line, and the bar
		// must not be above 8 or barNames runs out.
		String fees[] = new String[] { "20", "20", "30", "100", "3000",
				"200", "8000" };
		switch (currentBar) {
		case 2:
		case 3:
		case 4:
		case 5:
		case 7:
			drawOutlinedString(g, barNames[currentBar - 1] + "门票" + fees[currentBar - 2]
					+ "元!", 10, 75, 0, 0xFF0000);
			break;
		case 6:
		case 8:
			drawOutlinedString(g, barNames[currentBar - 1] + "入会费" + fees[currentBar - 2]
					+ "元!", 10, 75, 0, 0xFF0000);
			break;
		}
		drawOutlinedString(g, "5键确认,左软键返回", 10, 95, 0, 0xFF0000);
	}

	/** 开场画面 */
	private void paintSplash(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth2, screenHeight2);
		// The splash image is centred; halving with >> 1 splits the spare space evenly.
		if (splashImage != null)
			g.drawImage(splashImage, screenWidth2 - splashImage.getWidth() >> 1,
					screenHeight2 - splashImage.getHeight() >> 1,
					Graphics.TOP | Graphics.LEFT);
	}

	/** 主菜单动画 */
	private void paintMainMenu(Graphics g) {
		// The background alternates between two images each tick. Each quarter image is drawn four
		// times, plain, rotated and mirrored, to fill the screen.
		if ((animTick & 1) == 0) {
			g.drawImage(menuBackground1, 0, 0, 0);
			drawSprite(g, menuBackground1, menuBackground1.getWidth(), menuBackground1.getHeight(),
					Sprite.TRANS_ROT180);
			drawSprite(g, menuBackground1, menuBackground1.getWidth(), 0, Sprite.TRANS_MIRROR);
			drawSprite(g, menuBackground1, 0, menuBackground1.getHeight(), Sprite.TRANS_MIRROR_ROT180);
		} else {
			g.drawImage(menuBackground2, 0, 0, 0);
			drawSprite(g, menuBackground2, menuBackground2.getWidth(), menuBackground2
					.getHeight(), Sprite.TRANS_ROT180);
			drawSprite(g, menuBackground2, menuBackground2.getWidth(), 0, Sprite.TRANS_MIRROR);
			drawSprite(g, menuBackground2, 0, menuBackground2.getHeight(), Sprite.TRANS_MIRROR_ROT180);
		}
		g.drawImage(titleImage, screenWidth2 - titleImage.getWidth() >> 1,
				14, Graphics.TOP | Graphics.LEFT);
		if ((animTick & 1) == 0)
			g.drawImage(titleFlashImage, (screenWidth2 - titleImage.getWidth() >> 1)
					+ 20, 61, Graphics.TOP | Graphics.LEFT);
		g.drawImage(menuItemBar, screenWidth2 - menuItemBar.getWidth() >> 1, 157,
				Graphics.TOP | Graphics.LEFT);
		// Only the selected entry's label is drawn, centred at y 164 over menuItemBar.
		drawOutlinedString(g, mainMenuItems[titleMenu.getSelectedIndex()],
				(screenWidth2 - stringWidth(mainMenuItems[titleMenu.getSelectedIndex()],
						smallFont)) / 2, 164, 0, 0xFFFFFF);
		// For the sound entry, the level name from soundSettings[0] sits 40 px right of the centred
		// label. The value must stay in 0..3.
		if (titleMenu.getSelectedIndex() == 1)
			drawOutlinedString(g, levelNames[soundSettings[0]], (screenWidth2 - stringWidth(
					mainMenuItems[titleMenu.getSelectedIndex()], smallFont)) / 2 + 40,
					164, 0, 0xFFFFFF);
	}

	/** 加载画面 */
	private void paintLoading(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth2, screenHeight2);
		// 	顯示 加載中...
		g.setColor(0xffffff);
		g.drawString("加载中...", 5, 5, Graphics.TOP | Graphics.LEFT);
		if (showIntro) {
			g.setColor(0xFF0000);
			drawOutlinedString(g, "从现在开始进入三里", 15, 40, 0xFFFFFF, 0xFF0000);
			drawOutlinedString(g, "屯－－这个金钱，美", 15, 65, 0xFFFFFF, 0xFF0000);
			drawOutlinedString(g, "酒，靓女的大本营！", 15, 90, 0xFFFFFF, 0xFF0000);
			g.drawImage(Player2.heroHeads[1], 35, 130, 0);
			g.drawImage(Player2.heroFrames[3], 35, 147, 0);
		} else if (loadTotal > 2) {
			// currentBar must be between 1 and 8 here, because it indexes barNames directly.
			drawOutlinedString(g, barNames[currentBar - 1], 70, 40, 0xFFFFFF, 0xFF0000);
			switch (currentBar) {
			case 1:
				drawOutlinedString(g, "完全免费的酒吧", 35, 75, 0xFFFFFF, 0xFF0000);
				break;
			case 2:
				drawOutlinedString(g, "来自拉斯维加斯的脱衣", 10, 75, 0xFFFFFF,
						0xFF0000);
				drawOutlinedString(g, "舞娘撩动起夜的欲望！", 10, 95, 0xFFFFFF, 0xFF0000);
				break;
			case 3:
				drawOutlinedString(g, "大规模的纯拉美风", 20, 75, 0xFFFFFF, 0xFF0000);
				drawOutlinedString(g, "格的咖啡酒吧餐厅！", 20, 95, 0xFFFFFF, 0xFF0000);
				break;
			case 4:
				drawOutlinedString(g, "每天都有精彩的原创乐", 10, 75, 0xFFFFFF, 0xFF0000);
				drawOutlinedString(g, "队演出，是火焰、是激", 10, 95, 0xFFFFFF, 0xFF0000);
				drawOutlinedString(g, "情、是欢乐、是魅力！", 10, 115, 0xFFFFFF, 0xFF0000);
				break;
			case 5:
				drawOutlinedString(g, "这里只有两个永恒的", 15, 75, 0xFFFFFF, 0xFF0000);
				drawOutlinedString(g, "主题--美酒与足球！", 15, 95, 0xFFFFFF, 0xFF0000);
				break;
			case 6:
				drawOutlinedString(g, "新时期的“四大名旦”、", 5, 75, 0xFFFFFF, 0xFF0000);
				drawOutlinedString(g, "“四大须生”轮流演出。", 5, 95, 0xFFFFFF, 0xFF0000);
				break;
			case 7:
				drawOutlinedString(g, "用老电影让你穿梭", 25, 75, 0xFFFFFF, 0xFF0000);
				drawOutlinedString(g, "于时空隧道，一个", 25, 95, 0xFFFFFF, 0xFF0000);
				drawOutlinedString(g, "寻找回来的世界。", 25, 115, 0xFFFFFF, 0xFF0000);
				break;
			case 8:
				drawOutlinedString(g, "人间的神秘境界，", 30, 75, 0xFFFFFF, 0xFF0000);
				drawOutlinedString(g, "这里的人们年轻，", 30, 95, 0xFFFFFF, 0xFF0000);
				drawOutlinedString(g, "性感，张扬……", 30, 115, 0xFFFFFF, 0xFF0000);
				break;
			}
		}
		if (0 >= loadTotal) {
			return;
		}
		g.setColor(0);
		if (loadTotal > 2) {
			g.setColor(0xffffff);
			// Example: with a marker after 40 lines and lineIndex at 10, this shows 25%.
			g.drawString((lineIndex * 100 / loadTotal) + "%", 85, 150, 0);
		}
		// repaint asks for another frame, so the figure keeps updating while the script loads.
		repaint();
	}


    private void paintWorld(Graphics graphics) {
        // Nothing is drawn before a map is loaded or while the loading screen is up.
        if ((tileWidth == 0) || (tileHeight == 0) || (state == 13)) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 192);
        // cameraOffsetX is the horizontal offset and cameraOffsetY the vertical one. The shift assumes
        // 16-pixel tiles. 12 columns (192 px) and 14 rows (224 px) cover the 176-pixel-wide screen
        // plus a partly visible tile.
        int firstCol = -cameraOffsetX >> 4;
        int firstRow = -cameraOffsetY >> 4;
        for (int row = firstRow; row < firstRow + 14; row++) {
            for (int col = firstCol; col < firstCol + 12; col++) {
                if ((row >= mapHeight) || (col >= mapWidth) || (row < 0) || (col < 0)) continue;
                byte tile = groundLayer[col][row];
                if (tile == 0) continue;
                // Tile values are 1-based, and 0 means empty. With tilesetColumns = 8, tile 11 takes
                // source (32, 16).
                graphics.drawRegion(tilesetImage, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, tileWidth,
                        tileHeight, Sprite.TRANS_NONE, (col << 4) + cameraOffsetX, (row << 4) + cameraOffsetY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        for (int row = firstRow; row < firstRow + 14; row++) {
            for (int col = firstCol; col < firstCol + 12; col++) {
                if ((row >= mapHeight) || (col >= mapWidth) || (row < 0) || (col < 0)) continue;
                byte tile = objectLayer[col][row];
                if (tile == 0) continue;
                graphics.drawRegion(tilesetImage, (tile - 1) % tilesetColumns << 4, (tile - 1) / tilesetColumns << 4, tileWidth,
                        tileHeight, Sprite.TRANS_NONE, (col << 4) + cameraOffsetX, (row << 4) + cameraOffsetY,
                        Graphics.TOP | Graphics.LEFT);
            }
        }
        // Script backdrops from cacheImage move with the horizontal camera only, and ones fully
        // off screen are skipped.
        if (bgImages[0] != null) {
            for (int idx = 0; idx < bgCount; idx++) {
                if ((bgX[idx] + cameraOffsetX <= -bgImages[idx].getWidth()) || (bgX[idx] + cameraOffsetX >= screenWidth2)) continue;
                graphics.drawImage(bgImages[idx], bgX[idx] + cameraOffsetX, bgY[idx], 0);
            }
        }
        // Entering a bar during a date switches straight to the show prompt.
        if (onDate) {
            state = 126;
        }
        // Blink duties: effectImage shows 5 of every 8 ticks, bustImage 2 of 4, portraitImage 256 of 512.
        if ((effectImage != null) && ((animTick & 0x07) > 2)) {
            graphics.drawImage(effectImage, effectX, effectY, 0);
        }
        if ((bustImage != null) && ((animTick & 0x03) < 2)) {
            graphics.drawImage(bustImage, bustX, bustY, 0);
        }
        if ((portraitImage != null) && ((animTick & 0x01FF) > 255)) {
            graphics.drawImage(portraitImage, portraitX, portraitY, 0);
        }
        // actors are drawn in order of their bottom edge, so lower ones overlap higher ones
        int count = actorCount;
        // Actors are drawn in a selection sort on bottom edge. Keys are filled lazily during the
        // first outer pass, because that pass visits every index; firstPass is then cleared so later
        // passes reuse the swapped keys. keys[0] is read unconditionally, so actorCount must be at
        // least 1 here.
        int keys[] = new int[count], order[] = new int[count];
        int firstPass = 1;
        Player2 actor = getActor(0);
        keys[0] = actor.posY + actor.height;
        order[0] = 0;
        for (int pos = 0; pos <= count - 1; pos++) {
            if (pos < count - 1) {
                int minKey = keys[pos];
                int minOrder = order[pos];
                int minPos = pos;
                for (int scan = pos + 1; scan < count; scan++) {
                    if (firstPass != 0) {
                        Player2 probe = getActor(scan);
                        keys[scan] = probe.posY + probe.height;
                        order[scan] = scan;
                    }
                    if (keys[scan] < minKey) {
                        minKey = keys[scan];
                        minOrder = order[scan];
                        minPos = scan;
                    }
                }
                firstPass = 0;
                keys[minPos] = keys[pos];
                keys[pos] = minKey;
                order[minPos] = order[pos];
                order[pos] = minOrder;
            }
            Player2 other = getActor(order[pos]);
            if ((other.visible) && (isOnScreen(other))) {
                other.paint(graphics, cameraOffsetX, cameraOffsetY);
            }
        }
        if (hintImage != null) {
            graphics.drawImage(hintImage, hintX, hintY, 0);
        }
        // The exit marker bobs by up to 3 px at a fixed spot for each bar.
        switch (levelId) {
            case 1:
                graphics.drawImage(exitImage, 142, 148 + (animTick & 0x03), 0);
                break;
            case 2:
                graphics.drawImage(exitImage, 10, 140 + (animTick & 0x03), 0);
                break;
            case 3:
            case 6:
                graphics.drawImage(exitImage, 0, 122 + (animTick & 0x03), 0);
                break;
            case 4:
            case 5:
            case 7:
            case 8:
                graphics.drawImage(exitImage, 147, 140 + (animTick & 0x03), 0);
        }

        // Status bar: stamina and mood turn red on alternate ticks below 10, and cash blinks when
        // it is 10 or less. Each gauge is 48 px at 100, so mood 50 draws 24 px.
        graphics.drawImage(hudBarImage, 0, screenHeight2 - hudBarImage.getHeight(), 0);
        if ((animTick & 0x07) > 3) {
            graphics.drawImage(hudHeadImage, 4, screenHeight2 - hudBarImage.getHeight(), 0);
        }
        graphics.drawImage(coinIcon, screenWidth2 - coinIcon.getWidth() - 4, 2, 0);

        graphics.setColor(248, 184, 248);
        graphics.drawString(new StringBuffer().append("").append(hero.stamina).toString(), 32, 183, 0);
        graphics.drawString(new StringBuffer().append("").append(hero.charm).toString(), 92, 183, 0);
        graphics.drawString(new StringBuffer().append("").append(hero.mood).toString(), 147, 183, 0);
        if ((hero.stamina < 10) && ((animTick & 0x03) > 1)) {
            graphics.setColor(16711680);
            graphics.drawString(new StringBuffer().append("").append(hero.stamina).toString(), 32, 183, 0);
        }
        if ((hero.mood < 10) && ((animTick & 0x03) > 1)) {
            graphics.setColor(16711680);
            graphics.drawString(new StringBuffer().append("").append(hero.mood).toString(), 147, 183, 0);
        }

        graphics.setColor(248, 248, 0);
        if ((hero.money > 10L) || ((animTick & 0x03) > 1)) {
            graphics.drawString("" + hero.money, 167, 5, Graphics.TOP | Graphics.RIGHT);
        }
        graphics.fillRect(120, screenHeight2 - hudBarImage.getHeight() + 3, 48 * hero.mood / 100, 3);
        graphics.setColor(91, 200, 10);
        graphics.fillRect(6, screenHeight2 - hudBarImage.getHeight() + 3, 48 * hero.stamina / 100, 3);
        graphics.setColor(16, 248, 248);
        graphics.fillRect(63, screenHeight2 - hudBarImage.getHeight() + 3, 48 * hero.charm / 100, 3);
    }

    private void paintMessage(Graphics graphics) {
        int iconWidth = 0;
        // The frame grows 20 px for each extra line. A portrait moves the title and text right by
        // its width.
        drawFrame(graphics, 0, 40, 176, (50 + (textLines.length - 1) * 20));
        if (ownerPortrait != null) {
            graphics.drawImage(ownerPortrait, 5, 45, 0);
            iconWidth = ownerPortrait.getWidth();
        }
        int color;

        switch (dialogKind) {
            case 1:
                color = 16318711;
                break;
            case 3:
                color = 16245506;
                break;
            default:
                color = 16187913;
        }
        drawOutlinedString(graphics, new StringBuffer().append("").append(dialogTitle).toString(), 10 + iconWidth, 45, 0,
                color);

        int drawn = 0;
        for (int line = pageIndex; line < textLines.length; line++) {
            drawOutlinedString(graphics, textLines[line], 15 + iconWidth, 65 + (line - pageIndex) * 20, 0, color);
            drawn++;
        }
    }

    private void paintMeetOffer(Graphics graphics) {
        drawFrame(graphics, 15, 70, 128 + 18, 40 + 10);
        drawOutlinedString(graphics, "要请美女喝酒吗?", 25, 75, 0, 16245506);
        drawOutlinedString(graphics, "5键确认,左软键返回", 20, 95, 0, 16245506);
    }

    private void paintMeetResult(Graphics graphics) {
        drawFrame(graphics, 15, 70, 128 + 18, 40 + 10);
        drawOutlinedString(graphics, "喝酒花费50元", 40, 75, 0, 16245506);
        // girlId must be 1..3 here; it indexes girlNames.
        drawOutlinedString(graphics, new StringBuffer().append("认识").append(girlNames[girlId - 1]).append("!").toString(),
                40, 95, 0, 16245506);
    }

    private void paintCityMap(Graphics graphics) {
        // City map: the map, cash, the name of the bar under the cursor with its highlight
        // blinking 5 ticks in 8, then exitImage bobbing above the cursor as a pointer.
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.drawImage(cityMapImage, 0, 0, 0);
        graphics.drawImage(coinIcon, screenWidth2 - coinIcon.getWidth() - 4, 2, 0);
        graphics.setColor(248, 248, 0);
        graphics.drawString("" + hero.money, 167, 5, Graphics.TOP | Graphics.RIGHT);
        if (currentBar > 0) {
            graphics.setColor(16777215);
            graphics.drawString(barNames[currentBar - 1], 2, 2, 0);
            if ((animTick & 0x07) > 2) {
                switch (currentBar) {
                    case 1:
                        graphics.drawImage(barHighlight1, 14, 166, 0);
                        break;
                    case 2:
                        graphics.drawImage(barHighlight2, 70, 182, 0);
                        break;
                    case 3:
                        graphics.drawImage(barHighlight3, 115, 157, 0);
                        break;
                    case 4:
                        graphics.drawImage(barHighlight4, 143, 114, 0);
                        break;
                    case 5:
                        graphics.drawImage(barHighlight5, 101, 125, 0);
                        break;
                    case 6:
                        graphics.drawImage(barHighlight6, 55, 90, 0);
                        break;
                    case 7:
                        graphics.drawImage(barHighlight7, 15, 117, 0);
                        break;
                    case 8:
                        graphics.drawImage(barHighlight8, 63, 7, 0);
                }
            }
        }
        graphics.drawImage(exitImage, cursorX, cursorY - 20 + (animTick & 0x03), 0);
    }

    public Player2 getActor(int index) {
        return actors[index];
    }

    public boolean canMoveTo(Player2 actor) {
        // This tests hero, not the actor passed in, so in mode 5 every move is refused while
        // the player is past the right edge.
        if ((hero.screenX > (screenWidth2 - hero.width)) && (hero.mode == 5)) {
            return false;
        }
        testedCell = -1;
        blocked = false;
        int flag = 0;
        // The probe is the collision box (boxX, boxY offsets) moved one speed step in the facing
        // direction, while the map-edge test uses the sprite's full width and height. With 16-px
        // tiles and 11 columns, newX + width must stay below 176.
        int probeX = actor.posX + actor.boxX;
        int probeY = actor.posY + actor.boxY;
        int newX = actor.posX;
        int newY = actor.posY;
        switch (actor.direction) {
            case 1:
                probeY -= actor.speed;
                newY -= actor.speed;
                break;
            case 2:
                probeX -= actor.speed;
                newX -= actor.speed;
                break;
            case 5:
                probeX += actor.speed;
                newX += actor.speed;
                break;
            case 6:
                probeY += actor.speed;
                newY += actor.speed;
        }

        if ((newX < 0) || (newY < 0) || (newX + actor.width >= mapWidth * tileWidth)
                || (newY + actor.height >= mapHeight * tileHeight)) {
            if (actor.id == 0) {
                bumpedActorId = -1;
            }
            return false;
        }
        // Nine sample points are tested: edge midpoints, corners and centre of the shifted box.
        // testedCell is left at the last cell tested, so after a tile block it names the blocking
        // cell. blocked is set only for tile blocks, not for bounds or actor hits.
        int cell1 = tileIndex(probeX + (actor.boxWidth >> 1), probeY);
        testedCell = cell1;
        if (!isWalkable(cell1)) {
            blocked = true;
            return false;
        }
        int cell2 = tileIndex(probeX + (actor.boxWidth >> 1), probeY + actor.boxHeight);
        testedCell = cell2;
        if (!isWalkable(cell2)) {
            blocked = true;
            return false;
        }
        int cell3 = tileIndex(probeX, probeY + (actor.boxHeight >> 1));
        testedCell = cell3;
        if (!isWalkable(cell3)) {
            blocked = true;
            return false;
        }
        int cell4 = tileIndex(probeX + actor.boxWidth, probeY + (actor.boxHeight >> 1));
        testedCell = cell4;
        if (!isWalkable(cell4)) {
            blocked = true;
            return false;
        }
        int cell5 = tileIndex(probeX, probeY);
        testedCell = cell5;
        if (!isWalkable(cell5)) {
            blocked = true;
            return false;
        }
        int cell6 = tileIndex(probeX + actor.boxWidth, probeY);
        testedCell = cell6;
        if (!isWalkable(cell6)) {
            blocked = true;
            return false;
        }
        int cell7 = tileIndex(probeX + actor.boxWidth, probeY + actor.boxHeight);
        testedCell = cell7;
        if (!isWalkable(cell7)) {
            blocked = true;
            return false;
        }
        int cell8 = tileIndex(probeX, probeY + actor.boxHeight);
        testedCell = cell8;
        if (!isWalkable(cell8)) {
            blocked = true;
            return false;
        }
        int cell9 = tileIndex(probeX + (actor.boxWidth >> 1), probeY + (actor.boxHeight >> 1));
        testedCell = cell9;
        if (!isWalkable(cell9)) {
            blocked = true;
            return false;
        }
        int free = 1;
        // After the tile tests, each other visible on-screen actor is checked against seven points
        // of the moved box.
        for (int idx = 0; idx < actorCount; idx++) {
            Player2 other = actors[idx];
            if (other.equals(actor)) {
                continue;
            }
            if ((!isOnScreen(actors[idx])) || (!other.visible)) {
                continue;
            }
            if (other.contains(probeX, probeY))
                free = 0;
            else if (other.contains(probeX + actor.boxWidth, probeY))
                free = 0;
            else if (other.contains(probeX, probeY + actor.boxHeight))
                free = 0;
            else if (other.contains(probeX + actor.boxWidth, probeY + actor.boxHeight))
                free = 0;
            else if (other.contains(probeX + (actor.boxWidth >> 1), probeY + (actor.boxHeight >> 1))) {
                free = 0;
            } else if (other.contains(probeX + (actor.boxWidth >> 1), probeY))
                free = 0;
            else if (other.contains(probeX + (actor.boxWidth >> 1), probeY + actor.boxHeight)) {
                free = 0;
            }
            if (free != 0) {
                continue;
            }
            // On an actor hit, bumpedActorId records the collision partner. When the player bumps
            // someone it holds that actor's id, and in mode 5 that actor turns to the player's
            // direction. When another actor bumps index 0 in mode 5, it holds the mover's id.
            if ((!actor.equals(hero)) && (idx == 0) && (gameMode == 5)) {
                bumpedActorId = actor.id;
            }
            if (actor.equals(hero)) {
                bumpedActorId = other.id;
                if ((getActorById(bumpedActorId) != null) && (gameMode == 5)) {
                    getActorById(bumpedActorId).faceOpposite(hero.direction);
                }
            }
            return false;
        }

        return true;
    }

    public void updateSoundLabel() {
        // soundLevel must be 0..3; it indexes levelNames and starts at 2.
        pauseMenu.items[2] = pauseMenuItems[2] + levelNames[soundLevel];
    }

    public void moveActor(Player2 actor, int dir, int steps) {
        actor.direction = (byte) dir;
        for (int step = 0; step < steps; step++) {
            int cell = tileIndex(actor.posX + actor.boxX + (actor.boxWidth >> 1),
                    actor.posY + actor.boxY + (actor.boxHeight >> 1) + step + 1);
            // An actor reaching an event cell in free play is hidden instead of stepping, unless
            // its mode is 1. A blocked step picks a new random direction.
            if ((findEvent(cell) != -1) && (lastCell != cell) && (gameMode == 5) && (actor.mode != 1)) {
                actor.visible = false;
            }
            else if (canMoveTo(actor)) {
                switch (actor.direction) {
                    case 1:
                        actor.posY -= actor.speed;
                        break;
                    case 2:
                        actor.posX -= actor.speed;
                        break;
                    case 5:
                        actor.posX += actor.speed;
                        break;
                    case 6:
                        actor.posY += actor.speed;
                }

            }
            else randomizeDirection(actor);
        }
    }

    public static boolean isWalkable(int cell) {
        // a negative flag in any layer marks the tile as blocked
        for (int layer = 0; layer < collisionLayers; layer++) {
            // mapData has a 4-byte header, then 2 bytes per cell. Only the first collisionLayers
            // bytes are checked (2 by default). For example, cell 10 reads bytes 24 and 25.
            if (mapData[(cell << 1) + layer + 4] < 0) {
                return false;
            }
        }
        return true;
    }

    public static int tileIndex(int x, int y) {
        // Row-major cell index. With 16-px tiles and width 11, point (40, 50) is row 3, column 2,
        // so cell 35.
        return (y / tileHeight) * mapWidth + x / tileWidth;
    }

    public static boolean isOnScreen(Player2 actor) {
        // Camera offsets are treated as their absolute values; the tile loops use -cameraOffsetX and
        // -cameraOffsetY, so the offsets are zero or negative.
        if ((actor.posX + actor.width > Math.abs(cameraOffsetX)) && (actor.posY + actor.height > Math.abs(cameraOffsetY))
                && (actor.posX < Math.abs(cameraOffsetX) + screenWidth2) && (actor.posY < Math.abs(cameraOffsetY) + screenHeight2)) {
            return true;
        }
        return false;
    }

    public Player2 getActorById(int id) {
        // A missing id gives index -1, whose array access throws, and the catch turns that into
        // null.
        try {
            return actors[indexOfActor(id)];
        } catch (Exception ex) {
        }
        return null;
    }

    public static int indexOfActor(int id) {
        for (int i = 0; i < actorCount; i++) {
            if (actors[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    public void scrollView(int dir) {
        // Delegates to hero.move with the screen size as bounds.
        hero.move(dir, 0, 0, screenWidth2, screenHeight2);
    }

    public void scrollTo(int cols, int rows) {
        // Resets the camera, then moves one pixel per step: cols * tileWidth steps with code 2
        // (what walkPlayer passes for right) and rows * tileHeight steps with code 1 (for down).
        // The speed is restored after, and gameMode 4 holds the script meanwhile.
        gameMode = 4;
        cameraOffsetY = 0;
        cameraOffsetX = 0;
        hero.reset();
        hero.action = 6;
        int savedSpeed = hero.speed;
        hero.speed = 1;
        for (int i = 0; i < cols * tileWidth; i++) {
            scrollView(2);
        }

        for (int i = 0; i < rows * tileHeight; i++) {
            scrollView(1);
        }

        hero.speed = savedSpeed;
        gameMode = 3;
    }

    public void openDialog(String title, String text, int kind) {
        pageIndex = 0;
        dialogTitle = title;
        dialogKind = kind;
        // Wrap width: on a 176-px screen without a portrait this is 141 px.
        textLines = wrapText(text, screenWidth2 - 35 - (ownerPortrait == null ? 0 : ownerPortrait.getWidth()));
        state = 12;
        // gameMode 4 holds the script until confirm in state 12 sets it back to 3.
        setGameMode(4);
    }

    public void resetGame() {
        // Returns to the title: releases the music that was playing, drops the map, caches, HUD
        // and hero, reopens /ma.pak and rebuilds the title menu.
        state = 13;
        repaintIfActive();
        if (returnState == 11) {
            barMusic(levelId).release();
        } else if (returnState == 105) {
            mapMusic.release();
        }
        loadedPack = " ";
        tilesetName = null;
        backdropLayers = null;
        eventScripts = null;
        clearCache();
        clearImages();
        clearCityMapImages();
        mapData = null;
        pauseMenu = null;
        packLoader = null;
        hudBarImage = null;
        hudHeadImage = null;
        coinIcon = null;
        hero = null;
        exitImage = null;
        System.gc();
        packLoader = new ResourceLoader("/ma.pak", true);
        initTitleMenu();
    }

    public Player2 spawnActor(int kind, int direction, int col, int row) {
        int actorType = kind;
        // Kinds 1, 2 and 3 are pools that map to a type by a 0..3 roll, and some rolls return null
        // with no actor spawned. Bars 5 and up use a second set of pools, and every other kind is
        // used as given. Example: bar 3, kind 2, roll 1 gives type 5.
        int roll = random.nextInt() >>> 1 & 3;
        // With a pending confirm, kind 1 becomes the chosen girl (girlId) and skips the roll.
        if ((actorType == 1) && (onDate)) {
            actorType = girlId;
        }
        else if (actorType < 10) {
            if (levelId < 5)
                switch (actorType) {
                    case 1:
                        if (roll == 0)
                            actorType = 1;
                        else if (roll == 1)
                            actorType = (animTick & 0x01) + 2;
                        else
                            return null;
                        break;
                    case 2:
                        if (roll == 0)
                            actorType = 4;
                        else if (roll == 1)
                            actorType = 5;
                        else if (roll == 2)
                            actorType = 6;
                        else
                            return null;
                        break;
                    case 3:
                        if (roll == 0)
                            actorType = 21;
                        else if (roll == 1)
                            actorType = 22;
                        else
                            return null;
                        break;
                }

            else
                switch (actorType) {
                    case 1:
                        if (roll == 0)
                            actorType = 2;
                        else if (roll == 1)
                            actorType = 3;
                        else if (roll == 2)
                            actorType = animTick % 3 + 1;
                        else
                            return null;
                        break;
                    case 2:
                        if (roll == 0)
                            actorType = 7;
                        else if (roll == 1)
                            actorType = 8;
                        else if (roll == 2)
                            actorType = 9;
                        else
                            return null;
                        break;
                    case 3:
                        if (roll == 0)
                            actorType = 23;
                        else if (roll == 1)
                            actorType = 24;
                        else
                            return null;
                }

        }
        actorIdSeed += 1;
        // gameMode is 4 while the actor is created and 3 again after.
        gameMode = 4;
        actorCount += 1;
        actors[(actorCount - 1)] = new Player2(actorType, actorIdSeed);
        actors[(actorCount - 1)].setStartDirection(direction);
        // The position comes from tile coordinates, so column 2 with 16-px tiles is x 32.
        actors[(actorCount - 1)].posX = (col * tileWidth);
        actors[(actorCount - 1)].posY = (row * tileHeight);
        gameMode = 3;
        return actors[(actorCount - 1)];
    }

    public static void removeActor(int id) {
        bumpedActorId = -1;
        // Later actors shift down one slot so the table stays packed, and actorCount drops by one.
        for (int index = indexOfActor(id); index < actorCount - 1; index++) {
            actors[index] = actors[(index + 1)];
        }
        actors[(actorCount - 1)] = null;
        actorCount -= 1;
    }

    public void loadScene(String name) {
        // Enters the loading screen and locks input. resumeGame (script command I) undoes both.
        sceneName = name;
        frameCounter = 0;
        bgCount = 0;
        state = 13;
        inputLocked = true;
        sceneReady = false;
        bgImages = null;
        System.gc();
        repaintIfActive();
    }

    public void resumeGame() {
        showIntro = false;
        if (mapReady) {
            mapReady = false;
        }
        // Negative stamina is raised to 0. On the city map the state is left unchanged.
        if (hero.stamina < 0) {
            hero.stamina = 0;
        }
        if (cityMapImage == null) {
            state = 11;
        }
        repaintIfActive();
        sceneReady = true;
        inputLocked = false;
    }

    public void initLists() {
        scriptVariables = new Vector();
        scriptLines = new Vector();
    }


    /**
     * 从资源中读取剧本文本，按行装入剧本行队列，记录加载总行数，最终更新游戏模式。
     * @param loader ResourceLoader 资源加载器，用于获取指定剧本资源。
     * @param scriptName String 剧本资源名称，用于从资源加载器中取出剧本数据。
     * @return boolean 返回脚本是否加载成功。
     */
    private boolean loadScript(ResourceLoader loader, String scriptName) {
        // 初始化加载总行数，-1表示尚未找到标记
        loadTotal = -1;
        // 检查资源名称是否为空
        if (scriptName == null) {
            return false;
        }
        // 若指定资源中没有该剧本，则使用默认资源
        if (loader.find(scriptName) < 0) {
            // A name missing from the given loader falls back to commonLoader.
            loader = commonLoader;
        }
        // 加载期间设为忙碌模式
        gameMode = 4;
        // 记录当前剧本名称
        currentScript = scriptName;
        // 获取剧本数据并添加回车符
        String s = new StringBuffer().append(loader.readText(scriptName)).append('\r').toString();
        // 初始化行起点和行号
        int from = 0;
        lineIndex = 0;
        // 清空剧本行队列
        scriptLines.removeAllElements();
        // 遍历剧本数据，提取并存储每行内容
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\r') {
                // Each piece starts at the previous '\r', which trim removes along with any '\n',
                // so lines ending in CR LF come out clean.
                String str = s.substring(from, i).trim();
                from = i;
                // 跳过空行
                if (str.trim().length() > 0) {
                    // 处理剧本中的特殊标记以设置加载总行数
                    if ((str.charAt(0) == '4' || str.charAt(0) == 'I') && loadTotal < 0) {
                        loadTotal = scriptLines.size();
                    }
                    // 将处理后的行添加到剧本行队列中
                    scriptLines.addElement(str);
                }
            }
        }
        // 设置默认加载总行数
        if (loadTotal < 0) {
            // With no marker, the load total is the whole queue. An empty script gives 0.
            loadTotal = scriptLines.size();
        }
        // 释放内存
        System.gc();
        // 切换至剧本执行模式
        gameMode = 3;
        // 返回true表示剧本加载成功
        return true;
    }

    /**
     * 记录当前资源包名，并从当前资源包加载剧本
     */
    private void runScript(String scriptName){
        previousPack = packName;
        // loadScript moves gameMode on to 4 and then 3. If scriptName is null it returns early and
        // gameMode stays 5.
        gameMode = 5;
        loadScript(packLoader, scriptName);
    }

    /**
     * 处理游戏指令，根据command的首字符执行不同的操作，比如显示图片、文字等。
     * @param command 控制命令字符串，包含指令及参数
     * @return 总是返回true          */
    public final boolean executeCommand(String command) {
        // Lines ending in ':' are labels for seekLabel and run nothing. Other lines are one
        // command character followed by comma-separated arguments counted from 1, so
        // "1Title,Hello,2" opens a dialog titled Title with kind 2.
        if (command.charAt(command.length() - 1) == ':') {
            return true;
        }
        // 生成命令调试信息
        lastCommand = new StringBuffer().append("CID:").append((int) command.charAt(0)).append("[").append(command).append("]").toString();

        // 根据命令类型执行相应操作
        switch (command.charAt(0)) {
            // 运行另一个剧本
            case '6' -> {
                runScript(getArg(command, 1));
                // stepScript adds one after this returns, so the new script starts at its first line
                lineIndex = -1;
            }

            // 跳转到标签
            case ':' -> {
                    // lineIndex lands on the label line, and stepScript adds one, so the line
                    // after the label runs next.
                    seekLabel(getArg(command, 1));
            }

            case '@' -> {
                    removeActor(getIntArg(command, 1));
            }

            case '3' -> {
                    // Argument 1 is the level number and argument 2 the tileset image, so
                    // "32,/t.png" loads /2.m with /t.png.
                    loadLevel(getIntArg(command, 1), getArg(command, 2));
            }

            case 'I' -> {
                    resumeGame();
            }

            case 'H' -> {
                    loadScene(getArg(command, 1));
            }

            case 'M' -> {
                    loadResourcePack(getArg(command, 1));
            }

            case '1' -> {
                        openDialog(getArg(command, 1), getArg(command, 2), getIntArg(command, 3));
            }

            case '<' -> {
                        // Spawn arguments: kind, facing letter, column, row.
                        spawnActor(getIntArg(command, 1), directionOf(getArg(command, 2).toLowerCase()), getIntArg(command, 3), getIntArg(command, 4));
            }

            case '0' -> {
                        scrollTo(getIntArg(command, 1), getIntArg(command, 2));
            }

            case 'o' -> {
                        openShowPrompt();
            }

            // 随机选取第2到第11个参数作为文本
            case 'h' -> {
                    // nextInt() >>> 1 is never negative, so this is 2 to 11. The text is taken
                    // from arguments 2 to 11, and argument 12 is the game.
                    int greetingArg = (random.nextInt() >>> 1) % 10 + 2;
                    openGamblerMenu(getArg(command, 1), getArg(command, greetingArg), getIntArg(command, 12));
            }

            // 随机选取第2到第9个参数作为文本
            case 'j' -> {
                    // Masking with 7 gives 0 to 7, so one of arguments 2 to 9 is the greeting.
                    int greetingIndex = random.nextInt() >>> 1 & 7;
                    openOwnerMenu(getIntArg(command, 1), getArg(command, greetingIndex + 2));
            }

            case 'k' -> {
                    openGirlMenu(getIntArg(command, 1));
            }

            case 'g' -> {
                    setEffectImage(getArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
            }

            case 'n' -> {
                        setHintImage(getArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
            }

            case 'f' -> {
                    enterCityMap();
            }

            case 'i' -> {
                    initDanceJob();
            }

            case 'm' -> {
                    setPortrait(getArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
            }

            case 'p' -> {
                    setBustImage(getArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
            }

            case 'l' -> {
                    cacheImage(getArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
            }

            default -> {
            }
        }
        // Every command repaints at once.
        repaintIfActive();
        return true;
    }

    private void openShowPrompt() {
        state = 126;
    }

    /**
     * 根据输入的字符串代表方向，返回等价的数字值。
     * @param s 代表方向的字符串，有效值为"l"、"r"和"u"
     * @return 等价的数字值，若输入不是有效值，则返回6
     */
    public int directionOf(String s) {
        // 获取输入字符串的首字符
        char charAt = s.charAt(0);
        // 如果首字符为"l"，返回2
        if (charAt == 'l') {
            return 2;
        }
        // 如果首字符为"r"，返回5
        if (charAt == 'r') {
            return 5;
        }
        // 如果首字符为"u"，返回1
        if (charAt == 'u') {
            return 1;
        }
        // 否则返回6
        return 6;
    }

    /**
     * 在剧本行队列中查找"标签:"所在行，并把执行位置移到该行
     */
    public final void seekLabel(String label) {
        // Compares whole lines ignoring case. With no match lineIndex is left unchanged.
        for (int i = 0; i < scriptLines.size(); i++) {
            String line = ((String) scriptLines.elementAt(i)).toLowerCase();
            label = label.toLowerCase();
            if (line.compareTo(new StringBuffer().append(label).append(":").toString()) == 0) {
                lineIndex = i;
                break;
            }
        }
    }

    /**
     * 按名称（忽略大小写）查找变量的下标，找不到返回-1
     */
    public final int indexOfVariable(String name) {
        for (int i = 0; i < scriptVariables.size(); i++) {
            if (((Variable) scriptVariables.elementAt(i)).name.toLowerCase().compareTo(name.toLowerCase()) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 按名称（忽略大小写）取变量的值，找不到返回0
     */
    public final int getVariableValue(String name) {
        for (int i = 0; i < scriptVariables.size(); i++) {
            Variable variable = (Variable) scriptVariables.elementAt(i);
            if (variable.name.toLowerCase().compareTo(name.toLowerCase()) == 0) {
                return variable.value;
            }
        }
        return 0;
    }

    /**
     * 取命令中以逗号分隔的第index个参数，出错返回null
     */
    public final String getArg(String command, int index) {
        try {
            // A comma is appended so the last argument ends like the others; "1a,b" with index 2
            // gives "b". Arguments are not trimmed here.
            String args = command.substring(1).trim();
            return getSegment(new StringBuffer().append(args).append(",").toString(), index, ",");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 取命令中的第index个参数作为整数，参数是变量名时返回变量的值，出错返回0
     */
    public final int getIntArg(String command, int index) {
        try {
            // A variable name takes priority over a number. Anything unparsable or missing gives
            // 0.
            String arg = getArg(command, index).trim();
            if (indexOfVariable(arg) >= 0) {
                return getVariableValue(arg);
            }
            return parseInt(arg);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 执行队列中的下一行剧本，全部执行完后退出剧本执行模式
     */
    public final void stepScript() {
        // Runs one line per frame, and nothing while gameMode is not 3.
        if (gameMode == 3) {
            // When the queue runs out, gameMode becomes 5 and the queue and loadTotal
            // are cleared.
            if (lineIndex < scriptLines.size()) {
                executeCommand((String) scriptLines.elementAt(lineIndex));
                lineIndex++;
            } else {
                gameMode = 5;
                scriptLines.removeAllElements();
                loadTotal = 0;
            }
        }
    }

    public static void drawFrame(Graphics g, int x, int y, int width, int height) {
        // Fills a black inner box, tiles the edge pieces inside clips so they stop short of the
        // corners, then draws the four corners. The clip ends as the whole screen down to
        // screenHeight2.
        g.setColor(0);
        g.fillRect(x + 3, y + 3, width - 6, height - 6);
        g.setClip(x - 3, y, width - 4, height);
        for (int k = 0; k < width / frameImages[1].getWidth() + 1; k++) {
            drawImage(g, frameImages[1], x + frameImages[1].getWidth() * k + 4, y);
            drawImage(g, frameImages[7], x + frameImages[1].getWidth() * k + 4, y + height - frameImages[7].getHeight());
        }
        g.setClip(x, y + 3, width, height - 6);
        for (int k = 0; k < height / frameImages[3].getHeight() + 1; k++) {
            drawImage(g, frameImages[3], x, y + frameImages[3].getHeight() * k);
            drawImage(g, frameImages[5], x + width - frameImages[5].getWidth(), y + frameImages[5].getHeight() * k);
        }
        g.setClip(0, 0, screenWidth2, screenHeight2);
        drawImage(g, frameImages[0], x, y);
        drawImage(g, frameImages[2], x + width - frameImages[2].getWidth(), y);
        drawImage(g, frameImages[6], x, y + height - frameImages[6].getHeight());
        drawImage(g, frameImages[8], x + width - frameImages[8].getWidth(), y + height - frameImages[8].getHeight());
    }

    public static int parseInt(String source) {
        try {
            return Integer.parseInt(source);
        } catch (Exception e) {
        }
        return 0;
    }

    public void showPauseMenu() {
        state = 18;
        // The labels are copied because updateSoundLabel rewrites entry 2 of the menu's own array.
        String[] menuItems = new String[pauseMenuItems.length];
        for (int i = 0; i < pauseMenuItems.length; i++) {
            menuItems[i] = pauseMenuItems[i];
        }
        pauseMenu = new Menu(null, menuItems, 0, 0, pauseMenuItems.length, 1, 85);
        updateSoundLabel();
        pauseMenu.prepare();
        pauseMenu.centerHorizontally();
        pauseMenu.reset();
        pauseMenu.setVisible(true);
        repaintIfActive();
    }

    public static void showExtrasMenu() {
        state = 19;
        String[] statItems = new String[optionMenuItems.length];
        for (int i = 0; i < optionMenuItems.length; i++) {
            statItems[i] = optionMenuItems[i];
        }
        extrasMenu = new Menu(null, statItems, 22, 40, optionMenuItems.length, 1, 90);
    }

    public static void drawSprite(Graphics graphics, Image image, int x, int y, int transform) {
        // A Sprite as large as the image makes setTransform apply to the whole picture.
        sprite = new Sprite(image, image.getWidth(), image.getHeight());
        sprite.setTransform(transform);
        sprite.setPosition(x, y);
        sprite.paint(graphics);
    }

    public static void drawDot(Graphics g, int x, int y) {
        g.setColor(0);
        g.fillArc(x, y, 20, 10, 0, 360);
    }

    private void enterCityMap() {
        // Leaving a bar for the map costs 5 stamina, and with stamina or cash under 10 also 3 mood
        // and 1 charm. hasWorked clears so a job can be taken in the next bar.
        if (levelId > 0) {
            barMusic(levelId).stop();
        }
        // The loading state and repaint put the loading screen up while the map images load.
        state = 13;
        repaint();
        clearCache();
        clearImages();
        System.gc();
         cityMapImage = commonLoader.loadImage("/1.png");
         barHighlight8 = commonLoader.loadImage("/01.png");
         barHighlight6 = commonLoader.loadImage("/02.png");
         barHighlight7 = commonLoader.loadImage("/03.png");
         barHighlight5 = commonLoader.loadImage("/04.png");
         barHighlight4 = commonLoader.loadImage("/05.png");
         barHighlight1 = commonLoader.loadImage("/06.png");
         barHighlight2 = commonLoader.loadImage("/07.png");
         barHighlight3 = commonLoader.loadImage("/08.png");
        state = 105;
        if (soundLevel > 0) {
            mapMusic.play(true);
        }
        addStamina(-5);
        hasWorked = false;
        if (hero.stamina < 10 || hero.money < 10L) {
            addMood(-3);
            addCharm(-1);
        }
    }

    private void setEffectImage(String imageName, int x, int y) {
        // Overlay images load from packLoader only, without the commonLoader fallback.
        effectImage = packLoader.loadImage(imageName);
        effectX = x;
        effectY = y;
    }

    private void setBustImage(String imageName, int x, int y) {
        bustImage = packLoader.loadImage(imageName);
        bustX = x;
        bustY = y;
    }

    private void setHintImage(String imageName, int x, int y) {
        hintImage = packLoader.loadImage(imageName);
        hintX = x;
        hintY = y;
    }

    private void setPortrait(String imageName, int x, int y) {

        portraitImage = packLoader.loadImage(imageName);
        portraitX = x;
        portraitY = y;
    }

    private void openGamblerMenu(String title, String text, int game) {
        // Script command h: clears the owner menu and portrait, stores the title and text, and
        // enters state 106.
        ownerPortrait = null;
        this.barGameKind = game;
        gamblerTitle = title;
        message = text;
        ownerMenu = null;
        state = 106;
        // Values 0 and 1 out of 0 to 7, so there is a one-in-four chance of losing 1 stamina.
        if ((random.nextInt() >>> 1 & 7) < 2) {
            addStamina(-1);
        }
        // A game other than 1 to 3 leaves gamblerMenu as it was.
        switch (this.barGameKind) {
            case 1:
                gamblerMenu = new Menu(null, dateMenuItems, 0, 50, 2, 1, 100);
                break;
            case 2:
                gamblerMenu = new Menu(null, chatPokerItems, 0, 50, 2, 1, 100);
                break;
            case 3:
                gamblerMenu = new Menu(null, chatTargetItems, 0, 50, 2, 1, 100);
                break;
        }
    }

    private void openOwnerMenu(int barType, String greeting) {
        message = greeting;
        gamblerMenu = null;
        state = 106;
        // barType 1..3 uses shop 1, 4..6 shop 2, and 7 and up shop 3. The portrait file is
        // "/b<barType>h.png".
        if (barType < 4) {
            shopType = 1;
        } else if (barType > 6) {
            shopType = 3;
        } else {
            shopType = 2;
        }
        ownerMenu = new Menu(null, actionMenuItems, 0, 50, 3, 1, 100);
        ownerPortrait = packLoader.loadImage(new StringBuffer().append("/b").append(barType).append("h.png").toString());
    }

    private void openGirlMenu(int girl) {
        int dialogOptionCount = 0;
        ownerPortrait = null;
        girlId = girl;
        switch (girlId) {
            case 1:
                if (hero.girl1Met) {
                    state = 114;
                    // Every 20 affection adds one option. For example, 45 gives 2 + 2 = 4 options,
                    // and the count is capped below at the 5 entries of dateActions.
                    dialogOptionCount = 2 + hero.girl1Affection / 20;
                } else {
                    // A girl not yet met gets the invite screen (state 111) and no menu.
                    state = 111;
                    return;
                }
                break;
            case 2:
                if (hero.girl2Met) {
                    state = 114;
                    dialogOptionCount = 2 + hero.girl2Affection / 20;
                } else {
                    state = 111;
                    return;
                }
                break;
            case 3:
                if (hero.girl3Met) {
                    state = 114;
                    dialogOptionCount = 2 + hero.girl3Affection / 20;
                } else {
                    state = 111;
                    return;
                }
                break;
        }
        // 好感度越高可选的动作越多
        if (dialogOptionCount > dateActions.length) {
            dialogOptionCount = dateActions.length;
        }
        String[] dialogOptions = new String[dialogOptionCount];
        for (int i = 0; i < dialogOptionCount; i++) {
            dialogOptions[i] = dateActions[i];
        }
        // The title comes from girlNames[girlId - 1], so girlId is expected to be 1 to 3.
        girlMenu = new Menu(girlNames[girlId - 1], dialogOptions, 0, 20, dialogOptionCount, 1, 80);
    }

    private void paintGambleGame(Graphics g) {
        // Dice and cards draw a background mirrored into four quadrants. Darts draws its own
        // board.
        if (miniGameKind < 3) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 220);
            g.drawImage(gameBackground, 0, 0, 0);
            drawSprite(g, gameBackground, gameBackground.getWidth(), 0, Sprite.TRANS_MIRROR);
            drawSprite(g, gameBackground, gameBackground.getWidth(), gameBackground.getHeight(), Sprite.TRANS_ROT180);
            drawSprite(g, gameBackground, 0, gameBackground.getHeight(), Sprite.TRANS_MIRROR_ROT180);
            // The cash line is hidden in a game with a girl.
            if (!withGirl) {
                g.setColor(16777215);
                g.drawString(new StringBuffer().append("现金: ").append(hero.money).toString(), 36, 176, 0);
            }
        }
        switch (miniGameKind) {
            case 1:
                paintDiceGame(g);
                break;
            case 2:
                paintCardGame(g);
                break;
            case 3:
                paintDartsGame(g);
                break;
        }
    }

    private void paintGameOver(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, 176, 204);
        // The game-over text appears only when the image is loaded and gameOverTicks is above 5. The
        // image is centered by halving the spare width and height.
        if (gameOverImage != null && gameOverTicks > 5) {
            drawOutlinedString(g, "你已经没有体力,", 35, 5, 0, 16711680);
            drawOutlinedString(g, "空虚过度了!", 50, 25, 0, 16711680);
            drawOutlinedString(g, "游戏结束,任意键退出!", 5, 180, 0, 16711680);
            g.drawImage(gameOverImage, (screenWidth2 - gameOverImage.getWidth()) >> 1, (screenHeight2 - gameOverImage.getHeight()) >> 1, 0);
        }
    }


    private void paintDiceGame(Graphics graphics) {
        switch(gamblePhase){
            case PHASE_INTRO:{
                drawFrame(graphics, 10,20,156,50);
                drawOutlinedString(graphics,"猜骰子大小,5键确认",15,35,0,16711680);
            } return;
            case PHASE_BET:{
                int x=(screenWidth2-boardImage.getWidth())>>1;
                int y=(screenHeight2-boardImage.getHeight())>>1;
                graphics.drawImage(boardImage,x,y,0);
                for(int i=0;i<5;i++){
                    graphics.setColor(105,0,140);
                    graphics.fillRect(x+9+15*i,y+12,14,22);
                    graphics.setColor(0);
                    graphics.drawRect(x+9+15*i,y+12,14,22);
                }
                for(int i=0;i<5;i++){
                    // Each betDigits entry indexes digitImages. The slot at digitIndex gets one
                    // cursor above the board and a second one drawn below it.
                    graphics.drawImage(digitImages[betDigits[i]],x+13+15*i,y+19,0);
                    if(i==digitIndex){
                        graphics.drawImage(cursorArrow,x+8+15*i,y-2-cursorArrow.getHeight(),0);
                        drawSprite(graphics,cursorArrow,x+8+15*i, y+2+boardImage.getHeight(), Sprite.TRANS_ROT180);
                    }
                }
            } return;
            case PHASE_PICK:{
                drawFrame(graphics,20,70,135,60);
                drawOutlinedString(graphics,"请选择:",70,78,0,16711680);
                drawOutlinedString(graphics,"大",60,100,0,16711680);
                drawOutlinedString(graphics,"小",120,100,0,16711680);
                // The marker sits left of the chosen option: x is 60 * cursor minus its width
                // minus 5, so it lands before the option at 60 or at 120.
                graphics.drawImage(choiceMarker,60*cursor-choiceMarker.getWidth()-5,95,0);
            } return;
            case PHASE_ROLL:{
                drawRollResult(graphics);
            } return;
            case PHASE_RESULT:{
                if(withGirl) paintGirlComment(graphics);
                else{
                    drawFrame(graphics,0,100,176,40);
                    drawOutlinedString(graphics,"任意键继续,左软键退出",5,112
                            ,0,16711680);
                }
                // resultIndex 0 picks the win text and 1 the loss text.
                drawOutlinedString(graphics,resultTexts[resultIndex],125,176
                        ,16776960,16711680);
                // The three dice are drawn at x 35, 70 and 105, y 70.
                for(int i=0,x,y=70;i<3;i++){
                    x=35*(i+1);
                    graphics.drawImage(dieImage,x,y,0);
                    // diceFaces[i] of 0 to 5 draws 1 to 6 pips on the die frame at x 35, 70 or 105.
                    switch(diceFaces[i]){
                        case 0:graphics.drawImage(pointImage,x+9,y+9,0); break;
                        case 1:
                            graphics.drawImage(pointImage,x+9,y+5,0);
                            graphics.drawImage(pointImage,x+9,y+14,0); break;
                        case 2:
                            graphics.drawImage(pointImage,x+9,y+9,0);
                            graphics.drawImage(pointImage,x+4,y+4,0);
                            graphics.drawImage(pointImage,x+14,y+14,0); break;
                        case 3:
                            graphics.drawImage(pointImage,x+4,y+4,0);
                            graphics.drawImage(pointImage,x+14,y+14,0);
                            graphics.drawImage(pointImage,x+4,y+14,0);
                            graphics.drawImage(pointImage,x+14,y+4,0); break;
                        case 4:
                            graphics.drawImage(pointImage,x+9,y+9,0);
                            graphics.drawImage(pointImage,x+4,y+4,0);
                            graphics.drawImage(pointImage,x+14,y+14,0);
                            graphics.drawImage(pointImage,x+4,y+14,0);
                            graphics.drawImage(pointImage,x+14,y+4,0); break;
                        case 5:
                            graphics.drawImage(pointImage,x+4,y+3,0);
                            graphics.drawImage(pointImage,x+14,y+3,0);
                            graphics.drawImage(pointImage,x+4,y+9,0);
                            graphics.drawImage(pointImage,x+14,y+9,0);
                            graphics.drawImage(pointImage,x+4,y+15,0);
                            graphics.drawImage(pointImage,x+14,y+15,0); break;
                    }
                }
            } return;
            case PHASE_BAD_BET:
                drawFrame(graphics, 10, 70, 156, 30);
                if(hero.money <= 0) drawOutlinedString(graphics, "去赚点钱再来找我!", 20, 75,
                        0,16711680);
                else if(betAmount==0)drawOutlinedString(graphics,"请下赌注!", 50, 75,
                        0,16711680);
                else drawOutlinedString(graphics,"你没有那么多现金!", 20, 75,
                        0,16711680);
                // This paint also advances the flow. After the message has shown for more than one
                // second since betErrorTime, it goes back to gamblePhase 51. With no money left it
                // first sets state 11 and releases images.
                if(System.currentTimeMillis()-betErrorTime>1000){
                    if(hero.money<=0){
                        state=11;
                        releaseImages();
                    }
                    gamblePhase=PHASE_BET;
                }
                return;
            default:return;
        }
    }

    private void paintCardGame(Graphics graphics) {
        int cellWidth,cellHeight,cellStartX,cellStartY;
        switch(gamblePhase){
            case PHASE_INTRO:
                drawFrame(graphics,5,20,166,130);
                drawOutlinedString(graphics,"六张牌有四张黑桃",25,35,0,16711680);
                drawOutlinedString(graphics,"两张红桃, 如果你能",25,55,0,16711680);
                if(withGirl){
                    drawOutlinedString(graphics,"翻开红桃, 就算你赢!",25,75,0,16711680);
                }else{
                    drawOutlinedString(graphics,"翻开红桃, 我赔你3",25,75,0,16711680);
                    drawOutlinedString(graphics,"倍赌资!",25,95,0,16711680);
                }
                drawOutlinedString(graphics,"5键确认,左软键返回",20,120,0,16711680);
                return;
            case PHASE_BET:{
                int x=(screenWidth2-boardImage.getWidth())>>1;
                int y=(screenHeight2-boardImage.getHeight())>>1;
                graphics.drawImage(boardImage,x,y,0);
                for(int i=0;i<5;i++){
                    graphics.setColor(105,0,140);
                    graphics.fillRect(x+9+15*i,y+12,14,22);
                    graphics.setColor(0);
                    graphics.drawRect(x+9+15*i,y+12,14,22);
                }
                for(int i=0;i<5;i++){
                    graphics.drawImage(digitImages[betDigits[i]],x+13+15*i,y+19,0);
                    if(i==digitIndex){
                        graphics.drawImage(cursorArrow,x+8+15*i,y-2-cursorArrow.getHeight(),0);
                        drawSprite(graphics,cursorArrow,x+8+15*i, y+2+boardImage.getHeight(), Sprite.TRANS_ROT180);
                    }
                }
            } return;
            case PHASE_PICK:
                cellWidth = cardBack.getWidth() << 1;
                cellHeight = cardBack.getHeight() << 1;
                // Cells are twice a card's size. Cursor 5 is column 1, row 1.
                cellStartX = (cursor - 1) % 3 * cellWidth;
                cellStartY = (cursor - 1) / 3 * cellHeight;
                // six face-down cards, two rows of three
                for(int singleRow = 0; singleRow < 2; singleRow++) {
                    for(int i = 0; i < 3; i++) {
                        graphics.drawImage(cardBack, 33 + cellWidth * i, 64 + singleRow * cellHeight, 0);
                    }
                }
                graphics.drawImage(cursorArrow,35+cellStartX,66+cellStartY+(cellHeight>>1)
                        ,0);
                drawSprite(graphics, cursorArrow, 35+cellStartX,
                        63+cellStartY-cursorArrow.getHeight(), Sprite.TRANS_ROT180);
                return;
            case PHASE_RESULT:
                drawFrame(graphics,0,100,176,40);
                if(withGirl){
                    paintGirlComment(graphics);
                }else{
                    drawOutlinedString(graphics,"任意键继续,左软键退出",5,112
                            ,0,16711680);
                }
                drawOutlinedString(graphics,resultTexts[resultIndex],125,176
                        ,16776960,16711680);
                // cardFaces uses the same win/loss index as resultTexts.
                graphics.drawImage(cardFaces[resultIndex],75,50,0);
                return;
            case PHASE_BAD_BET:
                drawFrame(graphics,20, 70,135,30);
                if(hero.money <= 0) drawOutlinedString(graphics, "去赚点钱再来找我!", 30, 78,
                        0,16711680);
                else if(betAmount==0)drawOutlinedString(graphics,"请下赌注!", 30, 78,
                        0,16711680);
                else drawOutlinedString(graphics,"你没有那么多现金!", 30, 78,
                        0,16711680);
                if(System.currentTimeMillis()-betErrorTime>1000){
                    if(hero.money<=0){
                        state=11;
                        releaseImages();
                    }
                    gamblePhase=PHASE_BET;
                }
                return;
            default:return;
        }
    }

    private void paintGirlComment(Graphics graphics){
        drawFrame(graphics,20,100,145,60);
        // girlId is 1-based, 1 to 3, so subtract one to index girlNames. complimentReplies
        // shares resultIndex with resultTexts.
        drawOutlinedString(graphics,girlNames[girlId-1]+":", 28,112
                ,0,16318711);
        drawOutlinedString(graphics,complimentReplies[resultIndex],35,132
                ,0,16318711);
    }

    private void paintDartsGame(Graphics graphics){
        graphics.setColor(0);
        graphics.fillRect(0,0,screenWidth2,screenHeight2);
        graphics.setColor(255,0,225);
        // Seven filled rings centred at (88, 68), radius 56 down to 8 in 8-px steps, each outlined
        // afterwards.
        graphics.fillArc(32,12,112,112,0,360);
        graphics.setColor(42,0,255);
        graphics.fillArc(40,20,96,96,0,360);
        graphics.setColor(0,144,255);
        graphics.fillArc(48,28,80,80,0,360);
        graphics.setColor(0,255,138);
        graphics.fillArc(56,36,64,64,0,360);
        graphics.setColor(0,154,226);
        graphics.fillArc(64,44,48,48,0,360);
        graphics.setColor(255,204,0);
        graphics.fillArc(72,52,32,32,0,360);
        graphics.setColor(16711680);
        graphics.fillArc(80,60,16,16,0,360);
        graphics.setColor(0);
        graphics.drawArc(32,12,112,112,0,360);
        graphics.drawArc(40,20,96,96,0,360);
        graphics.drawArc(48,28,80,80,0,360);
        graphics.drawArc(56,36,64,64,0,360);
        graphics.drawArc(64,44,48,48,0,360);
        graphics.drawArc(72,52,32,32,0,360);
        graphics.drawArc(80,60,16,16,0,360);
        // Draws one chip per remaining dart at x 115-30*i. Three darts fill x 25, 55 and 85; one
        // life leaves only 85.
        for (int i=dartsLeft;i>0;i--) graphics.drawImage(dartIcon,
                115-30*i,172,0);
        graphics.setColor(16777215);
        // Scores are indexed by darts left, so scores[2] belongs to the first dart and sits under
        // x 25. The total appears only once dartsLeft reaches 0.
        if(dartsLeft<3)graphics.drawString(""+dartScores[2]+",",25,150,0);
        if(dartsLeft<2)graphics.drawString(""+dartScores[1]+",",55,150,0);
        if(dartsLeft<1){
            graphics.drawString(""+dartScores[0],85,150,0);
            graphics.drawString(""+(dartScores[1]+dartScores[2]+dartScores[0])+"环"
                    ,120,150,0);
        }
        switch(gamblePhase){
            case PHASE_INTRO:
                if(withGirl){
                    drawFrame(graphics,5,25,155,80);
                    drawOutlinedString(graphics,"每人有三个飞标,比",15,35,0,16711680);
                    drawOutlinedString(graphics,"较双方的总环数.",15,55,0,16711680);
                    drawOutlinedString(graphics,"5键确认,左软键返回",10,75,0,16711680);
                }else{
                    // The 1000 cash minimum is checked only when withGirl is false.
                    if(hero.money<1000){
                        drawFrame(graphics,5,20,155,60);
                        drawOutlinedString(graphics,"您的现金不够!(玩飞标",10,35,0,16711680);
                        drawOutlinedString(graphics,"至少拥有现金1000元)",10,55,0,16711680);
                    }else{
                        drawFrame(graphics,5,20,155,100);
                        drawOutlinedString(graphics,"每人有三个飞标,比较",10,35,0,16711680);
                        drawOutlinedString(graphics,"双方的总环数,每输一",10,55,0,16711680);
                        drawOutlinedString(graphics,"环要赔对方100元钱.",10,75,0,16711680);
                        drawOutlinedString(graphics,"5键确认,左软键返回",10,95,0,16711680);
                    }
                }
                return;
            case PHASE_ROLL:
                if(dartTick>4) graphics.drawString(""+opponentScores[0]+",",25,175,0);
                if(dartTick>8) graphics.drawString(""+opponentScores[1]+",",55,175,0);
                if(dartTick>12) graphics.drawString(""+opponentScores[2]+",",85,175,0);
                if(dartTick > 15) {
                    graphics.drawString(""+(opponentScores[1]+opponentScores[2]+opponentScores[0])+"环"
                            ,120,175,0);
                }
                // dartTick advances once per paint while the opponent's throws are revealed.
                dartTick++;
                return;
            case PHASE_RESULT:
                // Frames 0 to 3 alternate two images on even and odd ticks, frame 4 shows
                // dartFrame3, and later frames show dartFrame4. dartTick advances once per
                // paint, so timing follows the repaint rate.
                if(dartTick < 4){
                    if((dartTick & 1) == 0){
                        graphics.drawImage(dartFrame1, aimX+41, aimY+12, 0);
                    }else{
                        graphics.drawImage(dartFrame2, aimX+41, aimY+12, 0);
                    }
                    graphics.setColor(0);
                    // Blacks out the score row from the column of dartScores[dartsLeft] rightward (x 25,
                    // 55, 85 for dartsLeft 2, 1, 0). This keeps the newest dart's score hidden for the
                    // first five frames of the throw animation.
                    graphics.fillRect(85-dartsLeft*30,150,100,20);
                }else if(dartTick<5){
                    graphics.drawImage(dartFrame3, aimX+41, aimY+12, 0);
                    graphics.setColor(0);
                    graphics.fillRect(85-dartsLeft*30,150,100,20);
                }else graphics.drawImage(dartFrame4, aimX+41, aimY+12, 0);
                dartTick++;
                return;
            case PHASE_AIM_X:
                // the aim swings back and forth horizontally
                if(aimX<=0){
                    aimForward =true;
                }
                if(aimX>=90){
                    aimForward =false;
                }
                if(aimForward){
                    // Each paint moves the aim 8 to 23 px. The sweep turns at 0 and 90
                    // horizontally and at 0 and 100 vertically, and can overshoot by one step.
                    aimX+=(random.nextInt()>>>1&15)+8;
                }else{
                    aimX-=(random.nextInt()>>>1&15)+8;
                }
                graphics.drawImage(aimImage,40+aimX, 62,0);
                drawOutlinedString(graphics,"按5键",125,160,0,16711680);
                drawOutlinedString(graphics,"横向瞄准！",110,180,0,16711680);
                return;
            case PHASE_AIM_Y:
                // the aim swings up and down
                if(aimY<=0){
                    aimForward =true;
                }
                if(aimY>=100){
                    aimForward=false;
                }
                if(aimForward){
                    aimY+=(random.nextInt()>>>1&15)+8;
                }else{
                    aimY-=(random.nextInt()>>>1&15)+8;
                }
                graphics.drawImage(aimImage,40+aimX,12+aimY,0);
                drawOutlinedString(graphics,"按5键",125,160,0,16711680);
                drawOutlinedString(graphics,"纵向瞄准！",110,180,0,16711680);
                return;
            case PHASE_DARTS_RESULT:
                // With a girl her comment opens a dialog, which leaves this screen before any key
                // reaches handleGambleKey, so the result is applied as the dialog opens.
                if(scoreDifference > 0){
                    drawFrame(graphics,20,20,135,60);
                    if(withGirl){ handleGambleKey(20); openDialog(girlNames[girlId-1]+"：","你玩的可真棒!",1);}
                    else{
                        drawOutlinedString(graphics,"恭喜,你赢了!",40,35,0,16711680);
                        // scoreDifference counts rings, and appending "00" shows it in yuan at 100 per
                        // ring, so 5 shows 500.
                        drawOutlinedString(graphics,"获得现金:"+scoreDifference+"00元!",30,55,
                                0,16711680);
                    }
                }else if(scoreDifference < 0){
                    drawFrame(graphics,20,25,135,60);
                    if(withGirl){ handleGambleKey(20); openDialog(girlNames[girlId-1]+"：","你水平真差!",1);}
                    else{
                        drawOutlinedString(graphics,"你输了!",65,35,0,16711680);
                        drawOutlinedString(graphics,"赔给对手:"+(-scoreDifference)+"00元!",30,55,
                            0,16711680);
                    }
                }else{
                    drawFrame(graphics,20,25,135,60);
                    if(withGirl){ handleGambleKey(20); openDialog(girlNames[girlId-1]+"：","我们水平差不多!",1);}
                    else{
                        drawOutlinedString(graphics,"双方打平!",50,35,0,16711680);
                        drawOutlinedString(graphics,"现金不变!",50,55,0,16711680);
                    }
                }
                graphics.setColor(16777215);
                graphics.drawString(""+opponentScores[0]+",",25,175,0);
                graphics.drawString(""+opponentScores[1]+",",55,175,0);
                graphics.drawString(""+opponentScores[2]+",",85,175,0);
                graphics.drawString(""+(opponentScores[1]+opponentScores[2]+opponentScores[0])+"环"
                        ,120,175,0);
                return;
            default:
        }
    }

    // random score for one dart, mostly between 7 and 10
    private int randomDartScore(){
        // Gives 10 with chance 2 in 10, 9 with 3 in 10, 8 and 7 with 2 in 10 each, and otherwise a
        // score of 3..9 from two 0..3 rolls plus 3.
        int i=(random.nextInt()>>>1)%10;
        int score=0;
        switch(i){
            case 0:case 1:score=10;break;
            case 2:case 3:case 4:score=9;break;
            case 5:case 6:score=8;break;
            case 7:case 8:score=7;break;
            case 9:score=(random.nextInt()>>>1&3)+(random.nextInt()>>>1&3)+3;break;
        }
        return score;
    }

    // score of a dart at (x, y): 10 in the bull, one less for each 8-pixel ring outward
    private int ringScore(int x,int y){
        // Offsets from the board centre (88,68), which is the middle of the 112-pixel rings drawn
        // by paintDartsGame. The aim is drawn at (40+x, 12+y), and its centre is taken as 7 pixels in.
        // Example: x=41, y=49 gives offsets 0,0 and scores 10.
        int j=88-x-7-40,k=68-y-7-12;
        // Example: offsets 12 and 16 give 400, which passes 64 * 2 * 2 = 256 but not 576, so the
        // score is 8. A point far off the board still scores 3.
        for(int i=7;i>=0;i--) if(j*j+k*k>=64*i*i) return 10-i;
        return 0;
    }


	private void drawRollResult(Graphics g) //画出摇巴子
	{
		// The transform alternates between Sprite.TRANS_NONE and Sprite.TRANS_MIRROR on every tick.
		drawSprite(g, cupFrames[0], 50, 50, (animTick & 1) << 1);
		// The outcome is only applied once 2.5 s have passed since roundEndTime.
		if((System.currentTimeMillis() - roundEndTime) > 2500L)
		{
			// The phase changes before scoring, so later paints show the result instead of judging
			// the roll again.
			gamblePhase = PHASE_RESULT;
			// cursor 1 wins on a total above 7 and 2 wins on 7 or less. Any other cursor
			// always loses.
			if(((diceFaces[0] + diceFaces[1] + diceFaces[2]) > 7 && cursor == 1) || (((diceFaces[0] + diceFaces[1] + diceFaces[2]) <= 7) && (cursor == 2)))
			{
				// Example: faces 2, 3 and 4 (3, 4 and 5 pips) sum to 9, which is above 7, so
				// choice 1 wins.
				resultIndex = 0;
				if(withGirl)
				{
					addCharm(1);
					addMood(2);
					switch (girlId)
					{
						case 1:
							addGirl1Affection(2);
							break;
						case 2:
							addGirl2Affection(2);
							break;
						case 3:
							addGirl3Affection(2);
							break;
					}
				}
				else
				{
					// Winnings are twice the stake already taken, a net gain of the stake.
					addMoney(betAmount * 2);
					if((random.nextInt() >>> 1 & 1) == 0)
						addMood(1);
				}
			}
			else
			{
				resultIndex = 1;
				if(withGirl)
					switch (girlId)
					{
						case 1:
							addGirl1Affection(-1);
							break;
						case 2:
							addGirl2Affection(-1);
							break;
						case 3:
							addGirl3Affection(-1);
							break;
					}
				else if((random.nextInt() >>> 1 & 1) == 0)
					addMood(-2);
			}
		}
	}

	private void initDanceJob()
	{
		// Resets the dance job for a new try. The images wait for the intro confirm.
		state = STATE_DANCE_JOB;
		jobPhase = PHASE_JOB_INTRO;
		imagesLoaded = false;
		// The arrow starts at x = -20, left of the screen, and moves right by arrowSpeed each frame.
		arrowX = -20;
		arrowActive = false;
		arrowPending = false;
		arrowCount = 0;
		jobScore = 0;
	}

	private void drawDanceJob(Graphics g)
	{
		switch (jobPhase)
		{
			case PHASE_JOB_INTRO:
				if(!imagesLoaded)
				{
					drawFrame(g, 0, 55, 176, 90);
					drawOutlinedString(g, "我们需要舞蹈演员", 40, 65, 0, 0xff0000);
					drawOutlinedString(g, "你要来试一下吗?", 40, 85, 0, 0xff0000);
					drawOutlinedString(g, "5键确认,左软键返回", 25, 115, 0, 0xff0000);
					g.drawImage(ownerPortrait, 5, 60, 0);
				}
				else
				{
					drawFrame(g, 0, 55, 176, 90);
					drawOutlinedString(g, "当箭头与箭头框重合", 15, 65, 0, 0xff0000);
					drawOutlinedString(g, "时按下对应的方向键", 15, 85, 0, 0xff0000);
					drawOutlinedString(g, "任意键开始", 50, 115, 0, 0xff0000);
				}
				break;
			case PHASE_JOB_PLAY:
				g.setColor(0);
				g.fillRect(0, 0, 176, 220);
				g.drawImage(danceBackground, 10, 62, 0);
				if(hitFlash)
				{
					g.drawImage(targetFrameHit, 70, 150, 0);
					hitFlash = false;
				}
				else
					g.drawImage(targetFrame, 70, 150, 0);
				// Arrows move only when painted, so their speed follows the repaint rate. An arrow
				// passing x 110 unanswered costs scaleByBonus(5).
				if(arrowActive)
				{
					g.drawImage(arrowImages[targetLane], arrowX, 160, 0);
					arrowX += arrowSpeed;
					if(arrowX > 110)
					{
						jobScore -= scaleByBonus(5);
						if(jobScore < 0)
							jobScore = 0;
						arrowActive = false;
					}
				}
				else
				{
					// A new arrow gets a random lane and a speed of 2..5. The 21st spawn ends the
					// round, so 20 arrows can score.
					targetLane = random.nextInt() >>> 1 & 3;
					arrowActive = true;
					arrowX = -20;
					arrowSpeed = (random.nextInt() >>> 1 & 3) + 2;
					arrowPending = true;
					arrowCount++;
					if(arrowCount > 20)
						jobPhase = PHASE_JOB_RESULT;
				}
				// On 6 of every 8 ticks the dancers are drawn as they are, and on the other 2
				// mirrored. dancerFrameMap has 16 entries, matching the & 0xf index.
				if((animTick & 7) < 6)
				{
					drawSprite(g, dancerFrames[dancerFrameMap[animTick & 0xf]], 68, 40, Sprite.TRANS_NONE);
					drawSprite(g, dancerFrames[dancerFrameMap[animTick & 0xf]], 18, 40, Sprite.TRANS_NONE);
					drawSprite(g, dancerFrames[dancerFrameMap[animTick & 0xf]], 118, 40, Sprite.TRANS_NONE);
				}
				else
				{
					drawSprite(g, dancerFrames[dancerFrameMap[animTick & 0xf]], 18, 40, Sprite.TRANS_MIRROR);
					drawSprite(g, dancerFrames[dancerFrameMap[animTick & 0xf]], 68, 40, Sprite.TRANS_MIRROR);
					drawSprite(g, dancerFrames[dancerFrameMap[animTick & 0xf]], 118, 40, Sprite.TRANS_MIRROR);
				}
				g.setColor(1048575);
				g.drawString("赚得:" + jobScore, 110, 180, 0);
				break;
			case PHASE_JOB_RESULT:
				drawFrame(g, 0, 60, 176, 55);
				// The grade thresholds are scaled like the mood and charm checks in
				// handleDanceJobKey.
				if(jobScore > scaleByBonus(100))
					drawOutlinedString(g, "跳得真棒!", 40, 70, 0, 0xff0000);
				else if(jobScore > scaleByBonus(20))
					drawOutlinedString(g, "跳的还行!", 40, 70, 0, 0xff0000);
				else
					drawOutlinedString(g, "跳的太差了!", 40, 70, 0, 0xff0000);
				drawOutlinedString(g, "得到现金:" + jobScore + "元", 40, 90, 0, 0xff0000);
				g.drawImage(ownerPortrait, 5, 65, 0);
				break;
		}
	}

	private void checkDanceHit()
	{
		// Called only when the matching key was pressed. arrowX 78..80 earns scaleByBonus(10),
		// 75..89 earns scaleByBonus(5), and anything else costs 5 scaled. For example, arrowX 79
		// with mood 40..80 and charm 16 or less adds 10.
		if(arrowX > 77 && arrowX < 81)
		{
			hitFlash = true;
			jobScore += scaleByBonus(10);
		}
		else if(arrowX > 74 && arrowX < 90)
		{
			hitFlash = true;
			jobScore += scaleByBonus(5);
		}
		else
		{
			jobScore -= scaleByBonus(5);
			if(jobScore < 0)
				jobScore = 0;
		}
	}

	private void initBartenderJob()
	{
		state = STATE_BARTENDER_JOB;
		jobPhase = PHASE_JOB_INTRO;
		imagesLoaded = false;
		cursor = 0;
		pour1 = 0;
		pour2 = 0;
		pour3 = 0;
		pouring = false;
		shakeDown = true;
		shakeOffset = 0;
		targetShare1 = (random.nextInt() >>> 1 & 7) + 1;
		// targetShare1 is 1..8, so targetShare2 is 1..(9 - targetShare1) and targetShare3 is at least 1. The three
		// always sum to 10; for example A=3 and B=4 gives C=3.
		targetShare2 = (random.nextInt() >>> 1) % (9 - targetShare1) + 1;
		targetShare3 = 10 - targetShare1 - targetShare2;
		jobScore = 0;
	}

	private void drawBartenderJob(Graphics g)
	{
		switch (jobPhase)
		{
			case PHASE_JOB_INTRO:
				if(!imagesLoaded)
				{
					drawFrame(g, 0, 55, 176, 90);
					drawOutlinedString(g, "我们需要调酒师,", 40, 65, 0, 0xff0000);
					drawOutlinedString(g, "你要来试一下吗?", 40, 85, 0, 0xff0000);
					drawOutlinedString(g, "5键确认,左软键返回", 30, 115, 0, 0xff0000);
					g.drawImage(ownerPortrait, 5, 60, 0);
				}
				else
				{
					drawFrame(g, 0, 55, 176, 110);
					drawOutlinedString(g, "按照左边提示的比例,", 15, 65, 0, 0xff0000);
					drawOutlinedString(g, "选择好要倒酒的瓶子,", 15, 85, 0, 0xff0000);
					drawOutlinedString(g, "按5键倒酒!", 15, 105, 0, 0xff0000);
					drawOutlinedString(g, "任意键开始", 50, 135, 0, 0xff0000);
				}
				break;
			case PHASE_JOB_PLAY:
				g.setColor(0x5100);
				g.fillRect(0, 0, screenWidth2, screenHeight2);
				g.setColor(0xffff00);
				g.drawString("" + targetShare1, 2, 20, 0);
				g.drawString("" + targetShare2, 2, 70, 0);
				g.drawString("" + targetShare3, 2, 120, 0);
				for(int j = 0; j < 3; j++)
					g.drawImage(bottleImages[j], 110 - ((cursor == j) ? 21 : 0), 10 + 50 * j, 0);
				g.drawImage(shakerImage, 64, 41 + cursor * 50, 0);
				// The shaker's gauge beside the selected bottle shows the total poured.
				g.fillRect(53, 86 + cursor * 50 - (pour2 + pour3 + pour1), 5, (pour2 + pour3 + pour1));
				g.drawImage(gaugeImage, 45, 46 + cursor * 50, 0);
				if(pouring)
					g.drawImage(pourImage, 77, 24 + cursor * 50, 0);
				g.setColor(0xff0000);
				// The left gauges show each bottle's pour as a bar of that many pixels.
				g.fillRect(33, 43 - pour1, 5, pour1);
				g.fillRect(33, 93 - pour2, 5, pour2);
				g.fillRect(33, 143 - pour3, 5, pour3);
				for(int j = 0; j < 3; j++)
					g.drawImage(gaugeImage, 25, 3 + 50 * j, 0);
				break;
			case PHASE_JOB_RESULT:
				g.setColor(0x5100);
				g.fillRect(0, 0, screenWidth2, screenHeight2);
				g.setColor(0xff0000);
				g.fillRect(33, 43 - pour1, 5, pour1);
				g.fillRect(33, 93 - pour2, 5, pour2);
				g.fillRect(33, 143 - pour3, 5, pour3);
				for(int j = 0; j < 3; j++)
					g.drawImage(gaugeImage, 25, 3 + 50 * j, 0);
				g.drawImage(cocktailImage, 85, 70, 0);
				// Grades: 200 is perfect, then 100 and up, 40 and up, and below 40.
				if(jobScore == 200)
					drawOutlinedString(g, "调出极品鸡尾酒", 40, 160, 0, 0xffff00);
				else if(jobScore >= 100)
					drawOutlinedString(g, "调出高级鸡尾酒", 40, 160, 0, 0xffff00);
				else if(jobScore >= 40)
					drawOutlinedString(g, "调出普通鸡尾酒", 40, 160, 0, 0xffff00);
				else
					drawOutlinedString(g, "不知调出什么", 40, 160, 0, 0xffff00);
				drawOutlinedString(g, "获得现金" + scaleByBonus(jobScore) + "元", 40, 180, 0, 0xffff00);
				break;
			case PHASE_SHAKE:
				g.setColor(0x5100);
				g.fillRect(0, 0, screenWidth2, screenHeight2);
				g.setColor(0xff0000);
				g.fillRect(33, 43 - pour1, 5, pour1);
				g.fillRect(33, 93 - pour2, 5, pour2);
				g.fillRect(33, 143 - pour3, 5, pour3);
				for(int j = 0; j < 3; j++)
					g.drawImage(gaugeImage, 25, 3 + 50 * j, 0);
				if((System.currentTimeMillis() - roundEndTime) < 1700L)
					g.drawImage(shakerImage, 90, 70 + shakeOffset, 0);
				shakeOffset += shakeDown ? 4 : -4;
				shakeDown = !shakeDown;
				if((System.currentTimeMillis() - roundEndTime) > 2000L)
				{
					// score falls with the distance of each pour from its target share
					jobPhase = PHASE_JOB_RESULT;
					// Example: shares 3, 4 and 3 target 12, 16 and 12. Pours 14, 16 and 10 give
					// 170 - 32 - 0 - 16 = 122, plus 10 for the exact middle pour, so 132. The
					// first bottle's error weighs double.
					jobScore = 170 - (Math.abs(pour1 - (targetShare1 << 2)) << 4) - (Math.abs(pour2 - (targetShare2 << 2)) << 3) - (Math.abs(pour3 - (targetShare3 << 2)) << 3);
					if(pour1 == (targetShare1 << 2))
						jobScore += 10;
					if(pour2 == (targetShare2 << 2))
						jobScore += 10;
					if(pour3 == (targetShare3 << 2))
						jobScore += 10;
					if(jobScore < 0)
						jobScore = 0;
				}
				break;
		}
	}

	private void createShopMenu()
	{
		String[][] menus =
			{
				barItems, drinkItemsB, drinkItemsC
			};
		state = STATE_SHOP;
		// shopType must be 1..3, since it picks the row of menus. 0 or anything above 3 throws an
		// index error.
		shopMenu = new Menu(null, menus[shopType - 1], 0, 30, 5, 1, 100);
		shopMenu.mode = 1;
		shopMenu.prepare();
		shopMenu.centerHorizontally();
	}

	private void checkGameOver()
	{
		// Runs each frame in state 11 while stamina is under 10. Mood falls once every 64 ticks,
		// and charm once every 128 ticks, at tick 100 of the cycle.
		if((animTick & 63) == 0)
			addMood(-1);
		if((animTick & 127) == 100)
			addCharm(-1);
		// The game ends only when both stamina and mood are at zero.
		if(hero.stamina <= 0 && hero.mood <= 0)
		{
			// The game-over screen loads /over.png from commonLoader after the map images are
			// freed.
			gameOverTicks = 0;
			state = STATE_GAMEOVER;
			repaint();
			clearImages();
			System.gc();
			gameOverImage = commonLoader.loadImage("/over.png");
		}
	}

	private void decayMoodAndCharm()
		{
			// With cash under 10, mood falls once every 128 ticks and charm once every 256.
			if((animTick & 127) == 0)
				addMood(-1);
			if((animTick & 255) == 30)
				addCharm(-1);
		}

		private void releaseImages()
		{
			gameBackground = null;
			cupFrames = null;
			cursorArrow = null;
			boardImage = null;
			dieImage = null;
			pointImage = null;
			choiceMarker = null;
			digitImages = null;
			cardFaces = null;
			cardBack = null;
			danceBackground = null;
			arrowImages = null;
			targetFrame = null;
			targetFrameHit = null;
			dancerFrames = null;
			dartIcon = null;
			aimImage = null;
			dartFrame1 = null;
			dartFrame2 = null;
			dartFrame3 = null;
			dartFrame4 = null;
			cocktailImage = null;
			bottleImages = null;
			shakerImage = null;
			pourImage = null;
			gaugeImage = null;
			System.gc();
		}

		private void addMoney(int amount)
		{
			// Cash stays within 0..999999, so a loss never makes it negative.
			hero.money += amount;
			if(hero.money > 999999L)
				hero.money = 999999;
			if(hero.money < 0L)
				hero.money = 0;
		}

		private void addStamina(int amount)
		{
			// Stamina, charm and mood are each held within 0..100 by their helpers.
			hero.stamina += amount;
			if(hero.stamina > 100)
				hero.stamina = 100;
			if(hero.stamina < 0)
				hero.stamina = 0;
		}

		private void addCharm(int amount)
		{
			hero.charm += amount;
			if(hero.charm > 100)
				hero.charm = 100;
			if(hero.charm < 0)
				hero.charm = 0;
		}

		private void addMood(int amount)
		{
			hero.mood += amount;
			if(hero.mood > 100)
				hero.mood = 100;
			if(hero.mood < 0)
				hero.mood = 0;
		}

		private void showGirlWon()
		{
			// Counts the win and shows state 103 with one portrait per girl won. At the third win
			// the map caches are freed first.
			girlsCollected++;
			state = STATE_GIRL_WON;
			girlWonImage1 = commonLoader.loadImage("/v1.png");
			if(girlsCollected > 1)
				girlWonImage2 = commonLoader.loadImage("/v2.png");
			if(girlsCollected > 2)
			{
				clearCache();
				clearImages();
				System.gc();
				girlWonImage3 = commonLoader.loadImage("/v3.png");
			}
			// keyPressed ignores keys for 3 s from this moment.
			girlWonTime = System.currentTimeMillis();
		}

		private void addGirl1Affection(int amount)
		{
			// At the cap the call returns before adding, so girlWonPending is set only on the
			// step that reaches 100. Losses are also ignored while the stat is at 100.
			if(hero.girl1Affection == 100)
				return;
			hero.girl1Affection += amount;
			if(hero.girl1Affection >= 100)
			{
				hero.girl1Affection = 100;
				girlWonPending = true;
			}
			if(hero.girl1Affection < 0)
				hero.girl1Affection = 0;
		}

		private void addGirl2Affection(int amount)
		{
			if(hero.girl2Affection == 100)
				return;
			hero.girl2Affection += amount;
			if(hero.girl2Affection >= 100)
			{
				hero.girl2Affection = 100;
				girlWonPending = true;
			}
			if(hero.girl2Affection < 0)
				hero.girl2Affection = 0;
		}

		private void addGirl3Affection(int amount)
		{
			if(hero.girl3Affection == 100)
				return;
			hero.girl3Affection += amount;
			if(hero.girl3Affection >= 100)
			{
				hero.girl3Affection = 100;
				girlWonPending = true;
			}
			if(hero.girl3Affection < 0)
				hero.girl3Affection = 0;
		}

		private boolean hasEnoughMoney(int amount)
		{
			if(hero.money >= amount)
				return true;
			// onDate is used once, to show the ticket message, and is then cleared.
			if(onDate)
			{
				onDate = false;
				openDialog("现金不足!", "不够买两张门票!", 2);
			}
			else
				openDialog("对不起!", "您的现金不够!", 2);
			return false;
		}

		// loads an image once and shares it between entries with the same name
		private void cacheImage(String name, int x, int y)
		{
			// Searches the entries filled so far for the same name.
			int found = -1;
			for(int i = 0; i < bgCount; i++)
				if(name.compareTo(bgNames[i]) == 0)
				{
					found = i;
					break;
				}
			// A repeated name still takes a new slot and only reuses the Image. bgCount must stay
			// below bgCacheSize.
			if(found == -1)
			{
				bgNames[bgCount] = name;
				bgImages[bgCount] = packLoader.loadImage(name);
			}
			else
			{
				bgNames[bgCount] = name;
				bgImages[bgCount] = bgImages[found];
			}
			bgX[bgCount] = x;
			bgY[bgCount] = y;
			bgCount++;
		}

		private void offerJob(int job)
		{
			state = STATE_JOB_OFFER;
			jobType = job;
		}

		private Music barMusic(int bar)
		{
			// Returns null for any number outside 1..8.
			switch (bar)
			{
				case 1:
					return bar1Music;
				case 2:
					return bar2Music;
				case 3:
					return bar3Music;
				case 4:
					return bar4Music;
				case 5:
					return bar5Music;
				case 6:
					return bar6Music;
				case 7:
					return bar7Music;
				case 8:
					return bar8Music;
			}
			return null;
		}

		// scales a reward by the player's mood and charm
		private int scaleByBonus(int amount)
		{
			// Mood under 40 cuts the amount by 20%, and mood above 80 adds 20%. Charm above 16
			// multiplies by charm / 16. Example: 120 with mood 90 and charm 32 gives 144, then
			// 288.
			int scaled = amount;
			if(hero.mood < 40)
				scaled = (scaled * 800) / 1000;
			if(hero.mood > 80)
				scaled = (scaled * 1200) / 1000;
			if(hero.charm > 16)
				scaled = ((hero.charm << 6) * scaled) >> 10;
			return scaled;
		}

	// removes the role from the role list and deletes its own record store
	public void deleteRole(String role)
	{
		// Rebuilds the role list without the role: reads all labels, deletes store RLS, recreates
		// it with the others (which renumbers their ids from 1), and deletes the role's own store.
		int count = 0;
		int kept = 0;
		try
		{
			RecordStore store = RecordStore.openRecordStore("RLS", true);
			count = store.getNumRecords();
			if(count <= 0)
			{
				store.closeRecordStore();
				return;
			}
			// Sized for one label fewer, since one label is expected to match the role.
			recordNames = new String[count - 1];
			for(int i = 0; i < count; i++)
			{
				byte[] record = store.getRecord(i + 1);
				ByteArrayInputStream byteStream = new ByteArrayInputStream(record);
				DataInputStream dataStream = new DataInputStream(byteStream);
				String roleName = dataStream.readUTF();
				dataStream.close();
				byteStream.close();
				if(!GameCanvas.getSegment(roleName, 1, " ").equals(role))
				{
					recordNames[kept] = roleName;
					kept++;
				}
			}
			store.closeRecordStore();
			RecordStore.deleteRecordStore("RLS");
		}
		catch (Exception e)
		{}
		try
		{
			RecordStore store = RecordStore.openRecordStore("ROLE" + role, true);
			store.closeRecordStore();
			RecordStore.deleteRecordStore("ROLE" + role);
		}
		catch (Exception e)
		{}
		try
		{
			RecordStore store = RecordStore.openRecordStore("RLS", true);
			for(int i = 0; i < recordNames.length; i++)
			{
				ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
				DataOutputStream dataStream = new DataOutputStream(byteStream);
				dataStream.writeUTF(recordNames[i]);
				byte[] bytes = byteStream.toByteArray();
				store.addRecord(bytes, 0, bytes.length);
				dataStream.close();
				byteStream.close();
			}
			store.closeRecordStore();
		}
		catch (Exception e)
		{}
	}

}

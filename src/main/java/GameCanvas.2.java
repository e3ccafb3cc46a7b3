import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends GameCanvas2 implements Runnable, Listener, CommandListener
{
    static final String[] barItems = {"\u77ff\u6cc9\u6c34\uff0d" + "10" + "元", "\u5564\u9152\uff0d\uff0d" + "20" + "元", "\u6c49\u5821\uff0d\uff0d" + "30" + "元", "\u5a01\u58eb\u5fcc\uff0d" + "50" + "元", "\u829d\u534e\u58eb\uff0d" + "100" + "元"};
    static final String[] girlNames = {"\u62dc\u91d1\u5973", "\u683c\u8c03\u5973", "\u6e29\u67d4\u5973"};
    static final String[] giftReplies = 
    {
        "\u9001\u7ed9\u6211\u5417\uff1f\u6211\u597d\u559c\u6b22\uff01", 
        "\u54c8\uff0c" + "你" + "还算了解我！", 
        "\u54e6\uff0c\u8c22\u8c22" + "你" + "的礼物！"
    };
    static final String[] performanceNames = {"\u8273\u821e\u8868\u6f14", "\u9f13\u624b\u8868\u6f14", "\u6b4c\u624b\u6f14\u51fa", "\u8db3\u7403\u6bd4\u8d5b", "\u4eac\u5267", "\u7535\u5f71", "\u53e6\u7c7b\u65f6\u5c1a"};
    /**
     * State -1 ends run and turns the notify and key handlers into no-ops.
     */
    static byte state;
    byte previousState;
    byte displayFlags;
    byte contestFlags;
    static final Font smallFont = Font.getFont(0, 1, 8);
    public static int frameDelay;
    static ResourceLoader packLoader;
    static ResourceLoader commonLoader;
    static ResourceLoader musicLoader;
    public static int screenWidth;
    public static int screenHeight;
    static String newline = " ";
    static Image bitmap;
    static Image mainImage;
    static Image[] rectImages;
    static Image menuBackground;
    static Image menuFrame;
    static Image menuTitle;
    static Image faceImage;
    static Image resultImage;
    static Image resultBanner;
    static Image resultPortrait;
    static Image menuCursor;
    static Image menuIcon;
    static Image menuArrow;
    static Image menuPanel;
    static Image menuLogo;
    static Image menuButton;
    static Image handImage;
    static Image backdropImage;
    static Image foregroundImage;
    static Image frameImage;
    static Image panelImage;
    static Image panelAltImage;
    static Image cpImage;
    static Image portraitImage;
    static Image effectImage;
    static Image iconImage;
    static Image[] faceImages;
    static Image tipImage;
    static Image tipFrame;
    static Image tipPortrait;
    Menu statusMenu;
    Menu itemMenu;
    Menu infoMenu;
    Menu actionMenu;
    Menu barMenu;
    Menu giftMenu;
    Menu showMenu;
    Menu talkMenu;
    Menu dateMenu;
    Menu optionSubMenu;
    static byte[] settings = new byte[2];
    boolean newGame;
    int savedCounter;
    int savedTotal;
    int stepCounter;
    int tickCount;
    static int contestChoice;
    int cursor;
    boolean messageShown;
    int[] statValues;
    int selectedIndex;
    int trainingType;
    boolean storyFlag;
    boolean bonusFlag;
    int mapId;
    long messageTime;
    boolean contestRunning;
    int scoreFirst;
    int scoreSecond;
    int scoreThird;
    long trainingStartTime;
    boolean trainingStarted;
    boolean trainingDone;
    boolean busy;
    boolean trainingBonus;
    int savedProgress;
    int savedStage;
    int selectedEvent;
    int creditsY;
    boolean pendingStage;
    boolean mapLoaded;
    public int resultValue;
    int changesSinceSave;
    int gameOverTicks;
    boolean loadedGame;
    Command command;
    static byte[] mapData;
    Image[] tileImages;
    Image tilesetImage;
    static Player player;
    /**
     * Capacity 40, with slot 0 reserved for the player.
     */
    static Player[] actors = new Player[40];
    static int actorCount;
    static byte walkStep = 2;
    static int cameraX;
    static int cameraY;
    String mapName;
    String[] eventTexts;
    int[] eventIds;
    static int mapWidth;
    static int mapHeight;
    static int tileWidth;
    static int tileHeight;
    int visibleCols;
    int visibleRows;
    static byte cacheCount;
    static byte cacheSize = 50;
    /**
     * actorNames and bitmaps are parallel arrays of cacheSize entries, counted by cacheCount.
     */
    static String[] actorNames = new String[cacheSize];
    static Image[][] bitmaps = new Image[cacheSize][1];
    int readPos;
    static int frameCount;
    static int animCount;
    String packName;
    String backgroundName;
    String loadedPack;
    int eventIndex;
    int mapFlag;
    String roleName;
    long contestEndTime;
    long endingTime;
    int moveCount;
    static byte effectCacheSize = 20;
    static Image[] effectImages = new Image[effectCacheSize];
    Menu popupMenu;
    static Menu messageMenu;
    Menu optionMenu;
    private static int eventStep;
    private static Vector eventQueue;
    public static int loadState;
    String pendingMapName;
    public boolean running;
    public Actor actor3;
    public Actor actor4;
    public Actor actor0;
    public Actor actor2;
    public Actor actor1;
    public Actor actor5;
    public Actor actor6;
    public Actor actor7;
    public Actor actor8;
    public Actor actor9;
    /**
     * Indexed [x][y] and sized mapWidth by mapHeight by loadLevel.
     */
    byte[][] groundLayer;
    byte[][] objectLayer;
    int tilesetColumns;
    
    public void run()
    {
        while (this.running && GameCanvas.state != -1)
        {
            final long currentTimeMillis = System.currentTimeMillis();
            this.step();
            ++GameCanvas.frameCount;
            ++GameCanvas.animCount;
            switch (GameCanvas.state)
            {
                case 15:
                {
                    // Scrolls 2 pixels per frame down to -690, e.g. 345 frames from 0.
                    if (this.creditsY > -690)
                    {
                        this.creditsY -= 2;
                        break;
                    }
                    break;
                }
                case 11:
                {
                    this.tickPlayer();
                    if (GameCanvas.player.health < 10)
                    {
                        this.checkGameOver();
                    }
                    if (GameCanvas.player.money < 10L)
                    {
                        this.updateTimers();
                    }
                    this.updateWaiting(GameCanvas.player);
                    // Index 0 is the player, already updated above. Only on-screen actors are
                    // updated.
                    for (int i = 1; i < GameCanvas.actorCount; ++i)
                    {
                        if (isOnScreen(GameCanvas.actors[i]))
                        {
                            this.updateActor(GameCanvas.actors[i]);
                        }
                    }
                    ++this.tickCount;
                    break;
                }
                case 100:
                {
                    // Loading is spread over frames 15, 25 and 31 onward. packLoader must already
                    // be set before frame 15.
                    if (GameCanvas.frameCount == 15)
                    {
                        GameCanvas.bitmap = GameCanvas.packLoader.loadImage("/sp.png");
                        GameCanvas.musicLoader = new ResourceLoader("/mu.pak", true);
                    }
                    if (GameCanvas.frameCount == 25)
                    {
                        GameCanvas.commonLoader = new ResourceLoader("/co.pak", true);
                        GameCanvas.bitmap = GameCanvas.packLoader.loadImage("/m8.png");
                    }
                    // commonLoader from frame 25 must exist before rect.png is read. This block
                    // runs on every frame above 30 for as long as state stays 100.
                    if (GameCanvas.frameCount > 30)
                    {
                        GameCanvas.mainImage = GameCanvas.packLoader.loadImage("/m.png");
                        GameCanvas.rectImages = GameCanvas2.splitSprites(GameCanvas.commonLoader.loadImage("/rect.png"), 7, 7);
                        this.actor0 = new Actor("/1.mid", 1);
                        this.actor2 = new Actor("/2.mid", 1);
                        this.actor3 = new Actor("/main.mid", 1);
                        this.actor1 = new Actor("/3.mid", 1);
                        this.actor4 = new Actor("/0.mid", 1);
                        this.actor5 = new Actor("/4.mid", 1);
                        this.actor6 = new Actor("/5.mid", 1);
                        this.actor7 = new Actor("/6.mid", 1);
                        this.actor8 = new Actor("/7.mid", 1);
                        this.actor9 = new Actor("/8.mid", 1);
                        GameCanvas.musicLoader = null;
                        System.gc();
                        this.initMenus();
                    }
                    this.repaint();
                    break;
                }
                case 102:
                {
                    ++this.gameOverTicks;
                    break;
                }
                case 113:
                {
                    if (this.contestRunning)
                    {
                        switch (GameCanvas.contestChoice)
                        {
                            case 0:
                            {
                                ++this.scoreFirst;
                                break;
                            }
                            case 1:
                            {
                                ++this.scoreSecond;
                                break;
                            }
                            case 2:
                            {
                                ++this.scoreThird;
                                break;
                            }
                        }
                        // A contestChoice outside 0 to 2 adds to no score. The contest ends once
                        // the three scores total 40.
                        if (this.scoreFirst + this.scoreSecond + this.scoreThird >= 40)
                        {
                            this.contestRunning = false;
                            this.contestFlags = 64;
                            this.contestEndTime = System.currentTimeMillis();
                        }
                    }
                    break;
                }
                case 105:
                {
                    this.updateCursor();
                    break;
                }
            }
            this.repaintIfActive();
            try
            {
                // Sleeps for whatever is left of frameDelay. With a 50 ms delay and a 20 ms step
                // that is 30 ms. If the step overruns, the argument is negative and Thread.sleep
                // throws IllegalArgumentException. The empty catch absorbs it and the next frame
                // starts at once.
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
        // && binds tighter than ||, so this reads as "state is not 101, 38 or 39, or actor3 is
        // null". Only when actor3 exists in those states is actor3 stopped.
        if (GameCanvas.state != 101 && GameCanvas.state != 38 && GameCanvas.state != 39 || this.actor3 == null)
        {
            // State 105, current or remembered, stops actor4. Otherwise the object getMenu returns
            // for the current map is stopped, and only when mapId is positive.
            if (GameCanvas.state != 105 && this.previousState != 105)
            {
                if (this.mapId > 0)
                {
                    this.getMenu(this.mapId).stop();
                }
            }
            else
            {
                this.actor4.stop();
            }
        }
        else
        {
            this.actor3.stop();
        }
    }
    
    protected void showNotify()
    {
        if (GameCanvas.state == -1)
        {
            return;
        }
        // Playback resumes only when settings[0] is positive.
        if (GameCanvas.settings[0] > 0)
        {
            if (GameCanvas.state != 105 && this.previousState != 105)
            {
                if (GameCanvas.state != 101 && GameCanvas.state != 38 && GameCanvas.state != 39)
                {
                    // State 100 is skipped here.
                    if (GameCanvas.state != 100 && this.mapId > 0)
                    {
                        this.getMenu(this.mapId).play(true);
                    }
                }
                else
                {
                    this.actor3.play(true);
                }
            }
            else
            {
                this.actor4.play(true);
            }
        }
        // Clears the held flags so that a key released while the canvas was hidden does not stay
        // pressed.
        GameCanvas2.upHeld = false;
        GameCanvas2.downHeld = false;
        GameCanvas2.leftHeld = false;
        GameCanvas2.rightHeld = false;
        GameCanvas2.fireHeld = false;
        GameCanvas2.softHeld = false;
        // Returning to state 11 or 105 records it in previousState and opens the main menu.
        if (GameCanvas.state == 11)
        {
            this.previousState = 11;
            this.showMainMenu();
        }
        if (GameCanvas.state == 105)
        {
            this.previousState = 105;
            this.showMainMenu();
        }
    }
    
    public static int stringWidth(final String s, final Font font)
    {
        // Sums per-character widths. An empty string gives 0.
        int n = 0;
        for (int i = 0; i < s.length(); ++i)
        {
            n += font.charWidth(s.charAt(i));
        }
        return n;
    }
    
    public static void drawImage(final Graphics graphics, final Image image, final int n, final int n2)
    {
        // A null image is skipped. Anchor 20 is Graphics.TOP | Graphics.LEFT.
        if (image != null)
        {
            graphics.drawImage(image, n, n2, 20);
        }
    }
    
    // Draws the text four times offset by one pixel in the outline colour, then once on top
    public static void drawOutlinedString(final Graphics graphics, final String s, final int n, final int n2, final int color, final int color2)
    {
        graphics.setColor(color);
        graphics.drawString(s, n - 1, n2, 20);
        graphics.drawString(s, n + 1, n2, 20);
        graphics.drawString(s, n, n2 - 1, 20);
        graphics.drawString(s, n, n2 + 1, 20);
        graphics.setColor(color2);
        graphics.drawString(s, n, n2, 20);
    }
    
    public static String[] wrapText(final String s, final int n)
    {
        int i = 0;
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        final Vector vector = new Vector();
        // The appended '\n' flushes the last line. "ab\ncd" gives {"ab", "cd"}, and "ab\n" gives
        // {"ab", ""}.
        final String string = s + '\n';
        while (i < string.length())
        {
            n4 += GameCanvas.smallFont.charWidth(string.charAt(i));
            // A line is cut before the character that brings the running width to n or more. That
            // character begins the next line.
            if (n4 >= n || string.charAt(i) == '\n')
            {
                vector.addElement(new String(string.substring(n3, i)));
                n3 = i;
                // A newline is dropped from the text rather than carried into the next line.
                if (string.charAt(i) == '\n')
                {
                    ++n3;
                }
                ++n2;
                n4 = 0;
            }
            ++i;
        }
        final String[] array = new String[vector.size()];
        for (int j = 0; j < vector.size(); ++j)
        {
            array[j] = (String)vector.elementAt(j);
        }
        return array;
    }
    
    public void startGame(final boolean b) 
    {
        this.loadScene("");
        this.actor3.stop();
        GameCanvas.packLoader = new ResourceLoader("/oe.pak", true);
        GameCanvas.panelImage = GameCanvas.packLoader.loadImage("/pa.png");
        GameCanvas.panelAltImage = GameCanvas.packLoader.loadImage("/pa1.png");
        GameCanvas.cpImage = GameCanvas.packLoader.loadImage("/cp.png");
        GameCanvas.handImage = GameCanvas.packLoader.loadImage("/hand.png");
        GameCanvas.player = new Player(0, 0);
        GameCanvas.player.direction = 1;
        this.running = true;
        GameCanvas.cameraY = 0;
        GameCanvas.cameraX = 0;
        GameCanvas.state = 13;
        this.repaintIfActive();
        this.initLists();
        if (b)
        {
            try
            {
                final RecordStore open = RecordStore.openRecordStore("ROLE" + this.roleName, true);
                // An empty store counts as a new game. This path closes the store and returns
                // before the System.gc below.
                if (open.getNumRecords() <= 0)
                {
                    this.newGame = true;
                    this.loadResourcePack("/1.pak");
                    this.showScene("/1.s");
                    GameCanvas.loadState = 3;
                    if (GameCanvas.settings[0] > 0)
                    {
                        this.actor0.play(true);
                    }
                    open.closeRecordStore();
                    return;
                }
                else
                {
                    GameCanvas.loadState = 5;
                    GameCanvas.eventQueue.removeAllElements();
                    // A value that cannot equal a pack path makes loadResourcePack reopen /1.pak
                    // instead of returning early.
                    this.loadedPack = " ";
                    this.loadScene("");
                    this.repaintIfActive();
                    // Fields are read in exactly the order saveGame writes them: one long, six
                    // shorts, five booleans, then four shorts, 33 bytes in all. A change on either
                    // side must be mirrored on the other.
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(open.getRecord(1));
                    DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
                    GameCanvas.player.money = dataInputStream.readLong();
                    GameCanvas.player.health = dataInputStream.readShort();
                    GameCanvas.player.knowledge = dataInputStream.readShort();
                    GameCanvas.player.charm = dataInputStream.readShort();
                    GameCanvas.player.fitness = dataInputStream.readShort();
                    GameCanvas.player.mood = dataInputStream.readShort();
                    GameCanvas.player.reputation = dataInputStream.readShort();
                    GameCanvas.player.hasJob = dataInputStream.readBoolean();
                    GameCanvas.player.hasHouse = dataInputStream.readBoolean();
                    GameCanvas.player.hasCar = dataInputStream.readBoolean();
                    this.storyFlag = dataInputStream.readBoolean();
                    this.bonusFlag = dataInputStream.readBoolean();
                    this.savedProgress = dataInputStream.readShort();
                    this.savedStage = dataInputStream.readShort();
                    this.savedCounter = dataInputStream.readShort();
                    this.savedTotal = dataInputStream.readShort();
                    this.loadedGame = true;
                    GameCanvas.eventStep = 0;
                    this.loadResourcePack("/1.pak");
                    this.showScene("/0.s");
                    dataInputStream.close();
                    byteArrayInputStream = null;
                    dataInputStream = null;
                    open.closeRecordStore();
                }
            }
            catch (Exception ex) {}
            System.gc();
            GameCanvas.loadState = 3;
        }
        else
        {
            this.newGame = true;
            this.loadResourcePack("/1.pak");
            this.showScene("/1.s");
            GameCanvas.loadState = 3;
            if (GameCanvas.settings[0] > 0)
            {
                this.actor0.play(true);
            }
        }
    }
    
    public void saveGame() {
        // State 107 is set and painted before the write starts.
        GameCanvas.state = 107;
        this.repaintIfActive();
        this.renameRecord(this.roleName, this.roleName);
        try {
            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            // This layout must match the reads in startGame field for field. writeShort keeps only
            // the low 16 bits, so a value of 40000 would load back as -25536.
            dataOutputStream.writeLong(GameCanvas.player.money);
            dataOutputStream.writeShort(GameCanvas.player.health);
            dataOutputStream.writeShort(GameCanvas.player.knowledge);
            dataOutputStream.writeShort(GameCanvas.player.charm);
            dataOutputStream.writeShort(GameCanvas.player.fitness);
            dataOutputStream.writeShort(GameCanvas.player.mood);
            dataOutputStream.writeShort(GameCanvas.player.reputation);
            dataOutputStream.writeBoolean(GameCanvas.player.hasJob);
            dataOutputStream.writeBoolean(GameCanvas.player.hasHouse);
            dataOutputStream.writeBoolean(GameCanvas.player.hasCar);
            dataOutputStream.writeBoolean(this.storyFlag);
            dataOutputStream.writeBoolean(this.bonusFlag);
            dataOutputStream.writeShort(this.savedProgress);
            dataOutputStream.writeShort(this.savedStage);
            dataOutputStream.writeShort(this.savedCounter);
            dataOutputStream.writeShort(this.savedTotal);
            final RecordStore open = RecordStore.openRecordStore("ROLE" + this.roleName, true);
            // Record IDs in a store start at 1, so the first record added becomes record 1. That
            // is the record startGame reads and this branch overwrites.
            if (open.getNumRecords() > 0) {
                open.setRecord(1, outputStream.toByteArray(), 0, outputStream.toByteArray().length);
            }
            else {
                open.addRecord(outputStream.toByteArray(), 0, outputStream.toByteArray().length);
            }
            dataOutputStream.close();
            open.closeRecordStore();
        }
        catch (Exception ex) {}
        this.changesSinceSave = 0;
    }
    
    public static void clearCache() {
        // Starts at 1 so actors[0], which loadLevel sets to the player, survives.
        for (int i = 1; i < GameCanvas.actorCount; ++i) {
            GameCanvas.actors[i] = null;
        }
        // Old arrays are released and collected before the new ones are allocated.
        GameCanvas.actorNames = null;
        GameCanvas.bitmaps = null;
        System.gc();
        GameCanvas.actorNames = new String[GameCanvas.cacheSize];
        GameCanvas.bitmaps = new Image[GameCanvas.cacheSize][1];
        GameCanvas.cacheCount = 0;
    }
    
    public void loadResourcePack(final String packName) {
        GameCanvas.state = 13;
        this.packName = packName;
        // The same pack name returns early without reloading. state and packName are still
        // updated.
        if (this.loadedPack.compareTo(packName) == 0) {
            return;
        }
        // Images, caches and the old loader are all dropped and collected before the new loader
        // opens, so the old and new packs are never held together.
        this.clearImages();
        clearCache();
        GameCanvas.packLoader = null;
        System.gc();
        this.loadedPack = packName;
        GameCanvas.packLoader = new ResourceLoader(packName, true);
    }
    
    public byte readByte() {
        // No bounds check: reading past the end of mapData throws ArrayIndexOutOfBoundsException.
        final byte b = GameCanvas.mapData[this.readPos];
        ++this.readPos;
        return b;
    }
    
    public boolean loadLevel(final int mapId, final String background) {
        this.mapId = mapId;
        GameCanvas.loadState = 4;
        GameCanvas.cameraY = 0;
        GameCanvas.cameraX = 0;
        this.moveCount = 0;
        GameCanvas.actorCount = 1;
        this.mapLoaded = true;
        this.mapName = this.pendingMapName;
        this.eventTexts = null;
        clearCache();
        this.eventIndex = 0;
        GameCanvas.effectImages = new Image[GameCanvas.effectCacheSize];
        // Slot 0 is always the player, and actorCount 1 means no other actors yet.
        GameCanvas.actors[0] = GameCanvas.player;
        GameCanvas.player.reset();
        this.readPos = 0;
        GameCanvas.mapData = GameCanvas.packLoader.loadBytes("/" + mapId + ".m");
        // The map file starts with four signed header bytes: width, height, tile width, tile
        // height. A width or height above 127 reads as negative and the array allocation throws. A
        // tile size of 0 makes the visibleCols and visibleRows divisions throw.
        GameCanvas.mapWidth = this.readByte();
        GameCanvas.mapHeight = this.readByte();
        GameCanvas.tileWidth = this.readByte();
        GameCanvas.tileHeight = this.readByte();
        this.groundLayer = new byte[GameCanvas.mapWidth][GameCanvas.mapHeight];
        this.objectLayer = new byte[GameCanvas.mapWidth][GameCanvas.mapHeight];
        // Cells are stored row by row as ground/object byte pairs but kept indexed [x][y]. A 3x2
        // map therefore takes 12 bytes after the header.
        for (int i = 0; i < GameCanvas.mapHeight; ++i) {
            for (int j = 0; j < GameCanvas.mapWidth; ++j) {
                // Math.abs folds negative bytes to positive, so -5 becomes 5. -128 stays -128,
                // because 128 does not fit back into a byte.
                this.groundLayer[j][i] = (byte)Math.abs(GameCanvas.mapData[this.readPos]);
                ++this.readPos;
                this.objectLayer[j][i] = (byte)Math.abs(GameCanvas.mapData[this.readPos]);
                ++this.readPos;
            }
        }
        // After the cells comes an event count byte. Each event then has a two-byte big-endian id,
        // a one-byte length and that many text bytes, and a final byte gives mapFlag.
        final byte read = this.readByte();
        this.eventTexts = new String[read];
        this.eventIds = new int[read];
        int n = 0;
        for (int b = 0; b < read; ++b) {
            // The high byte keeps its sign and the low byte is masked. Bytes 0x01 0x2C give id
            // 300, and a high byte of 0x80 gives a negative id.
            final int n2 = this.readByte() << 8 | (this.readByte() & 0xFF);
            final byte read2 = this.readByte();
            this.eventIds[n] = n2;
            // The bytes are decoded with the platform default character encoding.
            final String text = new String(GameCanvas.mapData, this.readPos, read2);
            this.readPos += read2;
            this.eventTexts[n] = text;
            ++n;
        }
        this.mapFlag = this.readByte();
        this.setBackground(background);
        this.backgroundName = background;
        // Whole tiles that fit on screen, e.g. 176 / 16 = 11 columns.
        this.visibleCols = GameCanvas.screenWidth / GameCanvas.tileWidth;
        this.visibleRows = GameCanvas.screenHeight / GameCanvas.tileHeight;
        // Relies on setBackground having set tilesetImage just above. It is null if neither loader
        // had the image, and then getWidth throws.
        this.tilesetColumns = this.tilesetImage.getWidth() / GameCanvas.tileWidth;
        GameCanvas.loadState = 3;
        return true;
    }
    
    public void clearImages() {
        this.tilesetImage = null;
        this.tileImages = null;
        GameCanvas.backdropImage = null;
        GameCanvas.foregroundImage = null;
        GameCanvas.portraitImage = null;
        GameCanvas.faceImage = null;
        GameCanvas.effectImage = null;
        GameCanvas.effectImages = null;
        GameCanvas.effectImages = new Image[GameCanvas.effectCacheSize];
    }
    
    public void clearSpriteImages() {
        GameCanvas.menuBackground = null;
        GameCanvas.menuFrame = null;
        GameCanvas.menuTitle = null;
        GameCanvas.menuCursor = null;
        GameCanvas.menuIcon = null;
        GameCanvas.menuArrow = null;
        GameCanvas.menuPanel = null;
        GameCanvas.menuLogo = null;
        GameCanvas.menuButton = null;
        System.gc();
    }
    
    public void setBackground(final String s) {
        this.clearImages();
        System.gc();
        // Falls back to the common pack when the current pack has no image under this name.
        Image image = GameCanvas.packLoader.loadImage(s);
        if (image == null) {
            image = GameCanvas.commonLoader.loadImage(s);
        }
        this.tilesetImage = image;
        image = null;
        System.gc();
    }
    
    public int findEvent(final int n) {
        for (int i = 0; i < this.eventIds.length; ++i) {
            if (n == this.eventIds[i] && this.eventTexts[i] != null) {
                return i;
            }
        }
        return -1;
    }
    
    public static boolean isSelectKey(final int n) {
        final int abs = Math.abs(n);
        return abs == 22 || abs == 53 || abs == 20;
    }
    
    public void keyPressed(final int n) {
        if (GameCanvas.state == -1) {
            return;
        }
        // Key codes are compared by absolute value, so a negative code and its positive
        // counterpart act the same.
        final int abs = Math.abs(n);
        // While state is -1 or input is locked, all keys are ignored.
        if (GameCanvas2.inputLocked) {
            return;
        }
        switch (GameCanvas.state) {
            case 11: {
                this.handleActionKey(abs);
                break;
            }
            case 14: {
                GameCanvas.state = this.previousState;
                break;
            }
            case 12: {
                if (isSelectKey(abs)) {
                    this.setScreen(3);
                    // A pending stage is loaded instead of entering state 11 or 105. Without
                    // menuBackground loaded, state 105 is skipped.
                    if (this.pendingStage) {
                        this.pendingStage = false;
                        this.loadStage();
                        break;
                    }
                    if (GameCanvas.menuBackground == null) {
                        GameCanvas.state = 11;
                        break;
                    }
                    GameCanvas.state = 105;
                    break;
                }
                break;
            }
            case 15: {
                if (isSelectKey(abs)) {
                    // The game is saved before being reset.
                    this.saveGame();
                    this.resetGame();
                    break;
                }
                break;
            }
            case 18: {
                // The menu sees the key first, so code 21 reaches it before it is closed.
                // previousState is then cleared to -1.
                this.popupMenu.handleKey(abs);
                if (abs == 21) {
                    this.popupMenu = null;
                    GameCanvas.state = this.previousState;
                    this.previousState = -1;
                    break;
                }
                break;
            }
            case 102: {
                // Keys do nothing until gameOverTicks, counted in run, passes 5.
                if (this.gameOverTicks > 5) {
                    this.resetGame();
                    break;
                }
                break;
            }
            case 38: {
                this.optionMenu.handleKey(abs);
                if (abs == 21) {
                    this.optionMenu = null;
                    GameCanvas.state = 101;
                    break;
                }
                break;
            }
            case 39: {
                this.optionSubMenu.handleKey(abs);
                if (abs == 21) {
                    this.optionSubMenu = null;
                    GameCanvas.state = 38;
                    // Returning from the submenu refreshes the option menu.
                    this.optionMenu.refresh();
                    break;
                }
                break;
            }
            case 101: {
                this.handleCommand(abs);
                break;
            }
            case 19: {
                GameCanvas.messageMenu.handleKey(abs);
                if (abs == 21) {
                    GameCanvas.messageMenu = null;
                    GameCanvas.state = this.previousState;
                    this.previousState = -1;
                    break;
                }
                break;
            }
            case 108: {
                this.handleGameKey(abs);
                break;
            }
            case 109: {
                this.handleScheduleKey(abs);
                break;
            }
            case 112: {
                if (abs == 20 || abs == 53) {
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 103: {
                // Input is ignored for 3 s after the ending. From savedStage 3 onward any key goes
                // to state 15. Otherwise code 21 goes to state 15, code 22 goes back to state 11,
                // and other codes do nothing.
                if (System.currentTimeMillis() - this.endingTime > 3000L) {
                    if (this.savedStage >= 3) {
                        GameCanvas.state = 15;
                        GameCanvas.resultImage = null;
                        GameCanvas.resultBanner = null;
                        GameCanvas.resultPortrait = null;
                        System.gc();
                    }
                    else if (abs == 21) {
                        GameCanvas.state = 15;
                        GameCanvas.resultImage = null;
                        GameCanvas.resultBanner = null;
                        GameCanvas.resultPortrait = null;
                        System.gc();
                    }
                    else if (abs == 22) {
                        GameCanvas.state = 11;
                        GameCanvas.resultImage = null;
                        GameCanvas.resultBanner = null;
                        GameCanvas.resultPortrait = null;
                        System.gc();
                        this.selectedEvent = -1;
                    }
                    break;
                }
                break;
            }
            case 114: {
                if (this.actionMenu != null) {
                    this.actionMenu.handleKey(abs);
                }
                if (abs == 21) {
                    this.actionMenu = null;
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 106: {
                // statusMenu takes priority when both menus exist.
                if (this.statusMenu != null) {
                    this.statusMenu.handleKey(abs);
                    if (abs == 21) {
                        this.statusMenu = null;
                        GameCanvas.state = 11;
                    }
                    break;
                }
                if (this.itemMenu != null) {
                    this.itemMenu.handleKey(abs);
                    if (abs == 21) {
                        this.itemMenu = null;
                        GameCanvas.state = 11;
                    }
                    break;
                }
                break;
            }
            case 110: {
                if (this.infoMenu != null) {
                    this.infoMenu.handleKey(abs);
                    if (abs == 21) {
                        this.infoMenu = null;
                        GameCanvas.state = 11;
                    }
                    break;
                }
                break;
            }
            case 115: {
                // Any key frees the tip images and returns to the previous state.
                GameCanvas.tipImage = null;
                GameCanvas.tipFrame = null;
                GameCanvas.tipPortrait = null;
                System.gc();
                GameCanvas.state = this.previousState;
                break;
            }
            case 113: {
                this.handleStartKey(abs);
                break;
            }
            case 126: {
                // Training has three phases, checked in order: finished, not yet started, running.
                if (this.trainingDone) {
                    if (abs == 20 || abs == 53) {
                        GameCanvas.state = 11;
                    }
                    break;
                }
                if (!this.trainingStarted) {
                    if (abs == 20 || abs == 53) {
                        this.trainingStarted = true;
                        this.trainingStartTime = System.currentTimeMillis();
                    }
                    // Cancelling before the start also drops any pending bonus.
                    if (abs == 21) {
                        GameCanvas.state = 11;
                        this.trainingBonus = false;
                    }
                    break;
                }
                // Confirming is ignored until 3.5 s after training started. Energy then drops by 5
                // whether or not trainingBonus is set.
                if (System.currentTimeMillis() - this.trainingStartTime > 3500L && (abs == 20 || abs == 53)) {
                    // Mood gain depends on mapId: 2 to 4 give 1, 5 and 6 give 2, 7 and 8 give 3,
                    // any other map gives none.
                    switch (this.mapId) {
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
                    if (this.trainingBonus) {
                        switch (this.trainingType) {
                            case 1: {
                                // Bonus is 3 + 2 * ((mapId - 1) / 4). mapId 1 to 4 gives 3, 5 to 8
                                // gives 5 and 9 to 12 gives 7.
                                this.addStrength(3 + (this.mapId - 1 >> 2 << 1));
                                break;
                            }
                            case 2: {
                                this.addSkill(3 + (this.mapId - 1 >> 2 << 1));
                                break;
                            }
                            case 3: {
                                this.addCharisma(3 + (this.mapId - 1 >> 2 << 1));
                                break;
                            }
                        }
                    }
                    this.addEnergy(-5);
                    if (this.pendingStage) {
                        this.pendingStage = false;
                        this.loadStage();
                    }
                    else {
                        GameCanvas.state = 11;
                    }
                    this.trainingBonus = false;
                    this.trainingDone = true;
                    break;
                }
                break;
            }
            case 119: {
                if (this.barMenu != null) {
                    this.barMenu.handleKey(abs);
                }
                // Closing also drops actionMenu, so the player returns straight to state 11.
                if (abs == 21) {
                    this.barMenu = null;
                    this.actionMenu = null;
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 120: {
                if (this.giftMenu != null) {
                    this.giftMenu.handleKey(abs);
                }
                if (abs == 21) {
                    this.giftMenu = null;
                    this.actionMenu = null;
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 121: {
                if (this.showMenu != null) {
                    this.showMenu.handleKey(abs);
                }
                if (abs == 21) {
                    this.showMenu = null;
                    this.actionMenu = null;
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 122: {
                if (this.talkMenu != null) {
                    this.talkMenu.handleKey(abs);
                }
                if (abs == 21) {
                    this.talkMenu = null;
                    this.actionMenu = null;
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 123: {
                if (this.dateMenu != null) {
                    this.dateMenu.handleKey(abs);
                }
                if (abs == 21) {
                    this.dateMenu = null;
                    this.actionMenu = null;
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 105: {
                this.handleMenuKey(abs);
                break;
            }
            case 118: {
                // The message cannot be dismissed within its first 3.5 s.
                if (System.currentTimeMillis() - this.messageTime > 3500L) {
                    GameCanvas.state = 11;
                    break;
                }
                break;
            }
            case 111: {
                this.handleShopKey(abs);
                break;
            }
            case 116: {
                this.handleChapterKey(abs);
                break;
            }
            case 117: {
                this.handleGiftKey(abs);
                break;
            }
        }
    }
}

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

// 游戏主画布：文字表、图片资源、游戏状态以及角色存档
public class GameCanvas extends GameCanvas2 implements Runnable, Listener, CommandListener {

    String lastCommand = "";
    byte keyCode;
    byte pendingState;
    byte countdown;
    /**
     * The mode values run 50..58 and then 61..64. No name here uses 59 or 60.
     */
    final byte modeA = 50;
    final byte modeB = 51;
    final byte modeC = 52;
    final byte modeD = 53;
    final byte modeE = 54;
    final byte modeF = 55;
    final byte modeG = 56;
    final byte modeH = 57;
    final byte modeI = 58;
    final byte modeX = 61;
    final byte modeJ = 62;
    final byte modeK = (byte) 63;
    final byte modeL = (byte) 64;
    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private Thread gameThread;
    public static int frameDelay;
    static ResourceLoader imageLoader;
    static ResourceLoader resourceLoader;
    static ResourceLoader musicPak;
    public static int screenWidth2;
    public static int screenHeight2;
    static String separator = " ";
    static Random random = new Random();
    static Image backdrop;
    static Image mPngImage;
    static Image[] frameImages;
    static Image backgroundImage2;
    static Image panelImage;
    static Image hudIconC;
    static Image hintImage;
    static Image dialogImage;
    static Image itemImage;
    static Image beerImage;
    static Image actorSheet;
    static Image actorPortrait;
    static Image barImage2;
    static Image buttonHover;
    static Image gateImage;
    static Image sceneImageB;
    static Image exitImage;
    static Image effectImage;
    static Image bgImage;
    static Image backgroundImage;
    static Image[] cupFrames;
    static Image jImage;
    static Image boardImage;
    static Image frameImage;
    static Image pointImage;
    static Image fiveImage;
    static Image[] diceImages;
    static Image[] cardFrames;
    static Image cardImage2;
    static Image hudBarImage;
    static Image headImage;
    static Image coinIcon;
    static Image avatarImage;
    static Image barImage;
    static Image avatarSmall;
    static Image barFillImage;
    static Image buttonBar;
    static Image[] jumpFrames;
    static Image heartImage;
    static Image bonusMark;
    static Image dbImage;
    static Image[] animFrames;
    static Image failMark;
    static Image rimImage2;
    static Image[] cupImages;
    static Image bottleImage;
    static Image chipIcon;
    static Image dImage;
    static Image bottleImage1;
    static Image barImage3;
    static Image bottleImage3;
    static Image bottleImage4;
    static Image gameOverImage;
    static Image effectImage2;
    static Image effectImageB;
    static Image effectImageC;
    static Image headImage2;
    static Image faceImage;
    int menuIndex;
    Menu menu;
    Menu dialogA2;
    Menu dialogB;
    Menu dialogC;
    Menu activeDialog;
    Menu dialogD;
    Menu dialogE;
    Menu dialogF;
    Menu dialogG;
    Menu dialogH;
    Menu bottomPanel;
    static byte[] dialogState = new byte[2];
    static byte dialogStep = 2;
    boolean paused2 = false;
    int chapter;
    int cursorX;
    int cursorY;
    int effectX;
    int effectY;
    int emblemX;
    int emblemY;
    int frameTick;
    int sparkY;
    int hintX;
    int hintY;
    int frameCount;
    int gameMode2;
    int betCount;
    int[] choices = new int[3];
    int lastDirection;
    boolean rollHit;
    boolean imagesLoaded;
    /**
     * Sixteen entries, with values only 0, 1 or 2 in pairs. Any array indexed by a value from here
     * needs at least three slots.
     */
    public static byte[] cupFrameMap = {
        0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 2, 2, 0, 0, 2, 2
    };
    int stepTimer;
    boolean flagO = false;
    int targetLane;
    int lastLane;
    boolean hitPending;
    boolean hitFlag;
    int tossCount;
    int energy;
    int cupCount;
    int cupTotal;
    int[] scores;
    int[] playerScores;
    int lives;
    boolean cardMode;
    int animTick2;
    int diffResult;
    int actionId;
    boolean chapter6Unlocked;
    boolean chapter8Unlocked;
    int giftLevel;
    int levelId;
    boolean hasWorked;
    long lastInputTime;
    boolean bonusActive;
    int flagL;
    int powerBar2;
    int powerBar3;
    int targetA;
    int targetB;
    int targetC;
    int shakeOffset;
    boolean flagR = true;
    int mode;
    int randomMove;
    int choice;
    long startTime;
    boolean actionPending;
    boolean dateFlag;
    boolean finished;
    boolean advanceFlag;
    boolean cancelFlag;
    byte flagU;
    boolean confirmPending;
    int savedStat1;
    int girlsCollected;
    int selectedSlot = -1;
    int scrollY = 200;
    public static GameScreen gameScreen;
    String[] recordNames;
    boolean hasPendingAction;
    boolean mapReady;
    public int rollTotal;
    int exitFlag;
    int resultCode;
    boolean hasRole;
    Command okCommand = new Command("确定", Command.OK, 0);
    Command backCommand = new Command("返回", Command.BACK, 0);
    static byte[] mapData;
    Image[] backdropLayers;
    Image backdrop2;
    static Player2 player2;
    static Player2[] actors = new Player2[0x28];
    static int actorCount;
    static byte difficultyLevel = 2;
    static int cameraY;
    static int baseScale;
    String savedName;
    String[] menuItems;
    int[] tileIds;
    static int columns;
    static int mapHeight;
    static int tileWidth;
    static int tileHeight;
    int viewCols;
    int viewRows;
    static byte sceneMode;
    /**
     * tileCount sizes tileNames and tileImages when the class loads. Changing it later does not
     * resize them. Each tileImages row holds one image.
     */
    static byte tileCount = 0x32;
    static byte nameCacheSize = 0x32;
    static String[] tileNames = new String[tileCount];
    static String[] cachedNames = new String[nameCacheSize];
    static Image[][] tileImages = new Image[tileCount][1];
    static int slotIndex;
    int cursorPos;
    boolean blocked;
    int readPos;
    static int frameCounter;
    static int animTick;
    static int lastKey;
    String currentLabel;
    int lastCell;
    String levelName;
    String previousLabel;
    String blankText = new String(" ");
    int actorIdSeed;
    int layerCount;
    TextField nameField;
    String roleName;
    String roleKey;
    String dialogTitle;
    int dialogKind;
    int[] diceValues = new int[5];
    int digitIndex = 4;
    long phaseStart;
    long quizEndTime;
    long dialogStartTime;
    int bgCount;
    String message;
    /**
     * cacheSize sizes bgImages, cacheStamps and cacheHits together. The three arrays are parallel
     * by index.
     */
    static byte cacheSize = 20;
    static Image[] bgImages = new Image[cacheSize];
    static int[] cacheStamps = new int[cacheSize];
    static int[] cacheHits = new int[cacheSize];
    Menu optionMenu;
    static Menu systemMenu;
    Menu subMenu;
    static String[] textLines;
    int pageIndex;
    String inputText;
    boolean redrawNeeded = true;
    String statusText;
    private static int tickCount;
    private static Vector eventQueue;
    public static Vector messageQueue;
    public static int sharedIndex;
    String tempText;
    public boolean soundEnabled = true;
    public Music musicMain;
    public Music secondTrack;
    public Music thirdTrack;
    public Music fourthTrack;
    public Music fifthTrack;
    public Music sixthTrack;
    public Music seventhTrack;
    public Music eighthTrack;
    public Music ninthTrack;
    public Music tenthTrack;
    byte[][] layerData;
    byte[][] overlayData;
    int layerIndex;
    static Sprite sprite;

    static final String[] introTexts = {
        "     <<欲望三里屯>>\n极富特色的酒吧场景，原汁原味的酒吧文化，会让你想象、梦幻、宣泄、交往，获得真正的满足。\n\n         - 按键说明 -\n方向键或2,4,6,8键:移动\n5键:执行\n右软键:弹出系统菜单\n左软键:返回，弹出游戏菜单\n\n",
        "示例工作室-移动娱乐\n手机客服论坛：\nwap.forum.example\n示例公司版权所有\n版本号：1.0.0\n示例代理发行\n发行商网站：\nhttp://www.publisher.example\n客服电话：\n010-00000000\n客服email：\nservice@publisher.example\n\n"
    };
    final static String[] mainMenuItems = {
        "开始游戏", "声音:    ", "游戏帮助", "关于游戏", "退出游戏"
    };
    final static String[] levelNames = {
        "关", "低", "中", "高"
    };
    final static String[] pauseMenuItems = {
        "返回游戏", "保存游戏", "声音：", "保存退出"
    };
    static final String[] barNames = {
        "云胜小店", "男孩女孩", "哈瓦那", "兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头"
    };

    //对话
    final static String[] dateMenuItems = {
        "闲谈", "玩骰子"
    };
    /**
     * Entries are taken from arrays declared above. Static initializers run in text order, so
     * moving a source array below its users is an illegal forward reference.
     */
    final static String[] chatPokerItems = {
        dateMenuItems[0], "玩扑克"
    };
    final static String[] chatTargetItems = {
        dateMenuItems[0], "玩飞标"
    };
    /**
     * Built only from earlier arrays, so it must stay below dateMenuItems, chatPokerItems and
     * chatTargetItems.
     */
    final static String[] dateOptions = {
        dateMenuItems[1], chatPokerItems[1], chatTargetItems[1]
    };
    final static String[] actionMenuItems = {
        dateMenuItems[0], "购买", "工作"
    };
    final static String[] resultTexts = {
        "你赢了!", "你输了!"
    };
    final static String[] barItems = {
        "矿泉水－10元", "啤酒－－20元", "汉堡－－30元", "威士忌－50元", "芝华士－100元"
    };
    final static String[] drinkItemsB = {
        barItems[1], barItems[2], "比萨－－60元", barItems[4], "人头马－150元"
    };
    final static String[] drinkItemsC = {
        barItems[3], drinkItemsB[2], "牛排－－100元", "玛爹利－200元", "路易13－300元"
    };
    final static String[] girlNames = {
        "拜金女", "格调女", "温柔女"
    };
    final static String[] dateActions = {
        "聊天", "请喝酒", "送礼物", "玩游戏", "约会"
    };
    final static String[] interestTypes = {
        "感情", "房产", "时尚", "家居", "旅游"
    };
    final static String[] drinkItemsD = {
        barItems[1], "香槟－－50元", "薄荷酒－80元", "雪利酒－110元", "人头马－140元"
    };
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
    final static String[] performanceNames = {
        "艳舞表演", "鼓手表演", "歌手演出", "足球比赛", "京剧", "电影", "另类时尚"
    };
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
    static byte state;
    /*............................游戏逻辑................................*/
    /*确认输入的角色名，未重名时新建角色*/
    public void commandAction(Command command, Displayable displayable) {

        if (command == okCommand) {
            String string = nameField.getString();
            // A blank name returns before setCurrent, so the name form stays on screen.
            if (string.trim().length() <= 0) {
                return;
            }
            try {
                // 打开角色信息RecordStore
                RecordStore store = null;
                // Passing true makes the first run create the store instead of failing.
                store = RecordStore.openRecordStore("RLS", true);
                int recordIndex = 1;
                // Record ids are taken as 1..getNumRecords(), one per stored role.
                for (recordIndex = 1; recordIndex <= store.getNumRecords();
                        recordIndex++) {
                    byte tmp[] = store.getRecord(recordIndex);
                    ByteArrayInputStream inputstream = new ByteArrayInputStream(
                            tmp);
                    DataInputStream datainputstream = new DataInputStream(
                            inputstream);
                    String strName = datainputstream.readUTF();
                    datainputstream.close();
                    inputstream.close();
                    // The typed name is compared with segment 1 of each stored line, split on a
                    // space. On a match the store is closed and the method returns, so nothing is
                    // saved and the input screen stays up.
                    if (getSegment(strName, 1, " ").equals(string)) {
                        store.closeRecordStore();
                        return;
                    }
                }
                store.closeRecordStore();
            } catch (Exception exception) {
            }
            // An exception while scanning is caught above and creation still goes ahead. This
            // means a failed read never blocks a new role.
            saveRecord(string, false, 0);
            loadCharacterMenu();
        }
        // Reached for the back command and after a role is created.
        MainMidlet.display.setCurrent(this);
    }

    /*保存角色信息*/
    public void saveRecord(String strName, boolean isEdit, int recordId) {
        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
        DataOutputStream dataoutputstream = new DataOutputStream(outputstream);
        try {
            RecordStore store = null;
            store = RecordStore.openRecordStore("RLS", true);
            byte[] recordData;
            // Each record is exactly one writeUTF string. commandAction and renameRecord read it
            // back with a single readUTF.
            dataoutputstream.writeUTF(strName);
            recordData = outputstream.toByteArray();
            // When isEdit is false the record is appended and recordId is ignored. When true,
            // recordId is overwritten and must already exist.
            if (isEdit == false) {
                store.addRecord(recordData, 0, recordData.length);
            } else {
                store.setRecord(recordId, recordData, 0, recordData.length);
            }
            // Any exception is caught and ignored, so the caller gets no sign of failure.
            store.closeRecordStore();
            dataoutputstream.close();
            outputstream.close();
        } catch (Exception exception) {
        }
    }

    /*把第二段等于oldName的角色记录改写为newName*/
    public void renameRecord(String newName, String oldName) {
        try {
            RecordStore store = null;
            store = RecordStore.openRecordStore("RLS", true);
            if (store.getNumRecords() > 0) {
                int recordCount = store.getNumRecords();
                String strRecord[] = new String[recordCount];
                byte tmp[] = null;
                ByteArrayInputStream inputstream = null;
                DataInputStream datainputstream = null;
                int recordIndex = 0;
                // All names are read before any write, so each comparison sees the stored value.
                // Every record whose segment 1 equals oldName is rewritten, not only the first.
                for (recordIndex = 0; recordIndex < recordCount; recordIndex++) {
                    tmp = store.getRecord(recordIndex + 1);
                    inputstream = new ByteArrayInputStream(tmp);
                    datainputstream = new DataInputStream(inputstream);
                    strRecord[recordIndex] = datainputstream.readUTF();
                }
                datainputstream.close();
                inputstream.close();
                tmp = null;
                for (recordIndex = 0; recordIndex < recordCount; recordIndex++) {
                    if (getSegment(strRecord[recordIndex], 1, " ").equals(oldName)) {
                        ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
                        DataOutputStream dataoutputstream = new DataOutputStream(
                                outputstream);
                        // The record becomes newName as one whole string. newName must therefore
                        // already be a full line in the stored format.
                        dataoutputstream.writeUTF(newName);
                        tmp = outputstream.toByteArray();
                        store.setRecord(recordIndex + 1, tmp, 0, tmp.length);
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
    private boolean hasRecordStore(String storeName) {
        try {
            RecordStore recordstore = null;
            // Passing true creates an empty store if none exists, so even a check leaves one
            // behind. Any exception counts as no records.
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
        // Height is fixed at 204 for layout, while width follows the device.
        screenHeight2 = 204;

        screenHeight = 204;

        dialogState[0] = 2;
        // Set before any Menu is built, which happens later in initMenus.
        Menu.owner = this;
        //加载背景图
        imageLoader = new ResourceLoader("/ma.pak", true);
        // The backdrop is loaded from the pak before the thread starts, so it exists when run
        // begins.
        backdrop = imageLoader.loadImage("/mo.png");  // 背景图
        // state is set before start, so the first thread pass sees 100.
        state = 100;
        frameDelay = 75;
        gameThread = new Thread(this);
        gameThread.start();
    }

    public void initMenus() {
        /*加载图片*/
        if (mPngImage == null) {
            mPngImage = imageLoader.loadImage("/m.png");
        }
        if (headImage2 == null) {
            headImage2 = imageLoader.loadImage("/m1.png");
        }
        if (avatarImage == null) {
            avatarImage = imageLoader.loadImage("/1.png");
        }
        if (avatarSmall == null) {
            avatarSmall = imageLoader.loadImage("/2.png");
        }

        if (faceImage == null) {
            faceImage = imageLoader.loadImage("/3.png");
        }

        menu = new Menu(null, mainMenuItems, 0, 0, 5, 1, 100);
        resetSession();
        menuIndex = 0;
        // Music starts only when dialogStep is above zero. Its initial value of 2 passes this
        // check.
        if (dialogStep > 0) {
            musicMain.activate(true);
        }
        // Set last, once the menu and session fields are ready.
        state = 101;
    }

    public void resetSession() {
        // Puts per-game fields back to start values. selectedSlot -1 and scrollY 200 match their
        // declared initial values.
        cursorX = 20;
        cursorY = 180;
        stageIndex = 1;
        bgCount = 0;
        hasWorked = false;
        // >>> binds tighter than &, so this is (nextInt() >>> 1) & 7, always 0..7. For example,
        // nextInt() = -6 (0xFFFFFFFA) shifts to 0x7FFFFFFD, and its low three bits give 5.
        randomMove = random.nextInt() >>> 1 & 7;
        selectedSlot = -1;
        scrollY = 200;
        girlsCollected = 0;
        savedStat1 = 0;
        levelId = 0;
        hasPendingAction = false;
        mapReady = true;

    }

    static int stageIndex;

}

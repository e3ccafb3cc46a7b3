import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GameCanvas
        extends GameCanvas2
        implements Runnable, Listener, CommandListener {
    String lastCommand = "";

    static final String[] pauseMenuItems = {"返回游戏", "保存游戏", "声音：", "保存退出"};
    static final String[] diceBarOptions = {"闲谈", "玩骰子"};
    static final String[] pokerBarOptions = {diceBarOptions[0], "玩扑克"};
    static final String[] dartsBarOptions = {diceBarOptions[0], "玩飞标"};
    static final String[] shopOptions = {diceBarOptions[0], "购买", "工作"};
    static final String[] drinkItems = {"矿泉水－10元", "啤酒－－20元", "汉堡－－30元", "威士忌－50元", "芝华士－100元" };
    static final String[] girlTypes = {"拜金女", "格调女", "温柔女"};
    static final String[] girlActions = {"聊天", "请喝酒", "送礼物", "玩游戏", "约会"};
    static final String[] giftReplies = {"送给我吗？我好喜欢！", "哈，你还算了解我！", "哦，谢谢你的礼物！"};
    static final String[] extraMenuItems = {"显示好感度", "帮助", "论坛"};

    static byte state;
    byte previousState;
    byte menuPage;
    final byte screenType;

    static ResourceLoader imageLoader, resourceLoader;
    public static int screenWidth2, screenHeight2;
    static String separator = " ";
    static Random random = new Random();
    static Image[] frameImages;
    static Image backgroundImage2, hudIconB, hudIconC, hintImage, actorSheet, actorPortrait, barImage2, buttonHover, gateImage, sceneImageB, effectImage;
    static Image bgImage, backgroundImage, frameImage, barImage, barFillImage, animFrames[];
    static Image gameOverImage;
    static Image effectImageC;
    Menu barMenu;
    Menu dialogB;
    Menu girlMenu;
    static byte soundLevel = 2;
    int backgroundX;
    int backgroundY;
    int bustX;
    int bustY;
    int portraitX;
    int portraitY;
    int gx;
    int gy;
    int gameMode2;
    int statusScroll;
    int[] statusValues;
    int actionId;
    int levelId;
    boolean eventTriggered;
    int textLine;
    boolean textVisible;
    int mode;
    boolean actionPending;
    byte giftLevel;
    public int jumpIndex;
    int resultCode;

    Command backCommand;
    static Player2 player2;
    static byte difficultyLevel = 2;

    static int cameraY;
    static Image[][] tileImages = new Image[tileCount][1];

    static int frameCounter;

    String currentLabel;
    String previousLabel;
    String message;
    Menu mainMenu;
    static Menu statsMenu;
    String title;

    private static int lineIndex;
    private static Vector messageQueue;
    public static Vector variables;
    public static int gameMode;
    String currentName;
    public SoundPlayer musicPlayer;
    public SoundPlayer effectPlayer;
    static Sprite sprite;

    /**
     * 从资源中读取剧本文本，按行装入消息队列，记录跳转索引，最终更新游戏模式。
     * @param loader ResourceLoader 资源加载器，用于获取指定剧本资源。
     * @param scriptName String 剧本资源名称，用于从资源加载器中取出剧本数据。
     * @return boolean 返回脚本是否加载成功。
     */
    private boolean loadScript(ResourceLoader loader, String scriptName) {
        // 初始化跳转索引
        jumpIndex = 0;
        // 检查资源名称是否为空
        if (scriptName == null) {
            return false;
        }
        // 若指定资源中没有该剧本，则使用默认资源
        if (loader.find(scriptName) < 0) {
            // A name missing from the given loader falls back to resourceLoader.
            loader = resourceLoader;
        }
        // 标记进入剧本模式
        gameMode = 4;
        // 记录当前剧本名称
        currentName = scriptName;
        // 获取剧本数据并添加回车符
        String s = new StringBuffer().append(loader.readText(scriptName)).append('\r').toString();
        // 初始化行号和起始索引
        int start = 0;
        int from = 0;
        lineIndex = 0;
        // 清空消息队列
        messageQueue.removeAllElements();
        // 遍历剧本数据，提取并存储每行内容
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\r') {
                // from points at the previous '\r', which trim removes along with any '\n' from
                // CRLF text.
                String str = new String(s.substring(from, i).trim());
                from = i;
                // 跳过空行
                if (str.trim().length() > 0) {
                    // 处理剧本中的特殊标记以设置跳转索引
                    if ((str.charAt(0) == '4' || str.charAt(0) == 'I') && jumpIndex == 0) {
                        jumpIndex = messageQueue.size();
                    }
                    // 将处理后的行添加到消息队列中
                    messageQueue.addElement(str);
                }
            }
        }
        // 设置默认跳转索引
        if (jumpIndex == 0) {
            // With no marker, the jump index is the end of the queue. An empty script gives 0.
            jumpIndex = messageQueue.size();
        }
        // 释放内存
        System.gc();
        // 切换至剧本执行模式
        gameMode = 3;
        // 返回true表示剧本加载成功
        return true;
    }

    /**
     * 记录当前标签并从图片资源中加载新剧本
     */
    private void showScene(String arg){
        previousLabel = currentLabel;
        // loadScript moves gameMode on to 4 and then 3. If arg is null it returns early and
        // gameMode stays 5.
        gameMode = 5;
        loadScript(imageLoader, arg);
    }

    /**
     * 处理游戏指令，根据command的首字符执行不同的操作，比如显示图片、文字等。
     * @param command 控制命令字符串，包含指令及参数
     * @return 总是返回true          */
    public final boolean executeCommand(String command) {
        // Lines ending in ':' are label lines. They do nothing and skip the repaint. Lines
        // reaching here are never empty, because loadScript drops blank lines before charAt is
        // read.
        if (command.charAt(command.length() - 1) == ':') {
            return true;
        }
        // 生成命令调试信息
        lastCommand = new StringBuffer().append("CID:").append((int) command.charAt(0)).append("[").append(command).append("]").toString();

        // 根据命令类型执行相应操作
        switch (command.charAt(0)) {
            // 场景切换
            case '6' -> {
                showScene(getArg(command, 1));
            }

            // 跳转到标签
            case ':' -> {
                    seekLabel(getArg(command, 1));
            }

            case '@' -> {
                    removeActor(getIntArg(command, 1));
            }

            case '3' -> {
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
                        spawnActor(getIntArg(command, 1), directionOf(getArg(command, 2).toLowerCase()), getIntArg(command, 3), getIntArg(command, 4));
            }

            case '0' -> {
                        scrollTo(getIntArg(command, 1), getIntArg(command, 2));
            }

            case 'o' -> {
                        resetScreenState();
            }

            // 随机选取第2到第11个参数作为文本
            case 'h' -> {
                    // nextInt() >>> 1 is never negative, so this is 2 to 11. The text is taken
                    // from arguments 2 to 11, and argument 12 is the mode.
                    int workIndex = (random.nextInt() >>> 1) % 10 + 2;
                    openDateMenu(getArg(command, 1), getArg(command, workIndex), getIntArg(command, 12));
            }

            // 随机选取第2到第9个参数作为文本
            case 'j' -> {
                    // Masking with 7 gives 0 to 7, so one of arguments 2 to 9 is the gift text.
                    int giftIndex = random.nextInt() >>> 1 & 7;
                    openGiftMenu(getIntArg(command, 1), getArg(command, giftIndex + 2));
            }

            case 'k' -> {
                    openGirlMenu(getIntArg(command, 1));
            }

            case 'g' -> {
                    setBackground(getArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
            }

            case 'n' -> {
                        setAction(getArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
            }

            case 'f' -> {
                    loadImages();
            }

            case 'i' -> {
                    resetTossGame();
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
        repaintIfActive();
        return true;
    }

    private void resetScreenState() {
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
     * 在消息队列中查找"标签:"所在行，并把执行位置移到该行
     */
    public final void seekLabel(String label) {
        for (int i = 0; i < messageQueue.size(); i++) {
            String line = ((String) messageQueue.elementAt(i)).toLowerCase();
            label = label.toLowerCase();
            // The whole line must equal the label plus a colon, ignoring case, so "Start:" matches
            // a jump to "start".
            if (line.compareTo(new StringBuffer().append(label).append(":").toString()) == 0) {
                // The index of the label line itself is stored; stepScript adds one after the
                // command returns, so the script goes on with the line after the label. If no
                // label matches, lineIndex is left unchanged.
                lineIndex = i;
                break;
            }
        }
    }

    /**
     * 按名称（忽略大小写）查找变量的下标，找不到返回-1
     */
    public final int indexOfVariable(String name) {
        for (int i = 0; i < variables.size(); i++) {
            if (((Variable) variables.elementAt(i)).name.toLowerCase().compareTo(name.toLowerCase()) == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 按名称（忽略大小写）取变量的值，找不到返回0
     */
    public final int getVariableValue(String name) {
        // A missing variable reads as 0, the same as a stored 0. Use indexOfVariable to tell them
        // apart.
        for (int i = 0; i < variables.size(); i++) {
            Variable variable = (Variable) variables.elementAt(i);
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
            String args = new String(command.substring(1, command.length()).trim());
            // The leading command character is dropped and a comma is appended, so the last
            // argument has a terminator for getSegment. Index 1 is the first argument after the
            // command character.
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
            String arg = getArg(command, index).trim();
            // A name found in the variables list wins over a numeric reading. A missing argument
            // gives null here, which is caught and turns into 0.
            if (indexOfVariable(arg) >= 0) {
                return getVariableValue(arg);
            }
            return parseInt(getArg(command, index));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 执行队列中的下一行剧本，全部执行完后退出剧本执行模式
     */
    public final void stepScript() {
        if (gameMode == 3) {
            // When the queue runs out, the script mode ends with state 5 and the queue and jump
            // index are cleared.
            if (lineIndex < messageQueue.size()) {
                executeCommand((String) messageQueue.elementAt(lineIndex));
                lineIndex++;
            } else {
                gameMode = 5;
                messageQueue.removeAllElements();
                jumpIndex = 0;
            }
        }
    }

    public static void drawFrame(Graphics g, int x, int y, int width, int height) {
        g.setColor(0);
        g.fillRect(x + 3, y + 3, width - 6, height - 6);
        g.setClip(x - 3, y, width - 4, height);
        // Frame pieces form a 3x3 grid: 0, 2, 6 and 8 are corners, 1 and 7 the top and bottom
        // edges, 3 and 5 the sides. One extra tile covers the remainder, and the clip trims the
        // overflow.
        for (int k = 0; k < width / frameImages[1].getWidth() + 1; k++) {
            drawImage(g, frameImages[1], x + frameImages[1].getWidth() * k + 4, y);
            drawImage(g, frameImages[7], x + frameImages[1].getWidth() * k + 4, y + height - frameImages[7].getHeight());
        }
        g.setClip(x, y + 3, width, height - 6);
        for (int k = 0; k < height / frameImages[3].getHeight() + 1; k++) {
            drawImage(g, frameImages[3], x, y + frameImages[3].getHeight() * k);
            drawImage(g, frameImages[5], x + width - frameImages[5].getWidth(), y + frameImages[5].getHeight() * k);
        }
        // The clip is reset to the full screen before the corners are drawn, because they sit
        // outside the edge clips.
        g.setClip(0, 0, screenWidth2, screenHeight2);
        drawImage(g, frameImages[0], x, y);
        drawImage(g, frameImages[2], x + width - frameImages[2].getWidth(), y);
        drawImage(g, frameImages[6], x, y + height - frameImages[6].getHeight());
        drawImage(g, frameImages[8], x + width - frameImages[8].getWidth(), y + height - frameImages[8].getHeight());
    }

    //找到一个字符串中的第i个字串
    public static String getSegment(String source, int segmentIndex, String separator) {
        int beginIndex = indexAfterNth(source, segmentIndex, separator);
        if (beginIndex == -1) {
            return null;
        }
        // Segments are 1-based and the text must end with a separator. For "a,b,c," and index 3
        // the start is 4 and the end is 5, giving "c".
        return new String(source.substring(beginIndex, indexOfNth(source, segmentIndex, separator)));
    }

    //返回一个字符串中第i个字串起始的索引，不存在时返回-1
    public static int indexAfterNth(String source, int segmentIndex, String separator) {
        if (segmentIndex == 1) {
            return 0;
        }
        int iStart = 0;
        int i = 1;
        do {
            // When indexOf finds no separator it returns -1, so iStart becomes separator.length()
            // - 1; that value means fewer separators than requested, and the method returns -1.
            iStart = source.indexOf(separator, iStart) + separator.length();
            i++;
            if (iStart == separator.length() - 1) {
                return -1;
            }
        } while (i != segmentIndex);
        return iStart;
    }

    //返回一个字符串中第i个字串终止的索引
    public static int indexOfNth(String source, int segmentIndex, String separator) {
        int iStart = 0;
        int i = 0;
        do {
            // Returns the index of the segmentIndex-th separator, or the string length if there
            // are fewer separators, so a last segment with no trailing separator still ends
            // correctly.
            int el = source.indexOf(separator, iStart);
            i = i + 1;
            if (el == -1)
                return source.length();
            if (i == segmentIndex)
                return el;
            iStart = el + separator.length();
        } while (true);

    }

    public static int parseInt(String source) {
        try {
            // Both null and non-numeric text end up as 0.
            return Integer.valueOf(source);
        } catch (Exception e) {
        }
        return 0;
    }

    public void showMainMenu() {
        state = 18;
        // The items are copied so changes to the menu's entries cannot alter the shared static
        // array.
        String[] menuItems = new String[pauseMenuItems.length];
        for (int i = 0; i < pauseMenuItems.length; i++) {
            menuItems[i] = pauseMenuItems[i];
        }
        mainMenu = new Menu(null, menuItems, 0, 0, pauseMenuItems.length, 1, 85);
        updateMenuText();
        mainMenu.layout();
        mainMenu.center();
        mainMenu.resetSelection();
        mainMenu.setVisible(true);
        repaintIfActive();
    }

    public static void showStatsMenu() {
        state = 19;
        String[] statItems = new String[extraMenuItems.length];
        for (int i = 0; i < extraMenuItems.length; i++) {
            statItems[i] = extraMenuItems[i];
        }
        statsMenu = new Menu(null, statItems, 22, 40, extraMenuItems.length, 1, 90);
    }

    public static void drawSprite(Graphics graphics, Image image, int x, int y, int transform) {
        // A new Sprite is made on each call, with the whole image as a single frame.
        sprite = new Sprite(image, image.getWidth(), image.getHeight());
        sprite.setTransform(transform);
        sprite.setPosition(x, y);
        sprite.paint(graphics);
    }

    public static void drawDot(Graphics g, int x, int y) {
        g.setColor(0);
        g.fillArc(x, y, 20, 10, 0, 360);
    }

    private void loadImages() {
        if (levelId > 0) {
            getSoundPlayer(levelId).stop();
        }
        // The state is set and repainted before the slow image loads, so that state is what shows
        // during loading.
        state = 13;
        repaint();
        clearCache();
        clearImages();
        System.gc();
         backgroundImage2 = resourceLoader.loadImage("/1.png");
         hudIconB = resourceLoader.loadImage("/01.png");
         hudIconC = resourceLoader.loadImage("/02.png");
         actorSheet = resourceLoader.loadImage("/03.png");
         actorPortrait = resourceLoader.loadImage("/04.png");
         barImage2 = resourceLoader.loadImage("/05.png");
         buttonHover = resourceLoader.loadImage("/06.png");
         gateImage = resourceLoader.loadImage("/07.png");
         sceneImageB = resourceLoader.loadImage("/08.png");
        state = 105;
        if (soundLevel > 0) {
            musicPlayer.play(true);
        }
        addEnergy(-5);
        eventTriggered = false;
        // Low stamina or cash below 10 also costs mood and charm each time this runs.
        if (player2.stamina < 10 || player2.cash < 10L) {
            addMood(-3);
            addCharm(-1);
        }
    }

    private void setBackground(String imageName, int x, int y) {
        effectImage = imageLoader.loadImage(imageName);
        backgroundX = x;
        backgroundY = y;
    }

    private void setBustImage(String imageName, int x, int y) {
        bgImage = imageLoader.loadImage(imageName);
        bustX = x;
        bustY = y;
    }

    private void setAction(String imageName, int x, int y) {
        hintImage = imageLoader.loadImage(imageName);
        gx = x;
        gy = y;
    }

    private void setPortrait(String imageName, int x, int y) {

        barImage = imageLoader.loadImage(imageName);
        portraitX = x;
        portraitY = y;
    }

    private void openDateMenu(String imageName, String text, int mode) {
        barFillImage = null;
        this.mode = mode;
        title = imageName;
        message = text;
        dialogB = null;
        state = 106;
        // Values 0 and 1 out of 0 to 7, so there is a one-in-four chance of losing 1 energy.
        if ((random.nextInt() >>> 1 & 7) < 2) {
            addEnergy(-1);
        }
        // A mode other than 1 to 3 leaves barMenu as it was.
        switch (this.mode) {
            case 1:
                barMenu = new Menu(null, diceBarOptions, 0, 50, 2, 1, 100);
                break;
            case 2:
                barMenu = new Menu(null, pokerBarOptions, 0, 50, 2, 1, 100);
                break;
            case 3:
                barMenu = new Menu(null, dartsBarOptions, 0, 50, 2, 1, 100);
                break;
        }
    }

    private void openGiftMenu(int actionType, String giftName) {
        message = giftName;
        barMenu = null;
        state = 106;
        // Below 4 gives level 1, 4 to 6 gives level 2, above 6 gives level 3. The image path
        // follows the type, for example 5 gives "/b5h.png".
        if (actionType < 4) {
            giftLevel = 1;
        } else if (actionType > 6) {
            giftLevel = 3;
        } else {
            giftLevel = 2;
        }
        dialogB = new Menu(null, shopOptions, 0, 50, 3, 1, 100);
        barFillImage = imageLoader.loadImage(new StringBuffer().append("/b").append(actionType).append("h.png").toString());
    }

    private void openGirlMenu(int actionType) {
        int dialogOptionCount = 0;
        barFillImage = null;
        actionId = actionType;
        switch (actionId) {
            case 1:
                if (player2.girl1Unlocked) {
                    state = 114;
                    // Every 20 affection adds one option. For example, 45 gives 2 + 2 = 4 options,
                    // and the count is capped below at the 5 entries of girlActions.
                    dialogOptionCount = 2 + player2.girl1Affection / 20;
                } else {
                    // A locked girl sets state 111 and returns before any menu is built.
                    state = 111;
                    return;
                }
                break;
            case 2:
                if (player2.girl2Unlocked) {
                    state = 114;
                    dialogOptionCount = 2 + player2.girl2Affection / 20;
                } else {
                    state = 111;
                    return;
                }
                break;
            case 3:
                if (player2.girl3Unlocked) {
                    state = 114;
                    dialogOptionCount = 2 + player2.girl3Affection / 20;
                } else {
                    state = 111;
                    return;
                }
                break;
        }
        // 好感度越高可选的动作越多
        if (dialogOptionCount > girlActions.length) {
            dialogOptionCount = girlActions.length;
        }
        String[] dialogOptions = new String[dialogOptionCount];
        for (int i = 0; i < dialogOptionCount; i++) {
            dialogOptions[i] = girlActions[i];
        }
        // The title comes from girlTypes[actionId - 1], so actionId is expected to be 1 to 3.
        girlMenu = new Menu(girlTypes[actionId - 1], dialogOptions, 0, 20, dialogOptionCount, 1, 80);
    }

    private void paintStatus(Graphics g) {
        if (gameMode2 < 3) {
            g.setColor(0);
            g.fillRect(0, 0, 176, 220);
            g.drawImage(backgroundImage, 0, 0, 0);
            // The same image is drawn into the other three quarters with sprite transforms,
            // filling the 176x220 screen from one quarter.
            drawSprite(g, backgroundImage, backgroundImage.getWidth(), 0, GameCanvas2.statePaused);
            drawSprite(g, backgroundImage, backgroundImage.getWidth(), backgroundImage.getHeight(), GameCanvas2.stateMenu);
            drawSprite(g, backgroundImage, 0, backgroundImage.getHeight(), GameCanvas2.stateTitle);
            // The cash line is hidden while an action is pending.
            if (!actionPending) {
                g.setColor(16777215);
                g.drawString(new StringBuffer().append("现金: ").append(player2.cash).toString(), 36, 176, 0);
            }
        }
        switch (gameMode2) {
            case 1:
                paintPrompt(g);
                break;
            case 2:
                paintDetail(g);
                break;
            case 3:
                paintTable(g);
                break;
        }
    }

    private void paintOverlay(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, 176, 204);
        // The game-over text appears only when the image is loaded and resultCode is above 5. The
        // image is centered by halving the spare width and height.
        if (gameOverImage != null && resultCode > 5) {
            drawOutlinedString(g, "你已经没有体力,", 35, 5, 0, 16711680);
            drawOutlinedString(g, "空虚过度了!", 50, 25, 0, 16711680);
            drawOutlinedString(g, "游戏结束,任意键退出!", 5, 180, 0, 16711680);
            g.drawImage(gameOverImage, (screenWidth2 - gameOverImage.getWidth()) >> 1, (screenHeight2 - gameOverImage.getHeight()) >> 1, 0);
        }
    }
}

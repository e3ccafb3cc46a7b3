import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends GameCanvas2
   implements Runnable, Listener, CommandListener
{
    
    /**
     * girlNames is indexed by actionId - 1 and performanceNames by levelId - 2.
     */
    static final String[] girlNames = {"拜金女", "格调女", "温柔女"};
    static final String[] giftReplies = {"送给我吗？我好喜欢！", "哈，你还算了解我！", "哦，谢谢你的礼物！"};
    static final String[] performanceNames = {"艳舞表演", "鼓手表演", "歌手演出", "足球比赛", "京剧", "电影", "另类时尚"};
    
    static byte state;
    byte keyCode;
    byte pendingState;
    byte countdown;
    final byte maxScreen;
    boolean paused2;
    int chapter;
    int cursorX;
    int cursorY;
    int tickCount;
    int gameMode2;
    boolean flagO;
    int lastLane;
    int cupCount;
    int cupTotal;
    int scores[];
    int playerScores[];
    int lives;
    boolean cardMode;
    int animTick2;
    int actionId;
    int levelId;
    boolean hasWorked;
    int flagL;
    boolean flagR;
    int mode;
    int randomMove;
    long startTime;
    boolean actionPending;
    boolean dateFlag;
    boolean finished;
    boolean cancelFlag;
    byte flagU;
    boolean confirmPending;
    int girlsCollected;
    int scrollY;
    public int extraScore;
    int exitFlag;
    
    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    static ResourceLoader imageLoader;
    static ResourceLoader resourceLoader;
    static String separator = " ";
    static Random random = new Random();
    static Image backgroundImage2;
    static Image dialogImage;
    static Image dialogFrame;
    static Image beerImage;
    static Image exitImage;
    static Image bgImage;
    static Image backgroundImage;
    static Image cupFrames[];
    static Image jImage;
    static Image boardImage;
    static Image frameImage;
    static Image pointImage;
    static Image fiveImage;
    static Image diceImages[];
    static Image cardFrames[];
    static Image cardImage2;
    static Image hudBarImage;
    static Image headImage;
    static Image coinIcon;
    static Image animFrames[];
    static Image chipIcon;
    static Image dImage;
    static Image bottleImage1;
    static Image barImage3;
    static Image bottleImage3;
    static Image bottleImage4;
    Command backCommand;
    static Player2 player2;
    static byte difficulty = 2;
    static int globalTick;
    String[] menuItems;
    /**
     * Each group starts with one slot; imageGroupCount sets how many groups there are.
     */
    static Image[][] imageGroups = new Image[GameCanvas.imageGroupCount][1];
    static int menuIndex;
    int lastCell;
    String message;
    Menu dialogA2;
    Menu dialogB;
    Menu dialogC;
    Menu dialogD;
    Menu dialogE;
    Menu dialogF;
    Menu dialogG;
    Menu dialogH;
    Menu bottomPanel;
    Menu mainMenu;
    static Menu menuB;
    Menu menuC;
    String title;
    public static int gameMode;
    public Actor dialogB2;

    /**
     * Stage 0 only opens the dialog. Stage 1 loads the images for mode 1, 2 or 3; any other mode
     * loads nothing and leaves state unchanged.
     */
    private void loadAssets(int stage)
    {
        if (stage == 0)
        {
            openDialog(title, message, 2);
        } else
        if (stage == 1)
        {
            switch (mode)
            {
            case 1: // '\001'
                // Every mode enters state 108 with pendingState 50 queued.
                state = 108;
                pendingState = 50;
                backgroundImage = resourceLoader.loadImage("/bg.png");
                // The sprite sheet is passed to splitSprites with a frame size of 56 by 62 pixels;
                // num.png below uses 7 by 10.
                cupFrames = splitSprites(resourceLoader.loadImage("/cup.png"), 56, 62);
                jImage = resourceLoader.loadImage("/j.png");
                boardImage = resourceLoader.loadImage("/cbg.png");
                frameImage = resourceLoader.loadImage("/stop.png");
                pointImage = resourceLoader.loadImage("/point.png");
                fiveImage = resourceLoader.loadImage("/5.png");
                diceImages = splitSprites(resourceLoader.loadImage("/num.png"), 7, 10);
                gameMode2 = 1;
                actionPending = false;
                break;

            case 2: // '\002'
                state = 108;
                pendingState = 50;
                backgroundImage = resourceLoader.loadImage("/bg.png");
                jImage = resourceLoader.loadImage("/j.png");
                cardFrames = splitSprites(resourceLoader.loadImage("/card.png"), 21, 26);
                cardImage2 = resourceLoader.loadImage("/card2.png");
                boardImage = resourceLoader.loadImage("/cbg.png");
                diceImages = splitSprites(resourceLoader.loadImage("/num.png"), 7, 10);
                gameMode2 = 2;
                actionPending = false;
                break;

            case 3: // '\003'
                state = 108;
                pendingState = 50;
                chipIcon = resourceLoader.loadImage("/fb.png");
                dImage = resourceLoader.loadImage("/d.png");
                bottleImage1 = resourceLoader.loadImage("/b1.png");
                barImage3 = resourceLoader.loadImage("/b2.png");
                bottleImage3 = resourceLoader.loadImage("/b3.png");
                bottleImage4 = resourceLoader.loadImage("/b4.png");
                // Mode 3 restarts its round with fresh three-slot score arrays, zeroed cup
                // counters and three lives.
                scores = new int[3];
                playerScores = new int[3];
                cardMode = true;
                cupCount = 0;
                cupTotal = 0;
                gameMode2 = 3;
                animTick2 = 0;
                lives = 3;
                actionPending = false;
                break;
            }
        }
    }

    private void onMenuAction(int action)
    {
        switch (action)
        {
        case 0: // '\0'
            openDialog((new StringBuffer()).append("\u9152\u5427\u8001\u677F:").toString(), message, 2);
            break;
        
        case 1: // '\001'
            createShopMenu();
            break;
        
        case 2: // '\002'
            // The job choice works only once per hasWorked. randomMove 0 and 1 start the two mini
            // games, and larger values go to screen randomMove - 1, e.g. 3 goes to screen 2.
            if (!hasWorked)
            {
                switch (randomMove)
                {
                case 0: // '\0'
                    resetTossGame();
                    break;

                case 1: // '\001'
                    initGuessGame();
                    break;

                default:
                    goToScreen(randomMove - 1);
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
        // State -1 suppresses drawing entirely. serviceRepaints makes the paint finish before this
        // returns.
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
        // Every state falls to default, so this does nothing.
        switch (player2.state)
        {
        default:
            break;
        }
    }

    public boolean stepPlayer(int direction, int count)
    {
        player2.turn(direction);
        boolean allowed = true;
        for (int step = 0; step < count; step++)
        {
            // The probe point is the centre of the player's box, moved step + 1 pixels down, so
            // each step of count tests a point one pixel further down.
            int cell = tileIndex(player2.posX + player2.offsetX + (player2.width >> 1), player2.posY + player2.offsetY + (player2.height >> 1) + step + 1);
            int index = findTileIndex(cell);
            // A script fires only on entering a different cell while gameMode is 5. Switching
            // gameMode to 3 stops further scripts until something sets it back to 5.
            if (index != -1 && lastCell != cell && gameMode == 5)
            {
                loadScript(imageLoader, (new StringBuffer()).append("/").append(menuItems[index]).toString());
                gameMode = 3;
            }
            lastCell = cell;
            // remember the direction opposite to the one being walked
            if (direction == 2)
                player2.reverseDirection = 5;
            if (direction == 5)
                player2.reverseDirection = 2;
            if (direction == 1)
                player2.reverseDirection = 6;
            if (direction == 6)
                player2.reverseDirection = 1;
            // A blocked step makes the result false, but the loop still runs the remaining steps.
            if (canMoveTo(player2))
                scrollView(direction);
            else
                allowed = false;
        }

        return allowed;
    }

    /**
     * Only the first set flag, checked in this order, takes effect, so at most one step direction
     * per call. The facing set here differs from the step direction passed to stepPlayer.
     */
    private void handleKeyPress(int key)
    {
        if (gameOver)
        {
            player2.facing = 2;
            stepPlayer(5, key);
        } else
        if (loaded)
        {
            player2.facing = 5;
            stepPlayer(2, key);
        } else
        if (paused)
        {
            player2.facing = 1;
            stepPlayer(6, key);
        } else
        if (soundOn)
        {
            player2.facing = 6;
            stepPlayer(1, key);
        }
    }

    private void updateWaiting(Player2 who)
    {
        switch (who.state)
        {
        case 0: // '\0'
            if (gameOver || loaded || paused || soundOn)
                who.setState((byte)3);
            break;

        case 3: // '\003'
            if (!gameOver && !loaded && !paused && !soundOn)
                who.setState((byte)0);
            // Still called on the tick the state falls back to 0; with no flag set handleKeyPress
            // then moves nothing.
            handleKeyPress(who.walkSteps);
            break;
        }
    }

    private void updateCursor()
    {
        // Moves 6 pixels on one axis per call. The limit is checked before the move, so the cursor
        // can end up to 5 pixels past it.
        if (gameOver && cursorX > 2)
            cursorX -= 6;
        else
        if (loaded && cursorX < 160)
            cursorX += 6;
        else
        if (paused && cursorY > 2)
            cursorY -= 6;
        else
        if (soundOn && cursorY < 200)
            cursorY += 6;
        // chapter becomes 0 whenever the cursor is outside every zone.
        chapter = zoneAt(cursorX, cursorY);
    }

    // Returns the id of the map area under the given point, or 0 if none.
    private byte zoneAt(int x, int y)
    {
        // Bounds are exclusive and the first matching rectangle wins, so an overlap goes to the
        // zone tested earlier.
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
        case 0: // '\0'
            // Idle actors start wandering on about 1 tick in 32, and only if their current spot
            // passes canMoveTo and typeId is below 11.
            if ((random.nextInt() & 0x1f) == 0 && canMoveTo(who) && who.typeId < 11)
                who.setState((byte)3);
            break;

        case 3: // '\003'
            // Changes direction on about 1 tick in 32 and stops on about 1 in 16; the move below
            // still runs on the tick the actor stops.
            if ((random.nextInt() >>> 1 & 0x1f) == 1)
                randomizeDirection(who);
            if ((random.nextInt() >>> 1 & 0xf) == 2)
                who.setState((byte)0);
            moveActor(who, who.moveDirection, who.wanderSteps);
            break;
        }
    }

    private void randomizeDirection(Player2 who)
    {
        // The shift drops the sign bit, and the mask keeps two bits for an even choice among the
        // four directions.
        switch (random.nextInt() >>> 1 & 3)
        {
        case 0: // '\0'
            who.moveDirection = 2;
            who.facing = 2;
            break;

        case 1: // '\001'
            who.moveDirection = 5;
            who.facing = 5;
            break;

        case 2: // '\002'
            who.moveDirection = 1;
            who.facing = 1;
            break;

        case 3: // '\003'
            who.moveDirection = 6;
            who.facing = 6;
            break;
        }
    }

    protected void paint(Graphics g)
    {
        try
        {
            // Default font and colour for every screen; branches that need others set them
            // themselves.
            g.setFont(smallFont);
            g.setColor(185, 89, 10);

            switch (state)
            {

            case 100: // 'd'
                paintSplash(g);
                break;

            case 101: // 'e'
                paintMainMenu(g);
                break;

            case 11: // '\013'
                paintWorld(g);
                break;

            case 102: // 'f'
                paintOverlay(g);
                break;

            case 103: // 'g'
                g.setColor(16777215);
                g.fillRect(0, 0, 176, 204);
                g.drawImage(dialogImage, 62, 11, 0);
                // The three images show progress for 1, 2 and 3 girls. From 3 on, the
                // continue/finish choice is replaced by a single message.
                if (girlsCollected > 1)
                    g.drawImage(dialogFrame, 42, 0, 0);
                if (girlsCollected > 2)
                    g.drawImage(beerImage, 0, 71, 0);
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

            case 119: // 'w'
                paintWorld(g);
                if (dialogD != null)
                {
                    g.setFont(smallFont);
                    dialogD.paint(g);
                }
                break;

            case 120: // 'x'
                paintWorld(g);
                if (dialogE != null)
                {
                    g.setFont(smallFont);
                    dialogE.paint(g);
                }
                break;

            case 121: // 'y'
                paintWorld(g);
                if (dialogF != null)
                {
                    g.setFont(smallFont);
                    dialogF.paint(g);
                }
                break;

            case 122: // 'z'
                paintWorld(g);
                if (dialogG != null)
                {
                    g.setFont(smallFont);
                    dialogG.paint(g);
                }
                break;

            case 123: // '{'
                paintWorld(g);
                if (dialogH != null)
                {
                    g.setFont(smallFont);
                    dialogH.paint(g);
                }

                break;

            // Every line is placed relative to scrollY, so lowering scrollY scrolls the whole page
            // up together.
            case 15: // '\017'
                g.setFont(largeFont);
                g.setColor(0);
                g.fillRect(0, 0, 176, 220);
                g.setColor(16777215);
                g.drawString("\u5b8c\u6210\u6e38\u620f", 50, scrollY, 0);
                g.drawString((new StringBuffer()).append("\u73b0\u91d1\uff1a").append(player2.cash).toString(), 20, scrollY + 40, 0);
                g.drawString((new StringBuffer()).append("\u4f53\u529b\uff1a").append(player2.stamina).toString(), 20, scrollY + 70, 0);
                g.drawString((new StringBuffer()).append("\u9b45\u529b\uff1a").append(player2.charm).toString(), 20, scrollY + 100, 0);
                g.drawString((new StringBuffer()).append("\u5fc3\u60c5\uff1a").append(player2.mood).toString(), 20, scrollY + 130, 0);
                g.drawString((new StringBuffer()).append("\u8ffd\u5230").append(girlsCollected).append("\u4e2a\u7f8e\u5973").toString(), 20, scrollY + 180, 0);
                g.drawString("\u5236\u4f5c\u7fa4", 50, scrollY + 250, 0);
                g.drawString("\u5236\u4f5c\u4eba\uff1a\u674e\u660e", 10, scrollY + 300, 0);
                g.drawString("\u7b56\u5212\uff1a\u661f\u5149\u56e2\u961f", 10, scrollY + 350, 0);
                g.drawString("\u8d75\u534e", 60, scrollY + 380, 0);
                g.drawString("\u7f8e\u672f\uff1a\u8d75\u534e", 10, scrollY + 430, 0);
                g.drawString("\u7a0b\u5e8f\uff1a\u5b59\u4f1f", 10, scrollY + 480, 0);
                g.drawString("\u6d4b\u8bd5\uff1a\u5468\u4e3d", 10, scrollY + 530, 0);
                g.drawString("\u9152\u6587\u5316\u987e\u95ee\uff1a\u5434\u521a", 10, scrollY + 580, 0);
                g.drawString("\u9152\u5427\u8001\u677f\u539f\u578b\uff1a", 10, scrollY + 630, 0);
                g.drawString("\u84dd\u6d77\u90e8\u5206\u5458\u5de5", 30, scrollY + 660, 0);
                g.drawString("\u84dd\u6d77\u4e92\u52a8", 25, scrollY + 760, 0);
                g.drawString("\u00a9 2006\u5e74\u51fa\u54c1", 37, scrollY + 800, 0);
                break;

            case 105: // 'i'
                paintStatus2(g);
                break;

            case 106: // 'j'
                paintWorld(g);
                // dialogA2 takes priority; dialogB shows only when dialogA2 is null.
                if (dialogA2 != null)
                {
                    g.setFont(smallFont);
                    dialogA2.paint(g);
                } else
                if (dialogB != null)
                {
                    g.setFont(smallFont);
                    dialogB.paint(g);
                }
                break;

            case 107: // 'k'
                if (exitFlag > 0)
                {
                    g.setColor(16777215);
                    g.fillRoundRect(58, 80, 75, 30, 15, 15);
                    g.setColor(16711680);
                    g.drawRoundRect(58, 80, 74, 29, 15, 15);
                    g.drawString("\u6b63\u5728\u4fdd\u5b58", 65, 85, 0);
                    break;
                }
                // Restores the screen saved in keyCode once exitFlag drops to 0; this frame draws
                // nothing and the next repaint draws the restored screen.
                state = keyCode;
                break;

            case 108: // 'l'
                paintStatus(g);
                break;

            case 109: // 'm'
                drawTossScreen(g);
                break;

            case 110: // 'n'
                paintWorld(g);
                if (dialogC != null)
                {
                    g.setFont(smallFont);
                    dialogC.paint(g);
                }
                break;

            case 111: // 'o'
                paintWorld(g);
                paintAsk(g);
                break;

            case 112: // 'p'
                paintWorld(g);
                paintDrink(g);
                break;

            case 113: // 'q'
                drawGuessScreen(g);
                break;

            case 114: // 'r'
                paintWorld(g);
                paintDialog(g);
                break;

            case 115: // 's'
                paintAffinity(g);
                break;

            case 116: // 't'
                paintStatus2(g);
                paintVenueInfo(g);
                break;

            case 117: // 'u'
                paintWorld(g);
                paintWorkOffer(g);
                break;

            case 118: // 'v'
                paintWorkResult(g);
                break;
                
            case 38:
                paintMainMenu(g);
                if (menuC != null)
                {
                    menuC.paint(g);
                }
                break;
            case 39:
                paintMainMenu(g);
                if (bottomPanel != null)
                {
                    bottomPanel.paint(g);
                }
                break;
            case 14:
                g.setColor(16777215);
                g.fillRect(0, 0, 176, 220);
                // The same strip is drawn at x 10, -49 and -107 to show three different horizontal
                // slices; the white fills hide the rest of each copy.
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
                // A menu over the map needs the map drawn first, unless backgroundImage2 supplies
                // a backdrop.
                if (backgroundImage2 == null)
                {
                    paintWorld(g);
                }
                paintMenu(g);
                break;
            case 18:
                // With backgroundImage2 loaded the menu sits over the status screen, otherwise
                // over the world map.
                if (backgroundImage2 != null)
                {
                    paintStatus2(g);
                } else
                {
                    paintWorld(g);
                }
                if (mainMenu != null)
                {
                    g.setFont(smallFont);
                    mainMenu.paint(g);
                }
                break;
            case 19:
                if (backgroundImage2 != null)
                {
                    paintStatus2(g);
                } else
                {
                    paintWorld(g);
                }
                if (menuB != null)
                {
                    g.setFont(smallFont);
                    menuB.paint(g);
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
                paintDateResult(g);
                break;
            }
        }
        catch (Exception e) { }
    }
    
    private void paintDateResult(Graphics g)
    {
        drawFrame(g, 0, 70, 176, 55);
        // Checked first: once finished is set, the prompt and the watching animation are never
        // shown.
        if (finished)
        {
            drawOutlinedString(g, "\u4F60\u4ECA\u5929\u5DF2\u7ECF\u770B\u8FC7\u4E86\uFF01", 10, 75, 0, 0xff0000);
            drawOutlinedString(g, "\u4E0B\u6B21\u518D\u770B\u5427\uFF01", 10, 95, 0, 0xff0000);
        } else
        if (!dateFlag)
        {
            // performanceNames has seven entries, so levelId must be 2 to 8 here and in the other
            // two branches below; anything else throws and is swallowed by paint.
            drawOutlinedString(g, (new StringBuffer()).append("\u8981").append(confirmPending ? "\u4E00\u8D77" : "").append("\u89C2\u770B").append(performanceNames[levelId - 2]).append("\u5417\uFF1F").toString(), 10, 75, 0, 0xff0000);
            drawOutlinedString(g, "5\u952E\u786E\u8BA4,\u5DE6\u8F6F\u952E\u8FD4\u56DE", 10, 95, 0, 0xff0000);
        } else
        {
            long elapsed = System.currentTimeMillis() - startTime;
            // For the first 3.5 s after startTime the watching text is shown, then the result
            // text.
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
            if (confirmPending)
            {
                // girlNames has three entries, so actionId must be 1 to 3 when confirmPending is
                // set.
                drawOutlinedString(g, (new StringBuffer()).append(girlNames[actionId - 1]).append(":").toString(), 15, 80, 0, 0xffff00);
                drawOutlinedString(g, "\u771F\u5F00\u5FC3\uFF0C\u8FD8\u8981\u7EA6\u6211\u554A\uFF01", 5, 100, 0, 0xffff00);
            } else
            {
                drawOutlinedString(g, (new StringBuffer()).append("\u4ECA\u5929\u7684").append(performanceNames[levelId - 2]).append("\u771F\u4E0D\u9519\uFF01").toString(), 5, 75, 0, 0xff0000);
                drawOutlinedString(g, "\uFF08\u5FC3\u60C5\u589E\u52A0\uFF09", 5, 98, 0, 0xff0000);
            }
        }
    }
}

import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends GameCanvas2 implements Runnable, Listener, CommandListener {
    static final String[] levelNames = { "关", "低", "中", "高" };

    static final String[] pauseMenuItems = { "返回游戏", "保存游戏", "声音：", "保存退出" };
    static final String[] barNames = { "云胜小店", "男孩女孩", "哈瓦那", "兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头" };
    static final String[] girlNames = { "拜金女", "格调女", "温柔女" };
    static final String[] giftReplies = { "送给我吗？我好喜欢！", "哈，你还算了解我！", "哦，谢谢你的礼物！" };
    static byte state;
    byte keyCode;
    static ResourceLoader imageLoader;
    public static int screenWidth2;
    public static int screenHeight2;
    static String separator;
    static Random random;
    static Image backgroundImage2;
    static Image hudIconB;
    static Image hudIconC;
    static Image hintImage;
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
    static Image frameImage;
    static Image hudBarImage;
    static Image headImage;
    static Image coinIcon;
    static Image barImage;
    static Image barFillImage;
    static Image[] animFrames;
    static byte dialogStep;
    boolean paused2;
    int chapter;
    int cursorX;
    int cursorY;
    int effectX;
    int effectY;
    int emblemX;

    int emblemY;

    int tick;

    int sparkY;

    int hintX;

    int hintY;

    int actionId;

    int levelId;

    int flagL;

    boolean confirmPending;

    boolean resumePending;

    Command backCommand;
    static byte[] mapData;
    Image[] backdropLayers;
    Image backdrop2;
    static Player2 player2;
    static Player2[] actors;
    static int actorCount;
    static byte difficultyLevel;
    static int cameraY;
    static int cameraX;

    String[] menuItems;

    static int columns;

    static int mapHeight;

    static int tileWidth;

    static int tileHeight;

    static byte tileCount;
    static Image[][] tileImages;
    static int slotIndex;

    int cursorPos;

    boolean blocked;

    static int frameCounter;

    static int animTick;

    int lastCell;

    String levelName;

    String blankText;

    int actorIdSeed;

    String dialogTitle;

    int dialogKind;

    int bgCount;
    static Image[] bgImages;
    static int[] bgX;
    static int[] bgY;

    Menu mainMenu;
    static String[] dialogLines;
    int dialogScroll;

    boolean sceneReady;

    String sceneName;
    private static Vector messageQueue;
    public static Vector pendingB;

    public static int gameMode;

    public Actor dialogA;

    public Actor dialogB2;

    public Actor dialogC2;

    byte[][] tileLayerA;

    byte[][] mapLayerB;

    int backdropCols;

    private void paintWorld(Graphics graphics) {
        // Zero tile sizes would break tileIndex, and state 13 marks a scene being torn down,
        // during which bgImages may be null.
        if ((tileWidth == 0) || (tileHeight == 0) || (state == 13)) {
            return;
        }
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 192);
        // cameraY is the horizontal offset and cameraX the vertical one. The shift assumes
        // 16-pixel tiles. 12 columns (192 px) and 14 rows (224 px) cover the 176-pixel-wide screen
        // plus a partly visible tile.
        int firstCol = -cameraY >> 4;
        int firstRow = -cameraX >> 4;
        for (int row = firstRow; row < firstRow + 14; row++) {
            for (int col = firstCol; col < firstCol + 12; col++) {
                if ((row >= mapHeight) || (col >= columns) || (row < 0) || (col < 0)) continue;
                byte tile = tileLayerA[col][row];
                if (tile == 0) continue;
                // Tile values are 1-based, and 0 means empty. With backdropCols = 8, tile 11 takes
                // source (32, 16). Anchor 20 is TOP|LEFT.
                graphics.drawRegion(backdrop2, (tile - 1) % backdropCols << 4, (tile - 1) / backdropCols << 4, tileWidth,
                        tileHeight, 0, (col << 4) + cameraY, (row << 4) + cameraX, 20);
            }
        }
        // The second layer is drawn after the first, so its tiles overlay the first.
        for (int row = firstRow; row < firstRow + 14; row++) {
            for (int col = firstCol; col < firstCol + 12; col++) {
                if ((row >= mapHeight) || (col >= columns) || (row < 0) || (col < 0)) continue;
                byte tile = mapLayerB[col][row];
                if (tile == 0) continue;
                graphics.drawRegion(backdrop2, (tile - 1) % backdropCols << 4, (tile - 1) / backdropCols << 4, tileWidth,
                        tileHeight, 0, (col << 4) + cameraY, (row << 4) + cameraX, 20);
            }
        }
        if (bgImages[0] != null) {
            for (int idx = 0; idx < bgCount; idx++) {
                // Backgrounds that lie entirely left or right of the screen are skipped.
                if ((bgX[idx] + cameraY <= -bgImages[idx].getWidth()) || (bgX[idx] + cameraY >= screenWidth2)) continue;
                graphics.drawImage(bgImages[idx], bgX[idx] + cameraY, bgY[idx], 0);
            }
        }
        if (confirmPending) {
            state = 126;
        }
        // Blink duties: effect shows 5 of every 8 ticks, emblem 2 of 4, spark 256 of 512.
        if ((effectImage != null) && ((animTick & 0x07) > 2)) {
            graphics.drawImage(effectImage, effectX, effectY, 0);
        }
        if ((bgImage != null) && ((animTick & 0x03) < 2)) {
            graphics.drawImage(bgImage, emblemX, emblemY, 0);
        }
        if ((barImage != null) && ((animTick & 0x01FF) > 255)) {
            graphics.drawImage(barImage, tick, sparkY, 0);
        }
        // actors are drawn in order of their bottom edge, so lower ones overlap higher ones
        int count = actorCount;
        // Actors are drawn in a selection sort on bottom edge. Keys are filled lazily during the
        // first outer pass, because that pass visits every index; refresh is then cleared so later
        // passes reuse the swapped keys. keys[0] is read unconditionally, so actorCount must be at
        // least 1 here.
        int keys[] = new int[count], order[] = new int[count];
        int refresh = 1;
        Player2 actor = getActor(0);
        keys[0] = actor.posY + actor.height;
        order[0] = 0;
        for (int pos = 0; pos <= count - 1; pos++) {
            if (pos < count - 1) {
                int minKey = keys[pos];
                int minOrder = order[pos];
                int minPos = pos;
                for (int scan = pos + 1; scan < count; scan++) {
                    if (refresh != 0) {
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
                refresh = 0;
                keys[minPos] = keys[pos];
                keys[pos] = minKey;
                order[minPos] = order[pos];
                order[pos] = minOrder;
            }
            Player2 other = getActor(order[pos]);
            if ((other.visible) && (isOnScreen(other))) {
                other.paint(graphics, cameraY, cameraX);
            }
        }
        if (hintImage != null) {
            graphics.drawImage(hintImage, hintX, hintY, 0);
        }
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

        graphics.drawImage(hudBarImage, 0, screenHeight2 - hudBarImage.getHeight(), 0);
        if ((animTick & 0x07) > 3) {
            graphics.drawImage(headImage, 4, screenHeight2 - hudBarImage.getHeight(), 0);
        }
        graphics.drawImage(coinIcon, screenWidth2 - coinIcon.getWidth() - 4, 2, 0);

        graphics.setColor(248, 184, 248);
        graphics.drawString(new StringBuffer().append("").append(player2.stamina).toString(), 32, 183, 0);
        graphics.drawString(new StringBuffer().append("").append(player2.charm).toString(), 92, 183, 0);
        graphics.drawString(new StringBuffer().append("").append(player2.mood).toString(), 147, 183, 0);
        // A low stat blinks by redrawing the same number in red over the normal colour.
        if ((player2.stamina < 10) && ((animTick & 0x03) > 1)) {
            graphics.setColor(16711680);
            graphics.drawString(new StringBuffer().append("").append(player2.stamina).toString(), 32, 183, 0);
        }
        if ((player2.mood < 10) && ((animTick & 0x03) > 1)) {
            graphics.setColor(16711680);
            graphics.drawString(new StringBuffer().append("").append(player2.mood).toString(), 147, 183, 0);
        }

        graphics.setColor(248, 248, 0);
        // Money blinks once it drops to 10 or below.
        if ((player2.money > 10L) || ((animTick & 0x03) > 1)) {
            graphics.drawString(new StringBuffer().append("").append(player2.money).toString(), 167, 5, 24);
        }
        // Bars are 48 px at 100. Mood 50 gives 24 px. Values above 100 draw past the slot. The
        // mood bar uses the yellow set above.
        graphics.fillRect(120, screenHeight2 - hudBarImage.getHeight() + 3, 48 * player2.mood / 100, 3);
        graphics.setColor(91, 200, 10);
        graphics.fillRect(6, screenHeight2 - hudBarImage.getHeight() + 3, 48 * player2.stamina / 100, 3);
        graphics.setColor(16, 248, 248);
        graphics.fillRect(63, screenHeight2 - hudBarImage.getHeight() + 3, 48 * player2.charm / 100, 3);
    }

    private void paintMenu(Graphics graphics) {
        int imageWidth = 0;
        // Frame height grows 20 px per extra line. Three lines give 90.
        drawFrame(graphics, 0, 40, 176, (50 + (dialogLines.length - 1) * 20));
        if (barFillImage != null) {
            graphics.drawImage(barFillImage, 5, 45, 0);
            imageWidth = barFillImage.getWidth();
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
        drawOutlinedString(graphics, new StringBuffer().append("").append(dialogTitle).toString(), 10 + imageWidth, 45, 0,
                color);

        int drawn = 0;
        for (int line = dialogScroll; line < dialogLines.length; line++) {
            drawOutlinedString(graphics, dialogLines[line], 15 + imageWidth, 65 + (line - dialogScroll) * 20, 0, color);
            drawn++;
        }
    }

    private void paintAsk(Graphics graphics) {
        drawFrame(graphics, 15, 70, 128 + 18, 40 + 10);
        drawOutlinedString(graphics, "要请美女喝酒吗?", 25, 75, 0, 16245506);
        drawOutlinedString(graphics, "5键确认,左软键返回", 20, 95, 0, 16245506);
    }

    private void paintDrink(Graphics graphics) {
        drawFrame(graphics, 15, 70, 128 + 18, 40 + 10);
        drawOutlinedString(graphics, "喝酒花费50元", 40, 75, 0, 16245506);
        // actionId must be 1..3 here; it indexes girlNames.
        drawOutlinedString(graphics, new StringBuffer().append("认识").append(girlNames[actionId - 1]).append("!").toString(),
                40, 95, 0, 16245506);
    }

    private void paintStatus2(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 176, 220);
        graphics.drawImage(backgroundImage2, 0, 0, 0);
        graphics.drawImage(coinIcon, screenWidth2 - coinIcon.getWidth() - 4, 2, 0);
        graphics.setColor(248, 248, 0);
        graphics.drawString(new StringBuffer().append("").append(player2.money).toString(), 167, 5, 24);
        // Chapter 1..8 indexes barNames; 0 shows no bar name or highlight.
        if (chapter > 0) {
            graphics.setColor(16777215);
            graphics.drawString(barNames[chapter - 1], 2, 2, 0);
            if ((animTick & 0x07) > 2) {
                switch (chapter) {
                    case 1:
                        graphics.drawImage(buttonHover, 14, 166, 0);
                        break;
                    case 2:
                        graphics.drawImage(gateImage, 70, 182, 0);
                        break;
                    case 3:
                        graphics.drawImage(sceneImageB, 115, 157, 0);
                        break;
                    case 4:
                        graphics.drawImage(barImage2, 143, 114, 0);
                        break;
                    case 5:
                        graphics.drawImage(actorPortrait, 101, 125, 0);
                        break;
                    case 6:
                        graphics.drawImage(hudIconC, 55, 90, 0);
                        break;
                    case 7:
                        graphics.drawImage(actorSheet, 15, 117, 0);
                        break;
                    case 8:
                        graphics.drawImage(hudIconB, 63, 7, 0);
                }
            }
        }
        graphics.drawImage(exitImage, cursorX, cursorY - 20 + (animTick & 0x03), 0);
    }

    public Player2 getActor(int index) {
        return actors[index];
    }

    public boolean canMoveTo(Player2 actor) {
        // This tests player2, not the actor passed in, so in mode 5 every move is refused while
        // the player is past the right edge.
        if ((player2.screenX > (screenWidth2 - player2.width)) && (player2.mode == 5)) {
            return false;
        }
        cursorPos = -1;
        blocked = false;
        int flag = 0;
        // The probe is the collision box shifted one speed step. Direction 1 moves up, 2 left, 5
        // right and 6 down; any other value tests the current position unmoved.
        int probeX = actor.posX + actor.boxX;
        int probeY = actor.posY + actor.boxY;
        int x0 = actor.posX;
        int y0 = actor.posY;
        switch (actor.direction) {
            case 1:
                probeY -= actor.speed;
                y0 -= actor.speed;
                break;
            case 2:
                probeX -= actor.speed;
                x0 -= actor.speed;
                break;
            case 5:
                probeX += actor.speed;
                x0 += actor.speed;
                break;
            case 6:
                probeY += actor.speed;
                y0 += actor.speed;
        }

        // The map bounds check uses the full sprite (posX, width), while the tile checks use only
        // the collision box.
        if ((x0 < 0) || (y0 < 0) || (x0 + actor.width >= columns * tileWidth)
                || (y0 + actor.height >= mapHeight * tileHeight)) {
            if (actor.id == 0) {
                slotIndex = -1;
            }
            return false;
        }
        // Nine sample points are tested: edge midpoints, corners and centre of the shifted box.
        // cursorPos is left at the last cell tested, so after a tile block it names the blocking
        // cell. blocked is set only for tile blocks, not for bounds or actor hits.
        int cell1 = tileIndex(probeX + (actor.boxWidth >> 1), probeY);
        cursorPos = cell1;
        if (!isWalkable(cell1)) {
            blocked = true;
            return false;
        }
        int cell2 = tileIndex(probeX + (actor.boxWidth >> 1), probeY + actor.boxHeight);
        cursorPos = cell2;
        if (!isWalkable(cell2)) {
            blocked = true;
            return false;
        }
        int cell3 = tileIndex(probeX, probeY + (actor.boxHeight >> 1));
        cursorPos = cell3;
        if (!isWalkable(cell3)) {
            blocked = true;
            return false;
        }
        int cell4 = tileIndex(probeX + actor.boxWidth, probeY + (actor.boxHeight >> 1));
        cursorPos = cell4;
        if (!isWalkable(cell4)) {
            blocked = true;
            return false;
        }
        int cell5 = tileIndex(probeX, probeY);
        cursorPos = cell5;
        if (!isWalkable(cell5)) {
            blocked = true;
            return false;
        }
        int cell6 = tileIndex(probeX + actor.boxWidth, probeY);
        cursorPos = cell6;
        if (!isWalkable(cell6)) {
            blocked = true;
            return false;
        }
        int cell7 = tileIndex(probeX + actor.boxWidth, probeY + actor.boxHeight);
        cursorPos = cell7;
        if (!isWalkable(cell7)) {
            blocked = true;
            return false;
        }
        int cell8 = tileIndex(probeX, probeY + actor.boxHeight);
        cursorPos = cell8;
        if (!isWalkable(cell8)) {
            blocked = true;
            return false;
        }
        int cell9 = tileIndex(probeX + (actor.boxWidth >> 1), probeY + (actor.boxHeight >> 1));
        cursorPos = cell9;
        if (!isWalkable(cell9)) {
            blocked = true;
            return false;
        }
        int free = 1;
        for (int idx = 0; idx < actorCount; idx++) {
            Player2 other = actors[idx];
            if (other.equals(actor)) {
                continue;
            }
            if ((!isOnScreen(actors[idx])) || (!actor.visible)) {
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
            // On an actor hit, slotIndex records the collision partner. When the player bumps
            // someone it holds that actor's id, and in mode 5 that actor turns to the player's
            // direction. When another actor bumps index 0 in mode 5, it holds the mover's id.
            if ((!actor.equals(player2)) && (idx == 0) && (gameMode == 5)) {
                slotIndex = actor.id;
            }
            if (actor.equals(player2)) {
                slotIndex = other.id;
                if ((getActorById(slotIndex) != null) && (gameMode == 5)) {
                    getActorById(slotIndex).faceDirection(player2.direction);
                }
            }
            return false;
        }

        return true;
    }

    public void updateMenuText() {
        // dialogStep must be 0..3; it indexes levelNames and starts at 2.
        String level = levelNames[dialogStep];
        mainMenu.items[2] = new StringBuffer().append(pauseMenuItems[2]).append(level).toString();
    }

    public void moveActor(Player2 actor, int dir, int steps) {
        actor.direction = (byte) dir;
        for (int step = 0; step < steps; step++) {
            int cell = tileIndex(actor.posX + actor.boxX + (actor.boxWidth >> 1),
                    actor.posY + actor.boxY + (actor.boxHeight >> 1) + step + 1);
            // The cell checked is just below the box centre, one pixel further for each step.
            // Entering a listed cell other than lastCell hides the actor in mode 5 instead of
            // moving it; mode 1 actors are exempt.
            if ((findTileIndex(cell) != -1) && (lastCell != cell) && (gameMode == 5) && (actor.mode != 1)) {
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
        for (int layer = 0; layer < difficultyLevel; layer++) {
            // mapData has a 4-byte header, then 2 bytes per cell. Only the first difficultyLevel
            // bytes are checked (2 by default). For example, cell 10 reads bytes 24 and 25.
            if (mapData[(cell << 1) + layer + 4] < 0) {
                return false;
            }
        }
        return true;
    }

    public static int tileIndex(int x, int y) {
        // Row-major cell number. With 16-pixel tiles and columns = 20, point (40, 35) is row 2,
        // column 2, so cell 42. Integer division truncates toward zero, so small negative
        // coordinates fall into row or column 0.
        return (y / tileHeight) * columns + x / tileWidth;
    }

    public static boolean isOnScreen(Player2 actor) {
        // Camera offsets are treated as their absolute values; the tile loops use -cameraY and
        // -cameraX, so the offsets are zero or negative.
        if ((actor.posX + actor.width > Math.abs(cameraY)) && (actor.posY + actor.height > Math.abs(cameraX))
                && (actor.posX < Math.abs(cameraY) + screenWidth2) && (actor.posY < Math.abs(cameraX) + screenHeight2)) {
            return true;
        }
        return false;
    }

    public Player2 getActorById(int id) {
        try {
            // An unknown id gives index -1, and the resulting ArrayIndexOutOfBoundsException is
            // caught and turned into null.
            int index = indexOfActor(id);
            return actors[index];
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

    public void scrollView(int dx) {
        player2.move(dx, 0, 0, screenWidth2, screenHeight2);
    }

    public void scrollTo(int cols, int rows) {
        gameMode = 4;
        cameraX = 0;
        cameraY = 0;
        player2.reset();
        player2.action = 6;
        int savedSpeed = player2.speed;
        // Speed is forced to 1 for the scripted scroll and restored afterwards. gameMode stays 4
        // throughout.
        player2.speed = 1;
        for (int i = 0; i < cols * tileWidth; i++) {
            scrollView(2);
        }

        for (int i = 0; i < rows * tileHeight; i++) {
            scrollView(1);
        }

        player2.speed = savedSpeed;
        gameMode = 3;
    }

    public void openDialog(String title, String text, int kind) {
        dialogScroll = 0;
        dialogTitle = title;
        dialogKind = kind;
        // Wrap width leaves 35 px of margin and the icon's width. On the 176-pixel screen without
        // an icon, that is 141.
        dialogLines = wrapText(text, screenWidth2 - 35 - (barFillImage == null ? 0 : barFillImage.getWidth()));
        state = 12;
        setScreen(4);
    }

    public void resetGame() {
        // The state is set to 13 and the screen repainted first, so paintWorld returns early
        // before the fields below are nulled.
        state = 13;
        repaintIfActive();
        if (keyCode == 11) {
            getMenu(levelId).release();
        } else if (keyCode == 105) {
            dialogA.release();
        }
        blankText = " ";
        levelName = null;
        backdropLayers = null;
        menuItems = null;
        clearCache();
        clearImages();
        clearSpriteImages();
        mapData = null;
        mainMenu = null;
        imageLoader = null;
        hudBarImage = null;
        headImage = null;
        coinIcon = null;
        player2 = null;
        exitImage = null;
        // References are dropped and collected before the pack is reopened, so old images can be
        // reclaimed before new ones load.
        System.gc();
        imageLoader = new ResourceLoader("/ma.pak", true);
        initMenus();
    }

    public Player2 spawnActor(int kind, int variant, int col, int row) {
        int actorType = kind;
        // The roll is always 0..3. With levelId below 5: kind 1 gives type 1 or type 2/3 (by
        // animTick parity), each 1 in 4, else null; kind 2 gives 4/5/6, else null; kind 3 gives
        // 21/22, else null. From level 5 up, the same pattern uses types 2, 3, 1..3, then 7/8/9
        // and 23/24. Kinds 4..9 and 10+ pass through unchanged.
        int roll = random.nextInt() >>> 1 & 3;
        // With a pending confirm, kind 1 becomes the chosen girl (actionId) and skips the roll.
        if ((actorType == 1) && (confirmPending)) {
            actorType = actionId;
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
        // Ids come from a counter that only increases, so they stay unique after removals. actors
        // has 40 slots and nothing here checks actorCount against that.
        actorIdSeed += 1;
        // gameMode is 4 while the new slot is filled and returns to 3 afterwards.
        gameMode = 4;
        actorCount += 1;
        actors[(actorCount - 1)] = new Player2(actorType, actorIdSeed);
        actors[(actorCount - 1)].setVariant(variant);
        actors[(actorCount - 1)].posX = (col * tileWidth);
        actors[(actorCount - 1)].posY = (row * tileHeight);
        gameMode = 3;
        return actors[(actorCount - 1)];
    }

    public static void removeActor(int id) {
        slotIndex = -1;
        // Shifting left keeps draw and index order for the remaining actors. The id must be
        // present: indexOfActor returns -1 otherwise, and actors[-1] is then accessed.
        for (int index = indexOfActor(id); index < actorCount - 1; index++) {
            actors[index] = actors[(index + 1)];
        }
        actors[(actorCount - 1)] = null;
        actorCount -= 1;
    }

    public void loadScene(String name) {
        sceneName = name;
        frameCounter = 0;
        bgCount = 0;
        // paintWorld returns early while the state is 13, and bgImages is null until the scene is
        // rebuilt.
        state = 13;
        titleShown = true;
        sceneReady = false;
        bgImages = null;
        System.gc();
        repaintIfActive();
    }

    public void resumeGame() {
        paused2 = false;
        if (resumePending) {
            resumePending = false;
        }
        // Stamina is clamped so the HUD never shows a negative value or bar width.
        if (player2.stamina < 0) {
            player2.stamina = 0;
        }
        if (backgroundImage2 == null) {
            state = 11;
        }
        repaintIfActive();
        sceneReady = true;
        titleShown = false;
    }

    public void initLists() {
        pendingB = new Vector();
        messageQueue = new Vector();
    }

    static {
        separator = " ";
        random = new Random();
        actors = new Player2[40];

        dialogStep = 2;
        difficultyLevel = 2;

        tileCount = 50;

        // One image slot per tile kind, 50 kinds.
        tileImages = new Image[tileCount][1];

        bgImages = new Image[maxBackgrounds];
        bgX = new int[maxBackgrounds];
        bgY = new int[maxBackgrounds];
    }
}

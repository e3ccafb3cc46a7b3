/*
 * Holds one actor: the hero's stats, a pixel position on the map, facing, speed, a collision box
 * over the feet only, and a sheet of frames. Sheets come through loadFrames, which checks
 * GameCanvas's shared name cache before loading from GameCanvas.packLoader. move walks the actor
 * and also rewrites the shared camera offsets in GameCanvas, so the view follows whichever actor
 * is moved, and paint draws with those offsets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 人物：主角(类型0, id 0)和酒吧里的其他人。主角带有金钱、体力、魅力、心情和三个美女的好感度。
// Directions: 1 up, 2 left, 5 right, 6 down, so the opposite of d is 7 - d.
public class Player2 {

    // the hero's frames and head frames, drawn on the new-game loading screen
    static Image[] heroFrames;
    static Image[] heroHeads;

    long money = 1000;
    int stamina = 100;
    int charm = 50;
    int mood = 50;
    // affection of girl 1, 2 and 3
    int girl1Affection;
    int girl2Affection;
    int girl3Affection;
    // girl 1, 2 and 3 met
    boolean girl1Met;
    boolean girl2Met;
    boolean girl3Met;

    int posX;
    int posY;
    int width = 16;
    int height = 24;
    // collision box, relative to posX/posY
    int boxX;
    int boxY;
    int boxWidth;
    int boxHeight;
    byte direction = 6;
    int wanderDirection;
    int walkDirection;
    int speed = 1;
    int id;
    boolean visible = true;
    int screenX;
    int mode;
    int action;
    byte state;
    int typeId;
    int walkSteps = 2;
    int wanderSteps = 1;
    String scriptPath;
    Image[] frames;

    // the art of type t is "/a<t>.png" in the current pack; talking to it runs "/a<t>.s"
    public Player2(int type, int id) {
        typeId = type;
        this.id = id;
        scriptPath = "/a" + type + ".s";
        frames = loadFrames("/a" + type + ".png");
        // With no sheet the actor keeps the 16 x 24 default size, and paint draws a white block in
        // its place.
        if (frames != null) {
            width = frames[0].getWidth();
            height = frames[0].getHeight();
        }
        // the feet: the full width and the lowest third
        boxWidth = width;
        // A 16 x 24 frame gives a box 8 pixels high starting at boxY 16.
        boxHeight = height / 3;
        boxY = height - boxHeight;
        if (type == 0) {
            speed = 2;
            // Creating a type 0 actor also puts its frames and head frames into the statics.
            heroFrames = frames;
            heroHeads = loadFrames("/a0h.png");
        }
    }

    // A sheet holds four frames in a row: up, left, right, down. Sheets are kept by name in
    // GameCanvas.sheetNames/sheetFrames, which clearCache empties when the pack changes.
    static Image[] loadFrames(String name) {
        for (int i = 0; i < GameCanvas.sheetCount; i++) {
            if (name.equals(GameCanvas.sheetNames[i])) {
                return GameCanvas.sheetFrames[i];
            }
        }
        Image sheet = GameCanvas.packLoader.loadImage(name);
        if (sheet == null) {
            return null;
        }
        // Each frame is a quarter of the sheet's width and its full height.
        Image[] loaded = GameCanvas2.splitSprites(sheet, sheet.getWidth() / 4, sheet.getHeight());
        // The new sheet goes in at sheetCount, so later calls for the same name get the same array
        // back.
        GameCanvas.sheetNames[GameCanvas.sheetCount] = name;
        GameCanvas.sheetFrames[GameCanvas.sheetCount] = loaded;
        GameCanvas.sheetCount++;
        return loaded;
    }

    public void setState(byte state) {
        this.state = state;
    }

    // the initial facing given by the script, which is also the way it starts to wander
    public void setStartDirection(int dir) {
        direction = (byte) dir;
        wanderDirection = dir;
    }

    // turns to the one who walked into it in direction dir
    public void faceOpposite(int dir) {
        direction = (byte) (7 - dir);
    }

    // dir is the way the view scrolls, so the actor faces and walks the other way
    public void turn(int dir) {
        faceOpposite(dir);
    }

    // Walks one speed step against the scroll direction dir. The camera (GameCanvas.cameraOffsetX
    // across, GameCanvas.cameraOffsetY down) then keeps the actor in the middle of the view at
    // left/top, viewWidth x viewHeight, without showing anything past the map.
    public void move(int dir, int left, int top, int viewWidth, int viewHeight) {
        // 7 - dir turns the scroll direction into the walking one: scroll 6 walks up, 1 walks
        // down, 5 walks left and 2 walks right.
        switch (7 - dir) {
        case 1:
            posY -= speed;
            break;
        case 2:
            posX -= speed;
            break;
        case 5:
            posX += speed;
            break;
        case 6:
            posY += speed;
            break;
        }
        // follow clamps the centring offset between the map's far edge and left. With left 0,
        // viewWidth 176, a 16-pixel-wide actor and a 20-tile map of 16-pixel tiles, min is 176 -
        // 320 = -144. So posX 144 gives an offset of 80 - 144 = -64, while posX 0 would give 80,
        // which is held at 0.
        GameCanvas.cameraOffsetX = follow(left + (viewWidth - width) / 2 - posX,
                left + viewWidth - GameCanvas.mapWidth * GameCanvas.tileWidth, left);
        GameCanvas.cameraOffsetY = follow(top + (viewHeight - height) / 2 - posY,
                top + viewHeight - GameCanvas.mapHeight * GameCanvas.tileHeight, top);
        // screenX is the actor's left edge on screen under the new camera.
        screenX = posX + GameCanvas.cameraOffsetX;
    }

    static int follow(int offset, int min, int max) {
        return Math.min(Math.max(offset, min), max);
    }

    public void reset() {
        posX = 0;
        posY = 0;
        state = 0;
    }

    // true when the point lies in the collision box
    public boolean contains(int x, int y) {
        // The ranges are half-open, so a point on the box's right or bottom edge lies outside it.
        return x >= posX + boxX && x < posX + boxX + boxWidth
                && y >= posY + boxY && y < posY + boxY + boxHeight;
    }

    // draws the frame for the facing; x, y is the camera offset
    public void paint(Graphics g, int x, int y) {
        if (frames == null) {
            g.setColor(0xFFFFFF);
            g.fillRect(posX + x, posY + y, width, height);
            return;
        }
        // Facings map to the sheet order up, left, right, down: 1 to 0, 2 to 1, 5 to 2 and 6 to 3.
        g.drawImage(frames[direction < 5 ? direction - 1 : direction - 3], posX + x, posY + y,
                Graphics.TOP | Graphics.LEFT);
    }
}

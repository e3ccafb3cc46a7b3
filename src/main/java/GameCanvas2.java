import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Base game canvas with shared sprite, text and screen helpers
 */
public class GameCanvas2 extends Canvas {
    
    public static int unsetValue = -1;
    
    public static int screenWidth = 176;
    public static int screenHeight = 240;
    
    // arrow keys held down: up, down
    public static boolean upHeld;
    public static boolean downHeld;
    
    // left, right; keys are ignored while inputLocked, set as a scene loads
    public static boolean leftHeld;
    public static boolean rightHeld;
    public static boolean inputLocked;
    public static boolean scoreShown;
    public static boolean inGame;
    
    // different screens of the game
    static int stateLoading = 5;
    static int statePlaying = 6;
    static int stateOver = 7;
    static int stateScores = 4;
    
    // the player of the track started last, which stopMusic stops
    public static Player musicPlayer = null;
    
    
    public GameCanvas2() {
        
    }
    
    protected void paint(Graphics g) {
    }
    
    /*
        stops playing music when exiting the application.
     */
    public void stopMusic() {
        // Any exception from stop is swallowed, so quitting still goes on.
        try {
            // if the player handle is valid
            if (musicPlayer != null) {
                musicPlayer.stop();
            }
        }
        catch (Exception e) {
        }
    }
    
    
/*
    Sprites processing functions
 */
    
    /**
        splits the given image into multiple images and writes them
        in an array.
        @param sheet - the image to split
        @param spriteWidth - width of the sprites to split it into
        @param spriteHeight - height of the sprites to split it into
     */
    public static Image[] splitSprites(Image sheet, int spriteWidth, int spriteHeight) {
        // A null image gives null, not an empty array. Any strip left over when the sheet size is
        // not a multiple of the sprite size is dropped.
        if (sheet == null) {
            return null;
        }
        // running x offset into the sheet, wrapping into the next sprite row
        int offset = 0;
        // array for returning the images
        Image[] resultSprites = new Image[(sheet.getWidth() / spriteWidth) * (sheet.getHeight() / spriteHeight)];
        // pixel buffer for one sprite
        int[] pixels = new int[spriteWidth * spriteHeight];
        // width of the whole sprites in a row; the offset wraps here, before any leftover strip
        int rowWidth = sheet.getWidth() / spriteWidth * spriteWidth;
        
        // fill sprites with rgb colours from the passed sprite image
        for (int spriteIndex = 0; spriteIndex < resultSprites.length; spriteIndex++) {
            // slice the sprites
            sheet.getRGB(pixels, 0, spriteWidth,
                    offset % rowWidth, (offset / rowWidth) * spriteHeight,
                    spriteWidth, spriteHeight);
            // The slice above is read at x = offset % row width and y = (offset / row width) *
            // spriteHeight. On a 64-wide sheet of 16x16 sprites, the fifth sprite has offset 64,
            // so x is 0 and y is 16. The block end rounds down to a multiple of ten: 256 pixels
            // give 250, which leaves 6 for the tail loop.
            int pixelsBlockEnd = pixels.length / 10 * 10;
            // replaces the key colour -460551 with transparent 0, ten pixels at a time
            for (int pixelIndex = 0; pixelIndex < pixelsBlockEnd; pixelIndex += 10) {
                    // The block end is a multiple of ten, so pixelIndex + 9 stays inside the
                    // array.
                    if (pixels[pixelIndex] == -460551) {
                        pixels[pixelIndex] = 0;
                    }
                    if (pixels[pixelIndex + 1] == -460551) {
                        pixels[pixelIndex + 1] = 0;
                    }
                    if (pixels[pixelIndex + 2] == -460551) {
                        pixels[pixelIndex + 2] = 0;
                    }
                    if (pixels[pixelIndex + 3] == -460551) {
                        pixels[pixelIndex + 3] = 0;
                    }
                    if (pixels[pixelIndex + 4] == -460551) {
                        pixels[pixelIndex + 4] = 0;
                    }
                    if (pixels[pixelIndex + 5] == -460551) {
                        pixels[pixelIndex + 5] = 0;
                    }
                    if (pixels[pixelIndex + 6] == -460551) {
                        pixels[pixelIndex + 6] = 0;
                    }
                    if (pixels[pixelIndex + 7] == -460551) {
                        pixels[pixelIndex + 7] = 0;
                    }
                    if (pixels[pixelIndex + 8] == -460551) {
                        pixels[pixelIndex + 8] = 0;
                    }
                    if (pixels[pixelIndex + 9] == -460551) {
                        pixels[pixelIndex + 9] = 0;
                    }
                }
            // same replacement for the remaining pixels at the array end
            for (int pixelIndex = pixels.length - (pixels.length / 10 * 10); pixelIndex > 0; pixelIndex--) {
                // pixelIndex counts down from the remainder, so with 256 pixels this visits
                // indices 250 to 255 in order.
                if (pixels[pixels.length - pixelIndex] == -460551) {
                    pixels[pixels.length - pixelIndex] = 0;
                }
            }
            // The alpha flag is true, so the zeroed pixels come out transparent. The same pixel
            // buffer is refilled for every sprite.
            resultSprites[spriteIndex] = Image.createRGBImage(pixels, spriteWidth, spriteHeight, true);
            // advance to the next sprite slice
            offset += spriteWidth;
        }
        return resultSprites;
    }
    
/*
    Misc functions
 */
    
    public static void showMainScreen() {
        GameCanvas.gameScreen = null;
        MainMidlet.display.setCurrent(MainMidlet.screen);
    }
    
/*
    UTF-8 decoding functions
 */
    /*
        converts a given UTF-8 encoded byte array into a Java String
     */
    public static String decodeUtf8(byte[] bytes, int offset, int length) {
        // Each input byte yields at most one char, so size never reaches past length.
        char[] chars = new char[length * 2];
        int size = 0;
        int index = 0;
        char ch;
        while (index < length) {
            try {
                if ((bytes[index + offset] & 0x80) != 0) { // non-ASCII
                    // Only 1, 2 and 3 byte forms are read; a lead byte with 0x20 set is taken as
                    // three bytes.
                    if ((bytes[index + offset] & 0x20) != 0) { // 3 byte encoding
                        // E2 82 AC gives 0x2000 + 0x80 + 0x2C = 0x20AC.
                        ch = (char) (((bytes[index + offset] & 0xF) << 12) +
                            ((char) (bytes[index + 1 + offset] & 0x3F) << 6) +
                            (bytes[index + 2 + offset] & 0x3F));
                        index += 3;
                    }
                    else { // 2 byte encoding
                        // C3 A9 gives 0xC0 + 0x29 = 0xE9.
                        ch = (char) (((bytes[index + offset] & 0x1F) << 6) +
                            (bytes[index + 1 + offset] & 0x3F));
                        index += 2;
                    }
                }
                else { // ASCII
                    ch = (char) bytes[index + offset];
                    index++;
                }
                chars[size++] = ch;
            }
            catch (Exception any) {
                // the input ends inside a character: nothing more to decode
                break;
            }
        }
        return new String(chars, 0, size);
    }
    
    /**
     * Segments count from 1. For "a,b,c" with ",", segment 2 spans 2 to 3 and gives "b". Segment 4
     * gives null.
     */
    public static String getSegment(String input, int segmentNumber, String delimiter) {
        int indexBefore = segmentStart(input, segmentNumber, delimiter);
        if (indexBefore == -1) {
            return null;
        }
        int indexAfter = segmentEnd(input, segmentNumber, delimiter);
        return input.substring(indexBefore, indexAfter);
    }
    
    /**
     * Gives the start of segment n: 0 for n = 1, and -1 when n < 1 or there are fewer than n - 1
     * delimiters.
     */
    public static int segmentStart(String input, int n, String delimiter) {
        if (n < 1) {
            return -1;
        }
        if (n == 1) {
            return 0;
        }
        int delimiterCount = 1;
        int offset = 0;
        while (true) {
            int index = input.indexOf(delimiter, offset);
            delimiterCount++;
            if (index == -1) {
                return -1;
            }
            offset = index + delimiter.length();
            if (delimiterCount == n) {
                return offset;
            }
        }
    }
    
    /**
     * When there are fewer than n delimiters this gives input.length(), so the last segment runs
     * to the end.
     */
    public static int segmentEnd(String input, int n, String delimiter) {
        if (n < 1) {
            return -1;
        }
        int delimiterCount = 0;
        int offset = 0;
        while (true) {
            int index = input.indexOf(delimiter, offset);
            delimiterCount++;
            if (index == -1) {
                return input.length();
            }
            if (delimiterCount == n) {
                return index;
            }
            offset = index + delimiter.length();
        }
    }
}

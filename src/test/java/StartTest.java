/*
 * Drives Game.start and two GameCanvas2 helpers, checking the startup state and menu size, UTF-8
 * decoding, and how sprite sheets are cut into tiles.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void midletReachesTitleMenu() {
        GameCanvas screen = Game.start();
        assertEquals(101, GameCanvas.state);
        assertEquals(5, screen.titleMenu.items.length);
    }

    @Test(timeout = 5000)
    public void textDecodingKeepsEveryCharacterAndStopsAtACutOne() throws Exception {
        byte[] text = "a中b".getBytes("UTF-8");
        assertEquals("a中b", GameCanvas2.decodeUtf8(text, 0, text.length));
        // Only the first two bytes of a three-byte character; the timeout catches a decoder that
        // loops on them.
        byte[] cut = {'a', (byte) 0xE4, (byte) 0xB8};
        assertEquals("a", GameCanvas2.decodeUtf8(cut, 0, cut.length));
    }

    @Test
    public void spriteSheetsDropTheStripLeftAtTheRight() {
        Game.start();
        // 40/16 gives two whole columns with 8 pixels dropped, and 32/16 gives two rows, so four
        // tiles.
        Image[] sprites = GameCanvas2.splitSprites(Image.createImage(40, 32), 16, 16);
        assertEquals(4, sprites.length);
        assertEquals(16, sprites[3].getWidth());
    }
}

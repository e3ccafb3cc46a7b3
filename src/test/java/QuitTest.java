/*
 * From the title, UP then FIRE must end the MIDlet: state -1 and a null MainMidlet.instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class QuitTest {

    @Test
    public void quitEndsTheMidlet() {
        Game.start();
        Game.keys(Game.UP, Game.FIRE);
        assertEquals(-1, GameCanvas.state);
        assertNull(MainMidlet.instance);
    }
}

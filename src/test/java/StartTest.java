import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void midletReachesTitleMenu() {
        GameCanvas screen = Game.start();
        assertEquals(101, GameCanvas.state);
        assertEquals(5, screen.menu.items.length);
    }
}

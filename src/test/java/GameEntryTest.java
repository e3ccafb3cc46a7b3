import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameEntryTest {

    @Test
    public void newGameStartsInBarOne() throws Exception {
        GameCanvas screen = Game.newGame();
        assertEquals(1, screen.levelId);
        assertEquals(0, GameCanvas.player2.typeId);
        assertEquals(100, GameCanvas.player2.stamina);
    }
}

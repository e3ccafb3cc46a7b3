/*
 * Plays the real game through the Game helpers. Each test starts a new game, presses and releases
 * keys on the GameCanvas, and waits on its static state before checking hero stats, positions and
 * scene fields. The states it waits on are 11 walking in a bar, 105 the city map, 116 the fee
 * screen, 12 a dialog and 126 the show, and gameMode 5 is awaited after each change of scene. The
 * helpers move the hero by setting pixel positions directly, at 16 pixels per map cell, and the
 * tables index bars from 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Test;

/** Entering the game: bar 1, walking, the exit, the city map and its fee screen, the show, scripts. */
public class BarTest {

    /**
     * Indexed by bar - 1, while the tables below are indexed by the bar number itself.
     */
    static final String[] BARS = {"云胜小店", "男孩女孩", "哈瓦那", "兰桂坊", "简单日子", "藏库", "爱尔兰", "佛头"};
    /** Exit cell (column, row) of bars 1..8: under the hand marker, as the maps place them. */
    static final int[][] EXITS = {null, {18, 11}, {1, 10}, {0, 10}, {22, 10}, {18, 12}, {0, 10}, {22, 11}, {20, 12}};
    /** A point inside each bar's zone on the city map. */
    static final int[][] ZONES = {null, {26, 180}, {82, 190}, {140, 180}, {158, 150}, {110, 140}, {62, 104}, {24, 136}, {72, 30}};
    /** Tickets of bars 2..8 (bars 6 and 8 are memberships). */
    static final int[] FEES = {0, 0, 20, 20, 30, 100, 3000, 200, 8000};

    GameCanvas screen;

    @Test
    public void newGameStartsInBarOne() throws Exception {
        screen = Game.newGame();
        assertEquals(1, screen.levelId);
        assertEquals("云胜小店", screen.sceneName);
        assertNotNull(GameCanvas.hudBarImage);
        assertNotNull(GameCanvas.coinIcon);
        Player2 hero = GameCanvas.hero;
        // The hero starts at cell (9, 7), and the point (x + 8, y + 20) near his feet must be on a
        // walkable tile.
        assertEquals(9 * 16, hero.posX);
        assertEquals(7 * 16, hero.posY);
        assertTrue(GameCanvas.isWalkable(GameCanvas.tileIndex(hero.posX + 8, hero.posY + 20)));
        // the owner of bar 1 is always there, at the open end of the counter
        Player2 owner = GameCanvas.actors[1];
        assertEquals(11, owner.typeId);
        assertEquals("/a11.s", owner.scriptPath);
        assertEquals(5 * 16, owner.posX);
    }

    @Test
    public void walkingMovesTheHeroAndTheViewAndAWallStopsHim() throws Exception {
        screen = Game.newGame();
        Player2 hero = GameCanvas.hero;
        int x = hero.posX;
        int camera = GameCanvas.cameraOffsetX;
        hold(Game.LEFT, () -> hero.posX <= x - 32);
        assertEquals(7 * 16, hero.posY);
        assertTrue(GameCanvas.cameraOffsetX > camera);
        // Recomputes the camera the way Player2.move does, for a 176-pixel view at left 0 over a
        // 20-column map of 16-pixel tiles.
        assertEquals(Player2.follow((176 - 16) / 2 - hero.posX, 176 - 20 * 16, 0), GameCanvas.cameraOffsetX);
        // below the counter of bar 1 (row 1, columns 2..4), walking up with the number key 2
        hideOthers();
        hero.posX = 3 * 16;
        hero.posY = 3 * 16;
        // He stops at posY 16: with a 24-pixel-tall hero the feet box then starts at pixel 32, the
        // top of row 2, just under the counter in row 1.
        hold(50, () -> hero.posY == 16);
        // Holding the key for 400 ms more checks that the counter keeps him there.
        holdFor(50, 400);
        assertEquals(16, hero.posY);
        assertEquals(3 * 16, hero.posX);
        // 5 against a wall that names no script does nothing
        Game.keys(Game.FIRE);
        assertEquals(11, GameCanvas.state);
    }

    @Test
    public void theExitLeadsToTheCityMapWhereBarOneIsFree() throws Exception {
        screen = Game.newGame();
        long money = GameCanvas.hero.money;
        // from the start (9, 7) right along the floor, then down onto the exit under the hand (column 18, rows 10 and 11)
        hideOthers();
        Player2 hero = GameCanvas.hero;
        // Stops 4 pixels short of column 18, where (posX + 8) / 16 is already 18, before turning
        // down onto the exit.
        hold(Game.RIGHT, () -> hero.posX >= 18 * 16 - 4);
        assertEquals(11, GameCanvas.state);
        hold(Game.DOWN, () -> GameCanvas.state == 105);
        // The exit cell is checked at the hero's middle (x + 8) and near his feet (y + 21).
        assertEquals(18, (hero.posX + 8) / 16);
        assertEquals(10, (hero.posY + 21) / 16);
        assertNotNull(GameCanvas.cityMapImage);
        // The map cursor starts on bar 1, so 5 enters it with no ticket paid.
        Game.waitFor(() -> screen.currentBar == 1);
        Game.keys(Game.FIRE);
        Game.waitFor(() -> GameCanvas.state == 11 && GameCanvas.gameMode == 5);
        assertEquals(1, screen.levelId);
        assertEquals(money, GameCanvas.hero.money);
    }

    @Test
    public void everyBarOpensByItsRule() throws Exception {
        screen = Game.newGame();
        toCity();
        // 20000 covers every ticket, leaving 20000 - 11370 = 8630. Cash never falls under 1000,
        // where the fee screen starts to cost mood, so mood must end unchanged.
        GameCanvas.hero.money = 20000;
        int mood = GameCanvas.hero.mood;
        // the cursor walks right from bar 1 onto bar 2, which the fee screen sells
        hold(Game.RIGHT, () -> screen.currentBar == 2);
        Game.keys(Game.FIRE);
        assertEquals(116, GameCanvas.state);
        for (int bar = 2; bar <= 8; bar++) {
            if (bar > 2) {
                toCity();
                toZone(bar);
                Game.keys(Game.FIRE);
                assertEquals(116, GameCanvas.state);
            }
            long money = GameCanvas.hero.money;
            // The second 5 pays, so the cash must drop by exactly FEES[bar].
            Game.keys(Game.FIRE);
            inBar(bar);
            assertEquals(money - FEES[bar], GameCanvas.hero.money);
        }
        // Paying the 3000 and 8000 memberships marks bars 6 and 8 as unlocked.
        assertTrue(screen.bar6Unlocked && screen.bar8Unlocked);
        // members walk into bars 6 and 8 again without the fee screen or paying (bar 1, free, is in the exit test)
        for (int bar : new int[] {6, 8}) {
            toCity();
            long money = GameCanvas.hero.money;
            toZone(bar);
            Game.keys(Game.FIRE);
            assertNotEquals(116, GameCanvas.state);
            inBar(bar);
            assertEquals(money, GameCanvas.hero.money);
        }
        assertEquals(mood, GameCanvas.hero.mood);
    }

    @Test
    public void tooLittleCashIsRefusedAndLowCashCostsMood() throws Exception {
        screen = Game.newGame();
        toCity();
        Player2 hero = GameCanvas.hero;
        // 15 is below bar 3's ticket of 20, and opening the fee screen with so little cash costs 2
        // mood.
        hero.money = 15;
        int mood = hero.mood;
        toZone(3);
        Game.keys(Game.FIRE);
        assertEquals(116, GameCanvas.state);
        assertEquals(mood - 2, hero.mood);
        Game.keys(Game.FIRE);
        // Paying fails: state 12 is the refusal dialog, and the cash stays at 15.
        assertEquals(12, GameCanvas.state);
        assertEquals("对不起!", screen.dialogTitle);
        assertEquals("您的现金不够!", String.join("", GameCanvas.textLines));
        assertEquals(15, hero.money);
        Game.keys(Game.FIRE);
        // Closing the dialog returns to the city map.
        assertEquals(105, GameCanvas.state);
        // between 400 and 1000 the mood drops by one; left soft leaves the fee screen
        hero.money = 500;
        Game.keys(Game.FIRE);
        assertEquals(116, GameCanvas.state);
        assertEquals(mood - 3, hero.mood);
        Game.keys(Game.SOFT_LEFT);
        assertEquals(105, GameCanvas.state);
        assertEquals(500, hero.money);
        // Leaving with the left soft key neither charges the ticket nor changes the level.
        assertNotEquals(3, screen.levelId);
    }

    @Test
    public void theShowIsWatchedOncePerVisit() throws Exception {
        screen = Game.newGame();
        toCity();
        toZone(2);
        // Two presses open bar 2's fee screen and pay its ticket of 20.
        Game.keys(Game.FIRE, Game.FIRE);
        inBar(2);
        // below the stage of bar 2 (row 1, columns 12..15), facing it
        hideOthers();
        Player2 hero = GameCanvas.hero;
        hero.posX = 13 * 16;
        hero.posY = 3 * 16;
        hold(Game.UP, () -> hero.posY == 16);
        int mood = hero.mood;
        int stamina = hero.stamina;
        Game.keys(Game.FIRE);
        // Facing the stage, 5 opens the show screen, and only a second 5 starts the show.
        assertEquals(126, GameCanvas.state);
        assertFalse(screen.showStarted);
        Game.keys(Game.FIRE);
        assertTrue(screen.showStarted);
        // watching: 5 is not taken for 3.5 s
        Game.keys(Game.FIRE);
        assertEquals(126, GameCanvas.state);
        Game.pause(3600);
        Game.keys(Game.FIRE);
        assertEquals(11, GameCanvas.state);
        // A full show gives 1 mood for 5 stamina.
        assertEquals(mood + 1, hero.mood);
        assertEquals(stamina - 5, hero.stamina);
        assertTrue(screen.showWatched);
        // again in the same visit: already seen, 5 goes back with nothing gained
        Game.waitFor(() -> GameCanvas.gameMode == 5);
        Game.keys(Game.FIRE);
        assertEquals(126, GameCanvas.state);
        Game.keys(Game.FIRE);
        assertEquals(11, GameCanvas.state);
        assertEquals(mood + 1, hero.mood);
    }

    @Test
    public void aScriptRunsItsCommands() throws Exception {
        screen = Game.newGame();
        // The spawned actor must take the next id after actorIdSeed, which the later '@' line
        // removes.
        int id = screen.actorIdSeed + 1;
        int actors = GameCanvas.actorCount;
        // The ': after' jump must skip the first dialog, since the first dialog the test sees is
        // titled 老板. '< 11,l,3,4' spawns type 11 facing l at cell (3, 4), and '0 2, 3' puts the
        // hero at cell (2, 3), as the checks below expect.
        String[] script = {
            ": after", "1 错,不该显示,1", "after:",
            "< 11,l,3,4", "0 2, 3",
            "g /a1.png,5,6", "n /a2.png,7,8", "m /a3.png,9,10", "p /b1h.png,11,12", "l /t1.png,13,14",
            "1 老板,你好,1",
            "@ " + id,
            "6 /2.s"};
        run(script);
        Game.waitFor(() -> GameCanvas.state == 12);
        assertEquals("老板", screen.dialogTitle);
        Player2 spawned = screen.getActorById(id);
        assertEquals(actors + 1, GameCanvas.actorCount);
        assertEquals(11, spawned.typeId);
        // l is the left facing, direction 2.
        assertEquals(2, spawned.direction);
        assertEquals(3 * 16, spawned.posX);
        assertEquals(4 * 16, spawned.posY);
        assertEquals(2 * 16, GameCanvas.hero.posX);
        assertEquals(3 * 16, GameCanvas.hero.posY);
        assertNotNull(GameCanvas.effectImage);
        assertEquals(5, screen.effectX);
        assertNotNull(GameCanvas.hintImage);
        assertEquals(7, screen.hintX);
        assertNotNull(GameCanvas.portraitImage);
        assertEquals(9, screen.portraitX);
        assertNotNull(GameCanvas.bustImage);
        assertEquals(11, screen.bustX);
        // The l command adds a background, so its name sits in the last used slot.
        assertEquals("/t1.png", GameCanvas.bgNames[screen.bgCount - 1]);
        assertNotNull(GameCanvas.bgImages[screen.bgCount - 1]);
        // closing the dialog lets the script go on: the actor goes, then the scene changes to bar 2
        Game.keys(Game.FIRE);
        Game.waitFor(() -> screen.levelId == 2 && GameCanvas.state == 11 && GameCanvas.gameMode == 5);
        assertEquals("男孩女孩", screen.sceneName);
        // Bar 2's first actor is type 12, where bar 1 has its owner of type 11.
        assertEquals(12, GameCanvas.actors[1].typeId);
    }

    // ---------------------------------------------------------------- helpers

    /** Holds a key until the check passes (10 s at most), or for the given time. */
    void hold(int code, Game.Check until) {
        screen.keyPressed(code);
        // The key is released in finally, so a failed wait never leaves it held, and the pause
        // lets the game thread see the release.
        try {
            Game.waitFor(until);
        } finally {
            screen.keyReleased(code);
            Game.pause(100);
        }
    }

    void holdFor(int code, long ms) {
        screen.keyPressed(code);
        Game.pause(ms);
        screen.keyReleased(code);
        Game.pause(100);
    }

    /** From walking in a bar: stands just above its exit cell and walks down onto it. */
    void toCity() {
        int[] exit = EXITS[screen.levelId];
        hideOthers();
        GameCanvas.hero.posX = exit[0] * 16;
        // One 24-pixel hero height above the exit cell, so a short walk down puts the feet on it.
        GameCanvas.hero.posY = exit[1] * 16 - 24;
        hold(Game.DOWN, () -> GameCanvas.state == 105);
        Game.waitFor(() -> GameCanvas.gameMode == 5);
    }

    /** On the city map: puts the cursor on a bar, as walking it there would. */
    void toZone(int bar) {
        screen.cursorX = ZONES[bar][0];
        screen.cursorY = ZONES[bar][1];
        // Waiting on currentBar confirms that the game has read the cursor as inside that bar's
        // zone.
        Game.waitFor(() -> screen.currentBar == bar);
    }

    void inBar(int bar) {
        Game.waitFor(() -> GameCanvas.state == 11 && screen.levelId == bar && GameCanvas.gameMode == 5);
        assertEquals(BARS[bar - 1], screen.sceneName);
    }

    /** The others stay where they are drawn but no longer block or wander into the way. */
    static void hideOthers() {
        // Index 0 is the hero, so only the others are hidden.
        for (int i = 1; i < GameCanvas.actorCount; i++) {
            GameCanvas.actors[i].visible = false;
        }
    }

    /** Hands the lines to the script runner as loadScript leaves them; the game thread steps them. */
    @SuppressWarnings("unchecked")
    static void run(String[] lines) throws Exception {
        // scriptLines and lineIndex are private statics, reached by reflection with null as the
        // instance.
        Field queue = GameCanvas.class.getDeclaredField("scriptLines");
        queue.setAccessible(true);
        Field tick = GameCanvas.class.getDeclaredField("lineIndex");
        tick.setAccessible(true);
        Vector<Object> events = (Vector<Object>) queue.get(null);
        // The old queue is emptied so that only these lines run.
        events.removeAllElements();
        for (String line : lines) {
            events.addElement(line);
        }
        tick.setInt(null, 0);
        GameCanvas.gameMode = 3;
    }
}

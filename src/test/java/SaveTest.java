/*
 * Tests the in-game menus, saving and continuing, the stat wear that ends in game over, and which
 * music plays where, all through the running game. Methods run in name order, so the music test,
 * which quits the MIDlet, comes last. Time-driven rules are reached by writing GameCanvas.animTick
 * through tickTo instead of waiting out real frames. Music is judged by each player's state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The in-game menus, saving and continuing, game over and the music. The music test quits, so it runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {

    /** From the title: 开始游戏, the newest role, 进入游戏. */
    private static void enterNewestRole() {
        Game.keys(Game.FIRE, Game.DOWN, Game.FIRE, Game.FIRE);
    }

    /** Waits for the city map with its script done (input is locked while a script runs). */
    private static void waitForCityMap() {
        Game.waitFor(() -> GameCanvas.state == 105 && !GameCanvas2.inputLocked);
    }

    /** With no sound device the media player has no sequencer, but it keeps its state. */
    private static boolean playing(Music music) {
        return music.player.getState() == Player.STARTED;
    }

    /** Sets animTick, which the game loop bumps every frame, and checks the write was not lost. */
    private static void tickTo(int tick) {
        // The game thread can overwrite the write with its own increment, so it is repeated until
        // the tick reads between tick and tick + 2.
        do {
            GameCanvas.animTick = tick;
            Game.pause(1);
        } while (GameCanvas.animTick < tick || GameCanvas.animTick > tick + 2);
    }

    @Test
    public void gameMenuOpensAffectionHelpAndForum() throws Exception {
        GameCanvas screen = Game.newGame();
        // SOFT_LEFT opens the game menu, state 19, whose entries lead to the affection screen 115,
        // the help screen 14 and a forum Form.
        Game.keys(Game.SOFT_LEFT);
        assertEquals(19, GameCanvas.state);
        Game.keys(Game.FIRE);
        assertEquals(115, GameCanvas.state);
        // UP closes the affection screen.
        Game.keys(Game.UP);
        assertEquals(11, GameCanvas.state);
        Game.keys(Game.SOFT_LEFT, Game.DOWN, Game.FIRE);
        assertEquals(14, GameCanvas.state);
        Game.keys(Game.FIRE);
        assertEquals(11, GameCanvas.state);
        Game.keys(Game.SOFT_LEFT, Game.DOWN, Game.DOWN, Game.FIRE);
        Form forum = (Form) Game.current();
        assertEquals("论坛", forum.getTitle());
        assertTrue(((StringItem) forum.get(0)).getText().contains("wap.forum.example"));
        // Back on the Form puts the canvas on screen again.
        Game.command(screen.backCommand);
        assertSame(screen, Game.current());
        Game.keys(Game.SOFT_LEFT);
        assertEquals(11, GameCanvas.state);
    }

    @Test
    public void gameOverShowsOverAndAKeyReturnsToTheTitle() throws Exception {
        Game.newGame();
        GameCanvas.hero.stamina = 0;
        GameCanvas.hero.mood = 1;
        // mood wears down on tick 64n while stamina is below 10; at 0 with stamina 0 the game ends
        tickTo(1020);
        Game.waitState(102);
        assertEquals(0, GameCanvas.hero.mood);
        Game.waitFor(() -> GameCanvas.gameOverImage != null);
        // The first key is ignored until gameOverTicks passes 5; the next key then returns to the
        // title.
        Game.screen.keyPressed(Game.FIRE);
        assertEquals(102, GameCanvas.state);
        Game.waitFor(() -> Game.screen.gameOverTicks > 5);
        Game.keys(Game.FIRE);
        Game.waitState(101);
    }

    @Test
    public void lowStaminaOrCashWearsMoodAndCharmDown() throws Exception {
        Game.newGame();
        Player2 hero = GameCanvas.hero;
        // stamina below 10: mood on tick 64n, charm on tick 128n+100
        tickTo(1083);
        hero.stamina = 5;
        Game.waitFor(() -> GameCanvas.animTick > 1090);
        assertEquals(49, hero.mood);
        assertEquals(50, hero.charm);
        // 1124 = 128 * 8 + 100 lowers charm to 49; the next 64n tick, 1152, is not reached by
        // 1130, so mood stays 49.
        tickTo(1120);
        Game.waitFor(() -> GameCanvas.animTick > 1130);
        assertEquals(49, hero.mood);
        assertEquals(49, hero.charm);
        // cash below 10: mood on tick 128n, charm on tick 256n+30
        hero.stamina = 100;
        // With stamina restored, 1088 is not a multiple of 128, so the low cash leaves mood at 49
        // until 1152 = 128 * 9 lowers it to 48.
        tickTo(1083);
        hero.money = 5;
        Game.waitFor(() -> GameCanvas.animTick > 1090);
        assertEquals(49, hero.mood);
        tickTo(1148);
        Game.waitFor(() -> GameCanvas.animTick > 1155);
        assertEquals(48, hero.mood);
        assertEquals(49, hero.charm);
        // 1310 = 256 * 5 + 30 lowers charm to 48.
        tickTo(1305);
        Game.waitFor(() -> GameCanvas.animTick > 1315);
        assertEquals(48, hero.charm);
    }

    @Test
    public void saveThenContinueRestoresEverySavedValue() throws Exception {
        GameCanvas screen = Game.newGame();
        Player2 hero = GameCanvas.hero;
        // Values that differ from a new game's, so each restored one shows the save carried it.
        hero.money = 12345;
        hero.stamina = 55;
        hero.charm = 33;
        hero.mood = 44;
        hero.girl1Affection = 11;
        hero.girl2Affection = 22;
        hero.girl3Affection = 77;
        hero.girl1Met = true;
        hero.girl3Met = true;
        screen.bar8Unlocked = true;
        screen.savedStat1 = 6;
        screen.girlsCollected = 2;
        screen.cursorX = 101;
        screen.cursorY = 130;
        // 保存游戏: the record is written and the game goes on
        Game.keys(Game.SOFT_RIGHT, Game.DOWN, Game.FIRE);
        Game.waitState(11);
        byte[] record = RecordStore.openRecordStore("ROLE" + screen.roleName, false).getRecord(1);
        // The record is 33 bytes long and starts with money as a long.
        assertEquals(33, record.length);
        assertEquals(12345, new java.io.DataInputStream(new java.io.ByteArrayInputStream(record)).readLong());
        // 保存退出
        Game.keys(Game.SOFT_RIGHT, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitState(101);
        enterNewestRole();
        waitForCityMap();
        hero = GameCanvas.hero;
        assertEquals(12345, hero.money);
        // the city map costs 5 stamina each time it opens (enterCityMap), continuing included
        assertEquals(50, hero.stamina);
        assertEquals(33, hero.charm);
        assertEquals(44, hero.mood);
        assertEquals(11, hero.girl1Affection);
        assertEquals(22, hero.girl2Affection);
        assertEquals(77, hero.girl3Affection);
        assertTrue(hero.girl1Met);
        // girl2Met and bar6Unlocked were left false before saving and must come back false.
        assertFalse(hero.girl2Met);
        assertTrue(hero.girl3Met);
        assertFalse(screen.bar6Unlocked);
        assertTrue(screen.bar8Unlocked);
        assertEquals(6, screen.savedStat1);
        assertEquals(2, screen.girlsCollected);
        assertEquals(101, screen.cursorX);
        assertEquals(130, screen.cursorY);
        // the cursor is on 藏库 (bar 5)
        assertEquals(5, screen.currentBar);
        // 保存退出 from the city map
        Game.keys(Game.SOFT_RIGHT, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitState(101);
    }

    @Test
    public void systemMenuSoundCyclesLevelAndMusic() throws Exception {
        GameCanvas screen = Game.newGame();
        Game.keys(Game.SOFT_RIGHT, Game.DOWN, Game.DOWN);
        // The third system entry shows the sound level, starting at 中.
        assertEquals("声音：中", screen.pauseMenu.items[2]);
        String[] labels = {"声音：高", "声音：关", "声音：低", "声音：中"};
        boolean[] music = {true, false, true, true};
        for (int i = 0; i < labels.length; i++) {
            Game.keys(Game.FIRE);
            assertEquals(labels[i], screen.pauseMenu.items[2]);
            // Each FIRE steps soundSettings[0] from 2 through 3, 0, 1 and back to 2, which is (i +
            // 3) % 4; music is off only at 0.
            assertEquals((i + 3) % 4, GameCanvas.soundSettings[0]);
            assertEquals(music[i], playing(screen.bar1Music));
        }
        Game.keys(Game.SOFT_LEFT);
        assertEquals(11, GameCanvas.state);
        // Closing the system menu drops pauseMenu.
        assertNull(screen.pauseMenu);
        // 返回游戏
        Game.keys(Game.SOFT_RIGHT, Game.FIRE);
        assertEquals(11, GameCanvas.state);
    }

    @Test
    public void theMusicFollowsTitleBarsCityWindowAndQuit() throws Exception {
        GameCanvas screen = Game.start();
        assertTrue(playing(screen.titleMusic));
        // a new role, entered
        Game.keys(Game.FIRE, Game.FIRE);
        screen.nameField.setString("music");
        Game.command(screen.okCommand);
        Game.keys(Game.DOWN, Game.FIRE, Game.FIRE);
        Game.waitFor(() -> GameCanvas.state == 11 && GameCanvas.gameMode == 5);
        assertFalse(playing(screen.titleMusic));
        assertTrue(playing(screen.bar1Music));
        // leaving the window stops the bar's track; coming back resumes it and opens the system menu
        MainMidlet.display.setCurrent(new Form("x"));
        Game.pause(200);
        assertFalse(playing(screen.bar1Music));
        MainMidlet.display.setCurrent(screen);
        Game.pause(200);
        assertTrue(playing(screen.bar1Music));
        assertEquals(18, GameCanvas.state);
        // The fourth entry, 保存退出, returns to the title and its track.
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitState(101);
        assertTrue(playing(screen.titleMusic));
        assertFalse(playing(screen.bar1Music));
        // continuing opens the city map with its own track; the cursor starts on bar 1
        enterNewestRole();
        waitForCityMap();
        assertFalse(playing(screen.titleMusic));
        assertTrue(playing(screen.mapMusic));
        // FIRE on the map enters bar 1, whose track replaces the map's.
        Game.keys(Game.FIRE);
        Game.waitFor(() -> GameCanvas.state == 11 && GameCanvas.gameMode == 5);
        assertFalse(playing(screen.mapMusic));
        assertTrue(playing(screen.bar1Music));
        Game.keys(Game.SOFT_RIGHT, Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
        Game.waitState(101);
        // 退出游戏
        Game.keys(Game.UP, Game.FIRE);
        assertNull(MainMidlet.instance);
        // Quitting also stops the title track.
        assertFalse(playing(screen.titleMusic));
    }
}

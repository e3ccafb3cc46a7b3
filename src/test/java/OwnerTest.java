/*
 * Tests the bar owner of bar 1 through the running game: his chat line, buying from the bar list,
 * and the three jobs. talkToOwner places the hero right below the owner, facing him, so one FIVE
 * opens his menu in state 106. choose then walks that menu, and it walks the shop list the same
 * way. Pay is checked against scaled, which restates the game's bonus rule for the mood and charm
 * a new hero has. The job offered is forced by setting jobRoll before 工作 is chosen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The bar owner of bar 1 (a11.s, `j 1`): 闲谈, 购买 and 工作. */
public class OwnerTest {

    static final int FIVE = 53;

    /**
     * Every line the chat may show; the test accepts any of them.
     */
    static final String[] OWNER_LINES = {"欢迎光临！", "缺钱就来打工吧。", "魅力和心情高，收入也高。", "赌博有赢也有输。",
        "体力不够就吃点东西。", "心情差就看看演出。", "多和美女聊聊天。", "没钱又没心情就完了。"};

    /** New game in bar 1; the hero stands just below the owner (tile 5,1), facing him, and presses 5. */
    private static GameCanvas talkToOwner() throws Exception {
        GameCanvas screen = Game.newGame();
        // Index 0 is the hero, so the first other actor must be the owner, type 11.
        Player2 owner = GameCanvas.actors[1];
        assertEquals(11, owner.typeId);
        Player2 hero = GameCanvas.hero;
        hero.posX = owner.posX;
        // The owner's box bottom is posY + boxY + boxHeight; subtracting hero.boxY puts the top of
        // the hero's box exactly there.
        hero.posY = owner.posY + owner.boxY + owner.boxHeight - hero.boxY;
        // 1 is the UP value, so the hero faces the owner above him.
        hero.direction = 1;
        Game.keys(FIVE);
        Game.waitState(106);
        assertArrayEquals(new String[] {"闲谈", "购买", "工作"}, screen.ownerMenu.items);
        return screen;
    }

    /** From the owner's menu, chooses the entry at index. */
    private static void choose(GameCanvas screen, int index) {
        for (int i = 0; i < index; i++) {
            Game.keys(Game.DOWN);
        }
        Game.keys(FIVE);
    }

    private static String dialogText() {
        // trim makes the comparison ignore spaces around the joined lines.
        return String.join("", GameCanvas.textLines).trim();
    }

    /** The pay rule of scaleByBonus, for mood 40..80 and charm above 16. */
    private static int scaled(int amount) {
        Player2 hero = GameCanvas.hero;
        // The formula holds only in this range, so any other use fails here.
        assertTrue(hero.mood >= 40 && hero.mood <= 80 && hero.charm > 16);
        // charm * 64 * amount >> 10 is charm * amount / 16 rounded down; with charm 50 and 120
        // that gives 384000 >> 10 = 375.
        return (hero.charm << 6) * amount >> 10;
    }

    @Test
    public void chatShowsOneOfTheOwnersLinesAndFiveClosesIt() throws Exception {
        GameCanvas screen = talkToOwner();
        choose(screen, 0);
        assertEquals(12, GameCanvas.state);
        assertEquals("酒吧老板:", screen.dialogTitle);
        assertTrue(dialogText(), Arrays.asList(OWNER_LINES).contains(dialogText()));
        Game.keys(FIVE);
        Game.waitFor(() -> GameCanvas.state == 11 && GameCanvas.gameMode == 5);
    }

    @Test
    public void buyingTakesThePriceAddsTheStatsAndShowsTheReceipt() throws Exception {
        GameCanvas screen = talkToOwner();
        Player2 hero = GameCanvas.hero;
        hero.stamina = 50;
        choose(screen, 1);
        assertEquals(110, GameCanvas.state);
        assertArrayEquals(GameCanvas.barItems, screen.shopMenu.items);
        Game.keys(Game.SOFT_LEFT); // left soft closes the list
        assertEquals(11, GameCanvas.state);
        Game.keys(FIVE);
        Game.waitState(106);
        choose(screen, 1);
        // The same walk picks the shop list's fourth item.
        choose(screen, 3); // 威士忌－50元
        assertEquals(12, GameCanvas.state);
        assertEquals("购买威士忌", screen.dialogTitle);
        assertEquals("现金减少50,体力增加10,心情增加3。", dialogText());
        assertEquals(950, hero.money);
        assertEquals(60, hero.stamina);
        assertEquals(53, hero.mood);
        // The whisky takes 1000 to 950, stamina 50 to 60 and mood 50 to 53, and leaves charm
        // alone.
        assertEquals(50, hero.charm);
        Game.keys(FIVE);
        Game.waitFor(() -> GameCanvas.state == 11 && GameCanvas.gameMode == 5);
    }

    @Test
    public void tooLittleCashRefusesAndChangesNothing() throws Exception {
        GameCanvas screen = talkToOwner();
        Player2 hero = GameCanvas.hero;
        // 40 is under the 50 price, so the purchase is refused and money, stamina and mood keep
        // their values.
        hero.money = 40;
        hero.stamina = 50;
        choose(screen, 1);
        choose(screen, 3); // 威士忌－50元
        assertEquals(12, GameCanvas.state);
        assertEquals("对不起!", screen.dialogTitle);
        assertEquals("您的现金不够!", dialogText());
        assertEquals(40, hero.money);
        assertEquals(50, hero.stamina);
        assertEquals(50, hero.mood);
    }

    @Test
    public void aPlainJobPaysByMoodAndCharmAndCostsStamina() throws Exception {
        GameCanvas screen = talkToOwner();
        Player2 hero = GameCanvas.hero;
        // jobRoll forces the job: 2 gives the plain job, type 1, state 117; 0 gives the dance game
        // and 1 the bartender game.
        screen.jobRoll = 2; // 实习领班
        choose(screen, 2);
        assertEquals(117, GameCanvas.state);
        assertEquals(1, screen.jobType);
        Game.keys(Game.SOFT_LEFT); // refused: nothing changes
        assertEquals(11, GameCanvas.state);
        assertFalse(screen.hasWorked);
        assertEquals(1000, hero.money);
        Game.keys(FIVE);
        Game.waitState(106);
        choose(screen, 2);
        assertEquals(117, GameCanvas.state);
        Game.keys(FIVE);
        assertEquals(118, GameCanvas.state);
        assertTrue(screen.hasWorked);
        // Pay comes when the job is accepted: 1000 + scaled(120) = 1375 at charm 50; stamina drops
        // 20, to 80.
        assertEquals(1000 + scaled(120), hero.money);
        assertEquals(80, hero.stamina);
        Game.keys(FIVE); // 工作中: not yet
        assertEquals(118, GameCanvas.state);
        // After 3.6 s the working screen takes FIVE and returns to walking.
        Game.pause(3600);
        Game.keys(FIVE);
        assertEquals(11, GameCanvas.state);
    }

    @Test
    public void workIsOfferedOncePerVisit() throws Exception {
        GameCanvas screen = talkToOwner();
        // With hasWorked already set, 工作 answers with the owner's refusal line instead of a job.
        screen.hasWorked = true;
        choose(screen, 2);
        assertEquals(12, GameCanvas.state);
        assertEquals("酒吧老板:", screen.dialogTitle);
        assertEquals("你已经工作过了!", dialogText());
    }

    @Test
    public void theDanceGameScoresTwentyArrowsAndPays() throws Exception {
        GameCanvas screen = talkToOwner();
        Player2 hero = GameCanvas.hero;
        screen.jobRoll = 0;
        choose(screen, 2);
        assertEquals(109, GameCanvas.state);
        // The first FIVE loads the images, the second starts the run, and only starting sets
        // hasWorked.
        assertFalse(screen.imagesLoaded);
        Game.keys(FIVE); // loads
        assertTrue(screen.imagesLoaded);
        assertFalse(screen.hasWorked);
        Game.keys(FIVE); // starts
        assertEquals(62, screen.jobPhase);
        assertTrue(screen.hasWorked);
        int[] laneKeys = {Game.LEFT, Game.UP, Game.RIGHT, Game.DOWN};
        int hits = 0;
        boolean wrongTried = false;
        long end = System.currentTimeMillis() + 120000;
        // Polls every 2 ms for up to 120 s and presses the lane's key whenever an arrow is in the
        // hit window, x 76 to 84.
        while (screen.jobPhase == 62 && System.currentTimeMillis() < end) {
            if (screen.arrowPending && screen.arrowActive && screen.arrowX >= 76 && screen.arrowX <= 84) {
                int before = screen.jobScore;
                int lane = screen.targetLane;
                // Once the score reaches 20, one wrong key, the next lane by (lane + 1) & 3, must
                // cost scaled(5) = 16000 >> 10 = 15.
                if (!wrongTried && before >= 20) {
                    wrongTried = true;
                    Game.keys(laneKeys[(lane + 1) & 3]);
                    assertEquals(before - scaled(5), screen.jobScore);
                } else {
                    Game.keys(laneKeys[lane]);
                    assertTrue(screen.jobScore > before);
                    hits++;
                }
            }
            Game.pause(2);
        }
        assertEquals(63, screen.jobPhase);
        // The run ends in phase 63 with arrowCount at 21, and at least 15 hits are required.
        assertEquals(21, screen.arrowCount);
        assertTrue(wrongTried);
        assertTrue(hits >= 15);
        int pay = screen.jobScore;
        Game.keys(FIVE);
        assertEquals(11, GameCanvas.state);
        // The pay is the final jobScore, added once FIVE closes the result; stamina drops 10.
        assertEquals(1000 + pay, hero.money);
        assertEquals(90, hero.stamina);
    }

    @Test
    public void theBartenderGamePoursToTheTargetsAndPays() throws Exception {
        GameCanvas screen = talkToOwner();
        Player2 hero = GameCanvas.hero;
        screen.jobRoll = 1;
        choose(screen, 2);
        assertEquals(113, GameCanvas.state);
        Game.keys(FIVE); // loads
        assertTrue(screen.imagesLoaded);
        Game.keys(FIVE); // starts
        assertEquals(62, screen.jobPhase);
        assertTrue(screen.hasWorked);
        // Each target is its share times 4, the unit that pour1 to pour3 count in.
        int[] targets = {screen.targetShare1 << 2, screen.targetShare2 << 2, screen.targetShare3 << 2};
        // Three DOWNs leave the cursor on bottle 0.
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN);
        assertEquals(0, GameCanvas.cursor);
        for (int bottle = 0; bottle < 3; bottle++) {
            if (bottle > 0) {
                Game.keys(Game.DOWN);
            }
            assertEquals(bottle, GameCanvas.cursor);
            int target = targets[bottle];
            // FIVE is held while the bottle fills, and releasing it at the target must stop the
            // pour exactly there.
            screen.keyPressed(FIVE);
            Game.waitFor(() -> poured(screen)[GameCanvas.cursor] >= target || screen.jobPhase != 62);
            screen.keyReleased(FIVE);
            Game.pause(200);
            assertEquals(target, poured(screen)[bottle]);
        }
        // Phase 64 follows the third bottle, then phase 63 with a score of 200 for exact pours.
        assertEquals(64, screen.jobPhase);
        Game.waitFor(() -> screen.jobPhase == 63);
        assertEquals(200, screen.jobScore);
        Game.keys(FIVE);
        assertEquals(11, GameCanvas.state);
        // a top grade may first raise mood and charm; the pay is scaled after that
        assertEquals(1000 + scaled(200), hero.money);
        assertEquals(85, hero.stamina);
    }

    private static int[] poured(GameCanvas screen) {
        return new int[] {screen.pour1, screen.pour2, screen.pour3};
    }
}

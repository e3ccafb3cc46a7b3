/*
 * Tests the three girls end to end through the running game. It covers meeting her for 50, the
 * menu that grows with affection, chat, drinks, gifts, mini games and dates, and winning her at
 * 100 affection with the saved credits. Most tests skip the meeting through meet, which sets the
 * met flag and affection directly, then open her menu with Game.talkTo and pick entries by key.
 * Dialogs are checked by waiting for state 12 and reading dialogTitle and the joined textLines.
 * Tests that need fixed dice or cards swap GameCanvas.random for a stub, and restore puts the real
 * generator back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

/** The three girls: meeting, her menu, winning her and the credits, through the running MIDlet. */
public class GirlTest {

    static final int FIVE = 53, STAR = 42;
    /**
     * Captured when the test instance is built, before any test replaces it, so restore can put it
     * back.
     */
    final Random realRandom = GameCanvas.random;

    @After
    public void restore() {
        GameCanvas.random = realRandom;
        // A new game does not clear these, so each test starts its visit afresh.
        Game.screen.hasChatted = false;
        Game.screen.hasDrunk = false;
    }

    @Test
    public void meetingPaysFiftyAndMarksHerMet() throws Exception {
        Game.newGame();
        Player2 hero = GameCanvas.hero;
        // Unmet, talking opens state 111, where SOFT_LEFT backs out and FIVE accepts the meeting.
        Game.talkTo(1);
        assertEquals(111, GameCanvas.state);
        Game.keys(Game.SOFT_LEFT);
        assertEquals(11, GameCanvas.state);
        assertFalse(hero.girl1Met);
        // 40 is below the 50 the meeting costs, so the refusal dialog shows and money stays 40.
        hero.money = 40;
        Game.talkTo(1);
        Game.keys(FIVE);
        assertDialog("对不起!", "您的现金不够!");
        assertFalse(hero.girl1Met);
        assertEquals(40, hero.money);
        // FIVE closes the refusal dialog before the next talk.
        Game.keys(FIVE);
        hero.money = 1000;
        Game.talkTo(1);
        Game.keys(FIVE);
        Game.waitState(112);
        assertTrue(hero.girl1Met);
        // 1000 - 50 = 950, and charm rises by one, from 50 to 51.
        assertEquals(950, hero.money);
        assertEquals(51, hero.charm);
        Game.keys(FIVE);
        Game.waitState(11);
        Game.talkTo(1);
        // Once met, talking goes straight to her menu, state 114.
        assertEquals(114, GameCanvas.state);
    }

    @Test
    public void herMenuGrowsWithAffection() throws Exception {
        GameCanvas screen = Game.newGame();
        GameCanvas.hero.girl2Met = true;
        // Affection and the expected menu length: 0 gives 2 entries, 45 gives 4 and 100 gives 5,
        // each time starting with 聊天.
        int[][] affectionAndCount = {{0, 2}, {45, 4}, {100, 5}};
        for (int[] row : affectionAndCount) {
            GameCanvas.hero.girl2Affection = row[0];
            Game.talkTo(2);
            assertEquals(114, GameCanvas.state);
            assertEquals(row[1], screen.girlMenu.items.length);
            assertEquals("聊天", screen.girlMenu.items[0]);
            Game.keys(Game.SOFT_LEFT);
        }
    }

    @Test
    public void chatRaisesAffectionAndMood() throws Exception {
        Game.newGame();
        Player2 hero = meet(1, 0);
        Game.talkTo(1);
        // FIVE on the first entry opens the chat topics, state 119; the second topic leads to
        // state 124.
        Game.keys(FIVE);
        assertEquals(119, GameCanvas.state);
        Game.keys(Game.DOWN, FIVE); // 房产
        assertEquals(124, GameCanvas.state);
        assertDialog("拜金女：", "和你聊天真开心！");
        // A chat adds 2 affection and 1 mood, takes 2 stamina (100 to 98) and costs no money.
        assertEquals(2, hero.girl1Affection);
        assertEquals(51, hero.mood);
        assertEquals(98, hero.stamina);
        assertEquals(1000, hero.money);
        Game.keys(FIVE);
        Game.waitState(11);
    }

    @Test
    public void drinkRaisesAffectionAndCostsItsPrice() throws Exception {
        Game.newGame();
        Player2 hero = meet(1, 0);
        Game.talkTo(1);
        // The second entry is the drink list, state 120; UP then selects the 140 drink.
        Game.keys(Game.DOWN, FIVE);
        assertEquals(120, GameCanvas.state);
        Game.keys(Game.UP, FIVE); // 人头马－140元
        assertEquals(125, GameCanvas.state);
        assertDialog("拜金女：", GameCanvas.drinkReplies[0]);
        assertEquals(3, hero.girl1Affection);
        assertEquals(51, hero.mood);
        // 1000 - 140 = 860, with affection up 3 and mood up 1.
        assertEquals(860, hero.money);
    }

    @Test
    public void chatAndDrinkOnlyOnceAVisit() throws Exception {
        GameCanvas screen = Game.newGame();
        Player2 hero = meet(3, 0);
        hero.money = 100;
        Game.talkTo(3);
        // These are the drink test's keys, but 100 is under the 140 price, so the drink is refused
        // and hasDrunk stays false.
        Game.keys(Game.DOWN, FIVE, Game.UP, FIVE); // 人头马－140元 with 100
        assertDialog("对不起!", "您的现金不够!");
        assertFalse(screen.hasDrunk);
        assertEquals(100, hero.money);
        Game.keys(FIVE);
        screen.hasChatted = true; // chatted and drunk, as the two tests above do by keys
        screen.hasDrunk = true;
        Game.talkTo(3);
        Game.keys(FIVE);
        // With both flags set, chat and drink each answer with a refusal line, and affection stays
        // 0.
        assertDialog("温柔女：", "我们今天聊了很久了！");
        Game.keys(FIVE);
        Game.talkTo(3);
        Game.keys(Game.DOWN, FIVE);
        assertDialog("温柔女：", "我们今天喝了很多了！");
        assertEquals(0, hero.girl3Affection);
    }

    @Test
    public void giftRaisesAffectionAndCostsItsPrice() throws Exception {
        Game.newGame();
        Player2 hero = meet(2, 20);
        // without the cash, the gift is refused and nothing changes
        hero.money = 150;
        Game.talkTo(2);
        // The third entry is the gift list; three DOWNs pick the 200 gift, which 150 cannot pay.
        Game.keys(Game.DOWN, Game.DOWN, FIVE);
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, FIVE);
        assertDialog("对不起!", "您的现金不够!");
        assertEquals(20, hero.girl2Affection);
        assertEquals(150, hero.money);
        Game.keys(FIVE);
        hero.money = 1000;
        Game.talkTo(2);
        Game.keys(Game.DOWN, Game.DOWN, FIVE);
        assertEquals(121, GameCanvas.state);
        Game.keys(Game.DOWN, Game.DOWN, Game.DOWN, FIVE); // 饰品－200元
        assertDialog("格调女：", "送给我吗？我好喜欢！");
        // 1000 - 200 = 800; this gift adds 4 affection (20 to 24) and 2 mood.
        assertEquals(24, hero.girl2Affection);
        assertEquals(52, hero.mood);
        assertEquals(800, hero.money);
    }

    @Test
    public void diceWonWithHerRaisesAffectionCharmAndMood() throws Exception {
        GameCanvas screen = Game.newGame();
        Player2 hero = meet(1, 40);
        // Only nextInt is overridden, so every draw made through it returns 10.
        GameCanvas.random = new Random() {
            @Override
            public int nextInt() {
                return 10; // every die shows 6
            }
        };
        Game.talkTo(1);
        // From the first entry UP selects 玩游戏, state 122, and FIVE then picks dice, state 108 with
        // withGirl set.
        Game.keys(Game.UP, FIVE); // 玩游戏
        assertEquals(122, GameCanvas.state);
        Game.keys(FIVE); // dice
        assertEquals(108, GameCanvas.state);
        assertTrue(screen.withGirl);
        Game.keys(FIVE, FIVE); // no bet; 大 is chosen first
        Game.waitFor(() -> screen.gamblePhase == 54);
        // A win with her adds 2 affection, 1 charm and 2 mood; with no bet money stays 1000.
        assertEquals(42, hero.girl1Affection);
        assertEquals(51, hero.charm);
        assertEquals(52, hero.mood);
        assertEquals(1000, hero.money);
        Game.keys(FIVE);
        assertEquals(11, GameCanvas.state);
        assertFalse(screen.withGirl);
        // Leaving the game clears withGirl and costs 5 stamina, 100 to 95.
        assertEquals(95, hero.stamina);
    }

    @Test
    public void dartsWithHerChangeAffectionBeforeHerComment() throws Exception {
        GameCanvas screen = Game.newGame();
        Player2 hero = meet(2, 40);
        Game.talkTo(2);
        Game.keys(Game.UP, FIVE, Game.DOWN, Game.DOWN, FIVE); // 玩游戏, darts
        assertEquals(3, screen.miniGameKind);
        Game.keys(FIVE);
        for (int dart = 0; dart < 3; dart++) {
            Game.keys(FIVE, FIVE, FIVE); // across, down, next
        }
        // Waits until dartTick passes 15 before the FIVE that ends the round.
        Game.waitFor(() -> screen.dartTick > 15);
        Game.keys(FIVE);
        Game.waitState(12);
        int diff = screen.scoreDifference;
        // The throws are not fixed, so the expected value follows scoreDifference: positive gives
        // 40 + 3 = 43, negative gives 40 - 2 = 38, and zero leaves 40.
        assertEquals(diff > 0 ? 43 : diff < 0 ? 38 : 40, hero.girl2Affection);
        assertEquals(95, hero.stamina);
        assertFalse(screen.withGirl);
        // Affection is checked while her comment dialog is still open, so it has changed before
        // the dialog shows.
        assertEquals("格调女：", screen.dialogTitle);
        Game.keys(FIVE);
        Game.waitState(11);
    }

    @Test
    public void cardsLostWithHerLowerAffection() throws Exception {
        GameCanvas screen = Game.newGame();
        Player2 hero = meet(3, 40);
        GameCanvas.random = new Random() {
            @Override
            public int nextInt() {
                return 2; // (2 >>> 1) % 3 != 0: a spade
            }
        };
        Game.talkTo(3);
        Game.keys(Game.UP, FIVE, Game.DOWN, FIVE); // 玩游戏, cards
        assertEquals(2, screen.miniGameKind);
        // Two FIVEs deal and settle at once; gamblePhase 54 is the same finished phase that the
        // dice test waits for.
        Game.keys(FIVE, FIVE);
        assertEquals(54, screen.gamblePhase);
        // A loss with her costs 1 affection, and charm and money stay as they were.
        assertEquals(39, hero.girl3Affection);
        assertEquals(50, hero.charm);
        assertEquals(1000, hero.money);
        Game.keys(FIVE);
        assertEquals(11, GameCanvas.state);
    }

    @Test
    public void dateTakesHerToTheBarAndTheShowTogether() throws Exception {
        GameCanvas screen = Game.newGame();
        Player2 hero = meet(1, 60);
        Game.talkTo(1);
        // From the first entry LEFT selects 约会, state 123.
        Game.keys(Game.LEFT, FIVE); // 约会
        assertEquals(123, GameCanvas.state);
        Game.keys(Game.RIGHT, FIVE); // 男孩女孩
        Game.waitState(126);
        assertEquals(2, screen.levelId);
        // Entering moves the game to level 2, charges 1000 - 960 = 40 and sets onDate.
        assertEquals(960, hero.money);
        assertTrue(screen.onDate);
        Game.waitFor(() -> GameCanvas.gameMode == 5);
        boolean sheCame = false;
        // Index 0 is the hero, so the search for her actor, typeId 1, starts at 1.
        for (int i = 1; i < GameCanvas.actorCount; i++) {
            sheCame |= GameCanvas.actors[i].typeId == 1;
        }
        assertTrue(sheCame);
        Game.keys(FIVE);
        // Waits 3.6 s before the second FIVE, which then returns to walking.
        Game.pause(3600);
        Game.keys(FIVE);
        assertEquals(11, GameCanvas.state);
        // The date adds 3 affection (60 to 63) and 1 mood, and costs 10 stamina.
        assertEquals(63, hero.girl1Affection);
        assertEquals(51, hero.mood);
        assertEquals(90, hero.stamina);
    }

    @Test
    public void dateRefusals() throws Exception {
        GameCanvas screen = Game.newGame();
        Player2 hero = meet(2, 60);
        Game.talkTo(2);
        Game.keys(Game.LEFT, FIVE, Game.RIGHT, FIVE); // 男孩女孩
        // Girl 2 refuses the first venue, which girl 1 accepted.
        assertDialog("格调女:", "我不想去那个酒吧!");
        Game.keys(FIVE);
        Game.talkTo(2);
        Game.keys(Game.LEFT, FIVE, Game.DOWN, Game.DOWN, Game.RIGHT, FIVE); // 藏库
        // The 藏库 venue needs a membership that a new role lacks.
        assertDialog("对不起!", "您还不是藏库吧会员!");
        Game.keys(FIVE);
        hero.money = 50;
        Game.talkTo(2);
        Game.keys(Game.LEFT, FIVE, Game.DOWN, Game.RIGHT, FIVE); // 兰桂坊, 60 for two
        assertDialog("现金不足!", "不够买两张门票!");
        assertFalse(screen.onDate);
        assertEquals(1, screen.levelId);
        // 50 is under the 60 for two tickets, so there is no date, the level stays 1 and money is
        // untouched.
        assertEquals(50, hero.money);
    }

    @Test
    public void winningHerShowsTheGirlWonScreenAndTheCreditsSave() throws Exception {
        GameCanvas screen = Game.newGame();
        Player2 hero = meet(1, 99);
        Game.talkTo(1);
        Game.keys(Game.DOWN, Game.DOWN, FIVE, Game.UP, FIVE); // 送礼物, 珠宝
        assertDialog("拜金女：", "送给我吗？我好喜欢！");
        // The gift would take 99 to 103 at +4, but affection stops at 100.
        assertEquals(100, hero.girl1Affection);
        Game.keys(FIVE);
        // Closing her reply at 100 shows the won screen, state 103, and counts her in
        // girlsCollected.
        assertEquals(103, GameCanvas.state);
        assertEquals(1, screen.girlsCollected);
        Game.keys(Game.SOFT_LEFT);
        assertEquals(103, GameCanvas.state); // keys wait 3 s
        Game.pause(3000);
        Game.keys(Game.SOFT_LEFT);
        // After the lock SOFT_LEFT reaches the credits, state 15; FIVE there saves and returns to
        // the title.
        assertEquals(15, GameCanvas.state);
        String role = screen.roleName;
        Game.keys(FIVE);
        Game.waitState(101);
        // The save is record 1 of the store named ROLE plus the role name.
        RecordStore store = RecordStore.openRecordStore("ROLE" + role, false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // Money leads the record as a long: 1000 minus the 350 gift is 650.
        assertEquals(650, in.readLong());
        in.skipBytes(2);
        // After 2 skipped bytes the next short must equal 100.
        assertEquals(100, in.readShort());
        in.skipBytes(2 * 4 + 5 + 2);
        // After 4 shorts, 5 bytes and a short are skipped, the next short must equal
        // girlsCollected, 1.
        assertEquals(1, in.readShort());
        store.closeRecordStore();
    }

    @Test
    public void rightSoftContinuesUntilTheThirdGirl() throws Exception {
        GameCanvas screen = Game.newGame();
        meet(3, 99);
        // Starting from one collected means this win makes 2.
        screen.girlsCollected = 1;
        winWithAGift(3);
        assertEquals(2, screen.girlsCollected);
        // With fewer than three won, SOFT_RIGHT on the won screen goes back to walking.
        Game.keys(Game.SOFT_RIGHT);
        assertEquals(11, GameCanvas.state);
        meet(2, 99);
        winWithAGift(2);
        assertEquals(3, screen.girlsCollected);
        // At the third win, FIVE leads to the credits, state 15.
        Game.keys(FIVE);
        assertEquals(15, GameCanvas.state);
    }

    @Test
    public void starShowsTheAffectionScreen() throws Exception {
        Game.newGame();
        meet(2, 30);
        Game.keys(STAR);
        assertEquals(115, GameCanvas.state);
        // girlImage2 is loaded only while the affection screen is shown and is dropped again when
        // it closes.
        assertTrue(GameCanvas.girlImage2 != null);
        Game.keys(FIVE);
        assertEquals(11, GameCanvas.state);
        assertTrue(GameCanvas.girlImage2 == null);
    }

    /** Gives her favourite gift (+4) to a girl at 99 affection, closes her reply, waits out the 3 s lock. */
    private static void winWithAGift(int type) {
        Game.talkTo(type);
        Game.keys(Game.DOWN, Game.DOWN, FIVE);
        // DOWN presses down to her favourite gift: 4 for girl 1, 3 for girl 2, 1 for girl 3.
        for (int i = new int[] {4, 3, 1}[type - 1]; i > 0; i--) {
            Game.keys(Game.DOWN);
        }
        Game.keys(FIVE);
        Game.waitState(12);
        Game.keys(FIVE);
        assertEquals(103, GameCanvas.state);
        // 3.1 s outlasts the won screen's 3 s key lock, so the caller's next key is handled.
        Game.pause(3100);
    }

    /** Marks girl 1..3 met (the meeting test covers the keys) with the given affection. */
    private static Player2 meet(int type, int affection) {
        Player2 hero = GameCanvas.hero;
        if (type == 1) {
            hero.girl1Met = true;
            hero.girl1Affection = affection;
        } else if (type == 2) {
            hero.girl2Met = true;
            hero.girl2Affection = affection;
        } else {
            hero.girl3Met = true;
            hero.girl3Affection = affection;
        }
        return hero;
    }

    private static void assertDialog(String title, String text) {
        // Waits for the dialog state first, since the keys that open it may still be in flight.
        Game.waitState(12);
        assertEquals(title, Game.screen.dialogTitle);
        // Joining the lines compares the text however it was wrapped.
        assertEquals(text, String.join("", GameCanvas.textLines));
    }
}

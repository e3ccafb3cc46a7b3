/*
 * Plays the three gambling games against a patron in the running game. meetPatron starts a new
 * game and talks to a patron of type 4, 5 or 6, which offer dice, cards or darts beside chat. Each
 * test steers the menus with key presses and checks the gamble phases and the hero's cash, mood
 * and stamina, with cash starting at 1000. Phase 51 is the bet board, 52 a placed bet, 53 the
 * shake or the opponent's throws, 54 the result and 55 a refused bet. Darts aim in 56 and 57 and
 * settle in 58.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Gambling with a patron (script h): chat, dice, cards and darts, through the running MIDlet. */
public class GambleTest {

    /**
     * The ten things a patron may say; a chat must show exactly one of them.
     */
    static final String[] LINES = {"来赌一把？", "今天手气不错！", "敢不敢玩两把？", "输了可别哭。", "我从来不输！",
        "押多少随你。", "见好就收吧。", "再来一局！", "运气全靠天。", "你看着面生啊。"};

    @Test
    public void chatShowsOneOfThePatronsLines() throws Exception {
        GameCanvas s = meetPatron(4);
        assertArrayEquals(new String[] {"闲谈", "玩骰子"}, s.gamblerMenu.items);
        Game.keys(Game.FIRE);
        Game.waitState(12);
        assertEquals("赌客", s.dialogTitle);
        // The message doubles as the failure text, so a mismatch shows what was said.
        assertTrue(s.message, Arrays.asList(LINES).contains(s.message));
        Game.keys(Game.FIRE);
        Game.waitState(11);
    }

    @Test
    public void diceWinPaysTwiceTheBet() throws Exception {
        GameCanvas s = meetPatron(4);
        Player2 hero = GameCanvas.hero;
        int stamina = hero.stamina;
        // Down then 5 picks the second menu item, the game, whose board is state 108.
        Game.keys(Game.DOWN, Game.FIRE);
        Game.waitState(108);
        assertEquals(1, s.miniGameKind);
        Game.keys(Game.FIRE);
        // A bet of 300 is taken from the 1000 at once, leaving 700.
        bet(s, 300);
        assertEquals(52, s.gamblePhase);
        assertEquals(700, hero.money);
        int mood = hero.mood;
        Game.keys(Game.RIGHT, Game.FIRE); // 小
        long shaken = System.currentTimeMillis();
        assertEquals(53, s.gamblePhase);
        Game.waitFor(() -> s.gamblePhase == 54);
        // The shake lasts at least 2.4 s before the result phase 54.
        assertTrue(System.currentTimeMillis() - shaken >= 2400);
        int sum = s.diceFaces[0] + s.diceFaces[1] + s.diceFaces[2];
        // Small wins, as index 0, when the three dice total 7 or less.
        assertEquals(sum <= 7 ? 0 : 1, s.resultIndex);
        if (s.resultIndex == 0) {
            // A win pays twice the bet, 700 + 2 * 300 = 1300, and a loss keeps the 700.
            assertEquals(1300, hero.money);
            assertTrue(hero.mood == mood || hero.mood == mood + 1);
        } else {
            assertEquals(700, hero.money);
            assertTrue(hero.mood == mood || hero.mood == mood - 2);
        }
        long money = hero.money;
        Game.keys(Game.UP); // any key bets again
        assertEquals(51, s.gamblePhase);
        // Betting again clears all five digits.
        assertArrayEquals(new int[5], s.betDigits);
        Game.keys(Game.SOFT_LEFT);
        Game.waitState(11);
        assertEquals(money, hero.money);
        // The whole dice session costs 2 stamina.
        assertEquals(stamina - 2, hero.stamina);
    }

    @Test
    public void cardsWinPaysFourTimesTheBet() throws Exception {
        GameCanvas s = meetPatron(5);
        Player2 hero = GameCanvas.hero;
        assertArrayEquals(new String[] {"闲谈", "玩扑克"}, s.gamblerMenu.items);
        Game.keys(Game.DOWN, Game.FIRE);
        Game.waitState(108);
        assertEquals(2, s.miniGameKind);
        Game.keys(Game.FIRE);
        bet(s, 200);
        assertEquals(52, s.gamblePhase);
        // The bet of 200 leaves 800, and a win adds four times the bet: 800 + 800 = 1600.
        assertEquals(800, hero.money);
        assertEquals(1, GameCanvas.cursor);
        // The card cursor starts on 1 and moves one card per arrow key.
        Game.keys(Game.RIGHT, Game.DOWN, Game.LEFT);
        assertEquals(4, GameCanvas.cursor);
        Game.keys(Game.UP, Game.LEFT);
        assertEquals(6, GameCanvas.cursor);
        Game.keys(Game.FIRE);
        assertEquals(54, s.gamblePhase);
        assertEquals(s.cardWon ? 0 : 1, s.resultIndex);
        assertEquals(s.cardWon ? 1600 : 800, hero.money);
    }

    @Test
    public void dartsPay100PerRingOfDifference() throws Exception {
        GameCanvas s = meetPatron(6);
        Player2 hero = GameCanvas.hero;
        int stamina = hero.stamina;
        int mood = hero.mood;
        assertArrayEquals(new String[] {"闲谈", "玩飞标"}, s.gamblerMenu.items);
        Game.keys(Game.DOWN, Game.FIRE);
        Game.waitState(108);
        assertEquals(3, s.miniGameKind);
        Game.keys(Game.FIRE);
        // Each dart takes two presses, and its score is kept at the index dartsLeft has after the
        // throw, so the first dart goes to slot 2.
        for (int dart = 2; dart >= 0; dart--) {
            assertEquals(56, s.gamblePhase);
            Game.pause(300);
            Game.keys(Game.FIRE); // across
            assertEquals(57, s.gamblePhase);
            Game.pause(300);
            Game.keys(Game.FIRE); // down
            assertEquals(54, s.gamblePhase);
            assertEquals(dart, s.dartsLeft);
            assertTrue(s.dartScores[dart] >= 3 && s.dartScores[dart] <= 10);
            Game.pause(300);
            Game.keys(Game.FIRE);
        }
        assertEquals(53, s.gamblePhase);
        for (int score : s.opponentScores) {
            assertTrue(score >= 3 && score <= 10);
        }
        // 5 is pressed only once dartTick passes 15, after the opponent's throws have played out.
        Game.waitFor(() -> s.dartTick > 15);
        Game.keys(Game.FIRE);
        assertEquals(58, s.gamblePhase);
        int diff = s.dartScores[0] + s.dartScores[1] + s.dartScores[2]
                - s.opponentScores[0] - s.opponentScores[1] - s.opponentScores[2];
        assertEquals(diff, s.scoreDifference);
        Game.keys(Game.FIRE);
        Game.waitState(11);
        // Cash moves 100 per point of difference and never goes below 0; 21 points against 15
        // gives 1000 + 6 * 100 = 1600.
        assertEquals(Math.max(0, 1000 + diff * 100), hero.money);
        assertEquals(stamina - 5, hero.stamina);
        if (diff < 0) {
            assertEquals(mood - 2, hero.mood);
        } else {
            assertTrue(hero.mood == mood || hero.mood == mood + 1);
        }
    }

    @Test
    public void dartsNeed1000Cash() throws Exception {
        GameCanvas s = meetPatron(6);
        // Just under the 1000 darts need, so 5 on the board sends him back to walking with cash
        // and darts untouched.
        GameCanvas.hero.money = 999;
        Game.keys(Game.DOWN, Game.FIRE);
        Game.waitState(108);
        Game.keys(Game.FIRE);
        Game.waitState(11);
        assertEquals(999, GameCanvas.hero.money);
        assertEquals(3, s.dartsLeft);
    }

    @Test
    public void badBetsShowTheirMessageAndReturnToTheBoard() throws Exception {
        GameCanvas s = meetPatron(4);
        Player2 hero = GameCanvas.hero;
        Game.keys(Game.DOWN, Game.FIRE);
        Game.waitState(108);
        Game.keys(Game.FIRE);
        // A zero bet shows the refusal phase 55, and the board comes back on its own.
        bet(s, 0); // zero
        assertEquals(55, s.gamblePhase);
        assertEquals(0, s.betAmount);
        Game.waitFor(() -> s.gamblePhase == 51);
        bet(s, 2000); // 2000 with 1000 in hand
        assertEquals(55, s.gamblePhase);
        assertEquals(2000, s.betAmount);
        Game.waitFor(() -> s.gamblePhase == 51);
        assertEquals(108, GameCanvas.state);
        assertEquals(1000, hero.money);
        Game.keys(Game.SOFT_LEFT);
        Game.waitState(11);

        // no cash: the cards game sends him away
        meetPatron(5);
        hero = GameCanvas.hero;
        // With no cash even a bet of 100 is refused, and the cards game ends back in walking.
        hero.money = 0;
        Game.keys(Game.DOWN, Game.FIRE);
        Game.waitState(108);
        Game.keys(Game.FIRE);
        bet(s, 100);
        assertEquals(55, s.gamblePhase);
        Game.waitState(11);
        assertEquals(0, hero.money);
    }

    /** On the bet board (digits all 0), enters the amount digit by digit and presses 5. */
    private static void bet(GameCanvas s, int amount) {
        assertEquals(51, s.gamblePhase);
        // Digit 4 takes the units and digit 0 the ten-thousands, so for 300 digits 4 and 3 stay 0
        // and digit 2 gets three presses of up.
        for (int i = 4; i >= 0; i--, amount /= 10) {
            // Right moves the digit cursor, so it is pressed until the cursor reaches digit i.
            while (s.digitIndex != i) {
                Game.keys(Game.RIGHT);
            }
            for (int n = 0; n < amount % 10; n++) {
                Game.keys(Game.UP);
            }
        }
        Game.keys(53); // the 5 key
    }

    /** A new game with a patron of the given type put just right of the hero, who talks to him. */
    private static GameCanvas meetPatron(int type) throws Exception {
        GameCanvas s = Game.newGame();
        Game.talkTo(type);
        // State 106 is the patron's menu of chat and game.
        Game.waitState(106);
        return s;
    }
}

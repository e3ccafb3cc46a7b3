/*
 * Steps the title menu through Game's simulated keys and commands, checking that each entry
 * changes GameCanvas's static state and menus, and that back actions restore state 101 with the
 * canvas as the current screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class TitleMenuTest {

    @Test
    public void soundEntryCyclesTheLevel() {
        GameCanvas screen = Game.start();
        // One DOWN selects index 1, the sound entry, whose setting starts at 2.
        Game.keys(Game.DOWN);
        assertEquals(1, screen.titleMenu.getSelectedIndex());
        assertEquals(2, GameCanvas.soundSettings[0]);
        String[] seen = new String[4];
        for (int i = 0; i < 4; i++) {
            // Each FIRE advances the setting and must copy it into soundLevel too.
            Game.keys(Game.FIRE);
            seen[i] = GameCanvas.levelNames[GameCanvas.soundSettings[0]];
            assertEquals(GameCanvas.soundLevel, GameCanvas.soundSettings[0]);
        }
        assertEquals("高 关 低 中", String.join(" ", seen));
    }

    @Test
    public void helpAndAboutOpenTheirTextsAndBackReturns() throws Exception {
        GameCanvas screen = Game.start();
        Game.keys(Game.DOWN, Game.DOWN, Game.FIRE);
        Form help = (Form) Game.current();
        assertEquals("游戏帮助", help.getTitle());
        Game.command(screen.backCommand);
        assertSame(screen, Game.current());
        // A single DOWN reaching the about entry shows that the selection stayed on help after
        // going back.
        Game.keys(Game.DOWN, Game.FIRE);
        assertEquals("关于游戏", Game.current().getTitle());
        Game.command(screen.backCommand);
        assertSame(screen, Game.current());
        assertEquals(101, GameCanvas.state);
    }

    @Test
    public void startOpensTheRoleListAndLeftSoftReturns() {
        GameCanvas screen = Game.start();
        Game.keys(Game.FIRE);
        assertEquals(38, GameCanvas.state);
        assertEquals("新建角色", screen.roleMenu.items[0]);
        Game.keys(Game.SOFT_LEFT);
        assertEquals(101, GameCanvas.state);
        // Leaving the role list discards its menu rather than keeping it.
        assertTrue(screen.roleMenu == null);
    }
}

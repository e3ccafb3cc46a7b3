/*
 * Tests the role list reached from the title: creating roles, refusing blank or taken names,
 * deleting a role with its save, and entering the game. Roles are counted as records in the store
 * RLS. Each role's save is a separate store named ROLE plus the name.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RoleTest {

    /** From the title: 开始游戏, 新建角色, type the name, OK. */
    static void newRole(GameCanvas screen, String name) throws Exception {
        // Two FIREs from the title open the name form, a Form shown instead of the canvas.
        Game.keys(Game.FIRE, Game.FIRE);
        assertTrue(Game.current() instanceof Form);
        screen.nameField.setString(name);
        Game.command(screen.okCommand);
    }

    @Test
    public void newRolesAreStoredAndListedNewestFirst() throws Exception {
        GameCanvas screen = Game.start();
        newRole(screen, "amy");
        assertSame(screen, Game.current());
        // SOFT_LEFT leaves the list, so the next newRole starts from the title.
        Game.keys(Game.SOFT_LEFT);
        int stored = RecordStore.openRecordStore("RLS", false).getNumRecords();
        newRole(screen, "bob");
        // Newest first, bob comes before amy, both after the fixed 新建角色 entry.
        assertArrayEquals(new String[] {"新建角色", "bob", "amy"}, java.util.Arrays.copyOf(screen.roleMenu.items, 3));
        assertEquals(stored + 1, RecordStore.openRecordStore("RLS", false).getNumRecords());
    }

    @Test
    public void blankOrTakenNamesAddNothingAndBackReturnsToTheList() throws Exception {
        GameCanvas screen = Game.start();
        newRole(screen, "cat");
        int stored = RecordStore.openRecordStore("RLS", false).getNumRecords();
        // FIRE on 新建角色 reopens the form straight from the list.
        Game.keys(Game.FIRE);
        screen.nameField.setString("   ");
        Game.command(screen.okCommand);
        // A blank name and a taken name both keep the form open and store nothing.
        assertTrue(Game.current() instanceof Form);
        screen.nameField.setString("cat");
        Game.command(screen.okCommand);
        assertTrue(Game.current() instanceof Form);
        assertEquals(stored, RecordStore.openRecordStore("RLS", false).getNumRecords());
        Game.command(screen.backCommand);
        assertSame(screen, Game.current());
        // Back returns to the canvas in state 38, the role list.
        assertEquals(38, GameCanvas.state);
    }

    @Test
    public void deletingARoleRemovesItAndItsSave() throws Exception {
        GameCanvas screen = Game.start();
        newRole(screen, "dan");
        // A 33-byte record gives the role a save that must go with it.
        RecordStore.openRecordStore("ROLEdan", true).addRecord(new byte[33], 0, 33);
        // DOWN, FIRE opens the newest role's menu, state 39, and SOFT_LEFT returns to the list.
        Game.keys(Game.DOWN, Game.FIRE);
        assertEquals(39, GameCanvas.state);
        Game.keys(Game.SOFT_LEFT);
        assertEquals(38, GameCanvas.state);
        // The second entry of the role's menu deletes it and returns to the list.
        Game.keys(Game.FIRE, Game.DOWN, Game.FIRE);
        assertEquals(38, GameCanvas.state);
        for (String item : screen.roleMenu.items) {
            assertFalse("dan".equals(item));
        }
        assertFalse(java.util.Arrays.asList(RecordStore.listRecordStores()).contains("ROLEdan"));
    }

    @Test
    public void enterGameStartsTheGame() throws Exception {
        GameCanvas screen = Game.start();
        newRole(screen, "eve");
        Game.keys(Game.DOWN, Game.FIRE, Game.FIRE);
        assertTrue(GameCanvas.state != 39);
        // Entering a fresh role leaves state 39 and sets showIntro.
        assertTrue(screen.showIntro);
    }
}

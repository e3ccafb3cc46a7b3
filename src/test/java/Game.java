/*
 * Boots the MIDlet in the headless emulator once per JVM and gives every test class the same
 * running GameCanvas through the static screen. start returns that canvas to the title menu, state
 * 101. newGame builds on start to enter bar 1 with a fresh role, and talkTo plants a person beside
 * the hero so one FIRE opens a talk. Waits poll the game's static state every 20 ms for up to 10
 * s. keys pauses 50 ms after each press and after each release so the game loop handles both.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

/** Starts the real MIDlet in the emulator once per test JVM and drives it with key codes. */
public class Game {

    static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 20, SOFT_LEFT = 21, SOFT_RIGHT = 22;

    /**
     * Null until the first start; after that every call reuses the same canvas and emulator.
     */
    static GameCanvas screen;

    /** The running canvas on a fresh title menu. */
    static GameCanvas start() {
        if (screen == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MainMidlet"});
            // Headless.main returns before the MIDlet is ready, so wait for its published canvas
            // and the title state.
            waitFor(() -> MainMidlet.screen != null && GameCanvas.state == 101);
            screen = MainMidlet.screen;
        } else {
            MainMidlet.display.setCurrent(screen);
            // the game resets only from a game; on the title a fresh menu is enough
            if (GameCanvas.state == 101) {
                screen.initTitleMenu();
            } else {
                screen.resetGame();
            }
        }
        // Both branches change state on the game thread, so the title is awaited rather than
        // assumed.
        waitState(101);
        return screen;
    }

    /**
     * Numbers the role names, so each newGame types a name not yet taken.
     */
    static int roles;

    /** From a fresh title menu, makes a new role and enters the game: bar 1, walking (state 11). */
    static GameCanvas newGame() throws Exception {
        GameCanvas screen = start();
        keys(FIRE, FIRE);
        screen.nameField.setString("role" + ++roles);
        command(screen.okCommand);
        // The new role is listed second, after 新建角色; FIRE opens it and FIRE again enters the game.
        keys(DOWN, FIRE, FIRE);
        waitFor(() -> GameCanvas.state == 11 && GameCanvas.gameMode == 5);
        return screen;
    }

    static Player2 placed;

    /** Puts a person of the given type just right of the walking hero, turns him to it and presses select. */
    static void talkTo(int type) {
        waitFor(() -> GameCanvas.state == 11 && GameCanvas.gameMode == 5);
        Player2 hero = GameCanvas.hero;
        // A reset may already have dropped it from the list; index 0 is never removed.
        if (placed != null && GameCanvas.indexOfActor(placed.id) > 0) {
            GameCanvas.removeActor(placed.id);
        }
        // A fresh id keeps removeActor from matching any other actor.
        placed = new Player2(type, ++screen.actorIdSeed);
        placed.posX = hero.posX + 8;
        placed.posY = hero.posY;
        GameCanvas.actors[GameCanvas.actorCount++] = placed;
        hero.direction = RIGHT;
        keys(FIRE);
        waitFor(() -> GameCanvas.state != 11);
    }

    interface Check {
        boolean ok();
    }

    static void waitFor(Check check) {
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + GameCanvas.state);
            }
            pause(20);
        }
    }

    static void waitState(int state) {
        waitFor(() -> GameCanvas.state == state);
    }

    static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Presses and releases keys, letting a few frames run after each. */
    static void keys(int... codes) {
        for (int code : codes) {
            screen.keyPressed(code);
            pause(50);
            screen.keyReleased(code);
            pause(50);
        }
    }

    static Displayable current() {
        return MainMidlet.display.getCurrent();
    }

    /** Gives a command to the current form's listener, as the phone does when it is chosen. */
    static void command(Command command) throws Exception {
        // Reads Displayable's private listener field so a command can be fired without soft keys.
        Field field = Displayable.class.getDeclaredField("listener");
        field.setAccessible(true);
        ((CommandListener) field.get(current())).commandAction(command, current());
        pause(50);
    }
}

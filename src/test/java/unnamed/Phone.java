package unnamed;

import static org.junit.Assert.assertTrue;

import com.evdavia.japdarts.app.JapDarts;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.app.Headless;

/** Drives JapDarts in MicroEmulator's headless mode, in this JVM, as a user does. */
final class Phone {
    interface Condition {
        boolean holds();
    }

    /** Starts the MIDlet once a JVM, or goes back to its main menu, and waits for the menu. */
    static MainMenu start() {
        if (JapDarts.instance == null) {
            // Runs only once a JVM, since JapDarts starts once; the system class loader makes
            // JapDarts.instance here the one the emulator set.
            Headless.main(new String[] {"--usesystemclassloader", "com.evdavia.japdarts.app.JapDarts"});
        }
        else if (!(current() instanceof MainMenu)) {
            // Later calls reuse the running MIDlet and switch screens instead of restarting.
            JapDarts.instance.navigate(new MainMenu());
        }
        return waitFor(MainMenu.class);
    }

    static Displayable current() {
        return Display.getDisplay(JapDarts.instance).getCurrent();
    }

    static void waitUntil(String what, Condition condition) {
        // Polls every 20 ms for up to 20 seconds, then fails the test naming what it waited for.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            }
            catch (InterruptedException e) {
                // Rethrown unchecked so Condition users need not declare it.
                throw new RuntimeException(e);
            }
        }
    }

    static <T> T waitFor(final Class<T> screen) {
        waitUntil(screen.getSimpleName(), new Condition() {
            public boolean holds() {
                return screen.isInstance(current());
            }
        });
        return screen.cast(current());
    }

    /** Counts the threads that run a game's loop. */
    static int gameThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A thread counts while GameCanvas.run is on its stack.
                if (frame.getClassName().equals(GameCanvas.class.getName()) && frame.getMethodName().equals("run")) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Waits until the games left or ended have stopped their threads, back to the given count. */
    static void waitForGameThreads(final int count) {
        waitUntil("the game's thread to end", new Condition() {
            public boolean holds() {
                // At most, not equal: other games' threads may end too.
                return gameThreads() <= count;
            }
        });
    }

    static void select(List list, int index) {
        // The list is its own listener, so SELECT goes straight to it; only lists that implement
        // CommandListener work.
        list.setSelectedIndex(index, true);
        ((CommandListener) list).commandAction(List.SELECT_COMMAND, list);
    }

    static void press(GameCanvas canvas, int keyCode) {
        // Releasing right away keeps a key from staying held.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static GameCanvas newGame() {
        select(start(), 0);
        return waitFor(GameCanvas.class);
    }

    /** FIRE until the dart flies (swing, swing, throw), then waits for it to land. */
    static GameCanvas throwDart(final GameCanvas game) {
        // Each FIRE moves the state on; state 3 means the dart is flying.
        while (game.state < 3) {
            press(game, game.getKeyCode(Canvas.FIRE));
        }
        waitUntil("the dart to land", new Condition() {
            public boolean holds() {
                // A landed dart leaves the game screen, which ends the wait.
                return current() != game;
            }
        });
        return game;
    }
}

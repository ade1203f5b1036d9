/*
 * Plays JapDarts in MicroEmulator through the Phone helpers and checks the menu, the game canvas,
 * the name form, the scores list and ScoreStore's ranking rules. Every test runs after
 * menuWithNoScores, so it starts at the main menu with an empty score list. The running MIDlet and
 * the ScoreStore.instance() object carry over from test to test in the same JVM. Clearing the list
 * is the only reset between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.current;
import static unnamed.Phone.gameThreads;
import static unnamed.Phone.newGame;
import static unnamed.Phone.press;
import static unnamed.Phone.select;
import static unnamed.Phone.start;
import static unnamed.Phone.throwDart;
import static unnamed.Phone.waitFor;
import static unnamed.Phone.waitForGameThreads;
import static unnamed.Phone.waitUntil;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** What JapDarts does and the rules it rests on, each from the main menu, played in MicroEmulator. */
public class JapDartsTest {
    ScoreStore store = null;

    @Before
    public void menuWithNoScores() {
        start();
        store = ScoreStore.instance();
        // Clearing after start() empties the table for each test, so the name form appears for any
        // score and the expected positions start from an empty list.
        store.scores.removeAllElements();
    }

    @Test
    public void startShowsTheMainMenu() {
        MainMenu menu = start();
        assertEquals("JapDarts", menu.getTitle());
        assertEquals(3, menu.size());
        assertEquals("New game", menu.getString(0));
        assertEquals("Best scores", menu.getString(1));
        assertEquals("Exit", menu.getString(2));
    }

    @Test
    public void aGameIsPlayedToTheEnd() {
        // Threads are counted before the game, so the later wait is measured against threads
        // already running and not against zero.
        int threads = gameThreads();
        GameCanvas game = throwDart(newGame());
        assertEquals(game.totalDarts, game.dartsThrown);
        // The table is empty here, so the score qualifies and the name form replaces the scores
        // list.
        assertEquals("You made a Best Score!", waitFor(NameEntryForm.class).getTitle());
        waitForGameThreads(threads);
    }

    @Test
    public void arrowsMoveTheCrosshairAndOtherKeysDoNothing() {
        final GameCanvas game = newGame();
        // Holding LEFT moves the crosshair until it reaches 0, and the key is released before
        // RIGHT is pressed.
        game.keyPressed(game.getKeyCode(Canvas.LEFT));
        waitUntil("the crosshair at the left edge", new Phone.Condition() {
            public boolean holds() {
                return game.crosshairX == 0;
            }
        });
        game.keyReleased(game.getKeyCode(Canvas.LEFT));
        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        waitUntil("the crosshair at the right edge", new Phone.Condition() {
            public boolean holds() {
                return game.crosshairX == game.rangeX;
            }
        });
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        // Star and 1 are not arrows, so state stays 0 and the game canvas stays on screen.
        press(game, Canvas.KEY_STAR);
        press(game, Canvas.KEY_NUM1);
        assertEquals(0, game.state);
        assertSame(game, current());
    }

    @Test
    public void aDartScoresTheRingItsTargetFallsIn() {
        int[] ringScores = {10, 8, 6, 5, 4, 3, 2, 1, 0};
        for (int ring = 0; ring <= 8; ring++) {
            GameCanvas game = newGame();
            game.swingSpeed = 0;
            press(game, game.getKeyCode(Canvas.FIRE));
            // the crosshair stands still once the swing has begun: aim at each ring along x, then off the board
            int aimX = game.centerX + ring * game.ringWidth / 2 + 1;
            game.crosshairX = aimX;
            game.crosshairY = game.centerY;
            throwDart(game);
            assertEquals(aimX, game.targetX);
            assertEquals(game.centerY, game.targetY);
            assertEquals("ring " + ring, ringScores[ring], game.score);
        }
    }

    @Test
    public void aScoreThatDoesNotQualifyShowsBestScores() {
        // Twenty-five scores of 11 fill the table, so the game's score is expected not to qualify
        // and the scores list opens with Pro in first place.
        for (int i = 0; i < 25; i++) {
            store.addScore("Pro", 11);
        }
        throwDart(newGame());
        assertEquals("1) Pro: 11", waitFor(ScoresList.class).getString(0));
    }

    @Test
    public void confirmSavesTheNameAndCancelSavesNothing() {
        int score = throwDart(newGame()).score;
        NameEntryForm form = waitFor(NameEntryForm.class);
        form.nameField.setString("Ann");
        form.commandAction(form.confirmCommand, form);
        assertEquals("1) Ann: " + score, waitFor(ScoresList.class).getString(0));
        // Reloading reads the scores back from storage, so the name check covers what was saved
        // and not only the list in memory.
        store.reload();
        assertEquals("Ann", ((Score) store.scores.elementAt(0)).name);

        throwDart(newGame());
        form = waitFor(NameEntryForm.class);
        form.commandAction(form.cancelCommand, form);
        waitFor(MainMenu.class);
        // Only Ann's entry remains, because cancel adds nothing.
        assertEquals(1, store.scores.size());
    }

    @Test
    public void bestScoresListsTheTableAndLeadsToMenuOrGame() {
        store.addScore("Ann", 3);
        store.addScore("Bob", 9);
        select(start(), 1);
        ScoresList list = waitFor(ScoresList.class);
        assertEquals(2, list.size());
        assertEquals("1) Bob: 9", list.getString(0));
        assertEquals("2) Ann: 3", list.getString(1));
        // The menu command leads back to the main menu, and the new game command opens a game
        // straight from the list.
        list.commandAction(list.menuCommand, list);
        select(waitFor(MainMenu.class), 1);
        list = waitFor(ScoresList.class);
        list.commandAction(list.newGameCommand, list);
        waitFor(GameCanvas.class);
    }

    @Test
    public void poundLeavesTheGame() {
        int threads = gameThreads();
        press(newGame(), Canvas.KEY_POUND);
        waitFor(MainMenu.class);
        waitForGameThreads(threads);
    }

    @Test
    public void scoresComeBackFromTheRecordStoreInTheirOrder() {
        // The scores are added out of order, and reload must return them highest first.
        store.addScore("Cy", 5);
        store.addScore("Al", 9);
        store.addScore("Bo", 7);
        store.reload();
        String order = "";
        for (int i = 0; i < store.scores.size(); i++) {
            Score entry = (Score) store.scores.elementAt(i);
            order += entry.name + entry.score + " ";
        }
        assertEquals("Al9 Bo7 Cy5 ", order);
    }

    @Test
    public void aFullTableTakesOnlyAHigherScoreAndDropsItsLowest() {
        for (int i = 1; i <= 25; i++) {
            store.addScore("P" + i, i);
        }
        assertFalse(store.qualifiesFor(1));
        // A score equal to the lowest does not get in, so P1 stays last.
        store.addScore("Low", 1);
        assertEquals("P1", ((Score) store.scores.lastElement()).name);

        assertTrue(store.qualifiesFor(26));
        // A new top score enters first, the table stays at 25 entries, and P1 drops out, leaving
        // P2 last.
        store.addScore("Top", 26);
        assertEquals(25, store.scores.size());
        assertEquals("Top", ((Score) store.scores.firstElement()).name);
        assertEquals("P2", ((Score) store.scores.lastElement()).name);
    }
}

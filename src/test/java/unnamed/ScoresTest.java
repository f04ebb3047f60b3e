/*
 * Checks the high-score table with online scores off. gameEndingWith drives a game to its end with
 * a chosen score; the tests then type a name and save it or leave without saving, and read the
 * table back from RMS with a new HighScores. Kept rows stay in RMS from one test to the next, so
 * the saving test searches for its own name rather than a fixed row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

// The name entry after a game, the table kept in RMS, and High scores on the main menu (online scores off)
public class ScoresTest {

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    // plays a game that ends, shield gone, with this score: the game-end text shows and 5 opens the name entry
    static void gameEndingWith(int score) throws Exception {
        // Setting shieldLeft to 0 with idleTicks past the intro ends the game; pressing 5 on
        // string 70 gives the name entry, state 7, holding the score.
        HostageGame game = Phone.play();
        synchronized (Phone.canvas) {
            game.idleTicks = 30;
            HostageGame.score = score;
            game.shieldLeft = 0;
        }
        Phone.waitFor(() -> game.stageEndDone && Phone.shows(70));
        Phone.press('5');
        assertEquals(7, DisplayConfig.state);
        assertEquals(score, DisplayConfig.highScores.entryScore);
    }

    @Test
    public void theKeypadTypesLettersAsOnAPhoneAndTheLeftSoftKeySavesTheNameWithTheScore() throws Exception {
        gameEndingWith(3000);
        HighScores table = DisplayConfig.highScores;
        // Pressing 2 twice cycles to B, and # confirms it so the next 2 starts a new letter; the
        // sequence must yield the asserted name before the left soft key saves it.
        Phone.press('2', '2', '#', '2', '6', '6', '6', '*', '6', '6', '6');
        assertEquals("BAO", table.name.toString());
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.canvas.scene instanceof GameScreen);
        // load then prepare on a fresh object reads the kept table; the search runs past the end
        // and throws if the name was not saved.
        HighScores kept = new HighScores();
        kept.load();
        kept.prepare();
        int i = 0;
        while (!"BAO".equals(kept.names[i])) {
            i++;
        }
        assertEquals(3000, kept.scores[i]);
    }

    @Test
    public void theRightSoftKeyLeavesTheNameEntryWithoutSaving() throws Exception {
        gameEndingWith(700);
        // 5 types a letter and the right soft key leaves, so no kept row may hold 700.
        Phone.press('5', Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.canvas.scene instanceof GameScreen);
        HighScores kept = new HighScores();
        kept.load();
        for (int i = 0; i < kept.count; i++) {
            assertEquals(false, kept.scores[i] == 700);
        }
    }

    @Test
    public void highScoresShowsTheTableKeptInRmsBestFirst() throws Exception {
        // 1000 is saved with 8's first letter and 5000 with a single 9, W; the page must show 5000
        // first and the rest in non-increasing order.
        gameEndingWith(1000);
        Phone.press('8', Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.canvas.scene instanceof GameScreen);
        gameEndingWith(5000);
        Phone.press('9', Phone.LEFT_SOFT);
        Phone.waitFor(() -> Phone.canvas.scene instanceof GameScreen);
        Phone.open(18);
        assertEquals(6, GameScreen.currentScene);
        HighScores shown = DisplayConfig.highScores;
        assertEquals("W", shown.names[0]);
        assertEquals(5000, shown.scores[0]);
        for (int i = 1; i < shown.count; i++) {
            assertEquals(true, shown.scores[i - 1] >= shown.scores[i]);
        }
    }
}

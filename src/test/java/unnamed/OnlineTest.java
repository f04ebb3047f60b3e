/*
 * Starts a local score-board process, then the MIDlet with online scores on, a player name, the
 * extra key set and that board's address. The tests check the online high-score page, its text
 * when the board is down, sending a score after the name entry, and the extra page. The board
 * starts once for the class and stops after it; the test that kills it restarts it, so later tests
 * find it running.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// Online scores on, a player name and the extra key set; the board is the stand-in in stubs/ on this machine
public class OnlineTest {

    /**
     * The board process and the Board-URL property given to the MIDlet share this fixed port.
     */
    static final int PORT = 8471;
    static final String BOARD = "http://localhost:" + PORT + "/board";
    static Process board;

    @BeforeClass
    public static void startPhone() throws Exception {
        startBoard();
        Phone.start("Online-Scores: true", "Player-Name: BOB", "Extra-Key: true", "Board-URL: " + BOARD);
    }

    @AfterClass
    public static void stopBoard() {
        board.destroy();
    }

    /**
     * Launches the board script on the port, then waits, up to Phone.waitFor's 30-second limit,
     * until a socket connect succeeds.
     */
    static void startBoard() throws Exception {
        board = new ProcessBuilder("python3", "stubs/board.py", "" + PORT).inheritIO().start();
        Phone.waitFor(() -> {
            try {
                new Socket("localhost", PORT).close();
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * Sends a GET with the query appended and returns the whole reply, since the \A delimiter
     * makes next read to the end; an empty reply would make next throw NoSuchElementException.
     */
    static String get(String query) throws Exception {
        try (InputStream in = new URL(BOARD + query).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void highScoresOffersLocalAndOnlineAndOnlineShowsTheBoardBestFirst() throws Exception {
        get("?name=ANN&score=900");
        get("?name=CY&score=99000");
        Phone.open(18);
        assertEquals(8, GameScreen.currentScene);
        // From High scores, 8 then 5 opens the online page (scene 7), where the higher of the two
        // posted scores must come first; 2 then 5 opens the local page (scene 6).
        Phone.press('8', '5');
        assertEquals(7, GameScreen.currentScene);
        Phone.waitFor(() -> Phone.menu().board.finished);
        HighScores online = DisplayConfig.highScores.online;
        assertEquals("CY", online.names[0]);
        assertEquals(99000, online.scores[0]);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(8, GameScreen.currentScene);
        Phone.press('2', '5');
        assertEquals(6, GameScreen.currentScene);
    }

    @Test
    public void withTheBoardStoppedTheOnlinePageSaysItCannotReachItAndBackReturns() throws Exception {
        // Waiting for the process makes sure the port is closed before the page tries it, and
        // finally restarts the board whatever the outcome.
        board.destroy();
        board.waitFor();
        try {
            Phone.open(18);
            Phone.press('8', '5');
            Phone.waitFor(() -> !Phone.menu().board.active);
            assertTrue(Phone.menu().board.pending.startsWith("CANNOT REACH"));
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(8, GameScreen.currentScene);
        } finally {
            startBoard();
        }
    }

    @Test
    public void yesAfterTheNameEntrySendsTheOnlineNameAndTheScore() throws Exception {
        ScoresTest.gameEndingWith(4200);
        // After a game ending at 4200, 2 and the left soft key reach state 11, and a further left
        // soft key sends the score in state 12; the board's listing must then hold the name and
        // score as one tab-separated line.
        Phone.press('2', Phone.LEFT_SOFT);
        assertEquals(11, DisplayConfig.state);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(12, DisplayConfig.state);
        HostageGame game = Phone.game();
        Phone.waitFor(() -> game.board.entry != null);
        assertTrue(game.board.entry.startsWith("Score 4200 for BOB"));
        assertNull(game.board.pending);
        assertTrue(get("").contains("BOB\t4200\n"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(() -> Phone.canvas.scene instanceof GameScreen);
    }

    @Test
    public void theExtraPageShowsItsTitleAndGoesBack() throws Exception {
        // Entry 25 opens scene 12, whose row 12 carries title 25; the right soft key returns to
        // scene 0.
        Phone.open(25);
        assertEquals(12, GameScreen.currentScene);
        assertEquals(25, Phone.menu().navigator.rows[12].title);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameScreen.currentScene);
    }
}

/*
 * Opens the main-menu entry with label 20, which shows scene 4, and checks that the left soft key
 * there stops the canvas thread and ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ExitTest {

    @Test
    public void yesOnTheExitQuestionEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.open(20);
        assertEquals(4, GameScreen.currentScene);
        Phone.press(Phone.LEFT_SOFT);
        assertNull(Phone.canvas.thread);
        assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof main.GameMIDlet);
    }
}

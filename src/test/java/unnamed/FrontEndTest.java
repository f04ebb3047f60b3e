/*
 * Drives the main menu through the Phone helpers, all sharing one MIDlet started once for the
 * class, and checks entry labels, selection colours on a rendered screen, key and tap navigation,
 * the sound toggle, the scrolling help box, the credits, and the exit and touch-help pages. State
 * carries over from test to test, so each test starts from the main menu: either Phone.mainMenu,
 * which presses the right soft key until scene 0, or Phone.open, which also selects an entry and
 * presses 5.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

// The main menu and its pages, with the JAD's default properties (online scores off) on a touch device
public class FrontEndTest {

    /**
     * 24-bit RGB text colours for plain and selected entries; count masks off the alpha byte
     * before it compares pixels with them.
     */
    static final int MENU_FONT = 0xC8C8C8;
    static final int SELECTED_FONT = 0xFFE000;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
    }

    /**
     * Casts the current scene to GameScreen, so it throws ClassCastException while the game scene
     * is showing.
     */
    ItemList list() {
        return Phone.menu().navigator;
    }

    /**
     * rows[0].selected is the index into items of the highlighted entry.
     */
    int selected() {
        return list().rows[0].selected;
    }

    @Test
    public void mainMenuShowsItsEntriesWithTheSelectionMarked() throws Exception {
        Phone.mainMenu();
        int[] labels = {13, 18, 10, 16, 17, 19, 20};
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], list().items[i].textId);
        }
        // Each entry's text is looked for in a band one line high that starts 47 pixels below its
        // row point; only the selected row may hold the highlight colour, and only the other rows
        // the plain one.
        int[] screen = Phone.screen();
        int first = list().rowPoints[selected()].y + 47;
        for (int i = 0; i < labels.length; i++) {
            int y = list().rowPoints[i].y + 47;
            int marked = Phone.count(screen, SELECTED_FONT, y, y + DisplayConfig.lineHeight);
            int plain = Phone.count(screen, MENU_FONT, y, y + DisplayConfig.lineHeight);
            assertEquals(y == first, marked > 0);
            assertEquals(y != first, plain > 0);
        }
        // paintFrame runs under the canvas lock so it cannot race the frame thread; the test only
        // requires that a call with -1 on a 1x1 image does not throw.
        synchronized (Phone.canvas) {
            list().paintFrame(Image.createImage(1, 1).getGraphics(), -1);
        }
    }

    @Test
    public void arrowsAndTwoAndEightMoveThroughTheMenuWrappingAtBothEnds() throws Exception {
        Phone.mainMenu();
        int start = selected();
        // With seven entries, 8 moves one down modulo 7, and two presses of 2 from there land one
        // above the start: from 0, 8 gives 1, and 2 then 2 give 6.
        Phone.press('8');
        assertEquals((start + 1) % 7, selected());
        Phone.press('2', '2');
        assertEquals((start + 6) % 7, selected());
        // UP from entry 0 must wrap to 6, and DOWN from 6 back to 0.
        while (selected() != 0) {
            Phone.press(Canvas.UP);
        }
        Phone.press(Canvas.UP);
        assertEquals(6, selected());
        Phone.press(Canvas.DOWN);
        assertEquals(0, selected());
    }

    @Test
    public void fiveAndTheLeftSoftKeyOpenTheSelectedEntry() throws Exception {
        // Entry 16 opens scene 2; the right soft key returns, then DOWN moves the selection on and
        // the left soft key opens that entry just as 5 does, giving scene 3.
        Phone.open(16);
        assertEquals(2, GameScreen.currentScene);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Canvas.DOWN, Phone.LEFT_SOFT);
        assertEquals(3, GameScreen.currentScene);
    }

    @Test
    public void aTapOnAMainMenuRowOpensThatEntry() throws Exception {
        Phone.mainMenu();
        // Taps land 3 pixels below the hotspot y of index 4; the first tap, in mid-width, opens
        // scene 3, and the second, at x 5 on the same row, must leave the main menu showing.
        int about = 4;
        Phone.tap(DisplayConfig.width >> 1, AppContext.itemHotspotY[about] + 3);
        assertEquals(3, GameScreen.currentScene);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.tap(5, AppContext.itemHotspotY[about] + 3);
        assertEquals(0, GameScreen.currentScene);
    }

    @Test
    public void theSoundEntrySwitchesItsLabelAndSoundObeysIt() throws Exception {
        Phone.open(10);
        assertEquals(11, DisplayConfig.soundItem);
        assertEquals(11, list().items[selected()].textId);
        assertFalse(AppContext.soundOn);
        // With sound off, playSound leaves a cleared clip 3 unloaded; after 5 switches sound on,
        // the label id changes from 11 to 10 and the clip is present again.
        AppContext.instance.sounds.clips[3] = null;
        AppContext.instance.playSound(3);
        assertNull(AppContext.instance.sounds.clips[3]);
        Phone.press('5');
        assertEquals(10, list().items[selected()].textId);
        assertTrue(AppContext.soundOn);
        assertNotNull(AppContext.instance.sounds.clips[3]);
    }

    @Test
    public void helpShowsItsTextInABoxThatScrollsWithTwoAndEight() throws Exception {
        Phone.open(16);
        TextBox box = AppContext.instance.scroller;
        // The text must wrap to more lines than the box shows, because TextBox.scroll only raises
        // top while top plus visibleLines is below lineCount.
        assertTrue(box.block.line(0).startsWith("Goons and hostages"));
        assertTrue(box.block.lineCount() > box.visibleLines);
        Phone.press('8');
        assertEquals(1, box.top);
        Phone.press('2');
        assertEquals(0, box.top);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameScreen.currentScene);
    }

    @Test
    public void aboutShowsTheCreditsWithTheVersion() throws Exception {
        Phone.open(17);
        TextBox box = AppContext.instance.scroller;
        assertEquals(AppContext.strings.get(29), box.block.line(0));
        assertEquals(AppContext.strings.get(30) + "1.0.0", box.block.line(1));
    }

    @Test
    public void exitAsksAndNoGoesBack() throws Exception {
        Phone.open(20);
        assertEquals(4, GameScreen.currentScene);
        // The exit question is held in the shared AppContext.textBlock, not in the scroller box.
        assertEquals(AppContext.strings.get(24), AppContext.textBlock.line(0));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameScreen.currentScene);
    }

    @Test
    public void touchHelpShowsItsTextAndGoesBack() throws Exception {
        Phone.open(19);
        assertEquals(10, GameScreen.currentScene);
        // On this page 5 leaves scene 10 showing, and only the left soft key returns to scene 0.
        assertTrue(AppContext.textBlock.line(0).startsWith("Tap a menu entry"));
        Phone.press('5');
        assertEquals(10, GameScreen.currentScene);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, GameScreen.currentScene);
    }

    @Test
    public void theCheatCodeOnTheHelpPageShowsItsMessageForItsFrames() throws Exception {
        Phone.open(16);
        // Typing 1919 on the help page sets cheatOn and starts a message, with flashFrames below
        // capacity until it ends; while the message shows, 8 leaves top at 0. Typing 9191 clears
        // cheatOn and starts the message again.
        Phone.press('1', '9', '1', '9');
        assertTrue(DisplayConfig.cheatOn);
        assertTrue(list().flashFrames < list().capacity);
        TextBox box = AppContext.instance.scroller;
        Phone.press('8');
        assertEquals(0, box.top);
        Phone.waitFor(() -> list().flashFrames == list().capacity);
        Phone.press('9', '1', '9', '1');
        assertFalse(DisplayConfig.cheatOn);
        assertTrue(list().flashFrames < list().capacity);
    }
}

package unnamed;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

// Runs the MIDlet headless in MicroEmulator inside the test's JVM and drives its canvas as keys would
public class Phone {

    /**
     * Soft key codes as the device sends them; negative, so they never match a keypad character.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static DisplayConfig canvas;

    // starts the MIDlet with the built JAD's properties, each "Name: value" given replacing its line
    static void start(String... properties) throws Exception {
        String jad = new String(Files.readAllBytes(new File(System.getProperty("jad")).toPath()), "UTF-8");
        for (String p : properties) {
            // A multi-line regex on the name before the colon; a property whose name has no line
            // in the JAD is not added.
            jad = jad.replaceAll("(?m)^" + p.substring(0, p.indexOf(':')) + ":.*$", p);
        }
        File file = File.createTempFile("hostage", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad.getBytes("UTF-8"));
        // A 240 by 320 screen, in the test's own class loader, so the tests can read the game's
        // static fields.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
                "main.GameMIDlet", "--propertiesjad", file.getPath()});
        waitFor(() -> GameMIDlet.inputHandler != null && GameMIDlet.inputHandler.scene instanceof GameScreen);
        canvas = GameMIDlet.inputHandler;
        // A few frames so the first ones are painted before a test looks.
        frames(3);
    }

    // polls the condition between two frames
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 30 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static boolean holds(BooleanSupplier condition) {
        // Before start there is no canvas to lock.
        if (canvas == null) {
            return condition.getAsBoolean();
        }
        // Checked under the canvas lock, so the condition reads state between frames.
        synchronized (canvas) {
            return condition.getAsBoolean();
        }
    }

    // the wrapped text block holds this string's text
    static boolean shows(int id) {
        TextBlock block = AppContext.textBlock;
        // Lines are joined with single spaces; the text only matches if the string has single
        // spaces at its line breaks.
        String text = "";
        for (int i = 0; i < block.lineCount(); i++) {
            text += (i > 0 ? " " : "") + block.line(i);
        }
        return text.equals(AppContext.strings.get(id));
    }

    static void frames(int n) throws InterruptedException {
        // n frames plus 20 ms of slack.
        Thread.sleep(n * Config.frameMillis + 20);
    }

    // key codes as the phone sends them: '0'-'9', '*', '#', the soft keys, or a Canvas game action
    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            // 1 to 8 are Canvas game actions and become key codes; '0'-'9', '*', '#' and the
            // negative soft keys pass through as they are.
            int code = key >= 1 && key <= 8 ? canvas.getKeyCode(key) : key;
            canvas.keyPressed(code);
            canvas.keyReleased(code);
            frames(2);
        }
    }

    static void tap(int x, int y) throws InterruptedException {
        canvas.pointerPressed(x, y);
        frames(2);
    }

    static GameScreen menu() {
        return (GameScreen) canvas.scene;
    }

    static HostageGame game() {
        return (HostageGame) canvas.scene;
    }

    static void mainMenu() throws InterruptedException {
        while (GameScreen.currentScene != 0) {
            press(RIGHT_SOFT);
        }
    }

    // back to the main menu, then moves its selection to the entry with this label and opens it with 5
    static void open(int label) throws InterruptedException {
        mainMenu();
        ItemList list = menu().navigator;
        // The menu has seven entries, so more than nine presses means the label is not there.
        for (int i = 0; list.items[list.rows[0].selected].textId != label; i++) {
            if (i > 8) {
                throw new AssertionError("no entry " + label);
            }
            press(Canvas.DOWN);
        }
        press('5');
    }

    // Play from the main menu, then waits for the loading screen to end
    static HostageGame play() throws InterruptedException {
        open(13);
        waitFor(() -> canvas.scene instanceof HostageGame && !DisplayConfig.loading && DisplayConfig.state == 4);
        return game();
    }

    // what the canvas shows now
    static int[] screen() {
        Image image = Image.createImage(DisplayConfig.width, DisplayConfig.height);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[DisplayConfig.width * DisplayConfig.height];
        image.getRGB(rgb, 0, DisplayConfig.width, 0, 0, DisplayConfig.width, DisplayConfig.height);
        return rgb;
    }

    // pixels of this colour in the rows y0 to y1
    static int count(int[] rgb, int color, int y0, int y1) {
        int n = 0;
        // Rows y0 up to but not including y1.
        for (int i = y0 * DisplayConfig.width; i < y1 * DisplayConfig.width; i++) {
            if ((rgb[i] & 0xffffff) == color) {
                n++;
            }
        }
        return n;
    }
}

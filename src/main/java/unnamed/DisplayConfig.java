/*
 * Owns the frame loop and routes everything to the current Scene: run repaints and waits
 * Config.frameMillis per frame while it is the current thread, paint first performs any pending
 * scene switch, and keys and pointer presses are turned into the game's key codes. The static
 * fields are state shared by the scenes. Painting and input handlers are synchronized on the
 * canvas, so a switch never runs during a key or pointer handler.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's only canvas: runs the frame thread and hands paint and keys to the current scene
public class DisplayConfig extends Canvas implements Runnable {

    // canvas size
    public static short width;
    public static short height;
    // height of a text line
    public static int lineHeight;

    public static int state;
    public static int loadStep;
    public static int frameIndex;
    public static int defaultItem;
    public static int nextIndex;
    public static int gameMode;
    public static int phase;
    public static int lastScene;
    public static int focus;
    public static int inputPos;
    public static int inputMode;
    public static int headerHeight;
    public static boolean loading;
    public static boolean inGame;
    public static boolean menuVisible;
    public static boolean restart;
    public static boolean dialogOpen;
    public static boolean transition;
    public static boolean debug;
    public static boolean demoMode;
    public static boolean cheatOn;
    public static long playTime;
    public static long sessionTime;
    public static int soundItem = 10;
    public static Image arrowImage;
    public static HighScores highScores;
    public static Clock clock;

    public ScoreClient scoreClient = new ScoreClient();
    Scene scene;
    int nextScene;
    boolean resetScene;
    Thread thread;

    public DisplayConfig() {
        setFullScreenMode(Config.fullScreen);
        width = (short) getWidth();
        height = (short) getHeight();
        // 1 selects touch input, 0 keys.
        inputMode = hasPointerEvents() ? 1 : 0;
        arrowImage = Assets.getImage(0x2004);
        highScores = new HighScores();
        // The score table is read from RMS and sorted before any scene shows it.
        highScores.load();
        highScores.prepare();
        clock = new Clock();
    }

    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        // The loop in run sees the field changed and ends after its current frame; start creates a
        // fresh thread.
        thread = null;
    }

    public void run() {
        while (thread == Thread.currentThread()) {
            repaint();
            // Waits until paint has finished, so frames don't queue up behind a slow scene.
            serviceRepaints();
            try {
                Thread.sleep(Config.frameMillis);
            } catch (InterruptedException e) {
            }
        }
    }

    // 1 = the front end, 2 = the game; the switch is made before the next frame
    public void changeScene(int id, boolean reset) {
        // Only recorded: a scene can ask for a switch from inside its own handler without being
        // replaced mid-call.
        nextScene = id;
        resetScene = reset;
    }

    void switchScene() {
        Scene old = scene;
        Scene next;
        if (nextScene == 2) {
            next = new HostageGame();
            // The new game scene takes its state from nextIndex and its loading flag from inGame.
            state = nextIndex;
            loading = inGame;
        } else {
            if (resetScene) {
                GameScreen.currentScene = -1;
            }
            next = new GameScreen();
        }
        // Cleared before enterScene, so a switch requested there is kept for the next paint.
        nextScene = 0;
        AppContext.selectedIndex = 0;
        if (old != null) {
            // false: the old scene is left for good, not suspended.
            old.releaseScene(false);
        }
        setFullScreenMode(Config.fullScreen);
        next.enterScene(false);
        scene = next;
    }

    protected synchronized void paint(Graphics g) {
        if (nextScene != 0) {
            switchScene();
        }
        if (scene != null) {
            g.setClip(0, 0, width, height);
            scene.paintScene(g);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        // Keys are dropped while a switch is pending, so they never reach a scene about to be
        // released.
        if (scene != null && nextScene == 0) {
            scene.handleKey(gameKey(keyCode));
        }
    }

    protected synchronized void keyReleased(int keyCode) {
        if (scene != null && nextScene == 0) {
            scene.handleKeyRelease(gameKey(keyCode));
        }
    }

    // the game's own key codes: digits 16-25, * 10, # 3, soft keys 27/29, else the game action
    int gameKey(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // E.g. KEY_NUM5 (53) becomes 21.
            return keyCode - KEY_NUM0 + 16;
        }
        if (keyCode == KEY_STAR) {
            return 10;
        }
        if (keyCode == KEY_POUND) {
            return 3;
        }
        if (keyCode == -6) {
            return 27;
        }
        if (keyCode == -7) {
            return 29;
        }
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    protected synchronized void pointerPressed(int x, int y) {
        if (scene == null || nextScene != 0) {
            return;
        }
        int[] rows = AppContext.itemHotspotY;
        for (int i = 0; rows != null && i < rows.length; i++) {
            // A row is hit when y lies within one line below its top and x within itemHotspotWidth
            // of the centre: width 240 with itemHotspotWidth 60 accepts x from 181 down to 61.
            if (y >= rows[i] && y < rows[i] + lineHeight
                    && Math.abs(x - (width >> 1)) < AppContext.itemHotspotWidth) {
                AppContext.selectedIndex = i;
                // Selects the row, then acts as the left soft key (27) would.
                scene.handleKey(27);
                return;
            }
        }
        if (near(x, y, AppContext.upArrowHotspot)) {
            // 1 and 6 are Canvas.UP and Canvas.DOWN, so the arrows act like the up and down keys.
            scene.handleKey(1);
        } else if (near(x, y, AppContext.downArrowHotspot)) {
            scene.handleKey(6);
        }
    }

    boolean near(int x, int y, int hotspot) {
        // A 39-by-39 square around the hotspot, not a circle.
        return Math.abs(x - AppContext.hotspotX[hotspot]) < 20 && Math.abs(y - AppContext.hotspotY[hotspot]) < 20;
    }

    protected synchronized void hideNotify() {
        if (scene != null) {
            scene.releaseScene(true);
        }
    }

    protected synchronized void showNotify() {
        if (scene != null) {
            scene.enterScene(true);
        }
    }

    public void fillPanel(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    // soft-key labels: string ids, -1 for none; bar fills a strip behind them
    public void drawSoftKeys(int left, int right, Graphics g, boolean bar) {
        // E.g. height 320 and lineHeight 12 put labels at y 306, with the bar from 304 to the
        // bottom edge.
        int y = height - lineHeight - 2;
        // Earlier drawing may have narrowed the clip.
        g.setClip(0, 0, width, height);
        if (bar) {
            fillPanel(g, 0, y - 2, width, lineHeight + 4, 0x000000);
        }
        AppContext.font.setStyle(AppContext.captionFont);
        if (left != -1) {
            AppContext.font.drawString(g, AppContext.strings.get(left), 3, y, Graphics.TOP | Graphics.LEFT);
        }
        if (right != -1) {
            AppContext.font.drawString(g, AppContext.strings.get(right), width - 3, y, Graphics.TOP | Graphics.RIGHT);
        }
    }
}

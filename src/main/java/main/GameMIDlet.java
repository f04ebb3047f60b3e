/*
 * Reads the MIDlet's properties into static fields, builds the canvas and the shared AppContext,
 * asks for the front-end scene and runs the canvas's frame thread; pausing or destroying stops
 * that thread.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AppContext;
import unnamed.DisplayConfig;

public class GameMIDlet extends MIDlet {

    public static GameMIDlet instance;
    public static String version;
    public static boolean hasTouch;
    public static DisplayConfig inputHandler;
    public static boolean hasExtraKey;
    // online scores on ("true"/"false") and the player's online name, from the MIDlet's properties
    public static String highScoresOn;
    public static String playerName;
    // address of the online score board
    public static String boardUrl;

    protected void startApp() {
        // startApp runs again after a pause, so setup happens only once per instance and a resume
        // just restarts the frame thread.
        if (instance != this) {
            instance = this;
            version = getAppProperty("MIDlet-Version");
            String online = getAppProperty("Online-Scores");
            // A missing Online-Scores property counts as "false".
            highScoresOn = online == null ? "false" : online.trim();
            playerName = getAppProperty("Player-Name");
            hasExtraKey = "true".equals(getAppProperty("Extra-Key"));
            boardUrl = getAppProperty("Board-URL");
            inputHandler = new DisplayConfig();
            hasTouch = inputHandler.hasPointerEvents();
            AppContext.instance = new AppContext();
            Display.getDisplay(this).setCurrent(inputHandler);
            // Only recorded here; the canvas switches to scene 1 on its first paint, after
            // AppContext exists.
            inputHandler.changeScene(1, true);
        }
        inputHandler.start();
    }

    protected void pauseApp() {
        inputHandler.stop();
    }

    protected void destroyApp(boolean unconditional) {
        inputHandler.stop();
    }
}

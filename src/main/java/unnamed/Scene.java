package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

public abstract class Scene {

    /**
     * Every scene shares the single canvas held by GameMIDlet.
     */
    public DisplayConfig getDisplay() {
        return GameMIDlet.inputHandler;
    }

    /**
     * Takes effect on the next frame, not during this call.
     */
    public void changeScene(int id, boolean reset) {
        getDisplay().changeScene(id, reset);
    }

    // the scene becomes current (false) or the canvas is shown again (true)
    public abstract void enterScene(boolean resume);

    // the scene is left (false) or the canvas is hidden (true)
    public abstract void releaseScene(boolean suspend);

    public abstract void paintScene(Graphics g);

    public abstract void handleKey(int key);

    public abstract void handleKeyRelease(int key);
}

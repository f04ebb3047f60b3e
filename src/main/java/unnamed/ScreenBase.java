package unnamed;

import javax.microedition.lcdui.Graphics;

// Scene under the names GameScreen uses
public abstract class ScreenBase extends Scene {

    public DisplayConfig getHost() {
        return getDisplay();
    }

    public void changeState(int id, boolean reset) {
        changeScene(id, reset);
    }

    public abstract void resumeGame(boolean resume);

    public abstract void pauseGame(boolean suspend);

    public abstract void paintScene(Graphics g);

    protected abstract void handleKeyAction(int key);

    public abstract void handleKeyRelease(int key);

    public void enterScene(boolean resume) {
        resumeGame(resume);
    }

    public void releaseScene(boolean suspend) {
        pauseGame(suspend);
    }

    public void appDraw(Graphics g) {
        paintScene(g);
    }

    public void handleKey(int key) {
        handleKeyAction(key);
    }

    public void clearFlag(int key) {
        handleKeyRelease(key);
    }
}

package unnamed;

// Loads the menu's images again while GameScreen leaves the touch help page
public class SceneLoader implements Runnable {

    GameScreen screen;

    public SceneLoader(GameScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.navigator.loadImages();
    }
}

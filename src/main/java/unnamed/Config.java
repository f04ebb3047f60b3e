package unnamed;

public class Config {

    // time between two frames of the canvas thread
    public static long frameMillis = 70L;

    // the canvas covers the whole screen (no title, no soft-key bar)
    public static boolean fullScreen = true;

    // set once the game scene has been created
    public static boolean ready;
}

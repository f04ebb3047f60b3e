package unnamed;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import main.GameMIDlet;

// What the scenes share: fonts, the text renderer, the string table, the text box, sound, touch hotspots
public class AppContext {

    public static AppContext instance;

    // the text renderer
    public static BitmapFont font;
    // the wrapped text block
    public static TextBlock textBlock;
    public static Strings strings;

    // glyph-strip fonts
    public static Image menuFont;
    public static Image selectedFont;
    public static Image captionFont;
    public static Image normalStyle;
    public static Image titleStyle;
    public static Image fontId;
    public static Image imgHud;
    public static Image imgCursor;
    public static Image imgTitle;

    public static boolean soundOn = true;
    public static boolean hintsVisible;

    // touch hotspots
    public static final int upArrowHotspot = 0;
    public static final int downArrowHotspot = 1;
    /**
     * Indexed by upArrowHotspot and downArrowHotspot.
     */
    public static int[] hotspotX = new int[2];
    public static int[] hotspotY = new int[2];
    /**
     * Top of each menu row's tap area; null turns off row taps.
     */
    public static int[] itemHotspotY;
    public static int itemHotspotWidth;
    public static int selectedIndex;

    public Image logo;
    // the scrolling text box
    public TextBox scroller;
    SoundPlayer sounds = new SoundPlayer();
    Player player;

    /**
     * The font needs a style before lineHeight, which reads the height of the style's strip.
     */
    public AppContext() {
        strings = new Strings("/strings.txt");
        font = new BitmapFont();
        textBlock = new TextBlock();
        // Both styles start on the same image; titleStyle is the next entry of that pack.
        normalStyle = captionFont = Assets.getImage(0xc00);
        titleStyle = Assets.getImage(0xc01);
        font.setStyle(captionFont);
        DisplayConfig.lineHeight = font.lineHeight("A");
        scroller = new TextBox();
    }

    // plays sound id (0 menu tune, 2 shot, 3 sound-on chime) when sound is on
    public void playSound(int id) {
        // Any clip still playing is closed first, so at most one player is held, and turning sound
        // off silences it.
        stopSound();
        if (soundOn) {
            try {
                // Sound ids are entries of pack 0x6000, e.g. id 2 loads /6002.wav.
                player = sounds.play(0x6000 | id);
            } catch (Exception e) {
                // A failed sound is only logged, and player stays null.
                System.out.println(e);
            }
        }
    }

    public void stopSound() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    // ends the MIDlet
    public static void destroy() {
        // The frame thread is stopped here because notifyDestroyed does not call destroyApp.
        GameMIDlet.inputHandler.stop();
        GameMIDlet.instance.notifyDestroyed();
    }
}

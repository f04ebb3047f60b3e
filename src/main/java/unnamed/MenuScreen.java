package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen extends AppContext {

    public String text(int id) {
        return strings.get(id);
    }

    public int getTextHeight() {
        return font.lineHeight("A");
    }

    public static void fillRoundRect(Graphics g, int x, int y, int w, int h, int aw, int ah) {
        g.fillRoundRect(x, y, w, h, aw, ah);
    }
}

/*
 * Draws fixed-width text: every glyph is the strip's width / 95 wide and as tall as the strip, and
 * each character is drawn by clipping to its cell and shifting the whole strip left.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Draws text from a glyph strip: one cell of equal width for each character 32..126, in order
public class BitmapFont {

    static final int FIRST = 32;
    static final int COUNT = 95;

    Image strip;

    public void setStyle(Image strip) {
        this.strip = strip;
    }

    public int charWidth(char c) {
        // E.g. a 950-pixel strip gives 10-pixel cells, whatever c is.
        return strip.getWidth() / COUNT;
    }

    public int stringWidth(String s) {
        return s.length() * charWidth(' ');
    }

    public int lineHeight(String s) {
        return strip.getHeight();
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        int w = charWidth(' ');
        int h = strip.getHeight();
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= stringWidth(s) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= stringWidth(s);
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i) - FIRST;
            if (c < 0 || c >= COUNT) {
                // Characters outside 32..126 are drawn as '?'.
                c = '?' - FIRST;
            }
            // clipRect only narrows, so the caller's clip is restored before each cell and again
            // after the loop.
            g.setClip(cx, cy, cw, ch);
            g.clipRect(x + i * w, y, w, h);
            // With 10-pixel cells, 'A' (index 33) puts the strip 330 pixels left of its cell.
            g.drawImage(strip, x + i * w - c * w, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
    }
}

/*
 * wrap fills lines greedily: words are added while the line, measured with the renderer, fits the
 * width, and each "\n" ends a line. draw then stacks the stored lines one renderer line height
 * apart.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Text wrapped to a width: breaks at spaces and at "\n"
public class TextBlock {

    BitmapFont renderer;
    Vector lines = new Vector();
    int width;

    public void wrap(BitmapFont renderer, String text, int width) {
        this.renderer = renderer;
        this.width = width;
        lines.removeAllElements();
        int start = 0;
        // <= also takes the part after a final "\n", so "a\n" gives "a" and an empty line, and
        // empty text gives one empty line.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = "";
            int p = start;
            while (p < end) {
                int space = text.indexOf(' ', p);
                // A space past the newline belongs to a later line, so the word ends at the
                // newline.
                if (space < 0 || space > end) {
                    space = end;
                }
                String word = text.substring(p, space);
                // A single word is never split, so one wider than the width sits alone on an
                // over-wide line.
                if (line.length() > 0 && renderer.stringWidth(line + " " + word) > width) {
                    lines.addElement(line);
                    line = word;
                } else {
                    line = line.length() > 0 ? line + " " + word : word;
                }
                p = space + 1;
            }
            lines.addElement(line);
            start = end + 1;
        }
    }

    public int lineCount() {
        return lines.size();
    }

    public int width() {
        return width;
    }

    public String line(int i) {
        return (String) lines.elementAt(i);
    }

    // x is the block's left edge; HCENTER centres each line in the block
    public void draw(Graphics g, int x, int y, int anchor) {
        int h = renderer.lineHeight("A");
        for (int i = 0; i < lines.size(); i++) {
            if ((anchor & Graphics.HCENTER) != 0) {
                // Centres on x + width/2, e.g. x 10 and width 200 give 110.
                renderer.drawString(g, line(i), x + (width >> 1), y + i * h, Graphics.TOP | Graphics.HCENTER);
            } else {
                renderer.drawString(g, line(i), x, y + i * h, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

// A box of text that shows a number of lines at a time and scrolls up and down
public class TextBox {

    static final int MARGIN = 8;

    TextBlock block = new TextBlock();
    int visibleLines;
    int top;
    boolean centred;

    public void setText(String text, int lines, boolean centred) {
        // Text wraps to the width less a margin on each side, e.g. 240 - 16 = 224 pixels.
        block.wrap(AppContext.font, text, DisplayConfig.width - (MARGIN << 1));
        visibleLines = lines;
        top = 0;
        this.centred = centred;
    }

    public void scroll(boolean up) {
        // top stays between 0 and lineCount - visibleLines, so the last page never scrolls past
        // its final line.
        if (up && top > 0) {
            top--;
        } else if (!up && top + visibleLines < block.lineCount()) {
            top++;
        }
    }

    // draws the visible lines from y; arrows marks more text above or below
    public void paint(Graphics g, int y, boolean arrows) {
        // Lines are spaced a quarter of a line apart, e.g. lineHeight 16 gives a step of 20.
        int step = DisplayConfig.lineHeight + (DisplayConfig.lineHeight >> 2);
        // no more lines than fit above the soft keys
        visibleLines = Math.min(visibleLines, (DisplayConfig.height - DisplayConfig.lineHeight - 4 - y) / step);
        // The shrink above stays until setText, so scroll also uses the clipped count.
        AppContext.font.setStyle(AppContext.captionFont);
        for (int i = 0; i < visibleLines && top + i < block.lineCount(); i++) {
            if (centred) {
                AppContext.font.drawString(g, block.line(top + i), DisplayConfig.width >> 1, y + i * step, Graphics.TOP | Graphics.HCENTER);
            } else {
                AppContext.font.drawString(g, block.line(top + i), MARGIN, y + i * step, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (arrows && top > 0) {
            // The up arrow sits with its bottom 2 pixels above the first line.
            g.drawImage(DisplayConfig.arrowImage, DisplayConfig.width - 2, y - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
        if (arrows && top + visibleLines < block.lineCount()) {
            // The down arrow starts right under the last visible line.
            g.drawImage(DisplayConfig.arrowImage, DisplayConfig.width - 2, y + visibleLines * step, Graphics.TOP | Graphics.RIGHT);
        }
    }
}

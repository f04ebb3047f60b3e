/*
 * Draws one frame of a horizontal strip of square frames by clipping to that frame's cell and
 * shifting the whole image left. It can also build a translucent copy of the strip.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image of square frames side by side
public class SpriteSheet {

    Image image;
    int frameWidth;

    public SpriteSheet(Image image) {
        this.image = image;
        // Frames are square, so each is as wide as the strip is tall.
        frameWidth = image.getHeight();
    }

    public void draw(Graphics g, int x, int y, int n) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // The clip is narrowed to one cell and the old clip is restored afterwards, so only frame
        // n shows. With 40-pixel frames, frame 2 is drawn from x - 80.
        g.clipRect(x, y, frameWidth, image.getHeight());
        g.drawImage(image, x - n * frameWidth, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    // a copy whose visible pixels have alpha a
    public SpriteSheet withAlpha(int a) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        for (int i = 0; i < rgb.length; i++) {
            // Fully transparent pixels keep their zero alpha.
            if ((rgb[i] >>> 24) != 0) {
                rgb[i] = (rgb[i] & 0xffffff) | (a << 24);
            }
        }
        return new SpriteSheet(Image.createRGBImage(rgb, w, h, true));
    }
}

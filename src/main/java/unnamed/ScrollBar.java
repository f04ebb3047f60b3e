/*
 * A rectangle's position and size; reset zeroes all four.
 */
package unnamed;

public class ScrollBar {

    public int x;
    public int y;
    public int width;
    public int height;

    public void reset() {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
    }
}

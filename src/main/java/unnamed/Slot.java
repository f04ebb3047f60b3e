/*
 * Holds an entry's text id, value, icon and position; reset, run on creation, sets ids to -1, icon
 * to null, position to 0.
 */
package unnamed;

import javax.microedition.lcdui.Image;

// An entry of an ItemList
public class Slot {

    public int textId;
    public int value;
    public Image icon;
    public int x;
    public int y;
    ItemList list;

    public Slot(ItemList list) {
        this.list = list;
        reset();
    }

    public void reset() {
        textId = -1;
        value = -1;
        icon = null;
        x = 0;
        y = 0;
    }
}

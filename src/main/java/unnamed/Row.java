/*
 * Holds one page's state as ids and indices; reset, which the constructor runs, sets each to -1
 * for none except selected, count and scrollOffset, which become 0.
 */
package unnamed;

// A page of an ItemList: its title, soft-key labels, selection and targets
public class Row {

    public int title;
    public int subtitle;
    public int leftSoftKey;
    public int rightSoftKey;
    public int selected;
    public int count;
    public int value;
    public int action;
    public int scrollOffset;
    public int pendingAction;
    ItemList list;

    public Row(ItemList list) {
        this.list = list;
        reset();
    }

    public void reset() {
        title = -1;
        subtitle = -1;
        leftSoftKey = -1;
        rightSoftKey = -1;
        selected = 0;
        count = 0;
        value = -1;
        action = -1;
        scrollOffset = 0;
        pendingAction = -1;
    }
}

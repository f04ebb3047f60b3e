/*
 * Keeps up to eight scores with names and play times in parallel arrays, best first, stored in an
 * RMS record store. load reads every record and prepare sorts and trims; submit starts an entry
 * for the current game score, keyPressed then builds a name multi-tap style and on code 27 adds
 * the entry, sorts, trims and rewrites the store. update closes a letter after a second, and draw
 * shows this table or the online one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import main.GameMIDlet;

// The score table kept in RMS, best first, and the name entry that adds to it
public class HighScores {

    static final int MAX = 8;
    static final int NAME_LENGTH = 8;
    static final String STORE = "HostageScores";
    // the letters of the keypad's keys 0-9, as on a phone
    static final String[] KEYS = {" 0", ".1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9"};

    public boolean hashKey;
    // the online board's table, as the board last answered it
    public HighScores online;
    /**
     * One slot more than MAX holds a new entry until prepare trims the table.
     */
    String[] names = new String[MAX + 1];
    int[] scores = new int[MAX + 1];
    long[] times = new long[MAX + 1];
    int count;
    // the name entry
    StringBuffer name = new StringBuffer();
    public int entryScore;
    long entryTime;
    int lastKey = -1;
    int tap;
    long lastPress;

    public void load() {
        count = 0;
        try {
            // Created on first use, so an empty table is read the first time.
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
                // Each record is a UTF name, an int score and a long time, in the order save
                // writes them.
                add(in.readUTF(), in.readInt(), in.readLong());
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    void save() {
        try {
            try {
                // The store is dropped and rewritten in table order; the delete's exception is
                // ignored when no store exists yet.
                RecordStore.deleteRecordStore(STORE);
            } catch (Exception e) {
            }
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            for (int i = 0; i < count; i++) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                out.writeUTF(names[i]);
                out.writeInt(scores[i]);
                out.writeLong(times[i]);
                store.addRecord(bytes.toByteArray(), 0, bytes.size());
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    void add(String name, int score, long time) {
        // Entries beyond nine are ignored, e.g. extra records in the store.
        if (count < names.length) {
            names[count] = name;
            scores[count] = score;
            times[count] = time;
            count++;
        }
    }

    // orders the table best first and keeps its top entries
    public void prepare() {
        for (int i = 1; i < count; i++) {
            // Insertion sort with a strict comparison: 50, 80a, 80b becomes 80a, 80b, 50, so equal
            // scores keep their earlier order.
            for (int j = i; j > 0 && scores[j] > scores[j - 1]; j--) {
                String n = names[j];
                names[j] = names[j - 1];
                names[j - 1] = n;
                int s = scores[j];
                scores[j] = scores[j - 1];
                scores[j - 1] = s;
                long t = times[j];
                times[j] = times[j - 1];
                times[j - 1] = t;
            }
        }
        if (count > MAX) {
            // Drops the ninth, lowest entry.
            count = MAX;
        }
    }

    // starts a name entry for the game's score
    public void submit(long playTime) {
        reset();
        // The score comes from HostageGame's static score, not from the argument.
        entryScore = HostageGame.score;
        entryTime = playTime;
    }

    public void reset() {
        name.setLength(0);
        lastKey = -1;
        hashKey = false;
    }

    // character codes: digits type letters, * deletes, # ends a letter, 27 saves the entry
    public void keyPressed(int code) {
        // 48..57 are '0'..'9'.
        if (code >= 48 && code <= 57) {
            int key = code - 48;
            if (key == lastKey) {
                // Pressing the same key again cycles its letters: key 2 gives A, B, C, 2, then A
                // again.
                tap = (tap + 1) % KEYS[key].length();
                name.setCharAt(name.length() - 1, KEYS[key].charAt(tap));
            } else if (name.length() < NAME_LENGTH) {
                tap = 0;
                name.append(KEYS[key].charAt(0));
            } else {
                return;
            }
            lastKey = key;
            lastPress = System.currentTimeMillis();
        } else if (code == 42) {
            if (name.length() > 0) {
                name.setLength(name.length() - 1);
            }
            lastKey = -1;
        } else if (code == 35 && hashKey) {
            hashKey = false;
            lastKey = -1;
        } else if (code == 27) {
            // A blank name is saved as PLAYER; prepare then drops the entry again if it ranks
            // ninth.
            add(name.toString().trim().length() > 0 ? name.toString().trim() : "PLAYER", entryScore, entryTime);
            prepare();
            save();
            reset();
        }
    }

    // a letter stands once its key rests for a second
    public void update() {
        // Once a second has passed since the last press, the same key starts a new letter.
        if (lastKey != -1 && System.currentTimeMillis() - lastPress > 1000) {
            lastKey = -1;
        }
    }

    static String time(long millis) {
        // E.g. 125000 ms gives 2:05.
        long s = millis / 1000;
        return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
    }

    // the name entry
    public void paint(Graphics g) {
        int w = DisplayConfig.width;
        AppContext.font.setStyle(AppContext.titleStyle);
        AppContext.font.drawString(g, AppContext.strings.get(18), w >> 1, 15, Graphics.TOP | Graphics.HCENTER);
        AppContext.font.setStyle(AppContext.captionFont);
        AppContext.font.drawString(g, "SCORE " + entryScore, w >> 1, 70, Graphics.TOP | Graphics.HCENTER);
        AppContext.font.drawString(g, "TIME " + time(entryTime), w >> 1, 90, Graphics.TOP | Graphics.HCENTER);
        AppContext.font.drawString(g, "NAME", w >> 1, 130, Graphics.TOP | Graphics.HCENTER);
        AppContext.font.setStyle(AppContext.titleStyle);
        // The underscore shows only when no letter is open.
        AppContext.font.drawString(g, name.toString() + (lastKey == -1 ? "_" : ""), w >> 1, 150, Graphics.TOP | Graphics.HCENTER);
        GameMIDlet.inputHandler.drawSoftKeys(39, 1, g, false);
    }

    // the table: page 7 the online board's, any other the one kept in RMS
    public void draw(Graphics g, int scene) {
        HighScores table = scene == 7 ? online : this;
        // String 49 titles the online page; otherwise 46 when online scores are on, else 18.
        int title = scene == 7 ? 49 : "true".equals(GameMIDlet.highScoresOn) ? 46 : 18;
        int w = DisplayConfig.width;
        AppContext.font.setStyle(AppContext.titleStyle);
        AppContext.font.drawString(g, AppContext.strings.get(title), w >> 1, 15, Graphics.TOP | Graphics.HCENTER);
        AppContext.font.setStyle(AppContext.captionFont);
        for (int i = 0; table != null && i < table.count; i++) {
            // Rows start at y 50 and are lineHeight + 8 apart: with lineHeight 12, at 50, 70, 90.
            int y = 50 + i * (DisplayConfig.lineHeight + 8);
            AppContext.font.drawString(g, (i + 1) + ". " + table.names[i], 8, y, Graphics.TOP | Graphics.LEFT);
            AppContext.font.drawString(g, "" + table.scores[i], w - 56, y, Graphics.TOP | Graphics.RIGHT);
            // A time of zero or less is left out.
            if (table.times[i] > 0) {
                AppContext.font.drawString(g, time(table.times[i]), w - 8, y, Graphics.TOP | Graphics.RIGHT);
            }
        }
        // Also covers an online table that has not been set yet.
        if (table == null || table.count == 0) {
            AppContext.font.drawString(g, "NO SCORES YET", w >> 1, 50, Graphics.TOP | Graphics.HCENTER);
        }
        GameMIDlet.inputHandler.drawSoftKeys(-1, 1, g, true);
    }
}

/*
 * Reads a UTF-8 resource into a table that maps numeric ids to texts. It splits the lines itself
 * and turns a backslash followed by n into a line break. Looking up an unknown id yields an empty
 * string.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

// The string table: one "id text" a line, "\n" in a text for a line break
public class Strings {

    Hashtable table = new Hashtable();

    public Strings(String resource) {
        try {
            Vector lines = lines(new String(Assets.loadBytes(resource), "UTF-8"));
            for (int i = 0; i < lines.size(); i++) {
                String line = (String) lines.elementAt(i);
                int space = line.indexOf(' ');
                // Blank lines and lines starting with a space are skipped. A non-numeric id makes
                // parseInt throw, which ends the constructor.
                if (space > 0) {
                    table.put(new Integer(Integer.parseInt(line.substring(0, space))), unescape(line.substring(space + 1)));
                }
            }
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    // the lines of a text, without their "\r\n" or "\n"
    static Vector lines(String text) {
        Vector lines = new Vector();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            // A carriage return before the newline is dropped. A last line with no newline is
            // still kept.
            lines.addElement(text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end));
            start = end + 1;
        }
        return lines;
    }

    static String unescape(String s) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            // Only backslash-n is translated. Any other backslash, or a trailing one, is copied as
            // it stands.
            if (s.charAt(i) == '\\' && i + 1 < s.length() && s.charAt(i + 1) == 'n') {
                out.append('\n');
                i++;
            } else {
                out.append(s.charAt(i));
            }
        }
        return out.toString();
    }

    public String get(int id) {
        String s = (String) table.get(new Integer(id));
        return s == null ? "" : s;
    }
}

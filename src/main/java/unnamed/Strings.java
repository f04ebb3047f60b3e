package unnamed;

import java.io.IOException;
import java.util.Hashtable;

// The string table: one "id text" a line, "\n" in a text for a line break
public class Strings {

    Hashtable table = new Hashtable();

    public Strings(String resource) {
        try {
            String text = new String(Assets.loadBytes(resource), "UTF-8");
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String line = text.substring(start, end > start && text.charAt(end - 1) == '\r' ? end - 1 : end);
                int space = line.indexOf(' ');
                if (space > 0) {
                    table.put(new Integer(Integer.parseInt(line.substring(0, space))), unescape(line.substring(space + 1)));
                }
                start = end + 1;
            }
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    static String unescape(String s) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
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

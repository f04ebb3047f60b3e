/*
 * Turns a numeric id into a resource path and loads it as an image, a run of sprite sheets or raw
 * bytes; getImage reports a failure and returns null instead of throwing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// Loads resources: id (pack << 10) | entry is the file "/" + hex id, e.g. 0x3000 -> /3000.png
public class Assets {

    static String name(int id, String type) {
        return "/" + Integer.toHexString(id) + type;
    }

    public static Image getImage(int id) {
        try {
            return Image.createImage(name(id, ".png"));
        } catch (IOException e) {
            System.out.println(e);
            return null;
        }
    }

    // the sprite sheets stored from id on, one file each
    public static SpriteSheet[] loadSprites(int id) {
        Vector sheets = new Vector();
        InputStream probe;
        // Probes consecutive ids and stops at the first missing file: with 0x3000 and 0x3001
        // present but 0x3002 absent, two sheets load even if 0x3003 exists.
        while ((probe = Assets.class.getResourceAsStream(name(id + sheets.size(), ".png"))) != null) {
            try {
                probe.close();
            } catch (IOException e) {
            }
            // The argument is built before addElement, so sheets.size() is still this sheet's
            // index.
            sheets.addElement(new SpriteSheet(getImage(id + sheets.size())));
        }
        SpriteSheet[] result = new SpriteSheet[sheets.size()];
        sheets.copyInto(result);
        return result;
    }

    static byte[] loadBytes(String name) throws IOException {
        InputStream in = Assets.class.getResourceAsStream(name);
        if (in == null) {
            // A missing resource becomes an IOException carrying its name.
            throw new IOException(name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import main.GameMIDlet;

// Talks to the online board at the MIDlet's Board-URL: a request with parameters, answered in text
public class ScoreClient {

    StringBuffer query = new StringBuffer();

    // a new request, for the player named in the MIDlet's properties
    public void open() {
        query.setLength(0);
        // The name is read afresh for each request; a missing or empty one sends no name
        // parameter.
        Session.playerId = GameMIDlet.playerName;
        if (Session.playerId != null && Session.playerId.length() > 0) {
            put(Labels.nameKey, Session.playerId);
        }
    }

    public void put(String key, String value) {
        // The first parameter starts with '?', the others with '&'; keys go in unescaped.
        query.append(query.length() == 0 ? '?' : '&').append(key).append('=');
        try {
            // one char a UTF-8 byte, so that each is sent whole
            value = new String(value.getBytes("UTF-8"), "ISO-8859-1");
        } catch (IOException e) {
            System.out.println(e);
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Only ASCII letters and digits pass unescaped; a space becomes %20.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                query.append(c);
            } else {
                // Setting bit 8 and dropping the leading '1' gives two digits: byte 0x0a gives
                // "10a", then "0a".
                query.append('%').append(Integer.toHexString(0x100 | (c & 0xff)).substring(1));
            }
        }
    }

    // the board's answer, or null when it cannot be reached
    public String send() {
        HttpConnection c = null;
        InputStream in = null;
        try {
            // The query is appended to Board-URL as it stands, so that URL must carry no query of
            // its own.
            c = (HttpConnection) Connector.open(GameMIDlet.boardUrl + query);
            // Any status other than 200 counts as unreachable and gives null.
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP " + c.getResponseCode());
            }
            in = c.openInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            return new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            System.out.println(e);
            return null;
        } finally {
            // Closed on success and failure alike; close errors are ignored.
            try {
                if (in != null) {
                    in.close();
                }
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
            }
        }
    }
}

package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The online board's connection: fetches the board (GameScreen page 7) or sends the score (HostageGame state 12)
public class IntroScene implements Runnable {

    public static int activeScene;
    public static int nextState;

    public boolean finished;
    public boolean active;
    // the progress or the error shown
    public String pending;
    // the board's answer to a sent score
    public String entry;
    DisplayConfig display;

    public IntroScene(DisplayConfig display) {
        this.display = display;
    }

    public void start() {
        // A start while a request runs is ignored.
        if (!active) {
            active = true;
            finished = false;
            entry = null;
            pending = "CONNECTING...";
            new Thread(this).start();
        }
    }

    public void run() {
        // Read and cleared on the worker thread: nextState must be 12 before start for the score
        // to be sent.
        boolean sending = nextState == 12;
        nextState = 0;
        display.scoreClient.open();
        if (sending) {
            display.scoreClient.put(Labels.scoreKey, "" + DisplayConfig.highScores.entryScore);
        }
        String answer = display.scoreClient.send();
        Vector lines = answer == null ? null : Strings.lines(answer);
        if (answer == null) {
            pending = "CANNOT REACH THE SCORE BOARD.";
        } else if (sending) {
            // The first line of the answer is shown, or all of it if it splits into no lines.
            entry = lines.isEmpty() ? answer : (String) lines.elementAt(0);
            pending = null;
        } else {
            // the board: one "name<TAB>score" a line
            HighScores board = new HighScores();
            for (int i = 0; i < lines.size(); i++) {
                String line = (String) lines.elementAt(i);
                int tab = line.indexOf('\t');
                // Lines with no tab, or a tab first, are skipped.
                if (tab > 0) {
                    board.add(line.substring(0, tab), Integer.parseInt(line.substring(tab + 1).trim()), 0);
                }
            }
            board.prepare();
            // Replaced only on success, so a failure keeps the last board.
            DisplayConfig.highScores.online = board;
            pending = null;
            // Set only after a board fetch; a sent score or a failure leaves it false.
            finished = true;
        }
        active = false;
    }

    public void paint(Graphics g) {
        int w = DisplayConfig.width;
        AppContext.font.setStyle(AppContext.titleStyle);
        AppContext.font.drawString(g, AppContext.strings.get(49), w >> 1, 15, Graphics.TOP | Graphics.HCENTER);
        AppContext.font.setStyle(AppContext.captionFont);
        String text = pending != null ? pending : entry;
        if (text != null) {
            // Width w - 4 * arrowInset from left edge 2 * arrowInset puts the block's centre at w
            // / 2.
            AppContext.textBlock.wrap(AppContext.font, text, w - (ItemList.arrowInset << 2));
            AppContext.textBlock.draw(g, ItemList.arrowInset << 1, DisplayConfig.height >> 1, Graphics.TOP | Graphics.HCENTER);
        }
        display.drawSoftKeys(-1, 1, g, true);
    }
}

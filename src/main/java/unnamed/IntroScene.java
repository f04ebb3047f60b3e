package unnamed;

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
        if (!active) {
            active = true;
            finished = false;
            entry = null;
            pending = "CONNECTING...";
            new Thread(this).start();
        }
    }

    public void run() {
        boolean sending = nextState == 12;
        nextState = 0;
        display.scoreClient.open();
        if (sending) {
            display.scoreClient.put(Labels.scoreKey, "" + DisplayConfig.highScores.entryScore);
        }
        String answer = display.scoreClient.send();
        if (answer == null) {
            pending = "CANNOT REACH THE SCORE BOARD.";
        } else if (sending) {
            int end = answer.indexOf('\n');
            entry = end < 0 ? answer : answer.substring(0, end);
            pending = null;
        } else {
            // the board: one "name<TAB>score" a line
            HighScores board = new HighScores();
            int start = 0;
            while (start < answer.length()) {
                int end = answer.indexOf('\n', start);
                if (end < 0) {
                    end = answer.length();
                }
                int tab = answer.indexOf('\t', start);
                if (tab > start && tab < end) {
                    board.add(answer.substring(start, tab), Integer.parseInt(answer.substring(tab + 1, end).trim()), 0);
                }
                start = end + 1;
            }
            board.prepare();
            DisplayConfig.highScores.online = board;
            pending = null;
            finished = true;
        }
        active = false;
    }

    public void paint(Graphics g) {
        int w = DisplayConfig.screenWidth;
        AppContext.font.setStyle(AppContext.titleStyle);
        AppContext.font.drawString(g, AppContext.strings.get(49), w >> 1, 15, Graphics.TOP | Graphics.HCENTER);
        AppContext.font.setStyle(AppContext.captionFont);
        String text = pending != null ? pending : entry;
        if (text != null) {
            AppContext.textBlock.wrap(AppContext.font, text, w - (ItemList.arrowInset << 2));
            AppContext.textBlock.draw(g, ItemList.arrowInset << 1, DisplayConfig.screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
        }
        display.drawSoftKeys(-1, 1, g, true);
    }

    public void draw(Graphics g) {
        paint(g);
    }
}

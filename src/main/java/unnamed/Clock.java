package unnamed;

// Adds the time played (state 4) to DisplayConfig.playTime and sessionTime, frame by frame
public class Clock {

    long last;

    public void update() {
        long now = System.currentTimeMillis();
        if (DisplayConfig.state == 4 && last != 0) {
            DisplayConfig.playTime += now - last;
            DisplayConfig.sessionTime += now - last;
        }
        last = now;
    }

    // the next frame starts counting afresh
    public void reset() {
        last = 0;
    }
}

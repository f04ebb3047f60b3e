/*
 * Loads each clip once into a cache indexed by the id's low ten bits, working out how many frames
 * it lasts, and play starts a new Player over the cached bytes; release empties the cache.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

// WAV clips from the sound pack 0x6000; clips[entry] holds a clip and its length in frames
public class SoundPlayer {

    public Clip[] clips = new Clip[4];

    public static class Clip {
        public byte[] data;
        public int frameCount;
    }

    public Clip loadSound(int id) {
        // E.g. 0x6002 uses entry 2.
        int entry = id & 0x3ff;
        if (clips[entry] == null) {
            try {
                Clip clip = new Clip();
                clip.data = Assets.loadBytes(Assets.name(id, ".wav"));
                // bytes 28-31 of the WAV header: bytes per second
                int rate = (clip.data[28] & 0xff) | (clip.data[29] & 0xff) << 8
                        | (clip.data[30] & 0xff) << 16 | (clip.data[31] & 0xff) << 24;
                // After the 44-byte header: 14044 bytes at 8000 bytes per second last 1750 ms, or
                // 25 frames of 70 ms.
                clip.frameCount = (int) ((clip.data.length - 44) * 1000L / rate / Config.frameMillis);
                clips[entry] = clip;
            } catch (IOException e) {
                // A failed load leaves the entry null, so the next call tries again and play
                // throws.
                System.out.println(e);
            }
        }
        return clips[entry];
    }

    public Player play(int id) throws IOException, MediaException {
        Clip clip = loadSound(id);
        if (clip == null) {
            throw new IOException(Assets.name(id, ".wav"));
        }
        // A fresh stream each time, so players never share a read position.
        Player player = Manager.createPlayer(new ByteArrayInputStream(clip.data), "audio/x-wav");
        player.start();
        return player;
    }

    public void release() {
        for (int i = 0; i < clips.length; i++) {
            clips[i] = null;
        }
    }
}

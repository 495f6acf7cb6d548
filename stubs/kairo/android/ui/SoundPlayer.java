// Stand-in for the maker's framework class kairo.android.ui.SoundPlayer, written from this game's calls.
package kairo.android.ui;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The game's sound, on two channels: 0 the music (one looping MediaPlayer), 1 the sound effects (a SoundPool).
 * Sound id n is the packaged file sound/bgm<n>.ogg (music) or sound/se<n>.ogg (effect), read from the class path
 * like the other packaged assets. Volumes are 0..255 per channel.
 */
public class SoundPlayer {

    private static SoundPlayer instance;

    private final int[] volume = {255, 255};
    private final boolean[] muted = new boolean[2];
    private final boolean[] mutedApplied = new boolean[2];
    private MediaPlayer music;
    private SoundPool effects;
    private final java.util.HashMap<Integer, Integer> effectIds = new java.util.HashMap<Integer, Integer>();

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /** Sets the volume (0..255) of a channel; a playing sound changes at once. */
    public synchronized void setVolume(int channel, int value) {
        volume[channel] = Math.max(0, Math.min(255, value));
        if (channel == 0 && music != null) {
            float v = volume[0] / 255f;
            music.setVolume(v, v);
        }
    }

    /** Marks a channel muted or not; takes effect with apply(). */
    public synchronized void setMuted(int channel, boolean mute) {
        muted[channel] = mute;
    }

    /** Applies the mute settings: muted music pauses, unmuted music goes on; a muted effect channel plays nothing. */
    public synchronized void apply() {
        for (int c = 0; c < 2; c++) {
            mutedApplied[c] = muted[c];
        }
        if (effects != null && mutedApplied[1]) {
            effects.autoPause();
        }
        if (music != null) {
            if (mutedApplied[0] && music.isPlaying()) {
                music.pause();
            } else if (!mutedApplied[0] && !music.isPlaying()) {
                music.start();
            }
        }
    }

    /** Plays sound id: music loops on channel 0 (replacing the music playing), an effect plays once on channel 1. */
    public synchronized void play(int id) {
        try {
            File bgm = cached("bgm" + id + ".ogg");
            if (bgm != null) {
                if (music != null) {
                    music.release();
                }
                music = new MediaPlayer();
                music.setDataSource(bgm.getPath());
                music.setLooping(true);
                float v = volume[0] / 255f;
                music.setVolume(v, v);
                music.prepare();
                if (!mutedApplied[0]) {
                    music.start();
                }
                return;
            }
            if (mutedApplied[1]) {
                return;
            }
            if (effects == null) {
                effects = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME).build()).build();
            }
            Integer sample = effectIds.get(id);
            if (sample == null) {
                File se = cached("se" + id + ".ogg");
                if (se == null) {
                    return;
                }
                sample = effects.load(se.getPath(), 1);
                effectIds.put(id, sample);
            }
            float v = volume[1] / 255f;
            effects.play(sample, v, v, 1, 0, 1f);
        } catch (IOException | RuntimeException e) {
            // A sound that cannot be played is left out; the game goes on silently.
        }
    }

    /** The packaged sound file copied to the app's cache (players need a file), or null when it is not packaged. */
    private static File cached(String name) throws IOException {
        IApplication app = IApplication.getInstance();
        if (app == null) {
            return null;
        }
        File file = new File(app.getCacheDir(), "sound-" + name);
        if (file.exists()) {
            return file;
        }
        InputStream in = SoundPlayer.class.getClassLoader().getResourceAsStream("assets/sound/" + name);
        if (in == null) {
            return null;
        }
        try (InputStream src = in; FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = src.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return file;
    }
}

// Stand-in for the maker's framework class kairo.android.util.SaveData, written from this game's calls.
package kairo.android.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * Decodes the summary header of one save record. The header is five sections, each an int count n followed by
 * n values, all written with DataIO: ints (state), ints (settings), longs (scores), strings (names), byte arrays
 * (blobs, DataIO.writeBytes with length). The game's own data may follow the header. The constructor takes the
 * default of each section. parse() gives the state, scores and names: each starts as a copy of its default, and
 * stored values replace the defaults index by index (values past a default's length are read and dropped). The
 * settings section is stepped over and the blobs section is not read, so their defaults are not needed here.
 */
public class SaveData {

    public int[] intValues;
    public long[] numValues;
    public String[] textValues;

    private final int[] defaultState;
    private final long[] defaultScores;
    private final String[] defaultNames;

    public SaveData(int[] state, int[] settings, long[] scores, String[] names, byte[][] blobs) {
        this.defaultState = state;
        this.defaultScores = scores;
        this.defaultNames = names;
    }

    /** Reads the header of record into intValues, numValues and textValues. */
    public void parse(byte[] record) throws IOException {
        ByteArrayInputStream in = new ByteArrayInputStream(record);
        int[] state = defaultState.clone();
        for (int i = 0, n = DataIO.readInt(in); i < n; i++) {
            int v = DataIO.readInt(in);
            if (i < state.length) {
                state[i] = v;
            }
        }
        for (int i = 0, n = DataIO.readInt(in); i < n; i++) {
            DataIO.readInt(in);
        }
        long[] scores = defaultScores.clone();
        for (int i = 0, n = DataIO.readInt(in); i < n; i++) {
            long v = DataIO.readLong(in);
            if (i < scores.length) {
                scores[i] = v;
            }
        }
        String[] names = defaultNames.clone();
        for (int i = 0, n = DataIO.readInt(in); i < n; i++) {
            String v = DataIO.readString(in);
            if (i < names.length) {
                names[i] = v;
            }
        }
        intValues = state;
        numValues = scores;
        textValues = names;
    }
}

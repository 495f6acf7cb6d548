/*
 * Holds one saved record and streams it with DataIO: writeTo emits id, kind, level, slot, flags,
 * label, then a count followed by that many ints, and readFrom consumes the same sequence in the
 * same order, so the two must be changed together.
 */
package app.formation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SavedState {
    public int id = -1;
    public int kind = 0;
    public int level = 0;
    public int slot = -1;
    public int flags = -1;
    public String label = "";
    public int[] values;

    public SavedState() {
    }

    /**
     * slot is always reset to -1 here, and values is copied into a new array, so later edits to
     * the caller's array do not reach this record; a null argument leaves values null.
     */
    public SavedState(int id, int kind, int level, int flags, String label, int[] values) {
        this.id = id;
        this.kind = kind;
        this.level = level;
        this.slot = -1;
        this.flags = flags;
        this.label = label;
        this.values = null;
        if (values != null) {
            this.values = new int[values.length];
            System.arraycopy(values, 0, this.values, 0, this.values.length);
        }
    }

    public final void readFrom(InputStream in) throws IOException {
        this.id = kairo.android.util.DataIO.readInt(in);
        this.kind = kairo.android.util.DataIO.readInt(in);
        this.level = kairo.android.util.DataIO.readInt(in);
        this.slot = kairo.android.util.DataIO.readInt(in);
        this.flags = kairo.android.util.DataIO.readInt(in);
        this.label = kairo.android.util.DataIO.readString(in);
        // The stored count sizes a fresh array; a count of 0 gives an empty array, not null.
        this.values = new int[kairo.android.util.DataIO.readInt(in)];
        for (int i = 0; i < this.values.length; i++) {
            this.values[i] = kairo.android.util.DataIO.readInt(in);
        }
    }

    public final void writeTo(OutputStream out) throws IOException {
        kairo.android.util.DataIO.writeInt(out, this.id);
        kairo.android.util.DataIO.writeInt(out, this.kind);
        kairo.android.util.DataIO.writeInt(out, this.level);
        kairo.android.util.DataIO.writeInt(out, this.slot);
        kairo.android.util.DataIO.writeInt(out, this.flags);
        // Null label and null values are written as an empty string and a count of 0, so a round
        // trip turns them into "" and an empty array.
        String label2 = this.label;
        if (label2 == null) label2 = "";
        kairo.android.util.DataIO.writeString(out, label2);
        if (this.values == null) {
            kairo.android.util.DataIO.writeInt(out, 0);
        } else {
            kairo.android.util.DataIO.writeInt(out, this.values.length);
            for (int i = 0; i < this.values.length; i++) {
                kairo.android.util.DataIO.writeInt(out, this.values[i]);
            }
        }
    }
}

// Stand-in for the maker's framework class kairo.android.io.ByteArrayBuilder, written from this game's calls.
package kairo.android.io;

import java.io.ByteArrayOutputStream;

/** An in-memory output stream whose bytes can be taken out in ranges. */
public class ByteArrayBuilder extends ByteArrayOutputStream {

    /** A copy of len bytes written so far, from start. */
    public synchronized byte[] copyRange(int start, int len) {
        if (start < 0 || len < 0 || start + len > count) {
            throw new IndexOutOfBoundsException();
        }
        byte[] out = new byte[len];
        System.arraycopy(buf, start, out, 0, len);
        return out;
    }
}

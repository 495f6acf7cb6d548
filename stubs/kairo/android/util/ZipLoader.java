// Stand-in for the maker's framework class kairo.android.util.ZipLoader, written from this game's calls.
package kairo.android.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Reads the entries of a zip archive held in memory, by entry name. */
public class ZipLoader {

    private byte[] zip;

    public ZipLoader(byte[] zip) {
        this.zip = zip;
    }

    /** The bytes of the named entry, or null when the archive has no such entry. */
    public byte[] read(String name) throws IOException {
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (!entry.isDirectory() && entry.getName().equals(name)) {
                    return DataIO.readAll(in);
                }
            }
            return null;
        } finally {
            in.close();
        }
    }

    /** A stream over the named entry, or null when the archive has no such entry. */
    public InputStream open(String name) throws IOException {
        byte[] bytes = read(name);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }

    /** Lets go of the archive; later reads fail. */
    public void close() {
        zip = null;
    }
}

// Stand-in for the maker's framework class kairo.android.resource.Resources, written from this game's calls.
//
// On-disk format (the stand-in's choice; the data that ships with the game follows it):
// - Pack 1, the game's read-only resources, ships with the app as class-path resources (src/main/resources):
//   entry n is the file "pack1/<n>" (bare decimal number, no extension), read whole as bytes. Entries the game
//   asks for: 6 = zip of the text tables (softkey.txt, text.txt, player.txt, team.txt, ... : UTF-8 lines of
//   tab-separated fields, see TextUtil.readLines), 2 = zip of the .gmap maps, 1, 3, 8, 9, 10 = TextureSet data.
// - Store 0, the save records, lives in the app's private files: record n is the file
//   "<Context.getFilesDir()>/store0/<n>", holding the record's bytes. Records 0..4 are created by BootForm
//   (0 system, 1-2 save slots, 3-4 suspend slots). The framework calls init(Context) before the game runs.
package kairo.android.resource;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import kairo.android.util.DataIO;

/**
 * Numbered packs of the game's data: pack 1 the read-only resources, store 0 the writable save records. One pack
 * is open at a time: open(int) opens it and the static close() closes it.
 */
public class Resources {

    private static Context context;
    private static Resources current;

    private final int pack;
    private boolean closed;
    /** The record next() last moved to; -1 before the first next(). */
    private int cursor = -1;

    private Resources(int pack) {
        this.pack = pack;
    }

    /** Framework hook: the application whose private files hold store 0. */
    public static synchronized void init(Context c) {
        Context app = c.getApplicationContext();
        context = app != null ? app : c;
    }

    /** Creates store 0 when it does not exist yet. */
    public static synchronized void open() throws IOException {
        File dir = storeDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }

    /** Opens pack 1 or store 0; the pack stays open until close(). */
    public static synchronized Resources open(int pack) throws IOException {
        if (pack != 0 && pack != 1) {
            throw new FileNotFoundException("no pack " + pack);
        }
        if (current != null) {
            current.closed = true;
        }
        current = new Resources(pack);
        return current;
    }

    /** Closes the open pack. */
    public static synchronized void close() {
        if (current != null) {
            current.closed = true;
            current = null;
        }
    }

    /** Entry (pack 1) or record (store 0) of a pack, without opening it. */
    public static synchronized byte[] load(int pack, int entry) throws IOException {
        return new Resources(pack).read(entry);
    }

    /** Writes a received save into store 0 as record 1, the first save slot. */
    public static synchronized void restore(byte[] record) throws IOException {
        open();
        new Resources(0).setRecord(1, record);
    }

    /** The bytes of entry n (pack 1) or record n (store 0). */
    public byte[] read(int n) throws IOException {
        checkOpen();
        if (pack == 1) {
            InputStream in = Resources.class.getResourceAsStream("/pack1/" + n);
            if (in == null) {
                throw new FileNotFoundException("pack 1 entry " + n);
            }
            try {
                return DataIO.readAll(in);
            } finally {
                in.close();
            }
        }
        if (pack == 0) {
            return Files.readAllBytes(record(n).toPath());
        }
        throw new FileNotFoundException("no pack " + pack);
    }

    /** Store 0: the number of records, numbered 0 up without a gap. */
    public int recordCount() throws IOException {
        checkStore();
        int n = 0;
        while (record(n).isFile()) {
            n++;
        }
        return n;
    }

    /** Store 0: the size of record n in bytes. */
    public int recordSize(int n) throws IOException {
        checkStore();
        File f = record(n);
        if (!f.isFile()) {
            throw new FileNotFoundException("store 0 record " + n);
        }
        return (int) f.length();
    }

    /** Store 0: replaces record n with bytes. The record is written to a new file that then takes its place. */
    public void setRecord(int n, byte[] bytes) throws IOException {
        checkStore();
        File f = record(n);
        File tmp = new File(f.getPath() + ".new");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(bytes);
            out.getFD().sync();
        } finally {
            out.close();
        }
        if (!tmp.renameTo(f)) {
            throw new IOException("cannot write " + f);
        }
    }

    /** Store 0: moves to the next record, creating it empty when it does not exist. */
    public void next() throws IOException {
        checkStore();
        cursor++;
        if (!record(cursor).isFile()) {
            setRecord(cursor, new byte[0]);
        }
    }

    private void checkOpen() throws IOException {
        if (closed) {
            throw new IOException("pack " + pack + " is closed");
        }
    }

    private void checkStore() throws IOException {
        checkOpen();
        if (pack != 0) {
            throw new IOException("pack " + pack + " has no records");
        }
    }

    private static File record(int n) throws IOException {
        return new File(storeDir(), String.valueOf(n));
    }

    private static synchronized File storeDir() throws IOException {
        if (context == null) {
            throw new IOException("store 0 has no folder: Resources.init(Context) was not called");
        }
        return new File(context.getFilesDir(), "store0");
    }
}

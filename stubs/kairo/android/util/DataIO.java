// Stand-in for the maker's framework class kairo.android.util.DataIO, written from this game's calls.
package kairo.android.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kairo.android.engine.math.Vector3;

/**
 * Static binary read/write helpers for the game's save data. Values are big-endian, as DataInput and DataOutput
 * write them; strings use DataOutput.writeUTF; a byte array is an int length (-1 for null) and its bytes; a
 * Vector3 is its three floats. Every read throws EOFException when the stream ends early.
 */
public final class DataIO {

    private DataIO() {
    }

    public static int readInt(InputStream in) throws IOException {
        return new DataInputStream(in).readInt();
    }

    public static short readShort(InputStream in) throws IOException {
        return new DataInputStream(in).readShort();
    }

    public static long readLong(InputStream in) throws IOException {
        return new DataInputStream(in).readLong();
    }

    public static float readFloat(InputStream in) throws IOException {
        return new DataInputStream(in).readFloat();
    }

    public static boolean readBoolean(InputStream in) throws IOException {
        return new DataInputStream(in).readBoolean();
    }

    public static byte readByte(InputStream in) throws IOException {
        return new DataInputStream(in).readByte();
    }

    public static String readString(InputStream in) throws IOException {
        return new DataInputStream(in).readUTF();
    }

    /** Reads a length-prefixed byte array as writeBytes wrote it; length -1 gives null. */
    public static byte[] readBytes(InputStream in) throws IOException {
        int length = readInt(in);
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        new DataInputStream(in).readFully(bytes);
        return bytes;
    }

    public static Vector3 readVector3(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        float x = din.readFloat();
        float y = din.readFloat();
        float z = din.readFloat();
        return new Vector3(x, y, z);
    }

    /** Reads everything left in the stream. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void writeInt(OutputStream out, int value) throws IOException {
        new DataOutputStream(out).writeInt(value);
    }

    public static void writeShort(OutputStream out, int value) throws IOException {
        new DataOutputStream(out).writeShort(value);
    }

    public static void writeLong(OutputStream out, long value) throws IOException {
        new DataOutputStream(out).writeLong(value);
    }

    public static void writeFloat(OutputStream out, float value) throws IOException {
        new DataOutputStream(out).writeFloat(value);
    }

    public static void writeBoolean(OutputStream out, boolean value) throws IOException {
        new DataOutputStream(out).writeBoolean(value);
    }

    public static void writeByte(OutputStream out, int value) throws IOException {
        new DataOutputStream(out).writeByte(value);
    }

    public static void writeString(OutputStream out, String value) throws IOException {
        new DataOutputStream(out).writeUTF(value);
    }

    /**
     * Writes bytes (null allowed). With withLength the int length (-1 for null) goes first, so readBytes can
     * read it back; without it only the bytes are written.
     */
    public static void writeBytes(OutputStream out, byte[] bytes, boolean withLength) throws IOException {
        if (withLength) {
            writeInt(out, bytes == null ? -1 : bytes.length);
        }
        if (bytes != null) {
            out.write(bytes);
        }
    }

    public static void writeVector3(OutputStream out, Vector3 v) throws IOException {
        DataOutputStream dout = new DataOutputStream(out);
        dout.writeFloat(v.x);
        dout.writeFloat(v.y);
        dout.writeFloat(v.z);
    }
}

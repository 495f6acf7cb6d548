// Stand-in for the maker's framework class kairo.android.data.Assets, written from this game's calls.
//
// Named assets ship with the app as class-path resources (src/main/resources): asset "load.dat" is the file
// "assets/load.dat".
package kairo.android.data;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import kairo.android.util.DataIO;

/** The bytes of a named file packaged with the app. */
public final class Assets {

    private Assets() {
    }

    public static byte[] load(String name) throws IOException {
        InputStream in = Assets.class.getResourceAsStream("/assets/" + name);
        if (in == null) {
            throw new FileNotFoundException("asset " + name);
        }
        try {
            return DataIO.readAll(in);
        } finally {
            in.close();
        }
    }
}

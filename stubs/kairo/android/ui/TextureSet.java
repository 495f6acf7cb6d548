// Stand-in for the maker's framework class kairo.android.ui.TextureSet, written from this game's calls.
package kairo.android.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kairo.android.util.ZipLoader;

/**
 * Images and the sprites cut from them, loaded from one resource (a zip archive):
 * images "0.png", "1.png", ... (numbered from 0 without gaps), and "sprites.txt" with one line per sprite;
 * a line lists the sprite's frames separated by '|', a frame its parts separated by ';', and a part is
 * "image,sourceX,sourceY,width,height,offsetX,offsetY" (decimal). An empty line is an empty slot (null).
 */
public class TextureSet {

    public ImageBuffer[] images = new ImageBuffer[0];
    public ClipStack[] sprites = new ClipStack[0];
    /** Whether the set holds loaded images (between load and release). */
    public boolean enabled;

    public TextureSet() {
    }

    /** Loads the images and sprites of the archive, replacing what the set held. */
    public void load(byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("no texture data");
        }
        ZipLoader zip = new ZipLoader(data);
        try {
            List<ImageBuffer> list = new ArrayList<ImageBuffer>();
            byte[] png;
            while ((png = zip.read(list.size() + ".png")) != null) {
                list.add(ImageBuffer.create(png));
            }
            ImageBuffer[] loaded = list.toArray(new ImageBuffer[0]);
            byte[] text = zip.read("sprites.txt");
            String[] lines = text == null ? new String[0] : new String(text, "UTF-8").split("\r?\n", -1);
            int count = lines.length;
            while (count > 0 && lines[count - 1].trim().length() == 0) {
                count--;
            }
            ClipStack[] defs = new ClipStack[count];
            for (int i = 0; i < count; i++) {
                String line = lines[i].trim();
                defs[i] = line.length() == 0 ? null : new ClipStack(parseSprite(line), loaded);
            }
            images = loaded;
            sprites = defs;
            enabled = loaded.length > 0;
        } finally {
            zip.close();
        }
    }

    private static int[][][] parseSprite(String line) throws IOException {
        String[] f = line.split("\\|", -1);
        int[][][] frames = new int[f.length][][];
        for (int i = 0; i < f.length; i++) {
            String fr = f[i].trim();
            String[] parts = fr.length() == 0 ? new String[0] : fr.split(";");
            frames[i] = new int[parts.length][];
            for (int k = 0; k < parts.length; k++) {
                String[] v = parts[k].trim().split(",");
                if (v.length != 7) {
                    throw new IOException("bad sprite part: " + parts[k]);
                }
                frames[i][k] = new int[7];
                for (int j = 0; j < 7; j++) {
                    frames[i][k][j] = Integer.parseInt(v[j].trim());
                }
            }
        }
        return frames;
    }

    /** Frees the images. */
    public void release() {
        for (ImageBuffer img : images) {
            if (img != null) {
                img.dispose();
            }
        }
        images = new ImageBuffer[0];
        sprites = new ClipStack[0];
        enabled = false;
    }

    /** Draws frame f of sprite number sprite at (x, y). */
    public void drawIcon(Graphics g, float x, float y, int sprite, int f) {
        sprites[sprite].draw(g, x, y, images, f);
    }
}

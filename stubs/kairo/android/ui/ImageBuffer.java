// Stand-in for the maker's framework class kairo.android.ui.ImageBuffer, written from this game's calls.
package kairo.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** An image: a Bitmap, either decoded from PNG data or blank and drawable through its Graphics. */
public class ImageBuffer {

    private Bitmap bitmap;
    private Graphics graphics;

    private ImageBuffer(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** A blank (transparent) image to draw on. */
    public static ImageBuffer create(int width, int height) {
        return new ImageBuffer(Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888));
    }

    /** A copy of the pixels a Graphics draws on. */
    public static ImageBuffer copyOf(Graphics g) {
        return new ImageBuffer(g.bitmap().copy(Bitmap.Config.ARGB_8888, true));
    }

    /** An image decoded from PNG (or JPEG) data. */
    public static ImageBuffer create(byte[] data) {
        Bitmap b = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (b == null) {
            throw new UiException("image", "undecodable image data (" + (data == null ? "null" : data.length + " bytes") + ")");
        }
        return new ImageBuffer(b);
    }

    /** The Graphics that draws on this image (the same one on every call). */
    public Graphics getGraphics() {
        if (graphics == null) {
            if (!bitmap.isMutable()) {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            graphics = new Graphics(bitmap);
        }
        return graphics;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    /** Frees the pixels; the image must not be drawn afterwards. */
    public void dispose() {
        graphics = null;
        bitmap.recycle();
    }

    /** The pixels, for drawing. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

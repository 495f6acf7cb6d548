// Stand-in for the maker's framework class kairo.android.ui.TextMetrics, written from this game's calls.
package kairo.android.ui;

import android.graphics.Paint;

/** The font text is drawn and measured with: a size in layout pixels over Android's default typeface. */
public class TextMetrics {

    /** The size setSize(0) goes back to. */
    public static final int DEFAULT_SIZE = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int size;

    public TextMetrics() {
        setSize(0);
    }

    /** Width of the text in whole layout pixels (rounded up). */
    public int stringWidth(String s) {
        return (int) Math.ceil(paint.measureText(s == null ? "" : s));
    }

    /** Width of the text in layout pixels. */
    public float measureFloat(String s) {
        return paint.measureText(s == null ? "" : s);
    }

    public int getSize() {
        return size;
    }

    /** Sets the size in layout pixels; 0 restores the default size. */
    public void setSize(int size) {
        this.size = size <= 0 ? DEFAULT_SIZE : size;
        paint.setTextSize(this.size);
    }

    /** Distance from the top of a line to its baseline. */
    public float ascent() {
        return -paint.ascent();
    }

    /** Height of one line of text. */
    public int lineHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }
}

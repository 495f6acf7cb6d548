// Stand-in for the maker's framework class kairo.android.ui.Graphics, written from this game's calls.
package kairo.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayDeque;

/**
 * Draws on a Bitmap (an ImageBuffer or the frame) through Canvas and Paint, in layout coordinates.
 * Colours are ARGB ints. The origin (setTranslate) is absolute; the scale is in hundredths (100 = 1:1).
 * Text anchors: horizontal 1 left (default), 2 centre on x, 4 right end at x; vertical: y is the top of the line
 * (default, 16), 32 centre on y, 64 bottom at y.
 */
public class Graphics {

    public static final int LEFT = 1;
    public static final int HCENTER = 2;
    public static final int RIGHT = 4;
    public static final int TOP = 16;
    public static final int VCENTER = 32;
    public static final int BOTTOM = 64;

    private final Bitmap bitmap;
    private final Canvas canvas;
    private final int baseSave;
    private final Paint paint = new Paint();
    private TextMetrics font = new TextMetrics();

    private int color = 0xFF000000;
    private int align;
    private float tx;
    private float ty;
    private int scale = 100;
    private int blendMode;
    private int blendAlpha = 255;
    /** The clip in bitmap pixels, null for the whole bitmap. */
    private RectF clip;
    private final ArrayDeque<RectF> clips = new ArrayDeque<RectF>();
    private final ArrayDeque<Object[]> saved = new ArrayDeque<Object[]>();

    /** A Graphics drawing on the given mutable bitmap. */
    public Graphics(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.canvas = new Canvas(bitmap);
        this.baseSave = canvas.save();
        paint.setAntiAlias(false);
        applyState();
    }

    /** The pixels drawn on. */
    Bitmap bitmap() {
        return bitmap;
    }

    // ---- colours

    public static int rgb(int r, int g, int b) {
        return 0xFF000000 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
    }

    public static int rgba(int r, int g, int b, int a) {
        return (a & 255) << 24 | (r & 255) << 16 | (g & 255) << 8 | (b & 255);
    }

    public void setColor(int argb) {
        this.color = argb;
    }

    public void setColor(int r, int g, int b) {
        this.color = rgb(r, g, b);
    }

    /**
     * Blending of what is drawn next: mode 0 normal, 1 alpha fade (source weight a of 255, the destination keeps
     * 255 - a), 2 additive with source weight a. The third value is the destination weight.
     */
    public void setBlendMode(int mode, int a, int b) {
        this.blendMode = mode;
        this.blendAlpha = Math.max(0, Math.min(255, a));
    }

    // ---- state

    /** Sets the origin (absolute, in layout pixels of the unscaled surface). */
    public void setTranslate(float x, float y) {
        this.tx = x;
        this.ty = y;
        applyState();
    }

    public int getTranslateX() {
        return (int) tx;
    }

    public int getTranslateY() {
        return (int) ty;
    }

    /** The scale in hundredths. */
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
        applyState();
    }

    /** The alignment drawString(String) uses (anchor bits). */
    public void setAlign(int anchor) {
        this.align = anchor;
    }

    public TextMetrics getFont() {
        return font;
    }

    public void setFont(TextMetrics font) {
        this.font = font == null ? new TextMetrics() : font;
    }

    /** Saves origin, scale, clip, colour, alignment and blending; restore() brings them back. */
    public void save() {
        saved.push(new Object[] {tx, ty, scale, clip, new ArrayDeque<RectF>(clips), color, align, blendMode, blendAlpha});
    }

    @SuppressWarnings("unchecked")
    public void restore() {
        Object[] s = saved.poll();
        if (s == null) {
            return;
        }
        tx = (Float) s[0];
        ty = (Float) s[1];
        scale = (Integer) s[2];
        clip = (RectF) s[3];
        clips.clear();
        clips.addAll((ArrayDeque<RectF>) s[4]);
        color = (Integer) s[5];
        align = (Integer) s[6];
        blendMode = (Integer) s[7];
        blendAlpha = (Integer) s[8];
        applyState();
    }

    /** Back to the state of a new Graphics: no origin, scale 1, no clip, normal blending, black, default font size. */
    public void reset() {
        tx = 0;
        ty = 0;
        scale = 100;
        clip = null;
        clips.clear();
        saved.clear();
        color = 0xFF000000;
        align = 0;
        blendMode = 0;
        blendAlpha = 255;
        font.setSize(0);
        applyState();
    }

    /** Frees nothing the garbage collector does not; the Graphics must not be used afterwards. */
    public void dispose() {
        saved.clear();
        clips.clear();
    }

    // ---- clip

    /** Limits drawing to the rectangle (intersected with the current clip); popClip() undoes it. */
    public void pushClip(float x, float y, float w, float h) {
        clips.push(clip == null ? new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()) : clip);
        RectF r = toBitmap(x, y, w, h);
        if (clip != null && !r.intersect(clip)) {
            r.set(0, 0, 0, 0);
        }
        clip = r;
        applyState();
    }

    public void popClip() {
        RectF r = clips.poll();
        clip = r;
        applyState();
    }

    /** Replaces the clip with the rectangle. */
    public void setClip(float x, float y, float w, float h) {
        clip = toBitmap(x, y, w, h);
        applyState();
    }

    /** Removes the clip: the whole surface can be drawn again. */
    public void clearClip() {
        clip = null;
        clips.clear();
        applyState();
    }

    // ---- shapes

    public void fillRect(float x, float y, float w, float h) {
        canvas.drawRect(x, y, x + w, y + h, shapePaint(Paint.Style.FILL));
    }

    /** Outline of the rectangle, covering w+1 by h+1 pixels. */
    public void drawRect(float x, float y, float w, float h) {
        Paint p = shapePaint(Paint.Style.STROKE);
        canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, p);
    }

    public void drawLine(float x1, float y1, float x2, float y2) {
        Paint p = shapePaint(Paint.Style.STROKE);
        canvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, p);
        canvas.drawPoint(x2 + 0.5f, y2 + 0.5f, p);
    }

    public void fillOval(float x, float y, float w, float h) {
        Paint p = shapePaint(Paint.Style.FILL);
        p.setAntiAlias(true);
        canvas.drawOval(new RectF(x, y, x + w, y + h), p);
    }

    /** Outline of the oval in the rectangle, sweep degrees of it clockwise from the right. */
    public void drawArc(float x, float y, float w, float h, float sweep) {
        Paint p = shapePaint(Paint.Style.STROKE);
        p.setAntiAlias(true);
        canvas.drawArc(new RectF(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f), 0, sweep, false, p);
    }

    /** Copies the w x h pixels at (x, y) by (dx, dy) on this surface. */
    public void copyArea(float x, float y, float w, float h, float dx, float dy) {
        RectF r = toBitmap(x, y, w, h);
        Rect src = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
        if (!src.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return;
        }
        Bitmap part = Bitmap.createBitmap(bitmap, src.left, src.top, src.width(), src.height());
        float s = scale / 100f;
        canvas.save();
        canvas.setMatrix(null);
        if (clip != null) {
            canvas.clipRect(clip);
        }
        canvas.drawBitmap(part, src.left + dx * s, src.top + dy * s, null);
        canvas.restore();
        part.recycle();
    }

    // ---- images

    public void drawImage(ImageBuffer img, float x, float y) {
        canvas.drawBitmap(img.getBitmap(), x, y, imagePaint());
    }

    /** The w x h part of the image at (sx, sy), drawn at (dx, dy). */
    public void drawRegion(ImageBuffer img, float dx, float dy, float sx, float sy, float w, float h) {
        drawRegion(img, dx, dy, w, h, sx, sy, w, h);
    }

    /** The sw x sh part of the image at (sx, sy), stretched over dw x dh at (dx, dy). */
    public void drawRegion(ImageBuffer img, float dx, float dy, float dw, float dh, float sx, float sy, float sw, float sh) {
        Rect src = new Rect((int) sx, (int) sy, (int) (sx + sw), (int) (sy + sh));
        RectF dst = new RectF(dx, dy, dx + dw, dy + dh);
        canvas.drawBitmap(img.getBitmap(), src, dst, imagePaint());
    }

    /** Draws a sprite of a TextureSet with the images of its own set. */
    public void drawTexture(ClipStack sprite, float x, float y) {
        sprite.draw(this, x, y, sprite.images());
    }

    // ---- text

    public void drawString(String s, float x, float y) {
        drawString(s, x, y, 0);
    }

    /** The text at the origin, aligned by setAlign. */
    public void drawString(String s) {
        drawString(s, 0, 0, align);
    }

    public void drawString(String s, float x, float y, int anchor) {
        if (s == null) {
            return;
        }
        Paint p = textPaint();
        float w = p.measureText(s);
        canvas.drawText(s, alignX(x, w, anchor), alignY(y, font.lineHeight(), anchor) + font.ascent(), p);
    }

    public void drawStringBold(String s, float x, float y, int anchor) {
        if (s == null) {
            return;
        }
        Paint p = textPaint();
        p.setFakeBoldText(true);
        float w = p.measureText(s);
        canvas.drawText(s, alignX(x, w, anchor), alignY(y, font.lineHeight(), anchor) + font.ascent(), p);
    }

    /** The number in decimal digits, at (x, y) like drawString. */
    public void drawNumber(long n, float x, float y) {
        drawString(String.valueOf(n), x, y);
    }

    /** Text over several lines (split at '\n'), each line aligned by the anchor. */
    public void drawMessage(String s, float x, float y) {
        drawMessage(s, x, y, 0);
    }

    public void drawMessage(String s, float x, float y, int anchor) {
        if (s == null) {
            return;
        }
        String[] lines = s.split("\n", -1);
        int lh = font.lineHeight();
        float top = alignY(y, lh * lines.length, anchor);
        for (int i = 0; i < lines.length; i++) {
            drawString(lines[i], x, top + i * lh, anchor & (LEFT | HCENTER | RIGHT));
        }
    }

    /** Text with colour tags: <co=RRGGBB>coloured part</co>; the rest in the current colour. */
    public void drawRichString(String s, float x, float y) {
        drawRichString(s, x, y, 0);
    }

    public void drawRichString(String s, float x, float y, int anchor) {
        if (s == null) {
            return;
        }
        java.util.List<String> parts = new java.util.ArrayList<String>();
        java.util.List<Integer> colors = new java.util.ArrayList<Integer>();
        int c = color;
        int i = 0;
        while (i < s.length()) {
            if (s.startsWith("<co=", i) && s.indexOf('>', i) > 0) {
                int end = s.indexOf('>', i);
                try {
                    c = 0xFF000000 | Integer.parseInt(s.substring(i + 4, end).trim(), 16);
                } catch (NumberFormatException e) {
                    c = color;
                }
                i = end + 1;
            } else if (s.startsWith("</co>", i)) {
                c = color;
                i += 5;
            } else {
                int next = s.indexOf('<', i + 1);
                if (next < 0) {
                    next = s.length();
                }
                parts.add(s.substring(i, next));
                colors.add(c);
                i = next;
            }
        }
        Paint p = textPaint();
        float w = 0;
        for (String part : parts) {
            w += p.measureText(part);
        }
        float px = alignX(x, w, anchor);
        float py = alignY(y, font.lineHeight(), anchor) + font.ascent();
        int saved = color;
        for (int k = 0; k < parts.size(); k++) {
            color = colors.get(k);
            Paint kp = textPaint();
            canvas.drawText(parts.get(k), px, py, kp);
            px += kp.measureText(parts.get(k));
        }
        color = saved;
    }

    // ---- helpers

    private float alignX(float x, float w, int anchor) {
        if ((anchor & HCENTER) != 0) {
            return x - w / 2;
        }
        if ((anchor & RIGHT) != 0) {
            return x - w;
        }
        return x;
    }

    private float alignY(float y, float h, int anchor) {
        if ((anchor & VCENTER) != 0) {
            return y - h / 2;
        }
        if ((anchor & BOTTOM) != 0) {
            return y - h;
        }
        return y;
    }

    /** Layout rectangle to bitmap pixels. */
    private RectF toBitmap(float x, float y, float w, float h) {
        float s = scale / 100f;
        return new RectF(tx + x * s, ty + y * s, tx + (x + w) * s, ty + (y + h) * s);
    }

    private void applyState() {
        canvas.restoreToCount(baseSave);
        canvas.save();
        if (clip != null) {
            canvas.clipRect(clip);
        }
        canvas.translate(tx, ty);
        float s = scale / 100f;
        canvas.scale(s, s);
    }

    private void applyBlend(Paint p, int alpha) {
        if (blendMode == 2) {
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
        } else {
            p.setXfermode(null);
        }
        int a = blendMode == 0 ? alpha : alpha * blendAlpha / 255;
        p.setAlpha(a);
    }

    private Paint shapePaint(Paint.Style style) {
        paint.reset();
        paint.setStyle(style);
        paint.setStrokeWidth(0);
        paint.setColor(color);
        applyBlend(paint, color >>> 24);
        return paint;
    }

    private Paint imagePaint() {
        paint.reset();
        paint.setFilterBitmap(scale != 100);
        applyBlend(paint, 255);
        return paint;
    }

    private Paint textPaint() {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(font.getSize());
        paint.setColor(color);
        applyBlend(paint, color >>> 24);
        return paint;
    }
}

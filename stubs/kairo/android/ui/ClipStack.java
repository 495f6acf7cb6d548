// Stand-in for the maker's framework class kairo.android.ui.ClipStack, written from this game's calls.
package kairo.android.ui;

import java.util.ArrayDeque;

/**
 * A sprite of a TextureSet: a list of frames, each made of parts cut from the set's images; it has a current
 * frame that update() advances, so it also serves as an animation.
 * The class also keeps the drawing area the sprites are limited to (static push/pop): parts lying wholly outside
 * the innermost pushed rectangle are not drawn.
 */
public class ClipStack {

    private static final ArrayDeque<int[]> areas = new ArrayDeque<int[]>();

    /** Frame f, part p: {image index, source x, source y, width, height, offset x, offset y}. */
    private final int[][][] frames;
    private final ImageBuffer[] owner;
    private int frame;

    public ClipStack(int[][][] frames, ImageBuffer[] owner) {
        this.frames = frames;
        this.owner = owner;
    }

    /** Limits sprite drawing to the rectangle (within the current one) until pop(). */
    public static void push(int x, int y, int w, int h) {
        int[] top = areas.peek();
        int x1 = x;
        int y1 = y;
        int x2 = x + w;
        int y2 = y + h;
        if (top != null) {
            x1 = Math.max(x1, top[0]);
            y1 = Math.max(y1, top[1]);
            x2 = Math.min(x2, top[2]);
            y2 = Math.min(y2, top[3]);
        }
        areas.push(new int[] {x1, y1, x2, y2});
    }

    public static void pop() {
        areas.poll();
    }

    /** The images of the set this sprite belongs to. */
    ImageBuffer[] images() {
        return owner;
    }

    /** Draws the current frame, each part from images[its image index]. */
    public void draw(Graphics g, float x, float y, ImageBuffer[] images) {
        draw(g, x, y, images, frame);
    }

    /** Draws frame f (taken modulo the frame count), each part from images[its image index]. */
    public void draw(Graphics g, float x, float y, ImageBuffer[] images, int f) {
        if (frames.length == 0) {
            return;
        }
        for (int[] p : frames[Math.floorMod(f, frames.length)]) {
            drawPart(g, x, y, images[p[0]], p);
        }
    }

    /** Draws frame f with the images of the sprite's own set. */
    public void draw(Graphics g, float x, float y, int f) {
        draw(g, x, y, owner, f);
    }

    /** Bounds {x, y, width, height} of frame f, relative to the point it is drawn at. */
    public int[] getBounds(int f) {
        if (frames.length == 0 || frames[Math.floorMod(f, frames.length)].length == 0) {
            return new int[4];
        }
        int x1 = Integer.MAX_VALUE;
        int y1 = Integer.MAX_VALUE;
        int x2 = Integer.MIN_VALUE;
        int y2 = Integer.MIN_VALUE;
        for (int[] p : frames[Math.floorMod(f, frames.length)]) {
            x1 = Math.min(x1, p[5]);
            y1 = Math.min(y1, p[6]);
            x2 = Math.max(x2, p[5] + p[3]);
            y2 = Math.max(y2, p[6] + p[4]);
        }
        return new int[] {x1, y1, x2 - x1, y2 - y1};
    }

    /** Draws frame f with every part cut from the one given image. */
    public void draw(Graphics g, float x, float y, ImageBuffer image, int f) {
        if (frames.length == 0) {
            return;
        }
        for (int[] p : frames[Math.floorMod(f, frames.length)]) {
            drawPart(g, x, y, image, p);
        }
    }

    private static void drawPart(Graphics g, float x, float y, ImageBuffer image, int[] p) {
        float dx = x + p[5];
        float dy = y + p[6];
        int[] area = areas.peek();
        if (image == null || area != null
                && (dx >= area[2] || dy >= area[3] || dx + p[3] <= area[0] || dy + p[4] <= area[1])) {
            return;
        }
        g.drawRegion(image, dx, dy, p[1], p[2], p[3], p[4]);
    }

    /** Advances the animation by one frame, back to the first after the last. */
    public void update() {
        if (frames.length > 0) {
            frame = (frame + 1) % frames.length;
        }
    }

    public void setFrame(int f) {
        frame = frames.length == 0 ? 0 : Math.floorMod(f, frames.length);
    }

    public int frameCount() {
        return frames.length;
    }
}

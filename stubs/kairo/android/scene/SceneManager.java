// Stand-in for the maker's framework class kairo.android.scene.SceneManager, written from this game's calls.
package kairo.android.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;

import kairo.android.display.Projector;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import kairo.android.ui.InputState;
import kairo.android.ui.Screen;
import kairo.android.ui.TransitionException;

/**
 * The stack of scenes and the frame loop. runNext() runs one frame: the keys of the frame are taken, the top
 * scene is initialized (first frame only) and updated, step() runs, the visible scenes are drawn bottom-up from
 * the top-most opaque one into the 240x240 frame, and endFrame() ends the frame. The frame is a Bitmap that the
 * application's view shows scaled; without a view the loop runs all the same.
 */
public class SceneManager implements Projector, Runnable {

    /** Width and height of the layout the scenes paint. */
    public static final int SIZE = 240;

    /** The manager that ran last (scenes not yet on a stack open their children there). */
    static SceneManager active;

    private final ArrayList<Scene> stack = new ArrayList<Scene>();
    /**
     * While a scene is being initialized or updated: the stack index just above it, where the scenes it opens
     * go, each under the ones it opened before, so that they come up in the order they were opened. -1 otherwise.
     */
    private int insertAt = -1;
    private volatile boolean stopRequested;
    private volatile boolean suspendRequested;
    private volatile int resizeW = -1;
    private volatile int resizeH = -1;

    private final Object frameLock = new Object();
    private Bitmap back;
    private Bitmap front;
    private Graphics graphics;

    protected SceneManager() {
        active = this;
    }

    // ---- the stack

    /** Empties the stack (the scenes are released) and puts the scene at the bottom; the frame is made anew. */
    public void setRoot(Scene scene) {
        quit();
        synchronized (frameLock) {
            graphics = null;
            back = null;
            front = null;
        }
        push(scene);
    }

    public int size() {
        return stack.size();
    }

    public Scene getCurrentScene() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** The scene at index (0 is the bottom). */
    public Scene getScene(int index) {
        return stack.get(index);
    }

    /** The name of the scene at index, for logs. */
    public String getFormName(int index) {
        return String.valueOf(stack.get(index));
    }

    /**
     * Puts the scene on top; the scene under it is paused. During a scene's frame the scene goes just above that
     * scene instead, under the ones it opened earlier in the frame, so they show in the order they were opened.
     */
    public boolean push(Scene scene) {
        if (scene == null) {
            return false;
        }
        int at = insertAt >= 0 && insertAt <= stack.size() ? insertAt : stack.size();
        Scene under = at > 0 ? stack.get(at - 1) : null;
        if (under != null && under.initialized && !under.paused) {
            under.paused = true;
            under.pause();
        }
        scene.manager = this;
        scene.initialized = false;
        scene.paused = false;
        stack.add(at, scene);
        return true;
    }

    /**
     * Switches to the scene. When it is on the stack already, the scenes above it are released and it resumes;
     * otherwise it replaces the top scene (which is released).
     */
    public boolean open(Scene scene) {
        if (scene == null) {
            return false;
        }
        if (stack.contains(scene)) {
            while (getCurrentScene() != scene) {
                remove(getCurrentScene());
            }
            return true;
        }
        if (!stack.isEmpty()) {
            remove(getCurrentScene());
        }
        return push(scene);
    }

    /** Closes the top scene (it is released); the scene under it resumes. */
    public boolean back() {
        Scene top = getCurrentScene();
        return top != null && remove(top);
    }

    /** Takes a scene off the stack (it is released); when it was on top the new top resumes. */
    boolean remove(Scene scene) {
        int i = stack.indexOf(scene);
        if (i < 0) {
            return false;
        }
        boolean wasTop = i == stack.size() - 1;
        stack.remove(i);
        if (insertAt > i) {
            insertAt--;
        }
        scene.manager = null;
        scene.release();
        Scene top = getCurrentScene();
        if (wasTop && top != null && top.initialized && top.paused) {
            top.paused = false;
            top.resume();
        }
        return true;
    }

    /** Ends the game: every scene is released, top first, and the stack is left empty. */
    public boolean quit() {
        while (!stack.isEmpty()) {
            Scene s = stack.remove(stack.size() - 1);
            s.manager = null;
            s.release();
        }
        if (insertAt > 0) {
            insertAt = 0;
        }
        return true;
    }

    /** Drops every scene at once, without calling their hooks (after a failure). */
    public void clear() {
        for (Scene s : stack) {
            s.manager = null;
        }
        stack.clear();
        if (insertAt > 0) {
            insertAt = 0;
        }
    }

    // ---- the frame loop

    /** Runs frames until the stack is empty. */
    public void run() {
        while (size() > 0) {
            try {
                runNext();
            } catch (TransitionException e) {
                // The scene changed; the next frame runs the new one.
            } catch (IOException e) {
                throw new RuntimeException(e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * Runs one frame of the top scene. Throws TransitionException when the scene it ran was closed or replaced
     * during the frame (the frame then ends without drawing).
     */
    public void runNext() throws IOException, InterruptedException {
        active = this;
        waitWhileAway();
        if (stopRequested) {
            stopRequested = false;
            quit();
            return;
        }
        Scene scene = getCurrentScene();
        if (scene == null) {
            return;
        }
        if (resizeW >= 0) {
            int w = resizeW;
            int h = resizeH;
            resizeW = -1;
            for (Scene s : new ArrayList<Scene>(stack)) {
                if (s.initialized) {
                    s.onResize(w, h);
                }
            }
        }
        InputState.getInstance().latch();
        insertAt = stack.size();
        try {
            if (!scene.initialized) {
                scene.initialized = true;
                scene.initialize();
            }
            if (getCurrentScene() == scene) {
                scene.update();
            }
        } finally {
            insertAt = -1;
        }
        if (getCurrentScene() != scene) {
            endFrame();
            throw new TransitionException(String.valueOf(scene));
        }
        if (!stack.isEmpty()) {
            step();
        }
        refresh();
        endFrame();
    }

    /** Called once a frame after the update of the top scene (FrameLimiter adds its own checks). */
    protected void step() {
    }

    /** Called once a frame at its end, after drawing (FrameLimiter paces the frames here). */
    protected void endFrame() {
    }

    /** Paints the visible scenes into the frame and shows it. */
    public void refresh() {
        Graphics g = frameGraphics();
        int bottom = 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Scene s = stack.get(i);
            if (s.initialized && s.isOpaque()) {
                bottom = i;
                break;
            }
        }
        g.reset();
        g.setColor(InputState.getInstance().getClearColor());
        g.fillRect(0, 0, SIZE, SIZE);
        for (int i = bottom; i < stack.size(); i++) {
            Scene s = stack.get(i);
            if (s.initialized) {
                g.reset();
                g.setTranslate(s.originX, s.originY);
                s.draw(g);
            }
        }
        g.reset();
        showFrame();
    }

    /** The game goes to the background on purpose (e.g. to open the store): the loop waits until it is back. */
    public void suspend() {
        suspendRequested = true;
    }

    /** Ends the loop: at the next frame every scene is released and the stack is left empty. */
    public void requestStop() {
        stopRequested = true;
    }

    /** The view changed size (view pixels); the scenes hear of it at the next frame. */
    public void requestResize(int w, int h) {
        resizeH = h;
        resizeW = w;
    }

    /** Waits while the application is in the background, pausing the top scene if it wants that. */
    private void waitWhileAway() throws InterruptedException {
        IApplication app = IApplication.getInstance();
        if (app == null) {
            suspendRequested = false;
            return;
        }
        long until = System.currentTimeMillis() + 2000;
        // After suspend() the application is expected to go to the background shortly; wait for that a little.
        while (suspendRequested && app.getState() != Screen.STATE_PAUSED && System.currentTimeMillis() < until
                && !stopRequested) {
            Thread.sleep(20);
        }
        suspendRequested = false;
        if (app.getState() != Screen.STATE_PAUSED) {
            return;
        }
        Scene top = getCurrentScene();
        boolean paused = top != null && top.initialized && !top.paused && top.canPause();
        if (paused) {
            top.paused = true;
            top.pause();
        }
        while (app.getState() == Screen.STATE_PAUSED && !stopRequested) {
            Thread.sleep(50);
        }
        if (paused && top.paused && top == getCurrentScene()) {
            top.paused = false;
            top.resume();
        }
    }

    // ---- the frame

    /** The Graphics of the frame being painted (game thread). */
    public Graphics frameGraphics() {
        if (graphics == null) {
            back = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            front = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
            graphics = new Graphics(back);
        }
        return graphics;
    }

    /** Makes the painted frame the one the view shows. */
    public void showFrame() {
        frameGraphics();
        synchronized (frameLock) {
            new Canvas(front).drawBitmap(back, 0, 0, null);
        }
        IApplication app = IApplication.getInstance();
        if (app != null) {
            app.frameReady();
        }
    }

    /** Draws the shown frame into dst of the canvas (UI thread); false when no frame was painted yet. */
    public boolean drawFrame(Canvas canvas, RectF dst, Paint paint) {
        synchronized (frameLock) {
            if (front == null) {
                return false;
            }
            canvas.drawBitmap(front, new Rect(0, 0, SIZE, SIZE), dst, paint);
            return true;
        }
    }
}

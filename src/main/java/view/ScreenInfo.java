package view;

import java.util.ArrayList;

import app.form.FrameLimiter;

import kairo.android.display.Projector;
import kairo.android.input.EventQueue;
import kairo.android.input.InputEvent;
import kairo.android.scene.Scene;
import kairo.android.scene.SceneManager;
import kairo.android.touch.TouchOption;
import kairo.android.ui.ClipStack;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import kairo.android.ui.MessageDialog;

/**
 * The screen the forms draw on, and the touch areas they register on it while they draw.
 *
 * <p>Size: the screen in layout pixels (the frame is SceneManager.SIZE square).
 *
 * <p>Touch areas: every frame the forms register rectangles in their drawing coordinates (the Graphics' origin and
 * scale map them to the frame) with an id and a code, and optionally a TouchOption. The areas of the frame last
 * drawn are the live ones; a frame that registers none leaves none. Touches are routed through this class (it is
 * the EventQueue's router): a touch event gets the id of the area it started on as info.targetId, and a tap on an
 * area with a code hands the code to the current scene:
 * <ul>
 * <li>a code below 0x10000 is a key index: setValue(0x10000 | key, key), which presses key bit 1 &lt;&lt; key
 * (BaseForm.setValue);</li>
 * <li>any other code goes as setValue(code, code &amp; 0xFFFF): the upper 16 bits choose what is set (0x20000 the
 * selected row, 0x40000 the scroll position ...), the lower 16 bits are the value;</li>
 * <li>then the option's target code, if it has one, the same way.</li>
 * </ul>
 * A slider (TouchOption createRange) or scroll bar (TouchOption fromValues) area takes its value from where the
 * finger is, on touch down, while dragging and on the tap. A tap on an area without code or target (GameForm's
 * field layer 17) is not consumed: the scene's handleEvent gets it with the area's id.
 * The key mode (setKeyMode) makes the whole screen an area that is hit only where no other area is; it presses the
 * select key (key index 20, 0x100000).
 */
public final class ScreenInfo implements EventQueue.Router {
    /** Key index of the select key; the key mode's area presses it. */
    private static final int SELECT_KEY = 20;
    /** Option flag of an area that takes no touches (LineupForm's rows behind its confirm overlay). */
    private static final int FLAG_INACTIVE = 64;

    /**
     * Made on first use by getInstance. Quest.screenInfo holds this same object.
     */
    private static ScreenInfo instance;

    /** One touch area, in frame coordinates. */
    private static final class Area {
        int id;
        int x;
        int y;
        int w;
        int h;
        int code;
        TouchOption option;
        /** The origin and scale of the Graphics it was registered with (drawing to frame coordinates). */
        int originX;
        /**
         * 100 is the identity scale, so drawing and frame coordinates match until register sets
         * the Graphics' scale.
         */
        int scale = 100;

        boolean contains(int px, int py) {
            return px >= x && py >= y && px < x + w && py < y + h;
        }
    }

    /**
     * Kept in registration order. find walks it from the end, so an area registered later lies on
     * top of an earlier one where they overlap.
     */
    private final ArrayList<Area> areas = new ArrayList<Area>();
    private Area keyModeArea;
    /** FrameLimiter.frameCount of the frame that registered the areas. */
    private int areasFrame = -1;
    /** The area the touch in progress started on (null when it started on none). */
    private Area pressed;
    private boolean touching;

    public static synchronized ScreenInfo getInstance() {
        if (instance == null) {
            instance = new ScreenInfo();
        }
        return instance;
    }

    private ScreenInfo() {
    }

    // ---- size

    /** Width of the screen in layout pixels. */
    public int getWidth() {
        return SceneManager.SIZE;
    }

    /** Height of the screen in layout pixels. */
    public int getHeight() {
        return SceneManager.SIZE;
    }

    /** Space kept free at each side of a screen wider than 240 (30 pixels), as GameForm's header keeps it. */
    public int getSideInset() {
        // Checks the width, not the height. The 30 pixels do not depend on the screen size.
        return getWidth() > 240 ? 30 : 0;
    }

    /** Left margin of the centred 240-wide layout on the screen. */
    public int getMargin() {
        // For a 320-wide screen this is (320 - 240) / 2 = 40. The margin is negative on a screen
        // narrower than 240.
        return (getWidth() - 240) / 2;
    }

    // ---- drawing into other surfaces

    /** Starts drawing on the Graphics of an off-screen image: its state is saved and set back to the plain one. */
    public Graphics beginDraw(Graphics g) {
        // The state is saved before it is reset, so that endDraw's restore gives back the caller's
        // translate, scale and clip.
        g.save();
        g.setTranslate(0, 0);
        g.setScale(100);
        g.clearClip();
        return g;
    }

    /** Ends what beginDraw started: the Graphics gets its saved state back. */
    public void endDraw(Graphics g) {
        g.restore();
    }

    /** Shows a text to the player in a message box and waits until it is closed. */
    public void showText(String text) {
        MessageDialog dialog = new MessageDialog(0, "");
        dialog.setMessage(text);
        dialog.show();
    }

    // ---- touch state

    /** Whether a finger is on the screen. */
    public boolean isTouching() {
        return touching;
    }

    /** Whether the touch in progress started on an area with this id. */
    public boolean hasLayer(int id) {
        // Read into a local once, because route can set pressed to null on another thread between
        // the checks.
        Area a = pressed;
        return touching && a != null && a.id == id;
    }

    /** Drops the touch areas. */
    public synchronized void clear() {
        areas.clear();
        keyModeArea = null;
    }

    /** Drops the key mode (see setKeyMode). */
    public synchronized void reset() {
        keyModeArea = null;
    }

    /** Forgets the touch in progress (a new form is on top). */
    synchronized void cancelTouch() {
        pressed = null;
        touching = false;
    }

    // ---- registering areas (while drawing)

    private static int frame() {
        return FrameLimiter.getInstance().frameCount;
    }

    private synchronized void add(Area a) {
        int f = frame();
        // The first registration of a new frame drops the previous frame's areas. A frame that
        // registers none leaves the old list in place, but find ignores it because areasFrame no
        // longer matches.
        if (f != areasFrame) {
            areas.clear();
            keyModeArea = null;
            areasFrame = f;
        }
        // Only setKeyMode makes a 0 by 0 area. register raises every width and height to at least
        // 1, so its areas never land here.
        if (a.w == 0 && a.h == 0) {
            keyModeArea = a;
        } else {
            areas.add(a);
        }
    }

    /**
     * Registers the rectangle (x, y, w, h) of g's drawing coordinates, widened by the option's margins, as touch area
     * id with code (0 = none).
     */
    private static void register(Graphics g, int id, int x, int y, int w, int h, int code, TouchOption option) {
        // The margins are added in drawing coordinates, before scaling, so they grow and shrink
        // with the Graphics' scale.
        if (option != null) {
            x -= option.left;
            w += option.left + option.right;
            y -= option.top;
            h += option.top + option.bottom;
        }
        Area a = new Area();
        a.id = id;
        int scale = g.getScale();
        a.originX = g.getTranslateX();
        // Kept at 1 or more because slide divides by it.
        a.scale = Math.max(1, scale);
        // With translate 20 and scale 150, x 10 becomes 20 + 10 * 150 / 100 = 35.
        a.x = g.getTranslateX() + x * scale / 100;
        a.y = g.getTranslateY() + y * scale / 100;
        // At least 1 pixel, so a tiny area is still hit and is never taken for the key mode's 0 by
        // 0 area.
        a.w = Math.max(1, w * scale / 100);
        a.h = Math.max(1, h * scale / 100);
        a.code = code;
        a.option = option;
        getInstance().add(a);
    }

    /** Registers a touch area: id, the rectangle in g's drawing coordinates, and the code a tap hands the scene. */
    public static void addTouchArea(Graphics g, int id, int x, int y, int w, int h, int code) {
        register(g, id, x, y, w, h, code, null);
    }

    /** The same with a touch option (margins, target code, range ...). */
    public static void addTouchArea(Graphics g, int id, int x, int y, int w, int h, int code, TouchOption option) {
        register(g, id, x, y, w, h, code, option);
    }

    /**
     * Draws frame `frame` of the sprite at (x, y) and registers the frame's bounds, widened by the option's margins,
     * as touch area id with code (the arrow buttons: code 16-19 press left, up, right, down).
     */
    public static void drawArrow(Graphics g, int id, int x, int y, ClipStack sprite, int frame, int code,
            TouchOption option) {
        sprite.draw(g, x, y, frame);
        int[] b = sprite.getBounds(frame);
        register(g, id, x + b[0], y + b[1], b[2], b[3], code, option);
    }

    /** A sprite button without id or option: the page arrows (frame 0 left, 1 right; code the key index). */
    public static void drawArrow(Graphics g, int x, int y, ClipStack sprite, int frame, int code) {
        // Id 0 and no option. A tap on it still hands out its code.
        drawArrow(g, 0, x, y, sprite, frame, code, null);
    }

    /**
     * The key mode: the whole screen, where no other area is, presses the select key when tapped (with the option's
     * flags and target, if any). Set again by the frame's drawing like every other area.
     */
    public static void setKeyMode(TouchOption option) {
        // Left at 0 by 0 with no id, which add takes as the key mode area.
        Area a = new Area();
        a.code = SELECT_KEY;
        a.option = option;
        getInstance().add(a);
    }

    public static void setKeyMode() {
        setKeyMode(null);
    }

    // ---- routing the touches (game thread, from EventQueue.processEvents)

    private static boolean active(Area a) {
        return a.option == null || (a.option.flags & FLAG_INACTIVE) == 0;
    }

    /** The top-most live area under the point, the key mode's area where there is none, or null. */
    private Area find(int x, int y) {
        // Areas from an earlier frame are stale: no touch hits them.
        if (areasFrame != frame()) {
            return null;
        }
        for (int i = areas.size() - 1; i >= 0; i--) {
            Area a = areas.get(i);
            if (a.contains(x, y) && active(a)) {
                return a;
            }
        }
        // An inactive key mode area hits nothing, even where no other area is.
        return keyModeArea != null && active(keyModeArea) ? keyModeArea : null;
    }

    /** Hands a code to the current scene (see the class comment). */
    private static void deliver(int code) {
        IApplication app = IApplication.getInstance();
        Projector projector = app == null ? null : app.getProjector();
        Scene scene = projector == null ? null : projector.getCurrentScene();
        if (scene == null) {
            return;
        }
        // A code with no upper bits is a key index.
        if ((code & 0xFFFF0000) == 0) {
            scene.setValue(0x10000 | code, code);
        } else {
            scene.setValue(code, code & 0xFFFF);
        }
    }

    /**
     * A touch on a slider or scroll bar area sets its value from where the finger is. A slider (TouchOption
     * createRange, in the drawing coordinates the area was registered in) gives (x - rangeStart) * step / rangeLength,
     * 0 to step. A scroll bar (fromValues {count, visible, key}) gives the first visible row for the finger's height,
     * 0 to count - visible, and selects that row through the key as well. Returns false for other areas.
     */
    private static boolean slide(Area a, int x, int y) {
        TouchOption o = a.option;
        if (o == null) {
            return false;
        }
        if (o.rangeLength > 0) {
            // Turns the frame x back into the drawing coordinates the range was given in.
            int drawX = (x - a.originX) * 100 / a.scale;
            // The offset is clamped to 0..rangeLength before scaling, so the value stays 0..step.
            // With rangeStart 10, rangeLength 100, step 10 and drawX 60: 50 * 10 / 100 = 5.
            int value = Math.max(0, Math.min(o.rangeLength, drawX - o.rangeStart)) * o.step / o.rangeLength;
            deliver((a.code & 0xFFFF0000) | value);
        } else if (o.values != null && o.values.length >= 3) {
            // With count 20 and visible 5, the last first row is 15.
            int last = Math.max(0, o.values[0] - o.values[1]);
            // On an area 100 high, a finger 50 down gives 50 * 20 / 100 = 10. a.h is at least 1,
            // so this never divides by zero.
            int value = Math.max(0, Math.min(last, (y - a.y) * o.values[0] / a.h));
            deliver((a.code & 0xFFFF0000) | value);
            // Only the upper bits of the key are kept; the row is the same value.
            deliver((o.values[2] & 0xFFFF0000) | value);
        } else {
            return false;
        }
        if (o.target != 0) {
            deliver(o.target);
        }
        return true;
    }

    /** A tap on a: its code, then the option's target code. */
    private static void tap(Area a) {
        if (a.code != 0) {
            deliver(a.code);
        }
        if (a.option != null && a.option.target != 0) {
            deliver(a.option.target);
        }
    }

    @Override
    public synchronized boolean route(InputEvent event) {
        Area a;
        switch (event.action) {
            case InputEvent.DOWN:
                touching = true;
                pressed = find(event.x, event.y);
                a = pressed;
                if (a != null && slide(a, event.x, event.y)) {
                    event.info.targetId = a.id;
                    return true;
                }
                break;
            case InputEvent.MOVE:
                a = pressed;
                if (a != null && slide(a, event.x, event.y)) {
                    event.info.targetId = a.id;
                    return true;
                }
                break;
            case InputEvent.TAP:
                touching = false;
                // The area the touch started on wins while the finger is still inside it.
                // Otherwise the area under the release point is looked up.
                a = pressed != null && pressed.contains(event.x, event.y) ? pressed : find(event.x, event.y);
                pressed = null;
                if (a != null) {
                    event.info.targetId = a.id;
                    if (slide(a, event.x, event.y)) {
                        return true;
                    }
                    // An area with neither a code nor a target returns false: the scene's
                    // handleEvent gets the tap with targetId set.
                    if (a.code != 0 || a.option != null && a.option.target != 0) {
                        tap(a);
                        return true;
                    }
                }
                return false;
            case InputEvent.UP:
                touching = false;
                a = pressed;
                pressed = null;
                break;
            default:
                // Other actions only tag the event with the pressed area's id.
                a = pressed;
                break;
        }
        if (a != null) {
            event.info.targetId = a.id;
        }
        return false;
    }
}

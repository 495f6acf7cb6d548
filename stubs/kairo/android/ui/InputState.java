// Stand-in for the maker's framework class kairo.android.ui.InputState, written from this game's calls.
package kairo.android.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import kairo.android.input.EventInfo;
import kairo.android.input.EventQueue;
import kairo.android.input.InputEvent;

/**
 * The keys and touches of the running application, as the scenes read them once a frame.
 * A key is one bit, bit n for key n: digits 0-9 are bits 0-9, '*' 10, '#' 11 (0x800), LEFT 16 (0x10000),
 * UP 17 (0x20000), RIGHT 18 (0x40000), DOWN 19 (0x80000), SELECT 20 (0x100000), left soft key 21 (0x200000),
 * right soft key 22 (0x400000), BACK 23 (0x800000).
 * The view's key and touch callbacks (UI thread) feed it; the frame loop latches it at the start of every frame.
 */
public class InputState {

    public static final int KEY_POUND = 0x800;
    public static final int KEY_LEFT = 0x10000;
    public static final int KEY_UP = 0x20000;
    public static final int KEY_RIGHT = 0x40000;
    public static final int KEY_DOWN = 0x80000;
    public static final int KEY_SELECT = 0x100000;
    public static final int KEY_SOFT1 = 0x200000;
    public static final int KEY_SOFT2 = 0x400000;
    public static final int KEY_BACK = 0x800000;

    /** Frames a key is held before it repeats, and frames between repeats (normal and fast). */
    private static final int REPEAT_DELAY = 8;
    private static final int REPEAT_RATE = 3;
    private static final int REPEAT_RATE_FAST = 1;
    /** Layout pixels a finger must move before a touch becomes a drag; a drag this long on release is a swipe. */
    private static final int DRAG_SLOP = 4;
    private static final int SWIPE = 24;

    private static InputState instance;

    private final EventQueue queue = new EventQueue();
    private IApplication app;
    private int clearColor = 0xFF000000;
    private boolean fastRepeat;

    // Written on the UI thread.
    private int down;
    private int pendingDown;
    // The state of the current frame.
    private int ignored;
    private int held;
    private int triggered;
    private int repeated;
    private final int[] holdFrames = new int[32];

    // Touch tracking (UI thread).
    private int touchX;
    private int touchY;
    private int lastX;
    private int lastY;
    private boolean dragging;
    private float pinchDistance = -1;

    public static synchronized InputState getInstance() {
        if (instance == null) {
            instance = new InputState();
        }
        return instance;
    }

    /** Drops every press not yet handled, and the queued events. */
    public static void flush() {
        InputState s = getInstance();
        synchronized (s) {
            s.pendingDown = 0;
            s.triggered = 0;
            s.repeated = 0;
        }
        s.queue.clear(false);
    }

    /** Opens this application's page in the store, where the player can update it. */
    public static void startUpdate() {
        IApplication app = IApplication.getInstance();
        if (app != null) {
            Links.open("market://details?id=" + app.getPackageName());
        }
    }

    /** Binds the input to the application whose view delivers the keys and touches. */
    public void attach(IApplication app) {
        this.app = app;
    }

    /** Whether the view of the given application feeds this input. */
    public boolean isAttachedTo(IApplication app) {
        return this.app == app;
    }

    /** The colour the frame is cleared with before the scenes are drawn. */
    public void setClearColor(int argb) {
        this.clearColor = argb;
    }

    public int getClearColor() {
        return clearColor;
    }

    public EventQueue getEventQueue() {
        return queue;
    }

    /** The keys of this frame: the keys held down and the keys pressed since the last frame. */
    public synchronized int getKeyState() {
        return held | triggered;
    }

    /** Drops the key state and the touches; keys still held count again only after they are released. */
    public void reset() {
        clearKeys();
        clearPointers();
    }

    /** Drops the key state; keys still held count again only after they are released. */
    public synchronized void clearKeys() {
        ignored = down;
        pendingDown = 0;
        held = 0;
        triggered = 0;
        repeated = 0;
    }

    /** Drops the queued touches and the touch in progress. */
    public void clearPointers() {
        queue.clear(true);
        synchronized (this) {
            dragging = false;
            pinchDistance = -1;
        }
    }

    /** Presses the given keys once, as if pressed by the player: they count as pressed in the next frame. */
    public synchronized void setFlags(int keyBits) {
        pendingDown |= keyBits;
    }

    /** The player's input option: true selects the fast key repeat. */
    public synchronized void setOption(boolean fast) {
        this.fastRepeat = fast;
    }

    /** Went down this frame, or repeats while held. */
    public synchronized boolean isPressed(int keyMask) {
        return ((triggered | repeated) & keyMask) != 0;
    }

    /** Went down this frame (no repeat). */
    public synchronized boolean isTriggered(int keyMask) {
        return (triggered & keyMask) != 0;
    }

    /** Is held down. */
    public synchronized boolean isHeld(int keyMask) {
        return (held & keyMask) != 0;
    }

    /** Takes the keys of a new frame (called by the frame loop once a frame). */
    public synchronized void latch() {
        ignored &= down;
        triggered = pendingDown & ~ignored;
        pendingDown = 0;
        held = (down & ~ignored) | triggered;
        repeated = 0;
        int rate = fastRepeat ? REPEAT_RATE_FAST : REPEAT_RATE;
        for (int i = 0; i < 32; i++) {
            int bit = 1 << i;
            if ((triggered & bit) != 0 || (held & bit) == 0) {
                holdFrames[i] = 0;
            } else {
                int n = ++holdFrames[i];
                if (n >= REPEAT_DELAY && (n - REPEAT_DELAY) % rate == 0) {
                    repeated |= bit;
                }
            }
        }
    }

    /** The key bit of an Android key code, 0 for keys the game does not use. */
    public static int keyBit(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            return 1 << (keyCode - KeyEvent.KEYCODE_0);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_STAR:
                return 0x400;
            case KeyEvent.KEYCODE_POUND:
                return KEY_POUND;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return KEY_LEFT;
            case KeyEvent.KEYCODE_DPAD_UP:
                return KEY_UP;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return KEY_RIGHT;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return KEY_DOWN;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_SPACE:
            case KeyEvent.KEYCODE_BUTTON_A:
                return KEY_SELECT;
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SOFT_LEFT:
                return KEY_SOFT1;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                return KEY_SOFT2;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                return KEY_BACK;
            default:
                return 0;
        }
    }

    /** A key went down or up on the view (UI thread); returns false for keys the game does not use. */
    public boolean onKey(int keyCode, boolean pressed) {
        int bit = keyBit(keyCode);
        if (bit == 0) {
            return false;
        }
        synchronized (this) {
            if (pressed) {
                if ((down & bit) == 0) {
                    pendingDown |= bit;
                }
                down |= bit;
            } else {
                down &= ~bit;
            }
        }
        queue.postKey(Integer.numberOfTrailingZeros(bit), pressed);
        return true;
    }

    /**
     * A touch on the view (UI thread), with the view-to-layout mapping: layout = (view - offset) / scale.
     * Becomes InputEvents; a swipe also presses the direction key it points to.
     */
    public void onTouch(MotionEvent e, float offsetX, float offsetY, float scale) {
        int id = e.getPointerId(e.getActionIndex());
        int x = (int) ((e.getX(e.getActionIndex()) - offsetX) / scale);
        int y = (int) ((e.getY(e.getActionIndex()) - offsetY) / scale);
        InputEvent event = null;
        synchronized (this) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = lastX = x;
                    touchY = lastY = y;
                    dragging = false;
                    pinchDistance = -1;
                    event = new InputEvent(InputEvent.DOWN, x, y, 0, 0, 0, new EventInfo(0, id));
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (e.getPointerCount() == 2) {
                        pinchDistance = distance(e) / scale;
                        dragging = true;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    pinchDistance = -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (pinchDistance >= 0 && e.getPointerCount() >= 2) {
                        float d = distance(e) / scale;
                        int delta = (int) (d - pinchDistance);
                        if (delta != 0) {
                            pinchDistance += delta;
                            event = new InputEvent(InputEvent.ZOOM, x, y, 0, 0, delta, new EventInfo(0, id));
                        }
                        break;
                    }
                    if (!dragging && Math.abs(x - touchX) < DRAG_SLOP && Math.abs(y - touchY) < DRAG_SLOP) {
                        break;
                    }
                    dragging = true;
                    event = new InputEvent(InputEvent.MOVE, x, y, x - lastX, y - lastY, 0, new EventInfo(0, id));
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    if (!dragging) {
                        event = new InputEvent(InputEvent.TAP, x, y, 0, 0, 0, new EventInfo(0, id));
                    } else {
                        event = new InputEvent(InputEvent.UP, x, y, x - lastX, y - lastY, 0, new EventInfo(0, id));
                        int sx = x - touchX;
                        int sy = y - touchY;
                        if (pinchDistance < 0 && Math.max(Math.abs(sx), Math.abs(sy)) >= SWIPE) {
                            if (Math.abs(sx) > Math.abs(sy)) {
                                pendingDown |= sx < 0 ? KEY_LEFT : KEY_RIGHT;
                            } else {
                                pendingDown |= sy < 0 ? KEY_UP : KEY_DOWN;
                            }
                        }
                    }
                    dragging = false;
                    pinchDistance = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    pinchDistance = -1;
                    break;
                default:
                    break;
            }
        }
        if (event != null) {
            queue.post(event);
        }
    }

    private static float distance(MotionEvent e) {
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}

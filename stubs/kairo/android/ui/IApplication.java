// Stand-in for the maker's framework class kairo.android.ui.IApplication, written from this game's calls.
package kairo.android.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import kairo.android.display.Projector;
import kairo.android.scene.Scene;
import kairo.android.util.Localization;

/**
 * The game's Activity. onCreate shows a view with the game's frames and starts the game thread, which runs
 * mainLoop(); the view turns keys and touches into the InputState the scenes read. The 240x240 frame is shown
 * scaled to the view, with a bar under it holding the two soft-key labels (tapping one presses that soft key).
 */
public abstract class IApplication extends Activity implements Screen {

    private static volatile IApplication instance;

    private volatile int state = STATE_RUNNING;
    private volatile boolean active;
    private boolean pausedBefore;
    private GameView view;
    private Thread gameThread;

    protected IApplication() {
        instance = this;
    }

    /** The running application (the last one created). */
    public static IApplication getInstance() {
        return instance;
    }

    /** The game: runs on the game thread until the game ends. */
    protected abstract void mainLoop();

    /** What the view shows. */
    public abstract Projector getProjector();

    /** Called by the framework when the activity stops for good: the frame loop is asked to end. */
    public void requestStop() {
        getProjector().requestStop();
    }

    /** Ends the application: the activity finishes. */
    protected void exitApplication() {
        runOnUiThread(this::finish);
    }

    /** Whether the application is in the foreground. */
    public boolean isActive() {
        return active;
    }

    public int getState() {
        return state;
    }

    /** The game has started loading: the window's start-up background (splash) is dropped. */
    public void notifyStarted() {
        runOnUiThread(() -> getWindow().setBackgroundDrawable(null));
    }

    /** The current rotation of the display (android.view.Surface.ROTATION_0 .. ROTATION_270). */
    public int getRotation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    /** A new frame was painted: the view draws it. */
    public void frameReady() {
        GameView v = view;
        if (v != null) {
            v.postInvalidate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        kairo.android.resource.Resources.init(this);
        view = new GameView(this);
        setContentView(view);
        view.requestFocus();
        gameThread = new Thread(() -> {
            try {
                mainLoop();
            } finally {
                state = STATE_STOPPED;
            }
        }, "game");
        gameThread.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        state = pausedBefore ? STATE_RESUMED : STATE_RUNNING;
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
        pausedBefore = true;
        state = STATE_PAUSED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (isFinishing()) {
            requestStop();
        }
    }

    @Override
    protected void onDestroy() {
        requestStop();
        state = STATE_STOPPED;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Scene top = getProjector().getCurrentScene();
            if (top != null && !top.canLeave()) {
                moveTaskToBack(true);
                return true;
            }
        }
        if (event.getRepeatCount() == 0 && InputState.getInstance().isAttachedTo(this)
                && InputState.getInstance().onKey(keyCode, true)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (InputState.getInstance().isAttachedTo(this) && InputState.getInstance().onKey(keyCode, false)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Shows the frames and takes the touches. */
    private static final class GameView extends View {

        private final IApplication app;
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final RectF frame = new RectF();
        private int softKeyDown;

        GameView(Context context) {
            super(context);
            this.app = (IApplication) context;
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        /** Lays the frame out: the largest square above the soft-key bar, centred. */
        private float layout() {
            int w = getWidth();
            int h = getHeight();
            float bar = barHeight();
            float side = Math.max(1, Math.min(w, h - bar));
            float left = (w - side) / 2;
            float top = Math.max(0, (h - bar - side) / 2);
            frame.set(left, top, left + side, top + side);
            return side / kairo.android.scene.SceneManager.SIZE;
        }

        private float barHeight() {
            return getHeight() / 10f;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            Projector p = app.getProjector();
            if (p != null) {
                p.requestResize(w, h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xFF000000);
            Projector p = app.getProjector();
            if (p == null) {
                return;
            }
            layout();
            p.drawFrame(canvas, frame, paint);
            Scene top = p.getCurrentScene();
            if (top == null) {
                return;
            }
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setColor(0xFFFFFFFF);
            float bar = barHeight();
            text.setTextSize(bar * 0.5f);
            float y = getHeight() - bar / 2 - (text.ascent() + text.descent()) / 2;
            String left = top.getTitle();
            String right = top.getRightLabel();
            if (left != null) {
                text.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(Localization.translate(left), bar / 3, y, text);
            }
            if (right != null) {
                text.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(Localization.translate(right), getWidth() - bar / 3, y, text);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            InputState input = InputState.getInstance();
            if (!input.isAttachedTo(app)) {
                return false;
            }
            float scale = layout();
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && e.getY() >= getHeight() - barHeight()) {
                softKeyDown = e.getX() < getWidth() / 2f ? KeyEvent.KEYCODE_SOFT_LEFT : KeyEvent.KEYCODE_SOFT_RIGHT;
                input.onKey(softKeyDown, true);
                return true;
            }
            if (softKeyDown != 0) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    input.onKey(softKeyDown, false);
                    softKeyDown = 0;
                }
                return true;
            }
            input.onTouch(e, frame.left, frame.top, scale);
            return true;
        }
    }
}

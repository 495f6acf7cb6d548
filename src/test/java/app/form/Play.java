package app.form;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.formation.BattleManager;
import app.formation.BoardLayout;
import app.formation.GameCamera;
import game.GameController;
import kairo.android.scene.Scene;
import net.pelratra.android.soccer_jaL.Main;

/** The running game played as a player does: keys, soft keys and taps on its view; waits on the game thread. */
final class Play {

    final ActivityController<Main> controller;
    final GameController game;
    final FrameLimiter forms = FrameLimiter.getInstance();

    /** Starts the game as a new process does: its singletons made again (they outlive a test). */
    private Play() throws Exception {
        // Clearing each class's static instance field makes its next getInstance build a new
        // object. Every class listed must declare a field named instance, or getDeclaredField
        // throws.
        for (Class<?> c : new Class<?>[]{GameController.class, BoardLayout.class, GameCamera.class, BattleManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // setup() takes the activity through create, start and resume. The game is read only
        // afterwards, so it is the instance the activity made.
        controller = Robolectric.buildActivity(Main.class).setup();
        game = GameController.getInstance();
    }

    /** Starts the game and a new club in the first save slot, and waits for the town with no talk open. */
    static Play newClub() throws Exception {
        Play p = new Play();
        p.await(() -> p.top() instanceof PlainForm);
        // Confirms until the SubForm of mode 71 is on top. The next step reads that form's
        // cursorRow.
        p.pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, () -> p.mode() == 71);
        p.pressUntil(KeyEvent.KEYCODE_DPAD_UP, () -> ((SubForm) p.top()).cursorRow == 3);
        p.pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, () -> p.mode() != 71);
        p.toTown();
        return p;
    }

    Scene top() {
        return forms.getCurrentScene();
    }

    /** The mode of the SubForm on top, -1 for another form. */
    int mode() {
        Scene s = top();
        return s instanceof SubForm ? ((SubForm) s).mode : -1;
    }

    /** Waits up to 20 seconds for the game to reach a state. */
    void await(BooleanSupplier done) throws InterruptedException {
        // At most 2000 rounds of a main-looper idle plus a 10 ms sleep, so at least 20 seconds
        // before giving up.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a state reached on the last round
        // still passes.
        assertTrue("on top: " + top() + " " + mode(), done.getAsBoolean());
    }

    /** Lets the game run the given number of frames. */
    void frames(int n) throws InterruptedException {
        // The target frame is fixed before waiting, so frames the game runs during the wait count
        // towards it.
        int end = forms.frameCount + n;
        await(() -> forms.frameCount >= end);
    }

    /** Presses and releases a key of the device, then lets the game take it. */
    void key(int keyCode) throws InterruptedException {
        Main main = controller.get();
        // Down and up go in back to back. The three frames after them give the game thread time to
        // read the key.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(3);
    }

    /** Presses a key again every few frames until the game reaches a state (a press can fall in a flushed frame). */
    void pressUntil(int keyCode, BooleanSupplier done) throws InterruptedException {
        // At most 20 presses, each followed by 3 + 3 frames, before the 20-second await makes the
        // final check.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            key(keyCode);
            frames(3);
        }
        await(done);
    }

    /** Taps the left (menu) or right soft key in the bar under the game. */
    void softKey(boolean left) throws InterruptedException {
        View v = view();
        // The soft keys sit on the last pixel row: x = 1 for the left key, width - 1 for the
        // right.
        touch(v, MotionEvent.ACTION_DOWN, left ? 1 : v.getWidth() - 1, v.getHeight() - 1);
        touch(v, MotionEvent.ACTION_UP, left ? 1 : v.getWidth() - 1, v.getHeight() - 1);
        frames(3);
    }

    /** Taps the game at a point of its 240 x 240 layout. */
    void tap(int x, int y) throws InterruptedException {
        drag(x, y, x, y);
    }

    /** Drags a finger over the game's layout from one point to another, slowly enough to leave no swing. */
    void drag(int x1, int y1, int x2, int y2) throws InterruptedException {
        View v = view();
        // The bottom tenth of the view is the soft-key bar, and the 240 layout is a square fitted
        // above it. For a 480 x 800 view: bar 80, side 480, scale 2, left 0, top 120, so layout
        // (120, 120) lands at (240, 360).
        float bar = v.getHeight() / 10f;
        float side = Math.min(v.getWidth(), v.getHeight() - bar);
        float scale = side / 240;
        float left = (v.getWidth() - side) / 2;
        float top = Math.max(0, (v.getHeight() - bar - side) / 2);
        touch(v, MotionEvent.ACTION_DOWN, left + x1 * scale, top + y1 * scale);
        // When both points are the same, no moves are sent and it is a plain tap. Otherwise steps
        // 8 to 12 repeat the end point (n is capped at 8), so the finger rests there for a few
        // frames before lifting.
        for (int i = 1; i <= 12 && (x1 != x2 || y1 != y2); i++) {
            int n = Math.min(i, 8);
            // Integer division: each step covers an eighth of the way, rounded toward zero.
            touch(v, MotionEvent.ACTION_MOVE, left + (x1 + (x2 - x1) * n / 8) * scale, top + (y1 + (y2 - y1) * n / 8) * scale);
            frames(1);
        }
        touch(v, MotionEvent.ACTION_UP, left + x2 * scale, top + y2 * scale);
        frames(3);
    }

    /** Drags the town map until map point (x, y) is near the middle of the view. */
    void lookAt(int x, int y) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            int zoom = game.mainForm.zoomLevel;
            // The map offset times zoom/100 gives layout pixels. It is clamped to ±90 x and ±60 y
            // so both ends of the drag stay inside the layout around (120, 130).
            int dx = Math.max(-90, Math.min(90, (x - (int) GameCamera.cameraPos.x) * zoom / 100));
            int dy = Math.max(-60, Math.min(60, (y - (int) GameCamera.cameraPos.y) * zoom / 100));
            // Stops within 30 layout pixels of the middle. After 10 drags it returns without
            // failing.
            if (Math.abs(dx) < 30 && Math.abs(dy) < 30) {
                return;
            }
            // The finger moves against the offset, pulling the map point toward the middle.
            drag(120 + dx / 2, 130 - dy / 2, 120 - dx / 2, 130 + dy / 2);
        }
    }

    /** Taps the town map where the camera shows map point (x, y) (the plane walkers and plots are placed in). */
    void tapMap(int x, int y) throws InterruptedException {
        int zoom = game.mainForm.zoomLevel;
        // Screen y grows downward while map y grows upward, hence the minus. With zoom 100, camera
        // (500, 300) and point (540, 280), the tap is at (160, 140).
        tap(120 + (x - (int) GameCamera.cameraPos.x) * zoom / 100, 120 - (y - (int) GameCamera.cameraPos.y) * zoom / 100);
    }

    /** Waits for the SubForm of the given mode, reading through the talks and messages that come first. */
    void until(int mode) throws InterruptedException {
        until(() -> mode() == mode);
    }

    /** Lets the game run until it reaches a state, reading through the talks and messages that come up. */
    void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) {
            int m = mode();
            // Only modes 0, 13, 17 and 23 are confirmed. Every other form just gets a frame, so a
            // menu never receives a key here.
            if (m == 0 || m == 13 || m == 17 || m == 23) {
                key(KeyEvent.KEYCODE_DPAD_CENTER);
            } else {
                frames(1);
            }
        }
        await(done);
    }

    /** Moves the cursor of the list on top down {@code row} rows and confirms. */
    void pick(int row) throws InterruptedException {
        // Counts from wherever the cursor already is. pick(0) confirms the current row.
        for (int i = 0; i < row; i++) {
            key(KeyEvent.KEYCODE_DPAD_DOWN);
        }
        key(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** Opens the main menu with the left soft key and picks its row, then rows of the sub-menus (menus keep their cursor). */
    void menu(int... rows) throws InterruptedException {
        softKey(true);
        until(3);
        for (int row : rows) {
            SubForm menu = (SubForm) top();
            // Waits on cursorRow instead of counting presses, because a menu keeps its cursor from
            // the last visit.
            pressUntil(KeyEvent.KEYCODE_DPAD_DOWN, () -> menu.cursorRow == row);
            // Done as soon as any other form is on top.
            pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, () -> top() != menu);
        }
    }

    /** Back to the town: reads through the talks and messages and leaves the menus with the back key. */
    void toTown() throws InterruptedException {
        // At most 200 keys. The final assert checks only for a GameForm, not for mainForm mode 0.
        for (int i = 0; i < 200 && !(top() instanceof GameForm && game.mainForm.mode == 0); i++) {
            int m = mode();
            // A talk, a message or a non-SubForm form gets confirm. Any other SubForm gets back.
            key(m == 0 || m == 1 || m == 13 || m == 17 || m == 23 || m == -1 ? KeyEvent.KEYCODE_DPAD_CENTER : KeyEvent.KEYCODE_BACK);
        }
        assertTrue("on top: " + top() + " " + mode(), top() instanceof GameForm);
    }

    /** Saves what the player sees to target/name.png. */
    void screenshot(String name) throws Exception {
        // The decor view covers the whole window, soft-key bar included. The target directory must
        // exist, or FileOutputStream throws.
        View v = controller.get().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Ends the game and waits for its loop to stop. */
    void stop() throws InterruptedException {
        controller.pause().stop().destroy();
        // Waits until FrameLimiter holds no scenes, so the next test does not start while this
        // loop still runs.
        await(() -> forms.size() == 0);
    }

    private View view() {
        // The game's view is taken as the first child of the content frame.
        return ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state. The event goes back to the
        // pool after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}

package app.formation;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.form.FrameLimiter;
import app.form.SubForm;
import app.model.Upgrade;
import game.GameController;
import kairo.android.scene.Scene;
import kairo.android.ui.InputState;
import net.pelratra.android.soccer_jaL.Main;

/** What the match tests share: a new club in the town, and keys pressed frame by frame on the game thread run unpaced. */
public abstract class MatchPlay {

    protected static final int SELECT = InputState.KEY_SELECT;

    protected ActivityController<Main> app;
    protected GameController game;
    protected FrameLimiter frames;
    protected BoardLayout board;

    @Before
    public void newClubInTheTown() throws Exception {
        // A new process as far as the game knows: the singletons of the last test's game are made again.
        for (Class<?> c : new Class<?>[]{GameController.class, BoardLayout.class, GameCamera.class, BattleManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The queue is static, so rewards a previous test queued would otherwise be applied in
        // this one.
        Upgrade.eventQueue.removeAllElements();
        app = Robolectric.buildActivity(Main.class).setup();
        game = GameController.getInstance();
        frames = FrameLimiter.getInstance();
        go(0, () -> frames.getCurrentScene() == game.titleForm);
        go(SELECT, () -> top(71));
        // One frame of UP on the mode-71 form before confirming.
        press(InputState.KEY_UP);
        go(SELECT, this::town);
        board = BoardLayout.getInstance();
        // What the events give: the league and cup menus, and money.
        board.unlock(1);
        board.unlock(8);
        game.runState.funds[0] = 1000;
    }

    @After
    public void close() throws InterruptedException {
        app.pause().stop().destroy();
        go(0, () -> frames.size() == 0);
    }

    /** Presses keys for one frame. */
    protected void press(int keys) throws InterruptedException {
        int frame = frames.frameCount;
        InputState.getInstance().setFlags(keys);
        // Holds the flags until the frame count has moved by two, so at least one whole frame sees
        // them. Gives up without failing after about 5000 ms of sleeps.
        for (int i = 0; i < 5000 && frames.frameCount < frame + 2; i++) {
            // Renewed on every wait round so the loop keeps running unpaced.
            frames.setSpeed(Integer.MAX_VALUE - 1);
            Thread.sleep(1);
        }
    }

    /** A talk, news or card the game put up by itself (read through with SELECT). */
    private boolean talkOnTop() {
        Scene top = frames.getCurrentScene();
        int mode = top instanceof SubForm ? ((SubForm) top).mode : -1;
        // A longer list than the one in Play: modes 18 and 79 also count, and 23 does not.
        return mode == 0 || mode == 13 || mode == 17 || mode == 18 || mode == 79;
    }

    /** Presses keys every ten frames until the game gets there (up to a minute). */
    protected void go(int keys, BooleanSupplier there) throws InterruptedException {
        long until = System.currentTimeMillis() + 60000;
        boolean done;
        // done keeps the last check made before the deadline, so the assert does not call the
        // condition again.
        while (!(done = there.getAsBoolean()) && System.currentTimeMillis() < until) {
            // Any talk on top gets SELECT in place of keys, so keys 0 still reads through them.
            press(talkOnTop() ? SELECT : keys);
            int frame = frames.frameCount;
            // Up to 10 frames between presses, ending early once the state is reached.
            while (frames.frameCount < frame + 10 && !there.getAsBoolean() && System.currentTimeMillis() < until) {
                frames.setSpeed(Integer.MAX_VALUE - 1);
                Thread.sleep(1);
            }
        }
        assertTrue(frames.getCurrentScene() + " frame " + frames.frameCount, done);
    }

    protected boolean top(int mode) {
        Scene top = frames.getCurrentScene();
        return top instanceof SubForm && ((SubForm) top).mode == mode;
    }

    protected boolean town() {
        return frames.getCurrentScene() == game.mainForm;
    }
}

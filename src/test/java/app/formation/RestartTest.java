package app.formation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.form.FrameLimiter;
import app.form.MatchForm;
import app.form.SubForm;
import game.GameController;
import kairo.android.scene.Scene;
import kairo.android.ui.InputState;
import net.pelratra.android.soccer_jaL.Main;

/** A league match from the town: the ball leaves the pitch or goes in the net, and play comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestartTest {

    private static final int SELECT = InputState.KEY_SELECT;

    private ActivityController<Main> app;
    private FrameLimiter frames;

    private void press(int keys) throws InterruptedException {
        int frame = frames.frameCount;
        InputState.getInstance().setFlags(keys);
        for (int i = 0; i < 5000 && frames.frameCount < frame + 2; i++) {
            frames.setSpeed(Integer.MAX_VALUE - 1);
            Thread.sleep(1);
        }
    }

    private boolean top(int mode) {
        Scene top = frames.getCurrentScene();
        return top instanceof SubForm && ((SubForm) top).mode == mode;
    }

    /** Presses keys every ten frames until the game gets there (talks read through with SELECT). */
    private void go(int keys, BooleanSupplier there) throws InterruptedException {
        long until = System.currentTimeMillis() + 60000;
        boolean done;
        while (!(done = there.getAsBoolean()) && System.currentTimeMillis() < until) {
            press(top(0) || top(13) || top(17) || top(18) || top(79) ? SELECT : keys);
            int frame = frames.frameCount;
            while (frames.frameCount < frame + 10 && !there.getAsBoolean()) {
                frames.setSpeed(Integer.MAX_VALUE - 1);
                Thread.sleep(1);
            }
        }
        assertTrue(String.valueOf(frames.getCurrentScene()), done);
    }

    @After
    public void close() {
        app.pause().stop().destroy();
    }

    @Test
    public void everyRestartTheBallMakesEndsInOpenPlay() throws Exception {
        app = Robolectric.buildActivity(Main.class).setup();
        GameController game = GameController.getInstance();
        frames = FrameLimiter.getInstance();
        go(0, () -> frames.getCurrentScene() == game.rankStore);
        go(SELECT, () -> top(71));
        press(InputState.KEY_UP);
        go(SELECT, () -> frames.getCurrentScene() == game.shopStore);
        BoardLayout board = BoardLayout.getInstance();
        board.unlock(1);
        game.runState.funds[0] = 1000;
        go(InputState.KEY_SOFT1, () -> top(3));
        go(SELECT, () -> top(5));
        go(SELECT, () -> top(34));
        go(SELECT, () -> top(35));
        MatchForm match = game.matchForm;
        go(SELECT, () -> frames.getCurrentScene() == match);
        go(SELECT, () -> match.screen == 1);
        match.timing = Integer.MAX_VALUE - 1;
        BattleManager battle = board.boardState;
        // Where the ball stops after side 0 last touched it: in the goal at +z (8), over the side line (3), over the
        // end line it attacks (4, goal-area restart) and over its own end line (5).
        float[][] spots = {{0, 5, 905}, {-455, 0, 0}, {300, 0, 905}, {300, 0, -905}};
        int[] phases = {8, 3, 4, 5};
        for (int i = 0; i < spots.length; i++) {
            go(0, () -> battle.phase == 0);
            go(InputState.KEY_SOFT1, () -> top(4));
            ShotController ball = board.gameRoot;
            if (ball.owner != null) {
                ball.release(ball.owner);
            }
            ball.previousOwner = board.groups[0].units[9];
            ball.velocity.set(0, 0, 0);
            ball.acceleration.set(0, 0, 0);
            ball.position.set(spots[i][0], spots[i][1], spots[i][2]);
            int phase = phases[i];
            go(InputState.KEY_BACK, () -> battle.phase != 0);
            assertEquals(phase, battle.phase);
            int frame = frames.frameCount;
            go(0, () -> battle.phase == 0 || frames.frameCount > frame + 3000);
            assertTrue(frames.frameCount <= frame + 3000);
        }
        assertEquals(1, battle.scores[0]);
    }
}

package app.formation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.form.MatchForm;
import kairo.android.ui.InputState;

/** A league match from the town: the ball leaves the pitch or goes in the net, and play comes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestartTest extends MatchPlay {

    @Test
    public void everyRestartTheBallMakesEndsInOpenPlay() throws Exception {
        go(InputState.KEY_SOFT1, () -> top(3));
        go(SELECT, () -> top(5));
        go(SELECT, () -> top(34));
        go(SELECT, () -> top(35));
        MatchForm match = game.matchForm;
        go(SELECT, () -> frames.getCurrentScene() == match);
        go(SELECT, () -> match.screen == 1);
        // Raised on the match form before any restart is staged.
        match.timing = Integer.MAX_VALUE - 1;
        BattleManager battle = board.battle;
        // Where the ball stops after side 0 last touched it: in the goal at +z (8), over the side line (3), over the
        // end line it attacks (4, goal-area restart) and over its own end line (5).
        float[][] spots = {{0, 5, 905}, {-455, 0, 0}, {300, 0, 905}, {300, 0, -905}};
        int[] phases = {8, 3, 4, 5};
        for (int i = 0; i < spots.length; i++) {
            go(0, () -> battle.phase == 0);
            go(InputState.KEY_SOFT1, () -> top(4));
            ShotController ball = board.ball;
            // A held ball is released first, so it stops where it is placed with nobody carrying
            // it.
            if (ball.owner != null) {
                ball.release(ball.owner);
            }
            ball.previousOwner = board.groups[0].units[9];
            // With velocity and acceleration zeroed, the ball stays on the spot until play
            // resumes.
            ball.velocity.set(0, 0, 0);
            ball.acceleration.set(0, 0, 0);
            ball.position.set(spots[i][0], spots[i][1], spots[i][2]);
            int phase = phases[i];
            // BACK closes the menu. The phase that play then enters must match the spot.
            go(InputState.KEY_BACK, () -> battle.phase != 0);
            assertEquals(phase, battle.phase);
            int frame = frames.frameCount;
            // Allows up to 3000 frames for play to return to phase 0, and asserts the limit itself
            // rather than letting go time out.
            go(0, () -> battle.phase == 0 || frames.frameCount > frame + 3000);
            assertTrue(frames.frameCount <= frame + 3000);
        }
        // Only the first spot is a goal, so the club has exactly one.
        assertEquals(1, battle.scores[0]);
    }
}

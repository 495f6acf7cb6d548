package app.formation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.form.FrameLimiter;
import app.form.MatchForm;
import app.form.SubForm;
import app.model.Facility;
import app.model.Player;
import game.GameController;
import kairo.android.scene.Scene;
import kairo.android.ui.InputState;
import net.pelratra.android.soccer_jaL.Main;

/** Matches played from the town through the menus, on the game thread run unpaced. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchTest {

    private static final int SELECT = InputState.KEY_SELECT;

    private ActivityController<Main> app;
    private GameController game;
    private FrameLimiter frames;
    private BoardLayout board;

    /** Presses keys for one frame. */
    private void press(int keys) throws InterruptedException {
        int frame = frames.frameCount;
        InputState.getInstance().setFlags(keys);
        for (int i = 0; i < 5000 && frames.frameCount < frame + 2; i++) {
            frames.setSpeed(Integer.MAX_VALUE - 1);
            Thread.sleep(1);
        }
    }

    /** A talk, news or card the game put up by itself (read through with SELECT). */
    private boolean talkOnTop() {
        Scene top = frames.getCurrentScene();
        int mode = top instanceof SubForm ? ((SubForm) top).mode : -1;
        return mode == 0 || mode == 13 || mode == 17 || mode == 18 || mode == 79;
    }

    /** Presses keys every ten frames until the game gets there (up to a minute). */
    private void go(int keys, BooleanSupplier there) throws InterruptedException {
        long until = System.currentTimeMillis() + 60000;
        boolean done;
        while (!(done = there.getAsBoolean()) && System.currentTimeMillis() < until) {
            press(talkOnTop() ? SELECT : keys);
            int frame = frames.frameCount;
            while (frames.frameCount < frame + 10 && !there.getAsBoolean()) {
                frames.setSpeed(Integer.MAX_VALUE - 1);
                Thread.sleep(1);
            }
        }
        assertTrue(String.valueOf(frames.getCurrentScene()), done);
    }

    /** Opens the in-match menu, which holds the match still under it (play runs again when it closes). */
    private void hold() throws InterruptedException {
        go(InputState.KEY_SOFT1, () -> top(4));
    }

    private void resume() throws InterruptedException {
        go(InputState.KEY_BACK, () -> frames.getCurrentScene() == game.matchForm);
    }

    private boolean top(int mode) {
        Scene top = frames.getCurrentScene();
        return top instanceof SubForm && ((SubForm) top).mode == mode;
    }

    private boolean town() {
        return frames.getCurrentScene() == game.shopStore;
    }

    @Before
    public void newClubInTheTown() throws Exception {
        app = Robolectric.buildActivity(Main.class).setup();
        game = GameController.getInstance();
        frames = FrameLimiter.getInstance();
        go(0, () -> frames.getCurrentScene() == game.rankStore);
        go(SELECT, () -> top(71));
        press(InputState.KEY_UP);
        go(SELECT, this::town);
        board = BoardLayout.getInstance();
        // What the events give: the league and cup menus, money, a sponsor under contract.
        board.unlock(1);
        board.unlock(8);
        game.runState.funds[0] = 1000;
        game.playersData[0].status = 2;
    }

    @After
    public void close() {
        app.pause().stop().destroy();
    }

    /** Menu, Match, then the submenu's row: 0 league (or its table), 1 cup, 2 withdraw. */
    private void matchMenu(int row) throws InterruptedException {
        go(0, this::town);
        go(InputState.KEY_SOFT1, () -> top(3));
        go(SELECT, () -> top(5));
        for (int i = 0; i < row; i++) {
            press(InputState.KEY_DOWN);
        }
    }

    /** In the panel (kick-off or half time): SELECT on kick-off, then play runs. */
    private void kickOff() throws InterruptedException {
        MatchForm match = game.matchForm;
        go(0, () -> match.screen != 1 && frames.getCurrentScene() == match);
        go(SELECT, () -> match.screen == 1);
    }

    /** Runs the half on to its end faster: the clock jumps to the end of the half once play is open. */
    private void endHalf() throws InterruptedException {
        BattleManager battle = board.boardState;
        go(0, () -> battle.phase == 0);
        hold();
        battle.progress = BattleManager.maxProgress;
        resume();
    }

    /** A goal as the ball scores it: in the goal at -z (end 0) or +z (1), last touched by unit 9 of a side. */
    private void goal(int side, int end) throws InterruptedException {
        hold();
        board.gameRoot.previousOwner = board.groups[side].units[9];
        board.gameRoot.nextPhase = end;
        board.boardState.setMode(8);
        resume();
    }

    @Test
    public void aLeagueMatchFromTheTownIsPlayedByTheSquadInItsFormationAndTactic() throws Exception {
        matchMenu(0);
        go(SELECT, () -> top(34));
        go(SELECT, () -> top(35));
        go(SELECT, () -> board.getNextState() == 0);
        MatchForm match = game.matchForm;
        go(0, () -> frames.getCurrentScene() == match);
        // The kick-off panel: its menu, kick-off under the cursor. Formation list, then the attacking tactic.
        assertEquals(0, match.screen);
        assertEquals(0, board.mode);
        go(InputState.KEY_DOWN, () -> board.cursors[0] == 2);
        go(SELECT, () -> board.mode == 1);
        go(SELECT, () -> board.mode == 5);
        go(InputState.KEY_DOWN, () -> board.cursors[4] == 1);
        go(SELECT, () -> board.mode == 0 && frames.getCurrentScene() == match);
        go(InputState.KEY_UP, () -> board.cursors[0] == 1);
        go(SELECT, () -> match.screen == 1);
        assertEquals(1, game.tools[0].count);
        assertEquals(UnitAi.testDistances[1], board.groups[0].distance);
        for (int i = 0; i < 11; i++) {
            assertEquals(((Player) board.cards.elementAt(i)).id, board.groups[0].units[i].playerId);
        }
        // The in-match menu.
        hold();
        resume();

        // Half time: the panel again, then the ends change: the club is side 1 and attacks the goal at -z.
        BattleManager battle = board.boardState;
        endHalf();
        go(0, () -> match.screen == 6);
        assertTrue(battle.swapped);
        kickOff();
        assertEquals(0, board.groups[1].ownerIndex);
        assertEquals(battle.selectedUnits[1], board.groups[0].ownerIndex);
        for (int i = 0; i < 11; i++) {
            assertEquals(((Player) board.cards.elementAt(i)).id, board.groups[1].units[i].playerId);
        }
        Player scorer = (Player) board.cards.elementAt(9);
        int goalsBefore = scorer.statusC;
        int own = battle.scores[0];
        goal(1, 0);
        assertEquals(own + 1, battle.scores[0]);
        endHalf();

        // The result, the gate and the sponsors' money, the scorer credited, the table.
        go(0, () -> top(37));
        int month = game.runState.clock[2];
        assertEquals(match.getAmount(), board.counters2[month][0][0]);
        assertTrue(Facility.incomePerMatch() > 0);
        assertEquals(Facility.incomePerMatch(), board.counters2[month][2][0]);
        assertTrue(scorer.statusC > goalsBefore);
        go(SELECT, this::town);
        assertEquals(battle.scores[0], board.findMatchingSlot(0)[4]);
        assertEquals(battle.scores[1], board.findMatchingSlot(0)[5]);
    }
}

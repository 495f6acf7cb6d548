package app.formation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.form.MatchForm;
import app.model.Facility;
import app.model.Player;
import kairo.android.ui.InputState;

/** Matches played from the town through the menus, on the game thread run unpaced. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchTest extends MatchPlay {

    /** Opens the in-match menu, which holds the match still under it (play runs again when it closes). */
    private void hold() throws InterruptedException {
        go(InputState.KEY_SOFT1, () -> top(4));
    }

    private void resume() throws InterruptedException {
        go(InputState.KEY_BACK, () -> frames.getCurrentScene() == game.matchForm);
    }

    @Before
    public void sponsorUnderContract() {
        game.sponsors[0].status = 2;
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
        BattleManager battle = board.battle;
        go(0, () -> battle.phase == 0);
        hold();
        battle.progress = BattleManager.maxProgress;
        resume();
    }

    /** A goal as the ball scores it: in the goal at -z (end 0) or +z (1), last touched by unit 9 of a side. */
    private void goal(int side, int end) throws InterruptedException {
        hold();
        board.ball.previousOwner = board.groups[side].units[9];
        board.ball.nextPhase = end;
        board.battle.setMode(8);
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
        assertEquals(1, game.teams[0].count);
        // The camera stops at the edges of the pitch as this board projects it.
        int[] corner = new int[2];
        GameCamera.worldToScreen(GameCamera.boundsCorners[1], corner);
        assertArrayEquals(corner, game.camera.gridCorners[1]);
        assertEquals(UnitAi.testDistances[1], board.groups[0].distance);
        for (int i = 0; i < 11; i++) {
            assertEquals(((Player) board.cards.elementAt(i)).id, board.groups[0].units[i].playerId);
        }
        // The in-match menu.
        hold();
        resume();

        // Half time: the panel again, then the ends change: the club is side 1 and attacks the goal at -z.
        BattleManager battle = board.battle;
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
        assertEquals(match.getAmount(), board.monthlyLedger[month][0][0]);
        assertTrue(Facility.incomePerMatch() > 0);
        assertEquals(Facility.incomePerMatch(), board.monthlyLedger[month][2][0]);
        assertTrue(scorer.statusC > goalsBefore);
        go(SELECT, this::town);
        // The frame that closed the match form books the result after the town is back on top.
        press(0);
        assertEquals(battle.scores[0], board.findMatchingSlot(0)[4]);
        assertEquals(battle.scores[1], board.findMatchingSlot(0)[5]);
    }
}

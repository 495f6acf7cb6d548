package app.formation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.form.MatchForm;
import app.form.SubForm;
import app.model.Mission;
import app.model.Stage2;
import app.model.Upgrade;
import kairo.android.ui.InputState;

/** Leagues and cups through the match menu: joining, the table, a cup to its prize, withdrawing, the match's rewards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompetitionTest extends MatchPlay {

    /** Main menu row {@code row} from the town, then the submenu's row {@code sub} under the cursor. */
    private void menu(int row, int sub) throws InterruptedException {
        // From the town, SOFT1 opens the mode-3 main menu.
        go(InputState.KEY_BACK, this::town);
        go(InputState.KEY_SOFT1, () -> top(3));
        SubForm main = (SubForm) frames.getCurrentScene();
        // The menu keeps its cursor, so this waits on cursorRow rather than counting presses.
        go(InputState.KEY_DOWN, () -> main.cursorRow == row);
        go(SELECT, () -> frames.getCurrentScene() != main);
        SubForm menu = (SubForm) frames.getCurrentScene();
        // Leaves the cursor on sub without confirming. Callers send the SELECT themselves.
        go(InputState.KEY_DOWN, () -> menu.cursorRow == sub);
    }

    /** Match menu: 0 league (its table once joined), 1 cup, 2 withdraw. */
    private void matchMenu(int row) throws InterruptedException {
        menu(0, row);
        assertTrue(top(5));
    }

    private void joinLeague() throws InterruptedException {
        matchMenu(0);
        go(SELECT, () -> top(34));
        go(SELECT, () -> top(35));
        // getNextState is 0 once a league is joined. The cup test expects 1 after entering and 2
        // after the prize.
        go(SELECT, () -> board.getNextState() == 0);
    }

    /** Plays the match that comes up, the club scoring once in the first half: a 1-0 win. */
    private void winAMatch() throws InterruptedException {
        MatchForm match = game.matchForm;
        for (int half = 0; half < 2; half++) {
            // Keys 0 presses nothing but still reads through any talk the game puts up.
            go(0, () -> frames.getCurrentScene() == match && match.screen != 1);
            go(SELECT, () -> match.screen == 1);
            BattleManager battle = board.battle;
            go(0, () -> battle.phase == 0);
            go(InputState.KEY_SOFT1, () -> top(4));
            if (half == 0) {
                // A goal as the ball scores it: in the goal at +z, which the club attacks in the first half.
                board.ball.previousOwner = board.groups[0].units[9];
                board.ball.nextPhase = 1;
                battle.setMode(8);
            }
            // Set while the in-match menu holds play, so the half ends as soon as play resumes.
            battle.progress = BattleManager.maxProgress;
            go(InputState.KEY_BACK, () -> frames.getCurrentScene() == match);
        }
        go(0, () -> top(37));
        assertEquals(1, board.battle.scores[0]);
        assertEquals(0, board.battle.scores[1]);
    }

    @Test
    public void aLeagueIsJoinedAndItsTableListsItsTeams() throws Exception {
        joinLeague();
        Mission league = game.leagues[board.leagueIndex];
        matchMenu(0);
        go(SELECT, () -> top(33));
        int[] teams = new int[board.cellTypes.length];
        for (int i = 0; i < teams.length; i++) {
            // Element 8 of the slot found for each row's first cell type indexes game.teams.
            teams[i] = game.teams[board.findMatchingSlot(board.cellTypes[i][0])[8]].id;
        }
        // A copy, so sorting leaves the league's own order untouched.
        int[] expected = league.scores.clone();
        // Sorting both sides compares the teams without regard to table order.
        Arrays.sort(teams);
        Arrays.sort(expected);
        assertTrue(Arrays.toString(teams), Arrays.equals(expected, teams));
    }

    @Test
    public void aCupIsEnteredAndWonWithItsPrizeBooked() throws Exception {
        matchMenu(1);
        go(SELECT, () -> top(58));
        go(SELECT, () -> top(59));
        go(SELECT, () -> board.getNextState() == 1);
        Stage2 cup = game.questMatches[board.cupIndex];
        winAMatch();
        MatchForm match = game.matchForm;
        // Read while the result is up, before SELECT moves on and books the prize.
        int month = game.runState.clock[2];
        int gate = match.getAmount();
        go(SELECT, () -> top(38));
        assertEquals(2, board.getNextState());
        // The ledger entry for the month holds the gate plus the cup's minScore.
        assertEquals(gate + cup.minScore, board.monthlyLedger[month][0][0]);
    }

    @Test
    public void aRunningCompetitionIsWithdrawnFrom() throws Exception {
        joinLeague();
        // A week of the two to the first match day goes by.
        go(0, () -> board.cursorIndex == 1);
        matchMenu(2);
        go(SELECT, () -> top(1));
        // Closing the question may leave either the match menu or the town on top.
        go(SELECT, () -> top(5) || town());
        // The match menu withdraws in its next frame, once the question has closed.
        press(0);
        assertEquals(2, board.getNextState());
        // The weeks to the next competition's first match count from its entry.
        assertEquals(0, board.cursorIndex);
    }

    @Test
    public void aWonMatchGivesItsRewardWithAPopupAndTheClubHistoryShowsIt() throws Exception {
        joinLeague();
        int fans = board.counters[0];
        winAMatch();
        // The rewards the match reached, queued for the town: {text, width, values, mode, players, flag}.
        int gain = 0;
        for (Object e : Upgrade.eventQueue) {
            // Adds values[0] of every queued reward.
            gain += ((int[]) ((Object[]) e)[2])[0];
        }
        Upgrade reward = null;
        for (Upgrade u : game.fanBonuses) {
            // Takes the last fan bonus with category 0 in state 1, chosen before the town applies
            // the queue.
            reward = u.category == 0 && u.state == 1 ? u : reward;
        }
        assertTrue(gain > 0);
        go(SELECT, this::town);
        // The town takes a queued reward once the popups before it are gone: its text shows as a popup, its values apply.
        go(0, () -> Upgrade.eventQueue.isEmpty());
        assertEquals(fans + gain, board.counters[0]);
        menu(4, 2);
        go(SELECT, () -> top(77));
        assertTrue(kairo.android.util.BitFlags.has(reward.flags, 4));
    }
}

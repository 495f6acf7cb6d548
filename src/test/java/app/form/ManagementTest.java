/*
 * Exercises the club's menus on a fresh club from Play.newClub, stopped again after each test.
 * Each test unlocks the menu bits it needs on the BoardLayout, opens a main-menu row through play,
 * waits for forms by mode number, picks rows, and checks the funds, the board's bonus points or
 * the record the step should change. Several tests first read the price or the current level off
 * the record on offer, then assert the exact difference once the paying step has run. The last
 * three tests check refusals: no money, a full squad, and a cup during a league.
 */
package app.form;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.formation.BoardLayout;
import app.formation.Geometry;
import app.model.Facility;
import app.model.FoodRecord;
import app.model.Mission;
import app.model.PetRecord;
import app.model.Player;
import app.model.TrainingRecord;
import app.model.Unit;

/** The club's management through its menus: practice, activities, signings, research, sponsors, the team. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManagementTest {

    /** Rows of the main menu. The club-management menu lists one row per unlocked bit (16, 2, 4, 32 in that order). */
    private static final int MATCH = 0, PRACTICE = 1, CLUB = 2, TEAM = 3;

    /**
     * Created anew in start for each test; its game and scene stack are what every check reads.
     */
    private Play play;
    private BoardLayout board;

    @Before
    public void start() throws Exception {
        play = Play.newClub();
        board = BoardLayout.getInstance();
    }

    @After
    public void stop() throws Exception {
        play.stop();
    }

    private int resource(int kind) {
        // The bonus points of one kind; records name the kind they pay in, such as rewardA, extra
        // or decay.
        return board.bonuses[kind];
    }

    private long funds() {
        return play.game.runState.funds[0];
    }

    private SubForm form() {
        return (SubForm) play.top();
    }

    /** Presses select until the form of the given mode is gone (a mini-game or an animation runs to its end). */
    private void playThrough(int mode) throws InterruptedException {
        // Select is pressed at most 400 times, so a form that never closes leaves the test's
        // asserts to fail rather than hanging.
        for (int i = 0; i < 400 && play.mode() == mode; i++) {
            play.key(KeyEvent.KEYCODE_DPAD_CENTER);
        }
    }

    @Test
    public void specialPracticeSpendsTheCourseCostAndTrainsTheChosenPlayer() throws Exception {
        play.menu(PRACTICE);
        play.until(45);
        play.pick(0);
        play.until(47);
        play.pick(0);
        play.until(45);
        // The player is read before the course is chosen, from the index the practice screen holds
        // in counters[0].
        Player player = play.game.players[TrainingRecord.counters[0]];
        play.key(KeyEvent.KEYCODE_DPAD_DOWN);
        play.pick(0);
        play.until(46);
        play.pick(0);
        play.until(45);
        TrainingRecord course = play.game.trainings[TrainingRecord.counter];
        int points = resource(course.rewardA);
        int[] bonus = player.trainingBonus.clone();
        play.pick(0);
        play.until(49);
        // Choosing the course takes its cost, rewardB, from the points of kind rewardA as soon as
        // the form of mode 49 opens.
        assertEquals(points - course.rewardB, resource(course.rewardA));
        playThrough(49);
        for (int i = 0; i < bonus.length; i++) {
            // Each bonus slot grows by the matching entry of row 0 of trainingB once the practice
            // has played through.
            bonus[i] += TrainingRecord.trainingB[0][i];
        }
        assertArrayEquals(bonus, player.trainingBonus);
    }

    /** The first activity on offer (phase 1) with or without a ticket price, and its row in the list (phases 1, 2). */
    private Unit activity(boolean ticketPrice, int[] row) {
        // Only activities whose phase isn't 0 take a row in the list, so r counts those; for
        // phases 0, 2, 1 the third activity is returned with row 1.
        int r = 0;
        for (Unit u : play.game.fanActs) {
            // minLevel 0 marks an activity without a ticket price, so the comparison with the flag
            // picks the requested kind.
            if (u.phase == 1 && (u.minLevel == 0) == ticketPrice) {
                row[0] = r;
                return u;
            }
            r += u.phase != 0 ? 1 : 0;
        }
        throw new AssertionError("no activity");
    }

    @Test
    public void aCommunityActivityIsPaidAndStartsAndTheTicketPriceCanBeRaised() throws Exception {
        board.unlock(2);
        // Every kind gets 500 points so the activity can be paid whatever kind it uses.
        java.util.Arrays.fill(board.bonuses, 500);
        play.menu(CLUB, 0);
        play.until(39);
        int[] row = new int[1];
        Unit act = activity(false, row);
        int points = resource(act.extra);
        play.pick(row[0]);
        play.until(40);
        play.pick(0);
        play.until(() -> act.phase == 2);
        // The expected price comes from the activity's rank on the scale 0 to 6, through
        // Geometry.interpolate between its two side counts.
        int price = Geometry.interpolate(act.rank, 0, 6, act.sideCounts[0], act.sideCounts[1], true);
        assertEquals(points - price, resource(act.extra));

        play.toTown();
        play.menu(CLUB, 0);
        play.until(39);
        activity(true, row);
        int ticket = board.ticketPrice;
        play.pick(row[0]);
        play.until(40);
        play.pick(0);
        play.until(68);
        play.key(KeyEvent.KEYCODE_DPAD_LEFT);
        play.pick(0);
        play.until(1);
        play.pick(0);
        play.await(() -> play.mode() != 68 && play.mode() != 1);
        // One left press on the form of mode 68 raises the ticket price by 1000.
        assertEquals(ticket + 1000, board.ticketPrice);
    }

    @Test
    public void aPlayerIsAcquiredAfterTheFeeAndANegotiation() throws Exception {
        board.unlock(16);
        long funds = funds();
        FoodRecord offer = null;
        // Walking backward while overwriting keeps the lowest-index offer in phase 1; if none is
        // in phase 1 offer stays null and the test fails on its first use.
        for (int i = play.game.tradePlayers.length - 1; i >= 0; i--) {
            offer = play.game.tradePlayers[i].phase == 1 ? play.game.tradePlayers[i] : offer;
        }
        play.menu(CLUB, 0);
        play.until(53);
        play.pick(0);
        play.until(54);
        Player player = play.game.players[offer.bonus];
        play.pick(0);
        play.until(55);
        // The fee, durationA, is taken when the negotiation form of mode 55 opens, before its
        // outcome is known.
        assertEquals(funds - offer.durationA, funds());
        playThrough(55);
        // The negotiation's result depends on statTotals[3], so the test follows whichever outcome
        // it produced and checks that the squad matches it.
        boolean signed = BoardLayout.statTotals[3] >= 100;
        if (signed) {
            play.until(56);
            play.frames(50);
            play.pick(0);
        }
        play.frames(5);
        assertEquals(signed, board.cards.contains(player));
    }

    @Test
    public void researchingAFacilityTypePaysAndRaisesItsLevel() throws Exception {
        board.unlock(4);
        long funds = funds();
        play.menu(CLUB, 0);
        play.until(60);
        play.pick(0);
        play.until(63);
        // Read before the pick, while selectedIndex still names the facility type on the cursor.
        PetRecord type = play.game.tenants[form().selectedIndex];
        int level = type.level;
        play.pick(0);
        play.until(() -> play.top() instanceof GameForm);
        // widthP is the research cost, taken once the GameForm is on top.
        assertEquals(funds - type.widthP, funds());
        play.until(64);
        playThrough(64);
        assertEquals(level + 1, type.level);
    }

    @Test
    public void aSponsorIsSignedWhenItsNegotiationReaches100() throws Exception {
        board.unlock(32);
        Facility sponsor = null;
        for (int i = play.game.sponsors.length - 1; i >= 0; i--) {
            // As with the transfer offers, this keeps the first sponsor with status 1.
            sponsor = play.game.sponsors[i].status == 1 ? play.game.sponsors[i] : sponsor;
        }
        play.menu(CLUB, 0);
        play.until(42);
        play.pick(0);
        play.until(43);
        int points = resource(sponsor.decay);
        play.pick(0);
        play.until(44);
        assertEquals(points - sponsor.interval, resource(sponsor.decay));
        playThrough(44);
        // Status 2 means signed when the negotiation reached 100; otherwise the sponsor stays at
        // status 1.
        assertEquals(BoardLayout.statTotals[3] >= 100 ? 2 : 1, sponsor.status);
    }

    @Test
    public void formationTacticAndTheSquadListAreChosenInTeamFormation() throws Exception {
        play.menu(TEAM);
        play.until(26);
        play.key(KeyEvent.KEYCODE_DPAD_CENTER);
        play.until(() -> board.mode == 1);
        play.key(KeyEvent.KEYCODE_DPAD_CENTER);
        play.until(() -> board.mode == 5);
        play.pick(1);
        assertEquals(1, board.kindIndex);
        // The chosen stage is the one at the board's second cursor, and its id becomes the current
        // index.
        assertEquals(((app.model.Stage) board.entries.elementAt(board.cursors[1])).id, board.currentIndex);

        play.until(26);
        play.until(() -> board.mode == 0);
        play.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        play.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        play.key(KeyEvent.KEYCODE_DPAD_CENTER);
        play.until(27);
        play.pick(1);
        play.until(30);
        assertSame(board.cards.elementAt(1), form().selectedPlayer);
    }

    @Test
    public void paymentsNeedTheMoneyOrPointsThere() throws Exception {
        // With zero funds the research attempt must end at a talk of mode 0 and take nothing.
        play.game.runState.funds[0] = 0;
        board.unlock(4);
        play.menu(CLUB, 0);
        play.until(60);
        play.pick(0);
        play.until(63);
        play.pick(0);
        play.until(0);
        assertEquals(0, funds());

        play.toTown();
        // With every kind of point at zero, choosing the course must leave TrainingRecord.counter
        // as it was.
        java.util.Arrays.fill(board.bonuses, 0);
        play.menu(PRACTICE);
        play.until(45);
        play.key(KeyEvent.KEYCODE_DPAD_DOWN);
        play.pick(0);
        play.until(46);
        int course = TrainingRecord.counter;
        play.pick(0);
        play.until(0);
        assertEquals(course, TrainingRecord.counter);
    }

    @Test
    public void noPlayerIsAcquiredWithThirtyInTheSquad() throws Exception {
        board.unlock(16);
        for (int i = 0; board.cards.size() < 30; i++) {
            // Signs players by index until the squad holds 30, the size at which acquisitions are
            // refused.
            Player.selectPlayer(i);
        }
        play.menu(CLUB, 0);
        // The refusal is a talk over the club-management menu, which stays: no acquisition list opens.
        play.until(0);
        play.until(7);
        assertEquals(30, board.cards.size());
    }

    @Test
    public void aCupCannotBeEnteredDuringALeague() throws Exception {
        board.unlock(1);
        board.unlock(8);
        long funds = funds();
        play.menu(MATCH, 0);
        play.until(34);
        Mission league = null;
        for (Mission m : play.game.leagues) {
            // Walking forward keeps the last league in phase 1, whose entry fee, limit, is checked
            // below.
            league = m.phase == 1 ? m : league;
        }
        play.pick(0);
        play.until(35);
        play.pick(0);
        play.until(() -> board.getNextState() == 0);
        assertEquals(funds - league.limit, funds());

        play.toTown();
        play.menu(MATCH, 1);
        // The cup list closes at once with a talk naming the league, back to the match menu.
        play.until(0);
        play.until(5);
        // After the refusal the board's next state is still 0, as set when the league was entered.
        assertEquals(0, board.getNextState());
    }
}

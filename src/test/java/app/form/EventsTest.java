/*
 * Drives a new club forward from the title screen under Robolectric, with native graphics, by
 * setting InputState key flags and polling the FrameLimiter's scene stack and frame count from the
 * test thread. newClub boots Main, waits for the title PlainForm, sets the limiter's speed to 1000
 * and picks row 3 of the mode-71 form, and is done once a run state exists and the game's main
 * form is the second scene. Each test then lets time run through play, which answers talks, news
 * and cards with select, and checks the clock, the ledger, visited events, popups and flags. close
 * destroys the activity, waits until no scene is left and resets the static step and main form
 * that outlive it.
 */
package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.formation.BoardLayout;
import game.GameController;
import kairo.android.scene.Scene;
import kairo.android.ui.InputState;
import kairo.android.util.Localization;
import net.pelratra.android.soccer_jaL.Main;

/** A new club played forward from the title: its weeks, events, unlocks, year end and the trial's end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest {

    /**
     * Rebuilt for each test by newClub; close pauses, stops and destroys it.
     */
    private ActivityController<Main> controller;
    private GameController game;
    private FrameLimiter frames;

    /**
     * Polls every 10 ms for up to 6000 rounds, about a minute, because a month or a year of game
     * time can take that long.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // On timeout the message from state() lists the scene stack, the week and the stored error
        // text, which shows where the game stopped.
        assertTrue(state(), done.getAsBoolean());
    }

    private String state() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; frames != null && i < frames.size(); i++) {
            Scene s = frames.getScene(i);
            // A SubForm is shown with its mode number, the same number form(int) and the tests
            // match on.
            sb.append(s.getClass().getSimpleName()).append(s instanceof SubForm ? ":" + ((SubForm) s).mode : "").append(' ');
        }
        return sb + (game != null && game.runState != null ? " week " + week() : "") + (game != null && game.currentState != null ? game.currentState.texts[10] : "");
    }

    /** Presses keys as the player does and waits until two frames have taken them. */
    private void press(int keys) throws InterruptedException {
        // Reading the count before setting the flags means the wait cannot pass on a frame that
        // began before the key was set.
        int frame = frames.frameCount;
        InputState.getInstance().setFlags(keys);
        // Waiting for more than one new frame lets a frame read the flags before the next press
        // replaces them.
        await(() -> frames.frameCount > frame + 1);
    }

    /** Presses the key until done, as a player tries again when a screen has not taken the key yet. */
    private void pressUntil(int keys, BooleanSupplier done) throws InterruptedException {
        // At most 50 presses, each waiting its own two frames, so a screen that never reacts fails
        // at the assert below instead of hanging.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            press(keys);
        }
        assertTrue(state(), done.getAsBoolean());
    }

    private Scene top() {
        return frames.getCurrentScene();
    }

    private SubForm form(int mode) {
        Scene s = top();
        // Gives null both when the top scene isn't a SubForm and when its mode differs, so callers
        // can test for null either way.
        return s instanceof SubForm && ((SubForm) s).mode == mode ? (SubForm) s : null;
    }

    private int week() {
        int[] c = game.runState.clock;
        // Counts 4 weeks to a month and 12 months to a step of clock[1]; for example clock {_, 1,
        // 2, 3} gives (12 + 2) * 4 + 3 = 59.
        return (c[1] * 12 + c[2]) * 4 + c[3];
    }

    /** Lets the club's time run, reading every talk, news and event card that comes up, until done. */
    private void play(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 20000 && !done.getAsBoolean(); i++) {
            // Only forms of modes 0, 13 and 17 are pressed through; on any other screen the loop
            // just sleeps, so a menu on top stops the club until done fails or the test moves on.
            if (form(0) != null || form(13) != null || form(17) != null) {
                press(InputState.KEY_SELECT);
            } else {
                // The short sleep lets the game thread run between checks without pressing keys
                // the current screen wouldn't take.
                Thread.sleep(5);
            }
        }
        assertTrue(state(), done.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    private String popups() throws Exception {
        // The popup queue is a private Vector of Object[] entries, read through reflection; only
        // element 0 of each entry is collected, one per line.
        Field f = GameController.class.getDeclaredField("popups");
        f.setAccessible(true);
        StringBuilder sb = new StringBuilder();
        for (Object p : (Vector<Object>) f.get(game)) {
            sb.append(((Object[]) p)[0]).append('\n');
        }
        return sb.toString();
    }

    @Before
    public void newClub() throws Exception {
        controller = Robolectric.buildActivity(Main.class).setup();
        frames = FrameLimiter.getInstance();
        await(() -> frames.size() > 0 && top() instanceof PlainForm);
        game = GameController.getInstance();
        // The speed is set only after the title appears, because the limiter is read from the
        // scene stack the activity builds.
        frames.setSpeed(1000);
        pressUntil(InputState.KEY_SELECT, () -> form(71) != null);
        pressUntil(InputState.KEY_UP, () -> form(71).cursorRow == 3);
        press(InputState.KEY_SELECT);
        // getScene(1) being the main form marks the club as started; the scene at index 0 stays
        // below it.
        await(() -> game.runState != null && frames.size() > 1 && frames.getScene(1) == game.mainForm);
    }

    @After
    public void close() throws InterruptedException {
        controller.pause().stop().destroy();
        await(() -> frames.size() == 0);
        // timeStep is static and some tests set it to 10800, so it goes back to 30 here before the
        // next test's club starts.
        GameController.timeStep = 30;
        // The game's objects outlive the activity in this test process: the next club gets a main form of its own.
        GameController.getInstance().mainForm = null;
    }

    @Test
    public void theClubsWeeksAndMonthsPassWithUpkeepSalaryAndIncomeBooked() throws Exception {
        // Month 1's books and month 0's plot income, as they stand when the club starts.
        int[][][] books = BoardLayout.getInstance().monthlyLedger;
        // Indices follow the ledger's layout as month, line, column; the values are copies, so the
        // asserts below compare them with what the same cells hold after five weeks.
        int salary = books[1][3][1];
        int upkeep = books[1][1][1];
        int income = books[0][1][0];
        long funds = game.runState.funds[0];
        play(() -> week() == 5);
        // The salary line must grow by exactly the bound of the supervisor the board currently has
        // selected.
        assertEquals(game.supervisors[BoardLayout.getInstance().supervisorIndex].getBound(), books[1][3][1] - salary);
        assertTrue(books[1][1][1] > upkeep);
        assertTrue(books[0][1][0] > income);
        assertTrue(game.runState.funds[0] != funds);
    }

    @Test
    public void anEventFiresItsTalkItsCardAndItsPopup() throws Exception {
        await(() -> form(0) != null);
        // Field 3 of the tab-separated entry 20 in the string table is the first line of the talk
        // that opens the event.
        assertEquals(GameController.stringTable[20].split("\t")[3], form(0).lines[0]);
        pressUntil(InputState.KEY_SELECT, () -> form(13) != null);
        // A larger time step makes the weeks pass faster so event 21 is reached within play's
        // limit.
        GameController.timeStep = 10800;
        play(() -> game.hasVisited(21) && top() == game.mainForm);
        assertTrue(popups().contains(game.leagues[0].name));
        assertTrue(BoardLayout.getInstance().hasFlag(1));
    }

    @Test
    public void theMenusUnlockAsTheClubProgresses() throws Exception {
        await(() -> form(0) != null);
        play(() -> top() == game.mainForm);
        pressUntil(InputState.KEY_SOFT1, () -> form(3) != null);
        // Selecting the first club menu row opens event 152's talk; play then reads it until the
        // menu of mode 3 is back.
        pressUntil(InputState.KEY_SELECT, () -> game.hasVisited(152));
        play(() -> form(3) != null);
        pressUntil(InputState.KEY_BACK, () -> top() == game.mainForm);
        GameController.timeStep = 10800;
        play(() -> game.hasVisited(26) && top() == game.mainForm);
        // After event 26 the board's bonus is 63, and the second row of the club menu then leads
        // to the form of mode 5.
        assertEquals(63, BoardLayout.getInstance().bonus);
        pressUntil(InputState.KEY_SOFT1, () -> form(3) != null);
        pressUntil(InputState.KEY_SELECT, () -> form(5) != null);
    }

    @Test
    public void theYearEndReleasesAPlayerThenOffersTheManagersContract() throws Exception {
        GameController.timeStep = 10800;
        play(() -> form(72) != null);
        assertTrue(game.hasVisited(110));
        pressUntil(InputState.KEY_SELECT, () -> form(72) == null);
        play(() -> form(31) != null);
        // The first player of the list is released (select, then "yes").
        java.util.Vector<?> squad = BoardLayout.getInstance().cards;
        int size = squad.size();
        // Select is repeated until the squad has one fewer card, which covers the first select and
        // the confirming yes.
        pressUntil(InputState.KEY_SELECT, () -> squad.size() == size - 1);
        // The talk read, the release question comes back; "back" ends the releases.
        play(() -> form(72) != null);
        pressUntil(InputState.KEY_BACK, () -> form(72) == null);
        // Ending the releases leads on to the contract offer of mode 52, and event 28 must have
        // been visited by then.
        play(() -> form(52) != null);
        assertTrue(game.hasVisited(28));
    }

    @Test
    public void theTrialEndsAtYearTwoWithItsStoreLink() throws Exception {
        GameController.timeStep = 10800;
        play(() -> form(72) != null);
        pressUntil(InputState.KEY_BACK, () -> form(72) == null);
        play(() -> form(52) != null);
        // Row 1 of the contract form is chosen before select.
        pressUntil(InputState.KEY_RIGHT, () -> form(52).cursorRow == 1);
        pressUntil(InputState.KEY_SELECT, () -> form(52) == null);
        // The four closing texts come up in order at the first month change of year 2.
        String[] texts = {"\u304a\u3064\u304b\u308c\u3055\u307e\u3067\u3057\u305f\u3002<br>\u3053\u3053\u3067\u4f53\u9a13\u7248\u306f\u7d42\u4e86\u3068\u306a\u308a\u307e\u3059",
                "\u306a\u304a\u88fd\u54c1\u7248\u3067\u306f\u5e74\u6570\u5236\u9650\u306a\u304f\u5fc3\u3086\u304f\u307e\u3067\u30b2\u30fc\u30e0\u304c\u904a\u3079\u3001\u7d20\u6575\u306a\u30b5\u30c3\u30ab\u30fc\u30c1\u30fc\u30e0\u3092\u904b\u55b6\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u3059\u3002",
                "\u3053\u306e\u3042\u3068\u6b63\u5f0f\u7248\u306e\u30b5\u30a4\u30c8\u306b\u30a2\u30af\u30bb\u30b9\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u3059\u3002",
                "\u305d\u308c\u3067\u306f\u307e\u305f\u4f1a\u3044\u307e\u3057\u3087\u3046\u3002"};
        // Each closing text is translated first because the shown lines are localized, and each
        // must appear while clock[1] is still 1.
        for (String text : texts) {
            String shown = Localization.translate(text);
            play(() -> form(0) != null && form(0).lines[0].equals(shown));
            assertEquals(1, game.runState.clock[1]);
        }
        // The last text opens the store page; the activity Robolectric records as started holds
        // the market link asserted below.
        play(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        int[] clock = game.runState.clock.clone();
        press(InputState.KEY_SELECT);
        press(InputState.KEY_SOFT1);
        // Same sum as week(), written as 48 weeks per clock[1] step, so pressing select and soft1
        // here must not have moved the clock.
        assertEquals(clock[1] * 48 + clock[2] * 4 + clock[3], week());
        assertTrue(top() == game.mainForm);
    }
}

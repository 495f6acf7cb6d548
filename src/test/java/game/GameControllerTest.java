/*
 * Robolectric tests of GameController, each starting from a freshly created save: one checks that
 * a value set on a SubForm comes back from the save after the in-memory state is dropped, the
 * other that payments are limited by funds and booked in the monthly ledger.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.form.SubForm;
import app.formation.BoardLayout;
import kairo.android.resource.Resources;

@RunWith(RobolectricTestRunner.class)
public class GameControllerTest {

    private GameController game;

    @Before
    public void setUp() {
        // Must run before any save call: without a Context, store 0 has no folder and every record
        // access throws IOException.
        Resources.init(RuntimeEnvironment.getApplication());
        game = GameController.getInstance();
        game.createSaveData();
    }

    @Test
    public void settingsChangedOnTheSettingsScreenSurviveARestart() throws Exception {
        SubForm settings = new SubForm(14);
        settings.initialize();
        settings.setValue(0x80000, 5);
        game.save();
        // Dropping the in-memory state makes the next two assertions depend on hasSaveData()
        // reading the record back.
        game.currentState = null;
        assertTrue(game.hasSaveData());
        assertEquals(5, game.currentState.values[3]);
    }

    @Test
    public void paymentsNeedTheMoneyAndAreBookedAsThisMonthsExpense() throws Exception {
        game.startNewGame(0, "FC Test");
        game.runState.funds[0] = 100;
        game.runState.clock[2] = 3;
        // Spending exactly the funds is allowed, one more is not.
        assertTrue(game.canAfford(100));
        assertFalse(game.canAfford(101));
        // Index 3 matches clock[2] set above; reading it before spending keeps the check
        // independent of earlier entries.
        int before = BoardLayout.getInstance().monthlyLedger[3][1][1];
        game.spend(40, 1);
        assertEquals(60, game.runState.funds[0]);
        assertEquals(before + 40, BoardLayout.getInstance().monthlyLedger[3][1][1]);
    }
}

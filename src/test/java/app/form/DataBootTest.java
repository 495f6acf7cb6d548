package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.formation.BoardLayout;
import app.model.Mission;
import app.model.PetRecord;
import app.model.Stage2;
import game.GameController;
import net.pelratra.android.soccer_jaL.Main;

@RunWith(RobolectricTestRunner.class)
public class DataBootTest {

    /** Waits up to sixty seconds for the game thread to reach a state. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void bootReadsEveryTableOfEntry6AndOpensTheTitle() throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        await(() -> FrameLimiter.getInstance().getScene(0) instanceof PlainForm);
        GameController game = GameController.getInstance();

        assertEquals(113, game.players.length);
        assertEquals(18, game.tools.length);
        assertEquals(5, game.teams.length);
        assertEquals(4, game.cards.length);
        assertEquals(7, game.buildings.length);
        assertEquals(5, game.playersData.length);
        assertEquals(22, game.fanBonuses.length);
        assertEquals(4, game.itemsData.length);
        assertEquals(11, game.toolsData.length);
        assertEquals(91, game.staffData.length);
        assertEquals(6, game.trainings.length);
        assertEquals(3, game.roomsData.length);
        // The files after the line tables were read too (the last one is talk_specialChara).
        assertNotNull(game.slotsArray);
        assertNotNull(BoardLayout.getInstance().bannerIds);

        // indexSlots filled both match sides with 11 players each.
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 11; i++) {
                assertNotNull(BoardLayout.getInstance().cellGrid[side][i]);
            }
        }
        int squad = 0;
        for (int i = 0; i < game.players.length; i++) {
            assertEquals(i, game.players[i].id);
            squad += game.players[i].flags & 1;
        }
        assertTrue(squad >= 11 && squad <= 30);
        for (int k = 0; k < game.staffData.length; k++) {
            assertEquals(22 + k, game.staffData[k].bonus);
        }
        // Leagues: even team counts including the club; a cup with several rounds.
        for (Mission league : game.roomsData) {
            assertEquals(0, league.scores.length % 2);
            assertTrue(java.util.Arrays.stream(league.scores).anyMatch(id -> id == 0));
        }
        boolean rounds = false;
        for (Stage2 cup : game.itemsData) {
            rounds |= cup.slots.length > 1;
        }
        assertTrue(rounds);
        // The three special buildings are rows of their own, apart from the ordinary row 0.
        assertTrue(PetRecord.foodIndex > 0 && PetRecord.playIndex > 0 && PetRecord.restIndex > 0);
        controller.pause().stop().destroy();
    }
}

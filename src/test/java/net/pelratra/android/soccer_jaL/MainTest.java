package net.pelratra.android.soccer_jaL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.form.FrameLimiter;
import app.form.PlainForm;
import app.formation.BoardLayout;
import app.formation.StageMap;
import game.GameController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Waits up to sixty seconds for the game thread to reach a state. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms so the test goes on as soon as the state is reached; 6000 × 10 ms
        // gives the sixty seconds, plus the time the checks take.
        for (int i = 0; i < 6000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a timeout fails the test instead of passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    /** Boot to the title: the launcher starts Main, the boot creates the system save, reads every table, texture set and map. */
    @Test
    public void launcherBootsThroughEveryTableTextureSetAndMapToTheTitle() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());

        // setup() takes the activity through create, start and resume; the game runs on its own
        // thread, hence the wait below.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launch).setup();
        await(() -> FrameLimiter.getInstance().getCurrentScene() instanceof PlainForm);
        // Checks length, not existence: a record can exist empty, so only a written system save
        // passes.
        assertTrue(new File(context.getFilesDir(), "store0/0").length() > 0);
        GameController game = GameController.getInstance();
        assertTrue(game.hasSaveData());

        // The last tables of entry 6 were read (one try block: a failure leaves every later file unread).
        assertNotNull(game.eventRows);
        assertNotNull(BoardLayout.getInstance().bannerIds);
        // indexSlots filled both match sides with 11 players each.
        for (int side = 0; side < 2; side++) {
            for (int i = 0; i < 11; i++) {
                assertNotNull(BoardLayout.getInstance().cellGrid[side][i]);
            }
        }
        // The texture sets (one try block too: the last one is the effect sheet) and the town map's 15 plots.
        assertTrue(game.pack1Textures.enabled && game.pack3Textures.enabled);
        assertEquals(15, BoardLayout.getInstance().slots.length);
        // The pitch stadium.txt names loads.
        StageMap.setupStageData(0, game.stadiums[0].text);
        assertTrue(StageMap.mapCols > 0 && StageMap.mapRows > 0);
        controller.pause().stop().destroy();
    }
}

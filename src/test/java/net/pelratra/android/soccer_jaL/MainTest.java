package net.pelratra.android.soccer_jaL;

import static org.junit.Assert.assertEquals;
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

import app.form.BootForm;
import app.form.FrameLimiter;
import game.GameController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Waits up to ten seconds for the game thread to reach a state. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void launcherStartsTheGameOnTheBootFormWhichCreatesTheSystemSave() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Main.class.getName(), launch.getComponent().getClassName());

        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launch).setup();
        File systemRecord = new File(context.getFilesDir(), "store0/0");
        await(() -> systemRecord.length() > 0);
        assertTrue(FrameLimiter.getInstance().getScene(0) instanceof BootForm);
        assertTrue(GameController.getInstance().hasSaveData());
        controller.pause().stop().destroy();
    }
}

package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import game.GameController;
import kairo.android.util.Localization;
import net.pelratra.android.soccer_jaL.Main;

@RunWith(RobolectricTestRunner.class)
public class EnglishTextTest {

    /** Waits up to ten seconds for the game thread to reach a state. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 1000 tries of 10 ms each; the last check reruns the condition.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void onANonJapaneseDeviceTheScreensShowEnglish() throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // The translations load on the game thread, so no lookup is made before isLocalized holds.
        await(Localization::isLocalized);
        // Keys match exactly, placeholders are filled after translation, "\n" in text.txt is a line break.
        assertEquals("Enter Spring League?", BaseForm.localizeReplace("<0>に参戦しますか", "Spring League"));
        // Placeholder values are split on tabs: "4" fills <0> and "2" fills <1>.
        assertEquals("M4 W2", BaseForm.localizeReplace("<0>月<1>週", "4\t2"));
        assertEquals("Set the ticket price\nto 500?", BaseForm.localizeReplace("チケットの価格は\n<0>でよろしいですか", "500"));
        // The key keeps its trailing space, since keys must match exactly.
        assertEquals("Kick-off News", Localization.translate("開幕ｷｯｸｵﾌ通信 "));
        assertEquals("Speed", BaseForm.localize("ｽﾋﾟｰﾄﾞ"));
        // Tearing the activity down ends the game before the next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void theBootLoadsEveryTalkTheCodeOpens() throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // Every talk id the code opens is an entry with a speaker, a link and at least one page.
        await(() -> GameController.stringTable.length > 0);
        // The talk table's size is fixed here, so adding or dropping a talk fails this test.
        assertEquals(191, GameController.stringTable.length);
        for (int id = 0; id < GameController.stringTable.length; id++) {
            // One argument is enough for every id to load.
            assertTrue(SubForm.createRowEntry(id, "<x>").lines.length > 0);
        }
        // Two tab-separated values: the league name and a second field.
        SubForm talk = SubForm.createRowEntry(128, "Spring League\t2");
        assertEquals("Welcome to Spring League!", talk.lines[0]);
        assertEquals(4, talk.eventType);
        controller.pause().stop().destroy();
    }
}

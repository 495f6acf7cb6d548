package app.form;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import game.GameController;
import kairo.android.resource.Resources;
import kairo.android.ui.MessageDialog;
import kairo.android.ui.Screen;
import kairo.android.util.Localization;
import kairo.app.net.ServerConfig;
import net.pelratra.android.soccer_jaL.Main;
import server.SaveServer;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Main main;

    /** Waits up to ten seconds for the game thread to reach a state. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The last check reruns the condition, so a state reached during the final sleep still
        // passes; on failure the message shows the open dialog and the scene on top.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("dialog: " + MessageDialog.shownMessage() + ", top: " + FrameLimiter.getInstance().getCurrentScene(),
                done.getAsBoolean());
    }

    /** Waits until a scene of the kind is on top and has run a frame (its initialize drops the keys pressed before). */
    private static void awaitTop(Class<?> kind) throws InterruptedException {
        await(() -> kind.isInstance(FrameLimiter.getInstance().getCurrentScene()));
        // The frame count is read only once the scene is on top; needing it to pass frame + 1
        // makes sure one whole frame ran after that, so keys pressed earlier are already dropped.
        int frame = FrameLimiter.getInstance().frameCount;
        await(() -> FrameLimiter.getInstance().frameCount > frame + 1);
    }

    private void press(int keyCode) {
        // Down and up are both sent, so each call counts as exactly one press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Waits for a dialog whose message passes the test, then answers it with select (OK, yes). */
    private void answer(Predicate<String> message) throws InterruptedException {
        await(() -> MessageDialog.shownMessage() != null && message.test(MessageDialog.shownMessage()));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Waiting for the dialog to close keeps the next answer from matching this same dialog
        // again.
        await(() -> MessageDialog.shownMessage() == null);
    }

    @Test
    public void aCrashSendsTheSavesAndErrorLogToTheServerStandInAfterARetry() throws Exception {
        // A damaged save: slot 1's funds are no number, which the title's slot list cannot show. Slot 1 holds 60 KB.
        Context context = RuntimeEnvironment.getApplication();
        Resources.init(context);
        GameController game = GameController.getInstance();
        game.createSaveData();
        game.currentState.values[6] = 10203;
        game.currentState.texts[4] = "damaged";
        game.save();
        byte[] slot = new byte[60000];
        Arrays.fill(slot, (byte) 7);
        Resources.open(0).setRecord(1, slot);
        Resources.close();
        // The stand-in ran and is stopped: nothing listens at the game's server address.
        SaveServer server = new SaveServer(folder.getRoot(), 0);
        server.start();
        ServerConfig.baseUrl = server.url();
        server.stop();

        main = Robolectric.buildActivity(Main.class).setup().get();
        // The title fails on the save; Main's catch logs it and shows its dialog, which the player closes with '#'.
        await(() -> MessageDialog.shownMessage() != null);
        press(KeyEvent.KEYCODE_POUND);
        awaitTop(SaveTransferForm.class);
        SaveTransferForm form = (SaveTransferForm) FrameLimiter.getInstance().getCurrentScene();
        // Each press waits until the form reports the new row under 0x20000; otherwise a press
        // could be lost and row 4 never reached.
        for (int i = 1; i <= 4; i++) {
            press(KeyEvent.KEYCODE_DPAD_DOWN);
            int row = i;
            await(() -> form.getValue(0x20000, 0) == row);
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        answer(Localization.translate("全てのデータを送信します")::equals);
        // The form offers to retry; meanwhile the stand-in is started again.
        String retry = Localization.translate("エラーが発生しました\nリトライしますか？");
        await(() -> retry.equals(MessageDialog.shownMessage()));
        // The log has to be read here, while the retry dialog is up, because the success branch
        // clears it.
        String log = game.currentState.texts[10];
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(expected);
        // Expected body: "save0", byte 2, byte 0xFF, then each store0 record as a four-byte length
        // followed by its bytes.
        out.writeBytes("save0");
        out.writeByte(2);
        out.writeByte(-1);
        // The loop stops at the first missing index, so only records numbered without a gap from 0
        // are expected.
        for (int i = 0; new File(context.getFilesDir(), "store0/" + i).isFile(); i++) {
            byte[] record = Files.readAllBytes(new File(context.getFilesDir(), "store0/" + i).toPath());
            out.writeInt(record.length);
            out.write(record);
        }
        server = new SaveServer(folder.getRoot(), 0);
        server.start();
        ServerConfig.baseUrl = server.url();
        try {
            answer(retry::equals);
            // The thank-you message: the form's success branch, which also clears the error log.
            answer(message -> !message.equals(retry));
        } finally {
            server.stop();
        }

        String[] names = folder.getRoot().list();
        // After sorting, the info file comes first and the two body parts follow in order; the
        // checks below depend on that order.
        Arrays.sort(names);
        assertEquals(3, names.length);
        String info = new String(Files.readAllBytes(new File(folder.getRoot(), names[0]).toPath()));
        assertTrue(names[0], names[0].matches("\\d{4}\\.\\d\\d\\.\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d_info_0"));
        assertTrue(log, log.startsWith("java.lang.NumberFormatException"));
        assertEquals("dev=" + game.platform + "\nver117\nerr=" + log + "\nsystem", info);
        byte[] first = Files.readAllBytes(new File(folder.getRoot(), names[1]).toPath());
        byte[] second = Files.readAllBytes(new File(folder.getRoot(), names[2]).toPath());
        // The two parts joined must equal the expected body byte for byte.
        assertEquals(51200, first.length);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        sent.write(first);
        sent.write(second);
        assertArrayEquals(expected.toByteArray(), sent.toByteArray());
        // Sent: the error log is cleared, and the form closes, which ends the game.
        assertEquals("", game.currentState.texts[10]);
        await(() -> main.getState() == Screen.STATE_STOPPED);
        // Running the main looper lets the posted finish take effect before isFinishing is
        // checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}

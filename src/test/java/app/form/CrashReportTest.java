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
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue("shown: " + MessageDialog.shownMessage() + " top: " + FrameLimiter.getInstance().getCurrentScene(), done.getAsBoolean());
    }

    private void press(int keyCode) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Waits for the dialog showing the form's text jp (translated), then answers it with select (OK, yes). */
    private void answer(String jp) throws InterruptedException {
        await(() -> Localization.translate(jp).equals(MessageDialog.shownMessage()));
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> MessageDialog.shownMessage() == null);
    }

    @Test
    public void aCrashSendsTheSavesAndErrorLogToTheServerStandInAfterARetry() throws Exception {
        // A damaged save: slot 1's funds are no number, which the slot list cannot show. Slot 1 holds 60 KB.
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

        // A stop asked of a game an earlier test ended is still pending in the shared frame loop: drop it.
        FrameLimiter.getInstance().runNext();
        main = Robolectric.buildActivity(Main.class).setup().get();
        // The game fails; the player answers the error dialog with '#' and the form comes up.
        await(() -> MessageDialog.shownMessage() != null);
        press(KeyEvent.KEYCODE_POUND);
        await(() -> FrameLimiter.getInstance().getCurrentScene() instanceof SaveTransferForm);
        SaveTransferForm form = (SaveTransferForm) FrameLimiter.getInstance().getCurrentScene();
        for (int i = 1; i <= 4; i++) {
            press(KeyEvent.KEYCODE_DPAD_DOWN);
            int row = i;
            await(() -> form.getValue(0x20000, 0) == row);
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        answer("全てのデータを送信します");
        // The form offers to retry; meanwhile the stand-in is started again.
        await(() -> Localization.translate("エラーが発生しました\nリトライしますか？").equals(MessageDialog.shownMessage()));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(expected);
        out.writeBytes("save0");
        out.writeByte(2);
        out.writeByte(-1);
        for (int i = 0; new File(context.getFilesDir(), "store0/" + i).isFile(); i++) {
            byte[] record = Files.readAllBytes(new File(context.getFilesDir(), "store0/" + i).toPath());
            out.writeInt(record.length);
            out.write(record);
        }
        server = new SaveServer(folder.getRoot(), 0);
        server.start();
        ServerConfig.baseUrl = server.url();
        try {
            answer("エラーが発生しました\nリトライしますか？");
            answer("送信を完了しました。\nご協力ありがとうございます。\n今後もミドリランドを宜しくお願い致します。");
        } finally {
            server.stop();
        }

        String[] names = folder.getRoot().list();
        Arrays.sort(names);
        assertEquals(3, names.length);
        String info = new String(Files.readAllBytes(new File(folder.getRoot(), names[0]).toPath()));
        assertTrue(names[0], names[0].matches("\\d{4}\\.\\d\\d\\.\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d_info_0"));
        assertTrue(info, info.matches("(?s)dev=[^\n]*\nver117\nerr=\\S*Exception.*:\\S*Form.*\nsystem"));
        byte[] first = Files.readAllBytes(new File(folder.getRoot(), names[1]).toPath());
        byte[] second = Files.readAllBytes(new File(folder.getRoot(), names[2]).toPath());
        assertEquals(51200, first.length);
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        sent.write(first);
        sent.write(second);
        assertArrayEquals(expected.toByteArray(), sent.toByteArray());
        // Sent: the error log is cleared, and the form closes, which ends the game.
        assertEquals("", game.currentState.texts[10]);
        await(() -> main.getState() == Screen.STATE_STOPPED);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}

package app.form;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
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

import app.formation.BattleManager;
import app.formation.BoardLayout;
import app.formation.BuildingSlot;
import app.formation.GameCamera;
import app.model.Mission;
import app.model.Player;
import app.model.Stage2;
import game.GameController;
import kairo.android.scene.Scene;
import kairo.android.ui.InputState;
import kairo.android.util.Localization;
import kairo.app.common.AppGlobals;
import kairo.app.config.AppConfig;
import net.pelratra.android.soccer_jaL.Main;

/** The title and the club as a player reaches them: the game runs on its own thread, the test presses keys. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClubTest {

    private ActivityController<Main> activity;

    @Before
    public void freshProcess() throws Exception {
        AppGlobals.toggled = false;
        forgetSingletons();
    }

    @After
    public void stop() throws Exception {
        quitApp();
    }

    // ---- the jobs

    @Test
    public void newClubReachesTheTownScreen() throws Exception {
        startApp();
        newClub();
        GameController game = GameController.getInstance();
        assertEquals(game.teams[0].key, game.runState.defaultNames[0]);
        shot("town");
    }

    @Test
    public void savedClubContinuesWholeAfterARestartOfTheApp() throws Exception {
        startApp();
        newClub();
        GameController game = GameController.getInstance();
        BoardLayout board = BoardLayout.getInstance();
        // The manager has walked in (cursorPhase 1): the courts and walkers are dealt.
        await(() -> board.cursorPhase == 1);
        game.earn(321, 1);
        BuildingSlot plot = board.slots[3];
        plot.beginBuilding(0);
        plot.setState(1);
        // The club's last league was the eight-team one: its rounds pair eight teams again after the restart.
        Mission.startLevel(2);
        if (game.questMatches.length > 0) {
            Stage2.startStage(game.questMatches[0].id);
            board.count = 1;
        }
        // Save from the town (right soft key), then the app ends and starts again with its files.
        File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store0/" + (1 + game.saveSlot));
        pressUntil(KeyEvent.KEYCODE_SOFT_RIGHT, () -> isMenu(16));
        await(() -> save.length() > 0);
        int[] clock = game.runState.clock.clone();
        long money = game.runState.funds[0];
        int[] squad = ids(board);
        int[] plotState = {plot.type, plot.state, plot.buildingIndex, plot.gridPos[0], plot.gridPos[1]};
        int[] cup = {board.cupIndex, board.count, board.dribbleCount, board.cursorPhase};
        int[] league = {board.leagueIndex, board.teamCount, board.pairs.length};
        quitApp();
        forgetSingletons();

        startApp();
        pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, () -> top() instanceof SubForm && ((SubForm) top()).mode == 22);
        pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, () -> top() instanceof GameForm);
        GameController again = GameController.getInstance();
        BoardLayout board2 = BoardLayout.getInstance();
        BuildingSlot plot2 = board2.slots[3];
        // The club has run a few frames since it was loaded: the same week, and only the plots' income added.
        assertArrayEquals(Arrays.copyOf(clock, 4), Arrays.copyOf(again.runState.clock, 4));
        assertTrue(again.runState.clock[4] >= clock[4] && again.runState.funds[0] >= money);
        assertArrayEquals(squad, ids(board2));
        assertArrayEquals(plotState, new int[]{plot2.type, plot2.state, plot2.buildingIndex, plot2.gridPos[0], plot2.gridPos[1]});
        assertArrayEquals(cup, new int[]{board2.cupIndex, board2.count, board2.dribbleCount, board2.cursorPhase});
        assertArrayEquals(league, new int[]{board2.leagueIndex, board2.teamCount, board2.pairs.length});
        // The continued club runs on: its week clock advances.
        int tick = again.runState.clock[4];
        await(() -> again.runState.clock[4] != tick);
        assertSame(again.mainForm, top());
    }

    @Test
    public void softKeyBarShowsItsLabelsInEnglishAndOpensTheMakersSite() throws Exception {
        startApp();
        assertEquals("Website", Localization.translate(top().getTitle()));
        newClub();
        pressUntil(KeyEvent.KEYCODE_SOFT_LEFT, () -> isMenu(3));
        await(() -> top().getTitle() == GameController.buttonLabels[5]);
        assertEquals("Website", Localization.translate(top().getTitle()));
        assertEquals("Back", Localization.translate(top().getRightLabel()));
        shot("menu");
        pressUntil(KeyEvent.KEYCODE_SOFT_LEFT, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(AppConfig.extraLink, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void debugScreenAndTheMakersListOpenFromTheTitle() throws Exception {
        startApp(KeyEvent.KEYCODE_1);
        assertTrue(AppGlobals.toggled);
        pressUntil(KeyEvent.KEYCODE_SOFT_LEFT, () -> top() instanceof LineupForm);
        shot("lineup");
        // The selected entry is of type 1: select asks first, and select on the question goes to its address.
        Scene lineup = top();
        pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, () -> lineup.toString().equals("LineupForm:1"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LineupForm.entries[1].target, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        pressUntil(KeyEvent.KEYCODE_BACK, () -> top() instanceof PlainForm);
        pressUntil(KeyEvent.KEYCODE_1, () -> top() instanceof DebugScreen);
        int frame = FrameLimiter.getInstance().frameCount;
        await(() -> FrameLimiter.getInstance().frameCount > frame + 10);
        shot("debug");
    }

    @Test
    public void systemMenuOpensSettingsHowToPlayAndHighScores() throws Exception {
        startApp();
        newClub();
        openSystemMenu();
        choose(1, () -> isMenu(14));
        pressUntil(KeyEvent.KEYCODE_BACK, () -> isMenu(12));
        choose(2, () -> isMenu(15));
        pressUntil(KeyEvent.KEYCODE_BACK, () -> isMenu(12));
        String fullVersionOnly = Localization.translate("ハイスコアは<br>正式版でご利用頂けます!!");
        choose(3, () -> isMenu(0) && String.join("", ((SubForm) top()).lines).equals(fullVersionOnly));
    }

    @Test
    public void systemMenuSavesAndQuits() throws Exception {
        startApp();
        newClub();
        GameController game = GameController.getInstance();
        File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store0/" + (1 + game.saveSlot));
        openSystemMenu();
        choose(0, () -> save.length() > 0);
        pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, () -> isMenu(12));
        choose(4, () -> top() instanceof SubForm && ((SubForm) top()).mode != 12);
        pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, () -> FrameLimiter.getInstance().size() == 0);
    }

    // ---- steps

    /** Starts the app from its launcher up to the title, pressing {@code bootKey} (if given) while it boots. */
    private void startApp(int... bootKey) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(Main.class, launch).create();
        for (int i = 0; bootKey.length > 0 && i < 2000 && !AppGlobals.toggled; i++) {
            // The boot is short: the developer key is pressed every few milliseconds until the switch is on.
            InputState.getInstance().onKey(bootKey[0], true);
            InputState.getInstance().onKey(bootKey[0], false);
            Thread.sleep(5);
        }
        activity.start().postCreate(null).resume().visible();
        await(() -> top() instanceof PlainForm && top().getTitle() != null);
    }

    /** Title: an empty slot goes to the new team registration, whose last row starts the club. */
    private void newClub() throws Exception {
        pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, () -> isMenu(71));
        pressUntil(KeyEvent.KEYCODE_DPAD_UP, () -> ((SubForm) top()).cursorRow == 3);
        pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, () -> top() instanceof GameForm);
        // The welcome event's talk, title card and popups come up over the town: read through them.
        await(() -> GameController.getInstance().hasVisited(20));
        pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, () -> top() instanceof GameForm);
    }

    /** Town: the left soft key opens the main menu, whose last item is the system menu. */
    private void openSystemMenu() throws Exception {
        await(() -> top() instanceof GameForm);
        pressUntil(KeyEvent.KEYCODE_SOFT_LEFT, () -> isMenu(3));
        choose(5, () -> isMenu(12));
    }

    /** Moves the menu's cursor to {@code row} and selects it. */
    private void choose(int row, BooleanSupplier done) throws Exception {
        SubForm menu = (SubForm) top();
        pressUntil(KeyEvent.KEYCODE_DPAD_DOWN, () -> menu.cursorRow == row);
        pressUntil(KeyEvent.KEYCODE_DPAD_CENTER, done);
    }

    private void quitApp() throws Exception {
        if (activity != null) {
            activity.pause().stop().destroy();
            activity = null;
            for (int i = 0; i < 100 && FrameLimiter.getInstance().size() > 0; i++) {
                idle(50);
            }
            assertEquals("the game loop ended", 0, FrameLimiter.getInstance().size());
            Thread.sleep(300);
        }
    }

    /** A new process: the game's singletons are made again (the store files stay). */
    private static void forgetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{FrameLimiter.class, GameController.class, BoardLayout.class, GameCamera.class,
                BattleManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private static Scene top() {
        return FrameLimiter.getInstance().getCurrentScene();
    }

    private static boolean isMenu(int mode) {
        return top() instanceof SubForm && ((SubForm) top()).mode == mode;
    }

    private static int[] ids(BoardLayout board) {
        int[] ids = new int[board.cards.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((Player) board.cards.elementAt(i)).id;
        }
        return ids;
    }

    /** Presses the key as a player does, again every half second, until {@code done}. */
    private static void pressUntil(int keyCode, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            InputState.getInstance().onKey(keyCode, true);
            InputState.getInstance().onKey(keyCode, false);
            for (int j = 0; j < 10 && !done.getAsBoolean(); j++) {
                idle(50);
            }
        }
        assertTrue("pressed " + KeyEvent.keyCodeToString(keyCode) + ", on " + top() + log(), done.getAsBoolean());
    }

    /** Waits up to a minute for the game thread to reach a state. */
    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            idle(50);
        }
        assertTrue("waited, on " + top() + log(), done.getAsBoolean());
    }

    /** The game's error log (the system record keeps it). */
    private static String log() {
        GameController game = GameController.getInstance();
        return game.currentState == null ? "" : " " + game.currentState.texts[10];
    }

    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
    }

    /** What the player sees, frame and soft-key bar, as target/club-NAME.png. */
    private void shot(String name) throws Exception {
        View view = activity.get().getWindow().getDecorView();
        int w = view.getWidth() > 0 ? view.getWidth() : 480;
        int h = view.getHeight() > 0 ? view.getHeight() : 800;
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        idle(200);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File out = new File("target/club-" + name + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertNotNull(out);
    }
}

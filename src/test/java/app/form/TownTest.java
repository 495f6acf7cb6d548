/*
 * Drives the town map as a player would, through Play: each test starts a new club, pans the
 * camera over its target with lookAt, taps it with tapMap and waits with until for the SubForm
 * mode the tap opens. The inView and mapPoint helpers share the screen mapping that Play.tapMap
 * uses. The stop method ends the game after each test, so every test assigns play before anything
 * else.
 */
package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.formation.BattleUnit;
import app.formation.BoardLayout;
import app.formation.BuildingSlot;
import app.formation.GameCamera;
import app.formation.StageMap;
import app.model.PetRecord;
import kairo.android.engine.math.Vector3;
import kairo.android.util.BitFlags;

/** The town map: a walker tapped, a facility built on an empty plot and demolished. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TownTest {

    private Play play;

    @After
    public void stop() throws Exception {
        play.stop();
    }

    /** Whether map point (x, y) shows inside the town view, away from its edges. */
    private boolean inView(int x, int y) {
        int zoom = play.game.mainForm.zoomLevel;
        // Same mapping as Play.tapMap: zoomLevel is a percentage about the layout centre 120, e.g.
        // zoom 100, cameraPos.x 500, x 540 gives sx 160.
        int sx = 120 + (x - (int) GameCamera.cameraPos.x) * zoom / 100;
        // Map y grows upward, so it is subtracted: camera y 300 and y 340 at zoom 100 give sy 80.
        int sy = 120 - (y - (int) GameCamera.cameraPos.y) * zoom / 100;
        // The margins keep a tap clear of the layout's edges and below the form's header.
        return sx > 20 && sx < 220 && sy > GameForm.headerHeight + 30 && sy < 190;
    }

    /** The map point in the middle of a plot's cell, where GameCamera.updateHover finds the plot. */
    private static int[] mapPoint(BuildingSlot plot) {
        Vector3 w = new Vector3();
        // A cell's centre: with boardWidth 9 each cell spans 100 of the 900 world units, so
        // gridPos 2 lands at originPos.x + 250; depth spans 1800 the same way.
        w.x = GameCamera.originPos.x + (plot.gridPos[0] + 0.5f) * 900f / StageMap.boardWidth;
        w.z = GameCamera.originPos.z + (plot.gridPos[1] + 0.5f) * 1800f / StageMap.boardHeight;
        int[] p = new int[2];
        GameCamera.worldToScreen(w, p);
        return p;
    }

    @Test
    public void tappingAWalkerMarksItAndOpensThatPlayersScreen() throws Exception {
        play = Play.newClub();
        play.until(() -> BoardLayout.getInstance().sprites.length > 0);
        BattleUnit first = BoardLayout.getInstance().sprites[0];
        play.lookAt(first.position[0], first.position[1]);
        play.screenshot("town-walkers");
        BattleUnit walker = null;
        for (BattleUnit u : BoardLayout.getInstance().sprites) {
            // The loop keeps the last unit that passes, skipping units with bit 1 of stateFlags;
            // the view check uses the same point, 14 above the unit, that gets tapped.
            if (!BitFlags.has(u.stateFlags, 1) && inView(u.position[0], u.position[1] + 14)) {
                walker = u;
            }
        }
        assertNotNull(walker);
        play.tapMap(walker.position[0], walker.position[1] + 14);
        play.until(30);
        BattleUnit picked = play.game.camera.selectedUnit;
        // Accepts any unit within 20 by 30 map units of the chosen walker, not only that same
        // object.
        assertTrue(Math.abs(picked.position[0] - walker.position[0]) < 20 && Math.abs(picked.position[1] - walker.position[1]) < 30);
        assertSame(play.game.players[picked.playerId], ((SubForm) play.top()).selectedPlayer);
        play.screenshot("town-player");
        play.pressUntil(android.view.KeyEvent.KEYCODE_BACK, () -> play.top() instanceof GameForm);
        play.screenshot("town-marked");
    }

    @Test
    public void aFacilityBuiltOnAnEmptyPlotIsPaidForAndCanBeDemolished() throws Exception {
        play = Play.newClub();
        BoardLayout board = BoardLayout.getInstance();
        BuildingSlot plot = null;
        for (BuildingSlot s : board.slots) {
            // Takes the first empty plot, passing over slot 1 while actionCount is 1.
            plot = plot == null && s.state == 0 && !(s.slot == 1 && board.actionCount == 1) ? s : plot;
        }
        int[] point = mapPoint(plot);
        play.lookAt(point[0], point[1]);
        long funds = play.game.runState.funds[0];
        play.tapMap(point[0], point[1]);
        play.until(61);
        play.pick(0);
        play.until(62);
        PetRecord facility = play.game.tenants[((SubForm) play.top()).selectedIndex];
        play.pick(0);
        play.until(() -> play.top() instanceof GameForm);
        // A plot reads 2 right after building and turns to 1 later, which the wait below relies
        // on.
        assertEquals(2, plot.state);
        assertEquals(facility.id, plot.buildingIndex);
        assertEquals(funds - facility.costO, play.game.runState.funds[0]);

        final BuildingSlot built = plot;
        play.until(() -> built.state == 1);
        play.screenshot("town-built");
        play.toTown();
        play.tapMap(point[0], point[1]);
        play.until(65);
        // On the plot's screen, mode 65, the left soft key leads to mode 66, where row 0
        // demolishes and sets buildingIndex to -1.
        play.softKey(true);
        play.until(66);
        play.pick(0);
        play.until(() -> built.buildingIndex == -1);
        play.screenshot("town-demolished");
    }
}

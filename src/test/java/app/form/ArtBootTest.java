package app.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.formation.BoardLayout;
import app.formation.BuildingSlot;
import app.formation.Level;
import app.formation.StageMap;
import app.model.Reward;
import game.GameController;
import kairo.android.resource.Resources;
import kairo.android.ui.TextureSet;
import net.pelratra.android.soccer_jaL.Main;

@RunWith(RobolectricTestRunner.class)
public class ArtBootTest {

    /** The boot loads every texture set and the town map, then opens the title; the pitch stadium.txt names loads. */
    @Test
    public void bootLoadsTheTextureSetsAndMapsAndReachesTheTitle() throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        FrameLimiter stack = FrameLimiter.getInstance();
        for (int i = 0; i < 3000 && !(stack.getCurrentScene() instanceof PlainForm); i++) {
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(stack.getCurrentScene()), stack.getCurrentScene() instanceof PlainForm);

        GameController game = GameController.getInstance();
        assertTrue(game.iconSheet.enabled && game.iconSheet.images.length >= 193 && game.iconSheet.sprites.length >= 105);
        assertTrue(game.spriteTable.enabled && game.spriteTable.images.length >= 184 && game.spriteTable.sprites.length >= 101);
        assertTrue(game.buttonSheet.enabled && game.buttonSheet.images.length >= 12 && game.buttonSheet.sprites.length >= 4);
        assertTrue(game.effectSheet.enabled && game.effectSheet.sprites.length >= 85);

        // The 15 plots of the town map: each a 2x2 footprint inside the map, none shared.
        BuildingSlot[] slots = BoardLayout.getInstance().slots;
        assertEquals(15, slots.length);
        Set<Integer> cells = new HashSet<Integer>();
        for (BuildingSlot slot : slots) {
            int col = slot.gridPos[0];
            int row = slot.gridPos[1];
            assertTrue(row >= 1 && row < Level.rowCount && col >= 0 && col + 1 < Level.colCount);
            for (int[] d : Level.cellOffsets) {
                assertTrue(cells.add((row + d[1]) * Level.colCount + col + d[0]));
                assertTrue(Level.tileIndex[row + d[1]][col + d[0]] < game.frames.length);
            }
        }

        // The town chips (the club screen loads set 8): every chip's image and preview sprite exist.
        TextureSet chips = new TextureSet();
        chips.load(Resources.load(1, 8));
        for (Reward chip : game.frames) {
            assertTrue(chip.cost < chips.images.length && chips.sprites[chip.level] != null);
        }

        StageMap.setupStageData(0, game.stadiums[0].text);
        assertTrue(StageMap.mapCols >= StageMap.origin[0] + 12 && StageMap.mapRows >= StageMap.origin[1] + 17);
        controller.pause().stop().destroy();
    }
}

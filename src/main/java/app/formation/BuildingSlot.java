/*
 * Runs one 2x2 board tile through a timed state machine and services a queue of units standing at
 * it. tick advances the timer, switches states when their spans end, and moves the head unit
 * through a fixed schedule of payouts. beginBuilding, finish and stop change the state and refresh
 * the town map, and draw turns the state and the queue into render records. game and world are
 * unset until bindSlot runs, which load does but the constructor does not. After load,
 * rebuildQueue must be called to turn the stored unit ids into units.
 */
package app.formation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import app.model.PetRecord;
import app.model.Player;
import app.form.GameForm;
import game.GameController;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;
import kairo.android.ui.ImageBuffer;

public final class BuildingSlot {

    public int type;
    /**
     * Index 0 is the column and index 1 the row, since tiles are looked up as
     * tilePos[gridPos[1]][gridPos[0]].
     */
    public int[] gridPos;
    /**
     * Codes used here: 2 while building, 1 once building or stopping ends, 3 for 12 ticks after
     * finish, then 0, and 4 while stopped.
     */
    public int state;
    /**
     * Counts ticks since the last setState, which zeroes it.
     */
    public int timer;
    public int buildingIndex;
    public int slot;


    // Unit indices read by load(), resolved into the queue by rebuildQueue()
    private int[] unitIds;
    /**
     * Only the unit at index 0 is advanced by tick; the rest wait and are only drawn.
     */
    public Vector queue;
    /**
     * Caps how many waiting units draw shows behind the head unit.
     */
    private final int maxQueue = 4;

    /**
     * Tick counts on the head unit's rangeBonus: at 200 it yields a resource, and at 230 it leaves
     * the queue.
     */
    public static final int[] stepTicks = { 200, 230 };


    /**
     * Static, so every slot shares this scratch pair for screen coordinates.
     */
    private static int[] tmpPos = new int[2];
    private int drawCount = 0;

    public GameController game;
    public BoardLayout world;


    /**
     * game and world stay null here, so bindSlot or load must run before tick, draw or the state
     * changes.
     */
    public BuildingSlot(int type) {
        this.type = type;
        queue = new Vector();
        gridPos = new int[2];
        state = 0;
    }


    // Hands every queued unit back to the board and empties the queue
    private void releaseQueue() {
        // The result of assignToSlot is ignored, so each unit leaves the queue whether or not the
        // board took it back.
        for (int i = 0; i < queue.size(); i++) {
            BattleUnit s = (BattleUnit)queue.elementAt(i);
            world.assignToSlot(s);
        }
        if (queue.size() > 0) {
            queue.removeAllElements();
        }
    }


    /**
     * Needs unitIds from load and a filled sprites array; each stored id is used directly as an
     * index into it.
     */
    public final void rebuildQueue() {
        queue = new Vector();
        for (int i = 0; i < unitIds.length; i++) {
            BattleUnit s = (BoardLayout.getInstance()).sprites[unitIds[i]];
            queue.addElement(s);
        }
    }


    public final void bindSlot(int slot) {
        game = GameController.getInstance();
        world = BoardLayout.getInstance();
        this.slot = slot;
    }


    public final void load(InputStream p, int slotIndex) throws IOException {
        // Binds game and world; the slot value it sets is then replaced by the one read from the
        // stream.
        bindSlot(PetRecord.levelBands[slotIndex]);
        // Fields are read in the same order and widths that save writes them.
        type = DataIO.readShort(p);
        gridPos[0] = DataIO.readShort(p);
        gridPos[1] = DataIO.readShort(p);
        state = DataIO.readShort(p);
        timer = DataIO.readInt(p);
        buildingIndex = DataIO.readShort(p);
        slot = DataIO.readShort(p);
        unitIds = new int[DataIO.readInt(p)];
        for (int i = 0; i < unitIds.length; i++) {
            unitIds[i] = DataIO.readShort(p);
        }
    }


    /**
     * Every field but timer and the count is cast to short, so values outside 16 bits do not
     * survive a round trip.
     */
    public final void save(OutputStream p) throws IOException {
        DataIO.writeShort(p, (short)type);
        DataIO.writeShort(p, (short)gridPos[0]);
        DataIO.writeShort(p, (short)gridPos[1]);
        DataIO.writeShort(p, (short)state);
        DataIO.writeInt(p, timer);
        DataIO.writeShort(p, (short)buildingIndex);
        DataIO.writeShort(p, (short)slot);
        DataIO.writeInt(p, queue.size());
        int i = 0;
        while (i < queue.size()) {
            BattleUnit s = (BattleUnit)queue.elementAt(i);
            // Each unit is stored by attributes[0], which rebuildQueue later uses as its index
            // into sprites.
            DataIO.writeShort(p, (short)s.attributes[0]);
            i++;
        }
    }


    // Advances the state timer and the unit at the head of the queue
    public final void tick() {
        // The modulo resets the timer before it can overflow: from 2147483646 the next tick gives
        // 2147483647 % 2147483647 = 0.
        timer = (timer+1) % 2147483647;
        // While clearing, the early return leaves the queue untouched; after 12 ticks the slot
        // drops to state 0.
        if (state == 3) {
            if (timer >= 12) {
                setState(0);
                game.townMap.refresh();
            }
            return;
        }

        // A buildingIndex of -1 marks a slot with no building, as set by finish(); it must be
        // checked before tenants is indexed.
        if (buildingIndex != -1) {
            PetRecord tb = game.tenants[buildingIndex];
            if (state == 2) { // building in progress
                // A build lasts costN ticks of the tenant, e.g. costN 90 means state 1 on the 90th
                // tick after beginBuilding.
                if (timer >= tb.costN) {
                    setState(1);
                    game.townMap.refresh();
                    // The dialog opens only the first time, because hasVisited is checked before
                    // openDialog.
                    if (buildingIndex == PetRecord.waterIndex && !game.hasVisited(171)) {
                        game.openDialog(171, null, null);
                    }
                }
            } else if (state == 4) { // stopped
                if (timer >= 200) {
                    setState(1);
                    game.townMap.refresh();
                }
            }

            // The queue is serviced in every state but 3, including while building, as long as a
            // building is set.
            if (queue.size() > 0) {
                BattleUnit s = (BattleUnit)queue.elementAt(0);
                s.rangeBonus++;
                // On the first tick at the head the unit pays levelCost, shown as a money effect
                // over the anchor tile.
                if (s.rangeBonus == 1) {
                    int score = tb.levelCost();
                    int[] bonusPos = Level.tilePos[gridPos[1]][gridPos[0]];
                    game.queueMoneyEffect(bonusPos[0], bonusPos[1], score);
                    game.earn(score, 1);
                } else if (s.rangeBonus == stepTicks[0]) {
                    int[] blockSlot = tb.pickSlot();
                    int[] bonusPos = Level.tilePos[gridPos[1]][gridPos[0]];
                    game.queueResourceEffect(bonusPos[0], bonusPos[1], blockSlot[0], blockSlot[1]);
                    world.addValue(blockSlot[0], blockSlot[1]);
                    Player p = game.players[s.playerId];
                    int expGain = tb.valueT;
                    p.addBonus(false);
                }

                // On tick 230 the unit is returned to the board and the next one starts advancing
                // on the following tick.
                if (s.rangeBonus >= stepTicks[1]) {
                    queue.removeElementAt(0);
                    world.assignToSlot(s);
                }
            }
        }
    }

    /**
     * Zeroing the timer makes every state span (costN, 12, 200) count from the change.
     */
    public final void setState(int val) {
        state = val;
        timer = 0;
    }


    public final void draw() {
        if (state == 2) {
            PetRecord tb = game.tenants[buildingIndex];
            // The timer is mapped over 0 to costN onto 0 to 3, and min keeps the index at 2 or
            // below, so images 155 to 157 are used.
            int frameIndex = (GameController.min(Geometry.interpolate(timer,
                                                                0, tb.costN, 0, 3, true), 2));
            ImageBuffer ib = game.pack1Textures.images[155 + frameIndex];
            // o steps one row up and u one column right, covering the 2x2 footprint from the
            // anchor tile.
            for (int o=0; o<2; o++) {
                for (int u=0; u<2;u++) {
                    int[] iPos = Level.tilePos[gridPos[1]-o][gridPos[0]+u];

                    GameCamera.screenOffsetToScreen(iPos, tmpPos);

                    // Records are only added for tiles whose 60-pixel-wide image box overlaps the
                    // visible view.
                    if (Geometry.rectOverlaps(tmpPos[0], tmpPos[1]+29
                            - ib.getHeight(),
                                  60, ib.getHeight(),
                                  GameForm.viewX, GameForm.headerHeight,
                                  GameForm.viewWidth, GameForm.viewHeight, false)) {
                        game.addRecord(8, 0,
                                            tmpPos[1], 155+frameIndex, 85+frameIndex,
                                            0,
                                            tmpPos[0], tmpPos[1], 0);
                    }

                }
            }

        } else if (state == 3) {

            // The 12-tick span matches the clearing time in tick; here the frame is passed as an
            // argument rather than added to the image index.
            int frameIndex = (GameController.min(Geometry.interpolate(timer,
                                                                0, 12, 0, 3, true), 2));
            ImageBuffer ib = game.pack1Textures.images[158];
            for (int o=0; o<2; o++) {
                for (int u=0; u<2;u++) {
                    int[] iPos = Level.tilePos[gridPos[1]-o][gridPos[0]+u];

                    GameCamera.screenOffsetToScreen(iPos, tmpPos);

                    if (Geometry.rectOverlaps(tmpPos[0], tmpPos[1]+29
                            - ib.getHeight(),
                                  60, ib.getHeight(),
                                  GameForm.viewX, GameForm.headerHeight,
                                  GameForm.viewWidth, GameForm.viewHeight, false)) {
                        game.addRecord(8, 0,
                                            tmpPos[1], 158, 88,
                                            frameIndex,
                                            tmpPos[0], tmpPos[1], 0);
                    }

                }
            }

        } else if (state == 4) {
            // Spans the same 200 ticks after which tick ends the stop.
            int frameIndex = (GameController.min(Geometry.interpolate(timer,
                                                                0, 200, 0, 3, true), 2));
            ImageBuffer ib = game.pack1Textures.images[155 + frameIndex];
            for (int o=0; o<2; o++) {
                for (int u=0; u<2;u++) {
                    int[] iPos = Level.tilePos[gridPos[1]-o][gridPos[0]+u];

                    GameCamera.screenOffsetToScreen(iPos, tmpPos);

                    if (Geometry.rectOverlaps(tmpPos[0], tmpPos[1]+29
                            - ib.getHeight(),
                                  60, ib.getHeight(),
                                  GameForm.viewX, GameForm.headerHeight,
                                  GameForm.viewWidth, GameForm.viewHeight, false)) {
                        game.addRecord(8, 0,
                                            tmpPos[1], 155 + frameIndex, 85 + frameIndex,
                                            0,
                                            tmpPos[0], tmpPos[1], 0);
                    }

                }
            }
        }

        // Unit at the head of the queue, then the waiting ones behind it
        if (queue.size() > 0) {
            BattleUnit s = (BattleUnit)queue.elementAt(0);
            GameCamera.screenOffsetToScreen(Level.tilePos[gridPos[1]][gridPos[0]], tmpPos);
            tmpPos[0] += 30;
            tmpPos[1] += 0;

            if (Geometry.rectOverlaps(tmpPos[0]-25, tmpPos[1]-18,
                              51, 18,
                              GameForm.viewX, GameForm.headerHeight,
                              GameForm.viewWidth, GameForm.viewHeight, false)) {

                game.addRecord(10, s.attributes[0],
                                    tmpPos[1] + 30 + 30, 0, 0, 0,
                                    tmpPos[0], tmpPos[1],
                                    0);
            }

            // Past this point only waiting units are drawn, and only while clock[12] is 1.
            if (queue.size() <= 1) return;

            if (game.runState.clock[12]
                    != 1) {
                return;
            }

            tmpPos[1] += 40;


            drawCount = 0;
            // Counts down from min(4, size-1), so the farthest is drawn first; with 6 queued, n
            // runs 4 to 1, the fifth waiting unit is not drawn, and n = 4 sits 24 right and 12 up.
            for (int n=GameController.min(maxQueue, queue.size()-1); n>0; n--) {

                int ux = tmpPos[0] + (n-1) * 8;
                int uy = tmpPos[1] + (n-1) * (-4);

                s = (BattleUnit)queue.elementAt(n);
                // The draw mode and flag bit 2 are set on waiting units before prepareSprite picks
                // their frame.
                s.mode = 2;
                s.stateFlags = BitFlags.set(s.stateFlags, 2);
                int spriteIndex = s.prepareSprite(s.mode);
                game.addRecord(2, s.attributes[0],
                                    tmpPos[1] + 30 + 30 + 1, 0, 0, 0,
                                    ux, uy, spriteIndex);
                drawCount++;
                if (drawCount >= maxQueue) break;
            }

        }
    }


    /**
     * Starts building and moves waiting units from the board into slots.
     * @param buildingIndex index into tenants.
     */
    public final void beginBuilding(int buildingIndex) {

        this.buildingIndex = buildingIndex;

        setState(2);

        // Walking backwards keeps indices not yet visited valid when an accepted unit is removed
        // from activeSprites.
        for (int n = world.activeSprites.size()-1; n>=0; n--) {
            BattleUnit struct = (BattleUnit)world.activeSprites.elementAt(n);
            boolean ok = world.assignToSlot(struct);
            if (ok) {
                world.activeSprites.removeElementAt(n);
            }
        }

    }

    /**
     * -1 makes tick skip the building and queue until a new beginBuilding.
     */
    public final void finish() {
        buildingIndex = -1;
        setState(3);

        game.townMap.refresh();

        releaseQueue();
    }

    /**
     * buildingIndex is kept, so after 200 ticks tick returns the slot to state 1.
     */
    public final void stop() {
        setState(4);

        game.townMap.refresh();

        releaseQueue();
    }

}

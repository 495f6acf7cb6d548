package app.formation;

import app.model.Member;
import app.model.Player;
import game.GameController;
import java.util.Vector;
import kairo.android.engine.math.Vector3;

/**
 * The team-side AI of a match: one per side (BoardLayout.groups[0..1]). It places the side's units
 * for kick-off and every restart, keeps the influence maps its units score tiles with, and tracks
 * which of its units has the ball. Maps are indexed [row][column] like the board tiles (row grows
 * with world z) and hold values from 0 to 100.
 */
public final class UnitAi {

    // Tuning tables, edited on the debug screen.
    /** Correction per formation type (0..2) in tenths of a percent, added to the offence map. */
    public static int[] typeCorrections = new int[] { 0, 0, 0 };
    /** Correction in tenths of a percent added to the defence map. */
    public static int defenceCorrection = 0;
    /** How far forward (world z) the block pushes once an attack is on, per offence type 0..2. */
    public static int[] testDistances = new int[] { 100, 200, 300 };
    /** Ticks of possession before the block pushes forward. */
    public static int testTime = 60;
    /** 1 keeps the map of the same index, 0 empties it (see applyFlags). */
    public static int[] flags = new int[] { 1, 1, 1, 1, 1, 1, 1, 1, 1 };
    public static final String[] flagNames = new String[] { "offence", "defence", "pass", "passer", "freeRun", "guard", "looseBall",
            "passerSupport", "allyFreeRun" };
    public static final String[] checkItemNames = new String[] { "rating", "priority", "cell", "pos", "state", "action" };
    /** Goal-weight and goal-cost grids for side 0's attacking goal, filled by StageMap.computeFalloff. */
    public static int[][] mirrorCostA;
    public static int[][] mirrorCostB;

    // size of the block the units' zones are laid out in (world units)
    private static final float BLOCK_WIDTH = 700.0F;
    private static final float BLOCK_DEPTH = 1100.0F;
    // a unit's zone reaches one formation step (of 8) around its home spot
    private static final int HOME_SPREAD = 13;

    /**
     * Shared by all instances and set again by every constructor.
     */
    private static BoardLayout world;
    private static GameController game;

    public Unit[] units;
    public int side;
    public int ownerIndex;
    public int selectedIndex;
    public int distance;
    public int time;
    public int turnCharge;
    public int passSkill;
    /** The block every unit's zone is laid out in: centre x, centre z, width, depth. */
    public float[] bounds = new float[4];
    /** [0] back line and [1] front line of the block. */
    public Vector3[] markers = new Vector3[] { new Vector3(), new Vector3() };
    /** [0] tile of the front line and [1] of the back line, both at the centre column. */
    public int[][] anchorTiles = new int[2][2];
    /**
     * -1 marks no pick.
     */
    public int[] lastPicks = new int[3];
    /** Units that go for the ball when this side does not have it. */
    public Vector finalists = new Vector();
    public int[][] primaryCost;
    public int[][] blendedCost;
    public int[][] offenceMap;
    public int[][] defenceMap;
    public int[][] passMap;
    public int[][] passerMap;
    public int[][] freeRunMap;
    public int[][] guardMap;
    public int[][] looseBallMap;
    public int[][] passerSupportMap;
    public int[][] allyFreeRunMap;
    private int[][] pressureMap;
    private int formationType;
    /**
     * -1 means the maps are not built yet; refresh rebuilds whenever this differs from the match
     * frame.
     */
    private int builtFrame = -1;

    public UnitAi() {
        world = BoardLayout.getInstance();
        game = GameController.getInstance();
        selectedIndex = -1;
    }

    /**
     * Builds the side's units from the match grid (BoardLayout.cellGrid[side]) and the owning
     * team's formation. restore marks the club's side, which fields the first eleven of its squad
     * (BoardLayout.cards) in the squad's order.
     */
    public final void setup(boolean restore, int side, int style) {
        BattleManager manager = world.battle;
        this.side = side;
        // After the ends change (swapped), side 0 belongs to the second selected team.
        ownerIndex = manager.swapped ? manager.selectedUnits[1 - side] : manager.selectedUnits[side];
        Member member = game.teams[ownerIndex];
        // style indexes testDistances, so it must be 0..2.
        distance = testDistances[style];
        time = testTime;
        formationType = style;
        app.model.Stage formation = game.formations[member.grade];
        Player[] lineup = world.cellGrid[side];
        units = new Unit[lineup.length];
        for (int i = 0; i < units.length; i++) {
            Unit unit = new Unit(side);
            // On the club's side the squad list BoardLayout.cards must hold at least as many
            // players as the grid's lineup.
            unit.init(restore ? ((Player) world.cards.elementAt(i)).id : lineup[i].id, i, side, ownerIndex);
            // The formation grid is in eighths, turned into percent: 4 gives 50 and 8 gives 100.
            int homeX = formation.grid[i][0] * 100 / 8;
            int homeZ = formation.grid[i][1] * 100 / 8;
            int[][] percents = unit.samplePercents;
            // The corners 0..3 of the zone lie HOME_SPREAD around the home spot, and entry 4 is
            // the home spot itself. For example, home 50,50 gives a zone of 37..63, with edges
            // clamped to 0..100.
            percents[0][0] = clamp(homeX - HOME_SPREAD, 0, 100);
            percents[0][1] = clamp(homeZ + HOME_SPREAD, 0, 100);
            percents[1][0] = clamp(homeX + HOME_SPREAD, 0, 100);
            percents[1][1] = percents[0][1];
            percents[2][0] = percents[1][0];
            percents[2][1] = clamp(homeZ - HOME_SPREAD, 0, 100);
            percents[3][0] = percents[0][0];
            percents[3][1] = percents[2][1];
            percents[4][0] = homeX;
            percents[4][1] = homeZ;
            units[i] = unit;
        }
        // The maps are sized from StageMap's board at this call, so the pitch must be loaded
        // before setup.
        offenceMap = newMap();
        defenceMap = newMap();
        passMap = newMap();
        passerMap = newMap();
        freeRunMap = newMap();
        guardMap = newMap();
        looseBallMap = newMap();
        passerSupportMap = newMap();
        allyFreeRunMap = newMap();
        pressureMap = newMap();
        primaryCost = newMap();
        blendedCost = newMap();
        for (int i = 0; i < lastPicks.length; i++) {
            lastPicks[i] = -1;
        }
    }

    /** Kick-off: every unit goes to its home spot; the side with the turn puts its foremost unit on the ball. */
    public final void placeUnits() {
        // The block is laid out first because homePosition reads bounds.
        layoutBlock(false);
        Unit kicker = null;
        for (int i = 0; i < units.length; i++) {
            Unit unit = units[i];
            unit.reset();
            homePosition(unit, unit.worldPos);
            unit.previousPos.set(unit.worldPos);
            unit.targetPos.set(unit.worldPos);
            // controlled 0 marks the keeper, who never kicks off. With strict >, the first of
            // equally forward units stays the kicker.
            if (unit.controlled != 0 && (kicker == null || unit.samplePercents[4][1] > kicker.samplePercents[4][1])) {
                kicker = unit;
            }
        }
        ShotController ball = world.ball;
        // Only the side whose turn it is kicks off: the ball goes to the centre and the kicker
        // stands 20 behind it on its own side.
        if (world.battle.subPhase == side && kicker != null) {
            ball.position.set(0.0F, 0.0F, 0.0F);
            kicker.worldPos.set(0.0F, 0.0F, side == 0 ? -20.0F : 20.0F);
            ball.serve(kicker);
        }
        // The maps are rebuilt only after every unit has its new position.
        resetCycle();
    }

    /** Restart from the ball's spot (phase 3): the side with the turn sends its nearest field unit to take it. */
    public final void dropUnit() {
        if (world.battle.subPhase != side) {
            return;
        }
        Unit taker = nearestToBall(false);
        if (taker != null) {
            ShotController ball = world.ball;
            // on the line, just inside: serve takes no ball from outside the court
            ball.position.set(Math.max(-449.0F, Math.min(449.0F, ball.position.x)), 0.0F, ball.position.z);
            taker.worldPos.set(ball.position);
            ball.serve(taker);
        }
    }

    /** Restart from the goal area (phase 4): the side with the turn sends its keeper for the ball. */
    public final void placeLeader() {
        if (world.battle.subPhase != side) {
            return;
        }
        ShotController ball = world.ball;
        Vector3 spot = side == 0 ? StageMap.startAnchorsB[1] : StageMap.startAnchorsD[1];
        ball.stop();
        ball.position.set(0.0F, 0.0F, spot.z);
        for (int i = 0; i < units.length; i++) {
            // Only the first keeper found gets flag 512.
            if (units[i].controlled == 0) {
                units[i].stateFlags |= 512;
                return;
            }
        }
    }

    /** Restart from the touch line (phase 5): the side with the turn sends its rearmost field unit for the ball. */
    public final void placeRearUnit() {
        if (world.battle.subPhase != side) {
            return;
        }
        Unit rear = null;
        for (int i = 0; i < units.length; i++) {
            Unit unit = units[i];
            // forward mirrors z for side 1, so the smallest value is nearest its own goal.
            if (unit.controlled != 0 && (rear == null || forward(unit.worldPos.z) < forward(rear.worldPos.z))) {
                rear = unit;
            }
        }
        if (rear != null) {
            // the ball on the end line, just inside, where catchBall can take it
            world.ball.stop();
            world.ball.position.set(Math.max(-449.0F, Math.min(449.0F, world.ball.position.x)), 0.0F, Math.max(-899.0F, Math.min(899.0F, world.ball.position.z)));
            rear.stateFlags |= 1024;
        }
    }

    /**
     * Goal scene (phase 8): the scoring side's last ball holder celebrates (8192) and its
     * teammates gather around it (4096); the other side walks back to its home spots (2048).
     */
    public final void scatterUnit() {
        ShotController ball = world.ball;
        // A nextPhase naming the other side (neither 2 nor this side) marks a goal by this side.
        boolean scored = ball.nextPhase != 2 && ball.nextPhase != side;
        Unit scorer = null;
        // An own goal leaves scorer null, so every unit walks home.
        if (scored && ball.previousOwner != null && ball.previousOwner.lane == side) {
            scorer = ball.previousOwner;
        }
        layoutBlock(false);
        for (int i = 0; i < units.length; i++) {
            Unit unit = units[i];
            // Clears the scene flags first, so each unit ends with exactly one.
            unit.stateFlags &= ~(2048 | 4096 | 8192);
            if (!scored) {
                homePosition(unit, unit.anchorOffset);
                unit.stateFlags |= 2048;
            } else if (unit == scorer) {
                unit.stateFlags |= 8192;
            } else if (scorer != null) {
                // Subtracting 40 centres the random offset on zero.
                unit.anchorOffset.set(Geometry.randomBelow(80) - 40, 0.0F, Geometry.randomBelow(80) - 40);
                unit.stateFlags |= 4096;
            } else {
                homePosition(unit, unit.anchorOffset);
                unit.stateFlags |= 2048;
            }
        }
    }

    /** A new possession cycle: clears the restart flags, the pass picks and the possession count, then rebuilds. */
    public final void resetCycle() {
        turnCharge = 0;
        for (int i = 0; i < lastPicks.length; i++) {
            lastPicks[i] = -1;
        }
        for (int i = 0; i < units.length; i++) {
            units[i].stateFlags &= ~(2048 | 4096 | 8192);
        }
        rebuildMaps();
    }

    /** Rebuilds the maps and then empties the ones whose flag is off. */
    public final void applyFlags() {
        rebuildMaps();
    }

    /** Rebuilds block, maps, cost grids, finalists and the units' pass values from the current positions. */
    public final void rebuildMaps() {
        // Stamped first, so refresh does not rebuild again during this frame.
        builtFrame = world.battle.frame;
        int total = 0;
        for (int i = 0; i < units.length; i++) {
            total += units[i].percentAQ;
        }
        // The mean of percentAQ over the side's units, or 0 with no units.
        passSkill = units.length > 0 ? total / units.length : 0;
        layoutBlock(isPhaseActive());
        UnitAi other = world.groups[1 - side];
        ShotController ball = world.ball;
        int[] ballTile = new int[2];
        GameCamera.worldToTile(ball.position, ballTile);
        Unit holder = getBallHolder();
        int width = StageMap.boardWidth;
        int height = StageMap.boardHeight;
        for (int row = 0; row < height; row++) {
            // Rows are counted from the side's own end: with height 20, row 0 of side 1 is front
            // 19.
            int front = side == 0 ? row : height - 1 - row;
            for (int col = 0; col < width; col++) {
                int pressure = 0;
                int ally = 0;
                if (other != null && other.units != null) {
                    for (int i = 0; i < other.units.length; i++) {
                        // Pressure is the strongest influence of any opposing unit within 3 tiles.
                        pressure = Math.max(pressure, falloff(other.units[i].tile, col, row, 3));
                    }
                }
                for (int i = 0; i < units.length; i++) {
                    ally = Math.max(ally, falloff(units[i].targetTile, col, row, 2));
                }
                int goal = mirrorCostA != null ? mirrorCostA[front][col] : 0;
                // The own goal is read on the mirrored row of the same grid; without the grid both
                // stay 0.
                int ownGoal = mirrorCostA != null ? mirrorCostA[height - 1 - front][col] : 0;
                // 0 at the own end and 100 at the far end; the max guards a one-row board.
                int progress = front * 100 / Math.max(1, height - 1);
                // For example, progress 60 with goal 80 averages 70; a correction of 100 (10%)
                // makes 77.
                int offence = corrected((progress + goal) / 2, typeCorrections[formationType]);
                int ballNear = falloff(ballTile, col, row, 5);
                pressureMap[row][col] = pressure;
                offenceMap[row][col] = offence;
                defenceMap[row][col] = corrected((ownGoal + ballNear) / 2, defenceCorrection);
                // Offence scaled down by pressure: offence 70 under pressure 40 gives 42.
                passMap[row][col] = offence * (100 - pressure) / 100;
                passerMap[row][col] = (100 - pressure) * (100 - ballNear / 2) / 100;
                // Free runs count only on rows strictly ahead of the ball, measured from the own
                // end.
                freeRunMap[row][col] = front > ballTile1(ballTile) ? offence * (100 - Math.max(pressure, ally)) / 100 : 0;
                guardMap[row][col] = pressure;
                looseBallMap[row][col] = ballNear;
                passerSupportMap[row][col] = holder != null ? ring(holder.tile, col, row) : 0;
                allyFreeRunMap[row][col] = ally;
                int speed = 50 + ownGoal / 2;
                primaryCost[row][col] = speed;
                blendedCost[row][col] = (speed + 50 + offence / 2) / 2;
            }
        }
        // This order must match flags and flagNames index for index.
        int[][][] maps = { offenceMap, defenceMap, passMap, passerMap, freeRunMap, guardMap, looseBallMap, passerSupportMap,
                allyFreeRunMap };
        for (int m = 0; m < maps.length; m++) {
            if (flags[m] == 0) {
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        maps[m][row][col] = 0;
                    }
                }
            }
        }
        for (int i = 0; i < units.length; i++) {
            Unit unit = units[i];
            // tile is [column, row]; a unit off the board gets 0.
            unit.attackPower = onBoard(unit.tile[0], unit.tile[1]) ? passMap[unit.tile[1]][unit.tile[0]] : 0;
        }
        finalists.removeAllElements();
        if (holder == null) {
            // one chaser while the ball is loose, two while the other side has it
            int count = world.battle.subPhase == 2 ? 1 : 2;
            for (int n = 0; n < count; n++) {
                Unit chaser = nearestToBall(true);
                if (chaser != null) {
                    finalists.addElement(chaser);
                }
            }
        }
    }

    /** The unit of this side that holds the ball (state flag 4), or null. */
    public final Unit getBallHolder() {
        for (int i = 0; i < units.length; i++) {
            if ((units[i].stateFlags & 4) != 0) {
                return units[i];
            }
        }
        return null;
    }

    /** True while this side has had the ball for at least time ticks, so the block pushes forward. */
    public final boolean isPhaseActive() {
        // The block pushes forward only while this side has the turn and its count has reached
        // time.
        return world.battle.subPhase == side && turnCharge >= time;
    }

    /** True when the ball is in the half this side attacks. */
    public final boolean isPastMidline() {
        return forward(world.ball.position.z) > 0.0F;
    }

    /**
     * Takes over the ball owner as the selected unit when it belongs to this side, counts the
     * possession and refreshes the maps once per match frame. Returns the selected unit or null.
     */
    public final Unit findSelected() {
        Unit owner = world.ball.owner;
        if (owner != null && owner.lane == side) {
            // When the ball is not with this side, the last selected unit is kept; the count
            // starts at -1, meaning none.
            selectedIndex = owner.unitIndex;
        }
        refresh();
        return selectedIndex >= 0 && selectedIndex < units.length ? units[selectedIndex] : null;
    }

    /** The celebrating unit (flag 8192) the others gather around, or null. */
    public final Unit findPartner() {
        for (int i = 0; i < units.length; i++) {
            if ((units[i].stateFlags & 8192) != 0) {
                return units[i];
            }
        }
        return null;
    }

    /** Writes the best free-run tile in the unit's zone to out. */
    public final void findTargetTile(Unit unit, int[] out) {
        refresh();
        bestInZone(unit, freeRunMap, offenceMap, out);
    }

    /** Writes the tile the unit should hold now to out: its attacking spot while its side has the ball, else its defending spot. */
    public static void layoutSlot(Unit unit, int[] out) {
        UnitAi group = world.groups[unit.lane];
        group.refresh();
        if (world.battle.subPhase == group.side) {
            group.bestInZone(unit, group.freeRunMap, group.offenceMap, out);
        } else {
            group.bestInZone(unit, group.defenceMap, group.guardMap, out);
        }
    }

    /** Value of a tile for this side's ball holder: attacking value less the other side's pressure; -1 off the board. */
    public final int scoreTile(Unit unit, int x, int y) {
        return scoreTileChecked(unit, x, y, true);
    }

    public final int scoreTileChecked(Unit unit, int x, int y, boolean withPressure) {
        if (!onBoard(x, y)) {
            return -1;
        }
        refresh();
        int value = offenceMap[y][x];
        if (withPressure) {
            value = value * (100 - pressureMap[y][x]) / 100;
        }
        return value;
    }

    /** Once per match frame: counts the possession and rebuilds the maps. */
    private void refresh() {
        if (builtFrame != world.battle.frame) {
            // The possession count rises once per frame while this side has the turn and falls to
            // 0 on losing it.
            turnCharge = world.battle.subPhase == side ? turnCharge + 1 : 0;
            rebuildMaps();
        }
    }

    /** Sets bounds, markers and anchor tiles; the block follows the ball and pushes forward by distance when attacking. */
    private void layoutBlock(boolean attacking) {
        float ballZ = world.ball != null ? world.ball.position.z : 0.0F;
        // The centre sits halfway to the ball, 250 back toward the side's own goal. For side 0
        // with the ball at z 400, that gives -50.
        float centre = ballZ * 0.5F + (side == 0 ? -250.0F : 250.0F);
        if (attacking) {
            centre += side == 0 ? distance : -distance;
        }
        // Keeps the block inside z -900..900. The limit is 350: for side 0 with the ball at 800
        // and a push of 300, the centre of 450 clamps to 350.
        float limit = 900.0F - BLOCK_DEPTH / 2.0F;
        centre = Math.max(-limit, Math.min(limit, centre));
        bounds[0] = 0.0F;
        bounds[1] = centre;
        bounds[2] = BLOCK_WIDTH;
        bounds[3] = BLOCK_DEPTH;
        float back = side == 0 ? centre - BLOCK_DEPTH / 2.0F : centre + BLOCK_DEPTH / 2.0F;
        float front = side == 0 ? centre + BLOCK_DEPTH / 2.0F : centre - BLOCK_DEPTH / 2.0F;
        markers[0].set(0.0F, 0.0F, back);
        markers[1].set(0.0F, 0.0F, front);
        // Note the order: anchorTiles[0] is the front line (markers[1]) and anchorTiles[1] the
        // back line.
        GameCamera.worldToTile(markers[1], anchorTiles[0]);
        GameCamera.worldToTile(markers[0], anchorTiles[1]);
        for (int i = 0; i < anchorTiles.length; i++) {
            // Only the row is clamped; the column stays as worldToTile gives it.
            anchorTiles[i][1] = clamp(anchorTiles[i][1], 0, StageMap.boardHeight - 1);
        }
    }

    /** The unit's home spot inside the current block, mirrored for side 1. */
    private void homePosition(Unit unit, Vector3 out) {
        float px = unit.samplePercents[4][0];
        float pz = unit.samplePercents[4][1];
        if (side == 0) {
            out.x = Geometry.interpolate(px, 0.0F, 100.0F, bounds[0] - bounds[2] / 2.0F, bounds[0] + bounds[2] / 2.0F, true);
            out.z = Geometry.interpolate(pz, 0.0F, 100.0F, bounds[1] - bounds[3] / 2.0F, bounds[1] + bounds[3] / 2.0F, true);
        } else {
            // For side 1 the ranges run the other way, so 0% lies at the + edge.
            out.x = Geometry.interpolate(px, 0.0F, 100.0F, bounds[0] + bounds[2] / 2.0F, bounds[0] - bounds[2] / 2.0F, true);
            out.z = Geometry.interpolate(pz, 0.0F, 100.0F, bounds[1] + bounds[3] / 2.0F, bounds[1] - bounds[3] / 2.0F, true);
        }
        out.y = 0.0F;
    }

    /** Best tile of the unit's zone (sampleTiles 0..3) by primary, then secondary, then nearness to its home tile. */
    private void bestInZone(Unit unit, int[][] primary, int[][] secondary, int[] out) {
        int[][] tiles = unit.sampleTiles;
        int minX = StageMap.boardWidth;
        int maxX = -1;
        int minY = StageMap.boardHeight;
        int maxY = -1;
        for (int i = 0; i < 4; i++) {
            minX = Math.min(minX, tiles[i][0]);
            maxX = Math.max(maxX, tiles[i][0]);
            minY = Math.min(minY, tiles[i][1]);
            maxY = Math.max(maxY, tiles[i][1]);
        }
        minX = clamp(minX, 0, StageMap.boardWidth - 1);
        maxX = clamp(maxX, 0, StageMap.boardWidth - 1);
        minY = clamp(minY, 0, StageMap.boardHeight - 1);
        maxY = clamp(maxY, 0, StageMap.boardHeight - 1);
        // The home tile is the fallback when no tile of the zone scores 0 or more.
        out[0] = clamp(tiles[4][0], 0, StageMap.boardWidth - 1);
        out[1] = clamp(tiles[4][1], 0, StageMap.boardHeight - 1);
        int best = -1;
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                // Primary counts double and secondary once, less 4 per tile of Manhattan distance
                // from home. Ties keep the first tile scanned.
                int value = primary[y][x] * 2 + secondary[y][x] - (Math.abs(x - tiles[4][0]) + Math.abs(y - tiles[4][1])) * 4;
                if (value > best) {
                    best = value;
                    out[0] = x;
                    out[1] = y;
                }
            }
        }
    }

    /** The nearest unit to the ball that is not yet a finalist; field units only unless keepers are allowed. */
    private Unit nearestToBall(boolean keepers) {
        Vector3 ball = world.ball.position;
        Unit nearest = null;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < units.length; i++) {
            Unit unit = units[i];
            if ((!keepers && unit.controlled == 0) || finalists.indexOf(unit) != -1) {
                continue;
            }
            float dx = unit.worldPos.x - ball.x;
            float dz = unit.worldPos.z - ball.z;
            // Squared distance is enough for comparing.
            float d = dx * dx + dz * dz;
            if (d < best) {
                best = d;
                nearest = unit;
            }
        }
        return nearest;
    }

    private float forward(float z) {
        return side == 0 ? z : -z;
    }

    private int ballTile1(int[] ballTile) {
        // The ball's row counted from the side's own end, as front is in rebuildMaps.
        return side == 0 ? ballTile[1] : StageMap.boardHeight - 1 - ballTile[1];
    }

    private static int[][] newMap() {
        return new int[StageMap.boardHeight][StageMap.boardWidth];
    }

    private static boolean onBoard(int x, int y) {
        return x >= 0 && x < StageMap.boardWidth && y >= 0 && y < StageMap.boardHeight;
    }

    /** 100 on the tile, falling linearly to 0 at range tiles (Chebyshev distance). */
    private static int falloff(int[] tile, int col, int row, int range) {
        if (tile == null) {
            return 0;
        }
        int d = Math.max(Math.abs(tile[0] - col), Math.abs(tile[1] - row));
        // With range 3: 100 on the tile, 67 at 1, 34 at 2 and 0 from 3.
        return d >= range ? 0 : 100 - d * 100 / range;
    }

    /** 100 at two tiles from the holder, 50 at one or three, 0 elsewhere. */
    private static int ring(int[] tile, int col, int row) {
        int d = Math.max(Math.abs(tile[0] - col), Math.abs(tile[1] - row));
        return d == 2 ? 100 : (d == 1 || d == 3 ? 50 : 0);
    }

    private static int corrected(int value, int correction) {
        // The correction is in tenths of a percent: 70 with 100 becomes 77, and the result is
        // clamped to 0..100.
        return clamp(value + value * correction / 1000, 0, 100);
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }
}

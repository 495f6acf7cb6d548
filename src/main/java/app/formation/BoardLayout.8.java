package app.formation;

import app.model.FoodRecord;
import app.model.Member;
import app.model.Mission;
import app.model.Player;
import app.model.PetRecord;
import app.model.Stage;
import app.model.Stage2;
import app.model.Trainee;
import game.GameController;
import kairo.android.engine.math.Vector3;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;

import java.io.ByteArrayInputStream;
import java.util.Vector;

// This file shows part of the class BoardLayout. It covers the slot layout of the board,
// the cell presets and the reloading of a stage's saved state.
// Used here, declared in other parts:
//   public static final float[][] areaBounds
//   public static BoardLayout getInstance()
//   private static void computePoint(int i1, int i2, int i3, int[] result, int i4, int i5)
//   private void drawPanelAt(kairo.android.ui.Graphics g, int i1, int i2, int i3, int i4, int i5, int i6)
//   private void drawPanel(kairo.android.ui.Graphics g, int i1, int i2, int i3, int i4, boolean z, int i5, int i6, boolean z1, boolean z2)
//   public static void handleKeys()
//   private void distributeCards(boolean z)
//   public static int rewardFor(int level)
//   public static void rerollBoard(int level, int count)
//   private void refreshSlots(int index)
//   public static int scoreToFunds(int level)
//   public static int[] pickResult(int level, int count)
//   private static int rollBonusTier(int level, int count)
//   public final GroupEntry getGroupEntry(int group, int index)
//   public final BattleUnit getPanel(int index)
//   public final void setDisplayWithDefaults(int a, int b, int c, int d, int e)
//   public final void setDisplay(int l2, int o1, int n2, int j1, int k1, int i2, int h1)
//   public final void loadStage()
//   public final void updateScores()
//   public final void reset()
public final class BoardLayout {
    public static Vector3[][] areaCorners;
    public static final int[] DEFAULT_DELAYS = {25, 500, 30};
    public static final int[] rankFlags = {0, 2, 2, 0, 2, 0, 1, 1, 0, 0};
    public static final int[][] cellPresetF = {{13, 90}, {13, 107}};
    public static final int[][] cellPresetG = {{13, 90}, {13, 133}};
    public static final int[][] cellPresetH = {{13, 90}, {-208, 90}};
    public static final int[][] OFFSET_TABLE = {{16, 197}, {-204, 197}};
    public static final int[][] cellPresetM = {{233, 107}, {13, 107}};
    public int[][] bonusTable;
    public int[] counters;
    public BattleUnit currentTeam;
    public Card[][] buttonGrid;
    public BattleUnit[] sprites;
    public Ball[] actors;
    public BattleManager boardState;
    public int mode;
    public int frame;
    public Vector activeSprites;
    public int actionCount;
    public int displayHeight;
    public boolean flipped;
    private GameController resources;
    private int animTimer;
    private int[] activeIndices;
    public Vector[] slotLists;
    public ShotController gameRoot;
    public int elapsed;
    public int flags;
    public int currentIndex;
    public int attack;
    public int defense;
    public int cornerCount;
    public int currentIndex2;
    public int cost;
    public int count;
    public int[] bonuses;
    public BuildingSlot[] slots;
    public int cursorY;
    public int[][] pairs;
    public Vector cards;
    private int[] cachedTeam;
    private int[][] cachedCorners;
    public int[] tempCoords;
    public int[] cursors;
    public int[][] topSlots;
    public int[][] bottomSlots;
    public Vector entries;

    /**
     * Fills topSlots and bottomSlots with screen positions for the own grid and the selected
     * member's grid, then sorts each by y for drawing. Modes 9-13 and 15-16 animate over frames
     * 0-4 between the cellPreset positions.
     */
    public final void layoutSlots(boolean flipped) {
        this.flipped = flipped;
        Member member = resources.tools[boardState.selectedUnits[1]];
        int[][] ownGrid = ((Stage) entries.elementAt(cursors[1])).grid;
        int[][] memberGrid = resources.cards[member.grid].grid;

        // In modes 11 and 12, the left grid comes from the card at currentIndex instead of the
        // stage under cursor 1.
        if (mode == 11 || mode == 12) {
            ownGrid = resources.cards[currentIndex].grid;
        }

        int rightX = 0;
        if (mode == 14 || mode == 15 || mode == 16) {
            getGroupEntry(member.shares, member.shares);
        }

        // 先算出两组格子的基准坐标
        int leftX;
        int leftY;
        int rightY;
        // When not flipped, the right panel stays at 0,0. When flipped, both panels start at the
        // second preset, and modes 14-16 slide them horizontally.
        if (!flipped) {
            leftX = cellPresetF[0][0];
            leftY = cellPresetF[0][1];
            if (mode == 1) {
                leftY = cellPresetF[1][1];
            }
            if (mode == 9) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetF[0][1], cellPresetF[1][1], true);
            }
            if (mode == 11) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetF[1][1], cellPresetF[0][1], true);
            }
            if (mode == 12) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetF[1][1], cellPresetF[0][1], true);
            }
            if (mode == 4) {
                leftY = cellPresetF[1][1];
            }
            if (mode == 6) {
                leftY = cellPresetG[1][1];
            }
            if (mode == 7) {
                leftY = cellPresetG[1][1];
            }
            if (mode == 8) {
                leftY = cellPresetG[1][1];
            }
            if (mode == 10) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetG[0][1], cellPresetG[1][1], true);
            }
            if (mode == 13) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetG[1][1], cellPresetG[0][1], true);
            }
            rightY = 0;
        } else {
            leftX = cellPresetF[1][0];
            leftY = cellPresetF[1][1];
            rightY = cellPresetF[1][1];
            if (mode == 6) {
                leftY = cellPresetG[1][1];
            } else if (mode == 7) {
                leftY = cellPresetG[1][1];
            } else if (mode == 8) {
                leftY = cellPresetG[1][1];
            } else if (mode == 10) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetF[1][1], cellPresetG[1][1], true);
            } else if (mode == 13) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetG[1][1], cellPresetF[1][1], true);
            }

            if (mode == 14) {
                leftX = cellPresetH[1][0];
                leftY = cellPresetH[1][1];
                rightX = cellPresetM[1][0];
                rightY = cellPresetM[1][1];
            } else if (mode == 15) {
                leftX = Geometry.interpolate(frame, 0, 4, cellPresetH[0][0], cellPresetH[1][0], true);
                rightX = Geometry.interpolate(frame, 0, 4, cellPresetM[0][0], cellPresetM[1][0], true);
            } else if (mode == 16) {
                leftX = Geometry.interpolate(frame, 0, 4, cellPresetH[1][0], cellPresetH[0][0], true);
                rightX = Geometry.interpolate(frame, 0, 4, cellPresetM[1][0], cellPresetM[0][0], true);
            }
        }

        // 左侧格子：第0项固定位置，其余按格子的行列换算成屏幕坐标
        for (int i = 0; i < ownGrid.length; i++) {
            // Entry 0 has no grid cell. It is pinned near the panel's left edge, at leftX+8 and
            // leftY+47.
            if (i == 0) {
                topSlots[i][0] = -1;
                topSlots[i][1] = -1;
                topSlots[i][2] = i;
            } else {
                topSlots[i][0] = ownGrid[i][0];
                topSlots[i][1] = ownGrid[i][1];
                topSlots[i][2] = i;
            }

            int x;
            int y;
            if (i == 0) {
                x = leftX + 8;
                y = leftY + 47;
            } else {
                // Grid column 0..9 maps from the right edge to the left, across a 214-wide panel
                // with 35 of margin. Row 0..9 maps top to bottom across a 94-high panel with 2 of
                // margin. For example, with leftX=13, column 0 gives 191 and column 9 gives 48,
                // before the -8 shift.
                int column = Geometry.interpolate(topSlots[i][1], 0, 9, leftX + 214 - 1 - 35, leftX + 35, true);
                int row = Geometry.interpolate(topSlots[i][0], 0, 9, leftY + 2, leftY + 94 - 1 - 2, true);
                x = column - 8;
                y = row + 5;
            }

            // Each topSlots row is reused: on exit [0],[1] hold screen x,y, not the grid row and
            // column written above. topSlots must have at least ownGrid.length rows.
            topSlots[i][0] = x;
            topSlots[i][1] = y;
        }

        // 右侧格子：方向与左侧相反
        for (int i = 0; i < memberGrid.length; i++) {
            if (i == 0) {
                bottomSlots[i][0] = -1;
                bottomSlots[i][1] = -1;
                bottomSlots[i][2] = i;
            } else {
                bottomSlots[i][0] = memberGrid[i][0];
                bottomSlots[i][1] = memberGrid[i][1];
                bottomSlots[i][2] = i;
            }

            int x;
            int y;
            if (i == 0) {
                x = rightX + 214 - 8;
                y = rightY + 47;
            } else {
                // The right panel mirrors the left: columns run left to right, rows run bottom to
                // top, and the nudges (+8, -5) are reversed.
                int column = Geometry.interpolate(bottomSlots[i][1], 0, 9, rightX + 35, rightX + 214 - 1 - 35, true);
                int row = Geometry.interpolate(bottomSlots[i][0], 0, 9, rightY + 94 - 1 - 2, rightY + 2, true);
                x = column + 8;
                y = row - 5;
            }

            bottomSlots[i][0] = x;
            bottomSlots[i][1] = y;
        }

        // 两个格子交换位置的动画
        if (mode == 8) {
            // Cursor values pack a slot list and an element index in decimal: 23 means
            // slotLists[2], element 3. The element's third entry is its index into topSlots.
            int[] first = (int[]) slotLists[cursors[5] / 10].elementAt(cursors[5] % 10);
            int[] second = (int[]) slotLists[cursors[6] / 10].elementAt(cursors[6] % 10);
            int firstIndex = first[2];
            int secondIndex = second[2];
            int firstX = topSlots[firstIndex][0];
            int secondX = topSlots[secondIndex][0];
            int firstY = topSlots[firstIndex][1];
            int secondY = topSlots[secondIndex][1];
            // Frames 0 to 6 move each slot from its own position to the other's. At frame 6 the
            // two have traded places, and the interpolation is clamped beyond that.
            topSlots[firstIndex][0] = Geometry.interpolate(frame, 0, 6, firstX, secondX, true);
            topSlots[firstIndex][1] = Geometry.interpolate(frame, 0, 6, firstY, secondY, true);
            topSlots[secondIndex][0] = Geometry.interpolate(frame, 0, 6, secondX, firstX, true);
            topSlots[secondIndex][1] = Geometry.interpolate(frame, 0, 6, secondY, firstY, true);
        } else if (mode == 4) {
            int firstIndex = -1;
            int secondIndex = -1;

            for (int i = 1; i < ownGrid.length; i++) {
                // Cursor values 2 and 3 pack grid row and column as row*10+column. The scan starts
                // at 1 because entry 0 is the fixed slot and has no grid cell. The last match
                // wins, and -1 means no grid entry sits under that cursor.
                firstIndex = ownGrid[i][0] == cursors[2] / 10 && ownGrid[i][1] == cursors[2] % 10 ? i : firstIndex;
                secondIndex = ownGrid[i][0] == cursors[3] / 10 && ownGrid[i][1] == cursors[3] % 10 ? i : secondIndex;
            }

            // 格子上没有对应项时，按光标的行列算出坐标
            int firstX;
            int firstY;
            if (firstIndex != -1) {
                firstX = topSlots[firstIndex][0];
                firstY = topSlots[firstIndex][1];
            } else {
                // This uses the same column and row mapping as the left loop, so an empty cell
                // lines up with where an occupied one would be drawn.
                int column = Geometry.interpolate(cursors[2] % 10, 0, 9, leftX + 214 - 1 - 35, leftX + 35, true);
                firstY = Geometry.interpolate(cursors[2] / 10, 0, 9, leftY + 2, leftY + 94 - 1 - 2, true) + 5;
                firstX = column - 8;
            }

            int secondX;
            int secondY;
            if (secondIndex != -1) {
                secondX = topSlots[secondIndex][0];
                secondY = topSlots[secondIndex][1];
            } else {
                int column = Geometry.interpolate(cursors[3] % 10, 0, 9, leftX + 214 - 1 - 35, leftX + 35, true);
                int row = Geometry.interpolate(cursors[3] / 10, 0, 9, leftY + 2, leftY + 94 - 1 - 2, true);
                secondX = column - 8;
                secondY = row + 5;
            }

            // Only slots that exist are moved. When one end of the swap is an empty cell, the
            // other slot slides into that cell's position.
            if (firstIndex != -1) {
                topSlots[firstIndex][0] = Geometry.interpolate(frame, 0, 6, firstX, secondX, true);
                topSlots[firstIndex][1] = Geometry.interpolate(frame, 0, 6, firstY, secondY, true);
            }

            if (secondIndex != -1) {
                topSlots[secondIndex][0] = Geometry.interpolate(frame, 0, 6, secondX, firstX, true);
                topSlots[secondIndex][1] = Geometry.interpolate(frame, 0, 6, secondY, firstY, true);
            }
        }

        // 显示到ui上的排序（按y坐标）
        for (int i = 0; i < topSlots.length - 1; i++) {
            for (int j = topSlots.length - 1; j > i; j--) {
                if (topSlots[i][1] > topSlots[j][1]) {
                    int swapX = topSlots[j][0];
                    topSlots[j][0] = topSlots[i][0];
                    topSlots[i][0] = swapX;
                    int swapY = topSlots[j][1];
                    topSlots[j][1] = topSlots[i][1];
                    topSlots[i][1] = swapY;
                    int swapIndex = topSlots[j][2];
                    topSlots[j][2] = topSlots[i][2];
                    topSlots[i][2] = swapIndex;
                }
            }
        }

        for (int i = 0; i < bottomSlots.length - 1; i++) {
            for (int j = bottomSlots.length - 1; j > i; j--) {
                if (bottomSlots[i][1] > bottomSlots[j][1]) {
                    int swapX = bottomSlots[j][0];
                    bottomSlots[j][0] = bottomSlots[i][0];
                    bottomSlots[i][0] = swapX;
                    int swapY = bottomSlots[j][1];
                    bottomSlots[j][1] = bottomSlots[i][1];
                    bottomSlots[i][1] = swapY;
                    int swapIndex = bottomSlots[j][2];
                    bottomSlots[j][2] = bottomSlots[i][2];
                    bottomSlots[i][2] = swapIndex;
                }
            }
        }
    }

    /**
     * Returns tempCoords, which is shared and overwritten on each call, or null. The result is for
     * the first pair where one side's score is 0: [0] is the other side's score index, [1] is 0 if
     * the first side is empty and 1 if the second is. The result is always null when index is
     * cursorY-1.
     */
    public final int[] disableSlot(int index) {
        if (index != cursorY - 1) {
            Mission mission = resources.roomsData[cornerCount];
            refreshSlots(index);
            for (int i = 0; i < pairs.length; i++) {
                if (mission.scores[pairs[i][0]] == 0) {
                    tempCoords[0] = pairs[i][1];
                    tempCoords[1] = 0;
                    return tempCoords;
                }

                if (mission.scores[pairs[i][1]] == 0) {
                    tempCoords[0] = pairs[i][0];
                    tempCoords[1] = 1;
                    return tempCoords;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Caches area's first corner (x,z) and bounds [2],[3] in the slot's row and returns that row.
     * The row is reused, so callers see it change on the next call for the same slot.
     */
    public final int[] handleCursorInput(int slot, int area) {
        cachedCorners[slot][0] = (int) areaCorners[area][0].x;
        cachedCorners[slot][1] = (int) areaCorners[area][0].z;
        cachedCorners[slot][2] = (int) areaBounds[area][2];
        cachedCorners[slot][3] = (int) areaBounds[area][3];
        return cachedCorners[slot];
    }

    public final void addValue(int index, int amount) {
        // Bonuses are kept within 0..999. For example, 995+10 becomes 999.
        bonuses[index] = GameController.clamp(bonuses[index] + amount, 0, 999);
    }

    /**
     * Returns the bonusTable row for the first score equal to score in the current mission, or
     * null. The row is shared, not a copy.
     */
    public final int[] findMatchingSlot(int score) {
        Mission mission = resources.roomsData[cornerCount];
        int[] result;
        for (int i = 0; i < mission.scores.length; i++) {
            if (mission.scores[i] == score) {
                result = bonusTable[i];
                return result;
            }
        }
        result = null;
        return result;
    }

    public final void subtractValue(int index, int amount) {
        // Clamped at 0, so taking 20 from 5 leaves 0.
        bonuses[index] = GameController.clamp(bonuses[index] - amount, 0, 999);
    }

    /**
     * Rebuilds activeSprites from activeIndices, then refreshes buttons and actors.
     */
    public final void refreshAll() {
        int actorIndex = 0;
        if (activeSprites.size() > 0) {
            activeSprites.removeAllElements();
        }

        for (int i = 0; i < activeIndices.length; i++) {
            BattleUnit sprite = sprites[activeIndices[i]];
            activeSprites.addElement(sprite);
        }

        for (int i = 0; i < buttonGrid.length; i++) {
            for (int j = 0; j < buttonGrid[i].length; j++) {
                buttonGrid[i][j].updateGroups();
            }
        }

        // tickAll is static and is called once per sprite, so the number of calls equals
        // sprites.length.
        for (int i = 0; i < sprites.length; i++) {
            BattleUnit.tickAll();
        }

        for (; actorIndex < actors.length; actorIndex++) {
            actors[actorIndex].reset();
        }
    }

    public final void setZone(int animTimer) {
        this.animTimer = animTimer;
    }

    public final boolean isAtLeast(int index, int amount) {
        return bonuses[index] >= amount;
    }

    /**
     * Resets every record to its flag-defined default, then overlays the saved chunks, then
     * rebuilds the camera and the current team. The defaults must come first, because each chunk
     * only overrides what it stores.
     */
    public final void reload() {
        if (cards.size() > 0) {
            cards.removeAllElements();
        }

        for (int i = 0; i < resources.players.length; i++) {
            Player player = resources.players[i];
            if (BitFlags.has(player.flags, 1)) {
                Player.selectPlayer(player.trainingSlot);
                player.selected = false;
            }
        }

        resources.tools[0].addScore(0);
        flags = 1000;
        cost = 0;
        resources.tools[0].baseScore = defense;
        resources.tools[0].bonus = rankFlags[defense];
        resources.tools[0].maxLevel = defense;

        for (int i = 0; i < resources.tools.length; i++) {
            if (i != 0) {
                Member member = resources.tools[i];
                // Any other member holding the defense level is moved to level 8, so tools[0]
                // alone keeps it.
                if (member.maxLevel == defense) {
                    member.baseScore = 8;
                    member.bonus = rankFlags[8];
                    member.maxLevel = 8;
                }
            }
        }

        animTimer = 2;
        cornerCount = 0;

        // 取第一个已标记的关卡
        for (int i = 0; i < resources.roomsData.length; i++) {
            if (BitFlags.has(resources.roomsData[i].flags, 1)) {
                cornerCount = i;
                break;
            }
        }
        loadStage();

        counters = new int[3];
        for (int i = 0; i < counters.length; i++) {
            counters[i] = DEFAULT_DELAYS[i];
        }

        // Because of the clamp, this adds 10 to each bonus, capped at 999.
        for (int i = 0; i < bonuses.length; i++) {
            addValue(i, 10);
        }

        actionCount = 1;
        displayHeight = 0;
        currentIndex2 = -1;
        count = 0;

        for (int i = 0; i < slots.length; i++) {
            slots[i].bindSlot(PetRecord.levelBands[i]);
            if (PetRecord.levelSteps[i] != -1) {
                slots[i].beginBuilding(PetRecord.levelSteps[i]);
                slots[i].setState(1);
            }
        }

        for (int i = 0; i < resources.cards.length; i++) {
            Stage stage = resources.cards[i];
            stage.state = 0;
            if (BitFlags.has(stage.flags, 1)) {
                stage.state = 1;
            }
        }

        for (int i = 0; i < resources.staffData.length; i++) {
            FoodRecord record = resources.staffData[i];
            // Phase 2 records are kept. All others go back to 0, or to 1 when flagged.
            if (record.phase != 2) {
                record.phase = 0;
                if (BitFlags.has(record.flags, 1)) {
                    record.phase = 1;
                }
            }
        }

        for (int i = 0; i < resources.playersData.length; i++) {
            resources.playersData[i].reset();
        }

        for (int i = 0; i < resources.teams.length; i++) {
            resources.teams[i].reset();
        }

        for (int i = 0; i < resources.itemsData.length; i++) {
            Stage2 item = resources.itemsData[i];
            item.status = 0;
            item.level = 0;
            if (BitFlags.has(item.flags, 1)) {
                item.activate(1);
            }
        }

        for (int i = 0; i < resources.shopsData.length; i++) {
            resources.shopsData[i].clear();
        }

        for (int i = 0; i < resources.buildings.length; i++) {
            resources.buildings[i].reset();
        }

        for (int i = 0; i < resources.teamsData.length; i++) {
            resources.teamsData[i].clear();
        }

        for (int i = 0; i < resources.toolsData.length; i++) {
            resources.toolsData[i].clear();
        }

        for (int i = 0; i < resources.roomsData.length; i++) {
            Mission mission = resources.roomsData[i];
            mission.phase = 0;
            if (BitFlags.has(mission.flags, 1)) {
                mission.start();
            }
            // count is set to -1 after start(), whatever start() set it to.
            mission.count = -1;
        }

        // 从存档的各个数据块恢复状态
        try {
            // An empty chunk leaves the defaults above in place. Each chunk's layout has to match
            // the current array lengths, in order: chunk 0 holds a condition int plus the
            // trainingBonus ints for each player.
            if (resources.saveData.chunks[0].length > 0) {
                ByteArrayInputStream in = new ByteArrayInputStream(resources.saveData.chunks[0]);
                try {
                    for (int i = 0; i < resources.players.length; i++) {
                        Player player = resources.players[i];
                        player.condition = DataIO.readInt(in);
                        for (int j = 0; j < player.trainingBonus.length; j++) {
                            player.trainingBonus[j] = DataIO.readInt(in);
                        }
                        player.applyCondition(player.condition);
                    }
                } finally {
                    in.close();
                }
            }

            if (resources.saveData.chunks[1].length > 0) {
                ByteArrayInputStream in = new ByteArrayInputStream(resources.saveData.chunks[1]);
                try {
                    for (int i = 0; i < resources.cards.length; i++) {
                        Stage stage = resources.cards[i];
                        // One boolean per card. A true value unlocks the card and clears its new
                        // flag.
                        if (DataIO.readBoolean(in)) {
                            stage.unlock();
                            stage.newFlag = false;
                        }
                    }
                } finally {
                    in.close();
                }
            }

            if (resources.saveData.chunks[2].length > 0) {
                ByteArrayInputStream in = new ByteArrayInputStream(resources.saveData.chunks[2]);
                try {
                    for (int i = 0; i < resources.toolsData.length; i++) {
                        resources.toolsData[i].load(DataIO.readInt(in));
                    }
                } finally {
                    in.close();
                }
            }

            if (resources.saveData.chunks[3].length > 0) {
                ByteArrayInputStream in = new ByteArrayInputStream(resources.saveData.chunks[3]);
                try {
                    for (int i = 0; i < resources.teams.length; i++) {
                        resources.teams[i].load(DataIO.readInt(in));
                    }
                } finally {
                    in.close();
                }
            }

            if (resources.saveData.chunks[4].length > 0) {
                ByteArrayInputStream in = new ByteArrayInputStream(resources.saveData.chunks[4]);
                try {
                    for (int i = 0; i < resources.staffData.length; i++) {
                        FoodRecord record = resources.staffData[i];
                        // One boolean per record. A set record becomes phase 2 if its player is in
                        // cards, which reload emptied above, and phase 1 otherwise.
                        if (DataIO.readBoolean(in)) {
                            Player player = FoodRecord.gameData.players[record.bonus];
                            if (getInstance().cards.indexOf(player) != -1) {
                                record.setPhase(2);
                                record.done = false;
                            } else {
                                record.setPhase(1);
                                record.done = false;
                            }
                        }
                    }
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Stage.updateStars();
        resources.shopStore.setIndex(0);
        reset();

        resources.saveHelper.refresh();
        // Both the saved and target camera positions are set to the same point, so restoreCamera
        // starts with no pan.
        GameCamera.locate(Level.pathCells[3], cachedTeam);
        GameCamera.savedCameraPos.x = cachedTeam[0];
        GameCamera.savedCameraPos.y = cachedTeam[1];
        GameCamera.targetPos.x = cachedTeam[0];
        GameCamera.targetPos.y = cachedTeam[1];
        GameCamera.restoreCamera();

        Trainee team = resources.teams[attack];
        currentTeam = new BattleUnit(2);
        currentTeam.setPosition(0, 0);
        currentTeam.teamNo = team.teamNo;
        currentTeam.slot = team.slot;
        currentTeam.direction = 0;
        currentTeam.path.set(Level.pathCells[8]);
        currentTeam.kind = 2;
        currentTeam.layer = 3;
        currentTeam.refresh();
        currentTeam.state = 0;
        resources.players[0].applyAttributes(currentTeam);
    }

    public final float scaleFactor(int level) {
        // ratio = reward/flags. At 1 or more it maps 1..3 to 1.0..1.5. Below 1 it maps 1..1/3 to
        // 1.0..0.2. For example, with flags=1000 and a reward of 2000, the ratio is 2 and the
        // result is 1.25. flags must not be 0.
        float ratio = (float) rewardFor(level) / flags;
        return ratio >= 1.0F ? Geometry.interpolate(ratio, 1.0F, 3.0F, 1.0F, 1.5F, true) : Geometry.interpolate(ratio, 1.0F, 0.33333334F, 1.0F, 0.2F, true);
    }
}

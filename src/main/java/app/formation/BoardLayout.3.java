package app.formation;

import game.GameController;
import kairo.android.io.DataIO;
import kairo.android.ui.InputState;
import app.model.FoodRecord;
import app.model.Member;
import app.model.PetRecord;
import app.model.Player;
import model.Records;
import app.model.Stage;
import app.model.Trainee;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class BoardLayout {

    // Thresholds splitting raw scores into bands.
    public static final int[] STAT_BANDS =
            {25, 55, 90, 120, 200, 350, 450, 550, 650, 1010};

    /**
     * Returns the first band whose threshold is above level. Levels at or above 1010 share the
     * last index (9) with levels 650..1009, so no index is ever out of range.
     */
    public static int bandIndex(final int level) {
        for (int i = 0; i < STAT_BANDS.length; i++) {
            if (level < STAT_BANDS[i]) return i;
        }
        return STAT_BANDS.length - 1;
    }

    public static int counterTwo = 0;

    public static void adjustScroll() {
        // Input codes 128 and 256 step counterTwo down and up. It has no bounds, so callers must
        // clamp it.
        if (InputState.getInstance().isPressed(128)) counterTwo--;
        if (InputState.getInstance().isPressed(256)) counterTwo++;
    }

    public static int rewardFor(final int mapIndex) {
        // Piecewise linear with a knee at 700. 0..700 maps to 1000..3000 and 700..1000 maps to
        // 3000..6000. For example, 350 gives 2000.
        return mapIndex < 700
                ? Geometry.interpolate(mapIndex, 0,   700,  1000, 3000, true)
                : Geometry.interpolate(mapIndex, 700, 1000, 3000, 6000, true);
    }

    private static final int[][] positiveRanges = {{100, 200}, {300, 400}, {15, 10}, {10, 25}, {10, 25}, {15, 10}};
    private static final int[][] negativeRanges = {{0, 100}, {200, 300}, {30, 10}, {10, 15}, {10, 15}, {30, 10}};
    private static int[] roundWeights = new int[6];

    // Rolls the three stages of a season and fills the running totals and the schedule grid.
    public static void rerollBoard(final int units, final int EnemyOrPlayerValue) {
        // Blends tools[0].score (20%) with Records.getValue(2) (80%), then divides by 10. For
        // example, score 300 and record 500 give 60 + 400 = 460, then 46. The division by 1.0F has
        // no effect.
        final int probabilityEnemy = (int) ((GameController.getInstance().tools[0].score * 0.2F + Records.getValue(2) * 0.8F)
                / 1.0F) / 10;
        // The chance per stage that flagRolls is 1 is split at a zero difference. 0..20 maps to
        // 60..90 percent and -20..0 maps to 11..60 percent, with clamping, so it always lies in
        // 11..90.
        final int enemyCount = probabilityEnemy - EnemyOrPlayerValue >= 0
                ? Geometry.interpolate(probabilityEnemy - EnemyOrPlayerValue, 0, 20, 60, 90, true)
                : Geometry.interpolate(probabilityEnemy - EnemyOrPlayerValue, -20, 0, 11, 60, true);
        // Flagged stages get baseScore (30..45). Unflagged stages get level3ScoreAdd (10..20).
        // Both are clamped over a difference of -20..20.
        final int baseScore = Geometry.interpolate(probabilityEnemy - EnemyOrPlayerValue, -20, 20, 30, 45, true);
        final int level3ScoreAdd = Geometry.interpolate(probabilityEnemy - EnemyOrPlayerValue, -20, 20, 10, 20, true);

        for (int i = 0; i < flagRolls.length; i++) {
            if (Geometry.random(100) < enemyCount) {
                flagRolls[i] = 1;
                statLevels[i] = baseScore;
            } else {
                flagRolls[i] = 0;
                statLevels[i] = level3ScoreAdd;
            }
        }

        // statTotals is a running sum: units, then units plus each stage's statLevels in turn.
        // Every entry is capped at 100 afterwards. For example, units 50 with levels 45, 10, 30
        // gives 50, 95, 100, 100.
        statTotals[0] = units;
        statTotals[1] = statTotals[0] + statLevels[0];
        statTotals[2] = statTotals[1] + statLevels[1];
        statTotals[3] = statTotals[2] + statLevels[2];

        for (int i = 0; i < statTotals.length; i++) {
            statTotals[i] = GameController.min(statTotals[i], 100);
        }

        // bonusReady is only ever set to 1 here, never cleared. It stays at 1 across later rerolls
        // until some other code resets it.
        if (statTotals[3] >= 100) bonusReady = 1;

        for (int i = 0; i < scheduleGrid.length; i++) {
            // Row 0 always uses dialogTexts[0]. Other rows pick set 0 or 1 at random. dialogTexts
            // must hold at least two non-empty rows before this runs, and scheduleGrid must
            // already be allocated.
            if (i == 0) {
                scheduleGrid[i][0] = 0;
            } else {
                scheduleGrid[i][0] = Geometry.random(2);
            }

            scheduleGrid[i][1] = Geometry.random(dialogTexts[scheduleGrid[i][0]].length);
        }

    }

    /**
     * A larger loseCount - winCount moves the ranges from negativeRanges toward positiveRanges,
     * clamped to ±300. Row 0 and row 1 bound the base roll, and rows 2–5 are percent chances to
     * halve, double, add 100 or subtract 100, applied in that order. The result is the hundreds
     * digit, clamped to 0..7.
     */
    private static int rollBonusTier(final int loseCount, final int winCount) {
        final int diff = loseCount - winCount;

        for (int i = 0; i < roundWeights.length; i++) {
            if (diff >= 0) {
                roundWeights[i] = Geometry.interpolate(diff, 0, 300, positiveRanges[i][0], positiveRanges[i][1], true);
            } else {
                roundWeights[i] = Geometry.interpolate(diff, -300, 0, negativeRanges[i][0], negativeRanges[i][1], true);
            }
        }

        // Needs roundWeights[1] > roundWeights[0]. Every range row 0/1 pair gives an upper bound
        // above the lower one, so the span stays positive.
        int base = Geometry.random(roundWeights[1] - roundWeights[0]) + roundWeights[0];

        if (Geometry.random(100) < roundWeights[2]) base /= 2;

        if (Geometry.random(100) < roundWeights[3]) base *= 2;

        if (Geometry.random(100) < roundWeights[4]) base += 100;

        if (Geometry.random(100) < roundWeights[5]) base -= 100;

        final int bonusTier = GameController.max(base / 100, 0);
        return bonusTier >= 8 ? 7 : bonusTier;
    }

    public static int[] flagRolls = new int[3];
    public static int[] statLevels = new int[3];
    public static int bonusReady;
    public static int[] statTotals = new int[4];

    public static final int[] basePercents = {15, 50, 85};

    /**
     * The three stage checkpoints sit at 15%, 50% and 85% of base plus 4. Over the next 12 units
     * of target, the value ramps from one running total to the next, and beyond the last ramp it
     * holds at statTotals[3]. For example, base 100 puts ramps at 19..31, 54..66 and 89..101.
     */
    public static int tierValue(final int target, final int base) {
        int totalRates1 = basePercents[0] * base / 100 + 4;
        final int totalRates2 = basePercents[1] * base / 100 + 4;
        final int totalRates3 = basePercents[2] * base / 100 + 4;
        return target < totalRates1 + 12 ? Geometry.interpolate(target, totalRates1, totalRates1 + 12, statTotals[0], statTotals[1], true) : (target < totalRates2 + 12 ? Geometry.interpolate(target, totalRates2, totalRates2 + 12, statTotals[1], statTotals[2], true) : (target < totalRates3 + 12 ? Geometry.interpolate(target, totalRates3, totalRates3 + 12, statTotals[2], statTotals[3], true) : statTotals[3]));
    }

    public static int scoreToFunds(final int mapIndex) {
        return mapIndex < 700
                ? Geometry.interpolate(mapIndex, 0,   700,  65,    12000, true)
                : Geometry.interpolate(mapIndex, 700, 1000, 12000, 50000, true);
    }

    public static int[] gaugeValues = new int[2];

    /**
     * Uses the same checkpoints shifted to -1, each with a 20-unit window. gaugeValues[0] is 0
     * before or outside a window, 2 inside one for a flagged stage and 1 for an unflagged one.
     * gaugeValues[1] is left unchanged past the last window. The shared static array is returned,
     * so callers see it overwritten on the next call.
     */
    public static int[] pickResult(final int target, final int base) {
        final int totalRates1 = basePercents[0] * base / 100 - 1;
        final int totalRates2 = basePercents[1] * base / 100 - 1;
        final int totalRates3 = basePercents[2] * base / 100 - 1;
        if (target < totalRates1 + 20) {
            if (target < totalRates1) gaugeValues[0] = 0;
            else {
                if (flagRolls[0] == 1) gaugeValues[0] = 2;
                else gaugeValues[0] = 1;
            }

            gaugeValues[1] = statLevels[0];
        } else if (target < totalRates2 + 20) {
            if (target < totalRates2) gaugeValues[0] = 0;
            else {
                if (flagRolls[1] == 1) gaugeValues[0] = 2;
                else gaugeValues[0] = 1;
            }

            gaugeValues[1] = statLevels[1];
        } else if (target < totalRates3 + 20) {
            if (target < totalRates3) gaugeValues[0] = 0;
            else {
                if (flagRolls[2] == 1) gaugeValues[0] = 2;
                else gaugeValues[0] = 1;
            }

            gaugeValues[1] = statLevels[2];
        } else {
            gaugeValues[0] = 0;
        }

        return gaugeValues;
    }

    public static int[][] scheduleGrid;

    public static int[] grades = new int[3];

    /**
     * Schedule row boundaries fall at 20% and 70% of base, plus 10. grades[0] is always 1. The
     * shared array is returned, as in pickResult.
     */
    public static int[] pickSlot(final int target, final int base) {
        final int totalRates1 = base * 20 / 100 - 10;
        final int totalRates2 = base * 70 / 100 - 10;
        if (target < totalRates1 + 20) {
            grades[0] = 1;
            grades[1] = scheduleGrid[0][0];
            grades[2] = scheduleGrid[0][1];
        } else if (target < totalRates2 + 20) {
            grades[0] = 1;
            grades[1] = scheduleGrid[1][0];
            grades[2] = scheduleGrid[1][1];
        } else {
            grades[0] = 1;
            grades[1] = scheduleGrid[2][0];
            grades[2] = scheduleGrid[2][1];
        }

        return grades;
    }

    private static final String[] ratingLabels =
            new String[]{"成功!", "あともう少し!", "手ごたえあり", "まだまだ", "かなり厳しい…。"};

    /**
     * Labels go in steps of 25, and anything at 100 or above counts as full success.
     */
    public static String ratingLabel(final int reward) {
        return reward >= 100
                ? ratingLabels[0]
                : (reward >= 75
                ? ratingLabels[1]
                : (reward >= 50 ? ratingLabels[2] : (reward >= 25 ? ratingLabels[3] : ratingLabels[4])));
    }

    public static String[][] dialogTexts;

    private GameController gameController;

    private Unit unit;

    public int elapsed;
    public int roundCount;
    public int count;

    public long[][] seasonStats;

    public int[][] scoreTable;
    private int[][] bonusTable;

    public int columnCount;

    public long coins;

    public BattleUnit[] sprites;

    public UnitAi[] groups;

    public final void fillStats() {
        seasonStats[0][0] = coins;
        // Each row holds a raw count in column 0 and its weighted points in column 1. The float
        // multiply truncates toward zero, so coins under 100 give 0.
        seasonStats[0][1] = (long) (seasonStats[0][0] * 0.01F);
        seasonStats[1][0] = columnCount;
        seasonStats[1][1] = (long) (seasonStats[1][0] * 30.0F);
        int activePlayers = 0;

        for (int i = 0; i < gameController.players.length; i++) {
            final Player credit = gameController.players[i];
            // Adds up condition only for players whose flags2 is non-zero.
            if (credit.flags2 != 0) activePlayers += credit.condition;
        }

        seasonStats[2][0] = activePlayers;
        seasonStats[2][1] = (long) (seasonStats[2][0] * 15.0F);
        seasonStats[3][0] = bonusValues[0];
        seasonStats[3][1] = (long) (seasonStats[3][0] * 150.0F);
        final Member tools = gameController.tools[0];
        seasonStats[4][0] = tools.score;
        seasonStats[4][1] = (long) (seasonStats[4][0] * 15.0F);
        activePlayers = 0;

        for (int i = 0; i < gameController.entries.length; i++) {
            if (gameController.entries[i].kind == 2) activePlayers += gameController.entries[i].mode;
        }

        seasonStats[5][0] = activePlayers;
        seasonStats[5][1] = (long) (seasonStats[5][0] * 5.0f);
        activePlayers = 0;

        for (int i = 0; i < gameController.cards.length; i++) {
            if (gameController.cards[i].state != 0) activePlayers++;
        }

        seasonStats[6][0] = activePlayers;
        seasonStats[6][1] = (long) (seasonStats[6][0] * 100.0F);
    }

    public int cursorY;
    public int[][] pairs;
    public int[][] formationSlots;

    public int[] bonusValues;

    public Vector logList;

    public static int getTotal() {
        return getInstance().elapsed;
    }

    private void bumpCounter(final int col, final int row) {
        // Column 0 adds 3 to column 0 and 1 to column 1. Column 1 adds 1 to column 0 and 1 to
        // column 2. Column 2 adds 1 to column 3. Any other col is ignored.
        if (col == 0) {
            bonusTable[row][0] += 3;
            bonusTable[row][1]++;
        } else if (col == 1) {
            bonusTable[row][0]++;
            bonusTable[row][2]++;
        } else if (col == 2) {
            bonusTable[row][3]++;
        }

    }

    // Lays the slot pairs out in order, then shifts them back by offsetY, wrapping around cursorY - 1.
    private void refreshSlots(final int offsetY) {
        for (int i = 0; i < pairs.length; i++) {
            pairs[i][0] = i;
            pairs[i][1] = cursorY - 1 - i;
        }

        for (int i = 0; i < pairs.length; i++) {
            if (i != 0) {
                int slotX = pairs[i][0] - offsetY;
                if (slotX <= 0) {
                    slotX += cursorY - 1;
                }
                pairs[i][0] = slotX;
            }

            int slot = pairs[i][1] - offsetY;
            if (slot <= 0) slot += cursorY - 1;

            pairs[i][1] = slot;
        }

    }

    // Merges the current progress into the saved blobs, keeping the higher of the saved and current values.
    public final void saveState() throws IOException {
        int i;
        int[] changeValue = null;
        int[][] roundValue = null;
        // The read must follow the write layout exactly: per player one int for condition, then
        // one int per trainingBonus entry. The row width comes from players[0], so every player is
        // taken to have the same trainingBonus length.
        if (gameController.currentState.blobs[0].length > 0) {
            changeValue = new int[gameController.players.length];
            roundValue = new int[gameController.players.length][gameController.players[0].trainingBonus.length];
            ByteArrayInputStream dis = null;

            try {
                dis = new ByteArrayInputStream(gameController.currentState.blobs[0]);

                for (int v = 0; v < gameController.players.length; v++) {
                    changeValue[v] = DataIO.readInt(dis);

                    for (int j = 0; j < roundValue[v].length; j++) {
                        roundValue[v][j] = DataIO.readInt(dis);
                    }
                }
            } finally {
                if (dis != null) {
                    dis.close();
                }
            }
        }

        ByteArrayOutputStream dos = null;

        try {
            dos = new ByteArrayOutputStream();

            for (i = 0; i < gameController.players.length; i++) {
                final Player player = gameController.players[i];
                if (changeValue == null) {
                    DataIO.writeInt(dos, player.condition);

                    for (int j = 0; j < player.trainingBonus.length; j++) {
                        DataIO.writeInt(dos, player.trainingBonus[j]);
                    }
                } else {
                    // Merge rule for ints is max(current, saved). With condition 4 and saved 7, 7
                    // is written.
                    DataIO.writeInt(dos, player.condition > changeValue[i] ? player.condition
                            : changeValue[i]);

                    for (int j = 0; j < player.trainingBonus.length; j++) {
                        DataIO.writeInt(dos, player.trainingBonus[j] > roundValue[i][j]
                                ? player.trainingBonus[j]
                                : roundValue[i][j]);
                    }
                }
            }

            gameController.currentState.blobs[0] = dos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }
        }

        boolean[] ccChange = null;
        if (gameController.currentState.blobs[1].length > 0) {
            ByteArrayInputStream dis = null;

            try {
                dis = new ByteArrayInputStream(gameController.currentState.blobs[1]);
                ccChange = new boolean[gameController.cards.length];

                for (i = 0; i < gameController.cards.length; i++) {
                    ccChange[i] = DataIO.readBoolean(dis);
                }
            } finally {
                if (dis != null) {
                    dis.close();
                }
            }
        }

        dos = null;

        try {
            dos = new ByteArrayOutputStream();

            for (i = 0; i < gameController.cards.length; i++) {
                final Stage characterChange = gameController.cards[i];
                // Boolean blobs merge by OR: once a card has been recorded as state 1, it stays
                // true even if its state later changes.
                if (ccChange == null) {
                    if (characterChange.state == 1) DataIO.writeBoolean(dos, true);
                    else DataIO.writeBoolean(dos, false);
                } else if (characterChange.state == 1 || ccChange[i]) {
                    DataIO.writeBoolean(dos, true);
                } else {
                    DataIO.writeBoolean(dos, false);
                }
            }

            gameController.currentState.blobs[1] = dos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }
        }

        int[] petChange = null;
        if (gameController.currentState.blobs[2].length > 0) {
            ByteArrayInputStream dis = null;

            try {
                dis = new ByteArrayInputStream(gameController.currentState.blobs[2]);
                // The blob is read with the current array length. A stored blob with fewer entries
                // than the array would run out of data partway through.
                petChange = new int[gameController.playersData.length];

                for (i = 0; i < gameController.playersData.length; i++) {
                    petChange[i] = DataIO.readInt(dis);
                }
            } finally {
                if (dis != null) {
                    dis.close();
                }
            }
        }

        dos = null;

        try {
            dos = new ByteArrayOutputStream();

            for (i = 0; i < gameController.playersData.length; i++) {
                final PetRecord pet = gameController.playersData[i];
                // Pets in activity F, G or H always store 1, whatever their level or the saved
                // value, so the max merge does not apply to them.
                if (pet.activity == PetRecord.F || pet.activity == PetRecord.G || pet.activity == PetRecord.H) {
                    DataIO.writeInt(dos, 1);
                } else if (petChange == null) {
                    DataIO.writeInt(dos, pet.level);
                } else {
                    DataIO.writeInt(dos, pet.level > petChange[i] ? pet.level : petChange[i]);
                }
            }

            gameController.currentState.blobs[2] = dos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }
        }

        int[] tmpChange = null;
        if (gameController.currentState.blobs[3].length > 0) {
            ByteArrayInputStream dis = null;

            try {
                dis = new ByteArrayInputStream(gameController.currentState.blobs[3]);
                tmpChange = new int[gameController.teams.length];

                for (i = 0; i < gameController.teams.length; i++) {
                    tmpChange[i] = DataIO.readInt(dis);
                }
            } finally {
                if (dis != null) {
                    dis.close();
                }
            }
        }

        dos = null;

        try {
            dos = new ByteArrayOutputStream();

            for (i = 0; i < gameController.teams.length; i++) {
                final Trainee credit = gameController.teams[i];
                if (tmpChange == null) DataIO.writeInt(dos, credit.trainingLevel);
                else DataIO.writeInt(dos, credit.trainingLevel > tmpChange[i] ? credit.trainingLevel : tmpChange[i]);
            }

            gameController.currentState.blobs[3] = dos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }
        }

        boolean[] bOfThis = null;
        if (gameController.currentState.blobs[4].length > 0) {
            ByteArrayInputStream dis = null;

            try {
                dis = new ByteArrayInputStream(gameController.currentState.blobs[4]);
                bOfThis = new boolean[gameController.staffData.length];

                for (i = 0; i < gameController.staffData.length; i++) {
                    final FoodRecord[] records = gameController.staffData;
                    bOfThis[i] = DataIO.readBoolean(dis);
                }
            } finally {
                if (dis != null) {
                    dis.close();
                }
            }
        }

        dos = null;

        try {
            dos = new ByteArrayOutputStream();

            for (i = 0; i < gameController.staffData.length; i++) {
                FoodRecord b = gameController.staffData[i];
                if (bOfThis == null) {
                    if (b.phase != 0) DataIO.writeBoolean(dos, true);
                    else DataIO.writeBoolean(dos, false);
                } else if (b.phase != 0 || bOfThis[i]) {
                    DataIO.writeBoolean(dos, true);
                } else {
                    DataIO.writeBoolean(dos, false);
                }
            }

            gameController.currentState.blobs[4] = dos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }
        }

        gameController.persistState();
    }

    public final BattleUnit getPanel(final int i) {
        return sprites[i];
    }

    public final Unit getGroupEntry(final int groupId, final int entryId) {
        return groups[groupId].units[entryId];
    }

    /**
     * Fills in bounce 3 and owner 0.
     */
    public final void setDisplayWithDefaults(final int mode, final int maxHealth, final int phase, final int actionTick, final int facing) {
        setDisplay(mode, maxHealth, phase, actionTick, facing, 3, 0);
    }

    public final void setDisplay(final int mode, final int maxHealth, final int phase, final int actionTick, final int facing, final int bounce, final int ownerIndex) {
        unit.mode = mode;
        unit.maxHealth = maxHealth;
        unit.phase = phase;
        unit.actionTick = actionTick;
        unit.facing = facing;
        unit.bounce = bounce;
        unit.ownerIndex = ownerIndex;
    }

    private void addTally(final int index, final int count) {
        formationSlots[0][index] += count;
    }
}

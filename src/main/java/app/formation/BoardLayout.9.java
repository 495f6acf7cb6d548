package app.formation;

import app.form.GameForm;
import app.model.Facility;
import app.model.Member;
import app.model.Mission;
import app.model.Player;
import app.model.Stage2;
import app.model.Trophy;
import game.GameController;
import java.lang.reflect.Array;
import java.util.Vector;
import kairo.android.engine.geom.Vector3;
import kairo.android.util.BitFlags;

/**
 * League board: round-robin pairings and standings, match settlement and the map cursor.
 */
public final class BoardLayout {

    public static final int[] DEFAULT_DELAYS = { 25, 500, 30 };

    public static final int[][] OFFSET_TABLE = { { 16, 197 }, { -204, 197 } };

    public int[][] pairingScores;

    // columns: 4 goals for, 5 goals against, 6 goal difference, 7 rank, 8 team id
    public int[][] standings;

    public int[][] ranking;

    public int cursorPhase;

    public Vector3 cursorPosition;

    public Vector3 cursorVelocity;

    public Vector3 waypoint;

    public Vector waypoints;

    public int cursorDirection;

    public int frameCounter;

    public int winStreak;

    public long totalEarnings;

    public int ratingGain;

    public Card currentCard;

    public Cell[][] cells;

    public Card[] cards;

    public Pile[] piles;

    public AppContext boardState;

    public int[] rosterIds;

    public int rowCount;

    public int[][] cellStates;

    public int cursorRow;

    public Vector pendingEvents;

    public int lineupIndex;

    private GameController resources;

    private int nextState;

    public int rewardBase;

    public int formationIndex;

    public int missionIndex;

    public int stageIndex;

    public int stageProgress;

    public int bonus;

    public int currentState;

    public int[] extraStats;

    public int matchCount;

    public Column[] slots;

    public int roundSlot;

    public int teamCount;

    public int[][] pairings;

    public Player[][] currentPlayers;

    public Vector sprites;

    public int[][] tallyHistory;

    public Vector matchHistory;

    public int[] screenDelta;

    public int[] screenPos;

    public int[] rewards;

    public int[][][] counters;

    public Vector earningsHistory;

    public final void indexSlots() {
        int secondCount = 0;
        int firstCount = 0;
        for (int i = 0; i < this.resources.players.length; ++i) {
            final Player player = this.resources.players[i];
            if (BitFlags.contains(player.flags, 4)) {
                this.currentPlayers[0][firstCount] = player;
                ++firstCount;
            }
            else if (BitFlags.contains(player.flags, 8)) {
                this.currentPlayers[1][secondCount] = player;
                ++secondCount;
            }
        }
    }

    public final void loadStage() {
        int i = 0;
        final Mission mission = this.resources.roomsData[this.missionIndex];
        this.currentState = 0;
        this.roundSlot = 0;
        this.teamCount = mission.scores.length;
        // Each round pairs teams in twos, so an odd teamCount leaves one team without a pairing
        // row.
        final int[] pairingDims = { this.teamCount / 2, 2 };
        this.pairings = (int[][]) Array.newInstance(int.class, pairingDims);
        final int[] scoreDims = { this.teamCount / 2, 2 };
        this.pairingScores = (int[][]) Array.newInstance(int.class, scoreDims);
        final int[] standingDims = { this.teamCount, 9 };
        this.standings = (int[][]) Array.newInstance(int.class, standingDims);
        final int[] rankingDims = { this.teamCount, 3 };
        this.ranking = (int[][]) Array.newInstance(int.class, rankingDims);
        for (int j = 0; j < this.ranking.length; ++j) {
            this.ranking[j][0] = mission.ranking[j];
        }
        for (; i < this.standings.length; ++i) {
            final Member[] members = this.resources.members;
            final int[] teamIds = mission.scores;
            this.standings[i][8] = mission.scores[i];
            // Initial ranks follow the order of mission.scores, 1-based, before any match is
            // played.
            this.standings[i][7] = i + 1;
        }
        this.refreshSlots(this.roundSlot);
    }

    public final float computeZoom(final int n) {
        // Zoom grows from 1.0 to 0.8 over ratios 1 to 3 when the reward is at or above rewardBase,
        // and toward 0.6 as it falls to a third. A zero rewardBase gives an infinite or NaN ratio.
        final float ratio = (float) rewardFor(n) / this.rewardBase;
        return ratio >= 1.0f ? Easing.interpolate(ratio, 1.0f, 3.0f, 1.0f, 0.8f, true) : Easing.interpolate(ratio, 1.0f, 0.33333334f, 1.0f, 0.6f, true);
    }

    public final boolean advance() {
        this.updateScores();
        ++this.roundSlot;
        boolean b;
        // A round robin of teamCount teams has teamCount - 1 rounds; reaching that count ends the
        // stage. For 8 teams the stage ends after the 7th advance.
        if (this.roundSlot == this.teamCount - 1) {
            this.finishStage();
            b = true;
        }
        else {
            b = false;
        }
        return b;
    }

    public final void resetCounters() {
        for (int i = 0; i < this.sprites.size(); ++i) {
            ((Player) this.sprites.elementAt(i)).periodGoals = 0;
        }
        for (int i = 0; i < this.resources.members.length; ++i) {
            final Member member = this.resources.members[i];
            for (int j = 0; j < member.health.length; ++j) {
                member.health[j] = 0;
            }
        }
    }

    public final void addFlag(final int n) {
        this.bonus = BitFlags.add(this.bonus, n);
    }

    public final void addToFirstCounter(final int index, final int amount) {
        // Counters are indexed by the current value of runState.date[2], which must stay within
        // the first dimension of counters.
        this.counters[this.resources.runState.date[2]][index][0] += amount;
    }

    public final void finishStage() {
        final Mission mission = this.resources.roomsData[this.missionIndex];
        // Guard repeats the end-of-season test so calling this early does nothing.
        if (this.roundSlot == this.teamCount - 1) {
            this.resetCounters();
            // Team id 0 is the player's own team; its rank decides the win message and trophy.
            final int[] standing = this.findMatchingSlot(0);
            if (standing[7] == 1) {
                if (mission.level != 4) {
                    this.resources.showMessage(mission.winMessage, null, null, 0, 0, -1);
                }
                else {
                    this.resources.showMessage(mission.repeatWinMessage, null, null, 0, 0, -1);
                }
                Trophy trophy = null;
                if (mission.type == 0) {
                    trophy = this.resources.trophies[Trophy.LEAGUE_1];
                }
                else if (mission.type == 1) {
                    trophy = this.resources.trophies[Trophy.LEAGUE_2];
                }
                else if (mission.type == 2) {
                    trophy = this.resources.trophies[Trophy.LEAGUE_3];
                }
                else if (mission.type == 3) {
                    trophy = this.resources.trophies[Trophy.LEAGUE_4];
                }
                else if (mission.type == 4) {
                    trophy = this.resources.trophies[Trophy.LEAGUE_5];
                }
                // A trophy is awarded and dated only the first time; repeat wins leave its date
                // unchanged.
                if (trophy != null && trophy.obtained == 0) {
                    trophy.obtain();
                    trophy.date[0] = this.resources.runState.date[1];
                    trophy.date[1] = this.resources.runState.date[2];
                    trophy.date[2] = this.resources.runState.date[3];
                }
            }
            else {
                this.resources.showMessage(mission.rankMessage, "" + standing[7], null, 0, 0, -1);
            }
            // Level is raised by 1 for finishing, then by 4, 3 or 2 for finishing first, second or
            // third.
            mission.updateLevel(1);
            if (standing[7] > 0 && standing[7] <= 3) {
                if (standing[7] == 1) {
                    mission.updateLevel(4);
                }
                else if (standing[7] == 2) {
                    mission.updateLevel(3);
                }
                else if (standing[7] == 3) {
                    mission.updateLevel(2);
                }
            }
            mission.lastRank = standing[7];
            // Stores the final order back into mission.ranking by rank, so it is used as the
            // starting ranking next time loadStage runs. Ranks must be 1..teamCount or this
            // indexes out of bounds.
            for (int i = 0; i < this.standings.length; ++i) {
                final int teamId = this.standings[i][8];
                final int rank = this.standings[i][7];
                mission.ranking[rank - 1] = teamId;
            }
            this.nextState = 2;
        }
    }

    public final void addToSecondCounter(final int index, final int amount) {
        this.counters[this.resources.runState.date[2]][index][1] += amount;
    }

    public final boolean hasFlag(final int n) {
        return BitFlags.contains(this.bonus, n);
    }

    public final void advanceSequence() {
        ++this.stageProgress;
        final Stage2 stage2 = this.resources.itemsData[this.stageIndex];
        stage2.updateLevel(1);
        // Stage progress is counted on every match, but only a win can complete the stage.
        if (this.boardState.goals[0] > this.boardState.goals[1]) {
            if (this.stageProgress == stage2.slots.length) {
                this.stageIndex = -1;
                this.resources.scene.change(0);
                // Repeats the win test from the enclosing branch; it is always true here.
                if (this.boardState.goals[0] > this.boardState.goals[1]) {
                    if (stage2.level != 4) {
                        this.resources.showMessage(stage2.winMessage, null, null, 0, 0, -1);
                    }
                    else {
                        this.resources.showMessage(stage2.repeatWinMessage, null, null, 0, 0, -1);
                    }
                    stage2.updateLevel(4);
                }
                this.nextState = 2;
            }
            else {
                this.resources.showNotice(134, stage2.name, null);
            }
        }
        else {
            if (this.boardState.goals[0] == this.boardState.goals[1]) {
                this.resources.showNotice(135, null, null);
            }
            else if (!this.resources.hasVisited(136)) {
                this.resources.showNotice(136, null, null);
            }
            else {
                this.resources.showNotice(137, null, null);
            }
            this.nextState = 2;
        }
    }

    public final void updateScores() {
        final Mission mission = this.resources.roomsData[this.missionIndex];
        // Pairings must be refreshed for the current round before scoring, since advance
        // increments roundSlot only after this call.
        this.refreshSlots(this.roundSlot);
        for (int i = 0; i < this.pairings.length; ++i) {
            final int home = this.pairings[i][0];
            final int away = this.pairings[i][1];
            final int homeId = mission.scores[home];
            final int awayId = mission.scores[away];
            final Member member = this.resources.members[homeId];
            final Member member2 = this.resources.members[awayId];
            // Simulated score for matches not involving the player: each side's goals depend on
            // its own capacity against the other's cooldown.
            int homeGoals = rollBonusTier(member.capacity, member2.cooldown);
            int awayGoals = rollBonusTier(member2.capacity, member.cooldown);
            // the player's own team (id 0) takes the score of the match actually played
            if (mission.scores[home] == 0 || mission.scores[away] == 0) {
                if (mission.scores[home] == 0) {
                    homeGoals = this.boardState.goals[0];
                    awayGoals = this.boardState.goals[1];
                }
                else {
                    // When the player's team is the away side, the played match's goals are
                    // swapped so homeGoals still belongs to the home team.
                    homeGoals = this.boardState.goals[1];
                    awayGoals = this.boardState.goals[0];
                }
            }
            this.pairingScores[i][0] = homeGoals;
            this.pairingScores[i][1] = awayGoals;
            this.standings[home][4] += homeGoals;
            this.standings[home][5] += awayGoals;
            // Goal difference is recomputed from the running totals each round, never accumulated,
            // so it stays consistent with columns 4 and 5.
            this.standings[home][6] = this.standings[home][4] - this.standings[home][5];
            this.standings[away][4] += awayGoals;
            this.standings[away][5] += homeGoals;
            this.standings[away][6] = this.standings[away][4] - this.standings[away][5];
            if (homeGoals > awayGoals) {
                this.addCounter(0, home);
                this.addCounter(2, away);
            }
            else if (homeGoals == awayGoals) {
                this.addCounter(1, home);
                this.addCounter(1, away);
            }
            else {
                this.addCounter(0, away);
                this.addCounter(2, home);
            }
            if (homeId == 0) {
                member.rollHits(homeGoals, true);
            }
            else {
                member.rollHits(homeGoals, false);
            }
            if (awayId == 0) {
                member2.rollHits(awayGoals, true);
            }
            else {
                member2.rollHits(awayGoals, false);
            }
        }
        for (int j = 0; j < this.ranking.length; ++j) {
            this.ranking[j][0] = mission.scores[j];
            // Points come from standings column 0, which addCounter is expected to maintain; goal
            // difference is column 6 as updated above.
            this.ranking[j][1] = this.standings[j][0];
            this.ranking[j][2] = this.standings[j][6];
        }
        // Bubble-style sort of ranking by points (column 1), ties broken by goal difference
        // (column 2); rows keep team id with them, so all three columns swap together. Teams equal
        // on both keep their earlier relative order only as far as the swaps allow.
        for (int k = 0; k < this.ranking.length - 1; ++k) {
            for (int l = this.ranking.length - 1; l > k; --l) {
                if (this.ranking[l][1] > this.ranking[k][1] || (this.ranking[l][1] == this.ranking[k][1] && this.ranking[l][2] > this.ranking[k][2])) {
                    final int teamId = this.ranking[k][0];
                    this.ranking[k][0] = this.ranking[l][0];
                    this.ranking[l][0] = teamId;
                    final int sortKey = this.ranking[k][1];
                    this.ranking[k][1] = this.ranking[l][1];
                    this.ranking[l][1] = sortKey;
                    final int difference = this.ranking[k][2];
                    this.ranking[k][2] = this.ranking[l][2];
                    this.ranking[l][2] = difference;
                }
            }
        }
        // Writes each team's new position into its standings row: 1 for the top of the sorted
        // ranking, teamCount for the bottom.
        for (int n = 0; n < this.ranking.length; ++n) {
            this.findMatchingSlot(this.ranking[n][0])[7] = n + 1;
        }
    }

    public final void settleRound() {
        final Member member = this.resources.members[this.boardState.teamIds[0]];
        final Member member2 = this.resources.members[this.boardState.teamIds[1]];
        int drawn;
        int won;
        if (this.boardState.goals[0] > this.boardState.goals[1]) {
            drawn = 0;
            won = 1;
        }
        else if (this.boardState.goals[0] == this.boardState.goals[1]) {
            drawn = 1;
            won = 0;
        }
        else {
            drawn = 0;
            won = 0;
        }
        final int state = this.nextState;
        final int gap = member.scores - member2.scores;
        final int previousScore = member.scores;
        // Rating change depends on outcome and the score gap to the opponent. A win against a
        // stronger side (negative gap) gains 5 up to 30 as the gap nears -50; a win against a
        // weaker side gains 5 down to 1. A draw runs from +6 to -3 and a loss from 0 to -6 over
        // gaps -50 to 50.
        member.addScore(won != 0 ? gap >= 0 ? Easing.interpolateInt(gap, 0, 50, 5, 1, true) + 0 : Easing.interpolateInt(gap, 0, -50, 5, 30, true) + 0
                : drawn != 0 ? Easing.interpolateInt(gap, -50, 50, 6, -3, true) + 0 : Easing.interpolateInt(gap, -50, 50, 0, -6, true) + 0);
        // Maps the rating change from -20..20 onto 0..1000 for display; a change of 0 gives 500.
        this.ratingGain = Easing.interpolateInt(member.scores - previousScore, -20, 20, 0, 1000, true);
        if (won != 0) {
            ++this.winStreak;
        }
        else {
            this.winStreak = 0;
        }
        this.totalEarnings += (long) this.resources.tipStore.income[0];
        this.rewards[this.resources.runState.date[2]] += this.resources.tipStore.income[0];
        // Assumes the first 11 sprites are the players on the pitch; fewer than 11 would fail
        // here.
        for (int i = 0; i < 11; ++i) {
            final Player player = (Player) this.sprites.elementAt(i);
            ++player.matchesPlayed;
            int goals = 0;
            for (int j = 0; j < this.boardState.scorers.size(); ++j) {
                if (((Integer) this.boardState.scorers.elementAt(j)).intValue() == player.id) {
                    ++goals;
                }
            }
            if (goals > 0) {
                ++player.goalStreak;
            }
            else {
                player.goalStreak = 0;
            }
            // Period goals are only counted while nextState is still 0, that is before the stage
            // has ended.
            if (state == 0) {
                player.periodGoals += goals;
            }
            player.totalGoals += goals;
        }
        if (won != 0) {
            ++this.resources.formationGroup[this.formationIndex].formationId;
        }
        Facility.adjustRatings();
        if (won != 0) {
            this.addTally(1, 1);
        }
        else if (drawn != 0) {
            this.addTally(2, 1);
        }
        else {
            this.addTally(3, 1);
        }
        final int opponentId = this.boardState.teamIds[1];
        final int ownGoals = this.boardState.goals[0];
        final int opponentGoals = this.boardState.goals[1];
        ++this.matchCount;
        // Packs the result into one int: opponent id times 10000, plus own goals times 100, plus
        // opponent goals. Opponent 3 with a 2-1 result gives 30201. Goal counts of 100 or more
        // would overlap the next field.
        final int[] entry = { this.matchCount, opponentId * 10000 + ownGoals * 100 + opponentGoals };
        this.matchHistory.addElement(entry);
        // History is capped below 50 entries by dropping the oldest after adding.
        if (this.matchHistory.size() >= 50) {
            this.matchHistory.removeElementAt(0);
        }
        final int income = this.resources.tipStore.income[0];
        this.earningsHistory.addElement(new Integer(income));
        // Earnings history keeps at most the last 10 incomes.
        if (this.earningsHistory.size() > 10) {
            this.earningsHistory.removeElementAt(0);
        }
    }

    public final void suspend() {
        for (int i = 0; i < this.cells.length; ++i) {
            for (int j = 0; j < this.cells[i].length; ++j) {
                // Cells are sent event 13 before the cards are redistributed and event 14 after,
                // so they can react on both sides of the redeal.
                this.cells[i][j].handleEvent(13);
            }
        }
        for (int k = 0; k < this.cards.length; ++k) {
            // Clears flag bit 131072 on every card before redistributing them.
            this.cards[k].flags = BitFlags.remove(this.cards[k].flags, 131072);
        }
        this.distributeCards(false);
        for (int l = 0; l < this.cells.length; ++l) {
            for (int j2 = 0; j2 < this.cells[l].length; ++j2) {
                this.cells[l][j2].handleEvent(14);
            }
        }
    }

    public final void pause() {
        for (int i = 0; i < this.cells.length; ++i) {
            for (int j = 0; j < this.cells[i].length; ++j) {
                this.cells[i][j].pause();
            }
        }
        this.currentCard.pause();
    }

    public final void resume() {
        for (int i = 0; i < this.cells.length; ++i) {
            for (int j = 0; j < this.cells[i].length; ++j) {
                this.cells[i][j].resume();
            }
        }
        this.currentCard.resume();
    }

    public final void reset() {
        this.cursorPosition.set(Layout.positions[0]);
        this.cursorPhase = 0;
        this.waypoints.addElement(Layout.positions[1]);
        this.frameCounter = 0;
        GameForm.phaseTimer = 0;
    }

    public final void moveCursor() {
        if (this.cursorPhase == 0) {
            // Wraps the counter back to 0 before it could overflow.
            this.frameCounter = (this.frameCounter + 1) % Integer.MAX_VALUE;
            final int[] copyCoords = this.copyCoords(0, 5);
            final int[] copyCoords2 = this.copyCoords(1, 5);
            this.waypoint.set((Vector3) this.waypoints.firstElement());
            // Arrival is a rectangle overlap between the cursor and the next waypoint rather than
            // an exact position match, since the cursor moves in fixed steps.
            if (Easing.rectOverlaps(this.cursorPosition.x + copyCoords[0], this.cursorPosition.z + copyCoords[1], copyCoords[2], copyCoords[3], this.waypoint.x + copyCoords2[0], this.waypoint.z + copyCoords2[1], copyCoords2[2], copyCoords2[3])) {
                this.waypoints.removeElementAt(0);
                if (this.waypoints.size() == 0) {
                    this.cursorPhase = 1;
                    this.rosterIds = new int[this.sprites.size()];
                    for (int i = 0; i < this.rosterIds.length; ++i) {
                        final Player player = (Player) this.sprites.elementAt(i);
                        this.rosterIds[i] = player.id;
                    }
                    // Once the last waypoint is reached the board grid is built with one row per
                    // lineup entry and four columns, then cards are dealt and each cell receives
                    // event 11.
                    this.rowCount = this.lineupIndex;
                    final int[] cellDims = { this.rowCount, 4 };
                    this.cells = (Cell[][]) Array.newInstance(Cell.class, cellDims);
                    final int[] stateDims = { this.rowCount, 4 };
                    this.cellStates = (int[][]) Array.newInstance(int.class, stateDims);
                    for (int j = 0; j < this.cells.length; ++j) {
                        for (int k = 0; k < this.cells[j].length; ++k) {
                            this.cells[j][k] = new Cell();
                            this.cells[j][k].setPosition(j, k);
                        }
                    }
                    this.distributeCards(true);
                    this.cursorRow = 0;
                    for (int j = 0; j < this.cells.length; ++j) {
                        for (int k = 0; k < this.cells[j].length; ++k) {
                            this.cells[j][k].handleEvent(11);
                        }
                    }
                }
            }
            else {
                // Moves the cursor 10 units per frame toward the waypoint along the normalized
                // direction. A zero distance would divide by zero, but the overlap test above
                // normally catches arrival first.
                final float distance = (float) Math.sqrt((this.waypoint.x - this.cursorPosition.x) * (this.waypoint.x - this.cursorPosition.x) + (this.waypoint.z - this.cursorPosition.z) * (this.waypoint.z - this.cursorPosition.z));
                this.cursorVelocity.x = (this.waypoint.x - this.cursorPosition.x) * 10.0f / distance;
                this.cursorVelocity.z = (this.waypoint.z - this.cursorPosition.z) * 10.0f / distance;
                this.cursorPosition.x += this.cursorVelocity.x;
                this.cursorPosition.z += this.cursorVelocity.z;
                Projector.worldToScreen(this.cursorVelocity, this.screenDelta);
                // The projected velocity is made relative to the projected origin so only its
                // direction on screen is used to pick one of four facings.
                this.screenDelta[0] -= Projector.screenPoint[0];
                this.screenDelta[1] -= Projector.screenPoint[1];
                if (this.screenDelta[0] > 0) {
                    if (this.screenDelta[1] > 0) {
                        this.cursorDirection = 0;
                    }
                    else {
                        this.cursorDirection = 1;
                    }
                }
                else if (this.screenDelta[1] > 0) {
                    this.cursorDirection = 3;
                }
                else {
                    this.cursorDirection = 2;
                }
            }
        }
    }

    public final void drawCursor() {
        Projector.worldToScreenCell(this.cursorPosition, this.screenPos);
        this.resources.addRecord(8, 0, this.screenPos[1] + 10, 42, 38, this.cursorDirection, this.screenPos[0], this.screenPos[1], 0);
        // Blinks the overlay frame for 6 frames out of every 12.
        if (this.frameCounter % 12 / 6 == 1) {
            final int frame = this.cursorDirection == 0 || this.cursorDirection == 1 ? 5 : 4;
            this.resources.addRecord(8, 0, this.screenPos[1] + 10 + 1, 42, 38, frame, this.screenPos[0], this.screenPos[1], 0);
        }
    }

    public final void clearBoard() {
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i].entries.size() > 0) {
                this.slots[i].entries.removeAllElements();
            }
        }
        final int[] cellDims = { 0, 0 };
        this.cells = (Cell[][]) Array.newInstance(Cell.class, cellDims);
        this.cards = new Card[0];
        this.piles = new Pile[0];
        this.rosterIds = new int[0];
        final int[] stateDims = { 0, 0 };
        this.cellStates = (int[][]) Array.newInstance(int.class, stateDims);
        this.pendingEvents = new Vector<>();
        this.resources.clearQueue();
    }

    public final int getNextState() {
        return this.nextState;
    }

    public final void shiftHistory() {
        // Tally rows 1 to 3 are skipped here because settleRound already adds wins, draws and
        // losses per match.
        for (int i = 0; i < 9; ++i) {
            if (i == 0) {
                this.addTally(i, (int) this.resources.runState.totals[0]);
            }
            else if (i != 1 && i != 2 && i != 3) {
                if (i >= 4 && i <= 7) {
                    this.addTally(i, this.extraStats[i - 4]);
                }
                else if (i == 8) {
                    this.addTally(i, this.resources.members[0].scores);
                }
            }
        }
        // Shifts every history row down by one, dropping the oldest, then zeroes row 0 to start a
        // new period.
        for (int j = this.tallyHistory.length - 1; j > 0; --j) {
            for (int k = 0; k < this.tallyHistory[j].length; ++k) {
                this.tallyHistory[j][k] = this.tallyHistory[j - 1][k];
            }
        }
        for (int l = 0; l < this.tallyHistory[0].length; ++l) {
            this.tallyHistory[0][l] = 0;
        }
    }

    public final void clearCounters() {
        for (int i = 0; i < this.counters.length; ++i) {
            for (int j = 0; j < this.counters[i].length; ++j) {
                this.counters[i][j][0] = 0;
                this.counters[i][j][1] = 0;
            }
        }
    }

    public final void clearPerPlayerTotals() {
        for (int i = 0; i < this.rewards.length; ++i) {
            this.rewards[i] = 0;
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T) t;
    }
}

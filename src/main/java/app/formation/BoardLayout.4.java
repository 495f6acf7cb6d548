package app.formation;

import app.form.FrameLimiter;
import game.GameController;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import kairo.android.engine.geom.Vector3;
import kairo.android.ui.Graphics;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;
import app.model.Player;
import app.model.Stage;
import app.model.TrainingRecord;

public final class BoardLayout {
    public int bonusTable[][];
    public int cellTypes[][];
    public int columnCount;
    public int frameCount;
    public Vector3 cursor;
    public Vector3 awaySquad;
    public Vector3 benchSquad;
    public Vector items;
    public int direction;
    public int health;
    public int outcomeCode;
    public long coins;
    public int counters[];
    public BattleUnit currentTeam;
    public Track[][] buttonGrid;
    public BattleUnit[] opponents;
    public Ball[] balls;
    public int mode;
    public int modeTicks;
    public int scrollRow;
    public int keys[];
    public int last_cursor;
    public int cellCounts[][];
    public int attack_;
    public Vector lastSuggestions;
    public int actionCount;
    public int displayHeight;
    private GameController resources;
    private FrameLimiter host;
    private int animTimer;
    private HudSprite displaySettings;
    private int[] indices;
    public int listOffset;
    public int elapsed;
    public int flags;
    public int currentIndex;
    public int attack;
    public int direction_donor;
    public int last_limitPitch;
    public int idleTicks;
    public int status;
    public int cost;
    public int bonus;
    public int frame;
    public int cursorIndex;
    public int cornerCount;
    public int bonuses[];
    public int roundCount;
    public int cursorX;
    public int cursorY;
    public Vector cards;
    public int formationSlots[][];
    public Vector log;
    public int bonusValues[];
    public int attackTotals[];
    public int cursors[];
    public int moodValues[];
    public int counters2[][][];
    public Vector keyHistory;
    public int selection[];
    public int groupIndex;
    public Vector stageList;
    private final int[][] directionOffsets;
    final int[][] directionDeltas;


    public final void setMode(int mode, boolean sameLabels) {
        this.mode = mode;
        modeTicks = 0;
        // Entering mode 10 rebuilds the groups and restarts at the first one.
        if (this.mode == 10) {
            buildGroups();
            groupIndex = 0;
        }
        if (this.mode == 0) {
            Stage.refresh();
            // The sameLabels flag only changes the second message text for mode 0.
            if (!sameLabels) {
                host.getMessageBar().show(GameController.TEXT_IDS[0], GameController.TEXT_IDS[2]);
            } else {
                host.getMessageBar().show(GameController.TEXT_IDS[0], GameController.TEXT_IDS[0]);
            }
        } else if (this.mode == 6) {
            host.getMessageBar().show(GameController.TEXT_IDS[6], GameController.TEXT_IDS[2]);
            listOffset = 0;
        } else if (this.mode == 7) {
            host.getMessageBar().show(GameController.TEXT_IDS[11], GameController.TEXT_IDS[2]);
        } else if (this.mode == 1) {
            host.getMessageBar().show(GameController.TEXT_IDS[0], GameController.TEXT_IDS[2]);
        }
        // In modes 0 and 9, the current stage is reselected in the list and the scroll is adjusted
        // to keep it visible.
        if (this.mode == 0) {
            Stage stage = resources.stages[currentIndex];
            int indexOf = stageList.indexOf(stage);
            // A stage missing from stageList leaves both the selection and the scroll as they
            // were.
            if (indexOf != -1) {
                selection[1] = indexOf;
                // Keep the selected row within the three visible rows.
                if (scrollRow > selection[1] / 3) {
                    scrollRow = selection[1] / 3;
                }
                if (scrollRow + 3 <= selection[1] / 3) {
                    scrollRow = selection[1] / 3 - 3 + 1;
                }
            }
        } else if (this.mode == 9) {
            Stage stage = resources.stages[currentIndex];
            int indexOf = stageList.indexOf(stage);
            if (indexOf != -1) {
                selection[1] = indexOf;
                if (scrollRow > selection[1] / 3) {
                    scrollRow = selection[1] / 3;
                }
                if (scrollRow + 3 <= selection[1] / 3) {
                    scrollRow = selection[1] / 3 - 3 + 1;
                }
            }
        }
        // The size check keeps elementAt in range, including when stageList is empty, in which
        // case no message is shown.
        if (this.mode == 1 && selection[1] < stageList.size()) {
            // Bit 2 of the stage flags chooses between the two messages.
            if (BitFlags.test(((Stage) stageList.elementAt(selection[1])).flags, 2)) {
                host.getMessageBar().show(GameController.TEXT_IDS[12], GameController.TEXT_IDS[2]);
            } else {
                host.getMessageBar().show(GameController.TEXT_IDS[13], GameController.TEXT_IDS[2]);
            }
        }
    }


    /**
     * Fields are read in exactly the order writeState writes them, so a field added, removed or
     * resized in one method must change at the same position in the other, or every later value is
     * misread.
     */
    public final void readState(InputStream inputStream) throws IOException {
        this.elapsed = DataIO.readShort(inputStream);
        this.flags = DataIO.readInt(inputStream);
        this.currentIndex = DataIO.readShort(inputStream);
        this.attack = DataIO.readShort(inputStream);
        this.direction_donor = DataIO.readShort(inputStream);
        this.last_limitPitch = DataIO.readShort(inputStream);
        this.idleTicks = DataIO.readShort(inputStream);
        this.status = DataIO.readShort(inputStream);
        this.cost = DataIO.readShort(inputStream);
        this.bonus = DataIO.readShort(inputStream);
        this.animTimer = DataIO.readShort(inputStream);
        this.frame = DataIO.readInt(inputStream);
        for (int i = 0; i < TrainingRecord.counters.length; i++) {
            TrainingRecord.counters[i] = DataIO.readShort(inputStream);
        }
        TrainingRecord.counter = DataIO.readShort(inputStream);
        for (int i = 0; i < this.bonuses.length; i++) {
            this.bonuses[i] = DataIO.readShort(inputStream);
        }
        // The cards list is replaced rather than appended to; each saved short is an index into
        // resources.players, so the players array must be loaded before restoring.
        this.cards = new Vector();
        short s2 = DataIO.readShort(inputStream);
        for (int i = 0; i < s2; i++) {
            Player temp = this.resources.players[DataIO.readShort(inputStream)];
            this.cards.addElement(temp);
        }
        for (int i2 = 0; i2 < this.formationSlots.length; i2++) {
            for (int i3 = 0; i3 < this.formationSlots[i2].length; i3++) {
                this.formationSlots[i2][i3] = DataIO.readInt(inputStream);
            }
        }
        this.roundCount = DataIO.readInt(inputStream);
        this.log = new Vector();
        int vecCount = DataIO.readInt(inputStream);
        for (int i2 = 0; i2 < vecCount; i2++) {
            int[] v = {DataIO.readInt(inputStream), DataIO.readInt(inputStream)};
            this.log.addElement(v);
        }
        // loadStage takes no stream argument and sits between the log and the cursor fields, so
        // the stage is rebuilt from the fields restored above before the rest is read.
        loadStage();
        this.cursorIndex = DataIO.readShort(inputStream);
        this.cornerCount = DataIO.readShort(inputStream);
        this.cursorX = DataIO.readShort(inputStream);
        this.cursorY = DataIO.readShort(inputStream);
        short rows = DataIO.readShort(inputStream);
        // Java evaluates array dimension expressions left to right, so the row count read above
        // comes first and the column count is read here, matching the two shorts writeState emits.
        this.bonusTable = new int[rows][DataIO.readShort(inputStream)];
        for (int i7 = 0; i7 < this.bonusTable.length; i7++) {
            for (int i8 = 0; i8 < this.bonusTable[i7].length; i8++) {
                this.bonusTable[i7][i8] = DataIO.readInt(inputStream);
            }
        }
        // No size is stored for cellTypes; it reuses the bonusTable row count with a fixed width
        // of 3, so both tables must always have the same number of rows.
        this.cellTypes = new int[rows][3];
        for (int i9 = 0; i9 < this.cellTypes.length; i9++) {
            for (int i10 = 0; i10 < this.cellTypes[i9].length; i10++) {
                this.cellTypes[i9][i10] = DataIO.readInt(inputStream);
            }
        }
        for (int i11 = 0; i11 < this.bonusValues.length; i11++) {
            this.bonusValues[i11] = DataIO.readInt(inputStream);
        }
        this.columnCount = DataIO.readInt(inputStream);
        this.frameCount = DataIO.readInt(inputStream);
        this.cursor = DataIO.readVector3(inputStream);
        this.awaySquad = DataIO.readVector3(inputStream);
        this.benchSquad = DataIO.readVector3(inputStream);
        this.items = new Vector();
        short s3 = DataIO.readShort(inputStream);
        for (int i12 = 0; i12 < s3; i12++) {
            Vector3 vector3 = DataIO.readVector3(inputStream);
            this.items.addElement(vector3);
        }
        this.direction = DataIO.readShort(inputStream);
        this.attackTotals[0] = DataIO.readInt(inputStream);
        this.attackTotals[1] = DataIO.readInt(inputStream);
        this.cursors[0] = DataIO.readInt(inputStream);
        this.cursors[1] = DataIO.readInt(inputStream);
        this.health = DataIO.readInt(inputStream);
        // counters is reallocated with length 3, so writeState must write exactly three values for
        // this block.
        this.counters = new int[3];
        for (int i13 = 0; i13 < this.counters.length; i13++) {
            this.counters[i13] = DataIO.readInt(inputStream);
        }
        this.outcomeCode = DataIO.readInt(inputStream);
        this.coins = DataIO.readLong(inputStream);
        for (int i14 = 0; i14 < this.moodValues.length; i14++) {
            this.moodValues[i14] = DataIO.readInt(inputStream);
        }
        this.currentTeam = new BattleUnit(2);
        this.currentTeam.initialize(0, 0);
        this.currentTeam.readState(inputStream);
        // The team is attached to the first player only after its state is read, so the player
        // sees the restored values rather than the freshly initialized ones.
        this.resources.players[0].assignToSlot(this.currentTeam);
        for (int i15 = 0; i15 < this.counters2.length; i15++) {
            for (int i16 = 0; i16 < this.counters2[i15].length; i16++) {
                this.counters2[i15][i16][0] = DataIO.readInt(inputStream);
                this.counters2[i15][i16][1] = DataIO.readInt(inputStream);
            }
        }
        int s2_ = DataIO.readInt(inputStream);
        this.keyHistory = new Vector();
        for (int i17 = 0; i17 < s2_; i17++) {
            int key = DataIO.readInt(inputStream);
            this.keyHistory.addElement(new Integer(key));
        }
        this.actionCount = DataIO.readShort(inputStream);
        this.displayHeight = DataIO.readShort(inputStream);
        // Rows, then columns, are read by the left-to-right dimension order; both are written as
        // ints with a 0 column count when there are no rows.
        this.cellCounts = new int[DataIO.readInt(inputStream)][DataIO.readInt(inputStream)];
        for (int i20 = 0; i20 < this.cellCounts.length; i20++) {
            for (int i21 = 0; i21 < this.cellCounts[i20].length; i21++) {
                this.cellCounts[i20][i21] = DataIO.readInt(inputStream);
            }
        }
        this.buttonGrid = new Track[DataIO.readInt(inputStream)][DataIO.readInt(inputStream)];
        for (int i22 = 0; i22 < this.buttonGrid.length; i22++) {
            for (int i23 = 0; i23 < this.buttonGrid[i22].length; i23++) {
                // Each Track is sized and laid out from cellCounts before any Track data is read,
                // so cellCounts must come first in the stream and cover every buttonGrid cell.
                this.buttonGrid[i22][i23] = new Track();
                this.buttonGrid[i22][i23].setSize(i22, i23);
                this.buttonGrid[i22][i23].buildLayout(cellCounts[i22][i23]);
            }
        }
        // Loading runs as a second pass, after the whole grid is built, so every Track exists
        // before any of them reads its saved data.
        for (int i24 = 0; i24 < this.buttonGrid.length; i24++) {
            for (int i25 = 0; i25 < this.buttonGrid[i24].length; i25++) {
                buttonGrid[i24][i25].load(inputStream);
            }
        }
        this.opponents = new BattleUnit[DataIO.readInt(inputStream)];
        for (int i26 = 0; i26 < this.opponents.length; i26++) {
            this.opponents[i26] = new BattleUnit(1);
            this.opponents[i26].initialize(0, 0);
            this.opponents[i26].readState(inputStream);
        }
        this.balls = new Ball[DataIO.readInt(inputStream)];
        for (int i28 = 0; i28 < this.balls.length; i28++) {
            // A ball is reset before loading so that fields its load does not set start from the
            // reset values.
            this.balls[i28] = new Ball(i28);
            this.balls[i28].reset();
            this.balls[i28].load(inputStream);
        }
        this.keys = new int[DataIO.readInt(inputStream)];
        for (int i30 = 0; i30 < this.keys.length; i30++) {
            this.keys[i30] = DataIO.readInt(inputStream);
        }
        this.last_cursor = DataIO.readInt(inputStream);
        this.attack_ = DataIO.readInt(inputStream);
        this.indices = new int[DataIO.readInt(inputStream)];
        for (int i31 = 0; i31 < this.indices.length; i31++) {
            this.indices[i31] = DataIO.readInt(inputStream);
        }
        // The registry is refreshed last, once every field it may depend on has been restored.
        this.resources.registry.refresh();
    }


    public final void writeState(OutputStream outputStream) throws IOException {
        // Values written as shorts keep only their low 16 bits; anything outside -32768..32767
        // wraps on reload, e.g. 40000 comes back as -25536.
        DataIO.writeShort(outputStream, (short) this.elapsed);
        DataIO.writeInt(outputStream, this.flags);
        DataIO.writeShort(outputStream, (short) this.currentIndex);
        DataIO.writeShort(outputStream, (short) this.attack);
        DataIO.writeShort(outputStream, (short) this.direction_donor);
        DataIO.writeShort(outputStream, (short) this.last_limitPitch);
        DataIO.writeShort(outputStream, (short) this.idleTicks);
        DataIO.writeShort(outputStream, (short) this.status);
        DataIO.writeShort(outputStream, (short) this.cost);
        DataIO.writeShort(outputStream, (short) this.bonus);
        DataIO.writeShort(outputStream, (short) this.animTimer);
        DataIO.writeInt(outputStream, this.frame);
        for (int i = 0; i < TrainingRecord.counters.length; i++) {
            DataIO.writeShort(outputStream, (short) TrainingRecord.counters[i]);
        }
        DataIO.writeShort(outputStream, (short) TrainingRecord.counter);
        for (int i2 = 0; i2 < this.bonuses.length; i2++) {
            DataIO.writeShort(outputStream, (short) this.bonuses[i2]);
        }
        // The card count is a short, so it round-trips only while the list holds at most 32767
        // entries.
        DataIO.writeShort(outputStream, (short) this.cards.size());
        for (int i3 = 0; i3 < this.cards.size(); i3++) {
            DataIO.writeShort(outputStream, (short) ((Player) this.cards.elementAt(i3)).id);
        }
        for (int i4 = 0; i4 < this.formationSlots.length; i4++) {
            for (int i5 = 0; i5 < this.formationSlots[i4].length; i5++) {
                DataIO.writeInt(outputStream, this.formationSlots[i4][i5]);
            }
        }
        DataIO.writeInt(outputStream, this.roundCount);
        DataIO.writeInt(outputStream, this.log.size());
        for (int i6 = 0; i6 < this.log.size(); i6++) {
            int[] v = (int[]) this.log.elementAt(i6);
            DataIO.writeInt(outputStream, v[0]);
            DataIO.writeInt(outputStream, v[1]);
        }
        DataIO.writeShort(outputStream, (short) this.cursorIndex);
        DataIO.writeShort(outputStream, (short) this.cornerCount);
        DataIO.writeShort(outputStream, (short) this.cursorX);
        DataIO.writeShort(outputStream, (short) this.cursorY);
        DataIO.writeShort(outputStream, (short) this.bonusTable.length);
        // Reading bonusTable[0] means this write needs at least one row in the table.
        DataIO.writeShort(outputStream, (short) this.bonusTable[0].length);
        for (int i7 = 0; i7 < this.bonusTable.length; i7++) {
            for (int i8 = 0; i8 < this.bonusTable[i7].length; i8++) {
                DataIO.writeInt(outputStream, this.bonusTable[i7][i8]);
            }
        }
        for (int i9 = 0; i9 < this.cellTypes.length; i9++) {
            for (int i10 = 0; i10 < this.cellTypes[i9].length; i10++) {
                DataIO.writeInt(outputStream, this.cellTypes[i9][i10]);
            }
        }
        for (int i11 = 0; i11 < this.bonusValues.length; i11++) {
            DataIO.writeInt(outputStream, this.bonusValues[i11]);
        }
        DataIO.writeInt(outputStream, this.columnCount);
        DataIO.writeInt(outputStream, this.frameCount);
        DataIO.writeVector3(outputStream, this.cursor);
        DataIO.writeVector3(outputStream, this.awaySquad);
        DataIO.writeVector3(outputStream, this.benchSquad);
        DataIO.writeShort(outputStream, (short) this.items.size());
        for (int i12 = 0; i12 < this.items.size(); i12++) {
            DataIO.writeVector3(outputStream, (Vector3) this.items.elementAt(i12));
        }
        DataIO.writeShort(outputStream, (short) this.direction);
        DataIO.writeInt(outputStream, this.attackTotals[0]);
        DataIO.writeInt(outputStream, this.attackTotals[1]);
        DataIO.writeInt(outputStream, this.cursors[0]);
        DataIO.writeInt(outputStream, this.cursors[1]);
        DataIO.writeInt(outputStream, this.health);
        for (int i13 = 0; i13 < this.counters.length; i13++) {
            DataIO.writeInt(outputStream, this.counters[i13]);
        }
        DataIO.writeInt(outputStream, this.outcomeCode);
        DataIO.writeLong(outputStream, this.coins);
        for (int i14 = 0; i14 < this.moodValues.length; i14++) {
            DataIO.writeInt(outputStream, this.moodValues[i14]);
        }
        // The team block has no length prefix; readState relies on BattleUnit.readState consuming
        // exactly what writeState emitted here.
        this.currentTeam.writeState(outputStream);
        for (int i15 = 0; i15 < this.counters2.length; i15++) {
            for (int i16 = 0; i16 < this.counters2[i15].length; i16++) {
                DataIO.writeInt(outputStream, this.counters2[i15][i16][0]);
                DataIO.writeInt(outputStream, this.counters2[i15][i16][1]);
            }
        }
        DataIO.writeInt(outputStream, this.keyHistory.size());
        for (int i17 = 0; i17 < this.keyHistory.size(); i17++) {
            DataIO.writeInt(outputStream, ((Integer) this.keyHistory.elementAt(i17)).intValue());
        }
        DataIO.writeShort(outputStream, (short) this.actionCount);
        DataIO.writeShort(outputStream, (short) this.displayHeight);
        DataIO.writeInt(outputStream, this.cellCounts.length);
        // With zero rows there is no first row to measure, so a column count of 0 is written to
        // keep the reader's two-int header intact.
        if (this.cellCounts.length > 0) {
            DataIO.writeInt(outputStream, this.cellCounts[0].length);
        } else {
            DataIO.writeInt(outputStream, 0);
        }
        for (int i18 = 0; i18 < this.cellCounts.length; i18++) {
            for (int i = 0; i < this.cellCounts[i18].length; i++) {
                DataIO.writeInt(outputStream, this.cellCounts[i18][i]);
            }
        }
        DataIO.writeInt(outputStream, this.buttonGrid.length);
        if (this.cellCounts.length > 0) {
            DataIO.writeInt(outputStream, this.buttonGrid[0].length);
        } else {
            DataIO.writeInt(outputStream, 0);
        }
        for (int i2 = 0; i2 < this.buttonGrid.length; i2++) {
            for (int i3 = 0; i3 < this.buttonGrid[i2].length; i3++) {
                this.buttonGrid[i2][i3].save(outputStream);
            }
        }
        DataIO.writeInt(outputStream, this.opponents.length);
        for (int i4 = 0; i4 < this.opponents.length; i4++) {
            this.opponents[i4].writeState(outputStream);
        }
        DataIO.writeInt(outputStream, this.balls.length);
        for (int i5 = 0; i5 < this.balls.length; i5++) {
            this.balls[i5].save(outputStream);
        }
        DataIO.writeInt(outputStream, this.keys.length);
        for (int i6 = 0; i6 < this.keys.length; i6++) {
            DataIO.writeInt(outputStream, this.keys[i6]);
        }
        DataIO.writeInt(outputStream, this.last_cursor);
        DataIO.writeInt(outputStream, this.attack_);
        // Each suggestion is stored by its first attribute; readState reads these back into indices.
        DataIO.writeInt(outputStream, this.lastSuggestions.size());
        for (int i8 = 0; i8 < this.lastSuggestions.size(); i8++) {
            DataIO.writeInt(outputStream, ((BattleUnit) this.lastSuggestions.elementAt(i8)).attributes[0]);
        }
    }


    public final void drawHud(Graphics graphics, int i, int i2) {
        // The sprite index is derived from the current phase, health, mode and tick of the HUD
        // sprite on every draw, so state changes show without extra bookkeeping.
        int spriteIndex = this.displaySettings.tileSpriteIndex(this.displaySettings.phase, this.displaySettings.maxHealth, this.displaySettings.mode, this.displaySettings.actionTick);
        this.displaySettings.draw(graphics, i, i2, spriteIndex, false);
    }


    public final void drawPanelAt(Graphics graphics, int i, int i2, int i3, int i4, int i5) {
        // The dashed frame is always drawn with 200 as its last argument.
        drawDashedFrame(graphics, i, i2, i3, i4, i5, 200);
    }


    /**
     * Rows 0 to 4 of directionOffsets are the five outer vertices of the radar and row 5 is its
     * centre; iArr and iArr2 each need at least five entries.
     */
    public final void drawStatsRadar(Graphics graphics, int i, int i2, int[] iArr, int[] iArr2) {
        int i3 = 0;
        while (i3 < this.directionOffsets.length) {
            i3++;
        }
        graphics.setColor(Graphics.rgb(214, 214, 214));
        // Spokes run from the centre, row 5, to each of the five vertices.
        for (int i4 = 0; i4 < 5; i4++) {
            graphics.drawLine(i + this.directionOffsets[5][0], i2 + this.directionOffsets[5][1], i + this.directionOffsets[i4][0], i2 + this.directionOffsets[i4][1]);
        }
        graphics.setColor(Graphics.rgb(160, 160, 160));
        for (int i5 = 0; i5 < 5; i5++) {
            // (i5 + 1) % 5 wraps the last vertex back to the first, closing the pentagon outline.
            graphics.drawLine(i + this.directionOffsets[i5][0], i2 + this.directionOffsets[i5][1], i + this.directionOffsets[(i5 + 1) % 5][0], i2 + this.directionOffsets[(i5 + 1) % 5][1]);
        }
        for (int i6 = 0; i6 < 5; i6++) {
            // Each axis scale comes from the pair iArr[i6], iArr2[i6], and the neighbouring axis
            // is scaled the same way so the edge between them can be drawn.
            int scale = Geometry.interpolate(100, 0, 25, iArr[i6], iArr2[i6], true);
            int nextScale = Geometry.interpolate(100, 0, 25, iArr[(i6 + 1) % 5], iArr2[(i6 + 1) % 5], true);
            // The endpoint is placed using one fifth of the vertex offset and the full offset as
            // the bounds, so a low value still stays clear of the centre.
            int interpolate = i + Geometry.interpolate(scale, 0, 1000, this.directionOffsets[i6][0] / 5, this.directionOffsets[i6][0], true);
            int interpolate2 = i2 + Geometry.interpolate(scale, 0, 1000, this.directionOffsets[i6][1] / 5, this.directionOffsets[i6][1], true);
            int i7 = i + Geometry.interpolate(nextScale, 0, 1000, this.directionOffsets[(i6 + 1) % 5][0] / 5, this.directionOffsets[(i6 + 1) % 5][0], true);
            int interpolate3 = i2 + Geometry.interpolate(nextScale, 0, 1000, this.directionOffsets[(i6 + 1) % 5][1] / 5, this.directionOffsets[(i6 + 1) % 5][1], true);
            // Each edge is stroked five times, shifted by directionDeltas; i8 == 0 is drawn last,
            // so the dark red line lies on top of the lighter ones.
            for (int i8 = 4; i8 >= 0; i8--) {
                if (i8 > 0) {
                    // The shift for pass i8 uses delta row i8 - 1 and adds to the previous shift,
                    // so directionDeltas needs at least four rows.
                    interpolate += this.directionDeltas[i8 - 1][0];
                    interpolate2 += this.directionDeltas[i8 - 1][1];
                    i7 += this.directionDeltas[i8 - 1][0];
                    interpolate3 += this.directionDeltas[i8 - 1][1];
                }
                if (i8 == 0) {
                    graphics.setColor(Graphics.rgb(199, 0, 46));
                } else {
                    graphics.setColor(Graphics.rgb(255, 128, 100));
                }
                graphics.drawLine(interpolate, interpolate2, i7, interpolate3);
            }
        }
    }

}

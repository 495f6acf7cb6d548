package app.form;

import app.model.Facility;
import app.model.Matcher;
import app.model.Mission;
import app.model.PetRecord;
import app.model.Player;
import app.model.Stage;
import app.model.Stage2;
import app.model.Unit;
import app.formation.BoardLayout;
import app.formation.Geometry;
import game.GameController;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

import kairo.android.math.vector.Vector3;
import kairo.android.input.EventInfo;
import kairo.android.input.InputEvent;
import kairo.android.platform.Screen;
import kairo.android.ui.Graphics;
import kairo.android.ui.TextBox;

// Sub-form whose content and setup depend on its mode id.
public final class SubForm extends BaseForm {

    // Palette colors.
    public static final int colorNavy = Graphics.rgb(44, 54, 105);
    public static final int colorBrown = Graphics.rgb(92, 51, 31);
    public static final int colorPale = Graphics.rgb(255, 227, 217);
    public static final int colorOrange = Graphics.rgb(255, 100, 25);
    public static final int colorGray = Graphics.rgb(156, 155, 155);

    // Rank prefix labels (copper, silver, gold, ...).
    public static final String[] rankPrefixes = {"", "\u9285\u306e", "\u9280\u306e", "\u91d1\u306e",
            "\u91d1\u306e\uff76\uff72\uff9b"};
    public static final int[] columnOffsets = {12, 16, 24, 40};
    public static final int[] dayThresholds = {0, 0, 10, 60, 70, 130, 170};
    public static final int[] levelThresholdsB = {5, 130, 145, 150, 170, 175};
    public static final int[] STAGE_THRESHOLDS = {5, 109, 119, 131, 141};
    public static final int[] levelThresholds = {5, 29, 44, 74, 84, 96};
    public static final int[] levelThresholdsE = {5, 55, 60, 72};
    public static final int[] eventTimes = {60, 75, 95, 115};
    // Option labels.
    protected static final String[] menuLabels = {"\u753b\u9762", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "BGM",
            "\u52b9\u679c\u97f3", "\u753b\u9762\u56de\u8ee2"};
    // Choice text per option, indexed by [option][choice].
    protected static final String[][] optionChoices = {
            {"\u63cf\u753b\u512a\u5148", "\u901f\u5ea6\u512a\u5148"},
            {"\u9ad8\u901f", "\u666e\u901a"},
            {},
            {},
            {"\u81ea\u52d5", "\u56fa\u5b9a"},
    };
    protected static final int[] paramKeys = {393216, 458752, 524288, 589824, 655360, 720896};
    public static final int[][] hitRects = {{-20, -20, 40, 40}, {-20, -20, 40, 40}};
    private static int[][] layoutCache;
    public Unit gameState;
    public Player selectedPlayer;
    public int selectedIndex;
    public int[][] cellGrid;
    public Vector3[] particles;
    public int[][] gridValues;
    private int[][] gridCache;
    private int lastSelection;
    public int[] cellXs;
    public int[] cellYs;
    public int[][] pathA;
    public int[][] pathB;
    public int rank;
    public long bonusPoints;
    private BoardLayout gameState2;
    private int scrollOffset;
    private TextBox invokeRadius;
    private Vector listItems;
    private Vector filteredItems;
    private Facility dataA;
    public int frame;
    public int level;
    public int progress;
    public int pageIndex;
    public int itemIndex;
    private String debugStep = "";
    private final int[] waveTable = {0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3};
    public int cachedIndex = -1;
    public int pendingIndex = -1;
    private final int accentColor = Graphics.rgb(204, 220, 228);
    public int fadeCounter = 0;
    public int mode;
    public int selectedIndex2;
    public int countdown;

    @Override
    public final boolean setupScene() throws IOException {
        boolean result = true;
        int index = 0;

        super.setupScene();
        debugStep = "init()";
        gameState2 = BoardLayout.getInstance();
        // -1 means no selection has been handled yet.
        lastSelection = -1;
        frame = 0;
        int first = stageMap[mode][0];
        int second = stageMap[mode][1];
        // Button labels come from the two stage map entries for this mode.
        setButtonLabels(GameController.buttonLabels[first], GameController.buttonLabels[second]);
        if (mode == 3) {
            gridCache = null;
            addEffect(0);
            addEffect(1);
            addEffect(2);
            addEffect(3);
            addEffect(4);
            addEffect(5);
        } else if (mode == 4) {
            gridCache = null;
            addEffect(21);
            addEffect(22);
        } else if (mode == 5) {
            int nextState = gameState2.getNextState();
            if (gameState2.hasFlag(1)) {
                addEffect(6);
            }
            if (gameState2.hasFlag(8)) {
                addEffect(8);
            }
            // Effect 9 is added for every next state except 2.
            if (nextState != 2) {
                addEffect(9);
            }
        } else if (mode == 6) {
        } else if (mode == 7) {
            if (gameState2.hasFlag(16)) {
                addEffect(12);
            }
            if (gameState2.hasFlag(2)) {
                addEffect(14);
            }
            if (gameState2.hasFlag(4)) {
                addEffect(15);
            }
            if (gameState2.hasFlag(32)) {
                addEffect(16);
            }
        } else if (mode == 11) {
            addEffect(17);
            addEffect(13);
            addEffect(18);
            addEffect(19);
        } else if (mode == 12) {
            addEffect(20);
            addEffect(21);
            addEffect(22);
            addEffect(23);
            addEffect(24);
        } else if (mode == 15) {
            invokeRadius = new TextBox(false);
            // Narrow screens get a smaller box and spacing and no margin.
            if (Screen.isNarrow()) {
                invokeRadius.setSize(146.0F, 124.0F);
                invokeRadius.setSpacing(6);
            } else {
                invokeRadius.setSize(186.0F, 124.0F);
                invokeRadius.setSpacing(8);
                invokeRadius.setMargin(10);
            }
            invokeRadius.setColor(Graphics.rgb(30, 30, 30));
            invokeRadius.setText(game.namesList[pageIndex]);
            invokeRadius.layout();
        } else if (mode == 16) {
            setText("\u30b2\u30fc\u30e0\u30bb\u30fc\u30d6\u4e2d", "");
        } else if (mode == 17) {
        } else if (mode == 19) {
            game.playSound(4);
            bonusPoints = game.getStatA();
            gameState2.fillStats();
        } else if (mode == 13) {
        } else if (mode == 14) {
            countdown = game.runState.values[12];
        } else if (mode == 22) {
            addEffect(26);
            addEffect(27);
            addEffect(28);
        } else if (mode != 23 && mode != 24 && mode != 25) {
            if (mode == 26) {
                // The entry list is rebuilt on every setup from cards in state 1.
                if (gameState2.entries.size() > 0) {
                    gameState2.entries.removeAllElements();
                }
                for (int i = 0; i < game.cards.length; i++) {
                    if (game.cards[i].state == 1) {
                        gameState2.entries.addElement(game.cards[i]);
                    }
                }
                int j = gameState2.currentIndex;
                Stage stageEntry = game.cards[j];
                int entryIndex = gameState2.entries.indexOf(stageEntry);
                // The cursor moves only if the current card is among the listed entries; otherwise
                // it keeps its earlier value.
                if (entryIndex != -1) {
                    gameState2.cursors[1] = entryIndex;
                }
                gameState2.layoutSlots(false);
            } else if (mode == 27 || mode == 28 || mode == 29 || mode == 31) {
                listItems = new Vector();
                for (int i = 0; i < gameState2.cards.size(); i++) {
                    Player player = (Player) gameState2.cards.elementAt(i);
                    listItems.addElement(player);
                }
                if (mode == 28) {
                    if (selectedPlayer == null) {
                        // Mode 28 needs a selected player before setup; without one the form
                        // closes at once.
                        result = leaveForm();
                    } else {
                        int id = selectedPlayer.id;
                        // Only the first 11 cards are checked, starting from index 0; cards past
                        // 11 stay in listItems whatever their id, and fewer than 11 cards would
                        // fail in elementAt.
                        for (; index < 11; index++) {
                            Player player = (Player) gameState2.cards.elementAt(index);
                            if (player.id != id) {
                                listItems.removeElement(player);
                            }
                        }
                        // If no card shares the selected id, the form redirects to scene 11 and
                        // closes instead of showing an empty list.
                        if (listItems.size() == 0) {
                            game.setScene(11, null, null);
                            result = leaveForm();
                        }
                    }
                }
            } else if (mode != 30 && mode != 32) {
                if (mode == 33) {
                    // State 1 jumps to the item's scene, state 2 opens mode 34; in either case
                    // this form closes.
                    int nextState = gameState2.getNextState();
                    if (nextState == 1) {
                        Stage2 stage = game.itemsData[gameState2.currentIndex2];
                        game.setScene(19, stage.name, null);
                        result = leaveForm();
                    } else if (nextState == 2) {
                        frameLimiter.pushForm(new SubForm(34));
                        result = leaveForm();
                    } else {
                        Mission mission = game.roomsData[gameState2.cornerCount];
                        // On the last score index the form skips to mode 34 instead of collecting
                        // candidates.
                        if (gameState2.cursorX == mission.scores.length - 1) {
                            frameLimiter.pushForm(new SubForm(34));
                            result = leaveForm();
                        } else {
                            listItems = new Vector();
                            filteredItems = new Vector();
                            Matcher.collectCandidates(mission, listItems, filteredItems);
                        }
                    }
                } else if (mode == 34) {
                    listItems = new Vector();
                    // Missions are added from the last one to the first, so listItems is in
                    // reverse array order.
                    for (int i = game.roomsData.length - 1; i >= 0; i--) {
                        Mission mission = game.roomsData[i];
                        if (mission.phase == 1) {
                            listItems.addElement(mission);
                        }
                    }
                    if (listItems.size() == 0) {
                        pushChild(createForText("\u30ea\u30fc\u30b0\u304c\u5b58\u5728\u3057\u307e\u305b\u3093"));
                        result = leaveForm();
                    } else {
                        // Each listed mission with id 1 to 4 opens its scene 167 to 170 once, only
                        // if not visited before.
                        for (int i = 0; i < listItems.size(); i++) {
                            Mission mission = (Mission) listItems.elementAt(i);
                            if (mission.id == 1) {
                                if (!game.hasVisited(167)) {
                                    game.setScene(167, null, null);
                                }
                            } else if (mission.id == 2) {
                                if (!game.hasVisited(168)) {
                                    game.setScene(168, null, null);
                                }
                            } else if (mission.id == 3) {
                                if (!game.hasVisited(169)) {
                                    game.setScene(169, null, null);
                                }
                            } else if (mission.id == 4) {
                                if (!game.hasVisited(170)) {
                                    game.setScene(170, null, null);
                                }
                            }
                        }
                        // The text box shows the first listed mission, which is the
                        // highest-indexed one in phase 1.
                        Mission mission = (Mission) listItems.elementAt(0);

                        invokeRadius = new TextBox(false);
                        mission.draw(invokeRadius);
                    }
                } else if (mode == 35) {
                } else if (mode == 36) {
                    int nextState = gameState2.getNextState();
                    if (nextState == 0) {
                        Mission mission = game.roomsData[gameState2.cornerCount];
                        // On the last score index the shop is not reloaded before closing.
                        if (gameState2.cursorX != mission.scores.length - 1) {
                            game.shopStore.mode = 2;
                            game.shopStore.reload();
                        }
                        result = leaveForm();
                    } else if (nextState == 1) {
                        game.shopStore.mode = 2;
                        game.shopStore.reload();
                        result = leaveForm();
                    } else {
                        frameLimiter.pushForm(createForText("\u7a2e\u76ee\u3092\u6c7a\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044"));
                        result = leaveForm();
                    }
                } else if (mode == 37) {
                } else if (mode == 38) {
                    int[] dimsB = new int[2];
                    int[] dimsA = new int[2];
                    int count = gameState2.cards.size();
                    dimsA[0] = count;
                    dimsA[1] = 2;
                    // One row per card; every card in gameState2.cards is read as a Player below,
                    // so count must match that vector.
                    cellGrid = (int[][]) Array.newInstance(int.class, dimsA);
                    Vector3[] vectors = new Vector3[count];
                    dimsB[0] = count;
                    dimsB[1] = 2;
                    particles = vectors;
                    gridValues = (int[][]) Array.newInstance(int.class, dimsB);
                    for (int i = 0; i < particles.length; i++) {
                        // Particles are laid out in a 3 by 3 block that repeats every 9 entries:
                        // column = (i % 9) % 3, row = (i % 9) / 3. For i = 7 that is column 1, row
                        // 2, so x falls in 93..146 and y in 184..171.
                        int ii = i % 9;
                        int j = ii % 3;
                        int col = j * 53 + 40;
                        int k = i % 9;
                        k /= 3;
                        int row = k;
                        // Rows grow upward: row 0 spans y 210 down to 197, row 2 spans 184 down to
                        // 171.
                        int rowStart = 210 - row * 13;
                        particles[i] = new Vector3();
                        // A random 0..99 value is mapped onto the cell span, so each particle sits
                        // somewhere inside its own 53 by 13 cell.
                        particles[i].xPos = Geometry.interpolate(
                                Geometry.randomBelow(100), 0, 99, col, col + 53,
                                true);
                        particles[i].yPos = Geometry.interpolate(
                                Geometry.randomBelow(100), 0, 99, rowStart,
                                rowStart - 13, true);
                        Player player = (Player) gameState2.cards.elementAt(i);
                        gridValues[i][0] = player.id;
                        // Second column holds a random value in 5..24.
                        gridValues[i][1] = Geometry.randomBelow(20) + 5;
                    }
                    for (int i = 0; i < particles.length; i++) {
                        cellGrid[i][0] = i;
                        cellGrid[i][1] = (int) particles[i].yPos;
                    }
                    // Sort entries by their y position, ascending.
                    for (int i = 0; i < cellGrid.length - 1; i++) {
                        // Inner loop runs from the end down to i+1 and swaps the whole row, so
                        // after pass i row i holds the smallest remaining y together with its
                        // particle index; cellGrid[n][0] then gives the draw order, back rows
                        // first.
                        for (int j = cellGrid.length - 1; j > i; j--) {
                            if (cellGrid[i][1] > cellGrid[j][1]) {
                                int tmp = cellGrid[j][1];
                                cellGrid[j][1] = cellGrid[i][1];
                                cellGrid[i][1] = tmp;
                                int tmpId = cellGrid[j][0];
                                cellGrid[j][0] = cellGrid[i][0];
                                cellGrid[i][0] = tmpId;
                            }
                        }
                    }
                    cellXs = new int[] { 0, 200, 200, 200, 0 };
                    cellYs = new int[5];
                    int[] dimsC = { 5, 2 };
                    pathA = (int[][]) Array.newInstance(int.class, dimsC);
                    int[] dimsD = { 5, 2 };
                    pathB = (int[][]) Array.newInstance(int.class, dimsD);
                    rank = 5;
                } else if (mode == 39) {
                    listItems = new Vector();
                    while (index < game.buildings.length) {
                        Unit unit = game.buildings[index];
                        if (unit.phase != 0) {
                            listItems.addElement(unit);
                        }
                        index++;
                    }
                    if (listItems.size() == 0) {
                        pushChild(createForText("\u9805\u76ee\u304c\u3042\u308a\u307e\u305b\u3093\u3002"));
                        result = leaveForm();
                    }
                } else if (mode == 40) {
                    Unit unit = gameState;

                    invokeRadius = new TextBox(false);
                    invokeRadius.setSize(124.0F, 47.0F);
                    invokeRadius.setColor(colorBrown);
                    invokeRadius.setSpacing(5);
                    invokeRadius.setText(unit.note);
                    invokeRadius.layout();
                } else if (mode == 41) {
                    Unit unit = gameState;
                    // Roll over the full range given by the last grade limit, then take the first
                    // grade whose limit exceeds the roll; gradeLimits must be ascending for this
                    // to pick by weight.
                    int roll = Geometry.randomBelow(Unit.gradeLimits[Unit.gradeLimits.length - 1]);
                    for (int i = 0; i < Unit.gradeLimits.length; i++) {
                        if (roll < Unit.gradeLimits[i]) {
                            Unit.tickCounter = i;
                            break;
                        }
                    }
                    // Fixed column order: slot 3 is processed first, then slots 0, 1 and 2.
                    Unit.columnOrder[0] = 3;
                    Unit.columnOrder[1] = 0;
                    Unit.columnOrder[2] = 1;
                    Unit.columnOrder[3] = 2;
                    int rollB = Geometry.interpolate(unit.rank, 0, 6, unit.skillLevels[0],
                            unit.skillLevels[1], true);
                    for (int i = 0; i < Unit.columnOrder.length; i++) {
                        int slot = Unit.columnOrder[i];
                        if (slot == 3) {
                            int cost = unit.bonus;
                            // At the top rank of 6 no extra cost is added to progress.
                            if (unit.rank == 6) {
                                cost = 0;
                            }
                            // Span is dayThresholds[6] - dayThresholds[5] = 170 - 130 = 40.
                            int span = dayThresholds[6] - dayThresholds[5];
                            int rankProgressVal = unit.rankProgress;
                            int rankVal = unit.rank;
                            // Columns of a layoutCache row: 0 span, 1 current progress, 2 progress
                            // per rank (100), 3 current rank, 4 max rank (6), 5 flag, 6 added
                            // cost, 7 new progress, 8 new rank.
                            layoutCache[i][0] = span;
                            layoutCache[i][1] = rankProgressVal;
                            layoutCache[i][2] = 100;
                            layoutCache[i][3] = rankVal;
                            layoutCache[i][4] = 6;
                            layoutCache[i][6] = cost;
                            layoutCache[i][5] = 1;
                            layoutCache[i][7] = layoutCache[i][1] + layoutCache[i][6];
                            layoutCache[i][8] = layoutCache[i][3];
                            // One rank-up at most: e.g. progress 80 plus cost 30 gives 110, which
                            // becomes progress 10 at the next rank, but only while the rank is
                            // below 6.
                            if (layoutCache[i][7] >= layoutCache[i][2] && layoutCache[i][3] < layoutCache[i][4]
                                    && layoutCache[i][5] == 1) {
                                layoutCache[i][7] -= layoutCache[i][2];
                                layoutCache[i][8]++;
                            }
                            setSlotCost(i, slot, unit.rankProgress);
                        } else {
                            int stat = Unit.getStatLevel(Unit.columnOrder[i]);
                            int value = Geometry.interpolate(unit.rank, 0, 6, unit.skillGrid[slot][0],
                                    unit.skillGrid[slot][1], true);
                            // Slot 1 keeps its interpolated value; every other non-3 slot is
                            // limited by clampedTotal using the shared roll.
                            if (Unit.columnOrder[i] != 1) {
                                value = Unit.clampedTotal(Unit.columnOrder[i], stat, value, rollB);
                            }
                            setSlotData(i, dayThresholds[6] - dayThresholds[5], stat, 10000, value);
                            setSlotCost(i, slot, Unit.scaleByLevel(stat, slot));
                        }
                    }
                    listItems = new Vector();
                    // Takes exactly the first 11 cards, so the card vector must hold at least 11.
                    for (int i = 0; i < 11; i++) {
                        listItems.addElement(gameState2.cards.elementAt(i));
                    }
                    // Shuffle the picked entries.
                    for (; index < listItems.size(); index++) {
                        Player picked = (Player) listItems.elementAt(index);
                        int swap = Geometry.randomBelow(listItems.size());
                        if (swap != index) {
                            listItems.setElementAt(listItems.elementAt(swap), index);
                            listItems.setElementAt(picked, swap);
                        }
                    }
                } else if (mode == 42) {
                    listItems = new Vector();
                    for (int i = 0; i < game.playersData.length; i++) {
                        Facility fac = game.playersData[i];
                        // The first pass adds status 1 entries and the second pass status 2, so
                        // the list shows all 1s before all 2s; other statuses are left out.
                        if (fac.status != 0 && fac.status == 1) {
                            listItems.addElement(game.playersData[i]);
                        }
                    }
                    for (; index < game.playersData.length; index++) {
                        Facility fac = game.playersData[index];
                        if (fac.status != 0 && fac.status == 2) {
                            listItems.addElement(game.playersData[index]);
                        }
                    }
                } else if (mode == 43) {
                    Facility facility = dataA;

                    invokeRadius = new TextBox(false);
                    invokeRadius.setSize(124.0F, 47.0F);
                    invokeRadius.setColor(colorBrown);
                    invokeRadius.setSpacing(5);
                    invokeRadius.setText(facility.description);
                    invokeRadius.layout();
                } else if (mode == 44) {
                    Facility facility = dataA;

                    BoardLayout.rerollBoard(facility.capacity, facility.maxLevel);
                    game.playSound(4);
                } else if (mode == 60 || mode == 61) {
                    listItems = new Vector();
                    for (int i = 0; i < game.toolsData.length; i++) {
                        PetRecord pet = game.toolsData[i];
                        // Mode 61 also leaves out the rest, food and play entries; both modes skip
                        // pets whose mode is 0.
                        if ((mode != 61 || (pet.id != PetRecord.restIndex
                                && pet.id != PetRecord.foodIndex
                                && pet.id != PetRecord.playIndex))
                                && pet.mode != 0) {
                            listItems.addElement(pet);
                        }
                    }
                    if (listItems.size() == 0) {
                        pushChild(createForText("\u65bd\u8a2d\u304c\u3042\u308a\u307e\u305b\u3093\u3002"));
                        result = leaveForm();
                    } else {
                        PetRecord pet = (PetRecord) listItems.elementAt(0);
                        // A text box is built only when the first listed pet is special, so
                        // invokeRadius may stay null or keep an older box.
                        if (pet.isSpecial()) {
                            invokeRadius = new TextBox(false);
                            invokeRadius.setSize(192.0F, 33.0F);
                            invokeRadius.setColor(colorBrown);
                            invokeRadius.setSpacing(5);
                            invokeRadius.setText(pet.kind);
                            invokeRadius.layout();
                        }
                    }
                } else if (mode == 62) {
                } else if (mode == 63) {
                } else if (mode == 64) {
                    PetRecord pet = game.toolsData[selectedIndex];
                    int[] deltas = pet.computeDeltas();
                    // Span for the first two slots is 96 - 84 = 12, with no upper limit on the
                    // value.
                    setSlotData(0, levelThresholds[5] - levelThresholds[4], pet.widthJ, 2147483647,
                            deltas[0]);
                    setSlotData(1, levelThresholds[5] - levelThresholds[4], pet.widthK, 2147483647,
                            deltas[1]);
                    for (; index < pet.slotWeights.length; index++) {
                        // Span for the weight slots is 72 - 60 = 12; deltas must hold two entries
                        // more than slotWeights.
                        setSlotData(index + 2, levelThresholdsE[3] - levelThresholdsE[2],
                                pet.slotWeights[index], 2147483647, deltas[index + 2]);
                    }
                } else {
                    // Unknown modes take their result from updateState.
                    result = updateState();
                }
            }
        }
        return result;
    }

    @Override
    public final boolean canEnter(InputEvent event) {
        EventInfo info = event.info;
        return true;
    }

    @Override
    public final void setParam(int index, int value) {
        // Only the upper 16 bits pick the field; the lower 16 are ignored. E.g. 0x40005 is read as
        // 0x40000.
        int key = index & 0xFFFF0000;
        switch (key) {
            case 0x20000:
                selectedIndex2 = value;
                break;
            case 0x40000:
                scrollOffset = value;
                // Scroll offset is kept both here and in the shared layout.
                gameState2.scrollTop = value;
                break;
            case 0x140000:
                pageIndex = value;
                break;
            case 0x150000:
                fadeCounter = value;
                break;
            default:
                // Keys not handled here go to the base form, with the low bits already cleared.
                super.setParam(key, value);
                break;
        }
    }
}

package app.form;

import app.formation.BoardLayout;
import app.formation.BuildingSlot;
import app.formation.GameCamera;
import app.formation.Geometry;
import app.model.Facility;
import app.model.FoodRecord;
import app.model.Member;
import app.model.Player;
import app.model.PetRecord;
import app.model.Stage2;
import app.model.TrainingRecord;
import app.model.Trainee;
import app.model.Unit;
import app.model.Upgrade;
import game.GameController;
import java.util.Vector;

import kairo.android.ui.Graphics;
import kairo.android.ui.TextBox;

public final class SubForm extends Layout {
    public static final int colorNavy = Graphics.rgb(44, 54, 105);
    public static final int colorBrown = Graphics.rgb(92, 51, 31);
    public static final int colorPale = Graphics.rgb(255, 227, 217);
    public static final int colorOrange = Graphics.rgb(255, 100, 25);
    public static final int colorBlue = Graphics.rgb(0, 100, 255);
    public static final int colorGray = Graphics.rgb(156, 155, 155);
    public static final String[] rankPrefixes = { "", "銅の", "銀の", "金の", "金のﾎﾟﾛﾝ" };
    public static final int[] rowOffsets2 = { 10, SubForm.rowOffsets[4] + 10, SubForm.rowOffsets[4] + 15, SubForm.rowOffsets[4] + 35, SubForm.rowOffsets[4] + 40, SubForm.rowOffsets[4] + 40 + SubForm.barWidths[3], SubForm.rowOffsets[4] + 40 + SubForm.barWidths[3] + SubForm.barHeights[2] };
    private static final int[] bulletSizes = { 7, 13, 25 };
    public static final int[] levelThresholdsB = { 5, 130, 145, 150, 170, 175 };
    public static final int[] STAGE_THRESHOLDS = { 5, 109, 119, 131, 141 };
    public static final int[] levelThresholds = { 5, 29, 44, 74, 84, 96 };
    public static final int[] levelThresholdsE = { 5, 55, 60, 72 };
    protected static final String[][] optionChoices = { { "描画優先", "速度優先" }, 
            { "高速", "普通" }, 
            {  }, 
            {  }, 
            { "自動", "固定" }
     };
    protected static final int[] extendedCodes = { 393216, 458752, 524288, 589824, 655360, 720896 };
    public static int fadeSteps = 12;
    private static final int[] gridWidths = { 60, 60, 90 };
    private static final int[] gridHeights = { 8, 20, 8 };
    private static final int[] gridSpans = { 12, 35, 8 };
    public Unit gameState;
    public int rowIndex;
    public int toolIndex;
    private SubForm parentMenu;
    private SubForm childMenu;
    private String pathPrefix;
    private int dataIndex;
    private int[] rowCodes;
    private String[] eventTitles;
    private BoardLayout gameState2;
    private int scrollOffset;
    private TextBox dialog;
    private Vector listItems;
    private Facility selectedFacility;
    private FoodRecord selectedFood;
    private Stage2 selectedStage;
    public int frame;
    public int value;
    public int tick;
    public int selectedIndex;
    public int eventType;
    public int itemIndex;
    private final int[] waveTable = { 0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3 };
    public int cachedIndex = -1;
    public int pendingIndex = -1;
    private final int borderColor = Graphics.rgb(30, 30, 30);
    public int mode;
    public int cursor;
    public int countdown;

    // Handles the keys for the current mode of the form.
    private boolean processInput() {
        boolean result = true;
        int anyAssigned = 0;
        int i;
        // Each branch below handles one mode and returns true unless closing or entering a child
        // form reports otherwise; key codes 65536/131072/262144/524288 move the cursor and 1048576
        // confirms.
        if (mode == 42) {
            int size = listItems.size();
            if (screen.isHeld(131072)) {
                // Adding size before the modulo keeps the result non-negative when stepping up
                // from 0, so the cursor wraps from the first row to the last. An empty list would
                // divide by zero here.
                cursor = (cursor - 1 + size) % size;
            }
            if (screen.isHeld(524288)) {
                cursor = (cursor + 1) % size;
            }
            // These two checks keep the cursor inside a six-row window: the window start never
            // passes the cursor, and the cursor never sits more than five rows below it. With
            // cursor 9 the window starts at 4.
            if (scrollOffset > cursor) {
                scrollOffset = cursor;
            }
            if (scrollOffset + 6 <= cursor) {
                scrollOffset = cursor - 6 + 1;
            }
            if (screen.isPressed(1048576)) {
                Facility.clearActive();
                Facility facility = (Facility)listItems.elementAt(cursor);
                // A facility with status 2 only shows an information dialog; any other status
                // opens the confirmation form (mode 43) for it.
                if (facility.status == 2) {
                    game.openDialog(144, facility.name + "\t" + formatMoney("万", (long) facility.getRating()) + "\t" + facility.rating, null);
                } else {
                    SubForm sub = new SubForm(43);
                    sub.selectedFacility = facility;
                    result = canEnter(sub);
                }
            } else if (game.checkPlatform(2)) {
                Facility.clearActive();
                result = closeForm();
            }
        } else if (mode == 43) {
            if (screen.isHeld(65536)) {
                cursor = (cursor - 1 + 2) % 2;
            }
            if (screen.isHeld(262144)) {
                cursor = (cursor + 1) % 2;
            }
            if (screen.isPressed(1048576)) {
                Facility facility = selectedFacility;
                if (cursor == 0) {
                    // The cost is checked before it is taken, so a failed check leaves the stored
                    // value untouched and only shows a dialog.
                    if (gameState2.isAtLeast(facility.decay, facility.interval)) {
                        gameState2.subtractValue(facility.decay, facility.interval);
                        SubForm sub = new SubForm(44);
                        sub.selectedFacility = selectedFacility;
                        canEnter(sub);
                    } else {
                        game.openDialog(13, null, null);
                    }
                    // This form closes whether or not the child form was entered, and its own
                    // return value is not kept.
                    closeForm();
                } else {
                    result = closeForm();
                }
            } else if (game.checkPlatform(2)) {
                result = closeForm();
            }
        } else if (mode == 44) {
            for (i = 0; i < BoardLayout.flagRolls.length; i++) {
                int flagRoll = BoardLayout.flagRolls[i];
                // Each roll's trigger frame sits at its base percent of the span between
                // STAGE_THRESHOLDS[0] and [1], moved 5 frames earlier. With span 104 and 50
                // percent that gives 52 + 5 - 5 = 52; the sound plays on the frame just after it.
                int threshold = (STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) * BoardLayout.basePercents[i] / 100 + STAGE_THRESHOLDS[0] - 5;
                if (flagRoll == 1 && frame - threshold == 1) {
                    game.playSoundIfEnabled(26);
                }
            }
            if (screen.isPressed(1048576)) {
                // Confirming skips ahead only once the tier value reaches 100. The frame then
                // jumps to the next roll threshold still ahead, or to STAGE_THRESHOLDS[3] once
                // every roll has passed.
                if (BoardLayout.tierValue(frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) >= 100) {
                    for (i = 0; i < BoardLayout.flagRolls.length; i++) {
                        int[] rolls = BoardLayout.flagRolls;
                        int threshold = (STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) * BoardLayout.basePercents[i] / 100 + STAGE_THRESHOLDS[0] - 5;
                        if (frame < threshold) {
                            frame = threshold;
                            break;
                        }
                        if (i == BoardLayout.flagRolls.length - 1 && frame < STAGE_THRESHOLDS[3]) {
                            frame = STAGE_THRESHOLDS[3];
                        }
                    }
                }
                // The result is applied only after the frame reaches STAGE_THRESHOLDS[4], so any
                // earlier confirm press only advances the animation.
                if (frame >= STAGE_THRESHOLDS[4]) {
                    Facility facility = selectedFacility;
                    facility.capacity = BoardLayout.statTotals[3];
                    // A capacity of 100 or more counts as success and sets status 2, which mode 42
                    // then treats as information only. Below that, the failure dialog gets the
                    // facility id.
                    if (facility.capacity >= 100) {
                        Member member = game.tools[0];
                        // Japanese text puts the raw number before the unit; other languages pass
                        // it through formatMoney.
                        if (isJapanese()) {
                            game.openDialogAt(facility.effects, localize(member.key) + "\t" + facility.levels[0] + "万円", null, 0, 0, -1);
                        } else {
                            game.openDialogAt(facility.effects, localize(member.key) + "\t" + formatMoney("万円", (long) facility.levels[0]), null, 0, 0, -1);
                        }
                        facility.setStatus(2);
                        game.showPopup(27, facility.name);
                    } else {
                        game.openDialog(92, null, null).itemIndex = facility.id;
                    }
                    closeForm();
                    game.playSound(0);
                }
            }
        } else if (mode == 45) {
            // Cursor values 0 to 2 are the three training slots and 3 and 4 are the two action
            // rows. Up and down move between the slot row and the action rows, going back to the
            // last slot that had focus.
            if (screen.isHeld(131072)) {
                if (cursor <= 2) {
                    cursor = 4;
                } else if (cursor == 3) {
                    cursor = selectedIndex;
                } else if (cursor == 4) {
                    cursor = 3;
                }
            } else if (screen.isHeld(524288)) {
                if (cursor <= 2) {
                    cursor = 3;
                } else if (cursor == 3) {
                    cursor = 4;
                } else if (cursor == 4) {
                    cursor = selectedIndex;
                }
            } else if (screen.isHeld(65536)) {
                if (cursor == 0) {
                    cursor = 2;
                } else if (cursor == 1 || cursor == 2) {
                    cursor--;
                }
            } else if (screen.isHeld(262144)) {
                if (cursor == 2) {
                    cursor = 0;
                } else if (cursor == 0 || cursor == 1) {
                    cursor++;
                }
            }
            // selectedIndex remembers the last slot cursor, so returning from rows 3 and 4 lands
            // on the same slot.
            if (cursor < 3) {
                selectedIndex = cursor;
            }
            if (screen.isPressed(1048576)) {
                if (cursor <= 2) {
                    SubForm sub = new SubForm(47);
                    sub.countdown = cursor;
                    result = canEnter(sub);
                } else {
                    // Row 4 starts training. It needs at least one slot assigned (a counter other
                    // than -1) and enough resources for the selected record, and the cost is taken
                    // only when both hold.
                    if (cursor != 3) {
                        for (i = 0; i < TrainingRecord.counters.length; i++) {
                            if (TrainingRecord.counters[i] != -1) {
                                anyAssigned = 1;
                                break;
                            }
                        }
                        if (anyAssigned != 0) {
                            TrainingRecord record = game.shopsData[TrainingRecord.counter];
                            if (gameState2.isAtLeast(record.rewardA, record.rewardB)) {
                                gameState2.subtractValue(record.rewardA, record.rewardB);
                                return canEnter(new SubForm(49));
                            }
                            game.openDialog(12, null, null);
                            return result;
                        }
                        game.openDialog(10, null, null);
                        return result;
                    }
                    // Row 3 opens the course list (mode 46); the cursor is moved to 4 so the start
                    // row has focus after returning.
                    cursor = 4;
                    if (!game.hasVisited(159)) {
                        game.openDialog(159, null, null);
                    }
                    result = canEnter(new SubForm(46));
                }
            } else if (game.checkPlatform(2)) {
                result = closeForm();
            } else if (game.checkPlatform(7) && cursor <= 2) {
                TrainingRecord.counters[cursor] = -1;
            }
        } else if (mode == 46) {
            // The list is paged five per row. columns is the item count on the current page, e.g.
            // 12 items on page 2 gives (min(15,12)-1)%5+1 = 2.
            int columns = (GameController.min((selectedIndex + 1) * 5, listItems.size()) - 1) % 5 + 1;
            if (screen.isHeld(131072)) {
                cursor = (cursor - 1 + columns) % columns;
            }
            if (screen.isHeld(524288)) {
                cursor = (cursor + 1) % columns;
            }
            int maxPage = (listItems.size() - 1) / 5;
            if (screen.isHeld(65536)) {
                selectedIndex = GameController.max(selectedIndex - 1, 0);
            }
            if (screen.isHeld(262144)) {
                selectedIndex = GameController.min(selectedIndex + 1, maxPage);
            }
            // This check multiplies by columns, while the selection below multiplies by 5, so the
            // two only agree on full pages.
            if (cursor + selectedIndex * columns >= listItems.size()) {
                cursor = (listItems.size() - 1) % columns;
            }
            if (screen.isPressed(1048576)) {
                TrainingRecord.clearTrained();
                // Pages always hold five items, so the flat index is cursor + page * 5.
                TrainingRecord record = (TrainingRecord)listItems.elementAt(cursor + selectedIndex * 5);
                if (gameState2.isAtLeast(record.rewardA, record.rewardB)) {
                    TrainingRecord.counter = record.id;
                    result = closeForm();
                } else {
                    game.openDialog(12, null, null);
                }
            } else if (game.checkPlatform(2)) {
                TrainingRecord.clearTrained();
                result = closeForm();
            }
        } else if (mode == 47) {
            int size = listItems.size();
            if (screen.isHeld(131072)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (screen.isHeld(524288)) {
                cursor = (cursor + 1) % size;
            }
            if (scrollOffset > cursor) {
                scrollOffset = cursor;
            }
            if (scrollOffset + 8 <= cursor) {
                scrollOffset = cursor - 8 + 1;
            }
            if (screen.isPressed(1048576)) {
                Player player = (Player)listItems.elementAt(cursor);
                // countdown holds the slot number (0 to 2) passed in by mode 45; the chosen
                // player's id fills that slot.
                TrainingRecord.counters[countdown] = player.id;
                result = closeForm();
            } else if (game.checkPlatform(2)) {
                result = closeForm();
            }
        } else if (mode == 48) {
            // Mode 48 takes no input.
        } else if (mode == 49) {
            tick++;
            // A tick sound plays once in every 25-frame period between levelThresholdsB[0] and
            // [1], at offset bulletSizes[0] inside the period.
            if (tick >= levelThresholdsB[0] && tick < levelThresholdsB[1] && (tick - levelThresholdsB[0]) % 25 == bulletSizes[0]) {
                game.playSoundIfEnabled(26);
            }
            if (tick == levelThresholdsB[3] + 1) {
                game.playSoundIfEnabled(22);
            }
            if (screen.isPressed(1048576)) {
                // While the periods run, confirming jumps to offset bulletSizes[1] in the current
                // period, or in the next one if that offset has already passed. The result is
                // clamped to levelThresholdsB[1].
                if (tick >= levelThresholdsB[0] && tick < levelThresholdsB[1]) {
                    int offset = tick - levelThresholdsB[0];
                    int row = offset / 25;
                    if (offset % 25 < bulletSizes[1]) {
                        tick = row * 25 + bulletSizes[1] + levelThresholdsB[0];
                    } else {
                        tick = (row + 1) * 25 + bulletSizes[1] + levelThresholdsB[0];
                    }
                    if (tick >= levelThresholdsB[1]) {
                        tick = levelThresholdsB[1];
                    }
                }
                // Results are applied only after the last threshold: every assigned slot records
                // its training, and the first rating of 1000 or more on a player shows the
                // one-time dialog.
                if (tick >= levelThresholdsB[levelThresholdsB.length - 1]) {
                    for (i = 0; i < TrainingRecord.counters.length; i++) {
                        if (TrainingRecord.counters[i] != -1) {
                            Player player = game.players[TrainingRecord.counters[i]];
                            player.recordAction(TrainingRecord.trainingB[i]);
                            if (!game.hasVisited(189)) {
                                for (int j = 0; j < player.ratings.length; j++) {
                                    if (player.ratings[j] >= 1000) {
                                        game.openDialog(189, player.name + "\t" + localize(Player.styleNames[j]), null);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    result = closeForm();
                }
            }
        } else if (mode == 50) {
            int length = Trainee.trainingOptions.length;
            int previousIndex = cursor;
            if (screen.isHeld(65536)) {
                cursor = (cursor - 1 + length) % length;
            }
            if (screen.isHeld(262144)) {
                cursor = (cursor + 1) % length;
            }
            // The button labels change only when the cursor moves. The set used when the cursor is
            // on the current policy differs from the set used for any other position.
            if (previousIndex != cursor) {
                if (cursor != gameState2.cost) {
                    setRange(GameController.buttonLabels[0], GameController.buttonLabels[13]);
                } else {
                    setRange(GameController.buttonLabels[0], GameController.buttonLabels[2]);
                }
            }
            // Only confirm or key 13 applies the choice; key 2 closes without changing anything.
            if (!screen.isPressed(1048576) && !game.checkPlatform(13)) {
                if (game.checkPlatform(2)) {
                    result = closeForm();
                }
                return result;
            }
            // Picking the policy already in use changes nothing and just closes. Any other value
            // is stored, its dialog gets the current attack value, and the board is suspended.
            if (cursor != gameState2.cost) {
                gameState2.cost = cursor;
                SubForm popup;
                if (gameState2.cost == 0) {
                    popup = game.openDialog(149, null, null);
                } else if (gameState2.cost == 1) {
                    popup = game.openDialog(150, null, null);
                } else if (gameState2.cost == 2) {
                    popup = game.openDialog(151, null, null);
                } else {
                    popup = null;
                }
                if (popup != null) {
                    popup.itemIndex = gameState2.attack;
                }
                gameState2.suspend();
                game.showPopup(37, null);
                System.out.println("■SubForm.java update2() UserData.POPUPMEM_ID_CHANGE_POLICY = 37");
            }
            result = closeForm();
        } else if (mode == 51) {
            int previousIndex = cursor;
            int size = listItems.size();
            if (screen.isHeld(65536)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (screen.isHeld(262144)) {
                cursor = (cursor + 1) % size;
            }
            if (previousIndex != cursor) {
                Trainee trainee = (Trainee)listItems.elementAt(cursor);
                gameState2.getGroupEntry(trainee.skills, trainee.skills);
            }
            if (screen.isPressed(1048576)) {
                int attack = gameState2.attack;
                Trainee trainee = (Trainee)listItems.elementAt(cursor);
                // Choosing a trainee other than the current attack runs training with the second
                // flag false and dialog 113; the current one uses true and dialog 114.
                if (attack != trainee.id) {
                    Trainee.runTraining(trainee.id, false, true);
                    SubForm popup = game.openDialog(113, null, null);
                    popup.eventType = 3;
                    popup.itemIndex = trainee.id;
                } else {
                    Trainee.runTraining(trainee.id, true, true);
                    SubForm popup = game.openDialog(114, null, null);
                    popup.eventType = 3;
                    popup.itemIndex = trainee.id;
                }
                // pendingIndex tells mode 52 the outcome: 1 means a trainee was chosen, 0 means it
                // was cancelled.
                pendingIndex = 1;
                result = closeForm();
            } else if (game.checkPlatform(2)) {
                pendingIndex = 0;
                result = closeForm();
            }
        } else if (mode == 52) {
            // On returning from the child list, a chosen trainee (pendingIndex 1) also closes this
            // form. A cancel keeps this form open.
            if (childMenu != null) {
                if (childMenu.pendingIndex == 1) {
                    childMenu = null;
                    return closeForm();
                }
                childMenu = null;
            }
            if (screen.isHeld(65536)) {
                cursor = (cursor - 1 + 2) % 2;
            }
            if (screen.isHeld(262144)) {
                cursor = (cursor + 1) % 2;
            }
            if (screen.isPressed(1048576)) {
                Trainee trainee = game.teams[gameState2.attack];
                if (cursor == 0) {
                    game.openDialog(112, null, null);
                    childMenu = new SubForm(51);
                    result = canEnter(childMenu);
                } else {
                    Trainee.runTraining(trainee.id, true, true);
                    SubForm popup = game.openDialog(114, null, null);
                    popup.eventType = 3;
                    popup.itemIndex = trainee.id;
                    result = closeForm();
                }
            }
        } else if (mode == 53) {
            if (childMenu != null) {
                // Mode 53 closes only when the child reports 0, which mode 55 sets on success.
                // Mode 54 copies the value up the chain.
                if (childMenu.pendingIndex == 0) {
                    childMenu = null;
                    return closeForm();
                }
                childMenu = null;
            }
            int previousIndex = cursor;
            int size = listItems.size();
            if (screen.isHeld(131072)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (screen.isHeld(524288)) {
                cursor = (cursor + 1) % size;
            }
            if (scrollOffset > cursor) {
                scrollOffset = cursor;
            }
            if (scrollOffset + 5 <= cursor) {
                scrollOffset = cursor - 5 + 1;
            }
            if (screen.isPressed(1048576)) {
                FoodRecord.clearDone();
                FoodRecord food = (FoodRecord)listItems.elementAt(cursor);
                Player player = game.players[food.bonus];
                game.openDialog(player.age + 73, null, null);
                childMenu = new SubForm(54);
                childMenu.selectedFood = food;
                result = canEnter(childMenu);
            } else if (game.checkPlatform(2)) {
                FoodRecord.clearDone();
                result = closeForm();
            } else if (game.checkPlatform(8)) {
                FoodRecord.clearDone();
                FoodRecord food = (FoodRecord)listItems.elementAt(cursor);
                Player player = game.players[food.bonus];
                game.openDialog(player.age + 73, null, null);
            }
        } else if (mode == 54) {
            if (childMenu != null) {
                pendingIndex = childMenu.pendingIndex;
                childMenu = null;
                result = closeForm();
            } else {
                if (screen.isHeld(65536)) {
                    cursor = (cursor - 1 + 2) % 2;
                }
                if (screen.isHeld(262144)) {
                    cursor = (cursor + 1) % 2;
                }
                if (screen.isPressed(1048576)) {
                    if (cursor == 0) {
                        FoodRecord food = selectedFood;
                        // The score cost is taken before the minigame form opens. When the score
                        // is too low, pendingIndex 1 tells the parent list to stay open.
                        if (game.hasScore(food.durationA)) {
                            game.subtractScore(food.durationA, 4);
                            childMenu = new SubForm(55);
                            childMenu.selectedFood = selectedFood;
                            // pushForm is used here instead of canEnter, so this form stays in
                            // place. Mode 54 closes on its next update because childMenu is then
                            // set.
                            frameLimiter.pushForm(childMenu);
                        } else {
                            game.openDialog(14, null, null);
                            pendingIndex = 1;
                            closeForm();
                        }
                    } else {
                        result = closeForm();
                    }
                } else if (game.checkPlatform(2)) {
                    result = closeForm();
                }
            }
        } else if (mode == 55) {
            for (i = 0; i < BoardLayout.flagRolls.length; i++) {
                int flagRoll = BoardLayout.flagRolls[i];
                int threshold = (STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) * BoardLayout.basePercents[i] / 100 + STAGE_THRESHOLDS[0] - 5;
                if (flagRoll == 1 && frame - threshold == 1) {
                    game.playSoundIfEnabled(26);
                }
            }
            if (screen.isPressed(1048576)) {
                if (BoardLayout.tierValue(frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) >= 100) {
                    for (i = 0; i < BoardLayout.flagRolls.length; i++) {
                        int[] rolls = BoardLayout.flagRolls;
                        int threshold = (STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) * BoardLayout.basePercents[i] / 100 + STAGE_THRESHOLDS[0] - 5;
                        if (frame < threshold) {
                            frame = threshold;
                            break;
                        }
                        if (i == BoardLayout.flagRolls.length - 1 && frame < STAGE_THRESHOLDS[3]) {
                            frame = STAGE_THRESHOLDS[3];
                        }
                    }
                }
                if (frame >= STAGE_THRESHOLDS[4]) {
                    FoodRecord food = selectedFood;
                    Player[] players = game.players;
                    int bonusValue = food.bonus;
                    food.remaining = BoardLayout.statTotals[3];
                    // A remaining value of 100 or more is success: the reward form opens and
                    // pendingIndex 0 closes the parent list. Below that, pendingIndex 1 leaves the
                    // list open.
                    if (food.remaining >= 100) {
                        game.openDialog(145, null, null);
                        SubForm sub = new SubForm(56);
                        sub.selectedFood = selectedFood;
                        canEnter(sub);
                        pendingIndex = 0;
                    } else {
                        game.openDialog(122, null, null);
                        pendingIndex = 1;
                    }
                    closeForm();
                    game.playSound(0);
                }
            }
        } else if (mode == 56) {
            frameLimiter.refresh();
            if (frame == 1) {
                game.launchSound(17);
            }
            // Input is ignored for the first 50 frames, so the reward animation cannot be skipped
            // right away.
            if (frame >= 50 && screen.isPressed(1048576)) {
                FoodRecord food = selectedFood;
                Player player = game.players[food.bonus];
                Unit.addStat(Unit.scaleValue(food.amount, 2), 2);
                Player.selectPlayer(player.id);
                game.openDialogAt(food.effects, null, null, 0, 1, player.id);
                game.openDialog(146, null, null);
                game.openDialog(147, null, null);
                if (!game.hasVisited(173)) {
                    game.openDialog(173, null, null);
                }
                result = closeForm();
            }
        } else if (mode == 57) {
            if (screen.isPressed(1048576)) {
                result = closeForm();
            } else if (game.checkPlatform(2)) {
                result = closeForm();
            }
        } else if (mode == 58) {
            int size = listItems.size();
            if (screen.isHeld(131072)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (screen.isHeld(524288)) {
                cursor = (cursor + 1) % size;
            }
            if (scrollOffset > cursor) {
                scrollOffset = cursor;
            }
            if (scrollOffset + 6 <= cursor) {
                scrollOffset = cursor - 6 + 1;
            }
            if (screen.isPressed(1048576)) {
                SubForm sub = new SubForm(59);
                sub.selectedStage = (Stage2)listItems.elementAt(cursor);
                Stage2.clearPending();
                result = canEnter(sub);
            } else if (game.checkPlatform(2)) {
                Stage2.clearPending();
                result = closeForm();
            }
        } else if (mode == 59) {
            // scrollOffset only takes the values 0 and 1 here, which pages the stage details.
            if (screen.isHeld(131072)) {
                scrollOffset = GameController.max(scrollOffset - 1, 0);
            }
            if (screen.isHeld(524288)) {
                scrollOffset = GameController.min(scrollOffset + 1, 1);
            }
            if (screen.isHeld(65536)) {
                selectedIndex = (selectedIndex - 1 + 2) % 2;
            }
            if (screen.isHeld(262144)) {
                selectedIndex = (selectedIndex + 1) % 2;
            }
            if (screen.isPressed(1048576)) {
                if (selectedIndex == 0) {
                    Stage2 stage = selectedStage;
                    // A duration of 0 costs nothing, so a stage with duration 0 can start even
                    // when hasScore fails.
                    if (!game.hasScore(stage.duration) && stage.duration != 0) {
                        game.openDialog(14, null, null);
                    } else {
                        game.subtractScore(stage.duration, 4);
                        Stage2.startStage(selectedStage.id);
                        frameLimiter.setScreen(game.shopStore);
                        game.openDialog(132, stage.name + "\t" + stage.stageIndex, null);
                    }
                } else {
                    result = closeForm();
                }
            } else if (game.checkPlatform(2)) {
                result = closeForm();
            }
        } else if (mode != 60 && mode != 61) {
            if (mode == 62) {
                if (screen.isHeld(65536)) {
                    cursor = (cursor - 1 + 2) % 2;
                }
                if (screen.isHeld(262144)) {
                    cursor = (cursor + 1) % 2;
                }
                if (screen.isPressed(1048576)) {
                    if (cursor == 0) {
                        // The cost is taken before building starts, and the save is flushed right
                        // after, so the payment and the new building are stored together.
                        BuildingSlot slot = gameState2.slots[rowIndex];
                        PetRecord pet = game.toolsData[toolIndex];
                        if (game.hasScore(pet.costO)) {
                            game.subtractScore(pet.costO, 1);
                            slot.beginBuilding(pet.id);
                            game.saveHelper.flush();
                            frameLimiter.setScreen(game.shopStore);
                            game.showPopup(31, pet.name);
                        } else {
                            game.openDialog(14, null, null);
                            result = closeForm();
                        }
                    } else {
                        result = closeForm();
                    }
                } else if (game.checkPlatform(2)) {
                    result = closeForm();
                }
            } else if (mode == 63) {
                PetRecord pet = game.toolsData[toolIndex];
                // The yes/no cursor moves only below level 5. From level 5 up, the cursor stays
                // where it was.
                if (pet.level < 5) {
                    if (screen.isHeld(65536)) {
                        cursor = (cursor - 1 + 2) % 2;
                    }
                    if (screen.isHeld(262144)) {
                        cursor = (cursor + 1) % 2;
                    }
                }
                if (screen.isPressed(1048576)) {
                    if (cursor == 0) {
                        // A maxed record closes the form without charging anything. The cost is
                        // taken before the special or normal action is chosen.
                        if (!pet.isNotMaxed()) {
                            result = closeForm();
                        } else if (game.hasScore(pet.widthP)) {
                            game.subtractScore(pet.widthP, 1);
                            if (!pet.isSpecial()) {
                                pet.startAction();
                                frameLimiter.setScreen(game.shopStore);
                                game.showPopup(32, pet.name);
                            } else if (pet.isNotMaxed()) {
                                frameLimiter.setScreen(game.shopStore);
                                PetRecord.applyAction(pet);
                                if (pet.id == PetRecord.restIndex) {
                                    game.showPopup(34, pet.name);
                                } else {
                                    game.showPopup(33, pet.name);
                                }
                            } else {
                                result = closeForm();
                            }
                        } else {
                            game.openDialog(14, null, null);
                            result = closeForm();
                        }
                    } else {
                        result = closeForm();
                    }
                } else if (game.checkPlatform(2)) {
                    result = closeForm();
                }
            } else if (mode == 64) {
                if (frame == 3 && selectedIndex == 0) {
                    game.playSoundIfEnabled(25);
                }
                if (selectedIndex == 0) {
                    // The first phase (selectedIndex 0) animates two timers between
                    // levelThresholds[4] and [5]. The second phase animates timers 2 to 5 between
                    // levelThresholdsE[2] and [3].
                    if (frame >= levelThresholds[4] && frame <= levelThresholds[5]) {
                        for (i = 0; i < 2; i++) {
                            updateTimer(frame - levelThresholds[4], i);
                        }
                    }
                } else if (frame >= levelThresholdsE[2] && frame <= levelThresholdsE[3]) {
                    for (i = 0; i < 4; i++) {
                        updateTimer(frame - levelThresholdsE[2], i + 2);
                    }
                }
                if (screen.isPressed(1048576)) {
                    if (selectedIndex == 0) {
                        // Confirm moves to the second phase only after the first has finished, and
                        // the level rises only after the second has finished.
                        if (frame >= levelThresholds[5]) {
                            selectedIndex = 1;
                            frame = 0;
                        }
                    } else if (frame >= levelThresholdsE[3]) {
                        PetRecord pet = game.toolsData[toolIndex];
                        pet.advanceLevel();
                        game.showPopup(30, pet.name + "\t" + pet.level);
                        result = closeForm();
                    }
                }
            } else if (mode == 65) {
                if (screen.isPressed(1048576)) {
                    result = closeForm();
                } else if (game.checkPlatform(2)) {
                    result = closeForm();
                } else if (game.checkPlatform(10)) {
                    // Key 10 swaps this form for the finish confirmation (mode 66), passing along
                    // the same slot and record.
                    closeForm();
                    SubForm sub = new SubForm(66);
                    sub.rowIndex = rowIndex;
                    sub.toolIndex = toolIndex;
                    result = frameLimiter.pushForm(sub);
                }
            } else if (mode == 66) {
                if (screen.isHeld(65536)) {
                    cursor = (cursor - 1 + 2) % 2;
                }
                if (screen.isHeld(262144)) {
                    cursor = (cursor + 1) % 2;
                }
                if (screen.isPressed(1048576)) {
                    closeForm();
                    // rowIndex -1 means there is no slot, so only the form closes.
                    if (cursor == 0 && rowIndex != -1) {
                        gameState2.slots[rowIndex].finish();
                    }
                } else if (game.checkPlatform(2)) {
                    result = closeForm();
                }
            } else if (mode == 67) {
                if (screen.isPressed(1048576)) {
                    result = closeForm();
                } else if (game.checkPlatform(2)) {
                    result = closeForm();
                }
            } else if (mode == 68) {
                // parentMenu holds the yes/no form opened on confirm. A reply of 0 (yes) pays a
                // cost interpolated from rank over 0 to 6 between the two side counts, then
                // closes.
                if (parentMenu != null) {
                    if (parentMenu.pendingIndex == 0) {
                        parentMenu = null;
                        int blend = Geometry.interpolate(gameState.rank, 0, 6, gameState.sideCounts[0], gameState.sideCounts[1], true);
                        gameState2.subtractValue(gameState.extra, blend);
                        game.openDialog(141, null, null);
                        return closeForm();
                    }
                    parentMenu = null;
                }
                BoardLayout board = gameState2;
                int reward = BoardLayout.rewardFor(game.tipStore.currentPrice(false));
                // The price ceiling grows 2000 per elapsed unit from 3000, is capped at 20000, and
                // is rounded down to whole thousands; elapsed 2 gives 7000. The floor is 1000.
                int cap = GameController.min(gameState2.elapsed * 2000 + 3000, 20000);
                int maxStep = cap - cap % 1000;
                int previousFlags = gameState2.flags;
                if (screen.isHeld(65536)) {
                    gameState2.flags = GameController.min(gameState2.flags + 1000, maxStep);
                }
                if (screen.isHeld(262144)) {
                    gameState2.flags = GameController.max(gameState2.flags - 1000, 1000);
                }
                if (previousFlags != gameState2.flags) {
                    // The hint compares the chosen price with the reward value in bands of 800 and
                    // 2400.
                    int diff = reward - gameState2.flags;
                    if (diff >= 2400) {
                        setTitle("安すぎでないでしょうか。");
                    } else if (diff >= 800) {
                        setTitle("お買い得な値段ですね。");
                    } else if (diff >= -800) {
                        setTitle("適正価格だと思います。");
                    } else if (diff >= -2400) {
                        setTitle("少し高い気がします…。");
                    } else {
                        setTitle("高すぎです！");
                    }
                }
                if (screen.isPressed(1048576)) {
                    parentMenu = createPaired(localizeReplace("チケットの価格は\n<0>でよろしいですか", formatMoney("円", (long) gameState2.flags)), "はい\tいいえ");
                    result = canEnter(parentMenu);
                } else if (game.checkPlatform(2)) {
                    // Cancelling puts back the price saved in countdown.
                    gameState2.flags = countdown;
                    result = closeForm();
                }
            } else if (mode == 69) {
                // countdown indexes gridWidths, so it must be 0 to 2. The form closes once frame
                // reaches that width.
                if (frame >= gridWidths[countdown]) {
                    game.shopStore.setTier(3);
                    result = closeForm();
                }
            } else if (mode == 70) {
                game.shopStore.setTier(0);
                game.shopStore.reload();
                result = closeForm();
            } else if (mode == 71) {
                if (screen.isHeld(131072)) {
                    cursor = (cursor - 1 + 4) % 4;
                }
                if (screen.isHeld(524288)) {
                    cursor = (cursor + 1) % 4;
                }
                if (screen.isHeld(65536)) {
                    // Left and right cycle defense through 0 to 7 and move the cursor to row 2,
                    // the row that shows it.
                    gameState2.defense = (gameState2.defense - 1 + 8) % 8;
                    cursor = 2;
                }
                if (screen.isHeld(262144)) {
                    gameState2.defense = (gameState2.defense + 1) % 8;
                    cursor = 2;
                }
                if (screen.isPressed(1048576)) {
                    Member member = game.tools[0];
                    if (cursor == 0) {
                        String input = game.rankStore.promptText("チーム名(全角７文字)", member.key, 14);
                        if (input != null) {
                            member.key = new String(input);
                            game.rankStore.entryName = new String(input);
                            String built = "";
                            int len = 0;
                            // The short name is built from the input, counting single-byte
                            // characters as 1 and others, including the wave dash, as 2. It stops
                            // before passing 8, which means at most four full-width characters.
                            for (int k = 0; k < input.length(); k++) {
                                char ch = input.charAt(k);
                                String piece = new String(new char[] { ch });
                                if (!piece.equals("\u301c") && piece.getBytes().length == 1) {
                                    len++;
                                } else {
                                    len += 2;
                                }
                                if (len > 8) {
                                    break;
                                }
                                built = built + piece;
                            }
                            member.displayName = built;
                        }
                        frameLimiter.refresh();
                    } else if (cursor == 1) {
                        String input = game.rankStore.promptText("短縮名(全角４文字)", member.displayName, 8);
                        if (input != null) {
                            member.displayName = new String(input);
                        }
                        frameLimiter.refresh();
                    } else if (cursor != 2 && cursor == 3) {
                        try {
                            game.startNewGame(game.rankStore.slotIndex, game.rankStore.entryName);
                            gameState2.reload();
                            frameLimiter.setScreen(game.shopStore);
                        } catch (Exception ex) {
                            // If the new game fails, the run state is cleared and a text form
                            // reports the failure.
                            game.runState = null;
                            game.runState = null;
                            canEnter(createForText("ゲーム開始に失敗しました"));
                        }
                    }
                } else if (game.checkPlatform(2)) {
                    result = closeForm();
                }
            } else if (mode == 72) {
                frameLimiter.refresh();
                if (screen.isHeld(65536)) {
                    cursor = (cursor - 1 + 2) % 2;
                }
                if (screen.isHeld(262144)) {
                    cursor = (cursor + 1) % 2;
                }
                if (screen.isPressed(1048576)) {
                    if (cursor == 0) {
                        // More than 11 cards are needed to go on to mode 31.
                        if (gameState2.cards.size() > 11) {
                            game.openDialog(117, null, null);
                            result = canEnter(new SubForm(31));
                        } else {
                            game.openDialog(121, null, null);
                        }
                    } else {
                        game.openDialog(116, null, null);
                        result = closeForm();
                    }
                } else if (game.checkPlatform(2)) {
                    result = closeForm();
                }
            } else if (mode == 73) {
                gameState2.reload2();
                gameState2.reset();
                result = closeForm();
            } else if (mode == 74) {
                if (screen.isHeld(65536)) {
                    selectedIndex = (selectedIndex - 1 + 2) % 2;
                }
                if (screen.isHeld(262144)) {
                    selectedIndex = (selectedIndex + 1) % 2;
                }
                if (screen.isPressed(1048576)) {
                    result = closeForm();
                } else if (game.checkPlatform(2)) {
                    result = closeForm();
                }
            } else if (mode != 75 && mode != 76) {
                if (mode == 77) {
                    int size = listItems.size();
                    if (screen.isHeld(131072)) {
                        cursor = (cursor - 1 + size) % size;
                    }
                    if (screen.isHeld(524288)) {
                        cursor = (cursor + 1) % size;
                    }
                    if (scrollOffset > cursor) {
                        scrollOffset = cursor;
                    }
                    if (scrollOffset + 9 <= cursor) {
                        scrollOffset = cursor - 9 + 1;
                    }
                    if (screen.isPressed(1048576)) {
                        if (((Upgrade)listItems.elementAt(cursor)).state == 0) {
                            game.openDialog(190, null, null);
                        } else {
                            result = closeForm();
                        }
                    } else if (game.checkPlatform(2)) {
                        result = closeForm();
                    }
                } else if (mode == 78) {
                    frameLimiter.refresh();
                    game.iconSheet.buttons[60].press();
                    // The form closes after 12 frames per card plus 20, or earlier on confirm.
                    if (frame >= gameState2.cards.size() * 12 + 20 || screen.isPressed(1048576)) {
                        game.shopStore.refreshList();
                        if (gameState2.getNextState() == 0 && !game.hasVisited(176)) {
                            game.openDialog(176, null, null);
                        }
                        canEnter(new SubForm(79));
                        closeForm();
                    }
                } else if (mode == 79) {
                    frameLimiter.refresh();
                    if (screen.isPressed(1048576) && frame >= 5) {
                        GameCamera camera = game.spriteTable;
                        GameCamera.saveCamera();
                        frameLimiter.setScreen(game.tipStore);
                    }
                } else if (mode == 80) {
                    game.shopStore.setTier(countdown);
                    closeForm();
                }
            } else if (frame >= fadeSteps) {
                result = closeForm();
            }
        } else {
            // Modes 60 and 61 share this list. The description box is rebuilt only when the cursor
            // moves onto a special record.
            int previousIndex = cursor;
            int size = listItems.size();
            if (screen.isHeld(131072)) {
                cursor = (cursor - 1 + size) % size;
            }
            if (screen.isHeld(524288)) {
                cursor = (cursor + 1) % size;
            }
            if (scrollOffset > cursor) {
                scrollOffset = cursor;
            }
            if (scrollOffset + 6 <= cursor) {
                scrollOffset = cursor - 6 + 1;
            }
            if (previousIndex != cursor) {
                PetRecord pet = (PetRecord)listItems.elementAt(cursor);
                if (pet.isSpecial()) {
                    dialog = new TextBox(false);
                    dialog.setSize(192.0F, 33.0F);
                    dialog.setColor(colorBrown);
                    dialog.setPadding(5);
                    dialog.setContent(pet.kind);
                    dialog.layout();
                }
            }
            if (screen.isPressed(1048576)) {
                PetRecord.clearReady();
                PetRecord pet = (PetRecord)listItems.elementAt(cursor);
                // Mode 60 upgrades an owned record, unless its mode is 2. Mode 61 builds a new one
                // and checks the cost before opening the confirmation.
                if (mode == 60) {
                    if (pet.mode == 2) {
                        game.openDialog(126, pet.name, null);
                    } else {
                        SubForm sub = new SubForm(63);
                        sub.rowIndex = rowIndex;
                        sub.toolIndex = pet.id;
                        result = canEnter(sub);
                    }
                } else if (mode == 61) {
                    if (game.hasScore(pet.costO)) {
                        SubForm sub = new SubForm(62);
                        sub.rowIndex = rowIndex;
                        sub.toolIndex = pet.id;
                        result = canEnter(sub);
                    } else {
                        game.openDialog(14, null, null);
                    }
                }
            } else if (game.checkPlatform(2)) {
                PetRecord.clearReady();
                result = closeForm();
            }
        }
        return result;
    }

}

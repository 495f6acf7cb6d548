package app.form;

import app.formation.BattleManager;
import app.formation.BoardLayout;
import app.formation.Geometry;
import game.GameController;
import java.util.Vector;

import kairo.android.ui.Graphics;
import kairo.android.ui.Links;
import kairo.android.ui.MessageWindow;
import kairo.android.util.StringUtil;
import kairo.app.config.AppConfig;
import app.model.Mission;
import app.model.Player;
import app.model.Unit;

public final class SubForm extends BaseForm
{
    public static final int colorNavy = Graphics.rgb(44, 54, 105);
    public static final int colorPale = Graphics.rgb(255, 227, 217);
    public static final String[] rankPrefixes = {"", "銅の", "銀の", "金の", "金のｶｲﾛ"};
    private static final int[] barHeights = {12, 22, 48};
    public static final int[] columnOffsets = new int[]{12, 16, 24, 40};
    public static final int[] dayThresholds = new int[]{0, 0, 10, 60, 70, 130, 170};
    public static final int[] levelThresholdsB = new int[]{5, 130, 145, 150, 170, 175};
    public static final int[] STAGE_THRESHOLDS = new int[]{5, 109, 119, 131, 141};
    public static final int[] eventTimes = new int[]{60, 75, 95, 115};

    protected static final String[] menuLabels = new String[]{"画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "画面回転"};
    protected static final String[][] optionChoices = new String[][]{{"描画優先", "速度優先"}, {"高速", "普通"}, {}, {}, {"自動", "固定"}};
    // option keys passed to getOption/setOption
    protected static final int[] optionCodes = new int[]{393216, 458752, 524288, 589824, 720896};
    protected static final boolean[] optionIsToggle = new boolean[]{true, true, false, false, false, false};
    protected static final int[] optionCounts = new int[]{2, 2, 6, 6, 2};
    protected static final String[] extendedLabels = new String[]{"画面", "ｽﾋﾟｰﾄﾞ", "BGM", "効果音", "通貨単位", "画面回転"};
    protected static final int[] extendedCodes = new int[]{393216, 458752, 524288, 589824, 655360, 720896};
    protected static final boolean[] extendedToggles = new boolean[]{true, true, false, false, false, false};
    protected static final int[] extendedCounts = new int[]{2, 2, 6, 6, 2, 2};
    public static int fadeSteps = 12;
    public static final int[] rankLimits = {3, 6, 9, 12};
    private static int counterA = 0, counterB = 0, blinkCounter = 0;
    public static final int[][] hitBoxes = new int[][]{{-20, -20, 40, 40}, {-20, -20, 40, 40}};
    public Unit gameState;
    public Player player;
    private String[] choiceLabels;
    private String label;
    private int lineIndex, commCount;
    private SubForm parentMenu;
    private String pathPrefix;
    private int dataIndex;
    private int[] rowCodes;
    private int lastSelection;
    public int[] cellXs, cellYs;
    public int[][] pathA;
    public int rank;
    private int debugStep2;
    private BoardLayout gameState2;
    private int scrollOffset;
    private int frameCounter;
    private MessageWindow dialog;
    private int lastKey;
    private Vector listItems;
    private Mission dataD;
    public int frame, level, progress;
    public String[] lines;
    public int pageIndex, itemIndex, eventType, delayFrames;
    private String debugStep = "";
    private final int[] waveTable = {0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3};
    public int cachedIndex = -1, pendingIndex = -1;
    private final int accentColor = Graphics.rgb(204, 220, 228);
    private final int[] insets = new int[]{5, 17};
    public boolean active;
    public int mode;
    public int selectedIndex2;
    public int countdown;
    private int offsetX, offsetY;

    @Override
    public final boolean update()
    {
        boolean result = true;
        debugStep = "update()";
        // Counters wrap at Integer.MAX_VALUE instead of overflowing to a negative value.
        frame = (frame + 1) % Integer.MAX_VALUE;
        level = (level + 1) % Integer.MAX_VALUE;
        FrameLimiter limiter = FrameLimiter.getInstance();
        active = false;
        // While delayFrames is positive the form only idles; input is handled on the frame the
        // count reaches zero.
        if (delayFrames > 0)
        {
            frameLimiter.idle();
            if (--delayFrames > 0) return result;
        }
        {
            // more than one direction held at once: drop the input
            int c = 0;
            if (screen.isDown(131072)) c++;
            if (screen.isDown(524288)) c++;
            if (screen.isDown(65536)) c++;
            if (screen.isDown(262144)) c++;
            // Two or more directions held together are treated as no input, so the diagonal
            // handlers never see a mixed press.
            if (c > 1)
            {
                screen.reset();
            }
        }
        frameCounter = (frameCounter + 1) % Integer.MAX_VALUE;
        // A sound queued on the previous frame plays once, and the queue is then cleared.
        if (lastSelection != -1) this.game.launchSound(lastSelection);
        lastSelection = -1;
        this.game.iconSheet.icons[61].update();
        this.game.iconSheet.icons[60].update();
        this.game.iconSheet.icons[62].update();

        if (mode == 1 || mode == 21 || mode == 2)
        {
            if (screen.isRepeat(262144)) {
                // Choice lists wrap around at both ends.
                selectedIndex2 = (selectedIndex2 + 1) % choiceLabels.length;
            } else if (screen.isRepeat(65536)) {
                selectedIndex2 = (selectedIndex2 - 1 + choiceLabels.length) % choiceLabels.length;
            } else if (screen.isPressed(1048576)) {
                this.pendingIndex = selectedIndex2;
                limiter.pop();
                // In mode 21 the first choice also opens the error link after closing.
                if (mode == 21 && pendingIndex == 0)
                {
                    Links.open(GameController.lastError);
                }
            } else if (GameController.checkPlatform(2)) {
                limiter.pop();
            }
        }
        else if (mode == 3)
        {
            if (blockState == GameController.loadedBlock4[3])
            {
                loadBlock(GameController.loadedBlock4[5], GameController.loadedBlock4[2]);
            }
            if (parentMenu != null)
            {
                // A child confirmation answers through its pendingIndex, which stays -1 when it
                // was cancelled; the child is dropped before the answer is acted on.
                int index = parentMenu.pendingIndex;
                parentMenu = null;
                if (index == -1)
                {
                    return GameController.removeFinishedScenes();
                }
            }
            int width_of_left = isJapanese() ? 104 : 124;
            int[] keys = pollInput();
            if (keys != null) {
                int q = keys[0];
                if (q == 0) {
                    // Both sides of this test check the same flag, so it is true exactly when flag
                    // 8 is set.
                    if (gameState2.hasFlag(8) || gameState2.hasFlag(8)) {
                        // The submenu opens beside the left column, level with the selected row;
                        // each row is 29 pixels high.
                        return canEnter(new SubForm(5, width_of_left + offsetX, offsetY + selectedIndex2 * 29));
                    } else {
                        this.game.showMessage(152, null, null);
                    }
                } else if (q == 1) {
                    if (!this.game.hasVisited(158)) {
                        this.game.showMessage(158, null, null);
                    }
                    canEnter(new SubForm(45));
                } else if (q == 2) {
                    if (gameState2.hasFlag(2) || gameState2.hasFlag(16) || gameState2.hasFlag(4) || gameState2.hasFlag(32)) {
                        return canEnter(new SubForm(7, width_of_left + offsetX, offsetY + selectedIndex2 * 29));
                    } else {
                        this.game.showMessage(175, null, null);
                    }
                } else if (q == 3)
                {
                    canEnter(new SubForm(26));
                } else if (q == 4)
                {
                    return (canEnter(new SubForm(11, width_of_left + offsetX, offsetY + selectedIndex2 * 29)));
                } else if (q == 5)
                {
                    return (canEnter(new SubForm(12, width_of_left + offsetX, offsetY + selectedIndex2 * 29)));
                }
                // Any other choice, and every choice that did not return above, falls through to
                // clear finished scenes.
                result = GameController.removeFinishedScenes();
            } else if (GameController.checkPlatform(3))
            {
                limiter.pop();
                result = canEnter(new SubForm(16));
            } else if (GameController.checkPlatform(5))
            {
                Links.open(AppConfig.extraLink);
            }
        }
        else if (mode == 4)
        {
            level = (level + 1) % Integer.MAX_VALUE;
            if (parentMenu != null)
            {
                int index = parentMenu.pendingIndex;
                parentMenu = null;
                if (index == -1)
                {
                    return (GameController.removeFinishedScenes());
                }
            }
            int[] keys = pollInput();
            if (keys != null) {
                int q = keys[0];
                if (q == 21)
                {
                    canEnter(new SubForm(14));
                } else if (q == 22)
                {
                    canEnter(new SubForm(15));
                } else if (q == 25)
                {
                    // Sets progress to the maximum and marks the board as changed so the new value
                    // is picked up.
                    gameState2.boardState.progress = BattleManager.maxProgress;
                    gameState2.boardState.updated = true;
                }
                result = GameController.removeFinishedScenes();
            }
        }
        else if (mode == 8)
        {
            if (parentMenu != null)
            {
                if (parentMenu.pendingIndex == 0)
                {
                    limiter.pop();
                }
                parentMenu = null;
                result = false;
            } else if (pollInput() != null) {
                result = GameController.removeFinishedScenes();
            }
        }
        else if (mode == 5)
        {
            if (parentMenu != null)
            {
                if (parentMenu.pendingIndex == 0)
                {
                    parentMenu = null;
                    // Counters are reset and the corner tally raised only when the next state is
                    // 0; the zone is changed and the form closed either way.
                    if (gameState2.getNextState() == 0)
                    {
                        gameState2.resetCounters();
                        this.game.counters[gameState2.cornerCount].add(1);
                    }
                    gameState2.setZone(2);
                    return close();
                }
                parentMenu = null;
            }
            int[] keys = pollInput();
            if (keys != null) {
                int q = keys[0];
                if (q == 6)
                {
                    canEnter(new SubForm(0, (byte) 0));
                } else if (q == 7)
                {
                } else if (q == 8)
                {
                    canEnter(new SubForm(58));
                } else if (q == 9)
                {
                    parentMenu = createOrdered("参加中の大会を棄権します", "はい\tいいえ");
                    return (canEnter(parentMenu));
                }
                result = GameController.removeFinishedScenes();
            }
        }
        else if (mode == 6)
        {
            int[] keys = pollInput();
            if (keys != null) {
                if (keys[0] == 11)
                {
                    canEnter(new SubForm(26));
                }
                result = GameController.removeFinishedScenes();
            }
        }
        else if (mode == 7)
        {
            int[] keys = pollInput();
            if (keys != null) {
                int q = keys[0];
                if (q == 14)
                {
                    if (!this.game.hasVisited(165))
                    {
                        this.game.showMessage(165, null, null);
                    }
                    canEnter(new SubForm(39));
                } else if (q == 12)
                {
                    // Recruiting is refused once 30 cards are held.
                    if (gameState2.cards.size() >= 30)
                    {
                        this.game.showMessage(143, null, null);
                        return (result);
                    }
                    if (!this.game.hasVisited(154))
                    {
                        this.game.showMessage(154, null, null);
                    }
                    int ccx = 0;
                    // Counts the staff in state 1; with none, recruiting ends with a message.
                    for (int i = 0; i < this.game.staffData.length; i++)
                    {
                        if (this.game.staffData[i].state == 1) ccx++;
                    }

                    if (ccx == 0)
                    {
                        this.game.showMessage(124, null, null);
                        return (close());
                    }
                    this.game.showMessage(123, "" + ccx, null);
                    canEnter(new SubForm(53));
                } else if (q == 15)
                {
                    if (!this.game.hasVisited(164))
                    {
                        this.game.showMessage(164, null, null);
                    }
                    canEnter(new SubForm(60));
                } else if (q == 16)
                {
                    if (!this.game.hasVisited(155))
                    {
                        this.game.showMessage(155, null, null);
                    }
                    canEnter(new SubForm(42));
                }
                result = GameController.removeFinishedScenes();
            }
        }
        else if (mode == 11)
        {
            int[] keys = pollInput();
            if (keys != null)
            {
                int q = keys[0];
                if (q == 17) {
                    canEnter(new SubForm(67));
                } else if (q == 13) {
                    canEnter(new SubForm(50));
                } else if (q == 18) {
                    canEnter(new SubForm(77));
                } else if (q == 19) {
                    canEnter(new SubForm(74));
                }
                result = GameController.removeFinishedScenes();
            }
        }
        else if (mode == 12)
        {
            if (parentMenu != null)
            {
                if (parentMenu.pendingIndex == 0)
                {
                    // A confirmation tagged 99 opens the link instead of quitting.
                    if (parentMenu.cachedIndex != 99)
                    {
                        return (frameLimiter.quit());
                    }
                    parentMenu = null;
                    Links.open(GameController.lastError);
                }
                parentMenu = null;
            }
            int[] keys = pollInput();
            if (keys != null) {
                int q = keys[0];
                if (q == 20)
                {
                    canEnter(new SubForm(16));
                } else if (q == 21)
                {
                    canEnter(new SubForm(14));
                } else if (q == 22)
                {
                    canEnter(new SubForm(15));
                } else if (q == 23)
                {
                    return (canEnter(createTable(localize("ハイスコアは<br>正式版でご利用頂けます!!"))));
                } else if (q == 24)
                {
                    parentMenu = createOrdered("ゲームを終了します", "はい\tいいえ");
                    return (canEnter(parentMenu));
                } else if (q == 29) {
                    return frameLimiter.show(this.game.rankStore);
                }
                result = GameController.removeFinishedScenes();
            } else if (GameController.checkPlatform(5))
            {
                Links.open(AppConfig.extraLink);
            }
        }
        else if (mode == 22)
        {
            if (parentMenu != null)
            {
                if (parentMenu.pendingIndex == 0)
                {
                    return (close());
                }
                parentMenu = null;
            }
            int[] keys = pollInput();
            if (keys != null) {
                int q = keys[0];
                // pendingIndex records which action was chosen (0 continue, 1 overwrite, 2 erase)
                // for the screen that opened this one.
                if (q == 26)
                {
                    this.pendingIndex = 0;
                    result = close();
                } else if (q == 27)
                {
                    this.pendingIndex = 1;
                    parentMenu = createOrdered("今のセーブデータに\n上書きされます", "はい\tいいえ");
                    result = canEnter(parentMenu);
                } else if (q == 28)
                {
                    this.pendingIndex = 2;
                    parentMenu = createOrdered("今のセーブデータは\n消えてしまいます", "はい\tいいえ");
                    result = canEnter(parentMenu);
                }
            }
        }
        else if (mode == 0)
        {
            frameLimiter.idle();
            dialog.update();
            if (screen.isPressed(1048576))
            {
                if (dialog.isComplete())
                {
                    lineIndex++;
                    if (lineIndex < lines.length)
                    {
                        dialog.setText(lines[lineIndex]);
                    } else {
                        // A dataIndex of -1 marks the end of the chain; otherwise the entry's
                        // second field links to the next entry and the text starts at the third
                        // field.
                        if (dataIndex == -1)
                        {
                            return (limiter.pop());
                        }
                        // continue with the entry that the current one links to
                        String value = GameController.stringTable[dataIndex];
                        if (pathPrefix != null) value = StringUtil.format(value, pathPrefix);
                        String[] tokens = StringUtil.split(value, "\t");
                        dataIndex = Integer.parseInt(tokens[1]);
                        // Each entry must have at least three tab fields, since the text starts at
                        // the third field; with fewer, lines is empty and reading lines[0] throws.
                        lines = new String[tokens.length - 2];
                        System.arraycopy(tokens, 2, lines, 0, lines.length);
                        lineIndex = 0;
                        dialog.setText(lines[lineIndex]);
                    }
                } else {
                    dialog.showAll();
                }
            }
        }
        else if (mode == 13)
        {
            // rowCodes picks the sound for the first frame only; values other than 0 and 1 play
            // nothing.
            int c = rowCodes[pageIndex];
            if (frame == 1)
            {
                if (c == 0)
                {
                    this.game.launchSound(17);
                } else if (c == 1)
                {
                    this.game.launchSound(21);
                }
            }
            if (screen.isPressed(1048576))
            {
                // A first press jumps to frame 60, the end of the intro; the next press leaves the
                // screen.
                if (frame < 60)
                {
                    frame = 60;
                } else if (frame >= 60)
                {
                    limiter.pop();
                }
            } else if (GameController.checkPlatform(2))
            {
                limiter.pop();
            }
        }
        else if (mode == 14)
        {
            frame = (frame + 1) % 20;
            if (isJapanese())
            {
                if (screen.isRepeat(131072))
                { selectedIndex2 = (selectedIndex2 - 1 + menuLabels.length) % menuLabels.length; }
                if (screen.isRepeat(524288))
                { selectedIndex2 = (selectedIndex2 + 1) % menuLabels.length; }
                // Toggle options are stored inverted, so 1 is shown as choice 0; the same flip is
                // applied again before saving.
                int stored = getOption(optionCodes[selectedIndex2], 0);
                if (optionIsToggle[selectedIndex2])
                {
                    stored++;
                    stored %= 2;
                }
                // rotation only tells fixed (-1) from set
                int ii = 0;
                // The rotation option stores -1 for "auto" and the current rotation otherwise, so
                // it is shown as 0 or 1 and the stored value is rebuilt from app.getRotation().
                if (selectedIndex2 == 4)
                {
                    if (stored != -1)
                    {
                        ii = 1;
                    }
                } else {
                    ii = stored;
                }
                int next;
                // The speed choice can't be changed while flag 9 of the current state is zero; the
                // value shown stays as stored.
                if (selectedIndex2 == 1 && this.game.currentState.flags[9] == 0)
                {
                    next = ii;
                } else {
                    if (screen.isRepeat(65536))
                    { next = (ii - 1 + optionCounts[selectedIndex2]) % optionCounts[selectedIndex2]; }
                    else
                    { next = ii; }
                    if (screen.isRepeat(262144))
                    {
                        next++;
                        next %= optionCounts[selectedIndex2];
                    }
                }
                if (ii != next)
                {
                    // Turns the shown choice back into the inverted stored form, undoing the flip
                    // applied on read.
                    if (optionIsToggle[selectedIndex2])
                    {
                        next++;
                        next %= 2;
                    }
                    if (selectedIndex2 == 4)
                    {
                        if (next == 0) next = -1;
                        else next = app.getRotation();
                    }
                    setOption(optionCodes[selectedIndex2], next);
                }
                if (GameController.checkPlatform(2))
                {
                    // A failed config save is ignored, so the menu still closes and any options
                    // changed stay in memory.
                    try
                    {
                        this.game.saveConfig();
                    } catch (Exception e) {}
                    result = close();
                }
            } else if (isInternational())
            {
                if (screen.isRepeat(131072))
                { selectedIndex2 = (selectedIndex2 - 1 + extendedLabels.length) % extendedLabels.length; }
                if (screen.isRepeat(524288))
                { selectedIndex2 = (selectedIndex2 + 1) % extendedLabels.length; }
                int stored = getOption(extendedCodes[selectedIndex2], 0);
                if (extendedToggles[selectedIndex2])
                {
                    stored++;
                    stored %= 2;
                }
                int ii = 0;
                // In the extended list, rotation is at index 5 because the currency option sits at
                // index 4.
                if (selectedIndex2 == 5)
                {
                    if (stored != -1)
                    {
                        ii = 1;
                    }
                } else {
                    ii = stored;
                }
                int next;
                if (selectedIndex2 == 1 && this.game.currentState.flags[9] == 0)
                {
                    next = ii;
                } else {
                    if (screen.isRepeat(65536))
                    { next = (ii - 1 + extendedCounts[selectedIndex2]) % extendedCounts[selectedIndex2]; }
                    else
                    { next = ii; }
                    if (screen.isRepeat(262144))
                    {
                        next++;
                        next %= extendedCounts[selectedIndex2];
                    }
                }
                if (ii != next)
                {
                    if (extendedToggles[selectedIndex2])
                    {
                        next++;
                        next %= 2;
                    }
                    if (selectedIndex2 == 5)
                    {
                        if (next == 0) next = -1;
                        else next = app.getRotation();
                    }
                    setOption(extendedCodes[selectedIndex2], next);
                    // The currency unit changes how prices are shown, so the shop is refreshed as
                    // soon as it changes.
                    if (selectedIndex2 == 4) { this.game.shopStore.refresh(); }
                }
                if (GameController.checkPlatform(2))
                {
                    try
                    {
                        this.game.saveConfig();
                        this.game.shopStore.refresh();
                    } catch (Exception e) {}
                    result = close();
                }
            }
        }
        else if (mode == 15)
        {
            frame = (frame + 1) % Integer.MAX_VALUE;
            int old = pageIndex;
            if (screen.isPressed(1048576) || screen.isRepeat(262144)) pageIndex = (pageIndex + 1) % this.game.namesList.length;
            if (screen.isRepeat(65536)) pageIndex = (pageIndex - 1 + this.game.namesList.length) % this.game.namesList.length;
            if (old != pageIndex)
            {
                dialog.setText(this.game.namesList[pageIndex]);
                dialog.showAll();
            }
            if (pageIndex == this.game.namesList.length - 1)
            {
                blinkCounter = (blinkCounter + 1) % Integer.MAX_VALUE;
                // After the first frame the effect fires every 28 frames while the last page is
                // showing: the modulo 56 then 28 gives 0 at 28, 56, 84 and so on.
                if ((blinkCounter % 56) % 28 == 0 && blinkCounter != 0)
                {
                    counterA = Geometry.random(2);
                    counterB = -(Geometry.random(25) + 5);
                }
            }
            if (GameController.checkPlatformKey(2, 1048576)) { result = limiter.pop(); }
        }
        else if (mode == 16)
        {
            // Save runs on the second frame, after one frame has drawn the screen; state 2 then
            // waits for a key to close.
            if (lastKey == 0) lastKey = 1;
            else if (lastKey == 1) {
                try {
                    this.game.saveGame();
                    label = "ゲームセーブ完了";
                } catch (Exception e) {
                    // The save step is added to the message so a failure can be traced to the
                    // stage of the save that threw.
                    label = localizeFormat("セーブに失敗しました【<0>】", this.game.saveStep) + e;
                    this.game.currentState.logs[10] += (e.toString() + ":" + label);
                    // The error log keeps only its last 1024 characters, so repeated failures
                    // can't grow it without limit.
                    if (this.game.currentState.logs[10].length() > 1024) this.game.currentState.logs[10] = this.game.currentState.logs[10].substring(this.game.currentState.logs[10].length() - 1024);
                    // The config is saved so that the error log kept in the state survives a
                    // restart.
                    try {
                        this.game.saveConfig();
                    } catch (Exception ex) {}
                }
                lastKey = 2;
            } else if (lastKey == 2) {
                if (GameController.checkPlatformKey(2, 1048576))
                {
                    result = limiter.pop();
                }
            }
        }
        else if (mode == 17)
        {
            frame = (frame + 1) % 20;
            if (screen.isRepeat(65536)) pageIndex = (pageIndex - 1 + commCount) % commCount;
            // Adding commCount before the modulo here has no effect on the result; it is the same
            // as (pageIndex + 1) % commCount.
            if (screen.isRepeat(262144)) pageIndex = (pageIndex + 1 + commCount) % commCount;
            if (screen.isPressed(1048576))
            {
                pageIndex++;
                // Pressing the button past the last page closes the viewer instead of wrapping
                // around.
                if (pageIndex >= commCount)
                {
                    return (limiter.pop());
                }
            }
            if (GameController.checkPlatform(2))
            {
                result = limiter.pop();
            }
        }
        else if (mode == 18)
        {
            countdown--;
            if (countdown <= 0)
            {
                result = limiter.pop();
            }
        }
        else if (mode == 19)
        {
            updateEvent();
        }
        else if (mode == 23)
        {
            frame++;
            frameLimiter.idle();
            // Input is ignored for the first three frames, so a press that opened this screen
            // doesn't also close it.
            if (frame > 3)
            {
                if (screen.isPressed(1048576))
                {
                    limiter.pop();
                } else if (GameController.checkPlatform(2))
                {
                    limiter.pop();
                }
            }
        }
        else if (mode == 24 || mode == 25)
        {
            frame++;
            frameLimiter.idle();
            // The fade screens close once fadeSteps frames have passed.
            if (frame >= fadeSteps) close();
        }
        else if (mode == 26)
        {
            if (frame == 1 && !this.game.hasVisited(160))
            {
                this.game.showMessage(160, null, null);
            }
            if (gameState2.process(false))
            {
                result = close();
            }
        }
        else if (mode == 27 || mode == 28 || mode == 31)
        {
            if (parentMenu != null)
            {
                if (parentMenu.pendingIndex == 0) {
                    // The list holds Player entries in these modes; the cast fails for any other
                    // kind of entry.
                    Player z = (Player) listItems.elementAt(selectedIndex2);
                    Player.deselectPlayer(z.id);
                    parentMenu = null;
                    // Picks one of three consecutive messages at random, 118 to 120, and marks it
                    // with the dismissed player's id.
                    SubForm scr = this.game.showMessage(Geometry.random(3) + 118, null, null);
                    scr.itemIndex = 1;
                    scr.eventType = z.id;
                    result = close();
                } else {
                    parentMenu = null;
                }
            }
            else {
                int size = listItems.size();
                if (screen.isRepeat(131072))
                    selectedIndex2 = (selectedIndex2 - 1 + size) % size;
                if (screen.isRepeat(524288))
                    selectedIndex2 = (selectedIndex2 + 1) % size;
                // Keeps the selection inside a window of 8 visible rows. Example: selecting row 10
                // with offset 0 moves the offset to 3.
                if (scrollOffset > selectedIndex2)
                    scrollOffset = selectedIndex2;
                if (scrollOffset + 8 <= selectedIndex2)
                    scrollOffset = selectedIndex2 - 8 + 1;
                if (screen.isPressed(1048576)) {
                    Player z = (Player) listItems.elementAt(selectedIndex2);
                    Player.clearSelections();
                    if (mode == 27)
                    {
                        SubForm scr = new SubForm(30);
                        scr.player = z;
                        result = canEnter(scr);
                    } else if (mode == 31)
                    {
                        if (isJapanese())
                            parentMenu = createOrdered(localize(z.name) + localize("選手を解雇しますか"), "はい\tいいえ");
                        else
                            parentMenu = createOrdered(localize("選手を解雇しますか"), "はい\tいいえ");
                        result = canEnter(parentMenu);
                    }
                    else if (mode == 28) {
                        // swap the chosen player with the one in the current formation slot
                        int r = z.id;
                        // cursors[5] packs the slot as list * 10 + entry, so 23 means entry 3 of
                        // list 2; pb[2] is the index of the card in that slot.
                        int[] pb = (int[]) gameState2.slotLists[gameState2.cursors[5] / 10].elementAt(gameState2.cursors[5] % 10);
                        int p = pb[2];
                        Player q = (Player) gameState2.cards.elementAt(p);
                        // The chosen player's index is read before either write, so the two cards
                        // swap places in cards.
                        int target = gameState2.cards.indexOf(z);
                        gameState2.cards.setElementAt(z, p);
                        gameState2.cards.setElementAt(q, target);
                        close();
                        // The form is closed before the layout is reloaded, so the reload shows
                        // the swapped formation.
                        gameState2.reload(6, false);
                    }
                } else if (GameController.checkPlatform(2)) {
                    Player.clearSelections();
                    result = close();
                } else if (GameController.checkPlatform(8))
                {
                    result = canEnter(new SubForm(32));
                }
            }
        }
        else if (mode == 29)
        {
            int size = listItems.size();
            if (screen.isRepeat(131072))
                selectedIndex2 = (selectedIndex2 - 1 + size) % size;
            if (screen.isRepeat(524288))
                selectedIndex2 = (selectedIndex2 + 1) % size;
            if (screen.isRepeat(65536))
                pageIndex = (pageIndex - 1 + 3) % 3;
            if (screen.isRepeat(262144))
                pageIndex = (pageIndex + 1) % 3;
            if (scrollOffset > selectedIndex2)
                scrollOffset = selectedIndex2;
            // This list shows 9 rows, so the offset keeps the selection within 9 rows of the top.
            if (scrollOffset + 9 <= selectedIndex2)
                scrollOffset = selectedIndex2 - 9 + 1;
            if (screen.isPressed(1048576))
            {
                if (mode == 29)
                {
                    result = close();
                }
            } else if (GameController.checkPlatform(2))
            {
                result = close();
            }
        }
        else if (mode == 30)
        {
            if (screen.isPressed(1048576))
            {
                result = canEnter(new SubForm(32));
            } else if (GameController.checkPlatform(2))
            {
                result = close();
            } else if (GameController.checkPlatform(8))
            {
                result = canEnter(new SubForm(32));
            }
        }
        else if (mode == 32)
        {
            if (screen.isRepeat(65536))
                selectedIndex2 = (selectedIndex2 - 1 + 2) % 2;
            if (screen.isRepeat(262144))
                selectedIndex2 = (selectedIndex2 + 1) % 2;
            if (screen.isPressed(1048576))
            {
                result = close();
            } else if (GameController.checkPlatform(2))
            {
                result = close();
            }
        }
        else if (mode == 33)
        {
            frameLimiter.idle();
            int old = pageIndex;
            if (screen.isRepeat(65536)) pageIndex = (pageIndex - 1 + 3) % 3;
            if (screen.isRepeat(262144)) pageIndex = (pageIndex + 1 + 3) % 3;
            if (old != pageIndex)
            {
                // Switching between the table pages and the list page resets the scroll, because
                // the two have different lengths.
                if ((old == 0 || old == 1) && pageIndex == 2)
                {
                    scrollOffset = 0;
                }
                if ((pageIndex == 0 || pageIndex == 1) && old == 2)
                {
                    scrollOffset = 0;
                }
            }
            if (pageIndex == 0 || pageIndex == 1) {
                // Number of scroll positions for a 6-row window. Example: 10 rows give 5
                // positions, 0 to 4; with 6 or fewer rows scrolling does nothing.
                int count = gameState2.cellTypes.length - 6 + 1;
                if (count > 0) {
                    if (screen.isRepeat(131072))
                        scrollOffset = (scrollOffset - 1 + count) % count;
                    if (screen.isRepeat(524288))
                        scrollOffset = (scrollOffset + 1) % count;
                }
            } else if (pageIndex == 2) {
                int count = listItems.size() - 6 + 1;
                if (count > 0) {
                    if (screen.isRepeat(131072))
                        scrollOffset = (scrollOffset - 1 + count) % count;
                    if (screen.isRepeat(524288))
                        scrollOffset = (scrollOffset + 1) % count;
                }
            }
            if (GameController.checkPlatform(2))
            {
                result = close();
            } else if (screen.isPressed(1048576))
            {
                result = close();
            } else if (GameController.checkPlatform(2))
            {
                result = close();
            }
        }
        else if (mode == 34)
        {
            if (screen.isRepeat(131072))
            { scrollOffset = GameController.max(scrollOffset - 1, 0); }
            // Only two scroll positions exist here, 0 and 1.
            if (screen.isRepeat(524288))
            { scrollOffset = GameController.min(scrollOffset + 1, 1); }
            int old = pageIndex;
            int size = listItems.size();
            if (screen.isRepeat(65536)) {
                // With an empty list, size is 0 and this modulo throws ArithmeticException; the
                // same holds for the other list modes.
                pageIndex = (pageIndex - 1 + size) % size;
            }
            if (screen.isRepeat(262144)) {
                pageIndex = (pageIndex + 1) % size;
            }
            if (old != pageIndex)
            {
                ((Mission) listItems.elementAt(pageIndex)).draw(dialog);
            }
            if (screen.isPressed(1048576))
            {
                SubForm z = new SubForm(35);
                z.dataD = (Mission) listItems.elementAt(pageIndex);
                Mission.clearAlerts();
                result = canEnter(z);
            } else if (GameController.checkPlatform(2))
            {
                Mission.clearAlerts();
                result = close();
            }
        }
        else if (mode == 35)
        {
            if (screen.isRepeat(65536))
                selectedIndex2 = (selectedIndex2 - 1 + 2) % 2;
            if (screen.isRepeat(262144))
                selectedIndex2 = (selectedIndex2 + 1) % 2;
            if (screen.isPressed(1048576))
            {
                if (selectedIndex2 == 0)
                {
                    Mission ms = dataD;
                    // The mission costs its limit in score; the cost is taken and the level
                    // started only when the player can afford it.
                    if (this.game.hasScore(ms.limit))
                    {
                        this.game.consume(ms.limit, 4);
                        Mission.startLevel(dataD.id);
                        // The change is saved right after the score is spent, so the cost and the
                        // level start persist together.
                        frameLimiter.commit(this.game.shopStore);
                        this.game.showMessage(128, ms.title + "\t" + ms.bonus, null);
                        if (ms.id == 0 && !this.game.hasVisited(174))
                        {
                            this.game.showMessage(174, null, null);
                        }
                    } else
                    {
                        this.game.showMessage(14, null, null);
                    }
                } else {
                    result = close();
                }
            } else if (GameController.checkPlatform(2))
            {
                result = close();
            }
        }
        else if (mode == 36)
        {
            if (screen.isPressed(1048576))
            {
                this.game.shopStore.apply();
                result = close();
            } else if (GameController.checkPlatform(2))
            {
                result = close();
            }
        }
        else if (mode == 37)
        {
            frameLimiter.idle();
            if (frame >= insets[1])
            {
                if (screen.isPressed(1048576))
                {
                    result = close();
                }
            }
        }
        else if (mode == 38)
        {
            if (frame == 1)
            {
                this.game.launchSound(20);
            }
            if (frame >= eventTimes[2])
            {
                for (int i = 0; i < cellYs.length; i++) {
                    if (cellYs[i] > 0) {
                        cellYs[i]--;
                    }
                }
                if (rank > 0)
                    rank--;
                if (rank <= 0) {
                    // weighted random pick among the cells
                    int r = 0;
                    for (int i = 0; i < cellXs.length; i++) {
                        r += cellXs[i];
                    }
                    int l = Geometry.random(r);
                    int target = 0;
                    while (true) {
                        // Reached only when every weight was used up without a hit, as when all
                        // weights are zero and random(0) returned a value; target then takes the
                        // leftover roll.
                        if (target >= cellXs.length) {
                            target = l;
                            // Weighted pick: each cell's weight is its cellXs entry, so a cell
                            // with a larger value is more likely. Example: weights {100, 0, 200}
                            // and a roll of 150 pass cell 0 (150 - 100 = 50), skip cell 1 with
                            // weight 0, and stop at cell 2 because 50 < 200.
                            break;
                        }
                        if (l < cellXs[target]) {
                            break;
                        }
                        l -= cellXs[target];
                        target++;
                    }
                    int previous = 0;
                    // Walks the cells twice over so that counting free slots (cellYs <= 0) can
                    // wrap around; previous counts free slots seen, and the slot is placed when
                    // that count equals the picked target.
                    for (int i = 0; i < cellYs.length * 2; i++) {
                        if (cellYs[i % cellYs.length] <= 0) {
                            if (previous == target)
                            {
                                // A placed cell is held busy for rankLimits[3] frames; the
                                // countdown loop above lowers it by one per frame until it is free
                                // again.
                                cellYs[previous] = rankLimits[3];
                                // Spreads the band evenly across 24..216 by cell index. Example:
                                // with 4 cells, band height is 192 / 4 = 48, so cell 0 spans
                                // 24..72 and cell 3 spans 168..216.
                                int top = Geometry.interpolate(
                                        i % cellYs.length, 0, cellYs.length - 1,
                                        24,
                                        216 - 192 / cellYs.length, true);
                                int bottom = Geometry.interpolate(
                                        i % cellYs.length, 0, cellYs.length - 1,
                                        192 / cellYs.length + 24,
                                        216, true);
                                // Both coordinates are random points inside the band: x between
                                // top and bottom, y between 28 and 91.
                                pathA[previous][0] = Geometry.interpolate(
                                        Geometry.random(100), 0, 99,
                                        top, bottom, true);
                                pathA[previous][1] = Geometry.interpolate(
                                        Geometry.random(100), 0, 99,
                                        28, 91, true);
                                break;
                            }
                            previous++;
                        }
                    }
                    // Frames to wait before the next placement, from 5 to 34.
                    rank = Geometry.random(30) + 5;
                    for (int i = 0; i < cellXs.length; i++)
                    {
                        // The placed cell's weight drops to zero and every other weight grows by
                        // 100, so a cell is not picked twice in a row and waiting cells become
                        // ever more likely.
                        if (i == previous)
                        {
                            cellXs[i] = 0;
                        } else {
                            cellXs[i] += 100;
                        }
                    }
                }
            }
            if (screen.isPressed(1048576))
            {
                // Closing is refused until eventTimes[3] frames have passed, so the placement
                // animation always runs for at least that long.
                if (frame >= eventTimes[3])
                {
                    result = close();
                }
            }
        }
        else if (mode == 39)
        {
            int size = listItems.size();
            if (screen.isRepeat(131072))
                selectedIndex2 = (selectedIndex2 - 1 + size) % size;
            if (screen.isRepeat(524288))
                selectedIndex2 = (selectedIndex2 + 1) % size;
            if (scrollOffset > selectedIndex2)
                scrollOffset = selectedIndex2;
            // This list shows 5 rows.
            if (scrollOffset + 5 <= selectedIndex2)
                scrollOffset = selectedIndex2 - 5 + 1;
            if (screen.isPressed(1048576))
            {
                // Ready marks are cleared before acting on the choice, so none are left over from
                // the list.
                Unit.resetReady();
                Unit ch = (Unit) listItems.elementAt(selectedIndex2);
                // Phase 2 units have already been taken; the message names the unit instead of
                // opening the purchase screen.
                if (ch.phase == 2)
                {
                    this.game.showMessage(127, ch.title, null);
                } else {
                    SubForm x2 = new SubForm(40);
                    x2.gameState = ch;
                    result = canEnter(x2);
                }
            } else if (GameController.checkPlatform(2))
            {
                Unit.resetReady();
                result = close();
            }
        }
        else if (mode == 40)
        {
            if (screen.isRepeat(65536))
                selectedIndex2 = (selectedIndex2 - 1 + 2) % 2;
            if (screen.isRepeat(262144))
                selectedIndex2 = (selectedIndex2 + 1) % 2;
            if (screen.isPressed(1048576))
            {
                Unit ch = gameState;
                if (selectedIndex2 == 0)
                {
                    // The price scales with the unit's rank, from sideCounts[0] at rank 0 to
                    // sideCounts[1] at rank 6. Example: with a range of 100..400 at rank 2, the
                    // price is 200.
                    int g = Geometry.interpolate(ch.rank, 0, 6, ch.sideCounts[0], ch.sideCounts[1], true);
                    if (gameState2.isAtLeast(ch.extra, g))
                    {
                        // Units with minLevel 0 go on to a further screen; all others are paid for
                        // and taken here.
                        if (ch.minLevel == 0) {
                            SubForm dialog = new SubForm(68);
                            dialog.gameState = ch;
                            canEnter(dialog);
                        } else {
                            gameState2.subtractValue(ch.extra, g);
                            ch.setPhase(2);
                            frameLimiter.commit(this.game.shopStore);
                            this.game.postEvent(35, ch.title);
                            if (ch.minLevel == 1) this.game.showMessage(178, null, null);
                            else if (ch.minLevel == 2) this.game.showMessage(179, null, null);
                            else if (ch.minLevel == 3) this.game.showMessage(180, null, null);
                            else if (ch.minLevel == 4) this.game.showMessage(181, null, null);
                            else if (ch.minLevel == 5) this.game.showMessage(182, null, null);
                            else if (ch.minLevel == 6) this.game.showMessage(183, null, null);
                        }
                    } else {
                        this.game.showMessage(13, null, null);
                    }
                    // Closes whether the purchase succeeded or not; its result is not returned.
                    close();
                } else {
                    result = close();
                }
            } else if (GameController.checkPlatform(2))
            {
                result = close();
            }
        }
        else if (mode == 41)
        {
            // The effect starts once, one frame after dayThresholds[2].
            if (frame == dayThresholds[2] + 1)
            {
                this.game.startEffect(25);
            }
            // Slots animate during frames 130 to 170 and are fixed in place on the last one.
            if (frame >= dayThresholds[5] && frame <= dayThresholds[6])
            {
                for (int i = 0; i < 4; i++) {
                    animateSlot(frame - dayThresholds[5], i);
                }
            }
            if (frame == dayThresholds[6])
            {
                for (int i = 0; i < 4; i++) {
                    finishSlot(i);
                }
            }
            if (screen.isPressed(1048576))
            {
                Unit ch = gameState;
                // A press first skips to dayThresholds[4], then to just before the end so that
                // finishSlot still runs, and only once the animation is done are the results
                // applied.
                if (frame < dayThresholds[4])
                {
                    frame = dayThresholds[4];
                } else if (frame < dayThresholds[6])
                {
                    frame = dayThresholds[6] - 1;
                } else
                {
                    // animation done: apply the results to the unit
                    int pa = ch.rank;
                    for (int i = 0; i < 4; i++) {
                        int[] info = slotInfo(i);
                        int dx = Unit.statTypes[i];
                        // Stat type 3 is progress on the unit itself; the other types add to a
                        // shared stat.
                        if (dx == 3)
                        {
                            Unit.addProgress(info[6], ch);
                        } else {
                            Unit.addStat(info[6], dx);
                        }
                    }
                    if (ch.rank != pa)
                    {
                        this.game.showMessageAt(ch.routes[ch.rank - 1], null, null, 0, 0, -1);
                    }
                    result = close();
                }
            }
        }
        else result = updateDefault();
        return result;
    }

    @Override
    public final boolean isCancelable()
    {
        return true;
    }

    @Override
    public final boolean trimMemory()
    {
        // Asks for a collection when memory runs low; the form itself frees nothing.
        System.gc();
        return true;
    }

    public final boolean isSubMenu()
    {
        // Modes whose choices open further screens.
        return (mode == 3 || mode == 4 || mode == 5 || mode == 6 || mode == 7 || mode == 12 || mode == 22 || mode == 11 || mode == 8 || mode == 9 || mode == 10);
    }

    @Override
    public final String toString()
    {
        return ("SubForm:" + mode + "," + debugStep + "," + debugStep2);
    }
}

package app.form;

import display.ScreenInfo;
import app.formation.BattleManager;
import app.formation.BoardLayout;
import app.formation.Geometry;
import app.formation.Unit;
import game.GameController;
import kairo.android.ui.ClipStack;
import kairo.android.ui.Graphics;
import kairo.android.ui.TextBox;
import kairo.android.ui.TextMetrics;
import kairo.android.util.Platform;
import kairo.android.util.StringUtil;
import app.model.Member;
import app.model.Stage2;

public final class SubForm extends Layout
{
    public int mode;
    public int subMode;
    private int offsetX;
    private int offsetY;
    public int selectedIndex;
    public String[] lines;
    public int itemIndex;
    private int dataIndex;
    public int rowIndex;
    private int commCount;
    private TextBox dialog;
    public int pageIndex;
    public static String title;
    
    private String pathPrefix;
    private int debugStep2;
    private int lineIndex;
    private String caption;
    private String label;
    
    public static final int colorBrown = Graphics.rgb(92, 51, 31);
    public static final int colorOrange = Graphics.rgb(255, 100, 25);
    public static final int colorGold = Graphics.rgb(255, 187, 76);
    
    protected static final int[] extendedCodes = {393216, 458752, 524288, 589824, 655360, 720896};
    private static int[] animOffsets = new int[3];
    private static int baseValue;
    private static int[][] layoutCache;
    private int[][] gridCache;
    
    public static void drawTile(final Graphics g, final int tileWidth, final int index,
                                final int verticalOffset, final int frameCounter, final int mode,
                                final int horizontalOffset) {
        int frame = 0;
        if(index == 0){
            frame = verticalOffset + 0;
        }else if(index == 1){
            frame = verticalOffset + 2;
        }else if(index == 2){
            // The third tile alternates between frame offsets 4 and 6 every 6 frames.
            frame = verticalOffset + 4 + (frameCounter%12)/6 * 2;
        }
        GameController main=GameController.getInstance();
        GameController.drawPanelFrames(g, mode, horizontalOffset,
                main.iconSheet.clips[96],
                main.iconSheet.images[tileWidth], frame);
    }
    
    private static void drawTitleBar(Graphics g, String tertiaryTitle) {
        TextMetrics fm = g.getFont();
        int w = fm.stringWidth(tertiaryTitle);
        GameController main=GameController.getInstance();
        g.setColor(colorGold);
        g.fillRect(120-(w+16)/2, 157, w+16, 16);
        g.setColor(colorBrown);
        g.drawString(tertiaryTitle, 120, 159, 2);
        main.iconSheet.clips[60].
                draw( g, 120-(w+16)/2-4, 166, main.iconSheet.images);
    }

    private void drawLabel(Graphics g, String label, int offsetX, int y, int secCtWt) {
        drawBadge(g, label, offsetX, y, secCtWt, colorBrown);
    }
    
    /**
     * With secCtWt of -1, a fixed 72-pixel badge is drawn in bold. Otherwise the badge is
     * secCtWt+12 wide, built from 6-pixel end caps, a middle stretched from at most 60 source
     * pixels, and a 5x5 pointer below.
     */
    private void drawBadge(final Graphics g, final String label, int offsetX,
                           final int y, final int secCtWt, final int color) {
        g.setColor(color);
        if(secCtWt != -1){
            final int width = secCtWt+12;
            // wide badges stretch the middle part in two pieces
            if(width < 72){
                g.drawImageRegion(controller.iconSheet.images[130],
                        offsetX - width/2+6, y - 9, 6, 0, width-12, 18);
            }else{
                g.drawImageRegion(controller.iconSheet.images[130],
                        offsetX - width/2+6, y - 9, 6, 0, 60, 18);
                g.drawImageRegion(controller.iconSheet.images[130],
                        offsetX - width/2+6+60, y - 9, 6, 0, width-12-60, 18);
            }
            g.drawImageRegion(controller.iconSheet.images[130],
                    offsetX - width/2, y - 9, 0, 0, 6, 18);
            g.drawImageRegion(controller.iconSheet.images[130],
                    offsetX + width/2-6, y - 9, 66,0,6,18);
            g.drawImageRegion(controller.iconSheet.images[130],
                    offsetX-1, y + 7, 72,0,5,5);
            g.drawString(label, offsetX, y, 34);
        }else {
            g.drawImageRegion(controller.iconSheet.images[130], offsetX - 36, y - 9,
                    0, 0,
                    72, 18);
            g.drawStringBold(label, offsetX, y, 34);
            g.drawImageRegion(controller.iconSheet.images[130],
                    offsetX-1, y + 7, 72,0,5,5);
        }
    }
    
    private static void drawCaption(final Graphics g, final String caption, int x, final int y,
                                    final boolean withBackground, final boolean withPointer)
    {
        final TextMetrics fm = g.getFont();
        final int w = fm.stringWidth(caption);
        final GameController main = GameController.getInstance();
        if (withBackground)
        {
            g.setColor(colorGold);
            g.fillRect(x - (w + 16) / 2, y, w + 16, 16.0f);
        }
        g.setColor(colorBrown);
        g.drawString(caption, x, y + 2, 2);
        if (withPointer)
        {
            final ClipStack iconClip = main.iconSheet.clips[60];
            final int n2 = w + 16;
            iconClip.draw( g, x - n2 / 2 - 4, y + 9, main.iconSheet.images);
        }
    }

    public static SubForm createForIndex(final int captionIndex, final String defaultLabel)
    {
        final GameController main = GameController.getInstance();
        String resolvedLabel;
        // A null label falls back to the first default name before the tags are replaced in the
        // caption template.
        if (defaultLabel == null)
        {
            resolvedLabel = main.runState.defaultNames[0];
        }
        else
        {
            resolvedLabel = defaultLabel;
        }
        final String buttonImageName = StringUtil.replaceTags(main.labelsB[captionIndex], resolvedLabel);
        final SubForm form = new SubForm();
        form.mode = 17;
        form.offsetX = 0;
        form.offsetY = 0;
        form.subMode = 0;
        form.caption = main.labelsA[captionIndex];
        form.label = buttonImageName;
        form.dialog = new TextBox(false);
        form.dialog.setSize(159.0f, 106.0f);
        form.dialog.setColor(Graphics.rgb(37, 35, 54));
        form.dialog.setLineSpacing(6);
        form.dialog.setText(buttonImageName);
        form.dialog.layout();
        form.pageIndex = 0;
        // pages of six 18-pixel lines
        form.commCount = ((form.dialog.getHeight() + 6) / 18 + 5) / 6;
        return form;
    }
    
    public static SubForm createForText(final String commText)
    {
        return createPaired(commText, "");
    }
    
    /**
     * Appends one {iconId, 1} entry by copying into an array one longer, so each add costs time
     * proportional to the current count. A null cache is treated as empty.
     */
    private void addEffect(final int iconId)
    {
        if (this.gridCache == null)
        {
            this.gridCache = new int[0][];
        }
        final int[][] newVisualEffects = new int[this.gridCache.length + 1][];
        if (this.gridCache.length > 0)
        {
            System.arraycopy(this.gridCache, 0, newVisualEffects, 0, this.gridCache.length);
        }
        newVisualEffects[newVisualEffects.length - 1] = new int[] { iconId, 1 };
        this.gridCache = newVisualEffects;
    }
    
    /**
     * Draws the dimming overlay in screen space by zeroing the translation, then restores the
     * caller's translation.
     */
    public static void drawBackground(final Graphics g)
    {
        final ScreenInfo screen = ScreenInfo.getInstance();
        final int oldTX = g.getTranslateX();
        final int oldTY = g.getTranslateY();
        g.setTranslate(0, 0);
        g.setColor(Graphics.rgba(0, 0, 0, 180));
        g.fillRect(0.0f, 0.0f, screen.getScaledWidth(), screen.getScaledHeight());
        g.setTranslate(oldTX, oldTY);
    }
    
    /**
     * Draws the head-to-head screen for the two selected units. animState 0 shows ranking slots
     * and 1 shows stage info and team scores. Any other state skips the header and the per-side
     * top line.
     */
    public static void drawMatchScreen(final Graphics g, final int frame)
    {
        final ScreenInfo screen = ScreenInfo.getInstance();
        final int oldTX = g.getTranslateX();
        final int oldTY = g.getTranslateY();
        g.setTranslate(0, 0);
        g.setColor(Graphics.rgba(0, 0, 0, 180));
        g.fillRect(AppContext.leftMargin, 0.0f, AppContext.viewWidth, screen.getScaledHeight());
        g.setTranslate(oldTX, oldTY);
        final GameController main = GameController.getInstance();
        final BoardLayout view = BoardLayout.getInstance();
        final Member attacker = main.tools[view.boardState.selectedUnits[0]];
        final Member defender = main.tools[view.boardState.selectedUnits[1]];
        final int animState = view.getNextState();
        if (animState == 0)
        {
            main.shopStore.drawInfo(g, 25, 120);
        }
        else if (animState == 1)
        {
            final Stage2 data = main.itemsData[view.currentIndex2];
            final BattleManager battle = view.boardState;
            BattleManager.drawHeader(g, 9, 1, 120);
            g.setColor(Graphics.rgb(255, 255, 255));
            g.drawString(localizeReplace("<0>  <1>\u56de\u6226", data.name + "\t" + (view.count + 1)), 120.0f, 12.0f, 2);
            main.shopStore.drawInfo(g, 32, 120);
        }
        Geometry.interpolate(frame, 10, 18, 120, 0, true);
        g.setColor(Graphics.rgb(0, 162, 35));
        g.fillRect(4.0f, 61.0f, 232.0f, 17.0f);
        g.setColor(Graphics.rgb(3, 59, 63));
        g.drawLine(3.0f, 61.0f, 3.0f, 77.0f);
        g.drawLine(236.0f, 61.0f, 236.0f, 77.0f);
        g.drawLine(3.0f, 60.0f, 236.0f, 60.0f);
        GameController.drawPanelFrames(g, 7, 65, main.iconSheet.clips[28], main.iconSheet.images[33], attacker.maxLevel);
        GameController.drawPanelFrames(g, 221, 65, main.iconSheet.clips[28], main.iconSheet.images[33], defender.maxLevel);
        g.setColor(Graphics.rgb(255, 255, 255));
        g.drawString(attacker.key, 65.0f, 64.0f, 2);
        g.drawString(defender.key, 177.0f, 64.0f, 2);
        g.drawImage(main.iconSheet.images[58], 112.0f, 65.0f);
        // The active side gets pose 1 and the other side gets the opposite pose on its flag.
        final int vsType = (view.boardState.activeSide == 1) ? 1 : 0;
        GameController.drawPanelFrames(g, 2, 51, main.iconSheet.clips[51], main.iconSheet.images[60], vsType);
        GameController.drawPanelFrames(g, 215, 51, main.iconSheet.clips[51], main.iconSheet.images[60], 1 - vsType);
        for (int column = 0; column < 3; ++column)
        {
            g.drawImage(main.iconSheet.images[184], column * 80 + 0, 93.0f);
        }
        int iconBaseX;
        int tactic;
        if (view.boardState.activeSide == 0)
        {
            iconBaseX = 57;
            tactic = attacker.level;
        }
        else
        {
            iconBaseX = 183;
            tactic = defender.level;
        }
        GameController.drawPanelFrames(g, iconBaseX, 147, main.iconSheet.clips[tactic + 101], main.iconSheet.images[tactic + 185], 0);
        // Toggles every 5 frames between the normal and the highlighted choice display.
        final int blink = frame % 10 / 5;
        for (int slotIndex = 0; slotIndex < 3; ++slotIndex)
        {
            if (blink == 0)
            {
                view.setDisplay(0, attacker.baseScore, attacker.choices[slotIndex], blink, 1);
            }
            else
            {
                view.setDisplay(4, attacker.baseScore, attacker.choices[slotIndex], 0, 1);
            }
            view.drawHud(g, slotIndex * 20 + 37, 156);
        }
        for (int slotIndex = 0; slotIndex < 3; ++slotIndex)
        {
            if (blink == 0)
            {
                view.setDisplay(0, defender.baseScore, defender.choices[slotIndex], blink, 2);
            }
            else
            {
                view.setDisplay(4, defender.baseScore, defender.choices[slotIndex], 0, 2);
            }
            view.drawHud(g, slotIndex * 20 + 163, 156);
        }
        for (int side = 0; side < 2; ++side)
        {
            int panelX;
            if (side == 1)
            {
                panelX = 129;
            }
            else {
                panelX = 4;
            }
            Member attacker2;
            if (side == 0)
            {
                attacker2 = attacker;
            }
            else if (side == 1)
            {
                attacker2 = defender;
            }
            else
            {
                attacker2 = null;
            }
            g.setColor(Graphics.rgb(0, 124, 27));
            g.fillRect(panelX, 174.0f, 107.0f, 17.0f);
            g.setColor(Graphics.rgb(0, 162, 35));
            g.fillRect(panelX, 191.0f, 107.0f, 17.0f);
            g.setColor(Graphics.rgb(0, 124, 27));
            g.fillRect(panelX, 208.0f, 107.0f, 17.0f);
            g.setColor(Graphics.rgb(3, 59, 63));
            g.drawLine(panelX - 1, 174.0f, panelX - 1, 225.0f);
            g.drawLine(panelX + 107, 174.0f, panelX + 107, 225.0f);
            g.drawLine(panelX - 1, 225.0f, panelX + 107, 225.0f);
            // In state 0 each side's row is looked up by member id, and slot [7] holds the rank
            // shown.
            if (animState == 0)
            {
                final int[] slot = view.findMatchingSlot(attacker2.id);
                if (Platform.isCompactLayout())
                {
                    g.setColor(Graphics.rgb(255, 255, 255));
                    g.drawText("\uff98\uff70\uff78\uff9e", panelX + 19 + 0, 177.0f);
                    main.drawNumberAligned(g, 30, slot[7], panelX + 77 + 0, 177, 4);
                    g.setColor(Graphics.rgb(255, 255, 0));
                    g.drawText("\u4f4d", panelX + 79 + 0, 177.0f);
                }
                else
                {
                    g.setColor(Graphics.rgb(255, 255, 255));
                    g.drawText("\uff98\uff70\uff78\uff9e", panelX + 9, 177.0f);
                    g.setColor(Graphics.rgb(255, 255, 0));
                    // The narrow-layout text is drawn at a smaller font size, and the size is put
                    // back straight after.
                    saveClip(g, 10);
                    g.drawText("\u4f4d", panelX + 77 - 30 + 6, 179.0f);
                    restoreClip(g);
                    main.drawNumberAligned(g, 30, slot[7], panelX + 77 + 9 + 3, 177, 2);
                }
            }
            else
            {
                final int teamScore = attacker2.score;
                g.setColor(Graphics.rgb(255, 255, 255));
                saveClip(g, 10);
                if (Platform.isCompactLayout())
                {
                    g.drawText("\uff81\uff70\uff91\u8a55\u4fa1", panelX + 19 + 0, 177.0f);
                }
                else
                {
                    g.drawText("\uff81\uff70\uff91\u8a55\u4fa1", panelX + 19 + 0 - 6, 178.0f);
                }
                restoreClip(g);
                if (Platform.isCompactLayout())
                {
                    main.drawNumberAligned(g, 30, teamScore, panelX + 77 + 0 + 8 - 8 + 2, 177, 2);
                }
                else
                {
                    main.drawNumberAligned(g, 30, teamScore, panelX + 77 + 0 + 8 - 8 + 2 + 1, 177, 2);
                }
            }
            g.drawImage(main.iconSheet.images[57], panelX + 37 + 0, 195.0f);
            // The band from the score selects both the displayed band number (one-based) and its
            // rank label.
            final int band = BoardLayout.bandIndex(attacker2.score);
            main.drawNumberAligned(g, 35, (long) band + 1, panelX + 53 + 0 + 2, 196, 1);
            g.setColor(Graphics.rgb(255, 255, 255));
            g.drawString(BoardLayout.rankLabels[band], panelX + 53 + 0, 211.0f, 2);
        }
    }

    private void drawIcon(final Graphics g, final int iconId, final int y)
    {
        // The icon sheet is a grid of 16-pixel cells, 10 per row. For example, id 23 takes column
        // 3, row 2, at source (48, 32).
        g.drawImageRegion(controller.iconSheet.images[98], 24.0f, y, iconId%10 * 16, (iconId/10) * 16, 16, 16);
    }

    /**
     * Restores the size recorded by the last saveClip call.
     */
    public static void restoreClip(final Graphics g) {
        if (Platform.isFontResizable()) {
            final TextMetrics fm = g.getFont();
            fm.setSize(baseValue);
            g.setFont(fm);
        }
    }

    public static void drawSprite(final Graphics g, final int x, final int y, final int frame)
    {
        GameController main = GameController.getInstance();
        GameController.drawPanelFrames(g, x, y,
                main.iconSheet.clips[98],
                main.iconSheet.images[181],
                (frame%12)/6);
    }
    
    private void drawSmallIcon(final Graphics g, final int cmdKey, final int y)
    {
        g.drawImageRegion(controller.iconSheet.images[173], 23.0f, y, cmdKey%10 * 16, (cmdKey/10) * 16, 16, 16);
    }
    
    /**
     * A positive level draws that many filled stars and a negative level draws that many of the
     * alternate star. Zero draws nothing. Stars are spaced 9 pixels apart.
     */
    private static void drawStars(final Graphics g, final int x, final int y, final int level)
    {
        if (level == 0)
        {
            return;
        }
        final GameController main = GameController.getInstance();
        if (level >= 0)
        {
            for (int star = 0; star < level; ++star)
            {
                GameController.drawPanelFrames(g, x + star * 9, y, main.iconSheet.clips[35], main.iconSheet.images[103], 14);
            }
        }
        else
        {
            final int count = -level;
            for (int star = 0; star < count; ++star)
            {
                GameController.drawPanelFrames(g, x + star * 9, y, main.iconSheet.clips[35], main.iconSheet.images[103], 15);
            }
        }
    }
    
    public static SubForm createTable(final String script)
    {
        GameController.getInstance();
        final SubForm dm = new SubForm();
        dm.pathPrefix = (String) null;
        dm.mode = 0;
        dm.offsetX = 0;
        dm.offsetY = 0;
        dm.subMode = 0;
        dm.itemIndex = 0;
        dm.dataIndex = -1;
        // The script is split on tabs into lines, and lineIndex and dataIndex start before any
        // entry has been processed.
        dm.lines = StringUtil.split(script, "\t", true, false);
        dm.lineIndex = 0;
        dm.dialog = new TextBox();
        dm.dialog.setSize(172.0f, 60.0f);
        dm.dialog.enableScroll();
        dm.dialog.setColor(Graphics.rgb(7, 7, 7));
        dm.dialog.setLineSpacing(4);
        dm.dialog.setText(script);
        return dm;
    }
    
    public static SubForm createPaired(final String commText,final String descText) {
        final SubForm dm = new SubForm();
        dm.mode = 1;
        dm.setText(commText, descText);
        return dm;
    }
    
    /**
     * Same as a paired form but with subMode 1.
     */
    public static SubForm createOrdered(final String commText, final String descText) {
        final SubForm form = createPaired(commText, descText);
        form.subMode = 1;
        return form;
    }
    
    // resets the timer value; stepping timers also reset their step count
    private static void advanceTimer(final int n) {
        // Slot [7] holds the value to reset to and slot [8] the step count to reset to. The step
        // count only resets for kind 1.
        SubForm.layoutCache[n][1] = SubForm.layoutCache[n][7];
        if (SubForm.layoutCache[n][5] == 1) {
            SubForm.layoutCache[n][3] = SubForm.layoutCache[n][8];
        }
    }
    
    /**
     * Advances timer n by the change in the interpolated curve between frame-1 and frame, so the
     * value grows by the curve's per-frame delta rather than being set to an absolute position.
     * Slots: [0] duration, [1] value, [2] limit, [3] step count, [4] max steps, [5] kind, [6]
     * curve end.
     */
    private static void updateTimer(final int frame, final int n) {
        final int n2 = Geometry.interpolate(frame - 1, 0, SubForm.layoutCache[n][0], 0, SubForm.layoutCache[n][6], true);
        final int[] array = SubForm.layoutCache[n];
        final int n3 = 1;
        array[n3] += Geometry.interpolate(frame, 0, SubForm.layoutCache[n][0], 0, SubForm.layoutCache[n][6], true) - n2;
        // A stepping timer (kind 1) wraps: once the value reaches the limit it drops by the limit
        // and the step count rises, until the step count reaches slot [4]. After that the value
        // keeps growing past the limit.
        if (SubForm.layoutCache[n][5] == 1) {
            if (SubForm.layoutCache[n][1] >= SubForm.layoutCache[n][2] && SubForm.layoutCache[n][3] < SubForm.layoutCache[n][4]) {
                final int[] array2 = SubForm.layoutCache[n];
                final int n4 = 1;
                array2[n4] -= SubForm.layoutCache[n][2];
                final int[] array3 = SubForm.layoutCache[n];
                final int n5 = 3;
                ++array3[n5];
            }
        }
        else if (SubForm.layoutCache[n][5] == 0) {
            final int[] array4 = SubForm.layoutCache[n];
            final int n6 = 1;
            array4[n6] = GameController.min(SubForm.layoutCache[n][n6], SubForm.layoutCache[n][2]);
        }
    }
    
    private static void applyEffect(final int val)
    {
        poseControl(val, 6, -10, 14);
    }
    
    /**
     * Writes the pose into the shared animOffsets array: [0] pose id, [1] vertical offset, [2]
     * frame. Callers read the result from there, so a second call overwrites the first.
     */
    private static void computeResult(final int frame, final int type)
    {
        if (type == 2)
        {
            // The jump cycle repeats every 20 frames and starts at -3, so addX runs from -3 to 16.
            final int addX = frame % 20 - 3;
            final float velocity = Geometry.linearStep(-10.0f, 7);
            final float acceleration = Geometry.secondDifference(-10.0f, 7);
            // This is the sum of a linear step plus a constant second difference over addX steps,
            // giving a parabola. The result is clipped to 0 or below so the sprite never sinks
            // under its base line.
            SubForm.animOffsets[1] = (int)(velocity * addX + acceleration * addX * (addX + 1) / 2.0f);
            if (SubForm.animOffsets[1] > 0)
            {
                SubForm.animOffsets[1] = 0;
            }
            if (SubForm.animOffsets[1] < 0)
            {
                SubForm.animOffsets[0] = 2;
            }
            else
            {
                SubForm.animOffsets[0] = 0;
            }
            SubForm.animOffsets[2] = 0;
            // The landing frame is shown only while airborne on the way down, once addX reaches 7.
            if (SubForm.animOffsets[0] == 2 && addX >= 7)
            {
                SubForm.animOffsets[2] = 1;
            }
        }
        else
        {
            SubForm.animOffsets[1] = 0;
            if (type == 0)
            {
                SubForm.animOffsets[0] = 1;
                // Idle frames are picked by thresholds in limitValues, with the last entry as the
                // cycle length. If act reaches limitValues[2] before the cycle ends, slot [2]
                // keeps its previous value.
                final int act = frame % Unit.limitValues[Unit.limitValues.length - 1];
                if (act < Unit.limitValues[0])
                {
                    SubForm.animOffsets[2] = 0;
                }
                else if (act < Unit.limitValues[1])
                {
                    SubForm.animOffsets[2] = 1;
                }
                else if (act < Unit.limitValues[2])
                {
                    SubForm.animOffsets[2] = 2;
                }
            }
            else if (type == 1)
            {
                SubForm.animOffsets[0] = 10;
                final int[] moveTimings = Unit.moveTimings;
                final int[] moveTimings2 = Unit.moveTimings;
                // Four walk frames of Unit.frameDuration each. For example, with a duration of 5,
                // frame 17 maps to 17 % 20 / 5 = 3.
                SubForm.animOffsets[2] = frame % (Unit.frameDuration * 4) / Unit.frameDuration;
            }
            else if (type == 3)
            {
                SubForm.animOffsets[0] = 4;
                final int[] waitTimings = Unit.waitTimings;
                final int[] waitTimings2 = Unit.waitTimings;
                // Alternates between two frames every 6 frames on a 12-frame cycle.
                SubForm.animOffsets[2] = frame % 12 / 6;
            }
        }
    }
    
    private static void setTitle(final String scriptPath) {
        SubForm.title = scriptPath;
    }

    /**
     * Only changes the font when the platform allows resizing. The previous size is kept in a
     * single static field, so calls must pair with restoreClip and cannot nest. A second saveClip
     * before restoreClip would lose the first size.
     */
    public static void saveClip(final Graphics g, final int width) {
        if (Platform.isFontResizable()) {
            final TextMetrics fm = g.getFont();
            baseValue = fm.getSize();
            fm.setSize(width);
            g.setFont(fm);
        }
    }
}

package app.form;

import core.Game;
import java.util.Vector;

import kairo.android.math.geom.Vector3;
import kairo.android.res.ResourceLoader;
import kairo.android.text.TextUtil;
import kairo.android.ui.Graphics;
import kairo.android.ui.TextBox;
import app.formation.BattleManager;
import app.formation.BoardLayout;
import app.formation.Geometry;
import app.model.Facility;
import app.model.Member;
import app.model.Mission;
import app.model.Player;
import app.model.Unit;
import view.ScreenInfo;

/**
 * Sub-screen form that draws one screen per mode value (37 to 43) and falls back to
 * drawDefaultScreen for any other mode. The drawing code reads the shared static animOffsets and
 * layoutCache, so it must run on one thread.
 */
public final class SubForm extends BaseForm {

    public static final int colorBrown = Graphics.rgb(0x5c, 0x33, 0x1f);
    public static final int colorPale = Graphics.rgb(0xff, 0xe3, 0xd9);
    public static final int colorBlue = Graphics.rgb(0x00, 0x64, 0xff);
    public static final int colorGold = Graphics.rgb(0xff, 0xbb, 0x4c);

    /** 段位テーブル. */
    public static final String[] rankPrefixes = {"", "銅の", "銀の", "金の", "金の\uFF76\uFF72\uFF9B"};
    /** 活動結果の演出フレーム. */
    public static final int[] dayThresholds = {0, 0, 10, 60, 70, 130, 170};
    /** イベント演出フレーム. */
    public static final int[] eventTimes = {60, 75, 95, 115};
    /** 段位閾値. */
    public static final int[] rankLimits = {3, 6, 9, 12};
    /** タップ判定座標. */
    public static final int[][] hitBoxes = {{-20, -20, 40, 40}, {-20, -20, 40, 40}};
    /** 跳ねる演出のオフセット. */
    private static int[] animOffsets = new int[3];
    private static int[][] layoutCache;

    private final int[] insets = {5, 17};

    public Unit gameState;
    public int[][] cellGrid;
    public Vector3[] particles;
    public int level;
    public int[][] gridValues;
    private String[] choiceLabels;
    private String label;
    public int[] cellYs;
    public int[][] pathA;
    public int[][] pathB;
    private BoardLayout gameState2;
    private int scrollOffset;
    private TextBox dialog;
    private Vector listItems;
    private Facility dataA;
    public int fadeCounter = 0;
    /** フレームカウンタ. */
    public int frame;
    public int mode;
    public int selectedIndex2;
    private int offsetX;
    private int offsetY;

    private void drawScreen2(Graphics g) {
        g.reset();
        if (mode == 37) {
            drawBackground(g);
            Mission mission = game.roomsData[gameState2.cornerCount];
            g.setColor(Graphics.rgba(0xa2, 0xcc, 0x99, 0x80));
            g.fillRect(5.0F, 34.0F, 231.0F, 199.0F);
            g.setColor(Graphics.rgba(0x6a, 0x81, 0x4e, 0x80));
            g.drawRect(7.0F, 36.0F, 226.0F, 194.0F);
            g.setColor(Graphics.rgba(0x6c, 0x9e, 0x6b, 0x80));
            g.fillRect(8.0F, 37.0F, 225.0F, 193.0F);
            g.setColor(Graphics.rgba(0xb2, 0xec, 0xb3, 0x80));
            g.fillRect(10.0F, 94.0F, 220.0F, 80.0F);

            for (int i = 0; i < 3; i++) {
                BattleManager.drawHeader(g, i * 17 + 40, i % 2, 120);
            }
            for (int i = 0; i < 3; i++) {
                BattleManager.drawHeader(g, i * 17 + 176, 1 - i % 2, 120);
            }

            Member left = game.tools[gameState2.boardState.selectedUnits[0]];
            Member right = game.tools[gameState2.boardState.selectedUnits[1]];
            int winner;
            // winner is 0 when the left side has the higher unit count, 1 when the right side
            // does, and 2 on a tie. The figure, number and message branches below all depend on
            // these three values.
            if (gameState2.boardState.unitCounts[0] > gameState2.boardState.unitCounts[1]) {
                winner = 0;
            } else if (gameState2.boardState.unitCounts[0] < gameState2.boardState.unitCounts[1]) {
                winner = 1;
            } else {
                winner = 2;
            }

            g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
            g.drawString("結果", 120.0F, 43.0F, 2);
            g.drawString(left.key, 60.0F, 60.0F, 2);
            g.drawString(right.key, 180.0F, 60.0F, 2);
            game.drawNumber(g, 30, (long) gameState2.boardState.unitCounts[0], 60, 77, 2);
            game.drawNumber(g, 30, (long) gameState2.boardState.unitCounts[1], 180, 77, 2);
            game.drawPanelFrames(g, 116, 77, game.iconSheet.clips[35], game.iconSheet.images[103], 15);

            int seats = game.tipStore.getAmount();
            // applyEffect writes the shared static animOffsets, so each read of animOffsets must
            // come straight after the call that set it for that element. Later calls overwrite
            // earlier results.
            if (winner == 0) applyEffect(frame - insets[0]);
            game.drawPanelFrames(g, 68, 97, game.iconSheet.clips[36], game.iconSheet.images[38], 7);
            if (isJapanese()) {
                game.drawPanelFrames(g, 144, 97, game.iconSheet.clips[36], game.iconSheet.images[38], 8);
            }

            if (winner == 0) {
                if (frame >= insets[0]) {
                    // The effect time is capped at 17 frames, so the bounce settles and stays at
                    // its final offset.
                    applyEffect(Game.min(frame - insets[0], 17));
                    if (!isWideLayout()) {
                        game.drawNumber(g, 35, seats, 142, 98 + animOffsets[1], 0, 4);
                        game.drawPanelFrames(g, 144, 97, game.iconSheet.clips[36], game.iconSheet.images[38], 8);
                    } else {
                        game.drawNumber(g, 35, (long) seats, 168, 98 + animOffsets[1]);
                    }
                }
            } else {
                g.pushClip(0.0F, 98.0F, 240.0F, 12.0F);
                // On a loss or tie, the number slides down from 12 pixels above into the 12-pixel
                // clip between insets[0] (frame 5) and insets[1] (frame 17), then rests at offset
                // 0.
                int phase = Geometry.interpolate(frame, insets[0], insets[1], -12, 0, true);
                if (!isWideLayout()) {
                    game.drawNumber(g, 35, seats, 142, phase + 98, 0, 4);
                    game.drawPanelFrames(g, 144, 97, game.iconSheet.clips[36], game.iconSheet.images[38], 8);
                } else {
                    game.drawNumber(g, 35, (long) seats, 168, phase + 98);
                }
                g.popClip();
            }

            int savedFrame = frame;
            for (int i = 0; i < 6; i++) {
                // Indices 0 to 2 are the left side and 3 to 5 the right side. This side value is
                // compared directly with winner.
                int side = i / 3;
                int bonus = 0;
                int dy = 0;
                int xOff;

                if (frame >= insets[1]) {
                    // From insets[1] onward, the winning side's figures bounce, and the losing
                    // side's figures are drawn with pose offset 11 and their panel raised one
                    // pixel. On a tie, neither side's figures change.
                    if (winner == side) {
                        applyEffect(frame - insets[1]);
                        xOff = animOffsets[0];
                        dy = animOffsets[1];
                    } else if (winner == 1 - side) {
                        bonus = -1;
                        xOff = 11;
                    } else {
                        xOff = 0;
                    }
                } else {
                    xOff = 0;
                }

                if (side == 0) {
                    game.drawPanelFrames(g, i * 18 + 44 - 1, bonus + 163, game.iconSheet.clips[0], game.iconSheet.images[2], 4);
                    gameState2.prepareFigure(xOff, left.baseScore, left.choices[i], 0, 1);
                    gameState2.drawFigure(g, i * 18 + 44, dy + 162);
                } else {
                    game.drawPanelFrames(g, (i - 3) * 18 + 162, bonus + 163, game.iconSheet.clips[0], game.iconSheet.images[2], 4);
                    gameState2.prepareFigure(xOff, right.baseScore, right.choices[i], 0, 2);
                    gameState2.drawFigure(g, (i - 3) * 18 + 162, dy + 162);
                }
            }

            setFontSize(g, 10);
            if (gameState2.getNextState() == 0) {
                // slotA[0] is used as an index into mission.scores, so findFreeSlot must return an
                // array of at least one element. The slots drawn below must have at least 8
                // elements, because element 7 is read.
                int[] slotA = gameState2.findFreeSlot(gameState2.cursorX);
                int[] slotB = gameState2.findMatchingSlot(0);
                int[] slotC = gameState2.findMatchingSlot(mission.scores[slotA[0]]);
                // If either slot lookup finds nothing, the method returns here, so nothing after
                // this point, including the flush, is drawn this frame.
                if (slotB == null || slotC == null) return;

                if (isJapanese()) {
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff98\uff70\uff78\uff9e", 18.0F, 179.0F);
                    game.drawNumber(g, 30, (long) slotB[7], 89, 179, 4);
                    g.setColor(Graphics.rgb(0xff, 0xff, 0x00));
                    g.drawString("位", 94.0F, 179.0F);
                } else {
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff98\uff70\uff78\uff9e", 21.0F, 180.0F);
                    g.setColor(Graphics.rgb(0xff, 0xff, 0x00));
                    g.drawString("位", 62.0F, 180.0F);
                    game.drawNumber(g, 30, (long) slotB[7], 99, 179, 2);
                }

                if (isJapanese()) {
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff98\uff70\uff78\uff9e", 136.0F, 179.0F);
                    game.drawNumber(g, 30, (long) slotC[7], 207, 179, 4);
                    g.setColor(Graphics.rgb(0xff, 0xff, 0x00));
                    g.drawString("位", 212.0F, 179.0F);
                } else {
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff98\uff70\uff78\uff9e", 139.0F, 180.0F);
                    g.setColor(Graphics.rgb(0xff, 0xff, 0x00));
                    g.drawString("位", 180.0F, 180.0F);
                    game.drawNumber(g, 30, (long) slotC[7], 217, 179, 2);
                }
            } else {
                if (isJapanese()) {
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff81\uff70\uff91\u8a55\u4fa1", 18.0F, 179.0F);
                    game.drawNumber(g, 30, (long) left.score, 97, 179, 4);
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff81\uff70\uff91\u8a55\u4fa1", 136.0F, 179.0F);
                    game.drawNumber(g, 30, (long) right.score, 207, 179, 4);
                } else {
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff81\uff70\uff91\u8a55\u4fa1", 18.0F, 181.0F);
                    game.drawNumber(g, 30, (long) left.score, 103, 179, 4);
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff81\uff70\uff91\u8a55\u4fa1", 136.0F, 181.0F);
                    game.drawNumber(g, 30, (long) right.score, 219, 179, 4);
                }
            }

            // The spectator label and count are positioned from a right edge that shifts 4 pixels
            // in the wide layout.
            int offset = isWideLayout() ? 110 : 106;
            g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
            g.drawString("観客", offset - 90, 196.0F);
            game.drawNumber(g, 35, game.tipStore.values[0], offset - 12 - 2, 197, 0, 4);
            g.setColor(Graphics.rgb(0xff, 0xff, 0x00));
            if (isJapanese()) g.drawString("人", offset - 12, 196.0F);

            offset = isWideLayout() ? 228 : 224;
            g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
            g.drawString("観客", offset - 90, 196.0F);
            game.drawNumber(g, 35, game.tipStore.values[1], offset - 12 - 2, 197, 0, 4);
            g.setColor(Graphics.rgb(0xff, 0xff, 0x00));
            if (isJapanese()) g.drawString("人", offset - 12, 196.0F);

            resetFontSize(g);
            g.drawImage(game.iconSheet.images[172], 21.0F, 206.0F, 0, 0, 16, 21);

            // The result message appears only after the figure bounce starts at insets[1], and it
            // is chosen from the same winner value.
            if (frame >= insets[1]) {
                g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                if (winner == 0) {
                    g.drawRichString("我々の勝利です!!", 120.0F, 213.0F, 2);
                } else if (winner == 1) {
                    g.drawRichString("惜しくも負けてしまいました", 120.0F, 213.0F, 2);
                } else {
                    g.drawRichString("引き分けでした", 120.0F, 213.0F, 2);
                }
            }
            ScreenInfo.flush();

        } else if (mode == 38) {
            g.setOrigin(0, 0);
            ScreenInfo scr = ScreenInfo.getInstance();
            int w = scr.width();
            int h = scr.height();

            // The scene slides in from below. Over frames 0 to eventTimes[0] (60), sky goes from
            // 180 to 0, and every element below adds sky to its y.
            int sky = Geometry.interpolate(frame, 0, eventTimes[0], eventTimes[0] * 3, 0, true);
            g.setColor(Graphics.rgb(0x17, 0x20, 0x3a));
            g.fillRect(0.0F, 0.0F, w, h);
            // The sky gradient is drawn in 2-pixel bands. Its colour is interpolated over the
            // first 140 rows and held after that, and the bottom 100 rows are left to the images
            // drawn over them.
            for (int y = 0; y < h - 100; y += 2) {
                int r = Geometry.interpolate(y, 0, 140, 0x17, 0x4b, true);
                int gg = Geometry.interpolate(y, 0, 140, 0x20, 0x7b, true);
                int b = Geometry.interpolate(y, 0, 140, 0x3a, 0xa8, true);
                g.setColor(Graphics.rgb(r, gg, b));
                g.fillRect(0.0F, y + sky, w, 2.0F);
            }

            // Screens wider than 240 get two extra copies of the backdrop, one at each edge, so
            // the centred 240-pixel copy has no gaps beside it.
            if (w > 240) {
                g.drawImage(game.iconSheet.images[0x54], 0.0F, h - 130 + sky);
                g.drawImage(game.iconSheet.images[0x54], w - 240, h - 130 + sky);
            }
            g.drawImage(game.iconSheet.images[0x54], w / 2 - 120, h - 130 + sky);

            g.drawImage(game.iconSheet.images[0xc0], w / 2 - 120 - 40, h - 44 + sky);
            g.drawImage(game.iconSheet.images[0xc0], w / 2 + 120 - 40, h - 44 + sky);
            g.drawImage(game.iconSheet.images[0xbf], w / 2 - 96, h - 31 + sky);

            // cx and cy place the 240-wide layout centred horizontally and bottom-aligned.
            // particles and pathA coordinates are relative to this point.
            int cx = w / 2 - 120;
            int cy = h - 240;

            // cellGrid[i][0] indexes particles and gridValues. gridValues[slot][0] must be a valid
            // index into game.players.
            for (int i = 0; i < cellGrid.length; i++) {
                int slot = cellGrid[i][0];
                int px = (int) particles[slot].x + cx;
                int py = (int) particles[slot].z + sky + cy;
                boolean moving = false;
                int jumpY;

                if (frame >= eventTimes[2]) {
                    // Each figure jumps on a 24-frame cycle that is offset by its own
                    // gridValues[slot][1]. The first 5 frames of each cycle give a negative delta
                    // and leave the figure resting. Java's % keeps the sign of a negative left
                    // side, so a figure whose offset has not yet been reached also stays at rest.
                    // For example, with frame 100 and offset 0, delta is 0.
                    int delta = (frame - eventTimes[2] - gridValues[slot][1]) % 24 - 5;
                    if (delta >= 0) {
                        float velocity = Geometry.linearStep(-6.0F, 7);
                        float gravity = Geometry.secondDifference(-6.0F, 7);
                        float start = velocity * delta + py;
                        float accel = gravity * delta;
                        // The step is advanced before the position is computed, so the parabola
                        // uses delta+1 in its acceleration term.
                        delta++;
                        jumpY = (int) (delta * accel / 2.0F + start);
                        // The figure is clamped so it is never drawn below its ground line py. It
                        // counts as moving, and uses the moving pose, only while it is above that
                        // line.
                        if (jumpY > py) jumpY = py;
                        moving = jumpY < py;
                    } else {
                        jumpY = py;
                    }
                } else {
                    jumpY = py;
                }

                game.drawPanelFrames(g, px, py, game.iconSheet.clips[0], game.iconSheet.images[2], 4);
                Player p = game.players[gridValues[slot][0]];
                gameState2.prepareFigure(15, gameState2.defense, p.weight, moving ? 1 : 0, 1);
                gameState2.drawFigure(g, px, jumpY);
            }

            if (frame >= eventTimes[2]) {
                // Centres the two 180-wide banner columns, 360 pixels in all. The value is clamped
                // at 0 so narrower screens keep the left column on screen.
                int tx = Game.max((w - 360) / 2, 0);
                // Alternates between frame 0 and frame 1 every 10 frames.
                int width = frame % 20 / 10;
                game.drawPanelFrames(g, tx, 0 + sky, game.iconSheet.clips[72], game.iconSheet.images[88], width);
                game.drawPanelFrames(g, tx + 180, 0 + sky, game.iconSheet.clips[72], game.iconSheet.images[88], width);
                game.drawPanelFrames(g, tx, 0 + sky + 40, game.iconSheet.clips[72], game.iconSheet.images[88], width);
                game.drawPanelFrames(g, tx + 180, 0 + sky + 40, game.iconSheet.clips[72], game.iconSheet.images[88], width);
                game.drawPanelFrames(g, tx, 0 + sky + 80, game.iconSheet.clips[72], game.iconSheet.images[88], width);
                game.drawPanelFrames(g, tx + 180, 0 + sky + 80, game.iconSheet.clips[72], game.iconSheet.images[88], width);
            }

            if (frame >= eventTimes[2]) {
                // バブルソート
                for (int i = 0; i < pathB.length; i++) {
                    pathB[i][0] = i;
                    pathB[i][1] = cellYs[i];
                }
                // Orders pathB in descending order of its value column and swaps the index column
                // along with it, so pathB[j][0] still names the slot the value came from. For
                // example, cellYs {4, 0, 9} gives rows {2,9}, {0,4}, {1,0}.
                for (int i = 0; i < pathB.length - 1; i++) {
                    for (int j = pathB.length - 1; j > i; j--) {
                        if (pathB[i][1] < pathB[j][1]) {
                            int tmp = pathB[j][1];
                            pathB[j][1] = pathB[i][1];
                            pathB[i][1] = tmp;
                            tmp = pathB[j][0];
                            pathB[j][0] = pathB[i][0];
                            pathB[i][0] = tmp;
                        }
                    }
                }
                // Switches the blend mode for the icon pass only. The mode is restored below so
                // later drawing is not affected.
                g.setBlend(1, 255, 255);
                for (int j = 0; j < pathB.length; j++) {
                    // Zero values sort to the end, so slots with no value are skipped and draw no
                    // icon.
                    if (pathB[j][1] == 0) continue;
                    int slot = pathB[j][0];
                    // The icon is chosen from how far the value falls short of rankLimits[3] (12).
                    // For example, a value of 10 gives diff 2 and icon 0, a value of 5 gives diff
                    // 7 and icon 2, and a value of 1 gives diff 11 and icon 3.
                    int diff = rankLimits[3] - cellYs[slot];
                    int icon;
                    if (diff < rankLimits[0]) icon = 0;
                    else if (diff < rankLimits[1]) icon = 1;
                    else if (diff < rankLimits[2]) icon = 2;
                    else icon = 3;
                    game.drawPanelFrames(g, pathA[slot][0] + cx, pathA[slot][1] + sky,
                        game.iconSheet.clips[69], game.iconSheet.images[82], icon);
                }
                g.setBlend(0, 255, 0);
            }

            if (frame >= eventTimes[1]) {
                if (isWideLayout()) {
                    g.drawImage(game.iconSheet.images[85], w / 2 - 109, h - 169 + 10 + sky);
                } else {
                    g.drawImage(game.iconSheet.images[85], w / 2 - 109, h - 169 + sky);
                }

                Member m = game.tools[0];
                g.setColor(colorPale);
                if (isWideLayout()) {
                    g.drawString(m.key, w / 2, h - 169 + 10 + 7 + sky, 2);
                } else {
                    g.drawString(m.key, w / 2, h - 169 + 7 + sky, 2);
                }

                if (isJapanese()) {
                    g.drawImage(game.iconSheet.images[87], w / 2 - 48, h - 223 + sky);
                } else if (isWideLayout()) {
                    g.drawImage(game.iconSheet.images[87], w / 2 - 94, h - 223 - 7 + sky);
                }

                int ty = h - 25;
                g.setColor(colorBrown);
                int state = gameState2.getNextState();
                if (state == 0) {
                    g.drawString(game.roomsData[gameState2.cornerCount].title, w / 2, ty, 2);
                } else if (state == 1) {
                    g.drawString(game.itemsData[gameState2.currentIndex2].title, w / 2, ty, 2);
                }
            }
            ScreenInfo.flush();

        } else if (mode == 39) {
            game.drawWindow(g, 228, 204, "地域の活動");
            g.setColor(colorBlue);
            g.drawString("活動の内容", 25.0F, 49.0F);
            g.drawString("\uff97\uff9d\uff78", 131.0F, 49.0F);
            g.drawString("費用", 187.0F, 49.0F);
            game.drawPanel(g, 15, 53, 224, 145);
            g.setColor(colorBrown);

            // Shows at most 5 rows starting at scrollOffset, spaced 17 pixels apart. Each button
            // id is 0x20000 combined with the absolute list index, not the visible row number.
            for (int i = scrollOffset; i < listItems.size(); i++) {
                int row = i - scrollOffset;
                if (row >= 5) break;
                Unit u = (Unit) listItems.elementAt(i);
                int ty = row * 17 + 68;

                if (i == selectedIndex2) {
                    g.setColor(colorGold);
                    g.fillRect(25.0F, ty, 194.0F, 16.0F);
                }
                ScreenInfo.drawButton(g, 11, 25, ty, 194, 16,
                    0x20000 | i,
                    ResourceLoader.obtain(16).configure(30, 0, 0, 0));

                g.setColor(colorBrown);
                g.drawString(u.title, 27.0F, ty + 2);

                if (u.phase == 2) {
                    int extra = 0;
                    if (isWideLayout()) extra = 3;
                    g.setColor(colorBrown);
                    setFontSize(g, 8);
                    if (isWideLayout()) {
                        g.drawString("活動中", 139 - extra, ty + 2 + 2);
                    } else {
                        g.drawString("活動中", 139 - extra, ty + 2);
                    }
                    resetFontSize(g);
                    // Progress maps phaseTicks 0 to 200 onto a 0 to 100 percentage. For example,
                    // 100 ticks shows 50.
                    int bar = Geometry.interpolate(u.phaseTicks, 0, 200, 0, 100, true);
                    game.drawNumber(g, 35, (long) bar, 199 + extra, ty + 3, 4);
                    game.drawPanelFrames(g, 200 + extra, ty + 3, game.iconSheet.clips[90], game.iconSheet.images[131], 1);
                } else if (u.minLevel == 0) {
                    game.drawPanelFrames(g, 140, ty + 14, game.iconSheet.clips[65], game.iconSheet.images[75], 9);
                } else {
                    game.drawPanelFrames(g, 140, ty + 14, game.iconSheet.clips[65], game.iconSheet.images[75], u.rank);
                }

                if (u.phase != 2) {
                    // The cost grows with rank from sideCounts[0] at rank 0 to sideCounts[1] at
                    // rank 6. For example, a range of 10 to 40 at rank 3 gives 25. Mode 40 uses
                    // the same formula, so both screens show the same cost.
                    int cost = Geometry.interpolate(u.rank, 0, 6, u.sideCounts[0], u.sideCounts[1], true);
                    game.drawPanelFrames(g, 174, ty + 1, game.iconSheet.clips[83], game.iconSheet.images[94], u.extra);
                    // The number style changes from 35 to 91 when isAtLeast reports that the
                    // amount cannot be covered.
                    if (gameState2.isAtLeast(u.extra, cost)) {
                        game.drawNumber(g, 35, (long) cost, 216, ty + 3, 4);
                    } else {
                        game.drawNumber(g, 91, (long) cost, 216, ty + 3, 4);
                    }
                }

                if (u.isReady()) {
                    drawBlinkMark(g, 103, ty + 2, frame);
                }
                if (i == selectedIndex2) {
                    game.iconSheet.clips[60].draw(g, 18.0F, ty + 9, game.iconSheet.images);
                }
            }

            game.drawLabel(g, 226, 64, 93, listItems.size() - 1, 5);
            // selectedIndex2 must be a valid index into listItems. An empty list fails here.
            Unit u = (Unit) listItems.elementAt(selectedIndex2);
            game.drawPanel(g, 15, 151, 224, 214);
            drawCell2(g, u.maxLevel, 18, 166);

            for (int i = 0; i < 3; i++) {
                int ty = i * 20 + 165;
                g.setColor(Graphics.rgb(0xcf, 0xf5, 0xe5));
                g.fillRect(59.0F, ty, 106.0F, 18.0F);
                g.setColor(Graphics.rgb(0xe8, 0xf9, 0xe3));
                g.fillRect(166.0F, ty, 54.0F, 18.0F);

                g.setColor(colorBlue);
                setFontSize(g, 10);
                if (isWideLayout()) {
                    g.drawString(Unit.statLabels[i], 65.0F, ty + 4 + 1);
                } else {
                    g.drawString(Unit.statLabels[i], 65.0F, ty + 4);
                }
                resetFontSize(g);

                int val = Unit.scaleByLevel(Unit.getStatLevel(i), i);
                if (i == 0) {
                    game.drawNumber(g, 78, val, 147, ty + 5, 0, 4);
                    game.drawPanelFrames(g, 149, ty + 6, game.iconSheet.clips[78], game.iconSheet.images[105], 18);
                } else if (i == 1) {
                    // The stat value 0 to 100 is scaled to a bar 0 to 50 pixels wide, drawn over a
                    // 52-pixel frame that is offset by 1 pixel.
                    int w = Geometry.interpolate(val, 0, 100, 0, 50, true);
                    g.drawImage(game.iconSheet.images[129], 107.0F, ty + 4, 0, 0, 52, 10);
                    g.drawImage(game.iconSheet.images[129], 107.0F + 1, ty + 4 + 1, 1, 10, w, 8);
                } else if (i == 2) {
                    game.drawNumber(g, 78, (long) val, 147, ty + 5, 4);
                }

                // The tier level is interpolated by rank from the row of skillGrid for each stat.
                int lv = Geometry.interpolate(u.rank, 0, 6, u.skillGrid[i][0], u.skillGrid[i][1], true);
                drawTier(g, 181, ty + 4, Unit.tierFor(lv, i));
            }

            // fadeCounter is decremented once per drawn frame. While it is non-zero, tinted
            // sprites replace the two scroll buttons.
            if (fadeCounter > 0) fadeCounter--;
            if (fadeCounter == 0) {
                ScreenInfo.drawButton(g, 2, 90, 20, 70, 30, 1376456, ResourceLoader.obtain(2));
                ScreenInfo.drawButton(g, 2, 90, 167, 70, 30, 1376456, ResourceLoader.obtain(2));
            } else {
                ResourceLoader cl1 = ResourceLoader.obtain(2);
                ResourceLoader cl2 = ResourceLoader.obtain(2);
                ScreenInfo.drawSpriteTinted(g, 24, 120, 57, game.iconSheet.clips[24], 0, 17, cl1.configure(40, 40, 45, 0));
                ScreenInfo.drawSpriteTinted(g, 24, 120, 144, game.iconSheet.clips[24], 1, 19, cl2.configure(40, 40, -15, 60));
            }
            return;

        } else if (mode == 40) {
            game.drawWindow(g, 228, 176, "地域の活動");
            game.drawPanel(g, 83, 52, 227, 134);
            game.drawPanel(g, 12, 136, 227, 205);

            Unit u = gameState;
            drawCell2(g, u.maxLevel, 30, 74);

            if (u.minLevel == 0) {
                g.setColor(colorBrown);
                g.drawString(u.title, 155.0F, 71.0F, 2);
            } else {
                game.drawPanelFrames(g, 116, 83, game.iconSheet.clips[65], game.iconSheet.images[75], u.rank);
                g.setColor(colorBrown);
                g.drawString(u.title, 132.0F, 71.0F);
            }

            dialog.draw(g, 95.0F, 88.0F, 0);

            for (int i = 0; i < 3; i++) {
                int ly = i * 70 + 15;
                g.setColor(Graphics.rgb(0xcf, 0xf5, 0xe5));
                g.fillRect(ly, 150.0F, 42.0F, 17.0F);
                g.setColor(Graphics.rgb(0xe8, 0xf9, 0xe3));
                g.fillRect(ly + 42, 150.0F, 28.0F, 17.0F);

                g.setColor(colorBlue);
                setFontSize(g, 10);
                if (isWideLayout()) {
                    g.drawString(Unit.statLabels[i], ly + 3, 153.0F);
                } else {
                    g.drawString(Unit.statLabels[i], ly + 3, 152.0F);
                }
                resetFontSize(g);

                int lv = Geometry.interpolate(u.rank, 0, 6, u.skillGrid[i][0], u.skillGrid[i][1], true);
                drawTier(g, ly + 43, 153, Unit.tierFor(lv, i));
            }

            g.setColor(colorBrown);
            g.drawRichString("<co=4B8FFF>費用</co>", 80.0F, 175.0F, 1);
            int cost = Geometry.interpolate(u.rank, 0, 6, u.sideCounts[0], u.sideCounts[1], true);
            game.drawPanelFrames(g, 125, 173, game.iconSheet.clips[83], game.iconSheet.images[94], u.extra);
            if (gameState2.isAtLeast(u.extra, cost)) {
                game.drawNumber(g, 35, (long) cost, 144, 176, 1);
            } else {
                game.drawNumber(g, 91, (long) cost, 144, 176, 1);
            }

            if (selectedIndex2 == 0) {
                drawChoiceButton(g, "いざ実行", 80, 192, true, true);
                drawChoiceButton(g, "考え直す", 160, 192, false, false);
            } else if (selectedIndex2 == 1) {
                drawChoiceButton(g, "いざ実行", 80, 192, false, false);
                drawChoiceButton(g, "考え直す", 160, 192, true, true);
            }

            // The two hit areas are the fixed boxes in hitBoxes moved to each button. With i = 0
            // and i = 1 they start at x 26 and 116 and are 98 by 56 pixels.
            for (int i = 0; i < 2; i++) {
                ScreenInfo.drawHitButton(g, 3,
                    hitBoxes[i][0] + (i * 90 + 46), hitBoxes[i][1] + 171, hitBoxes[i][2] + 58, hitBoxes[i][3] + 16,
                    0x20000 | i);
            }

        } else if (mode == 41) {
            game.drawWindow(g, 228, 176, "地域の活動");
            game.drawPanel(g, 12, 136, 227, 205);

            Unit u = gameState;
            g.drawImage(game.portraits.images[10], 30.0F, 64.0F);
            g.drawImage(game.portraits.images[8], 85.0F, 70.0F);
            drawCell2(g, u.maxLevel, 100, 78);

            for (int i = 0; i < 6; i++) {
                // In this mode listItems must hold at least 6 Player entries. In modes 39 and 42
                // the same vector holds Unit or Facility entries, so its contents must match the
                // current mode.
                Player p = (Player) listItems.elementAt(i);
                int x;
                if (i / 3 == 1) x = (i - 3) * 17 + 165;
                else x = i * 17 + 41;
                gameState2.prepareFigure(0, gameState2.defense, p.weight, 0, i / 3 + 1);
                gameState2.drawFigure(g, x, 142);
            }

            // Before dayThresholds[3] (frame 70), the completion text is shown. It is revealed by
            // a clip whose height grows from 0 to 12 between frames 10 and 40.
            if (frame < dayThresholds[3]) {
                g.setColor(colorBrown);
                g.drawString(formatText("<0> の", u.title), 120.0F, 163.0F, 2);
                int slide = Geometry.interpolate(frame, dayThresholds[2], dayThresholds[3] - 30, 0, 12, true);
                g.pushClip(0.0F, 186.0F, 240.0F, slide);
                g.setColor(Graphics.rgb(0x00, 0x54, 0xff));
                g.drawString("活動完了！", 120.0F, 186.0F, 2);
                g.popClip();
            } else {
                // Before this branch runs, layoutCache must have at least Unit.pageScoresD.length
                // rows.
                for (int i = 0; i < Unit.pageScoresD.length; i++) {
                    int ty = i * 16 + 148;
                    int sk = Unit.pageScoresD[i];
                    int[] row = getRow(i);

                    g.setColor(colorBlue);
                    setFontSize(g, 10);
                    if (isWideLayout()) {
                        g.drawString(Unit.statLabels[sk], 24.0F, ty + 4 + 1);
                    } else {
                        g.drawString(Unit.statLabels[sk], 27.0F, ty + 4);
                    }
                    resetFontSize(g);

                    Unit.getStatLevel(sk);
                    int val = Unit.scaleByLevel(row[1], sk);

                    if (sk == 3) {
                        game.drawPanelFrames(g, 172, ty + 16, game.iconSheet.clips[65], game.iconSheet.images[75], row[3]);
                        // The bar is 64 pixels wide inside a 65-pixel frame, and the black fill
                        // covers the remaining 64 - w pixels. When row[3] is 6, the bar is drawn
                        // empty.
                        int w = Geometry.interpolate(row[1], 0, 100, 0, 64, true);
                        if (row[3] == 6) w = 0;
                        g.setColor(Graphics.rgb(160, 160, 160));
                        g.drawRect(98.0F, ty + 5, 65.0F, 9.0F);
                        g.setColor(Graphics.rgb(0, 254, 0));
                        g.fillRect(99.0F, ty + 5 + 1, w, 8.0F);
                        g.setColor(Graphics.rgb(0, 0, 0));
                        g.fillRect(98 + w + 1, ty + 5 + 1, 64 - w, 8.0F);
                    } else if (sk == 0) {
                        game.drawNumber(g, 78, val, 152, ty + 5, 0, 4);
                        game.drawPanelFrames(g, 154, ty + 6, game.iconSheet.clips[78], game.iconSheet.images[105], 18);
                    } else if (sk == 1) {
                        int w = Geometry.interpolate(val, 0, 100, 0, 50, true);
                        g.drawImage(game.iconSheet.images[129], 101.0F, ty + 4, 0, 0, 52, 10);
                        g.drawImage(game.iconSheet.images[129], 101.0F + 1, ty + 4 + 1, 1, 10, w, 8);
                        game.drawNumber(g, 78, val, 152 + 2, ty + 4, 0, 1);
                    } else if (sk == 2) {
                        game.drawNumber(g, 78, (long) val, 152, ty + 5, 4);
                    }
                }

                for (int i = 0; i < Unit.pageScoresD.length; i++) {
                    int ty = i * 16 + 137 + 16;
                    int[] row = getRow(i);
                    // Each row's badge starts 6 frames after the previous row's, beginning at
                    // dayThresholds[4] (frame 130). The bounce time is capped at 12 frames.
                    int delta = frame - dayThresholds[4] - i * 6;
                    if (delta < 0) continue;
                    int t = Game.min(delta, 12);
                    computeBounce(t, 0, -6, 12);
                    int lv = row[9];
                    drawBadge(g, 214, ty + animOffsets[1], lv);
                }
            }
            ScreenInfo.flush();

        } else if (mode == 42) {
            game.drawWindow(g, 228, 185, "スポンサー");
            setFontSize(g, 10);
            g.setColor(colorBlue);

            if (isWideLayout()) {
                g.drawString("契約できる会社", 25.0F, 59.0F);
                g.drawString("満足", 134.0F, 59.0F);
                g.drawString("費用", 197.0F, 59.0F);
            } else {
                g.drawString("契約できる会社", 25.0F, 59.0F);
                g.drawString("満足", 141.0F, 59.0F);
                g.drawString("費用", 187.0F, 59.0F);
            }
            resetFontSize(g);
            game.drawPanel(g, 15, 62, 224, 171);
            g.setColor(colorBrown);

            // Shows at most 6 rows here, one more than the activity list. The same 0x20000 | index
            // button ids are used.
            for (int i = scrollOffset; i < listItems.size(); i++) {
                int row = i - scrollOffset;
                if (row >= 6) break;
                Facility f = (Facility) listItems.elementAt(i);
                int ty = row * 17 + 77;

                if (i == selectedIndex2) {
                    g.setColor(colorGold);
                    g.fillRect(24.0F, ty, 195.0F, 16.0F);
                }
                ScreenInfo.drawButton(g, 11, 24, ty, 195, 16,
                    0x20000 | i,
                    ResourceLoader.obtain(16).configure(30, 0, 0, 0));

                if (f.status == 2) {
                    g.drawImage(game.iconSheet.images[178], 21.0F, ty);
                }
                if (f.isActive()) {
                    drawBlinkMark(g, 16, ty + 2, frame);
                }

                // Facilities with status 2 are drawn greyed, show a rating instead of a cost, and
                // are marked with a label.
                if (f.status == 2) {
                    g.setColor(Graphics.rgb(0xb7, 0xa5, 0x9c));
                } else {
                    g.setColor(colorBrown);
                }

                setFontSize(g, 10);
                if (isWideLayout()) {
                    g.drawString(f.name, 39.0F, ty + 2 + 1);
                } else {
                    g.drawString(f.name, 39.0F, ty + 2);
                }
                resetFontSize(g);

                if (f.status == 2) {
                    game.drawNumber(g, 78, (long) f.rating, 156, ty + 3, 4);
                    game.drawPanelFrames(g, 157, ty + 3, game.iconSheet.clips[90], game.iconSheet.images[131], 1);
                }

                if (f.status == 2) {
                    setFontSize(g, 8);
                    g.setColor(Graphics.rgb(0xb7, 0xa5, 0x9c));
                    if (isWideLayout()) {
                        g.drawString("契約中", 173.0F, ty + 2 + 2 + 1);
                    } else {
                        g.drawString("契約中", 177.0F, ty + 2);
                    }
                    resetFontSize(g);
                } else {
                    game.drawPanelFrames(g, 174, ty + 1, game.iconSheet.clips[83], game.iconSheet.images[94], f.decay);
                    if (gameState2.isAtLeast(f.decay, f.interval)) {
                        game.drawNumber(g, 35, (long) f.interval, 216, ty + 3, 4);
                    } else {
                        game.drawNumber(g, 91, (long) f.interval, 216, ty + 3, 4);
                    }
                }
                if (i == selectedIndex2) {
                    game.iconSheet.clips[60].draw(g, 18.0F, ty + 9, game.iconSheet.images);
                }
            }

            game.drawLabel(g, 226, 70, 109, listItems.size() - 1, 6);
            int rx = isWideLayout() ? 29 : 33;
            game.drawPanel(g, 15, 174, 224, 211);
            // As in mode 39, selectedIndex2 must index an existing entry.
            Facility f = (Facility) listItems.elementAt(selectedIndex2);

            g.setColor(colorBlue);
            if (isWideLayout()) {
                g.drawString("特典", rx + 15 - 5, 189.0F);
            } else {
                g.drawString("特典", rx + 15, 189.0F);
            }

            g.setColor(colorBrown);
            if (isWideLayout()) {
                g.drawString("毎試合", rx + 38 + 20, 189.0F, 1);
                g.drawString(Unit.statLabels[f.duration], rx + 38 + 20, 205.0F, 1);
            } else {
                g.drawString("毎試合", 111.0F, 189.0F, 2);
                g.drawString(Unit.statLabels[f.duration], 111.0F, 205.0F, 2);
            }

            g.setColor(colorBrown);
            int rating = f.getRating();
            if (isWideLayout()) {
                g.drawString("+" + formatMoney("万円", (long) rating), rx + 151 + 20, 189.0F, 4);
            } else {
                g.drawString("+" + formatMoney("万円", (long) rating), rx + 184, 189.0F, 4);
            }

            int tier = Unit.tierFor(f.bonus, f.duration);
            if (isWideLayout()) {
                drawTier(g, rx + 115 + 20, 205, tier);
            } else {
                drawTier(g, rx + 148, 205, tier);
            }

            if (fadeCounter > 0) fadeCounter--;
            if (fadeCounter == 0) {
                ScreenInfo.drawButton(g, 2, 90, 29, 70, 30, 1376456, ResourceLoader.obtain(2));
                ScreenInfo.drawButton(g, 2, 90, 193, 70, 30, 1376456, ResourceLoader.obtain(2));
            } else {
                ResourceLoader cl1 = ResourceLoader.obtain(2);
                ResourceLoader cl2 = ResourceLoader.obtain(2);
                ScreenInfo.drawSpriteTinted(g, 24, 120, 66, game.iconSheet.clips[24], 0, 17, cl1.configure(40, 40, 45, 0));
                ScreenInfo.drawSpriteTinted(g, 24, 120, 170, game.iconSheet.clips[24], 1, 19, cl2.configure(40, 40, -15, 60));
            }

        } else if (mode == 43) {
            game.drawWindow(g, 228, 176, "スポンサー");
            game.drawPanel(g, 83, 52, 227, 134);
            game.drawPanel(g, 12, 136, 227, 205);

            Facility f = dataA;
            g.drawImage(game.portraits.images[8], 11.0F, 73.0F);
            Facility.drawIcon(g, f.cost, 47, 136);

            if (isJapanese()) {
                drawCaption(g, "", 45, 95, -1);
                game.drawPanelFrames(g, 17, 90, game.iconSheet.clips[90], game.iconSheet.images[131], 0);
                game.drawPanelFrames(g, 64, 90, game.iconSheet.clips[90], game.iconSheet.images[131], 1);
                int s1 = f.capacity;
                game.drawNumber(g, 78, (long) s1, 62, 90, 4);
            } else if (isWideLayout()) {
                drawCaption(g, "", 45, 95, 70);
                game.drawPanelFrames(g, 9, 90, game.iconSheet.clips[90], game.iconSheet.images[131], 0);
                game.drawPanelFrames(g, 72, 90, game.iconSheet.clips[90], game.iconSheet.images[131], 1);
                int s1 = f.capacity;
                game.drawNumber(g, 78, (long) s1, 70, 90, 4);
            }

            g.setColor(colorBrown);
            g.drawString(f.name, 155.0F, 71.0F, 2);

            dialog.draw(g, 95.0F, 88.0F, 0);

            g.setColor(colorBrown);
            setFontSize(g, 10);
            if (isWideLayout()) {
                g.drawString(formatText("<0>と交渉に向かいます", f.name), 120.0F, 158.0F, 2);
            } else {
                g.drawString(formatText("<0>と交渉に向かいます", f.name), 120.0F, 157.0F, 2);
            }
            resetFontSize(g);

            g.setColor(colorBlue);
            g.drawString("費用", 37.0F, 177.0F);
            game.drawPanelFrames(g, 69, 175, game.iconSheet.clips[83], game.iconSheet.images[94], f.decay);
            if (gameState2.isAtLeast(f.decay, f.interval)) {
                game.drawNumber(g, 35, (long) f.interval, 99, 178, 2);
            } else {
                game.drawNumber(g, 91, (long) f.interval, 99, 178, 2);
            }

            g.setColor(colorBrown);
            String[] diffNames = {"簡単", "普通", "難しい"};
            // Difficulty comes from maxLevel: below 50 gives 0, 50 to 99 gives 1, and 100 or more
            // gives 2.
            int diffIdx = f.maxLevel < 50 ? 0 : (f.maxLevel < 100 ? 1 : 2);
            g.drawRichString(formatText("<co=4B8FFF>難度</co>  <0>", localize(diffNames[diffIdx])), 170.0F, 177.0F, 2);

            if (selectedIndex2 == 0) {
                drawChoiceButton(g, "いざ出陣", 80, 193, true, true);
                drawChoiceButton(g, "考え直す", 160, 193, false, false);
            } else if (selectedIndex2 == 1) {
                drawChoiceButton(g, "いざ出陣", 80, 193, false, false);
                drawChoiceButton(g, "考え直す", 160, 193, true, true);
            }

            for (int i = 0; i < 2; i++) {
                ScreenInfo.drawHitButton(g, 3,
                    hitBoxes[i][0] + (i * 90 + 46), hitBoxes[i][1] + 193, hitBoxes[i][2] + 58, hitBoxes[i][3] + 16,
                    0x20000 | i);
            }

            g.pushClip(0.0F, 194.0F, 240.0F, 20.0F);
            drawAnimatedIcon(g, 172, 0, 0, frame, 26, 222);
            drawAnimatedIcon(g, 171, 0, 1, frame, 212, 222);
            g.popClip();

        } else {
            drawDefaultScreen(g);
        }
    }

    /**
     * The sheet is a grid of 40x55 cells, 3 per row. For example, idx 4 reads from x 40, y 55.
     */
    private void drawCell2(Graphics g, int idx, int x, int y) {
        int col = idx % 3 * 40;
        int row = idx / 3 * 55;
        g.drawImage(game.iconSheet.images[174], x, y, col, row, 40, 55);
    }

    /**
     * No bounds check is made. i must be below layoutCache.length.
     */
    private static int[] getRow(int i) {
        return layoutCache[i];
    }

    /**
     * Resets the cursor and offsets before loading new text. An empty description becomes a single
     * default choice, and tabs separate the choice labels.
     */
    private void setText(String name, String desc) {
        offsetX = 0;
        offsetY = 0;
        selectedIndex2 = 0;
        label = name;
        if (desc.length() == 0) desc = "了解";
        choiceLabels = TextUtil.split(desc, "\t", true, false);
    }
}

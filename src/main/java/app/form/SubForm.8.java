package app.form;

import app.formation.BoardLayout;
import app.formation.Geometry;
import app.formation.Level;
import game.GameController;
import java.util.Vector;
import model.HistoryEntry;
import model.League;
import app.model.Member;
import app.model.PetRecord;
import app.model.Player;
import app.model.Reward;
import app.model.Stage2;
import app.model.Trainee;
import app.model.Unit;
import screen.ScreenInfo;

import kairo.android.resource.ResourceLoader;
import kairo.android.ui.Graphics;
import kairo.android.ui.TextMetrics;

public final class SubForm extends BaseForm {
    // Offsets written by computeArcPosition for the popping numbers.
    private static int[] animOffsets = new int[3];
    // Screen transition patterns: columns, rows, reveal length and per-tile delay.
    private static final int[] fadeVisitors = {
        8, 20, 8
    };
    private static final int[] fadeRowCounts = {
        8, 6, 8
    };
    private static final int[] fadeColTotals = {
        12, 35, 8
    };
    private static final int[] fadePhaseSteps = {
        4, 1, 2
    };

    public static final int colorBrown = Graphics.color(92, 51, 31);
    public static final int colorOrange = Graphics.color(255, 100, 25);
    public static final int colorBlue = Graphics.color(0, 100, 255);
    public static final int colorGold = Graphics.color(255, 187, 76);
    public static final int colorGray = Graphics.color(156, 155, 155);
    public static final String[] rankPrefixes = {
        "", "\u9285\u306e", "\u9280\u306e", "\u91d1\u306e", "\u91d1\u306e\uff8f\uff99\uff8e"
    };
    public static final int[] levelThresholds = {
        5, 29, 44, 74, 84, 96
    };
    public static final int[] levelThresholdsE = {
        5, 55, 60, 72
    };

    private Vector listItems;
    public int pageIndex;
    private int countdown;
    public int mode;
    public int selectedIndex;
    public int selectedIndex2;
    public int counter;

    private int countA;
    private int countB;
    public int frame;
    private int scrollOffset;
    public static String title;
    public static int fadeSteps = 12;
    private BoardLayout gameState2;

    private void drawPage(Graphics graphics) {
        TextMetrics metrics = graphics.getTextMetrics();
        if (this.mode == 64) {
            this.game.drawCenteredMessage(graphics, 228, 176, "\u65bd\u8a2d\u306eLVUP");
            this.game.drawFrame(graphics, 12, 136, 227, 205);
            PetRecord pet = this.game.toolsData[this.selectedIndex];
            graphics.setColor(Graphics.color(181, 219, 166));
            graphics.drawRect(60, 66, 121, 75);
            graphics.setColor(Graphics.color(219, 249, 207));
            graphics.fillRect(61, 67, 120, 74);
            graphics.setClip(60, 66, 122, 76);
            int col = 0;
            while (col < 4) {
                // Four cards are laid out as a diamond: col 0 and 1 share y0 but differ in x by
                // 30, col 2 and 3 shift right by 30 and down by 15, so col 0 is at (91,82), col 1
                // at (61,97), col 2 at (121,97), col 3 at (91,112).
                int x = ((col / 2) * 30) + 91 - ((col % 2) * 30);
                int y0 = ((col / 2) * 15) + 82;
                int y = ((col % 2) * 15) + y0;
                Reward reward = null;
                if (pet != null) {
                    // When a record is shown, each card comes from its own frameIds entry, which
                    // must hold at least four valid indexes into frames.
                    reward = this.game.frames[pet.frameIds[col]];
                } else {
                    // With no record, four consecutive frames starting at flagTile128.id are drawn
                    // instead, so those ids plus 3 must stay inside frames.
                    reward = this.game.frames[Level.flagTile128.id + col];
                }
                GameController.drawPanel(graphics, x, y, this.game.cardSheet.sprites[reward.spriteIndex],
                    this.game.cardSheet.images[reward.imageIndex], 0);
                col++;
            }
            graphics.clearClip();
            if (this.pageIndex == 0) {
                // The clip height grows from 0 to 12 as frame moves from levelThresholds[0] to
                // levelThresholds[1], so the level-up line is revealed top down and then stays
                // fully visible.
                graphics.setClip(0, 156, 240, Geometry.interpolate(
                    this.frame, levelThresholds[0], levelThresholds[1], 0, 12, true));

                graphics.setColor(colorBrown);
                // This call dereferences pet, so page 0 of mode 64 assumes a record exists even
                // though the card loop above allows none.
                graphics.drawString(
                    localizeReplace("<0>\u306e\u30ec\u30d9\u30eb\u304c<1>\u306b\u306a\u3063\u305f!",
                        pet.name + "\t" + (pet.level + 1)),
                    120, 156, 2);
                graphics.clearClip();
                int metricsX = 0;
                int metricsY = 0;
                // Only the blue labels move on wide layouts; the old values at x 158 do not, while
                // metricsY shifts the new values right by 10 rather than down.
                if (isWideLayout()) {
                    metricsX = -10;
                    metricsY = 10;
                }
                graphics.setColor(colorBlue);
                graphics.drawString("\u5546\u54c1\u4fa1\u683c", 53 + metricsX, 178);
                graphics.drawString("\u7dad\u6301\u8cbb/\u6708", 53 + metricsX, 194);
                // Rows 0 and 1 hold price and upkeep; index 1 is drawn as the current value and
                // index 6 pops in as the value after the level up.
                int[] row0 = getRow(0);
                int[] row1 = getRow(1);
                int oldCost0 = row0[1];
                int oldCost1 = row1[1];
                graphics.setColor(colorBrown);
                graphics.drawString(formatMoney("\u4e07", oldCost0), 158, 178, 4);
                graphics.drawString(formatMoney("\u4e07", oldCost1), 158, 194, 4);
                int metricsY2 = 0;
                while (metricsY2 < 2) {
                    int y = (metricsY2 * 16) + 178;
                    // Each row starts its pop at levelThresholds[2] and the second row 6 frames
                    // later, so at frame 44 only row 0 moves and at frame 50 both do.
                    int local = this.frame - levelThresholds[2] - (metricsY2 * 6);
                    if (local >= 0) {
                        // Capping at 12 keeps the number resting at the end of its arc once the
                        // animation finishes.
                        int v = GameController.min(local, 12);
                        computeArcPosition(v, 0, -6, 12);
                        int newPrice = (metricsY2 == 0) ? row0[6] : row1[6];
                        // The popped number uses animOffsets[1] just written by
                        // computeArcPosition, so that call must run right before it on each row.
                        drawPopNumber(graphics, metricsY + 188, y + animOffsets[1], newPrice);
                    }
                    metricsY2++;
                }
                // After the last threshold the prompt icon blinks, shown only for frame % 40 from
                // 21 to 39.
                if (this.frame >= levelThresholds[5]
                        && this.frame % 40 > 20) {
                    GameController.drawPanel(graphics, 215, 207, this.game.iconSheet.sprites[63],
                        this.game.iconSheet.images[72], 0);
                }
            } else {
                graphics.setColor(colorBrown);
                graphics.drawString("\u5165\u624b\u53ef\u80fd\uff8e\uff9f\uff72\uff9d\uff84",
                    120, 156, 2);
                col = 0;
                while (col < 4) {
                    // The four item counts form a 2 by 2 grid with columns 91 apart and rows 18
                    // apart, starting at (45,175).
                    int x = (col / 2) * 91 + 45;
                    int y = (col % 2) * 18 + 175;
                    // Rows 2 to 5 belong to this page, one per item kind, matching the panel frame
                    // given by col.
                    int[] row = getRow(col + 2);
                    int newCount = row[1];
                    GameController.drawPanel(graphics, x, y, this.game.iconSheet.sprites[83],
                        this.game.iconSheet.images[94], col);
                    this.game.drawNumberAligned(graphics, 78, newCount, x + 26, y + 3, 2);
                    // Each item pops 6 frames after the previous one, starting at
                    // levelThresholdsE[0], so item 3 begins at frame 23.
                    int local = this.frame - levelThresholdsE[0] - (col * 6);
                    if (local >= 0) {
                        int v = GameController.min(local, 12);
                        computeArcPosition(v, 0, -6, 12);
                        int newPrice = row[6];
                        drawPopNumber(graphics, x + 58, y + 3 + animOffsets[1], newPrice);
                    }
                    col++;
                }
                // The blink prompt appears only after levelThresholdsE[3], when every pop on this
                // page has finished.
                if (this.frame >= levelThresholdsE[3]
                        && this.frame % 40 > 20) {
                    GameController.drawPanel(graphics, 215, 207, this.game.iconSheet.sprites[63],
                        this.game.iconSheet.images[72], 0);
                }
            }
            // Touch areas registered this frame are committed only here, so any area added earlier
            // in mode 64 takes effect together.
            ScreenInfo.commitTouch();
        } else if (this.mode == 65) {
            drawWindowFull(graphics, 228, 176, "\u65bd\u8a2d\u60c5\u5831", 5, 20, 20, 12);
            PetRecord tool = null;
            // A selectedIndex of -1 means an empty lot, and the null branches below draw the empty
            // label instead of a name.
            if (this.selectedIndex == -1) {
                tool = null;
            } else {
                tool = this.game.toolsData[this.selectedIndex];
            }
            graphics.drawImage(this.game.iconSheet.images[126], 66, 66);
            // tool.level is read before the null check below, so mode 65 also needs a record to be
            // present when this line runs.
            this.game.drawNumberAligned(graphics, 79, tool.level, 86, 64, 1);
            graphics.setColor(colorBrown);
            if (tool != null) {
                graphics.drawString(tool.name, 121, 64);
            } else {
                graphics.drawString("\u7a7a\u304d\u5730", 121, 64);
            }
            graphics.setColor(colorBlue);
            // Each saveClip must be paired with a restoreClip before the next one, because the
            // label clip would otherwise leak into later drawing.
            saveClip(graphics, 10);
            if (isWideLayout()) {
                graphics.drawString("\u5546\u54c1\u4fa1\u683c", 21, 165);
            } else {
                graphics.drawString("\u5546\u54c1\u4fa1\u683c", 21, 164);
            }
            restoreClip(graphics);
            graphics.setColor(colorBrown);
            if (isWideLayout()) {
                graphics.drawString(formatMoney("\u4e07", tool.price), 130, 164, 4);
            } else {
                graphics.drawString(formatMoney("\u4e07", tool.price), 127, 164, 4);
            }
            graphics.setColor(colorBlue);
            saveClip(graphics, 10);
            if (isWideLayout()) {
                graphics.drawString("\u7dad\u6301\u8cbb/\u6708", 21, 181);
            } else {
                graphics.drawString("\u7dad\u6301\u8cbb/\u6708", 21, 180);
            }
            restoreClip(graphics);
            graphics.setColor(colorBrown);
            if (isWideLayout()) {
                graphics.drawString(formatMoney("\u4e07", tool.upkeep), 130, 180, 4);
            } else {
                graphics.drawString(formatMoney("\u4e07", tool.upkeep), 127, 180, 4);
            }
            graphics.setColor(Graphics.color(181, 219, 166));
            graphics.drawRect(14, 83, 121, 75);
            graphics.setColor(Graphics.color(219, 249, 207));
            graphics.fillRect(15, 84, 120, 74);
            graphics.setClip(14, 83, 122, 76);
            int col = 0;
            while (col < 4) {
                // Same diamond as mode 64 shifted 46 left and 17 down: col 0 at (45,99), col 1 at
                // (15,114), col 2 at (75,114), col 3 at (45,129).
                int x = ((col / 2) * 30) + 45 - ((col % 2) * 30);
                int y0 = ((col / 2) * 15) + 99;
                int y = ((col % 2) * 15) + y0;
                Reward reward = null;
                if (tool != null) {
                    reward = this.game.frames[tool.frameIds[col]];
                } else {
                    reward = this.game.frames[Level.flagTile128.id + col];
                }
                GameController.drawPanel(graphics, x, y, this.game.cardSheet.sprites[reward.spriteIndex],
                    this.game.cardSheet.images[reward.imageIndex], 0);
                col++;
            }
            graphics.clearClip();
            graphics.setColor(Graphics.color(255, 229, 149));
            graphics.drawRect(138, 83, 86, 47);
            graphics.setColor(Graphics.color(253, 252, 202));
            graphics.fillRect(139, 84, 85, 46);
            graphics.setColor(colorBrown);
            saveClip(graphics, 10);
            if (isWideLayout()) {
                graphics.drawString("\u9078\u624b\u3078\u306e\u5f71\u97ff", 182, 89, 2);
            } else {
                graphics.drawString("\u9078\u624b\u3078\u306e\u5f71\u97ff", 182, 88, 2);
            }
            restoreClip(graphics);
            graphics.setColor(colorBlue);
            // Influence selects a label band and also scales the bar, mapping 0 to 10 onto 0 to 80
            // pixels, so an influence of 5 fills 40.
            int levelBand = PetRecord.bandOf(tool.influence);
            graphics.drawString(PetRecord.levelLabels[levelBand], 183, 103, 2);
            int barWidth = Geometry.interpolate(tool.influence, 0, 10, 0, 80, true);
            // The bar background is drawn full width first and the fill on top, offset by one
            // pixel to sit inside the border.
            graphics.drawImage(this.game.iconSheet.images[132], 141, 118, 0, 0, 82, 10);
            graphics.drawImage(this.game.iconSheet.images[132], 142, 119, 1, 10, barWidth, 8);
            graphics.setColor(Graphics.color(255, 229, 149));
            graphics.drawRect(138, 132, 86, 61);
            graphics.setColor(Graphics.color(253, 252, 202));
            graphics.fillRect(139, 133, 85, 60);
            graphics.setColor(colorBrown);
            graphics.drawString("\u5165\u624b\u53ef\u80fd\uff8e\uff9f\uff72\uff9d\uff84", 142, 138);
            col = 0;
            while (col < 4) {
                // Item counts form a 2 by 2 grid, 37 apart horizontally and 18 vertically,
                // starting at (145,156).
                int x = ((col / 2) * 37) + 145;
                int y = ((col % 2) * 18) + 156;
                GameController.drawPanel(graphics, x, y, this.game.iconSheet.sprites[83],
                    this.game.iconSheet.images[94], col);
                this.game.drawNumberAligned(graphics, 78, tool.points[col], x + 26, y + 3, 2);
                col++;
            }
            int quoteY = 0;
            if (isWideLayout()) {
                quoteY = 203;
            } else {
                quoteY = 208;
            }
            graphics.setColor(colorBrown);
            if (tool != null) {
                graphics.drawTextBlock(tool.description, 120, quoteY, 2);
            } else {
                graphics.drawString("\u7a7a\u304d\u5730\u3067\u3059", 120, quoteY, 2);
            }
        } else if (this.mode == 66) {
            drawWindowFull(graphics, 228, 176, "\u65bd\u8a2d\u60c5\u5831", 5, 20, 20, 12);
            PetRecord tool = null;
            if (this.selectedIndex == -1) {
                tool = null;
            } else {
                tool = this.game.toolsData[this.selectedIndex];
            }
            graphics.drawImage(this.game.iconSheet.images[126], 17, 66);
            // Like mode 65, this reads tool.level before any null check, so a record must exist
            // here.
            this.game.drawNumberAligned(graphics, 79, tool.level, 36, 64, 1);
            graphics.setColor(colorBrown);
            if (tool != null) {
                graphics.drawString(tool.name, 52, 65);
            } else {
                graphics.drawString("\u7a7a\u304d\u5730", 52, 65);
            }
            graphics.setColor(colorBlue);
            saveClip(graphics, 10);
            if (isWideLayout()) {
                graphics.drawString("\u7dad\u6301\u8cbb", 149, 66);
                graphics.setColor(colorBrown);
                graphics.drawString(formatMoney("\u4e07", tool.upkeep), 225, 66, 4);
            } else {
                graphics.drawString("\u7dad\u6301\u8cbb", 149, 65);
                graphics.setColor(colorBrown);
                graphics.drawString(formatMoney("\u4e07", tool.upkeep), 225, 65, 4);
            }
            restoreClip(graphics);
            graphics.setColor(Graphics.color(181, 219, 166));
            graphics.drawRect(59, 83, 121, 75);
            graphics.setColor(Graphics.color(219, 249, 207));
            graphics.fillRect(60, 84, 120, 74);
            graphics.setClip(59, 83, 122, 76);
            int col = 0;
            while (col < 4) {
                int x = ((col / 2) * 30) + 90 - ((col % 2) * 30);
                int y0 = ((col / 2) * 15) + 99;
                int y = ((col % 2) * 15) + y0;
                Reward reward = null;
                if (tool != null) {
                    reward = this.game.frames[tool.frameIds[col]];
                } else {
                    reward = this.game.frames[Level.flagTile128.id + col];
                }
                GameController.drawPanel(graphics, x, y, this.game.cardSheet.sprites[reward.spriteIndex],
                    this.game.cardSheet.images[reward.imageIndex], 0);
                col++;
            }
            graphics.clearClip();
            graphics.setColor(colorBrown);
            // This prompt also dereferences tool, so mode 66 assumes a record is present.
            graphics.drawString(localizeReplace("<0>\u3092\u64a4\u53bb\u3057\u307e\u3059\u304b", tool.name),
                120, 172, 2);
            // selectedIndex2 0 highlights the confirm button and 1 the cancel one; other values
            // draw neither.
            if (this.selectedIndex2 == 0) {
                drawCaption(graphics, "\u64a4\u53bb\u3059\u308b", 80, 200, true, true);
                drawCaption(graphics, "\u3084\u3081\u3066\u304a\u304f", 160, 200, false, false);
            } else if (this.selectedIndex2 == 1) {
                drawCaption(graphics, "\u64a4\u53bb\u3059\u308b", 80, 200, false, false);
                drawCaption(graphics, "\u3084\u3081\u3066\u304a\u304f", 160, 200, true, true);
            }
            // Touch ids 131072 and 131073 (0x20000 and 0x20001) are choice 0 and choice 1, the
            // same order as selectedIndex2.
            ScreenInfo.addTouchArea(graphics, 2, 46, 200, 68, 16, 131072);
            ScreenInfo.addTouchArea(graphics, 2, 136, 200, 68, 16, 131073);
        } else if (this.mode == 67) {
            Member member = this.game.tools[0];
            this.game.drawCenteredMessage(graphics, 231, 185, member.name);

            this.game.drawFrame(graphics, 12, 64, 230, 192);
            int[] stats = this.gameState2.getRecord(0);
            graphics.drawImage(this.game.iconSheet.images[57], 31, 60);
            // The number drawn is one past the total, while the raw total indexes rankNames, so
            // rankNames needs an entry for every total reached.
            int games = BoardLayout.getTotal();
            int months = games + 1;
            if (isJapanese()) {
                this.game.drawNumberAligned(graphics, 35, months, 47, 60, 1);
            } else {
                this.game.drawNumberAligned(graphics, 35, months, 50, 60, 1);
            }
            graphics.setColor(colorBrown);
            graphics.drawString(BoardLayout.rankNames[games], 120, 60, 2);
            // The calendar stores values from zero, so one is added for display.
            int year = this.game.runState.calendar[1] + 1;
            graphics.drawString(localizeFormat("<0>\u5e74\u76ee", year), 210, 60, 4);
            Trainee attackTeam = this.game.teams[this.gameState2.attack];
            graphics.setColor(Graphics.color(255, 251, 207));
            graphics.fillRect(16, 79, 99, 42);
            graphics.setColor(Graphics.color(228, 255, 207));
            graphics.fillRect(16, 151, 99, 47);
            graphics.setColor(colorBlue);
            saveClip(graphics, 10);
            graphics.drawString("\u76e3\u7763", 19, 84);
            graphics.drawString("\u9078\u624b\u6570", 19, 103);
            graphics.setColor(colorBrown);
            if (isJapanese()) {
                // In Japanese, family and given names are joined with no space through the
                // tab-separated replacement; other languages join them with a space.
                graphics.drawString(localizeReplace("<0><1>", attackTeam.familyName + "\t" + attackTeam.givenName),
                    115, 84, 4);
            } else {
                String name = "" + localize(attackTeam.familyName);
                name = name + " ";
                graphics.drawString(name + localize(attackTeam.givenName), 108, 84, 4);
            }
            this.game.drawNumberAligned(graphics, 35, this.gameState2.cards.size(), 98, 105, 4);
            if (isJapanese()) {
                graphics.drawString("\u4eba", 112, 105, 4);
            }
            restoreClip(graphics);
            saveClip(graphics, 10);
            graphics.setColor(colorBlue);
            graphics.drawString("\uff7d\uff8e\uff9f\uff9d\uff7b\uff70", 20, 123);
            if (isJapanese()) {
                graphics.drawString(localizeFormat("<0>\u793e", this.countB), 65, 123);
            } else {
                graphics.drawString(localizeFormat("<0>\u793e", this.countB), 111, 123, 4);
            }
            if (isJapanese()) {
                this.game.drawNumberWithAlign(graphics, 35, this.countA, 71, 138, 0, 4);
                GameController.drawPanel(graphics, 72, 138, this.game.iconSheet.sprites[35],
                    this.game.iconSheet.images[103], 17);
            } else {
                this.game.drawNumber(graphics, 35, this.countA, 71, 138);
            }
            graphics.drawString("/\u8a66\u5408", 82, 137);
            restoreClip(graphics);
            // Stats are drawn in the order 2, 0, 1, so the stat with id 2 takes the first row at y
            // 153.
            int[] statOrder = { 2, 0, 1 };
            for (int idx = 0; idx < statOrder.length; idx++) {
                int statId = statOrder[idx];
                int y = (idx * 16) + 153;
                graphics.setColor(colorBlue);
                saveClip(graphics, 10);
                graphics.drawString(Unit.statLabels[statId], 19, y);
                restoreClip(graphics);
                int level = Unit.getStatLevel(statId);
                // The raw stat level is scaled before drawing; stat 1 is then drawn as a bar where
                // 0 to 100 maps to 0 to 44 pixels, so 50 fills 22.
                level = Unit.scaleByLevel(level, statId);
                if (statId == 0) {
                    this.game.drawNumberWithAlign(graphics, 35, level, 98, y + 2, 0, 4);
                    graphics.setColor(colorBrown);
                    if (isJapanese()) {
                        graphics.drawString("\u4eba", 112, y - 2 + 4, 4);
                    }
                } else if (statId == 1) {
                    int barWidth = Geometry.interpolate(level, 0, 100, 0, 44, true);
                    graphics.drawImage(this.game.iconSheet.images[129], 60, y + 1, 0, 0, 52, 10);
                    graphics.drawImage(this.game.iconSheet.images[129], 61, y + 2, 1, 10, barWidth, 8);
                } else if (statId == 2) {
                    this.game.drawNumberAligned(graphics, 35, level, 98, y + 1, 4);
                }
            }
            // Next state 0 shows the league name and standing, 1 shows the stage and round; any
            // other value leaves this area blank.
            int matchType = this.gameState2.getNextState();
            if (matchType == 0) {
                League league = this.game.leagues[this.gameState2.cornerCount];
                graphics.setColor(colorBlue);
                if (isJapanese()) {
                    graphics.drawString("\u6240\u5c5e", 123, 84);
                    graphics.drawString("\u30ea\u30fc\u30b0", 123, 103);
                } else {
                    graphics.drawString("\u6240\u5c5e", 120, 84);
                    graphics.drawString("\u30ea\u30fc\u30b0", 120, 103);
                }
                graphics.setColor(colorBrown);
                saveClip(graphics, 10);
                if (isJapanese()) {
                    graphics.drawString(league.name, 193, 84, 2);
                } else {
                    graphics.drawString(league.name, 187, 85, 2);
                }
                restoreClip(graphics);
                if (isJapanese()) {
                    // The offset grows by 8 pixels per digit of the standing in stats[7], so a
                    // two-digit place gives 30 and shifts the number 15 right of 179.
                    int offset = ("" + stats[7]).length() * 8 + 14;
                    this.game.drawNumberWithAlign(graphics, 35, stats[7], 193 - 14 + offset / 2, 104, 0, 4);
                    graphics.setColor(colorBrown);
                    graphics.drawString("\u4f4d", 193 - 12 + offset / 2, 103);
                } else {
                    int offset = ("" + stats[7]).length() * 8 + 4;
                    offset += metrics.stringWidth("\u4f4d");
                    graphics.setColor(colorBrown);
                    graphics.drawString("\u4f4d", 172, 103);
                    this.game.drawNumberWithAlign(graphics, 35, stats[7], 172 + offset, 104, 0, 4);
                }
            } else if (matchType == 1) {
                Stage2 stage = this.game.itemsData[this.gameState2.currentIndex2];
                graphics.setColor(colorBlue);
                if (isJapanese()) {
                    graphics.setColor(colorBrown);
                    graphics.drawString("\u56de\u6226", 164, 103);
                    // The round count is stored from zero and shown plus one.
                    this.game.drawNumberWithAlign(graphics, 35, this.gameState2.count + 1, 162, 104, 0, 4);
                } else {
                    graphics.setColor(colorBrown);
                    graphics.drawString("\u56de\u6226", 141, 103);
                    this.game.drawNumberWithAlign(graphics, 35, this.gameState2.count + 1, 203, 104, 0, 4);
                }
                saveClip(graphics, 10);
                if (isJapanese()) {
                    graphics.drawString(stage.name, 171, 84, 2);
                } else {
                    graphics.drawString(stage.name, 171, 85, 2);
                }
                restoreClip(graphics);
            }
            graphics.setColor(Graphics.color(255, 251, 207));
            graphics.fillRect(119, 125, 107, 54);
            this.gameState2.drawStatsRadar(graphics, 174, 154,
                this.gameState2.barPrimary, this.gameState2.barSecondary);
            int idx = 0;
            // One marker is drawn for each radar axis, centred on the same point (174,154) as the
            // radar.
            while (idx < BoardLayout.offsetTable.length) {
                GameController.drawPanel(graphics,
                    BoardLayout.offsetTable[idx][0] + 174,
                    BoardLayout.offsetTable[idx][1] + 154,
                    this.game.iconSheet.sprites[75],
                    this.game.iconSheet.images[122],
                    idx);
                idx++;
            }
            graphics.setColor(Graphics.color(255, 251, 207));
            graphics.fillRect(119, 181, 107, 20);
            graphics.setColor(colorBlue);
            saveClip(graphics, 10);
            if (isJapanese()) {
                graphics.drawString("\uff81\uff70\uff91\u8a55\u4fa1", 133, 185);
            } else {
                graphics.drawString("\uff81\uff70\uff91\u8a55\u4fa1", 129, 186);
            }
            restoreClip(graphics);
            if (isJapanese()) {
                this.game.drawNumberAligned(graphics, 30, member.rating, 212, 185, 4);
            } else {
                this.game.drawNumberAligned(graphics, 30, member.rating, 214, 185, 4);
            }
            // The total sums all three result counts; index 0 is shown as wins, 2 as losses and 1
            // as draws, so the draw count sits in the middle slot.
            int totalTime = this.gameState2.bonusValues[0] + this.gameState2.bonusValues[1] + this.gameState2.bonusValues[2];
            graphics.setColor(colorBrown);
            saveClip(graphics, 10);
            if (isWideLayout()) {
                graphics.drawString(localizeFormat("<0>\u6226", totalTime), 76, 208, 4);
                graphics.drawString(localizeFormat("<0>\u52dd", this.gameState2.bonusValues[0]), 123, 208, 4);
                graphics.drawString(localizeFormat("<0>\u6557", this.gameState2.bonusValues[2]), 174, 208, 4);
                graphics.drawString(localizeFormat("<0>\u5206", this.gameState2.bonusValues[1]), 217, 208, 4);
            } else {
                graphics.drawString(localizeFormat("<0>\u6226", totalTime), 91, 208, 4);
                graphics.drawString(localizeFormat("<0>\u52dd", this.gameState2.bonusValues[0]), 123, 208, 4);
                graphics.drawString(localizeFormat("<0>\u6557", this.gameState2.bonusValues[2]), 155, 208, 4);
                graphics.drawString(localizeFormat("<0>\u5206", this.gameState2.bonusValues[1]), 187, 208, 4);
            }
            restoreClip(graphics);
            ScreenInfo.commitTouch();
        } else if (this.mode == 68) {
            drawWindow(graphics, 188, 110, "\uff81\uff79\uff6f\uff84\u4ee3\u306e\u5909\u66f4", 5, 5, 20);
            if (isWideLayout()) {
                // Wide layouts show the amount divided by 100 as a signed number; others show the
                // raw value with a unit panel.
                this.game.drawSignedNumber(graphics, 35, this.gameState2.flags / 100, 120, 103, 2, false);
            } else {
                this.game.drawNumberWithAlign(graphics, 31, this.gameState2.flags, 145, 101, 4, 4);
                GameController.drawPanel(graphics, 147, 103, this.game.iconSheet.sprites[35],
                    this.game.iconSheet.images[103], 12);
            }
            // The upper limit rises by 2000 per elapsed step from 3000 and caps at 20000, and is
            // then rounded down to a multiple of 1000, so elapsed 3 gives 9000.
            int maxReward = GameController.min(this.gameState2.elapsed * 2000 + 3000, 20000);
            int interval = maxReward - maxReward % 1000;
            // The increase arrow appears only below the limit and the decrease arrow only above
            // 1000, so the value cannot be stepped outside that range.
            if (this.gameState2.flags < interval) {
                ScreenInfo.addArrowButton(graphics, 18, 75, 107,
                    this.game.iconSheet.sprites[24], 0, 16,
                    ResourceLoader.create().withMargins(60, 5, 30, 30));
            }
            if (this.gameState2.flags > 1000) {
                ScreenInfo.addArrowButton(graphics, 18, 167, 107,
                    this.game.iconSheet.sprites[24], 1, 18,
                    ResourceLoader.create().withMargins(5, 60, 30, 30));
            }
            this.game.drawFrame(graphics, 37, 117, 204, 139);
            graphics.drawImage(this.game.iconSheet.images[172], 37, 128, 0, 0, 16, 21);
            graphics.setColor(colorBrown);
            saveClip(graphics, 10);
            if (isWideLayout()) {
                graphics.drawTextBlock(title, 60, 135);
            } else {
                graphics.drawTextBlock(title, 60, 134);
            }
            restoreClip(graphics);
            drawTitleBar(graphics, "\u6c7a\u5b9a");
            ScreenInfo.addTouchArea(graphics, 2, 95, 155, 50, 16, 131072);
        } else if (this.mode == 69) {
            ScreenInfo res = ScreenInfo.getInstance();
            int scrW = res.getWidth();
            int scrH = res.getHeight();
            int baseX = graphics.getTranslateX();
            int baseY = graphics.getTranslateY();
            // The translate is cleared so the transition covers the whole physical screen, then
            // restored at the end so later drawing keeps its offset.
            graphics.setTranslate(0, 0);
            // countdown picks the transition pattern; each one reads its own column of the fade
            // tables.
            if (this.countdown == 0) {
                int tileW = scrW / fadeVisitors[0];
                for (int row = 0; row < fadeRowCounts[0]; row++) {
                    // Pattern 0 reveals rows top down: row r starts 4r frames late and grows over
                    // 8 frames to its full height, one eighth of the screen.
                    int y = 0 + scrH * row / fadeRowCounts[0];
                    int revealH = Geometry.interpolate(
                        this.frame - (fadePhaseSteps[0] * row),
                        0, fadeColTotals[0], 0, scrH / fadeRowCounts[0], true);
                    for (int col = 0; col < fadeVisitors[0]; col++) {
                        int x = 0 + scrW * col / fadeVisitors[0];
                        // The source x is taken modulo 120 so the pattern image tiles across the
                        // screen.
                        graphics.drawImage(this.game.iconSheet.images[89], x, y,
                            x % 120, 0, tileW, revealH);
                    }
                }
            }
            if (this.countdown == 1) {
                // Pattern 1 uses 40-pixel bands with one extra so a partial last band is covered;
                // the last band is clipped to the remaining height.
                int runs = scrH / 40 + 1;
                for (int run = 0; run < runs; run++) {
                    int y = 0 + run * 40;
                    int revealH = GameController.min(40, scrH - y);
                    for (int col = 0; col < fadeVisitors[1]; col++) {
                        int x = 0 + scrW * col / fadeVisitors[1];
                        // Each of the 20 columns starts one frame after the previous and widens
                        // over 35 frames.
                        int distance = this.frame - (fadePhaseSteps[1] * col);
                        int revealW = Geometry.interpolate(
                            distance, 0, fadeColTotals[1], 0, scrW / fadeVisitors[1], true);
                        graphics.drawImage(this.game.iconSheet.images[89], x, y,
                            x % 120, 0, revealW, revealH);
                    }
                }
            }
            if (this.countdown == 2) {
                int tileCols = res.getWidth() / 20 + 1;
                int tileRows = res.getHeight() / 20 + 1;
                for (int row = 0; row < tileRows; row++) {
                    int y = 0 + row * 20;
                    for (int col = 0; col < tileCols; col++) {
                        int x = 0 + col * 20;
                        // Pattern 2 grows 20-pixel squares diagonally: a tile at row r and column
                        // c starts 2(r+c) frames late and reaches full size 8 frames later.
                        int distance = this.frame - ((fadePhaseSteps[2] * row)
                            + (fadePhaseSteps[2] * col));
                        int revealW = Geometry.interpolate(distance, 0, fadeColTotals[2], 0, 20, true);
                        int revealH = Geometry.interpolate(distance, 0, fadeColTotals[2], 0, 20, true);
                        graphics.drawImage(this.game.iconSheet.images[89], x, y,
                            x % 120, y % 40, revealW, revealH);
                    }
                }
            }
            graphics.setTranslate(baseX, baseY);
        } else if (this.mode == 71) {
            this.game.drawCenteredMessage(graphics, 228, 176, "\u65b0\u30c1\u30fc\u30e0\u60c5\u5831\u767b\u9332");
            this.game.drawFrame(graphics, 12, 52, 227, 185);
            Member member = this.game.tools[0];
            graphics.setColor(colorBlue);
            graphics.drawString("\u30c1\u30fc\u30e0\u306e\u540d\u524d", 22, 73);
            graphics.drawString("\u77ed\u7e2e\u540d(4\u6587\u5b57)", 22, 93);
            graphics.drawString("\uff95\uff86\uff8c\uff6b\uff70\uff91\uff76\uff97\uff70", 22, 113);
            graphics.setColor(colorGold);
            if (this.selectedIndex2 == 0) {
                graphics.fillRect(135, 72, 76, 16);
            } else if (this.selectedIndex2 == 1) {
                graphics.fillRect(135, 92, 76, 16);
            } else if (this.selectedIndex2 == 2) {
                graphics.fillRect(135, 112, 76, 16);
            }
            ScreenInfo.addTouchArea(graphics, 11, 125, 72, 96, 16, 131072);
            ScreenInfo.addTouchArea(graphics, 11, 125, 92, 96, 16, 131073);
            ScreenInfo.addTouchArea(graphics, 11, 125, 112, 96, 16, 131074);
            ScreenInfo.addArrowButton(graphics, 18, 124, 119,
                this.game.iconSheet.sprites[24], 0, 16,
                ResourceLoader.create().withMargins(30, 5, 20, 20));
            ScreenInfo.addArrowButton(graphics, 18, 216, 119,
                this.game.iconSheet.sprites[24], 1, 18,
                ResourceLoader.create().withMargins(5, 20, 20, 20));
            // A selectedIndex2 of 3 means the apply button is focused, so the side cursor is
            // hidden and the button is highlighted instead.
            if (this.selectedIndex2 != 3) {
                this.game.iconSheet.sprites[60].draw(graphics, 131, this.selectedIndex2 * 20 + 82,
                    this.game.iconSheet.images);
            }
            graphics.setColor(colorBrown);
            graphics.drawString(member.name, 169, 73, 2);
            graphics.drawString(member.shortName, 169, 93, 2);
            // The skill label and its 15-pixel icon are centred together on x 169.
            int textW = graphics.getTextMetrics().stringWidth(skillLabels[this.gameState2.defense]) + 15;
            GameController.drawPanel(graphics, 169 - textW / 2, 114,
                this.game.iconSheet.sprites[28], this.game.iconSheet.images[33], this.gameState2.defense);
            graphics.drawString(skillLabels[this.gameState2.defense], 169 - textW / 2 + 15, 113);
            graphics.setClip(14, 134, 211, 60);
            GameController.drawPanel(graphics, 0, 134, this.game.iconSheet.sprites[32], this.game.iconSheet.images[34], 0);
            GameController.drawPanel(graphics, 120, 134, this.game.iconSheet.sprites[32], this.game.iconSheet.images[34], 0);
            GameController.drawPanel(graphics, 0, 161, this.game.iconSheet.sprites[33], this.game.iconSheet.images[35], 0);
            GameController.drawPanel(graphics, 120, 161, this.game.iconSheet.sprites[33], this.game.iconSheet.images[35], 0);
            graphics.clearClip();
            graphics.setColor(Graphics.color(213, 232, 220));
            graphics.drawRect(14, 134, 210, 59);
            graphics.drawRect(15, 135, 208, 57);
            for (int row = 0; row < 5; row++) {
                int x = row * 19 + 82;
                // The five preview figures use players 22 to 26; only the first gets the extra
                // pose arguments.
                Player player = this.game.players[row + 22];
                GameController.drawPanel(graphics, x - 1, 185, this.game.iconSheet.sprites[0],
                    this.game.iconSheet.images[2], 4);
                if (row == 0) {
                    // The pose frame cycles 0 to 3, changing every 5 frames.
                    this.gameState2.setPose(0, this.gameState2.defense, player.appearance, this.frame % 20 / 5, 1, 0, -1);
                } else {
                    this.gameState2.setPose(0, this.gameState2.defense, player.appearance, this.frame % 20 / 5, 1);
                }
                this.gameState2.drawPose(graphics, x, 184);
            }
            if (this.selectedIndex2 == 3) {
                graphics.setColor(colorGold);
                graphics.fillRect(78, 200, 84, 16);
            }
            ScreenInfo.addTouchArea(graphics, 11, 68, 200, 104, 16, 131075);
            graphics.setColor(colorBlue);
            graphics.drawString("\u52a0\u76df\u7533\u8acb\u3059\u308b", 120, 202, 2);
            if (this.selectedIndex2 == 3) {
                this.game.iconSheet.sprites[60].draw(graphics, 74, 209, this.game.iconSheet.images);
            }
            graphics.setClip(0, 198, 240, 20);
            drawTile(graphics, 172, 0, 0, this.frame, 26, 226);
            drawTile(graphics, 171, 0, 1, this.frame, 212, 226);
            graphics.clearClip();
        } else if (this.mode == 72) {
            this.game.drawCenteredMessage(graphics, 210, 110, "\u9078\u624b\u306e\u89e3\u96c7");

            this.game.drawFrame(graphics, 26, 90, 213, 148);
            graphics.setColor(colorBrown);
            graphics.drawString("\u9078\u624b\u3092\u89e3\u96c7\u3057\u307e\u3059\u304b", 120, 116, 2);
            // The fire dialog shows the current roster size against a fixed maximum of 30.
            graphics.drawString(localizeFormat("\u73fe\u5728  <0> /30\u540d", this.gameState2.cards.size()),
                120, 132, 2);
            if (this.selectedIndex2 == 0) {
                graphics.setColor(colorGold);
                graphics.fillRect(54, 162, 58, 16);
                this.game.iconSheet.sprites[60].draw(graphics, 50, 171, this.game.iconSheet.images);
            } else {
                graphics.setColor(colorGold);
                graphics.fillRect(127, 162, 58, 16);
                this.game.iconSheet.sprites[60].draw(graphics, 123, 171, this.game.iconSheet.images);
            }
            graphics.setColor(colorBrown);
            graphics.drawString("\u306f\u3044", 71, 164);
            graphics.setColor(colorBrown);
            graphics.drawString("\u3044\u3044\u3048", 138, 164);
            // Touch id 131072 is yes and 131073 is no, matching selectedIndex2 0 and 1.
            ScreenInfo.addTouchArea(graphics, 3, -4, 82, 168, 176, 131072);
            ScreenInfo.addTouchArea(graphics, 3, 86, 82, 168, 176, 131073);
        } else if (this.mode == 74) {
            this.game.drawCenteredMessage(graphics, 228, 176,
                localizeFormat("\u53ce\u652f\u60c5\u5831 <0>/2", this.pageIndex + 1));

            this.game.drawFrame(graphics, 12, 69, 227, 190);
            ScreenInfo.drawArrow(graphics, 44 - this.frame % 20 / 5, 51,
                this.game.iconSheet.sprites[24], 0, 16);
            ScreenInfo.drawArrow(graphics, this.frame % 20 / 5 + 193, 51,
                this.game.iconSheet.sprites[24], 1, 18);
            graphics.setColor(colorBrown);
            if (this.pageIndex == 0) {
                graphics.drawString("\u6708\u9593", 28, 65);
            } else {
                graphics.drawString("\u5e74\u9593", 28, 65);
            }
            graphics.setColor(colorGray);
            if (isWideLayout()) {
                graphics.drawString("\u53ce\u5165", 102, 65);
                graphics.drawString("\u652f\u51fa", 168, 65);
            } else {
                graphics.drawString("\u53ce\u5165", 121, 65);
                graphics.drawString("\u652f\u51fa", 194, 65);
            }
            int totalEarn = 0;
            int idx = 0;
            // Index 4 is taken as the last category, so it gets no separator line below it.
            for (; idx < BoardLayout.categoryNames.length; idx++) {
                int y = (idx * 18) + 90;
                graphics.setColor(colorBrown);
                graphics.drawString(BoardLayout.categoryNames[idx], 22, y);
                if (idx != 4) {
                    graphics.setColor(Graphics.color(199, 223, 148));
                    graphics.drawLine(22, y + 12 + 2, 220, y + 12 + 2);
                }
                graphics.setColor(colorBlue);
                int income;
                // Page 0 shows the current month from calendar[2]; page 1 adds all 12 months, with
                // index 0 as income and 1 as expense.
                if (this.pageIndex == 0) {
                    income = this.gameState2.counters2[this.game.runState.calendar[2]][idx][0];
                } else {
                    income = 0;
                    for (int month = 0; month < 12; month++) {
                        income = this.gameState2.counters2[month][idx][0] + income;
                    }
                }
                graphics.drawString(formatMoney("\u4e07", income), 143, y, 4);
                graphics.setColor(colorOrange);
                int expense;
                if (this.pageIndex == 0) {
                    expense = this.gameState2.counters2[this.game.runState.calendar[2]][idx][1];
                } else {
                    expense = 0;
                    for (int month = 0; month < 12; month++) {
                        expense = this.gameState2.counters2[month][idx][1] + expense;
                    }
                }
                graphics.drawString(formatMoney("\u4e07", expense), 216, y, 4);
                // Profit is income minus expense summed over all categories and is drawn orange
                // when negative.
                totalEarn += income - expense;
            }
            graphics.setColor(Graphics.color(146, 184, 247));
            graphics.drawLine(22, 180, 220, 180);
            graphics.setColor(colorBrown);
            graphics.drawString("\u5229\u76ca", 22, 184);
            if (totalEarn >= 0) {
                graphics.setColor(colorBlue);
            } else {
                graphics.setColor(colorOrange);
            }
            graphics.drawString(formatMoney("\u4e07", totalEarn), 216, 184, 4);
            graphics.setClip(0, 201, 240, 17);
            drawTile(graphics, 172, 0, 0, this.frame, 30, 229);
            drawTile(graphics, 171, 0, 1, this.frame, 209, 229);
            graphics.clearClip();
            graphics.setColor(colorBlue);
            graphics.drawString("\u89b3\u5ba2\u6570", 55, 204);
            int mood = 0;
            if (this.pageIndex == 0) {
                mood = this.gameState2.moodValues[this.game.runState.calendar[2]];
            } else {
                // The yearly attendance sums every month in moodValues rather than a fixed 12.
                for (int month = 0; month < this.gameState2.moodValues.length; month++) {
                    mood += this.gameState2.moodValues[month];
                }
            }
            this.game.drawNumberWithAlign(graphics, 78, mood, 179, 205, 0, 4);
            GameController.drawPanel(graphics, 181, 206, this.game.iconSheet.sprites[78],
                this.game.iconSheet.images[105], 18);
            ScreenInfo.setTouchMargin(ResourceLoader.create(2));
        } else if (this.mode == 75 || this.mode == 76) {

            int alpha = 0;
            if (this.mode == 75) {
                // Darken the screen towards black.
                alpha = Geometry.interpolate(this.frame, 0, fadeSteps, 0, 255, true);
            } else if (this.mode == 76) {
                // Lighten the screen back from black.
                alpha = Geometry.interpolate(this.frame, 0, fadeSteps, 0xff, 0, true);
            }
            // At alpha 0 nothing is drawn, so a finished fade-in costs no fill; the colour is
            // reset to opaque black afterwards.
            if (alpha > 0) {
                ScreenInfo screen2 = ScreenInfo.getInstance();
                graphics.setColor(Graphics.color(0, 0, 0, alpha));
                graphics.fillRect(0, 0, screen2.getWidth(), screen2.getHeight());
                graphics.setColor(Graphics.color(0, 0, 0));
            }
        } else if (this.mode == 77) {
            this.game.drawCenteredMessage(graphics, 228, 176, "\u30af\u30e9\u30d6\u306e\u6b74\u53f2");
            this.game.drawFrame(graphics, 12, 51, 227, 205);
            // At most 9 entries are drawn, starting at scrollOffset.
            for (int index = this.scrollOffset; index < this.listItems.size(); index++) {
                int row = index - this.scrollOffset;
                if (row >= 9) {
                    break;
                }
                int y = row * 16 + 67;
                HistoryEntry entry = (HistoryEntry) this.listItems.elementAt(index);
                graphics.setColor(Graphics.color(222, 234, 225));
                graphics.drawLine(14, y, 224, y);
                graphics.drawLine(14, y + 16, 224, y + 16);
                if (index == this.selectedIndex2) {
                    graphics.setColor(colorGold);
                    graphics.fillRect(15, y + 1, 209, 15);
                }
                // The touch id carries the entry index in its low bits with 0x20000 set, so a
                // tapped row maps straight back to its list index.
                ScreenInfo.addTouchArea(graphics, 11, 14, y, 209, 15, 0x20000 | index,
                    ResourceLoader.create(16).withMargins(30, 0, 0, 0));
                if (entry.status == 1) {
                    graphics.drawImage(this.game.iconSheet.images[178], 16, y + 1);
                    // Dates are stored from zero and shown plus one; Japanese puts the year word
                    // after the year number, others put it before.
                    String date = isJapanese()
                        ? entry.date[0] + 1 + localize("\u5e74") + (entry.date[1] + 1) + "/" + (entry.date[2] + 1)
                        : localize("\u5e74") + (entry.date[0] + 1) + "/" + (entry.date[1] + 1) + "/" + (entry.date[2] + 1);
                    graphics.setColor(colorBlue);
                    graphics.drawString(date, 85, y + 3, 4);
                    graphics.setColor(colorBrown);
                    saveClip(graphics, 10);
                    if (isWideLayout()) {
                        graphics.drawString(entry.text, 94, y + 3 + 1);
                    } else {
                        graphics.drawString(entry.text, 94, y + 3);
                    }
                    restoreClip(graphics);
                    if (isJapanese()) {
                        graphics.setColor(colorBlue);
                        graphics.drawString("\u9054\u6210", 204, y + 3, 2);
                    }
                } else {
                    graphics.setColor(colorGray);
                    graphics.drawString("--\u5e74--/-", 85, y + 3, 4);
                    graphics.drawString("\uff1f\uff1f\uff1f\uff1f", 98, y + 3);
                    saveClip(graphics, 10);
                    if (!isWideLayout()) {
                        graphics.drawString("\u672a\u9054\u6210", 202, y + 3, 2);
                    }
                    restoreClip(graphics);
                }
                if (index == this.selectedIndex2) {
                    this.game.iconSheet.sprites[60].draw(graphics, 15, y + 9, this.game.iconSheet.images);
                }
            }
            graphics.setColor(Graphics.color(222, 234, 225));
            graphics.drawLine(90, 68, 90, 210);
            // The bar gets the last index, size minus one, as its range, with 9 rows visible.
            GameController.drawScrollBar(graphics, 228, 62, 154, this.listItems.size() - 1, 9);
        } else if (this.mode == 78) {
            drawSummaryScreen(graphics, this.frame);
            ScreenInfo.commitTouch();
        } else if (this.mode == 79) {
            drawMatchScreen(graphics, this.frame);
            ScreenInfo.commitTouch();
        }
    }

}

package app.form;

import app.model.Facility;
import app.model.TrainingRecord;
import app.model.Player;
import app.model.Trainee;
import app.model.FoodRecord;
import app.model.Stage;
import app.formation.BoardLayout;
import formation.Tween;
import game.GameController;
import screen.ScreenInfo;
import java.util.Vector;

import kairo.android.ui.Graphics;
import kairo.android.ui.ClipStack;
import kairo.android.touch.TouchOption;
import kairo.android.util.Platform;

public final class SubForm extends BaseForm {
    public static final int colorBrown = Graphics.rgb(92, 51, 31);
    public static final int colorPale = Graphics.rgb(255, 227, 217);
    public static final int colorOrange = Graphics.rgb(255, 100, 25);
    public static final int colorBlue = Graphics.rgb(0, 100, 255);
    public static final int colorGold = Graphics.rgb(255, 187, 76);
    private static final int[] bulletSizes = {7, 13, 25};

    private static final int[] graphThresholds = {5, 25};
    public static final int[] levelThresholdsB = {5, 130, 145, 150, 170, 175};
    public static final int[] STAGE_THRESHOLDS = {5, 109, 119, 131, 141};
    private static int[] animOffsets = new int[3];
    public int pageIndex;
    public int selectedIndex2;
    public int mode;
    private BoardLayout gameState2;
    private int scrollOffset;
    private Facility dataA;
    private Vector listItems;
    public int frame;
    public int progress;
    public int pendingIndex = -1;

    public int fadeCounter = 0;

    /**
     * Draws the sub-screen picked by mode (44, 45, 46, 48 to 53); any other mode is passed to
     * drawOtherScreen. Each branch reads shared state (frame, progress, selectedIndex2, pageIndex,
     * scrollOffset, listItems, gameState2), and that state must already fit the mode, because
     * several branches index arrays and lists with it unchecked.
     */
    private void drawScreen3(Graphics graphics) {
        graphics.getFont();
        if (mode == 44) {
            game.drawCenteredMessage(graphics, 228, 176, "スポンサー交渉");
            game.drawFrame(graphics, 12, 136, 227, 205);
            Facility facility = dataA;
            graphics.drawImage(game.buttonSheet.images[7], 30, 64);
            graphics.drawImage(game.buttonSheet.images[8], 16, 70);
            drawAnimation(graphics, 172, 0, 0, frame, 42, 133);
            drawAnimation(graphics, 171, 0, 0, frame, 60, 133);

            // The dialog, tier value and result are all sampled on the frame offset from
            // STAGE_THRESHOLDS[0], over a span of STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0] (109 -
            // 5 = 104) frames, so the three stay in step with the progress bar below.
            int[] pick = BoardLayout.pickSlot(frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]);
            // Only a first element of exactly 1 means a balloon is shown; its other two elements
            // select the row and column of dialogTexts.
            if (pick[0] == 1) {
                String text = BoardLayout.dialogTexts[pick[1]][pick[2]];
                pushFont(graphics, 10);
                drawBalloon(graphics, text, 49, 94, graphics.getFont().stringWidth(text), colorBlue);
                popFont(graphics);
            }

            graphics.drawImage(game.buttonSheet.images[8], 155, 70);
            Facility.drawIcon(graphics, facility.iconId, 190, 133);

            int valueB = BoardLayout.tierValue(frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]);
            // The compact and alt layouts each place the value box and its two end frames
            // differently. When neither is set, the value box is not drawn at all.
            if (isCompactLayout()) {
                drawTextBox(graphics, "", 189, 94, -1);
                game.drawPanelFrames(graphics, 159, 89, game.iconSheet.sprites[90], game.iconSheet.images[131], 0);
                game.drawPanelFrames(graphics, 210, 89, game.iconSheet.sprites[90], game.iconSheet.images[131], 1);
                game.drawNumberAligned(graphics, 78, (long) valueB, 208, 89, 4);
            } else if (isAltLayout()) {

                drawTextBox(graphics, "", 189, 94, 70);
                game.drawPanelFrames(graphics, 153, 89, game.iconSheet.sprites[90], game.iconSheet.images[131], 0);
                game.drawPanelFrames(graphics, 216, 89, game.iconSheet.sprites[90], game.iconSheet.images[131], 1);
                    game.drawNumberAligned(graphics, 78, (long) valueB, 214, 89, 4);
            }

            int[] pick1 = BoardLayout.pickResult(frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]);
            // A first element of 0 means no result at this frame; 2 picks the bobbing highlighted
            // style, and any other positive value picks the plain one.
            if (pick1[0] > 0) {
                int imageId = 78;
                int imageId2;
                int phaseScore;
                if (pick1[0] == 2) {
                    // This bobs the number: (frame % 8) / 4 is 0 for four frames and 1 for the
                    // next four, so the offset switches between 0 and -2 every four frames.
                    phaseScore = (frame % 8) / 4 * -2;
                    imageId = 35;
                    imageId2 = 103;
                } else {
                    imageId2 = 105;
                    phaseScore = 0;
                }
                // The icon's x is derived from the digit text width, scaled by 8/6 and padded by
                // 10, so the icon stays left of the right-aligned number. For a text 12 wide:
                // 12*8/6 + 10 = 26, so the icon sits at 182.
                int damage = graphics.getFont().stringWidth("" + pick1[1]) * 8 / 6 + 8 + 2;
                game.drawNumberAligned(graphics, imageId, (long) pick1[1], 208, phaseScore + 70, 4);
                game.drawPanelFrames(graphics, 208 - damage, phaseScore + 70, game.iconSheet.sprites[imageId], game.iconSheet.images[imageId2], 14);
            }

            // While negotiating (before STAGE_THRESHOLDS[1]) the facility name is shown; after
            // that the rating label is revealed through a clip that grows from 0 to 12 px between
            // thresholds 2 and 3.
            if (frame < STAGE_THRESHOLDS[1]) {
                graphics.setColor(colorBrown);
                graphics.drawStringAligned(localizeReplace("<0>と交渉中", facility.name), 120, 153, 2);
            } else {
                graphics.clipRect(0, 153, 240, Tween.interpolate(frame, STAGE_THRESHOLDS[2], STAGE_THRESHOLDS[3], 0, 12, true));
                String text = BoardLayout.ratingLabel(BoardLayout.statTotals[3]);
                // A total below 100 is drawn brown; 100 and above are drawn blue.
                if (BoardLayout.statTotals[3] < 100) {
                    graphics.setColor(colorBrown);
                } else {
                    graphics.setColor(colorBlue);
                }
                graphics.drawStringAligned(text, 120, 153, 2);
                graphics.restoreClip();
            }
            // The bar fills 0 to 156 px over the same frame span the dialog uses, and sits inside
            // a 158 px black slot with a 1 px border.
            int barWidth = Tween.interpolate(frame, STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1], 0, 156, true);
            graphics.setColor(Graphics.rgb(0, 0, 0));
            graphics.fillRect(41, 170, 158, 10);
            graphics.setColor(Graphics.rgb(115, 175, 188));

            graphics.drawRect(41, 170, 157, 9);
 graphics.setColor(Graphics.rgb(0, 254, 0));
            graphics.fillRect(42, 171, barWidth, 8);
            // The clip limits the y range to 186..205, so each flag icon is hidden while its
            // offset is -20 (y 186 and above is hidden only once it drops below) and slides up
            // into view.
            graphics.clipRect(0, 186, 240, 20);
            for (int i = 0; i < BoardLayout.flagRolls.length; i++) {
                int baseResult = BoardLayout.flagRolls[i];
                // Each flag appears once the bar reaches its percentage of the span, 5 frames
                // early. For 50% that is 104*50/100 + 5 - 5 = 52; the icon then slides from -20 to
                // 0 over the next 10 frames.
                int thetaMedian = (STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) * BoardLayout.basePercents[i] / 100 + STAGE_THRESHOLDS[0] - 5;
                int offsetY = Tween.interpolate(frame - thetaMedian, 0, 10, -20, 0, true);
                game.drawPanelFrames(graphics, 70+ i * 50, 206 + offsetY, game.iconSheet.sprites[97], game.iconSheet.images[175], baseResult);

            }
            graphics.restoreClip();
            ScreenInfo.update();
        } else if (mode == 45) {
            game.drawCenteredMessage(graphics, 228, 191, "特別な練習");
            game.drawFrame(graphics, 12, 129, 227, 213);
            graphics.drawImage(game.buttonSheet.images[11], 30, 57);
            // A counter of -1 marks an empty slot. Any other value indexes game.players directly,
            // so it must be a valid player index.
            for (int i = 0; i < TrainingRecord.counters.length; i++) {
                int x = (i * 54) + 66;
                if (TrainingRecord.counters[i] == -1) {
                    game.drawPanelFrames(graphics, x, 126, game.iconSheet.sprites[92], game.iconSheet.images[167], 1);
                } else {
                    Player entryB = game.players[TrainingRecord.counters[i]];
                    game.drawPanelFrames(graphics, x, 126, game.iconSheet.sprites[92], game.iconSheet.images[167], 0);

                    // The walk pose cycles through 0..3 and changes every 5 frames.
                    int viewDir4 = (frame % 20) / 5;
                    gameState2.setDisplayWithDefaults(0, gameState2.defense, entryB.weight, viewDir4, 1);
                    gameState2.drawHud(graphics, x, 122);

                    // Only the first 11 entries of gameState2.cards count as regular and show
                    // their own valueScore badge. Everyone else, including players not in the list
                    // (indexOf -1 is also < 11), is regular here; only indexes 11 and up show
                    // badge 4.
                    boolean regular = gameState2.cards.indexOf(entryB) < 11;
                    if (regular) {
                        game.drawPanelFrames(graphics, x - 10, 125, game.iconSheet.sprites[47], game.iconSheet.images[51], entryB.valueScore);
                    } else {
                        game.drawPanelFrames(graphics, x - 10, 125, game.iconSheet.sprites[47], game.iconSheet.images[51], 4);
                    }
                }
                if (this.selectedIndex2 == i) {
                    gameState2.drawPanelAt(graphics, x - 16, 94, frame, 31, 31);
                }
                // The touch id packs 2 in the upper 16 bits (131072 = 2 << 16) and the slot index
                // in the low bits. That is the same form the training and execute rows use with
                // ids 3 and 4.
                ScreenInfo.addTouchArea(graphics, 3, (x - 16) - 30, 79, 92, 62, 131072 | i);
            }

            graphics.setColor(Graphics.rgb(222, 234, 225));
            graphics.drawLine(14, 170, 224, 170);
            graphics.drawLine(14, 195, 224, 195);


            // This is a second pass over the slots, so the name row's highlight and arrows are
            // drawn after the separator lines and stay on top of them.
            for (int i = 0; i < TrainingRecord.counters.length; i++) {
                int x = (54 * i) + 66;
                if (this.selectedIndex2 == i) {
                    graphics.setColor(colorGold);
                    graphics.fillRect(x - 20, 144 + 4, 40, 25 - 8);
                    game.drawPanelFrames(graphics, x - 20 - 5, 156, game.iconSheet.sprites[24], game.iconSheet.images[27], 0);
                    game.drawPanelFrames(graphics, x + 20 + 5, 156, game.iconSheet.sprites[24], game.iconSheet.images[27], 1);
                }

                ScreenInfo.addTouchArea(graphics, 3, (x - 20) - 25, 145, 90, 23, 131072 | i);
                graphics.setColor(colorBrown);
                if (TrainingRecord.counters[i] == -1) {
                    graphics.drawStringAligned("---", x, 144 + 6, 2);
                } else {
                    Player entryB = game.players[TrainingRecord.counters[i]];

                    pushFont(graphics, 10);
                    if (isAltLayout()) {
                        graphics.drawStringAligned(entryB.name, x, 144 + 7, 2);
                    } else {
                        graphics.drawStringAligned(entryB.name, x, 144 + 6, 2);
                    }
                    popFont(graphics);
                }

            }

            // selectedIndex2 values 0..2 are the slots, 3 is the training row and 4 is the execute
            // button.
            if (selectedIndex2 == 3) {
                graphics.setColor(colorGold);
                 if (isAltLayout()) {
                    graphics.fillRect(63, 175, 93, 16);
                 } else {
                    graphics.fillRect(63, 175, 85, 16);
                 }
            }

            ScreenInfo.addTouchArea(graphics, 2, 40, 175, 160, 16, (2 << 16) | 3);
            // TrainingRecord.counter must be a valid index into game.shopsData.
            TrainingRecord record = game.shopsData[TrainingRecord.counter];

            graphics.setColor(colorBlue);

            pushFont(graphics, 10);
            graphics.drawString("ﾄﾚｰﾆﾝｸﾞ", 20, 177);
            popFont(graphics);
            graphics.setColor(colorBrown);
            if (isAltLayout()) {
                graphics.drawStringAligned(record.name, 110, 177, 2);
            } else {
                graphics.drawStringAligned(record.name, 106, 177, 2);
            }

            int x = 152;
            if (isAltLayout()) {
                x = 159;
            }

            game.drawPanelFrames(graphics, x, 175, game.iconSheet.sprites[83], game.iconSheet.images[94], record.rewardA);
            // The cost number's color depends on isAtLeast: image set 35 is used when the check
            // passes and 91 when it fails.
            if (gameState2.isAtLeast(record.rewardA, record.rewardB)) {
                game.drawNumberAligned(graphics, 35, record.rewardB, x + 41, 178, 4);
            } else {
                game.drawNumberAligned(graphics, 91, record.rewardB, x + 41, 178, 4);
            }

            graphics.setColor(Graphics.rgb(151, 151, 152));
            pushFont(graphics, 10);
            if (isAltLayout()) {
                // The x += 43 both places the label and leaves x moved; x is not read again after
                // this point.
                graphics.drawString("消費", x += 43, 177 + 2);
            } else {
                graphics.drawString("消費", x += 43, 177);
            }
            popFont(graphics);

            if (selectedIndex2 == 4) {
                graphics.setColor(colorGold);
                graphics.fillRect(90, 200, 60, 16);

            }

            ScreenInfo.addTouchArea(graphics, 2, 40, 200, 160, 16, (2 << 16) | 4);

            graphics.setColor(colorBrown);
            graphics.drawStringAligned("実行する", 120, 200 + 2, 2);
            if (selectedIndex2 == 4) {
                game.iconSheet.sprites[60].draw(graphics, 86, 209, game.iconSheet.images);
            }
        } else if (mode == 46) {
            // The page count is ((size - 1) / 5) + 1, which gives 1 for 1..5 items and 2 for
            // 6..10. An empty list would give 1 page, but the detail lookup below would then fail.
            game.drawCenteredMessage(graphics, 223, 182, localize("練習リスト") + " " + (pageIndex + 1) + "/" + (((listItems.size() - 1) / 5) + 1));
            if (pageIndex > 0) {
                ScreenInfo.addArrow(graphics, 44 - (frame % 20) / 5, 47, game.iconSheet.sprites[24], 0, 16);
            }
            // The right arrow shows only while a later page exists; for 7 items, (7-1)/5 = 1, so
            // it shows on page 0 only.
            if (pageIndex < (listItems.size() - 1) / 5) {
                ScreenInfo.addArrow(graphics, 193 + (frame % 20) / 5, 47, game.iconSheet.sprites[24], 1, 18);
            }
            graphics.setColor(colorBlue);
            graphics.drawString("名前", 52, 60);
            graphics.drawStringAligned("消費ﾎﾟｲﾝﾄ", 208, 60, 4);

            game.drawFrame(graphics, 14, 63, 222, 155);
            graphics.setColor(colorBrown);


            // The loop walks the list from the page start and stops after five rows or at the list
            // end, so a short last page draws fewer rows.
            for (int i = pageIndex * 5; i < listItems.size(); i++) {
                int rowOnPage = i - (pageIndex * 5);
                if (rowOnPage >= 5) {
                    break;
                }
                TrainingRecord record = (TrainingRecord) listItems.elementAt(i);
                int y = (rowOnPage * 17) + 78;
                drawRowMark(graphics, record.costA, y);

                // selectedIndex2 is relative to the page here, unlike mode 53, where it is an
                // absolute list index.
                if (i == (selectedIndex2 + (pageIndex * 5))) {
                    graphics.setColor(Graphics.rgb(247, 203, 125));
                    graphics.fillRect(41, y, 176, 16);
                }
                ScreenInfo.addTouchAreaWithOption(graphics, 11, 23, y, 192, 16, 131072 | rowOnPage,
                        TouchOption.of(16).withBounds(30, 0, 0, 0));
                graphics.setColor(colorBrown);
                graphics.drawString(record.name, 41, y + 2);
                game.drawPanelFrames(graphics, 161, y + 1, game.iconSheet.sprites[83], game.iconSheet.images[94], record.rewardA);
                if (gameState2.isAtLeast(record.rewardA, record.rewardB)) {
                    game.drawNumberAligned(graphics, 35, record.rewardB, 207, y + 4, 4);
                } else {
                    game.drawNumberAligned(graphics, 91, record.rewardB, 207, y + 4, 4);
                }
                if (record.isTrained()) {
                    drawSprite(graphics, 18, y + 2, frame);
                }
                if (i == (selectedIndex2 + (pageIndex * 5))) {
                    game.iconSheet.sprites[60].draw(graphics, 17, y + 9, game.iconSheet.images);
                }
            }

            game.drawFrame(graphics, 14, 159, 222, 204);

            // The selected row must exist on the current page. When the cursor lands past the end
            // of a short last page, elementAt throws.
            TrainingRecord record = (TrainingRecord) listItems.elementAt(selectedIndex2 + (pageIndex * 5));
            // There are five cells in a grid. i / 2 picks the x column and i % 2 picks the y row,
            // so the order is 0:(0,0), 1:(0,1), 2:(1,0), 3:(1,1), 4:(2,0).
            for (int i = 0; i < 5; i++) {
                int row = i / 2;
                int x = (row * 67) + 49;
                int col = i % 2;
                int y = (col * 21) + 173;
                graphics.setColor(Graphics.rgb(197, 255, 183));
                graphics.fillRect(x, y, 34, 18);
                // The grade uses the integer mean of the table's two columns; a mean of 0 or less
                // draws no grade.
                int average = (record.trainingTable[i][0] + record.trainingTable[i][1]) / 2;
                if (average > 0) {
                    drawGrade(graphics, x + 4, y + 5, TrainingRecord.tierOf(average));
                }
                game.drawPanelFrames(graphics, x - 28, y + 3, game.iconSheet.sprites[75], game.iconSheet.images[122], i);

            }
        } else if (mode == 48) {
            // nothing is drawn in this mode
        } else if (mode == 49) {
            game.drawCenteredMessage(graphics, 228, 176, "特別な練習");
            game.drawFrame(graphics, 12, 136, 227, 205);
            TrainingRecord record = game.shopsData[TrainingRecord.counter];

            // These are per-stat label width offsets used to center the stat icons; there are five
            // of them, one per stat, matching the five stats the loop below colors.
            int[] hg = new int[]{8, 11, 13, 9, 11};

            graphics.drawImage(game.buttonSheet.images[11], 30, 64);

            for (int i = 0; i < TrainingRecord.counters.length; i++) {
                int x = (i * 54) + 66;
                if (TrainingRecord.counters[i] != -1) {
                    Player player = game.players[TrainingRecord.counters[i]];
                    int totalDevelop = 0;
                    int textIndex2 = 0;
                    int offsetY = 0;
                    // Before levelThresholdsB[2] (145) the avatar offsets come from computeResult,
                    // which writes into the shared animOffsets array; from then on they stay at
                    // rest (0).
                    if (progress < levelThresholdsB[2]) {
                        computeResult(progress, record.costB);
                        totalDevelop = animOffsets[0];
                        textIndex2 = animOffsets[2];
                        offsetY = animOffsets[1];
                    }

                    game.drawPanelFrames(graphics,
                            x,
                            130,
                            game.iconSheet.sprites[0], game.iconSheet.images[2], 4
                            );
                    gameState2.setDisplayWithDefaults(totalDevelop, gameState2.defense, player.weight, textIndex2, 1);
                    gameState2.drawHud(graphics, x, 129 + offsetY);

                    if (progress >= levelThresholdsB[0] && progress < levelThresholdsB[1]) {

                        // The preview cycles through stats every 25 progress steps. s picks the
                        // stat, and the remainder drives the fade-in: the box appears at 5, and
                        // the digits slide up between 7 and 13.
                        int viewScore = progress - levelThresholdsB[0];
                        int s = viewScore / 25;
                        viewScore = viewScore % 25;
                        int nextY = x -  13;
                        if (viewScore >= graphThresholds[0]) {
                            graphics.setColor(Graphics.rgb(214, 236, 244));
                            graphics.drawRect(nextY, 87, 30, 12);
                            graphics.setColor(Graphics.rgb(255, 255, 223));
                            graphics.fillRect(nextY + 1, 88, 29, 11);


                            game.drawPanelFrames(graphics, nextY + 15 - hg[s], 86, game.iconSheet.sprites[75], game.iconSheet.images[122], s);
                        }

                        // trainingC is indexed by slot and stat. With s = viewScore / 25 and a
                        // span of 125 (130 - 5), s stays in 0..4.
                        int temp = TrainingRecord.trainingC[i][s];

                        int nextY2 = viewScore;
                        int vHeight = Tween.interpolate(nextY2, bulletSizes[0], bulletSizes[1], 12, 0, true);
                        graphics.clipRect(nextY, 102, 51, 12);

                        // Values under 10 use one digit image set; 10 and up use another.
                        if (temp < 10) {
                            drawDigits(graphics, 78, nextY + 6, 102 + vHeight, temp, 1);
                        } else {
                            drawDigits(graphics, 35, nextY + 6, 102 + vHeight, temp, 1);
                        }
                        graphics.restoreClip();

                    }

                }
            }

            // The bar fills 0 to 50 px between progress 5 and 130, and the finished icon appears
            // from 130 on.
            int percent = Tween.interpolate(progress, levelThresholdsB[0], levelThresholdsB[1], 0, 50, true);

            graphics.setColor(Graphics.rgb(0, 0, 0));
            graphics.fillRect(94, 133, 52, 10);

            graphics.setColor(Graphics.rgb(115, 175, 188));
            graphics.drawRect(94, 133, 51, 9);
            graphics.setColor(Graphics.rgb(0, 254, 0));
            graphics.fillRect(95, 134, percent, 8);

            if (progress >= levelThresholdsB[1]) {
                if (isAltLayout()) {
                    graphics.drawImage(game.iconSheet.images[188], 101, 131);
                } else {
                    graphics.drawImage(game.iconSheet.images[188], 107, 131);
                }
            }

            int left = 20;
            graphics.setColor(Graphics.rgb(214, 236, 244));
            graphics.drawRect(left, 149, 30, 56);

            for (int i = 0; i < Player.styleNames.length; i++) {

                int top2 = 149 + i * 13;
                int h1 = 12;
                // The last row is 1 px taller so the table's bottom edge closes under the 56 px
                // outer frame.
                if (i == Player.styleNames.length - 1) {
                    h1 += 1;
                }
                graphics.setColor(Graphics.rgb(214, 236, 244));
                graphics.drawRect(left, top2, 30, h1-1);
                graphics.drawLine(left, top2 + h1, 205, top2 + h1);
                graphics.setColor(Graphics.rgb(255, 255, 223));
                graphics.fillRect(left + 1, top2 + 1, 29, h1 - 2);


                game.drawPanelFrames(graphics, 35 - hg[i], top2 - 1, game.iconSheet.sprites[75], game.iconSheet.images[122], i);


                for (int j = 0; j < TrainingRecord.counters.length; j++) {

                    int x = (j * 52) + 50;

                    graphics.setColor(Graphics.rgb(214, 236, 244));
                    graphics.drawRect(x, top2, 51, h1 - 1);

                    if (TrainingRecord.counters[j] != -1) {

                        Player player = game.players[TrainingRecord.counters[j]];

                        int[][] viewTable = TrainingRecord.trainingC;
                        // Between progress 170 and 175 each stat tweens from the player's current
                        // rating to the trained value in trainingA.
                        int stat = Tween.interpolate(progress, levelThresholdsB[3], levelThresholdsB[4], player.ratings[i], TrainingRecord.trainingA[j][i], true);

                        int totalDevelop = 89;
                        // The number is drawn with image set 104 once the stat has moved off the
                        // starting rating, and with 89 otherwise.
                        if (player.ratings[i] != stat) {
                            totalDevelop = 104;
                        }
                        graphics.setColor(Graphics.rgb(57, 57, 70));
                        graphics.fillRect(x + 1, top2 + 1, 50, h1 - 2);
                        // The stat is scaled to at most 50 px so it fits the 50 px cell.
                        int barLength = Player.mapRating(stat, 50);

                        if (i == 0) {
                            graphics.setColor(Graphics.rgb(252, 54, 0));
                        } else if (i == 1) {
                            graphics.setColor(Graphics.rgb(84, 188, 255));
                        } else if (i == 2) {
                            graphics.setColor(Graphics.rgb(103, 255, 121));
                        } else if (i == 3) {
                            graphics.setColor(Graphics.rgb(248, 248, 248));
                        } else if (i == 4) {
                            graphics.setColor(Graphics.rgb(255, 251, 0));
                        }
                        graphics.fillRect(x + 1, top2 + 1, barLength, h1 - 2);
                        game.drawNumberAligned(graphics,  totalDevelop, (long) stat, x + 26, top2 + 2, 2);
                    }

                }


            }

            ScreenInfo.applyOption(TouchOption.of(2));
        } else if (mode == 50 || mode == 51) {
            if (mode == 50) {
                game.drawCenteredMessage(graphics, 228, 204, "監督");
            } else if (mode == 51) {
                // The text passes both counts tab-separated, which fills <0> and <1> in that
                // order. selectedIndex2 is an absolute index into listItems here.
                game.drawCenteredMessage(graphics, 228, 204, localizeReplace("監督 <0>/<1>", (selectedIndex2 + 1) + "\t" + (listItems.size())));
                ScreenInfo.addArrow(graphics, 44 - (frame % 20) / 5, 37, game.iconSheet.sprites[24], 0, 16);
                ScreenInfo.addArrow(graphics, 193 + (frame % 20) / 5, 37, game.iconSheet.sprites[24], 1, 18);
            }
            game.drawFrame(graphics, 18, 44, 223, 203);
            Trainee trainee = null;
            if (mode == 50) {
                // In mode 50 the shown trainee is the current team picked by gameState2.attack; in
                // mode 51 it is the selected list entry.
                trainee = game.teams[(gameState2.attack)];
            } else if (mode == 51) {
                trainee = (Trainee) listItems.elementAt(selectedIndex2);
            }

            graphics.drawImage(game.iconSheet.images[125], 23, 62);

            int viewDir2 = (frame % 16) / 4;
            gameState2.setDisplayWithDefaults(0, trainee.slot, trainee.teamNo, viewDir2, 1);
            gameState2.drawHud(graphics, 40, 89);

            graphics.setColor(colorBrown);
            graphics.drawString(localizeReplace("<0> <1>", trainee.name + "\t" + trainee.label), 59, 65);
            graphics.drawImage(game.iconSheet.images[126], 71, 83);
            game.drawNumberAligned(graphics, 79, trainee.trainingLevel, 101, 80, 2);


            for (int i = 0; i < 4; i++) {
                int s2 = i % 2;
                int x = (s2 * 38) + 138;
                int row2 = i / 2;
                int y = (row2 * 18) + 63;
                game.drawPanelFrames(graphics, x, y, game.iconSheet.sprites[83], game.iconSheet.images[94], i);
                game.drawNumberAligned(graphics, 35, trainee.drills[i], x + 32, y + 3, 4);
            }


            game.drawFrame(graphics, 25, 88, 119, 172);


            graphics.setColor(colorBlue);
            graphics.drawString("指導", 41, 105);

            game.drawPanelFrames(graphics, 94, 116, game.iconSheet.sprites[65], game.iconSheet.images[75], trainee.rating);

            graphics.setColor(Graphics.rgb(204, 224, 255));
            graphics.drawLine(29, 118, 116, 118);
            gameState2.drawStatsRadar(graphics, 71, 151, gameState2.barPrimary, gameState2.barSecondary);

            for (int i = 0; i < BoardLayout.offsetTable.length; i++) {
                game.drawPanelFrames(graphics, BoardLayout.offsetTable[i][0] + 71, BoardLayout.offsetTable[i][1] + 151, game.iconSheet.sprites[75], game.iconSheet.images[122], i);
            }

            game.drawFrame(graphics, 123, 88, 217, 172);

            Stage entryB3 = game.cards[trainee.memberIndex];
            graphics.setColor(colorBlue);
            graphics.drawString("ﾌｫｰﾒｰｼｮﾝ", 143, 104);

            graphics.setColor(colorBrown);
            graphics.drawStringAligned(entryB3.name, 170, 126, 2);

            graphics.setColor(Graphics.rgb(204, 224, 255));
            graphics.drawLine(125, 118, 214, 118);

            graphics.setColor(Graphics.rgb(179, 255, 77));
            graphics.fillRect(133, 142, 75, 34);
            graphics.setColor(Graphics.rgb(142, 215, 45));
            graphics.drawRect(133, 142, 74, 33);
            for (int i = 0; i < entryB3.grid.length; i++) {
                // Grid columns 0..8 map right to left onto x 198..143, and rows 0..8 map top to
                // bottom onto y 144..173. The first entry is pinned at x 136.
                int x = Tween.interpolate(entryB3.grid[i][1], 0, 8, 198, 143, true);
                int y = Tween.interpolate(entryB3.grid[i][0], 0, 8, 144, 173, true);
                if (i == 0) {
                    x = 136;
                    graphics.setColor(Graphics.rgb(18, 211, 86));
                } else {
                    graphics.setColor(Graphics.rgb(6, 166, 254));
                }
                graphics.fillRect(x - 1, y - 1, 3, 3);
            }

            if (entryB3.state == 1) {
                graphics.drawImage(game.iconSheet.images[179], 150, 171);
            }

            game.drawFrame(graphics, 24, 176, 217, 198);

            if (mode == 50) {
                graphics.setColor(colorBlue);
                pushFont(graphics, 10);
                if (!isAltLayout()) {
                    graphics.drawString("方針", 36, 193);
                } else {
                    graphics.drawString("方針", 36, 193 - 1);
                }
                popFont(graphics);
                int pointX;
                if (isAltLayout()) {
                    pointX = 146;
                } else {
                    pointX = 140;
                }
                int boxWidth;
                if (isAltLayout()) {
                    boxWidth = 108;
                } else {
                    boxWidth = 124;
                }
                graphics.setColor(colorGold);
                // The box is centered on pointX, with width and center set per layout. Its touch
                // area leaves 20 px at each end free for the arrow buttons.
                graphics.fillRect((pointX - (boxWidth / 2)) + 3, 190, boxWidth - 2, 16);

                ScreenInfo.addSpriteButton(graphics, 18, (pointX - (boxWidth / 2)) - 5, 198, game.iconSheet.sprites[24], 0, 16,
                        TouchOption.defaults().withBounds(60, 5, 20, 20));
                ScreenInfo.addSpriteButton(graphics, 18, (boxWidth / 2) + pointX + 5, 198, game.iconSheet.sprites[24], 1, 18,
                        TouchOption.defaults().withBounds(5, 50, 20, 20));

                ScreenInfo.addTouchArea(graphics, 2, (pointX - (boxWidth / 2)) + 20, 180, boxWidth - 20 - 20, 36, selectedIndex2 | 131072);

                graphics.setColor(colorBrown);
                // selectedIndex2 indexes Trainee.trainingOptions in this mode, so it must stay
                // within that array.
                graphics.drawStringAligned(Trainee.trainingOptions[selectedIndex2], pointX, 192, 2);

            } else if (mode == 51) {

                graphics.clipRect(25, 188, 20, 19);
                gameState2.setDisplayWithDefaults(0, trainee.slot, trainee.teamNo, 0, 1);
                gameState2.drawHud(graphics, 36, 211);
                graphics.restoreClip();

                graphics.setColor(colorBrown);
                graphics.drawRich(trainee.role, 49, 193);
            }

            if (mode == 50) {
                pushFont(graphics, 10);
                graphics.setColor(colorBlue);
                graphics.drawString("月給", 28, 218);
                if (isAltLayout()) {
                    graphics.drawString("就任", 116, 218);
                } else {
                    graphics.drawString("就任", 133, 218);
                }
                graphics.setColor(colorBrown);
                graphics.drawStringAligned(formatMoney("万", (long) trainee.getBound()), 105, 218, 4);
                if (isAltLayout()) {
                    graphics.drawStringAligned(localizeReplace("<0>ヵ月", GameController.formatNumber((long) trainee.progress)), 214, 218, 4);
                } else {
                    graphics.drawStringAligned(localizeReplace("<0>ヵ月", GameController.formatNumber((long) trainee.progress)), 212, 218, 4);
                }
                popFont(graphics);

            } else if (mode == 51) {
                pushFont(graphics, 10);
                graphics.setColor(colorBlue);
                graphics.drawString("月給", 28, 218);
                graphics.setColor(colorBrown);
                graphics.drawStringAligned(formatMoney("万", (long) trainee.getBound()), 105, 218, 4);
                graphics.setColor(colorBlue);
                graphics.drawString("タッチで決定", 139, 218);
                popFont(graphics);
            }

            if (mode == 51) {
                ScreenInfo.applyOption(TouchOption.of(2));
            }
        } else if (mode == 52) {
            game.drawCenteredMessage(graphics, 228, 176, "監督");
            game.drawFrame(graphics, 12, 53, 227, 134);
            game.drawFrame(graphics, 12, 136, 227, 205);

            Trainee Position2 = game.teams[(gameState2.attack)];

            graphics.drawImage(game.iconSheet.images[125], 25, 77);
            int viewDir = (frame % 16) / 4;
            gameState2.setDisplayWithDefaults(0, Position2.slot, Position2.teamNo, viewDir, 1);
            gameState2.drawHud(graphics, 42, 104);
            graphics.setColor(colorBrown);
            graphics.drawString(localizeReplace("<0> <1>", Position2.name + "\t" + Position2.label), 61, 80);
            graphics.drawImage(game.iconSheet.images[126], 73, 98);
            game.drawNumberAligned(graphics, 79, Position2.trainingLevel, 103, 95, 2);

            graphics.setColor(Graphics.rgb(221, 251, 219));
            graphics.fillRect(140, 68, 80, 52);

            graphics.drawImage(game.iconSheet.images[176], 152, 71);
            for (int i = 0; i < 4; i++) {
                int row2 = i % 2;
                int x = (row2 * 38) + 143;
                int col2 = i / 2;
                int y = (col2 * 18) + 83;
                game.drawPanelFrames(graphics, x, y, game.iconSheet.sprites[83], game.iconSheet.images[94], i);
                game.drawNumberAligned(graphics, 35, Position2.drills[i], x + 32, y + 3, 4);
            }

            graphics.setColor(Graphics.rgb(199, 223, 148));
            graphics.drawLine(14, 123, 224, 123);

            graphics.setColor(colorBlue);
            graphics.drawString("指導", 28, 128);

            game.drawPanelFrames(graphics, 81, 140, game.iconSheet.sprites[65], game.iconSheet.images[75], Position2.rating);

            Stage entryB = game.cards[Position2.memberIndex];

            graphics.setColor(colorBlue);
            pushFont(graphics, 10);
            if (!isAltLayout()) {
                graphics.drawString("ﾌｫｰﾒｰｼｮﾝ", 115, 127);
            } else {
                graphics.drawString("ﾌｫｰﾒｰｼｮﾝ", 115, 128);
            }

            popFont(graphics);

            graphics.setColor(colorBrown);
            graphics.drawStringAligned(entryB.name, 195, 127, 2);

            graphics.setColor(colorBrown);

            graphics.drawStringAligned(localizeReplace("<0>さんと契約延長しますか", Position2.name), 120, 157, 2);

            graphics.drawRichAligned(localizeReplace("<co=4B8FFF>月給</co> <0>", formatMoney("万", (long) Position2.getBound())), 120, 177, 2);

            if (selectedIndex2 == 0) {
                drawButton(graphics, "入替え", 80, 193, true, true);
                drawButton(graphics, "延長する", 160, 193, false, false);
            } else if (selectedIndex2 == 1) {
                drawButton(graphics, "入替え", 80, 193, false, false);
                drawButton(graphics, "延長する", 160, 193, true, true);
            }
            // The two halves are separate touch areas, with low bits 0 and 1 matching
            // selectedIndex2 for the swap and extend buttons.
            ScreenInfo.addTouchArea(graphics, 3, -4, 113, 168, 176, 0x20000);
            ScreenInfo.addTouchArea(graphics, 3, 86, 113, 168, 176, 0x20001);
        } else if (mode == 53) {
            game.drawCenteredMessage(graphics, 228, 204, "選手の獲得");
            int item6 = 51;
            if (isCompactLayout()) {
                item6 = 50;
            }
            pushFont(graphics, 10);
            graphics.setColor(colorBrown);
            graphics.drawString("名前", 44, item6);
            if (isAltLayout()) {
                graphics.drawString("交渉費用", 142, item6);
            } else {
                graphics.drawString("交渉費用", 162, item6);
            }
            popFont(graphics);

            game.drawFrame(graphics, 16, 53, 223, 148);
            graphics.setColor(colorBrown);

            // Unlike mode 46 this list scrolls by scrollOffset and not by page, so selectedIndex2
            // and the touch ids carry absolute row indexes.
            for (int row = this.scrollOffset; row < this.listItems.size(); row++) {
                int rowOnPage = row - this.scrollOffset;
                if (rowOnPage >= 5) {
                    break;
                }
                FoodRecord entry = (FoodRecord) this.listItems.elementAt(row);
                Player player2 = game.players[entry.bonus];
                int top3 = 69 + (rowOnPage * 17);

                graphics.setColor(Graphics.rgb(196, 236, 169));
                graphics.fillRect(26, top3, 16, 16);

                graphics.setColor(Graphics.rgb(204, 204, 204));
                graphics.drawRect(26, top3, 15, 15);

                if (row == selectedIndex2) {
                    graphics.setColor(colorGold);
                    graphics.fillRect(42, top3, 175, 16);
                }
                ScreenInfo.addTouchAreaWithOption(graphics, 11, 26, top3, 191, 16, 131072 | row, TouchOption.of(16).withBounds(30, 0, 0, 0));
                graphics.clipRect(26, top3, 13, 16);

                gameState2.setDisplayWithDefaults(0, gameState2.defense, player2.weight, 0, 1);
                gameState2.drawHud(graphics, 34, top3 + 16 + 5);
                graphics.restoreClip();

                graphics.setColor(colorBrown);

                graphics.drawString(localizeReplace("<0> <1>", player2.name + "\t" + player2.nickname), 44, top3 + 2);

                // The cost is drawn orange when hasScore fails for it, and brown otherwise.
                if (game.hasScore(entry.durationA)) {
                    graphics.setColor(colorBrown);
                } else {
                    graphics.setColor(colorOrange);
                }
                graphics.drawStringAligned(formatMoney("万", (long) entry.durationA), 214, top3 + 2, 4);

                if (isAltLayout()) {
                    int pointX2 = 132;
                    int iconY = (top3 + 1) + 1;
                    int position = Player.bestPositionIndex(player2.ratings);
                    game.drawPanelFrames(graphics, pointX2, iconY, game.iconSheet.sprites[47], game.iconSheet.images[51], position);
                } else {
                    int pointX3 = 142;
                    int iconY = (top3 + 1) + 1;
                    int position2 = Player.bestPositionIndex(player2.ratings);
                    game.drawPanelFrames(graphics, pointX3, iconY, game.iconSheet.sprites[47], game.iconSheet.images[51], position2);
                }
                int sumY = 69 + (rowOnPage * 17);
                if (entry.isDone()) {
                    drawSprite(graphics, 6, (sumY + 2), frame);
                }
                if (row == selectedIndex2) {
                    ClipStack iconId2 = game.iconSheet.sprites[60];
                    int cursorY = sumY + 9;
                    iconId2.draw(graphics, 18.0f, cursorY, game.iconSheet.images);
                }

            }
            int scroll = scrollOffset;
            GameController.drawLabel(graphics, 225, 64, 96, listItems.size() - 1, 5);

            game.drawFrame(graphics, 16, 152, 223, 218);

            // selectedIndex2 must be a valid index into the list; an empty list throws here.
            FoodRecord entry = (FoodRecord) listItems.elementAt(selectedIndex2);

            Player entryB4 = game.players[entry.bonus];

            graphics.setColor(Graphics.rgb(223, 248, 200));
            graphics.fillRect((26 - 6) + 0, 170, 111, 16);
            graphics.drawImage(game.iconSheet.images[126], 27, 174);
            game.drawNumberAligned(graphics, 79, entryB4.condition, 54, 172, 2);
            int x4 = 80;
            if (isAltLayout()) {
                x4 = 72;
            }

            graphics.setColor(colorBlue);
            pushFont(graphics, 10);
            if (isAltLayout()) {
                graphics.drawString("人気", x4, 174);
            } else {
                graphics.drawString("人気", x4, 173);
            }

            popFont(graphics);
            graphics.setColor(colorBrown);
            if (isAltLayout()) {
                graphics.drawStringAligned("" + entryB4.popularity, x4 += 57, 173, 4);
            } else {
                graphics.drawStringAligned("" + entryB4.popularity, x4 += 45, 173, 4);
            }

            int pointX4 = 39;
            if (isAltLayout()) {
                pointX4 = 33;
            }
            graphics.setColor(colorBlue);
            graphics.drawString("気持", pointX4, 190);
            int posY = 89;
            if (isAltLayout()) {
                posY = 106;
            }
            int mood = entry.mood;
            // Only a full 100 gets the highlighted digit set.
            if (mood == 100) {
                game.drawNumberAligned(graphics, 35, mood, posY, 191, 4);
            } else {
                game.drawNumberAligned(graphics, 78, mood, posY, 191, 4);
            }
            game.drawPanelFrames(graphics, posY + 2, 191, game.iconSheet.sprites[90], game.iconSheet.images[131], 1);


            graphics.setColor(Graphics.rgb(223, 248, 200));
            graphics.fillRect((26 - 6) + 0, 206, 111, 16);

            int pointX5 = 38;
            if (isAltLayout()) {
                pointX5 = 32;
            }

            drawCell(graphics, entryB4.age, pointX5 , 207);
            graphics.setColor(colorBrown);
            // age indexes categoryNames, so it must be in that array's range.
            String str = Player.categoryNames[entryB4.age];
            graphics.drawString(str, pointX5 += 20, 209);

            graphics.setColor(Graphics.rgb(214, 236, 244));
            graphics.drawRect(134, 168, 83, 14 * 4);

            int hg[] = new int[]{8, 11, 13, 9, 11};

            for (int i = 0; i < Player.styleNames.length; i++) {

                int top2 = 168 + i * 11;
                int hh = 12;
                if (i == Player.styleNames.length - 1) {
                    hh += 1;
                }

                graphics.setColor(Graphics.rgb(214, 236, 244));
                graphics.drawRect(134, top2, 30, hh-1);

                graphics.setColor(Graphics.rgb(255, 255, 223));
                graphics.fillRect(134+1, top2+1, 30-1, hh-2);

                game.drawPanelFrames(graphics, 149 - hg[i], top2 - 1, game.iconSheet.sprites[75], game.iconSheet.images[122], i);


                graphics.setColor(Graphics.rgb(108, 94, 86));

                graphics.drawRect(134 + 30 + 1, top2 + 1, 51, 10);

                graphics.setColor(Graphics.rgb(57, 57, 70));
                graphics.fillRect(134 + 30 + 1 + 1, top2 + 1 + 1, 50, 9);
                int stray = entryB4.ratings[i];
                stray = Player.mapRating(stray, 50);

                if (i == 0) {
                    graphics.setColor(Graphics.rgb(252, 54, 0));
                } else if (i == 1) {
                    graphics.setColor(Graphics.rgb(84, 188, 255));
                } else if (i == 2) {
                    graphics.setColor(Graphics.rgb(103, 255, 121));
                } else if (i == 3) {
                    graphics.setColor(Graphics.rgb(248, 248, 248));
                } else if (i == 4) {
                    graphics.setColor(Graphics.rgb(255, 251, 0));
                }

                graphics.fillRect(134 + 30 + 1 + 1, top2 + 1 + 1, stray, 9);

            }

            // fadeCounter counts down once per draw. At 0 the wide paging touch areas replace the
            // arrow buttons.
            if (fadeCounter > 0) {
                fadeCounter--;
            }
            if (fadeCounter == 0) {
                ScreenInfo.addTouchAreaWithOption(graphics, 2, 90, 20, 70, 30, 0x1500c8, TouchOption.of(2));
                ScreenInfo.addTouchAreaWithOption(graphics, 2, 90, 170, 70, 30, 0x1500c8, TouchOption.of(2));
            } else {
                TouchOption upOption = TouchOption.of(2);
                TouchOption downOption = TouchOption.of(2);
                ScreenInfo.addSpriteButton(graphics, 24, 120, 57, game.iconSheet.sprites[24], 0, 17, upOption.withBounds(40, 40, 45, 0));
                ScreenInfo.addSpriteButton(graphics, 24, 120, 147, game.iconSheet.sprites[24], 1, 19, downOption.withBounds(40, 40, -15, 60));
            }
        } else {
            drawOtherScreen(graphics);
        }
    }

    // Layout variant reported by the platform; several texts and icons shift with it.
    public static boolean isAltLayout() {
        return Platform.isAltLayout();
    }
}

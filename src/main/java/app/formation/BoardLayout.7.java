package app.formation;

import form.FieldForm;
import app.form.LayoutA;
import app.form.SubForm;
import game.GameController;
import java.util.Vector;
import kairo.android.resource.ResourceLoader;
import kairo.android.text.TextUtil;
import kairo.android.ui.Graphics;
import app.model.Member;
import app.model.Player;
import app.model.Stage;
import screen.ScreenInfo;

/**
 * Layout and drawing of the formation board; drawFormation paints the grid panel, selection
 * markers, formation menu and stats panel for the current mode, with each mode choosing its own
 * panel positions and overlays.
 */
public final class BoardLayout {
    // Panel positions {x, y}: [0] is where a slide starts, [1] where it ends.
    public static final int[][] cellPresetF = { {13, 90}, {13, 107} };
    public static final int[][] cellPresetG = { {13, 90}, {13, 133} };
    public static final int[][] cellPresetH = { {13, 90}, {-208, 90} };
    public static final int[][] cellPresetL = { {236, 28}, {16, 28} };
    public static final int[][] cellPresetM = { {233, 107}, {13, 107} };

    public static String[] formationNames = { "\u901a\u5e38", "\u653b\u3081\u91cd\u8996", "\u5b88\u308a\u91cd\u8996" };

    // Label offsets around the centre of the stats radar.
    public static final int[][] offsetTable = { {-7, -28}, {17, -15}, {10, 10}, {-27, 10}, {-37, -15} };

    public BoardState boardState;
    public int mode;
    public int animCounter;
    private GameController ctrl;
    private int animTimer;
    public Vector[] slotLists;
    public int bannerStep;
    public int kindIndex;
    public int defense;
    public Vector cards;
    public int[] cursors;
    public int[][] topSlots;
    public int[][] bottomSlots;
    public int bannerKind;
    public int[] bannerTiming;
    public int[] barPrimary;
    public int[] barSecondary;

    /**
     * The clip keeps drawing inside the panel strip from barY down to y 236 and is reset once the
     * panel is done, before the bottom banner is drawn.
     */
    public final void drawFormation(Graphics g, boolean lowerPanel) {
        int barY = (lowerPanel) ? LayoutA.panelTop : FieldForm.panelTop;
        g.clipRect(13, barY, 221,236-barY);
        // Every mode from 0 to 16 enters this block; the checks below decide where the panel sits
        // and which overlays it gets.
        if (
           (mode == 0) || (mode == 1) || (mode == 9) || (mode == 11) || (mode == 12) || (mode == 6) || (mode == 10) || (mode == 13) || (mode == 7) || (mode == 8) || (mode == 2) || (mode == 3) || (mode == 4) || (mode == 5) || (mode == 14) || (mode == 16) || (mode == 15)
           ) {
            int hudY = 0;
            int offsetX = 0;
            // Upper placement: modes 9 and 11/12 slide the panel between the two cellPresetF
            // heights over animCounter 0..4, modes 10/13 do the same with the cellPresetG heights,
            // and modes 1-8 hold at an end height.
            if (!lowerPanel) {
                offsetX = cellPresetF[0][0];
                hudY = cellPresetF[0][1];
                if (mode == 1) {
                    hudY = cellPresetF[1][1];
                } else if (mode == 9) {
                    hudY = Geometry.interpolate(animCounter, 0, 4, cellPresetF[0][1], cellPresetF[1][1], true);
                } else if (mode == 11) {
                    hudY = Geometry.interpolate(animCounter, 0, 4, cellPresetF[1][1], cellPresetF[0][1], true);
                } else if (mode == 12) {
                    hudY = Geometry.interpolate(animCounter, 0, 4, cellPresetF[1][1], cellPresetF[0][1], true);
                } else if (mode == 2) {
                    hudY = cellPresetF[1][1];
                } else if (mode == 3) {
                    hudY = cellPresetF[1][1];
                } else if (mode == 4) {
                    hudY = cellPresetF[1][1];
                } else if (mode == 5) {
                    hudY = cellPresetF[1][1];
                } else if (mode == 6) {
                    hudY = cellPresetG[1][1];
                } else if (mode == 7) {
                    hudY = cellPresetG[1][1];
                } else if (mode == 8) {
                    hudY = cellPresetG[1][1];
                } else if (mode == 10) {
                    hudY = Geometry.interpolate(animCounter, 0, 4, cellPresetG[0][1], cellPresetG[1][1], true);
                } else if (mode == 13) {
                    hudY = Geometry.interpolate(animCounter, 0, 4, cellPresetG[1][1], cellPresetG[0][1], true);
                }
            } else {
                offsetX = cellPresetF[1][0];
                hudY = cellPresetF[1][1];
                if (mode == 6) {
                    hudY = cellPresetG[1][1];
                } else if (mode == 7) {
                    hudY = cellPresetG[1][1];
                } else if (mode == 8) {
                    hudY = cellPresetG[1][1];
                } else if (mode == 14) {
                    offsetX = cellPresetH[1][0];
                } else if (mode == 10) {
                    hudY = Geometry.interpolate(animCounter, 0, 4, cellPresetF[1][1], cellPresetG[1][1], true);
                } else if (mode == 13) {
                    hudY = Geometry.interpolate(animCounter, 0, 4, cellPresetG[1][1], cellPresetF[1][1], true);
                } else if (mode == 15) {
                    offsetX = Geometry.interpolate(animCounter, 0, 4, cellPresetF[1][0], cellPresetH[1][0], true);
                } else if (mode == 16) {
                    offsetX = Geometry.interpolate(animCounter, 0, 4, cellPresetH[1][0], cellPresetF[1][0], true);
                }
            }
            // Six tiles 33 px apart cover x 0..197, and a closing tile with frame 1 sits at x 198,
            // filling the 213-px-wide panel.
            for (int n = 0; n < 6; ++n) {
                this.ctrl.drawLabel(g, 107 - 107 + n * 33 + offsetX,
                        hudY, this.ctrl.resources.sprites[45],
                        this.ctrl.resources.images[49], 0);
            }
            this.ctrl.drawLabel(g, 107 - 107 + 198 + offsetX, hudY,
                    this.ctrl.resources.sprites[45], this.ctrl.resources.images[49], 1);
            g.setColor(Graphics.rgb(255, 255, 255));
            g.drawArc(107 - 1 - 8 - 1 + offsetX,
                    47 - 8 - 1 + hudY, 18.0f, 18.0f, 360.0f);
            g.drawLine(107 - 1 + offsetX, hudY,
                    107 - 1 + offsetX, hudY + 94 - 1);
            g.setColor(Graphics.rgb(255, 255, 255));
            g.drawRect(0 + offsetX, hudY + 47-32,
                    34 + 1,64 + 1 );
            g.drawRect(0 + offsetX, hudY + 47-16,
                    17, 32);
            g.drawRect(214-35 + offsetX, hudY + 47-32,
                    34,65);
            g.drawRect(214-17 + offsetX, hudY + 47-16, 16, 32);
            // Modes 2-4 add three 48-px colour bands and a 10x10 line grid; every third inner
            // column line (3 and 6) is drawn as a thick 3-px bar.
            if (mode == 2 || mode == 3 || mode == 4) {
                g.setColor(Graphics.rgb(219, 255, 109));
                g.fillRect(35 + 0 + offsetX, 2 + hudY,
                        48, 90);
                g.setColor(Graphics.rgb(255, 156, 40));
                g.fillRect(35 + 48 + offsetX, 2 + hudY,
                        48, 90);
                g.setColor(Graphics.rgb(255, 56, 49));
                g.fillRect(35 + 96 + offsetX, 2 + hudY,
                        48, 90);
                g.setColor(Graphics.rgb(85, 85, 85));
                for (int i3 = 0; i3 <= 9; ++i3) {
                    // Ten rows split the height 2..91 evenly, so grid line i lies at about 2 +
                    // i*89/9 below hudY.
                    int n = Geometry.interpolate(i3, 0, 9, 2 + hudY, 94 - 1 - 2 + hudY, true);
                    g.drawLine(35 + offsetX, n, 214 - 1 - 35 + offsetX, n);
                }
                for (int i3 = 0; i3 <= 9; ++i3) {
                    int n = Geometry.interpolate(i3, 0, 9, 214 - 1 - 35 + offsetX, 35 + offsetX, true);
                    if (i3 % 3 == 0 && i3 != 0 && i3 != 9) {
                        g.setColor(Graphics.rgb(59, 228, 255));
                        g.fillRect(n + (0 - 13) - 1 + offsetX, 2 + hudY, 3, 90);
                    } else {
                        g.setColor(Graphics.rgb(85, 85, 85));
                        g.drawLine(0 - 13 + n + offsetX, 2 + hudY, n, 94 - 1 - 2 + hudY);
                    }
                }
            }
            g.setColor(Graphics.rgb(255, 255, 255));
            g.drawRect(0 + offsetX, hudY, 213, 93);
            int[] selectedB = null;
            // cursors[5] packs a slot as list*10 + index, so 23 means slotLists[2].elementAt(3);
            // both parts are range-checked first so an out-of-range cursor leaves nothing selected
            // instead of throwing.
            if (mode == 6 && cursors[5] / 10 < slotLists.length &&
                    cursors[5] % 10 < slotLists[cursors[5] / 10].size()) {
                selectedB = (int[]) slotLists[cursors[5] / 10].elementAt(cursors[5] % 10);
            }
            int[] selectedA = null;
            // In mode 7 two selections are shown: cursors[5] picks the slot marked with the
            // pulsing panel and cursors[6] the one marked with the label sprite.
            if (mode == 7) {
                if (cursors[5] / 10 < slotLists.length && cursors[5] % 10 < slotLists[cursors[5] / 10].size()) {
                    selectedA = (int[]) slotLists[cursors[5] / 10].elementAt(cursors[5] % 10);
                }
                if (cursors[6] / 10 < slotLists.length && cursors[6] % 10 < slotLists[cursors[6] / 10].size()) {
                    selectedB = (int[]) slotLists[cursors[6] / 10].elementAt(cursors[6] % 10);
                }
            }
            if (mode == 2 || mode == 3) {
                // cursors[2] packs a grid cell as row*10 + column; columns run from the right edge
                // (178+offsetX) leftward to 35+offsetX, so column 0 is the rightmost line.
                int cellX = Geometry.interpolate(cursors[2] % 10, 0, 9, 214 - 1 - 35 + offsetX, 35 + offsetX, true);
                int nY = Geometry.interpolate(cursors[2] / 10, 0, 9, 2 + hudY, 94 - 1 - 2 + hudY, true);
                int cellXPlus = cellX + (0 - 13) + offsetX;
                if (mode == 3) {
                    drawDashedFrame(g, cellXPlus - 15, nY,
                            animCounter, 14, 8, 100);
                } else {
                    g.setColor(Graphics.rgb(154, 234, 255));
                    g.fillRect(cellXPlus - 15, nY + 1, 15, 9);
                }
                if (mode == 3) {
                    // The second highlight in mode 3 is skipped when both cursors hold the same
                    // cell, so the dashed frame is not covered by a filled one.
                    if (cursors[2] != cursors[3]) {
                        int cellX2 = Geometry.interpolate(cursors[3] % 10, 0, 9, 214 - 1 - 35 + offsetX, 35 + offsetX, true);
                        int nY2 = Geometry.interpolate(cursors[3] / 10, 0, 9, 2 + hudY, 94 - 1 - 2 + hudY, true);
                        g.setColor(Graphics.rgb(154, 234, 255));
                        g.fillRect(cellX2 - 15, nY2 + 1, 15, 9);
                    }
                }
                // One touch area per grid cell.
                for (int i3 = 0; i3 < 9; ++i3) {
                    for (int i4 = 0; i4 < 9; ++i4) {
                        int cellX2 = Geometry.interpolate(i3, 0, 9, 214 - 1 - 35 + offsetX, 35 + offsetX, true);
                        int nY2 = Geometry.interpolate(i4, 0, 9, 2 + hudY, 94 - 1 - 2 + hudY, true);
                        int justX = cellX2 + (0 - 13) - 15 + offsetX;
                        int justY = nY2 + 1;
                        if (mode == 2) {
                            ScreenInfo.addTouchArea(g, 23, justX,
                                    justY,
                                    15, 9, 0xE0000 | i4 * 10 + i3,
                                    ResourceLoader.getInstance().insets(5, 5, 5, 5));
                        } else {
                            ScreenInfo.addTouchArea(g, 23, justX,
                                    justY,
                                    15, 9, 0xF0000 | i4 * 10 + i3,
                                    ResourceLoader.getInstance().insets(5, 5, 5, 5));
                        }
                    }
                }
            }
            // The formation caption is left out in the grid modes and in mode 14, where the lower
            // panel draws its own caption with the player's formation.
            if (!(mode == 2 || mode == 3 || mode == 4)
                    && !(mode == 14)) {
                int n = 161 + offsetX;
                int my = 84 + hudY;
                g.drawImage(this.ctrl.resources.images[128],n,my - 2);
                String[] trainingLabels = new String[]{"\u901a\u5e38", "\u653b\u3081", "\u5b88\u308a"};
                g.setColor(SubForm.colorBrown);
                SubForm.saveClip(g, 10);
                // kindIndex indexes a three-entry label array, so it must stay within 0..2.
                g.drawString(TextUtil.localize("\uff80\uff72\uff8c\uff9f") + TextUtil.localize(trainingLabels[kindIndex]), n + 5 + 24, my + 2, 2);
                SubForm.restoreClip(g);
            }
            // topSlots rows hold {x, y, index into cards}; x is shifted 13 left to match the
            // panel's left margin.
            for (int n2 = 0; n2 < this.topSlots.length; ++n2) {
                Member member = (Member)this.cards.elementAt(this.topSlots[n2][2]);
                int sprX = this.topSlots[n2][0];
                int sprY = this.topSlots[n2][1];
                int x6 = sprX + (0 - 13) + offsetX;
                // animCounter % 16 / 4 cycles through frames 0..3, moving to the next one every 4
                // ticks.
                int stage = this.animCounter % 16 / 4;
                this.setDisplay(0, this.defense, member.weight, stage, 1, member.valueScore, 0);
                this.drawHud(g, x6, sprY + 2);
                if (selectedB != null && selectedB[2] == this.topSlots[n2][2]) {
                    this.ctrl.drawLabel(g, x6, sprY + 2 - 40 + 14, this.ctrl.resources.sprites[62], this.ctrl.resources.images[71], 0);
                }
                if (selectedA != null && selectedA[2] == this.topSlots[n2][2]) {
                    this.drawPanelAt(g, x6 - 8, sprY - 21 + 2, this.animCounter, 15, 20);
                }
            }
            if (mode == 5) {
                this.ctrl.drawCenteredMessage(g, 140, 100, "\uff80\uff72\uff8c\uff9f\u9078\u629e");
                this.ctrl.drawFrame(g, 60, 94, 180, 165);
                // One touch area per formation row, tagged 0x100000 | row, with the row at
                // cursors[4] highlighted in gold.
                for (int i5 = 0; i5 < formationNames.length; ++i5) {
                    int nx10 = 70;
                    int ny11 = i5 * 18 + 115;
                    if (i5 == cursors[4]) {
                        g.setColor(SubForm.colorGold);
                        g.fillRect(nx10, ny11 - 2, 100, 17);
                        this.ctrl.resources.sprites[60].draw(g, nx10, ny11 + 8, this.ctrl.resources.images);
                    }
                    ScreenInfo.addTouchArea(g, 11, 60, ny11 - 2, 120, 17, 0x100000 | i5);
                    g.setColor(SubForm.colorBrown);
                    g.drawString(formationNames[i5], 120, ny11, 2);
                }
            }
            if (mode == 14 || mode == 15 || mode == 16) {
                // selectedUnits[1] picks the player whose stats are shown; the matching slot is
                // looked up only when animTimer is 0, and only that branch reads nArray[7].
                Player player = this.ctrl.tools[this.boardState.selectedUnits[1]];
                int[] nArray = null;
                // nArray stays null when animTimer is not 0, and every read of it below is guarded
                // by the same test.
                if (this.animTimer == 0) {
                    nArray = this.findMatchingSlot(player.slotId);
                }
                int nx12 = cellPresetL[1][0];
                int ny13 = cellPresetL[1][1];
                // The stats box slides in from x 236 to 16 in mode 15 and back out in mode 16 over
                // animCounter 0..4.
                if (mode == 15) {
                    nx12 = Geometry.interpolate(animCounter, 0, 4, cellPresetL[0][0], cellPresetL[1][0], true);
                } else if (mode == 16) {
                    nx12 = Geometry.interpolate(animCounter, 0, 4, cellPresetL[1][0], cellPresetL[0][0], true);
                }
                this.ctrl.drawFrame(g, nx12 - 2, ny13 - 13, nx12 - 2 + 213, ny13 - 13 + 74);
                this.ctrl.drawFrame(g, nx12 + 2, ny13 - 9, nx12 + 2 + 204, ny13 - 9 + 66);
                g.setColor(Graphics.rgb(246, 249, 187));
                g.fillRect(nx12 + 6, ny13 + 5, 90, 60);
                int n = nx12 + 49;
                int my14 = ny13 + 36;
                this.drawStatsRadar(g, n, my14, this.barPrimary, this.barSecondary);
                // offsetTable holds one label offset for each of the five radar axes, and its
                // index is also used as the label frame.
                for (int i6 = 0; i6 < offsetTable.length; ++i6) {
                    this.ctrl.drawLabel(g, n + offsetTable[i6][0],
                            my14 + offsetTable[i6][1],
                            this.ctrl.resources.sprites[75],
                            this.ctrl.resources.images[122], i6);
                }
                int nx13 = nx12 + 108;
                int ny14 = ny13 + 12;
                g.setColor(SubForm.colorBlue);
                if (this.animTimer == 0) {
                    g.drawString("\u30ea\u30fc\u30b0", nx13 - 1, ny14 + 7);
                } else {
                    g.drawString("\uff81\uff70\uff91\u8a55\u4fa1", nx13 - 1, ny14 + 7);
                }
                g.drawString("\u89b3\u5ba2\u6570", nx13 - 1, ny14 + 3 + 26);
                if (this.animTimer == 0) {
                    // In Japanese the rank number is drawn right-aligned before its suffix;
                    // otherwise the suffix comes first and the number follows it.
                    if (TextUtil.isJapanese()) {
                        this.ctrl.drawNumberWithAlign(g, 35, nArray[7], nx13 + 75, ny14 + 1 + 7, 0, 4);
                        g.setColor(SubForm.colorBrown);
                        g.drawString("\u4f4d", nx13 + 75 + 2, ny14 + 7);
                    } else {
                        g.setColor(SubForm.colorBrown);
                        g.drawString("\u4f4d", nx13 + 78 - 30, ny14 + 7);
                        this.ctrl.drawNumberWithAlign(g, 35, nArray[7], nx13 + 78 + 9, ny14 + 7 + 1, 0, 2);
                    }
                } else if (!SubForm.isWideLayout()) {
                    this.ctrl.drawNumberWithAlign(g, 35, player.score, nx13 + 75, ny14 + 1 + 7, 0, 4);
                } else {
                    this.ctrl.drawNumberWithAlign(g, 35, player.score, nx13 + 75 + 14, ny14 + 1 + 7, 0, 4);
                }
                // The crowd count takes a person suffix only in Japanese.
                if (TextUtil.isJapanese()) {
                    g.drawString(LayoutA.format("<0>\u4eba", GameController.formatNumber((long)this.ctrl.layout.stats[1])), nx13 + 76 + 14, ny14 + 3 + 26, 4);
                } else {
                    g.drawString(LayoutA.format("<0>", GameController.formatNumber((long)this.ctrl.layout.stats[1])), nx13 + 76 + 14 - 2, ny14 + 3 + 26, 4);
                }
            }
            // The second panel repeats the upper panel's drawing for the selected player, sliding
            // from x 233 to 13 in mode 15 and back in mode 16.
            if (mode == 14 || mode == 16 || mode == 15) {
                Player player = this.ctrl.tools[this.boardState.selectedUnits[1]];
                offsetX = cellPresetM[1][0];
                hudY = cellPresetM[1][1];
                if (mode == 15) {
                    offsetX = Geometry.interpolate(animCounter, 0, 4, cellPresetM[0][0], cellPresetM[1][0], true);
                } else if (mode == 16) {
                    offsetX = Geometry.interpolate(animCounter, 0, 4, cellPresetM[1][0], cellPresetM[0][0], true);
                }
                for (int n3 = 0; n3 < 6; ++n3) {
                    this.ctrl.drawLabel(g, 107 - 107 + n3 * 33 + offsetX,
                            hudY, this.ctrl.resources.sprites[45],
                            this.ctrl.resources.images[49], 0);
                }
                this.ctrl.drawLabel(g, offsetX + 107 - 107 + 198, hudY,
                        this.ctrl.resources.sprites[45], this.ctrl.resources.images[49], 1);
                g.setColor(Graphics.rgb(255, 255, 255));
                g.drawArc(offsetX + 107 - 1 - 8 - 1,
                        hudY + 47 - 8 - 1, 18.0f, 18.0f, 360.0f);
                g.drawLine(offsetX + 107 - 1,hudY,
                        offsetX + 107 - 1, hudY + 94 - 1);
                g.setColor(Graphics.rgb(255, 255, 255));
                g.drawRect(offsetX + 0, hudY + 47-32,
                        34 + 1,64 + 1 );
                g.drawRect(offsetX + 0, hudY + 47-16,
                        17, 32);
                g.drawRect(offsetX + 214-35, hudY + 47-32,
                        34,65);
                g.drawRect(offsetX + 214-17, hudY + 47-16, 16, 32);
                if (mode == 2 || mode == 3 || mode == 4) {
                    g.setColor(Graphics.rgb(219, 255, 109));
                    g.fillRect(offsetX + 35 + 0, 2 + hudY,
                            48, 90);
                    g.setColor(Graphics.rgb(255, 156, 40));
                    g.fillRect(offsetX + 35 + 48, 2 + hudY,
                            48, 90);
                    g.setColor(Graphics.rgb(255, 56, 49));
                    g.fillRect(offsetX + 35 + 96, 2 + hudY,
                            48, 90);
                    g.setColor(Graphics.rgb(85, 85, 85));
                    for (int i7 = 0; i7 <= 9; ++i7) {
                        int n = Geometry.interpolate(i7, 0, 9, 2 + hudY, 94 - 1 - 2 + hudY, true);
                        g.drawLine(offsetX + 35, n, offsetX + 214 - 1 - 35, n);
                    }
                    for (int i7 = 0; i7 <= 9; ++i7) {
                        int n = Geometry.interpolate(i7, 0, 9, offsetX + 214 - 1 - 35, offsetX + 35, true);
                        if (i7 % 3 == 0 && i7 != 0 && i7 != 9) {
                            g.setColor(Graphics.rgb(59, 228, 255));
                            g.fillRect(n + (offsetX - 13) - 1, 2 + hudY, 3, 90);
                            continue;
                        }
                        g.setColor(Graphics.rgb(85, 85, 85));
                        g.drawLine(offsetX - 13 + n, 2 + hudY, n, 94 - 1 - 2 + hudY);
                    }
                }
                g.setColor(Graphics.rgb(255, 255, 255));
                g.drawRect(offsetX + 0, hudY, 213, 93);
                int nx18 = offsetX + 161;
                int ny19 = hudY + 84;
                g.drawImage(this.ctrl.resources.images[128],nx18,ny19 - 2);
                String[] trainingLabels2 = new String[]{"\u901a\u5e38", "\u653b\u3081", "\u5b88\u308a"};
                g.setColor(SubForm.colorBrown);
                // player.count indexes a three-entry label array and must stay within 0..2.
                g.drawString(TextUtil.localize("\uff80\uff72\uff8c\uff9f") + TextUtil.localize(trainingLabels2[player.count]), nx18 + 5 + 24, ny19 + 2, 2);
                int nx14 = offsetX + 1;
                int ny15 = hudY + 84;

                Stage tag = this.ctrl.cards[player.grade];

                g.drawImage(this.ctrl.resources.images[128],nx14,ny15 - 2);
                g.setColor(SubForm.colorBrown);
                g.drawString(tag.name, nx14 + 36, ny15 + 2, 2);
                for (int i8 = 0; i8 < this.bottomSlots.length; ++i8) {
                    int bh_wk8 = this.bottomSlots[i8][0];
                    int bh_wk9 = this.bottomSlots[i8][1];
                    int sc9 = bh_wk8 + (0 - 13) + offsetX;
                    int stage = this.animCounter % 16 / 4;
                    // Slot index 0 passes 0 where every other slot passes 3 in the sixth
                    // setDisplay argument.
                    if (this.bottomSlots[i8][2] == 0) {
                        this.setDisplay(0, player.baseScore, player.choices[this.bottomSlots[i8][2]], stage, 2, 0, player.slotId);
                    } else {
                        this.setDisplay(0, player.baseScore, player.choices[this.bottomSlots[i8][2]], stage, 2, 3, player.slotId);
                    }
                    this.drawHud(g, sc9, bh_wk9 + 2);
                }
            }
        }
        g.resetClip();
        if (mode == 7) {
            // The bottom strip in mode 7 rises 19 px into place as animCounter goes from 0 to 3,
            // clipped to the strip.
            int n = Geometry.interpolate(animCounter, 0, 3, 19, 0,true);
            g.setClip(2, 220, 126, 19);
            SubForm.drawTile(g, 172, 0, 0, 0, 11, n + 247);
            g.drawImage(this.ctrl.resources.images[180], 17, n + 223);
            g.resetClip();
        } else if (mode == 6) {
            // The banner is shown only while bannerKind is nonzero and bannerStep is below
            // bannerTiming[1]; it slides in from x -60 to 0 over the first bannerTiming[0] steps
            // and then stays still.
            if (this.bannerKind != 0 && this.bannerStep < this.bannerTiming[1]) {
                // bannerKind is 1-based, so kind 1 draws sprite frame 0.
                int frame = this.bannerKind - 1;
                int n = Geometry.interpolate(this.bannerStep, 0, this.bannerTiming[0], -60, 0, true);
                g.setColor(Graphics.rgb(11, 192, 245));
                g.drawRect(n - 1, 121.0f, 56.0f, 16.0f);
                g.setColor(Graphics.rgb(15, 154, 255));
                g.fillRect(n - 1 + 1, 122, 55, 15);
                this.ctrl.drawLabel(g, n - 1 + 2, 123, this.ctrl.resources.sprites[99], this.ctrl.resources.images[182], frame);
            }
        }
    }

}

package app.formation;

import app.form.GameForm;
import form.SideLayout;
import app.form.SubForm;
import game.GameController;
import java.util.Vector;
import kairo.android.resource.ResourceLoader;
import kairo.android.ui.Graphics;
import kairo.android.util.BitFlags;
import kairo.android.util.Platform;
import app.model.Member;
import app.model.Player;
import app.model.Stage;
import view.ScreenInfo;

/**
 * Screen layout for the formation menu. drawMenu paints each panel only for the mode values that
 * show it, so one frame can slide several panels at once.
 */
public final class BoardLayout
{
    /**
     * Each preset row 0 is the on-screen position and row 1 the off-screen one; the transition
     * modes interpolate between the two rows.
     */
    public static final int[][] cellPresetA = new int[][] { { 16, 41 }, { 16, -13 } };
    public static final int[][] cellPresetB = new int[][] { { 16, 28 }, { 16, -53 } };
    public static final int[][] cellPresetC = new int[][] { { 26, 36 }, { 26, -40 } };
    public static final int[][] cellPresetD = new int[][] { { 14, 22 }, { 14, -90 } };
    /**
     * Column 0 is x: 16 is on screen and -204 is off to the left. Modes 14 to 16 move the
     * right-side menu along x with these values.
     */
    public static final int[][] arrowPos = new int[][] { { 16, 34 }, { -204, 34 } };
    /**
     * For the hint window, row 0 is the y used with the left menu (197) and row 1 the y used with
     * the stage grid (208).
     */
    public static final int[][] cellPresetI = new int[][] { { 16, 197 }, { 16, 208 } };
    /**
     * Row 1 (238) is a lower y for the hint window, used while the player slots slide in or out in
     * modes 10 and 13.
     */
    public static final int[][] cellPresetJ = new int[][] { { 16, 197 }, { 16, 238 } };
    public static final int[][] cellPresetSlide = new int[][] { { 16, 197 }, { -204, 197 } };
    public Battle battle;
    public int mode;
    public int frame;
    public int scrollTop;
    private GameController resources;
    public Vector[] slotLists;
    public int defense;
    public Vector cards;
    public int[] cursors;
    public Vector colorIndices;//色
    public int cursor2;
    final String[] labelNames;
    final String[] hints;
    public Vector entries;

    /**
     * Draws the whole menu for the current mode and frame. rightSide picks the right-hand button
     * layout, the kickoff row and the top edge of the clip.
     */
    public final void drawMenu(Graphics g, boolean rightSide)
    {
        // Only index 0 of battle.selectedUnits is read; its member's key is the label of the
        // right-side group row.
        Member member = resources.tools[battle.selectedUnits[0]];
        int y = rightSide ? SideLayout.top : GameForm.topBarHeight;
        resources.drawBackground(g, y);
        // The clip height shrinks as y grows, so everything is cut off at y 236 whichever top is
        // used.
        g.setClip(2 + 2, y, 232, 236 - y);
        // Menu buttons
        if ((mode == 0) || (mode == 9) || (mode == 10) || (mode == 11) || (mode == 12)
         || (mode == 13) || (mode == 14) || (mode == 15) || (mode == 16)) {
            if (!rightSide) {
                int iconX = cellPresetA[0][0];
                int iconY = cellPresetA[0][1];
                if ((mode == 9) || (mode == 10)) {
                    // Slides down over frames 0 to 4, for example from y 41 to -13 in cellPresetA.
                    // Modes 11 to 13 play the reverse over frames 4 to 8, so the two steps do not
                    // overlap in time.
                    iconY = Geometry.interpolate( frame, 0, 4, cellPresetA[0][1], cellPresetA[1][1], true);
                } else if ((mode == 11) || (mode == 12) || (mode == 13)) {
                    iconY = Geometry.interpolate( frame, 4, 8, cellPresetA[1][1], cellPresetA[0][1], true);
                }
                for (int i = 0; i < labelNames.length; ++i) {
                    // Three buttons per row, 72 px apart, in rows 22 px apart; index 4 lands at
                    // column 1, row 1.
                    int posX = iconX + (i % 3) * 72;
                    int posY = iconY + (i / 3) * 22;
                    if (i == cursors[0]) {
                        // The panel id passed is the button index i, the same number cursors[0] is
                        // compared with.
                        drawPanel(g, posX, posY, 64, 20, true, 0, i, true, false);
                    } else {
                        drawPanel(g, posX, posY, 64, 20, false, 0, i, true, false);
                    }
                    g.setColor(SubForm.colorBrown);
                    SubForm.saveClip(g, 10);
                    // Some platforms draw text one pixel higher, so the label is moved down by one
                    // there.
                    if (Platform.needsTextOffset()) {
                        g.drawString(labelNames[ i ], posX + 32, posY + 4 + 1, 2);
                    } else {
                        g.drawString(labelNames[ i ], posX + 32, posY + 4, 2);
                    }
                    SubForm.restoreClip(g);
                    // The new-item mark is drawn on button 0 when there are new stages and on
                    // button 2 when a player is selected.
                    if (i == 0 && Stage.hasNewEntries()) {
                        SubForm.drawSprite(g, posX + 20, posY - 5, frame);
                    } else if (i == 2 && Player.anyPlayerSelected()) {
                        SubForm.drawSprite(g, posX + 20, posY - 5, frame);
                    }
                    if (i == cursors[0]) {
                        resources.iconSheet.sprites[60].draw(g, posX - 1, posY + 10, resources.iconSheet.images);
                    }
                }
            } else {
                int iconX = cellPresetB[0][0];
                int iconY = cellPresetB[0][1];
                if ((mode == 9) || (mode == 10)) {
                    iconY = Geometry.interpolate( frame, 0, 4, cellPresetB[0][1], cellPresetB[1][1], true);
                } else if ((mode == 11) || (mode == 12) || (mode == 13)) {
                    iconY = Geometry.interpolate( frame, 4, 8, cellPresetB[1][1], cellPresetB[0][1], true);
                } else if (mode == 14) {
                    // Mode 14 holds the panel fully off to the left; 15 slides it out and 16
                    // slides it back.
                    iconX = arrowPos[1][0];
                } else if (mode == 15) {
                    iconX = Geometry.interpolate( frame, 0, 4, arrowPos[0][0], arrowPos[1][0], true);
                } else if (mode == 16) {
                    iconX = Geometry.interpolate( frame, 0, 4, arrowPos[1][0], arrowPos[0][0], true);
                }
                //ユニットグループ
                int groupX = iconX + 26;
                // On the right side cursors[0] numbers the rows: 0 is the group row, 1 is kickoff,
                // and 2 and up are the three buttons below.
                if (cursors[0] == 0) {
                    g.setColor(SubForm.colorGold);
                    g.fillRect(groupX, iconY + 2, 164.0F, 17.0F);
                    resources.iconSheet.sprites[60].draw(g, groupX - 1, iconY + 10, resources.iconSheet.images);
                }
                g.setColor(SubForm.colorBrown);
                g.drawString(member.key, groupX + 81, iconY + 4, 2);
                if (mode == 0) {
                    groupX += 171;
                    if (cursors[0] == 1) {
                        // (frame % 16) / 8 * 4 moves the arrow 4 px back and forth every 8 frames.
                        ScreenInfo.drawArrow(g, (frame % 16) / 8 * 4 + groupX, (iconY + 10) + 26, resources.iconSheet.sprites[24], 1, 18);
                    } else {
                        ScreenInfo.drawArrowButton(g, 26, (frame % 16) / 8 * 4 + groupX, (iconY + 10) + 26, resources.iconSheet.sprites[24], 1, 786433,
                                ResourceLoader.getInstance().get(65554));
                    }
                }
                //キックオフ
                int kickX = iconX + 26;
                int kickY = iconY + 26;
                if (1 == cursors[0]) {
                    drawPanel(g, kickX, kickY, 164, 21, true, 0, 1, true, false);
                    resources.iconSheet.sprites[60].draw(g, kickX - 1, kickY + 10, resources.iconSheet.images);
                } else {
                    drawPanel(g, kickX, kickY, 164, 21, false, 0, 1, true, false);
                }
                g.setColor(Graphics.rgb(0, 60, 183));
                // After the side swap the same button starts the second half instead of the first.
                if (!battle.swapped) {
                    g.drawString("\u524d\u534a\u30ad\u30c3\u30af\u30aa\u30d5", kickX + 81, kickY + 4, 2);
                } else {
                    g.drawString("\u5f8c\u534a\u30ad\u30c3\u30af\u30aa\u30d5", kickX + 81, kickY + 4, 2);
                }
                GameController.drawIcon(g, kickX + 19, kickY + 16, resources.iconSheet.sprites[0], resources.iconSheet.images[2], 0);
                GameController.drawIcon(g, kickX + 144, kickY + 16, resources.iconSheet.sprites[0], resources.iconSheet.images[2], 0);
                int rowY = iconY + 52;
                // The right side shows only the first three labels, in one row; button i has
                // cursor value i + 2.
                for (int i = 0; i < 3; ++i) {
                    int posX = iconX + (i % 3) * 72;
                    if (i + 2 == cursors[0]) {
                        drawPanel(g, posX, rowY, 64, 20, true, 0, i + 2, true, false);
                    } else {
                        drawPanel(g, posX, rowY, 64, 20, false, 0, i + 2, true, false);
                    }
                    g.setColor(SubForm.colorBrown);
                    SubForm.saveClip(g, 10);
                    if (Platform.needsTextOffset()) {
                        g.drawString(labelNames[ i ], posX + 32, rowY + 4 + 1, 2);
                    } else {
                        g.drawString(labelNames[ i ], posX + 32, rowY + 4, 2);
                    }
                    SubForm.restoreClip(g);
                    if (i == 0 && Stage.hasNewEntries()) {
                        SubForm.drawSprite(g, posX + 20, rowY - 5, frame);
                    } else if (i == 2 && Player.anyPlayerSelected()) {
                        SubForm.drawSprite(g, posX + 20, rowY - 5, frame);
                    }
                    if (i + 2 == cursors[0]) {
                        resources.iconSheet.sprites[60].draw(g, posX - 1, rowY + 10, resources.iconSheet.images);
                    }
                }
            }
            // Mode 14 also sends resource 2 to ScreenInfo.show every frame it is drawn.
            if (mode == 14) {
                ScreenInfo.show(ResourceLoader.load(2));
            }
        }
        // Hint window
        if ((mode == 0) || (mode == 1) || (mode == 9) || (mode == 10) || (mode == 11) || (mode == 12) || (mode == 13)
            || (mode == 2) || (mode == 3) || (mode == 4) || (mode == 5)
            || (mode == 14) || (mode == 16) || (mode == 15)) {
            int detailX;
            int detailY;
            if (!rightSide) {
                detailX = cellPresetI[0][0];
                detailY = cellPresetI[0][1];
                // Modes 1 to 5 show the stage grid, so the hint sits lower at cellPresetI row 1.
                if ((mode == 1) || (mode == 2) || (mode == 3) || (mode == 4) || (mode == 5)) {
                    detailX = cellPresetI[1][0];
                    detailY = cellPresetI[1][1];
                } else if (mode == 9) {
                    detailY = Geometry.interpolate( frame, 0, 4, cellPresetI[0][1], cellPresetI[1][1], true);
                } else if ((mode == 11) || (mode == 12)) {
                    detailY = Geometry.interpolate( frame, 0, 4, cellPresetI[1][1], cellPresetI[0][1], true);
                } else if (mode == 10) {
                    detailY = Geometry.interpolate( frame, 0, 4, cellPresetJ[0][1], cellPresetJ[1][1], true);
                } else if (mode == 13) {
                    detailY = Geometry.interpolate( frame, 0, 4, cellPresetJ[ 1 ][ 1 ], cellPresetJ[ 0 ][ 1 ], true );
                }
            } else {
                detailX = cellPresetI[1][0];
                detailY = cellPresetI[1][1];
                if (mode == 10) {
                    // Uses the cellPresetJ y so the hint moves with the player slots as they
                    // slide.
                    detailY = Geometry.interpolate( frame, 0, 4, cellPresetI[1][1], cellPresetJ[1][1], true);
                } else if (mode == 13) {
                    detailY = Geometry.interpolate( frame, 0, 4, cellPresetJ[ 1 ][ 1 ], cellPresetI[ 1 ][ 1 ], true );
                }
            }
            resources.drawWindow(g, detailX - 2, detailY - 11, detailX - 2 + 213, detailY - 11 + 22);
            g.drawRegion(resources.iconSheet.images[172], detailX + 5, detailY, 0, 0, 16, 21);
            g.setColor(SubForm.colorBrown);
            // These modes have their own messages below; all other modes use the cursor hint.
            if ((mode != 1) && (mode != 2) && (mode != 3) && (mode != 4) && (mode != 5) && (mode != 12)) {
                if (!rightSide) {
                    g.drawMessage( hints[ cursors[ 0] ], detailX + 28, detailY + 6 );
                } else if ((mode != 14) && (mode != 16) && (mode != 15)) {
                    if (cursors[0] == 0) {
                        g.drawMessage("\u76f8\u624b\uff81\uff70\uff91\u306e\u60c5\u5831\u3067\u3059\u3002", detailX + 28, detailY + 6);
                    } else if (cursors[0] == 1) {
                        if (!battle.swapped) {
                            g.drawMessage("\u8a66\u5408\u958b\u59cb\u3067\u3059!", detailX + 28, detailY + 6);
                        } else {
                            g.drawMessage("\u5f8c\u534a\u30ad\u30c3\u30af\u30aa\u30d5\u3067\u3059!", detailX + 28, detailY + 6);
                        }
                    } else {
                        // Right-side buttons start at cursor 2, so the hint index is moved back by
                        // 2 to match labelNames.
                        g.drawMessage( hints[ cursors[0] - 2 ], detailX + 28, detailY + 6);
                    }
                } else {
                    g.drawMessage("\u76f8\u624b\uff81\uff70\uff91\u306e\u60c5\u5831\u3067\u3059\u3002", detailX + 28, detailY + 6);
                }
            } else if ((mode != 5) && (mode != 12)) {
                if (mode == 1) {
                    // cursors[1] holds an absolute index into entries, not a position on the
                    // current screen.
                    Stage stage = (Stage) entries.elementAt(cursors[1]);
                    if (BitFlags.has(stage.flags, 2)) {
                        g.drawMessage("\u5de6\uff7f\uff8c\uff84\uff77\uff70\u3067\u7de8\u96c6\u3067\u304d\u307e\u3059\u3002", detailX + 28, detailY + 6);
                    } else {
                        g.drawMessage(stage.imageName, detailX + 28, detailY + 6);
                    }
                } else if (mode == 2) {
                    g.drawMessage("\u79fb\u52d5\u5143\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002", detailX + 28, detailY + 6);
                } else {
                    g.drawMessage("\u79fb\u52d5\u5148\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002", detailX + 28, detailY + 6);
                }
            } else { //戦術切り替え
                // cursors[4] picks the tactic: 0, 1, and any other value falls back to the third
                // message.
                String mes;
                if (cursors[4] == 0) {
                    mes = "\uff8a\uff9e\uff97\uff9d\uff7d\u91cd\u8996\u3067\u8a66\u5408\u306b\u81e8\u307f\u307e\u3059\u3002";
                } else if (cursors[4] == 1) {
                    mes = "\u653b\u3081\u308b\u610f\u8b58\u304c\u3084\u3084\u9ad8\u304f\u306a\u308a\u307e\u3059\u3002";
                } else {
                    mes = "\u4e0b\u304c\u308a\u76ee\u3067\uff83\uff9e\uff68\uff8c\uff6a\uff9d\uff7d\u3057\u307e\u3059\u3002";
                }
                g.drawMessage(mes, detailX + 28, detailY + 6);
            }
        }
        //ステージ選択
        if ((mode == 1) || (mode == 9) || (mode == 11) || (mode == 12) || (mode == 2) || (mode == 3) || (mode == 4) || (mode == 5)) {
            int stageBaseX = cellPresetC[0][0];
            int stageBaseY = cellPresetC[0][1];
            if (mode == 9) {
                // The grid comes in over frames 4 to 8, after the menu has left over frames 0 to
                // 4.
                stageBaseY = Geometry.interpolate( frame, 4, 8, cellPresetC[1][1], cellPresetC[0][1], true);
            } else if ((mode == 11) || (mode == 12)) {
                stageBaseY = Geometry.interpolate( frame, 0, 4, cellPresetC[0][1], cellPresetC[1][1], true);
            }
            boolean newFlag = false;
            if (mode == 1) {
                newFlag = true;
            }
            // three columns, at most three rows from the scrolled row on
            for (int i = scrollTop * 3; i < entries.size(); ++i) {
                int index = i - scrollTop * 3;
                if ((index / 3) >= 3) {
                    break;
                }
                Stage stage = (Stage) entries.elementAt(i);
                int posX = stageBaseX + (index % 3) * 64;
                int posY = stageBaseY + (index / 3) * 20;
                if (i == cursors[1]) {
                    // Panels use the absolute index i as their id, the same value cursors[1]
                    // holds.
                    drawPanel(g, posX, posY, 60, 18, true, 1, i, newFlag, true);
                } else {
                    drawPanel(g, posX, posY, 60, 18, false, 1, i, newFlag, true);
                }
                g.setColor(SubForm.colorBrown);
                g.drawString(stage.name, posX + 30, posY + 4, 2);
                if (stage.isNew()) {
                    SubForm.drawSprite(g, posX + 20, posY - 5, frame);
                }
                if (i == cursors[1]) {
                    // The move modes 2 to 5 draw the cursor with images[70] instead of the plain
                    // sprite.
                    if ((mode != 2) && (mode != 3) && (mode != 4) && (mode != 5)) {
                        resources.iconSheet.sprites[60].draw(g, posX - 4, posY + 9, resources.iconSheet.images);
                    } else {
                        GameController.drawIcon(g, posX - 4, posY + 9, resources.iconSheet.sprites[60], resources.iconSheet.images[70], 0);
                    }
                }
            }
            if (mode == 1) {
                // The row count rounds up: 7 entries need (7 + 2) / 3 = 3 rows.
                GameController.drawScrollBar(g, stageBaseY, (entries.size() + 2) / 3);
            }
        }
        // Player slots, one column per group
        if ((mode == 6) || (mode == 7) || (mode == 8) || (mode == 10) || (mode == 13)) {
            int iconX = cellPresetD[0][0];
            int iconY = cellPresetD[0][1];
            if (mode == 10) {
                iconY = Geometry.interpolate( frame, 4, 8, cellPresetD[1][1], cellPresetD[0][1], true);
            } else if (mode == 13) {
                iconY = Geometry.interpolate( frame, 0, 4, cellPresetD[0][1], cellPresetD[1][1], true);
            }
            // Each list in slotLists is one column. colorIndices must have at least as many
            // entries as there are columns, since it is read at the same index.
            for (int i = 0; i < slotLists.length; ++i) {
                // Column centres are spread evenly across 212 px. With 4 columns the first centre
                // is iconX + 26 and the last is iconX + 186. A single column makes the
                // interpolation range zero wide.
                int posX = Geometry.interpolate( i, 0, slotLists.length - 1, 212 / slotLists.length / 2 + iconX, iconX + 212 - 212 / slotLists.length / 2, true );
                final Vector list = slotLists[i];
                int color = ((Integer) colorIndices.elementAt(i)).intValue();
                GameController.drawIcon(g, posX - 12, iconY + 3, resources.iconSheet.sprites[47], resources.iconSheet.images[51], color);
                // Slot width: 212 / 4 - 2 = 51 px with 4 columns, or 68 px with 3.
                int posX_ = 212 / slotLists.length - 2;
                for (int j = 0; j < list.size(); ++j) {
                    int[] slot = (int[]) list.elementAt(j);
                    int posX2 = posX - posX_ / 2;
                    int posY2 = (j + 1) * 18 + iconY - 2;
                    // A slot[2] of -1 marks an empty slot; only the selection overlays are drawn
                    // for it.
                    if (slot[2] != -1) {
                        int memberIdx = slot[2];
                        if (mode == 8) {
                            // show the two selected slots with their players exchanged
                            int[] first = (int[]) slotLists[cursors[5] / 10].elementAt(cursors[5] % 10);
                            int[] second = (int[]) slotLists[cursors[6] / 10].elementAt(cursors[6] % 10);
                            if (memberIdx == first[2]) {
                                memberIdx = second[2];
                            } else if (memberIdx == second[2]) {
                                memberIdx = first[2];
                            }
                        }
                        Player player = (Player) cards.elementAt(memberIdx);
                        // cursor2 picks which data each slot shows: 0 name, 1 rating gauges, 2
                        // position, 3 condition, 4 performance.
                        if (cursor2 == 0) {
                            if ((mode == 6) && (i == cursors[5] / 10) && (j == cursors[5] % 10)) {
                                drawPanel(g, posX2, posY2, posX_, 18, true, 5, i * 10 + j, true, false);
                            } else if ((mode == 7) && (i == cursors[6] / 10) && (j == cursors[6] % 10)) {
                                drawPanel(g, posX2, posY2, posX_, 18, true, 6, i * 10 + j, true, false);
                            } else {
                                int type = 5;
                                if (mode == 7) {
                                    type = 6;
                                }
                                drawPanel(g, posX2, posY2, posX_, 18, false, type, i * 10 + j, true, false);
                            }
                            g.setColor(SubForm.colorBrown);
                            if (Platform.isCompactLayout()) {
                                g.drawString(player.name, posX_ / 2 + posX2, posY2 + 3, 2);
                            } else {
                                // A 4-column layout has narrower slots, so the text gets a
                                // different clip width and vertical offset.
                                if (slotLists.length == 4) {
                                    SubForm.saveClip(g, 10);
                                    g.drawString(player.name, posX_ / 2 + posX2, posY2 + 3 + 1, 2);
                                } else {
                                    SubForm.saveClip(g, 8);
                                    g.drawString(player.name, posX_ / 2 + posX2, posY2 + 3 + 1 + 1, 2);
                                }
                                SubForm.restoreClip(g);
                            }
                        } else if (cursor2 == 1) {
                            if (slotLists.length == 4) {
                                g.drawRegion(resources.iconSheet.images[127], posX2, posY2, 0, 0, 51, 18);
                            } else {
                                g.drawRegion(resources.iconSheet.images[127], posX2, posY2, 51, 0, 40, 18);
                            }
                            // Limits the head drawn by drawHud to the 13 by 17 box at the left of
                            // the slot.
                            g.setClip(posX2, posY2, 13.0F, 17.0F);
                            setDisplay(0, defense, player.weight, 0, 1, player.valueScore, 0);
                            drawHud(g, posX2 + 7, posY2 + 16 + 5);
                            g.clearClip();
                            // memberIdx 0 shows a single gauge from ratings[4]; every other player
                            // shows four gauges from ratings[0] to ratings[3].
                            if (memberIdx == 0) {  //能力
                                // Gauge width is scaled to the slot width minus the 11 px used by
                                // the head.
                                int level = Player.gaugeWidth( player.ratings[4], posX_ - 11);
                                if (slotLists.length == 4) {
                                    g.drawRegion(resources.iconSheet.images[127], posX2 + 13, posY2 + 1 + 5, 13, 52, level, 6);
                                } else {
                                    g.drawRegion(resources.iconSheet.images[127], posX2 + 13, posY2 + 1 + 5, 64, 52, level, 6);
                                }
                            } else {
                                for (int k = 0; k < 4; ++k) {
                                    int level = Player.gaugeWidth( player.ratings[k], posX_ - 11);
                                    if (slotLists.length == 4) {
                                        g.drawRegion(resources.iconSheet.images[127], posX2 + 13, posY2 + 1 + k * 4, 13, k * 4 + 36, level, 4);
                                    } else {
                                        g.drawRegion(resources.iconSheet.images[127], posX2 + 13, posY2 + 1 + k * 4, 64, k * 4 + 36, level, 4);
                                    }
                                }
                            }
                        } else if (cursor2 == 2) {
                            if (slotLists.length == 4) {
                                g.drawRegion(resources.iconSheet.images[127], posX2, posY2, 0, 18, 51, 18);
                            } else if (Platform.needsTextOffset()) {
                                g.drawRegion(resources.iconSheet.images[127], posX2, posY2, 51, 18, 40, 18);
                            } else {
                                g.drawRegion(resources.iconSheet.images[127], posX2, posY2, 51, 18, 51, 18);
                            }
                            g.setClip(posX2, posY2, 13.0F, 17.0F);
                            setDisplay(0, defense, player.weight, 0, 1, player.valueScore, 0);
                            drawHud(g, posX2 + 7, posY2 + 16 + 5);
                            g.clearClip();
                            g.setColor(Graphics.rgb(208, 237, 246));
                            SubForm.saveClip(g, 8);
                            if (Platform.needsTextOffset()) {
                                // color is the column's entry in colorIndices and is used here as
                                // an index into positionNames.
                                g.drawString(Player.positionNames[ color ], posX2 + 13 + 2, posY2 + 3 + 2);
                            } else {
                                g.drawString(Player.positionNames[ color ], posX2 + 13 + 2, posY2 + 3);
                            }
                            SubForm.restoreClip(g);
                            int level = Player.categoryFor( color, player);
                            if (slotLists.length == 4) {
                                GameController.drawIcon(g, posX2 + posX_ - 8 - 6, posY2 + 15, resources.iconSheet.sprites[65], resources.iconSheet.images[75], level);
                            } else {
                                GameController.drawIcon(g, posX2 + posX_ - 8, posY2 + 15, resources.iconSheet.sprites[65], resources.iconSheet.images[75], level);
                            }
                        } else if (cursor2 == 3) {
                            if (slotLists.length == 4) {
                                g.drawRegion(resources.iconSheet.images[127], posX2, posY2, 0, 18, 51, 18);
                            } else if (Platform.needsTextOffset()) {
                                g.drawRegion(resources.iconSheet.images[127], posX2, posY2, 51, 18, 40, 18);
                            } else {
                                g.drawRegion(resources.iconSheet.images[127], posX2, posY2, 51, 18, 51, 18);
                            }
                            g.setClip(posX2, posY2, 13.0F, 17.0F);
                            setDisplay(0, defense, player.weight, 0, 1, player.valueScore, 0);
                            drawHud(g, posX2 + 7, posY2 + 16 + 5);
                            g.clearClip();
                            g.setColor(Graphics.rgb(208, 237, 246));
                            if (slotLists.length == 4) {
                                g.drawString("Lv", posX2 + 13 + 2 + 2, posY2 + 3);
                                g.drawString("" + player.condition, posX2 + posX_ - 1 - 3, posY2 + 3, 4);
                            } else {
                                if (Platform.needsTextOffset()) {
                                    g.drawString("Lv", posX2 + 13 + 2 - 2, posY2 + 3);
                                } else {
                                    g.drawString("Lv", posX2 + 13 + 2, posY2 + 3);
                                }
                                g.drawString("" + player.condition, posX2 + posX_ - 1, posY2 + 3, 4);
                            }
                        } else if (cursor2 == 4) {
                            drawPanel(g, posX2, posY2, posX_, 18, false, 0, j, false, false);
                            // rollPerformance is called on every redraw, so the shown number is
                            // taken fresh each frame.
                            int potential = player.rollPerformance();
                            if (slotLists.length == 4) {
                                if (Platform.isCompactLayout()) {
                                    resources.drawDigits(g, 78, (long) potential, posX2 + posX_ - 2 - 9 - 2, posY2 + 4, 4);
                                    GameController.drawIcon(g, posX2 + posX_ - 2 - 9 + 1 - 2, posY2 + 4, resources.iconSheet.sprites[78], resources.iconSheet.images[105], 17);
                                } else {
                                    // values[14] == 1 switches to a layout without the extra 1 px
                                    // shift and without the four-digit form.
                                    boolean ultra = GameController.getInstance().currentState.values[14] == 1;
                                    int lvl = 0;
                                    if (!ultra) {
                                        lvl = 1;
                                    }
                                    // Values of 1000 and more use drawValue so that four digits
                                    // fit the narrow slot.
                                    if ((potential >= 1000) && (!ultra)) {
                                        resources.drawValue(g, potential, posX2 + posX_ - 2 - 9 - 2 + 10 + lvl, posY2 + 4);
                                    } else {
                                        resources.drawDigitsAt(g, 78, (long) potential, posX2 + posX_ - 2 - 9 - 2 + 10 + lvl, posY2 + 4);
                                    }
                                }
                            } else if (Platform.isCompactLayout()) {
                                resources.drawDigits(g, 78, (long) potential, posX2 + posX_ - 2 - 2, posY2 + 4, 4);
                            } else if (GameController.getInstance().currentState.values[14] == 1) {
                                resources.drawPoints(g, (long) potential, posX2 + posX_ - 2 - 2 + 2, posY2 + 4, 0);
                            } else if (potential >= 1000) {
                                resources.drawPoints(g, (long) potential, posX2 + posX_ - 2 - 2 - 8 + 5, posY2 + 4, -1);
                            } else {
                                resources.drawPoints(g, (long) potential, posX2 + posX_ - 2 - 2 - 8 + 3, posY2 + 4, -1);
                            }
                        }
                        if ((cursor2 == 1) || (cursor2 == 2) || (cursor2 == 3) || (cursor2 == 4)) {
                            // The slot id i * 10 + j is ORed into the flag bits, in the same
                            // encoding as cursors[5] and cursors[6]. Mode 7 uses its own flag
                            // value.
                            int flags = 1114112;
                            if (mode == 7) {
                                flags = 1179648;
                            }
                            ScreenInfo.addTouchArea(g, 11, posX2, posY2, posX_, 18, flags | i * 10 + j);
                        }
                    }
                    // In mode 7 the slot picked first stays marked while the second slot is being
                    // chosen.
                    if ((mode == 7) && (i == cursors[5] / 10) && (j == cursors[5] % 10)) {//スワップ表示
                        drawPanelAt(g, posX2, posY2, frame, posX_ - 1, 17);
                    }
                    if ((mode == 6) && (i == cursors[5] / 10) && (j == cursors[5] % 10)) {
                        resources.iconSheet.sprites[60].draw(g, posX2 - 3, posY2 + 9, resources.iconSheet.images);
                    } else if ((mode == 7) && (i == cursors[6] / 10) && (j == cursors[6] % 10)) {
                        resources.iconSheet.sprites[60].draw(g, posX2 - 3, posY2 + 9, resources.iconSheet.images);
                    }
                }
            }
        }
        // Resets the clip set at the top, so later drawing is not cut to the menu area.
        g.clearClip();
    }
}

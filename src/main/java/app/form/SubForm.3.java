package app.form;

import app.formation.BoardLayout;
import app.formation.Geometry;
import game.GameController;
import java.util.Vector;
import kairo.android.res.ResourceLoader;
import kairo.android.ui.Graphics;
import kairo.android.ui.TextPanel;
import model.Matcher;
import app.model.Mission;
import app.model.Player;
import screen.ScreenInfo;

/**
 * Form that draws the player info, help, match results, league info and league entry screens,
 * chosen by mode.
 */
public final class SubForm extends BaseForm {
    public static final int colorBrown = Graphics.rgb(92, 51, 31);
    public static final int colorBlue = Graphics.rgb(0, 100, 255);
    public static final int colorGold = Graphics.rgb(255, 187, 76);
    public static final int colorGray = Graphics.rgb(156, 155, 155);

    /**
     * Both entries describe a 40x40 box centred on its anchor. They are offset per index when
     * touch areas are registered in mode 35.
     */
    public static final int[][] hitBoxes = {
        {-20, -20, 40, 40}, {-20, -20, 40, 40}
    };

    private TextPanel panel;
    private BoardLayout state;

    public int level;
    public int frame;
    public int mode;

    public int pageIndex;
    public int selectedIndex;
    public int countdown;

    private Mission selectedLeague;

    public Player selectedPlayer;

    private Vector listItems;
    private Vector filteredItems;
    /**
     * Index of the first list row shown. Row drawing starts here, and mode 34 also uses it to
     * switch between the league summary (0) and the team roster (non-zero).
     */
    private int scrollOffset;

    // Draws the player info, help, match results, league info and league entry screens;
    // any other mode except 36 is handed to drawScreen2.
    private void drawScreen(Graphics g) {
        g.getFont();

        if (mode == 30) {
            game.drawCenteredMessage(g, 228, 176, "\u9078\u624b\u60c5\u5831");
            game.drawFrame(g, 12, 69, 227, 190);

            Player player = selectedPlayer;
            String nameText = player.name + " " + player.nickname;
            g.setColor(colorBrown);
            g.drawString(nameText, 120, 65, 2);

            int w = g.getFont().stringWidth(nameText);
            // Places the value icon 27 px left of the centred name's left edge. For example, a 60
            // px wide name gives 120 - 30 - 27 = 63.
            int x0 = 120 - w / 2 - 27;
            GameController.drawPanelFrames(g, x0, 65,
                    game.iconSheet.frames[47],
                    game.iconSheet.images[51],
                    player.valueScore);

            g.drawRegion(game.iconSheet.images[162], 16, 85, 0, 16, 122, 64);
            g.setColor(Graphics.rgb(144, 165, 163));
            g.drawRect(16, 85, 121, 63);
            int idx0 = state.cards.indexOf(player);
            // Only cards at index 0..10 get the badge. indexOf returns -1 when the player is not
            // in the list, and that also passes this test.
            if (idx0 < 11) {
                g.drawImage(game.iconSheet.images[124], 16, 83);
            }

            // Cycles the pose through 0..3, advancing every 4 frames, so the loop repeats every 16
            // frames.
            int pose = (frame % 16) / 4;
            state.setDisplayWithDefaults(0,
                    state.defense,
                    player.weight,
                    pose,
                    1);
            int yAnchor1 = 77;
            state.drawHud(g, yAnchor1, 125);

            g.setColor(Graphics.rgb(29, 108, 1));
            g.drawLine(86, 124, 86, 108);
            g.drawLine(89, 124, 89, 108);
            // Maps bonusPoints from 0..10000 onto a bar height of 0..17 px. For example, 5000
            // gives roughly half the height.
            int barH = Geometry.interpolate(player.bonusPoints,
                    0,
                    10000,
                    0,
                    17,
                    true);
            g.setColor(Graphics.rgb(244, 216, 93));
            // The gold part grows upward from y=124 and the dark part fills what is left from
            // y=108, so together they always cover 17 px. With barH=17 the gold spans 108..124 and
            // the dark rect has height 0.
            g.fillRect(87, 124 - (barH - 1), 2, barH);
            g.setColor(Graphics.rgb(60, 42, 16));
            g.fillRect(87, 108, 2, 17 - barH);

            if (isJapanese()) {
                int lx = 149;
                int ly = 85;
                drawCell(g, player.age, lx, ly);
                g.setColor(colorBrown);
                g.drawString(Player.categoryNames[player.age],
                        221,
                        87,
                        4);
            } else {
                int lx = 146;
                int ly = 85;
                drawCell(g, player.age, lx, ly);
                g.setColor(colorBrown);
                setFontSize(g, 10);
                g.drawString(Player.categoryNames[player.age], 162, 88, 1);
                resetFontSize(g);
            }

            g.setColor(colorBlue);
            setFontSize(g, 10);
            g.drawString("\u7d66\u6599", 143, 105);
            resetFontSize(g);
            g.setColor(colorBrown);
            g.drawString(formatMoney("\u4e07", player.rollPerformance()), 221, 105, 4);

            g.setColor(colorBlue);
            setFontSize(g, 10);
            g.drawString("\u4eba\u6c17", 143, 123);
            resetFontSize(g);
            g.setColor(colorBrown);
            if (isWideLayout()) {
                g.drawString("" + player.mood, 221, 123, 4);
            } else {
                g.drawString("" + player.mood, 209, 123, 4);
            }

            g.setColor(Graphics.rgb(221, 251, 219));
            g.fillRect(16, 155, 124, 23);
            g.drawImage(game.iconSheet.images[126], 31, 160);
            game.drawNumberAligned(g, 79,
                    player.condition, 59, 157,
                    2);
            g.drawRegion(game.iconSheet.images[118], 22, 172, 1, 0, 52, 5);
            // Points needed for the current condition level. The bar below scales trainingProgress
            // into 0..50 px against it, and the number drawn at 166 shows how many points remain.
            int maxCond = Player.costForLevel(player.condition);
            int barW = Geometry.interpolate(player.trainingProgress,
                    0, maxCond, 0, 50, true);
            g.drawRegion(game.iconSheet.images[118], 23, 173, 2, 5, barW, 3);

            if (isWideLayout()) {
                g.drawImage(game.iconSheet.images[115], 107, 157);
            } else {
                g.drawImage(game.iconSheet.images[115], 103, 157);
            }

            GameController.drawPanelFrames(g, 85, 157,
                    game.iconSheet.frames[76],
                    game.iconSheet.images[117],
                    0);
            game.drawNumberAligned(g, 78,
                    maxCond - player.trainingProgress, 126, 166,
                    4);


            for (int i = 0; i < 4; i++) {
                g.drawImage(game.iconSheet.images[123], 15 + i * 31, 180);
                g.setColor(colorBrown);
                setFontSize(g, 8);
                if (isWideLayout()) {
                    g.drawString(Player.positionNames[i], 15 + i * 31 + 4, 186);
                } else {
                    g.drawString(Player.positionNames[i], 15 + i * 31 + 4, 184);
                }
                resetFontSize(g);

                int lvl = Player.categoryFor(i, player);
                GameController.drawPanelFrames(g, 15 + i * 31 + 23, 195,
                        game.iconSheet.frames[65],
                        game.iconSheet.images[75],
                        lvl);
            }

            g.setColor(Graphics.rgb(214, 236, 244));
            g.drawRect(141, 140, 83, 56);

            // Per-row shift that centres each style label in its 30 px cell. It needs at least
            // Player.styleNames.length entries, or the loop below indexes past its end.
            int[] styleWidth = {8, 11, 13, 9, 11};
            for (int i = 0; i < Player.styleNames.length; i++) {
                int y = 140 + i * 11;
                int dh = 12;
                // The last row is one pixel taller so its box closes on the outer frame. With five
                // rows the last one starts at y=184 and its rect ends at 184+12=196, the same
                // bottom as the 140+56 frame.
                if (i == Player.styleNames.length - 1) {
                    dh = 13;
                }

                g.setColor(Graphics.rgb(214, 236, 244));
                g.drawRect(141, y, 30, dh - 1);

                g.setColor(Graphics.rgb(255, 255, 223));
                g.fillRect(142, y + 1, 29, dh - 2);

                int labelX = 156 - styleWidth[i];

                GameController.drawPanelFrames(g, labelX, y - 1,
                        game.iconSheet.frames[75],
                        game.iconSheet.images[122],
                        i);

                g.setColor(Graphics.rgb(108, 94, 86));
                g.drawRect(172, y + 1, 51, 10);

                g.setColor(Graphics.rgb(57, 57, 70));
                g.fillRect(172 + 1, y + 1 + 1, 51 - 1, 10 - 1);
                // The rating is scaled to at most 50 px so it fits the 50 px interior of the 51 px
                // track drawn above.
                int v2 = Player.mapRating(player.ratings[i], 50);
                // One fixed colour per style index. An index above 4 would keep the previous row's
                // colour.
                if (i == 0) {
                    g.setColor(Graphics.rgb(252, 54, 0));
                } else if (i == 1) {
                    g.setColor(Graphics.rgb(84, 188, 255));
                } else if (i == 2) {
                    g.setColor(Graphics.rgb(103, 255, 121));
                } else if (i == 3) {
                    g.setColor(Graphics.rgb(248, 248, 248));
                } else if (i == 4) {
                    g.setColor(Graphics.rgb(255, 251, 0));
                }
                g.fillRect(172 + 1, y + 2, v2, 10 - 1);
            }

            g.setColor(colorBrown);
            g.drawString(localizeFormat("\u51fa\u5834\u3000<0>\u8a66\u5408",
                            player.fatigue),
                    120, 204, 2);
            ScreenInfo.resetTouchAreas();
        } else if (mode == 32) {
            game.drawCenteredMessage(g, 228, 176, localizeFormat("\u8aac\u660e <0>/2",
                    selectedIndex + 1));
            game.drawFrame(g, 12, 69, 227, 190);

            // frame % 20 / 5 steps through 0..3. The left arrow moves left and the right arrow
            // moves right, so the pair bobs outward in step.
            ScreenInfo.drawButton(g,
                    44 - frame % 20 / 5,
                    51,
                    game.iconSheet.frames[24],
                    0,
                    16);
            ScreenInfo.drawButton(g,
                    193 + frame % 20 / 5,
                    51,
                    game.iconSheet.frames[24],
                    1,
                    18);
            g.setColor(colorBrown);
            if (selectedIndex == 0) {
                g.drawString("\u9078\u624b\u306e\u30d1\u30e9\u30e1\u30fc\u30bf\u306b\u3064\u3044\u3066",
                        120, 64, 2);
            } else if (selectedIndex == 1) {
                g.drawString("\u30dd\u30b8\u30b7\u30e7\u30f3\u8a55\u4fa1\u306b\u3064\u3044\u3066",
                        120, 64, 2);
            }

            if (selectedIndex == 0) {
                for (int i = 0; i < abilityHints.length; i++) {
                    int y = 84 + i * 24;
                    GameController.drawPanelFrames(g, 16, y,
                            game.iconSheet.frames[74],
                            game.iconSheet.images[121],
                            i);
                    GameController.drawPanelFrames(g, 32, y,
                            game.iconSheet.frames[75],
                            game.iconSheet.images[122],
                            i);
                    g.setColor(colorBrown);
                    setFontSize(g, 10);
                    if (isWideLayout()) {
                        g.drawString(abilityHints[i],
                                66,
                                y + 2 + 1);
                    } else {
                        g.drawString(abilityHints[i],
                                66,
                                y + 2);
                    }
                    resetFontSize(g);
                    if (i != abilityHints.length - 1) {
                        g.setColor(Graphics.rgb(222, 234, 225));
                        g.drawLine(13, y + 20, 213, y + 20);
                    }
                }
            } else {
                // These levels are fixed examples shown on the help page for each position, not
                // values read from a player.
                int[] ovrLevels = {9, 4, 1, 0};

                for (int i = 0; i < 4; i++) {
                    g.drawImage(game.iconSheet.images[123],
                            15 + 42 + i * 31,
                            88);
                    g.setColor(colorBrown);
                    setFontSize(g, 8);
                    if (isWideLayout()) {
                        g.drawString(Player.positionNames[i],
                                15 + 42 + i * 31 + 4,
                                94);
                    } else {
                        g.drawString(Player.positionNames[i],
                                15 + 42 + i * 31 + 4,
                                92);
                    }
                    resetFontSize(g);

                    int lv = ovrLevels[i];
                    GameController.drawPanelFrames(g, 15 + 42 + i * 31 + 23, 103,
                            game.iconSheet.frames[65],
                            game.iconSheet.images[75],
                            lv);
                }

                // Draws exactly five hints, so positionHints must hold at least five entries. When
                // the layout is neither Japanese nor wide, no hint text is drawn.
                for (int i = 0; i < 5; i++) {
                    int y = 114 + i * 16;
                    g.setColor(colorBrown);
                    if (isJapanese()) {
                        g.drawMultiline(positionHints[i], 19, y);
                    } else if (isWideLayout()) {
                        g.drawMultiline(positionHints[i], 120, y,
                                18);
                    }
                }
            }

            g.setColor(colorGold);
            g.fillRect(96, 202, 48, 16);
            g.setColor(colorBrown);
            g.drawString("\u9589\u3058\u308b", 120, 204, 2);
            game.iconSheet.frames[60].draw(g, 92, 211, game.iconSheet.images);
            // The id 131072 equals 0x20000, the same base that mode 35 ORs with a button index.
            ScreenInfo.addTouchArea(g,
                    2,
                    86,
                    194,
                    68,
                    36,
                    131072);
        } else if (mode == 33) {
            Mission m = game.roomsData[state.cornerCount];
            // The round shown is the cursor round plus countdown.
            int roundIdx = state.cursorX + countdown;

            if (pageIndex == 0 || pageIndex == 1) {
                game.drawCenteredMessage(g, 228, 204, localizeReplace("<0> <1>/3",
                        localize(m.subtitle) + "\t" + (pageIndex + 1)));
            } else {
                game.drawCenteredMessage(g, 228, 204,
                        localizeFormat("\u5f97\u70b9\uff97\uff9d\uff77\uff9d\uff78\uff9e"
                                        + " <0>/3",
                                pageIndex + 1));
            }
            game.drawFrame(g, 15, 55, 225, 201);

            ScreenInfo.drawButton(g,
                    44 - frame % 20 / 5,
                    37,
                    game.iconSheet.frames[24],
                    0,
                    16);
            ScreenInfo.drawButton(g,
                    193 + frame % 20 / 5,
                    37,
                    game.iconSheet.frames[24],
                    1,
                    18);

            if (pageIndex == 0) {
                g.setColor(Graphics.rgb(152, 152, 152));
                String roundLabel;
                // The last entry of scores marks the final round and gets its own label instead of
                // a round number.
                if (roundIdx + 1 == m.scores.length) {
                    roundLabel = "\u7d42\u7bc0";
                } else {
                    roundLabel = localizeFormat("<0>\u8a66\u5408\u76ee", roundIdx + 1);
                }
                g.drawString(roundLabel, 29, 52);

                GameController.drawPanelFrames(g, 142, 51,
                        game.iconSheet.frames[36],
                        game.iconSheet.images[38],
                        6);
                GameController.drawPanelFrames(g, 182, 51,
                        game.iconSheet.frames[36],
                        game.iconSheet.images[38],
                        0);
                GameController.drawPanelFrames(g, 194, 51,
                        game.iconSheet.frames[36],
                        game.iconSheet.images[38],
                        2);
                GameController.drawPanelFrames(g, 206, 51,
                        game.iconSheet.frames[36],
                        game.iconSheet.images[38],
                        1);
            } else if (pageIndex == 1) {
                g.setColor(Graphics.rgb(152, 152, 152));
                String roundLabel;
                if (roundIdx + 1 == m.scores.length) {
                    roundLabel = "\u7d42\u7bc0";
                } else {
                    roundLabel = localizeFormat("<0>\u8a66\u5408\u76ee", roundIdx + 1);
                }
                g.drawString(roundLabel, 29, 52);

                setFontSize(g, 6);
                g.setColor(colorBrown);
                if (isWideLayout()) {
                    g.drawString("\u5f97\u70b9", 137, 56, 1);
                    g.drawString("\u5931\u70b9", 172, 56, 1);
                    g.drawString("\u5dee", 205, 56, 1);
                } else {
                    g.drawString("\u5f97\u70b9", 139, 51, 1);
                    g.drawString("\u5931\u70b9", 170, 51, 1);
                    g.drawString("\u5dee", 205, 51, 1);
                }
                resetFontSize(g);
            } else if (pageIndex == 2) {
                setFontSize(g, 8);
                g.setColor(colorBrown);
                if (isWideLayout()) {
                    g.drawString("\u5f97\u70b9\u8005", 68, 53);
                    g.drawString("\uff81\uff70\uff91\u540d", 127, 53);
                    g.drawString("\u5f97\u70b9", 181, 53);
                } else {
                    g.drawString("\u5f97\u70b9\u8005", 68, 51);
                    g.drawString("\uff81\uff70\uff91\u540d", 127, 51);
                    g.drawString("\u5f97\u70b9", 190, 51);
                }
                resetFontSize(g);
            }

            // Clips the list to its box so partly scrolled rows do not draw over the header or
            // footer. The clip is reset before the footer is drawn.
            g.setClip(20, 68, 201, 141);

            if (pageIndex == 0 || pageIndex == 1) {
                // Draws at most seven rows (row 0..6) at 23 px each. The seventh row starts at
                // y=207, so only its top two pixels fall inside the clip, which ends at 209.
                for (int i = scrollOffset; i < state.cellTypes.length; i++) {
                    int row = i - scrollOffset;
                    if (row > 6) {
                        break;
                    }

                    // Per-team results row. Index 8 selects the tool, 0 is drawn as a number on
                    // page 0, 1..3 are joined with dashes, and 4..6 fill the three columns on page
                    // 1.
                    int[] data0 = state.findMatchingSlot(state.cellTypes[i][0]);
                    Matcher token = game.tools[data0[8]];
                    int y = 69 + row * 23;

                    g.setColor(Graphics.rgb(199, 223, 148));
                    g.drawRect(20, y, 200, 23);
                    // State 0 marks the highlighted team, which gets a filled background and,
                    // further down, blue text.
                    if (token.state == 0) {
                        g.setColor(Graphics.rgb(210, 255, 158));
                        g.fillRect(20 + 2, y + 3, 199 - 2, 23 - 5);
                    }

                    if (isJapanese()) {
                        g.setColor(Graphics.rgb(139, 139, 139));
                        // Before any round has been played a placeholder frame replaces the rank.
                        // Otherwise first place uses number sprite 35 and every other rank uses
                        // 78.
                        if (roundIdx == 0) {
                            GameController.drawPanelFrames(g, 31, y + 7,
                                    game.iconSheet.frames[78],
                                    game.iconSheet.images[105],
                                    15);
                        } else if (i == 0) {
                            game.drawNumberAligned(g, 35,
                                    i + 1, 39, y + 7,
                                    4);
                        } else {
                            game.drawNumberAligned(g, 78,
                                    i + 1, 39, y + 7,
                                    4);
                        }
                        setFontSize(g, 8);
                        if (isWideLayout()) {
                            g.drawString("\u4f4d", 41, y + 6 + 2);
                        } else {
                            g.drawString("\u4f4d", 41, y + 6);
                        }
                        resetFontSize(g);

                        if (token.state == 0) {
                            g.setColor(Graphics.rgb(67, 72, 255));
                        } else {
                            g.setColor(colorBrown);
                        }
                        if (isWideLayout()) {
                            g.drawString(localize(token.label),
                                    62,
                                    y + 6);
                        } else {
                            g.drawString(localize(token.label),
                                    59,
                                    y + 6);
                        }
                    } else {
                        // The non-Japanese layout draws the rank suffix before the number, so the
                        // two positions are swapped compared with the branch above.
                        g.setColor(Graphics.rgb(139, 139, 139));
                        setFontSize(g, 8);
                        if (isWideLayout()) {
                            g.drawString("\u4f4d", 25, y + 6 + 2);
                        } else {
                            g.drawString("\u4f4d", 25, y + 6);
                        }
                        resetFontSize(g);
                        if (roundIdx == 0) {
                            GameController.drawPanelFrames(g, 52, y + 7,
                                    game.iconSheet.frames[78],
                                    game.iconSheet.images[105],
                                    15);
                        } else if (i == 0) {
                            game.drawNumberAligned(g, 35,
                                    i + 1, 60, y + 7,
                                    4);
                        } else {
                            game.drawNumberAligned(g, 78,
                                    i + 1, 60, y + 7,
                                    4);
                        }

                        if (token.state == 0) {
                            g.setColor(Graphics.rgb(67, 72, 255));
                        } else {
                            g.setColor(colorBrown);
                        }
                        if (isWideLayout()) {
                            g.drawString(localize(token.label), 67, y + 6);
                        } else {
                            g.drawString(localize(token.label), 59, y + 6);
                        }
                    }

                    g.setColor(colorBrown);
                    if (pageIndex == 0) {
                        game.drawNumberAligned(g, 35,
                                data0[0], 153, y + 7,
                                2);

                        if (token.state == 0) {
                            g.setColor(Graphics.rgb(67, 72, 255));
                        } else {
                            g.setColor(colorBrown);
                        }
                        g.drawString(data0[1] + "-" + data0[2] + "-" + data0[3], 216, y + 6, 4);
                    } else {
                        g.drawString("" + data0[4], 155, y + 6, 4);
                        g.drawString("" + data0[5], 185, y + 6, 4);
                        g.drawString("" + data0[6], 215, y + 6, 4);
                    }
                }
            } else if (pageIndex == 2) {
                // Same seven-row window as the standings, over the scorer list.
                for (int i = scrollOffset; i < listItems.size(); i++) {
                    int row = i - scrollOffset;
                    if (row > 6) {
                        break;
                    }

                    String teamName = (String) listItems.elementAt(i);
                    // listItems and filteredItems are read at the same index and must stay the
                    // same length. Here index 0 holds the points and index 1 the tool.
                    int[] data1 = (int[]) filteredItems.elementAt(i);
                    Matcher token = game.tools[data1[1]];
                    int y = 69 + row * 23;

                    g.setColor(Graphics.rgb(199, 223, 148));
                    g.drawRect(20, y, 200, 23);
                    if (token.state == 0) {
                        g.setColor(Graphics.rgb(210, 255, 158));
                        g.fillRect(20 + 2, y + 3, 199 - 2, 23 - 5);
                    }

                    g.setColor(colorBrown);
                    if (isJapanese()) {
                        if (i == 0) {
                            game.drawNumberAligned(g, 35,
                                    i + 1, 39, y + 7,
                                    4);
                        } else {
                            game.drawNumberAligned(g, 78,
                                    i + 1, 39, y + 7,
                                    4);
                        }
                        g.setColor(Graphics.rgb(139, 139, 139));
                        setFontSize(g, 8);
                        if (isWideLayout()) {
                            g.drawString("\u4f4d", 41, y + 6 + 2);
                        } else {
                            g.drawString("\u4f4d", 41, y + 6);
                        }
                        resetFontSize(g);
                    } else {
                        g.setColor(Graphics.rgb(139, 139, 139));
                        setFontSize(g, 8);
                        if (isWideLayout()) {
                            g.drawString("\u4f4d", 25, y + 6 + 2);
                        } else {
                            g.drawString("\u4f4d", 25, y + 6);
                        }
                        resetFontSize(g);
                        if (i == 0) {
                            game.drawNumberAligned(g, 35,
                                    i + 1, 63, y + 7,
                                    4);
                        } else {
                            game.drawNumberAligned(g, 78,
                                    i + 1, 63, y + 7,
                                    4);
                        }
                    }

                    if (token.state == 0) {
                        g.setColor(Graphics.rgb(92, 51, 31));
                    } else {
                        g.setColor(Graphics.rgb(146, 146, 146));
                    }
                    if (isWideLayout()) {
                        g.drawString(teamName, 68, y + 6);
                    } else {
                        g.drawString(teamName, 71, y + 6);
                    }

                    if (token.state == 0) {
                        g.setColor(Graphics.rgb(92, 51, 31));
                    } else {
                        g.setColor(Graphics.rgb(146, 146, 146));
                    }
                    setFontSize(g, 10);
                    if (isWideLayout()) {
                        g.drawString(token.label, 128, y + 6 + 1);
                    } else {
                        g.drawString(token.label, 128, y + 6);
                    }
                    resetFontSize(g);

                    g.setColor(colorBlue);
                    g.drawString(localizeFormat("<0>\u70b9", data1[0]),
                            215, y + 6, 4);
                }
            }

            g.resetClip();

            // With countdown at 0 the footer shows the next opponent, or a final marker when
            // findFreeSlot returns null. Otherwise it shows a next button whose highlight follows
            // selectedIndex.
            if (countdown == 0) {
                int[] data2 = state.findFreeSlot(state.cursorX);
                if (data2 != null) {
                    int y = 226;

                    GameController.drawPanelFrames(g, 24, y,
                            game.iconSheet.frames[0],
                            game.iconSheet.images[2],
                            0);

                    g.setColor(Graphics.rgb(68, 58, 234));
                    g.drawString("\u6b21\u306e\u5bfe\u6226\u30c1\u30fc\u30e0",
                            34, 215);
                    g.setColor(colorBrown);
                    // data2[0] is a position in this mission's scores, which in turn indexes
                    // game.tools.
                    Matcher token = game.tools[m.scores[data2[0]]];
                    g.drawString(token.label, 176, 215, 2);
                } else {
                    int y = 226;

                    GameController.drawPanelFrames(g, 70 + 23, y,
                            game.iconSheet.frames[0],
                            game.iconSheet.images[2],
                            0);
                    GameController.drawPanelFrames(g, 147, y,
                            game.iconSheet.frames[0],
                            game.iconSheet.images[2],
                            0);

                    g.setColor(colorBrown);
                    g.drawString("\u7d42\u7bc0", 120, 215, 2);
                }
            } else {
                int y = 226 - 13;
                if (selectedIndex == 0) {
                    g.setColor(colorGold);
                    g.fillRect(100, y, 40, 16);
                }

                g.setColor(colorBrown);
                g.drawString("\u6b21\u3078", 120, y + 2, 2);
                game.iconSheet.frames[60].draw(g, 96, 222, game.iconSheet.images);
            }

            // The scroll indicator is given the last valid index of whichever list the current
            // page shows.
            if (pageIndex == 0 || pageIndex == 1) {
                GameController.drawLabel(g, 227, 66, 146,
                        state.cellTypes.length - 1,
                        6);
            } else {
                GameController.drawLabel(g, 227, 66, 146,
                        listItems.size() - 1,
                        6);
            }
            ScreenInfo.attach(ResourceLoader.get(2));
        } else if (mode == 34) {
            // The page counter and the arrows appear only when there is more than one league to
            // page through.
            if (listItems.size() > 1) {
                game.drawCenteredMessage(g, 228, 204,
                        localizeReplace("\u30ea\u30fc\u30b0\u6226"
                                        + " <0>/<1>",
                                (pageIndex + 1) + "\t"
                                        + listItems.size()));
            } else {
                game.drawCenteredMessage(g, 228, 204, "\u30ea\u30fc\u30b0\u6226");
            }
            game.drawFrame(g, 15, 55, 225, 201);

            if (listItems.size() > 1) {
                ScreenInfo.drawButton(g,
                        44 - frame % 20 / 5,
                        37,
                        game.iconSheet.frames[24],
                        0,
                        16);
                ScreenInfo.drawButton(g,
                        193 + frame % 20 / 5,
                        37,
                        game.iconSheet.frames[24],
                        1,
                        18);
            }

            // pageIndex must be below listItems.size(). Every item in this mode is read as a
            // Mission.
            Mission m = (Mission) listItems.elementAt(pageIndex);

            if (scrollOffset == 0) {
                GameController.drawPanelFrames(g, 20, 47,
                        game.iconSheet.frames[95],
                        game.iconSheet.images[97],
                        m.best);

                g.setColor(colorBlue);
                g.drawString(m.subtitle, 40, 51);

                g.setColor(colorBlue);
                g.drawString("\u524d\u56de", 164, 51);
                g.setColor(colorBrown);
                // A count of -1 has no previous placing and is shown as dashes.
                if (m.count == -1) {
                    g.drawString("--\u4f4d", 222, 51, 4);
                } else {
                    g.drawString(localizeFormat("<0>\u4f4d",
                            m.count),
                            222, 51, 4);
                }
            } else {
                g.setColor(colorBlue);
                g.drawString("\u53c2\u6226\u30c1\u30fc\u30e0\u4e00\u89a7", 120, 51, 2);
            }

            if (scrollOffset == 0) {
                game.drawFrame(g, 20, 138, 221, 180);

                int c1 = 57;
                if (isWideLayout()) {
                    // The wide layout shifts the label 10 px left (57 - 52 + 5), to x=47.
                    c1 -= 57 - 52 + 5;
                }
                g.setColor(colorBlue);
                g.drawString("\u512a\u52dd\u8cde\u91d1", c1, 82);

                if (isJapanese()) {
                    game.drawMoney(g, m.minHits);
                    GameController.drawPanelFrames(g, 181, 83,
                            game.iconSheet.frames[35],
                            game.iconSheet.images[103],
                            10 + 3);
                } else if (isWideLayout()) {
                    game.drawNumber(g, 35,
                            m.minHits, 194, 83);
                }

                String[] strTable = {
                    "\u96e3\u5ea6", "\u8cbb\u7528", "\u5bfe\u6226", "\u65e5\u7a0b"
                };
                for (int i = 0; i < strTable.length; i++) {
                    int h2 = 19;
                    int x;
                    int y;
                    // Lays out the four cells as a 2x2 grid, with i / 2 picking the column and i %
                    // 2 the row. For example, i=3 lands at x=121, y=127.
                    x = 24 + i / 2 * 97;
                    y = 108 + (i % 2) * h2;

                    g.setColor(Graphics.rgb(222, 234, 225));
                    g.drawRect(x, y, 96, h2);

                    g.setColor(Graphics.rgb(151, 151, 151));
                    setFontSize(g, 10);
                    if (isWideLayout()) {
                        g.drawString(strTable[i], x + 8 - 4, y + 5 + 1);
                    } else {
                        g.drawString(strTable[i], x + 8, y + 5);
                    }
                    resetFontSize(g);

                    if (i == 0) {
                        if (isWideLayout()) {
                            GameController.drawPanelFrames(g,
                                    x + 72 + 3,
                                    y + 17,
                                    game.iconSheet.frames[65],
                                    game.iconSheet.images[75],
                                    m.penalty);
                        } else {
                            GameController.drawPanelFrames(g,
                                    x + 72 - 10,
                                    y + 17,
                                    game.iconSheet.frames[65],
                                    game.iconSheet.images[75],
                                    m.penalty);
                        }
                    } else if (i == 1) {
                        g.setColor(colorBrown);
                        String limitText = formatMoney("\u4e07", m.limit);
                        g.drawString(limitText, x + 93, y + 5, 4);
                    } else if (i == 2) {
                        setFontSize(g, 6);
                        g.setColor(colorBrown);
                        if (isWideLayout()) {
                            g.drawString("\u5168", x + 38 - 5, y + 4 + 6);
                        } else {
                            g.drawString("\u5168", x + 38, y + 4);
                            g.drawString("\u8a66\u5408", x + 66, y + 4);
                        }
                        resetFontSize(g);
                        if (isWideLayout()) {
                            // Shows scores.length - 1, which leaves out slot 0, the slot that
                            // holds no team in the roster below.
                            game.drawNumberAligned(g, 35,
                                    m.scores.length - 1, x + 64 - 5 + 28, y + 5,
                                    4);
                        } else {
                            game.drawNumberAligned(g, 35,
                                    m.scores.length - 1, x + 64, y + 5,
                                    4);
                        }
                    } else if (i == 3) {
                        setFontSize(g, 10);
                        g.setColor(colorBrown);
                        if (isWideLayout()) {
                            g.drawString("\u9031\u5f8c", x + 68 - 12 - 6, y + 5 + 6 - 4);
                            game.drawNumberAligned(g, 35,
                                    m.bonus, x + 66 + 6, y + 5 + 1,
                                    4);
                        } else {
                            g.drawString("\u9031\u5f8c", x + 68, y + 5);
                            game.drawNumberAligned(g, 35,
                                    m.bonus, x + 66, y + 5 + 1,
                                    4);
                        }
                        resetFontSize(g);
                    }
                }
                // In the wide layout the panel is compacted on every draw, before it is painted.
                if (isWideLayout()) {
                    panel.compact();
                }
                panel.draw(g, 24, 155, 0);

                drawTile(g, 172, 0, 0, frame, 32, 209);
                drawTile(g, 171, 0, 1, frame, 209, 209);

                if (m.best == 4) {
                    g.setColor(colorBlue);
                    g.drawString("\u30ea\u30fc\u30b0\u5236\u8987\u6e08\u307f", 120, 195, 2);
                } else {
                    g.setColor(colorGray);
                    g.drawString("\u30ea\u30fc\u30b0\u672a\u5236\u8987", 120, 195, 2);
                }
            } else {
                int idx = 0;
                // A fixed 16-cell grid of 2 columns by 8 rows at 16 px per row. Cells whose index
                // reaches scores.length stay empty.
                for (int i = 0; i < 16; i++) {
                    int x = 19 + i % 2 * 101;
                    int y = 74 + i / 2 * 16;

                    g.setColor(Graphics.rgb(199, 223, 148));
                    g.drawRect(x, y, 74, 16);
                    g.drawRect(x + 75, y, 101 - 75, 16);

                    Matcher token = null;
                    if (i < m.scores.length) {
                        // slot 0 holds no team and is skipped
                        if (idx < m.scores.length) {
                            // Skips a zero entry by advancing idx one extra step, so idx can run
                            // ahead of i. The second bound check stops it from reading past the
                            // array.
                            if (m.scores[idx] == 0) {
                                idx++;
                            }
                            if (idx < m.scores.length) {
                                token = game.tools[m.scores[idx]];
                            }
                            idx++;
                        }

                        if (token != null) {
                            g.setColor(colorBrown);
                            g.drawString(localize(token.label),
                                    x + 8, y + 3);

                            game.drawNumberAligned(g, 35,
                                    BoardLayout.bandIndex(token.score)
                                            + 1,
                                    x + 89, y + 4,
                                    2);
                        }
                    }
                }

                g.drawImage(game.iconSheet.images[57], 100, 65);
                g.drawImage(game.iconSheet.images[57], 201, 65);
            }

            g.setColor(colorGold);
            g.fillRect(90, 214, 60, 16);
            g.setColor(colorBrown);
            g.drawString("\u53c2\u52a0\u3059\u308b", 120, 216, 2);
            game.iconSheet.frames[60].draw(g, 86, 223, game.iconSheet.images);

            GameController.drawLabel(g, 228, 66, 147,
                    1, 1);
            ScreenInfo.attach(ResourceLoader.get(2));
        } else if (mode == 35) {
            game.drawCenteredMessage(g, 228, 176, "\u30ea\u30fc\u30b0\u6226");
            game.drawFrame(g, 12, 136, 227, 205);
            Mission m = selectedLeague;

            g.drawImage(game.iconSheet.images[162], 30, 64);

            for (int i = 0; i < 3; i++) {
                Player card = (Player) state.cards.elementAt(i);
                state.setDisplayWithDefaults(0,
                        state.defense,
                        card.weight,
                        frame % 20 / 5,
                        1);
                state.drawHud(g, 100 + i * 20, 129);
            }

            drawTile(g, 172, 0, 0, frame, 15 + 29, 140);
            drawTile(g, 171, 0, 1, frame, 196, 140);

            g.setColor(colorBrown);
            g.drawString(localizeReplace("<0>\u306b\u53c2\u6226\u3057\u307e\u3059\u304b",
                            m.subtitle),
                    120, 164, 2);

            // The highlighted caption follows selectedIndex. Any other value draws neither
            // caption.
            if (selectedIndex == 0) {
                drawCaption(g, "\u53c2\u6226\u3059\u308b", 80, 195, true, true);
                drawCaption(g, "\u8003\u3048\u76f4\u3059", 80 + 80, 195, false, false);
            } else if (selectedIndex == 1) {
                drawCaption(g, "\u53c2\u6226\u3059\u308b", 80, 195, false, false);
                drawCaption(g, "\u8003\u3048\u76f4\u3059", 80 + 80, 195, true, true);
            }

            // Touch rects are the hit box widened by 58 and heightened by 16. For example, i=0
            // gives x=26, y=173, width 98 and height 56, and i=1 is the same rect 90 px to the
            // right. The id carries the button index in its low bits.
            for (int i = 0; i < 2; i++) {
                ScreenInfo.addTouchArea(g,
                        3,
                        hitBoxes[i][0] + (46 + i * 90),
                        hitBoxes[i][1] + 193,
                        hitBoxes[i][2] + 24 + 30 + 4,
                        hitBoxes[i][3] + 16,
                        0x20000 | i);
            }
        } else if (mode != 36) {
            drawScreen2(g);
        }
    }
}

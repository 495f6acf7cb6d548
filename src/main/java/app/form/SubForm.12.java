package app.form;

import app.formation.BoardLayout;
import app.formation.Geometry;
import game.GameController;
import java.util.Vector;
import app.model.Facility;
import app.model.Player;
import app.model.Trainee;
import screen.ScreenInfo;

import kairo.android.resource.ResourceLoader;
import kairo.android.scene.Scene;
import kairo.android.text.Language;
import kairo.android.ui.Graphics;
import kairo.android.ui.TextBox;
import kairo.android.ui.TextMetrics;

public final class SubForm extends BaseForm {

    private String[] choiceLabels;
    private int commCount;
    private int debugStep2;
    private int lastKey;
    private Vector listItems;
    public int frame;
    public int level;
    public int mode;
    public String[] lines;
    public int pageIndex;
    public int selectedIndex2;
    private int scrollOffset;
    public int eventType;
    public int itemIndex;
    public int delayFrames;
    private int offsetX;
    private int offsetY;
    private String label;
    public static final int colorNavy = Graphics.rgb(44, 54, 105);
    public static final int colorBrown = Graphics.rgb(92, 51, 31);
    public static final int colorPale = Graphics.rgb(255, 227, 217);
    public static final int colorOrange = Graphics.rgb(255, 100, 25);
    public static final int colorBlue = Graphics.rgb(0, 100, 255);
    public static final int colorGold = Graphics.rgb(255, 187, 76);
    public static final int colorGray = Graphics.rgb(156, 155, 155);

    private BoardLayout gameState2;
    public boolean active;
    public static final String[] rankPrefixes = {"", "銅の", "銀の", "金の", "金のｶｲﾛ"};
    private TextBox dialog;
    public static final int[] columnOffsets = {12, 16, 24, 40};
    public static final int[] rowOffsets2 = {10, SubForm.rowOffsets[4] + 10, SubForm.rowOffsets[4] + 15, SubForm.rowOffsets[4] + 35, SubForm.rowOffsets[4] + 40, SubForm.rowOffsets[4] + 40 + SubForm.barWidths[3], SubForm.rowOffsets[4] + 40 + SubForm.barWidths[3] + SubForm.barHeights[2]};
    public static int fadeSteps = 12;
    private static int counterA = 0;
    private static int counterB = 0;
    private static int blinkCounter = 0;
    public static final int[][] hitBoxes = new int[][]{new int[]{-20, -20, 40, 40}, new int[]{-20, -20, 40, 40}};

    private String caption;
    private String debugStep = "";

    private final int[] bounceTable = new int[]{13, 11, 10, 9, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 1, 1, 2, 3, 3, 2, 2, 1, 1, 0, 0};
    private final int[] waveTable = new int[]{0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3};
    public int cachedIndex = -1;
    private int dataIndex;
    private int[] rowCodes;
    private String[] eventTitles;

    @Override
    public final void paint(final Graphics graphics) {
        // Start from the form's own offset; the centring shift for large screens is added on top
        // of it.
        int px = this.offsetX;
        int py = this.offsetY;
        // centre the 240x240 canvas on larger screens
        if (renderer.getWidth() > 240 || renderer.getHeight() > 240) {
            final int currentSceneType = frameLimiter.getScene(0).getType();
            // Scene types 9 and 2 keep sub-menus at the top-left corner instead of centring them,
            // so these layers line up with a parent that is not shifted.
            if (!(currentSceneType == 9 && isSubMenu()) && !(currentSceneType == 2 && isSubMenu())) {
                // Example: on a 480x320 surface the origin moves by (120, 40), which centres the
                // 240x240 layout.
                px += (renderer.getWidth() - 240) / 2;
                py += (renderer.getHeight() - 240) / 2;
            }
        }
        // Every coordinate below is relative to this origin; the finally block resets it to (0, 0)
        // so later painters are not shifted.
        graphics.setOrigin(px, py);

        try {
            debugStep = "_draw()";

            // Nothing is drawn while the form is active or a delay is still counting down; every
            // mode below is drawn only once both have cleared.
            if (!this.active && this.delayFrames <= 0) {
                final TextMetrics fontSet = graphics.getFont();
                frameLimiter.getCurrentScene().getType();
                final int currentMode = this.mode;
                // Modes 26 and 69 skip the foreground check and draw even when this form is not
                // the current scene; every other mode returns early when another scene is on top.
                if (!(currentMode != 26 && currentMode != 69 ? false : true)) {
                    if (!this.isSubMenu()) {
                        if (!GameController.isCurrentScene(this)) {
                            return;
                        }
                    }
                    // A sub-menu that is not current still draws beneath its parent, except when
                    // the current scene is a type-4 SubForm that is not itself a sub-menu.
                    if (this.isSubMenu()) {
                        if (!GameController.isCurrentScene(this)) {
                            final Scene currentScene = frameLimiter.getCurrentScene();
                            // The cast relies on scene type 4 always being a SubForm; another
                            // Scene class reporting type 4 would throw ClassCastException here.
                            if (currentScene.getType() == 4 && !((SubForm) currentScene).isSubMenu()) {
                                return;
                            }
                        }
                    }
                }
                // Modes 1, 16 and 21 bypass this chain and use the message box with choice buttons
                // in the else branch.
                if (this.mode != 1 && this.mode != 16 && this.mode != 21) {
                    if (this.mode == 2) {
                        // nothing is drawn in this mode
                    } else if (this.mode == 3) {
                        this.drawHud(graphics);
                        this.drawRow(graphics, 0);
                        ScreenInfo.setKeyMode(ResourceLoader.get(2));
                    } else if (this.mode == 4) {
                        this.drawRow(graphics, 0);
                        ScreenInfo.setKeyMode(ResourceLoader.get(2));
                    } else if (this.mode == 8) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(ResourceLoader.get(2));
                    } else if (this.mode == 5) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(ResourceLoader.get(2));
                    } else if (this.mode == 7) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(ResourceLoader.get(2));
                    } else if (this.mode == 6) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(ResourceLoader.get(2));
                    } else if (this.mode == 9) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(ResourceLoader.get(2));
                    } else if (this.mode == 10) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(ResourceLoader.get(2));
                    } else if (this.mode == 11) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(ResourceLoader.get(2));
                    } else if (this.mode == 12) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(ResourceLoader.get(2));
                    } else if (this.mode == 22) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(ResourceLoader.get(2));
                    } else if (this.mode == 0) {
                        this.game.drawCenteredMessage(graphics, 202, 122, "会話ウィンドウ");
                        this.game.drawFrame(graphics, 27, 82, 214, 159);
                        graphics.setColor(SubForm.colorBrown);
                        this.dialog.draw(graphics, 37.0f, 100.0f);
                        if (this.eventType == 0) {
                            this.drawTile(graphics, 172, 0, 1, this.frame, 193, 189);
                            graphics.setColor(SubForm.colorBrown);
                            graphics.drawString("姫川チア子", 84.0f, 174.0f);
                        } else if (this.eventType == 1) {
                            if (this.itemIndex != -1) {
                                final Player player = this.game.players[this.itemIndex];
                                this.gameState2.setDisplayWithDefaults(0, this.gameState2.defense, player.weight, 0, 2);
                                this.gameState2.drawFigure(graphics, 193, 189);
                                graphics.setColor(SubForm.colorBrown);
                                if (Language.isJapanese()) {
                                    graphics.drawString(player.name + player.nickname, 84.0f, 174.0f);
                                } else {
                                    graphics.drawString(player.name + " " + player.nickname, 84.0f, 174.0f);
                                }
                            }
                        } else if (this.eventType == 2) {
                            if (this.itemIndex != -1) {
                                final Facility facility = this.game.playersData[this.itemIndex];
                                Facility.drawIcon(graphics, facility.cost, 193, 189);
                                graphics.setColor(SubForm.colorBrown);
                                graphics.drawString("" + facility.name, 84.0f, 174.0f);
                            }
                        } else if (this.eventType == 3) {
                            if (this.itemIndex != -1) {
                                final Trainee trainee = this.game.teams[this.itemIndex];
                                graphics.setColor(SubForm.colorBrown);
                                final String nameText = Language.translate(trainee.name);
                                final String labelText = Language.translate(trainee.label);
                                final String titleText = Language.translate("監督");
                                if (Language.isJapanese()) {
                                    graphics.drawString(nameText + labelText + titleText, 60.0f, 174.0f);
                                } else {
                                    graphics.drawString(nameText + " " + labelText + titleText, 60.0f, 174.0f);
                                }
                                this.gameState2.setDisplayWithDefaults(0, trainee.slot, trainee.teamNo, 0, 2);
                                this.gameState2.drawFigure(graphics, 193, 189);
                            }
                        } else if (this.eventType == 4) {
                            if (this.itemIndex != -1) {
                                Facility.drawIcon(graphics, this.gameState2.bannerTimes[this.itemIndex], 193, 189);
                                graphics.setColor(SubForm.colorBrown);
                                graphics.drawString("" + this.gameState2.bannerTexts[this.itemIndex], 84.0f, 174.0f);
                            }
                        }
                        ScreenInfo.clearKeys();
                    } else if (this.mode == 13) {
                        // rowCodes and eventTitles are indexed by the same pageIndex, so both
                        // arrays must be at least pageIndex + 1 long.
                        final int eventKind = this.rowCodes[this.pageIndex];
                        this.game.drawCenteredMessage(graphics, 222, 170, "イベント");
                        this.game.drawFrame(graphics, 15, 139, 224, 202);
                        if (eventKind == 0) {
                            graphics.drawImage(this.game.buttonSheet.images[0], 30.0f, 67.0f);
                        } else {
                            graphics.drawImage(this.game.buttonSheet.images[1], 30.0f, 67.0f);
                        }
                        graphics.drawImage(this.game.buttonSheet.images[2], 30.0f, 93.0f);
                        // The clip height grows from 0 to 48 over frames 5 to 60, which reveals
                        // the title text from the top down.
                        graphics.pushClip(0.0f, 159.0f, 240.0f, Geometry.interpolate(this.frame, 5, 60, 0, 48, true));
                        if (Language.isJapanese()) {
                            TextBox.drawText(graphics, this.eventTitles[this.pageIndex], 28.0f, 159.0f, 182.0f, 49.0f, SubForm.colorBrown, 2);
                        } else {
                            TextBox.drawText(graphics, this.eventTitles[this.pageIndex], 28.0f, 159.0f, 182.0f, 46.0f, SubForm.colorBrown, 34);
                        }
                        graphics.popClip();
                        // Both jump terms come from the same (-6, 15) arguments so the arc rises
                        // and falls back to its start over the 30-frame window.
                        final float velocity = Geometry.linearStep(-6.0f, 15);
                        final float gravity = Geometry.secondDifference(-6.0f, 15);
                        graphics.pushClip(30.0f, 67.0f, 180.0f, 58.0f);
                        // The animation loops every 80 frames; figure i starts its jump 6 frames
                        // after figure i-1, first at frame 16.
                        final int cycle = this.frame % 80;
                        for (int i = 0; i < 4; ++i) {
                            final int x = i * 42 + 56;
                            int y = 129;
                            if (eventKind == 0) {
                                // Example: for figure 2 the jump spans cycle 28 to 57, and outside
                                // that window it stands on the ground line.
                                int elapsed = cycle - (i * 6 + 16);
                                int jumping;
                                if (elapsed >= 0 && elapsed < 30) {
                                    // each figure jumps in turn and lands back on y = 129
                                    jumping = 1;
                                    final float start = elapsed * velocity;
                                    final float accel = elapsed * gravity;
                                    elapsed++;
                                    // The result is capped at 129, so any overshoot past the
                                    // ground line is drawn on the line itself.
                                    y = GameController.min((int) (elapsed * accel / 2.0f + start) + 129, 129);
                                } else {
                                    jumping = 0;
                                }
                                GameController.drawPanelFrames(graphics, x, y, this.game.buttonSheet.layouts[2], this.game.buttonSheet.images[5], jumping);
                            } else {
                                // The alternative pose flips between 0 and 1 every 22 frames, and
                                // x shifts by the same 0 or 1 pixel.
                                final int step = this.frame % 44 / 22;
                                GameController.drawPanelFrames(graphics, x + step, 125, this.game.buttonSheet.layouts[3], this.game.buttonSheet.images[6], step);
                            }
                        }
                        graphics.popClip();
                        graphics.pushClip(0.0f, 67.0f, 240.0f, 79.0f);
                        final int halfFrame = this.frame / 2;
                        if (eventKind == 0) {
                            // Once the table is used up, the last entry is held, so the bounce
                            // settles and stays at rest.
                            final int index = halfFrame > this.bounceTable.length - 1 ? this.bounceTable.length - 1 : halfFrame;
                            final int y = this.bounceTable[index] + 148;
                            GameController.drawPanelFrames(graphics, 95, y, this.game.buttonSheet.layouts[0], this.game.buttonSheet.images[3], 0);
                            GameController.drawPanelFrames(graphics, 143, y, this.game.buttonSheet.layouts[0], this.game.buttonSheet.images[3], 1);
                        } else if (eventKind == 1) {
                            // Same clamping as the bounce table; the wave stops on its final
                            // offset of 3, which the -3 cancels to sit at y = 148.
                            final int index = halfFrame > this.waveTable.length - 1 ? this.waveTable.length - 1 : halfFrame;
                            final int y = this.waveTable[index] + 148 - 3;
                            GameController.drawPanelFrames(graphics, 95, y, this.game.buttonSheet.layouts[1], this.game.buttonSheet.images[4], 0);
                            GameController.drawPanelFrames(graphics, 142, y, this.game.buttonSheet.layouts[1], this.game.buttonSheet.images[4], 1);
                        }
                        graphics.popClip();
                        ScreenInfo.clearKeys();
                    } else if (this.mode == 14) {
                        if (Language.isJapanese()) {
                            this.drawOptionsPanel(graphics);
                        } else if (Language.isTranslated()) {
                            this.drawOptionsPanelFull(graphics);
                        }
                    } else if (this.mode == 15) {
                        // Non-Japanese layouts widen the frame by 40 pixels, split evenly between
                        // the left and right sides.
                        final int shift = Language.isJapanese() ? 0 : 40;
                        if (Language.isJapanese()) {
                            this.game.drawCenteredMessage(graphics, shift + 180, 166, "遊び方 " + (this.pageIndex + 1) + "/" + this.game.namesList.length);
                        } else if (Language.isTranslated()) {
                            this.game.drawCenteredMessage(graphics, shift + 180, 166, Language.translate("遊び方") + " " + (this.pageIndex + 1) + "/" + this.game.namesList.length);
                        }
                        // The arrows drift 0 to 3 pixels outward in a 20-frame cycle, in opposite
                        // directions on each side.
                        ScreenInfo.drawArrow(graphics, 44 - this.frame % 20 / 5 - shift / 2, 56, this.game.iconSheet.layouts[24], 0, 16);
                        final int rightArrowX = this.frame % 20 / 5 + 193;
                        ScreenInfo.drawArrow(graphics, shift / 2 + rightArrowX, 56, this.game.iconSheet.layouts[24], 1, 18);
                        this.game.drawFrame(graphics, 37 - shift / 2, 60, shift / 2 + 203, 197);
                        // The final help page is an about screen instead of dialog text;
                        // namesList.length is the page count shown as n/total.
                        if (this.pageIndex == this.game.namesList.length - 1) {
                            graphics.setColor(Graphics.rgb(30, 30, 30));
                            graphics.drawStringAnchored("このゲームについて", 120.0f, 80.0f, 2);
                            graphics.drawStringAnchored(Language.translate("サッカークラブ物語") + "Lite", 120.0f, 166.0f, 2);
                            graphics.drawStringAnchored("for サンプルポータル", 120.0f, 182.0f, 2);
                            graphics.drawRegion(this.game.iconSheet.images[162], 43.0f, 101.0f, 13, 18, 154, 56);
                            graphics.setColor(Graphics.rgb(43, 116, 190));
                            graphics.drawRect(43.0f, 101.0f, 153.0f, 55.0f);
                            graphics.pushClip(43.0f, 101.0f, 154.0f, 56.0f);
                            // The demo loops every 56 ticks: the left player kicks at ticks 0 to 5
                            // and the right at ticks 28 to 33.
                            final int tick = SubForm.blinkCounter % 56;
                            // Fixed player slots 111 and 112 are read here, so the players array
                            // must hold at least 113 entries.
                            final Player rightPlayer = this.game.players[111];
                            final Player leftPlayer = this.game.players[112];
                            int leftPose;
                            int leftFrame;
                            if (tick < 6) {
                                leftPose = 1;
                                leftFrame = 1;
                            } else {
                                leftPose = 0;
                                leftFrame = 0;
                            }
                            this.gameState2.setDisplayWithDefaults(leftPose, 2, leftPlayer.weight, leftFrame, 1);
                            this.gameState2.drawFigure(graphics, 73, 146);
                            int rightPose;
                            int rightFrame;
                            if (tick >= 28 && tick < 34) {
                                rightPose = 1;
                                rightFrame = 1;
                            } else {
                                rightPose = 0;
                                rightFrame = 0;
                            }
                            this.gameState2.setDisplayWithDefaults(rightPose, 1, rightPlayer.weight, rightFrame, 2);
                            this.gameState2.drawFigure(graphics, 168, 146);
                            // the ball travels between the two players
                            final int ballX = Geometry.interpolate(Math.abs(tick - 28), 28, 0, 80, 161, true);
                            int ballY = 146;
                            if (SubForm.counterA == 1) {
                                final float ballVelocity = Geometry.linearStep(SubForm.counterB, 14);
                                final float ballGravity = Geometry.secondDifference(SubForm.counterB, 14);
                                final int abs = Math.abs(tick - 28);
                                // The arc restarts at each kick and is capped at y 146, so the
                                // ball never drops below the ground line.
                                ballY = (int) (ballVelocity * abs + ballGravity * abs * (abs + 1) / 2.0f) + 146;
                                if (ballY > 146) {
                                    ballY = 146;
                                }
                            }
                            final int spin = tick % 28 % 12 / 3;
                            // The spin frame counts down on the outward pass and up on the return,
                            // so the ball turns the other way on each leg.
                            final int ballFrame = (tick < 28) ? (3 - spin) : spin;
                            GameController.drawPanelFrames(graphics, ballX, ballY, this.game.iconSheet.layouts[0], this.game.iconSheet.images[2], ballFrame);
                            graphics.popClip();
                        } else {
                            this.dialog.draw(graphics, 48 - shift / 2, 80.0f);
                        }
                        ScreenInfo.setTouchMode(ResourceLoader.get(2));
                    } else if (this.mode == 17) {
                        if (Language.isJapanese()) {
                            this.game.drawCenteredMessage(graphics, 194, 186, "開幕ｷｯｸｵﾌ通信 " + (this.pageIndex + 1) + "/" + this.commCount);
                        } else if (Language.isTranslated()) {
                            this.game.drawCenteredMessage(graphics, 194, 186, Language.translate("開幕ｷｯｸｵﾌ通信 ") + " " + (this.pageIndex + 1) + "/" + this.commCount);
                        }
                        graphics.drawImage(this.game.iconSheet.images[133], 29.0f, 62.0f);
                        graphics.setColor(SubForm.colorBlue);
                        graphics.drawStringAnchored(this.caption, 120.0f, 69.0f, 2);
                        if (this.commCount > 1) {
                            ScreenInfo.drawArrow(graphics, 44 - this.frame % 20 / 5, 46, this.game.iconSheet.layouts[24], 0, 16);
                            ScreenInfo.drawArrow(graphics, this.frame % 20 / 5 + 193, 46, this.game.iconSheet.layouts[24], 1, 18);
                        }
                        this.game.drawFrame(graphics, 31, 82, 210, 209);
                        // Each page scrolls by six 18-pixel lines, so page n starts 108*n pixels
                        // into the text.
                        this.dialog.drawScrolled(graphics, 41.0f, 106.0f, this.pageIndex * 18 * 6);
                        ScreenInfo.setTouchMode(ResourceLoader.get(2));
                    } else if (this.mode == 18) {
                        // nothing is drawn in this mode
                    } else if (this.mode == 19) {
                        this.drawResult(graphics);
                        ScreenInfo.setTouchMode(ResourceLoader.get(2));
                    } else if (this.mode == 20) {
                        // nothing is drawn in this mode
                    } else if (this.mode == 23) {
                        // The box widens from 6 to 232 pixels over frames 1 to 3; the text appears
                        // only once it reaches full width at frame 3.
                        int boxWidth = Geometry.interpolate(this.frame, 1, 3, 6, 232, true);
                        int boxHeight = this.dialog.getHeight() + 7 + 8;
                        // The box is at least 59 pixels tall, so short messages still leave room
                        // for the border and the blinking marker.
                        if (boxHeight < 59) {
                            boxHeight = 59;
                        }
                        final int top = 120 - boxHeight / 2;
                        final int left = 120 - boxWidth / 2;
                        graphics.setColor(Graphics.rgb(43, 37, 32));
                        graphics.drawRect(left, top, boxWidth - 1, boxHeight - 1);
                        graphics.drawLine(left, top + boxHeight - 2, left + boxWidth - 1, top + boxHeight - 2);
                        graphics.setColor(Graphics.rgb(199, 184, 175));
                        graphics.drawRect(left + 1, top + 1, boxWidth - 3, boxHeight - 4);
                        graphics.setColor(Graphics.rgb(163, 150, 141));
                        graphics.drawRect(left + 2, top + 2, boxWidth - 5, boxHeight - 6);
                        graphics.setColor(Graphics.rgb(72, 61, 55));
                        // Remove the 3-pixel border on each side, so the fill covers only the
                        // inner area.
                        boxWidth -= 6;
                        graphics.fillRect(left + 3, top + 3, boxWidth, boxHeight - 7);
                        if (this.frame >= 3) {
                            graphics.setColor(Graphics.rgb(241, 241, 241));
                            graphics.setColor(SubForm.colorPale);
                            this.dialog.draw(graphics, 120.0f, 120 - this.dialog.getHeight() / 2);
                            // The continue marker is shown for 30 frames of every 50, which makes
                            // it blink.
                            if (this.frame % 50 < 30) {
                                GameController.drawPanelFrames(graphics, 223, boxHeight / 2 + 120 - 8, this.game.iconSheet.layouts[63], this.game.iconSheet.images[72], 0);
                            }
                        }
                    } else if (this.mode == 24 || this.mode == 25) {
                        if (this.mode == 24) {
                            // Mode 24 fades to white and mode 25 fades back from it, each over
                            // fadeSteps frames; a zero alpha skips the blend.
                            final int alpha = Geometry.interpolate(this.frame, 0, fadeSteps, 0, 255, true);
                            if (alpha > 0) {
                                graphics.setBlendMode(2, alpha, 255);
                                graphics.setColor(Graphics.rgb(255, 255, 255));
                                graphics.fillRect(0.0f, Reward.screenTop, 240.0f, Reward.screenHeight);
                                // Reset the blend state so later drawing is opaque again.
                                graphics.setBlendMode(0, 255, 0);
                            }
                        } else if (this.mode == 25) {
                            final int alpha = Geometry.interpolate(this.frame, 0, fadeSteps, 255, 0, true);
                            if (alpha > 0) {
                                graphics.setBlendMode(2, alpha, 255);
                                graphics.setColor(Graphics.rgb(255, 255, 255));
                                graphics.fillRect(0.0f, Reward.screenTop, 240.0f, Reward.screenHeight);
                                graphics.setBlendMode(0, 255, 0);
                            }
                        }
                    } else if (this.mode == 26) {
                        this.gameState2.drawMenu(graphics, false);
                        this.gameState2.drawFormation(graphics, false);
                    } else if (this.mode == 27 || this.mode == 28 || this.mode == 47 || this.mode == 31) {
                        if (this.mode == 47) {
                            this.game.drawCenteredMessage(graphics, 230, 200, "選手選択");
                        } else if (this.mode == 31) {
                            this.game.drawCenteredMessage(graphics, 230, 200, "選手解雇");
                        } else {
                            this.game.drawCenteredMessage(graphics, 230, 200, "選手情報");
                        }
                        // up to eight rows of the player list, starting at the scroll offset
                        for (int index = this.scrollOffset; index < this.listItems.size() && index - this.scrollOffset < 8; ++index) {
                            final Player rowPlayer = (Player) this.listItems.elementAt(index);
                            boolean starter;
                            // The first 11 entries of the cards list count as starters; a player
                            // not in the list gets -1 and is also treated as a starter.
                            if (this.gameState2.cards.indexOf(rowPlayer) < 11) {
                                starter = true;
                            } else {
                                starter = false;
                            }
                            final int rowY = (index - this.scrollOffset) * 18 + 67;
                            if (starter) {
                                graphics.setColor(Graphics.rgb(255, 230, 81));
                            } else {
                                graphics.setColor(Graphics.rgb(197, 197, 197));
                            }
                            graphics.fillRect(11.0f, rowY, 63.0f, 18.0f);
                            graphics.setColor(Graphics.rgb(180, 221, 210));
                            graphics.drawRect(11.0f, rowY, 62.0f, 17.0f);
                            // The touch id ORs the list index with 131072 so the input handler can
                            // tell row taps from other ids.
                            ScreenInfo.addTouchArea(graphics, 11, 11, rowY, 63, 18, 131072 | index, ResourceLoader.get(16).withMargins(30, 0, 0, 0));
                            graphics.setColor(Graphics.rgb(212, 255, 243));
                            graphics.fillRect(12.0f, rowY + 1, 20.0f, 16.0f);
                            graphics.setColor(Graphics.rgb(180, 221, 210));
                            graphics.drawLine(32.0f, rowY, 32.0f, rowY + 18 - 1);
                            graphics.setColor(SubForm.colorBrown);
                            if (starter) {
                                GameController.drawPanelFrames(graphics, 12, rowY + 3, this.game.iconSheet.layouts[47], this.game.iconSheet.images[51], rowPlayer.valueScore);
                            } else {
                                GameController.drawPanelFrames(graphics, 12, rowY + 3, this.game.iconSheet.layouts[47], this.game.iconSheet.images[51], 4);
                            }
                            graphics.setColor(SubForm.colorBrown);
                            this.saveClip(graphics, 9);
                            if (Language.isJapanese()) {
                                graphics.drawStringAnchored(rowPlayer.name, 52.0f, rowY + 4, 2);
                            } else {
                                graphics.drawStringAnchored(rowPlayer.name, 53.0f, rowY + 4, 2);
                            }
                            this.restoreClip(graphics);
                            if (rowPlayer.isMarked()) {
                                drawSprite(graphics, 11, rowY + 3, this.frame);
                            }
                            if (index == this.selectedIndex2) {
                                this.game.iconSheet.layouts[60].draw(graphics, 12.0f, rowY + 9, this.game.iconSheet.images);
                            }
                        }
                        final ResourceLoader upTouch = ResourceLoader.get(2);
                        final ResourceLoader downTouch = ResourceLoader.get(2);
                        ScreenInfo.drawArrowButton(graphics, 24, 42, 54, this.game.iconSheet.layouts[24], 0, 17, upTouch.withMargins(30, 30, 60, 5));
                        ScreenInfo.drawArrowButton(graphics, 24, 42, 206, this.game.iconSheet.layouts[24], 1, 19, downTouch.withMargins(30, 30, 5, 60));
                        GameController.drawLabel(graphics, 77, 67, 145, this.listItems.size() - 1, 8);
                        // selectedIndex2 must be a valid index into listItems; an empty list
                        // throws here.
                        final Player selected = (Player) this.listItems.elementAt(this.selectedIndex2);
                        boolean selectedStarter;
                        if (this.gameState2.cards.indexOf(selected) < 11) {
                            selectedStarter = true;
                        } else {
                            selectedStarter = false;
                        }
                        this.game.drawFrame(graphics, 81, 47, 229, 108);
                        graphics.drawImage(this.game.iconSheet.images[125], 94.0f, 61.0f);
                        if (selected.isMarked()) {
                            drawSprite(graphics, 98, 52, this.frame);
                        } else if (selectedStarter) {
                            graphics.drawImage(this.game.iconSheet.images[124], 95.0f, 52.0f);
                        }
                        final int walkFrame = this.frame % 16 / 4;
                        this.gameState2.setDisplayWithDefaults(0, this.gameState2.defense, selected.weight, walkFrame, 1);
                        this.gameState2.drawFigure(graphics, 111, 88);
                        graphics.setColor(Graphics.rgb(29, 108, 1));
                        graphics.drawLine(120.0f, 90.0f, 120.0f, 74.0f);
                        graphics.drawLine(123.0f, 90.0f, 123.0f, 74.0f);
                        // A bonus of 0 to 10000 fills a 0 to 17 pixel gauge from the bottom; the
                        // dark part covers the rest.
                        final int bonusHeight = Geometry.interpolate(selected.bonusPoints, 0, 10000, 0, 17, true);
                        graphics.setColor(Graphics.rgb(244, 216, 93));
                        graphics.fillRect(121.0f, 90 - (bonusHeight - 1), 2.0f, bonusHeight);
                        graphics.setColor(Graphics.rgb(60, 42, 16));
                        graphics.fillRect(121.0f, 74.0f, 2.0f, 17 - bonusHeight);
                        final int nameWidth = fontSet.stringWidth(selected.name + " " + selected.nickname) + 6;
                        graphics.setColor(SubForm.colorGold);
                        graphics.fillRect(135.0f, 64.0f, nameWidth, 14.0f);
                        ScreenInfo.addTouchArea(graphics, 4, renderer.getWidth() / 2 + 18 - 20, renderer.getHeight() / 2 - 55 - 10, 110, 70, 20, ResourceLoader.get(2));
                        graphics.setColor(SubForm.colorBrown);
                        graphics.drawString(selected.name + " " + selected.nickname, 138.0f, 65.0f);
                        if (Language.isJapanese()) {
                            this.drawCell(graphics, selected.age, 142, 79);
                            graphics.setColor(SubForm.colorBrown);
                            graphics.drawString(Player.categoryNames[selected.age], 162.0f, 81.0f);
                        } else {
                            this.drawCell(graphics, selected.age, 138, 79);
                            graphics.setColor(SubForm.colorBrown);
                            this.saveClip(graphics, 10);
                            graphics.drawString(Player.categoryNames[selected.age], 156.0f, 82.0f);
                            this.restoreClip(graphics);
                        }
                        graphics.setColor(Graphics.rgb(221, 251, 219));
                        graphics.fillRect(85.0f, 96.0f, 54.0f, 21.0f);
                        graphics.drawImage(this.game.iconSheet.images[126], 95.0f, 99.0f);
                        this.game.drawNumberAligned(graphics, 79, (long) selected.condition, 123, 97, 2);
                        graphics.drawRegion(this.game.iconSheet.images[118], 86.0f, 110.0f, 1, 0, 52, 5);
                        final int costForLevel = Player.costForLevel(selected.condition);
                        // The progress bar is up to 50 pixels wide, filled in proportion to
                        // training progress against the cost of the current level.
                        final int progressWidth = Geometry.interpolate(selected.trainingProgress, 0, costForLevel, 0, 50, true);
                        graphics.drawRegion(this.game.iconSheet.images[118], 87.0f, 111.0f, 2, 5, progressWidth, 3);
                        graphics.setColor(SubForm.colorBlue);
                        this.saveClip(graphics, 8);
                        if (Language.isJapanese()) {
                            graphics.drawString("給料", 146.0f, 101.0f);
                        } else {
                            graphics.drawString("給料", 141.0f, 104.0f);
                        }
                        this.restoreClip(graphics);
                        if (Language.isJapanese()) {
                            this.game.drawNumberWithAlign(graphics, 35, selected.rollPerformance(), 212, 102, 0, 4);
                            GameController.drawPanelFrames(graphics, 213, 102, this.game.iconSheet.layouts[35], this.game.iconSheet.images[103], 17);
                        } else {
                            this.game.drawNumber(graphics, 35, (long) selected.rollPerformance(), 223, 102);
                        }
                        this.game.drawFrame(graphics, 81, 110, 229, 214);
                        for (int position = 0; position < 4; ++position) {
                            graphics.drawImage(this.game.iconSheet.images[123], position * 31 + 92, 125.0f);
                            graphics.setColor(SubForm.colorBrown);
                            this.saveClip(graphics, 8);
                            if (Language.isTranslated()) {
                                graphics.drawString(Player.positionNames[position], position * 31 + 92 + 4, 131.0f);
                            } else {
                                graphics.drawString(Player.positionNames[position], position * 31 + 92 + 4, 129.0f);
                            }
                            this.restoreClip(graphics);
                            final int categoryFor = Player.categoryFor(position, selected);
                            GameController.drawPanelFrames(graphics, position * 31 + 81 + 31 + 2, 140, this.game.iconSheet.layouts[65], this.game.iconSheet.images[75], categoryFor);
                        }
                        for (int style = 0; style < Player.styleNames.length; ++style) {
                            final int styleY = style * 15 + 146;
                            GameController.drawPanelFrames(graphics, 92, styleY, this.game.iconSheet.layouts[74], this.game.iconSheet.images[121], style);
                            GameController.drawPanelFrames(graphics, 108, styleY, this.game.iconSheet.layouts[75], this.game.iconSheet.images[122], style);
                            graphics.drawRegion(this.game.iconSheet.images[120], 135.0f, styleY, 0, 0, 82, 15);
                            // Each rating bar is scaled to at most 80 pixels; the numeric value is
                            // shown only when speedLevel is 1.
                            final int mapRating = Player.mapRating(selected.ratings[style], 80);
                            graphics.drawRegion(this.game.iconSheet.images[120], 136.0f, styleY + 3, 1, style * 10 + 16, mapRating, 9);
                            if (BoardLayout.speedLevel == 1) {
                                this.game.drawNumberAligned(graphics, 89, (long) selected.ratings[style], 222, styleY + 5, 4);
                            }
                        }
                    } else if (this.mode != 29) {
                        // Mode 29 draws nothing; any other unlisted mode falls through to
                        // drawScreen.
                        this.drawScreen(graphics);
                    }
                } else {
                    this.debugStep2 = 205;
                    this.game.drawCenteredMessage(graphics, 210, 110, "メッセージ");
                    this.game.drawFrame(graphics, 26, 90, 213, 148);
                    if (this.label != null) {
                        TextBox.drawText(graphics, this.label, 26.0f, 115.0f, 187.0f, 32.0f, SubForm.colorBrown, 34);
                    }
                    this.debugStep2 = 206;
                    // Mode 16 draws its choices only when lastKey is 2 and both the labels and the
                    // font exist; the other message modes read choiceLabels without a null check.
                    if (this.mode != 16 || (this.lastKey == 2 && this.choiceLabels != null && fontSet != null)) {
                        float max = 0.0f;
                        this.debugStep2 = 2061;
                        for (int i = 0; i < this.choiceLabels.length; ++i) {
                            if (this.choiceLabels[i] != null) {
                                final float width = fontSet.measure(this.choiceLabels[i]);
                                if (max < width) {
                                    max = width;
                                }
                            }
                        }
                        // All buttons share the width of the widest label plus 2 pixels, so the
                        // highlight is the same size on every choice.
                        final float maxWidth = max + 2.0f;
                        this.debugStep2 = 2062;
                        for (int i = 0; i < this.choiceLabels.length; ++i) {
                            if (this.choiceLabels[i] != null) {
                                // Buttons are 72 pixels apart and centred on x 120; for example,
                                // three choices sit at 48, 120 and 192.
                                final int centerX = 120 - (this.choiceLabels.length - 1) * 72 / 2 + i * 72;
                                if (i == this.selectedIndex2) {
                                    graphics.setColor(SubForm.colorGold);
                                    graphics.fillRect(centerX - maxWidth / 2.0f - 5.0f, 164.0f, 10.0f + maxWidth, 17.0f);
                                }
                                graphics.setColor(SubForm.colorBrown);
                                graphics.drawStringAnchored(this.choiceLabels[i], centerX, 167.0f, 2);
                                // The touch area reaches 100 pixels beyond each side of the button
                                // and covers y 64 to 281, so taps near a choice still select it.
                                ScreenInfo.addTouchRegion(graphics, 3, (int) (centerX - maxWidth / 2.0f - 5.0f - 100.0f), 64, (int) (10.0f + maxWidth + 200.0f), 217, 131072 | i);
                            }
                        }
                    }
                    this.debugStep2 = 207;
                }
            }
        } catch (final Exception ex) {
            // The exception is rethrown unchanged; the catch only ensures the finally block resets
            // the origin first.
            throw ex;
        } finally {
            graphics.setOrigin(0, 0);
        }
    }

}

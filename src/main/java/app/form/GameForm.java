/*
 * Runs the main town screen of the management game. Each frame, update advances one or two
 * simulation steps through updateStep. A step fires due events and rewards, ticks the board,
 * handles the select and soft keys for the current mode, and rolls the calendar clock from ticks
 * into weeks, months and years, which drives monthly charges, competition rounds and the trial
 * cut-off. draw caches the header bar in game.image and repaints only the counters that changed.
 * It keeps the static map in mapImage, scrolls it or redraws it in full, puts the moving layers
 * over it in frameImage, and scales that to the view by zoomLevel. handleEvent turns touches on
 * target 17 into panning, tap selection and pinch zoom through the static GameCamera state.
 * initialize must run before update or draw, because it sets board, phaseThresholds, the zoom and
 * the header image.
 */
package app.form;

import view.ScreenInfo;
import app.formation.BattleManager;
import app.formation.BattleUnit;
import app.formation.BoardLayout;
import app.formation.BuildingSlot;
import app.formation.GameCamera;
import app.formation.Geometry;
import app.formation.SavedState;
import app.model.Member;
import app.model.Mission;
import app.model.PetRecord;
import app.model.Player;
import app.model.Stage2;
import app.model.Trainee;
import app.model.Unit;
import app.model.Upgrade;
import game.GameController;

import java.io.IOException;
import java.util.Vector;

import kairo.android.resource.Resources;
import kairo.android.input.EventInfo;
import kairo.android.input.InputEvent;
import kairo.android.touch.TouchOption;
import kairo.android.scene.Scene;
import kairo.android.engine.math.Vector3;
import kairo.android.ui.Links;
import kairo.android.ui.ClipStack;
import kairo.android.ui.Graphics;
import kairo.android.ui.IApplication;
import kairo.android.ui.ImageBuffer;
import kairo.android.ui.TextMetrics;
import kairo.android.ui.TextureSet;
import kairo.android.util.Localization;
import kairo.android.util.Platform;
import kairo.android.util.PointBuffer;
import kairo.android.ui.InputState;

public final class GameForm extends BaseForm {

    /**
     * Counts steps while the round result panel shows (mode 2, subMode 1). The panel is left after
     * cards.size() * 12 + 20 steps, so three cards give 56 steps, or sooner on a select press.
     */
    public static int resultCounter;
    // Tick thresholds splitting one week into phases
    public static int[] phaseThresholds;
    /**
     * Set in initialize to 10800 / timeStep / 4 / 3 with integer division at each stage. For a
     * timeStep of 15 that is 720, then 180, then 60.
     */
    public static int phaseTicks;
    /** 1 makes Unit.draw show each match unit's scores (a developer switch, 0 in play). */
    public static int debugMode;

    /**
     * Indexed by mode. Each pair gives two indexes into GameController.soundIds, which setMode
     * plays. A mode of 5 or more throws ArrayIndexOutOfBoundsException in setMode.
     */
    private static final int[][] modeSounds = {{3, 4}, {0, 2}, {0, 0}, {0, 0}, {0, 0}};

    public static int footerHeight = 0;
    /**
     * Left edge of the map view. It is subtracted from the renderer width in the scaled-width and
     * view-width formulas.
     */
    public static int viewX = 0;
    public static int headerHeight = 23;
    /**
     * viewWidth and viewHeight are recomputed at the start of every draw, and swapped to scaled
     * sizes while the map layers draw. The initial values match a 240 by 240 screen: 240 - 23 - 0
     * = 217 rows.
     */
    public static int viewWidth = 240;
    public static int viewHeight = 240 - GameForm.headerHeight - GameForm.footerHeight;
    /**
     * When 0, any camera move redraws the whole map layer instead of shifting it with copyArea and
     * refilling only the uncovered edge.
     */
    public static int scrollBlit = 1;
    /**
     * RGBA tint laid over the map area while the current scene is a sub-menu SubForm.
     */
    public static int[] overlayColor = {97, 217, 223, 128};
    public static int firstSetting = 1;
    public static int secondSetting = 1;
    public static int thirdSetting = 0;
    public static int fourthSetting = 1;
    public static int fifthSetting = 0;
    public static int sixthSetting = 0;
    public static int seventhSetting = 0;
    public static int eighthSetting = 0;
    /**
     * Six horizontal strips of the header texture images[26], each 24 pixels high. Every offset
     * plus its width gives the next offset (0+2, 2+20, 22+91, 113+5, 118+120, 238+2), so together
     * they cover a 240-pixel source. drawSegments uses the same offsets as literals.
     */
    public static final int[] segmentOffsets = {0, 2, 22, 113, 118, 238};
    public static final int[] segmentWidths = {2, 20, 91, 5, 120, 2};
    private static int[] touchPoint = new int[2];
    /**
     * Touch-down point in zoom-scaled view coordinates. Each drag move is measured from this
     * point.
     */
    private static int[] dragStart = new int[2];
    /**
     * Camera x and y at touch-down. The dragged camera position is computed from this value, not
     * accumulated move by move.
     */
    private static int[] dragCameraStart = new int[2];

    /**
     * Steps left before the mode 1 prompt replaces a temporary message. A value of 0 leaves the
     * current message in place.
     */
    public int messageTimer;
    public boolean dragging;
    public boolean panBlocked;
    /**
     * Progress markers read by toString. runPhase is 1 inside update and 2 inside draw, and goes
     * back to -1 only when either finishes normally. checkpoint is the last draw stage reached, so
     * after an exception they show where drawing stopped.
     */
    private int runPhase;
    private int checkpoint;
    private BoardLayout board;
    /**
     * Set when the trial ends. While its pendingIndex is 105, every update opens the store page
     * and returns early.
     */
    private SubForm pendingForm3;
    /**
     * 0 is free play on the town map and 1 is picking a building site. 2 is the round result
     * (subMode 1) or the match screen (subMode 2). 3 shows a tiled image until select.
     */
    public int mode;
    private SubForm menuForm;
    private int frameCount;
    private ImageBuffer mapImage;
    private Graphics mapGraphics;
    private ImageBuffer frameImage;
    private Graphics frameGraphics;
    private int holdTimer;
    /**
     * Forces the next draw to repaint the whole map layer (viewChange 2) and the funds area of the
     * header.
     */
    private boolean needsRedraw;
    /**
     * Reset to 0 by setMode. In mode 0, step 1 forces a redraw, and in mode 3 select is ignored
     * until step 10.
     */
    public int tickCount;
    public int subMode;
    /**
     * Its id is passed to beginBuilding when a free site is picked in mode 1.
     */
    public PetRecord mainEngine;
    /**
     * Refers to Upgrade.eventQueue from initialize on. Holds Object[] entries that are passed to
     * applyReward from the head.
     */
    public Vector eventQueue;
    public int markerX;
    public int markerY;
    public int markerIndex;
    public long markerTime;
    public int markerState;
    /**
     * Zoom in percent, where 100 shows the map 1:1. The visible world width is (renderer width -
     * viewX) * 100 / zoomLevel. It stays between getMinZoom and 200 through zoomMap, and it is
     * never 0 after initialize, so the divisions by it are safe.
     */
    public int zoomLevel;
    /**
     * Raw pinch value, kept within [getMinZoom, 240]. Values above 100 lose 40 with a floor of 100
     * before they become zoomLevel. So 100..140 give zoom 100, 200 gives 160 and 240 gives 200.
     */
    public int pinchZoom;
    public boolean longPress;
    public int touchDownX;
    public int touchDownY;
    /**
     * True from touch-down until the touch first leaves a 4-pixel box around the start point. This
     * keeps small jitter from panning or counting as motion.
     */
    public boolean tapPending;
    public int touchMoves;
    public boolean dragged;
    /**
     * Set to 12 when a week passes without reaching the competition round. It counts down once per
     * mode 0 step and drives the rolling animation of the weeks-remaining digit in draw.
     */
    public int cooldown = 0;
    public final int spacing;
    private boolean menuOpen;
    private int selectedIndex;
    private String statusText;
    /**
     * Last funds[0] value that was formatted into fundsText. The funds are only reformatted when
     * this differs.
     */
    private long cameraOffset;
    private String fundsText;
    /**
     * Reused every scrolled frame, so no array is allocated per draw.
     */
    private int[] scrollMargins;
    public String message;
    public Vector3 cameraPos;
    public Vector3 releaseVelocity;
    /**
     * Newest first, with at most 5 {dx, dy} entries in zoom-scaled units. Once full, the oldest
     * int[] is taken off the end, overwritten and reinserted at the front.
     */
    public PointBuffer motionHistory;
    /**
     * Scratch pair [minimum, maximum] that zoomMap fills on every call.
     */
    private int[] zoomRange;

    /**
     * Draws strip segment of images[26] at x with the given width, full 24-pixel height, at y 0.
     * Strips 0, 1, 3 and 5 are drawn once from their source offset. Strips 2 and 4 act as fillers:
     * wider requests are tiled, so segment 2 at width 200 draws pieces of 91, 91 and 18. Other
     * segment values draw nothing.
     */
    private void drawSegments(Graphics g, int segment, int x, int width) {
        if (segment == 0) {
            g.drawRegion(game.pack9Textures.images[26], x, 0.0F, 0, 0, width, 24);
        } else if (segment == 1) {
            g.drawRegion(game.pack9Textures.images[26], x, 0.0F, 2, 0, width, 24);
        } else if (segment == 2) {
            if (width <= segmentWidths[segment]) {
                g.drawRegion(game.pack9Textures.images[26], x, 0.0F, 22, 0, width, 24);
            } else {
                int drawn = 0;
                while (width > 0) {
                    // The lower bound of 1 makes every pass consume at least one pixel, so the
                    // loop ends for any positive width.
                    int piece = GameController.clamp(width, 1, segmentWidths[segment]);
                    g.drawRegion(game.pack9Textures.images[26], x + drawn, 0.0F, 22, 0, piece, 24);
                    width -= piece;
                    drawn += piece;
                }
            }
        } else if (segment == 3) {
            g.drawRegion(game.pack9Textures.images[26], x, 0.0F, 113, 0, width, 24);
        } else if (segment == 4) {
            if (width <= segmentWidths[segment]) {
                g.drawRegion(game.pack9Textures.images[26], x, 0.0F, 118, 0, width, 24);
            } else {
                int drawn = 0;
                while (width > 0) {
                    int piece = GameController.clamp(width, 1, segmentWidths[segment]);
                    g.drawRegion(game.pack9Textures.images[26], x + drawn, 0.0F, 118, 0, piece, 24);
                    width -= piece;
                    drawn += piece;
                }
            }
        } else if (segment == 5) {
            g.drawRegion(game.pack9Textures.images[26], x, 0.0F, 238, 0, width, 24);
        }
    }

    /**
     * Clamps target to [getMinZoom, 200]. On a 240-wide renderer, 250 becomes 200 and 50 becomes
     * 60. The map layer is flagged for a full redraw only when the zoom actually changes.
     */
    private void zoomMap(int target) {
        this.zoomRange[0] = getMinZoom();
        this.zoomRange[1] = 200;
        int[] range = this.zoomRange;
        target = GameController.clamp(target, range[0], range[1]);
        if (target != zoomLevel) {
            getScaledWidth();
            getScaledHeight();
            zoomLevel = target;
            needsRedraw = true;
        }
    }

    /**
     * A duration of 0 keeps the message until it is replaced. In mode 1 a positive duration counts
     * down once per step and then brings back the placement prompt.
     */
    private void setMessage(String m, int duration) {
        message = m;
        messageTimer = duration;
    }

    // Rebuilds the header bar image for the current screen width
    private void rebuildMap() {
        // The old header buffer is released first, and a new one is made at the renderer's current
        // width and headerHeight rows.
        if (game.graphics != null) {
            game.graphics.dispose();
        }
        game.graphics = null;
        if (game.image != null) {
            game.image.dispose();
        }
        game.image = null;
        game.image = ImageBuffer.create(renderer.getWidth(), headerHeight);
        game.graphics = game.image.getGraphics();
        // These cached values can never match real ones, so the next draw repaints every header
        // field over the fresh background.
        game.coinsCounter = -1;
        game.scoreCounter = -1;
        game.turnCounter = -1;
        game.levelCounter = -1;
        game.stageCounter = -1;
        game.rankCounter = -1;
        game.totalScore = Long.MIN_VALUE;

        Graphics g = game.graphics;
        g.setColor(Graphics.rgb(255, 0, 255));
        g.fillRect(0.0F, 0.0F, game.image.getWidth(), game.image.getHeight());
        // All three insets are 30 on screens wider than 240 and 0 otherwise. The right margin used
        // here comes from getBottomInset.
        int leftInset = getLeftInset();
        getRightInset();
        int rightMargin = getBottomInset();
        // Laying strips out left to right on a 320-wide screen gives: strip 0 at 0, filler 2..32,
        // strip 1 at 32, strip 2 at 52, strip 3 at 143, filler 148..170, strip 4 at 170..290, then
        // filler to 320. On a 240-wide screen, strip 4 starts at 120, after a 2-pixel filler, and
        // strip 5 goes at 238.
        drawSegments(g, 0, 0, segmentWidths[0]);
        int afterLeft = segmentWidths[0] + 0;
        if (leftInset > 0) {
            drawSegments(g, 2, afterLeft, leftInset);
            afterLeft += leftInset;
        }
        drawSegments(g, 1, afterLeft, segmentWidths[1]);
        int afterSegment1 = afterLeft + segmentWidths[1];
        drawSegments(g, 2, afterSegment1, segmentWidths[2]);
        int afterSegment2 = afterSegment1 + segmentWidths[2];
        drawSegments(g, 3, afterSegment2, segmentWidths[3]);
        int afterFixed = segmentWidths[3] + afterSegment2;
        // Strip 4, which holds the funds, is pushed against the right margin but never left of the
        // fixed strips. A narrow screen puts it right after strip 3.
        int fundsX = GameController.atLeast(renderer.getWidth() - rightMargin - segmentWidths[4], afterFixed);
        if (fundsX > afterFixed) {
            drawSegments(g, 2, afterFixed, fundsX - afterFixed);
        } else {
            fundsX = afterFixed;
        }
        drawSegments(g, 4, fundsX, segmentWidths[4]);
        int afterFunds = fundsX + segmentWidths[4];
        // With no right margin, the closing strip 5 is drawn at the last 2 columns. Otherwise the
        // filler runs from strip 4 to the edge.
        if (rightMargin == 0) {
            drawSegments(g, 5, renderer.getWidth() - segmentWidths[5], segmentWidths[5]);
        } else {
            int rest = renderer.getWidth() - afterFunds;
            if (rest > 0) {
                drawSegments(g, 2, afterFunds, rest);
            }
        }
        // Frames 10, 11 and 12 of sprite 23 are baked into the header once. draw then only
        // repaints the changing numbers beside them.
        game.pack9Textures.sprites[23].draw(g, leftInset + 50, 6.0F, game.pack9Textures.images, 10);
        game.pack9Textures.sprites[23].draw(g, leftInset + 78, 6.0F, game.pack9Textures.images, 11);
        game.pack9Textures.sprites[23].draw(g, leftInset + 100, 6.0F, game.pack9Textures.images, 12);
    }

    /**
     * Reads the ScreenInfo width, not the renderer width used elsewhere in this form.
     */
    private static int getLeftInset() {
        return ScreenInfo.getInstance().getWidth() > 240 ? 30 : 0;
    }

    private static int getRightInset() {
        return ScreenInfo.getInstance().getWidth() > 240 ? 30 : 0;
    }

    private static int getBottomInset() {
        return ScreenInfo.getInstance().getWidth() > 240 ? 30 : 0;
    }

    /**
     * Runs one simulation step and returns the canEnter result when a key opens a form. That
     * result makes update skip any remaining steps this frame. Any other path returns false. An
     * early return skips the input, board ticks and clock advance for that step.
     */
    private boolean updateStep() throws IOException {
        // The modulo wraps the counter to 0 at Integer.MAX_VALUE instead of overflowing to
        // negative.
        this.tickCount = (this.tickCount + 1) % Integer.MAX_VALUE;

        this.game.updateQueue();

        if (mode == 0) {
            // Step 1 after setMode(0) forces a full map redraw.
            if (tickCount == 1) {
                needsRedraw = true;
            }
            long[] r = this.game.runState.funds;

            // The first unvisited slot whose code passes checkCondition fires its event and ends
            // the step, so at most one such event fires per tick.
            for (int i = 0; i < this.game.eventRows.length; i++) {
                // Each eventRows entry fires once. It is skipped when hasVisited reports its id,
                // and otherwise waits for checkCondition on its level.
                if (this.game.eventRows[i] != null && !this.game.hasVisited(this.game.eventRows[i].id)) {
                    if (this.game.checkCondition(this.game.eventRows[i].level)) {
                        this.game.openDialog(this.game.eventRows[i].id, null, null);
                        this.game.applyEvent(this.game.eventRows[i], null);
                        return false;
                    }
                }
            }

            // Queued SavedState entries count their level down once per mode 0 step. The first to
            // reach 0 is removed, its flags go to clock[9] and its event starts. Entries after it
            // are not decremented on that step.
            for (int i = 0; i < this.game.events.size(); i++) {
                SavedState sg = (SavedState) this.game.events.elementAt(i);
                sg.level--;
                if (sg.level <= 0) {
                    this.game.events.removeElementAt(i);
                    this.game.runState.clock[9] = sg.flags;
                    this.game.startEvent(this.game.getGridRow(sg.id), sg.label, sg.values, sg.kind);
                    return false;
                }
            }

            // The rewards the last match queued show one after another, each once the popups before it are gone.
            if (this.eventQueue.size() > 0 && this.game.applyReward((Object[]) this.eventQueue.firstElement())) {
                this.eventQueue.removeElementAt(0);
            }

            // The dialog opens once, when stat 1 stands at exactly 1000.
            if (Unit.getStatLevel(1) == 1000) {
                if (!this.game.hasVisited(0xb1)) {
                    this.game.openDialog(0xb1, null, null);
                }
            }
        }
        // Board, fan, tenant and slot ticks only run in free play, so the town stands still while
        // placing, viewing results or in mode 3.
        if (mode == 0) {
            this.board.moveCursor();
            this.board.pause();
            for (int i = 0; i < game.fanActs.length; i++) {
                game.fanActs[i].tickPhase();
            }
            for (int i = 0; i < game.tenants.length; i++) {
                game.tenants[i].tickCounter();
            }
            for (int i = 0; i < this.board.slots.length; i++) {
                this.board.slots[i].tick();
            }
            this.game.townMap.updateMode();

            if (cooldown > 0) {
                cooldown--;
            }

            // Select opens a form for whatever the camera holds, in priority order. A unit opens
            // form 30 for its player and an object opens form 50. An empty slot (state 0) opens
            // form 61 after its dialogs, with no building chosen (-1). A built slot (state 1)
            // opens form 65 for its building. Other slot states open nothing.
            if (input.isPressed(InputState.KEY_SELECT)) {
                SubForm f2 = null;
                if ((this.game.camera.selectedUnit != null)) {
                    f2 = new SubForm(30);
                    f2.selectedPlayer = this.game.players[this.game.camera.selectedUnit.playerId];
                } else if ((this.game.camera.selectedObject != null)) {
                    f2 = new SubForm(50);
                } else if ((this.game.camera.selectedSlot != null)) {
                    if (this.game.camera.selectedSlot.state == 0) {
                        if (!this.game.hasVisited(0x9d)) {
                            this.game.openDialog(0x9d, null, null);
                        }
                        this.game.openDialog(0x7d, null, null);
                        f2 = new SubForm(61);
                        f2.rowIndex = this.game.camera.selectedSlot.type;
                        f2.selectedIndex = -1;
                    } else if (this.game.camera.selectedSlot.state == 1) {
                        f2 = new SubForm(65);
                        f2.rowIndex = this.game.camera.selectedSlot.type;
                        f2.selectedIndex = this.game.camera.selectedSlot.buildingIndex;
                    }
                }
                if (f2 != null) {
                    return canEnter(f2);
                }
            } else if (GameController.isSoftKeyPressed(4)) {
                return canEnter(menuForm);
            } else if (GameController.isSoftKeyPressed(3)) {
                return canEnter(new SubForm(16));
            }
        } else if (mode == 1) {
            // Counts the temporary message down. At 0 the placement prompt returns.
            if (messageTimer > 0) {
                messageTimer--;
                if (messageTimer == 0) {
                    setMessage("\u8a2d\u7f6e\u5834\u6240\u3092\u9078\u629e\u3057\u3066\u4e0b\u3055\u3044\u3002", 0);
                }
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                boolean found = false;
                int foundIndex = 0;
                // A slot covers a 2 by 2 block of cells: gridPos x or x + 1, and y or y - 1. For
                // gridPos (5, 8) the cursor cells (5, 8), (6, 8), (5, 7) and (6, 7) all hit. The
                // first matching slot wins. mouseScreen is the cell that handleEvent computed at
                // the last touch-down.
                for (int i = 0; i < board.slots.length; i++) {
                    BuildingSlot slot = this.board.slots[i];
                    if ((GameCamera.mouseScreen[0] == slot.gridPos[0] || GameCamera.mouseScreen[0] == slot.gridPos[0] + 1)
                            && (GameCamera.mouseScreen[1] == slot.gridPos[1] || GameCamera.mouseScreen[1] == slot.gridPos[1] - 1)) {
                        found = true;
                        foundIndex = i;
                        break;
                    }
                }
                if (found) {
                    BuildingSlot slot = this.board.slots[foundIndex];
                    // A free site starts construction and returns to free play. An occupied site
                    // shows a 30-step message and requests a redraw through mainForm.
                    if (slot.state == 0) {
                        slot.beginBuilding(mainEngine.id);
                        this.game.townMap.refresh();
                        setMode(0);
                    } else {
                        setMessage("\u65e2\u306b\u65bd\u8a2d\u304c\u8a2d\u7f6e\u3057\u3066\u3042\u308a\u307e\u3059\u3002", 30);
                        this.game.mainForm.needsRedraw = true;
                    }
                }
            } else {
                // Soft key 2 cancels placement without building.
                if (GameController.isSoftKeyPressed(2)) {
                    setMode(0);
                }
            }
        } else if (mode == 2) {
            if (subMode == 1) {
                resultCounter++;
                this.game.pack9Textures.sprites[60].update();
                // For example, with 4 cards the panel closes by itself at step 68.
                if ((resultCounter >= this.board.cards.size() * 12 + 20) || input.isPressed(InputState.KEY_SELECT)) {
                    // Sets the battle pairing for the round before the next state is read.
                    dispatchRoute();
                    int next = this.board.getNextState();
                    if (next == 0) {
                        if (!this.game.hasVisited(0xb0)) {
                            this.game.openDialog(0xb0, null, null);
                        }
                    }
                }
            } else if (subMode == 2) {
                // Select here saves the camera and switches to the match form.
                resultCounter++;
                if (input.isPressed(InputState.KEY_SELECT)) {
                    GameCamera.saveCamera();
                    frameLimiter.open(this.game.matchForm);
                }
            }
        } else if (mode == 3) {
            // Select only counts from step 10 after setMode.
            if (tickCount >= 10 && input.isPressed(InputState.KEY_SELECT)) {
                setMode(0);
            }
        }

        this.game.postUpdate();

        // Soft key 4 opens the menu in every mode, checked after postUpdate.
        if (GameController.isSoftKeyPressed(4)) {
            return canEnter(menuForm);
        }

        // Game time only advances in free play. Other modes add 0 ticks.
        int ee = GameController.timeStep;
        if (mode != 0) {
            ee = 0;
        }
        // clock[4] counts ticks within a week; weeks roll into months and years
        int oo = this.game.runState.clock[4];
        int oldYear = this.game.runState.clock[1];
        int oldMonth = this.game.runState.clock[2];
        int oldWeek = this.game.runState.clock[3];
        // The phase is the first index whose threshold the tick count does not exceed. With
        // thresholds {3600, 7200, 10800}, ticks 0..3600 are phase 0 and 3601..7200 phase 1.
        // Anything above falls back to the last index.
        int oldPhase = phaseThresholds.length - 1;
        for (int i = 0; i < phaseThresholds.length; i++) {
            if (oo <= phaseThresholds[i]) {
                oldPhase = i;
                break;
            }
        }
        // clock[5] keeps the tick count from before this step's advance.
        this.game.runState.clock[5] = this.game.runState.clock[4];
        int[] nn = this.game.runState.clock;
        nn[4] = ee + nn[4];
        // When the week boundary is crossed, onQuarterEnd(true) sees the tick count from before
        // the advance. The advanced value is then put back for the roll below.
        if (this.game.runState.clock[4] >= 10800) {
            int st = this.game.runState.clock[4];
            this.game.runState.clock[4] = this.game.runState.clock[5];
            this.game.onQuarterEnd(true);
            this.game.runState.clock[4] = st;
        }
        // 10800 ticks make a week, 4 weeks a month and 12 months a year. Starting at tick 10790
        // with a timeStep of 20 gives 10810: the week goes up by one and the ticks become 10. Week
        // 3 rolls to 0 with month + 1, and month 11 rolls to 0 with year + 1. The loop also covers
        // steps longer than one week.
        while (this.game.runState.clock[4] >= 10800) {
            this.game.runState.clock[3]++;
            this.game.runState.clock[4] -= 10800;
            if (this.game.runState.clock[3] >= 4) {
                this.game.runState.clock[3] = 0;
                this.game.runState.clock[2]++;
                if (this.game.runState.clock[2] >= 12) {
                    this.game.runState.clock[2] = 0;
                    this.game.runState.clock[1]++;
                }
            }
        }
        // A new year shifts the board's history, clears its counters and totals, shows popup 36
        // and queues delayed event 27.
        if (oldYear != this.game.runState.clock[1]) {
            this.board.shiftHistory();
            this.board.clearCounters();
            this.board.clearPerPlayerTotals();
            this.game.showPopup(36, null);
            this.game.events.addElement(new SavedState(27, 0, 1, 0, "", null));
        }
        if (oldMonth != this.game.runState.clock[2]) {
            System.gc();
            // Trial limit reached: show the closing messages, then open the store page
            if (this.game.runState.clock[1] + 1 >= 2 && this.game.runState.clock[2] + 1 > 0) {
                canEnter(SubForm.createTable(Localization.translate("\u304a\u3064\u304b\u308c\u3055\u307e\u3067\u3057\u305f\u3002<br>\u3053\u3053\u3067\u4f53\u9a13\u7248\u306f\u7d42\u4e86\u3068\u306a\u308a\u307e\u3059")));
                canEnter(SubForm.createTable(Localization.translate("\u306a\u304a\u88fd\u54c1\u7248\u3067\u306f\u5e74\u6570\u5236\u9650\u306a\u304f\u5fc3\u3086\u304f\u307e\u3067\u30b2\u30fc\u30e0\u304c\u904a\u3079\u3001\u7d20\u6575\u306a\u30b5\u30c3\u30ab\u30fc\u30c1\u30fc\u30e0\u3092\u904b\u55b6\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u3059\u3002")));
                canEnter(SubForm.createTable(Localization.translate("\u3053\u306e\u3042\u3068\u6b63\u5f0f\u7248\u306e\u30b5\u30a4\u30c8\u306b\u30a2\u30af\u30bb\u30b9\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u3059\u3002")));
                this.pendingForm3 = SubForm.createTable(Localization.translate("\u305d\u308c\u3067\u306f\u307e\u305f\u4f1a\u3044\u307e\u3057\u3087\u3046\u3002"));
                // Index 105 is what update checks to leave for the store page.
                this.pendingForm3.pendingIndex = 105;
                canEnter(this.pendingForm3);
                return false;
            }
            // Reached at year index 7, month index 3. It sets run flag 14 and current-state flag 9
            // and applies the board bonus.
            if (this.game.runState.clock[1] == 7 && this.game.runState.clock[2] == 3) {
                this.game.openDialog(3, "7", null);
                GameController.queueForm(new SubForm(19));
                this.game.runState.clock[14] = 1;
                this.game.currentState.flags[9] = 1;
                this.board.applyBonus();
            }
            // Monthly costs: the active supervisor's progress goes up and its bound is spent with
            // kind 3. Each slot in state 1 or 4 that has a building charges its tenant's level
            // with kind 1.
            this.game.supervisors[this.board.supervisorIndex].progress++;
            Trainee team = this.game.supervisors[this.board.supervisorIndex];
            team.getBound();
            this.game.spend(team.getBound(), 3);
            for (int i = 0; i < this.board.slots.length; i++) {
                BuildingSlot slot = this.board.slots[i];
                if (slot.state == 1 || slot.state == 4) {
                    if (slot.buildingIndex != -1) {
                        PetRecord mm2 = this.game.tenants[slot.buildingIndex];

                        int value = mm2.level;
                        this.game.spend(mm2.level, 1);
                    }
                }
            }
        }
        // getNextState 0 means league, 1 means cup and 2 means none. cursorIndex counts weeks into
        // the competition. When it reaches the league's bonus or the cup's stageIndex, the result
        // panel (subMode 1) and form 78 are queued. Otherwise cooldown starts the countdown
        // animation.
        if (oldWeek != this.game.runState.clock[3]) {
            int next = this.board.getNextState();
            if (next != 2) {
                this.board.cursorIndex++;

                if (next == 0) {
                    Mission room = this.game.leagues[this.board.leagueIndex];

                    if (this.board.cursorIndex >= room.bonus) {
                        this.subMode = 1;

                        if (!this.game.hasVisited(0x9c)) {
                            this.game.openDialog(0x9c, null, null);
                        }
                        // The league dialog depends on the table state. The last choice passes
                        // cursorX + 1 as a 1-based number.
                        if (Mission.isBehind()) {
                            this.game.openDialog(0x83, null, null);
                        } else if (Mission.isFinished()) {
                            this.game.openDialog(0x82, null, null);
                        } else {
                            this.game.openDialog(0x81, "" + (this.board.cursorX + 1), null);
                        }

                        SubForm f2 = new SubForm(78);
                        GameController.queueForm(f2);
                    } else {
                        this.cooldown = 12;
                    }
                } else if (next == 1) {
                    Stage2 item = this.game.questMatches[this.board.cupIndex];
                    if (this.board.cursorIndex >= item.stageIndex) {
                        this.subMode = 1;

                        if (!this.game.hasVisited(0x9c)) {
                            this.game.openDialog(0x9c, null, null);
                        }
                        boolean boarding = false;

                        // The 0x83 dialog is chosen when the static Stage2 board is in cup state,
                        // its dribbleCount is not 1, the cup has more than one slot and count sits
                        // on the last slot index. Otherwise the cup's description is shown.
                        if ((Stage2.board.getNextState() == 1) && (Stage2.board.dribbleCount != 1)) {
                            Stage2 boardItem = Stage2.gameData.questMatches[Stage2.board.cupIndex];
                            if (boardItem.slots.length != 1) {
                                if (Stage2.board.count == boardItem.slots.length - 1) {
                                    boarding = true;
                                }
                            }
                        }
                        if (boarding) {
                            this.game.openDialog(0x83, null, null);
                        } else {
                            this.game.openDialog(0x85, item.description, null);
                        }
                        SubForm f2 = new SubForm(78);
                        GameController.queueForm(f2);
                    } else {
                        this.cooldown = 12;
                    }
                }
            }
            // Week index 2 of month index 11 shows the year-end talk. Team 0's key and the card
            // count are joined by a tab.
            if (this.game.runState.clock[3] == 2) {
                if (this.game.runState.clock[2] == 11) {
                    Member f = this.game.teams[0];
                    if (!this.game.hasVisited(0xa6)) {
                        this.game.openDialog(0xa6, null, null);
                    }
                    this.game.openDialog(0x6e, f.key + "\t" + this.board.cards.size(), null);
                    // The release of players the talk offers, then the manager's contract (event 28) once it is closed.
                    GameController.queueForm(new SubForm(72));
                    this.game.events.addElement(new SavedState(28, 0, 1, 0, "", null));
                }
            }
            // Walking backwards lets removeElementAt drop assigned units without skipping the next
            // element.
            for (int i = this.board.activeSprites.size() - 1; i >= 0; i--) {
                BattleUnit gg = (BattleUnit) this.board.activeSprites.elementAt(i);
                if (this.board.assignToSlot(gg)) {
                    this.board.activeSprites.removeElementAt(i);
                }
            }
        }
        int newTime = this.game.runState.clock[4];
        int[] clockA = this.game.runState.clock;
        int[] clockB = this.game.runState.clock;
        int[] clockC = this.game.runState.clock;
        // Same threshold search as for oldPhase, now on the advanced tick count.
        int newPhase = phaseThresholds.length - 1;
        for (int i = 0; i < phaseThresholds.length; i++) {
            if (newTime <= phaseThresholds[i]) {
                newPhase = i;
                break;
            }
        }
        if (oldPhase != newPhase) {
            Trainee[] f = this.game.supervisors;
            int ii = this.board.supervisorIndex;
            for (int i = 0; i < this.board.cards.size(); i++) {
                Player p = (Player) this.board.cards.elementAt(i);
                for (int j = 0; j < p.ratings.length; j++) {
                }
            }
        }
        return false;
    }

    /**
     * Kind 9 goes to BaseForm. The starting message is the same prompt string that setMode(1) and
     * the mode 1 timer restore.
     */
    public GameForm() {
        super(9);
        this.spacing = 12;
        this.menuOpen = false;
        this.selectedIndex = -1;
        this.statusText = "";
        this.cameraOffset = 0L;
        this.fundsText = "0";
        this.scrollMargins = new int[4];
        this.message = "\u8a2d\u7f6e\u5834\u6240\u3092\u9078\u629e\u3057\u3066\u4e0b\u3055\u3044\u3002";
        this.cameraPos = new Vector3();
        this.releaseVelocity = new Vector3();
        this.motionHistory = new PointBuffer();
        this.zoomRange = new int[2];
    }

    /**
     * Lowest allowed zoom: 75 on renderers wider than 240 pixels, 60 otherwise.
     */
    private int getMinZoom() {
        return renderer.getWidth() > 240 ? 75 : 60;
    }

    /**
     * Visible map width in world pixels. A 240-wide renderer with viewX 0 gives 400 at zoom 60 and
     * 120 at zoom 200.
     */
    private int getScaledWidth() {
        return ((renderer.getWidth() - viewX) * 100) / zoomLevel;
    }

    /**
     * Visible map height below the header. A 240-high renderer gives 217 at zoom 100.
     */
    private int getScaledHeight() {
        return ((renderer.getHeight() - headerHeight) * 100) / zoomLevel;
    }

    /**
     * Adds nothing to BaseForm's measurement.
     */
    @Override
    public final int measureWidth(int itemHash, int length) {
        return super.measureWidth(itemHash, length);
    }

    /** Plays the mode's pair of sounds; SoundPlayer puts a music id on the music channel and plays an effect id once. */
    private void playSounds(int first, int second) {
        // setMode may run before this form's initialize (BoardLayout.reload of a new club), so not through this.game.
        GameController.getInstance().playSe(first);
        GameController.getInstance().playSe(second);
    }

    /**
     * Plays the mode's two sounds before switching and resets tickCount for the mode's start-up
     * checks. Mode 1 shows the placement prompt with no timeout. Mode 2 drops any selected unit or
     * object, so no unit panel or menu selection carries into the result.
     */
    public final void setMode(int newMode) {
        int[] i = modeSounds[newMode];
        if (i != null) {
            playSounds(GameController.soundIds[i[0]], GameController.soundIds[i[1]]);
        }
        this.mode = newMode;
        this.tickCount = 0;
        if (this.mode != 0) {
            if (this.mode == 1) {
                setMessage("\u8a2d\u7f6e\u5834\u6240\u3092\u9078\u629e\u3057\u3066\u4e0b\u3055\u3044\u3002", 0);
            } else if (mode == 2) {
                if ((game.camera.selectedUnit != null)) {
                    game.camera.selectedUnit = null;
                }
                if ((game.camera.selectedObject != null)) {
                    game.camera.selectedObject = null;
                }
            }
        }
    }

    /**
     * Draws in a fixed order. The changed header fields are painted into game.image, the header is
     * copied to the screen and the week marker is added. The static map is updated in mapImage,
     * composited with the moving layers into frameImage, and scaled into the view. Then come touch
     * areas, the unit panel, bonus counters, the weeks countdown, mode overlays and the sub-menu
     * tint.
     */
    @Override
    public final void draw(Graphics g) {
        try {
            // The view fills the renderer below the header. It is recomputed every frame, so a
            // resize takes effect at once.
            viewWidth = renderer.getWidth() - viewX;
            viewHeight = renderer.getHeight() - headerHeight;
            runPhase = 2;
            checkpoint = 0;

            // Brings an out-of-range zoom back before drawing. zoomMap then caps the result at
            // 200.
            int clamped = GameController.clamp(zoomLevel, getMinZoom(), 240);
            if (clamped != zoomLevel) {
                zoomMap(clamped);
            }

            try {
                checkpoint = 10;
                GameCamera.setScreenBounds(viewX, headerHeight, viewWidth, viewHeight);
                g.setColor(Graphics.rgb(50, 205, 255));
                g.fillRect(viewX, headerHeight, viewWidth, viewHeight);

                checkpoint = 11;
                // The offscreen buffers are sized for zoom 60, the lowest getMinZoom returns, so
                // any scaled view fits. A 240 by 240 renderer gives 401 by 401.
                int w = renderer.getWidth() * 100 / 60 + 1;
                int h = renderer.getHeight() * 100 / 60 + 1;
                // Both buffers are always created together, so both are disposed together when the
                // renderer size changes. The new map layer then needs a full redraw.
                if (frameImage == null || frameImage.getWidth() != w || frameImage.getHeight() != h) {
                    if (frameImage != null) {
                        frameGraphics.dispose();
                        frameImage.dispose();
                        mapGraphics.dispose();
                        mapImage.dispose();
                    }
                    frameImage = ImageBuffer.create(w, h);
                    frameGraphics = frameImage.getGraphics();
                    frameGraphics.setColor(0, 0, 0);
                    frameGraphics.fillRect(0.0F, 0.0F, w, h);
                    mapImage = ImageBuffer.create(w, h);
                    mapGraphics = mapImage.getGraphics();
                    mapGraphics.setColor(0, 0, 0);
                    mapGraphics.fillRect(0.0F, 0.0F, w, h);
                    needsRedraw = true;
                }

                // A width change means the cached header no longer fits, so it is rebuilt, which
                // also resets every counter cache.
                if (renderer.getWidth() != this.game.image.getWidth()) {
                    rebuildMap();
                }

                Graphics fb = renderer.beginDraw(this.game.graphics);
                TextMetrics f = fb.getFont();
                ScreenInfo ia = ScreenInfo.getInstance();
                int i1 = getLeftInset();
                int i2 = getRightInset();
                int i3 = getBottomInset();

                if (!Platform.isAltFont()) {
                    int[] r = this.game.runState.clock;
                }
                // Month index 2..4 gives season 0, 5..7 gives 1, 8..10 gives 2, and 11, 0 and 1
                // give 3. coinsCounter caches the season, so the icon is repainted only when the
                // season changes.
                final int j = this.game.runState.clock[2];
                int season;
                if (j >= 2 && j < 5) {
                    season = 0;
                } else if (j >= 5 && j < 8) {
                    season = 1;
                } else if (j >= 8 && j < 11) {
                    season = 2;
                } else {
                    season = 3;
                }

                if (this.game.coinsCounter != season) {
                    this.game.coinsCounter = season;
                    fb.drawRegion(this.game.pack9Textures.images[26], i1 + 2, 2.0F, 2, 2, 20, 20);
                    GameController.drawPanelFrames(fb, i1 + 2 + 1, 3, this.game.pack9Textures.sprites[84], this.game.pack9Textures.images[95], this.game.coinsCounter);
                }

                // Year, month and week are shown 1-based. Each is cached in a game counter. On
                // change, its area is first cleared by copying the same region from images[26],
                // then the number is drawn.
                if (this.game.scoreCounter != this.game.runState.clock[1] + 1) {
                    this.game.scoreCounter = this.game.runState.clock[1] + 1;
                    Platform.isAltFont();
                    fb.drawRegion(this.game.pack9Textures.images[26], i1 + 24, 6.0F, 24, 6, 24, 12);
                    this.game.drawNumberText(fb, 23, "", this.game.scoreCounter, "", i1 + 48, 6, 4);
                }

                if (this.game.turnCounter != this.game.runState.clock[2] + 1) {
                    this.game.turnCounter = this.game.runState.clock[2] + 1;
                    Platform.isAltFont();
                    fb.drawRegion(this.game.pack9Textures.images[26], i1 + 62, 6.0F, 62, 6, 16, 12);
                    this.game.drawNumberText(fb, 23, "", this.game.turnCounter, "", i1 + 78, 6, 4);
                }

                if (this.game.levelCounter != this.game.runState.clock[3] + 1) {
                    this.game.levelCounter = this.game.runState.clock[3] + 1;
                    Platform.isAltFont();
                    fb.drawRegion(this.game.pack9Textures.images[26], i1 + 91, 6.0F, 91, 6, 8, 12);
                    this.game.drawNumberText(fb, 23, "", this.game.levelCounter, "", i1 + 99, 6, 4);
                }
                // Formats the funds only when they change, not every frame.
                if (this.cameraOffset != this.game.runState.funds[0]) {
                    fundsText = GameController.formatFunds(this.game.runState.funds[0]);
                    this.cameraOffset = this.game.runState.funds[0];
                }

                // The funds area is repainted when the funds change or a full redraw is pending.
                // Negative funds are drawn in red. With the alternate font the text sits 5 pixels
                // further right.
                if (this.game.totalScore != this.game.runState.funds[0] || needsRedraw) {
                    this.game.totalScore = this.game.runState.funds[0];
                    // Left edge of the funds background, at least 121. A 240-wide screen gives
                    // atLeast(120, 121) = 121.
                    final int i5 = GameController.atLeast(ia.getWidth() - i3 - segmentWidths[4], 121);
                    fb.drawRegion(game.pack9Textures.images[26], i5, 4.0F, 119, 4, 117, 15);

                    if (this.game.runState.funds[0] >= 0L) {
                        fb.setColor(Graphics.rgb(20, 29, 49));
                    } else {
                        fb.setColor(Graphics.rgb(255, 0, 0));
                    }
                    final String sz = formatMoney("\u4e07\u5186", this.game.runState.funds[0]);
                    if (Platform.isAltFont()) {
                        fb.drawString(sz, ia.getWidth() - i2 - segmentWidths[5] - f.stringWidth(sz), 6.0F);
                    } else {
                        fb.drawString(sz, ia.getWidth() - i2 - segmentWidths[5] - f.stringWidth(sz) - 5, 6.0F);
                    }
                }

                renderer.endDraw(fb);

                // Copies only the header rows of the cached bar onto the screen.
                g.drawRegion(this.game.image, 0.0F, 0.0F, 0, 0, this.game.image.getWidth(), headerHeight);

                final int i5 = getLeftInset();
                // The tick count within the week is interpolated over 0..10800 into 0..10 and
                // doubled. The result is the y (2..22) of a 3 by 1 yellow mark at x leftInset +
                // 114.
                final int i6 = Geometry.interpolate(this.game.runState.clock[4], 0, 10800, 0, 10, true);
                g.setColor(Graphics.rgb(255, 255, 0));
                g.fillRect(i5 + 114, i6 * 2 + 2, 3.0F, 1.0F);

                checkpoint = 12;
                // The view sizes are replaced with scaled ones while the layers draw. They are
                // restored in the finally block even if drawing throws.
                int savedW = viewWidth;
                int savedH = viewHeight;
                Graphics mg = g;
                try {
                    checkpoint = 13;
                    mg = renderer.beginDraw(frameGraphics);
                    viewWidth = getScaledWidth();
                    viewHeight = getScaledHeight();
                    GameCamera.setScreenBounds(viewX, headerHeight, viewWidth, viewHeight);
                    // 0: unchanged, 1: scroll the map layer, 2: redraw it fully
                    int viewChange = 0;
                    if (GameCamera.lastCameraPos != GameCamera.cameraPos || GameCamera.lastCameraPos != GameCamera.cameraPos) {
                        viewChange = 1;
                        if (scrollBlit == 0) {
                            viewChange = 2;
                        }
                    }
                    // A pending redraw request overrides any scroll result.
                    if (needsRedraw) {
                        needsRedraw = false;
                        viewChange = 2;
                    }
                    // The static map layer is drawn at scaled size, clipped to the view area.
                    Graphics eg = renderer.beginDraw(mapGraphics);
                    int oldW = viewWidth;
                    int oldH = viewHeight;
                    viewWidth = getScaledWidth();
                    viewHeight = getScaledHeight();
                    eg.pushClip((float) viewX, (float) headerHeight, (float) viewWidth, (float) viewHeight);

                    ClipStack.push(viewX, headerHeight, viewWidth, viewHeight);
                    this.game.beginSprites();
                    int fillColor = Graphics.rgb(128, 210, 255);
                    // Full repaint: the background fill, then every tile. The drawn camera
                    // position is recorded so the next frame can scroll from it.
                    if (viewChange == 2) {
                        eg.setColor(fillColor);
                        eg.fillRect(viewX, headerHeight, viewWidth, viewHeight);
                        this.game.townMap.drawTiles(true);
                        GameCamera.lastCameraPos.x = GameCamera.cameraPos.x;
                        GameCamera.lastCameraPos.y = GameCamera.cameraPos.y;
                    } else {
                        eg.setColor(Graphics.rgb(0, 0, 255));
                        // The x delta is negated for the screen shift. The margins are indexed
                        // top, right, bottom and left; only the edge uncovered by the shift is
                        // refilled and then passed to townMap as dirty.
                        int scrollDxScreen = -(int) (GameCamera.cameraPos.x - GameCamera.lastCameraPos.x);
                        int scrollDyWorld = (int) (GameCamera.cameraPos.y - GameCamera.lastCameraPos.y);

                        GameCamera.lastCameraPos.x = GameCamera.cameraPos.x;
                        GameCamera.lastCameraPos.y = GameCamera.cameraPos.y;
                        // Shifts the previous map pixels by the camera delta. A camera move of 5
                        // in x gives a shift of -5: the content moves left and scrollMargins[1] =
                        // 5, so only the 5-pixel right edge is refilled and passed to townMap.
                        eg.copyArea(viewX, headerHeight, viewWidth, viewHeight, scrollDxScreen, scrollDyWorld);

                        // All margins are cleared first, so edges from the last scroll are not
                        // repainted.
                        for (int i = 0; i < scrollMargins.length; i++) {
                            scrollMargins[i] = 0;
                        }
                        if (scrollDxScreen > 0) {
                            scrollMargins[3] = scrollDxScreen;
                        } else {
                            scrollMargins[1] = -scrollDxScreen;
                        }
                        if (scrollDyWorld > 0) {
                            scrollMargins[0] = scrollDyWorld;
                        } else {
                            scrollMargins[2] = -scrollDyWorld;
                        }
                        if (scrollMargins[0] > 0) {
                            eg.setColor(fillColor);
                            eg.fillRect(0.0F, headerHeight, viewWidth, scrollMargins[0]);
                        }
                        if (scrollMargins[1] > 0) {
                            eg.setColor(fillColor);
                            eg.fillRect(viewWidth - scrollMargins[1], headerHeight, scrollMargins[1], viewHeight);
                        }
                        if (scrollMargins[2] > 0) {
                            eg.setColor(fillColor);
                            eg.fillRect(0.0F, headerHeight + viewHeight - scrollMargins[2], viewWidth, scrollMargins[2]);
                        }
                        if (scrollMargins[3] > 0) {
                            eg.setColor(fillColor);
                            eg.fillRect(viewX, headerHeight, scrollMargins[3], viewHeight);
                        }
                        this.game.townMap.drawHighlights(scrollMargins);
                    }
                    // The map draw runs on both the full and the scrolled path.
                    this.game.drawMap(eg);

                    ClipStack.pop();

                    eg.popClip();
                    renderer.endDraw(eg);

                    viewWidth = oldW;
                    viewHeight = oldH;

                    // The cached map is copied under the moving layers. Tiles with false, the
                    // board cursor, slots, sprites and pieces are drawn over it every frame and
                    // are never kept in mapImage.
                    mg.drawRegion(mapImage, viewX, headerHeight, viewX, headerHeight, viewWidth, viewHeight);

                    mg.pushClip((float) viewX, (float) headerHeight, (float) viewWidth, (float) viewHeight);

                    ClipStack.push(viewX, headerHeight, viewWidth, viewHeight);
                    this.game.beginSprites();
                    this.game.townMap.drawTiles(false);

                    this.board.resume();
                    this.board.drawCursor();
                    for (int ii2 = 0; ii2 < this.board.slots.length; ii2++) {
                        this.board.slots[ii2].draw();
                    }
                    this.game.drawMap(mg);
                    this.game.flushSprites(mg);
                    this.game.townMap.drawPieces(mg);
                    ClipStack.pop();
                    mg.clearClip();

                    checkpoint = 14;
                } finally {
                    renderer.endDraw(mg);
                    viewWidth = savedW;
                    viewHeight = savedH;
                    GameCamera.setScreenBounds(viewX, headerHeight, viewWidth, viewHeight);
                    // Maps the scaledWidth by scaledHeight part of frameImage onto the view
                    // rectangle. At zoom 200 a 120-wide area fills 240 pixels.
                    g.drawRegion(frameImage, viewX, headerHeight, viewWidth, viewHeight, viewX, headerHeight, getScaledWidth(), getScaledHeight());
                }

                checkpoint = 15;
                // Touch target 17, which handleEvent reads, covers the map view. When the renderer
                // has layer 17, the area is a 2000-pixel square with extra flags instead.
                if (renderer.hasLayer(17)) {
                    ScreenInfo.addTouchArea(g, 17, -1000, -1000, 2000, 2000,
                            0, TouchOption.defaults().addFlags(40));
                } else {
                    ScreenInfo.addTouchArea(g, 17, viewX, headerHeight, viewWidth, viewHeight, 0, TouchOption.defaults());
                }

                // In free play, target 4 covers the header strip plus 10 pixels below it, and
                // reaches 200 pixels above the top.
                if ((mode == 0)) {
                    ScreenInfo.addTouchArea(g, 4, viewX, -200, viewWidth, headerHeight + 200 + 10, 22,
                            TouchOption.of(32));
                }
                this.game.camera.draw(g);

                checkpoint = 16;
                final int py = headerHeight + viewHeight;

                if (mode == 0) {
                    checkpoint = 17;
                    // The selected unit's panel is a 25-pixel bar at the bottom of the view. It
                    // has a 127-pixel left piece, a 3-pixel right cap and filler between them in
                    // pieces of at most 110. With a panel width of 240, the filler is one
                    // 110-pixel piece at 127..237 and the cap sits at 237.
                    if ((this.game.camera.selectedUnit != null)) {
                        checkpoint = 18;
                        final int px = renderer.getMargin();
                        final int pw = renderer.getWidth() - renderer.getMargin() * 2;
                        final BattleUnit big = this.game.camera.selectedUnit;
                        final Player player = this.game.players[big.playerId];

                        g.drawRegion(this.game.pack9Textures.images[141], px, py - 25, 0, 0, 127, 25);
                        g.drawRegion(this.game.pack9Textures.images[141], px + pw - 3, py - 25, 237, 0, 3, 25);

                        int i = pw - 130;
                        int ii2 = px + 127;
                        while (i > 0) {
                            final int ww = GameController.clamp(i, 1, 110);
                            g.drawRegion(this.game.pack9Textures.images[141], ii2, py - 25, 127, 0, ww, 25);
                            i -= ww;
                            ii2 += ww;
                        }

                        // The player's figure is clipped to a 15 by 15 box at the left of the
                        // panel.
                        g.pushClip(px + 4, py - 20, 15.0F, 15.0F);
                        this.board.setDisplayWithDefaults(0, this.board.kitColor, player.weight, 0, 1);
                        this.board.drawHud(g, px + 4 + 8, py);
                        g.popClip();

                        g.setColor(Graphics.rgb(249, 232, 223));
                        g.drawString(player.name + " " + player.nickname, px + 27, py - 18);
                        g.drawImage(this.game.pack9Textures.images[126], px + 129, py - 17);

                        // The player's condition is drawn right after the icon at images[126].
                        this.game.drawNumberAligned(g, 79, (long) player.condition, px + 129 + 35 - 4, py - 19, 2);

                        checkpoint = 19;
                    }
                    checkpoint = 20;
                } else if (mode == 1) {
                    final int px = renderer.getMargin();
                    this.game.drawMessage(g, message, px, py - 22);
                }

                checkpoint = 21;
                g.drawImage(this.game.pack9Textures.images[143], renderer.getWidth() - 178, headerHeight);

                int top = headerHeight;
                // The four board bonuses sit 44 pixels apart, starting 136 pixels from the right
                // edge.
                this.game.drawNumberAligned(g, 35, (long) this.board.bonuses[0], renderer.getWidth() - 136 + 0, top + 3, 4);
                this.game.drawNumberAligned(g, 35, (long) this.board.bonuses[1], renderer.getWidth() - 136 + 44, top + 3, 4);
                this.game.drawNumberAligned(g, 35, (long) this.board.bonuses[2], renderer.getWidth() - 136 + 88, top + 3, 4);
                this.game.drawNumberAligned(g, 35, (long) this.board.bonuses[3], renderer.getWidth() - 136 + 132, top + 3, 4);

                checkpoint = 22;
                // Weeks left until the round: the league bonus or cup stageIndex minus
                // cursorIndex. Nothing is shown when no competition is running.
                final int next = this.board.getNextState();
                if (next != 2) {
                    g.drawImage(this.game.pack9Textures.images[144], renderer.getWidth() - 89, 39.0F);

                    // cooldown 12..0 gives an offset of -12..0. Right after a week, the new count
                    // is 12 pixels above the 13-pixel clip and the old count (remain + 1) is
                    // inside it. As the cooldown runs down, both slide down until the new count
                    // rests at y 42.
                    final int tt = Geometry.interpolate(cooldown, 12, 0, -12, 0, true);

                    int remain;
                    if (next == 0) {
                        remain = this.game.leagues[this.board.leagueIndex].bonus
                                - this.board.cursorIndex;
                    } else if (next == 1) {
                        remain = this.game.questMatches[this.board.cupIndex].stageIndex
                                - this.board.cursorIndex;
                    } else {
                        remain = 0;
                    }

                    // The compact layout moves the countdown 53 pixels to the left.
                    int kk = renderer.getWidth() - 25;
                    if (Platform.isCompactLayout()) {
                        kk -= 53;
                    }

                    g.pushClip(kk - 5, 42.0F, 16.0F, 13.0F);
                    this.game.drawNumberAligned(g, 82, (long) remain, kk, tt + 42, 1);
                    if (tt != 0) {
                        this.game.drawNumberAligned(g, 82, (long) (remain + 1), kk, tt + 42 + 12, 1);
                    }
                    g.popClip();
                }

                checkpoint = 23;
                if (mode == 2) {
                    if (subMode == 1) {
                        SubForm.drawPanel(g, frameCount);
                    } else if (subMode == 2) {
                        SubForm.drawMatchScreen(g, frameCount);
                    }
                } else if ((mode == 0)) {
                    // In free play the menu stops 25 pixels higher when the unit panel is showing.
                    int cury = headerHeight + viewHeight;
                    int max = this.game.camera.selectedUnit != null ? cury - 25 : cury;
                    checkpoint = 24;
                    this.game.drawMenu(g, max);
                    checkpoint = 25;
                } else if (mode == 3) {
                    ScreenInfo tiles = ScreenInfo.getInstance();
                    for (int row = 0; row < tiles.getHeight() / 40 + 1; row++) {
                        for (int col = 0; col < tiles.getWidth() / 120 + 1; col++) {
                            final int px = col * 120;
                            final int py2 = row * 40;
                            final int pw = GameController.min(120, tiles.getWidth() - px);
                            final int ph = GameController.min(40, tiles.getHeight() - py2);
                            g.drawRegion(this.game.pack9Textures.images[89], px, py2, 0, 0, pw, ph);
                        }
                    }
                }

                // The tint covers the view and footer while the current scene is a SubForm acting
                // as a sub-menu.
                final Scene ms = frameLimiter.getCurrentScene();
                if (ms.getType() == 4 && ((SubForm) ms).isSubMenu()) {
                    g.setColor(Graphics.rgba(overlayColor[0], overlayColor[1], overlayColor[2], overlayColor[3]));
                    g.fillRect(viewX, headerHeight, viewWidth, viewHeight + footerHeight);
                    g.setColor(Graphics.rgba(0, 0, 0, 255));
                }

                checkpoint = 26;
                checkpoint = 27;
                checkpoint = 28;
                checkpoint = 29;
                checkpoint = 35;
            } catch (Exception er) {
                // The error is printed and passed on. runPhase and checkpoint keep their last
                // values for toString.
                er.printStackTrace();
                throw er;
            }

            runPhase = -1;
        } catch (Throwable thrown) {
            // Rethrows any Throwable unchecked, so draw needs no throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Centres the active side's team label, icon and name on x i2 at row i1. A label 30 wide and a
     * name 50 wide give a total of 116 from i2 - 58: icon at the start, label at +26, name at +66.
     * The compact layout with maxLevel 0 drops the icon: total 90, label at the start, name at
     * +40.
     */
    public final void paintBattleHeader(Graphics g, int i1, int i2) {
        final Member tool = this.game.teams[this.board.battle.selectedUnits[0]];

        final Member tool2 = this.game.teams[this.board.battle.selectedUnits[1]];
        String name;
        if (this.board.battle.activeSide == 0) {
            name = tool.getLabel();
        } else {
            name = tool2.getLabel();
        }

        final int labelWidth = g.getFont().stringWidth(BattleManager.teamLabels[this.board.battle.activeSide]);
        final int nameWidth = g.getFont().stringWidth(name);

        final int iconSize = 26;
        final int gap = 10;
        int totalWidth = labelWidth + iconSize + gap + nameWidth;

        // True only in the compact layout when the active side's maxLevel is 0. In that case no
        // icon is drawn.
        boolean docomo = false;
        if (Platform.isCompactLayout()) {
            if (this.board.battle.activeSide == 0) {
                if (tool.maxLevel == 0) {
                    docomo = true;
                }
            } else {
                if (tool2.maxLevel == 0) {
                    docomo = true;
                }
            }
        }

        // Without an icon only the gap stays between label and name
        if (docomo) {
            totalWidth = labelWidth + gap + nameWidth;
        }

        // The header background goes down before the icon and text drawn over it.
        BattleManager.drawHeader(g, i1, 1, i2);

        if (!docomo) {
            if (this.board.battle.activeSide == 0) {
                GameController.drawPanelFrames(g, i2 - totalWidth / 2, i1 + 2, this.game.pack9Textures.sprites[100], this.game.pack9Textures.images[183], tool.maxLevel);
            } else {
                GameController.drawPanelFrames(g, i2 - totalWidth / 2, i1 + 2, this.game.pack9Textures.sprites[100], this.game.pack9Textures.images[183], tool2.maxLevel);
            }
        }

        g.setColor(Graphics.rgb(255, 255, 255));
        if (!docomo) {
            g.drawString(BattleManager.teamLabels[this.board.battle.activeSide], i2 - totalWidth
                    / 2 + iconSize, i1 + 3);
        } else {
            g.drawString(BattleManager.teamLabels[this.board.battle.activeSide], i2 - totalWidth
                    / 2, i1 + 3);
        }

        if (!docomo) {
            g.drawString(name, i2 - totalWidth / 2 + (labelWidth + iconSize + gap), i1 + 3);
        } else {
            g.drawString(name, i2 - totalWidth / 2 + (labelWidth + gap), i1 + 3);
        }
    }

    /**
     * Sets the shared state that update and draw rely on. It fetches the board, reloads the card
     * sheet (releasing the old one), enters free play, and sets zoom 100 and pinch 120. The
     * pinch-to-zoom mapping turns 120 into 100, so the first pinch starts from the current zoom.
     * Then it rebuilds the header, links the reward queue and builds the week phase table.
     */
    @Override
    public final boolean initialize() throws IOException {
        super.initialize();
        this.board = BoardLayout.getInstance();
        this.game.camera.setMode(0);

        this.menuForm = new SubForm(3, 0, 25);
        input.reset();

        // The old sheet is released before it is replaced, so re-entering the form does not leave
        // a loaded copy behind.
        if (this.game.cardSheet != null) {
            this.game.cardSheet.release();
        }
        this.game.cardSheet = new TextureSet();
        this.game.cardSheet.load(Resources.load(1, 8));
        this.game.townMap.updateMode();

        setMode(0);

        needsRedraw = true;
        zoomLevel = 100;
        pinchZoom = 120;
        rebuildMap();
        eventQueue = Upgrade.eventQueue;

        this.game.setPage(0);

        // Splits 10800 ticks into equal thirds: {3600, 7200, 10800}.
        phaseThresholds = new int[3];
        for (int i = 0; i < 3; i++) {
            phaseThresholds[i] = (i + 1) * 10800 / 3;
        }

        phaseTicks = 10800 / GameController.timeStep / 4 / 3;

        this.game.players[0].applyAttributes(board.currentTeam);

        // Project the map corners to derive the screen axes of the grid
        final Vector3[] screens = new Vector3[4];
        // The four corners of a 900 by 900 square on the ground plane (y 0).
        screens[0] = new Vector3(0.0F, 0.0F, 0.0F);
        screens[1] = new Vector3(900.0F, 0.0F, 0.0F);
        screens[2] = new Vector3(900.0F, 0.0F, 900.0F);
        screens[3] = new Vector3(0.0F, 0.0F, 900.0F);

        final int[][] outs = new int[4][2];
        final int[][] ts = new int[4][2];
        // The screen offsets of the x-axis corner (1) and the z-axis corner (3) from corner 0
        // become the screen deltas per 900 world units along each axis. Corner 0's screen position
        // becomes the origin.
        for (int i = 0; i < screens.length; i++) {
            GameCamera.worldToScreen(screens[i], outs[i]);
        }
        for (int i = 0; i < screens.length; i++) {
            ts[i][0] = outs[i][0] - outs[0][0];
            ts[i][1] = outs[i][1] - outs[0][1];
        }
        GameCamera.axisXDx = ts[1][0];
        GameCamera.axisZDx = ts[3][0];
        GameCamera.axisXDy = ts[1][1];
        GameCamera.axisZDy = ts[3][1];
        GameCamera.originScreenX = outs[0][0];
        GameCamera.originScreenY = outs[0][1];

        final Vector3[] ss = new Vector3[4];
        for (int i = 0; i < screens.length; i++) {
            ss[i] = new Vector3();
            GameCamera.screenToWorld(outs[i], ss[i]);
        }

        application.notifyStarted();

        this.needsRedraw = true;

        return true;
    }

    /**
     * Handles only touch target 17 and returns false after it. Events for any other target return
     * true at once. Action 0 is press, 8 is move, 5 is a tap, 1 is release after motion and 12 is
     * pinch.
     */
    @Override
    public final boolean handleEvent(InputEvent a) {
        if (a.info.targetId == 17) {
            final int i = a.action;
            final int me = a.info.pointerId;
            final EventInfo e = a.info;

            // Drag deltas and positions are divided by zoom, so panning follows the finger at any
            // zoom.
            final float dt = a.dx * 100 / zoomLevel;
            final float dt2 = a.dy * 100 / zoomLevel;
            // World point under the touch, measured from the screen centre. Screen y grows
            // downward, so it is subtracted for world y.
            final int ptx = (int) (GameCamera.cameraPos.x + (a.x - renderer.getWidth() / 2) * 100 / zoomLevel);
            final int pty = (int) (GameCamera.cameraPos.y - (a.y - renderer.getHeight() / 2) * 100 / zoomLevel);
            // View coordinates below the header, zoom-scaled. Drag offsets are measured in these.
            final int stx = a.x * 100 / zoomLevel;
            final int sty = (a.y - headerHeight) * 100 / zoomLevel;

            switch (i) {
                case 0: {
                    this.motionHistory.clear();
                    this.cameraPos.set(0.0F, 0.0F, 0.0F);
                    dragging = true;
                    panBlocked = false;
                    holdTimer = 40;
                    this.touchDownX = a.x;
                    this.touchDownY = a.y;
                    this.longPress = false;
                    this.tapPending = true;
                    this.touchMoves = 0;
                    dragStart[0] = stx;
                    dragStart[1] = sty;
                    dragCameraStart[0] = (int) GameCamera.cameraPos.x;
                    dragCameraStart[1] = (int) GameCamera.cameraPos.y;
                    // The camera target is set to the touched point and clamped. It is then
                    // converted into the grid cell stored in mouseScreen, which the mode 1 site
                    // test reads.
                    GameCamera.targetPos.x = ptx;
                    GameCamera.targetPos.y = pty;

                    this.game.camera.clampTarget();

                    GameCamera.targetScreen[0] = (int) GameCamera.targetPos.x;
                    GameCamera.targetScreen[1] = (int) GameCamera.targetPos.y;
                    GameCamera.screenToWorld(GameCamera.targetScreen, GameCamera.clampedTarget);
                    GameCamera.offsetPos.set(GameCamera.clampedTarget.x - GameCamera.originPos.x, 0.0F,
                            GameCamera.clampedTarget.z - GameCamera.originPos.z);
                    GameCamera.worldToGridCell(GameCamera.offsetPos, GameCamera.mouseScreen);

                    this.game.camera.touchReleased = false;

                    break;
                }
                case 8: {
                    // Ignore small jitter until the touch has moved far enough
                    if (tapPending && Math.abs(this.touchDownX - a.x) < 4
                            && Math.abs(this.touchDownY - a.y) < 4) {
                        break;
                    }
                    this.tapPending = false;

                    final int ax = stx;
                    final int ay = sty;

                    if (dragging) {
                        // 625 is 25 squared, so dragged is set once a single move exceeds 25
                        // zoom-scaled units.
                        if ((dt * dt + dt2 * dt2) > 625.0F) {
                            dragged = true;
                        }
                        holdTimer = 0;
                        // The camera moves opposite to the finger in x and with it in y. Dragging
                        // 30 units right at zoom 100 moves the camera x 30 lower than at
                        // touch-down.
                        final int newWX = dragCameraStart[0] - (ax - dragStart[0]);
                        final int newWY = dragCameraStart[1] + (ay - dragStart[1]);
                        GameCamera.targetPos.x = newWX;
                        GameCamera.targetPos.y = newWY;

                        GameCamera.cameraPos.set(GameCamera.targetPos);

                        this.game.camera.clampTarget();

                        GameCamera.targetScreen[0] = (int) GameCamera.targetPos.x;
                        GameCamera.targetScreen[1] = (int) GameCamera.targetPos.y;
                        GameCamera.screenToWorld(GameCamera.targetScreen, GameCamera.clampedTarget);
                        GameCamera.offsetPos.set(GameCamera.clampedTarget.x - GameCamera.originPos.x, 0.0F,
                                GameCamera.clampedTarget.z - GameCamera.originPos.z);
                        GameCamera.worldToGridCell(GameCamera.offsetPos, GameCamera.mouseScreen);
                    }

                    // Fewer than 5 entries adds a new pair. Otherwise the oldest array is reused.
                    int[] tmp;
                    if (motionHistory.size < 5) {
                        tmp = new int[]{(int) dt, (int) dt2};
                    } else {
                        tmp = (int[]) motionHistory.lastElement();

                        tmp[0] = (int) dt;
                        tmp[1] = (int) dt2;
                        motionHistory.removeAt(motionHistory.size - 1);
                    }
                    motionHistory.insertAt(tmp, 0);
                    break;
                }
                // A tap without recorded motion saves the old selection, clears it and picks
                // whatever lies under the point. If anything is picked, KEY_SELECT is raised, so
                // the next step opens its form as in updateStep.
                case 5: {
                    this.game.camera.touchReleased = true;

                    if (this.motionHistory.size == 0) {

                        this.game.camera.prevSelectedUnit = this.game.camera.selectedUnit;
                        this.game.camera.prevSelectedObject = this.game.camera.selectedObject;
                        this.game.camera.prevSelectedSlot = this.game.camera.selectedSlot;

                        this.game.camera.selectedUnit = null;
                        this.game.camera.selectedObject = null;
                        this.game.camera.selectedSlot = null;
                        this.game.camera.updateHover(ptx, pty);

                        if (this.game.camera.selectedUnit != null || this.game.camera.selectedObject != null || this.game.camera.selectedSlot != null) {
                            input.setFlags(InputState.KEY_SELECT);
                        }
                    }
                    break;
                }
                // Release after motion stops inertia. cameraPos gets the current delta minus the
                // newest recorded delta, and releaseVelocity is zeroed.
                case 1: {
                    this.game.camera.touchReleased = true;
                    this.game.camera.inertia = 0;

                    if (this.motionHistory.size > 0) {
                        if (this.dragging) {
                            final int[] lp = (int[]) this.motionHistory.items[0];
                            this.cameraPos.set((int) dt - lp[0], 0.0F, (int) dt2
                                    - lp[1]);

                            this.releaseVelocity.set(0.0F, 0.0F, 0.0F);
                        }
                    }

                    break;
                }
                // The pinch value is clamped, then mapped to a zoom. Dragging is cleared so that
                // moves during the pinch do not pan.
                case 12: {
                    panBlocked = false;
                    this.pinchZoom = GameController.clamp(this.pinchZoom + a.zoomDelta, getMinZoom(), 240);
                    int z1 = this.pinchZoom;
                    if (z1 > 100) {
                        z1 -= 40;
                        z1 = GameController.atLeast(z1, 100);
                    }
                    zoomMap(z1);
                    dragging = false;
                    break;
                }
                default:
                    break;
            }
        } else {
            return true;
        }

        return false;
    }

    @Override
    public final void onResize(int w, int h) {
        super.onResize(w, h);
    }

    /**
     * The cast is unchecked, so the Throwable is thrown as itself without a checked declaration.
     * The RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * One frame. It handles the trial exit, picks how many steps to run, updates the camera once
     * in free play, then runs the steps until one opens a form.
     */
    @Override
    public final boolean update() throws IOException {
        int n = 1;

        this.frameCount = (this.frameCount + 1) % Integer.MAX_VALUE;

        if (this.game.currentState.flags[13] != 1) {
            this.game.currentState.flags[13] = 1;
        }
        // Once the trial has ended, every frame suspends the frame limiter and opens the store
        // page for the package name without its last character. Any other pendingIndex just clears
        // the pending form.
        if (pendingForm3 != null) {
            if (pendingForm3.pendingIndex == 105) {
                this.frameLimiter.suspend();

                final String pack = IApplication.getInstance().getPackageName();
                Links.open("market://details?id="
                        + pack.substring(0, pack.length() - 1));
                return true;
            } else {
                this.pendingForm3 = null;
            }
        }

        // Run flag 13 doubles the steps per frame, but only in free play. Other modes always run
        // one step.
        if (this.game.runState.clock[13] == 1) {
            n = 2;
        }
        if (mode != 0) {
            n = 1;
        }
        runPhase = 1;
        checkpoint = 0;
        if ((this.mode == 0)) {
            this.game.camera.update();
        }
        for (int i = 0; i < n; i++) {
            if (updateStep()) {
                break;
            }
        }
        runPhase = -1;

        return true;
    }

    @Override
    public final boolean isOpaque() {
        return true;
    }

    /**
     * Frees the card and font sheets and the header graphics, clears the board and drops any
     * selected unit or object.
     */
    @Override
    public final boolean release() {
        if (this.game.cardSheet != null) {
            this.game.cardSheet.release();
        }
        this.game.cardSheet = null;
        if (this.game.fontSheet != null) {
            this.game.fontSheet.release();
        }
        this.game.fontSheet = null;

        if (this.game.graphics != null) {
            this.game.graphics.dispose();
        }
        this.game.graphics = null;

        this.board.clearBoard();

        if ((this.game.camera.selectedUnit != null)) {
            this.game.camera.selectedUnit = null;
        }
        if ((this.game.camera.selectedObject != null)) {
            this.game.camera.selectedObject = null;
        }

        System.gc();

        return true;
    }

    /**
     * The next draw then repaints the whole map layer and the funds area.
     */
    public final void requestRedraw() {
        needsRedraw = true;
    }

    /**
     * Pairs the round's opponent for the battle. A league takes a free slot for cursorX and uses
     * that slot's entry in the league's scores. A cup takes the stage slot at board.count, with 1
     * as the third argument.
     */
    public final void dispatchRoute() {
        final Mission room = this.game.leagues[this.board.leagueIndex];

        if (this.board.getNextState() == 0) {
            final int[] buildingTarget = this.board.findFreeSlot(this.board.cursorX);
            this.board.battle.setSelection(0, room.scores[buildingTarget[0]],
                    buildingTarget[1]);
        } else {
            final Stage2 item = this.game.questMatches[this.board.cupIndex];
            this.board.battle.setSelection(0, item.slots[this.board.count], 1);
        }
    }

    /**
     * Reports mode, runPhase and checkpoint, for example GameForm:0,2,13 when drawing stopped
     * while the map layers were being composited.
     */
    @Override
    public final String toString() {
        return "GameForm:" + this.mode + "," + runPhase + "," + checkpoint;
    }

}

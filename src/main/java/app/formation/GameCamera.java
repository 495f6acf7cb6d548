package app.formation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kairo.android.engine.math.Vector3;
import kairo.android.ui.Graphics;
import kairo.android.ui.InputState;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;
import kairo.android.util.PointBuffer;

// The isometric board camera. It projects board world positions onto the
// screen and back, scrolls the view with the d-pad and follows game objects
// depending on the camera mode. A single shared instance is created lazily.
public final class GameCamera {

    public static float offsetRatioX;
    public static float offsetRatioY;
    public static float offsetRatioZ;
    public static float scaleRatioX;
    public static float scaleRatioY;
    public static float scaleRatioZ;
    private static GameCamera instance;

    // The camera's current look-at point in projected screen space, its last
    // copy, the snapshot taken by saveCamera() and the cursor target point.
    public static Vector3 cameraPos;
    public static Vector3 lastCameraPos;
    public static Vector3 savedCameraPos;
    public static Vector3 savedTargetPos;
    public static Vector3 targetPos;

    // Scratch values shared by update().
    public static int[] targetScreen;
    public static Vector3 clampedTarget;
    public static int[] mouseScreen;
    public static Vector3 pivotPos;

    // When false, clampTarget() leaves the camera and the cursor unclamped.
    public static boolean followEnabled = true;

    // The four corners of the playfield in world space.
    public static final Vector3[] boundsCorners = new Vector3[] {
        new Vector3(-450f + 45f, 0f, 900f - 90f),
        new Vector3(450f - 45f, 0f, 900f - 90f),
        new Vector3(450f - 45f, 0f, -(900f - 90f)),
        new Vector3(-450f + 45f, 0f, -(900f - 90f))
    };

    // Projection coefficients and extents, rebuilt from the board size by
    // recomputeLayout().
    public static int halfViewWidth = 480;
    public static int halfViewDepth = 240;
    public static int viewSpan = halfViewWidth + halfViewDepth;
    public static int halfGridHeight = 240;
    public static int halfGridDepth = 120;
    public static int gridSpan = halfGridHeight + halfGridDepth;
    public static int minViewX;
    public static int maxViewX = (minViewX = -viewSpan / 2) + viewSpan;
    public static int minViewY;
    public static int maxViewY = (minViewY = gridSpan / 2) - gridSpan;
    // Projected position of the world origin.
    public static int[] screenPoint = new int[2];
    // Screen rectangle set by setScreenBounds().
    public static int screenCenterX = 0;
    public static int screenCenterY = 0;
    public static int screenLeft = 0;
    public static int screenTop = 0;
    public static int screenRight = 0;
    public static int screenBottom = 0;
    public static int maxDepth = 6;
    public static int frameCounter = 0;
    public static Vector3 tmpWorldPos = new Vector3();
    public static int[] tmpScreenPos = new int[2];
    // World position of the screen origin, and scratch vector relative to it.
    public static Vector3 originPos = new Vector3();
    public static Vector3 offsetPos = new Vector3();
    // Screen steps of one board unit along world x and z, and the screen point of the world
    // origin; GameForm measures them after each layout change.
    public static int axisXDx;
    public static int axisXDy;
    public static int axisZDx;
    public static int axisZDy;
    public static int originScreenX;
    public static int originScreenY;
    private static int[] tmpPointA = new int[2];
    private static int[] tmpPointB = new int[2];
    public static Vector3 tmpWorldPosB = new Vector3();
    public static int[] tmpGridPoint = new int[2];
    private static int[] tmpPointC = new int[2];
    public static Vector3 hitWorldPos = new Vector3();
    // Scratch screen point for the cursor drawn by draw().
    private static int[] lerpPoint = new int[2];
    // Scratch buffers for updateHover().
    private static int[] hoverPoint = new int[2];
    private static Vector3 hoverWorldPos = new Vector3();
    private static int[] hoverCell = new int[2];

    // Frames since the last d-pad input; the cursor is drawn while below 80.
    public int shakeX;
    // Frames a hovered unit has been kept; cleared at 100.
    public int shakeTimer;
    public BattleUnit selectedUnit;
    public BattleUnit selectedObject;
    public BuildingSlot selectedSlot;
    public BattleUnit prevSelectedUnit;
    public BattleUnit prevSelectedObject;
    public BuildingSlot prevSelectedSlot;
    // False while a finger is down on the field (set by GameForm's touch handler).
    public boolean touchReleased = true;
    // Inertia scrolling left from a fling; GameForm stops it on release.
    public int inertia;
    // Margins of the cursor against the pan bounds.
    private final int[] edgeOffsets;
    // True while the cursor is driven by input and hover is checked.
    public boolean recenterPending;
    public int moveSpeed;
    public Vector3 velocityPos;
    public Vector3 dragStartPos;
    public Vector3 dragEndPos;
    public Vector3 smoothedPos;
    private int[] scratchScreen;
    // Screen-space rectangle the camera may pan within.
    final int[][] panBounds;
    // Frames of continuous scrolling; selects the scroll speed.
    public int idleCounter;

    public game.GameController gameState;
    public InputState uiState;
    public BoardLayout worldState;

    // Per-frame d-pad step and its spare companion.
    public Vector3 stepPos;
    public Vector3 stepTarget;

    // The projected screen position of each playfield corner.
    public int[][] gridCorners;

    // 0 = free scrolling, 1 = follow the game root, 2 = ease toward it.
    public int cameraMode;

    // Segment endpoints used to test the camera move against the playfield edges.
    public Vector3[] cornerPositions;

    private GameCamera() {
        edgeOffsets = new int[] { 0, 5, 0, -5 };
        recenterPending = true;
        moveSpeed = 12;
        velocityPos = new Vector3();
        dragStartPos = new Vector3();
        dragEndPos = new Vector3();
        smoothedPos = new Vector3();
        scratchScreen = new int[2];
        panBounds = new int[][] { { 300, 200 }, { 1200, -350 } };
        idleCounter = 0;
        gameState = game.GameController.getInstance();
        gameState.camera = this;
        uiState = InputState.getInstance();
        worldState = BoardLayout.getInstance();
        cameraPos = new Vector3();
        lastCameraPos = new Vector3();
        savedCameraPos = new Vector3();
        savedTargetPos = new Vector3();
        targetPos = new Vector3();
        stepPos = new Vector3();
        stepTarget = new Vector3();
        targetScreen = new int[2];
        clampedTarget = new Vector3();
        mouseScreen = new int[2];
        pivotPos = new Vector3();
        gridCorners = new int[4][2];
        recomputeLayout();
        for (int i = 0; i < gridCorners.length; i++) {
            // Corners are projected after recomputeLayout(), so they follow the current board size.
            worldToScreen(boundsCorners[i], gridCorners[i]);
        }
        cameraPos.set(0f, 0f, 0f);
        cameraMode = 0;
        // Runs after recomputeLayout() and after the camera is zeroed, so originPos matches the
        // current board size.
        screenToWorld(new int[] { 0, 0 }, originPos);
        cornerPositions = new Vector3[4];
        for (int i = 0; i < cornerPositions.length; i++) {
            cornerPositions[i] = new Vector3();
        }
    }

    public static GameCamera getInstance() {
        if (instance == null) {
            instance = new GameCamera();
        }
        return instance;
    }

    // World position of the corner of board cell (x, y); returns a shared vector.
    public static Vector3 worldPosAt(int x, int y) {
        // Board x spans -450..450 and z spans -900..900, so a 10-wide board gives 90 world units
        // per column; the shared vector is overwritten by the next call.
        hitWorldPos.x = -450f + x * 900f / StageMap.boardWidth;
        hitWorldPos.y = 0f;
        hitWorldPos.z = -900f + y * 1800f / StageMap.boardHeight;
        return hitWorldPos;
    }

    public static void setScreenBounds(int left, int top, int right, int bottom) {
        screenCenterX = (left + right) / 2;
        screenCenterY = (top + bottom) / 2;
        screenLeft = left;
        screenTop = top;
        screenRight = right;
        screenBottom = bottom;
    }

    // World position of the centre of board cell (cellX, cellY).
    public static void cellToWorld(int cellX, int cellY, Vector3 outPos) {
        // Adds half a cell to the corner offset; with a 10-wide board, cell 0 maps to x = 45 - 450
        // = -405.
        outPos.x = cellX * (900f / StageMap.boardWidth) + (900f / StageMap.boardWidth) / 2f - 450f;
        outPos.y = 0f;
        outPos.z =
                cellY * (1800f / StageMap.boardHeight)
                        + (1800f / StageMap.boardHeight) / 2f
                        - 900f;
    }

    // Converts a projected point to screen coordinates relative to the camera,
    // with y flipped within the screen rectangle.
    public static void computeScreenPoint(int ox, int oy, int[] outScreen) {
        int x = screenCenterX + ox - (int) cameraPos.x;
        int y = screenCenterY + oy - (int) cameraPos.y;
        // Screen y grows downward while projected y grows upward, so y is mirrored inside the
        // top..bottom rectangle.
        y = screenTop + screenBottom - y;
        outScreen[0] = x;
        outScreen[1] = y;
    }

    public static void readState(InputStream in) throws IOException {
        // Replaces the shared vectors with new objects, so references held elsewhere keep the old
        // values; the order must match writeState().
        cameraPos = DataIO.readVector3(in);
        lastCameraPos = DataIO.readVector3(in);
        savedCameraPos = DataIO.readVector3(in);
        savedTargetPos = DataIO.readVector3(in);
        targetPos = DataIO.readVector3(in);
    }

    public static void writeState(OutputStream out) throws IOException {
        DataIO.writeVector3(out, cameraPos);
        DataIO.writeVector3(out, lastCameraPos);
        DataIO.writeVector3(out, savedCameraPos);
        DataIO.writeVector3(out, savedTargetPos);
        DataIO.writeVector3(out, targetPos);
    }

    // Projects a board world position (x/z ground plane, y as height) onto
    // isometric screen coordinates.
    public static void worldToScreen(Vector3 world, int[] outScreen) {
        float dpx = -450f;
        // Moving one column along x adds halfViewDepth/StageMap.boardWidth = 30 pixels to screen
        // x; moving one row along z adds halfViewWidth/StageMap.boardHeight = 30 pixels.
        float dx = (world.x - dpx) * halfViewDepth / 900f + (world.z - 900f) * -halfViewWidth / -1800f;
        // Height in world.y is added to screen y unchanged, so raised objects project higher
        // without moving sideways.
        float dy = (world.z - 900f) * -halfGridHeight / -1800f + (world.x - -450f) * -halfGridDepth / 900f + world.y;
        outScreen[0] = (int) dx;
        outScreen[1] = (int) dy;
    }

    // Inverse of worldToScreen on the ground plane; writes x and z only.
    public static void screenToWorld(int[] screen, Vector3 outWorld) {
        int dx = screen[0];
        int dy = screen[1];
        float a1 = halfViewDepth / 900f;
        float a2 = -halfViewWidth / -1800f;
        float a3 = -halfGridHeight / -1800f;
        float a4 = -halfGridDepth / 900f;
        // Determinant of the 2x2 ground-plane projection; it is nonzero while both board sizes are
        // positive, since every coefficient is then nonzero.
        float invDet = 1f / (a3 * a1 - a2 * a4);
        float bterm = -a4 * invDet * dx;
        float dz = invDet * a1 * dy + bterm;
        // Solves the screen-x equation for x once z is known; y of the output is left untouched.
        float dx_ = dx / a1 - a2 * dz / a1;
        outWorld.z = dz + 900f;
        outWorld.x = dx_ + -450f;
    }

    // Same as computeScreenPoint for a point given as an array.
    public static void screenOffsetToScreen(int[] offset, int[] outScreen) {
        int x = screenCenterX + offset[0] - (int) cameraPos.x;
        int y = screenCenterY + offset[1] - (int) cameraPos.y;
        y = screenTop + screenBottom - y;
        outScreen[0] = x;
        outScreen[1] = y;
    }

    /**
     * Only x and y are restored; cameraPos.z and targetPos.z keep their current values.
     * lastCameraPos is resynced so the restore is not seen as movement.
     */
    public static void restoreCamera() {
        cameraPos.x = savedCameraPos.x;
        cameraPos.y = savedCameraPos.y;
        targetPos.x = savedTargetPos.x;
        targetPos.y = savedTargetPos.y;
        lastCameraPos.set(cameraPos);
    }

    // Projects a world position straight to camera-relative screen coordinates.
    public static void worldToScreenCell(Vector3 world, int[] outScreen) {
        worldToScreen(world, tmpPointB);
        screenOffsetToScreen(tmpPointB, outScreen);
    }

    public static void saveCamera() {
        savedCameraPos.x = cameraPos.x;
        savedCameraPos.y = cameraPos.y;
        savedTargetPos.x = targetPos.x;
        savedTargetPos.y = targetPos.y;
    }

    public static void worldToTile(Vector3 world, int[] outTile) {
        // The 1-unit bias keeps a point exactly on a cell's far edge in the lower cell; the result
        // can be -1 at the board's near edge.
        outTile[0] = (int) ((world.x - 1f + 450f) / (900f / StageMap.boardWidth));
        outTile[1] = (int) ((world.z - 1f + 900f) / (1800f / StageMap.boardHeight));
    }

    // Rebuilds the projection coefficients from the current board size.
    public static void recomputeLayout() {
        // Each board row contributes 30 pixels of width and 15 of depth, keeping a 2:1 isometric
        // ratio; an 8x12 board gives halfViewWidth 360 and halfViewDepth 240.
        halfViewWidth = StageMap.boardHeight * 30;
        halfViewDepth = StageMap.boardWidth * 30;
        viewSpan = halfViewWidth + halfViewDepth;
        halfGridHeight = StageMap.boardHeight * 15;
        halfGridDepth = StageMap.boardWidth * 15;
        gridSpan = halfGridHeight + halfGridDepth;
        maxViewX = (minViewX = -viewSpan / 2) + viewSpan;
        // minViewY is positive and maxViewY negative, because projected y grows upward.
        maxViewY = (minViewY = gridSpan / 2) - gridSpan;
        if (StageMap.boardHeight * 80 / 100 > StageMap.boardHeight - 1) {
            int height = StageMap.boardHeight;
        }
        // Must run after the coefficients change, since worldToScreen reads them.
        worldToScreen(new Vector3(), screenPoint);
    }

    public static void worldToGridCell(Vector3 world, int[] outCell) {
        // Truncation rounds toward zero, so small negative offsets land in cell 0 along with small
        // positive ones.
        outCell[0] = (int) (world.x / (900f / StageMap.boardWidth));
        outCell[1] = (int) (world.z / (1800f / StageMap.boardHeight));
    }

    public static void onIdle() {}

    public final void setMode(int mode) {
        cameraMode = mode;
    }

    // Draws the cursor between the camera and the cursor target.
    public final void draw(Graphics g) {
        if (recenterPending && shakeX < 80) {
            view.ScreenInfo si = view.ScreenInfo.getInstance();
            int t = gameState.mainForm.zoomLevel;
            // zoomLevel is the map's zoom in percent: the target's offset from the camera is scaled by it.
            lerpPoint[0] = (int) (cameraPos.x + (targetPos.x - cameraPos.x) * t / 100.0f);
            lerpPoint[1] = (int) (cameraPos.y + (targetPos.y - cameraPos.y) * t / 100.0f);
            screenOffsetToScreen(lerpPoint, scratchScreen);
            g.drawImage(gameState.pack1Textures.images[80], scratchScreen[0], scratchScreen[1]);
        }
    }

    // Finds the unit and the slot under the given projected point.
    public final void updateHover(int sx, int sy) {
        hoverPoint[0] = sx;
        hoverPoint[1] = sy;
        screenToWorld(hoverPoint, hoverWorldPos);
        // Cells are measured from the world point under screen origin, not from the board corner.
        offsetPos.set(hoverWorldPos.x - originPos.x, 0f, hoverWorldPos.z - originPos.z);
        worldToGridCell(offsetPos, hoverCell);
        // Only scene 9 searches units and the main unit; other scenes still update selectedSlot
        // below.
        if (app.form.FrameLimiter.getInstance().getCurrentScene().getType() != 9) {
            return;
        }
        boolean found = false;
        // The found flag stops every loop at the first hit, so the first unit in track order wins.
        // A hit on a unit also skips the main unit test.
        for (int zi = 0; zi < worldState.buttonGrid.length && !found; zi++) {
            for (int xi = 0; xi < worldState.buttonGrid[zi].length && !found; xi++) {
                Track band = worldState.buttonGrid[zi][xi];
                for (int si = 0; si < band.groups.length && !found; si++) {
                    Stage stage = band.groups[si];
                    for (int ui = 0; ui < stage.units.size(); ui++) {
                        BattleUnit unit = (BattleUnit) stage.units.elementAt(ui);
                        // Units with flag bit 1 set cannot be hovered.
                        if (BitFlags.has(unit.stateFlags, 1)) {
                            continue;
                        }
                        // An 8x8 box around the point is tested against a 14x28 box standing above
                        // the unit's foot position.
                        if (Geometry.rectOverlaps(sx - 4, sy + 4, 8, 8, unit.position[0] - 7, unit.position[1] + 28, 14, 28, true)) {
                            found = true;
                            selectedUnit = unit;
                            break;
                        }
                    }
                }
            }
            if (!found
                    && Geometry.rectOverlaps(
                            sx - 4,
                            sy + 4,
                            8,
                            8,
                            worldState.currentTeam.position[0] - 7,
                            worldState.currentTeam.position[1] + 28,
                            14,
                            28,
                            true)) {
                found = true;
                selectedObject = worldState.currentTeam;
            }
        }
        selectedSlot = null;
        for (int i = 0; i < worldState.slots.length; i++) {
            BuildingSlot cell = worldState.slots[i];
            // Slot 1 is skipped while exactly one action is counted.
            if (cell.slot == 1 && worldState.actionCount == 1) {
                continue;
            }
            // A slot covers a 2x2 block: its cell, the next column and the previous row. Later
            // slots override earlier matches.
            if ((hoverCell[0] == cell.gridPos[0] || hoverCell[0] == cell.gridPos[0] + 1)
                    && (hoverCell[1] == cell.gridPos[1] || hoverCell[1] == cell.gridPos[1] - 1)) {
                selectedSlot = cell;
            }
        }
    }

    public final void update() {
        boolean upDpad = uiState.isHeld(InputState.KEY_UP);
        boolean downDpad = uiState.isHeld(InputState.KEY_DOWN);
        boolean leftDpad = uiState.isHeld(InputState.KEY_LEFT);
        boolean rightDpad = uiState.isHeld(InputState.KEY_RIGHT);
        // This mode replaces every other camera behaviour, cameraMode included.
        if (app.form.MatchForm.mode == 1) {
            // The d-pad moves the first unit directly and the camera follows it.
            Unit player = this.worldState.getGroupEntry(0, 0);
            player.stepVector.set(0f, 0f, 0f);
            if (upDpad) {
                player.stepVector.z = 35f;
                player.facing = 0;
            }
            if (downDpad) {
                player.stepVector.z = -35f;
                player.facing = 2;
            }
            if (leftDpad) {
                player.stepVector.x = -35f;
                player.facing = 3;
            }
            if (rightDpad) {
                player.stepVector.x = 35f;
                player.facing = 1;
            }
            // Diagonal input combines both axes for a 35-unit step on each; facing takes the last
            // pressed direction checked, so right wins.
            player.worldPos.x += player.stepVector.x;
            player.worldPos.z += player.stepVector.z;
            worldToScreen(player.worldPos, player.position);
            GameCamera.cameraPos.x = player.position[0];
            GameCamera.cameraPos.y = player.position[1];
        }
        // In phase 3 after the listed times, the camera sits on the game root
        // clamped to the playfield corners.
        else if (worldState.battle.phase == 3
                && (worldState.battle.elapsed >= BattleManager.ambushTimes[0]
                        || worldState.battle.elapsed >= BattleManager.flankTimes[0]
                        || worldState.battle.elapsed >= BattleManager.rushTimes[0])) {
            // Truncated to whole units, then clamped to the playfield corners along x and z
            // separately.
            clampedTarget.x = (int) worldState.ball.lastPosition.x;
            clampedTarget.z = (int) worldState.ball.lastPosition.z;
            if (clampedTarget.x > boundsCorners[1].x) clampedTarget.x = boundsCorners[1].x;
            if (clampedTarget.x < boundsCorners[0].x) clampedTarget.x = boundsCorners[0].x;
            if (clampedTarget.z > boundsCorners[0].z) clampedTarget.z = boundsCorners[0].z;
            if (clampedTarget.z < boundsCorners[2].z) clampedTarget.z = boundsCorners[2].z;
            worldToScreen(clampedTarget, targetScreen);
            cameraPos.x = targetScreen[0];
            cameraPos.y = targetScreen[1];
        } else if (cameraMode == 0) {
            stepPos.set(0.0f, 0.0f, 0.0f);
            int fastScroll;
            int slowScroll;
            // Speed tiers by scroll duration: up to 6 frames, up to 20 frames, then fastest.
            if (idleCounter <= 6) {
                fastScroll = 4;
                slowScroll = 3;
            } else if (idleCounter <= 20) {
                fastScroll = 8;
                slowScroll = 6;
            } else {
                fastScroll = 10;
                slowScroll = 8;
            }
            boolean upDpadD = uiState.isHeld(InputState.KEY_UP);
            boolean downDpadD = uiState.isHeld(InputState.KEY_DOWN);
            boolean leftDpadD = uiState.isHeld(InputState.KEY_LEFT);
            boolean rightDpadD = uiState.isHeld(InputState.KEY_RIGHT);
            int speed;
            int depthSpeed;
            // Diagonals move twice as far sideways as in depth to follow the 2:1 isometric grid;
            // at fastScroll 8 that is 8 and 4.
            if (rightDpadD && upDpadD) { // scroll up-right
                speed = fastScroll / 1;
                depthSpeed = fastScroll / 2;
            } else if (rightDpadD && downDpadD) { // scroll down-right
                speed = fastScroll / 1;
                depthSpeed = -fastScroll / 2;
            } else if (leftDpadD && upDpadD) { // scroll up-left
                speed = -fastScroll / 1;
                depthSpeed = fastScroll / 2;
            } else if (leftDpadD && downDpadD) { // scroll down-left
                speed = -fastScroll / 1;
                depthSpeed = -fastScroll / 2;
            } else {
                speed = 0;
                depthSpeed = 0;
                if (upDpadD) { // scroll up
                    depthSpeed = slowScroll;
                } else if (downDpadD) { // scroll down
                    speed = 0;
                    depthSpeed = -slowScroll;
                } else if (rightDpadD) { // scroll right
                    speed = slowScroll;
                    depthSpeed = 0;
                } else if (leftDpadD) { // scroll left
                    speed = -slowScroll;
                    depthSpeed = 0;
                }
            }
            // Screen space holds depth in y, so depthSpeed becomes the y step.
            stepPos.set((float) speed, (float) depthSpeed, 0.0f);
            targetPos.add(stepPos);
            if (speed != 0 || depthSpeed != 0) {
                idleCounter += 1;
                recenterPending = true;
                GameCamera.cameraPos.set(targetPos);
            } else {
                idleCounter = 0;
                // Without d-pad input, a pending velocity keeps scrolling and
                // decays; its whole-pixel part moves the target.
                Vector3 v = gameState.mainForm.cameraPos;
                Vector3 d = gameState.mainForm.releaseVelocity;
                PointBuffer g = gameState.mainForm.motionHistory;
                boolean wasA = gameState.mainForm.dragging;
                boolean wasB = gameState.mainForm.panBlocked;
                if (v.x != 0.0f || v.z != 0.0f) {
                    d.add(v);
                    // Each frame divides velocity by 1.75 and zeroes an axis once it drops under
                    // 0.5, so a 10-unit push ends after about six frames.
                    v.set(v.x / 1.75f, v.y / 1.75f, v.z / 1.75f);
                    if (Math.abs(v.x) < 0.5f) v.x = 0.0f;
                    if (Math.abs(v.z) < 0.5f) v.z = 0.0f;
                    int dx2 = (int) d.x;
                    int dz2 = (int) d.z;
                    // Only the whole part is applied; the fraction stays in the offset for later
                    // frames. z maps to negative screen y.
                    d.add((float) (-dx2), 0.0f, (float) (-dz2));
                    targetPos.add((float) dx2, (float) (-dz2), 0.0f);
                    idleCounter += 1;
                    // Inertia scrolling turns off hover checks and the cursor until the d-pad is
                    // used again.
                    recenterPending = false;
                    GameCamera.cameraPos.set(targetPos);
                }
            }
            // Clamp before the target is converted, so hover and grid cell use the limited
            // position.
            clampTarget();
            targetScreen[0] = (int) targetPos.x;
            targetScreen[1] = (int) targetPos.y;
            screenToWorld(targetScreen, clampedTarget);
            offsetPos.set(clampedTarget.x - originPos.x, 0.0f, clampedTarget.z - originPos.z);
            worldToGridCell(offsetPos, mouseScreen);
            // Counter saturates at 80, which hides the cursor in draw() until the d-pad resets it.
            if (shakeX < 80) {
                shakeX += 1;
            }
            if (upDpad || downDpad || leftDpad || rightDpad) {
                selectedUnit = null;
                selectedObject = null;
                shakeX = 0;
            }
            if (shakeTimer < 100 && selectedUnit != null) {
                shakeTimer += 1;
            }
            // A hover kept for 100 frames is dropped; the timer is not reset when hover changes.
            if (shakeTimer >= 100) {
                shakeTimer = 0;
                selectedUnit = null;
                selectedObject = null;
            }
            if (recenterPending) {
                updateHover((int) targetPos.x, (int) targetPos.y);
            }
        }
        // Follow the game root's screen position.
        else if (cameraMode == 1) {
            GameCamera.cameraPos.x = this.worldState.ball.screenPosF[0];
            GameCamera.cameraPos.y = this.worldState.ball.screenPosF[1];
        }
        // Ease toward the followed object, stopping at the playfield edge.
        else if (cameraMode == 2 && gameState.matchForm.screen != 8) {
            int offsetX = 0;
            int offsetY = 0;
            if (this.worldState.battle.phase == 8
                    && this.worldState.battle.elapsed >= BattleManager.summonTimes[0]) {
                if (this.worldState.ball.nextPhase != 2) {
                    // nextPhase 0 or 1 picks the other group; 2 means no unit to follow.
                    UnitAi gm = this.worldState.groups[1 - this.worldState.ball.nextPhase];
                    if (gm.selectedIndex != -1) {
                        Unit wu = gm.units[gm.selectedIndex];
                        int xd = (int) Math.abs(wu.position[0] - cameraPos.x);
                        int yd = (int) Math.abs(wu.position[1] - cameraPos.y);
                        // Step grows with distance: 0 pixels at 20 or less, rising to 10 at 90;
                        // sign is set after, pointing toward the unit.
                        offsetX = Geometry.interpolate(xd, 20, 90, 0, 10, true);
                        if (wu.position[0] < cameraPos.x) offsetX *= -1;
                        offsetY = Geometry.interpolate(yd, 20, 90, 0, 10, true);
                        if (wu.position[1] < cameraPos.y) offsetY *= -1;
                    }
                }
            } else {
                ShotController bl = this.worldState.ball;
                if (bl != null) {
                    int xd = (int) Math.abs(bl.screenPosF[0] - cameraPos.x);
                    int yd = (int) Math.abs(bl.screenPosF[1] - cameraPos.y);
                    offsetX = Geometry.interpolate(xd, 20, 90, 0, 13, true);
                    if (bl.screenPosF[0] < cameraPos.x) offsetX *= -1;
                    offsetY = Geometry.interpolate(yd, 20, 90, 0, 13, true);
                    if (bl.screenPosF[1] < cameraPos.y) offsetY *= -1;
                }
            }
            // While following a unit the move is not checked against the edges.
            boolean springRest =
                    this.worldState.battle.phase == 8
                            && this.worldState.battle.elapsed >= BattleManager.summonTimes[0];
            if (springRest) {
                GameCamera.cameraPos.x += offsetX;
                GameCamera.cameraPos.y += offsetY;
                return;
            }
            // Screen x and y are stored in the x and z of the vectors so the segment test runs on
            // the projected plane.
            cornerPositions[0].x = cameraPos.x;
            cornerPositions[0].z = cameraPos.y;
            cornerPositions[1].x = cameraPos.x + offsetX;
            cornerPositions[1].z = cameraPos.y + offsetY;
            targetScreen[0] = (int) cameraPos.x + offsetX;
            targetScreen[1] = (int) cameraPos.y + offsetY;
            screenToWorld(targetScreen, clampedTarget);
            // If the move crosses a playfield edge, stop at the nearest point on it.
            boolean intersected = false;
            for (int i = 0; i < 4; i++) {
                cornerPositions[2].x = gridCorners[i][0];
                cornerPositions[2].z = gridCorners[i][1];
                // Wraps around to close the polygon with the edge from the last corner back to the
                // first.
                cornerPositions[3].x = gridCorners[(i + 1) % 4][0];
                cornerPositions[3].z = gridCorners[(i + 1) % 4][1];
                if (Geometry.segmentsIntersect(cornerPositions[0], cornerPositions[1],
                        cornerPositions[2], cornerPositions[3])) {
                    // The camera is placed at the edge point nearest the intended end of the move,
                    // not where the move crosses it.
                    Vector3 edgePoint =
                            Geometry.closestPointOnSegment(
                                    cornerPositions[2], cornerPositions[3], cornerPositions[1]);
                    GameCamera.cameraPos.x = edgePoint.x;
                    GameCamera.cameraPos.y = edgePoint.z;
                    intersected = true;
                    break;
                }
            }
            if (!intersected) {
                GameCamera.cameraPos.x += offsetX;
                GameCamera.cameraPos.y += offsetY;
            }
        }
    }

    // Keeps the camera inside the pan bounds and the cursor target within the
    // visible screen around the camera.
    public final void clampTarget() {
        if (!followEnabled) {
            return;
        }
        // Keeps a 120-pixel margin inside the pan rectangle; panBounds[0] holds min x and max y,
        // panBounds[1] max x and min y.
        if (cameraPos.x < panBounds[0][0] + 120) {
            cameraPos.x = panBounds[0][0] + 120;
        }
        if (cameraPos.x > panBounds[1][0] - 120) {
            cameraPos.x = panBounds[1][0] - 120;
        }
        if (cameraPos.y < panBounds[1][1] + 120) {
            cameraPos.y = panBounds[1][1] + 120;
        }
        if (cameraPos.y > panBounds[0][1] - 120) {
            cameraPos.y = panBounds[0][1] - 120;
        }
        view.ScreenInfo si = view.ScreenInfo.getInstance();
        int w = si.getWidth();
        int h = si.getHeight();
        // The target cannot leave the visible screen around the camera; the top bar is excluded
        // from the upper half.
        if (targetPos.x < cameraPos.x - w / 2) {
            targetPos.x = cameraPos.x - w / 2;
        }
        if (targetPos.x > cameraPos.x + w / 2) {
            targetPos.x = cameraPos.x + w / 2;
        }
        if (targetPos.y < cameraPos.y - h / 2) {
            targetPos.y = cameraPos.y - h / 2;
        }
        if (targetPos.y > cameraPos.y + (h / 2 - app.form.GameForm.headerHeight)) {
            targetPos.y = cameraPos.y + (h / 2 - app.form.GameForm.headerHeight);
        }
        // Then the pan bounds are applied with the edge offsets; a later clamp wins if both
        // conflict.
        if (targetPos.x < panBounds[0][0] + edgeOffsets[2]) {
            targetPos.x = panBounds[0][0] + edgeOffsets[2];
        }
        if (targetPos.x > panBounds[1][0] + edgeOffsets[3]) {
            targetPos.x = panBounds[1][0] + edgeOffsets[3];
        }
        if (targetPos.y < panBounds[1][1] + edgeOffsets[1]) {
            targetPos.y = panBounds[1][1] + edgeOffsets[1];
        }
        if (targetPos.y > panBounds[0][1] + edgeOffsets[0] - app.form.GameForm.headerHeight) {
            targetPos.y = panBounds[0][1] + edgeOffsets[0] - app.form.GameForm.headerHeight;
        }
    }
}

/*
 * Simulates and steers the ball of a two-lane match on a court spanning x ±450 and z ±900, with
 * goals beyond z ±900. reset must run first. After it, aimAtTarget, planShot and randomKick set
 * velocity, gravity and state bits, and each calls simulateTrajectory. That method fills the
 * points buffer and the landing and predicted spots using the same drag rules as update, so
 * pointStart indexes where the ball should be now. update runs once per tick: it moves the ball
 * (following its owner while held), counts down the cooldown, and handles ground bounces, goal
 * posts, crossbar, goal frame and court exits that switch the battle mode. catchBall and release
 * move ownership and the turn between units, and draw turns the current state into two render
 * records.
 */
package app.formation;

import app.main.ClientMain;
import app.model.Player;
import game.GameController;
import kairo.android.engine.math.Vector3;
import kairo.android.ui.InputState;
import kairo.android.util.BitFlags;

/** The ball's physics state and its state machine in one object. Besides owning
 * every ball field it holds the trajectory simulation and the movement solvers
 * that direct shots. */
public class ShotController {
    public static int defaultWait = 5;   // cooldown ticks after a shot or a release
    /**
     * Indexed first by the owner's facing, which draw copies into ballType; each row holds four
     * x,y offset pairs. Pairs 0 and 1 are blended by the owner's step length, and pairs 2 and 3
     * likewise. The two results are then blended again by the carry cycle, so pairs 0 and 2 apply
     * to slow carrying and pairs 1 and 3 to fast carrying.
     */
    public static final float[][][] velocityTable = {
            {{1f,-1f},{2f,-2f},{3f,-3f},{12f,-12f}},
            {{1f,1f},{2f,2f},{3f,3f},{12f,12f}},
            {{-1f,1f},{-2f,2f},{-3f,3f},{-12f,12f}},
            {{-1f,-1f},{-2f,-2f},{-3f,-3f},{-12f,-12f}}
    };
    /**
     * Per-facing pixel shift added to shadowPos in draw when the battle variant is 3 and the ball
     * is held.
     */
    public static final int[][] pivotOffsets = {{0,-15},{0,-15},{-1,-15},{-1,-15}};
    /**
     * Indexed by owner lane, then by a row that draw picks from the owner's facing while the owner
     * is in mode 14; each entry is an x,y pixel offset for the ball sprite.
     */
    public static final int[][][] hitOffsets = {
            {{-5,-9},{2,-12},{7,0}},
            {{-8,-8},{-1,-12},{7,0}}
    };
    /**
     * Sound per planShot kind 0 to 5, played only when useRandomSounds is not 1; its length must
     * cover every shotKind passed to planShot.
     */
    public static int[] actionsByKind = {8, 8, 10, 9, 9, 8};
    public static int lobAction = 15;   // sound for aimed shot kind 0
    public static int spikeAction = 16; // sound for aimed shot kind 1
    public static int kickAction = 10;  // sound for a random kick

    public static final String []noStrings={};
    public static final int []kickSoundList={8, 9, 10};
    public static final int []shotSoundList={15, 16};
    /**
     * When 1, planShot and randomKick pick a random entry of kickSoundList instead of the fixed
     * per-kind sound.
     */
    public static int useRandomSounds = 1;
    /**
     * Scratch vectors for aimAtTarget: ball to marker 0, ball to marker 1, ball to the
     * straight-ahead point, and ball to the opponent. Being static, they are shared by every
     * instance.
     */
    private static Vector3[] movementVectors = {new Vector3(),new Vector3(),new Vector3(),new Vector3()};
    /**
     * Gravity rule applied before re-simulating after a rebound. While the ball is above ground
     * with nonzero gravity weaker than minBounce, gravity is raised to -0.2. A lob's -0.1 becomes
     * -0.2; a spike's -0.6 is left as is.
     */
    private void clampBounce() {
        if (this.acceleration.y != 0.0f && this.position.y > 0.0f && this.acceleration.y >= -0.2f) {
            this.acceleration.y = -0.2f;
        }
    }
    /**
     * Looks segmentOffset steps ahead of the current step along the simulated path. It returns
     * that index when it lies inside the path (below pointCount) and its height is within five
     * units at or below targetY, otherwise -1. With targetY 20, a point at height 17 matches; one
     * at 21 or 14 does not.
     */
    public final int findPointIndex(int segmentOffset, float targetY) {
        int idx = this.pointStart + segmentOffset;
        return idx < this.pointCount && this.points[idx].y >= targetY - 5.0f && this.points[idx].y <= targetY ? idx : -1;
    }

    /**
     * Leaves every reference field unset apart from the scratch buffers. reset must run before any
     * other method, since it fetches the singletons and allocates the vectors that update and draw
     * read.
     */
    public ShotController() { }

    public GameController game;
    public BoardLayout boardLayout;
    /**
     * Frame counter advanced once per update; draw derives the ball's animation frame from it.
     */
    public int tick;
    private InputState inputState;

    // core physics state
    public int ballType;                  // sprite frame direction
    /**
     * lastPosition receives only the ball's x and z on each update, so it tracks the ball's ground
     * point; its y is not written there.
     */
    public Vector3 position, lastPosition;
    public Vector3 landing,predicted,bounce; // landing point, predicted point, and point where the ball left the court
    public Vector3 velocity, acceleration;         // velocity and acceleration
    public int[] screenCoords;                // tile coordinates
    public int[] screenPos;                  // screen position
    public int[] screenPosF;                 // screen position of the ground projection
    public int[] shadowPos;
    /**
     * Recomputed only while the ball is free, so it keeps its last value while the ball is held.
     */
    public float speed;                   // horizontal speed (XZ plane)

    // state machine
    public int stateFlags;            // bit flags
    public int statusBits;            // effect/transient bits
    public int extraState;
    public Unit owner;                    // owning player
    public Unit previousOwner;            // last owner
    /**
     * update decrements it while it is at least zero and sets bit 8 once it drops to zero or
     * below. With defaultWait 5, bit 8 comes back on the fifth update after a shot or release.
     */
    public int cooldown;                  // ticks before flag 8 is set again
    public int bounceCount;               // ground bounces this point
    /**
     * update resets it to 2 on every tick before the goal checks.
     */
    public int nextPhase;               // goal the ball is in (0 = negative z, 1 = positive z, 2 = none)
    public int animSpeed;                 // carry animation speed (frames per step)

    // trajectory simulation
    public int pointCount;                   // number of simulated steps
    /**
     * update advances it by one each tick, and simulateTrajectory resets it to 0, so after a shot
     * or rebound it counts ticks since the path was computed. update keys its drag factors on it
     * to stay in step with the simulated points.
     */
    public int pointStart;                    // current step along the simulated path
    /**
     * Written only when a simulated point reaches height 0 or below; if none does within the
     * buffer, the previous value stays.
     */
    public int landingIndex;           // index of the point where the path reaches the ground
    public int hitIndex;        // unit the ball is aimed at, -1 if none
    /**
     * Capacity 300 bounds simulateTrajectory's loop; reset replaces these with fresh vectors.
     */
    public Vector3[] points = new Vector3[300];  // trajectory points

    public Vector3 trajVelocity = new Vector3();   // velocity buffer for simulation
    public Vector3 trajGravity = new Vector3();      // gravity buffer for simulation

    /**
     * Position at the start of the current update; the goal checks test whether a post or bar
     * plane lies between it and the new position.
     */
    public Vector3 prevPosition = new Vector3();
    /**
     * planShot's target, which curved shots push farther out before the velocity is derived from
     * it.
     */
    public Vector3 target = new Vector3();
    public Vector3 interceptPos = new Vector3();  // where a chasing unit meets the rolling ball
    public int[] spareInts = new int[2];

    // court boundaries (world units)
    private final float boundsMinX = -450f / 3.5f;
    /**
     * 450/3.5 is about 128.57143, the same x limit planShot applies to kind 3 targets.
     */
    private final float boundsMaxX = 450f / 3.5f;
    private final float boundsFar = 846.0f;
    /**
     * 2520/3.5 is 720; together with boundsFar this gives the z band 720 to 846 that planShot
     * clamps kind 3 targets into, mirrored for lane 1.
     */
    private final float boundsNear = 2520f / 3.5f;
    private final float boundsNegNear = -2520f / 3.5f;
    private final float boundsNegFar = -846.0f;
    /**
     * Same value clampBounce uses as its weakest allowed gravity.
     */
    final float minBounce = -0.2f;
    /**
     * Screen cell of lastPosition, filled by draw.
     */
    private int[] fieldPos = new int[2];
    /**
     * Carry offset from the previous draw, overwritten each time the ball is drawn while held.
     */
    private int[] lastSpriteOffset = new int[2];

    /**
     * Cumulative weights that aimAtTarget rolls against to choose the aim column.
     */
    private int[] angleSteps = new int[3];
    /**
     * Where aimAtTarget decides to send the ball; it is copied into landingEstimate.
     */
    public Vector3 aimTarget = new Vector3();
    public Vector3 landingEstimate = new Vector3();
    private int[] scratchInts = new int[2];

    /**
     * Fetches the singletons, allocates every vector and the 300-point buffer, and clears the
     * state. It must run before update, draw or any shot method.
     */
    public final void reset() {
        this.game = GameController.getInstance();
        this.boardLayout = BoardLayout.getInstance();
        this.inputState = InputState.getInstance();
        this.tick = 0;
        this.ballType = 0;

        // zero out all vectors and physics state
        this.position = new Vector3(); this.lastPosition = new Vector3();
        this.landing = new Vector3(); this.predicted = new Vector3(); this.bounce = new Vector3();
        this.velocity = new Vector3(); this.acceleration = new Vector3();
        this.screenCoords = new int[2]; this.screenPos = new int[2];
        this.screenPosF = new int[2]; this.shadowPos = new int[2];

        // reset state machine
        this.stateFlags = 0; this.statusBits = 0; this.extraState = 0;
        this.owner = null; this.previousOwner = null;
        // After reset, bits 2 and 8 are the only ones set, owner and previousOwner are null and
        // hitIndex is -1.
        this.stateFlags = BitFlags.set(this.stateFlags, 2);
        this.stateFlags = BitFlags.set(this.stateFlags, 8);
        this.animSpeed = 0; this.bounceCount = 0;

        // allocate trajectory cache
        this.points = new Vector3[300];
        for (int ip = 0; ip < this.points.length; ip++) {
            this.points[ip] = new Vector3();
        }
        this.trajVelocity = new Vector3();
        this.trajGravity = new Vector3();
        this.pointStart = 0; this.hitIndex = -1;
    }
    /**
     * Passing false means the catch only happens when both ball and receiver are strictly inside x
     * ±450 and z ±900.
     */
    public final void serve(Unit receiver) {
        this.catchBall(receiver, false);
    }
    /**
     * Aims at the target line chosen by the hitter's lane and picks an aim x. It then sets
     * velocity and gravity for kind 0 or 1, marks mask 48, simulates the path and plays the kind's
     * sound. Other kinds leave velocity and acceleration zero but are still simulated.
     */
    public final void aimAtTarget(Unit hitter, int shotKind) {
        this.velocity.set(0, 0, 0);
        this.acceleration.set(0, 0, 0);
        // Lane 0 aims at bottomMarkers and lane 1 at topMarkers; entries 0 and 1 give the x span
        // of the target line, and entry 0 gives its z.
        Vector3[] targetLine=(hitter.lane==0)?StageMap.bottomMarkers:StageMap.topMarkers;
        Geometry.subtract(targetLine[0],this.position,movementVectors[0]);
        Geometry.subtract(targetLine[1],this.position,movementVectors[1]);
        movementVectors[2].x=this.position.x;
        movementVectors[2].z=targetLine[0].z;
        Geometry.subtract(movementVectors[2],this.position,movementVectors[2]);
        // Unit 0 of the other group is the opponent whose distance is compared with the
        // straight-ahead run.
        Unit oppTarget=this.boardLayout.groups[1-hitter.lane].units[0];
        Geometry.subtract(oppTarget.worldPos,this.position,movementVectors[3]);
        float ang0=(float)Math.sqrt(movementVectors[0].x*movementVectors[0].x+movementVectors[0].z*movementVectors[0].z),
                ang1=(float)Math.sqrt(movementVectors[1].x*movementVectors[1].x+movementVectors[1].z*movementVectors[1].z),
                ang2=(float)Math.sqrt(movementVectors[2].x*movementVectors[2].x+movementVectors[2].z*movementVectors[2].z),
                dist2=(float)Math.sqrt(movementVectors[3].x*movementVectors[3].x+movementVectors[3].z*movementVectors[3].z);
        // When the straight run to the target line is longer than the distance to that opponent,
        // the column is drawn by weights; otherwise aim x is drawn around the ball's own x.
        if(ang2>dist2){
            // Cosines between each marker direction and the straight-ahead direction, 0 when
            // either length is 0. Scaled by 100 they become the weights of columns 0 and 1, and
            // column 2 gets a fixed 30. With cosines 0.9 and 0.8 the steps are 90, 170 and 200,
            // and a roll of 120 picks column 1, the x of marker 1.
            float r0=(ang0*ang2!=0)?((movementVectors[0].x*movementVectors[2].x+movementVectors[0].z*movementVectors[2].z)/(ang0*ang2)):0;
            float r1=(ang1*ang2!=0)?((movementVectors[1].x*movementVectors[2].x+movementVectors[1].z*movementVectors[2].z)/(ang1*ang2)):0;
            angleSteps[0]=(int)(r0*100);
            angleSteps[1]=(int)(r1*100)+angleSteps[0];
            angleSteps[2]=angleSteps[1]+30;
            int randomWeight=Geometry.randomBelow(angleSteps[2]);
            int shotLaneIndx=(randomWeight>angleSteps[1])?2:((randomWeight>angleSteps[0])?1:0);
            // Column 2 aims at x 0.
            float selectedRangeX=((shotLaneIndx==0)?(targetLine[0].x):((shotLaneIndx==1)?(targetLine[1].x):0));
            float spreadX=Geometry.interpolate(Geometry.randomBelow(130)-30,0f,100f,targetLine[0].x,targetLine[1].x,false);
            // The result keeps 70% of the chosen column and adds 30% of a random spread across the
            // markers' x range; the division by 1.0 leaves it unchanged.
            this.aimTarget.x=(spreadX*0.3f+0.7f*selectedRangeX)/1.0f;
            this.aimTarget.z=targetLine[0].z;
        }
        else{
            // opponent is nearer than the straight line to the goal
            float dstShotDist=targetLine[1].x-targetLine[0].x;
            // centerXBuff maps the ball's x within the markers' span onto plus or minus a quarter
            // of that span. Aim x is then drawn between two midpoints: marker 0 with centerXBuff,
            // and centerXBuff with marker 1. With markers at -60 and 60, the span is 120 and
            // centerXBuff stays within -30 to 30.
            float centerXBuff=Geometry.interpolate(this.position.x,targetLine[0].x,targetLine[1].x,0-dstShotDist/4,0+dstShotDist/4,true);
            this.aimTarget.x=Geometry.interpolate(Geometry.randomBelow(100),0f,99,(targetLine[0].x+centerXBuff)/2,(centerXBuff+targetLine[1].x)/2,true);
            this.aimTarget.z=targetLine[0].z;
        }
        switch (shotKind) {
            case 0: {
                // lob shot
                int scaledIds = Player.computeMix(hitter, 10);
                float fT = Player.mapTRange(hitter, scaledIds);
                fT = Player.applyMultiplier(hitter, fT, 0);
                float sqrtDist = (float)Math.sqrt((this.aimTarget.x - this.position.x) * (this.aimTarget.x - this.position.x) + (this.aimTarget.z - this.position.z) * (this.aimTarget.z - this.position.z));
                this.velocity.x = (this.aimTarget.x - this.position.x) * fT / sqrtDist;
                this.velocity.z = fT * (this.aimTarget.z - this.position.z) / sqrtDist;
                float fU = Player.mapURange(hitter, scaledIds);
                this.velocity.y = fU;
                this.acceleration.y = -0.1f;
                break;
            }
            case 1: {
                // spike shot
                float fT = Player.mapTRange(hitter, 50);
                fT = Player.applyMultiplier(hitter, fT * 80.0f / 100.0f, 0);
                float sqrtDist = (float)Math.sqrt((this.aimTarget.x - this.position.x) * (this.aimTarget.x - this.position.x) + (this.aimTarget.z - this.position.z) * (this.aimTarget.z - this.position.z));
                this.velocity.x = (this.aimTarget.x - this.position.x) * fT / sqrtDist;
                this.velocity.z = fT * (this.aimTarget.z - this.position.z) / sqrtDist;
                float fU = Player.mapURange(hitter, 50);
                int nW = Player.getAttrW(hitter);
                int nSpin = Geometry.randomBelow(100) + (int)Geometry.interpolate((float)Math.sqrt((this.aimTarget.z - this.position.z) * (this.aimTarget.z - this.position.z)), 200f, 60f, -20f, -70f, true);
                this.velocity.y = Geometry.interpolate(nSpin, 0f, 99, -fU * 350 / 100, fU * (float)nW / 100, true);
                this.acceleration.y = -0.6f;
                break;
            }
        }
        // Mask 48 does not include 64, so simulateTrajectory takes the dragged path that update
        // also applies.
        this.landingEstimate.set(this.aimTarget);
        this.stateFlags = BitFlags.set(this.stateFlags, 48);
        this.simulateTrajectory(this.position, this.velocity, this.acceleration);
        if (shotKind == 0) {
            this.game.playSoundIfEnabled(lobAction);
        } else if (shotKind == 1) {
            this.game.playSoundIfEnabled(spikeAction);
        }
    }
    /**
     * Builds a pass or shot in three steps: pick a target by shotKind, derive velocity and gravity
     * from distance and hitter attributes, then record cooldown, flags and the aimed unit before
     * simulating the path and playing a sound. aimLane is a unit index in the hitter's own group
     * for kinds 0 and 5 and a board column for kind 1; kind 3 overwrites it.
     */
    public final void planShot(Unit hitter, int shotKind, int aimLane, int aimZone, boolean applyCurve) {
        this.velocity.set(0, 0, 0);
        this.acceleration.set(0, 0, 0);

        // step 1: determine target position based on shot type
        switch (shotKind) {
            case 0:
            case 5:
                // Kinds 0 and 5 pass to teammate aimLane of the hitter's own group.
                this.target.set(this.boardLayout.groups[hitter.lane].units[aimLane].worldPos);
                break;
            case 1:
                // Adds half a cell width (900/boardWidth) and half a cell height
                // (1800/boardHeight) to the position worldPosAt returns for column aimLane and
                // zone aimZone.
                this.target.set(GameCamera.worldPosAt(aimLane, aimZone));
                this.target.x += 900.0f / StageMap.boardWidth * 1.0f / 2.0f;
                this.target.z += 1800.0f / StageMap.boardHeight * 1.0f / 2.0f;
                break;
            case 2:
                // Kind 2: random x within ±337.5, and z from 0 toward 300 on lane 0 or toward -300
                // on lane 1.
                this.target.x = Geometry.interpolate(Geometry.randomBelow(100), 0f, 99, -337.5f, 337.5f, true);
                this.target.y = 0f;
                if (hitter.lane == 0) {
                    this.target.z = Geometry.interpolate(Geometry.randomBelow(100), 0f, 99, 0f, 300f, true);
                } else {
                    this.target.z = Geometry.interpolate(Geometry.randomBelow(100), 0f, 99, 0f, -300f, true);
                }
                break;
            case 3: {
                // nearest teammate to the own goal
                float prevDist = 2147483647.0f;
                // Unit 0 is the default and is never measured, because the loop starts at 1 and
                // skips the hitter. Distances are squared, measured to z 900 for lane 0 and to z
                // -900 for lane 1.
                aimLane = 0;
                for (int i = 1; i < this.boardLayout.groups[hitter.lane].units.length; ++i) {
                    if (i == hitter.unitIndex) continue;
                    Unit u = this.boardLayout.groups[hitter.lane].units[i];
                    float dist = u.lane == 0 ? u.worldPos.x * u.worldPos.x + (u.worldPos.z - 900f) * (u.worldPos.z - 900f) : u.worldPos.x * u.worldPos.x + (u.worldPos.z - -900f) * (u.worldPos.z - -900f);
                    // When the candidate stands on the same side of x 0 as the hitter, the best
                    // distance so far is raised by 180 before the comparison, so that candidate
                    // replaces it more easily. The raise persists for later candidates.
                    if (u.worldPos.x * hitter.worldPos.x > 0.0f) {
                        prevDist += 180f;
                    }
                    if (!(dist < prevDist)) continue;
                    aimLane = i;
                    prevDist = dist;
                }
                Unit targetUnit = this.boardLayout.groups[hitter.lane].units[aimLane];
                this.target.x = targetUnit.worldPos.x;
                // The chosen teammate's position is clamped into the band near the goal line: x
                // within ±128.57143, and z within 720 to 846 for lane 0 or -846 to -720 for lane
                // 1.
                if (this.target.x < -128.57143f) {
                    this.target.x = -128.57143f;
                }
                if (this.target.x > 128.57143f) {
                    this.target.x = 128.57143f;
                }
                this.target.z = targetUnit.worldPos.z;
                if (hitter.lane == 0) {
                    if (this.target.z < 720f) {
                        this.target.z = 720f;
                    }
                    if (this.target.z > 846f) {
                        this.target.z = 846f;
                    }
                } else {
                    if (this.target.z < -846f) {
                        this.target.z = -846f;
                    }
                    if (this.target.z > -720f) {
                        this.target.z = -720f;
                    }
                }
                break;
            }
            case 4:
                // Kind 4: random point in the box between the two midfield anchors, B for lane 0
                // and A for lane 1.
                this.target.y = 0f;
                if (hitter.lane == 0) {
                    this.target.x = Geometry.interpolate(Geometry.randomBelow(100), 0f, 99, StageMap.midAnchorsB[0].x, StageMap.midAnchorsB[1].x, true);
                    this.target.z = Geometry.interpolate(Geometry.randomBelow(100), 0f, 99, StageMap.midAnchorsB[0].z, StageMap.midAnchorsB[1].z, true);
                } else {
                    this.target.x = Geometry.interpolate(Geometry.randomBelow(100), 0f, 99, StageMap.midAnchorsA[0].x, StageMap.midAnchorsA[1].x, true);
                    this.target.z = Geometry.interpolate(Geometry.randomBelow(100), 0f, 99, StageMap.midAnchorsA[0].z, StageMap.midAnchorsA[1].z, true);
                }
                break;
        }

        float targetDistance = (float)Math.sqrt((this.target.x - this.position.x) * (this.target.x - this.position.x) + (this.target.z - this.position.z) * (this.target.z - this.position.z));

        // A target on top of the ball returns early. Velocity and acceleration stay zero, and no
        // cooldown, flag, simulation or sound is applied.
        if (targetDistance < 0.001f) {
            return;
        }

        // step 2: calculate velocity based on shot type
        if (shotKind == 5) {
            // tick-based simulation: compute tick count and constant acceleration
            float distanceScale = targetDistance / 400f;
            // tickCountA is the flight time read from distance, 100 to 400 units onto 8 to 30
            // ticks. velYMid makes the y steps over tickCountA ticks sum to exactly -20, given
            // that update adds acceleration before moving: n·v0 + a·n(n+1)/2 = -20. For 30 ticks,
            // v0 = -0.667 + 0.48·31/2, about 6.77.
            int tickCountA = (int)Geometry.interpolate(targetDistance, 100f, 400f, 8f, 30f, true);
            this.acceleration.y = -0.48f;
            float velYMid = (float)(-20f / (float)tickCountA) - this.acceleration.y * (float)(tickCountA + 1) / 2.0f;
            this.velocity.x = (this.target.x - this.position.x) / (float)tickCountA;
            this.velocity.z = (this.target.z - this.position.z) / (float)tickCountA;
            // Horizontal speed covers the distance in tickCountA ticks before drag. At 400 units
            // or more it is scaled so the run is 400 units: an 800-unit pass moves 400 units in
            // that time.
            if (distanceScale >= 1f) {
                this.velocity.x /= distanceScale;
                this.velocity.z /= distanceScale;
            }
            this.velocity.y = velYMid;
        } else {
            // physics-based shots
            float accelY;
            float pwrMid;
            // Kinds 3 and 4 use attribute R with gravity -0.25. Other kinds beyond 594 units also
            // use R, with -0.35. Otherwise kind 1 uses Q and the rest use P, both with -0.6. These
            // exact gravity values later select the launch angle and the drag curve, so they act
            // as shot classes.
            if (shotKind == 3 || shotKind == 4) {
                pwrMid = Player.getAttrR(hitter);
                accelY = -0.25f;
            } else if (targetDistance > 594f) {
                pwrMid = Player.getAttrR(hitter);
                accelY = -0.35f;
            } else if (shotKind == 1) {
                pwrMid = Player.getAttrQ(hitter);
                accelY = -0.6f;
            } else {
                pwrMid = Player.getAttrP(hitter);
                accelY = -0.6f;
            }
            float pwr = Player.applyMultiplier(hitter, pwrMid, 1);
            float reach;                  // horizontal distance of the full arc
            int angR;
            int tickCount;
            if (accelY == -0.25f || accelY == -0.35f) {
                // tickCount is twice the ticks to the apex of a launch at the fixed angle
                // (sin·pwr/|g|), and reach is the horizontal run over that time, both ignoring
                // drag. Angle B goes with the lighter gravities and angle A with -0.6.
                tickCount = 2 * (int)Math.abs(Geometry.sinAngleB * pwr / accelY);
                reach = Geometry.cosAngleB * pwr * (float)tickCount;
                angR = Geometry.angleB;
            } else {
                tickCount = 2 * (int)Math.abs(Geometry.sinAngleA * pwr / accelY);
                reach = Geometry.cosAngleA * pwr * (float)tickCount;
                angR = Geometry.angleA;
            }
            // Keeps reach positive for the distance ratio below.
            if (reach < 0.001f) reach = 0.001f;
            // A launch that would land in under 5 ticks is sent flat instead.
            if (tickCount < 5) {
                applyCurve = false;
            }
            if (applyCurve) {
                if (shotKind != 3 && shotKind != 4) {
                    // push the target further out so the dragged path still reaches it
                    if (accelY == -0.25f || accelY == -0.35f) {
                        // Long shots push the target 27% farther and -0.6 shots 12% farther.
                        // targetDistance was measured before the push, so the horizontal speed
                        // below comes out at 1.27 or 1.12 times cos·pwr.
                        this.target.x = this.position.x + (this.target.x - this.position.x) * 1.27f;
                        this.target.z = this.position.z + (this.target.z - this.position.z) * 1.27f;
                    } else if (accelY == -0.6f) {
                        this.target.x = this.position.x + (this.target.x - this.position.x) * 1.12f;
                        this.target.z = this.position.z + (this.target.z - this.position.z) * 1.12f;
                    }
                    // shots shorter than the full reach get a flatter launch angle
                    if (!(reach < targetDistance)) {
                        // When the full arc would overshoot, the angle drops with the ratio of
                        // distance to reach: ratio 0.1 gives 12 degrees, and ratio 1 keeps angR.
                        float distRatio = targetDistance / reach;
                        angR = (int)Geometry.interpolate(distRatio, 0.1f, 1.0f, 12.0f, angR, true);
                    }
                    velocity.x = Geometry.cosDegrees(angR) * pwr * (target.x - position.x) / targetDistance;
                    velocity.z = Geometry.cosDegrees(angR) * pwr * (target.z - position.z) / targetDistance;
                    velocity.y = Geometry.sinDegrees(angR) * pwr;
                    acceleration.y = accelY;
                } else {
                    // Kinds 3 and 4 with a curve get their vertical and horizontal motion from
                    // Geometry helpers with fixed arguments 68 and 18. Unlike other shots, they
                    // also get horizontal acceleration, which the drag-free simulation adds once
                    // bit 64 is set below.
                    this.velocity.y = Geometry.linearStep(68.0f, 18);
                    this.acceleration.y = Geometry.secondDifference(68.0f, 18);
                    this.velocity.x = Geometry.toUnit(this.target.x - this.position.x);
                    this.acceleration.x = Geometry.toDrag(this.target.x - this.position.x);
                    this.velocity.z = Geometry.toUnit(this.target.z - this.position.z);
                    this.acceleration.z = Geometry.toDrag(this.target.z - this.position.z);
                }
            } else {
                // flat shot: no vertical speed
                this.velocity.x = (this.target.x - this.position.x) * pwr / targetDistance;
                this.velocity.y = 0f;
                this.velocity.z = (this.target.z - this.position.z) * pwr / targetDistance;
            }
        }

        // step 3: apply shot state
        this.cooldown = defaultWait;
        if (applyCurve) {
            this.stateFlags = BitFlags.set(this.stateFlags, 16);
        }
        // Kind 1 aims at the hitter's own index, kind 3 at the teammate the loop chose, and kinds
        // 0 and 5 at aimLane; every lastPicks entry of the hitter's group gets the same value.
        // Kinds 2 and 4 leave hitIndex as it was. Kinds 3 and 4 set bit 64 for the drag-free path.
        if (shotKind != 0 && shotKind != 5) {
            if (shotKind == 1) {
                // hit index defaults to hitter
                int pick = this.hitIndex = hitter.unitIndex;
                for (int i = 0; i < this.boardLayout.groups[hitter.lane].lastPicks.length; ++i) {
                    this.boardLayout.groups[hitter.lane].lastPicks[i] = pick;
                }
            } else if (shotKind == 3) {
                this.stateFlags = BitFlags.set(this.stateFlags, 64);
                this.hitIndex = aimLane;
                for (int i = 0; i < this.boardLayout.groups[hitter.lane].lastPicks.length; ++i) {
                    this.boardLayout.groups[hitter.lane].lastPicks[i] = aimLane;
                }
            } else if (shotKind == 4) {
                this.stateFlags = BitFlags.set(this.stateFlags, 64);
            }
        } else {
            // aimLane is the hit index
            this.hitIndex = aimLane;
            for (int i = 0; i < this.boardLayout.groups[hitter.lane].lastPicks.length; ++i) {
                this.boardLayout.groups[hitter.lane].lastPicks[i] = aimLane;
            }
        }

        // Bit 64 must be set before this call, since simulateTrajectory reads it to choose the
        // drag-free integration.
        this.simulateTrajectory(this.position, this.velocity, this.acceleration);
        // When useRandomSounds is 1 the shot kind is ignored and one of kickSoundList plays.
        if (useRandomSounds == 1) {
            this.game.playSoundIfEnabled(kickSoundList[Geometry.randomBelow(kickSoundList.length)]);
        } else {
            // Indexes actionsByKind by shotKind, so kinds must stay within 0 to 5.
            this.game.playSoundIfEnabled(actionsByKind[shotKind]);
        }
    }
    /**
     * Hands the ball to receiver when the battle variant is nonzero and skipBoundsCheck is true,
     * or when ball and receiver both lie strictly inside x ±450 and z ±900; otherwise nothing
     * changes. && binds tighter than ||, so skipBoundsCheck only matters for nonzero variants.
     */
    public final void catchBall(Unit receiver, boolean skipBoundsCheck) {
        if (this.boardLayout.battle.variant != 0 && skipBoundsCheck || !(this.position.z >= 900f) && !(this.position.z <= -900f) && !(this.position.x <= -450f) && !(this.position.x >= 450f) && !(receiver.worldPos.z >= 900f) && !(receiver.worldPos.z <= -900f) && !(receiver.worldPos.x <= -450f) && !(receiver.worldPos.x >= 450f)) {
            this.stateFlags = BitFlags.clear(this.stateFlags, 1);
            this.acceleration.x = 0f;
            this.acceleration.z = 0f;
            // The receiver gets held bit 4 and restarted hold and action counters; draw's carry
            // cycle reads actionCount.
            receiver.stateFlags = BitFlags.set(receiver.stateFlags, 4);
            receiver.holdTicks = 0;
            receiver.actionCount = 0;
            this.stateFlags = BitFlags.set(this.stateFlags, 4);
            this.owner = receiver;
            // A previous owner on the same lane with a player id of 0 or more gets action 6
            // recorded, and a receiver with a player id of 0 or more gets action 7.
            if (this.previousOwner != null && this.previousOwner.lane == this.owner.lane && this.previousOwner.playerId >= 0) {
                this.game.players[this.previousOwner.playerId].recordAction(6);
            }
            if (receiver.playerId >= 0) {
                this.game.players[receiver.playerId].recordAction(7);
            }
            // Catching makes the ball ready at once: cooldown 0 and bit 8 set, bounce count
            // cleared, shot bits 16, 32 and 64 cleared, and no aimed unit.
            this.cooldown = 0;
            this.stateFlags = BitFlags.set(this.stateFlags, 8);
            this.bounceCount = 0;
            this.stateFlags = BitFlags.clear(this.stateFlags, 112);
            this.hitIndex = -1;
            this.boardLayout.battle.setTurn(receiver.lane);
            // The turn passes to the receiver's lane. The receiving group's cycle restarts when
            // there was no previous owner or when possession changed lanes.
            if (this.previousOwner == null) {
                this.boardLayout.groups[receiver.lane].resetCycle();
            } else if (this.owner.lane != this.previousOwner.lane) {
                this.boardLayout.groups[receiver.lane].resetCycle();
            }
        }
    }
    /**
     * Fills points from startPos by stepping the same drag and gravity rules update applies, so
     * points[k] is where update should put the ball k ticks after this call. It stops at the first
     * point at or below height 0, recording landing and landingIndex, then sets predicted and
     * resets pointStart. pointCount is the number of steps taken, or 299 if the path never lands.
     */
    public final void simulateTrajectory(Vector3 startPos, Vector3 startVel, Vector3 startAccel) {
        this.points[0].set(startPos);
        this.trajVelocity.set(startVel);
        this.trajGravity.y = startAccel.y;
        int tickCount = 0;
        float projectedY = startPos.y;
        float vy = startVel.y;
        float ay = startAccel.y;

        // First estimate of flight ticks: step y with the start gravity until it drops below 0, up
        // to 300 steps. With no gravity or no vertical speed it is taken as 100.
        if (ay != 0f && this.trajVelocity.y != 0f) {
            while (tickCount < 300) {
                ++tickCount;
                vy += ay;
                projectedY += vy;
                if (projectedY < 0f) {
                    break;
                }
            }
        } else {
            tickCount = 100;
        }
        // If the estimate ends at height 300 or above, twice vy/ay replaces it.
        if (projectedY >= 300f) {
            tickCount = Math.abs((int)(startVel.y / startAccel.y) * 2);
        }

        // drag ramps over the estimated flight time
        int decelFactor = tickCount * 100 / 100;
        int decelFactor2 = tickCount * 100 / 100;

        // flag 64: path without drag
        boolean isSmashShot = BitFlags.has(this.stateFlags, 64);

        // simulate trajectory
        int stepCount = 0;
        // The drag-free branch adds all three start acceleration components each step. The other
        // branch multiplies horizontal speed by the ramped factor and vertical speed by 0.995,
        // then adds gravity in y only.
        for (int i = 1; i < this.points.length; ++i) {
            if (isSmashShot) {
                this.trajVelocity.x += startAccel.x;
                this.trajVelocity.y += startAccel.y;
                this.trajVelocity.z += startAccel.z;
                this.points[i].x = this.points[i - 1].x + this.trajVelocity.x;
                this.points[i].y = this.points[i - 1].y + this.trajVelocity.y;
                this.points[i].z = this.points[i - 1].z + this.trajVelocity.z;
            } else {
                // regular shot: include drag simulation
                if (startAccel.y != 0f && this.trajVelocity.y != 0f) {
                    float p0;
                    float p1;
                    // The lighter gravities -0.25 and -0.35 ramp toward 0.96 and the rest toward
                    // 0.97; update picks its factors by the same gravity values.
                    if (startAccel.y == -0.25f || startAccel.y == -0.35f) {
                        p0 = Geometry.interpolate(stepCount, 0f, decelFactor2, 0.995f, 0.96f, true);
                        p1 = Geometry.interpolate(stepCount, 0f, decelFactor2, 0.995f, 0.96f, true);
                    } else {
                        p0 = Geometry.interpolate(stepCount, 0f, decelFactor, 0.995f, 0.97f, true);
                        p1 = Geometry.interpolate(stepCount, 0f, decelFactor, 0.995f, 0.97f, true);
                    }
                    this.trajVelocity.x = p0 * this.trajVelocity.x;
                    this.trajVelocity.y *= 0.995f;
                    this.trajVelocity.z = p1 * this.trajVelocity.z;
                } else {
                    // rolling: fixed deceleration
                    float p0 = Geometry.interpolate(i, 0f, 60f, 0.99f, 0.93f, true);
                    float p1 = Geometry.interpolate(i, 0f, 60f, 0.99f, 0.93f, true);
                    this.trajVelocity.x *= p0;
                    this.trajVelocity.z = p1 * this.trajVelocity.z;
                }

                // apply gravity and position update
                this.trajVelocity.y += this.trajGravity.y;
                this.points[i].x = this.points[i - 1].x + this.trajVelocity.x;
                this.points[i].y = this.points[i - 1].y + this.trajVelocity.y;
                this.points[i].z = this.points[i - 1].z + this.trajVelocity.z;
            }
            stepCount++;

            if (this.points[i].y <= 0f) {
                this.landing.set(this.points[i]);
                this.landingIndex = i;
                break;
            }
        }
        // predicted starts at the landing x and z. It is then moved to the first point of the
        // final descent at height 40 or less, searching back from just before landing to halfway.
        // With heights 55, 38, 20 and 5 at steps 10 to 13 and landing at 14, step 11 is picked.
        this.predicted.x=this.landing.x;
        this.predicted.z=this.landing.z;
        int landingIndx=-1;
        for(int i=this.landingIndex-1;i>=this.landingIndex/2;i--) {
            if(this.points[i].y <= 40f) landingIndx=i;
            else {
                if(landingIndx!=-1) break;
            }
        }
        if(landingIndx!=-1) this.predicted.set(this.points[landingIndx]);
        this.pointCount = stepCount;
        this.pointStart = 0;
    }
    /**
     * Acts only while the ball is held (bit 4). It clears the hold on both sides, moves owner to
     * previousOwner, starts the defaultWait cooldown with bit 8 off, marks the owner as its
     * group's selected unit and sets the turn to -1.
     */
    public final void release(Unit owner) {
        if (!BitFlags.has(this.stateFlags, 4)) {
            return;
        }
        owner.stateFlags = BitFlags.clear(owner.stateFlags, 4);
        owner.holdTicks = 0;
        this.stateFlags = BitFlags.clear(this.stateFlags, 4);
        this.previousOwner = this.owner;
        this.owner = null;
        this.cooldown = defaultWait;
        this.stateFlags = BitFlags.clear(this.stateFlags, 8);
        this.bounceCount = 0;
        this.boardLayout.groups[owner.lane].selectedIndex = owner.unitIndex;
        this.boardLayout.battle.setTurn(-1);

    }
    /**
     * Advances the ball one tick. It moves the ball by debug keys, by following the owner, or by
     * drag plus gravity; counts down the cooldown; bounces off the ground; and handles out of
     * bounds, posts, crossbar, goal frame and court exit. It then refreshes the screen projections
     * and returns false on every path.
     */
    public final boolean update() {
        // Both counters wrap before overflow; pointStart counts ticks since the last simulation,
        // which findPointIndex and the drag curves rely on.
        this.tick = (this.tick + 1) % Integer.MAX_VALUE;
        this.pointStart = (this.pointStart + 1) % Integer.MAX_VALUE;

        // pre-fetch shared values
        boolean isSmashShot = BitFlags.has(this.stateFlags, 64);
        // Saved before any movement, so the goal checks can tell which side of a post or bar the
        // ball came from.
        this.prevPosition.set(this.position);
        // Debug mode 1 moves the ball 10 units in x or z and 3 in y per held key and cancels its
        // motion, so it hangs where placed.
        if (ClientMain.debugMode == 1) {
            boolean upHeld = this.inputState.isHeld(InputState.KEY_UP);
            boolean downHeld = this.inputState.isHeld(InputState.KEY_DOWN);
            boolean leftHeld = this.inputState.isHeld(InputState.KEY_LEFT);
            boolean rightHeld = this.inputState.isHeld(InputState.KEY_RIGHT);
            boolean key7Held = this.inputState.isHeld(0x80);
            boolean key8Held = this.inputState.isHeld(0x100);
            if (upHeld) {
                this.position.z += 10f;
            }
            if (downHeld) {
                this.position.z += -10f;
            }
            if (leftHeld) {
                this.position.x += -10f;
            }
            if (rightHeld) {
                this.position.x += 10f;
            }
            if (key7Held) {
                this.position.y += 3f;
            }
            if (key8Held) {
                this.position.y += -3f;
            }
            this.velocity.set(0f, 0f, 0f);
            this.acceleration.set(0f, 0f, 0f);
        }
        // --- position / physics update ---
        if (this.owner != null) {
            // carried by player: follow owner position
            this.position.set(this.owner.worldPos);
        } else {
            // airborne physics
            boolean useConstantVel = this.acceleration.y == 0f || this.velocity.y == 0f || this.position.y <= 0f;

            // On the ground, or with no gravity or no vertical speed, horizontal speed decays by a
            // factor sliding from 0.99 to 0.93 over 60 ticks since the last simulation. Drag-free
            // shots (bit 64) keep their speed. Other flights ramp toward 0.96 or 0.97 over
            // landingIndex ticks. These rules must match simulateTrajectory, or the ball drifts
            // off its predicted points.
            if (useConstantVel) {
                // no vertical acceleration or ball on ground: apply flat deceleration
                float decelX = Geometry.interpolate(this.pointStart, 0f, 60f, 0.99f, 0.93f, true);
                float decelZ = Geometry.interpolate(this.pointStart, 0f, 60f, 0.99f, 0.93f, true);
                this.velocity.x *= decelX;
                this.velocity.z = decelZ * this.velocity.z;
            } else if (isSmashShot) {
                // no horizontal drag
            } else {
                // regular shot: horizontal drag ramps over the flight
                float decelX, decelZ;
                if (this.acceleration.y == -0.25f || this.acceleration.y == -0.35f) {
                    decelX = Geometry.interpolate(this.pointStart, 0f, this.landingIndex * 100 / 100, 0.995f, 0.96f, true);
                    decelZ = Geometry.interpolate(this.pointStart, 0f, this.landingIndex * 100 / 100, 0.995f, 0.96f, true);
                } else {
                    decelX = Geometry.interpolate(this.pointStart, 0f, this.landingIndex * 100 / 100, 0.995f, 0.97f, true);
                    decelZ = Geometry.interpolate(this.pointStart, 0f, this.landingIndex * 100 / 100, 0.995f, 0.97f, true);
                }
                this.velocity.x = decelX * this.velocity.x;
                this.velocity.y *= 0.995f;
                this.velocity.z = decelZ * this.velocity.z;
            }

            // always apply acceleration to velocity
            this.velocity.add(this.acceleration);
            // Acceleration is added to velocity before the move, which is the order planShot's
            // kind 5 height formula assumes.
            this.position.add(this.velocity);

            // update horizontal speed
            this.speed = (float)Math.sqrt(this.velocity.x * this.velocity.x + this.velocity.z * this.velocity.z);
        }

        // --- cooldown countdown ---
        if (this.cooldown >= 0 && --this.cooldown <= 0) {
            // Counting runs only while cooldown is 0 or more, so it stops at -1. A caught ball, at
            // cooldown 0, sets bit 8 again on the next update and then stops counting.
            this.stateFlags = BitFlags.set(this.stateFlags, 8);
        }

        // --- ground bounce ---
        if (this.position.y < 0f) {
            // Reflects the ball above ground and halves the vertical speed, with a 10% horizontal
            // loss. Below 0.3 the ball stops; otherwise the path is simulated again from here. An
            // impact at vy -4 leaves 2.0 and goes on; one at -0.5 leaves 0.25 and stops.
            ++this.bounceCount;
            this.position.y *= -1f;
            this.velocity.y = -this.velocity.y / 2f;
            this.velocity.x *= 0.9f;
            this.velocity.z *= 0.9f;
            this.acceleration.x = 0f;
            this.acceleration.z = 0f;

            if (this.velocity.y < 0.3f) {
                this.stop();
            } else {
                this.simulateTrajectory(this.position, this.velocity, this.acceleration);
            }

            // A bounce clears the aimed unit. Landing beyond x ±530 or z ±980 marks the ball out
            // with bit 1 and freezes it.
            this.hitIndex = -1;
            if (this.position.x < -530f || this.position.x > 530f ||
                    this.position.z > 980f || this.position.z < -980f) {
                this.stateFlags = BitFlags.set(this.stateFlags, 1);
                this.velocity.set(0f, 0f, 0f);
                this.acceleration.set(0f, 0f, 0f);
            }
        }

        // --- out-of-bounds detection (non-curve shots) ---
        if (!BitFlags.has(this.stateFlags, 16) && (this.position.x < -530f || this.position.x > 530f ||
                this.position.z > 980f || this.position.z < -980f)) {
            // The same out zone is checked on every tick, but only for shots without bit 16;
            // curved and kicked shots are judged against it only when they bounce.
            this.stateFlags = BitFlags.set(this.stateFlags, 1);
            this.velocity.set(0f, 0f, 0f);
            this.acceleration.set(0f, 0f, 0f);
        }

        // --- goal collision ---
        boolean hitPostOrBack = false;   // pushed off a goal post or the back of the goal
        boolean bouncedOffFrame = false;   // bounced back from the goal frame
        // Reset each tick and set to 0 or 1 only when the ball is inside a goal below the bar.
        this.nextPhase = 2;

        // Goal area beyond z ±900. Each post and bar test multiplies the plane's offsets from the
        // previous and current positions; a product of 0 or less means the plane was crossed or
        // touched this tick. The ball is then put one unit back on the side it came from. Post x
        // positions come from topMarkers and serve both ends.
        if (this.position.z > 900f || this.position.z < -900f) {
            // --- inner side of the posts ---
            if (this.position.y < 26f) {
                // Inner face of the left post, 11 units inside marker 0, below height 26.
                if ((StageMap.topMarkers[0].x + 11f - this.prevPosition.x) * (StageMap.topMarkers[0].x + 11f - this.position.x) <= 0f) {
                    if (this.prevPosition.x < StageMap.topMarkers[0].x + 11f) {
                        this.position.x = StageMap.topMarkers[0].x + 11f - 1f;
                    } else {
                        this.position.x = StageMap.topMarkers[0].x + 11f + 1f;
                    }
                    hitPostOrBack = true;
                }
                // Inner face of the right post, 11 units inside marker 2.
                if ((StageMap.topMarkers[2].x - 11f - this.prevPosition.x) * (StageMap.topMarkers[2].x - 11f - this.position.x) <= 0f) {
                    if (this.prevPosition.x > StageMap.topMarkers[2].x - 11f) {
                        this.position.x = StageMap.topMarkers[2].x - 11f + 1f;
                    } else {
                        this.position.x = StageMap.topMarkers[2].x - 11f - 1f;
                    }
                    hitPostOrBack = true;
                }
            }
            // between the posts
            boolean posReal = this.position.x >= StageMap.topMarkers[0].x + 11f && this.position.x <= StageMap.topMarkers[2].x - 11f;
            // True when the ball is between the inner post faces.
            if (posReal) {
                if (this.position.y < 26f) {
                    // --- back of the goal on the positive z side ---
                    if ((StageMap.bottomMarkers[2].z - 11f - this.prevPosition.z) * (StageMap.bottomMarkers[2].z - 11f - this.position.z) <= 0f) {
                        // The back nets sit 11 units inside marker 2's z at each end; crossing one
                        // puts the ball one unit in front of it.
                        this.position.z = StageMap.bottomMarkers[2].z - 11f - 1f;
                        hitPostOrBack = true;
                    }
                    // --- back of the goal on the negative z side ---
                    if ((StageMap.topMarkers[2].z + 11f - this.prevPosition.z) * (StageMap.topMarkers[2].z + 11f - this.position.z) <= 0f) {
                        this.position.z = StageMap.topMarkers[2].z + 11f + 1f;
                        hitPostOrBack = true;
                    }
                }
                // inside the goal depth
                boolean posPart = (this.position.z >= 900f && this.position.z <= StageMap.bottomMarkers[2].z - 11f) || (this.position.z <= -900f && this.position.z >= StageMap.topMarkers[2].z + 11f);
                // Inside the goal depth, crossing height 21 pushes the ball to 22 or 20 depending
                // on the side it came from. Below 21 the ball is in the goal, and nextPhase
                // records which end. In battle variant 0 outside debug, the battle mode becomes 8.
                if (posPart) {
                    // --- crossbar at height 21 ---
                    if ((21f - this.prevPosition.y) * (21f - this.position.y) <= 0f) {
                        if (this.prevPosition.y > 21f) {
                            this.position.y = 22f;
                        } else {
                            this.position.y = 20f;
                        }
                    }
                    if (this.position.y < 21f) {
                        this.nextPhase = this.position.z < 0f ? 0 : 1;
                    }
                    if (this.boardLayout.battle.variant == 0 && this.position.y < 21f && ClientMain.debugMode == 0) {
                        this.boardLayout.battle.setMode(8);
                    }
                }
            }

            // Below height 21, the outer post faces, 11 units outside the markers, block the ball
            // from the side.
            if (this.position.y < 21f) {
                // --- outer side of the posts ---
                if ((StageMap.topMarkers[0].x - 11f - this.prevPosition.x) * (StageMap.topMarkers[0].x - 11f - this.position.x) <= 0f) {
                    if (this.prevPosition.x < StageMap.topMarkers[0].x - 11f) {
                        this.position.x = StageMap.topMarkers[0].x - 11f - 1f;
                    } else {
                        this.position.x = StageMap.topMarkers[0].x - 11f + 1f;
                    }
                }
                if ((StageMap.topMarkers[2].x + 11f - this.prevPosition.x) * (StageMap.topMarkers[2].x + 11f - this.position.x) <= 0f) {
                    if (this.prevPosition.x > StageMap.topMarkers[2].x + 11f) {
                        this.position.x = StageMap.topMarkers[2].x + 11f + 1f;
                    } else {
                        this.position.x = StageMap.topMarkers[2].x + 11f - 1f;
                    }
                }
            }

            // isAtLeftWall is true outside the outer post faces on either side.
            boolean isAtLeftWall = this.position.x <= StageMap.topMarkers[0].x - 11f || this.position.x >= StageMap.topMarkers[2].x + 11f;
            boolean prevInside = this.prevPosition.z <= 900f && this.prevPosition.z >= -900f;
            // ball hit the goal frame from the court: bounce it back in
            if (prevInside && (!posReal && !isAtLeftWall && this.position.y < 21f || posReal && this.position.y >= 21f && this.position.y < 32f) && this.boardLayout.battle.variant == 0) {
                // Applies in variant 0 to a ball that was on the court last tick and now hits
                // either the frame beside the posts below 21 or the bar between 21 and 32 between
                // the posts. The ball is reflected back across the goal line and clamped to ±899.
                // It keeps a quarter of its horizontal speed with z reversed, is re-simulated and
                // plays sound 6. At z 905: 900 + (900 - 905) = 895.
                if (this.position.z > 0f) {
                    this.position.z = 900f + (900f - this.position.z);
                    this.position.z = GameController.min((int)this.position.z, 899);
                } else {
                    this.position.z = -900f + (-900f - this.position.z);
                    this.position.z = GameController.atLeast((int)this.position.z, -899);
                }
                this.velocity.x = this.velocity.x * 25f / 100f;
                this.velocity.z = -this.velocity.z * 25f / 100f;
                this.clampBounce();
                this.simulateTrajectory(this.position, this.velocity, this.acceleration);
                this.hitIndex = -1;
                // Mask 96 drops bits 32 and 64, so the rebound uses the dragged path.
                this.stateFlags = BitFlags.clear(this.stateFlags, 96);
                this.game.playSoundIfEnabled(6);
                bouncedOffFrame=true;
            }
        }

        // A post or net contact keeps 90% of vertical speed and gravity, but gravity is held no
        // weaker than -0.1.
        if (hitPostOrBack) {
            this.velocity.y*=0.9f;
            this.acceleration.y*=0.9f;
            if(this.acceleration.y > -0.1f) this.acceleration.y=-0.1f;
        }

        // --- leaving the court ---
        if (this.boardLayout.battle.variant == 0 && ClientMain.debugMode == 0) {
            boolean leftCourt = false;
            if (this.position.x < -450f) {
                if (ClientMain.bounceWalls == 1) {
                    this.position.x = -450f + (-450f - this.position.x);
                    this.velocity.x *= -1f;
                } else {
                    this.bounce.set(this.position);
                }
                leftCourt = true;
            }
            if (this.position.x > 450f) {
                if (ClientMain.bounceWalls == 1) {
                    this.position.x = 450f + (450f - this.position.x);
                    this.velocity.x *= -1f;
                } else {
                    this.bounce.set(this.position);
                }
                leftCourt = true;
            }
            if (this.position.z > 900f) {
                if (ClientMain.bounceWalls == 1) {
                    this.position.z = 900f + (900f - this.position.z);
                    this.velocity.z *= -1f;
                } else {
                    this.bounce.set(this.position);
                }
                leftCourt = true;
            }
            if (this.position.z < -900f) {
                if (ClientMain.bounceWalls == 1) {
                    this.position.z = -900f + (-900f - this.position.z);
                    this.velocity.z *= -1f;
                } else {
                    this.bounce.set(this.position);
                }
                leftCourt = true;
            }
            // bouncedOffFrame skips the exit handling on a tick where the goal frame already bounced the ball
            // back, and nextPhase one where the ball went into a goal (phase 8 stays, no restart).
            if (leftCourt && !bouncedOffFrame && this.nextPhase == 2 && ClientMain.debugMode != 1) {
                // With walls, the path is re-simulated from the mirrored position. Otherwise an
                // exit past a goal line picks mode 4 or 5 from its end and the previous owner's
                // lane, and any other exit gives mode 3. At z 950 after a lane 1 touch, dir 1
                // times 1 gives mode 5; after a lane 0 touch or with no previous owner, it gives
                // mode 4.
                if (ClientMain.bounceWalls == 1) {
                    this.clampBounce();
                    this.simulateTrajectory(this.position, this.velocity, this.acceleration);
                    this.hitIndex = -1;
                } else if (this.bounce.z < -900f || this.bounce.z > 900f) {
                    int dir = this.bounce.z > 900f ? 1 : -1;
                    boolean isTeam2 = this.previousOwner != null && this.previousOwner.lane == 1;
                    int action;
                    if (dir * (isTeam2 ? 1 : -1) == -1) {
                        action = 4;
                    } else {
                        action = 5;
                    }
                    this.boardLayout.battle.setMode(action);
                } else {
                    this.boardLayout.battle.setMode(3);
                }
            }
        }
        // --- screen projection / render state ---
        GameCamera.worldToTile(this.position, this.screenCoords);
        GameCamera.worldToScreen(this.position, this.screenPos);
        // Only x and z are copied, so screenPosF and draw's fieldPos use lastPosition's own y,
        // giving the ball's ground projection.
        this.lastPosition.x = this.position.x;
        this.lastPosition.z = this.position.z;
        GameCamera.worldToScreen(this.lastPosition, this.screenPosF);
        return false;
    }
    /**
     * Queues the ball's two render records for this frame, and draws nothing while bit 1 marks the
     * ball out. While held in variant 0, the ball snaps to its owner, swings by a carry offset,
     * and animates faster as the owner's step length grows.
     */
    public final void draw() {
        if(BitFlags.has(this.stateFlags, 1)) return;
        GameCamera.worldToScreenCell(this.position,this.shadowPos);
        GameCamera.worldToScreenCell(this.lastPosition,this.fieldPos);
        int nY=this.fieldPos[1];
        int stateFlags=this.stateFlags;
        // A free ball's frame alternates every 6 ticks: ticks 0 to 5 give 0, and ticks 6 to 11
        // give 1.
        int frameRef=this.tick%12/6;
        if(this.owner!=null && this.boardLayout.battle.variant==0){
            this.position.set(this.owner.worldPos);
            this.ballType=this.owner.facing;
            // The owner's step length, read from 0 to 10 onto 0 to 100, selects between the slow
            // and fast offset pairs.
            float totalMovement=Geometry.interpolate((float)Math.sqrt(this.owner.stepVector.x * this.owner.stepVector.x + this.owner.stepVector.z * this.owner.stepVector.z),0f,10f,0f,100f,true);
            int ntipVectorX1=(int)Geometry.interpolate(totalMovement,0f,100f,velocityTable[this.ballType][0][0],velocityTable[this.ballType][1][0],true);
            int ntipVectorX2=(int)Geometry.interpolate(totalMovement,0f,100f,velocityTable[this.ballType][2][0],velocityTable[this.ballType][3][0],true);
            int ntipVectorY1=(int)Geometry.interpolate(totalMovement,0f,100f,velocityTable[this.ballType][0][1],velocityTable[this.ballType][1][1],true);
            int ntipVectorY2=(int)Geometry.interpolate(totalMovement,0f,100f,velocityTable[this.ballType][2][1],velocityTable[this.ballType][3][1],true);
            // carryStep runs 0 to 15 with the owner's actions. |carryStep - 8| goes from 8 down to
            // 0 and back, blending the two offset pairs so the ball swings once per cycle.
            int carryStep=this.owner.actionCount%16;
            int ntipVectorX=Geometry.interpolate(Math.abs(carryStep-8),8,0,ntipVectorX1,ntipVectorX2,true);
            int ntipVectorY=Geometry.interpolate(Math.abs(carryStep-8),8,0,ntipVectorY1,ntipVectorY2,true);
            Math.sqrt((this.lastSpriteOffset[0]-ntipVectorX) * (this.lastSpriteOffset[0]-ntipVectorX) + (this.lastSpriteOffset[1]-ntipVectorY) * (this.lastSpriteOffset[1]-ntipVectorY));
            this.lastSpriteOffset[0]=ntipVectorX;this.lastSpriteOffset[1]=ntipVectorY;
            this.shadowPos[0]+=ntipVectorX;this.shadowPos[1]+=ntipVectorY;
            this.fieldPos[0]+=ntipVectorX;this.fieldPos[1]=ntipVectorY+this.fieldPos[1];
            // animSpeed is re-read only at the start of a carry cycle or when unset, so it changes
            // only between cycles. A step length of 0 gives 8 ticks per frame and full length
            // gives 2. frameRef then cycles 0 to 3; with animSpeed 2 it is tick % 8 / 2.
            if(this.animSpeed==0 || carryStep==0){
                this.animSpeed=(int)Geometry.interpolate(totalMovement,0f,100f,8f,2f,true);
            }
            frameRef=this.tick%(this.animSpeed*4)/this.animSpeed;
            nY=this.shadowPos[1];
        }
        // Battle variants 1 to 5 use frame 0.
        int ballFrame=(this.boardLayout.battle.variant!=1 && this.boardLayout.battle.variant!=2 && this.boardLayout.battle.variant!=3 && this.boardLayout.battle.variant!=4 && this.boardLayout.battle.variant!=5)?frameRef:0;
        // In variant 3, a held ball is shifted by its facing's pivot offset and nY moves by 3.
        if(this.boardLayout.battle.variant==3 && this.owner!=null){
            this.shadowPos[0]+=pivotOffsets[this.owner.facing][0];
            this.shadowPos[1]+=pivotOffsets[this.owner.facing][1];
            nY+=3;
        }
        int offX;
        int offY;
        if(this.owner!=null){
            // In owner mode 14, the offset row is chosen by lane and facing. Facing 3 gives row 0
            // and facing 1 gives row 2. Row 1 comes from facing 0 on lane 0 and facing 2 on lane
            // 1; any other facing keeps row 0. Outside mode 14, nY moves by one according to
            // facing, with no offset.
            if(this.owner.mode==14){
                // hand offset for the owner's facing
                nY=(this.owner.lane==0)?nY-1:nY+1;
                int offsetRow=0;
                if(this.owner.lane==0){
                    if(this.owner.facing==3){
                        offsetRow=0;
                    }else if(this.owner.facing==0){
                        offsetRow=1;
                    }else if(this.owner.facing==1){
                        offsetRow=2;
                    }
                }else if(this.owner.facing==3){
                    offsetRow=0;
                }else if(this.owner.facing==2){
                    offsetRow=1;
                }else if(this.owner.facing==1){
                    offsetRow=2;
                }
                offX=hitOffsets[this.owner.lane][offsetRow][0];
                offY=hitOffsets[this.owner.lane][offsetRow][1];
            }else if(this.owner.facing!=0 && this.owner.facing!=3){
                nY++;
                offY=0;
                offX=0;
            }else{
                nY--;
                offY=0;
                offX=0;
            }
        }else{
            offY=0;
            offX=0;
        }

        // The record with first argument 8 uses fieldPos, from lastPosition, and is skipped for a
        // held ball in variant 3. The record with 9 uses shadowPos, from position, plus the offset
        // and ballFrame. Both get nY as their third argument.
        if(this.boardLayout.battle.variant!=3 || this.owner==null) this.game.addRecord(8,0,nY,2,0,
                4,this.fieldPos[0],this.fieldPos[1]+1,0);
        this.game.addRecord(9,0,nY,2,0,ballFrame,
                this.shadowPos[0]+offX,this.shadowPos[1]+offY,0);
    }
    /**
     * Within 360 units of x 0, z 900 (lane 0) or x 0, z -900 (lane 1), the hitter takes an aimed
     * spike, and a flash is queued halfway between hitter and ball on screen. Elsewhere the ball
     * is kicked in a random direction, with a speed derived from its current velocity. Both paths
     * set bit 16 and play a kick sound, the near one after aimAtTarget's own sound.
     */
    public final void randomKick(Unit hitter) {
        float fCtrlD;
        {
            Unit lp = hitter;
            float fstD = lp.lane == 0 ? (float)Math.sqrt(lp.worldPos.x * lp.worldPos.x + (lp.worldPos.z - 900f) * (lp.worldPos.z - 900f)) : (float)Math.sqrt(lp.worldPos.x * lp.worldPos.x + (lp.worldPos.z - -900f) * (lp.worldPos.z - -900f));
            if (fstD < 360f) {
                this.aimAtTarget(hitter, 1);
                this.game.queueFlash((hitter.position[0] + this.screenPos[0]) / 2, (hitter.position[1] + this.screenPos[1]) / 2);
            }
            else {
                // Speed is the sum of squared velocity components divided by 3, capped at 15:
                // velocity (3,0,0) gives 3, and (6,0,3) gives 15.
                fCtrlD = Math.abs(this.velocity.x * this.velocity.x + this.velocity.y * this.velocity.y + this.velocity.z * this.velocity.z) / 3.0f;
                float maxD = 15f;
                if (fCtrlD > maxD) {
                    fCtrlD = maxD;
                }
                this.acceleration.y = -0.6f;
                // Heading is 50 to 129 degrees and elevation 10 to 39, and the horizontal part is
                // cos(elevation) times speed. Lane 0 sends the ball toward positive z. Lane 1 uses
                // 360 minus the heading, which keeps x and flips z.
                int nA1 = Geometry.randomBelow(80) + 50;
                int frontA = Geometry.randomBelow(30) + 10;
                float fVal = Geometry.cosDegrees(frontA) * fCtrlD;
                if(hitter.lane==0){
                    this.velocity.x = Geometry.cosDegrees(nA1) * fVal;
                    this.velocity.y = fCtrlD*Geometry.sinDegrees(frontA);
                    this.velocity.z = Geometry.sinDegrees(nA1) * fVal;
                }else{
                    int na2=-nA1+360;
                    this.velocity.x = Geometry.cosDegrees(na2) * fVal;
                    this.velocity.y = fCtrlD*Geometry.sinDegrees(frontA);
                    this.velocity.z = Geometry.sinDegrees(na2) * fVal;
                }
                this.simulateTrajectory(this.position, this.velocity, this.acceleration);
            }
        }
        this.stateFlags = BitFlags.set(this.stateFlags, 16);
        if (useRandomSounds == 1) {
            this.game.playSoundIfEnabled(kickSoundList[Geometry.randomBelow(kickSoundList.length)]);
        } else {
            this.game.playSoundIfEnabled(kickAction);
        }
    }
    /**
     * Halts the ball where it is and clears shot bits 16, 32 and 64 and the aimed unit; position
     * and ownership are left unchanged.
     */
    public final void stop() {
        this.velocity.set(0f, 0f, 0f);
        this.acceleration.set(0f, 0f, 0f);
        this.stateFlags = BitFlags.clear(this.stateFlags, 112);
        this.hitIndex = -1;
    }
    /**
     * True while the ball is above ground and moving toward negative z for lane 0, or toward
     * positive z for lane 1.
     */
    public final boolean isDescending(Unit unit) {
        if (unit.lane == 0) {
            return this.position.y > 0f && this.velocity.z < 0f;
        }
        return this.position.y > 0f && this.velocity.z > 0f;
    }
    /**
     * Ticks until the ball's z reaches the marker line, topMarkers for lane 0 and bottomMarkers
     * for lane 1, at its current z speed without drag. Returns -1 when z speed is 0 and a negative
     * count when moving away. From z -600 at -10 per tick toward -900, the result is 30.
     */
    public int framesUntilGround(Unit unit) {
        if (this.velocity.z == 0.0f) return -1;
        if (unit.lane == 0) {
            return (int)((StageMap.topMarkers[0].z - this.position.z) / this.velocity.z);
        }
        return (int)((StageMap.bottomMarkers[0].z - this.position.z) / this.velocity.z);
    }

}

/*
 * Drives one unit's behaviour in a ball-game arena through a queue of int-array actions, where
 * element 0 picks the action and the rest are its arguments. Each tick advances two counters, lets
 * runQueue handle entries from the head until one needs more time, then projects the world
 * position to the screen. Handlers both change the unit and queue follow-up entries, so behaviours
 * such as line-up, lap, jump-and-hit and corner patrol chain into loops. The unit shares the
 * arena's ball list, waypoints, timer and playerUnits list with other units. initialize or
 * readState must run before tick, and writeState writes fields in the exact order readState reads
 * them.
 */
package app.formation;

import app.model.Player;
import app.form.GameForm;
import game.GameController;
import kairo.android.engine.math.Vector3;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;
import kairo.android.ui.InputState;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

public final class BattleUnit
extends Unit {
    /**
     * Flight lengths in ticks for a ball sent to a spot: the row is the spot chosen last time,
     * carried in the queued entry, and the column is the spot chosen now.
     */
    public static final int[][] frameSizes = new int[][]{{20, 24, 16}, {24, 20, 16}, {16, 16, 10}};
    /**
     * Ball destinations per spot: x is an offset from the unit's x, while y is used as an absolute
     * height.
     */
    public static final Vector3[] spawnOffsets = new Vector3[]{new Vector3(-10.0f, 7.0f, 0.0f), new Vector3(10.0f, 7.0f, 0.0f), new Vector3(0.0f, 22.0f, 0.0f)};
    /**
     * Four lap segments, each with two x/z offsets around an arena waypoint; the player's rating
     * picks between the pair. The angle is a quarter turn of π/2, so the second offset of segments
     * 1 and 3 is about (±14.14, 0, −14.14).
     */
    public static final Vector3[][] pathWaypoints = new Vector3[][]{{new Vector3(-20.0f, 0.0f, 0.0f), new Vector3(-20.0f, 0.0f, 0.0f)}, {new Vector3(-20.0f, 0.0f, -40.0f), new Vector3(-20.0f * (float)Math.cos(0.7853981633974483), 0.0f, -40.0f * (float)Math.sin(0.7853981633974483) / 2.0f)}, {new Vector3(0.0f, 0.0f, -40.0f), new Vector3(0.0f, 0.0f, -20.0f)}, {new Vector3(20.0f, 0.0f, -40.0f), new Vector3(20.0f * (float)Math.cos(0.7853981633974483), 0.0f, -40.0f * (float)Math.sin(0.7853981633974483) / 2.0f)}};
    public static int[] scratchInts = new int[5];
    /**
     * Five values per unit. Index 0 holds the unit index and serves as its identity in draw
     * records and when matching a carried ball; index 1's parity adds a pause before a pass; index
     * 4 shapes throw and retreat positions.
     */
    public int[] attributes;
    /**
     * Values of attributes 1–4 from before the last setAttributes call.
     */
    public int[] savedAttributes;
    public int rangeBonus;
    public int speedBonus;
    /**
     * The arena supplies balls, waypoints, bounds, the shared timer and the playerUnits line;
     * every handler that uses it dereferences it without a check, apart from the arena.phase
     * tests.
     */
    public Stage arena;
    /**
     * Which arena waypoint the lap is heading for; the lap ends once it reaches 4.
     */
    public int waypointIndex;
    /**
     * Which pathWaypoints segment of the current waypoint is the target, cycling from 0 to
     * pathWaypoints.length − 1.
     */
    public int segmentIndex;
    /**
     * Static scratch for screen cells, shared by every BattleUnit, so its contents hold only until
     * the next draw call of any unit.
     */
    private static int[] cellPos = new int[2];
    private static int[] cellPosAlt = new int[2];

    public BattleUnit(int n) {
        super(n);
    }

    public static void chooseAction() {
    }

    // Works through the queued actions in order; stops at the first one that is still in progress.
    @Override
    public final boolean runQueue() {
        // Each pass reads the head entry again; a branch that finishes removes the head and
        // continues to the next entry in the same tick, while one that returns false leaves the
        // head in place for the next tick.
        while (this.actionQueue.size() > 0) {
            // queueState is 1 while an entry is handled; the finally block sets it to −1 again,
            // also when a branch returns or throws.
            this.queueState = 1;
            try {
                int[] action = this.currentAction();
                int type = action[0];
                // Countdown wait. With action[1] = 3 the entry returns on the first two calls
                // (3→2, 2→1) and on the third reaches 0, is removed, and the next entry runs in
                // that same tick. A count of 0 or less is removed on its first call without
                // blocking. When action[2] is 1, flag 1 is set on every call, and the draw methods
                // skip the unit while that flag is set.
                if (type == 1) {
                    if (action[2] == 1) {
                        this.stateFlags = BitFlags.set(this.stateFlags, 1);
                    }
                    action[1]--;
                    if (action[1] <= 0) {
                        this.actionQueue.removeElementAt(0);
                        continue;
                    }
                    return false;
                }
                if (type == 2) {
                    this.setRespawnTimer(action[1]);
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Switching mode restarts both modeTick and actionTick from 0, so the tick-based
                // motion below measures time from this switch.
                if (type == 3) {
                    this.mode = action[1];
                    this.modeTick = 0;
                    this.actionTick = 0;
                    this.stateFlags = BitFlags.set(this.stateFlags, 2);
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                if (type == 4) {
                    this.facing = action[1];
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Type 5 replaces the whole flag word, whereas types 6 and 7 set or clear only the
                // bits given in action[1].
                if (type == 5) {
                    this.stateFlags = action[1];
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                if (type == 6) {
                    this.stateFlags = BitFlags.set(this.stateFlags, action[1]);
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                if (type == 7) {
                    this.stateFlags = BitFlags.clear(this.stateFlags, action[1]);
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Jump along a precomputed path. Horizontal motion runs at full velocity until
                // modeTick reaches dashDistances[0] and at a third of it afterwards, measured from
                // launchPos.
                if (type == 9) {
                    if (this.modeTick < Unit.dashDistances[0]) {
                        this.worldPos.x = this.launchPos.x + this.velocityVec.x * (float)this.modeTick;
                        this.worldPos.z = this.launchPos.z + this.velocityVec.z * (float)this.modeTick;
                        // Height is the sum of per-tick velocities vy+g, vy+2g, …, which is vy·t +
                        // g·t(t+1)/2; with vy = 3 and g = −1, t = 2 gives 6 − 3 = 3.
                        this.worldPos.y = this.velocityVec.y * (float)this.modeTick + this.gravity * (float)this.modeTick * (float)(this.modeTick + 1) / 2.0f;
                    } else {
                        // The distance covered at full speed up to dashDistances[0] is kept and
                        // only the remainder is slowed, so the x/z path has no jump at the
                        // switch-over.
                        this.worldPos.x = this.launchPos.x + this.velocityVec.x * (float)Unit.dashDistances[0] + this.velocityVec.x / 3.0f * (float)(this.modeTick - Unit.dashDistances[0]);
                        this.worldPos.z = this.launchPos.z + this.velocityVec.z * (float)Unit.dashDistances[0] + this.velocityVec.z / 3.0f * (float)(this.modeTick - Unit.dashDistances[0]);
                        this.worldPos.y = this.velocityVec.y * (float)this.modeTick + this.gravity * (float)this.modeTick * (float)(this.modeTick + 1) / 2.0f;
                        if (this.worldPos.y < 0.0f) {
                            this.worldPos.y = 0.0f;
                        }
                    }
                    // The entry ends once modeTick reaches the last dashDistances value; clearing
                    // flag 8 then marks the unit as no longer in the air.
                    if (this.modeTick < Unit.dashDistances[-1 + Unit.dashDistances.length]) {
                        return false;
                    }
                    this.stateFlags = BitFlags.clear(this.stateFlags, 8);
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Moves by velocityVec once per tick only while modeTick is below spikeCycle[0],
                // then stands until the last spikeCycle value before clearing flags 48.
                if (type == 10) {
                    if (this.modeTick < Unit.spikeCycle[0]) {
                        this.worldPos.x = this.worldPos.x + this.velocityVec.x;
                        this.worldPos.z = this.worldPos.z + this.velocityVec.z;
                    }
                    if (this.modeTick < Unit.spikeCycle[-1 + Unit.spikeCycle.length]) {
                        return false;
                    }
                    this.stateFlags = BitFlags.clear(this.stateFlags, 48);
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Vertical-only arc with the same summed-velocity formula as the jump; the ground
                // clamp is applied only on the final tick, before removal.
                if (type == 11) {
                    this.worldPos.y = this.velocityVec.y * (float)this.modeTick + this.gravity * (float)this.modeTick * (float)(this.modeTick + 1) / 2.0f;
                    if (this.modeTick >= Unit.kickCycle[-1 + Unit.kickCycle.length]) {
                        this.stateFlags = BitFlags.clear(this.stateFlags, 64);
                        if (this.worldPos.y < 0.0f) {
                            this.worldPos.y = 0.0f;
                        }
                        this.actionQueue.removeElementAt(0);
                        continue;
                    }
                    return false;
                }
                if (type == 12) {
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                if (type == 13) {
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Repeating bounce: step restarts every bounceCycle[1] ticks, and rise and fall
                // are derived for a height of 8 over half of bounceCycle[0]. This branch always
                // returns false and never removes its entry, so it holds the head of the queue
                // until the queue is cleared.
                if (type == 14) {
                    int step = this.modeTick % Unit.bounceCycle[1];
                    float rise = Geometry.linearStep(8.0f, Unit.bounceCycle[0] / 2);
                    float fall = Geometry.secondDifference(8.0f, Unit.bounceCycle[0] / 2);
                    // Same summed form as the jumps, (step+1)·step·fall/2 + rise·step, clamped to
                    // the ground.
                    this.worldPos.y = (float)(step + 1) * (fall * (float)step) / 2.0f + rise * (float)step;
                    if (this.worldPos.y < 0.0f) {
                        this.worldPos.y = 0.0f;
                    }
                    return false;
                }
                if (type == 15) {
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Walks towards targetPos until the unit's box overlaps the target box, both taken
                // from the world's coordinate set 5 and offset by their positions.
                if (type == 17) {
                    int[] box = this.world.copyCoords(0, 5);
                    int[] targetBox = this.world.copyCoords(1, 5);
                    if (Geometry.rectOverlaps(box[0] + this.worldPos.x, box[1] + this.worldPos.z, box[2], box[3], targetBox[0] + this.targetPos.x, targetBox[1] + this.targetPos.z, targetBox[2], targetBox[3])) {
                        this.actionQueue.removeElementAt(0);
                        continue;
                    }
                    int steps = 50;
                    boolean urgent = false;
                    // Outside arena phase 12, and whenever a unit has no arena, the step argument
                    // becomes 60 instead of 50 and the flag passed to steerTo is true.
                    if (this.arena != null && this.arena.phase != 12) {
                        steps = 60;
                        urgent = true;
                    }
                    this.steerTo(this.targetPos, -1, steps, urgent);
                    return false;
                }
                // Same as the walk above, but the target x/z comes from the entry; queueMoveTo
                // builds these entries.
                if (type == 18) {
                    this.targetPos.x = action[1];
                    this.targetPos.z = action[2];
                    int[] box = this.world.copyCoords(0, 5);
                    int[] targetBox = this.world.copyCoords(1, 5);
                    if (Geometry.rectOverlaps(box[0] + this.worldPos.x, box[1] + this.worldPos.z, box[2], box[3], targetBox[0] + this.targetPos.x, targetBox[1] + this.targetPos.z, targetBox[2], targetBox[3])) {
                        this.actionQueue.removeElementAt(0);
                        continue;
                    }
                    int steps = 50;
                    boolean urgent = false;
                    if (this.arena != null && this.arena.phase != 12) {
                        steps = 60;
                        urgent = true;
                    }
                    this.steerTo(this.targetPos, -1, steps, urgent);
                    return false;
                }
                // Sends the held ball away, queues a swing in mode 1 for the last lobCycle value,
                // returns to mode 0, then queues another receive entry (type 20), so a throw and a
                // catch alternate. An 8 % roll also queues a status update.
                if (type == 19) {
                    Ball ball = this.arena.selectBall(this);
                    ball.bounceOff(this);
                    ball.detach(this);
                    this.queueMode(1);
                    if (Geometry.randomBelow(100) < 8) {
                        this.queueStatusUpdate();
                    }
                    this.queueWait(Unit.lobCycle[-1 + Unit.lobCycle.length]);
                    this.queueMode(0);
                    this.scoreTarget();
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Waits until the ball has flag 8 set and its box, from coordinate set 1, overlaps
                // the unit's box from set 0, then takes the ball.
                if (type == 20) {
                    Ball ball = this.arena.selectBall(this);
                    if (!BitFlags.has(ball.stateFlags, 8)) {
                        return false;
                    }
                    int[] box = this.world.copyCoords(0, 0);
                    int[] ballBox = this.world.copyCoords(1, 1);
                    if (Geometry.rectOverlaps(box[0] + this.worldPos.x, box[1] + this.worldPos.z, box[2], box[3], ballBox[0] + ball.position.x, ballBox[1] + ball.position.z, ballBox[2], ballBox[3])) {
                        ball.attachTo(this);
                        // With 10 % chance the catch fails: the ball is dropped with double
                        // cooldown and speed 7 at a random heading and a pitch of 10–29°. The unit
                        // waits 14 ticks, chases it (type 21), moves to the retreat spot and waits
                        // 1 + 2·attributes[4] ticks.
                        if (Geometry.randomBelow(100) < 10) {
                            ball.detach(this);
                            ball.cooldown = 2 * ball.cooldown;
                            int heading = Geometry.randomBelow(360);
                            int pitch = Geometry.randomBelow(20) + 10;
                            float vy = 7.0f * Geometry.sinDegrees(pitch);
                            float vx = 7.0f * Geometry.cosDegrees(pitch) * Geometry.cosDegrees(heading);
                            float horizontal = Geometry.cosDegrees(pitch) * 7.0f;
                            float vz = horizontal * Geometry.sinDegrees(heading);
                            ball.velocity.set(vx, vy, vz);
                            ball.acceleration.set(0.0f, -0.45f, 0.0f);
                            this.queueWait(14);
                            this.enqueue(new int[]{21});
                            // The value 10 + 80·attributes[4] is passed with 0..99 as its range
                            // and the arena's left and right edges as the target range;
                            // attributes[4] of 0 gives 10 and 1 gives 90.
                            float targetX = Geometry.interpolate(10 + 80 * this.attributes[4], 0.0f, 99.0f, this.arena.origin.x - this.arena.width / 2.0f, this.arena.origin.x + this.arena.width / 2.0f, true);
                            this.queueMoveTo((int)targetX, (int)this.arena.origin.z);
                            this.queueWait(1 + 2 * this.attributes[4]);
                        }
                        this.queueWait(Geometry.randomBelow(10) + 4);
                        this.planDefence();
                        this.actionQueue.removeElementAt(0);
                        continue;
                    }
                    return false;
                }
                // Chases the ball until their boxes overlap, but takes it only when the ball also
                // has flag 8; otherwise it waits on the spot without moving closer.
                if (type == 21) {
                    Ball ball = this.arena.selectBall(this);
                    int[] box = this.world.copyCoords(0, 0);
                    int[] ballBox = this.world.copyCoords(1, 1);
                    if (Geometry.rectOverlaps(box[0] + this.worldPos.x, box[1] + this.worldPos.z, box[2], box[3], ballBox[0] + ball.position.x, ballBox[1] + ball.position.z, ballBox[2], ballBox[3])) {
                        if (!BitFlags.has(ball.stateFlags, 8)) return false;
                        ball.attachTo(this);
                        this.actionQueue.removeElementAt(0);
                        continue;
                    }
                    this.moveTowards(ball.position, -1);
                    return false;
                }
                // Passes the held ball to one of three spots, with action[1] giving the previous
                // spot for the frameSizes lookup.
                if (type == 22) {
                    Ball ball = this.arena.selectBall(this);
                    // The spot is drawn first, then a 10 % roll replaces it with −1 (a miss); the
                    // 8 % status roll is tried only when no miss happened.
                    int spot = Geometry.randomBelow(3);
                    if (Geometry.randomBelow(100) < 10) {
                        spot = -1;
                    } else if (Geometry.randomBelow(100) < 8) {
                        this.queueStatusUpdate();
                    }
                    int frames = 10;
                    if (spot != -1) {
                        // The frame count fixes both the launch velocity and the queued waits
                        // below, so timing and flight stay consistent; a miss uses a flat 10.
                        frames = frameSizes[action[1]][spot];
                        // Launch velocity that lands the ball after the given frames, taking the
                        // height after n steps as vy·n + a·n(n+1)/2 with a = −0.45. With frames 20
                        // and start and target both at height 7, vy = 0 − 21·(−0.45)/2 = 4.725,
                        // and 4.725·20 − 0.45·20·21/2 = 0, so the ball ends at height 7.
                        float vy = (spawnOffsets[spot].y - ball.position.y) / (float)frames - (float)(frames + 1) * -0.45f / 2.0f;
                        float vx = (spawnOffsets[spot].x + this.worldPos.x - ball.position.x) / (float)frames;
                        ball.velocity.set(vx, vy, 0.0f);
                        ball.acceleration.set(0.0f, -0.45f, 0.0f);
                    } else {
                        int heading = Geometry.randomBelow(360);
                        int pitch = Geometry.randomBelow(60) - 45;
                        float vy = 7.0f * Geometry.sinDegrees(pitch);
                        float vx = 7.0f * Geometry.cosDegrees(pitch) * Geometry.cosDegrees(heading);
                        float horizontal = Geometry.cosDegrees(pitch) * 7.0f;
                        float vz = horizontal * Geometry.sinDegrees(heading);
                        ball.velocity.set(vx, vy, vz);
                        ball.acceleration.set(0.0f, -0.45f, 0.0f);
                    }
                    // Spots 0 and 1 queue a wait of frames − (lastLob − 1), then 2 or 1 ticks,
                    // then 5, then a swing in mode 1 lasting lastLob − 1 ticks; the next pass
                    // remembers this spot.
                    if (spot == 0) {
                        this.queueWait(frames - (-1 + Unit.lobCycle[-1 + Unit.lobCycle.length]));
                        this.queueWait(2);
                        this.queueWait(5);
                        this.queueMode(1);
                        this.queueWait(-1 + Unit.lobCycle[-1 + Unit.lobCycle.length]);
                        this.queueMode(0);
                        this.pushHistory(spot);
                    } else if (spot == 1) {
                        this.queueWait(frames - (-1 + Unit.lobCycle[-1 + Unit.lobCycle.length]));
                        this.queueWait(1);
                        this.queueWait(5);
                        this.queueMode(1);
                        this.queueWait(-1 + Unit.lobCycle[-1 + Unit.lobCycle.length]);
                        this.queueMode(0);
                        this.pushHistory(spot);
                    } else if (spot == 2) {
                        frames -= 14;
                        this.queueWait(frames + 5);
                        this.queueMode(2);
                        this.queueWait(14);
                        this.queueSetFlags(2);
                        this.pushHistory(spot);
                    } else if (spot == -1) {
                        this.stateFlags = BitFlags.clear(this.stateFlags, 131072);
                        ball.detach(this);
                        ball.cooldown = 2 * ball.cooldown;
                        this.queueWait(14);
                        this.enqueue(new int[]{23});
                        float targetX = Geometry.interpolate(30 + 40 * this.attributes[4], 0.0f, 99.0f, this.arena.origin.x - this.arena.width / 2.0f, this.arena.origin.x + this.arena.width / 2.0f, true);
                        this.queueMoveTo((int)targetX, (int)this.arena.origin.z);
                        this.queueSetFlags(131072);
                        this.queueWait(2);
                        this.pushHistory(0);
                    }
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                if (type == 23) {
                    Ball ball = this.arena.selectBall(this);
                    int[] box = this.world.copyCoords(0, 0);
                    int[] ballBox = this.world.copyCoords(1, 1);
                    if (Geometry.rectOverlaps(box[0] + this.worldPos.x, box[1] + this.worldPos.z, box[2], box[3], ballBox[0] + ball.position.x, ballBox[1] + ball.position.z, ballBox[2], ballBox[3])) {
                        if (!BitFlags.has(ball.stateFlags, 8)) return false;
                        ball.attachTo(this);
                        this.actionQueue.removeElementAt(0);
                        continue;
                    }
                    this.moveTowards(ball.position, -1);
                    return false;
                }
                // Carries the ball around a lap, aiming at the current arena waypoint plus an
                // offset from the current segment.
                if (type == 24) {
                    int rating = this.game.players[this.playerId].ratings[2];
                    // The player's third rating is passed with 0..1000 as its range and is used to
                    // select between the segment's two offsets, separately for x and z.
                    float offsetX = Geometry.interpolate(rating, 0.0f, 1000.0f, pathWaypoints[this.segmentIndex][0].x, pathWaypoints[this.segmentIndex][1].x, true);
                    float offsetZ = Geometry.interpolate(rating, 0.0f, 1000.0f, pathWaypoints[this.segmentIndex][0].z, pathWaypoints[this.segmentIndex][1].z, true);
                    this.targetPos.set(this.arena.waypoints[this.waypointIndex]);
                    this.targetPos.x += offsetX;
                    // Odd waypoints mirror the z offset, so the same negative table values land on
                    // the opposite side of alternate waypoints.
                    if (this.waypointIndex % 2 == 0) {
                        this.targetPos.z = offsetZ + this.targetPos.z;
                    } else {
                        this.targetPos.z = -offsetZ + this.targetPos.z;
                    }
                    int[] box = this.world.copyCoords(0, 5);
                    int[] targetBox = this.world.copyCoords(1, 5);
                    // On arrival the segment advances; after the fourth segment it wraps to 0 and
                    // the waypoint advances. The branch returns false without removing the entry,
                    // so the next tick aims at the new target.
                    if (Geometry.rectOverlaps(box[0] + this.worldPos.x, box[1] + this.worldPos.z, box[2], box[3], targetBox[0] + this.targetPos.x, targetBox[1] + this.targetPos.z, targetBox[2], targetBox[3])) {
                        this.segmentIndex = 1 + this.segmentIndex;
                        if (this.segmentIndex == pathWaypoints.length) {
                            this.segmentIndex = 0;
                            this.waypointIndex = 1 + this.waypointIndex;
                            // After waypoint 3 the lap is done: the ball is released with flag 1
                            // set, and the unit queues a status update, joins the line, walks past
                            // the last waypoint and back past the first, both 80 beyond the first
                            // waypoint's z, then queues a capture.
                            if (this.waypointIndex == 4) {
                                Ball ball = this.arena.selectBall(this);
                                ball.detach(this);
                                ball.stateFlags = BitFlags.set(ball.stateFlags, 1);
                                this.queueStatusUpdate();
                                this.queueJoinLine();
                                this.queueMoveTo((int)(this.arena.waypoints[-1 + this.arena.waypoints.length].x + 20.0f), (int)(80.0f + this.arena.waypoints[0].z));
                                this.queueMoveTo((int)(this.arena.waypoints[0].x - 20.0f), (int)(80.0f + this.arena.waypoints[0].z));
                                this.queueCapture();
                                this.actionQueue.removeElementAt(0);
                                continue;
                            }
                        }
                        return false;
                    }
                    this.moveTowards(this.targetPos, -1);
                    return false;
                }
                // Waits in a queue by waypoint 0, 20 behind in x and spaced 20 in z per place in
                // line.
                if (type == 25) {
                    // The place comes from playerUnits.indexOf; a unit not in the list gets −1 and
                    // stands 20 short of the first place.
                    int slot = this.arena.playerUnits.indexOf(this);
                    this.targetPos.set(this.arena.waypoints[0]);
                    this.targetPos.x -= 20.0f;
                    this.targetPos.z += 20.0f * (float)slot;
                    int[] box = this.world.copyCoords(0, 5);
                    int[] targetBox = this.world.copyCoords(1, 5);
                    if (!Geometry.rectOverlaps(box[0] + this.worldPos.x, box[1] + this.worldPos.z, box[2], box[3], targetBox[0] + this.targetPos.x, targetBox[1] + this.targetPos.z, targetBox[2], targetBox[3])) {
                        this.moveTowards(this.targetPos, -1);
                        return false;
                    }
                    this.facing = 2;
                    // Only the front unit acts, and only when the shared arena timer has run out;
                    // the others keep standing and facing 2.
                    if (slot != 0 || this.arena.timer > 0) {
                        return false;
                    }
                    Ball ball = this.arena.selectBall(this);
                    // No ball for this unit: runQueue returns true here, the only path where it
                    // does, leaving this entry at the head.
                    if (ball == null) {
                        return true;
                    }
                    ball.attachTo(this);
                    ball.stateFlags = BitFlags.clear(ball.stateFlags, 1);
                    // Leaving the line shifts every later unit one place forward, and the timer of
                    // 40 holds the next front unit until it runs out.
                    this.arena.playerUnits.removeElementAt(slot);
                    this.arena.timer = 40;
                    this.waypointIndex = 0;
                    this.segmentIndex = 0;
                    this.enqueue(new int[]{24});
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Adds the unit to the back of the arena line; the capture entry queued after it
                // relies on this to find its place.
                if (type == 26) {
                    this.arena.playerUnits.addElement(this);
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Sends the ball towards waypoint 2, swings, waits 6 ticks, then queues a status
                // update, a line entry (type 29, which also adds the unit to playerUnits) and an
                // overtake, so passing and lining up repeat.
                if (type == 27) {
                    Player[] players = this.game.players;
                    int team = this.playerId;
                    Ball ball = this.arena.selectBall(this);
                    ball.launch(this, this.arena.waypoints[2]);
                    ball.detach(this);
                    this.queueMode(1);
                    this.queueWait(Unit.lobCycle[-1 + Unit.lobCycle.length]);
                    this.queueMode(0);
                    this.queueWait(6);
                    this.queueStatusUpdate();
                    this.queueLeaveLine();
                    this.queueOvertake();
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Lines up along x behind waypoint 0, 20 per place; the front unit faces towards
                // waypoint 1 in z and the rest face 1.
                if (type == 28) {
                    int slot = this.arena.playerUnits.indexOf(this);
                    this.targetPos.set(this.arena.waypoints[0]);
                    this.targetPos.x -= 20.0f * (float)slot;
                    int[] box = this.world.copyCoords(0, 5);
                    int[] targetBox = this.world.copyCoords(1, 5);
                    if (!Geometry.rectOverlaps(box[0] + this.worldPos.x, box[1] + this.worldPos.z, box[2], box[3], targetBox[0] + this.targetPos.x, targetBox[1] + this.targetPos.z, targetBox[2], targetBox[3])) {
                        this.moveTowards(this.targetPos, -1);
                        return false;
                    }
                    this.facing = 1;
                    if (slot == 0) {
                        if (this.arena.waypoints[1].z > this.arena.waypoints[0].z) {
                            this.facing = 0;
                        } else {
                            this.facing = 2;
                        }
                    }
                    if (slot != 0 || this.arena.timer > 0) {
                        return false;
                    }
                    Ball ball = this.arena.selectBall(this);
                    ball.attachTo(this);
                    ball.stateFlags = BitFlags.clear(ball.stateFlags, 1);
                    this.arena.playerUnits.removeElementAt(slot);
                    this.arena.timer = 50;
                    int pause = 0;
                    // An odd attributes[1] adds 2 ticks before the 12-tick wait, so units with odd
                    // values pass slightly later; the timer of 50 spaces out the next front unit.
                    if (this.attributes[1] % 2 == 1) {
                        pause = 2;
                    }
                    this.queueMoveTo((int)this.arena.waypoints[1].x, (int)this.arena.waypoints[1].z);
                    this.queueWait(pause);
                    this.queueWait(12);
                    this.enqueue(new int[]{27});
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                if (type == 29) {
                    this.arena.playerUnits.addElement(this);
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Waits near waypoint 2 and watches for an incoming ball to jump at.
                if (type == 30) {
                    for (int i = 0; i < this.arena.balls.size(); i++) {
                        Ball ball = (Ball)this.arena.balls.elementAt(i);
                        if (ball.isApproaching(this)) {
                            int frames = ball.framesUntilGround(this);
                            // A jump starts only if the ball lands in fewer than half of
                            // dashDistances[0] ticks; with 12, that is 1 to 5 ticks, as 5·12/10 =
                            // 6 is excluded.
                            if (frames > 0 && frames < 5 * Unit.dashDistances[0] / 10) {
                                this.stateFlags = BitFlags.set(this.stateFlags, 8);
                                this.queueMode(14);
                                this.enqueue(new int[]{31});
                                this.launchPos.set(this.worldPos);
                                // Vertical speed and gravity are derived for a height of 10 over
                                // half of dashDistances[0], and vx covers the gap to the ball's
                                // launch x in that same half.
                                this.velocityVec.y = Geometry.linearStep(10.0f, Unit.dashDistances[0] / 2);
                                this.gravity = Geometry.secondDifference(10.0f, Unit.dashDistances[0] / 2);
                                this.velocityVec.x = (ball.launchPos.x - this.worldPos.x) / (float)(Unit.dashDistances[0] / 2);
                                this.velocityVec.z = 0.0f;
                                float speed = (float)Math.sqrt(this.velocityVec.x * this.velocityVec.x + this.velocityVec.z * this.velocityVec.z);
                                // Horizontal speed is capped at half of getAttrAc; with vx = 4 and
                                // a cap of 3, vx becomes 3.
                                float maxSpeed = Player.getAttrAc(this) / 2.0f;
                                if (speed > maxSpeed) {
                                    this.velocityVec.x = this.velocityVec.x * maxSpeed / speed;
                                    this.velocityVec.z = maxSpeed * this.velocityVec.z / speed;
                                }
                                // Below 1.5 the unit faces front, 2 or 0 depending on the arena
                                // variant; otherwise it faces 3 when moving to negative x and 1
                                // otherwise.
                                if (speed < 1.5f) {
                                    if (this.arena.config.variant == 2) {
                                        this.facing = 2;
                                    } else {
                                        this.facing = 0;
                                    }
                                } else if (this.velocityVec.x < 0.0f) {
                                    this.facing = 3;
                                } else {
                                    this.facing = 1;
                                }
                                // Only the first qualifying ball starts the jump. This entry is
                                // removed, but the method still returns false below, so the type
                                // 31 entry first runs on the next tick.
                                this.actionQueue.removeElementAt(0);
                                break;
                            }
                        }
                    }
                    // Without a jump, the unit walks to 30 off waypoint 2 in z, on the side set by
                    // the variant, and faces the court once there.
                    if (!BitFlags.has(this.stateFlags, 8)) {
                        int[] box = this.world.copyCoords(0, 5);
                        int[] targetBox = this.world.copyCoords(1, 5);
                        this.targetPos.set(this.arena.waypoints[2]);
                        if (this.arena.config.variant == 2) {
                            this.targetPos.z += -30.0f;
                        } else {
                            this.targetPos.z += 30.0f;
                        }
                        if (Geometry.rectOverlaps(box[0] + this.worldPos.x, box[1] + this.worldPos.z, box[2], box[3], targetBox[0] + this.targetPos.x, targetBox[1] + this.targetPos.z, targetBox[2], targetBox[3])) {
                            if (this.arena.config.variant == 2) {
                                this.facing = 2;
                                return false;
                            }
                            this.facing = 0;
                            return false;
                        }
                        this.moveTowards(this.targetPos, -1);
                    }
                    return false;
                }
                // Airborne hit. While flag 8 is set and flag 4 is not, any approaching ball whose
                // box overlaps the unit's box is handled by one of three equal random outcomes.
                if (type == 31) {
                    if (BitFlags.has(this.stateFlags, 8) && !BitFlags.has(this.stateFlags, 4)) {
                        for (int i = 0; i < this.arena.balls.size(); i++) {
                            Ball ball = (Ball)this.arena.balls.elementAt(i);
                            if (ball.isApproaching(this)) {
                                int[] box = this.world.copyCoords(0, 0);
                                int[] ballBox = this.world.copyCoords(1, 1);
                                if (Geometry.rectOverlaps(box[0] + this.worldPos.x, box[1] + this.worldPos.z, box[2], box[3], ballBox[0] + ball.position.x, ballBox[1] + ball.position.z, ballBox[2], ballBox[3]) && BitFlags.has(this.stateFlags, 8)) {
                                    // Outcome 2 stops and catches the ball. Outcome 1 is a strong
                                    // hit: heading within the half-circle chosen by lane, speed
                                    // 5–10, height 5–20. Outcome 0 is a soft hit towards the other
                                    // lane's side, 45°–134° within that half, speed 2.5–5, height
                                    // 2–10.
                                    int outcome = Geometry.randomBelow(3);
                                    if (outcome == 2) {
                                        ball.velocity.set(0.0f, 0.0f, 0.0f);
                                        ball.attachTo(this);
                                    } else if (outcome == 1) {
                                        // One roll sets both height and frame count, so higher
                                        // hits also take longer; attachTo followed by detach makes
                                        // this unit the last one touching the ball before it is
                                        // launched.
                                        int heading = Geometry.randomBelow(180) + 180 * this.lane;
                                        float speed = Geometry.interpolate(Geometry.randomBelow(100), 0.0f, 99.0f, 5.0f, 10.0f, true);
                                        int roll = Geometry.randomBelow(100);
                                        float height = Geometry.interpolate(roll, 0, 99, 5, 20, true);
                                        int frames = Geometry.interpolate(roll, 0, 99, 5, 10, true);
                                        ball.attachTo(this);
                                        ball.detach(this);
                                        ball.velocity.set(Geometry.cosDegrees(heading) * speed, 0.0f, Geometry.sinDegrees(heading) * speed);
                                        ball.velocity.y = Geometry.linearStep(height, frames);
                                        ball.acceleration.y = Geometry.secondDifference(height, frames);
                                    } else {
                                        int heading = Geometry.randomBelow(90) + 45 + 180 * (1 - this.lane);
                                        float speed = Geometry.interpolate(Geometry.randomBelow(100), 0.0f, 99.0f, 2.5f, 5.0f, true);
                                        int roll = Geometry.randomBelow(100);
                                        float height = Geometry.interpolate(roll, 0, 99, 2, 10, true);
                                        int frames = Geometry.interpolate(roll, 0, 99, 5, 10, true);
                                        ball.attachTo(this);
                                        ball.detach(this);
                                        ball.velocity.set(Geometry.cosDegrees(heading) * speed, 0.0f, Geometry.sinDegrees(heading) * speed);
                                        ball.velocity.y = Geometry.linearStep(height, frames);
                                        ball.acceleration.y = Geometry.secondDifference(height, frames);
                                    }
                                }
                            }
                        }
                    }
                    // Same jump path as type 9, computed from launchPos, velocityVec and gravity
                    // set when the jump started.
                    if (this.modeTick < Unit.dashDistances[0]) {
                        this.worldPos.x = this.launchPos.x + this.velocityVec.x * (float)this.modeTick;
                        this.worldPos.z = this.launchPos.z + this.velocityVec.z * (float)this.modeTick;
                        this.worldPos.y = this.velocityVec.y * (float)this.modeTick + this.gravity * (float)this.modeTick * (float)(this.modeTick + 1) / 2.0f;
                    } else {
                        this.worldPos.x = this.launchPos.x + this.velocityVec.x * (float)Unit.dashDistances[0] + this.velocityVec.x / 3.0f * (float)(this.modeTick - Unit.dashDistances[0]);
                        this.worldPos.z = this.launchPos.z + this.velocityVec.z * (float)Unit.dashDistances[0] + this.velocityVec.z / 3.0f * (float)(this.modeTick - Unit.dashDistances[0]);
                        this.worldPos.y = this.velocityVec.y * (float)this.modeTick + this.gravity * (float)this.modeTick * (float)(this.modeTick + 1) / 2.0f;
                        if (this.worldPos.y < 0.0f) {
                            this.worldPos.y = 0.0f;
                        }
                    }
                    Ball carried = null;
                    // If the unit holds a ball, the scan stops on the one attached to this unit.
                    // If nothing matches, carried is left at the last ball and not null.
                    if (BitFlags.has(this.stateFlags, 4)) {
                        for (int i = 0; i < this.arena.balls.size(); i++) {
                            carried = (Ball)this.arena.balls.elementAt(i);
                            if (carried.attached != null && carried.attached.attributes[0] == this.attributes[0]) {
                                break;
                            }
                        }
                    }
                    // At the end of the jump the unit queues a status update, releases any carried
                    // ball, lands, returns to mode 0 and queues another hunt, so watching and
                    // jumping repeat.
                    if (this.modeTick < Unit.dashDistances[-1 + Unit.dashDistances.length]) {
                        return false;
                    }
                    this.queueStatusUpdate();
                    if (carried != null) {
                        carried.detach(this);
                    }
                    this.stateFlags = BitFlags.clear(this.stateFlags, 8);
                    this.queueMode(0);
                    this.queueHunt();
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Sends the unit to the arena's border and then on a corner patrol; mode is set to
                // 10 on every tick of the walk.
                if (type == 32) {
                    int row;
                    int column;
                    this.mode = 10;
                    // Three columns and rows split at the arena edges: column 0 is at or left of
                    // the left edge, 2 at or right of the right edge, 1 strictly between; row 0 is
                    // at or above the top z edge and row 2 at or below the bottom one.
                    if (this.worldPos.x >= this.arena.origin.x + this.arena.width / 2.0f) {
                        column = 2;
                    } else if (this.worldPos.x > this.arena.origin.x - this.arena.width / 2.0f) {
                        column = 1;
                    } else {
                        column = 0;
                    }
                    if (this.worldPos.z >= this.arena.origin.z + this.arena.height / 2.0f) {
                        row = 0;
                    } else if (this.worldPos.z > this.arena.origin.z - this.arena.height / 2.0f) {
                        row = 1;
                    } else {
                        row = 2;
                    }
                    if (column == 0) {
                        this.targetPos.x = this.arena.origin.x - this.arena.width / 2.0f;
                    } else if (column == 1) {
                        this.targetPos.x = this.worldPos.x;
                    } else {
                        this.targetPos.x = this.arena.origin.x + this.arena.width / 2.0f;
                    }
                    if (row == 0) {
                        this.targetPos.z = this.arena.origin.z + this.arena.height / 2.0f;
                    } else if (row == 1) {
                        this.targetPos.z = this.worldPos.z;
                    } else {
                        this.targetPos.z = this.arena.origin.z - this.arena.height / 2.0f;
                    }
                    int[] box = this.world.copyCoords(0, 5);
                    int[] targetBox = this.world.copyCoords(1, 5);
                    if (!Geometry.rectOverlaps(box[0] + this.worldPos.x, box[1] + this.worldPos.z, box[2], box[3], targetBox[0] + this.targetPos.x, targetBox[1] + this.targetPos.z, targetBox[2], targetBox[3])) {
                        this.moveTowards(this.targetPos, -1);
                        return false;
                    }
                    // The target is the nearest point on the border, keeping the current
                    // coordinate in the middle band. A unit inside the arena (zone 4) targets its
                    // own position and overlaps at once.
                    int zone = 3 * row + column;
                    // Zones 1 and 2 pick the top edge (0), 0 and 3 the left (3), 6 and 7 the
                    // bottom (2), 5 and 8 the right (1), and zone 4 a random edge. For example, x
                    // past the right edge with z in the middle gives row 1, column 2, zone 5 and
                    // edge 1.
                    int edge = zone == 1 || zone == 2 ? 0 : (zone == 0 || zone == 3 ? 3 : (zone == 6 || zone == 7 ? 2 : (zone == 8 || zone == 5 ? 1 : Geometry.randomBelow(4))));
                    if (edge == 0) {
                        this.queueMoveTo((int)this.worldPos.x, (int)(this.arena.origin.z + this.arena.height / 2.0f));
                    } else if (edge == 1) {
                        this.queueMoveTo((int)(this.arena.origin.x + this.arena.width / 2.0f), (int)this.worldPos.z);
                    } else if (edge == 2) {
                        this.queueMoveTo((int)this.worldPos.x, (int)(this.arena.origin.z - this.arena.height / 2.0f));
                    } else if (edge == 3) {
                        this.queueMoveTo((int)(this.arena.origin.x - this.arena.width / 2.0f), (int)this.worldPos.z);
                    }
                    // Edge e leads to corner e: 0 is left-top, 1 right-top, 2 right-bottom, 3
                    // left-bottom.
                    this.queueMoveToCorner(edge);
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Walks to the given corner of the arena.
                if (type == 33) {
                    if (action[1] == 0) {
                        this.targetPos.x = this.arena.origin.x - this.arena.width / 2.0f;
                        this.targetPos.z = this.arena.origin.z + this.arena.height / 2.0f;
                    } else if (action[1] == 1) {
                        this.targetPos.x = this.arena.origin.x + this.arena.width / 2.0f;
                        this.targetPos.z = this.arena.origin.z + this.arena.height / 2.0f;
                    } else if (action[1] == 2) {
                        this.targetPos.x = this.arena.origin.x + this.arena.width / 2.0f;
                        this.targetPos.z = this.arena.origin.z - this.arena.height / 2.0f;
                    } else if (action[1] == 3) {
                        this.targetPos.x = this.arena.origin.x - this.arena.width / 2.0f;
                        this.targetPos.z = this.arena.origin.z - this.arena.height / 2.0f;
                    }
                    int[] box = this.world.copyCoords(0, 5);
                    int[] targetBox = this.world.copyCoords(1, 5);
                    if (Geometry.rectOverlaps(box[0] + this.worldPos.x, box[1] + this.worldPos.z, box[2], box[3], targetBox[0] + this.targetPos.x, targetBox[1] + this.targetPos.z, targetBox[2], targetBox[3])) {
                        // The next corner is (c − 1 + 4) % 4, so from corner 1 the walk goes 0, 3,
                        // 2, 1 and repeats, with a status update at each corner.
                        int nextCorner = (-1 + action[1] + 4) % 4;
                        this.queueStatusUpdate();
                        this.queueMoveToCorner(nextCorner);
                        this.actionQueue.removeElementAt(0);
                        continue;
                    }
                    this.moveTowards(this.targetPos, -1);
                    return false;
                }
                // Applies training: a positive gain queues a gain effect, and a condition that
                // changed during consumeTraining queues a condition effect, both tagged with
                // attributes[0].
                if (type == 34) {
                    Player player = this.game.players[this.playerId];
                    int condition = player.condition;
                    int gained = player.consumeTraining();
                    if (gained > 0) {
                        this.game.queueGainEffect(this.attributes[0], gained);
                    }
                    if (condition != player.condition) {
                        this.game.queueConditionEffect(GameController.thresholdsB[1], this.attributes[0]);
                    }
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Sets flag 1, which the draw methods skip on, and hands the unit to the world's
                // slot handling.
                if (type == 35) {
                    this.stateFlags = BitFlags.set(this.stateFlags, 1);
                    this.world.assignToSlot(this);
                    this.actionQueue.removeElementAt(0);
                    continue;
                }
                // Any other type, 36 excepted, returns false without removing its entry, so it
                // stays at the head and blocks the queue.
                if (type != 36) {
                    return false;
                }
                int ratio = Geometry.randomBelow(100);
                // A random point on the line between pathCells 8 and 9, using one shared ratio
                // for x and z. The unit idles there, sometimes steps, and then repeats by queueing
                // itself again.
                this.queueMoveTo((int)Geometry.interpolate(ratio, 0.0f, 99.0f, Level.pathCells[8].x, Level.pathCells[9].x, true), (int)Geometry.interpolate(ratio, 0.0f, 99.0f, Level.pathCells[8].z, Level.pathCells[9].z, true));
                this.queueWait(Geometry.randomBelow(30) + 25);
                // With 30 % chance two more waits are added, 0–3 and then 20–29 ticks; a wait of 0
                // passes at once.
                if (Geometry.randomBelow(100) < 30) {
                    this.queueWait(Geometry.randomBelow(4));
                    this.queueWait(Geometry.randomBelow(10) + 20);
                }
                this.queueWander();
                this.actionQueue.removeElementAt(0);
            }
            finally {
                this.queueState = -1;
            }
        }
        // Reached once the queue is empty; an empty queue always yields false.
        return false;
    }

    /**
     * Queues a walk (type 18) to the given x/z; the coordinates are whole units.
     */
    public final void queueMoveTo(int x, int z) {
        this.enqueue(new int[]{18, x, z});
    }

    /**
     * Corner index 0–3 as the corner patrol reads it.
     */
    private void queueMoveToCorner(int corner) {
        this.enqueue(new int[]{33, corner});
    }

    public final void queueIdle() {
        this.enqueue(new int[]{17});
    }

    /**
     * Queues a pass (type 22); kind becomes the frameSizes row for the next pass and so must be 0,
     * 1 or 2.
     */
    public final void pushHistory(int kind) {
        this.enqueue(new int[]{22, kind});
    }

    public final void planDefence() {
        this.enqueue(new int[]{19});
    }

    public final void scoreTarget() {
        this.enqueue(new int[]{20});
    }

    public final void queueHide() {
        this.enqueue(new int[]{35});
    }

    public final void queueWander() {
        this.enqueue(new int[]{36});
    }

    public final void queueCapture() {
        this.enqueue(new int[]{25});
    }

    public final void queueJoinLine() {
        this.enqueue(new int[]{26});
    }

    public final void queueOvertake() {
        this.enqueue(new int[]{28});
    }

    public final void queueLeaveLine() {
        this.enqueue(new int[]{29});
    }

    public final void queueHunt() {
        this.enqueue(new int[]{30});
    }

    public final void queueReposition() {
        this.enqueue(new int[]{32});
    }

    private void queueStatusUpdate() {
        this.enqueue(new int[]{34});
    }

    /**
     * Prepares a fresh unit: binds the shared controller, input and board singletons, stores team
     * and index, allocates every position and tile buffer, and clears timers and flags before the
     * first tick.
     */
    public final void initialize(int unitIndex, int teamId) {
        this.game = GameController.getInstance();
        this.uiManager = InputState.getInstance();
        this.world = BoardLayout.getInstance();
        this.playerId = teamId;
        this.attributes = new int[5];
        this.attributes[0] = unitIndex;
        this.savedAttributes = new int[5];
        this.unitIndex = unitIndex;
        this.controlled = 0;
        this.actionTick = 0;
        this.facing = 0;
        this.mode = 0;
        this.phase = 0;
        this.maxHealth = 100;
        this.actionQueue = new Vector();
        this.worldPos = new Vector3();
        this.lastPos = new Vector3();
        this.targetPos = new Vector3();
        this.stepVector = new Vector3();
        this.previousPos = new Vector3();
        this.tileBuffer = new int[2];
        this.samplePercents = new int[5][2];
        this.sampleTiles = new int[5][2];
        this.tile = new int[2];
        this.targetTile = new int[2];
        this.position = new int[2];
        this.blockedTicks = 0;
        this.stateFlags = 0;
        this.stunTimer = 0;
        this.pauseTimer = 0;
        this.behaviorState = 0;
        this.score = 0;
        this.actionCount = 0;
        this.stateFlags = BitFlags.set(this.stateFlags, 2);
        // Energy is read only after playerId and attributes[0] are set, since getAttrZ receives
        // this unit.
        this.energy = Player.getAttrZ(this);
        this.recentDirections = new int[4];
        // The earlier assignment of 0 is replaced by the player's valueScore.
        this.controlled = this.game.players[this.playerId].valueScore;
    }

    /**
     * Restores a unit in the exact field order writeState uses; game must already be set, because
     * applyAttributes is called through it at the end.
     */
    public final void readState(InputStream inputStream) throws IOException {
        this.side = DataIO.readShort(inputStream);
        this.playerId = DataIO.readShort(inputStream);
        this.unitIndex = DataIO.readShort(inputStream);
        this.lane = DataIO.readShort(inputStream);
        this.ownerIndex = DataIO.readShort(inputStream);
        this.controlled = DataIO.readShort(inputStream);
        this.actionTick = DataIO.readInt(inputStream);
        this.facing = DataIO.readShort(inputStream);
        this.mode = DataIO.readShort(inputStream);
        this.modeTick = DataIO.readInt(inputStream);
        this.phase = DataIO.readShort(inputStream);
        this.maxHealth = DataIO.readShort(inputStream);
        this.actionQueue = new Vector();
        // Each queue entry is a short length followed by that many ints, so entries of any length
        // survive a save and load.
        short count = DataIO.readShort(inputStream);
        for (int i = 0; i < count; ++i) {
            short length = DataIO.readShort(inputStream);
            int[] entry = new int[length];
            for (int j = 0; j < length; ++j) {
                entry[j] = DataIO.readInt(inputStream);
            }
            this.actionQueue.addElement(entry);
        }
        this.worldPos = DataIO.readVector3(inputStream);
        this.lastPos = DataIO.readVector3(inputStream);
        this.targetPos = DataIO.readVector3(inputStream);
        this.previousPos = DataIO.readVector3(inputStream);
        this.tile = new int[2];
        this.position = new int[2];
        this.tile[0] = DataIO.readShort(inputStream);
        this.tile[1] = DataIO.readShort(inputStream);
        this.position[0] = DataIO.readInt(inputStream);
        this.position[1] = DataIO.readInt(inputStream);
        this.stateFlags = DataIO.readInt(inputStream);
        this.stunTimer = DataIO.readShort(inputStream);
        this.pauseTimer = DataIO.readInt(inputStream);
        this.waypointIndex = DataIO.readShort(inputStream);
        this.segmentIndex = DataIO.readShort(inputStream);
        this.launchPos = DataIO.readVector3(inputStream);
        this.velocityVec = DataIO.readVector3(inputStream);
        this.gravity = DataIO.readFloat(inputStream);
        this.attributes = new int[5];
        this.savedAttributes = new int[5];
        for (int i = 0; i < this.attributes.length; ++i) {
            this.attributes[i] = DataIO.readInt(inputStream);
        }
        for (int i = 0; i < this.savedAttributes.length; ++i) {
            this.savedAttributes[i] = DataIO.readInt(inputStream);
        }
        this.rangeBonus = DataIO.readInt(inputStream);
        this.speedBonus = DataIO.readInt(inputStream);
        // Player attributes are applied only after all stored fields are back in place.
        this.game.players[this.playerId].applyAttributes(this);
    }

    /**
     * Writes the unit in the same order readState reads it. Fields written as shorts keep only 16
     * bits, so 40000 comes back as −25536.
     */
    public final void writeState(OutputStream outputStream) throws IOException {
        DataIO.writeShort(outputStream, (short)this.side);
        DataIO.writeShort(outputStream, (short)this.playerId);
        DataIO.writeShort(outputStream, (short)this.unitIndex);
        DataIO.writeShort(outputStream, (short)this.lane);
        DataIO.writeShort(outputStream, (short)this.ownerIndex);
        DataIO.writeShort(outputStream, (short)this.controlled);
        DataIO.writeInt(outputStream, this.actionTick);
        DataIO.writeShort(outputStream, (short)this.facing);
        DataIO.writeShort(outputStream, (short)this.mode);
        DataIO.writeInt(outputStream, this.modeTick);
        DataIO.writeShort(outputStream, (short)this.phase);
        DataIO.writeShort(outputStream, (short)this.maxHealth);
        // The queue is written as it stands, including any unfinished head entry and its
        // countdown.
        DataIO.writeShort(outputStream, (short)this.actionQueue.size());
        for (int i = 0; i < this.actionQueue.size(); ++i) {
            int[] entry = (int[])this.actionQueue.elementAt(i);
            DataIO.writeShort(outputStream, (short)entry.length);
            for (int j = 0; j < entry.length; ++j) {
                DataIO.writeInt(outputStream, entry[j]);
            }
        }
        DataIO.writeVector3(outputStream, this.worldPos);
        DataIO.writeVector3(outputStream, this.lastPos);
        DataIO.writeVector3(outputStream, this.targetPos);
        DataIO.writeVector3(outputStream, this.previousPos);
        DataIO.writeShort(outputStream, (short)this.tile[0]);
        DataIO.writeShort(outputStream, (short)this.tile[1]);
        DataIO.writeInt(outputStream, this.position[0]);
        DataIO.writeInt(outputStream, this.position[1]);
        DataIO.writeInt(outputStream, this.stateFlags);
        DataIO.writeShort(outputStream, (short)this.stunTimer);
        DataIO.writeInt(outputStream, this.pauseTimer);
        DataIO.writeShort(outputStream, (short)this.waypointIndex);
        DataIO.writeShort(outputStream, (short)this.segmentIndex);
        DataIO.writeVector3(outputStream, this.launchPos);
        DataIO.writeVector3(outputStream, this.velocityVec);
        DataIO.writeFloat(outputStream, this.gravity);
        for (int i = 0; i < this.attributes.length; ++i) {
            DataIO.writeInt(outputStream, this.attributes[i]);
        }
        for (int i = 0; i < this.savedAttributes.length; ++i) {
            DataIO.writeInt(outputStream, this.savedAttributes[i]);
        }
        DataIO.writeInt(outputStream, this.rangeBonus);
        DataIO.writeInt(outputStream, this.speedBonus);
    }

    /**
     * Abandons current behaviour: mode 0, flags 4 and 8 cleared, flag 2 set, any height dropped to
     * the ground, and the queue emptied.
     */
    public final void queueReset() {
        this.mode = 0;
        this.stateFlags = BitFlags.clear(this.stateFlags, 12);
        this.stateFlags = BitFlags.set(this.stateFlags, 2);
        if (this.worldPos.y > 0.0f) {
            this.worldPos.y = 0.0f;
        }
        this.clearQueue();
    }

    /**
     * Saves attributes 1–4 before overwriting them; index 0, the unit index, is never touched. The
     * parameters arrive in the order 2, 1, 3, 4.
     */
    public final void setAttributes(int attr2, int attr1, int attr3, int attr4) {
        this.savedAttributes[2] = this.attributes[2];
        this.savedAttributes[1] = this.attributes[1];
        this.savedAttributes[3] = this.attributes[3];
        this.savedAttributes[4] = this.attributes[4];
        this.attributes[2] = attr2;
        this.attributes[1] = attr1;
        this.attributes[3] = attr3;
        this.attributes[4] = attr4;
    }

    public final void tick() {
        // The modulo wraps the counters before they overflow: at Integer.MAX_VALUE − 1 the next
        // value is MAX_VALUE % MAX_VALUE = 0.
        this.actionTick = (1 + this.actionTick) % Integer.MAX_VALUE;
        this.modeTick = (1 + this.modeTick) % Integer.MAX_VALUE;
        // The queue runs after the counters advance, so handlers see modeTick already counted for
        // this tick; the screen position is updated afterwards from the new world position.
        this.runQueue();
        GameCamera.worldToScreen(this.worldPos, this.position);
    }

    /**
     * Adds draw records for the unit body, plus an extra effect during mode 5, skipping hidden and
     * off-screen units.
     */
    public final void drawUnit() {
        if (BitFlags.has(this.stateFlags, 1)) {
            return;
        }
        GameCamera.worldToScreenCell(this.worldPos, this.screenPos);
        // Only x and z are copied, so cellPos is the cell of the unit's ground point while
        // screenPos follows its height too.
        this.lastPos.x = this.worldPos.x;
        this.lastPos.z = this.worldPos.z;
        GameCamera.worldToScreenCell(this.lastPos, cellPos);
        // Culls with a 14×20 box whose bottom centre is the unit's screen point, tested against
        // the view area below the header.
        if (!Geometry.rectOverlaps(this.screenPos[0] - 7, this.screenPos[1] - 20, 14, 20, GameForm.viewX, GameForm.headerHeight, GameForm.viewWidth, GameForm.viewHeight, false)) {
            return;
        }
        int frame = 0;
        int flags = this.stateFlags;
        // The ground record is drawn one row lower except in mode 11; both records use 1 +
        // cellPos[1], the ground row, as the same argument.
        int lift = this.mode == 11 ? 0 : 1;
        this.game.addRecord(8, 0, 1 + cellPos[1], 2, 0, 4, cellPos[0], cellPos[1] + lift, 0);
        // The frame is modeTick / 3, so the mode 5 effect shows frames 0, 1 and 2 for modeTick 0
        // to 8 and nothing after; it is drawn at launchPos.
        if (this.mode == 5 && (frame = this.modeTick / 3) <= 2) {
            GameCamera.worldToScreenCell(this.launchPos, cellPosAlt);
            this.game.addRecord(8, 0, 1 + cellPos[1], 10, 7, frame, cellPosAlt[0], cellPosAlt[1] + lift, 0);
        }
        int sprite = this.prepareSprite(this.mode);
        this.game.addRecord(2, this.attributes[0], 1 + cellPos[1], 0, 0, 0, this.screenPos[0], this.screenPos[1], sprite);
    }

    /**
     * Same culling and ground record as drawUnit, but with record type 3 and a tile sprite chosen
     * from phase, maxHealth and mode.
     */
    public final void drawProgress() {
        if (BitFlags.has(this.stateFlags, 1)) {
            return;
        }
        GameCamera.worldToScreenCell(this.worldPos, this.screenPos);
        this.lastPos.x = this.worldPos.x;
        this.lastPos.z = this.worldPos.z;
        GameCamera.worldToScreenCell(this.lastPos, cellPos);
        if (!Geometry.rectOverlaps(this.screenPos[0] - 7, this.screenPos[1] - 20, 14, 20, GameForm.viewX, GameForm.headerHeight, GameForm.viewWidth, GameForm.viewHeight, false)) {
            return;
        }
        this.game.addRecord(8, 0, 1 + cellPos[1], 2, 0, 4, cellPos[0], 1 + cellPos[1], 0);
        int sprite = this.tileSpriteIndex(this.phase, this.maxHealth, this.mode, -1);
        this.game.addRecord(3, this.attributes[0], 1 + cellPos[1], 0, 0, 0, this.screenPos[0], this.screenPos[1], sprite);
    }
}

/*
 * Models one ball: launching toward a randomized spot, being held by a unit, moving each tick, and
 * emitting draw records. launch, bounceOff and the ground bounce in updateBall set a velocity and
 * then call the inherited simulateTrajectory. attachTo and detach switch ownership through the
 * ball's flag 4 and the unit's flag 4. save writes a held unit as its attributes[0] value, and
 * load keeps only that index, so clampBounce must run after load before attached or
 * previousAttached is read. drawBall reads the positions updateBall last projected to the screen.
 */
package app.formation;

import app.model.Player;
import app.form.GameForm;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.engine.math.Vector3;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;

public final class Ball extends ShotController
{
    /**
     * Static scratch buffer, so every ball shares it; drawBall fills it with the screen cell of
     * lastPosition and then shifts it by the dribble offset.
     */
    private static int[] tmpPos = new int[2];
    /**
     * Static, so every ball shares it: drawBall stores the dribble offset it applied last.
     */
    private static int[] lastDelta = new int[2];
    public BattleUnit attached;
    public BattleUnit previousAttached;
    /**
     * Unit indices that load reads, with -1 for none; clampBounce turns them into attached and
     * previousAttached.
     */
    private int attachedIndex;
    private int previousIndex;
    /**
     * Target spot chosen in launch; framesUntilGround measures the remaining z distance to it.
     */
    public Vector3 launchPos;
    public Vector3 velocity2;
    /**
     * Read without a null check by updateBall in free flight (config.layout, config.variant,
     * anchors), so it must be set before the ball is updated unheld.
     */
    public Stage board;
    public int kind;

    public Ball(int idx)
    {
        this.launchPos = new Vector3();
        this.velocity2 = new Vector3();
        this.kind = idx;
    }

    /**
     * Speed and lift both come from Player.mapTRange and Player.mapURange using the same mix
     * value. The launch aims only the x,z plane; the vertical part comes from lift and a gravity
     * of -0.1 per tick.
     */
    public final void launch(BattleUnit player, Vector3 spot)
    {
        this.velocity.set(0.0F, 0.0F, 0.0F);
        this.acceleration.set(0.0F, 0.0F, 0.0F);
        int roll = Geometry.randomBelow(100);
        // The target x is picked by Geometry.interpolate from a roll in 0..99 and the bounds
        // spot.x - 40 and spot.x + 40; depth is taken straight from spot.z.
        this.launchPos.x = Geometry.interpolate(roll, 0.0f, 99.0f, spot.x - 40f, spot.x + 40f, true);
        this.launchPos.z = spot.z;
        int mix = Player.computeMix(player, 10);
        float power = Player.mapTRange(player, mix);

        // This is the horizontal distance only. If the ball already sits on launchPos, both the
        // numerator and distance are 0, so the float divisions below give NaN.
        float distance = (float) Math.sqrt((launchPos.x - position.x) * (launchPos.x - position.x) + (launchPos.z - position.z) * (launchPos.z - position.z));
        // Dividing the offset by distance and scaling by power makes the horizontal speed equal
        // power. For example, an offset of (30, 40) has distance 50, so power 5 gives velocity (3,
        // 4).
        this.velocity.x = (launchPos.x - position.x) * power / distance;
        this.velocity.z = (launchPos.z - position.z) * power / distance;
        float lift = Player.mapURange(player, mix);
        this.velocity.y = lift;
        acceleration.y = -0.1f;
        velocity2.set(launchPos);

        // Mask 48 is bits 16 and 32; isApproaching requires bit 32.
        this.stateFlags = BitFlags.set(this.stateFlags, 48);

        simulateTrajectory(this.position, this.velocity, this.acceleration);
    }

    /**
     * Clearing mask 112 (bits 16, 32 and 64) means a held ball never counts as approaching and
     * loses the skip-drag bit that updateBall reads. The ball's own bits 4 and 8 are set here.
     */
    public final void attachTo(BattleUnit unit)
    {
        this.acceleration.x = 0.0F;
        this.acceleration.z = 0.0F;
        unit.stateFlags = BitFlags.set(unit.stateFlags, 4);
        unit.holdTicks = 0;
        unit.actionCount = 0;
        this.stateFlags = BitFlags.set(this.stateFlags, 4);

        this.attached = unit;
        // The ball snaps to the holder immediately; updateBall keeps it there on later ticks
        // unless the holder has flag 131072.
        this.position.set(this.attached.worldPos);

        // Starting at 0 means the next updateBall drops cooldown to -1 and sets flag 8 again,
        // after which the countdown stops.
        this.cooldown = 0;
        this.stateFlags = BitFlags.set(this.stateFlags, 8);
        this.bounceCount = 0;
        this.stateFlags = BitFlags.clear(this.stateFlags, 112);
        this.hitIndex = -1;
    }

    /**
     * Reads the fields in exactly the order save writes them, so any field added to one must be
     * added to the other at the same place.
     */
    public final void load(InputStream in)
            throws IOException
    {
        this.kind = DataIO.readShort(in);
        this.tick = DataIO.readInt(in);
        this.ballType = DataIO.readShort(in);
        this.position = DataIO.readVector3(in);
        this.lastPosition = DataIO.readVector3(in);
        this.velocity = DataIO.readVector3(in);
        this.acceleration = DataIO.readVector3(in);
        this.screenPos[0] = DataIO.readInt(in);
        this.screenPos[1] = DataIO.readInt(in);
        this.screenPosF[0] = DataIO.readInt(in);
        this.screenPosF[1] = DataIO.readInt(in);
        this.shadowPos[0] = DataIO.readInt(in);
        this.shadowPos[1] = DataIO.readInt(in);
        this.speed = DataIO.readFloat(in);
        this.stateFlags = DataIO.readInt(in);
        this.statusBits = DataIO.readShort(in);
        this.extraState = DataIO.readInt(in);
        this.attachedIndex = DataIO.readShort(in);
        this.previousIndex = DataIO.readShort(in);
        // Unit references are not stored in the stream, only their indices; clampBounce restores
        // them.
        this.attached = null;
        this.previousAttached = null;
    }

    public final void save(OutputStream out)
            throws IOException
    {
        // kind, ballType and statusBits are narrowed to short, so values outside -32768..32767 do
        // not survive a save and load.
        DataIO.writeShort(out, ((short)this.kind));
        DataIO.writeInt(out, this.tick);
        DataIO.writeShort(out, ((short)this.ballType));
        DataIO.writeVector3(out, this.position);
        DataIO.writeVector3(out, this.lastPosition);
        DataIO.writeVector3(out, this.velocity);
        DataIO.writeVector3(out, this.acceleration);
        DataIO.writeInt(out, this.screenPos[0]);
        DataIO.writeInt(out, this.screenPos[1]);
        DataIO.writeInt(out, this.screenPosF[0]);
        DataIO.writeInt(out, this.screenPosF[1]);
        DataIO.writeInt(out, this.shadowPos[0]);
        DataIO.writeInt(out, this.shadowPos[1]);
        DataIO.writeFloat(out, this.speed);
        DataIO.writeInt(out, this.stateFlags);
        DataIO.writeShort(out, ((short)this.statusBits));
        DataIO.writeInt(out, this.extraState);
        // -1 is the "no unit" marker that clampBounce checks for after load.
        if(this.attached == null) {
            DataIO.writeShort(out, (short) -1);
        }
        else {
            DataIO.writeShort(out, ((short)this.attached.attributes[0]));
        }

        if(this.previousAttached == null) {
            DataIO.writeShort(out, (short) -1);
        }
        else {
            DataIO.writeShort(out, ((short)this.previousAttached.attributes[0]));
        }
    }

    /**
     * Does nothing unless the ball holds flag 4, so a second call, or a call on a ball that is not
     * held, has no effect. The holder moves to previousAttached. Flag 8 stays clear until the
     * cooldown started here runs out in updateBall.
     */
    public final void detach(BattleUnit unit)
    {
        if(BitFlags.has(this.stateFlags, 4)) {
            unit.stateFlags = BitFlags.clear(unit.stateFlags, 4);
            unit.holdTicks = 0;
            this.stateFlags = BitFlags.clear(this.stateFlags, 4);
            this.previousAttached = this.attached;
            this.attached = null;
            this.cooldown = this.defaultWait;
            this.stateFlags = BitFlags.clear(this.stateFlags, 8);
            this.bounceCount = 0;
        }
    }

    /**
     * Sends the ball flat, with velocity.y 0, toward the other unit in the arena at speed
     * Player.getAttrP(unit). As in launch, a zero distance makes the velocity NaN.
     */
    public final void bounceOff(BattleUnit unit)
    {
        this.velocity.set(0.0f, 0.0f, 0.0f);
        this.acceleration.set(0.0f, 0.0f, 0.0f);

        // Picks element 1 - attributes[4]: 0 selects element 1 and 1 selects element 0. Any other
        // value selects a different index and can fall outside the vector.
        BattleUnit mate = (BattleUnit) unit.arena.units.elementAt(1 - unit.attributes[4]);
        this.target.x = mate.worldPos.x;
        this.target.z = mate.worldPos.z;

        float distance = (float) Math.sqrt((this.target.x - this.position.x) * (this.target.x - this.position.x) + (this.target.z - this.position.z) * (this.target.z - this.position.z));
        float power = Player.getAttrP(unit);
        this.velocity.x = power * (this.target.x - this.position.x) / distance;
        this.velocity.y = 0.0f;
        this.velocity.z = power * (this.target.z - this.position.z) / distance;
        this.simulateTrajectory(this.position, this.velocity, this.acceleration);
        this.cooldown = this.defaultWait;
    }

    /**
     * Only true for a ball carrying bit 32 from launch. With variant 2, a ball approaches when it
     * is below the unit in z and moving +z; otherwise it must be above the unit and moving -z. For
     * example, ball z 100, unit z 50 and velocity.z -2 gives true.
     */
    public final boolean isApproaching(BattleUnit unit)
    {
        if(!BitFlags.has(this.stateFlags, 32)) {
            return false;
        }

        if(unit.arena.config.variant == 2) {
            return this.position.z < unit.worldPos.z && this.velocity.z > 0f;
        }

        return this.position.z > unit.worldPos.z && this.velocity.z < 0f;
    }

    /**
     * Gives the remaining ticks until z reaches launchPos.z at the current z speed, truncated
     * toward zero. For example, (100 - 40) / 4 gives 15. The result is negative when the ball
     * moves away, and -1 when it has no z motion.
     */
    @Override
    public final int framesUntilGround(Unit player)
    {
        if(this.velocity.z == 0f) {
            return -1;
        }

        return ((int)((this.launchPos.z - this.position.z) / this.velocity.z));
    }

    /**
     * Must run after load. Each stored attributes[0] value is used as an index into BoardLayout
     * sprites, so the two must agree.
     */
    public final void clampBounce()
    {
        if(this.attachedIndex != -1) {
            this.attached = BoardLayout.getInstance().sprites[this.attachedIndex];
        }

        if(this.previousIndex != -1) {
            this.previousAttached = BoardLayout.getInstance().sprites[this.previousIndex];
        }
    }

    public final void updateBall()
    {
        boolean inZone;
        // The modulo wraps the counters to 0 at Integer.MAX_VALUE instead of letting them overflow
        // to a negative value.
        this.tick = (this.tick + 1) % 2147483647;
        this.pointStart = (this.pointStart + 1) % 2147483647;
        boolean skipDrag = BitFlags.has(this.stateFlags, 64);
        // The position before this tick's move; the zone test below uses it.
        this.prevPosition.set(this.position);
        if(this.attached != null) {
            // When the holder has flag 131072, the ball moves under its own velocity while still
            // attached; otherwise it is pinned to the holder.
            if(BitFlags.has(this.attached.stateFlags, 131072)) {
                this.velocity.add(this.acceleration);
                this.position.add(this.velocity);
            }
            else {
                this.position.set(this.attached.worldPos);
            }
        }
        else {
            // A ball with no gravity, no vertical speed, or at or below the ground gets ground
            // friction. Its horizontal damping factor comes from Geometry.interpolate over
            // pointStart in 0..60, between 0.99 and 0.93.
            if(this.acceleration.y == 0f || this.velocity.y == 0f || this.position.y <= 0f) {
                float dampX = Geometry.interpolate(this.pointStart, 0f, 60f, 0.99f, 0.93f, true);
                float dampZ = Geometry.interpolate(this.pointStart, 0f, 60f, 0.99f, 0.93f, true);
                this.velocity.x *= dampX;
                this.velocity.z *= dampZ;
            }
            else if(!skipDrag) {
                float dampX;
                float dampZ;
                // An exact gravity of -0.25 selects the stronger end factor, 0.96 instead of 0.97.
                // launch sets -0.1, so launched balls use the 0.97 branch unless acceleration is
                // changed elsewhere. Vertical speed also loses 0.5% per tick here.
                if(this.acceleration.y == -0.25f) {
                    dampX = Geometry.interpolate(this.pointStart, 0f, 100 * this.landingIndex / 100, 0.995f, 0.96f, true);
                    dampZ = Geometry.interpolate(this.pointStart, 0f, 100 * this.landingIndex / 100, 0.995f, 0.96f, true);
                }
                else {
                    dampX = Geometry.interpolate(this.pointStart, 0f, 100 * this.landingIndex / 100, 0.995f, 0.97f, true);
                    dampZ = Geometry.interpolate(this.pointStart, 0f, 100 * this.landingIndex / 100, 0.995f, 0.97f, true);
                }

                this.velocity.x *= dampX;
                this.velocity.y *= 0.995f;
                this.velocity.z *= dampZ;
            }

            // Velocity is updated before position, so this tick's acceleration already affects
            // this tick's move.
            this.velocity.add(this.acceleration);
            this.position.add(this.velocity);
            // speed is horizontal only; vertical motion does not count.
            this.speed = (float) Math.sqrt(this.velocity.x * this.velocity.x + this.velocity.z * this.velocity.z);
            if(this.board.config.layout == 3) {
                // copyCoords(0, 1) gives the ball's box: an x,z offset from the position in
                // elements 0 and 1, and a size in elements 2 and 3.
                int[] box = this.boardLayout.copyCoords(0, 1);
                Vector3[] anchors = this.board.anchors;
                if(this.board.config.variant == 2) {
                    // The zone is an 80 by 24 rectangle at anchors[3] for variant 2, or at
                    // anchors[0] otherwise. It counts only while the previous height was below 15.
                    inZone = Geometry.rectOverlaps(this.prevPosition.x + box[0], this.prevPosition.z + box[1], box[2], box[3], anchors[3].x, anchors[3].z, 80f, 24f) && this.prevPosition.y < 15f;
                }
                else if(Geometry.rectOverlaps(this.prevPosition.x + box[0], this.prevPosition.z + box[1], box[2], box[3], anchors[0].x, anchors[0].z, 80f, 24f) && this.prevPosition.y < 15f) {
                    inZone = true;
                }
                else {
                    inZone = false;
                }

                if(inZone) {
                    // Inside the zone, a ball that started between anchors[0].x and anchors[1].x
                    // is held within that x span, so it cannot cross either side in one step.
                    if(this.prevPosition.x >= anchors[0].x && this.prevPosition.x <= anchors[1].x) {
                        if(this.position.x < anchors[0].x || this.position.x > anchors[1].x) {
                            if(this.position.x < anchors[0].x) {
                                this.position.x = anchors[0].x;
                            }

                            if(this.position.x > anchors[1].x) {
                                this.position.x = anchors[1].x;
                            }
                        }
                    }
                }

                // In the zone with variant 2, a ball crossing anchors[3].z while moving +z stops
                // on that line. In every other case, a ball crossing it while moving -z is stopped
                // there instead.
                if(inZone && this.board.config.variant == 2) {
                    if(this.prevPosition.z <= anchors[3].z && this.position.z > anchors[3].z) {
                        this.position.z = anchors[3].z;
                    }
                }
                else if(this.prevPosition.z >= anchors[3].z && this.position.z < anchors[3].z) {
                    this.position.z = anchors[3].z;
                }

                // Inside the zone the height is capped at 15, the same value the zone test uses.
                if(inZone && this.position.y > 15f) {
                    this.position.y = 15f;
                }
            }
        }

        // Counts down from the value set by detach or bounceOff and sets flag 8 once it reaches 0.
        // For example, 3 sets it on the third update, sets it once more when it drops to -1, and
        // then stops decrementing.
        if(this.cooldown >= 0) {
            --this.cooldown;
            if(this.cooldown <= 0) {
                this.stateFlags = BitFlags.set(this.stateFlags, 8);
            }
        }

        // ground contact: reflect and lose energy, stop when the rebound is small
        if(this.position.y < 0f) {
            ++this.bounceCount;
            // The sink below the ground is mirrored upward. The rebound keeps half the vertical
            // speed and 90% of the horizontal speed. For example, vy -1.2 becomes 0.6 and the ball
            // flies on, while vy -0.5 becomes 0.25, which is below 0.3, so it stops.
            this.position.y *= -1f;
            this.velocity.y = -this.velocity.y / 2f;
            this.velocity.x *= 0.9f;
            this.velocity.z *= 0.9f;
            if(this.velocity.y < 0.3f) {
                this.stop();
            }
            else {
                this.simulateTrajectory(this.position, this.velocity, this.acceleration);
            }

            // Reset on every ground contact, whether the ball rebounds or stops.
            this.hitIndex = -1;
        }

        GameCamera.worldToTile(this.position, this.screenCoords);
        GameCamera.worldToScreen(this.position, this.screenPos);
        // Only x and z are copied, so lastPosition keeps whatever y it already held. screenPosF is
        // projected from that point.
        this.lastPosition.x = this.position.x;
        this.lastPosition.z = this.position.z;
        GameCamera.worldToScreen(this.lastPosition, this.screenPosF);
    }

    public final void drawBall()
    {
        // Flag 1 hides the ball, and no records are added.
        if(BitFlags.has(this.stateFlags, 1)) {
            return;
        }

        GameCamera.worldToScreenCell(this.position, this.shadowPos);
        GameCamera.worldToScreenCell(this.lastPosition, tmpPos);
        // Culls the ball when the 11 by 11 box above and around its lastPosition cell lies outside
        // the view area.
        if(!Geometry.rectOverlaps(tmpPos[0] - 5, tmpPos[1] - 11, 11, 11, GameForm.viewX, GameForm.headerHeight, GameForm.viewWidth, GameForm.viewHeight, false)) {
            return;
        }

        int drawY = tmpPos[1];
        // Without dribbling, the frame alternates every 6 ticks: ticks 0..5 of each 12 give 0, and
        // ticks 6..11 give 1.
        int frame = this.tick % 12 / 6;
        if(this.attached != null) {
            if(BitFlags.has(this.attached.stateFlags, 131072)) {
                drawY += 3;
            }
            else if(this.attached.mode == 14) {
                this.position.set(this.attached.worldPos);
                this.ballType = this.attached.facing;
                drawY += 3;
            }
            else {
                this.position.set(this.attached.worldPos);
                this.ballType = this.attached.facing;
                // The holder's horizontal step length is scaled from 0..10 to 0..100 and drives
                // both the offset bounds and the animation speed. velocityTable is indexed by the
                // holder's facing, so that facing must be a valid row.
                float rate = (float) Math.sqrt(this.attached.stepVector.x * this.attached.stepVector.x + this.attached.stepVector.z * this.attached.stepVector.z);
                rate = Geometry.interpolate(rate, 0f, 10f, 0f, 100f, true);
                int minX = (int) Geometry.interpolate(rate, 0f, 100f, this.velocityTable[this.ballType][0][0], this.velocityTable[this.ballType][1][0], true);
                int maxX = (int) Geometry.interpolate(rate, 0f, 100f, this.velocityTable[this.ballType][2][0], this.velocityTable[this.ballType][3][0], true);
                int minY = (int) Geometry.interpolate(rate, 0f, 100f, this.velocityTable[this.ballType][0][1], this.velocityTable[this.ballType][1][1], true);
                int maxY = (int) Geometry.interpolate(rate, 0f, 100f, this.velocityTable[this.ballType][2][1], this.velocityTable[this.ballType][3][1], true);
                int cycle = this.tick % 16;
                // |cycle - 8| runs 8 down to 0 and back over 16 ticks, so the offset swings from
                // the min pair at cycle 0 to the max pair at cycle 8 and back.
                int dx = Geometry.interpolate(Math.abs(cycle - 8), 8, 0, minX, maxX, true);
                int dy = Geometry.interpolate(Math.abs(cycle - 8), 8, 0, minY, maxY, true);
                Math.sqrt((lastDelta[0] - dx) * (lastDelta[0] - dx) + (lastDelta[1] - dy) * (lastDelta[1] - dy));
                // The offset is cut to three quarters with integer division, which truncates
                // toward zero. For example, 8 becomes 6 and -5 becomes -3.
                dx = dx * 3 / 4;
                dy = dy * 3 / 4;
                lastDelta[0] = dx;
                lastDelta[1] = dy;
                this.shadowPos[0] += dx;
                this.shadowPos[1] += dy;
                tmpPos[0] += dx;
                tmpPos[1] += dy;
                // The animation speed is changed only at the start of a 16-tick cycle, or when
                // unset, so the frame timing stays steady within a cycle. It runs from 8 when
                // standing to 2 at full rate.
                if(this.animSpeed == 0 || cycle == 0) {
                    this.animSpeed = ((int)Geometry.interpolate(rate, 0f, 100f, 8f, 2f, true));
                }

                // The frame cycles 0..3, advancing every animSpeed ticks. For example, animSpeed 4
                // shows each frame for 4 ticks out of 16.
                frame = this.tick % (this.animSpeed * 4) / this.animSpeed;
                drawY = this.shadowPos[1];
            }
        }

        int offsetY = 0;
        int offsetX = 0;
        if(this.attached != null) {
            if(this.attached.mode == 14) {
                if(this.attached.side == 0) {
                    --drawY;
                }
                else {
                    ++drawY;
                }

                int pose;
                // The pose table differs by side. Side 0 uses facing 3, 0, 1 for poses 0, 1, 2;
                // the other side uses facing 3, 2, 1. Any other facing falls back to pose 0.
                if(this.attached.side == 0) {
                    if(this.attached.facing == 3) {
                        pose = 0;
                    }
                    else if(this.attached.facing == 0) {
                        pose = 1;
                    }
                    else if(this.attached.facing == 1) {
                        pose = 2;
                    }
                    else {
                        pose = 0;
                    }
                }
                else if(this.attached.facing == 3) {
                    pose = 0;
                }
                else if(this.attached.facing == 2) {
                    pose = 1;
                }
                else if(this.attached.facing == 1) {
                    pose = 2;
                }
                else {
                    pose = 0;
                }

                // Per side and pose, x and y offsets are added to the record drawn at shadowPos.
                offsetX = this.hitOffsets[this.attached.side][pose][0];
                offsetY = this.hitOffsets[this.attached.side][pose][1];
            }
            else if(this.attached.facing == 0 || this.attached.facing == 3) {
                --drawY;
            }
            else {
                ++drawY;
            }
        }

        if(this.attached == null) {
            // A ball that is not held adds a second record, of kind 8, at the lastPosition cell
            // one row down with frame 4. Every ball that gets this far also adds the kind 9 record
            // below.
            game.addRecord(8, 0, drawY, 2, 0, 4, tmpPos[0], tmpPos[1] + 1, 0);
        }

        game.addRecord(9, 0, drawY, 2, 0, frame, this.shadowPos[0] + offsetX, this.shadowPos[1] + offsetY, 0);
    }
}

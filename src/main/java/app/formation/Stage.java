/*
 * Models one slot of a playing field: it derives the slot's rectangle from a Track and its slot
 * index, holds the units and balls placed there, and moves them through numbered phases that queue
 * actions on each unit. computeLayout must run before computeCorners, because the corners,
 * waypoints and anchors are built from origin, width and height; drawOverlay then reads the
 * waypoints. After a restore, load fills id arrays that linkMembers turns back into object lists.
 * setPhase(11) queues the opening moves, and tick advances to phase 12 and, every time step, adds
 * training value to each unit's player.
 */
package app.formation;

import game.GameController;
import app.form.GameForm;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import kairo.android.engine.math.Vector3;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;

public final class Stage {
   /**
    * Shared by every Stage instance as the output buffer of worldToScreenCell; its two values hold
    * only until the next conversion.
    */
   private static int[] scratchPos = new int[2];
   public int[] cooldowns;
   public int[] hitCounts;
   /**
    * Centre of this slot's rectangle on the x/z plane; it stays at zero until computeLayout sets
    * it.
    */
   public Vector3 origin;
   /**
    * Starts at 10; setPhase acts on 11 to 14, and tick only acts while the value is 11 or 12.
    */
   public int phase;
   public Vector playerUnits;
   /**
    * Filled by load and consumed by linkMembers; playerIds and unitIds index layout.sprites and
    * ballIds indexes layout.actors.
    */
   public int[] playerIds;
   public int[] unitIds;
   public int[] ballIds;
   public Vector units;
   public Vector balls;
   /**
    * Full extent of the slot along x; height below is the full extent along z. Both are set by
    * computeLayout.
    */
   public float width;
   public float height;
   /**
    * Reset to 0 by every setPhase call and advanced once per tick() call, so it counts ticks since
    * the last phase change.
    */
   public int tick;
   /**
    * Picks which band of the Track this stage occupies; each step shifts origin by one band height
    * (by one width in layout 3).
    */
   public int slotIndex;
   /**
    * Order is min x/max z, max x/max z, max x/min z, min x/min z, going round the rectangle.
    */
   public Vector3[] corners;
   /**
    * Only created by computeCorners for layouts 2 and 3; for other layouts it stays null, and
    * drawOverlay reads it only in those two layouts.
    */
   public Vector3[] waypoints;
   public int[][] slotOffsets;
   /**
    * Only filled in layout 3, as four points around waypoints[2].
    */
   public Vector3[] anchors;
   public int[][] anchorOffsets;
   public Track config;
   public GameController game;
   public BoardLayout board;
   /**
    * Round-robin cursor for layout 3 in selectBall; it is saved and loaded so the rotation resumes
    * where it stopped.
    */
   public int nextIndex;
   /**
    * Counted down by one per tick in phase 12 for layouts 2 and 3, stopping at 0; this class sets
    * it only from load.
    */
   public int timer;

   /**
    * Begins in phase 10 with empty lists and a zero origin; the controller and board singletons
    * are fetched once here and kept for tick and drawOverlay.
    */
   public Stage(int slotIndex, Track config) {
      this.corners = new Vector3[4];
      this.slotOffsets = new int[4][2];
      this.cooldowns = new int[4];
      this.hitCounts = new int[4];
      this.anchors = new Vector3[4];
      this.anchorOffsets = new int[4][2];
      this.game = GameController.getInstance();
      this.board = BoardLayout.getInstance();
      this.units = new Vector();
      this.balls = new Vector();
      this.slotIndex = slotIndex;
      this.config = config;
      this.playerUnits = new Vector();
      this.origin = new Vector3();
      this.units = new Vector();
      this.balls = new Vector();
      this.phase = 10;
   }

   // Delay used for the given layout mode.
   public static int pickDelay(int mode) {
      // Modes 0 and 1 give 2, modes 2 and 3 give 5, mode 4 gives 100, and any other value gives 0.
      return mode == 0?2:(mode == 1?2:(mode == 2?5:(mode == 4?100:(mode == 3?5:0))));
   }

   /**
    * Returns the ball a unit should use for the current layout, or null when nothing matches,
    * including for layout 4.
    */
   public final Ball selectBall(BattleUnit unit) {
      Ball selected = null;
      if(this.config.layout == 0) {
         // Every unit gets the first ball here, and an empty ball list throws.
         selected = (Ball)this.balls.elementAt(0);
      } else if(this.config.layout == 1) {
         // attributes[4] is used directly as a ball index, so it must be below balls.size().
         selected = (Ball)this.balls.elementAt(unit.attributes[4]);
      } else if(this.config.layout == 2) {
         // Units without flag 4 take the first ball that lacks flag 4. Units with flag 4 take the
         // ball already attached to a unit with the same attributes[0].
         if(!BitFlags.has(unit.stateFlags, 4)) {
            // If every ball carries flag 4, the loop ends without a match and the method returns
            // null.
            for(int index = 0; index < this.balls.size(); ++index) {
               Ball ball = (Ball)this.balls.elementAt(index);
               if(!BitFlags.has(ball.stateFlags, 4)) {
                  return ball;
               }
            }
         } else {
            for(int index = 0; index < this.balls.size(); ++index) {
               Ball ball = (Ball)this.balls.elementAt(index);
               // Balls with no attached unit are skipped, so a flagged unit only ever gets a ball
               // already taken by a unit with the same attributes[0].
               if(ball.attached != null && ball.attached.attributes[0] == unit.attributes[0]) {
                  return ball;
               }
            }
         }
      } else if(this.config.layout != 4) {
         // Layout values outside 0 to 4 fall through every branch and get null.
         if(this.config.layout == 3) {
            if(!BitFlags.has(unit.stateFlags, 4)) {
               // Hand out the balls in turn.
               Ball ball = (Ball)this.balls.elementAt(this.nextIndex);
               // Adding size() before the modulo changes nothing for a non-negative index; the
               // result wraps back to 0 after the last ball. An empty ball list makes this
               // divide by zero.
               this.nextIndex = (this.nextIndex + 1 + this.balls.size()) % this.balls.size();
               return ball;
            } else {
               for(int index = 0; index < this.balls.size(); ++index) {
                  Ball ball = (Ball)this.balls.elementAt(index);
                  if(ball.attached != null && ball.attached.attributes[0] == unit.attributes[0]) {
                     return ball;
                  }
               }
            }
         }
      }

      // Only layouts 0 and 1 reach here with a ball; the other branches return from inside their
      // loops or leave this null.
      return selected;
   }

   /**
    * Rebuilds the three lists from the id arrays filled by load(), so it must run after load() and
    * after BoardLayout has its sprites and actors. It also points each unit and ball back at this
    * stage, replacing any earlier lists.
    */
   public final void linkMembers() {
      BoardLayout layout = BoardLayout.getInstance();
      this.playerUnits = new Vector();
      this.units = new Vector();
      this.balls = new Vector();

      int index;
      BattleUnit[] sprites;
      // Player units get no back-reference to the stage, unlike the units and balls below.
      for(index = 0; index < this.playerIds.length; ++index) {
         sprites = layout.sprites;
         BattleUnit player = sprites[this.playerIds[index]];
         this.playerUnits.addElement(player);
      }

      for(index = 0; index < this.unitIds.length; ++index) {
         sprites = layout.sprites;
         BattleUnit unit = sprites[this.unitIds[index]];
         this.units.addElement(unit);
         // Gives the unit a way back to this stage.
         unit.arena = this;
      }

      for(index = 0; index < this.ballIds.length; ++index) {
         Ball[] actors = layout.actors;
         Ball ball = actors[this.ballIds[index]];
         this.balls.addElement(ball);
         ball.board = this;
      }

   }

   /**
    * Stores the phase and resets tick, then queues per-unit actions that depend on the phase and
    * config.layout; values other than 11 to 14 only set the fields.
    */
   public final void setPhase(int newPhase) {
      this.phase = newPhase;
      this.tick = 0;
      int index;
      BattleUnit unit;
      // Phase 11 clears each queue first so only the opening moves run, while phases 12 to 14
      // append to what is already queued.
      if(this.phase == 11) {
         if(this.config.layout == 0) {
            for(index = 0; index < this.units.size(); ++index) {
               unit = (BattleUnit)this.units.elementAt(index);
               unit.clearQueue();
               // Positions 10 and 90 on a 0..99 scale are mapped across the slot width, so unit 0
               // sits near the left edge and unit 1 near the right; a third unit would get 170,
               // past the end of the scale.
               unit.worldPos.x = Geometry.interpolate(index * 80 + 10, 0.0F, 99.0F, this.origin.x - this.width / 2.0F, this.origin.x + this.width / 2.0F, true);
               unit.worldPos.z = this.origin.z;
               unit.queueWait(Geometry.randomBelow(14));
               unit.queueIdle();
               // The closing wait grows with the index: 1, 3, 5 ticks for units 0, 1 and 2.
               unit.queueWait(index * 2 + 1);
            }
         } else if(this.config.layout == 1) {
            for(index = 0; index < this.units.size(); ++index) {
               unit = (BattleUnit)this.units.elementAt(index);
               unit.clearQueue();
               // Scale positions are 30, 70, 110 and so on for units 0, 1, 2.
               unit.worldPos.x = Geometry.interpolate(index * 40 + 30, 0.0F, 99.0F, this.origin.x - this.width / 2.0F, this.origin.x + this.width / 2.0F, true);
               unit.worldPos.z = this.origin.z;
               unit.queueWait(Geometry.randomBelow(14));
               unit.queueIdle();
               unit.queueWait(2);
               // 131072 is 1 << 17, a single flag bit queued after the wait.
               unit.queueSetFlags(131072);
            }
         } else if(this.config.layout == 2) {
            for(index = 0; index < this.units.size(); ++index) {
               unit = (BattleUnit)this.units.elementAt(index);
               unit.clearQueue();
               unit.queueJoinLine();
               unit.queueCapture();
            }
         } else if(this.config.layout == 4) {
            // Units start 15 ticks apart: 15, 30, 45 and so on.
            int wait = 15;

            for(index = 0; index < this.units.size(); ++index) {
               unit = (BattleUnit)this.units.elementAt(index);
               unit.clearQueue();
               unit.queueWait(wait);
               wait += 15;
               unit.queueReposition();
            }
         } else if(this.config.layout == 3) {
            for(index = 0; index < this.units.size(); ++index) {
               unit = (BattleUnit)this.units.elementAt(index);
               unit.clearQueue();
               // Only the first unit gets queueHunt; every later unit leaves the line and
               // overtakes.
               if(index == 0) {
                  unit.queueHunt();
               } else {
                  unit.queueLeaveLine();
                  unit.queueOvertake();
               }
            }
         }
      } else if(this.phase == 12) {
         if(this.config.layout == 0) {
            for(index = 0; index < this.units.size(); ++index) {
               unit = (BattleUnit)this.units.elementAt(index);
               if(index == 0) {
                  ((Ball)this.balls.elementAt(0)).attachTo(unit);
                  unit.queueWait(10);
                  unit.planDefence();
               } else {
                  unit.scoreTarget();
               }
            }
         } else if(this.config.layout == 1) {
            for(index = 0; index < this.units.size(); ++index) {
               unit = (BattleUnit)this.units.elementAt(index);
               ((Ball)this.balls.elementAt(index)).attachTo(unit);
               unit.pushHistory(0);
            }
         } else if(this.config.layout == 2) {
            // Layouts 2, 4 and 3 queue nothing when phase 12 begins.
            ;
         } else if(this.config.layout == 4) {
            ;
         } else if(this.config.layout == 3) {
            ;
         }
      } else if(this.phase == 13) {
         // Every unit appends a reset and a 10-tick wait, without clearing what was already
         // queued.
         for(index = 0; index < this.units.size(); ++index) {
            unit = (BattleUnit)this.units.elementAt(index);
            unit.queueReset();
            unit.queueWait(10);
         }
      } else if(this.phase == 14) {
         // Units leaving the field start one after another, 6 ticks apart.
         int wait = 0;

         for(index = 0; index < this.units.size(); ++index) {
            unit = (BattleUnit)this.units.elementAt(index);
            // Four cases come from the saved and current attributes[1]: both zero hides the unit;
            // saved zero and current nonzero walks it in from pathCells[7]; saved nonzero and
            // current zero walks it out to pathCells[7] and hides it; both nonzero only moves it
            // to the stage position.
            if(unit.savedAttributes[1] == 0) {
               if(unit.attributes[1] == 0) {
                  unit.queueHide();
               } else {
                  // set moves the unit at once rather than through the queue, so the walk-in
                  // always starts from pathCells[7].
                  unit.worldPos.set(Level.pathCells[7]);
                  // Only this branch reads and raises wait, so units taking it start after 0, 6,
                  // 12 ticks and so on.
                  unit.queueWait(wait);
                  unit.queueMode(1);
                  unit.queueMoveTo((int)Level.pathCells[3].x, (int)Level.pathCells[3].z);
                  if(unit.attributes[2] == 0) {
                     unit.queueMoveTo((int)Level.pathCells[5].x, (int)Level.pathCells[5].z);
                  } else {
                     unit.queueMoveTo((int)Level.pathCells[6].x, (int)Level.pathCells[6].z);
                  }

                  // positionOf is evaluated now, when the move is queued, not when the unit
                  // reaches this step.
                  Vector3 position = Track.positionOf(this);
                  unit.queueMoveTo((int)position.x, (int)position.z);
                  wait += 6;
               }
            } else if(unit.attributes[1] == 0) {
               if(unit.attributes[2] == 0) {
                  unit.queueMoveTo((int)Level.pathCells[5].x, (int)Level.pathCells[5].z);
               } else {
                  unit.queueMoveTo((int)Level.pathCells[6].x, (int)Level.pathCells[6].z);
               }

               unit.queueMoveTo((int)Level.pathCells[3].x, (int)Level.pathCells[3].z);
               unit.queueMoveTo((int)Level.pathCells[7].x, (int)Level.pathCells[7].z);
               unit.queueHide();
            } else {
               Vector3 position = Track.positionOf(this);
               unit.queueMoveTo((int)position.x, (int)position.z);
            }
         }
      }

   }

   /**
    * Reads the same sequence save writes and replaces config; the id arrays are sized by the
    * counts read, and nothing is linked until linkMembers runs.
    */
   public final void load(InputStream stream, Track config) throws IOException {
      this.config = config;
      this.phase = DataIO.readShort(stream);
      this.tick = DataIO.readInt(stream);
      this.playerIds = new int[DataIO.readShort(stream)];

      int index;
      for(index = 0; index < this.playerIds.length; ++index) {
         this.playerIds[index] = DataIO.readShort(stream);
      }

      this.nextIndex = DataIO.readShort(stream);
      this.timer = DataIO.readInt(stream);
      // The unit and ball counts are read as ints, while the player count above is a short.
      this.unitIds = new int[DataIO.readInt(stream)];

      int id;
      for(index = 0; index < this.unitIds.length; ++index) {
         id = DataIO.readShort(stream);
         this.unitIds[index] = id;
      }

      this.ballIds = new int[DataIO.readInt(stream)];

      // Tower ids are read back in the order save() wrote ball.kind values, and linkMembers()
      // later uses them as indexes into layout.actors.
      for(index = 0; index < this.ballIds.length; ++index) {
         id = DataIO.readShort(stream);
         this.ballIds[index] = id;
      }

   }

   /**
    * Writes fields in the exact order and widths that load() reads: short phase, int tick, short
    * player count, shorts, short nextIndex, int timer, int unit count, shorts, int ball count,
    * shorts. Changing either side alone breaks existing saves.
    */
   public final void save(OutputStream stream) throws IOException {
      DataIO.writeShort(stream, (short)this.phase);
      DataIO.writeInt(stream, this.tick);
      // The (short) casts keep only the low 16 bits, so counts and ids must fit in a short to read
      // back unchanged.
      DataIO.writeShort(stream, (short)this.playerUnits.size());

      int index;
      for(index = 0; index < this.playerUnits.size(); ++index) {
         BattleUnit player = (BattleUnit)this.playerUnits.elementAt(index);
         // linkMembers later uses these values as indexes into layout.sprites, so a round trip
         // relies on attributes[0] matching each unit's index there.
         DataIO.writeShort(stream, (short)player.attributes[0]);
      }

      DataIO.writeShort(stream, (short)this.nextIndex);
      DataIO.writeInt(stream, this.timer);
      DataIO.writeInt(stream, this.units.size());

      for(index = 0; index < this.units.size(); ++index) {
         BattleUnit unit = (BattleUnit)this.units.elementAt(index);
         DataIO.writeShort(stream, (short)unit.attributes[0]);
      }

      DataIO.writeInt(stream, this.balls.size());

      for(index = 0; index < this.balls.size(); ++index) {
         Ball ball = (Ball)this.balls.elementAt(index);
         DataIO.writeShort(stream, (short)ball.kind);
      }

   }

   public final void tick() {
      // Because tick stays below Integer.MAX_VALUE, adding 1 never overflows; at 2147483646 the
      // sum equals MAX_VALUE and the modulo turns it into 0.
      this.tick = (this.tick + 1) % Integer.MAX_VALUE;
      if(this.phase == 11) {
         // Layouts other than 0 and 1 go straight to phase 12 on the first tick of phase 11
         // without waiting for their queues.
         if(this.config.layout != 0 && this.config.layout != 1) {
            this.setPhase(12);
         } else {
            // Move on once every unit has worked off its queue.
            boolean allIdle = true;

            for(int index = 0; index < this.units.size(); ++index) {
               if(((BattleUnit)this.units.elementAt(index)).actionQueue.size() > 0) {
                  allIdle = false;
                  break;
               }
            }

            if(allIdle) {
               // setPhase resets tick to 0, so phase 12 counts its ticks from here.
               this.setPhase(12);
            }
         }
      } else if(this.phase == 12) {
         if(this.config.layout == 2 && this.timer > 0) {
            --this.timer;
         }

         if(this.config.layout == 3 && this.timer > 0) {
            --this.timer;
         }

         // This fires once every GameController.timeStep ticks, on the last tick of each step. For
         // example, with a step of 30 it runs at ticks 29, 59 and so on.
         if(this.tick % GameController.timeStep == GameController.timeStep - 1) {
            // The grade is read once per firing and added for each unit, so a player with several
            // units in this stage receives it several times.
            int value = this.game.supervisors[this.board.supervisorIndex].skillGrade();

            for(int index = 0; index < this.units.size(); ++index) {
               BattleUnit unit = (BattleUnit)this.units.elementAt(index);
               // unit.playerId must be a valid index into game.players.
               this.game.players[unit.playerId].addPendingTraining(value);
            }
         }
      }

   }

   /**
    * Adds draw records only in phase 12 for layouts 2 and 3, and needs the waypoints built by
    * computeCorners.
    */
   public final void drawOverlay() {
      int index;
      int screenX;
      int screenY;
      int depth;
      if(this.config.layout == 2 && this.phase == 12) {
         for(index = 0; index < this.waypoints.length; ++index) {
            GameCamera.worldToScreenCell(this.waypoints[index], scratchPos);
            // Culling: a marker is recorded only if its 6 by 4 box, from x-3 to x+3 and y-4 to y,
            // overlaps the visible view.
            if(Geometry.rectOverlaps(scratchPos[0] - 3, scratchPos[1] - 4, 6, 4, GameForm.viewX, GameForm.headerHeight, GameForm.viewWidth, GameForm.viewHeight, false)) {
               screenY = scratchPos[1];
               depth = scratchPos[1];
               // Depth equals the screen y, so markers further down the screen get a larger depth.
               this.game.addRecord(8, 0, depth, 39, 37, 0, scratchPos[0], screenY, 0);
            }
         }
      } else if(this.config.layout == 3 && this.phase == 12) {
         // Variant 3 draws from the left-goal tables and every other variant from the right-goal
         // tables; both are placed relative to waypoints[2].
         if(this.config.variant == 3) {
            GameCamera.worldToScreenCell(this.waypoints[2], scratchPos);

            for(index = 0; index < Level.leftGoalOffsets.length; ++index) {
               screenX = scratchPos[0] + Level.leftGoalOffsets[index][0] + 0;
               screenY = scratchPos[1] + Level.leftGoalOffsets[index][1] + 0;
               // Depth adds each sprite's own offset (column 2) to its screen y, for draw
               // ordering; leftGoalFrames must have at least as many rows as leftGoalOffsets.
               depth = scratchPos[1] + Level.leftGoalOffsets[index][1] + 0 + Level.leftGoalFrames[index][2];
               this.game.addRecord(8, 0, depth, Level.leftGoalFrames[index][0], Level.leftGoalFrames[index][1], 0, screenX, screenY, 0);
            }
         } else {
            GameCamera.worldToScreenCell(this.waypoints[2], scratchPos);

            for(index = 0; index < Level.rightGoalOffsets.length; ++index) {
               screenX = scratchPos[0] + Level.rightGoalOffsets[index][0] + 0;
               screenY = scratchPos[1] + Level.rightGoalOffsets[index][1] + 0;
               depth = scratchPos[1] + Level.rightGoalOffsets[index][1] + 0 + Level.rightGoalFrames[index][2];
               this.game.addRecord(8, 0, depth, Level.rightGoalFrames[index][0], Level.rightGoalFrames[index][1], 0, screenX, screenY, 0);
            }
         }
      }

   }

   /**
    * Splits config.height into 3 bands for layouts 0 and 1, 2 bands for layout 2 and 1 band for
    * layout 4, counting down from the max-z edge by slotIndex. For example, with height 300 and
    * offset.z 0 in layout 0, each band is 100 high and slots 0, 1 and 2 get origin.z 100, 0 and
    * -100. Layout 3 splits width instead, but into one band, so slot 0 is centred on offset.x;
    * other layout values change nothing.
    */
   public final void computeLayout() {
      if(this.config.layout == 0) {
         this.width = this.config.width;
         this.height = this.config.height / 3.0F;
         this.origin.x = this.config.offset.x;
         this.origin.z = this.config.offset.z + this.config.height / 2.0F + -this.height / 2.0F - this.height * (float)this.slotIndex;
      } else if(this.config.layout == 1) {
         this.width = this.config.width;
         this.height = this.config.height / 3.0F;
         this.origin.x = this.config.offset.x;
         this.origin.z = this.config.offset.z + this.config.height / 2.0F + -this.height / 2.0F - this.height * (float)this.slotIndex;
      } else if(this.config.layout == 2) {
         this.width = this.config.width;
         this.height = this.config.height / 2.0F;
         this.origin.x = this.config.offset.x;
         this.origin.z = this.config.offset.z + this.config.height / 2.0F + -this.height / 2.0F - this.height * (float)this.slotIndex;
      } else if(this.config.layout == 4) {
         this.width = this.config.width;
         this.height = this.config.height / 1.0F;
         this.origin.x = this.config.offset.x;
         this.origin.z = this.config.offset.z + this.config.height / 2.0F + -this.height / 2.0F - this.height * (float)this.slotIndex;
      } else if(this.config.layout == 3) {
         this.width = this.config.width / 1.0F;
         this.height = this.config.height;
         this.origin.x = this.config.offset.x + this.config.width / 2.0F + -this.width / 2.0F - this.width * (float)this.slotIndex;
         this.origin.z = this.config.offset.z;
      }

   }

   /**
    * Reads origin, width and height, so computeLayout must run first; layouts outside 0 to 4 leave
    * corners, waypoints and anchors unchanged.
    */
   public final void computeCorners() {
      if(this.config.layout == 0) {
         Vector3 center = this.origin;
         float halfSource = this.width;
         float depth = this.height;
         this.corners[0] = new Vector3(center.x - halfSource / 2.0F, 0.0F, center.z + depth / 2.0F);
         this.corners[1] = new Vector3(center.x + halfSource / 2.0F, 0.0F, center.z + depth / 2.0F);
         this.corners[2] = new Vector3(center.x + halfSource / 2.0F, 0.0F, center.z - depth / 2.0F);
         this.corners[3] = new Vector3(center.x - halfSource / 2.0F, 0.0F, center.z - depth / 2.0F);
      } else if(this.config.layout == 1) {
         Vector3 center = this.origin;
         float halfSource = this.width;
         float depth = this.height;
         this.corners[0] = new Vector3(center.x - halfSource / 2.0F, 0.0F, center.z + depth / 2.0F);
         this.corners[1] = new Vector3(center.x + halfSource / 2.0F, 0.0F, center.z + depth / 2.0F);
         this.corners[2] = new Vector3(center.x + halfSource / 2.0F, 0.0F, center.z - depth / 2.0F);
         this.corners[3] = new Vector3(center.x - halfSource / 2.0F, 0.0F, center.z - depth / 2.0F);
      } else if(this.config.layout == 2) {
         this.waypoints = new Vector3[4];

         // Waypoints spread over the middle 60% of the width.
         for(int index = 0; index < this.waypoints.length; ++index) {
            this.waypoints[index] = new Vector3();
            // With width 200 and origin.x 0, the four x values are -60, -20, 20 and 60.
            this.waypoints[index].x = Geometry.interpolate(index, 0.0F, (float)(this.waypoints.length - 1), this.origin.x - this.width * 30.0F / 100.0F, this.origin.x + this.width * 30.0F / 100.0F, true);
            this.waypoints[index].z = this.origin.z;
         }

         Vector3 center = this.origin;
         float halfSource = this.width;
         float depth = this.height;
         this.corners[0] = new Vector3(center.x - halfSource / 2.0F, 0.0F, center.z + depth / 2.0F);
         this.corners[1] = new Vector3(center.x + halfSource / 2.0F, 0.0F, center.z + depth / 2.0F);
         this.corners[2] = new Vector3(center.x + halfSource / 2.0F, 0.0F, center.z - depth / 2.0F);
         this.corners[3] = new Vector3(center.x - halfSource / 2.0F, 0.0F, center.z - depth / 2.0F);
      } else if(this.config.layout == 4) {
         Vector3 center = this.origin;
         float halfSource = this.width;
         float depth = this.height;
         this.corners[0] = new Vector3(center.x - halfSource / 2.0F, 0.0F, center.z + depth / 2.0F);
         this.corners[1] = new Vector3(center.x + halfSource / 2.0F, 0.0F, center.z + depth / 2.0F);
         this.corners[2] = new Vector3(center.x + halfSource / 2.0F, 0.0F, center.z - depth / 2.0F);
         this.corners[3] = new Vector3(center.x - halfSource / 2.0F, 0.0F, center.z - depth / 2.0F);
      } else if(this.config.layout == 3) {
         this.waypoints = new Vector3[3];

         for(int index = 0; index < this.waypoints.length; ++index) {
            this.waypoints[index] = new Vector3();
            this.waypoints[index].x = this.origin.x;
            // Percent 0 is the max-z edge and 100 the min-z edge; with height 200 and origin.z 0,
            // percents 90, 70 and 15 give z of -80, -40 and 70, and variant 3 flips them to 10, 30
            // and 85, giving 80, 40 and -70.
            int percent = 90;
            if(index == 1) {
               percent = 70;
            } else if(index == 2) {
               percent = 15;
            }

            // Variant 3 mirrors the waypoints along the depth axis.
            if(this.config.variant == 3) {
               percent = 100 - percent;
            }

            this.waypoints[index].z = Geometry.interpolate(percent, 0.0F, 100.0F, this.origin.z + this.height / 2.0F, this.origin.z - this.height / 2.0F, true);
         }

         Vector3 center = this.origin;
         float halfSource = this.width;
         float depth = this.height;
         this.corners[0] = new Vector3(center.x - halfSource / 2.0F, 0.0F, center.z + depth / 2.0F);
         this.corners[1] = new Vector3(center.x + halfSource / 2.0F, 0.0F, center.z + depth / 2.0F);
         this.corners[2] = new Vector3(center.x + halfSource / 2.0F, 0.0F, center.z - depth / 2.0F);
         this.corners[3] = new Vector3(center.x - halfSource / 2.0F, 0.0F, center.z - depth / 2.0F);
         // The anchors form an 80-wide, 24-deep rectangle with one edge through waypoints[2],
         // extending toward +z, or toward -z in variant 3.
         Vector3 anchorBase = this.waypoints[2];
         float anchorDepth = 24.0F;
         if(this.config.variant == 3) {
            anchorDepth = -24.0F;
         }

         this.anchors[0] = new Vector3(anchorBase.x - 40.0F, 0.0F, anchorBase.z);
         this.anchors[1] = new Vector3(anchorBase.x + 40.0F, 0.0F, anchorBase.z);
         this.anchors[2] = new Vector3(anchorBase.x + 40.0F, 0.0F, anchorBase.z + anchorDepth);
         // Anchor order is near-left, near-right, far-right, far-left, measured from waypoints[2].
         this.anchors[3] = new Vector3(anchorBase.x - 40.0F, 0.0F, anchorDepth + anchorBase.z);
      }

   }
}

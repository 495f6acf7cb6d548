/*
 * Runs one soccer-style match on the shared formation board as a phase machine. setMode switches
 * phases, update advances timers and the period clock each frame, and render draws each phase's
 * overlay. updateAi resolves unit-to-unit contact through attackRules and chooses which unit takes
 * a loose ball. setupUnits builds both UnitAi groups and a new ShotController on the static
 * BoardLayout, then enters the first phase. The score, the scorer list and the second-period
 * swapped flag are kept here and cleared by reset. The constructor caches the GameController in a
 * static field, so getInstance must run before any static method here is used.
 */
package app.formation;

import java.util.Vector;

import app.form.MatchForm;
import app.model.Member;
import app.model.Player;
import view.ScreenInfo;
import game.GameController;
import kairo.android.engine.math.Vector3;
import kairo.android.util.BitFlags;
import kairo.android.util.Platform;
import kairo.android.ui.Graphics;
import kairo.android.ui.InputState;

public final class BattleManager {
   /**
    * Single shared instance, built on the first getInstance call and reused after that.
    */
   private static BattleManager instance;
   public int turnTimer;
   /**
    * Current phase set by setMode: 0 is live play, the only phase in which the clock runs and
    * attacks land; 1 to 5 show an opening overlay; 8 follows a goal; 9 ends a period; 10 shows the
    * duel panel.
    */
   public int phase;
   /**
    * Frames since the last setMode; every phase animation and timed transition in render and
    * update is measured against it.
    */
   public int elapsed;
   /**
    * Sub-state set through setState: setTurn(0) gives 0, setTurn(-1) gives 2 and any other turn
    * gives 1; updateAi only handles ball pickups in state 2.
    */
   public int subPhase;
   /**
    * Frames since the last setState.
    */
   public int frame;
   /**
    * Period clock, advanced by progressStep on each live-play frame until it reaches maxProgress.
    */
   public float progress;
   /**
    * Length of a period in clock units; at 2.25 per frame a period lasts 2700 / 2.25 = 1200
    * frames.
    */
   public static int maxProgress = 2700;
   public static float progressStep = 2.25F;
   /**
    * False in the first period and set when the first period ends; it exchanges which team each
    * group and each score slot belongs to.
    */
   public boolean swapped;
   // set when the debug menu jumps the period's progress to its end; nothing reads it yet
   public boolean updated;
   public int activeSide;
   /**
    * Outcome index of the phase-10 duel; after attackTimes[1] the indicator shows frame verdict +
    * 3.
    */
   public int verdict;
   /**
    * Group index and unit index (next field) of the unit whose player the phase-10 HUD describes.
    */
   public int selectedSide;
   public int selectedUnit;
   /**
    * Chooses the phase-10 HUD animation: 1 steady, 2 blinking, 3 alternating with a one-pixel
    * shift; 0, or a verdict of 0, keeps the plain display.
    */
   public int verdictType;
   /**
    * Indices into game.teams of the two selected teams, placed on groups 0 and 1 in the first
    * period and exchanged once swapped is set.
    */
   public int[] selectedUnits = new int[2];
   // goals of the player's team [0] and the opponent [1]
   public int[] scores = new int[2];
   /**
    * Grades of the teams on groups 0 and 1, written by syncUnits before the groups place their
    * units.
    */
   public int[] unitPositions = new int[2];
   public int[] commandFlags = new int[2];
   /**
    * Board shared by every method here, holding both unit groups, the ball, the card list and the
    * cell grid.
    */
   public static BoardLayout board;
   /**
    * Assigned only in the constructor, so it stays null until getInstance has run once.
    */
   private static GameController game;
   /**
    * Frame times in elapsed; element 0 is when phases 3, 4 and 5 (with the next two arrays) end
    * their overlay and give the turn to a side.
    */
   public static final int[] ambushTimes = new int[]{30, 90};
   public static final int[] rushTimes = new int[]{30, 90};
   public static final int[] flankTimes = new int[]{30, 90};
   /**
    * Phase-8 timings: SELECT can skip ahead only after element 1 (60), and the phase hands over to
    * phase 2 at element 2 (180).
    */
   public static final int[] summonTimes = new int[]{30, 60, 180};
   /**
    * Phase-10 timings: the indicator slides until 30 and holds until 60, and from 72 the HUD
    * changes its display.
    */
   public static final int[] attackTimes = new int[]{30, 60, 72, 117};
   // Contact rule for each pair of stance scores (attacker row, target column)
   public static final int[][] attackRules = new int[][]{
      {0, 0, 0, 0, 0, 0, 0, 0, 0},
      {0, 1, 1, 1, 2, 0, 0, 1, 1},
      {0, 1, 1, 2, 1, 0, 0, 1, 1},
      {0, 1, 0, 0, 0, 0, 0, 0, 0},
      {0, 0, 1, 0, 0, 0, 0, 0, 0},
      {0, 0, 0, 0, 4, 0, 0, 0, 0},
      {0, 0, 0, 4, 0, 0, 0, 0, 0},
      {0, 1, 1, 1, 2, 0, 0, 1, 3},
      {0, 1, 1, 2, 1, 0, 0, 3, 1}
   };
   public static final String[] teamLabels = new String[]{"ホーム", "アウェイ"};
   public Vector pendingUnits = new Vector();
   /**
    * Frames since the last setState or setMode.
    */
   public int phaseTimer;
   // the player ids of the scorers, one entry per goal
   public Vector scorers = new Vector();
   // 0 for a league or cup match; other values are the practice variants the ball draws differently
   public int variant;
   /**
    * Scratch list reused by every updateAi call for units that can reach the ball; it is emptied
    * before each collection.
    */
   private static Vector candidates = new Vector();

   public BattleManager() {
      game = GameController.getInstance();
   }

   /**
    * Returns the shared manager, building it on the first call, which also caches the
    * GameController.
    */
   public static BattleManager getInstance() {
      if (instance == null) {
         instance = new BattleManager();
      }

      return instance;
   }

   /**
    * Recomputes unit.score, the row or column used in attackRules, and the first matching test
    * wins, so flag 16384 gives 0 even when flag 4 is also set. The base is lane + 1; flag 4 gives
    * lane + 3, flags 16 and 32 give lane + 5, and behaviour state 1 gives lane + 7. A lane-1 unit
    * with flag 4 therefore gets 4. Scores stay within 0..8, matching the 9x9 table.
    */
   private static void updateStance(Unit unit) {
      unit.score = unit.lane + 1;
      if (BitFlags.has(unit.stateFlags, 16384)) {
         unit.score = 0;
      } else if (BitFlags.has(unit.stateFlags, 4)) {
         unit.score = unit.lane + 3;
      } else if (BitFlags.has(unit.stateFlags, 16)) {
         if (BitFlags.has(unit.stateFlags, 32)) {
            unit.score = unit.lane + 5;
         } else {
            unit.score = 0;
         }
      } else if (unit.behaviorState == 1) {
         unit.score = unit.lane + 7;
      } else if (unit.unitIndex == 0) {
         unit.score = 0;
      } else if (BitFlags.has(unit.stateFlags, 14400)) {
         unit.score = 0;
      }
   }

   /**
    * Handles one attacker/target contact. It looks up the rule for their two scores, then requires
    * the units to be within one tile and their boxes (copyCoords(0,0) for the attacker, (1,0) for
    * the target) to overlap. Every rule except 4 pushes the units apart; in live play rules 2, 3
    * and 4 also attack, and rule 3 lets the target strike back. For example, attacker score 1
    * against target score 4 gives rule 2, a one-way attack.
    */
   private void resolveCollision(Unit attacker, Unit target) {
      int rule = attackRules[attacker.score][target.score];
      // The tile test is a cheap filter, so the box overlap is only computed for neighbouring
      // units.
      if (rule != 0
         && attacker.tile[0] - target.tile[0] >= -1
         && attacker.tile[0] - target.tile[0] <= 1
         && attacker.tile[1] - target.tile[1] >= -1
         && attacker.tile[1] - target.tile[1] <= 1) {
         int[] boxA = board.copyCoords(0, 0);
         int[] boxB = board.copyCoords(1, 0);
         if (Geometry.rectOverlaps(
            attacker.worldPos.x + (float)boxA[0],
            attacker.worldPos.z + (float)boxA[1],
            (float)boxA[2],
            (float)boxA[3],
            target.worldPos.x + (float)boxB[0],
            target.worldPos.z + (float)boxB[1],
            (float)boxB[2],
            (float)boxB[3]
         )) {
            if (rule != 4) {
               // The box sizes are halved in integer arithmetic before conversion to float, so a
               // width of 7 gives 3, not 3.5.
               float halfW = boxB[2] / 2;
               float halfH = boxB[3] / 2;
               float dx = Math.abs(target.worldPos.x - attacker.worldPos.x);
               float dy = Math.abs(target.worldPos.z - attacker.worldPos.z);
               // When the centres line up on either axis, the scaling below would divide by zero,
               // so the attacker is simply put back to previousPos.
               if (dx < 0.001F || dy < 0.001F) {
                  attacker.worldPos.set(attacker.previousPos);
               } else {
                  // Push the attacker out along the axis of least overlap
                  int axis = dy > dx ? 0 : 1;
                  Unit.tempVector.set(attacker.worldPos);
                  // When dy > dx, the attacker is placed 2 * halfH from the target in z and moved
                  // in x along the same line through the target centre, keeping dx:dy. For
                  // example, dx 2, dy 4 and halfH 5 put it 10 away in z and 2 * 10 / 4 = 5 away in
                  // x.
                  if (axis == 0) {
                     if (attacker.worldPos.x < target.worldPos.x) {
                        attacker.worldPos.x = target.worldPos.x - dx * (2.0F * halfH) / dy;
                     } else {
                        attacker.worldPos.x = target.worldPos.x + dx * (2.0F * halfH) / dy;
                     }

                     if (attacker.worldPos.z < target.worldPos.z) {
                        attacker.worldPos.z = target.worldPos.z - halfH * 2.0F;
                     } else {
                        attacker.worldPos.z = target.worldPos.z + halfH * 2.0F;
                     }
                  } else {
                     // This is the same construction with the axes exchanged: 2 * halfW away in x,
                     // with z scaled by dy / dx.
                     if (attacker.worldPos.z < target.worldPos.z) {
                        attacker.worldPos.z = target.worldPos.z - dy * (2.0F * halfW) / dx;
                     } else {
                        attacker.worldPos.z = target.worldPos.z + dy * (2.0F * halfW) / dx;
                     }

                     if (attacker.worldPos.x < target.worldPos.x) {
                        attacker.worldPos.x = target.worldPos.x - halfW * 2.0F;
                     } else {
                        attacker.worldPos.x = target.worldPos.x + halfW * 2.0F;
                     }
                  }
               }
            }

            // Rule 1 only separates the units; attacks happen only in phase 0.
            if (this.phase == 0 && (rule == 2 || rule == 3 || rule == 4)) {
               // When the attack lands, the action pair recorded is 12 for the attacker and 9 for
               // the target under rule 4, and 11 and 8 otherwise.
               if (Unit.tryAttack(attacker, target)) {
                  if (rule == 4) {
                     game.players[attacker.playerId].recordAction(12);
                     game.players[target.playerId].recordAction(9);
                  } else {
                     game.players[attacker.playerId].recordAction(11);
                     game.players[target.playerId].recordAction(8);
                  }

                  // A knocked-out target with flag 4 loses the ball to the attacker. Every
                  // knocked-out target is queued to retreat, refilled to getAttrZ energy and has
                  // its stance recomputed, so pairs checked later in the same updateAi pass see
                  // its new score.
                  if (target.energy <= 0) {
                     if (BitFlags.has(target.stateFlags, 4)) {
                        board.ball.release(target);
                        board.ball.serve(attacker);
                        game.players[attacker.playerId].recordAction(13);
                        game.players[target.playerId].recordAction(10);
                     }

                     target.queueRetreat2();
                     target.energy = Player.getAttrZ(target);
                     game.players[target.playerId].addBonus(true);
                     updateStance(target);
                  }

                  if (rule == 4) {
                     Unit.shareSpeech(attacker, target, true);
                  } else {
                     Unit.shareSpeech(attacker, target, false);
                  }
               }

               // The counter-attack repeats tryAttack with the roles exchanged, but it neither
               // moves the ball nor recomputes the attacker's stance.
               if (rule == 3 && !BitFlags.has(target.stateFlags, 16384) && Unit.tryAttack(target, attacker)) {
                  if (rule == 4) {
                     game.players[target.playerId].recordAction(12);
                     game.players[attacker.playerId].recordAction(9);
                  } else {
                     game.players[target.playerId].recordAction(11);
                     game.players[attacker.playerId].recordAction(8);
                  }

                  if (attacker.energy <= 0) {
                     attacker.queueRetreat2();
                     attacker.energy = Player.getAttrZ(attacker);
                     game.players[attacker.playerId].addBonus(true);
                  }

                  if (rule == 4) {
                     Unit.shareSpeech(target, attacker, true);
                  } else {
                     Unit.shareSpeech(target, attacker, false);
                  }
               }
            }
         }
      }
   }

   /**
    * Draws one bar 222 pixels wide and 18 tall, centred on centerX, from texture 37, using strip
    * row of that texture. It draws 5-pixel caps from source x 0 and x 115, and copies the
    * 212-pixel middle from source x 5 in pieces of at most 110 pixels, for example 110 then 102.
    * The blend mode is set for the bar and then restored to (0, 255, 0).
    */
   public static void drawHeader(Graphics graphics, int y, int row, int centerX) {
      int left = centerX - 111;
      graphics.setBlendMode(1, 224, 31);
      graphics.drawRegion(game.pack1Textures.images[37], left, y, 0, row * 18, 5, 18);
      graphics.drawRegion(game.pack1Textures.images[37], left + 222 - 5, y, 115, row * 18, 5, 18);
      int offset = 0;
      int chunk;

      for (int remaining = 212; remaining > 0; remaining -= chunk) {
         chunk = GameController.min(remaining, 110);
         graphics.drawRegion(game.pack1Textures.images[37], left + 5 + offset, y, 5, row * 18, chunk, 18);
         offset += chunk;
      }

      graphics.setBlendMode(0, 255, 0);
   }

   /**
    * Enters a sub-state and restarts frame and phaseTimer, so both count from the change.
    */
   private void setState(int subPhase) {
      this.subPhase = subPhase;
      this.frame = 0;
      this.phaseTimer = 0;
   }

   /**
    * Writes each team's grade into unitPositions in group order, exchanged once swapped is set,
    * and then has both groups place their units.
    */
   private void syncUnits() {
      Member member = game.teams[this.selectedUnits[1]];
      if (!board.battle.swapped) {
         board.battle.unitPositions[0] = game.teams[this.selectedUnits[0]].grade;
         board.battle.unitPositions[1] = member.grade;
      } else {
         board.battle.unitPositions[0] = member.grade;
         board.battle.unitPositions[1] = game.teams[this.selectedUnits[0]].grade;
      }

      board.groups[0].placeUnits();
      board.groups[1].placeUnits();
   }

   /**
    * Switches phase, restarts elapsed and phaseTimer, and runs that phase's entry work; a phase
    * with no branch below only gets the counter reset.
    */
   public final void setMode(int phase) {
      this.phase = phase;
      this.elapsed = 0;
      this.phaseTimer = 0;
      // Starting a period sets the clock to 0, gives side 0 the turn, re-places the units and
      // applies the form's timing preset 1.
      if (this.phase == 1) {
         game.matchForm.redraw();
         this.progress = 0.0F;
         this.setTurn(0);
         this.syncUnits();
         game.matchForm.timing = MatchForm.presets[1];
      } else if (this.phase == 2) {
         game.matchForm.redraw();
         this.syncUnits();
         game.playSoundIfEnabled(12);
      } else if (this.phase == 3) {
         game.playSoundIfEnabled(12);
      } else if (this.phase == 4) {
         game.playSoundIfEnabled(12);
      } else if (this.phase == 5) {
         game.playSoundIfEnabled(12);
      } else if (this.phase == 8) {
         // setTurn runs first so that subPhase, tested for the sound below, already reflects the
         // side that restarts.
         this.setTurn(board.ball.nextPhase);
         // The side attacking the goal the ball is in scores; its last holder is the scorer.
         int lane = 1 - board.ball.nextPhase;
         // For example, nextPhase 1 gives lane 0, which adds to scores[0] in the first period and
         // to scores[1] once swapped.
         this.scores[this.swapped ? 1 - lane : lane]++;
         Unit scorer = board.ball.previousOwner;
         // A goal whose last holder is missing or in the other lane is counted without a scorer
         // entry.
         if (scorer != null && scorer.lane == lane) {
            this.scorers.addElement(Integer.valueOf(game.players[scorer.playerId].id));
         }
         board.groups[0].scatterUnit();
         board.groups[1].scatterUnit();
         // Plays sound 18 or 19 depending on whether subPhase, as just set, is 1 before the swap
         // or 0 after it.
         if (!board.battle.swapped && board.battle.subPhase == 1 || board.battle.swapped && board.battle.subPhase == 0) {
            game.playSoundIfEnabled(18);
         } else {
            game.playSoundIfEnabled(19);
         }
      } else if (this.phase == 0) {
         // Entering live play runs a garbage collection between two redraws and restarts both
         // groups' cycles.
         game.matchForm.redraw();
         System.gc();
         game.matchForm.redraw();
         board.groups[0].resetCycle();
         board.groups[1].resetCycle();
      } else if (this.phase == 9) {
         // Sound 13 marks the end of the first period and 14 the end of the second.
         if (!this.swapped) {
            game.playSoundIfEnabled(13);
         } else {
            game.playSoundIfEnabled(14);
         }
      }
   }

   /**
    * Stores the two team indices read by syncUnits and setupUnits, together with activeSide.
    */
   public final void setSelection(int first, int second, int active) {
      this.selectedUnits[0] = first;
      this.selectedUnits[1] = second;
      this.activeSide = active;
   }

   /**
    * Draws the current phase's overlay over the board; a phase without a branch here, such as 0,
    * draws nothing.
    */
   public final void render(Graphics graphics) {
      ScreenInfo screen = ScreenInfo.getInstance();
      if (this.phase == 3 || this.phase == 4 || this.phase == 5 || this.phase == 2 || this.phase == 1) {
         // Phases 1 and 2 start their overlay at frame 0; phases 3 to 5 start it at frame 30, when
         // update hands out the turn.
         int baseTime = 0;
         if (this.phase == 3) {
            baseTime = ambushTimes[0];
         } else if (this.phase == 4) {
            baseTime = flankTimes[0];
         } else if (this.phase == 5) {
            baseTime = rushTimes[0];
         }

         int localTime = this.elapsed - baseTime;
         // Local frames 0..6 are mapped to a black veil whose alpha goes from 255 to 0.
         int alpha = Geometry.interpolate(localTime, 0, 6, 255, 0, true);
         if (alpha > 0 && localTime >= 0) {
            graphics.setColor(Graphics.rgba(0, 0, 0, alpha));
            graphics.fillRect(0.0F, 0.0F, screen.getWidth(), screen.getHeight());
            graphics.setColor(Graphics.rgba(0, 0, 0, 255));
         }

         // The banner shows on local frames 7 through 36; kind is 1 for phase 5, 2 for phase 4, 3
         // for phase 3 and 0 for phases 1 and 2.
         if (localTime > 6 && localTime <= 36) {
            int kind;
            if (this.phase == 5) {
               kind = 1;
            } else if (this.phase == 4) {
               kind = 2;
            } else if (this.phase == 3) {
               kind = 3;
            } else if (this.phase == 2 || this.phase == 1) {
               kind = 0;
            } else {
               kind = 0;
            }

            if (kind == 0) {
               graphics.setColor(Graphics.rgba(78, 137, 255, 194));
               graphics.fillRect(0.0F, 73.0F, (float)screen.getWidth(), 13.0F);
               graphics.setColor(Graphics.rgba(0, 0, 0, 255));
               int textX;
               if (Platform.isWideLayout()) {
                  // Over local frames 6 to 14 the panel moves in from the right edge to 49 or 42
                  // pixels left of centre, depending on the layout.
                  textX = Geometry.interpolate(localTime, 6, 14, screen.getWidth(), screen.getWidth() / 2 - 49, true);
               } else {
                  textX = Geometry.interpolate(localTime, 6, 14, screen.getWidth(), screen.getWidth() / 2 - 42, true);
               }

               game.drawPanelFrames(graphics, textX, 68, game.pack1Textures.sprites[53], game.pack1Textures.images[63], 0);
               // From frame 14 two more panels settle. drop is the closed-form sum over step terms
               // of a sequence with first term linearStep and difference secondDifference, divided
               // by 1000 and capped at 0, so the panels never go below y 87.
               if (localTime >= 14) {
                  localTime -= 14;
                  int step = localTime - 5;
                  float base = Geometry.linearStep(-6000.0F, 5);
                  int drop = (int)(
                     ((float)((step + 1) * (Geometry.secondDifference(-6000.0F, 5) * (float)step)) / 2.0F + base * (float)step) / 1000.0F
                  );
                  if (drop > 0) {
                     drop = 0;
                  }

                  int spread;
                  if (Platform.isWideLayout()) {
                     spread = 61;
                  } else {
                     spread = 51;
                  }

                  game.drawPanelFrames(graphics, screen.getWidth() / 2 - spread - 7, drop + 87, game.pack1Textures.sprites[53], game.pack1Textures.images[63], 1);
                  game.drawPanelFrames(graphics, screen.getWidth() / 2 + spread, drop + 87, game.pack1Textures.sprites[53], game.pack1Textures.images[63], 1);
               }
            } else {
               // The other kinds draw one centred panel from sprite 53 + kind and image 63 + kind.
               game.drawPanelFrames(graphics, screen.getWidth() / 2, 80, game.pack1Textures.sprites[53 + kind], game.pack1Textures.images[63 + kind], 0);
            }
         }
      } else if (this.phase == 8) {
         // The frame changes every 2 frames in the order 0, 1, 2, 1, so the goal panel swings back
         // and forth.
         int phaseStep = this.elapsed % 8 / 2;
         int frameIndex = phaseStep == 3 ? 1 : phaseStep;
         game.drawPanelFrames(graphics, screen.getWidth() / 2, screen.getHeight() / 2 - 40, game.pack1Textures.sprites[59], game.pack1Textures.images[69], frameIndex);
      } else if (this.phase == 9) {
         if (!this.swapped) {
            game.drawPanelFrames(graphics, screen.getWidth() / 2, screen.getHeight() / 2, game.pack1Textures.sprites[57], game.pack1Textures.images[67], 0);
         } else {
            game.drawPanelFrames(graphics, screen.getWidth() / 2, screen.getHeight() / 2, game.pack1Textures.sprites[58], game.pack1Textures.images[68], 0);
         }
      } else if (this.phase == 10) {
         graphics.setColor(Graphics.rgba(0, 0, 0, 128));
         graphics.fillRect(0.0F, (float)MatchForm.panelY, 240.0F, (float)MatchForm.panelHeight);
         game.drawPanelFrames(graphics, 0, 118, game.pack1Textures.sprites[33], game.pack1Textures.images[35], 0);
         game.drawPanelFrames(graphics, 120, 118, game.pack1Textures.sprites[33], game.pack1Textures.images[35], 0);
         game.drawPanelFrames(graphics, 0, 91, game.pack1Textures.sprites[32], game.pack1Textures.images[34], 0);
         game.drawPanelFrames(graphics, 120, 91, game.pack1Textures.sprites[32], game.pack1Textures.images[34], 0);
         if (this.elapsed < attackTimes[0]) {
            // For the first 30 frames the indicator moves from x 68 to 101 while cycling frames 0,
            // 1, 0, 2, one every 4 frames.
            int phaseStep = this.elapsed % 16 / 4;
            int frameIndex = phaseStep != 0 && phaseStep != 2 ? (phaseStep == 1 ? 1 : 2) : 0;
            int x = Geometry.interpolate(this.elapsed, 0, attackTimes[0], 68, 101, true);
            game.drawPanelFrames(graphics, x, 141, game.pack1Textures.sprites[34], game.pack1Textures.images[36], frameIndex);
         } else if (this.elapsed < attackTimes[1]) {
            game.drawPanelFrames(graphics, 101, 141, game.pack1Textures.sprites[34], game.pack1Textures.images[36], 0);
         } else {
            game.drawPanelFrames(graphics, 101, 141, game.pack1Textures.sprites[34], game.pack1Textures.images[36], this.verdict + 3);
         }

         // The HUD shows the selected unit's player weight next to the base score of the team that
         // owns that unit's group.
         Unit unit = board.groups[this.selectedSide].units[this.selectedUnit];
         Player player = game.players[unit.playerId];
         UnitAi group = board.groups[unit.lane];
         Member member = game.teams[group.ownerIndex];
         if (this.elapsed < attackTimes[2]) {
            board.setDisplayWithDefaults(0, member.baseScore, player.weight, 0, 2);
            board.drawHud(graphics, 137, 141);
         } else {
            int hudOffset;
            // Under type 2, each 12-frame cycle after frame 72 shows display 0 for 4 frames and
            // display 4 for 8. Type 3 switches every 6 frames and moves the HUD one pixel left in
            // the second half.
            if (this.verdictType != 0 && this.verdict != 0) {
               if (this.verdictType == 1) {
                  board.setDisplayWithDefaults(11, member.baseScore, player.weight, 0, 2);
                  hudOffset = 0;
               } else if (this.verdictType == 2) {
                  if ((this.elapsed - attackTimes[2]) % 12 < 4) {
                     board.setDisplayWithDefaults(0, member.baseScore, player.weight, 0, 2);
                     hudOffset = 0;
                  } else {
                     board.setDisplayWithDefaults(4, member.baseScore, player.weight, 1, 2);
                     hudOffset = 0;
                  }
               } else if (this.verdictType == 3) {
                  if ((this.elapsed - attackTimes[2]) % 12 / 6 == 0) {
                     board.setDisplayWithDefaults(4, member.baseScore, player.weight, 0, 1);
                     hudOffset = 0;
                  } else {
                     board.setDisplayWithDefaults(4, member.baseScore, player.weight, 0, 2);
                     hudOffset = -1;
                  }
               } else {
                  hudOffset = 0;
               }
            } else {
               board.setDisplayWithDefaults(0, member.baseScore, player.weight, 0, 2);
               hudOffset = 0;
            }

            board.drawHud(graphics, 137 + hudOffset, 141);
         }

         graphics.setColor(Graphics.rgba(255, 255, 255, 128));
         graphics.fillRect(5.0F, 169.0F, 230.0F, 61.0F);

         // Three bars at y 172, 190 and 208, alternating texture rows 0, 1, 0.
         for (int k = 0; k < 3; k++) {
            drawHeader(graphics, k * 18 + 172, k % 2, 120);
         }
      }
   }

   /**
    * Builds a match from the selected teams. It sets each player's attributes, creates both UnitAi
    * groups and a fresh ball, then starts in phase 1 or goes straight to live play. With restore,
    * card players are recomputed from their own ratings and only the other side's cellGrid row
    * takes team shares. setup(true, ...) goes to group 0 before the swap and to group 1 after it.
    */
   public final void setupUnits(boolean restore) {
      Member[] members = new Member[2];
      if (!this.swapped) {
         members[0] = game.teams[this.selectedUnits[0]];
         members[1] = game.teams[this.selectedUnits[1]];
      } else {
         members[0] = game.teams[this.selectedUnits[1]];
         members[1] = game.teams[this.selectedUnits[0]];
      }

      if (restore) {
         for (int i = 0; i < board.cards.size(); i++) {
            Player player = (Player)board.cards.elementAt(i);
            player.computeAttributes(player.ratings);
         }

         if (!this.swapped) {
            for (int i = 0; i < board.cellGrid[1].length; i++) {
               Player player = board.cellGrid[1][i];
               player.computeAttributes(members[1].shares);
               player.weight = members[1].choices[i];
            }
         } else {
            for (int i = 0; i < board.cellGrid[0].length; i++) {
               Player player = board.cellGrid[0][i];
               player.computeAttributes(members[0].shares);
               player.weight = members[0].choices[i];
            }
         }
      } else {
         for (int i = 0; i < board.cellGrid[0].length; i++) {
            Player player = board.cellGrid[0][i];
            player.computeAttributes(members[0].shares);
            player.weight = members[0].choices[i];
         }

         for (int i = 0; i < board.cellGrid[1].length; i++) {
            Player player = board.cellGrid[1][i];
            player.computeAttributes(members[1].shares);
            player.weight = members[1].choices[i];
         }
      }

      // The groups are recreated on every call, replacing any units from an earlier match.
      board.groups = new UnitAi[2];

      for (int i = 0; i < board.groups.length; i++) {
         board.groups[i] = new UnitAi();
         if (restore && (!this.swapped && i == 0 || this.swapped && i == 1)) {
            board.groups[i].setup(true, i, members[i].count);
         } else {
            board.groups[i].setup(false, i, members[i].count);
         }
      }

      // Once both groups exist, each unit receives its player's attributes.
      for (int i = 0; i < board.groups.length; i++) {
         for (int j = 0; j < board.groups[i].units.length; j++) {
            Unit unit = board.groups[i].units[j];
            game.players[unit.playerId].applyAttributes(unit);
         }
      }

      board.ball = new ShotController();
      board.ball.reset();
      // If either MatchForm mode is 1, play starts at once in phase 0 with sub-state 2; otherwise
      // phase 1 runs first with sub-state 0.
      if (MatchForm.modeA != 1 && MatchForm.modeB != 1) {
         this.setMode(1);
         this.setState(0);
      } else {
         this.setMode(0);
         this.setState(2);
      }

      game.playSoundIfEnabled(12);
   }

   /**
    * Clears the score, scorer list, period clock, swapped flag and every player's action counts
    * and points, and copies each card's statusC into lastSeen; the phase is left unchanged.
    */
   public final void reset() {
      board.battle.scores[0] = 0;
      board.battle.scores[1] = 0;
      this.progress = 0.0F;
      this.swapped = false;
      this.scorers.removeAllElements();

      for (int i = 0; i < game.players.length; i++) {
         for (int j = 0; j < game.players[i].actionCounts.length; j++) {
            game.players[i].actionCounts[j] = 0;
         }

         game.players[i].points = 0;
         game.players[i].subPoints = 0;
      }

      for (int i = 0; i < board.cards.size(); i++) {
         Player player = (Player)board.cards.elementAt(i);
         player.lastSeen = player.statusC;
      }

      this.setTurn(0);
   }

   /**
    * Maps a turn to a sub-state: -1 to 2, 0 to 0, any other value to 1.
    */
   public final void setTurn(int turn) {
      if (turn == -1) {
         this.setState(2);
      } else if (turn == 0) {
         this.setState(0);
      } else {
         this.setState(1);
      }
   }

   /**
    * Advances the three frame counters, runs the current phase's timed transitions, and then
    * advances the period clock during live play.
    */
   public final void update() {
      // Wrapping with % Integer.MAX_VALUE sends a counter at MAX_VALUE - 1 back to 0 rather than
      // letting it overflow to a negative value.
      this.elapsed = (this.elapsed + 1) % Integer.MAX_VALUE;
      this.frame = (this.frame + 1) % Integer.MAX_VALUE;
      this.phaseTimer = (this.phaseTimer + 1) % Integer.MAX_VALUE;
      if (this.phase == 3) {
         // At frame 30 the turn goes to side 1 - lane of the ball's last holder, and both groups
         // drop a unit.
         if (this.elapsed == ambushTimes[0]) {
            this.setTurn(1 - board.ball.previousOwner.lane);
            board.groups[0].dropUnit();
            board.groups[1].dropUnit();
         }
      } else if (this.phase == 4) {
         if (this.elapsed == flankTimes[0]) {
            // A held ball is let go first, and then the turn follows bounce.z, with a positive
            // value giving 1; with no holder the turn goes opposite the last holder.
            if (board.ball.owner != null) {
               board.ball.release(board.ball.owner);
               if (board.ball.bounce.z > 0.0F) {
                  this.setTurn(1);
               } else {
                  this.setTurn(0);
               }
            } else {
               this.setTurn(1 - board.ball.previousOwner.lane);
            }

            board.groups[0].placeLeader();
            board.groups[1].placeLeader();
         }
      } else if (this.phase == 5) {
         if (this.elapsed == rushTimes[0]) {
            this.setTurn(1 - board.ball.previousOwner.lane);
            board.groups[0].placeRearUnit();
            board.groups[1].placeRearUnit();
         }
      } else if (this.phase == 8) {
         // SELECT after frame 60 jumps to 175 rather than 180, so the dialog check just below
         // still runs once before the hand-over.
         if (InputState.getInstance().isPressed(InputState.KEY_SELECT) && this.elapsed > summonTimes[1]) {
            this.elapsed = summonTimes[2] - 5;
         }

         // Dialog 138 opens at frame 175 under the same side test that chose sound 18, and only
         // while hasVisited(138) is false.
         if (this.elapsed == summonTimes[2] - 5
            && (!board.battle.swapped && board.battle.subPhase == 1 || board.battle.swapped && board.battle.subPhase == 0)
            && !game.hasVisited(138)) {
            game.openDialog(138, null, null);
         }

         if (this.elapsed >= summonTimes[2]) {
            this.setMode(2);
         }
      } else if (this.phase == 1) {
         // Phase 1 redraws the match form on its first two frames.
         if (this.elapsed == 1 || this.elapsed == 2) {
            game.matchForm.redraw();
         }

         // In the second period, dialog 153 is opened from frame 40 while hasVisited(153) is
         // false.
         if (this.elapsed >= 40 && board.battle.swapped && !game.hasVisited(153)) {
            game.openDialog(153, null, null);
         }
      } else if (this.phase == 9 && this.elapsed >= 30) {
         // At the first period end, swapped is set, the form moves to mode 6, the camera is placed
         // at the screen position of a freshly built Vector3, and phase 1 restarts play. At the
         // second end the form goes to mode 2 and the phase stays at 9.
         boolean wasSwapped = this.swapped;
         if (!this.swapped) {
            this.swapped = true;
            game.matchForm.setMode(6);
            Vector3 vec = new Vector3();
            int[] screenPos = new int[2];
            GameCamera.worldToScreen(vec, screenPos);
            GameCamera.cameraPos.x = screenPos[0];
            GameCamera.cameraPos.y = screenPos[1];
         } else {
            game.matchForm.setMode(2);
         }

         // Records action 16 for the side whose opponent scored no goal.
         if (!this.swapped && this.scores[1] == 0 || this.swapped && this.scores[0] == 0) {
            Unit unit = !this.swapped ? board.groups[0].units[0] : board.groups[1].units[1];
            game.players[unit.playerId].recordAction(16);
         }

         if (!wasSwapped) {
            this.setMode(1);
         }
      }

      // The period clock runs only in phase 0, only when MatchForm.modeA is not 1, and only while
      // timeStop is 0.
      int modeFlag = MatchForm.modeA == 1 ? 0 : 1;
      if (this.phase == 0 && modeFlag != 0) {
         if (MatchForm.timeStop == 0) {
            float previous = this.progress;
            this.progress += progressStep;
            // Collect garbage once when progress crosses the halfway mark
            if ((previous - (float)(maxProgress / 2)) * (this.progress - (float)(maxProgress / 2)) < 0.0F) {
               System.gc();
            }
         }

         // Reaching maxProgress clamps the clock and ends the period by entering phase 9.
         if (this.progress >= (float)maxProgress) {
            this.progress = (float)maxProgress;
            this.setMode(9);
         }
      }
   }

   /**
    * Per-frame contact and ball logic. It refreshes every unit's stance and passes each ordered
    * pair of distinct units to resolveCollision. Then, in live play with sub-state 2 and ball flag
    * 8, it chooses at most one unit to take the ball.
    */
   public final void updateAi() {
      for (int group = 0; group < 2; group++) {
         for (int index = 0; index < board.groups[group].units.length; index++) {
            updateStance(board.groups[group].units[index]);
         }
      }

      // A random side goes first each frame, so neither group always gets the first push or
      // attack.
      int first = Geometry.randomBelow(2);

      for (int group = 0; group < 2; group++) {
         int side;
         if (group == 0) {
            side = first;
         } else {
            side = 1 - first;
         }

         for (int index = 0; index < board.groups[side].units.length; index++) {
            Unit unit = board.groups[side].units[index];

            for (int k = 0; k < board.groups[0].units.length; k++) {
               // Each unit is checked against every unit of both groups except itself, so each
               // pair is handled twice, with the roles exchanged.
               if (side != 0 || index != k) {
                  this.resolveCollision(unit, board.groups[0].units[k]);
               }
            }

            for (int k = 0; k < board.groups[1].units.length; k++) {
               if (side != 1 || index != k) {
                  this.resolveCollision(unit, board.groups[1].units[k]);
               }
            }
         }
      }

      if (this.phase == 0 && this.subPhase == 2 && BitFlags.has(board.ball.stateFlags, 8)) {
         // Classes each unit for the pickup: 0 for flag 8, 1 for flags 64 and 128, 3 by default.
         // Class 4 is excluded and covers flag 16384, flag 64 without 128, and the ball's last
         // holder.
         for (int group = 0; group < 2; group++) {
            for (int index = 0; index < board.groups[group].units.length; index++) {
               Unit unit = board.groups[group].units[index];
               unit.actionCount = 3;
               if (BitFlags.has(unit.stateFlags, 8)) {
                  unit.actionCount = 0;
               } else if (BitFlags.has(unit.stateFlags, 16384)) {
                  unit.actionCount = 4;
               } else if (BitFlags.has(unit.stateFlags, 64)) {
                  if (BitFlags.has(unit.stateFlags, 128)) {
                     unit.actionCount = 1;
                  } else {
                     unit.actionCount = 4;
                  }
               } else if (board.ball.previousOwner != null
                  && board.ball.previousOwner.unitIndex == unit.unitIndex
                  && board.ball.previousOwner.lane == unit.lane) {
                  unit.actionCount = 4;
               }
            }
         }

         ShotController ball = board.ball;
         // candidates is static, so entries left from the last pass are cleared first.
         if (candidates.size() > 0) {
            candidates.removeAllElements();
         }

         for (int group = 0; group < 2; group++) {
            for (int index = 0; index < board.groups[group].units.length; index++) {
               Unit unit = board.groups[group].units[index];
               // A unit counts only if it is within one tile of the ball, its box overlaps the
               // ball's box, and its reach is above the ball's height. Classes 0 and 1 take reach
               // from getAttrAf; the others use a fixed 20.
               if (unit.actionCount != 4
                  && unit.tile[0] - ball.screenCoords[0] >= -1
                  && unit.tile[0] - ball.screenCoords[0] <= 1
                  && unit.tile[1] - ball.screenCoords[1] >= -1
                  && unit.tile[1] - ball.screenCoords[1] <= 1) {
                  int[] boxA = board.copyCoords(0, 1);
                  float reach;
                  int[] boxB;
                  if (unit.actionCount == 0) {
                     boxB = board.copyCoords(0, 0);
                     reach = Player.getAttrAf(unit);
                  } else if (unit.actionCount != 3 && unit.actionCount == 1) {
                     boxB = board.copyCoords(0, 0);
                     reach = Player.getAttrAf(unit);
                  } else {
                     boxB = board.copyCoords(0, 0);
                     reach = 20.0F;
                  }

                  if (ball.position.y >= reach) {
                     continue;
                  }

                  if (Geometry.rectOverlaps(
                     ball.position.x + (float)boxA[0],
                     ball.position.z + (float)boxA[1],
                     (float)boxA[2],
                     (float)boxA[3],
                     unit.worldPos.x + (float)boxB[0],
                     unit.worldPos.z + (float)boxB[1],
                     (float)boxB[2],
                     (float)boxB[3]
                  )) {
                     candidates.addElement(unit);
                  }
               }
            }
         }

         // If no unit can reach the ball, nothing changes this frame.
         if (candidates.size() == 0) {
            return;
         }

         // Nearest candidate wins; the action class weighs far more than distance
         float bestDist = 2.1474836E9F;
         int best = 0;

         for (int index = 0; index < candidates.size(); index++) {
            Unit unit = (Unit)candidates.elementAt(index);
            // Class 0 beats 1 and class 1 beats 3 unless distances reach 10000. A class-0 unit 50
            // away keys 50, while a class-3 unit 5 away keys 30005; on equal keys the earlier
            // candidate stays.
            unit.sortKey = (float)Math.sqrt(
                  (double)(
                        (ball.position.x - unit.worldPos.x) * (ball.position.x - unit.worldPos.x)
                           + (ball.position.z - unit.worldPos.z) * (ball.position.z - unit.worldPos.z)
                     )
               )
               + (float)(unit.actionCount * 10000);
            if (unit.sortKey < bestDist) {
               bestDist = unit.sortKey;
               best = index;
            }
         }

         Unit chosen = (Unit)candidates.elementAt(best);
         int hasSpeed = 0;
         if (BitFlags.has(ball.stateFlags, 32)) {
            hasSpeed = 1;
         }

         // For a class-0 unit, behind is true when its z is below the ball's for lane 0 and above
         // it for lane 1. moodOutcome returns 2 to keep the ball, or 1 or 0 to knock it away;
         // without ball flag 32 the result is forced to 2.
         if (chosen.actionCount == 0) {
            boolean behind = false;
            int result;
            if (chosen.lane == 0) {
               if (chosen.worldPos.z < board.ball.position.z) {
                  behind = true;
               }
            } else if (chosen.worldPos.z > board.ball.position.z) {
               behind = true;
            }

            result = Player.moodOutcome(chosen, board.ball.speed, behind);
            game.players[chosen.playerId].recordAction(15);
            game.queueFlash(
               chosen.position[0] + Unit.handOffsets[chosen.lane][chosen.facing][0],
               chosen.position[1] + Unit.handOffsets[chosen.lane][chosen.facing][1]
            );
            if (hasSpeed == 0) {
               result = 2;
            }

            // Clears ball flags 96 and 8 and sets a cooldown of three defaultWait periods; without
            // flag 8 this pickup block does not run again until the flag is set anew.
            ball.stateFlags = BitFlags.clear(ball.stateFlags, 96);
            ball.cooldown = ShotController.defaultWait * 3;
            ball.stateFlags = BitFlags.clear(ball.stateFlags, 8);
            if (result == 2) {
               board.ball.serve(chosen);
            } else if (result == 1 || result == 0) {
               // The unit takes the ball and lets it go at once. Horizontal speed is scaled to
               // between 50% and 35%, so speed 10 with a random 0 leaves 5. Direction is random:
               // 30..149 degrees for lane 0 with result 1, 210..329 for lane 1, and facing-based
               // ranges for result 0. Vertical speed is halved and acceleration.y set to -0.6.
               board.ball.serve(chosen);
               board.ball.release(chosen);
               float speedLen = (float)Math.sqrt(
                  (double)(ball.velocity.x * ball.velocity.x + ball.velocity.z * ball.velocity.z)
               );
               float scale = 0.0F;
               if (result == 1) {
                  scale = Geometry.interpolate(Geometry.randomBelow(100), 0.0F, 99.0F, 0.5F, 0.35F, true);
               } else if (result == 0) {
                  scale = Geometry.interpolate(Geometry.randomBelow(100), 0.0F, 99.0F, 0.5F, 0.35F, true);
               }

               float kickSpeed = speedLen * scale;
               int angle = 0;
               if (chosen.lane == 0) {
                  if (result == 1) {
                     angle = Geometry.randomBelow(120) + 30;
                  } else if (result == 0) {
                     if (chosen.facing == 0) {
                        angle = Geometry.randomBelow(160) + 190;
                     } else if (chosen.facing == 1) {
                        angle = Geometry.randomBelow(70) + 280;
                     } else {
                        angle = Geometry.randomBelow(70) + 190;
                     }
                  }
               } else if (result == 1) {
                  angle = Geometry.randomBelow(120) + 210;
               } else if (result == 0) {
                  if (chosen.facing == 2) {
                     angle = Geometry.randomBelow(160) + 10;
                  } else if (chosen.facing == 1) {
                     angle = Geometry.randomBelow(70) + 10;
                  } else {
                     angle = Geometry.randomBelow(70) + 100;
                  }
               }

               board.ball
                  .velocity
                  .set(
                     Geometry.cosDegrees(angle) * kickSpeed,
                     board.ball.velocity.y * 0.5F,
                     Geometry.sinDegrees(angle) * kickSpeed
                  );
               board.ball.acceleration.y = -0.6F;
            }

            game.playSoundIfEnabled(ShotController.kickAction);
         } else if (chosen.actionCount == 3) {
            // A class-3 unit meeting a fast ball from the other side: threshold maps ball speed
            // between 80% of sLow and 80% of sHigh onto 0..1000, and roll is rangeAE plus -50..49.
            // With threshold 500, a roll of 520 catches the ball, 300 (at least 250) blocks it,
            // and 200 lets it through.
            if (hasSpeed == 1 && ball.previousOwner != null && ball.previousOwner.lane != chosen.lane) {
               int threshold = (int)Geometry.interpolate(
                  ball.speed,
                  Player.sLow * 80.0F / 100.0F,
                  Player.sHigh * 80.0F / 100.0F,
                  0.0F,
                  1000.0F,
                  true
               );
               int roll = chosen.rangeAE + Geometry.randomBelow(100) - 50;
               if (roll >= threshold) {
                  ball.serve(chosen);
               } else if (roll >= threshold / 2) {
                  // Block: horizontal velocity is reversed, turned by -90..89 degrees and scaled
                  // to 10..49%, and the vertical part is scaled by -100..99%.
                  board.ball.serve(chosen);
                  board.ball.release(chosen);
                  int heightPct = Geometry.randomBelow(200) - 100;
                  int turn = Geometry.randomBelow(180) - 90;
                  int speedPct = Geometry.randomBelow(40) + 10;
                  ball.velocity.y = (float)heightPct * ball.velocity.y / 100.0F;
                  float vx = -ball.velocity.x;
                  float vz = -ball.velocity.z;
                  // These two lines rotate (vx, vz) by turn degrees in the x-z plane.
                  ball.velocity.x = (float)(vx * Math.cos(Math.toRadians(turn)) - vz * Math.sin(Math.toRadians(turn)));
                  ball.velocity.z = (float)(Math.cos(Math.toRadians(turn)) * vz + vx * Math.sin(Math.toRadians(turn)));
                  ball.velocity.x = ball.velocity.x * (float)speedPct / 100.0F;
                  ball.velocity.z = ball.velocity.z * (float)speedPct / 100.0F;
               } else {
                  // Beaten: the ball keeps its direction, turned by -30..29 degrees at 60..89% of
                  // its speed, and its vertical part is scaled by -50..49%.
                  board.ball.serve(chosen);
                  board.ball.release(chosen);
                  int heightPct = Geometry.randomBelow(100) - 50;
                  int turn = Geometry.randomBelow(60) - 30;
                  int speedPct = Geometry.randomBelow(30) + 60;
                  ball.velocity.y = (float)heightPct * ball.velocity.y / 100.0F;
                  float vx = ball.velocity.x;
                  float vz = ball.velocity.z;
                  ball.velocity.x = (float)(vx * Math.cos(Math.toRadians(turn)) - vz * Math.sin(Math.toRadians(turn)));
                  ball.velocity.z = (float)(Math.cos(Math.toRadians(turn)) * vz + vx * Math.sin(Math.toRadians(turn)));
                  ball.velocity.x = ball.velocity.x * (float)speedPct / 100.0F;
                  ball.velocity.z = ball.velocity.z * (float)speedPct / 100.0F;
               }
            } else {
               // Without a fast ball from the other side, a class-3 unit simply takes it.
               board.ball.serve(chosen);
            }
         } else if (chosen.actionCount == 1) {
            // A class-1 unit takes the ball and kicks it off at once in a random direction, and
            // its player records action 14.
            board.ball.serve(chosen);
            board.ball.release(chosen);
            board.ball.randomKick(chosen);
            chosen.stateFlags = BitFlags.clear(chosen.stateFlags, 128);
            // Clears bit 128 from the unit's own stateFlags and keeps every other bit of
            // chosen.stateFlags.
            game.players[chosen.playerId].recordAction(14);
         } else {
            // Any other class takes the ball.
            board.ball.serve(chosen);
         }
      }
   }
}

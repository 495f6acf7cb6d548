/*
 * Models one squad member: profile fields parsed from a text line, five ratings derived from base
 * ratings, a training level with bonuses, match tallies, and the conversion of these into tuning
 * values on a formation Unit. updateRatings builds ratings from baseRatings, condition and
 * trainingBonus. computeAttributes folds a five-value array into attributes by statWeights, and
 * applyAttributes maps those onto Unit fields between the static low/high bounds, which the static
 * helpers read back or combine. Each constructor refreshes the static game and board references
 * that the selection and training code use. writeState and readState share one field order.
 */
package app.model;

import app.formation.BoardLayout;
import app.formation.Geometry;
import app.formation.Unit;
import game.GameController;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;
import kairo.android.util.Localization;
import kairo.android.util.TextUtil;

/**
 * The id and flags fields used below are not declared here, so they come from ItemBase or its
 * ancestors.
 */
public final class Player extends ItemBase {
   /**
    * Shared by all players and reassigned by every constructor; selectPlayer and deselectPlayer
    * read it, so a Player must have been built before those static methods are called.
    */
   public static GameController game;
   public static BoardLayout board;
   /**
    * Low/high bound pairs read by applyAttributes on every call: the low value is the result for
    * an attribute of 0 and the high value for 1000. Some pairs run downward (uHigh 1.5 below uLow
    * 3.0, wHigh -30 below wLow -10, rawHigh 850 below rawLow 980), so a larger attribute gives a
    * smaller field there.
    */
   public static float nLow = 8.0F;
   public static float nHigh = 9.0F;
   public static float oLow = 6.0F;
   public static float oHigh = 12.0F;
   public static float pLow = 18.0F;
   public static float pHigh = 23.0F;
   public static float qLow = 12.0F;
   public static float qHigh = 17.0F;
   public static float rLow = 19.0F;
   public static float rHigh = 24.0F;
   public static float sLow = 23.0F;
   public static float tLow = 23.0F;
   public static float sHigh = 48.0F;
   public static float tHigh = 48.0F;
   public static float uLow = 3.0F;
   public static float vLow = 1.0F;
   public static float uHigh = 1.5F;
   public static float vHigh = 0.5F;
   public static int wLow = -10;
   public static int wHigh = -30;
   public static int baseCost = 200;
   public static int xLow = 4000;
   public static int xHigh = 12000;
   public static int yLow = 9000;
   public static int yHigh = 40000;
   public static int zLow = 10000;
   public static int zHigh = 50000;
   public static float aLow = 6.0F;
   public static float aHigh = 18.0F;
   public static float bLow = 6.0F;
   public static float bHigh = 10.0F;
   public static float cRange = 10.0F;
   public static int rawLow = 980;
   public static int rawHigh = 850;
   public static float eLow = 10.0F;
   public static float eHigh = 20.0F;
   public static float fLow = 30.0F;
   public static float fHigh = 40.0F;
   /**
    * Four labels, one per position index 0 to 3 as used by positionWeights, bestPositionIndex and
    * categoryFor.
    */
   public static final String[] positionNames = new String[]{"GK", "DF", "MF", "FW"};
   public static final int[][] slotWeights = new int[][]{{500, 500}, {500, 500}, {500, 500}, {500, 500}, {500, 500}, {500, 500}, {500, 500}, {500, 500}, {500, 500}, {500, 500}, {500, 500}, {500, 500}, {500, 500}};
   public static final String[] categoryNames = new String[]{"\u5e73\u51e1", "\u4ee3\u8868\uff78\uff97\uff7d", "\uff9c\uff70\uff99\uff84\uff9e\uff78\uff97\uff7d", "\uff7d\uff70\uff8a\uff9f\uff70\uff7d\uff80\uff70", "\uff7d\uff84\uff97\uff72\uff76\uff70", "\uff8e\uff9e\uff83\uff9e\uff68\uff8b\uff9e\uff99", "\u306a\u3067\u3057\u3053", "\u304a\u5b50\u69d8", "\uff83\uff78\uff86\uff7c\uff6c\uff9d", "\uff8c\uff67\uff9d\uff80\uff7c\uff9e\uff7d\uff80", "\u81ea\u7531\u4eba", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e\uff7d\uff80\uff70", "\u5b88\u5099\u8077\u4eba", "\u5e73\u51e1GK", "\u4ee3\u8868GK", "\uff7d\uff8a\uff9f\uff72\uff80\uff9e\uff70", "\u4e16\u754cGK", "\uff7d\uff70\uff8a\uff9f\uff70GK", "\uff76\uff98\uff7d\uff8f", "\uff98\uff70\uff80\uff9e\uff70", "\u3054\u5e74\u914d", "\u52c9\u5f37\u5bb6", "\u9577\u8ddd\u96e2\u7832", "\u71b1\u8840\u6f22"};
   /**
    * Points per action index, added to points by recordAction; seventeen entries to match
    * actionCounts. One entry is negative, so points can fall.
    */
   public static final int[] eventValues = new int[]{200, 60, 150, 250, 2, 500, 150, 150, 10, 30, -150, 30, 100, 200, 100, 200, 300};
   /**
    * Factors picked by index in applyMultiplier; moodOutcome uses index 7.
    */
   public static final float[] multipliers = new float[]{1.3F, 1.3F, 1.3F, 1.3F, 2.0F, 0.7692308F, 0.5F, 1.3F, 1.3F, 0.77F};
   public static final String[] styleNames = new String[]{"\uff77\uff6f\uff78", "\uff7d\uff8b\uff9f\uff70\uff84\uff9e", "\uff83\uff78\uff86\uff6f\uff78", "\uff8e\uff9e\uff83\uff9e\uff68", "\uff77\uff70\uff8a\uff9f\uff70"};
   public static final int[][] roleMask = new int[][]{{1, 1, 1, 0, 0}, {1, 0, 1, 0, 0}, {0, 1, 1, 1, 0}, {1, 1, 0, 1, 0}, {1, 0, 1, 0, 0}, {0, 0, 0, 0, 1}};
   /**
    * Row per position and column per rating. Each row puts its whole weight on one rating, so
    * position 0 scores rating 4, position 1 rating 3, position 2 rating 2 and position 3 rating 0;
    * rating 1 never decides a position.
    */
   public static final float[][] positionWeights = new float[][]{{0.0F, 0.0F, 0.0F, 0.0F, 1.0F}, {0.0F, 0.0F, 0.0F, 1.0F, 0.0F}, {0.0F, 0.0F, 1.0F, 0.0F, 0.0F}, {1.0F, 0.0F, 0.0F, 0.0F, 0.0F}};
   /**
    * Sixteen rows, each turned into one attribute by computeAttributes in row order. Rows 13 and
    * 14 sum to 0.7, not 1, which is why computeAttributes divides by each row's own sum.
    */
   public static final float[][] statWeights = new float[][]{{0.0F, 0.9F, 0.1F, 0.0F, 0.0F}, {0.2F, 0.0F, 0.8F, 0.0F, 0.0F}, {0.2F, 0.0F, 0.8F, 0.0F, 0.0F}, {0.2F, 0.0F, 0.8F, 0.0F, 0.0F}, {0.9F, 0.0F, 0.1F, 0.0F, 0.0F}, {0.7F, 0.0F, 0.3F, 0.0F, 0.0F}, {0.7F, 0.0F, 0.3F, 0.0F, 0.0F}, {0.0F, 0.0F, 0.2F, 0.8F, 0.0F}, {0.2F, 0.0F, 0.2F, 0.6F, 0.0F}, {0.0F, 0.0F, 0.1F, 0.9F, 0.0F}, {0.0F, 0.0F, 0.0F, 0.0F, 1.0F}, {0.0F, 0.0F, 0.0F, 0.0F, 1.0F}, {0.1F, 0.1F, 0.6F, 0.2F, 0.0F}, {0.1F, 0.0F, 0.3F, 0.3F, 0.0F}, {0.1F, 0.0F, 0.3F, 0.3F, 0.0F}, {0.0F, 0.0F, 0.5F, 0.5F, 0.0F}};
   /**
    * Upper edges of tiers 0 to 6 for tierOf; anything from 600 up lands in tier 6.
    */
   public static final int[] thresholds = new int[]{50, 100, 150, 250, 400, 600, 1000};
   /**
    * Scratch buffer overwritten by every bestPositionIndex call.
    */
   private static int[] positionScores = new int[4];
   /**
    * Set by selectPlayer, cleared by clearSelections, and saved with the rest of the state.
    */
   public boolean selected;
   // band of the player's spot in the club's formation (0 goalkeeper, 1 back, 2 middle, 3 front), set by Stage.updateStars
   public int grade;
   public int flags2;
   /**
    * attrG through attrAX are filled by computeAttributes and turned into Unit fields by
    * applyAttributes, each on a 0 to 1000 scale.
    */
   public int attrG;
   public int attrJ;
   public int attrM;
   public int attrP;
   public int attrU;
   public int attrZ;
   public int attrAA;
   public int attrAD;
   public int attrAE;
   public int fitness;
   public int morale;
   public int stamina;
   public boolean injured;
   public int cooldowns;
   public int attrAC;
   public int attrAG;
   public int attrAJ;
   public int attrAM;
   public int attrAP;
   public int attrAQ;
   public int attrAT;
   public int attrAX;
   /**
    * Per-rating additive bonus, five entries allocated by initDefaults; updateRatings adds it on
    * top of the condition-scaled base.
    */
   public int[] trainingBonus;
   /**
    * Drives rollPerformance between ageRange[0] at 0 and ageRange[1] at 150.
    */
   public int fatigue;
   public int points;
   public int statusA;
   public int statusB;
   public int statusC;
   public int statusD;
   public int pendingTraining;
   /**
    * Training level from 0 to 30; sets how much of each base rating reaches ratings and is raised
    * by addTrainingPoints.
    */
   public int condition;
   /**
    * Effective ratings, recomputed whenever condition or trainingBonus changes.
    */
   public int[] ratings;
   /**
    * Replaced in the text constructor by an array sized from the data; updateRatings,
    * weightedPosition and computeAttributes index entries 0 to 4, so it needs at least five.
    */
   public int[] baseRatings;
   /**
    * Lower and upper result of rollPerformance.
    */
   public int[] ageRange;
   public int[] actionCounts;
   public int[] cooldownsArr;
   /**
    * Set to 160 by markInjured and counted down by tickCooldown.
    */
   public int cooldownCounter;
   public String name;
   public String nickname;
   public int age;
   public int weight;
   public int number;
   public int mood;
   public int trainingProgress;
   /**
    * Starts at 5000, capped at 10000 by addBonus and reset to 0 by markInjured.
    */
   public int bonusPoints;
   /**
    * Holds the position index 0 to 3 chosen by bestPositionIndex from baseRatings.
    */
   public int valueScore;
   // statusC (total goals) as it stood when the current match began; Upgrade's goal milestones fire when statusC passes a target
   public int lastSeen;
   // second match tally next to points, cleared with it when a match starts
   public int subPoints;

   /**
    * Scales value by multipliers[index] only while the unit's state flag 262144 (the bit
    * markInjured sets) is on; otherwise value is returned unchanged.
    */
   public static float applyMultiplier(Unit unit, float value, int index) {
      return BitFlags.has(unit.stateFlags, 262144) ? value * multipliers[index] : value;
   }

   public static float rangeFromAttribute(Unit unit, int percent) {
      // Maps a 0 to 100 percent onto the velocityX to velocityY span that applyAttributes derived
      // from attrG.
      return Geometry.interpolate(percent, 0.0F, 100.0F, unit.velocityX, unit.velocityY, true);
   }

   /**
    * Counts how many thresholds value has reached, capped at the last tier. Example: 120 passes 50
    * and 100 but not 150, giving tier 2; 1000 passes all seven, the loop reaches 7 and is pulled
    * back to 6.
    */
   public static int tierOf(int value) {
      int tier = 0;

      while(true) {
         if (tier >= thresholds.length) {
            tier = thresholds.length - 1;
            break;
         }

         if (value < thresholds[tier]) {
            break;
         }

         ++tier;
      }

      return tier;
   }

   public static int mapRating(int rating, int scale) {
      // Two linear pieces: 0 maps to 2% of scale, 500 to 70% and 1000 to 100%. With scale 200 that
      // is 4, 140 and 200; integer division drops fractions, so scale 50 gives a floor of 1.
      return rating < 500 ? Geometry.interpolate(rating, 0, 500, scale * 2 / 100, scale * 70 / 100, true)
            : Geometry.interpolate(rating, 500, 1000, scale * 70 / 100, scale * 100 / 100, true);
   }

   public static int categoryFor(int position, Player player) {
      // A goalkeeper (position 0) whose base rating 4 is under 100 gets category 9 outright;
      // everyone else gets the tier of the current rating that the position weighs. Example:
      // position 3 with ratings[0] of 420 gives tierOf(420), which is 4.
      return position == 0 && player.baseRatings[4] < 100 ? 9 : tierOf(weightedPosition(position, player.ratings));
   }

   private static int weightedPosition(int position, int[] values) {
      // Weighted mean of five values for one position, truncated toward zero; with the one-hot
      // rows above it returns the single weighted value.
      return (int)((positionWeights[position][0] * values[0] + positionWeights[position][1] * values[1] + positionWeights[position][2] * values[2] + positionWeights[position][3] * values[3] + positionWeights[position][4] * values[4]) / (positionWeights[position][0] + positionWeights[position][1] + positionWeights[position][2] + positionWeights[position][3] + positionWeights[position][4]));
   }

   public static int moodOutcome(Unit unit, float distance, boolean bonus) {
      int skill = unit.percentAQ;
      // The score adds 10 when bonus is set, half of a closeness term (distance 45 maps to 0 and
      // 10 maps to 100), and 40% of the unit's percentAQ; it is scaled by multiplier 7 while the
      // unit flag is on, then shifted by randomBelow(40) minus 20. Example: bonus, distance 10,
      // skill 50 gives 10 + 50 + 20 = 80 before the random shift.
      int score = (int)applyMultiplier(unit, (int)(((bonus ? 100 : 0) * 0.1F + ((int)Geometry.interpolate(distance, 45.0F, 10.0F, 0.0F, 100.0F, true) * 0.5F + 0.4F * skill)) / 1.0F), 7) + Geometry.randomBelow(40) - 20;
      // Below 40 gives 0, 40 to 69 gives 1, 70 and up gives 2.
      return score >= 40 ? (score < 70 ? 1 : 2) : 0;
   }

   public static int flagValue(Unit unit, boolean home) {
      // homeTileX comes from attrAJ and tileY from attrAG in applyAttributes.
      return home ? unit.homeTileX : unit.tileY;
   }

   public static float getAttrP(Unit unit) {
      return unit.accelX;
   }

   public static float mapTRange(Unit unit, int percent) {
      return Geometry.interpolate(percent, 0.0F, 100.0F, unit.rangeUA, unit.rangeUB, true);
   }

   public static int costForLevel(int level) {
      // 18 times level squared plus 100, with level 0 costing nothing. Level 5 costs 550, level 29
      // costs 15238 and level 30 costs 16300.
      return level <= 0 ? 0 : level * 18 * level + level * 0 + 100;
   }

   /**
    * Strict comparison keeps the first of equal scores, and if no score is above 0 the result is
    * 0. Example: values {300, 0, 500, 500, 200} score 200, 500, 500, 300, giving position 1.
    */
   public static int bestPositionIndex(int[] values) {
      for(int position = 0; position < 4; ++position) {
         positionScores[position] = weightedPosition(position, values);
      }

      int bestScore = 0;
      int bestPosition = 0;

      for(int position = 0; position < 4; ++position) {
         if (bestScore < positionScores[position]) {
            bestScore = positionScores[position];
            bestPosition = position;
         }
      }

      return bestPosition;
   }

   public static float getAttrQ(Unit unit) {
      return unit.accelY;
   }

   public static float mapURange(Unit unit, int percent) {
      return Geometry.interpolate(percent, 0.0F, 100.0F, unit.rangeZA, unit.rangeZB, true);
   }

   public static float getAttrR(Unit unit) {
      return unit.rangeP;
   }

   public static int computeMix(Unit unit, int maxTicks) {
      // 30% comes from holdTicks scaled 0 to maxTicks onto 0 to 100 and 70% from energy, scaled so
      // energy equal to homeTileY gives 0 and energy 0 gives 100. With holdTicks at maxTicks and
      // energy at 0 the result is 100.
      return (int)((Geometry.interpolate(unit.holdTicks, 0, maxTicks, 0, 100, true) * 0.3F + Geometry.interpolate(unit.energy, unit.homeTileY, 0, 0, 100, true) * 0.7F) / 1.0F);
   }

   public static int getAttrW(Unit unit) {
      return unit.tileX;
   }

   /**
    * Stops at the first selected player in the controller's list.
    */
   public static boolean anyPlayerSelected() {
      boolean found = false;
      GameController controller = GameController.getInstance();

      for(int index = 0; index < controller.players.length; ++index) {
         if (controller.players[index].isSelected()) {
            found = true;
            break;
         }
      }

      return found;
   }

   /**
    * Clears only the selected field; the board's cards list and flags2 are left as they are.
    */
   public static void clearSelections() {
      GameController controller = GameController.getInstance();

      for(int index = 0; index < controller.players.length; ++index) {
         controller.players[index].selected = false;
      }

   }

   public static int getAttrZ(Unit unit) {
      return unit.homeTileY;
   }

   /**
    * Adds the player's card once and marks it selected with flags2 set to 1. The staff step below
    * runs on every call, including when the card was already present, so each call halves
    * remaining again (integer division, 7 becomes 3).
    */
   public static void selectPlayer(int playerIndex) {
      BoardLayout layout = BoardLayout.getInstance();
      Player player = GameController.getInstance().players[playerIndex];
      if (layout.cards.indexOf(player) == -1) {
         layout.cards.addElement(player);
         player.selected = true;
         player.flags2 = 1;
      }

      // players from id 22 on have a matching staff entry
      int staffIndex = player.id - 22;
      if (staffIndex >= 0 && staffIndex < game.tradePlayers.length) {
         FoodRecord offer = game.tradePlayers[staffIndex];
         offer.setPhase(2);
         offer.remaining /= 2;
      }

   }

   public static float getAttrAc(Unit unit) {
      return unit.rangeAT;
   }

   public static int getAttrAd(Unit unit) {
      return unit.baseCost;
   }

   public static float getAttrAe(Unit unit) {
      return unit.xLow;
   }

   public static float getAttrAf(Unit unit) {
      return unit.xHigh;
   }

   /**
    * Removes the card only if present and leaves selected and flags2 untouched. The staff record
    * goes back to phase 1, and Stage.updateStars runs only for ids from 22 on whose card sat among
    * the first eleven entries of the list.
    */
   public static void deselectPlayer(int playerIndex) {
      BoardLayout layout = BoardLayout.getInstance();
      Player player = GameController.getInstance().players[playerIndex];
      int cardIndex = layout.cards.indexOf(player);
      if (cardIndex != -1) {
         layout.cards.removeElementAt(cardIndex);
         int staffIndex = player.id - 22;
         if (staffIndex >= 0 && staffIndex < game.tradePlayers.length) {
            game.tradePlayers[staffIndex].setPhase(1);
            if (cardIndex < 11) {
               Stage.updateStars();
            }
         }

      }
   }

   /**
    * Arrays are allocated before initDefaults, which reads baseRatings; with all-zero ratings no
    * position scores above 0, so valueScore starts at 0.
    */
   public Player() {
      this.ratings = new int[5];
      this.baseRatings = new int[5];
      this.ageRange = new int[2];
      this.actionCounts = new int[17];
      this.cooldownsArr = new int[2];
      this.cooldownCounter = 0;
      game = GameController.getInstance();
      board = BoardLayout.getInstance();
      this.initDefaults();
   }

   /**
    * Parses one tab-separated record: field 0 id, 2 and 3 name and nickname, 4 to 6 age, weight
    * and number, 7 the base ratings joined by '&', 8 and 9 the ageRange bounds, 10 mood, 11 flags;
    * field 1 is not read. A non-numeric field makes Integer.parseInt throw.
    */
   public Player(String line) {
      this.ratings = new int[5];
      this.baseRatings = new int[5];
      this.ageRange = new int[2];
      this.actionCounts = new int[17];
      this.cooldownsArr = new int[2];
      this.cooldownCounter = 0;
      game = GameController.getInstance();
      board = BoardLayout.getInstance();
      this.initDefaults();
      String[] fields = TextUtil.split(line, "\t", true, false);
      this.id = Integer.parseInt(fields[0]);
      this.name = fields[2];
      this.nickname = fields[3];
      this.age = Integer.parseInt(fields[4]);
      this.weight = Integer.parseInt(fields[5]);
      this.number = Integer.parseInt(fields[6]);
      String[] ratingParts = TextUtil.split(fields[7], "&", true, false);
      this.baseRatings = new int[ratingParts.length];

      for(int index = 0; index < ratingParts.length; ++index) {
         this.baseRatings[index] = Integer.parseInt(ratingParts[index]);
      }

      this.ageRange[0] = Integer.parseInt(fields[8]);
      this.ageRange[1] = Integer.parseInt(fields[9]);
      this.mood = Integer.parseInt(fields[10]);
      this.flags = Integer.parseInt(fields[11]);
      // The starting condition is the value of field 6, the same value stored in number, and this
      // call also computes ratings from the newly parsed base ratings.
      this.setCondition(this.number);
      this.trainingProgress = 0;
      this.bonusPoints = 5000;
      // Recomputed because initDefaults ran before baseRatings was parsed.
      this.valueScore = bestPositionIndex(this.baseRatings);
   }

   private void initDefaults() {
      this.trainingBonus = new int[5];
      if (this.baseRatings != null) {
         this.valueScore = bestPositionIndex(this.baseRatings);
      }

      this.bonusPoints = 5000;
      this.fatigue = 0;
      this.actionCounts = new int[17];
      this.points = 0;
      this.statusA = 0;
      this.statusB = 0;
      this.statusC = 0;
      this.statusD = 0;
      this.trainingProgress = 0;
      this.pendingTraining = 0;
      this.condition = 0;
      this.selected = false;
      this.flags2 = 0;
   }

   public final void updateRatings() {
      for(int index = 0; index < this.ratings.length; ++index) {
         // Condition 0 to 30 maps onto 0 to 80% of the base rating, so condition 30 with base 600
         // gives 480.
         this.ratings[index] = Geometry.interpolate(this.condition, 0, 30, 0, this.baseRatings[index] * 80 / 100, true);
         int bonus = this.trainingBonus[index];
         // Example with base 600 at condition 30: a bonus of 100 gives 580, below base, so it is
         // kept; a bonus of 300 gives 780, an excess of 180, so the rating becomes 600 + 9 = 609.
         int excess = this.ratings[index] + bonus - this.baseRatings[index];
         // anything above the base rating only counts for a twentieth
         if (excess > 0) {
            this.ratings[index] = this.baseRatings[index] + excess / 20;
         } else {
            this.ratings[index] += bonus;
         }

         // Only the top is capped; a negative bonus can push a rating below 0.
         this.ratings[index] = GameController.min(this.ratings[index], 1000);
      }

   }

   public final boolean isSelected() {
      return this.selected;
   }

   public final void applyAttributes(Unit unit) {
      unit.velocityX = Geometry.interpolate(this.attrG, 0.0F, 1000.0F, nLow, nHigh, true);
      unit.velocityY = Geometry.interpolate(this.attrG, 0.0F, 1000.0F, oLow, oHigh, true);
      unit.accelX = Geometry.interpolate(this.attrJ, 0.0F, 1000.0F, pLow, pHigh, true);
      unit.accelY = Geometry.interpolate(this.attrM, 0.0F, 1000.0F, qLow, qHigh, true);
      unit.rangeP = Geometry.interpolate(this.attrP, 0.0F, 1000.0F, rLow, rHigh, true);
      unit.rangeUA = Geometry.interpolate(this.attrU, 0.0F, 1000.0F, sLow, sHigh, true);
      unit.rangeUB = Geometry.interpolate(this.attrU, 0.0F, 1000.0F, tLow, tHigh, true);
      unit.rangeZA = Geometry.interpolate(this.attrZ, 0.0F, 1000.0F, uLow, uHigh, true);
      unit.rangeZB = Geometry.interpolate(this.attrZ, 0.0F, 1000.0F, vLow, vHigh, true);
      // attrAC is read from 500 rather than 0, so 500 gives wLow (-10) and 1000 gives wHigh (-30).
      unit.tileX = Geometry.interpolate(this.attrAC, 500, 1000, wLow, wHigh, true);
      unit.tileY = Geometry.interpolate(this.attrAG, 0, 1000, xLow, xHigh, true);
      unit.homeTileX = Geometry.interpolate(this.attrAJ, 0, 1000, yLow, yHigh, true);
      unit.homeTileY = Geometry.interpolate(this.attrAM, 0, 1000, zLow, zHigh, true);
      unit.rangeAP = Geometry.interpolate(this.attrAP, 0.0F, 1000.0F, aLow, aHigh, true);
      unit.percentAQ = Geometry.interpolate(this.attrAQ, 0, 1000, 0, 100, true);
      unit.rangeAT = Geometry.interpolate(this.attrAT, 0.0F, 1000.0F, bLow, bHigh, true);
      // rawLow is above rawHigh, so a higher attrAX yields a lower baseCost, from 980 down to 850.
      unit.baseCost = Geometry.interpolate(this.attrAX, 0, 1000, rawLow, rawHigh, true);
      unit.xLow = Geometry.interpolate(this.attrAA, 0.0F, 1000.0F, eLow, eHigh, true);
      unit.xHigh = Geometry.interpolate(this.attrAD, 0.0F, 1000.0F, fLow, fHigh, true);
      unit.rangeAE = Geometry.interpolate(this.attrAE, 0, 1000, 0, 1000, true);
   }

   public final void addBonus(boolean notify) {
      // Adds 300 to 600 points depending on board counter 1, up to a cap of 10000.
      this.bonusPoints = GameController.min(Geometry.interpolate(board.counters[1], 0, 100, 300, 600, true) + this.bonusPoints, 10000);
      // The dialog opens only when the total sits exactly at the cap, notify is set, the id is 22
      // or higher and game.hasVisited(172) is false.
      if (this.bonusPoints == 10000 && notify && this.id >= 22 && !game.hasVisited(172)) {
         game.openDialog(172, this.name, null);
      }

   }

   public final void markInjured(Unit unit) {
      // The bit set here is the one applyMultiplier checks; tickCooldown later clears it from this
      // player's own flags after 160 ticks.
      unit.stateFlags = BitFlags.set(unit.stateFlags, 262144);
      this.bonusPoints = 0;
      this.cooldownCounter = 160;
   }

   public final void adjustMood(int amount) {
      // Only the top is capped at 100; negative amounts can push mood below 0.
      this.mood = GameController.min(this.mood + amount, 100);
   }

   /**
    * values needs at least five entries. Example for row 13 with values {100, 200, 300, 400, 500}:
    * (10 + 0 + 90 + 120) / 0.7 gives 314 for attrAA.
    */
   public final void computeAttributes(int[] values) {
      for(int row = 0; row < statWeights.length; ++row) {
         float weightSum = 0.0F;

         for(int column = 0; column < statWeights[row].length; ++column) {
            weightSum += statWeights[row][column];
         }

         int result = (int)((statWeights[row][0] * values[0] + statWeights[row][1] * values[1] + statWeights[row][2] * values[2] + statWeights[row][3] * values[3] + statWeights[row][4] * values[4]) / weightSum);
         if (row == 0) {
            this.attrG = result;
         } else if (row == 1) {
            this.attrJ = result;
         } else if (row == 2) {
            this.attrM = result;
         } else if (row == 3) {
            this.attrP = result;
         } else if (row == 4) {
            this.attrU = result;
         } else if (row == 5) {
            this.attrZ = result;
         } else if (row == 6) {
            this.attrAC = result;
         } else if (row == 7) {
            this.attrAG = result;
         } else if (row == 8) {
            this.attrAJ = result;
         } else if (row == 9) {
            this.attrAM = result;
         } else if (row == 10) {
            this.attrAQ = result;
         } else if (row == 11) {
            this.attrAT = result;
         } else if (row == 12) {
            this.attrAX = result;
         } else if (row == 13) {
            this.attrAA = result;
         } else if (row == 14) {
            this.attrAD = result;
         } else if (row == 15) {
            this.attrAE = result;
         }
      }

   }

   /**
    * Same formula as updateRatings but with extraBonus added and the results written to out,
    * leaving ratings unchanged so a caller can preview a change; out, extraBonus and trainingBonus
    * need at least baseRatings.length entries.
    */
   public final void updateRatingsFrom(int[] extraBonus, int[] out) {
      for(int index = 0; index < this.baseRatings.length; ++index) {
         out[index] = Geometry.interpolate(this.condition, 0, 30, 0, this.baseRatings[index] * 80 / 100, true);
         int bonus = this.trainingBonus[index] + extraBonus[index];
         int excess = out[index] + bonus - this.baseRatings[index];
         if (excess > 0) {
            out[index] = this.baseRatings[index] + excess / 20;
         } else {
            out[index] += bonus;
         }

         out[index] = GameController.min(out[index], 1000);
      }

   }

   /**
    * No range check here; ratings are recomputed at once from the new level.
    */
   public final void setCondition(int level) {
      this.condition = level;
      this.updateRatings();
   }

   public final int consumeTraining() {
      // Pending training is added on top of four points for each unit of the board's
      // displayHeight, and is cleared only after it has been applied.
      int amount = this.pendingTraining + 4 * board.displayHeight;
      this.addTrainingPoints(amount, true);
      this.pendingTraining = 0;
      // Returns the total applied, so callers see the pending part and the board part together.
      return amount;
   }

   public final void addTrainingPoints(int amount, boolean notify) {
      // Progress carries over between calls; only whole level costs are taken out of it.
      this.trainingProgress += amount;
      int steps = 0;

      // at most 10 level-ups per call, level capped at 30
      do {
         // At condition 0 the cost is 0, so any call on a fresh player raises it to level 1 at
         // once.
         int cost = costForLevel(this.condition);
         if (this.trainingProgress < cost) {
            return;
         }

         this.trainingProgress -= cost;
         // At level 30 a full cost of 16300 is still taken and a popup still shown once per call,
         // but the level stays and the loop ends.
         if (this.condition != 30) {
            this.condition = GameController.min(this.condition + 1, 30);
            this.updateRatings();
         }

         if (notify) {
            String text = "" + Localization.translate(this.name);
            if (Localization.needsNameSpace()) {
               text = text + " ";
            }

            String fullName = text + Localization.translate(this.nickname);
            // The popup text is the translated name, a space when the language needs one, the
            // translated nickname, a tab and the new level.
            String message = fullName + "\t" + this.condition;
            game.showPopup(28, message);
         }
      } while (this.condition != 30 && ++steps < 10);

   }

   public final int rollPerformance() {
      // When BoardLayout.idleCount is 1 the upper bound is returned whatever the fatigue.
      return BoardLayout.idleCount == 1 ? this.ageRange[1] : Geometry.interpolate(this.fatigue, 0, 150, this.ageRange[0], this.ageRange[1], true);
   }

   public final void addPendingTraining(int amount) {
      this.pendingTraining += amount;
   }

   /**
    * action must be 0 to 16 to fit actionCounts and eventValues.
    */
   public final void recordAction(int action) {
      this.actionCounts[action]++;
      this.points += eventValues[action];
   }

   public final void addTrainingArray(int[] amounts) {
      for(int index = 0; index < this.trainingBonus.length; ++index) {
         this.trainingBonus[index] += amounts[index];
      }

      this.updateRatings();
   }

   public final void addTrainingAt(int amount, int index) {
      this.trainingBonus[index] += amount;
      this.updateRatings();
   }

   public final void tickCooldown() {
      if (this.cooldownCounter > 0) {
         --this.cooldownCounter;
         if (this.cooldownCounter == 0) {
            // The countdown clears the bit only on the step that reaches 0; a counter already at 0
            // does nothing.
            this.flags = BitFlags.clear(this.flags, 262144);
         }
      }

   }

   /**
    * Layout: five ratings as shorts, the training bonuses as ints, then the fixed fields below;
    * readState must read the same order and widths. Values sent as shorts keep only 16 bits, which
    * holds ratings up to 1000 and bonusPoints up to 10000. baseRatings, points, statusA and
    * actionCounts are not written.
    */
   public final void writeState(OutputStream stream) throws IOException {
      int bonusIndex = 0;

      for(int index = 0; index < this.ratings.length; ++index) {
         DataIO.writeShort(stream, (short)this.ratings[index]);
      }

      while(true) {
         if (bonusIndex >= this.trainingBonus.length) {
            DataIO.writeShort(stream, (short)this.valueScore);
            DataIO.writeShort(stream, (short)this.bonusPoints);
            DataIO.writeInt(stream, this.fatigue);
            DataIO.writeInt(stream, this.statusB);
            DataIO.writeInt(stream, this.statusC);
            DataIO.writeShort(stream, (short)this.statusD);
            DataIO.writeInt(stream, this.trainingProgress);
            DataIO.writeInt(stream, this.pendingTraining);
            DataIO.writeInt(stream, this.condition);
            DataIO.writeBoolean(stream, this.selected);
            DataIO.writeShort(stream, (short)this.flags2);
            DataIO.writeInt(stream, this.mood);
            break;
         }

         DataIO.writeInt(stream, this.trainingBonus[bonusIndex]);
         ++bonusIndex;
      }

   }

   /**
    * Mirrors writeState field for field. Ratings are taken as saved and not recomputed, so they
    * stay as stored until the next updateRatings.
    */
   public final void readState(InputStream stream) throws IOException {
      int bonusIndex = 0;

      for(int index = 0; index < this.ratings.length; ++index) {
         this.ratings[index] = DataIO.readShort(stream);
      }

      while(true) {
         if (bonusIndex >= this.trainingBonus.length) {
            this.valueScore = DataIO.readShort(stream);
            this.bonusPoints = DataIO.readShort(stream);
            this.fatigue = DataIO.readInt(stream);
            this.statusB = DataIO.readInt(stream);
            this.statusC = DataIO.readInt(stream);
            this.statusD = DataIO.readShort(stream);
            this.trainingProgress = DataIO.readInt(stream);
            this.pendingTraining = DataIO.readInt(stream);
            this.condition = DataIO.readInt(stream);
            this.selected = DataIO.readBoolean(stream);
            this.flags2 = DataIO.readShort(stream);
            this.mood = DataIO.readInt(stream);
            break;
         }

         this.trainingBonus[bonusIndex] = DataIO.readInt(stream);
         ++bonusIndex;
      }

   }
}

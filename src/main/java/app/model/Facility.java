/*
 * Models a sponsor row split on tabs, plus runtime status, rating, capacity and an active flag
 * that read and write save in a fixed order. setStatus raises active when status moves from 0 to
 * 1, and anyReady and clearActive test and reset that flag across GameController.sponsors.
 * updateRatings uses the battle scores and the selected teams' scores to shift the rating of each
 * sponsor with status 2, kept within 0..100. incomePerMatch then sums getRating over the same
 * sponsors.
 */
package app.model;

import app.formation.BoardLayout;
import app.formation.Geometry;
import game.GameController;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.ui.Graphics;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;
import kairo.android.util.TextUtil;

public final class Facility
  extends ItemBase
{
  /**
   * Static, so every constructor call overwrites the value shared by all instances.
   */
  public static GameController gameData;

  public static BoardLayout board;
  private static final String[] difficultyNames = new String[] { "簡単", "普通", "難しい" };

  public String name;

  public int cost;

  public int duration;

  public int bonus;

  public int decay;

  public int interval;

  /**
   * End values of the range that getRating maps a rating of 0..100 onto.
   */
  public int[] levels = new int[2];

  public int minLevel;

  public int maxLevel;

  public int initialCapacity;

  public String description;

  public int[][] effects;

  public int status;

  public int rating;

  public int capacity;

  public boolean active;

  public Facility() {
    gameData = GameController.getInstance();
    board = BoardLayout.getInstance();
  }

  public Facility(String line) {
    gameData = GameController.getInstance();
    board = BoardLayout.getInstance();

    status = 0;
    rating = 0;
    capacity = 0;
    active = false;

    String[] strings = TextUtil.split(line, "\t", true, false);

    id = Integer.parseInt(strings[0]);
    name = strings[1];
    cost = Integer.parseInt(strings[2]);
    duration = Integer.parseInt(strings[3]);
    bonus = Integer.parseInt(strings[4]);
    decay = Integer.parseInt(strings[5]);
    interval = Integer.parseInt(strings[6]);
    levels[0] = Integer.parseInt(strings[7]);
    levels[1] = Integer.parseInt(strings[8]);
    minLevel = Integer.parseInt(strings[9]);
    maxLevel = Integer.parseInt(strings[10]);
    initialCapacity = Integer.parseInt(strings[11]);
    description = strings[12];
    effects = Item.parseGrid(strings[13]);
    flags = Integer.parseInt(strings[14]);

    // Runtime capacity starts at the parsed initial value; read later replaces it with the saved
    // one.
    capacity = initialCapacity;
  }

  public final void setStatus(int status) {
    // Only a move from 0 to 1 raises active, and nothing here lowers it again; clearActive does
    // that.
    if (this.status == 0 && status == 1) {
      active = true;
    }

    this.status = status;
  }

  public final void read(InputStream inputStream) throws IOException {
    // Order and widths must match write exactly: short status, int rating, short capacity, boolean
    // active.
    status = DataIO.readShort(inputStream);
    rating = DataIO.readInt(inputStream);
    capacity = DataIO.readShort(inputStream);
    active = DataIO.readBoolean(inputStream);
  }

  public final void write(OutputStream outputStream) throws IOException {
    // status and capacity are narrowed to short, so values outside -32768..32767 do not survive a
    // save.
    DataIO.writeShort(outputStream, (short)status);
    DataIO.writeInt(outputStream, rating);
    DataIO.writeShort(outputStream, (short)capacity);
    DataIO.writeBoolean(outputStream, active);
  }

  // Icons are 20x30 cells laid out 12 per row.
  public static void drawIcon(Graphics graphics, int effectIndex, int x, int y) {
    // Index 13 picks column 1, row 1 (source 20, 30), and the 20x30 cell is drawn with its bottom
    // centre at (x, y).
    graphics.drawRegion(gameData.pack1Textures.images[169], x - 10, y - 30, effectIndex % 12 * 20, effectIndex / 12 * 30, 20, 30);
  }

  public final int getRating() {
    // Passes rating over 0..100 to Geometry.interpolate with levels[0] and levels[1] as the output
    // ends.
    return Geometry.interpolate(rating, 0, 100, levels[0], levels[1], true);
  }

  public final boolean isActive() {
    return active;
  }

  public final void reset() {
    // Status drops to 0 first so that, when flags has 1, setStatus(1) sees the 0-to-1 move and
    // raises active again.
    status = 0;
    if (BitFlags.has(flags, 1))
      setStatus(1);
  }

  public static void updateRatings() {
    // The two selected team indices; the team at index 0 is scored against the team at index 1.
    Member cell = gameData.teams[board.battle.selectedUnits[0]];
    Member cell2 = gameData.teams[board.battle.selectedUnits[1]];

    int isAway;
    int isHome;
    // isHome is 1 only when side 0 leads, isAway is 1 only when side 0 trails, and a draw leaves
    // both 0.
    if (board.battle.scores[0] > board.battle.scores[1]) {

      isAway = 0;
      isHome = 1;
    } else if (board.battle.scores[0] == board.battle.scores[1]) {

      isAway = 0;
      isHome = 0;
    } else {

      isAway = 1;
      isHome = 0;
    }

    // A loss for side 0 leaves every rating unchanged.
    if (isAway == 0) {
      // The gap is mapped over -50..50; on a win a gap of -50 gives 1000 and +50 gives 333, on a
      // draw the ends are 333 and 0, so beating a team with a higher score yields more.
      int n = cell.score - cell2.score;

      if (isHome != 0) {
        n = Geometry.interpolate(n, -50, 50, 1000, 333, true);
      } else {
        n = Geometry.interpolate(n, -50, 50, 333, 0, true);
      }

      for (int k = 0; k < gameData.sponsors.length; k++) {
        Facility facility = gameData.sponsors[k];
        if (facility.status == 2) {
          int min_level = facility.minLevel;
          // Both ends of the gain range shrink as minLevel rises: at minLevel 0 the gain spans
          // 5..20, at 1000 it spans 1..3.
          int delta = Geometry.interpolate(n, 0, 1000,
              Geometry.interpolate(min_level, 0, 1000, 5, 1, true),
              Geometry.interpolate(min_level, 0, 1000, 20, 3, true),
              true);
          // Clamping keeps rating inside the 0..100 range that getRating reads.
          facility.rating = GameController.clamp(facility.rating + delta, 0, 100);
        }
      }
    }
  }

  public static boolean anyReady() {
    // Without layout flag 32 this returns false whatever the active flags are.
    if (BoardLayout.getInstance().hasFlag(32)) {
      GameController gameController = GameController.getInstance();
      for (int i = 0; i < gameController.sponsors.length; i++) {
        if (gameController.sponsors[i].isActive()) {
          return true;
        }
      }
    }

    return false;
  }

  public static void clearActive() {
    GameController gameController = GameController.getInstance();
    for (int i = 0; i < gameController.sponsors.length; i++)
      gameController.sponsors[i].active = false;
  }

  /** Sponsors under contract (status 2). */
  public static int contractCount() {
    GameController gameController = GameController.getInstance();
    int count = 0;
    for (int i = 0; i < gameController.sponsors.length; i++) {
      if (gameController.sponsors[i].status == 2) {
        count++;
      }
    }
    return count;
  }

  /** Money per match from the sponsors under contract: the sum of their getRating(). */
  public static int incomePerMatch() {
    GameController gameController = GameController.getInstance();
    int total = 0;
    for (int i = 0; i < gameController.sponsors.length; i++) {
      if (gameController.sponsors[i].status == 2) {
        total += gameController.sponsors[i].getRating();
      }
    }
    return total;
  }
}

/*
 * Models a staff row split on tabs, whose range pairs setLevel maps over training levels 1..9 to
 * get five skills, an overall rating and four drill weights. runTraining makes a staff entry the
 * supervisor, unlocks its formation, can raise its level up to 9 and copies teamNo and slot onto
 * the current team. rollDrill uses the drill weights and the battle score to fill a player's
 * cooldownsArr. read and write save fatigue, trained, level and progress, and read rebuilds the
 * derived values through setLevel.
 */
package app.model;

import app.formation.BoardLayout;
import app.formation.Geometry;
import game.GameController;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;
import kairo.android.util.Platform;
import kairo.android.util.TextUtil;

public final class Trainee
  extends ItemBase
{
  public static GameController gameData;

  public static BoardLayout board;

  public static final String[] trainingOptions = new String[] { "選手に任せる", "全員で練習", "施設利用をメイン" };

  public String name;

  public String label;

  public String role;

  public int teamNo;

  public int slot;

  public int baseLevel;

  public int[][] trainingTable;

  public int[][] effectTable;

  public int memberIndex;

  public int[] bounds;

  public int[] skills = new int[5];

  public int[] drills = new int[4];

  public int fatigue;

  public int trained;

  public int trainingLevel;

  public int progress;

  public int rating;

  public Trainee() {
    gameData = GameController.getInstance();
    board = BoardLayout.getInstance();
  }

  public Trainee(String line) {
    gameData = GameController.getInstance();
    board = BoardLayout.getInstance();

    fatigue = 0;
    trained = 0;
    // baseLevel is still 0 at this point; the real starting level is set by setLevel(baseLevel) at
    // the end.
    trainingLevel = baseLevel;
    progress = 0;

    skills = new int[5];
    drills = new int[4];

    rating = 0;

    String[] strings = TextUtil.split(line, "\t", true, false);

    id = Integer.parseInt(strings[0]);
    name = strings[1];
    label = strings[2];
    if (Platform.padsLabels()) {
      label = " " + label;
    }
    role = strings[3];
    teamNo = Integer.parseInt(strings[4]);
    slot = Integer.parseInt(strings[5]);
    baseLevel = Integer.parseInt(strings[6]);
    // Column 7 must hold 10 &-separated values, read row by row into 5 pairs, one per skill; fewer
    // values throw ArrayIndexOutOfBoundsException.
    String[] trainingValues = TextUtil.split(strings[7], "&");
    trainingTable = new int[5][2];
    int k = 0;
    for (int i = 0; i < trainingTable.length; i++) {
      for (int j = 0; j < trainingTable[i].length; j++) {
        trainingTable[i][j] = Integer.parseInt(trainingValues[k++]);
      }
    }
    // Column 8 likewise gives 8 values for 4 drill pairs.
    String[] effectValues = TextUtil.split(strings[8], "&");
    effectTable = new int[4][2];
    k = 0;
    for (int i = 0; i < effectTable.length; i++) {
      for (int j = 0; j < effectTable[i].length; j++) {
        effectTable[i][j] = Integer.parseInt(effectValues[k++]);
      }
    }
    memberIndex = Integer.parseInt(strings[9]);
    bounds = new int[2];
    bounds[0] = Integer.parseInt(strings[10]);
    bounds[1] = Integer.parseInt(strings[11]);
    flags = Integer.parseInt(strings[12]);

    // Must follow the table parsing, since setLevel reads both tables.
    setLevel(baseLevel);
  }

  public static void runTraining(int staffIndex, boolean advanceLevel, boolean notifyLevel) {
    BoardLayout layout = BoardLayout.getInstance();
    // staffIndex is both stored on the layout and used to index gameData.supervisors.
    layout.supervisorIndex = staffIndex;
    Trainee staff = gameData.supervisors[staffIndex];
    Stage member = gameData.formations[staff.memberIndex];

    // Checked before unlock, so popup 29 appears only for a formation still in state 0 and only
    // when notifyLevel is set.
    if (member.state == 0 && notifyLevel) {
      gameData.showPopup(29, member.name);
    }

    member.unlock();

    if (advanceLevel) {
      boolean levelUp = true;
      // Level 9 is the cap: there the level stays and dialog 142 does not open; below it the level
      // rises by one and the dialog opens.
      if (staff.trainingLevel == 9) {
        levelUp = false;
      } else {
        staff.setLevel(staff.trainingLevel + 1);
      }
      if (levelUp) {
        gameData.openDialog(142, null, null);
      }
    }

    // With no current team, the staff entry's teamNo and slot are not applied.
    if (layout.currentTeam != null) {
      layout.currentTeam.phase = staff.teamNo;
      layout.currentTeam.maxHealth = staff.slot;
    }
  }

  public final void reset() {
    trained = 0;
    // trained becomes 1 when flags has 2 or 1; flag 1 also runs runTraining with id as the
    // supervisors index, so id must equal this entry's position there.
    if (BitFlags.has(flags, 2))
      trained = 1;
    if (BitFlags.has(flags, 1)) {
      trained = 1;
      runTraining(id, false, false);
      gameData.formations[memberIndex].newFlag = false;
    }
  }

  public final void setLevel(int level) {
    // Each pair is interpolated over levels 1..9; rating is Player.tierOf of the integer mean of
    // the five skills.
    trainingLevel = level;
    int k = 0;
    for (int i = 0; i < skills.length; i++) {
      skills[i] = Geometry.interpolate(trainingLevel, 1, 9, trainingTable[i][0], trainingTable[i][1], true);
      k += skills[i];
    }

    rating = Player.tierOf(k / skills.length);

    for (int j = 0; j < drills.length; j++) {
      drills[j] = Geometry.interpolate(trainingLevel, 1, 9, effectTable[j][0], effectTable[j][1], true);
    }
  }

  // Picks a drill weighted by the drill values; the chance and amount grow when the match is not being won.
  public final void rollDrill(Player player) {
    // j is the percent chance of no drill: 10 when side 0 leads, 30 on a draw, 50 when it trails.
    int j = 50;
    if (board.battle.scores[0] > board.battle.scores[1]) {
      j = 10;
    } else if (board.battle.scores[0] == board.battle.scores[1]) {
      j = 30;
    }

    if (Geometry.randomBelow(100) >= j) {

      int k = 0;
      for (int i = 0; i < drills.length; i++) {
        k += drills[i];
      }

      // If every drill is 0, Geometry.randomBelow(0) is called; n falls back to 0 when the roll runs
      // past all weights.
      int random = Geometry.randomBelow(k);
      int n;
      // Weighted pick: drills {10, 0, 30, 20}, total 60, roll 35 drops to 25 after drill 0, passes
      // drill 1, and 25 < 30 picks drill 2.
      for (n = 0; n < drills.length; n++) {
        if (random < drills[n])
          break;
        random -= drills[n];
      }
      if (n >= drills.length) {
        n = 0;
      }

      player.cooldownsArr[0] = n;
      player.cooldownsArr[1] = drills[n];

      // Amount is the drill value plus randomBelow(3) - 1, then times 1.25 on a draw or 1.5 when
      // trailing, in integer maths; 7 on a draw gives 8.
      player.cooldownsArr[1] = player.cooldownsArr[1] +
        Geometry.randomBelow(3) - 1;

      if (board.battle.scores[0] == board.battle.scores[1]) {
        player.cooldownsArr[1] = player.cooldownsArr[1] * 125 / 100;
      } else if (board.battle.scores[0] < board.battle.scores[1]) {
        player.cooldownsArr[1] = player.cooldownsArr[1] * 150 / 100;
      }

      // A zero amount is raised to 1.
      if (player.cooldownsArr[1] == 0) {
        player.cooldownsArr[1] = 1;
      }
    } else {

      // -1 in cooldownsArr[0] marks a roll that picked no drill; cooldownsArr[1] is left as it
      // was.
      player.cooldownsArr[0] = -1;
    }
  }

  public final void read(InputStream inputStream) throws IOException {
    // Must match write's order; setLevel then rebuilds skills, rating and drills from the loaded
    // level.
    fatigue = DataIO.readInt(inputStream);
    trained = DataIO.readShort(inputStream);
    trainingLevel = DataIO.readShort(inputStream);
    progress = DataIO.readInt(inputStream);
    setLevel(trainingLevel);
  }

  public final void write(OutputStream outputStream) throws IOException {
    DataIO.writeInt(outputStream, fatigue);
    DataIO.writeShort(outputStream, (short)trained);
    DataIO.writeShort(outputStream, (short)trainingLevel);
    DataIO.writeInt(outputStream, progress);
  }

  public final int skillGrade() {
    int k = 0;
    for (int i = 0; i < skills.length; i++) {
      k += skills[i];
    }
    // The integer mean of the skills is mapped from 0..1000 onto a grade of 1..10.
    return Geometry.interpolate(k / skills.length, 0, 1000, 1, 10, true);
  }

  public final int getBound() {
    // Uses the same 1..9 level scale as setLevel, with bounds[0] and bounds[1] as the ends.
    return Geometry.interpolate(trainingLevel, 1, 9, bounds[0], bounds[1], true);
  }

  public final void markTrained() {
    trained = 1;
  }
}

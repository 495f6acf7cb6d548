/*
 * Represents a cup row split on tabs, plus saved progress: status, a level that only rises, and a
 * changed flag raised when status first leaves 0. write stores the slot count before the slots, so
 * a saved list can differ in length from the parsed one. Static helpers work with the shared
 * BoardLayout: startStage resets the cup counters and isFinalStageWon checks for a win at the last
 * slot. hasPending and clearPending test and clear changed across GameController.questMatches.
 */
package app.model;

import app.formation.BoardLayout;
import game.GameController;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.util.DataIO;
import kairo.android.util.TextUtil;

/**
 * One cup (a row of questMatch.txt); status, level, changed and slots form the
 * saved part.
 */
public final class Stage2
  extends ItemBase
{
  public static GameController gameData;

  public static BoardLayout board;

  public String name;

  public int cost;

  public int[] slots;

  public int rank;

  public int[][] rewardTable;

  public int[][] costTable;

  public int minScore;

  public int maxScore;

  public int duration;

  public int stageIndex;

  public int rewardCount;

  public String description;

  public int status;

  public int level;

  public boolean changed;

  public Stage2() {
    gameData = GameController.getInstance();
    board = BoardLayout.getInstance();
  }

  public Stage2(String line) {
    gameData = GameController.getInstance();
    board = BoardLayout.getInstance();
    status = 0;
    level = 0;
    changed = false;

    String[] strings = TextUtil.split(line, "\t", true, false);

    id = Integer.parseInt(strings[0]);
    name = strings[1];
    cost = Integer.parseInt(strings[2]);
    // slots is a comma-separated integer list, unlike the two grids, which go through
    // Item.parseGrid.
    slots = TextUtil.parseInts(strings[3], ",");
    rank = Integer.parseInt(strings[4]);
    rewardTable = Item.parseGrid(strings[5]);
    costTable = Item.parseGrid(strings[6]);
    minScore = Integer.parseInt(strings[7]);
    maxScore = Integer.parseInt(strings[8]);
    duration = Integer.parseInt(strings[9]);
    stageIndex = Integer.parseInt(strings[10]);
    rewardCount = Integer.parseInt(strings[11]);
    description = strings[12];
    flags = Integer.parseInt(strings[13]);
  }

  public final void read(InputStream inputStream) throws IOException {
    status = DataIO.readShort(inputStream);
    level = DataIO.readShort(inputStream);
    changed = DataIO.readBoolean(inputStream);

    // The slot count comes first as a short, so read replaces the parsed array with one of the
    // saved length.
    slots = new int[DataIO.readShort(inputStream)];
    for (int i = 0; i < slots.length; i++) {
      slots[i] = DataIO.readShort(inputStream);
    }
  }

  public final void write(OutputStream outputStream) throws IOException {
    DataIO.writeShort(outputStream, (short)status);
    DataIO.writeShort(outputStream, (short)level);
    DataIO.writeBoolean(outputStream, changed);

    DataIO.writeShort(outputStream, (short)slots.length);
    for (int i = 0; i < slots.length; i++) {
      DataIO.writeShort(outputStream, (short)slots[i]);
    }
  }

  public final void setStatus(int status) {
    // changed rises only on a move away from 0 and stays set until clearPending clears it.
    if (this.status == 0 && status != 0) {
      changed = true;
    }

    this.status = status;
  }

  public final void raiseLevel(int level) {
    // A lower or equal value is ignored, so level never drops.
    if (this.level < level) {
      this.level = level;
    }
  }

  // True when the last slot of the current stage was reached and the match is being won.
  public static boolean isFinalStageWon() {
    // board.count is the slot reached, so a cup with 3 slots needs count 2, together with next
    // state 1, dribbleCount other than 1 and side 0 ahead.
    return (board.getNextState() == 1 && board.dribbleCount != 1 &&
      gameData.questMatches[board.cupIndex].slots.length - 1 == board.count &&
      board.battle.scores[0] > board.battle.scores[1]);
  }

  public static void startStage(int stageIndex) {
    BoardLayout boardLayout = BoardLayout.getInstance();
    // Starts the cup at slot 0 with dribbleCount 0, the values isFinalStageWon compares against.
    boardLayout.setZone(1);
    boardLayout.cupIndex = stageIndex;
    boardLayout.count = 0;
    boardLayout.dribbleCount = 0;
  }

  public static boolean hasPending() {
    GameController gameController = GameController.getInstance();
    for (int i = 0; i < gameController.questMatches.length; i++) {
      if (gameController.questMatches[i].changed) {
        return true;
      }
    }

    return false;
  }

  public static void clearPending() {
    GameController gameController = GameController.getInstance();
    for (int i = 0; i < gameController.questMatches.length; i++)
      gameController.questMatches[i].changed = false;
  }
}

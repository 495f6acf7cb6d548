/*
 * Holds one event row split on tabs: id, title, text, kind, turn and flags come from columns 0 to
 * 5, and both constructors also store the controller and layout singletons in shared static
 * fields.
 */
package app.model;

import app.formation.BoardLayout;
import game.GameController;
import kairo.android.util.TextUtil;

public final class Event
  extends ItemBase
{
  public static GameController gameData;

  public static BoardLayout board;

  public String title;

  public String text;

  public int kind;

  public int turn;

  public Event() {
    gameData = GameController.getInstance();
    board = BoardLayout.getInstance();
  }

  public Event(String line) {
    gameData = GameController.getInstance();
    board = BoardLayout.getInstance();
    String[] strings = TextUtil.split(line, "\t", true, false);
    // Columns 0, 3, 4 and 5 must parse as integers, or Integer.parseInt throws
    // NumberFormatException.
    id = Integer.parseInt(strings[0]);
    title = strings[1];
    text = strings[2];
    kind = Integer.parseInt(strings[3]);
    turn = Integer.parseInt(strings[4]);
    flags = Integer.parseInt(strings[5]);
  }
}

/*
 * Holds a piece's kind and two-int position as parseMap fills them; each construction also stores
 * the shared controller and board.
 */
package app.formation;

import game.GameController;

public final class Piece {
   public int kind;
   public int[] position;
   private static GameController game;
   private static BoardLayout boardRef;

   public Piece() {
      game = GameController.getInstance();
      boardRef = BoardLayout.getInstance();
      this.position = new int[2];
   }
}

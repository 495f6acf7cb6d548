package app.formation;

import game.GameController;

public final class Piece {
   public int kind;
   public int[] position;
   private static GameController app;
   private static BoardLayout boardRef;

   public Piece() {
      // Both references are static, so every new Piece overwrites them for all pieces.
      app = GameController.getInstance();
      boardRef = BoardLayout.getInstance();
      this.position = new int[2];
   }
}

/*
 * Loads a grid map from a packed archive entry and keeps its tile indices in static arrays that
 * every Level instance shares. It also queues draw records for the tiles and building slots
 * through the game controller. loadTestLevel opens resource 1 and reads archive 2, then makes a
 * new Level as game.townMap and feeds the map bytes to parseMap. parseMap fills the grids, the
 * world-space anchor points and the pieces, then calls refreshTiles. findSpecialTiles has to run
 * before refreshing or drawing, because refreshTiles, drawTiles and drawHighlights read the flag
 * tiles and sized tiles it stores. refresh restores tileIndex from tileIndexInit, stamps the slot
 * tiles over it and recomputes mode, which the draw methods use to pick an override tile.
 */
package app.formation;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import app.model.PetRecord;
import app.model.Reward;
import app.form.GameForm;
import game.GameController;
import kairo.android.resource.Resources;
import kairo.android.engine.math.Vector3;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;
import kairo.android.util.ZipLoader;
import kairo.android.ui.Graphics;
import kairo.android.ui.ImageBuffer;

public final class Level {
   public GameController game;
   private BoardLayout board;
   /**
    * Counts drawTiles calls; it goes up once per call, whichever pass is drawn.
    */
   public int tickCount;
   /**
    * Set from the map header by parseMap and static, so loading a map changes the dimensions for
    * every instance.
    */
   public static int rowCount;
   public static int colCount;
   public Piece[] pieces;
   /**
    * Current tile per [row][col], indexing game.mainMapChips; -1 marks an empty cell, which
    * drawTiles draws with flagTile2.
    */
   public static int[][] tileIndex;
   public static int[][] tileIndexInit;
   /**
    * Eight (col, row) pairs read from the map, with the row already flipped to match the bottom-up
    * tile storage.
    */
   public static int[][] startPositions;
   public static int[][][] tilePos;
   public static Vector3[] cells;
   public static Vector3[] pathCells;
   public static Vector3[] bonusCells;
   public static Vector3[][] gridCells;
   public static final int[] cameraStart = new int[]{930, -190};
   /**
    * Reused output buffer that receives screen coordinates from GameCamera in every draw method.
    */
   private int[] scratchPos = new int[2];
   public static float cellWidth = 240.0F;
   public static float cellHeight = 720.0F;
   private int[][] gridA;
   public int[][] gridB;
   /**
    * 0 means no override tile; any other value n makes the draw methods use sizedTiles[n - 1].
    * updateMode sets it to 0, 1, 2 or 4.
    */
   public static int mode;
   public static Reward[] sizedTiles;
   public static Reward flagTile2;
   public static Reward flagTile128;
   public static Reward flagTile256;
   public static Reward flagTile512;
   public static int[][] leftGoalOffsets = new int[][]{
       {-21, 10}, {1, 21}, {-14, -13}, {8, -2}, {-30, -1}, {16, 22}};
   public static int[][] rightGoalOffsets = new int[][]{{-3, -6}, {19, 5}, {-8, -20}, {12, -10}, {-19, -11}, {26, 11}};
   public static int[][] leftGoalFrames = new int[][]{
       {43, 39, 0, 28, 36, 1, -1},
       {43, 39, 0, 28, 36, 1, -1},
       {45, 41, 10, 30, 17, 1, -1},
       {45, 41, 10, 30, 17, 1, -1},
       {44, 40, -5, 15, 29, -1, 1},
       {44, 40, 0, 15, 29, 1, -1}
   };
   public static int[][] rightGoalFrames = new int[][]{
       {46, 42, -6, 29, 31, -1, 1},
       {46, 42, -10, 29, 31, -1, 1},
       {45, 41, 18, 27, 18, 1, -1},
       {45, 41, 18, 27, 18, 1, -1},
       {47, 43, 0, 16, 26, -1, 1},
       {47, 43, 0, 16, 26, 1, -1}
   };
   public static final String[] stringsA = new String[]{};
   public static final String[] stringsB = new String[]{};
   /** Labels of the goal parts (rows of the goal tables above): back, top and side, each far then near, as StageMap.goalIndices. */
   public static final String[] goalIndices = new String[]{"\u30d0\u30c3\u30af_\u5965", "\u30d0\u30c3\u30af_\u624b\u524d",
       "TOP_\u5965", "TOP_\u624b\u524d", "SIDE_\u5965", "SIDE_\u624b\u524d"};
   int[] tmp = new int[4];

   /**
    * IOException from opening or reading the resources reaches the caller, while errors inside the
    * map data are caught by parseMap. The finally block closes the zip first and then the
    * resources, each only if it was opened.
    */
   public static void loadTestLevel() throws IOException {
      ZipLoader zipLoader = null;
      Resources resources = null;
      GameController game = GameController.getInstance();

      try {
         resources = Resources.open(1);
         zipLoader = new ZipLoader(resources.read(2));
         game.townMap = new Level();
         // Cleared before parsing so the new map draws with no override tile until updateMode
         // runs.
         mode = 0;
         game.townMap.parseMap(zipLoader.read("test" + ".gmap"));
      } finally {
         if (zipLoader != null) {
            zipLoader.close();
         }

         if (resources != null) {
            Resources.close();
         }
      }
   }

   /**
    * Reads ints in this order: column count, row count, rows*cols tile indices, eight start pairs,
    * a slot count with three ints per slot, and a piece count with three ints per piece. Any
    * exception is printed and stops the read, leaving fields as far as they got. Slot data needs
    * board.slots to hold at least as many entries as the file declares.
    */
   private void parseMap(byte[] data) {
      ByteArrayInputStream byteBuffer = null;

      try {
         byteBuffer = new ByteArrayInputStream(data);
         colCount = DataIO.readInt(byteBuffer);
         rowCount = DataIO.readInt(byteBuffer);
         tileIndexInit = new int[rowCount][colCount];
         tileIndex = new int[rowCount][colCount];

         // rows are stored from the bottom row upwards
         int entries;
         for (entries = rowCount - 1; entries >= 0; --entries) {
            for (int count = 0; count < colCount; ++count) {
               tileIndexInit[entries][count] = DataIO.readInt(byteBuffer);
            }
         }

         // tileIndex starts as a copy so refresh can later restore every cell from
         // tileIndexInit.
         for (entries = rowCount - 1; entries >= 0; --entries) {
            for (int count = 0; count < colCount; ++count) {
               tileIndex[entries][count] = tileIndexInit[entries][count];
            }
         }

         startPositions = new int[8][2];

         int i;
         for (i = 0; i < startPositions.length; ++i) {
            startPositions[i][0] = DataIO.readInt(byteBuffer);
            startPositions[i][1] = DataIO.readInt(byteBuffer);
            // Flips the row the same way the tile rows are flipped; with rowCount 20, file row 3
            // becomes row 16.
            startPositions[i][1] = rowCount - 1 - startPositions[i][1];
         }

         pathCells = new Vector3[10];

         for (i = 0; i < pathCells.length; ++i) {
            pathCells[i] = new Vector3();
         }

         GameCamera.cellToWorld(startPositions[4][0], startPositions[4][1], pathCells[0]);
         GameCamera.cellToWorld(startPositions[5][0], startPositions[5][1], pathCells[1]);
         // pathCells[3] is taken from pathCells[1] before the shifts below. If pathCells[1] starts
         // at (100, y, 0), the shifts give [1]=(80, y, 1750), [2]=(100, y, 1750), [3]=(100, y,
         // 2070) and [4]=(120, y, 2070).
         pathCells[3].set(pathCells[1].x, pathCells[1].y, pathCells[1].z + 270.0F);
         pathCells[0].z += 1800.0F;
         pathCells[1].z += 1800.0F;
         pathCells[3].z += 1800.0F;
         // Three points 200 units to the right of, to the left of and beyond pathCells[3], all
         // with y forced to 0; in the example above they are (300, 0, 2070), (-100, 0, 2070) and
         // (100, 0, 2270).
         pathCells[5].set(pathCells[3].x + 200.0F, 0.0F, pathCells[3].z);
         pathCells[6].set(pathCells[3].x - 200.0F, 0.0F, pathCells[3].z);
         pathCells[7].set(pathCells[3].x + 0.0F, 0.0F, pathCells[3].z + 200.0F);
         pathCells[0].z += -50.0F;
         pathCells[1].z += -50.0F;
         pathCells[1].x += -20.0F;
         // Adds back the 20 just taken from pathCells[1].x, so pathCells[2] sits at the x that [1]
         // had before the shift.
         pathCells[2].set(pathCells[1].x + 20.0F, pathCells[1].y, pathCells[1].z);
         pathCells[4].set(pathCells[3].x + 20.0F, pathCells[3].y, pathCells[3].z);
         GameCamera.cellToWorld(startPositions[6][0], startPositions[6][1], pathCells[8]);
         GameCamera.cellToWorld(startPositions[7][0], startPositions[7][1], pathCells[9]);
         pathCells[8].z += 1800.0F;
         pathCells[9].z += 1800.0F;
         bonusCells = new Vector3[4];

         for (i = 0; i < bonusCells.length; ++i) {
            bonusCells[i] = new Vector3();
         }

         // Four corners of a cellWidth by cellHeight rectangle running +x and -z from start 0;
         // with bonusCells[0] at (0, _, 1800) the others are (240, 0, 1800), (240, 0, 1080) and
         // (0, 0, 1080).
         GameCamera.cellToWorld(startPositions[0][0], startPositions[0][1], bonusCells[0]);
         bonusCells[0].z += 1800.0F;
         bonusCells[1].set(bonusCells[0].x + cellWidth, 0.0F, bonusCells[0].z);
         bonusCells[2].set(bonusCells[0].x + cellWidth, 0.0F, bonusCells[0].z - cellHeight);
         bonusCells[3].set(bonusCells[0].x, 0.0F, bonusCells[0].z - cellHeight);
         gridCells = new Vector3[4][2];

         for (i = 0; i < gridCells.length; ++i) {
            gridCells[i][0] = new Vector3();
            gridCells[i][1] = new Vector3();
         }

         // Two blocks anchored at start 0 and start 2, each split along z into halves held as
         // corner pairs. With gridCells[0][0] at (0, _, 1800), [0][1]=(240, 0, 1440), [1][0]=(0,
         // 0, 1440) and [1][1]=(240, 0, 1080).
         GameCamera.cellToWorld(startPositions[0][0], startPositions[0][1], gridCells[0][0]);
         GameCamera.cellToWorld(startPositions[2][0], startPositions[2][1], gridCells[2][0]);
         gridCells[0][0].z += 1800.0F;
         gridCells[2][0].z += 1800.0F;
         gridCells[0][1].set(gridCells[0][0].x + cellWidth, 0.0F, gridCells[0][0].z - cellHeight / 2.0F);
         gridCells[1][0].set(gridCells[0][0].x, 0.0F, gridCells[0][0].z - cellHeight / 2.0F);
         gridCells[1][1].set(gridCells[0][0].x + cellWidth, 0.0F, gridCells[0][0].z - cellHeight);
         gridCells[2][1].set(gridCells[2][0].x + cellWidth, 0.0F, gridCells[2][0].z - cellHeight / 2.0F);
         gridCells[3][0].set(gridCells[2][0].x, 0.0F, gridCells[2][0].z - cellHeight / 2.0F);
         gridCells[3][1].set(gridCells[2][0].x + cellWidth, 0.0F, gridCells[2][0].z - cellHeight);
         tilePos = new int[rowCount][colCount][2];

         // isometric projection of each cell
         for (i = tilePos.length - 1; i >= 0; --i) {
            for (int col = 0; col < tilePos[i].length; ++col) {
               // Each row step adds (30, 15) and each column step adds (30, -15); row 2, column 1
               // gives (60 + 30, 30 - 15) = (90, 15).
               tilePos[i][col][0] = i * 60 / 2 + col * 60 / 2;
               tilePos[i][col][1] = i * 30 / 2 - col * 30 / 2;
            }
         }

         // The third int of each slot is read but not stored; only the column and the flipped row
         // go into the slot's gridPos.
         int length = DataIO.readInt(byteBuffer);
         int[][] slotInit = new int[length][3];

         for (i = 0; i < slotInit.length; ++i) {
            slotInit[i][0] = DataIO.readInt(byteBuffer);
            slotInit[i][1] = DataIO.readInt(byteBuffer);
            slotInit[i][2] = DataIO.readInt(byteBuffer);
            slotInit[i][1] = rowCount - 1 - slotInit[i][1];
            BuildingSlot slot = this.board.slots[i];
            slot.gridPos[0] = slotInit[i][0];
            slot.gridPos[1] = slotInit[i][1];
         }

         this.pieces = new Piece[DataIO.readInt(byteBuffer)];

         for (i = 0; i < this.pieces.length; ++i) {
            this.pieces[i] = new Piece();
            this.pieces[i].kind = DataIO.readInt(byteBuffer);
            this.pieces[i].position[0] = DataIO.readInt(byteBuffer);
            // The y value is negated on read.
            this.pieces[i].position[1] = -DataIO.readInt(byteBuffer);
         }

         byteBuffer.close();
      } catch (Exception err) {
         err.printStackTrace();
      } finally {
         if (byteBuffer != null) {
            try {
               byteBuffer.close();
            } catch (Exception err) {
               err.printStackTrace();
            }
         }

      }

      // Runs even when parsing failed, so it works on whatever tileIndex and slot positions were
      // set.
      this.refreshTiles();
   }

   /**
    * Each scan keeps the first chip in mainMapChips order that has the bit. sizedTiles[0..3] match
    * bits 8, 16, 32 and 64, and an entry stays null when no chip has its bit. flagTile2 is cleared
    * first, but flagTile128, flagTile256 and flagTile512 keep their old values when no chip
    * matches.
    */
   public static void findSpecialTiles() {
      GameController game = GameController.getInstance();
      sizedTiles = new Reward[5];
      int[] flagBits = new int[]{8, 16, 32, 64};

      int i;
      for (i = 0; i < flagBits.length; ++i) {
         for (int j = 0; j < game.mainMapChips.length; ++j) {
            Reward tile = game.mainMapChips[j];
            if (BitFlags.has(tile.flags, flagBits[i])) {
               sizedTiles[i] = tile;
               break;
            }
         }
      }

      flagTile2 = null;

      for (i = 0; i < game.mainMapChips.length; ++i) {
         Reward tile = game.mainMapChips[i];
         if (BitFlags.has(tile.flags, 2)) {
            flagTile2 = tile;
            break;
         }
      }

      for (i = 0; i < game.mainMapChips.length; ++i) {
         Reward tile = game.mainMapChips[i];
         if (BitFlags.has(tile.flags, 128)) {
            flagTile128 = tile;
            break;
         }
      }

      for (i = 0; i < game.mainMapChips.length; ++i) {
         Reward tile = game.mainMapChips[i];
         if (BitFlags.has(tile.flags, 256)) {
            flagTile256 = tile;
            break;
         }
      }

      for (i = 0; i < game.mainMapChips.length; ++i) {
         Reward tile = game.mainMapChips[i];
         if (BitFlags.has(tile.flags, 512)) {
            flagTile512 = tile;
            break;
         }
      }
   }

   /**
    * Each slot is drawn at the screen point of its gridPos cell, moved 30 pixels left and culled
    * as a 110x56 box against the view. A slot whose slot value is 1 is skipped while actionCount
    * is 1.
    */
   public final void drawPieces(Graphics g) {
      for (int i = 0; i < this.board.slots.length; ++i) {
         BuildingSlot slot = this.board.slots[i];
         if (slot.slot == 1 && this.board.actionCount == 1) {
            continue;
         }

         GameCamera.screenOffsetToScreen(tilePos[slot.gridPos[1]][slot.gridPos[0]], scratchPos);
         scratchPos[0] += -30;
         boolean highlight = false;
         // The mouse cell must fall in the slot's 2x2 block (columns col and col+1, rows row and
         // row-1, the same block as cellOffsets) and the camera must have a recenter pending.
         if ((GameCamera.mouseScreen[0] == slot.gridPos[0] || GameCamera.mouseScreen[0] == slot.gridPos[0] + 1)
             && (GameCamera.mouseScreen[1] == slot.gridPos[1] || GameCamera.mouseScreen[1] == slot.gridPos[1] - 1)
             && this.game.camera.recenterPending) {
            highlight = true;
         }

         ImageBuffer[] sprites;
         if (highlight) {
            sprites = this.game.pack1Textures.images;
         } else {
            sprites = this.game.pack1Textures.images;
         }

         if (Geometry.rectOverlaps(scratchPos[0], scratchPos[1], 110, 56, GameForm.viewX, GameForm.headerHeight, GameForm.viewWidth, GameForm.viewHeight, false)) {
            if (highlight) {
               // This flips between frames 0 and 1 every 8 ticks of tickCount.
               int animFrame = (this.game.mainForm.tickCount
                   % 16) / 8;
               GameController.drawPanelFrames(g, scratchPos[0], scratchPos[1], this.game.pack1Textures.sprites[77], this.game.pack1Textures.images[140], animFrame);
            } else if (this.game.mainForm.mode == 1) {
               GameController.drawPanelFrames(g, scratchPos[0], scratchPos[1], this.game.pack1Textures.sprites[80], this.game.pack1Textures.images[142], 0);
            }
         }
      }

   }

   /**
    * Visits rows from last to first and columns left to right, passing each cell's screen y as the
    * third addRecord argument. Chips with flag 1 are emitted only when useAltFrame is true and the
    * others only when it is false. Empty cells skip that test, so they are emitted in both passes.
    */
   public final void drawTiles(boolean useAltFrame) {
      Reward overrideTile = mode == 0 ? null : sizedTiles[mode - 1];

      for (int i = rowCount - 1; i >= 0; --i) {
         for (int j = 0; j < colCount; ++j) {
            GameCamera.screenOffsetToScreen(tilePos[i][j], scratchPos);
            int kind;
            Reward tile;
            if (tileIndex[i][j] == -1) {
               tile = flagTile2;
               kind = -1;
            } else {
               GameCamera.screenOffsetToScreen(tilePos[i][j], scratchPos);
               Reward candidate = this.game.mainMapChips[tileIndex[i][j]];
               kind = candidate.count;
               // Below display height 2, kind 0 draws the next chip and kind 3 the previous one;
               // for example a count-0 chip at index 10 draws chip 11. Kind 6 is treated as kind
               // 5.
               if (this.board.displayHeight < 2 && kind >= 0) {
                  if (kind == 0) {
                     candidate = this.game.mainMapChips[tileIndex[i][j] + 1];
                  } else if (kind == 3) {
                     candidate = this.game.mainMapChips[tileIndex[i][j] - 1];
                  } else if (kind == 6) {
                     --kind;
                  }
               }

               // flag 1 tiles are drawn only in the alternate pass, the rest only in the normal pass
               int flags = candidate.flags;
               if (BitFlags.has(flags, 1)) {
                  if (!useAltFrame) {
                     continue;
                  }
               } else if (useAltFrame) {
                  continue;
               }

               // A nonzero mode overrides chips that have flag 4 or kind 5 and up; without an
               // override, kind 5 draws flagTile512.
               if (overrideTile != null && (BitFlags.has(flags, 4) || kind >= 5)) {
                  tile = overrideTile;
               } else if (kind == 5) {
                  tile = flagTile512;
               } else {
                  tile = candidate;
               }
            }

            ImageBuffer image = this.game.cardSheet.images[tile.cost];
            // Culls a 60-pixel-wide box the height of the image, with its bottom edge at screen y
            // + 29.
            if (Geometry.rectOverlaps(scratchPos[0], scratchPos[1] + 29 - image.getHeight(), 60, image.getHeight(), GameForm.viewX, GameForm.headerHeight, GameForm.viewWidth, GameForm.viewHeight, false)) {
               this.game.addRecord(5, 0, scratchPos[1], tile.cost, tile.level, 0, scratchPos[0], scratchPos[1], 0);
               // Kinds 5 and up add a second record one unit later in the third argument, placed
               // and imaged from drawOffsets[kind]; kind must stay below 10, the table length.
               if (kind >= 5) {
                  this.game.addRecord(6, 0, scratchPos[1] + 1, drawOffsets[kind][2], 0, 0, scratchPos[0] + drawOffsets[kind][0], scratchPos[1] + drawOffsets[kind][1], 0);
               }
            }
         }
      }

      ++this.tickCount;
   }

   /**
    * Takes only tiles whose image is under 30 pixels high, without the flag-1 filter or the kind
    * substitutions of drawTiles. padding gives strip sizes for the top, right, bottom and left
    * edges in that order, and a tile is recorded if it overlaps any strip that is nonzero. padding
    * needs at least four entries.
    */
   public final void drawHighlights(int[] padding) {
      Reward overrideTile = mode == 0 ? null : sizedTiles[mode - 1];

      for (int i = rowCount - 1; i >= 0; --i) {
         for (int j = 0; j < colCount; ++j) {
            if (tileIndex[i][j] != -1) {
               Reward tile = this.game.mainMapChips[tileIndex[i][j]];
               if (overrideTile != null && BitFlags.has(tile.flags, 4)) {
                  tile = overrideTile;
               }

               ImageBuffer image = this.game.cardSheet.images[tile.cost];
               int height = image.getHeight();
               if (height < 30) {
                  int width = image.getWidth();
                  int visible = 0;
                  GameCamera.screenOffsetToScreen(tilePos[i][j], scratchPos);
                  if (padding[0] != 0 && Geometry.rectOverlaps(scratchPos[0], scratchPos[1] + 29 - height, width, height, GameForm.viewX, GameForm.headerHeight, GameForm.viewWidth, padding[0], false)) {
                     visible = 1;
                  }

                  if (padding[1] != 0 && visible == 0) {
                     if (Geometry.rectOverlaps(scratchPos[0], scratchPos[1] + 29 - height, width, height, GameForm.viewWidth - padding[1], GameForm.headerHeight, padding[1], GameForm.viewHeight, false)) {
                        visible = 1;
                     }

                     if (Geometry.rectOverlaps(scratchPos[0], scratchPos[1] + 29 - height, width, height, GameForm.viewX, GameForm.headerHeight, padding[3], GameForm.viewHeight, false)) {
                        visible = 1;
                     }
                  }

                  if (padding[2] != 0 && visible == 0 && Geometry.rectOverlaps(scratchPos[0], scratchPos[1] + 29 - height, width, height, GameForm.viewX, GameForm.headerHeight + GameForm.viewHeight - padding[2], GameForm.viewWidth, padding[2], false)) {
                     visible = 1;
                  }

                  if (padding[3] != 0 && visible == 0 && Geometry.rectOverlaps(scratchPos[0], scratchPos[1] + 29 - height, width, height, GameForm.viewX, GameForm.headerHeight, padding[3], GameForm.viewHeight, false)) {
                     visible = 1;
                  }

                  if (visible != 0) {
                     this.game.addRecord(5, 0, scratchPos[1], tile.cost, tile.level, 0, scratchPos[0], scratchPos[1], 0);
                  }
               }
            }
         }
      }

   }

   /**
    * Each slot covers the 2x2 cells at gridPos plus cellOffsets, so gridPos needs row at least 1
    * and column at most colCount - 2. State 1 copies the tenant's statA values, up to four. Any
    * other state writes flagTile128.id + 0..3: with a slot at column 6, row 9 and id 40, cells
    * [9][6], [8][6], [9][7] and [8][7] get 40, 41, 42 and 43.
    */
   public final void refreshTiles() {
      for (int i = 0; i < this.board.slots.length; ++i) {
         BuildingSlot slot = this.board.slots[i];
         PetRecord toolData = null;
         if (slot.state == 1 || slot.state == 2) {
            toolData = this.game.tenants[slot.buildingIndex];
         }

         if (slot.state == 1) {
            for (int j = 0; j < toolData.statA.length; ++j) {
               tileIndex[slot.gridPos[1] + cellOffsets[j][1]][slot.gridPos[0] + cellOffsets[j][0]] = toolData.statA[j];
            }
         } else {
            for (int j = 0; j < 4; ++j) {
               tileIndex[slot.gridPos[1] + cellOffsets[j][1]][slot.gridPos[0] + cellOffsets[j][0]] = flagTile128.id + j;
            }
         }
      }

      // Fills rows 5 to 15 and columns 4 to 13 (11 by 10 cells) with flagTile256.id, which needs
      // at least 16 rows and 14 columns.
      if (this.board.actionCount == 1) {
         for (int i = 5; i <= 15; ++i) {
            for (int j = 4; j <= 13; ++j) {
               tileIndex[i][j] = flagTile256.id;
            }
         }
      }

   }

   /**
    * Clock value 0 or 11 gives mode 2; any other value picks by display height: 0 gives 1, 1 gives
    * 0, and higher gives 4. A redraw is requested only when the mode changes.
    */
   public final void updateMode() {
      int tmp = mode;
      if (this.game.runState.clock[2] != 11 && this.game.runState.clock[2] != 0) {
         if (this.board.displayHeight == 0) {
            mode = 1;
         } else if (this.board.displayHeight == 1) {
            mode = 0;
         } else {
            mode = 4;
         }
      } else {
         mode = 2;
      }

      if (tmp != mode) {
         this.game.mainForm.requestRedraw();
      }

   }

   /**
    * The order matters: the tiles are restored first so stamped slot tiles from an earlier state
    * do not remain, and refreshTiles then draws over the fresh copy.
    */
   public final void refresh() {
      for (int i = rowCount - 1; i >= 0; --i) {
         for (int j = 0; j < colCount; ++j) {
            tileIndex[i][j] = tileIndexInit[i][j];
         }
      }

      this.refreshTiles();
      this.updateMode();
   }

   /**
    * Every construction replaces the static cells array with eight new vectors.
    */
   public Level() {
      this.gridA = new int[4][2];
      this.gridB = new int[4][2];
      this.game = GameController.getInstance();
      this.board = BoardLayout.getInstance();
      cells = new Vector3[8];

      for (int i = 0; i < cells.length; ++i) {
         cells[i] = new Vector3();
      }

   }

   /**
    * Rows are indexed by tile kind as x offset, y offset and image index; drawTiles reads only
    * rows 5 to 9.
    */
   public static final int[][] drawOffsets = new int[][]{
       {30, -46, 46}, {30, -46, 47},
       {0, -46, 48}, {0, -46, 49},
       {30, -31, 50}, {30, -45, 51},
       {30, -45, 52}, {30, -45, 53},
       {1, -9, 54}, {5, -2, 55}
   };

   /**
    * (column, row) steps of a 2x2 block, where a row step of -1 moves one row down.
    */
   public static final int[][] cellOffsets = new int[][]{{0, 0}, {0, -1}, {1, 0}, {1, -1}};
}

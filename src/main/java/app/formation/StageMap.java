/*
 * Loads one stage's tile map from a zipped .gmap file, lays its cells out as isometric screen
 * offsets, and turns them into draw records queued through GameController.addRecord.
 * setupStageData drives the loading: it puts a new StageMap on controller.pitchMap, reallocates
 * the static point arrays, then runs parseMapData, layoutTiles and computeFalloff in that order,
 * each reading what the one before it wrote. Most state is static, so one stage is live at a time.
 * Each frame, render queues tiles, pitch line sprites, goal sprites and pieces, drawObjects
 * re-queues low tiles under the given screen edge strips, and draw paints the minimap straight
 * onto a Graphics.
 */
package app.formation;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import app.form.GameForm;
import app.form.MatchForm;
import app.model.Charm;
import app.model.Event;
import game.GameController;
import kairo.android.engine.math.Vector3;
import kairo.android.resource.Resources;
import kairo.android.ui.Graphics;
import kairo.android.ui.ImageBuffer;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;
import kairo.android.util.ZipLoader;
import view.ScreenInfo;

public final class StageMap
{
    int[] slotIndex = new int[4];
    
    /**
     * Scratch screen offset for cells outside the map, which have no tileCoords entry.
     */
    private int[] scratchPosA = new int[2];
    
    /**
     * Shared screen-position buffer. drawTileSprites reads it as the position of the cell it is
     * given, so callers fill it from that cell before calling, and it still holds that position on
     * return.
     */
    private int[] scratchPosB = new int[2];
    
    private int[][] slotBoundsA = new int[4][2];
    
    public int[][] slotBoundsB = new int[4][2];
    
    public int[][] slotBoundsC = new int[4][2];
    
    /**
     * World points under the four corners of the cull square; drawTiles creates them on first use
     * and reuses them every frame.
     */
    private Vector3[] cornerPoints = new Vector3[4];
    
    public GameController game;
    
    /**
     * Set to 3 in the constructor; layoutTiles scales the x of the end-line marker rectangles by
     * it.
     */
    public int zoomScale;
    
    /**
     * Screen corners of a square reaching 180 pixels each way from the camera target, in the order
     * (-x,+y), (+x,+y), (+x,-y), (-x,-y).
     */
    private int[][] cornerTilesA = new int[4][2];
    
    /**
     * Map column and row under each of those corners, worked out from the corner's world x and z.
     */
    private int[][] cornerTilesB = new int[4][2];
    
    /**
     * Counts render calls.
     */
    public int frameCount;
    
    /**
     * Index into game.stadiums, set by setupStageData only after layout; drawTiles takes the
     * default chip kind for -1 cells and off-map cells from that stadium.
     */
    public int stageId;
    
    /**
     * Pieces read from the map file. layoutTiles shifts their positions once, so they hold screen
     * offsets only after it has run.
     */
    public Piece[] enemies;
    
    /**
     * Recomputed in every drawTiles call with the same formula layoutTiles uses for tileCoords, so
     * off-map cells line up with the stored ones.
     */
    private int[] scrollOffset = new int[2];
    
    private int[] scrollBase = new int[2];
    
    /**
     * Source of the unit groups and the ball for the minimap, and of the ball owner checked in
     * render.
     */
    private BoardLayout mapState;
    
    public StageMap()
    {
        zoomScale = 3;
        game = GameController.getInstance();
        mapState = BoardLayout.getInstance();
    }
    
    /**
     * Board size in cells, counted from origin. drawTileSprites places the pitch lines by it, and
     * computeFalloff sizes its grids boardHeight by boardWidth.
     */
    public static int boardWidth = 11;
    
    public static int boardHeight = 16;
    
    /**
     * Chip per cell as [row][column], an index into game.matchMapChips; -1 means the stadium's
     * default chip.
     */
    public static int[][] tileTypes;
    
    /**
     * Screen offset [x, y] of each cell, filled by layoutTiles and turned into a screen position
     * by GameCamera.screenOffsetToScreen when drawn.
     */
    public static int[][][] tileCoords;
    
    /**
     * Read from the head of the map file; they size tileTypes and tileCoords.
     */
    public static int mapRows;
    
    public static int mapCols;
    
    /**
     * Map cell [column, row] that board cell (0, 0) sits on; the row already includes the
     * stadium's turn value.
     */
    public static int[] origin;
    
    /**
     * Tile cells [column, row] of the anchor rectangles, filled in layoutTiles. computeFalloff
     * takes its column limits from rangeBoundsA and its row limits from rangeBoundsB.
     */
    public static int[][] rangeBoundsA = new int[2][2];
    
    public static int[][] rangeBoundsB = new int[2][2];
    
    public static int[][] rangeBoundsC = new int[2][2];
    
    public static int[][] rangeBoundsD = new int[2][2];
    
    /**
     * Screen offsets of the board corners, and with the zone and path arrays below, reallocated by
     * setupStageData for each stage and filled by layoutTiles.
     */
    public static int[][] boundsCorners;
    
    public static int[][] zoneCorners;
    
    public static int[][] zoneCentersA;
    
    public static int[][] zoneCentersB;
    
    public static int[][] zoneEdgesA;
    
    public static int[][] zoneEdgesB;
    
    public static int[][] pathPointsA;
    
    public static int[][] pathPointsB;
    
    public static int[][] spawnPoints;
    
    /**
     * Four-point rectangles just beyond each end line, filled by layoutTiles from zoomScale.
     */
    public static final Vector3[] topMarkers = new Vector3[4];
    
    public static final Vector3[] bottomMarkers = new Vector3[4];
    
    // Ground direction of each facing quadrant (0 +z, 1 +x, 2 -z, 3 -x), as Unit.faceTarget picks them from screen offsets.
    public static final Vector3[] facingVectors = { new Vector3(0.0F, 0.0F, 1.0F), new Vector3(1.0F, 0.0F, 0.0F), new Vector3(0.0F, 0.0F, -1.0F), new Vector3(-1.0F, 0.0F, 0.0F) };
    
    /**
     * Five world points. After setupStageData the first four are offsets from cell (1, 1) to its
     * four neighbours, and the fifth is that cell's own position.
     */
    public static Vector3[] markers;
    
    /**
     * Holds scratchPosB while drawTileSprites moves it to a neighbouring cell, so the position can
     * be put back.
     */
    private static int[] savedPos = new int[2];
    
    /**
     * Index into hudTiles, so it has to stay within 0 to 3.
     */
    public static int currentStage;
    
    /**
     * Pixel offsets of eight sprites from the screen position of pathPointsA's point; row i goes
     * with row i of leftGoalFrames.
     */
    public static int[][] leftGoalOffsets = {
        {
            -25,
            -12
        },
        {
            -1,
            0
        },
        {
            23,
            12
        },
        {
            -16,
            -45
        },
        {
            8,
            -33
        },
        {
            32,
            -21
        },
        {
            -33,
            -23
        },
        {
            38,
            12
        }
    };
    
    /**
     * Same as leftGoalOffsets, measured from pathPointsB's point and paired with rightGoalFrames.
     */
    public static int[][] rightGoalOffsets = {
        {
            -24,
            -12
        },
        {
            0,
            0
        },
        {
            24,
            12
        },
        {
            -32,
            -35
        },
        {
            -8,
            -23
        },
        {
            16,
            -11
        },
        {
            -40,
            -17
        },
        {
            34,
            20
        }
    };
    
    /**
     * For each sprite, columns 0 and 1 go into addRecord's fourth and fifth arguments, and column
     * 2 is the depth bias that render adds.
     */
    public static int[][] leftGoalFrames = {
        {
            3,
            1,
            -5,
            37,
            46,
            1,
            -1
        },
        {
            3,
            1,
            -5,
            37,
            46,
            1,
            -1
        },
        {
            3,
            1,
            -5,
            37,
            46,
            1,
            -1
        },
        {
            5,
            3,
            29,
            31,
            18,
            1,
            -1
        },
        {
            5,
            3,
            29,
            31,
            18,
            1,
            -1
        },
        {
            5,
            3,
            29,
            31,
            18,
            1,
            -1
        },
        {
            4,
            2,
            -8,
            20,
            41,
            -1,
            1
        },
        {
            4,
            2,
            -4,
            20,
            41,
            1,
            -1
        }
    };
    
    /**
     * Used like leftGoalFrames, for the sprites anchored at the far end.
     */
    public static int[][] rightGoalFrames = {
        {
            6,
            4,
            -7,
            36,
            42,
            -1,
            1
        },
        {
            6,
            4,
            -7,
            36,
            42,
            -1,
            1
        },
        {
            6,
            4,
            -7,
            36,
            42,
            -1,
            1
        },
        {
            5,
            3,
            23,
            31,
            18,
            1,
            -1
        },
        {
            5,
            3,
            23,
            31,
            18,
            1,
            -1
        },
        {
            5,
            3,
            26,
            31,
            18,
            1,
            -1
        },
        {
            7,
            5,
            -4,
            20,
            37,
            -1,
            1
        },
        {
            7,
            5,
            -4,
            20,
            37,
            1,
            -1
        }
    };
    
    public static final String[] goalIndices = {
        "\u30d0\u30c3\u30af_\u5965",
        "\u30d0\u30c3\u30af_\u771f\u3093\u4e2d",
        "\u30d0\u30c3\u30af_\u624b\u524d",
        "TOP_\u5965",
        "TOP_\u771f\u3093\u4e2d",
        "TOP_\u624b\u524d",
        "SIDE_\u5965",
        "SIDE_\u624b\u524d"
    };
    
    public static final String[] objectNames = new String[0];
    
    /**
     * One chip for each flag bit 2, 4, 8 and 16, chosen by selectTileTypes and indexed by
     * currentStage. Drawing swaps this chip in for any cell whose chip has bit 2.
     */
    public static Charm[] hudTiles;
    
    private final int tileFlagA = 1;
    
    private final int tileFlagB = 0;
    
    /**
     * World rectangles given by two corners at the z -900 end. A spans x -175 to 225 and z -900 to
     * -675. B has half of A's x extents and half its depth. C and D are A and B with z negated and
     * their corners listed in the other x order.
     */
    public static final Vector3[] startAnchorsA = {
        new Vector3(-175.0F, 0.0F, -900.0F),
        new Vector3(225.0F, 0.0F, -675.0F)
    };
    
    public static final Vector3[] startAnchorsB = {
        new Vector3(-87.5F, 0.0F, -900.0F),
        new Vector3(112.5F, 0.0F, -787.5F)
    };
    
    public static final Vector3[] startAnchorsC = {
        new Vector3(225.0F, 0.0F, 900.0F),
        new Vector3(-175.0F, 0.0F, 675.0F)
    };
    
    public static final Vector3[] startAnchorsD = {
        new Vector3(112.5F, 0.0F, 900.0F),
        new Vector3(-87.5F, 0.0F, 787.5F)
    };
    
    /**
     * Midpoints of the matching A and B corners, the first one moved 56.25 toward the centre:
     * (-131.25, 0, -843.75) and (168.75, 0, -731.25). Static fields are initialized in textual
     * order, so these must stay below startAnchorsA to D.
     */
    public static final Vector3[] midAnchorsA = {
        new Vector3((startAnchorsA[0].x + startAnchorsB[0].x) / 2.0F, 0.0F, (startAnchorsA[0].z + startAnchorsB[0].z) / 2.0F + 56.25F),
        new Vector3((startAnchorsA[1].x + startAnchorsB[1].x) / 2.0F, 0.0F, (startAnchorsA[1].z + startAnchorsB[1].z) / 2.0F)
    };
    
    /**
     * The same for C and D, moved toward the centre the other way: (168.75, 0, 843.75) and
     * (-131.25, 0, 731.25).
     */
    public static final Vector3[] midAnchorsB = {
        new Vector3((startAnchorsC[0].x + startAnchorsD[0].x) / 2.0F, 0.0F, (startAnchorsC[0].z + startAnchorsD[0].z) / 2.0F - 56.25F),
        new Vector3((startAnchorsC[1].x + startAnchorsD[1].x) / 2.0F, 0.0F, (startAnchorsC[1].z + startAnchorsD[1].z) / 2.0F)
    };
    
    /**
     * Loads stage fileName for stadium slot stageId and makes it the controller's current map. The
     * step order is required: parseMapData sets the size, origin and pieces that layoutTiles
     * needs, and computeFalloff reads the range cells layoutTiles writes. An IOException from
     * opening or reading the archive propagates; errors while parsing are only printed.
     */
    public static void setupStageData(int stageId, String fileName) throws IOException
    {
        GameController controller = GameController.getInstance();
        Resources resources = null;
        ZipLoader loader = null;
        try
        {
            // The resource and the zip loader are both closed in the finally block, whether or not
            // loading succeeds.
            resources = Resources.open(1);
            loader = new ZipLoader(resources.read(2));
            // Replaces any previous map; the constructor picks up the controller and layout
            // singletons.
            controller.pitchMap = new StageMap();
            // Fresh arrays for each load. pathPointsA and pathPointsB hold one point each, which
            // render depends on when it uses the last converted point as the goal sprites' anchor.
            StageMap.boundsCorners = new int[4][2];
            StageMap.zoneCorners = new int[3][2];
            StageMap.zoneCentersA = new int[4][2];
            StageMap.zoneCentersB = new int[4][2];
            StageMap.zoneEdgesA = new int[4][2];
            StageMap.zoneEdgesB = new int[4][2];
            StageMap.pathPointsA = new int[1][2];
            StageMap.pathPointsB = new int[1][2];
            StageMap.spawnPoints = new int[4][2];
            // Corners of the 900 by 1800 field. spawnPoints receives their screen positions in
            // this order: (-x,-z), (-x,+z), (+x,-z), (+x,+z).
            Vector3[] fieldCorners = new Vector3[]{ new Vector3(-450.0F, 0.0F, -900.0F), new Vector3(-450.0F, 0.0F, 900.0F), new Vector3(450.0F, 0.0F, -900.0F), new Vector3(450.0F, 0.0F, 900.0F) };
            for (int index = 0; index < StageMap.spawnPoints.length; ++index)
                GameCamera.worldToScreen(fieldCorners[index], StageMap.spawnPoints[index]);
            StageMap.markers = new Vector3[5];
            int[][] markerCells = { { 1, 2 }, { 2, 1 }, { 1, 0 }, { 0, 1 }, { 1, 1 } };
            for (int index = 0; index < StageMap.markers.length; ++index)
            {
                StageMap.markers[index] = new Vector3();
                GameCamera.cellToWorld(markerCells[index][0], markerCells[index][1], StageMap.markers[index]);
            }
            // The first four markers become offsets from the centre marker.
            for (int index = 0; index < 4; ++index)
            {
                StageMap.markers[index].x = StageMap.markers[index].x - StageMap.markers[4].x;
                StageMap.markers[index].y = 0.0F;
                StageMap.markers[index].z = StageMap.markers[index].z - StageMap.markers[4].z;
            }
            // stageId doubles as the game.stadiums slot whose turn value shifts the origin row.
            controller.pitchMap.parseMapData(stageId, loader.read(fileName + ".gmap"));
            controller.pitchMap.layoutTiles();
            // Must follow layoutTiles, which writes the range cells this reads.
            computeFalloff();
            // Set after layout; drawTiles reads it to pick the default chip.
            controller.pitchMap.stageId = stageId;
        }
        finally
        {
            if (loader != null)
            {
                loader.close();
            }
            if (resources != null)
            {
                Resources.close();
            }
        }
    }
    
    /**
     * Reads the map as DataIO ints, in this order: the column count and row count; then rows times
     * columns chip indices, starting at the top row (mapRows-1) and going down to row 0, each row
     * left to right; then the origin column and row; then a piece count and three ints (kind, x,
     * y) per piece. For a 2-column, 3-row map the first two chip values land in row 2. A read
     * failure is only printed, and fields set before it keep what they got.
     */
    private void parseMapData(int slot, byte[] data)
    {
        ByteArrayInputStream stream = null;
        try
        {
            stream = new ByteArrayInputStream(data);
            StageMap.mapCols = DataIO.readInt(stream);
            StageMap.mapRows = DataIO.readInt(stream);
            StageMap.tileTypes = new int[StageMap.mapRows][StageMap.mapCols];
            for (int row = StageMap.mapRows - 1; row >= 0; --row)
            {
                for (int column = 0; column < StageMap.mapCols; ++column)
                StageMap.tileTypes[row][column] = DataIO.readInt(stream);
            }
            StageMap.origin = new int[2];
            StageMap.origin[0] = DataIO.readInt(stream);
            StageMap.origin[1] = DataIO.readInt(stream);
            Event slotEvent = this.game.stadiums[slot];
            // Every board-relative position shifts by the stadium's turn value in rows.
            StageMap.origin[1] = StageMap.origin[1] + slotEvent.turn;
            this.enemies = new Piece[DataIO.readInt(stream)];
            for (int index = 0; index < this.enemies.length; ++index)
            {
                this.enemies[index] = new Piece();
                this.enemies[index].kind = DataIO.readInt(stream);
                this.enemies[index].position[0] = DataIO.readInt(stream);
                // The y value is stored negated; layoutTiles later adds the top-left cell's offset
                // to both coordinates.
                this.enemies[index].position[1] = -DataIO.readInt(stream);
            }
            // Closing a ByteArrayInputStream has no effect, so closing it again in finally changes
            // nothing.
            stream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Fills hudTiles with the first chip in controller.matchMapChips that has each flag bit 2, 4,
     * 8 and 16; a bit that no chip has leaves its entry null. Must run before drawTiles or
     * drawObjects, which index hudTiles by currentStage.
     */
    public static void selectTileTypes()
    {
        GameController controller = GameController.getInstance();
        StageMap.hudTiles = new Charm[4];
        int[] flagBits = { 2, 4, 8, 16 };
        for (int slot = 0; slot < flagBits.length; ++slot)
        {
            for (int index = 0; index < controller.matchMapChips.length; ++index)
            {
                Charm tile = controller.matchMapChips[index];
                if (BitFlags.has(tile.flags, flagBits[slot]))
                {
                    StageMap.hudTiles[slot] = tile;
                    break;
                }
            }
        }
    }
    
    /**
     * Queues a type-4 record for each map cell near the camera, plus the pitch line sprites of
     * those cells unless tilesOnly is set. Cells are visited from the highest row down and left to
     * right within a row. Cells past the map's edge get the stadium's default chip. Each record's
     * depth is the cell's screen y.
     */
    private void drawTiles(boolean tilesOnly)
    {
        Charm stageTile = StageMap.hudTiles[StageMap.currentStage];
        // The target is the camera position in screen pixels; converting it also updates
        // GameCamera.clampedTarget.
        GameCamera.targetScreen[0] = (int)GameCamera.cameraPos.x;
        GameCamera.targetScreen[1] = (int)GameCamera.cameraPos.y;
        GameCamera.screenToWorld(GameCamera.targetScreen, GameCamera.clampedTarget);
        this.cornerTilesA[0][0] = GameCamera.targetScreen[0] - 180;
        this.cornerTilesA[0][1] = GameCamera.targetScreen[1] + 180;
        this.cornerTilesA[1][0] = GameCamera.targetScreen[0] + 180;
        this.cornerTilesA[1][1] = GameCamera.targetScreen[1] + 180;
        this.cornerTilesA[2][0] = GameCamera.targetScreen[0] + 180;
        this.cornerTilesA[2][1] = GameCamera.targetScreen[1] - 180;
        this.cornerTilesA[3][0] = GameCamera.targetScreen[0] - 180;
        this.cornerTilesA[3][1] = GameCamera.targetScreen[1] - 180;
        for (int corner = 0; corner < this.cornerPoints.length; ++corner)
        {
            if (this.cornerPoints[corner] == null)
            {
                this.cornerPoints[corner] = new Vector3();
            }
            GameCamera.screenToWorld(this.cornerTilesA[corner], this.cornerPoints[corner]);
            // World x from -450 to 450 maps onto columns 0 to mapCols-1, and world z from -900 to
            // 900 onto rows 0 to mapRows-1; with 21 columns, x = 0 gives column 10.
            this.cornerTilesB[corner][0] = (int)Geometry.interpolate(this.cornerPoints[corner].x, -450.0F, 450.0F, 0.0F, (float)(StageMap.mapCols - 1), true);
            this.cornerTilesB[corner][1] = (int)Geometry.interpolate(this.cornerPoints[corner].z, -900.0F, 900.0F, 0.0F, (float)(StageMap.mapRows - 1), true);
        }
        // The cell range is widened by one or two cells so cells only partly inside the square are
        // still visited. The range may go past the map, which the else branch covers.
        int firstColumn = this.cornerTilesB[0][0] - 1;
        int endColumn = this.cornerTilesB[2][0] + 1;
        int topRow = this.cornerTilesB[1][1] + 1;
        int bottomRow = this.cornerTilesB[3][1] - 2;
        this.scrollOffset[0] = GameCamera.halfViewWidth;
        this.scrollOffset[1] = GameCamera.halfGridHeight;
        // Same origin term as in layoutTiles. With origin (3, 2) it gives originX -3.5, originY
        // -1.5 and a base of (-150, 30).
        float originX = -StageMap.origin[0] - 0.5F;
        float originY = -StageMap.origin[1] + 0.5F;
        this.scrollBase[0] = (int)(60.0F * originY / 2.0F + 60.0F * originX / 2.0F);
        this.scrollBase[1] = (int)(originY * 30.0F / 2.0F - originX * 30.0F / 2.0F);
        for (int row = topRow; row >= bottomRow; --row)
        {
            for (int column = firstColumn; column < endColumn; ++column)
            {
                Charm tile;
                int depth;
                // Inside the map the stored offset is used; this test reads tileCoords, so
                // layoutTiles must have run.
                if (row >= 0 && row < StageMap.tileCoords.length && column >= 0 && column < StageMap.tileCoords[0].length)
                {
                    GameCamera.screenOffsetToScreen(StageMap.tileCoords[row][column], this.scratchPosB);
                    depth = this.scratchPosB[1];
                    // A -1 cell takes the default chip of the current stadium.
                    if (StageMap.tileTypes[row][column] == -1)
                    {
                        tile = this.game.matchMapChips[this.game.stadiums[this.stageId].kind];
                    }
                    else
                    {
                        GameCamera.screenOffsetToScreen(StageMap.tileCoords[row][column], this.scratchPosB);
                        tile = this.game.matchMapChips[StageMap.tileTypes[row][column]];
                        // When line sprites are wanted, a chip with bit 1 is never queued as a
                        // tile; only its line sprites are, and only if its 60 by 29 cell box is in
                        // view. With tilesOnly it falls through and is drawn like any other chip.
                        if (BitFlags.has(tile.flags, 1) && !tilesOnly)
                        {
                            if (Geometry.rectOverlaps(this.scratchPosB[0], this.scratchPosB[1], 60, 29, GameForm.viewX, GameForm.headerHeight, GameForm.viewWidth, GameForm.viewHeight, false))
                            {
                                this.drawTileSprites(column, row);
                            }
                            continue;
                        }
                        // Bit 2 swaps in the current stage's chip from hudTiles.
                        if (BitFlags.has(tile.flags, 2))
                        {
                            tile = stageTile;
                        }
                    }
                    // The chip's cost selects the texture, and its level is passed along with it.
                    ImageBuffer image = this.game.pack3Textures.images[tile.cost];
                    // The image is bottom-aligned to the cell's 29-pixel box: with y = 100 and a
                    // 45-pixel image, the tested box starts at y 84. A cell whose image is out of
                    // view queues nothing.
                    if (!Geometry.rectOverlaps(this.scratchPosB[0], this.scratchPosB[1] + 29 - image.getHeight(), 60, image.getHeight(), GameForm.viewX, GameForm.headerHeight, GameForm.viewWidth, GameForm.viewHeight, false))
                    {
                        continue;
                    }
                    // Line sprites are queued before the tile record of the same cell.
                    if (!tilesOnly)
                    {
                        this.drawTileSprites(column, row);
                    }
                }
                else
                {
                    // Cells outside the map are drawn with the stage's default tile.
                    this.scratchPosA[0] = row * 60 / 2 + column * 60 / 2 - this.scrollOffset[0] + this.scrollBase[0];
                    this.scratchPosA[1] = row * 30 / 2 - column * 30 / 2 - this.scrollOffset[1] + this.scrollBase[1];
                    GameCamera.screenOffsetToScreen(this.scratchPosA, this.scratchPosB);
                    depth = this.scratchPosB[1];
                    tile = this.game.matchMapChips[this.game.stadiums[this.stageId].kind];
                    ImageBuffer image = this.game.pack3Textures.images[tile.cost];
                    if (!Geometry.rectOverlaps(this.scratchPosB[0], this.scratchPosB[1] + 29 - image.getHeight(), 60, image.getHeight(), GameForm.viewX, GameForm.headerHeight, GameForm.viewWidth, GameForm.viewHeight, false))
                    {
                        continue;
                    }
                }
                // Type-4 record for the tile, with the cell's screen y as its depth.
                this.game.addRecord(4, 0, depth, tile.cost, tile.level, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
        }
    }
    
    // Queues the line sprites that belong to the board cell at the given map column and row.
    private void drawTileSprites(int column, int row)
    {
        // Board coordinates relative to origin: with origin (3, 2), column 3 and row 2 is board
        // cell (0, 0). Only cells with boardX 0 to boardWidth and boardY -1 to boardHeight get
        // sprites. A cell can receive several, because the groups below are separate if-chains.
        int boardX = column - StageMap.origin[0];
        int boardY = row - StageMap.origin[1];
        if (boardX >= 0 && boardX <= StageMap.boardWidth && boardY >= -1 && boardY <= StageMap.boardHeight)
        {
            StageMap.savedPos[0] = this.scratchPosB[0];
            StageMap.savedPos[1] = this.scratchPosB[1];
            // Outline: sprite 20/17 on columns 0 and boardWidth for rows 0 to boardHeight-1, and
            // sprite 19/16 on rows -1 and boardHeight-1. Only the first matching branch applies,
            // so a cell in both sets gets the column sprite.
            if (boardX == 0 && boardY >= 0 && boardY <= StageMap.boardHeight - 1)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 20, 17, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            else if (boardX == StageMap.boardWidth && boardY >= 0 && boardY <= StageMap.boardHeight - 1)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 20, 17, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            else if (boardY == -1 && boardX >= 0 && boardX <= StageMap.boardWidth - 1)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 19, 16, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            else if (boardY == StageMap.boardHeight - 1 && boardX >= 0 && boardX <= StageMap.boardWidth)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 19, 16, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            // Corner pieces at the four board corners, some moved by one or two pixels.
            if (boardX == 0 && boardY == 0)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 14, 11, 0, this.scratchPosB[0] - 2, this.scratchPosB[1] + 1, 0);
            }
            else if (boardX == 0 && boardY == StageMap.boardHeight - 1)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 11, 8, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            else if (boardX == StageMap.boardWidth - 1 && boardY == 0)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 13, 10, 0, this.scratchPosB[0], this.scratchPosB[1] + 2, 0);
            }
            else if (boardX == StageMap.boardWidth - 1 && boardY == StageMap.boardHeight - 1)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 12, 9, 0, this.scratchPosB[0] + 2, this.scratchPosB[1] + 1, 0);
            }
            // With boardHeight 16 this is row 7, across columns 0 to 10.
            if (boardY == StageMap.boardHeight / 2 - 1 && boardX >= 0 && boardX <= StageMap.boardWidth - 1)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 19, 16, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            // Four centre pieces on cells 4 and 5 of rows 7 and 8, since boardWidth / 2 is 5.
            if (boardY == StageMap.boardHeight / 2 && boardX == StageMap.boardWidth / 2 - 1)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 15, 12, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            else if (boardY == StageMap.boardHeight / 2 && boardX == StageMap.boardWidth / 2)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 16, 13, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            else if (boardY == StageMap.boardHeight / 2 - 1 && boardX == StageMap.boardWidth / 2)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 17, 14, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            else if (boardY == StageMap.boardHeight / 2 - 1 && boardX == StageMap.boardWidth / 2 - 1)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 18, 15, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            // Near-end box. By integer division boardWidth / 4 is 2 and boardWidth * 3 / 4 is 8,
            // so vertical pieces run in columns 2 and 8 over rows 0 to 2, and horizontal ones run
            // along row 2 between them.
            if (boardX == StageMap.boardWidth / 4 && boardY == 2)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 20, 17, 0, this.scratchPosB[0] - 1, this.scratchPosB[1] + 15, 0);
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 19, 16, 0, this.scratchPosB[0] + 1, this.scratchPosB[1] + 15, 0);
            }
            else if (boardX == StageMap.boardWidth * 3 / 4 && boardY == 2)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 20, 17, 0, this.scratchPosB[0] - 1, this.scratchPosB[1] + 15, 0);
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 19, 16, 0, this.scratchPosB[0] - 1 + 1 - 30, this.scratchPosB[1] + 15 - 15, 0);
            }
            else if ((boardX == StageMap.boardWidth / 4 || boardX == StageMap.boardWidth * 3 / 4) && boardY >= 0 && boardY <= 2)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 20, 17, 0, this.scratchPosB[0] + 15, this.scratchPosB[1] + 7, 0);
            }
            else if (boardX >= StageMap.boardWidth / 4 && boardX <= StageMap.boardWidth * 3 / 4 && boardY == 2)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 19, 16, 0, this.scratchPosB[0] - 15, this.scratchPosB[1] + 7, 0);
            }
            // Inner box at the near end, in columns 4 to 7 of row 0.
            if ((boardX == 4 || boardX == 7) && boardY == 0)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 20, 17, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            if (boardX >= 4 && boardX <= 6 && boardY == 0)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 19, 16, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            // The same box at the far end; boardHeight - 1 - 2 is row 13.
            if (boardX == StageMap.boardWidth / 4 && boardY == StageMap.boardHeight - 1 - 2)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 20, 17, 0, this.scratchPosB[0] - 1 + 30, this.scratchPosB[1] + 15 - 15, 0);
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 19, 16, 0, this.scratchPosB[0] + 1, this.scratchPosB[1] + 15, 0);
            }
            else if (boardX == StageMap.boardWidth * 3 / 4 && boardY == StageMap.boardHeight - 1 - 2)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 20, 17, 0, this.scratchPosB[0] - 1 + 30 - 2, this.scratchPosB[1] + 15 - 15 + 1, 0);
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 19, 16, 0, this.scratchPosB[0] - 1 + 1 - 30, this.scratchPosB[1] + 15 - 15, 0);
            }
            else if ((boardX == StageMap.boardWidth / 4 || boardX == StageMap.boardWidth * 3 / 4) && boardY >= StageMap.boardHeight - 2 && boardY <= StageMap.boardHeight - 1)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 20, 17, 0, this.scratchPosB[0] + 15 - 4, this.scratchPosB[1] + 7 + 2, 0);
            }
            else if (boardX >= StageMap.boardWidth / 4 && boardX <= StageMap.boardWidth * 3 / 4 && boardY == StageMap.boardHeight - 1 - 2)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 19, 16, 0, this.scratchPosB[0] - 15 - 1 + 2, this.scratchPosB[1] + 7 + 1, 0);
            }
            // Far inner box, on rows 15 and 14.
            if ((boardX == 4 || boardX == 7) && boardY == StageMap.boardHeight - 1)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 20, 17, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            if (boardX >= 4 && boardX <= 6 && boardY == StageMap.boardHeight - 2)
            {
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 19, 16, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
            // Board cells 4 and 5 of row 2 both anchor this sprite on cell 4's screen position,
            // because cell 5 converts column - 1. It is therefore queued from whichever cell is
            // drawn, and twice when both are. savedPos then restores this cell's position.
            if ((boardX == StageMap.boardWidth / 2 - 1 || boardX == StageMap.boardWidth / 2) && boardY == 2)
            {
                if (boardX == StageMap.boardWidth / 2)
                {
                    GameCamera.screenOffsetToScreen(StageMap.tileCoords[row][column - 1], this.scratchPosB);
                }
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 21, 18, 0, this.scratchPosB[0] + 27, this.scratchPosB[1], 0);
                this.scratchPosB[0] = StageMap.savedPos[0];
                this.scratchPosB[1] = StageMap.savedPos[1];
            }
            // The same for cells 5 and 6, anchored on cell 5.
            if ((boardX == StageMap.boardWidth / 2 || boardX == StageMap.boardWidth / 2 + 1) && boardY == 2)
            {
                if (boardX == StageMap.boardWidth / 2)
                {
                    GameCamera.screenOffsetToScreen(StageMap.tileCoords[row][column], this.scratchPosB);
                }
                if (boardX == StageMap.boardWidth / 2 + 1)
                {
                    GameCamera.screenOffsetToScreen(StageMap.tileCoords[row][column - 1], this.scratchPosB);
                }
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 22, 19, 0, this.scratchPosB[0] + 27, this.scratchPosB[1], 0);
                this.scratchPosB[0] = StageMap.savedPos[0];
                this.scratchPosB[1] = StageMap.savedPos[1];
            }
            // The same two pairs on row 13 at the far end.
            if ((boardX == StageMap.boardWidth / 2 - 1 || boardX == StageMap.boardWidth / 2) && boardY == StageMap.boardHeight - 3)
            {
                if (boardX == StageMap.boardWidth / 2)
                {
                    GameCamera.screenOffsetToScreen(StageMap.tileCoords[row][column - 1], this.scratchPosB);
                }
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 23, 20, 0, this.scratchPosB[0] + 1 + 2, this.scratchPosB[1] + 7 + 1, 0);
                this.scratchPosB[0] = StageMap.savedPos[0];
                this.scratchPosB[1] = StageMap.savedPos[1];
            }
            if ((boardX == StageMap.boardWidth / 2 || boardX == StageMap.boardWidth / 2 + 1) && boardY == StageMap.boardHeight - 3)
            {
                if (boardX == StageMap.boardWidth / 2)
                {
                    GameCamera.screenOffsetToScreen(StageMap.tileCoords[row][column], this.scratchPosB);
                }
                if (boardX == StageMap.boardWidth / 2 + 1)
                {
                    GameCamera.screenOffsetToScreen(StageMap.tileCoords[row][column - 1], this.scratchPosB);
                }
                this.game.addRecord(8, 0, this.scratchPosB[1] + 1, 24, 21, 0, this.scratchPosB[0] + 15 + 4 + 2 - 3, this.scratchPosB[1] + 7 + 1 - 7, 0);
                this.scratchPosB[0] = StageMap.savedPos[0];
                this.scratchPosB[1] = StageMap.savedPos[1];
            }
            // Leaves scratchPosB at this cell's position for the caller.
            this.scratchPosB[0] = StageMap.savedPos[0];
            this.scratchPosB[1] = StageMap.savedPos[1];
        }
    }
    
    // Redraws the low tiles that lie under the given screen edge strips (top, right, bottom, left).
    public final void drawObjects(int[] edges)
    {
        // Scans every map cell, not only visible ones, and skips -1 cells. Only images under 30
        // pixels high are checked. Those that overlap any strip with a non-zero thickness in edges
        // get their tile record and line sprites queued again, with the cell's screen y as depth.
        Charm stageTile = StageMap.hudTiles[StageMap.currentStage];
        for (int row = StageMap.mapRows - 1; row >= 0; --row)
        {
            for (int column = 0; column < StageMap.mapCols; ++column)
            {
                if (StageMap.tileTypes[row][column] != -1)
                {
                    Charm tile = this.game.matchMapChips[StageMap.tileTypes[row][column]];
                    if (BitFlags.has(tile.flags, 2))
                    {
                        tile = stageTile;
                    }
                    ImageBuffer image = this.game.pack3Textures.images[tile.cost];
                    int height = image.getHeight();
                    if (height < 30)
                    {
                        int width = image.getWidth();
                        GameCamera.screenOffsetToScreen(StageMap.tileCoords[row][column], this.scratchPosB);
                        boolean covered = false;
                        // The top strip is edges[0] pixels tall, starting at headerHeight.
                        if (edges[0] != 0 && Geometry.rectOverlaps(this.scratchPosB[0], this.scratchPosB[1] + 29 - height, width, height, GameForm.viewX, GameForm.headerHeight, GameForm.viewWidth, edges[0], false))
                        {
                            covered = true;
                        }
                        if (edges[1] != 0 && !covered)
                        {
                            // Right strip starting at viewWidth - edges[1]; this branch also tests
                            // the left strip of width edges[3].
                            if (Geometry.rectOverlaps(this.scratchPosB[0], this.scratchPosB[1] + 29 - height, width, height, GameForm.viewWidth - edges[1], GameForm.headerHeight, edges[1], GameForm.viewHeight, false))
                            {
                                covered = true;
                            }
                            if (Geometry.rectOverlaps(this.scratchPosB[0], this.scratchPosB[1] + 29 - height, width, height, GameForm.viewX, GameForm.headerHeight, edges[3], GameForm.viewHeight, false))
                            {
                                covered = true;
                            }
                        }
                        if (edges[2] != 0 && !covered)
                        {
                            // Bottom strip, ending at the bottom of the view.
                            if (Geometry.rectOverlaps(this.scratchPosB[0], this.scratchPosB[1] + 29 - height, width, height, GameForm.viewX, GameForm.headerHeight + GameForm.viewHeight - edges[2], GameForm.viewWidth, edges[2], false))
                            {
                                covered = true;
                            }
                        }
                        if (edges[3] != 0 && !covered)
                        {
                            if (Geometry.rectOverlaps(this.scratchPosB[0], this.scratchPosB[1] + 29 - height, width, height, GameForm.viewX, GameForm.headerHeight, edges[3], GameForm.viewHeight, false))
                            {
                                covered = true;
                            }
                        }
                        if (covered)
                        {
                            this.game.addRecord(4, 0, this.scratchPosB[1], tile.cost, tile.level, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
                            this.drawTileSprites(column, row);
                        }
                    }
                }
            }
        }
    }
    
    // Draws the minimap in the lower right corner of the view.
    public final void draw(Graphics graphics)
    {
        final int marginX = 6;
        final int marginY = 6;
        final int mapWidth = 80;
        final int mapHeight = 40;
        int sideInset = ScreenInfo.getInstance().getSideInset();
        // The 80 by 40 map sits 6 pixels in from the view's right and bottom edges, moved left by
        // the screen's side inset.
        final int left = GameForm.viewX + GameForm.viewWidth - marginX - mapWidth - sideInset;
        final int top = GameForm.headerHeight + GameForm.viewHeight - marginY - mapHeight;
        graphics.drawImage(this.game.pack3Textures.images[92], left, top);
        // Groups are drawn from last to first, so group 0's dots end up on top.
        for (int group = this.mapState.groups.length - 1; group >= 0; --group)
        {
            for (int member = 0; member < this.mapState.groups[group].units.length; ++member)
            {
                Unit unit = this.mapState.groups[group].units[member];
                // World z from 900 to -900 maps to x from left+80 to left, and world x from -450
                // to 450 maps to y from top to top+40; a unit at the field centre lands at
                // (left+40, top+20).
                int x = (int)Geometry.interpolate(unit.worldPos.z, 900.0F, -900.0F, left + mapWidth, left, false);
                int y = (int)Geometry.interpolate(unit.worldPos.x, -450.0F, 450.0F, top, top + mapHeight, false);
                // Each group's 4 by 4 dot is cut from source x group*5 of the dot image and
                // centred on the point.
                graphics.drawRegion(this.game.pack3Textures.images[93], x - 2, y - 2, group * 5 + 0, 0, 4, 4);
            }
        }
        if (MatchForm.showDebug == 1)
        {
            for (int group = 0; group < this.mapState.groups.length; ++group)
            {
                if (group == 0)
                {
                    graphics.setColor(Graphics.rgb(255, 255, 0));
                }
                else
                {
                    graphics.setColor(Graphics.rgb(255, 0, 0));
                }
                // Debug boxes: bounds[1] and bounds[0] give the centre in z and x. bounds[2] is an
                // x extent out of 900, scaled to 40 pixels, and bounds[3] is a z extent out of
                // 1800, scaled to 80. Group 0 is yellow, the rest red.
                int x = (int)Geometry.interpolate(this.mapState.groups[group].bounds[1], 900.0F, -900.0F, left + mapWidth, left, false);
                int y = (int)Geometry.interpolate(this.mapState.groups[group].bounds[0], -450.0F, 450.0F, top, top + mapHeight, false);
                int height = (int)Geometry.interpolate(this.mapState.groups[group].bounds[2], 0.0F, 900.0F, 0.0F, (float)mapHeight, false);
                int width = (int)Geometry.interpolate(this.mapState.groups[group].bounds[3], 0.0F, 1800.0F, 0.0F, (float)mapWidth, false);
                graphics.drawRect(x - width / 2, y - height / 2, width, height);
            }
        }
        ShotController root = this.mapState.ball;
        int x = (int)Geometry.interpolate(root.position.z, 900.0F, -900.0F, left + mapWidth, left, false);
        int y = (int)Geometry.interpolate(root.position.x, -450.0F, 450.0F, top, top + mapHeight, false);
        // The ball uses the dot at source x 10 and is drawn after all units.
        graphics.drawRegion(this.game.pack3Textures.images[93], x - 2, y - 2, 10, 0, 4, 4);
    }
    
    /**
     * Queues this frame's map records. With tilesOnly set, only tiles and pieces are queued;
     * otherwise line sprites and both sets of goal sprites are added. Each call counts one frame.
     */
    public final void render(boolean tilesOnly)
    {
        if (tilesOnly)
        {
            this.drawTiles(tilesOnly);
        }
        else
        {
            this.drawTiles(tilesOnly);
            int index = 0;
            // pathPointsA holds one point, so this leaves scratchPosB at its screen position, the
            // anchor for the left goal sprites.
            while (index < StageMap.pathPointsA.length)
            {
                GameCamera.screenOffsetToScreen(StageMap.pathPointsA[index], this.scratchPosB);
                ++index;
            }
            index = 0;
            while (index < StageMap.leftGoalOffsets.length)
            {
                // Each sprite sits at its offset plus (-13, 17) from the anchor. Row 0 lands at
                // (-38, 5), and its bias of -5 puts its depth at the anchor's y.
                int x = this.scratchPosB[0] + StageMap.leftGoalOffsets[index][0] - 13;
                int y = this.scratchPosB[1] + StageMap.leftGoalOffsets[index][1] + 17;
                // The sort depth adds column 2 of leftGoalFrames to the sprite's y. This lets a
                // sprite sort in front of or behind tiles independently of where it is drawn.
                int depth = this.scratchPosB[1] + StageMap.leftGoalOffsets[index][1] + 17 + StageMap.leftGoalFrames[index][2];
                this.game.addRecord(8, 0, depth, StageMap.leftGoalFrames[index][0], StageMap.leftGoalFrames[index][1], 0, x, y, 0);
                ++index;
            }
            index = 0;
            while (index < StageMap.pathPointsB.length)
            {
                GameCamera.screenOffsetToScreen(StageMap.pathPointsB[index], this.scratchPosB);
                ++index;
            }
            index = 0;
            while (index < StageMap.rightGoalOffsets.length)
            {
                // The right set is placed at (+12, +1) from pathPointsB's point. Row 1 lands at
                // (12, 1) with depth at the anchor's y minus 6.
                int x = this.scratchPosB[0] + StageMap.rightGoalOffsets[index][0] + 12;
                int y = this.scratchPosB[1] + StageMap.rightGoalOffsets[index][1] + 1;
                int depth = this.scratchPosB[1] + StageMap.rightGoalOffsets[index][1] + 1 + StageMap.rightGoalFrames[index][2];
                this.game.addRecord(8, 0, depth, StageMap.rightGoalFrames[index][0], StageMap.rightGoalFrames[index][1], 0, x, y, 0);
                ++index;
            }
            if (this.mapState.ball != null)
            {
                if (this.mapState.ball.owner != null)
                {
                    int lane = this.mapState.ball.owner.lane;
                }
                else if (this.mapState.ball.previousOwner != null)
                {
                    int lane = this.mapState.ball.previousOwner.lane;
                }
            }
        }
        // Pieces are queued in both modes as type-7 records, culled against the view. Their depth
        // is the bottom of their image, so they sort by their base.
        for (int index = 0; index < this.enemies.length; ++index)
        {
            GameCamera.screenOffsetToScreen(this.enemies[index].position, this.scratchPosB);
            ImageBuffer image = this.game.pack3Textures.images[this.enemies[index].kind];
            if (Geometry.rectOverlaps(this.scratchPosB[0], this.scratchPosB[1], image.getWidth(), image.getHeight(), GameForm.viewX, GameForm.headerHeight, GameForm.viewWidth, GameForm.viewHeight, false))
            {
                this.game.addRecord(7, 0, this.scratchPosB[1] + image.getHeight(), this.enemies[index].kind, 0, 0, this.scratchPosB[0], this.scratchPosB[1], 0);
            }
        }
        ++this.frameCount;
    }
    
    /**
     * Computes all screen-offset layout data for the loaded map and fills the range cells that
     * computeFalloff reads. It must run once after parseMapData, because it reads the origin, map
     * size and pieces, and because it adds to the piece positions, so a second call would shift
     * them again.
     */
    public final void layoutTiles()
    {
        // Note the pairing: startAnchorsC's points go to rangeBoundsB and startAnchorsB's to
        // rangeBoundsC.
        GameCamera.worldToTile(StageMap.startAnchorsA[0], StageMap.rangeBoundsA[0]);
        GameCamera.worldToTile(StageMap.startAnchorsA[1], StageMap.rangeBoundsA[1]);
        GameCamera.worldToTile(StageMap.startAnchorsC[0], StageMap.rangeBoundsB[0]);
        GameCamera.worldToTile(StageMap.startAnchorsC[1], StageMap.rangeBoundsB[1]);
        GameCamera.worldToTile(StageMap.startAnchorsB[0], StageMap.rangeBoundsC[0]);
        GameCamera.worldToTile(StageMap.startAnchorsB[1], StageMap.rangeBoundsC[1]);
        GameCamera.worldToTile(StageMap.startAnchorsD[0], StageMap.rangeBoundsD[0]);
        GameCamera.worldToTile(StageMap.startAnchorsD[1], StageMap.rangeBoundsD[1]);
        int[] halfView = { GameCamera.halfViewWidth, GameCamera.halfGridHeight };
        float originX = -StageMap.origin[0] - 0.5F;
        float originY = -StageMap.origin[1] + 0.5F;
        // Cell offset of the map origin, shifted half a cell in each axis by the -0.5 and +0.5.
        int[] base = { (int)(60.0F * originY / 2.0F + 60.0F * originX / 2.0F), (int)(originY * 30.0F / 2.0F - originX * 30.0F / 2.0F) };
        StageMap.tileCoords = new int[StageMap.mapRows][StageMap.mapCols][2];
        for (int row = StageMap.tileCoords.length - 1; row >= 0; --row)
        {
            for (int column = 0; column < StageMap.tileCoords[row].length; ++column)
            {
                // Isometric layout: each column step moves the offset by (30, -15) and each row
                // step by (30, 15). With origin (3, 2), cell (3, 2) lands at (0, 15) minus
                // halfView.
                StageMap.tileCoords[row][column][0] = row * 60 / 2 + column * 60 / 2 - halfView[0] + base[0];
                StageMap.tileCoords[row][column][1] = row * 30 / 2 - column * 30 / 2 - halfView[1] + base[1];
            }
        }
        for (int index = 0; index < this.enemies.length; ++index)
        {
            // Pieces are stored relative to column 0 of the top row, so this adds that cell's
            // offset.
            this.enemies[index].position[0] += (StageMap.tileCoords.length - 1) * 60 / 2 - halfView[0] + base[0];
            this.enemies[index].position[1] += (StageMap.tileCoords.length - 1) * 30 / 2 - halfView[1] + base[1];
        }
        // Board corner offsets leave out base, so they depend only on the board size. For 11 by 16
        // they are (0, 0), (330, -165), (480, 240) and (810, 75), each minus halfView.
        StageMap.boundsCorners[0][0] = 0 - halfView[0];
        StageMap.boundsCorners[0][1] = 0 - halfView[1];
        StageMap.boundsCorners[1][0] = StageMap.boardWidth * 60 / 2 + 0 - halfView[0];
        StageMap.boundsCorners[1][1] = 0 - StageMap.boardWidth * 30 / 2 - halfView[1];
        StageMap.boundsCorners[2][0] = StageMap.boardHeight * 60 / 2 + 0 - halfView[0];
        StageMap.boundsCorners[2][1] = StageMap.boardHeight * 30 / 2 + 0 - halfView[1];
        StageMap.boundsCorners[3][0] = StageMap.boardHeight * 60 / 2 + StageMap.boardWidth * 60 / 2 - halfView[0];
        StageMap.boundsCorners[3][1] = StageMap.boardHeight * 30 / 2 - StageMap.boardWidth * 30 / 2 - halfView[1];
        // On the halfway row (boardHeight / 2 = 8): the start, end and middle of that line. 11 *
        // 30 / 2 / 2 truncates to 82, so the middle is at (405, 38).
        StageMap.zoneCorners[0][0] = StageMap.boardHeight * 60 / 2 / 2 + 0 - halfView[0];
        StageMap.zoneCorners[0][1] = StageMap.boardHeight * 30 / 2 / 2 + 0 - halfView[1];
        StageMap.zoneCorners[1][0] = StageMap.boardHeight * 60 / 2 / 2 + StageMap.boardWidth * 60 / 2 - halfView[0];
        StageMap.zoneCorners[1][1] = StageMap.boardHeight * 30 / 2 / 2 - StageMap.boardWidth * 30 / 2 - halfView[1];
        StageMap.zoneCorners[2][0] = StageMap.boardHeight * 60 / 2 / 2 + StageMap.boardWidth * 60 / 2 / 2 - halfView[0];
        StageMap.zoneCorners[2][1] = StageMap.boardHeight * 30 / 2 / 2 - StageMap.boardWidth * 30 / 2 / 2 - halfView[1];
        // Quarter- and three-quarter-width points on row 0 and on row boardHeight / 8 = 2; integer
        // division gives x 82 and 247 on row 0.
        StageMap.zoneCentersA[0][0] = StageMap.boardWidth * 60 / 2 / 4 + 0 - halfView[0];
        StageMap.zoneCentersA[0][1] = 0 - StageMap.boardWidth * 30 / 2 / 4 - halfView[1];
        StageMap.zoneCentersA[1][0] = StageMap.boardWidth * 3 * 60 / 2 / 4 + 0 - halfView[0];
        StageMap.zoneCentersA[1][1] = 0 - StageMap.boardWidth * 3 * 30 / 2 / 4 - halfView[1];
        StageMap.zoneCentersA[2][0] = StageMap.boardHeight / 8 * 60 / 2 + StageMap.boardWidth * 60 / 2 / 4 - halfView[0];
        StageMap.zoneCentersA[2][1] = StageMap.boardHeight / 8 * 30 / 2 - StageMap.boardWidth * 30 / 2 / 4 - halfView[1];
        StageMap.zoneCentersA[3][0] = StageMap.boardHeight / 8 * 60 / 2 + StageMap.boardWidth * 3 * 60 / 2 / 4 - halfView[0];
        StageMap.zoneCentersA[3][1] = StageMap.boardHeight / 8 * 30 / 2 - StageMap.boardWidth * 3 * 30 / 2 / 4 - halfView[1];
        // The same points at the far end, on rows 16 and 14.
        StageMap.zoneCentersB[0][0] = StageMap.boardHeight * 60 / 2 + StageMap.boardWidth * 60 / 2 / 4 - halfView[0];
        StageMap.zoneCentersB[0][1] = StageMap.boardHeight * 30 / 2 - StageMap.boardWidth * 30 / 2 / 4 - halfView[1];
        StageMap.zoneCentersB[1][0] = StageMap.boardHeight * 60 / 2 + StageMap.boardWidth * 3 * 60 / 2 / 4 - halfView[0];
        StageMap.zoneCentersB[1][1] = StageMap.boardHeight * 30 / 2 - StageMap.boardWidth * 3 * 30 / 2 / 4 - halfView[1];
        StageMap.zoneCentersB[2][0] = (StageMap.boardHeight - StageMap.boardHeight / 8) * 60 / 2 + StageMap.boardWidth * 60 / 2 / 4 - halfView[0];
        StageMap.zoneCentersB[2][1] = (StageMap.boardHeight - StageMap.boardHeight / 8) * 30 / 2 - StageMap.boardWidth * 30 / 2 / 4 - halfView[1];
        StageMap.zoneCentersB[3][0] = (StageMap.boardHeight - StageMap.boardHeight / 8) * 60 / 2 + StageMap.boardWidth * 3 * 60 / 2 / 4 - halfView[0];
        StageMap.zoneCentersB[3][1] = (StageMap.boardHeight - StageMap.boardHeight / 8) * 30 / 2 - StageMap.boardWidth * 3 * 30 / 2 / 4 - halfView[1];
        // Three-eighths- and five-eighths-width points on row 0 and on row boardHeight / 16 = 1,
        // then on rows 16 and 15; 11 * 30 * 3 / 8 truncates to 123.
        StageMap.zoneEdgesA[0][0] = StageMap.boardWidth * 30 * 3 / 8 + 0 - halfView[0];
        StageMap.zoneEdgesA[0][1] = 0 - StageMap.boardWidth * 15 * 3 / 8 - halfView[1];
        StageMap.zoneEdgesA[1][0] = StageMap.boardWidth * 30 * 5 / 8 + 0 - halfView[0];
        StageMap.zoneEdgesA[1][1] = 0 - StageMap.boardWidth * 15 * 5 / 8 - halfView[1];
        StageMap.zoneEdgesA[2][0] = StageMap.boardHeight / 16 * 60 / 2 + StageMap.boardWidth * 30 * 3 / 8 - halfView[0];
        StageMap.zoneEdgesA[2][1] = StageMap.boardHeight / 16 * 30 / 2 - StageMap.boardWidth * 15 * 3 / 8 - halfView[1];
        StageMap.zoneEdgesA[3][0] = StageMap.boardHeight / 16 * 60 / 2 + StageMap.boardWidth * 30 * 5 / 8 - halfView[0];
        StageMap.zoneEdgesA[3][1] = StageMap.boardHeight / 16 * 30 / 2 - StageMap.boardWidth * 15 * 5 / 8 - halfView[1];
        StageMap.zoneEdgesB[0][0] = StageMap.boardHeight * 60 / 2 + StageMap.boardWidth * 30 * 3 / 8 - halfView[0];
        StageMap.zoneEdgesB[0][1] = StageMap.boardHeight * 30 / 2 - StageMap.boardWidth * 15 * 3 / 8 - halfView[1];
        StageMap.zoneEdgesB[1][0] = StageMap.boardHeight * 60 / 2 + StageMap.boardWidth * 30 * 5 / 8 - halfView[0];
        StageMap.zoneEdgesB[1][1] = StageMap.boardHeight * 30 / 2 - StageMap.boardWidth * 15 * 5 / 8 - halfView[1];
        StageMap.zoneEdgesB[2][0] = (StageMap.boardHeight - StageMap.boardHeight / 16) * 60 / 2 + StageMap.boardWidth * 30 * 3 / 8 - halfView[0];
        StageMap.zoneEdgesB[2][1] = (StageMap.boardHeight - StageMap.boardHeight / 16) * 30 / 2 - StageMap.boardWidth * 15 * 3 / 8 - halfView[1];
        StageMap.zoneEdgesB[3][0] = (StageMap.boardHeight - StageMap.boardHeight / 16) * 60 / 2 + StageMap.boardWidth * 30 * 5 / 8 - halfView[0];
        StageMap.zoneEdgesB[3][1] = (StageMap.boardHeight - StageMap.boardHeight / 16) * 30 / 2 - StageMap.boardWidth * 15 * 5 / 8 - halfView[1];
        // Middles of the near and far end lines; render anchors the goal sprites here.
        StageMap.pathPointsA[0][0] = StageMap.boardWidth * 60 / 2 / 2 + 0 - halfView[0];
        StageMap.pathPointsA[0][1] = 0 - StageMap.boardWidth * 30 / 2 / 2 - halfView[1];
        StageMap.pathPointsB[0][0] = StageMap.boardHeight * 60 / 2 + StageMap.boardWidth * 60 / 2 / 2 - halfView[0];
        StageMap.pathPointsB[0][1] = StageMap.boardHeight * 30 / 2 - StageMap.boardWidth * 30 / 2 / 2 - halfView[1];
        // With zoomScale 3 the inner x is 900 / 11 * 3 / 2 - 20, about 102.7. The top rectangle
        // reaches 50 past z -900, the bottom one 40 past z 900.
        StageMap.topMarkers[0] = new Vector3(-900.0F / StageMap.boardWidth * this.zoomScale / 2.0F + 20.0F, 0.0F, -900.0F);
        StageMap.topMarkers[1] = new Vector3(900.0F / StageMap.boardWidth * this.zoomScale / 2.0F - 20.0F, 0.0F, -900.0F);
        StageMap.topMarkers[2] = new Vector3(900.0F / StageMap.boardWidth * this.zoomScale / 2.0F - 20.0F, 0.0F, -950.0F);
        StageMap.topMarkers[3] = new Vector3(-900.0F / StageMap.boardWidth * this.zoomScale / 2.0F + 20.0F, 0.0F, -950.0F);
        StageMap.bottomMarkers[0] = new Vector3(900.0F / StageMap.boardWidth * this.zoomScale / 2.0F - 20.0F, 0.0F, 900.0F);
        StageMap.bottomMarkers[1] = new Vector3(-900.0F / StageMap.boardWidth * this.zoomScale / 2.0F + 20.0F, 0.0F, 900.0F);
        StageMap.bottomMarkers[2] = new Vector3(-900.0F / StageMap.boardWidth * this.zoomScale / 2.0F + 20.0F, 0.0F, 940.0F);
        StageMap.bottomMarkers[3] = new Vector3(900.0F / StageMap.boardWidth * this.zoomScale / 2.0F - 20.0F, 0.0F, 940.0F);
    }
    
    // Builds the weight and cost grids for UnitAi that fall off with the distance from the ranges above.
    private static void computeFalloff()
    {
        // Both grids are boardHeight by boardWidth. Weight decays by 0.8 per cell and cost by 0.1
        // per cell, each truncated to int.
        UnitAi.mirrorCostA = new int[StageMap.boardHeight][StageMap.boardWidth];
        UnitAi.mirrorCostB = new int[StageMap.boardHeight][StageMap.boardWidth];
        for (int row = 0; row < StageMap.boardHeight; ++row)
        {
            float cost = 1000.0F;
            // Rows below the first range row, rangeBoundsB[1][1], decay with their distance to it.
            // At a distance of 2, weight is 64 and cost is 10, and cost reaches 0 from a distance
            // of 4. All other rows get the full 100 and 1000.
            int distance = StageMap.rangeBoundsB[1][1] - row;
            float weight;
            if (distance > 0)
            {
                int step = 0;
                weight = 100.0F;
                while (step < distance)
                {
                    step++;
                    cost *= 0.1F;
                    weight *= 0.8F;
                }
            }
            else
            {
                weight = 100.0F;
            }
            for (int column = 0; column < StageMap.boardWidth; ++column)
            {
                UnitAi.mirrorCostA[row][column] = (int)weight;
                UnitAi.mirrorCostB[row][column] = (int)cost;
            }
        }
        // Within the range rows, columns outside rangeBoundsA's column span decay with each column
        // away from it, starting one step down, at 80 and 100 next to the span. No row is visited
        // if rangeBoundsB[1][1] is greater than rangeBoundsB[0][1].
        for (int row = StageMap.rangeBoundsB[1][1]; row <= StageMap.rangeBoundsB[0][1]; ++row)
        {
            float cost = 1000.0F;
            float weight = 100.0F;
            for (int column = StageMap.rangeBoundsA[0][0] - 1; column >= 0; --column)
            {
                weight *= 0.8F;
                cost *= 0.1F;
                UnitAi.mirrorCostA[row][column] = (int)weight;
                UnitAi.mirrorCostB[row][column] = (int)cost;
            }
            cost = 1000.0F;
            weight = 100.0F;
            for (int column = StageMap.rangeBoundsA[1][0] + 1; column < StageMap.boardWidth; ++column)
            {
                weight *= 0.8F;
                cost *= 0.1F;
                UnitAi.mirrorCostA[row][column] = (int)weight;
                UnitAi.mirrorCostB[row][column] = (int)cost;
            }
        }
        // Below the range rows and outside the column span, each cell takes the minimum of itself,
        // its neighbour toward the span and the cell at row + 1. Rows run downward from the range
        // and columns run outward, so both neighbours are final before they are read. Those
        // neighbour indices must stay inside the grid, so the span columns and rangeBoundsB[1][1]
        // must lie within it.
        for (int row = StageMap.rangeBoundsB[1][1] - 1; row >= 0; --row)
        {
            for (int column = StageMap.rangeBoundsA[0][0] - 1; column >= 0; --column)
            {
                float weight = UnitAi.mirrorCostA[row][column];
                // Example: two columns out at distance 1, with row + 1 filled by the pass above,
                // the cell sees 80 itself, 80 beside it and 64 at row + 1, so it becomes 64.
                if (weight > UnitAi.mirrorCostA[row][column + 1])
                {
                    weight = UnitAi.mirrorCostA[row][column + 1];
                }
                if (weight > UnitAi.mirrorCostA[row + 1][column])
                {
                    weight = UnitAi.mirrorCostA[row + 1][column];
                }
                UnitAi.mirrorCostA[row][column] = (int)weight;
                float cost = UnitAi.mirrorCostB[row][column];
                if (cost > UnitAi.mirrorCostB[row][column + 1])
                {
                    cost = UnitAi.mirrorCostB[row][column + 1];
                }
                if (cost > UnitAi.mirrorCostB[row + 1][column])
                {
                    cost = UnitAi.mirrorCostB[row + 1][column];
                }
                UnitAi.mirrorCostB[row][column] = (int)cost;
            }
            // Mirror of the loop above for the columns right of the span, taking the neighbour at
            // column - 1.
            for (int column = StageMap.rangeBoundsA[1][0] + 1; column < StageMap.boardWidth; ++column)
            {
                float weight = UnitAi.mirrorCostA[row][column];
                if (weight > UnitAi.mirrorCostA[row][column - 1])
                {
                    weight = UnitAi.mirrorCostA[row][column - 1];
                }
                if (weight > UnitAi.mirrorCostA[row + 1][column])
                {
                    weight = UnitAi.mirrorCostA[row + 1][column];
                }
                UnitAi.mirrorCostA[row][column] = (int)weight;
                float cost = UnitAi.mirrorCostB[row][column];
                if (cost > UnitAi.mirrorCostB[row][column - 1])
                {
                    cost = UnitAi.mirrorCostB[row][column - 1];
                }
                if (cost > UnitAi.mirrorCostB[row + 1][column])
                {
                    cost = UnitAi.mirrorCostB[row + 1][column];
                }
                UnitAi.mirrorCostB[row][column] = (int)cost;
            }
        }
        // Columns 4 to 6 of the last row are set to 0 in both grids.
        for (int column = 4; column <= 6; ++column)
        {
            UnitAi.mirrorCostA[UnitAi.mirrorCostA.length - 1][column] = UnitAi.mirrorCostA[UnitAi.mirrorCostA.length - 1][column] * 0 / 100;
            UnitAi.mirrorCostB[UnitAi.mirrorCostB.length - 1][column] = UnitAi.mirrorCostB[UnitAi.mirrorCostB.length - 1][column] * 0 / 100;
        }
    }
}

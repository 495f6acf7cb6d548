/*
 * Runs a set of Stage groups for one layout: buildLayout sizes the area from Level.gridCells and
 * creates the groups, and setSize supplies the mode and variant it uses. setPhase(11) queues each
 * unit's entry walk along Level.pathCells. step ticks the units until all stand inside their
 * group's rectangle and then switches to phase 12, where units, balls and the groups themselves
 * are updated. Phase 14 runs the same updates and returns to 12 once everyone is back inside.
 * groups must be built before step, draw, load or save, since each of these iterates it.
 */
package app.formation;

import game.GameController;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.engine.math.Vector3;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;

public final class Track
{
  /**
   * Created only by buildLayout; its order is the order used for updates, drawing and saved data.
   */
  public Stage[] groups;
  /**
   * Centre and size of the play area, taken from Level.gridCells by buildLayout; layout 5 leaves
   * them as they were.
   */
  public Vector3 offset;
  public float width;
  public float height;
  public BoardLayout board;
  public GameController game;
  public int layout;
  public int tick;
  public int phase;
  public int mode;
  public int variant;
  /**
   * Static result buffer shared by every positionOf call, so each call overwrites the previous
   * result.
   */
  private static Vector3 scatterPos = new Vector3();

  public Track()
  {
    this.game = GameController.getInstance();
    this.board = BoardLayout.getInstance();
    this.offset = new Vector3();
  }

  // Random spot inside the middle fifth of the group's area.
  public static Vector3 positionOf(Stage stage)
  {
    // The offset ranges from -width/5 to +width/5, picked by Geometry.interpolate from a roll in
    // 0..99. For example, width 200 gives up to 40 on either side of origin.x; z is treated the
    // same way with height.
    scatterPos.x = (stage.origin.x + Geometry.interpolate(Geometry.randomBelow(100), 0.0F, 99.0F, -stage.width / 5.0F, stage.width / 5.0F, true));
    scatterPos.y = 0.0F;
    scatterPos.z = (stage.origin.z + Geometry.interpolate(Geometry.randomBelow(100), 0.0F, 99.0F, -stage.height / 5.0F, stage.height / 5.0F, true));
    return scatterPos;
  }

  /**
   * Kinds outside 0..4 map to 0.
   */
  public static int durationFor(int kind)
  {
    if ((kind == 0) || (kind == 1))
      return 6;
    if (kind == 2)
      return 10;
    if (kind == 4)
      return 100;
    if (kind == 3)
      return 5;
    return 0;
  }

  /**
   * Kind 4 and anything outside 0..3 give 0.
   */
  public static int countFor(int kind)
  {
    if (kind == 0)
      return 1;
    if (kind == 1)
      return 2;
    if (kind == 2)
      return 3;
    if (kind == 3)
      return 3;
    return 0;
  }

  public final void updateGroups()
  {
    for (int i = 0; i < this.groups.length; i++)
      this.groups[i].linkMembers();
  }

  /**
   * tick restarts on every call. Phase 10, and any phase without a branch, only stores the phase.
   * Phases 12, 13 and 14 map to group phases 11, 13 and 14.
   */
  public final void setPhase(int newPhase)
  {
    this.phase = newPhase;
    this.tick = 0;
    if (this.phase != 10)
      if (this.phase == 11)
      {
        for (int i = 0; i < this.groups.length; i++)
          this.groups[i].setPhase(10);
        for (int i = 0; i < this.groups.length; i++)
          for (int j = 0; j < this.groups[i].units.size(); j++)
          {
            BattleUnit unit = (BattleUnit) this.groups[i].units.elementAt(j);
            // Lanes alternate on i + j, so neighbouring units take different entry paths. A unit
            // starts on pathCells[lane + 1] and first walks to pathCells[lane + 3].
            int lane = (i + j) % 2;
            unit.worldPos.set(Level.pathCells[(lane + 1)]);
            unit.stateFlags = BitFlags.clear(unit.stateFlags, 1);
            // The delay is shared on the board and grows by 7 after each lane-1 unit. For example,
            // lanes 0, 1, 0 starting at 0 wait 0, 0 and 7.
            unit.queueWait(this.board.entryDelay);
            unit.queueMoveTo((int) Level.pathCells[(lane + 3)].x, (int) Level.pathCells[(3 + lane)].z);
            // Variant 0 walks units out to pathCells[7] and hides them. Other variants route
            // through pathCells[5] when mode is 0, or pathCells[6] otherwise, and end at a random
            // spot in the unit's group.
            if (this.variant == 0)
            {
              unit.queueMoveTo((int) Level.pathCells[7].x, (int) Level.pathCells[7].z);
              unit.queueHide();
            }
            else
            {
              if (this.mode == 0)
                unit.queueMoveTo((int) Level.pathCells[5].x, (int) Level.pathCells[5].z);
              else
                unit.queueMoveTo((int) Level.pathCells[6].x, (int) Level.pathCells[6].z);
              // The shared scatterPos is read immediately, before the next positionOf call
              // overwrites it.
              Vector3 spot = positionOf(this.groups[i]);
              unit.queueMoveTo((int) spot.x, (int) spot.z);
            }
            if (lane == 1)
              this.board.entryDelay += 7;
          }
      }
      else if (this.phase == 12)
      {
        for (int i = 0; i < this.groups.length; i++)
          this.groups[i].setPhase(11);
      }
      else if (this.phase == 13)
      {
        for (int i = 0; i < this.groups.length; i++)
          this.groups[i].setPhase(13);
      }
      else if (this.phase == 14)
      {
        for (int i = 0; i < this.groups.length; i++)
          this.groups[i].setPhase(14);
      }
  }

  /**
   * Sets phase 10 directly without resetting tick; buildLayout and setPhase read mode and variant.
   */
  public final void setSize(int mode, int variant)
  {
    this.mode = mode;
    this.variant = variant;
    this.phase = 10;
  }

  public final void load(InputStream in)
      throws IOException
  {
    this.phase = DataIO.readShort(in);
    this.tick = DataIO.readInt(in);
    // stored group count, not needed here
    DataIO.readShort(in);
    for (int j = 0; j < this.groups.length; j++)
      this.groups[j].load(in, this);
  }

  public final void save(OutputStream out)
      throws IOException
  {
    DataIO.writeShort(out, (short)this.phase);
    DataIO.writeInt(out, this.tick);
    DataIO.writeShort(out, (short)this.groups.length);

    for (int i = 0; i < this.groups.length; i++)
      this.groups[i].save(out);
  }

  public final void step()
  {
    this.tick=(this.tick+1)%2147483647;
    // During entry only units are ticked; balls are not updated.
    if (this.phase == 11)
    {
      for (int i = 0; i < this.groups.length; i++)
        for (int j = 0; j < this.groups[i].units.size(); j++)
          ((BattleUnit)this.groups[i].units.elementAt(j)).tick();
      // next phase once every unit stands inside its group's area
      int allInside = 1;
      for (int i = 0; (i < this.groups.length) && (allInside != 0); i++)
        for (int j = 0; j < this.groups[i].units.size(); j++)
        {
          BattleUnit unit = (BattleUnit)this.groups[i].units.elementAt(j);
          int[] box = this.board.copyCoords(0, 0);
          // The group rectangle has its left edge at origin.x - width/2 and its z corner at
          // origin.z + height/2. The break ends this group's loop, and allInside then stops the
          // outer loop.
          if (!Geometry.rectOverlaps(unit.worldPos.x + box[0], unit.worldPos.z + box[1], box[2], box[3],
                  this.groups[i].origin.x - this.groups[i].width / 2.0F,
                  this.groups[i].origin.z + this.groups[i].height / 2.0F, this.groups[i].width, this.groups[i].height))
          {
            allInside = 0;
            break;
          }
        }
      if (allInside != 0)
        setPhase(12);
    }
    else if (this.phase == 12)
    {
      for (int i = 0; i < this.groups.length; i++)
      {
        for (int j = 0; j < this.groups[i].units.size(); j++)
          ((BattleUnit)this.groups[i].units.elementAt(j)).tick();
        for (int j = 0; j < this.groups[i].balls.size(); j++)
          ((Ball)this.groups[i].balls.elementAt(j)).updateBall();
      }
      // Group ticks run after every unit and ball of every group has moved this step.
      for (int i = 0; i < this.groups.length; i++)
        this.groups[i].tick();
    }
    else if (this.phase == 14)
    {
      for (int i = 0; i < this.groups.length; i++)
      {
        for (int j = 0; j < this.groups[i].units.size(); j++)
          ((BattleUnit)this.groups[i].units.elementAt(j)).tick();
        for (int j = 0; j < this.groups[i].balls.size(); j++)
          ((Ball)this.groups[i].balls.elementAt(j)).updateBall();
      }
      int allInside = 1;
      for (int i = 0; (i < this.groups.length) && (allInside != 0); i++)
        for (int j = 0; j < this.groups[i].units.size(); j++)
        {
          BattleUnit unit = (BattleUnit)this.groups[i].units.elementAt(j);
          int[] box = this.board.copyCoords(0, 0);
          if (!Geometry.rectOverlaps(unit.worldPos.x + box[0], unit.worldPos.z + box[1], box[2], box[3],
                  this.groups[i].origin.x - this.groups[i].width / 2.0F,
                  this.groups[i].origin.z + this.groups[i].height / 2.0F, this.groups[i].width, this.groups[i].height))
          {
            allInside = 0;
            break;
          }
        }
      if (allInside != 0)
        setPhase(12);
    }
  }

  public final void draw()
  {
    int mode = this.mode;
    int variant = this.variant;
    // Within each group, units are drawn first, then balls, then the overlay; groups are drawn in
    // array order.
    for (int k = 0; k < this.groups.length; k++)
    {
      for (int m = 0; m < this.groups[k].units.size(); m++)
        ((BattleUnit)this.groups[k].units.elementAt(m)).drawUnit();
      for (int m = 0; m < this.groups[k].balls.size(); m++)
        ((Ball)this.groups[k].balls.elementAt(m)).drawBall();
      this.groups[k].drawOverlay();
    }
  }

  public final void buildLayout(int newLayout)
  {
    this.layout = newLayout;
    // The grid row is twice the mode, plus one for variant 3; for example, mode 1 with variant 3
    // uses row 3.
    int i = this.mode * 2;
    if (this.variant == 3)
      i++;
    if (this.layout == 4)
    {
      // Layout 4 spans from row i to row i + 1 in z and adds a margin of 100 to both sizes, so row
      // i + 1 must exist.
      this.offset.x = ((Level.gridCells[i][0].x + Level.gridCells[i][1].x) / 2.0F);
      this.offset.y = 0.0F;
      this.offset.z = ((Level.gridCells[i][0].z + Level.gridCells[(i + 1)][1].z) / 2.0F);
      this.width = (Math.abs(Level.gridCells[i][0].x - Level.gridCells[i][1].x) + 100.0F);
      this.height = (Math.abs(Level.gridCells[i][0].z - Level.gridCells[(i + 1)][1].z) + 100.0F);
    }
    else if (this.layout != 5)
    {
      this.offset.x = ((Level.gridCells[i][0].x + Level.gridCells[i][1].x) / 2.0F);
      this.offset.y = 0.0F;
      this.offset.z = ((Level.gridCells[i][0].z + Level.gridCells[i][1].z) / 2.0F);
      this.width = Math.abs(Level.gridCells[i][0].x - Level.gridCells[i][1].x);
      this.height = Math.abs(Level.gridCells[i][0].z - Level.gridCells[i][1].z);
    }
    // Layouts 0 and 1 get three groups, 2 gets two, and 3 to 5 get one each. Any other value keeps
    // the previous groups. Only layout 5 skips computeLayout and computeCorners.
    if (this.layout == 0)
    {
      this.groups = new Stage[3];
      for (int j = 0; j < this.groups.length; j++)
      {
        // Each group gets its index and this track, and computeLayout runs before computeCorners.
        this.groups[j] = new Stage(j, this);
        this.groups[j].computeLayout();
        this.groups[j].computeCorners();
      }
    }
    else if (this.layout == 1)
    {
      this.groups = new Stage[3];
      for (int j = 0; j < this.groups.length; j++)
      {
        this.groups[j] = new Stage(j, this);
        this.groups[j].computeLayout();
        this.groups[j].computeCorners();
      }
    }
    else if (this.layout == 2)
    {
      this.groups = new Stage[2];
      for (int j = 0; j < this.groups.length; j++)
      {
        this.groups[j] = new Stage(j, this);
        this.groups[j].computeLayout();
        this.groups[j].computeCorners();
      }
    }
    else if (this.layout == 3)
    {
      this.groups = new Stage[1];
      for (int j = 0; j < this.groups.length; j++)
      {
        this.groups[j] = new Stage(j, this);
        this.groups[j].computeLayout();
        this.groups[j].computeCorners();
      }
    }
    else if (this.layout == 4)
    {
      this.groups = new Stage[1];
      for (int j = 0; j < this.groups.length; j++)
      {
        this.groups[j] = new Stage(j, this);
        this.groups[j].computeLayout();
        this.groups[j].computeCorners();
      }
    }
    else if (this.layout == 5)
    {
      this.groups = new Stage[1];
      for (int j = 0; j < this.groups.length; j++)
        this.groups[j] = new Stage(j, this);
    }
  }
}

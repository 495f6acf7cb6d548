/*
 * Developer menu that reads and rewrites live game, match and AI state through three screen modes,
 * each with its own pages of label and value rows. update() advances a frame counter and, when
 * input code 1 is triggered, cycles screenMode 0→1→2→0 and resets page and cursor. It then handles
 * the current page's keys: mode 0 inline, mode 1 in updateGameParamPage, mode 2 in
 * updateHistoryPage. draw() uses the same split, so the number of rows a page draws must match the
 * count its update code wraps the cursor over. initialize() must run before both, because it
 * fetches the shared BoardLayout, allocates the projection scratch arrays and seeds the sound and
 * team fields from current state. Many options write straight into static tables of other classes,
 * so their effect stays after the menu closes.
 */
package app.form;

import app.model.Upgrade;
import app.model.Stage;
import app.model.Member;
import app.model.Player;
import app.model.Presets;
import app.model.TrainingRecord;

import app.formation.BoardLayout;
import app.formation.GameCamera;
import app.formation.Geometry;
import app.formation.Level;
import app.formation.ShotController;
import app.formation.StageMap;
import app.formation.Unit;
import app.formation.UnitAi;

import game.GameController;

import java.io.IOException;
import java.util.Vector;

import kairo.android.engine.math.Vector3;
import kairo.android.ui.Graphics;
import kairo.android.ui.ImageBuffer;
import kairo.android.ui.SoundPlayer;
import kairo.android.util.BitFlags;
import kairo.android.util.TextUtil;
import kairo.android.ui.InputState;

/**
 * Static fields keep their values across instances and across visits to the menu, so a one-time
 * action guarded by a static flag runs at most once per program run, whichever page or mode
 * triggered it.
 */
public final class DebugScreen extends BaseForm {
    /**
     * These flags are drawn as indexes into onOffLabels, so each must stay 0, 1 or 2. Apart from
     * researchMax, which rows set to 0 or 1, the update code only ever assigns 1 to them. That is
     * what makes the paired "previous != flag" checks fire once: the first press changes 0 to 1
     * and runs the bulk action, and later presses leave the flag at 1 and do nothing.
     */
    public static int fanMax;
    public static int supportMax;
    public static int fameMax;
    public static int allPlayersAppear;
    public static int allPlayersLvMax;
    public static int allPlayersPMax;
    public static int formationMax;
    public static int overallPowerMax;
    public static int researchMax;
    public static int loadCheck;
    public static int openAllMenus;
    public static int leagueMax;
    public static int cupMax;
    public static int trainingMax;
    public static int regionActivityMax;
    public static int tradeMax;
    public static int facilityMax;
    public static int sponsorMax;
    public static int coachMax;
    public static int coachLvMax;
    public static int regionRankMax;
    public static int satisfactionMax;
    public static int facilityLvMax;
    /**
     * Which entry of board.formationSlots history page 0 shows. It wraps over that array's length
     * in both directions, so with 5 slots, left from 0 gives 4.
     */
    public static int checkYearIndex;
    /**
     * Index into game.fanBonuses chosen on history page 4. It wraps over that array's length, and
     * select builds a test match from the chosen bonus.
     */
    public static int fanBonusIndex;
    /**
     * newsIndex, dialogIndex, noticeIndex and popupIndex belong to mode 0 page 10. Each wraps over
     * its own table: newsTitles, stringTable, eventMessages and BoardLayout.messageTemplates. Each
     * is shown one higher than its stored value.
     */
    public static int newsIndex;
    public static int dialogIndex;
    public static int noticeIndex;
    /**
     * Flips between 0 and 1 on each press of mode 0 page 10 row 7. The unlock batch runs only on a
     * press that lands on 1, and turning it back to 0 undoes nothing.
     */
    public static int openGameElements;
    public static int popupIndex;
    /**
     * 0 or 1. It picks which of board.groups counts as the own team in drawInfluenceMap and
     * drawFormationArea, and the other group is 1 - teamSide. Pages 0 and 4 of mode 0 share it.
     */
    public static int teamSide;
    /**
     * Unit slot 0..10 whose sample-tile block drawFormationArea fills in green. It wraps over 11
     * whatever the group's actual unit count is.
     */
    public static int playerIndex;
    /**
     * Picks which of the own group's nine evaluation maps drawInfluenceMap colors, in the same
     * order as kindNames in draw(). update keeps it in 0..8.
     */
    public static int kindIndex;
    /**
     * 0 draws gray cell outlines over the influence map and 1 leaves them off. It also indexes
     * circleLabels, which has two entries, so it must stay 0 or 1.
     */
    public static int frameOption;
    /**
     * Team 0 or 1 whose units the stat page (mode 0 page 2) and the position page (page 11) list.
     */
    public static int currentTeam;
    /**
     * Which unit field the stat page lists, 0..5. It wraps over 6, matching the six cases in
     * draw() and the UnitAi.checkItemNames entry shown.
     */
    public static int checkItemIndex;
    /**
     * Index into MatchForm.testStates chosen on game-param page 4. The value at that index becomes
     * MatchForm.currentState and the match form's mode when a test match starts.
     */
    public static int testStateIndex = 0;
    /**
     * Two values picked per fan-bonus category. They are written into
     * board.battle.unitPositions[0] and [1] when the fan-bonus test match opens.
     */
    public static int[] bonusLevels = new int[2];
    /**
     * A fan bonus of category 5 appends the id of board card 7 three times. No code here clears
     * the list, so each such test start adds three more entries.
     */
    public static Vector extraValues = new Vector<>();
    /**
     * Team power and formation for the test-match page. loadTeamSettings fills them from the
     * teams' score and grade. Edits step by 10 within 0..1000 for power and wrap over
     * game.formations for formation. Starting a match writes them back into score and grade.
     */
    public int team0Power;
    public int team0Formation;
    public int team1Power;
    public int team1Formation;
    /**
     * Index into game.stadiums. It wraps over that array's length, and its text is passed to
     * StageMap.setupStageData when a test match starts.
     */
    public int stadiumIndex;
    /**
     * Index into StageMap.hudTiles. It is assigned to StageMap.currentStage just after the test
     * match starts.
     */
    public int groundIndex;
    /**
     * bgmTestIndex indexes soundNames[0]. seTestIndex indexes soundNames[1], and playSe receives
     * it plus the length of soundNames[0], because the global numbering puts every BGM before the
     * SEs.
     */
    public int bgmTestIndex;
    public int seTestIndex;
    /**
     * Volume steps 0..5. They are mirrored into currentState.values[3] and [4] and multiplied by
     * 51 for the player, so step 5 gives 255 and step 0 also mutes the channel.
     */
    public int bgmVolume;
    public int seVolume;
    /**
     * Index 0..2 into UnitAi.typeCorrections and the three formation type names on game-param page
     * 2.
     */
    public int formationTypeIndex;
    /**
     * Index 0..2 into UnitAi.testDistances and the attack type names. It must equal
     * matchForm.offenceType for a distance edit to reach a running match.
     */
    public int offenseIndex;
    /**
     * Index into SubForm.sceneNames. Select on history page 3 passes it as the countdown of a new
     * SubForm(69).
     */
    public int sceneIndex;
    /**
     * 0, 1 or 2. It selects which page set draw() and update() use, and input code 1 cycles it.
     */
    public int screenMode;
    /**
     * Shared BoardLayout instance fetched in initialize. Nearly every page reads or writes it, so
     * draw or update before initialize fails.
     */
    private BoardLayout board;
    /**
     * First match-result row shown on history page 1, kept in 0..positions-1 by updateHistoryPage.
     */
    public int scrollOffset;
    /**
     * Current page within the active screen mode. Mode 0 has 12 pages, mode 1 has 7 and mode 2 has
     * 6, and switching modes resets it to 0.
     */
    public int pageIndex;
    /**
     * Highlighted row. Row 0 is always the page switcher: left and right move between pages and
     * select moves forward.
     */
    public int cursorIndex;
    /**
     * Incremented every update. drawInfluenceMap uses frameCounter % 4 to alternate the marker
     * line's color every two frames.
     */
    public int frameCounter;
    /**
     * rectPoints holds the four corners of a group's bounds in world x and z. gridPoints holds the
     * same corners in screen pixels as {x, y} pairs. initialize allocates both, and
     * drawFormationArea refills them each draw.
     */
    public Vector3[] rectPoints;
    public int[][] gridPoints;
    /**
     * Body sprite number 0..99. The sprite looked up is pack3Textures.sprites[bodyIndex + 100],
     * and stepping skips null slots.
     */
    public int bodyIndex;
    /**
     * Character type 0..16 for the preview. It indexes Unit.actionOffsets, Unit.actionFrames,
     * Unit.typeNames and Unit.SPRITE_BASES.
     */
    public int characterIndex;
    /**
     * Frame number for the preview. It is clamped to the frame count of the sprite at
     * Unit.SPRITE_BASES[characterIndex], and also selects the ball offset in
     * ShotController.hitOffsets.
     */
    public int frameNo;
    /**
     * Preview switches on game-param page 5. teamFlag becomes the preview unit's lane and indexes
     * hitOffsets. ballFlag and shadowFlag (0 or 1) add those layers. effectIndex adds the effect
     * layer when nonzero.
     */
    public int teamFlag;
    public int ballFlag;
    public int effectIndex;
    public int shadowFlag;
    /**
     * goalSide 0 uses the left goal tables and 1 the right ones. goalPointIndex picks one goal
     * piece whose offsets and depth pages 8 and 9 edit and outline.
     */
    public int goalSide;
    public int goalPointIndex;
    /**
     * Home team index into game.teams for the test match. It starts at 0, while team1Index starts
     * at 1, so the two sides differ by default.
     */
    public int team0Index;
    private final int modeNormal;
    private final int modeOffense;
    private final int modeDefense;
    /**
     * Unit that drawCharacterPreview configures and draws each frame. Page 5 input also copies
     * frameNo into its lane for character type 14.
     */
    public Unit previewUnit;
    /**
     * Face sprite slot. Face sprites sit from index 300 in pack3Textures.sprites, so 300 is the
     * first face and the page shows faceIndex - 300.
     */
    public int faceIndex;
    public int direction;
    public int animeFlag;
    public int team1Index;
    /**
     * kickSoundIndices hold ShotController sound ids minus 8, and shotSoundIndices hold ids minus
     * 15. initialize seeds only the kick indexes from ShotController, so the shot indexes start at
     * 0.
     */
    public int[] kickSoundIndices;
    public int[] shotSoundIndices;
    /**
     * Indexed directly by 0/1/2 flag values when drawn, so any flag shown through it must stay in
     * 0..2.
     */
    final String[] onOffLabels;
    final String[] arrowLabels;
    final String[] circleLabels;
    /**
     * One text per unit slot, 11 in all, filled by the stat page. It is not cleared between items,
     * so a slot that fails to fill keeps its older text.
     */
    String[] statValues;
    /**
     * Reused list of {layer kind, depth} pairs. drawCharacterPreview empties, refills and sorts it
     * every call.
     */
    private Vector rankList;
    /**
     * Screen anchor for the goal-piece previews. Both goal drawing methods reset it to 120,160
     * each call.
     */
    private int[] goalPos;

    /**
     * Only defaults are set here: the board, the projection arrays and the team values come from
     * initialize. animeFlag 1 starts the preview animating, and direction 1 is the second of the
     * four directions.
     */
    public DebugScreen() {
        super(5);
        modeNormal = 0;
        modeOffense = 1;
        modeDefense = 2;
        previewUnit = new Unit(0);
        faceIndex = 300;
        direction = 1;
        animeFlag = 1;
        team1Index = 1;
        kickSoundIndices = new int[5];
        shotSoundIndices = new int[2];
        onOffLabels = new String[]{"off", "on", "on2"};
        arrowLabels = new String[]{"\u2191", "\u2192", "\u2193", "\u2190"};
        circleLabels = new String[]{"\u25cb", "\u00d7"};
        statValues = new String[11];
        rankList = new Vector<>();
        goalPos = new int[2];
    }

    // Grid of the field with the team's area and its players
    private void drawFormationArea(Graphics gfx, int team, int selected) {
        // Throws if board.groups is null. draw() calls this only on mode 0 page 4, with teamSide 0
        // or 1.
        UnitAi group = board.groups[team];
        // Centers the grid on the 240-pixel-wide screen. With boardWidth 20, 120 - 10*10 = 20, so
        // cells span x 20..220. Integer division makes an odd width of 21 give the same 20, so the
        // grid then reaches 230.
        int offsetX = 120 - StageMap.boardWidth / 2 * 10;
        gfx.setColor(Graphics.rgb(255, 255, 255));
        // Cell outlines 10 pixels square from y 60. Since only outlines are drawn, the bottom-up
        // row order does not change the picture.
        for (int row = StageMap.boardHeight - 1; row >= 0; row--) {
            for (int col = 0; col < StageMap.boardWidth; col++) {
                gfx.drawRect(col * 10 + offsetX, row * 10 + 60, 10.0F, 10.0F);
            }
        }
        // bounds holds center x, center z, width and depth. Corners are filled clockwise from the
        // +z, -x corner: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. Example: center
        // (0, 300) with size 200 x 400 gives corner 0 at (-100, 500) and corner 2 at (100, 100).
        rectPoints[0].x = group.bounds[0] - group.bounds[2] / 2.0F;
        rectPoints[0].z = group.bounds[1] + group.bounds[3] / 2.0F;
        rectPoints[1].x = group.bounds[0] + group.bounds[2] / 2.0F;
        rectPoints[1].z = group.bounds[1] + group.bounds[3] / 2.0F;
        rectPoints[2].x = group.bounds[0] + group.bounds[2] / 2.0F;
        rectPoints[2].z = group.bounds[1] - group.bounds[3] / 2.0F;
        rectPoints[3].x = group.bounds[0] - group.bounds[2] / 2.0F;
        rectPoints[3].z = group.bounds[1] - group.bounds[3] / 2.0F;
        for (int i = 0; i < rectPoints.length; i++) {
            // World x is mapped from -450..450 onto the grid's pixel columns. World z is mapped
            // from 900 down to -900 onto rows from y 60 down the screen, so larger z lands nearer
            // the top. drawInfluenceMap and the unit dots below use the same two mappings.
            gridPoints[i][0] = (int) Geometry.interpolate(rectPoints[i].x, -450.0F, 450.0F, offsetX, StageMap.boardWidth * 10 + offsetX, true);
            gridPoints[i][1] = (int) Geometry.interpolate(rectPoints[i].z, 900.0F, -900.0F, 60.0F, StageMap.boardHeight * 10 + 60, true);
        }
        gfx.setColor(Graphics.rgba(255, 0, 0, 128));
        // Fills from corner 0 using corner 1's x and corner 2's y for the far edges, which draws
        // the whole area as a translucent red box.
        gfx.fillRect(gridPoints[0][0], gridPoints[0][1], gridPoints[1][0] - gridPoints[0][0], gridPoints[2][1] - gridPoints[0][1]);
        // Only the selected unit's tile block is filled green. sampleTiles[0] gives the top row
        // and left column, [1] the right column and [3] the bottom row. Rows are flipped with
        // boardHeight - cy - 1 because map row 0 is drawn at the bottom of the grid.
        for (int i = 0; i < group.units.length; i++) {
            Unit unit = group.units[i];
            if (i == selected) {
                gfx.setColor(Graphics.rgba(0, 255, 0, 220));
                for (int cy = unit.sampleTiles[0][1]; cy >= unit.sampleTiles[3][1]; cy--) {
                    for (int cx = unit.sampleTiles[0][0]; cx <= unit.sampleTiles[1][0]; cx++) {
                        gfx.fillRect(cx * 10 + offsetX, (StageMap.boardHeight - cy - 1) * 10 + 60, 10.0F, 10.0F);
                    }
                }
            }
        }
        // Dots are drawn after the area so they sit on top. Units whose stateFlags include flag 4
        // get a larger magenta disk first, so the yellow dot shows inside it.
        for (int i = 0; i < group.units.length; i++) {
            Unit unit = group.units[i];
            int px = (int) Geometry.interpolate(unit.worldPos.x, -450.0F, 450.0F, offsetX, StageMap.boardWidth * 10 + offsetX, true);
            int py = (int) Geometry.interpolate(unit.worldPos.z, 900.0F, -900.0F, 60.0F, StageMap.boardHeight * 10 + 60, true);
            if (BitFlags.has(unit.stateFlags, 4)) {
                gfx.setColor(Graphics.rgb(255, 0, 255));
                gfx.fillOval(px - 2, py - 2, 10.0F, 10.0F);
            }
            gfx.setColor(Graphics.rgb(255, 255, 0));
            gfx.fillOval(px, py, 6.0F, 6.0F);
        }
    }

    /**
     * Draws mode 1's pages. Each page builds label and value rows whose count must equal the wrap
     * count in updateGameParamPage: 16, 16, 11, 13, 13, 16 and 3 rows for pages 0..6. The
     * background is cleared first because draw() has already painted other content.
     */
    private void drawGameParamPage(Graphics gfx) {
        gfx.setColor(Graphics.rgb(0, 0, 0));
        gfx.fillRect(0.0F, 0.0F, 240.0F, 240.0F);
        if (pageIndex == 0) {
            // Counts formations whose state is 1. Page 0 row 15 edits this same count.
            int formationCount = 0;
            for (int i = 0; i < game.formations.length; i++) {
                if (game.formations[i].state == 1) {
                    formationCount++;
                }
            }
            // clock[1], [2] and [3] are stored from 0, so they are shown plus one. Funds are shown
            // through GameController.toTenThousands. The two match settings read MatchForm
            // statics, so they show the live match values.
            String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "    0:window"},
                    {"\u5e74", "\u3000\u3000" + (game.runState.clock[1] + 1)}, {"\u6708", "\u3000\u3000" + (game.runState.clock[2] + 1)},
                    {"\u9031", "\u3000\u3000" + (game.runState.clock[3] + 1)},
                    {"\u304a\u91d1(\u6c7a\u5b9a+)", "\u3000\u3000" + GameController.toTenThousands(game.runState.funds[0]) + "\u4e07"},
                    {"\u8a66\u5408\u6642\u9593_STOP", "\u3000\u3000" + onOffLabels[MatchForm.timeStop]},
                    {"\u8a66\u5408\u901f\u5ea6_5KEY", "\u3000\u3000" + onOffLabels[MatchForm.speedUp]},
                    {"f_\u9078\u624b\u5168\u54e1\u51fa\u73fe", "\u3000\u3000\u3000\u3000" + onOffLabels[allPlayersAppear]},
                    {"f_\u9078\u624b\u5168\u54e1LVMAX", "\u3000\u3000\u3000\u3000" + onOffLabels[allPlayersLvMax]},
                    {"f_\u9078\u624b\u5168\u54e1\uff84\uff9a\uff70\uff86\uff9d\uff78\uff9eP_MAX",
                    "\u3000\u3000\u3000\u3000" + onOffLabels[allPlayersPMax]},
                    {"f_\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9dMAX", "\u3000\u3000\u3000\u3000" + onOffLabels[formationMax]},
                    {"f_\u7dcf\u5408\u529bMAX", "\u3000\u3000\u3000\u3000" + onOffLabels[overallPowerMax]},
                    {"\u7814\u7a76\uff8e\uff9f\uff72\uff9d\uff84MAX", "\u3000\u3000\u3000\u3000" + onOffLabels[researchMax]},
                    {"\u8ca0\u8377\uff81\uff6a\uff6f\uff78\uff93\uff70\uff84\uff9e",
                    "\u3000\u3000\u3000\u3000" + onOffLabels[loadCheck]},
                    {"\uff92\uff86\uff6d\uff70\u5168\u90e8open", "\u3000\u3000\u3000\u3000" + onOffLabels[openAllMenus]},
                    {"\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9d\u6570", "\u3000\u3000\u3000\u3000" + formationCount}};
            // Rows are 14 pixels apart from y 10, with labels at x 20, values at x 120 and the
            // cursor mark at x 5. A 16-row page ends at y 220, about the most that fits on the
            // 240-pixel screen.
            gfx.setColor(Graphics.rgb(255, 255, 255));
            for (int i = 0; i < itemList.length; i++) {
                gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                if (cursorIndex == i) {
                    gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                }
            }
        } else if (pageIndex == 1) {
            String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "    0:window"},
                    {"max_\u30d5\u30a1\u30f3", "\u3000\u3000\u3000" + onOffLabels[fanMax]},
                    {"max_\u5fdc\u63f4", "\u3000\u3000\u3000" + onOffLabels[supportMax]},
                    {"max_\u77e5\u540d\u5ea6", "\u3000\u3000\u3000" + onOffLabels[fameMax]},
                    {"f_\uff98\uff70\uff78\uff9e\u6226MAX", "\u3000\u3000\u3000" + onOffLabels[leagueMax]},
                    {"f_\uff76\uff6f\uff8c\uff9f\u6226MAX", "\u3000\u3000\u3000" + onOffLabels[cupMax]},
                    {"f_\uff84\uff9a\uff70\uff86\uff9d\uff78\uff9eMAX", "\u3000\u3000\u3000" + onOffLabels[trainingMax]},
                    {"f_\u5730\u57df\u6d3b\u52d5MAX", "\u3000\u3000\u3000" + onOffLabels[regionActivityMax]},
                    {"f_\uff84\uff9a\uff70\uff84\uff9eMAX", "\u3000\u3000\u3000" + onOffLabels[tradeMax]},
                    {"f_\u65bd\u8a2dMAX", "\u3000\u3000\u3000" + onOffLabels[facilityMax]},
                    {"f_\uff7d\uff8e\uff9f\uff9d\uff7b\uff70MAX", "\u3000\u3000\u3000" + onOffLabels[sponsorMax]},
                    {"f_\u76e3\u7763MAX", "\u3000\u3000\u3000" + onOffLabels[coachMax]},
                    {"\u76e3\u7763LV_MAX", "\u3000\u3000\u3000" + onOffLabels[coachLvMax]},
                    {"\u5730\u57df\u6d3b\u52d5RANK_MAX", "\u3000\u3000\u3000" + onOffLabels[regionRankMax]},
                    {"\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\u6e80\u8db3\u5ea6_MAX", "\u3000\u3000\u3000" + onOffLabels[satisfactionMax]},
                    {"\u65bd\u8a2dLV_MAX", "\u3000\u3000\u3000" + onOffLabels[facilityLvMax]}};
            gfx.setColor(Graphics.rgb(255, 255, 255));
            for (int i = 0; i < itemList.length; i++) {
                gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                if (cursorIndex == i) {
                    gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                }
            }
        } else if (pageIndex == 2) {
            String[] typeNames = {"\u901a\u5e38", "\u653b\u3081\u91cd\u8996", "\u5b88\u308a\u91cd\u8996"};
            String[] attackNames = {"\u901a\u5e38", "\uff84\uff9e\uff98\uff8c\uff9e\uff99\u4e3b\u4f53",
                    "\uff9b\uff9d\uff78\uff9e\uff8a\uff9f\uff7d\u4e3b\u4f53"};
            // Counts trainings at trainingLevel 1. Page 2 row 9 sets exactly the first N of them
            // to 1.
            int trainingCount = 0;
            for (int i = 0; i < game.trainings.length; i++) {
                if (game.trainings[i].trainingLevel == 1) {
                    trainingCount++;
                }
            }
            // The name arrays are indexed by formationTypeIndex and offenseIndex, which update
            // keeps in 0..2. Correction, distance and time values are read from UnitAi statics,
            // and currentState.values[14] is shown raw.
            String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                    {"\u30aa\u30fc\u30e9MAX", ""},
                    {"\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9d\uff80\uff72\uff8c\uff9f", "" + typeNames[formationTypeIndex]},
                    {"\uff80\uff72\uff8c\uff9f\u5225\u306e\u88dc\u6b63\u5024", "" + UnitAi.typeCorrections[formationTypeIndex]},
                    {"\u5b88\u5099\u306e\u88dc\u6b63", "" + UnitAi.defenceCorrection},
                    {"\u653b\u3081\u306e\uff80\uff72\uff8c\uff9f", "\u3000\u3000\u3000\u3000" + attackNames[offenseIndex]},
                    {"\u653b\u3081:\u8ddd\u96e2test", "\u3000\u3000\u3000\u3000" + UnitAi.testDistances[offenseIndex]},
                    {"\u653b\u3081:TIMEtest", "\u3000\u3000\u3000\u3000" + UnitAi.testTime},
                    {"\u30c1\u30fc\u30e0\u306e\u6b74\u53f2", "\u3000\u3000\u3000\u3000"},
                    {"\uff84\uff9a\uff70\uff86\uff9d\uff78\uff9e\u6570", "\u3000\u3000\u3000\u3000" + trainingCount},
                    {"\u901a\u8ca8\u5358\u4f4d\u306e\u5207\u308a\u66ff\u3048", "\u3000\u3000\u3000\u3000" + game.currentState.values[14]}};
            gfx.setColor(Graphics.rgb(255, 255, 255));
            for (int i = 0; i < itemList.length; i++) {
                gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                if (cursorIndex == i) {
                    gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                }
            }
        } else if (pageIndex == 3) {
            // Kick rows show soundNames[1][index + 8 - soundNames[0].length], because the stored
            // index plus 8 is a global sound id with every BGM counted first. Example: with 5 BGM
            // names, kick index 2 is id 10 and shows SE entry 5. Shot rows use 15 the same way.
            String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                    {"BGM_\u30c6\u30b9\u30c8", "" + GameController.soundNames[0][bgmTestIndex]},
                    {"SE_\u30c6\u30b9\u30c8", "" + GameController.soundNames[1][seTestIndex]},
                    {"BGM\u97f3\u91cf", "" + bgmVolume}, {"SE\u97f3\u91cf", "" + seVolume},
                    {"\uff77\uff6f\uff78\u97f3\uff97\uff9d\uff80\uff9e\uff91", "" + onOffLabels[ShotController.useRandomSounds]},
                    {"\uff8a\uff9f\uff7d", "" + GameController.soundNames[1][kickSoundIndices[0] + 8 - GameController.soundNames[0].length]},
                    {"\uff78\uff98\uff71\uff70", "" + GameController.soundNames[1][kickSoundIndices[1] + 8 - GameController.soundNames[0].length]},
                    {"\uff7e\uff9d\uff80\uff98\uff9d\uff78\uff9e", "" + GameController.soundNames[1][kickSoundIndices[2] + 8 - GameController.soundNames[0].length]},
                    {"\uff7d\uff9b\uff70\uff72\uff9d", "" + GameController.soundNames[1][kickSoundIndices[3] + 8 - GameController.soundNames[0].length]},
                    {"\uff8d\uff83\uff9e\uff68\uff9d\uff78\uff9e", "" + GameController.soundNames[1][kickSoundIndices[4] + 8 - GameController.soundNames[0].length]},
                    {"\uff7c\uff6d\uff70\uff84_kick", "" + GameController.soundNames[1][shotSoundIndices[0] + 15 - GameController.soundNames[0].length]},
                    {"\uff7c\uff6d\uff70\uff84_head", "" + GameController.soundNames[1][shotSoundIndices[1] + 15 - GameController.soundNames[0].length]}};
            gfx.setColor(Graphics.rgb(255, 255, 255));
            for (int i = 0; i < itemList.length; i++) {
                gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                if (cursorIndex == i) {
                    gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                }
            }
        } else if (pageIndex == 4) {
            // Shows team keys, powers, formation names, stadium title and ground name from the
            // indexes update keeps in range. Rows 11 and 12 carry no value.
            String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                    {"\u8a66\u5408\u30b9\u30bf\u30fc\u30c8", "\u3000\u3000\u3000"},
                    {"\uff30\uff11\u30c1\u30fc\u30e0", "\u3000\u3000\u3000" + game.teams[team0Index].key},
                    {"\uff30\uff11\u6226\u529b\u5024", "\u3000\u3000\u3000" + team0Power},
                    {"\uff30\uff11\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9d", "\u3000\u3000\u3000" + game.formations[team0Formation].name},
                    {"\uff30\uff12\u30c1\u30fc\u30e0", "\u3000\u3000\u3000" + game.teams[team1Index].key},
                    {"\uff30\uff12\u6226\u529b\u5024", "\u3000\u3000\u3000" + team1Power},
                    {"\uff30\uff12\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9d", "\u3000\u3000\u3000" + game.formations[team1Formation].name},
                    {"\u30b9\u30bf\u30b8\u30a2\u30e0", "\u3000\u3000\u3000" + game.stadiums[stadiumIndex].title},
                    {"\u30b9\u30bf\u30b8\u30a2\u30e0\u306e\u571f", "\u3000\u3000\u3000" + StageMap.hudTiles[groundIndex].name},
                    {"test_state", "\u3000\u3000\u3000"},
                    {"\u4e21\u30c1\u30fc\u30e0\u6226\u529b500(\u6c7a\u5b9a)", "\u3000\u3000\u3000"},
                    {"\u4e21\u30c1\u30fc\u30e0\u6226\u529b1000(\u6c7a\u5b9a)", "\u3000\u3000\u3000"}};
            gfx.setColor(Graphics.rgb(255, 255, 255));
            for (int i = 0; i < itemList.length; i++) {
                gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                if (cursorIndex == i) {
                    gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                }
            }
        } else if (pageIndex == 5) {
            // Both offsets reference live entries of Unit's static tables, and page 5's update
            // edits those same arrays. The numbers shown are therefore the real tables, not
            // copies.
            int[] bodyOffset = Unit.actionOffsets[characterIndex];
            int[] headOffset = Unit.actionFrames[characterIndex][direction][frameNo];
            String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                    {"face", "" + (faceIndex - 300)}, {"body", "" + bodyIndex}, {"seb", "" + Unit.typeNames[characterIndex]},
                    {"direct", "" + direction}, {"frame", "" + frameNo}, {"anime", "" + onOffLabels[animeFlag]},
                    {"body_ox", "" + bodyOffset[0]}, {"body_oy", "" + bodyOffset[1]},
                    {"head_ox", "" + headOffset[0]}, {"head_oy", "" + headOffset[1]}, {"head_f", ""}, {"team", "" + teamFlag},
                    {"ball", "" + onOffLabels[ballFlag]}, {"eff", "" + Unit.effectNames[effectIndex]}, {"shadow", "" + onOffLabels[shadowFlag]}};
            gfx.setColor(Graphics.rgb(255, 255, 255));
            for (int i = 0; i < itemList.length; i++) {
                gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                if (cursorIndex == i) {
                    gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                }
            }
            // Drawn after the text so the preview box at the top right covers any row text that
            // reaches it.
            drawCharacterPreview(gfx);
        } else if (pageIndex == 6) {
            // Shows board.displayHeight and board.actionCount, which page 6's update clamps to
            // 0..2 and 1..2.
            String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                    {"\u30e1\u30a4\u30f3\u753b\u9762_\u7df4\u7fd2\u74b0\u5883Lv", "\u3000\u3000\u3000" + board.displayHeight},
                    {"\u30e1\u30a4\u30f3\u753b\u9762_\u30b3\u30fc\u30c8\u6570", "\u3000\u3000\u3000" + board.actionCount}};
            gfx.setColor(Graphics.rgb(255, 255, 255));
            for (int i = 0; i < itemList.length; i++) {
                gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                if (cursorIndex == i) {
                    gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                }
            }
        }
    }

    /**
     * Draws mode 2's pages. Row counts match updateHistoryPage: 2, a scrolling list, 15, 11, 2 and
     * 1 rows for pages 0..5.
     */
    private void drawHistoryPage(Graphics gfx) {
        gfx.setColor(Graphics.rgb(0, 0, 0));
        gfx.fillRect(0.0F, 0.0F, 240.0F, 240.0F);
        if (pageIndex == 0) {
            // One history record for the chosen year offset. The page shows its first nine
            // entries, so each formationSlots row needs at least nine.
            int[] history = board.formationSlots[checkYearIndex];
            String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                    {"\u30c1\u30a7\u30c3\u30af\u5e74\u6570", "\u3000\u3000\u3000" + checkYearIndex + "\u5e74\u524d"},
                    {"t_\u8cc7\u91d1", "\u3000\u3000\u3000" + history[0]}, {"t_\u52dd\u3061", "\u3000\u3000\u3000" + history[1]},
                    {"t_\u5f15\u5206", "\u3000\u3000\u3000" + history[2]}, {"t_\u8ca0\u3051", "\u3000\u3000\u3000" + history[3]},
                    {"t_\u7814\u7a76_\uff8c\uff67\uff9d", "\u3000\u3000\u3000" + history[4]},
                    {"t_\u7814\u7a76_\uff71\uff72\uff83\uff9e\uff71", "\u3000\u3000\u3000" + history[5]},
                    {"t_\u7814\u7a76_\uff8c\uff68\uff7c\uff9e\uff76\uff99", "\u3000\u3000\u3000" + history[6]},
                    {"t_\u7814\u7a76_\u6226\u8853", "\u3000\u3000\u3000" + history[7]},
                    {"t_\uff81\uff70\uff91\u8a55\u4fa1", "\u3000\u3000\u3000" + history[8]}};
            gfx.setColor(Graphics.rgb(255, 255, 255));
            for (int i = 0; i < itemList.length; i++) {
                gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                if (cursorIndex == i) {
                    gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                }
            }
        } else {
            if (pageIndex == 1) {
                // Header rows only. Page 1 draws no cursor because its up and down keys scroll the
                // list instead.
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"\u8a66\u5408No  \u5bfe\u6226\u76f8\u624b      \u30b9\u30b3\u30a2  \u7d50\u679c",
                        "\u3000\u3000\u3000\u3000"}};
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                }
                // up to 13 results from the scroll position
                for (int index = scrollOffset; index < board.log.size(); index++) {
                    // line is the on-screen row 0..12. The loop stops after 13 rows, so with
                    // scrollOffset 4 and 30 results, results 4..16 are shown.
                    int line = index - scrollOffset;
                    if (line >= 13) {
                        break;
                    }
                    int[] result = (int[]) board.log.elementAt(index);
                    // result[1] packs opponent * 10000 + own score * 100 + other score. Example:
                    // 30205 gives opponent 3 and score 2-5, which counts as a loss. The packing
                    // holds each score only up to 99.
                    int opponent = result[1] / 10000;
                    int ownScore = result[1] / 100 % 100;
                    int otherScore = result[1] % 100;
                    int lineY = line * 14 + 38;
                    gfx.setColor(Graphics.rgb(255, 255, 255));
                    gfx.drawString("" + result[0], 47.0F, lineY, 4);
                    gfx.setColor(Graphics.rgb(255, 255, 255));
                    gfx.drawString(this.game.teams[opponent].key, 66.0F, lineY);
                    gfx.setColor(Graphics.rgb(255, 255, 255));
                    gfx.drawString(ownScore + "-" + otherScore, 166.0F, lineY, 2);
                    String mark;
                    // Wins, draws and losses each get their own mark and color, chosen by
                    // comparing the two unpacked scores.
                    if (ownScore > otherScore) {
                        gfx.setColor(SubForm.colorOrange);
                        mark = "\u25cb";
                    } else if (ownScore == otherScore) {
                        gfx.setColor(Graphics.rgb(255, 255, 255));
                        mark = "\u25b3";
                    } else {
                        gfx.setColor(SubForm.colorBlue);
                        mark = "\u00d7";
                    }
                    gfx.drawString(mark, 206.0F, lineY);
                }
                GameController.drawLabel(gfx, 226, 38, 181, board.log.size() - 1, 13);
                // Returns early so the cursor mark is never drawn over the scrolling list.
                return;
            }
            if (pageIndex == 2) {
                // Fifteen selectable rows. Each one triggers a screen or form jump in
                // updateHistoryPage.
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"\u8a66\u5408\u306e\u753b\u9762\u9077\u79fb\u30c6\u30b9\u30c8(\u6c7a\u5b9a)",
                        "\u3000\u3000\u3000"},
                        {"\u65b0\u7de8\u96c6\u753b\u9762\u30c6\u30b9\u30c8(\u6c7a\u5b9a)", "\u3000\u3000\u3000"},
                        {"\u30e1\u30a4\u30f3\u753b\u9762\u30c6\u30b9\u30c8(\u6c7a\u5b9a)", "\u3000\u3000\u3000"},
                        {"\u30bf\u30a4\u30c8\u30eb(\u6c7a\u5b9a)", "\u3000\u3000\u3000"},
                        {"\u4ed6\u306e\u8a66\u5408\u7d50\u679c(\u6c7a\u5b9a)", "\u3000\u3000\u3000"},
                        {"\u8a66\u5408\u7d42\u4e86(\u6c7a\u5b9a)", "\u3000\u3000\u3000"},
                        {"\u30d5\u30a1\u30f3\u6d3b\u52d5(\u6c7a\u5b9a)", "\u3000\u3000\u3000"},
                        {"\u76e3\u7763(\u6c7a\u5b9a)", "\u3000\u3000\u3000"},
                        {"\uff84\uff9a\uff70\uff84\uff9e\uff98\uff7d\uff84(\u6c7a\u5b9a)", "\u3000\u3000\u3000"},
                        {"\uff92\uff9d\uff8a\uff9e\uff70\u4e00\u89a7(\u6c7a\u5b9a)", "\u3000\u3000\u3000"},
                        {"\uff8e\uff9e\uff70\uff85\uff7d\u753b\u9762\u306e\uff81\uff6a\uff6f\uff78(\u6c7a\u5b9a)_\u9078\u624b",
                        "\u3000\u3000\u3000"},
                        {"\uff8e\uff9e\uff70\uff85\uff7d\u753b\u9762\u306e\uff81\uff6a\uff6f\uff78(\u6c7a\u5b9a)_\uff8c\uff67\uff9d",
                        "\u3000\u3000\u3000"},
                        {"\uff8e\uff9e\uff70\uff85\uff7d\u753b\u9762\u306e\uff81\uff6a\uff6f\uff78(\u6c7a\u5b9a)_\u53ce\u652f\u60c5\u5831",
                        "\u3000\u3000\u3000"},
                        {"\uff8e\uff9e\uff70\uff85\uff7d\u753b\u9762\u306e\uff81\uff6a\uff6f\uff78(\u6c7a\u5b9a)_\u9078\u624bnew[",
                        "\u3000\u3000\u3000"}};
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
            } else if (pageIndex == 3) {
                // Eleven rows. Row 2 shows the scene name for sceneIndex, and the others launch
                // events or sub-forms on select.
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"\u512a\u52dd\u30b7\u30fc\u30f3", "\u3000\u3000\u3000"},
                        {"\u30b7\u30fc\u30f3\u5207\u308a\u66ff\u3048", "\u3000\u3000\u3000" + SubForm.sceneNames[sceneIndex]},
                        {"\u30a4\u30d9\u30f3\u30c8_\u559c\u3073", "\u3000\u3000\u3000"},
                        {"\u30a4\u30d9\u30f3\u30c8_\u60b2\u3057\u307f", "\u3000\u3000\u3000"},
                        {"\u30b2\u30fc\u30e0\u30b9\u30bf\u30fc\u30c8", "\u3000\u3000\u3000"},
                        {"\u5e74\u672b\u4eba\u4e8b_\u76e3\u7763", "\u3000\u3000\u3000"},
                        {"\u5e74\u672b\u4eba\u4e8b_\u9078\u624b", "\u3000\u3000\u3000"},
                        {"\u5e74\u672b\u4eba\u4e8b", "\u3000\u3000\u3000"},
                        {"\u65bd\u8a2d\u306eLVUP", "\u3000\u3000\u3000"},
                        {"\u53ce\u652f\u5831\u544a", "\u3000\u3000\u3000"}};
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
            } else if (pageIndex == 4) {
                // Shows the hint of the fan bonus at fanBonusIndex. Select on row 1 builds a test
                // match for it.
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"\uff8c\uff67\uff9d\uff8e\uff9e\uff70\uff85\uff7d\u306e\uff81\uff6a\uff6f\uff78",
                        "\u3000\u3000\u3000" + this.game.fanBonuses[fanBonusIndex].hint}};
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
            } else if (pageIndex == 5) {
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"}};
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
                // Splits currentState.texts[11] on newlines and draws one line per row, starting a
                // row lower than the header so the header stays readable.
                String[] lines = TextUtil.split(this.game.currentState.texts[11], "\n");
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < lines.length; i++) {
                    gfx.drawString(lines[i], 20.0F, i * 14 + 10 + 14);
                }
            }
        }
    }

    // Colored map of the selected evaluation table, the ball holder and the players
    private void drawInfluenceMap(Graphics gfx) {
        // All nine map choices come from the own group. kindIndex stays in 0..8 through update,
        // and if map stayed null the indexing below would throw; draw() catches that.
        int[][] map = null;
        UnitAi own = board.groups[teamSide];
        UnitAi other = board.groups[1 - teamSide];
        if (DebugScreen.kindIndex == 0) {
            map = own.offenceMap;
        }
        if (DebugScreen.kindIndex == 1) {
            map = own.defenceMap;
        }
        if (DebugScreen.kindIndex == 2) {
            map = own.passMap;
        }
        if (DebugScreen.kindIndex == 3) {
            map = own.passerMap;
        }
        if (DebugScreen.kindIndex == 4) {
            map = own.freeRunMap;
        }
        if (DebugScreen.kindIndex == 5) {
            map = own.guardMap;
        }
        if (DebugScreen.kindIndex == 6) {
            map = own.looseBallMap;
        }
        if (DebugScreen.kindIndex == 7) {
            map = own.passerSupportMap;
        }
        if (DebugScreen.kindIndex == 8) {
            map = own.allyFreeRunMap;
        }
        // The map is read from its top row down while screenRow counts up from 0. Row
        // boardHeight-1 therefore lands at y 60, which matches drawFormationArea's convention of
        // larger z nearer the top.
        int offsetX = 120 - StageMap.boardWidth / 2 * 10;
        int mapRow = StageMap.boardHeight - 1;
        int screenRow = 0;
        for (; mapRow >= 0; mapRow--) {
            for (int col = 0; col < StageMap.boardWidth; col++) {
                int value = map[mapRow][col];
                // Values fall into bands of 20: below 20 blue, below 40 cyan, below 60 green,
                // below 80 yellow, anything higher red. Example: 55 is green, and negative values
                // are blue.
                if (value < 20) {
                    gfx.setColor(Graphics.rgb(0, 0, 255));
                } else if (value < 40) {
                    gfx.setColor(Graphics.rgb(0, 255, 255));
                } else if (value < 60) {
                    gfx.setColor(Graphics.rgb(0, 255, 0));
                } else if (value < 80) {
                    gfx.setColor(Graphics.rgb(255, 255, 0));
                } else {
                    gfx.setColor(Graphics.rgb(255, 0, 0));
                }
                gfx.fillRect(col * 10 + offsetX, screenRow * 10 + 60, 10.0F, 10.0F);
            }
            screenRow++;
        }
        // With frameOption 0, cell outlines are drawn over the colored cells so individual tiles
        // stay visible.
        if (frameOption == 0) {
            gfx.setColor(Graphics.rgb(128, 128, 128));
            for (int row = StageMap.boardHeight - 1; row >= 0; row--) {
                for (int col = 0; col < StageMap.boardWidth; col++) {
                    gfx.drawRect(col * 10 + offsetX, row * 10 + 60, 10.0F, 10.0F);
                }
            }
        }
        // The own team's holder is tried first, then the other team's. The holder's tile is
        // outlined in black using the same row flip as the map.
        Unit holder = own.getBallHolder();
        if (holder == null) {
            holder = other.getBallHolder();
        }
        gfx.setColor(Graphics.rgb(0, 0, 0));
        if (holder != null) {
            gfx.drawRect(holder.tile[0] * 10 + offsetX, (StageMap.boardHeight - 1 - holder.tile[1]) * 10 + 60, 10.0F, 10.0F);
        }
        // The team is taken from the ball holder, or else from its last holder; -1 means nobody
        // has the ball and skips all the overlays below.
        int holderTeam;
        if (board.ball.owner != null) {
            holderTeam = board.ball.owner.lane;
        } else if (board.ball.previousOwner != null) {
            holderTeam = board.ball.previousOwner.lane;
        } else {
            holderTeam = -1;
        }
        if (holderTeam != -1) {
            UnitAi group0 = board.groups[0];
            UnitAi group1 = board.groups[1];
            // Only the groups' z extents are used. Group 1's band is drawn 2 pixels wider than the
            // grid on each side in pink, and group 0's band at grid width in orange. Each is drawn
            // twice, one pixel inset, to make two-pixel edges.
            int right1 = offsetX + StageMap.boardWidth * 10;
            int top1 = (int) Geometry.interpolate(group1.bounds[1] + group1.bounds[3] / 2.0F, 900.0F, -900.0F, 60.0F, StageMap.boardHeight * 10 + 60, true);
            int bottom1 = (int) Geometry.interpolate(group1.bounds[1] - group1.bounds[3] / 2.0F, 900.0F, -900.0F, 60.0F, StageMap.boardHeight * 10 + 60, true);
            int left1 = offsetX - 2;
            int outerRight1 = right1 + 2;
            gfx.setColor(Graphics.rgb(255, 168, 255));
            gfx.drawRect(left1, top1, outerRight1 - left1, bottom1 - top1);
            gfx.drawRect(left1 + 1, top1 + 1, outerRight1 - left1 - 2, bottom1 - top1 - 2);
            int right0 = offsetX + StageMap.boardWidth * 10;
            int top0 = (int) Geometry.interpolate(group0.bounds[1] + group0.bounds[3] / 2.0F, 900.0F, -900.0F, 60.0F, StageMap.boardHeight * 10 + 60, true);
            int bottom0 = (int) Geometry.interpolate(group0.bounds[1] - group0.bounds[3] / 2.0F, 900.0F, -900.0F, 60.0F, StageMap.boardHeight * 10 + 60, true);
            gfx.setColor(Graphics.rgb(255, 206, 16));
            gfx.drawRect(offsetX, top0, right0 - offsetX, bottom0 - top0);
            gfx.drawRect(offsetX + 1, top0 + 1, right0 - offsetX - 2, bottom0 - top0 - 2);
            int lineRight = offsetX + StageMap.boardWidth * 10;
            // The horizontal line sits at the z of the own group's first marker and is drawn two
            // pixels thick.
            int lineY = (int) Geometry.interpolate(own.markers[0].z, 900.0F, -900.0F, 60.0F, StageMap.boardHeight * 10 + 60, true);
            // blinking line color
            if (frameCounter % 4 < 2) {
                // Side 0 alternates between two yellow-green shades and any other side between two
                // blue shades, following frameCounter % 4.
                if (own.side == 0) {
                    gfx.setColor(Graphics.rgb(255, 255, 0));
                } else {
                    gfx.setColor(Graphics.rgb(0, 0, 255));
                }
            } else if (own.side == 0) {
                gfx.setColor(Graphics.rgb(200, 255, 100));
            } else {
                gfx.setColor(Graphics.rgb(100, 100, 255));
            }
            if (holderTeam != -1) {
                gfx.drawLine(offsetX, lineY, lineRight, lineY);
                gfx.drawLine(offsetX, lineY + 1, lineRight, lineY + 1);
            }
            // Groups are drawn from the last to the first, so team 0's dots end on top of team
            // 1's. Team 1 is teal and team 0 orange, each with a black outline.
            for (int teamIndex = board.groups.length - 1; teamIndex >= 0; teamIndex--) {
                for (int i = 0; i < board.groups[teamIndex].units.length; i++) {
                    Unit unit = board.groups[teamIndex].units[i];
                    int px = (int) Geometry.interpolate(unit.worldPos.x, -450.0F, 450.0F, offsetX, StageMap.boardWidth * 10 + offsetX, true);
                    int py = (int) Geometry.interpolate(unit.worldPos.z, 900.0F, -900.0F, 60.0F, StageMap.boardHeight * 10 + 60, true);
                    if (teamIndex == 1) {
                        gfx.setColor(Graphics.rgb(0, 128, 128));
                    } else {
                        gfx.setColor(Graphics.rgb(255, 122, 0));
                    }
                    gfx.fillOval(px, py, 6.0F, 6.0F);
                    gfx.setColor(Graphics.rgb(0, 0, 0));
                    gfx.drawArc(px, py, 5.0F, 5.0F, 359.0F);
                    // Here the magenta disk is drawn after the dot, so for flagged units it covers
                    // the dot, unlike in drawFormationArea.
                    if (BitFlags.has(unit.stateFlags, 4)) {
                        gfx.setColor(Graphics.rgb(255, 0, 255));
                        gfx.fillOval(px - 2, py - 2, 10.0F, 10.0F);
                    }
                }
            }
        }
    }

    // Test character with ball, shadow and effect, drawn in depth order
    private void drawCharacterPreview(Graphics gfx) {
        // face is made relative to the first face slot, matching the value the page shows.
        int type = this.characterIndex;
        int dir = direction;
        int face = faceIndex - 300;
        int body = this.bodyIndex;
        // For character type 14 the body index is shifted up by 100 before lookup.
        if (type == 14) {
            body += 100;
        }
        previewUnit.facing = dir;
        // Advances the preview's tick every draw. The modulo returns it to 0 when it would reach
        // Integer.MAX_VALUE, so it cannot overflow.
        previewUnit.modeTick = (previewUnit.modeTick + 1) % Integer.MAX_VALUE;
        // With animation on, state flag 2 is set and -1 is passed instead of frameNo, so the frame
        // comes from tileSpriteIndex rather than from the page.
        if (animeFlag == 1) {
            previewUnit.stateFlags = BitFlags.set(previewUnit.stateFlags, 2);
        } else {
            previewUnit.stateFlags = BitFlags.clear(previewUnit.stateFlags, 2);
        }
        // The lane follows teamFlag, so the preview switches team appearance as that row is
        // toggled.
        previewUnit.lane = teamFlag;
        previewUnit.controlled = 3;
        int frame = animeFlag == 1 ? previewUnit.tileSpriteIndex(face, body, type, -1) : previewUnit.tileSpriteIndex(face, body, type, frameNo);
        gfx.setColor(Graphics.rgb(200, 200, 200));
        // Gray 50 x 50 box from (169, 33). Its center (194, 58) is the anchor for every layer
        // drawn below.
        gfx.fillRect(169.0F, 33.0F, 50.0F, 50.0F);
        // The list is reused across draws and must be emptied so last frame's layers are not drawn
        // again.
        if (rankList.size() > 0) {
            rankList.removeAllElements();
        }
        // Each layer has a depth. The body uses its sprite offset plus 58, the ball 58, the shadow
        // -1000 so it sorts behind everything, and the effect 1000000 so it sorts in front.
        int bodyDepth = previewUnit.spriteOffsets[6] + 58;
        rankList.addElement(new int[]{0, bodyDepth});
        int ballX = 0;
        int ballY = 0;
        // The ball offset comes from ShotController.hitOffsets[teamFlag][frameNo], so frameNo must
        // also be valid for that table.
        if (ballFlag == 1) {
            ballX = ShotController.hitOffsets[teamFlag][frameNo][0];
            ballY = ShotController.hitOffsets[teamFlag][frameNo][1];
            rankList.addElement(new int[]{1, 58});
        }
        int shadowX = 0;
        int shadowY = 0;
        // The shadow and effect positions both come from BoardLayout.counterOne and counterTwo,
        // read after the three static calls. Both layers therefore get the same offset in one
        // frame.
        if (shadowFlag == 1) {
            BoardLayout.updateDebugInput();
            BoardLayout.adjustScroll();
            BoardLayout.printDebugValues();
            shadowX = BoardLayout.counterOne;
            shadowY = BoardLayout.counterTwo;
            rankList.addElement(new int[]{2, -1000});
        }
        int effectX = 0;
        int effectY = 0;
        if (effectIndex != 0) {
            BoardLayout.updateDebugInput();
            BoardLayout.adjustScroll();
            BoardLayout.printDebugValues();
            effectX = BoardLayout.counterOne;
            effectY = BoardLayout.counterTwo;
            rankList.addElement(new int[]{3, 1000000});
        }
        // Exchange sort by ascending depth. For each slot i, every later entry is compared from
        // the end and smaller ones are swapped in. Example: body 70, ball 58, shadow -1000 sorts
        // to shadow, ball, body.
        for (int i = 0; i < rankList.size() - 1; i++) {
            for (int j = rankList.size() - 1; j > i; j--) {
                int[] a = (int[]) rankList.elementAt(i);
                int[] b = (int[]) rankList.elementAt(j);
                if (b[1] < a[1]) {
                    rankList.setElementAt(b, i);
                    rankList.setElementAt(a, j);
                }
            }
        }
        // Layers are drawn in sorted order, so a layer with larger depth paints over the earlier
        // ones.
        for (int i = 0; i < rankList.size(); i++) {
            int[] rank = (int[]) rankList.elementAt(i);
            if (rank[0] == 0) {
                previewUnit.draw(gfx, 194, 58, frame, false);
            } else if (rank[0] == 1) {
                GameController.drawPanelFrames(gfx, ballX + 194, ballY + 58, this.game.pack3Textures.sprites[0], this.game.pack3Textures.images[2], 0);
            } else if (rank[0] == 2) {
                GameController.drawPanelFrames(gfx, shadowX + 194, shadowY + 58, this.game.pack3Textures.sprites[0], this.game.pack3Textures.images[2], 4);
            } else if (rank[0] == 3) {
                GameController.drawPanelFrames(gfx, effectX + 194, effectY + 58, this.game.pack3Textures.sprites[6], this.game.pack3Textures.images[9], 0);
            }
        }
    }

    /**
     * Input for mode 1. Each page wraps the cursor over exactly its number of rows in
     * drawGameParamPage, so changing a page's rows means changing both counts. It returns the
     * result of frameLimiter.back() when leaving, and true otherwise.
     */
    private boolean updateGameParamPage() {
        // Stays true unless an exit returns frameLimiter.back()'s result. update() ignores this
        // value.
        boolean result = true;
        if (pageIndex == 0) {
            // The cursor wraps both ways: (0 - 1 + 16) % 16 = 15, and (15 + 1) % 16 = 0.
            if (input.isPressed(InputState.KEY_UP)) {
                this.cursorIndex = (this.cursorIndex - 1 + 16) % 16;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                this.cursorIndex = (this.cursorIndex + 1 + 16) % 16;
            }
            // On row 0, left and right step through the seven pages, and select also moves forward
            // one. cursorIndex is not reset, so it may exceed the new page's row count until the
            // next up or down.
            if (this.cursorIndex == 0) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + 7) % 7;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
            }
            // Year is clamped to 0..100. Month wraps over 12 and week over 4, so left on month 0
            // gives 11.
            if (this.cursorIndex == 1) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    this.game.runState.clock[1] = GameController.atLeast(this.game.runState.clock[1] - 1, 0);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    this.game.runState.clock[1] = GameController.min(this.game.runState.clock[1] + 1, 100);
                }
            }
            if (this.cursorIndex == 2) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    this.game.runState.clock[2] = (this.game.runState.clock[2] - 1 + 12) % 12;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    this.game.runState.clock[2] = (this.game.runState.clock[2] + 1 + 12) % 12;
                }
            }
            if (this.cursorIndex == 3) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    this.game.runState.clock[3] = (this.game.runState.clock[3] - 1 + 4) % 4;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    this.game.runState.clock[3] = (this.game.runState.clock[3] + 1 + 4) % 4;
                }
            }
            // Left and right change funds by 10000 and select adds 1000000.
            // GameController.limitFundsMin and limitFundsMax bound the result.
            if (this.cursorIndex == 4) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    this.game.runState.funds[0] = GameController.limitFundsMin(this.game.runState.funds[0] - 10000L);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    this.game.runState.funds[0] = GameController.limitFundsMax(this.game.runState.funds[0] + 10000L);
                }
                if (input.isPressed(InputState.KEY_SELECT)) {
                    this.game.runState.funds[0] = GameController.limitFundsMax(this.game.runState.funds[0] + 1000000L);
                }
            }
            // Rows 5 and 6 only ever set the match statics to 1; no key here returns them to 0.
            if (this.cursorIndex == 5 && (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT))) {
                MatchForm.timeStop = 1;
            }
            if (this.cursorIndex == 6 && (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT))) {
                MatchForm.speedUp = 1;
            }
            // previous captures the flag before input, so players are added only on the press that
            // first turns it on. Selection runs from the last player back to the first, skips
            // players with flag 12, and stops once board.cards holds 30.
            if (this.cursorIndex == 7) {
                int previous = allPlayersAppear;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    allPlayersAppear = 1;
                }
                if (previous != allPlayersAppear) {
                    for (int i = this.game.players.length - 1; i >= 0 && board.cards.size() < 30; i--) {
                        if (!BitFlags.has(this.game.players[i].flags, 12)) {
                            Player.selectPlayer(i);
                        }
                    }
                }
            }
            // Runs once: every player without flag 12 gets setCondition(30).
            if (this.cursorIndex == 8) {
                int previous = allPlayersLvMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    allPlayersLvMax = 1;
                }
                if (previous != allPlayersLvMax) {
                    for (int i = 0; i < this.game.players.length; i++) {
                        Player player = this.game.players[i];
                        if (!BitFlags.has(player.flags, 12)) {
                            player.setCondition(30);
                        }
                    }
                }
            }
            // Runs once: every player without flag 12 receives five training values of 1000 each
            // through addTrainingArray.
            if (this.cursorIndex == 9) {
                int previous = allPlayersPMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    allPlayersPMax = 1;
                }
                if (previous != allPlayersPMax) {
                    int[] points = new int[5];
                    for (int i = 0; i < points.length; i++) {
                        points[i] = 1000;
                    }
                    for (int i = 0; i < this.game.players.length; i++) {
                        Player player = this.game.players[i];
                        if (!BitFlags.has(player.flags, 12)) {
                            player.addTrainingArray(points);
                        }
                    }
                }
            }
            // Runs once: every formation's state becomes 1, which is the state counted as
            // available above.
            if (this.cursorIndex == 10) {
                int previous = formationMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    formationMax = 1;
                }
                if (previous != formationMax) {
                    for (int i = 0; i < this.game.formations.length; i++) {
                        this.game.formations[i].state = 1;
                    }
                }
            }
            // Runs once: adds 1000 to team 0's score.
            if (this.cursorIndex == 11) {
                int previous = overallPowerMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    overallPowerMax = 1;
                }
                if (previous != overallPowerMax) {
                    this.game.teams[0].addScore(1000);
                }
            }
            // Left sets the flag to 0 and right to 1. While it is 1, every update with the cursor
            // on this row sets all research entries to 10000 again, not just once.
            if (this.cursorIndex == 12) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    researchMax = 0;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    researchMax = 1;
                }
                if (researchMax == 1) {
                    for (int i = 0; i < board.research.length; i++) {
                        board.setResearch(i, 10000);
                    }
                }
            }
            // One-time batch guarded by the shared static loadCheck. Mode 0 page 10 row 1 runs the
            // same batch, so whichever runs first blocks the other.
            if (this.cursorIndex == 13) {
                int previous = DebugScreen.loadCheck;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    DebugScreen.loadCheck = 1;
                }
                if (previous != DebugScreen.loadCheck) {
                    // Assigns Presets.values[i] to worker i, so Presets.values must have at least
                    // as many entries as board.workers.
                    for (int i = 0; i < board.workers.length; i++) {
                        board.workers[i].assign(Presets.values[i]);
                        board.workers[i].setLevel(6);
                        board.workers[i].setCount(1);
                    }
                    // Unlike row 7, players are selected from the first one forward, again
                    // skipping flag 12 and stopping at 30 cards.
                    for (int i = 0; i < this.game.players.length && board.cards.size() < 30; i++) {
                        if (!BitFlags.has(this.game.players[i].flags, 12)) {
                            Player.selectPlayer(i);
                        }
                    }
                    for (int i = 0; i < board.research.length; i++) {
                        board.setResearch(i, 10000);
                    }
                    // Team 0's grade becomes 2. actionCount and displayHeight each rise by one,
                    // capped at 2, with the town map refreshed between them and the main form
                    // redrawn last.
                    this.game.teams[0].grade = 2;
                    board.actionCount = GameController.min(board.actionCount + 1, 2);
                    this.game.townMap.refresh();
                    board.displayHeight = GameController.min(board.displayHeight + 1, 2);
                    this.game.mainForm.requestRedraw();
                }
            }
            // Unlocks bits 1, 2, 4, 8, 16 and 32 (1 << 0 through 1 << 5) on every press, since no
            // previous-value check guards it.
            if (this.cursorIndex == 14 && (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT))) {
                openAllMenus = 1;
                for (int i = 0; i < 6; i++) {
                    board.unlock(1 << i);
                }
            }
            // Counts available formations, then left lowers and right raises the count within
            // 0..length. Any change rewrites all states so exactly the first newCount are 1.
            // Example: states 1,0,1,0,0 give a count of 2, and right makes them 1,1,1,0,0.
            if (this.cursorIndex == 15) {
                int length = this.game.formations.length;
                int count = 0;
                for (int i = 0; i < this.game.formations.length; i++) {
                    if (this.game.formations[i].state == 1) {
                        count++;
                    }
                }
                int newCount;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    newCount = GameController.atLeast(count - 1, 0);
                } else {
                    newCount = count;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    newCount++;
                    newCount = GameController.min(newCount, length);
                }
                // Only rewrites when the count changed, so with an unchanged count the available
                // set keeps its pattern even if it is not a prefix.
                if (count != newCount) {
                    for (int i = 0; i < this.game.formations.length; i++) {
                        Stage formation = this.game.formations[i];
                        formation.state = 0;
                        if (i < newCount) {
                            formation.state = 1;
                        }
                    }
                }
            }
            // Command 2 leaves through frameLimiter.back(), and its result becomes this method's
            // return value.
            if (GameController.isCommandPressed(2)) {
                result = frameLimiter.back();
            }
        } else if (pageIndex == 1) {
            if (input.isPressed(InputState.KEY_UP)) {
                this.cursorIndex = (this.cursorIndex - 1 + 16) % 16;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                this.cursorIndex = (this.cursorIndex + 1 + 16) % 16;
            }
            if (this.cursorIndex == 0) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + 7) % 7;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
            }
            // Rows 1 to 3 set board.counters[0], [1] and [2] to 10000, 1000 and 10000 on every
            // press.
            if (this.cursorIndex == 1 && (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT))) {
                fanMax = 1;
                board.counters[0] = 10000;
            }
            if (this.cursorIndex == 2 && (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT))) {
                supportMax = 1;
                board.counters[1] = 1000;
            }
            if (this.cursorIndex == 3 && (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT))) {
                fameMax = 1;
                board.counters[2] = 10000;
            }
            // Runs once: marks every league visited and unlocks bit 1.
            if (this.cursorIndex == 4) {
                int previous = DebugScreen.leagueMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    DebugScreen.leagueMax = 1;
                }
                if (previous != DebugScreen.leagueMax) {
                    for (int i = 0; i < this.game.leagues.length; i++) {
                        this.game.leagues[i].markVisited();
                    }
                    board.unlock(1);
                }
            }
            // Runs once: sets every quest match's status to 2 and unlocks bit 1.
            if (this.cursorIndex == 5) {
                int previous = DebugScreen.cupMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    DebugScreen.cupMax = 1;
                }
                if (previous != DebugScreen.cupMax) {
                    for (int i = 0; i < this.game.questMatches.length; i++) {
                        this.game.questMatches[i].setStatus(2);
                    }
                    board.unlock(1);
                }
            }
            // Runs once: calls markTrained on every training record.
            if (this.cursorIndex == 6) {
                int previous = DebugScreen.trainingMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    DebugScreen.trainingMax = 1;
                }
                if (previous != DebugScreen.trainingMax) {
                    for (int i = 0; i < this.game.trainings.length; i++) {
                        this.game.trainings[i].markTrained();
                    }
                }
            }
            // Runs once: puts every fan activity in phase 1.
            if (this.cursorIndex == 7) {
                int previous = DebugScreen.regionActivityMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    DebugScreen.regionActivityMax = 1;
                }
                if (previous != DebugScreen.regionActivityMax) {
                    for (int i = 0; i < this.game.fanActs.length; i++) {
                        this.game.fanActs[i].setPhase(1);
                    }
                }
            }
            // Runs once: puts every trade player in phase 1.
            if (this.cursorIndex == 8) {
                int previous = DebugScreen.tradeMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    DebugScreen.tradeMax = 1;
                }
                if (previous != DebugScreen.tradeMax) {
                    for (int i = 0; i < this.game.tradePlayers.length; i++) {
                        this.game.tradePlayers[i].setPhase(1);
                    }
                }
            }
            // Runs once: sets mode 1 on every tenant.
            if (this.cursorIndex == 9) {
                int previous = DebugScreen.facilityMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    DebugScreen.facilityMax = 1;
                }
                if (previous != DebugScreen.facilityMax) {
                    for (int i = 0; i < this.game.tenants.length; i++) {
                        this.game.tenants[i].setMode(1);
                    }
                }
            }
            // Runs once: sets status 1 on every sponsor.
            if (this.cursorIndex == 10) {
                int previous = DebugScreen.sponsorMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    DebugScreen.sponsorMax = 1;
                }
                if (previous != DebugScreen.sponsorMax) {
                    for (int i = 0; i < this.game.sponsors.length; i++) {
                        this.game.sponsors[i].setStatus(1);
                    }
                }
            }
            // Runs once: calls markTrained on every supervisor.
            if (this.cursorIndex == 11) {
                int previous = DebugScreen.coachMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    DebugScreen.coachMax = 1;
                }
                if (previous != DebugScreen.coachMax) {
                    for (int i = 0; i < this.game.supervisors.length; i++) {
                        this.game.supervisors[i].markTrained();
                    }
                }
            }
            // Runs once: sets every supervisor's level to 9.
            if (this.cursorIndex == 12) {
                int previous = DebugScreen.coachLvMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    DebugScreen.coachLvMax = 1;
                }
                if (previous != DebugScreen.coachLvMax) {
                    for (int i = 0; i < this.game.supervisors.length; i++) {
                        this.game.supervisors[i].setLevel(9);
                    }
                }
            }
            // Runs once: advances each fan activity's rank six times.
            if (this.cursorIndex == 13) {
                int previous = DebugScreen.regionRankMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    DebugScreen.regionRankMax = 1;
                }
                if (previous != DebugScreen.regionRankMax) {
                    for (int i = 0; i < this.game.fanActs.length; i++) {
                        // This is app.model.Unit, a different class from the imported
                        // app.formation.Unit, hence the full name.
                        app.model.Unit activity = this.game.fanActs[i];
                        for (int step = 0; step < 6; step++) {
                            app.model.Unit.advanceRank(activity);
                        }
                    }
                }
            }
            // Runs once: sets every sponsor's rating to 100.
            if (this.cursorIndex == 14) {
                int previous = DebugScreen.satisfactionMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    DebugScreen.satisfactionMax = 1;
                }
                if (previous != DebugScreen.satisfactionMax) {
                    for (int i = 0; i < this.game.sponsors.length; i++) {
                        this.game.sponsors[i].rating = 100;
                    }
                }
            }
            // Runs once: sets every tenant's level to 5.
            if (this.cursorIndex == 15) {
                int previous = DebugScreen.facilityLvMax;
                if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                    DebugScreen.facilityLvMax = 1;
                }
                if (previous != DebugScreen.facilityLvMax) {
                    for (int i = 0; i < this.game.tenants.length; i++) {
                        this.game.tenants[i].setLevel(5);
                    }
                }
            }
            if (GameController.isCommandPressed(2)) {
                result = frameLimiter.back();
            }
        } else if (pageIndex == 2) {
            // Page 2 has 11 rows, matching drawGameParamPage.
            if (input.isPressed(InputState.KEY_UP)) {
                this.cursorIndex = (this.cursorIndex - 1 + 11) % 11;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                this.cursorIndex = (this.cursorIndex + 1 + 11) % 11;
            }
            if (this.cursorIndex == 0) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + 7) % 7;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
            }
            // Gives every card 10000 bonus points and leaves at once. The else branch skips the
            // remaining rows for that frame.
            if (this.cursorIndex == 1 && (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isTriggered(InputState.KEY_SELECT))) {
                for (int i = 0; i < board.cards.size(); i++) {
                    ((Player) board.cards.elementAt(i)).bonusPoints = 10000;
                }
                result = frameLimiter.back();
            } else {
                // The correction rows and test rows change by 10 per press, clamped to -1000..1000
                // (time to 0..1000). Example: a distance of 995 plus one press of right gives
                // 1000.
                if (this.cursorIndex == 2) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        formationTypeIndex = (formationTypeIndex - 1 + 3) % 3;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        formationTypeIndex = (formationTypeIndex + 1 + 3) % 3;
                    }
                }
                // Edits the correction of the type chosen on row 2, not of any particular match.
                if (this.cursorIndex == 3) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        UnitAi.typeCorrections[formationTypeIndex] = GameController.atLeast(UnitAi.typeCorrections[formationTypeIndex] - 10, -1000);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        UnitAi.typeCorrections[formationTypeIndex] = GameController.min(UnitAi.typeCorrections[formationTypeIndex] + 10, 1000);
                    }
                }
                if (this.cursorIndex == 4) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        UnitAi.defenceCorrection = GameController.atLeast(UnitAi.defenceCorrection - 10, -1000);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        UnitAi.defenceCorrection = GameController.min(UnitAi.defenceCorrection + 10, 1000);
                    }
                }
                if (this.cursorIndex == 5) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        offenseIndex = (offenseIndex - 1 + 3) % 3;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        offenseIndex = (offenseIndex + 1 + 3) % 3;
                    }
                }
                // A changed distance is copied into a live match only when groups exist and
                // offenseIndex equals matchForm.offenceType. It goes to group 0, or to group 1
                // when battle.swapped is set.
                if (this.cursorIndex == 6) {
                    int previous = UnitAi.testDistances[offenseIndex];
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        UnitAi.testDistances[offenseIndex] = GameController.atLeast(UnitAi.testDistances[offenseIndex] - 10, -1000);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        UnitAi.testDistances[offenseIndex] = GameController.min(UnitAi.testDistances[offenseIndex] + 10, 1000);
                    }
                    // The println logs each copy to standard output.
                    if (previous != UnitAi.testDistances[offenseIndex] && board.groups != null && offenseIndex == this.game.matchForm.offenceType) {
                        System.out.println("\u25a0DebugForm.java update_gameParam() \u30c7\u30fc\u30bf\u4fee\u6b63\u51e6\u7406");
                        if (!board.battle.swapped) {
                            board.groups[0].distance = UnitAi.testDistances[offenseIndex];
                        } else {
                            board.groups[1].distance = UnitAi.testDistances[offenseIndex];
                        }
                    }
                }
                // Test time is copied into the same group as the distance, but without the
                // offense-type check.
                if (this.cursorIndex == 7) {
                    int previousTime = UnitAi.testTime;
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        UnitAi.testTime = GameController.atLeast(UnitAi.testTime - 10, 0);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        UnitAi.testTime = GameController.min(UnitAi.testTime + 10, 1000);
                    }
                    if (previousTime != UnitAi.testTime && board.groups != null) {
                        if (!board.battle.swapped) {
                            board.groups[0].time = UnitAi.testTime;
                        } else {
                            board.groups[1].time = UnitAi.testTime;
                        }
                    }
                }
                // Activates every fan bonus on every press.
                if (this.cursorIndex == 8 && (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT))) {
                    for (int i = 0; i < this.game.fanBonuses.length; i++) {
                        this.game.fanBonuses[i].activate();
                    }
                }
                // Same prefix rewrite as formations on page 0: the count of trainings at level 1
                // moves by one, and exactly the first newCount become 1.
                if (this.cursorIndex == 9) {
                    int length = this.game.trainings.length;
                    int count = 0;
                    for (int i = 0; i < this.game.trainings.length; i++) {
                        if (this.game.trainings[i].trainingLevel == 1) {
                            count++;
                        }
                    }
                    int newCount;
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        newCount = GameController.atLeast(count - 1, 0);
                    } else {
                        newCount = count;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        newCount++;
                        newCount = GameController.min(newCount, length);
                    }
                    if (count != newCount) {
                        for (int i = 0; i < this.game.trainings.length; i++) {
                            TrainingRecord record = this.game.trainings[i];
                            record.trainingLevel = 0;
                            if (i < newCount) {
                                record.trainingLevel = 1;
                            }
                        }
                    }
                }
                // 1 - x flips between 0 and 1 on each press, provided the stored value is already
                // 0 or 1.
                if (this.cursorIndex == 10 && (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT))) {
                    this.game.currentState.values[14] = 1 - this.game.currentState.values[14];
                }
                // Inside the else branch: on a frame where row 1 has already left, this check is
                // skipped.
                if (GameController.isCommandPressed(2)) {
                    result = frameLimiter.back();
                }
            }
        } else if (pageIndex == 3) {
            if (input.isPressed(InputState.KEY_UP)) {
                this.cursorIndex = (this.cursorIndex - 1 + 13) % 13;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                this.cursorIndex = (this.cursorIndex + 1 + 13) % 13;
            }
            // Fetched every frame the page is active. The volume rows use it.
            SoundPlayer player = SoundPlayer.getInstance();
            if (this.cursorIndex == 0) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + 7) % 7;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
            }
            // Row 1 wraps over the BGM names and plays the chosen one on select.
            if (this.cursorIndex == 1) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    bgmTestIndex = (bgmTestIndex - 1 + GameController.soundNames[0].length) % GameController.soundNames[0].length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    bgmTestIndex = (bgmTestIndex + 1 + GameController.soundNames[0].length) % GameController.soundNames[0].length;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    this.game.playSound(bgmTestIndex);
                }
            }
            // Row 2 wraps over the SE names and plays on select. The index passed to playSe is
            // offset by the BGM count into the global sound numbering.
            if (this.cursorIndex == 2) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    seTestIndex = (seTestIndex - 1 + GameController.soundNames[1].length) % GameController.soundNames[1].length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    seTestIndex = (seTestIndex + 1 + GameController.soundNames[1].length) % GameController.soundNames[1].length;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    this.game.playSe(seTestIndex + GameController.soundNames[0].length);
                }
            }
            // Volume steps wrap over 0..5, so right on 5 gives 0. A change is stored in
            // currentState.values[3] and applied as step * 51, for example 3 gives 153, with step
            // 0 also muting channel 0.
            if (this.cursorIndex == 3) {
                int previous = bgmVolume;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    bgmVolume = (bgmVolume - 1 + 6) % 6;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    bgmVolume = (bgmVolume + 1 + 6) % 6;
                }
                if (previous != bgmVolume) {
                    this.game.currentState.values[3] = bgmVolume;
                    player.setVolume(0, this.game.currentState.values[3] * 51);
                    player.setMuted(0, this.game.currentState.values[3] == 0);
                }
            }
            // Same as the BGM volume but on channel 1 and values[4]. Each change plays soundIds[5]
            // so the new level can be heard.
            if (this.cursorIndex == 4) {
                int previous = seVolume;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    seVolume = (seVolume - 1 + 6) % 6;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    seVolume = (seVolume + 1 + 6) % 6;
                }
                if (previous != seVolume) {
                    this.game.currentState.values[4] = seVolume;
                    player.setVolume(1, this.game.currentState.values[4] * 51);
                    player.setMuted(1, this.game.currentState.values[4] == 0);
                    player.play(GameController.soundIds[5]);
                }
            }
            // Either key flips the random-sound setting between 0 and 1.
            if (this.cursorIndex == 5) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    ShotController.useRandomSounds = 1 - ShotController.useRandomSounds;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    ShotController.useRandomSounds = 1 - ShotController.useRandomSounds;
                }
            }
            // The five kick rows wrap over ShotController.kickSoundList's length, and the two shot
            // rows over shotSoundList's.
            if (this.cursorIndex == 6) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    kickSoundIndices[0] = (kickSoundIndices[0] - 1 + ShotController.kickSoundList.length) % ShotController.kickSoundList.length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    kickSoundIndices[0] = (kickSoundIndices[0] + 1 + ShotController.kickSoundList.length) % ShotController.kickSoundList.length;
                }
            }
            if (this.cursorIndex == 7) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    kickSoundIndices[1] = (kickSoundIndices[1] - 1 + ShotController.kickSoundList.length) % ShotController.kickSoundList.length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    kickSoundIndices[1] = (kickSoundIndices[1] + 1 + ShotController.kickSoundList.length) % ShotController.kickSoundList.length;
                }
            }
            if (this.cursorIndex == 8) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    kickSoundIndices[2] = (kickSoundIndices[2] - 1 + ShotController.kickSoundList.length) % ShotController.kickSoundList.length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    kickSoundIndices[2] = (kickSoundIndices[2] + 1 + ShotController.kickSoundList.length) % ShotController.kickSoundList.length;
                }
            }
            if (this.cursorIndex == 9) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    kickSoundIndices[3] = (kickSoundIndices[3] - 1 + ShotController.kickSoundList.length) % ShotController.kickSoundList.length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    kickSoundIndices[3] = (kickSoundIndices[3] + 1 + ShotController.kickSoundList.length) % ShotController.kickSoundList.length;
                }
            }
            if (this.cursorIndex == 10) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    kickSoundIndices[4] = (kickSoundIndices[4] - 1 + ShotController.kickSoundList.length) % ShotController.kickSoundList.length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    kickSoundIndices[4] = (kickSoundIndices[4] + 1 + ShotController.kickSoundList.length) % ShotController.kickSoundList.length;
                }
            }
            if (this.cursorIndex == 11) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    shotSoundIndices[0] = (shotSoundIndices[0] - 1 + ShotController.shotSoundList.length) % ShotController.shotSoundList.length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    shotSoundIndices[0] = (shotSoundIndices[0] + 1 + ShotController.shotSoundList.length) % ShotController.shotSoundList.length;
                }
            }
            if (this.cursorIndex == 12) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    shotSoundIndices[1] = (shotSoundIndices[1] - 1 + ShotController.shotSoundList.length) % ShotController.shotSoundList.length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    shotSoundIndices[1] = (shotSoundIndices[1] + 1 + ShotController.shotSoundList.length) % ShotController.shotSoundList.length;
                }
            }
            // Any left or right press on this page rewrites all nine ShotController ids from the
            // local indexes: kick index + 8 and shot index + 15. Kinds 0 and 1 share kick index 0,
            // and kinds 3 and 4 share index 2. initialize reverses the + 8.
            if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT)) {
                ShotController.actionsByKind[0] = kickSoundIndices[0] + 8;
                ShotController.actionsByKind[1] = kickSoundIndices[0] + 8;
                ShotController.actionsByKind[2] = kickSoundIndices[1] + 8;
                ShotController.actionsByKind[3] = kickSoundIndices[2] + 8;
                ShotController.actionsByKind[4] = kickSoundIndices[2] + 8;
                ShotController.actionsByKind[5] = kickSoundIndices[3] + 8;
                ShotController.kickAction = kickSoundIndices[4] + 8;
                ShotController.lobAction = shotSoundIndices[0] + 15;
                ShotController.spikeAction = shotSoundIndices[1] + 15;
            }
            if (GameController.isCommandPressed(2)) {
                result = frameLimiter.back();
            }
        } else if (pageIndex == 4) {
            if (input.isPressed(InputState.KEY_UP)) {
                this.cursorIndex = (this.cursorIndex - 1 + 13) % 13;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                this.cursorIndex = (this.cursorIndex + 1 + 13) % 13;
            }
            // Raw input codes 2 and 4 set both powers to 30 or 1000 whatever row the cursor is on.
            if (input.isPressed(2)) {
                team0Power = 30;
                team1Power = 30;
            }
            if (input.isPressed(4)) {
                team0Power = 1000;
                team1Power = 1000;
            }
            if (this.cursorIndex == 0) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + 7) % 7;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
            }
            // Changing either team reloads both teams' powers and formations through
            // loadTeamSettings, which discards unsaved edits to the other side.
            if (this.cursorIndex == 2) {
                int length = this.game.teams.length;
                int previous = this.team0Index;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    this.team0Index = (this.team0Index - 1 + length) % length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    this.team0Index = (this.team0Index + 1 + length) % length;
                }
                if (previous != this.team0Index) {
                    loadTeamSettings();
                }
            }
            // Powers step by 10 and are clamped to 0..1000.
            if (this.cursorIndex == 3) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    team0Power = GameController.atLeast(team0Power - 10, 0);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    team0Power = GameController.min(team0Power + 10, 1000);
                }
            }
            // Formation indexes wrap over game.formations, so they always name a valid formation.
            if (this.cursorIndex == 4) {
                int length = this.game.formations.length;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    team0Formation = (team0Formation - 1 + length) % length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    team0Formation = (team0Formation + 1 + length) % length;
                }
            }
            if (this.cursorIndex == 5) {
                int length = this.game.teams.length;
                int previous = team1Index;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    team1Index = (team1Index - 1 + length) % length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    team1Index = (team1Index + 1 + length) % length;
                }
                if (previous != team1Index) {
                    loadTeamSettings();
                }
            }
            if (this.cursorIndex == 6) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    team1Power = GameController.atLeast(team1Power - 10, 0);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    team1Power = GameController.min(team1Power + 10, 1000);
                }
            }
            if (this.cursorIndex == 7) {
                int length = this.game.formations.length;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    team1Formation = (team1Formation - 1 + length) % length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    team1Formation = (team1Formation + 1 + length) % length;
                }
            }
            // Stadium and ground indexes wrap over their tables.
            if (this.cursorIndex == 8) {
                int length = this.game.stadiums.length;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    stadiumIndex = (stadiumIndex - 1 + length) % length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    stadiumIndex = (stadiumIndex + 1 + length) % length;
                }
            }
            if (this.cursorIndex == 9) {
                int length = StageMap.hudTiles.length;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    groundIndex = (groundIndex - 1 + length) % length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    groundIndex = (groundIndex + 1 + length) % length;
                }
            }
            // Wraps over MatchForm.testStates, which is why testStateIndex can be used as an index
            // when the match starts.
            if (this.cursorIndex == 10) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    testStateIndex = (testStateIndex - 1 + MatchForm.testStates.length) % MatchForm.testStates.length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    testStateIndex = (testStateIndex + 1 + MatchForm.testStates.length) % MatchForm.testStates.length;
                }
            }
            // Rows 11 and 12 set both powers on select. The same select then starts the match
            // below in the same frame, using these values.
            if (this.cursorIndex == 11 && input.isTriggered(InputState.KEY_SELECT)) {
                team0Power = 500;
                team1Power = 500;
            }
            if (this.cursorIndex == 12 && input.isTriggered(InputState.KEY_SELECT)) {
                team0Power = 1000;
                team1Power = 1000;
            }
            // start a test match with the chosen settings
            if (input.isTriggered(InputState.KEY_SELECT)) {
                // Select on any row of this page, row 0 included, starts a test match. Edited
                // powers and formations are written into the teams' score and grade, and the
                // MatchForm home and away statics and board.currentIndex are set before
                // computeShares runs on both teams.
                Member home = this.game.teams[this.team0Index];
                Member away = this.game.teams[team1Index];
                home.score = team0Power;
                away.score = team1Power;
                home.grade = team0Formation;
                away.grade = team1Formation;
                MatchForm.homeTeam = this.team0Index;
                MatchForm.awayTeam = team1Index;
                board.currentIndex = team0Formation;
                // computeShares runs after score and grade are written, so it sees the new values.
                home.computeShares();
                away.computeShares();
                // The match form is opened first. MatchForm.currentState, its board and game
                // references and its mode are then set before the stage is loaded.
                frameLimiter.open(this.game.matchForm);
                MatchForm.currentState = MatchForm.testStates[testStateIndex];
                this.game.matchForm.boardLayout = board;
                this.game.matchForm.game = this.game;
                this.game.matchForm.setMode(MatchForm.testStates[testStateIndex]);
                // Stage setup and field loading run inside a try whose catch is empty. If either
                // throws, the match still starts.
                try {
                    StageMap.setupStageData(stadiumIndex, this.game.stadiums[stadiumIndex].text);
                    this.game.matchForm.loadField();
                } catch (Exception e) {}
                this.game.matchForm.start();
                // The ground choice is applied only after start() has returned.
                StageMap.currentStage = groundIndex;
            }
            if (GameController.isCommandPressed(2)) {
                result = frameLimiter.back();
            }
        } else if (pageIndex == 5) {
            // For character type 14 the preview's lane follows frameNo each frame.
            if (characterIndex == 14) {
                previewUnit.lane = this.frameNo;
            }
            if (input.isPressed(InputState.KEY_UP)) {
                this.cursorIndex = (this.cursorIndex - 1 + 16) % 16;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                this.cursorIndex = (this.cursorIndex + 1 + 16) % 16;
            }
            if (this.cursorIndex == 0) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + 7) % 7;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
            }
            // Left steps down, wrapping below 300 to the last sprite slot, and repeats until a
            // non-null sprite is found. Right wraps back to 300 when it reaches the last slot, so
            // that slot is only reachable by stepping left.
            if (this.cursorIndex == 1) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    do {
                        faceIndex--;
                        if (faceIndex < 300) {
                            faceIndex = this.game.pack3Textures.sprites.length - 1;
                        }
                    } while (this.game.pack3Textures.sprites[faceIndex] == null);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    do {
                        faceIndex++;
                        if (faceIndex >= this.game.pack3Textures.sprites.length - 1) {
                            faceIndex = 300;
                        }
                    } while (this.game.pack3Textures.sprites[faceIndex] == null);
                }
            }
            // Body indexes wrap over 0..99 and skip numbers whose sprite at index + 100 is null.
            if (this.cursorIndex == 2) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    do {
                        bodyIndex--;
                        if (bodyIndex < 0) {
                            bodyIndex = 99;
                        }
                    } while (this.game.pack3Textures.sprites[bodyIndex + 100] == null);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    do {
                        bodyIndex++;
                        if (bodyIndex >= 100) {
                            bodyIndex = 0;
                        }
                    } while (this.game.pack3Textures.sprites[bodyIndex + 100] == null);
                }
            }
            // Seventeen character types, 0..16, matching the table sizes indexed by
            // characterIndex.
            if (this.cursorIndex == 3) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    characterIndex = (characterIndex - 1 + 17) % 17;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    characterIndex = (characterIndex + 1 + 17) % 17;
                }
            }
            if (this.cursorIndex == 4) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    direction = (direction - 1 + 4) % 4;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    direction = (direction + 1 + 4) % 4;
                }
            }
            // The frame is clamped to 0..frameCount - 1 of the character's base sprite. Example: 6
            // frames give a range of 0..5.
            if (this.cursorIndex == 5) {
                int animation = Unit.SPRITE_BASES[characterIndex];
                int frameCount = this.game.pack3Textures.sprites[animation].frameCount();
                if (input.isPressed(InputState.KEY_LEFT)) {
                    this.frameNo = GameController.atLeast(this.frameNo - 1, 0);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    this.frameNo = GameController.min(this.frameNo + 1, frameCount - 1);
                }
            }
            // animeFlag 1 makes drawCharacterPreview ignore frameNo and let the unit pick its own
            // frame.
            if (this.cursorIndex == 6) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    animeFlag = 1 - animeFlag;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    animeFlag = 1 - animeFlag;
                }
            }
            // Rows 7 to 10 edit Unit's static offset tables in place, clamped to -100..100.
            // Changes stay in those tables after the menu closes.
            if (this.cursorIndex == 7) {
                int[] offset = Unit.actionOffsets[characterIndex];
                if (input.isPressed(InputState.KEY_LEFT)) {
                    offset[0] = GameController.atLeast(offset[0] - 1, -100);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    offset[0] = GameController.min(offset[0] + 1, 100);
                }
            }
            if (this.cursorIndex == 8) {
                int[] offset = Unit.actionOffsets[characterIndex];
                if (input.isPressed(InputState.KEY_LEFT)) {
                    offset[1] = GameController.atLeast(offset[1] - 1, -100);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    offset[1] = GameController.min(offset[1] + 1, 100);
                }
            }
            // The head offset being edited is the entry for the current character, direction and
            // frame, so changing any of those switches which entry the row edits.
            if (this.cursorIndex == 9) {
                int[] offset = Unit.actionFrames[characterIndex][direction][this.frameNo];
                if (input.isPressed(InputState.KEY_LEFT)) {
                    offset[0] = GameController.atLeast(offset[0] - 1, -100);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    offset[0] = GameController.min(offset[0] + 1, 100);
                }
            }
            if (this.cursorIndex == 10) {
                int[] offset = Unit.actionFrames[characterIndex][direction][this.frameNo];
                if (input.isPressed(InputState.KEY_LEFT)) {
                    offset[1] = GameController.atLeast(offset[1] - 1, -100);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    offset[1] = GameController.min(offset[1] + 1, 100);
                }
            }
            // Row 11 has no handler. Rows 12, 13 and 15 flip their flag with either key.
            if (this.cursorIndex == 12) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    teamFlag = 1 - teamFlag;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    teamFlag = 1 - teamFlag;
                }
            }
            if (this.cursorIndex == 13) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    ballFlag = 1 - ballFlag;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    ballFlag = 1 - ballFlag;
                }
            }
            if (this.cursorIndex == 14) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    effectIndex = (effectIndex - 1 + Unit.effects.length) % Unit.effects.length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    effectIndex = (effectIndex + 1 + Unit.effects.length) % Unit.effects.length;
                }
            }
            if (this.cursorIndex == 15) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    shadowFlag = 1 - shadowFlag;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    shadowFlag = 1 - shadowFlag;
                }
            }
            // Re-clamps frameNo after any change of character. Example: frame 7 with a new
            // character of 4 frames becomes 3.
            int animation = Unit.SPRITE_BASES[characterIndex];
            if (this.frameNo >= this.game.pack3Textures.sprites[animation].frameCount()) {
                this.frameNo = this.game.pack3Textures.sprites[animation].frameCount() - 1;
            }
            if (GameController.isCommandPressed(2)) {
                result = frameLimiter.back();
            }
        } else if (pageIndex == 6) {
            // Page 6 has three rows, matching drawGameParamPage.
            if (input.isPressed(InputState.KEY_UP)) {
                this.cursorIndex = (this.cursorIndex - 1 + 3) % 3;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                this.cursorIndex = (this.cursorIndex + 1 + 3) % 3;
            }
            if (this.cursorIndex == 0) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + 7) % 7;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    pageIndex = (pageIndex + 1) % 7;
                }
            }
            // displayHeight is clamped to 0..2, and a change asks the main form to redraw.
            if (this.cursorIndex == 1) {
                int previous = board.displayHeight;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    board.displayHeight = GameController.atLeast(board.displayHeight - 1, 0);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    board.displayHeight = GameController.min(board.displayHeight + 1, 2);
                }
                if (previous != board.displayHeight) {
                    this.game.mainForm.requestRedraw();
                }
            }
            // actionCount is clamped to 1..2, and a change refreshes the town map before redrawing
            // the main form.
            if (this.cursorIndex == 2) {
                int previous = board.actionCount;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    board.actionCount = GameController.atLeast(board.actionCount - 1, 1);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    board.actionCount = GameController.min(board.actionCount + 1, 2);
                }
                if (previous != board.actionCount) {
                    this.game.townMap.refresh();
                    this.game.mainForm.requestRedraw();
                }
            }
            // Select on any row leaves this page through back(), including on row 0, where it has
            // also advanced pageIndex.
            if (input.isTriggered(InputState.KEY_SELECT)) {
                result = frameLimiter.back();
            } else {
                if (GameController.isCommandPressed(2)) {
                    result = frameLimiter.back();
                }
            }
        }
        return result;
    }

    /**
     * Previews the StageMap goal pieces for the chosen side. Each piece is queued as a sprite
     * record at the anchor plus its offset, and the batch is drawn once at the end.
     */
    private void drawFieldGoals(Graphics gfx) {
        // Starts the sprite batch that flushSprites draws at the end of this method.
        game.beginSprites();
        goalPos[0] = 120;
        goalPos[1] = 160;
        if (goalSide == 0) {
            for (int i = 0; i < StageMap.leftGoalOffsets.length; i++) {
                // Left pieces are shifted by (-13, +17) and right pieces by (+12, +1). Depth is
                // the frame's third value plus the piece's screen y. Example: offset (10, -5) with
                // frame depth 3 gives x 117, y 172 and depth 175.
                int ox = goalPos[0] + StageMap.leftGoalOffsets[i][0] - 13;
                int oy = goalPos[1] + StageMap.leftGoalOffsets[i][1] + 17;
                int depth = StageMap.leftGoalFrames[i][2] + (goalPos[1] + StageMap.leftGoalOffsets[i][1] + 17);
                game.addRecord(8, 0, depth, StageMap.leftGoalFrames[i][0], StageMap.leftGoalFrames[i][1], 0, ox, oy, 0);
                // The selected piece gets a yellow box the size of its image, centered on x with
                // its bottom edge at y.
                if (i == goalPointIndex) {
                    ImageBuffer img = game.pack3Textures.images[StageMap.leftGoalFrames[i][0]];
                    gfx.setColor(Graphics.rgb(255, 255, 0));
                    gfx.drawRect(ox - img.getWidth() / 2, oy - img.getHeight(), img.getWidth(), img.getHeight());
                }
            }
        }
        if (goalSide == 1) {
            for (int i = 0; i < StageMap.rightGoalOffsets.length; i++) {
                int ox = goalPos[0] + StageMap.rightGoalOffsets[i][0] + 12;
                int oy = goalPos[1] + StageMap.rightGoalOffsets[i][1] + 1;
                int depth = StageMap.rightGoalFrames[i][2] + (goalPos[1] + StageMap.rightGoalOffsets[i][1] + 1);
                game.addRecord(8, 0, depth, StageMap.rightGoalFrames[i][0], StageMap.rightGoalFrames[i][1], 0, ox, oy, 0);
                if (i == goalPointIndex) {
                    ImageBuffer img = game.pack3Textures.images[StageMap.leftGoalFrames[i][0]];
                    gfx.setColor(Graphics.rgb(255, 255, 0));
                    gfx.drawRect(ox - img.getWidth() / 2, oy - img.getHeight(), img.getWidth(), img.getHeight());
                }
            }
        }
        // The batch is flushed after the boxes have been drawn, so the sprites paint over them.
        game.flushSprites(gfx);
    }

    /**
     * Input for mode 2. It returns the result of back() or canEnter() when a row leaves or opens
     * another form, and true otherwise. update() discards the value.
     */
    private boolean updateHistoryPage() {
        if (pageIndex == 0) {
            if (input.isPressed(InputState.KEY_UP)) {
                cursorIndex = (cursorIndex - 1 + 2) % 2;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                cursorIndex = (cursorIndex + 1 + 2) % 2;
            }
            if (cursorIndex == 0) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + 6) % 6;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1) % 6;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    pageIndex = (pageIndex + 1) % 6;
                }
            }
            // Wraps over board.formationSlots' length, so drawHistoryPage always gets a valid
            // record.
            if (cursorIndex == 1) {
                int length = board.formationSlots.length;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    checkYearIndex = (checkYearIndex - 1 + length) % length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    checkYearIndex = (checkYearIndex + 1 + length) % length;
                }
            }
            if (GameController.isCommandPressed(2)) {
                return frameLimiter.back();
            }
        } else if (pageIndex == 1) {
            if (input.isPressed(InputState.KEY_LEFT)) {
                pageIndex = (pageIndex - 1 + 6) % 6;
            }
            if (input.isPressed(InputState.KEY_RIGHT)) {
                pageIndex = (pageIndex + 1) % 6;
            }
            if (input.isTriggered(InputState.KEY_SELECT)) {
                pageIndex = (pageIndex + 1) % 6;
            }
            // positions = max(size - 12, 1) scroll positions. Example: 20 results give 8, so
            // offsets 0..7 with the last view showing results 7..19. With 13 or fewer results
            // there is one position and the list does not move.
            int positions = GameController.atLeast(board.log.size() - 13 + 1, 1);
            if (input.isPressed(InputState.KEY_UP)) {
                scrollOffset = (scrollOffset - 1 + positions) % positions;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                scrollOffset = (scrollOffset + 1) % positions;
            }
            if (GameController.isCommandPressed(2)) {
                return frameLimiter.back();
            }
        } else if (pageIndex == 2) {
            if (input.isPressed(InputState.KEY_UP)) {
                cursorIndex = (cursorIndex - 1 + 15) % 15;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                cursorIndex = (cursorIndex + 1 + 15) % 15;
            }
            if (cursorIndex == 0) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + 6) % 6;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1) % 6;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    pageIndex = (pageIndex + 1) % 6;
                }
            }
            // Row 1 only goes back. The other rows each open a different form or dialog on select.
            if (cursorIndex == 1 && input.isTriggered(InputState.KEY_SELECT)) {
                return frameLimiter.back();
            }
            if (cursorIndex == 2 && input.isTriggered(InputState.KEY_SELECT)) {
                // canEnter receives the new SubForm and its result is returned at once, so no
                // other row is handled that frame.
                return canEnter(new SubForm(26));
            }
            if (cursorIndex == 3 && input.isTriggered(InputState.KEY_SELECT)) {
                // Resets the camera to Level.cameraStart and to mode 0 before opening the main
                // form, so it starts from a known view.
                GameCamera.cameraPos.x = Level.cameraStart[0];
                GameCamera.cameraPos.y = Level.cameraStart[1];
                this.game.camera.setMode(0);
                frameLimiter.open(this.game.mainForm);
            }
            if (cursorIndex == 4 && input.isTriggered(InputState.KEY_SELECT)) {
                frameLimiter.open(this.game.titleForm);
            }
            if (cursorIndex == 5) {
                input.isTriggered(InputState.KEY_SELECT);
            }
            // Goes back first, then enters the sub-form.
            if (cursorIndex == 6 && input.isTriggered(InputState.KEY_SELECT)) {
                frameLimiter.back();
                return canEnter(new SubForm(37));
            }
            if (cursorIndex == 7 && input.isTriggered(InputState.KEY_SELECT)) {
                return canEnter(new SubForm(39));
            }
            if (cursorIndex == 8 && input.isTriggered(InputState.KEY_SELECT)) {
                return canEnter(new SubForm(50));
            }
            if (cursorIndex == 9 && input.isTriggered(InputState.KEY_SELECT)) {
                return canEnter(new SubForm(53));
            }
            if (cursorIndex == 10 && input.isTriggered(InputState.KEY_SELECT)) {
                return canEnter(new SubForm(29));
            }
            if (cursorIndex == 11 && input.isTriggered(InputState.KEY_SELECT)) {
                frameLimiter.open(this.game.matchForm);
            }
            // Rows 12 to 14 open the match form and set MatchForm.currentState to 9, 10 or 14.
            // setMode is called only once the form has a game reference.
            if (cursorIndex == 12 && input.isTriggered(InputState.KEY_SELECT)) {
                frameLimiter.open(this.game.matchForm);
                MatchForm.currentState = 9;
                if (this.game.matchForm.game != null) {
                    this.game.matchForm.setMode(9);
                }
            }
            if (cursorIndex == 13 && input.isTriggered(InputState.KEY_SELECT)) {
                frameLimiter.open(this.game.matchForm);
                MatchForm.currentState = 10;
                if (this.game.matchForm.game != null) {
                    this.game.matchForm.setMode(10);
                }
            }
            if (cursorIndex == 14 && input.isTriggered(InputState.KEY_SELECT)) {
                frameLimiter.open(this.game.matchForm);
                MatchForm.currentState = 14;
                if (this.game.matchForm.game != null) {
                    this.game.matchForm.setMode(14);
                }
            }
            if (GameController.isCommandPressed(2)) {
                return frameLimiter.back();
            }
        } else if (pageIndex == 3) {
            if (input.isPressed(InputState.KEY_UP)) {
                cursorIndex = (cursorIndex - 1 + 11) % 11;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                cursorIndex = (cursorIndex + 1 + 11) % 11;
            }
            if (cursorIndex == 0) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + 6) % 6;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1) % 6;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    pageIndex = (pageIndex + 1) % 6;
                }
            }
            if (cursorIndex == 1 && input.isTriggered(InputState.KEY_SELECT)) {
                return canEnter(new SubForm(38));
            }
            // Row 2 cycles the scene, and select goes back, then enters SubForm(69) with the scene
            // index as its countdown.
            if (cursorIndex == 2) {
                int length = SubForm.sceneNames.length;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    sceneIndex = (sceneIndex - 1 + length) % length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    sceneIndex = (sceneIndex + 1) % length;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    frameLimiter.back();
                    SubForm scene = new SubForm(69);
                    scene.countdown = sceneIndex;
                    return canEnter(scene);
                }
            }
            // Rows 3 and 4 go back, then open dialogs 1 and 2 with no extra arguments.
            if (cursorIndex == 3 && input.isTriggered(InputState.KEY_SELECT)) {
                frameLimiter.back();
                this.game.openDialog(1, null, null);
            }
            if (cursorIndex == 4 && input.isTriggered(InputState.KEY_SELECT)) {
                frameLimiter.back();
                this.game.openDialog(2, null, null);
            }
            if (cursorIndex == 5 && input.isTriggered(InputState.KEY_SELECT)) {
                return canEnter(new SubForm(71));
            }
            if (cursorIndex == 6 && input.isTriggered(InputState.KEY_SELECT)) {
                return canEnter(new SubForm(52));
            }
            if (cursorIndex == 7 && input.isTriggered(InputState.KEY_SELECT)) {
                return canEnter(new SubForm(72));
            }
            // Opens dialog 110 with team 0's key and the card count joined by a tab, then requests
            // a redraw.
            if (cursorIndex == 8 && input.isTriggered(InputState.KEY_SELECT)) {
                Member team = this.game.teams[0];
                this.game.openDialog(110, team.key + "\t" + board.cards.size(), null);
                redraw();
            }
            // SubForm(64) is opened with its level set to 5 first.
            if (cursorIndex == 9 && input.isTriggered(InputState.KEY_SELECT)) {
                SubForm scene = new SubForm(64);
                scene.level = 5;
                return canEnter(scene);
            }
            if (cursorIndex == 10 && input.isTriggered(InputState.KEY_SELECT)) {
                return canEnter(new SubForm(74));
            }
            if (GameController.isCommandPressed(2)) {
                return frameLimiter.back();
            }
        } else if (pageIndex == 4) {
            if (input.isPressed(InputState.KEY_UP)) {
                cursorIndex = (cursorIndex - 1 + 2) % 2;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                cursorIndex = (cursorIndex + 1 + 2) % 2;
            }
            if (cursorIndex == 0) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + 6) % 6;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1) % 6;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    pageIndex = (pageIndex + 1) % 6;
                }
            }
            // Row 1 cycles the fan bonus. Select prepares a match tailored to the bonus's
            // category, then opens the match form.
            if (cursorIndex == 1) {
                int length = this.game.fanBonuses.length;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    fanBonusIndex = (fanBonusIndex - 1 + length) % length;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    fanBonusIndex = (fanBonusIndex + 1) % length;
                }
                // set up a test match for the selected fan bonus
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    // Redraws before the setup below.
                    redraw();
                    Upgrade bonus = this.game.fanBonuses[fanBonusIndex];
                    // Fixes the test teams to game.teams[0] and [1].
                    board.battle.selectedUnits[0] = 0;
                    board.battle.selectedUnits[1] = 1;
                    Member home = this.game.teams[board.battle.selectedUnits[0]];
                    Member away = this.game.teams[board.battle.selectedUnits[1]];
                    // Category 0 sets levels 5/0 and gives the away team subcategory * 100 + 50
                    // power, so subcategory 2 gives 250. Category 1 mirrors this with levels 0/5
                    // and the power on the home team.
                    if (bonus.category == 0) {
                        bonusLevels[0] = 5;
                        bonusLevels[1] = 0;
                        home.score = 0;
                        away.score = bonus.subcategory * 100 + 50;
                    }
                    // Category 13 sets both levels to 1 and gives 150 power to the away side for
                    // subcategory 0, or to the home side for subcategory 1.
                    if (bonus.category == 13 && bonus.subcategory == 0) {
                        bonusLevels[0] = 1;
                        bonusLevels[1] = 1;
                        home.score = 0;
                        away.score = 150;
                    }
                    if (bonus.category == 13 && bonus.subcategory == 1) {
                        bonusLevels[0] = 1;
                        bonusLevels[1] = 1;
                        home.score = 150;
                        away.score = 0;
                    }
                    if (bonus.category == 1) {
                        bonusLevels[0] = 0;
                        bonusLevels[1] = 5;
                        home.score = bonus.subcategory * 100 + 50;
                        away.score = 0;
                    }
                    // Category 2 stores the bonus target id as board.outcomeCode. Category 15 only
                    // sets the levels, and category 4 sets both to 5.
                    if (bonus.category == 2) {
                        bonusLevels[0] = 5;
                        bonusLevels[1] = 0;
                        board.outcomeCode = bonus.targetId;
                    }
                    if (bonus.category == 15) {
                        bonusLevels[0] = 5;
                        bonusLevels[1] = 0;
                    }
                    if (bonus.category == 4) {
                        bonusLevels[0] = 5;
                        bonusLevels[1] = 5;
                    }
                    // Categories 5 to 8 all use board card 7, so board.cards must hold at least
                    // eight entries for them.
                    if (bonus.category == 5) {
                        Player player = (Player) board.cards.elementAt(7);
                        extraValues.addElement(new Integer(player.id));
                        extraValues.addElement(new Integer(player.id));
                        extraValues.addElement(new Integer(player.id));
                    }
                    // Categories 6, 7 and 8 copy the bonus target id into that card's condition,
                    // mood or statusC.
                    if (bonus.category == 6) {
                        ((Player) board.cards.elementAt(7)).condition = bonus.targetId;
                    }
                    if (bonus.category == 7) {
                        ((Player) board.cards.elementAt(7)).mood = bonus.targetId;
                    }
                    if (bonus.category == 8) {
                        ((Player) board.cards.elementAt(7)).statusC = bonus.targetId;
                    }
                    // Category 11 sets the current supervisor's fatigue, and category 12 sets
                    // board.coins, both from the target id.
                    if (bonus.category == 11) {
                        this.game.supervisors[board.supervisorIndex].fatigue = bonus.targetId;
                    }
                    if (bonus.category == 12) {
                        board.coins = bonus.targetId;
                    }
                    // The match form opens in state 9, with setMode(9) called only if the form
                    // already has a game.
                    frameLimiter.open(this.game.matchForm);
                    board.battle.unitPositions[0] = bonusLevels[0];
                    board.battle.unitPositions[1] = bonusLevels[1];
                    MatchForm.currentState = 9;
                    if (this.game.matchForm.game != null) {
                        this.game.matchForm.setMode(9);
                    }
                    // The levels are written again after setMode, so unitPositions end up holding
                    // bonusLevels whatever setMode does to them.
                    board.battle.unitPositions[0] = bonusLevels[0];
                    board.battle.unitPositions[1] = bonusLevels[1];
                }
            }
            if (GameController.isCommandPressed(2)) {
                return frameLimiter.back();
            }
        } else if (pageIndex == 5) {
            // With one row, (c ± 1 + 1) % 1 is always 0, so the cursor stays on the page switcher.
            if (input.isPressed(InputState.KEY_UP)) {
                cursorIndex = (cursorIndex - 1 + 1) % 1;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                cursorIndex = (cursorIndex + 1 + 1) % 1;
            }
            if (cursorIndex == 0) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + 6) % 6;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1) % 6;
                }
                if (input.isTriggered(InputState.KEY_SELECT)) {
                    pageIndex = (pageIndex + 1) % 6;
                }
            }
            if (GameController.isCommandPressed(2)) {
                return frameLimiter.back();
            }
        }
        // Reached only when no row returned earlier.
        return true;
    }

    /**
     * Same as drawFieldGoals but reads the Level goal tables. Page 9 uses it in place of
     * StageMap's.
     */
    private void drawLevelGoals(Graphics gfx) {
        game.beginSprites();
        goalPos[0] = 120;
        goalPos[1] = 160;
        if (goalSide == 0) {
            for (int i = 0; i < Level.leftGoalOffsets.length; i++) {
                int ox = goalPos[0] + Level.leftGoalOffsets[i][0] - 13;
                int oy = goalPos[1] + Level.leftGoalOffsets[i][1] + 17;
                int depth = Level.leftGoalFrames[i][2] + (goalPos[1] + Level.leftGoalOffsets[i][1] + 17);
                game.addRecord(8, 0, depth, Level.leftGoalFrames[i][0], Level.leftGoalFrames[i][1], 0, ox, oy, 0);
                if (i == goalPointIndex) {
                    ImageBuffer img = game.pack3Textures.images[Level.leftGoalFrames[i][0]];
                    gfx.setColor(Graphics.rgb(255, 255, 0));
                    gfx.drawRect(ox - img.getWidth() / 2, oy - img.getHeight(), img.getWidth(), img.getHeight());
                }
            }
        }
        if (goalSide == 1) {
            for (int i = 0; i < Level.rightGoalOffsets.length; i++) {
                int ox = goalPos[0] + Level.rightGoalOffsets[i][0] + 12;
                int oy = goalPos[1] + Level.rightGoalOffsets[i][1] + 1;
                int depth = Level.rightGoalFrames[i][2] + (goalPos[1] + Level.rightGoalOffsets[i][1] + 1);
                game.addRecord(8, 0, depth, Level.rightGoalFrames[i][0], Level.rightGoalFrames[i][1], 0, ox, oy, 0);
                if (i == goalPointIndex) {
                    ImageBuffer img = game.pack3Textures.images[Level.leftGoalFrames[i][0]];
                    gfx.setColor(Graphics.rgb(255, 255, 0));
                    gfx.drawRect(ox - img.getWidth() / 2, oy - img.getHeight(), img.getWidth(), img.getHeight());
                }
            }
        }
        game.flushSprites(gfx);
    }

    /**
     * Copies each selected team's score into its power and its grade into its formation.
     * initialize and any team change on page 4 call it.
     */
    private void loadTeamSettings() {
        Member team0 = game.teams[team0Index];
        Member team1 = game.teams[team1Index];
        team0Power = team0.score;
        team1Power = team1.score;
        team0Formation = team0.grade;
        team1Formation = team1.grade;
    }

    /**
     * Returns 0 for every id and fallback.
     */
    @Override
    public final int getValue(int id, int fallback) {
        return 0;
    }

    /**
     * Clears the 240 x 240 screen, then draws the page set of the current screenMode. Mode 0's
     * twelve pages are built inline.
     */
    @Override
    public final void draw(Graphics gfx) {
        gfx.setColor(Graphics.rgb(0, 0, 0));
        gfx.fillRect(0.0F, 0.0F, 240.0F, 240.0F);
        // Mode 0 page 0 has 4 rows, matching the wrap count in update().
        if (screenMode == 0) {
            gfx.setColor(Graphics.rgb(0, 0, 0));
            gfx.fillRect(0.0F, 0.0F, 240.0F, 240.0F);
            if (pageIndex == 0) {
                // Nine names in kindIndex order, the same order drawInfluenceMap uses to pick the
                // map.
                String[] kindNames = {"new_offence", "new_deffence", "new_offence_Pass", "passer2", "freerun2",
                        "\u5b88\u5099\u7528", "\u30eb\u30fc\u30ba\u30dc\u30fc\u30eb\u7528",
                        "\u30d1\u30c3\u30b5\u30fc\u7528", "\u5473\u65b9\u30d5\u30ea\u30fc\u30e9\u30f3\u7528"};
                String[][] menuItemsStr = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"\u30c1\u30fc\u30e0", "" + DebugScreen.teamSide}, {"\u7a2e\u985e", "" + kindNames[kindIndex]},
                        {"\u67a0" + circleLabels[frameOption], ""}};
                // An exception while drawing the map is swallowed, so the menu rows still draw
                // when no match data is available, for example when board.groups is null, which
                // other code here checks for.
                try {
                    drawInfluenceMap(gfx);
                } catch (Exception e) {}
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < menuItemsStr.length; i++) {
                    gfx.drawString(menuItemsStr[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(menuItemsStr[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
            } else if (pageIndex == 1) {
                // One row per UnitAi flag plus the header. update wraps the cursor over
                // flags.length + 1.
                String[][] itemList = new String[UnitAi.flags.length + 1][];
                itemList[0] = new String[2];
                itemList[0][0] = "<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ";
                itemList[0][1] = "\u3000\u3000\u3000\u3000";
                for (int i = 0; i < UnitAi.flags.length; i++) {
                    itemList[i + 1] = new String[2];
                    itemList[i + 1][0] = UnitAi.flagNames[i];
                    itemList[i + 1][1] = "\u3000\u3000\u3000\u3000" + UnitAi.flags[i];
                }
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
            } else if (pageIndex == 2) {
                // Fills one text per unit of the current team for the chosen item. Item 4 builds a
                // 20-character string with flag 1 << 0 first, '1' where BitFlags.has reports the
                // flag.
                for (int i = 0; i < board.groups[currentTeam].units.length; i++) {
                    try {
                        Unit player = board.groups[currentTeam].units[i];
                        if (checkItemIndex == 0) {
                            this.statValues[i] = "" + player.attackPower;
                        }
                        if (checkItemIndex == 1) {
                            this.statValues[i] = "" + player.sortKey;
                        }
                        if (checkItemIndex == 2) {
                            this.statValues[i] = player.tile[0] + ", " + player.tile[1];
                        }
                        if (checkItemIndex == 3) {
                            this.statValues[i] = (int) player.worldPos.x + ", " + (int) player.worldPos.z;
                        }
                        if (checkItemIndex == 4) {
                            this.statValues[i] = "";
                            for (int bit = 0; bit < 20; bit++) {
                                if (BitFlags.has(player.stateFlags, 1 << bit)) {
                                    statValues[i] += "1";
                                } else {
                                    statValues[i] += "0";
                                }
                            }
                        }
                        // Each unit's read is in its own try, so a failure leaves that slot's
                        // earlier text and the loop continues.
                        if (checkItemIndex == 5) {
                            this.statValues[i] = "" + player.behaviorState;
                        }
                    } catch (Exception e) {}
                }
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"\u30c1\u30fc\u30e0", "\u3000\u3000\u3000" + currentTeam},
                        {"\u30c1\u30a7\u30c3\u30af\u9805\u76ee", "\u3000\u3000\u3000" + UnitAi.checkItemNames[checkItemIndex]},
                        {"player : 0", "\u3000\u3000\u3000"}, {"player : 1", "\u3000\u3000\u3000"},
                        {"player : 2", "\u3000\u3000\u3000"}, {"player : 3", "\u3000\u3000\u3000"},
                        {"player : 4", "\u3000\u3000\u3000"}, {"player : 5", "\u3000\u3000\u3000"},
                        {"player : 6", "\u3000\u3000\u3000"}, {"player : 7", "\u3000\u3000\u3000"},
                        {"player : 8", "\u3000\u3000\u3000"}, {"player : 9", "\u3000\u3000\u3000"},
                        {"player :10", "\u3000\u3000\u3000"}};
                // Copies the eleven texts into rows 3..13. Slots never filled stay null and are
                // shown as such.
                for (int m = 0; m < 11; m++) {
                    try {
                        itemList[3 + m][1] = "\u3000\u3000\u3000" + this.statValues[m];
                    } catch (Exception e) {}
                }
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
            } else if (pageIndex == 3) {
                // Shows the board size in cells and the pitch map's zoomScale. Rows 3 to 5 choose
                // a camera mode in update.
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"\u6a2a\u30de\u30c3\u30d7\u30c1\u30c3\u30d7\u6570", "\u3000\u3000\u3000" + StageMap.boardWidth},
                        {"\u7e26\u30de\u30c3\u30d7\u30c1\u30c3\u30d7\u6570", "\u3000\u3000\u3000" + StageMap.boardHeight},
                        {"\uff76\uff92\uff97\uff93\uff70\uff84\uff9e:\u624b\u52d5(\uff83\uff9e\uff8c\uff6b\uff99\uff84)",
                        "\u3000\u3000\u3000\u6c7a\u5b9a"},
                        {"\uff76\uff92\uff97\uff93\uff70\uff84\uff9e:\u30dc\u30fc\u30eb\u4e2d\u5fc3",
                        "\u3000\u3000\u3000\u6c7a\u5b9a"},
                        {"\uff76\uff92\uff97\uff93\uff70\uff84\uff9e:\u81ea\u52d5\u79fb\u52d5",
                        "\u3000\u3000\u3000\u6c7a\u5b9a"},
                        {"\u30b4\u30fc\u30eb\u30d0\u30c3\u30af\u30cd\u30c3\u30c8\u6570", "\u3000\u3000\u3000" + game.pitchMap.zoomScale}};
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
            } else if (pageIndex == 4) {
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"\u30c1\u30fc\u30e0", "" + DebugScreen.teamSide}, {"p_id", "" + playerIndex}};
                // Draws the team area and players before the rows, so the text sits on top.
                drawFormationArea(gfx, DebugScreen.teamSide, playerIndex);
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
            } else if (pageIndex == 5) {
                // board.cursorX is shown plus one. Select on row 1 calls board.advance().
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"\u30ea\u30fc\u30b0\u66f4\u65b0", "\u3000\u3000\u3000\u7b2c" + (board.cursorX + 1) + "\u7bc0"},
                        {"\u30c1\u30fc\u30e0\u6570", "\u3000\u3000\u3000" + board.teamCount}};
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
            } else if (pageIndex == 6) {
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"team0_tearnCharge", "\u3000\u3000\u3000" + board.groups[0].turnCharge},
                        {"team1_tearnCharge", "\u3000\u3000\u3000" + board.groups[1].turnCharge}};
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
            } else if (pageIndex == 7) {
                // Scores are read from the teams named by board.battle.selectedUnits, which rows 2
                // and 3 edit in steps of 100.
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"\u8a66\u5408\u30b7\u30fc\u30f3(\u6c7a\u5b9a)", "\u3000\u3000\u3000"},
                        {"\u6226\u529b\u5024_\u5473\u65b9", "\u3000\u3000\u3000" + this.game.teams[board.battle.selectedUnits[0]].score},
                        {"\u6226\u529b\u5024_\u6575", "\u3000\u3000\u3000" + this.game.teams[board.battle.selectedUnits[1]].score},
                        {"\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9d_\u5473\u65b9", "\u3000\u3000\u3000"},
                        {"\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9d_\u6575", "\u3000\u3000\u3000"}};
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
            } else if (pageIndex == 8) {
                // Shows the chosen StageMap goal piece's offsets and depth, then draws all pieces
                // of that side.
                int[] zahyo = null;
                if (goalSide == 0) {
                    zahyo = StageMap.leftGoalOffsets[goalPointIndex];
                }
                if (goalSide == 1) {
                    zahyo = StageMap.rightGoalOffsets[goalPointIndex];
                }
                int depth = 0;
                if (goalSide == 0) {
                    depth = StageMap.leftGoalFrames[goalPointIndex][2];
                }
                if (goalSide == 1) {
                    depth = StageMap.rightGoalFrames[goalPointIndex][2];
                }
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"GOAL", "\u3000\u3000\u3000" + goalSide}, {"GOAL_INDEX", "\u3000\u3000\u3000" + StageMap.goalIndices[goalPointIndex]},
                        {"OX", "\u3000\u3000\u3000" + zahyo[0]}, {"OY", "\u3000\u3000\u3000" + zahyo[1]},
                        {"depth", "\u3000\u3000\u3000" + depth}};
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
                // Drawn after the rows so the goal sprites are on top.
                drawFieldGoals(gfx);
            } else if (pageIndex == 9) {
                // Same as page 8 but for Level's tables. update resets goalPointIndex when it
                // exceeds Level's table length.
                int[] zahyo = null;
                if (goalSide == 0) {
                    zahyo = Level.leftGoalOffsets[goalPointIndex];
                }
                if (goalSide == 1) {
                    zahyo = Level.rightGoalOffsets[goalPointIndex];
                }
                int depth = 0;
                if (goalSide == 0) {
                    depth = Level.leftGoalFrames[goalPointIndex][2];
                }
                if (goalSide == 1) {
                    depth = Level.rightGoalFrames[goalPointIndex][2];
                }
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"GOAL", "\u3000\u3000\u3000" + goalSide}, {"GOAL_INDEX", "\u3000\u3000\u3000" + Level.goalIndices[goalPointIndex]},
                        {"OX", "\u3000\u3000\u3000" + zahyo[0]}, {"OY", "\u3000\u3000\u3000" + zahyo[1]},
                        {"depth", "\u3000\u3000\u3000" + depth}};
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
                drawLevelGoals(gfx);
            } else if (pageIndex == 10) {
                // The stringTable entry is cut at its first tab, and that text fills both the
                // dialog row and the notice row.
                String text = TextUtil.split(GameController.stringTable[dialogIndex], "\t")[0];
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"\u8ca0\u8377\u30c1\u30a7\u30c3\u30af", "\u3000\u3000\u3000" + onOffLabels[loadCheck]},
                        {"\uff26\uff30\uff33\u8868\u793a", "\u3000\u3000\u3000" + onOffLabels[BoardLayout.showFps]},
                        {"\u65b0\u805e\u30c1\u30a7\u30c3\u30af", "\u3000\u3000" + (newsIndex + 1) + ":" + game.newsTitles[newsIndex]},
                        {"\u4f1a\u8a71\u6587\u30c1\u30a7\u30c3\u30af", "\u3000\u3000" + (dialogIndex + 1) + ":" + text},
                        {"\uff72\uff8d\uff9e\uff9d\uff84\uff92\uff6f\uff7e\uff70\uff7c\uff9e\uff81\uff6a\uff6f\uff78",
                        "\u3000\u3000" + (noticeIndex + 1) + ":" + text},
                        {"\uff8e\uff9f\uff6f\uff8c\uff9f\uff71\uff6f\uff8c\uff9f\uff81\uff6a\uff6f\uff78",
                        "\u3000\u3000" + (popupIndex + 1) + ":" + BoardLayout.messageTemplates[popupIndex]},
                        {"\u30b2\u30fc\u30e0\u8981\u7d20open", "\u3000\u3000" + onOffLabels[openGameElements]},
                        {"\u7d66\u6599MAX", "\u3000\u3000" + onOffLabels[BoardLayout.salaryMax]}};
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
            } else if (pageIndex == 11) {
                // Lists world x, y and z of unit slots 0..10 of the current team.
                UnitAi group = board.groups[currentTeam];
                String[][] itemList = {{"<< \u6b21\u306e\u30da\u30fc\u30b8\u3078" + pageIndex + " >> ", "\u3000\u3000\u3000\u3000"},
                        {"\u30c1\u30fc\u30e0", "\u3000\u3000\u3000" + currentTeam},
                        {"player : 0", group.units[0].worldPos.x + "," + group.units[0].worldPos.y + "," + group.units[0].worldPos.z},
                        {"player : 1", group.units[1].worldPos.x + "," + group.units[1].worldPos.y + "," + group.units[1].worldPos.z},
                        {"player : 2", group.units[2].worldPos.x + "," + group.units[2].worldPos.y + "," + group.units[2].worldPos.z},
                        {"player : 3", group.units[3].worldPos.x + "," + group.units[3].worldPos.y + "," + group.units[3].worldPos.z},
                        {"player : 4", group.units[4].worldPos.x + "," + group.units[4].worldPos.y + "," + group.units[4].worldPos.z},
                        {"player : 5", group.units[5].worldPos.x + "," + group.units[5].worldPos.y + "," + group.units[5].worldPos.z},
                        {"player : 6", group.units[6].worldPos.x + "," + group.units[6].worldPos.y + "," + group.units[6].worldPos.z},
                        {"player : 7", group.units[7].worldPos.x + "," + group.units[7].worldPos.y + "," + group.units[7].worldPos.z},
                        {"player : 8", group.units[8].worldPos.x + "," + group.units[8].worldPos.y + "," + group.units[8].worldPos.z},
                        {"player : 9", group.units[9].worldPos.x + "," + group.units[9].worldPos.y + "," + group.units[9].worldPos.z},
                        {"player :10", group.units[10].worldPos.x + "," + group.units[10].worldPos.y + "," + group.units[10].worldPos.z}};
                gfx.setColor(Graphics.rgb(255, 255, 255));
                for (int i = 0; i < itemList.length; i++) {
                    gfx.drawString(itemList[i][0], 20.0F, i * 14 + 10);
                    gfx.drawString(itemList[i][1], 120.0F, i * 14 + 10);
                    if (cursorIndex == i) {
                        gfx.drawString("\u25cb", 5.0F, i * 14 + 10);
                    }
                }
            }
        } else if (screenMode == 1) {
            drawGameParamPage(gfx);
        } else if (screenMode == 2) {
            drawHistoryPage(gfx);
        }
    }

    /**
     * Must run before update and draw. Order matters: the board is fetched before loadTeamSettings
     * and the sound seeding, and pageIndex is set last.
     */
    @Override
    public final boolean initialize() throws IOException {
        // Base-class setup runs first so the game references used below are ready.
        super.initialize();
        board = BoardLayout.getInstance();
        // The drawing origin comes from viewport entries 0 and 2.
        setOrigin(GameController.viewport[0], GameController.viewport[2]);
        screenMode = 0;
        rectPoints = new Vector3[4];
        for (int i = 0; i < rectPoints.length; i++) {
            rectPoints[i] = new Vector3();
        }
        // gridPoints gets four corners of {x, y}, matching the four rectPoints.
        int[] size = {4, 2};
        gridPoints = new int[size[0]][size[1]];
        // Starts the test-match values from the current teams.
        loadTeamSettings();
        bgmVolume = game.currentState.values[3];
        seVolume = game.currentState.values[4];
        // Reverses the + 8 that the sound page adds, so the kick rows start at the sounds
        // ShotController currently uses.
        kickSoundIndices[0] = ShotController.actionsByKind[0] - 8;
        kickSoundIndices[1] = ShotController.actionsByKind[2] - 8;
        kickSoundIndices[2] = ShotController.actionsByKind[3] - 8;
        kickSoundIndices[3] = ShotController.actionsByKind[5] - 8;
        kickSoundIndices[4] = ShotController.kickAction - 8;
        // The menu opens on mode 0 page 10. Changing mode resets the page to 0.
        pageIndex = 10;
        return true;
    }

    /**
     * No events are handled.
     */
    @Override
    public final void onEvent(int id, int param) {}

    // Up and down move the cursor, left and right change the value, select confirms
    @Override
    public final boolean update() {
        // Scratch for the depth edits on pages 8 and 9.
        int value = 0;
        // Wraps to 0 before it could overflow. Only the blink in drawInfluenceMap reads it.
        this.frameCounter = (this.frameCounter + 1) % Integer.MAX_VALUE;
        // Code 1 cycles modes 0 → 1 → 2 → 0 and resets page and cursor, since page counts differ
        // per mode.
        if (input.isTriggered(1)) {
            screenMode = (screenMode + 1) % 3;
            pageIndex = 0;
            this.cursorIndex = 0;
        }
        if (screenMode == 0) {
            // Mode 0 has twelve pages, so row 0 wraps pageIndex over 12.
            if (pageIndex == 0) {
                if (input.isPressed(InputState.KEY_UP)) {
                    this.cursorIndex = (this.cursorIndex - 1 + 4) % 4;
                }
                if (input.isPressed(InputState.KEY_DOWN)) {
                    this.cursorIndex = (this.cursorIndex + 1 + 4) % 4;
                }
                // Here and on every page below, row 0 moves between pages.
                if (this.cursorIndex == 0) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        pageIndex = (pageIndex - 1 + 12) % 12;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                }
                if (this.cursorIndex == 1) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        DebugScreen.teamSide = 1 - DebugScreen.teamSide;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        DebugScreen.teamSide = 1 - DebugScreen.teamSide;
                    }
                }
                if (this.cursorIndex == 2) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        kindIndex = (kindIndex - 1 + 9) % 9;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        kindIndex = (kindIndex + 1 + 9) % 9;
                    }
                }
                if (this.cursorIndex == 3) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        frameOption = 1 - frameOption;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        frameOption = 1 - frameOption;
                    }
                }
                // In mode 0 the result of back() is ignored, and update always returns true.
                if (GameController.isCommandPressed(2)) {
                    frameLimiter.back();
                }
            } else if (pageIndex == 1) {
                // Row count is the number of UnitAi flags plus the header, matching draw().
                int optionCount = UnitAi.flags.length + 1;
                if (input.isPressed(InputState.KEY_UP)) {
                    this.cursorIndex = (this.cursorIndex - 1 + optionCount) % optionCount;
                }
                if (input.isPressed(InputState.KEY_DOWN)) {
                    this.cursorIndex = (this.cursorIndex + 1 + optionCount) % optionCount;
                }
                if (this.cursorIndex == 0) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        pageIndex = (pageIndex - 1 + 12) % 12;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                }
                // Row m + 1 flips flag m between 0 and 1.
                for (int m = 0; m < UnitAi.flags.length; m++) {
                    if (this.cursorIndex == m + 1) {
                        if (input.isPressed(InputState.KEY_LEFT)) {
                            UnitAi.flags[m] = 1 - UnitAi.flags[m];
                        }
                        if (input.isPressed(InputState.KEY_RIGHT)) {
                            UnitAi.flags[m] = 1 - UnitAi.flags[m];
                        }
                    }
                }
                // Any left or right press on this page, even on row 0, reapplies the flags to both
                // groups when a match board exists.
                if ((input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT)) && board.groups != null) {
                    board.groups[0].applyFlags();
                    board.groups[1].applyFlags();
                }
                if (GameController.isCommandPressed(2)) {
                    frameLimiter.back();
                }
            } else if (pageIndex == 2) {
                if (input.isPressed(InputState.KEY_UP)) {
                    this.cursorIndex = (this.cursorIndex - 1 + 3) % 3;
                }
                if (input.isPressed(InputState.KEY_DOWN)) {
                    this.cursorIndex = (this.cursorIndex + 1 + 3) % 3;
                }
                if (this.cursorIndex == 0) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        pageIndex = (pageIndex - 1 + 12) % 12;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                }
                if (this.cursorIndex == 1) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        currentTeam = 1 - currentTeam;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        currentTeam = 1 - currentTeam;
                    }
                }
                // Six items, matching the six cases on the stat page.
                if (this.cursorIndex == 2) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        checkItemIndex = (checkItemIndex - 1 + 6) % 6;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        checkItemIndex = (checkItemIndex + 1 + 6) % 6;
                    }
                }
                if (GameController.isCommandPressed(2)) {
                    frameLimiter.back();
                }
            } else if (pageIndex == 3) {
                // Seven rows. The previous board size and zoom are captured before input so
                // changes can be detected below.
                if (input.isPressed(InputState.KEY_UP)) {
                    this.cursorIndex = (this.cursorIndex - 1 + 7) % 7;
                }
                if (input.isPressed(InputState.KEY_DOWN)) {
                    this.cursorIndex = (this.cursorIndex + 1 + 7) % 7;
                }
                // zoomScale counts as 0 when there is no pitch map, so its absence is not mistaken
                // for a change.
                int prevWidth = StageMap.boardWidth;
                int prevHeight = StageMap.boardHeight;
                int prevNet = this.game.pitchMap != null ? this.game.pitchMap.zoomScale : 0;
                if (this.cursorIndex == 0) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        pageIndex = (pageIndex - 1 + 12) % 12;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                }
                // Width and height are clamped to 1..100 cells.
                if (this.cursorIndex == 1) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        StageMap.boardWidth = GameController.atLeast(StageMap.boardWidth - 1, 1);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        StageMap.boardWidth = GameController.min(StageMap.boardWidth + 1, 100);
                    }
                }
                if (this.cursorIndex == 2) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        StageMap.boardHeight = GameController.atLeast(StageMap.boardHeight - 1, 1);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        StageMap.boardHeight = GameController.min(StageMap.boardHeight + 1, 100);
                    }
                }
                // Rows 3 to 5 set camera mode 0, 1 or 2 on select and leave the menu.
                if (this.cursorIndex == 3 && input.isTriggered(InputState.KEY_SELECT)) {
                    this.game.camera.setMode(0);
                    frameLimiter.back();
                } else if (this.cursorIndex == 4 && input.isTriggered(InputState.KEY_SELECT)) {
                    this.game.camera.setMode(1);
                    frameLimiter.back();
                } else if (this.cursorIndex == 5 && input.isTriggered(InputState.KEY_SELECT)) {
                    this.game.camera.setMode(2);
                    frameLimiter.back();
                } else {
                    // Zoom is clamped to 2..3. The change check is in the else branch, so it does
                    // not run on a frame that left through a camera row.
                    if (this.cursorIndex == 6) {
                        if (input.isPressed(InputState.KEY_LEFT)) {
                            this.game.pitchMap.zoomScale = GameController.atLeast(this.game.pitchMap.zoomScale - 1, 2);
                        }
                        if (input.isPressed(InputState.KEY_RIGHT)) {
                            this.game.pitchMap.zoomScale = GameController.min(this.game.pitchMap.zoomScale + 1, 3);
                        }
                    }
                    // On any size or zoom change the camera layout is recomputed first, then the
                    // pitch tiles, then each group's maps, so the maps match the new board size.
                    if (this.game.pitchMap != null && (prevWidth != StageMap.boardWidth || prevHeight != StageMap.boardHeight || prevNet != this.game.pitchMap.zoomScale)) {
                        GameCamera.recomputeLayout();
                        this.game.pitchMap.layoutTiles();
                        for (int i = 0; i < board.groups.length; i++) {
                            board.groups[i].rebuildMaps();
                        }
                    }
                    if (GameController.isCommandPressed(2)) {
                        frameLimiter.back();
                    }
                }
            } else if (pageIndex == 4) {
                if (input.isPressed(InputState.KEY_UP)) {
                    this.cursorIndex = (this.cursorIndex - 1 + 3) % 3;
                }
                if (input.isPressed(InputState.KEY_DOWN)) {
                    this.cursorIndex = (this.cursorIndex + 1 + 3) % 3;
                }
                if (this.cursorIndex == 0) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        pageIndex = (pageIndex - 1 + 12) % 12;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                }
                if (this.cursorIndex == 1) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        DebugScreen.teamSide = 1 - DebugScreen.teamSide;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        DebugScreen.teamSide = 1 - DebugScreen.teamSide;
                    }
                }
                if (this.cursorIndex == 2) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        playerIndex = (playerIndex - 1 + 11) % 11;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        playerIndex = (playerIndex + 1 + 11) % 11;
                    }
                }
                if (GameController.isCommandPressed(2)) {
                    frameLimiter.back();
                }
            } else if (pageIndex == 5) {
                if (input.isPressed(InputState.KEY_UP)) {
                    this.cursorIndex = (this.cursorIndex - 1 + 3) % 3;
                }
                if (input.isPressed(InputState.KEY_DOWN)) {
                    this.cursorIndex = (this.cursorIndex + 1 + 3) % 3;
                }
                if (this.cursorIndex == 0) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        pageIndex = (pageIndex - 1 + 12) % 12;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                }
                // Select on row 1 advances the board one step, which raises the round number this
                // page shows.
                if (this.cursorIndex == 1 && input.isTriggered(InputState.KEY_SELECT)) {
                    board.advance();
                }
                if (GameController.isCommandPressed(2)) {
                    frameLimiter.back();
                }
            } else if (pageIndex == 6) {
                if (input.isPressed(InputState.KEY_UP)) {
                    this.cursorIndex = (this.cursorIndex - 1 + 2) % 2;
                }
                if (input.isPressed(InputState.KEY_DOWN)) {
                    this.cursorIndex = (this.cursorIndex + 1 + 2) % 2;
                }
                if (this.cursorIndex == 0) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        pageIndex = (pageIndex - 1 + 12) % 12;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                }
                if (GameController.isCommandPressed(2)) {
                    frameLimiter.back();
                }
            } else if (pageIndex == 7) {
                if (input.isPressed(InputState.KEY_UP)) {
                    this.cursorIndex = (this.cursorIndex - 1 + 6) % 6;
                }
                if (input.isPressed(InputState.KEY_DOWN)) {
                    this.cursorIndex = (this.cursorIndex + 1 + 6) % 6;
                }
                if (this.cursorIndex == 0) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        pageIndex = (pageIndex - 1 + 12) % 12;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                }
                if (this.cursorIndex == 1 && input.isTriggered(InputState.KEY_SELECT)) {
                    frameLimiter.open(this.game.matchForm);
                }
                // Rows 2 and 3 change the selected teams' scores by 100 within 0..1000.
                if (this.cursorIndex == 2) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        this.game.teams[board.battle.selectedUnits[0]].score = GameController.atLeast(this.game.teams[board.battle.selectedUnits[0]].score - 100, 0);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        this.game.teams[board.battle.selectedUnits[0]].score = GameController.min(this.game.teams[board.battle.selectedUnits[0]].score + 100, 1000);
                    }
                }
                if (this.cursorIndex == 3) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        this.game.teams[board.battle.selectedUnits[1]].score = GameController.atLeast(this.game.teams[board.battle.selectedUnits[1]].score - 100, 0);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        this.game.teams[board.battle.selectedUnits[1]].score = GameController.min(this.game.teams[board.battle.selectedUnits[1]].score + 100, 1000);
                    }
                }
                if (GameController.isCommandPressed(2)) {
                    frameLimiter.back();
                }
            } else if (pageIndex == 8) {
                if (input.isPressed(InputState.KEY_UP)) {
                    this.cursorIndex = (this.cursorIndex - 1 + 6) % 6;
                }
                if (input.isPressed(InputState.KEY_DOWN)) {
                    this.cursorIndex = (this.cursorIndex + 1 + 6) % 6;
                }
                if (this.cursorIndex == 0) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        pageIndex = (pageIndex - 1 + 12) % 12;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                }
                if (this.cursorIndex == 1) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        goalSide = 1 - goalSide;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        goalSide = 1 - goalSide;
                    }
                }
                // The index wraps over the left table's length for both sides.
                if (this.cursorIndex == 2) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        goalPointIndex = (goalPointIndex - 1 + StageMap.leftGoalOffsets.length) % StageMap.leftGoalOffsets.length;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        goalPointIndex = (goalPointIndex + 1 + StageMap.leftGoalOffsets.length) % StageMap.leftGoalOffsets.length;
                    }
                }
                // Rows 3 and 4 edit StageMap's static offset arrays in place, clamped to
                // -1000..1000.
                if (this.cursorIndex == 3) {
                    int[] zahyo = null;
                    if (goalSide == 0) {
                        zahyo = StageMap.leftGoalOffsets[goalPointIndex];
                    }
                    if (goalSide == 1) {
                        zahyo = StageMap.rightGoalOffsets[goalPointIndex];
                    }
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        zahyo[0] = GameController.atLeast(zahyo[0] - 1, -1000);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        zahyo[0] = GameController.min(zahyo[0] + 1, 1000);
                    }
                }
                if (this.cursorIndex == 4) {
                    int[] zahyo = null;
                    if (goalSide == 0) {
                        zahyo = StageMap.leftGoalOffsets[goalPointIndex];
                    }
                    if (goalSide == 1) {
                        zahyo = StageMap.rightGoalOffsets[goalPointIndex];
                    }
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        zahyo[1] = GameController.atLeast(zahyo[1] - 1, -1000);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        zahyo[1] = GameController.min(zahyo[1] + 1, 1000);
                    }
                }
                // The depth is read from the chosen side, adjusted within -1000..1000 and written
                // back every frame, even without a key press.
                if (this.cursorIndex == 5) {
                    if (goalSide == 0) {
                        value = StageMap.leftGoalFrames[goalPointIndex][2];
                    }
                    if (goalSide == 1) {
                        value = StageMap.rightGoalFrames[goalPointIndex][2];
                    }
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        value = GameController.atLeast(value - 1, -1000);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        value = GameController.min(value + 1, 1000);
                    }
                    if (goalSide == 0) {
                        StageMap.leftGoalFrames[goalPointIndex][2] = value;
                    }
                    if (goalSide == 1) {
                        StageMap.rightGoalFrames[goalPointIndex][2] = value;
                    }
                }
                if (GameController.isCommandPressed(2)) {
                    frameLimiter.back();
                }
            } else if (pageIndex == 9) {
                if (input.isPressed(InputState.KEY_UP)) {
                    this.cursorIndex = (this.cursorIndex - 1 + 6) % 6;
                }
                if (input.isPressed(InputState.KEY_DOWN)) {
                    this.cursorIndex = (this.cursorIndex + 1 + 6) % 6;
                }
                // Page 8 may have left an index valid for StageMap but past Level's tables, so it
                // is reset to 0 first.
                if (goalPointIndex >= Level.leftGoalOffsets.length) {
                    goalPointIndex = 0;
                }
                if (this.cursorIndex == 0) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        pageIndex = (pageIndex - 1 + 12) % 12;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                }
                if (this.cursorIndex == 1) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        goalSide = 1 - goalSide;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        goalSide = 1 - goalSide;
                    }
                }
                if (this.cursorIndex == 2) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        goalPointIndex = (goalPointIndex - 1 + Level.leftGoalOffsets.length) % Level.leftGoalOffsets.length;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        goalPointIndex = (goalPointIndex + 1 + Level.leftGoalOffsets.length) % Level.leftGoalOffsets.length;
                    }
                }
                if (this.cursorIndex == 3) {
                    int[] zahyo = null;
                    if (goalSide == 0) {
                        zahyo = Level.leftGoalOffsets[goalPointIndex];
                    }
                    if (goalSide == 1) {
                        zahyo = Level.rightGoalOffsets[goalPointIndex];
                    }
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        zahyo[0] = GameController.atLeast(zahyo[0] - 1, -1000);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        zahyo[0] = GameController.min(zahyo[0] + 1, 1000);
                    }
                }
                if (this.cursorIndex == 4) {
                    int[] zahyo = null;
                    if (goalSide == 0) {
                        zahyo = Level.leftGoalOffsets[goalPointIndex];
                    }
                    if (goalSide == 1) {
                        zahyo = Level.rightGoalOffsets[goalPointIndex];
                    }
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        zahyo[1] = GameController.atLeast(zahyo[1] - 1, -1000);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        zahyo[1] = GameController.min(zahyo[1] + 1, 1000);
                    }
                }
                if (this.cursorIndex == 5) {
                    if (goalSide == 0) {
                        value = Level.leftGoalFrames[goalPointIndex][2];
                    }
                    if (goalSide == 1) {
                        value = Level.rightGoalFrames[goalPointIndex][2];
                    }
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        value = GameController.atLeast(value - 1, -1000);
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        value = GameController.min(value + 1, 1000);
                    }
                    if (goalSide == 0) {
                        Level.leftGoalFrames[goalPointIndex][2] = value;
                    }
                    if (goalSide == 1) {
                        Level.rightGoalFrames[goalPointIndex][2] = value;
                    }
                }
                if (GameController.isCommandPressed(2)) {
                    frameLimiter.back();
                }
            } else if (pageIndex == 10) {
                if (input.isPressed(InputState.KEY_UP)) {
                    this.cursorIndex = (this.cursorIndex - 1 + 9) % 9;
                }
                if (input.isPressed(InputState.KEY_DOWN)) {
                    this.cursorIndex = (this.cursorIndex + 1 + 9) % 9;
                }
                if (this.cursorIndex == 0) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        pageIndex = (pageIndex - 1 + 12) % 12;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                }
                // Same one-time batch as game-param page 0 row 13, guarded by the same static
                // flag.
                if (this.cursorIndex == 1) {
                    int previous = DebugScreen.loadCheck;
                    if (input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) {
                        DebugScreen.loadCheck = 1;
                    }
                    if (previous != DebugScreen.loadCheck) {
                        for (int i = 0; i < board.workers.length; i++) {
                            board.workers[i].assign(Presets.values[i]);
                            board.workers[i].setLevel(6);
                            board.workers[i].setCount(1);
                        }
                        for (int i = 0; i < this.game.players.length && board.cards.size() < 30; i++) {
                            if (!BitFlags.has(this.game.players[i].flags, 12)) {
                                Player.selectPlayer(i);
                            }
                        }
                        for (int i = 0; i < board.research.length; i++) {
                            board.setResearch(i, 10000);
                        }
                        this.game.teams[0].grade = 2;
                        board.actionCount = GameController.min(board.actionCount + 1, 2);
                        this.game.townMap.refresh();
                        board.displayHeight = GameController.min(board.displayHeight + 1, 2);
                        this.game.mainForm.requestRedraw();
                    }
                }
                // Each key flips showFps between 0 and 1.
                if (this.cursorIndex == 2) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        BoardLayout.showFps = (BoardLayout.showFps - 1 + 2) % 2;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        BoardLayout.showFps = (BoardLayout.showFps + 1 + 2) % 2;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        BoardLayout.showFps = (BoardLayout.showFps + 1 + 2) % 2;
                    }
                }
                // Cycles the news title. Select queues the form that SubForm.createForIndex builds
                // for that index.
                if (this.cursorIndex == 3) {
                    int length = this.game.newsTitles.length;
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        newsIndex = (newsIndex - 1 + length) % length;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        newsIndex = (newsIndex + 1 + length) % length;
                    }
                    if (input.isPressed(InputState.KEY_SELECT)) {
                        GameController.queueForm(SubForm.createForIndex(newsIndex, null));
                    }
                }
                if (this.cursorIndex == 4) {
                    int length = GameController.stringTable.length;
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        dialogIndex = (dialogIndex - 1 + length) % length;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        dialogIndex = (dialogIndex + 1 + length) % length;
                    }
                    // Queues a row-entry sub-form built for the chosen stringTable line.
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        SubForm scene = SubForm.createRowEntry(dialogIndex, "<x>");
                        GameController.queueForm(scene);
                    }
                }
                if (this.cursorIndex == 5) {
                    int length = this.game.eventMessages.length;
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        noticeIndex = (noticeIndex - 1 + length) % length;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        noticeIndex = (noticeIndex + 1 + length) % length;
                    }
                    // Only notices from index 3 up can be queued; lower indexes are shown but
                    // ignored on select.
                    if (input.isTriggered(InputState.KEY_SELECT) && noticeIndex >= 3) {
                        SubForm scene = SubForm.createValueRow(this.game.eventMessages[noticeIndex], "<x>", noticeIndex);
                        GameController.queueForm(scene);
                    }
                }
                if (this.cursorIndex == 6) {
                    int length = BoardLayout.messageTemplates.length;
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        popupIndex = (popupIndex - 1 + length) % length;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        popupIndex = (popupIndex + 1 + length) % length;
                    }
                    // Shows the chosen popup template, then requests a redraw.
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        this.game.showPopup(popupIndex, "<x>");
                        redraw();
                    }
                }
                // The condition flips openGameElements inside it. The batch runs when the new
                // value is 1 and repeats the bulk actions of game-param pages 0 and 1 and page 2
                // row 8 without setting their flags. It also adds 1000000 to clock[0].
                if (this.cursorIndex == 7) {
                    // turning it on unlocks everything at once
                    if ((input.isPressed(InputState.KEY_LEFT) || input.isPressed(InputState.KEY_RIGHT) || input.isPressed(InputState.KEY_SELECT)) && (openGameElements = 1 - openGameElements) == 1) {
                        for (int i = 0; i < 6; i++) {
                            board.unlock(1 << i);
                        }
                        this.game.runState.clock[0] += 1000000;
                        for (int i = 0; i < board.research.length; i++) {
                            board.setResearch(i, 10000);
                        }
                        for (int i = 0; i < this.game.formations.length; i++) {
                            this.game.formations[i].state = 1;
                        }
                        for (int i = 0; i < this.game.leagues.length; i++) {
                            this.game.leagues[i].markVisited();
                        }
                        board.unlock(1);
                        for (int i = 0; i < this.game.questMatches.length; i++) {
                            this.game.questMatches[i].setStatus(2);
                        }
                        board.unlock(1);
                        for (int i = 0; i < this.game.trainings.length; i++) {
                            this.game.trainings[i].markTrained();
                        }
                        for (int i = 0; i < this.game.fanActs.length; i++) {
                            this.game.fanActs[i].setPhase(1);
                        }
                        for (int i = 0; i < this.game.tradePlayers.length; i++) {
                            this.game.tradePlayers[i].setPhase(1);
                        }
                        for (int i = 0; i < this.game.tenants.length; i++) {
                            this.game.tenants[i].setMode(1);
                        }
                        for (int i = 0; i < this.game.sponsors.length; i++) {
                            this.game.sponsors[i].setStatus(1);
                        }
                        for (int i = 0; i < this.game.supervisors.length; i++) {
                            this.game.supervisors[i].markTrained();
                        }
                        for (int i = 0; i < this.game.supervisors.length; i++) {
                            this.game.supervisors[i].setLevel(9);
                        }
                        for (int i = 0; i < this.game.fanBonuses.length; i++) {
                            this.game.fanBonuses[i].activate();
                        }
                    }
                } else if (this.cursorIndex == 8) {
                    // Each key flips salaryMax between 0 and 1.
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        BoardLayout.salaryMax = (BoardLayout.salaryMax - 1 + 2) % 2;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        BoardLayout.salaryMax = (BoardLayout.salaryMax + 1 + 2) % 2;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        BoardLayout.salaryMax = (BoardLayout.salaryMax + 1 + 2) % 2;
                    }
                }
                if (GameController.isCommandPressed(2)) {
                    frameLimiter.back();
                }
            } else if (pageIndex == 11) {
                if (input.isPressed(InputState.KEY_UP)) {
                    this.cursorIndex = (this.cursorIndex - 1 + 9) % 9;
                }
                if (input.isPressed(InputState.KEY_DOWN)) {
                    this.cursorIndex = (this.cursorIndex + 1 + 9) % 9;
                }
                if (this.cursorIndex == 0) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        pageIndex = (pageIndex - 1 + 12) % 12;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        pageIndex = (pageIndex + 1) % 12;
                    }
                }
                // Team 0 or 1 for the position list. Each key moves to the other team.
                if (this.cursorIndex == 1) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        currentTeam = (currentTeam - 1 + 2) % 2;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        currentTeam = (currentTeam + 1) % 2;
                    }
                    if (input.isTriggered(InputState.KEY_SELECT)) {
                        currentTeam = (currentTeam + 1) % 2;
                    }
                }
                if (GameController.isCommandPressed(2)) {
                    frameLimiter.back();
                }
            }
        } else if (screenMode == 1) {
            // Return values from modes 1 and 2 are discarded.
            updateGameParamPage();
        } else if (screenMode == 2) {
            updateHistoryPage();
        }
        // Always reports success, whichever page left through back().
        return true;
    }

    /**
     * Returns true unconditionally.
     */
    @Override
    public final boolean canPause() {
        return true;
    }

    /**
     * Returns true unconditionally.
     */
    @Override
    public final boolean canLeave() {
        return true;
    }
}

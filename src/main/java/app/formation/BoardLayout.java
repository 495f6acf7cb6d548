/*
 * Holds the state of a club's formation screens, its league table, its practice board and its
 * season records in one lazily built instance, and carries that state between frames, screens and
 * saves. handleInput runs once per frame: it reads keys for the current screen mode, edits the
 * cursors, the formation grids and the order of cards, and changes mode through setState, which
 * restarts the frame count every slide animation interpolates on. layoutSlots turns formation
 * grids into screen positions, and drawFormation and drawMenu paint from those positions.
 * updateScores, advance and finishStage play a round-robin league over the pairs refreshSlots
 * builds, while settleRound books the match actually played. moveCursor walks a marker along
 * waypoints and, at the last one, builds the board of tracks, units and balls through
 * distributeCards. readState and writeState stream the same fields in the same order, and
 * applyBonus and reload merge and restore the long-lived blobs.
 */
package app.formation;

import kairo.android.util.Localization;
import app.form.FrameLimiter;
import game.GameController;
import kairo.android.engine.math.Vector3;
import kairo.android.ui.Graphics;
import kairo.android.ui.InputState;
import java.util.Vector;
import kairo.android.touch.TouchOption;
import kairo.android.util.BitFlags;
import app.model.Player;
import view.ScreenInfo;
import view.Panel;
import kairo.android.util.DataIO;
import app.model.FoodRecord;
import app.model.Member;
import app.model.PetRecord;
import app.model.Stage;
import app.model.Trainee;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import app.model.TrainingRecord;
import app.form.GameForm;
import app.form.SubForm;
import kairo.android.util.Platform;
import kairo.android.scene.Scene;
import app.form.MatchForm;
import kairo.android.util.TextUtil;
import app.model.Mission;
import app.model.Stage2;
import app.model.Facility;
import app.model.Trophy;
import java.lang.reflect.Array;

public final class BoardLayout {
    /**
     * Filled by buildAreaBounds. For each row of areaBounds it holds four world corners at height
     * 0, and areaIndices holds the screen point each corner projects to.
     */
    public static Vector3[][] areaCorners;
    public static int[][][] areaIndices;
    /**
     * rerollBoard sets this to 1 once the last running total, statTotals[3], has reached the 100
     * cap.
     */
    public static int bonusReady;
    /**
     * Start values of the three counters; reload copies them into counters when a new club begins.
     */
    public static final int[] DEFAULT_DELAYS = {25, 500, 30};
    /**
     * Cell types distributeCards draws for columns 2 and 3 while a side still has flag-2 units to
     * place. Drawing type 3 uses up one of those units.
     */
    public static final int[] bigTypes = {0, 1, 2, 3};
    /**
     * Cell types drawn instead once a side has no such units left, so type 3 cannot come up there.
     */
    public static final int[] smallTypes = {0, 1, 2};
    public static final String[] categoryNames = {"\u8a66\u5408", "\u65bd\u8a2d", "\uff7d\uff8e\uff9f\uff9d\uff7b\uff70",
            "\u7d66\u6599", "\u305d\u306e\u4ed6"};
    /**
     * Areas as {centre x, centre z, width, depth}. buildAreaBounds subtracts and adds half the
     * size, so area 0, {-12, 12, 24, 24}, spans x -24 to 0 and z 0 to 24. copyCoords hands out the
     * first corner together with the full width and depth.
     */
    public static final float[][] areaBounds = {{-12.0f, 12.0f, 24.0f, 24.0f}, {-10.0f, 10.0f, 20.0f, 20.0f}, {-50.0f, 50.0f, 100.0f, 100.0f}, {-6.0f, 6.0f, 12.0f, 12.0f}, {-30.0f, 30.0f, 60.0f, 60.0f}, {-3.0f, 3.0f, 6.0f, 6.0f}};
    public static int viewMode = 0;
    public static int pageIndex = 0;
    public static final String[] rankNames = {"\u7d20\u4eba\uff81\uff70\uff91", "\u521d\u7d1a\uff81\uff70\uff91",
            "\u753a\u5185\u4f1a\uff9a\uff8d\uff9e\uff99", "\uff71\uff8f\uff81\uff6d\uff71\uff9a\uff8d\uff9e\uff99",
            "\u5730\u65b9\uff78\uff97\uff8c\uff9e", "\uff8c\uff9f\uff9b\uff9a\uff8d\uff9e\uff99",
            "\u5f37\u8c6a\uff78\uff97\uff8c\uff9e", "\u4e16\u754c\uff9a\uff8d\uff9e\uff99",
            "\u540d\u9580\uff78\uff97\uff8c\uff9e", "\u9280\u6cb3\u7cfb\u8ecd\u56e3"};
    /**
     * Used by levelForScore. A score below 25 is level 0 and 25 to 54 is level 1; anything from
     * 650 up, 1010 and above included, ends at the last index, 9.
     */
    public static final int[] levelThresholds = {25, 55, 90, 120, 200, 350, 450, 550, 650, 1010};
    /**
     * A bonus value per level. reload gives teams[0] the entry for kitColor, and gives any team
     * pushed off that level the entry for level 8.
     */
    public static final int[] rankFlags = {0, 2, 2, 0, 2, 0, 1, 1, 0, 0};
    public static int winCount = 0;
    // Developer switches (0 off, 1 on), toggled from DebugScreen's settings page.
    public static int showFps;
    public static int salaryMax;
    /**
     * Scratch tuning values. updateDebugInput moves counterOne, adjustScroll moves counterTwo, and
     * printDebugValues prints all three.
     */
    public static int counterOne = 0;
    public static int counterTwo = 0;
    public static int counterThree = 0;
    public static int speedLevel = 1;
    public static int tickCount = 0;
    public static int idleCount = 0;
    /**
     * Six endpoint pairs {value at diff 0, value at diff 300}, which rollBonusTier uses when the
     * gap is zero or positive. Rows 0 and 1 bound the random base. Rows 2 to 5 are the percent
     * chances to halve it, double it, add 100 and subtract 100.
     */
    private static final int[][] positiveRanges = {new int[]{100, 200}, new int[]{300, 400}, new int[]{15, 10}, new int[]{10, 25}, new int[]{10, 25}, new int[]{15, 10}};
    /**
     * The same six rows for a negative gap, giving the value at -300 and the value at 0. At 0 the
     * base rows agree with the table above. The four chance rows read 10, 15, 15, 10 here against
     * 15, 10, 10, 15 above, so they switch at the sign change.
     */
    private static final int[][] negativeRanges = {new int[]{0, 100}, new int[]{200, 300}, new int[]{30, 10}, new int[]{10, 15}, new int[]{10, 15}, new int[]{30, 10}};
    private static int[] slotCounts = new int[levelThresholds.length];
    private static int[] slotLimits = new int[levelThresholds.length];
    private static int[] rangeResults = new int[6];
    /**
     * Button row of the left-hand menu: y 41 at rest and -13 when slid away. drawMenu moves
     * between the two in modes 9 to 13.
     */
    public static final int[][] cellPresetA = {new int[]{16, 41}, new int[]{16, -13}};
    /**
     * The same for the right-hand menu: y 28 at rest and -53 when slid away.
     */
    public static final int[][] cellPresetB = {new int[]{16, 28}, new int[]{16, -53}};
    /**
     * Formation list grid: y 36 on screen and -40 off screen above it.
     */
    public static final int[][] cellPresetC = {new int[]{26, 36}, new int[]{26, -40}};
    /**
     * Player slot columns: y 22 when shown and -90 when hidden.
     */
    public static final int[][] cellPresetD = {new int[]{14, 22}, new int[]{14, -90}};
    /**
     * x of the right-hand menu block: 16 when shown, -204 when slid out to the left in modes 14 to
     * 16.
     */
    public static final int[][] arrowPos = {new int[]{16, 34}, new int[]{-204, 34}};
    // Panel positions {x, y}: [0] is where a slide starts, [1] where it ends.
    public static final int[][] cellPresetF = {new int[]{13, 90}, new int[]{13, 107}};
    /**
     * Pitch y for the slot editor. 133 replaces the 107 of cellPresetF so the slot columns fit
     * above the pitch.
     */
    public static final int[][] cellPresetG = {new int[]{13, 90}, new int[]{13, 133}};
    /**
     * Pitch x on the right-hand side: 13 normally, and -208 when the pitch slides out for the
     * opponent view.
     */
    public static final int[][] cellPresetH = {new int[]{13, 90}, new int[]{-208, 90}};
    /**
     * Hint window {x, y}: y 197 under the left menu, and 208 once the formation list is open.
     */
    public static final int[][] cellPresetI = {new int[]{16, 197}, new int[]{16, 208}};
    /**
     * Hint window y for the slot editor: 238 while that editor is open.
     */
    public static final int[][] cellPresetJ = {new int[]{16, 197}, new int[]{16, 238}};
    public static final int[][] OFFSET_TABLE = {new int[]{16, 197}, new int[]{-204, 197}};
    /**
     * Opponent stats box: slides from x 236 in to 16.
     */
    public static final int[][] cellPresetL = {new int[]{236, 28}, new int[]{16, 28}};
    /**
     * Opponent pitch: slides from x 233 in to 13.
     */
    public static final int[][] cellPresetM = {new int[]{233, 107}, new int[]{13, 107}};
    public static final int[][] cellPresetN = {new int[]{236, 208}, new int[]{16, 208}};
    public static final int[] teamColors = {Graphics.rgb(255, 84, 84), Graphics.rgb(0, 128, 255), Graphics.rgb(191, 255, 127), Graphics.rgb(207, 143, 79), Graphics.rgb(224, 224, 0)};
    /**
     * Three tactic names. Mode 5 picks one with cursors[4] and stores it as kindIndex, and the
     * dialog opened there is 70 plus that index.
     */
    public static String[] formationNames = {"\u901a\u5e38", "\u653b\u3081\u91cd\u8996", "\u5b88\u308a\u91cd\u8996"};
    // Label offsets around the centre of the stats radar.
    public static final int[][] offsetTable = {new int[]{-7, -28}, new int[]{17, -15}, new int[]{10, 10}, new int[]{-27, 10}, new int[]{-37, -15}};
    public static final String[] messageTemplates = {"\u7dad\u6301\u8cbb <0>\u652f\u6255\u3044\u307e\u3057\u305f",
            "\u81e8\u6642\u53ce\u5165<0>\uff79\uff9e\uff6f\uff84",
            "\u9078\u624b\u306e\u7372\u5f97\u30ea\u30b9\u30c8\u304c\u8ffd\u52a0!",
            "\u9078\u624b\u306e\u7372\u5f97\u30ea\u30b9\u30c8\u304c\u8ffd\u52a0!",
            "<0>\u9078\u624b\u304c\u52a0\u5165\u3057\u307e\u3057\u305f",
            "<0>\u306b\u53c2\u6226\u53ef\u80fd\u3067\u3059\u3002",
            "\u53c2\u6226\u53ef\u80fd\u306a\uff76\uff6f\uff8c\uff9f\u6226\u304c\u5897\u52a0!",
            "\u5168\u9078\u624b\u306e\u7d4c\u9a13\u5024\u304c<0>\u5897\u52a0!",
            "\u5168\u9078\u624b\u306e\uff77\uff6f\uff78\u529b\u304c<0>\u5897\u52a0!",
            "\u5168\u9078\u624b\u306e\uff7d\uff8b\uff9f\uff70\uff84\uff9e\u304c<0>\u5897\u52a0!",
            "\u5168\u9078\u624b\u306e\uff83\uff78\uff86\uff6f\uff78\u304c<0>\u5897\u52a0!",
            "\u5168\u9078\u624b\u306e\uff8e\uff9e\uff83\uff9e\uff68\u304c<0>\u5897\u52a0!",
            "\u5168\u9078\u624b\u306e\uff77\uff70\uff8a\uff9f\uff70\u529b\u304c<0>\u5897\u52a0!",
            "\u5168\u9078\u624b\u306e\uff75\uff70\uff97\u304c<0>\u5897\u52a0!",
            "\uff8c\uff67\uff9d\u304c<0>\u4eba\u5897\u3048\u307e\u3057\u305f",
            "\uff8c\uff67\uff9d\u304c<0>\u4eba\u6e1b\u308a\u307e\u3057\u305f\u2026",
            "\u5fdc\u63f4\u71b1\u304c<0>\u5897\u52a0!", "\u5fdc\u63f4\u71b1\u304c<0>\u6e1b\u5c11\u2026",
            "\u77e5\u540d\u5ea6\u304c<0>\u4e0a\u304c\u308a\u307e\u3057\u305f",
            "\u77e5\u540d\u5ea6\u304c<0>\u4e0b\u304c\u308a\u307e\u3057\u305f",
            "\uff81\uff70\uff91\u8a55\u4fa1\u304c<0>\u4e0a\u304c\u308a\u307e\u3057\u305f",
            "\uff81\uff70\uff91\u8a55\u4fa1\u304c<0>\u4e0b\u304c\u308a\u307e\u3057\u305f",
            "\u30b9\u30dd\u30f3\u30b5\u30fc\u5019\u88dc\u304c\u8ffd\u52a0!", "\u7279\u8a13 <0>\u304c\u8ffd\u52a0!",
            "<0>\u304c\u5efa\u8a2d\u53ef\u80fd\u3067\u3059\u3002",
            "\u5730\u57df\u6d3b\u52d5 <co=0064FF><0></co>\u3092\u767a\u898b",
            "\u76e3\u7763\u5019\u88dc\u304c\u8ffd\u52a0!", "<0>\u3068\u6b63\u5f0f\u5951\u7d04",
            "<0>\u3055\u3093Lv<1>\u306b\uff71\uff6f\uff8c\uff9f!",
            "\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9d <0>\u304c\u8ffd\u52a0",
            "<0>\u304cLv<1>\u306b\uff71\uff6f\uff8c\uff9f!", "<0>\u306e\u5efa\u8a2d\u958b\u59cb!",
            "<0>\u306e\u7814\u7a76\u958b\u59cb!", "<0>\u3092\u5b9f\u884c\u3057\u307e\u3057\u305f!!",
            "<0>\u3092\u5b9f\u884c\u3057\u307e\u3057\u305f!", "<0>\u306e\u6d3b\u52d5\u958b\u59cb!",
            "\u4eca\u5e74\u3082\u3088\u308d\u3057\u304f\u304a\u9858\u3044\u3057\u307e\u3059\u3002",
            "\u7df4\u7fd2\u65b9\u91dd\u3092\u5207\u308a\u66ff\u3048\u307e\u3057\u305f\u3002",
            "\u65bd\u8a2d\u306e\u5f37\u5316 <0>\u304c\u8ffd\u52a0!"};
    public static int[] matchResults = new int[3];
    public static int[] matchScores = new int[3];
    public static int[] rewardCounts = new int[4];
    public static final int[] gaugeSteps = {15, 50, 85};
    public static int[] touchPoint = new int[2];
    private static final String[] attemptResultTexts = {"\u6210\u529f!", "\u3042\u3068\u3082\u3046\u5c11\u3057!",
            "\u624b\u3054\u305f\u3048\u3042\u308a", "\u307e\u3060\u307e\u3060",
            "\u304b\u306a\u308a\u53b3\u3057\u3044\u2026\u3002"};
    public static int[] resultMarks = new int[3];
    public static int[][] rewardPairs = new int[3][2];
    public static final String[][] requestPhrases = {new String[]{"\u304a\u9858\u3044\u3067\u3059!", "\u3044\u304b\u304c\u3067\u3059\u304b",
            "\u3069\u3046\u3067\u3057\u3087\u3046"},
            new String[]{"\u304a\u9858\u3044\u3067\u3059!", "\u3044\u304b\u304c\u3067\u3059\u304b",
            "\u3069\u3046\u3067\u3057\u3087\u3046"}};
    public static final String[][] recordLabels = {new String[]{"\u7d2f\u8a08\u89b3\u5ba2\u6570\u306f\u2026", "\u4eba"},
            new String[]{"\u5168\u5f97\u70b9\u6570\u306f\u2026", "\u70b9"},
            new String[]{"\u7372\u5f97\u3057\u305f\u5168\u9078\u624b\u306e\u30ec\u30d9\u30eb", "\uff9a\uff8d\uff9e\uff99"},
            new String[]{"\u7d2f\u8a08\u52dd\u5229\u6570\u306f\u2026", "\u52dd"},
            new String[]{"\uff81\uff70\uff91\u8a55\u4fa1\u306f\u2026", ""},
            new String[]{"\u5168\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\u6e80\u8db3\u5ea6\u306f\u2026", ""},
            new String[]{"\u767a\u898b\u3057\u305f\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9d\u306f\u2026", "\u500b"}};
    // columns: 4 goals for, 5 goals against, 6 goal difference, 7 rank, 8 team id
    public int[][] standings;
    /**
     * One row per table position, {team id, points, goal difference}. updateScores refills and
     * sorts it to derive each team's rank.
     */
    public int[][] cellTypes;
    /**
     * World position of the marker that moveCursor walks; readState and writeState keep it.
     */
    public Vector3 cursor;
    /**
     * Step of that marker per frame: the direction to the target waypoint, scaled to length 10.
     */
    public Vector3 awaySquad;
    /**
     * The waypoint the marker is heading for, copied from the head of items on each step.
     */
    public Vector3 benchSquad;
    /**
     * Queue of waypoints still ahead of the marker; moveCursor drops the head once the marker
     * reaches it.
     */
    public Vector items;
    /**
     * fillStats scores this at 30 points each.
     */
    public int columnCount;
    /**
     * Counts moveCursor steps; drawCursor times its blinking overlay from it.
     */
    public int frameCounter;
    /**
     * Facing of the marker, 0 to 3. moveCursor picks it from the signs of the on-screen step, and
     * drawCursor uses it as the sprite frame.
     */
    public int direction;
    public int health;
    public int outcomeCode;
    /**
     * Income the club has banked from matches. settleRound adds each match's income, and fillStats
     * counts one point per 100.
     */
    public long coins;
    public int reserved;
    /**
     * Three counters whose start values come from DEFAULT_DELAYS; they are saved and loaded as
     * ints.
     */
    public int[] counters;
    /**
     * Per month (runState.clock[2], 0 to 11), five entries. Each entry is a pair of running sums,
     * fed by addToFirstCounter and addToSecondCounter and zeroed by clearCounters.
     */
    public int[][][] monthlyLedger = new int[12][5][2];
    /**
     * Four values kept between 0 and 999 by addValue and subtractValue and tested by isAtLeast;
     * they are saved as shorts.
     */
    public int[] bonuses;
    /**
     * Round of the current league stage. advance increments it, and the stage ends when it reaches
     * teamCount - 1.
     */
    public int cursorX;
    /**
     * Number of teams in the current league, taken from the length of the league's list of team
     * ids.
     */
    public int teamCount;
    /**
     * Pairs of table positions that meet in the current round, teamCount / 2 of them, rebuilt by
     * refreshSlots.
     */
    public int[][] pairs;
    /**
     * Two rows of players. indexSlots puts players with flag 4 in row 0 and players with only flag
     * 8 in row 1.
     */
    public Player[][] cellGrid = new Player[2][11];
    /**
     * The club's squad, in order. Card i stands on entry i of the formation grid, and the first 11
     * cards are the ones settleRound books. Mode 8 swaps two cards, which swaps those players'
     * positions.
     */
    public Vector cards = new Vector<>();
    /**
     * History table of 15 periods by 9 columns, with row 0 the running period. Columns: 0 funds, 1
     * wins, 2 draws, 3 losses, 4 to 7 research, 8 team score. shiftHistory pushes the rows down.
     */
    public int[][] formationSlots = new int[15][9];
    /**
     * Match log of {round number, opponent id * 10000 + own goals * 100 + opponent goals}.
     * settleRound drops the oldest entry once the log reaches 50, so it holds at most 49. A 2-1
     * against team 3 is stored as 30201.
     */
    public Vector log = new Vector<>();
    /**
     * fillStats scores entry 0 at 150 points each.
     */
    public int[] bonusValues = new int[3];
    public int[] defenseTotals = new int[2];
    /**
     * Income per month, indexed by runState.clock[2]. settleRound adds to it and
     * clearPerPlayerTotals zeroes it.
     */
    public int[] moodValues = new int[12];
    public Vector reportList = new Vector<>();
    public Vector rewardList = new Vector<>();
    public Vector scoutList = new Vector<>();
    public Vector trainingList = new Vector<>();
    /**
     * Screen cursors. 0 is the menu button and 1 an index into entries. 2 and 3 are the source and
     * target cells of the grid editor, as row * 10 + column. 4 is the tactic, 0 to 2. 5 and 6 are
     * the first and second slot of a swap, as list * 10 + entry.
     */
    public int[] cursors = new int[7];
    /**
     * First row, counted in rows of three formations, that the formation list shows; three rows
     * are visible at a time.
     */
    public int scrollTop;
    /**
     * Total matches settled, used as the first field of each log entry.
     */
    public int roundCount;
    /**
     * Player ids in board order; moveCursor copies them from cards when it builds the board.
     */
    public int[] activeIds = new int[7];
    /**
     * Number of board rows, one per side. With 1, every unit is put on row 0.
     */
    public int activeCount;
    public int cellIndex;
    public int[][] cellRanges;
    public int cellOffset;
    /**
     * Units for which assignToSlot found no open column, each listed once.
     */
    public Vector activeSprites;
    /**
     * Board row count used the next time moveCursor builds the board; reload sets it to 1.
     */
    public int actionCount;
    public int displayHeight;
    /**
     * True for the right-hand layout; handleInput and layoutSlots store whatever flag they are
     * given.
     */
    public boolean flipped;
    public int[] bannerIds;
    public String[] bannerTexts;
    public int[] bannerTimes;
    public Panel[] panels;
    public app.model.Presets[] workers = new app.model.Presets[app.model.Presets.values.length];
    public Vector[] groupLists;
    /**
     * Screen mode. 0 main menu, 1 formation list, 2 and 3 pick the source and target cell, 4 move
     * animation, 5 tactic list, 6 slot list, 7 swap target, 8 swap animation, 14 opponent view. 9
     * to 13, 15 and 16 are slides that handleInput ends after nine frames.
     */
    public int mode;
    public ShotController ball;
    /**
     * Frames since the last setState. Every slide interpolates on it, most of them over frames 0
     * to 4.
     */
    public int frame;
    /**
     * Read back through getTotal and saved as a short.
     */
    public int elapsed;
    /**
     * Ticket price. reload sets it to 1000, and scaleFactor and computeZoom divide the reward by
     * it.
     */
    public int ticketPrice;
    /**
     * Index into game.formations of the formation in use.
     */
    public int currentIndex;
    /**
     * Tactic in use, 0 to 2, an index into formationNames.
     */
    public int kindIndex;
    /**
     * Which supervisor reload copies the roaming unit's look from.
     */
    public int supervisorIndex;
    /**
     * Passed to setDisplay for the own team's look, and used by reload as the level teams[0]
     * takes.
     */
    public int kitColor;
    /**
     * Index into game.leagues of the league being played; loadStage builds its table.
     */
    public int leagueIndex;
    /**
     * Index into game.questMatches of the cup being played, or -1 when there is none.
     */
    public int cupIndex;
    /**
     * 0, 1 or 2; selects the shares distributeCards uses to spread units over the board.
     */
    public int cost;
    /**
     * Matches played in the current cup; advanceSequence compares it with the cup's slot count.
     */
    public int count;
    /**
     * Bit set written by unlock and read by hasFlag; reload clears it.
     */
    public int bonus;
    public int cursorIndex;
    public int dribbleCount;
    //pattern entries of type 0-2
    public Vector lowGroup = new Vector<>();
    //pattern entries of type 3-5
    public Vector contractList = new Vector<>();
    //pattern entries of type 6-8
    public Vector highGroup = new Vector<>();
    //first pattern entry only
    public Vector baseGroup = new Vector<>();
    //entries split off from a group with more than 4
    public Vector logList = new Vector<>();
    //色
    public Vector colorIndices = new Vector<>();
    /**
     * Own formation on screen: 11 rows of {x, y, grid entry index}. layoutSlots fills it and sorts
     * it by y, so lower figures are drawn later.
     */
    public int[][] topSlots = new int[11][3];
    /**
     * The opponent's formation in the same form, mirrored.
     */
    public int[][] bottomSlots = new int[11][3];
    /**
     * Page of the slot list in mode 6, 0 to 4, cycled by command 6: names, rating bars, position,
     * level, performance.
     */
    public int cursor2 = 0;
    public int[] limits = {4, 49};
    /**
     * Three menu labels; the left-hand menu moves its cursor within these three.
     */
    final String[] labelNames = {"\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9d",
            "\u8a66\u5408\uff92\uff9d\uff8a\uff9e\uff70", "\uff92\uff9d\uff8a\uff9e\uff70\u60c5\u5831"};
    /**
     * Hint lines indexed by the menu cursor, or by cursor - 2 on the right-hand menu.
     */
    final String[] hints = {"\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9d\u3092\u5909\u66f4\u3057\u307e\u3059\u3002",
            "\u8a66\u5408\u306e\uff92\uff9d\uff8a\uff9e\uff70\u3092\u5909\u66f4\u3057\u307e\u3059\u3002",
            "\u9078\u624b\u60c5\u5831\u3067\u3059\u3002", "\u76e3\u7763\u60c5\u5831\u3067\u3059\u3002",
            "\u9078\u624b\u3092\u7372\u5f97\u3057\u307e\u3059\u3002", ""};
    /**
     * Unlocked formations (state 1) in game order, built by listFormations; cursors[1] indexes it.
     */
    public Vector entries = new Vector<>();
    /**
     * Scratch start and end points for drawDashedFrame, filled by computePoint.
     */
    private int[] lastPlayers = new int[2];
    private int[] lastSubs = new int[2];
    private final int maxPlayers = 4;
    private final int maxSubs = 5;
    /**
     * Four colours cycled one segment at a time around a dashed frame.
     */
    private final int[] colorOrder = {Graphics.rgb(255, 164, 0), Graphics.rgb(255, 206, 16), Graphics.rgb(255, 248, 64), Graphics.rgb(255, 206, 16)};
    /**
     * Scratch list reused by assignToSlot for its open columns.
     */
    private Vector candidates = new Vector<>();
    private final int radiusCap = 5;
    /**
     * Pentagon points of radius 16 for drawStatsRadar, at 90, 18, -54, -126 and -198 degrees, 72
     * apart, with y flipped for the screen; entry 5 is the centre. After truncation entry 1 is
     * (15, -4).
     */
    private final int[][] directionOffsets = {new int[]{0, -16},
            new int[]{(int) (Math.cos(0.3141592653589793) * 16.0), -((int) (Math.sin(0.3141592653589793) * 16.0))},
            new int[]{(int) (Math.cos(-0.9424777960769379) * 16.0), -((int) (Math.sin(-0.9424777960769379) * 16.0))},
            new int[]{(int) (Math.cos(-2.199114857512855) * 16.0), -((int) (Math.sin(-2.199114857512855) * 16.0))},
            new int[]{(int) (Math.cos(-3.455751918948773) * 16.0), -((int) (Math.sin(-3.455751918948773) * 16.0))},
            new int[]{0, 0}};
    /**
     * Unit steps up, right, down and left; drawStatsRadar walks the edge lines through them.
     */
    final int[][] directionDeltas = {new int[]{0, -1}, new int[]{1, 0}, new int[]{0, 1}, new int[]{-1, 0}};
    /**
     * Five values per radar axis, set together by copyPositions.
     */
    public int[] barPrimary = new int[5];
    public int[] barSecondary = new int[5];
    /**
     * Seven rows of {raw value, points}, built by fillStats.
     */
    public long[][] seasonStats = new long[7][2];
    private GameController game;
    private InputState input;
    private FrameLimiter host;
    /**
     * Stage state: 0 while a league stage runs, and set to 2 when a league stage, a finished cup
     * or a lost or drawn cup match ends. drawFormation and settleRound branch on it, and
     * getNextState returns it.
     */
    private int animTimer;
    /**
     * The one Unit every figure is drawn with. setDisplay loads it and drawHud paints it, so each
     * figure needs both calls in turn.
     */
    private Unit unit;
    private int[] activeIndices;
    /**
     * Scratch tile coordinates that reload uses to place the camera.
     */
    private int[] cachedTeam = new int[2];
    /**
     * Ten scratch rows for copyCoords. Each call overwrites the row it is given and returns that
     * same array.
     */
    private int[][] cachedCorners = new int[10][4];
    public BattleManager battle;

    /**
     * Only getInstance constructs it.
     */
    private BoardLayout() {
        initialize();
    }

    /**
     * Order matters here. The singletons are fetched and BattleManager.board is pointed at this
     * object first. The slots and vectors are then created, and refreshAll runs last, once every
     * field it could read is already assigned.
     */
    private void initialize() {
        this.game = GameController.getInstance();
        this.input = InputState.getInstance();
        this.host = FrameLimiter.getInstance();
        this.battle = BattleManager.getInstance();
        // Static back-reference so BattleManager can reach this board. It is set right after the
        // singletons are fetched, before any board field exists.
        BattleManager.board = this;
        this.unit = new Unit(0);
        this.bonuses = new int[4];
        // Fifteen columns that assignToSlot can queue units into; reload binds each one to a
        // building level.
        this.slots = new BuildingSlot[15];
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new BuildingSlot(i);
        }
        this.cursor = new Vector3();
        this.awaySquad = new Vector3();
        this.benchSquad = new Vector3();
        this.items = new Vector<>();
        // Empty until a board is dealt (moveCursor) or loaded (readState), so refreshAll below
        // finds nothing to rebuild on a fresh instance.
        this.buttonGrid = new Track[0][0];
        this.cellCounts = new int[0][0];
        this.sprites = new BattleUnit[0];
        this.actors = new Ball[0];
        this.indices = new int[0];
        this.activeSprites = new Vector();
        this.keyHistory = new Vector();
        // Scratch arrays kept across calls. tempCoords is what findFreeSlot returns; screenPos and
        // screenDelta hold the marker's projected points.
        this.tempCoords = new int[2];
        this.screenPos = new int[2];
        this.screenDelta = new int[2];
        this.research = new int[4];
        this.counters = new int[3];
        new Geometry();
        // Rebuilds the static area corners each time an instance is made.
        buildAreaBounds();
        refreshAll();
    }

    /** Builds the four corners of each area and projects them to screen coordinates. */
    private static void buildAreaBounds() {
        // Both arrays are static and sized to areaBounds, one entry per area.
        areaCorners = new Vector3[areaBounds.length][];
        areaIndices = new int[areaBounds.length][][];
        for (int i = 0; i < areaBounds.length; i++) {
            // Corners in this order: (min x, max z), (max x, max z), (max x, min z), (min x, min
            // z), all at height 0. copyCoords reads the first.
            areaCorners[i] = new Vector3[]{new Vector3(areaBounds[i][0] - (areaBounds[i][2] / 2.0f), 0.0f, areaBounds[i][1] + (areaBounds[i][3] / 2.0f)), new Vector3(areaBounds[i][0] + (areaBounds[i][2] / 2.0f), 0.0f, areaBounds[i][1] + (areaBounds[i][3] / 2.0f)), new Vector3(areaBounds[i][0] + (areaBounds[i][2] / 2.0f), 0.0f, areaBounds[i][1] - (areaBounds[i][3] / 2.0f)), new Vector3(areaBounds[i][0] - (areaBounds[i][2] / 2.0f), 0.0f, areaBounds[i][1] - (areaBounds[i][3] / 2.0f))};
            areaIndices[i] = new int[4][2];
            for (int j = 0; j < areaIndices[i].length; j++) {
                // Projects each corner into its {x, y} pair in areaIndices.
                GameCamera.worldToScreen(areaCorners[i][j], areaIndices[i][j]);
            }
        }
    }
        /**
         * Board of practice tracks, one row per side and four columns. moveCursor and readState
         * create it, and clearBoard empties it.
         */
        public Track[][] buttonGrid;
        /**
         * One unit per active player id, made by distributeCards or by readState.
         */
        public BattleUnit[] sprites;
        /**
         * Cell type of each track, with the same shape as buttonGrid. Column 0 is type 5, column 1
         * type 4, and the other columns are drawn at random.
         */
        public int[][] cellCounts;
        /**
         * Every ball on the board. Each track group is handed Track.countFor(layout) of them, in
         * order.
         */
        public Ball[] actors;
        /**
         * Columns a unit can be queued into; distributeCards and clearBoard empty their queues.
         */
        public BuildingSlot[] slots;    
        /**
         * The lists the slot editor shows side by side, four or five of them, built by
         * buildGroups.
         */
        public Vector[] slotLists;
    
    
    private void buildGroups(){
		// Every list is emptied first, because buildGroups runs again after each swap in mode 8
		// and on each entry to mode 10.
		if(lowGroup.size()>0) lowGroup.removeAllElements();
		if(contractList.size()>0) contractList.removeAllElements();
		if(highGroup.size()>0) highGroup.removeAllElements();
		if(baseGroup.size()>0) baseGroup.removeAllElements();
		if(logList.size()>0) logList.removeAllElements();
		if(colorIndices.size() > 0) colorIndices.removeAllElements();
		int idx = 0;
    	// Each grid entry is {row, column}. Entry 0 goes alone into baseGroup. Each list item is
    	// {row, column, entry index}, and that index also picks the card.
    	int[][] pat = game.formations[currentIndex].grid;
    	baseGroup.addElement(new int[]{pat[idx][0], pat[idx][1], idx++});
    	
    	// The remaining entries are split by column into thirds: 6 to 8, 3 to 5 and 0 to 2.
    	for(;idx<pat.length;idx++){
    		if( pat[idx][1] >= 6 && pat[idx][1] <= 8){    			
    			highGroup.addElement(new int[]{pat[idx][0], pat[idx][1], idx});
    		}
    		if( pat[idx][1] >= 3 && pat[idx][1] <= 5){    			
    			contractList.addElement(new int[]{pat[idx][0], pat[idx][1], idx});
    		}
    		if( pat[idx][1] >= 0 && pat[idx][1] <= 2){
    			lowGroup.addElement(new int[]{pat[idx][0], pat[idx][1], idx});
    		}
   		}
    	// An empty third gets a placeholder whose index -1 marks a slot with no player; the editor
    	// ignores select on it.
    	if(highGroup.size()==0)
    		highGroup.addElement(new int[]{0,0,-1});
    	if(contractList.size()==0)
    		contractList.addElement(new int[]{0,0,-1});
    	if(lowGroup.size()==0)
    		lowGroup.addElement(new int[]{0,0,-1});
    	
    	// now sort lists.
    	for(int i = 0;i< highGroup.size()-1;i++)
    		for(int j = highGroup.size()-1; j> i; j--){
    			int[] one = (int[])highGroup.elementAt(i);
    			int[] two = (int[])highGroup.elementAt(j);
    			// Lists of up to four are sorted by row, then column. Longer lists are sorted by
    			// column, then row, so the entries nearest column 8, 5 or 2 sit at the end for the
    			// split below.
    			if(highGroup.size()<=4){
    				if(two[0]<one[0] || (two[0]==one[0] && two[1]<one[1])){
    					highGroup.setElementAt(two, i);
    					highGroup.setElementAt(one, j);
    				}
    			}else{
    				if(two[1]<one[1] || (two[1]==one[1] && two[0]<one[0])){
    					highGroup.setElementAt(two, i);
    					highGroup.setElementAt(one, j);
    				}
    			}
    		}
    	for(int i = 0;i< contractList.size()-1;i++)
    		for(int j = contractList.size()-1; j> i; j--){
    			int[] one = (int[])contractList.elementAt(i);
    			int[] two = (int[])contractList.elementAt(j);
    			if(contractList.size()<=4){
	    			if(two[0]<one[0] || (two[0]==one[0] && two[1]<one[1])){
	    				contractList.setElementAt(two, i);
	    				contractList.setElementAt(one, j);
	    			}
    			}else{
	    			if(two[1]<one[1] || (two[1]==one[1] && two[0]<one[0])){
	    				contractList.setElementAt(two, i);
	    				contractList.setElementAt(one, j);
	    			}
    			}
    		}
    	for(int i = 0;i< lowGroup.size()-1;i++)
    		for(int j = lowGroup.size()-1; j> i; j--){
    			int[] one = (int[])lowGroup.elementAt(i);
    			int[] two = (int[])lowGroup.elementAt(j);
    			if(lowGroup.size()<=4){
	    			if(two[0]<one[0] || (two[0]==one[0] && two[1]<one[1])){
	    				lowGroup.setElementAt(two, i);
	    				lowGroup.setElementAt(one, j);
	    			}
    			}else{
	    			if(two[1]<one[1] || (two[1]==one[1] && two[0]<one[0])){
	    				lowGroup.setElementAt(two, i);
	    				lowGroup.setElementAt(one, j);
	    			}
    			}
    		}

    	boolean done = false;
    	int slotsCount;
    	// The editor uses four lists only when every third fits in four slots. Otherwise it uses
    	// five, and the first third found with more than four entries gives some of them up to
    	// logList.
    	if(highGroup.size() <=4 &&  contractList.size() <=4 && lowGroup.size() <=4 ){
    		done = true;
    		slotsCount = 4;
    	}
    	else slotsCount = 5;
    	slotLists = new Vector[slotsCount];
    	int slotIdx = 0;
    	
    	// colorIndices runs parallel to slotLists and gives each list its colour. 0 is the entry-0
    	// list, 1 to 3 are the thirds, and a list split off a third repeats that third's colour.
    	colorIndices.addElement(new Integer(0));
    	slotLists[slotIdx++] = baseGroup;
    	
    	//move the highest types into logList
    	//See, if we need to split or not.
    	colorIndices.addElement(new Integer(1));
		// Split: pass i takes entries whose column is 8 - i, scanning from the end and inserting
		// each at the front of logList so their order is kept. It stops once five are taken or one
		// is left, or after a pass that took some if the rest now fits in five. With columns 8, 8,
		// 7, 7, 6, 6 the first pass moves the two 8s and stops, leaving four.
		if(highGroup.size() > 4 && !done){
			for(int i=0;i<3;i++){
	    		for(int j=highGroup.size()-1;j>=0;j--){
	    			int[] one = (int[])highGroup.elementAt(j);
	    			if(one[1]==8-i){
	    				logList.insertElementAt(highGroup.elementAt(j), 0);
	   					highGroup.removeElementAt(j);
	    			}
	    			if(logList.size() ==5 || highGroup.size()==1) break;
	    		}
	    		if(logList.size() ==5) break;
	    		if(logList.size() >0 && highGroup.size()<=5) break;
    		}
 			colorIndices.addElement(new Integer(1));
    		if(logList.size()>0){
	    		// The split-off list is shown before what remains of its third.
	    		slotLists[slotIdx++] = logList;
    		}
    		slotLists[slotIdx++] = highGroup;
    		done = true;
    	}else{
    		slotLists[slotIdx++] = highGroup;
    	}
 
    	colorIndices.addElement(new Integer(2));
    	// Because of !done, at most one third is split: the first one checked that is too long.
    	if(contractList.size() > 4 && !done){
			for(int i=0;i<3;i++){
	    		for(int j=contractList.size()-1;j>=0;j--){
	    			int[] one = (int[])contractList.elementAt(j);
	    			if(one[1]==5-i){
	    				logList.insertElementAt(contractList.elementAt(j), 0);
	   					contractList.removeElementAt(j);
	    			}
	    			if(logList.size() ==5 || contractList.size()==1) break;
	    		}
	    		if(logList.size() ==5) break;
	    		if(logList.size() >0 && contractList.size()<=5) break;
    		}
    		colorIndices.addElement(new Integer(2));
    		if(logList.size()>0) slotLists[slotIdx++] = logList;
    		slotLists[slotIdx++] = contractList;
    		done = true;
    	}else{
    		slotLists[slotIdx++] = contractList;
    	}
    	colorIndices.addElement(new Integer(3));
    	if(lowGroup.size() > 4 && !done){
			for(int i=0;i<3;i++){
	    		for(int j=lowGroup.size()-1;j>=0;j--){
	    			int[] one = (int[])lowGroup.elementAt(j);
	    			if(one[1]==2-i){
	    				logList.insertElementAt(lowGroup.elementAt(j), 0);
	   					lowGroup.removeElementAt(j);
	    			}
	    			if(logList.size() ==5 || lowGroup.size()==1) break;
	    		}
	    		if(logList.size() ==5) break;
	    		if(logList.size() >0 && lowGroup.size()<=5) break;
    		}
     		colorIndices.addElement(new Integer(3)); 		
    		if(logList.size()>0) slotLists[slotIdx++] = logList;
    		slotLists[slotIdx++] = lowGroup;
    	}else{
    		slotLists[slotIdx++] = lowGroup;
    	}
    }
    
    static private BoardLayout instance=null;
    static public BoardLayout getInstance(){
    	// Built on first use. The constructor wires the other singletons and the board, so that
    	// setup runs inside the first call.
    	if(instance == null){
    		instance = new BoardLayout();
    	}
    	return instance;    	
    }
		

		// maps a position along the rectangle's perimeter to a point on its border
		private static void computePoint(int x,int y, int pos, int[] out, int width, int height){
			// Perimeter length. Positions wrap around it clockwise from the top-left corner: top
			// edge, right edge, bottom edge, left edge.
			int periValue = width*2+height*2;
			// Every position is shifted 4 along the border before wrapping. With width 14 and
			// height 8 the perimeter is 44, so position 20 becomes 24, which falls on the bottom
			// edge at (x + 12, y + 8).
			int effPos = (pos+4)%periValue;
			if(effPos < width){
				out[0] = x + effPos;
				out[1] = y;
			}else if(effPos < width+height){
				out[0] = x + width;
				out[1] = y + (effPos-width);
			}else if(effPos<width*2+height){
				out[0] = x + width-(effPos-(width+height));
				out[1] = y + height;
			}else{
				out[0] = x;
				out[1] = y + height-(effPos-(width*2+height));
			}
		}
		
		// draws a black frame with coloured two-pixel segments running around its border
		private void drawDashedFrame(Graphics g, int X, int Y, int step, int width, int height, int percent){
			int perimeter = (width*2+height*2);
			// Each outer pass draws four segments of 4 units, 16 in all, so perimeter / 16 + 1
			// passes reach around the whole border.
			int jumps = perimeter/16+1;
			g.setColor(Graphics.rgb(0,0,0));
			g.drawRect(X,Y,width,height);
			for(int i = 0;i<jumps;i++){
				for(int j = i*4;j<i*4+4;j++){
					// Segment ends are scaled by percent, so 200 doubles every position: segments
					// grow to 8 units and the passes wrap around twice. Adding step, the caller's
					// frame count, shifts the pattern each frame so the border appears to run.
					computePoint(X,Y,(j*4+step)*percent/100,lastPlayers,width,height);
					computePoint(X,Y,((j+1)*4+step)*percent/100,lastSubs,width,height);
		        	// j % 4 gives each segment the next colour of colorOrder.
		        	g.setColor(colorOrder[j%4]);
					// Ends that differ in both x and y mean the segment turns a corner, so it is
					// drawn as two lines meeting at that corner.
					if(lastPlayers[0] != lastSubs[0] && lastPlayers[1] != lastSubs[1]){
						// When the end lies on the top or bottom edge, the corner is at (start x,
						// end y); otherwise it is at (end x, start y). A second line one pixel
						// inward, below the top edge or above the bottom one, makes the border two
						// pixels wide.
						if(lastSubs[1] == Y || lastSubs[1] == Y+height){
							g.drawLine(lastPlayers[0],lastPlayers[1],lastPlayers[0],lastSubs[1]);
							g.drawLine(lastSubs[0],lastSubs[1],lastPlayers[0],lastSubs[1]);
							if(lastSubs[1] == Y){
								g.drawLine(lastPlayers[0]+1,lastPlayers[1],lastPlayers[0]+1,lastSubs[1]);
								g.drawLine(lastPlayers[0],lastSubs[1]+1,lastSubs[0],lastSubs[1]+1);
							}else{
								g.drawLine(lastPlayers[0]-1,lastPlayers[1],lastPlayers[0]-1,lastSubs[1]);
								g.drawLine(lastPlayers[0],lastSubs[1]-1,lastSubs[0],lastSubs[1]-1);
							}
						}else{
							g.drawLine(lastPlayers[0],lastPlayers[1],lastSubs[0],lastPlayers[1]);
							g.drawLine(lastSubs[0],lastSubs[1],lastSubs[0],lastPlayers[1]);
							if(lastPlayers[1] == Y){
								g.drawLine(lastSubs[0]-1,lastPlayers[1],lastSubs[0]-1,lastSubs[1]);
								g.drawLine(lastPlayers[0],lastPlayers[1]+1,lastSubs[0],lastPlayers[1]+1);
							}else{
								g.drawLine(lastSubs[0]+1,lastPlayers[1],lastSubs[0]+1,lastSubs[1]);
								g.drawLine(lastPlayers[0],lastPlayers[1]-1,lastSubs[0],lastPlayers[1]-1);
							}
						}
					}else{
						// A straight segment, doubled one pixel toward the inside: right of the
						// left edge, left of the right edge, below the top, above the bottom.
						g.drawLine(lastPlayers[0],lastPlayers[1],lastSubs[0],lastSubs[1]);
						if(lastPlayers[0] == lastSubs[0]){
							if(lastPlayers[0] == X){
								g.drawLine(lastPlayers[0]+1,lastPlayers[1],lastSubs[0]+1,lastSubs[1]);
							}else{
								g.drawLine(lastPlayers[0]-1,lastPlayers[1],lastSubs[0]-1,lastSubs[1]);
							}							
						}else if(lastPlayers[1] == lastSubs[1]){
							if(lastPlayers[1] == Y){
								g.drawLine(lastPlayers[0],lastPlayers[1]+1,lastSubs[0],lastSubs[1]+1);
							}else{
								g.drawLine(lastPlayers[0],lastPlayers[1]-1,lastSubs[0],lastSubs[1]-1);
							}							
						}
					}
				}
				
			}

		}
		
		/**
		 * Draws a framed button: a light outer outline and a darker inner one, then a strip of
		 * image 61 cut to the inner height and centred. fade picks a band 19 rows lower for the
		 * highlighted look. For height 20 the inner height is 16, and the source rows start at 1,
		 * or at 20 when faded.
		 */
		private void drawPanel(Graphics g, int x, int y, int width ,int height, boolean fade , int tech, int eSlot, boolean tab, boolean numeral){
			g.setColor(Graphics.rgb(223,223,220));			
			g.drawRect(x, y,width-1,height-1);
			g.setColor(Graphics.rgb( 153,152,145));
			g.drawRect(x+1,y+1,width-2-1,height-2-1);

			if(fade){
				g.drawRegion(game.pack1Textures.images[61],x+2,y+2,0,19+(19-(height-4))/2, width-4,height-4);				
			}else{
				g.drawRegion(game.pack1Textures.images[61],x+2,y+2,0,(19-(height-4))/2, width-4,height-4);	
			}
			// With tab set, it also registers a touch area whose value carries a style in the high
			// bits and eSlot in the low bits. tech 0 to 6 gives 0x0c0000 to 0x120000, one step per
			// tech, and any other tech keeps 0x0c0000. The menu uses tech 0, the formation list
			// tech 1, and the slot list tech 5 and 6; the grid and the tactic popup pass 0xE0000,
			// 0xF0000 and 0x100000 directly.
			if(tab){
				int style = 0x0c0000;
				if(tech == 0){ 
					style = 0x0c0000;
				}else if (tech == 1 ){
					style = 0x0d0000;
				}else if (tech == 2 ){
					style = 0x0e0000;
				}else if (tech == 3 ){
					style = 0x0f0000;
				}else if (tech == 4 ){
					style = 0x100000;
				}else if (tech == 5 ){
					style = 0x110000;
				}else if (tech == 6 ){
					style = 0x120000;
				}
				
				// numeral picks TouchOption.of(16) instead of the defaults; only the formation
				// list passes it.
				if(numeral)
					ScreenInfo.addTouchArea(g,23+0,x,y,width,height,style|eSlot,TouchOption.of(16).withBounds(5,5,5,5));
				else
					ScreenInfo.addTouchArea(g,23+0,x,y,width,height,style|eSlot,TouchOption.defaults().withBounds(5,5,5,5));
			}
		}
		public static void printDebugValues(){
			System.out.println("VALUE1="+counterOne+", VALUE2="+counterTwo+", VALUE3 = "+counterThree);
		}
		/**
		 * Presses of input codes 16 and 32 step counterOne down and up by one.
		 */
		public static void updateDebugInput(){
			InputState input = InputState.getInstance();
			if (input.isPressed(16)){
				counterOne--;				
			}
			if (input.isPressed(32)){
				counterOne++;				
			}
		}
        private void distributeCards(boolean isCreateNew)
        {
            // Every column queue is emptied first, whatever isCreateNew says.
            for (int i = 0; i < slots.length; i++)
            {
            	if(slots[i].queue.size()>0)
            	slots[i].queue.removeAllElements();
            }
            
            // Only a fresh deal makes the units: one per active id, each with a random speedBonus.
            // That bonus is below 40 for a player among the first 11 cards, or one not in cards at
            // all since indexOf then gives -1, and below 100 otherwise. unitState is 0 for players
            // with flag 2 and 3 for the rest.
            if(isCreateNew){
	            //generate the player list			            
	            sprites = new BattleUnit[activeIds.length];
				for (int i = 0; i < sprites.length; i++)
		        {
		            Player pm = game.players[activeIds[i]];
		                    		                    		                           		                                                            
		            sprites[i] = new BattleUnit(1);
		            sprites[i].initialize(i, activeIds[i]);
		            
		            if (cards.indexOf(pm) < 11) {
		            	sprites[i].speedBonus = 0 + Geometry.randomBelow(40);
		            } else {
		                sprites[i].speedBonus = 0 + Geometry.randomBelow(100);
		            }
		            pm.applyAttributes(sprites[i]);
		            
		            if (BitFlags.has(pm.flags, 2))            	
		                sprites[i].unitState = 0;
		            else
		                sprites[i].unitState = 3;
		        }
	            if(activeSprites.size()> 0 )
	            	activeSprites.removeAllElements();
            }
            
            // Counts flag-2 players per side. The second half of activeIds is side 1, unless
            // activeCount is 1, in which case all of them count for side 0.
            int p1Alive = 0, p2Alive = 0;
            
            for (int i = 0; i < activeIds.length; i++)
            {
               if (BitFlags.has(game.players[activeIds[i]].flags, 2))
               {
            	   if(i>=(activeIds.length/2) && activeCount != 1)
            		   p2Alive++;
            	   else    	     
               		   p1Alive++;
               }
            }      
            
            // Column 0 is always type 5 and column 1 type 4. Columns 2 and 3 draw from bigTypes
            // while the side still has a counted flag-2 player, each type 3 using one up, and from
            // smallTypes after that.
            for (int i = 0; i < cellCounts.length; i++)
            {
                for (int j = 0; j < cellCounts[i].length; j++)
                {
                    if (j == 1) {
                        cellCounts[i][j] = 4;
                    } else if (j == 0) {
                        cellCounts[i][j] = 5;
                    } else {
                        int test = i==1?p2Alive:p1Alive;
                        if(test>0)
                        {
                            int random = Geometry.randomBelow(bigTypes.length);
                            cellCounts[i][j] = bigTypes[random];
                            if(cellCounts[i][j]==3) if(i==0) p1Alive--; else p2Alive--;
                        } else {
                            int random = Geometry.randomBelow(smallTypes.length);
                            cellCounts[i][j] = smallTypes[random];
                        }
                    }
                }
            }
            
            // Each track lays itself out for its type before any unit is placed on it.
            for (int i = 0; i < buttonGrid.length; i++)
            {
                for (int j = 0; j < buttonGrid[i].length; j++)
                {
                	buttonGrid[i][j].buildLayout(cellCounts[i][j]);
                }
            }
            
            // Units are split by side the same way the flag-2 count was, and rawValues keeps each
            // side's size before any unit is placed.
            Vector[] formationAttachUnit = new Vector[] {new Vector(), new Vector()};
            int[] rawValues = new int[2];

            for (int i = 0; i < sprites.length; i++)
            {
                BattleUnit p = sprites[i];
                
            	if(i>=(sprites.length/2) && activeCount != 1)
            		formationAttachUnit[1].addElement(p);
            	else    	     
            		formationAttachUnit[0].addElement(p);
            }
            rawValues[0] = formationAttachUnit[0].size();
            	rawValues[1] = formationAttachUnit[1].size();
            
            // Every type-3 cell first takes one unit with unitState 0: the last such unit in the
            // side's list.
            for (int i = 0; i < cellCounts.length; i++)
            {
                for (int j = 0; j < cellCounts[i].length; j++)
                {
                    if (cellCounts[i][j] == 3)
                    {
                        for (int k = formationAttachUnit[i].size()-1; k >= 0; k--)
                        {
                            BattleUnit p = (BattleUnit)formationAttachUnit[i].elementAt(k);

                            if(p.unitState == 0)
                            {
                            	buttonGrid[i][j].groups[0].units.addElement(p);
                                formationAttachUnit[i].removeElementAt(k);
                                break;
                            }
                        }
                    }
                }
            }
            
            // sort players order by speed
		    for (int i = 0; i < formationAttachUnit.length; i++)
		    for (int j = 0; j < formationAttachUnit[i].size() - 1; j++)
		    for (int k = formationAttachUnit[i].size() - 1; k > j; k--)
		    {
		        BattleUnit p1 = (BattleUnit)formationAttachUnit[i].elementAt(j);
		        BattleUnit p2 = (BattleUnit)formationAttachUnit[i].elementAt(k);
		        
		        // Sorted by speedBonus from low to high, so the slowest remaining units are placed
		        // first below.
		        if (p2.speedBonus < p1.speedBonus)
		        {
		            formationAttachUnit[i].setElementAt(p2, j);
		            formationAttachUnit[i].setElementAt(p1, k);
		        }
		    }

            
            
            // Share of each side's remaining units to place on columns 2 and 3: half for cost 0,
            // all for cost 1, a fifth for cost 2. With 10 units and cost 0 the rate is 5, and
            // placing stops after the fifth unit.
            for(int steppingStoneA = 0 ; steppingStoneA < cellCounts.length; steppingStoneA++)
            {
	            int playerCountOnThisSide = 0;
	            int attachingRate = 0;
	            
	            if(cost==0)
	            {	                
	                attachingRate = formationAttachUnit[steppingStoneA].size()*50/100;	                
	            }
	            else if(cost==1)
	            	attachingRate = formationAttachUnit[steppingStoneA].size()*100/100;
	            else if(cost==2)
	            {	              
	                attachingRate = formationAttachUnit[steppingStoneA].size()*20/100;
	            }
	            
	            for (int j = 0; j < cellCounts[steppingStoneA].length; j++)
	            {
	                if (cellCounts[steppingStoneA][j] != 4 && cellCounts[steppingStoneA][j] != 5 )
	                {
	                    // A cell whose type is not 4 or 5 takes up to Track.durationFor(type)
	                    // units. Each unit goes into the first group holding fewer than
	                    // Stage.pickDelay(type) units and always comes from the front of the
	                    // sorted list.
	                    int ballCount = Track.durationFor(cellCounts[steppingStoneA][j]);
	                    for (int k = 0; k < ballCount; k++)
	                    {
	                        if(formationAttachUnit[steppingStoneA].size() <= 0) break;
	                        
	                        int maxCapacity = app.formation.Stage.pickDelay(cellCounts[steppingStoneA][j]);
	                        
	                        for(int l=0;l<buttonGrid[steppingStoneA][j].groups.length;l++)
	                        {
	                        	if (buttonGrid[steppingStoneA][j].groups[l].units.size() < maxCapacity)
	                        	{
	                                buttonGrid[steppingStoneA][j].groups[l].units.addElement(formationAttachUnit[steppingStoneA].elementAt(0));
	                                formationAttachUnit[steppingStoneA].removeElementAt(0);
	                                playerCountOnThisSide++;
	                                break;
	                        	}
	                        }
	                        
	                        if(playerCountOnThisSide>=attachingRate)
	                            break;

	                    }
	                    
	                    if(playerCountOnThisSide>=attachingRate)
	                        break;
	                }
	            }
            }
            
            // take back odd or single units from their groups
            for(int i=0;i<buttonGrid.length;i++)
		    for(int j=0;j<buttonGrid[i].length;j++)
		    for(int k=0;k<buttonGrid[i][j].groups.length;k++)
		    {
		        // Types 0 and 1 need an even count, so a group with an odd count gives back its
		        // first unit. A type-3 group left with a single unit gives it back too.
		        if (cellCounts[i][j] == 0 || cellCounts[i][j] == 1)
		        {
		            if(buttonGrid[i][j].groups[k].units.size()%2==1)
		            {
		                BattleUnit p1 = (BattleUnit)buttonGrid[i][j].groups[k].units.firstElement();
		                buttonGrid[i][j].groups[k].units.removeElementAt(0);
		                formationAttachUnit[i].addElement(p1);
		            }
		        }
		        if (cellCounts[i][j] == 3)
		        {
		            if(buttonGrid[i][j].groups[k].units.size()==1)
		            {
		                BattleUnit p1 = (BattleUnit)buttonGrid[i][j].groups[k].units.firstElement();
		                buttonGrid[i][j].groups[k].units.removeElementAt(0);
		                formationAttachUnit[i].addElement(p1);
		            }
		        }
		    }
		    
		    // Leftover units go to the fixed columns: all to column 0 when the computed count for
		    // the cost is above zero, otherwise column 0 or 1 at random. The count is 50% of the
		    // side's starting size for cost 0, 80% for cost 2, 0 for cost 1, and pushRate, also 0,
		    // for any other cost. A side of one unit at cost 0 gives 0 and falls back to random.
		    for(int i = 0; i<formationAttachUnit.length; i++)        
			{
		    	int legPlayerCount = 0;
		    	int pushRate = 0;
			    
			    if(cost==0)
			    {
			        pushRate = rawValues[i] *5/10;
			    }
			    else if(cost==2)
			    {
			        pushRate = rawValues[i] *8/10;
			    }
	            
			    
			    if (cost == 0)
			    {
			        
			        legPlayerCount = rawValues[i] * 50 / 100;
			    }   
			    else if (cost == 1)
			    {
			        
			        legPlayerCount = rawValues[i] * 00 / 100;
			    }
			    else if (cost == 2)
			    {
			        
			        legPlayerCount = rawValues[i] * 80 / 100;
			    }
			    else
			        legPlayerCount = pushRate;
		    	
		    	
			    for (int j = formationAttachUnit[i].size()-1; j >=0 ; j--)
			    {
			        BattleUnit unit = (BattleUnit)formationAttachUnit[i].elementAt(j);
			        
			        int positionRand;
			        
			        
			        if(legPlayerCount>0) positionRand = 0;
			        else positionRand = Geometry.randomBelow(2);
			        
			        if (positionRand == 0)
			        {
			        	buttonGrid[i][0].groups[0].units.addElement(unit);
			        }
			        else if (positionRand == 1)
			        {
			        	buttonGrid[i][1].groups[0].units.addElement(unit);
			        }
			        
			        formationAttachUnit[i].removeElementAt(j);
			    }
			}
    	  
            // Each placed unit records its row, column, group and place, points at its group as
            // arena, and gets side 1, or side 0 on a track of variant 3.
            for (int i = 0; i < buttonGrid.length; i++)
            {
                for (int j = 0; j < buttonGrid[i].length; j++)
                {
                    for (int k = 0; k < buttonGrid[i][j].groups.length; k++)
                    {
                    	if (buttonGrid[i][j].groups[k].units.size() > 0)
                    	{            
	                        for(int l=0;l<buttonGrid[i][j].groups[k].units.size();l++)
	                        {
	                            BattleUnit p = (BattleUnit)buttonGrid[i][j].groups[k].units.elementAt(l);
	                            
	                            p.setAttributes(i, j, k, l);
	                            
	                            p.arena = buttonGrid[i][j].groups[k];
	                            p.side = 1;
	                            	if(buttonGrid[i][j].variant == 3)
	                            		p.side = 0;
	                        }
 
                    	}
                    }
                }
            }

		// Every group of a track gets Track.countFor(layout) balls, so the total is that count
		// times the group count, summed over all tracks. The balls are then handed out in the same
		// order, and each one points back at its group.
		int maxBalls = 0;
		for(int i = 0; i < buttonGrid.length; i++)
		for(int j = 0; j < buttonGrid[i].length; j++)
		{
		    for(int k = 0; k < buttonGrid[i][j].groups.length; k++)
		    {
		        maxBalls += Track.countFor(buttonGrid[i][j].layout);
		    }
		}
		
		actors = new Ball[maxBalls];
		for (int i = 0; i < actors.length; i++)
		{
		    actors[i] = new Ball(i);
		    actors[i].reset();
		}
		
		int index = 0;
		for(int i = 0; i < buttonGrid.length; i++)
		for(int j = 0; j < buttonGrid[i].length; j++)
		{
		    for(int k = 0; k < buttonGrid[i][j].groups.length; k++)
		    {
		        for(int l = 0, jLim = Track.countFor(buttonGrid[i][j].layout); l < jLim; l++)
		        {
		            buttonGrid[i][j].groups[k].balls.addElement(actors[index]);
		            actors[index].board = buttonGrid[i][j].groups[k];
		            index++;
		        }
		    }
		} 
        }


    // Thresholds splitting raw scores into bands.
    public static final int[] STAT_BANDS =
            {25, 55, 90, 120, 200, 350, 450, 550, 650, 1010};

    /**
     * Returns the first band whose threshold is above the level. 100 passes 25, 55 and 90 and
     * stops at 120, giving 3. Values from 1010 up stay at the last band, 9.
     */
    public static int bandIndex(final int level) {
        for (int i = 0; i < STAT_BANDS.length; i++) {
            if (level < STAT_BANDS[i]) return i;
        }
        return STAT_BANDS.length - 1;
    }

    // Team level (index into rankNames) for a team score: the first level whose threshold is above it.
    public static int levelForScore(final int score) {
        // A score equal to a threshold moves on to the next level: 55 gives 2, not 1.
        for (int i = 0; i < levelThresholds.length; i++) {
            if (score < levelThresholds[i]) return i;
        }
        return levelThresholds.length - 1;
    }

    /**
     * Presses of input codes 128 and 256 step counterTwo down and up.
     */
    public static void adjustScroll() {
        if (InputState.getInstance().isPressed(128)) counterTwo--;
        if (InputState.getInstance().isPressed(256)) counterTwo++;
    }

    /**
     * Two pieces joined at 700: 0 gives 1000, 700 gives 3000 and 1000 gives 6000.
     */
    public static int rewardFor(final int mapIndex) {
        return mapIndex < 700
                ? Geometry.interpolate(mapIndex, 0,   700,  1000, 3000, true)
                : Geometry.interpolate(mapIndex, 700, 1000, 3000, 6000, true);
    }
    /**
     * Scratch for the six interpolated weights of rollBonusTier, shared by every call.
     */
    private static int[] roundWeights = new int[6];

    // Rolls the three stages of a season and fills the running totals and the schedule grid.
    public static void rerollBoard(final int units, final int EnemyOrPlayerValue) {
        // Blends tools[0].score (20%) with getStatScaled(2) (80%), then divides by 10. For
        // example, score 300 and record 500 give 60 + 400 = 460, then 46. The division by 1.0F has
        // no effect.
        final int probabilityEnemy = (int) ((GameController.getInstance().teams[0].score * 0.2F + app.model.Unit.getStatScaled(2) * 0.8F)
                / 1.0F) / 10;
        // Chance in percent that a stage is flagged, from d = probabilityEnemy -
        // EnemyOrPlayerValue. d from 0 to 20 maps onto 60 to 90, and d from -20 to 0 onto 11 to
        // 60, so both pieces give 60 at d = 0.
        final int enemyCount = probabilityEnemy - EnemyOrPlayerValue >= 0
                ? Geometry.interpolate(probabilityEnemy - EnemyOrPlayerValue, 0, 20, 60, 90, true)
                : Geometry.interpolate(probabilityEnemy - EnemyOrPlayerValue, -20, 0, 11, 60, true);
        // Step a flagged stage adds: 30 at d = -20, up to 45 at d = 20.
        final int baseScore = Geometry.interpolate(probabilityEnemy - EnemyOrPlayerValue, -20, 20, 30, 45, true);
        // Step an unflagged stage adds: 10 at d = -20, up to 20 at d = 20.
        final int level3ScoreAdd = Geometry.interpolate(probabilityEnemy - EnemyOrPlayerValue, -20, 20, 10, 20, true);

        // Each of the three stages rolls on its own against that chance.
        for (int i = 0; i < flagRolls.length; i++) {
            if (Geometry.randomBelow(100) < enemyCount) {
                flagRolls[i] = 1;
                statLevels[i] = baseScore;
            } else {
                flagRolls[i] = 0;
                statLevels[i] = level3ScoreAdd;
            }
        }

        // Running totals start at units and add each stage's step, each total capped at 100. units
        // 40 with three steps of 30 gives 40, 70, 100, 100.
        statTotals[0] = units;
        statTotals[1] = statTotals[0] + statLevels[0];
        statTotals[2] = statTotals[1] + statLevels[1];
        statTotals[3] = statTotals[2] + statLevels[2];

        for (int i = 0; i < statTotals.length; i++) {
            statTotals[i] = GameController.min(statTotals[i], 100);
        }

        if (statTotals[3] >= 100) bonusReady = 1;

        for (int i = 0; i < scheduleGrid.length; i++) {
            // Row 0 always uses dialogTexts[0]. Other rows pick set 0 or 1 at random.
            if (i == 0) {
                scheduleGrid[i][0] = 0;
            } else {
                scheduleGrid[i][0] = Geometry.randomBelow(2);
            }

            // The line is drawn at random from the chosen set.
            scheduleGrid[i][1] = Geometry.randomBelow(dialogTexts[scheduleGrid[i][0]].length);
        }

    }

    /**
     * Returns 0 to 7 from the gap between loseCount and winCount. updateScores calls it with one
     * team's capacity against the other team's cooldown to simulate goals.
     */
    private static int rollBonusTier(final int loseCount, final int winCount) {
        final int diff = loseCount - winCount;

        // Each weight is read off positiveRanges for a gap of 0 to 300, or off negativeRanges for
        // -300 to 0. At gap 0 the base range is 100 to 200 with chances 15, 10, 10 and 15; at 300
        // it is 200 to 400 with chances 10, 25, 25 and 10.
        for (int i = 0; i < roundWeights.length; i++) {
            if (diff >= 0) {
                roundWeights[i] = Geometry.interpolate(diff, 0, 300, positiveRanges[i][0], positiveRanges[i][1], true);
            } else {
                roundWeights[i] = Geometry.interpolate(diff, -300, 0, negativeRanges[i][0], negativeRanges[i][1], true);
            }
        }

        // The base is drawn from [weight 0, weight 1). The four rolls below can then halve it,
        // double it, add 100 and subtract 100, in that order.
        int base = Geometry.randomBelow(roundWeights[1] - roundWeights[0]) + roundWeights[0];

        if (Geometry.randomBelow(100) < roundWeights[2]) base /= 2;

        if (Geometry.randomBelow(100) < roundWeights[3]) base *= 2;

        if (Geometry.randomBelow(100) < roundWeights[4]) base += 100;

        if (Geometry.randomBelow(100) < roundWeights[5]) base -= 100;

        // The hundreds become the result, not below 0 and at most 7. A base of 150, doubled to 300
        // and then raised by 100, gives 4.
        final int bonusTier = GameController.atLeast(base / 100, 0);
        return bonusTier >= 8 ? 7 : bonusTier;
    }

    /**
     * Per stage, 1 if the stage rolled as flagged in rerollBoard.
     */
    public static int[] flagRolls = new int[3];
    /**
     * Per stage, the step added to the running total.
     */
    public static int[] statLevels = new int[3];
    /**
     * Running totals after 0, 1, 2 and 3 stages, each at most 100.
     */
    public static int[] statTotals = new int[4];

    /**
     * Where the three stages sit along base: at 15%, 50% and 85%.
     */
    public static final int[] basePercents = {15, 50, 85};

    /**
     * Value shown for a target along base. Stage k has a mark at base * percent / 100 + 4, and
     * over the 12 units after the mark the value rises from total k to total k + 1. Past the last
     * window it holds statTotals[3]. For base 200 the marks are 34, 104 and 174.
     */
    public static int tierValue(final int target, final int base) {
        int totalRates1 = basePercents[0] * base / 100 + 4;
        final int totalRates2 = basePercents[1] * base / 100 + 4;
        final int totalRates3 = basePercents[2] * base / 100 + 4;
        return target < totalRates1 + 12 ? Geometry.interpolate(target, totalRates1, totalRates1 + 12, statTotals[0], statTotals[1], true) : (target < totalRates2 + 12 ? Geometry.interpolate(target, totalRates2, totalRates2 + 12, statTotals[1], statTotals[2], true) : (target < totalRates3 + 12 ? Geometry.interpolate(target, totalRates3, totalRates3 + 12, statTotals[2], statTotals[3], true) : statTotals[3]));
    }

    /**
     * Two pieces joined at 700: 0 gives 65, 700 gives 12000 and 1000 gives 50000.
     */
    public static int scoreToFunds(final int mapIndex) {
        return mapIndex < 700
                ? Geometry.interpolate(mapIndex, 0,   700,  65,    12000, true)
                : Geometry.interpolate(mapIndex, 700, 1000, 12000, 50000, true);
    }

    /**
     * Result of pickResult, shared by every call. [0] is 0 when the target falls short of a mark,
     * 1 when it reached an unflagged stage and 2 when it reached a flagged one; [1] is that
     * stage's step.
     */
    public static int[] gaugeValues = new int[2];

    /**
     * Marks sit at base * percent / 100 - 1. Each mark owns the 20 units after it, as well as the
     * gap back to the previous window. For base 200 the marks are 29, 99 and 169: target 35
     * reaches stage 0, and target 60 falls short of stage 1 and reports stage 1's step. From 189
     * on, [0] is 0 and [1] keeps the value from the last call.
     */
    public static int[] pickResult(final int target, final int base) {
        final int totalRates1 = basePercents[0] * base / 100 - 1;
        final int totalRates2 = basePercents[1] * base / 100 - 1;
        final int totalRates3 = basePercents[2] * base / 100 - 1;
        if (target < totalRates1 + 20) {
            if (target < totalRates1) gaugeValues[0] = 0;
            else {
                if (flagRolls[0] == 1) gaugeValues[0] = 2;
                else gaugeValues[0] = 1;
            }

            gaugeValues[1] = statLevels[0];
        } else if (target < totalRates2 + 20) {
            if (target < totalRates2) gaugeValues[0] = 0;
            else {
                if (flagRolls[1] == 1) gaugeValues[0] = 2;
                else gaugeValues[0] = 1;
            }

            gaugeValues[1] = statLevels[1];
        } else if (target < totalRates3 + 20) {
            if (target < totalRates3) gaugeValues[0] = 0;
            else {
                if (flagRolls[2] == 1) gaugeValues[0] = 2;
                else gaugeValues[0] = 1;
            }

            gaugeValues[1] = statLevels[2];
        } else {
            gaugeValues[0] = 0;
        }

        return gaugeValues;
    }

    /** Per stage of a negotiation (rerollBoard): the set and line of dialogTexts its balloon shows. */
    public static int[][] scheduleGrid = new int[3][2];

    /**
     * Result of pickSlot, shared by every call: [0] is always 1, then the set and line of
     * dialogTexts for the chosen stage.
     */
    public static int[] grades = new int[3];

    /**
     * Stage 0 runs up to base * 20 / 100 + 10 and stage 1 up to base * 70 / 100 + 10; stage 2 is
     * everything beyond. With base 200, targets below 50 pick stage 0, 50 to 149 stage 1, and 150
     * and up stage 2.
     */
    public static int[] pickSlot(final int target, final int base) {
        final int totalRates1 = base * 20 / 100 - 10;
        final int totalRates2 = base * 70 / 100 - 10;
        if (target < totalRates1 + 20) {
            grades[0] = 1;
            grades[1] = scheduleGrid[0][0];
            grades[2] = scheduleGrid[0][1];
        } else if (target < totalRates2 + 20) {
            grades[0] = 1;
            grades[1] = scheduleGrid[1][0];
            grades[2] = scheduleGrid[1][1];
        } else {
            grades[0] = 1;
            grades[1] = scheduleGrid[2][0];
            grades[2] = scheduleGrid[2][1];
        }

        return grades;
    }

    private static final String[] ratingLabels =
            new String[]{"成功!", "あともう少し!", "手ごたえあり", "まだまだ", "かなり厳しい…。"};

    /**
     * Five bands split at 100, 75, 50 and 25. 80 gives the second label, and anything below 25
     * gives the last.
     */
    public static String ratingLabel(final int reward) {
        return reward >= 100
                ? ratingLabels[0]
                : (reward >= 75
                ? ratingLabels[1]
                : (reward >= 50 ? ratingLabels[2] : (reward >= 25 ? ratingLabels[3] : ratingLabels[4])));
    }

    /** The negotiation balloons: two sets of lines. */
    public static String[][] dialogTexts = {{"!"}, {"…"}};

    public int[][] scoreTable;

    public UnitAi[] groups;

    public final void fillStats() {
        // Each row is {raw value, points}. The rates are 0.01 for coins, 30 for columnCount, 15
        // for player condition, 150 for bonusValues[0], 15 for team score, 5 for sponsor rating
        // and 100 per formation.
        seasonStats[0][0] = coins;
        // The float product is truncated: 12345 coins give 123 points.
        seasonStats[0][1] = (long) (seasonStats[0][0] * 0.01F);
        seasonStats[1][0] = columnCount;
        seasonStats[1][1] = (long) (seasonStats[1][0] * 30.0F);
        // activePlayers is reused as the accumulator for three sums: condition over players with
        // flags2 set, rating over sponsors in status 2, and the count of formations not in state
        // 0.
        int activePlayers = 0;

        for (int i = 0; i < game.players.length; i++) {
            final Player credit = game.players[i];
            if (credit.flags2 != 0) activePlayers += credit.condition;
        }

        seasonStats[2][0] = activePlayers;
        seasonStats[2][1] = (long) (seasonStats[2][0] * 15.0F);
        seasonStats[3][0] = bonusValues[0];
        seasonStats[3][1] = (long) (seasonStats[3][0] * 150.0F);
        final Member tools = game.teams[0];
        seasonStats[4][0] = tools.score;
        seasonStats[4][1] = (long) (seasonStats[4][0] * 15.0F);
        activePlayers = 0;

        for (int i = 0; i < game.sponsors.length; i++) {
            if (game.sponsors[i].status == 2) activePlayers += game.sponsors[i].rating;
        }

        seasonStats[5][0] = activePlayers;
        seasonStats[5][1] = (long) (seasonStats[5][0] * 5.0f);
        activePlayers = 0;

        for (int i = 0; i < game.formations.length; i++) {
            if (game.formations[i].state != 0) activePlayers++;
        }

        seasonStats[6][0] = activePlayers;
        seasonStats[6][1] = (long) (seasonStats[6][0] * 100.0F);
    }

    /**
     * Static access to elapsed; it builds the singleton if none exists yet.
     */
    public static int getTotal() {
        return getInstance().elapsed;
    }

    /**
     * Books one result for a table row. col 0 is a win: 3 points in column 0 and one win in column
     * 1. col 1 is a draw: 1 point and one draw in column 2. col 2 is a loss in column 3. Any other
     * value changes nothing.
     */
    private void addCounter(final int col, final int row) {
        if (col == 0) {
            standings[row][0] += 3;
            standings[row][1]++;
        } else if (col == 1) {
            standings[row][0]++;
            standings[row][2]++;
        } else if (col == 2) {
            standings[row][3]++;
        }

    }

    // Lays the slot pairs out in order, then shifts them back by offsetY, wrapping around cursorY - 1.
    private void refreshSlots(final int offsetY) {
        // Round-robin by rotation. Round 0 pairs position i with teamCount - 1 - i.
        for (int i = 0; i < pairs.length; i++) {
            pairs[i][0] = i;
            pairs[i][1] = teamCount - 1 - i;
        }

        // Every position except pairs[0][0] moves back by offsetY, and a result of 0 or less wraps
        // up by teamCount - 1. So position 0 stays fixed while positions 1 to teamCount - 1
        // rotate. With 6 teams, round 1 gives (0, 4), (5, 3) and (1, 2).
        for (int i = 0; i < pairs.length; i++) {
            if (i != 0) {
                int slotX = pairs[i][0] - offsetY;
                if (slotX <= 0) {
                    slotX += teamCount - 1;
                }
                pairs[i][0] = slotX;
            }

            int slot = pairs[i][1] - offsetY;
            if (slot <= 0) slot += teamCount - 1;

            pairs[i][1] = slot;
        }

    }

    // Merges the current progress into the saved blobs, keeping the higher of the saved and current values.
    public final void applyBonus() throws IOException {
        // Five blobs in game.currentState, each read if it is not empty and then rewritten whole.
        // Blob 0 holds, per player, the condition and then each trainingBonus value. Blob 1 holds
        // a boolean per formation, blob 2 an int per tenant, blob 3 an int per supervisor, and
        // blob 4 a boolean per trade record. reload reads the same layout, so the two methods must
        // change together.
        int i;
        int[] changeValue = null;
        int[][] roundValue = null;
        // An empty blob means nothing has been saved yet. The arrays then stay null and the
        // current values are written as they are.
        if (game.currentState.blobs[0].length > 0) {
            changeValue = new int[game.players.length];
            // Every player's bonus row is sized from players[0], and the blob is read with the
            // current array lengths, so it must have been written with the same counts.
            roundValue = new int[game.players.length][game.players[0].trainingBonus.length];
            ByteArrayInputStream dis = null;

            try {
                dis = new ByteArrayInputStream(game.currentState.blobs[0]);

                for (int v = 0; v < game.players.length; v++) {
                    changeValue[v] = DataIO.readInt(dis);

                    for (int j = 0; j < roundValue[v].length; j++) {
                        roundValue[v][j] = DataIO.readInt(dis);
                    }
                }
            } finally {
                if (dis != null) {
                    dis.close();
                }
            }
        }

        ByteArrayOutputStream dos = null;

        try {
            dos = new ByteArrayOutputStream();

            for (i = 0; i < game.players.length; i++) {
                final Player player = game.players[i];
                if (changeValue == null) {
                    DataIO.writeInt(dos, player.condition);

                    for (int j = 0; j < player.trainingBonus.length; j++) {
                        DataIO.writeInt(dos, player.trainingBonus[j]);
                    }
                } else {
                    DataIO.writeInt(dos, player.condition > changeValue[i] ? player.condition
                            : changeValue[i]);

                    for (int j = 0; j < player.trainingBonus.length; j++) {
                        DataIO.writeInt(dos, player.trainingBonus[j] > roundValue[i][j]
                                ? player.trainingBonus[j]
                                : roundValue[i][j]);
                    }
                }
            }

            game.currentState.blobs[0] = dos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }
        }

        // Blob 1: one boolean per formation, in formations order.
        boolean[] ccChange = null;
        if (game.currentState.blobs[1].length > 0) {
            ByteArrayInputStream dis = null;

            try {
                dis = new ByteArrayInputStream(game.currentState.blobs[1]);
                ccChange = new boolean[game.formations.length];

                for (i = 0; i < game.formations.length; i++) {
                    ccChange[i] = DataIO.readBoolean(dis);
                }
            } finally {
                if (dis != null) {
                    dis.close();
                }
            }
        }

        dos = null;

        try {
            dos = new ByteArrayOutputStream();

            for (i = 0; i < game.formations.length; i++) {
                final Stage characterChange = game.formations[i];
                // A formation counts as unlocked if it is in state 1 now or was saved as unlocked,
                // so an unlock once saved is never lost.
                if (ccChange == null) {
                    if (characterChange.state == 1) DataIO.writeBoolean(dos, true);
                    else DataIO.writeBoolean(dos, false);
                } else if (characterChange.state == 1 || ccChange[i]) {
                    DataIO.writeBoolean(dos, true);
                } else {
                    DataIO.writeBoolean(dos, false);
                }
            }

            game.currentState.blobs[1] = dos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }
        }

        // Blob 2: one int per tenant.
        int[] petChange = null;
        if (game.currentState.blobs[2].length > 0) {
            ByteArrayInputStream dis = null;

            try {
                dis = new ByteArrayInputStream(game.currentState.blobs[2]);
                petChange = new int[game.tenants.length];

                for (i = 0; i < game.tenants.length; i++) {
                    petChange[i] = DataIO.readInt(dis);
                }
            } finally {
                if (dis != null) {
                    dis.close();
                }
            }
        }

        dos = null;

        try {
            dos = new ByteArrayOutputStream();

            for (i = 0; i < game.tenants.length; i++) {
                final PetRecord pet = game.tenants[i];
                // The rest, food and play pets always store 1, whatever their level or the saved
                // value, so the max merge does not apply to them.
                if (pet.id == PetRecord.restIndex || pet.id == PetRecord.foodIndex || pet.id == PetRecord.playIndex) {
                    DataIO.writeInt(dos, 1);
                } else if (petChange == null) {
                    DataIO.writeInt(dos, pet.level);
                } else {
                    DataIO.writeInt(dos, pet.level > petChange[i] ? pet.level : petChange[i]);
                }
            }

            game.currentState.blobs[2] = dos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }
        }

        // Blob 3: one int per supervisor; the higher training level is kept.
        int[] tmpChange = null;
        if (game.currentState.blobs[3].length > 0) {
            ByteArrayInputStream dis = null;

            try {
                dis = new ByteArrayInputStream(game.currentState.blobs[3]);
                tmpChange = new int[game.supervisors.length];

                for (i = 0; i < game.supervisors.length; i++) {
                    tmpChange[i] = DataIO.readInt(dis);
                }
            } finally {
                if (dis != null) {
                    dis.close();
                }
            }
        }

        dos = null;

        try {
            dos = new ByteArrayOutputStream();

            for (i = 0; i < game.supervisors.length; i++) {
                final Trainee credit = game.supervisors[i];
                if (tmpChange == null) DataIO.writeInt(dos, credit.trainingLevel);
                else DataIO.writeInt(dos, credit.trainingLevel > tmpChange[i] ? credit.trainingLevel : tmpChange[i]);
            }

            game.currentState.blobs[3] = dos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }
        }

        // Blob 4: one boolean per trade record.
        boolean[] bOfThis = null;
        if (game.currentState.blobs[4].length > 0) {
            ByteArrayInputStream dis = null;

            try {
                dis = new ByteArrayInputStream(game.currentState.blobs[4]);
                bOfThis = new boolean[game.tradePlayers.length];

                for (i = 0; i < game.tradePlayers.length; i++) {
                    final FoodRecord[] records = game.tradePlayers;
                    bOfThis[i] = DataIO.readBoolean(dis);
                }
            } finally {
                if (dis != null) {
                    dis.close();
                }
            }
        }

        dos = null;

        try {
            dos = new ByteArrayOutputStream();

            for (i = 0; i < game.tradePlayers.length; i++) {
                FoodRecord b = game.tradePlayers[i];
                // A trade record counts as set if its phase is not 0 now or it was saved as set.
                if (bOfThis == null) {
                    if (b.phase != 0) DataIO.writeBoolean(dos, true);
                    else DataIO.writeBoolean(dos, false);
                } else if (b.phase != 0 || bOfThis[i]) {
                    DataIO.writeBoolean(dos, true);
                } else {
                    DataIO.writeBoolean(dos, false);
                }
            }

            game.currentState.blobs[4] = dos.toByteArray();
        } finally {
            if (dos != null) {
                dos.close();
            }
        }

        // Saves the game with the merged blobs.
        game.save();
    }

    public final BattleUnit getPanel(final int i) {
        return sprites[i];
    }

    public final Unit getGroupEntry(final int groupId, final int entryId) {
        return groups[groupId].units[entryId];
    }

    public final void setDisplayWithDefaults(final int mode, final int maxHealth, final int phase, final int actionTick, final int facing) {
        // Bounce 3 and owner 0 are the defaults for own-team figures.
        setDisplay(mode, maxHealth, phase, actionTick, facing, 3, 0);
    }

    public final void setDisplay(final int mode, final int maxHealth, final int phase, final int actionTick, final int facing, final int bounce, final int ownerIndex) {
        // These values stay in the shared unit until the next setDisplay.
        unit.mode = mode;
        unit.maxHealth = maxHealth;
        unit.phase = phase;
        unit.actionTick = actionTick;
        unit.facing = facing;
        unit.controlled = bounce;
        unit.ownerIndex = ownerIndex;
    }

    private void addTally(final int index, final int count) {
        // Adds to row 0 of the history, the running period; shiftHistory later moves it down.
        formationSlots[0][index] += count;
    }
    /**
     * The roaming unit on the club map. reload builds it from the chosen supervisor, and readState
     * restores it.
     */
    public BattleUnit currentTeam;
    // ticks before the next unit walks onto a practice track; Track adds 7 per pair of units
    public int entryDelay;
    /**
     * Sprite indices of the parked units as loaded; relink turns them back into activeSprites.
     */
    private int[] indices;
    public int listOffset;
    /**
     * Frames spent in mode 6 since the last page change.
     */
    public int idleTicks;
    /**
     * Incomes of the last ten matches, oldest first.
     */
    public Vector keyHistory;
    public int groupIndex;


    public final void setState(int mode, boolean sameLabels) {
        // Resets frame so the new mode's slide starts at its first step.
        this.mode = mode;
        frame = 0;
        // Entering the slot editor rebuilds its lists from the current formation.
        if (this.mode == 10) {
            buildGroups();
            groupIndex = 0;
        }
        if (this.mode == 0) {
            Stage.updateStars();
            // On the main menu the flag decides whether both buttons get the first label or the
            // second gets label 2; handleInput passes its side flag here.
            if (!sameLabels) {
                host.getCurrentScene().setButtonLabels(GameController.buttonLabels[0], GameController.buttonLabels[2]);
            } else {
                host.getCurrentScene().setButtonLabels(GameController.buttonLabels[0], GameController.buttonLabels[0]);
            }
        } else if (this.mode == 6) {
            host.getCurrentScene().setButtonLabels(GameController.buttonLabels[6], GameController.buttonLabels[2]);
            listOffset = 0;
        } else if (this.mode == 7) {
            host.getCurrentScene().setButtonLabels(GameController.buttonLabels[11], GameController.buttonLabels[2]);
        } else if (this.mode == 1) {
            host.getCurrentScene().setButtonLabels(GameController.buttonLabels[0], GameController.buttonLabels[2]);
        }
        // Modes 0 and 9 move the list cursor to the formation in use, if it is unlocked, and
        // scroll so its row is among the three shown. Entry 10 is in row 3, so from scrollTop 0
        // the view moves to rows 1 to 3.
        if (this.mode == 0) {
            Stage stage = game.formations[currentIndex];
            int indexOf = entries.indexOf(stage);
            if (indexOf != -1) {
                cursors[1] = indexOf;
                // Keep the selected row within the three visible rows.
                if (scrollTop > cursors[1] / 3) {
                    scrollTop = cursors[1] / 3;
                }
                if (scrollTop + 3 <= cursors[1] / 3) {
                    scrollTop = cursors[1] / 3 - 3 + 1;
                }
            }
        } else if (this.mode == 9) {
            Stage stage = game.formations[currentIndex];
            int indexOf = entries.indexOf(stage);
            if (indexOf != -1) {
                cursors[1] = indexOf;
                if (scrollTop > cursors[1] / 3) {
                    scrollTop = cursors[1] / 3;
                }
                if (scrollTop + 3 <= cursors[1] / 3) {
                    scrollTop = cursors[1] / 3 - 3 + 1;
                }
            }
        }
        // Mode 1 labels the first button according to whether the selected formation has flag 2.
        if (this.mode == 1 && cursors[1] < entries.size()) {
            if (BitFlags.has(((Stage) entries.elementAt(cursors[1])).flags, 2)) {
                host.getCurrentScene().setButtonLabels(GameController.buttonLabels[12], GameController.buttonLabels[2]);
            } else {
                host.getCurrentScene().setButtonLabels(GameController.buttonLabels[13], GameController.buttonLabels[2]);
            }
        }
    }


    public final void readState(InputStream inputStream) throws IOException {
        // Reads exactly the fields writeState writes, in the same order and widths, so a field
        // added to one must go into the other at the same place. Fields written as shorts come
        // back sign-extended, so their values must fit in 16 bits.
        this.elapsed = DataIO.readShort(inputStream);
        this.ticketPrice = DataIO.readInt(inputStream);
        this.currentIndex = DataIO.readShort(inputStream);
        this.supervisorIndex = DataIO.readShort(inputStream);
        this.kindIndex = DataIO.readShort(inputStream);
        this.kitColor = DataIO.readShort(inputStream);
        this.idleTicks = DataIO.readShort(inputStream);
        this.cupIndex = DataIO.readShort(inputStream);
        this.cost = DataIO.readShort(inputStream);
        this.bonus = DataIO.readShort(inputStream);
        this.animTimer = DataIO.readShort(inputStream);
        this.frame = DataIO.readInt(inputStream);
        for (int i = 0; i < TrainingRecord.counters.length; i++) {
            TrainingRecord.counters[i] = DataIO.readShort(inputStream);
        }
        TrainingRecord.counter = DataIO.readShort(inputStream);
        for (int i = 0; i < this.bonuses.length; i++) {
            this.bonuses[i] = DataIO.readShort(inputStream);
        }
        // Cards are stored as player ids and resolved against game.players.
        this.cards = new Vector();
        short s2 = DataIO.readShort(inputStream);
        for (int i = 0; i < s2; i++) {
            Player temp = this.game.players[DataIO.readShort(inputStream)];
            this.cards.addElement(temp);
        }
        for (int i2 = 0; i2 < this.formationSlots.length; i2++) {
            for (int i3 = 0; i3 < this.formationSlots[i2].length; i3++) {
                this.formationSlots[i2][i3] = DataIO.readInt(inputStream);
            }
        }
        this.roundCount = DataIO.readInt(inputStream);
        this.log = new Vector();
        int vecCount = DataIO.readInt(inputStream);
        for (int i2 = 0; i2 < vecCount; i2++) {
            int[] v = {DataIO.readInt(inputStream), DataIO.readInt(inputStream)};
            this.log.addElement(v);
        }
        this.cursorIndex = DataIO.readShort(inputStream);
        this.leagueIndex = DataIO.readShort(inputStream);
        // loadStage takes no stream argument, so the stage of the saved league is rebuilt here,
        // before the round and the table are read over it.
        loadStage();
        this.cursorX = DataIO.readShort(inputStream);
        this.teamCount = DataIO.readShort(inputStream);
        short rows = DataIO.readShort(inputStream);
        // The table's size comes from the stream; cellTypes gets the same number of rows, with
        // three columns.
        this.standings = new int[rows][DataIO.readShort(inputStream)];
        for (int i7 = 0; i7 < this.standings.length; i7++) {
            for (int i8 = 0; i8 < this.standings[i7].length; i8++) {
                this.standings[i7][i8] = DataIO.readInt(inputStream);
            }
        }
        this.cellTypes = new int[rows][3];
        for (int i9 = 0; i9 < this.cellTypes.length; i9++) {
            for (int i10 = 0; i10 < this.cellTypes[i9].length; i10++) {
                this.cellTypes[i9][i10] = DataIO.readInt(inputStream);
            }
        }
        for (int i11 = 0; i11 < this.bonusValues.length; i11++) {
            this.bonusValues[i11] = DataIO.readInt(inputStream);
        }
        this.columnCount = DataIO.readInt(inputStream);
        this.frameCounter = DataIO.readInt(inputStream);
        this.cursor = DataIO.readVector3(inputStream);
        this.awaySquad = DataIO.readVector3(inputStream);
        this.benchSquad = DataIO.readVector3(inputStream);
        this.items = new Vector();
        short s3 = DataIO.readShort(inputStream);
        for (int i12 = 0; i12 < s3; i12++) {
            Vector3 vector3 = DataIO.readVector3(inputStream);
            this.items.addElement(vector3);
        }
        this.direction = DataIO.readShort(inputStream);
        this.count = DataIO.readInt(inputStream);
        this.dribbleCount = DataIO.readInt(inputStream);
        this.cursors[0] = DataIO.readInt(inputStream);
        this.cursors[1] = DataIO.readInt(inputStream);
        this.health = DataIO.readInt(inputStream);
        this.counters = new int[3];
        for (int i13 = 0; i13 < this.counters.length; i13++) {
            this.counters[i13] = DataIO.readInt(inputStream);
        }
        this.outcomeCode = DataIO.readInt(inputStream);
        this.coins = DataIO.readLong(inputStream);
        for (int i14 = 0; i14 < this.moodValues.length; i14++) {
            this.moodValues[i14] = DataIO.readInt(inputStream);
        }
        this.currentTeam = new BattleUnit(2);
        this.currentTeam.initialize(0, 0);
        this.currentTeam.readState(inputStream);
        this.game.players[0].applyAttributes(this.currentTeam);
        for (int i15 = 0; i15 < this.monthlyLedger.length; i15++) {
            for (int i16 = 0; i16 < this.monthlyLedger[i15].length; i16++) {
                this.monthlyLedger[i15][i16][0] = DataIO.readInt(inputStream);
                this.monthlyLedger[i15][i16][1] = DataIO.readInt(inputStream);
            }
        }
        int s2_ = DataIO.readInt(inputStream);
        this.keyHistory = new Vector();
        for (int i17 = 0; i17 < s2_; i17++) {
            int key = DataIO.readInt(inputStream);
            this.keyHistory.addElement(new Integer(key));
        }
        this.actionCount = DataIO.readShort(inputStream);
        this.displayHeight = DataIO.readShort(inputStream);
        // Java evaluates the two dimension expressions left to right, so the first int read is the
        // row count, in the order writeState writes them.
        this.cellCounts = new int[DataIO.readInt(inputStream)][DataIO.readInt(inputStream)];
        for (int i20 = 0; i20 < this.cellCounts.length; i20++) {
            for (int i21 = 0; i21 < this.cellCounts[i20].length; i21++) {
                this.cellCounts[i20][i21] = DataIO.readInt(inputStream);
            }
        }
        this.buttonGrid = new Track[DataIO.readInt(inputStream)][DataIO.readInt(inputStream)];
        for (int i22 = 0; i22 < this.buttonGrid.length; i22++) {
            for (int i23 = 0; i23 < this.buttonGrid[i22].length; i23++) {
                this.buttonGrid[i22][i23] = new Track();
                // Each track is sized and laid out for its cell type before its saved contents are
                // loaded over it, so cellCounts must already be read.
                this.buttonGrid[i22][i23].setSize(i22, i23);
                this.buttonGrid[i22][i23].buildLayout(cellCounts[i22][i23]);
            }
        }
        for (int i24 = 0; i24 < this.buttonGrid.length; i24++) {
            for (int i25 = 0; i25 < this.buttonGrid[i24].length; i25++) {
                buttonGrid[i24][i25].load(inputStream);
            }
        }
        // Units and balls are built fresh and then overwritten from the stream.
        this.sprites = new BattleUnit[DataIO.readInt(inputStream)];
        for (int i26 = 0; i26 < this.sprites.length; i26++) {
            this.sprites[i26] = new BattleUnit(1);
            this.sprites[i26].initialize(0, 0);
            this.sprites[i26].readState(inputStream);
        }
        this.actors = new Ball[DataIO.readInt(inputStream)];
        for (int i28 = 0; i28 < this.actors.length; i28++) {
            this.actors[i28] = new Ball(i28);
            this.actors[i28].reset();
            this.actors[i28].load(inputStream);
        }
        this.activeIds = new int[DataIO.readInt(inputStream)];
        for (int i30 = 0; i30 < this.activeIds.length; i30++) {
            this.activeIds[i30] = DataIO.readInt(inputStream);
        }
        this.cursorPhase = DataIO.readInt(inputStream);
        this.activeCount = DataIO.readInt(inputStream);
        // These are the values writeState wrote from activeSprites; relink turns them back into
        // units.
        this.indices = new int[DataIO.readInt(inputStream)];
        for (int i31 = 0; i31 < this.indices.length; i31++) {
            this.indices[i31] = DataIO.readInt(inputStream);
        }
        this.game.townMap.refresh();
    }


    public final void writeState(OutputStream outputStream) throws IOException {
        DataIO.writeShort(outputStream, (short) this.elapsed);
        DataIO.writeInt(outputStream, this.ticketPrice);
        DataIO.writeShort(outputStream, (short) this.currentIndex);
        DataIO.writeShort(outputStream, (short) this.supervisorIndex);
        DataIO.writeShort(outputStream, (short) this.kindIndex);
        DataIO.writeShort(outputStream, (short) this.kitColor);
        DataIO.writeShort(outputStream, (short) this.idleTicks);
        DataIO.writeShort(outputStream, (short) this.cupIndex);
        DataIO.writeShort(outputStream, (short) this.cost);
        DataIO.writeShort(outputStream, (short) this.bonus);
        DataIO.writeShort(outputStream, (short) this.animTimer);
        DataIO.writeInt(outputStream, this.frame);
        for (int i = 0; i < TrainingRecord.counters.length; i++) {
            DataIO.writeShort(outputStream, (short) TrainingRecord.counters[i]);
        }
        DataIO.writeShort(outputStream, (short) TrainingRecord.counter);
        for (int i2 = 0; i2 < this.bonuses.length; i2++) {
            DataIO.writeShort(outputStream, (short) this.bonuses[i2]);
        }
        // Cards are written by player id.
        DataIO.writeShort(outputStream, (short) this.cards.size());
        for (int i3 = 0; i3 < this.cards.size(); i3++) {
            DataIO.writeShort(outputStream, (short) ((Player) this.cards.elementAt(i3)).id);
        }
        for (int i4 = 0; i4 < this.formationSlots.length; i4++) {
            for (int i5 = 0; i5 < this.formationSlots[i4].length; i5++) {
                DataIO.writeInt(outputStream, this.formationSlots[i4][i5]);
            }
        }
        DataIO.writeInt(outputStream, this.roundCount);
        DataIO.writeInt(outputStream, this.log.size());
        for (int i6 = 0; i6 < this.log.size(); i6++) {
            int[] v = (int[]) this.log.elementAt(i6);
            DataIO.writeInt(outputStream, v[0]);
            DataIO.writeInt(outputStream, v[1]);
        }
        DataIO.writeShort(outputStream, (short) this.cursorIndex);
        DataIO.writeShort(outputStream, (short) this.leagueIndex);
        DataIO.writeShort(outputStream, (short) this.cursorX);
        DataIO.writeShort(outputStream, (short) this.teamCount);
        // The column count comes from row 0, so the table must have at least one row; loadStage
        // gives it one row per team.
        DataIO.writeShort(outputStream, (short) this.standings.length);
        DataIO.writeShort(outputStream, (short) this.standings[0].length);
        for (int i7 = 0; i7 < this.standings.length; i7++) {
            for (int i8 = 0; i8 < this.standings[i7].length; i8++) {
                DataIO.writeInt(outputStream, this.standings[i7][i8]);
            }
        }
        for (int i9 = 0; i9 < this.cellTypes.length; i9++) {
            for (int i10 = 0; i10 < this.cellTypes[i9].length; i10++) {
                DataIO.writeInt(outputStream, this.cellTypes[i9][i10]);
            }
        }
        for (int i11 = 0; i11 < this.bonusValues.length; i11++) {
            DataIO.writeInt(outputStream, this.bonusValues[i11]);
        }
        DataIO.writeInt(outputStream, this.columnCount);
        DataIO.writeInt(outputStream, this.frameCounter);
        DataIO.writeVector3(outputStream, this.cursor);
        DataIO.writeVector3(outputStream, this.awaySquad);
        DataIO.writeVector3(outputStream, this.benchSquad);
        DataIO.writeShort(outputStream, (short) this.items.size());
        for (int i12 = 0; i12 < this.items.size(); i12++) {
            DataIO.writeVector3(outputStream, (Vector3) this.items.elementAt(i12));
        }
        DataIO.writeShort(outputStream, (short) this.direction);
        DataIO.writeInt(outputStream, this.count);
        DataIO.writeInt(outputStream, this.dribbleCount);
        DataIO.writeInt(outputStream, this.cursors[0]);
        DataIO.writeInt(outputStream, this.cursors[1]);
        DataIO.writeInt(outputStream, this.health);
        for (int i13 = 0; i13 < this.counters.length; i13++) {
            DataIO.writeInt(outputStream, this.counters[i13]);
        }
        DataIO.writeInt(outputStream, this.outcomeCode);
        DataIO.writeLong(outputStream, this.coins);
        for (int i14 = 0; i14 < this.moodValues.length; i14++) {
            DataIO.writeInt(outputStream, this.moodValues[i14]);
        }
        this.currentTeam.writeState(outputStream);
        for (int i15 = 0; i15 < this.monthlyLedger.length; i15++) {
            for (int i16 = 0; i16 < this.monthlyLedger[i15].length; i16++) {
                DataIO.writeInt(outputStream, this.monthlyLedger[i15][i16][0]);
                DataIO.writeInt(outputStream, this.monthlyLedger[i15][i16][1]);
            }
        }
        DataIO.writeInt(outputStream, this.keyHistory.size());
        for (int i17 = 0; i17 < this.keyHistory.size(); i17++) {
            DataIO.writeInt(outputStream, ((Integer) this.keyHistory.elementAt(i17)).intValue());
        }
        DataIO.writeShort(outputStream, (short) this.actionCount);
        DataIO.writeShort(outputStream, (short) this.displayHeight);
        DataIO.writeInt(outputStream, this.cellCounts.length);
        // An empty board writes 0 for both dimensions, so readState rebuilds an empty grid.
        if (this.cellCounts.length > 0) {
            DataIO.writeInt(outputStream, this.cellCounts[0].length);
        } else {
            DataIO.writeInt(outputStream, 0);
        }
        for (int i18 = 0; i18 < this.cellCounts.length; i18++) {
            for (int i = 0; i < this.cellCounts[i18].length; i++) {
                DataIO.writeInt(outputStream, this.cellCounts[i18][i]);
            }
        }
        DataIO.writeInt(outputStream, this.buttonGrid.length);
        // buttonGrid and cellCounts are created with the same shape, so cellCounts' length decides
        // here as well.
        if (this.cellCounts.length > 0) {
            DataIO.writeInt(outputStream, this.buttonGrid[0].length);
        } else {
            DataIO.writeInt(outputStream, 0);
        }
        for (int i2 = 0; i2 < this.buttonGrid.length; i2++) {
            for (int i3 = 0; i3 < this.buttonGrid[i2].length; i3++) {
                this.buttonGrid[i2][i3].save(outputStream);
            }
        }
        DataIO.writeInt(outputStream, this.sprites.length);
        for (int i4 = 0; i4 < this.sprites.length; i4++) {
            this.sprites[i4].writeState(outputStream);
        }
        DataIO.writeInt(outputStream, this.actors.length);
        for (int i5 = 0; i5 < this.actors.length; i5++) {
            this.actors[i5].save(outputStream);
        }
        DataIO.writeInt(outputStream, this.activeIds.length);
        for (int i6 = 0; i6 < this.activeIds.length; i6++) {
            DataIO.writeInt(outputStream, this.activeIds[i6]);
        }
        DataIO.writeInt(outputStream, this.cursorPhase);
        DataIO.writeInt(outputStream, this.activeCount);
        // Each suggestion is stored by its first attribute; readState reads these back into indices.
        DataIO.writeInt(outputStream, this.activeSprites.size());
        for (int i8 = 0; i8 < this.activeSprites.size(); i8++) {
            DataIO.writeInt(outputStream, ((BattleUnit) this.activeSprites.elementAt(i8)).attributes[0]);
        }
    }


    public final void drawHud(Graphics graphics, int i, int i2) {
        // Picks the tile frame from phase, maxHealth, mode and actionTick as setDisplay last
        // stored them, then draws it at (i, i2).
        int spriteIndex = this.unit.tileSpriteIndex(this.unit.phase, this.unit.maxHealth, this.unit.mode, this.unit.actionTick);
        this.unit.draw(graphics, i, i2, spriteIndex, false);
    }


    public final void drawPanelAt(Graphics graphics, int i, int i2, int i3, int i4, int i5) {
        // percent 200 doubles the segment length, and i3, the caller's frame count, makes the
        // border run.
        drawDashedFrame(graphics, i, i2, i3, i4, i5, 200);
    }


    public final void drawStatsRadar(Graphics graphics, int i, int i2, int[] iArr, int[] iArr2) {
        int i3 = 0;
        while (i3 < this.directionOffsets.length) {
            i3++;
        }
        // Light spokes from the centre, entry 5, out to each of the five points.
        graphics.setColor(Graphics.rgb(214, 214, 214));
        for (int i4 = 0; i4 < 5; i4++) {
            graphics.drawLine(i + this.directionOffsets[5][0], i2 + this.directionOffsets[5][1], i + this.directionOffsets[i4][0], i2 + this.directionOffsets[i4][1]);
        }
        // Then the pentagon outline, from point k to point k + 1, wrapping from 4 back to 0.
        graphics.setColor(Graphics.rgb(160, 160, 160));
        for (int i5 = 0; i5 < 5; i5++) {
            graphics.drawLine(i + this.directionOffsets[i5][0], i2 + this.directionOffsets[i5][1], i + this.directionOffsets[(i5 + 1) % 5][0], i2 + this.directionOffsets[(i5 + 1) % 5][1]);
        }
        for (int i6 = 0; i6 < 5; i6++) {
            // Each axis turns its pair of values from the two arrays into a number on 0 to 1000.
            // That number places the point between a fifth of the radius and the full radius: for
            // axis 0, y is -3 at 0 and -16 at 1000.
            int scale = Geometry.interpolate(100, 0, 25, iArr[i6], iArr2[i6], true);
            int nextScale = Geometry.interpolate(100, 0, 25, iArr[(i6 + 1) % 5], iArr2[(i6 + 1) % 5], true);
            int interpolate = i + Geometry.interpolate(scale, 0, 1000, this.directionOffsets[i6][0] / 5, this.directionOffsets[i6][0], true);
            int interpolate2 = i2 + Geometry.interpolate(scale, 0, 1000, this.directionOffsets[i6][1] / 5, this.directionOffsets[i6][1], true);
            int i7 = i + Geometry.interpolate(nextScale, 0, 1000, this.directionOffsets[(i6 + 1) % 5][0] / 5, this.directionOffsets[(i6 + 1) % 5][0], true);
            int interpolate3 = i2 + Geometry.interpolate(nextScale, 0, 1000, this.directionOffsets[(i6 + 1) % 5][1] / 5, this.directionOffsets[(i6 + 1) % 5][1], true);
            // Each edge is drawn five times, with both ends shifted step by step. The lighter
            // strokes sit at offsets (-1, 0), (-1, 1), (0, 1) and (0, 0), then the true line is
            // drawn again in dark red on top.
            for (int i8 = 4; i8 >= 0; i8--) {
                if (i8 > 0) {
                    interpolate += this.directionDeltas[i8 - 1][0];
                    interpolate2 += this.directionDeltas[i8 - 1][1];
                    i7 += this.directionDeltas[i8 - 1][0];
                    interpolate3 += this.directionDeltas[i8 - 1][1];
                }
                if (i8 == 0) {
                    graphics.setColor(Graphics.rgb(199, 0, 46));
                } else {
                    graphics.setColor(Graphics.rgb(255, 128, 100));
                }
                graphics.drawLine(interpolate, interpolate2, i7, interpolate3);
            }
        }
    }

    public static final int[][] cellPresetSlide = new int[][] { { 16, 197 }, { -204, 197 } };

    public final void drawMenu(Graphics g, boolean rightSide)
    {
        // The own team, from battle.selectedUnits[0]; the right-hand menu shows its name.
        Member member = game.teams[battle.selectedUnits[0]];
        int y = rightSide ? GameForm.headerHeight : GameForm.headerHeight;
        game.drawBackground(g, y);
        // Everything below is clipped to the area under the header, 232 wide and down to y 236.
        g.setClip(2 + 2, y, 232, 236 - y);
        // Menu buttons
        if ((mode == 0) || (mode == 9) || (mode == 10) || (mode == 11) || (mode == 12)
         || (mode == 13) || (mode == 14) || (mode == 15) || (mode == 16)) {
            // Left-hand menu: the three labels in one row, 72 apart. Modes 9 and 10 slide the row
            // up from y 41 to -13 over frames 0 to 4, and modes 11 to 13 bring it back over frames
            // 4 to 8.
            if (!rightSide) {
                int iconX = cellPresetA[0][0];
                int iconY = cellPresetA[0][1];
                if ((mode == 9) || (mode == 10)) {
                    iconY = Geometry.interpolate( frame, 0, 4, cellPresetA[0][1], cellPresetA[1][1], true);
                } else if ((mode == 11) || (mode == 12) || (mode == 13)) {
                    iconY = Geometry.interpolate( frame, 4, 8, cellPresetA[1][1], cellPresetA[0][1], true);
                }
                for (int i = 0; i < labelNames.length; ++i) {
                    int posX = iconX + (i % 3) * 72;
                    int posY = iconY + (i / 3) * 22;
                    // The selected button is drawn in its highlighted band and gets pointer sprite
                    // 60 after its label.
                    if (i == cursors[0]) {
                        drawPanel(g, posX, posY, 64, 20, true, 0, i, true, false);
                    } else {
                        drawPanel(g, posX, posY, 64, 20, false, 0, i, true, false);
                    }
                    g.setColor(SubForm.colorBrown);
                    SubForm.saveClip(g, 10);
                    if (Platform.needsTextOffset()) {
                        g.drawString(labelNames[ i ], posX + 32, posY + 4 + 1, 2);
                    } else {
                        g.drawString(labelNames[ i ], posX + 32, posY + 4, 2);
                    }
                    SubForm.restoreClip(g);
                    // Badges: a new formation on button 0, a selected player on button 2.
                    if (i == 0 && Stage.hasNewEntries()) {
                        SubForm.drawSprite(g, posX + 20, posY - 5, frame);
                    } else if (i == 2 && Player.anyPlayerSelected()) {
                        SubForm.drawSprite(g, posX + 20, posY - 5, frame);
                    }
                    if (i == cursors[0]) {
                        game.pack1Textures.sprites[60].draw(g, posX - 1, posY + 10, game.pack1Textures.images);
                    }
                }
            } else {
                // Right-hand menu: team name bar at cursor 0, kickoff button at cursor 1, and the
                // three labels below as cursors 2 to 4. Modes 14 to 16 move its x between 16 and
                // -204 instead of its y.
                int iconX = cellPresetB[0][0];
                int iconY = cellPresetB[0][1];
                if ((mode == 9) || (mode == 10)) {
                    iconY = Geometry.interpolate( frame, 0, 4, cellPresetB[0][1], cellPresetB[1][1], true);
                } else if ((mode == 11) || (mode == 12) || (mode == 13)) {
                    iconY = Geometry.interpolate( frame, 4, 8, cellPresetB[1][1], cellPresetB[0][1], true);
                } else if (mode == 14) {
                    iconX = arrowPos[1][0];
                } else if (mode == 15) {
                    iconX = Geometry.interpolate( frame, 0, 4, arrowPos[0][0], arrowPos[1][0], true);
                } else if (mode == 16) {
                    iconX = Geometry.interpolate( frame, 0, 4, arrowPos[1][0], arrowPos[0][0], true);
                }
                //ユニットグループ
                int groupX = iconX + 26;
                if (cursors[0] == 0) {
                    g.setColor(SubForm.colorGold);
                    g.fillRect(groupX, iconY + 2, 164.0F, 17.0F);
                    game.pack1Textures.sprites[60].draw(g, groupX - 1, iconY + 10, game.pack1Textures.images);
                }
                g.setColor(SubForm.colorBrown);
                g.drawString(member.key, groupX + 81, iconY + 4, 2);
                if (mode == 0) {
                    groupX += 171;
                    if (cursors[0] == 1) {
                        // (frame % 16) / 8 * 4 shifts the arrow by 4 pixels every 8 frames. The
                        // arrow drawn while cursor 0 is not on kickoff also registers a touch area
                        // with value 0xC0001, the same code drawPanel gives menu button 1.
                        ScreenInfo.drawArrow(g, (frame % 16) / 8 * 4 + groupX, (iconY + 10) + 26, game.pack1Textures.sprites[24], 1, 18);
                    } else {
                        ScreenInfo.drawArrow(g, 26, (frame % 16) / 8 * 4 + groupX, (iconY + 10) + 26, game.pack1Textures.sprites[24], 1, 786433,
                                TouchOption.defaults().target(65554));
                    }
                }
                //キックオフ
                int kickX = iconX + 26;
                int kickY = iconY + 26;
                if (1 == cursors[0]) {
                    drawPanel(g, kickX, kickY, 164, 21, true, 0, 1, true, false);
                    game.pack1Textures.sprites[60].draw(g, kickX - 1, kickY + 10, game.pack1Textures.images);
                } else {
                    drawPanel(g, kickX, kickY, 164, 21, false, 0, 1, true, false);
                }
                g.setColor(Graphics.rgb(0, 60, 183));
                // battle.swapped chooses which of the two kickoff labels is shown.
                if (!battle.swapped) {
                    g.drawString("\u524d\u534a\u30ad\u30c3\u30af\u30aa\u30d5", kickX + 81, kickY + 4, 2);
                } else {
                    g.drawString("\u5f8c\u534a\u30ad\u30c3\u30af\u30aa\u30d5", kickX + 81, kickY + 4, 2);
                }
                GameController.drawPanelFrames(g, kickX + 19, kickY + 16, game.pack1Textures.sprites[0], game.pack1Textures.images[2], 0);
                GameController.drawPanelFrames(g, kickX + 144, kickY + 16, game.pack1Textures.sprites[0], game.pack1Textures.images[2], 0);
                // Buttons on this row show label i but use cursor and touch value i + 2.
                int rowY = iconY + 52;
                for (int i = 0; i < 3; ++i) {
                    int posX = iconX + (i % 3) * 72;
                    if (i + 2 == cursors[0]) {
                        drawPanel(g, posX, rowY, 64, 20, true, 0, i + 2, true, false);
                    } else {
                        drawPanel(g, posX, rowY, 64, 20, false, 0, i + 2, true, false);
                    }
                    g.setColor(SubForm.colorBrown);
                    SubForm.saveClip(g, 10);
                    if (Platform.needsTextOffset()) {
                        g.drawString(labelNames[ i ], posX + 32, rowY + 4 + 1, 2);
                    } else {
                        g.drawString(labelNames[ i ], posX + 32, rowY + 4, 2);
                    }
                    SubForm.restoreClip(g);
                    if (i == 0 && Stage.hasNewEntries()) {
                        SubForm.drawSprite(g, posX + 20, rowY - 5, frame);
                    } else if (i == 2 && Player.anyPlayerSelected()) {
                        SubForm.drawSprite(g, posX + 20, rowY - 5, frame);
                    }
                    if (i + 2 == cursors[0]) {
                        game.pack1Textures.sprites[60].draw(g, posX - 1, rowY + 10, game.pack1Textures.images);
                    }
                }
            }
            // Mode 14 also sends resource 2 to ScreenInfo.setKeyMode every frame it is drawn.
            if (mode == 14) {
                ScreenInfo.setKeyMode(TouchOption.of(2));
            }
        }
        // Hint window
        if ((mode == 0) || (mode == 1) || (mode == 9) || (mode == 10) || (mode == 11) || (mode == 12) || (mode == 13)
            || (mode == 2) || (mode == 3) || (mode == 4) || (mode == 5)
            || (mode == 14) || (mode == 16) || (mode == 15)) {
            // Hint window. On the left it follows the menu, sliding between the cellPresetI and
            // cellPresetJ heights in modes 9 to 13. On the right it rests at cellPresetI[1] and
            // moves only in modes 10 and 13.
            int detailX;
            int detailY;
            if (!rightSide) {
                detailX = cellPresetI[0][0];
                detailY = cellPresetI[0][1];
                if ((mode == 1) || (mode == 2) || (mode == 3) || (mode == 4) || (mode == 5)) {
                    detailX = cellPresetI[1][0];
                    detailY = cellPresetI[1][1];
                } else if (mode == 9) {
                    detailY = Geometry.interpolate( frame, 0, 4, cellPresetI[0][1], cellPresetI[1][1], true);
                } else if ((mode == 11) || (mode == 12)) {
                    detailY = Geometry.interpolate( frame, 0, 4, cellPresetI[1][1], cellPresetI[0][1], true);
                } else if (mode == 10) {
                    detailY = Geometry.interpolate( frame, 0, 4, cellPresetJ[0][1], cellPresetJ[1][1], true);
                } else if (mode == 13) {
                    detailY = Geometry.interpolate( frame, 0, 4, cellPresetJ[ 1 ][ 1 ], cellPresetJ[ 0 ][ 1 ], true );
                }
            } else {
                detailX = cellPresetI[1][0];
                detailY = cellPresetI[1][1];
                if (mode == 10) {
                    detailY = Geometry.interpolate( frame, 0, 4, cellPresetI[1][1], cellPresetJ[1][1], true);
                } else if (mode == 13) {
                    detailY = Geometry.interpolate( frame, 0, 4, cellPresetJ[ 1 ][ 1 ], cellPresetI[ 1 ][ 1 ], true );
                }
            }
            game.drawFrame(g, detailX - 2, detailY - 11, detailX - 2 + 213, detailY - 11 + 22);
            g.drawRegion(game.pack1Textures.images[172], detailX + 5, detailY, 0, 0, 16, 21);
            g.setColor(SubForm.colorBrown);
            // Outside modes 1 to 5 and 12 the text follows the menu cursor. On the right, cursors
            // 0 and 1 have their own lines, 2 to 4 reuse hints 0 to 2, and modes 14 to 16 keep the
            // team-info line.
            if ((mode != 1) && (mode != 2) && (mode != 3) && (mode != 4) && (mode != 5) && (mode != 12)) {
                if (!rightSide) {
                    g.drawMessage( hints[ cursors[ 0] ], detailX + 28, detailY + 6 );
                } else if ((mode != 14) && (mode != 16) && (mode != 15)) {
                    if (cursors[0] == 0) {
                        g.drawMessage("\u76f8\u624b\uff81\uff70\uff91\u306e\u60c5\u5831\u3067\u3059\u3002", detailX + 28, detailY + 6);
                    } else if (cursors[0] == 1) {
                        if (!battle.swapped) {
                            g.drawMessage("\u8a66\u5408\u958b\u59cb\u3067\u3059!", detailX + 28, detailY + 6);
                        } else {
                            g.drawMessage("\u5f8c\u534a\u30ad\u30c3\u30af\u30aa\u30d5\u3067\u3059!", detailX + 28, detailY + 6);
                        }
                    } else {
                        g.drawMessage( hints[ cursors[0] - 2 ], detailX + 28, detailY + 6);
                    }
                } else {
                    g.drawMessage("\u76f8\u624b\uff81\uff70\uff91\u306e\u60c5\u5831\u3067\u3059\u3002", detailX + 28, detailY + 6);
                }
            } else if ((mode != 5) && (mode != 12)) {
                if (mode == 1) {
                    Stage stage = (Stage) entries.elementAt(cursors[1]);
                    if (BitFlags.has(stage.flags, 2)) {
                        g.drawMessage("\u5de6\uff7f\uff8c\uff84\uff77\uff70\u3067\u7de8\u96c6\u3067\u304d\u307e\u3059\u3002", detailX + 28, detailY + 6);
                    } else {
                        g.drawMessage(stage.imageName, detailX + 28, detailY + 6);
                    }
                } else if (mode == 2) {
                    g.drawMessage("\u79fb\u52d5\u5143\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002", detailX + 28, detailY + 6);
                } else {
                    g.drawMessage("\u79fb\u52d5\u5148\u3092\u9078\u629e\u3057\u3066\u304f\u3060\u3055\u3044\u3002", detailX + 28, detailY + 6);
                }
            } else { //戦術切り替え
                // Modes 5 and 12 describe the tactic under cursors[4].
                String mes;
                if (cursors[4] == 0) {
                    mes = "\uff8a\uff9e\uff97\uff9d\uff7d\u91cd\u8996\u3067\u8a66\u5408\u306b\u81e8\u307f\u307e\u3059\u3002";
                } else if (cursors[4] == 1) {
                    mes = "\u653b\u3081\u308b\u610f\u8b58\u304c\u3084\u3084\u9ad8\u304f\u306a\u308a\u307e\u3059\u3002";
                } else {
                    mes = "\u4e0b\u304c\u308a\u76ee\u3067\uff83\uff9e\uff68\uff8c\uff6a\uff9d\uff7d\u3057\u307e\u3059\u3002";
                }
                g.drawMessage(mes, detailX + 28, detailY + 6);
            }
        }
        //ステージ選択
        if ((mode == 1) || (mode == 9) || (mode == 11) || (mode == 12) || (mode == 2) || (mode == 3) || (mode == 4) || (mode == 5)) {
            // Formation list: three columns 64 apart and rows 20 apart. Mode 9 drops it in from y
            // -40 to 36 over frames 4 to 8, and modes 11 and 12 lift it out over frames 0 to 4.
            int stageBaseX = cellPresetC[0][0];
            int stageBaseY = cellPresetC[0][1];
            if (mode == 9) {
                stageBaseY = Geometry.interpolate( frame, 4, 8, cellPresetC[1][1], cellPresetC[0][1], true);
            } else if ((mode == 11) || (mode == 12)) {
                stageBaseY = Geometry.interpolate( frame, 0, 4, cellPresetC[0][1], cellPresetC[1][1], true);
            }
            boolean newFlag = false;
            // Only mode 1 registers touch areas on the list.
            if (mode == 1) {
                newFlag = true;
            }
            // three columns, at most three rows from the scrolled row on
            for (int i = scrollTop * 3; i < entries.size(); ++i) {
                // Drawing starts at row scrollTop: with scrollTop 1, entries 3 to 11 are shown.
                int index = i - scrollTop * 3;
                if ((index / 3) >= 3) {
                    break;
                }
                Stage stage = (Stage) entries.elementAt(i);
                int posX = stageBaseX + (index % 3) * 64;
                int posY = stageBaseY + (index / 3) * 20;
                if (i == cursors[1]) {
                    drawPanel(g, posX, posY, 60, 18, true, 1, i, newFlag, true);
                } else {
                    drawPanel(g, posX, posY, 60, 18, false, 1, i, newFlag, true);
                }
                g.setColor(SubForm.colorBrown);
                g.drawString(stage.name, posX + 30, posY + 4, 2);
                if (stage.isNew()) {
                    SubForm.drawSprite(g, posX + 20, posY - 5, frame);
                }
                if (i == cursors[1]) {
                    if ((mode != 2) && (mode != 3) && (mode != 4) && (mode != 5)) {
                        game.pack1Textures.sprites[60].draw(g, posX - 4, posY + 9, game.pack1Textures.images);
                    } else {
                        // While a cell is being edited, the pointer is drawn with image 70
                        // instead.
                        GameController.drawPanelFrames(g, posX - 4, posY + 9, game.pack1Textures.sprites[60], game.pack1Textures.images[70], 0);
                    }
                }
            }
            if (mode == 1) {
                // Row count for the scroll bar, rounded up: 7 formations make 3 rows.
                GameController.drawScrollBar(g, stageBaseY, (entries.size() + 2) / 3);
            }
        }
        // Player slots, one column per group
        if ((mode == 6) || (mode == 7) || (mode == 8) || (mode == 10) || (mode == 13)) {
            // Slot columns, one per slotLists entry. In mode 10 they slide in from y -90 to 22
            // over frames 4 to 8, and in mode 13 they slide out over frames 0 to 4.
            int iconX = cellPresetD[0][0];
            int iconY = cellPresetD[0][1];
            if (mode == 10) {
                iconY = Geometry.interpolate( frame, 4, 8, cellPresetD[1][1], cellPresetD[0][1], true);
            } else if (mode == 13) {
                iconY = Geometry.interpolate( frame, 0, 4, cellPresetD[0][1], cellPresetD[1][1], true);
            }
            for (int i = 0; i < slotLists.length; ++i) {
                // Column centres are spread over 212 pixels with half a column to spare at each
                // end. With four lists each column is 53 wide and posX_ is 51; with five, 42 wide
                // and posX_ 40. These match the 51- and 40-pixel regions of image 127 drawn below.
                int posX = Geometry.interpolate( i, 0, slotLists.length - 1, 212 / slotLists.length / 2 + iconX, iconX + 212 - 212 / slotLists.length / 2, true );
                final Vector list = slotLists[i];
                // The list's colour index also picks the position name and category shown on page
                // 2.
                int color = ((Integer) colorIndices.elementAt(i)).intValue();
                GameController.drawPanelFrames(g, posX - 12, iconY + 3, game.pack1Textures.sprites[47], game.pack1Textures.images[51], color);
                int posX_ = 212 / slotLists.length - 2;
                for (int j = 0; j < list.size(); ++j) {
                    int[] slot = (int[]) list.elementAt(j);
                    int posX2 = posX - posX_ / 2;
                    int posY2 = (j + 1) * 18 + iconY - 2;
                    // Placeholder entries (-1) draw no player but can still carry the mode 6 and
                    // mode 7 markers below.
                    if (slot[2] != -1) {
                        int memberIdx = slot[2];
                        // During the swap animation the two selected entries show each other's
                        // player.
                        if (mode == 8) {
                            // show the two selected slots with their players exchanged
                            int[] first = (int[]) slotLists[cursors[5] / 10].elementAt(cursors[5] % 10);
                            int[] second = (int[]) slotLists[cursors[6] / 10].elementAt(cursors[6] % 10);
                            if (memberIdx == first[2]) {
                                memberIdx = second[2];
                            } else if (memberIdx == second[2]) {
                                memberIdx = first[2];
                            }
                        }
                        // The entry's grid index is also its card index, so this is the player
                        // standing on that grid position.
                        Player player = (Player) cards.elementAt(memberIdx);
                        if (cursor2 == 0) {
                            if ((mode == 6) && (i == cursors[5] / 10) && (j == cursors[5] % 10)) {
                                drawPanel(g, posX2, posY2, posX_, 18, true, 5, i * 10 + j, true, false);
                            } else if ((mode == 7) && (i == cursors[6] / 10) && (j == cursors[6] % 10)) {
                                drawPanel(g, posX2, posY2, posX_, 18, true, 6, i * 10 + j, true, false);
                            } else {
                                int type = 5;
                                if (mode == 7) {
                                    type = 6;
                                }
                                drawPanel(g, posX2, posY2, posX_, 18, false, type, i * 10 + j, true, false);
                            }
                            g.setColor(SubForm.colorBrown);
                            if (Platform.isCompactLayout()) {
                                g.drawString(player.name, posX_ / 2 + posX2, posY2 + 3, 2);
                            } else {
                                if (slotLists.length == 4) {
                                    SubForm.saveClip(g, 10);
                                    g.drawString(player.name, posX_ / 2 + posX2, posY2 + 3 + 1, 2);
                                } else {
                                    SubForm.saveClip(g, 8);
                                    g.drawString(player.name, posX_ / 2 + posX2, posY2 + 3 + 1 + 1, 2);
                                }
                                SubForm.restoreClip(g);
                            }
                        } else if (cursor2 == 1) {
                            if (slotLists.length == 4) {
                                g.drawRegion(game.pack1Textures.images[127], posX2, posY2, 0, 0, 51, 18);
                            } else {
                                g.drawRegion(game.pack1Textures.images[127], posX2, posY2, 51, 0, 40, 18);
                            }
                            // The figure is clipped to a 13 by 17 box at the slot's left edge.
                            g.setClip(posX2, posY2, 13.0F, 17.0F);
                            setDisplay(0, kitColor, player.weight, 0, 1, player.valueScore, 0);
                            drawHud(g, posX2 + 7, posY2 + 16 + 5);
                            g.clearClip();
                            // Grid entry 0 shows a single bar from ratings[4]. The other entries
                            // show four bars from ratings 0 to 3, stacked 4 pixels apart.
                            if (memberIdx == 0) {  //能力
                                int level = Player.mapRating( player.ratings[4], posX_ - 11);
                                if (slotLists.length == 4) {
                                    g.drawRegion(game.pack1Textures.images[127], posX2 + 13, posY2 + 1 + 5, 13, 52, level, 6);
                                } else {
                                    g.drawRegion(game.pack1Textures.images[127], posX2 + 13, posY2 + 1 + 5, 64, 52, level, 6);
                                }
                            } else {
                                for (int k = 0; k < 4; ++k) {
                                    int level = Player.mapRating( player.ratings[k], posX_ - 11);
                                    if (slotLists.length == 4) {
                                        g.drawRegion(game.pack1Textures.images[127], posX2 + 13, posY2 + 1 + k * 4, 13, k * 4 + 36, level, 4);
                                    } else {
                                        g.drawRegion(game.pack1Textures.images[127], posX2 + 13, posY2 + 1 + k * 4, 64, k * 4 + 36, level, 4);
                                    }
                                }
                            }
                        } else if (cursor2 == 2) {
                            if (slotLists.length == 4) {
                                g.drawRegion(game.pack1Textures.images[127], posX2, posY2, 0, 18, 51, 18);
                            } else if (Platform.needsTextOffset()) {
                                g.drawRegion(game.pack1Textures.images[127], posX2, posY2, 51, 18, 40, 18);
                            } else {
                                g.drawRegion(game.pack1Textures.images[127], posX2, posY2, 51, 18, 51, 18);
                            }
                            g.setClip(posX2, posY2, 13.0F, 17.0F);
                            setDisplay(0, kitColor, player.weight, 0, 1, player.valueScore, 0);
                            drawHud(g, posX2 + 7, posY2 + 16 + 5);
                            g.clearClip();
                            g.setColor(Graphics.rgb(208, 237, 246));
                            SubForm.saveClip(g, 8);
                            if (Platform.needsTextOffset()) {
                                g.drawString(Player.positionNames[ color ], posX2 + 13 + 2, posY2 + 3 + 2);
                            } else {
                                g.drawString(Player.positionNames[ color ], posX2 + 13 + 2, posY2 + 3);
                            }
                            SubForm.restoreClip(g);
                            // The category icon depends on the list's colour index and on the
                            // player.
                            int level = Player.categoryFor( color, player);
                            if (slotLists.length == 4) {
                                GameController.drawPanelFrames(g, posX2 + posX_ - 8 - 6, posY2 + 15, game.pack1Textures.sprites[65], game.pack1Textures.images[75], level);
                            } else {
                                GameController.drawPanelFrames(g, posX2 + posX_ - 8, posY2 + 15, game.pack1Textures.sprites[65], game.pack1Textures.images[75], level);
                            }
                        } else if (cursor2 == 3) {
                            if (slotLists.length == 4) {
                                g.drawRegion(game.pack1Textures.images[127], posX2, posY2, 0, 18, 51, 18);
                            } else if (Platform.needsTextOffset()) {
                                g.drawRegion(game.pack1Textures.images[127], posX2, posY2, 51, 18, 40, 18);
                            } else {
                                g.drawRegion(game.pack1Textures.images[127], posX2, posY2, 51, 18, 51, 18);
                            }
                            g.setClip(posX2, posY2, 13.0F, 17.0F);
                            setDisplay(0, kitColor, player.weight, 0, 1, player.valueScore, 0);
                            drawHud(g, posX2 + 7, posY2 + 16 + 5);
                            g.clearClip();
                            g.setColor(Graphics.rgb(208, 237, 246));
                            if (slotLists.length == 4) {
                                g.drawString("Lv", posX2 + 13 + 2 + 2, posY2 + 3);
                                g.drawString("" + player.condition, posX2 + posX_ - 1 - 3, posY2 + 3, 4);
                            } else {
                                if (Platform.needsTextOffset()) {
                                    g.drawString("Lv", posX2 + 13 + 2 - 2, posY2 + 3);
                                } else {
                                    g.drawString("Lv", posX2 + 13 + 2, posY2 + 3);
                                }
                                g.drawString("" + player.condition, posX2 + posX_ - 1, posY2 + 3, 4);
                            }
                        } else if (cursor2 == 4) {
                            drawPanel(g, posX2, posY2, posX_, 18, false, 0, j, false, false);
                            int potential = player.rollPerformance();
                            if (slotLists.length == 4) {
                                if (Platform.isCompactLayout()) {
                                    game.drawNumberAligned(g, 78, (long) potential, posX2 + posX_ - 2 - 9 - 2, posY2 + 4, 4);
                                    GameController.drawPanelFrames(g, posX2 + posX_ - 2 - 9 + 1 - 2, posY2 + 4, game.pack1Textures.sprites[78], game.pack1Textures.images[105], 17);
                                } else {
                                    // When currentState.values[14] is 1, the number is placed and
                                    // drawn differently.
                                    boolean ultra = GameController.getInstance().currentState.values[14] == 1;
                                    int lvl = 0;
                                    if (!ultra) {
                                        lvl = 1;
                                    }
                                    if ((potential >= 1000) && (!ultra)) {
                                        game.drawValue(g, potential, posX2 + posX_ - 2 - 9 - 2 + 10 + lvl, posY2 + 4);
                                    } else {
                                        game.drawNumber(g, 78, (long) potential, posX2 + posX_ - 2 - 9 - 2 + 10 + lvl, posY2 + 4);
                                    }
                                }
                            } else if (Platform.isCompactLayout()) {
                                game.drawNumberAligned(g, 78, (long) potential, posX2 + posX_ - 2 - 2, posY2 + 4, 4);
                            } else if (GameController.getInstance().currentState.values[14] == 1) {
                                game.drawPoints(g, (long) potential, posX2 + posX_ - 2 - 2 + 2, posY2 + 4, 0);
                            } else if (potential >= 1000) {
                                game.drawPoints(g, (long) potential, posX2 + posX_ - 2 - 2 - 8 + 5, posY2 + 4, -1);
                            } else {
                                game.drawPoints(g, (long) potential, posX2 + posX_ - 2 - 2 - 8 + 3, posY2 + 4, -1);
                            }
                        }
                        if ((cursor2 == 1) || (cursor2 == 2) || (cursor2 == 3) || (cursor2 == 4)) {
                            // Pages 1 to 4 register their own touch area: 0x110000 in mode 6 or
                            // 0x120000 in mode 7, which are drawPanel's tech 5 and 6 codes. The
                            // low bits carry list * 10 + entry, in the same form as cursors[5] and
                            // [6].
                            int flags = 1114112;
                            if (mode == 7) {
                                flags = 1179648;
                            }
                            ScreenInfo.addTouchArea(g, 11, posX2, posY2, posX_, 18, flags | i * 10 + j);
                        }
                    }
                    // In mode 7 the first choice keeps a running dashed border while the second is
                    // being picked.
                    if ((mode == 7) && (i == cursors[5] / 10) && (j == cursors[5] % 10)) {//スワップ表示
                        drawPanelAt(g, posX2, posY2, frame, posX_ - 1, 17);
                    }
                    if ((mode == 6) && (i == cursors[5] / 10) && (j == cursors[5] % 10)) {
                        game.pack1Textures.sprites[60].draw(g, posX2 - 3, posY2 + 9, game.pack1Textures.images);
                    } else if ((mode == 7) && (i == cursors[6] / 10) && (j == cursors[6] % 10)) {
                        game.pack1Textures.sprites[60].draw(g, posX2 - 3, posY2 + 9, game.pack1Textures.images);
                    }
                }
            }
        }
        g.clearClip();
    }

    // Formation screen: input handling per screen mode, the weighted assignment
    // that puts a card into an open column, and the copying of the two bar arrays.

	public final void copyPositions(int[] primary, int[] secondary)
	{
		// Copies the first five values of each array, so both arguments need at least five.
		// layoutSlots passes the same array twice.
		for (int i = 0; i < barPrimary.length; i++)
		{
			barPrimary[i] = primary[i];

			barSecondary[i] = secondary[i];
		}
	}


	// Picks an open column at random, weighted by its record's weight;
	// prefers columns holding at most three cards.
	public final boolean assignToSlot(BattleUnit sprite)
	{
		boolean assigned = false;

		// rangeBonus is cleared before any choice is made, even when no column is found.
		sprite.rangeBonus = 0;

		BuildingSlot slot;

		if (candidates.size() > 0) candidates.removeAllElements();

		// First choice: open columns (state 1) with at most three units queued.
		for (int i = 0; i < slots.length; i++)
		{
			if (slots[i].state == 1)
			{
				if (slots[i].queue.size() <= 3)

					candidates.addElement(slots[i]);
			}
		}

		// If every open column already has four or more, all open columns become candidates.
		if (candidates.size() == 0)
		{
			for (int i = 0; i < slots.length; i++)
			{
				if (slots[i].state == 1)

					candidates.addElement(slots[i]);
			}

			if (candidates.size() == 0)
			{
				// No open column at all: the unit is parked in activeSprites, once only, and false
				// is returned.
				if (activeSprites.indexOf(sprite) == -1)

					activeSprites.addElement(sprite);

				return assigned;
			}
		}

		// heaviest first
		for (int i = 0; i < candidates.size() - 1; i++)
		{
			for (int j = candidates.size() - 1; j > i; j--)
			{
				BuildingSlot s1 = (BuildingSlot) candidates.elementAt(i);

				BuildingSlot s2 = (BuildingSlot) candidates.elementAt(j);

				PetRecord tp1 = game.tenants[s1.buildingIndex];

				PetRecord tp2 = game.tenants[s2.buildingIndex];

				// Bubble sort on the altValueT of each column's tenant, largest first.
				if (tp2.altValueT > tp1.altValueT)
				{
					candidates.setElementAt(s2, i);

					candidates.setElementAt(s1, j);
				}
			}
		}

		// Cumulative weights. Weights 5, 3 and 2 give 5, 8 and 10, so a roll of 0 to 4 picks the
		// first column, 5 to 7 the second, and 8 or 9 the third.
		int[] rates = new int[candidates.size()];

		int sum = 0;

		for (int j = 0; j < candidates.size(); j++)
		{
			slot = (BuildingSlot) candidates.elementAt(j);

			PetRecord tp = game.tenants[slot.buildingIndex];

			sum += tp.altValueT;

			rates[j] = sum;
		}

		int ratio = Geometry.randomBelow(sum);

		for (int i = 0; i < candidates.size(); i++)
		{
			slot = (BuildingSlot) candidates.elementAt(i);

			if (ratio < rates[i])
			{
				slot.queue.addElement(sprite);

				break;
			}
		}

		// Once a candidate list exists, the result is true.
		assigned = true;

		return assigned;
	}

	public final boolean handleInput(boolean f)
	{
		// Runs once per frame. Returns true when the screen should be left, for kickoff or for
		// exit, and false otherwise, including when it hands over to a SubForm.
		flipped = f;
		
		// Wraps to 0 after Integer.MAX_VALUE - 1 instead of going negative.
		frame = (frame + 1) % Integer.MAX_VALUE;
		
		if (mode == 0)
		{
			// Left-hand main menu: left and right wrap within the row of three, so left from 0
			// goes to 2 and right from 2 goes to 0.
			if (!f)
			{
				if (input.isPressed(InputState.KEY_LEFT))
				{
					if (cursors[0] % 3 == 0)
					{
						cursors[0] += 2;
					}
					else
					{
						cursors[0] = (cursors[0] - 1 
																							
								+ labelNames.length)
								% labelNames.length;
					}
				}

				if (input.isPressed(InputState.KEY_RIGHT))
				{
					if (cursors[0] % 3 == 2)
					{
						cursors[0] -= 2;
					}
					else
					{
						cursors[0] = (cursors[0] + 1 
																							
								+ labelNames.length)
								% labelNames.length;
					}
				}

				// Select: 0 and 1 open the formation list and the slot editor through their
				// slides, 2 queues SubForm 27, and 3 and 4 enter SubForms 50 and 53. Dialogs 161
				// to 163 are shown only on the first visit.
				if (input.isTriggered(InputState.KEY_SELECT))
				{
					if (cursors[0] == 4)
					{
						host.getCurrentScene().canEnter
								(new SubForm(53));
						
						return false;
					}
					else if (cursors[0] == 2)
					{
						if (!game.hasVisited(163))
						
							game.openDialog
									(163, null, null);
						
						game.queueForm
													(new SubForm(27));
						
						return false;
					}
					else if (cursors[0] == 0)
					{
						if (!game.hasVisited(161))
						
							game.openDialog
									(161, null, null);
						
						setState(9, f);
					}
					else if (cursors[0] == 1)
					{
						if (!game.hasVisited(162))
						
							game.openDialog
									(162, null, null);
						
						setState(10, f);
					}
					else if (cursors[0] == 3)
					{
						host.getCurrentScene().canEnter
								(new SubForm(50));
						
						return false;
					}
				}
				else if (game.isCommandPressed
																							(2))
				{
					// Command 2 clears the new-formation marks and leaves the screen.
					Stage.clearNewFlags();
					
					return true;
				}
			}
			else
			{
				// Right-hand main menu: the team bar is skipped, since cursor 0 becomes 1. Up
				// returns to kickoff and down goes from kickoff to the first label. Left and right
				// move along the label row, and right on kickoff opens the opponent view through
				// mode 15.
				if (cursors[0] == 0)
				{
					cursors[0] = 1;
				}

				if (input.isPressed(InputState.KEY_UP))
				{
					if (cursors[0] >= 2)
					{
					cursors[0] = 1;
					}
				}
				
				if (input.isPressed(InputState.KEY_DOWN))
				{
					if (cursors[0] == 0)
					{
					cursors[0] = 1;
					}
					else if (cursors[0] == 1)
					{	
					cursors[0] = 2;
					}
				}

				if (input.isPressed(InputState.KEY_LEFT))
				{
					if (cursors[0] >= 3)
					{
					cursors[0]--;
					}
				}

				if (input.isPressed(InputState.KEY_RIGHT))
				{
					if (cursors[0] == 1)
					{	
					setState(15, f);
					}
					else if (cursors[0] == 2 || cursors[0] == 3)
					{
					cursors[0]++;
					}
				}

				// Select on kickoff (1) clears the new marks and returns true. 2 and 3 open the
				// list and the editor, and 4 enters SubForm 27.
				if (input.isTriggered(InputState.KEY_SELECT))
				{
					if (cursors[0] == 0)
					{
						setState(15, f);
					}
					else if (cursors[0] == 1)
					{	
						Stage.clearNewFlags();
						return true;
					}
					else if (cursors[0] == 2)
					{					
						setState(9, f);
					}
					else if (cursors[0] == 3)
					{					
						setState(10, f);
					}
					else if (cursors[0] == 4)
					{
						host.getCurrentScene().canEnter(new SubForm(27));
						return false;
					}
				}
			}
		}
		else if (mode == 1)
		{
			// Formation list, three per row. Down adds 3, clamps to the last entry, and undoes the
			// move if the cursor stayed on the same row: with 7 entries, 4 goes to 6 while 6 stays
			// put. Right also clamps, so it can step onto the next row.
			int size = entries.size();
			
			int previous = cursors[1];
			
			if (input.isPressed(InputState.KEY_UP))
			{
				if ((cursors[1]) / 3 > 0) cursors[1] -= 3;
			}
			
			if (input.isPressed(InputState.KEY_DOWN))
			{
				int row = cursors[1] / 3;

				int prev = cursors[1];

				cursors[1] += 3;

				if (cursors[1] >= size) cursors[1] = size - 1;

				if (cursors[1] / 3 == row) cursors[1] = prev;
			}

			if (input.isPressed(InputState.KEY_LEFT))
			{
				if ((cursors[1]) % 3 != 0)
				{
					cursors[1]--;
				}
			}
			
			if (input.isPressed(InputState.KEY_RIGHT))
			{
				cursors[1]++;

				if (cursors[1] >= size)
				{
					cursors[1] = size - 1;
				}
			}

			// Same scrolling rule as in setState: the cursor's row stays among the three shown.
			if (scrollTop > (cursors[1]) / 3)
			{
				scrollTop = (cursors[1]) / 3;
			}
			
			if (scrollTop + 3 <= (cursors[1]) / 3)
			{
				scrollTop = (cursors[1]) / 3 - 3 + 1;
			}
			
			// A new selection repositions the pitch figures and relabels the first button.
			if (previous != cursors[1])
			{
				layoutSlots(f);
				if (BitFlags.has(((Stage) entries.
																					elementAt(cursors[1])).flags, 
																					2))
		
					host.getCurrentScene().setButtonLabels
							(GameController.buttonLabels[12],
							GameController.buttonLabels[2]);
				else
					host.getCurrentScene().setButtonLabels
							(GameController.buttonLabels[13],
							GameController.buttonLabels[2]);
			}

			// Select or command 13 opens the tactic list, and command 2 slides back to the menu.
			// Command 12 makes the selected formation current and opens its grid for editing.
			if (input.isTriggered(InputState.KEY_SELECT))
			{
				setState(5, f);
			}
			else if (game.isCommandPressed(13))
			{
				setState(5, f);
			}
			else if (game.isCommandPressed
																							(2))
			{
				setState(11, f);
			}
			else if (game.isCommandPressed
																							(12))
			{
				currentIndex = ((Stage) entries.
																					elementAt(cursors[1])).id;

				setState(2, f);
			}

		}
		else if (mode == 2)
		{
			// Source cell as row * 10 + column on a 9 by 9 grid. Column 0 is drawn at the right,
			// so left raises the column up to 8 and right lowers it down to 0.
			if (input.isPressed(InputState.KEY_UP))
			{
				if (cursors[2] / 10 > 0) cursors[2] -= 10;
			}
		
			if (input.isPressed(InputState.KEY_DOWN))
			{
				if (cursors[2] + 10 < 90)
				{
					cursors[2] += 10;
				}
			}

			if (input.isPressed(InputState.KEY_LEFT))
			{
				if (cursors[2] % 10 != 8)
				{
					cursors[2]++;
				}
			}

			if (input.isPressed(InputState.KEY_RIGHT))
			{
				if (cursors[2] % 10 != 0)
				{
					cursors[2]--;
				}
			}

			// The target starts on the source cell.
			if (input.isTriggered(InputState.KEY_SELECT))
			{
				cursors[3] = cursors[2];

				setState(3, f);
			}
			else if (game.isCommandPressed
																				(2))
			{
				setState(1, f);
			}
		}
		else if (mode == 3)
		{
			if (input.isPressed(InputState.KEY_UP))
			{
				if (cursors[3] / 10 > 0) cursors[3] -= 10;
			}
		
			if (input.isPressed(InputState.KEY_DOWN))
			{
				if (cursors[3] + 10 < 90)
				{
					cursors[3] += 10;
				}
			}

			if (input.isPressed(InputState.KEY_LEFT))
			{
				if (cursors[3] % 10 != 8)
				{
					cursors[3]++;
				}
			}

			if (input.isPressed(InputState.KEY_RIGHT))
			{
				if (cursors[3] % 10 != 0)
				{
					cursors[3]--;
				}
			}

			// Looks up grid entries 1 onward on the source and target cells; entry 0 has its own
			// place and cannot be moved.
			if (input.isTriggered(InputState.KEY_SELECT))
			{
				int[] tp1 = null;

				int[] tp2 = null;

				int[][] positions = ((Stage) entries.
																					elementAt(cursors[1])).grid;

				for (int i = 1; i < positions.length; i++)
				{
					if (positions[i][0] == cursors[2] / 10 
							&& positions[i][1] == cursors[2] % 10)
					{
						tp1 = positions[i];
					}

					if (positions[i][0] == cursors[3] / 10 
							&& positions[i][1] == cursors[3] % 10)
					{
						tp2 = positions[i];
					}

				}

				// If neither cell holds a player, the target simply becomes the new source.
				if (tp1 == null && tp2 == null)
				{
					cursors[2] = cursors[3];

					setState(2, f);
				}
				else
				{
					setState(4, f);
				}

			}
			else if (game.isCommandPressed
																				(2))
			{
				cursors[2] = cursors[3];

				setState(2, f);
			}
		}
		else if (mode == 4)
		{
			// Animates for six frames, then edits the live formation grid: two players swap cells,
			// or a single player moves into the empty cell.
			layoutSlots(f);

			if (frame >= 6)
			{
				int[] tp1 = null;

				int[] tp2 = null;

				int[][] positions = ((Stage) entries.
																					elementAt(cursors[1])).grid;

				for (int i = 1; i < positions.length; i++)
				{
					if (positions[i][0] == cursors[2] / 10 
							&& positions[i][1] == cursors[2] % 10)
					{
						tp1 = positions[i];
					}

					if (positions[i][0] == cursors[3] / 10 
							&& positions[i][1] == cursors[3] % 10)
					{
						tp2 = positions[i];
					}
				}

				if (tp1 != null && tp2 != null)
				{
					int temp = tp1[0];

					tp1[0] = tp2[0];

					tp2[0] = temp;

					temp = tp1[1];

					tp1[1] = tp2[1];

					tp2[1] = temp;
				}
				else if (tp1 != null)
				{
					tp1[0] = cursors[3] / 10;

					tp1[1] = cursors[3] % 10;
				}
				else if (tp2 != null)
				{
					tp2[0] = cursors[2] / 10;

					tp2[1] = cursors[2] % 10;
				}

				// Editing continues from the target cell.
				cursors[2] = cursors[3];

				setState(2, f);
			}
		}
		else if (mode == 5)
		{
			if (input.isPressed(InputState.KEY_UP))
			{
				// The tactic cursor wraps over the three entries.
				cursors[4] = (cursors[4] - 1 
																							
						+ 3)
						% 3;
			}

			if (input.isPressed(InputState.KEY_DOWN))
			{
				cursors[4] = (cursors[4] + 1 
																							
						+ 3)
						% 3;
			}

			if (input.isTriggered(InputState.KEY_SELECT)
					
					|| game.isCommandPressed
																										(13))
			{
				// Confirming makes the selected formation and tactic current and slides back to
				// the menu through mode 12. It also opens dialog 70 + tactic with the formation
				// name and the tactic name separated by a tab.
				Stage formation = (Stage) entries.
																					elementAt(cursors[1]);

				currentIndex = formation.id;

				kindIndex = cursors[4];

				layoutSlots(f);

				setState(12, f);

				game.openDialog( 
						
						kindIndex + 70,
						formation.name + "\t" + formationNames[kindIndex], null);

			}
			else if (game.isCommandPressed
																				(2))
			{
				setState(1, f);
			}
		}
		else if (mode == 6)
		{
			idleTicks++;

			Scene form = host.getCurrentScene();

			if (form.getTitle() == "ベンチ")
			{
				form.setButtonLabels
						(GameController.buttonLabels[6],
								
						GameController.buttonLabels[2]);
			}

			// The lists may have changed size since the cursor was set, so it is first clamped to
			// an existing list and entry. 43 with four lists becomes 33, and then 31 if list 3 has
			// two entries.
			int r = cursors[5] / 10;

			if (r >= slotLists.length) r = slotLists.length - 1;

			cursors[5] = r * 10 + cursors[5] % 10;
			
			if (cursors[5] % 10 >= slotLists[cursors[5] / 10].size())
			{	int c = slotLists[cursors[5] / 10].size() - 1;

				cursors[5] = c + (cursors[5] / 10) * 10;
			}

			// Up and down wrap within the current list. Left and right wrap over the lists and
			// clamp the entry to the new list's last one.
			if (input.isPressed(InputState.KEY_UP))
			{
				r = cursors[5] / 10;
				
				cursors[5] = cursors[5] % 10;
				
				cursors[5] = (cursors[5] - 1 
																							
						+ slotLists[r].size())
						% slotLists[r].size();
				
				cursors[5] = r * 10 + cursors[5];
			}

			if (input.isPressed(InputState.KEY_DOWN))
			{
				r = cursors[5] / 10;
				
				cursors[5] = cursors[5] % 10;
				
				cursors[5] = (cursors[5] + 1 
																							
						+ slotLists[r].size())
						% slotLists[r].size();
				
				cursors[5] = r * 10 + cursors[5];
			}

			if (input.isPressed(InputState.KEY_LEFT))
			{
				int c = cursors[5] % 10;

				cursors[5] = cursors[5] / 10;
				
				cursors[5] = (cursors[5] - 1 
																							
						+ slotLists.length) % slotLists.length;
				
				cursors[5] = cursors[5] * 10;

				if (c >= slotLists[cursors[5] / 10].size())
					
					c = slotLists[cursors[5] / 10].size() - 1;

				cursors[5] = c + cursors[5];
			}

			if (input.isPressed(InputState.KEY_RIGHT))
			{
				int c = cursors[5] % 10;

				cursors[5] = cursors[5] / 10;
				
				cursors[5] = (cursors[5] + 1 
																							
						+ slotLists.length) % slotLists.length;
				
				cursors[5] =cursors[5] * 10;

				if (c >= slotLists[cursors[5] / 10].size())
					
					c = slotLists[cursors[5] / 10].size() - 1;

				cursors[5] = c + cursors[5];
			}

			// A real player (index not -1) starts a swap: mode 7, with the second cursor starting
			// on the first.
			if (input.isTriggered(InputState.KEY_SELECT))
			{
				int[] positions = (int[]) slotLists[
				                        
				                        cursors[5] / 10].elementAt(cursors[5] % 10);

				if (positions[2] != -1)
				{
					setState(7, f);

					cursors[6] = cursors[5];
				}

			}
			else if (game.isCommandPressed
																				(2))
			{
				setState(13, f);
			}
			else if (game.isCommandPressed
																				
					(6))
			{
				// Command 6 turns the page and restarts the idle count.
				cursor2 = (cursor2 + 1) % 5;

				idleTicks = 0;
			}

		}
		else if (mode == 7)
		{
			// The second cursor moves like the first, but without the initial clamp.
			if (input.isPressed(InputState.KEY_UP))
			{
				int r = cursors[6] / 10;

				cursors[6] = cursors[6] % 10;

				cursors[6] = (cursors[6] - 1 
																							
						+ slotLists[r].size())
						% slotLists[r].size();
				
				cursors[6] = r * 10 + cursors[6];
			}

			if (input.isPressed(InputState.KEY_DOWN))
			{
				int r = cursors[6] / 10;

				cursors[6] = cursors[6] % 10;
				
				cursors[6] = (cursors[6] + 1 
																							
						+ slotLists[r].size())
						% slotLists[r].size();
				
				cursors[6] = r * 10 + cursors[6];
			}

			if (input.isPressed(InputState.KEY_LEFT))
			{
				int c = cursors[6] % 10;

				cursors[6] = cursors[6] / 10;
				
				cursors[6] = (cursors[6] - 1 
																							
						+ slotLists.length) % slotLists.length;
				
				cursors[6] = cursors[6] * 10;

				if (c >= slotLists[cursors[6] / 10].size())
					
					c = slotLists[cursors[6] / 10].size() - 1;

				cursors[6] = c + cursors[6];
			}

			if (input.isPressed(InputState.KEY_RIGHT))
			{
				int c = cursors[6] % 10;

				cursors[6] = cursors[6] / 10;
				
				cursors[6] = (cursors[6] + 1 
																							
						+ slotLists.length) % slotLists.length;
				
				cursors[6] =cursors[6] * 10;

				if (c >= slotLists[cursors[6] / 10].size())
					
					c = slotLists[cursors[6] / 10].size() - 1;

				cursors[6] = c + cursors[6];
			}

			// Only a real player can be the second half of a swap.
			if (input.isTriggered(InputState.KEY_SELECT))
			{
				int[] positions = (int[]) slotLists[
				                                           cursors[6] / 10].elementAt(cursors[6] % 10);

				if (positions[2] != -1)
				{
					setState(8, f);

				}

			}
			else if (game.isCommandPressed
																					(2))
			{
				setState(6, f);
			}
			else if (game.isCommandPressed
																				
					(11))
			{
				// Command 11 opens SubForm 28 on the first chosen player, if that slot holds one.
				Scene forms = host.getCurrentScene();

				SubForm subForm = new SubForm(28);

				int r = cursors[5] / 10;

				int c = cursors[5] % 10;

				int[] v = (int[]) slotLists[r].elementAt(c);

				if (v[2] != -1)
				{
					int i = v[2];

					subForm.selectedPlayer = (Player) cards.elementAt(i);
				}

				forms.canEnter(subForm);

			}

		}
		else if (mode == 8)
		{
			// Animates for six frames, then swaps the two cards, so each player takes the other's
			// grid position. The lists are rebuilt and the cursor follows to the second slot.
			layoutSlots(f);

			if (frame >= 6)
			{
				int[] v;

				int i1, i2;

				v = ((int[]) slotLists[cursors[6] / 10].
																				
						elementAt(cursors[6] % 10));

				if (v[2] != -1)
				{
					i1 = v[2];

					v = ((int[]) 
																								
							slotLists[cursors[5] / 10].elementAt(
																																cursors[5] % 10));

					i2 = v[2];

					Player mp = (Player) cards.elementAt(i2);

					cards.setElementAt(cards.elementAt(i1), i2);

					cards.setElementAt(mp, i1);

					buildGroups();

					setState(6, f);
					
					layoutSlots(f);
					
					cursors[5] = cursors[6];
				}
			}
		}
		else if (mode == 14)
		{
			// Opponent view: left or select slides back through mode 16.
			if (input.isPressed(InputState.KEY_LEFT))
			{
				setState(16, f);
			}
			
			if (input.isTriggered(InputState.KEY_SELECT))
			{
				setState(16, f);
			}
		}
		
		// transition modes: wait a few frames, then move on
		if (mode == 9 || mode == 10
																							
				|| mode == 11
																							
				|| mode == 12
																							
				|| mode == 13
																							
				|| mode == 15
																							
				|| mode == 16)
		{
			// Slides land when frame passes 8: mode 9 on the list, 10 on the slot editor, 15 on
			// the opponent view, and the others on the menu.
			layoutSlots(f);

			if (frame > 8)
			{
				if (mode == 9) setState(1, f);
				if (mode == 10) setState(6, f);
				if (mode == 11) setState(0, f);
				if (mode == 12) setState(0, f);
				if (mode == 13) setState(0, f);
				if (mode == 15) setState(14, f);
				if (mode == 16) setState(0, f);
			}
		}

		return false;
	}

    /**
     * Banner in mode 6. bannerKind 0 hides it; otherwise bannerKind - 1 is its frame. It slides
     * from x -60 to 0 over bannerTiming[0] steps and disappears at bannerTiming[1].
     */
    public int bannerStep;
    public int bannerKind;
    public int[] bannerTiming;

    public final void drawFormation(Graphics g, boolean lowerPanel) {
        // The upper variant sits under the header and the lower one under MatchForm's panel; the
        // clip starts at that top edge.
        int barY = (lowerPanel) ? MatchForm.panelTop : GameForm.headerHeight;
        g.pushClip(13, barY, 221,236-barY);
        // The list covers every mode from 0 to 16.
        if (
           (mode == 0) || (mode == 1) || (mode == 9) || (mode == 11) || (mode == 12) || (mode == 6) || (mode == 10) || (mode == 13) || (mode == 7) || (mode == 8) || (mode == 2) || (mode == 3) || (mode == 4) || (mode == 5) || (mode == 14) || (mode == 16) || (mode == 15)
           ) {
            int hudY = 0;
            int offsetX = 0;
            // Upper placement: modes 9 and 11/12 slide the panel between the two cellPresetF
            // heights over frame 0..4, modes 10/13 do the same with the cellPresetG heights,
            // and modes 1-8 hold at an end height.
            if (!lowerPanel) {
                offsetX = cellPresetF[0][0];
                hudY = cellPresetF[0][1];
                if (mode == 1) {
                    hudY = cellPresetF[1][1];
                } else if (mode == 9) {
                    hudY = Geometry.interpolate(frame, 0, 4, cellPresetF[0][1], cellPresetF[1][1], true);
                } else if (mode == 11) {
                    hudY = Geometry.interpolate(frame, 0, 4, cellPresetF[1][1], cellPresetF[0][1], true);
                } else if (mode == 12) {
                    hudY = Geometry.interpolate(frame, 0, 4, cellPresetF[1][1], cellPresetF[0][1], true);
                } else if (mode == 2) {
                    hudY = cellPresetF[1][1];
                } else if (mode == 3) {
                    hudY = cellPresetF[1][1];
                } else if (mode == 4) {
                    hudY = cellPresetF[1][1];
                } else if (mode == 5) {
                    hudY = cellPresetF[1][1];
                } else if (mode == 6) {
                    hudY = cellPresetG[1][1];
                } else if (mode == 7) {
                    hudY = cellPresetG[1][1];
                } else if (mode == 8) {
                    hudY = cellPresetG[1][1];
                } else if (mode == 10) {
                    hudY = Geometry.interpolate(frame, 0, 4, cellPresetG[0][1], cellPresetG[1][1], true);
                } else if (mode == 13) {
                    hudY = Geometry.interpolate(frame, 0, 4, cellPresetG[1][1], cellPresetG[0][1], true);
                }
            } else {
                // Lower placement: held at the end height, taking the cellPresetG height in modes
                // 6 to 8 and sliding to it in modes 10 and 13. Modes 14 to 16 move the pitch
                // sideways toward x -208 instead.
                offsetX = cellPresetF[1][0];
                hudY = cellPresetF[1][1];
                if (mode == 6) {
                    hudY = cellPresetG[1][1];
                } else if (mode == 7) {
                    hudY = cellPresetG[1][1];
                } else if (mode == 8) {
                    hudY = cellPresetG[1][1];
                } else if (mode == 14) {
                    offsetX = cellPresetH[1][0];
                } else if (mode == 10) {
                    hudY = Geometry.interpolate(frame, 0, 4, cellPresetF[1][1], cellPresetG[1][1], true);
                } else if (mode == 13) {
                    hudY = Geometry.interpolate(frame, 0, 4, cellPresetG[1][1], cellPresetF[1][1], true);
                } else if (mode == 15) {
                    offsetX = Geometry.interpolate(frame, 0, 4, cellPresetF[1][0], cellPresetH[1][0], true);
                } else if (mode == 16) {
                    offsetX = Geometry.interpolate(frame, 0, 4, cellPresetH[1][0], cellPresetF[1][0], true);
                }
            }
            // The pitch is seven 33-pixel tiles, the last one a variant. White markings follow:
            // centre circle, halfway line at x 106, and penalty and goal boxes at both ends of a
            // 214 by 94 field.
            for (int n = 0; n < 6; ++n) {
                this.game.drawPanelFrames(g, 107 - 107 + n * 33 + offsetX,
                        hudY, this.game.pack1Textures.sprites[45],
                        this.game.pack1Textures.images[49], 0);
            }
            this.game.drawPanelFrames(g, 107 - 107 + 198 + offsetX, hudY,
                    this.game.pack1Textures.sprites[45], this.game.pack1Textures.images[49], 1);
            g.setColor(Graphics.rgb(255, 255, 255));
            g.drawArc(107 - 1 - 8 - 1 + offsetX,
                    47 - 8 - 1 + hudY, 18.0f, 18.0f, 360.0f);
            g.drawLine(107 - 1 + offsetX, hudY,
                    107 - 1 + offsetX, hudY + 94 - 1);
            g.setColor(Graphics.rgb(255, 255, 255));
            g.drawRect(0 + offsetX, hudY + 47-32,
                    34 + 1,64 + 1 );
            g.drawRect(0 + offsetX, hudY + 47-16,
                    17, 32);
            g.drawRect(214-35 + offsetX, hudY + 47-32,
                    34,65);
            g.drawRect(214-17 + offsetX, hudY + 47-16, 16, 32);
            if (mode == 2 || mode == 3 || mode == 4) {
                g.setColor(Graphics.rgb(219, 255, 109));
                g.fillRect(35 + 0 + offsetX, 2 + hudY,
                        48, 90);
                g.setColor(Graphics.rgb(255, 156, 40));
                g.fillRect(35 + 48 + offsetX, 2 + hudY,
                        48, 90);
                g.setColor(Graphics.rgb(255, 56, 49));
                g.fillRect(35 + 96 + offsetX, 2 + hudY,
                        48, 90);
                g.setColor(Graphics.rgb(85, 85, 85));
                for (int i3 = 0; i3 <= 9; ++i3) {
                    int n = Geometry.interpolate(i3, 0, 9, 2 + hudY, 94 - 1 - 2 + hudY, true);
                    g.drawLine(35 + offsetX, n, 214 - 1 - 35 + offsetX, n);
                }
                for (int i3 = 0; i3 <= 9; ++i3) {
                    int n = Geometry.interpolate(i3, 0, 9, 214 - 1 - 35 + offsetX, 35 + offsetX, true);
                    if (i3 % 3 == 0 && i3 != 0 && i3 != 9) {
                        g.setColor(Graphics.rgb(59, 228, 255));
                        g.fillRect(n + (0 - 13) - 1 + offsetX, 2 + hudY, 3, 90);
                    } else {
                        g.setColor(Graphics.rgb(85, 85, 85));
                        g.drawLine(0 - 13 + n + offsetX, 2 + hudY, n, 94 - 1 - 2 + hudY);
                    }
                }
            }
            g.setColor(Graphics.rgb(255, 255, 255));
            g.drawRect(0 + offsetX, hudY, 213, 93);
            // Mode 6 marks its highlighted slot. Mode 7 marks the first choice with a border and
            // the second with the marker.
            int[] selectedB = null;
            if (mode == 6 && cursors[5] / 10 < slotLists.length &&
                    cursors[5] % 10 < slotLists[cursors[5] / 10].size()) {
                selectedB = (int[]) slotLists[cursors[5] / 10].elementAt(cursors[5] % 10);
            }
            int[] selectedA = null;
            if (mode == 7) {
                if (cursors[5] / 10 < slotLists.length && cursors[5] % 10 < slotLists[cursors[5] / 10].size()) {
                    selectedA = (int[]) slotLists[cursors[5] / 10].elementAt(cursors[5] % 10);
                }
                if (cursors[6] / 10 < slotLists.length && cursors[6] % 10 < slotLists[cursors[6] / 10].size()) {
                    selectedB = (int[]) slotLists[cursors[6] / 10].elementAt(cursors[6] % 10);
                }
            }
            // Editing cells: in mode 2 the source cell is filled; in mode 3 it gets a running
            // dashed frame while the target cell is filled.
            if (mode == 2 || mode == 3) {
                int cellX = Geometry.interpolate(cursors[2] % 10, 0, 9, 214 - 1 - 35 + offsetX, 35 + offsetX, true);
                int nY = Geometry.interpolate(cursors[2] / 10, 0, 9, 2 + hudY, 94 - 1 - 2 + hudY, true);
                int cellXPlus = cellX + (0 - 13) + offsetX;
                if (mode == 3) {
                    drawDashedFrame(g, cellXPlus - 15, nY,
                            frame, 14, 8, 100);
                } else {
                    g.setColor(Graphics.rgb(154, 234, 255));
                    g.fillRect(cellXPlus - 15, nY + 1, 15, 9);
                }
                if (mode == 3) {
                    if (cursors[2] != cursors[3]) {
                        int cellX2 = Geometry.interpolate(cursors[3] % 10, 0, 9, 214 - 1 - 35 + offsetX, 35 + offsetX, true);
                        int nY2 = Geometry.interpolate(cursors[3] / 10, 0, 9, 2 + hudY, 94 - 1 - 2 + hudY, true);
                        g.setColor(Graphics.rgb(154, 234, 255));
                        g.fillRect(cellX2 - 15, nY2 + 1, 15, 9);
                    }
                }
                // One touch area per grid cell.
                for (int i3 = 0; i3 < 9; ++i3) {
                    for (int i4 = 0; i4 < 9; ++i4) {
                        int cellX2 = Geometry.interpolate(i3, 0, 9, 214 - 1 - 35 + offsetX, 35 + offsetX, true);
                        int nY2 = Geometry.interpolate(i4, 0, 9, 2 + hudY, 94 - 1 - 2 + hudY, true);
                        int justX = cellX2 + (0 - 13) - 15 + offsetX;
                        int justY = nY2 + 1;
                        // Touch values follow cursors[2] and [3]: 0xE0000 or 0xF0000 plus row * 10
                        // + column, which are drawPanel's tech 2 and 3 codes.
                        if (mode == 2) {
                            ScreenInfo.addTouchArea(g, 23, justX,
                                    justY,
                                    15, 9, 0xE0000 | i4 * 10 + i3,
                                    TouchOption.defaults().withBounds(5, 5, 5, 5));
                        } else {
                            ScreenInfo.addTouchArea(g, 23, justX,
                                    justY,
                                    15, 9, 0xF0000 | i4 * 10 + i3,
                                    TouchOption.defaults().withBounds(5, 5, 5, 5));
                        }
                    }
                }
            }
            // The tactic label, shown except while cells are being edited and in the opponent
            // view.
            if (!(mode == 2 || mode == 3 || mode == 4)
                    && !(mode == 14)) {
                int n = 161 + offsetX;
                int my = 84 + hudY;
                g.drawImage(this.game.pack1Textures.images[128],n,my - 2);
                String[] trainingLabels = new String[]{"\u901a\u5e38", "\u653b\u3081", "\u5b88\u308a"};
                g.setColor(SubForm.colorBrown);
                SubForm.saveClip(g, 10);
                g.drawString(Localization.translate("\uff80\uff72\uff8c\uff9f") + Localization.translate(trainingLabels[kindIndex]), n + 5 + 24, my + 2, 2);
                SubForm.restoreClip(g);
            }
            // Own figures in y order from topSlots, each drawn with the card on its grid entry.
            for (int n2 = 0; n2 < this.topSlots.length; ++n2) {
                Player member = (Player)this.cards.elementAt(this.topSlots[n2][2]);
                int sprX = this.topSlots[n2][0];
                int sprY = this.topSlots[n2][1];
                int x6 = sprX + (0 - 13) + offsetX;
                // frame % 16 / 4 cycles through frames 0..3, moving to the next one every 4
                // ticks.
                int stage = this.frame % 16 / 4;
                this.setDisplay(0, this.kitColor, member.weight, stage, 1, member.valueScore, 0);
                this.drawHud(g, x6, sprY + 2);
                if (selectedB != null && selectedB[2] == this.topSlots[n2][2]) {
                    this.game.drawPanelFrames(g, x6, sprY + 2 - 40 + 14, this.game.pack1Textures.sprites[62], this.game.pack1Textures.images[71], 0);
                }
                if (selectedA != null && selectedA[2] == this.topSlots[n2][2]) {
                    this.drawPanelAt(g, x6 - 8, sprY - 21 + 2, this.frame, 15, 20);
                }
            }
            // Tactic popup: three rows with touch values 0x100000 plus the row number, drawPanel's
            // tech 4 code.
            if (mode == 5) {
                this.game.drawCenteredMessage(g, 140, 100, "\uff80\uff72\uff8c\uff9f\u9078\u629e");
                this.game.drawFrame(g, 60, 94, 180, 165);
                for (int i5 = 0; i5 < formationNames.length; ++i5) {
                    int nx10 = 70;
                    int ny11 = i5 * 18 + 115;
                    if (i5 == cursors[4]) {
                        g.setColor(SubForm.colorGold);
                        g.fillRect(nx10, ny11 - 2, 100, 17);
                        this.game.pack1Textures.sprites[60].draw(g, nx10, ny11 + 8, this.game.pack1Textures.images);
                    }
                    ScreenInfo.addTouchArea(g, 11, 60, ny11 - 2, 120, 17, 0x100000 | i5);
                    g.setColor(SubForm.colorBrown);
                    g.drawString(formationNames[i5], 120, ny11, 2);
                }
            }
            // Opponent box. During a league stage (animTimer 0) it shows the opponent's rank from
            // the table, which needs that team to be in the current league; otherwise it shows the
            // opponent's score.
            if (mode == 14 || mode == 15 || mode == 16) {
                Member player = this.game.teams[this.battle.selectedUnits[1]];
                int[] nArray = null;
                if (this.animTimer == 0) {
                    nArray = this.findMatchingSlot(player.id);
                }
                int nx12 = cellPresetL[1][0];
                int ny13 = cellPresetL[1][1];
                // The stats box slides in from x 236 to 16 in mode 15 and back out in mode 16 over
                // frame 0..4.
                if (mode == 15) {
                    nx12 = Geometry.interpolate(frame, 0, 4, cellPresetL[0][0], cellPresetL[1][0], true);
                } else if (mode == 16) {
                    nx12 = Geometry.interpolate(frame, 0, 4, cellPresetL[1][0], cellPresetL[0][0], true);
                }
                this.game.drawFrame(g, nx12 - 2, ny13 - 13, nx12 - 2 + 213, ny13 - 13 + 74);
                this.game.drawFrame(g, nx12 + 2, ny13 - 9, nx12 + 2 + 204, ny13 - 9 + 66);
                g.setColor(Graphics.rgb(246, 249, 187));
                g.fillRect(nx12 + 6, ny13 + 5, 90, 60);
                int n = nx12 + 49;
                int my14 = ny13 + 36;
                this.drawStatsRadar(g, n, my14, this.barPrimary, this.barSecondary);
                for (int i6 = 0; i6 < offsetTable.length; ++i6) {
                    this.game.drawPanelFrames(g, n + offsetTable[i6][0],
                            my14 + offsetTable[i6][1],
                            this.game.pack1Textures.sprites[75],
                            this.game.pack1Textures.images[122], i6);
                }
                int nx13 = nx12 + 108;
                int ny14 = ny13 + 12;
                g.setColor(SubForm.colorBlue);
                if (this.animTimer == 0) {
                    g.drawString("\u30ea\u30fc\u30b0", nx13 - 1, ny14 + 7);
                } else {
                    g.drawString("\uff81\uff70\uff91\u8a55\u4fa1", nx13 - 1, ny14 + 7);
                }
                g.drawString("\u89b3\u5ba2\u6570", nx13 - 1, ny14 + 3 + 26);
                if (this.animTimer == 0) {
                    if (Localization.isJapanese()) {
                        this.game.drawNumberWithAlign(g, 35, nArray[7], nx13 + 75, ny14 + 1 + 7, 0, 4);
                        g.setColor(SubForm.colorBrown);
                        g.drawString("\u4f4d", nx13 + 75 + 2, ny14 + 7);
                    } else {
                        g.setColor(SubForm.colorBrown);
                        g.drawString("\u4f4d", nx13 + 78 - 30, ny14 + 7);
                        this.game.drawNumberWithAlign(g, 35, nArray[7], nx13 + 78 + 9, ny14 + 7 + 1, 0, 2);
                    }
                } else if (!SubForm.isWideLayout()) {
                    this.game.drawNumberWithAlign(g, 35, player.score, nx13 + 75, ny14 + 1 + 7, 0, 4);
                } else {
                    this.game.drawNumberWithAlign(g, 35, player.score, nx13 + 75 + 14, ny14 + 1 + 7, 0, 4);
                }
                if (Localization.isJapanese()) {
                    // The language decides the order and suffix of the income figure.
                    g.drawString(TextUtil.format("<0>\u4eba", GameController.formatNumber((long)this.game.matchForm.income[0])), nx13 + 76 + 14, ny14 + 3 + 26, 4);
                } else {
                    g.drawString(TextUtil.format("<0>", GameController.formatNumber((long)this.game.matchForm.income[0])), nx13 + 76 + 14 - 2, ny14 + 3 + 26, 4);
                }
            }
            // Opponent pitch: drawn the same way as above at cellPresetM, with the opponent's
            // tactic taken from its count, its formation from its grade, and its figures from
            // bottomSlots.
            if (mode == 14 || mode == 16 || mode == 15) {
                Member player = this.game.teams[this.battle.selectedUnits[1]];
                offsetX = cellPresetM[1][0];
                hudY = cellPresetM[1][1];
                if (mode == 15) {
                    offsetX = Geometry.interpolate(frame, 0, 4, cellPresetM[0][0], cellPresetM[1][0], true);
                } else if (mode == 16) {
                    offsetX = Geometry.interpolate(frame, 0, 4, cellPresetM[1][0], cellPresetM[0][0], true);
                }
                for (int n3 = 0; n3 < 6; ++n3) {
                    this.game.drawPanelFrames(g, 107 - 107 + n3 * 33 + offsetX,
                            hudY, this.game.pack1Textures.sprites[45],
                            this.game.pack1Textures.images[49], 0);
                }
                this.game.drawPanelFrames(g, offsetX + 107 - 107 + 198, hudY,
                        this.game.pack1Textures.sprites[45], this.game.pack1Textures.images[49], 1);
                g.setColor(Graphics.rgb(255, 255, 255));
                g.drawArc(offsetX + 107 - 1 - 8 - 1,
                        hudY + 47 - 8 - 1, 18.0f, 18.0f, 360.0f);
                g.drawLine(offsetX + 107 - 1,hudY,
                        offsetX + 107 - 1, hudY + 94 - 1);
                g.setColor(Graphics.rgb(255, 255, 255));
                g.drawRect(offsetX + 0, hudY + 47-32,
                        34 + 1,64 + 1 );
                g.drawRect(offsetX + 0, hudY + 47-16,
                        17, 32);
                g.drawRect(offsetX + 214-35, hudY + 47-32,
                        34,65);
                g.drawRect(offsetX + 214-17, hudY + 47-16, 16, 32);
                if (mode == 2 || mode == 3 || mode == 4) {
                    g.setColor(Graphics.rgb(219, 255, 109));
                    g.fillRect(offsetX + 35 + 0, 2 + hudY,
                            48, 90);
                    g.setColor(Graphics.rgb(255, 156, 40));
                    g.fillRect(offsetX + 35 + 48, 2 + hudY,
                            48, 90);
                    g.setColor(Graphics.rgb(255, 56, 49));
                    g.fillRect(offsetX + 35 + 96, 2 + hudY,
                            48, 90);
                    g.setColor(Graphics.rgb(85, 85, 85));
                    for (int i7 = 0; i7 <= 9; ++i7) {
                        int n = Geometry.interpolate(i7, 0, 9, 2 + hudY, 94 - 1 - 2 + hudY, true);
                        g.drawLine(offsetX + 35, n, offsetX + 214 - 1 - 35, n);
                    }
                    for (int i7 = 0; i7 <= 9; ++i7) {
                        int n = Geometry.interpolate(i7, 0, 9, offsetX + 214 - 1 - 35, offsetX + 35, true);
                        if (i7 % 3 == 0 && i7 != 0 && i7 != 9) {
                            g.setColor(Graphics.rgb(59, 228, 255));
                            g.fillRect(n + (offsetX - 13) - 1, 2 + hudY, 3, 90);
                            continue;
                        }
                        g.setColor(Graphics.rgb(85, 85, 85));
                        g.drawLine(offsetX - 13 + n, 2 + hudY, n, 94 - 1 - 2 + hudY);
                    }
                }
                g.setColor(Graphics.rgb(255, 255, 255));
                g.drawRect(offsetX + 0, hudY, 213, 93);
                int nx18 = offsetX + 161;
                int ny19 = hudY + 84;
                g.drawImage(this.game.pack1Textures.images[128],nx18,ny19 - 2);
                String[] trainingLabels2 = new String[]{"\u901a\u5e38", "\u653b\u3081", "\u5b88\u308a"};
                g.setColor(SubForm.colorBrown);
                g.drawString(Localization.translate("\uff80\uff72\uff8c\uff9f") + Localization.translate(trainingLabels2[player.count]), nx18 + 5 + 24, ny19 + 2, 2);
                int nx14 = offsetX + 1;
                int ny15 = hudY + 84;

                Stage tag = this.game.formations[player.grade];

                g.drawImage(this.game.pack1Textures.images[128],nx14,ny15 - 2);
                g.setColor(SubForm.colorBrown);
                g.drawString(tag.name, nx14 + 36, ny15 + 2, 2);
                for (int i8 = 0; i8 < this.bottomSlots.length; ++i8) {
                    int bh_wk8 = this.bottomSlots[i8][0];
                    int bh_wk9 = this.bottomSlots[i8][1];
                    int sc9 = bh_wk8 + (0 - 13) + offsetX;
                    int stage = this.frame % 16 / 4;
                    // Grid entry 0 is drawn with bounce 0 and the others with bounce 3.
                    if (this.bottomSlots[i8][2] == 0) {
                        this.setDisplay(0, player.baseScore, player.choices[this.bottomSlots[i8][2]], stage, 2, 0, player.id);
                    } else {
                        this.setDisplay(0, player.baseScore, player.choices[this.bottomSlots[i8][2]], stage, 2, 3, player.id);
                    }
                    this.drawHud(g, sc9, bh_wk9 + 2);
                }
            }
        }
        // The bottom strip and the banner are drawn outside the pitch clip.
        g.clearClip();
        if (mode == 7) {
            // The bottom strip in mode 7 rises 19 px into place as frame goes from 0 to 3,
            // clipped to the strip.
            int n = Geometry.interpolate(frame, 0, 3, 19, 0,true);
            g.setClip(2, 220, 126, 19);
            SubForm.drawTile(g, 172, 0, 0, 0, 11, n + 247);
            g.drawImage(this.game.pack1Textures.images[180], 17, n + 223);
            g.clearClip();
        } else if (mode == 6) {
            if (this.bannerKind != 0 && this.bannerStep < this.bannerTiming[1]) {
                int frame = this.bannerKind - 1;
                int n = Geometry.interpolate(this.bannerStep, 0, this.bannerTiming[0], -60, 0, true);
                g.setColor(Graphics.rgb(11, 192, 245));
                g.drawRect(n - 1, 121.0f, 56.0f, 16.0f);
                g.setColor(Graphics.rgb(15, 154, 255));
                g.fillRect(n - 1 + 1, 122, 55, 15);
                this.game.drawPanelFrames(g, n - 1 + 2, 123, this.game.pack1Textures.sprites[99], this.game.pack1Textures.images[182], frame);
            }
        }
    }

    // This part of the class BoardLayout covers the slot layout of the board,
    // the cell presets and the reloading of a stage's saved state.
    public int[] tempCoords;

    /** The formation list of the editor and of the match panel, with its cursor on the formation in use. */
    public final void listFormations() {
        // Rebuilt from scratch on each call.
        if (entries.size() > 0) {
            entries.removeAllElements();
        }
        for (int i = 0; i < game.formations.length; i++) {
            if (game.formations[i].state == 1) {
                entries.addElement(game.formations[i]);
            }
        }
        int j = currentIndex;
        Stage stageEntry = game.formations[j];
        int entryIndex = entries.indexOf(stageEntry);
        // The cursor stays where it is when the formation in use is not unlocked.
        if (entryIndex != -1) {
            cursors[1] = entryIndex;
        }
    }

    public final void layoutSlots(boolean flipped) {
        // Computes where each figure of the two formations stands, using the same offsets
        // drawFormation draws the pitches with, so the two methods must change together.
        this.flipped = flipped;
        Member member = game.teams[battle.selectedUnits[1]];
        // The own grid is the formation under the list cursor; in modes 11 and 12 it is the
        // formation just made current.
        int[][] ownGrid = ((Stage) entries.elementAt(cursors[1])).grid;
        int[][] memberGrid = game.formations[member.grade].grid;

        if (mode == 11 || mode == 12) {
            ownGrid = game.formations[currentIndex].grid;
        }

        int rightX = 0;
        // The opponent view fills the radar with the opponent's shares.
        if (mode == 14 || mode == 15 || mode == 16) {
            copyPositions(member.shares, member.shares);
        }

        // 先算出两组格子的基准坐标
        int leftX;
        int leftY;
        int rightY;
        if (!flipped) {
            leftX = cellPresetF[0][0];
            leftY = cellPresetF[0][1];
            if (mode == 1) {
                leftY = cellPresetF[1][1];
            }
            if (mode == 9) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetF[0][1], cellPresetF[1][1], true);
            }
            if (mode == 11) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetF[1][1], cellPresetF[0][1], true);
            }
            if (mode == 12) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetF[1][1], cellPresetF[0][1], true);
            }
            if (mode == 4) {
                leftY = cellPresetF[1][1];
            }
            if (mode == 6) {
                leftY = cellPresetG[1][1];
            }
            if (mode == 7) {
                leftY = cellPresetG[1][1];
            }
            if (mode == 8) {
                leftY = cellPresetG[1][1];
            }
            if (mode == 10) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetG[0][1], cellPresetG[1][1], true);
            }
            if (mode == 13) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetG[1][1], cellPresetG[0][1], true);
            }
            rightY = 0;
        } else {
            leftX = cellPresetF[1][0];
            leftY = cellPresetF[1][1];
            rightY = cellPresetF[1][1];
            if (mode == 6) {
                leftY = cellPresetG[1][1];
            } else if (mode == 7) {
                leftY = cellPresetG[1][1];
            } else if (mode == 8) {
                leftY = cellPresetG[1][1];
            } else if (mode == 10) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetF[1][1], cellPresetG[1][1], true);
            } else if (mode == 13) {
                leftY = Geometry.interpolate(frame, 0, 4, cellPresetG[1][1], cellPresetF[1][1], true);
            }

            if (mode == 14) {
                leftX = cellPresetH[1][0];
                leftY = cellPresetH[1][1];
                rightX = cellPresetM[1][0];
                rightY = cellPresetM[1][1];
            } else if (mode == 15) {
                leftX = Geometry.interpolate(frame, 0, 4, cellPresetH[0][0], cellPresetH[1][0], true);
                rightX = Geometry.interpolate(frame, 0, 4, cellPresetM[0][0], cellPresetM[1][0], true);
            } else if (mode == 16) {
                leftX = Geometry.interpolate(frame, 0, 4, cellPresetH[1][0], cellPresetH[0][0], true);
                rightX = Geometry.interpolate(frame, 0, 4, cellPresetM[1][0], cellPresetM[0][0], true);
            }
        }

        // 左侧格子：第0项固定位置，其余按格子的行列换算成屏幕坐标
        for (int i = 0; i < ownGrid.length; i++) {
            // Entry 0 stands at the left edge, 8 in and halfway down. The others map row 0 to 9
            // from top to bottom and column 0 to 9 from the right edge to the left, then shift 8
            // left and 5 down. [2] keeps the grid index for the sort below.
            if (i == 0) {
                topSlots[i][0] = -1;
                topSlots[i][1] = -1;
                topSlots[i][2] = i;
            } else {
                topSlots[i][0] = ownGrid[i][0];
                topSlots[i][1] = ownGrid[i][1];
                topSlots[i][2] = i;
            }

            int x;
            int y;
            if (i == 0) {
                x = leftX + 8;
                y = leftY + 47;
            } else {
                int column = Geometry.interpolate(topSlots[i][1], 0, 9, leftX + 214 - 1 - 35, leftX + 35, true);
                int row = Geometry.interpolate(topSlots[i][0], 0, 9, leftY + 2, leftY + 94 - 1 - 2, true);
                x = column - 8;
                y = row + 5;
            }

            topSlots[i][0] = x;
            topSlots[i][1] = y;
        }

        // 右侧格子：方向与左侧相反
        for (int i = 0; i < memberGrid.length; i++) {
            // The opponent is mirrored: entry 0 at the right edge, column 0 at the left, row 0 at
            // the bottom, shifted 8 right and 5 up.
            if (i == 0) {
                bottomSlots[i][0] = -1;
                bottomSlots[i][1] = -1;
                bottomSlots[i][2] = i;
            } else {
                bottomSlots[i][0] = memberGrid[i][0];
                bottomSlots[i][1] = memberGrid[i][1];
                bottomSlots[i][2] = i;
            }

            int x;
            int y;
            if (i == 0) {
                x = rightX + 214 - 8;
                y = rightY + 47;
            } else {
                int column = Geometry.interpolate(bottomSlots[i][1], 0, 9, rightX + 35, rightX + 214 - 1 - 35, true);
                int row = Geometry.interpolate(bottomSlots[i][0], 0, 9, rightY + 94 - 1 - 2, rightY + 2, true);
                x = column + 8;
                y = row - 5;
            }

            bottomSlots[i][0] = x;
            bottomSlots[i][1] = y;
        }

        // 两个格子交换位置的动画
        if (mode == 8) {
            // Swap animation: the two entries move toward each other's spot over frames 0 to 6.
            // topSlots is still indexed by grid entry at this point, which is why this step runs
            // before the sort.
            int[] first = (int[]) slotLists[cursors[5] / 10].elementAt(cursors[5] % 10);
            int[] second = (int[]) slotLists[cursors[6] / 10].elementAt(cursors[6] % 10);
            int firstIndex = first[2];
            int secondIndex = second[2];
            int firstX = topSlots[firstIndex][0];
            int secondX = topSlots[secondIndex][0];
            int firstY = topSlots[firstIndex][1];
            int secondY = topSlots[secondIndex][1];
            topSlots[firstIndex][0] = Geometry.interpolate(frame, 0, 6, firstX, secondX, true);
            topSlots[firstIndex][1] = Geometry.interpolate(frame, 0, 6, firstY, secondY, true);
            topSlots[secondIndex][0] = Geometry.interpolate(frame, 0, 6, secondX, firstX, true);
            topSlots[secondIndex][1] = Geometry.interpolate(frame, 0, 6, secondY, firstY, true);
        } else if (mode == 4) {
            // Move animation: an entry on the source or target cell is found by its grid position,
            // and an empty cell takes its coordinates from the cursor itself.
            int firstIndex = -1;
            int secondIndex = -1;

            for (int i = 1; i < ownGrid.length; i++) {
                firstIndex = ownGrid[i][0] == cursors[2] / 10 && ownGrid[i][1] == cursors[2] % 10 ? i : firstIndex;
                secondIndex = ownGrid[i][0] == cursors[3] / 10 && ownGrid[i][1] == cursors[3] % 10 ? i : secondIndex;
            }

            // 格子上没有对应项时，按光标的行列算出坐标
            int firstX;
            int firstY;
            if (firstIndex != -1) {
                firstX = topSlots[firstIndex][0];
                firstY = topSlots[firstIndex][1];
            } else {
                int column = Geometry.interpolate(cursors[2] % 10, 0, 9, leftX + 214 - 1 - 35, leftX + 35, true);
                firstY = Geometry.interpolate(cursors[2] / 10, 0, 9, leftY + 2, leftY + 94 - 1 - 2, true) + 5;
                firstX = column - 8;
            }

            int secondX;
            int secondY;
            if (secondIndex != -1) {
                secondX = topSlots[secondIndex][0];
                secondY = topSlots[secondIndex][1];
            } else {
                int column = Geometry.interpolate(cursors[3] % 10, 0, 9, leftX + 214 - 1 - 35, leftX + 35, true);
                int row = Geometry.interpolate(cursors[3] / 10, 0, 9, leftY + 2, leftY + 94 - 1 - 2, true);
                secondX = column - 8;
                secondY = row + 5;
            }

            if (firstIndex != -1) {
                topSlots[firstIndex][0] = Geometry.interpolate(frame, 0, 6, firstX, secondX, true);
                topSlots[firstIndex][1] = Geometry.interpolate(frame, 0, 6, firstY, secondY, true);
            }

            if (secondIndex != -1) {
                topSlots[secondIndex][0] = Geometry.interpolate(frame, 0, 6, secondX, firstX, true);
                topSlots[secondIndex][1] = Geometry.interpolate(frame, 0, 6, secondY, firstY, true);
            }
        }

        // 显示到ui上的排序（按y坐标）
        for (int i = 0; i < topSlots.length - 1; i++) {
            // Bubble sort by y, moving x and the grid index along with it, so figures further down
            // are drawn later and overlap those above.
            for (int j = topSlots.length - 1; j > i; j--) {
                if (topSlots[i][1] > topSlots[j][1]) {
                    int swapX = topSlots[j][0];
                    topSlots[j][0] = topSlots[i][0];
                    topSlots[i][0] = swapX;
                    int swapY = topSlots[j][1];
                    topSlots[j][1] = topSlots[i][1];
                    topSlots[i][1] = swapY;
                    int swapIndex = topSlots[j][2];
                    topSlots[j][2] = topSlots[i][2];
                    topSlots[i][2] = swapIndex;
                }
            }
        }

        for (int i = 0; i < bottomSlots.length - 1; i++) {
            for (int j = bottomSlots.length - 1; j > i; j--) {
                if (bottomSlots[i][1] > bottomSlots[j][1]) {
                    int swapX = bottomSlots[j][0];
                    bottomSlots[j][0] = bottomSlots[i][0];
                    bottomSlots[i][0] = swapX;
                    int swapY = bottomSlots[j][1];
                    bottomSlots[j][1] = bottomSlots[i][1];
                    bottomSlots[i][1] = swapY;
                    int swapIndex = bottomSlots[j][2];
                    bottomSlots[j][2] = bottomSlots[i][2];
                    bottomSlots[i][2] = swapIndex;
                }
            }
        }
    }

    public final int[] findFreeSlot(int index) {
        // For any round except index teamCount - 1, finds the pair that holds team id 0. Returns
        // {the other table position, 0 if team 0 is first in the pair or 1 if second}, or null if
        // team 0 has no match or the index is the last.
        if (index != teamCount - 1) {
            Mission mission = game.leagues[leagueIndex];
            // This rebuilds pairs for the requested round, so afterwards pairs holds that round
            // rather than the current one.
            refreshSlots(index);
            for (int i = 0; i < pairs.length; i++) {
                if (mission.scores[pairs[i][0]] == 0) {
                    tempCoords[0] = pairs[i][1];
                    tempCoords[1] = 0;
                    return tempCoords;
                }

                if (mission.scores[pairs[i][1]] == 0) {
                    tempCoords[0] = pairs[i][0];
                    tempCoords[1] = 1;
                    return tempCoords;
                }
            }
            return null;
        }
        return null;
    }

    public final int[] copyCoords(int slot, int area) {
        // Gives {corner x, corner z, width, depth} of an area, the corner being its first, (min x,
        // max z). moveCursor asks for rows 0 and 1 so its two results do not overwrite each other.
        cachedCorners[slot][0] = (int) areaCorners[area][0].x;
        cachedCorners[slot][1] = (int) areaCorners[area][0].z;
        cachedCorners[slot][2] = (int) areaBounds[area][2];
        cachedCorners[slot][3] = (int) areaBounds[area][3];
        return cachedCorners[slot];
    }

    public final void addValue(int index, int amount) {
        // Clamped to 0..999: 995 plus 10 gives 999.
        bonuses[index] = GameController.clamp(bonuses[index] + amount, 0, 999);
    }

    /**
     * The league's scores array holds team ids in table order, so this finds a team's row. The
     * live standings row is returned, so writes to it change the table.
     */
    public final int[] findMatchingSlot(int score) {
        Mission mission = game.leagues[leagueIndex];
        int[] result;
        for (int i = 0; i < mission.scores.length; i++) {
            if (mission.scores[i] == score) {
                result = standings[i];
                return result;
            }
        }
        result = null;
        return result;
    }

    public final void subtractValue(int index, int amount) {
        // Clamped the same way: 5 minus 10 gives 0.
        bonuses[index] = GameController.clamp(bonuses[index] - amount, 0, 999);
    }

    public final void refreshAll() {
        // Relinks first, so activeSprites and the track groups are current before each unit acts
        // and the balls are reset.
        int actorIndex = 0;
        relink();

        // chooseAction is static and is called once per sprite, so the number of calls equals
        // sprites.length.
        for (int i = 0; i < sprites.length; i++) {
            BattleUnit.chooseAction();
        }

        for (; actorIndex < actors.length; actorIndex++) {
            actors[actorIndex].reset();
        }
    }

    /**
     * Rebuilds activeSprites from indices and links the practice tracks' groups to their units (also after
     * a club is loaded).
     */
    public final void relink() {
        if (activeSprites.size() > 0) {
            activeSprites.removeAllElements();
        }

        // Every value in indices must be a valid index into sprites.
        for (int i = 0; i < indices.length; i++) {
            BattleUnit sprite = sprites[indices[i]];
            activeSprites.addElement(sprite);
        }

        // Each track refreshes its groups' links to their units.
        for (int i = 0; i < buttonGrid.length; i++) {
            for (int j = 0; j < buttonGrid[i].length; j++) {
                buttonGrid[i][j].updateGroups();
            }
        }
    }

    /**
     * Sets animTimer directly; getNextState reads it back.
     */
    public final void setZone(int animTimer) {
        this.animTimer = animTimer;
    }

    public final boolean isAtLeast(int index, int amount) {
        return bonuses[index] >= amount;
    }

    public final void reload() {
        // Starts a new club from the game data, then restores the long-lived blobs. The squad is
        // emptied, and players with flag 1 are passed to Player.selectPlayer.
        if (cards.size() > 0) {
            cards.removeAllElements();
        }

        for (int i = 0; i < game.players.length; i++) {
            Player player = game.players[i];
            if (BitFlags.has(player.flags, 1)) {
                Player.selectPlayer(player.id);
                player.selected = false;
            }
        }

        // teams[0] takes level kitColor, with its bonus from rankFlags.
        game.teams[0].addScore(0);
        ticketPrice = 1000;
        cost = 0;
        game.teams[0].baseScore = kitColor;
        game.teams[0].bonus = rankFlags[kitColor];
        game.teams[0].maxLevel = kitColor;

        for (int i = 0; i < game.teams.length; i++) {
            if (i != 0) {
                Member member = game.teams[i];
                // Any other member holding the kit colour's level is moved to level 8, so teams[0]
                // alone keeps it.
                if (member.maxLevel == kitColor) {
                    member.baseScore = 8;
                    member.bonus = rankFlags[8];
                    member.maxLevel = 8;
                }
            }
        }

        // A new club starts with animTimer 2, the value also used after a stage ends.
        animTimer = 2;
        leagueIndex = 0;

        // 取第一个已标记的关卡
        for (int i = 0; i < game.leagues.length; i++) {
            // The first league with flag 1 is the one played, or league 0 if none has the flag.
            if (BitFlags.has(game.leagues[i].flags, 1)) {
                leagueIndex = i;
                break;
            }
        }
        loadStage();

        counters = new int[3];
        for (int i = 0; i < counters.length; i++) {
            counters[i] = DEFAULT_DELAYS[i];
        }

        // Each bonus gets 10, through the 0..999 clamp.
        for (int i = 0; i < bonuses.length; i++) {
            addValue(i, 10);
        }

        actionCount = 1;
        displayHeight = 0;
        // A new club starts with the locked menus locked again; its events open them.
        bonus = 0;
        cupIndex = -1;
        count = 0;

        // Columns are bound to their building level. Those with a start step begin building and
        // open (state 1), which makes them candidates in assignToSlot.
        for (int i = 0; i < slots.length; i++) {
            slots[i].bindSlot(PetRecord.levelBands[i]);
            if (PetRecord.levelSteps[i] != -1) {
                slots[i].beginBuilding(PetRecord.levelSteps[i]);
                slots[i].setState(1);
            }
        }

        // Formations, trade records, cups and leagues return to their start state, with flag 1
        // marking what is open from the start. A trade record already in phase 2 keeps that phase.
        for (int i = 0; i < game.formations.length; i++) {
            Stage stage = game.formations[i];
            stage.state = 0;
            if (BitFlags.has(stage.flags, 1)) {
                stage.state = 1;
            }
        }

        for (int i = 0; i < game.tradePlayers.length; i++) {
            FoodRecord record = game.tradePlayers[i];
            if (record.phase != 2) {
                record.phase = 0;
                if (BitFlags.has(record.flags, 1)) {
                    record.phase = 1;
                }
            }
        }

        for (int i = 0; i < game.sponsors.length; i++) {
            game.sponsors[i].reset();
        }

        for (int i = 0; i < game.supervisors.length; i++) {
            game.supervisors[i].reset();
        }

        for (int i = 0; i < game.questMatches.length; i++) {
            Stage2 item = game.questMatches[i];
            item.status = 0;
            item.level = 0;
            if (BitFlags.has(item.flags, 1)) {
                item.setStatus(1);
            }
        }

        for (int i = 0; i < game.trainings.length; i++) {
            game.trainings[i].reset();
        }

        for (int i = 0; i < game.fanActs.length; i++) {
            game.fanActs[i].reset();
        }

        for (int i = 0; i < game.fanBonuses.length; i++) {
            game.fanBonuses[i].reset();
        }

        for (int i = 0; i < game.tenants.length; i++) {
            game.tenants[i].reset();
        }

        for (int i = 0; i < game.leagues.length; i++) {
            Mission mission = game.leagues[i];
            mission.phase = 0;
            if (BitFlags.has(mission.flags, 1)) {
                mission.markVisited();
            }
            mission.count = -1;
        }

        // 从存档的各个数据块恢复状态
        try {
            // Restores blobs 0 to 4 in the layout applyBonus writes. Any exception is printed and
            // the remaining blobs are skipped, so a damaged blob leaves the later ones unread.
            if (game.currentState.blobs[0].length > 0) {
                ByteArrayInputStream in = new ByteArrayInputStream(game.currentState.blobs[0]);
                try {
                    for (int i = 0; i < game.players.length; i++) {
                        Player player = game.players[i];
                        player.condition = DataIO.readInt(in);
                        for (int j = 0; j < player.trainingBonus.length; j++) {
                            player.trainingBonus[j] = DataIO.readInt(in);
                        }
                        player.setCondition(player.condition);
                    }
                } finally {
                    in.close();
                }
            }

            if (game.currentState.blobs[1].length > 0) {
                ByteArrayInputStream in = new ByteArrayInputStream(game.currentState.blobs[1]);
                try {
                    for (int i = 0; i < game.formations.length; i++) {
                        Stage stage = game.formations[i];
                        // A formation saved as unlocked is unlocked again and not marked as new.
                        if (DataIO.readBoolean(in)) {
                            stage.unlock();
                            stage.newFlag = false;
                        }
                    }
                } finally {
                    in.close();
                }
            }

            if (game.currentState.blobs[2].length > 0) {
                ByteArrayInputStream in = new ByteArrayInputStream(game.currentState.blobs[2]);
                try {
                    for (int i = 0; i < game.tenants.length; i++) {
                        game.tenants[i].setLevel(DataIO.readInt(in));
                    }
                } finally {
                    in.close();
                }
            }

            if (game.currentState.blobs[3].length > 0) {
                ByteArrayInputStream in = new ByteArrayInputStream(game.currentState.blobs[3]);
                try {
                    for (int i = 0; i < game.supervisors.length; i++) {
                        game.supervisors[i].setLevel(DataIO.readInt(in));
                    }
                } finally {
                    in.close();
                }
            }

            if (game.currentState.blobs[4].length > 0) {
                ByteArrayInputStream in = new ByteArrayInputStream(game.currentState.blobs[4]);
                try {
                    for (int i = 0; i < game.tradePlayers.length; i++) {
                        FoodRecord record = game.tradePlayers[i];
                        // A trade record saved as set goes to phase 2 if its player is already in
                        // cards, and to phase 1 otherwise.
                        if (DataIO.readBoolean(in)) {
                            Player player = FoodRecord.gameData.players[record.bonus];
                            if (getInstance().cards.indexOf(player) != -1) {
                                record.setPhase(2);
                                record.done = false;
                            } else {
                                record.setPhase(1);
                                record.done = false;
                            }
                        }
                    }
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Stage.updateStars();
        game.mainForm.setMode(0);
        // reset puts the marker at the start of its path.
        reset();

        game.townMap.refresh();
        // Centres the camera on the tile of path cell 3.
        GameCamera.worldToTile(Level.pathCells[3], cachedTeam);
        GameCamera.savedCameraPos.x = cachedTeam[0];
        GameCamera.savedCameraPos.y = cachedTeam[1];
        GameCamera.targetPos.x = cachedTeam[0];
        GameCamera.targetPos.y = cachedTeam[1];
        GameCamera.restoreCamera();

        // The roaming unit takes the chosen supervisor's team number and slot, starts at path cell
        // 8 and begins wandering.
        Trainee team = game.supervisors[supervisorIndex];
        currentTeam = new BattleUnit(2);
        currentTeam.initialize(0, 0);
        currentTeam.phase = team.teamNo;
        currentTeam.maxHealth = team.slot;
        currentTeam.facing = 0;
        currentTeam.worldPos.set(Level.pathCells[8]);
        currentTeam.side = 2;
        currentTeam.controlled = 3;
        currentTeam.queueWander();
        currentTeam.mode = 0;
        game.players[0].applyAttributes(currentTeam);
    }

    public final float scaleFactor(int level) {
        // Ratio of reward to ticket price. From 1 to 3 it maps to 1.0 to 1.5, and from 1 down to a
        // third it maps to 1.0 down to 0.2. With ticket 1000, level 0 gives reward 1000 and factor
        // 1.0, and level 700 gives 3000 and factor 1.5.
        float ratio = (float) rewardFor(level) / ticketPrice;
        return ratio >= 1.0F ? Geometry.interpolate(ratio, 1.0F, 3.0F, 1.0F, 1.5F, true) : Geometry.interpolate(ratio, 1.0F, 0.33333334F, 1.0F, 0.2F, true);
    }

    /**
     * League board: round-robin pairings and standings, match settlement and the map cursor.
     */

    public int[][] pairingScores;

    /**
     * 0 while the marker walks, 1 once the board is built.
     */
    public int cursorPhase;

    /**
     * Consecutive wins; settleRound resets it after a draw or a loss.
     */
    public int winStreak;

    /**
     * Score change of the last match, mapped from -20..20 onto 0..1000.
     */
    public int ratingGain;




    /**
     * Reset to 0 whenever moveCursor builds a board.
     */
    public int cursorRow;

    /**
     * Reset to 0 by loadStage.
     */
    public int currentState;

    // The four research values; shiftHistory tallies them into rows 4 to 7 of a year's history.
    public int[] research;

    public final void setResearch(final int index, final int value) {
        this.research[index] = value;
    }

    public int[] screenDelta;

    public int[] screenPos;

    public final void indexSlots() {
        // Flag 4 takes precedence over flag 8. Rows are not cleared, so places past the new counts
        // keep earlier players.
        int secondCount = 0;
        int firstCount = 0;
        for (int i = 0; i < this.game.players.length; ++i) {
            final Player player = this.game.players[i];
            if (BitFlags.has(player.flags, 4)) {
                this.cellGrid[0][firstCount] = player;
                ++firstCount;
            }
            else if (BitFlags.has(player.flags, 8)) {
                this.cellGrid[1][secondCount] = player;
                ++secondCount;
            }
        }
    }

    public final void loadStage() {
        // Builds the table for game.leagues[leagueIndex]: teamCount from its team ids, teamCount /
        // 2 pairs, and nine columns per team, with the id in column 8 and a starting rank in
        // column 7 that follows table order. Array.newInstance with a dimension array gives the
        // same arrays as new int[a][b].
        int i = 0;
        final Mission mission = this.game.leagues[this.leagueIndex];
        this.currentState = 0;
        this.cursorX = 0;
        this.teamCount = mission.scores.length;
        final int[] pairingDims = { this.teamCount / 2, 2 };
        this.pairs = (int[][]) Array.newInstance(int.class, pairingDims);
        final int[] scoreDims = { this.teamCount / 2, 2 };
        this.pairingScores = (int[][]) Array.newInstance(int.class, scoreDims);
        final int[] standingDims = { this.teamCount, 9 };
        this.standings = (int[][]) Array.newInstance(int.class, standingDims);
        final int[] rankingDims = { this.teamCount, 3 };
        this.cellTypes = (int[][]) Array.newInstance(int.class, rankingDims);
        for (int j = 0; j < this.cellTypes.length; ++j) {
            this.cellTypes[j][0] = mission.scores[j];
        }
        for (; i < this.standings.length; ++i) {
            final Member[] members = this.game.teams;
            final int[] teamIds = mission.scores;
            this.standings[i][8] = mission.scores[i];
            this.standings[i][7] = i + 1;
        }
        // Sets round 0's pairings.
        this.refreshSlots(this.cursorX);
    }

    public final float computeZoom(final int n) {
        // Zoom grows from 1.0 to 0.8 over ratios 1 to 3 when the reward is at or above flags,
        // and toward 0.6 as it falls to a third. A zero flags value gives an infinite or NaN ratio.
        final float ratio = (float) rewardFor(n) / this.ticketPrice;
        // Uses the same ratio as scaleFactor; only the end values differ.
        return ratio >= 1.0f ? Geometry.interpolate(ratio, 1.0f, 3.0f, 1.0f, 0.8f, true) : Geometry.interpolate(ratio, 1.0f, 0.33333334f, 1.0f, 0.6f, true);
    }

    public final boolean advance() {
        // Plays round cursorX first, then moves on. With 6 teams, rounds 0 to 4 are played, and
        // the fifth call ends the stage and returns true.
        this.updateScores();
        ++this.cursorX;
        boolean b;
        if (this.cursorX == this.teamCount - 1) {
            this.finishStage();
            b = true;
        }
        else {
            b = false;
        }
        return b;
    }

    public final void resetCounters() {
        // Clears the squad's per-stage goals and every team's hits.
        for (int i = 0; i < this.cards.size(); ++i) {
            ((Player) this.cards.elementAt(i)).statusD = 0;
        }
        for (int i = 0; i < this.game.teams.length; ++i) {
            final Member member = this.game.teams[i];
            for (int j = 0; j < member.hits.length; ++j) {
                member.hits[j] = 0;
            }
        }
    }

    public final void unlock(final int n) {
        this.bonus = BitFlags.set(this.bonus, n);
    }

    public final void addToFirstCounter(final int index, final int amount) {
        // Counters are indexed by the current value of runState.clock[2], which must stay within
        // the first dimension of counters.
        this.monthlyLedger[this.game.runState.clock[2]][index][0] += amount;
    }

    public final void finishStage() {
        final Mission mission = this.game.leagues[this.leagueIndex];
        // Does anything only once the last round has been played.
        if (this.cursorX == this.teamCount - 1) {
            this.resetCounters();
            // Row of team id 0; its rank picks the dialog.
            final int[] standing = this.findMatchingSlot(0);
            if (standing[7] == 1) {
                // A win when best already shows 4 opens routeB instead of routeA.
                if (mission.best != 4) {
                    this.game.openDialogAt(mission.routeA, null, null, 0, 0, -1);
                }
                else {
                    this.game.openDialogAt(mission.routeB, null, null, 0, 0, -1);
                }
                Trophy trophy = null;
                // Leagues 0 to 4 each have a trophy, obtained the first time with the date taken
                // from runState.clock[1] to [3].
                if (mission.id == 0) {
                    trophy = this.game.trophies[Trophy.LEAGUE_1];
                }
                else if (mission.id == 1) {
                    trophy = this.game.trophies[Trophy.LEAGUE_2];
                }
                else if (mission.id == 2) {
                    trophy = this.game.trophies[Trophy.LEAGUE_3];
                }
                else if (mission.id == 3) {
                    trophy = this.game.trophies[Trophy.LEAGUE_4];
                }
                else if (mission.id == 4) {
                    trophy = this.game.trophies[Trophy.LEAGUE_5];
                }
                if (trophy != null && trophy.obtained == 0) {
                    trophy.obtain();
                    trophy.date[0] = this.game.runState.clock[1];
                    trophy.date[1] = this.game.runState.clock[2];
                    trophy.date[2] = this.game.runState.clock[3];
                }
            }
            else {
                this.game.openDialogAt(mission.routeC, "" + standing[7], null, 0, 0, -1);
            }
            // best is raised to 1 for finishing the stage, and to 4, 3 or 2 for first, second or
            // third place.
            mission.updateBest(1);
            if (standing[7] > 0 && standing[7] <= 3) {
                if (standing[7] == 1) {
                    mission.updateBest(4);
                }
                else if (standing[7] == 2) {
                    mission.updateBest(3);
                }
                else if (standing[7] == 3) {
                    mission.updateBest(2);
                }
            }
            mission.count = standing[7];
            // Team ids are rewritten in final rank order. This needs ranks 1 to teamCount each
            // used once, which is how updateScores assigns them.
            for (int i = 0; i < this.standings.length; ++i) {
                final int teamId = this.standings[i][8];
                final int rank = this.standings[i][7];
                mission.scores[rank - 1] = teamId;
            }
            this.animTimer = 2;
        }
    }

    /**
     * Second column of this month's ledger entry.
     */
    public final void addToSecondCounter(final int index, final int amount) {
        this.monthlyLedger[this.game.runState.clock[2]][index][1] += amount;
    }

    public final boolean hasFlag(final int n) {
        return BitFlags.has(this.bonus, n);
    }

    public final void advanceSequence() {
        // Counts the cup match and calls raiseLevel(1) on the cup.
        ++this.count;
        final Stage2 stage2 = this.game.questMatches[this.cupIndex];
        stage2.raiseLevel(1);
        // A win either finishes the cup, when count reaches its slot count, or opens dialog 134
        // with the cup's name. The final win opens rewardTable, or costTable if the cup's level
        // was already 4.
        if (this.battle.scores[0] > this.battle.scores[1]) {
            if (this.count == stage2.slots.length) {
                this.cupIndex = -1;
                this.game.mainForm.setMode(0);
                if (this.battle.scores[0] > this.battle.scores[1]) {
                    if (stage2.level != 4) {
                        this.game.openDialogAt(stage2.rewardTable, null, null, 0, 0, -1);
                    }
                    else {
                        this.game.openDialogAt(stage2.costTable, null, null, 0, 0, -1);
                    }
                    stage2.raiseLevel(4);
                }
                this.animTimer = 2;
            }
            else {
                this.game.openDialog(134, stage2.name, null);
            }
        }
        else {
            // A draw opens dialog 135, a first loss 136 and later losses 137; in each case the
            // attempt ends with animTimer 2.
            if (this.battle.scores[0] == this.battle.scores[1]) {
                this.game.openDialog(135, null, null);
            }
            else if (!this.game.hasVisited(136)) {
                this.game.openDialog(136, null, null);
            }
            else {
                this.game.openDialog(137, null, null);
            }
            this.animTimer = 2;
        }
    }

    public final void updateScores() {
        final Mission mission = this.game.leagues[this.leagueIndex];
        // Plays round cursorX. Each pair gets simulated goals from rollBonusTier, except that the
        // pair holding team id 0 takes battle.scores, turned round when team 0 is second in the
        // pair.
        this.refreshSlots(this.cursorX);
        for (int i = 0; i < this.pairs.length; ++i) {
            final int home = this.pairs[i][0];
            final int away = this.pairs[i][1];
            final int homeId = mission.scores[home];
            final int awayId = mission.scores[away];
            final Member member = this.game.teams[homeId];
            final Member member2 = this.game.teams[awayId];
            int homeGoals = rollBonusTier(member.capacity, member2.cooldown);
            int awayGoals = rollBonusTier(member2.capacity, member.cooldown);
            // the player's own team (id 0) takes the score of the match actually played
            if (mission.scores[home] == 0 || mission.scores[away] == 0) {
                if (mission.scores[home] == 0) {
                    homeGoals = this.battle.scores[0];
                    awayGoals = this.battle.scores[1];
                }
                else {
                    homeGoals = this.battle.scores[1];
                    awayGoals = this.battle.scores[0];
                }
            }
            this.pairingScores[i][0] = homeGoals;
            this.pairingScores[i][1] = awayGoals;
            // Both rows add goals for and against and refresh their goal difference.
            this.standings[home][4] += homeGoals;
            this.standings[home][5] += awayGoals;
            this.standings[home][6] = this.standings[home][4] - this.standings[home][5];
            this.standings[away][4] += awayGoals;
            this.standings[away][5] += homeGoals;
            this.standings[away][6] = this.standings[away][4] - this.standings[away][5];
            // A win gives 3 points and a draw 1 point each, through addCounter.
            if (homeGoals > awayGoals) {
                this.addCounter(0, home);
                this.addCounter(2, away);
            }
            else if (homeGoals == awayGoals) {
                this.addCounter(1, home);
                this.addCounter(1, away);
            }
            else {
                this.addCounter(0, away);
                this.addCounter(2, home);
            }
            // Hits are added with true for team id 0 and false for the others.
            if (homeId == 0) {
                member.addHits(homeGoals, true);
            }
            else {
                member.addHits(homeGoals, false);
            }
            if (awayId == 0) {
                member2.addHits(awayGoals, true);
            }
            else {
                member2.addHits(awayGoals, false);
            }
        }
        // Rank: rows are copied as {id, points, difference} and sorted by points, then difference,
        // both descending, so a team on 6 points with +5 goes above one on 6 with +2. Each team's
        // rank is then written to column 7 of its row.
        for (int j = 0; j < this.cellTypes.length; ++j) {
            this.cellTypes[j][0] = mission.scores[j];
            this.cellTypes[j][1] = this.standings[j][0];
            this.cellTypes[j][2] = this.standings[j][6];
        }
        for (int k = 0; k < this.cellTypes.length - 1; ++k) {
            for (int l = this.cellTypes.length - 1; l > k; --l) {
                if (this.cellTypes[l][1] > this.cellTypes[k][1] || (this.cellTypes[l][1] == this.cellTypes[k][1] && this.cellTypes[l][2] > this.cellTypes[k][2])) {
                    final int teamId = this.cellTypes[k][0];
                    this.cellTypes[k][0] = this.cellTypes[l][0];
                    this.cellTypes[l][0] = teamId;
                    final int sortKey = this.cellTypes[k][1];
                    this.cellTypes[k][1] = this.cellTypes[l][1];
                    this.cellTypes[l][1] = sortKey;
                    final int difference = this.cellTypes[k][2];
                    this.cellTypes[k][2] = this.cellTypes[l][2];
                    this.cellTypes[l][2] = difference;
                }
            }
        }
        for (int n = 0; n < this.cellTypes.length; ++n) {
            this.findMatchingSlot(this.cellTypes[n][0])[7] = n + 1;
        }
    }

    public final void settleRound() {
        // Books the match just played: the own team is battle.selectedUnits[0] and the opponent is
        // [1].
        final Member member = this.game.teams[this.battle.selectedUnits[0]];
        final Member member2 = this.game.teams[this.battle.selectedUnits[1]];
        int drawn;
        int won;
        if (this.battle.scores[0] > this.battle.scores[1]) {
            drawn = 0;
            won = 1;
        }
        else if (this.battle.scores[0] == this.battle.scores[1]) {
            drawn = 1;
            won = 0;
        }
        else {
            drawn = 0;
            won = 0;
        }
        final int state = this.animTimer;
        final int gap = member.score - member2.score;
        final int previousScore = member.score;
        // Score change from gap = own score - opponent score. A win is worth 5 falling to 1 as the
        // gap goes from 0 to 50, and 5 rising to 30 as it goes from 0 to -50. A draw is worth 6 at
        // -50 down to -3 at 50, and a loss 0 at -50 down to -6 at 50.
        member.addScore(won != 0 ? gap >= 0 ? Geometry.interpolate(gap, 0, 50, 5, 1, true) + 0 : Geometry.interpolate(gap, 0, -50, 5, 30, true) + 0
                : drawn != 0 ? Geometry.interpolate(gap, -50, 50, 6, -3, true) + 0 : Geometry.interpolate(gap, -50, 50, 0, -6, true) + 0);
        this.ratingGain = Geometry.interpolate(member.score - previousScore, -20, 20, 0, 1000, true);
        if (won != 0) {
            ++this.winStreak;
        }
        else {
            this.winStreak = 0;
        }
        // The match income goes to coins and to this month's total.
        this.coins += (long) this.game.matchForm.income[0];
        this.moodValues[this.game.runState.clock[2]] += this.game.matchForm.income[0];
        // Needs at least 11 cards. Each of the first 11 gets an appearance in statusA, a scoring
        // streak in statusB that a match without a goal resets, and its goals from battle.scorers
        // added to statusC.
        for (int i = 0; i < 11; ++i) {
            final Player player = (Player) this.cards.elementAt(i);
            ++player.statusA;
            int goals = 0;
            for (int j = 0; j < this.battle.scorers.size(); ++j) {
                if (((Integer) this.battle.scorers.elementAt(j)).intValue() == player.id) {
                    ++goals;
                }
            }
            if (goals > 0) {
                ++player.statusB;
            }
            else {
                player.statusB = 0;
            }
            // Period goals are only counted while animTimer is still 0, that is before the stage
            // has ended.
            if (state == 0) {
                player.statusD += goals;
            }
            player.statusC += goals;
        }
        if (won != 0) {
            // A win is counted on the formation in use.
            ++this.game.formations[this.currentIndex].formationId;
        }
        Facility.updateRatings();
        // History columns 1 to 3 count the wins, draws and losses of the running period.
        if (won != 0) {
            this.addTally(1, 1);
        }
        else if (drawn != 0) {
            this.addTally(2, 1);
        }
        else {
            this.addTally(3, 1);
        }
        final int opponentId = this.battle.selectedUnits[1];
        final int ownGoals = this.battle.scores[0];
        final int opponentGoals = this.battle.scores[1];
        ++this.roundCount;
        // Log entry with 100 per own goal; goal counts under 100 keep the fields apart.
        final int[] entry = { this.roundCount, opponentId * 10000 + ownGoals * 100 + opponentGoals };
        this.log.addElement(entry);
        if (this.log.size() >= 50) {
            this.log.removeElementAt(0);
        }
        final int income = this.game.matchForm.income[0];
        this.keyHistory.addElement(new Integer(income));
        if (this.keyHistory.size() > 10) {
            this.keyHistory.removeElementAt(0);
        }
    }

    public final void suspend() {
        // Redeals the units on the existing board: tracks get phase 13, every unit loses state
        // flag 0x20000, distributeCards reuses the units, and then the tracks get phase 14.
        for (int i = 0; i < this.buttonGrid.length; ++i) {
            for (int j = 0; j < this.buttonGrid[i].length; ++j) {
                this.buttonGrid[i][j].setPhase(13);
            }
        }
        for (int k = 0; k < this.sprites.length; ++k) {
            this.sprites[k].stateFlags = BitFlags.clear(this.sprites[k].stateFlags, 131072);
        }
        this.distributeCards(false);
        for (int l = 0; l < this.buttonGrid.length; ++l) {
            for (int j2 = 0; j2 < this.buttonGrid[l].length; ++j2) {
                this.buttonGrid[l][j2].setPhase(14);
            }
        }
    }

    public final void pause() {
        // Steps every track and ticks the roaming unit, once per call.
        for (int i = 0; i < this.buttonGrid.length; ++i) {
            for (int j = 0; j < this.buttonGrid[i].length; ++j) {
                this.buttonGrid[i][j].step();
            }
        }
        this.currentTeam.tick();
    }

    public final void resume() {
        // Draws every track and the roaming unit's progress.
        for (int i = 0; i < this.buttonGrid.length; ++i) {
            for (int j = 0; j < this.buttonGrid[i].length; ++j) {
                this.buttonGrid[i][j].draw();
            }
        }
        this.currentTeam.drawProgress();
    }

    public final void reset() {
        // Moves the marker back to path cell 0 and appends path cell 1 as the next waypoint; any
        // waypoints still queued stay in front of it.
        this.cursor.set(Level.pathCells[0]);
        this.cursorPhase = 0;
        this.items.addElement(Level.pathCells[1]);
        this.frameCounter = 0;
        GameForm.resultCounter = 0;
    }

    public final void moveCursor() {
        // Walks only while cursorPhase is 0.
        if (this.cursorPhase == 0) {
            this.frameCounter = (this.frameCounter + 1) % Integer.MAX_VALUE;
            final int[] copyCoords = this.copyCoords(0, 5);
            final int[] copyCoords2 = this.copyCoords(1, 5);
            this.benchSquad.set((Vector3) this.items.firstElement());
            // Both rectangles use area 5, a 6 by 6 square offset by (-6, 6), so they overlap when
            // the marker and the waypoint are close in both x and z.
            if (Geometry.rectOverlaps(this.cursor.x + copyCoords[0], this.cursor.z + copyCoords[1], copyCoords[2], copyCoords[3], this.benchSquad.x + copyCoords2[0], this.benchSquad.z + copyCoords2[1], copyCoords2[2], copyCoords2[3])) {
                this.items.removeElementAt(0);
                // After the last waypoint the board is built: activeIds from cards, activeCount
                // rows of four tracks, units dealt, and each track given phase 11.
                if (this.items.size() == 0) {
                    this.cursorPhase = 1;
                    this.activeIds = new int[this.cards.size()];
                    for (int i = 0; i < this.activeIds.length; ++i) {
                        final Player player = (Player) this.cards.elementAt(i);
                        this.activeIds[i] = player.id;
                    }
                    // Once the last waypoint is reached the board grid is built with one row per
                    // court and four columns, then cards are dealt and each cell receives
                    // event 11.
                    this.activeCount = this.actionCount;
                    final int[] cellDims = { this.activeCount, 4 };
                    this.buttonGrid = (Track[][]) Array.newInstance(Track.class, cellDims);
                    final int[] stateDims = { this.activeCount, 4 };
                    this.cellCounts = (int[][]) Array.newInstance(int.class, stateDims);
                    for (int j = 0; j < this.buttonGrid.length; ++j) {
                        for (int k = 0; k < this.buttonGrid[j].length; ++k) {
                            this.buttonGrid[j][k] = new Track();
                            this.buttonGrid[j][k].setSize(j, k);
                        }
                    }
                    this.distributeCards(true);
                    this.cursorRow = 0;
                    for (int j = 0; j < this.buttonGrid.length; ++j) {
                        for (int k = 0; k < this.buttonGrid[j].length; ++k) {
                            this.buttonGrid[j][k].setPhase(11);
                        }
                    }
                }
            }
            else {
                // Otherwise the marker steps 10 units straight toward the waypoint: a waypoint 30
                // units away along x gives a step of (10, 0).
                final float distance = (float) Math.sqrt((this.benchSquad.x - this.cursor.x) * (this.benchSquad.x - this.cursor.x) + (this.benchSquad.z - this.cursor.z) * (this.benchSquad.z - this.cursor.z));
                this.awaySquad.x = (this.benchSquad.x - this.cursor.x) * 10.0f / distance;
                this.awaySquad.z = (this.benchSquad.z - this.cursor.z) * 10.0f / distance;
                this.cursor.x += this.awaySquad.x;
                this.cursor.z += this.awaySquad.z;
                // The facing comes from the step's direction on screen: right and down gives 0,
                // right and up 1, left and up 2, left and down 3.
                GameCamera.worldToScreen(this.awaySquad, this.screenDelta);
                this.screenDelta[0] -= GameCamera.screenPoint[0];
                this.screenDelta[1] -= GameCamera.screenPoint[1];
                if (this.screenDelta[0] > 0) {
                    if (this.screenDelta[1] > 0) {
                        this.direction = 0;
                    }
                    else {
                        this.direction = 1;
                    }
                }
                else if (this.screenDelta[1] > 0) {
                    this.direction = 3;
                }
                else {
                    this.direction = 2;
                }
            }
        }
    }

    public final void drawCursor() {
        GameCamera.worldToScreenCell(this.cursor, this.screenPos);
        // Queues the marker sprite, with frame equal to its facing and sorted by screen y + 10.
        this.game.addRecord(8, 0, this.screenPos[1] + 10, 42, 38, this.direction, this.screenPos[0], this.screenPos[1], 0);
        // In alternate blocks of 6 steps it adds an overlay, frame 5 for facings 0 and 1 and frame
        // 4 otherwise, one place later in the drawing order.
        if (this.frameCounter % 12 / 6 == 1) {
            final int frame = this.direction == 0 || this.direction == 1 ? 5 : 4;
            this.game.addRecord(8, 0, this.screenPos[1] + 10 + 1, 42, 38, frame, this.screenPos[0], this.screenPos[1], 0);
        }
    }

    public final void clearBoard() {
        // Empties the board completely, including the column queues and parked units, and clears
        // the game's queue.
        for (int i = 0; i < this.slots.length; ++i) {
            if (this.slots[i].queue.size() > 0) {
                this.slots[i].queue.removeAllElements();
            }
        }
        final int[] cellDims = { 0, 0 };
        this.buttonGrid = (Track[][]) Array.newInstance(Track.class, cellDims);
        this.sprites = new BattleUnit[0];
        this.actors = new Ball[0];
        this.activeIds = new int[0];
        final int[] stateDims = { 0, 0 };
        this.cellCounts = (int[][]) Array.newInstance(int.class, stateDims);
        this.activeSprites = new Vector<>();
        this.game.clearQueue();
    }

    public final int getNextState() {
        return this.animTimer;
    }

    public final void shiftHistory() {
        // Closes the running period. Row 0 gets funds in column 0, research in columns 4 to 7 and
        // team score in column 8; settleRound has already filled columns 1 to 3. Then every row
        // moves down one, row 14 is dropped, and row 0 starts again at zero.
        for (int i = 0; i < 9; ++i) {
            if (i == 0) {
                this.addTally(i, (int) this.game.runState.funds[0]);
            }
            else if (i != 1 && i != 2 && i != 3) {
                if (i >= 4 && i <= 7) {
                    this.addTally(i, this.research[i - 4]);
                }
                else if (i == 8) {
                    this.addTally(i, this.game.teams[0].score);
                }
            }
        }
        for (int j = this.formationSlots.length - 1; j > 0; --j) {
            for (int k = 0; k < this.formationSlots[j].length; ++k) {
                this.formationSlots[j][k] = this.formationSlots[j - 1][k];
            }
        }
        for (int l = 0; l < this.formationSlots[0].length; ++l) {
            this.formationSlots[0][l] = 0;
        }
    }

    public final void clearCounters() {
        // Zeroes both columns of every month's entries.
        for (int i = 0; i < this.monthlyLedger.length; ++i) {
            for (int j = 0; j < this.monthlyLedger[i].length; ++j) {
                this.monthlyLedger[i][j][0] = 0;
                this.monthlyLedger[i][j][1] = 0;
            }
        }
    }

    public final void clearPerPlayerTotals() {
        // Zeroes the twelve monthly income totals.
        for (int i = 0; i < this.moodValues.length; ++i) {
            this.moodValues[i] = 0;
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        // The cast to T is unchecked and erased, so any Throwable is rethrown unchanged without a
        // throws clause naming it. The return type only lets a caller write throw sneakyThrow(t).
        throw (T) t;
    }
}

package app.formation;

import app.form.FrameLimiter;
import game.GameController;
import kairo.android.render.math.Vector3;
import kairo.android.ui.Graphics;
import kairo.android.ui.InputState;
import match.MatchPlayer;
import java.util.Vector;

public final class BoardLayout {
    public static Vector3[][] areaCorners;
    public static int[][][] areaIndices;
    private static BoardLayout instance;
    public static int bonusReady;
    /**
     * Three default delay values, indexed by position.
     */
    public static final int[] DEFAULT_DELAYS = {25, 500, 30};
    public static final int[] bigTypes = {0, 1, 2, 3};
    public static final int[] smallTypes = {0, 1, 2};
    public static final String[] categoryNames = {"\u8a66\u5408", "\u65bd\u8a2d", "\uff7d\uff8e\uff9f\uff9d\uff7b\uff70",
            "\u7d66\u6599", "\u305d\u306e\u4ed6"};
    /**
     * Six areas, all centred on the same diagonal (x = -z) with width equal to depth, so each one
     * is a square on the ground plane.
     */
    public static final float[][] areaBounds = {{-12.0f, 12.0f, 24.0f, 24.0f}, {-10.0f, 10.0f, 20.0f, 20.0f}, {-50.0f, 50.0f, 100.0f, 100.0f}, {-6.0f, 6.0f, 12.0f, 12.0f}, {-30.0f, 30.0f, 60.0f, 60.0f}, {-3.0f, 3.0f, 6.0f, 6.0f}};
    public static int viewMode = 0;
    public static int pageIndex = 0;
    /**
     * rankNames, levelThresholds and rankFlags are parallel arrays of 10 entries, and the same
     * index refers to the same rank in each. Add or remove entries in all three together.
     */
    public static final String[] rankNames = {"\u7d20\u4eba\uff81\uff70\uff91", "\u521d\u7d1a\uff81\uff70\uff91",
            "\u753a\u5185\u4f1a\uff9a\uff8d\uff9e\uff99", "\uff71\uff8f\uff81\uff6d\uff71\uff9a\uff8d\uff9e\uff99",
            "\u5730\u65b9\uff78\uff97\uff8c\uff9e", "\uff8c\uff9f\uff9b\uff9a\uff8d\uff9e\uff99",
            "\u5f37\u8c6a\uff78\uff97\uff8c\uff9e", "\u4e16\u754c\uff9a\uff8d\uff9e\uff99",
            "\u540d\u9580\uff78\uff97\uff8c\uff9e", "\u9280\u6cb3\u7cfb\u8ecd\u56e3"};
    /**
     * Thresholds rise strictly, so a value can be placed by scanning for the first threshold it
     * has not yet reached.
     */
    public static final int[] levelThresholds = {25, 55, 90, 120, 200, 350, 450, 550, 650, 1010};
    public static final int[] rankFlags = {0, 2, 2, 0, 2, 0, 1, 1, 0, 0};
    public static int winCount = 0;
    public static int counterOne = 0;
    public static int counterTwo = 0;
    public static int counterThree = 0;
    public static int speedLevel = 1;
    public static int tickCount = 0;
    public static int idleCount = 0;
    /**
     * Both tables have six rows, one per entry of rangeResults. Each row is a pair of ints, and
     * not every pair is in ascending order.
     */
    private static final int[][] positiveRanges = {new int[]{100, 200}, new int[]{300, 400}, new int[]{15, 10}, new int[]{10, 25}, new int[]{10, 25}, new int[]{15, 10}};
    private static final int[][] negativeRanges = {new int[]{0, 100}, new int[]{200, 300}, new int[]{30, 10}, new int[]{10, 15}, new int[]{10, 15}, new int[]{30, 10}};
    /**
     * One counter and one limit per level, sized from levelThresholds so that they grow with it.
     */
    private static int[] slotCounts = new int[levelThresholds.length];
    private static int[] slotLimits = new int[levelThresholds.length];
    private static int[] rangeResults = new int[6];
    public static final int[][] cellPresetA = {new int[]{16, 41}, new int[]{16, -13}};
    public static final int[][] cellPresetB = {new int[]{16, 28}, new int[]{16, -53}};
    public static final int[][] cellPresetC = {new int[]{26, 36}, new int[]{26, -40}};
    public static final int[][] cellPresetD = {new int[]{14, 22}, new int[]{14, -90}};
    public static final int[][] arrowPos = {new int[]{16, 34}, new int[]{-204, 34}};
    public static final int[][] cellPresetF = {new int[]{13, 90}, new int[]{13, 107}};
    public static final int[][] cellPresetG = {new int[]{13, 90}, new int[]{13, 133}};
    public static final int[][] cellPresetH = {new int[]{13, 90}, new int[]{-208, 90}};
    public static final int[][] cellPresetI = {new int[]{16, 197}, new int[]{16, 208}};
    public static final int[][] cellPresetJ = {new int[]{16, 197}, new int[]{16, 238}};
    public static final int[][] OFFSET_TABLE = {new int[]{16, 197}, new int[]{-204, 197}};
    public static final int[][] cellPresetL = {new int[]{236, 28}, new int[]{16, 28}};
    public static final int[][] cellPresetM = {new int[]{233, 107}, new int[]{13, 107}};
    public static final int[][] cellPresetN = {new int[]{236, 208}, new int[]{16, 208}};
    public static final int[] teamColors = {Graphics.rgb(255, 84, 84), Graphics.rgb(0, 128, 255), Graphics.rgb(191, 255, 127), Graphics.rgb(207, 143, 79), Graphics.rgb(224, 224, 0)};
    public static String[] formationNames = {"\u901a\u5e38", "\u653b\u3081\u91cd\u8996", "\u5b88\u308a\u91cd\u8996"};
    public static final int[][] offsetTable = {new int[]{-7, -28}, new int[]{17, -15}, new int[]{10, 10}, new int[]{-27, 10}, new int[]{-37, -15}};
    /**
     * <0> and <1> are placeholders replaced by values when a message is shown. Messages are picked
     * by index, so inserting an entry shifts every message after it.
     */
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
    /**
     * Three gauge steps in ascending order, one for each entry of matchResults, matchScores and
     * resultMarks.
     */
    public static final int[] gaugeSteps = {15, 50, 85};
    public static int[] touchPoint = new int[2];
    /**
     * Five result texts, indexed by how close an attempt came; index 0 is the best result.
     */
    private static final String[] attemptResultTexts = {"\u6210\u529f!", "\u3042\u3068\u3082\u3046\u5c11\u3057!",
            "\u624b\u3054\u305f\u3048\u3042\u308a", "\u307e\u3060\u307e\u3060",
            "\u304b\u306a\u308a\u53b3\u3057\u3044\u2026\u3002"};
    public static int[] resultMarks = new int[3];
    public static int[][] rewardPairs = new int[3][2];
    /**
     * Both rows hold the same three phrases, so either row index gives the same text.
     */
    public static final String[][] requestPhrases = {new String[]{"\u304a\u9858\u3044\u3067\u3059!", "\u3044\u304b\u304c\u3067\u3059\u304b",
            "\u3069\u3046\u3067\u3057\u3087\u3046"},
            new String[]{"\u304a\u9858\u3044\u3067\u3059!", "\u3044\u304b\u304c\u3067\u3059\u304b",
            "\u3069\u3046\u3067\u3057\u3087\u3046"}};
    /**
     * Each entry is a {label, unit suffix} pair. Some suffixes are empty strings, so the value is
     * shown without a unit.
     */
    public static final String[][] recordLabels = {new String[]{"\u7d2f\u8a08\u89b3\u5ba2\u6570\u306f\u2026", "\u4eba"},
            new String[]{"\u5168\u5f97\u70b9\u6570\u306f\u2026", "\u70b9"},
            new String[]{"\u7372\u5f97\u3057\u305f\u5168\u9078\u624b\u306e\u30ec\u30d9\u30eb", "\uff9a\uff8d\uff9e\uff99"},
            new String[]{"\u7d2f\u8a08\u52dd\u5229\u6570\u306f\u2026", "\u52dd"},
            new String[]{"\uff81\uff70\uff91\u8a55\u4fa1\u306f\u2026", ""},
            new String[]{"\u5168\uff7d\uff8e\uff9f\uff9d\uff7b\uff70\u6e80\u8db3\u5ea6\u306f\u2026", ""},
            new String[]{"\u767a\u898b\u3057\u305f\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9d\u306f\u2026", "\u500b"}};
    public int[][] cellStates;
    public int[][] bonusTable;
    public int[][] cellTypes;
    public Vector3 cursor;
    public Vector3 awaySquad;
    public Vector3 benchSquad;
    public Vector items;
    public int columnCount;
    public int frameCount;
    public int direction;
    public int health;
    public int outcomeCode;
    public long coins;
    public int reserved;
    public int[] counters;
    public Player currentTeam;
    /**
     * Twelve groups, each with five two-value entries; moodValues also holds twelve values, one
     * per group.
     */
    public int[][][] counters2 = new int[12][5][2];
    public Vector keys = new Vector<>();
    public Player[] sprites;
    public Actor[] actors;
    public int[] bonuses;
    public Slot[] slots;
    public int cursorX;
    public int cursorY;
    public int[][] pairs;
    public Cell[][] cellGrid;
    /**
     * Two sides of eleven players each. topSlots and bottomSlots also have eleven rows, three
     * values per player.
     */
    public MatchPlayer[][] lineups = new MatchPlayer[2][11];
    public Vector cards = new Vector<>();
    public int[][] formationSlots = new int[15][9];
    public Vector log = new Vector<>();
    public int[] bonusValues = new int[3];
    public int[] attackTotals = new int[2];
    public int[] defenseTotals = new int[2];
    public int[] moodValues = new int[12];
    public Vector reportList = new Vector<>();
    public Vector rewardList = new Vector<>();
    public Vector scoutList = new Vector<>();
    public Vector trainingList = new Vector<>();
    public int[] cursors = new int[2];
    public int scrollTop;
    public int roundCount;
    public int[] activeIds = new int[7];
    public int activeCount;
    public int[] cellCounts;
    public int cellIndex;
    public int[][] cellRanges;
    public int cellOffset;
    public Vector activeSprites;
    public int actionCount;
    public int displayHeight;
    public boolean flipped;
    public int[] bannerIds;
    public String[] bannerTexts;
    public int[] bannerTimes;
    public Panel[] panels;
    public Vector[] groupLists;
    public int mode;
    public ShotController gameRoot;
    public int frame;
    public int elapsed;
    public int flags;
    public int currentIndex;
    public int kindIndex;
    public int attack;
    public int defense;
    public int cornerCount;
    public int currentIndex2;
    public int cost;
    public int count;
    public int bonus;
    public int cursorIndex;
    public int dribbleCount;
    public Vector lowGroup = new Vector<>();
    public Vector contractList = new Vector<>();
    public Vector highGroup = new Vector<>();
    public Vector baseGroup = new Vector<>();
    public Vector logList = new Vector<>();
    public Vector historyList = new Vector<>();
    public int[][] topSlots = new int[11][3];
    public int[][] bottomSlots = new int[11][3];
    public int cursor2 = 0;
    /**
     * Two bounds kept as a pair, the lower bound first.
     */
    public int[] limits = {4, 49};
    final String[] labelNames = {"\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9d",
            "\u8a66\u5408\uff92\uff9d\uff8a\uff9e\uff70", "\uff92\uff9d\uff8a\uff9e\uff70\u60c5\u5831"};
    final String[] hints = {"\uff8c\uff6b\uff70\uff92\uff70\uff7c\uff6e\uff9d\u3092\u5909\u66f4\u3057\u307e\u3059\u3002",
            "\u8a66\u5408\u306e\uff92\uff9d\uff8a\uff9e\uff70\u3092\u5909\u66f4\u3057\u307e\u3059\u3002",
            "\u9078\u624b\u60c5\u5831\u3067\u3059\u3002", "\u76e3\u7763\u60c5\u5831\u3067\u3059\u3002",
            "\u9078\u624b\u3092\u7372\u5f97\u3057\u307e\u3059\u3002", ""};
    public Vector entries = new Vector<>();
    private int[] lastPlayers = new int[2];
    private int[] lastSubs = new int[2];
    private final int maxPlayers = 4;
    private final int maxSubs = 5;
    /**
     * The second and fourth colours are the same, so cycling through the array steps orange to
     * yellow and back again instead of jumping.
     */
    private final int[] colorOrder = {Graphics.rgb(255, 164, 0), Graphics.rgb(255, 206, 16), Graphics.rgb(255, 248, 64), Graphics.rgb(255, 206, 16)};
    private Vector candidates = new Vector<>();
    private final int radiusCap = 5;
    /**
     * Five points on a circle of radius 16, then a centre entry {0, 0}. The angles are 72 degrees
     * apart and the sine is negated because screen y grows downward, so entry 0 points straight
     * up. Casting truncates toward zero: for 18 degrees, cos gives 15.2 and sin gives 4.9, which
     * store as {15, -4}.
     */
    private final int[][] directionOffsets = {new int[]{0, -16},
            new int[]{(int) (Math.cos(0.3141592653589793) * 16.0), -((int) (Math.sin(0.3141592653589793) * 16.0))},
            new int[]{(int) (Math.cos(-0.9424777960769379) * 16.0), -((int) (Math.sin(-0.9424777960769379) * 16.0))},
            new int[]{(int) (Math.cos(-2.199114857512855) * 16.0), -((int) (Math.sin(-2.199114857512855) * 16.0))},
            new int[]{(int) (Math.cos(-3.455751918948773) * 16.0), -((int) (Math.sin(-3.455751918948773) * 16.0))},
            new int[]{0, 0}};
    /**
     * Unit steps for up, right, down and left in screen coordinates, with y growing downward.
     */
    final int[][] directionDeltas = {new int[]{0, -1}, new int[]{1, 0}, new int[]{0, 1}, new int[]{-1, 0}};
    public int[] barPrimary = new int[5];
    public int[] barSecondary = new int[5];
    public long[][] seasonStats = new long[7][2];
    private GameController resources;
    private InputState keys2;
    private FrameLimiter host;
    private int animTimer;
    private Unit displaySettings;
    private int[] activeIndices;
    private int[] cachedTeam = new int[2];
    private int[][] cacheCoords = new int[10][4];
    public BattleManager boardState;

    /**
     * The constructor is private, so only this class can create an instance.
     */
    private BoardLayout() {
        initialize();
    }

    /**
     * Order matters here. The singletons are fetched and BattleManager.battle is pointed at this
     * object first. The slots and vectors are then created, and refreshAll runs last, once every
     * field it could read is already assigned.
     */
    private void initialize() {
        this.resources = GameController.getInstance();
        this.keys2 = InputState.getInstance();
        this.host = FrameLimiter.getInstance();
        this.boardState = BattleManager.getInstance();
        BattleManager.battle = this;
        this.displaySettings = new Unit(0);
        this.bonuses = new int[4];
        this.slots = new Slot[15];
        // Slot i is built with its own index, so a slot's position in the array and its id stay
        // equal. There are 15 slots, matching the 15 rows of formationSlots.
        for (int i = 0; i < this.slots.length; i++) {
            this.slots[i] = new Slot(i);
        }
        this.cursor = new Vector3();
        this.awaySquad = new Vector3();
        this.benchSquad = new Vector3();
        this.items = new Vector<>();
        // The Geometry object is constructed before the area corners are projected, and no
        // reference to it is kept here.
        new Geometry();
        buildAreaBounds();
        refreshAll();
    }

    /** Builds the four corners of each area and projects them to screen coordinates. */
    private static void buildAreaBounds() {
        // Each row of areaBounds is read as {centre x, centre z, width, depth}, and the corners go
        // round in a fixed order: (x-w/2, z+d/2), (x+w/2, z+d/2), (x+w/2, z-d/2), (x-w/2, z-d/2).
        // For row 0, {-12, 12, 24, 24}, that gives (-24, 24), (0, 24), (0, 0), (-24, 0), all at y
        // = 0.
        areaCorners = new Vector3[areaBounds.length][];
        areaIndices = new int[areaBounds.length][][];
        for (int i = 0; i < areaBounds.length; i++) {
            areaCorners[i] = new Vector3[]{new Vector3(areaBounds[i][0] - (areaBounds[i][2] / 2.0f), 0.0f, areaBounds[i][1] + (areaBounds[i][3] / 2.0f)), new Vector3(areaBounds[i][0] + (areaBounds[i][2] / 2.0f), 0.0f, areaBounds[i][1] + (areaBounds[i][3] / 2.0f)), new Vector3(areaBounds[i][0] + (areaBounds[i][2] / 2.0f), 0.0f, areaBounds[i][1] - (areaBounds[i][3] / 2.0f)), new Vector3(areaBounds[i][0] - (areaBounds[i][2] / 2.0f), 0.0f, areaBounds[i][1] - (areaBounds[i][3] / 2.0f))};
            // Each corner gets an int[2] that GameCamera.worldToScreen fills in. areaIndices[i][j]
            // is the screen point of areaCorners[i][j], so both arrays must keep the same corner
            // order.
            areaIndices[i] = new int[4][2];
            for (int j = 0; j < areaIndices[i].length; j++) {
                GameCamera.worldToScreen(areaCorners[i][j], areaIndices[i][j]);
            }
        }
    }
}

package app.form;

import java.util.Vector;

import app.formation.BoardLayout;
import app.formation.Geometry;
import app.model.Facility;
import app.model.FoodRecord;
import app.model.Mission;
import app.model.Player;
import app.model.Stage2;
import app.model.Unit;
import view.ScreenInfo;
import game.GameController;
import kairo.android.engine.math.Vector3;
import kairo.android.util.TextUtil;
import kairo.android.ui.TextBox;
import kairo.android.ui.Graphics;
import app.formation.BattleManager;
import kairo.android.ui.ClipStack;
import kairo.android.ui.TextMetrics;
import kairo.android.util.Platform;
import app.model.Member;
import kairo.android.touch.TouchOption;
import kairo.android.ui.TextBox;
import app.model.PetRecord;
import app.model.Stage;
import app.model.TrainingRecord;
import app.model.Trainee;
import app.formation.Level;
import app.model.Reward;
import kairo.android.ui.ImageBuffer;
import app.model.Upgrade;
import kairo.android.util.BitFlags;
import kairo.android.util.Localization;
import app.formation.BuildingSlot;
import app.formation.GameCamera;
import app.model.Upgrade;
import kairo.android.scene.Scene;
import java.io.IOException;
import java.lang.reflect.Array;
import kairo.android.input.EventInfo;
import kairo.android.input.InputEvent;
import kairo.android.ui.Links;
import kairo.app.config.AppConfig;
import kairo.android.ui.InputState;

public final class SubForm extends BaseForm {
	private static final int[][] modeParams = { 
			{0,0},	{0,2},	{0,2},	{3,2},	{0,2},	{0,2},	{0,2},	{0,2},
			{0,2},	{0,2},	{0,2},	{0,2}, {5,2},	{0,0},	{0,2},	{0,2},
			{0,2},	{0,2},	{0,2}, {0,0},	{0,0},	{0,2},	{0,2},	{0,2},
			{0,0},	{0,0},	{0,2},	{8,2},	{8,2},	{8,2},	{8,2},	{0,2},
			{0,2},	{0,2},	{0,2},	{0,2},	{0,2},	{0,0}, {0,0},{0,2},
			{0,2}, 	{0,0},	{0,2},	{0,2},	{0,0},	{7,2},	{0,2},	{0,2},
			{0,0},	{0,0}, {0,2},	{0,2},	{0,0},	{0,2},	{0,2},	{0,0},
			{0,0},	{0,2},	{0,2}, {0,2}, {0,2},	{0,2},	{0,2},	{0,2},	{0,0},
			{10,2},	{0,2},	{0,2},	{0,2},	{0,0},	{0,0},	{0,2},	{0,0},
			{0,0},	{0,2}, {0,0}, {0,0}, {0,2}, {0,0}, {0,0}, {0,0}, {0,2},
			{6,2} };
	public static String title;

	private static final  String MENU_00 = "試合";
	private static final  String MENU_01 = "特別な練習";
	private static final  String MENU_02 = "クラブ運営";
	private static final  String MENU_03 = "チーム編成";
	private static final  String MENU_04 = "情報を見る";
	private static final  String MENU_05 = "ｼｽﾃﾑを設定";
	private static final  String MENU_06 = "リーグ戦";
	private static final  String MENU_07 = "ｴｷｼﾋﾞｼﾞｮﾝﾏｯﾁ";
	private static final  String MENU_08 = "カップ戦";
	private static final  String MENU_09 = "棄権する";
	private static final  String MENU_10 = "(test)次の対戦";

	private static final  String MENU_11 = "作戦を設定";
	private static final String MENU_12	 = "選手の獲得";
	private static final String MENU_13	 = "監督の情報";
	private static final String MENU_14	 = "地域の活動";

	//----------
	private static final  String MENU_15 = "施設の強化";
	private static final  String MENU_16 = "スポンサー";
	private static final  String MENU_17 = "チーム情報";
	private static final  String MENU_18 = "ｸﾗﾌﾞの歴史";
	private static final  String MENU_19 = "収支情報";

	private static final  String MENU_20 = "セーブ";
	private static final  String MENU_21 = "設定変更";
	private static final  String MENU_22 = "遊び方";
	private static final  String MENU_23 = "ハイスコア";

	private static final  String MENU_24 = "ｹﾞｰﾑ終了";
	private static final  String MENU_25 = "ﾀｲﾑｱｯﾌﾟ";

	//----------
	private static final  String MENU_26 = "続きから";
	private static final  String MENU_27 = "最初から";
	private static final  String MENU_28 = "削除する";
	private static final  String MENU_29 = "ﾀｲﾄﾙへ";

	//----------
	private static final  String MENU_30 = "画面";
	private static final  String MENU_31 = "ｽﾋﾟｰﾄﾞ";
	private static final  String MENU_32 = "BGM";
	private static final  String MENU_33 = "効果音";
	private static final  String MENU_34 = "画面回転";

	//----------
	private static final  String MODE_A0 = "描画優先";
	private static final  String MODE_A1 = "速度優先";

	//----------
	private static final  String MODE_B0 = "高速";
	private static final  String MODE_B1 = "普通";

	//----------
	private static final  String MODE_C0 = "円";
	private static final  String MODE_C1 = "ドル";

	//----------
	private static final  String MODE_D0 = "自動";
	private static final  String MODE_D1 = "固定";

	//----------
	private static final String[] menuLabels2 = {
		MENU_00, MENU_01, MENU_02, MENU_03, MENU_04,
		MENU_05, MENU_06, MENU_07, MENU_08, MENU_09,
		MENU_10, MENU_11, MENU_12, MENU_13, MENU_14,
		MENU_15, MENU_16, MENU_17, MENU_18, MENU_19,
		MENU_20, MENU_21, MENU_22, MENU_23, MENU_24,
		MENU_25, MENU_26, MENU_27, MENU_28, MENU_29
	};

	public static final int C_WHITE = Graphics.rgb( 247, 253, 247 );
	public static final int C_NAVY = Graphics.rgb( 44, 54, 105 );
	public static final int C_BROWN = Graphics.rgb( 92, 51, 31 );
	public static final int C_PALE = Graphics.rgb( 255, 227, 217 );
	public static final int C_ORANGE = Graphics.rgb( 255, 100, 25 );
	public static final int C_BLUE = Graphics.rgb( 0, 100, 255 );
	public static final int C_GOLD = Graphics.rgb( 255, 187, 76 );
	public static final int C_GRAY = Graphics.rgb( 156, 155, 155 );

	/** 段位テーブル. */
	// rank prefixes, indexed by the rank stored in flags[10]
	// Rank prefix labels (copper, silver, gold, ...).
	public static final String[] rankPrefixes = { "", "銅の", "銀の", "金の", "金のﾄﾛﾌｨｰ" };
	private static final int[] sectionSizes = { 12, 40, 66, 76 };
	private static final int[] rowSizes = { 12, 22, 48 };
	public static final int[] columnOffsets = { 12, 16, 24, 40 };
	/**
	 * Each row is one columnOffsets[3] (40) lower than the last, giving {10, 50, 90, 130, 150}.
	 * The last row adds 20 rather than 40.
	 */
	public static final int[] rowOffsets = { 10, 10 + columnOffsets[3],
		10 + columnOffsets[3] * 2,
		10 + columnOffsets[3] * 3, 20 + columnOffsets[3] * 3 };
	/**
	 * These build on rowOffsets[4] = 150, giving {10, 160, 165, 185, 190, 266, 314}. 266 adds
	 * sectionSizes[3] (76) and 314 then adds rowSizes[2] (48). Changing either source table moves
	 * all these rows.
	 */
	public static final int[] rowOffsets2 = { 10, 10 + rowOffsets[4],
		15 + rowOffsets[4],
		35 + rowOffsets[4],
		40 + rowOffsets[4],
		40 + rowOffsets[4] + sectionSizes[3],
		40 + rowOffsets[4] + sectionSizes[3] + rowSizes[2] };

	/** 活動結果の演出フレーム. */
	public static final int[] dayThresholds		= { 0, 0, 10, 60, 70, 130, 170 };

	private static final int[] gapSizes			= { 7, 13, 25 };
	private static final int[] offsetPads		= { 5, 25 };
	public static final int[] levelThresholdsB = { 5, 130, 145, 150, 170, 175 };

	/**
	* Frame marks for the negotiation animation. Index 0 is where the progress bar starts, index 1
	* is where it fills, and indices 2 and 3 bound the reveal of the result text. The negotiation
	* span is therefore 109 - 5 = 104 frames, and computeZoom, tierValue, pickResult and the flag
	* drops all take their timing from it.
	*/
	public static final int[] STAGE_THRESHOLDS = { 5, 109, 119, 131, 141 };

	public static final int[] levelThresholds = { 5, 29, 44, 74, 84, 96 };
	public static final int[] levelThresholdsE = { 5, 55, 60, 72 };
	/** イベント演出フレーム. */
	public static final int[] eventTimes = { 60, 75, 95, 115 };

	// settings rows of the panel without the currency option
	// Option labels.
	// 設定画面。
	protected static final String[] menuLabels = { MENU_30, MENU_31, MENU_32,
		MENU_33, MENU_34 };
	// Choice text per option, indexed by [option][choice].
	protected static final String[][] optionChoices = { { MODE_A0, MODE_A1 },
		{ MODE_B0, MODE_B1 }, {}, {}, { MODE_D0, MODE_D1 } };
	/**
	* Each code sits above bit 16, so its low 16 bits are free to carry a choice value; getValue
	* masks them off with id & ~0xffff before matching.
	*/
	// option keys passed to getValue/setValue
	protected static final int[] optionCodes = { 393216, 458752, 524288, 589824,
		720896 };
	/**
	* The first two rows store their choice inverted; reads add 1 mod 2, and the hit areas encode
	* (j + 1) % 2, so both sides agree.
	*/
	protected static final boolean[] optionIsToggle = { true, true, false, false,
		false, false };
	protected static final int[] optionCounts = { 2, 2, 6, 6, 2 };

	// settings rows of the panel with the currency option
	// 拡張設定画面。
	protected static final String[] extendedLabels = { MENU_30, MENU_31, MENU_32,
		MENU_33, "通貨単位", MENU_34 };
	protected static final String[][] fullOptionChoices = { { MODE_A0, MODE_A1 },
		{ MODE_B0, MODE_B1 }, {}, {}, { MODE_C0, MODE_C1 },
		{ MODE_D0, MODE_D1 } };
	protected static final int[] extendedCodes = { 393216, 458752,
		524288, 589824, 655360, 720896 };
	protected static final boolean[] extendedToggles = { true, true, false, false,
		false, false };
	protected static final int[] extendedCounts = { 2, 2, 6, 6, 2, 2 };

	public static int defaultSpacing = 12;
	/** 段位閾値. */
	public static final int[] rankLimits = { 3, 6, 9, 12 };

	private static final int[] panelWidths = { 60, 60, 90 };
	private static final int[] panelGaps = { 8, 20, 8 };
	private static final int[] panelPads = { 8, 6, 8 };
	private static final int[] panelHeights = { 12, 35, 8 };
	private static final int[] panelSteps = {4, 1, 2};

	public static final String[] orientationLabels = { "縦", "横", "斜め" };
	private static final String[] skillLabels = {
		"ｸﾞﾘｰﾝ", "ﾚｯﾄﾞ", "ﾋﾟﾝｸ", "ｲｴﾛｰ", "ﾊﾟｰﾌﾟﾙ",
		"ﾗｲﾄﾌﾞﾙｰ","ﾌﾞﾙｰ", "ﾌﾞﾗｯｸ", "ﾎﾜｲﾄ",
	};
	private static final String[] abilityHints = { "…ｼｭｰﾄの成功率・パスの強さ",
	"…走るときの早さ",
	"…多くの場面でのﾌﾟﾚｰの精度",
	"…転倒しにくさ",
		"…ｺﾞｰﾙｷｰﾊﾟｰの能力", };
	private static final String[] positionHints = {
		"選手の能力に応じてポジションの適正",
		"が<co=FF1800>FEDCBAのランク</co>で評価されます。", "<co=0A44FF>A\u30e9\u30f3\u30af</co>に近いポジションほど実力が",
		"発揮されやすいです。", "<co=0FA5FB>ポジション配置の参考にしましょう。</co>"

	};
	private static int counterA = 0;
	private static int counterB = 0;
	private static int blinkCounter = 0;
	/**
	* Both entries describe a 40x40 box centred on its anchor. They are offset per index when
	* touch areas are registered in mode 35.
	*/
	/** タップ判定座標. */
	/**
	* Offsets (x, y, width, height) added to each two-button row's anchor. For button 0 at y 193
	* the area is x 26, y 173, 98 wide and 56 tall. Button 1 starts at x 116, so the two areas
	* overlap between x 116 and 124.
	*/
	public static final int[][] hitBoxes = { { -20, -20, 40, 40 }, { -20, -20, 40, 40 } };

	private static int[] moneyAmounts = { 1500, 1000, 1000, 1500 };
	// list widths per row style: compact layout, normal layout
	private static int[][] cardStats = { 
				{			105, 85, 42 }, { 125, 91, 42 } };

	private static int[] activeColors = new int[3];
	/** 跳ねる演出のオフセット. */
	// Offsets written by computeArcPosition for the popping numbers.
	private static int[] animOffsets = new int[3];
	private static int[][] layoutCache = new int[10][10];

	public static final int[] limitValues = { 75, 75, 45, 45, 65, 45, 65, 9999 };

	private static int baseValue = 12;

	public int rowIndex;
	public int selectedIndex;
	public int[][] cellGrid;

	public Vector3[] particles;

	public int[][] gridValues;

	private int[][] gridCache;

	private String[] choiceLabels;

	private String label;
	private int lineIndex;
	private int commCount;
	private SubForm parentMenu;
	private SubForm	childMenu;
	private String pathPrefix;
	private int dataIndex;
	private int[] rowCodes;
	private String[] eventTitles;
	private int lastSelection;
	public int[] cellXs;
	public int[] cellYs;
	
	public int[][] pathA;
	public int[][] pathB;

	public int rank;

	public int frameCount;
	public int clearPointIndex;
	public long currentPoints;
	public long	bonusPoints;

	private int debugStep2;
	private BoardLayout board;

	/**
	* Index of the first list row shown. Row drawing starts here, and mode 34 also uses it to
	* switch between the league summary (0) and the team roster (non-zero).
	*/
	private int scrollOffset;
	private int frameCounter;
	private String caption;
	private TextBox dialog;

	private int lastKey;
	private Vector listItems;
	private Vector filteredItems;
	private Facility	selectedSponsor;
	private FoodRecord	selectedFood;
	private Stage2 selectedCup;
	private Mission selectedLeague;
	private int	matchIncome;
	private int	sponsorCount;

	/** フレームカウンタ. */
	public int frame;
	public int level;

	public int progress;

	public String[] lines;
	public int pageIndex;

	public int eventType;
	public int itemIndex;
	public int delayFrames;

	private String debugStep = "";

	private final int[] bounceTable = { 13, 11, 10, 9, 7, 6, 5, 4, // 0～7
		3, 2, 1, 0, 0, 0, 0, 0, // 8～15
		1, 1, 2, 3, 3, 2, 2, 1, // 16～23
		1, 0, 0
	};
	private final int[] waveTable = { 
		0, 0, 1, 1, 2, 2, 3, 4, 4,
		5, 5, 6, 6, 7,
		7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3 };
    public int cachedIndex = -1;
	
	public int pendingIndex = -1;
	private final int borderColor = Graphics.rgb( 30, 30, 30 );

	private final int accentColor = Graphics.rgb( 204, 220, 228 );
	private final int[] insets = { 5, 17 };
	final int[][] directions = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };

	public int fadeCounter;

	private Vector3 buffer = new Vector3();

	private final int slotCount;
	private final int groupCount;

	public int animPhase;

	public boolean active;
	public int mode;
    public int cursorRow;

    public int countdown;

    private int offsetX;

    private int offsetY;

	public SubForm() {
		super(4);
		this.slotCount = 14;
		this.groupCount = 6;
		this.animPhase = 0;
		this.active = true;
	}

	/**
	 * Unlike the other constructors, this one starts fadeCounter at 200.
	 */
	public SubForm( int m ) {
		super(4);
		this.slotCount = 14;
		this.groupCount = 6;
		this.animPhase = 0;
		this.mode = m;
		this.cursorRow = 0;
        this.active = true;
        fadeCounter = 200;
	}

    /**
     * The marker only selects this overload. Mode is always forced to 33, and the int argument
     * becomes the countdown rather than the mode.
     */
    public SubForm(int mode, byte marker) {
        super(4);
        this.slotCount = 14;
		this.groupCount = 6;
		this.animPhase = 0;
        this.mode = 33;
		this.cursorRow = 0;
        this.active = true;
		this.countdown = mode;
    }

    public SubForm( int m, int x, int y ) {
		super(4);
		this.slotCount = 14;
		this.groupCount = 6;
		this.animPhase = 0;
		this.mode = m;
		this.offsetX = x;
		this.offsetY = y; 
		this.cursorRow = 0;
		this.active = true;
	}

    /**
     * Builds a mode 18 form that waits the given number of frames.
     */
    public static SubForm createWithParam(int delay) {
		SubForm f = new SubForm(18);
		f.countdown = delay;
		return f;
	}

	/**
	 * The string table entry, after optional filling with str, must be tab-separated as kind,
	 * position, data index, then at least one text line. Fewer than four fields makes lines empty
	 * and the setText call below throws. Non-numeric leading fields throw NumberFormatException.
	 */
	public static SubForm createRowEntry( int index, String str ) {
		BoardLayout board = BoardLayout.getInstance();
		String rawStr = GameController.stringTable[index];

		String entry = str != null ? TextUtil.format( rawStr, str ) : rawStr;

		String[] components = TextUtil.split( entry, "\t", true, false );

		int kind = Integer.parseInt( components[0] );
		int position = Integer.parseInt( components[1] );

		// A position of -1 means "use the board's current supervisorIndex", but only for kind 3. For
		// other kinds, -1 is kept as the item index.
		if (position == -1) {
			if (kind == 3) {
				position = board.supervisorIndex;
			}
		}

		SubForm f = new SubForm();
		f.pathPrefix = str;
		f.mode = 0;
		f.offsetX = 0;
		f.offsetY = 0;
		f.cursorRow = 0;

		f.eventType = kind;
		f.itemIndex = position;
		f.dataIndex = Integer.parseInt( components[2] );

		// Everything after the three header fields becomes one dialog page each, and the dialog
		// starts on the first page.
		f.lines = new String[components.length - 3];
		System.arraycopy( components, 3, f.lines, 0, components.length - 3 );

		f.lineIndex = 0;

		f.dialog = new TextBox( false );
		f.dialog.setSize( 172f, 60f );
		f.dialog.clear();
		f.dialog.setColor( Graphics.rgb( 37, 35, 54 ) );
		f.dialog.setMargin( 4 );
		f.dialog.setText( f.lines[f.lineIndex] );

		return f;
	}

	/**
	 * Indices 49 to 52 fill the template with a fixed money amount from moneyAmounts[idx - 49], so
	 * 49 gives 1500 and 50 gives 1000. Any other index fills it with parentStr instead.
	 */
	public static SubForm createValueRow( String str, String parentStr, int idx ) {
		String displayStr = ( idx >= 49 && idx <= 52 )
			? TextUtil.format( str, formatMoney( "万円", (long) moneyAmounts[idx - 49] ) )
			: TextUtil.format( str, parentStr );

		String[] entries = TextUtil.split( displayStr, "\t", true, false );
		SubForm f = new SubForm();
		f.rowCodes = new int[entries.length];
		f.eventTitles = new String[entries.length];

		for (int i = 0; i < entries.length; i++) {
			// Each tab-separated entry must be "code&title". A missing "&" leaves no pair[1] and
			// throws, and a non-numeric code throws NumberFormatException.
			String[] pair = TextUtil.split( entries[i], "&", false, false );
			f.rowCodes[i] = Integer.parseInt( pair[0] );
			f.eventTitles[i] = pair[1];
		}

		f.mode = 13;
		f.offsetX = 0;
		f.offsetY = 0;
		f.cursorRow = 0;

		return f;
	}

	/**
	 * Slot field 9 holds the margin between the combined value (fields 1 + 6) and totalAbility.
	 * Kind 3 uses the raw sum, while every other kind is first scaled by Unit.scaleByLevel. For
	 * example, with fields 1 = 40 and 6 = 10, kind 3 and totalAbility 45, field 9 becomes 5.
	 */
	private static void setSlotCost( int idx, int kind, int totalAbility ) {
		int value = (kind == 3 )
			? ( layoutCache[idx][1] + layoutCache[idx][6] )
			: Unit.scaleByLevel(
				layoutCache[idx][1] + layoutCache[idx][6], kind );
		layoutCache[idx][9] = value - totalAbility;
	}

	// 周期内の位置から放物線状のずれを求め、上方向のずれだけを残す。
	private static void computeArcPosition( int runSec, int waitSec, int effectSec, int marginSec ) {
		int totalSec = runSec % ( marginSec + waitSec );
		int offset = totalSec - waitSec / 2;

		float linear = Geometry.linearStep( effectSec,
			marginSec / 2 );
		float quadratic = Geometry.secondDifference( effectSec,
			marginSec / 2 );

		animOffsets[1] = (int) ( ( offset + 1 ) * ( quadratic * offset ) / 2.0F + linear * offset );

		// Only upward (negative) displacement is kept. Positive results are clamped to zero so the
		// sprite never sinks below its base line.
		if ( animOffsets[1] > 0 ) {
			animOffsets[1] = 0;
		}

		// animOffsets[0] is 3 while the sprite is raised and 0 when it rests, so callers can
		// switch frames on it.
		if ( animOffsets[1] < 0 ) {
			animOffsets[0] = 3;
		} else {
			animOffsets[0] = 0;
		}
	}

	/**
	 * Stores one slot's row in layoutCache, which is shared by all forms because it is static.
	 * Field 5 is reset to 0 and field 7 is the combined value capped at maxVal. For example, with
	 * val 70, totalAbility 20 and maxVal 75, field 7 becomes 75.
	 */
	private static void setSlotData( int idx, int kind, int val, int maxVal,
		int totalAbility ) {
		layoutCache[idx][0] = kind;
		layoutCache[idx][1] = val;
		layoutCache[idx][2] = maxVal;
		layoutCache[idx][6] = totalAbility;
		layoutCache[idx][5] = 0;
		layoutCache[idx][7] = GameController.min( layoutCache[idx][1]
			+ layoutCache[idx][6], layoutCache[idx][2] );
	}

	/**
	 * Darkens the whole screen with alpha rising linearly from 0 at phase 0 to 180 at phase 100,
	 * then draws the boarding panel over it.
	 */
	public static void drawPanel( Graphics g, int phase ) {
		ScreenInfo si = ScreenInfo.getInstance();
		int alpha = Geometry.interpolate( phase, 0, 100, 0, 180, true );
		g.setColor( Graphics.rgba( 0, 0, 0, alpha ) );
		// The translation is cleared so the overlay covers the full screen regardless of the
		// caller's offset. It is restored afterwards because later drawing relies on it.
		int ox = g.getTranslateX();
		int oy = g.getTranslateY();
		g.setTranslate( 0, 0 );
		g.fillRect( 0f, 0f, si.getWidth(), si.getHeight() );
		g.setTranslate( ox, oy );

		GameController controller = GameController.getInstance();
		BoardLayout board = BoardLayout.getInstance();

		controller.drawMessageBox( g, 190, 106, -15, "バスに乗り込み中", 7 );
		controller.drawFrame( g, 30, 84, 209, 155 );

		g.setClip( 32f, 91f, 175f, 72f );
		for (int i = 0; i < 3; i++) {
			g.drawImage( controller.pack1Textures.images[184], i * 80 + 0, 97f );
		}
		g.clearClip();

		// Animation frame 0 to 3, advancing every 4 phases and repeating every 16.
		int r = phase % 16 / 4;
		GameController.drawPanelFrames( g, 165, 158, controller.pack1Textures.sprites[46], controller.pack1Textures.images[50], 1 );

		g.setClip( 32f, 74f, 179f, 126f );
		for (int i = 0; i < board.cards.size(); i++) {
			Player inPlayer = (Player) board.cards.elementAt( i );
			// Card i starts 15 pixels higher per index and moves down 2 pixels per phase. It is
			// drawn only while py is between 25 and 165, so card i first appears once phase
			// reaches 7.5 × i.
			int py = 25 + -i * 15 + phase * 2;
			if ( py >= 25 && py <= 165 ) {
				board.setDisplayWithDefaults( 0, board.kitColor, inPlayer.weight, r, 1 );
				board.drawHud( g, py, 162 );
			}
		}
		g.clearClip();
	}

	public static void drawCounter( Graphics g, int n, int value ) {
		GameController controller = GameController.getInstance();

		g.getFont().stringWidth( "" + value );
		controller.drawNumberWithAlign( g, 35, value, 84, n, 0, 1 );
		GameController.drawPanelFrames( g, 71, n, controller.pack1Textures.sprites[35], controller.pack1Textures.images[103], 16 );
	}

	public static void drawValueAt( Graphics g, int x, int y, int value ) {
		drawNumberAligned( g, 35, x, y, value, 4 );
	}

	private static void drawNumberAligned( Graphics g, int style, int x, int y, int value, int align ) {
		GameController controller = GameController.getInstance();

		String str = "" + value;
		// The frame width is the text width scaled by 8/6 plus 10 pixels of border. For example, a
		// text width of 12 gives 26.
		int width = ( g.getFont().stringWidth( str ) * 8 / 6 ) + 8 + 2;

		// Negative values are drawn as their magnitude with style 91 and the alternate frame, so
		// the sign is shown by colour and frame rather than by a minus character. Any align other
		// than 1, 2 or 4 draws nothing.
		if ( align == 1 ) {
			if ( value >= 0 ) {
				controller.drawNumberAligned( g, style, (long) value, x + 10, y, 1 );
				GameController.drawPanelFrames( g, x, y, controller.pack1Textures.sprites[35], controller.pack1Textures.images[103], 14 );
			} else {
				controller.drawNumberAligned( g, 91, (long) -value, x + 10, y, 1 );
				GameController.drawPanelFrames( g, x, y, controller.pack1Textures.sprites[91], controller.pack1Textures.images[109], 15 );
			}
		} else if ( align == 2 ) {
			if ( value >= 0 ) {
				controller.drawNumberAligned( g, style, (long) value, x - width / 2 + 10, y, 1 );
				GameController.drawPanelFrames( g, x - width / 2, y, controller.pack1Textures.sprites[35], controller.pack1Textures.images[103], 14 );
			} else {
				controller.drawNumberAligned( g, 91, (long) -value, x - width / 2 + 10, y, 1 );
				GameController.drawPanelFrames( g, x - width / 2, y, controller.pack1Textures.sprites[91], controller.pack1Textures.images[109], 15 );
			}
		} else if ( align == 4 ) {
			if ( value >= 0 ) {
				controller.drawNumberAligned( g, style, (long) value, x, y, 4 );
				GameController.drawPanelFrames( g, x - width, y, controller.pack1Textures.sprites[35], controller.pack1Textures.images[103], 14 );
			} else {
				controller.drawNumberAligned( g, 91, (long) -value, x, y, 4 );
				GameController.drawPanelFrames( g, x - width + 7, y, controller.pack1Textures.sprites[91], controller.pack1Textures.images[109], 15 );
			}
		}
	}


    public int subMode;
    
    public static final int colorBrown = Graphics.rgb(92, 51, 31);
    public static final int colorOrange = Graphics.rgb(255, 100, 25);
    public static final int colorGold = Graphics.rgb(255, 187, 76);
    
    public static void drawTile(final Graphics g, final int tileWidth, final int index,
                                final int verticalOffset, final int frameCounter, final int mode,
                                final int horizontalOffset) {
        int frame = 0;
        if(index == 0){
            frame = verticalOffset + 0;
        }else if(index == 1){
            frame = verticalOffset + 2;
        }else if(index == 2){
            // The third tile alternates between frame offsets 4 and 6 every 6 frames.
            frame = verticalOffset + 4 + (frameCounter%12)/6 * 2;
        }
        GameController main=GameController.getInstance();
        GameController.drawPanelFrames(g, mode, horizontalOffset,
                main.pack1Textures.sprites[96],
                main.pack1Textures.images[tileWidth], frame);
    }
    
    private static void drawTitleBar(Graphics g, String tertiaryTitle) {
        TextMetrics fm = g.getFont();
        int w = fm.stringWidth(tertiaryTitle);
        GameController main=GameController.getInstance();
        g.setColor(colorGold);
        g.fillRect(120-(w+16)/2, 157, w+16, 16);
        g.setColor(colorBrown);
        g.drawString(tertiaryTitle, 120, 159, 2);
        main.pack1Textures.sprites[60].
                draw( g, 120-(w+16)/2-4, 166, main.pack1Textures.images);
    }

    private void drawLabel(Graphics g, String label, int offsetX, int y, int secCtWt) {
        drawBadge(g, label, offsetX, y, secCtWt, colorBrown);
    }
    
    /**
     * With secCtWt of -1, a fixed 72-pixel badge is drawn in bold. Otherwise the badge is
     * secCtWt+12 wide, built from 6-pixel end caps, a middle stretched from at most 60 source
     * pixels, and a 5x5 pointer below.
     */
    private void drawBadge(final Graphics g, final String label, int offsetX,
                           final int y, final int secCtWt, final int color) {
        g.setColor(color);
        if(secCtWt != -1){
            final int width = secCtWt+12;
            // wide badges stretch the middle part in two pieces
            if(width < 72){
                g.drawRegion(game.pack1Textures.images[130],
                        offsetX - width/2+6, y - 9, 6, 0, width-12, 18);
            }else{
                g.drawRegion(game.pack1Textures.images[130],
                        offsetX - width/2+6, y - 9, 6, 0, 60, 18);
                g.drawRegion(game.pack1Textures.images[130],
                        offsetX - width/2+6+60, y - 9, 6, 0, width-12-60, 18);
            }
            g.drawRegion(game.pack1Textures.images[130],
                    offsetX - width/2, y - 9, 0, 0, 6, 18);
            g.drawRegion(game.pack1Textures.images[130],
                    offsetX + width/2-6, y - 9, 66,0,6,18);
            g.drawRegion(game.pack1Textures.images[130],
                    offsetX-1, y + 7, 72,0,5,5);
            g.drawString(label, offsetX, y, 34);
        }else {
            g.drawRegion(game.pack1Textures.images[130], offsetX - 36, y - 9,
                    0, 0,
                    72, 18);
            g.drawStringBold(label, offsetX, y, 34);
            g.drawRegion(game.pack1Textures.images[130],
                    offsetX-1, y + 7, 72,0,5,5);
        }
    }
    
    private static void drawCaption(final Graphics g, final String caption, int x, final int y,
                                    final boolean withBackground, final boolean withPointer)
    {
        final TextMetrics fm = g.getFont();
        final int w = fm.stringWidth(caption);
        final GameController main = GameController.getInstance();
        if (withBackground)
        {
            g.setColor(colorGold);
            g.fillRect(x - (w + 16) / 2, y, w + 16, 16.0f);
        }
        g.setColor(colorBrown);
        g.drawString(caption, x, y + 2, 2);
        if (withPointer)
        {
            final ClipStack iconClip = main.pack1Textures.sprites[60];
            final int n2 = w + 16;
            iconClip.draw( g, x - n2 / 2 - 4, y + 9, main.pack1Textures.images);
        }
    }

    public static SubForm createForIndex(final int captionIndex, final String defaultLabel)
    {
        final GameController main = GameController.getInstance();
        String resolvedLabel;
        // A null label falls back to the first default name before the tags are replaced in the
        // caption template.
        if (defaultLabel == null)
        {
            resolvedLabel = main.runState.defaultNames[0];
        }
        else
        {
            resolvedLabel = defaultLabel;
        }
        final String buttonImageName = TextUtil.format(main.newsTexts[captionIndex], resolvedLabel);
        final SubForm form = new SubForm();
        form.mode = 17;
        form.offsetX = 0;
        form.offsetY = 0;
        form.subMode = 0;
        form.caption = main.newsTitles[captionIndex];
        form.label = buttonImageName;
        form.dialog = new TextBox(false);
        form.dialog.setSize(159.0f, 106.0f);
        form.dialog.setColor(Graphics.rgb(37, 35, 54));
        form.dialog.setSpacing(6);
        form.dialog.setText(buttonImageName);
        form.dialog.layout();
        form.pageIndex = 0;
        // pages of six 18-pixel lines
        form.commCount = ((form.dialog.getHeight() + 6) / 18 + 5) / 6;
        return form;
    }
    
    public static SubForm createForText(final String commText)
    {
        return createPaired(commText, "");
    }
    
    /**
     * Appends one {iconId, 1} entry by copying into an array one longer, so each add costs time
     * proportional to the current count. A null cache is treated as empty.
     */
    private void addEffect(final int iconId)
    {
        if (this.gridCache == null)
        {
            this.gridCache = new int[0][];
        }
        final int[][] newVisualEffects = new int[this.gridCache.length + 1][];
        if (this.gridCache.length > 0)
        {
            System.arraycopy(this.gridCache, 0, newVisualEffects, 0, this.gridCache.length);
        }
        newVisualEffects[newVisualEffects.length - 1] = new int[] { iconId, 1 };
        this.gridCache = newVisualEffects;
    }
    
    /**
     * Draws the dimming overlay in screen space by zeroing the translation, then restores the
     * caller's translation.
     */
    public static void drawBackground(final Graphics g)
    {
        final ScreenInfo screen = ScreenInfo.getInstance();
        final int oldTX = g.getTranslateX();
        final int oldTY = g.getTranslateY();
        g.setTranslate(0, 0);
        g.setColor(Graphics.rgba(0, 0, 0, 180));
        g.fillRect(0.0f, 0.0f, screen.getWidth(), screen.getHeight());
        g.setTranslate(oldTX, oldTY);
    }
    
    /**
     * Draws the head-to-head screen for the two selected units. animState 0 shows ranking slots
     * and 1 shows stage info and team scores. Any other state skips the header and the per-side
     * top line.
     */
    public static void drawMatchScreen(final Graphics g, final int frame)
    {
        final ScreenInfo screen = ScreenInfo.getInstance();
        final int oldTX = g.getTranslateX();
        final int oldTY = g.getTranslateY();
        g.setTranslate(0, 0);
        g.setColor(Graphics.rgba(0, 0, 0, 180));
        g.fillRect(GameForm.viewX, 0.0f, GameForm.viewWidth, screen.getHeight());
        g.setTranslate(oldTX, oldTY);
        final GameController main = GameController.getInstance();
        final BoardLayout view = BoardLayout.getInstance();
        final Member attacker = main.teams[view.battle.selectedUnits[0]];
        final Member defender = main.teams[view.battle.selectedUnits[1]];
        final int animState = view.getNextState();
        if (animState == 0)
        {
            main.mainForm.paintBattleHeader(g, 25, 120);
        }
        else if (animState == 1)
        {
            final Stage2 data = main.questMatches[view.cupIndex];
            final BattleManager battle = view.battle;
            BattleManager.drawHeader(g, 9, 1, 120);
            g.setColor(Graphics.rgb(255, 255, 255));
            g.drawString(localizeReplace("<0>  <1>\u56de\u6226", data.name + "\t" + (view.count + 1)), 120.0f, 12.0f, 2);
            main.mainForm.paintBattleHeader(g, 32, 120);
        }
        Geometry.interpolate(frame, 10, 18, 120, 0, true);
        g.setColor(Graphics.rgb(0, 162, 35));
        g.fillRect(4.0f, 61.0f, 232.0f, 17.0f);
        g.setColor(Graphics.rgb(3, 59, 63));
        g.drawLine(3.0f, 61.0f, 3.0f, 77.0f);
        g.drawLine(236.0f, 61.0f, 236.0f, 77.0f);
        g.drawLine(3.0f, 60.0f, 236.0f, 60.0f);
        GameController.drawPanelFrames(g, 7, 65, main.pack1Textures.sprites[28], main.pack1Textures.images[33], attacker.maxLevel);
        GameController.drawPanelFrames(g, 221, 65, main.pack1Textures.sprites[28], main.pack1Textures.images[33], defender.maxLevel);
        g.setColor(Graphics.rgb(255, 255, 255));
        g.drawString(attacker.key, 65.0f, 64.0f, 2);
        g.drawString(defender.key, 177.0f, 64.0f, 2);
        g.drawImage(main.pack1Textures.images[58], 112.0f, 65.0f);
        // The active side gets pose 1 and the other side gets the opposite pose on its flag.
        final int vsType = (view.battle.activeSide == 1) ? 1 : 0;
        GameController.drawPanelFrames(g, 2, 51, main.pack1Textures.sprites[51], main.pack1Textures.images[60], vsType);
        GameController.drawPanelFrames(g, 215, 51, main.pack1Textures.sprites[51], main.pack1Textures.images[60], 1 - vsType);
        for (int column = 0; column < 3; ++column)
        {
            g.drawImage(main.pack1Textures.images[184], column * 80 + 0, 93.0f);
        }
        int iconBaseX;
        int tactic;
        if (view.battle.activeSide == 0)
        {
            iconBaseX = 57;
            tactic = attacker.level;
        }
        else
        {
            iconBaseX = 183;
            tactic = defender.level;
        }
        GameController.drawPanelFrames(g, iconBaseX, 147, main.pack1Textures.sprites[tactic + 101], main.pack1Textures.images[tactic + 185], 0);
        // Toggles every 5 frames between the normal and the highlighted choice display.
        final int blink = frame % 10 / 5;
        for (int slotIndex = 0; slotIndex < 3; ++slotIndex)
        {
            if (blink == 0)
            {
                view.setDisplayWithDefaults(0, attacker.baseScore, attacker.choices[slotIndex], blink, 1);
            }
            else
            {
                view.setDisplayWithDefaults(4, attacker.baseScore, attacker.choices[slotIndex], 0, 1);
            }
            view.drawHud(g, slotIndex * 20 + 37, 156);
        }
        for (int slotIndex = 0; slotIndex < 3; ++slotIndex)
        {
            if (blink == 0)
            {
                view.setDisplayWithDefaults(0, defender.baseScore, defender.choices[slotIndex], blink, 2);
            }
            else
            {
                view.setDisplayWithDefaults(4, defender.baseScore, defender.choices[slotIndex], 0, 2);
            }
            view.drawHud(g, slotIndex * 20 + 163, 156);
        }
        for (int side = 0; side < 2; ++side)
        {
            int panelX;
            if (side == 1)
            {
                panelX = 129;
            }
            else {
                panelX = 4;
            }
            Member attacker2;
            if (side == 0)
            {
                attacker2 = attacker;
            }
            else if (side == 1)
            {
                attacker2 = defender;
            }
            else
            {
                attacker2 = null;
            }
            g.setColor(Graphics.rgb(0, 124, 27));
            g.fillRect(panelX, 174.0f, 107.0f, 17.0f);
            g.setColor(Graphics.rgb(0, 162, 35));
            g.fillRect(panelX, 191.0f, 107.0f, 17.0f);
            g.setColor(Graphics.rgb(0, 124, 27));
            g.fillRect(panelX, 208.0f, 107.0f, 17.0f);
            g.setColor(Graphics.rgb(3, 59, 63));
            g.drawLine(panelX - 1, 174.0f, panelX - 1, 225.0f);
            g.drawLine(panelX + 107, 174.0f, panelX + 107, 225.0f);
            g.drawLine(panelX - 1, 225.0f, panelX + 107, 225.0f);
            // In state 0 each side's row is looked up by member id, and slot [7] holds the rank
            // shown.
            if (animState == 0)
            {
                final int[] slot = view.findMatchingSlot(attacker2.id);
                if (Platform.isCompactLayout())
                {
                    g.setColor(Graphics.rgb(255, 255, 255));
                    g.drawString("\uff98\uff70\uff78\uff9e", panelX + 19 + 0, 177.0f);
                    main.drawNumberAligned(g, 30, slot[7], panelX + 77 + 0, 177, 4);
                    g.setColor(Graphics.rgb(255, 255, 0));
                    g.drawString("\u4f4d", panelX + 79 + 0, 177.0f);
                }
                else
                {
                    g.setColor(Graphics.rgb(255, 255, 255));
                    g.drawString("\uff98\uff70\uff78\uff9e", panelX + 9, 177.0f);
                    g.setColor(Graphics.rgb(255, 255, 0));
                    // The narrow-layout text is drawn at a smaller font size, and the size is put
                    // back straight after.
                    saveClip(g, 10);
                    g.drawString("\u4f4d", panelX + 77 - 30 + 6, 179.0f);
                    restoreClip(g);
                    main.drawNumberAligned(g, 30, slot[7], panelX + 77 + 9 + 3, 177, 2);
                }
            }
            else
            {
                final int teamScore = attacker2.score;
                g.setColor(Graphics.rgb(255, 255, 255));
                saveClip(g, 10);
                if (Platform.isCompactLayout())
                {
                    g.drawString("\uff81\uff70\uff91\u8a55\u4fa1", panelX + 19 + 0, 177.0f);
                }
                else
                {
                    g.drawString("\uff81\uff70\uff91\u8a55\u4fa1", panelX + 19 + 0 - 6, 178.0f);
                }
                restoreClip(g);
                if (Platform.isCompactLayout())
                {
                    main.drawNumberAligned(g, 30, teamScore, panelX + 77 + 0 + 8 - 8 + 2, 177, 2);
                }
                else
                {
                    main.drawNumberAligned(g, 30, teamScore, panelX + 77 + 0 + 8 - 8 + 2 + 1, 177, 2);
                }
            }
            g.drawImage(main.pack1Textures.images[57], panelX + 37 + 0, 195.0f);
            // The band from the score selects both the displayed band number (one-based) and its
            // rank label.
            final int band = BoardLayout.bandIndex(attacker2.score);
            main.drawNumberAligned(g, 35, (long) band + 1, panelX + 53 + 0 + 2, 196, 1);
            g.setColor(Graphics.rgb(255, 255, 255));
            g.drawString(BoardLayout.rankNames[band], panelX + 53 + 0, 211.0f, 2);
        }
    }

    private void drawIcon(final Graphics g, final int iconId, final int y)
    {
        // The icon sheet is a grid of 16-pixel cells, 10 per row. For example, id 23 takes column
        // 3, row 2, at source (48, 32).
        g.drawRegion(game.pack1Textures.images[98], 24.0f, y, iconId%10 * 16, (iconId/10) * 16, 16, 16);
    }

    /**
     * Restores the size recorded by the last saveClip call.
     */
    public static void restoreClip(final Graphics g) {
        if (Platform.isFontResizable()) {
            final TextMetrics fm = g.getFont();
            fm.setSize(baseValue);
            g.setFont(fm);
        }
    }

    public static void drawSprite(final Graphics g, final int x, final int y, final int frame)
    {
        GameController main = GameController.getInstance();
        GameController.drawPanelFrames(g, x, y,
                main.pack1Textures.sprites[98],
                main.pack1Textures.images[181],
                (frame%12)/6);
    }
    
    private void drawSmallIcon(final Graphics g, final int cmdKey, final int y)
    {
        g.drawRegion(game.pack1Textures.images[173], 23.0f, y, cmdKey%10 * 16, (cmdKey/10) * 16, 16, 16);
    }
    
    /**
     * A positive level draws that many filled stars and a negative level draws that many of the
     * alternate star. Zero draws nothing. Stars are spaced 9 pixels apart.
     */
    private static void drawStars(final Graphics g, final int x, final int y, final int level)
    {
        if (level == 0)
        {
            return;
        }
        final GameController main = GameController.getInstance();
        if (level >= 0)
        {
            for (int star = 0; star < level; ++star)
            {
                GameController.drawPanelFrames(g, x + star * 9, y, main.pack1Textures.sprites[35], main.pack1Textures.images[103], 14);
            }
        }
        else
        {
            final int count = -level;
            for (int star = 0; star < count; ++star)
            {
                GameController.drawPanelFrames(g, x + star * 9, y, main.pack1Textures.sprites[35], main.pack1Textures.images[103], 15);
            }
        }
    }
    
    public static SubForm createTable(final String script)
    {
        GameController.getInstance();
        final SubForm dm = new SubForm();
        dm.pathPrefix = (String) null;
        dm.mode = 0;
        dm.offsetX = 0;
        dm.offsetY = 0;
        dm.subMode = 0;
        dm.itemIndex = 0;
        dm.dataIndex = -1;
        // The script is split on tabs into lines, and lineIndex and dataIndex start before any
        // entry has been processed.
        dm.lines = TextUtil.split(script, "\t", true, false);
        dm.lineIndex = 0;
        dm.dialog = new TextBox();
        dm.dialog.setSize(172.0f, 60.0f);
        dm.dialog.enableScroll();
        dm.dialog.setColor(Graphics.rgb(7, 7, 7));
        dm.dialog.setSpacing(4);
        dm.dialog.setText(script);
        return dm;
    }
    
    public static SubForm createPaired(final String commText,final String descText) {
        final SubForm dm = new SubForm();
        dm.mode = 1;
        dm.setText(commText, descText);
        return dm;
    }
    
    /**
     * Same as a paired form but with subMode 1.
     */
    public static SubForm createOrdered(final String commText, final String descText) {
        final SubForm form = createPaired(commText, descText);
        form.subMode = 1;
        return form;
    }
    
    // resets the timer value; stepping timers also reset their step count
    private static void advanceTimer(final int n) {
        // Slot [7] holds the value to reset to and slot [8] the step count to reset to. The step
        // count only resets for kind 1.
        SubForm.layoutCache[n][1] = SubForm.layoutCache[n][7];
        if (SubForm.layoutCache[n][5] == 1) {
            SubForm.layoutCache[n][3] = SubForm.layoutCache[n][8];
        }
    }
    
    /**
     * Advances timer n by the change in the interpolated curve between frame-1 and frame, so the
     * value grows by the curve's per-frame delta rather than being set to an absolute position.
     * Slots: [0] duration, [1] value, [2] limit, [3] step count, [4] max steps, [5] kind, [6]
     * curve end.
     */
    private static void updateTimer(final int frame, final int n) {
        final int n2 = Geometry.interpolate(frame - 1, 0, SubForm.layoutCache[n][0], 0, SubForm.layoutCache[n][6], true);
        final int[] array = SubForm.layoutCache[n];
        final int n3 = 1;
        array[n3] += Geometry.interpolate(frame, 0, SubForm.layoutCache[n][0], 0, SubForm.layoutCache[n][6], true) - n2;
        // A stepping timer (kind 1) wraps: once the value reaches the limit it drops by the limit
        // and the step count rises, until the step count reaches slot [4]. After that the value
        // keeps growing past the limit.
        if (SubForm.layoutCache[n][5] == 1) {
            if (SubForm.layoutCache[n][1] >= SubForm.layoutCache[n][2] && SubForm.layoutCache[n][3] < SubForm.layoutCache[n][4]) {
                final int[] array2 = SubForm.layoutCache[n];
                final int n4 = 1;
                array2[n4] -= SubForm.layoutCache[n][2];
                final int[] array3 = SubForm.layoutCache[n];
                final int n5 = 3;
                ++array3[n5];
            }
        }
        else if (SubForm.layoutCache[n][5] == 0) {
            final int[] array4 = SubForm.layoutCache[n];
            final int n6 = 1;
            array4[n6] = GameController.min(SubForm.layoutCache[n][n6], SubForm.layoutCache[n][2]);
        }
    }
    
    private static void applyEffect(final int val)
    {
        computeArcPosition(val, 6, -10, 14);
    }
    
    /**
     * Writes the pose into the shared animOffsets array: [0] pose id, [1] vertical offset, [2]
     * frame. Callers read the result from there, so a second call overwrites the first.
     */
    private static void computeResult(final int frame, final int type)
    {
        if (type == 2)
        {
            // The jump cycle repeats every 20 frames and starts at -3, so addX runs from -3 to 16.
            final int addX = frame % 20 - 3;
            final float velocity = Geometry.linearStep(-10.0f, 7);
            final float acceleration = Geometry.secondDifference(-10.0f, 7);
            // This is the sum of a linear step plus a constant second difference over addX steps,
            // giving a parabola. The result is clipped to 0 or below so the sprite never sinks
            // under its base line.
            SubForm.animOffsets[1] = (int)(velocity * addX + acceleration * addX * (addX + 1) / 2.0f);
            if (SubForm.animOffsets[1] > 0)
            {
                SubForm.animOffsets[1] = 0;
            }
            if (SubForm.animOffsets[1] < 0)
            {
                SubForm.animOffsets[0] = 2;
            }
            else
            {
                SubForm.animOffsets[0] = 0;
            }
            SubForm.animOffsets[2] = 0;
            // The landing frame is shown only while airborne on the way down, once addX reaches 7.
            if (SubForm.animOffsets[0] == 2 && addX >= 7)
            {
                SubForm.animOffsets[2] = 1;
            }
        }
        else
        {
            SubForm.animOffsets[1] = 0;
            if (type == 0)
            {
                SubForm.animOffsets[0] = 1;
                // Idle frames are picked by thresholds in lobCycle, with the last entry as the
                // cycle length. If act reaches lobCycle[2] before the cycle ends, slot [2]
                // keeps its previous value.
                final int act = frame % app.formation.Unit.lobCycle[app.formation.Unit.lobCycle.length - 1];
                if (act < app.formation.Unit.lobCycle[0])
                {
                    SubForm.animOffsets[2] = 0;
                }
                else if (act < app.formation.Unit.lobCycle[1])
                {
                    SubForm.animOffsets[2] = 1;
                }
                else if (act < app.formation.Unit.lobCycle[2])
                {
                    SubForm.animOffsets[2] = 2;
                }
            }
            else if (type == 1)
            {
                SubForm.animOffsets[0] = 10;
                final int[] moveTimings = app.formation.Unit.hopCycle;
                final int[] moveTimings2 = app.formation.Unit.hopCycle;
                // Four walk frames of Unit.SPEED_STEP each. For example, with a duration of 5,
                // frame 17 maps to 17 % 20 / 5 = 3.
                SubForm.animOffsets[2] = frame % (app.formation.Unit.SPEED_STEP * 4) / app.formation.Unit.SPEED_STEP;
            }
            else if (type == 3)
            {
                SubForm.animOffsets[0] = 4;
                final int[] waitTimings = app.formation.Unit.spikeCycle;
                final int[] waitTimings2 = app.formation.Unit.spikeCycle;
                // Alternates between two frames every 6 frames on a 12-frame cycle.
                SubForm.animOffsets[2] = frame % 12 / 6;
            }
        }
    }
    
    private static void setTitle(final String scriptPath) {
        SubForm.title = scriptPath;
    }

    /**
     * Only changes the font when the platform allows resizing. The previous size is kept in a
     * single static field, so calls must pair with restoreClip and cannot nest. A second saveClip
     * before restoreClip would lose the first size.
     */
    public static void saveClip(final Graphics g, final int width) {
        if (Platform.isFontResizable()) {
            final TextMetrics fm = g.getFont();
            baseValue = fm.getSize();
            fm.setSize(width);
            g.setFont(fm);
        }
    }

/**
 * Form that draws the player info, help, match results, league info and league entry screens,
 * chosen by mode.
 */
    public static final int colorBlue = Graphics.rgb(0, 100, 255);
    public static final int colorGray = Graphics.rgb(156, 155, 155);


    public Player selectedPlayer;

    // Draws the player info, help, match results, league info and league entry screens;
    // any other mode except 36 is handed to drawScreen2.
    private void drawScreen(Graphics g) {
        g.getFont();

        if (mode == 30) {
            game.drawCenteredMessage(g, 228, 176, "\u9078\u624b\u60c5\u5831");
            game.drawFrame(g, 12, 69, 227, 190);

            Player player = selectedPlayer;
            String nameText = player.name + " " + player.nickname;
            g.setColor(colorBrown);
            g.drawString(nameText, 120, 65, 2);

            int w = g.getFont().stringWidth(nameText);
            // Places the value icon 27 px left of the centred name's left edge. For example, a 60
            // px wide name gives 120 - 30 - 27 = 63.
            int x0 = 120 - w / 2 - 27;
            GameController.drawPanelFrames(g, x0, 65,
                    game.pack1Textures.sprites[47],
                    game.pack1Textures.images[51],
                    player.valueScore);

            g.drawRegion(game.pack1Textures.images[162], 16, 85, 0, 16, 122, 64);
            g.setColor(Graphics.rgb(144, 165, 163));
            g.drawRect(16, 85, 121, 63);
            int idx0 = board.cards.indexOf(player);
            // Only cards at index 0..10 get the badge. indexOf returns -1 when the player is not
            // in the list, and that also passes this test.
            if (idx0 < 11) {
                g.drawImage(game.pack1Textures.images[124], 16, 83);
            }

            // Cycles the pose through 0..3, advancing every 4 frames, so the loop repeats every 16
            // frames.
            int pose = (frame % 16) / 4;
            board.setDisplayWithDefaults(0,
                    board.kitColor,
                    player.weight,
                    pose,
                    1);
            int yAnchor1 = 77;
            board.drawHud(g, yAnchor1, 125);

            g.setColor(Graphics.rgb(29, 108, 1));
            g.drawLine(86, 124, 86, 108);
            g.drawLine(89, 124, 89, 108);
            // Maps bonusPoints from 0..10000 onto a bar height of 0..17 px. For example, 5000
            // gives roughly half the height.
            int barH = Geometry.interpolate(player.bonusPoints,
                    0,
                    10000,
                    0,
                    17,
                    true);
            g.setColor(Graphics.rgb(244, 216, 93));
            // The gold part grows upward from y=124 and the dark part fills what is left from
            // y=108, so together they always cover 17 px. With barH=17 the gold spans 108..124 and
            // the dark rect has height 0.
            g.fillRect(87, 124 - (barH - 1), 2, barH);
            g.setColor(Graphics.rgb(60, 42, 16));
            g.fillRect(87, 108, 2, 17 - barH);

            if (isJapanese()) {
                int lx = 149;
                int ly = 85;
                drawCell(g, player.age, lx, ly);
                g.setColor(colorBrown);
                g.drawString(Player.categoryNames[player.age],
                        221,
                        87,
                        4);
            } else {
                int lx = 146;
                int ly = 85;
                drawCell(g, player.age, lx, ly);
                g.setColor(colorBrown);
                saveClip(g, 10);
                g.drawString(Player.categoryNames[player.age], 162, 88, 1);
                restoreClip(g);
            }

            g.setColor(colorBlue);
            saveClip(g, 10);
            g.drawString("\u7d66\u6599", 143, 105);
            restoreClip(g);
            g.setColor(colorBrown);
            g.drawString(formatMoney("\u4e07", player.rollPerformance()), 221, 105, 4);

            g.setColor(colorBlue);
            saveClip(g, 10);
            g.drawString("\u4eba\u6c17", 143, 123);
            restoreClip(g);
            g.setColor(colorBrown);
            if (isWideLayout()) {
                g.drawString("" + player.mood, 221, 123, 4);
            } else {
                g.drawString("" + player.mood, 209, 123, 4);
            }

            g.setColor(Graphics.rgb(221, 251, 219));
            g.fillRect(16, 155, 124, 23);
            g.drawImage(game.pack1Textures.images[126], 31, 160);
            game.drawNumberAligned(g, 79,
                    player.condition, 59, 157,
                    2);
            g.drawRegion(game.pack1Textures.images[118], 22, 172, 1, 0, 52, 5);
            // Points needed for the current condition level. The bar below scales trainingProgress
            // into 0..50 px against it, and the number drawn at 166 shows how many points remain.
            int maxCond = Player.costForLevel(player.condition);
            int barW = Geometry.interpolate(player.trainingProgress,
                    0, maxCond, 0, 50, true);
            g.drawRegion(game.pack1Textures.images[118], 23, 173, 2, 5, barW, 3);

            if (isWideLayout()) {
                g.drawImage(game.pack1Textures.images[115], 107, 157);
            } else {
                g.drawImage(game.pack1Textures.images[115], 103, 157);
            }

            GameController.drawPanelFrames(g, 85, 157,
                    game.pack1Textures.sprites[76],
                    game.pack1Textures.images[117],
                    0);
            game.drawNumberAligned(g, 78,
                    maxCond - player.trainingProgress, 126, 166,
                    4);


            for (int i = 0; i < 4; i++) {
                g.drawImage(game.pack1Textures.images[123], 15 + i * 31, 180);
                g.setColor(colorBrown);
                saveClip(g, 8);
                if (isWideLayout()) {
                    g.drawString(Player.positionNames[i], 15 + i * 31 + 4, 186);
                } else {
                    g.drawString(Player.positionNames[i], 15 + i * 31 + 4, 184);
                }
                restoreClip(g);

                int lvl = Player.categoryFor(i, player);
                GameController.drawPanelFrames(g, 15 + i * 31 + 23, 195,
                        game.pack1Textures.sprites[65],
                        game.pack1Textures.images[75],
                        lvl);
            }

            g.setColor(Graphics.rgb(214, 236, 244));
            g.drawRect(141, 140, 83, 56);

            // Per-row shift that centres each style label in its 30 px cell. It needs at least
            // Player.styleNames.length entries, or the loop below indexes past its end.
            int[] styleWidth = {8, 11, 13, 9, 11};
            for (int i = 0; i < Player.styleNames.length; i++) {
                int y = 140 + i * 11;
                int dh = 12;
                // The last row is one pixel taller so its box closes on the outer frame. With five
                // rows the last one starts at y=184 and its rect ends at 184+12=196, the same
                // bottom as the 140+56 frame.
                if (i == Player.styleNames.length - 1) {
                    dh = 13;
                }

                g.setColor(Graphics.rgb(214, 236, 244));
                g.drawRect(141, y, 30, dh - 1);

                g.setColor(Graphics.rgb(255, 255, 223));
                g.fillRect(142, y + 1, 29, dh - 2);

                int labelX = 156 - styleWidth[i];

                GameController.drawPanelFrames(g, labelX, y - 1,
                        game.pack1Textures.sprites[75],
                        game.pack1Textures.images[122],
                        i);

                g.setColor(Graphics.rgb(108, 94, 86));
                g.drawRect(172, y + 1, 51, 10);

                g.setColor(Graphics.rgb(57, 57, 70));
                g.fillRect(172 + 1, y + 1 + 1, 51 - 1, 10 - 1);
                // The rating is scaled to at most 50 px so it fits the 50 px interior of the 51 px
                // track drawn above.
                int v2 = Player.mapRating(player.ratings[i], 50);
                // One fixed colour per style index. An index above 4 would keep the previous row's
                // colour.
                if (i == 0) {
                    g.setColor(Graphics.rgb(252, 54, 0));
                } else if (i == 1) {
                    g.setColor(Graphics.rgb(84, 188, 255));
                } else if (i == 2) {
                    g.setColor(Graphics.rgb(103, 255, 121));
                } else if (i == 3) {
                    g.setColor(Graphics.rgb(248, 248, 248));
                } else if (i == 4) {
                    g.setColor(Graphics.rgb(255, 251, 0));
                }
                g.fillRect(172 + 1, y + 2, v2, 10 - 1);
            }

            g.setColor(colorBrown);
            g.drawString(localizeFormat("\u51fa\u5834\u3000<0>\u8a66\u5408",
                            player.fatigue),
                    120, 204, 2);
            ScreenInfo.setKeyMode();
        } else if (mode == 32) {
            game.drawCenteredMessage(g, 228, 176, localizeFormat("\u8aac\u660e <0>/2",
                    cursorRow + 1));
            game.drawFrame(g, 12, 69, 227, 190);

            // frame % 20 / 5 steps through 0..3. The left arrow moves left and the right arrow
            // moves right, so the pair bobs outward in step.
            ScreenInfo.drawArrow(g,
                    44 - frame % 20 / 5,
                    51,
                    game.pack1Textures.sprites[24],
                    0,
                    16);
            ScreenInfo.drawArrow(g,
                    193 + frame % 20 / 5,
                    51,
                    game.pack1Textures.sprites[24],
                    1,
                    18);
            g.setColor(colorBrown);
            if (cursorRow == 0) {
                g.drawString("\u9078\u624b\u306e\u30d1\u30e9\u30e1\u30fc\u30bf\u306b\u3064\u3044\u3066",
                        120, 64, 2);
            } else if (cursorRow == 1) {
                g.drawString("\u30dd\u30b8\u30b7\u30e7\u30f3\u8a55\u4fa1\u306b\u3064\u3044\u3066",
                        120, 64, 2);
            }

            if (cursorRow == 0) {
                for (int i = 0; i < abilityHints.length; i++) {
                    int y = 84 + i * 24;
                    GameController.drawPanelFrames(g, 16, y,
                            game.pack1Textures.sprites[74],
                            game.pack1Textures.images[121],
                            i);
                    GameController.drawPanelFrames(g, 32, y,
                            game.pack1Textures.sprites[75],
                            game.pack1Textures.images[122],
                            i);
                    g.setColor(colorBrown);
                    saveClip(g, 10);
                    if (isWideLayout()) {
                        g.drawString(abilityHints[i],
                                66,
                                y + 2 + 1);
                    } else {
                        g.drawString(abilityHints[i],
                                66,
                                y + 2);
                    }
                    restoreClip(g);
                    if (i != abilityHints.length - 1) {
                        g.setColor(Graphics.rgb(222, 234, 225));
                        g.drawLine(13, y + 20, 213, y + 20);
                    }
                }
            } else {
                // These levels are fixed examples shown on the help page for each position, not
                // values read from a player.
                int[] ovrLevels = {9, 4, 1, 0};

                for (int i = 0; i < 4; i++) {
                    g.drawImage(game.pack1Textures.images[123],
                            15 + 42 + i * 31,
                            88);
                    g.setColor(colorBrown);
                    saveClip(g, 8);
                    if (isWideLayout()) {
                        g.drawString(Player.positionNames[i],
                                15 + 42 + i * 31 + 4,
                                94);
                    } else {
                        g.drawString(Player.positionNames[i],
                                15 + 42 + i * 31 + 4,
                                92);
                    }
                    restoreClip(g);

                    int lv = ovrLevels[i];
                    GameController.drawPanelFrames(g, 15 + 42 + i * 31 + 23, 103,
                            game.pack1Textures.sprites[65],
                            game.pack1Textures.images[75],
                            lv);
                }

                // Draws exactly five hints, so positionHints must hold at least five entries. When
                // the layout is neither Japanese nor wide, no hint text is drawn.
                for (int i = 0; i < 5; i++) {
                    int y = 114 + i * 16;
                    g.setColor(colorBrown);
                    if (isJapanese()) {
                        g.drawMessage(positionHints[i], 19, y);
                    } else if (isWideLayout()) {
                        g.drawMessage(positionHints[i], 120, y,
                                18);
                    }
                }
            }

            g.setColor(colorGold);
            g.fillRect(96, 202, 48, 16);
            g.setColor(colorBrown);
            g.drawString("\u9589\u3058\u308b", 120, 204, 2);
            game.pack1Textures.sprites[60].draw(g, 92, 211, game.pack1Textures.images);
            // The id 131072 equals 0x20000, the same base that mode 35 ORs with a button index.
            ScreenInfo.addTouchArea(g,
                    2,
                    86,
                    194,
                    68,
                    36,
                    131072);
        } else if (mode == 33) {
            Mission m = game.leagues[board.leagueIndex];
            // The round shown is the cursor round plus countdown.
            int roundIdx = board.cursorX + countdown;

            if (pageIndex == 0 || pageIndex == 1) {
                game.drawCenteredMessage(g, 228, 204, localizeReplace("<0> <1>/3",
                        localize(m.subtitle) + "\t" + (pageIndex + 1)));
            } else {
                game.drawCenteredMessage(g, 228, 204,
                        localizeFormat("\u5f97\u70b9\uff97\uff9d\uff77\uff9d\uff78\uff9e"
                                        + " <0>/3",
                                pageIndex + 1));
            }
            game.drawFrame(g, 15, 55, 225, 201);

            ScreenInfo.drawArrow(g,
                    44 - frame % 20 / 5,
                    37,
                    game.pack1Textures.sprites[24],
                    0,
                    16);
            ScreenInfo.drawArrow(g,
                    193 + frame % 20 / 5,
                    37,
                    game.pack1Textures.sprites[24],
                    1,
                    18);

            if (pageIndex == 0) {
                g.setColor(Graphics.rgb(152, 152, 152));
                String roundLabel;
                // The last entry of scores marks the final round and gets its own label instead of
                // a round number.
                if (roundIdx + 1 == m.scores.length) {
                    roundLabel = "\u7d42\u7bc0";
                } else {
                    roundLabel = localizeFormat("<0>\u8a66\u5408\u76ee", roundIdx + 1);
                }
                g.drawString(roundLabel, 29, 52);

                GameController.drawPanelFrames(g, 142, 51,
                        game.pack1Textures.sprites[36],
                        game.pack1Textures.images[38],
                        6);
                GameController.drawPanelFrames(g, 182, 51,
                        game.pack1Textures.sprites[36],
                        game.pack1Textures.images[38],
                        0);
                GameController.drawPanelFrames(g, 194, 51,
                        game.pack1Textures.sprites[36],
                        game.pack1Textures.images[38],
                        2);
                GameController.drawPanelFrames(g, 206, 51,
                        game.pack1Textures.sprites[36],
                        game.pack1Textures.images[38],
                        1);
            } else if (pageIndex == 1) {
                g.setColor(Graphics.rgb(152, 152, 152));
                String roundLabel;
                if (roundIdx + 1 == m.scores.length) {
                    roundLabel = "\u7d42\u7bc0";
                } else {
                    roundLabel = localizeFormat("<0>\u8a66\u5408\u76ee", roundIdx + 1);
                }
                g.drawString(roundLabel, 29, 52);

                saveClip(g, 6);
                g.setColor(colorBrown);
                if (isWideLayout()) {
                    g.drawString("\u5f97\u70b9", 137, 56, 1);
                    g.drawString("\u5931\u70b9", 172, 56, 1);
                    g.drawString("\u5dee", 205, 56, 1);
                } else {
                    g.drawString("\u5f97\u70b9", 139, 51, 1);
                    g.drawString("\u5931\u70b9", 170, 51, 1);
                    g.drawString("\u5dee", 205, 51, 1);
                }
                restoreClip(g);
            } else if (pageIndex == 2) {
                saveClip(g, 8);
                g.setColor(colorBrown);
                if (isWideLayout()) {
                    g.drawString("\u5f97\u70b9\u8005", 68, 53);
                    g.drawString("\uff81\uff70\uff91\u540d", 127, 53);
                    g.drawString("\u5f97\u70b9", 181, 53);
                } else {
                    g.drawString("\u5f97\u70b9\u8005", 68, 51);
                    g.drawString("\uff81\uff70\uff91\u540d", 127, 51);
                    g.drawString("\u5f97\u70b9", 190, 51);
                }
                restoreClip(g);
            }

            // Clips the list to its box so partly scrolled rows do not draw over the header or
            // footer. The clip is reset before the footer is drawn.
            g.setClip(20, 68, 201, 141);

            if (pageIndex == 0 || pageIndex == 1) {
                // Draws at most seven rows (row 0..6) at 23 px each. The seventh row starts at
                // y=207, so only its top two pixels fall inside the clip, which ends at 209.
                for (int i = scrollOffset; i < board.cellTypes.length; i++) {
                    int row = i - scrollOffset;
                    if (row > 6) {
                        break;
                    }

                    // Per-team results row. Index 8 selects the tool, 0 is drawn as a number on
                    // page 0, 1..3 are joined with dashes, and 4..6 fill the three columns on page
                    // 1.
                    int[] data0 = board.findMatchingSlot(board.cellTypes[i][0]);
                    Member token = game.teams[data0[8]];
                    int y = 69 + row * 23;

                    g.setColor(Graphics.rgb(199, 223, 148));
                    g.drawRect(20, y, 200, 23);
                    // Id 0 (the own team) is highlighted, which gets a filled background and,
                    // further down, blue text.
                    if (token.id == 0) {
                        g.setColor(Graphics.rgb(210, 255, 158));
                        g.fillRect(20 + 2, y + 3, 199 - 2, 23 - 5);
                    }

                    if (isJapanese()) {
                        g.setColor(Graphics.rgb(139, 139, 139));
                        // Before any round has been played a placeholder frame replaces the rank.
                        // Otherwise first place uses number sprite 35 and every other rank uses
                        // 78.
                        if (roundIdx == 0) {
                            GameController.drawPanelFrames(g, 31, y + 7,
                                    game.pack1Textures.sprites[78],
                                    game.pack1Textures.images[105],
                                    15);
                        } else if (i == 0) {
                            game.drawNumberAligned(g, 35,
                                    i + 1, 39, y + 7,
                                    4);
                        } else {
                            game.drawNumberAligned(g, 78,
                                    i + 1, 39, y + 7,
                                    4);
                        }
                        saveClip(g, 8);
                        if (isWideLayout()) {
                            g.drawString("\u4f4d", 41, y + 6 + 2);
                        } else {
                            g.drawString("\u4f4d", 41, y + 6);
                        }
                        restoreClip(g);

                        if (token.id == 0) {
                            g.setColor(Graphics.rgb(67, 72, 255));
                        } else {
                            g.setColor(colorBrown);
                        }
                        if (isWideLayout()) {
                            g.drawString(localize(token.key),
                                    62,
                                    y + 6);
                        } else {
                            g.drawString(localize(token.key),
                                    59,
                                    y + 6);
                        }
                    } else {
                        // The non-Japanese layout draws the rank suffix before the number, so the
                        // two positions are swapped compared with the branch above.
                        g.setColor(Graphics.rgb(139, 139, 139));
                        saveClip(g, 8);
                        if (isWideLayout()) {
                            g.drawString("\u4f4d", 25, y + 6 + 2);
                        } else {
                            g.drawString("\u4f4d", 25, y + 6);
                        }
                        restoreClip(g);
                        if (roundIdx == 0) {
                            GameController.drawPanelFrames(g, 52, y + 7,
                                    game.pack1Textures.sprites[78],
                                    game.pack1Textures.images[105],
                                    15);
                        } else if (i == 0) {
                            game.drawNumberAligned(g, 35,
                                    i + 1, 60, y + 7,
                                    4);
                        } else {
                            game.drawNumberAligned(g, 78,
                                    i + 1, 60, y + 7,
                                    4);
                        }

                        if (token.id == 0) {
                            g.setColor(Graphics.rgb(67, 72, 255));
                        } else {
                            g.setColor(colorBrown);
                        }
                        if (isWideLayout()) {
                            g.drawString(localize(token.key), 67, y + 6);
                        } else {
                            g.drawString(localize(token.key), 59, y + 6);
                        }
                    }

                    g.setColor(colorBrown);
                    if (pageIndex == 0) {
                        game.drawNumberAligned(g, 35,
                                data0[0], 153, y + 7,
                                2);

                        if (token.id == 0) {
                            g.setColor(Graphics.rgb(67, 72, 255));
                        } else {
                            g.setColor(colorBrown);
                        }
                        g.drawString(data0[1] + "-" + data0[2] + "-" + data0[3], 216, y + 6, 4);
                    } else {
                        g.drawString("" + data0[4], 155, y + 6, 4);
                        g.drawString("" + data0[5], 185, y + 6, 4);
                        g.drawString("" + data0[6], 215, y + 6, 4);
                    }
                }
            } else if (pageIndex == 2) {
                // Same seven-row window as the standings, over the scorer list.
                for (int i = scrollOffset; i < listItems.size(); i++) {
                    int row = i - scrollOffset;
                    if (row > 6) {
                        break;
                    }

                    String teamName = (String) listItems.elementAt(i);
                    // listItems and filteredItems are read at the same index and must stay the
                    // same length. Here index 0 holds the points and index 1 the tool.
                    int[] data1 = (int[]) filteredItems.elementAt(i);
                    Member token = game.teams[data1[1]];
                    int y = 69 + row * 23;

                    g.setColor(Graphics.rgb(199, 223, 148));
                    g.drawRect(20, y, 200, 23);
                    if (token.id == 0) {
                        g.setColor(Graphics.rgb(210, 255, 158));
                        g.fillRect(20 + 2, y + 3, 199 - 2, 23 - 5);
                    }

                    g.setColor(colorBrown);
                    if (isJapanese()) {
                        if (i == 0) {
                            game.drawNumberAligned(g, 35,
                                    i + 1, 39, y + 7,
                                    4);
                        } else {
                            game.drawNumberAligned(g, 78,
                                    i + 1, 39, y + 7,
                                    4);
                        }
                        g.setColor(Graphics.rgb(139, 139, 139));
                        saveClip(g, 8);
                        if (isWideLayout()) {
                            g.drawString("\u4f4d", 41, y + 6 + 2);
                        } else {
                            g.drawString("\u4f4d", 41, y + 6);
                        }
                        restoreClip(g);
                    } else {
                        g.setColor(Graphics.rgb(139, 139, 139));
                        saveClip(g, 8);
                        if (isWideLayout()) {
                            g.drawString("\u4f4d", 25, y + 6 + 2);
                        } else {
                            g.drawString("\u4f4d", 25, y + 6);
                        }
                        restoreClip(g);
                        if (i == 0) {
                            game.drawNumberAligned(g, 35,
                                    i + 1, 63, y + 7,
                                    4);
                        } else {
                            game.drawNumberAligned(g, 78,
                                    i + 1, 63, y + 7,
                                    4);
                        }
                    }

                    if (token.id == 0) {
                        g.setColor(colorBrown);
                    } else {
                        g.setColor(Graphics.rgb(146, 146, 146));
                    }
                    if (isWideLayout()) {
                        g.drawString(teamName, 68, y + 6);
                    } else {
                        g.drawString(teamName, 71, y + 6);
                    }

                    if (token.id == 0) {
                        g.setColor(colorBrown);
                    } else {
                        g.setColor(Graphics.rgb(146, 146, 146));
                    }
                    saveClip(g, 10);
                    if (isWideLayout()) {
                        g.drawString(token.key, 128, y + 6 + 1);
                    } else {
                        g.drawString(token.key, 128, y + 6);
                    }
                    restoreClip(g);

                    g.setColor(colorBlue);
                    g.drawString(localizeFormat("<0>\u70b9", data1[0]),
                            215, y + 6, 4);
                }
            }

            g.clearClip();

            // With countdown at 0 the footer shows the next opponent, or a final marker when
            // findFreeSlot returns null. Otherwise it shows a next button whose highlight follows
            // cursorRow.
            if (countdown == 0) {
                int[] data2 = board.findFreeSlot(board.cursorX);
                if (data2 != null) {
                    int y = 226;

                    GameController.drawPanelFrames(g, 24, y,
                            game.pack1Textures.sprites[0],
                            game.pack1Textures.images[2],
                            0);

                    g.setColor(Graphics.rgb(68, 58, 234));
                    g.drawString("\u6b21\u306e\u5bfe\u6226\u30c1\u30fc\u30e0",
                            34, 215);
                    g.setColor(colorBrown);
                    // data2[0] is a position in this mission's scores, which in turn indexes
                    // game.teams.
                    Member token = game.teams[m.scores[data2[0]]];
                    g.drawString(token.key, 176, 215, 2);
                } else {
                    int y = 226;

                    GameController.drawPanelFrames(g, 70 + 23, y,
                            game.pack1Textures.sprites[0],
                            game.pack1Textures.images[2],
                            0);
                    GameController.drawPanelFrames(g, 147, y,
                            game.pack1Textures.sprites[0],
                            game.pack1Textures.images[2],
                            0);

                    g.setColor(colorBrown);
                    g.drawString("\u7d42\u7bc0", 120, 215, 2);
                }
            } else {
                int y = 226 - 13;
                if (cursorRow == 0) {
                    g.setColor(colorGold);
                    g.fillRect(100, y, 40, 16);
                }

                g.setColor(colorBrown);
                g.drawString("\u6b21\u3078", 120, y + 2, 2);
                game.pack1Textures.sprites[60].draw(g, 96, 222, game.pack1Textures.images);
            }

            // The scroll indicator is given the last valid index of whichever list the current
            // page shows.
            if (pageIndex == 0 || pageIndex == 1) {
                GameController.drawLabel(g, 227, 66, 146,
                        board.cellTypes.length - 1,
                        6);
            } else {
                GameController.drawLabel(g, 227, 66, 146,
                        listItems.size() - 1,
                        6);
            }
            ScreenInfo.setKeyMode(TouchOption.of(2));
        } else if (mode == 34) {
            // The page counter and the arrows appear only when there is more than one league to
            // page through.
            if (listItems.size() > 1) {
                game.drawCenteredMessage(g, 228, 204,
                        localizeReplace("\u30ea\u30fc\u30b0\u6226"
                                        + " <0>/<1>",
                                (pageIndex + 1) + "\t"
                                        + listItems.size()));
            } else {
                game.drawCenteredMessage(g, 228, 204, "\u30ea\u30fc\u30b0\u6226");
            }
            game.drawFrame(g, 15, 55, 225, 201);

            if (listItems.size() > 1) {
                ScreenInfo.drawArrow(g,
                        44 - frame % 20 / 5,
                        37,
                        game.pack1Textures.sprites[24],
                        0,
                        16);
                ScreenInfo.drawArrow(g,
                        193 + frame % 20 / 5,
                        37,
                        game.pack1Textures.sprites[24],
                        1,
                        18);
            }

            // pageIndex must be below listItems.size(). Every item in this mode is read as a
            // Mission.
            Mission m = (Mission) listItems.elementAt(pageIndex);

            if (scrollOffset == 0) {
                GameController.drawPanelFrames(g, 20, 47,
                        game.pack1Textures.sprites[95],
                        game.pack1Textures.images[97],
                        m.best);

                g.setColor(colorBlue);
                g.drawString(m.subtitle, 40, 51);

                g.setColor(colorBlue);
                g.drawString("\u524d\u56de", 164, 51);
                g.setColor(colorBrown);
                // A count of -1 has no previous placing and is shown as dashes.
                if (m.count == -1) {
                    g.drawString("--\u4f4d", 222, 51, 4);
                } else {
                    g.drawString(localizeFormat("<0>\u4f4d",
                            m.count),
                            222, 51, 4);
                }
            } else {
                g.setColor(colorBlue);
                g.drawString("\u53c2\u6226\u30c1\u30fc\u30e0\u4e00\u89a7", 120, 51, 2);
            }

            if (scrollOffset == 0) {
                game.drawFrame(g, 20, 138, 221, 180);

                int c1 = 57;
                if (isWideLayout()) {
                    // The wide layout shifts the label 10 px left (57 - 52 + 5), to x=47.
                    c1 -= 57 - 52 + 5;
                }
                g.setColor(colorBlue);
                g.drawString("\u512a\u52dd\u8cde\u91d1", c1, 82);

                if (isJapanese()) {
                    game.drawMoney(g, m.minHits);
                    GameController.drawPanelFrames(g, 181, 83,
                            game.pack1Textures.sprites[35],
                            game.pack1Textures.images[103],
                            10 + 3);
                } else if (isWideLayout()) {
                    game.drawNumber(g, 35,
                            m.minHits, 194, 83);
                }

                String[] strTable = {
                    "\u96e3\u5ea6", "\u8cbb\u7528", "\u5bfe\u6226", "\u65e5\u7a0b"
                };
                for (int i = 0; i < strTable.length; i++) {
                    int h2 = 19;
                    int x;
                    int y;
                    // Lays out the four cells as a 2x2 grid, with i / 2 picking the column and i %
                    // 2 the row. For example, i=3 lands at x=121, y=127.
                    x = 24 + i / 2 * 97;
                    y = 108 + (i % 2) * h2;

                    g.setColor(Graphics.rgb(222, 234, 225));
                    g.drawRect(x, y, 96, h2);

                    g.setColor(Graphics.rgb(151, 151, 151));
                    saveClip(g, 10);
                    if (isWideLayout()) {
                        g.drawString(strTable[i], x + 8 - 4, y + 5 + 1);
                    } else {
                        g.drawString(strTable[i], x + 8, y + 5);
                    }
                    restoreClip(g);

                    if (i == 0) {
                        if (isWideLayout()) {
                            GameController.drawPanelFrames(g,
                                    x + 72 + 3,
                                    y + 17,
                                    game.pack1Textures.sprites[65],
                                    game.pack1Textures.images[75],
                                    m.penalty);
                        } else {
                            GameController.drawPanelFrames(g,
                                    x + 72 - 10,
                                    y + 17,
                                    game.pack1Textures.sprites[65],
                                    game.pack1Textures.images[75],
                                    m.penalty);
                        }
                    } else if (i == 1) {
                        g.setColor(colorBrown);
                        String limitText = formatMoney("\u4e07", m.limit);
                        g.drawString(limitText, x + 93, y + 5, 4);
                    } else if (i == 2) {
                        saveClip(g, 6);
                        g.setColor(colorBrown);
                        if (isWideLayout()) {
                            g.drawString("\u5168", x + 38 - 5, y + 4 + 6);
                        } else {
                            g.drawString("\u5168", x + 38, y + 4);
                            g.drawString("\u8a66\u5408", x + 66, y + 4);
                        }
                        restoreClip(g);
                        if (isWideLayout()) {
                            // Shows scores.length - 1, which leaves out slot 0, the slot that
                            // holds no team in the roster below.
                            game.drawNumberAligned(g, 35,
                                    m.scores.length - 1, x + 64 - 5 + 28, y + 5,
                                    4);
                        } else {
                            game.drawNumberAligned(g, 35,
                                    m.scores.length - 1, x + 64, y + 5,
                                    4);
                        }
                    } else if (i == 3) {
                        saveClip(g, 10);
                        g.setColor(colorBrown);
                        if (isWideLayout()) {
                            g.drawString("\u9031\u5f8c", x + 68 - 12 - 6, y + 5 + 6 - 4);
                            game.drawNumberAligned(g, 35,
                                    m.bonus, x + 66 + 6, y + 5 + 1,
                                    4);
                        } else {
                            g.drawString("\u9031\u5f8c", x + 68, y + 5);
                            game.drawNumberAligned(g, 35,
                                    m.bonus, x + 66, y + 5 + 1,
                                    4);
                        }
                        restoreClip(g);
                    }
                }
                // In the wide layout the panel is compacted on every draw, before it is painted.
                if (isWideLayout()) {
                    dialog.adjustForLocale();
                }
                dialog.draw(g, 24, 155, 0);

                drawTile(g, 172, 0, 0, frame, 32, 209);
                drawTile(g, 171, 0, 1, frame, 209, 209);

                if (m.best == 4) {
                    g.setColor(colorBlue);
                    g.drawString("\u30ea\u30fc\u30b0\u5236\u8987\u6e08\u307f", 120, 195, 2);
                } else {
                    g.setColor(colorGray);
                    g.drawString("\u30ea\u30fc\u30b0\u672a\u5236\u8987", 120, 195, 2);
                }
            } else {
                int idx = 0;
                // A fixed 16-cell grid of 2 columns by 8 rows at 16 px per row. Cells whose index
                // reaches scores.length stay empty.
                for (int i = 0; i < 16; i++) {
                    int x = 19 + i % 2 * 101;
                    int y = 74 + i / 2 * 16;

                    g.setColor(Graphics.rgb(199, 223, 148));
                    g.drawRect(x, y, 74, 16);
                    g.drawRect(x + 75, y, 101 - 75, 16);

                    Member token = null;
                    if (i < m.scores.length) {
                        // slot 0 holds no team and is skipped
                        if (idx < m.scores.length) {
                            // Skips a zero entry by advancing idx one extra step, so idx can run
                            // ahead of i. The second bound check stops it from reading past the
                            // array.
                            if (m.scores[idx] == 0) {
                                idx++;
                            }
                            if (idx < m.scores.length) {
                                token = game.teams[m.scores[idx]];
                            }
                            idx++;
                        }

                        if (token != null) {
                            g.setColor(colorBrown);
                            g.drawString(localize(token.key),
                                    x + 8, y + 3);

                            game.drawNumberAligned(g, 35,
                                    BoardLayout.bandIndex(token.score)
                                            + 1,
                                    x + 89, y + 4,
                                    2);
                        }
                    }
                }

                g.drawImage(game.pack1Textures.images[57], 100, 65);
                g.drawImage(game.pack1Textures.images[57], 201, 65);
            }

            g.setColor(colorGold);
            g.fillRect(90, 214, 60, 16);
            g.setColor(colorBrown);
            g.drawString("\u53c2\u52a0\u3059\u308b", 120, 216, 2);
            game.pack1Textures.sprites[60].draw(g, 86, 223, game.pack1Textures.images);

            GameController.drawLabel(g, 228, 66, 147,
                    1, 1);
            ScreenInfo.setKeyMode(TouchOption.of(2));
        } else if (mode == 35) {
            game.drawCenteredMessage(g, 228, 176, "\u30ea\u30fc\u30b0\u6226");
            game.drawFrame(g, 12, 136, 227, 205);
            Mission m = selectedLeague;

            g.drawImage(game.pack1Textures.images[162], 30, 64);

            for (int i = 0; i < 3; i++) {
                Player card = (Player) board.cards.elementAt(i);
                board.setDisplayWithDefaults(0,
                        board.kitColor,
                        card.weight,
                        frame % 20 / 5,
                        1);
                board.drawHud(g, 100 + i * 20, 129);
            }

            drawTile(g, 172, 0, 0, frame, 15 + 29, 140);
            drawTile(g, 171, 0, 1, frame, 196, 140);

            g.setColor(colorBrown);
            g.drawString(localizeReplace("<0>\u306b\u53c2\u6226\u3057\u307e\u3059\u304b",
                            m.subtitle),
                    120, 164, 2);

            // The highlighted caption follows cursorRow. Any other value draws neither
            // caption.
            if (cursorRow == 0) {
                drawCaption(g, "\u53c2\u6226\u3059\u308b", 80, 195, true, true);
                drawCaption(g, "\u8003\u3048\u76f4\u3059", 80 + 80, 195, false, false);
            } else if (cursorRow == 1) {
                drawCaption(g, "\u53c2\u6226\u3059\u308b", 80, 195, false, false);
                drawCaption(g, "\u8003\u3048\u76f4\u3059", 80 + 80, 195, true, true);
            }

            // Touch rects are the hit box widened by 58 and heightened by 16. For example, i=0
            // gives x=26, y=173, width 98 and height 56, and i=1 is the same rect 90 px to the
            // right. The id carries the button index in its low bits.
            for (int i = 0; i < 2; i++) {
                ScreenInfo.addTouchArea(g,
                        3,
                        hitBoxes[i][0] + (46 + i * 90),
                        hitBoxes[i][1] + 193,
                        hitBoxes[i][2] + 24 + 30 + 4,
                        hitBoxes[i][3] + 16,
                        0x20000 | i);
            }
        } else if (mode != 36) {
            drawScreen2(g);
        }
    }

	
	/** 绘制列表项 */
	private void drawRow(Graphics g, int rowIndex) {
		// Each row is 29 px high, plus 5 px of margin for the whole list; e.g. 3 rows give 92 px.
		int listHeight=29 * gridCache.length + 5;
		if(Platform.isCompactLayout()){
			// activeColors is a static buffer shared by every instance and refilled on each call;
			// rowIndex must be 0..2 to index it.
			for(int i=0;i<activeColors.length;i++){activeColors[i]=cardStats[0][i];}				
		}else{
			for(int i=0;i<activeColors.length;i++){activeColors[i]=cardStats[1][i];}			
		}
		int listWidth	= activeColors[rowIndex];		
		// Per-style label shift; compact layout always forces it to 0 below.
		int labelOffset	= new int[]{20,6,0}[rowIndex];
		
		if (Platform.isCompactLayout()) {
			labelOffset = 0;
		}
		ScreenInfo scr = ScreenInfo.getInstance();
		int trX=0;
		int trY =0;
		// keep the list inside the screen
		if(g.getTranslateX() + listWidth  > scr.getWidth()){
			trX = (scr.getWidth() - listWidth) - g.getTranslateX();
		}
		if(g.getTranslateY() + listHeight > scr.getHeight()){
			trY = (scr.getHeight() -listHeight) - g.getTranslateY();
		}
		for (int index = 0; index < gridCache.length; index++) {
			int[] currentData = gridCache[index];
			// Scales frame so that frame 3 gives 1000; frames above 3 give more than 1000.
			int animFrame = this.frame * 1000 / 3;
			// Each row style owns a pair of backgrounds: the odd index is unselected and the even
			// one below it is selected; e.g. rowIndex 1 gives 3, or 2 when selected.
			int bgIndex = rowIndex * 2 + 1;
			if (index == this.cursorRow) {
				bgIndex--;
			}
			if (Platform.isCompactLayout()) {
				GameController.drawScaledRow(g, 1 + trX, 1 + trY + (index * 29), this.game.pack1Textures.sprites[22], this.game.pack1Textures.images, bgIndex, animFrame, animFrame);
			} else {
				int drawX = 1 + trX;
				int drawY = 1 + trY+ (index * 29);
				int yOffset = 0;
				if (rowIndex == 0) {
					// The selected row reads the top 30 px strip of the sheet and the others read
					// the strip at y 30.
					yOffset = index == this.cursorRow ? 0 : 30;
					// Three-slice bar: a 24 px cap, a 72 px body, a stretched middle and a 10 px
					// cap add up to listWidth; e.g. 125 gives a middle of 19.
					int tempWid = listWidth - 34 - 72;
					g.drawRegion(this.game.pack1Textures.images[25], drawX, drawY,   0, yOffset, 24, 30);
					drawX += 24;
					g.drawRegion(this.game.pack1Textures.images[25], drawX, drawY,  24, yOffset, 72, 30);
					drawX += 72;
					g.drawRegion(this.game.pack1Textures.images[25], drawX, drawY,  24, yOffset, tempWid, 30);
					drawX += tempWid;
					g.drawRegion(this.game.pack1Textures.images[25], drawX, drawY,  96, yOffset, 10, 30);
				} else {
					yOffset = index == this.cursorRow ? 0 : 30;
					// Same scheme with 4, 70 and 11 px pieces; e.g. width 91 gives a middle of 6.
					int tempWid = listWidth - 15 - 70;
					g.drawRegion(this.game.pack1Textures.images[25], drawX, drawY, 106, yOffset, 4, 30);
					drawX += 4;
					g.drawRegion(this.game.pack1Textures.images[25], drawX, drawY, 110, yOffset, 70, 30);
					drawX += 70;
					g.drawRegion(this.game.pack1Textures.images[25], drawX, drawY, 110, yOffset, tempWid, 30);
					drawX += tempWid;
					g.drawRegion(this.game.pack1Textures.images[25], drawX, drawY, 180, yOffset, 11, 30);
				}
			}				
				int drawX = 10 + trX;
				if (rowIndex == 0) {
					drawX += 10;
				}
				int drawY = 7 + trY + (index * 29);
				int sidebarIconX;
				if (mode == 3) {
					// menu id to icon index
					int iconIdx = 0;
					if (currentData[0] == 0) {
						iconIdx = 0;
					}
					if (currentData[0] == 1) {
						iconIdx = 1;
					}
					if (currentData[0] == 3) {
						iconIdx = 2;
					}
					if (currentData[0] == 2) {
						iconIdx = 3;
					}
					if (currentData[0] == 4) {
						iconIdx = 4;
					}
					if (currentData[0] == 5) {
						iconIdx = 5;
					}
					this.game.pack1Textures.drawIcon(g, drawX-10-5-2, drawY-2, 93, iconIdx);
					sidebarIconX = drawX + (labelOffset / 2 + 42);
					// The low bits of the touch id carry the row index so a tap can be mapped back
					// to its entry.
					ScreenInfo.addTouchArea(g, 8, trX, trY + index * 29, listWidth, 29, 0x20000 | index);
				} else if (this.mode == 4) {
					int iconIdx = 0;
					if (currentData[0] == 21) {
						iconIdx = 4;
					}
					if (currentData[0] == 22) {
						iconIdx = 5;
					}
					this.game.pack1Textures.drawIcon(g, drawX-10-5-2, drawY-2, 93, iconIdx);
					sidebarIconX = drawX + (labelOffset / 2 + 42);
					ScreenInfo.addTouchArea(g, 8, trX, trY + index * 29, listWidth, 29, 0x20000 | index);
				} else {
					sidebarIconX = drawX + (labelOffset / 2 + 34);
					ScreenInfo.addTouchArea(g, 9, trX, trY + index * 29, listWidth, 29, 0x20000 | index);
				}				
				if (index == cursorRow) {
					g.setColor(borderColor);
				} else {
					g.setColor(accentColor);
				}				
				// Labels and badges are drawn only from frame 3 on, after the open animation.
				if (this.frame >= 3) {
					g.drawString(menuLabels2[currentData[0]], sidebarIconX, drawY + 2, 2);
				}				
				if (this.frame >= 3) {
					if (this.mode == 3) {
						int currentMenu = currentData[0];
						if (currentMenu == 0) {
							if (Mission.hasAlert() || Stage2.hasPending()) {
								drawSprite(g, drawX-18, drawY-5, level);
							}
						} else if (currentMenu == 1) {
							if (TrainingRecord.anyTrained()) {
								drawSprite(g, drawX-18, drawY-5, level);
							}
						} else if (currentMenu == 2) {
							if (FoodRecord.anyCharging() || Unit.anyReady() || PetRecord.anyActive() || Facility.anyReady()) {
								drawSprite(g, drawX-18, drawY-5, level);
							}
						} else if (currentMenu == 3) {
							if (Stage.hasNewEntries() || Player.anyPlayerSelected()) {
								drawSprite(g, drawX-18, drawY-5, level);
							}
						}
					} else if (this.mode == 5) {
						int currentMenu = currentData[0];
						if (currentMenu == 6) {
							if (Mission.hasAlert()) {
								drawSprite(g, drawX-7-2-10, drawY-5, level);
							}
						} else if (currentMenu == 8) {
							if (Stage2.hasPending()) {
								drawSprite(g, drawX-7-2-10, drawY-5, level);
							}
						}
					} else if (this.mode == 7) {
						int currentMenu = currentData[0];
						if (currentMenu == 12) {
							if (FoodRecord.anyCharging()) {
								drawSprite(g, drawX-7-2-10, drawY-5, level);
							}
						} else if (currentMenu == 14) {
							if (Unit.anyReady()) {
								drawSprite(g, drawX-7-2-10, drawY-5, level);
							}
						} else if (currentMenu == 15) {
							if (PetRecord.anyActive()) {
								drawSprite(g, drawX-7-2-10, drawY-5, level);
							}
						} else if (currentMenu == 16) {
							if (Facility.anyReady()) {
								drawSprite(g, drawX-7-2-10, drawY-5, level);
							}
						}
					}
					if (index == cursorRow && GameController.isCurrentScene(this)) {
						int tempOffset = 0;
						if (rowIndex == 2) {
							tempOffset = 3;
						}
						// The selection arrow goes to the right of the list unless the list starts
						// at x 120 or more; then it goes to the left.
						if (trX < 120) {
							this.game.pack1Textures.sprites[61].draw(g, (tempOffset + (trX + listWidth)) + 2, trY + 5 + index * 29 + 8, this.game.pack1Textures.images);
						} else {
							this.game.pack1Textures.sprites[60].draw(g, trX - 2, trY + 5 + index * 29 + 8, this.game.pack1Textures.images);
						}
					}
				}
			
		}
	}
	private void drawCell(Graphics g, int i, int tx, int ty) {
		// The cell sheet is 9 columns of 14 px tiles; e.g. i = 10 reads the tile at (14, 14).
		g.drawRegion(this.game.pack1Textures.images[116], tx, ty, (i % 9) * 14, (i / 9)*14, 14, 14);
	}

/**
 * Sub-screen form that draws one screen per mode value (37 to 43) and falls back to
 * drawScreen3 for any other mode. The drawing code reads the shared static animOffsets and
 * layoutCache, so it must run on one thread.
 */
    public static final int colorPale = Graphics.rgb(0xff, 0xe3, 0xd9);

    public Unit gameState;

    private void drawScreen2(Graphics g) {
        g.reset();
        if (mode == 37) {
            drawBackground(g);
            Mission mission = game.leagues[board.leagueIndex];
            g.setColor(Graphics.rgba(0xa2, 0xcc, 0x99, 0x80));
            g.fillRect(5.0F, 34.0F, 231.0F, 199.0F);
            g.setColor(Graphics.rgba(0x6a, 0x81, 0x4e, 0x80));
            g.drawRect(7.0F, 36.0F, 226.0F, 194.0F);
            g.setColor(Graphics.rgba(0x6c, 0x9e, 0x6b, 0x80));
            g.fillRect(8.0F, 37.0F, 225.0F, 193.0F);
            g.setColor(Graphics.rgba(0xb2, 0xec, 0xb3, 0x80));
            g.fillRect(10.0F, 94.0F, 220.0F, 80.0F);

            for (int i = 0; i < 3; i++) {
                BattleManager.drawHeader(g, i * 17 + 40, i % 2, 120);
            }
            for (int i = 0; i < 3; i++) {
                BattleManager.drawHeader(g, i * 17 + 176, 1 - i % 2, 120);
            }

            Member left = game.teams[board.battle.selectedUnits[0]];
            Member right = game.teams[board.battle.selectedUnits[1]];
            int winner;
            // winner is 0 when the left side has scored more goals, 1 when the right side
            // does, and 2 on a tie. The figure, number and message branches below all depend on
            // these three values.
            if (board.battle.scores[0] > board.battle.scores[1]) {
                winner = 0;
            } else if (board.battle.scores[0] < board.battle.scores[1]) {
                winner = 1;
            } else {
                winner = 2;
            }

            g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
            g.drawString("結果", 120.0F, 43.0F, 2);
            g.drawString(left.key, 60.0F, 60.0F, 2);
            g.drawString(right.key, 180.0F, 60.0F, 2);
            game.drawNumberAligned(g, 30, (long) board.battle.scores[0], 60, 77, 2);
            game.drawNumberAligned(g, 30, (long) board.battle.scores[1], 180, 77, 2);
            game.drawPanelFrames(g, 116, 77, game.pack1Textures.sprites[35], game.pack1Textures.images[103], 15);

            int seats = game.matchForm.getAmount();
            // applyEffect writes the shared static animOffsets, so each read of animOffsets must
            // come straight after the call that set it for that element. Later calls overwrite
            // earlier results.
            if (winner == 0) applyEffect(frame - insets[0]);
            game.drawPanelFrames(g, 68, 97, game.pack1Textures.sprites[36], game.pack1Textures.images[38], 7);
            if (isJapanese()) {
                game.drawPanelFrames(g, 144, 97, game.pack1Textures.sprites[36], game.pack1Textures.images[38], 8);
            }

            if (winner == 0) {
                if (frame >= insets[0]) {
                    // The effect time is capped at 17 frames, so the bounce settles and stays at
                    // its final offset.
                    applyEffect(GameController.min(frame - insets[0], 17));
                    if (!isWideLayout()) {
                        game.drawNumberWithAlign(g, 35, seats, 142, 98 + animOffsets[1], 0, 4);
                        game.drawPanelFrames(g, 144, 97, game.pack1Textures.sprites[36], game.pack1Textures.images[38], 8);
                    } else {
                        game.drawNumber(g, 35, (long) seats, 168, 98 + animOffsets[1]);
                    }
                }
            } else {
                g.pushClip(0.0F, 98.0F, 240.0F, 12.0F);
                // On a loss or tie, the number slides down from 12 pixels above into the 12-pixel
                // clip between insets[0] (frame 5) and insets[1] (frame 17), then rests at offset
                // 0.
                int phase = Geometry.interpolate(frame, insets[0], insets[1], -12, 0, true);
                if (!isWideLayout()) {
                    game.drawNumberWithAlign(g, 35, seats, 142, phase + 98, 0, 4);
                    game.drawPanelFrames(g, 144, 97, game.pack1Textures.sprites[36], game.pack1Textures.images[38], 8);
                } else {
                    game.drawNumber(g, 35, (long) seats, 168, phase + 98);
                }
                g.popClip();
            }

            int savedFrame = frame;
            for (int i = 0; i < 6; i++) {
                // Indices 0 to 2 are the left side and 3 to 5 the right side. This side value is
                // compared directly with winner.
                int side = i / 3;
                int bonus = 0;
                int dy = 0;
                int xOff;

                if (frame >= insets[1]) {
                    // From insets[1] onward, the winning side's figures bounce, and the losing
                    // side's figures are drawn with pose offset 11 and their panel raised one
                    // pixel. On a tie, neither side's figures change.
                    if (winner == side) {
                        applyEffect(frame - insets[1]);
                        xOff = animOffsets[0];
                        dy = animOffsets[1];
                    } else if (winner == 1 - side) {
                        bonus = -1;
                        xOff = 11;
                    } else {
                        xOff = 0;
                    }
                } else {
                    xOff = 0;
                }

                if (side == 0) {
                    game.drawPanelFrames(g, i * 18 + 44 - 1, bonus + 163, game.pack1Textures.sprites[0], game.pack1Textures.images[2], 4);
                    board.setDisplayWithDefaults(xOff, left.baseScore, left.choices[i], 0, 1);
                    board.drawHud(g, i * 18 + 44, dy + 162);
                } else {
                    game.drawPanelFrames(g, (i - 3) * 18 + 162, bonus + 163, game.pack1Textures.sprites[0], game.pack1Textures.images[2], 4);
                    board.setDisplayWithDefaults(xOff, right.baseScore, right.choices[i], 0, 2);
                    board.drawHud(g, (i - 3) * 18 + 162, dy + 162);
                }
            }

            saveClip(g, 10);
            if (board.getNextState() == 0) {
                // slotA[0] is used as an index into mission.scores, so findFreeSlot must return an
                // array of at least one element. The slots drawn below must have at least 8
                // elements, because element 7 is read.
                int[] slotA = board.findFreeSlot(board.cursorX);
                int[] slotB = board.findMatchingSlot(0);
                int[] slotC = board.findMatchingSlot(mission.scores[slotA[0]]);
                // If either slot lookup finds nothing, the method returns here, so nothing after
                // this point, including the flush, is drawn this frame.
                if (slotB == null || slotC == null) return;

                if (isJapanese()) {
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff98\uff70\uff78\uff9e", 18.0F, 179.0F);
                    game.drawNumberAligned(g, 30, (long) slotB[7], 89, 179, 4);
                    g.setColor(Graphics.rgb(0xff, 0xff, 0x00));
                    g.drawString("位", 94.0F, 179.0F);
                } else {
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff98\uff70\uff78\uff9e", 21.0F, 180.0F);
                    g.setColor(Graphics.rgb(0xff, 0xff, 0x00));
                    g.drawString("位", 62.0F, 180.0F);
                    game.drawNumberAligned(g, 30, (long) slotB[7], 99, 179, 2);
                }

                if (isJapanese()) {
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff98\uff70\uff78\uff9e", 136.0F, 179.0F);
                    game.drawNumberAligned(g, 30, (long) slotC[7], 207, 179, 4);
                    g.setColor(Graphics.rgb(0xff, 0xff, 0x00));
                    g.drawString("位", 212.0F, 179.0F);
                } else {
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff98\uff70\uff78\uff9e", 139.0F, 180.0F);
                    g.setColor(Graphics.rgb(0xff, 0xff, 0x00));
                    g.drawString("位", 180.0F, 180.0F);
                    game.drawNumberAligned(g, 30, (long) slotC[7], 217, 179, 2);
                }
            } else {
                if (isJapanese()) {
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff81\uff70\uff91\u8a55\u4fa1", 18.0F, 179.0F);
                    game.drawNumberAligned(g, 30, (long) left.score, 97, 179, 4);
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff81\uff70\uff91\u8a55\u4fa1", 136.0F, 179.0F);
                    game.drawNumberAligned(g, 30, (long) right.score, 207, 179, 4);
                } else {
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff81\uff70\uff91\u8a55\u4fa1", 18.0F, 181.0F);
                    game.drawNumberAligned(g, 30, (long) left.score, 103, 179, 4);
                    g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                    g.drawString("\uff81\uff70\uff91\u8a55\u4fa1", 136.0F, 181.0F);
                    game.drawNumberAligned(g, 30, (long) right.score, 219, 179, 4);
                }
            }

            // The spectator label and count are positioned from a right edge that shifts 4 pixels
            // in the wide layout.
            int offset = isWideLayout() ? 110 : 106;
            g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
            g.drawString("観客", offset - 90, 196.0F);
            game.drawNumberWithAlign(g, 35, game.matchForm.values[0], offset - 12 - 2, 197, 0, 4);
            g.setColor(Graphics.rgb(0xff, 0xff, 0x00));
            if (isJapanese()) g.drawString("人", offset - 12, 196.0F);

            offset = isWideLayout() ? 228 : 224;
            g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
            g.drawString("観客", offset - 90, 196.0F);
            game.drawNumberWithAlign(g, 35, game.matchForm.values[1], offset - 12 - 2, 197, 0, 4);
            g.setColor(Graphics.rgb(0xff, 0xff, 0x00));
            if (isJapanese()) g.drawString("人", offset - 12, 196.0F);

            restoreClip(g);
            g.drawRegion(game.pack1Textures.images[172], 21.0F, 206.0F, 0, 0, 16, 21);

            // The result message appears only after the figure bounce starts at insets[1], and it
            // is chosen from the same winner value.
            if (frame >= insets[1]) {
                g.setColor(Graphics.rgb(0xff, 0xff, 0xff));
                if (winner == 0) {
                    g.drawRichString("我々の勝利です!!", 120.0F, 213.0F, 2);
                } else if (winner == 1) {
                    g.drawRichString("惜しくも負けてしまいました", 120.0F, 213.0F, 2);
                } else {
                    g.drawRichString("引き分けでした", 120.0F, 213.0F, 2);
                }
            }
            ScreenInfo.setKeyMode();

        } else if (mode == 38) {
            g.setTranslate(0, 0);
            ScreenInfo scr = ScreenInfo.getInstance();
            int w = scr.getWidth();
            int h = scr.getHeight();

            // The scene slides in from below. Over frames 0 to eventTimes[0] (60), sky goes from
            // 180 to 0, and every element below adds sky to its y.
            int sky = Geometry.interpolate(frame, 0, eventTimes[0], eventTimes[0] * 3, 0, true);
            g.setColor(Graphics.rgb(0x17, 0x20, 0x3a));
            g.fillRect(0.0F, 0.0F, w, h);
            // The sky gradient is drawn in 2-pixel bands. Its colour is interpolated over the
            // first 140 rows and held after that, and the bottom 100 rows are left to the images
            // drawn over them.
            for (int y = 0; y < h - 100; y += 2) {
                int r = Geometry.interpolate(y, 0, 140, 0x17, 0x4b, true);
                int gg = Geometry.interpolate(y, 0, 140, 0x20, 0x7b, true);
                int b = Geometry.interpolate(y, 0, 140, 0x3a, 0xa8, true);
                g.setColor(Graphics.rgb(r, gg, b));
                g.fillRect(0.0F, y + sky, w, 2.0F);
            }

            // Screens wider than 240 get two extra copies of the backdrop, one at each edge, so
            // the centred 240-pixel copy has no gaps beside it.
            if (w > 240) {
                g.drawImage(game.pack1Textures.images[0x54], 0.0F, h - 130 + sky);
                g.drawImage(game.pack1Textures.images[0x54], w - 240, h - 130 + sky);
            }
            g.drawImage(game.pack1Textures.images[0x54], w / 2 - 120, h - 130 + sky);

            g.drawImage(game.pack1Textures.images[0xc0], w / 2 - 120 - 40, h - 44 + sky);
            g.drawImage(game.pack1Textures.images[0xc0], w / 2 + 120 - 40, h - 44 + sky);
            g.drawImage(game.pack1Textures.images[0xbf], w / 2 - 96, h - 31 + sky);

            // cx and cy place the 240-wide layout centred horizontally and bottom-aligned.
            // particles and pathA coordinates are relative to this point.
            int cx = w / 2 - 120;
            int cy = h - 240;

            // cellGrid[i][0] indexes particles and gridValues. gridValues[slot][0] must be a valid
            // index into game.players.
            for (int i = 0; i < cellGrid.length; i++) {
                int slot = cellGrid[i][0];
                int px = (int) particles[slot].x + cx;
                int py = (int) particles[slot].z + sky + cy;
                boolean moving = false;
                int jumpY;

                if (frame >= eventTimes[2]) {
                    // Each figure jumps on a 24-frame cycle that is offset by its own
                    // gridValues[slot][1]. The first 5 frames of each cycle give a negative delta
                    // and leave the figure resting. Java's % keeps the sign of a negative left
                    // side, so a figure whose offset has not yet been reached also stays at rest.
                    // For example, with frame 100 and offset 0, delta is 0.
                    int delta = (frame - eventTimes[2] - gridValues[slot][1]) % 24 - 5;
                    if (delta >= 0) {
                        float velocity = Geometry.linearStep(-6.0F, 7);
                        float gravity = Geometry.secondDifference(-6.0F, 7);
                        float start = velocity * delta + py;
                        float accel = gravity * delta;
                        // The step is advanced before the position is computed, so the parabola
                        // uses delta+1 in its acceleration term.
                        delta++;
                        jumpY = (int) (delta * accel / 2.0F + start);
                        // The figure is clamped so it is never drawn below its ground line py. It
                        // counts as moving, and uses the moving pose, only while it is above that
                        // line.
                        if (jumpY > py) jumpY = py;
                        moving = jumpY < py;
                    } else {
                        jumpY = py;
                    }
                } else {
                    jumpY = py;
                }

                game.drawPanelFrames(g, px, py, game.pack1Textures.sprites[0], game.pack1Textures.images[2], 4);
                Player p = game.players[gridValues[slot][0]];
                board.setDisplayWithDefaults(15, board.kitColor, p.weight, moving ? 1 : 0, 1);
                board.drawHud(g, px, jumpY);
            }

            if (frame >= eventTimes[2]) {
                // Centres the two 180-wide banner columns, 360 pixels in all. The value is clamped
                // at 0 so narrower screens keep the left column on screen.
                int tx = GameController.atLeast((w - 360) / 2, 0);
                // Alternates between frame 0 and frame 1 every 10 frames.
                int width = frame % 20 / 10;
                game.drawPanelFrames(g, tx, 0 + sky, game.pack1Textures.sprites[72], game.pack1Textures.images[88], width);
                game.drawPanelFrames(g, tx + 180, 0 + sky, game.pack1Textures.sprites[72], game.pack1Textures.images[88], width);
                game.drawPanelFrames(g, tx, 0 + sky + 40, game.pack1Textures.sprites[72], game.pack1Textures.images[88], width);
                game.drawPanelFrames(g, tx + 180, 0 + sky + 40, game.pack1Textures.sprites[72], game.pack1Textures.images[88], width);
                game.drawPanelFrames(g, tx, 0 + sky + 80, game.pack1Textures.sprites[72], game.pack1Textures.images[88], width);
                game.drawPanelFrames(g, tx + 180, 0 + sky + 80, game.pack1Textures.sprites[72], game.pack1Textures.images[88], width);
            }

            if (frame >= eventTimes[2]) {
                // バブルソート
                for (int i = 0; i < pathB.length; i++) {
                    pathB[i][0] = i;
                    pathB[i][1] = cellYs[i];
                }
                // Orders pathB in descending order of its value column and swaps the index column
                // along with it, so pathB[j][0] still names the slot the value came from. For
                // example, cellYs {4, 0, 9} gives rows {2,9}, {0,4}, {1,0}.
                for (int i = 0; i < pathB.length - 1; i++) {
                    for (int j = pathB.length - 1; j > i; j--) {
                        if (pathB[i][1] < pathB[j][1]) {
                            int tmp = pathB[j][1];
                            pathB[j][1] = pathB[i][1];
                            pathB[i][1] = tmp;
                            tmp = pathB[j][0];
                            pathB[j][0] = pathB[i][0];
                            pathB[i][0] = tmp;
                        }
                    }
                }
                // Switches the blend mode for the icon pass only. The mode is restored below so
                // later drawing is not affected.
                g.setBlendMode(1, 255, 255);
                for (int j = 0; j < pathB.length; j++) {
                    // Zero values sort to the end, so slots with no value are skipped and draw no
                    // icon.
                    if (pathB[j][1] == 0) continue;
                    int slot = pathB[j][0];
                    // The icon is chosen from how far the value falls short of rankLimits[3] (12).
                    // For example, a value of 10 gives diff 2 and icon 0, a value of 5 gives diff
                    // 7 and icon 2, and a value of 1 gives diff 11 and icon 3.
                    int diff = rankLimits[3] - cellYs[slot];
                    int icon;
                    if (diff < rankLimits[0]) icon = 0;
                    else if (diff < rankLimits[1]) icon = 1;
                    else if (diff < rankLimits[2]) icon = 2;
                    else icon = 3;
                    game.drawPanelFrames(g, pathA[slot][0] + cx, pathA[slot][1] + sky,
                        game.pack1Textures.sprites[69], game.pack1Textures.images[82], icon);
                }
                g.setBlendMode(0, 255, 0);
            }

            if (frame >= eventTimes[1]) {
                if (isWideLayout()) {
                    g.drawImage(game.pack1Textures.images[85], w / 2 - 109, h - 169 + 10 + sky);
                } else {
                    g.drawImage(game.pack1Textures.images[85], w / 2 - 109, h - 169 + sky);
                }

                Member m = game.teams[0];
                g.setColor(colorPale);
                if (isWideLayout()) {
                    g.drawString(m.key, w / 2, h - 169 + 10 + 7 + sky, 2);
                } else {
                    g.drawString(m.key, w / 2, h - 169 + 7 + sky, 2);
                }

                if (isJapanese()) {
                    g.drawImage(game.pack1Textures.images[87], w / 2 - 48, h - 223 + sky);
                } else if (isWideLayout()) {
                    g.drawImage(game.pack1Textures.images[87], w / 2 - 94, h - 223 - 7 + sky);
                }

                int ty = h - 25;
                g.setColor(colorBrown);
                int state = board.getNextState();
                if (state == 0) {
                    g.drawString(game.leagues[board.leagueIndex].name, w / 2, ty, 2);
                } else if (state == 1) {
                    g.drawString(game.questMatches[board.cupIndex].name, w / 2, ty, 2);
                }
            }
            ScreenInfo.setKeyMode();

        } else if (mode == 39) {
            game.drawCenteredMessage(g, 228, 204, "地域の活動");
            g.setColor(colorBlue);
            g.drawString("活動の内容", 25.0F, 49.0F);
            g.drawString("\uff97\uff9d\uff78", 131.0F, 49.0F);
            g.drawString("費用", 187.0F, 49.0F);
            game.drawFrame(g, 15, 53, 224, 145);
            g.setColor(colorBrown);

            // Shows at most 5 rows starting at scrollOffset, spaced 17 pixels apart. Each button
            // id is 0x20000 combined with the absolute list index, not the visible row number.
            for (int i = scrollOffset; i < listItems.size(); i++) {
                int row = i - scrollOffset;
                if (row >= 5) break;
                Unit u = (Unit) listItems.elementAt(i);
                int ty = row * 17 + 68;

                if (i == cursorRow) {
                    g.setColor(colorGold);
                    g.fillRect(25.0F, ty, 194.0F, 16.0F);
                }
                ScreenInfo.addTouchArea(g, 11, 25, ty, 194, 16,
                    0x20000 | i,
                    TouchOption.of(16).withBounds(30, 0, 0, 0));

                g.setColor(colorBrown);
                g.drawString(u.title, 27.0F, ty + 2);

                if (u.phase == 2) {
                    int extra = 0;
                    if (isWideLayout()) extra = 3;
                    g.setColor(colorBrown);
                    saveClip(g, 8);
                    if (isWideLayout()) {
                        g.drawString("活動中", 139 - extra, ty + 2 + 2);
                    } else {
                        g.drawString("活動中", 139 - extra, ty + 2);
                    }
                    restoreClip(g);
                    // Progress maps phaseTicks 0 to 200 onto a 0 to 100 percentage. For example,
                    // 100 ticks shows 50.
                    int bar = Geometry.interpolate(u.phaseTicks, 0, 200, 0, 100, true);
                    game.drawNumberAligned(g, 35, (long) bar, 199 + extra, ty + 3, 4);
                    game.drawPanelFrames(g, 200 + extra, ty + 3, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 1);
                } else if (u.minLevel == 0) {
                    game.drawPanelFrames(g, 140, ty + 14, game.pack1Textures.sprites[65], game.pack1Textures.images[75], 9);
                } else {
                    game.drawPanelFrames(g, 140, ty + 14, game.pack1Textures.sprites[65], game.pack1Textures.images[75], u.rank);
                }

                if (u.phase != 2) {
                    // The cost grows with rank from sideCounts[0] at rank 0 to sideCounts[1] at
                    // rank 6. For example, a range of 10 to 40 at rank 3 gives 25. Mode 40 uses
                    // the same formula, so both screens show the same cost.
                    int cost = Geometry.interpolate(u.rank, 0, 6, u.sideCounts[0], u.sideCounts[1], true);
                    game.drawPanelFrames(g, 174, ty + 1, game.pack1Textures.sprites[83], game.pack1Textures.images[94], u.extra);
                    // The number style changes from 35 to 91 when isAtLeast reports that the
                    // amount cannot be covered.
                    if (board.isAtLeast(u.extra, cost)) {
                        game.drawNumberAligned(g, 35, (long) cost, 216, ty + 3, 4);
                    } else {
                        game.drawNumberAligned(g, 91, (long) cost, 216, ty + 3, 4);
                    }
                }

                if (u.isReady()) {
                    drawSprite(g, 103, ty + 2, frame);
                }
                if (i == cursorRow) {
                    game.pack1Textures.sprites[60].draw(g, 18.0F, ty + 9, game.pack1Textures.images);
                }
            }

            game.drawLabel(g, 226, 64, 93, listItems.size() - 1, 5);
            // cursorRow must be a valid index into listItems. An empty list fails here.
            Unit u = (Unit) listItems.elementAt(cursorRow);
            game.drawFrame(g, 15, 151, 224, 214);
            drawCell2(g, u.maxLevel, 18, 166);

            for (int i = 0; i < 3; i++) {
                int ty = i * 20 + 165;
                g.setColor(Graphics.rgb(0xcf, 0xf5, 0xe5));
                g.fillRect(59.0F, ty, 106.0F, 18.0F);
                g.setColor(Graphics.rgb(0xe8, 0xf9, 0xe3));
                g.fillRect(166.0F, ty, 54.0F, 18.0F);

                g.setColor(colorBlue);
                saveClip(g, 10);
                if (isWideLayout()) {
                    g.drawString(Unit.statLabels[i], 65.0F, ty + 4 + 1);
                } else {
                    g.drawString(Unit.statLabels[i], 65.0F, ty + 4);
                }
                restoreClip(g);

                int val = Unit.scaleByLevel(Unit.getStatLevel(i), i);
                if (i == 0) {
                    game.drawNumberWithAlign(g, 78, val, 147, ty + 5, 0, 4);
                    game.drawPanelFrames(g, 149, ty + 6, game.pack1Textures.sprites[78], game.pack1Textures.images[105], 18);
                } else if (i == 1) {
                    // The stat value 0 to 100 is scaled to a bar 0 to 50 pixels wide, drawn over a
                    // 52-pixel frame that is offset by 1 pixel.
                    int w = Geometry.interpolate(val, 0, 100, 0, 50, true);
                    g.drawRegion(game.pack1Textures.images[129], 107.0F, ty + 4, 0, 0, 52, 10);
                    g.drawRegion(game.pack1Textures.images[129], 107.0F + 1, ty + 4 + 1, 1, 10, w, 8);
                } else if (i == 2) {
                    game.drawNumberAligned(g, 78, (long) val, 147, ty + 5, 4);
                }

                // The tier level is interpolated by rank from the row of skillGrid for each stat.
                int lv = Geometry.interpolate(u.rank, 0, 6, u.skillGrid[i][0], u.skillGrid[i][1], true);
                drawStars(g, 181, ty + 4, Unit.tierFor(lv, i));
            }

            // fadeCounter is decremented once per drawn frame. While it is non-zero, tinted
            // sprites replace the two scroll buttons.
            if (fadeCounter > 0) fadeCounter--;
            if (fadeCounter == 0) {
                ScreenInfo.addTouchArea(g, 2, 90, 20, 70, 30, 1376456, TouchOption.of(2));
                ScreenInfo.addTouchArea(g, 2, 90, 167, 70, 30, 1376456, TouchOption.of(2));
            } else {
                TouchOption cl1 = TouchOption.of(2);
                TouchOption cl2 = TouchOption.of(2);
                ScreenInfo.drawArrow(g, 24, 120, 57, game.pack1Textures.sprites[24], 0, 17, cl1.withBounds(40, 40, 45, 0));
                ScreenInfo.drawArrow(g, 24, 120, 144, game.pack1Textures.sprites[24], 1, 19, cl2.withBounds(40, 40, -15, 60));
            }
            return;

        } else if (mode == 40) {
            game.drawCenteredMessage(g, 228, 176, "地域の活動");
            game.drawFrame(g, 83, 52, 227, 134);
            game.drawFrame(g, 12, 136, 227, 205);

            Unit u = gameState;
            drawCell2(g, u.maxLevel, 30, 74);

            if (u.minLevel == 0) {
                g.setColor(colorBrown);
                g.drawString(u.title, 155.0F, 71.0F, 2);
            } else {
                game.drawPanelFrames(g, 116, 83, game.pack1Textures.sprites[65], game.pack1Textures.images[75], u.rank);
                g.setColor(colorBrown);
                g.drawString(u.title, 132.0F, 71.0F);
            }

            dialog.draw(g, 95.0F, 88.0F, 0);

            for (int i = 0; i < 3; i++) {
                int ly = i * 70 + 15;
                g.setColor(Graphics.rgb(0xcf, 0xf5, 0xe5));
                g.fillRect(ly, 150.0F, 42.0F, 17.0F);
                g.setColor(Graphics.rgb(0xe8, 0xf9, 0xe3));
                g.fillRect(ly + 42, 150.0F, 28.0F, 17.0F);

                g.setColor(colorBlue);
                saveClip(g, 10);
                if (isWideLayout()) {
                    g.drawString(Unit.statLabels[i], ly + 3, 153.0F);
                } else {
                    g.drawString(Unit.statLabels[i], ly + 3, 152.0F);
                }
                restoreClip(g);

                int lv = Geometry.interpolate(u.rank, 0, 6, u.skillGrid[i][0], u.skillGrid[i][1], true);
                drawStars(g, ly + 43, 153, Unit.tierFor(lv, i));
            }

            g.setColor(colorBrown);
            g.drawRichString("<co=4B8FFF>費用</co>", 80.0F, 175.0F, 1);
            int cost = Geometry.interpolate(u.rank, 0, 6, u.sideCounts[0], u.sideCounts[1], true);
            game.drawPanelFrames(g, 125, 173, game.pack1Textures.sprites[83], game.pack1Textures.images[94], u.extra);
            if (board.isAtLeast(u.extra, cost)) {
                game.drawNumberAligned(g, 35, (long) cost, 144, 176, 1);
            } else {
                game.drawNumberAligned(g, 91, (long) cost, 144, 176, 1);
            }

            if (cursorRow == 0) {
                drawCaption(g, "いざ実行", 80, 192, true, true);
                drawCaption(g, "考え直す", 160, 192, false, false);
            } else if (cursorRow == 1) {
                drawCaption(g, "いざ実行", 80, 192, false, false);
                drawCaption(g, "考え直す", 160, 192, true, true);
            }

            // The two hit areas are the fixed boxes in hitBoxes moved to each button. With i = 0
            // and i = 1 they start at x 26 and 116 and are 98 by 56 pixels.
            for (int i = 0; i < 2; i++) {
                ScreenInfo.addTouchArea(g, 3,
                    hitBoxes[i][0] + (i * 90 + 46), hitBoxes[i][1] + 171, hitBoxes[i][2] + 58, hitBoxes[i][3] + 16,
                    0x20000 | i);
            }

        } else if (mode == 41) {
            game.drawCenteredMessage(g, 228, 176, "地域の活動");
            game.drawFrame(g, 12, 136, 227, 205);

            Unit u = gameState;
            g.drawImage(game.pack10Textures.images[10], 30.0F, 64.0F);
            g.drawImage(game.pack10Textures.images[8], 85.0F, 70.0F);
            drawCell2(g, u.maxLevel, 100, 78);

            for (int i = 0; i < 6; i++) {
                // In this mode listItems must hold at least 6 Player entries. In modes 39 and 42
                // the same vector holds Unit or Facility entries, so its contents must match the
                // current mode.
                Player p = (Player) listItems.elementAt(i);
                int x;
                if (i / 3 == 1) x = (i - 3) * 17 + 165;
                else x = i * 17 + 41;
                board.setDisplayWithDefaults(0, board.kitColor, p.weight, 0, i / 3 + 1);
                board.drawHud(g, x, 142);
            }

            // Before dayThresholds[3] (frame 70), the completion text is shown. It is revealed by
            // a clip whose height grows from 0 to 12 between frames 10 and 40.
            if (frame < dayThresholds[3]) {
                g.setColor(colorBrown);
                g.drawString(localizeReplace("<0> の", u.title), 120.0F, 163.0F, 2);
                int slide = Geometry.interpolate(frame, dayThresholds[2], dayThresholds[3] - 30, 0, 12, true);
                g.pushClip(0.0F, 186.0F, 240.0F, slide);
                g.setColor(Graphics.rgb(0x00, 0x54, 0xff));
                g.drawString("活動完了！", 120.0F, 186.0F, 2);
                g.popClip();
            } else {
                // Before this branch runs, layoutCache must have at least Unit.columnOrder.length
                // rows.
                for (int i = 0; i < Unit.columnOrder.length; i++) {
                    int ty = i * 16 + 148;
                    int sk = Unit.columnOrder[i];
                    int[] row = getRow(i);

                    g.setColor(colorBlue);
                    saveClip(g, 10);
                    if (isWideLayout()) {
                        g.drawString(Unit.statLabels[sk], 24.0F, ty + 4 + 1);
                    } else {
                        g.drawString(Unit.statLabels[sk], 27.0F, ty + 4);
                    }
                    restoreClip(g);

                    Unit.getStatLevel(sk);
                    int val = Unit.scaleByLevel(row[1], sk);

                    if (sk == 3) {
                        game.drawPanelFrames(g, 172, ty + 16, game.pack1Textures.sprites[65], game.pack1Textures.images[75], row[3]);
                        // The bar is 64 pixels wide inside a 65-pixel frame, and the black fill
                        // covers the remaining 64 - w pixels. When row[3] is 6, the bar is drawn
                        // empty.
                        int w = Geometry.interpolate(row[1], 0, 100, 0, 64, true);
                        if (row[3] == 6) w = 0;
                        g.setColor(Graphics.rgb(160, 160, 160));
                        g.drawRect(98.0F, ty + 5, 65.0F, 9.0F);
                        g.setColor(Graphics.rgb(0, 254, 0));
                        g.fillRect(99.0F, ty + 5 + 1, w, 8.0F);
                        g.setColor(Graphics.rgb(0, 0, 0));
                        g.fillRect(98 + w + 1, ty + 5 + 1, 64 - w, 8.0F);
                    } else if (sk == 0) {
                        game.drawNumberWithAlign(g, 78, val, 152, ty + 5, 0, 4);
                        game.drawPanelFrames(g, 154, ty + 6, game.pack1Textures.sprites[78], game.pack1Textures.images[105], 18);
                    } else if (sk == 1) {
                        int w = Geometry.interpolate(val, 0, 100, 0, 50, true);
                        g.drawRegion(game.pack1Textures.images[129], 101.0F, ty + 4, 0, 0, 52, 10);
                        g.drawRegion(game.pack1Textures.images[129], 101.0F + 1, ty + 4 + 1, 1, 10, w, 8);
                        game.drawNumberWithAlign(g, 78, val, 152 + 2, ty + 4, 0, 1);
                    } else if (sk == 2) {
                        game.drawNumberAligned(g, 78, (long) val, 152, ty + 5, 4);
                    }
                }

                for (int i = 0; i < Unit.columnOrder.length; i++) {
                    int ty = i * 16 + 137 + 16;
                    int[] row = getRow(i);
                    // Each row's badge starts 6 frames after the previous row's, beginning at
                    // dayThresholds[4] (frame 130). The bounce time is capped at 12 frames.
                    int delta = frame - dayThresholds[4] - i * 6;
                    if (delta < 0) continue;
                    int t = GameController.min(delta, 12);
                    computeArcPosition(t, 0, -6, 12);
                    int lv = row[9];
                    drawValueAt(g, 214, ty + animOffsets[1], lv);
                }
            }
            ScreenInfo.setKeyMode();

        } else if (mode == 42) {
            game.drawCenteredMessage(g, 228, 185, "スポンサー");
            saveClip(g, 10);
            g.setColor(colorBlue);

            if (isWideLayout()) {
                g.drawString("契約できる会社", 25.0F, 59.0F);
                g.drawString("満足", 134.0F, 59.0F);
                g.drawString("費用", 197.0F, 59.0F);
            } else {
                g.drawString("契約できる会社", 25.0F, 59.0F);
                g.drawString("満足", 141.0F, 59.0F);
                g.drawString("費用", 187.0F, 59.0F);
            }
            restoreClip(g);
            game.drawFrame(g, 15, 62, 224, 171);
            g.setColor(colorBrown);

            // Shows at most 6 rows here, one more than the activity list. The same 0x20000 | index
            // button ids are used.
            for (int i = scrollOffset; i < listItems.size(); i++) {
                int row = i - scrollOffset;
                if (row >= 6) break;
                Facility f = (Facility) listItems.elementAt(i);
                int ty = row * 17 + 77;

                if (i == cursorRow) {
                    g.setColor(colorGold);
                    g.fillRect(24.0F, ty, 195.0F, 16.0F);
                }
                ScreenInfo.addTouchArea(g, 11, 24, ty, 195, 16,
                    0x20000 | i,
                    TouchOption.of(16).withBounds(30, 0, 0, 0));

                if (f.status == 2) {
                    g.drawImage(game.pack1Textures.images[178], 21.0F, ty);
                }
                if (f.isActive()) {
                    drawSprite(g, 16, ty + 2, frame);
                }

                // Facilities with status 2 are drawn greyed, show a rating instead of a cost, and
                // are marked with a label.
                if (f.status == 2) {
                    g.setColor(Graphics.rgb(0xb7, 0xa5, 0x9c));
                } else {
                    g.setColor(colorBrown);
                }

                saveClip(g, 10);
                if (isWideLayout()) {
                    g.drawString(f.name, 39.0F, ty + 2 + 1);
                } else {
                    g.drawString(f.name, 39.0F, ty + 2);
                }
                restoreClip(g);

                if (f.status == 2) {
                    game.drawNumberAligned(g, 78, (long) f.rating, 156, ty + 3, 4);
                    game.drawPanelFrames(g, 157, ty + 3, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 1);
                }

                if (f.status == 2) {
                    saveClip(g, 8);
                    g.setColor(Graphics.rgb(0xb7, 0xa5, 0x9c));
                    if (isWideLayout()) {
                        g.drawString("契約中", 173.0F, ty + 2 + 2 + 1);
                    } else {
                        g.drawString("契約中", 177.0F, ty + 2);
                    }
                    restoreClip(g);
                } else {
                    game.drawPanelFrames(g, 174, ty + 1, game.pack1Textures.sprites[83], game.pack1Textures.images[94], f.decay);
                    if (board.isAtLeast(f.decay, f.interval)) {
                        game.drawNumberAligned(g, 35, (long) f.interval, 216, ty + 3, 4);
                    } else {
                        game.drawNumberAligned(g, 91, (long) f.interval, 216, ty + 3, 4);
                    }
                }
                if (i == cursorRow) {
                    game.pack1Textures.sprites[60].draw(g, 18.0F, ty + 9, game.pack1Textures.images);
                }
            }

            game.drawLabel(g, 226, 70, 109, listItems.size() - 1, 6);
            int rx = isWideLayout() ? 29 : 33;
            game.drawFrame(g, 15, 174, 224, 211);
            // As in mode 39, cursorRow must index an existing entry.
            Facility f = (Facility) listItems.elementAt(cursorRow);

            g.setColor(colorBlue);
            if (isWideLayout()) {
                g.drawString("特典", rx + 15 - 5, 189.0F);
            } else {
                g.drawString("特典", rx + 15, 189.0F);
            }

            g.setColor(colorBrown);
            if (isWideLayout()) {
                g.drawString("毎試合", rx + 38 + 20, 189.0F, 1);
                g.drawString(Unit.statLabels[f.duration], rx + 38 + 20, 205.0F, 1);
            } else {
                g.drawString("毎試合", 111.0F, 189.0F, 2);
                g.drawString(Unit.statLabels[f.duration], 111.0F, 205.0F, 2);
            }

            g.setColor(colorBrown);
            int rating = f.getRating();
            if (isWideLayout()) {
                g.drawString("+" + formatMoney("万円", (long) rating), rx + 151 + 20, 189.0F, 4);
            } else {
                g.drawString("+" + formatMoney("万円", (long) rating), rx + 184, 189.0F, 4);
            }

            int tier = Unit.tierFor(f.bonus, f.duration);
            if (isWideLayout()) {
                drawStars(g, rx + 115 + 20, 205, tier);
            } else {
                drawStars(g, rx + 148, 205, tier);
            }

            if (fadeCounter > 0) fadeCounter--;
            if (fadeCounter == 0) {
                ScreenInfo.addTouchArea(g, 2, 90, 29, 70, 30, 1376456, TouchOption.of(2));
                ScreenInfo.addTouchArea(g, 2, 90, 193, 70, 30, 1376456, TouchOption.of(2));
            } else {
                TouchOption cl1 = TouchOption.of(2);
                TouchOption cl2 = TouchOption.of(2);
                ScreenInfo.drawArrow(g, 24, 120, 66, game.pack1Textures.sprites[24], 0, 17, cl1.withBounds(40, 40, 45, 0));
                ScreenInfo.drawArrow(g, 24, 120, 170, game.pack1Textures.sprites[24], 1, 19, cl2.withBounds(40, 40, -15, 60));
            }

        } else if (mode == 43) {
            game.drawCenteredMessage(g, 228, 176, "スポンサー");
            game.drawFrame(g, 83, 52, 227, 134);
            game.drawFrame(g, 12, 136, 227, 205);

            Facility f = selectedSponsor;
            g.drawImage(game.pack10Textures.images[8], 11.0F, 73.0F);
            Facility.drawIcon(g, f.cost, 47, 136);

            if (isJapanese()) {
                drawLabel(g, "", 45, 95, -1);
                game.drawPanelFrames(g, 17, 90, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 0);
                game.drawPanelFrames(g, 64, 90, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 1);
                int s1 = f.capacity;
                game.drawNumberAligned(g, 78, (long) s1, 62, 90, 4);
            } else if (isWideLayout()) {
                drawLabel(g, "", 45, 95, 70);
                game.drawPanelFrames(g, 9, 90, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 0);
                game.drawPanelFrames(g, 72, 90, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 1);
                int s1 = f.capacity;
                game.drawNumberAligned(g, 78, (long) s1, 70, 90, 4);
            }

            g.setColor(colorBrown);
            g.drawString(f.name, 155.0F, 71.0F, 2);

            dialog.draw(g, 95.0F, 88.0F, 0);

            g.setColor(colorBrown);
            saveClip(g, 10);
            if (isWideLayout()) {
                g.drawString(localizeReplace("<0>と交渉に向かいます", f.name), 120.0F, 158.0F, 2);
            } else {
                g.drawString(localizeReplace("<0>と交渉に向かいます", f.name), 120.0F, 157.0F, 2);
            }
            restoreClip(g);

            g.setColor(colorBlue);
            g.drawString("費用", 37.0F, 177.0F);
            game.drawPanelFrames(g, 69, 175, game.pack1Textures.sprites[83], game.pack1Textures.images[94], f.decay);
            if (board.isAtLeast(f.decay, f.interval)) {
                game.drawNumberAligned(g, 35, (long) f.interval, 99, 178, 2);
            } else {
                game.drawNumberAligned(g, 91, (long) f.interval, 99, 178, 2);
            }

            g.setColor(colorBrown);
            String[] diffNames = {"簡単", "普通", "難しい"};
            // Difficulty comes from maxLevel: below 50 gives 0, 50 to 99 gives 1, and 100 or more
            // gives 2.
            int diffIdx = f.maxLevel < 50 ? 0 : (f.maxLevel < 100 ? 1 : 2);
            g.drawRichString(localizeReplace("<co=4B8FFF>難度</co>  <0>", localize(diffNames[diffIdx])), 170.0F, 177.0F, 2);

            if (cursorRow == 0) {
                drawCaption(g, "いざ出陣", 80, 193, true, true);
                drawCaption(g, "考え直す", 160, 193, false, false);
            } else if (cursorRow == 1) {
                drawCaption(g, "いざ出陣", 80, 193, false, false);
                drawCaption(g, "考え直す", 160, 193, true, true);
            }

            for (int i = 0; i < 2; i++) {
                ScreenInfo.addTouchArea(g, 3,
                    hitBoxes[i][0] + (i * 90 + 46), hitBoxes[i][1] + 193, hitBoxes[i][2] + 58, hitBoxes[i][3] + 16,
                    0x20000 | i);
            }

            g.pushClip(0.0F, 194.0F, 240.0F, 20.0F);
            drawTile(g, 172, 0, 0, frame, 26, 222);
            drawTile(g, 171, 0, 1, frame, 212, 222);
            g.popClip();

        } else {
            drawScreen3(g);
        }
    }

    /**
     * The sheet is a grid of 40x55 cells, 3 per row. For example, idx 4 reads from x 40, y 55.
     */
    private void drawCell2(Graphics g, int idx, int x, int y) {
        int col = idx % 3 * 40;
        int row = idx / 3 * 55;
        g.drawRegion(game.pack1Textures.images[174], x, y, col, row, 40, 55);
    }

    /**
     * No bounds check is made. i must be below layoutCache.length.
     */
    private static int[] getRow(int i) {
        return layoutCache[i];
    }

    /**
     * Resets the cursor and offsets before loading new text. An empty description becomes a single
     * default choice, and tabs separate the choice labels.
     */
    private void setText(String name, String desc) {
        offsetX = 0;
        offsetY = 0;
        cursorRow = 0;
        label = name;
        if (desc.length() == 0) desc = "了解";
        choiceLabels = TextUtil.split(desc, "\t", true, false);
    }

    private static final int[] bulletSizes = {7, 13, 25};

    private static final int[] graphThresholds = {5, 25};

    /**
     * Draws the sub-screen picked by mode (44, 45, 46, 48 to 53); any other mode is passed to
     * paintPage. Each branch reads shared state (frame, progress, cursorRow, pageIndex,
     * scrollOffset, listItems, gameState2), and that state must already fit the mode, because
     * several branches index arrays and lists with it unchecked.
     */
    private void drawScreen3(Graphics graphics) {
        graphics.getFont();
        if (mode == 44) {
            game.drawCenteredMessage(graphics, 228, 176, "スポンサー交渉");
            game.drawFrame(graphics, 12, 136, 227, 205);
            Facility facility = selectedSponsor;
            graphics.drawImage(game.pack10Textures.images[7], 30, 64);
            graphics.drawImage(game.pack10Textures.images[8], 16, 70);
            drawTile(graphics, 172, 0, 0, frame, 42, 133);
            drawTile(graphics, 171, 0, 0, frame, 60, 133);

            // The dialog, tier value and result are all sampled on the frame offset from
            // STAGE_THRESHOLDS[0], over a span of STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0] (109 -
            // 5 = 104) frames, so the three stay in step with the progress bar below.
            int[] pick = BoardLayout.pickSlot(frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]);
            // Only a first element of exactly 1 means a balloon is shown; its other two elements
            // select the row and column of dialogTexts.
            if (pick[0] == 1) {
                String text = BoardLayout.dialogTexts[pick[1]][pick[2]];
                saveClip(graphics, 10);
                drawBadge(graphics, text, 49, 94, graphics.getFont().stringWidth(text), colorBlue);
                restoreClip(graphics);
            }

            graphics.drawImage(game.pack10Textures.images[8], 155, 70);
            Facility.drawIcon(graphics, facility.cost, 190, 133);

            int valueB = BoardLayout.tierValue(frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]);
            // The compact and alt layouts each place the value box and its two end frames
            // differently. When neither is set, the value box is not drawn at all.
            if (isJapanese()) {
                drawLabel(graphics, "", 189, 94, -1);
                game.drawPanelFrames(graphics, 159, 89, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 0);
                game.drawPanelFrames(graphics, 210, 89, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 1);
                game.drawNumberAligned(graphics, 78, (long) valueB, 208, 89, 4);
            } else if (isWideLayout()) {

                drawLabel(graphics, "", 189, 94, 70);
                game.drawPanelFrames(graphics, 153, 89, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 0);
                game.drawPanelFrames(graphics, 216, 89, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 1);
                    game.drawNumberAligned(graphics, 78, (long) valueB, 214, 89, 4);
            }

            int[] pick1 = BoardLayout.pickResult(frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]);
            // A first element of 0 means no result at this frame; 2 picks the bobbing highlighted
            // style, and any other positive value picks the plain one.
            if (pick1[0] > 0) {
                int imageId = 78;
                int imageId2;
                int phaseScore;
                if (pick1[0] == 2) {
                    // This bobs the number: (frame % 8) / 4 is 0 for four frames and 1 for the
                    // next four, so the offset switches between 0 and -2 every four frames.
                    phaseScore = (frame % 8) / 4 * -2;
                    imageId = 35;
                    imageId2 = 103;
                } else {
                    imageId2 = 105;
                    phaseScore = 0;
                }
                // The icon's x is derived from the digit text width, scaled by 8/6 and padded by
                // 10, so the icon stays left of the right-aligned number. For a text 12 wide:
                // 12*8/6 + 10 = 26, so the icon sits at 182.
                int damage = graphics.getFont().stringWidth("" + pick1[1]) * 8 / 6 + 8 + 2;
                game.drawNumberAligned(graphics, imageId, (long) pick1[1], 208, phaseScore + 70, 4);
                game.drawPanelFrames(graphics, 208 - damage, phaseScore + 70, game.pack1Textures.sprites[imageId], game.pack1Textures.images[imageId2], 14);
            }

            // While negotiating (before STAGE_THRESHOLDS[1]) the facility name is shown; after
            // that the rating label is revealed through a clip that grows from 0 to 12 px between
            // thresholds 2 and 3.
            if (frame < STAGE_THRESHOLDS[1]) {
                graphics.setColor(colorBrown);
                graphics.drawString(localizeReplace("<0>と交渉中", facility.name), 120, 153, 2);
            } else {
                graphics.pushClip(0, 153, 240, Geometry.interpolate(frame, STAGE_THRESHOLDS[2], STAGE_THRESHOLDS[3], 0, 12, true));
                String text = BoardLayout.ratingLabel(BoardLayout.statTotals[3]);
                // A total below 100 is drawn brown; 100 and above are drawn blue.
                if (BoardLayout.statTotals[3] < 100) {
                    graphics.setColor(colorBrown);
                } else {
                    graphics.setColor(colorBlue);
                }
                graphics.drawString(text, 120, 153, 2);
                graphics.popClip();
            }
            // The bar fills 0 to 156 px over the same frame span the dialog uses, and sits inside
            // a 158 px black slot with a 1 px border.
            int barWidth = Geometry.interpolate(frame, STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1], 0, 156, true);
            graphics.setColor(Graphics.rgb(0, 0, 0));
            graphics.fillRect(41, 170, 158, 10);
            graphics.setColor(Graphics.rgb(115, 175, 188));

            graphics.drawRect(41, 170, 157, 9);
 graphics.setColor(Graphics.rgb(0, 254, 0));
            graphics.fillRect(42, 171, barWidth, 8);
            // The clip limits the y range to 186..205, so each flag icon is hidden while its
            // offset is -20 (y 186 and above is hidden only once it drops below) and slides up
            // into view.
            graphics.pushClip(0, 186, 240, 20);
            for (int i = 0; i < BoardLayout.flagRolls.length; i++) {
                int baseResult = BoardLayout.flagRolls[i];
                // Each flag appears once the bar reaches its percentage of the span, 5 frames
                // early. For 50% that is 104*50/100 + 5 - 5 = 52; the icon then slides from -20 to
                // 0 over the next 10 frames.
                int thetaMedian = (STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) * BoardLayout.basePercents[i] / 100 + STAGE_THRESHOLDS[0] - 5;
                int offsetY = Geometry.interpolate(frame - thetaMedian, 0, 10, -20, 0, true);
                game.drawPanelFrames(graphics, 70+ i * 50, 206 + offsetY, game.pack1Textures.sprites[97], game.pack1Textures.images[175], baseResult);

            }
            graphics.popClip();
            ScreenInfo.setKeyMode();
        } else if (mode == 45) {
            game.drawCenteredMessage(graphics, 228, 191, "特別な練習");
            game.drawFrame(graphics, 12, 129, 227, 213);
            graphics.drawImage(game.pack10Textures.images[11], 30, 57);
            // A counter of -1 marks an empty slot. Any other value indexes game.players directly,
            // so it must be a valid player index.
            for (int i = 0; i < TrainingRecord.counters.length; i++) {
                int x = (i * 54) + 66;
                if (TrainingRecord.counters[i] == -1) {
                    game.drawPanelFrames(graphics, x, 126, game.pack1Textures.sprites[92], game.pack1Textures.images[167], 1);
                } else {
                    Player entryB = game.players[TrainingRecord.counters[i]];
                    game.drawPanelFrames(graphics, x, 126, game.pack1Textures.sprites[92], game.pack1Textures.images[167], 0);

                    // The walk pose cycles through 0..3 and changes every 5 frames.
                    int viewDir4 = (frame % 20) / 5;
                    board.setDisplayWithDefaults(0, board.kitColor, entryB.weight, viewDir4, 1);
                    board.drawHud(graphics, x, 122);

                    // Only the first 11 entries of gameState2.cards count as regular and show
                    // their own valueScore badge. Everyone else, including players not in the list
                    // (indexOf -1 is also < 11), is regular here; only indexes 11 and up show
                    // badge 4.
                    boolean regular = board.cards.indexOf(entryB) < 11;
                    if (regular) {
                        game.drawPanelFrames(graphics, x - 10, 125, game.pack1Textures.sprites[47], game.pack1Textures.images[51], entryB.valueScore);
                    } else {
                        game.drawPanelFrames(graphics, x - 10, 125, game.pack1Textures.sprites[47], game.pack1Textures.images[51], 4);
                    }
                }
                if (this.cursorRow == i) {
                    board.drawPanelAt(graphics, x - 16, 94, frame, 31, 31);
                }
                // The touch id packs 2 in the upper 16 bits (131072 = 2 << 16) and the slot index
                // in the low bits. That is the same form the training and execute rows use with
                // ids 3 and 4.
                ScreenInfo.addTouchArea(graphics, 3, (x - 16) - 30, 79, 92, 62, 131072 | i);
            }

            graphics.setColor(Graphics.rgb(222, 234, 225));
            graphics.drawLine(14, 170, 224, 170);
            graphics.drawLine(14, 195, 224, 195);


            // This is a second pass over the slots, so the name row's highlight and arrows are
            // drawn after the separator lines and stay on top of them.
            for (int i = 0; i < TrainingRecord.counters.length; i++) {
                int x = (54 * i) + 66;
                if (this.cursorRow == i) {
                    graphics.setColor(colorGold);
                    graphics.fillRect(x - 20, 144 + 4, 40, 25 - 8);
                    game.drawPanelFrames(graphics, x - 20 - 5, 156, game.pack1Textures.sprites[24], game.pack1Textures.images[27], 0);
                    game.drawPanelFrames(graphics, x + 20 + 5, 156, game.pack1Textures.sprites[24], game.pack1Textures.images[27], 1);
                }

                ScreenInfo.addTouchArea(graphics, 3, (x - 20) - 25, 145, 90, 23, 131072 | i);
                graphics.setColor(colorBrown);
                if (TrainingRecord.counters[i] == -1) {
                    graphics.drawString("---", x, 144 + 6, 2);
                } else {
                    Player entryB = game.players[TrainingRecord.counters[i]];

                    saveClip(graphics, 10);
                    if (isWideLayout()) {
                        graphics.drawString(entryB.name, x, 144 + 7, 2);
                    } else {
                        graphics.drawString(entryB.name, x, 144 + 6, 2);
                    }
                    restoreClip(graphics);
                }

            }

            // cursorRow values 0..2 are the slots, 3 is the training row and 4 is the execute
            // button.
            if (cursorRow == 3) {
                graphics.setColor(colorGold);
                 if (isWideLayout()) {
                    graphics.fillRect(63, 175, 93, 16);
                 } else {
                    graphics.fillRect(63, 175, 85, 16);
                 }
            }

            ScreenInfo.addTouchArea(graphics, 2, 40, 175, 160, 16, (2 << 16) | 3);
            // TrainingRecord.counter must be a valid index into game.trainings.
            TrainingRecord record = game.trainings[TrainingRecord.counter];

            graphics.setColor(colorBlue);

            saveClip(graphics, 10);
            graphics.drawString("ﾄﾚｰﾆﾝｸﾞ", 20, 177);
            restoreClip(graphics);
            graphics.setColor(colorBrown);
            if (isWideLayout()) {
                graphics.drawString(record.name, 110, 177, 2);
            } else {
                graphics.drawString(record.name, 106, 177, 2);
            }

            int x = 152;
            if (isWideLayout()) {
                x = 159;
            }

            game.drawPanelFrames(graphics, x, 175, game.pack1Textures.sprites[83], game.pack1Textures.images[94], record.rewardA);
            // The cost number's color depends on isAtLeast: image set 35 is used when the check
            // passes and 91 when it fails.
            if (board.isAtLeast(record.rewardA, record.rewardB)) {
                game.drawNumberAligned(graphics, 35, record.rewardB, x + 41, 178, 4);
            } else {
                game.drawNumberAligned(graphics, 91, record.rewardB, x + 41, 178, 4);
            }

            graphics.setColor(Graphics.rgb(151, 151, 152));
            saveClip(graphics, 10);
            if (isWideLayout()) {
                // The x += 43 both places the label and leaves x moved; x is not read again after
                // this point.
                graphics.drawString("消費", x += 43, 177 + 2);
            } else {
                graphics.drawString("消費", x += 43, 177);
            }
            restoreClip(graphics);

            if (cursorRow == 4) {
                graphics.setColor(colorGold);
                graphics.fillRect(90, 200, 60, 16);

            }

            ScreenInfo.addTouchArea(graphics, 2, 40, 200, 160, 16, (2 << 16) | 4);

            graphics.setColor(colorBrown);
            graphics.drawString("実行する", 120, 200 + 2, 2);
            if (cursorRow == 4) {
                game.pack1Textures.sprites[60].draw(graphics, 86, 209, game.pack1Textures.images);
            }
        } else if (mode == 46) {
            // The page count is ((size - 1) / 5) + 1, which gives 1 for 1..5 items and 2 for
            // 6..10. An empty list would give 1 page, but the detail lookup below would then fail.
            game.drawCenteredMessage(graphics, 223, 182, localize("練習リスト") + " " + (pageIndex + 1) + "/" + (((listItems.size() - 1) / 5) + 1));
            if (pageIndex > 0) {
                ScreenInfo.drawArrow(graphics, 44 - (frame % 20) / 5, 47, game.pack1Textures.sprites[24], 0, 16);
            }
            // The right arrow shows only while a later page exists; for 7 items, (7-1)/5 = 1, so
            // it shows on page 0 only.
            if (pageIndex < (listItems.size() - 1) / 5) {
                ScreenInfo.drawArrow(graphics, 193 + (frame % 20) / 5, 47, game.pack1Textures.sprites[24], 1, 18);
            }
            graphics.setColor(colorBlue);
            graphics.drawString("名前", 52, 60);
            graphics.drawString("消費ﾎﾟｲﾝﾄ", 208, 60, 4);

            game.drawFrame(graphics, 14, 63, 222, 155);
            graphics.setColor(colorBrown);


            // The loop walks the list from the page start and stops after five rows or at the list
            // end, so a short last page draws fewer rows.
            for (int i = pageIndex * 5; i < listItems.size(); i++) {
                int rowOnPage = i - (pageIndex * 5);
                if (rowOnPage >= 5) {
                    break;
                }
                TrainingRecord record = (TrainingRecord) listItems.elementAt(i);
                int y = (rowOnPage * 17) + 78;
                drawSmallIcon(graphics, record.price, y);

                // cursorRow is relative to the page here, unlike mode 53, where it is an
                // absolute list index.
                if (i == (cursorRow + (pageIndex * 5))) {
                    graphics.setColor(Graphics.rgb(247, 203, 125));
                    graphics.fillRect(41, y, 176, 16);
                }
                ScreenInfo.addTouchArea(graphics, 11, 23, y, 192, 16, 131072 | rowOnPage,
                        TouchOption.of(16).withBounds(30, 0, 0, 0));
                graphics.setColor(colorBrown);
                graphics.drawString(record.name, 41, y + 2);
                game.drawPanelFrames(graphics, 161, y + 1, game.pack1Textures.sprites[83], game.pack1Textures.images[94], record.rewardA);
                if (board.isAtLeast(record.rewardA, record.rewardB)) {
                    game.drawNumberAligned(graphics, 35, record.rewardB, 207, y + 4, 4);
                } else {
                    game.drawNumberAligned(graphics, 91, record.rewardB, 207, y + 4, 4);
                }
                if (record.isTrained()) {
                    drawSprite(graphics, 18, y + 2, frame);
                }
                if (i == (cursorRow + (pageIndex * 5))) {
                    game.pack1Textures.sprites[60].draw(graphics, 17, y + 9, game.pack1Textures.images);
                }
            }

            game.drawFrame(graphics, 14, 159, 222, 204);

            // The selected row must exist on the current page. When the cursor lands past the end
            // of a short last page, elementAt throws.
            TrainingRecord record = (TrainingRecord) listItems.elementAt(cursorRow + (pageIndex * 5));
            // There are five cells in a grid. i / 2 picks the x column and i % 2 picks the y row,
            // so the order is 0:(0,0), 1:(0,1), 2:(1,0), 3:(1,1), 4:(2,0).
            for (int i = 0; i < 5; i++) {
                int row = i / 2;
                int x = (row * 67) + 49;
                int col = i % 2;
                int y = (col * 21) + 173;
                graphics.setColor(Graphics.rgb(197, 255, 183));
                graphics.fillRect(x, y, 34, 18);
                // The grade uses the integer mean of the table's two columns; a mean of 0 or less
                // draws no grade.
                int average = (record.trainingTable[i][0] + record.trainingTable[i][1]) / 2;
                if (average > 0) {
                    drawStars(graphics, x + 4, y + 5, TrainingRecord.tierOf(average));
                }
                game.drawPanelFrames(graphics, x - 28, y + 3, game.pack1Textures.sprites[75], game.pack1Textures.images[122], i);

            }
        } else if (mode == 48) {
            // nothing is drawn in this mode
        } else if (mode == 49) {
            game.drawCenteredMessage(graphics, 228, 176, "特別な練習");
            game.drawFrame(graphics, 12, 136, 227, 205);
            TrainingRecord record = game.trainings[TrainingRecord.counter];

            // These are per-stat label width offsets used to center the stat icons; there are five
            // of them, one per stat, matching the five stats the loop below colors.
            int[] hg = new int[]{8, 11, 13, 9, 11};

            graphics.drawImage(game.pack10Textures.images[11], 30, 64);

            for (int i = 0; i < TrainingRecord.counters.length; i++) {
                int x = (i * 54) + 66;
                if (TrainingRecord.counters[i] != -1) {
                    Player player = game.players[TrainingRecord.counters[i]];
                    int totalDevelop = 0;
                    int textIndex2 = 0;
                    int offsetY = 0;
                    // Before levelThresholdsB[2] (145) the avatar offsets come from computeResult,
                    // which writes into the shared animOffsets array; from then on they stay at
                    // rest (0).
                    if (progress < levelThresholdsB[2]) {
                        computeResult(progress, record.rank);
                        totalDevelop = animOffsets[0];
                        textIndex2 = animOffsets[2];
                        offsetY = animOffsets[1];
                    }

                    game.drawPanelFrames(graphics,
                            x,
                            130,
                            game.pack1Textures.sprites[0], game.pack1Textures.images[2], 4
                            );
                    board.setDisplayWithDefaults(totalDevelop, board.kitColor, player.weight, textIndex2, 1);
                    board.drawHud(graphics, x, 129 + offsetY);

                    if (progress >= levelThresholdsB[0] && progress < levelThresholdsB[1]) {

                        // The preview cycles through stats every 25 progress steps. s picks the
                        // stat, and the remainder drives the fade-in: the box appears at 5, and
                        // the digits slide up between 7 and 13.
                        int viewScore = progress - levelThresholdsB[0];
                        int s = viewScore / 25;
                        viewScore = viewScore % 25;
                        int nextY = x -  13;
                        if (viewScore >= graphThresholds[0]) {
                            graphics.setColor(Graphics.rgb(214, 236, 244));
                            graphics.drawRect(nextY, 87, 30, 12);
                            graphics.setColor(Graphics.rgb(255, 255, 223));
                            graphics.fillRect(nextY + 1, 88, 29, 11);


                            game.drawPanelFrames(graphics, nextY + 15 - hg[s], 86, game.pack1Textures.sprites[75], game.pack1Textures.images[122], s);
                        }

                        // trainingC is indexed by slot and stat. With s = viewScore / 25 and a
                        // span of 125 (130 - 5), s stays in 0..4.
                        int temp = TrainingRecord.trainingC[i][s];

                        int nextY2 = viewScore;
                        int vHeight = Geometry.interpolate(nextY2, bulletSizes[0], bulletSizes[1], 12, 0, true);
                        graphics.pushClip(nextY, 102, 51, 12);

                        // Values under 10 use one digit image set; 10 and up use another.
                        if (temp < 10) {
                            drawNumberAligned(graphics, 78, nextY + 6, 102 + vHeight, temp, 1);
                        } else {
                            drawNumberAligned(graphics, 35, nextY + 6, 102 + vHeight, temp, 1);
                        }
                        graphics.popClip();

                    }

                }
            }

            // The bar fills 0 to 50 px between progress 5 and 130, and the finished icon appears
            // from 130 on.
            int percent = Geometry.interpolate(progress, levelThresholdsB[0], levelThresholdsB[1], 0, 50, true);

            graphics.setColor(Graphics.rgb(0, 0, 0));
            graphics.fillRect(94, 133, 52, 10);

            graphics.setColor(Graphics.rgb(115, 175, 188));
            graphics.drawRect(94, 133, 51, 9);
            graphics.setColor(Graphics.rgb(0, 254, 0));
            graphics.fillRect(95, 134, percent, 8);

            if (progress >= levelThresholdsB[1]) {
                if (isWideLayout()) {
                    graphics.drawImage(game.pack1Textures.images[188], 101, 131);
                } else {
                    graphics.drawImage(game.pack1Textures.images[188], 107, 131);
                }
            }

            int left = 20;
            graphics.setColor(Graphics.rgb(214, 236, 244));
            graphics.drawRect(left, 149, 30, 56);

            for (int i = 0; i < Player.styleNames.length; i++) {

                int top2 = 149 + i * 13;
                int h1 = 12;
                // The last row is 1 px taller so the table's bottom edge closes under the 56 px
                // outer frame.
                if (i == Player.styleNames.length - 1) {
                    h1 += 1;
                }
                graphics.setColor(Graphics.rgb(214, 236, 244));
                graphics.drawRect(left, top2, 30, h1-1);
                graphics.drawLine(left, top2 + h1, 205, top2 + h1);
                graphics.setColor(Graphics.rgb(255, 255, 223));
                graphics.fillRect(left + 1, top2 + 1, 29, h1 - 2);


                game.drawPanelFrames(graphics, 35 - hg[i], top2 - 1, game.pack1Textures.sprites[75], game.pack1Textures.images[122], i);


                for (int j = 0; j < TrainingRecord.counters.length; j++) {

                    int x = (j * 52) + 50;

                    graphics.setColor(Graphics.rgb(214, 236, 244));
                    graphics.drawRect(x, top2, 51, h1 - 1);

                    if (TrainingRecord.counters[j] != -1) {

                        Player player = game.players[TrainingRecord.counters[j]];

                        int[][] viewTable = TrainingRecord.trainingC;
                        // Between progress 170 and 175 each stat tweens from the player's current
                        // rating to the trained value in trainingA.
                        int stat = Geometry.interpolate(progress, levelThresholdsB[3], levelThresholdsB[4], player.ratings[i], TrainingRecord.trainingA[j][i], true);

                        int totalDevelop = 89;
                        // The number is drawn with image set 104 once the stat has moved off the
                        // starting rating, and with 89 otherwise.
                        if (player.ratings[i] != stat) {
                            totalDevelop = 104;
                        }
                        graphics.setColor(Graphics.rgb(57, 57, 70));
                        graphics.fillRect(x + 1, top2 + 1, 50, h1 - 2);
                        // The stat is scaled to at most 50 px so it fits the 50 px cell.
                        int barLength = Player.mapRating(stat, 50);

                        if (i == 0) {
                            graphics.setColor(Graphics.rgb(252, 54, 0));
                        } else if (i == 1) {
                            graphics.setColor(Graphics.rgb(84, 188, 255));
                        } else if (i == 2) {
                            graphics.setColor(Graphics.rgb(103, 255, 121));
                        } else if (i == 3) {
                            graphics.setColor(Graphics.rgb(248, 248, 248));
                        } else if (i == 4) {
                            graphics.setColor(Graphics.rgb(255, 251, 0));
                        }
                        graphics.fillRect(x + 1, top2 + 1, barLength, h1 - 2);
                        game.drawNumberAligned(graphics,  totalDevelop, (long) stat, x + 26, top2 + 2, 2);
                    }

                }


            }

            ScreenInfo.setKeyMode(TouchOption.of(2));
        } else if (mode == 50 || mode == 51) {
            if (mode == 50) {
                game.drawCenteredMessage(graphics, 228, 204, "監督");
            } else if (mode == 51) {
                // The text passes both counts tab-separated, which fills <0> and <1> in that
                // order. cursorRow is an absolute index into listItems here.
                game.drawCenteredMessage(graphics, 228, 204, localizeReplace("監督 <0>/<1>", (cursorRow + 1) + "\t" + (listItems.size())));
                ScreenInfo.drawArrow(graphics, 44 - (frame % 20) / 5, 37, game.pack1Textures.sprites[24], 0, 16);
                ScreenInfo.drawArrow(graphics, 193 + (frame % 20) / 5, 37, game.pack1Textures.sprites[24], 1, 18);
            }
            game.drawFrame(graphics, 18, 44, 223, 203);
            Trainee trainee = null;
            if (mode == 50) {
                // In mode 50 the shown trainee is the current team picked by gameState2.supervisorIndex; in
                // mode 51 it is the selected list entry.
                trainee = game.supervisors[(board.supervisorIndex)];
            } else if (mode == 51) {
                trainee = (Trainee) listItems.elementAt(cursorRow);
            }

            graphics.drawImage(game.pack1Textures.images[125], 23, 62);

            int viewDir2 = (frame % 16) / 4;
            board.setDisplayWithDefaults(0, trainee.slot, trainee.teamNo, viewDir2, 1);
            board.drawHud(graphics, 40, 89);

            graphics.setColor(colorBrown);
            graphics.drawString(localizeReplace("<0> <1>", trainee.name + "\t" + trainee.label), 59, 65);
            graphics.drawImage(game.pack1Textures.images[126], 71, 83);
            game.drawNumberAligned(graphics, 79, trainee.trainingLevel, 101, 80, 2);


            for (int i = 0; i < 4; i++) {
                int s2 = i % 2;
                int x = (s2 * 38) + 138;
                int row2 = i / 2;
                int y = (row2 * 18) + 63;
                game.drawPanelFrames(graphics, x, y, game.pack1Textures.sprites[83], game.pack1Textures.images[94], i);
                game.drawNumberAligned(graphics, 35, trainee.drills[i], x + 32, y + 3, 4);
            }


            game.drawFrame(graphics, 25, 88, 119, 172);


            graphics.setColor(colorBlue);
            graphics.drawString("指導", 41, 105);

            game.drawPanelFrames(graphics, 94, 116, game.pack1Textures.sprites[65], game.pack1Textures.images[75], trainee.rating);

            graphics.setColor(Graphics.rgb(204, 224, 255));
            graphics.drawLine(29, 118, 116, 118);
            board.drawStatsRadar(graphics, 71, 151, board.barPrimary, board.barSecondary);

            for (int i = 0; i < BoardLayout.offsetTable.length; i++) {
                game.drawPanelFrames(graphics, BoardLayout.offsetTable[i][0] + 71, BoardLayout.offsetTable[i][1] + 151, game.pack1Textures.sprites[75], game.pack1Textures.images[122], i);
            }

            game.drawFrame(graphics, 123, 88, 217, 172);

            Stage entryB3 = game.formations[trainee.memberIndex];
            graphics.setColor(colorBlue);
            graphics.drawString("ﾌｫｰﾒｰｼｮﾝ", 143, 104);

            graphics.setColor(colorBrown);
            graphics.drawString(entryB3.name, 170, 126, 2);

            graphics.setColor(Graphics.rgb(204, 224, 255));
            graphics.drawLine(125, 118, 214, 118);

            graphics.setColor(Graphics.rgb(179, 255, 77));
            graphics.fillRect(133, 142, 75, 34);
            graphics.setColor(Graphics.rgb(142, 215, 45));
            graphics.drawRect(133, 142, 74, 33);
            for (int i = 0; i < entryB3.grid.length; i++) {
                // Grid columns 0..8 map right to left onto x 198..143, and rows 0..8 map top to
                // bottom onto y 144..173. The first entry is pinned at x 136.
                int x = Geometry.interpolate(entryB3.grid[i][1], 0, 8, 198, 143, true);
                int y = Geometry.interpolate(entryB3.grid[i][0], 0, 8, 144, 173, true);
                if (i == 0) {
                    x = 136;
                    graphics.setColor(Graphics.rgb(18, 211, 86));
                } else {
                    graphics.setColor(Graphics.rgb(6, 166, 254));
                }
                graphics.fillRect(x - 1, y - 1, 3, 3);
            }

            if (entryB3.state == 1) {
                graphics.drawImage(game.pack1Textures.images[179], 150, 171);
            }

            game.drawFrame(graphics, 24, 176, 217, 198);

            if (mode == 50) {
                graphics.setColor(colorBlue);
                saveClip(graphics, 10);
                if (!isWideLayout()) {
                    graphics.drawString("方針", 36, 193);
                } else {
                    graphics.drawString("方針", 36, 193 - 1);
                }
                restoreClip(graphics);
                int pointX;
                if (isWideLayout()) {
                    pointX = 146;
                } else {
                    pointX = 140;
                }
                int boxWidth;
                if (isWideLayout()) {
                    boxWidth = 108;
                } else {
                    boxWidth = 124;
                }
                graphics.setColor(colorGold);
                // The box is centered on pointX, with width and center set per layout. Its touch
                // area leaves 20 px at each end free for the arrow buttons.
                graphics.fillRect((pointX - (boxWidth / 2)) + 3, 190, boxWidth - 2, 16);

                ScreenInfo.drawArrow(graphics, 18, (pointX - (boxWidth / 2)) - 5, 198, game.pack1Textures.sprites[24], 0, 16,
                        TouchOption.defaults().withBounds(60, 5, 20, 20));
                ScreenInfo.drawArrow(graphics, 18, (boxWidth / 2) + pointX + 5, 198, game.pack1Textures.sprites[24], 1, 18,
                        TouchOption.defaults().withBounds(5, 50, 20, 20));

                ScreenInfo.addTouchArea(graphics, 2, (pointX - (boxWidth / 2)) + 20, 180, boxWidth - 20 - 20, 36, cursorRow | 131072);

                graphics.setColor(colorBrown);
                // cursorRow indexes Trainee.trainingOptions in this mode, so it must stay
                // within that array.
                graphics.drawString(Trainee.trainingOptions[cursorRow], pointX, 192, 2);

            } else if (mode == 51) {

                graphics.pushClip(25, 188, 20, 19);
                board.setDisplayWithDefaults(0, trainee.slot, trainee.teamNo, 0, 1);
                board.drawHud(graphics, 36, 211);
                graphics.popClip();

                graphics.setColor(colorBrown);
                graphics.drawRichString(trainee.role, 49, 193);
            }

            if (mode == 50) {
                saveClip(graphics, 10);
                graphics.setColor(colorBlue);
                graphics.drawString("月給", 28, 218);
                if (isWideLayout()) {
                    graphics.drawString("就任", 116, 218);
                } else {
                    graphics.drawString("就任", 133, 218);
                }
                graphics.setColor(colorBrown);
                graphics.drawString(formatMoney("万", (long) trainee.getBound()), 105, 218, 4);
                if (isWideLayout()) {
                    graphics.drawString(localizeReplace("<0>ヵ月", GameController.formatNumber((long) trainee.progress)), 214, 218, 4);
                } else {
                    graphics.drawString(localizeReplace("<0>ヵ月", GameController.formatNumber((long) trainee.progress)), 212, 218, 4);
                }
                restoreClip(graphics);

            } else if (mode == 51) {
                saveClip(graphics, 10);
                graphics.setColor(colorBlue);
                graphics.drawString("月給", 28, 218);
                graphics.setColor(colorBrown);
                graphics.drawString(formatMoney("万", (long) trainee.getBound()), 105, 218, 4);
                graphics.setColor(colorBlue);
                graphics.drawString("タッチで決定", 139, 218);
                restoreClip(graphics);
            }

            if (mode == 51) {
                ScreenInfo.setKeyMode(TouchOption.of(2));
            }
        } else if (mode == 52) {
            game.drawCenteredMessage(graphics, 228, 176, "監督");
            game.drawFrame(graphics, 12, 53, 227, 134);
            game.drawFrame(graphics, 12, 136, 227, 205);

            Trainee supervisor = game.supervisors[(board.supervisorIndex)];

            graphics.drawImage(game.pack1Textures.images[125], 25, 77);
            int viewDir = (frame % 16) / 4;
            board.setDisplayWithDefaults(0, supervisor.slot, supervisor.teamNo, viewDir, 1);
            board.drawHud(graphics, 42, 104);
            graphics.setColor(colorBrown);
            graphics.drawString(localizeReplace("<0> <1>", supervisor.name + "\t" + supervisor.label), 61, 80);
            graphics.drawImage(game.pack1Textures.images[126], 73, 98);
            game.drawNumberAligned(graphics, 79, supervisor.trainingLevel, 103, 95, 2);

            graphics.setColor(Graphics.rgb(221, 251, 219));
            graphics.fillRect(140, 68, 80, 52);

            graphics.drawImage(game.pack1Textures.images[176], 152, 71);
            for (int i = 0; i < 4; i++) {
                int row2 = i % 2;
                int x = (row2 * 38) + 143;
                int col2 = i / 2;
                int y = (col2 * 18) + 83;
                game.drawPanelFrames(graphics, x, y, game.pack1Textures.sprites[83], game.pack1Textures.images[94], i);
                game.drawNumberAligned(graphics, 35, supervisor.drills[i], x + 32, y + 3, 4);
            }

            graphics.setColor(Graphics.rgb(199, 223, 148));
            graphics.drawLine(14, 123, 224, 123);

            graphics.setColor(colorBlue);
            graphics.drawString("指導", 28, 128);

            game.drawPanelFrames(graphics, 81, 140, game.pack1Textures.sprites[65], game.pack1Textures.images[75], supervisor.rating);

            Stage entryB = game.formations[supervisor.memberIndex];

            graphics.setColor(colorBlue);
            saveClip(graphics, 10);
            if (!isWideLayout()) {
                graphics.drawString("ﾌｫｰﾒｰｼｮﾝ", 115, 127);
            } else {
                graphics.drawString("ﾌｫｰﾒｰｼｮﾝ", 115, 128);
            }

            restoreClip(graphics);

            graphics.setColor(colorBrown);
            graphics.drawString(entryB.name, 195, 127, 2);

            graphics.setColor(colorBrown);

            graphics.drawString(localizeReplace("<0>さんと契約延長しますか", supervisor.name), 120, 157, 2);

            graphics.drawRichString(localizeReplace("<co=4B8FFF>月給</co> <0>", formatMoney("万", (long) supervisor.getBound())), 120, 177, 2);

            if (cursorRow == 0) {
                drawCaption(graphics, "入替え", 80, 193, true, true);
                drawCaption(graphics, "延長する", 160, 193, false, false);
            } else if (cursorRow == 1) {
                drawCaption(graphics, "入替え", 80, 193, false, false);
                drawCaption(graphics, "延長する", 160, 193, true, true);
            }
            // The two halves are separate touch areas, with low bits 0 and 1 matching
            // cursorRow for the swap and extend buttons.
            ScreenInfo.addTouchArea(graphics, 3, -4, 113, 168, 176, 0x20000);
            ScreenInfo.addTouchArea(graphics, 3, 86, 113, 168, 176, 0x20001);
        } else if (mode == 53) {
            game.drawCenteredMessage(graphics, 228, 204, "選手の獲得");
            int item6 = 51;
            if (isJapanese()) {
                item6 = 50;
            }
            saveClip(graphics, 10);
            graphics.setColor(colorBrown);
            graphics.drawString("名前", 44, item6);
            if (isWideLayout()) {
                graphics.drawString("交渉費用", 142, item6);
            } else {
                graphics.drawString("交渉費用", 162, item6);
            }
            restoreClip(graphics);

            game.drawFrame(graphics, 16, 53, 223, 148);
            graphics.setColor(colorBrown);

            // Unlike mode 46 this list scrolls by scrollOffset and not by page, so cursorRow
            // and the touch ids carry absolute row indexes.
            for (int row = this.scrollOffset; row < this.listItems.size(); row++) {
                int rowOnPage = row - this.scrollOffset;
                if (rowOnPage >= 5) {
                    break;
                }
                FoodRecord entry = (FoodRecord) this.listItems.elementAt(row);
                Player player2 = game.players[entry.bonus];
                int top3 = 69 + (rowOnPage * 17);

                graphics.setColor(Graphics.rgb(196, 236, 169));
                graphics.fillRect(26, top3, 16, 16);

                graphics.setColor(Graphics.rgb(204, 204, 204));
                graphics.drawRect(26, top3, 15, 15);

                if (row == cursorRow) {
                    graphics.setColor(colorGold);
                    graphics.fillRect(42, top3, 175, 16);
                }
                ScreenInfo.addTouchArea(graphics, 11, 26, top3, 191, 16, 131072 | row, TouchOption.of(16).withBounds(30, 0, 0, 0));
                graphics.pushClip(26, top3, 13, 16);

                board.setDisplayWithDefaults(0, board.kitColor, player2.weight, 0, 1);
                board.drawHud(graphics, 34, top3 + 16 + 5);
                graphics.popClip();

                graphics.setColor(colorBrown);

                graphics.drawString(localizeReplace("<0> <1>", player2.name + "\t" + player2.nickname), 44, top3 + 2);

                // The cost is drawn orange when canAfford fails for it, and brown otherwise.
                if (game.canAfford(entry.durationA)) {
                    graphics.setColor(colorBrown);
                } else {
                    graphics.setColor(colorOrange);
                }
                graphics.drawString(formatMoney("万", (long) entry.durationA), 214, top3 + 2, 4);

                if (isWideLayout()) {
                    int pointX2 = 132;
                    int iconY = (top3 + 1) + 1;
                    int position = Player.bestPositionIndex(player2.ratings);
                    game.drawPanelFrames(graphics, pointX2, iconY, game.pack1Textures.sprites[47], game.pack1Textures.images[51], position);
                } else {
                    int pointX3 = 142;
                    int iconY = (top3 + 1) + 1;
                    int position2 = Player.bestPositionIndex(player2.ratings);
                    game.drawPanelFrames(graphics, pointX3, iconY, game.pack1Textures.sprites[47], game.pack1Textures.images[51], position2);
                }
                int sumY = 69 + (rowOnPage * 17);
                if (entry.isDone()) {
                    drawSprite(graphics, 6, (sumY + 2), frame);
                }
                if (row == cursorRow) {
                    ClipStack iconId2 = game.pack1Textures.sprites[60];
                    int cursorY = sumY + 9;
                    iconId2.draw(graphics, 18.0f, cursorY, game.pack1Textures.images);
                }

            }
            int scroll = scrollOffset;
            GameController.drawLabel(graphics, 225, 64, 96, listItems.size() - 1, 5);

            game.drawFrame(graphics, 16, 152, 223, 218);

            // cursorRow must be a valid index into the list; an empty list throws here.
            FoodRecord entry = (FoodRecord) listItems.elementAt(cursorRow);

            Player entryB4 = game.players[entry.bonus];

            graphics.setColor(Graphics.rgb(223, 248, 200));
            graphics.fillRect((26 - 6) + 0, 170, 111, 16);
            graphics.drawImage(game.pack1Textures.images[126], 27, 174);
            game.drawNumberAligned(graphics, 79, entryB4.condition, 54, 172, 2);
            int x4 = 80;
            if (isWideLayout()) {
                x4 = 72;
            }

            graphics.setColor(colorBlue);
            saveClip(graphics, 10);
            if (isWideLayout()) {
                graphics.drawString("人気", x4, 174);
            } else {
                graphics.drawString("人気", x4, 173);
            }

            restoreClip(graphics);
            graphics.setColor(colorBrown);
            if (isWideLayout()) {
                graphics.drawString("" + entryB4.points, x4 += 57, 173, 4);
            } else {
                graphics.drawString("" + entryB4.points, x4 += 45, 173, 4);
            }

            int pointX4 = 39;
            if (isWideLayout()) {
                pointX4 = 33;
            }
            graphics.setColor(colorBlue);
            graphics.drawString("気持", pointX4, 190);
            int posY = 89;
            if (isWideLayout()) {
                posY = 106;
            }
            int mood = entryB4.mood;
            // Only a full 100 gets the highlighted digit set.
            if (mood == 100) {
                game.drawNumberAligned(graphics, 35, mood, posY, 191, 4);
            } else {
                game.drawNumberAligned(graphics, 78, mood, posY, 191, 4);
            }
            game.drawPanelFrames(graphics, posY + 2, 191, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 1);


            graphics.setColor(Graphics.rgb(223, 248, 200));
            graphics.fillRect((26 - 6) + 0, 206, 111, 16);

            int pointX5 = 38;
            if (isWideLayout()) {
                pointX5 = 32;
            }

            drawCell(graphics, entryB4.age, pointX5 , 207);
            graphics.setColor(colorBrown);
            // age indexes categoryNames, so it must be in that array's range.
            String str = Player.categoryNames[entryB4.age];
            graphics.drawString(str, pointX5 += 20, 209);

            graphics.setColor(Graphics.rgb(214, 236, 244));
            graphics.drawRect(134, 168, 83, 14 * 4);

            int hg[] = new int[]{8, 11, 13, 9, 11};

            for (int i = 0; i < Player.styleNames.length; i++) {

                int top2 = 168 + i * 11;
                int hh = 12;
                if (i == Player.styleNames.length - 1) {
                    hh += 1;
                }

                graphics.setColor(Graphics.rgb(214, 236, 244));
                graphics.drawRect(134, top2, 30, hh-1);

                graphics.setColor(Graphics.rgb(255, 255, 223));
                graphics.fillRect(134+1, top2+1, 30-1, hh-2);

                game.drawPanelFrames(graphics, 149 - hg[i], top2 - 1, game.pack1Textures.sprites[75], game.pack1Textures.images[122], i);


                graphics.setColor(Graphics.rgb(108, 94, 86));

                graphics.drawRect(134 + 30 + 1, top2 + 1, 51, 10);

                graphics.setColor(Graphics.rgb(57, 57, 70));
                graphics.fillRect(134 + 30 + 1 + 1, top2 + 1 + 1, 50, 9);
                int stray = entryB4.ratings[i];
                stray = Player.mapRating(stray, 50);

                if (i == 0) {
                    graphics.setColor(Graphics.rgb(252, 54, 0));
                } else if (i == 1) {
                    graphics.setColor(Graphics.rgb(84, 188, 255));
                } else if (i == 2) {
                    graphics.setColor(Graphics.rgb(103, 255, 121));
                } else if (i == 3) {
                    graphics.setColor(Graphics.rgb(248, 248, 248));
                } else if (i == 4) {
                    graphics.setColor(Graphics.rgb(255, 251, 0));
                }

                graphics.fillRect(134 + 30 + 1 + 1, top2 + 1 + 1, stray, 9);

            }

            // fadeCounter counts down once per draw. At 0 the wide paging touch areas replace the
            // arrow buttons.
            if (fadeCounter > 0) {
                fadeCounter--;
            }
            if (fadeCounter == 0) {
                ScreenInfo.addTouchArea(graphics, 2, 90, 20, 70, 30, 0x1500c8, TouchOption.of(2));
                ScreenInfo.addTouchArea(graphics, 2, 90, 170, 70, 30, 0x1500c8, TouchOption.of(2));
            } else {
                TouchOption upOption = TouchOption.of(2);
                TouchOption downOption = TouchOption.of(2);
                ScreenInfo.drawArrow(graphics, 24, 120, 57, game.pack1Textures.sprites[24], 0, 17, upOption.withBounds(40, 40, 45, 0));
                ScreenInfo.drawArrow(graphics, 24, 120, 147, game.pack1Textures.sprites[24], 1, 19, downOption.withBounds(40, 40, -15, 60));
            }
        } else {
            paintPage(graphics);
        }
    }

    // Layout variant reported by the platform; several texts and icons shift with it.
    public static boolean isWideLayout() {
        return Platform.isAltLayout();
    }

	
	/**
	 * Paints the current page chosen by mode. Each branch draws a complete screen and registers its
	 * own touch areas, so anything new drawn here must also get its touch area in the same branch.
	 * Acts that have no branch go to drawPage.
	 */
	private void paintPage(Graphics graphics)
	{
		TextMetrics metrics = graphics.getFont();

		if (mode == 54)
		{
			game.drawCenteredMessage(graphics, 228, 176, "\u9078\u624b\u306e\u7372\u5f97");
			game.drawFrame(graphics, 12, 136, 227, 205);
			game.drawFrame(graphics, 97, 53, 227, 134);
			FoodRecord foodState = this.selectedFood;
			Player player = game.players[foodState.bonus];
			graphics.drawImage(game.pack10Textures.images[8], 19.0F, 73.0F);
			this.board.setDisplayWithDefaults(0, 0, player.weight, 0, 1);
			this.board.drawHud(graphics, 55, 128);
			// This local shadows the scrollOffset field. It only shifts the two panel frames and
			// the number apart by 6 px in the wide layout.
			int scrollOffset = isWideLayout() ? 6 : 0;
			if(isWideLayout())
				drawLabel(graphics, "", 53, 95, 70);
			else
				drawLabel(graphics, "", 53, 95, -1);
			GameController.drawPanelFrames(graphics, 25-scrollOffset, 90, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 0);
			GameController.drawPanelFrames(graphics, 72+scrollOffset, 90, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 1);
			int remaining = foodState.remaining;
			// A value of exactly 100 is drawn with digit bank 35 and a smaller x offset. All other
			// values use bank 78.
			if (remaining == 100)
				game.drawNumberAligned(graphics, 35, remaining, 70+scrollOffset, 90, 4);
			else
				game.drawNumberAligned(graphics, 78, remaining, 70+scrollOffset, 90, 4);
			graphics.drawImage(game.pack1Textures.images[126], 31.0F, 133.0F);
			game.drawNumberAligned(graphics, 79, player.condition, 59, 131, 2);
			graphics.setColor(Graphics.rgb(0xc5, 0xdc, 0xe0));
			graphics.drawRect(11.0F, 66.0F, 83.0F, 16.0F);
			graphics.setColor(Graphics.rgb(0xfd, 0xff, 0xff));
			graphics.fillRect(12.0F, 67.0F, 82.0F, 15.0F);
			graphics.setColor(colorBlue);
			// Every saveClip is paired with restoreClip before the next drawing step. Without the
			// restore, later text would be clipped to the label area.
			this.saveClip(graphics, 0xA);
			if(isWideLayout())
				graphics.drawString("\u7d66\u6599", 15.0F, 70.0F);
			else
				graphics.drawString("\u7d66\u6599", 15.0F, 69.0F);
			this.restoreClip(graphics);
			graphics.setColor(colorBrown);
			graphics.drawString(this.formatMoney("\u4e07", player.rollPerformance()), 91.0F, 69.0F, 4);
			for (int posIndex = 0; posIndex < 4; posIndex++)
			{
				graphics.drawImage(game.pack1Textures.images[123], 100 + posIndex * 31, 66.0F);
				graphics.setColor(colorBrown);
				this.saveClip(graphics, 8);
				if(isWideLayout())
					graphics.drawString(Player.positionNames[posIndex], 100 + posIndex * 31 + 4, 72.0F); 
				else
					graphics.drawString(Player.positionNames[posIndex], 100 + posIndex * 31 + 4, 70.0F);
				this.restoreClip(graphics);
				int value = Player.categoryFor(posIndex, player);
				GameController.drawPanelFrames(graphics, 100 + posIndex * 31 + 23, 81, game.pack1Textures.sprites[65], game.pack1Textures.images[75], value);
			}
			graphics.setColor(Graphics.rgb(214, 236, 244));
			graphics.drawRect(120.0F, 85.0F, 83.0F, 56.0F);
			int[] offsets = new int[] { 8, 11, 13, 9, 11 };
			// one rating bar per style
			for (int i = 0; i < Player.styleNames.length; i++)
			{
				// Rows are 11 px apart but 12 px tall, so neighbouring borders share a line. The
				// last row is 13 px tall so that it closes on the outer box edge at y 141.
				int y = 85 + i * 11;
				int height = 12;
				if (i == Player.styleNames.length - 1)
					height = 13;
				graphics.setColor(Graphics.rgb(214, 236, 244));
				graphics.drawRect(120.0F, y, 30.0F, height - 1);
				graphics.setColor(Graphics.rgb(255, 255, 223));
				graphics.fillRect(121.0F, y + 1, 29.0F, height - 2);
				GameController.drawPanelFrames(graphics, 135 - offsets[i], y - 1, game.pack1Textures.sprites[75], game.pack1Textures.images[122], i);
				graphics.setColor(Graphics.rgb(108, 94, 86));
				graphics.drawRect(151.0F, y + 1, 51.0F, 10.0F);
				graphics.setColor(Graphics.rgb(57, 57, 70));
				graphics.fillRect(152.0F, y + 1 + 1, 50.0F, 9.0F);
				// Rating is scaled to 0 to 50 px to match the 50 px dark bar area that starts at x
				// 152.
				int barLen = Player.mapRating(player.ratings[i], 50);
				if(i == 0)
					graphics.setColor(Graphics.rgb(252,54,0));
				else if(i == 1)
					graphics.setColor(Graphics.rgb(84,188,255));
				else if(i == 2)
					graphics.setColor(Graphics.rgb(103,255,121));
				else if(i == 3)
					graphics.setColor(Graphics.rgb(248,248,248));
				else if(i == 4)
					graphics.setColor(Graphics.rgb(255,251,0));
					
				graphics.fillRect(152.0F, y + 2, barLen, 9.0F);
			}
			graphics.setColor(colorBrown);
			if(isJapanese())
				graphics.drawString(this.localizeReplace("<0><1>さんの交渉に向かいます", player.name + "\t" + player.nickname), 120.0F, 157.0F, 2); 
			else
				graphics.drawString(this.localizeReplace("<0><1>さんの交渉に向かいます", player.name + "\t " + player.nickname), 120.0F, 157.0F, 2); 
			String payment = this.formatMoney("\u4e07", foodState.durationA);
			// The fee is wrapped in the warning colour when the player cannot cover it. The
			// rich-string tags are parsed by drawRichString.
			if (!this.game.canAfford(foodState.durationA))
				payment = "<co=FF6419>" + payment + "</co>";
			graphics.drawRichString(this.localizeReplace("<co=4B8FFF>費用</co> <0>", payment), 120.0F, 177.0F, 2);
			if (this.cursorRow == 0)
			{
				this.drawCaption(graphics, "いざ出陣", 80, 193, true, true);
				this.drawCaption(graphics, "考え直す", 160, 193, false, false);
			}
			else if (this.cursorRow == 1)
			{
				this.drawCaption(graphics, "いざ出陣", 80, 193, false, false);
				this.drawCaption(graphics, "考え直す", 160, 193, true, true);
			}
			for (int idx = 0; idx < 2; idx++)
			{
				// The low bits carry the button index, 0 or 1. The 0x20000 prefix marks these
				// areas apart from other tags in use on this form.
				ScreenInfo.addTouchArea(graphics, 3, hitBoxes[idx][0] + (idx * 90 + 46), hitBoxes[idx][1] + 193, hitBoxes[idx][2] + 58, hitBoxes[idx][3] + 16, 0x20000 | idx);
			}
		}
		else if (this.mode == 55)
		{
			game.drawCenteredMessage(graphics, 228, 176, "\u9078\u624b\u7372\u5f97\u4ea4\u6e09");
			game.drawFrame(graphics, 12, 136, 227, 205);
			FoodRecord bonusState = selectedFood;
			Player player = this.game.players[bonusState.bonus];
			graphics.drawImage(game.pack10Textures.images[7], 30.0F, 64.0F);
			graphics.drawImage(game.pack10Textures.images[8], 16.0F, 70.0F);
			drawTile(graphics, 0xac, 0, 0, this.frame, 42, 133);
			drawTile(graphics, 0xab, 0, 0, this.frame, 60, 133);
			// Frame counts are shifted so that 0 is the start of negotiation, and they are
			// measured against the 104-frame span. The same pair of arguments is used for
			// tierValue and pickResult, so all three stay in step.
			int[] stageInfo = BoardLayout.pickSlot(this.frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]);
			if (stageInfo[0] == 1)
			{
				String text = BoardLayout.dialogTexts[stageInfo[1]][stageInfo[2]];
				this.saveClip(graphics, 0xA);
				drawBadge(graphics, text, 49, 94, graphics.getFont().stringWidth(text), colorBlue);
				this.restoreClip(graphics);
			}
			graphics.drawImage(game.pack10Textures.images[8], 155.0F, 70.0F);
			this.board.setDisplayWithDefaults(0, 0, player.weight, 0, 2);
			this.board.drawHud(graphics, 190, 133);
			int stage = BoardLayout.tierValue(this.frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]);
			if (isJapanese())
			{
				drawLabel(graphics, "", 189, 94, -1);
				GameController.drawPanelFrames(graphics, 151+8, 89, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 0);
				GameController.drawPanelFrames(graphics, 202+8, 89, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 1);
				game.drawNumberAligned(graphics, 78, stage, 200+8, 89, 4);
			}
			else if (isWideLayout())
			{
				drawLabel(graphics, "", 189, 94, 70);
				GameController.drawPanelFrames(graphics, 153, 89, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 0);
				GameController.drawPanelFrames(graphics, 216, 89, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 1);
				game.drawNumberAligned(graphics, 78, stage, 214, 89, 4);
			}
			int[] adjust = BoardLayout.pickResult(this.frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]);
			if (adjust[0] > 0)
			{
				int resBank = 78;
				int curY = 0;
				int frameId = 0x69;
				if (adjust[0] == 2)
				{
					resBank = 35;
					// bounce up and down every four frames
					curY = -2 * ((this.frame % 8) / 4);
					frameId = 0x67;
				}
				// Rough width of the number in the digit font, taken as 8/6 of the text width plus
				// 10 px of padding. For example, a 12 px wide number gives 16 + 10 = 26, which
				// places the icon at x 182.
				int textWidth = graphics.getFont().stringWidth("" + adjust[1]) * 8 / 6 + 8 + 2;
				game.drawNumberAligned(graphics, resBank, adjust[1], 200+8, 70 + curY, 4);
				GameController.drawPanelFrames(graphics, 200 - textWidth+8, 70 + curY, game.pack1Textures.sprites[resBank], game.pack1Textures.images[frameId], 0xe);
			}
			if (this.frame < STAGE_THRESHOLDS[1])
			{
				graphics.setColor(colorBrown);
				graphics.drawString(this.localizeReplace("<0>と交渉中", player.name), 120.0F, 153.0F, 2);
			}
			else
			{
				// Clip height grows from 0 to 12 px between frames 119 and 131, so the result line
				// is revealed from the top down. Because the last argument is true the value stays
				// at 12 after that.
				int period = Geometry.interpolate(this.frame, STAGE_THRESHOLDS[2], STAGE_THRESHOLDS[3], 0, 12, true);
				graphics.pushClip(0.0F, 153.0F, 240.0F, period);
				String str = BoardLayout.ratingLabel(BoardLayout.statTotals[3]);
				if (BoardLayout.statTotals[3] < 100)
					graphics.setColor(colorBrown);
				else
					graphics.setColor(colorBlue);
				graphics.drawString(str, 120.0F, 153.0F, 2);
				graphics.popClip();
			}
			// negotiation progress bar
			int barWidth = Geometry.interpolate(this.frame, STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1], 0, 156, true);
			graphics.setColor(Graphics.rgb(0, 0, 0));
			graphics.fillRect(41.0F, 170.0F, 158.0F, 10.0F);
			graphics.setColor(Graphics.rgb(115, 175, 188));
			graphics.drawRect(41.0F, 170.0F, 157.0F, 9.0F);
			graphics.setColor(Graphics.rgb(0, 0xfe, 0));
			graphics.fillRect(42.0F, 171.0F, barWidth, 8.0F);
			graphics.pushClip(0.0F, 186.0F, 240.0F, 20.0F);
			for (int resId = 0; resId < BoardLayout.flagRolls.length; resId++)
			{
				int condition = BoardLayout.flagRolls[resId];
				// Each flag drops at its percentage of the negotiation span, starting 5 frames
				// early. For example, 50% gives 104 * 50 / 100 + 5 - 5 = 52. From there dropY
				// moves from -20 to 0 over 10 frames, and the clip above hides the flag while it
				// is still above the row.
				int frameMid = (STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) * BoardLayout.basePercents[resId] / 100 + STAGE_THRESHOLDS[0] - 5;
				int dropY = Geometry.interpolate(this.frame - frameMid, 0, 10, -0x14, 0, true);
				GameController.drawPanelFrames(graphics, 70 + resId * 50, 206 + dropY, game.pack1Textures.sprites[0x61], game.pack1Textures.images[0xaf], condition);
			}
			graphics.popClip();
			ScreenInfo.setKeyMode();
		}
		else if (mode == 56)
		{
			game.drawCenteredMessage(graphics, 228, 176, "イベント");
			game.drawFrame(graphics, 12, 136, 227, 205);
			int personIdx = selectedFood.bonus;
			Player player = game.players[personIdx];
			graphics.drawImage(game.pack10Textures.images[9], 30.0F, 64.0F);
			board.setDisplayWithDefaults(0xf, board.kitColor, player.weight, 0, 1);
			board.drawHud(graphics, 120, 123);
			graphics.drawRegion(game.pack10Textures.images[9], 111.0F, 120.0F, 81, 56, 20, 7);
			// Clip grows 1 px per frame for 50 frames, uncovering the announcement line and then
			// the fame line.
			int period = Geometry.interpolate(this.frame, 0, 50, 0, 50, true);
			graphics.pushClip(0.0F, 157.0F, 240.0F, period);
			graphics.setColor(Graphics.rgb(0, 0x72, 0xff));
			if(isJapanese())
				graphics.drawString(this.localizeReplace("<0><1>さんの獲得を発表!!", player.name + "\t" + player.nickname), 120.0F, 166.0F, 2); 
			else
				graphics.drawString(this.localizeReplace("<0><1>さんの獲得を発表!!", player.name + "\t " + player.nickname), 120.0F, 166.0F, 2); 
			graphics.setColor(colorBrown);
			graphics.drawString(this.localizeFormat("知名度が<0>ｱｯﾌﾟしました!", selectedFood.durationB), 120.0F, 187.0F, 2);
			graphics.popClip();
			ScreenInfo.setKeyMode();
		}
		else if (mode == 57)
		{
			graphics.setColor(Graphics.rgb(0, 0, 0));
			graphics.fillRect(90.0F, 24.0F, 60.0F, 192.0F);
			graphics.setColor(Graphics.rgb(0xff, 0xff, 0xff));
			int[][] islandInfo = game.formations[this.board.cursors[1]].grid;
			for (int i = 0; i < islandInfo.length; i++)
			{
				graphics.drawString(islandInfo[i][0] + ", " + islandInfo[i][1], 120.0F, 29 + i * 17, 2);
			}
		}
		else if (mode == 58)
		{
			this.game.drawCenteredMessage(graphics, 228, 204, "カップ戦");
			this.game.drawFrame(graphics, 15, 55, 225, 201);
			graphics.setColor(colorBlue);
			graphics.drawString("大会の名前", 36.0F, 51.0F);
			if(isWideLayout()){
				graphics.drawString("ﾗﾝｸ", 135.0F, 51.0F);
				graphics.drawString("費用", 187.0F, 51.0F);
			}
			else{
				graphics.drawString("ﾗﾝｸ", 133.0F, 51.0F);
				graphics.drawString("費用", 183.0F, 51.0F);
			}
			// Shows a window of at most 6 rows starting at scrollOffset, with a 23 px pitch.
			// slotIdx is the on-screen row and index is the list position.
			int index = scrollOffset;
			for (; index < this.listItems.size(); index++)
			{
				int slotIdx = index - scrollOffset;
				if (slotIdx >= 6)
					break;
				Stage2 info = (Stage2)this.listItems.elementAt(index);
				int curY = slotIdx * 23 + 69;
				int value = info.level;
				GameController.drawPanelFrames(graphics, 17, curY + 3, game.pack1Textures.sprites[95], game.pack1Textures.images[97], value);
				if (index == this.cursorRow)
				{
					graphics.setColor(colorGold);
					graphics.fillRect(34.0F, curY + 4, 188.0F, 16.0F);
					this.game.pack1Textures.sprites[60].draw(graphics, 13.0F, (float)(curY + 4 + 9), this.game.pack1Textures.images);
				}
				// The tag carries the absolute list index, not the row within the window, so a tap
				// selects the right entry after scrolling.
				ScreenInfo.addTouchArea(graphics, 11, 10, curY + 4, 236, 16, 0x20000 | index);
				graphics.setColor(colorBrown);
				this.saveClip(graphics, 0xa);
				graphics.drawString(info.name, 36.0F, (float)(curY + 4 + 2));
				this.restoreClip(graphics);
				if(isWideLayout())
					GameController.drawPanelFrames(graphics, 146, curY + 15 + 3, game.pack1Textures.sprites[65], game.pack1Textures.images[75], info.rewardCount);
				else
					GameController.drawPanelFrames(graphics, 145-3, curY + 15 + 3, game.pack1Textures.sprites[65], game.pack1Textures.images[75], info.rewardCount);
				// unaffordable entry fees use the warning digits
				if (!this.game.canAfford(info.duration) && info.duration != 0)
				{
					if(isJapanese()){
						game.drawNumberWithAlign(graphics, 91, info.duration, 198, curY + 4 + 3, 0, 4);
						GameController.drawPanelFrames(graphics, 200-1, curY + 4 + 3, game.pack1Textures.sprites[91], game.pack1Textures.images[109], 13);
					}else{
						game.drawNumber(graphics, 91, info.duration, 217+1, curY + 4 + 3);
					}
				}
				else{
					if(isJapanese()){
						game.drawNumberWithAlign(graphics, 78, info.duration, 198, curY + 4 + 3, 0, 4);
						GameController.drawPanelFrames(graphics, 200-1, curY + 4 + 3, game.pack1Textures.sprites[78], game.pack1Textures.images[105], 13);
					}else{
						game.drawNumber(graphics, 78, info.duration, 217+1, curY + 4 + 3);
					}
				}
			}
			graphics.setColor(colorBlue);
			graphics.drawString("参加する大会を選んでください", 120.0F, 216.0F, 2);
			// The scroll bar is sized by the last item index and a 6-row page, matching the window
			// above.
			GameController.drawLabel(graphics, 227, 66, 146, this.listItems.size() - 1, 6); 
		}
		else if (mode == 59)
		{
			this.game.drawCenteredMessage(graphics, 228, 204, "カップ戦");
			this.game.drawFrame(graphics, 15, 55, 225, 201);
			Stage2 stageInfo = selectedCup;
			if (this.scrollOffset == 0)
			{
				if(isJapanese()){
					GameController.drawPanelFrames(graphics, 60, 47, game.pack1Textures.sprites[95], game.pack1Textures.images[97], stageInfo.level);
					graphics.setColor(colorBlue);
					graphics.drawString(stageInfo.name, 120.0F, 51.0F, 2);
					GameController.drawPanelFrames(graphics, 172, 63, game.pack1Textures.sprites[65], game.pack1Textures.images[75], stageInfo.rewardCount);
				}else{
					// center the level icon, name and rank around the middle of the screen
					int totalWidth = 0;

					// Fixed widths for the level icon, the gap and the rank icon, plus the name
					// width. For example, a 60 px name gives 41 + 60 = 101, so the level icon
					// starts at x 70 and the rank icon at x 160.
					totalWidth += 26 + 5 + 10;
					totalWidth += metrics.stringWidth(stageInfo.name);

					int startX = 120 - totalWidth / 2;

					GameController.drawPanelFrames(graphics, startX, 47, game.pack1Textures.sprites[95], game.pack1Textures.images[97], stageInfo.level);
					graphics.setColor(colorBlue);
					graphics.drawString(stageInfo.name, 120.0F, 51.0F, 2);
					startX = 120 + totalWidth / 2 - 10;
					GameController.drawPanelFrames(graphics, startX, 63, game.pack1Textures.sprites[65], game.pack1Textures.images[75], stageInfo.rewardCount);

				}
			}
			else
			{
				graphics.setColor(colorBlue);
				graphics.drawString("参戦チーム一覧", 120.0F, 51.0F, 2);
			}
			if (this.scrollOffset == 0)
			{
				this.game.drawFrame(graphics, 20, 138, 221, 180);
				int xWithoutJapan=47;
				if(!isWideLayout())
					xWithoutJapan=57;
				graphics.setColor(colorBlue);
				graphics.drawString("優勝賞金", xWithoutJapan, 82.0F);
				if(isJapanese()){
					game.drawNumberWithAlign(graphics, 35, stageInfo.minScore, 172, 83, 0, 4);
					GameController.drawPanelFrames(graphics, 172+1, 83, game.pack1Textures.sprites[35], game.pack1Textures.images[103], 13);
				}else
					game.drawNumber(graphics, 35, stageInfo.minScore, 194, 83);
				String[] rows = { "難度", "費用", "対戦", "日程" };
				for (int i = 0; i < 4; i++)
				{
					// 2 x 2 grid, where i / 2 picks the column and i % 2 picks the row. i = 3 is
					// drawn at x 121, y 127.
					int rulex = i / 2 * (96 + 1) + 24;
					int ruley = i % 2 * 19 + 108;
					graphics.setColor(Graphics.rgb(0xde, 0xea, 0xe1));
					graphics.drawRect(rulex, ruley, 96.0F, 19.0F);
					graphics.setColor(Graphics.rgb(0x97, 0x97, 0x97));
					this.saveClip(graphics, 0xa);
					if(isWideLayout())
						graphics.drawString(rows[i], rulex + 8-4, ruley + 5+1);
					else
						graphics.drawString(rows[i], rulex + 8, ruley + 5);
					this.restoreClip(graphics);
					if (i == 0)
					{
						if(isWideLayout())
							GameController.drawPanelFrames(graphics, rulex + 75, ruley + 17, game.pack1Textures.sprites[65], game.pack1Textures.images[75], stageInfo.rewardCount);
						else
							GameController.drawPanelFrames(graphics, rulex + 62, ruley + 17, game.pack1Textures.sprites[65], game.pack1Textures.images[75], stageInfo.rewardCount);
					}
					else if (i == 1)
					{
						graphics.setColor(colorBrown);
						String moneyStr = this.formatMoney("\u4e07", stageInfo.duration);
						graphics.drawString(moneyStr, rulex + 93, ruley + 5, 4);
					}
					else if (i == 2)
					{
						this.saveClip(graphics, 6);
						graphics.setColor(colorBrown);
						if(isWideLayout())
							graphics.drawString("全", rulex + 38-5, ruley + 4+6);
						else{
							graphics.drawString("全", rulex + 38, ruley + 4);
							graphics.drawString("試合", rulex + 38+28, ruley + 4);
						}
						this.restoreClip(graphics);
						if(isWideLayout())
							game.drawNumberAligned(graphics, 35, stageInfo.slots.length, rulex + 64-5 + 28, ruley + 5, 4);
						else
							game.drawNumberAligned(graphics, 35, stageInfo.slots.length, rulex + 64, ruley + 5, 4);

					}
					else if (i == 3)
					{
						this.saveClip(graphics, 0xa);
						graphics.setColor(colorBrown);
						if(isWideLayout()){
							graphics.drawString("週後", rulex + 68-12-6, ruley + 5+6-4);
							game.drawNumberAligned(graphics, 35, stageInfo.stageIndex, rulex + 64+2+6, ruley + 6, 4);
						}
						else{
							graphics.drawString("週後", rulex + 68, ruley + 5);
							game.drawNumberAligned(graphics, 35, stageInfo.stageIndex, rulex + 66, ruley + 6, 4);
						}
						this.restoreClip(graphics);
					}
				}
				dialog.draw(graphics, 24.0F, 155.0F, 0);
				drawTile(graphics, 0xac, 0, 0, this.frame, 32, 209);
				drawTile(graphics, 0xab, 0, 1, this.frame, 209, 209);
				if (stageInfo.level == 4)
				{
					graphics.setColor(colorBlue);
					graphics.drawString("制覇済み", 120.0F, 195.0F, 2);
				}
				else
				{
					graphics.setColor(colorGray);
					graphics.drawString("未制覇", 120.0F, 195.0F, 2);
				}
			}
			else
			{
				// two-column list of the participating teams
				for (int idx = 0; idx < 16; idx++)
				{
					// 16 cells in two columns of 8 rows, 101 px apart horizontally and 16 px apart
					// vertically.
					int cellX = idx % 2 * 101 + 19;
					int cellY = idx / 2 * 16 + 74;
					graphics.setColor(Graphics.rgb(199, 223, 148));
					graphics.drawRect(cellX, cellY, 74.0F, 16.0F);
					graphics.drawRect(cellX + 75, cellY, 26.0F, 16.0F);
					// Cells beyond the team count keep their border and stay empty.
					if (idx < stageInfo.slots.length)
					{
						int slotId = stageInfo.slots[idx];
						Member member = game.teams[slotId];
						graphics.setColor(colorBrown);
						this.saveClip(graphics, 0xb);
						if(isJapanese())
							graphics.drawString(this.localize(member.displayName), cellX + 8, cellY + 3);
						else
							graphics.drawString(this.localize(member.displayName), cellX + 8-1, cellY + 3);
						this.restoreClip(graphics);
						// bandIndex is shown plus one, so the first band reads as 1.
						game.drawNumberAligned(graphics, 35, BoardLayout.bandIndex(member.score) + 1, cellX + 89, cellY + 4, 2);
					}
				}
				graphics.drawImage(game.pack1Textures.images[57], 100.0F, 65.0F);
				graphics.drawImage(game.pack1Textures.images[57], 200+1, 65.0F);
			}
			if (this.pageIndex == 0)
			{
				this.drawCaption(graphics, "参戦する", 80, 214, true, true);
				this.drawCaption(graphics, "考え直す", 160, 214, false, false);
			}
			else if (this.pageIndex == 1)
			{
				this.drawCaption(graphics, "参戦する", 80, 214, false, false);
				this.drawCaption(graphics, "考え直す", 160, 214, true, true);
			}
			for (int idx = 0; idx < 2; idx++)
			{
				// This uses a different tag prefix from the other confirm rows, so taps on this
				// page are told apart from them.
				ScreenInfo.addTouchArea(graphics, 3, hitBoxes[idx][0] + (idx * 90 + 46), hitBoxes[idx][1] + 214, hitBoxes[idx][2] + 58, hitBoxes[idx][3] + 16, 0x140000 | idx);
			}
			// Fixed page count of two, the detail view and the team list, toggled through
			// scrollOffset.
			GameController.drawLabel(graphics, 228, 66, 147, 1, 1);
		}
		else if (mode == 60 || mode == 61)
		{
			if (mode == 60)
				this.game.drawCenteredMessage(graphics, 228, 204, "施設の強化");
			else
				this.game.drawCenteredMessage(graphics, 228, 204, "施設の建設");
			int oldPos = 50;
			if(isWideLayout())
				oldPos = 51;
			this.saveClip(graphics, 10);
			graphics.setColor(colorBlue);
			graphics.setColor(colorBlue);
			graphics.drawString("建設できる建物", 21.0F, (float)oldPos);
			if (mode == 60)
			{
				graphics.drawString("強化費用", 220.0F, (float)oldPos, 4);
			}
			else
			{
				graphics.drawString("建設費用", 220.0F, (float)oldPos, 4);
			}
			this.restoreClip(graphics);
			ImageBuffer imgArrow = game.pack1Textures.images[126];
			graphics.drawImage(imgArrow, 131.0F, (float)(oldPos + 1));
			game.drawFrame(graphics, 15, 53, 224, 162);
			graphics.setColor(colorBrown);
			int index = scrollOffset;
			for (; index < listItems.size(); index++)
			{
				int li = index - scrollOffset;
				if (li >= 6)
					break;
				// Same 6-row window as the cup list, with a 17 px pitch.
				int rowY = li * 17 + 68;
				PetRecord pet = (PetRecord)listItems.elementAt(index);
				drawIcon(graphics, pet.rank, rowY);
				if (index == cursorRow)
				{
					graphics.setColor(colorGold);
					graphics.fillRect(41.0F, rowY, 179.0F, 16.0F);
				}
				// Tag carries the absolute list index, as in the cup list.
				ScreenInfo.addTouchArea(graphics, 11, 25, rowY, 196, 16, 0x20000 | index, TouchOption.of(16).withBounds(30, 0, 0, 0));
				if (pet.isReady())
					drawSprite(graphics, 17, rowY + 2, this.frame);
				graphics.setColor(colorBrown);
				graphics.drawString(pet.name, 42.0F, (float)(rowY + 2));
				if (mode == 60)
				{
					if (pet.mode == 2)
					{
						// upgrade in progress: show completion percentage
						graphics.setColor(colorBrown);
						this.saveClip(graphics, 0xA);
						if(isWideLayout())
							graphics.drawString("強化中", 139.0F, (float)(rowY + 2+1));
						else
							graphics.drawString("強化中", 139.0F, (float)(rowY + 2));
						this.restoreClip(graphics);
						// tickCount 0 to 200 maps to 0 to 100 percent, clamped. For example, 50
						// ticks shows 25.
						int percent = Geometry.interpolate(pet.tickCount, 0, 200, 0, 100, true);
						if(isWideLayout()){
							game.drawNumberAligned(graphics, 35, percent, 207, rowY + 3, 4);
							GameController.drawPanelFrames(graphics, 208, (rowY+2) + 1, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 1);
						}
						else{
							game.drawNumberAligned(graphics, 35, percent, 199, rowY + 3, 4);
							GameController.drawPanelFrames(graphics, 200, (rowY+2) + 1, game.pack1Textures.sprites[90], game.pack1Textures.images[131], 1);
						}
					}
					else
					{
						game.drawNumberAligned(graphics, 79, pet.level, 139, rowY + 4 - 2, 2);
						if (!pet.isMaxed())
						{
							if (this.game.canAfford(pet.widthP))
							{
								if(isJapanese()){
									game.drawNumberWithAlign(graphics, 78, pet.widthP, 206, rowY + 3, 0, 4);
									GameController.drawPanelFrames(graphics, 207, rowY + 3, game.pack1Textures.sprites[78], game.pack1Textures.images[105], 17);
								}
								else
									game.drawNumber(graphics, 78, pet.widthP, 217-1, rowY + 3);
							}
							else
							{
								if(isJapanese()){
									game.drawNumberWithAlign(graphics, 91, pet.widthP, 206, rowY + 3, 0, 4);
									GameController.drawPanelFrames(graphics, 207, rowY + 3, game.pack1Textures.sprites[91], game.pack1Textures.images[109], 17);
								}
								else
									game.drawNumber(graphics, 91, pet.widthP, 217-1, rowY + 3);
							}
						}
					}
				}
				else
				{
					game.drawNumberAligned(graphics, 79, pet.level, 139, rowY + 4 - 2, 2);
					if (this.game.canAfford(pet.costO))
					{
						if(isJapanese()){
							game.drawNumberWithAlign(graphics, 78, pet.costO, 206, rowY + 3, 0, 4);
							GameController.drawPanelFrames(graphics, 207, rowY + 3, game.pack1Textures.sprites[78], game.pack1Textures.images[105], 17);
						}
						else{
							game.drawNumber(graphics, 78, pet.costO, 217-1, rowY + 3);
						}
					}
					else
					{
						if(isJapanese()){
							game.drawNumberWithAlign(graphics, 91, pet.costO, 206, rowY + 3, 0, 4);
							GameController.drawPanelFrames(graphics, 207, rowY + 3, game.pack1Textures.sprites[91], game.pack1Textures.images[109], 17);
						}else
							game.drawNumber(graphics, 91, pet.costO, 217-1, rowY + 3);
					}
				}
				if (index == cursorRow)
					this.game.pack1Textures.sprites[60].draw(graphics, 18.0F, (float)(rowY + 9), this.game.pack1Textures.images);
			}
			GameController.drawLabel(graphics, 226, 64, 110, this.listItems.size() - 1, 6);
			game.drawFrame(graphics, 15, 168, 224, 214);
			// Reads the selected entry directly, so cursorRow must be a valid index into a
			// non-empty list. Otherwise elementAt throws.
			PetRecord pet = (PetRecord)this.listItems.elementAt(cursorRow);
			if (!pet.isSpecial())
			{
				graphics.setColor(colorBlue);
				this.saveClip(graphics, 0xa);
				if(isWideLayout()){
					graphics.drawString("選手への影響", 24.0F, (float)(186 + 5));
					graphics.drawString("一回の使用料", 24.0F, (float)(186 + 5 + 16));
				}else{
					graphics.drawString("選手への影響", 24.0F, (float)(186 + 5 -1));
					graphics.drawString("一回の使用料", 24.0F, (float)(186 + 5 + 16 -1));
				}
				this.restoreClip(graphics);
				graphics.setColor(colorBrown);
				// The second pairT value selects the effect label through bandOf.
				int band = PetRecord.bandOf(pet.pairT[1]);
				if(isWideLayout()){
					graphics.drawString(PetRecord.levelLabels[band], 136.0F, 190.0F, 4);
					graphics.drawString(this.formatMoney("\u4e07", pet.valueR), 136.0F, 206.0F, 4);
				}else{
					graphics.drawString(PetRecord.levelLabels[band], 120.0F, 190.0F, 2);
					graphics.drawString(this.formatMoney("\u4e07", pet.valueR), 120.0F + 12, 206.0F, 4);
				}
				graphics.setColor(Graphics.rgb(0xff, 0xe5, 0x95));
				graphics.drawRect(141.0F, 182.0F, 79.0F, 39.0F);
				graphics.setColor(Graphics.rgb(0xfd, 0xfc, 0xca));
				graphics.fillRect(142.0F, 183.0F, 78.0F, 38.0F);
				graphics.drawImage(game.pack1Textures.images[170], 153.0F, 174.0F);
				for (int i = 0; i < 4; i++)
				{
					int iconX = i / 2 * (25 + 12) + 146;
					int iconY = i % 2 * 18 + 186;
					GameController.drawPanelFrames(graphics, iconX, iconY, this.game.pack1Textures.sprites[83], this.game.pack1Textures.images[94], i);
					this.game.drawNumberAligned(graphics, 78, pet.slotWeights[i], iconX + 26, iconY + 3, 2);
				}
			}
			else
			{
				this.dialog.draw(graphics, 25.0F, 185.0F, 0);
			}
			// fadeCounter counts down once per paint. While it is above zero the animated arrow
			// sprites are shown; at zero they are replaced by plain touch areas at the same top
			// and bottom positions.
			if (this.fadeCounter > 0)
				--this.fadeCounter;
			if(this.fadeCounter == 0)
			{
				int x1 = 90;
				ScreenInfo.addTouchArea(graphics, 2, x1, 20, 70, 30, 0x1500C8, TouchOption.of(2));
				ScreenInfo.addTouchArea(graphics, 2, x1, 184, 70, 30, 0x1500C8, TouchOption.of(2));
			}
			else
			{
				int x1 = 120;
				TouchOption upEffect = TouchOption.of(2);
				TouchOption downEffect = TouchOption.of(2);
				ScreenInfo.drawArrow(graphics, 24, x1, 57, this.game.pack1Textures.sprites[24], 0, 17, upEffect.withBounds(40, 40, 45, 0));
				ScreenInfo.drawArrow(graphics, 24, x1, 161, this.game.pack1Textures.sprites[24], 1, 19, downEffect.withBounds(40, 40, -15, 60));
			}
		}
		else if (mode ==62 || mode == 63)
		{
			game.drawCenteredMessage(graphics, 228, 176, "確認");
			game.drawFrame(graphics, 12, 69, 230, 188);
			PetRecord pet = game.tenants[selectedIndex];
			graphics.drawImage(game.pack1Textures.images[126], 17.0F, 66.0F);
			game.drawNumberAligned(graphics, 79, pet.level, 41, 64, 2);
			graphics.setColor(colorBrown);
			graphics.drawString(pet.name, 52.0F, 65.0F);
			if (!pet.isSpecial())
			{
				graphics.setColor(colorBlue);
				this.saveClip(graphics, 0xA);
				if(isWideLayout())
					graphics.drawString("\u7dad\u6301\u8cbb", 149, 65+1);
				else
					graphics.drawString("\u7dad\u6301\u8cbb", 149, 65);
				this.restoreClip(graphics);
				graphics.setColor(colorBrown);
				graphics.drawString(this.formatMoney("\u4e07", pet.costN), 225.0F, 65.0F, 4);
			}
			graphics.setColor(Graphics.rgb(0xb5, 0xdb, 0xa6));
			graphics.drawRect(59.0F, 83.0F, 121.0F, 75.0F);
			graphics.setColor(Graphics.rgb(0xdb, 0xf9, 0xcf));
			graphics.fillRect(60.0F, 84.0F, 120.0F, 74.0F);
			graphics.pushClip(59.0F, 83.0F, 122.0F, 76.0F);
			if (!pet.isSpecial())
			{
				for (int i = 0; i < 4; i++)
				{
					// Places the four icons in a diamond: (90, 99), (60, 114), (120, 114) and (90,
					// 129).
					int iconX = i / 2 * 30 + 90 - i % 2 * 30;
					int baseY = i / 2 * 15 + 99;
					int iconY = i % 2 * 15 + baseY;
					Reward reward;
					
					if (pet != null)
					{
						reward = game.mainMapChips[pet.statA[i]];
					}
					else
					{
						reward = game.mainMapChips[Level.flagTile128.id + i];
					}
					GameController.drawPanelFrames(graphics, iconX, iconY, this.game.cardSheet.sprites[reward.level], this.game.cardSheet.images[reward.cost], 0);
				}
			}
			else if (pet.id == PetRecord.restIndex)
			{
				Member item = this.game.teams[0];
				// The icon and image indices move by 2 unless the member's level is 1.
				int levelOffset = item.level == 1 ? 0 : 2;
				GameController.drawPanelFrames(graphics, 120, 140, game.pack1Textures.sprites[levelOffset + 0x65], game.pack1Textures.images[levelOffset + 0xb9], 0);
			}
			else if (pet.id == PetRecord.foodIndex || pet.id == PetRecord.playIndex)
			{
				graphics.drawRegion(game.pack1Textures.images[162], 59.0F, 89.0F, 0, 16, 122, 64);
				graphics.setColor(Graphics.rgb(0x90, 0xa5, 0xa3));
				graphics.drawRect(59.0F, 89.0F, 121.0F, 63.0F);
			}
			graphics.popClip();
			
			if (mode == 62)
			{
				// count buildings of this kind already on the grounds
				int builtCount = 0;
				// Counts grounds slots whose kind matches this building, for the built-count
				// message.
				for (int i = 0; i < this.board.slots.length; i++)
				{
					if (this.board.slots[i].buildingIndex == pet.id)
						builtCount++;
				}
				if (builtCount == 0)
				{
					graphics.setColor(colorBlue);
					graphics.drawString("敷地内にまだありません", 120.0F, 164.0F, 2);
				}
				else
				{
					graphics.setColor(colorGray);
					graphics.drawString(this.localizeFormat("敷地内に<0>軒建設済み", builtCount), 120.0F, 164.0F, 2);
				}
				graphics.setColor(colorBrown);
				String costStr = this.formatMoney("\u4e07\u5186", pet.costO);
				if (!this.game.canAfford(pet.costO))
					costStr = "<co=FF6419>" + costStr + "</co>";
				graphics.drawRichString(this.localizeReplace("<co=4B8FFF>費用</co>  <0>", costStr), 120.0F, 182.0F, 2);
			}
			else
			{
				if (!pet.isMaxed())
				{
					graphics.drawImage(game.pack1Textures.images[126], 71.0F, 165.0F);
					game.drawNumberAligned(graphics, 79, pet.level, 95, 163, 2);
					GameController.drawPanelFrames(graphics, 110, 169, game.pack1Textures.sprites[0x18], game.pack1Textures.images[0x1b], 1);
					GameController.drawPanelFrames(graphics, 119, 169, game.pack1Textures.sprites[0x18], game.pack1Textures.images[0x1b], 1);
					GameController.drawPanelFrames(graphics, 128, 169, game.pack1Textures.sprites[0x18], game.pack1Textures.images[0x1b], 1);
					graphics.drawImage(game.pack1Textures.images[126], 138.0F, 165.0F);
					game.drawNumberAligned(graphics, 79, pet.level + 1, 162, 163, 2);
					graphics.setColor(colorBrown);
					String costStr = this.formatMoney("\u4e07\u5186", pet.widthP);
					if (!this.game.canAfford(pet.widthP))
						costStr = "<co=FF6419>" + costStr + "</co>";
					graphics.drawRichString(this.localizeReplace("<co=4B8FFF>費用</co>  <0>", costStr), 120.0F, 182.0F, 2);
				}
				else
				{
					graphics.drawImage(game.pack1Textures.images[126], 105.0F, 165.0F);
					game.drawNumberAligned(graphics, 79, pet.level, 129, 163, 2);
					graphics.setColor(colorBlue);
					graphics.drawString("最大LVです", 120.0F, 182.0F, 2);
				}
			}
			// Maxed buildings get a single acknowledge button and tap-anywhere instead of the
			// two-button row.
			if (!pet.isMaxed())
			{
				String caption;
				if (mode == 62)
					caption = "建設する";
				else
					caption = "投資する";
				if (this.cursorRow == 0)
				{
					this.drawCaption(graphics, caption, 80, 201, true, true);
					this.drawCaption(graphics, "やめておく", 160, 201, false, false);
				}
				else if (this.cursorRow == 1)
				{
					this.drawCaption(graphics, caption, 80, 201, false, false);
					this.drawCaption(graphics, "やめておく", 160, 201, true, true);
				}
				for (int idx = 0; idx < 2; idx++)
				{
					ScreenInfo.addTouchArea(graphics, 3, hitBoxes[idx][0] + (idx * 90 + 46), hitBoxes[idx][1] + 201, hitBoxes[idx][2] + 58, hitBoxes[idx][3] + 16, 0x20000 | idx);
				}
			}
			else
			{
				graphics.setColor(colorGold);
				graphics.fillRect(100.0F, 201.0F, 40.0F, 16.0F);
				graphics.setColor(colorBrown);
				graphics.drawString("了解", 120.0F, 203.0F, 2);
				this.game.pack1Textures.sprites[60].draw(graphics, 96.0F, 210.0F, this.game.pack1Textures.images);
				ScreenInfo.setKeyMode();
			}
		}
		else
		{
			// Any mode not handled above is drawn by drawPage.
			drawPage(graphics);
		}
	}

    // Screen transition patterns: columns, rows, reveal length and per-tile delay.
    private static final int[] fadeVisitors = {
        8, 20, 8
    };
    private static final int[] fadeRowCounts = {
        8, 6, 8
    };
    private static final int[] fadeColTotals = {
        12, 35, 8
    };
    private static final int[] fadePhaseSteps = {
        4, 1, 2
    };
    public int counter;
    public static int fadeSteps = 12;

    private void drawPage(Graphics graphics) {
        TextMetrics metrics = graphics.getFont();
        if (this.mode == 64) {
            this.game.drawCenteredMessage(graphics, 228, 176, "\u65bd\u8a2d\u306eLVUP");
            this.game.drawFrame(graphics, 12, 136, 227, 205);
            PetRecord pet = this.game.tenants[this.selectedIndex];
            graphics.setColor(Graphics.rgb(181, 219, 166));
            graphics.drawRect(60, 66, 121, 75);
            graphics.setColor(Graphics.rgb(219, 249, 207));
            graphics.fillRect(61, 67, 120, 74);
            graphics.setClip(60, 66, 122, 76);
            int col = 0;
            while (col < 4) {
                // Four cards are laid out as a diamond: col 0 and 1 share y0 but differ in x by
                // 30, col 2 and 3 shift right by 30 and down by 15, so col 0 is at (91,82), col 1
                // at (61,97), col 2 at (121,97), col 3 at (91,112).
                int x = ((col / 2) * 30) + 91 - ((col % 2) * 30);
                int y0 = ((col / 2) * 15) + 82;
                int y = ((col % 2) * 15) + y0;
                Reward reward = null;
                if (pet != null) {
                    // When a record is shown, each card comes from its own statA entry, which
                    // must hold at least four valid indexes into frames.
                    reward = this.game.mainMapChips[pet.statA[col]];
                } else {
                    // With no record, four consecutive frames starting at flagTile128.id are drawn
                    // instead, so those ids plus 3 must stay inside frames.
                    reward = this.game.mainMapChips[Level.flagTile128.id + col];
                }
                GameController.drawPanelFrames(graphics, x, y, this.game.cardSheet.sprites[reward.level],
                    this.game.cardSheet.images[reward.cost], 0);
                col++;
            }
            graphics.clearClip();
            if (this.pageIndex == 0) {
                // The clip height grows from 0 to 12 as frame moves from levelThresholds[0] to
                // levelThresholds[1], so the level-up line is revealed top down and then stays
                // fully visible.
                graphics.setClip(0, 156, 240, Geometry.interpolate(
                    this.frame, levelThresholds[0], levelThresholds[1], 0, 12, true));

                graphics.setColor(colorBrown);
                // This call dereferences pet, so page 0 of mode 64 assumes a record exists even
                // though the card loop above allows none.
                graphics.drawString(
                    localizeReplace("<0>\u306e\u30ec\u30d9\u30eb\u304c<1>\u306b\u306a\u3063\u305f!",
                        pet.name + "\t" + (pet.level + 1)),
                    120, 156, 2);
                graphics.clearClip();
                int metricsX = 0;
                int metricsY = 0;
                // Only the blue labels move on wide layouts; the old values at x 158 do not, while
                // metricsY shifts the new values right by 10 rather than down.
                if (isWideLayout()) {
                    metricsX = -10;
                    metricsY = 10;
                }
                graphics.setColor(colorBlue);
                graphics.drawString("\u5546\u54c1\u4fa1\u683c", 53 + metricsX, 178);
                graphics.drawString("\u7dad\u6301\u8cbb/\u6708", 53 + metricsX, 194);
                // Rows 0 and 1 hold price and upkeep; index 1 is drawn as the current value and
                // index 6 pops in as the value after the level up.
                int[] row0 = getRow(0);
                int[] row1 = getRow(1);
                int oldCost0 = row0[1];
                int oldCost1 = row1[1];
                graphics.setColor(colorBrown);
                graphics.drawString(formatMoney("\u4e07", oldCost0), 158, 178, 4);
                graphics.drawString(formatMoney("\u4e07", oldCost1), 158, 194, 4);
                int metricsY2 = 0;
                while (metricsY2 < 2) {
                    int y = (metricsY2 * 16) + 178;
                    // Each row starts its pop at levelThresholds[2] and the second row 6 frames
                    // later, so at frame 44 only row 0 moves and at frame 50 both do.
                    int local = this.frame - levelThresholds[2] - (metricsY2 * 6);
                    if (local >= 0) {
                        // Capping at 12 keeps the number resting at the end of its arc once the
                        // animation finishes.
                        int v = GameController.min(local, 12);
                        computeArcPosition(v, 0, -6, 12);
                        int newPrice = (metricsY2 == 0) ? row0[6] : row1[6];
                        // The popped number uses animOffsets[1] just written by
                        // computeArcPosition, so that call must run right before it on each row.
                        drawValueAt(graphics, metricsY + 188, y + animOffsets[1], newPrice);
                    }
                    metricsY2++;
                }
                // After the last threshold the prompt icon blinks, shown only for frame % 40 from
                // 21 to 39.
                if (this.frame >= levelThresholds[5]
                        && this.frame % 40 > 20) {
                    GameController.drawPanelFrames(graphics, 215, 207, this.game.pack1Textures.sprites[63],
                        this.game.pack1Textures.images[72], 0);
                }
            } else {
                graphics.setColor(colorBrown);
                graphics.drawString("\u5165\u624b\u53ef\u80fd\uff8e\uff9f\uff72\uff9d\uff84",
                    120, 156, 2);
                col = 0;
                while (col < 4) {
                    // The four item counts form a 2 by 2 grid with columns 91 apart and rows 18
                    // apart, starting at (45,175).
                    int x = (col / 2) * 91 + 45;
                    int y = (col % 2) * 18 + 175;
                    // Rows 2 to 5 belong to this page, one per item kind, matching the panel frame
                    // given by col.
                    int[] row = getRow(col + 2);
                    int newCount = row[1];
                    GameController.drawPanelFrames(graphics, x, y, this.game.pack1Textures.sprites[83],
                        this.game.pack1Textures.images[94], col);
                    this.game.drawNumberAligned(graphics, 78, newCount, x + 26, y + 3, 2);
                    // Each item pops 6 frames after the previous one, starting at
                    // levelThresholdsE[0], so item 3 begins at frame 23.
                    int local = this.frame - levelThresholdsE[0] - (col * 6);
                    if (local >= 0) {
                        int v = GameController.min(local, 12);
                        computeArcPosition(v, 0, -6, 12);
                        int newPrice = row[6];
                        drawValueAt(graphics, x + 58, y + 3 + animOffsets[1], newPrice);
                    }
                    col++;
                }
                // The blink prompt appears only after levelThresholdsE[3], when every pop on this
                // page has finished.
                if (this.frame >= levelThresholdsE[3]
                        && this.frame % 40 > 20) {
                    GameController.drawPanelFrames(graphics, 215, 207, this.game.pack1Textures.sprites[63],
                        this.game.pack1Textures.images[72], 0);
                }
            }
            // Touch areas registered this frame are committed only here, so any area added earlier
            // in mode 64 takes effect together.
            ScreenInfo.setKeyMode();
        } else if (this.mode == 65) {
            drawWindowFull(graphics, 228, 176, "\u65bd\u8a2d\u60c5\u5831", 5, 20, 20, 12);
            PetRecord tool = null;
            // A selectedIndex of -1 means an empty lot, and the null branches below draw the empty
            // label instead of a name.
            if (this.selectedIndex == -1) {
                tool = null;
            } else {
                tool = this.game.tenants[this.selectedIndex];
            }
            graphics.drawImage(this.game.pack1Textures.images[126], 66, 66);
            // tool.level is read before the null check below, so mode 65 also needs a record to be
            // present when this line runs.
            this.game.drawNumberAligned(graphics, 79, tool.level, 86, 64, 1);
            graphics.setColor(colorBrown);
            if (tool != null) {
                graphics.drawString(tool.name, 121, 64);
            } else {
                graphics.drawString("\u7a7a\u304d\u5730", 121, 64);
            }
            graphics.setColor(colorBlue);
            // Each saveClip must be paired with a restoreClip before the next one, because the
            // label clip would otherwise leak into later drawing.
            saveClip(graphics, 10);
            if (isWideLayout()) {
                graphics.drawString("\u5546\u54c1\u4fa1\u683c", 21, 165);
            } else {
                graphics.drawString("\u5546\u54c1\u4fa1\u683c", 21, 164);
            }
            restoreClip(graphics);
            graphics.setColor(colorBrown);
            if (isWideLayout()) {
                graphics.drawString(formatMoney("\u4e07", tool.price), 130, 164, 4);
            } else {
                graphics.drawString(formatMoney("\u4e07", tool.price), 127, 164, 4);
            }
            graphics.setColor(colorBlue);
            saveClip(graphics, 10);
            if (isWideLayout()) {
                graphics.drawString("\u7dad\u6301\u8cbb/\u6708", 21, 181);
            } else {
                graphics.drawString("\u7dad\u6301\u8cbb/\u6708", 21, 180);
            }
            restoreClip(graphics);
            graphics.setColor(colorBrown);
            if (isWideLayout()) {
                graphics.drawString(formatMoney("\u4e07", tool.valueS), 130, 180, 4);
            } else {
                graphics.drawString(formatMoney("\u4e07", tool.valueS), 127, 180, 4);
            }
            graphics.setColor(Graphics.rgb(181, 219, 166));
            graphics.drawRect(14, 83, 121, 75);
            graphics.setColor(Graphics.rgb(219, 249, 207));
            graphics.fillRect(15, 84, 120, 74);
            graphics.setClip(14, 83, 122, 76);
            int col = 0;
            while (col < 4) {
                // Same diamond as mode 64 shifted 46 left and 17 down: col 0 at (45,99), col 1 at
                // (15,114), col 2 at (75,114), col 3 at (45,129).
                int x = ((col / 2) * 30) + 45 - ((col % 2) * 30);
                int y0 = ((col / 2) * 15) + 99;
                int y = ((col % 2) * 15) + y0;
                Reward reward = null;
                if (tool != null) {
                    reward = this.game.mainMapChips[tool.statA[col]];
                } else {
                    reward = this.game.mainMapChips[Level.flagTile128.id + col];
                }
                GameController.drawPanelFrames(graphics, x, y, this.game.cardSheet.sprites[reward.level],
                    this.game.cardSheet.images[reward.cost], 0);
                col++;
            }
            graphics.clearClip();
            graphics.setColor(Graphics.rgb(255, 229, 149));
            graphics.drawRect(138, 83, 86, 47);
            graphics.setColor(Graphics.rgb(253, 252, 202));
            graphics.fillRect(139, 84, 85, 46);
            graphics.setColor(colorBrown);
            saveClip(graphics, 10);
            if (isWideLayout()) {
                graphics.drawString("\u9078\u624b\u3078\u306e\u5f71\u97ff", 182, 89, 2);
            } else {
                graphics.drawString("\u9078\u624b\u3078\u306e\u5f71\u97ff", 182, 88, 2);
            }
            restoreClip(graphics);
            graphics.setColor(colorBlue);
            // Influence selects a label band and also scales the bar, mapping 0 to 10 onto 0 to 80
            // pixels, so an influence of 5 fills 40.
            int levelBand = PetRecord.bandOf(tool.valueT);
            graphics.drawString(PetRecord.levelLabels[levelBand], 183, 103, 2);
            int barWidth = Geometry.interpolate(tool.valueT, 0, 10, 0, 80, true);
            // The bar background is drawn full width first and the fill on top, offset by one
            // pixel to sit inside the border.
            graphics.drawRegion(this.game.pack1Textures.images[132], 141, 118, 0, 0, 82, 10);
            graphics.drawRegion(this.game.pack1Textures.images[132], 142, 119, 1, 10, barWidth, 8);
            graphics.setColor(Graphics.rgb(255, 229, 149));
            graphics.drawRect(138, 132, 86, 61);
            graphics.setColor(Graphics.rgb(253, 252, 202));
            graphics.fillRect(139, 133, 85, 60);
            graphics.setColor(colorBrown);
            graphics.drawString("\u5165\u624b\u53ef\u80fd\uff8e\uff9f\uff72\uff9d\uff84", 142, 138);
            col = 0;
            while (col < 4) {
                // Item counts form a 2 by 2 grid, 37 apart horizontally and 18 vertically,
                // starting at (145,156).
                int x = ((col / 2) * 37) + 145;
                int y = ((col % 2) * 18) + 156;
                GameController.drawPanelFrames(graphics, x, y, this.game.pack1Textures.sprites[83],
                    this.game.pack1Textures.images[94], col);
                this.game.drawNumberAligned(graphics, 78, tool.slotWeights[col], x + 26, y + 3, 2);
                col++;
            }
            int quoteY = 0;
            if (isWideLayout()) {
                quoteY = 203;
            } else {
                quoteY = 208;
            }
            graphics.setColor(colorBrown);
            if (tool != null) {
                graphics.drawMessage(tool.kind, 120, quoteY, 2);
            } else {
                graphics.drawString("\u7a7a\u304d\u5730\u3067\u3059", 120, quoteY, 2);
            }
        } else if (this.mode == 66) {
            drawWindowFull(graphics, 228, 176, "\u65bd\u8a2d\u60c5\u5831", 5, 20, 20, 12);
            PetRecord tool = null;
            if (this.selectedIndex == -1) {
                tool = null;
            } else {
                tool = this.game.tenants[this.selectedIndex];
            }
            graphics.drawImage(this.game.pack1Textures.images[126], 17, 66);
            // Like mode 65, this reads tool.level before any null check, so a record must exist
            // here.
            this.game.drawNumberAligned(graphics, 79, tool.level, 36, 64, 1);
            graphics.setColor(colorBrown);
            if (tool != null) {
                graphics.drawString(tool.name, 52, 65);
            } else {
                graphics.drawString("\u7a7a\u304d\u5730", 52, 65);
            }
            graphics.setColor(colorBlue);
            saveClip(graphics, 10);
            if (isWideLayout()) {
                graphics.drawString("\u7dad\u6301\u8cbb", 149, 66);
                graphics.setColor(colorBrown);
                graphics.drawString(formatMoney("\u4e07", tool.valueS), 225, 66, 4);
            } else {
                graphics.drawString("\u7dad\u6301\u8cbb", 149, 65);
                graphics.setColor(colorBrown);
                graphics.drawString(formatMoney("\u4e07", tool.valueS), 225, 65, 4);
            }
            restoreClip(graphics);
            graphics.setColor(Graphics.rgb(181, 219, 166));
            graphics.drawRect(59, 83, 121, 75);
            graphics.setColor(Graphics.rgb(219, 249, 207));
            graphics.fillRect(60, 84, 120, 74);
            graphics.setClip(59, 83, 122, 76);
            int col = 0;
            while (col < 4) {
                int x = ((col / 2) * 30) + 90 - ((col % 2) * 30);
                int y0 = ((col / 2) * 15) + 99;
                int y = ((col % 2) * 15) + y0;
                Reward reward = null;
                if (tool != null) {
                    reward = this.game.mainMapChips[tool.statA[col]];
                } else {
                    reward = this.game.mainMapChips[Level.flagTile128.id + col];
                }
                GameController.drawPanelFrames(graphics, x, y, this.game.cardSheet.sprites[reward.level],
                    this.game.cardSheet.images[reward.cost], 0);
                col++;
            }
            graphics.clearClip();
            graphics.setColor(colorBrown);
            // This prompt also dereferences tool, so mode 66 assumes a record is present.
            graphics.drawString(localizeReplace("<0>\u3092\u64a4\u53bb\u3057\u307e\u3059\u304b", tool.name),
                120, 172, 2);
            // cursorRow 0 highlights the confirm button and 1 the cancel one; other values
            // draw neither.
            if (this.cursorRow == 0) {
                drawCaption(graphics, "\u64a4\u53bb\u3059\u308b", 80, 200, true, true);
                drawCaption(graphics, "\u3084\u3081\u3066\u304a\u304f", 160, 200, false, false);
            } else if (this.cursorRow == 1) {
                drawCaption(graphics, "\u64a4\u53bb\u3059\u308b", 80, 200, false, false);
                drawCaption(graphics, "\u3084\u3081\u3066\u304a\u304f", 160, 200, true, true);
            }
            // Touch ids 131072 and 131073 (0x20000 and 0x20001) are choice 0 and choice 1, the
            // same order as cursorRow.
            ScreenInfo.addTouchArea(graphics, 2, 46, 200, 68, 16, 131072);
            ScreenInfo.addTouchArea(graphics, 2, 136, 200, 68, 16, 131073);
        } else if (this.mode == 67) {
            Member member = this.game.teams[0];
            this.game.drawCenteredMessage(graphics, 231, 185, member.key);

            this.game.drawFrame(graphics, 12, 64, 230, 192);
            int[] stats = this.board.findMatchingSlot(0);
            graphics.drawImage(this.game.pack1Textures.images[57], 31, 60);
            // The number drawn is one past the total, while the raw total indexes rankNames, so
            // rankNames needs an entry for every total reached.
            int games = BoardLayout.getTotal();
            int months = games + 1;
            if (isJapanese()) {
                this.game.drawNumberAligned(graphics, 35, months, 47, 60, 1);
            } else {
                this.game.drawNumberAligned(graphics, 35, months, 50, 60, 1);
            }
            graphics.setColor(colorBrown);
            graphics.drawString(BoardLayout.rankNames[games], 120, 60, 2);
            // The calendar stores values from zero, so one is added for display.
            int year = this.game.runState.clock[1] + 1;
            graphics.drawString(localizeFormat("<0>\u5e74\u76ee", year), 210, 60, 4);
            Trainee attackTeam = this.game.supervisors[this.board.supervisorIndex];
            graphics.setColor(Graphics.rgb(255, 251, 207));
            graphics.fillRect(16, 79, 99, 42);
            graphics.setColor(Graphics.rgb(228, 255, 207));
            graphics.fillRect(16, 151, 99, 47);
            graphics.setColor(colorBlue);
            saveClip(graphics, 10);
            graphics.drawString("\u76e3\u7763", 19, 84);
            graphics.drawString("\u9078\u624b\u6570", 19, 103);
            graphics.setColor(colorBrown);
            if (isJapanese()) {
                // In Japanese, family and given names are joined with no space through the
                // tab-separated replacement; other languages join them with a space.
                graphics.drawString(localizeReplace("<0><1>", attackTeam.name + "\t" + attackTeam.label),
                    115, 84, 4);
            } else {
                String name = "" + localize(attackTeam.name);
                name = name + " ";
                graphics.drawString(name + localize(attackTeam.label), 108, 84, 4);
            }
            this.game.drawNumberAligned(graphics, 35, this.board.cards.size(), 98, 105, 4);
            if (isJapanese()) {
                graphics.drawString("\u4eba", 112, 105, 4);
            }
            restoreClip(graphics);
            saveClip(graphics, 10);
            graphics.setColor(colorBlue);
            graphics.drawString("\uff7d\uff8e\uff9f\uff9d\uff7b\uff70", 20, 123);
            if (isJapanese()) {
                graphics.drawString(localizeFormat("<0>\u793e", this.sponsorCount), 65, 123);
            } else {
                graphics.drawString(localizeFormat("<0>\u793e", this.sponsorCount), 111, 123, 4);
            }
            if (isJapanese()) {
                this.game.drawNumberWithAlign(graphics, 35, this.matchIncome, 71, 138, 0, 4);
                GameController.drawPanelFrames(graphics, 72, 138, this.game.pack1Textures.sprites[35],
                    this.game.pack1Textures.images[103], 17);
            } else {
                this.game.drawNumber(graphics, 35, this.matchIncome, 71, 138);
            }
            graphics.drawString("/\u8a66\u5408", 82, 137);
            restoreClip(graphics);
            // Stats are drawn in the order 2, 0, 1, so the stat with id 2 takes the first row at y
            // 153.
            int[] statOrder = { 2, 0, 1 };
            for (int idx = 0; idx < statOrder.length; idx++) {
                int statId = statOrder[idx];
                int y = (idx * 16) + 153;
                graphics.setColor(colorBlue);
                saveClip(graphics, 10);
                graphics.drawString(Unit.statLabels[statId], 19, y);
                restoreClip(graphics);
                int level = Unit.getStatLevel(statId);
                // The raw stat level is scaled before drawing; stat 1 is then drawn as a bar where
                // 0 to 100 maps to 0 to 44 pixels, so 50 fills 22.
                level = Unit.scaleByLevel(level, statId);
                if (statId == 0) {
                    this.game.drawNumberWithAlign(graphics, 35, level, 98, y + 2, 0, 4);
                    graphics.setColor(colorBrown);
                    if (isJapanese()) {
                        graphics.drawString("\u4eba", 112, y - 2 + 4, 4);
                    }
                } else if (statId == 1) {
                    int barWidth = Geometry.interpolate(level, 0, 100, 0, 44, true);
                    graphics.drawRegion(this.game.pack1Textures.images[129], 60, y + 1, 0, 0, 52, 10);
                    graphics.drawRegion(this.game.pack1Textures.images[129], 61, y + 2, 1, 10, barWidth, 8);
                } else if (statId == 2) {
                    this.game.drawNumberAligned(graphics, 35, level, 98, y + 1, 4);
                }
            }
            // Next state 0 shows the league name and standing, 1 shows the stage and round; any
            // other value leaves this area blank.
            int matchType = this.board.getNextState();
            if (matchType == 0) {
                Mission league = this.game.leagues[this.board.leagueIndex];
                graphics.setColor(colorBlue);
                if (isJapanese()) {
                    graphics.drawString("\u6240\u5c5e", 123, 84);
                    graphics.drawString("\u30ea\u30fc\u30b0", 123, 103);
                } else {
                    graphics.drawString("\u6240\u5c5e", 120, 84);
                    graphics.drawString("\u30ea\u30fc\u30b0", 120, 103);
                }
                graphics.setColor(colorBrown);
                saveClip(graphics, 10);
                if (isJapanese()) {
                    graphics.drawString(league.name, 193, 84, 2);
                } else {
                    graphics.drawString(league.name, 187, 85, 2);
                }
                restoreClip(graphics);
                if (isJapanese()) {
                    // The offset grows by 8 pixels per digit of the standing in stats[7], so a
                    // two-digit place gives 30 and shifts the number 15 right of 179.
                    int offset = ("" + stats[7]).length() * 8 + 14;
                    this.game.drawNumberWithAlign(graphics, 35, stats[7], 193 - 14 + offset / 2, 104, 0, 4);
                    graphics.setColor(colorBrown);
                    graphics.drawString("\u4f4d", 193 - 12 + offset / 2, 103);
                } else {
                    int offset = ("" + stats[7]).length() * 8 + 4;
                    offset += metrics.stringWidth("\u4f4d");
                    graphics.setColor(colorBrown);
                    graphics.drawString("\u4f4d", 172, 103);
                    this.game.drawNumberWithAlign(graphics, 35, stats[7], 172 + offset, 104, 0, 4);
                }
            } else if (matchType == 1) {
                Stage2 stage = this.game.questMatches[this.board.cupIndex];
                graphics.setColor(colorBlue);
                if (isJapanese()) {
                    graphics.setColor(colorBrown);
                    graphics.drawString("\u56de\u6226", 164, 103);
                    // The round count is stored from zero and shown plus one.
                    this.game.drawNumberWithAlign(graphics, 35, this.board.count + 1, 162, 104, 0, 4);
                } else {
                    graphics.setColor(colorBrown);
                    graphics.drawString("\u56de\u6226", 141, 103);
                    this.game.drawNumberWithAlign(graphics, 35, this.board.count + 1, 203, 104, 0, 4);
                }
                saveClip(graphics, 10);
                if (isJapanese()) {
                    graphics.drawString(stage.name, 171, 84, 2);
                } else {
                    graphics.drawString(stage.name, 171, 85, 2);
                }
                restoreClip(graphics);
            }
            graphics.setColor(Graphics.rgb(255, 251, 207));
            graphics.fillRect(119, 125, 107, 54);
            this.board.drawStatsRadar(graphics, 174, 154,
                this.board.barPrimary, this.board.barSecondary);
            int idx = 0;
            // One marker is drawn for each radar axis, centred on the same point (174,154) as the
            // radar.
            while (idx < BoardLayout.offsetTable.length) {
                GameController.drawPanelFrames(graphics,
                    BoardLayout.offsetTable[idx][0] + 174,
                    BoardLayout.offsetTable[idx][1] + 154,
                    this.game.pack1Textures.sprites[75],
                    this.game.pack1Textures.images[122],
                    idx);
                idx++;
            }
            graphics.setColor(Graphics.rgb(255, 251, 207));
            graphics.fillRect(119, 181, 107, 20);
            graphics.setColor(colorBlue);
            saveClip(graphics, 10);
            if (isJapanese()) {
                graphics.drawString("\uff81\uff70\uff91\u8a55\u4fa1", 133, 185);
            } else {
                graphics.drawString("\uff81\uff70\uff91\u8a55\u4fa1", 129, 186);
            }
            restoreClip(graphics);
            if (isJapanese()) {
                this.game.drawNumberAligned(graphics, 30, member.score, 212, 185, 4);
            } else {
                this.game.drawNumberAligned(graphics, 30, member.score, 214, 185, 4);
            }
            // The total sums all three result counts; index 0 is shown as wins, 2 as losses and 1
            // as draws, so the draw count sits in the middle slot.
            int totalTime = this.board.bonusValues[0] + this.board.bonusValues[1] + this.board.bonusValues[2];
            graphics.setColor(colorBrown);
            saveClip(graphics, 10);
            if (isWideLayout()) {
                graphics.drawString(localizeFormat("<0>\u6226", totalTime), 76, 208, 4);
                graphics.drawString(localizeFormat("<0>\u52dd", this.board.bonusValues[0]), 123, 208, 4);
                graphics.drawString(localizeFormat("<0>\u6557", this.board.bonusValues[2]), 174, 208, 4);
                graphics.drawString(localizeFormat("<0>\u5206", this.board.bonusValues[1]), 217, 208, 4);
            } else {
                graphics.drawString(localizeFormat("<0>\u6226", totalTime), 91, 208, 4);
                graphics.drawString(localizeFormat("<0>\u52dd", this.board.bonusValues[0]), 123, 208, 4);
                graphics.drawString(localizeFormat("<0>\u6557", this.board.bonusValues[2]), 155, 208, 4);
                graphics.drawString(localizeFormat("<0>\u5206", this.board.bonusValues[1]), 187, 208, 4);
            }
            restoreClip(graphics);
            ScreenInfo.setKeyMode();
        } else if (this.mode == 68) {
            drawWindow(graphics, 188, 110, "\uff81\uff79\uff6f\uff84\u4ee3\u306e\u5909\u66f4", 5, 5, 20);
            if (isWideLayout()) {
                // Wide layouts show the amount divided by 100 as a signed number; others show the
                // raw value with a unit panel.
                this.game.drawSignedNumber(graphics, 35, this.board.ticketPrice / 100, 120, 103, 2, false);
            } else {
                this.game.drawNumberWithAlign(graphics, 31, this.board.ticketPrice, 145, 101, 4, 4);
                GameController.drawPanelFrames(graphics, 147, 103, this.game.pack1Textures.sprites[35],
                    this.game.pack1Textures.images[103], 12);
            }
            // The upper limit rises by 2000 per elapsed step from 3000 and caps at 20000, and is
            // then rounded down to a multiple of 1000, so elapsed 3 gives 9000.
            int maxReward = GameController.min(this.board.elapsed * 2000 + 3000, 20000);
            int interval = maxReward - maxReward % 1000;
            // The increase arrow appears only below the limit and the decrease arrow only above
            // 1000, so the value cannot be stepped outside that range.
            if (this.board.ticketPrice < interval) {
                ScreenInfo.drawArrow(graphics, 18, 75, 107,
                    this.game.pack1Textures.sprites[24], 0, 16,
                    TouchOption.defaults().withBounds(60, 5, 30, 30));
            }
            if (this.board.ticketPrice > 1000) {
                ScreenInfo.drawArrow(graphics, 18, 167, 107,
                    this.game.pack1Textures.sprites[24], 1, 18,
                    TouchOption.defaults().withBounds(5, 60, 30, 30));
            }
            this.game.drawFrame(graphics, 37, 117, 204, 139);
            graphics.drawRegion(this.game.pack1Textures.images[172], 37, 128, 0, 0, 16, 21);
            graphics.setColor(colorBrown);
            saveClip(graphics, 10);
            if (isWideLayout()) {
                graphics.drawMessage(title, 60, 135);
            } else {
                graphics.drawMessage(title, 60, 134);
            }
            restoreClip(graphics);
            drawTitleBar(graphics, "\u6c7a\u5b9a");
            ScreenInfo.addTouchArea(graphics, 2, 95, 155, 50, 16, 131072);
        } else if (this.mode == 69) {
            ScreenInfo res = ScreenInfo.getInstance();
            int scrW = res.getWidth();
            int scrH = res.getHeight();
            int baseX = graphics.getTranslateX();
            int baseY = graphics.getTranslateY();
            // The translate is cleared so the transition covers the whole physical screen, then
            // restored at the end so later drawing keeps its offset.
            graphics.setTranslate(0, 0);
            // countdown picks the transition pattern; each one reads its own column of the fade
            // tables.
            if (this.countdown == 0) {
                int tileW = scrW / fadeVisitors[0];
                for (int row = 0; row < fadeRowCounts[0]; row++) {
                    // Pattern 0 reveals rows top down: row r starts 4r frames late and grows over
                    // 8 frames to its full height, one eighth of the screen.
                    int y = 0 + scrH * row / fadeRowCounts[0];
                    int revealH = Geometry.interpolate(
                        this.frame - (fadePhaseSteps[0] * row),
                        0, fadeColTotals[0], 0, scrH / fadeRowCounts[0], true);
                    for (int col = 0; col < fadeVisitors[0]; col++) {
                        int x = 0 + scrW * col / fadeVisitors[0];
                        // The source x is taken modulo 120 so the pattern image tiles across the
                        // screen.
                        graphics.drawRegion(this.game.pack1Textures.images[89], x, y,
                            x % 120, 0, tileW, revealH);
                    }
                }
            }
            if (this.countdown == 1) {
                // Pattern 1 uses 40-pixel bands with one extra so a partial last band is covered;
                // the last band is clipped to the remaining height.
                int runs = scrH / 40 + 1;
                for (int run = 0; run < runs; run++) {
                    int y = 0 + run * 40;
                    int revealH = GameController.min(40, scrH - y);
                    for (int col = 0; col < fadeVisitors[1]; col++) {
                        int x = 0 + scrW * col / fadeVisitors[1];
                        // Each of the 20 columns starts one frame after the previous and widens
                        // over 35 frames.
                        int distance = this.frame - (fadePhaseSteps[1] * col);
                        int revealW = Geometry.interpolate(
                            distance, 0, fadeColTotals[1], 0, scrW / fadeVisitors[1], true);
                        graphics.drawRegion(this.game.pack1Textures.images[89], x, y,
                            x % 120, 0, revealW, revealH);
                    }
                }
            }
            if (this.countdown == 2) {
                int tileCols = res.getWidth() / 20 + 1;
                int tileRows = res.getHeight() / 20 + 1;
                for (int row = 0; row < tileRows; row++) {
                    int y = 0 + row * 20;
                    for (int col = 0; col < tileCols; col++) {
                        int x = 0 + col * 20;
                        // Pattern 2 grows 20-pixel squares diagonally: a tile at row r and column
                        // c starts 2(r+c) frames late and reaches full size 8 frames later.
                        int distance = this.frame - ((fadePhaseSteps[2] * row)
                            + (fadePhaseSteps[2] * col));
                        int revealW = Geometry.interpolate(distance, 0, fadeColTotals[2], 0, 20, true);
                        int revealH = Geometry.interpolate(distance, 0, fadeColTotals[2], 0, 20, true);
                        graphics.drawRegion(this.game.pack1Textures.images[89], x, y,
                            x % 120, y % 40, revealW, revealH);
                    }
                }
            }
            graphics.setTranslate(baseX, baseY);
        } else if (this.mode == 71) {
            this.game.drawCenteredMessage(graphics, 228, 176, "\u65b0\u30c1\u30fc\u30e0\u60c5\u5831\u767b\u9332");
            this.game.drawFrame(graphics, 12, 52, 227, 185);
            Member member = this.game.teams[0];
            graphics.setColor(colorBlue);
            graphics.drawString("\u30c1\u30fc\u30e0\u306e\u540d\u524d", 22, 73);
            graphics.drawString("\u77ed\u7e2e\u540d(4\u6587\u5b57)", 22, 93);
            graphics.drawString("\uff95\uff86\uff8c\uff6b\uff70\uff91\uff76\uff97\uff70", 22, 113);
            graphics.setColor(colorGold);
            if (this.cursorRow == 0) {
                graphics.fillRect(135, 72, 76, 16);
            } else if (this.cursorRow == 1) {
                graphics.fillRect(135, 92, 76, 16);
            } else if (this.cursorRow == 2) {
                graphics.fillRect(135, 112, 76, 16);
            }
            ScreenInfo.addTouchArea(graphics, 11, 125, 72, 96, 16, 131072);
            ScreenInfo.addTouchArea(graphics, 11, 125, 92, 96, 16, 131073);
            ScreenInfo.addTouchArea(graphics, 11, 125, 112, 96, 16, 131074);
            ScreenInfo.drawArrow(graphics, 18, 124, 119,
                this.game.pack1Textures.sprites[24], 0, 16,
                TouchOption.defaults().withBounds(30, 5, 20, 20));
            ScreenInfo.drawArrow(graphics, 18, 216, 119,
                this.game.pack1Textures.sprites[24], 1, 18,
                TouchOption.defaults().withBounds(5, 20, 20, 20));
            // A cursorRow of 3 means the apply button is focused, so the side cursor is
            // hidden and the button is highlighted instead.
            if (this.cursorRow != 3) {
                this.game.pack1Textures.sprites[60].draw(graphics, 131, this.cursorRow * 20 + 82,
                    this.game.pack1Textures.images);
            }
            graphics.setColor(colorBrown);
            graphics.drawString(member.key, 169, 73, 2);
            graphics.drawString(member.displayName, 169, 93, 2);
            // The skill label and its 15-pixel icon are centred together on x 169.
            int textW = graphics.getFont().stringWidth(skillLabels[this.board.kitColor]) + 15;
            GameController.drawPanelFrames(graphics, 169 - textW / 2, 114,
                this.game.pack1Textures.sprites[28], this.game.pack1Textures.images[33], this.board.kitColor);
            graphics.drawString(skillLabels[this.board.kitColor], 169 - textW / 2 + 15, 113);
            graphics.setClip(14, 134, 211, 60);
            GameController.drawPanelFrames(graphics, 0, 134, this.game.pack1Textures.sprites[32], this.game.pack1Textures.images[34], 0);
            GameController.drawPanelFrames(graphics, 120, 134, this.game.pack1Textures.sprites[32], this.game.pack1Textures.images[34], 0);
            GameController.drawPanelFrames(graphics, 0, 161, this.game.pack1Textures.sprites[33], this.game.pack1Textures.images[35], 0);
            GameController.drawPanelFrames(graphics, 120, 161, this.game.pack1Textures.sprites[33], this.game.pack1Textures.images[35], 0);
            graphics.clearClip();
            graphics.setColor(Graphics.rgb(213, 232, 220));
            graphics.drawRect(14, 134, 210, 59);
            graphics.drawRect(15, 135, 208, 57);
            for (int row = 0; row < 5; row++) {
                int x = row * 19 + 82;
                // The five preview figures use players 22 to 26; only the first gets the extra
                // pose arguments.
                Player player = this.game.players[row + 22];
                GameController.drawPanelFrames(graphics, x - 1, 185, this.game.pack1Textures.sprites[0],
                    this.game.pack1Textures.images[2], 4);
                if (row == 0) {
                    // The pose frame cycles 0 to 3, changing every 5 frames.
                    this.board.setDisplay(0, this.board.kitColor, player.weight, this.frame % 20 / 5, 1, 0, -1);
                } else {
                    this.board.setDisplayWithDefaults(0, this.board.kitColor, player.weight, this.frame % 20 / 5, 1);
                }
                this.board.drawHud(graphics, x, 184);
            }
            if (this.cursorRow == 3) {
                graphics.setColor(colorGold);
                graphics.fillRect(78, 200, 84, 16);
            }
            ScreenInfo.addTouchArea(graphics, 11, 68, 200, 104, 16, 131075);
            graphics.setColor(colorBlue);
            graphics.drawString("\u52a0\u76df\u7533\u8acb\u3059\u308b", 120, 202, 2);
            if (this.cursorRow == 3) {
                this.game.pack1Textures.sprites[60].draw(graphics, 74, 209, this.game.pack1Textures.images);
            }
            graphics.setClip(0, 198, 240, 20);
            drawTile(graphics, 172, 0, 0, this.frame, 26, 226);
            drawTile(graphics, 171, 0, 1, this.frame, 212, 226);
            graphics.clearClip();
        } else if (this.mode == 72) {
            this.game.drawCenteredMessage(graphics, 210, 110, "\u9078\u624b\u306e\u89e3\u96c7");

            this.game.drawFrame(graphics, 26, 90, 213, 148);
            graphics.setColor(colorBrown);
            graphics.drawString("\u9078\u624b\u3092\u89e3\u96c7\u3057\u307e\u3059\u304b", 120, 116, 2);
            // The fire dialog shows the current roster size against a fixed maximum of 30.
            graphics.drawString(localizeFormat("\u73fe\u5728  <0> /30\u540d", this.board.cards.size()),
                120, 132, 2);
            if (this.cursorRow == 0) {
                graphics.setColor(colorGold);
                graphics.fillRect(54, 162, 58, 16);
                this.game.pack1Textures.sprites[60].draw(graphics, 50, 171, this.game.pack1Textures.images);
            } else {
                graphics.setColor(colorGold);
                graphics.fillRect(127, 162, 58, 16);
                this.game.pack1Textures.sprites[60].draw(graphics, 123, 171, this.game.pack1Textures.images);
            }
            graphics.setColor(colorBrown);
            graphics.drawString("\u306f\u3044", 71, 164);
            graphics.setColor(colorBrown);
            graphics.drawString("\u3044\u3044\u3048", 138, 164);
            // Touch id 131072 is yes and 131073 is no, matching cursorRow 0 and 1.
            ScreenInfo.addTouchArea(graphics, 3, -4, 82, 168, 176, 131072);
            ScreenInfo.addTouchArea(graphics, 3, 86, 82, 168, 176, 131073);
        } else if (this.mode == 74) {
            this.game.drawCenteredMessage(graphics, 228, 176,
                localizeFormat("\u53ce\u652f\u60c5\u5831 <0>/2", this.pageIndex + 1));

            this.game.drawFrame(graphics, 12, 69, 227, 190);
            ScreenInfo.drawArrow(graphics, 44 - this.frame % 20 / 5, 51,
                this.game.pack1Textures.sprites[24], 0, 16);
            ScreenInfo.drawArrow(graphics, this.frame % 20 / 5 + 193, 51,
                this.game.pack1Textures.sprites[24], 1, 18);
            graphics.setColor(colorBrown);
            if (this.pageIndex == 0) {
                graphics.drawString("\u6708\u9593", 28, 65);
            } else {
                graphics.drawString("\u5e74\u9593", 28, 65);
            }
            graphics.setColor(colorGray);
            if (isWideLayout()) {
                graphics.drawString("\u53ce\u5165", 102, 65);
                graphics.drawString("\u652f\u51fa", 168, 65);
            } else {
                graphics.drawString("\u53ce\u5165", 121, 65);
                graphics.drawString("\u652f\u51fa", 194, 65);
            }
            int totalEarn = 0;
            int idx = 0;
            // Index 4 is taken as the last category, so it gets no separator line below it.
            for (; idx < BoardLayout.categoryNames.length; idx++) {
                int y = (idx * 18) + 90;
                graphics.setColor(colorBrown);
                graphics.drawString(BoardLayout.categoryNames[idx], 22, y);
                if (idx != 4) {
                    graphics.setColor(Graphics.rgb(199, 223, 148));
                    graphics.drawLine(22, y + 12 + 2, 220, y + 12 + 2);
                }
                graphics.setColor(colorBlue);
                int income;
                // Page 0 shows the current month from calendar[2]; page 1 adds all 12 months, with
                // index 0 as income and 1 as expense.
                if (this.pageIndex == 0) {
                    income = this.board.monthlyLedger[this.game.runState.clock[2]][idx][0];
                } else {
                    income = 0;
                    for (int month = 0; month < 12; month++) {
                        income = this.board.monthlyLedger[month][idx][0] + income;
                    }
                }
                graphics.drawString(formatMoney("\u4e07", income), 143, y, 4);
                graphics.setColor(colorOrange);
                int expense;
                if (this.pageIndex == 0) {
                    expense = this.board.monthlyLedger[this.game.runState.clock[2]][idx][1];
                } else {
                    expense = 0;
                    for (int month = 0; month < 12; month++) {
                        expense = this.board.monthlyLedger[month][idx][1] + expense;
                    }
                }
                graphics.drawString(formatMoney("\u4e07", expense), 216, y, 4);
                // Profit is income minus expense summed over all categories and is drawn orange
                // when negative.
                totalEarn += income - expense;
            }
            graphics.setColor(Graphics.rgb(146, 184, 247));
            graphics.drawLine(22, 180, 220, 180);
            graphics.setColor(colorBrown);
            graphics.drawString("\u5229\u76ca", 22, 184);
            if (totalEarn >= 0) {
                graphics.setColor(colorBlue);
            } else {
                graphics.setColor(colorOrange);
            }
            graphics.drawString(formatMoney("\u4e07", totalEarn), 216, 184, 4);
            graphics.setClip(0, 201, 240, 17);
            drawTile(graphics, 172, 0, 0, this.frame, 30, 229);
            drawTile(graphics, 171, 0, 1, this.frame, 209, 229);
            graphics.clearClip();
            graphics.setColor(colorBlue);
            graphics.drawString("\u89b3\u5ba2\u6570", 55, 204);
            int mood = 0;
            if (this.pageIndex == 0) {
                mood = this.board.moodValues[this.game.runState.clock[2]];
            } else {
                // The yearly attendance sums every month in moodValues rather than a fixed 12.
                for (int month = 0; month < this.board.moodValues.length; month++) {
                    mood += this.board.moodValues[month];
                }
            }
            this.game.drawNumberWithAlign(graphics, 78, mood, 179, 205, 0, 4);
            GameController.drawPanelFrames(graphics, 181, 206, this.game.pack1Textures.sprites[78],
                this.game.pack1Textures.images[105], 18);
            ScreenInfo.setKeyMode(TouchOption.of(2));
        } else if (this.mode == 75 || this.mode == 76) {

            int alpha = 0;
            if (this.mode == 75) {
                // Darken the screen towards black.
                alpha = Geometry.interpolate(this.frame, 0, fadeSteps, 0, 255, true);
            } else if (this.mode == 76) {
                // Lighten the screen back from black.
                alpha = Geometry.interpolate(this.frame, 0, fadeSteps, 0xff, 0, true);
            }
            // At alpha 0 nothing is drawn, so a finished fade-in costs no fill; the colour is
            // reset to opaque black afterwards.
            if (alpha > 0) {
                ScreenInfo screen2 = ScreenInfo.getInstance();
                graphics.setColor(Graphics.rgba(0, 0, 0, alpha));
                graphics.fillRect(0, 0, screen2.getWidth(), screen2.getHeight());
                graphics.setColor(Graphics.rgb(0, 0, 0));
            }
        } else if (this.mode == 77) {
            this.game.drawCenteredMessage(graphics, 228, 176, "\u30af\u30e9\u30d6\u306e\u6b74\u53f2");
            this.game.drawFrame(graphics, 12, 51, 227, 205);
            // At most 9 entries are drawn, starting at scrollOffset.
            for (int index = this.scrollOffset; index < this.listItems.size(); index++) {
                int row = index - this.scrollOffset;
                if (row >= 9) {
                    break;
                }
                int y = row * 16 + 67;
                Upgrade entry = (Upgrade) this.listItems.elementAt(index);
                graphics.setColor(Graphics.rgb(222, 234, 225));
                graphics.drawLine(14, y, 224, y);
                graphics.drawLine(14, y + 16, 224, y + 16);
                if (index == this.cursorRow) {
                    graphics.setColor(colorGold);
                    graphics.fillRect(15, y + 1, 209, 15);
                }
                // The touch id carries the entry index in its low bits with 0x20000 set, so a
                // tapped row maps straight back to its list index.
                ScreenInfo.addTouchArea(graphics, 11, 14, y, 209, 15, 0x20000 | index,
                    TouchOption.of(16).withBounds(30, 0, 0, 0));
                if (entry.state == 1) {
                    graphics.drawImage(this.game.pack1Textures.images[178], 16, y + 1);
                    // Dates are stored from zero and shown plus one; Japanese puts the year word
                    // after the year number, others put it before.
                    String date = isJapanese()
                        ? entry.thresholds[0] + 1 + localize("\u5e74") + (entry.thresholds[1] + 1) + "/" + (entry.thresholds[2] + 1)
                        : localize("\u5e74") + (entry.thresholds[0] + 1) + "/" + (entry.thresholds[1] + 1) + "/" + (entry.thresholds[2] + 1);
                    graphics.setColor(colorBlue);
                    graphics.drawString(date, 85, y + 3, 4);
                    graphics.setColor(colorBrown);
                    saveClip(graphics, 10);
                    if (isWideLayout()) {
                        graphics.drawString(entry.hint, 94, y + 3 + 1);
                    } else {
                        graphics.drawString(entry.hint, 94, y + 3);
                    }
                    restoreClip(graphics);
                    if (isJapanese()) {
                        graphics.setColor(colorBlue);
                        graphics.drawString("\u9054\u6210", 204, y + 3, 2);
                    }
                } else {
                    graphics.setColor(colorGray);
                    graphics.drawString("--\u5e74--/-", 85, y + 3, 4);
                    graphics.drawString("\uff1f\uff1f\uff1f\uff1f", 98, y + 3);
                    saveClip(graphics, 10);
                    if (!isWideLayout()) {
                        graphics.drawString("\u672a\u9054\u6210", 202, y + 3, 2);
                    }
                    restoreClip(graphics);
                }
                if (index == this.cursorRow) {
                    this.game.pack1Textures.sprites[60].draw(graphics, 15, y + 9, this.game.pack1Textures.images);
                }
            }
            graphics.setColor(Graphics.rgb(222, 234, 225));
            graphics.drawLine(90, 68, 90, 210);
            // The bar gets the last index, size minus one, as its range, with 9 rows visible.
            GameController.drawLabel(graphics, 228, 62, 154, this.listItems.size() - 1, 9);
        } else if (this.mode == 78) {
            drawPanel(graphics, this.frame);
            ScreenInfo.setKeyMode();
        } else if (this.mode == 79) {
            drawMatchScreen(graphics, this.frame);
            ScreenInfo.setKeyMode();
        }
    }

	public static final String[] medalPrefixes = {"", "\u9285\u306e", "\u9280\u306e", "\u91d1\u306e",
			"\u91d1\u306e\uff8e\uff7c\uff89"};

	public int entryIndex;

	private void drawHud(Graphics g)
	{
		Member orig = game.teams[0];

		ScreenInfo si = ScreenInfo.getInstance();

		int nextMode = board.getNextState();
		if (nextMode != 2)
		{
			int	hx, hy;

			hx = si.getMargin() + 1;
			hy = si.getHeight() - 43 - 25;
			g.setColor(Graphics.rgb(46, 209, 80));
			g.fillRect(hx, hy, 111.0F, 41.0F);
			g.setColor(Graphics.rgb(34, 154, 59));
			g.fillRect(hx + 1, hy + 1, 109.0F, 19.0F);
			g.fillRect(hx + 1, hy + 1 + 20, 109.0F, 19.0F);
			g.setColor(Graphics.rgb(22, 96, 37));
			g.drawRect(hx + 2, hy + 2, 108.0F, 18.0F);
			g.drawRect(hx + 2, hy + 2 + 20, 108.0F, 18.0F);

			saveClip(g, 10);

			int nextadventure = 0;
			if (nextMode == 0)
			{
				Mission np = game.leagues[board.leagueIndex];
				g.setColor(Graphics.rgb(255, 236, 238));
				g.drawString(np.name, hx + 5, hy + 5);
				String str = "<0>位";
				str = localizeFormat(str, board.findMatchingSlot(0)[7]);
				g.drawString(str, hx + 5 + 100, hy + 5, 4);
				nextadventure = np.bonus - board.cursorIndex;
			}
			else if (nextMode == 1)
			{
				Stage2 np = game.questMatches[board.cupIndex];
				g.setColor(Graphics.rgb(255, 236, 238));
				g.drawString(np.name, hx + 5, hy + 5);
				nextadventure = np.stageIndex - board.cursorIndex;

			}
			g.drawString("次の試合", hx + 5, hy + 5 + 20);

			// month and week of the next match
			String stryear = "<0>月<1>週";
			// Week slot of the next match: four weeks per month, 1-based. Example: values[3]=2,
			// nextadventure=5 gives (5+2)%4+1 = 4.
			String strnext = "\t" + ((nextadventure + game.runState.clock[3]) % 4 + 1);

			// Month wraps after 12 and is 1-based; carried weeks add whole months. Example:
			// values[2]=11, nextadventure=5, values[3]=2 gives (11+7/4)%12+1 = 1.
			int nextyear = (game.runState.clock[2] + (nextadventure + game.runState.clock[3]) / 4) % 12 + 1;
			stryear = localizeReplace(stryear, nextyear + strnext);

			g.drawString(stryear, hx + 5 + 100, hy + 5 + 20, 4);

			restoreClip(g);
		}

		int	hx, hy;
		hx = si.getWidth() - 123 - si.getMargin();
		hy = si.getHeight() - 106;

		g.drawImage(game.pack1Textures.images[134], hx, hy);

		hx = si.getWidth() - 91 - si.getMargin();
		hy = si.getHeight() - 99;

		int lvKugi = BoardLayout.getTotal();
		if (Localization.isLocalized())
			game.drawNumberAligned(g, 35, (long) (lvKugi + 1), hx + 6, hy, 2);
		else
			game.drawNumberAligned(g, 35, (long) (lvKugi + 1), hx, hy, 2);

		g.setColor(colorBrown);
		saveClip(g, 10);
		if (Localization.isLocalized())
		{
			g.drawString(BoardLayout.rankNames[lvKugi], hx + 33 + 18, hy, 2);
		}
		else
		{
			g.drawString(BoardLayout.rankNames[lvKugi], hx + 33 + 18, hy - 2, 2);
		}
		restoreClip(g);

		hx = si.getWidth() - 2 - si.getMargin();
		hy = si.getHeight() - 84;

		game.drawNumberWithAlign(g, 78, orig.score, hx - 14, hy, 0, 4);

		int rowY = si.getHeight() - 70;
		int nTotal = 0;
		for (int i = 0; i < 3; i++)
		{
			hx = si.getWidth() - 2 - si.getMargin();
			hy = rowY + i * 14;

			int lvKugi2 = Unit.getStatLevel(i);
			nTotal = Unit.scaleByLevel(lvKugi2, i);

			if (i == 0)
			{
				game.drawNumberWithAlign(g, 78, nTotal, hx - 14, hy, 0, 4);
			}
			else if (i == 1)
			{
				// gauge width scaled from 0-100 to 0-50
				int n2 = Geometry.interpolate(nTotal, 0, 100, 0, 50, true);
				g.drawRegion(game.pack1Textures.images[129], hx - 52 + 1 - 13, hy + 2, 1, 10, n2, 8);
			}
			else if (i == 2)
			{
				game.drawNumberAligned(g, 78, (long) nTotal, hx - 14, hy + 1, 4);
			}
		}
	}

	private boolean updateState()
	{
		if (mode == 45) // モード45
		{
			// チームの背番号の最新化
			// 辞めてしまった人の背番号を-1にして、背番号空き領域に対して補充する
			for (int i = 0; i < TrainingRecord.counters.length; i++)
			{
				// Slots holding -1 are empty and need no existence check.
				if (TrainingRecord.counters[i] == -1) continue;

				boolean bExists = false;
				for (int j = 0; j < board.cards.size(); j++)
				{
					Player cp = (Player) board.cards.elementAt(j);
					if (TrainingRecord.counters[i] != cp.id) continue; //背番号が違う
					bExists = true;
					break;
				}
				// A number whose holder is no longer on the roster is freed here, before the
				// refill loop below reuses it.
				if (!bExists) TrainingRecord.counters[i] = -1;
			}
			// Refill pass: each empty slot takes the first roster player that holds no number yet,
			// so no player ever holds two slots; slots stay -1 once the roster runs out.
			for (int i = 0; i < TrainingRecord.counters.length; i++)
			{
				if (TrainingRecord.counters[i] == -1)
				{
					for (int j = 0; j < board.cards.size(); j++)
					{
						final Player cp = (Player) board.cards.elementAt(j);

						boolean bExists = false;
						for (int k = 0; k < TrainingRecord.counters.length; k++)
						{
							if (cp.id == TrainingRecord.counters[k])
							{
								bExists = true;
								break;
							}
						}
						if (!bExists)
						{
							TrainingRecord.counters[i] = cp.id;
							break;
						}
					}
				}
			}
		}
		else if (mode == 46) // モード46
		{
			listItems = new Vector();
			for (int i = 0; i < (game.trainings).length; i++)
			{
				final TrainingRecord td = game.trainings[i];
				if (td.trainingLevel != 1) continue;
				listItems.addElement(td);
			}

			if (TrainingRecord.counter != -1)
			{
				// five entries per page
				int idx = listItems.indexOf(game.trainings[TrainingRecord.counter]);
				// Example: idx 12 gives page 2, row 2. If the stored training is not in the list,
				// idx is -1 and gives page 0, row -1.
				cursorRow = idx % 5;
				pageIndex = idx / 5;
			}
		}
		else if (mode == 47) // モード47
		{
			listItems = new Vector();

			for (int i = 0; i < board.cards.size(); i++)
				listItems.addElement(board.cards.elementAt(i));

			for (int i = 0; i < TrainingRecord.counters.length; i++)
			{
				if (TrainingRecord.counters[i] == -1) continue;
				// The slot being edited keeps its current holder in the list so the cursor can
				// land on it.
				if (countdown == i) continue;
				final Player ep = game.players[TrainingRecord.counters[i]];
				listItems.removeElement(ep);
			}

			if (TrainingRecord.counters[countdown] != -1)
			{
				//カーソル位置
				final Player ep = game.players[TrainingRecord.counters[countdown]];
				cursorRow = listItems.indexOf(ep);
				// Falls back to the top row when the current holder was filtered out.
				if (cursorRow == -1) cursorRow = 0;
				if (scrollOffset > cursorRow) scrollOffset = cursorRow;
				// Keeps the cursor inside an eight-row window. Example: cursor 10 with offset 0
				// moves the offset to 3.
				if (scrollOffset + 7 + 1 <= cursorRow)
				{
					scrollOffset = cursorRow - 7 - 1 + 1;
				}
			}
		}
		else if (mode == 48 || mode == 49)
		{
			// Weighted draw: limits holds ascending cumulative thresholds, and the first one above
			// j picks the outcome index. The last threshold is the exclusive upper bound of the
			// draw.
			int j = Geometry.randomBelow(TrainingRecord.limits[TrainingRecord.limits.length - 1]);
			for (int i = 0; i < TrainingRecord.limits.length; i++)
			{
				if (j < TrainingRecord.limits[i])
				{
					TrainingRecord.totalCount = i;
					break;
				}
			}

			TrainingRecord td = game.trainings[TrainingRecord.counter];
			for (int i = 0; i < TrainingRecord.counters.length; i++)
			{
				if (TrainingRecord.counters[i] == -1) continue;
				Player cp = game.players[TrainingRecord.counters[i]];

				for (int n2 = 0; n2 < td.trainingTable.length; n2++)
				{
					// Gain per stat is mapped from baseRatings[1] in the range 200..700 onto the
					// table's min..max per stat.
					TrainingRecord.trainingB[i][n2] = Geometry.interpolate(cp.baseRatings[1], 200, 700, td.trainingTable[n2][0], td.trainingTable[n2][1], true);
				}

				// trainingC records each stat's difference between the trainingA values set here
				// and the refreshed ratings.
				cp.updateRatings();
				cp.updateRatingsFrom(TrainingRecord.trainingB[i], TrainingRecord.trainingA[i]);
				for (int n2 = 0; n2 < cp.ratings.length; n2++)
					TrainingRecord.trainingC[i][n2] = TrainingRecord.trainingA[i][n2] - cp.ratings[n2];
			}

			return true;
		}
		else if (mode == 50) // モード50
		{
			Trainee selectedTrainee = game.supervisors[board.supervisorIndex];
			board.copyPositions(selectedTrainee.skills, selectedTrainee.skills);
			cursorRow = board.cost;
		}
		else if (mode == 51) // モード51
		{
			listItems = new Vector();
			for (int i = 0; i < (game.supervisors).length; i++)
			{
				if (game.supervisors[i].trained != 1) continue;
				listItems.addElement(game.supervisors[i]);
			}

			// Throws if no trainee has trained == 1, since firstElement on an empty Vector fails.
			Trainee et = (Trainee) listItems.firstElement();
			board.copyPositions(et.skills, et.skills);
		}
		else if (mode == 52) // モード52
		{
		}
		else if (mode == 53)
		{
			listItems = new Vector();

			for (int i = 0; i < (game.tradePlayers).length; i++)
			{
				final FoodRecord cs = game.tradePlayers[i];
				if (cs.phase == 1)
				{
					Player dy = game.players[cs.bonus];
					// A food entry whose target player is already on the roster is marked phase 2
					// and not offered.
					if (board.cards.indexOf(dy) != -1)
					{
						cs.setPhase(2);
					}
					else
					{
						listItems.addElement(cs);
					}
				}
			}
			// With nothing left to offer, the form leaves through scene 124 instead of showing an
			// empty list.
			if (listItems.size() == 0)
			{
				game.openDialog(124, null, null);
				return closeForm();
			}
		}
		else if (mode == 54)
		{
		}
		else if (mode == 55)
		{
			final FoodRecord cs = selectedFood;
			BoardLayout.rerollBoard(cs.remaining, cs.modifier);
			game.setGameMode(4);
		}
		else if (mode == 56 || mode == 57)
		{
		}
		else if (mode == 58)
		{
			int nextMode = board.getNextState();
			// A pending mission or stage match takes priority; the form leaves to that scene
			// before any cup opponents are drawn.
			if (nextMode == 0)
			{
				Mission np = game.leagues[board.leagueIndex];
				game.openDialog(18, np.name, null);
				return closeForm();
			}
			else if (nextMode == 1)
			{
				Stage2 np = game.questMatches[board.cupIndex];
				game.openDialog(19, np.name, null);
				return closeForm();
			}

			Vector playerDatas = new Vector();
			Vector playerDataC = new Vector();
			for (int i = 0; i < game.teams.length; i++)
			{
				// Index 0 is the own team and is never ranked or picked as an opponent.
				if (i == 0) continue;
				playerDatas.addElement(game.teams[i]);
			}

			// sort by points, highest first
			for (int i = 0; i < playerDatas.size() - 1; i++)
			{
				for (int k = playerDatas.size() - 1; k > i; k--)
				{
					final Member ni = (Member) playerDatas.elementAt(i);
					final Member nk = (Member) playerDatas.elementAt(k);
					if (nk.score <= ni.score) continue;
					playerDatas.setElementAt(nk, i);
					playerDatas.setElementAt(ni, k);
				}
			}

			// point range per rank, relative to the own points
			int[][] setdata = new int[][]{{-20, 5}, {-120, 20}, {0, 200}};
			int basepoint = game.teams[0].score;

			for (int i = 0; i < setdata.length; i++)
			{
				for (int j = 0; j < (game.questMatches).length; j++)
				{
					Stage2 n = game.questMatches[j];
					if (n.rank != i) continue;
					// The candidate list is rebuilt for every stage because ranges differ by rank.
					if (playerDataC.size() > 0) playerDataC.removeAllElements();
					for (int k = 0; k < game.teams.length; k++)
					{
						if (k == 0) continue; //自分いれない
						Member playerData = game.teams[k];
						if (playerData.score < basepoint + setdata[i][0]) continue;
						if (playerData.score > basepoint + setdata[i][1]) continue;
						playerDataC.addElement(playerData);
					}

					//ソート
					for (int k = 0; k < playerDataC.size() - 1; k++)
					{
						// The inner bound compares with i, not k, so this pass does not fully
						// order the list; the pick below is random either way.
						for (int m = playerDataC.size() - 1; m > i; m--)
						{
							final Member ni = (Member) playerDataC.elementAt(k);
							final Member nk = (Member) playerDataC.elementAt(m);
							if (nk.score <= ni.score) continue;
							playerDataC.setElementAt(nk, k);
							playerDataC.setElementAt(ni, m);
						}
					}

					// Rank-0 stages at level 0 always face member 1.
					if (i == 0 && n.level == 0)
					{
						n.slots = new int[1];
						n.slots[0] = 1;
						continue;
					}
					else
					{
						if (playerDataC.size() == 0)
						{
							//基礎点よりも低い、ランキングの高い点数の人を1人いれる
							int minrank = 0;
							n.slots = new int[1];
							boolean bFind = false;
							for (int nk = 0; nk < playerDatas.size(); nk++)
							{
								Member playerData = (Member) playerDatas.elementAt(nk);

								if (playerData.score < basepoint)
								{
									bFind = true;
									minrank = playerData.id;
									break;
								}
							}
							if (!bFind)
							{
								//全員ダメなら
								n.slots[0] = 1;
								continue;
							}
							n.slots[0] = (int) (minrank);
							continue;
						}
						int count = playerDataC.size();
						n.slots = new int[1];
						//ランダム選択
						Member playerData = (Member) playerDataC.elementAt(Geometry.randomBelow(count));
						n.slots[0] = (int) (playerData.id);
					}
				}

			}
			listItems = new Vector();
				for (int j = 0; j < (game.questMatches).length; j++)
				{
					Stage2 n = game.questMatches[j];
					// Only stages with a nonzero status are listed; an empty list ends the form
					// with a message.
					if (n.status == 0) continue;
					listItems.addElement(n);
				}
				if (listItems.size() == 0)
				{
					String s = "カップ戦が存在しません";
					canEnter(createForText(s));
					return closeForm();
				}
		}
		else if (mode == 59)
		{
			listItems = new Vector();
			for (int k = 0; k < selectedCup.slots.length; k++)
			{
				// Slots hold member indices chosen in mode 58.
				listItems.addElement(game.teams[selectedCup.slots[k]]);
			}
			//対戦相手
			Stage2 n = selectedCup;
			dialog = new TextBox(false);
			if (Localization.isLocalized()) dialog.adjustForLocale();
			dialog.setSize(194.0F, 32.0F);
			dialog.setColor(colorBrown);
			dialog.setMargin(5);
			dialog.setText(n.description);
			dialog.layout();
		}

		else if (mode == 65) // モード65
		{
			if (!BitFlags.has(game.tenants[selectedIndex].flags, 2))
				setButtonLabels(GameController.buttonLabels[0], GameController.buttonLabels[2]);
		}
		else if (mode == 66) // モード66
		{
		}
		else if (mode == 67) // モード67
		{
			Member teams = game.teams[0];
			for (int i = 0; i < teams.shares.length; i++)
			{
				// Stat 4 is taken from roster entry 0 alone; the other stats average entries 1 to
				// 10, so the roster needs at least 11 players.
				if (i == 4)
				{
					Player np = (Player) board.cards.elementAt(0);
					teams.shares[i] = np.ratings[i];
				}
				else
				{
					// average over roster entries 1 to 10
					int total = 0;
					for (int j = 1; j < 10 + 1; j++)
					{
						Player np = (Player) board.cards.elementAt(j);
						total += np.ratings[i];
					}
					// Integer division truncates the average.
					teams.shares[i] = total / 10;
				}
			}

			board.copyPositions(teams.shares, teams.shares);
			// The sponsors' money per match and their number, for the club overview.
			matchIncome = Facility.incomePerMatch();
			sponsorCount = Facility.contractCount();
		}
		else if (mode == 68) // モード68
		{
			title = "左右ｷｰで設定します。";
			countdown = board.ticketPrice;
		}
		else if (mode == 77)
		{
			listItems = new Vector();
			for (int i = 0; i < (game.fanBonuses).length; i++)
			{
				if (!BitFlags.has(game.fanBonuses[i].flags, 4)) continue;
				listItems.addElement(game.fanBonuses[i]);
			}

		}
		return true;
	}

	private void drawResult(Graphics g)
	{
		final TextMetrics tm = g.getFont();
		game.drawCenteredMessage(g, 222, 155, "ｸﾘｱﾎﾟｲﾝﾄ発表");
		game.drawFrame(g, 17, 81, 224, 177);

		g.drawImage(game.pack10Textures.images[11], 30.0F, 105.0F);

		game.drawFrame(g, 21, 85, 218, 137);

		// Phase 4 switches both tiles to variant 2.
		if (animPhase == 4)
		{
			drawTile(g, 171, 2, 1, frame, 190, 181);
			drawTile(g, 172, 2, 0, frame, 51, 181);
		}
		else
		{
			drawTile(g, 171, 0, 1, frame, 190, 181);
			drawTile(g, 172, 0, 0, frame, 51, 181);
		}

		if (animPhase == 0)
		{
			// Text appears only after 15 ticks; the second line waits until halfway between 15 and
			// the phase limit.
			if (frameCount >= 15)
			{
				g.setColor(colorBrown);
				g.drawString("それではさっそく", 120.0F, 105.0F, 2);

				if (frameCount >= (limitValues[animPhase] + 15) / 2)
					g.drawString("ｸﾘｱﾎﾟｲﾝﾄの計算に入ります。", 120.0F, 127.0F, 2);
			}
			// Prompt blinks only once the phase has reached its limit: visible 19 of every 40
			// frames.
			if (frameCount == limitValues[animPhase] && frame % 40 > 20)
			{
				GameController.drawPanelFrames(g, 213, 179, game.pack1Textures.sprites[63], game.pack1Textures.images[72], 0);
			}
		}
		else if (animPhase == 1)
		{
			if (frameCount >= 15)
			{
				g.setColor(colorBrown);

				g.drawString(BoardLayout.recordLabels[clearPointIndex][0], 120.0F, 105.0F, 2);

				if (frameCount >= (limitValues[animPhase] + 15) / 2)
					g.drawString(localizeReplace("<0><1>", GameController.formatNumber(board.seasonStats[clearPointIndex][0]) + "\t" + Localization.translate(BoardLayout.recordLabels[clearPointIndex][1])), 120.0F, 127.0F, 2);
			}
		}
		else if (animPhase == 2)
		{
			if (frameCount >= 15)
			{
				g.setColor(colorBrown);
				g.drawString("ｸﾘｱﾎﾟｲﾝﾄに…", 120.0F, 117.0F, 2);
			}
		}
		else if (animPhase == 3)
		{
			if (frameCount >= 15)
			{
				String pointText = GameController.formatNumber(board.seasonStats[clearPointIndex][1]);
				// Number and suffix are centred as one string around x=120 by measuring both
				// widths.
				int offsetX = 120 - (tm.stringWidth(pointText) + tm.stringWidth("点追加!!")) / 2;

				g.setColor(colorBlue);
				g.drawString(pointText, offsetX, 117.0F);

				offsetX += tm.stringWidth(pointText);

				g.setColor(colorBrown);
				g.drawString("点追加!!", offsetX, 117.0F);
			}

			if (frameCount == limitValues[animPhase] && frame % 40 > 20)
				GameController.drawPanelFrames(g, 213, 179, game.pack1Textures.sprites[63], game.pack1Textures.images[72], 0);
		}
		else if (animPhase == 4)
		{
			g.setColor(colorBlue);
			g.drawString("ハイスコア更新！", 120.0F, 117.0F, 2);
		}
		else if (animPhase == 5)
		{
			if (frameCount >= 15)
			{
				g.setColor(colorBrown);
				g.drawString("つづきまして…", 120.0F, 117.0F, 2);
			}
		}
		else if (animPhase == 6)
		{
			if (frameCount >= 15)
			{
				g.setColor(colorBrown);
				g.drawString("ｸﾘｱﾎﾟｲﾝﾄの計算は", 120.0F, 105.0F, 2);

				if (frameCount >= (limitValues[animPhase] + 15) / 2)
					g.drawString("以上となります。", 120.0F, 127.0F, 2);
			}
			if (frameCount == limitValues[animPhase] && frame % 40 > 20)
				GameController.drawPanelFrames(g, 213, 167, game.pack1Textures.sprites[63], game.pack1Textures.images[72], 0);
		}

		g.setColor(colorBrown);
		// Foreign layouts anchor the label on the left at x=33 instead of right-aligning it at
		// x=93.
		if (!Localization.isLocalized())
		{
			g.drawString("現在ﾎﾟｲﾝﾄ:", 93.0F, 78.0F, 4);
		}
		else
		{
			final String textA = "現在ﾎﾟｲﾝﾄ:";
			g.drawString(textA, 33.0F, 78.0F, 1);
		}
		g.drawString(localizeReplace("<0>点", GameController.formatNumber(currentPoints)), 213.0F, 78.0F, 4);

		g.setColor(colorBlue);
		g.drawString("ﾊｲｽｺｱ  :", 93.0F, 192.0F, 4);
		g.drawString(localizeReplace("<0>点", GameController.formatNumber(bonusPoints)), 213.0F, 192.0F, 4);
	}


    // Palette colors.
    public static final int colorNavy = Graphics.rgb(44, 54, 105);
    private static final int[] gridWidths = { 60, 60, 90 };
    /** Names of the mode-69 transition patterns (countdown 0..2, one per gridWidths entry), for DebugScreen's scene test. */
    public static final String[] sceneNames = { "rows", "columns", "tiles" };
    private static final int[] gridHeights = { 8, 20, 8 };
    private static final int[] gridSpans = { 12, 35, 8 };

    // Handles the keys for the current mode of the form.
    private boolean processInput() {
        boolean result = true;
        int anyAssigned = 0;
        int i;
        // Each branch below handles one mode and returns true unless closing or entering a child
        // form reports otherwise; the arrow keys move the cursor and KEY_SELECT
        // confirms.
        if (mode == 42) {
            int size = listItems.size();
            if (input.isPressed(InputState.KEY_UP)) {
                // Adding size before the modulo keeps the result non-negative when stepping up
                // from 0, so the cursor wraps from the first row to the last. An empty list would
                // divide by zero here.
                cursorRow = (cursorRow - 1 + size) % size;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                cursorRow = (cursorRow + 1) % size;
            }
            // These two checks keep the cursor inside a six-row window: the window start never
            // passes the cursor, and the cursor never sits more than five rows below it. With
            // cursor 9 the window starts at 4.
            if (scrollOffset > cursorRow) {
                scrollOffset = cursorRow;
            }
            if (scrollOffset + 6 <= cursorRow) {
                scrollOffset = cursorRow - 6 + 1;
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                Facility.clearActive();
                Facility facility = (Facility)listItems.elementAt(cursorRow);
                // A facility with status 2 only shows an information dialog; any other status
                // opens the confirmation form (mode 43) for it.
                if (facility.status == 2) {
                    game.openDialog(144, facility.name + "\t" + formatMoney("万", (long) facility.getRating()) + "\t" + facility.rating, null);
                } else {
                    SubForm sub = new SubForm(43);
                    sub.selectedSponsor = facility;
                    result = canEnter(sub);
                }
            } else if (game.isCommandPressed(2)) {
                Facility.clearActive();
                result = closeForm();
            }
        } else if (mode == 43) {
            if (input.isPressed(InputState.KEY_LEFT)) {
                cursorRow = (cursorRow - 1 + 2) % 2;
            }
            if (input.isPressed(InputState.KEY_RIGHT)) {
                cursorRow = (cursorRow + 1) % 2;
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                Facility facility = selectedSponsor;
                if (cursorRow == 0) {
                    // The cost is checked before it is taken, so a failed check leaves the stored
                    // value untouched and only shows a dialog.
                    if (board.isAtLeast(facility.decay, facility.interval)) {
                        board.subtractValue(facility.decay, facility.interval);
                        SubForm sub = new SubForm(44);
                        sub.selectedSponsor = selectedSponsor;
                        canEnter(sub);
                    } else {
                        game.openDialog(13, null, null);
                    }
                    // This form closes whether or not the child form was entered, and its own
                    // return value is not kept.
                    closeForm();
                } else {
                    result = closeForm();
                }
            } else if (game.isCommandPressed(2)) {
                result = closeForm();
            }
        } else if (mode == 44) {
            for (i = 0; i < BoardLayout.flagRolls.length; i++) {
                int flagRoll = BoardLayout.flagRolls[i];
                // Each roll's trigger frame sits at its base percent of the span between
                // STAGE_THRESHOLDS[0] and [1], moved 5 frames earlier. With span 104 and 50
                // percent that gives 52 + 5 - 5 = 52; the sound plays on the frame just after it.
                int threshold = (STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) * BoardLayout.basePercents[i] / 100 + STAGE_THRESHOLDS[0] - 5;
                if (flagRoll == 1 && frame - threshold == 1) {
                    game.playSoundIfEnabled(26);
                }
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                // Confirming skips ahead only once the tier value reaches 100. The frame then
                // jumps to the next roll threshold still ahead, or to STAGE_THRESHOLDS[3] once
                // every roll has passed.
                if (BoardLayout.tierValue(frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) >= 100) {
                    for (i = 0; i < BoardLayout.flagRolls.length; i++) {
                        int[] rolls = BoardLayout.flagRolls;
                        int threshold = (STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) * BoardLayout.basePercents[i] / 100 + STAGE_THRESHOLDS[0] - 5;
                        if (frame < threshold) {
                            frame = threshold;
                            break;
                        }
                        if (i == BoardLayout.flagRolls.length - 1 && frame < STAGE_THRESHOLDS[3]) {
                            frame = STAGE_THRESHOLDS[3];
                        }
                    }
                }
                // The result is applied only after the frame reaches STAGE_THRESHOLDS[4], so any
                // earlier confirm press only advances the animation.
                if (frame >= STAGE_THRESHOLDS[4]) {
                    Facility facility = selectedSponsor;
                    facility.capacity = BoardLayout.statTotals[3];
                    // A capacity of 100 or more counts as success and sets status 2, which mode 42
                    // then treats as information only. Below that, the failure dialog gets the
                    // facility id.
                    if (facility.capacity >= 100) {
                        Member member = game.teams[0];
                        // Japanese text puts the raw number before the unit; other languages pass
                        // it through formatMoney.
                        if (isJapanese()) {
                            game.openDialogAt(facility.effects, localize(member.key) + "\t" + facility.levels[0] + "万円", null, 0, 0, -1);
                        } else {
                            game.openDialogAt(facility.effects, localize(member.key) + "\t" + formatMoney("万円", (long) facility.levels[0]), null, 0, 0, -1);
                        }
                        facility.setStatus(2);
                        game.showPopup(27, facility.name);
                    } else {
                        game.openDialog(92, null, null).itemIndex = facility.id;
                    }
                    closeForm();
                    game.playSound(0);
                }
            }
        } else if (mode == 45) {
            // Cursor values 0 to 2 are the three training slots and 3 and 4 are the two action
            // rows. Up and down move between the slot row and the action rows, going back to the
            // last slot that had focus.
            if (input.isPressed(InputState.KEY_UP)) {
                if (cursorRow <= 2) {
                    cursorRow = 4;
                } else if (cursorRow == 3) {
                    cursorRow = pageIndex;
                } else if (cursorRow == 4) {
                    cursorRow = 3;
                }
            } else if (input.isPressed(InputState.KEY_DOWN)) {
                if (cursorRow <= 2) {
                    cursorRow = 3;
                } else if (cursorRow == 3) {
                    cursorRow = 4;
                } else if (cursorRow == 4) {
                    cursorRow = pageIndex;
                }
            } else if (input.isPressed(InputState.KEY_LEFT)) {
                if (cursorRow == 0) {
                    cursorRow = 2;
                } else if (cursorRow == 1 || cursorRow == 2) {
                    cursorRow--;
                }
            } else if (input.isPressed(InputState.KEY_RIGHT)) {
                if (cursorRow == 2) {
                    cursorRow = 0;
                } else if (cursorRow == 0 || cursorRow == 1) {
                    cursorRow++;
                }
            }
            // pageIndex remembers the last slot cursor, so returning from rows 3 and 4 lands
            // on the same slot.
            if (cursorRow < 3) {
                pageIndex = cursorRow;
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                if (cursorRow <= 2) {
                    SubForm sub = new SubForm(47);
                    sub.countdown = cursorRow;
                    result = canEnter(sub);
                } else {
                    // Row 4 starts training. It needs at least one slot assigned (a counter other
                    // than -1) and enough resources for the selected record, and the cost is taken
                    // only when both hold.
                    if (cursorRow != 3) {
                        for (i = 0; i < TrainingRecord.counters.length; i++) {
                            if (TrainingRecord.counters[i] != -1) {
                                anyAssigned = 1;
                                break;
                            }
                        }
                        if (anyAssigned != 0) {
                            TrainingRecord record = game.trainings[TrainingRecord.counter];
                            if (board.isAtLeast(record.rewardA, record.rewardB)) {
                                board.subtractValue(record.rewardA, record.rewardB);
                                return canEnter(new SubForm(49));
                            }
                            game.openDialog(12, null, null);
                            return result;
                        }
                        game.openDialog(10, null, null);
                        return result;
                    }
                    // Row 3 opens the course list (mode 46); the cursor is moved to 4 so the start
                    // row has focus after returning.
                    cursorRow = 4;
                    if (!game.hasVisited(159)) {
                        game.openDialog(159, null, null);
                    }
                    result = canEnter(new SubForm(46));
                }
            } else if (game.isCommandPressed(2)) {
                result = closeForm();
            } else if (game.isCommandPressed(7) && cursorRow <= 2) {
                TrainingRecord.counters[cursorRow] = -1;
            }
        } else if (mode == 46) {
            // The list is paged five per row. columns is the item count on the current page, e.g.
            // 12 items on page 2 gives (min(15,12)-1)%5+1 = 2.
            int columns = (GameController.min((pageIndex + 1) * 5, listItems.size()) - 1) % 5 + 1;
            if (input.isPressed(InputState.KEY_UP)) {
                cursorRow = (cursorRow - 1 + columns) % columns;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                cursorRow = (cursorRow + 1) % columns;
            }
            int maxPage = (listItems.size() - 1) / 5;
            if (input.isPressed(InputState.KEY_LEFT)) {
                pageIndex = GameController.atLeast(pageIndex - 1, 0);
            }
            if (input.isPressed(InputState.KEY_RIGHT)) {
                pageIndex = GameController.min(pageIndex + 1, maxPage);
            }
            // This check multiplies by columns, while the selection below multiplies by 5, so the
            // two only agree on full pages.
            if (cursorRow + pageIndex * columns >= listItems.size()) {
                cursorRow = (listItems.size() - 1) % columns;
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                TrainingRecord.clearTrained();
                // Pages always hold five items, so the flat index is cursor + page * 5.
                TrainingRecord record = (TrainingRecord)listItems.elementAt(cursorRow + pageIndex * 5);
                if (board.isAtLeast(record.rewardA, record.rewardB)) {
                    TrainingRecord.counter = record.id;
                    result = closeForm();
                } else {
                    game.openDialog(12, null, null);
                }
            } else if (game.isCommandPressed(2)) {
                TrainingRecord.clearTrained();
                result = closeForm();
            }
        } else if (mode == 47) {
            int size = listItems.size();
            if (input.isPressed(InputState.KEY_UP)) {
                cursorRow = (cursorRow - 1 + size) % size;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                cursorRow = (cursorRow + 1) % size;
            }
            if (scrollOffset > cursorRow) {
                scrollOffset = cursorRow;
            }
            if (scrollOffset + 8 <= cursorRow) {
                scrollOffset = cursorRow - 8 + 1;
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                Player player = (Player)listItems.elementAt(cursorRow);
                // countdown holds the slot number (0 to 2) passed in by mode 45; the chosen
                // player's id fills that slot.
                TrainingRecord.counters[countdown] = player.id;
                result = closeForm();
            } else if (game.isCommandPressed(2)) {
                result = closeForm();
            }
        } else if (mode == 48) {
            // Mode 48 takes no input.
        } else if (mode == 49) {
            progress++;
            // A tick sound plays once in every 25-frame period between levelThresholdsB[0] and
            // [1], at offset bulletSizes[0] inside the period.
            if (progress >= levelThresholdsB[0] && progress < levelThresholdsB[1] && (progress - levelThresholdsB[0]) % 25 == bulletSizes[0]) {
                game.playSoundIfEnabled(26);
            }
            if (progress == levelThresholdsB[3] + 1) {
                game.playSoundIfEnabled(22);
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                // While the periods run, confirming jumps to offset bulletSizes[1] in the current
                // period, or in the next one if that offset has already passed. The result is
                // clamped to levelThresholdsB[1].
                if (progress >= levelThresholdsB[0] && progress < levelThresholdsB[1]) {
                    int offset = progress - levelThresholdsB[0];
                    int row = offset / 25;
                    if (offset % 25 < bulletSizes[1]) {
                        progress = row * 25 + bulletSizes[1] + levelThresholdsB[0];
                    } else {
                        progress = (row + 1) * 25 + bulletSizes[1] + levelThresholdsB[0];
                    }
                    if (progress >= levelThresholdsB[1]) {
                        progress = levelThresholdsB[1];
                    }
                }
                // Results are applied only after the last threshold: every assigned slot records
                // its training, and the first rating of 1000 or more on a player shows the
                // one-time dialog.
                if (progress >= levelThresholdsB[levelThresholdsB.length - 1]) {
                    for (i = 0; i < TrainingRecord.counters.length; i++) {
                        if (TrainingRecord.counters[i] != -1) {
                            Player player = game.players[TrainingRecord.counters[i]];
                            player.addTrainingArray(TrainingRecord.trainingB[i]);
                            if (!game.hasVisited(189)) {
                                for (int j = 0; j < player.ratings.length; j++) {
                                    if (player.ratings[j] >= 1000) {
                                        game.openDialog(189, player.name + "\t" + localize(Player.styleNames[j]), null);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    result = closeForm();
                }
            }
        } else if (mode == 50) {
            int length = Trainee.trainingOptions.length;
            int previousIndex = cursorRow;
            if (input.isPressed(InputState.KEY_LEFT)) {
                cursorRow = (cursorRow - 1 + length) % length;
            }
            if (input.isPressed(InputState.KEY_RIGHT)) {
                cursorRow = (cursorRow + 1) % length;
            }
            // The button labels change only when the cursor moves. The set used when the cursor is
            // on the current policy differs from the set used for any other position.
            if (previousIndex != cursorRow) {
                if (cursorRow != board.cost) {
                    setButtonLabels(GameController.buttonLabels[0], GameController.buttonLabels[13]);
                } else {
                    setButtonLabels(GameController.buttonLabels[0], GameController.buttonLabels[2]);
                }
            }
            // Only confirm or key 13 applies the choice; key 2 closes without changing anything.
            if (!input.isPressed(InputState.KEY_SELECT) && !game.isCommandPressed(13)) {
                if (game.isCommandPressed(2)) {
                    result = closeForm();
                }
                return result;
            }
            // Picking the policy already in use changes nothing and just closes. Any other value
            // is stored, its dialog gets the current attack value, and the board is suspended.
            if (cursorRow != board.cost) {
                board.cost = cursorRow;
                SubForm popup;
                if (board.cost == 0) {
                    popup = game.openDialog(149, null, null);
                } else if (board.cost == 1) {
                    popup = game.openDialog(150, null, null);
                } else if (board.cost == 2) {
                    popup = game.openDialog(151, null, null);
                } else {
                    popup = null;
                }
                if (popup != null) {
                    popup.itemIndex = board.supervisorIndex;
                }
                board.suspend();
                game.showPopup(37, null);
                System.out.println("■SubForm.java update2() UserData.POPUPMEM_ID_CHANGE_POLICY = 37");
            }
            result = closeForm();
        } else if (mode == 51) {
            int previousIndex = cursorRow;
            int size = listItems.size();
            if (input.isPressed(InputState.KEY_LEFT)) {
                cursorRow = (cursorRow - 1 + size) % size;
            }
            if (input.isPressed(InputState.KEY_RIGHT)) {
                cursorRow = (cursorRow + 1) % size;
            }
            if (previousIndex != cursorRow) {
                Trainee trainee = (Trainee)listItems.elementAt(cursorRow);
                board.copyPositions(trainee.skills, trainee.skills);
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                int attack = board.supervisorIndex;
                Trainee trainee = (Trainee)listItems.elementAt(cursorRow);
                // Choosing a trainee other than the current supervisorIndex runs training with the second
                // flag false and dialog 113; the current one uses true and dialog 114.
                if (attack != trainee.id) {
                    Trainee.runTraining(trainee.id, false, true);
                    SubForm popup = game.openDialog(113, null, null);
                    popup.eventType = 3;
                    popup.itemIndex = trainee.id;
                } else {
                    Trainee.runTraining(trainee.id, true, true);
                    SubForm popup = game.openDialog(114, null, null);
                    popup.eventType = 3;
                    popup.itemIndex = trainee.id;
                }
                // pendingIndex tells mode 52 the outcome: 1 means a trainee was chosen, 0 means it
                // was cancelled.
                pendingIndex = 1;
                result = closeForm();
            } else if (game.isCommandPressed(2)) {
                pendingIndex = 0;
                result = closeForm();
            }
        } else if (mode == 52) {
            // On returning from the child list, a chosen trainee (pendingIndex 1) also closes this
            // form. A cancel keeps this form open.
            if (childMenu != null) {
                if (childMenu.pendingIndex == 1) {
                    childMenu = null;
                    return closeForm();
                }
                childMenu = null;
            }
            if (input.isPressed(InputState.KEY_LEFT)) {
                cursorRow = (cursorRow - 1 + 2) % 2;
            }
            if (input.isPressed(InputState.KEY_RIGHT)) {
                cursorRow = (cursorRow + 1) % 2;
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                Trainee trainee = game.supervisors[board.supervisorIndex];
                if (cursorRow == 0) {
                    game.openDialog(112, null, null);
                    childMenu = new SubForm(51);
                    result = canEnter(childMenu);
                } else {
                    Trainee.runTraining(trainee.id, true, true);
                    SubForm popup = game.openDialog(114, null, null);
                    popup.eventType = 3;
                    popup.itemIndex = trainee.id;
                    result = closeForm();
                }
            }
        } else if (mode == 53) {
            if (childMenu != null) {
                // Mode 53 closes only when the child reports 0, which mode 55 sets on success.
                // Mode 54 copies the value up the chain.
                if (childMenu.pendingIndex == 0) {
                    childMenu = null;
                    return closeForm();
                }
                childMenu = null;
            }
            int previousIndex = cursorRow;
            int size = listItems.size();
            if (input.isPressed(InputState.KEY_UP)) {
                cursorRow = (cursorRow - 1 + size) % size;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                cursorRow = (cursorRow + 1) % size;
            }
            if (scrollOffset > cursorRow) {
                scrollOffset = cursorRow;
            }
            if (scrollOffset + 5 <= cursorRow) {
                scrollOffset = cursorRow - 5 + 1;
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                FoodRecord.clearDone();
                FoodRecord food = (FoodRecord)listItems.elementAt(cursorRow);
                Player player = game.players[food.bonus];
                game.openDialog(player.age + 73, null, null);
                childMenu = new SubForm(54);
                childMenu.selectedFood = food;
                result = canEnter(childMenu);
            } else if (game.isCommandPressed(2)) {
                FoodRecord.clearDone();
                result = closeForm();
            } else if (game.isCommandPressed(8)) {
                FoodRecord.clearDone();
                FoodRecord food = (FoodRecord)listItems.elementAt(cursorRow);
                Player player = game.players[food.bonus];
                game.openDialog(player.age + 73, null, null);
            }
        } else if (mode == 54) {
            if (childMenu != null) {
                pendingIndex = childMenu.pendingIndex;
                childMenu = null;
                result = closeForm();
            } else {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    cursorRow = (cursorRow - 1 + 2) % 2;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    cursorRow = (cursorRow + 1) % 2;
                }
                if (input.isPressed(InputState.KEY_SELECT)) {
                    if (cursorRow == 0) {
                        FoodRecord food = selectedFood;
                        // The score cost is taken before the minigame form opens. When the score
                        // is too low, pendingIndex 1 tells the parent list to stay open.
                        if (game.canAfford(food.durationA)) {
                            game.spend(food.durationA, 4);
                            childMenu = new SubForm(55);
                            childMenu.selectedFood = selectedFood;
                            // pushForm is used here instead of canEnter, so this form stays in
                            // place. Mode 54 closes on its next update because childMenu is then
                            // set.
                            frameLimiter.push(childMenu);
                        } else {
                            game.openDialog(14, null, null);
                            pendingIndex = 1;
                            closeForm();
                        }
                    } else {
                        result = closeForm();
                    }
                } else if (game.isCommandPressed(2)) {
                    result = closeForm();
                }
            }
        } else if (mode == 55) {
            for (i = 0; i < BoardLayout.flagRolls.length; i++) {
                int flagRoll = BoardLayout.flagRolls[i];
                int threshold = (STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) * BoardLayout.basePercents[i] / 100 + STAGE_THRESHOLDS[0] - 5;
                if (flagRoll == 1 && frame - threshold == 1) {
                    game.playSoundIfEnabled(26);
                }
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                if (BoardLayout.tierValue(frame - STAGE_THRESHOLDS[0], STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) >= 100) {
                    for (i = 0; i < BoardLayout.flagRolls.length; i++) {
                        int[] rolls = BoardLayout.flagRolls;
                        int threshold = (STAGE_THRESHOLDS[1] - STAGE_THRESHOLDS[0]) * BoardLayout.basePercents[i] / 100 + STAGE_THRESHOLDS[0] - 5;
                        if (frame < threshold) {
                            frame = threshold;
                            break;
                        }
                        if (i == BoardLayout.flagRolls.length - 1 && frame < STAGE_THRESHOLDS[3]) {
                            frame = STAGE_THRESHOLDS[3];
                        }
                    }
                }
                if (frame >= STAGE_THRESHOLDS[4]) {
                    FoodRecord food = selectedFood;
                    Player[] players = game.players;
                    int bonusValue = food.bonus;
                    food.remaining = BoardLayout.statTotals[3];
                    // A remaining value of 100 or more is success: the reward form opens and
                    // pendingIndex 0 closes the parent list. Below that, pendingIndex 1 leaves the
                    // list open.
                    if (food.remaining >= 100) {
                        game.openDialog(145, null, null);
                        SubForm sub = new SubForm(56);
                        sub.selectedFood = selectedFood;
                        canEnter(sub);
                        pendingIndex = 0;
                    } else {
                        game.openDialog(122, null, null);
                        pendingIndex = 1;
                    }
                    closeForm();
                    game.playSound(0);
                }
            }
        } else if (mode == 56) {
            frameLimiter.refresh();
            if (frame == 1) {
                game.launchSound(17);
            }
            // Input is ignored for the first 50 frames, so the reward animation cannot be skipped
            // right away.
            if (frame >= 50 && input.isPressed(InputState.KEY_SELECT)) {
                FoodRecord food = selectedFood;
                Player player = game.players[food.bonus];
                Unit.addStat(Unit.scaleValue(food.durationB, 2), 2);
                Player.selectPlayer(player.id);
                game.openDialogAt(food.effects, null, null, 0, 1, player.id);
                game.openDialog(146, null, null);
                game.openDialog(147, null, null);
                if (!game.hasVisited(173)) {
                    game.openDialog(173, null, null);
                }
                result = closeForm();
            }
        } else if (mode == 57) {
            if (input.isPressed(InputState.KEY_SELECT)) {
                result = closeForm();
            } else if (game.isCommandPressed(2)) {
                result = closeForm();
            }
        } else if (mode == 58) {
            int size = listItems.size();
            if (input.isPressed(InputState.KEY_UP)) {
                cursorRow = (cursorRow - 1 + size) % size;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                cursorRow = (cursorRow + 1) % size;
            }
            if (scrollOffset > cursorRow) {
                scrollOffset = cursorRow;
            }
            if (scrollOffset + 6 <= cursorRow) {
                scrollOffset = cursorRow - 6 + 1;
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                SubForm sub = new SubForm(59);
                sub.selectedCup = (Stage2)listItems.elementAt(cursorRow);
                Stage2.clearPending();
                result = canEnter(sub);
            } else if (game.isCommandPressed(2)) {
                Stage2.clearPending();
                result = closeForm();
            }
        } else if (mode == 59) {
            // scrollOffset only takes the values 0 and 1 here, which pages the stage details.
            if (input.isPressed(InputState.KEY_UP)) {
                scrollOffset = GameController.atLeast(scrollOffset - 1, 0);
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                scrollOffset = GameController.min(scrollOffset + 1, 1);
            }
            if (input.isPressed(InputState.KEY_LEFT)) {
                pageIndex = (pageIndex - 1 + 2) % 2;
            }
            if (input.isPressed(InputState.KEY_RIGHT)) {
                pageIndex = (pageIndex + 1) % 2;
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                if (pageIndex == 0) {
                    Stage2 stage = selectedCup;
                    // A duration of 0 costs nothing, so a stage with duration 0 can start even
                    // when canAfford fails.
                    if (!game.canAfford(stage.duration) && stage.duration != 0) {
                        game.openDialog(14, null, null);
                    } else {
                        game.spend(stage.duration, 4);
                        Stage2.startStage(selectedCup.id);
                        frameLimiter.open(game.mainForm);
                        game.openDialog(132, stage.name + "\t" + stage.stageIndex, null);
                    }
                } else {
                    result = closeForm();
                }
            } else if (game.isCommandPressed(2)) {
                result = closeForm();
            }
        } else if (mode != 60 && mode != 61) {
            if (mode == 62) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    cursorRow = (cursorRow - 1 + 2) % 2;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    cursorRow = (cursorRow + 1) % 2;
                }
                if (input.isPressed(InputState.KEY_SELECT)) {
                    if (cursorRow == 0) {
                        // The cost is taken before building starts, and the save is flushed right
                        // after, so the payment and the new building are stored together.
                        BuildingSlot slot = board.slots[rowIndex];
                        PetRecord pet = game.tenants[selectedIndex];
                        if (game.canAfford(pet.costO)) {
                            game.spend(pet.costO, 1);
                            slot.beginBuilding(pet.id);
                            game.townMap.refresh();
                            frameLimiter.open(game.mainForm);
                            game.showPopup(31, pet.name);
                        } else {
                            game.openDialog(14, null, null);
                            result = closeForm();
                        }
                    } else {
                        result = closeForm();
                    }
                } else if (game.isCommandPressed(2)) {
                    result = closeForm();
                }
            } else if (mode == 63) {
                PetRecord pet = game.tenants[selectedIndex];
                // The yes/no cursor moves only below level 5. From level 5 up, the cursor stays
                // where it was.
                if (pet.level < 5) {
                    if (input.isPressed(InputState.KEY_LEFT)) {
                        cursorRow = (cursorRow - 1 + 2) % 2;
                    }
                    if (input.isPressed(InputState.KEY_RIGHT)) {
                        cursorRow = (cursorRow + 1) % 2;
                    }
                }
                if (input.isPressed(InputState.KEY_SELECT)) {
                    if (cursorRow == 0) {
                        // A maxed record closes the form without charging anything. The cost is
                        // taken before the special or normal action is chosen.
                        if (!pet.isNotMaxed()) {
                            result = closeForm();
                        } else if (game.canAfford(pet.widthP)) {
                            game.spend(pet.widthP, 1);
                            if (!pet.isSpecial()) {
                                pet.startAction();
                                frameLimiter.open(game.mainForm);
                                game.showPopup(32, pet.name);
                            } else if (pet.isNotMaxed()) {
                                frameLimiter.open(game.mainForm);
                                PetRecord.applyAction(pet);
                                if (pet.id == PetRecord.restIndex) {
                                    game.showPopup(34, pet.name);
                                } else {
                                    game.showPopup(33, pet.name);
                                }
                            } else {
                                result = closeForm();
                            }
                        } else {
                            game.openDialog(14, null, null);
                            result = closeForm();
                        }
                    } else {
                        result = closeForm();
                    }
                } else if (game.isCommandPressed(2)) {
                    result = closeForm();
                }
            } else if (mode == 64) {
                if (frame == 3 && pageIndex == 0) {
                    game.playSoundIfEnabled(25);
                }
                if (pageIndex == 0) {
                    // The first phase (pageIndex 0) animates two timers between
                    // levelThresholds[4] and [5]. The second phase animates timers 2 to 5 between
                    // levelThresholdsE[2] and [3].
                    if (frame >= levelThresholds[4] && frame <= levelThresholds[5]) {
                        for (i = 0; i < 2; i++) {
                            updateTimer(frame - levelThresholds[4], i);
                        }
                    }
                } else if (frame >= levelThresholdsE[2] && frame <= levelThresholdsE[3]) {
                    for (i = 0; i < 4; i++) {
                        updateTimer(frame - levelThresholdsE[2], i + 2);
                    }
                }
                if (input.isPressed(InputState.KEY_SELECT)) {
                    if (pageIndex == 0) {
                        // Confirm moves to the second phase only after the first has finished, and
                        // the level rises only after the second has finished.
                        if (frame >= levelThresholds[5]) {
                            pageIndex = 1;
                            frame = 0;
                        }
                    } else if (frame >= levelThresholdsE[3]) {
                        PetRecord pet = game.tenants[selectedIndex];
                        pet.advanceLevel();
                        game.showPopup(30, pet.name + "\t" + pet.level);
                        result = closeForm();
                    }
                }
            } else if (mode == 65) {
                if (input.isPressed(InputState.KEY_SELECT)) {
                    result = closeForm();
                } else if (game.isCommandPressed(2)) {
                    result = closeForm();
                } else if (game.isCommandPressed(10)) {
                    // Key 10 swaps this form for the finish confirmation (mode 66), passing along
                    // the same slot and record.
                    closeForm();
                    SubForm sub = new SubForm(66);
                    sub.rowIndex = rowIndex;
                    sub.selectedIndex = selectedIndex;
                    result = frameLimiter.push(sub);
                }
            } else if (mode == 66) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    cursorRow = (cursorRow - 1 + 2) % 2;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    cursorRow = (cursorRow + 1) % 2;
                }
                if (input.isPressed(InputState.KEY_SELECT)) {
                    closeForm();
                    // rowIndex -1 means there is no slot, so only the form closes.
                    if (cursorRow == 0 && rowIndex != -1) {
                        board.slots[rowIndex].finish();
                    }
                } else if (game.isCommandPressed(2)) {
                    result = closeForm();
                }
            } else if (mode == 67) {
                if (input.isPressed(InputState.KEY_SELECT)) {
                    result = closeForm();
                } else if (game.isCommandPressed(2)) {
                    result = closeForm();
                }
            } else if (mode == 68) {
                // parentMenu holds the yes/no form opened on confirm. A reply of 0 (yes) pays a
                // cost interpolated from rank over 0 to 6 between the two side counts, then
                // closes.
                if (parentMenu != null) {
                    if (parentMenu.pendingIndex == 0) {
                        parentMenu = null;
                        int blend = Geometry.interpolate(gameState.rank, 0, 6, gameState.sideCounts[0], gameState.sideCounts[1], true);
                        board.subtractValue(gameState.extra, blend);
                        game.openDialog(141, null, null);
                        return closeForm();
                    }
                    parentMenu = null;
                }
                int reward = BoardLayout.rewardFor(game.matchForm.currentPrice(false));
                // The price ceiling grows 2000 per elapsed unit from 3000, is capped at 20000, and
                // is rounded down to whole thousands; elapsed 2 gives 7000. The floor is 1000.
                int cap = GameController.min(board.elapsed * 2000 + 3000, 20000);
                int maxStep = cap - cap % 1000;
                int previousFlags = board.ticketPrice;
                if (input.isPressed(InputState.KEY_LEFT)) {
                    board.ticketPrice = GameController.min(board.ticketPrice + 1000, maxStep);
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    board.ticketPrice = GameController.atLeast(board.ticketPrice - 1000, 1000);
                }
                if (previousFlags != board.ticketPrice) {
                    // The hint compares the chosen price with the reward value in bands of 800 and
                    // 2400.
                    int diff = reward - board.ticketPrice;
                    if (diff >= 2400) {
                        setTitle("安すぎでないでしょうか。");
                    } else if (diff >= 800) {
                        setTitle("お買い得な値段ですね。");
                    } else if (diff >= -800) {
                        setTitle("適正価格だと思います。");
                    } else if (diff >= -2400) {
                        setTitle("少し高い気がします…。");
                    } else {
                        setTitle("高すぎです！");
                    }
                }
                if (input.isPressed(InputState.KEY_SELECT)) {
                    parentMenu = createPaired(localizeReplace("チケットの価格は\n<0>でよろしいですか", formatMoney("円", (long) board.ticketPrice)), "はい\tいいえ");
                    result = canEnter(parentMenu);
                } else if (game.isCommandPressed(2)) {
                    // Cancelling puts back the price saved in countdown.
                    board.ticketPrice = countdown;
                    result = closeForm();
                }
            } else if (mode == 69) {
                // countdown indexes gridWidths, so it must be 0 to 2. The form closes once frame
                // reaches that width.
                if (frame >= gridWidths[countdown]) {
                    game.mainForm.setMode(3);
                    result = closeForm();
                }
            } else if (mode == 70) {
                game.mainForm.setMode(0);
                game.mainForm.requestRedraw();
                result = closeForm();
            } else if (mode == 71) {
                if (input.isPressed(InputState.KEY_UP)) {
                    cursorRow = (cursorRow - 1 + 4) % 4;
                }
                if (input.isPressed(InputState.KEY_DOWN)) {
                    cursorRow = (cursorRow + 1) % 4;
                }
                if (input.isPressed(InputState.KEY_LEFT)) {
                    // Left and right cycle kitColor through 0 to 7 and move the cursor to row 2,
                    // the row that shows it.
                    board.kitColor = (board.kitColor - 1 + 8) % 8;
                    cursorRow = 2;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    board.kitColor = (board.kitColor + 1) % 8;
                    cursorRow = 2;
                }
                if (input.isPressed(InputState.KEY_SELECT)) {
                    Member member = game.teams[0];
                    if (cursorRow == 0) {
                        String input = game.titleForm.promptText("チーム名(全角７文字)", member.key, 14);
                        if (input != null) {
                            member.key = new String(input);
                            game.titleForm.entryName = new String(input);
                            String built = "";
                            int len = 0;
                            // The short name is built from the input, counting single-byte
                            // characters as 1 and others, including the wave dash, as 2. It stops
                            // before passing 8, which means at most four full-width characters.
                            for (int k = 0; k < input.length(); k++) {
                                char ch = input.charAt(k);
                                String piece = new String(new char[] { ch });
                                if (!piece.equals("\u301c") && piece.getBytes().length == 1) {
                                    len++;
                                } else {
                                    len += 2;
                                }
                                if (len > 8) {
                                    break;
                                }
                                built = built + piece;
                            }
                            member.displayName = built;
                        }
                        frameLimiter.refresh();
                    } else if (cursorRow == 1) {
                        String input = game.titleForm.promptText("短縮名(全角４文字)", member.displayName, 8);
                        if (input != null) {
                            member.displayName = new String(input);
                        }
                        frameLimiter.refresh();
                    } else if (cursorRow != 2 && cursorRow == 3) {
                        try {
                            game.startNewGame(game.titleForm.slotIndex, game.titleForm.entryName);
                            board.reload();
                            frameLimiter.open(game.mainForm);
                        } catch (Exception ex) {
                            // If the new game fails, the run state is cleared and a text form
                            // reports the failure.
                            game.runState = null;
                            game.runState = null;
                            canEnter(createForText("ゲーム開始に失敗しました"));
                        }
                    }
                } else if (game.isCommandPressed(2)) {
                    result = closeForm();
                }
            } else if (mode == 72) {
                frameLimiter.refresh();
                if (input.isPressed(InputState.KEY_LEFT)) {
                    cursorRow = (cursorRow - 1 + 2) % 2;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    cursorRow = (cursorRow + 1) % 2;
                }
                if (input.isPressed(InputState.KEY_SELECT)) {
                    if (cursorRow == 0) {
                        // More than 11 cards are needed to go on to mode 31.
                        if (board.cards.size() > 11) {
                            game.openDialog(117, null, null);
                            result = canEnter(new SubForm(31));
                        } else {
                            game.openDialog(121, null, null);
                        }
                    } else {
                        game.openDialog(116, null, null);
                        result = closeForm();
                    }
                } else if (game.isCommandPressed(2)) {
                    result = closeForm();
                }
            } else if (mode == 73) {
                board.reload();
                board.reset();
                result = closeForm();
            } else if (mode == 74) {
                if (input.isPressed(InputState.KEY_LEFT)) {
                    pageIndex = (pageIndex - 1 + 2) % 2;
                }
                if (input.isPressed(InputState.KEY_RIGHT)) {
                    pageIndex = (pageIndex + 1) % 2;
                }
                if (input.isPressed(InputState.KEY_SELECT)) {
                    result = closeForm();
                } else if (game.isCommandPressed(2)) {
                    result = closeForm();
                }
            } else if (mode != 75 && mode != 76) {
                if (mode == 77) {
                    int size = listItems.size();
                    if (input.isPressed(InputState.KEY_UP)) {
                        cursorRow = (cursorRow - 1 + size) % size;
                    }
                    if (input.isPressed(InputState.KEY_DOWN)) {
                        cursorRow = (cursorRow + 1) % size;
                    }
                    if (scrollOffset > cursorRow) {
                        scrollOffset = cursorRow;
                    }
                    if (scrollOffset + 9 <= cursorRow) {
                        scrollOffset = cursorRow - 9 + 1;
                    }
                    if (input.isPressed(InputState.KEY_SELECT)) {
                        if (((Upgrade)listItems.elementAt(cursorRow)).state == 0) {
                            game.openDialog(190, null, null);
                        } else {
                            result = closeForm();
                        }
                    } else if (game.isCommandPressed(2)) {
                        result = closeForm();
                    }
                } else if (mode == 78) {
                    frameLimiter.refresh();
                    game.pack1Textures.sprites[60].update();
                    // The form closes after 12 frames per card plus 20, or earlier on confirm.
                    if (frame >= board.cards.size() * 12 + 20 || input.isPressed(InputState.KEY_SELECT)) {
                        game.mainForm.dispatchRoute();
                        if (board.getNextState() == 0 && !game.hasVisited(176)) {
                            game.openDialog(176, null, null);
                        }
                        canEnter(new SubForm(79));
                        closeForm();
                    }
                } else if (mode == 79) {
                    frameLimiter.refresh();
                    if (input.isPressed(InputState.KEY_SELECT) && frame >= 5) {
                        GameCamera camera = game.camera;
                        GameCamera.saveCamera();
                        frameLimiter.open(game.matchForm);
                    }
                } else if (mode == 80) {
                    game.mainForm.setMode(countdown);
                    closeForm();
                }
            } else if (frame >= fadeSteps) {
                result = closeForm();
            }
        } else {
            // Modes 60 and 61 share this list. The description box is rebuilt only when the cursor
            // moves onto a special record.
            int previousIndex = cursorRow;
            int size = listItems.size();
            if (input.isPressed(InputState.KEY_UP)) {
                cursorRow = (cursorRow - 1 + size) % size;
            }
            if (input.isPressed(InputState.KEY_DOWN)) {
                cursorRow = (cursorRow + 1) % size;
            }
            if (scrollOffset > cursorRow) {
                scrollOffset = cursorRow;
            }
            if (scrollOffset + 6 <= cursorRow) {
                scrollOffset = cursorRow - 6 + 1;
            }
            if (previousIndex != cursorRow) {
                PetRecord pet = (PetRecord)listItems.elementAt(cursorRow);
                if (pet.isSpecial()) {
                    dialog = new TextBox(false);
                    dialog.setSize(192.0F, 33.0F);
                    dialog.setColor(colorBrown);
                    dialog.setMargin(5);
                    dialog.setText(pet.kind);
                    dialog.layout();
                }
            }
            if (input.isPressed(InputState.KEY_SELECT)) {
                PetRecord.clearReady();
                PetRecord pet = (PetRecord)listItems.elementAt(cursorRow);
                // Mode 60 upgrades an owned record, unless its mode is 2. Mode 61 builds a new one
                // and checks the cost before opening the confirmation.
                if (mode == 60) {
                    if (pet.mode == 2) {
                        game.openDialog(126, pet.name, null);
                    } else {
                        SubForm sub = new SubForm(63);
                        sub.rowIndex = rowIndex;
                        sub.selectedIndex = pet.id;
                        result = canEnter(sub);
                    }
                } else if (mode == 61) {
                    if (game.canAfford(pet.costO)) {
                        SubForm sub = new SubForm(62);
                        sub.rowIndex = rowIndex;
                        sub.selectedIndex = pet.id;
                        result = canEnter(sub);
                    } else {
                        game.openDialog(14, null, null);
                    }
                }
            } else if (game.isCommandPressed(2)) {
                PetRecord.clearReady();
                result = closeForm();
            }
        }
        return result;
    }


	/**
	 * Draws the five-row settings panel. Every row registers a hit area coded 0x20000 | row, which
	 * matches the 131072 case in getValue and so reports the selected row.
	 */
	private void drawOptionsPanel(Graphics g) {
		int[] dims = drawWindow(g, 210, 186, "\u8a2d\u5b9a", 4, 4, 39);
		int llx = dims[7] + 10;
		int rowY = dims[4] + 10;
		int choiceLeft = llx + 65;
		int ryx = dims[5] - 15;
		int mitem = 0;
		while (mitem < menuLabels.length) {
			int menu_item_height = 36;
			if (mitem == 2 || mitem == 3) {
				menu_item_height = 54;
			} else if (mitem == 4) {
				menu_item_height = 48;
			}
			// highlight the label of the selected row
			if (cursorRow == mitem) {
				g.setColor(159, 189, 255);
				if (Localization.isLocalized()) {
					menu_item_height += 2;
					g.fillRect(llx - 1, rowY - 1, menu_item_height, 14f);
				} else {
					g.fillRect(llx - 1, rowY - 1, 56f, 14f);
				}
			}
			int iy = llx + 30;
			// This area covers the whole row width, so a tap anywhere on the row selects it.
			ScreenInfo.addTouchArea(g, 6, -120, rowY - 6, iy + 120, 24, 0x20000 | mitem);
			g.setColor(30, 30, 30);
			g.drawString(menuLabels[mitem], llx, rowY);
			// For toggle rows st becomes the on-screen choice index, 0 or 1; for the rotation row
			// it stays raw, where -1 means the first choice.
			int st = getValue(optionCodes[mitem], 0);
			if (optionIsToggle[mitem]) {
				st++;
				st %= 2;
			}
			if (mitem != 2 && mitem != 3) {
				for (int j = 0; j < optionChoices[mitem].length; j++) {
					int[] drawParams = game.layoutChoice(choiceLeft, ryx, j);
					int choice_width = 0;
					if (mitem == 4) {
						// The rotation row highlights the first choice only when the stored value
						// is -1; any other value highlights the second.
						if (j == 0 && st == -1) {
							choice_width = 1;
						}
						if (j == 1 && st != -1) {
							choice_width = 1;
						}
					} else if (st == j) {
						choice_width = 1;
					}
					if (choice_width != 0) {
						g.setColor(159, 189, 255);
						g.fillRect(drawParams[0] + (drawParams[1] - drawParams[0]) / 2 - 26 - 1, rowY - 1, 54f, 14f);
					}
					g.setColor(30, 30, 30);
					// When flags[9] is 0, the first speed choice is drawn grey and, further down,
					// gets no hit area, so it can't be picked.
					if (mitem == 1 && j == 0 && game.currentState.flags[9] == 0) {
						g.setColor(128, 128, 128);
					}
					if (mitem == 4 && j == 0) {
						g.setColor(128, 128, 128);
					}
					g.drawString(optionChoices[mitem][j], drawParams[0] + (drawParams[1] - drawParams[0]) / 2, rowY, 2);
					// This condition mirrors the grey case above, so a greyed speed choice never
					// registers a tap target.
					if (mitem != 1 || j != 0 || game.currentState.flags[9] != 0) {
						int center_ix;
						if (mitem == 4) {
							if (j == 0) {
								center_ix = -1;
							} else {
								// Picking the second rotation choice stores the current
								// orientation rather than a fixed index.
								center_ix = application.getRotation();
							}
						} else if (optionIsToggle[mitem]) {
							center_ix = (j + 1) % 2;
						} else {
							center_ix = j;
						}
						if (j == 0) {
							// & binds tighter than |, so only the choice value is cut to 16 bits
							// before it joins the code; -1 becomes 0xffff.
							ScreenInfo.addTouchArea(g, 6, iy, rowY - 6, drawParams[1] + 2 - iy, 24,
									optionCodes[mitem] | (short) center_ix & 0xffff,
									TouchOption.defaults().target(0x20000 | mitem));
						} else {
							ScreenInfo.addTouchArea(g, 6, drawParams[0] - 2, rowY - 6, 240, 24,
									optionCodes[mitem] | (short) center_ix & 0xffff,
									TouchOption.defaults().target(0x20000 | mitem));
						}
					}
				}
			} else {
				// volume slider
				g.setColor(Graphics.rgb(30, 30, 30));
				// Volume rows show the stored number and register three areas: step down (21),
				// step up (20), and a slider track (19) that moves in steps of 4.
				g.drawNumber((long) st, (float) (choiceLeft - 12), (float) rowY);
				ScreenInfo.addTouchArea(g, 21, iy, rowY - 6, choiceLeft + 20 - iy, 24, 0x20000 | mitem,
						TouchOption.defaults().target(65552));
				ScreenInfo.addTouchArea(g, 20, ryx - 20, rowY - 6, 240, 24, 0x20000 | mitem,
						TouchOption.defaults().target(65554));
				ScreenInfo.addTouchArea(g, 19, choiceLeft + 25, rowY - 6, ryx - choiceLeft - 50, 24, optionCodes[mitem],
						TouchOption.createRange(choiceLeft + 25, ryx - choiceLeft - 50).step(4).target(0x20000 | mitem));
			}
			mitem++;
			rowY += 24;
		}

		// description of the selected row
		int sum = dims[6] + 4;
		if (cursorRow == 0) {
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawString("\u901f\u5ea6\u512a\u5148\u306b\u3059\u308b\u3068\u4e00\u90e8\u306e\u6f14\u51fa\u3084", dims[7] + 15, sum, 17);
			g.drawString("\u8868\u793a\u304c\u524a\u9664\u3055\u308c\u307e\u3059", dims[7] + 15, sum + 18, 17);
		} else if (cursorRow == 1) {
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawString("\u30b2\u30fc\u30e0\u306e\u52d5\u4f5c\u901f\u5ea6\u3092\u5909\u66f4\u3057\u307e\u3059", dims[7] + 15, sum, 17);
			g.setColor(Graphics.rgb(200, 0, 0));
			g.drawString("\uff79\uff9e\uff70\uff91\u3092\uff78\uff98\uff71\u3059\u308b\u3068\u5909\u66f4\u3067\u304d\u307e\u3059",
					dims[7] + 15, sum + 18);
		} else if (cursorRow == 2 || cursorRow == 3) {
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawString("\u30b2\u30fc\u30e0\u4e2d\u306e\u30dc\u30ea\u30e5\u30fc\u30e0\u3092", dims[7] + 15, sum, 17);
			g.drawString("\u8a2d\u5b9a\u3057\u307e\u3059", dims[7] + 15, sum + 18, 17);
		} else if (cursorRow == 4) {
			g.setColor(Graphics.rgb(200, 0, 0));
			g.drawString("\u6a2a\u753b\u9762\u30e2\u30fc\u30c9\u306f", dims[7] + 15, sum, 17);
			g.drawString("\u6b63\u5f0f\u7248\u3067\u3054\u5229\u7528\u9802\u3051\u307e\u3059!!", dims[7] + 15, sum + 18, 17);
		}
	}

	/**
	 * Moves the selection and returns the confirmed grid entry, or null when nothing was confirmed
	 * this frame.
	 */
	private int[] pollInput() {
		frame++;

		int[] drawParams;

		// Caps frame at 3.
		if (frame > 3) {
			frame = 3;
		}
		frameLimiter.refresh();

		if (input.isPressed(InputState.KEY_UP)) {
			// Adding length - 1 before the modulo steps back one entry without going negative;
			// from 0 it wraps to the last entry.
			cursorRow = (cursorRow + gridCache.length - 1) % gridCache.length;
		}
		if (input.isPressed(InputState.KEY_DOWN)) {
			cursorRow = (cursorRow + 1) % gridCache.length;
		}

		drawParams = null;
		// The listed modes also accept the alternate button for confirm, and the matching
		// alternate cancel below.
		if (input.isPressed(InputState.KEY_SELECT) || ((mode == 3 || mode == 4 || mode == 5 || mode == 6
				|| mode == 7 || mode == 12 || mode == 11 || mode == 9 || mode == 10 ||
				mode == 8) && input.isPressed(InputState.KEY_RIGHT))) {

			frame = 3;
			frameLimiter.refresh();

			drawParams = gridCache[cursorRow];
		} else {
			// cancel closes the form
			if (GameController.isCommandPressed(2) || ((mode == 3 || mode == 4 || mode == 5 ||
					mode == 6 || mode == 7 || mode == 12 || mode == 11 || mode ==
					9 || mode == 10 || mode == 8) && input.isPressed(InputState.KEY_LEFT))) {
				// Clearing pendingIndex before finishing means closing with cancel leaves no state
				// change queued.
				pendingIndex = -1;
				frameLimiter.back();
			}
		}
		return drawParams;
	}

	/**
	 * Same layout as drawOptionsPanel, but with six rows: the currency row sits at index 4 and
	 * rotation moves to index 5.
	 */
	private void drawOptionsPanelFull(Graphics g) {
		// Settings panel with all 6 items including the currency display
		int[] dims = drawWindow(g, 210, 210, Localization.translate("\u8a2d\u5b9a"), 4, 4, 39);
		int llx = dims[7] + 10;
		int rowY = dims[4] + 10;
		int choiceLeft = llx + 65;
		int ryx = dims[5] - 15;
		int mitem = 0;
		while (mitem < 6) {
			int menu_item_height = 36;
			if (mitem == 2 || mitem == 3) {
				menu_item_height = 54;
			} else if (mitem == 4 || mitem == 5) {
				menu_item_height = 48;
			}
			// highlight the label of the selected row
			if (cursorRow == mitem) {
				g.setColor(159, 189, 255);
				if (Localization.isLocalized()) {
					menu_item_height += 2;
					g.fillRect(llx - 1, rowY - 1, menu_item_height, 14f);
				} else {
					g.fillRect(llx - 1, rowY - 1, 56f, 14f);
				}
			}
			int iy = llx + 30;
			ScreenInfo.addTouchArea(g, 6, -120, rowY - 6, iy + 120, 24, 0x20000 | mitem);
			g.setColor(30, 30, 30);
			g.drawString(extendedLabels[mitem], llx, rowY);
			int st = getValue(extendedCodes[mitem], 0);
			if (extendedToggles[mitem]) {
				st++;
				st %= 2;
			}
			if (mitem != 2 && mitem != 3) {
				for (int j = 0; j < fullOptionChoices[mitem].length; j++) {
					int[] drawParams = game.layoutChoice(choiceLeft, ryx, j);
					int choice_width = 0;
					// Rotation is row 5 here, so the -1 / orientation rule applies to row 5
					// instead of row 4.
					if (mitem == 5) {
						if (j == 0 && st == -1) {
							choice_width = 1;
						}
						if (j == 1 && st != -1) {
							choice_width = 1;
						}
					} else if (st == j) {
						choice_width = 1;
					}
					if (choice_width != 0) {
						g.setColor(159, 189, 255);
						g.fillRect(drawParams[0] + (drawParams[1] - drawParams[0]) / 2 - 26 - 1, rowY - 1, 54f, 14f);
					}
					g.setColor(30, 30, 30);
					if (mitem == 1 && j == 0 && game.currentState.flags[9] == 0) {
						g.setColor(128, 128, 128);
					}
					if (mitem == 4 && j == 0) {
						g.setColor(128, 128, 128);
					}
					g.drawString(fullOptionChoices[mitem][j], drawParams[0] + (drawParams[1] - drawParams[0]) / 2, rowY, 2);
					if (mitem != 1 || j != 0 || game.currentState.flags[9] != 0) {
						int center_ix;
						if (mitem == 5) {
							if (j == 0) {
								center_ix = -1;
							} else {
								center_ix = application.getRotation();
							}
						} else if (extendedToggles[mitem]) {
							center_ix = (j + 1) % 2;
						} else {
							center_ix = j;
						}
						if (j == 0) {
							ScreenInfo.addTouchArea(g, 6, iy, rowY - 6, drawParams[1] + 2 - iy, 24,
									extendedCodes[mitem] | (short) center_ix & 0xffff,
									TouchOption.defaults().target(0x20000 | mitem));
						} else {
							ScreenInfo.addTouchArea(g, 6, drawParams[0] - 2, rowY - 6, 240, 24,
									extendedCodes[mitem] | (short) center_ix & 0xffff,
									TouchOption.defaults().target(0x20000 | mitem));
						}
					}
				}
			} else {
				// volume slider
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawNumber((long) st, (float) (choiceLeft - 12), (float) rowY);
				ScreenInfo.addTouchArea(g, 21, iy, rowY - 6, choiceLeft + 20 - iy, 24, 0x20000 | mitem,
						TouchOption.defaults().target(65552));
				ScreenInfo.addTouchArea(g, 20, ryx - 20, rowY - 6, 240, 24, 0x20000 | mitem,
						TouchOption.defaults().target(65554));
				ScreenInfo.addTouchArea(g, 19, choiceLeft + 25, rowY - 6, ryx - choiceLeft - 50, 24, optionCodes[mitem],
						TouchOption.createRange(choiceLeft + 25, ryx - choiceLeft - 50).step(4).target(0x20000 | mitem));
			}
			mitem++;
			rowY += 24;
		}

		// Description text
		int sum = dims[6] + 4;
		if (cursorRow == 0) {
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawString("\u901f\u5ea6\u512a\u5148\u306b\u3059\u308b\u3068\u4e00\u90e8\u306e\u6f14\u51fa\u3084", dims[7] + 15, sum, 17);
			g.drawString("\u8868\u793a\u304c\u524a\u9664\u3055\u308c\u307e\u3059", dims[7] + 15, sum + 18, 17);
		} else if (cursorRow == 1) {
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawString("\u30b2\u30fc\u30e0\u306e\u52d5\u4f5c\u901f\u5ea6\u3092\u5909\u66f4\u3057\u307e\u3059", dims[7] + 15, sum, 17);
			g.setColor(Graphics.rgb(200, 0, 0));
			g.drawString("\uff79\uff9e\uff70\uff91\u3092\uff78\uff98\uff71\u3059\u308b\u3068\u5909\u66f4\u3067\u304d\u307e\u3059",
					dims[7] + 15, sum + 18);
		} else if (cursorRow == 2 || cursorRow == 3) {
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawString("\u30b2\u30fc\u30e0\u4e2d\u306e\u30dc\u30ea\u30e5\u30fc\u30e0\u3092", dims[7] + 15, sum, 17);
			g.drawString("\u8a2d\u5b9a\u3057\u307e\u3059", dims[7] + 15, sum + 18, 17);
		} else if (cursorRow == 4) {
			// currency display description
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawString("\u304a\u91d1\u306e\u8868\u8a18\u3092\u5909\u66f4\u3067\u304d\u307e\u3059", dims[7] + 15, sum, 17);
			g.drawString("\\100 = $1\u3068\u3044\u3046\u30ec\u30fc\u30c8\u3067\u3059", dims[7] + 15, sum + 18, 17);
		} else if (cursorRow == 5) {
			// Landscape mode locked
			g.setColor(Graphics.rgb(200, 0, 0));
			g.drawString("Landscape mode available", dims[7] + 15, sum, 17);
			g.drawString("in the Full Version!", dims[7] + 15, sum + 18, 17);
		}
	}

	/**
	 * Drives the per-entry points tally as a phase machine. Each phase waits limitValues[phase]
	 * frames. Phases 0 and 3 also wait for confirm; phases 1, 2, 4 and 5 advance on their own.
	 */
	private void updateStage() {
		// The modulo wraps frame to 0 instead of letting it overflow to a negative value.
		frame = (frame + 1) % Integer.MAX_VALUE;

		if (frameCount < limitValues[this.animPhase]) {
			frameCount++;

			// This runs only on the frame the counter first reaches the limit, so each entry's
			// points are added exactly once in phase 3.
			if (frameCount == limitValues[this.animPhase]) {
				int phase = this.animPhase;
				if (this.animPhase == 3) {
					currentPoints += board.seasonStats[clearPointIndex][1];
				}
			}
		}
		if (frameCount >= limitValues[this.animPhase]) {
			if (this.animPhase == 0) {
				if (input.isPressed(InputState.KEY_SELECT)) {
					frameCount = 0;
					this.animPhase = 1;
				}
			} else if (this.animPhase == 1) {
				frameCount = 0;
				this.animPhase = 2;
			} else if (this.animPhase == 2) {
				frameCount = 0;
				this.animPhase = 3;
			} else if (this.animPhase == 3) {
				if (input.isPressed(InputState.KEY_SELECT)) {
					frameCount = 0;

					// Seven entries, indexes 0 to 6, are shown. Phase 5 loops back to phase 1 for
					// the next one, and after the last the run goes to phase 4 for a new best or
					// straight to 6.
					clearPointIndex++;
					this.animPhase = 5;

					// after the last entry, compare the total with the previous best
					if (clearPointIndex < 7) {
						this.animPhase = 5;
					} else {
						// Only a strictly higher total counts as a new best; a tie goes to phase 6
						// without the extra phase.
						if (currentPoints > bonusPoints) {
							this.animPhase = 4;
						} else {
							this.animPhase = 6;
						}
					}

					System.out.println("\u25a0SubForm.java update_clearPoint() clearPoint_index = "
							+ clearPointIndex + ", clearPoint_mode = " + this.animPhase);
				}
			} else if (this.animPhase == 4) {
				frameCount = 0;
				this.animPhase = 6;
			} else if (this.animPhase == 5) {
				frameCount = 0;
				this.animPhase = 1;
			} else if (this.animPhase == 6) {
				frameLimiter.back();
				game.setGameMode(0);
				game.openDialog(6, null, null);
				// A new best sets the rank and overwrites the stored score. For example, 80000
				// points gives rank 3 and 40000 gives rank 1.
				if (currentPoints > bonusPoints) {
					// rank by the final points
					if (currentPoints >= 100000L) {
						game.currentState.flags[10] = 4;
					} else if (currentPoints >= 75000L) {
						game.currentState.flags[10] = 3;
					} else if (currentPoints >= 50000L) {
						game.currentState.flags[10] = 2;
					} else {
						game.currentState.flags[10] = 1;
					}

					game.openDialog(4, GameController.formatNumber(currentPoints) + "\t"
							+ Localization.translate(rankPrefixes[game.currentState.flags[10]]), null);
					game.currentState.scores[0] = currentPoints;
					game.currentState.pageTitles[0] = game.runState.defaultNames[0];
				} else {
					game.openDialog(5, GameController.formatNumber(currentPoints), null);
				}
				frameCount = 0;
				// Moving to phase 7 before saving means this block runs once even if the save
				// throws; a failed save is only logged.
				this.animPhase = 7;

				try {
					game.save();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
	}

	/**
	 * Reports UI state by the code's upper bits; any low bits of id are ignored, and unknown codes
	 * go to the base form with the masked id.
	 */
	@Override
	public final int getValue(int id, int defaultValue) {
		int i = id & ~0xffff;
		switch (i) {
			case 131072:
				return cursorRow;
			case 262144:
				// Mode 26 reads the scroll position from the game state; every other mode uses
				// this form's own offset.
				return mode == 26 ? board.scrollTop : scrollOffset;
			case 786432:
				return board.cursors[0];
			case 851968:
				return board.cursors[1];
			case 917504:
				return board.cursors[2];
			case 983040:
				return board.cursors[3];
			case 1048576:
				return board.cursors[4];
			case 1114112:
				return board.cursors[5];
			case 1179648:
				return board.cursors[6];
			case 1310720:
				return pageIndex;
			default:
				return super.getValue(i, defaultValue);
		}
	}


    @Override
    public final void draw(final Graphics graphics) {
        // Start from the form's own offset; the centring shift for large screens is added on top
        // of it.
        int px = this.offsetX;
        int py = this.offsetY;
        // centre the 240x240 canvas on larger screens
        if (renderer.getWidth() > 240 || renderer.getHeight() > 240) {
            final int currentSceneType = frameLimiter.getScene(0).getType();
            // Scene types 9 and 2 keep sub-menus at the top-left corner instead of centring them,
            // so these layers line up with a parent that is not shifted.
            if (!(currentSceneType == 9 && isSubMenu()) && !(currentSceneType == 2 && isSubMenu())) {
                // Example: on a 480x320 surface the origin moves by (120, 40), which centres the
                // 240x240 layout.
                px += (renderer.getWidth() - 240) / 2;
                py += (renderer.getHeight() - 240) / 2;
            }
        }
        // Every coordinate below is relative to this origin; the finally block resets it to (0, 0)
        // so later painters are not shifted.
        graphics.setTranslate(px, py);

        try {
            debugStep = "_draw()";

            // Nothing is drawn while the form is active or a delay is still counting down; every
            // mode below is drawn only once both have cleared.
            if (!this.active && this.delayFrames <= 0) {
                final TextMetrics fontSet = graphics.getFont();
                frameLimiter.getCurrentScene().getType();
                final int currentMode = this.mode;
                // Modes 26 and 69 skip the foreground check and draw even when this form is not
                // the current scene; every other mode returns early when another scene is on top.
                if (!(currentMode != 26 && currentMode != 69 ? false : true)) {
                    if (!this.isSubMenu()) {
                        if (!GameController.isCurrentScene(this)) {
                            return;
                        }
                    }
                    // A sub-menu that is not current still draws beneath its parent, except when
                    // the current scene is a type-4 SubForm that is not itself a sub-menu.
                    if (this.isSubMenu()) {
                        if (!GameController.isCurrentScene(this)) {
                            final Scene currentScene = frameLimiter.getCurrentScene();
                            // The cast relies on scene type 4 always being a SubForm; another
                            // Scene class reporting type 4 would throw ClassCastException here.
                            if (currentScene.getType() == 4 && !((SubForm) currentScene).isSubMenu()) {
                                return;
                            }
                        }
                    }
                }
                // Modes 1, 16 and 21 bypass this chain and use the message box with choice buttons
                // in the else branch.
                if (this.mode != 1 && this.mode != 16 && this.mode != 21) {
                    if (this.mode == 2) {
                        // nothing is drawn in this mode
                    } else if (this.mode == 3) {
                        this.drawHud(graphics);
                        this.drawRow(graphics, 0);
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 4) {
                        this.drawRow(graphics, 0);
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 8) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 5) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 7) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 6) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 9) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 10) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 11) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 12) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 22) {
                        this.drawRow(graphics, 1);
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 0) {
                        this.game.drawCenteredMessage(graphics, 202, 122, "会話ウィンドウ");
                        this.game.drawFrame(graphics, 27, 82, 214, 159);
                        graphics.setColor(SubForm.colorBrown);
                        this.dialog.draw(graphics, 37.0f, 100.0f);
                        if (this.eventType == 0) {
                            this.drawTile(graphics, 172, 0, 1, this.frame, 193, 189);
                            graphics.setColor(SubForm.colorBrown);
                            graphics.drawString("姫川チア子", 84.0f, 174.0f);
                        } else if (this.eventType == 1) {
                            if (this.itemIndex != -1) {
                                final Player player = this.game.players[this.itemIndex];
                                this.board.setDisplayWithDefaults(0, this.board.kitColor, player.weight, 0, 2);
                                this.board.drawHud(graphics, 193, 189);
                                graphics.setColor(SubForm.colorBrown);
                                if (Localization.isJapanese()) {
                                    graphics.drawString(player.name + player.nickname, 84.0f, 174.0f);
                                } else {
                                    graphics.drawString(player.name + " " + player.nickname, 84.0f, 174.0f);
                                }
                            }
                        } else if (this.eventType == 2) {
                            if (this.itemIndex != -1) {
                                final Facility facility = this.game.sponsors[this.itemIndex];
                                Facility.drawIcon(graphics, facility.cost, 193, 189);
                                graphics.setColor(SubForm.colorBrown);
                                graphics.drawString("" + facility.name, 84.0f, 174.0f);
                            }
                        } else if (this.eventType == 3) {
                            if (this.itemIndex != -1) {
                                final Trainee trainee = this.game.supervisors[this.itemIndex];
                                graphics.setColor(SubForm.colorBrown);
                                final String nameText = Localization.translate(trainee.name);
                                final String labelText = Localization.translate(trainee.label);
                                final String titleText = Localization.translate("監督");
                                if (Localization.isJapanese()) {
                                    graphics.drawString(nameText + labelText + titleText, 60.0f, 174.0f);
                                } else {
                                    graphics.drawString(nameText + " " + labelText + titleText, 60.0f, 174.0f);
                                }
                                this.board.setDisplayWithDefaults(0, trainee.slot, trainee.teamNo, 0, 2);
                                this.board.drawHud(graphics, 193, 189);
                            }
                        } else if (this.eventType == 4) {
                            if (this.itemIndex != -1) {
                                Facility.drawIcon(graphics, this.board.bannerTimes[this.itemIndex], 193, 189);
                                graphics.setColor(SubForm.colorBrown);
                                graphics.drawString("" + this.board.bannerTexts[this.itemIndex], 84.0f, 174.0f);
                            }
                        }
                        ScreenInfo.setKeyMode();
                    } else if (this.mode == 13) {
                        // rowCodes and eventTitles are indexed by the same pageIndex, so both
                        // arrays must be at least pageIndex + 1 long.
                        final int eventKind = this.rowCodes[this.pageIndex];
                        this.game.drawCenteredMessage(graphics, 222, 170, "イベント");
                        this.game.drawFrame(graphics, 15, 139, 224, 202);
                        if (eventKind == 0) {
                            graphics.drawImage(this.game.pack10Textures.images[0], 30.0f, 67.0f);
                        } else {
                            graphics.drawImage(this.game.pack10Textures.images[1], 30.0f, 67.0f);
                        }
                        graphics.drawImage(this.game.pack10Textures.images[2], 30.0f, 93.0f);
                        // The clip height grows from 0 to 48 over frames 5 to 60, which reveals
                        // the title text from the top down.
                        graphics.pushClip(0.0f, 159.0f, 240.0f, Geometry.interpolate(this.frame, 5, 60, 0, 48, true));
                        if (Localization.isJapanese()) {
                            TextBox.drawText(graphics, this.eventTitles[this.pageIndex], 28.0f, 159.0f, 182.0f, 49.0f, SubForm.colorBrown, 2);
                        } else {
                            TextBox.drawText(graphics, this.eventTitles[this.pageIndex], 28.0f, 159.0f, 182.0f, 46.0f, SubForm.colorBrown, 34);
                        }
                        graphics.popClip();
                        // Both jump terms come from the same (-6, 15) arguments so the arc rises
                        // and falls back to its start over the 30-frame window.
                        final float velocity = Geometry.linearStep(-6.0f, 15);
                        final float gravity = Geometry.secondDifference(-6.0f, 15);
                        graphics.pushClip(30.0f, 67.0f, 180.0f, 58.0f);
                        // The animation loops every 80 frames; figure i starts its jump 6 frames
                        // after figure i-1, first at frame 16.
                        final int cycle = this.frame % 80;
                        for (int i = 0; i < 4; ++i) {
                            final int x = i * 42 + 56;
                            int y = 129;
                            if (eventKind == 0) {
                                // Example: for figure 2 the jump spans cycle 28 to 57, and outside
                                // that window it stands on the ground line.
                                int elapsed = cycle - (i * 6 + 16);
                                int jumping;
                                if (elapsed >= 0 && elapsed < 30) {
                                    // each figure jumps in turn and lands back on y = 129
                                    jumping = 1;
                                    final float start = elapsed * velocity;
                                    final float accel = elapsed * gravity;
                                    elapsed++;
                                    // The result is capped at 129, so any overshoot past the
                                    // ground line is drawn on the line itself.
                                    y = GameController.min((int) (elapsed * accel / 2.0f + start) + 129, 129);
                                } else {
                                    jumping = 0;
                                }
                                GameController.drawPanelFrames(graphics, x, y, this.game.pack10Textures.sprites[2], this.game.pack10Textures.images[5], jumping);
                            } else {
                                // The alternative pose flips between 0 and 1 every 22 frames, and
                                // x shifts by the same 0 or 1 pixel.
                                final int step = this.frame % 44 / 22;
                                GameController.drawPanelFrames(graphics, x + step, 125, this.game.pack10Textures.sprites[3], this.game.pack10Textures.images[6], step);
                            }
                        }
                        graphics.popClip();
                        graphics.pushClip(0.0f, 67.0f, 240.0f, 79.0f);
                        final int halfFrame = this.frame / 2;
                        if (eventKind == 0) {
                            // Once the table is used up, the last entry is held, so the bounce
                            // settles and stays at rest.
                            final int index = halfFrame > this.bounceTable.length - 1 ? this.bounceTable.length - 1 : halfFrame;
                            final int y = this.bounceTable[index] + 148;
                            GameController.drawPanelFrames(graphics, 95, y, this.game.pack10Textures.sprites[0], this.game.pack10Textures.images[3], 0);
                            GameController.drawPanelFrames(graphics, 143, y, this.game.pack10Textures.sprites[0], this.game.pack10Textures.images[3], 1);
                        } else if (eventKind == 1) {
                            // Same clamping as the bounce table; the wave stops on its final
                            // offset of 3, which the -3 cancels to sit at y = 148.
                            final int index = halfFrame > this.waveTable.length - 1 ? this.waveTable.length - 1 : halfFrame;
                            final int y = this.waveTable[index] + 148 - 3;
                            GameController.drawPanelFrames(graphics, 95, y, this.game.pack10Textures.sprites[1], this.game.pack10Textures.images[4], 0);
                            GameController.drawPanelFrames(graphics, 142, y, this.game.pack10Textures.sprites[1], this.game.pack10Textures.images[4], 1);
                        }
                        graphics.popClip();
                        ScreenInfo.setKeyMode();
                    } else if (this.mode == 14) {
                        if (Localization.isJapanese()) {
                            this.drawOptionsPanel(graphics);
                        } else if (Localization.isLocalized()) {
                            this.drawOptionsPanelFull(graphics);
                        }
                    } else if (this.mode == 15) {
                        // Non-Japanese layouts widen the frame by 40 pixels, split evenly between
                        // the left and right sides.
                        final int shift = Localization.isJapanese() ? 0 : 40;
                        if (Localization.isJapanese()) {
                            this.game.drawCenteredMessage(graphics, shift + 180, 166, "遊び方 " + (this.pageIndex + 1) + "/" + this.game.manual.length);
                        } else if (Localization.isLocalized()) {
                            this.game.drawCenteredMessage(graphics, shift + 180, 166, Localization.translate("遊び方") + " " + (this.pageIndex + 1) + "/" + this.game.manual.length);
                        }
                        // The arrows drift 0 to 3 pixels outward in a 20-frame cycle, in opposite
                        // directions on each side.
                        ScreenInfo.drawArrow(graphics, 44 - this.frame % 20 / 5 - shift / 2, 56, this.game.pack1Textures.sprites[24], 0, 16);
                        final int rightArrowX = this.frame % 20 / 5 + 193;
                        ScreenInfo.drawArrow(graphics, shift / 2 + rightArrowX, 56, this.game.pack1Textures.sprites[24], 1, 18);
                        this.game.drawFrame(graphics, 37 - shift / 2, 60, shift / 2 + 203, 197);
                        // The final help page is an about screen instead of dialog text;
                        // manual.length is the page count shown as n/total.
                        if (this.pageIndex == this.game.manual.length - 1) {
                            graphics.setColor(Graphics.rgb(30, 30, 30));
                            graphics.drawString("このゲームについて", 120.0f, 80.0f, 2);
                            graphics.drawString(Localization.translate("サッカークラブ物語") + "Lite", 120.0f, 166.0f, 2);
                            graphics.drawString("for サンプルポータル", 120.0f, 182.0f, 2);
                            graphics.drawRegion(this.game.pack1Textures.images[162], 43.0f, 101.0f, 13, 18, 154, 56);
                            graphics.setColor(Graphics.rgb(43, 116, 190));
                            graphics.drawRect(43.0f, 101.0f, 153.0f, 55.0f);
                            graphics.pushClip(43.0f, 101.0f, 154.0f, 56.0f);
                            // The demo loops every 56 ticks: the left player kicks at ticks 0 to 5
                            // and the right at ticks 28 to 33.
                            final int tick = SubForm.blinkCounter % 56;
                            // Fixed player slots 111 and 112 are read here, so the players array
                            // must hold at least 113 entries.
                            final Player rightPlayer = this.game.players[111];
                            final Player leftPlayer = this.game.players[112];
                            int leftPose;
                            int leftFrame;
                            if (tick < 6) {
                                leftPose = 1;
                                leftFrame = 1;
                            } else {
                                leftPose = 0;
                                leftFrame = 0;
                            }
                            this.board.setDisplayWithDefaults(leftPose, 2, leftPlayer.weight, leftFrame, 1);
                            this.board.drawHud(graphics, 73, 146);
                            int rightPose;
                            int rightFrame;
                            if (tick >= 28 && tick < 34) {
                                rightPose = 1;
                                rightFrame = 1;
                            } else {
                                rightPose = 0;
                                rightFrame = 0;
                            }
                            this.board.setDisplayWithDefaults(rightPose, 1, rightPlayer.weight, rightFrame, 2);
                            this.board.drawHud(graphics, 168, 146);
                            // the ball travels between the two players
                            final int ballX = Geometry.interpolate(Math.abs(tick - 28), 28, 0, 80, 161, true);
                            int ballY = 146;
                            if (SubForm.counterA == 1) {
                                final float ballVelocity = Geometry.linearStep(SubForm.counterB, 14);
                                final float ballGravity = Geometry.secondDifference(SubForm.counterB, 14);
                                final int abs = Math.abs(tick - 28);
                                // The arc restarts at each kick and is capped at y 146, so the
                                // ball never drops below the ground line.
                                ballY = (int) (ballVelocity * abs + ballGravity * abs * (abs + 1) / 2.0f) + 146;
                                if (ballY > 146) {
                                    ballY = 146;
                                }
                            }
                            final int spin = tick % 28 % 12 / 3;
                            // The spin frame counts down on the outward pass and up on the return,
                            // so the ball turns the other way on each leg.
                            final int ballFrame = (tick < 28) ? (3 - spin) : spin;
                            GameController.drawPanelFrames(graphics, ballX, ballY, this.game.pack1Textures.sprites[0], this.game.pack1Textures.images[2], ballFrame);
                            graphics.popClip();
                        } else {
                            this.dialog.draw(graphics, 48 - shift / 2, 80.0f);
                        }
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 17) {
                        if (Localization.isJapanese()) {
                            this.game.drawCenteredMessage(graphics, 194, 186, "開幕ｷｯｸｵﾌ通信 " + (this.pageIndex + 1) + "/" + this.commCount);
                        } else if (Localization.isLocalized()) {
                            this.game.drawCenteredMessage(graphics, 194, 186, Localization.translate("開幕ｷｯｸｵﾌ通信 ") + " " + (this.pageIndex + 1) + "/" + this.commCount);
                        }
                        graphics.drawImage(this.game.pack1Textures.images[133], 29.0f, 62.0f);
                        graphics.setColor(SubForm.colorBlue);
                        graphics.drawString(this.caption, 120.0f, 69.0f, 2);
                        if (this.commCount > 1) {
                            ScreenInfo.drawArrow(graphics, 44 - this.frame % 20 / 5, 46, this.game.pack1Textures.sprites[24], 0, 16);
                            ScreenInfo.drawArrow(graphics, this.frame % 20 / 5 + 193, 46, this.game.pack1Textures.sprites[24], 1, 18);
                        }
                        this.game.drawFrame(graphics, 31, 82, 210, 209);
                        // Each page scrolls by six 18-pixel lines, so page n starts 108*n pixels
                        // into the text.
                        this.dialog.drawScrolled(graphics, 41.0f, 106.0f, this.pageIndex * 18 * 6);
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 18) {
                        // nothing is drawn in this mode
                    } else if (this.mode == 19) {
                        this.drawResult(graphics);
                        ScreenInfo.setKeyMode(TouchOption.of(2));
                    } else if (this.mode == 20) {
                        // nothing is drawn in this mode
                    } else if (this.mode == 23) {
                        // The box widens from 6 to 232 pixels over frames 1 to 3; the text appears
                        // only once it reaches full width at frame 3.
                        int boxWidth = Geometry.interpolate(this.frame, 1, 3, 6, 232, true);
                        int boxHeight = this.dialog.getHeight() + 7 + 8;
                        // The box is at least 59 pixels tall, so short messages still leave room
                        // for the border and the blinking marker.
                        if (boxHeight < 59) {
                            boxHeight = 59;
                        }
                        final int top = 120 - boxHeight / 2;
                        final int left = 120 - boxWidth / 2;
                        graphics.setColor(Graphics.rgb(43, 37, 32));
                        graphics.drawRect(left, top, boxWidth - 1, boxHeight - 1);
                        graphics.drawLine(left, top + boxHeight - 2, left + boxWidth - 1, top + boxHeight - 2);
                        graphics.setColor(Graphics.rgb(199, 184, 175));
                        graphics.drawRect(left + 1, top + 1, boxWidth - 3, boxHeight - 4);
                        graphics.setColor(Graphics.rgb(163, 150, 141));
                        graphics.drawRect(left + 2, top + 2, boxWidth - 5, boxHeight - 6);
                        graphics.setColor(Graphics.rgb(72, 61, 55));
                        // Remove the 3-pixel border on each side, so the fill covers only the
                        // inner area.
                        boxWidth -= 6;
                        graphics.fillRect(left + 3, top + 3, boxWidth, boxHeight - 7);
                        if (this.frame >= 3) {
                            graphics.setColor(Graphics.rgb(241, 241, 241));
                            graphics.setColor(SubForm.colorPale);
                            this.dialog.draw(graphics, 120.0f, 120 - this.dialog.getHeight() / 2);
                            // The continue marker is shown for 30 frames of every 50, which makes
                            // it blink.
                            if (this.frame % 50 < 30) {
                                GameController.drawPanelFrames(graphics, 223, boxHeight / 2 + 120 - 8, this.game.pack1Textures.sprites[63], this.game.pack1Textures.images[72], 0);
                            }
                        }
                    } else if (this.mode == 24 || this.mode == 25) {
                        if (this.mode == 24) {
                            // Mode 24 fades to white and mode 25 fades back from it, each over
                            // fadeSteps frames; a zero alpha skips the blend.
                            final int alpha = Geometry.interpolate(this.frame, 0, fadeSteps, 0, 255, true);
                            if (alpha > 0) {
                                graphics.setBlendMode(2, alpha, 255);
                                graphics.setColor(Graphics.rgb(255, 255, 255));
                                graphics.fillRect(0.0f, GameForm.headerHeight, 240.0f, GameForm.viewHeight);
                                // Reset the blend state so later drawing is opaque again.
                                graphics.setBlendMode(0, 255, 0);
                            }
                        } else if (this.mode == 25) {
                            final int alpha = Geometry.interpolate(this.frame, 0, fadeSteps, 255, 0, true);
                            if (alpha > 0) {
                                graphics.setBlendMode(2, alpha, 255);
                                graphics.setColor(Graphics.rgb(255, 255, 255));
                                graphics.fillRect(0.0f, GameForm.headerHeight, 240.0f, GameForm.viewHeight);
                                graphics.setBlendMode(0, 255, 0);
                            }
                        }
                    } else if (this.mode == 26) {
                        this.board.drawMenu(graphics, false);
                        this.board.drawFormation(graphics, false);
                    } else if (this.mode == 27 || this.mode == 28 || this.mode == 47 || this.mode == 31) {
                        if (this.mode == 47) {
                            this.game.drawCenteredMessage(graphics, 230, 200, "選手選択");
                        } else if (this.mode == 31) {
                            this.game.drawCenteredMessage(graphics, 230, 200, "選手解雇");
                        } else {
                            this.game.drawCenteredMessage(graphics, 230, 200, "選手情報");
                        }
                        // up to eight rows of the player list, starting at the scroll offset
                        for (int index = this.scrollOffset; index < this.listItems.size() && index - this.scrollOffset < 8; ++index) {
                            final Player rowPlayer = (Player) this.listItems.elementAt(index);
                            boolean starter;
                            // The first 11 entries of the cards list count as starters; a player
                            // not in the list gets -1 and is also treated as a starter.
                            if (this.board.cards.indexOf(rowPlayer) < 11) {
                                starter = true;
                            } else {
                                starter = false;
                            }
                            final int rowY = (index - this.scrollOffset) * 18 + 67;
                            if (starter) {
                                graphics.setColor(Graphics.rgb(255, 230, 81));
                            } else {
                                graphics.setColor(Graphics.rgb(197, 197, 197));
                            }
                            graphics.fillRect(11.0f, rowY, 63.0f, 18.0f);
                            graphics.setColor(Graphics.rgb(180, 221, 210));
                            graphics.drawRect(11.0f, rowY, 62.0f, 17.0f);
                            // The touch id ORs the list index with 131072 so the input handler can
                            // tell row taps from other ids.
                            ScreenInfo.addTouchArea(graphics, 11, 11, rowY, 63, 18, 131072 | index, TouchOption.of(16).withBounds(30, 0, 0, 0));
                            graphics.setColor(Graphics.rgb(212, 255, 243));
                            graphics.fillRect(12.0f, rowY + 1, 20.0f, 16.0f);
                            graphics.setColor(Graphics.rgb(180, 221, 210));
                            graphics.drawLine(32.0f, rowY, 32.0f, rowY + 18 - 1);
                            graphics.setColor(SubForm.colorBrown);
                            if (starter) {
                                GameController.drawPanelFrames(graphics, 12, rowY + 3, this.game.pack1Textures.sprites[47], this.game.pack1Textures.images[51], rowPlayer.valueScore);
                            } else {
                                GameController.drawPanelFrames(graphics, 12, rowY + 3, this.game.pack1Textures.sprites[47], this.game.pack1Textures.images[51], 4);
                            }
                            graphics.setColor(SubForm.colorBrown);
                            this.saveClip(graphics, 9);
                            if (Localization.isJapanese()) {
                                graphics.drawString(rowPlayer.name, 52.0f, rowY + 4, 2);
                            } else {
                                graphics.drawString(rowPlayer.name, 53.0f, rowY + 4, 2);
                            }
                            this.restoreClip(graphics);
                            if (rowPlayer.isSelected()) {
                                drawSprite(graphics, 11, rowY + 3, this.frame);
                            }
                            if (index == this.cursorRow) {
                                this.game.pack1Textures.sprites[60].draw(graphics, 12.0f, rowY + 9, this.game.pack1Textures.images);
                            }
                        }
                        final TouchOption upTouch = TouchOption.of(2);
                        final TouchOption downTouch = TouchOption.of(2);
                        ScreenInfo.drawArrow(graphics, 24, 42, 54, this.game.pack1Textures.sprites[24], 0, 17, upTouch.withBounds(30, 30, 60, 5));
                        ScreenInfo.drawArrow(graphics, 24, 42, 206, this.game.pack1Textures.sprites[24], 1, 19, downTouch.withBounds(30, 30, 5, 60));
                        GameController.drawLabel(graphics, 77, 67, 145, this.listItems.size() - 1, 8);
                        // cursorRow must be a valid index into listItems; an empty list
                        // throws here.
                        final Player selected = (Player) this.listItems.elementAt(this.cursorRow);
                        boolean selectedStarter;
                        if (this.board.cards.indexOf(selected) < 11) {
                            selectedStarter = true;
                        } else {
                            selectedStarter = false;
                        }
                        this.game.drawFrame(graphics, 81, 47, 229, 108);
                        graphics.drawImage(this.game.pack1Textures.images[125], 94.0f, 61.0f);
                        if (selected.isSelected()) {
                            drawSprite(graphics, 98, 52, this.frame);
                        } else if (selectedStarter) {
                            graphics.drawImage(this.game.pack1Textures.images[124], 95.0f, 52.0f);
                        }
                        final int walkFrame = this.frame % 16 / 4;
                        this.board.setDisplayWithDefaults(0, this.board.kitColor, selected.weight, walkFrame, 1);
                        this.board.drawHud(graphics, 111, 88);
                        graphics.setColor(Graphics.rgb(29, 108, 1));
                        graphics.drawLine(120.0f, 90.0f, 120.0f, 74.0f);
                        graphics.drawLine(123.0f, 90.0f, 123.0f, 74.0f);
                        // A bonus of 0 to 10000 fills a 0 to 17 pixel gauge from the bottom; the
                        // dark part covers the rest.
                        final int bonusHeight = Geometry.interpolate(selected.bonusPoints, 0, 10000, 0, 17, true);
                        graphics.setColor(Graphics.rgb(244, 216, 93));
                        graphics.fillRect(121.0f, 90 - (bonusHeight - 1), 2.0f, bonusHeight);
                        graphics.setColor(Graphics.rgb(60, 42, 16));
                        graphics.fillRect(121.0f, 74.0f, 2.0f, 17 - bonusHeight);
                        final int nameWidth = fontSet.stringWidth(selected.name + " " + selected.nickname) + 6;
                        graphics.setColor(SubForm.colorGold);
                        graphics.fillRect(135.0f, 64.0f, nameWidth, 14.0f);
                        ScreenInfo.addTouchArea(graphics, 4, renderer.getWidth() / 2 + 18 - 20, renderer.getHeight() / 2 - 55 - 10, 110, 70, 20, TouchOption.of(2));
                        graphics.setColor(SubForm.colorBrown);
                        graphics.drawString(selected.name + " " + selected.nickname, 138.0f, 65.0f);
                        if (Localization.isJapanese()) {
                            this.drawCell(graphics, selected.age, 142, 79);
                            graphics.setColor(SubForm.colorBrown);
                            graphics.drawString(Player.categoryNames[selected.age], 162.0f, 81.0f);
                        } else {
                            this.drawCell(graphics, selected.age, 138, 79);
                            graphics.setColor(SubForm.colorBrown);
                            this.saveClip(graphics, 10);
                            graphics.drawString(Player.categoryNames[selected.age], 156.0f, 82.0f);
                            this.restoreClip(graphics);
                        }
                        graphics.setColor(Graphics.rgb(221, 251, 219));
                        graphics.fillRect(85.0f, 96.0f, 54.0f, 21.0f);
                        graphics.drawImage(this.game.pack1Textures.images[126], 95.0f, 99.0f);
                        this.game.drawNumberAligned(graphics, 79, (long) selected.condition, 123, 97, 2);
                        graphics.drawRegion(this.game.pack1Textures.images[118], 86.0f, 110.0f, 1, 0, 52, 5);
                        final int costForLevel = Player.costForLevel(selected.condition);
                        // The progress bar is up to 50 pixels wide, filled in proportion to
                        // training progress against the cost of the current level.
                        final int progressWidth = Geometry.interpolate(selected.trainingProgress, 0, costForLevel, 0, 50, true);
                        graphics.drawRegion(this.game.pack1Textures.images[118], 87.0f, 111.0f, 2, 5, progressWidth, 3);
                        graphics.setColor(SubForm.colorBlue);
                        this.saveClip(graphics, 8);
                        if (Localization.isJapanese()) {
                            graphics.drawString("給料", 146.0f, 101.0f);
                        } else {
                            graphics.drawString("給料", 141.0f, 104.0f);
                        }
                        this.restoreClip(graphics);
                        if (Localization.isJapanese()) {
                            this.game.drawNumberWithAlign(graphics, 35, selected.rollPerformance(), 212, 102, 0, 4);
                            GameController.drawPanelFrames(graphics, 213, 102, this.game.pack1Textures.sprites[35], this.game.pack1Textures.images[103], 17);
                        } else {
                            this.game.drawNumber(graphics, 35, (long) selected.rollPerformance(), 223, 102);
                        }
                        this.game.drawFrame(graphics, 81, 110, 229, 214);
                        for (int position = 0; position < 4; ++position) {
                            graphics.drawImage(this.game.pack1Textures.images[123], position * 31 + 92, 125.0f);
                            graphics.setColor(SubForm.colorBrown);
                            this.saveClip(graphics, 8);
                            if (Localization.isLocalized()) {
                                graphics.drawString(Player.positionNames[position], position * 31 + 92 + 4, 131.0f);
                            } else {
                                graphics.drawString(Player.positionNames[position], position * 31 + 92 + 4, 129.0f);
                            }
                            this.restoreClip(graphics);
                            final int categoryFor = Player.categoryFor(position, selected);
                            GameController.drawPanelFrames(graphics, position * 31 + 81 + 31 + 2, 140, this.game.pack1Textures.sprites[65], this.game.pack1Textures.images[75], categoryFor);
                        }
                        for (int style = 0; style < Player.styleNames.length; ++style) {
                            final int styleY = style * 15 + 146;
                            GameController.drawPanelFrames(graphics, 92, styleY, this.game.pack1Textures.sprites[74], this.game.pack1Textures.images[121], style);
                            GameController.drawPanelFrames(graphics, 108, styleY, this.game.pack1Textures.sprites[75], this.game.pack1Textures.images[122], style);
                            graphics.drawRegion(this.game.pack1Textures.images[120], 135.0f, styleY, 0, 0, 82, 15);
                            // Each rating bar is scaled to at most 80 pixels; the numeric value is
                            // shown only when speedLevel is 1.
                            final int mapRating = Player.mapRating(selected.ratings[style], 80);
                            graphics.drawRegion(this.game.pack1Textures.images[120], 136.0f, styleY + 3, 1, style * 10 + 16, mapRating, 9);
                            if (BoardLayout.speedLevel == 1) {
                                this.game.drawNumberAligned(graphics, 89, (long) selected.ratings[style], 222, styleY + 5, 4);
                            }
                        }
                    } else if (this.mode != 29) {
                        // Mode 29 draws nothing; any other unlisted mode falls through to
                        // drawScreen.
                        this.drawScreen(graphics);
                    }
                } else {
                    this.debugStep2 = 205;
                    this.game.drawCenteredMessage(graphics, 210, 110, "メッセージ");
                    this.game.drawFrame(graphics, 26, 90, 213, 148);
                    if (this.label != null) {
                        TextBox.drawText(graphics, this.label, 26.0f, 115.0f, 187.0f, 32.0f, SubForm.colorBrown, 34);
                    }
                    this.debugStep2 = 206;
                    // Mode 16 draws its choices only when lastKey is 2 and both the labels and the
                    // font exist; the other message modes read choiceLabels without a null check.
                    if (this.mode != 16 || (this.lastKey == 2 && this.choiceLabels != null && fontSet != null)) {
                        float max = 0.0f;
                        this.debugStep2 = 2061;
                        for (int i = 0; i < this.choiceLabels.length; ++i) {
                            if (this.choiceLabels[i] != null) {
                                final float width = fontSet.stringWidth(this.choiceLabels[i]);
                                if (max < width) {
                                    max = width;
                                }
                            }
                        }
                        // All buttons share the width of the widest label plus 2 pixels, so the
                        // highlight is the same size on every choice.
                        final float maxWidth = max + 2.0f;
                        this.debugStep2 = 2062;
                        for (int i = 0; i < this.choiceLabels.length; ++i) {
                            if (this.choiceLabels[i] != null) {
                                // Buttons are 72 pixels apart and centred on x 120; for example,
                                // three choices sit at 48, 120 and 192.
                                final int centerX = 120 - (this.choiceLabels.length - 1) * 72 / 2 + i * 72;
                                if (i == this.cursorRow) {
                                    graphics.setColor(SubForm.colorGold);
                                    graphics.fillRect(centerX - maxWidth / 2.0f - 5.0f, 164.0f, 10.0f + maxWidth, 17.0f);
                                }
                                graphics.setColor(SubForm.colorBrown);
                                graphics.drawString(this.choiceLabels[i], centerX, 167.0f, 2);
                                // The touch area reaches 100 pixels beyond each side of the button
                                // and covers y 64 to 281, so taps near a choice still select it.
                                ScreenInfo.addTouchArea(graphics, 3, (int) (centerX - maxWidth / 2.0f - 5.0f - 100.0f), 64, (int) (10.0f + maxWidth + 200.0f), 217, 131072 | i);
                            }
                        }
                    }
                    this.debugStep2 = 207;
                }
            }
        } catch (final Exception ex) {
            // The exception is rethrown unchanged; the catch only ensures the finally block resets
            // the origin first.
            throw ex;
        } finally {
            graphics.setTranslate(0, 0);
        }
    }

// Sub-form whose content and setup depend on its mode id.
    protected static final int[] paramKeys = {393216, 458752, 524288, 589824, 655360, 720896};
    public static final int[][] hitRects = {{-20, -20, 40, 40}, {-20, -20, 40, 40}};

    @Override
    public final boolean initialize() throws IOException {
        boolean result = true;
        int index = 0;

        super.initialize();
        debugStep = "init()";
        board = BoardLayout.getInstance();
        // -1 means no selection has been handled yet.
        lastSelection = -1;
        frame = 0;
        int first = modeParams[mode][0];
        int second = modeParams[mode][1];
        // Button labels come from the two stage map entries for this mode.
        setButtonLabels(GameController.buttonLabels[first], GameController.buttonLabels[second]);
        if (mode == 3) {
            gridCache = null;
            addEffect(0);
            addEffect(1);
            addEffect(2);
            addEffect(3);
            addEffect(4);
            addEffect(5);
        } else if (mode == 4) {
            gridCache = null;
            addEffect(21);
            addEffect(22);
        } else if (mode == 5) {
            int nextState = board.getNextState();
            if (board.hasFlag(1)) {
                addEffect(6);
            }
            if (board.hasFlag(8)) {
                addEffect(8);
            }
            // Effect 9 is added for every next state except 2.
            if (nextState != 2) {
                addEffect(9);
            }
        } else if (mode == 6) {
        } else if (mode == 7) {
            if (board.hasFlag(16)) {
                addEffect(12);
            }
            if (board.hasFlag(2)) {
                addEffect(14);
            }
            if (board.hasFlag(4)) {
                addEffect(15);
            }
            if (board.hasFlag(32)) {
                addEffect(16);
            }
        } else if (mode == 11) {
            addEffect(17);
            addEffect(13);
            addEffect(18);
            addEffect(19);
        } else if (mode == 12) {
            addEffect(20);
            addEffect(21);
            addEffect(22);
            addEffect(23);
            addEffect(24);
        } else if (mode == 15) {
            dialog = new TextBox(false);
            // Narrow screens get a smaller box and spacing and no margin.
            if (Platform.isCompactLayout()) {
                dialog.setSize(146.0F, 124.0F);
                dialog.setSpacing(6);
            } else {
                dialog.setSize(186.0F, 124.0F);
                dialog.setSpacing(8);
                dialog.setMargin(10);
            }
            dialog.setColor(Graphics.rgb(30, 30, 30));
            dialog.setText(game.manual[pageIndex]);
            dialog.layout();
        } else if (mode == 16) {
            setText("\u30b2\u30fc\u30e0\u30bb\u30fc\u30d6\u4e2d", "");
        } else if (mode == 17) {
        } else if (mode == 19) {
            game.playSound(4);
            bonusPoints = game.getPointRecord();
            board.fillStats();
        } else if (mode == 13) {
        } else if (mode == 14) {
            countdown = game.runState.clock[12];
        } else if (mode == 22) {
            addEffect(26);
            addEffect(27);
            addEffect(28);
        } else if (mode != 23 && mode != 24 && mode != 25) {
            if (mode == 26) {
                board.listFormations();
                board.layoutSlots(false);
            } else if (mode == 27 || mode == 28 || mode == 29 || mode == 31) {
                listItems = new Vector();
                for (int i = 0; i < board.cards.size(); i++) {
                    Player player = (Player) board.cards.elementAt(i);
                    listItems.addElement(player);
                }
                if (mode == 28) {
                    if (selectedPlayer == null) {
                        // Mode 28 needs a selected player before setup; without one the form
                        // closes at once.
                        result = closeForm();
                    } else {
                        int id = selectedPlayer.id;
                        // Only the first 11 cards are checked, starting from index 0; cards past
                        // 11 stay in listItems whatever their id, and fewer than 11 cards would
                        // fail in elementAt.
                        for (; index < 11; index++) {
                            Player player = (Player) board.cards.elementAt(index);
                            if (player.id != id) {
                                listItems.removeElement(player);
                            }
                        }
                        // If no card shares the selected id, the form redirects to scene 11 and
                        // closes instead of showing an empty list.
                        if (listItems.size() == 0) {
                            game.openDialog(11, null, null);
                            result = closeForm();
                        }
                    }
                }
            } else if (mode != 30 && mode != 32) {
                if (mode == 33) {
                    // State 1 jumps to the item's scene, state 2 opens mode 34; in either case
                    // this form closes.
                    int nextState = board.getNextState();
                    if (nextState == 1) {
                        Stage2 stage = game.questMatches[board.cupIndex];
                        game.openDialog(19, stage.name, null);
                        result = closeForm();
                    } else if (nextState == 2) {
                        frameLimiter.push(new SubForm(34));
                        result = closeForm();
                    } else {
                        Mission mission = game.leagues[board.leagueIndex];
                        // On the last score index the form skips to mode 34 instead of collecting
                        // candidates.
                        if (board.cursorX == mission.scores.length - 1) {
                            frameLimiter.push(new SubForm(34));
                            result = closeForm();
                        } else {
                            listItems = new Vector();
                            filteredItems = new Vector();
                            Member.collectScorers(mission, listItems, filteredItems);
                        }
                    }
                } else if (mode == 34) {
                    listItems = new Vector();
                    // Missions are added from the last one to the first, so listItems is in
                    // reverse array order.
                    for (int i = game.leagues.length - 1; i >= 0; i--) {
                        Mission mission = game.leagues[i];
                        if (mission.phase == 1) {
                            listItems.addElement(mission);
                        }
                    }
                    if (listItems.size() == 0) {
                        canEnter(createForText("\u30ea\u30fc\u30b0\u304c\u5b58\u5728\u3057\u307e\u305b\u3093"));
                        result = closeForm();
                    } else {
                        // Each listed mission with id 1 to 4 opens its scene 167 to 170 once, only
                        // if not visited before.
                        for (int i = 0; i < listItems.size(); i++) {
                            Mission mission = (Mission) listItems.elementAt(i);
                            if (mission.id == 1) {
                                if (!game.hasVisited(167)) {
                                    game.openDialog(167, null, null);
                                }
                            } else if (mission.id == 2) {
                                if (!game.hasVisited(168)) {
                                    game.openDialog(168, null, null);
                                }
                            } else if (mission.id == 3) {
                                if (!game.hasVisited(169)) {
                                    game.openDialog(169, null, null);
                                }
                            } else if (mission.id == 4) {
                                if (!game.hasVisited(170)) {
                                    game.openDialog(170, null, null);
                                }
                            }
                        }
                        // The text box shows the first listed mission, which is the
                        // highest-indexed one in phase 1.
                        Mission mission = (Mission) listItems.elementAt(0);

                        dialog = new TextBox(false);
                        mission.draw(dialog);
                    }
                } else if (mode == 35) {
                } else if (mode == 36) {
                    int nextState = board.getNextState();
                    if (nextState == 0) {
                        Mission mission = game.leagues[board.leagueIndex];
                        // On the last score index the shop is not reloaded before closing.
                        if (board.cursorX != mission.scores.length - 1) {
                            game.mainForm.mode = 2;
                            game.mainForm.requestRedraw();
                        }
                        result = closeForm();
                    } else if (nextState == 1) {
                        game.mainForm.mode = 2;
                        game.mainForm.requestRedraw();
                        result = closeForm();
                    } else {
                        frameLimiter.push(createForText("\u7a2e\u76ee\u3092\u6c7a\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044"));
                        result = closeForm();
                    }
                } else if (mode == 37) {
                } else if (mode == 38) {
                    int[] dimsB = new int[2];
                    int[] dimsA = new int[2];
                    int count = board.cards.size();
                    dimsA[0] = count;
                    dimsA[1] = 2;
                    // One row per card; every card in gameState2.cards is read as a Player below,
                    // so count must match that vector.
                    cellGrid = (int[][]) Array.newInstance(int.class, dimsA);
                    Vector3[] vectors = new Vector3[count];
                    dimsB[0] = count;
                    dimsB[1] = 2;
                    particles = vectors;
                    gridValues = (int[][]) Array.newInstance(int.class, dimsB);
                    for (int i = 0; i < particles.length; i++) {
                        // Particles are laid out in a 3 by 3 block that repeats every 9 entries:
                        // column = (i % 9) % 3, row = (i % 9) / 3. For i = 7 that is column 1, row
                        // 2, so x falls in 93..146 and y in 184..171.
                        int ii = i % 9;
                        int j = ii % 3;
                        int col = j * 53 + 40;
                        int k = i % 9;
                        k /= 3;
                        int row = k;
                        // Rows grow upward: row 0 spans y 210 down to 197, row 2 spans 184 down to
                        // 171.
                        int rowStart = 210 - row * 13;
                        particles[i] = new Vector3();
                        // A random 0..99 value is mapped onto the cell span, so each particle sits
                        // somewhere inside its own 53 by 13 cell.
                        particles[i].x = Geometry.interpolate(
                                Geometry.randomBelow(100), 0, 99, col, col + 53,
                                true);
                        particles[i].y = Geometry.interpolate(
                                Geometry.randomBelow(100), 0, 99, rowStart,
                                rowStart - 13, true);
                        Player player = (Player) board.cards.elementAt(i);
                        gridValues[i][0] = player.id;
                        // Second column holds a random value in 5..24.
                        gridValues[i][1] = Geometry.randomBelow(20) + 5;
                    }
                    for (int i = 0; i < particles.length; i++) {
                        cellGrid[i][0] = i;
                        cellGrid[i][1] = (int) particles[i].y;
                    }
                    // Sort entries by their y position, ascending.
                    for (int i = 0; i < cellGrid.length - 1; i++) {
                        // Inner loop runs from the end down to i+1 and swaps the whole row, so
                        // after pass i row i holds the smallest remaining y together with its
                        // particle index; cellGrid[n][0] then gives the draw order, back rows
                        // first.
                        for (int j = cellGrid.length - 1; j > i; j--) {
                            if (cellGrid[i][1] > cellGrid[j][1]) {
                                int tmp = cellGrid[j][1];
                                cellGrid[j][1] = cellGrid[i][1];
                                cellGrid[i][1] = tmp;
                                int tmpId = cellGrid[j][0];
                                cellGrid[j][0] = cellGrid[i][0];
                                cellGrid[i][0] = tmpId;
                            }
                        }
                    }
                    cellXs = new int[] { 0, 200, 200, 200, 0 };
                    cellYs = new int[5];
                    int[] dimsC = { 5, 2 };
                    pathA = (int[][]) Array.newInstance(int.class, dimsC);
                    int[] dimsD = { 5, 2 };
                    pathB = (int[][]) Array.newInstance(int.class, dimsD);
                    rank = 5;
                } else if (mode == 39) {
                    listItems = new Vector();
                    while (index < game.fanActs.length) {
                        Unit unit = game.fanActs[index];
                        if (unit.phase != 0) {
                            listItems.addElement(unit);
                        }
                        index++;
                    }
                    if (listItems.size() == 0) {
                        canEnter(createForText("\u9805\u76ee\u304c\u3042\u308a\u307e\u305b\u3093\u3002"));
                        result = closeForm();
                    }
                } else if (mode == 40) {
                    Unit unit = gameState;

                    dialog = new TextBox(false);
                    dialog.setSize(124.0F, 47.0F);
                    dialog.setColor(colorBrown);
                    dialog.setSpacing(5);
                    dialog.setText(unit.note);
                    dialog.layout();
                } else if (mode == 41) {
                    Unit unit = gameState;
                    // Roll over the full range given by the last grade limit, then take the first
                    // grade whose limit exceeds the roll; gradeLimits must be ascending for this
                    // to pick by weight.
                    int roll = Geometry.randomBelow(Unit.gradeLimits[Unit.gradeLimits.length - 1]);
                    for (int i = 0; i < Unit.gradeLimits.length; i++) {
                        if (roll < Unit.gradeLimits[i]) {
                            Unit.tickCounter = i;
                            break;
                        }
                    }
                    // Fixed column order: slot 3 is processed first, then slots 0, 1 and 2.
                    Unit.columnOrder[0] = 3;
                    Unit.columnOrder[1] = 0;
                    Unit.columnOrder[2] = 1;
                    Unit.columnOrder[3] = 2;
                    int rollB = Geometry.interpolate(unit.rank, 0, 6, unit.skillLevels[0],
                            unit.skillLevels[1], true);
                    for (int i = 0; i < Unit.columnOrder.length; i++) {
                        int slot = Unit.columnOrder[i];
                        if (slot == 3) {
                            int cost = unit.bonus;
                            // At the top rank of 6 no extra cost is added to progress.
                            if (unit.rank == 6) {
                                cost = 0;
                            }
                            // Span is dayThresholds[6] - dayThresholds[5] = 170 - 130 = 40.
                            int span = dayThresholds[6] - dayThresholds[5];
                            int rankProgressVal = unit.rankProgress;
                            int rankVal = unit.rank;
                            // Columns of a layoutCache row: 0 span, 1 current progress, 2 progress
                            // per rank (100), 3 current rank, 4 max rank (6), 5 flag, 6 added
                            // cost, 7 new progress, 8 new rank.
                            layoutCache[i][0] = span;
                            layoutCache[i][1] = rankProgressVal;
                            layoutCache[i][2] = 100;
                            layoutCache[i][3] = rankVal;
                            layoutCache[i][4] = 6;
                            layoutCache[i][6] = cost;
                            layoutCache[i][5] = 1;
                            layoutCache[i][7] = layoutCache[i][1] + layoutCache[i][6];
                            layoutCache[i][8] = layoutCache[i][3];
                            // One rank-up at most: e.g. progress 80 plus cost 30 gives 110, which
                            // becomes progress 10 at the next rank, but only while the rank is
                            // below 6.
                            if (layoutCache[i][7] >= layoutCache[i][2] && layoutCache[i][3] < layoutCache[i][4]
                                    && layoutCache[i][5] == 1) {
                                layoutCache[i][7] -= layoutCache[i][2];
                                layoutCache[i][8]++;
                            }
                            setSlotCost(i, slot, unit.rankProgress);
                        } else {
                            int stat = Unit.getStatLevel(Unit.columnOrder[i]);
                            int value = Geometry.interpolate(unit.rank, 0, 6, unit.skillGrid[slot][0],
                                    unit.skillGrid[slot][1], true);
                            // Slot 1 keeps its interpolated value; every other non-3 slot is
                            // limited by clampedTotal using the shared roll.
                            if (Unit.columnOrder[i] != 1) {
                                value = Unit.clampedTotal(Unit.columnOrder[i], stat, value, rollB);
                            }
                            setSlotData(i, dayThresholds[6] - dayThresholds[5], stat, 10000, value);
                            setSlotCost(i, slot, Unit.scaleByLevel(stat, slot));
                        }
                    }
                    listItems = new Vector();
                    // Takes exactly the first 11 cards, so the card vector must hold at least 11.
                    for (int i = 0; i < 11; i++) {
                        listItems.addElement(board.cards.elementAt(i));
                    }
                    // Shuffle the picked entries.
                    for (; index < listItems.size(); index++) {
                        Player picked = (Player) listItems.elementAt(index);
                        int swap = Geometry.randomBelow(listItems.size());
                        if (swap != index) {
                            listItems.setElementAt(listItems.elementAt(swap), index);
                            listItems.setElementAt(picked, swap);
                        }
                    }
                } else if (mode == 42) {
                    listItems = new Vector();
                    for (int i = 0; i < game.sponsors.length; i++) {
                        Facility fac = game.sponsors[i];
                        // The first pass adds status 1 entries and the second pass status 2, so
                        // the list shows all 1s before all 2s; other statuses are left out.
                        if (fac.status != 0 && fac.status == 1) {
                            listItems.addElement(game.sponsors[i]);
                        }
                    }
                    for (; index < game.sponsors.length; index++) {
                        Facility fac = game.sponsors[index];
                        if (fac.status != 0 && fac.status == 2) {
                            listItems.addElement(game.sponsors[index]);
                        }
                    }
                } else if (mode == 43) {
                    Facility facility = selectedSponsor;

                    dialog = new TextBox(false);
                    dialog.setSize(124.0F, 47.0F);
                    dialog.setColor(colorBrown);
                    dialog.setSpacing(5);
                    dialog.setText(facility.description);
                    dialog.layout();
                } else if (mode == 44) {
                    Facility facility = selectedSponsor;

                    BoardLayout.rerollBoard(facility.capacity, facility.maxLevel);
                    game.playSound(4);
                } else if (mode == 60 || mode == 61) {
                    listItems = new Vector();
                    for (int i = 0; i < game.tenants.length; i++) {
                        PetRecord pet = game.tenants[i];
                        // Mode 61 also leaves out the rest, food and play entries; both modes skip
                        // pets whose mode is 0.
                        if ((mode != 61 || (pet.id != PetRecord.restIndex
                                && pet.id != PetRecord.foodIndex
                                && pet.id != PetRecord.playIndex))
                                && pet.mode != 0) {
                            listItems.addElement(pet);
                        }
                    }
                    if (listItems.size() == 0) {
                        canEnter(createForText("\u65bd\u8a2d\u304c\u3042\u308a\u307e\u305b\u3093\u3002"));
                        result = closeForm();
                    } else {
                        PetRecord pet = (PetRecord) listItems.elementAt(0);
                        // A text box is built only when the first listed pet is special, so
                        // dialog may stay null or keep an older box.
                        if (pet.isSpecial()) {
                            dialog = new TextBox(false);
                            dialog.setSize(192.0F, 33.0F);
                            dialog.setColor(colorBrown);
                            dialog.setSpacing(5);
                            dialog.setText(pet.kind);
                            dialog.layout();
                        }
                    }
                } else if (mode == 62) {
                } else if (mode == 63) {
                } else if (mode == 64) {
                    PetRecord pet = game.tenants[selectedIndex];
                    int[] deltas = pet.computeDeltas();
                    // Span for the first two slots is 96 - 84 = 12, with no upper limit on the
                    // value.
                    setSlotData(0, levelThresholds[5] - levelThresholds[4], pet.valueR, 2147483647,
                            deltas[0]);
                    setSlotData(1, levelThresholds[5] - levelThresholds[4], pet.valueS, 2147483647,
                            deltas[1]);
                    for (; index < pet.slotWeights.length; index++) {
                        // Span for the weight slots is 72 - 60 = 12; deltas must hold two entries
                        // more than slotWeights.
                        setSlotData(index + 2, levelThresholdsE[3] - levelThresholdsE[2],
                                pet.slotWeights[index], 2147483647, deltas[index + 2]);
                    }
                } else {
                    // Unknown modes take their result from updateState.
                    result = updateState();
                }
            }
        }
        return result;
    }

    @Override
    public final boolean canEnter(InputEvent event) {
        EventInfo info = event.info;
        return true;
    }

    @Override
    public final void setValue(int index, int value) {
        // Only the upper 16 bits pick the field; the lower 16 are ignored. E.g. 0x40005 is read as
        // 0x40000.
        int key = index & 0xFFFF0000;
        switch (key) {
            case 0x20000:
                cursorRow = value;
                break;
            case 0x40000:
                scrollOffset = value;
                // Scroll offset is kept both here and in the shared layout.
                board.scrollTop = value;
                break;
            case 0x140000:
                pageIndex = value;
                break;
            case 0x150000:
                fadeCounter = value;
                break;
            default:
                // Keys not handled here go to the base form, with the low bits already cleared.
                super.setValue(key, value);
                break;
        }
    }

    private static final int[] barHeights = {12, 22, 48};

    @Override
    public final boolean update()
    {
        boolean result = true;
        debugStep = "update()";
        // Counters wrap at Integer.MAX_VALUE instead of overflowing to a negative value.
        frame = (frame + 1) % Integer.MAX_VALUE;
        level = (level + 1) % Integer.MAX_VALUE;
        FrameLimiter limiter = FrameLimiter.getInstance();
        active = false;
        // While delayFrames is positive the form only idles; input is handled on the frame the
        // count reaches zero.
        if (delayFrames > 0)
        {
            frameLimiter.refresh();
            if (--delayFrames > 0) return result;
        }
        {
            // more than one direction held at once: drop the input
            int c = 0;
            if (input.isHeld(InputState.KEY_UP)) c++;
            if (input.isHeld(InputState.KEY_DOWN)) c++;
            if (input.isHeld(InputState.KEY_LEFT)) c++;
            if (input.isHeld(InputState.KEY_RIGHT)) c++;
            // Two or more directions held together are treated as no input, so the diagonal
            // handlers never see a mixed press.
            if (c > 1)
            {
                input.reset();
            }
        }
        frameCounter = (frameCounter + 1) % Integer.MAX_VALUE;
        // A sound queued on the previous frame plays once, and the queue is then cleared.
        if (lastSelection != -1) this.game.launchSound(lastSelection);
        lastSelection = -1;
        this.game.pack1Textures.sprites[61].update();
        this.game.pack1Textures.sprites[60].update();
        this.game.pack1Textures.sprites[62].update();

        if (mode == 1 || mode == 21 || mode == 2)
        {
            if (input.isPressed(InputState.KEY_RIGHT)) {
                // Choice lists wrap around at both ends.
                cursorRow = (cursorRow + 1) % choiceLabels.length;
            } else if (input.isPressed(InputState.KEY_LEFT)) {
                cursorRow = (cursorRow - 1 + choiceLabels.length) % choiceLabels.length;
            } else if (input.isPressed(InputState.KEY_SELECT)) {
                this.pendingIndex = cursorRow;
                limiter.back();
                // In mode 21 the first choice also opens the error link after closing.
                if (mode == 21 && pendingIndex == 0)
                {
                    Links.open(GameController.lastError);
                }
            } else if (GameController.isCommandPressed(2)) {
                limiter.back();
            }
        }
        else if (mode == 3)
        {
            if (getTitle() == GameController.buttonLabels[3])
            {
                setButtonLabels(GameController.buttonLabels[5], GameController.buttonLabels[2]);
            }
            if (parentMenu != null)
            {
                // A child confirmation answers through its pendingIndex, which stays -1 when it
                // was cancelled; the child is dropped before the answer is acted on.
                int index = parentMenu.pendingIndex;
                parentMenu = null;
                if (index == -1)
                {
                    return GameController.removeFinishedScenes();
                }
            }
            int width_of_left = isJapanese() ? 104 : 124;
            int[] keys = pollInput();
            if (keys != null) {
                int q = keys[0];
                if (q == 0) {
                    // The match submenu opens once the league (flag 1) or the cups (flag 8) are open.
                    if (board.hasFlag(1) || board.hasFlag(8)) {
                        // The submenu opens beside the left column, level with the selected row;
                        // each row is 29 pixels high.
                        return canEnter(new SubForm(5, width_of_left + offsetX, offsetY + cursorRow * 29));
                    } else {
                        this.game.openDialog(152, null, null);
                    }
                } else if (q == 1) {
                    if (!this.game.hasVisited(158)) {
                        this.game.openDialog(158, null, null);
                    }
                    canEnter(new SubForm(45));
                } else if (q == 2) {
                    if (board.hasFlag(2) || board.hasFlag(16) || board.hasFlag(4) || board.hasFlag(32)) {
                        return canEnter(new SubForm(7, width_of_left + offsetX, offsetY + cursorRow * 29));
                    } else {
                        this.game.openDialog(175, null, null);
                    }
                } else if (q == 3)
                {
                    canEnter(new SubForm(26));
                } else if (q == 4)
                {
                    return (canEnter(new SubForm(11, width_of_left + offsetX, offsetY + cursorRow * 29)));
                } else if (q == 5)
                {
                    return (canEnter(new SubForm(12, width_of_left + offsetX, offsetY + cursorRow * 29)));
                }
                // Any other choice, and every choice that did not return above, falls through to
                // clear finished scenes.
                result = GameController.removeFinishedScenes();
            } else if (GameController.isCommandPressed(3))
            {
                limiter.back();
                result = canEnter(new SubForm(16));
            } else if (GameController.isCommandPressed(5))
            {
                Links.open(AppConfig.extraLink);
            }
        }
        else if (mode == 4)
        {
            level = (level + 1) % Integer.MAX_VALUE;
            if (parentMenu != null)
            {
                int index = parentMenu.pendingIndex;
                parentMenu = null;
                if (index == -1)
                {
                    return (GameController.removeFinishedScenes());
                }
            }
            int[] keys = pollInput();
            if (keys != null) {
                int q = keys[0];
                if (q == 21)
                {
                    canEnter(new SubForm(14));
                } else if (q == 22)
                {
                    canEnter(new SubForm(15));
                } else if (q == 25)
                {
                    // Sets progress to the maximum and marks the board as changed so the new value
                    // is picked up.
                    board.battle.progress = BattleManager.maxProgress;
                    board.battle.updated = true;
                }
                result = GameController.removeFinishedScenes();
            }
        }
        else if (mode == 8)
        {
            if (parentMenu != null)
            {
                if (parentMenu.pendingIndex == 0)
                {
                    limiter.back();
                }
                parentMenu = null;
                result = false;
            } else if (pollInput() != null) {
                result = GameController.removeFinishedScenes();
            }
        }
        else if (mode == 5)
        {
            if (parentMenu != null)
            {
                if (parentMenu.pendingIndex == 0)
                {
                    parentMenu = null;
                    // Counters are reset and the league best raised to at least 1 only when the next state is
                    // 0; the zone is changed and the form closed either way.
                    if (board.getNextState() == 0)
                    {
                        board.resetCounters();
                        this.game.leagues[board.leagueIndex].updateBest(1);
                    }
                    board.setZone(2);
                    // The weeks to the next match count from the next entry, as MatchForm.finish restarts them.
                    board.cursorIndex = 0;
                    return closeForm();
                }
                parentMenu = null;
            }
            int[] keys = pollInput();
            if (keys != null) {
                int q = keys[0];
                if (q == 6)
                {
                    canEnter(new SubForm(0, (byte) 0));
                } else if (q == 7)
                {
                } else if (q == 8)
                {
                    canEnter(new SubForm(58));
                } else if (q == 9)
                {
                    parentMenu = createOrdered("参加中の大会を棄権します", "はい\tいいえ");
                    return (canEnter(parentMenu));
                }
                result = GameController.removeFinishedScenes();
            }
        }
        else if (mode == 6)
        {
            int[] keys = pollInput();
            if (keys != null) {
                if (keys[0] == 11)
                {
                    canEnter(new SubForm(26));
                }
                result = GameController.removeFinishedScenes();
            }
        }
        else if (mode == 7)
        {
            int[] keys = pollInput();
            if (keys != null) {
                int q = keys[0];
                if (q == 14)
                {
                    if (!this.game.hasVisited(165))
                    {
                        this.game.openDialog(165, null, null);
                    }
                    canEnter(new SubForm(39));
                } else if (q == 12)
                {
                    // Recruiting is refused once 30 cards are held.
                    if (board.cards.size() >= 30)
                    {
                        this.game.openDialog(143, null, null);
                        return (result);
                    }
                    if (!this.game.hasVisited(154))
                    {
                        this.game.openDialog(154, null, null);
                    }
                    int ccx = 0;
                    // Counts the staff in state 1; with none, recruiting ends with a message.
                    for (int i = 0; i < this.game.tradePlayers.length; i++)
                    {
                        if (this.game.tradePlayers[i].phase == 1) ccx++;
                    }

                    if (ccx == 0)
                    {
                        this.game.openDialog(124, null, null);
                        return (closeForm());
                    }
                    this.game.openDialog(123, "" + ccx, null);
                    canEnter(new SubForm(53));
                } else if (q == 15)
                {
                    if (!this.game.hasVisited(164))
                    {
                        this.game.openDialog(164, null, null);
                    }
                    canEnter(new SubForm(60));
                } else if (q == 16)
                {
                    if (!this.game.hasVisited(155))
                    {
                        this.game.openDialog(155, null, null);
                    }
                    canEnter(new SubForm(42));
                }
                result = GameController.removeFinishedScenes();
            }
        }
        else if (mode == 11)
        {
            int[] keys = pollInput();
            if (keys != null)
            {
                int q = keys[0];
                if (q == 17) {
                    canEnter(new SubForm(67));
                } else if (q == 13) {
                    canEnter(new SubForm(50));
                } else if (q == 18) {
                    canEnter(new SubForm(77));
                } else if (q == 19) {
                    canEnter(new SubForm(74));
                }
                result = GameController.removeFinishedScenes();
            }
        }
        else if (mode == 12)
        {
            if (parentMenu != null)
            {
                if (parentMenu.pendingIndex == 0)
                {
                    // A confirmation tagged 99 opens the link instead of quitting.
                    if (parentMenu.cachedIndex != 99)
                    {
                        return (frameLimiter.quit());
                    }
                    parentMenu = null;
                    Links.open(GameController.lastError);
                }
                parentMenu = null;
            }
            int[] keys = pollInput();
            if (keys != null) {
                int q = keys[0];
                if (q == 20)
                {
                    canEnter(new SubForm(16));
                } else if (q == 21)
                {
                    canEnter(new SubForm(14));
                } else if (q == 22)
                {
                    canEnter(new SubForm(15));
                } else if (q == 23)
                {
                    return (canEnter(createTable(localize("ハイスコアは<br>正式版でご利用頂けます!!"))));
                } else if (q == 24)
                {
                    parentMenu = createOrdered("ゲームを終了します", "はい\tいいえ");
                    return (canEnter(parentMenu));
                } else if (q == 29) {
                    return frameLimiter.open(this.game.titleForm);
                }
                result = GameController.removeFinishedScenes();
            } else if (GameController.isCommandPressed(5))
            {
                Links.open(AppConfig.extraLink);
            }
        }
        else if (mode == 22)
        {
            if (parentMenu != null)
            {
                if (parentMenu.pendingIndex == 0)
                {
                    return (closeForm());
                }
                parentMenu = null;
            }
            int[] keys = pollInput();
            if (keys != null) {
                int q = keys[0];
                // pendingIndex records which action was chosen (0 continue, 1 overwrite, 2 erase)
                // for the screen that opened this one.
                if (q == 26)
                {
                    this.pendingIndex = 0;
                    result = closeForm();
                } else if (q == 27)
                {
                    this.pendingIndex = 1;
                    parentMenu = createOrdered("今のセーブデータに\n上書きされます", "はい\tいいえ");
                    result = canEnter(parentMenu);
                } else if (q == 28)
                {
                    this.pendingIndex = 2;
                    parentMenu = createOrdered("今のセーブデータは\n消えてしまいます", "はい\tいいえ");
                    result = canEnter(parentMenu);
                }
            }
        }
        else if (mode == 0)
        {
            frameLimiter.refresh();
            dialog.update();
            if (input.isPressed(InputState.KEY_SELECT))
            {
                if (dialog.isComplete())
                {
                    lineIndex++;
                    if (lineIndex < lines.length)
                    {
                        dialog.setText(lines[lineIndex]);
                    } else {
                        // A dataIndex of -1 marks the end of the chain; otherwise the entry's
                        // second field links to the next entry and the text starts at the third
                        // field.
                        if (dataIndex == -1)
                        {
                            return (limiter.back());
                        }
                        // continue with the entry that the current one links to
                        String value = GameController.stringTable[dataIndex];
                        if (pathPrefix != null) value = TextUtil.format(value, pathPrefix);
                        String[] tokens = TextUtil.split(value, "\t");
                        dataIndex = Integer.parseInt(tokens[1]);
                        // Each entry must have at least three tab fields, since the text starts at
                        // the third field; with fewer, lines is empty and reading lines[0] throws.
                        lines = new String[tokens.length - 2];
                        System.arraycopy(tokens, 2, lines, 0, lines.length);
                        lineIndex = 0;
                        dialog.setText(lines[lineIndex]);
                    }
                } else {
                    dialog.showAll();
                }
            }
        }
        else if (mode == 13)
        {
            // rowCodes picks the sound for the first frame only; values other than 0 and 1 play
            // nothing.
            int c = rowCodes[pageIndex];
            if (frame == 1)
            {
                if (c == 0)
                {
                    this.game.launchSound(17);
                } else if (c == 1)
                {
                    this.game.launchSound(21);
                }
            }
            if (input.isPressed(InputState.KEY_SELECT))
            {
                // A first press jumps to frame 60, the end of the intro; the next press leaves the
                // screen.
                if (frame < 60)
                {
                    frame = 60;
                } else if (frame >= 60)
                {
                    limiter.back();
                }
            } else if (GameController.isCommandPressed(2))
            {
                limiter.back();
            }
        }
        else if (mode == 14)
        {
            frame = (frame + 1) % 20;
            if (isJapanese())
            {
                if (input.isPressed(InputState.KEY_UP))
                { cursorRow = (cursorRow - 1 + menuLabels.length) % menuLabels.length; }
                if (input.isPressed(InputState.KEY_DOWN))
                { cursorRow = (cursorRow + 1) % menuLabels.length; }
                // Toggle options are stored inverted, so 1 is shown as choice 0; the same flip is
                // applied again before saving.
                int stored = getValue(optionCodes[cursorRow], 0);
                if (optionIsToggle[cursorRow])
                {
                    stored++;
                    stored %= 2;
                }
                // rotation only tells fixed (-1) from set
                int ii = 0;
                // The rotation option stores -1 for "auto" and the current rotation otherwise, so
                // it is shown as 0 or 1 and the stored value is rebuilt from app.getRotation().
                if (cursorRow == 4)
                {
                    if (stored != -1)
                    {
                        ii = 1;
                    }
                } else {
                    ii = stored;
                }
                int next;
                // The speed choice can't be changed while flag 9 of the current state is zero; the
                // value shown stays as stored.
                if (cursorRow == 1 && this.game.currentState.flags[9] == 0)
                {
                    next = ii;
                } else {
                    if (input.isPressed(InputState.KEY_LEFT))
                    { next = (ii - 1 + optionCounts[cursorRow]) % optionCounts[cursorRow]; }
                    else
                    { next = ii; }
                    if (input.isPressed(InputState.KEY_RIGHT))
                    {
                        next++;
                        next %= optionCounts[cursorRow];
                    }
                }
                if (ii != next)
                {
                    // Turns the shown choice back into the inverted stored form, undoing the flip
                    // applied on read.
                    if (optionIsToggle[cursorRow])
                    {
                        next++;
                        next %= 2;
                    }
                    if (cursorRow == 4)
                    {
                        if (next == 0) next = -1;
                        else next = application.getRotation();
                    }
                    setValue(optionCodes[cursorRow], next);
                }
                if (GameController.isCommandPressed(2))
                {
                    // A failed config save is ignored, so the menu still closes and any options
                    // changed stay in memory.
                    try
                    {
                        this.game.save();
                    } catch (Exception e) {}
                    result = closeForm();
                }
            } else if (Localization.isLocalized())
            {
                if (input.isPressed(InputState.KEY_UP))
                { cursorRow = (cursorRow - 1 + extendedLabels.length) % extendedLabels.length; }
                if (input.isPressed(InputState.KEY_DOWN))
                { cursorRow = (cursorRow + 1) % extendedLabels.length; }
                int stored = getValue(extendedCodes[cursorRow], 0);
                if (extendedToggles[cursorRow])
                {
                    stored++;
                    stored %= 2;
                }
                int ii = 0;
                // In the extended list, rotation is at index 5 because the currency option sits at
                // index 4.
                if (cursorRow == 5)
                {
                    if (stored != -1)
                    {
                        ii = 1;
                    }
                } else {
                    ii = stored;
                }
                int next;
                if (cursorRow == 1 && this.game.currentState.flags[9] == 0)
                {
                    next = ii;
                } else {
                    if (input.isPressed(InputState.KEY_LEFT))
                    { next = (ii - 1 + extendedCounts[cursorRow]) % extendedCounts[cursorRow]; }
                    else
                    { next = ii; }
                    if (input.isPressed(InputState.KEY_RIGHT))
                    {
                        next++;
                        next %= extendedCounts[cursorRow];
                    }
                }
                if (ii != next)
                {
                    if (extendedToggles[cursorRow])
                    {
                        next++;
                        next %= 2;
                    }
                    if (cursorRow == 5)
                    {
                        if (next == 0) next = -1;
                        else next = application.getRotation();
                    }
                    setValue(extendedCodes[cursorRow], next);
                    // The currency unit changes how prices are shown, so the shop is refreshed as
                    // soon as it changes.
                    if (cursorRow == 4) { this.game.mainForm.requestRedraw(); }
                }
                if (GameController.isCommandPressed(2))
                {
                    try
                    {
                        this.game.save();
                        this.game.mainForm.requestRedraw();
                    } catch (Exception e) {}
                    result = closeForm();
                }
            }
        }
        else if (mode == 15)
        {
            frame = (frame + 1) % Integer.MAX_VALUE;
            int old = pageIndex;
            if (input.isPressed(InputState.KEY_SELECT) || input.isPressed(InputState.KEY_RIGHT)) pageIndex = (pageIndex + 1) % this.game.manual.length;
            if (input.isPressed(InputState.KEY_LEFT)) pageIndex = (pageIndex - 1 + this.game.manual.length) % this.game.manual.length;
            if (old != pageIndex)
            {
                dialog.setText(this.game.manual[pageIndex]);
                dialog.showAll();
            }
            if (pageIndex == this.game.manual.length - 1)
            {
                blinkCounter = (blinkCounter + 1) % Integer.MAX_VALUE;
                // After the first frame the effect fires every 28 frames while the last page is
                // showing: the modulo 56 then 28 gives 0 at 28, 56, 84 and so on.
                if ((blinkCounter % 56) % 28 == 0 && blinkCounter != 0)
                {
                    counterA = Geometry.randomBelow(2);
                    counterB = -(Geometry.randomBelow(25) + 5);
                }
            }
            if (GameController.isCommandOrKeyPressed(2, InputState.KEY_SELECT)) { result = limiter.back(); }
        }
        else if (mode == 16)
        {
            // Save runs on the second frame, after one frame has drawn the screen; state 2 then
            // waits for a key to close.
            if (lastKey == 0) lastKey = 1;
            else if (lastKey == 1) {
                try {
                    this.game.saveGame();
                    label = "ゲームセーブ完了";
                } catch (Exception e) {
                    // The save step is added to the message so a failure can be traced to the
                    // stage of the save that threw.
                    label = localizeFormat("セーブに失敗しました【<0>】", this.game.saveStep) + e;
                    this.game.currentState.texts[10] += (e.toString() + ":" + label);
                    // The error log keeps only its last 1024 characters, so repeated failures
                    // can't grow it without limit.
                    if (this.game.currentState.texts[10].length() > 1024) this.game.currentState.texts[10] = this.game.currentState.texts[10].substring(this.game.currentState.texts[10].length() - 1024);
                    // The config is saved so that the error log kept in the state survives a
                    // restart.
                    try {
                        this.game.save();
                    } catch (Exception ex) {}
                }
                lastKey = 2;
            } else if (lastKey == 2) {
                if (GameController.isCommandOrKeyPressed(2, InputState.KEY_SELECT))
                {
                    result = limiter.back();
                }
            }
        }
        else if (mode == 17)
        {
            frame = (frame + 1) % 20;
            if (input.isPressed(InputState.KEY_LEFT)) pageIndex = (pageIndex - 1 + commCount) % commCount;
            // Adding commCount before the modulo here has no effect on the result; it is the same
            // as (pageIndex + 1) % commCount.
            if (input.isPressed(InputState.KEY_RIGHT)) pageIndex = (pageIndex + 1 + commCount) % commCount;
            if (input.isPressed(InputState.KEY_SELECT))
            {
                pageIndex++;
                // Pressing the button past the last page closes the viewer instead of wrapping
                // around.
                if (pageIndex >= commCount)
                {
                    return (limiter.back());
                }
            }
            if (GameController.isCommandPressed(2))
            {
                result = limiter.back();
            }
        }
        else if (mode == 18)
        {
            countdown--;
            if (countdown <= 0)
            {
                result = limiter.back();
            }
        }
        else if (mode == 19)
        {
            updateStage();
        }
        else if (mode == 23)
        {
            frame++;
            frameLimiter.refresh();
            // Input is ignored for the first three frames, so a press that opened this screen
            // doesn't also close it.
            if (frame > 3)
            {
                if (input.isPressed(InputState.KEY_SELECT))
                {
                    limiter.back();
                } else if (GameController.isCommandPressed(2))
                {
                    limiter.back();
                }
            }
        }
        else if (mode == 24 || mode == 25)
        {
            frame++;
            frameLimiter.refresh();
            // The fade screens close once fadeSteps frames have passed.
            if (frame >= fadeSteps) closeForm();
        }
        else if (mode == 26)
        {
            if (frame == 1 && !this.game.hasVisited(160))
            {
                this.game.openDialog(160, null, null);
            }
            if (board.handleInput(false))
            {
                result = closeForm();
            }
        }
        else if (mode == 27 || mode == 28 || mode == 31)
        {
            if (parentMenu != null)
            {
                if (parentMenu.pendingIndex == 0) {
                    // The list holds Player entries in these modes; the cast fails for any other
                    // kind of entry.
                    Player z = (Player) listItems.elementAt(cursorRow);
                    Player.deselectPlayer(z.id);
                    parentMenu = null;
                    // Picks one of three consecutive messages at random, 118 to 120, and marks it
                    // with the dismissed player's id.
                    SubForm scr = this.game.openDialog(Geometry.randomBelow(3) + 118, null, null);
                    scr.itemIndex = 1;
                    scr.eventType = z.id;
                    result = closeForm();
                } else {
                    parentMenu = null;
                }
            }
            else {
                int size = listItems.size();
                if (input.isPressed(InputState.KEY_UP))
                    cursorRow = (cursorRow - 1 + size) % size;
                if (input.isPressed(InputState.KEY_DOWN))
                    cursorRow = (cursorRow + 1) % size;
                // Keeps the selection inside a window of 8 visible rows. Example: selecting row 10
                // with offset 0 moves the offset to 3.
                if (scrollOffset > cursorRow)
                    scrollOffset = cursorRow;
                if (scrollOffset + 8 <= cursorRow)
                    scrollOffset = cursorRow - 8 + 1;
                if (input.isPressed(InputState.KEY_SELECT)) {
                    Player z = (Player) listItems.elementAt(cursorRow);
                    Player.clearSelections();
                    if (mode == 27)
                    {
                        SubForm scr = new SubForm(30);
                        scr.selectedPlayer = z;
                        result = canEnter(scr);
                    } else if (mode == 31)
                    {
                        if (isJapanese())
                            parentMenu = createOrdered(localize(z.name) + localize("選手を解雇しますか"), "はい\tいいえ");
                        else
                            parentMenu = createOrdered(localize("選手を解雇しますか"), "はい\tいいえ");
                        result = canEnter(parentMenu);
                    }
                    else if (mode == 28) {
                        // swap the chosen player with the one in the current formation slot
                        int r = z.id;
                        // cursors[5] packs the slot as list * 10 + entry, so 23 means entry 3 of
                        // list 2; pb[2] is the index of the card in that slot.
                        int[] pb = (int[]) board.slotLists[board.cursors[5] / 10].elementAt(board.cursors[5] % 10);
                        int p = pb[2];
                        Player q = (Player) board.cards.elementAt(p);
                        // The chosen player's index is read before either write, so the two cards
                        // swap places in cards.
                        int target = board.cards.indexOf(z);
                        board.cards.setElementAt(z, p);
                        board.cards.setElementAt(q, target);
                        closeForm();
                        // The form is closed before the layout is reloaded, so the reload shows
                        // the swapped formation.
                        board.setState(6, false);
                    }
                } else if (GameController.isCommandPressed(2)) {
                    Player.clearSelections();
                    result = closeForm();
                } else if (GameController.isCommandPressed(8))
                {
                    result = canEnter(new SubForm(32));
                }
            }
        }
        else if (mode == 29)
        {
            int size = listItems.size();
            if (input.isPressed(InputState.KEY_UP))
                cursorRow = (cursorRow - 1 + size) % size;
            if (input.isPressed(InputState.KEY_DOWN))
                cursorRow = (cursorRow + 1) % size;
            if (input.isPressed(InputState.KEY_LEFT))
                pageIndex = (pageIndex - 1 + 3) % 3;
            if (input.isPressed(InputState.KEY_RIGHT))
                pageIndex = (pageIndex + 1) % 3;
            if (scrollOffset > cursorRow)
                scrollOffset = cursorRow;
            // This list shows 9 rows, so the offset keeps the selection within 9 rows of the top.
            if (scrollOffset + 9 <= cursorRow)
                scrollOffset = cursorRow - 9 + 1;
            if (input.isPressed(InputState.KEY_SELECT))
            {
                if (mode == 29)
                {
                    result = closeForm();
                }
            } else if (GameController.isCommandPressed(2))
            {
                result = closeForm();
            }
        }
        else if (mode == 30)
        {
            if (input.isPressed(InputState.KEY_SELECT))
            {
                result = canEnter(new SubForm(32));
            } else if (GameController.isCommandPressed(2))
            {
                result = closeForm();
            } else if (GameController.isCommandPressed(8))
            {
                result = canEnter(new SubForm(32));
            }
        }
        else if (mode == 32)
        {
            if (input.isPressed(InputState.KEY_LEFT))
                cursorRow = (cursorRow - 1 + 2) % 2;
            if (input.isPressed(InputState.KEY_RIGHT))
                cursorRow = (cursorRow + 1) % 2;
            if (input.isPressed(InputState.KEY_SELECT))
            {
                result = closeForm();
            } else if (GameController.isCommandPressed(2))
            {
                result = closeForm();
            }
        }
        else if (mode == 33)
        {
            frameLimiter.refresh();
            int old = pageIndex;
            if (input.isPressed(InputState.KEY_LEFT)) pageIndex = (pageIndex - 1 + 3) % 3;
            if (input.isPressed(InputState.KEY_RIGHT)) pageIndex = (pageIndex + 1 + 3) % 3;
            if (old != pageIndex)
            {
                // Switching between the table pages and the list page resets the scroll, because
                // the two have different lengths.
                if ((old == 0 || old == 1) && pageIndex == 2)
                {
                    scrollOffset = 0;
                }
                if ((pageIndex == 0 || pageIndex == 1) && old == 2)
                {
                    scrollOffset = 0;
                }
            }
            if (pageIndex == 0 || pageIndex == 1) {
                // Number of scroll positions for a 6-row window. Example: 10 rows give 5
                // positions, 0 to 4; with 6 or fewer rows scrolling does nothing.
                int count = board.cellTypes.length - 6 + 1;
                if (count > 0) {
                    if (input.isPressed(InputState.KEY_UP))
                        scrollOffset = (scrollOffset - 1 + count) % count;
                    if (input.isPressed(InputState.KEY_DOWN))
                        scrollOffset = (scrollOffset + 1) % count;
                }
            } else if (pageIndex == 2) {
                int count = listItems.size() - 6 + 1;
                if (count > 0) {
                    if (input.isPressed(InputState.KEY_UP))
                        scrollOffset = (scrollOffset - 1 + count) % count;
                    if (input.isPressed(InputState.KEY_DOWN))
                        scrollOffset = (scrollOffset + 1) % count;
                }
            }
            if (GameController.isCommandPressed(2))
            {
                result = closeForm();
            } else if (input.isPressed(InputState.KEY_SELECT))
            {
                result = closeForm();
            } else if (GameController.isCommandPressed(2))
            {
                result = closeForm();
            }
        }
        else if (mode == 34)
        {
            if (input.isPressed(InputState.KEY_UP))
            { scrollOffset = GameController.atLeast(scrollOffset - 1, 0); }
            // Only two scroll positions exist here, 0 and 1.
            if (input.isPressed(InputState.KEY_DOWN))
            { scrollOffset = GameController.min(scrollOffset + 1, 1); }
            int old = pageIndex;
            int size = listItems.size();
            if (input.isPressed(InputState.KEY_LEFT)) {
                // With an empty list, size is 0 and this modulo throws ArithmeticException; the
                // same holds for the other list modes.
                pageIndex = (pageIndex - 1 + size) % size;
            }
            if (input.isPressed(InputState.KEY_RIGHT)) {
                pageIndex = (pageIndex + 1) % size;
            }
            if (old != pageIndex)
            {
                ((Mission) listItems.elementAt(pageIndex)).draw(dialog);
            }
            if (input.isPressed(InputState.KEY_SELECT))
            {
                SubForm z = new SubForm(35);
                z.selectedLeague = (Mission) listItems.elementAt(pageIndex);
                Mission.clearAlerts();
                result = canEnter(z);
            } else if (GameController.isCommandPressed(2))
            {
                Mission.clearAlerts();
                result = closeForm();
            }
        }
        else if (mode == 35)
        {
            if (input.isPressed(InputState.KEY_LEFT))
                cursorRow = (cursorRow - 1 + 2) % 2;
            if (input.isPressed(InputState.KEY_RIGHT))
                cursorRow = (cursorRow + 1) % 2;
            if (input.isPressed(InputState.KEY_SELECT))
            {
                if (cursorRow == 0)
                {
                    Mission ms = selectedLeague;
                    // The mission costs its limit in score; the cost is taken and the level
                    // started only when the player can afford it.
                    if (this.game.canAfford(ms.limit))
                    {
                        this.game.spend(ms.limit, 4);
                        Mission.startLevel(selectedLeague.id);
                        // The change is saved right after the score is spent, so the cost and the
                        // level start persist together.
                        frameLimiter.open(this.game.mainForm);
                        this.game.openDialog(128, ms.name + "\t" + ms.bonus, null);
                        if (ms.id == 0 && !this.game.hasVisited(174))
                        {
                            this.game.openDialog(174, null, null);
                        }
                    } else
                    {
                        this.game.openDialog(14, null, null);
                    }
                } else {
                    result = closeForm();
                }
            } else if (GameController.isCommandPressed(2))
            {
                result = closeForm();
            }
        }
        else if (mode == 36)
        {
            if (input.isPressed(InputState.KEY_SELECT))
            {
                this.game.mainForm.dispatchRoute();
                result = closeForm();
            } else if (GameController.isCommandPressed(2))
            {
                result = closeForm();
            }
        }
        else if (mode == 37)
        {
            frameLimiter.refresh();
            if (frame >= insets[1])
            {
                if (input.isPressed(InputState.KEY_SELECT))
                {
                    result = closeForm();
                }
            }
        }
        else if (mode == 38)
        {
            if (frame == 1)
            {
                this.game.launchSound(20);
            }
            if (frame >= eventTimes[2])
            {
                for (int i = 0; i < cellYs.length; i++) {
                    if (cellYs[i] > 0) {
                        cellYs[i]--;
                    }
                }
                if (rank > 0)
                    rank--;
                if (rank <= 0) {
                    // weighted random pick among the cells
                    int r = 0;
                    for (int i = 0; i < cellXs.length; i++) {
                        r += cellXs[i];
                    }
                    int l = Geometry.randomBelow(r);
                    int target = 0;
                    while (true) {
                        // Reached only when every weight was used up without a hit, as when all
                        // weights are zero and random(0) returned a value; target then takes the
                        // leftover roll.
                        if (target >= cellXs.length) {
                            target = l;
                            // Weighted pick: each cell's weight is its cellXs entry, so a cell
                            // with a larger value is more likely. Example: weights {100, 0, 200}
                            // and a roll of 150 pass cell 0 (150 - 100 = 50), skip cell 1 with
                            // weight 0, and stop at cell 2 because 50 < 200.
                            break;
                        }
                        if (l < cellXs[target]) {
                            break;
                        }
                        l -= cellXs[target];
                        target++;
                    }
                    int previous = 0;
                    // Walks the cells twice over so that counting free slots (cellYs <= 0) can
                    // wrap around; previous counts free slots seen, and the slot is placed when
                    // that count equals the picked target.
                    for (int i = 0; i < cellYs.length * 2; i++) {
                        if (cellYs[i % cellYs.length] <= 0) {
                            if (previous == target)
                            {
                                // A placed cell is held busy for rankLimits[3] frames; the
                                // countdown loop above lowers it by one per frame until it is free
                                // again.
                                cellYs[previous] = rankLimits[3];
                                // Spreads the band evenly across 24..216 by cell index. Example:
                                // with 4 cells, band height is 192 / 4 = 48, so cell 0 spans
                                // 24..72 and cell 3 spans 168..216.
                                int top = Geometry.interpolate(
                                        i % cellYs.length, 0, cellYs.length - 1,
                                        24,
                                        216 - 192 / cellYs.length, true);
                                int bottom = Geometry.interpolate(
                                        i % cellYs.length, 0, cellYs.length - 1,
                                        192 / cellYs.length + 24,
                                        216, true);
                                // Both coordinates are random points inside the band: x between
                                // top and bottom, y between 28 and 91.
                                pathA[previous][0] = Geometry.interpolate(
                                        Geometry.randomBelow(100), 0, 99,
                                        top, bottom, true);
                                pathA[previous][1] = Geometry.interpolate(
                                        Geometry.randomBelow(100), 0, 99,
                                        28, 91, true);
                                break;
                            }
                            previous++;
                        }
                    }
                    // Frames to wait before the next placement, from 5 to 34.
                    rank = Geometry.randomBelow(30) + 5;
                    for (int i = 0; i < cellXs.length; i++)
                    {
                        // The placed cell's weight drops to zero and every other weight grows by
                        // 100, so a cell is not picked twice in a row and waiting cells become
                        // ever more likely.
                        if (i == previous)
                        {
                            cellXs[i] = 0;
                        } else {
                            cellXs[i] += 100;
                        }
                    }
                }
            }
            if (input.isPressed(InputState.KEY_SELECT))
            {
                // Closing is refused until eventTimes[3] frames have passed, so the placement
                // animation always runs for at least that long.
                if (frame >= eventTimes[3])
                {
                    result = closeForm();
                }
            }
        }
        else if (mode == 39)
        {
            int size = listItems.size();
            if (input.isPressed(InputState.KEY_UP))
                cursorRow = (cursorRow - 1 + size) % size;
            if (input.isPressed(InputState.KEY_DOWN))
                cursorRow = (cursorRow + 1) % size;
            if (scrollOffset > cursorRow)
                scrollOffset = cursorRow;
            // This list shows 5 rows.
            if (scrollOffset + 5 <= cursorRow)
                scrollOffset = cursorRow - 5 + 1;
            if (input.isPressed(InputState.KEY_SELECT))
            {
                // Ready marks are cleared before acting on the choice, so none are left over from
                // the list.
                Unit.resetReady();
                Unit ch = (Unit) listItems.elementAt(cursorRow);
                // Phase 2 units have already been taken; the message names the unit instead of
                // opening the purchase screen.
                if (ch.phase == 2)
                {
                    this.game.openDialog(127, ch.title, null);
                } else {
                    SubForm x2 = new SubForm(40);
                    x2.gameState = ch;
                    result = canEnter(x2);
                }
            } else if (GameController.isCommandPressed(2))
            {
                Unit.resetReady();
                result = closeForm();
            }
        }
        else if (mode == 40)
        {
            if (input.isPressed(InputState.KEY_LEFT))
                cursorRow = (cursorRow - 1 + 2) % 2;
            if (input.isPressed(InputState.KEY_RIGHT))
                cursorRow = (cursorRow + 1) % 2;
            if (input.isPressed(InputState.KEY_SELECT))
            {
                Unit ch = gameState;
                if (cursorRow == 0)
                {
                    // The price scales with the unit's rank, from sideCounts[0] at rank 0 to
                    // sideCounts[1] at rank 6. Example: with a range of 100..400 at rank 2, the
                    // price is 200.
                    int g = Geometry.interpolate(ch.rank, 0, 6, ch.sideCounts[0], ch.sideCounts[1], true);
                    if (board.isAtLeast(ch.extra, g))
                    {
                        // Units with minLevel 0 go on to a further screen; all others are paid for
                        // and taken here.
                        if (ch.minLevel == 0) {
                            SubForm dialog = new SubForm(68);
                            dialog.gameState = ch;
                            canEnter(dialog);
                        } else {
                            board.subtractValue(ch.extra, g);
                            ch.setPhase(2);
                            frameLimiter.open(this.game.mainForm);
                            this.game.showPopup(35, ch.title);
                            if (ch.minLevel == 1) this.game.openDialog(178, null, null);
                            else if (ch.minLevel == 2) this.game.openDialog(179, null, null);
                            else if (ch.minLevel == 3) this.game.openDialog(180, null, null);
                            else if (ch.minLevel == 4) this.game.openDialog(181, null, null);
                            else if (ch.minLevel == 5) this.game.openDialog(182, null, null);
                            else if (ch.minLevel == 6) this.game.openDialog(183, null, null);
                        }
                    } else {
                        this.game.openDialog(13, null, null);
                    }
                    // Closes whether the purchase succeeded or not; its result is not returned.
                    closeForm();
                } else {
                    result = closeForm();
                }
            } else if (GameController.isCommandPressed(2))
            {
                result = closeForm();
            }
        }
        else if (mode == 41)
        {
            // The effect starts once, one frame after dayThresholds[2].
            if (frame == dayThresholds[2] + 1)
            {
                this.game.playSoundIfEnabled(25);
            }
            // Slots animate during frames 130 to 170 and are fixed in place on the last one.
            if (frame >= dayThresholds[5] && frame <= dayThresholds[6])
            {
                for (int i = 0; i < 4; i++) {
                    updateTimer(frame - dayThresholds[5], i);
                }
            }
            if (frame == dayThresholds[6])
            {
                for (int i = 0; i < 4; i++) {
                    advanceTimer(i);
                }
            }
            if (input.isPressed(InputState.KEY_SELECT))
            {
                Unit ch = gameState;
                // A press first skips to dayThresholds[4], then to just before the end so that
                // advanceTimer still runs, and only once the animation is done are the results
                // applied.
                if (frame < dayThresholds[4])
                {
                    frame = dayThresholds[4];
                } else if (frame < dayThresholds[6])
                {
                    frame = dayThresholds[6] - 1;
                } else
                {
                    // animation done: apply the results to the unit
                    int pa = ch.rank;
                    for (int i = 0; i < 4; i++) {
                        int[] info = getRow(i);
                        int dx = Unit.columnOrder[i];
                        // Stat type 3 is progress on the unit itself; the other types add to a
                        // shared stat.
                        if (dx == 3)
                        {
                            Unit.addProgress(info[6], ch);
                        } else {
                            Unit.addStat(info[6], dx);
                        }
                    }
                    if (ch.rank != pa)
                    {
                        this.game.openDialogAt(ch.routes[ch.rank - 1], null, null, 0, 0, -1);
                    }
                    result = closeForm();
                }
            }
        }
        else result = processInput();
        return result;
    }

    @Override
    public final boolean canLeave()
    {
        return true;
    }

    @Override
    public final boolean release()
    {
        // Asks for a collection when memory runs low; the form itself frees nothing.
        System.gc();
        return true;
    }

    public final boolean isSubMenu()
    {
        // Modes whose choices open further screens.
        return (mode == 3 || mode == 4 || mode == 5 || mode == 6 || mode == 7 || mode == 12 || mode == 22 || mode == 11 || mode == 8 || mode == 9 || mode == 10);
    }

    @Override
    public final String toString()
    {
        return ("SubForm:" + mode + "," + debugStep + "," + debugStep2);
    }
}

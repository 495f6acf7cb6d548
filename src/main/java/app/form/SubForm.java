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
import screen.ScreenInfo;
import game.GameController;
import kairo.android.engine.math.Vector3;
import kairo.android.util.Card;
import kairo.android.ui.TextBox;
import kairo.android.ui.Graphics;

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

	public static final int[] dayThresholds		= { 0, 0, 10, 60, 70, 130, 170 };

	private static final int[] gapSizes			= { 7, 13, 25 };
	private static final int[] offsetPads		= { 5, 25 };
	public static final int[] levelThresholdsB = { 5, 130, 145, 150, 170, 175 };

	public static final int[] STAGE_THRESHOLDS = { 5, 109, 119, 131, 141 };

	public static final int[] levelThresholds = { 5, 29, 44, 74, 84, 96 };
	public static final int[] levelThresholdsE = { 5, 55, 60, 72 };
	public static final int[] eventTimes = { 60, 75, 95, 115 };

	// 設定画面。
	protected static final String[] menuLabels = { MENU_30, MENU_31, MENU_32,
		MENU_33, MENU_34 };
	protected static final String[][] optionChoices = { { MODE_A0, MODE_A1 },
		{ MODE_B0, MODE_B1 }, {}, {}, { MODE_D0, MODE_D1 } };
	protected static final int[] optionCodes = { 393216, 458752, 524288, 589824,
		720896 };
	protected static final boolean[] optionIsToggle = { true, true, false, false,
		false, false };
	protected static final int[] optionCounts = { 2, 2, 6, 6, 2 };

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
	public static final int[][] hitBoxes = { { -20, -20, 40, 40 }, { -20, -20, 40, 40 } };

	private static int[] moneyAmounts = { 1500, 1000, 1000, 1500 };
	private static int[][] cardStats = { 
				{			105, 85, 42 }, { 125, 91, 42 } };

	private static int[] activeColors = new int[3];
	private static int[] animOffsets = new int[3];
	private static int[][] layoutCache = new int[10][10];

	public static final int[] limitValues = { 75, 75, 45, 45, 65, 45, 65, 9999 };

	private static int baseValue = 12;

	public Unit unit;
	public Player player;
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
	private BoardLayout gameState2;

	private int scrollOffset;
	private int frameCounter;
	private String caption;
	private TextBox dialog;

	private int lastKey;
	private Vector listItems;
	private Vector filteredItems;
	private Facility	dataA;
	private FoodRecord	selectedPlayer;
	private Stage2 dataC;
	private Mission dataD;
	private int	countA;
	private int	countB;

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
    public int selectedIndex2;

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
		this.selectedIndex2 = 0;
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
		this.selectedIndex2 = 0;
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
		this.selectedIndex2 = 0;
		this.active = true;
	}

    /**
     * Builds a mode 18 form that waits the given number of frames.
     */
    public static SubForm createWithParam(int delay) {
		SubForm f = new SubForm(18);
		f.delayFrames = delay;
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

		String entry = str != null ? Card.fill( rawStr, str ) : rawStr;

		String[] components = Card.split( entry, "\t", true, false );

		int kind = Integer.parseInt( components[0] );
		int position = Integer.parseInt( components[1] );

		// A position of -1 means "use the board's current attack value", but only for kind 3. For
		// other kinds, -1 is kept as the item index.
		if (position == -1) {
			if (kind == 3) {
				position = board.attack;
			}
		}

		SubForm f = new SubForm();
		f.pathPrefix = str;
		f.mode = 0;
		f.offsetX = 0;
		f.offsetY = 0;
		f.selectedIndex2 = 0;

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
		f.dialog.setPadding( 4 );
		f.dialog.setText( f.lines[f.lineIndex] );

		return f;
	}

	/**
	 * Indices 49 to 52 fill the template with a fixed money amount from moneyAmounts[idx - 49], so
	 * 49 gives 1500 and 50 gives 1000. Any other index fills it with parentStr instead.
	 */
	public static SubForm createValueRow( String str, String parentStr, int idx ) {
		String displayStr = ( idx >= 49 && idx <= 52 )
			? Card.fill( str, formatMoney( "万円", (long) moneyAmounts[idx - 49] ) )
			: Card.fill( str, parentStr );

		String[] entries = Card.split( displayStr, "\t", true, false );
		SubForm f = new SubForm();
		f.rowCodes = new int[entries.length];
		f.eventTitles = new String[entries.length];

		for (int i = 0; i < entries.length; i++) {
			// Each tab-separated entry must be "code&title". A missing "&" leaves no pair[1] and
			// throws, and a non-numeric code throws NumberFormatException.
			String[] pair = Card.split( entries[i], "&", false, false );
			f.rowCodes[i] = Integer.parseInt( pair[0] );
			f.eventTitles[i] = pair[1];
		}

		f.mode = 13;
		f.offsetX = 0;
		f.offsetY = 0;
		f.selectedIndex2 = 0;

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
			g.drawImage( controller.iconSheet.images[184], i * 80 + 0, 97f );
		}
		g.resetClip();

		// Animation frame 0 to 3, advancing every 4 phases and repeating every 16.
		int r = phase % 16 / 4;
		GameController.drawPanelFrames( g, 165, 158, controller.iconSheet.regions[46], controller.iconSheet.images[50], 1 );

		g.setClip( 32f, 74f, 179f, 126f );
		for (int i = 0; i < board.cards.size(); i++) {
			Player inPlayer = (Player) board.cards.elementAt( i );
			// Card i starts 15 pixels higher per index and moves down 2 pixels per phase. It is
			// drawn only while py is between 25 and 165, so card i first appears once phase
			// reaches 7.5 × i.
			int py = 25 + -i * 15 + phase * 2;
			if ( py >= 25 && py <= 165 ) {
				board.setDisplayWithDefaults( 0, board.defense, inPlayer.weight, r, 1 );
				board.drawHud( g, py, 162 );
			}
		}
		g.resetClip();
	}

	public static void drawCounter( Graphics g, int n, int value ) {
		GameController controller = GameController.getInstance();

		g.getFont().stringWidth( "" + value );
		controller.drawNumberWithAlign( g, 35, value, 84, n, 0, 1 );
		GameController.drawPanelFrames( g, 71, n, controller.iconSheet.regions[35], controller.iconSheet.images[103], 16 );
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
				GameController.drawPanelFrames( g, x, y, controller.iconSheet.regions[35], controller.iconSheet.images[103], 14 );
			} else {
				controller.drawNumberAligned( g, 91, (long) -value, x + 10, y, 1 );
				GameController.drawPanelFrames( g, x, y, controller.iconSheet.regions[91], controller.iconSheet.images[109], 15 );
			}
		} else if ( align == 2 ) {
			if ( value >= 0 ) {
				controller.drawNumberAligned( g, style, (long) value, x - width / 2 + 10, y, 1 );
				GameController.drawPanelFrames( g, x - width / 2, y, controller.iconSheet.regions[35], controller.iconSheet.images[103], 14 );
			} else {
				controller.drawNumberAligned( g, 91, (long) -value, x - width / 2 + 10, y, 1 );
				GameController.drawPanelFrames( g, x - width / 2, y, controller.iconSheet.regions[91], controller.iconSheet.images[109], 15 );
			}
		} else if ( align == 4 ) {
			if ( value >= 0 ) {
				controller.drawNumberAligned( g, style, (long) value, x, y, 4 );
				GameController.drawPanelFrames( g, x - width, y, controller.iconSheet.regions[35], controller.iconSheet.images[103], 14 );
			} else {
				controller.drawNumberAligned( g, 91, (long) -value, x, y, 4 );
				GameController.drawPanelFrames( g, x - width + 7, y, controller.iconSheet.regions[91], controller.iconSheet.images[109], 15 );
			}
		}
	}

}

package game;

import app.form.BaseForm;
import app.form.BootForm;
import app.form.FrameLimiter;
import app.form.GameForm;
import app.form.MatchForm;
import app.form.PlainForm;
import app.form.SubForm;
import app.formation.BoardLayout;
import app.formation.GameCamera;
import app.formation.Geometry;
import app.formation.Level;
import app.formation.SavedState;
import app.formation.StageMap;
import app.model.Charm;
import app.model.Event;
import app.model.Facility;
import app.model.FoodRecord;
import app.model.Item;
import app.model.ItemBase;
import app.model.Member;
import app.model.Mission;
import app.model.PetRecord;
import app.model.Player;
import app.model.Reward;
import app.model.Stage;
import app.model.Stage2;
import app.model.Trainee;
import app.model.Trophy;
import app.model.TrainingRecord;
import app.model.Unit;
import app.model.Upgrade;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Vector;

import kairo.android.resource.Resources;
import kairo.android.scene.Scene;
import kairo.android.ui.ClipStack;
import kairo.android.ui.Graphics;
import kairo.android.ui.ImageBuffer;
import kairo.android.ui.InputState;
import kairo.android.ui.SoundPlayer;
import kairo.android.ui.TextureSet;
import kairo.android.util.DataIO;
import kairo.android.util.SaveData;
import kairo.android.util.TextUtil;

/**
 * The game's central object: the master tables loaded by BootForm, the system record (store 0, record 0) and the
 * record of the running club (records 1-2 for the two save slots), the money and message logic shared by the
 * forms, the depth-sorted draw queue and the drawing, number, sound and key helpers.
 */
public final class GameController {

    // ------------------------------------------------------------------------------------------------------------
    // Constant and resource tables

    /** Soft-key labels, passed in pairs to setButtonLabels. Index 2 is the back/cancel label. */
    public static String[] buttonLabels = new String[14];

    /** Authentication and network messages; Main replaces them with English texts when localized. */
    public static String[] resourceNames = new String[8];

    /** Talk scripts from talk.txt ("kind\tpos\tdataIdx\tpage..."), indexed by message id. */
    public static String[] stringTable = new String[0];

    /**
     * [0] BGM names, [1] SE names. A global sound id is the BGM index, or SE index + BGM count: the music ids 0-5
     * and the effect ids 6-26 the code plays, named as SoundPlayer's files (bgm&lt;id&gt;.ogg, se&lt;id&gt;.ogg).
     */
    public static String[][] soundNames = {{"bgm0", "bgm1", "bgm2", "bgm3", "bgm4", "bgm5"},
            {"se6", "se7", "se8", "se9", "se10", "se11", "se12", "se13", "se14", "se15", "se16",
            "se17", "se18", "se19", "se20", "se21", "se22", "se23", "se24", "se25", "se26"}};

    /**
     * Sound ids picked by GameForm's mode sound pairs (GameForm.modeSounds) and the options' effect sample:
     * [0] none (-1, no sound has that id), [1] none, [2] the placing effect (25), [3] the town music (0, which the
     * forms return to after a negotiation), [4] none, [5] the sample effect of the volume setting (the tick, 26).
     */
    public static int[] soundIds = {-1, -1, 25, 0, -1, 26};

    /** Game ticks added to the week clock (runState.clock[4], 10800 ticks a week) per step. */
    public static int timeStep = 30;

    /** View rectangle {x, width, y, height}. */
    public static int[] viewport = {0, 240, 0, 240};

    /** Texture data of resource packs by pack and entry, for sheets loaded outside the pack loader. */
    public static byte[][][] resourceGroups = new byte[2][][];

    /** Layers of the layered texture set that start at frame 0. */
    public static int[] sequenceZeroToFour = {0, 1, 2, 3, 4};

    /** Layers of the layered texture set that start at frame 1. */
    public static int[] idRange = new int[0];

    /** The maker's support page, opened from the system menu. */
    public static String lastError = kairo.app.config.AppConfig.extraLink;

    /** Effect constants of the unit effects (queueConditionEffect). */
    public static int[] thresholdsB = {0, 1};

    /** Section templates of a save record, as kairo SaveData reads them. */
    public static int[] defaultState = new int[RunRecord.CLOCK_SIZE];
    public static int[] defaultSettings = new int[0];
    public static long[] defaultScores = new long[RunRecord.FUNDS_SIZE];
    public static String[] defaultNames = {""};
    public static byte[][] rankBlobs = new byte[0][];

    static {
        // Each label is its own object, because a soft key is told from the others by the label object the scene
        // shows (see isCommandPressed): the blank ones (0 no key, 1, 4 and 9 unused) are distinct empty strings.
        String[] labels = {"", "", "戻る", "セーブ", "", "サイト", "表示切替", "外す", "説明", "", "撤去", "詳細", "編集", "決定"};
        // labels must have exactly as many entries as buttonLabels (14); a shorter array would
        // throw here.
        for (int i = 0; i < buttonLabels.length; i++) {
            buttonLabels[i] = new String(labels[i]);
        }
        for (int i = 0; i < resourceNames.length; i++) {
            resourceNames[i] = "";
        }
        // Only pack 1 gets a table, of 12 entries, and only entry 11 is filled; resourceGroups[0]
        // and the other entries stay null.
        resourceGroups[1] = new byte[12][];
        try {
            resourceGroups[1][11] = Resources.load(1, 11);
        } catch (Exception e) {
            // The layered textures are then skipped by the loader.
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // Singleton

    private static GameController instance;

    public static GameController getInstance() {
        // Lazily created on the first call; firstForm is set before the instance is returned, so
        // callers always see a BootForm there.
        if (instance == null) {
            instance = new GameController();
            instance.firstForm = new BootForm();
        }
        return instance;
    }

    private GameController() {
        this.listState = new ListState();
        this.moneyView = new MoneyView();
        this.trophies = newTrophies();
    }

    private static Trophy[] newTrophies() {
        // One trophy per league type (Trophy.LEAGUE_1 to LEAGUE_5). writeClub and loadGame walk
        // this length, so changing it changes the save record's layout.
        Trophy[] t = new Trophy[5];
        for (int i = 0; i < t.length; i++) {
            t[i] = new Trophy();
        }
        return t;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Master tables, as BootForm.run assigns them from pack 1, entry 6.

    /** player.txt */
    public Player[] players;
    /** team.txt */
    public Member[] teams;
    /** supervisor.txt */
    public Trainee[] supervisors;
    /** formation.txt */
    public Stage[] formations;
    /** mapchip_match.txt */
    public Charm[] matchMapChips;
    /** mapchip_main.txt */
    public Reward[] mainMapChips;
    /** stadium.txt */
    public Event[] stadiums;
    /** fanActData.txt (community activities) */
    public Unit[] fanActs;
    /** sponsorData.txt */
    public Facility[] sponsors;
    /** fanBonus.txt */
    public Upgrade[] fanBonuses;
    /** questMatch.txt (cups) */
    public Stage2[] questMatches;
    /** tenantData.txt (facility types) */
    public PetRecord[] tenants;
    /** tradePlayer.txt */
    public FoodRecord[] tradePlayers;
    /** trainingData.txt */
    public TrainingRecord[] trainings;
    /** leagueData.txt */
    public Mission[] leagues;
    /** events.txt rows, placed by id (see indexById), so missing ids are null. */
    public Item[] eventRows;
    /** How-to-play pages (manual.txt). */
    public String[] manual;
    /** news.txt: id, title and text of each article. */
    public int[] newsIds;
    public String[] newsTitles;
    public String[] newsTexts;
    /** Event texts (evtmsgs.txt). */
    public String[] eventMessages;

    // ------------------------------------------------------------------------------------------------------------
    // Texture sheets (BootForm loads packs 1, 9, 10 and 3; GameForm loads the map chips, pack 8)

    /** Main UI sheet, pack 1. */
    public TextureSet pack1Textures;
    /** Header and map UI sheet, pack 9. */
    public TextureSet pack9Textures;
    /** Portraits and pictures, pack 10. */
    public TextureSet pack10Textures;
    /** Player and match sprites, pack 3. */
    public TextureSet pack3Textures;
    public TextureSet cardSheet;
    /** Font sheet. Not loaded by this code. */
    public TextureSet fontSheet;
    public TextureSet layeredTextures;

    /** Header back buffer of GameForm and its graphics. */
    public ImageBuffer image;
    public Graphics graphics;

    /** Last values drawn in GameForm's header; -1 (Long.MIN_VALUE for the money) forces a redraw. */
    public int coinsCounter = -1;
    public int scoreCounter = -1;
    public int turnCounter = -1;
    public int levelCounter = -1;
    public int stageCounter = -1;
    public int rankCounter = -1;
    public long totalScore = Long.MIN_VALUE;

    // ------------------------------------------------------------------------------------------------------------
    // Forms, maps and the camera

    public BootForm firstForm;
    /** The club's main screen. */
    public GameForm mainForm;
    /** The title form (continue / new game / delete); BootForm opens it when loading is complete. */
    public PlainForm titleForm = new PlainForm();
    /** The match form, which also holds the gate of the match (SubForm 79 opens it). */
    public MatchForm matchForm = new MatchForm();
    /** The main map camera. */
    public GameCamera camera;
    /** The main town map (Level.prepare assigns it). */
    public Level townMap;
    /** The match pitch map (StageMap.load assigns it). */
    public StageMap pitchMap;
    /** Timed events of the club, counted down by GameForm. */
    public Vector events = new Vector();

    public ListState listState;
    public MoneyView moneyView;

    /** League trophies of the club (Trophy.LEAGUE_1 to LEAGUE_5). */
    public Trophy[] trophies;

    /** Device name, sent with save transfers. */
    public String platform = android.os.Build.MODEL;

    // ------------------------------------------------------------------------------------------------------------
    // Saved state

    /** The system record: options, unlock flags, slot summaries, error log and high scores; null until
     * BootForm has read or created it. */
    public SystemRecord currentState;
    /** The record of the running club, or null when no club is loaded. */
    public RunRecord runState;

    /** Step reached by the last saveGame, reported when it fails. */
    public int saveStep;
    /** Save slot (0 or 1) of the running club. */
    public int saveSlot;

    /** Options, flags and logs kept across clubs, in store 0, record 0. */
    public static final class SystemRecord {
        /** [0] data version, [3] BGM and [4] SE volume 0-5, [5] boot counter, [6],[7] and [11],[12] slot dates
         * (year*10000+month*100+week, -1 when empty), [13] option, [14] currency (1 = dollars). */
        public int[] values = new int[15];
        /** [9] speed option unlocked, [10] clear rank 1-4, [13] trial notice shown. */
        public int[] flags = new int[14];
        /** [0] best clear points, [1] best funds up to year 8. */
        public long[] scores = new long[2];
        /** [2],[3] slot titles, [4],[5] slot funds, [6]-[9] the same for the suspend slots, [10] error log,
         * [11] debug text. */
        public String[] texts = new String[12];
        /** Club names that hold the high scores ([0] points, [1] funds), shown by RankForm. */
        public String[] pageTitles = new String[2];
        /** Collection carried from club to club (BoardLayout.applyBonus writes, BoardLayout.reload reads). */
        public byte[][] blobs = new byte[5][];

        public SystemRecord() {
            // The data version 117 is the same number fetchVersion sends as "ver".
            values[0] = 117;
            values[3] = 3;
            values[4] = 3;
            values[5] = 30;
            // -1 marks a slot date as empty, the same value deleteGame writes.
            values[6] = -1;
            values[7] = -1;
            values[11] = -1;
            values[12] = -1;
            for (int i = 0; i < texts.length; i++) {
                texts[i] = "";
            }
            for (int i = 0; i < pageTitles.length; i++) {
                pageTitles[i] = "";
            }
            for (int i = 0; i < blobs.length; i++) {
                blobs[i] = new byte[0];
            }
        }

        /**
         * The sections are count-prefixed and read back in this exact order by read. New sections
         * go at the end of both methods.
         */
        void write(OutputStream out) throws IOException {
            writeInts(out, values);
            writeInts(out, flags);
            writeLongs(out, scores);
            writeStrings(out, texts);
            writeBlobs(out, blobs);
            writeStrings(out, pageTitles);
        }

        void read(InputStream in) throws IOException {
            // Because each section carries its own count, a record with shorter or longer sections
            // still loads: missing entries keep the constructor's defaults and extra ones are
            // dropped.
            readInts(in, values);
            readInts(in, flags);
            readLongs(in, scores);
            readStrings(in, texts);
            readBlobs(in, blobs);
            readStrings(in, pageTitles);
        }
    }

    /** Calendar, money and options of the running club. */
    public static final class RunRecord {
        /**
         * These sizes also set defaultState and defaultScores.
         */
        static final int CLOCK_SIZE = 15;
        static final int FUNDS_SIZE = 1;

        /** [1] year, [2] month 0-11, [3] week 0-3, [4] tick 0-10799, [5] previous tick, [9] flags of the last
         * started event, [12] display option, [13] speed option (1 = fast), [14] 1 once the club is cleared. */
        public int[] clock = new int[CLOCK_SIZE];
        /** [0] money in units of 10,000 yen. */
        public long[] funds = new long[FUNDS_SIZE];
        /** [0] the club's name (the default label of the news texts). */
        public String[] defaultNames = {""};
        /** Message ids already shown, one bit each. */
        public byte[] visited = new byte[32];
    }

    // ------------------------------------------------------------------------------------------------------------
    // Small nested state

    /** Cursor state of the list options (BaseForm value codes 0x40000/0x50000). */
    public static final class ListState {
        public int selected;
        public int scroll;
    }

    /** Last money drawn; refresh() makes the header draw again (after a currency change). */
    public final class MoneyView {
        public int lastCount = -1;
        public int lastIndex = -1;
        public int lastWidth = -1;
        public long lastAmount = -1L;
        public int lastOffset = -1;

        public void refresh() {
            // -1 and Long.MIN_VALUE never match a drawn value, so the next header draw redraws
            // every field.
            coinsCounter = -1;
            scoreCounter = -1;
            turnCounter = -1;
            levelCounter = -1;
            stageCounter = -1;
            rankCounter = -1;
            totalScore = Long.MIN_VALUE;
            // mainForm is null until a club has been started or loaded.
            if (mainForm != null) {
                mainForm.requestRedraw();
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // Arithmetic and formatting

    /** The smaller of v and limit: v, at most limit. */
    public static int min(int v, int limit) {
        return v < limit ? v : limit;
    }

    /** The larger of v and limit: v, at least limit. */
    public static int atLeast(int v, int limit) {
        return v > limit ? v : limit;
    }

    public static int clamp(int v, int lo, int hi) {
        // Below lo gives lo, above hi gives hi; lo is tested first.
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /** Money may not go below -99,999,999 (units of 10,000 yen). */
    public static long limitFundsMin(long v) {
        // spend clamps only at this floor and earn only at limitFundsMax's ceiling.
        return v < -99999999L ? -99999999L : v;
    }

    /** Money may not go above 99,999,999 (units of 10,000 yen). */
    public static long limitFundsMax(long v) {
        return v > 99999999L ? 99999999L : v;
    }

    /** Funds are kept in units of 10,000 yen already; this gives the amount shown beside "万". */
    public static long toTenThousands(long v) {
        return v;
    }

    /** Digits with a comma every three places, e.g. 1234567 gives "1,234,567". */
    public static String formatNumber(long v) {
        String digits = String.valueOf(Math.abs(v));
        StringBuilder sb = new StringBuilder();
        // lead is the number of digits before the first comma. Example: "1234567" has lead 1, so
        // commas go before i = 1 and i = 4. "123456" has lead 0, giving "123,456".
        int lead = digits.length() % 3;
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (i - lead) % 3 == 0) {
                sb.append(',');
            }
            sb.append(digits.charAt(i));
        }
        // The sign is added after grouping, so it never gets a comma of its own.
        return (v < 0 ? "-" : "") + sb;
    }

    /** Header money text: the amount in units of 10,000 yen in the player's currency. */
    public static String formatFunds(long v) {
        return BaseForm.formatMoney("万円", v);
    }

    /**
     * Places each row at the index equal to its id, so rows can be looked up by id; ids without a row stay null.
     * The array has the component type of the argument.
     */
    public static Object[] indexById(ItemBase[] rows) {
        // size is the largest non-negative id + 1. Example: ids 0 and 3 give 4 entries, with
        // entries 1 and 2 null. Null rows, or an empty array, give length 0.
        int size = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null && rows[i].id + 1 > size) {
                size = rows[i].id + 1;
            }
        }
        // The array keeps the argument's component type, so the caller can cast the result back
        // to, e.g., Item[].
        Object[] indexed = (Object[]) Array.newInstance(rows.getClass().getComponentType(), size);
        for (int i = 0; i < rows.length; i++) {
            // Rows with a negative id are left out. For a duplicate id, the later row wins.
            if (rows[i] != null && rows[i].id >= 0) {
                indexed[rows[i].id] = rows[i];
            }
        }
        return indexed;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Version check (BootForm CHK_VERSION)

    private static Exception lastFetchError;

    /** Fetches the version text from the server; line [1] holds the newest version number. */
    public static byte[] fetchVersion() throws Exception {
        try {
            // Cleared on every call, so getErrorMessage always describes the most recent fetch
            // only.
            lastFetchError = null;
            return kairo.android.io.HttpConnector.request(kairo.app.net.ServerConfig.baseUrl + "&ver=117&load=version.txt",
                    null, false);
        } catch (Exception e) {
            lastFetchError = e;
            throw e;
        }
    }

    /** The message for the failed fetchVersion: no connection, or an error on the server's side. */
    public static String getErrorMessage() {
        // A ConnectionException means no connection (resourceNames[2]); any other failure, or
        // none, gives the server error text (resourceNames[0]).
        if (lastFetchError instanceof kairo.android.io.ConnectionException) {
            return resourceNames[2];
        }
        return resourceNames[0];
    }

    // ------------------------------------------------------------------------------------------------------------
    // Input and scenes

    /**
     * True when the soft key that shows label {@code buttonLabels[command]} on the current scene went down this
     * frame. Command 2 is back/cancel, which the device BACK key also gives.
     */
    public static boolean isCommandPressed(int command) {
        InputState input = InputState.getInstance();
        Scene scene = FrameLimiter.getInstance().getCurrentScene();
        String label = buttonLabels[command];
        // The title pairs with the left soft key and the right label with the right soft key. With
        // no current scene only BACK can count, and only for command 2.
        if (scene != null) {
            // The == comparison is deliberate: blank labels hold equal text, and only the very
            // object the scene shows should match.
            if (scene.getTitle() == label && input.isTriggered(InputState.KEY_SOFT1)) {
                return true;
            }
            if (scene.getRightLabel() == label && input.isTriggered(InputState.KEY_SOFT2)) {
                return true;
            }
        }
        return command == 2 && input.isTriggered(InputState.KEY_BACK);
    }

    /** GameForm's unlabelled soft keys: 4 the left soft key (menu), 3 the right soft key (save), 2 BACK. */
    public static boolean isSoftKeyPressed(int key) {
        InputState input = InputState.getInstance();
        switch (key) {
            case 4:
                return input.isTriggered(InputState.KEY_SOFT1);
            case 3:
                return input.isTriggered(InputState.KEY_SOFT2);
            case 2:
                return input.isTriggered(InputState.KEY_BACK);
            default:
                return false;
        }
    }

    /** isCommandPressed, or one of the keys in {@code keys}. */
    public static boolean isCommandOrKeyPressed(int command, int keys) {
        // keys goes straight to isTriggered, so it takes the same key codes as InputState.KEY_*.
        return isCommandPressed(command) || InputState.getInstance().isTriggered(keys);
    }

    /** True when the scene is the top one of the form stack. */
    public static boolean isCurrentScene(Scene scene) {
        return FrameLimiter.getInstance().getCurrentScene() == scene;
    }

    /** Opens the form over the current one; forms opened in one frame show in the order they were opened. */
    public static void queueForm(Scene form) {
        FrameLimiter.getInstance().push(form);
    }

    /**
     * The result of a menu's update when it took no action: true while forms remain on the stack. Forms that are done
     * close themselves (closeForm takes them off the stack at once), so none is left to remove here.
     */
    public static boolean removeFinishedScenes() {
        return FrameLimiter.getInstance().size() > 0;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Money

    /** True when the club has at least {@code cost} (units of 10,000 yen). */
    public boolean canAfford(int cost) {
        // False when no club is loaded, so it is safe to call from the title screens.
        return runState != null && runState.funds[0] >= cost;
    }

    /** Pays {@code amount} and books it as this month's expense of finance category {@code category}. */
    public void spend(int amount, int category) {
        // Needs a running club. The ledger is indexed by month (clock[2], 0-11) and books the full
        // amount even when the floor clamp cuts the funds.
        runState.funds[0] = limitFundsMin(runState.funds[0] - amount);
        BoardLayout.getInstance().monthlyLedger[runState.clock[2]][category][1] += amount;
    }

    /** Earns {@code amount} and books it as this month's income of finance category {@code category}. */
    public void earn(int amount, int category) {
        // As in spend, the ledger gets the whole amount even if limitFundsMax caps the funds.
        runState.funds[0] = limitFundsMax(runState.funds[0] + amount);
        BoardLayout.getInstance().monthlyLedger[runState.clock[2]][category][0] += amount;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Messages, events and popups

    /** True when message {@code id} was shown to this club. */
    public boolean hasVisited(int id) {
        // Ids past the array count as not shown instead of throwing; markVisited is what grows it.
        return runState != null && id >= 0 && id < runState.visited.length * 8
                && (runState.visited[id >> 3] & (1 << (id & 7))) != 0;
    }

    private void markVisited(int id) {
        if (runState == null || id < 0) {
            return;
        }
        if (id >= runState.visited.length * 8) {
            // Grows to exactly id / 8 + 1 bytes and keeps the old bits. Example: id 300 gives 38
            // bytes.
            byte[] grown = new byte[id / 8 + 1];
            System.arraycopy(runState.visited, 0, grown, 0, runState.visited.length);
            runState.visited = grown;
        }
        // Byte id >> 3, bit id & 7. Example: id 10 sets bit 2 of byte 1.
        runState.visited[id >> 3] |= (byte) (1 << (id & 7));
    }

    /**
     * Opens talk script {@code id} of the string table, its &lt;n&gt; tags filled from the tab-separated
     * {@code args}, and marks it shown. {@code unused} is always null.
     */
    public SubForm openDialog(int id, String args, String unused) {
        SubForm form = SubForm.createRowEntry(id, args);
        // The id is marked shown as soon as the script is queued, before the player sees it.
        markVisited(id);
        queueForm(form);
        return form;
    }

    /**
     * Opens a talk from a message table of a data row (a sponsor's, trade player's, activity's or league's
     * messages): one of the rows from {@code row} on is picked at random and its script ids are shown one after
     * another. A {@code position} other than -1 makes speaker kind {@code kind}, character {@code position} say them.
     * Returns the form of the first script, or null for an empty table.
     */
    public SubForm openDialogAt(int[][] table, String args, String unused, int row, int kind, int position) {
        // Returns null when there is no row at or after row. An empty id list in the picked row
        // also leaves the result null.
        if (table.length <= row) {
            return null;
        }
        int[] ids = table[row + Geometry.randomBelow(table.length - row)];
        SubForm first = null;
        // Forms opened in one frame show in the order they were opened.
        for (int i = 0; i < ids.length; i++) {
            SubForm form = openDialog(ids[i], args, unused);
            // With position -1 each form keeps the speaker SubForm.createRowEntry gave it.
            if (position != -1) {
                form.eventType = kind;
                form.itemIndex = position;
            }
            if (first == null) {
                first = form;
            }
        }
        return first;
    }

    private final Vector popups = new Vector();

    private static final int POPUP_TICKS = 60;

    /** Shows popup text {@code id} (BoardLayout.messageTemplates) with its tags filled from {@code args}. */
    public void showPopup(int id, String args) {
        String text = BoardLayout.messageTemplates[id];
        // With null args the template is shown unchanged.
        if (args != null) {
            text = TextUtil.format(text, args);
        }
        showText(text);
    }

    private void showText(String text) {
        // The timer sits in its own int[] so updateQueue can count it down in place. A popup lives
        // 60 updates.
        popups.addElement(new Object[]{text, new int[]{POPUP_TICKS}});
    }

    /** Starts event row {@code row} of the event table: its talk script with the event's label, then its values. */
    public void startEvent(int row, String label, int[] values, int kind) {
        // Negative rows, such as getGridRow's -1 for an unknown id, are ignored.
        if (row < 0) {
            return;
        }
        // The talk is queued before applyEvent runs, so forms a bonus opens (kinds 8 and 9) show
        // after it.
        SubForm form = openDialog(eventRows[row].id, label, null);
        form.eventType = kind;
        applyEvent(eventRows[row], values);
    }

    /**
     * Condition code of an event row (events.txt col 2): the club's week, year * 48 + month * 4 + week, from which
     * the row fires. A negative code never passes: that row runs only as a timed event the code schedules.
     */
    public boolean checkCondition(int code) {
        int[] c = runState.clock;
        // Example: year 2, month 3, week 1 gives (2 * 12 + 3) * 4 + 1 = 109, so a row with code
        // 109 or less passes from then on.
        return code >= 0 && (c[1] * 12 + c[2]) * 4 + c[3] >= code;
    }

    /**
     * Applies an event row: each costs row {finance category, amount} is paid, each bonuses row {kind, value} is
     * given (see applyBonus), and a timed event's own {@code values}, when there are any, are one more bonus.
     */
    public void applyEvent(Item item, int[] values) {
        // Costs are paid before bonuses are given. A costs row is {category, amount}, while spend
        // takes (amount, category).
        for (int i = 0; i < item.costs.length; i++) {
            spend(item.costs[i][1], item.costs[i][0]);
        }
        for (int i = 0; i < item.bonuses.length; i++) {
            applyBonus(item.bonuses[i][0], item.bonuses[i][1]);
        }
        if (values != null) {
            // Only values[0] (kind) and values[1] (value) are used.
            applyBonus(values[0], values[1]);
        }
    }

    /**
     * One bonus of an event, with its popup: kind 0 opens menu bit {@code v} (BoardLayout.hasFlag: 1 league,
     * 2 activities, 4 research, 8 cup, 16 acquisition, 32 sponsor); 1-6 make row {@code v} of a table available
     * (league, cup, fan activity, trade player, facility upgrade, sponsor); 7 earns {@code v} (other income);
     * 8 opens SubForm mode {@code v} after the talk (17 is the news of the year); 9 shows event text {@code v}
     * (evtmsgs.txt) on the event title card, SubForm 13.
     */
    private void applyBonus(int kind, int v) {
        switch (kind) {
            case 0:
                BoardLayout.getInstance().unlock(v);
                break;
            case 1:
                leagues[v].markVisited();
                showPopup(5, leagues[v].name);
                break;
            case 2:
                questMatches[v].setStatus(1);
                showPopup(6, null);
                break;
            case 3:
                fanActs[v].setPhase(1);
                showPopup(25, fanActs[v].title);
                break;
            case 4:
                tradePlayers[v].setPhase(1);
                showPopup(2, null);
                break;
            case 5:
                tenants[v].setMode(1);
                showPopup(38, tenants[v].name);
                break;
            case 6:
                sponsors[v].setStatus(1);
                showPopup(22, null);
                break;
            case 7:
                earn(v, 4);
                showPopup(1, BaseForm.formatMoney("万円", v));
                break;
            case 8:
                // Article of the year: year modulo the article count. Example: year 5 with 4
                // titles shows article 1.
                queueForm(v == 17 ? SubForm.createForIndex(runState.clock[1] % newsTitles.length, null) : new SubForm(v));
                break;
            // Kinds outside 0-9 do nothing.
            case 9:
                queueForm(SubForm.createValueRow(eventMessages[v], "", v));
                break;
        }
    }

    /**
     * Shows one reward of the club history queue (Upgrade.eventQueue: {text, width, values, mode, player ids, flag})
     * once the popups before it are gone, and applies it: values [0]-[2] to the stats fans, support heat and fame,
     * [4] as experience to its players (mode 0 the first squad players, mode 1 the one player). False while it waits.
     */
    public boolean applyReward(Object[] reward) {
        // Returning false asks the caller to try again on a later frame, once earlier popups have
        // timed out, so the reward text opens a fresh stack.
        if (popups.size() > 0) {
            return false;
        }
        showText((String) reward[0]);
        int[] v = (int[]) reward[2];
        int mode = ((Integer) reward[3]).intValue();
        int[] ids = (int[]) reward[4];
        for (int k = 0; k < 3; k++) {
            if (v[k] != 0) {
                Unit.addStat(v[k], k);
                // Each stat k has a popup pair: 14 + 2k for a gain, 15 + 2k for a loss. Example: a
                // support heat (k 1) loss uses 17.
                showPopup(v[k] > 0 ? 14 + 2 * k : 15 + 2 * k, String.valueOf(Math.abs(v[k])));
            }
        }
        // Mode 2 gives no experience. Mode 1 passes true to addTrainingPoints, and only mode 0
        // shows the total in a popup.
        if (v[4] != 0 && mode != 2) {
            for (int i = 0; i < ids.length; i++) {
                players[ids[i]].addTrainingPoints(v[4], mode == 1);
            }
            if (mode == 0) {
                showPopup(7, String.valueOf(v[4]));
            }
        }
        return true;
    }

    /** Row of the event table holding event {@code id}, or -1. */
    public int getGridRow(int id) {
        // Null rows are skipped, so the table may have gaps.
        for (int i = 0; i < eventRows.length; i++) {
            if (eventRows[i] != null && eventRows[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Per-frame update of GameForm

    /** GameForm entered (page 0, the map): the popups and effects of the last visit are dropped. */
    public void setPage(int page) {
        // page is not used.
        popups.removeAllElements();
        effects.removeAllElements();
    }

    /** Ages the popups and effects; called before GameForm's step. */
    public void updateQueue() {
        // Iterating from the end keeps removeElementAt from skipping the element after a removed
        // one. The same holds for the effects loop.
        for (int i = popups.size() - 1; i >= 0; i--) {
            int[] timer = (int[]) ((Object[]) popups.elementAt(i))[1];
            if (--timer[0] <= 0) {
                popups.removeElementAt(i);
            }
        }
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] e = (int[]) effects.elementAt(i);
            if (--e[EFFECT_TIMER] <= 0) {
                effects.removeElementAt(i);
            }
        }
    }

    /** After GameForm's step: keeps the header money record up to date. */
    public void postUpdate() {
        updateFundsRecord();
    }

    /**
     * A week is over (GameForm calls it with the clock still on the week's last tick): with {@code suspend} the
     * club is written to its suspend slot. A failed write is kept in the error log, as a failed save is.
     */
    public void onQuarterEnd(boolean suspend) {
        if (!suspend) {
            return;
        }
        try {
            writeClub(true);
        } catch (Exception e) {
            // The log entry stays in memory and reaches storage with the next save of the system
            // record.
            currentState.texts[10] += e.toString() + ":" + saveStep + "\n";
            // Only the newest 1024 characters are kept; the oldest entries are cut off first.
            if (currentState.texts[10].length() > 1024) {
                currentState.texts[10] = currentState.texts[10].substring(currentState.texts[10].length() - 1024);
            }
        }
    }

    /** Mode of the running club; 0 = normal play, 4 = a negotiation is running. */
    public int gameMode;

    public void setGameMode(int mode) {
        this.gameMode = mode;
    }

    // ------------------------------------------------------------------------------------------------------------
    // High scores

    /** Records the club's funds as best funds when higher (only up to year 8). */
    public void updateFundsRecord() {
        // The record is only taken while the year is below 8, together with the name of the club
        // that set it.
        if (runState != null && runState.clock[1] < 8 && runState.funds[0] > currentState.scores[1]) {
            currentState.scores[1] = runState.funds[0];
            currentState.pageTitles[1] = runState.defaultNames[0];
        }
    }

    public long getFundsRecord() {
        return currentState.scores[1];
    }

    /** The clear points are recorded by the clear evaluation; this takes the club's name once a club is cleared. */
    public void updatePointRecord() {
        // The name is written only while the slot is empty, so once a name is stored it is not
        // replaced here.
        if (runState != null && runState.clock[14] == 1 && currentState.scores[0] > 0
                && currentState.pageTitles[0].length() == 0) {
            currentState.pageTitles[0] = runState.defaultNames[0];
        }
    }

    public long getPointRecord() {
        return currentState.scores[0];
    }

    // ------------------------------------------------------------------------------------------------------------
    // Sound

    /** Plays sound {@code id}; SoundPlayer plays music ids on the music channel, effect ids once. */
    public void playSe(int id) {
        SoundPlayer.getInstance().play(id);
    }

    /** Changes the music to {@code id}. */
    public void playSound(int id) {
        SoundPlayer.getInstance().play(id);
    }

    /** Plays sound effect {@code id} unless the effect volume is 0. */
    public void playSoundIfEnabled(int id) {
        // values[4] is the effect volume (0-5); 0 silences only this path, since the other play
        // methods do not check it.
        if (currentState.values[4] > 0) {
            SoundPlayer.getInstance().play(id);
        }
    }

    /** Plays jingle {@code id} (a signing, a victory, an event title). */
    public void launchSound(int id) {
        SoundPlayer.getInstance().play(id);
    }

    // ------------------------------------------------------------------------------------------------------------
    // Saving and loading

    private static void writeInts(OutputStream out, int[] a) throws IOException {
        DataIO.writeInt(out, a.length);
        for (int i = 0; i < a.length; i++) {
            DataIO.writeInt(out, a[i]);
        }
    }

    private static void writeLongs(OutputStream out, long[] a) throws IOException {
        DataIO.writeInt(out, a.length);
        for (int i = 0; i < a.length; i++) {
            DataIO.writeLong(out, a[i]);
        }
    }

    private static void writeStrings(OutputStream out, String[] a) throws IOException {
        DataIO.writeInt(out, a.length);
        for (int i = 0; i < a.length; i++) {
            // A null entry is written as "", so it reads back as "", not null.
            DataIO.writeString(out, a[i] == null ? "" : a[i]);
        }
    }

    private static void writeBlobs(OutputStream out, byte[][] a) throws IOException {
        DataIO.writeInt(out, a.length);
        for (int i = 0; i < a.length; i++) {
            DataIO.writeBytes(out, a[i], true);
        }
    }

    /** Reads a section into {@code a}; stored values past its length are dropped, missing ones keep a's value. */
    private static void readInts(InputStream in, int[] a) throws IOException {
        for (int i = 0, n = DataIO.readInt(in); i < n; i++) {
            int v = DataIO.readInt(in);
            if (i < a.length) {
                a[i] = v;
            }
        }
    }

    private static void readLongs(InputStream in, long[] a) throws IOException {
        for (int i = 0, n = DataIO.readInt(in); i < n; i++) {
            long v = DataIO.readLong(in);
            if (i < a.length) {
                a[i] = v;
            }
        }
    }

    private static void readStrings(InputStream in, String[] a) throws IOException {
        for (int i = 0, n = DataIO.readInt(in); i < n; i++) {
            String v = DataIO.readString(in);
            if (i < a.length) {
                a[i] = v;
            }
        }
    }

    private static void readBlobs(InputStream in, byte[][] a) throws IOException {
        for (int i = 0, n = DataIO.readInt(in); i < n; i++) {
            byte[] v = DataIO.readBytes(in);
            if (i < a.length) {
                // A null blob is read back as an empty array, so blobs entries are never null
                // after read.
                a[i] = v == null ? new byte[0] : v;
            }
        }
    }

    private static byte[] readRecord(int record) throws IOException {
        return Resources.load(0, record);
    }

    private static void writeRecord(int record, byte[] bytes) throws IOException {
        // close runs in finally, so the store is closed even when setRecord throws.
        Resources.open();
        Resources res = Resources.open(0);
        try {
            res.setRecord(record, bytes);
        } finally {
            Resources.close();
        }
    }

    /** Reads the system record; false when store 0 has none yet. */
    public boolean hasSaveData() {
        try {
            byte[] bytes = readRecord(0);
            // An empty record (as deleteGame writes) counts as no save data.
            if (bytes == null || bytes.length == 0) {
                return false;
            }
            // The record is parsed into a new object and assigned only on success. A corrupt
            // record leaves currentState as it was and returns false.
            SystemRecord record = new SystemRecord();
            record.read(new ByteArrayInputStream(bytes));
            currentState = record;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A fresh system record (first boot). */
    public void createSaveData() {
        currentState = new SystemRecord();
    }

    /** Writes the system record to store 0, record 0. */
    public void save() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        currentState.write(out);
        writeRecord(0, out.toByteArray());
    }

    /**
     * Starts club {@code name} in save slot {@code slot}: a new run record (week 1 of year 1, no money), no trophies
     * or timed events, and the slot's old save and suspend save are erased (the title form warns of that).
     * The caller then resets the club board (BoardLayout.reload) and opens the main form; the club is written at the
     * end of its first week (suspend slot) or when the player saves.
     */
    public void startNewGame(int slot, String name) throws Exception {
        // deleteGame runs last and saves the system record, so currentState must already exist. If
        // it throws, the new club state has already replaced the old one.
        saveSlot = slot;
        runState = new RunRecord();
        runState.defaultNames[0] = name;
        trophies = newTrophies();
        events.removeAllElements();
        camera = GameCamera.getInstance();
        if (mainForm == null) {
            mainForm = new GameForm();
        }
        deleteGame(slot);
    }

    /**
     * Writes the running club to its save slot: the SaveData header (calendar, money, name), the shown messages
     * and timed events, the per-row state of the tables, then the plots, BoardLayout and the camera. The slot summary in the
     * system record is updated and saved with it.
     */
    public void saveGame() throws Exception {
        writeClub(false);
    }

    /**
     * Writes the running club to its save slot (record 1 + slot) or, with {@code suspend}, to its suspend slot
     * (record 3 + slot), and the slot's summary (date, money, name) into the system record.
     */
    private void writeClub(boolean suspend) throws Exception {
        // saveStep gives the stage reached (0 to 6) for the error log: 4 means the club record
        // write was under way, and 5 the system save.
        saveStep = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInts(out, runState.clock);
        // defaultSettings and rankBlobs fill the header's section positions; loadGame reads both
        // into throwaway arrays. The order must match loadGame step for step.
        writeInts(out, defaultSettings);
        writeLongs(out, runState.funds);
        writeStrings(out, runState.defaultNames);
        writeBlobs(out, rankBlobs);
        saveStep = 1;
        DataIO.writeBytes(out, runState.visited, true);
        DataIO.writeInt(out, events.size());
        for (int i = 0; i < events.size(); i++) {
            ((SavedState) events.elementAt(i)).writeTo(out);
        }
        saveStep = 2;
        // The table sections carry no counts, so the record only reads back correctly against
        // master tables of the same lengths.
        for (int i = 0; i < players.length; i++) {
            players[i].writeState(out);
        }
        for (int i = 0; i < teams.length; i++) {
            teams[i].write(out);
        }
        for (int i = 0; i < supervisors.length; i++) {
            supervisors[i].write(out);
        }
        for (int i = 0; i < formations.length; i++) {
            formations[i].write(out);
        }
        for (int i = 0; i < questMatches.length; i++) {
            questMatches[i].write(out);
        }
        for (int i = 0; i < leagues.length; i++) {
            leagues[i].write(out);
        }
        for (int i = 0; i < sponsors.length; i++) {
            sponsors[i].write(out);
        }
        for (int i = 0; i < tenants.length; i++) {
            tenants[i].writeState(out);
        }
        for (int i = 0; i < trainings.length; i++) {
            trainings[i].writeState(out);
        }
        for (int i = 0; i < fanActs.length; i++) {
            fanActs[i].writeState(out);
        }
        for (int i = 0; i < fanBonuses.length; i++) {
            fanBonuses[i].writeState(out);
        }
        for (int i = 0; i < tradePlayers.length; i++) {
            // phase is stored as a short, so only values that fit 16 bits come back unchanged.
            DataIO.writeShort(out, (short) tradePlayers[i].phase);
        }
        for (int i = 0; i < trophies.length; i++) {
            DataIO.writeInt(out, trophies[i].obtained);
            writeInts(out, trophies[i].date);
        }
        saveStep = 3;
        BoardLayout board = BoardLayout.getInstance();
        for (int i = 0; i < board.slots.length; i++) {
            board.slots[i].save(out);
        }
        board.writeState(out);
        GameCamera.writeState(out);
        saveStep = 4;
        // Records 1-2 are the save slots and 3-4 the suspend slots, so saveSlot must be 0 or 1.
        writeRecord((suspend ? 3 : 1) + saveSlot, out.toByteArray());
        saveStep = 5;
        // The date is year * 10000 + month * 100 + week. Example: year 3, month 4, week 2 gives
        // 30402.
        currentState.values[(suspend ? 11 : 6) + saveSlot] = runState.clock[1] * 100 * 100 + runState.clock[2] * 100
                + runState.clock[3];
        currentState.texts[(suspend ? 8 : 4) + saveSlot] = String.valueOf(runState.funds[0]);
        currentState.texts[(suspend ? 6 : 2) + saveSlot] = runState.defaultNames[0];
        // The system record is written only after the club record, so a failed club write leaves
        // the old summary in place.
        save();
        saveStep = 6;
    }

    /**
     * Loads the club of save slot {@code slot} (continue), or of its suspend slot with {@code suspend}: the reverse
     * of saveGame. The title form (titleForm) offers continue.
     */
    public void loadGame(int slot, boolean suspend) throws Exception {
        byte[] bytes = readRecord((suspend ? 3 : 1) + slot);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        RunRecord record = new RunRecord();
        readInts(in, record.clock);
        // These two reads consume the defaultSettings and rankBlobs sections writeClub puts there.
        readInts(in, new int[0]);
        readLongs(in, record.funds);
        readStrings(in, record.defaultNames);
        readBlobs(in, new byte[0][]);
        byte[] visited = DataIO.readBytes(in);
        if (visited != null) {
            record.visited = visited;
        }
        saveSlot = slot;
        runState = record;
        events.removeAllElements();
        for (int i = 0, n = DataIO.readInt(in); i < n; i++) {
            SavedState state = new SavedState();
            state.readFrom(in);
            events.addElement(state);
        }
        for (int i = 0; i < players.length; i++) {
            players[i].readState(in);
        }
        for (int i = 0; i < teams.length; i++) {
            teams[i].read(in);
        }
        for (int i = 0; i < supervisors.length; i++) {
            supervisors[i].read(in);
        }
        for (int i = 0; i < formations.length; i++) {
            formations[i].read(in);
        }
        for (int i = 0; i < questMatches.length; i++) {
            questMatches[i].read(in);
        }
        for (int i = 0; i < leagues.length; i++) {
            leagues[i].read(in);
        }
        for (int i = 0; i < sponsors.length; i++) {
            sponsors[i].read(in);
        }
        for (int i = 0; i < tenants.length; i++) {
            tenants[i].readState(in);
        }
        for (int i = 0; i < trainings.length; i++) {
            trainings[i].readState(in);
        }
        for (int i = 0; i < fanActs.length; i++) {
            fanActs[i].readState(in);
        }
        for (int i = 0; i < fanBonuses.length; i++) {
            fanBonuses[i].readState(in);
        }
        for (int i = 0; i < tradePlayers.length; i++) {
            tradePlayers[i].phase = DataIO.readShort(in);
        }
        // Fresh trophies are made first, so flags from the previous club are never carried over.
        trophies = newTrophies();
        for (int i = 0; i < trophies.length; i++) {
            trophies[i].obtained = DataIO.readInt(in);
            readInts(in, trophies[i].date);
        }
        camera = GameCamera.getInstance();
        if (mainForm == null) {
            mainForm = new GameForm();
        }
        // The plots come first: readState ends by laying them out on the town map. Their walkers and the
        // practice tracks' links are resolved once readState has made the walkers.
        BoardLayout board = BoardLayout.getInstance();
        for (int i = 0; i < board.slots.length; i++) {
            board.slots[i].load(in, i);
        }
        board.readState(in);
        for (int i = 0; i < board.slots.length; i++) {
            board.slots[i].rebuildQueue();
        }
        board.relink();
        GameCamera.readState(in);
    }

    /**
     * Erases the club of save slot {@code slot} (the title form's delete): its save and suspend records and their
     * summaries in the system record, which is saved.
     */
    public void deleteGame(int slot) throws Exception {
        // Empty arrays mark both records as holding no club.
        writeRecord(1 + slot, new byte[0]);
        writeRecord(3 + slot, new byte[0]);
        currentState.values[6 + slot] = -1;
        currentState.values[11 + slot] = -1;
        currentState.texts[2 + slot] = "";
        currentState.texts[4 + slot] = "";
        currentState.texts[6 + slot] = "";
        currentState.texts[8 + slot] = "";
        save();
    }

    // ------------------------------------------------------------------------------------------------------------
    // Depth-sorted draw queue and effects

    /** Queued records: {kind, id, depth, a, b, frame, x, y, extra}. */
    private final Vector drawQueue = new Vector();

    /**
     * Queues one draw record; records are drawn in order of depth (screen y). Kinds: 1 a match player (id = lane * 100
     * + index, extra = facing), 2 a player and 3 the manager walking in the town (id = player index, extra = its draw
     * order), 4 a match map chip and 5 a main map chip (image a, standing on its 60 x 29 cell), 6 a chip's overlay
     * (image a), 7 an enemy piece (image a), 8 and 9 a sprite b of the main sheet with image a at frame
     * {@code frame} (9 is the ball), 10 a player's marker.
     */
    public void addRecord(int kind, int id, int depth, int a, int b, int frame, int x, int y, int extra) {
        int[] r = {kind, id, depth, a, b, frame, x, y, extra};
        int i = drawQueue.size();
        // Scanning back with a strict > keeps records of equal depth in queue order, and a record
        // deeper than all others is appended without shifting. Example: depths 5, 9, then 7 give
        // 5, 7, 9.
        while (i > 0 && ((int[]) drawQueue.elementAt(i - 1))[2] > depth) {
            i--;
        }
        drawQueue.insertElementAt(r, i);
    }

    public void clearQueue() {
        drawQueue.removeAllElements();
    }

    /** Starts a frame of the draw queue. */
    public void beginSprites() {
        clearQueue();
    }

    private void drawRecord(Graphics g, int[] r) {
        int x = r[6];
        int y = r[7];
        switch (r[0]) {
            case 1:
                // id / 100 is the lane and id % 100 the unit, so a lane holds at most 100 units.
                BoardLayout.getInstance().groups[r[1] / 100].units[r[1] % 100].draw(g, x, y, r[8], true);
                break;
            case 2:
                BoardLayout.getInstance().sprites[r[1]].draw(g, x, y, r[8], false);
                break;
            case 3:
                BoardLayout.getInstance().currentTeam.draw(g, x, y, r[8], false);
                break;
            case 4: {
                ImageBuffer img = pack3Textures.images[r[3]];
                // The image's bottom sits on y + 29, the foot of the 29-pixel cell, so chips
                // taller than the cell reach up past y.
                g.drawImage(img, x, y + 29 - img.getHeight());
                break;
            }
            case 5: {
                ImageBuffer img = cardSheet.images[r[3]];
                g.drawImage(img, x, y + 29 - img.getHeight());
                break;
            }
            case 6:
                g.drawImage(cardSheet.images[r[3]], x, y);
                break;
            case 7:
                g.drawImage(pack3Textures.images[r[3]], x, y);
                break;
            case 10:
                pack1Textures.sprites[60].draw(g, x, y - 18, pack1Textures.images);
                break;
            default:
                // Kinds 8, 9 and any unlisted kind draw frame r[5] of sprite r[4] with image r[3].
                drawPanelFrames(g, x, y, pack1Textures.sprites[r[4]], pack1Textures.images[r[3]], r[5]);
                break;
        }
    }

    /** Draws the queued map chips (kinds 4 to 6) in depth order. */
    public void drawMap(Graphics g) {
        // drawMap does not empty the queue; flushSprites does. In a frame, drawMap has to run
        // before flushSprites or the chips are already gone.
        for (int i = 0; i < drawQueue.size(); i++) {
            int[] r = (int[]) drawQueue.elementAt(i);
            if (r[0] >= 4 && r[0] <= 6) {
                drawRecord(g, r);
            }
        }
    }

    /** Draws the other queued records in depth order, then the effects, and empties the queue. */
    public void flushSprites(Graphics g) {
        for (int i = 0; i < drawQueue.size(); i++) {
            int[] r = (int[]) drawQueue.elementAt(i);
            if (r[0] < 4 || r[0] > 6) {
                drawRecord(g, r);
            }
        }
        clearQueue();
        drawEffects(g);
    }

    private static final int EFFECT_KIND = 0;
    private static final int EFFECT_TIMER = 5;
    private static final int EFFECT_TICKS = 24;
    private final Vector effects = new Vector();

    /** Effect: {kind, x, y, a, b, ticks left}. */
    private void addEffect(int kind, int x, int y, int a, int b) {
        effects.addElement(new int[]{kind, x, y, a, b, EFFECT_TICKS});
    }

    /** A hit flash at a screen point. */
    public void queueFlash(int x, int y) {
        addEffect(0, x, y, 0, 0);
    }

    /** An alert bubble over a player. */
    public void showBubble(int x, int y) {
        addEffect(1, x, y, 0, 0);
    }

    /** A speech mark between two players. */
    public void showSpeech(int x, int y) {
        addEffect(2, x, y, 0, 0);
    }

    /** A gain of {@code amount} shown on unit {@code unit}. */
    public void queueGainEffect(int unit, int amount) {
        addEffect(3, 0, 0, unit, amount);
    }

    /** A condition change {@code kind} shown on unit {@code unit}. */
    public void queueConditionEffect(int kind, int unit) {
        addEffect(4, 0, 0, kind, unit);
    }

    /** The money {@code score} rising from a plot. */
    public void queueMoneyEffect(int x, int y, int score) {
        addEffect(5, x, y, score, 0);
    }

    /** Resource {@code a} gained by {@code b} at a plot. */
    public void queueResourceEffect(int x, int y, int a, int b) {
        addEffect(6, x, y, a, b);
    }

    private void drawEffects(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            int[] e = (int[]) effects.elementAt(i);
            // rise runs from 0 to 23 as the timer counts down, so texts float up 1 pixel per
            // update. Example: after 10 updates the timer is 14 and rise is 10.
            int rise = EFFECT_TICKS - e[EFFECT_TIMER];
            switch (e[EFFECT_KIND]) {
                case 5:
                    drawNumberAligned(g, 78, e[3], e[1], e[2] - 20 - rise, 2);
                    break;
                case 6:
                    drawNumberAligned(g, 78, e[4], e[1], e[2] - 20 - rise, 2);
                    break;
                case 3:
                    int[] p = BoardLayout.getInstance().sprites[e[3]].screenPos;
                    drawSignedNumber(g, 78, e[4], p[0], p[1] - 30 - rise, 2, false);
                    break;
                case 4:
                    p = BoardLayout.getInstance().sprites[e[4]].screenPos;
                    g.drawImage(pack1Textures.images[126], p[0] - pack1Textures.images[126].getWidth() / 2, p[1] - 40 - rise);
                    break;
                default:
                    // Kinds 0-2 (flash, bubble, speech) use their kind as the frame of sprite 60.
                    drawPanelFrames(g, e[1], e[2] - rise, pack1Textures.sprites[60], pack1Textures.images[70], e[EFFECT_KIND]);
                    break;
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // Drawing helpers

    /** Draws frame {@code frame} of sprite {@code clip} with image {@code image}. */
    public static void drawPanelFrames(Graphics g, int x, int y, ClipStack clip, ImageBuffer image, int frame) {
        clip.draw(g, x, y, image, frame);
    }

    /**
     * Draws frame {@code frame} of {@code clip} (its parts' own images) at (x, y), scaled by scaleX / 1000 and
     * scaleY / 1000 around that point (the Graphics scales both ways alike: the smaller is taken).
     */
    public static void drawScaledRow(Graphics g, int x, int y, ClipStack clip, ImageBuffer[] images, int frame,
                                     int scaleX, int scaleY) {
        g.save();
        // x and y are converted through the current scale (getScale / 100) before the new scale is
        // set, so the clip scales around (x, y), not the origin.
        g.setTranslate(g.getTranslateX() + x * g.getScale() / 100f, g.getTranslateY() + y * g.getScale() / 100f);
        g.setScale(g.getScale() * Math.min(scaleX, scaleY) / 1000);
        clip.draw(g, 0, 0, images, frame);
        g.restore();
    }

    /**
     * Scroll bar of a list at (x, y), {@code h} high: {@code max} is the last scroll position and {@code visible}
     * the rows in view; the position is the list scroll of the current form (listState.scroll).
     */
    public static void drawLabel(Graphics g, int x, int y, int h, int max, int visible) {
        drawBar(g, x, y, h, getInstance().listState.scroll, max, visible);
    }

    /** Scroll bar of BoardLayout's formation list: {@code rows} rows of three, three rows (22 pixels each) in view. */
    public static void drawScrollBar(Graphics g, int y, int rows) {
        // The bar sits at x 227. max is rows - 3, so three rows or fewer draw only the track.
        drawBar(g, 227, y, 3 * 22, BoardLayout.getInstance().scrollTop, rows - 3, 3);
    }

    private static void drawBar(Graphics g, int x, int y, int h, int pos, int max, int visible) {
        g.setColor(WINDOW_DARK);
        g.fillRect(x, y, 4, h);
        // With max 0 or less everything fits, so only the track is drawn; this also avoids a
        // division by zero below.
        if (max <= 0) {
            return;
        }
        // The knob is proportional to the visible share, never under 8 pixels. Example: h 66,
        // visible 3, max 7 gives 66 * 3 / 10 = 19, and pos 7 puts its top at y + 47.
        int knob = atLeast(h * visible / (max + visible), 8);
        int top = y + (h - knob) * clamp(pos, 0, max) / max;
        g.setColor(Graphics.rgb(255, 255, 255));
        g.fillRect(x, top, 4, knob);
    }

    private static final int WINDOW_DARK = Graphics.rgb(37, 35, 54);
    private static final int WINDOW_LIGHT = Graphics.rgb(255, 250, 230);
    private static final int TITLE_HEIGHT = 20;

    /**
     * Message window {@code w} x {@code h} centred on the 240 x 240 layout and moved down by {@code dy}, with
     * {@code text} centred in its title bar ({@code textDy} moves the text).
     */
    public void drawMessageBox(Graphics g, int w, int h, int textDy, String text, int dy) {
        // Example: w 200 gives x 20.
        int x = (240 - w) / 2;
        int y = (240 - h) / 2 + dy;
        drawWindowBox(g, x, y, w, h, text, textDy);
    }

    /** Framed panel from (x1, y1) to (x2, y2). */
    public void drawFrame(Graphics g, int x1, int y1, int x2, int y2) {
        g.setColor(WINDOW_DARK);
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
        g.setColor(WINDOW_LIGHT);
        // The light inset leaves a 2-pixel dark border on every side.
        g.fillRect(x1 + 2, y1 + 2, x2 - x1 - 4, y2 - y1 - 4);
    }

    /** Window {@code w} x {@code h} centred on the 240 x 240 layout with {@code title} in its title bar. */
    public void drawCenteredMessage(Graphics g, int w, int h, String title) {
        drawWindowBox(g, (240 - w) / 2, (240 - h) / 2, w, h, title, 0);
    }

    private void drawWindowBox(Graphics g, int x, int y, int w, int h, String title, int textDy) {
        drawFrame(g, x, y, x + w, y + h);
        g.setColor(WINDOW_DARK);
        g.fillRect(x, y, w, TITLE_HEIGHT);
        g.setColor(Graphics.rgb(255, 255, 255));
        g.drawString(title, x + w / 2, y + 4 + textDy, Graphics.HCENTER);
    }

    /** Menu background from the top down to y. */
    public void drawBackground(Graphics g, int y) {
        g.setColor(WINDOW_LIGHT);
        g.fillRect(0, 0, 240, y);
    }

    /** Width of one character of a number: a digit of font {@code style} (frames 0 to 9), or a sign in text. */
    private int glyphWidth(Graphics g, ClipStack font, char c) {
        if (c >= '0' && c <= '9') {
            // getBounds(frame)[2] is the width of that digit's frame.
            return font.getBounds(c - '0')[2];
        }
        return g.getFont().stringWidth(String.valueOf(c));
    }

    /** Width of {@code digits} as drawDigitString draws them. */
    private int numberWidth(Graphics g, int style, String digits) {
        ClipStack font = pack1Textures.sprites[style];
        int w = 0;
        for (int i = 0; i < digits.length(); i++) {
            w += glyphWidth(g, font, digits.charAt(i));
        }
        return w;
    }

    private void drawDigitString(Graphics g, int style, String digits, int x, int y, int align) {
        ClipStack font = pack1Textures.sprites[style];
        int w = numberWidth(g, style, digits);
        // Align 4 ends at x and 2 centres on x; any other value starts at x.
        if (align == 4) {
            x -= w;
        } else if (align == 2) {
            x -= w / 2;
        }
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (c >= '0' && c <= '9') {
                font.draw(g, x, y, pack1Textures.images, c - '0');
            } else {
                g.drawString(String.valueOf(c), x, y, Graphics.LEFT);
            }
            x += glyphWidth(g, font, c);
        }
    }

    /** Number {@code v} in digit font {@code style}: align 1 left, 2 centred, 4 right. */
    public void drawNumberAligned(Graphics g, int style, long v, int x, int y, int align) {
        drawDigitString(g, style, String.valueOf(v), x, y, align);
    }

    /** Number left-aligned at (x, y). */
    public void drawNumber(Graphics g, int style, long v, int x, int y) {
        drawNumberAligned(g, style, v, x, y, 1);
    }

    /** Number zero-padded to {@code pad} digits. */
    public void drawNumberWithAlign(Graphics g, int style, int v, int x, int y, int pad, int align) {
        String digits = String.valueOf(Math.abs(v));
        // The padding applies to the digits only, and the sign goes in front. Example: -5 with pad
        // 3 gives "-005"; pad 0 adds nothing.
        while (digits.length() < pad) {
            digits = "0" + digits;
        }
        drawDigitString(g, style, (v < 0 ? "-" : "") + digits, x, y, align);
    }

    /** {@code pre}, the number in digit font {@code style} and {@code post}, placed as a whole by {@code align}. */
    public void drawNumberText(Graphics g, int style, String pre, int v, String post, int x, int y, int align) {
        String digits = String.valueOf(v);
        int w = numberWidth(g, style, digits);
        // Only the digits are placed by align. pre ends where the digits start and post begins
        // where they end.
        int left = align == 4 ? x - w : (align == 2 ? x - w / 2 : x);
        drawDigitString(g, style, digits, left, y, 1);
        if (pre.length() > 0) {
            g.drawString(pre, left, y, Graphics.RIGHT);
        }
        if (post.length() > 0) {
            g.drawString(post, left + w, y, Graphics.LEFT);
        }
    }

    /** Number with a leading + or - sign ({@code plusZero}: a 0 also gets +). */
    public void drawSignedNumber(Graphics g, int style, int v, int x, int y, int align, boolean plusZero) {
        String sign = v < 0 ? "-" : (v > 0 || plusZero ? "+" : "");
        drawDigitString(g, style, sign + Math.abs(v), x, y, align);
    }

    /** Number of four digits or more in digit font 78, each digit moved 1 pixel closer so it fits a narrow slot. */
    public void drawValue(Graphics g, int v, int x, int y) {
        ClipStack font = pack1Textures.sprites[78];
        String digits = String.valueOf(v);
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(i) - '0';
            font.draw(g, x, y, pack1Textures.images, d);
            // Each step is one pixel short of the digit's width, so neighbouring digits overlap by
            // a pixel.
            x += font.getBounds(d)[2] - 1;
        }
    }

    /** Number in digit font 78 for the layouts of BoardLayout's slot list: align 0 from x, -1 ending at x. */
    public void drawPoints(Graphics g, long v, int x, int y, int align) {
        drawDigitString(g, 78, String.valueOf(v), x, y, align == -1 ? 4 : 1);
    }

    /** Prize money (units of 10,000 yen) of the cup panel, ending at x 180 where the unit glyph follows. */
    public void drawMoney(Graphics g, int v) {
        // Pad 0 adds no zeros; the number ends at x 180.
        drawNumberWithAlign(g, 35, v, 180, 83, 0, 4);
    }

    /** Message bubble at (x, y). */
    public void drawMessage(Graphics g, String text, int x, int y) {
        g.setColor(Graphics.rgb(255, 255, 255));
        g.fillRect(x, y, 240 - 2 * x, 18);
        g.setColor(Graphics.rgb(37, 35, 54));
        g.drawString(text, x + 4, y + 2, Graphics.LEFT);
    }

    /** The popups of the main map, stacked upwards from {@code y}. */
    public void drawMenu(Graphics g, int y) {
        for (int i = 0; i < popups.size(); i++) {
            String text = (String) ((Object[]) popups.elementAt(i))[0];
            // The first popup is drawn lowest, 20 pixels above y, and each later one 20 pixels
            // higher.
            drawMessage(g, text, 8, y - 20 * (i + 1));
        }
    }

    /** x range {left, right} of choice {@code j} of a row of choices starting at {@code left}. */
    public int[] layoutChoice(int left, int width, int j) {
        // Example: left 10, width 40, j 2 gives {90, 130}.
        return new int[]{left + j * width, left + (j + 1) * width};
    }
}

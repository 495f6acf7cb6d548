package game;

import app.form.BaseForm;
import app.form.BootForm;
import app.form.FrameLimiter;
import app.form.GameForm;
import app.form.SubForm;
import app.formation.BoardLayout;
import app.formation.GameCamera;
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

    /** [0] BGM names, [1] SE names. A global sound id is the BGM index, or SE index + BGM count. */
    public static String[][] soundNames = {new String[0], new String[0]};

    /** Sound ids picked by GameForm's ambient sound pairs. */
    public static int[] soundIds = new int[0];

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

    /** Block ids of the main menu: [3] compared with the selection, [2] and [5] loaded. */
    public static int[] loadedBlock4 = new int[6];

    /** The maker's support page, opened from the system menu. */
    public static String lastError = kairo.app.config.AppConfig.extraLink;

    /** Effect constants of the unit effects (queueBounceEffect). */
    public static int[] thresholdsB = {0, 1};

    /** Section templates of a save record, as kairo SaveData reads them. */
    public static int[] defaultState = new int[RunRecord.CLOCK_SIZE];
    public static int[] defaultSettings = new int[0];
    public static long[] defaultScores = new long[RunRecord.FUNDS_SIZE];
    public static String[] defaultNames = {""};
    public static byte[][] rankBlobs = new byte[0][];

    static {
        for (int i = 0; i < buttonLabels.length; i++) {
            buttonLabels[i] = "";
        }
        for (int i = 0; i < resourceNames.length; i++) {
            resourceNames[i] = "";
        }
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
        if (instance == null) {
            instance = new GameController();
            instance.firstForm = new BootForm();
        }
        return instance;
    }

    private GameController() {
        this.currentState = new SystemRecord();
        this.listState = new ListState();
        this.moneyView = new MoneyView();
    }

    // ------------------------------------------------------------------------------------------------------------
    // Master tables (BootForm.run fills them from pack 1, entry 6)

    public Player[] players;
    public Member[] tools;
    public Trainee[] teams;
    public Stage[] cards;
    public Charm[] buttons;
    public Reward[] frames;
    public Event[] stadiums;
    public Unit[] buildings;
    public Facility[] playersData;
    public Upgrade[] fanBonuses;
    public Stage2[] itemsData;
    public PetRecord[] toolsData;
    public FoodRecord[] staffData;
    public TrainingRecord[] trainings;
    public Mission[] roomsData;
    /** events.txt rows, placed by id (see indexById), so missing ids are null. */
    public Item[] slotsArray;
    /** How-to-play pages (manual.txt). */
    public String[] namesList;
    public int[] newsIds;
    public String[] newsTitles;
    public String[] newsTexts;
    /** Event texts (evtmsgs.txt). */
    public String[] notices;

    // ------------------------------------------------------------------------------------------------------------
    // Texture sheets

    public TextureSet iconSheet;
    public TextureSet spriteTable;
    public TextureSet buttonSheet;
    public TextureSet effectSheet;
    public TextureSet cardSheet;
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
    public GameForm shopStore;
    /** The title form (continue / new game / delete); its class comes with a later issue. */
    public BaseForm rankStore;
    /** The match form; its class comes with a later issue. */
    public BaseForm matchForm;
    public GameCamera camera;
    /** The main town map (Level.prepare assigns it). */
    public Level saveHelper;
    /** The match pitch map (StageMap.load assigns it). */
    public StageMap roomSheet;
    /** Timed events of the club, counted down by GameForm. */
    public Vector events = new Vector();

    public ListState listState;
    public MoneyView moneyView;

    // ------------------------------------------------------------------------------------------------------------
    // Saved state

    /** The system record: options, unlock flags, slot summaries, error log and high scores. */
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
        public String[] logs = new String[12];
        /** Club names that hold the high scores ([0] points, [1] funds). */
        public String[] stamps = new String[2];
        /** Collection carried from club to club (BoardLayout.saveState writes, BoardLayout.reload reads). */
        public byte[][] blobs = new byte[5][];

        public SystemRecord() {
            values[0] = 117;
            values[3] = 3;
            values[4] = 3;
            values[5] = 30;
            values[6] = -1;
            values[7] = -1;
            values[11] = -1;
            values[12] = -1;
            for (int i = 0; i < logs.length; i++) {
                logs[i] = "";
            }
            for (int i = 0; i < stamps.length; i++) {
                stamps[i] = "";
            }
            for (int i = 0; i < blobs.length; i++) {
                blobs[i] = new byte[0];
            }
        }

        void write(OutputStream out) throws IOException {
            writeInts(out, values);
            writeInts(out, flags);
            writeLongs(out, scores);
            writeStrings(out, logs);
            writeBlobs(out, blobs);
            writeStrings(out, stamps);
        }

        void read(InputStream in) throws IOException {
            readInts(in, values);
            readInts(in, flags);
            readLongs(in, scores);
            readStrings(in, logs);
            readBlobs(in, blobs);
            readStrings(in, stamps);
        }
    }

    /** Calendar, money and options of the running club. */
    public static final class RunRecord {
        static final int CLOCK_SIZE = 15;
        static final int FUNDS_SIZE = 1;

        /** [1] year, [2] month 0-11, [3] week 0-3, [4] tick 0-10799, [5] previous tick, [9] flags of the last
         * started event, [12] display option, [13] speed option (1 = fast), [14] 1 once the club is cleared. */
        public int[] clock = new int[CLOCK_SIZE];
        /** [0] money in units of 10,000 yen. */
        public long[] funds = new long[FUNDS_SIZE];
        /** [0] club name, [1] short name. */
        public String[] defaultNames = {"", ""};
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
            coinsCounter = -1;
            scoreCounter = -1;
            turnCounter = -1;
            levelCounter = -1;
            stageCounter = -1;
            rankCounter = -1;
            totalScore = Long.MIN_VALUE;
            if (shopStore != null) {
                shopStore.requestRedraw();
            }
        }
    }

    // ------------------------------------------------------------------------------------------------------------
    // Arithmetic and formatting

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static int clamp(int v, int lo, int hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /** Money may not go below -99,999,999 (units of 10,000 yen). */
    public static long limitFundsMin(long v) {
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
        int lead = digits.length() % 3;
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (i - lead) % 3 == 0) {
                sb.append(',');
            }
            sb.append(digits.charAt(i));
        }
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
        int size = 0;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null && rows[i].id + 1 > size) {
                size = rows[i].id + 1;
            }
        }
        Object[] indexed = (Object[]) Array.newInstance(rows.getClass().getComponentType(), size);
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null && rows[i].id >= 0) {
                indexed[rows[i].id] = rows[i];
            }
        }
        return indexed;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Version check (BootForm CHK_VERSION)

    private static String lastFetchError;

    /** Fetches the version text from the server; line [1] holds the newest version number. */
    public static byte[] fetchVersion() throws Exception {
        try {
            lastFetchError = null;
            return kairo.android.io.HttpConnector.request(kairo.app.net.ServerConfig.baseUrl + "&ver=117&file=version",
                    null, false);
        } catch (Exception e) {
            lastFetchError = e.toString();
            throw e;
        }
    }

    /** The message for a failed fetchVersion: the server error text. */
    public static String getErrorMessage() {
        return lastFetchError == null ? resourceNames[4] : resourceNames[0];
    }

    // ------------------------------------------------------------------------------------------------------------
    // Input and scenes

    /** Key masks of the soft-key commands (buttonLabels indices): 2 is back/cancel. */
    private static int commandMask(int command) {
        switch (command) {
            case 2:
                return InputState.KEY_BACK | InputState.KEY_SOFT2;
            case 3:
                return InputState.KEY_SOFT2;
            default:
                return InputState.KEY_SOFT1;
        }
    }

    /** True when the key of soft-key command {@code command} went down this frame (2 = back). */
    public static boolean checkPlatform(int command) {
        return InputState.getInstance().isTriggered(commandMask(command));
    }

    /** checkPlatform, or one of the keys in {@code keys}. */
    public static boolean checkPlatformKey(int command, int keys) {
        return checkPlatform(command) || InputState.getInstance().isTriggered(keys);
    }

    /** True when the scene is the top one of the form stack. */
    public static boolean isCurrentScene(Scene scene) {
        return FrameLimiter.getInstance().getCurrentScene() == scene;
    }

    /** Opens the form on top of the current one. */
    public static void queueForm(Scene form) {
        FrameLimiter.getInstance().push(form);
    }

    /**
     * Closes the forms on top of the stack that have finished (are no longer active) and returns whether any was
     * closed.
     */
    public static boolean removeFinishedScenes() {
        FrameLimiter limiter = FrameLimiter.getInstance();
        boolean removed = false;
        while (limiter.size() > 0 && limiter.getCurrentScene() instanceof SubForm
                && !((SubForm) limiter.getCurrentScene()).active) {
            limiter.back();
            removed = true;
        }
        return removed;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Money

    /** True when the club has at least {@code cost} (units of 10,000 yen). */
    public boolean hasScore(int cost) {
        return runState != null && runState.funds[0] >= cost;
    }

    /** Pays {@code amount} and books it as this month's expense of finance category {@code category}. */
    public void subtractScore(int amount, int category) {
        runState.funds[0] = limitFundsMin(runState.funds[0] - amount);
        BoardLayout.getInstance().counters2[runState.clock[2]][category][1] += amount;
    }

    /** Earns {@code amount} and books it as this month's income of finance category {@code category}. */
    public void addScore(int amount, int category) {
        runState.funds[0] = limitFundsMax(runState.funds[0] + amount);
        BoardLayout.getInstance().counters2[runState.clock[2]][category][0] += amount;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Messages, events and popups

    /** True when message {@code id} was shown to this club. */
    public boolean hasVisited(int id) {
        return runState != null && id >= 0 && id < runState.visited.length * 8
                && (runState.visited[id >> 3] & (1 << (id & 7))) != 0;
    }

    private void markVisited(int id) {
        if (runState == null || id < 0) {
            return;
        }
        if (id >= runState.visited.length * 8) {
            byte[] grown = new byte[id / 8 + 1];
            System.arraycopy(runState.visited, 0, grown, 0, runState.visited.length);
            runState.visited = grown;
        }
        runState.visited[id >> 3] |= (byte) (1 << (id & 7));
    }

    /**
     * Opens talk script {@code id} of the string table, its &lt;n&gt; tags filled from the tab-separated
     * {@code args}, and marks it shown. {@code unused} is always null.
     */
    public SubForm openDialog(int id, String args, String unused) {
        SubForm form = SubForm.createRowEntry(id, args);
        markVisited(id);
        queueForm(form);
        return form;
    }

    /**
     * Opens the talk script picked by {@code table}: rows {id, ...}; the row whose second value is {@code key}
     * (the first row when {@code key} is -1) gives the script id. {@code column} selects the id column,
     * {@code row} the start row.
     */
    public SubForm openDialogAt(int[][] table, String args, String unused, int row, int column, int key) {
        int id = -1;
        for (int i = row; i < table.length; i++) {
            if (key == -1 || (table[i].length > 1 && table[i][1] == key)) {
                id = table[i][column < table[i].length ? column : 0];
                break;
            }
        }
        if (id < 0) {
            return null;
        }
        return openDialog(id, args, unused);
    }

    private final Vector popups = new Vector();

    private static final int POPUP_TICKS = 60;

    /** Shows popup text {@code id} (BoardLayout.popupTexts) with its tags filled from {@code args}. */
    public void showPopup(int id, String args) {
        String text = BoardLayout.popupTexts[id];
        if (args != null) {
            text = TextUtil.format(text, args);
        }
        popups.addElement(new Object[]{text, new int[]{POPUP_TICKS}});
    }

    /** Starts event row {@code row} of the event table: its talk script with the event's label. */
    public void startEvent(int row, String label, int[] values, int kind) {
        if (row < 0) {
            return;
        }
        SubForm form = openDialog(slotsArray[row].id, label, null);
        form.eventType = kind;
    }

    /** Row of the event table holding event {@code id}, or -1. */
    public int getGridRow(int id) {
        for (int i = 0; i < slotsArray.length; i++) {
            if (slotsArray[i] != null && slotsArray[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Per-frame update of GameForm

    private int page;

    /** GameForm entered: the popups and effects of the last visit are dropped. */
    public void setPage(int page) {
        this.page = page;
        popups.removeAllElements();
        effects.removeAllElements();
    }

    /** Ages the popups and effects; called before GameForm's step. */
    public void updateQueue() {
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

    /** The week ends: the club pays its weekly costs (none yet beyond GameForm's monthly ones). */
    public void onQuarterEnd(boolean weekEnd) {
        if (weekEnd) {
            moneyView.lastAmount = -1L;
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
        if (runState != null && runState.clock[1] < 8 && runState.funds[0] > currentState.scores[1]) {
            currentState.scores[1] = runState.funds[0];
            currentState.stamps[1] = runState.defaultNames[0];
        }
    }

    public long getFundsRecord() {
        return currentState.scores[1];
    }

    /** The clear points are recorded by the clear evaluation; this takes the club's name once a club is cleared. */
    public void updatePointRecord() {
        if (runState != null && runState.clock[14] == 1 && currentState.scores[0] > 0
                && currentState.stamps[0].length() == 0) {
            currentState.stamps[0] = runState.defaultNames[0];
        }
    }

    public long getPointRecord() {
        return currentState.scores[0];
    }

    // ------------------------------------------------------------------------------------------------------------
    // Sound

    public void playBgm(int id) {
        SoundPlayer.getInstance().play(id);
    }

    public void playSe(int id) {
        if (currentState.values[4] > 0) {
            SoundPlayer.getInstance().play(id);
        }
    }

    /** Plays BGM or jingle {@code id} when the BGM volume is not 0. */
    public void playSound(int id) {
        if (currentState.values[3] > 0) {
            SoundPlayer.getInstance().play(id);
        }
    }

    /** Plays sound effect {@code se} (an index into soundNames[1]) when the SE volume is not 0. */
    public void playSoundIfEnabled(int se) {
        playSe(se + soundNames[0].length);
    }

    /** Starts BGM {@code id} in place of the music playing. */
    public void launchSound(int id) {
        playSound(id);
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
                a[i] = v == null ? new byte[0] : v;
            }
        }
    }

    private static byte[] readRecord(int record) throws IOException {
        Resources.open(0);
        try {
            Resources res = Resources.open(0);
            return res.read(record);
        } finally {
            Resources.close();
        }
    }

    private static void writeRecord(int record, byte[] bytes) throws IOException {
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
            if (bytes == null || bytes.length == 0) {
                return false;
            }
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
    public void save() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        currentState.write(out);
        writeRecord(0, out.toByteArray());
    }

    /** Clears the tables' club state and starts club {@code name} in save slot {@code slot}. */
    public void startNewGame(int slot, String name) throws Exception {
        saveSlot = slot;
        runState = new RunRecord();
        runState.defaultNames[0] = name;
        events.removeAllElements();
        camera = GameCamera.getInstance();
        if (shopStore == null) {
            shopStore = new GameForm();
        }
        BoardLayout.getInstance().reload();
        saveGame();
    }

    /**
     * Writes the running club to its save slot: the SaveData header (calendar, money, name), the shown messages
     * and timed events, the per-row state of the tables, then BoardLayout and the camera. The slot summary in the
     * system record is updated and saved with it.
     */
    public void saveGame() throws Exception {
        saveStep = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInts(out, runState.clock);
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
        for (int i = 0; i < players.length; i++) {
            players[i].writeState(out);
        }
        for (int i = 0; i < tools.length; i++) {
            tools[i].write(out);
        }
        for (int i = 0; i < teams.length; i++) {
            teams[i].write(out);
        }
        for (int i = 0; i < cards.length; i++) {
            cards[i].write(out);
        }
        for (int i = 0; i < itemsData.length; i++) {
            itemsData[i].write(out);
        }
        for (int i = 0; i < roomsData.length; i++) {
            roomsData[i].write(out);
        }
        for (int i = 0; i < playersData.length; i++) {
            playersData[i].write(out);
        }
        for (int i = 0; i < toolsData.length; i++) {
            toolsData[i].writeState(out);
        }
        for (int i = 0; i < trainings.length; i++) {
            trainings[i].writeState(out);
        }
        for (int i = 0; i < buildings.length; i++) {
            buildings[i].writeState(out);
        }
        for (int i = 0; i < fanBonuses.length; i++) {
            fanBonuses[i].writeState(out);
        }
        saveStep = 3;
        BoardLayout.getInstance().writeState(out);
        GameCamera.writeState(out);
        saveStep = 4;
        writeRecord(1 + saveSlot, out.toByteArray());
        saveStep = 5;
        currentState.values[6 + saveSlot] = runState.clock[1] * 100 * 100 + runState.clock[2] * 100 + runState.clock[3];
        currentState.logs[4 + saveSlot] = String.valueOf(runState.funds[0]);
        currentState.logs[2 + saveSlot] = runState.defaultNames[0];
        save();
        saveStep = 6;
    }

    /** Loads the club of save slot {@code slot} (continue): the reverse of saveGame. */
    public void loadGame(int slot) throws Exception {
        byte[] bytes = readRecord(1 + slot);
        ByteArrayInputStream in = new ByteArrayInputStream(bytes);
        RunRecord record = new RunRecord();
        readInts(in, record.clock);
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
        for (int i = 0; i < tools.length; i++) {
            tools[i].read(in);
        }
        for (int i = 0; i < teams.length; i++) {
            teams[i].read(in);
        }
        for (int i = 0; i < cards.length; i++) {
            cards[i].read(in);
        }
        for (int i = 0; i < itemsData.length; i++) {
            itemsData[i].read(in);
        }
        for (int i = 0; i < roomsData.length; i++) {
            roomsData[i].read(in);
        }
        for (int i = 0; i < playersData.length; i++) {
            playersData[i].read(in);
        }
        for (int i = 0; i < toolsData.length; i++) {
            toolsData[i].readState(in);
        }
        for (int i = 0; i < trainings.length; i++) {
            trainings[i].readState(in);
        }
        for (int i = 0; i < buildings.length; i++) {
            buildings[i].readState(in);
        }
        for (int i = 0; i < fanBonuses.length; i++) {
            fanBonuses[i].readState(in);
        }
        camera = GameCamera.getInstance();
        if (shopStore == null) {
            shopStore = new GameForm();
        }
        BoardLayout.getInstance().readState(in);
        GameCamera.readState(in);
    }

    // ------------------------------------------------------------------------------------------------------------
    // Depth-sorted draw queue and effects

    /** Queued records: {kind, id, depth, a, b, frame, x, y, extra}. */
    private final Vector records = new Vector();

    /**
     * Queues one draw record. Kind 5 draws main map chip image {@code a} of cardSheet by its base; kind 6 and the
     * other kinds draw sheet sprite {@code b} with image {@code a} of iconSheet at animation frame {@code frame}.
     */
    public void addRecord(int kind, int id, int depth, int a, int b, int frame, int x, int y, int extra) {
        int[] r = {kind, id, depth, a, b, frame, x, y, extra};
        int i = records.size();
        while (i > 0 && ((int[]) records.elementAt(i - 1))[2] > depth) {
            i--;
        }
        records.insertElementAt(r, i);
    }

    public void clearQueue() {
        records.removeAllElements();
    }

    /** Starts a frame of the draw queue. */
    public void prepareDraw() {
        clearQueue();
    }

    private void drawRecord(Graphics g, int[] r) {
        int kind = r[0];
        if (kind == 5) {
            ImageBuffer img = cardSheet.images[r[3]];
            g.drawImage(img, r[6], r[7] + 29 - img.getHeight());
        } else {
            drawPanelFrames(g, r[6], r[7], iconSheet.sprites[r[4]], iconSheet.images[r[3]], r[5]);
        }
    }

    /** Draws the queued map chips (kinds 4 to 6) in depth order. */
    public void drawMap(Graphics g) {
        for (int i = 0; i < records.size(); i++) {
            int[] r = (int[]) records.elementAt(i);
            if (r[0] >= 4 && r[0] <= 6) {
                drawRecord(g, r);
            }
        }
    }

    /** Draws the other queued records in depth order, then the effects, and empties the queue. */
    public void flushSprites(Graphics g) {
        for (int i = 0; i < records.size(); i++) {
            int[] r = (int[]) records.elementAt(i);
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
    public void queueFourEffect(int unit, int amount) {
        addEffect(3, 0, 0, unit, amount);
    }

    /** A condition change {@code kind} shown on unit {@code unit}. */
    public void queueBounceEffect(int kind, int unit) {
        addEffect(4, 0, 0, kind, unit);
    }

    /** The money {@code score} rising from a plot. */
    public void queueFadeEffect(int x, int y, int score) {
        addEffect(5, x, y, score, 0);
    }

    /** Resource {@code a} gained by {@code b} at a plot. */
    public void queueHorizontalEffect(int x, int y, int a, int b) {
        addEffect(6, x, y, a, b);
    }

    private void drawEffects(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            int[] e = (int[]) effects.elementAt(i);
            int rise = EFFECT_TICKS - e[EFFECT_TIMER];
            switch (e[EFFECT_KIND]) {
                case 5:
                    drawNumberAligned(g, 78, e[3], e[1], e[2] - 20 - rise, 2);
                    break;
                case 6:
                    drawNumberAligned(g, 78, e[4], e[1], e[2] - 20 - rise, 2);
                    break;
                case 3:
                case 4:
                    break;
                default:
                    drawPanelFrames(g, e[1], e[2] - rise, iconSheet.sprites[60], iconSheet.images[70], e[EFFECT_KIND]);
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

    /** Draws a row of sprites: {@code count} frames of {@code clip} starting at {@code frame}. */
    public static void drawScaledRow(Graphics g, int x, int y, ClipStack clip, ImageBuffer[] images, int image,
                                     int frame, int count) {
        for (int i = 0; i < count; i++) {
            clip.draw(g, x, y, images[image], frame + i);
        }
    }

    /**
     * Scroll bar of a list at (x, y), {@code h} high: {@code max} is the last scroll position and {@code visible}
     * the rows in view.
     */
    public static void drawScrollBar(Graphics g, int x, int y, int h, int max, int visible) {
        g.setColor(Graphics.rgb(37, 35, 54));
        g.fillRect(x, y, 4, h);
        if (max <= 0) {
            return;
        }
        int knob = max(8, h * visible / (max + visible));
        int pos = getInstance().listState.scroll;
        int top = y + (h - knob) * clamp(pos, 0, max) / max;
        g.setColor(Graphics.rgb(255, 255, 255));
        g.fillRect(x, top, 4, knob);
    }

    /** Scroll bar of the formation lists at the right edge, from y down {@code rows} rows of 18 pixels. */
    public static void drawScrollBar(Graphics g, int y, int rows) {
        drawScrollBar(g, 227, y, rows * 18, rows, 1);
    }

    /** Window with title {@code text}, {@code w} x {@code h} centred on the 240 x 240 layout. */
    public void drawMessageBox(Graphics g, int w, int h, int dy, String text, int textDy) {
        int x = (240 - w) / 2;
        int y = (240 - h) / 2 + dy;
        drawFrame(g, x, y, x + w, y + h);
        g.setColor(Graphics.rgb(37, 35, 54));
        g.drawString(text, 120, y + 8 + textDy, 2);
    }

    /** Framed panel from (x1, y1) to (x2, y2). */
    public void drawFrame(Graphics g, int x1, int y1, int x2, int y2) {
        g.setColor(Graphics.rgb(37, 35, 54));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
        g.setColor(Graphics.rgb(255, 250, 230));
        g.fillRect(x1 + 2, y1 + 2, x2 - x1 - 4, y2 - y1 - 4);
    }

    /** Title bar {@code w} wide with the text centred, above a panel whose top is {@code y}. */
    public void drawCenteredMessage(Graphics g, int w, int y, String text) {
        int x = (240 - w) / 2;
        g.setColor(Graphics.rgb(37, 35, 54));
        g.fillRect(x, 240 - y - 20, w, 18);
        g.setColor(Graphics.rgb(255, 255, 255));
        g.drawString(text, 120, 240 - y - 18, 2);
    }

    /** Menu background from the top down to y. */
    public void drawBackground(Graphics g, int y) {
        g.setColor(Graphics.rgb(255, 250, 230));
        g.fillRect(0, 0, 240, y);
    }

    private static final int DIGIT_WIDTH = 7;

    private int numberWidth(String digits) {
        return digits.length() * DIGIT_WIDTH;
    }

    private void drawDigitString(Graphics g, int style, String digits, int x, int y, int align) {
        int w = numberWidth(digits);
        if (align == 4) {
            x -= w;
        } else if (align == 2) {
            x -= w / 2;
        }
        ClipStack font = iconSheet.sprites[style];
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            int frame = c == '-' ? 10 : (c == ',' ? 11 : c - '0');
            font.draw(g, x + i * DIGIT_WIDTH, y, iconSheet.images, frame);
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
        while (digits.length() < pad) {
            digits = "0" + digits;
        }
        drawDigitString(g, style, (v < 0 ? "-" : "") + digits, x, y, align);
    }

    /** {@code pre}, the number and {@code post} in the header. */
    public void drawNumberText(Graphics g, int style, String pre, int v, String post, int x, int y, int align) {
        drawNumberAligned(g, style, v, x, y, align);
        if (pre.length() > 0 || post.length() > 0) {
            g.drawString(pre + post, x, y, align);
        }
    }

    /** Number with a leading + or - sign ({@code plusZero}: a 0 also gets +). */
    public void drawSignedNumber(Graphics g, int style, int v, int x, int y, int align, boolean plusZero) {
        String sign = v < 0 ? "-" : (v > 0 || plusZero ? "+" : "");
        drawDigitString(g, style, sign + Math.abs(v), x, y, align);
    }

    /** Number of four digits or more as thousands ("1k"). */
    public void drawValue(Graphics g, int v, int x, int y) {
        drawDigitString(g, 78, String.valueOf(v / 1000), x, y, 1);
    }

    /** Number in the dollar layout (one decimal place moved). */
    public void drawPoints(Graphics g, long v, int x, int y, int align) {
        drawDigitString(g, 78, String.valueOf(v / 10), x, y, align == -1 ? 4 : 1);
    }

    /** Prize money in units of 10,000 yen, right-aligned. */
    public void drawMoney(Graphics g, int v) {
        drawNumberWithAlign(g, 35, v, 172, 83, 0, 4);
    }

    /** Message bubble at (x, y). */
    public void drawMessage(Graphics g, String text, int x, int y) {
        g.setColor(Graphics.rgb(255, 255, 255));
        g.fillRect(x, y, 240 - 2 * x, 18);
        g.setColor(Graphics.rgb(37, 35, 54));
        g.drawString(text, x + 4, y + 2, 1);
    }

    /** The popups of the main map, stacked upwards from {@code y}. */
    public void drawMenu(Graphics g, int y) {
        for (int i = 0; i < popups.size(); i++) {
            String text = (String) ((Object[]) popups.elementAt(i))[0];
            drawMessage(g, text, 8, y - 20 * (i + 1));
        }
    }

    /** x range {left, right} of choice {@code j} of a row of choices starting at {@code left}. */
    public int[] layoutChoice(int left, int width, int j) {
        return new int[]{left + j * width, left + (j + 1) * width};
    }
}

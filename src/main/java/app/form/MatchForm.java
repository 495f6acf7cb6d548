package app.form;

import java.io.IOException;

import app.formation.BattleManager;
import app.formation.BoardLayout;
import app.formation.GameCamera;
import app.formation.StageMap;
import app.formation.UnitAi;
import app.model.Facility;
import game.GameController;
import kairo.android.scene.SceneManager;
import kairo.android.ui.Graphics;

/**
 * The match form (game.matchForm, scene type 2): the pitch on which a match is played and watched. SubForm 79
 * opens it after the head-to-head. It loads the pitch, sets the two teams of BoardLayout's battle up and runs
 * the match through BattleManager, the two UnitAi groups and the ball once a frame; the menu soft key opens the
 * in-match menu (SubForm 4). At kick-off and at half time BoardLayout's formation panel comes up over the pitch;
 * its kick-off button sets the club's side up with its squad, formation and tactic (at half time with the ends
 * changed) and play starts. When the second half ends BattleManager sets state 2: the round is settled and the
 * result shown (SubForm 37); when the result closes the league or cup moves on, a title is celebrated (SubForm 38)
 * and the form closes, so the club screen under it comes back. It also holds the gate of the match.
 */
public final class MatchForm extends BaseForm {

    /** 1: the match clock stands still (developer tool). */
    public static int timeStop;
    /** 1: the match runs unpaced while key 5 is held (developer tool). */
    public static int speedUp;
    /** The two teams (indices into game.teams) of the match: the club's side first. */
    public static int homeTeam;
    public static int awayTeam;
    /** The states a test match can start in (the developer tool cycles through them). */
    public static int[] testStates = {9, 10, 14};
    /** The state the match form starts in. */
    public static int currentState;
    /**
     * Test switches of the match engine; nothing in the game sets them. modeA or modeB 1: play starts without a
     * kick-off; modeA 1 also stops the match clock.
     */
    public static int modeA;
    public static int modeB;
    /** 1: the d-pad moves the club's first player (GameCamera); 2: attackers push on further (Unit). */
    public static int mode;
    /** 1: the minimap also shows the groups' blocks. */
    public static int showDebug;
    /** Frame speeds (FrameLimiter.setSpeed): [0] while speeding up, unpaced; [1] the normal speed. */
    public static int[] presets = {Integer.MAX_VALUE - 1, 0};
    /** The band the duel close-up darkens (BattleManager phase 10): the whole layout. */
    public static int panelY;
    public static int panelHeight = SceneManager.SIZE;
    /** Top of the formation panel when it is drawn over the match (BoardLayout.drawFormation), under the header. */
    public static int panelTop = GameForm.headerHeight;

    /** Key 5 (InputState key bit 5). */
    private static final int SPEED_KEY = 0x20;

    public BoardLayout boardLayout;
    /**
     * The state of the form: 1 while the match is played, 2 once it is over and 6 at half time (both from
     * BattleManager); any other is the kick-off, the formation panel opening in that BoardLayout mode.
     */
    public int screen;
    /** The frame speed the match runs at; every kick-off sets it back to presets[1]. */
    public int timing;
    /** The attack type (UnitAi.testDistances index) of the club's side. */
    public int offenceType;
    /** Spectators each side brought (the club's side first). */
    public int[] values = new int[2];
    /** [0] the attendance of the match. */
    public int[] income = new int[1];

    /** The round of the finished match is settled and its result shown. */
    private boolean settled;

    public MatchForm() {
        super(2);
    }

    /**
     * The draw of a match on the 0..1000 scale of a team rating (BoardLayout.rewardFor makes the fair ticket price
     * of it): the club's rating, or with the opponent the mean of the two sides' ratings.
     */
    public int currentPrice(boolean withOpponent) {
        GameController controller = GameController.getInstance();
        BattleManager battle = BoardLayout.getInstance().battle;
        int rating = controller.teams[battle.selectedUnits[0]].score;
        if (withOpponent) {
            // Integer mean that truncates: ratings 701 and 500 give 600.
            rating = (rating + controller.teams[battle.selectedUnits[1]].score) / 2;
        }
        // Keeps the result inside the 0..1000 scale that BoardLayout.rewardFor expects, whatever a
        // team's score holds.
        return GameController.clamp(rating, 0, 1000);
    }

    /** The takings of the match in 万円: the attendance times the ticket price (円). */
    public int getAmount() {
        // The product goes through long because attendance times price can pass the int range. For
        // example, 12000 spectators at 2500円 make 30,000,000円, which is 3000 万円. Any remainder
        // under 万円 is dropped.
        return (int) ((long) this.income[0] * BoardLayout.getInstance().ticketPrice / 10000L);
    }

    public void setMode(int state) {
        this.screen = state;
        if (state != 1 && state != 2) {
            // The panel: kick-off opens it in currentState (0, its menu, or a developer tool's testStates), half
            // time at its menu.
            this.boardLayout.listFormations();
            this.boardLayout.setState(state == 6 ? 0 : state, true);
            this.boardLayout.layoutSlots(true);
        }
    }

    /** After StageMap.setupStageData: lays the loaded pitch out for the camera. */
    public void loadField() {
        GameCamera.recomputeLayout();
        this.game.pitchMap.layoutTiles();
    }

    /**
     * Sets the match between homeTeam and awayTeam up and kicks off. Each side brings its rating in spectators,
     * scaled by the ticket price against the fair price (BoardLayout.scaleFactor).
     */
    public void start() {
        BattleManager battle = this.boardLayout.battle;
        battle.setSelection(homeTeam, awayTeam, battle.activeSide);
        // The attack type comes from the team's count field; each kick-off writes the chosen type
        // back there.
        this.offenceType = this.game.teams[homeTeam].count;
        battle.reset();
        battle.setupUnits(true);
        this.game.camera.setMode(2);
        // One scale serves both sides. It is taken from the mean of the two ratings, against the
        // ticket price of BoardLayout.
        float scale = this.boardLayout.scaleFactor(this.currentPrice(true));
        for (int i = 0; i < this.values.length; i++) {
            // Truncated per side: a rating of 800 at scale 0.5 brings 400 spectators.
            this.values[i] = (int) (this.game.teams[battle.selectedUnits[i]].score * scale);
        }
        this.income[0] = this.values[0] + this.values[1];
        // Clears the guard so that the next end of a match is settled again.
        this.settled = false;
    }

    @Override
    public boolean initialize() throws IOException {
        // The developer tool sets a test match up itself before the first frame and gives the form its game.
        boolean prepared = this.game != null;
        super.initialize();
        // The normal speed is whatever the frame limiter runs at after the base set-up. timing
        // starts at that speed, and presets[1] keeps it for later kick-offs.
        presets[1] = this.frameLimiter.getSpeed();
        this.timing = presets[1];
        if (!prepared) {
            // Must be set before setMode, which works on boardLayout's panel.
            this.boardLayout = BoardLayout.getInstance();
            homeTeam = this.boardLayout.battle.selectedUnits[0];
            awayTeam = this.boardLayout.battle.selectedUnits[1];
            this.setMode(currentState);
            // Stadium 0 is the ground of every match: no team, league or cup names another (the rest are the
            // developer tool's).
            StageMap.setupStageData(0, this.game.stadiums[0].text);
            this.loadField();
            this.start();
        }
        return true;
    }

    @Override
    public boolean update() throws IOException, InterruptedException {
        super.update();
        // finish runs on every frame of state 2. Its first call settles the round and its second
        // call closes the form.
        if (this.screen == 2) {
            return this.finish();
        }
        if (this.screen != 1) {
            // Play waits for the panel's kick-off; the club's side then takes the formation and tactic chosen there.
            if (this.boardLayout.handleInput(true)) {
                this.game.teams[homeTeam].grade = this.boardLayout.currentIndex;
                this.game.teams[homeTeam].count = this.offenceType = this.boardLayout.kindIndex;
                // The units are rebuilt before play resumes, so they take the new formation and
                // tactic.
                this.boardLayout.battle.setupUnits(true);
                this.setMode(1);
            }
            return true;
        }
        if (GameController.isSoftKeyPressed(4)) {
            // The in-match menu is a sub-menu: it stays at the top-left corner over a type 2 scene.
            return canEnter(new SubForm(4, 0, 0));
        }
        // Set on every frame, so releasing key 5 brings the normal pace back at once.
        this.frameLimiter.setSpeed(speedUp == 1 && this.input.isHeld(SPEED_KEY) ? presets[0] : this.timing);
        UnitAi[] groups = this.boardLayout.groups;
        for (int i = 0; i < groups.length; i++) {
            for (int j = 0; j < groups[i].units.length; j++) {
                // Every unit of both sides ticks before the ball, the AI and the battle run.
                groups[i].units[j].updateTick();
            }
        }
        // The ball flies only in open play: out of play or in the net it would call its restart or goal again
        // every frame; restarts and kick-offs put it back in play.
        if (this.boardLayout.battle.phase == 0) {
            this.boardLayout.ball.update();
        }
        // The AI decides before the battle state steps on.
        this.boardLayout.battle.updateAi();
        this.boardLayout.battle.update();
        this.game.camera.update();
        return true;
    }

    /**
     * The match is over. First the round is settled (rating, attendance, players' goals), the takings are booked as
     * match income and the result is shown; once the result has closed, the league round or cup tie is counted, the
     * weeks to the next match start again, the club screen's camera comes back and the form closes.
     */
    private boolean finish() {
        BoardLayout board = this.boardLayout;
        // The guard keeps the round from being settled twice and the takings from being earned
        // twice. The second call, made after SubForm 37 closes, skips this block.
        if (!this.settled) {
            this.settled = true;
            board.settleRound();
            app.model.Upgrade.checkTriggers();
            this.game.earn(this.getAmount(), 0);
            this.game.earn(Facility.incomePerMatch(), 2);
            return canEnter(new SubForm(37));
        }
        // Read before advance moves the competition on. A draw does not count as a win.
        boolean won = board.battle.scores[0] > board.battle.scores[1];
        // next and prize are taken before advance or advanceSequence changes the state and the
        // indices. The title check then compares this value with the state after the advance.
        int next = board.getNextState();
        // The winner's prize of the league or the cup (shown on its entry screen), paid when this match wins it.
        int prize = next == 0 ? this.game.leagues[board.leagueIndex].minHits
                : next == 1 ? this.game.questMatches[board.cupIndex].minScore : 0;
        board.cursorIndex = 0;
        // The club screen's camera is restored before the form closes.
        GameCamera.restoreCamera();
        this.game.camera.setMode(0);
        closeForm();
        if (next == 0) {
            board.advance();
        } else if (next == 1) {
            board.advanceSequence();
        }
        // A title: first place at the end of the league, or the last tie of the cup won.
        if (next != 2 && board.getNextState() == 2 && (next == 0 ? board.findMatchingSlot(0)[7] == 1 : won)) {
            // The form is closed and released by now (its game reference is gone).
            GameController.getInstance().earn(prize, 0);
            GameController.queueForm(new SubForm(38));
        }
        return true;
    }

    @Override
    public void draw(Graphics g) {
        super.draw(g);
        UnitAi[] groups = this.boardLayout.groups;
        this.game.beginSprites();
        this.game.pitchMap.render(false);
        for (int i = 0; i < groups.length; i++) {
            for (int j = 0; j < groups[i].units.length; j++) {
                groups[i].units[j].submitSprites(j);
            }
        }
        this.boardLayout.ball.draw();
        this.game.drawMap(g);
        this.game.flushSprites(g);
        this.game.pitchMap.draw(g);
        BattleManager battle = this.boardLayout.battle;
        battle.render(g);
        // The header: each side's label and goals (the club's side left) around the minute of the match.
        BattleManager.drawHeader(g, 2, 1, 120);
        g.setColor(Graphics.rgb(255, 255, 255));
        g.drawString(this.game.teams[battle.selectedUnits[0]].getLabel(), 14, 5, Graphics.LEFT);
        g.drawString(this.game.teams[battle.selectedUnits[1]].getLabel(), 226, 5, Graphics.RIGHT);
        this.game.drawNumberAligned(g, 30, battle.scores[0], 96, 5, 4);
        // progress counts 60 per shown minute, and the second half adds 45. For example, progress
        // 1800 shows 30, or 75 once the ends have changed.
        this.game.drawNumberAligned(g, 35, (battle.swapped ? 45 : 0) + (int) battle.progress / 60, 120, 6, 2);
        this.game.drawNumberAligned(g, 30, battle.scores[1], 144, 5, 1);
        // The formation panel covers the pitch at kick-off and at half time only.
        if (this.screen != 1 && this.screen != 2) {
            this.boardLayout.drawMenu(g, true);
            this.boardLayout.drawFormation(g, true);
        }
    }

    @Override
    public boolean release() {
        // Without a game the form counts as not set up (the developer tool tests matchForm.game).
        this.game = null;
        this.boardLayout = null;
        return true;
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}

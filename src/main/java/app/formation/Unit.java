/*
 * Runs one player unit on the pitch: movement, AI decisions, queued timed actions and sprite
 * layout. Each tick, updateTick either drains the action queue through runQueue or, when the queue
 * is empty, picks a behaviour state from flags and the battle phase and runs that branch. A branch
 * may steer the unit, plan a ball shot through world.ball, or queue steps that later ticks play
 * out. Queued steps are int arrays whose first element is an opcode, built by helpers such as
 * queueMode, queueWait and queueClearFlags. Drawing is a separate pass: submitSprites adds
 * records, prepareSprite and tileSpriteIndex fill spriteOffsets, and draw renders them. Many
 * scratch fields are static and shared by every Unit, so their values only hold during one call.
 */
package app.formation;

import app.model.Player;
import app.form.GameForm;
import game.GameController;
import java.util.Vector;
import kairo.android.engine.math.Vector3;
import kairo.android.ui.Graphics;
import kairo.android.ui.InputState;
import kairo.android.util.BitFlags;

/**
 * Static fields hold singletons, tuning tables and scratch buffers shared by all units. Instance
 * fields hold per-unit position, animation, queue and attribute state. Most instance arrays and
 * vectors are created by init, not by the constructor, so init must run before updateTick or
 * submitSprites.
 */
public class Unit {

	/**
	 * Both singletons are refetched by the constructor and by init, so the last call wins for
	 * every unit.
	 */
	public static GameController game;
	public static InputState uiManager;
	/**
	 * Option scores for chooseAction; each is reset or overwritten at the start of every call, so
	 * no value carries over between units.
	 */
	private static float advanceScore;
	private static float retreatScore;
	private static float defendScore;
	private static float bestScore;
	private static int bestIndex;
	/**
	 * Created lazily on the first updateTick, sized from that unit's samplePercents (5 rows), then
	 * reused by every unit.
	 */
	private static Vector3[] pathBuffer;
	/**
	 * Set by init; tileSpriteIndex also fetches it when still null, because drawing can run before
	 * any init.
	 */
	public static BoardLayout world;
	public static final String[] EMPTY_STRINGS = new String[0];
	// sprite base index for each action
	public static final int[] SPRITE_BASES = new int[] { 52, 24, 20, 4, 36, 32, 40, 44, 8, 12, 28, 16, 0, 48, 56, 80, 81 };
	// Sprite viewer (DebugScreen) tables: the effect choices (none, or pack3Textures sprite 6, the one it
	// draws) and labels derived from what each entry indexes (the action's sprite base, the effect sprite).
	public static final int[] effects = new int[] { -1, 6 };
	/**
	 * Labels built in the static block below: each entry is the decimal text of the matching
	 * value, for example "52" for the first sprite base.
	 */
	public static final String[] typeNames = new String[SPRITE_BASES.length];
	public static final String[] effectNames = new String[effects.length];
	static {
		for (int i = 0; i < typeNames.length; i++) {
			typeNames[i] = "" + SPRITE_BASES[i];
		}
		for (int i = 0; i < effectNames.length; i++) {
			// A negative effect index (no effect) is shown as "-".
			effectNames[i] = effects[i] < 0 ? "-" : "" + effects[i];
		}
	}
	/**
	 * Ticks per walk frame. The walk cycle has 4 frames, so it repeats every 16 ticks: frame =
	 * tick % 16 / 4, for example tick 9 gives frame 2.
	 */
	public static int SPEED_STEP = 4;
	/**
	 * Frame thresholds for action 1: ticks 0 to 1 give frame 0, 2 to 5 frame 1, 6 to 8 frame 2,
	 * and the cycle length is the last value, 9. planDefence also waits this many ticks.
	 */
	public static int[] lobCycle = new int[] { 2, 6, 9 };

	/**
	 * The first value is how many ticks the dash jump (opcode 9) moves at full speed; the last is
	 * when it ends. The catch test also requires framesUntilGround below 22 * 5 / 10 = 11.
	 */
	public static int[] dashDistances = new int[] { 22, 32 };

	/**
	 * Opcode 10 moves the unit during ticks 0 to 5 and ends at tick 12; action 5 shows frame 0
	 * before tick 6 and frame 1 after.
	 */
	public static int[] spikeCycle = new int[] { 6, 12 };

	/**
	 * Kick jump length in ticks. kickRange / 2 = 7 is the tick count handed to linearStep and
	 * secondDifference, and kickCycle[1] / 2 is used in ball path lookups.
	 */
	public static int kickRange = 14;
	public static int[] kickCycle = new int[] { 6, kickRange };
	public static int pushRange = 16;
	public static int[] pushCycle = new int[] { 6, pushRange };

	/**
	 * Since no tick is below 0 and every tick % 5 is below 5, action 4's timed frame is always 1.
	 * aiMode 8 waits 5 ticks in mode 4.
	 */
	public static int[] diveCycle = new int[] { 0, 5 };

	/**
	 * Period of the idle bob (opcode 14) and of actions 3 and 16: frame 0 for ticks below 12 of
	 * each 22-tick cycle, frame 1 for the rest.
	 */
	public static int[] bounceCycle = new int[] { 12, 22 };

	/**
	 * Base wait for queueRetreat2, which waits applyMultiplier(this, 61, 9) ticks.
	 */
	public static int holdFrames = 60;

	public static int[] chipCycle = new int[] { 4, 6 };

	public static int[] headerCycle = new int[] { 6, 8 };

	/**
	 * Four 4-tick frames for action 9, repeating every 16 ticks.
	 */
	public static int[] hopCycle = new int[] { 4, 8, 12, 16 };

	/**
	 * Extra body offset per action, indexed by action number; every entry is currently zero.
	 */
	public static int[][] actionOffsets = new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
			{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
	/**
	 * Head offsets indexed as [action][facing][frame] giving {dx, dy}. Each action row has as many
	 * frames as its animation cycle: 3 for action 1 (lobCycle), 4 for action 9 (hopCycle), 1 for
	 * actions 8, 11, 12 and 13.
	 */
	public static int[][][][] actionFrames = new int[][][][] {
			{ { { 0, -6 }, { 0, -5 }, { 0, -6 }, { 0, -5 } }, { { 0, -6 }, { 0, -5 }, { 0, -6 }, { 0, -5 } },
					{ { 0, -6 }, { 0, -5 }, { 0, -6 }, { 0, -5 } }, { { 0, -6 }, { 0, -5 }, { 0, -6 }, { 0, -5 } } },
			{ { { -1, -5 }, { 1, -4 }, { 0, -6 } }, { { 0, -5 }, { 1, -4 }, { 0, -6 } }, { { 0, -5 }, { -1, -4 }, { 0, -6 } },
					{ { 1, -5 }, { -1, -4 }, { 0, -6 } } },
			{ { { 0, -6 }, { 2, -7 } }, { { 1, -6 }, { 1, -6 } }, { { 0, -6 }, { -1, -6 } }, { { 0, -6 }, { -2, -7 } } },
			{ { { 0, -6 }, { 0, -6 } }, { { 0, -6 }, { 0, -6 } }, { { 0, -6 }, { 0, -6 } }, { { -1, -6 }, { 0, -6 } } },
			{ { { 1, -6 }, { 2, -6 } }, { { 0, -6 }, { 3, -6 } }, { { 0, -6 }, { -2, -6 } }, { { 0, -6 }, { -1, -6 } } },
			{ { { -1, -3 }, { -1, -1 } }, { { 0, -3 }, { 0, -1 } }, { { 0, -3 }, { 0, -1 } }, { { 1, -3 }, { 1, -1 } } },
			{ { { 0, -5 }, { 0, -6 } }, { { 0, -5 }, { 0, -6 } }, { { 0, -5 }, { 0, -6 } }, { { 0, -5 }, { 0, -6 } } },
			{ { { -1, -6 }, { 0, -6 } }, { { -2, -6 }, { 0, -6 } }, { { 2, -6 }, { 0, -6 } }, { { 2, -6 }, { 0, -6 } } },
			{ { { 0, -5 } }, { { 0, -5 } }, { { 0, -5 } }, { { 0, -5 } } },
			{ { { 0, -6 }, { 1, -6 }, { 0, -6 }, { 0, -6 } }, { { 0, -6 }, { 1, -6 }, { 0, -6 }, { 1, -5 } },
					{ { 0, -6 }, { -1, -6 }, { 0, -6 }, { -1, -5 } }, { { 0, -6 }, { -1, -6 }, { 0, -6 }, { 0, -6 } } },
			{ { { 0, -6 }, { 0, -7 }, { 0, -6 }, { 0, -7 } }, { { 0, -6 }, { 0, -7 }, { 0, -6 }, { 0, -7 } },
					{ { 0, -6 }, { 0, -7 }, { 0, -6 }, { 0, -7 } }, { { 0, -6 }, { 0, -7 }, { 0, -6 }, { 0, -7 } } },
			{ { { 5, -2 } }, { { 6, -2 } }, { { -6, -2 } }, { { -5, -2 } } },
			{ { { 2, -2 } }, { { 4, 1 } }, { { -4, 1 } }, { { -3, -2 } } },
			{ { { -1, -6 } }, { { -1, -6 } }, { { 1, -6 } }, { { 1, -6 } } },
			{ { { 0, -6 }, { 0, -6 } }, { { 4, 1 }, { 4, -1 } }, { { -1, -6 }, { -1, -6 } }, { { -2, -5 }, { -1, -5 } } },
			{ { { 1, -6 }, { 1, -6 } }, { { 1, -6 }, { 1, -6 } }, { { 1, -6 }, { 1, -6 } }, { { 1, -6 }, { 1, -6 } } },
			{ { { 0, -6 }, { 0, -6 } }, { { 0, -6 }, { 0, -6 } }, { { 0, -6 }, { 0, -6 } }, { { -1, -6 }, { 0, -6 } } } };
	/**
	 * Post vectors for scoreTarget, relative to this unit.
	 */
	private static Vector3 scratchVectorA = new Vector3();
	private static Vector3 scratchVectorB = new Vector3();
	public static final int[] pivotRange = new int[] { 0, 6 };
	public static final String[] noNames = new String[0];
	/**
	 * Speech bubble offset from the unit's screen position, indexed by facing, used when
	 * chooseAction picks option 500.
	 */
	public static final int[][] bubbleOffsets = new int[][] { { 9, 6 }, { 9, 6 }, { -11, 5 }, { -11, 6 } };
	public static final int[][][] handOffsets = new int[][][] { { { 5, 15 }, { 10, 10 }, { -2, 15 }, { -2, 17 } },
			{ { 5, 15 }, { 6, 6 }, { -2, 15 }, { -7, 13 } } };
	/**
	 * Screen step direction used by steerTo to pick the facing quadrant.
	 */
	private static int[] stepTile = new int[2];
	/**
	 * World centre and screen position of a target tile, shared by chooseAction and updateTick.
	 */
	private static Vector3 tileCenter = new Vector3();
	private static int[] tileCenterScreen = new int[2];
	private static int[] spareTile = new int[2];
	/**
	 * Weights blending the previous position with the formation slot in aiMode 0. Both sum to 1;
	 * aiMode 0 updates them, and being static, the last values stay for every unit until changed.
	 */
	private static float blendA = 0.4F;
	private static float blendB = 0.6F;

	/**
	 * Multipliers chooseAction applies to each option family before comparing; all are reset at
	 * the start of each call.
	 */
	private static float tileWeight = 0.0F;
	private static float moveWeightA = 0.0F;
	private static float moveWeightB = 0.0F;
	private static float advanceWeight = 0.0F;
	private static float retreatMultiplier = 0.0F;
	private static float shotWeight = 0.0F;
	/**
	 * One score per neighbourOffsets entry; -1 marks a tile off the board.
	 */
	private static float[] tileScores = new float[9];
	/**
	 * Per-teammate pass scores, indexed by the teammate's index in its group. Column 0 is a pass
	 * to the teammate; column 1 is a pass to the tile the teammate is heading for.
	 */
	private static float[][] moveScores = new float[11][2];
	/**
	 * Set to 1 for a pass that is long (270 or more) or has an enemy in its path; chooseAction
	 * hands it to planShot as the last argument.
	 */
	private static int[][] moveFlags = new int[11][2];
	private static int[][] blockFlags = new int[11][2];
	public static Vector3 tempVector = new Vector3();
	private static Vector dirtyUnits = new Vector();
	/**
	 * Screen cells for the shadow and for the mode 5 effect drawn at launchPos in submitSprites.
	 */
	private static int[] shadowScreen = new int[2];
	private static int[] launchScreen = new int[2];
	/**
	 * relVec and offsetTile carry the screen-space direction in faceTarget and planDefence.
	 */
	private static Vector3 relVec = new Vector3();
	private static int[] offsetTile = new int[2];
	/**
	 * Scratch for the tackle test in aiMode 2.
	 */
	private static Vector3 enemyFacing = new Vector3();
	private static Vector3 toTarget = new Vector3();

	public int[] position;
	/**
	 * Bit flags read with BitFlags. For example bit 1 hides the unit from submitSprites, bit 2
	 * lets modeTick drive animation frames, and bit 8 is set for the dash jump and cleared when
	 * opcode 9 ends.
	 */
	public int stateFlags;
	/**
	 * Set through setRespawnTimer (opcode 2); reset and init zero both.
	 */
	public int stunTimer;
	public int pauseTimer;
	/**
	 * Written every tick the queue is empty; draw shows the energy bar when it is 1 or bit 4 is
	 * set.
	 */
	public int behaviorState;
	/**
	 * Drawn above the unit when GameForm.debugMode is 1.
	 */
	public int score;
	public int phase;
	/**
	 * Subtracted from this unit's tile score in the aiMode 2 tackle test.
	 */
	public int tileBias;
	/**
	 * A teammate's base pass score in chooseAction and aiMode 8.
	 */
	public int attackPower;
	/**
	 * Grows by one per idle tick while bit 4 is set; aiMode 4 shoots at 35, and scoreTarget maps 0
	 * to 10 ticks onto 0 to 100.
	 */
	public int holdTicks;
	/**
	 * Also grows while bit 4 is set; updateTick zeroes it whenever facing changes.
	 */
	public int actionCount;
	/**
	 * Counts consecutive ticks spent already inside the target area; moving away resets it.
	 */
	public int blockedTicks;
	/**
	 * Incremented when chooseAction picks a neighbour tile that the unit already overlaps; at 3
	 * (past midline) or 10, neighbour moves stop being chosen.
	 */
	public int nearMissCount;
	public float speedScale;
	public float jumpScale;
	public float reachScale;
	public float powerScale;
	public float staminaScale;
	public float accuracyScale;
	public float defenseScale;
	public float luckScale;
	public float moraleScale;
	public int level;
	public int experience;
	public int condition;
	public int fatigue;
	public int queueState;
	public float spin;
	public float gravity;
	public float airTime;
	public int streak;
	public float boost;
	public int combo;
	public float lean;
	public float sway;
	public int grade;
	/**
	 * Drained by tryAttack and by contact in aiMode 4, refilled by maxEnergy / 100 per idle tick
	 * up to Player.getAttrZ.
	 */
	public int energy;
	/**
	 * Last four screen facing quadrants from steerTo, newest first; facing only turns when all
	 * four agree.
	 */
	public int[] recentDirections;
	/**
	 * Index in this unit's group; AI loops skip it. Most loops start at 1, leaving index 0 out.
	 */
	public int unitIndex;
	/**
	 * 0 or 1. world.groups[lane] is this unit's group and world.groups[1 - lane] the opponents.
	 */
	public int lane;
	/**
	 * Team index into game.teams, or -1 when there is none.
	 */
	public int ownerIndex;
	/**
	 * Copied from players[playerId].valueScore at init. Zero selects aiMode 4, clamps the unit's
	 * position each tick and swaps the body image for a kit.
	 */
	public int controlled;
	public int actionTick;
	/**
	 * Screen quadrant 0 to 3, chosen by the sign of the screen step: +x,+y gives 0; +x otherwise
	 * 1; other x with y at or below 0 gives 2, else 3.
	 */
	public int facing;
	/**
	 * Current animation action, set by opcode 3 and passed to prepareSprite; opcode 3 also
	 * restarts modeTick.
	 */
	public int mode;
	public int modeTick;
	public int unitState;
	/**
	 * FIFO of int[] nodes; element 0 is the opcode and runQueue works on the head.
	 */
	public Vector actionQueue;
	public Vector3 worldPos;
	/**
	 * Copies only x and z of worldPos, so submitSprites projects the shadow without the jump
	 * height.
	 */
	public Vector3 lastPos;
	public Vector3 targetPos;
	public Vector3 previousPos;
	public Vector3 stepVector;
	public int[] tileBuffer;
	/**
	 * Five points as percents of the group's bounds, mapped to world in updateTick; sampleTiles
	 * holds their tiles, and row 4 picks the cost for aiMode 0 speed.
	 */
	public int[][] samplePercents;
	public int[][] sampleTiles;
	public int[] tile;
	public int[] targetTile;
	public int[] spriteOffsets = new int[11];
	public int[] screenPos = new int[2];
	/**
	 * Position before the last step; aiMode 4 restores it when the unit runs into the opposing
	 * selected unit.
	 */
	public Vector3 savedPos = new Vector3();
	public Vector3 workVector = new Vector3();
	/**
	 * Target for aiMode 11; in aiMode 12 it is added to the partner's offset.
	 */
	public Vector3 anchorOffset = new Vector3();
	/**
	 * Start point and per-tick velocity for the dash, kick and lunge opcodes, which compute
	 * position from launchPos and modeTick.
	 */
	public Vector3 launchPos = new Vector3();
	public Vector3 velocityVec = new Vector3();
	/**
	 * Last 15 steerTo directions (0 to 7), newest first; -1 marks a refused step. Starts as all
	 * zeros, read as direction 0.
	 */
	public int[] directionHistory = new int[15];
	/**
	 * Turn limits indexed by turn size in eighths (0 to 4). With defaultCosts a 180 degree turn
	 * (size 4, value 20) stays refused while any real direction remains among the 15 entries.
	 */
	private int[] zeroCosts = new int[] { 0, 0, 0, 0, 0 };
	private int[] defaultCosts = new int[] { 2, 10, 15, 20, 20 };
	/**
	 * 3x3 neighbourhood: index 4 is {0, 0} (stay), odd indices 1, 3, 5, 7 are orthogonal, the rest
	 * diagonal.
	 */
	final int[][] neighbourOffsets = new int[][] { { -1, 1 }, { 0, 1 }, { 1, 1 }, { -1, 0 }, { 0, 0 }, { 1, 0 }, { -1, -1 }, { 0, -1 },
			{ 1, -1 } };
	/**
	 * Draw shows the selection marker for side 1 when this unit's playerId matches the selected
	 * unit's, and for side 2 whenever an object is selected.
	 */
	public int side;
	public int playerId;
	public int maxHealth;
	// Match attributes written by Player.applyAttributes and read by Player's getAttr* helpers
	public float velocityX;
	public float velocityY;
	public float accelX;
	public float accelY;
	public float rangeP;
	public float rangeUA;
	public float rangeUB;
	public float rangeZA;
	public float rangeZB;
	public int tileX;
	public int tileY;
	public int homeTileX;
	public int homeTileY;
	public float rangeAP;
	public int percentAQ;
	public float rangeAT;
	public int baseCost;
	public float xLow;
	public float xHigh;
	public int rangeAE;
	// distance to the ball plus the pickup class, set while BattleManager picks who takes the ball
	public float sortKey;

	/**
	 * Sets only side and defaults; the arrays, vectors and queue stay null until init.
	 */
	public Unit(int side) {
		game = GameController.getInstance();
		uiManager = InputState.getInstance();

		this.side = side;
		playerId = 1;

		maxHealth = 100;
	}

	/**
	 * Shows a speech bubble at the midpoint of two units' screen positions, jittered by
	 * randomBelow(10) - 5 on each axis. For positions (100, 40) and (120, 60) the midpoint is
	 * (110, 50) before jitter; y is then raised by 5, or by 1 when below is true.
	 */
	public static void shareSpeech(Unit card1, Unit player, boolean below) {
		int x = (card1.position[0] + player.position[0]) / 2 + Geometry.randomBelow(10) - 5;
		int y = (card1.position[1] + player.position[1]) / 2 + Geometry.randomBelow(10) - 5;
		int yAdj = 5;
		if (below) {
			yAdj -= 4;
		}

		game.showSpeech(x, y + yAdj);
	}

	/**
	 * Sets facing toward a world point. The x/z difference is projected to screen and
	 * GameCamera.screenPoint subtracted, leaving a screen direction that maps to a quadrant;
	 * relVec.y is left as it was.
	 */
	private void faceTarget(Vector3 target) {
		relVec.x = target.x - worldPos.x;
		relVec.z = target.z - worldPos.z;
		GameCamera.worldToScreen(relVec, offsetTile);
		offsetTile[0] = offsetTile[0] - GameCamera.screenPoint[0];
		offsetTile[1] = offsetTile[1] - GameCamera.screenPoint[1];
		if (offsetTile[0] > 0) {
			if (offsetTile[1] > 0) {
				facing = 0;
			} else {
				facing = 1;
			}
		} else {
			if (offsetTile[1] > 0) {
				facing = 3;
			} else {
				facing = 2;
			}
		}
	}

	/**
	 * Rolls an attack from card on target. p is Player.baseCost scaled by card's multiplier 4 and
	 * then target's multiplier 6, and is compared with randomBelow(1000); bit 16 on card makes the
	 * hit certain. Damage is flagValue scaled by card's multiplier 3 and target's 5; energy is
	 * floored at 0 by atLeast. Returns whether it hit.
	 */
	public static boolean tryAttack(Unit card, Unit target) {
		boolean hit = false;
		boolean intercept = BitFlags.has(card.stateFlags, 16);
		float p = Player.applyMultiplier(target, Player.applyMultiplier(card, Player.baseCost, 4), 6);
		if ((Geometry.randomBelow(1000) < p) || intercept) {
			int dmg = (int) Player.applyMultiplier(target, (int) Player.applyMultiplier(card, Player.flagValue(card, intercept), 3), 5);
			target.energy = GameController.atLeast(target.energy - dmg, 0);
			if (intercept) {
				card.stateFlags = BitFlags.clear(card.stateFlags, 32);
			}

			hit = true;
		}

		return hit;
	}

	/**
	 * Scores every option and runs the best: neighbour tile i (0 to 8), pass to teammate i (100 +
	 * i), pass to teammate i's target tile (200 + i), 300 advance, 400 defend, 500 scoreTarget.
	 * Ties keep the earlier option, and when nothing scores above 0, index 0 (neighbour {-1, 1})
	 * is chosen.
	 */
	private void chooseAction() {
		boolean gamePastMidfield = world.groups[lane].isPastMidline();
		tileWeight = 1.0F;
		moveWeightA = 1.0F;
		advanceWeight = 0.65000004F;
		retreatMultiplier = 1.2F;
		shotWeight = 2.0F;
		int offset = Player.computeMix(this, gamePastMidfield ? 10 : 120);
		// Pass weights run from 0.4 at offset 0 to 1.0 at 100, while neighbour-tile weight runs
		// the other way, 1.0 to 0.4.
		moveWeightB = moveWeightA = Geometry.interpolate(offset, 0.0F, 100.0F, 0.4F, 1.0F, true);
		tileWeight = Geometry.interpolate(offset, 0.0F, 100.0F, 1.0F, 0.4F, true);
		retreatScore = 0.0F;
		// A unit that keeps failing to move stops choosing neighbour tiles: after 3 near misses
		// past midline, or 10 anywhere, which also drops passes into space.
		if (nearMissCount >= 3 && gamePastMidfield) {
			tileWeight = 0.0F;
		} else if (nearMissCount >= 10) {
			tileWeight = 0.0F;
			moveWeightB = 0.0F;
		}

		// Random noise width added to pass scores, 8 at offset 0 down to 2 at 100; scores get
		// randomBelow(base) - base / 2.
		int base = Geometry.interpolate(offset, 0, 100, 8, 2, true);

		// Advance scores 100 only beyond a z line: with mode 2, lane 0 must be at z at or below
		// -450 and lane 1 at or above 450; otherwise the lines are -300 and 600.
		advanceScore = 100.0F;
		if (game.matchForm.mode == 2) {
			if (lane == 0 && worldPos.z > -450.0F) {
				advanceScore = 0.0F;
			} else if (lane == 1 && worldPos.z < 450.0F) {
				advanceScore = 0.0F;
			}

		} else if (lane == 0 && worldPos.z > -300.0F) {
			advanceScore = 0.0F;
		} else if (lane == 1 && worldPos.z < 600.0F) {
			advanceScore = 0.0F;
		}

		// Defend only counts past midline and when the unit is in the outer quarters of the width
		// (x percent below 25 or above 75). It counts teammates on the other x side, or at x 0,
		// within 400 in z of their end line; 1 maps to 70 and 3 to 100.
		defendScore = 0.0F;
		if (gamePastMidfield) {
			int spreadPct = (int) Geometry.interpolate(worldPos.x, -450.0F, 450.0F, 0.0F, 100.0F, true);
			if (spreadPct < 25 || spreadPct > 75) {
				int count = 0;
				for (int i = 1; i < world.groups[lane].units.length; i++) {
					if (i == this.unitIndex) {
						continue;
					}

					Unit player = world.groups[lane].units[i];
					if (player.worldPos.x * worldPos.x > 0.0F) {
						continue;
					}

					float d;
					if (lane == 0) {
						float dz = player.worldPos.z - 900.0F;
						// The square root of dz * dz is just |dz|, the z distance to the line at
						// 900.
						d = (float) Math.sqrt((player.worldPos.z - 900.0F) * dz);
					} else {
						float dz = player.worldPos.z - -900.0F;
						d = (float) Math.sqrt((player.worldPos.z - -900.0F) * dz);
					}

					if (d < 400.0F) {
						count++;
					}

				}

				if (count > 0) {
					defendScore = Geometry.interpolate(count, 1, 3, 70, 100, true);
				}

			}
		}

		// Long passes (270 or more) keep 80 to 95 percent of their score depending on passSkill.
		float reliefPower = Geometry.interpolate(world.groups[lane].passSkill, 0, 100, 80, 95, true);
		float farPower = Geometry.interpolate(world.groups[lane].passSkill, 0, 100, 80, 95, true);
		// Off-board neighbours score -1, so after weighting they never beat the starting best of
		// 0.
		for (int i = 0; i < neighbourOffsets.length; i++) {
			if (tile[0] + neighbourOffsets[i][0] >= 0 && tile[0] + neighbourOffsets[i][0] < StageMap.boardWidth
					&& tile[1] + neighbourOffsets[i][1] >= 0 && tile[1] + neighbourOffsets[i][1] < StageMap.boardHeight) {
				tileScores[i] = world.groups[lane].scoreTile(this, tile[0] + neighbourOffsets[i][0], tile[1] + neighbourOffsets[i][1]);
				// On the anchor row, the forward step (index 1 for lane 0, index 7 for lane 1)
				// gets 20 percent more: 50 becomes 60.
				if ((tile[1] == world.groups[lane].anchorTiles[0][1])
						&& ((lane == 0 && i == 1) || (lane == 1 && i == 7))) {
					tileScores[i] = tileScores[i] * 120.0F / 100.0F;
				}

			} else {
				tileScores[i] = -1.0F;
			}

		}

		// Index 0 is not scored by the loops below, which start at 1.
		moveScores[0][0] = 0.0F;
		moveScores[0][1] = 0.0F;
		// Direct passes: a teammate closer than 100 scores 0. At 270 or more the pass is flagged
		// long and scaled by reliefPower. An enemy on the 12-wide screen segment cuts a short pass
		// to 70 percent. For example attackPower 60 with reliefPower 80 gives 48 before noise.
		for (int i = 1; i < world.groups[lane].units.length; i++) {
			if (i == this.unitIndex) {
				moveScores[i][0] = 0.0F;
				continue;
			}

			moveFlags[i][0] = 0;
			blockFlags[i][0] = 0;
			Unit player = world.groups[lane].units[i];

			int pts = player.attackPower;
			float d = (float) Math.sqrt((player.worldPos.x - worldPos.x) * (player.worldPos.x - worldPos.x)
					+ (player.worldPos.z - worldPos.z) * (player.worldPos.z - worldPos.z));
			if (d < 100.0F) {
				moveScores[i][0] = 0.0F;
				continue;
			}

			if (d >= 270.0F) {
				moveFlags[i][0] = 1;
				pts = (int) (pts * reliefPower / 100.0F);
			}

			boolean enemyInPath = false;
			for (int j = 0; j < world.groups[1 - lane].units.length; j++) {
				Unit enemy = world.groups[1 - lane].units[j];
				// An enemy on this unit's own tile is ignored, so it does not count as blocking
				// the pass.
				if ((tile[0] != enemy.tile[0] || tile[1] != enemy.tile[1])
						&& Geometry.isPointOnThickSegment(position, player.position, 12, enemy.position)) {
					enemyInPath = true;
					blockFlags[i][0] = 1;
					break;
				}

			}

			if (enemyInPath && (moveFlags[i][0] != 1)) {
				moveFlags[i][0] = 1;
				pts = pts * 70 / 100;
			}

			moveScores[i][0] = pts + Geometry.randomBelow(base) - base / 2;
		}

		// When every column 0 score is zero, index 0 (or 1 if this unit is index 0) gets 1 so a
		// pass can still beat the other options.
		boolean common = true;
		for (int i = 0; i < moveScores.length; i++) {
			if (moveScores[i][0] != 0.0F) {
				common = false;
				break;
			}

		}

		// nobody scored: fall back to the first teammate
		if (common) {
			for (int i = 0; i < moveScores.length; i++) {
				if (i == this.unitIndex) {
					continue;
				}

				moveScores[i][0] = 1.0F;
				break;
			}

		}

		// Passes into space: only when the unit is not on the first or last board column, the
		// teammate is level or ahead in z, and the teammate is not already on its target tile.
		for (int i = 1; i < world.groups[lane].units.length; i++) {
			moveScores[i][1] = 0.0F;

			if (i == this.unitIndex) {
				continue;
			}

			if (!((tile[0] != 0) && (tile[0] != StageMap.boardWidth - 1))) {
				moveScores[i][1] = 0.0F;
				continue;
			}

			Unit player = world.groups[lane].units[i];
			if ((lane == 0 && worldPos.z > player.worldPos.z)
					|| (lane == 1 && worldPos.z < player.worldPos.z)) {
				continue;
			}

			if ((player.tile[0] == player.targetTile[0]) && (player.tile[1] == player.targetTile[1])) {
				continue;
			}

			moveFlags[i][1] = 0;
			blockFlags[i][1] = 0;

			// findTargetTile writes into this unit's targetTile, which gives tileCenter and the
			// distance; the score itself uses player.targetTile.
			world.groups[lane].findTargetTile(player, targetTile);
			int pts = world.groups[player.lane].scoreTile(player, player.targetTile[0], player.targetTile[1]);
			GameCamera.cellToWorld(targetTile[0], targetTile[1], tileCenter);
			GameCamera.worldToScreen(tileCenter, tileCenterScreen);

			float dist = (float) Math.sqrt((tileCenter.x - worldPos.x) * (tileCenter.x - worldPos.x)
					+ (tileCenter.z - worldPos.z) * (tileCenter.z - worldPos.z));

			if (dist < 100.0F) {
				moveScores[i][1] = 0.0F;
				continue;
			}

			if (dist >= 270.0F) {
				moveFlags[i][1] = 1;
				pts = (int) (pts * farPower / 100.0F);
			}

			boolean enemyInPath = false;
			for (int j = 0; j < world.groups[1 - lane].units.length; j++) {
				Unit enemy = world.groups[1 - lane].units[j];
				if ((tile[0] != enemy.tile[0] || tile[1] != enemy.tile[1])
						&& Geometry.isPointOnThickSegment(position, tileCenterScreen, 12, enemy.position)) {
					enemyInPath = true;
					blockFlags[i][1] = 1;
					break;
				}

			}

			// Here an enemy in the path only sets the flag; the score keeps its value.
			if (enemyInPath) {
				moveFlags[i][1] = 1;
			}

			moveScores[i][1] = pts + Geometry.randomBelow(base) - base / 2;
		}

		bestScore = 0.0F;
		bestIndex = 0;
		// Weighting happens only now, after every raw score is known.
		for (int i = 0; i < tileScores.length; i++) {
			tileScores[i] *= tileWeight;
		}

		for (int i = 0; i < moveScores.length; i++) {
			moveScores[i][0] *= moveWeightA;
			moveScores[i][1] *= moveWeightB;
		}

		// 100 times 0.65 gives an advance score of 65 when allowed.
		advanceScore *= advanceWeight;
		// scoreTarget is only tried in tile columns 2 to 7 and rows 12 and up (lane 0) or 3 and
		// down (lane 1), then multiplied by 1.2.
		if (lane == 0) {
			if ((tile[0] >= 2) && (tile[0] <= 7) && (tile[1] >= 12)) {
				retreatScore = scoreTarget();
				retreatScore *= retreatMultiplier;
			}

		} else {
			if ((tile[0] >= 2) && (tile[0] <= 7) && (tile[1] <= 3)) {
				retreatScore = scoreTarget();
				retreatScore *= retreatMultiplier;
			}

		}

		for (int i = 0; i < tileScores.length; i++) {
			if (bestScore < tileScores[i]) {
				bestScore = tileScores[i];
				bestIndex = i;
			}

		}

		for (int i = 0; i < moveScores.length; i++) {
			if (bestScore < moveScores[i][0]) {
				bestScore = moveScores[i][0];
				bestIndex = i + 100;
			}

			if (bestScore < moveScores[i][1]) {
				bestScore = moveScores[i][1];
				bestIndex = i + 200;
			}

		}

		if (bestScore < advanceScore) {
			bestScore = advanceScore;
			bestIndex = 300;
		}

		if (bestScore < defendScore) {
			bestScore = defendScore;
			bestIndex = 400;
		}

		if (bestScore < retreatScore) {
			bestScore = retreatScore;
			bestIndex = 500;
		}

		// Any choice other than staying (index 4) clears the near-miss count.
		if (bestIndex != 4) {
			nearMissCount = 0;
		}

		// Odd indices step one tile width in world units from the current position (900 /
		// boardWidth in x, 1800 / boardHeight in z); 4 stays in place; diagonals go to the
		// neighbour cell's centre.
		if (bestIndex < 100) {
			int index = bestIndex % 100;

			if ((index % 2) == 1) {
				targetPos.set(worldPos);
				targetPos.x += 900.0F / StageMap.boardWidth * neighbourOffsets[index][0];
				targetPos.z += 1800.0F / StageMap.boardHeight * neighbourOffsets[index][1];
			} else if (index == 4) {
				targetPos.set(worldPos);
			} else {
				int cX = tile[0] + neighbourOffsets[index][0];
				int cY = tile[1] + neighbourOffsets[index][1];
				GameCamera.cellToWorld(cX, cY, targetPos);
			}

			int[] bounds = world.copyCoords(0, 0);
			int[] targetBounds = world.copyCoords(1, 0);
			// If the unit already overlaps the target area, it counts a near miss instead of
			// moving; otherwise it steers with action 3 at speed 60 and records action 4.
			if (Geometry.rectOverlaps(worldPos.x + bounds[0], worldPos.z + bounds[1], bounds[2], bounds[3], targetPos.x + targetBounds[0], targetPos.z + targetBounds[1], targetBounds[2], targetBounds[3])) {
				nearMissCount++;

			} else {
				steerTo(targetPos, 3, 60, false);

				game.players[playerId].recordAction(4);

			}

		} else if (bestIndex < 200) {
			int index = bestIndex % 100;

			boolean bypassBlocking = (moveFlags[index][0] == 1);
			// The long-or-blocked flag from the scoring pass goes to planShot as its last
			// argument.
			world.ball.planShot(this, 0, index, 0, bypassBlocking);

			planDefence();
			game.players[playerId].recordAction(1);

		} else if (bestIndex < 300) {
			int index = bestIndex % 100;

			boolean bypassBlocking = (moveFlags[index][1] == 1);
			Unit player = world.groups[lane].units[index];
			GameCamera.cellToWorld(player.targetTile[0], player.targetTile[1], tileCenter);
			// Unlike the direct pass, planShot receives the teammate and its target tile.
			world.ball.planShot(player, 1, player.targetTile[0], player.targetTile[1], bypassBlocking);

			planDefence();
			game.players[playerId].recordAction(1);

		} else if (bestIndex < 400) {
			world.ball.planShot(this, 2, -1, 0, true);

			planDefence();
			game.players[playerId].recordAction(2);

		} else if (bestIndex < 500) {
			world.ball.planShot(this, 3, -1, 0, true);

			planDefence();
			game.players[playerId].recordAction(3);

		} else if (bestIndex < 600) {
			// Option 500 aims with aimAtTarget and also shows a speech bubble offset by facing.
			world.ball.aimAtTarget(this, 0);

			planDefence();
			game.showBubble(position[0] + bubbleOffsets[facing][0],
					position[1] + bubbleOffsets[facing][1]);
			game.players[playerId].recordAction(0);

		}

	}

	/**
	 * Opcode 14 bobs the unit and runQueue never removes it, so it stays at the head until
	 * clearQueue or reset.
	 */
	private void queueIdle() {
		enqueue(new int[] { 14 });
	}

	/**
	 * Shifts the history one slot older, dropping the oldest, and stores the new entry at index 0.
	 */
	private void pushHistory(int direction) {
		for (int i = directionHistory.length - 1; i > 0; i--) {
			directionHistory[i] = directionHistory[i - 1];
		}

		directionHistory[0] = direction;
	}

	/**
	 * Follow-up after a shot is planned: releases the ball, plays mode 1 for lobCycle's length (9
	 * ticks), then returns to mode 0. Facing points where the ball will be one velocity step
	 * later, relative to this unit's screen position.
	 */
	private void planDefence() {
		world.ball.release(this);
		queueMode(1);
		queueWait(lobCycle[lobCycle.length - 1]);
		queueMode(0);
		workVector.x = world.ball.position.x + world.ball.velocity.x;
		workVector.y = 0.0F;
		workVector.z = world.ball.position.z + world.ball.velocity.z;
		GameCamera.worldToScreen(workVector, offsetTile);
		offsetTile[0] = offsetTile[0] - position[0];
		offsetTile[1] = offsetTile[1] - position[1];
		if (offsetTile[0] > 0) {
			if (offsetTile[1] > 0) {
				facing = 0;
			} else {
				facing = 1;
			}
		} else {
			if (offsetTile[1] > 0) {
				facing = 3;
			} else {
				facing = 2;
			}
		}
	}

	/**
	 * Rates a shot at the goal at z 900 (lane 0) or -900 (lane 1); beyond 600 away it is 0.
	 * Otherwise it weighs closeness, opening angle, hold time and energy percent (0.3 + 1 + 1 +
	 * 0.3 = 2.6). With closeness 60, angle 50, hold 100 and energy 100: (30 + 60 + 50 + 30) / 2.6
	 * gives 65.
	 */
	private int scoreTarget() {
		float dist;
		Vector3[] posts;
		if (lane == 0) {
			posts = StageMap.bottomMarkers;
			dist = (float) Math.sqrt((0.0F - worldPos.x) * (0.0F - worldPos.x) + (900.0F - worldPos.z) * (900.0F - worldPos.z));
		} else {
			posts = StageMap.topMarkers;
			dist = (float) Math.sqrt((0.0F - worldPos.x) * (0.0F - worldPos.x) + (-900.0F - worldPos.z) * (-900.0F - worldPos.z));
		}

		int result;
		if (dist > 600.0F) {
			result = 0;
		} else {
			int closeness = (int) Geometry.interpolate(dist, 900.0F, 0.0F, 0.0F, 100.0F, true);
			Geometry.subtract(posts[0], worldPos, scratchVectorA);
			Geometry.subtract(posts[1], worldPos, scratchVectorB);
			float lengthA = (float) Math.sqrt(scratchVectorA.x * scratchVectorA.x + scratchVectorA.z * scratchVectorA.z);
			float lengthB = (float) Math.sqrt(scratchVectorB.x * scratchVectorB.x + scratchVectorB.z * scratchVectorB.z);
			// wider opening angle between the posts scores higher
			int angle = (int) Geometry.interpolate(lengthA * lengthB == 0.0F ? 0.0F
					: (scratchVectorA.x * scratchVectorB.x + scratchVectorA.z * scratchVectorB.z) / (lengthA * lengthB), 1.0F, 0.5F, 0.0F,
					100.0F, true);
			int hold = Geometry.interpolate(holdTicks, 0, 10, 0, 100, true);
			int maxEnergy = Player.getAttrZ(this);
			result = (int) ((Geometry.interpolate(energy, 0, maxEnergy, 0, 100, true) * 0.3F + (closeness * 1.0F + angle * 1.0F + 0.3F * hold)) / 2.6F);
		}

		return result;
	}

	/**
	 * Returns the unit to the origin with an empty queue, mode 0 and only bit 2 set; facing, tile
	 * and energy are kept.
	 */
	public final void reset() {
		worldPos.set(0.0F, 0.0F, 0.0F);
		actionTick = 0;
		mode = 0;
		if (actionQueue.size() > 0) {
			actionQueue.removeAllElements();
		}

		stateFlags = 0;
		stunTimer = 0;
		pauseTimer = 0;
		stateFlags = BitFlags.set(stateFlags, 2);
	}

	/**
	 * The third element is 0, so this wait leaves bit 1 alone. A wait of 1 ends on its first tick,
	 * and runQueue moves on to the next node in that same tick.
	 */
	public final void queueWait(int frames) {
		enqueue(new int[] { 1, frames, 0 });
	}

	/**
	 * Must run before updateTick: it allocates every vector, the queue and the tile arrays, sets
	 * energy to Player.getAttrZ (the maximum used elsewhere), and takes controlled from the
	 * player's valueScore.
	 */
	public final void init(int playerId, int unitIndex, int lane, int ownerIndex) {
		game = GameController.getInstance();
		uiManager = InputState.getInstance();
		world = BoardLayout.getInstance();

		this.playerId = playerId;
		this.unitIndex = unitIndex;
		this.lane = lane;
		this.ownerIndex = ownerIndex;
		controlled = 0;
		actionTick = 0;
		facing = 0;
		mode = 0;
		unitState = 0;
		maxHealth = 100;
		actionQueue = new Vector();
		worldPos = new Vector3();
		lastPos = new Vector3();
		targetPos = new Vector3();
		previousPos = new Vector3();
		stepVector = new Vector3();

		tileBuffer = new int[2];

		samplePercents = new int[5][2];

		sampleTiles = new int[5][2];

		tile = new int[2];

		targetTile = new int[2];

		position = new int[2];

		blockedTicks = 0;

		stateFlags = 0;
		stunTimer = 0;
		pauseTimer = 0;
		behaviorState = 0;
		score = 0;
		phase = 0;
		stateFlags = BitFlags.set(stateFlags, 2);
		energy = Player.getAttrZ(this);
		recentDirections = new int[4];

		controlled = game.players[playerId].valueScore;

	}

	public final void moveTowards(Vector3 target, int actionType) {
		steerTo(target, actionType, 50, false);
	}

	/**
	 * Takes one step toward target. Returns early at zero distance. It picks an eighth-turn
	 * direction, may refuse the step under the turn limit, then moves by a speed derived from
	 * attributes, and only changes facing after four matching steps.
	 */
	public final void steerTo(Vector3 target, int actionType, int speed, boolean fixedSpeed) {
		float distanceToTarget = (float) Math.sqrt((target.x - worldPos.x) * (target.x - worldPos.x) + (target.z - worldPos.z) * (target.z - worldPos.z));
		if (distanceToTarget == 0.0F) {
			return;
		}

		float r = (float) Math.sqrt((target.x - worldPos.x) * (target.x - worldPos.x) + (target.z - worldPos.z) * (target.z - worldPos.z));
		// This equals dx / r, the cosine of the angle from the x axis.
		float cos0 = (target.x - worldPos.x) / r;
		int dir;

		// pick one of eight directions by angle
		if (cos0 >= Geometry.cosDegrees(22)) {
			dir = 0;
		} else if (cos0 >= Geometry.cosDegrees(67)) {
			if (target.z > worldPos.z) {
				dir = 1;
			} else {
				dir = 7;
			}

		} else if (cos0 >= Geometry.cosDegrees(112)) {
			if (target.z > worldPos.z) {
				dir = 2;
			} else {
				dir = 6;
			}

		} else if (cos0 >= Geometry.cosDegrees(157)) {
			if (target.z > worldPos.z) {
				dir = 3;
			} else {
				dir = 5;
			}

		} else {
			dir = 4;
		}

		boolean canMove = true;
		if (actionType != -1) {
			// The turn limit applies only when bit 4 is clear, the unit is controlled and
			// actionType is not 1 or 2; otherwise zeroCosts never refuse.
			int[] arr = !BitFlags.has(stateFlags, 4) && controlled != 0 && actionType != 1 && actionType != 2 ? defaultCosts : zeroCosts;

			int cost = 0;
			// cost is the age of the entry plus one. The newest entry that is a real, different
			// direction decides: the step is refused if the limit for the turn size exceeds that
			// age. After a 45 degree turn (limit 10) the step is refused 9 ticks, since each
			// refusal pushes -1 and ages the old entry.
			for (int i = 0; i < directionHistory.length; i++) {
				cost += 1;
				if (directionHistory[i] != -1 && dir != directionHistory[i]) {
					int diff1;
					int diff2;
					if (dir > directionHistory[i]) {
						diff1 = Math.abs(dir - directionHistory[i]);
						diff2 = Math.abs(dir - (directionHistory[i] + 8));
					} else {
						diff1 = Math.abs(directionHistory[i] - dir);
						diff2 = Math.abs(directionHistory[i] - (dir + 8));
					}

					// diff1 or diff2, whichever is smaller, is the turn size 0 to 4 going either
					// way around the eight directions.
					if (arr[diff1 <= diff2 ? diff1 : diff2] > cost) {
						canMove = false;
					}

					break;
				}
			}
		}

		if (!canMove) {
			pushHistory(-1);
		} else {
			pushHistory(dir);
			// Speed comes from rangeFromAttribute(speed) and multiplier 2; fixedSpeed uses 10
			// instead. Action 3 moves at 85 percent, and action -1 at the default speed 50 at
			// half.
			float f = Player.rangeFromAttribute(this, speed);
			f = Player.applyMultiplier(this, fixedSpeed ? 10.0F : f, 2);
			if (actionType == 3) {
				f *= 0.85F;
			}

			if (actionType == -1 && speed == 50) {
				f *= 0.5F;
			}

			savedPos.set(worldPos);
			// The step has length f along the unit direction toward the target.
			stepVector.x = (target.x - worldPos.x) * f / distanceToTarget;
			stepVector.z = f * (target.z - worldPos.z) / distanceToTarget;
			worldPos.x += stepVector.x;
			worldPos.z += stepVector.z;

			// The step is projected to screen, and the origin's screen point is removed so only
			// the direction is left.
			GameCamera.worldToScreen(stepVector, stepTile);
			stepTile[0] -= GameCamera.screenPoint[0];
			stepTile[1] -= GameCamera.screenPoint[1];
			int newFacing;
			if (stepTile[0] > 0) {
				if (stepTile[1] > 0) {
					newFacing = 0;
				} else {
					newFacing = 1;
				}
			} else {
				if (stepTile[1] > 0) {
					newFacing = 3;
				} else {
					newFacing = 2;
				}
			}

			for (int i = recentDirections.length - 1; i > 0; i--) {
				recentDirections[i] = recentDirections[i - 1];
			}
			recentDirections[0] = newFacing;

			// only turn once the same direction was taken every recent step
			for (int i = 1; i < recentDirections.length && newFacing == recentDirections[i]; i++) {
				if (i == recentDirections.length - 1) {
					facing = newFacing;
				}
			}

		}
	}

	/**
	 * Draws the unit at screen (x, y) from spriteOffsets filled earlier by tileSpriteIndex, so
	 * prepareSprite must run first. The selection marker follows Java precedence: the two &&
	 * groups are joined by ||.
	 */
	public final void draw(Graphics g, int x, int y, int order, boolean showDetails) {
		if (game.camera.selectedUnit != null && playerId == game.camera.selectedUnit.playerId && side == 1
				|| game.camera.selectedObject != null && side == 2) {
			g.drawImage(game.pack3Textures.images[139], spriteOffsets[5] + x - 5, spriteOffsets[6] + y - 28);
			g.drawImage(game.pack3Textures.images[138], spriteOffsets[5] + x - 8, spriteOffsets[6] + y - 4);
		}

		// Flag 262144 overlays a four-frame effect, each frame shown for 3 ticks: actionTick % 12
		// / 3.
		if (BitFlags.has(stateFlags, 262144)) {
			int frame = actionTick % 12 / 3;
			GameController.drawPanelFrames(g, x + spriteOffsets[5], y + spriteOffsets[6], game.pack3Textures.sprites[68], game.pack3Textures.images[76], frame);
		}

		// order 0 draws the body (slots 5 to 9) before the head (slots 0 to 4); any other order
		// reverses it.
		if (order == 0) {
			GameController.drawPanelFrames(g, x + spriteOffsets[5], y + spriteOffsets[6], game.pack3Textures.sprites[spriteOffsets[7]], game.pack3Textures.images[spriteOffsets[8]], spriteOffsets[9]);
			GameController.drawPanelFrames(g, x + spriteOffsets[0], y + spriteOffsets[1], game.pack3Textures.sprites[spriteOffsets[2]], game.pack3Textures.images[spriteOffsets[3]], spriteOffsets[4]);
		} else {
			GameController.drawPanelFrames(g, x + spriteOffsets[0], y + spriteOffsets[1], game.pack3Textures.sprites[spriteOffsets[2]], game.pack3Textures.images[spriteOffsets[3]], spriteOffsets[4]);
			GameController.drawPanelFrames(g, x + spriteOffsets[5], y + spriteOffsets[6], game.pack3Textures.sprites[spriteOffsets[7]], game.pack3Textures.images[spriteOffsets[8]], spriteOffsets[9]);
		}

		// The energy bar shows only below maximum, in battle phase 0, for a unit with bit 4 set or
		// behaviorState 1. Its width maps maxEnergy from zLow..zHigh onto 8..26 pixels.
		if (showDetails && (BitFlags.has(stateFlags, 4) || behaviorState == 1) && world.battle.phase == 0) {
			int maxEnergy = Player.getAttrZ(this);
			if (energy < maxEnergy) {
				int width = Geometry.interpolate(maxEnergy, Player.zLow, Player.zHigh, 8, 26, true);
				g.setColor(Graphics.rgb(41, 14, 0));
				g.drawRect(spriteOffsets[5] + x - width / 2, spriteOffsets[6] + y - 27, width - 1, 3.0F);
				g.setColor(Graphics.rgb(117, 21, 0));
				g.fillRect(spriteOffsets[5] + x - width / 2 + 1, spriteOffsets[6] + y - 27 + 1, width - 2, 2.0F);
				// Fill goes from width - 2 at full energy to 0 at none, and green goes from 255 to
				// 0, so the bar turns from yellow to red as it empties.
				int fill = Geometry.interpolate(energy, maxEnergy, 0, width - 2, 0, true);
				g.setColor(Graphics.rgb(255, Geometry.interpolate(energy, maxEnergy, 0, 255, 0, true), 0));
				g.fillRect(spriteOffsets[5] + x - width / 2 + 1, spriteOffsets[6] + y - 27 + 1, fill, 2.0F);
			}
		}

		if (showDetails && GameForm.debugMode == 1) {
			if (lane == 0) {
				g.setColor(Graphics.rgb(255, 255, 0));
			} else {
				g.setColor(Graphics.rgb(0, 0, 255));
			}

			g.drawString("" + score, spriteOffsets[5] + x, spriteOffsets[6] + y - 40);
		}
	}

	public final void enqueue(int[] node) {
		actionQueue.addElement(node);
	}

	/**
	 * Fills spriteOffsets (0 and 1 head offset, 3 head image, 4 head frame, 5 and 6 body offset, 7
	 * body frame set, 8 body image, 9 body frame) for the action. It returns 1 unless the sprite
	 * is mirrored. A frame of -1 means the frame is derived from modeTick.
	 */
	public final int tileSpriteIndex(int headIndex, int bodyIndex, int action, int frame) {
		// Heads use images from 300 and bodies from 100; an uncontrolled unit's body comes from
		// its team bonus or the kit colour rank, offset to 200, which marks a kit body.
		int headImage = headIndex + 300;
		int bodyImage = bodyIndex + 100;
		if (controlled == 0) {
			if (ownerIndex != -1) {
				bodyImage = game.teams[ownerIndex].bonus + 200;
			} else {
				if (world == null) {
					world = BoardLayout.getInstance();
				}

				bodyImage = BoardLayout.rankFlags[world.kitColor] + 200;
			}
		}

		boolean kitBody = bodyImage >= 200;
		// For kit bodies these actions return 0 at once and leave spriteOffsets as the previous
		// call filled it.
		if (kitBody && (action == 2 || action == 4 || action == 5 || action == 6 || action == 7 || action == 8
				|| action == 9 || action == 13)) {
			return 0;
		}

		int yOff = 0;
		int bodyFrameSet = 0;
		int headY = 0;
		int baseIndex = 0;
		// Without bit 2 every timed animation holds on its tick 0 frame.
		int spriteIndex = modeTick;
		if (!BitFlags.has(stateFlags, 2)) {
			spriteIndex = 0;
		}

		// Facings 1 and 2 start mirrored; the method returns 1 when reverse ends as 0.
		int reverse = 1;
		if (facing == 0 || facing == 3) {
			reverse = 0;
		}

		int xOff;
		int headX;
		// Walk: four frames from SPEED_STEP. With bit 256 it shows action 4's first pose
		// unmirrored instead.
		if (action == 0) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 52;
			int anim = spriteIndex % (SPEED_STEP * 4) / SPEED_STEP;
			if (frame == -1) {
				frame = anim;
			}

			baseIndex = facing;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
			if (BitFlags.has(stateFlags, 256)) {
				bodyFrameSet = facing + 36;
				frame = 0;
				xOff = actionOffsets[4][0];
				yOff = actionOffsets[4][1];
				headX = xOff + actionFrames[4][facing][0][0];
				headY = actionFrames[4][facing][0][1] + yOff;
				reverse = 0;
			}
		} else if (action == 1) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 24;
			if (kitBody) {
				bodyFrameSet = facing + 60;
			}

			// Example: tick 7 gives 7 % 9 = 7, which is not below 6, so frame 2.
			int anim = spriteIndex % lobCycle[lobCycle.length - 1] < lobCycle[0] ? 0
					: spriteIndex % lobCycle[lobCycle.length - 1] < lobCycle[1] ? 1
					: spriteIndex % lobCycle[lobCycle.length - 1] < lobCycle[2] ? 2 : 0;
			if (frame == -1) {
				frame = anim;
			}

			baseIndex = facing;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
		} else if (action == 14) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 56;
			// The lane picks the pose, so the two sides differ. Facings 1 and 3 use base index
			// lane + 8 or 11 - lane, and with facing 2 giving base 2, action 14 is never mirrored.
			int anim = this.lane;
			if (frame == -1) {
				frame = anim;
			}

			baseIndex = facing;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
			if (facing != 0 && facing != 2) {
				if (facing == 1) {
					baseIndex = this.lane + 8;
				} else {
					baseIndex = 11 - this.lane;
				}

				reverse = 0;
			}

			if (baseIndex == 2) {
				reverse = 0;
			}

		} else if (action == 5) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 32;
			int anim = spriteIndex % spikeCycle[spikeCycle.length - 1] < spikeCycle[0] ? 0
					: spriteIndex % spikeCycle[spikeCycle.length - 1] < spikeCycle[1] ? 1 : 0;
			if (frame == -1) {
				frame = anim;
			}

			baseIndex = facing;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
		} else if (action == 2) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 20;
			int anim = spriteIndex % kickCycle[kickCycle.length - 1] < kickCycle[0] ? 0
					: spriteIndex % kickCycle[kickCycle.length - 1] < kickCycle[1] ? 1 : 0;
			if (frame == -1) {
				frame = anim;
			}

			baseIndex = facing;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
			// The second kick frame (ticks 6 to 13) uses head sprites 12 further on.
			if (frame == 1) {
				baseIndex += 12;
			}
		} else if (action == 4) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 36;
			int anim = spriteIndex % diveCycle[diveCycle.length - 1] < diveCycle[0] ? 0
					: spriteIndex % diveCycle[diveCycle.length - 1] < diveCycle[1] ? 1 : 0;
			if (frame == -1) {
				frame = anim;
			}

			baseIndex = facing;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = yOff + actionFrames[action][facing][frame][1];
			if (frame == 0 && (facing == 0 || facing == 3)) {
				reverse = 0;
			}

		} else if (action == 3) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 4;
			if (kitBody) {
				bodyFrameSet = facing + 64;
			}

			int anim = spriteIndex % bounceCycle[bounceCycle.length - 1] < bounceCycle[0] ? 0
					: spriteIndex % bounceCycle[bounceCycle.length - 1] < bounceCycle[1] ? 1 : 0;
			if (frame == -1) {
				frame = anim;
			}

			// Frame 0 of this bounce uses head sprites 4 further on.
			if (frame == 0) {
				baseIndex = facing + 4;
			} else {
				baseIndex = facing;
			}

			headX = xOff + actionFrames[action][facing][frame][0];
			headY = yOff + actionFrames[action][facing][frame][1];
			if (frame == 0 && (facing == 0 || facing == 3)) {
				reverse = 0;
			}

		} else if (action == 11) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 16;
			if (kitBody) {
				bodyFrameSet = facing + 72;
			}

			// Actions 11, 12, 8 and 13 have one frame, so an unset frame becomes 0.
			if (frame == -1) {
				frame = 0;
			}

			baseIndex = facing + 16;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
		} else if (action == 12) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 0;
			if (kitBody) {
				bodyFrameSet = facing + 76;
			}

			if (frame == -1) {
				frame = 0;
			}

			baseIndex = facing;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
		} else if (action == 6) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 40;
			int anim = spriteIndex % chipCycle[chipCycle.length - 1] < chipCycle[0] ? 0
					: spriteIndex % chipCycle[chipCycle.length - 1] < chipCycle[1] ? 1 : 0;
			if (frame == -1) {
				frame = anim;
			}

			baseIndex = facing;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
		} else if (action == 7) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 44;
			int anim = spriteIndex % headerCycle[headerCycle.length - 1] < headerCycle[0] ? 0
					: spriteIndex % headerCycle[headerCycle.length - 1] < headerCycle[1] ? 1 : 0;
			if (frame == -1) {
				frame = anim;
			}

			baseIndex = facing;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
		} else if (action == 8) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 8;
			if (frame == -1) {
				frame = 0;
			}

			baseIndex = facing + 4;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
			// Action 8 is never mirrored.
			reverse = 0;
		} else if (action == 9) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 12;
			int anim = spriteIndex % hopCycle[hopCycle.length - 1] < hopCycle[0] ? 0
					: spriteIndex % hopCycle[hopCycle.length - 1] < hopCycle[1] ? 1
					: spriteIndex % hopCycle[hopCycle.length - 1] < hopCycle[2] ? 2
					: spriteIndex % hopCycle[hopCycle.length - 1] < hopCycle[3] ? 3 : 0;
			if (frame == -1) {
				frame = anim;
			}

			baseIndex = facing + 4;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
		} else if (action == 10) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 28;
			if (kitBody) {
				bodyFrameSet = facing + 68;
			}

			int anim = spriteIndex % (SPEED_STEP * 4) / SPEED_STEP;
			if (frame == -1) {
				frame = anim;
			}

			// Odd walk frames lift body and head by one pixel.
			if (frame % 2 == 1) {
				yOff--;
			}

			baseIndex = facing;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
		} else if (action == 13) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 48;
			if (frame == -1) {
				frame = 0;
			}

			baseIndex = facing;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
		} else if (action == 15) {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = 80;
			frame = 0;
			// Action 15 ignores facing for the body and picks frame 1 only on actionTick 1, not
			// from modeTick.
			if (actionTick == 1) {
				frame = 1;
			}

			baseIndex = 20;
			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
		} else if (action != 16) {
			frame = 0;
			xOff = 0;
			headX = 0;
		} else {
			xOff = actionOffsets[action][0];
			yOff = actionOffsets[action][1];
			bodyFrameSet = facing + 81;
			int anim = spriteIndex % bounceCycle[bounceCycle.length - 1] < bounceCycle[0] ? 0
					: spriteIndex % bounceCycle[bounceCycle.length - 1] < bounceCycle[1] ? 1 : 0;
			if (frame == -1) {
				frame = anim;
			}

			if (frame == 0) {
				baseIndex = facing + 4;
			} else {
				baseIndex = facing;
			}

			headX = xOff + actionFrames[action][facing][frame][0];
			headY = actionFrames[action][facing][frame][1] + yOff;
			if (frame == 0 && (facing == 0 || facing == 3)) {
				reverse = 0;
			}

		}

		// Every slot is rewritten, so draw always sees one consistent pose.
		spriteOffsets[0] = headX;
		spriteOffsets[1] = headY;
		spriteOffsets[2] = 0;
		spriteOffsets[3] = headImage;
		spriteOffsets[4] = baseIndex;
		spriteOffsets[5] = xOff;
		spriteOffsets[6] = yOff;
		spriteOffsets[7] = bodyFrameSet;
		spriteOffsets[8] = bodyImage;
		spriteOffsets[9] = frame;
		spriteOffsets[10] = 0;
		return reverse != 0 ? 0 : 1;
	}

	/**
	 * Opcode 3: on reaching the head it sets mode, restarts modeTick and actionTick, and sets bit
	 * 2.
	 */
	public final void queueMode(int mode) {
		enqueue(new int[] { 3, mode });
	}

	/**
	 * One simulation step for this unit. It updates sample tiles, then either runs the queue or
	 * picks and runs an AI state, then clamps uncontrolled units and recomputes tile and screen
	 * position. Always returns false.
	 */
	public final boolean updateTick() {
		// Wrapping at Integer.MAX_VALUE turns the step after MAX_VALUE - 1 into 0 instead of
		// overflowing to a negative number.
		actionTick = (actionTick + 1) % Integer.MAX_VALUE;
		modeTick = (modeTick + 1) % Integer.MAX_VALUE;
		int prevFacing = facing;

		world.groups[0].findSelected();

		if (pathBuffer == null) {
			pathBuffer = new Vector3[samplePercents.length];
			for (int i = 0; i < pathBuffer.length; i++) {
				pathBuffer[i] = new Vector3();
			}

		}

		// bounds is read as {centre x, centre z, width, depth}. Lane 1 maps percents in reverse,
		// so with bounds {0, 0, 400, 600}, 25 percent gives x -100 for lane 0 and 100 for lane 1.
		float[] bounds = world.groups[this.lane].bounds;
		if (this.lane == 0) {
			for (int i = 0; i < pathBuffer.length; i++) {
				pathBuffer[i].x = Geometry.interpolate(samplePercents[i][0], 0.0F, 100.0F, bounds[0] - bounds[2] / 2.0F, bounds[0] + bounds[2] / 2.0F, true);
				pathBuffer[i].z = Geometry.interpolate(samplePercents[i][1], 0.0F, 100.0F, bounds[1] - bounds[3] / 2.0F, bounds[1] + bounds[3] / 2.0F, true);
			}
		} else {

			for (int i = 0; i < pathBuffer.length; i++) {

				pathBuffer[i].x = Geometry.interpolate(samplePercents[i][0], 0.0F, 100.0F, bounds[0] + bounds[2] / 2.0F, bounds[0] - bounds[2] / 2.0F, true);
				pathBuffer[i].z = Geometry.interpolate(samplePercents[i][1], 0.0F, 100.0F, bounds[1] + bounds[3] / 2.0F, bounds[1] - bounds[3] / 2.0F, true);
			}
		}

		for (int i = 0; i < pathBuffer.length; i++) {
			GameCamera.worldToTile(pathBuffer[i], sampleTiles[i]);
		}
		// Queued steps take priority; the AI only decides while the queue is empty.
		if (actionQueue.size() > 0) {
			runQueue();
		} else {

			UnitAi unitAi = world.groups[this.lane];
			int nextState;
			// Flags 2048, 4096 and 8192 force states 11 to 13. Battle phases 1 and 2 give 7 for a
			// unit with bit 4 after 50 phase ticks, else 5. Phases 3 to 5 with their flag give 8,
			// 9 or 10 once the timer passes, else 5. State 5 has no branch below, so the unit just
			// stands.
			if (BitFlags.has(stateFlags, 2048)) {
				nextState = 11;
			} else if (BitFlags.has(stateFlags, 4096)) {
				nextState = 12;
			} else if (BitFlags.has(stateFlags, 8192)) {
				nextState = 13;
			} else if (world.battle.phase != 2 && world.battle.phase != 1) {
				if (world.battle.phase == 3 && BitFlags.has(stateFlags, 4)) {
					nextState = world.battle.phaseTimer >= BattleManager.ambushTimes[1] ? 8 : 5;
				} else if (world.battle.phase == 4 && BitFlags.has(stateFlags, 512)) {
					nextState = world.battle.phaseTimer >= BattleManager.flankTimes[1] ? 9 : 5;
				} else if (world.battle.phase == 5 && BitFlags.has(stateFlags, 1024)) {
					nextState = world.battle.phaseTimer >= BattleManager.rushTimes[1] ? 10 : 5;
				} else if (this.controlled == 0) {
					nextState = 4;
				} else if (BitFlags.has(stateFlags, 4)) {
					nextState = 3;
				} else if (unitAi.finalists.indexOf(this) != -1) {
					nextState = 1;
				} else if (world.battle.subPhase == 1 - this.lane && world.battle.phase == 0) {
					Unit opponent = world.groups[1 - this.lane].findSelected();
					if (opponent != null && opponent.controlled != 0
							&& Math.abs(opponent.tile[0] - tile[0]) <= 2 && Math.abs(opponent.tile[1] - tile[1]) <= 2) {
						// This lane's goal line: -900 for lane 0, 900 for lane 1.
						float goalZ = -900.0F + 1800.0F * this.lane;
						float xSquared = opponent.worldPos.x * opponent.worldPos.x;
						float dz = opponent.worldPos.z - goalZ;
						// The pressing distance shrinks from 240 when the opponent is 200 from
						// that goal to 128 at 600.
						float threshold = Geometry.interpolate((float) Math.sqrt((opponent.worldPos.z - goalZ) * dz + xSquared), 200.0F, 600.0F, 240.0F, 128.0F,
								true);
						if (Math.sqrt((opponent.worldPos.x - worldPos.x) * (opponent.worldPos.x - worldPos.x)
								+ (opponent.worldPos.z - worldPos.z) * (opponent.worldPos.z - worldPos.z)) < threshold) {
							nextState = 2;
						} else {
							nextState = 0;
						}

					} else {
						nextState = 0;
					}
				} else {
					nextState = 0;
				}
			} else {
				nextState = world.battle.phaseTimer >= 50 && BitFlags.has(stateFlags, 4) ? 7 : 5;
			}

			behaviorState = nextState;
			int aiMode = behaviorState;

			// Cleared so a tick without movement leaves no stale step.
			stepVector.set(0.0F, 0.0F, 0.0F);
			int maxEnergy = Player.getAttrZ(this);
			if (energy < maxEnergy) {
				// Integer division: with a maximum of 250 energy regains 2 per tick.
				energy = GameController.min(energy + maxEnergy / 100, maxEnergy);
			}

			if (BitFlags.has(stateFlags, 4)) {
				holdTicks++;
				actionCount++;
			}

			// Formation: head for a blend of previousPos and the slot from layoutSlot. When the
			// phase is active and a selected unit exists, the slot weight goes from 0.6 at
			// distance 160 to 0.9 at 80.
			if (aiMode == 0) {
				Unit master = world.groups[this.lane].findSelected();
				if (world.groups[this.lane].isPhaseActive() && master != null) {
					float dxSquared = (worldPos.x - master.worldPos.x) * (worldPos.x - master.worldPos.x);
					float dz = worldPos.z - master.worldPos.z;
					blendB = Geometry.interpolate((float) Math.sqrt((worldPos.z - master.worldPos.z) * dz + dxSquared), 160.0F, 80.0F, 0.6F, 0.9F, true);
					blendA = 1.0F - blendB;
				}
				UnitAi.layoutSlot(this, targetTile);
				GameCamera.cellToWorld(targetTile[0], targetTile[1], tileCenter);

				targetPos.x = (blendA * previousPos.x + blendB * tileCenter.x) / (blendA + blendB);
				targetPos.z = (blendA * previousPos.z + blendB * tileCenter.z) / (blendA + blendB);

				int[] ownBounds = world.copyCoords(0, 0);
				int[] targetBounds = world.copyCoords(1, 2);
				// Already at the target: wait, and from the 12th such tick on (post-increment past
				// 10) turn toward the ball.
				if (Geometry.rectOverlaps(worldPos.x + ownBounds[0], worldPos.z + ownBounds[1], ownBounds[2], ownBounds[3], targetPos.x + targetBounds[0], targetPos.z + targetBounds[1], targetBounds[2], targetBounds[3])) {
					if (blockedTicks++ > 10) {
						faceTarget(world.ball.position);
					}
				} else {
					blockedTicks = 0;
					// Speed is the same weighted blend of the cost grid at sample tile 4 and at
					// the target tile; the grid is indexed [row][column]. A sample off the grid
					// leaves speed 0.
					int[][] cost = neighbourCosts();
					int blend = 0;
					if (sampleTiles[4][1] >= 0 && sampleTiles[4][1] < cost.length
							&& sampleTiles[4][0] >= 0 && sampleTiles[4][0] < cost[0].length) {
						float weighted = blendA * cost[sampleTiles[4][1]][sampleTiles[4][0]];
						blend = (int) ((weighted + cost[targetTile[1]][targetTile[0]] * blendB) / (blendA + blendB));
					}

					steerTo(targetPos, 0, blend, false);
				}
			} else if (aiMode == 1) {
				ShotController g = world.ball;
				boolean readyToShoot = false;
				// A jump at the ball needs: ball not flagged 16 (or subPhase 2), no cooldown, the
				// ball within 6 tiles (Manhattan), an opponent from index 1 on this unit's tile,
				// and a ball path point near kickCycle[1] / 2 that overlaps the unit.
				if ((!BitFlags.has(g.stateFlags, 16) || world.battle.subPhase == 2) && g.cooldown <= 0
						&& Math.abs(g.screenCoords[0] - tile[0]) + Math.abs(g.screenCoords[1] - tile[1]) <= 6) {
					boolean isActionRange = false;

					for (int i = 1; i < world.groups[1 - this.lane].units.length; i++) {
						Unit o = world.groups[1 - this.lane].units[i];
						if (o.tile[0] == tile[0] && o.tile[1] == tile[1]) {
							isActionRange = true;
							break;
						}
					}
					if (isActionRange) {
						int interceptIndex = g.findPointIndex(Geometry.randomBelow(2) - 1 + kickCycle[1] / 2, Player.getAttrAf(this));
						if (interceptIndex != -1) {
							Vector3 interceptPos = g.points[interceptIndex];

							int[] ownBounds = world.copyCoords(0, 4);
							int[] targetBounds = world.copyCoords(1, 1);
							if (Geometry.rectOverlaps(worldPos.x + ownBounds[0], worldPos.z + ownBounds[1], ownBounds[2], ownBounds[3], interceptPos.x + targetBounds[0], interceptPos.z + targetBounds[1],
									targetBounds[2], targetBounds[3])) {
								readyToShoot = true;
							}

						}

					}

				}

				if (readyToShoot) {
					// Flags 192 are set now; opcode 11 clears 64 when the jump ends.
					stateFlags = BitFlags.set(stateFlags, 192);
					queueMode(2);
					enqueue(new int[] { 11 });
					queueMode(0);

					faceTarget(world.ball.position);

					float shootPower = Player.getAttrAe(this);
					launchPos.set(worldPos);
					// Jump speed and gravity come from linearStep and secondDifference, each given
					// the shoot power and 7 ticks.
					velocityVec.y = Geometry.linearStep(shootPower, kickRange / 2);
					gravity = Geometry.secondDifference(shootPower, kickRange / 2);

				} else if (BitFlags.has(world.ball.stateFlags, 16)) {
					targetPos.set(world.ball.predicted);
					if (BitFlags.has(world.ball.stateFlags, 16) && world.ball.cooldown == 0) {
						if (BitFlags.has(world.ball.stateFlags, 64)) {
							targetPos.set(world.ball.landing);
						} else if (world.ball.cooldown > 0) {
							targetPos.set(world.ball.position);
						} else if (world.ball.acceleration.y == -0.25F) {
							if (world.ball.landingIndex - world.ball.pointStart < kickCycle[1] / 2) {
								targetPos.set(world.ball.position);
							} else {
								targetPos.set(world.ball.landing);
							}

						} else {
							targetPos.set(world.ball.predicted);
						}

					}

					// The chase target is clamped to the pitch, x in -450..450 and z in -900..900.
					if (targetPos.x < -450.0F) {
						targetPos.x = -450.0F;
					}

					if (targetPos.x > 450.0F) {
						targetPos.x = 450.0F;
					}

					if (targetPos.z < -900.0F) {
						targetPos.z = -900.0F;
					}

					if (targetPos.z > 900.0F) {
						targetPos.z = 900.0F;
					}

					int[] ownBounds = world.copyCoords(0, 3);
					int[] targetBounds = world.copyCoords(1, 3);
					if (Geometry.rectOverlaps(worldPos.x + ownBounds[0], worldPos.z + ownBounds[1], ownBounds[2], ownBounds[3], targetPos.x + targetBounds[0], targetPos.z + targetBounds[1], targetBounds[2], targetBounds[3])) {
						faceTarget(world.ball.position);
					} else {
						moveTowards(targetPos, 1);
					}

				} else {
					ShotController shotController = world.ball;
					// Both velocity components must be at least 0.01, because the lines below
					// divide by each.
					if (!(Math.abs(shotController.velocity.x) < 0.01F) && !(Math.abs(shotController.velocity.z) < 0.01F)) {
						// meet the ball where its path crosses the perpendicular through this unit
						float c1 = shotController.velocity.z * shotController.position.x / shotController.velocity.x - shotController.position.z;
						float c2 = shotController.velocity.x * worldPos.x / shotController.velocity.z + worldPos.z;
						workVector.x = (c2 + c1) / (shotController.velocity.x / shotController.velocity.z + shotController.velocity.z
								/ shotController.velocity.x);
						workVector.z = shotController.velocity.z * workVector.x / shotController.velocity.x - c1;
						world.ball.interceptPos.x = world.ball.position.x + world.ball.velocity.x * 3.0F;
						world.ball.interceptPos.z = world.ball.position.z + world.ball.velocity.z * 3.0F;
						world.ball.interceptPos.x = (world.ball.interceptPos.x + workVector.x) / 2.0F;

						world.ball.interceptPos.z = (world.ball.interceptPos.z + workVector.z) / 2.0F;
						moveTowards(world.ball.interceptPos, 1);
					} else {
						moveTowards(shotController.position, 1);
					}

				}
			} else if (aiMode == 2) {
				Unit enemy = world.groups[1 - this.lane].findSelected();
				savedPos.set(worldPos);
				if (enemy != null) {
					boolean attackReady = false;
					int threshold = Player.getAttrAd(this);
					// Tackles start only when randomBelow(1000) reaches getAttrAd's value, and the
					// opponent is 30 to 70 away.
					if (Geometry.randomBelow(1000) >= threshold) {
						float dist = (float) Math.sqrt((enemy.worldPos.x - worldPos.x) * (enemy.worldPos.x - worldPos.x)
								+ (enemy.worldPos.z - worldPos.z) * (enemy.worldPos.z - worldPos.z));
						if ((dist >= 30.0F) && (dist < 70.0F)) {
							enemyFacing = StageMap.facingVectors[enemy.facing];
							toTarget.x = enemy.worldPos.x - worldPos.x;
							toTarget.z = enemy.worldPos.z - worldPos.z;
							float dirMag = (float) Math.sqrt(enemyFacing.x * enemyFacing.x + enemyFacing.z * enemyFacing.z);
							float toTargetMag = (float) Math.sqrt(toTarget.x * toTarget.x + toTarget.z * toTarget.z);
							if (dirMag * toTargetMag != 0.0F) {
								// Cosine 0 maps to 0 and -1 to 100, so the score rises as the
								// opponent's facing points back toward this unit.
								int behind = (int) Geometry.interpolate((enemyFacing.x * toTarget.x + enemyFacing.z * toTarget.z) / (dirMag * toTargetMag), 0.0F, -1.0F, 0.0F, 100.0F,
										true);
								int bias = tileBias;
								// The tile part maps (score - tileBias) from 20 (0) to 0 (100).
								// With tile part 50 and facing part 100: (15 + 60) / 1.1 = 68,
								// above 50, so the tackle starts.
								if ((int) ((Geometry.interpolate(world.groups[this.lane].scoreTileChecked(this, tile[0], tile[1], false) - bias, 20, 0, 0, 100,
										true) * 0.3F + (0.6F * behind + 0.0F)) / 1.1F) > 50) {
									attackReady = true;
								}

							}
						}
					}

					if (attackReady) {
						Geometry.subtract(enemy.worldPos, worldPos, workVector);
						float dist = (float) Math.sqrt(workVector.x * workVector.x + workVector.z * workVector.z);
						// A lunge at cRange per tick toward the opponent: opcode 10 moves it for 6
						// ticks while mode 5 plays, then flags 48 are cleared.
						if (!(dist < 0.1F)) {
							launchPos.set(worldPos);
							velocityVec.x = Player.cRange * workVector.x / dist;
							velocityVec.z = Player.cRange * workVector.z / dist;
							stateFlags = BitFlags.set(stateFlags, 48);
							queueMode(5);
							enqueue(new int[] { 10 });
							queueClearFlags(48);
							queueMode(0);

							faceTarget(enemy.worldPos);
							game.playSoundIfEnabled(11);
						}

					} else {
						// Action 2 switches off the turn limit in steerTo.
						moveTowards(world.ball.position, 2);
					}

				}
			} else if (aiMode == 3) {
				chooseAction();
			} else if (aiMode == 4) {
				ShotController shotController = world.ball;
				// Uncontrolled unit with bit 4: shoots after 35 held ticks, otherwise walks
				// straight forward to its anchor z. Once blocked for more than 3 ticks it faces 0
				// (lane 0) or 2 (lane 1).
				if (BitFlags.has(stateFlags, 4)) {
					if (holdTicks >= 35) {
						world.ball.planShot(this, 2, -1, 0, true);

						planDefence();
					} else if ((this.lane == 0 && worldPos.z < StageMap.startAnchorsB[1].z)
							|| (this.lane == 1 && worldPos.z > StageMap.startAnchorsD[1].z)) {
						targetPos.x = worldPos.x;
						if (this.lane == 0) {
							targetPos.z = StageMap.startAnchorsB[1].z;
						} else {
							targetPos.z = StageMap.startAnchorsD[1].z;
						}

						int[] ownBounds = world.copyCoords(0, 0);
						int[] targetBounds = world.copyCoords(1, 0);
						if (Geometry.rectOverlaps(worldPos.x + ownBounds[0], worldPos.z + ownBounds[1], ownBounds[2], ownBounds[3], targetPos.x + targetBounds[0], targetPos.z + targetBounds[1], targetBounds[2], targetBounds[3])) {
							if (blockedTicks++ > 3) {
								if (this.lane == 0) {
									this.facing = 0;
								} else {
									this.facing = 2;
								}

							}
						} else {
							blockedTicks = 0;
							moveTowards(targetPos, 4);

						}
					}

				} else if (!BitFlags.has(stateFlags, 8)) {
					// A catch dive needs the ball descending toward this unit, 1 to 10 frames
					// (below 11) until it lands, and ball flag 32.
					boolean shouldCatch = shotController.isDescending(this);
					int timeToReach = shotController.framesUntilGround(this);
					boolean rightHeight = BitFlags.has(shotController.stateFlags, 32);

					if (shouldCatch && (timeToReach > 0) && (timeToReach < dashDistances[0] * 5 / 10) && rightHeight) {
						stateFlags = BitFlags.set(stateFlags, 8);
						queueMode(14);
						enqueue(new int[] { 9 });
						queueMode(0);

						launchPos.set(worldPos);
						velocityVec.y = Geometry.linearStep(10.0F, dashDistances[0] / 2);

						gravity = Geometry.secondDifference(10.0F, dashDistances[0] / 2);

						// The dash reaches the predicted point in 11 ticks (dashDistances[0] / 2)
						// unless capped by getAttrAc. The dash keeps that velocity for 22 ticks,
						// then runs on at a third.
						velocityVec.x = (shotController.predicted.x - worldPos.x) / (dashDistances[0] / 2);
						velocityVec.z = (shotController.predicted.z - worldPos.z) / (dashDistances[0] / 2);

						float currentMaxSpeed = (float) Math.sqrt(velocityVec.x * velocityVec.x + velocityVec.z * velocityVec.z);
						float maxSpeed = Player.getAttrAc(this);
						if (currentMaxSpeed > maxSpeed) {
							velocityVec.x = velocityVec.x * maxSpeed / currentMaxSpeed;
							velocityVec.z = maxSpeed * velocityVec.z / currentMaxSpeed;
						}

						// Below 4.5 per tick the unit faces 0 (lane 0) or 2 (lane 1); otherwise 3
						// for negative x and 1 for positive.
						if (currentMaxSpeed < 4.5F) {
							this.facing = this.lane * 2 + 0;
						} else if (velocityVec.x < 0.0F) {
							this.facing = 3;
						} else {
							this.facing = 1;
						}

					} else {
						float distFromBall = (float) Math.sqrt((shotController.position.x - worldPos.x) * (shotController.position.x - worldPos.x)
								+ (shotController.position.z - worldPos.z) * (shotController.position.z - worldPos.z));
						// Within 180 of the ball the unit goes straight for it. Otherwise it
						// shadows: z follows the ball's share of the pitch, between its end line
						// and anchor. x is the average of the clamped ball x and the anchors'
						// middle, so with anchors -200..200 and ball x 300 it is 100.
						if (distFromBall < 180.0F) {
							targetPos.set(shotController.position);
						} else {
							if (this.lane == 0) {
								int percentZ = (int) Geometry.interpolate(shotController.position.z, -900.0F, 900.0F, 0.0F, 100.0F, true);
								targetPos.z = Geometry.interpolate(percentZ, 0.0F, 100.0F, -900.0F, StageMap.startAnchorsA[1].z, true);

							} else {

								int percentZ = (int) Geometry.interpolate(shotController.position.z, 900.0F, -900.0F, 0.0F, 100.0F, true);
								targetPos.z = Geometry.interpolate(percentZ, 0.0F, 100.0F, 900.0F, StageMap.startAnchorsC[1].z, true);
							}

							if (worldPos.x == shotController.position.x) {
								targetPos.x = 0.0F;
							} else {
								workVector.set(world.ball.position);
								if (workVector.x < StageMap.startAnchorsA[0].x) {
									workVector.x = StageMap.startAnchorsA[0].x;
								}

								if (workVector.x > StageMap.startAnchorsA[1].x) {
									workVector.x = StageMap.startAnchorsA[1].x;
								}

								targetPos.x = workVector.x / 2.0F + StageMap.startAnchorsA[0].x / 4.0F + StageMap.startAnchorsA[1].x / 4.0F;
							}

						}

						savedPos.set(worldPos);
						int[] ownBounds = world.copyCoords(0, 0);
						int[] targetBounds = world.copyCoords(1, 1);
						if (Geometry.rectOverlaps(worldPos.x + ownBounds[0], worldPos.z + ownBounds[1], ownBounds[2], ownBounds[3], targetPos.x + targetBounds[0], targetPos.z + targetBounds[1], targetBounds[2], targetBounds[3])) {
							if (blockedTicks++ > 3) {
								faceTarget(world.ball.position);
							}
						} else {

							blockedTicks = 0;
							moveTowards(targetPos, 4);

						}

						// Touching the opponent's selected unit undoes this tick's step and drains
						// that unit's energy; at 0 the ball switches to this unit and the
						// opponent's energy refills.
						ownBounds = world.copyCoords(0, 0);
						targetBounds = world.copyCoords(1, 0);
						Unit element = world.groups[1 - this.lane].findSelected();
						if (element != null && Geometry.rectOverlaps(worldPos.x + ownBounds[0], worldPos.z + ownBounds[1], ownBounds[2], ownBounds[3], element.worldPos.x + targetBounds[0],
								element.worldPos.z + targetBounds[1], targetBounds[2], targetBounds[3])) {
							worldPos.set(savedPos);

							int dmg = Player.flagValue(this, false);

							element.energy = GameController.atLeast(element.energy - dmg, 0);
							if (element.energy <= 0) {

								world.ball.release(element);
								world.ball.serve(this);
								element.energy = Player.getAttrZ(element);

							}

						}

					}
				}
			} else if (aiMode == 7) {
				// Plans a pass to the teammate at unitIndex - 1, clears the ball cooldown and
				// returns the battle to mode 0.
				world.ball.planShot(this, 0, this.unitIndex - 1, 0, false);

				planDefence();
				world.ball.cooldown = 0;

				world.battle.setMode(0);
			} else if (aiMode == 8) {
				// Pass selection from a stop: this loop starts at 0, skips teammates beyond 500,
				// and scales attackPower from 100 percent at 50 to 50 percent at 300. An enemy on
				// a 6-wide path cuts it to 90 percent. attackPower 80 at 50 or nearer scores 80,
				// 72 when blocked.
				for (int i = 0; i < world.groups[this.lane].units.length; i++) {
					if (i == this.unitIndex) {
						moveScores[i][0] = 0.0F;
						continue;
					}

					Unit player = world.groups[this.lane].units[i];

					int pts = player.attackPower;
					float d = (float) Math.sqrt((player.worldPos.x - worldPos.x) * (player.worldPos.x - worldPos.x)
							+ (player.worldPos.z - worldPos.z) * (player.worldPos.z - worldPos.z));
					if (d > 500.0F) {
						moveScores[i][0] = 0.0F;
						continue;
					}

					moveFlags[i][0] = 1;
					int scaled = (int) Geometry.interpolate(d, 50.0F, 300.0F, 100.0F, 50.0F, true) * pts / 100;
					boolean enemyInPath = false;
					for (int j = 0; j < world.groups[1 - this.lane].units.length; j++) {
						Unit enemy = world.groups[1 - this.lane].units[j];

						if ((tile[0] != enemy.tile[0] || tile[1] != enemy.tile[1])
								&& Geometry.isPointOnThickSegment(position, player.position, 6, enemy.position)) {
							enemyInPath = true;
							break;
						}

					}

					moveScores[i][0] = enemyInPath && moveFlags[i][0] == 1 ? scaled * 90 / 100 : scaled;
				}

				float best = 0.0F;
				int target = -1;
				for (int i = 0; i < moveScores.length; i++) {
					if (best < moveScores[i][0]) {
						best = moveScores[i][0];
						target = i;
					}
				}

				// nobody in range: pick the farthest teammate
				if (target == -1) {
					float fartherDistance = 0.0F;
					for (int i = 1; i < world.groups[this.lane].units.length; i++) {
						if (i == this.unitIndex) {
							continue;
						}

						Unit player = world.groups[this.lane].units[i];
						float dxSquared = (player.worldPos.x - worldPos.x) * (player.worldPos.x - worldPos.x);
						float dz = player.worldPos.z - worldPos.z;
						float d = (float) Math.sqrt((player.worldPos.z - worldPos.z) * dz + dxSquared);
						if (fartherDistance < d) {
							target = i;
							fartherDistance = d;
						}

					}

				}

				world.ball.planShot(this, 5, target, 0, true);

				world.ball.release(this);

				stateFlags = BitFlags.clear(stateFlags, 16384);
				mode = 0;
				// The unit plays mode 4 for diveCycle's 5 ticks, then bit 256 is cleared and mode
				// 0 returns.
				queueMode(4);
				queueWait(diveCycle[diveCycle.length - 1]);
				queueClearFlags(256);
				queueMode(0);

				if (world.ball.bounce.x > 0.0F) {
					this.facing = 3;
				} else {
					this.facing = 1;
				}

				// The ball is placed at the touchline on the bounce's x side, at height 20 and the
				// bounce's z, and the unit faces away from that side.
				if (world.ball.bounce.x > 0.0F) {
					world.ball.position.x = 450.0F;
				} else {
					world.ball.position.x = -450.0F;
				}

				world.ball.position.y = 20.0F;
				world.ball.position.z = world.ball.bounce.z;
				world.ball.cooldown = 0;

				world.battle.setMode(0);
			} else if (aiMode == 9) {
				// Reaching the ball serves it and plans a shot of type 2; until then the unit
				// moves with action 9, which is outside the turn-limit exceptions.
				int[] ownBounds = world.copyCoords(0, 0);
				int[] targetBounds = world.copyCoords(1, 1);
				if (Geometry.rectOverlaps(worldPos.x + ownBounds[0], worldPos.z + ownBounds[1], ownBounds[2], ownBounds[3], world.ball.position.x + targetBounds[0], world.ball.position.z + targetBounds[1],
						targetBounds[2], targetBounds[3])) {
					world.ball.serve(this);
					world.ball.planShot(this, 2, -1, 0, true);
					planDefence();
					stateFlags = BitFlags.clear(stateFlags, 512);

					world.battle.setMode(0);
				} else {
					moveTowards(world.ball.position, aiMode);
				}

			} else if (aiMode == 10) {
				int[] ownBounds = world.copyCoords(0, 0);
				int[] targetBounds = world.copyCoords(1, 1);
				if (Geometry.rectOverlaps(worldPos.x + ownBounds[0], worldPos.z + ownBounds[1], ownBounds[2], ownBounds[3], world.ball.position.x + targetBounds[0], world.ball.position.z + targetBounds[1],
						targetBounds[2], targetBounds[3])) {
					// On reaching the ball it catches it and plans a shot of type 4, then clears
					// flag 1024.
					world.ball.catchBall(this, true);
					world.ball.planShot(this, 4, 0, 0, true);

					planDefence();
					stateFlags = BitFlags.clear(stateFlags, 1024);

					world.battle.setMode(0);
				} else {
					moveTowards(world.ball.position, aiMode);
				}

			} else if (aiMode == 11) {
				int[] ownBounds = world.copyCoords(0, 0);
				int[] targetBounds = world.copyCoords(1, 0);
				// On reaching anchorOffset the unit switches to mode 3 and parks an idle bob at
				// the head of the queue, which stops further AI decisions.
				if (Geometry.rectOverlaps(worldPos.x + ownBounds[0], worldPos.z + ownBounds[1], ownBounds[2], ownBounds[3], anchorOffset.x + targetBounds[0], anchorOffset.z + targetBounds[1], targetBounds[2], targetBounds[3])) {
					queueMode(3);
					queueIdle();
				} else {
					moveTowards(anchorOffset, aiMode);
				}

			} else if (aiMode == 12) {
				// With a partner: an uncontrolled unit parks at once. Otherwise it follows the
				// partner until the partner is in mode 3, then heads for the sum of both anchor
				// offsets.
				Unit partner = world.groups[this.lane].findPartner();
				if (partner != null) {
					if (this.controlled == 0) {
						queueMode(3);
						queueIdle();
					} else {
						workVector.x = partner.anchorOffset.x + anchorOffset.x;
						workVector.z = partner.anchorOffset.z + anchorOffset.z;

						int[] classBounds = world.copyCoords(0, 0);
						int[] targetBounds = world.copyCoords(1, 0);
						if (Geometry.rectOverlaps(worldPos.x + classBounds[0], worldPos.z + classBounds[1], classBounds[2], classBounds[3], workVector.x + targetBounds[0], workVector.z + targetBounds[1], targetBounds[2],
								targetBounds[3])) {
							queueMode(3);
							queueIdle();
						} else if (partner.mode != 3) {
							moveTowards(partner.worldPos, aiMode);
						} else {
							moveTowards(workVector, aiMode);
						}

					}

				}

			} else if (aiMode == 13) {
				// Only one mode 11 switch is queued; once it runs, the mode check stops further
				// ones.
				if (mode != 11) {
					queueMode(11);
				}

			}

		}
		// Uncontrolled units stay in their half: lane 0 between -900 and anchor A's z, lane 1
		// between anchor C's z and 900, and x within anchor A's x range. This also covers moves
		// made by queued steps.
		if (this.controlled == 0) {
			if (this.lane == 0) {
				if (worldPos.z > StageMap.startAnchorsA[1].z) {
					worldPos.z = StageMap.startAnchorsA[1].z;
				}

				if (worldPos.z < -900.0F) {
					worldPos.z = -900.0F;
				}

			} else {

				if (worldPos.z < StageMap.startAnchorsC[1].z) {
					worldPos.z = StageMap.startAnchorsC[1].z;
				}

				if (worldPos.z > 900.0F) {
					worldPos.z = 900.0F;
				}

			}

			if (worldPos.x < StageMap.startAnchorsA[0].x) {
				worldPos.x = StageMap.startAnchorsA[0].x;
			}

			if (worldPos.x > StageMap.startAnchorsA[1].x) {
				worldPos.x = StageMap.startAnchorsA[1].x;
			}

		}
		// tile and position are rebuilt from worldPos every tick; the AI and draw code read them
		// as current.
		GameCamera.worldToTile(worldPos, tile);
		GameCamera.worldToScreen(worldPos, position);
		if (prevFacing != this.facing) {
			actionCount = 0;
		}

		return false;
	}

	public final void queueFacing(int facing) {
		enqueue(new int[] { 4, facing });
	}

	/**
	 * Cost grid for aiMode 0 speed, blendedCost while the group's phase is active; indexed [tile
	 * y][tile x].
	 */
	public final int[][] neighbourCosts() {
		UnitAi ai = world.groups[lane];
		return ai.isPhaseActive() ? ai.blendedCost : ai.primaryCost;
	}

	/**
	 * Opcode 6 ORs the flags in; opcode 7, from queueClearFlags, removes them.
	 */
	public final void queueSetFlags(int flags) {
		enqueue(new int[] { 6, flags });
	}

	/**
	 * Drains the queue within one tick: instant nodes (opcodes 2 to 7, 12, 13, 15) are removed and
	 * the loop continues; timed nodes (1, 9, 10, 11) break until they finish, and opcode 14 or any
	 * other value breaks without being removed. Always returns false.
	 */
	public boolean runQueue() {
		while (actionQueue.size() > 0) {
			// 1 while a node runs and -1 after each; clearQueue only resets it to 0 when called
			// during a node.
			queueState = 1;
			try {
				int[] action = currentAction();
				if (action[0] == 1) {
					// A wait whose third element is 1 also sets bit 1, which hides the unit from
					// submitSprites.
					if (action[2] == 1) {
						stateFlags = BitFlags.set(stateFlags, 1);
					}

					// The count lives in the node array, so the wait resumes across ticks.
					action[1]--;
					if (action[1] <= 0) {
						actionQueue.removeElementAt(0);
					} else {
						break;
					}

				} else if (action[0] == 2) {
					setRespawnTimer(action[1]);
					actionQueue.removeElementAt(0);
				} else if (action[0] == 3) {
					mode = action[1];
					modeTick = 0;
					actionTick = 0;
					stateFlags = BitFlags.set(stateFlags, 2);
					actionQueue.removeElementAt(0);
				} else if (action[0] == 4) {
					facing = action[1];
					actionQueue.removeElementAt(0);
				} else if (action[0] == 5) {
					stateFlags = action[1];
					actionQueue.removeElementAt(0);
				} else if (action[0] == 6) {
					stateFlags = BitFlags.set(stateFlags, action[1]);
					actionQueue.removeElementAt(0);
				} else if (action[0] == 7) {
					stateFlags = BitFlags.clear(stateFlags, action[1]);
					actionQueue.removeElementAt(0);
				} else if (action[0] == 9) {
					// dash jump: full speed while rising, a third of it afterwards
					if (modeTick < dashDistances[0]) {
						worldPos.x = launchPos.x + velocityVec.x * modeTick;
						worldPos.z = launchPos.z + velocityVec.z * modeTick;
						worldPos.y = velocityVec.y * modeTick + gravity * modeTick * (modeTick + 1) / 2.0F;
					} else {
						worldPos.x = launchPos.x + velocityVec.x * dashDistances[0] + velocityVec.x / 3.0F * (modeTick - dashDistances[0]);

						worldPos.z = launchPos.z + velocityVec.z * dashDistances[0] + velocityVec.z / 3.0F * (modeTick - dashDistances[0]);

						worldPos.y = velocityVec.y * modeTick + gravity * modeTick * (modeTick + 1) / 2.0F;
						if (worldPos.y < 0.0F) {
							worldPos.y = 0.0F;
						}

					}

					if (modeTick >= dashDistances[dashDistances.length - 1]) {
						stateFlags = BitFlags.clear(stateFlags, 8);
						actionQueue.removeElementAt(0);
					} else {
						break;
					}

				} else if (action[0] == 10) {
					// Moves by velocityVec for ticks 0 to 5, then holds until tick 12 and clears
					// flags 48.
					if (modeTick < spikeCycle[0]) {
						worldPos.x += velocityVec.x;
						worldPos.z += velocityVec.z;
					}

					if (modeTick >= spikeCycle[spikeCycle.length - 1]) {
						stateFlags = BitFlags.clear(stateFlags, 48);
						actionQueue.removeElementAt(0);
					} else {
						break;
					}

				} else if (action[0] == 11) {
					// Same height formula as the dash, ending at tick 14 with flag 64 cleared and
					// height clamped at 0.
					worldPos.y = velocityVec.y * modeTick + gravity * modeTick * (modeTick + 1) / 2.0F;
					if (modeTick >= kickCycle[kickCycle.length - 1]) {
						stateFlags = BitFlags.clear(stateFlags, 64);
						if (worldPos.y < 0.0F) {
							worldPos.y = 0.0F;
						}

						actionQueue.removeElementAt(0);
					} else {
						break;
					}

				} else if (action[0] == 12) {
					actionQueue.removeElementAt(0);
				} else if (action[0] == 13) {
					actionQueue.removeElementAt(0);
				} else if (action[0] == 14) {
					// Endless bob: height restarts every 22 ticks, from speed and fall sized for a
					// peak of 8 at tick 6, clamped at 0. The node is never removed.
					int modTick = modeTick % bounceCycle[1];
					float velocity = Geometry.linearStep(8.0F, bounceCycle[0] / 2);
					float fall = Geometry.secondDifference(8.0F, bounceCycle[0] / 2);

					worldPos.y = (modTick + 1) * (fall * modTick) / 2.0F + velocity * modTick;
					if (worldPos.y < 0.0F) {
						worldPos.y = 0.0F;
					}

					break;
				} else if (action[0] == 15) {
					actionQueue.removeElementAt(0);
				} else {
					break;
				}
			} finally {
				queueState = -1;
			}
		}

		return false;
	}

	public final void queueClearFlags(int flags) {
		enqueue(new int[] { 7, flags });
	}

	/**
	 * Returns null on an empty queue; runQueue only calls it while the queue is non-empty.
	 */
	public final int[] currentAction() {
		return actionQueue.size() == 0 ? null : (int[]) actionQueue.firstElement();
	}

	public final void clearQueue() {
		actionQueue.removeAllElements();
		if (queueState != -1) {
			queueState = 0;
		}
	}

	/**
	 * Opcode 2 calls this.
	 */
	public final void setRespawnTimer(int ticks) {
		stunTimer = ticks;
		pauseTimer = 0;
		actionTick = 0;
	}

	/**
	 * The head comes from the player's weight, the body from the team's baseScore, or 0 without a
	 * team; the frame is left to the animation.
	 */
	public final int prepareSprite(int action) {
		return tileSpriteIndex(game.players[playerId].weight, ownerIndex != -1 ? game.teams[ownerIndex].baseScore : 0, action, -1);
	}

	/**
	 * Sets flag 16384 now, plays mode 12 for applyMultiplier(61, 9) ticks, then clears the flag
	 * and returns to mode 0.
	 */
	public final void queueRetreat2() {
		stateFlags = BitFlags.set(stateFlags, 16384);
		queueMode(12);
		queueWait((int) Player.applyMultiplier(this, holdFrames + 1, 9));
		queueClearFlags(16384);
		queueMode(0);
	}

	/**
	 * Adds this unit's draw records unless bit 1 is set: a shadow, the mode 5 effect and the body
	 * sprite, all sorted by depth. Units whose 14x20 box above the screen point misses the view
	 * are skipped.
	 */
	public final void submitSprites(int layer) {
		if (!BitFlags.has(stateFlags, 1)) {
			GameCamera.worldToScreenCell(worldPos, screenPos);
			lastPos.x = worldPos.x;
			lastPos.z = worldPos.z;
			GameCamera.worldToScreenCell(lastPos, shadowScreen);
			if (Geometry.rectOverlaps(screenPos[0] - 7, screenPos[1] - 20, 14, 20, GameForm.viewX, GameForm.headerHeight, GameForm.viewWidth, GameForm.viewHeight, false)) {
				// Depth is one below the shadow's screen row, so the shadow and the sprite sort
				// together; the shadow is lifted one pixel except in mode 11.
				int depth = shadowScreen[1] + 1;
				int lift;
				if (mode == 11) {
					lift = 0;
				} else {
					lift = 1;
				}

				game.addRecord(8, 0, depth, 2, 0, 4, shadowScreen[0], shadowScreen[1] + lift, 0);
				if (mode == 5) {
					// The mode 5 effect shows for ticks 0 to 8 (frames 0 to 2) at the launch
					// point.
					int frame = modeTick / 3;
					if (frame <= 2) {
						GameCamera.worldToScreenCell(launchPos, launchScreen);
						game.addRecord(8, 0, depth, 10, 7, frame, launchScreen[0], launchScreen[1] + lift, 0);
					}
				}

				// prepareSprite fills spriteOffsets for draw, and its result becomes the record's
				// mirror flag; the layer key is lane * 100 + layer.
				int reverse = prepareSprite(mode);
				game.addRecord(1, lane * 100 + layer, depth, 0, 0, 0, screenPos[0], screenPos[1], reverse);
			}
		}
	}

}

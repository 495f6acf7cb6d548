/*
 * Holds rows parsed from tab-separated lines, plus static helpers for three board stats (types 0,
 * 1 and 2) kept in BoardLayout.counters, whose caps are 10000, 1000 and 10000. Each row keeps its
 * own rank, rank progress and phase, and readState and writeState save these in one fixed order.
 * The phase logic works as follows: moving from phase 0 to 1 marks the row ready, and phase 2
 * counts ticks until it queues a SubForm and drops back to phase 1. Both constructors store the
 * GameController and BoardLayout instances in static fields, which getStatScaled reads.
 */
package app.model;

import app.form.SubForm;
import app.formation.BoardLayout;
import app.formation.Geometry;
import game.GameController;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;
import kairo.android.util.TextUtil;

public final class Unit extends ItemBase {
	
	public String title;
	
	public int[] skillLevels;
	
	public int[][] skillGrid;
	
	public int[] sideCounts;
	
	public int[] sideTotals;
	
	public int minLevel;
	
	public int maxLevel;
	
	public int extra;
	
	public int bonus;
	
	public int[][][] routes;
	
	public String note;
	
	public int rank;
	
	public int rankProgress;
	
	public int phase;
	
	public int phaseTicks;
	
	public boolean ready;
	
	/**
	 * Sizes the arrays that the line constructor fills, and stores the shared controller and
	 * layout instances in the static fields.
	 */
	public Unit() {
		this.skillLevels = new int[2];
		this.skillGrid = new int[4][2];
		this.sideCounts = new int[2];
		this.sideTotals = new int[2];
		this.routes = new int[6][][];
		
		Unit.game = GameController.getInstance();
		Unit.board = BoardLayout.getInstance();
	}
	
	public Unit(String line) {
		this.skillLevels = new int[2];
		this.skillGrid = new int[4][2];
		this.sideCounts = new int[2];
		this.sideTotals = new int[2];
		this.routes = new int[6][][];
		
		Unit.game = GameController.getInstance();
		Unit.board = BoardLayout.getInstance();
		
		this.rank = 0;
		this.rankProgress = 0;
		this.phase = 0;
		this.phaseTicks = 0;
		this.ready = false;
		
		// Reads 28 fields in this order: id, title, minLevel, maxLevel, two skillLevels, eight
		// skillGrid values row by row, extra, two sideCounts, two sideTotals, bonus, six route
		// grids, note and flags.
		String[] fields = TextUtil.split(line, "\t", true, false);
		int i = 0;
		this.id = Integer.parseInt(fields[i++]);
		this.title = fields[i++];
		this.minLevel = Integer.parseInt(fields[i++]);
		this.maxLevel = Integer.parseInt(fields[i++]);
		
		for (int j = 0; j < this.skillLevels.length; j++) {
			this.skillLevels[j] = Integer.parseInt(fields[i++]);
		}
		
		for (int j = 0; j < this.skillGrid.length; j++) {
			for (int k = 0; k < this.skillGrid[j].length; k++) {
				this.skillGrid[j][k] = Integer.parseInt(fields[i++]);
			}
		}
		
		this.extra = Integer.parseInt(fields[i++]);
		
		for (int j = 0; j < this.sideCounts.length; j++) {
			this.sideCounts[j] = Integer.parseInt(fields[i++]);
		}
		
		for (int j = 0; j < this.sideTotals.length; j++) {
			this.sideTotals[j] = Integer.parseInt(fields[i++]);
		}
		
		this.bonus = Integer.parseInt(fields[i++]);
		
		for (int j = 0; j < this.routes.length; j++) {
			this.routes[j] = Item.parseGrid(fields[i++]);
		}
		
		this.note = fields[i++];
		this.flags = Integer.parseInt(fields[i++]);
	}
	
	public static BoardLayout board;
	
	public static GameController game;
	
	public static int[] pageScoresA = new int[4];
	
	public static int[] pageScoresB = new int[4];
	
	public static int[] pageScoresC = new int[4];
	
	public static int pendingCount = 0;
	
	public static boolean flagPending = false;
	
	public static int tickCounter = 0;
	
	public static int[] columnOrder = new int[4];
	
	/**
	 * Holds four display labels; statShortLabels repeats the first three without the last.
	 */
	public static final String[] statLabels = { "ファン", "応援熱", "知名度", "次のﾗﾝｸまで" };
	
	public static final String[] statShortLabels = { "ファン", "応援熱", "知名度" };
	
	public static final int[] gradeLimits = { 10, 100, 100 };

	/**
	 * Passes the input range 0 to 10000 (type 1: 0 to 1000) and an output range to
	 * Geometry.interpolate. Any type other than 0, 1 or 2 returns 0.
	 */
	public static int scaleByLevel(int value, int type) {
		int result = 0;
		
		if (type == 0) {
			result = Geometry.interpolate(value, 0, 0x2710, 0, 0x186a0, true);
		} else if (type == 1) {
			result = Geometry.interpolate(value, 0, 0x3e8, 0, 0x64, true);
		} else if (type == 2) {
			result = Geometry.interpolate(value, 0, 0x2710, 0, 0x3e8, true);
		}
		return result;
	}
	
	/**
	 * Trims amount so that current + amount does not pass cap * percent / 100, where the cap is
	 * 10000 for types 0 and 2 and 1000 for type 1. For example, with type 0, current 9000, amount
	 * 2000 and percent 100, the limit is 10000 and the total is 11000, so 1000 is passed to
	 * atLeast with 0. Any other type returns amount unchanged.
	 */
	public static int clampedTotal(int type, int current, int amount, int percent) {
		int total = current + amount;
		
		if (type == 0) {
			if (total > 0x2710 * percent / 100) {
				amount = GameController.atLeast(amount - (total - 0x2710 * percent / 100), 0);
			}
		} else if (type == 1) {
			if (total > 0x3e8 * percent / 100) {
				amount = GameController.atLeast(amount - (total - 0x3e8 * percent / 100), 0);
			}
		} else if (type == 2) {
			if (total > 0x2710 * percent / 100) {
				amount = GameController.atLeast(amount - (total - 0x2710 * percent / 100), 0);
			}
		}
		return amount;
	}
	
	public static void addProgress(int amount, Unit unit) {
		unit.rankProgress += amount;
		
		// At most one rank is gained per call. For example, rank 2 with progress 90 plus 30 gives
		// 120, which becomes 20 at rank 3. At rank 6 the progress keeps growing without wrapping.
		if (unit.rankProgress >= 100 && unit.rank < 6) {
			unit.rankProgress -= 100;
			advanceRank(unit);
		}
	}
	
	public static void advanceRank(Unit unit) {
		if (unit.rank < 6) {
			unit.rank++;
		}
	}
	
	/**
	 * Reads the counter from the layout singleton; any type other than 0, 1 or 2 returns 0.
	 */
	public static int getStatLevel(int type) {
		int result = 0;
		BoardLayout layout = BoardLayout.getInstance();
		
		if (type == 0) {
			result = layout.counters[0];
		} else if (type == 1) {
			result = layout.counters[1];
		} else if (type == 2) {
			result = layout.counters[2];
		}
		
		return result;
	}
	
	/**
	 * Passes the reverse ranges of scaleByLevel to Geometry.interpolate.
	 */
	public static int scaleValue(int value, int type) {
		int result = 0;
		
		if (type == 0) {
			result = Geometry.interpolate(value, 0, 0x186a0, 0, 0x2710, true);
			result = Geometry.interpolate(value, 0, 0x186a0, 0, 0x2710, true);
		} else if (type == 1) {
			result = Geometry.interpolate(value, 0, 0x64, 0, 0x3e8, true);
		} else if (type == 2) {
			result = Geometry.interpolate(value, 0, 0x3e8, 0, 0x2710, true);
		}
		
		return result;
	}
	
	/**
	 * Reads through the static Unit.board, so a Unit must have been constructed first, or board is
	 * null.
	 */
	public static int getStatScaled(int type) {
		int result = 0;
		
		if (type == 0) {
			result = Geometry.interpolate(Unit.board.counters[0], 0, 0x2710, 0, 0x3e8, true);
		} else if (type == 1) {
			result = Geometry.interpolate(Unit.board.counters[1], 0, 0x3e8, 0, 0x3e8, true);
		} else if (type == 2) {
			result = Geometry.interpolate(Unit.board.counters[2], 0, 0x2710, 0, 0x3e8, true);
		}
		
		return result;
	}
	
	/**
	 * Zero always gives tier 0. For type 0, values 1 to 60 (and negatives) give 1, 61 to 199 give
	 * 2, and 200 or more give 3. For example, 150 gives 2 for type 0 and 1 for type 1, where the
	 * cut points are 200 and 800. Type 2 cuts at 61 and 120.
	 */
	public static int tierFor(int value, int type) {
		int tier = 0;
		
		if (value != 0) {
			if (type == 0) {
				tier = (value > 60) ? ((value < 200) ? 2 : 3) : 1;
			} else if (type == 1) {
				tier = (value < 200) ? 1 : ((value < 800) ? 2 : 3);
			} else if (type == 2) {
				tier = (value > 60) ? ((value < 120) ? 2 : 3) : 1;
			}
		}
		return tier;
	}
	
	public static boolean anyReady() {
		boolean flag = false;
		BoardLayout layout = BoardLayout.getInstance();
		
		// When flag 2 is not set on the layout, returns false without looking at any entry.
		if (layout.hasFlag(2)) {
			GameController controller = GameController.getInstance();
			
			for (int i = 0; i < controller.fanActs.length; i++) {
				if (controller.fanActs[i].isReady()) {
					return true;
				}
			}
		}
		return flag;
	}
	
	public static void resetReady() {
		GameController controller = GameController.getInstance();
		
		for (int i = 0; i < controller.fanActs.length; i++) {
			controller.fanActs[i].ready = false;
		}
	}
	
	/**
	 * Adds to the chosen counter and passes the result with the cap of 10000 or 1000 to
	 * GameController.min. No lower bound is applied here.
	 */
	public static void addStat(int amount, int slot) {
		BoardLayout layout = BoardLayout.getInstance();
		
		if (slot == 0) {
			layout.counters[0] = GameController.min(layout.counters[0] + amount, 0x2710);
		} else if (slot == 1) {
			layout.counters[1] = GameController.min(layout.counters[1] + amount, 0x3e8);
		} else if (slot == 2) {
			layout.counters[2] = GameController.min(layout.counters[2] + amount, 0x2710);
		}
	}
	
	/**
	 * Only phase 2 advances. After 200 calls it queues form 41 with this row attached, and
	 * setPhase(1) resets the tick count; ready stays as it was because the old phase is not 0.
	 */
	public final void tickPhase() {
		if (this.phase == 2) {
			this.phaseTicks++;
			
			if (this.phaseTicks >= 200) {
				SubForm form = new SubForm(41);
				form.gameState = this;
				GameController.queueForm(form);
				setPhase(1);
			}
		}
	}
	
	public final boolean isReady() {
		return this.ready;
	}
	
	/**
	 * Rank and rank progress are kept. A row with flag bit 1 goes through setPhase(1), which sets
	 * ready to true because the phase is now 0, so ready must be cleared after that call.
	 */
	@Override
	public final void reset() {
		this.phase = 0;
		
		if (BitFlags.has(this.flags, 1)) {
			setPhase(1);
			this.ready = false;
		}
	}
	
	/**
	 * ready is set only on the 0-to-1 transition, and every call restarts phaseTicks at zero.
	 */
	public final void setPhase(int next) {
		if (this.phase == 0 && next == 1) {
			this.ready = true;
		}
		this.phase = next;
		this.phaseTicks = 0;
	}
	
	/**
	 * Reads rank as a short, progress as an int, phase as a short, ticks as an int and ready as a
	 * boolean. This must match writeState exactly.
	 */
	public final void readState(InputStream in) throws IOException {
		this.rank = DataIO.readShort(in);
		this.rankProgress = DataIO.readInt(in);
		this.phase = DataIO.readShort(in);
		this.phaseTicks = DataIO.readInt(in);
		this.ready = DataIO.readBoolean(in);
	}
	
	public final void writeState(OutputStream out) throws IOException {
		// rank and phase are cast to short, so only values in short range survive a save and load.
		DataIO.writeShort(out, (short)this.rank);
		DataIO.writeInt(out, this.rankProgress);
		DataIO.writeShort(out, (short)this.phase);
		DataIO.writeInt(out, this.phaseTicks);
		DataIO.writeBoolean(out, this.ready);
	}

}

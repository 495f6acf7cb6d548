/*
 * Defines reward rules held in GameController.fanBonuses, each keyed by category and subcategory
 * and carrying a message template and five values. After a match, checkTriggers walks the
 * categories in orderTable, tests each rule against the battle, layout and player data, and passes
 * any match to applyRewardWithIndex. That method appends an event record to the static eventQueue
 * and moves the rule from state 0 to 1, recording three clock values. initialize records the row
 * indices of rules by flag bit, and readState and writeState save the state and the recorded clock
 * values.
 */
package app.model;

import android.graphics.Paint;
import app.formation.BoardLayout;
import game.GameController;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import kairo.android.ui.TextMetrics;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;
import kairo.android.util.TextUtil;

public final class Upgrade extends ItemBase {
	
	public String template;
	
	public String hint;
	
	/**
	 * Holds five values. The first three are scaled when an event is built, and values[3] gives
	 * the number of cards in mode 0.
	 */
	public int[] values;
	
	public int category;
	
	public int subcategory;
	
	public int targetId;
	
	public int[] thresholds;
	
	/**
	 * Selects which ids go into the event: mode 0 uses the leading cards, mode 1 uses the passed
	 * card id and mode 2 uses the layout's supervisorIndex.
	 */
	public int mode;
	
	/**
	 * Is 0 until a reward first fires and 1 afterwards; category 12 skips rules in state 1.
	 */
	public int state;
	
	public Upgrade() {
		this.values = new int[5];
		this.thresholds = new int[3];
		
		Upgrade.game = GameController.getInstance();
		Upgrade.board = BoardLayout.getInstance();
	}

	/**
	 * Reads 13 fields in this order: id, template, hint, category, subcategory, targetId, mode,
	 * five values and flags.
	 */
	public Upgrade(String line) {
		this.values = new int[5];
		this.thresholds = new int[3];
		
		Upgrade.game = GameController.getInstance();
		Upgrade.board = BoardLayout.getInstance();
		
		this.state = 0;
		this.thresholds = new int[3];
		
		String[] fields = TextUtil.split(line, "\t", true, false);
		int i = 0;
		
		this.id = Integer.parseInt(fields[i++]);
		this.template = fields[i++];
		this.hint = fields[i++];
		this.category = Integer.parseInt(fields[i++]);
		this.subcategory = Integer.parseInt(fields[i++]);
		this.targetId = Integer.parseInt(fields[i++]);
		this.mode = Integer.parseInt(fields[i++]);
		
		for (int j = 0; j < this.values.length; j++) {
			this.values[j] = Integer.parseInt(fields[i++]);
		}
		this.flags = Integer.parseInt(fields[i++]);
	}
	
	/**
	 * Returns the first rule with both keys equal, or null. Callers in checkTriggers use the
	 * result directly, so the table must contain every pair they can reach.
	 */
	private static Upgrade findByCategory(int category, int subcategory) {
		GameController controller = GameController.getInstance();
		
		for (int i = 0; i < controller.fanBonuses.length; i++) {
			Upgrade upgrade = controller.fanBonuses[i];
			
			if (upgrade.category == category && upgrade.subcategory == subcategory) {
				return upgrade;
			}
		}
		return null;
	}

	private static Vector matchBuffer = new Vector();
	
	// Returns a shared buffer that is refilled on every call.
	private static Vector listByCategory(int category) {
		
		// The one static Vector is cleared and refilled on each call, so a caller must finish
		// iterating before calling again.
		if (Upgrade.matchBuffer.size() > 0) {
			Upgrade.matchBuffer.removeAllElements();
		}
		
		for (int i = 0; i < Upgrade.game.fanBonuses.length; i++) {
			Upgrade upgrade = Upgrade.game.fanBonuses[i];
			
			if (upgrade.category == category) {
				Upgrade.matchBuffer.addElement(upgrade);
			}
		}
		return Upgrade.matchBuffer;
	}

	public static GameController game;
	
	public static BoardLayout board;
	
	public static int index8;
	
	public static int index16;
	
	public static int index32;
	
	public static int index64;
	
	public static int index128;
	
	public static int index256;
	
	public static int index512;
	
	/**
	 * Lists each of the categories 0 to 16 once, and events are queued in this order. Categories 9
	 * and 10 have no effect in checkTriggers.
	 */
	public static final int[] orderTable = {0, 13, 1, 2, 15, 16, 3, 14, 4, 5, 6, 7, 8, 9, 10, 11, 12};
	
	public static Vector eventQueue = new Vector();
	
	public static void initialize() {
		GameController controller = GameController.getInstance();
		
		for (int i = 0; i < controller.fanBonuses.length; i++) {
			Upgrade upgrade = controller.fanBonuses[i];
			
			// Because of the else-if chain, a row with several of these bits is recorded only
			// under the first bit tested. Later rows overwrite earlier indices.
			if (BitFlags.has(upgrade.flags, 8)) {
				Upgrade.index8 = i;
			} else if (BitFlags.has(upgrade.flags, 16)) {
				Upgrade.index16 = i;
			} else if (BitFlags.has(upgrade.flags, 32)) {
				Upgrade.index32 = i;
			} else if (BitFlags.has(upgrade.flags, 64)) {
				Upgrade.index64 = i;
			} else if (BitFlags.has(upgrade.flags, 128)) {
				Upgrade.index128 = i;
			} else if (BitFlags.has(upgrade.flags, 256)) {
				Upgrade.index256 = i;
			} else if (BitFlags.has(upgrade.flags, 512)) {
				Upgrade.index512 = i;
			}
		}
		// These two indices are set to fixed values whatever the loop found.
		Upgrade.index256 = 41;
		Upgrade.index512 = 42;
	}
	
	private static void applyReward(Upgrade upgrade, String template, int[] values) {
		applyRewardWithIndex(upgrade, template, values, -1);
	}
	
	/**
	 * cardId is used only in mode 1; a mode other than 0, 1 or 2 leaves ids null.
	 */
	private static void applyRewardWithIndex(Upgrade upgrade, String template, int[] values, int cardId) {
		int[] ids = null;
		
		if (upgrade.mode == 0) {
			ids = new int[upgrade.values[3]];
			
			for (int i = 0; i < ids.length; i++) {
				ids[i] = ((Player) Upgrade.board.cards.elementAt(i)).id;
			}
		} else if (upgrade.mode == 1) {
			ids = new int[1];
			ids[0] = cardId;
		} else if (upgrade.mode == 2) {
			ids = new int[1];
			ids[0] = Upgrade.board.supervisorIndex;
		}
		// Works on a copy, so the rule's own values array is not scaled.
		int[] scaled = new int[values.length];
		
		for (int i = 0; i < scaled.length; i++) {
			scaled[i] = values[i];
		}
		float scale = Upgrade.board.scaleFactor(Upgrade.game.matchForm.currentPrice(true));
		
		// The second value is only scaled when it is not negative.
		for (int i = 0; i < 3; i++) {
			// The compound assignment with a float truncates toward zero. For example, a scale of
			// 1.5 turns 150 into 225 and 7 into 10.
			if (i != 1 || scaled[i] >= 0) {
				scaled[i] *= scale;
			}
		}
		boolean flag = BitFlags.has(upgrade.flags, 2);
		Paint paint = new Paint();
		TextMetrics metrics = new TextMetrics();
		// The event record holds, in order: the text, its measured width plus 20, the scaled
		// values, the mode, the ids, and 1 or 0 for flag bit 2.
		Upgrade.eventQueue.addElement(new Object[] { template, new Integer(metrics.stringWidth(template) + 20), scaled, new Integer(upgrade.mode), ids, new Integer(flag ? 1 : 0) });
		
		// Only the first firing records the clock values; later firings leave them unchanged.
		if (upgrade.state == 0) {
			upgrade.state = 1;
			upgrade.thresholds[0] = Upgrade.game.runState.clock[1];
			upgrade.thresholds[1] = Upgrade.game.runState.clock[2];
			upgrade.thresholds[2] = Upgrade.game.runState.clock[3];
		}
	}
	
	public static void checkTriggers() {
		GameController controller = GameController.getInstance();
		BoardLayout layout = BoardLayout.getInstance();
		// Members are looked up in controller.teams through the two selected unit indices from the
		// battle.
		Member first = controller.teams[layout.battle.selectedUnits[0]];
		Member second = controller.teams[layout.battle.selectedUnits[1]];
		Vector matches = null;
		Upgrade upgrade = null;
		
		for (int i = 0; i < Upgrade.orderTable.length; i++) {
			int kind = Upgrade.orderTable[i];
			
			if (kind == 0) {
				if (layout.battle.scores[0] > layout.battle.scores[1]) {
					int firstScore = first.score;
					// diff is the second member's score minus the first's. For example, 500
					// against 650 gives 150, which selects subcategory 1 here.
					int diff = second.score - firstScore;
					
					if (diff < 100) {
						upgrade = findByCategory(kind, 0);
						applyRewardWithIndex(upgrade, upgrade.template, upgrade.values, -1);
					} else if (diff < 200) {
						upgrade = findByCategory(kind, 1);
						applyRewardWithIndex(upgrade, upgrade.template, upgrade.values, -1);
					} else {
						upgrade = findByCategory(kind, 2);
						applyRewardWithIndex(upgrade, upgrade.template, upgrade.values, -1);
					}
				}
			} else if (kind == 13) {
				// This case applies only to a tie. diff above 100 selects subcategory 0, below
				// -100 selects subcategory 1, and anything in between fires nothing.
				if (layout.battle.scores[0] == layout.battle.scores[1]) {
					int firstScore = first.score;
					int diff = second.score - firstScore;
					
					if (diff > 100) {
						upgrade = findByCategory(kind, 0);
						applyRewardWithIndex(upgrade, upgrade.template, upgrade.values, -1);
					} else if (diff < -100) {
						upgrade = findByCategory(kind, 1);
						applyRewardWithIndex(upgrade, upgrade.template, upgrade.values, -1);
					}
				}
			} else if (kind == 1) {
				if (layout.battle.scores[0] < layout.battle.scores[1]) {
					int firstScore = first.score;
					int diff = second.score - firstScore;
					
					// This case applies when the second side scores more. A diff of -150 fails the
					// first test and passes the second, so it selects subcategory 1.
					if (diff >= -100) {
						upgrade = findByCategory(kind, 0);
						applyRewardWithIndex(upgrade, upgrade.template, upgrade.values, -1);
					} else if (diff >= -200) {
						upgrade = findByCategory(kind, 1);
						applyRewardWithIndex(upgrade, upgrade.template, upgrade.values, -1);
					} else {
						upgrade = findByCategory(kind, 2);
						applyRewardWithIndex(upgrade, upgrade.template, upgrade.values, -1);
					}
				}
			} else if (kind == 2) {
				if (layout.battle.scores[0] > layout.battle.scores[1]) {
					matches = listByCategory(kind);
					
					for (int j = 0; j < matches.size(); j++) {
						upgrade = (Upgrade) matches.elementAt(j);
						
						// At most one rule of this category fires: the first whose targetId equals
						// outcomeCode.
						if (layout.outcomeCode == upgrade.targetId) {
							applyRewardWithIndex(upgrade, upgrade.template, upgrade.values, -1);
							break;
						}
					}
				}
			} else if (kind == 15 || kind == 16) {
				if (layout.battle.scores[0] > layout.battle.scores[1]) {
					int nextState = layout.getNextState();
					
					if (nextState == 1) {
						Stage2 stage = controller.questMatches[layout.cupIndex];
						// Fires only on the last slot of the current quest stage. Cost 2 pairs
						// with kind 15 and cost 1 with kind 16, and rewardCount from 0 to 6
						// becomes the subcategory.
						if (layout.count == stage.slots.length - 1) {
							if (stage.cost == 2 && kind == 15 || stage.cost == 1 && kind == 16) {
								if (stage.rewardCount >= 0 && stage.rewardCount <= 6) {
									upgrade = findByCategory(kind, stage.rewardCount);
									applyRewardWithIndex(upgrade, upgrade.template, upgrade.values, -1);
								}
							}
						}
					}
				}
			} else if (kind == 3) {
				int nextState = layout.getNextState();
				
				if (nextState == 0) {
					boolean flag = Mission.isLeading();
					
					if (flag) {
						int roomId = controller.leagues[layout.leagueIndex].id;
						// The league's id is used as the subcategory, so a rule must exist for
						// each league id that can lead.
						upgrade = findByCategory(kind, roomId);
						applyRewardWithIndex(upgrade, upgrade.template, upgrade.values, -1);
					}
				}
			} else if (kind == 14) {
				boolean flag = Mission.isFinished();
				
				if (flag) {
					Mission mission = controller.leagues[layout.leagueIndex];
					Vector list = new Vector();
					Vector candidates = new Vector();
					Member.collectScorers(mission, list, candidates);
					
					if (candidates.size() > 0) {
						int[] entry = (int[])candidates.elementAt(0);
						
						// Only the first candidate is checked, and only when its second entry is
						// 0; its third entry indexes controller.players.
						if (entry[1] == 0) {
							Player card = controller.players[entry[2]];
							upgrade = findByCategory(kind, 0);
							applyRewardWithIndex(upgrade, TextUtil.format(upgrade.template, card.name), upgrade.values, card.id);
						}
					}
				}
			} else if (kind == 4) {
				// Needs both sides to have scored at least 3.
				if (layout.battle.scores[0] >= 3 && layout.battle.scores[1] >= 3) {
					upgrade = findByCategory(kind, 0);
					applyReward(upgrade, upgrade.template, upgrade.values);
				}
			} else if (kind == 5) {
				// Count how often each id occurs.
				Vector counts = new Vector();
				
				// Each counts entry is {id, occurrences}. For example, scorers 4, 7, 4, 4 give
				// {4,3} and {7,1}, so only player 4 gets the reward.
				for (int j = 0; j < layout.battle.scorers.size(); j++) {
					int scorerId = ((Integer) layout.battle.scorers.elementAt(j)).intValue();
					boolean flag = false;
					
					for (int k = 0; k < counts.size(); k++) {
						int[] entry = (int[])counts.elementAt(k);
						
						if (entry[0] == scorerId) {
							entry[1]++;
							flag = true;
							break;
						}
					}
					
					if (flag != true) {
						counts.addElement(new int[] { scorerId, 1 });
					}
				}
				
				for (int j = 0; j < counts.size(); j++) {
					int[] entry = (int[])counts.elementAt(j);
					
					if (entry[1] >= 3) {
						Player card = controller.players[entry[0]];
						upgrade = findByCategory(kind, 0);
						applyRewardWithIndex(upgrade, TextUtil.format(upgrade.template, card.name), upgrade.values, card.id);
					}
				}
			} else if (kind == 6) {
				matches = listByCategory(kind);
				
				for (int j = 0; j < matches.size(); j++) {
					upgrade = (Upgrade) matches.elementAt(j);
					
					// Checks the first 11 cards and, unlike category 2, fires once for every
					// matching card. The name and value are joined by a tab to fill the template.
					for (int k = 0; k < 11; k++) {
						Player card = (Player) layout.cards.elementAt(k);
						if (card.fatigue == upgrade.targetId) {
							applyRewardWithIndex(upgrade, TextUtil.format(upgrade.template, card.name + "\t" + card.fatigue), upgrade.values, card.id);
						}
					}
				}
			} else if (kind == 7) {
				matches = listByCategory(kind);
				
				for (int j = 0; j < matches.size(); j++) {
					upgrade = (Upgrade) matches.elementAt(j);
					
					for (int k = 0; k < 11; k++) {
						Player card = (Player) layout.cards.elementAt(k);
						if (card.statusB == upgrade.targetId) {
							applyRewardWithIndex(upgrade, TextUtil.format(upgrade.template, card.name + "\t" + card.statusB), upgrade.values, card.id);
						}
					}
				}
			} else if (kind == 8) {
				matches = listByCategory(kind);
				
				for (int j = 0; j < matches.size(); j++) {
					upgrade = (Upgrade) matches.elementAt(j);
					
					for (int k = 0; k < layout.cards.size(); k++) {
						Player card = (Player) layout.cards.elementAt(k);
						// Fires when statusC has reached targetId while lastSeen is still below
						// it, so a card fires for a given target only on the check where it first
						// crosses that target.
						if (card.statusC >= upgrade.targetId && card.lastSeen < upgrade.targetId) {
							applyRewardWithIndex(upgrade, TextUtil.format(upgrade.template, card.name + "\t" + card.statusC), upgrade.values, card.id);
						}
					}
				}
			} else if (kind == 10) {
				;
			} else if (kind == 11) {
				if (layout.battle.scores[0] > layout.battle.scores[1]) {
					Trainee trainee = controller.supervisors[layout.supervisorIndex];
					matches = listByCategory(kind);
					
					for (int j = 0; j < matches.size(); j++) {
						upgrade = (Upgrade) matches.elementAt(j);
						
						// Only the first rule whose targetId equals the supervisor's fatigue
						// fires.
						if (trainee.fatigue == upgrade.targetId) {
							applyRewardWithIndex(upgrade, TextUtil.format(upgrade.template, trainee.name + "\t" + trainee.fatigue), upgrade.values, trainee.id);
							break;
						}
					}
				}
			} else if (kind == 12) {
				matches = listByCategory(kind);
				
				for (int j = 0; j < matches.size(); j++) {
					upgrade = (Upgrade) matches.elementAt(j);
					
					// Rules already in state 1 are skipped, so each threshold of 10000 times
					// targetId fires once until reset sets the state back to 0. At most one rule
					// fires per call.
					if (upgrade.state != 1) {
						if (layout.coins >= upgrade.targetId * 10000) {
							applyReward(upgrade, upgrade.template, upgrade.values);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads the state and then the three clock values, each as a short, in the same order
	 * writeState writes them.
	 */
	public final void readState(InputStream in) throws IOException {
		this.state = DataIO.readShort(in);
		
		for (int i = 0; i < this.thresholds.length; i++) {
			this.thresholds[i] = DataIO.readShort(in);
		}
	}
	
	public final void writeState(OutputStream out)  throws IOException {
		DataIO.writeShort(out, (short)this.state);
		
		for (int i = 0; i < this.thresholds.length; i++) {
			DataIO.writeShort(out, (short)this.thresholds[i]);
		}
	}
	
	/**
	 * Clears only the state; the recorded clock values stay until the next first firing.
	 */
	public final void reset() {
		this.state = 0;
	}
	
	/**
	 * Sets state 1 without recording clock values, which also stops category 12 from firing this
	 * rule.
	 */
	public final void activate() {
		this.state = 1;
	}

}

/*
 * PetRecord builds one item from a tab-separated master row, then keeps its runtime state: mode,
 * tick count, level and a ready flag. setLevel turns the stored low/high pairs into cached
 * per-level values, and pickSlot, computeDeltas and the UI read those values. initialize scans
 * root.tenants by flag to fill the static special indexes, which isMaxed, isSpecial and
 * applyAction compare against, so it has to run after the tenants are loaded. writeState and
 * readState save only mode, tickCount, level and ready, and readState rebuilds the cached values
 * through setLevel.
 */
package app.model;

import app.form.SubForm;
import app.formation.BoardLayout;
import app.formation.BuildingSlot;
import app.formation.Geometry;
import game.GameController;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;
import kairo.android.util.TextUtil;

/**
 * タブ区切りのマスター1行から作る道具データ。
 */
public final class PetRecord extends ItemBase
{
	/** フラグ 4 を持つ道具の番号 */
	public static int		waterIndex;
	/** フラグ 8 を持つ道具の番号 */
	public static int		foodIndex;
	/** フラグ 16 を持つ道具の番号 */
	public static int		playIndex;
	/** フラグ 32 を持つ道具の番号 */
	public static int		restIndex;

	// ---- static ----
	public final static int[]	levelSteps	=
	{-1, -1, -1, -1, -1, -1, -1, 0, -1, -1, -1, -1, -1, -1, -1};
	public final static int[]	levelBands	=
	{0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1};
	public final static String[] levelLabels =
	{"低い" , "普通", "高い"};
	/** {@link #computeDeltas()} の結果バッファ */
	public static int[]	deltaBuffer	= new int[6];

	// ---- instance ----
	/**
	 * 状態。0 から 1 への遷移で {@link #ready} が立つ。
	 * 2 の間は {@link #tickCount} を数え、200 に達すると 1 に戻る。
	 */
	public int mode;
	/** 状態 2 での経過 tick */
	public int		tickCount;
	/** 状態 0 から 1 に変わったことを示すフラグ */
	public boolean	ready;
	/** レベル（1..5） */
	public int		level;

	public String		name;
	public int			price;
	public int			rank;
	public int[]		statA;
	public int			duration;
	public int[]		pairR;
	public int[]		pairS;
	/** スロットごとの重みの範囲（[i][0]..[i][1]） */
	public int[][]		weightRanges;
	public int[]		pairT;
	public int			costN;
	public int			costO;
	public int[]		pairU;
	public String		kind;
	/** 現在レベルでのスロットごとの重み */
	public int[]		slotWeights;
	/**
	 * pickSlot returns this same array on every call, so a caller that keeps the result must copy
	 * it before the next call.
	 */
	private int[]		resultBuffer	= new int[2];
	/** 現在レベルでの {@link #pairR} の値 */
	public int			valueR;
	/** 現在レベルでの {@link #pairS} の値 */
	public int			valueS;
	/** 現在レベルでの {@link #pairT} の値 */
	public int			valueT;
	/** 現在レベルでの {@link #pairU} の値 */
	public int			widthP;
	/** 現在レベルでの {@link #pairT} の値（もう一つ） */
	public int			altValueT;


	public static GameController gameData;
	public static BoardLayout board;
	/**
	 * Allocates pairU and slotWeights, which the line constructor and setLevel fill. It also
	 * overwrites the shared static gameData and board, and startAction reads board.
	 */
	public PetRecord() 		{ pairU = new int[2]; slotWeights = new int[4]; gameData = GameController.getInstance(); board = BoardLayout.getInstance(); }

	/**
	 * フラグから特別な道具の番号を調べ直す。
	 */
	public static void initialize()
	{
		GameController root = GameController.getInstance();
		// The else-if chain gives each item at most one special role, checked in the order 4, 8,
		// 16, 32. A later item with the same flag replaces an earlier one, and the index stored is
		// the array position i.
		for (int i = 0; i < root.tenants.length; i++) {
			PetRecord w = root.tenants[i];
			if (BitFlags.has(w.flags, 4))		{ waterIndex = i; }
			else if (BitFlags.has(w.flags, 8)) { foodIndex = i; }
			else if (BitFlags.has(w.flags, 16))	{ playIndex = i; }
			else if (BitFlags.has(w.flags, 32)) { restIndex = i; }
		}
	}

	// ---------- main ----------
	public PetRecord(String line)
	{
		this();
		mode = 0; tickCount = 0; ready = false; level = 1;
		// Columns are read strictly in order, so each idx++ consumes one column; a row with too
		// few columns throws ArrayIndexOutOfBoundsException.
		String[] a = TextUtil.split(line, "\t", true, false);
		int idx	= 0;
		id		= Integer.parseInt(a[idx++]);
		name	= a[idx++];

		price	= Integer.parseInt(a[idx++]);
		rank	= Integer.parseInt(a[idx++]);
		// statA takes the next four columns as numbers.
		this.statA = new int[4];
		for (int i = 0; i < statA.length; i++) statA[i] = Integer.parseInt(a[idx++]);
		duration	= Integer.parseInt(a[idx++]);
		this.pairR = new int[2];
		this.pairS = new int[2];
		int[] dims = {4, 2};
		weightRanges = (int[][]) Array.newInstance(int.class, dims);
		this.pairT = new int[2];
		for (int i = 0; i < pairR.length; i++)
			pairR[i] = Integer.parseInt(a[idx++]);
		for (int i = 0; i < pairS.length; i++)
			pairS[i] = Integer.parseInt(a[idx++]);
		// 重みの範囲は "&" 区切りで1列にまとまっている
		String[] parts = TextUtil.split(a[idx++], "&", true, false);
		// The single "&" column must hold 8 numbers, filled row by row: slot 0 low, slot 0 high,
		// slot 1 low, and so on.
		int[] dims2 = {4, 2};
		weightRanges = (int[][]) Array.newInstance(int.class, dims2);
		for (int i = 0, k = 0; i < weightRanges.length; i++)
			for (int j = 0; j < weightRanges[i].length; j++)
				weightRanges[i][j] = Integer.parseInt(parts[k++]);
		for (int i = 0; i < pairT.length; i++)
			pairT[i] = Integer.parseInt(a[idx++]);
		costN	= Integer.parseInt(a[idx++]);
		costO	= Integer.parseInt(a[idx++]);
		for (int i = 0; i < pairU.length; i++)
			pairU[i] = Integer.parseInt(a[idx++]);
		kind	= a[idx++];
		this.flags = Integer.parseInt(a[idx++]);
		// Called last because it reads every range array parsed above.
		setLevel(1);
	}

	/**
	 * 状態を変えて tick をリセットする。
	 */
	public final void setMode(int newMode)
	{
		// ready is raised only on the 0 to 1 transition, while tickCount is reset on every call,
		// even when the mode does not change.
		if (mode == 0 && newMode == 1)
			ready = true;
		mode = newMode;
		tickCount = 0;
	}

	@Override
	public final void readState(InputStream in) throws IOException
	{
		// Field order and widths must match writeState exactly: short, int, short, boolean.
		mode		= DataIO.readShort(in);
		tickCount	= DataIO.readInt(in);
		level		= DataIO.readShort(in);
		ready		= DataIO.readBoolean(in);
		// The per-level cached values are not saved, so they are recomputed from the loaded level.
		setLevel(level);
	}

	@Override
	public final void writeState(OutputStream out) throws IOException
	{
		DataIO.writeShort(out, (short) mode);
		DataIO.writeInt(out, tickCount);
		DataIO.writeShort(out, (short) level);
		DataIO.writeBoolean(out, ready);
	}

	// ---------- init ----------
	/** 状態を 0 に戻す。フラグ 1 を持つ道具は状態 1 にする。 */
	@Override
	public final void reset()
	{
		// Setting mode to 0 first makes the following setMode(1) a 0 to 1 transition, so flag-1
		// items also get ready set.
		mode = 0;
		if (BitFlags.has(flags, 1))
			setMode(1);
	}

	// ---------- level ----------
	/** レベルを設定し、各範囲からそのレベルの値を計算する。 */
	public final void setLevel(int lv)
	{
		level = lv;
		// Each cached value passes the level, the bounds 1 and 5, and the stored low/high pair to
		// Geometry.interpolate.
		for (int i = 0; i < slotWeights.length; i++)
			slotWeights[i] = Geometry.interpolate(level, 1, 5, weightRanges[i][0], weightRanges[i][1], true);
		valueR = Geometry.interpolate(level, 1, 5, pairR[0], pairR[1], true);
		valueS = Geometry.interpolate(level, 1, 5, pairS[0], pairS[1], true);
		valueT = Geometry.interpolate(level, 1, 5, pairT[0], pairT[1], true);
		widthP = Geometry.interpolate(level, 1, 5, pairU[0], pairU[1], true);
		altValueT = Geometry.interpolate(level, 1, 5, pairT[0], pairT[1], true);
	}

	/** レベルを 1 上げる（最大 5）。 */
	public final void advanceLevel()
	{
		// The cap here is always 5; the lower caps for special items live only in isMaxed.
		if (level != 5)
			setLevel(level + 1);
	}

	/** 現在レベルでの {@link #pairR} の値を返す。 */
	public final int levelCost()
	{
		return Geometry.interpolate(level, 1, 5, pairR[0], pairR[1], true);
	}

	/** 重み付き抽選。[0]=スロット番号, [1]=その重み。 */
	public final int[] pickSlot()
	{
		// Sums the weights, draws a roll, then walks the slots and subtracts each weight until the
		// roll falls inside one. Example: weights {2,3,0,5} give s=10; a roll of 4 is not below 2,
		// becomes 2, which is below 3, so slot 1 with weight 3 is returned.
		int s = 0;
		for (int i = 0; i < slotWeights.length; i++)
			s += slotWeights[i];
		int roll = Geometry.randomBelow(s);
		for (int i = 0; i < slotWeights.length; i++)
		{
			if (roll < slotWeights[i])
			{
				resultBuffer[0] = i;
				resultBuffer[1] = slotWeights[i];
				return resultBuffer;
			}
			roll -= slotWeights[i];
		}
		// Reached only when the roll lands past every weight, for example when all weights are 0;
		// slot 0 is then returned.
		resultBuffer[0] = 0;
		resultBuffer[1] = slotWeights[0];
		return resultBuffer;
	}

	/** レベルに応じた値（100..500）を返す。 */
	public final float rate()
	{
		return Geometry.interpolate(level, 1, 5, 100, 500, true);
	}

	// ---------- actions ----------
	/** この道具を使っているスロットを止めて状態 2 にする。最大レベルでは何もしない。 */
	public final void startAction()
	{
		if (level == 5)
			return;
		// Stops every board slot whose state is non-zero and whose buildingIndex equals this
		// item's id, then enters mode 2.
		for (int i = 0; i < board.slots.length; i++)
		{
			BuildingSlot s = board.slots[i];
			if (s.state != 0 && s.buildingIndex == id)
				s.stop();
		}
		setMode(2);
	}
	/** 状態 2 で 200 tick 経つと通知を出して状態 1 に戻す。 */
	public final void tickCounter()
	{
		if (mode == 2)
		{
			// Counts only in mode 2. At 200 it queues a SubForm(64) carrying this id, and
			// setMode(1) resets tickCount to 0 without raising ready, because the previous mode is
			// 2, not 0.
			tickCount++;
			if (tickCount >= 200)
			{
				SubForm msg = new SubForm(64);
				msg.selectedIndex = id;
				GameController.queueForm(msg);
				setMode(1);
			}
		}
	}

	/** レベルアップ時の変化量を返す。[0]=pairR, [1]=pairS, [2+i]=スロット i の重み */
	public final int[] computeDeltas()
	{
		// Each delta is the next level's value minus the cached current value, so it holds only if
		// setLevel ran for the current level. The static deltaBuffer is shared: [0] and [1] for
		// pairR and pairS, [2..5] for the four slot weights.
		deltaBuffer[0] = Geometry.interpolate(level + 1, 1, 5, pairR[0], pairR[1], true) - valueR;
		deltaBuffer[1] = Geometry.interpolate(level + 1, 1, 5, pairS[0], pairS[1], true) - valueS;
		for (int i = 0; i < slotWeights.length; i++)
			deltaBuffer[i + 2] = Geometry.interpolate(level + 1, 1, 5, weightRanges[i][0], weightRanges[i][1], true) - slotWeights[i];
		return deltaBuffer;
	}

	public final boolean isNotMaxed()
	{
		return !isMaxed();
	}
	/** 最大レベルか。特別な道具は 3 または 2 が上限。 */
	public final boolean isMaxed()
	{
		// Caps: the rest and food items stop at 3, the play item at 2, and every other item at 5.
		if (id == restIndex)	return level >= 3;
		if (id == foodIndex)		return level >= 3;
		if (id == playIndex) return level >= 2;
		return level >= 5;
	}

	public final boolean isSpecial()
	{
		return id == restIndex || id == foodIndex || id == playIndex;
	}

	public final boolean isReady()
	{
		return ready;
	}

	/**
	 * 特別な道具を使ったときの処理。設定を切り替え、レベルを上げてイベントを出す。
	 */
	public static final void applyAction(final PetRecord w)
	{
		GameController root = GameController.getInstance();
		BoardLayout s = BoardLayout.getInstance();
		// Status moves from 1 to 0 or from 0 to 2, and any other value is left as it is. The
		// dialog is chosen from the new status, so a status already at 2 still opens 188.
		if (w.id == restIndex)
		{
			Member p = root.teams[0];
			if (p.status == 1)
				p.status = 0;
			else if (p.status == 0)
				p.status = 2;
			w.advanceLevel();
			if (p.status == 0)
				root.openDialog(187, null, null);
			else if (p.status == 2)
				root.openDialog(188, null, null);
		}
		else if (w.id == foodIndex)
		{
			// displayHeight goes up by one but never past 2, so 0 becomes 1 and opens 184, and 1
			// becomes 2 and opens 185. At 2 it stays 2 and opens 185 again.
			s.displayHeight = GameController.min(s.displayHeight + 1, 2);
			root.mainForm.requestRedraw();
			w.advanceLevel();
			if (s.displayHeight == 1)
				root.openDialog(184, null, null);
			else if (s.displayHeight == 2)
				root.openDialog(185, null, null);
		}
		else if (w.id == playIndex)
		{
			// actionCount is capped at 2 in the same way. The town map is refreshed before the
			// redraw, and dialog 186 opens every time.
			s.actionCount = GameController.min(s.actionCount + 1, 2);
			root.townMap.refresh();
			root.mainForm.requestRedraw();
			w.advanceLevel();
			root.openDialog(186, null, null);
		}
	}

	public static final int bandOf(final int lv)
	{
		// lv up to 3 gives 0, 4 through 7 gives 1, and 8 or more gives 2; for example, lv 5 gives
		// 1.
		return (lv <= 3 ? 0 : (lv <= 7 ? 1 : 2));
	}

	// ---------- static report ----------
	/** フラグ 4 が立っていて、ready の道具があれば true を返す。 */
	public static final boolean anyActive()
	{
		// Returns false without scanning the tenants when the board lacks flag 4.
		if (!BoardLayout.getInstance().hasFlag(4))
			return false;
		GameController root = GameController.getInstance();
		for (int i = 0; i < root.tenants.length; i++)
			if (root.tenants[i].isReady())
				return true;
		return false;
	}

	/** 全道具の ready をクリア。 */
	public static final void clearReady()
	{
		// Clears every tenant's ready flag, so anyActive reports false until some item makes
		// another 0 to 1 transition.
		GameController root = GameController.getInstance();
		for (int i = 0; i < root.tenants.length; i++)
			root.tenants[i].ready = false;
	}
}

/*
 * TrainingRecord builds one entry from a tab-separated master row: id, name, price, rank, twelve
 * numbers as six pairs, two rewards, a label and flags. Its state is trainingLevel plus a trained
 * flag that is raised only when the level moves from 0 to 1 through markTrained. That state is
 * saved as a short and a boolean in the same order it is read back. Static helpers scan
 * root.trainings to report or clear trained flags, and initialize sets every slot of counters to
 * -1.
 */
package app.model;

import app.formation.BoardLayout;
import game.GameController;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import kairo.android.util.BitFlags;
import kairo.android.util.DataIO;
import kairo.android.util.TextUtil;

/**
 * タブ区切りのマスター1行から作るデータ。
 */
public final class TrainingRecord extends ItemBase
{
	// ---- static ----
	/** {@link #initialize()} で -1 に戻される */
	public static int[]		counters		= new int[3];
	public static int		counter		= 0;
	public static int[][]	trainingA = new int[3][6];
	public static int[][]	trainingB = new int[3][6];
	public static int[][]	trainingC = new int[3][6];
	public static final int[]	limits			= new int[] {8, 92, 100};
	public static int		totalCount		= 0;

	// ---- instance ----
	/** 6 行 x 2 列の値 */
	public int[][]	trainingTable	= new int[6][2];
	/** 状態。0 から 1 への遷移で {@link #trained} が立つ。 */
	public int		trainingLevel;
	/** 状態 0 から 1 に変わったことを示すフラグ */
	public boolean trained;
	public String	name;
	public int		price;
	public int		rank;
	public int		rewardA;
	public int		rewardB;
	public String label;
	public static GameController gameData;
	public static BoardLayout board;
	/**
	 * Each construction overwrites the static gameData and board that all instances share.
	 */
	public TrainingRecord()
	{
		gameData = GameController.getInstance();
		board = BoardLayout.getInstance();
	}

	/**
	 * マスターデータ1行を split してフィールドを埋めるコンストラクタ。
	 */
	public TrainingRecord(String line)
	{
		this();
		trainingLevel = 0; trained = false;
		String[] a = TextUtil.split(line, "\t", true, false);
		int i = 0;
		id		= Integer.parseInt(a[i++]);
		name	= a[i++];
		price	= Integer.parseInt(a[i++]);
		rank	= Integer.parseInt(a[i++]);
		// Each of the six rows takes two consecutive columns, twelve columns in total.
		for (int r = 0; r < trainingTable.length; r++)
		{
			int[] c = trainingTable[r];
			c[0] = Integer.parseInt(a[i++]);
			c[1] = Integer.parseInt(a[i++]);
		}
		rewardA = Integer.parseInt(a[i++]);	rewardB = Integer.parseInt(a[i++]);
		this.label = a[i++];
		this.flags = Integer.parseInt(a[i++]);
	}

	/** 値を 3 段階（1..3）に分ける。 */
	public static final int tierOf(final int value)
	{
		// Examples: 5 gives 1, 6 gives 2, and 11 gives 3.
		return (value <= 5 ? 1 : (value <= 10 ? 2 : 3));
	}

	public static final void initialize()
	{
		for (int i = 0; i < counters.length; i++)
			counters[i] = -1;
	}

	/** trained のものがあれば true。 */
	public static final boolean anyTrained()
	{
		// Stops at the first trained entry, and returns false when root.trainings is empty.
		boolean found = false;
		GameController root = GameController.getInstance();
		for (int i = 0; i < root.trainings.length; i++)
		{
			if (root.trainings[i].isTrained())
			{
				found = true;
				break;
			}
		}
		return found;
	}

	/** すべての trained を解除。 */
	public static final void clearTrained()
	{
		GameController root = GameController.getInstance();
		for (int i = 0; i < root.trainings.length; i++)
			root.trainings[i].trained = false;
	}

	// ---------- read/write ----------
	@Override
	public final void readState(InputStream in) throws IOException
	{
		// Must read in the same order writeState writes: a short, then a boolean.
		trainingLevel	= DataIO.readShort(in);
		trained		= DataIO.readBoolean(in);
	}

	@Override
	public final void writeState(OutputStream out) throws IOException
	{
		DataIO.writeShort(out, (short) trainingLevel);
		DataIO.writeBoolean(out, trained);
	}

	// ---------- init ----------
	/** 状態を 0 に戻す。フラグ 1 を持つものは状態 1 にするが trained は立てない。 */
	@Override
	public final void reset()
	{
		trainingLevel = 0;
		if (BitFlags.has(flags, 1))
		{
			// markTrained raises trained because the level was just set to 0. The flag is cleared
			// right after, so flag-1 entries start at level 1 with no trained notice.
			markTrained();
			trained = false;
		}
	}

	public final void markTrained()
	{
		// Repeated calls keep the level at 1 and do not raise trained again once the level is
		// already non-zero.
		if (trainingLevel == 0)
			trained = true;
		trainingLevel = 1;
	}

	public final boolean isTrained()
	{
		return trained;
	}
}

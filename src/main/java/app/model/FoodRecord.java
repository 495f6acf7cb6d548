package app.model;

import app.formation.BoardLayout;
import game.GameController;
import kairo.android.util.TextUtil;

/**
 * タブ区切りのマスター1行から作るデータ。
 */
public final class FoodRecord extends ItemBase
{
	public static GameController gameData;
	public static BoardLayout board;
	public FoodRecord()
	{
		gameData = GameController.getInstance();
		board = BoardLayout.getInstance();
	}

	// ---- instance ----
	/** 状態。0 から 1 への遷移で {@link #done} が立つ。 */
	public int			phase;
	/** 残り量。読み込み時は {@link #durationA} で初期化 */
	public int			remaining;
	/** 状態 0 から 1 に変わったことを示すフラグ */
	public boolean		done;

	public int			bonus;
	public int			durationA;
	public int			modifier;
	public int			durationB;
	public int[][]		effects;
	public int			durationC;
	public int			durationD;

	/**
	 * 1行を split してフィールドを埋めるコンストラクタ。
	 */
	public FoodRecord(String line)
	{
		// The no-argument constructor sets the shared static references, so it runs first.
		this();
		phase = 0; remaining = 0; done = false;
		int i = 0;
		String[] a	= TextUtil.split(line, "\t", true, false);
		id			= Integer.parseInt(a[i++]);
		// Column 1 is skipped, but it must still be present so the later columns stay in place.
		i++;		// 列 1 は使わない
		bonus		= Integer.parseInt(a[i++]);
		durationA	= Integer.parseInt(a[i++]);
		modifier	= Integer.parseInt(a[i++]);
		durationB	= Integer.parseInt(a[i++]);
		effects		= Item.parseGrid(a[i++]);
		durationC	= Integer.parseInt(a[i++]);
		durationD	= Integer.parseInt(a[i++]);
		this.flags	= Integer.parseInt(a[i++]);
		// Because remaining is set only after parsing, it starts from the parsed durationA value.
		remaining	= durationA;
	}

	public final void setPhase(int newPhase)
	{
		// done is raised only on the move from 0 to 1. Other transitions leave it unchanged.
		if (phase == 0 && newPhase == 1)
			done = true;
		phase = newPhase;
	}

	public final boolean isDone()
	{
		return done;
	}

	// ---------- static report ----------
	/** フラグ 16 が立っていて、done のものがあれば true。 */
	public static final boolean anyCharging()
	{
		// If flag 16 is not set on the board, this returns false without looking at tradePlayers.
		if (!BoardLayout.getInstance().hasFlag(16))
			return false;
		GameController root = GameController.getInstance();
		for (int i = 0; i < root.tradePlayers.length; i++)
			if (root.tradePlayers[i].isDone())
				return true;
		return false;
	}

	/** すべての done を解除。 */
	public static final void clearDone()
	{
		GameController root = GameController.getInstance();
		for (int i = 0; i < root.tradePlayers.length; i++)
			root.tradePlayers[i].done = false;
	}
}

package app.model;

/**
 * The club's workers as the debug screen's load check sets them up (BoardLayout.workers): each takes the preset of
 * its row in {@link #values}, a level and a count. No game data gives workers or presets, so both tables are empty
 * and the load check's worker rows have nothing to set; nothing else reads them.
 */
public final class Presets
{
	/** The preset each worker takes, by worker index. */
	public static final int[] values = new int[0];

	public int preset;
	public int level;
	public int count;

	/**
	 * assign, setLevel and setCount each store their argument with no range check, so an
	 * out-of-range preset, level or count is kept as given.
	 */
	public final void assign(int preset)
	{
		this.preset = preset;
	}

	public final void setLevel(int level)
	{
		this.level = level;
	}

	public final void setCount(int count)
	{
		this.count = count;
	}
}

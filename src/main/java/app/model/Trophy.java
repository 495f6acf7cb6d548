package app.model;

/**
 * A trophy of the club's history (GameController.trophies). Winning a league awards the trophy of
 * its type once; the date it was first won is kept.
 */
public final class Trophy
{
	// indices into GameController.trophies, one per league type 0..4
	public static final int LEAGUE_1 = 0;
	public static final int LEAGUE_2 = 1;
	public static final int LEAGUE_3 = 2;
	public static final int LEAGUE_4 = 3;
	public static final int LEAGUE_5 = 4;

	/** 0 until won, then 1. */
	public int obtained;
	/** Date of the first win, in the order the league board writes it. */
	public int[] date = new int[3];

	/**
	 * This only raises the flag and never writes date, so the caller sets the date; a second call
	 * changes nothing.
	 */
	public final void obtain()
	{
		obtained = 1;
	}
}

package app.form;

/**
 * The match form's switches and test settings that the developer tool (DebugScreen) sets before it opens the match
 * form (GameController.matchForm). The form itself, which reads them, is not in this code yet.
 */
public final class MatchForm {
    /** 1: the match clock stands still. */
    public static int timeStop;
    /** 1: key 5 speeds the match up. */
    public static int speedUp;
    /** Team indices of a test match. */
    public static int homeTeam;
    public static int awayTeam;
    /**
     * The states a test match can start in: the three the developer tool also opens one by one (9, 10 and 14).
     */
    public static int[] testStates = {9, 10, 14};
    /** The state the match form starts in. */
    public static int currentState;

    private MatchForm() {
    }
}

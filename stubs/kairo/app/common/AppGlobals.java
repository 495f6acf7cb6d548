// Stand-in for the maker's framework class kairo.app.common.AppGlobals, written from this game's calls.
package kairo.app.common;

/** Values shared across the app. */
public final class AppGlobals {

    /** A message for the player, shown when the app must be updated. */
    public static String message;
    /** A flag the game flips with a debug key. */
    public static boolean toggled;

    private AppGlobals() {
    }
}

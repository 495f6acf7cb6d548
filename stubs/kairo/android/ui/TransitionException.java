// Stand-in for the maker's framework class kairo.android.ui.TransitionException, written from this game's calls.
package kairo.android.ui;

/**
 * Thrown out of SceneManager.runNext() when the running scene was replaced or closed in the middle of its frame,
 * so the rest of that frame (drawing the scene that is gone) is skipped. The main loop catches it and goes on.
 */
public class TransitionException extends RuntimeException {

    public TransitionException(String message) {
        super(message);
    }
}

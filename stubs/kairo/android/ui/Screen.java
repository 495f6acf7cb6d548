// Stand-in for the maker's framework class kairo.android.ui.Screen, written from this game's calls.
package kairo.android.ui;

/** Something shown on the device screen that reports the state of its life cycle. */
public interface Screen {

    /** Shown and running for the first time. */
    int STATE_RUNNING = 0;
    /** Paused: in the background, not drawn. */
    int STATE_PAUSED = 1;
    /** Stopped for good. */
    int STATE_STOPPED = 2;
    /** Running again after having been paused. */
    int STATE_RESUMED = 3;

    /** One of the STATE_ values. */
    int getState();
}

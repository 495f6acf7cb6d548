// Stand-in for the maker's framework class kairo.android.input.EventQueue, written from this game's calls.
package kairo.android.input;

import java.util.ArrayDeque;

import kairo.android.display.Projector;
import kairo.android.scene.Scene;
import kairo.android.ui.IApplication;
import kairo.android.ui.InputState;

/**
 * Touch and key events collected on the UI thread, handed to the current scene on the game thread when the
 * frame loop calls processEvents(). Touches go to Scene.handleEvent, keys to Scene.onEvent(keyIndex, down 1/up 0).
 */
public class EventQueue {

    /** Gets each touch event first; it may set event.info.targetId and returns true when it consumed the event. */
    public interface Router {
        boolean route(InputEvent event);
    }

    private static final int KEY = -1;

    private final ArrayDeque<Object> events = new ArrayDeque<Object>();
    private Router router;

    /** Installs the router that hit-tests touches against the game's touch layers (null for none). */
    public void setRouter(Router router) {
        this.router = router;
    }

    /** Queues a touch event (UI thread). */
    public synchronized void post(InputEvent event) {
        events.addLast(event);
    }

    /** Queues a key change (UI thread): keyIndex is the bit number of the key, down true when pressed. */
    public synchronized void postKey(int keyIndex, boolean down) {
        events.addLast(new int[] {KEY, keyIndex, down ? 1 : 0});
    }

    /** Drops the queued events; touchesOnly keeps the key changes. */
    public synchronized void clear(boolean touchesOnly) {
        if (!touchesOnly) {
            events.clear();
            return;
        }
        events.removeIf(e -> e instanceof InputEvent);
    }

    /** Drops the queued events and returns the last tap among them (null for none): for a modal dialog. */
    public synchronized InputEvent takeTap() {
        InputEvent tap = null;
        for (Object e : events) {
            if (e instanceof InputEvent && ((InputEvent) e).action == InputEvent.TAP) {
                tap = (InputEvent) e;
            }
        }
        events.clear();
        return tap;
    }

    private synchronized Object next() {
        return events.pollFirst();
    }

    /** Delivers every queued event to the current scene (game thread). */
    public void processEvents() {
        Object e;
        while ((e = next()) != null) {
            IApplication app = IApplication.getInstance();
            Projector projector = app == null ? null : app.getProjector();
            Scene scene = projector == null ? null : projector.getCurrentScene();
            if (e instanceof InputEvent) {
                InputEvent event = (InputEvent) e;
                if (router != null && router.route(event)) {
                    continue;
                }
                boolean used = scene != null && scene.handleEvent(event);
                if (!used && event.action == InputEvent.TAP) {
                    // A tap nothing used counts as the select key.
                    InputState.getInstance().setFlags(InputState.KEY_SELECT);
                }
            } else {
                int[] key = (int[]) e;
                if (scene != null) {
                    scene.onEvent(key[1], key[2]);
                }
            }
        }
    }
}

// Stand-in for the maker's framework class kairo.android.input.InputEvent, written from this game's calls.
package kairo.android.input;

/**
 * One touch event in layout coordinates (the game's 240x240 layout, whatever the size of the view).
 * Actions: DOWN 0, UP 1 (a release that ends a drag), TAP 5 (a release without movement), MOVE 8 (a drag,
 * with the movement since the previous event in dx/dy), ZOOM 12 (two fingers pinching, zoomDelta in layout pixels).
 */
public class InputEvent {

    public static final int DOWN = 0;
    public static final int UP = 1;
    public static final int TAP = 5;
    public static final int MOVE = 8;
    public static final int ZOOM = 12;

    public int action;
    public int x;
    public int y;
    public int dx;
    public int dy;
    public int zoomDelta;
    public EventInfo info;

    public InputEvent(int action, int x, int y, int dx, int dy, int zoomDelta, EventInfo info) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.zoomDelta = zoomDelta;
        this.info = info;
    }
}

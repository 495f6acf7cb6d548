// Stand-in for the maker's framework class kairo.android.input.EventInfo, written from this game's calls.
package kairo.android.input;

/** Where a touch event belongs: the touch layer it hit and the finger that made it. */
public class EventInfo {

    /** Id of the touch layer under the touch (set by the EventQueue's router), 0 when no layer claimed it. */
    public int targetId;
    /** Android pointer id of the finger. */
    public int pointerId;

    public EventInfo(int targetId, int pointerId) {
        this.targetId = targetId;
        this.pointerId = pointerId;
    }
}

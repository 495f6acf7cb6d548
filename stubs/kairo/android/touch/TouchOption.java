// Stand-in for the maker's framework class kairo.android.touch.TouchOption, written from this game's calls.
package kairo.android.touch;

/**
 * How a touch area of the game's screen reacts: option flags, the margins that widen its hit box, the value it
 * sends, and for a slider the range and step. The game's touch-area calls take one as their last argument and
 * read these fields.
 */
public class TouchOption {

    /** Option flags (the game's touch areas give the bits their meaning). */
    public int flags;
    /** Margins added to the hit box, in layout pixels. */
    public int left;
    public int top;
    public int right;
    public int bottom;
    /** The value the area sends when touched (0: the area's own key). */
    public int target;
    /** A slider: the first position and the length, in layout pixels, and the step of its values. */
    public int rangeStart;
    public int rangeLength;
    public int step = 1;
    /** Values of a scroll bar: {entry count, visible rows, key}. */
    public int[] values;

    private TouchOption(int flags) {
        this.flags = flags;
    }

    /** An option with the given flags. */
    public static TouchOption of(int flags) {
        return new TouchOption(flags);
    }

    /** An option without flags. */
    public static TouchOption defaults() {
        return new TouchOption(0);
    }

    /** A slider over the given range of layout pixels. */
    public static TouchOption createRange(int start, int length) {
        TouchOption o = new TouchOption(0);
        o.rangeStart = start;
        o.rangeLength = length;
        return o;
    }

    /** A scroll bar: values are {entry count, visible rows, key}. */
    public static TouchOption fromValues(int[] values) {
        TouchOption o = new TouchOption(0);
        o.values = values;
        return o;
    }

    /** Widens the hit box by the margins. */
    public TouchOption withBounds(int left, int right, int top, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        return this;
    }

    /** Sets the value sent when the area is touched. */
    public TouchOption target(int value) {
        this.target = value;
        return this;
    }

    /** Sets the step between the slider's values. */
    public TouchOption step(int step) {
        this.step = step;
        return this;
    }

    /** Adds flags. */
    public TouchOption addFlags(int flags) {
        this.flags |= flags;
        return this;
    }
}

// Stand-in for the maker's framework class kairo.android.util.BitFlags, written from this game's calls.
package kairo.android.util;

/** Bit-mask helpers on int flag words. */
public final class BitFlags {

    private BitFlags() {
    }

    /** flags with every bit of mask set. */
    public static int set(int flags, int mask) {
        return flags | mask;
    }

    /** flags with every bit of mask cleared. */
    public static int clear(int flags, int mask) {
        return flags & ~mask;
    }

    /** True when any bit of mask is set in flags. */
    public static boolean has(int flags, int mask) {
        return (flags & mask) != 0;
    }
}

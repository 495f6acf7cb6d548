// Stand-in for the maker's framework class kairo.android.util.PointBuffer, written from this game's calls.
package kairo.android.util;

/** A growable list of objects whose count and backing array are public. */
public class PointBuffer {

    public int size;
    public Object[] items = new Object[8];

    public void clear() {
        java.util.Arrays.fill(items, 0, size, null);
        size = 0;
    }

    /** Inserts o at index, moving the later elements up by one. */
    public void insertAt(Object o, int index) {
        if (size == items.length) {
            items = java.util.Arrays.copyOf(items, items.length * 2);
        }
        System.arraycopy(items, index, items, index + 1, size - index);
        items[index] = o;
        size++;
    }

    /** Removes the element at index, moving the later elements down by one. */
    public void removeAt(int index) {
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
    }

    public Object lastElement() {
        if (size == 0) {
            throw new java.util.NoSuchElementException();
        }
        return items[size - 1];
    }
}

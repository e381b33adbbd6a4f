/*
 * Growable array list of objects. add and insert grow the array when it is full, removeAt shifts
 * later elements down, and removeAt and clear keep the slots from size to the end null. elements
 * and size are public, so callers can read them directly but must keep size within the array.
 */
package unnamed;

/** 对象列表 */
public final class ObjectList {
    /**
     * Only the first size entries are live.
     */
    public Object[] elements;
    public int size;
    private int capacityIncrement;

    private ObjectList(int capacity, int increment) {
        if (capacity < 0) {
            throw new IllegalArgumentException(new StringBuffer().append("Illegal Capacity: ").append(capacity).toString());
        }
        elements = new Object[capacity];
        // The increment stays 0 here, so grow always doubles.
        capacityIncrement = 0;
    }

    public ObjectList(int capacity) {
        this(capacity, 0);
    }

    public ObjectList() {
        this(10);
    }

    private void grow(int minCapacity) {
        int length = elements.length;
        Object[] oldStorage = elements;

        int newCapacity;
        // Doubles the capacity unless that is still too small: a list made with capacity 0 grows
        // to 1, since 0 << 1 is 0, and one made with capacity 10 grows to 20.
        if ((newCapacity = capacityIncrement > 0 ? length + capacityIncrement : length << 1) < minCapacity) {
            newCapacity = minCapacity;
        }

        elements = new Object[newCapacity];
        // Copies only the live elements; the rest of the new array starts null.
        System.arraycopy(oldStorage, 0, elements, 0, size);
    }

    public final boolean contains(Object element) {
        if (indexOf(element, 0) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Uses == to match a null element and equals otherwise, and returns the first match or -1.
     */
    private int indexOf(Object element, int index) {
        if (element == null) {
            for (int i = 0; i < size; i++) {
                if (elements[i] == null) return i;
            }
        } else {
            for (int i = 0; i < size; i++) {
                if (element.equals(elements[i])) return i;
            }
        }
        return -1;
    }

    public final Object get(int index) {
        // An index at or past size throws here with an "index >= size" message; a negative index
        // fails on the array and is rethrown with an "index < 0" message.
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(size).toString());
        }
        try {
            return elements[index];
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" < 0").toString());
        }
    }

    /**
     * Returns null on an empty list, so an empty list and a null stored first look the same.
     */
    public final Object first() {
        if (size == 0) {
            return null;
        }
        return elements[0];
    }

    public final Object last() {
        if (size == 0) {
            return null;
        }
        return elements[size - 1];
    }

    public final void set(Object element, int index) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(size).toString());
        }
        elements[index] = element;
    }

    public final void removeAt(int index) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" >= ").append(size).toString());
        }
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        int shift;
        // Number of elements after index that must move one slot left; there are none when the
        // last element is removed.
        if ((shift = size - index - 1) > 0) {
            System.arraycopy(elements, index + 1, elements, index, shift);
        }
        size--;
        // Clears the vacated slot so the list no longer holds that reference.
        elements[size] = null;
    }

    public final void insert(Object element, int index) {
        int newSize = size + 1;
        // index may equal size, which appends at the end.
        if (index >= newSize) {
            throw new ArrayIndexOutOfBoundsException(new StringBuffer().append(index).append(" > ").append(size).toString());
        }
        if (newSize > elements.length) {
            grow(newSize);
        }
        // Shifts the elements from index onward one slot right to open the gap.
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = element;
        size++;
    }

    public final void add(Object element) {
        int newSize;
        if ((newSize = size + 1) > elements.length) {
            grow(newSize);
        }
        elements[size++] = element;
    }

    public final boolean remove(Object element) {
        int index;
        if ((index = indexOf(element, 0)) >= 0) {
            removeAt(index);
            return true;
        }
        return false;
    }

    public final void clear() {
        for (int i = 0; i < size; i++) {
            elements[i] = null;
        }
        size = 0;
    }
}

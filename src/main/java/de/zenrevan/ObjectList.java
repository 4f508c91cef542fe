package de.zenrevan;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Iterator;
import java.util.RandomAccess;

/**
 * This is a ye olde fashionable simple array-based data structure. It uses a growable
 * array as backing data array.
 * <p>
 * This class IS THREAD UNSAFE! DO NOT MODIFY IT FROM MULTIPLE THREADS!
 */
public class ObjectList implements java.io.Serializable, RandomAccess, Iterable {
    /**
     * Runtime class of every backing array allocated here. Null is replaced by Object.class.
     */
    public final Class componentType;

    /**
     * The array buffer into which the elements of the ObjectList are stored.
     * The capacity of the ObjectList is the length of this array buffer.
     */
    public Object[] elements;

    /**
     * Only indices below size hold list content. elements stays null until the first allocation.
     */
    public int size;

    public ObjectList(Class<?> componentType) {
        this.componentType = componentType == null ? Object.class : componentType;
    }

    public static ObjectList create(Class componentType) {
        return new ObjectList(componentType);
    }

    public ImmutableArray asIndexView() {
        return new ImmutableArray(this);
    }

    public final int capacity() {
        return elements == null ? 0 : elements.length;
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    public final Object first() {
        if (size == 0) {
            return null;
        }
        return elements[0];
    }

    /**
     * Arrays are created by reflection so they keep componentType at runtime. Storing an element
     * of an incompatible class throws ArrayStoreException.
     */
    public final Object[] newArray(Class clazz, int count) {
        return (Object[]) Array.newInstance(clazz, count);
    }

    /**
     * Shrinks the backing array to exactly size slots, so toArray then returns no trailing slots.
     * A list with no array is left as is, so toArray still returns null.
     */
    public ObjectList trimToSize() {
        if (elements != null && elements.length != size) {
            Object[] buf = newArray(this.componentType, size);
            System.arraycopy(elements, 0, buf, 0, size);
            this.elements = buf;
        }
        return this;
    }

    /**
     * Performs a left-to-right linear search for the specified value starting at the
     * specified index. Elements are compared with {@code equals}.
     *
     * @param value     The value to search for.
     * @param fromIndex The index of the first element to start the search with.
     *
     * @return the index of the searched element, or -1 if the specified value is not
     * present in this array.
     */
    public final int indexOfFrom(final Object value, final int fromIndex) {
        // fromIndex must be zero or more whenever the list is not empty. Only the first size slots
        // are searched.
        int idx;
        final int count = size();
        if (value == null) {
            for (idx = fromIndex; idx < count; ++idx) {
                if (elements[idx] == null) {
                    return idx;
                }
            }
        } else {
            for (idx = fromIndex; idx < count; ++idx) {
                if (value.equals(elements[idx])) {
                    return idx;
                }
            }
        }
        return -1;
    }

    /**
     * Removes all elements from this list. Does not release the allocated memory.
     */
    public final void clear() {
        reset(false);
    }

    /**
     * Removes a single element from the container and compacts the list accordingly.
     * The removed value is subsequently not referenced by this collection anymore.
     *
     * @param pos The index of the element to drop. Must not be negative and less
     *            than {@link #size()}.
     */
    public final void removeAt(final int pos) {
        // assertionsOff is always true, so pos is not checked here. An out-of-range pos surfaces
        // as an exception from System.arraycopy.
        if (!assertionsOff && (pos < 0 || pos >= size)) {
            throw new AssertionError();
        }
        Object[] a = this.elements;
        System.arraycopy(a, pos + 1, a, pos, size - pos - 1);
        // Nulls the vacated last slot so the removed reference is not retained.
        a[--size] = null;
    }

    /**
     * Compares the specified object with this list for equality. Returns {@code true}
     * if the specified object is also a list, the two lists have the same size, and
     * the content of each element is the same.
     */
    public boolean equals(Object o) {
        // An ImmutableArray is also compared by content, so a list and its index view can be
        // equal.
        if (o instanceof ObjectList) {
            return equalsList((ObjectList) o);
        } else if (o instanceof ImmutableArray) {
            return equalsIndexView((ImmutableArray) o);
        }
        return false;
    }

    /**
     * Copies all objects into the specified list, replacing its previous content.
     *
     * @param list The target list.
     */
    public final void copyInto(final ObjectList list) {
        // The target's array is dropped and a new one of exactly size() is allocated. The target
        // keeps its own componentType, so incompatible elements throw ArrayStoreException.
        list.reset(true);
        list.setSize(size());
        if (!isEmpty()) {
            System.arraycopy(this.elements, 0, list.elements, 0, size());
        }
    }

    /**
     * Returns the element at the specified index.
     *
     * @param index The index of the element.
     *
     * @return The element at the specified index
     */
    public final Object get(final int index) {
        // Callers must keep index below size. An index below capacity but past size reads a
        // leftover slot instead of throwing.
        if (!assertionsOff && (index < 0 || index >= size)) {
            throw new AssertionError();
        }
        return this.elements[index];
    }

    /**
     * Performs a left-to-right linear search for the specified value.
     *
     * @param value The value to search for.
     *
     * @return The index of the searched element, or -1 if the specified value is not
     * present in this list.
     */
    public final int indexOf(Object value) {
        return indexOfFrom(value, 0);
    }


    /**
     * Reads the live size and elements, so changes to the list during iteration are seen directly.
     * next returns null when exhausted rather than throwing.
     */
    public class ElementIterator implements Iterator {
        private static final boolean assertionsOff = true;
        public int cursor = 0, lastReturned = -1;

        @Override
        public boolean hasNext() {
            return cursor < size;
        }

        @Override
        public Object next() {
            if (!assertionsOff && cursor >= size) {
                throw new AssertionError();
            }
            int i = cursor;
            if (i >= size)
                return null;
            try {
                Object elt = elements[i];
                cursor = i + 1;
                lastReturned = i;
                return elt;
            } catch (IndexOutOfBoundsException e) {
                // Perhaps a concurrent-modified error
            }
            return null;
        }

        @Override
        public void remove() {
            if (lastReturned == -1)
                throw new IllegalStateException();
            try {
                ObjectList.this.removeAt(lastReturned);
                // Removal shifts later elements left by one. The cursor steps back so the next
                // element is not skipped. Resetting lastReturned makes a second remove without
                // next throw IllegalStateException.
                if (lastReturned < cursor) {
                    cursor--;
                }
                lastReturned = -1;
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                // Perhaps a concurrent-modified error
            }
        }
    }

    @Override
    public final Iterator iterator() {
        return new ElementIterator();
    }

    /**
     * Appends the specified element to the end of this list.
     */
    public final void add(final Object value) {
        // Capacity grows 0, 10, 20, 40 and so on.
        if (this.size >= capacity()) {
            // No more capacity, so grow the array
            final int newCapacity = (capacity() == 0) ? 10 : capacity() * 2;
            ensureCapacity(newCapacity);
        }
        this.elements[this.size++] = value;
    }


    /**
     * Nulls every slot so references are released. prunedMem also drops the array, so the next add
     * allocates 10 slots. Does nothing if no array exists.
     */
    public void reset(boolean prunedMem) {
        if (elements == null) {
            return;
        }
        Arrays.fill(elements, null);
        if (prunedMem) {
            elements = null;
        }
        size = 0;
    }

    /**
     * Replaces the content of this list with the specified elements.
     *
     * @param values The new values.
     */
    public final void setAll(final Object... values) {
        // A null values array leaves the list empty. Null elements inside values are added as
        // null.
        clear();
        if (values != null)
            for (Object o : values)
                add(o);
    }

    /**
     * Compares the specified vector with this list for equality. Returns
     * {@code true} if the specified vector has the same length and the values of
     * all objects are the same.
     */
    public final boolean equalsIndexView(ImmutableArray o) {
        return o != null && o.equalsList(this);
    }

    private static final boolean assertionsOff = true;

    /**
     * Removes the first occurrence of the specified element from this list.
     * Elements are compared with {@code equals}.
     *
     * @param value The object to remove.
     *
     * @return {@code true} if this list did contain the specified element.
     * @see #removeAt(int)
     */
    public final boolean remove(final Object value) {
        // With assertions off, a null value is accepted and removes the first null element.
        if (!assertionsOff && value == null) {
            throw new AssertionError();
        }
        final int pos = indexOf(value);
        if (pos < 0) {
            return false;
        }
        removeAt(pos);

        return true;
    }

    /**
     * Returns the backing array of this list.
     *
     * @return An array of Object.
     */
    public final Object[] toArray() {
        // Returns the backing array itself. It can be longer than size, or null before the first
        // allocation. Call trimToSize first for an exact length, as BaseException does.
        return this.elements;
    }

    public final int size() {
        return size;
    }

    /**
     * Only the first size elements are compared. Capacity and componentType do not matter.
     */
    public final boolean equalsList(ObjectList o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (o == null) {
            result = false;
        } else {
            result = (o.size == size);
            if (result && size > 0) {
                for (int i = 0; i < size; ++i) {
                    if (elements[i] == null) {
                        result = (o.elements[i] == null);
                    } else {
                        result = elements[i].equals(o.elements[i]);
                    }
                    if (!result) {
                        return false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * This will only increase list capacity. The backing array is replaced by a
     * larger one. The old array contents will be entirely copied to the newly
     * allocated array.
     */
    public final void ensureCapacity(final int capacity) {
        // Never shrinks. Only the first size elements are carried over.
        if (capacity <= capacity()) {
            return;
        }
        final Object[] newArray = newArray(componentType, capacity);
        if (size > 0) {
            System.arraycopy(elements, 0, newArray, 0, size);
        }
        this.elements = newArray;
    }

    /**
     * Returns the last element of this container without removing it.
     *
     * @return The last element of this container, or {@code null} if
     * the container is empty.
     */
    public final Object pop() {
        // Nothing is removed. This returns the last element, or null when the list is empty.
        return this.size == 0 ? null : this.elements[this.size - 1];
    }

    /**
     * Grows the array if needed but clears nothing. Shrinking leaves old references past size.
     */
    public final void setSize(int newSize) {
        ensureCapacity(newSize);
        this.size = newSize;
    }

    /**
     * The copy has the same componentType and an array of exactly size slots. An empty source
     * gives a copy with no array.
     */
    public ObjectList copy() {
        ObjectList list = new ObjectList(componentType);
        if (!isEmpty()) {
            list.setSize(size());
            System.arraycopy(this.elements, 0, list.elements, 0, size());
        }
        return list;
    }

    public ObjectList(Class<?> clazz, int size) {
        componentType = clazz == null ? Object.class : clazz;
        ensureCapacity(size);
    }

    /**
     * Uses the given array itself as backing storage, so writes through either one show in both.
     * componentType is taken from the array's runtime class.
     */
    public ObjectList(Object... values) {
        if (!assertionsOff && values == null) {
            throw new AssertionError();
        }
        componentType = values.getClass().getComponentType();
        this.elements = values;
        size = values.length;
    }

    @Override
    public int hashCode() {
        // A constant hash keeps equals consistent across ObjectList and ImmutableArray. The cost
        // is that every instance collides in hash tables.
        return 0;
    }
}

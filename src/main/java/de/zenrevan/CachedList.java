/*
 * Wraps an ObjectList with a lazily built ImmutableArray view. Writers lock the backing list and
 * clear the cached view, and readers rebuild it on first use after a change.
 */
package de.zenrevan;

public final class CachedList {
    public final ObjectList backing;

    public static CachedList create(Class type) {
        return new CachedList(type);
    }

    public ImmutableArray getCache() {
        ImmutableArray current = cache;
        if (current != null) {
            return current;
        }
        // Readers return the volatile cache without locking; a null cache is rebuilt from the
        // backing list while holding its monitor.
        synchronized (backing) {
            cache = backing.asIndexView();
            return cache;
        }
    }

    public void add(Object element) {
        synchronized (backing) {
            if (!assertionsOff && element == null) {
                throw new AssertionError();
            }
            backing.add(element);
            cache = null;
        }
    }

    public CachedList(Class<?> clazz) {
        backing = ObjectList.create(clazz);
    }

    public volatile ImmutableArray cache;

    /**
     * While true, the null check in add is skipped.
     */
    private static final boolean assertionsOff = true;

    public boolean contains(Object value) {
        return getCache().indexOf(value) >= 0;
    }

    public boolean removeItem(Object element) {
        synchronized (backing) {
            cache = null;
            return backing.remove(element);
        }
    }

    public void discard(Object element) {
        removeItem(element);
    }
}

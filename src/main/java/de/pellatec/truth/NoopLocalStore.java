package de.pellatec.truth;

import java.util.List;

/**
 * Store that keeps nothing (NullCache): saves and deletes change nothing, reads find nothing.
 */
public final class NoopLocalStore implements LocalStore {
    @Override
    public Object deleteEntry(long id, kotlin.coroutines.Continuation continuation) {
        return 0;
    }

    @Override
    public Object deleteEntries(List list, kotlin.coroutines.Continuation continuation) {
        return 0;
    }

    @Override
    public Object saveEntries(List list, kotlin.coroutines.Continuation continuation) {
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public Object getEntry(long id, kotlin.coroutines.Continuation continuation) {
        return null;
    }

    @Override
    public Object getEntries(List<String> geohashes, kotlin.coroutines.Continuation<? super List<LocationEntity>> continuation) {
        return kotlin.collections.CollectionsKt.emptyList();
    }
}

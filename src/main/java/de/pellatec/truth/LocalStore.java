package de.pellatec.truth;

import java.util.List;

/**
 * All operations take a continuation and are declared to throw Exception. Entries are
 * addressed by long id.
 */
public interface LocalStore {
    Object deleteEntry(long id, kotlin.coroutines.Continuation continuation) throws Exception;

    Object deleteEntries(List list, kotlin.coroutines.Continuation continuation) throws Exception;

    Object saveEntries(List list, kotlin.coroutines.Continuation continuation) throws Exception;

    Object getEntry(long id, kotlin.coroutines.Continuation continuation) throws Exception;

    /** The entries whose geohash is one of the given ones. */
    Object getEntries(List<String> geohashes, kotlin.coroutines.Continuation<? super List<LocationEntity>> continuation) throws Exception;
}

package de.pellatec.truth;

import java.util.List;

/**
 * All four operations take a continuation and are declared to throw Exception. Entries are
 * addressed by long id.
 */
public interface LocalStore {
    Object deleteEntry(long id, kotlin.coroutines.d continuation) throws Exception;

    Object deleteEntries(List list, kotlin.coroutines.d continuation) throws Exception;

    Object saveEntries(List list, kotlin.coroutines.d continuation) throws Exception;

    Object getEntry(long id, kotlin.coroutines.d continuation) throws Exception;
}

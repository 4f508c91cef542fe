package io.draderia.sdk;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * Suspend-style methods. Each returns its result or the coroutine-suspended marker and completes
 * through the continuation.
 */
public interface DataEntryDao {
   Object deleteOldest(int n, Continuation completion) throws Exception;

   Object getPage(long afterId, int n, Continuation completion) throws Exception;

   Object deleteBefore(long date, Continuation completion) throws Exception;

   Object insert(DataEntryEntity entity, Continuation completion) throws Exception;

   Object deleteByIds(List list, Continuation completion) throws Exception;

   Object deleteAll(Continuation completion) throws Exception;

   Object count(Continuation completion) throws Exception;
}

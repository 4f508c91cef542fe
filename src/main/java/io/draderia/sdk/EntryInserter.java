/*
 * Wraps a DataRecord in a DataEntryEntity and inserts it through the DAO, returning the coroutine
 * suspension marker if the insert suspended and Unit otherwise.
 */
package io.draderia.sdk;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public abstract class EntryInserter {
   public static final Object insertEntry(DataEntryDao dao, DataRecord entry, Continuation completion) throws Exception {
      Object result = dao.insert(new DataEntryEntity(entry), completion);
      return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
   }
}

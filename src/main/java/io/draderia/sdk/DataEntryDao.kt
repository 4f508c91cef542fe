package io.draderia.sdk

/**
 * Suspend-style methods over data_entries (RoomDataEntryDao). Each returns its result or the
 * coroutine-suspended marker and completes through the continuation; a Kotlin interface, so that
 * Kotlin callers can suspend on them.
 */
interface DataEntryDao {
    suspend fun deleteOldest(n: Int): Int

    suspend fun getPage(afterId: Long, n: Int): List<DataEntryEntity>

    suspend fun deleteBefore(date: Long): Int

    suspend fun insert(entity: DataEntryEntity)

    suspend fun deleteByIds(list: List<Long>): Int

    suspend fun deleteAll(): Int

    suspend fun count(): Int
}

package io.draderia.sdk

import android.content.Context
import androidx.room.Room
import io.draderia.sdk.database.AnalyticsDatabase

/**
 * Process-wide singleton holder for [AnalyticsDatabase].
 */
internal object DatabaseProvider {
    /**
     * Makes the write at the end of buildDatabase visible to the unlocked read below.
     */
    @Volatile
    private var instance: AnalyticsDatabase? = null

    /**
     * Returns the process-wide [AnalyticsDatabase] instance, creating it on the first call.
     *
     * Thread-safe: uses the double-checked locking idiom so concurrent callers from
     * different threads always receive the same instance.
     *
     * @param context Any context; the application context is used internally to avoid leaks.
     */
    fun getDatabase(context: Context): AnalyticsDatabase {
        instance?.let { return it }
        return synchronized(this) {
            // Checks again under the lock, so a thread that waited does not build a second
            // database.
            instance ?: buildDatabase(context)
        }
    }

    /**
     * Returns the currently initialized instance, or `null` if [getDatabase] has not
     * been called yet.
     */
    fun getCachedDatabase(): AnalyticsDatabase? = instance

    private fun buildDatabase(context: Context): AnalyticsDatabase {
        // The file sits under noBackupFilesDir, which Android excludes from automatic backup. Room
        // is given an absolute path as its name.
        val dbName = context.applicationContext.noBackupFilesDir
            .resolve("io.draderia.sdk.db")
            .absolutePath
        // instance is set only after build() returns. A downgrade drops and recreates the data
        // rather than failing.
        return Room
            .databaseBuilder(
                context.applicationContext,
                AnalyticsDatabase::class.java,
                dbName
            ).addMigrations(DatabaseMigrations.getMigration())
            .fallbackToDestructiveMigrationOnDowngrade()
            .build()
            .also { instance = it }
    }
}

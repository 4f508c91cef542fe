/*
 * Prepares the Netcheck SDK when the app process starts, using the app prefix stored by an earlier
 * onInitialize; Android creates content providers before Application.onCreate runs. Every data
 * operation is a no-op that returns null or 0.
 */
package com.ixdatra.adapters.netcheck.providers

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import com.ixdatra.adapters.netcheck.NetcheckManager
import com.ixdatra.adapters.netcheck.NetcheckSettings

class InitializationProvider : ContentProvider() {

    /**
     * Any exception, such as the missing prefix before the first onInitialize, becomes false
     * instead of crashing app startup.
     */
    private fun prepare(context: Context): Boolean = runCatching {
        val appPrefix = NetcheckSettings.requireAppPrefix(context)
        NetcheckManager.prepare(context, appPrefix)
    }.isSuccess

    override fun onCreate(): Boolean {
        context?.also { prepare(it) }
        // Returning true keeps the provider loaded even when preparation failed.
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null
}

/*
 * Extension functions keep preference values as text rows in a preferences table, passing each
 * value through ValueCodec on write and read. Numbers are stored as their decimal text.
 */
package sdk.network

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

fun PreferenceStore.getString(key: String, defaultValue: String?): String? {
    return readableDatabase.query(
        "preferences", arrayOf("value"),
        "key = ?", arrayOf(key), null, null, null
    ).use { cursor ->
        val enc = if (cursor.moveToFirst()) cursor.getString(0) else null
        // A missing row, a SQL NULL value or a decode failure each give defaultValue.
        if (enc != null) try { ValueCodec.decode(enc) } catch (_: Exception) { defaultValue }
        else defaultValue
    }
}

fun PreferenceStore.getLong(key: String, defaultValue: Long): Long =
    getString(key, null)?.toLongOrNull() ?: defaultValue

fun PreferenceStore.putString(key: String, value: String?) {
    val encoded = if (value != null) {
        // If encoding fails, the function returns before writing, so any earlier stored value
        // remains.
        try { ValueCodec.encode(value) } catch (_: Exception) { return }
    } else null
    val values = ContentValues().apply {
        put("key", key)
        put("value", encoded)
    }
    writableDatabase.insertWithOnConflict(
        "preferences", null, values, SQLiteDatabase.CONFLICT_REPLACE
    )
}

fun PreferenceStore.putLong(key: String, value: Long) {
    putString(key, value.toString())
}

fun PreferenceStore.putInt(key: String, value: Int) {
    putString(key, value.toString())
}

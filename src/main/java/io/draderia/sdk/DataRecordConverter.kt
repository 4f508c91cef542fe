package io.draderia.sdk

import io.draderia.sdk.database.converters.gson

/**
 * Converts DataRecord to and from encrypted JSON for database storage.
 */
internal class DataRecordConverter() {

    /**
     * Converts a DataRecord to encrypted JSON string for database storage.
     *
     * @param dataRecord The DataRecord to convert.
     * @return The encrypted JSON representation of the DataRecord.
     */
    fun encryptRecord(dataRecord: DataRecord?) = encryptRecordPayload(dataRecord)

    /**
     * Gson turns a null record into the text "null", so the non-null assertion does not fail on
     * null input. That text is what gets encrypted.
     */
    private fun encryptRecordPayload(dataRecord: DataRecord?): String {
        val rawJson = gson().toJson(dataRecord)
        return KeyStoreCipher.encrypt(rawJson!!)
    }

    /**
     * Safely converts an encrypted JSON string to a DataRecord, returning null on failure.
     *
     * @param encryptedJson The encrypted JSON string representation of a DataRecord.
     * @return The DataRecord instance or null if conversion fails.
     */
    fun decryptRecordSafely(encryptedJson: String?): DataRecord? {
        return encryptedJson?.let {
            try {
                decryptRecord(it)
            } catch (e: Throwable) {
                DraderiaLog.e("DataRecordConverter: failed to decrypt record, skipping", e)
                null
            }
        }
    }

    // Internal helpers

    private fun decryptRecord(encryptedJson: String?): DataRecord? {
        return encryptedJson?.let {
            val rawJson = KeyStoreCipher.decrypt(it)
            gson().fromJson(rawJson, DataRecord::class.java)
        }
    }
}

/*
 * Holds one recorded consent decision, which Gson serializes under fixed keys, and tells whether
 * personal data may be collected.
 */
package com.ixdatra.consent.models

import android.content.Context
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.ixdatra.consent.iab.extensions.isPersonalDataAllowed
import com.ixdatra.consent.iab.extensions.toTcfString
import java.util.Date

@Keep
data class ConsentData(
    @SerializedName("date")
    val date: Date = Date(),
    @SerializedName("granted")
    val granted: Boolean,
    @SerializedName("iabString")
    val iabString: String? = null,
    @SerializedName("source")
    val source: ConsentSource? = null,
) {
    fun canCollectPersonalData(context: Context): Boolean {
        // Uses the decoded TCF string when there is one, else the stored flag.
        return toTcfString()?.isPersonalDataAllowed() ?: granted
    }

    /**
     * Compares every field except date, so the same decision recorded at different times counts as
     * equal; a null argument gives false.
     */
    internal fun isEqual(data: ConsentData?): Boolean {
        return data != null
                && data.granted == granted
                && data.iabString == iabString
                && data.source == source
    }
}

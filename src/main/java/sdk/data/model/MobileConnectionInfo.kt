/*
 * Holds one subscription's carrier name, codes, slot and id; the text fields may be null.
 */
package sdk.data.model

data class MobileConnectionInfo(
    val carrierName: String?,
    val mcc: String?,
    val mnc: String?,
    val slotIndex: Int,
    val subscriptionId: Int
)

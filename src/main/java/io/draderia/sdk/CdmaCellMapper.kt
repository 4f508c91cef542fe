/*
 * Converts a CDMA cell reading into a CellTowerInfo tagged CDMA, passing each identity and signal
 * value through CellIdentityHelper.validOrNull.
 */
package io.draderia.sdk

import android.telephony.CellInfoCdma

object CdmaCellMapper {
    fun mapCellInfo(cellInfo: CellInfoCdma): CellTowerInfo {
        val identity = cellInfo.cellIdentity
        val signal = cellInfo.cellSignalStrength

        return CellTowerInfo(
            areaCode = CellIdentityHelper.validOrNull(identity.networkId),
            cellId = CellIdentityHelper.validOrNull(identity.basestationId)?.toLong(),
            rssi = CellIdentityHelper.validOrNull(signal.cdmaDbm),
            signalStrengthDbm = CellIdentityHelper.validOrNull(signal.dbm),
            type = RadioTechnology.CDMA,
        )
    }
}

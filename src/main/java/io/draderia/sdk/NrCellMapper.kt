/*
 * Converts a 5G NR cell reading into CellTowerInfo, replacing values the platform marks
 * unavailable with null. Values added in later API levels (bands and extra PLMNs from R, CSI
 * signal values from S) are read only on those versions and are null on older ones.
 */
package io.draderia.sdk

import android.os.Build
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoNr
import android.telephony.CellSignalStrengthNr

internal object NrCellMapper {

    /**
     * Drops bands reported as CellInfo.UNAVAILABLE. Before R the accessor is never touched, and
     * the result is null rather than an empty list.
     */
    private fun CellIdentityNr.bandsOrNull(): List<Int>? = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        bands.toList().filter { it != CellInfo.UNAVAILABLE }
    } else {
        null
    }

    /**
     * An empty set becomes null, so callers see null both before R and when the cell lists no
     * extra PLMNs.
     */
    private fun CellIdentityNr.additionalPlmnsOrNull(): List<String>? = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        additionalPlmns.toList().takeIf { it.isNotEmpty() }
    } else {
        null
    }

    fun toCellInfoModel(cellInfo: CellInfoNr): CellTowerInfo {
        val identity = cellInfo.cellIdentity as CellIdentityNr
        val signalStrength = cellInfo.cellSignalStrength as CellSignalStrengthNr

        // Both SINR values are compared directly against Int.MAX_VALUE instead of going through
        // CellIdentityHelper.validOrNull. Operator names are converted from CharSequence to
        // String, and mcc and mnc are passed through as given.
        return CellTowerInfo(
            additionalPlmns = identity.additionalPlmnsOrNull(),
            areaCode = CellIdentityHelper.validOrNull(identity.tac),
            arfcn = CellIdentityHelper.validOrNull(identity.nrarfcn),
            bands = identity.bandsOrNull(),
            cellId = CellIdentityHelper.validOrNull(identity.nci),
            csiRsrp = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) CellIdentityHelper.validOrNull(signalStrength.csiRsrp) else null,
            csiRsrq = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) CellIdentityHelper.validOrNull(signalStrength.csiRsrq) else null,
            csiSinr = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) signalStrength.csiSinr.takeIf { it != Int.MAX_VALUE } else null,
            mcc = identity.mccString,
            mnc = identity.mncString,
            operatorName = identity.operatorAlphaLong?.toString(),
            operatorShortName = identity.operatorAlphaShort?.toString(),
            physicalId = CellIdentityHelper.validOrNull(identity.pci),
            signalStrengthDbm = CellIdentityHelper.validOrNull(signalStrength.dbm),
            ssRsrp = CellIdentityHelper.validOrNull(signalStrength.ssRsrp),
            ssRsrq = CellIdentityHelper.validOrNull(signalStrength.ssRsrq),
            ssSinr = signalStrength.ssSinr.takeIf { it != Int.MAX_VALUE },
            type = RadioTechnology.NR,
        )
    }
}

/*
 * Converts a GSM cell reading into a CellTowerInfo tagged GSM, passing each numeric identity and
 * signal value through CellIdentityHelper.validOrNull. Fields that this code reads only on newer
 * Android releases stay null on older devices instead of calling those APIs. MCC and MNC strings
 * come from CellIdentityHelper.
 */
package io.draderia.sdk

import android.os.Build
import android.telephony.CellInfoGsm

object CellInfoGsmMapper {

    fun mapCellInfo(cellInfo: CellInfoGsm): CellTowerInfo {
        val identity = cellInfo.cellIdentity
        val signal = cellInfo.cellSignalStrength

        return CellTowerInfo(
            areaCode = CellIdentityHelper.validOrNull(identity.lac),
            arfcn = CellIdentityHelper.validOrNull(identity.arfcn),
            bitErrorRate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Bit error rate is read only on API 29 (Q) and later. Timing advance below uses
                // the same gate.
                CellIdentityHelper.validOrNull(signal.bitErrorRate)
            } else {
                null
            },
            cellId = CellIdentityHelper.validOrNull(identity.cid)?.toLong(),
            mcc = CellIdentityHelper.getMccString(identity),
            mnc = CellIdentityHelper.getMncString(identity),
            operatorName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The operator names are read only on API 28 (P) and later. toString turns the
                // CharSequence into a String, and a null name stays null.
                identity.operatorAlphaLong?.toString()
            } else {
                null
            },
            operatorShortName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                identity.operatorAlphaShort?.toString()
            } else {
                null
            },
            physicalId = CellIdentityHelper.validOrNull(identity.bsic),
            signalStrengthDbm = CellIdentityHelper.validOrNull(signal.dbm),
            timingAdvance = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Same Q gate as bitErrorRate, so timing advance is null below API 29.
                CellIdentityHelper.validOrNull(signal.timingAdvance)
            } else {
                null
            },
            type = RadioTechnology.GSM,
        )
    }
}

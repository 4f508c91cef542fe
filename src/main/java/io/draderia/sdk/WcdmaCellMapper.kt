package io.draderia.sdk

import android.os.Build
import android.telephony.CellInfoWcdma

/** Maps a WCDMA cell to [CellTowerInfo]. */
object WcdmaCellMapper {
    fun toRecord(cellInfo: CellInfoWcdma): CellTowerInfo {
        val identity = cellInfo.cellIdentity
        val signal = cellInfo.cellSignalStrength

        return CellTowerInfo(
            areaCode = CellIdentityHelper.validOrNull(identity.lac),
            arfcn = CellIdentityHelper.validOrNull(identity.uarfcn),
            cellId = CellIdentityHelper.validOrNull(identity.cid)?.toLong(),
            ecno = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) CellIdentityHelper.validOrNull(signal.ecNo) else null,
            mcc = CellIdentityHelper.getMccString(identity),
            mnc = CellIdentityHelper.getMncString(identity),
            operatorName = identity.operatorAlphaLong?.toString(),
            operatorShortName = identity.operatorAlphaShort?.toString(),
            physicalId = CellIdentityHelper.validOrNull(identity.psc),
            signalStrengthDbm = CellIdentityHelper.validOrNull(signal.dbm),
            type = RadioTechnology.WCDMA,
        )
    }
}

package io.draderia.sdk

import android.telephony.CellInfoTdscdma

/**
 * Maps of [CellInfoTdscdma] to [CellTowerInfo].
 */
object CellInfoTdscdmaMapper {

     /**
      * Only called on API 29 and later, where CellInfoTdscdma exists.
      */
     fun mapTdscdmaCellInfo(cellInfo: CellInfoTdscdma): CellTowerInfo {
        val identity = cellInfo.cellIdentity
        val strength = cellInfo.cellSignalStrength

        // Each raw reading passes through CellIdentityHelper.validOrNull, and cid is widened to
        // Long to fit CellTowerInfo.
        return CellTowerInfo(
            mcc = identity.mccString,
            mnc = identity.mncString,
            lac = CellIdentityHelper.validOrNull(identity.lac),
            cid = CellIdentityHelper.validOrNull(identity.cid)?.toLong(),
            uarfcn = CellIdentityHelper.validOrNull(identity.uarfcn),
            cpid = CellIdentityHelper.validOrNull(identity.cpid),
            dbm = CellIdentityHelper.validOrNull(strength.dbm),
            rscp = CellIdentityHelper.validOrNull(strength.rscp),
            operatorNameLong = identity.operatorAlphaLong?.toString(),
            operatorNameShort = identity.operatorAlphaShort?.toString(),
            radioTechnology = RadioTechnology.TD_SCDMA
        )
    }

}

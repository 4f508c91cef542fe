/*
 * Builds a CellTowerInfo tagged as TD_SCDMA from one CellInfoTdscdma, taking operator codes and
 * names from its identity and radio values from its signal strength.
 */
package io.draderia.sdk

import android.telephony.CellInfoTdscdma

/**
 * Maps of [CellInfoTdscdma] to [CellTowerInfo].
 */
object CellInfoTdscdmaMapper {

     fun mapTdscdmaCellInfo(cellInfo: CellInfoTdscdma): CellTowerInfo {
        val identity = cellInfo.cellIdentity
        val strength = cellInfo.cellSignalStrength

        // Each numeric field passes through CellIdentityHelper.validOrNull and keeps its nullable
        // result; the cell id is widened to Long only after that check.
        return CellTowerInfo(
            mcc = identity.mccString,
            mnc = identity.mncString,
            areaCode = CellIdentityHelper.validOrNull(identity.lac),
            cellId = CellIdentityHelper.validOrNull(identity.cid)?.toLong(),
            arfcn = CellIdentityHelper.validOrNull(identity.uarfcn),
            physicalId = CellIdentityHelper.validOrNull(identity.cpid),
            signalStrengthDbm = CellIdentityHelper.validOrNull(strength.dbm),
            rscp = CellIdentityHelper.validOrNull(strength.rscp),
            operatorName = identity.operatorAlphaLong?.toString(),
            operatorShortName = identity.operatorAlphaShort?.toString(),
            type = RadioTechnology.TD_SCDMA
        )
    }

}

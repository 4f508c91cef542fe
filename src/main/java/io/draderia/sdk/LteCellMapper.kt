package io.draderia.sdk

import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoLte

/** Maps an LTE cell to [CellTowerInfo]. */
object LteCellMapper {
    fun mapCellInfo(cellInfo: CellInfoLte): CellTowerInfo {
        val identity = cellInfo.cellIdentity
        val signal = cellInfo.cellSignalStrength
        val isR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

        return CellTowerInfo(
            additionalPlmns = if (isR) identity.additionalPlmns.toList().takeIf { it.isNotEmpty() } else null,
            areaCode = CellIdentityHelper.validOrNull(identity.tac),
            arfcn = CellIdentityHelper.validOrNull(identity.earfcn),
            bands = if (isR) identity.bands.toList().filter { it != CellInfo.UNAVAILABLE } else null,
            bandwidth = CellIdentityHelper.validOrNull(identity.bandwidth),
            cellId = CellIdentityHelper.validOrNull(identity.ci)?.toLong(),
            cqi = CellIdentityHelper.validOrNull(signal.cqi),
            mcc = CellIdentityHelper.getMccString(identity),
            mnc = CellIdentityHelper.getMncString(identity),
            operatorName = identity.operatorAlphaLong?.toString(),
            operatorShortName = identity.operatorAlphaShort?.toString(),
            physicalId = CellIdentityHelper.validOrNull(identity.pci),
            rsrp = CellIdentityHelper.validOrNull(signal.rsrp),
            rsrq = CellIdentityHelper.validOrNull(signal.rsrq),
            rssi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) CellIdentityHelper.validOrNull(signal.rssi) else null,
            rssnr = signal.rssnr.takeIf { it != Int.MAX_VALUE },
            signalStrengthDbm = CellIdentityHelper.validOrNull(signal.dbm),
            timingAdvance = CellIdentityHelper.validOrNull(signal.timingAdvance),
            type = RadioTechnology.LTE,
        )
    }
}

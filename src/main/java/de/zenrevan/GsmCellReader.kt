package de.zenrevan

import android.os.Build
import android.telephony.CellIdentityGsm
import android.telephony.CellInfo
import android.telephony.CellInfoGsm
import android.telephony.CellSignalStrength
import android.telephony.CellSignalStrengthGsm
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import de.sellemex.data.impl.CellRecord

/**
 * Reads 2G cell info: serving cell records and neighbours for the [CellSampleBuffer].
 */
object GsmCellReader : CellInfoReader {
    val TAG = "NCsysStateDevCellsGsm"

    override fun collectCellInfo(subId: Int, tm: TelephonyManager, cellInfo: CellInfo) {
        cellInfo as CellInfoGsm
        val cellId = cellInfo.cellIdentity
        val ss = cellInfo.cellSignalStrength
        val status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) NetworkPriority.fromCode(cellInfo.cellConnectionStatus) else NetworkPriority.UNKNOWN
        // Bounds: ARFCN 0..1023, LAC 16 bits, BSIC 0..63, CID 16 bits.
        CellSampleBuffer.addSample(NetworkType2.GSM, mccOf(cellId), mncOf(cellId),
            dbm(ss), Short.MIN_VALUE, cidOf(cellId),
            SignalUtils.inRangeInt(cellId.arfcn, -1, 1024), SignalUtils.inRangeInt(cellId.lac, -1, 65536),
            SignalUtils.getGsmBitErrorRate(ss), SignalUtils.inRangeShort(cellId.bsic, 0, 63), Short.MIN_VALUE,
            Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, SignalUtils.inRangeShort(ss.timingAdvance, 0, 219),
            Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, status)
    }

    override fun buildCellInfo(subId: Int, tm: TelephonyManager, cellInfo: CellInfo,
                               signalInfo: CellSignalStrength?, networkType: Int): CellRecord {
        cellInfo as CellInfoGsm
        // A supplied strength takes precedence over the cell's own one.
        val ss = (signalInfo ?: cellInfo.cellSignalStrength) as CellSignalStrengthGsm
        val status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) NetworkPriority.fromCode(cellInfo.cellConnectionStatus) else NetworkPriority.UNKNOWN
        return record(subId, tm, cellInfo.cellIdentity, dbm(ss), SignalUtils.getGsmBitErrorRate(ss),
            SignalUtils.inRangeShort(ss.timingAdvance, 0, 219), networkType, SignalKind.CELL_INFO, status)
    }

    /**
     * Up to API 28: the cell of [cellInfo] with the GSM values of the whole [signal], when given.
     */
    fun buildCellInfo(subId: Int, tm: TelephonyManager, cellInfo: CellInfo,
                      signal: SignalStrength?, networkType: Int): CellRecord {
        if (signal == null) {
            return buildCellInfo(subId, tm, cellInfo, null as CellSignalStrength?, networkType)
        }
        cellInfo as CellInfoGsm
        val status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) NetworkPriority.fromCode(cellInfo.cellConnectionStatus) else NetworkPriority.UNKNOWN
        return record(subId, tm, cellInfo.cellIdentity, SignalUtils.getGsmDbmValue(signal), SignalUtils.getGsmBitErrorRateValue(signal),
            Short.MIN_VALUE, networkType, SignalKind.CELL_INFO, status)
    }

    override fun buildSignalInfo(subId: Int, tm: TelephonyManager, signalInfo: CellSignalStrength,
                                 networkType: Int): CellRecord {
        val ss = signalInfo as CellSignalStrengthGsm
        return locationRecord(subId, tm, dbm(ss), SignalUtils.getGsmBitErrorRate(ss), networkType, SignalKind.CELL_SIGNAL_STRENGTH)
    }

    /**
     * Up to API 28: a record from the GSM values of [signal] and the cell location.
     */
    fun buildFromSignal(subId: Int, tm: TelephonyManager, signal: SignalStrength, networkType: Int): CellRecord {
        return locationRecord(subId, tm, SignalUtils.getGsmDbmValue(signal), SignalUtils.getGsmBitErrorRateValue(signal),
            networkType, SignalKind.SIGNAL_STRENGTH)
    }

    private fun record(slot: Int, tm: TelephonyManager, cellId: CellIdentityGsm, level: Short, ber: Short, ta: Short,
                       age: Int, kind: SignalKind, status: NetworkPriority): CellRecord {
        val alpha = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) cellId.operatorAlphaLong?.toString() else null
        val operator = if (isPlaceholder(alpha)) SignalUtils.getOperatorName(tm) else alpha
        val addPlmns = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) cellId.additionalPlmns?.toTypedArray() else null
        return CellRecord(slot.toByte(), Connectivity.getTechnology(tm, slot), NetworkType2.GSM, operator,
            mccOf(cellId), mncOf(cellId), level, Short.MIN_VALUE, cidOf(cellId),
            SignalUtils.inRangeInt(cellId.arfcn, -1, 1024), SignalUtils.inRangeInt(cellId.lac, -1, 65536),
            ber, SignalUtils.inRangeShort(cellId.bsic, 0, 63), Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, ta,
            Int.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Int.MIN_VALUE,
            TriState.UNKNOWN, TriState.UNKNOWN, TriState.UNKNOWN, NetworkRestriction.UNKNOWN,
            null, TriState.UNKNOWN, Long.MIN_VALUE, addPlmns, null, age, kind, status)
    }

    private fun locationRecord(slot: Int, tm: TelephonyManager, level: Short, ber: Short, age: Int, kind: SignalKind): CellRecord {
        // No CellInfo is available here, so cell id and LAC come from the cell location.
        val cellLoc = SignalUtils.getCellLocation(slot, tm)
        val cid = Connectivity.getCellId(cellLoc)
        return CellRecord(slot.toByte(), Connectivity.getTechnology(tm, slot), NetworkType2.GSM, SignalUtils.getOperatorName(tm),
            Connectivity.getMcc(tm), Connectivity.getMnc(tm), level, Short.MIN_VALUE, if (cid == Int.MIN_VALUE) Long.MIN_VALUE else cid.toLong(),
            Int.MIN_VALUE, Connectivity.getTacLac(cellLoc),
            ber, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE,
            Int.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Int.MIN_VALUE,
            TriState.UNKNOWN, TriState.UNKNOWN, TriState.UNKNOWN, NetworkRestriction.UNKNOWN,
            null, TriState.UNKNOWN, Long.MIN_VALUE, null, null, age, kind, NetworkPriority.UNKNOWN)
    }

    /** The signal in dBm, MIN_VALUE when unknown. */
    private fun dbm(ss: CellSignalStrengthGsm): Short = SignalUtils.intToShortLimit(ss.dbm)

    /** The 16-bit cell id, Long.MIN_VALUE when unknown. */
    private fun cidOf(cellId: CellIdentityGsm): Long {
        val cid = cellId.cid
        return if (cid < 0 || cid > 65535) Long.MIN_VALUE else cid.toLong()
    }

    private fun mccOf(cellId: CellIdentityGsm): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) cellId.mccString else NetworkCodes.intToCode(cellId.mcc)

    private fun mncOf(cellId: CellIdentityGsm): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) cellId.mncString else NetworkCodes.formatMnc(mccOf(cellId), cellId.mnc)
}

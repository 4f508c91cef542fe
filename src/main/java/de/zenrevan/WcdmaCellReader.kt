package de.zenrevan

import android.os.Build
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrength
import android.telephony.CellSignalStrengthWcdma
import android.telephony.TelephonyManager
import de.sellemex.data.impl.CellRecord

/**
 * Reads 3G cell info: serving cell records and neighbours for the [CellSampleBuffer].
 */
object WcdmaCellReader : CellInfoReader {
    val TAG = "NCsysStateDevCellsWcdma"

    override fun collectCellInfo(subId: Int, tm: TelephonyManager, cellInfo: CellInfo) {
        cellInfo as CellInfoWcdma
        val cellId = cellInfo.cellIdentity
        val ss = cellInfo.cellSignalStrength
        val status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) NetworkPriority.fromCode(cellInfo.cellConnectionStatus) else NetworkPriority.UNKNOWN
        // Bounds: UARFCN 0..16383, LAC 16 bits, PSC 0..511, CID 28 bits.
        CellSampleBuffer.addSample(NetworkType2.WCDMA, mccOf(cellId), mncOf(cellId),
            SignalUtils.intToShortLimit(ss.dbm), ecNo(ss), cidOf(cellId),
            SignalUtils.inRangeInt(cellId.uarfcn, -1, 16384), SignalUtils.inRangeInt(cellId.lac, -1, 65536),
            Short.MIN_VALUE, Short.MIN_VALUE, SignalUtils.inRangeShort(cellId.psc, 0, 511),
            Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE,
            Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, status)
    }

    override fun buildCellInfo(subId: Int, tm: TelephonyManager, cellInfo: CellInfo,
                               signalInfo: CellSignalStrength?, networkType: Int): CellRecord {
        cellInfo as CellInfoWcdma
        val cellId = cellInfo.cellIdentity
        // A supplied strength takes precedence over the cell's own one.
        val ss = (signalInfo ?: cellInfo.cellSignalStrength) as CellSignalStrengthWcdma
        val status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) NetworkPriority.fromCode(cellInfo.cellConnectionStatus) else NetworkPriority.UNKNOWN
        val alpha = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) cellId.operatorAlphaLong?.toString() else null
        val operator = if (isPlaceholder(alpha)) SignalUtils.getOperatorName(tm) else alpha
        val addPlmns = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) cellId.additionalPlmns?.toTypedArray() else null
        return CellRecord(subId.toByte(), Connectivity.getTechnology(tm, subId), NetworkType2.WCDMA, operator,
            mccOf(cellId), mncOf(cellId), SignalUtils.intToShortLimit(ss.dbm), ecNo(ss), cidOf(cellId),
            SignalUtils.inRangeInt(cellId.uarfcn, -1, 16384), SignalUtils.inRangeInt(cellId.lac, -1, 65536),
            Short.MIN_VALUE, Short.MIN_VALUE, SignalUtils.inRangeShort(cellId.psc, 0, 511),
            Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE,
            Int.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Int.MIN_VALUE,
            TriState.UNKNOWN, TriState.UNKNOWN, TriState.UNKNOWN, NetworkRestriction.UNKNOWN,
            null, TriState.UNKNOWN, Long.MIN_VALUE, addPlmns, null, networkType, SignalKind.CELL_INFO, status)
    }

    override fun buildSignalInfo(subId: Int, tm: TelephonyManager, signalInfo: CellSignalStrength,
                                 networkType: Int): CellRecord {
        val ss = signalInfo as CellSignalStrengthWcdma
        // No CellInfo is available here, so cell id and LAC come from the cell location.
        val cellLoc = SignalUtils.getCellLocation(subId, tm)
        val cid = Connectivity.getCellId(cellLoc)
        return CellRecord(subId.toByte(), Connectivity.getTechnology(tm, subId), NetworkType2.WCDMA, SignalUtils.getOperatorName(tm),
            Connectivity.getMcc(tm), Connectivity.getMnc(tm), SignalUtils.intToShortLimit(ss.dbm), ecNo(ss),
            if (cid == Int.MIN_VALUE) Long.MIN_VALUE else cid.toLong(), Int.MIN_VALUE, Connectivity.getTacLac(cellLoc),
            Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE,
            Int.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Int.MIN_VALUE,
            TriState.UNKNOWN, TriState.UNKNOWN, TriState.UNKNOWN, NetworkRestriction.UNKNOWN,
            null, TriState.UNKNOWN, Long.MIN_VALUE, null, null, networkType, SignalKind.CELL_SIGNAL_STRENGTH, NetworkPriority.UNKNOWN)
    }

    /** Ec/No in dB (API 30, -24..1), MIN_VALUE when unknown. */
    private fun ecNo(ss: CellSignalStrengthWcdma): Short =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) SignalUtils.inRangeShort(ss.ecNo, -24, 1) else Short.MIN_VALUE

    /** The 28-bit UTRAN cell id, Long.MIN_VALUE when unknown. */
    private fun cidOf(cellId: CellIdentityWcdma): Long {
        val cid = cellId.cid
        return if (cid < 0 || cid > 0xFFFFFFF) Long.MIN_VALUE else cid.toLong()
    }

    private fun mccOf(cellId: CellIdentityWcdma): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) cellId.mccString else NetworkCodes.intToCode(cellId.mcc)

    private fun mncOf(cellId: CellIdentityWcdma): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) cellId.mncString else NetworkCodes.formatMnc(mccOf(cellId), cellId.mnc)
}

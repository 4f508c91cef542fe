package de.zenrevan

import android.os.Build
import android.telephony.CellIdentityLte
import android.telephony.CellInfo
import android.telephony.CellInfoLte
import android.telephony.CellSignalStrength
import android.telephony.CellSignalStrengthLte
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import de.sellemex.data.impl.CellRecord

/**
 * Reads 4G cell info: serving cell records and neighbours for the [CellSampleBuffer]. The EN-DC
 * state, the service state's cell id and bandwidths come from [NrCellInfo], as for NR.
 */
object LteCellReader : CellInfoReader {
    val TAG = "NCsysStateDevCellsLte"

    override fun collectCellInfo(subId: Int, tm: TelephonyManager, cellInfo: CellInfo) {
        cellInfo as CellInfoLte
        val cellId = cellInfo.cellIdentity
        val ss = cellInfo.cellSignalStrength
        // Bounds: EARFCN 0..262143, TAC 16 bits, PCI 0..503, ECI 28 bits.
        val status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) NetworkPriority.fromCode(cellInfo.cellConnectionStatus) else NetworkPriority.UNKNOWN
        CellSampleBuffer.addSample(NetworkType2.LTE, mccOf(cellId), mncOf(cellId),
            SignalUtils.getLteRsrp(ss), SignalUtils.getLteRsrq(ss), cidOf(cellId),
            SignalUtils.inRangeInt(cellId.earfcn, -1, 262144), SignalUtils.inRangeInt(cellId.tac, -1, 65536),
            Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE,
            SignalUtils.inRangeShort(cellId.pci, 0, 503), SignalUtils.getLteRssnr(ss), SignalUtils.getLteCqi(ss),
            SignalUtils.inRangeShort(ss.timingAdvance, 0, 1282), bandwidthShort(cellId),
            Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, status)
    }

    override fun buildCellInfo(subId: Int, tm: TelephonyManager, cellInfo: CellInfo,
                               signalInfo: CellSignalStrength?, networkType: Int): CellRecord {
        cellInfo as CellInfoLte
        // A supplied strength takes precedence over the cell's own one.
        val ss = (signalInfo ?: cellInfo.cellSignalStrength) as CellSignalStrengthLte
        val status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) NetworkPriority.fromCode(cellInfo.cellConnectionStatus) else NetworkPriority.UNKNOWN
        return record(subId, tm, cellInfo.cellIdentity, SignalUtils.getLteRsrp(ss), SignalUtils.getLteRsrq(ss),
            SignalUtils.getLteRssnr(ss), SignalUtils.getLteCqi(ss), SignalUtils.inRangeShort(ss.timingAdvance, 0, 1282),
            networkType, SignalKind.CELL_INFO, status)
    }

    /**
     * Up to API 28: the cell of [cellInfo] with the LTE values of the whole [signal], when given.
     */
    fun buildCellInfo(subId: Int, tm: TelephonyManager, cellInfo: CellInfo,
                      signal: SignalStrength?, networkType: Int): CellRecord {
        if (signal == null) {
            return buildCellInfo(subId, tm, cellInfo, null as CellSignalStrength?, networkType)
        }
        cellInfo as CellInfoLte
        val ss = cellInfo.cellSignalStrength
        val status = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) NetworkPriority.fromCode(cellInfo.cellConnectionStatus) else NetworkPriority.UNKNOWN
        return record(subId, tm, cellInfo.cellIdentity, SignalUtils.getLteRsrpValue(signal), SignalUtils.getLteRsrqValue(signal),
            SignalUtils.getLteRssnr(signal), SignalUtils.getCqiFromSignal(signal), SignalUtils.inRangeShort(ss.timingAdvance, 0, 1282),
            networkType, SignalKind.CELL_INFO, status)
    }

    override fun buildSignalInfo(subId: Int, tm: TelephonyManager, signalInfo: CellSignalStrength,
                                 networkType: Int): CellRecord {
        val ss = signalInfo as CellSignalStrengthLte
        return locationRecord(subId, tm, SignalUtils.getLteRsrp(ss), SignalUtils.getLteRsrq(ss), SignalUtils.getLteRssnr(ss),
            SignalUtils.getLteCqi(ss), SignalUtils.inRangeShort(ss.timingAdvance, 0, 1282), networkType, SignalKind.CELL_SIGNAL_STRENGTH)
    }

    /**
     * Up to API 28: a record from the LTE values of [signal] and the cell location.
     */
    fun buildFromSignal(subId: Int, tm: TelephonyManager, signal: SignalStrength, networkType: Int): CellRecord {
        return locationRecord(subId, tm, SignalUtils.getLteRsrpValue(signal), SignalUtils.getLteRsrqValue(signal),
            SignalUtils.getLteRssnr(signal), SignalUtils.getCqiFromSignal(signal), Short.MIN_VALUE, networkType, SignalKind.SIGNAL_STRENGTH)
    }

    private fun record(slot: Int, tm: TelephonyManager, cellId: CellIdentityLte, rsrp: Short, rsrq: Short, rssnr: Short,
                       cqi: Short, ta: Short, age: Int, kind: SignalKind, status: NetworkPriority): CellRecord {
        val info = NrCellInfo(slot)
        val alpha = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) cellId.operatorAlphaLong?.toString() else null
        val operator = if (isPlaceholder(alpha)) SignalUtils.getOperatorName(tm) else alpha
        val addPlmns = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) cellId.additionalPlmns?.toTypedArray() else null
        val band = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && cellId.bands.isNotEmpty()) cellId.bands[0] else Int.MIN_VALUE
        Logger.debugFormat(TAG, "4G: %s", info)
        return CellRecord(slot.toByte(), Connectivity.getTechnology(tm, slot), NetworkType2.LTE, operator,
            mccOf(cellId), mncOf(cellId), rsrp, rsrq, cidOf(cellId),
            SignalUtils.inRangeInt(cellId.earfcn, -1, 262144), SignalUtils.inRangeInt(cellId.tac, -1, 65536),
            Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, SignalUtils.inRangeShort(cellId.pci, 0, 503), rssnr, cqi, ta,
            bandwidth(cellId), Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, band,
            info.endcAvailable, info.nrAvailable, info.dcNrRestricted, info.nrMode,
            TrackingController.get().cachedCoverage, info.carrierAggregation, info.cellId, addPlmns, info.bands,
            age, kind, status)
    }

    private fun locationRecord(slot: Int, tm: TelephonyManager, rsrp: Short, rsrq: Short, rssnr: Short, cqi: Short,
                               ta: Short, age: Int, kind: SignalKind): CellRecord {
        // No CellInfo is available here, so cell id and TAC come from the cell location.
        val cellLoc = SignalUtils.getCellLocation(slot, tm)
        val cid = Connectivity.getCellId(cellLoc)
        val info = NrCellInfo(slot)
        return CellRecord(slot.toByte(), Connectivity.getTechnology(tm, slot), NetworkType2.LTE, SignalUtils.getOperatorName(tm),
            Connectivity.getMcc(tm), Connectivity.getMnc(tm), rsrp, rsrq, if (cid == Int.MIN_VALUE) Long.MIN_VALUE else cid.toLong(),
            Int.MIN_VALUE, Connectivity.getTacLac(cellLoc),
            Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, rssnr, cqi, ta,
            Int.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Int.MIN_VALUE,
            info.endcAvailable, info.nrAvailable, info.dcNrRestricted, info.nrMode,
            TrackingController.get().cachedCoverage, info.carrierAggregation, info.cellId, null, info.bands,
            age, kind, NetworkPriority.UNKNOWN)
    }

    /** The 28-bit E-UTRAN cell id, Long.MIN_VALUE when unknown. */
    private fun cidOf(cellId: CellIdentityLte): Long {
        val ci = cellId.ci
        return if (ci < 0 || ci > 0xFFFFFFF) Long.MIN_VALUE else ci.toLong()
    }

    /** Bandwidth in kHz (API 28), Int.MIN_VALUE when unknown. */
    private fun bandwidth(cellId: CellIdentityLte): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) SignalUtils.inRangeInt(cellId.bandwidth, 0, Int.MAX_VALUE) else Int.MIN_VALUE

    /** Bandwidth in kHz as a short for the neighbour list; 1400..20000 fit. */
    private fun bandwidthShort(cellId: CellIdentityLte): Short {
        val bw = bandwidth(cellId)
        return if (bw == Int.MIN_VALUE || bw > Short.MAX_VALUE) Short.MIN_VALUE else bw.toShort()
    }

    private fun mccOf(cellId: CellIdentityLte): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) cellId.mccString else NetworkCodes.intToCode(cellId.mcc)

    private fun mncOf(cellId: CellIdentityLte): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) cellId.mncString else NetworkCodes.formatMnc(mccOf(cellId), cellId.mnc)
}

/*
 * Turns Android 5G (NR) cell data into this program's measurement records. collectCellInfo appends
 * one sample to the shared CellSampleBuffer, while buildCellInfo and buildSignalInfo each return a
 * CellRecord. The first reads identity and signal from a CellInfoNr; the second has only a signal
 * strength and takes cell id, TAC, MCC and MNC from the slot's cell location and the telephony
 * manager. Both builders add slot-level NR fields from a new NrCellInfo(slot) and the controller's
 * cached coverage, and pass fields that do not apply as the MIN_VALUE of their type.
 */
package de.zenrevan

import android.os.Build
import android.telephony.CellIdentityNr
import android.telephony.CellInfo
import android.telephony.CellInfoNr
import android.telephony.CellSignalStrength
import android.telephony.CellSignalStrengthNr
import android.telephony.TelephonyManager
import de.sellemex.data.impl.CellRecord

/**
 * Reads 5G cell info
 */
object NrCellReader: CellInfoReader {
    val TAG = "NCsysStateDevCellsNr"

    /**
     * Collect data from an instance of [android.telephony.CellInfo] and add it to the [CellSampleBuffer].
     *
     * [telephonyManager] The system telephony manager
     * [cellInfo] The instance of CellInfoNr
     */
    override fun collectCellInfo(
        slot: Int,
        telephonyManager: TelephonyManager,
        cellInfo: CellInfo
    ) {
        // The caller must hand in a CellInfoNr whose identity and signal strength are the NR
        // subclasses; any other type makes these casts throw ClassCastException.
        cellInfo as CellInfoNr
        val cellId = cellInfo.cellIdentity as CellIdentityNr
        val signalStrength = cellInfo.cellSignalStrength as CellSignalStrengthNr
        // Bounds: NR-ARFCN up to 3279165, TAC 24 bits, PCI 0–1007, NCI 36 bits (0xFFFFFFFFF).
        val nrarfcn = cellId.nrarfcn.inRangeInt(0, 3279165)
        val tac = cellId.tac.inRangeInt(0, 16777215)
        val pci = cellId.pci.inRangeShort(0, 1007)
        val nci = cellId.nci.maxLongToMin(0,0xFFFFFFFFF)
        val csiRsrq = signalStrength.csiRsrq.inRangeShort(-43, 20)
        val csiSinr = signalStrength.csiSinr.inRangeShort(-23, 40)
        val ssRsrp = signalStrength.ssRsrp.inRangeShort(-140, -45)
        val ssRsrq = signalStrength.ssRsrq.inRangeShort(-43, 20)
        val ssSinr = signalStrength.ssSinr.inRangeShort(-23, 40)

        val mcc = cellId.mccString
        val mnc = cellId.mncString

        // Connection status is read only from Android P on; older releases record UNKNOWN.
        val status= if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) NetworkPriority.fromCode(cellInfo.cellConnectionStatus) else NetworkPriority.UNKNOWN
        CellSampleBuffer.addSample(NetworkType2.NR, mcc, mnc, ssRsrp, ssRsrq,nci,nrarfcn,tac,
            Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE,pci,csiSinr,Short.MIN_VALUE,
            Short.MIN_VALUE, Short.MIN_VALUE,ssSinr, ssRsrp,ssRsrq, status)
    }

    override fun buildCellInfo(
        slot: Int,
        telephonyManager: TelephonyManager,
        cellInfo: CellInfo,
        ssValue: CellSignalStrength?,
        subList: Int
    ): CellRecord {
        cellInfo as CellInfoNr
        val cellId = cellInfo.cellIdentity as CellIdentityNr
        // A non-null ssValue takes precedence over the strength inside cellInfo, but it must still
        // be a CellSignalStrengthNr or the cast throws.
        val signalStrength = (ssValue ?: cellInfo.cellSignalStrength) as CellSignalStrengthNr
        val nrarfcn = cellId.nrarfcn.inRangeInt(0, 3279165)
        val tac = cellId.tac.inRangeInt(0, 16777215)
        val pci = cellId.pci.inRangeShort(0, 1007)
        val nci = cellId.nci.maxLongToMin(0,0xFFFFFFFFF)
        val csiRsrq = signalStrength.csiRsrq.inRangeShort(-20, -3)
        val csiSinr = signalStrength.csiSinr.inRangeShort(-23, 23)
        val ssRsrp = signalStrength.ssRsrp.inRangeShort(-140, -45)
        val ssRsrq = signalStrength.ssRsrq.inRangeShort(-20, -3)
        val ssSinr = signalStrength.ssSinr.inRangeShort(-23, 40)

        // Band lists are read only from Android S on. Before that, or when the list is empty, the
        // band is Int.MIN_VALUE; otherwise the first entry wins, so bands [78, 41] give 78.
        val band = if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S){
            Int.MIN_VALUE
        }
        else {
            if (cellId.bands.size != 0)
                cellId.bands[0]
            else
                Int.MIN_VALUE
        }

        // A new NrCellInfo is made on every call for this slot; its fields are copied into the
        // record and logged below.
        val fourGinfo = NrCellInfo(slot)
        val endcAvail = fourGinfo.endcAvailable
        val nrAvail = fourGinfo.nrAvailable
        val dcNRrestricted = fourGinfo.dcNrRestricted
        val nrMode = fourGinfo.nrMode
        val carrierTech = fourGinfo.carrierAggregation
        val bandInfo = fourGinfo.bands
        val nci2 = fourGinfo.cellId
        Logger.debugFormat(TAG, "5G: $fourGinfo")

        val mcc = cellId.mccString
        val mnc = cellId.mncString
        // Additional PLMNs are read only from Android R on; earlier releases pass null.
        val additionalPlmns = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) cellId.additionalPlmns?.toTypedArray() else null
        // Pulls the long operator name out of the identity's string form. \w+ stops at the first
        // non-word character, so "mAlphaLong=Blue Sky" yields "Blue".
        val cname = matchGroup(cellId.toString(),"(mAlphaLong\\s*?\\=\\s*?(?<AlphaName>\\w+))", "AlphaName")
        // When that name is a placeholder, the operator name comes from the telephony manager
        // instead.
        val operator = if (isPlaceholder(cname)) {
            SignalUtils.getOperatorName(telephonyManager)
        } else {
            cname
        }

        // The record is tagged SignalKind.CELL_INFO, which sets it apart from records made by
        // buildSignalInfo.
        return CellRecord(slot.toByte(), Connectivity.getTechnology(telephonyManager, slot), NetworkType2.NR, operator,
            mcc, mnc, ssRsrp, ssRsrq, nci.toLong(),nrarfcn,tac,
            Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE,pci,csiSinr,Short.MIN_VALUE,
            Short.MIN_VALUE, Integer.MIN_VALUE,ssSinr, ssRsrp,ssRsrq, band, endcAvail, nrAvail, dcNRrestricted, nrMode,
            getController().cachedCoverage,carrierTech, nci2, additionalPlmns, bandInfo, subList, SignalKind.CELL_INFO, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) NetworkPriority.fromCode(cellInfo.cellConnectionStatus) else NetworkPriority.UNKNOWN
        )
    }

    override fun buildSignalInfo(
        slot: Int,
        telephonyManager: TelephonyManager,
        ssValue: CellSignalStrength,
        subList: Int
    ): CellRecord {
        // With no CellInfo available, this cast is the only type check; a non-NR strength throws
        // ClassCastException.
        val signalStrength = ssValue as CellSignalStrengthNr
        // Cell id and TAC come from the slot's cell location rather than from an NR cell identity.
        val cellLoc = SignalUtils.getCellLocation(slot, telephonyManager)
        val cid:Int = Connectivity.getCellId(cellLoc)
        val tac = Connectivity.getTacLac(cellLoc)
        // An unknown cell id stays marked as unknown when widened to Long
        val cidLong = if (cid == Int.MIN_VALUE) Long.MIN_VALUE else cid.toLong()

        val csiRsrq = signalStrength.csiRsrq.inRangeShort(-20, -3)
        val csiSinr = signalStrength.csiSinr.inRangeShort(-23, 23)
        val ssRsrp = signalStrength.ssRsrp.inRangeShort(-140, -45)
        val ssRsrq = signalStrength.ssRsrq.inRangeShort(-20, -3)
        val ssSinr = signalStrength.ssSinr.inRangeShort(-23, 40)

        val fourGinfo = NrCellInfo(slot)
        val endcAvail = fourGinfo.endcAvailable
        val nrAvail = fourGinfo.nrAvailable
        val dcNRrestricted = fourGinfo.dcNrRestricted
        val nrMode = fourGinfo.nrMode
        val carrierTech = fourGinfo.carrierAggregation
        val bandInfo = fourGinfo.bands
        val nci2 = fourGinfo.cellId
        val pci2 = fourGinfo.channelNumber

        // MCC and MNC come from the telephony manager, and additional PLMNs and band are absent.
        // The connection status is UNKNOWN because no CellInfo carries it, and the record is
        // tagged CELL_SIGNAL_STRENGTH.
        return CellRecord(slot.toByte(), Connectivity.getTechnology(telephonyManager, slot), NetworkType2.NR, SignalUtils.getOperatorName(telephonyManager),
            Connectivity.getMcc(telephonyManager), Connectivity.getMnc(telephonyManager), ssRsrp, ssRsrq, cidLong,pci2,tac,
            Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE, Short.MIN_VALUE,csiSinr,Short.MIN_VALUE,
            Short.MIN_VALUE, Integer.MIN_VALUE,ssSinr, ssRsrp,ssRsrq, Integer.MIN_VALUE, endcAvail, nrAvail, dcNRrestricted, nrMode,
            getController().cachedCoverage,carrierTech, nci2, null, bandInfo, subList, SignalKind.CELL_SIGNAL_STRENGTH, NetworkPriority.UNKNOWN
        )
    }
}

/*
 * Turns the platform's raw cell info objects into CellInformation records for a single SIM.
 * getCellsForSim keeps only registered cells and branches on the concrete CellInfo subtype to
 * build one record per radio technology. It then keeps records whose MCC and MNC equal the SIM's
 * and removes repeats. extractMcc, extractMnc and nullIfUnavailable turn identifiers and
 * "unavailable" values into nullable fields. Fields the running API level lacks are left null, and
 * the object holds no state.
 */
package sdk.network

import android.os.Build
import android.telephony.CellIdentityGsm
import android.telephony.CellIdentityLte
import android.telephony.CellIdentityNr
import android.telephony.CellIdentityTdscdma
import android.telephony.CellIdentityWcdma
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.CellSignalStrengthNr
import android.telephony.CellSignalStrengthTdscdma

import sdk.data.model.mobile.CellInformation
import sdk.data.model.mobile.SimCard

/**
 * Mapper for converting Android SDK cell info to CellInformation model.
 */
object CellInformationMapper {

    // -1 and Int.MAX_VALUE are the platform's "unavailable" values
    fun nullIfUnavailable(value: Int): Int? =
        if (value == -1 || value == Int.MAX_VALUE) null else value

    /**
     * Accepts Any? so callers can pass any identity, but only LTE, WCDMA and GSM identities are
     * recognised; null or any other type yields null.
     */
    fun extractMcc(cellIdentity: Any?): String? {
        // The string getters exist only from P, and the string is returned as the platform gives
        // it, which may be null.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            when (cellIdentity) {
                is CellIdentityLte -> cellIdentity.mccString
                is CellIdentityWcdma -> cellIdentity.mccString
                is CellIdentityGsm -> cellIdentity.mccString
                else -> null
            }
        } else {
            // Unrecognised types are mapped to Int.MAX_VALUE so they fall into the "absent" check
            // below and end up null.
            val mccInt = when (cellIdentity) {
                is CellIdentityLte -> cellIdentity.mcc
                is CellIdentityWcdma -> cellIdentity.mcc
                is CellIdentityGsm -> cellIdentity.mcc
                else -> Int.MAX_VALUE
            }
            // Unlike nullIfUnavailable, this treats 0 as absent and lets -1 through. For example,
            // an int of 310 becomes "310", while 0 becomes null.
            if (mccInt == Int.MAX_VALUE || mccInt == 0) null else mccInt.toString()
        }
    }

    /**
     * Mirrors extractMcc for the network code: only LTE, WCDMA and GSM identities are recognised,
     * and anything else yields null.
     */
    fun extractMnc(cellIdentity: Any?): String? {
        // From P the platform string is used, so a leading zero in the network code is preserved.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            when (cellIdentity) {
                is CellIdentityLte -> cellIdentity.mncString
                is CellIdentityWcdma -> cellIdentity.mncString
                is CellIdentityGsm -> cellIdentity.mncString
                else -> null
            }
        } else {
            // Unrecognised types become Int.MAX_VALUE so the check below turns them into null.
            val mncInt = when (cellIdentity) {
                is CellIdentityLte -> cellIdentity.mnc
                is CellIdentityWcdma -> cellIdentity.mnc
                is CellIdentityGsm -> cellIdentity.mnc
                else -> Int.MAX_VALUE
            }
            // The int path cannot keep leading zeros: a network code read as int 1 becomes "1",
            // whereas the P+ string path would give "01". Zero and Int.MAX_VALUE give null.
            if (mncInt == Int.MAX_VALUE || mncInt == 0) null else mncInt.toString()
        }
    }

    /**
     * Filter cell info to only include serving cells that belong to this SIM's carrier,
     * comparing the cell's MCC/MNC with the SIM's MCC/MNC.
     * Only reports cells where isRegistered == true (serving cells).
     */
    fun getCellsForSim(simCard: SimCard, allCells: List<Any>): List<CellInformation> {
        // First, filter to only serving cells
        val servingCells = allCells.filter { cellInfoObj ->
            val cellInfo = cellInfoObj as CellInfo
            // Only registered (serving) cells pass; neighbour cells are dropped before any
            // mapping. Each element is cast to CellInfo, so a list holding anything else throws
            // ClassCastException. After mapping, the pipeline applies the SIM carrier filter and
            // then the duplicate removal.
            cellInfo.isRegistered
        }

        // Then, map each serving cell to CellInformation
        return servingCells.mapNotNull { cellInfoObj ->
            val cellInfo = cellInfoObj as CellInfo
            // Branches are tried in order. Any CellInfo subtype not matched here, or an NR or
            // TD-SCDMA cell below Q, maps to null, and mapNotNull drops it.
            when {
                // The SDK check comes first so the `is CellInfoNr` test, whose class exists only
                // from Q, is never reached on older devices.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoNr -> {
                    // CellInfoNr exposes its identity and signal only as the base types, so these
                    // casts are needed to reach the NR-specific getters.
                    val identity = cellInfo.cellIdentity as CellIdentityNr
                    val signal = cellInfo.cellSignalStrength as CellSignalStrengthNr

                    // The NR cell id is a Long, so it is compared against Long.MAX_VALUE and -1L
                    // directly rather than going through nullIfUnavailable. Both SINR fields are
                    // nulled only on Int.MAX_VALUE, so a reading of -1 is kept. Band entries equal
                    // to Int.MAX_VALUE are removed, and bands and additional PLMNs are read only
                    // from R.
                    CellInformation(
                        type = "NR",
                        mcc = identity.mccString,
                        mnc = identity.mncString,
                        alphal = identity.operatorAlphaLong?.toString(),
                        alphas = identity.operatorAlphaShort?.toString(),
                        additionalPlmns = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            identity.additionalPlmns.toList() else null,
                        areaCode = nullIfUnavailable(identity.tac),
                        cellId = identity.nci.takeIf { it != Long.MAX_VALUE && it != -1L },
                        physicalId = nullIfUnavailable(identity.pci),
                        arfcn = nullIfUnavailable(identity.nrarfcn),
                        bands = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            identity.bands.toList().filter { it != Int.MAX_VALUE.toInt() } else null,
                        signalStrengthDbm = nullIfUnavailable(signal.dbm),
                        ssRsrp = nullIfUnavailable(signal.ssRsrp),
                        ssRsrq = nullIfUnavailable(signal.ssRsrq),
                        ssSinr = signal.ssSinr.takeIf { it != Int.MAX_VALUE },
                        csiRsrp = nullIfUnavailable(signal.csiRsrp),
                        csiRsrq = nullIfUnavailable(signal.csiRsrq),
                        csiSinr = signal.csiSinr.takeIf { it != Int.MAX_VALUE }
                    )
                }

                // The smart cast gives typed LTE identity and signal objects, so no casts are
                // needed. MCC and MNC go through the extract helpers so devices below P still get
                // values.
                cellInfo is CellInfoLte -> {
                    val identity = cellInfo.cellIdentity
                    val signal = cellInfo.cellSignalStrength

                    // The int cell id is widened to Long so it shares the cellId field with NR.
                    // rssnr is nulled only on Int.MAX_VALUE, so -1 is kept. The operator names and
                    // bandwidth need P; bands and additional PLMNs need R.
                    CellInformation(
                        type = "LTE",
                        mcc = extractMcc(identity),
                        mnc = extractMnc(identity),
                        alphal = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaLong?.toString() else null,
                        alphas = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaShort?.toString() else null,
                        additionalPlmns = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            identity.additionalPlmns.toList() else null,
                        areaCode = nullIfUnavailable(identity.tac),
                        cellId = nullIfUnavailable(identity.ci)?.toLong(),
                        physicalId = nullIfUnavailable(identity.pci),
                        arfcn = nullIfUnavailable(identity.earfcn),
                        bands = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            identity.bands.toList().filter { it != Int.MAX_VALUE.toInt() } else null,
                        bandwidth = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                            nullIfUnavailable(identity.bandwidth) else null,
                        signalStrengthDbm = nullIfUnavailable(signal.dbm),
                        rsrp = nullIfUnavailable(signal.rsrp),
                        rsrq = nullIfUnavailable(signal.rsrq),
                        rssnr = signal.rssnr.takeIf { it != Int.MAX_VALUE },
                        cqi = nullIfUnavailable(signal.cqi),
                        timingAdvance = nullIfUnavailable(signal.timingAdvance)
                    )
                }

                // WCDMA reports no cell-type-specific level fields besides dBm and Ec/No.
                cellInfo is CellInfoWcdma -> {
                    val identity = cellInfo.cellIdentity
                    val signal = cellInfo.cellSignalStrength

                    // The scrambling code fills physicalId and the location area code fills
                    // areaCode. ecNo, read from R, is passed through without the "unavailable"
                    // filtering applied to the other fields.
                    CellInformation(
                        type = "WCDMA",
                        mcc = extractMcc(identity),
                        mnc = extractMnc(identity),
                        alphal = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaLong?.toString() else null,
                        alphas = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaShort?.toString() else null,
                        areaCode = nullIfUnavailable(identity.lac),
                        cellId = nullIfUnavailable(identity.cid)?.toLong(),
                        physicalId = nullIfUnavailable(identity.psc),
                        arfcn = nullIfUnavailable(identity.uarfcn),
                        signalStrengthDbm = nullIfUnavailable(signal.dbm),
                        ecno = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                            signal.ecNo else null
                    )
                }

                // GSM has no dedicated physical cell id, so this branch uses the BSIC in that
                // role.
                cellInfo is CellInfoGsm -> {
                    val identity = cellInfo.cellIdentity
                    val signal = cellInfo.cellSignalStrength

                    // The bit error rate needs Q and is filtered through nullIfUnavailable; below
                    // Q it stays null.
                    CellInformation(
                        type = "GSM",
                        mcc = extractMcc(identity),
                        mnc = extractMnc(identity),
                        alphal = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaLong?.toString() else null,
                        alphas = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaShort?.toString() else null,
                        areaCode = nullIfUnavailable(identity.lac),
                        cellId = nullIfUnavailable(identity.cid)?.toLong(),
                        physicalId = nullIfUnavailable(identity.bsic),
                        arfcn = nullIfUnavailable(identity.arfcn),
                        signalStrengthDbm = nullIfUnavailable(signal.dbm),
                        bitErrorRate = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            nullIfUnavailable(signal.bitErrorRate) else null
                    )
                }

                // The CDMA branch leaves mcc and mnc unset and fills the CDMA-only sid, nid, bid,
                // lat and lon fields instead.
                cellInfo is CellInfoCdma -> {
                    val identity = cellInfo.cellIdentity
                    val signal = cellInfo.cellSignalStrength

                    // networkId fills both areaCode and nid, and basestationId fills both cellId
                    // and bid. One degree is 3600 seconds, or 14400 quarter-seconds, so a raw
                    // latitude of 576000 gives 576000 / 14400 = 40.0 degrees. Only Int.MAX_VALUE
                    // counts as absent for coordinates, because negative values are valid.
                    CellInformation(
                        type = "CDMA",
                        alphal = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaLong?.toString() else null,
                        alphas = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) identity.operatorAlphaShort?.toString() else null,
                        areaCode = nullIfUnavailable(identity.networkId),
                        cellId = nullIfUnavailable(identity.basestationId)?.toLong(),
                        signalStrengthDbm = nullIfUnavailable(signal.dbm),
                        sid = nullIfUnavailable(identity.systemId),
                        nid = nullIfUnavailable(identity.networkId),
                        bid = nullIfUnavailable(identity.basestationId),
                        // CDMA coordinates are reported in units of 0.25 seconds
                        lat = if (identity.latitude != Int.MAX_VALUE) identity.latitude / 14400.0 else null,
                        lon = if (identity.longitude != Int.MAX_VALUE) identity.longitude / 14400.0 else null
                    )
                }

                // As with NR, the SDK check guards the class test, because this branch relies on
                // TD-SCDMA types that are used only from Q.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && cellInfo is CellInfoTdscdma -> {
                    // The casts expose the TD-SCDMA-specific getters; because this branch runs
                    // only on Q and later, the string MCC and MNC and the operator names can be
                    // read without further version checks.
                    val identity = cellInfo.cellIdentity as CellIdentityTdscdma
                    val signal = cellInfo.cellSignalStrength as CellSignalStrengthTdscdma

                    // The cell parameter id fills physicalId, and only dBm is taken from the
                    // signal. Later, records with the same type, area code and cell id collapse to
                    // the first one kept. Two cells of one type with both of those values null
                    // also count as duplicates.
                    CellInformation(
                        type = "TD-SCDMA",
                        mcc = identity.mccString,
                        mnc = identity.mncString,
                        alphal = identity.operatorAlphaLong?.toString(),
                        alphas = identity.operatorAlphaShort?.toString(),
                        areaCode = nullIfUnavailable(identity.lac),
                        cellId = nullIfUnavailable(identity.cid)?.toLong(),
                        physicalId = nullIfUnavailable(identity.cpid),
                        arfcn = nullIfUnavailable(identity.uarfcn),
                        signalStrengthDbm = nullIfUnavailable(signal.dbm)
                    )
                }

                else -> null
            }
        }.filter {
            // Keep only cells that match this SIM's carrier (MNC + MCC)
            it.mnc == simCard.mnc && it.mcc == simCard.mcc
        }.distinctBy { cell ->
            // Remove duplicates: same type + areaCode + cellId = duplicate
            Triple(cell.type, cell.areaCode, cell.cellId)
        }
    }
}

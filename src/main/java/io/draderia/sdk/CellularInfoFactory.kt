/*
 * Collects a one-shot snapshot of the device's cellular state into a CellularInfo. collect is the
 * entry point: it runs buildCellularInfo and turns any thrown exception into a logged warning and
 * a null result. buildCellularInfo fetches the TelephonyManager and one shared ServiceState, then
 * fills each field through small helpers. Optional platform calls are gated by an SDK check, a
 * runCatching, or both, so an unavailable value becomes null instead of aborting the snapshot.
 * Per-SIM entries come from the active subscriptions, each read through its own
 * subscription-scoped TelephonyManager when one can be created.
 */
package io.draderia.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoTdscdma
import android.telephony.CellInfoWcdma
import android.telephony.ServiceState
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

// ===================== CELLULAR INFO FACTORY =====================

internal object CellularInfoFactory {

    /**
     * A null result covers two cases: no TelephonyManager is available, or some read threw while
     * building.
     */
    fun collect(context: Context): CellularInfo? = runCatching {
        buildCellularInfo(context)
    }.onFailure {
        DraderiaLog.w("CellularInfoFactory: failed to collect cellular info", it)
    }.getOrNull()

    // ==================== Main Builder ====================
    @SuppressLint("MissingPermission")
    private fun buildCellularInfo(context: Context): CellularInfo? {
        // A null or non-TelephonyManager service ends the build with no snapshot at all.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            ?: return null

        // The service state is fetched once and shared by the bandwidth, duplex and service-state
        // fields; per-SIM status reads each subscription's own state when it is available.
        val serviceState = getServiceState(tm)

        // Operator & SIM info
        val (currentMcc, currentMnc) = splitOperatorCode(tm.networkOperator)
        // Both operator codes are split the same way, so a blank or too-short SIM code yields a
        // null MCC and MNC without affecting the network pair.
        val (simMcc, simMnc) = splitOperatorCode(tm.simOperator)

        // Signal & network info
        val allCellInfos = getAllRegisteredCellInfo(tm)
        val networkType = getNetworkGeneration(tm)
        val bands = getCellBandwidths(serviceState)
        val duplexMode = getDuplexMode(serviceState)

        return CellularInfo(

            // Network
            currentCellularBandwidths = bands,
            allCellInfo = allCellInfos,
            currentNetworkCountryIso = tm.networkCountryIso.takeIf { it.isNotBlank() },
            currentCellularConnectionState = getDataConnectionState(tm),
            currentCellularServiceState = getNetworkServiceState(serviceState),
            currentCellularIsDataRoaming = getDataRoaming(tm),
            currentCellularBandDuplexMode = duplexMode,
            currentMobileNetworkMcc = currentMcc,
            currentMobileNetworkMnc = currentMnc,
            isDataEnabled = getDataEnabled(tm),
            networkGeneration = networkType,
            networkOperator = tm.networkOperatorName.takeIf { it.isNotBlank() },
            isNetworkOperatorInRoaming = runCatching { tm.isNetworkRoaming }.getOrNull(),

            // SIM
            currentSimCountryIso = tm.simCountryIso.takeIf { it.isNotBlank() },
            currentSimOperator = tm.simOperatorName.takeIf { it.isNotBlank() },
            currentSimMcc = simMcc,
            currentSimMnc = simMnc,
            simInfo = getSubscriptionCellInfos(context, tm, serviceState),
        )
    }

    // ---------------------------------------------------------
    // ===================== Private Helpers ===================
    // ---------------------------------------------------------

    private fun getAllRegisteredCellInfo(tm: TelephonyManager): List<CellTowerInfo>? {
        // If the call throws or returns null, the result is null. Only registered cells are kept,
        // and if none are registered the list is also null.
        val cellInfos = runCatching { tm.allCellInfo }.getOrNull() ?: return null
        val registered = cellInfos.filter { it.isRegistered }
        if (registered.isEmpty()) return null

        val isQPlus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

        // mapNotNull drops unrecognised CellInfo subtypes, and drops NR and TD-SCDMA cells below
        // Q. A list left empty after mapping is reported as null, the same as no data.
        return registered.mapNotNull { cellInfo ->
            when (cellInfo) {
                is CellInfoCdma -> CdmaCellMapper.mapCellInfo(cellInfo)

                is CellInfoGsm -> CellInfoGsmMapper.mapCellInfo(cellInfo)

                is CellInfoLte -> LteCellMapper.mapCellInfo(cellInfo)

                is CellInfoWcdma -> WcdmaCellMapper.toRecord(cellInfo)

                // ⚠️ API 29+
                is CellInfoNr -> if (isQPlus) NrCellMapper.toCellInfoModel(cellInfo) else null

                // ⚠️ API 29+
                is CellInfoTdscdma -> if (isQPlus) {
                    CellInfoTdscdmaMapper.mapTdscdmaCellInfo(cellInfo)
                } else null

                else -> null
            }
        }.takeIf { it.isNotEmpty() }
    }

    /**
     * The raw data-state code goes through ConnectionState.fromCode; a throwing read gives null.
     */
    private fun getDataConnectionState(tm: TelephonyManager): ConnectionState? =
        runCatching { tm.dataState }.getOrNull()?.let { ConnectionState.fromCode(it) }

    /**
     * Null means the value could not be read, not that roaming is disabled.
     */
    private fun getDataRoaming(tm: TelephonyManager): Boolean? =
        // ✅ API 29+ — check SDK before calling to avoid NoSuchMethodError on API < 29
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            runCatching { tm.isDataRoamingEnabled }.getOrNull()
        else null

    private fun getDataEnabled(tm: TelephonyManager): Boolean? =
        // ✅ API 26+ — check SDK before calling to avoid NoSuchMethodError on API < 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            runCatching { tm.isDataEnabled }.getOrNull()
        else null

    /**
     * The whole read is wrapped so that an exception from either getter yields null rather than
     * failing collect.
     */
    private fun getNetworkGeneration(tm: TelephonyManager): NetworkType2? {
        val code = runCatching {
            // getDataNetworkType is available from API 30; older releases fall back to the deprecated getNetworkType.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                tm.dataNetworkType
            else
                @Suppress("DEPRECATION") tm.networkType
        }.getOrNull()
        return code?.let { NetworkType2.fromCodeAndState(it) }
    }

    /**
     * Below O this is null, so bandwidths, duplex mode and the network service state also come out
     * null on those releases.
     */
    private fun getServiceState(tm: TelephonyManager): ServiceState? =
        when {
            // ✅ API 26+ — check SDK before calling to avoid NoSuchMethodError on API < 26
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ->
                runCatching { tm.serviceState }.getOrNull()
            else -> null
        }

    /**
     * An empty bandwidth array is reported as null, so callers never receive an empty list.
     */
    private fun getCellBandwidths(state: ServiceState?): List<Int>? =
        when {
            // ✅ API 28+ — check SDK before calling to avoid NoSuchMethodError on API < 28
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                state?.cellBandwidths?.toList()?.takeIf { it.isNotEmpty() }
            else -> null
        }

    private fun getDuplexMode(state: ServiceState?): DuplexMode? =
        when {
            // ✅ API 28+ — check SDK before calling to avoid NoSuchMethodError on API < 28
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ->
                state?.let { DuplexMode.fromCode(it.duplexMode) }
            else -> null
        }

    /**
     * No SDK gate is needed here because a null state already short-circuits.
     */
    private fun getNetworkServiceState(state: ServiceState?): ServiceState3? =
        state?.let { ServiceState3.fromCode(it.state) }

    private fun getSubscriptionCellInfos(
        context: Context,
        tm: TelephonyManager,
        serviceState: ServiceState?
    ): List<SimInfo>? {
        val sm = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE)
            as? SubscriptionManager ?: return null
        // A throwing call, a null list or an empty list all yield null for simInfo.
        val subscriptions = runCatching { sm.activeSubscriptionInfoList }
            .getOrNull()?.takeIf { it.isNotEmpty() } ?: return null

        // Read once and compared against every subscription, so primaryData is true only where the
        // ids match.
        val defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId()

        return subscriptions.map { info ->
            val operator = runCatching { tm.createForSubscriptionId(info.subscriptionId) }.getOrNull()
            val (mcc, mnc) = getMccMnc(info)
            SimInfo(
                carrier = info.carrierName?.toString()?.takeIf { it.isNotBlank() },
                country = operator?.simCountryIso?.takeIf { it.isNotBlank() },
                eSim = when {
                    // ✅ API 28+ — check SDK before calling to avoid NoSuchMethodError on API < 28
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> info.isEmbedded
                    else -> null
                },
                mcc = mcc,
                mnc = mnc,
                primaryData = info.subscriptionId == defaultDataSubId,
                slotIndex = info.simSlotIndex,
                state = if (operator != null) {
                    // Each subscription fetches its own ServiceState here, so dual-SIM devices can
                    // report a different service status per SIM.
                    getServiceStatus(context, operator, getServiceState(operator))
                } else getServiceStatus(context, tm, serviceState),
                subscriptionId = info.subscriptionId
            )
        }.takeIf { it.isNotEmpty() }
    }

    /**
     * Checks run in a fixed order. An UNKNOWN or ABSENT SIM state wins first; otherwise airplane
     * mode overrides any service state; only then is ServiceState.state mapped. For example, a
     * ready SIM with airplane mode on gives AIRPLANE_MODE even if the state is IN_SERVICE. A null
     * state or an unlisted code gives UNKNOWN.
     */
    private fun getServiceStatus(
        context: Context,
        tm: TelephonyManager,
        serviceState: ServiceState?
    ): SimServiceStatus = when (tm.simState) {
        TelephonyManager.SIM_STATE_UNKNOWN -> SimServiceStatus.UNKNOWN
        TelephonyManager.SIM_STATE_ABSENT -> SimServiceStatus.ABSENT
        else -> if (AirplaneModeChecker.isAirplaneModeOn(context)) SimServiceStatus.AIRPLANE_MODE else when (serviceState?.state) {
            ServiceState.STATE_IN_SERVICE -> SimServiceStatus.IN_SERVICE
            ServiceState.STATE_OUT_OF_SERVICE -> SimServiceStatus.OUT_OF_SERVICE
            ServiceState.STATE_EMERGENCY_ONLY -> SimServiceStatus.EMERGENCY_ONLY
            ServiceState.STATE_POWER_OFF -> SimServiceStatus.POWER_OFF
            else -> SimServiceStatus.UNKNOWN
        }
    }

    private fun splitOperatorCode(code: String?): Pair<String?, String?> {
        // Anything under five characters cannot hold a 3-digit MCC plus an MNC of at least 2
        // digits, so both parts are null.
        if (code.isNullOrBlank() || code.length < 5) return null to null
        // The first three characters are the MCC and the rest is the MNC, whether that rest is two
        // or three digits. For example, "310260" splits into "310" and "260", and "26201" into
        // "262" and "01".
        return code.substring(0, 3) to code.substring(3)
    }

    // --- SubscriptionInfo helper ---
    private fun getMccMnc(info: SubscriptionInfo): Pair<String?, String?> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Q the codes come as strings, which preserves leading zeros in the MNC.
            info.mccString to info.mncString
        } else {
            // Before Q the integer getters are used, and 0 is treated as absent. Converting from
            // an integer drops leading zeros, so an MNC of "01" comes out as "1".
            @Suppress("DEPRECATION")
            val mcc = info.mcc.takeIf { it != 0 }?.toString()
            @Suppress("DEPRECATION")
            val mnc = info.mnc.takeIf { it != 0 }?.toString()
            mcc to mnc
        }
    }
}

/*
 * Keeps one mutable SimCard that describes the default data subscription and refreshes it from
 * telephony callbacks, a content observer on the mobile data setting, and on-demand snapshots.
 * getInstance must run first: it captures the context and system services and builds a baseline
 * SimCard. collect then checks permissions, registers the subscription listener on the main thread
 * and registers telephony listeners through updateListeners. The public update methods replace
 * simCard with copies that carry new fields. getMobileSnapshot re-reads SIM state, roaming, data
 * state and network type before wrapping the card, and onStop tears everything down and rebuilds
 * the baseline card.
 */
package sdk.network.repository.collectors.mobile

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.CellInfo
import android.telephony.CellSignalStrength
import android.telephony.CellSignalStrengthCdma
import android.telephony.CellSignalStrengthGsm
import android.telephony.CellSignalStrengthLte
import android.telephony.CellSignalStrengthNr
import android.telephony.CellSignalStrengthTdscdma
import android.telephony.CellSignalStrengthWcdma
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.SubscriptionManager
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import sdk.data.enums.mobile.DuplexMode
import sdk.data.enums.mobile.NetworkType
import sdk.data.enums.mobile.ServiceStatus
import sdk.data.model.mobile.MobileDataState
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.mobile.SimCard
import sdk.data.model.mobile.SimState
import sdk.network.CollectionState
import sdk.network.DataCollector
import sdk.network.MainThreadExecutors
import sdk.network.MobileDataObserver
import sdk.network.MobileListenerStarter
import sdk.network.MobileTelephonyCallback
import sdk.network.SubscriptionListenerRegistrar
import sdk.network.CellInformationMapper.getCellsForSim
import sdk.network.CellInformationMapper.nullIfUnavailable

/**
 * A singleton, so every caller shares the same simCard, listeners and started flag.
 */
object MobileCollector : DataCollector() {

    /**
     * These lateinit fields are assigned in getInstance, and reading them before that call throws.
     */
    lateinit var subscriptionManager: SubscriptionManager
    /**
     * onStop reads this to remove the subscriptions-changed listener, so it must be assigned
     * before onStop runs while isStarted is true.
     */
    lateinit var subscriptionListener: SubscriptionManager.OnSubscriptionsChangedListener
    /**
     * simCard is never changed in place; each update swaps in a copy, and onStop resets it to the
     * baseline built by getInitializedSimCard.
     */
    lateinit var simCard: SimCard

    /**
     * unregisterListener picks the removal call by the runtime type of this value, and onStop sets
     * it back to null afterwards.
     */
    var activeListeners: Any? = null // אחסון TelephonyCallback (API S) או PhoneStateListener (מתחת ל-S)
    /**
     * Cached by updateSimCardDisplayInfo and read later by getCurrentNetworkType to refine an LTE
     * reading.
     */
    private var lastDisplayInfo: TelephonyDisplayInfo? = null

    // Executor ל-TelephonyCallback
    lateinit var mainExecutor: Executor

    /**
     * Becomes true only after collect finishes registering. onStop uses getAndSet(false), so its
     * teardown runs once per start.
     */
    private val isStarted = AtomicBoolean(false)

    // נקרא מחדש בכל גישה
    private val defaultSubId: Int
        get() = SubscriptionManager.getDefaultDataSubscriptionId()

    /**
     * Holds the currently registered observer, or null when none is registered, so it can be
     * removed before a new one is added.
     */
    private var mobileDataObserver: MobileDataObserver? = null

    private lateinit var telephonyManager: TelephonyManager
    /**
     * Kept so getMobileSnapshot can recompute simState without a new callback. While it is null,
     * determineSimState falls through to UNKNOWN unless an earlier check returns first.
     */
    private var lastServiceState: ServiceState? = null

    private lateinit var appContext: Context



    /**
     * The checks run in priority order: an unknown or absent SIM wins, then airplane mode, then
     * the service state. For example, a present SIM with airplane mode on and STATE_IN_SERVICE
     * yields SIM_STATE_PRESENT_AIRPLANE_MODE_ON. Other SIM states, such as READY, fall through to
     * the service-state mapping.
     */
    @SuppressLint("SwitchIntDef")
    private fun determineSimState(state: ServiceState?): SimState {
        // 1. בדיקה ראשונית של ה-SIM
        val simState = telephonyManager.simState
        if (simState == TelephonyManager.SIM_STATE_UNKNOWN) return SimState.SIM_STATE_UNKNOWN
        if (simState == TelephonyManager.SIM_STATE_ABSENT) return SimState.SIM_STATE_ABSENT

        // 2. בדיקת מצב טיסה
        val isAirplaneModeOn = Settings.Global.getInt(
            appContext.contentResolver,
            Settings.Global.AIRPLANE_MODE_ON,
            0
        ) != 0

        if (isAirplaneModeOn) {
            return SimState.SIM_STATE_PRESENT_AIRPLANE_MODE_ON
        }

        // 3. מיפוי סטטוס השירות ל-SimState
        return when (state?.state) {
            ServiceState.STATE_IN_SERVICE -> SimState.STATE_IN_SERVICE
            ServiceState.STATE_OUT_OF_SERVICE -> SimState.STATE_OUT_OF_SERVICE
            ServiceState.STATE_EMERGENCY_ONLY -> SimState.STATE_EMERGENCY_ONLY
            ServiceState.STATE_POWER_OFF -> SimState.STATE_POWER_OFF
            else -> SimState.UNKNOWN
        }
    }




    /**
     * Builds the baseline card with slotIndex 1, isPrimaryData true, no cells and simState
     * UNKNOWN. Operator fields come from the manager argument, but dataState, isDataEnabled and
     * getCurrentNetworkType read the telephonyManager property, so that property must already be
     * assigned.
     */
    @SuppressLint("MissingPermission")
    private fun getInitializedSimCard(manager: TelephonyManager): SimCard {
        // simOperator is MCC followed by MNC; for example, "12345" splits into mcc "123" and mnc
        // "45", and a value shorter than three characters leaves both empty.
        val operator = manager.simOperator

        // Values that need a newer API or that throw degrade instead of failing:
        // dataRoamingEnabled is null below Q, isMobileDataOn is null below O or on an exception,
        // and dataState falls back to UNKNOWN.
        return SimCard(
            slotIndex = 1,
            subscriptionId = defaultSubId,
            carrier = manager.simOperatorName,
            mcc = if (operator.length >= 3) operator.take(3) else "",
            mnc = if (operator.length >= 3) operator.substring(3) else "",
            eSIM = null,
            isPrimaryData = true,
            country = manager.simCountryIso,
            dataRoamingEnabled = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) manager.isDataRoamingEnabled else null,
            networkType = getCurrentNetworkType(),
            registeredCells = emptyList(), // נתון ריק ליצירה ראשונית
            roaming = manager.isNetworkRoaming,
            dataState = try { MobileDataState.fromInt(telephonyManager.dataState) } catch (e: Exception) { MobileDataState.UNKNOWN },
            isMobileDataOn = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) try { telephonyManager.isDataEnabled } catch (e: Exception) { null } else null,
            simState = SimState.UNKNOWN,
        )
    }

    /**
     * Fine location is always required. On API 33 and later, READ_BASIC_PHONE_STATE is enough for
     * phone state; earlier versions need READ_PHONE_STATE. Any missing grant returns false, and
     * collect reports MISSING_PERMISSIONS.
     */
    private fun hasPermissions(): Boolean {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                // דרגת 1: אנדרואיד 13+ (API 33+)
                if (appContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) return false

                // דרגת 2: הרשאה חדשה (Bottleneck) עבור state
                if (appContext.checkSelfPermission(android.Manifest.permission.READ_BASIC_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) return false

                true // אם עברנו את בדיקת המיקום והסטייט הבסיסי - זה מספיק
            }

            else -> {
                // דרגת 0: מכשירים ישנים יותר (עד אנדרואיד 12)
                // דורש Fine Location + Phone State
                if (appContext.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
                if (appContext.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
                true
            }
        }
    }

    /**
     * Watches the Settings.Global "mobile_data" URI without descendants. The handler on the main
     * looper makes the observer's callbacks run on the main thread.
     */
    private fun mobileDataOnObserver(context: Context) {

        val mobileDataEnableUri = Settings.Global.getUriFor("mobile_data")
        val handler = Handler(Looper.getMainLooper()) // שימוש ב-Handler(Looper.getMainLooper())

        // Removing any earlier observer first keeps repeated registerListener calls from stacking
        // duplicate observers.
        unregisterMobileDataObserver()
        val observer = MobileDataObserver(context, handler)
        context.contentResolver.registerContentObserver(mobileDataEnableUri, false, observer)
        mobileDataObserver = observer
    }

    private fun unregisterMobileDataObserver() {
        // Unregisters through appContext, whatever context was used to register.
        mobileDataObserver?.let { appContext.contentResolver.unregisterContentObserver(it) }
        mobileDataObserver = null
    }

    /**
     * Below Q the field is left untouched. A null subscription id clears it to null, and a failing
     * query, such as a permission error, also stores null.
     */
    @SuppressLint("MissingPermission")
    private fun refreshDataRoamingEnabled(subscriptionId: Int?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return

        if (subscriptionId == null) {
            simCard = simCard.copy(dataRoamingEnabled = null)
            return
        }

        val roamingEnabled = try {
            telephonyManager
                .createForSubscriptionId(subscriptionId)
                .isDataRoamingEnabled
        } catch (_: Exception) {
            null
        }

        simCard = simCard.copy(dataRoamingEnabled = roamingEnabled)
    }

    /**
     * The local subscriptionManager is a TelephonyManager scoped to defaultSubId and shadows the
     * field of that name. The method does an initial cell scan, then restarts the mobile data
     * observer, then registers for telephony updates.
     */
    @SuppressLint("MissingPermission")
    private fun registerListener(manager: TelephonyManager) {
        val subscriptionManager = manager.createForSubscriptionId(defaultSubId)

        // 1. סריקת תאים ראשונית
        val cells = subscriptionManager.allCellInfo
        // allCellInfo can be null; updateSimCardCells treats null as an empty list.
        updateSimCardCells(cells)
        mobileDataOnObserver(appContext)
        // 2. רישום ל-Phone State / Telephony Callbacks
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val callback = MobileTelephonyCallback()

            subscriptionManager.registerTelephonyCallback(
                mainExecutor,
                callback
            )
            // The callback is stored so unregisterListener can remove it later.
            activeListeners = callback

        } else {
            // טיפול עבור API ישנים יותר (מתחת ל-S) - PhoneStateListener
            scope.launch(Dispatchers.Main) {
                MobileListenerStarter(subscriptionManager)
            }
        }

    }

    /**
     * Removal goes through the unscoped telephonyManager. A null or unrecognised value does
     * nothing, and activeListeners is not cleared here.
     */
    private fun unregisterListener() {

        // הסרה של ה-Listeners
        val apiLevel = Build.VERSION.SDK_INT
        val currentListener = activeListeners
        if (apiLevel >= Build.VERSION_CODES.S && currentListener is TelephonyCallback) {
            telephonyManager.unregisterTelephonyCallback(currentListener)
        } else if (currentListener is PhoneStateListener) {
            telephonyManager.listen(currentListener, PhoneStateListener.LISTEN_NONE)
        }
    }

    /**
     * רושם מחדש את המאזינים.
     */
    @SuppressLint("MissingPermission")
    fun updateListeners() {
        // 1. ניקוי האזנות קודמות
        unregisterListener()

        // 2. רישום חדש עם ה-TelephonyManager
        simCard = simCard.copy(subscriptionId = defaultSubId)
        // The subscription id is updated first, so simCard and the scoped manager built inside
        // registerListener both use the current default data subscription.
        registerListener(telephonyManager)


    }


    /**
     * מעדכן את מחלקת ה-SimCard על ידי ריענון רשימת התאים ועוצמות האות שלהם.
     */

    @SuppressLint("MissingPermission")
    fun updateSignal(signalStrength: SignalStrength) {
        // Cells are refreshed first, so the strengths below are matched against the current cell
        // list. Below Q only this refresh happens.
        updateSimCardCells(telephonyManager.allCellInfo)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            // שליפת נתוני Raw רשומים
            val summaryList = simCard.registeredCells
            // financialList holds the per-technology strengths carried by this SignalStrength.
            val financialList = signalStrength.cellSignalStrengths

            // Each registered cell takes the first strength whose class matches its type string;
            // for example, an "LTE" cell with strengths [Nr, Lte] takes the Lte entry. Two cells
            // of the same type therefore get the same values.
            val updatedSummaryList =  summaryList.map { info ->
                val slotSstrength = financialList.firstOrNull{ strength ->
                    when (info.type) {
                        "NR" -> strength is CellSignalStrengthNr
                        "GSM" -> strength is CellSignalStrengthGsm
                        "LTE" -> strength is CellSignalStrengthLte
                        "CDMA" -> strength is CellSignalStrengthCdma
                        "WCDMA" -> strength is CellSignalStrengthWcdma
                        "TD-SCDMA" -> strength is CellSignalStrengthTdscdma
                        else -> false
                    }
                }

                // LTE and NR fill their detailed fields, with Int.MAX_VALUE treated as unavailable
                // for rssnr and ssSinr. GSM, CDMA, WCDMA and TD-SCDMA matches hit the generic
                // branch and get only dbm. A cell with no match is kept unchanged.
                when (slotSstrength) {
                    is CellSignalStrengthLte -> info.copy(
                        rsrp = nullIfUnavailable(slotSstrength.rsrp),
                        rsrq = nullIfUnavailable(slotSstrength.rsrq),
                        rssnr = slotSstrength.rssnr.takeIf { it != Int.MAX_VALUE },
                        cqi = nullIfUnavailable(slotSstrength.cqi),
                        signalStrengthDbm = nullIfUnavailable(slotSstrength.dbm)
                    )
                    is CellSignalStrengthNr -> info.copy(
                        ssRsrp = nullIfUnavailable(slotSstrength.ssRsrp),
                        ssRsrq = nullIfUnavailable(slotSstrength.ssRsrq),
                        ssSinr = slotSstrength.ssSinr.takeIf { it != Int.MAX_VALUE },
                        signalStrengthDbm = nullIfUnavailable(slotSstrength.dbm)
                    )
                    is CellSignalStrength -> info.copy(
                        signalStrengthDbm = nullIfUnavailable(slotSstrength.dbm)
                    )
                    else -> { info }
                }
            }

            simCard = simCard.copy(registeredCells = updatedSummaryList)


        }
    }


    /**
     * מעדכן את רשימת התאים הרשומים של ה-SimCard.
     */

    fun updateSimCardCells(allCells: List<CellInfo>?) {
        // getCellsForSim receives the current simCard so it can select the cells that belong to
        // this SIM; a null list becomes empty.
        simCard = simCard.copy(registeredCells = getCellsForSim(simCard, allCells ?: emptyList()))
        simCard.registeredCells.toString()

    }


    /**
     * מעדכן את סוג הרשת של ה-SIM לפי TelephonyDisplayInfo.
     */
    fun updateSimCardDisplayInfo(displayInfo: TelephonyDisplayInfo) {
        // Cached before mapping, so getCurrentNetworkType can use it later even when this update
        // changes nothing.
        lastDisplayInfo = displayInfo

        // Below R no override is read, and OVERRIDE_NETWORK_TYPE_NONE is used instead.
        val overrideNetworkType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            displayInfo.overrideNetworkType
        } else {
            TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE
        }

        // מיפוי ה-Override לקבוע שלך
        val override = NetworkType.fromOverrideNetworkType(overrideNetworkType)

        // An UNKNOWN mapping leaves networkType as it was. Unlike getCurrentNetworkType, this path
        // applies a known override whatever the raw data network type is.
        if (override != NetworkType.UNKNOWN) {

            val finalType = override

            simCard = simCard.copy(isPrimaryData = true, networkType = finalType)
        }

    }


    @SuppressLint("MissingPermission")

    fun updateSimCardNetworkType(subscriptionId: Int, slotIndex: Int) {
        // Both fields are copied inside the try, so an exception from reading or mapping dataState
        // leaves simCard unchanged.
        try {
            val finalType = getCurrentNetworkType()
            simCard = simCard.copy(
                networkType = finalType,
                isPrimaryData = true,
                dataState = MobileDataState.fromInt(telephonyManager.dataState)
            )
        } catch (e: Exception) {
        }
    }


    /**
     * מעדכן את מצב ה-SIM הראשי (Service Status ו-Roaming).
     */
    @SuppressLint("MissingPermission")
    fun updateSimCardServiceMetadata(serviceState: ServiceState) {
        // Stored for getMobileSnapshot, which recomputes simState from it.
        lastServiceState = serviceState

        // Airplane mode and the SIM presence checks can override the service state here, which is
        // why this differs from the raw serviceState value stored below.
        val currentStatus = determineSimState(serviceState)

        simCard = simCard.copy(
            // 1. מחשבים מחדש סטטוס SIM מלא
            simState = currentStatus,
        )
        // Duplex mode and cell bandwidths need API P; earlier versions get UNKNOWN and an empty
        // list.
        val duplexMode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) DuplexMode.fromInt(serviceState.duplexMode)  else DuplexMode.UNKNOWN
        val carrierInfo = serviceState.operatorAlphaLong
        val allBandwidth = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) serviceState.cellBandwidths.toList() else emptyList()


        // The carrier name from initialisation is replaced with the registered network's long
        // operator name.
        simCard = simCard.copy(carrier = carrierInfo, isPrimaryData = true, serviceState = ServiceStatus.fromInt(serviceState.state), roaming = serviceState.roaming, duplexMode = duplexMode, bandwidths = allBandwidth)
    }

    /**
     * אתחול ראשוני של DataCollector.
     */
    override suspend fun collect(): CollectionState {
        // A second call while started returns ALREADY_STARTED without registering anything.
        if (isStarted.get()) return CollectionState.ALREADY_STARTED
        // בדיקה אופטימית - חוסם ראשוני לפני כל אתחול
        if (!hasPermissions()) return CollectionState.MISSING_PERMISSIONS


        // withContext suspends until the registrar has run on the main thread, so the subscription
        // listener is in place before the telephony listeners.
        withContext(Dispatchers.Main) {
            // אתחול SubscriptionListener
            SubscriptionListenerRegistrar.register()
        }

        updateListeners()

        // Set only after registration succeeds; if a step throws, isStarted stays false and
        // collect can be called again.
        isStarted.set(true)
        return CollectionState.STARTED
    }

    // מחזירה את סוג הרשת; עבור LTE מעדיפה את ה-Override מ-TelephonyDisplayInfo
    @SuppressLint("MissingPermission", "NewApi")
    fun getCurrentNetworkType(): NetworkType {

        // 1. קבלת סוג רשת הנתונים מה-TelephonyManager
        val rawType = try {
            // An exception, such as one from a missing phone-state permission, yields UNKNOWN.
            NetworkType.fromInt(telephonyManager.dataNetworkType)
        } catch (e: Exception) { NetworkType.UNKNOWN }

        // Only an LTE reading consults the display override; for example, a raw NR type is
        // returned as is.
        if (rawType != NetworkType.LTE) {
            return rawType
        }
        // Without a cached display info, the override counts as UNKNOWN and the raw LTE type is
        // kept.
        val overrideNetworkType = lastDisplayInfo?.let {
            NetworkType.fromOverrideNetworkType(it.overrideNetworkType)
        } ?: NetworkType.UNKNOWN

        if (overrideNetworkType != NetworkType.UNKNOWN) {
            return overrideNetworkType
        } else {
            // אם ה-Override הוא NONE או UNKNOWN, מחזירים את הסוג הגולמי
            return rawType
        }

    }

    /**
     * Does nothing unless a start is active. Teardown order: remove the telephony listener, clear
     * its reference, drop the data observer, remove the subscriptions listener, then rebuild the
     * baseline card. lastDisplayInfo is kept, so the rebuilt card's network type can still reflect
     * the last override.
     */
    override suspend fun onStop() {
        if (!isStarted.getAndSet(false)) return



        unregisterListener()
        activeListeners = null
        unregisterMobileDataObserver()
        subscriptionManager.removeOnSubscriptionsChangedListener(subscriptionListener)
        simCard = getInitializedSimCard(telephonyManager)
    }

    /**
     * The result of collect is discarded; if permissions were revoked in the meantime, the
     * collector stays stopped.
     */
    override suspend fun reset() {
        onStop()
        collect()
    }


    /**
     * ה-getInstance של ה-Singleton.
     * מבצע אתחול Lazy לתלויות ה-Android Context.
     */
    fun getInstance(appContext: Context) : MobileCollector {
        // Only the first call initialises state, and contexts passed later are ignored.
        // telephonyManager is assigned before getInitializedSimCard because that method reads it.
        if (!this::appContext.isInitialized) {
            this.appContext = appContext
            subscriptionManager = appContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            telephonyManager = appContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // אתחול סים ראשי
            simCard = getInitializedSimCard(telephonyManager)

            // אתחול ה-Executor
            mainExecutor = MainThreadExecutors.getMainThreadExecutor(appContext)
        }

        return this


    }



    @SuppressLint("MissingPermission")
    fun getMobileSnapshot(): MobileSnapshot {
        // INVALID_SUBSCRIPTION_ID becomes null, which makes refreshDataRoamingEnabled clear the
        // roaming flag on Q and later.
        val subscriptionId = SubscriptionManager.getDefaultDataSubscriptionId().takeIf { it != SubscriptionManager.INVALID_SUBSCRIPTION_ID }

        // simState is recomputed from the cached service state, so airplane mode or SIM removal
        // shows up even without a new callback.
        simCard = simCard.copy(
            simState = determineSimState(lastServiceState)
        )

        refreshDataRoamingEnabled(subscriptionId)

        // Both reads share one try: if reading dataState throws, the network type refresh is
        // skipped too, and the previous values stay.
        try {
            simCard = simCard.copy(dataState = MobileDataState.fromInt(telephonyManager.dataState))
            simCard = simCard.copy(networkType = getCurrentNetworkType())
        } catch (e: Exception) {
        }

        // otherSimCards is always empty here; only the data SIM is reported.
        return MobileSnapshot(
            dataSubscriptionId = subscriptionId,
            dataConnectionSim = simCard,
            otherSimCards = emptyList()
        )
    }
}

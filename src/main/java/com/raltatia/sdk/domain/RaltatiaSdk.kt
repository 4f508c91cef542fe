/*
 * Public entry point that takes one client key, tries to exchange it for an API configuration, and
 * from the result decides whether to start the engine held in osSdk, the analytics engine from
 * SDKFactory, or both. initialize stores the two derived keys, and getVersion and the start paths
 * read them, so until initialize runs getVersion returns only the not-initialized text. Starting
 * analytics can be deferred: initializationCompleteReceiver waits for
 * INITIALIZATION_COMPLETE_ACTION, then sets the resettable id, starts analytics on a new thread
 * and unregisters itself. Stop and forget requests reach both engines, while analytics is never
 * started for a context where isSdkProcess returns true.
 */
package com.raltatia.sdk.domain

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle

import com.raltatia.TUc6
import com.raltatia.TUfTU
import com.raltatia.TUo8
import com.raltatia.d3
import com.raltatia.e3
import com.raltatia.i7
import com.raltatia.p0
import com.raltatia.sdk.data.rtbf.OnForgetResettableIdListener
import com.raltatia.sdk.data.task.ExecutionType
import com.raltatia.sdk.data.task.JobSchedulerTaskExecutorService
import com.raltatia.sdk.data.task.TaskSdkService
import com.raltatia.sdk.framework.AnalyticsSDK
import com.raltatia.sdk.framework.SDKFactory
import com.raltatia.sdk.framework.TUException
import com.raltatia.u4
import com.raltatia.y6

import java.util.Objects

import kotlin.concurrent.thread
import kotlin.jvm.JvmStatic

object RaltatiaSdk {

    private const val TAG = "RaltatiaSdk"

    /**
     * Broadcast action that initializationCompleteReceiver listens for; the receiver is registered
     * with a filter for exactly this string.
     */
    const val INITIALIZATION_COMPLETE_ACTION = "SdkInitializationComplete"

    /**
     * Both keys stay null until initialize runs; null or blank counts as not initialized for
     * getVersion and initialize.
     */
    private var analyticsApiKey: String? = null
    private var osApikey: String? = null
    /**
     * Prevents registering initializationCompleteReceiver twice; it is reset to false when the
     * receiver unregisters itself after its first broadcast.
     */
    private var analyticsInitializationReceiverRegistered = false

    private const val API_KEY_NOT_INITIALIZED = "API KEY NOT INITIALIZED"

    private val analyticsSDK: AnalyticsSDK = SDKFactory.getTheSDK()
    private val osSdk = p0.b

    private fun isAnalyticsApiKeyInitialized(): Boolean {
        return !analyticsApiKey.isNullOrBlank()
    }

    private fun isOsApiKeyInitialized(): Boolean {
        return !osApikey.isNullOrBlank()
    }

    /**
     * Skips analytics whenever isSdkProcess is true for this context; it is called from
     * startDataCollection and, on a worker thread, from the receiver.
     */
    internal fun startAnalyticsSdk(context: Context) {
        val localContext = context.applicationContext
        if (!isSdkProcess(localContext)) {
            analyticsSDK.startDataCollection(context.applicationContext)
        }
    }

    private fun stopAnalyticsSdk(context: Context) {
        analyticsSDK.stopDataCollection(context)
    }

    private fun registerAnalyticsReceiver(applicationContext: Context) {
        if (!analyticsInitializationReceiverRegistered) {
            // The flag is set before registering, so a second call that arrives later sees it and
            // does nothing.
            analyticsInitializationReceiverRegistered = true
            analyticsSDK.registerReceiver(
                applicationContext,
                initializationCompleteReceiver,
                IntentFilter(INITIALIZATION_COMPLETE_ACTION)
            )
        }
    }

    private fun unregisterAnalyticsReceiver(context: Context) {
        analyticsSDK.unRegisterReceiver(context, initializationCompleteReceiver)
        analyticsInitializationReceiverRegistered = false
    }

    @JvmStatic
    fun getRunningState(context: Context): String {
        return analyticsSDK.getRunningState(context.applicationContext)
    }

    @JvmStatic
    fun initialize(context: Context, clientKey: String) {
        Objects.toString(context)
        // Before fetching the configuration for clientKey, u4.a receives the Application if it is
        // still null; any exception during the fetch turns the result into null.
        val apiConfig: TUfTU? = try {
            val injector = u4
            val application = context.applicationContext as Application
            if (injector.a == null) {
                injector.a = application
            }
            injector.B0().a(clientKey).b
        } catch (exception: Exception) {
            exception.localizedMessage
            null
        }

        // The key counts as fetched only when a configuration came back and its a field is
        // non-blank.
        val apiKeysFetched = apiConfig != null && !apiConfig.a.isNullOrBlank()

        // Worked case: if the fetch returns a non-blank a, osApikey becomes clientKey and
        // analyticsApiKey becomes the config's f; if the fetch fails, osApikey is null and
        // analyticsApiKey is clientKey, so the same key then serves analytics alone.
        osApikey = if (apiKeysFetched) clientKey else null
        analyticsApiKey = if (apiKeysFetched) apiConfig?.f else clientKey

        val localContext = context.applicationContext

        val isSdkProcess = isSdkProcess(localContext)

        // The osSdk side starts whatever isSdkProcess returns; analytics starts only when it
        // returns false.
        if (isOsApiKeyInitialized()) {
            osApikey?.run {
                initializeRaltatiaSdk(localContext, this)
            }
        }

        if (isAnalyticsApiKeyInitialized() && !isSdkProcess) {
            analyticsApiKey?.run {
                initializeAnalyticsSdk(localContext, this)
            }
        }
    }

    private fun initializeRaltatiaSdk(applicationContext: Context, apiKey: String) {
        osSdk.a(applicationContext, apiKey)
    }

    private fun initializeAnalyticsSdk(applicationContext: Context, apiKey: String) {
        try {
            // Analytics setup runs on a new thread so initialize returns at once; the receiver is
            // registered before analyticsSDK.initialize, so it is already in place if that
            // initialization sends the completion broadcast.
            thread(start = true) {
                try {
                    registerAnalyticsReceiverIfNeeded(applicationContext)
                    analyticsSDK.initialize(applicationContext, apiKey)
                } catch (exception: TUException) {
                    exception.exception
                }
            }
        } catch (exception: TUException) {
            exception.exception
        }
    }

    @JvmStatic
    fun isSdkProcess(context: Context): Boolean {
        return osSdk.c(context.applicationContext)
    }

    @JvmStatic
    fun requestToForgetCurrentResettableId(
        context: Context,
        listener: OnForgetResettableIdListener?
    ) {
        val localContext = context.applicationContext

        // Wraps the caller's listener so that a null listener is tolerated; the wrapper is what
        // gets passed to the d3 task.
        val internalListener = object : OnForgetResettableIdListener {
            override fun onForgetResettableId(result: Boolean) {
                listener?.onForgetResettableId(result)
            }
        }

        // When osSdk.a is false, the listener gets true at once and no request is sent; analytics
        // is stopped at the end in either branch.
        if (!osSdk.a) {
            internalListener.onForgetResettableId(true)
        } else {
            val api = u4
            val application = localContext.applicationContext as Application
            if (api.a == null) {
                api.a = application
            }

            val resettableId = api.Q().a()

            val companyName = localContext.packageName

            val device = TUo8.a(localContext)

            // W2 is built from L() and C0() on first use and then reused on later calls; the throw
            // is reached only if it is still null after that.
            if (api.W2 == null) {
                api.W2 = e3(api.L(), api.C0())
            }
            val rightToBeForgottenApi = api.W2
                ?: throw UninitializedPropertyAccessException(
                    "lateinit property _rightToBeForgottenApi has not been initialized"
                )

            // Missing configuration values become empty strings before they are handed to the d3
            // task.
            val apiConfig = rightToBeForgottenApi.b.a()
            val configG = apiConfig?.g ?: ""
            val configB = apiConfig?.b ?: ""
            val configC = apiConfig?.c ?: ""

            Objects.toString(internalListener)
            // The task is handed to rightToBeForgottenApi.a, so the listener may be called after
            // this method has already returned.
            rightToBeForgottenApi.a.execute(
                d3(
                    rightToBeForgottenApi,
                    resettableId,
                    configB,
                    configC,
                    companyName,
                    device,
                    configG,
                    internalListener
                )
            )

            // The osSdk side is stopped right after the forget request is queued, without waiting
            // for its result.
            osSdk.d(localContext)
        }

        stopAnalyticsSdk(context.applicationContext)
    }

    @JvmStatic
    fun getResettableId(context: Context): String {
        return osSdk.a(context.applicationContext)
    }

    /**
     * Reads the resettable id from osSdk and passes it, with the application context, to a y6 task
     * posted through i7.postTaskAtFrontOfQueue.
     */
    internal fun setAnalyticsResettableId(context: Context) {
        val applicationContext = context.applicationContext
        val resettableId = getResettableId(context)
        i7.postTaskAtFrontOfQueue(y6(applicationContext, resettableId))
    }

    @JvmStatic
    fun isDataCollectionEnabled(context: Context): Boolean {
        return osSdk.b(context.applicationContext)
    }

    @JvmStatic
    fun startDataCollection(context: Context) {
        val applicationContext = context.applicationContext

        // The consent task is sent only when osSdk.a is true and osSdk.b reports collection as not
        // yet enabled, so a repeat call does not resend it; analytics is started in every case.
        if (osSdk.a) {
            val injector = u4
            val application = applicationContext.applicationContext as Application
            if (injector.a == null) {
                injector.a = application
            }
            RaltatiaSdkInternal.isSdkEnabled()
            if (!osSdk.b(applicationContext)) {
                injector.l()
                val bundle = Bundle()
                TUc6.a(bundle, ExecutionType.SET_CONSENT)
                // CONSENT_GIVEN travels in the same bundle as the SET_CONSENT execution type.
                bundle.putBoolean("CONSENT_GIVEN", true)
                val consentApplication: Application =
                    applicationContext.applicationContext as Application
                if (injector.a == null) {
                    injector.a = consentApplication
                }
                // H().h() picks the dispatch route: JobSchedulerTaskExecutorService when it is
                // true, otherwise an intent from TaskSdkService passed to startService.
                if (injector.H().h()) {
                    JobSchedulerTaskExecutorService.a.a(
                        applicationContext,
                        bundle
                    )
                } else {
                    applicationContext.startService(
                        TaskSdkService.a.a(
                            applicationContext,
                            bundle
                        )
                    )
                }
            }
        }

        startAnalyticsSdk(context)
    }

    @JvmStatic
    fun stopDataCollection(context: Context) {
        val applicationContext = context.applicationContext
        // Unlike startDataCollection, the osSdk side is stopped without checking osSdk.a.
        osSdk.d(applicationContext)

        stopAnalyticsSdk(context.applicationContext)
    }

    @JvmStatic
    fun getVersion(): String {
        // Examples: only the osSdk key set gives the fixed version string, only the analytics key
        // gives AnalyticsSDK.VERSION, both give the fixed string with t appended, and neither
        // gives API_KEY_NOT_INITIALIZED.
        return when {
            isOsApiKeyInitialized() && !isAnalyticsApiKeyInitialized() -> {
                "82.5.6"
            }
            isAnalyticsApiKeyInitialized() && !isOsApiKeyInitialized() -> {
                AnalyticsSDK.VERSION
            }
            isOsApiKeyInitialized() && isAnalyticsApiKeyInitialized() -> {
                "82.5.6" + "t"
            }
            else -> {
                API_KEY_NOT_INITIALIZED
            }
        }
    }

    /**
     * Fires once per registration: right after spawning its worker it unregisters itself and
     * clears the flag, so later broadcasts are ignored until registerAnalyticsReceiver runs again.
     */
    private val initializationCompleteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            thread(start = true) {
                // Both steps run on the same thread, so the resettable id is always set before
                // analytics starts.
                setAnalyticsResettableId(context)
                startAnalyticsSdk(context)
            }
            unregisterAnalyticsReceiver(context)
        }
    }

    internal fun registerAnalyticsReceiverIfNeeded(applicationContext: Context) {
        // Registers only when analytics reports collection off but osSdk reports it on, so the
        // completion broadcast is awaited only in that mismatch.
        if (!analyticsSDK.isDataCollectionEnabled(applicationContext) &&
            isDataCollectionEnabled(applicationContext)
        ) {
            registerAnalyticsReceiver(applicationContext)
        }
    }
}

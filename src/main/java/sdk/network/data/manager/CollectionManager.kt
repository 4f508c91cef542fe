package sdk.network.data.manager

import android.content.Context

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import sdk.data.model.ConnectivityInfo
import sdk.data.model.location.LocationSnapshot
import sdk.data.model.mobile.MobileSnapshot
import sdk.data.model.systemInfo.SystemInfo
import sdk.data.model.traffic.TrafficSnapshot
import sdk.data.model.voice.VoiceCallSnapshot
import sdk.data.model.wifi.WiFiSnapshot
import sdk.network.AppOpsPermissionWatcher
import sdk.network.DataCollector
import sdk.network.LocationCoverageTracker
import sdk.network.PermissionCollector
import sdk.network.PermissionName
import sdk.network.SystemInfoCollector
import sdk.network.TrafficCollector
import sdk.network.UsageStatsCollector
import sdk.network.repository.collectors.connectivity.ConnectivityCollector
import sdk.network.repository.collectors.location.LocationCollector
import sdk.network.repository.collectors.mobile.MobileCollector
import sdk.network.repository.collectors.wifi.WiFiCollector

/**
 * Центральный менеджер управления сбором телеметрии устройства.
 *
 * Реализует паттерн Facade, предоставляя единый API для:
 * - Инициализации всех коллекторов данных
 * - Запуска сбора
 * - Получения снимков состояния устройства
 * - Остановки сбора данных
 *
 * Поддерживает:
 * - Сбор данных о мобильной сети, WiFi, геолокации, трафике и системе
 * - Обработку изменений разрешений
 *
 * Использование:
 * ```
 * CollectionManager.init(dependencies...)
 * CollectionManager.collectAll()
 * ```
 *
 * @see DataCollector Базовый интерфейс коллекторов
 */
object CollectionManager {

    /** Тег для логирования. */
    private const val TAG = "CollectionManager"
    /** Корутин-скоуп с job для управления жизненным циклом. */
    private val scope = CoroutineScope(Job() + Dispatchers.Default)

    /** Флаг завершения инициализации. */
    private val done = AtomicBoolean(false)

    private lateinit var appContext: Context

    lateinit var systemInfoCollector: SystemInfoCollector
    lateinit var wiFiCollector: WiFiCollector
    lateinit var mobileCollector: MobileCollector
    lateinit var connectivityCollector: ConnectivityCollector
    lateinit var locationCollector: LocationCollector
    lateinit var trafficCollector: TrafficCollector
    lateinit var coverageCollector: LocationCoverageTracker
    lateinit var permissionCollector: PermissionCollector
    lateinit var usageCollector: UsageStatsCollector
    private lateinit var collectorList: List<DataCollector>

    /**
     * Инициализирует менеджер коллекторов с необходимыми зависимостями.
     *
     * Особенности:
     * - Однократная инициализация (защита от повторного вызова)
     * - Настройка наблюдателя разрешений
     * - Запуск фоновой задачи
     *
     * @param appContext Контекст приложения
     * @param systemInfoCollector Реализация сбора системной информации
     * @param wiFiCollector Реализация сбора данных о WiFi
     * @param mobileCollector Реализация сбора данных о мобильной сети
     * @param connectivityCollector Реализация мониторинга подключённости
     * @param locationCollector Реализация сбора геолокации
     * @param trafficCollector Реализация мониторинга трафика
     * @param usageCollector Сборщик статистики использования приложений
     * @return Экземпляр [CollectionManager] для цепочки вызовов
     */
    internal fun init(
        appContext: Context,
        systemInfoCollector: SystemInfoCollector,
        wiFiCollector: WiFiCollector,
        mobileCollector: MobileCollector,
        connectivityCollector: ConnectivityCollector,
        locationCollector: LocationCollector,
        trafficCollector: TrafficCollector,
        permissionCollector: PermissionCollector,
        usageCollector: UsageStatsCollector,
    ): CollectionManager {
        // Only the first call sets up state. Later calls return at once and ignore all their
        // arguments.
        if (!done.compareAndSet(false, true)) return this
        this.appContext = appContext
        this.systemInfoCollector = systemInfoCollector
        this.wiFiCollector = wiFiCollector
        this.mobileCollector = mobileCollector
        this.connectivityCollector = connectivityCollector
        this.locationCollector = locationCollector
        this.trafficCollector = trafficCollector
        this.permissionCollector = permissionCollector
        this.usageCollector = usageCollector
        // permissionCollector and usageCollector are left out of this list, so collectAll and
        // stopAll never call them.
        this.collectorList = listOf(
            systemInfoCollector, wiFiCollector, mobileCollector, connectivityCollector, locationCollector, trafficCollector
        )
        // Every grant reruns all collectors, whichever permission changed. Revocations trigger
        // nothing.
        AppOpsPermissionWatcher(appContext).watchPermissions { permission: PermissionName, granted: Boolean ->
            scope.launch {
                if (granted) {
                    collectAll()
                }
            }
        }

        // The first collection runs on Dispatchers.Default, so init returns before any collector
        // has finished.
        scope.launch {
            collectAll()
        }

        return this
    }

    /**
     * Выполняет последовательный сбор данных со всех зарегистрированных коллекторов.
     *
     * Особенности:
     * - Последовательный вызов suspend-методов
     *
     * @see DataCollector.collect Метод сбора данных отдельного коллектора
     */
    suspend fun collectAll() {
        // Collectors run one after another in list order. An exception from one skips the
        // collectors after it. Calling this before init throws, because collectorList is still
        // unset.
        collectorList.forEach { collector: DataCollector ->
            collector.collect()
        }
    }

    fun collectSystemInfo(): SystemInfo {
        return systemInfoCollector.getSystemInfo()
    }

    /**
     * These getters only read what the collector currently holds. They never start a collection,
     * so null is a normal result.
     */
    fun collectWiFiInfo(): WiFiSnapshot? {
        return wiFiCollector.getWiFiSnapshot()
    }

    fun collectMobileSnapshot(): MobileSnapshot? {
        return mobileCollector.getMobileSnapshot()
    }

    fun collectVoiceSnapshot(): VoiceCallSnapshot? {
        // Снимок голосовых вызовов не собирается
        return null
    }

    fun getLastLocationSnapshot(): LocationSnapshot? {
        return locationCollector.getLocationSnapshot()
    }

    fun getConnectivityInfo(): ConnectivityInfo {
        return connectivityCollector.getCurrentConnectivityInfo()
    }

    fun collectTrafficSnapshot(): TrafficSnapshot? {
        return TrafficCollector.readTrafficSnapshot()
    }

    /**
     * Calling this before init throws, because collectorList is lateinit.
     */
    internal fun stopAll() {
        collectorList.forEach { dataCollector: DataCollector ->
            dataCollector.stop()
        }
    }
}

package sdk.data.model.systemInfo

/**
 * Снапшот состояния устройства, содержащий данные о системе, памяти, батарее и тепловом режиме.
 *
 * @param batteryInfo Состояние батареи.
 * @param generalInfo Общая информация об устройстве.
 * @param memoryInfo  Информация о памяти / состоянии heap.
 * @param thermalInfo Статус теплового режима.
 */
data class SystemInfo(
    val batteryInfo: BatteryInfo,
    val generalInfo: GeneralInfo,
    val memoryInfo: MemoryInfo,
    val thermalInfo: ThermalInfo
) {
    /**
     * Each section prints through its own toString, separated by a blank line, so multi-line
     * nested output stays readable as distinct blocks.
     */
    override fun toString(): String =
        "SystemInfo(\n\nbatteryInfo=$batteryInfo\n\ngeneralInfo=$generalInfo\n\nmemoryInfo=$memoryInfo" +
            "\n\nthermalInfo=$thermalInfo)"
}

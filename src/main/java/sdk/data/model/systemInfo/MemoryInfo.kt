/*
 * Holds one snapshot of device RAM, the low-memory flag, heap limits in megabytes and per-process
 * proportional set sizes in kilobytes, where total RAM and graphics PSS may be null.
 */
package sdk.data.model.systemInfo

/**
 * Информация об оперативной памяти устройства, текущем потреблении приложением и параметры heap.
 */
data class MemoryInfo(
    val totalRamBytes: Long?,
    val availRamBytes: Long,
    val isLowMemory: Boolean,
    val memoryClassMb: Int,
    val largeMemoryClassMb: Int,
    val processPssKb: Int,
    val dalvikPssKb: Int,
    val nativePssKb: Int,
    val graphicsPssKb: Int?
) {
    /**
     * Puts each field on its own line, and a null prints as "null".
     */
    override fun toString(): String =
        "MemoryInfo(\ntotalRamBytes=$totalRamBytes\navailRamBytes=$availRamBytes\nisLowMemory=$isLowMemory" +
            "\nmemoryClassMb=$memoryClassMb\nlargeMemoryClassMb=$largeMemoryClassMb" +
            "\nprocessPssKb=$processPssKb\ndalvikPssKb=$dalvikPssKb\nnativePssKb=$nativePssKb" +
            "\ngraphicsPssKb=$graphicsPssKb)"
}

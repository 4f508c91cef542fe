package sdk.network

/** What started an upload: the periodic upload job or CrowdSDK.triggerManualUpload. */
enum class AlarmType {
    PERIODIC,
    MANUAL
}

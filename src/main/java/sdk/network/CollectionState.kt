package sdk.network

/**
 * What a collector's start reports.
 */
enum class CollectionState {
    STARTED,
    STOPPED,
    ALREADY_STARTED,
    MISSING_PERMISSIONS
}

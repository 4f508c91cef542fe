package sdk.network

/** The location permission level the app holds. */
enum class LocationAccuracy {
    FINE,
    COARSE,
    NONE
}

package sdk.network

/** The runtime permissions whose grant reruns the collectors. */
enum class PermissionName {
    ACCESS_FINE_LOCATION,
    READ_PHONE_STATE
}

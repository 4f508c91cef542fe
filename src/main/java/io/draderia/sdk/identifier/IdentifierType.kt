package io.draderia.sdk.identifier

/** Where a device identifier comes from (the record's uidType). */
enum class IdentifierType {
    /** The Google advertising id. */
    GOOGLE,

    /** Settings.Secure.ANDROID_ID, scoped to the app's signing key. */
    ANDROID_ID,

    /** The SDK's own install id. */
    VENDOR,
}

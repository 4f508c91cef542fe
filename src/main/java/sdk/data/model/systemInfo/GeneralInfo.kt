package sdk.data.model.systemInfo

/**
 * Only securityPatch, appPackageName, appVersionCode and locationEnabled may be null. The other
 * fields must always be supplied.
 */
data class GeneralInfo(
    val manufacturer: String,        // Device manufacturer
    val model: String,              // Device model
    val brand: String,              // Device brand name
    val product: String,            // Product name
    val device: String,             // Device name
    val hardware: String,           // Hardware name
    val androidVersion: String,     // Android version
    val sdkInt: Int,               // SDK version
    val securityPatch: String?,     // Last security patch level
    val buildId: String,           // Build ID
    val appPackageName: String?,    // Current app's package name
    val appVersionCode: Long?,      // Current app's version code
    val locationEnabled: LocationProvider?  // Location services status
) {
    /**
     * Prints one field per line but leaves out appPackageName and locationEnabled. Both still
     * count in equals and hashCode.
     */
    override fun toString(): String {
        return "GeneralInfo(\n" +
                "nmanufacturer='$manufacturer'\n" +
                "model='$model'\n" +
                "brand='$brand'\n" +
                "product='$product'\n" +
                "device='$device'\n" +
                "hardware='$hardware'\n" +
                "androidVersion='$androidVersion'\n" +
                "sdkInt=$sdkInt\n" +
                "securityPatch=$securityPatch\n" +
                "buildId='$buildId'\n" +
                "\nappVersionCode=$appVersionCode)"
    }
}

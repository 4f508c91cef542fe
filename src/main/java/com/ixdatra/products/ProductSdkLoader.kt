package com.ixdatra.products

import android.content.Context
import android.content.pm.PackageManager
import com.ixdatra.IxdatraLog
import com.ixdatra.atomic.AtomicFlag
import com.ixdatra.extensions.getCompatApplicationInfo
import com.ixdatra.internal.extensions.getStringCompat

object ProductSdkLoader {

    private val loadedFlag = AtomicFlag()

    private var productSdks: List<ProductSdk> = emptyList()

    /**
     * Use the application metadata in AndroidManifest.xml to find the product libraries present
     * in the built application. A product registers itself with a meta-data entry whose name is
     * the fully qualified name of its Kotlin object and whose value is `ixdatra-product`:
     * ```
     * <application>
     *     ...
     *     <meta-data
     *         android:name="com.ixdatra.products.yourModule.YourProduct"
     *         android:value="ixdatra-product" />
     *      ...
     * </application>
     * ```
     *
     * @return class names of the registered products, or an empty list if the metadata can't be read
     */
    private fun findProductClassNames(context: Context): List<String> {
        return try {
            val metaData = context.packageManager.getCompatApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            ).metaData
            metaData.keySet()
                .filter { key -> metaData.getStringCompat(key) == "ixdatra-product" }
        } catch (error: Throwable) {
            // Any failure, including a null metaData Bundle when the manifest has no meta-data,
            // yields no products.
            emptyList()
        }
    }

    /**
     * Loads ProductSdk instances to ensure they get initialized and started
     */
    fun loadProductSdks(context: Context) {
        // Only the first call gets past this guard, so a second call neither reads the manifest
        // nor replaces the list.
        if (!loadedFlag.set()) return
        val sdkClasses = findProductClassNames(context).mapNotNull { className ->
            runCatching { Class.forName(className) }.getOrNull()
        }
        // Classes without a static INSTANCE field, or not of type ProductSdk, are dropped without
        // a log.
        val sdks = sdkClasses.mapNotNull { sdkClass ->
            runCatching { sdkClass.getField("INSTANCE").get(null) as ProductSdk }
                .getOrNull()
        }
        sdks.forEach { IxdatraLog.i("${it.name} SDK - Version ${it.version}") }
        productSdks = sdks
    }
}

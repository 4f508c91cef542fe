/*
 * Reads a gzip-compressed raw resource into a string once, when the loader is constructed, and
 * keeps the parsed feature collection in geoData. A companion function tests whether a point lies
 * inside a polygon's coordinate list.
 */
package sdk.network

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.GZIPInputStream

class GeoDataLoader(private val context: Context) {

    var geoData: FeatureCollection? = null
        private set

    /**
     * This is set only after a successful parse, so a failed load leaves it false and a later
     * load() call tries again.
     */
    private val loaded = AtomicBoolean(false)

    init {
        load()
    }

    fun load() {
        if (loaded.get()) return

        try {
            // The raw resource holds gzip-compressed JSON, decompressed at runtime.
            val resourceId = ResourceIds.resourceId
            val geoDataStr = BufferedReader(InputStreamReader(GZIPInputStream(context.resources.openRawResource(resourceId))))
                .use { it.readText() }
            geoData = GeoDataParser.parse(geoDataStr)

            loaded.set(true)
            
            val featureCount = (geoData?.features as ArrayList<*>?)?.size ?: 0
        } catch (e: Exception) {
            // Any read or parse failure leaves geoData null instead of propagating.
            geoData = null
        }
    }

    companion object {
        /**
         * Ray-casting algorithm to check if a point is inside a polygon.
         */
        fun isPointInPolygon(py: Double, px: Double, polygon: List<List<Number>>): Boolean {
            var inside = false
            // An empty polygon skips the loop and returns false, and (i + 1) % n joins the last
            // vertex back to the first.
            val n = polygon.size
            for (i in 0 until n) {
                val xi = polygon[i][0].toDouble()
                val yi = polygon[i][1].toDouble()
                val xj = polygon[(i + 1) % n][0].toDouble()
                val yj = polygon[(i + 1) % n][1].toDouble()

                // The half-open test yi <= py < yj counts a vertex on the ray only once and
                // ensures yi != yj, so the division is never by zero. Example: for the square
                // (0,0),(2,0),(2,2),(0,2) with px=1 and py=1, only edge (2,0)-(2,2) passes,
                // crossing at x=2 > 1, so there is one toggle and the point is inside.
                if (((yi <= py && yj > py) || (yj <= py && yi > py)) &&
                    (px < (xj - xi) * (py - yi) / (yj - yi) + xi)) {
                    inside = !inside
                }
            }
            return inside
        }
    }
}

/*
 * Polygon feature geometry: passes "Polygon" to its base, coordinates untyped.
 */
package sdk.network

import java.util.ArrayList

data class PolygonGeometry(
    val coordinates: ArrayList<Any>
) : FeatureGeometry("Polygon")

/*
 * Geometry of type MultiPolygon that keeps its coordinates as an untyped list.
 */
package sdk.network

import java.util.ArrayList

data class MultiPolygonGeometry(
    val coordinates: ArrayList<*>
) : FeatureGeometry("MultiPolygon")

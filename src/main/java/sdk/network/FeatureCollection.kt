/*
 * Holds a type string and a mutable list of GeoFeature items.
 */
package sdk.network

data class FeatureCollection(
  val type: String,
  val features: ArrayList<GeoFeature>
)

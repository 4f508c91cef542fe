package sdk.network

/**
 * GeoJSON Feature object.
 *
 * This class represents a spatial feature consisting of a [geometry]
 * and a set of [properties].
 *
 * @property type Always "Feature".
 * @property properties Metadata about the feature.
 * @property geometry Spatial geometry object, see [FeatureGeometry].
 * @property bounds Extent of the feature.
 */
data class Feature(
    val type: String = "Feature",
    val properties: FeatureProperties,
    val geometry: FeatureGeometry,
    val bounds: List<*>
)

package sdk.network

import org.json.JSONArray
import org.json.JSONObject

/** A GeoJSON geometry; its type names the subclass (Polygon, MultiPolygon). */
open class FeatureGeometry(val type: String)

/** A feature's GeoJSON "properties", as read. */
data class FeatureProperties(val values: Map<String, Any?>)

typealias GeoFeature = Feature

/** Reads a GeoJSON FeatureCollection of Polygon and MultiPolygon features (others are skipped). */
object GeoDataParser {
    fun parse(json: String): FeatureCollection {
        val root = JSONObject(json)
        val features = ArrayList<GeoFeature>()
        val array = root.optJSONArray("features") ?: JSONArray()
        for (i in 0 until array.length()) {
            val f = array.getJSONObject(i)
            val g = f.optJSONObject("geometry") ?: continue
            val coordinates = toList(g.optJSONArray("coordinates") ?: continue)
            val geometry = when (g.getString("type")) {
                "Polygon" -> PolygonGeometry(coordinates)
                "MultiPolygon" -> MultiPolygonGeometry(coordinates)
                else -> continue
            }
            val props = f.optJSONObject("properties")
            val values = props?.keys()?.asSequence()?.associateWith { props.opt(it).takeIf { v -> v != JSONObject.NULL } }.orEmpty()
            val bounds = f.optJSONArray("bbox")?.let { toList(it) } ?: emptyList<Any>()
            features.add(Feature(properties = FeatureProperties(values), geometry = geometry, bounds = bounds))
        }
        return FeatureCollection(root.optString("type", "FeatureCollection"), features)
    }

    private fun toList(array: JSONArray): ArrayList<Any> {
        val list = ArrayList<Any>()
        for (i in 0 until array.length()) {
            val v = array.get(i)
            list.add(if (v is JSONArray) toList(v) else v)
        }
        return list
    }
}

// Stand-in for MapLibre's Android SDK (its native renderer cannot load here): keeps what it is given.
package org.maplibre.android.style.sources

import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection

abstract class Source(val id: String)

/** Keeps the last GeoJSON it was given, as text, in [geoJson]. */
class GeoJsonSource(id: String) : Source(id) {
    var geoJson: String? = null
        private set

    fun setGeoJson(feature: Feature) { geoJson = feature.toJson() }
    fun setGeoJson(featureCollection: FeatureCollection) { geoJson = featureCollection.toJson() }
}

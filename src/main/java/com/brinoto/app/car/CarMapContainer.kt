/*
 * Builds one MapLibre map view with a route line and a two-circle position marker, and lets
 * callers redraw both and move the camera. setupMap creates the view and drives its lifecycle by
 * hand. The map object arrives later in an async callback, and updateRoute and updatePosition act
 * only after that, each writing GeoJSON into a source the style callback created. cleanUp drops
 * the map reference before shutting the view down.
 */
package com.brinoto.app.car

import android.content.Context
import android.graphics.Paint
import android.view.View
import androidx.compose.ui.graphics.toArgb
import com.brinoto.app.ui.theme.TruckColors
import org.maplibre.android.MapLibre
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapLibreMapOptions
import org.maplibre.android.maps.MapView
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory.circleColor
import org.maplibre.android.style.layers.PropertyFactory.circleRadius
import org.maplibre.android.style.layers.PropertyFactory.lineCap
import org.maplibre.android.style.layers.PropertyFactory.lineColor
import org.maplibre.android.style.layers.PropertyFactory.lineJoin
import org.maplibre.android.style.layers.PropertyFactory.lineWidth
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.maplibre.geojson.utils.PolylineUtils

/**
 * Camera target used until the first position update moves it.
 */
internal val DEFAULT_CENTER = LatLng(40.7282, -73.7949)

internal const val STYLE_URI = "asset://style/positron-mono.json"

/**
 * These ids tie the sources and layers added in setupMap to the lookups in updateRoute and
 * updatePosition, so both sides must use the same values.
 */
internal const val ROUTE_SRC_ID = "car-route-source"
internal const val ROUTE_ID = "car-route-line"
internal const val USER_SRC_ID = "car-user-source"
internal const val USER_RING_ID = "car-user-ring"
internal const val USER_DOT_ID = "car-user-dot"

/**
 * MapLibre [MapView] for the car screen, hosted by [CarMapRenderer], and for the phone's Nav screen.
 *
 * Exposes imperative [setupMap], [updateRoute], [updatePosition], and [cleanUp].
 * Route/position changes made before the map is ready are dropped.
 */
class CarMapContainer(
    private val context: Context,
) {
    /**
     * Set inside the getMapAsync callback, so it stays null for a while after setupMap returns.
     */
    var mapLibreMapInstance: MapLibreMap? = null
        private set
    var mapViewInstance: MapView? = null
        private set

    fun setupMap(): View {
        // MapLibre must be initialized with a context before a MapView is constructed.
        MapLibre.getInstance(context)
        val options = MapLibreMapOptions.createFromAttributes(context)
        val mv = MapView(context, options)
        mv.setLayerType(View.LAYER_TYPE_HARDWARE, Paint())
        // No activity forwards its lifecycle to this view, so it is driven up to resumed here and
        // back down in cleanUp.
        mv.onCreate(null)
        mv.onStart()
        mv.onResume()
        mv.getMapAsync { map ->
            mapLibreMapInstance = map
            map.setCameraPosition(
                CameraPosition.Builder().target(DEFAULT_CENTER).zoom(15.0).build()
            )
            map.uiSettings.setLogoEnabled(false)
            map.uiSettings.setAttributionEnabled(false)
            // Layers draw in the order added. The route lies under the marker, and the 9px white
            // ring sits under the 5px accent dot, leaving a 4px white border.
            map.setStyle(Style.Builder().fromUri(STYLE_URI)) { style ->
                style.addSource(GeoJsonSource(ROUTE_SRC_ID))
                style.addLayer(
                    LineLayer(ROUTE_ID, ROUTE_SRC_ID).withProperties(
                        lineColor(TruckColors.accent.toArgb()),
                        lineWidth(5f),
                        lineCap("round"),
                        lineJoin("round"),
                    )
                )
                style.addSource(GeoJsonSource(USER_SRC_ID))
                style.addLayer(
                    CircleLayer(USER_RING_ID, USER_SRC_ID).withProperties(
                        circleRadius(9f),
                        circleColor(0xFFFFFFFF.toInt()),
                    )
                )
                style.addLayer(
                    CircleLayer(USER_DOT_ID, USER_SRC_ID).withProperties(
                        circleRadius(5f),
                        circleColor(TruckColors.accent.toArgb()),
                    )
                )
            }
        }
        mapViewInstance = mv
        return mv
    }

    /**
     * Replaces the route-line source's GeoJSON with [encodedShape]. A null/empty
     * shape clears the layer; a single-point shape (not yet a routable shape) is
     * ignored rather than drawn as a degenerate line.
     */
    fun updateRoute(encodedShape: String?, precision: Int) {
        val map = mapLibreMapInstance ?: return
        map.getStyle { style ->
            val source = style.getSourceAs<GeoJsonSource>(ROUTE_SRC_ID) ?: return@getStyle
            if (encodedShape.isNullOrEmpty()) {
                source.setGeoJson(FeatureCollection.fromFeatures(emptyArray<Feature>()))
                return@getStyle
            }
            // A malformed shape makes decode throw. That becomes an empty list and is ignored
            // below, leaving the previous line on screen. Precision must match the encoder's: a
            // shape encoded with 6 digits but decoded with 5 yields coordinates ten times too
            // large.
            val points = runCatching { PolylineUtils.decode(encodedShape, precision) }.getOrNull()
                .orEmpty()
            if (points.size < 2) return@getStyle
            source.setGeoJson(Feature.fromGeometry(LineString.fromLngLats(points)))
        }
    }

    /**
     * Moves the user-position dot to [lat]/[lon] and eases the camera there over
     * 300ms. No-op on the camera (but still clears the source feature) when
     * [lat]/[lon] is null.
     */
    fun updatePosition(lat: Double?, lon: Double?, bearingDeg: Float?) {
        val map = mapLibreMapInstance ?: return
        map.getStyle { style ->
            val source = style.getSourceAs<GeoJsonSource>(USER_SRC_ID) ?: return@getStyle
            if (lat == null || lon == null) {
                source.setGeoJson(FeatureCollection.fromFeatures(emptyArray<Feature>()))
                return@getStyle
            }
            source.setGeoJson(Feature.fromGeometry(Point.fromLngLat(lon, lat)))
        }
        // The camera move sits outside the style callback, so it eases even before the style has
        // loaded. A null coordinate stops here after the source was cleared.
        if (lat == null || lon == null) return
        val position = CameraPosition.Builder()
            .target(LatLng(lat, lon))
            .zoom(16.0)
            .tilt(45.0)
            .bearing(bearingDeg?.toDouble() ?: 0.0)
            .build()
        map.easeCamera(CameraUpdateFactory.newCameraPosition(position), 300)
    }

    fun cleanUp() {
        // Cleared first, so updates arriving during or after teardown return at their null check.
        mapLibreMapInstance = null
        mapViewInstance?.let { view ->
            view.onPause()
            view.onStop()
            view.onDestroy()
        }
        mapViewInstance = null
    }
}

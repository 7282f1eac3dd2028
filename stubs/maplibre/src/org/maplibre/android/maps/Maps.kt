// Stand-in for MapLibre's Android SDK (its native renderer cannot load here): keeps what it is given.
package org.maplibre.android.maps

import android.content.Context
import android.os.Bundle
import android.view.View
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdate
import org.maplibre.android.style.layers.Layer
import org.maplibre.android.style.sources.Source

class MapLibreMapOptions {
    companion object {
        @JvmStatic
        fun createFromAttributes(context: Context): MapLibreMapOptions = MapLibreMapOptions()
    }
}

fun interface OnMapReadyCallback {
    fun onMapReady(maplibreMap: MapLibreMap)
}

/** A plain view that draws nothing; its lifecycle calls have no renderer to drive. */
class MapView(context: Context, options: MapLibreMapOptions?) : View(context) {
    private val map = MapLibreMap()

    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() {}
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() {}

    /** Delivers the view's map at once. */
    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
}

class UiSettings internal constructor() {
    private var logo = true
    private var attribution = true

    fun setLogoEnabled(enabled: Boolean) { logo = enabled }
    fun isLogoEnabled(): Boolean = logo
    fun setAttributionEnabled(enabled: Boolean) { attribution = enabled }
    fun isAttributionEnabled(): Boolean = attribution
}

class MapLibreMap internal constructor() {
    val uiSettings = UiSettings()
    private var camera = CameraPosition.Builder().build()
    val cameraPosition: CameraPosition get() = camera
    private var style: Style? = null
    private val awaitingStyle = mutableListOf<Style.OnStyleLoaded>()

    fun setCameraPosition(cameraPosition: CameraPosition) { camera = cameraPosition }

    /** Applies the update at once; there is nothing to animate over [durationMs]. */
    fun easeCamera(update: CameraUpdate, durationMs: Int) { camera = update.getCameraPosition(this) }

    /** The style counts as loaded at once; [callback] runs, then any getStyle callbacks that waited. */
    fun setStyle(builder: Style.Builder, callback: Style.OnStyleLoaded) {
        val loaded = Style(builder.uri.orEmpty())
        style = loaded
        callback.onStyleLoaded(loaded)
        awaitingStyle.toList().also { awaitingStyle.clear() }.forEach { it.onStyleLoaded(loaded) }
    }

    /** Runs [callback] now if a style is loaded, else once setStyle loads one. */
    fun getStyle(callback: Style.OnStyleLoaded) {
        val loaded = style
        if (loaded != null) callback.onStyleLoaded(loaded) else awaitingStyle.add(callback)
    }
}

class Style internal constructor(val uri: String) {
    private val sources = LinkedHashMap<String, Source>()
    private val layers = mutableListOf<Layer>()

    fun addSource(source: Source) { sources[source.id] = source }

    /** Layers added later draw on top. */
    fun addLayer(layer: Layer) { layers.add(layer) }

    @Suppress("UNCHECKED_CAST")
    fun <T : Source> getSourceAs(sourceId: String): T? = sources[sourceId] as T?

    fun getLayer(layerId: String): Layer? = layers.firstOrNull { it.id == layerId }

    class Builder {
        var uri: String? = null
            private set

        fun fromUri(uri: String): Builder = apply { this.uri = uri }
    }

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }
}

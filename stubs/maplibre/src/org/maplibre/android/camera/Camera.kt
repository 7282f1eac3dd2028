// Stand-in for MapLibre's Android SDK (its native renderer cannot load here): keeps what it is given.
package org.maplibre.android.camera

import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap

data class CameraPosition(val target: LatLng?, val zoom: Double, val tilt: Double, val bearing: Double) {
    class Builder {
        private var target: LatLng? = null
        /**
         * Unset zoom, tilt and bearing build as 0 in this stub, unlike MapLibre's builder, which
         * starts them at -1.
         */
        private var zoom = 0.0
        private var tilt = 0.0
        private var bearing = 0.0

        fun target(location: LatLng?): Builder = apply { target = location }
        fun zoom(zoom: Double): Builder = apply { this.zoom = zoom }
        fun tilt(tilt: Double): Builder = apply { this.tilt = tilt }
        fun bearing(bearing: Double): Builder = apply { this.bearing = bearing }
        fun build(): CameraPosition = CameraPosition(target, zoom, tilt, bearing)
    }
}

fun interface CameraUpdate {
    fun getCameraPosition(maplibreMap: MapLibreMap): CameraPosition
}

object CameraUpdateFactory {
    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate = CameraUpdate { cameraPosition }
}

// Stand-in for MapLibre's Android SDK (its native renderer cannot load here): keeps what it is given.
package org.maplibre.android.geometry

data class LatLng(val latitude: Double, val longitude: Double)

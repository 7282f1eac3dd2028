package com.brinoto.app.data.geocoding

/**
 * One geocoding hit: [primary] is the place's own name, [sub] the rest of its address (null when
 * there is none), [label] the name given to the route destination.
 */
data class GeoResult(
    val lat: Double,
    val lon: Double,
    val label: String,
    val primary: String,
    val sub: String?,
)

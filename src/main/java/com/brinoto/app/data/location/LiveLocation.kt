package com.brinoto.app.data.location

/**
 * One observed GPS fix, simplified for UI consumption.
 * All speeds are converted to mph.
 */
data class LiveLocation(
    val lat: Double,
    val lon: Double,
    val speedMph: Float,
    val headingDeg: Float?,    // null when device didn't report bearing
    val accuracyM: Float,
    val fixedAtMs: Long,
)

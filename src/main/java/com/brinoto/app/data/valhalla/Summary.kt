/*
 * Decodes a route's length, time and bounding box from JSON.
 */
package com.brinoto.app.data.valhalla

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Length and time must be present, and missing corner fields decode as 0.0.
 */
@Serializable
data class Summary(
    val length: Double,
    val time: Double,
    @SerialName("min_lat") val minLat: Double = 0.0,
    @SerialName("min_lon") val minLon: Double = 0.0,
    @SerialName("max_lat") val maxLat: Double = 0.0,
    @SerialName("max_lon") val maxLon: Double = 0.0
)

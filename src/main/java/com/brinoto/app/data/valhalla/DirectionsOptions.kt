package com.brinoto.app.data.valhalla

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Directions options for the Valhalla routing engine.
 * `kotlinx.serialization` maps this data class to and from JSON.
 */
@Serializable
data class DirectionsOptions(
    val units: String = "miles",
    val language: String = "en-US",
    @SerialName("directions_type") val directionsType: String = "instructions",
)

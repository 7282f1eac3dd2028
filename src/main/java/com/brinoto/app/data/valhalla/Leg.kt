/*
 * Holds one route leg's maneuvers, summary and shape string, which kotlinx.serialization maps to
 * and from JSON.
 */
package com.brinoto.app.data.valhalla

import kotlinx.serialization.Serializable

@Serializable
data class Leg(
    val maneuvers: List<Maneuver>,
    val summary: Summary,
    val shape: String,
)

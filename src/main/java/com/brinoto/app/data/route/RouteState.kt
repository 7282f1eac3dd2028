/*
 * Holds one loaded route for display; precision stays at its default of 6 because RouteRepository
 * never sets it.
 */
package com.brinoto.app.data.route

import com.brinoto.app.data.valhalla.Maneuver

data class RouteState(
    val encodedShape: String,
    val precision: Int = 6,
    val totalMiles: Double,
    val totalSeconds: Double,
    val maneuvers: List<Maneuver>,
    val fromName: String,
    val toName: String,
)

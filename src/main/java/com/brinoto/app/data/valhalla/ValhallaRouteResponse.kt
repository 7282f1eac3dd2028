/*
 * Models a decoded Valhalla route reply that holds one trip.
 */
package com.brinoto.app.data.valhalla

import kotlinx.serialization.Serializable

/**
 * Decoding fails if the JSON has no trip field, because it has no default.
 */
@Serializable
data class ValhallaRouteResponse(
    val trip: Trip,
)

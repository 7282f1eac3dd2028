package com.brinoto.app.data.valhalla

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request body for a Valhalla route request, costing = "truck" by default.
 */
@Serializable
data class ValhallaRouteRequest(
    val locations: List<Loc>,
    val costing: String = "truck",
    @SerialName("costing_options")
    val costingOptions: CostingOptions? = null,
    @SerialName("directions_options")
    val directionsOptions: DirectionsOptions = DirectionsOptions(),
)

package com.brinoto.app.data.valhalla

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Valhalla truck costing options: metres and metric tonnes; use_* are preferences from 0 to 1.
 */
@Serializable
data class TruckCosting(
    val height: Double,
    val width: Double,
    val length: Double,
    val weight: Double,
    @SerialName("axle_count") val axleCount: Int,
    val hazmat: Boolean,
    @SerialName("use_highways") val useHighways: Double,
    @SerialName("use_tolls") val useTolls: Double,
)

/*
 * Decodes a trip's legs, Summary, status code and units from JSON.
 */
package com.brinoto.app.data.valhalla

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only status_message may be absent, and it is then null.
 */
@Serializable
data class Trip(
    val legs: List<Leg>,
    val summary: Summary,
    val status: Int,
    @SerialName("status_message") val statusMessage: String? = null,
    val units: String
)

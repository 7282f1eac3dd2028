/*
 * Holds one serializable point: latitude, longitude, optional type and name.
 */
package com.brinoto.app.data.valhalla

import kotlinx.serialization.Serializable

/**
 * Input missing type or name decodes them as null.
 */
@Serializable data class Loc(
    val lat: Double,
    val lon: Double,
    val type: String? = null,
    val name: String? = null,
)

/*
 * Holds one route step decoded from JSON: maneuver code, instruction texts, length, time and the
 * shape-point index range it covers.
 */
package com.brinoto.app.data.valhalla

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the nullable fields have defaults, so decoding fails when any other field is missing.
 */
@Serializable
data class Maneuver(
    val type: Int,
    val instruction: String,
    @SerialName("verbal_pre_transition_instruction")
    val verbalPre: String? = null,
    @SerialName("verbal_post_transition_instruction")
    val verbalPost: String? = null,
    val length: Double,
    val time: Double,
    @SerialName("street_names")
    val streetNames: List<String>? = null,
    @SerialName("toward")
    val toward: String? = null,
    @SerialName("begin_shape_index")
    val beginShapeIndex: Int,
    @SerialName("end_shape_index")
    val endShapeIndex: Int
)

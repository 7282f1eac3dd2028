/*
 * One fill-up record; total stays text, while gallons and ppg are Doubles.
 */
package com.brinoto.app.ui.screens

internal data class Fillup(
    val date: String, val where: String, val sub: String,
    val total: String, val gallons: Double, val ppg: Double,
)

package com.brinoto.app.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Semantic text styles. Use these directly in places that call for tight
 * letter-spacing or weight that doesn't fit the M3 Typography slots.
 */
object TruckText {
    /** Tiny mono caption */
    val labelTiny = TextStyle(
        fontSize      = 7.sp,
        fontWeight    = FontWeight.W700,
        fontFamily    = plexMonoFamily,
        letterSpacing = 1.5.sp,
    )
    /** Distance to next turn */
    val nextDist = TextStyle(
        fontSize      = 22.sp,
        fontWeight    = FontWeight.W900,
        fontFamily    = interFamily,
        letterSpacing = (-1).sp,
    )
    /** Telemetry value */
    val telemetryVal = TextStyle(
        fontSize      = 20.sp,
        fontWeight    = FontWeight.W700,
        fontFamily    = interFamily,
        letterSpacing = (-0.5).sp,
    )
    /** Party code digits */
    val partyCode = TextStyle(
        fontSize      = 28.sp,
        fontWeight    = FontWeight.W900,
        fontFamily    = interFamily,
        letterSpacing = 4.sp,
    )
}

package com.brinoto.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * BrinoTo palette: white background, black text and lines, one accent,
 * plus ink2 for inline emphasis.
 */
object TruckColors {
    val bg         = Color(0xFFFFFFFF)
    val bg2        = Color(0xFFF2F2F2)
    val text       = Color(0xFF000000)
    val muted      = Color(0xFF555555)
    val line       = Color(0xFF000000)
    /**
     * Colors are 0xAARRGGBB. An alpha of 0x33 is 51/255, about 20% black.
     */
    val lineSoft   = Color(0x33000000)
    val accent     = Color(0xFFFF2D00)
    val accentWash = Color(0xFFFFEDED)
    /**
     * An alpha of 0x0A is 10/255, about 4% black.
     */
    val grid       = Color(0x0A000000)
    val ink2       = Color(0xFF333333)
}

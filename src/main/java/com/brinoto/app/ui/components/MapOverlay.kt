package com.brinoto.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.brinoto.app.ui.theme.TruckColors

/**
 * Map crosshair + corner brackets, drawn over the map.
 * Brackets and hairlines are in ink; the centre marker is a bg-filled
 * circle with a red ring and a red centre dot.
 */
@Composable
fun MapOverlay(modifier: Modifier = Modifier) {
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // Corner brackets — at 6dp inset, 14dp arm, 2dp stroke.
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Sizes convert from dp on each draw, so they scale with density. Below 40dp per side
            // (2 × (6 + 14)), opposite brackets meet or cross.
            val inset = 6.dp.toPx()
            val arm = 14.dp.toPx()
            val stroke = 2.dp.toPx()
            val ink = TruckColors.line
            val accent = TruckColors.accent
            val bg = TruckColors.bg

            // ---- Top-left bracket ----
            drawLine(ink, Offset(inset, inset), Offset(inset + arm, inset), stroke)
            drawLine(ink, Offset(inset, inset), Offset(inset, inset + arm), stroke)
            // ---- Top-right ----
            drawLine(ink, Offset(size.width - inset, inset), Offset(size.width - inset - arm, inset), stroke)
            drawLine(ink, Offset(size.width - inset, inset), Offset(size.width - inset, inset + arm), stroke)
            // ---- Bottom-left ----
            drawLine(ink, Offset(inset, size.height - inset), Offset(inset + arm, size.height - inset), stroke)
            drawLine(ink, Offset(inset, size.height - inset), Offset(inset, size.height - inset - arm), stroke)
            // ---- Bottom-right ----
            drawLine(ink, Offset(size.width - inset, size.height - inset), Offset(size.width - inset - arm, size.height - inset), stroke)
            drawLine(ink, Offset(size.width - inset, size.height - inset), Offset(size.width - inset, size.height - inset - arm), stroke)

            // ---- Crosshair ----
            val cx = size.width / 2f
            val cy = size.height / 2f
            // Hairlines reach 40dp each way from the centre, 80dp long in total.
            val xhalo = 40.dp.toPx()
            val ringOuter = 8.dp.toPx()
            val dot = 2.dp.toPx()

            // Vertical + horizontal hairlines in ink
            drawLine(ink, Offset(cx, cy - xhalo), Offset(cx, cy + xhalo), 1.dp.toPx())
            drawLine(ink, Offset(cx - xhalo, cy), Offset(cx + xhalo, cy), 1.dp.toPx())
            // Filled circle in bg + red ring + red center dot
            drawCircle(bg, ringOuter, Offset(cx, cy))
            // The 1.5dp stroke is centred on the 8dp radius, so the ring spans 7.25dp to 8.75dp.
            drawCircle(accent, ringOuter, Offset(cx, cy), style = Stroke(1.5.dp.toPx()))
            drawCircle(accent, dot, Offset(cx, cy))
        }
    }
}

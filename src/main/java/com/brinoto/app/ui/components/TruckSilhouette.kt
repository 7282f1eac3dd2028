/*
 * Draws a side-view outline of a truck, picked by the kind string, on a Canvas whose size comes
 * from the modifier. Each shape is laid out on a 64 by 24 unit grid, and every coordinate is
 * multiplied by per-axis scale factors, so the picture stretches to any canvas size. Body and cab
 * outlines use the stroke color, and wheels are filled with the accent color. When active is true,
 * both colors switch to their highlighted values.
 */
package com.brinoto.app.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import com.brinoto.app.ui.theme.TruckColors

@Composable
fun TruckSilhouette(
    kind: String,
    active: Boolean = false,
    modifier: Modifier = Modifier,
) {
    val stroke = if (active) TruckColors.bg else TruckColors.line
    val accent = if (active) TruckColors.accent else TruckColors.line

    // The lambda is rebuilt only when kind or one of the colors changes. It reads size at draw
    // time, so a resize needs no rebuild.
    val draw = remember(kind, stroke, accent) {
        // viewBox 64x24 scaled to available size
        val onDraw: DrawScope.() -> Unit = {
            val sx = size.width / 64f
            val sy = size.height / 24f
            val sw = 1.5f * sx
            fun rect(x: Float, y: Float, w: Float, h: Float) {
                drawRect(stroke, Offset(x * sx, y * sy), Size(w * sx, h * sy), style = Stroke(sw))
            }
            fun cab(d: List<Pair<Float, Float>>) {
                val p = Path().apply {
                    // The point list must not be empty, because d[0] is read first. close() joins
                    // the last point back to the first.
                    moveTo(d[0].first * sx, d[0].second * sy)
                    (1 until d.size).forEach { i -> lineTo(d[i].first * sx, d[i].second * sy) }
                    close()
                }
                drawPath(p, stroke, style = Stroke(sw))
            }
            fun circle(cx: Float, cy: Float, r: Float) {
                // The radius uses sx only, so wheels stay circular even when sx and sy differ.
                drawCircle(accent, r * sx, Offset(cx * sx, cy * sy))
            }
            when (kind) {
                "van" -> {
                    rect(2f, 6f, 32f, 12f)
                    // Wheels centered at y 20 with radius 2 span 18 to 22, so they touch the
                    // body's bottom edge at 18.
                    circle(9f, 20f, 2f); circle(28f, 20f, 2f)
                }
                "box-small" -> {
                    rect(2f, 3f, 30f, 15f)
                    cab(listOf(32f to 8f, 42f to 8f, 46f to 12f, 46f to 18f, 32f to 18f))
                    circle(9f, 20f, 2f); circle(40f, 20f, 2f)
                }
                "box-large" -> {
                    rect(2f, 2f, 42f, 16f)
                    cab(listOf(44f to 8f, 52f to 8f, 56f to 12f, 56f to 18f, 44f to 18f))
                    circle(9f, 20f, 2f); circle(50f, 20f, 2f)
                }
                "semi" -> {
                    rect(2f, 3f, 40f, 15f)
                    cab(listOf(42f to 8f, 52f to 8f, 56f to 12f, 56f to 18f, 42f to 18f))
                    listOf(9f, 14f, 36f, 48f, 53f).forEach { circle(it, 20f, 2f) }
                }
                "heavy" -> {
                    rect(2f, 5f, 40f, 13f)
                    cab(listOf(42f to 9f, 52f to 9f, 56f to 13f, 56f to 18f, 42f to 18f))
                    listOf(6f, 11f, 16f, 31f, 36f, 41f, 48f, 53f).forEach { circle(it, 20f, 2f) }
                }
                "doubles" -> {
                    rect(2f, 4f, 24f, 14f)
                    rect(28f, 4f, 22f, 14f)
                    // The two trailer boxes leave a 2-unit gap from 26 to 28, and the cab reaches
                    // 60, the widest of all the kinds.
                    cab(listOf(50f to 8f, 56f to 8f, 60f to 12f, 60f to 18f, 50f to 18f))
                    listOf(9f, 20f, 33f, 44f, 56f).forEach { circle(it, 20f, 2f) }
                }
                "straight" -> {
                    rect(2f, 2f, 40f, 16f)
                    cab(listOf(42f to 8f, 52f to 8f, 56f to 12f, 56f to 18f, 42f to 18f))
                    listOf(9f, 48f, 54f).forEach { circle(it, 20f, 2f) }
                }
                else -> {
                    // Any kind not matched above, including an empty string, gets this plain long
                    // body with two wheels.
                    rect(2f, 6f, 50f, 12f)
                    circle(9f, 20f, 2f); circle(46f, 20f, 2f)
                }
            }
        }
        onDraw
    }

    Canvas(modifier = modifier, onDraw = draw)
}

/*
 * Adds four Modifier extensions, and each one draws a single straight line behind the content
 * along the bottom, top, right or left edge. Each one converts the Dp width to pixels and offsets
 * the line's centre by half that width.
 */
package com.brinoto.app.ui.components

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Draws a line along one edge, kept inside the bounds by half the stroke width. */
fun Modifier.bottomBorder(width: Dp = 1.dp, color: Color = Color.Black): Modifier = drawBehind {
    // Example: with a height of 100px and a width of 4px, y is 98, so the stroke covers 96 to 100.
    val y = size.height - width.toPx() / 2
    drawLine(color, Offset(0f, y), Offset(size.width, y), strokeWidth = width.toPx())
}

fun Modifier.topBorder(width: Dp = 1.dp, color: Color = Color.Black): Modifier = drawBehind {
    // With the centre at half the width, the stroke's outer edge sits exactly at y = 0.
    val y = width.toPx() / 2
    drawLine(color, Offset(0f, y), Offset(size.width, y), strokeWidth = width.toPx())
}

fun Modifier.rightBorder(width: Dp = 1.dp, color: Color = Color.Black): Modifier = drawBehind {
    val x = size.width - width.toPx() / 2
    drawLine(color, Offset(x, 0f), Offset(x, size.height), strokeWidth = width.toPx())
}

fun Modifier.leftBorder(width: Dp = 1.dp, color: Color = Color.Black): Modifier = drawBehind {
    val x = width.toPx() / 2
    drawLine(color, Offset(x, 0f), Offset(x, size.height), strokeWidth = width.toPx())
}

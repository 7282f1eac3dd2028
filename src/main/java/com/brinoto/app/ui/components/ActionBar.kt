/*
 * Draws a full-width action bar: three tap cells, then a wider press-and-hold cell, all placed in
 * one Row and split by weight. ActionBar keeps no state of its own. The counts, the active flag
 * and every callback come from the caller, so the bar only reflects what it is given. Cell and
 * PttCell are RowScope extensions so that each one can take its share of the Row width through
 * weight. Tap cells report a single click, while the hold cell reports the start and the end of
 * each press as two separate calls.
 */
package com.brinoto.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.brinoto.app.ui.theme.TruckColors
import com.brinoto.app.ui.theme.interFamily
import com.brinoto.app.ui.theme.plexMonoFamily

/**
 * Action row: three small actions + dominant HOLD·PTT.
 */
@Composable
fun ActionBar(
    pinCount: Int = 0,
    stepCount: Int = 0,
    wholeRouteLabel: String = "WHOLE ROUTE",
    wholeRouteActive: Boolean = false,
    onWholeRoute: () -> Unit,
    onSteps: () -> Unit,
    onDropPin: () -> Unit,
    onPttDown: () -> Unit,
    onPttUp: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TruckColors.bg)
            .topBorder(2.dp, TruckColors.line)
            .bottomBorder(2.dp, TruckColors.line)
            .heightIn(min = 56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Only this cell uses active. It swaps the glyph here, and inside Cell it inverts the
        // colours so the cell reads as toggled on.
        Cell(
            label = wholeRouteLabel,
            glyph = if (wholeRouteActive) "◎" else "[ ]",
            weight = 1f,
            divider = true,
            active = wholeRouteActive,
            onClick = onWholeRoute,
        )
        // With stepCount at 0, the default, no badge is drawn; any positive value shows the number
        // in the cell's top-right corner.
        Cell(label = "STEPS", glyph = "=", weight = 1f, count = stepCount, divider = true, onClick = onSteps)
        Cell(label = "DROP PIN", glyph = "+", weight = 1f, count = pinCount, divider = true, onClick = onDropPin)
        // The weights total 4.4, so this cell takes 1.4/4.4 ≈ 32% of the width and each tap cell
        // about 22.7%.
        PttCell(weight = 1.4f, onDown = onPttDown, onUp = onPttUp)
    }
}

@Composable
private fun RowScope.Cell(
    label: String,
    glyph: String,
    weight: Float,
    count: Int = 0,
    divider: Boolean = false,
    active: Boolean = false,
    onClick: () -> Unit,
) {
    // When active, the foreground and background swap: the cell fills with the line colour and its
    // text is drawn in the bar's background colour.
    val bg = if (active) TruckColors.line else TruckColors.bg
    val fg = if (active) TruckColors.bg else TruckColors.text

    // The minimum height matches the Row's 56dp. clickable comes last in the chain, so the whole
    // weighted area, including the divider, is the touch target.
    Box(
        modifier = Modifier
            .weight(weight)
            .heightIn(min = 56.dp)
            .background(bg)
            .then(if (divider) Modifier.rightBorder(1.dp, TruckColors.line) else Modifier)
            .clickable(onClick = onClick),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A fixed 18dp box holds glyphs of different widths, such as "[ ]" and "=", so each
            // label starts at the same height in every cell.
            Box(modifier = Modifier.size(18.dp), contentAlignment = Alignment.Center) {
                Text(
                    text = glyph,
                    color = fg,
                    style = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.W800, fontFamily = interFamily),
                )
            }
            Spacer(Modifier.height(4.dp))
            Text(
                label,
                color = fg,
                maxLines = 1,
                style = TextStyle(fontSize = 9.sp, fontWeight = FontWeight.W800, fontFamily = plexMonoFamily, letterSpacing = 1.sp),
            )
        }
        // The badge is declared after the Column, so it draws on top of it. The padding before
        // background offsets it 6dp from the corner; the padding after background pads the text
        // inside the accent fill.
        if (count > 0) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 6.dp, end = 6.dp)
                    .background(TruckColors.accent)
                    .padding(horizontal = 5.dp, vertical = 1.dp),
            ) {
                Text(
                    count.toString(),
                    color = TruckColors.bg,
                    style = TextStyle(fontSize = 8.sp, fontWeight = FontWeight.W800, fontFamily = plexMonoFamily),
                )
            }
        }
    }
}

@Composable
private fun RowScope.PttCell(
    weight: Float,
    onDown: () -> Unit,
    onUp: () -> Unit,
) {
    Box(
        modifier = Modifier
            .weight(weight)
            .heightIn(min = 56.dp)
            .background(TruckColors.accent)
            .pointerInput(Unit) {
                // onDown fires as soon as the pointer touches. tryAwaitRelease then suspends until
                // the pointer lifts or the gesture is cancelled. The finally block makes onUp run
                // in either case, including when the coroutine is cancelled, so each onDown is
                // followed by one onUp.
                detectTapGestures(
                    onPress = {
                        onDown()
                        try {
                            tryAwaitRelease()
                        } finally {
                            onUp()
                        }
                    },
                )
            },
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Two shapes stacked with a 2dp gap make up the glyph: a 10×14dp rounded capsule over
            // a 10×2dp bar. Both are drawn in the background colour on the accent fill.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    modifier = Modifier
                        .size(10.dp, 14.dp)
                        .clip(RoundedCornerShape(5.dp))
                        .background(TruckColors.bg),
                )
                Spacer(Modifier.height(2.dp))
                Box(modifier = Modifier.size(10.dp, 2.dp).background(TruckColors.bg))
            }
            Spacer(Modifier.height(4.dp))
            // The label uses the same 9sp monospace style as the tap cells, so all the labels line
            // up in one visual row.
            Text(
                "HOLD · PTT",
                color = TruckColors.bg,
                maxLines = 1,
                style = TextStyle(fontSize = 9.sp, fontWeight = FontWeight.W800, fontFamily = plexMonoFamily, letterSpacing = 1.sp),
            )
        }
    }
}

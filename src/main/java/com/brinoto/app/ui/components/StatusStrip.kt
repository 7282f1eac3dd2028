/*
 * Draws a two-cell status row, with an hours-of-service cell on the left and a speed cell on the
 * right, split by a thin divider. StatusStrip only passes its preformatted strings, flags and
 * click handlers down to HosCell and SpeedCell, and neither cell formats or computes any values.
 * The HOS cell adds a blinking pip, which has its own coroutine-driven state, and a progress bar
 * whose fill width comes from pct and whose color comes from HosState. The speed cell recolors its
 * current-speed text and status badge from the over flag.
 */
package com.brinoto.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinoto.app.ui.theme.TruckColors
import com.brinoto.app.ui.theme.interFamily
import com.brinoto.app.ui.theme.plexMonoFamily
import kotlinx.coroutines.delay

// ────────────────────────────────────────────────────────────────────
//  StatusStrip — HOS clock + speed comparison
// ────────────────────────────────────────────────────────────────────

@Composable
fun StatusStrip(
    hosLabel:  String,
    hosClock:  String,
    hosOf:     String,
    hosPct:    Float,     // 0..1
    hosState:  HosState,
    spdNow:    String,
    spdLim:    String,
    spdStatus: String,
    spdOver:   Boolean,
    onHosClick: () -> Unit,
    onSpdClick: () -> Unit
) {
    // Height IntrinsicSize.Min sizes the row to its taller cell, so the divider's fillMaxHeight
    // matches that cell instead of the incoming maximum height. Weights 1.6 and 1.0 split the
    // width left after the 1 dp divider about 62/38, since 1.6 / 2.6 ≈ 0.615.
    Row(Modifier.fillMaxWidth().height(IntrinsicSize.Min).background(TruckColors.text).bottomBorder(2.dp, TruckColors.line), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // ── HOS cell ──────────────────────────────────────────────
        HosCell(
            label   = hosLabel,
            clock   = hosClock,
            of      = hosOf,
            pct     = hosPct,
            state   = hosState,
            onClick = onHosClick,
            modifier = Modifier.weight(1.6f)
        )
        // Vertical divider
        Box(Modifier.fillMaxHeight().width(1.dp).background(TruckColors.bg.copy(alpha = 0.6f)))
        // ── SPD cell ──────────────────────────────────────────────
        SpeedCell(
            now      = spdNow,
            lim      = spdLim,
            status   = spdStatus,
            over     = spdOver,
            onClick  = onSpdClick,
            modifier = Modifier.weight(1.0f)
        )
    }
}

@Composable
private fun HosCell(
    label:    String,
    clock:    String,
    of:       String,
    pct:      Float,
    state:    HosState,
    onClick:  () -> Unit,
    modifier: Modifier = Modifier
) {
    // Because clickable is applied before padding, the padded margin is part of the tap target
    // too.
    Column(modifier = modifier.clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
        // Label row with blinking pip
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Each HosCell gets its own pip with its own blink state and timer.
            BlinkingPip()
            Spacer(Modifier.width(6.dp))
            Text(text = label, style = TextStyle(fontSize = 8.sp, fontWeight = FontWeight.W700, fontFamily = plexMonoFamily, letterSpacing = 1.5.sp), color = Color(0xFF888888))
        }
        // Clock + "of" text
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Bottom) {
            Text(text = clock, style = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.W900, fontFamily = interFamily, letterSpacing = (-0.5).sp), color = TruckColors.bg)
            Text(text = of, style = TextStyle(fontSize = 9.sp, fontWeight = FontWeight.W700, fontFamily = plexMonoFamily, letterSpacing = 1.sp), color = Color(0xFF888888))
        }
        // Progress bar
        Box(Modifier.fillMaxWidth().height(4.dp).background(Color(0xFF2A2A2A))) {
            // The when must cover every HosState case, so a new state needs a bar color here
            // before this compiles.
            val barColor = when (state) {
                HosState.Ok   -> Color(0xFFC8FF4A)
                HosState.Warn -> Color(0xFFFFD400)
                HosState.Over -> TruckColors.accent
            }
            // The guard skips drawing the fill when pct is zero, negative or NaN, because NaN > 0f
            // is false. The clamp caps larger values, so 1.3 fills the whole track and 0.25 fills
            // a quarter of it.
            if (pct > 0f) Box(Modifier.fillMaxWidth(pct.coerceIn(0f, 1f)).fillMaxHeight().background(barColor))
        }
    }
}

@Composable
private fun SpeedCell(
    now:      String,
    lim:      String,
    status:   String,
    over:     Boolean,
    onClick:  () -> Unit,
    modifier: Modifier = Modifier
) {
    // Uses the same clickable-then-padding order and spacing as HosCell, so the two cells' text
    // rows line up.
    Column(modifier = modifier.clickable(onClick = onClick).padding(horizontal = 12.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(3.dp), horizontalAlignment = Alignment.Start) {
        // Label
        Text(text = "SPEED · POSTED", style = TextStyle(fontSize = 8.sp, fontWeight = FontWeight.W700, fontFamily = plexMonoFamily, letterSpacing = 1.5.sp), color = Color(0xFF888888))
        // Now / lim + status badge
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Bottom) {
            // When over is true, only this value and the status badge change color, while the
            // posted limit keeps its normal color.
            Text(text = now, style = TextStyle(fontSize = 20.sp, fontWeight = FontWeight.W900, fontFamily = interFamily, letterSpacing = (-0.5).sp), color = if (over) TruckColors.accent else TruckColors.bg)
            Text(text = "/", style = MaterialTheme.typography.titleMedium, color = Color(0xFF888888))
            Text(text = lim, style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.W700, fontFamily = plexMonoFamily), color = TruckColors.bg)
            Spacer(Modifier.width(4.dp))
            Text(text = status, style = TextStyle(fontSize = 9.sp, fontWeight = FontWeight.W800, fontFamily = plexMonoFamily, letterSpacing = 1.5.sp), color = if (over) TruckColors.accent else Color(0xFFC8FF4A))
        }
    }
}

/** Pip that blinks at a 0.7 s interval. */
@Composable
private fun BlinkingPip() {
    // remember keeps the on flag across recompositions, and each flip of it recomposes the pip
    // with the other alpha.
    var on by remember { mutableStateOf(true) }
    // The Unit key starts this effect once when the pip enters composition and cancels it when the
    // pip leaves. Cancellation ends the endless loop at its next delay.
    LaunchedEffect(Unit) {
        // The flag toggles every 700 ms, so one full on-and-off cycle takes 1.4 s.
        while (true) { delay(700); on = !on }
    }
    // In the off phase the dot drops to 25% alpha instead of disappearing, so the pip's 6 dp
    // footprint and the label beside it never shift.
    Box(Modifier.size(6.dp).clip(CircleShape).background(if (on) TruckColors.accent else TruckColors.accent.copy(alpha = 0.25f)))
}

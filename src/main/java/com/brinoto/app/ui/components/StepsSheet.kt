/*
 * Shows a route's turn-by-turn steps in a dialog that nearly fills the screen. StepsSheet draws a
 * header with the route's total distance, duration and destination. Below it sits a scrolling list
 * with one StepRow per maneuver, followed by a PresetFooter. The header and every row format their
 * numbers through fmtMi and fmtDur, so totals and steps read in the same units. The sheet closes
 * through onClose, which runs either on the dialog's dismiss request or on a tap of the header's
 * ✕.
 */
package com.brinoto.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.brinoto.app.data.route.RouteState
import com.brinoto.app.data.truck.TruckPreset
import com.brinoto.app.data.valhalla.Maneuver
import com.brinoto.app.ui.theme.TruckColors

import kotlin.math.roundToInt

@Composable
fun StepsSheet(
    route: RouteState,
    preset: TruckPreset,
    onClose: () -> Unit,
) {
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(fraction = 0.85f)
                .padding(horizontal = 12.dp, vertical = 24.dp)
                .background(TruckColors.bg)
                .border(2.dp, TruckColors.line),
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(TruckColors.line)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1 gives the title column all leftover width, which keeps the ✕ pinned to
                // the right edge however long the destination name is.
                Column(modifier = Modifier.weight(1f)) {
                    Text("STEPS", color = TruckColors.accent, style = MaterialTheme.typography.labelMedium)
                    Text(
                        "${fmtMi(route.totalMiles)} MI · ${fmtDur(route.totalSeconds)} · ${route.toName}",
                        color = TruckColors.bg,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
                Text(
                    "✕",
                    modifier = Modifier
                        .clickable(onClick = onClose)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                    color = TruckColors.accent,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(0.dp),
            ) {
                itemsIndexed(route.maneuvers) { i, m -> StepRow(i, m) }
                // The footer is the list's last item, so it scrolls with the steps and only
                // appears after the final maneuver.
                item {
                    PresetFooter(preset)
                }
            }
        }
    }
}

@Composable
private fun StepRow(idx: Int, m: Maneuver) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .border(0.5.dp, TruckColors.lineSoft)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // An empty 10dp accent square, pushed down 4dp, lines up with the first line of the
        // instruction text.
        Box(
            modifier = Modifier
                .padding(top = 4.dp)
                .size(10.dp)
                .background(TruckColors.accent),
            contentAlignment = Alignment.TopStart,
        ) {}
        Spacer(modifier = Modifier.width(10.dp))
        Column(modifier = Modifier.weight(1f)) {
            // The index is zero-based, so one is added for display; the first maneuver reads "1.".
            Text(
                "${idx + 1}. ${m.instruction}",
                color = TruckColors.text,
                style = MaterialTheme.typography.titleSmall,
            )
            // Distance and time are always shown. A street is added only when the first listed
            // name is present and not blank, so a null list, an empty list or a blank name leaves
            // two parts.
            val parts = buildList {
                add("${fmtMi(m.length)} MI")
                add(fmtDur(m.time))
                val first = m.streetNames?.firstOrNull()
                if (!first.isNullOrBlank()) add(first)
            }
            Text(
                parts.joinToString("  ·  "),
                color = TruckColors.muted,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

// Names the truck preset the route was computed for, styled like a step row.
@Composable
private fun PresetFooter(preset: TruckPreset) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(0.5.dp, TruckColors.lineSoft)
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        Text("ROUTED FOR ${preset.shortName}", color = TruckColors.text, style = MaterialTheme.typography.titleSmall)
        Text(preset.specSummary, color = TruckColors.muted, style = MaterialTheme.typography.labelMedium)
    }
}

// Whole miles from 10 up, one decimal from 1, two decimals below.
private fun fmtMi(mi: Double): String = when {
    // Examples: 12.6 gives "13", 3.14 gives "3.1" and 0.5 gives "0.50".
    mi >= 10 -> mi.roundToInt().toString()
    mi >= 1 -> "%.1f".format(mi)
    else -> "%.2f".format(mi)
}

private fun fmtDur(totalSeconds: Double): String {
    // Fractional seconds are dropped by truncation. Hours show with minutes, and seconds show only
    // below one minute. For example, 3725.9 becomes 3725, which reads "1h 2m"; 125 reads "2m"; 45
    // reads "45s".
    val s = totalSeconds.toInt()
    val h = s / 3600
    val m = (s % 3600) / 60
    val sec = s % 60
    return when {
        h > 0 -> "${h}h ${m}m"
        m > 0 -> "${m}m"
        else -> "${sec}s"
    }
}

/*
 * Draws a horizontally scrolling row of selectable truck presets whose selection is owned by the
 * caller. PresetChips marks each chip active by equality with the given preset and turns a tap
 * into onSelect with that chip's preset, so the highlight moves only when the caller recomposes
 * with the new selection. PresetChip draws one choice and swaps its colours when active.
 */
package com.brinoto.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brinoto.app.data.truck.TruckPreset
import com.brinoto.app.ui.theme.TruckColors

// The quick-preset row and a single preset chip.
// The chip row is built from a horizontal lazy list of presets, and each chip
// shows the truck silhouette with its short name and specification summary.

@Composable
private fun PresetChips(selected: TruckPreset, onSelect: (TruckPreset) -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .background(TruckColors.bg)
            .padding(horizontal = 14.dp, vertical = 12.dp)
    ) {
        Text(
            "QUICK PRESETS — TAP TO LOAD DEFAULTS",
            color = TruckColors.muted,
            style = MaterialTheme.typography.labelSmall,
        )
        Spacer(Modifier.height(8.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Every entry of TruckPreset.ALL becomes a chip, in list order, and any preset equal
            // to selected is drawn active.
            items(TruckPreset.ALL) { p ->
                PresetChip(
                    preset = p,
                    active = p == selected,
                    onClick = { onSelect(p) },
                )
            }
        }
    }
}

@Composable
private fun PresetChip(preset: TruckPreset, active: Boolean, onClick: () -> Unit) {
    // Modifiers apply outside-in, so the fill, border and click area cover the padding, and width
    // sets the content inside it: 84 + 2×8 gives a chip 100dp wide.
    Column(
        Modifier
            .background(if (active) TruckColors.text else TruckColors.bg)
            .border(2.dp, TruckColors.text)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 6.dp)
            .width(84.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The active flag is passed on so the silhouette can follow the same inverted colouring as
        // the labels.
        TruckSilhouette(
            preset.silhouette, active,
            Modifier
                .width(64.dp)
                .height(22.dp),
        )
        Spacer(Modifier.height(6.dp))
        // Label colours invert with the chip fill, so active text uses bg on a text-coloured
        // background and stays readable.
        Text(
            preset.shortName,
            color = if (active) TruckColors.bg else TruckColors.text,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            preset.specSummary,
            color = if (active) TruckColors.bg else TruckColors.muted,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/*
 * Draws a stateless hazmat switch row. The caller owns the Boolean and gets every tap through
 * onChange, so the control only shows value and never flips it itself.
 */
package com.brinoto.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brinoto.app.ui.theme.TruckColors

// Hazmat toggle row: a label pair and an OFF/ON switch.
@Composable
private fun HazmatToggle(
    value: Boolean,
    onChange: (Boolean) -> Unit,
) {
    // Background and divider come before padding, so they span the full row, padding included.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TruckColors.bg)
            // bottom divider
            .bottomBorder(1.dp, TruckColors.lineSoft)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the labels the leftover width, which keeps the switch at its natural
        // size on the right.
        Column(modifier = Modifier.weight(1f)) {
            Text("HAZMAT", color = TruckColors.muted, style = MaterialTheme.typography.labelMedium)
            Text(
                "Restrict to hazmat-approved routes",
                color = TruckColors.ink2,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // The 2dp border frames both segments as one control, and value fills exactly one of them
        // at a time.
        Row(modifier = Modifier.border(2.dp, TruckColors.text)) {
            // clickable comes before padding, so the whole padded box is the tap target; tapping
            // the already selected segment still calls onChange.
            Box(
                modifier = Modifier
                    .background(if (!value) TruckColors.text else TruckColors.bg)
                    .clickable { onChange(false) }
                    .padding(horizontal = 14.dp, vertical = 8.dp),
            ) {
                // The label color swaps with the fill: bg on the filled segment, text on the empty
                // one.
                Text("OFF", color = if (!value) TruckColors.bg else TruckColors.text, style = MaterialTheme.typography.labelMedium)
            }
            Box(
                modifier = Modifier
                    .background(if (value) TruckColors.accent else TruckColors.bg)
                    .clickable { onChange(true) }
                    .padding(horizontal = 14.dp, vertical = 8.dp),
            ) {
                // Unlike OFF, the selected ON segment uses accent as its fill, so the two states
                // differ in color.
                Text("ON", color = if (value) TruckColors.bg else TruckColors.text, style = MaterialTheme.typography.labelMedium)
            }
        }
    }
}

/*
 * Draws a full-width strip of three telemetry readings, each rendered by Cell as a muted label
 * stacked over its value. TelemetryStrip places the cells left to right in argument order, and
 * SpaceBetween puts the first and last at the row edges with equal gaps between all three.
 */
package com.brinoto.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import com.brinoto.app.ui.theme.TruckText

/**
 * Telemetry strip – three label / value cells in a row.
 */
@Composable
fun TelemetryStrip(
    left: TelemetryCell,
    center: TelemetryCell,
    right: TelemetryCell,
) {
    // Background and border come before padding, so they span the whole strip, including the 16 dp
    // and 10 dp insets.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TruckColors.bg)
            .bottomBorder(2.dp, TruckColors.line)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Cell(left)
        Cell(center)
        Cell(right)
    }
}

/**
 * The value's text, color and style each repeat the same placeholder test, so a change to it must
 * be made in all three.
 */
@Composable
private fun Cell(cell: TelemetryCell) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = cell.label,
            color = TruckColors.muted,
            style = MaterialTheme.typography.labelSmall,
        )
        // A blank or dash value is shown as a muted dash placeholder
        Text(
            text = if (cell.value == "—" || cell.value.isBlank()) "—" else cell.value,
            color = when {
                // Tested before accent, so an accented cell with value "  " still shows a muted
                // dash.
                cell.value == "—" || cell.value.isBlank() -> TruckColors.muted
                cell.accent -> TruckColors.accent
                else -> TruckColors.text
            },
            style = if (cell.value == "—" || cell.value.isBlank()) MaterialTheme.typography.titleMedium else TruckText.telemetryVal,
        )
    }
}

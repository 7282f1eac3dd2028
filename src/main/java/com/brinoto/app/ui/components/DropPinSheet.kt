/*
 * Shows a full-width modal dialog for choosing a hazard category. Tapping a tile passes that
 * HazardKind to onPick, while the close glyph or a dismiss request calls onClose. Tiles come from
 * every HazardKind value in declaration order, two per row, each showing the kind's glyph and
 * label. A pick does not close the sheet here; the caller decides whether it stays shown.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.brinoto.app.ui.theme.TruckColors

/** Category sheet for dropping a hazard pin at the current location. */
@Composable
fun DropPinSheet(
    onPick: (HazardKind) -> Unit,
    onClose: () -> Unit,
) {
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 32.dp)
                .background(TruckColors.bg)
                .border(2.dp, TruckColors.line),
        ) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(TruckColors.line)
                    .padding(horizontal = 14.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    "DROP PIN AT CURRENT LOCATION",
                    color = TruckColors.bg,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    "✕",
                    color = TruckColors.accent,
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier
                        .clickable(onClick = onClose)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                )
            }

            Spacer(Modifier.height(4.dp))
            val cats = HazardKind.values().toList()
            // With an odd number of kinds, such as 5, chunked(2) gives rows of 2, 2 and 1.
            for (row in cats.chunked(2)) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(0.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    for (kind in row) {
                        Box(
                            Modifier
                                .weight(1f)
                                .border(0.5.dp, TruckColors.line)
                                .clickable { onPick(kind) }
                                .padding(horizontal = 8.dp, vertical = 18.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text(kind.glyph, color = TruckColors.accent,
                                    style = MaterialTheme.typography.titleLarge)
                                Spacer(Modifier.height(4.dp))
                                Text(kind.label, color = TruckColors.text,
                                    style = MaterialTheme.typography.labelMedium)
                            }
                        }
                    }
                    // A lone last tile would otherwise stretch across the whole row. The weighted
                    // spacer takes the other half, so the tile matches the width of the tiles
                    // above.
                    if (row.size == 1) Spacer(Modifier.weight(1f))
                }
            }
            Text(
                "Local only in v1 — party-sync lands next.",
                color = TruckColors.muted,
                style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(12.dp),
            )
        }
    }
}

/*
 * Draws one labelled row for adjusting a value with minus and plus buttons and a tappable value in
 * the middle. It keeps no state of its own: the caller passes the display string and the three
 * callbacks, so the shown value changes only when the caller recomposes it with a new string. When
 * no onTap is given, the middle box still responds to taps but does nothing.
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
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brinoto.app.ui.theme.TruckColors

// A row with a label and hint on the left and a bordered control with a value
// between decrement and increment buttons on the right.
@Composable
private fun Stepper(
    label: String,
    value: String,
    hint: String,
    onDec: () -> Unit,
    onInc: () -> Unit,
    onTap: () -> Unit = {},
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TruckColors.bg)
            .bottomBorder(1.dp, TruckColors.lineSoft)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The weight makes this column take all the width the control leaves over, which keeps the
        // control at its natural width against the right edge.
        Column(Modifier.weight(1f)) {
            Text(label, color = TruckColors.muted, style = MaterialTheme.typography.labelMedium)
            Text(hint, color = TruckColors.ink2, style = MaterialTheme.typography.labelSmall)
        }
        // The 2dp border wraps all three boxes together as one control.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.border(2.dp, TruckColors.text),
        ) {
            // Clickable comes before padding, so the padding is part of the tap target.
            Box(
                modifier = Modifier
                    .clickable(onClick = onDec)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
            ) {
                Text("−", color = TruckColors.text, style = MaterialTheme.typography.titleLarge)
            }
            // Padding is applied before width, so the text gets 80dp and the box is 100dp wide.
            // The fixed width stops the buttons from shifting as the value's length changes.
            Box(
                modifier = Modifier
                    .background(TruckColors.bg)
                    .clickable(onClick = onTap)
                    .padding(horizontal = 10.dp, vertical = 8.dp)
                    .width(80.dp),
            ) {
                Text(
                    value,
                    modifier = Modifier.fillMaxWidth(),
                    color = TruckColors.text,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            // Same tap-area layout as the decrement box, so both buttons are the same size.
            Box(
                modifier = Modifier
                    .clickable(onClick = onInc)
                    .padding(horizontal = 14.dp, vertical = 8.dp),
            ) {
                Text("+", color = TruckColors.text, style = MaterialTheme.typography.titleLarge)
            }
        }
    }
}

/*
 * Shows a fixed first-run screen whose only action hands control back to the caller through a
 * callback.
 */
package com.brinoto.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.brinoto.app.ui.theme.TruckColors

/** First-run setup screen; [onDone] is invoked when the driver continues. */
@Composable
fun FirstRunScreen(onDone: () -> Unit) {
    // The background is applied before the padding, so the 24dp inset is painted as well, and
    // children stack from the top-left.
    Column(
        Modifier.fillMaxSize().background(TruckColors.bg).padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text("FIRST RUN", color = TruckColors.muted, style = MaterialTheme.typography.labelMedium)
        Text("Configure your truck", color = TruckColors.text, style = MaterialTheme.typography.titleLarge)
        // The button passes onDone straight through, so the caller alone decides what continuing
        // does.
        Button(onClick = onDone) { Text("CONTINUE") }
    }
}

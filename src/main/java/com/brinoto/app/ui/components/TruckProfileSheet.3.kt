/*
 * Shows a full-width modal dialog that edits one whole number, kept as text in remembered state
 * and seeded from initial. Every keystroke is filtered to digits before it is stored. The keyboard
 * Done action and the APPLY button both parse that text and pass the result to onApply. The range
 * appears only as a hint line, and the ×, CANCEL and an outside dismiss all call onClose.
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
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brinoto.app.ui.theme.TruckColors

// Dialog for entering a whole number; only digits are accepted, the value is applied if it parses.
@Composable
private fun NumberEditDialog(
    title: String,
    unit: String,
    initial: Int,
    range: IntRange,
    onClose: () -> Unit,
    onApply: (Int) -> Unit,
) {
    // The text is remembered without a key, so a new initial passed while the dialog stays open
    // does not replace what is in the field.
    val txt = remember { mutableStateOf(initial.toString()) }
    val focus = remember { FocusRequester() }
    // Keyed on Unit, this runs once when the dialog enters composition and moves focus to the
    // field carrying this focus requester, so typing can start at once.
    LaunchedEffect(Unit) { focus.requestFocus() }
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 32.dp)
                .background(TruckColors.bg).border(2.dp, TruckColors.line).padding(16.dp),
        ) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // Weight 1f lets the title take the spare width, which pushes the close mark to
                // the right edge.
                Text(title, color = TruckColors.text, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                Text("×", color = TruckColors.accent, style = MaterialTheme.typography.titleLarge,
                    modifier = Modifier.clickable { onClose() }.padding(horizontal = 8.dp, vertical = 2.dp))
            }
            Spacer(Modifier.height(8.dp))
            Text("Allowed range: ${range.first}–${range.last} $unit", color = TruckColors.muted,
                style = MaterialTheme.typography.labelSmall)
            Spacer(Modifier.height(10.dp))
            OutlinedTextField(
                value = txt.value,
                onValueChange = { v -> txt.value = v.filter { it.isDigit() } },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { txt.value.toIntOrNull()?.let { onApply(it) } }),
                modifier = Modifier.fillMaxWidth().focusRequester(focus),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = TruckColors.text, unfocusedTextColor = TruckColors.text,
                    focusedBorderColor = TruckColors.line, unfocusedBorderColor = TruckColors.line,
                    cursorColor = TruckColors.accent,
                ),
            )
            Spacer(Modifier.height(12.dp))
            // SpaceBetween puts CANCEL at the left edge and APPLY at the right.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Box(modifier = Modifier.background(TruckColors.bg).border(2.dp, TruckColors.line)
                    .clickable { onClose() }.padding(horizontal = 16.dp, vertical = 10.dp)) {
                    Text("CANCEL", color = TruckColors.text, style = MaterialTheme.typography.labelMedium)
                }
                Box(modifier = Modifier.background(TruckColors.accent)
                    .clickable { txt.value.toIntOrNull()?.let { onApply(it) } }
                    .padding(horizontal = 16.dp, vertical = 10.dp)) {
                    Text("APPLY", color = TruckColors.bg, style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}

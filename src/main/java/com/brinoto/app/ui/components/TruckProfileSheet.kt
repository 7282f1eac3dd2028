/*
 * Shows a full-screen editor for a truck preset: a fixed header with the preset's short name and a
 * CLOSE button, then a scrolling list of dimension steppers, a hazmat toggle and a note. The sheet
 * holds no dimension values of its own. Every control hands onSelect and the current preset to a
 * helper function, so the values shown always come from currentPreset. The only local state is
 * which field's number dialog is open, if any.
 */
package com.brinoto.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.brinoto.app.data.truck.TruckPreset
import com.brinoto.app.ui.theme.TruckColors

private const val W_STEP = 500
/**
 * These are inclusive IntRanges, so both ends count as allowed values; for example, 60 and 220
 * both lie in H_LIM.
 */
private val H_LIM = 60..220
private val W_LIM = 10000..200000
private val L_LIM = 10..100
private val WD_LIM = 60..144
private val A_LIM = 2..18

// Full-screen sheet for editing the truck profile: header, dimension steppers,
// hazmat toggle and a dialog for typing a value directly.
@Composable
fun TruckProfileSheet(
    currentPreset: TruckPreset,
    onSelect: (TruckPreset) -> Unit,
    onClose: () -> Unit,
) {
    // Every click lambda below captures this preset as of the last recomposition, so repeated taps
    // act on the newest preset only after the caller passes it back in as currentPreset.
    val p = currentPreset
    // A null value means no dialog is open. Because this is a single value, at most one field can
    // be edited at a time. remember keeps the choice across recompositions.
    val editing = remember { mutableStateOf<EditField?>(null) }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(TruckColors.bg)
            .safeDrawingPadding(),
    ) {
        // SpaceBetween puts the title block on the left and the CLOSE button on the right.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(TruckColors.bg)
                .bottomBorder(2.dp, TruckColors.line)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text("TRUCK PROFILE", color = TruckColors.muted, style = MaterialTheme.typography.labelSmall)
                Text(p.shortName, color = TruckColors.text, style = MaterialTheme.typography.titleLarge)
            }
            // clickable comes before padding, so the whole padded box responds to a tap, not just
            // the text.
            Box(
                modifier = Modifier
                    .background(TruckColors.text)
                    .clickable(onClick = onClose)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
            ) {
                Text("CLOSE", color = TruckColors.bg, style = MaterialTheme.typography.labelMedium)
            }
        }

        // Only this inner column scrolls, so the header stays fixed while the steppers scroll on
        // short screens.
        Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
            PresetChips(p, onSelect)
            // Each Stepper takes decrement, increment and tap lambdas in that order. The tap
            // lambda only sets editing, and that opens the dialog further down.
            Stepper("HEIGHT", p.heightLabel, "Total clearance from ground · tap to type inches",
                { decrementHeight(onSelect, p) }, { incrementHeight(onSelect, p) },
                { editing.value = EditField.Height })
            Stepper("WEIGHT (GVW)", p.weightLabel, "Gross vehicle weight · tap to type lb",
                { decrementWeight(onSelect, p) }, { incrementWeight(onSelect, p) },
                { editing.value = EditField.Weight })
            Stepper("LENGTH", p.lengthLabel, "Tractor + trailer combined · tap to type ft",
                { decrementLength(onSelect, p) }, { incrementLength(onSelect, p) },
                { editing.value = EditField.Length })
            Stepper("WIDTH", p.widthLabel, "Tap to type inches · 102\" is federal max",
                { decrementWidth(onSelect, p) }, { incrementWidth(onSelect, p) },
                { editing.value = EditField.Width })
            Stepper("AXLES", p.axles.toString(), "Includes tractor + trailer · tap to type",
                { decrementAxles(onSelect, p) }, { incrementAxles(onSelect, p) },
                { editing.value = EditField.Axles })
            // The toggle's new boolean is passed through as it to setHazmat together with the
            // current preset.
            HazmatToggle(p.hazmat) { setHazmat(onSelect, p, it) }
            Spacer(Modifier.height(20.dp))
            Text(
                "Changes apply to the next route fetch — values persist via DataStore.",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = TruckColors.muted,
                style = MaterialTheme.typography.labelSmall,
            )
            Spacer(Modifier.height(20.dp))
        }
    }

    // The dialog appears whenever editing is non-null. Its starting value comes from field.read(p)
    // and its bounds from field.range. Dismissing clears editing here, while confirming passes the
    // field, preset, editing state and entered value to applyNumberEdit.
    editing.value?.let { field ->
        NumberEditDialog(
            field.title,
            field.unit,
            field.read(p),
            field.range,
            { editing.value = null },
            { applyNumberEdit(onSelect, field, p, editing, it) },
        )
    }
}

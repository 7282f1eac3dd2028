/*
 * Shows a full-screen editor for a truck preset: a fixed header with the preset's short name and a
 * CLOSE button, then a scrolling list of dimension steppers, a hazmat toggle and a note. The sheet
 * holds no dimension values of its own. Every control hands onSelect and the current preset to a
 * helper function, so the values shown always come from currentPreset. The only local state is
 * which field's number dialog is open, if any.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.brinoto.app.data.truck.TruckPreset
import com.brinoto.app.ui.theme.TruckColors

private const val W_STEP = 500
/**
 * These are inclusive IntRanges, so both ends count as allowed values; for example, 60 and 220
 * both lie in H_LIM.
 */
internal val H_LIM = 60..220
internal val W_LIM = 10000..200000
internal val L_LIM = 10..100
internal val WD_LIM = 60..144
internal val A_LIM = 2..18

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

// Each helper hands onSelect a copy of p with one value moved by a step and clamped to its range;
// the sheet shows it once the caller passes the new preset back in as currentPreset.
private fun decrementHeight(onSelect: (TruckPreset) -> Unit, p: TruckPreset) =
    onSelect(p.copy(heightIn = (p.heightIn - 1).coerceIn(H_LIM)))
private fun incrementHeight(onSelect: (TruckPreset) -> Unit, p: TruckPreset) =
    onSelect(p.copy(heightIn = (p.heightIn + 1).coerceIn(H_LIM)))
private fun decrementWeight(onSelect: (TruckPreset) -> Unit, p: TruckPreset) =
    onSelect(p.copy(weightLb = (p.weightLb - W_STEP).coerceIn(W_LIM)))
private fun incrementWeight(onSelect: (TruckPreset) -> Unit, p: TruckPreset) =
    onSelect(p.copy(weightLb = (p.weightLb + W_STEP).coerceIn(W_LIM)))
private fun decrementLength(onSelect: (TruckPreset) -> Unit, p: TruckPreset) =
    onSelect(p.copy(lengthFt = (p.lengthFt - 1).coerceIn(L_LIM)))
private fun incrementLength(onSelect: (TruckPreset) -> Unit, p: TruckPreset) =
    onSelect(p.copy(lengthFt = (p.lengthFt + 1).coerceIn(L_LIM)))
private fun decrementWidth(onSelect: (TruckPreset) -> Unit, p: TruckPreset) =
    onSelect(p.copy(widthIn = (p.widthIn - 1).coerceIn(WD_LIM)))
private fun incrementWidth(onSelect: (TruckPreset) -> Unit, p: TruckPreset) =
    onSelect(p.copy(widthIn = (p.widthIn + 1).coerceIn(WD_LIM)))
private fun decrementAxles(onSelect: (TruckPreset) -> Unit, p: TruckPreset) =
    onSelect(p.copy(axles = (p.axles - 1).coerceIn(A_LIM)))
private fun incrementAxles(onSelect: (TruckPreset) -> Unit, p: TruckPreset) =
    onSelect(p.copy(axles = (p.axles + 1).coerceIn(A_LIM)))
private fun setHazmat(onSelect: (TruckPreset) -> Unit, p: TruckPreset, on: Boolean) =
    onSelect(p.copy(hazmat = on))

// Hands onSelect the preset with the typed value clamped by field.apply, then closes the dialog by
// clearing editing.
private fun applyNumberEdit(
    onSelect: (TruckPreset) -> Unit,
    field: EditField,
    p: TruckPreset,
    editing: MutableState<EditField?>,
    n: Int,
) {
    onSelect(field.apply(p, n))
    editing.value = null
}

/*
 * Builds an editor for a TruckPreset that never changes the preset itself: every step, switch or
 * confirmed entry makes a copy and passes it to onSelect. The caller owns the preset and must pass
 * the new one back as p before the sheet shows the change. Tapping a value sets the local editing
 * state to an ExactField, which opens ExactValueField seeded from the preset. On OK, that ExactField
 * clamps and applies the typed number, then editing goes back to null so the field closes.
 */
/**
 * Both values are immutable, so a caller changes them by copying the state.
 */
data class TruckProfileSheetState(
    val profileVisible: Boolean = false,
    val savePresetName: String = "",
)

/** Which numeric field is in "type the exact value" mode. */
internal enum class ExactField {
    HEIGHT,
    WEIGHTLB,
    LENGTH,
    WIDTH,
    AXLES;

    /** Seed text shown in the inline numeric field when entering edit mode. */
    fun seedText(p: TruckPreset): String = when (this) {
        HEIGHT -> p.heightIn.toString()
        // Integer division drops the remainder: 40,500 lb seeds as "40", so confirming the
        // unchanged text stores 40,000.
        WEIGHTLB -> (p.weightLb / 1000).toString() // display in kilo-lbs
        LENGTH -> p.lengthFt.toString()
        WIDTH -> p.widthIn.toString()
        AXLES -> p.axles.toString()
    }

    /** Clamp the typed value to this field's allowed range (gross lb is
     *  typed in kilo-lbs and stored as whole lbs, so ×1000). */
    fun clamp(n: Int): Int = when (this) {
        HEIGHT -> n.coerceIn(H_LIM)
        // Typing 45 gives 45,000 lb; typing 5 gives 5,000, which is raised to 10,000.
        WEIGHTLB -> (n * 1000).coerceIn(W_LIM)
        LENGTH -> n.coerceIn(L_LIM)
        WIDTH -> n.coerceIn(WD_LIM)
        AXLES -> n.coerceIn(A_LIM)
    }

    /** Apply the clamped typed value to the preset (AXLES clears dualRear
     *  below 5 axles). */
    fun apply(p: TruckPreset, n: Int): TruckPreset {
        val v = clamp(n)
        return when (this) {
            HEIGHT -> p.copy(heightIn = v)
            WEIGHTLB -> p.copy(weightLb = v)
            LENGTH -> p.copy(lengthFt = v)
            WIDTH -> p.copy(widthIn = v)
            // Setting 4 axles turns dualRear off; 6 axles keeps whatever dualRear was.
            AXLES -> p.copy(axles = v, dualRear = if (v < 5) false else p.dualRear)
        }
    }
}

/**
 * Sheet for editing the active TruckPreset: ±-step each dimension within its
 * range, or tap a value to type it exactly.
 */
@Composable
fun TruckProfileSheet(p: TruckPreset, onSelect: (TruckPreset) -> Unit) {
    // Null means no exact-entry field is shown; the value is remembered across recompositions of
    // this sheet.
    var editing by remember { mutableStateOf<ExactField?>(null) }

    Column {
        Column {
            StepRow(
                value = p.heightIn.toString(),
                onEdit = { editing = ExactField.HEIGHT },
                onMinus = { onSelect(p.copy(heightIn = (p.heightIn - 1).coerceIn(H_LIM))) },
                onPlus = { onSelect(p.copy(heightIn = (p.heightIn + 1).coerceIn(H_LIM))) },
            )
            // Gross weight steps by 500 lb.
            StepRow(
                value = p.weightLb.toString(),
                onEdit = { editing = ExactField.WEIGHTLB },
                onMinus = { onSelect(p.copy(weightLb = (p.weightLb - W_STEP).coerceIn(W_LIM))) },
                onPlus = { onSelect(p.copy(weightLb = (p.weightLb + W_STEP).coerceIn(W_LIM))) },
            )
            StepRow(
                value = p.lengthFt.toString(),
                onEdit = { editing = ExactField.LENGTH },
                onMinus = { onSelect(p.copy(lengthFt = (p.lengthFt - 1).coerceIn(L_LIM))) },
                onPlus = { onSelect(p.copy(lengthFt = (p.lengthFt + 1).coerceIn(L_LIM))) },
            )
            StepRow(
                value = p.widthIn.toString(),
                onEdit = { editing = ExactField.WIDTH },
                onMinus = { onSelect(p.copy(widthIn = (p.widthIn - 1).coerceIn(WD_LIM))) },
                onPlus = { onSelect(p.copy(widthIn = (p.widthIn + 1).coerceIn(WD_LIM))) },
            )
            // The ± steps change only axles and leave dualRear as it is, unlike ExactField.apply.
            StepRow(
                value = p.axles.toString(),
                onEdit = { editing = ExactField.AXLES },
                onMinus = { onSelect(p.copy(axles = (p.axles - 1).coerceIn(A_LIM))) },
                onPlus = { onSelect(p.copy(axles = (p.axles + 1).coerceIn(A_LIM))) },
            )
            // Writes dualRear directly, whatever the axle count.
            Switch(
                checked = p.dualRear,
                onCheckedChange = { onSelect(p.copy(dualRear = it)) },
            )
        }
    }

    // editing is a delegated property, so it cannot be smart-cast; a local val holds one non-null
    // value for the lambda below.
    val field = editing
    if (field != null) {
        // The lambda uses the p from this composition, so copy keeps every field except the one
        // being edited.
        ExactValueField(field.seedText(p)) { n ->
            onSelect(field.apply(p, n))
            editing = null
        }
    }
}

@Composable
private fun StepRow(value: String, onEdit: () -> Unit, onMinus: () -> Unit, onPlus: () -> Unit) {
    // The value text is only displayed; tapping it calls onEdit rather than editing in place.
    Row(verticalAlignment = Alignment.CenterVertically) {
        TextButton(onClick = onMinus) { Text("-") }
        Text(value, Modifier.clickable(onClick = onEdit))
        TextButton(onClick = onPlus) { Text("+") }
    }
}

/** Inline numeric entry; confirms only when the text parses as a whole number. */
@Composable
private fun ExactValueField(seed: String, onConfirm: (Int) -> Unit) {
    // Keyed on seed, so a different field or a changed preset resets the text; with an unchanged
    // seed, the typed text survives recomposition.
    var text by remember(seed) { mutableStateOf(seed) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(value = text, onValueChange = { text = it }, singleLine = true)
        // Blank or non-numeric text does nothing and leaves the field open; trim lets " 12 " parse
        // as 12.
        TextButton(onClick = { text.trim().toIntOrNull()?.let(onConfirm) }) { Text("OK") }
    }
}

/**
 * A preset counts as custom exactly when it has no builtInId.
 */
private val TruckPreset.isCustom get() = builtInId == null
/**
 * Uses the built-in id's enum name, or "CUSTOM" when there is none.
 */
private fun TruckPreset.idKey() = builtInId?.name ?: "CUSTOM"

/** Best-effort slug for the user's typed preset name (A-Z, 0-9, _). */
internal fun customIdFromName(name: String): String =
    name.uppercase().replace(Regex("[^A-Z0-9_]+"), "_").trim('_')
        .ifBlank { "CUSTOM" }


private val SHADOW = Color(0xFF000000)

private val OFFROAD = Color(0xFF3B2E1F)

/*
 * Shows a full-width modal dialog that edits one whole number, kept as text in remembered state
 * and seeded from initial. Every keystroke is filtered to digits before it is stored. The keyboard
 * Done action and the APPLY button both parse that text and pass the result to onApply. The range
 * appears only as a hint line, and the ×, CANCEL and an outside dismiss all call onClose.
 */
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

/*
 * Draws a horizontally scrolling row of selectable truck presets whose selection is owned by the
 * caller. PresetChips marks each chip active by equality with the given preset and turns a tap
 * into onSelect with that chip's preset, so the highlight moves only when the caller recomposes
 * with the new selection. PresetChip draws one choice and swaps its colours when active.
 */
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

/*
 * Draws one labelled row for adjusting a value with minus and plus buttons and a tappable value in
 * the middle. It keeps no state of its own: the caller passes the display string and the three
 * callbacks, so the shown value changes only when the caller recomposes it with a new string. When
 * no onTap is given, the middle box still responds to taps but does nothing.
 */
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

/*
 * Draws a stateless hazmat switch row. The caller owns the Boolean and gets every tap through
 * onChange, so the control only shows value and never flips it itself.
 */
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

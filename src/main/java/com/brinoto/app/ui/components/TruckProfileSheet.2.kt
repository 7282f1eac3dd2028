/*
 * Builds an editor for a TruckPreset that never changes the preset itself: every step, switch or
 * confirmed entry makes a copy and passes it to onSelect. The caller owns the preset and must pass
 * the new one back as p before the sheet shows the change. Tapping a value sets the local editing
 * state to an EditField, which opens ExactValueField seeded from the preset. On OK, that EditField
 * clamps and applies the typed number, then editing goes back to null so the field closes.
 */
package com.brinoto.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.brinoto.app.data.truck.TruckPreset

// Allowed ranges per edited field (height 60–220 in, gross 10k–200k lb,
// length 10–100 ft, width 60–144 in, axles 2–18). Both the ± steps and the
// exact-entry field clamp to these.
private val H_LIM = 60..220
/**
 * Whole pounds; the exact-entry path multiplies kilo-lbs by 1000 before coercing into this range.
 */
private val W_LIM = 10_000..200_000
private val L_LIM = 10..100
private val WD_LIM = 60..144
private val A_LIM = 2..18

/**
 * Both values are immutable, so a caller changes them by copying the state.
 */
data class TruckProfileSheetState(
    val profileVisible: Boolean = false,
    val savePresetName: String = "",
)

/** Which numeric field is in "type the exact value" mode. */
internal enum class EditField {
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
    var editing by remember { mutableStateOf<EditField?>(null) }

    Column {
        Column {
            StepRow(
                value = p.heightIn.toString(),
                onEdit = { editing = EditField.HEIGHT },
                onMinus = { onSelect(p.copy(heightIn = (p.heightIn - 1).coerceIn(H_LIM))) },
                onPlus = { onSelect(p.copy(heightIn = (p.heightIn + 1).coerceIn(H_LIM))) },
            )
            // Gross weight steps by 500 lb.
            StepRow(
                value = p.weightLb.toString(),
                onEdit = { editing = EditField.WEIGHTLB },
                onMinus = { onSelect(p.copy(weightLb = (p.weightLb - 500).coerceIn(W_LIM))) },
                onPlus = { onSelect(p.copy(weightLb = (p.weightLb + 500).coerceIn(W_LIM))) },
            )
            StepRow(
                value = p.lengthFt.toString(),
                onEdit = { editing = EditField.LENGTH },
                onMinus = { onSelect(p.copy(lengthFt = (p.lengthFt - 1).coerceIn(L_LIM))) },
                onPlus = { onSelect(p.copy(lengthFt = (p.lengthFt + 1).coerceIn(L_LIM))) },
            )
            StepRow(
                value = p.widthIn.toString(),
                onEdit = { editing = EditField.WIDTH },
                onMinus = { onSelect(p.copy(widthIn = (p.widthIn - 1).coerceIn(WD_LIM))) },
                onPlus = { onSelect(p.copy(widthIn = (p.widthIn + 1).coerceIn(WD_LIM))) },
            )
            // The ± steps change only axles and leave dualRear as it is, unlike EditField.apply.
            StepRow(
                value = p.axles.toString(),
                onEdit = { editing = EditField.AXLES },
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

/*
 * Links each editable truck spec field to its display title, unit and allowed IntRange, and reads
 * or writes the matching TruckPreset property. read returns the stored value as it is. apply
 * clamps the value into the range first and then copies the preset.
 */
package com.brinoto.app.ui.components

import com.brinoto.app.data.truck.TruckPreset

/** Which truck spec field the editor is adjusting. */
internal enum class EditField(val title: String, val unit: String, val range: IntRange) {
    Height("HEIGHT", "inches", H_LIM),
    Weight("WEIGHT", "lb GVW", W_LIM),
    Length("LENGTH", "feet", L_LIM),
    Width("WIDTH", "inches", WD_LIM),
    Axles("AXLES", "count", A_LIM);

    fun read(p: TruckPreset): Int = when (this) {
        Height -> p.heightIn
        Weight -> p.weightLb
        Length -> p.lengthFt
        Width -> p.widthIn
        Axles -> p.axles
    }

    fun apply(p: TruckPreset, n: Int): TruckPreset {
        // For example, a range of 0..200 with n = 250 gives 200, while an empty range makes
        // coerceIn throw IllegalArgumentException.
        val v = n.coerceIn(range)
        return when (this) {
            Height -> p.copy(heightIn = v)
            Weight -> p.copy(weightLb = v)
            Length -> p.copy(lengthFt = v)
            Width -> p.copy(widthIn = v)
            Axles -> p.copy(axles = v)
        }
    }
}

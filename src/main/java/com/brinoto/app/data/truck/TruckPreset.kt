package com.brinoto.app.data.truck

import com.brinoto.app.data.valhalla.TruckCosting
import kotlinx.serialization.Serializable

@Serializable
data class TruckPreset(
    val id: String,
    val shortName: String,
    val heightIn: Int,
    val weightLb: Int,
    val lengthFt: Int,
    val widthIn: Int,
    val axles: Int,
    val hazmat: Boolean,
    /** Silhouette id, e.g. van | box-small | box-large | straight | semi | heavy. */
    val silhouette: String = "box-small",
    /** Which built-in preset this is; its enum name is the id key. Null means a custom preset. */
    val builtInId: BuiltIn? = null,
    /** Dual rear wheels. */
    val dualRear: Boolean = false,
) {
    /** Ids of the built-in presets. */
    enum class BuiltIn { CARGO_VAN, BOX_16, BOX_26, STRAIGHT, SEMI_DAY, SEMI_SLEEPER, TANKER, HEAVY_HAUL }

    /** Height and weight summary, e.g. "13'6\" · 33,000 lb". */
    val specSummary: String
        get() {
            // Integer division splits inches into feet and leftover inches, so 162 gives 13 and 6,
            // shown as 13'6".
            val ft = heightIn / 12
            val inch = heightIn % 12
            // "%,d" groups digits with the default locale's separator, so 33000 may show as 33,000
            // or 33.000.
            return "${ft}'${inch}\" · ${"%,d".format(weightLb)} lb"
        }
    val heightLabel: String get() = "${heightIn / 12}'${heightIn % 12}\""
    val weightLabel: String get() = "${"%,d".format(weightLb)} lb"
    val lengthLabel: String get() = "$lengthFt ft"
    val widthLabel: String get() = "$widthIn in"

    companion object {
        /**
         * Arguments in order are id, name, height in inches, weight in pounds, length in feet,
         * width in inches, axles, hazmat, silhouette and built-in id.
         */
        val CargoVan = TruckPreset("cargo_van", "CARGO VAN", 100, 10_000, 17, 80, 2, false, "van", BuiltIn.CARGO_VAN)
        val BoxTruck16 = TruckPreset("box_16", "BOX 16'", 132, 16_000, 22, 96, 2, false, "box-small", BuiltIn.BOX_16)
        val BoxTruck26 = TruckPreset("box_26", "BOX 26'", 162, 26_000, 28, 102, 2, false, "box-large", BuiltIn.BOX_26)
        val StraightTruck = TruckPreset("straight", "STRAIGHT", 162, 33_000, 33, 102, 3, false, "straight", BuiltIn.STRAIGHT)
        val SemiDay = TruckPreset("semi_day", "DAY CAB", 162, 80_000, 53, 102, 5, false, "semi", BuiltIn.SEMI_DAY)
        val SemiSleeper = TruckPreset("semi_sleeper", "SLEEPER", 162, 80_000, 65, 102, 5, false, "semi", BuiltIn.SEMI_SLEEPER)
        /**
         * This is the only preset with hazmat set.
         */
        val TankerHazmat = TruckPreset("tanker", "TANKER", 162, 80_000, 50, 102, 5, true, "semi", BuiltIn.TANKER)
        val HeavyHaul = TruckPreset("heavy_haul", "HEAVY HAUL", 168, 120_000, 75, 144, 7, false, "heavy", BuiltIn.HEAVY_HAUL)

        /** All presets, in display order. */
        val ALL = listOf(
            CargoVan, BoxTruck16, BoxTruck26, StraightTruck,
            SemiDay, SemiSleeper, TankerHazmat, HeavyHaul
        )
    }
}

/** Convert this preset into a Valhalla truck costing block. */
fun TruckPreset.toCosting(
    useHighways: Double = 1.0,
    useTolls: Double = 0.5
) = TruckCosting(
    height = heightIn * INCH_TO_M,         // m
    width = widthIn * INCH_TO_M,           // m
    length = lengthFt * FT_TO_M,           // m
    weight = weightLb * LB_TO_T,           // tonnes
    axleCount = axles,
    hazmat = hazmat,
    useHighways = useHighways,
    useTolls = useTolls
)

private const val FT_TO_M = 0.3048
/**
 * For example, 162 in becomes 4.1148 m.
 */
private const val INCH_TO_M = 0.0254
/**
 * Converts pounds to metric tonnes, so 80,000 lb becomes about 36.29 t.
 */
private const val LB_TO_T = 0.000453592

@file:JvmName("TruckPresetKt")

package com.brinoto.app.data.truck

import com.brinoto.app.data.valhalla.TruckCosting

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

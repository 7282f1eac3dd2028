/*
 * Lists the hazard kinds, and each kind pairs an uppercase display label with a short glyph string
 * for display.
 */
package com.brinoto.app.ui.components

enum class HazardKind(val label: String, val glyph: String) {
    Police("POLICE", "👮"),
    Crash("CRASH", "✕"),
    Construction("CONSTRUCTION", "▲"),
    LowBridge("LOW BRIDGE", "⛔"),
    WeighOpen("WEIGH OPEN", "⚖"),
    Hazard("HAZARD", "!"),
    Backup("BACKUP", "≡"),
    ParkingFull("PARKING FULL", "P"),
}

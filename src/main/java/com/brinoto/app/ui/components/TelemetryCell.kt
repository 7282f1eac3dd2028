package com.brinoto.app.ui.components

/**
 * One label / value pair of the TelemetryStrip; a blank or "—" value shows as a muted dash.
 */
data class TelemetryCell(val label: String, val value: String, val accent: Boolean = false)

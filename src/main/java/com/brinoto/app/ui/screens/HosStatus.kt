/*
 * Each status carries a display label; ON_DUTY and OFF_DUTY show spaces instead of underscores.
 */
package com.brinoto.app.ui.screens

internal enum class HosStatus(val label: String) {
    DRIVING("DRIVING"), ON_DUTY("ON DUTY"), SLEEPER("SLEEPER"), OFF_DUTY("OFF DUTY"),
}

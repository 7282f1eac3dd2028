package com.brinoto.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.brinoto.app.ui.theme.TruckColors

// Top-level screen: shows the header, the tab row and the pane for the tab currently selected.
@Composable
fun DriverToolsScreen(onBack: () -> Unit) {
    // Held with remember, so the selection resets to HOS whenever this screen re-enters
    // composition.
    var tab by remember { mutableStateOf(DtTab.HOS) }
    Column(
        Modifier.fillMaxSize().background(TruckColors.bg).safeDrawingPadding()
    ) {
        DtHeader(onBack)
        DtTabs(tab) { tab = it }
        Box(Modifier.fillMaxSize()) {
            // Only the selected pane is composed, so switching tabs drops the previous pane's
            // remembered state.
            when (tab) {
                DtTab.HOS -> HosPane()
                DtTab.IFTA -> IftaPane()
                DtTab.FUEL -> FuelPane()
                DtTab.PRETRIP -> PreTripPane()
            }
        }
    }
}

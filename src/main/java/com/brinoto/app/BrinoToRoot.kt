package com.brinoto.app

import androidx.compose.runtime.Composable

import com.brinoto.app.nav.BrinoToGraph
import com.brinoto.app.ui.components.NightModeOverlay
import com.brinoto.app.ui.theme.BrinoToTheme

/** App root: the theme, with the night-mode scrim over every screen of the graph. */
@Composable
fun BrinoToRoot() {
    BrinoToTheme { NightModeOverlay { BrinoToGraph() } }
}

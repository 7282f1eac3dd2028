package com.brinoto.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.brinoto.app.data.settings.AppSettings

/**
 * When AppSettings.nightMode is on, dim the whole screen with a 55% black
 * scrim drawn above the content.
 * Wrap the screen content with this.
 */
@Composable
fun NightModeOverlay(content: @Composable () -> Unit) {
    // Collection pauses while the lifecycle is below STARTED and resumes with the current value
    // when the screen returns.
    val night by AppSettings.nightMode.collectAsStateWithLifecycle()
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        content()
        // Drawn after content, so it sits on top. It has no input handlers, so touches still reach
        // the content.
        if (night) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.55f))
            )
        }
    }
}

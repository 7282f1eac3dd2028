/*
 * Wraps app content in a Material 3 theme built from the TruckColors palette and TruckTypography.
 * Every color slot maps to a palette entry, and the same light scheme is used whatever the system
 * dark-mode setting is.
 */
package com.brinoto.app.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Error reuses the accent color, so error styling looks the same as primary emphasis.
 */
private val TruckColorScheme = lightColorScheme(
    primary            = TruckColors.accent,
    onPrimary          = TruckColors.bg,
    secondary          = TruckColors.text,
    onSecondary        = TruckColors.bg,
    background         = TruckColors.bg,
    onBackground       = TruckColors.text,
    surface            = TruckColors.bg,
    onSurface          = TruckColors.text,
    surfaceVariant     = TruckColors.bg,
    onSurfaceVariant   = TruckColors.muted,
    error              = TruckColors.accent,
    onError            = TruckColors.bg,
    outline            = TruckColors.line,
)

@Composable
fun BrinoToTheme(
    darkTheme: Boolean = isSystemInDarkTheme(), // ignored: the scheme is always light
    content: @Composable () -> Unit,
) {
    // No shapes are passed, so MaterialTheme's default shapes apply.
    MaterialTheme(
        colorScheme = TruckColorScheme,
        typography  = TruckTypography,
        content     = content,
    )
}

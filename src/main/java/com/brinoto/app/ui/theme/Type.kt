/*
 * Builds the Inter and IBM Plex Mono font families from bundled font resources and maps them into
 * the Material 3 Typography that BrinoToTheme installs. Inter fills the display, title and body
 * slots, while bold Plex Mono with wide letter-spacing fills every label slot. Headline slots left
 * unset fall back to Material's default font family rather than Inter. TruckText draws on the same
 * two families for styles outside the Material slots.
 */
package com.brinoto.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.brinoto.app.R

/**
 * Only weights 400, 600, 800 and 900 are bundled, so a style asking for another weight, such as
 * W700 in TruckText.telemetryVal, is resolved by Compose's font matching to one of these faces.
 */
val interFamily = FontFamily(
    Font(R.font.inter_regular,    FontWeight.W400),
    Font(R.font.inter_semibold,   FontWeight.W600),
    Font(R.font.inter_extrabold,  FontWeight.W800),
    Font(R.font.inter_black,      FontWeight.W900),
)

/**
 * W400 and W500 are bundled, but every label style here and in TruckText asks for W700.
 */
val plexMonoFamily = FontFamily(
    Font(R.font.ibm_plex_mono_regular, FontWeight.W400),
    Font(R.font.ibm_plex_mono_medium,  FontWeight.W500),
    Font(R.font.ibm_plex_mono_bold,    FontWeight.W700),
)

// Type scale mapped onto Material 3 slots; headline slots keep their defaults.
val TruckTypography = Typography(
    displayLarge   = TextStyle(fontFamily = interFamily,    fontWeight = FontWeight.W900, fontSize = 32.sp, letterSpacing = (-1).sp),
    displayMedium  = TextStyle(fontFamily = interFamily,    fontWeight = FontWeight.W900, fontSize = 22.sp, letterSpacing = (-1).sp),
    displaySmall   = TextStyle(fontFamily = interFamily,    fontWeight = FontWeight.W800, fontSize = 18.sp, letterSpacing = (-0.5).sp),
    titleLarge     = TextStyle(fontFamily = interFamily,    fontWeight = FontWeight.W800, fontSize = 18.sp, letterSpacing = (-0.3).sp),
    titleMedium    = TextStyle(fontFamily = interFamily,    fontWeight = FontWeight.W800, fontSize = 16.sp, letterSpacing = (-0.3).sp),
    titleSmall     = TextStyle(fontFamily = interFamily,    fontWeight = FontWeight.W800, fontSize = 13.sp),
    bodyLarge      = TextStyle(fontFamily = interFamily,    fontWeight = FontWeight.W400, fontSize = 14.sp),
    bodyMedium     = TextStyle(fontFamily = interFamily,    fontWeight = FontWeight.W400, fontSize = 13.sp),
    bodySmall      = TextStyle(fontFamily = interFamily,    fontWeight = FontWeight.W400, fontSize = 11.sp),
    labelLarge     = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 11.sp, letterSpacing = 1.5.sp),
    labelMedium    = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 9.sp,  letterSpacing = 1.5.sp),
    labelSmall     = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 8.sp,  letterSpacing = 1.5.sp),
)

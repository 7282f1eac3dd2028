package com.brinoto.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.brinoto.app.ui.theme.TruckColors
import com.brinoto.app.ui.theme.interFamily
import com.brinoto.app.ui.theme.plexMonoFamily

/**
 * Shows a small muted label stacked above a large value, both centred horizontally. When accent is
 * true the value uses the accent colour, otherwise the normal text colour.
 */
@Composable
private fun FuelStat(label: String, value: String, accent: Boolean) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Text(
            label,
            style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.Bold, fontSize = 8.sp, letterSpacing = 1.5.sp),
            color = TruckColors.muted
        )
        // Negative letter spacing tightens the large 22sp value.
        Text(
            value,
            style = TextStyle(fontFamily = interFamily, fontWeight = FontWeight.Black, fontSize = 22.sp, letterSpacing = (-0.5).sp),
            color = if (accent) TruckColors.accent else TruckColors.text
        )
    }
}

package com.brinoto.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinoto.app.ui.components.bottomBorder
import com.brinoto.app.ui.theme.TruckColors
import com.brinoto.app.ui.theme.interFamily
import com.brinoto.app.ui.theme.plexMonoFamily

@Composable
private fun DtHeader(onBack: () -> Unit) {
    // Background and bottomBorder are applied before padding, so the fill and the 2dp line span
    // the full row edge rather than the inset content.
    Row(
        Modifier
            .fillMaxWidth()
            .background(TruckColors.bg)
            .bottomBorder(2.dp, TruckColors.line)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Column {
            Text(
                "DRIVER TOOLS",
                color = TruckColors.muted,
                style = TextStyle(
                    fontFamily = plexMonoFamily,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.W700,
                    letterSpacing = 1.5.sp,
                ),
            )
            Text(
                "HOS · IFTA · FUEL · PRE-TRIP",
                color = TruckColors.text,
                style = TextStyle(
                    fontFamily = interFamily,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.W800,
                ),
            )
        }
        // Modifier order sets the tap target: clickable comes before padding, so the whole padded
        // box responds to taps and calls onBack, not just the text.
        Box(
            Modifier
                .background(TruckColors.text)
                .clickable(onClick = onBack)
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            // Text uses the screen background color on a text-colored box, giving an inverted
            // button.
            Text(
                "CLOSE", color = TruckColors.bg,
                style = TextStyle(
                    fontFamily = plexMonoFamily, fontSize = 10.sp, fontWeight = FontWeight.W800,
                    letterSpacing = 1.5.sp,
                ),
            )
        }
    }
}

package com.brinoto.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinoto.app.ui.components.bottomBorder
import com.brinoto.app.ui.theme.TruckColors
import com.brinoto.app.ui.theme.interFamily
import com.brinoto.app.ui.theme.plexMonoFamily

// One remaining-time tile of the HOS pane; turns red-tinted with an accent value when warn is set.
@Composable
private fun HosClock(label: String, value: String, warn: Boolean, modifier: Modifier) {
    // Order matters: background and bottomBorder come before padding, so the tint and the border
    // cover the whole tile rather than only the padded text area. The caller's modifier goes
    // first, so its sizing wraps all of this.
    Column(
        modifier
            .background(if (warn) Color(0xFFFFEDED) else TruckColors.bg)
            .bottomBorder(2.dp, TruckColors.line)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 8.sp, letterSpacing = 1.5.sp), color = TruckColors.muted)
        // Only the value takes the accent colour on warn; the label and caption stay muted either
        // way.
        Text(value, style = TextStyle(fontFamily = interFamily, fontWeight = FontWeight.W900, fontSize = 26.sp, letterSpacing = (-1).sp), color = if (warn) TruckColors.accent else TruckColors.text)
        Text("REMAINING", style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 7.sp, letterSpacing = 1.5.sp), color = TruckColors.muted)
    }
}

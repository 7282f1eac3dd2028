package com.brinoto.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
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

// One row of the hours-of-service log, with its time, status, description and duration.
@Composable
private fun HosLogRow(time: String, stat: String, what: String, dur: String) {
    Row(
        Modifier.fillMaxWidth().bottomBorder(1.dp, TruckColors.lineSoft)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed width and a monospace font keep times aligned in one column across rows.
        Text(time, Modifier.width(54.dp), color = TruckColors.text,
            style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 11.sp,
                letterSpacing = 0.5.sp))
        // Background is applied before padding so the fill covers the padded area, making an
        // inverted badge: the status is drawn in the background colour on a text-coloured box.
        Box(Modifier.background(TruckColors.text).padding(horizontal = 6.dp, vertical = 2.dp)) {
            Text(stat, color = TruckColors.bg,
                style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W800, fontSize = 8.sp,
                    letterSpacing = 1.sp))
        }
        Spacer(Modifier.width(8.dp))
        // The weight takes all width left after the fixed-width time, the badge and the duration,
        // so the duration stays at the right edge.
        Text(what, Modifier.weight(1f), color = TruckColors.text,
            style = TextStyle(fontFamily = interFamily, fontWeight = FontWeight.W700, fontSize = 12.sp))
        Text(dur, color = TruckColors.muted,
            style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 10.sp))
    }
}

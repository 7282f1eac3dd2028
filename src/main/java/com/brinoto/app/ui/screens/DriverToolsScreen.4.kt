package com.brinoto.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinoto.app.ui.components.bottomBorder
import com.brinoto.app.ui.components.rightBorder
import com.brinoto.app.ui.theme.TruckColors
import com.brinoto.app.ui.theme.plexMonoFamily

// Hours-of-service panel: duty status selector, clock summaries and the daily log.
@Composable
private fun HosPane() {
    // Held with remember rather than rememberSaveable, so a configuration change or leaving the
    // pane resets the selection to DRIVING.
    var status by remember { mutableStateOf(HosStatus.DRIVING) }
    // Scrolls vertically so the log rows stay reachable on short screens.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Column(Modifier.fillMaxWidth().background(TruckColors.text).padding(horizontal = 16.dp, vertical = 12.dp)) {
            Text("CURRENT DUTY STATUS", color = Color(0xFF888888), style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 9.sp, letterSpacing = 1.5.sp))
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // One equal-weight button per enum constant, in declaration order, so adding a
                // status narrows every button; maxLines = 1 keeps each label on a single line.
                HosStatus.values().forEach { s ->
                    Box(
                        Modifier.weight(1f).background(if (status == s) TruckColors.accent else Color(0xFF1A1A1A))
                            .clickable { status = s }
                            .padding(vertical = 12.dp),
                        contentAlignment = Alignment.Center,
                    ) { Text(s.label, color = TruckColors.bg, maxLines = 1, style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W800, fontSize = 9.sp, letterSpacing = 1.sp)) }
                }
            }
        }
        // Clocks
        Row(Modifier.fillMaxWidth()) {
            // Only the first two clocks draw a right border, as a divider between clocks; the last
            // one has none so no line sits at the screen edge.
            HosClock("11-HR DRIVE", "8:28", false, Modifier.weight(1f).rightBorder(1.dp, TruckColors.line))
            HosClock("14-HR DUTY", "10:15", false, Modifier.weight(1f).rightBorder(1.dp, TruckColors.line))
            HosClock("70-HR / 8-DAY", "14:30", true, Modifier.weight(1f))
        }
        // Daily log
        Column(Modifier.fillMaxWidth().bottomBorder(2.dp, TruckColors.line)) {
            Text("TODAY · 2026-05-17", color = TruckColors.muted,
                modifier = Modifier.fillMaxWidth().background(TruckColors.bg).padding(horizontal = 16.dp, vertical = 10.dp),
                style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 9.sp, letterSpacing = 1.5.sp))
            // Rows stay in time order, and each start plus its duration gives the next start:
            // 06:30 + 8h 00m = 14:30, 14:30 + 25m = 14:55, 14:55 + 15m = 15:10.
            HosLogRow("06:30", "OFF", "Home", "8h 00m")
            HosLogRow("14:30", "ON", "Pre-trip inspection", "25m")
            HosLogRow("14:55", "ON", "Yard prep · Maspeth", "15m")
            HosLogRow("15:10", "DR", "Maspeth → New Castle", "2h 32m")
        }
    }
}

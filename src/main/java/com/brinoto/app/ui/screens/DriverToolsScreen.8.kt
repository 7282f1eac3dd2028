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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
private fun FuelPane() {
    // remember builds the list once per composition instead of on every recomposition.
    val rows = remember {
        listOf(
            Fillup("05·15", "PILOT · NEWARK DE", "I-95 EXIT 4 · DEF $11.20", "$486", 112.0, 4.34),
            Fillup("05·12", "LOVES · CARLISLE PA", "I-78 EXIT 7", "$398", 95.7, 4.16),
            Fillup("05·09", "TA · BORDENTOWN NJ", "NJ-68", "$524", 120.4, 4.35),
            Fillup("05·06", "PETRO · BLOOMSBURY NJ", "I-78 EXIT 12", "$439", 104.5, 4.20),
        )
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // Stats band
        Row(
            modifier = Modifier.fillMaxWidth().background(TruckColors.bg).bottomBorder(2.dp, TruckColors.line)
                .padding(vertical = 14.dp, horizontal = 14.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top,
        ) {
            FuelStat(label = "AVG MPG", value = "6.8", accent = true)
            FuelStat(label = "SINCE FILL", value = "412 mi", accent = false)
            FuelStat(label = "SPENT MTD", value = "\$1,847", accent = false)
        }

        // Rows appear in list order. With an empty list only the stats band and button remain.
        rows.forEach { f ->
            Column(
                modifier = Modifier.fillMaxWidth().background(TruckColors.bg).bottomBorder(1.dp, TruckColors.lineSoft)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text(f.date, style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W800, fontSize = 11.sp), color = TruckColors.text,
                        modifier = Modifier.width(52.dp))
                    // weight(1f) gives the location all remaining width, which keeps the total
                    // pinned to the right end.
                    Text(f.where, style = TextStyle(fontFamily = interFamily, fontWeight = FontWeight.W800, fontSize = 13.sp),
                        modifier = Modifier.weight(1f), color = TruckColors.text)
                    Text(f.total, style = TextStyle(fontFamily = interFamily, fontWeight = FontWeight.W800, fontSize = 15.sp), color = TruckColors.text)
                }
                Spacer(Modifier.height(2.dp))
                // The 52.dp start padding equals the date column width set above, so this line
                // starts directly under the location text.
                Row(modifier = Modifier.padding(start = 52.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text(f.sub, style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.Medium, fontSize = 9.sp), color = TruckColors.muted,
                        modifier = Modifier.weight(1f))
                    // With 112.0 gallons at 4.34 per gallon this shows "112.0 GAL · $4.34". The
                    // dollar sign is escaped so it is not read as a string template.
                    Text("%.1f GAL · \$%.2f".format(f.gallons, f.ppg), style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.Bold, fontSize = 9.sp), color = TruckColors.muted)
                }
            }
        }

        // Modifier order matters here: the outer 16.dp padding comes before the background, so it
        // stays an unfilled margin. The vertical padding comes after clickable, so the tap area
        // includes the space around the label.
        Box(
            modifier = Modifier.fillMaxWidth().padding(16.dp).background(TruckColors.accent)
                .clickable {}.padding(vertical = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text("+ LOG NEW FUEL STOP", style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W800, fontSize = 11.sp, letterSpacing = 1.5.sp), color = TruckColors.bg)
        }
    }
}

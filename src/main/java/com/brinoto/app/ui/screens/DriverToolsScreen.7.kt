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

/**
 * Shows a quarter's miles and gallons per state from a fixed list, with the miles total in a
 * header strip and two action buttons below.
 */
@Composable
private fun IftaPane() {
    // remember keeps the list across recompositions, so it is built once each time the pane enters
    // composition.
    val rows = remember {
        listOf(
            IftaRow("NJ", "NEW JERSEY", 1624, 252.4),
            IftaRow("PA", "PENNSYLVANIA", 982, 148.2),
            IftaRow("NY", "NEW YORK", 714, 110.1),
            IftaRow("MD", "MARYLAND", 418, 65.4),
            IftaRow("DE", "DELAWARE", 312, 48.7),
            IftaRow("CT", "CONNECTICUT", 147, 22.1),
            IftaRow("VA", "VIRGINIA", 90, 14.0),
        )
    }
    // Recomputed on each recomposition. For these rows it gives 1624+982+714+418+312+147+90 =
    // 4287.
    val total = rows.sumOf { it.miles }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
    ) {
        // Quarter strip
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(TruckColors.bg)
                .bottomBorder(2.dp, TruckColors.line)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Column {
                Text(
                    "Q2 2026 · APR–JUN",
                    color = TruckColors.text,
                    style = TextStyle(
                        fontFamily = interFamily, fontWeight = FontWeight.W800,
                        fontSize = 13.sp,
                    ),
                )
                Text(
                    "42 DAYS REMAINING TO FILE",
                    color = TruckColors.muted,
                    style = TextStyle(
                        fontFamily = plexMonoFamily, fontWeight = FontWeight.W700,
                        fontSize = 9.sp, letterSpacing = 1.sp,
                    ),
                )
            }
            Row(verticalAlignment = Alignment.Bottom) {
                // "%,d" follows the default locale, so 4287 shows as "4,287" in US English but may
                // use another group separator elsewhere.
                Text(
                    String.format("%,d", total),
                    color = TruckColors.text,
                    style = TextStyle(
                        fontFamily = interFamily, fontWeight = FontWeight.W900,
                        fontSize = 24.sp, letterSpacing = (-1).sp,
                    ),
                )
                Spacer(Modifier.width(3.dp))
                // With the Row aligned to Bottom, the 4.dp bottom padding lifts the small unit
                // label so it sits nearer the large number's baseline.
                Text(
                    "MI",
                    color = TruckColors.muted,
                    style = TextStyle(
                        fontFamily = plexMonoFamily, fontWeight = FontWeight.W700,
                        fontSize = 9.sp, letterSpacing = 1.sp,
                    ),
                    modifier = Modifier.padding(bottom = 4.dp),
                )
            }
        }
        // Rows
        rows.forEachIndexed { idx, r ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(TruckColors.bg)
                    .bottomBorder(1.dp, TruckColors.lineSoft)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Only the first row in list order gets the accent fill. Nothing sorts the rows,
                // so it marks the highest-mileage state only while the list stays in descending
                // miles.
                Box(
                    modifier = Modifier
                        .background(if (idx == 0) TruckColors.accent else TruckColors.text)
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                ) {
                    // The code is drawn in the background colour, so it reads as inverted text on
                    // the accent or text-coloured badge.
                    Text(
                        r.st, color = TruckColors.bg,
                        style = TextStyle(
                            fontFamily = plexMonoFamily, fontWeight = FontWeight.W800,
                            fontSize = 11.sp,
                        ),
                    )
                }
                Spacer(Modifier.width(10.dp))
                // weight(1f) gives the name all leftover width, which keeps the miles and gallons
                // columns pushed to the right edge.
                Text(
                    r.name,
                    color = TruckColors.muted,
                    style = TextStyle(
                        fontFamily = plexMonoFamily, fontWeight = FontWeight.W700,
                        fontSize = 10.sp, letterSpacing = 0.5.sp,
                    ),
                    modifier = Modifier.weight(1f),
                )
                Text(
                    String.format("%,d", r.miles),
                    color = TruckColors.text,
                    style = TextStyle(
                        fontFamily = interFamily, fontWeight = FontWeight.W800,
                        fontSize = 13.sp,
                    ),
                )
                Spacer(Modifier.width(12.dp))
                // "%.1f" rounds to one decimal, so 252.4 shows as "252.4 gal". The decimal mark
                // follows the default locale.
                Text(
                    String.format("%.1f gal", r.gallons),
                    color = TruckColors.muted,
                    style = TextStyle(
                        fontFamily = plexMonoFamily, fontWeight = FontWeight.W700,
                        fontSize = 10.sp,
                    ),
                )
            }
        }
        // Actions
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Background and clickable come before padding, so the fill and the touch area cover
            // the padded region.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .background(TruckColors.bg)
                    .clickable { }
                    .bottomBorder(2.dp, TruckColors.line)
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "EXPORT CSV",
                    color = TruckColors.text,
                    style = TextStyle(
                        fontFamily = plexMonoFamily, fontWeight = FontWeight.W800,
                        fontSize = 10.sp, letterSpacing = 1.5.sp,
                    ),
                )
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .background(TruckColors.text)
                    .clickable { }
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "FILE Q2 RETURN",
                    color = TruckColors.bg,
                    style = TextStyle(
                        fontFamily = plexMonoFamily, fontWeight = FontWeight.W800,
                        fontSize = 10.sp, letterSpacing = 1.5.sp,
                    ),
                )
            }
        }
    }
}

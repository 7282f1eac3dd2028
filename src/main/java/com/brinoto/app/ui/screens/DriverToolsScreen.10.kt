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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinoto.app.ui.components.bottomBorder
import com.brinoto.app.ui.theme.TruckColors
import com.brinoto.app.ui.theme.interFamily
import com.brinoto.app.ui.theme.plexMonoFamily

// Pre-trip inspection pane: a scrolling checklist grouped by section with pass and fail toggles per item.
@Composable
private fun PreTripPane() {
    // Remembered so the section list and its item order stay fixed across recompositions; the
    // indices in status depend on that order.
    val sections = remember {
        listOf(
            CheckSection("ENGINE COMPARTMENT", listOf("Oil level + leaks", "Coolant + power steering fluid", "Belts, hoses, wiring", "Battery secure, no corrosion")),
            CheckSection("EXTERIOR · TRACTOR", listOf("All lights working (headlights, signals, brakes)", "Tires: tread, inflation, no cuts", "Wheel lug nuts torqued", "Mud flaps secure")),
            CheckSection("TRAILER", listOf("Kingpin secure, fifth-wheel locked", "Glad-hand connections + air lines", "Trailer tires + brakes", "Doors latched, cargo secured")),
            CheckSection("CAB INTERIOR", listOf("Mirrors adjusted, clean", "Horn + windshield wipers", "Seat belt operating", "Air gauge reads 100+ PSI")),
            CheckSection("PAPERWORK", listOf("License, medical card, registration", "Bills of lading + permits")),
        )
    }

    // Flattening follows the same section-then-item order that idx walks below, so status[k]
    // belongs to the k-th row drawn.
    val allItems = sections.flatMap { it.items }
    // Per-item state: 0 = unchecked, 1 = pass, 2 = fail
    val status = remember { mutableStateListOf(*Array(allItems.size) { 0 }) }

    // Counts both pass and fail as checked. For example, 3 passes and 1 fail out of 18 shows "4 /
    // 18".
    val checked = status.count { it != 0 }
    val total = status.size

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // Status bar
        Row(
            Modifier.fillMaxWidth()
                .background(TruckColors.bg)
                .bottomBorder(2.dp, TruckColors.line)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "DOT PRE-TRIP · TODAY",
                color = TruckColors.text,
                style = androidx.compose.ui.text.TextStyle(fontSize = 13.sp, fontWeight = FontWeight.W800, fontFamily = interFamily),
            )
            Text(
                "$checked / $total",
                color = TruckColors.accent,
                style = androidx.compose.ui.text.TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W900, fontFamily = interFamily),
            )
        }

        // Running index across all sections, restarted at 0 on every recomposition so it lines up
        // with allItems again.
        var idx = 0
        sections.forEach { sec ->
            Text(
                text = sec.title,
                modifier = Modifier.fillMaxWidth()
                    .background(TruckColors.bg)
                    .bottomBorder(1.dp, TruckColors.line)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                color = TruckColors.muted,
                style = androidx.compose.ui.text.TextStyle(fontSize = 9.sp, fontWeight = FontWeight.W700, fontFamily = plexMonoFamily, letterSpacing = 1.5.sp),
            )
            sec.items.forEach { item ->
                val i = idx
                // Read during composition. Writing status[i] in a click handler triggers
                // recomposition, which refreshes st.
                val st = status[i]
                Row(
                    Modifier.fillMaxWidth()
                        .background(if (st == 2) Color(0xFFFFEDED) else TruckColors.bg)
                        .bottomBorder(1.dp, TruckColors.lineSoft)
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    val boxModifier = Modifier.size(22.dp)
                        .background(when (st) { 1 -> TruckColors.text; 2 -> TruckColors.accent; else -> TruckColors.bg })
                        .let { if (st == 0) it.bottomBorder(2.dp, TruckColors.line) else it }
                    Box(boxModifier, contentAlignment = Alignment.Center) {
                        // State 0 has no branch, so an unchecked box shows no glyph.
                        when (st) {
                            1 -> Text("✓", color = TruckColors.bg, style = androidx.compose.ui.text.TextStyle(fontSize = 13.sp, fontWeight = FontWeight.W900, fontFamily = interFamily))
                            2 -> Text("✕", color = TruckColors.bg, style = androidx.compose.ui.text.TextStyle(fontSize = 13.sp, fontWeight = FontWeight.W900, fontFamily = interFamily))
                        }
                    }
                    Spacer(Modifier.width(10.dp))
                    Text(item, Modifier.weight(1f), color = TruckColors.text,
                        style = androidx.compose.ui.text.TextStyle(fontSize = 12.sp, fontWeight = FontWeight.W600, fontFamily = interFamily))
                    Spacer(Modifier.width(8.dp))
                    // Pass/Fail buttons
                    Row {
                        Box(
                            Modifier.background(if (st == 1) TruckColors.text else TruckColors.bg)
                                .bottomBorder(2.dp, TruckColors.line)
                                .clickable { status[i] = if (st == 1) 0 else 1 }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Text("PASS", color = if (st == 1) TruckColors.bg else TruckColors.text,
                                style = androidx.compose.ui.text.TextStyle(fontSize = 9.sp, fontWeight = FontWeight.W800, fontFamily = plexMonoFamily, letterSpacing = 1.sp))
                        }
                        Spacer(Modifier.width(4.dp))
                        Box(
                            Modifier.background(if (st == 2) TruckColors.accent else TruckColors.bg)
                                .bottomBorder(2.dp, TruckColors.line)
                                .clickable { status[i] = if (st == 2) 0 else 2 }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Text("FAIL", color = if (st == 2) TruckColors.bg else TruckColors.text,
                                style = androidx.compose.ui.text.TextStyle(fontSize = 9.sp, fontWeight = FontWeight.W800, fontFamily = plexMonoFamily, letterSpacing = 1.sp))
                        }
                    }
                }
                idx++
            }
        }

        // Certify button
        Box(
            Modifier.fillMaxWidth().padding(16.dp)
                .background(TruckColors.accent)
                .clickable {}
                .padding(vertical = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text("CERTIFY INSPECTION COMPLETE", color = TruckColors.bg,
                style = androidx.compose.ui.text.TextStyle(fontSize = 11.sp, fontWeight = FontWeight.W800, fontFamily = plexMonoFamily, letterSpacing = 1.5.sp))
        }
    }
}

/*
 * Renders a dark report card explaining a truck route from a TruckPreset. RouteAnalysis builds two
 * lists of AnaItem, one of profile limits applied and one of road classes avoided. It then lays
 * out an inverted header and, for each list, a Group header row followed by one Item row per
 * entry. Group shows a title and a count badge, while Item draws a marker whose shape and colour
 * follow the item's kind, its two text lines and an optional right-hand meta label. No state is
 * held, and every value is rebuilt from the preset on each composition.
 */
package com.brinoto.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinoto.app.data.truck.TruckPreset
import com.brinoto.app.ui.theme.TruckColors
import com.brinoto.app.ui.theme.interFamily
import com.brinoto.app.ui.theme.plexMonoFamily

/**
 * Full-page ROUTING ANALYSIS — the why-this-route report. On-dark, industrial:
 *   - APPLIED TO ROUTING (solid square) — what the truck profile enforces
 *   - AVOIDED (accent dot) — what the engine sidestepped, estimated from the vehicle spec
 *
 * Items are derived from the given TruckPreset.
 */
@Composable
fun RouteAnalysis(preset: TruckPreset) {
    // Applied holds four rows, plus a fifth when preset.hazmat is true. Labels use the preset's
    // formatted strings directly, except length, which is raw feet plus an apostrophe, so lengthFt
    // 53 gives "53' total length".
    val applied = buildList {
        add(AnaItem("${preset.heightLabel} max height", "Bridges and overpasses lower than this excluded", kind = AnaItem.Kind.Applied))
        add(AnaItem("${preset.weightLabel} gross vehicle weight", "Posted weight-limit roads excluded", kind = AnaItem.Kind.Applied))
        add(AnaItem("${preset.lengthFt}' total length", "Routes with too-tight turns excluded", kind = AnaItem.Kind.Applied))
        add(AnaItem("${preset.widthLabel} width · ${preset.axles} axles", "STAA National Network preferred", kind = AnaItem.Kind.Applied))
        if (preset.hazmat) add(AnaItem("HAZMAT class enabled", "FMCSA hazmat route registry enforced", kind = AnaItem.Kind.Applied))
    }
    // Avoided always has the parkway, overpass and weight rows, and only hazmat adds the tunnel
    // row. The third argument is the meta label shown at the right of the row.
    val avoided = buildList {
        add(AnaItem("Parkways (cars only)", "Belt Pkwy, Southern St Pkwy, Gowanus Pkwy", "— mandatory", AnaItem.Kind.Avoided))
        add(AnaItem("Low railroad overpasses", "Bridges < ${preset.heightLabel} clearance", "+0–2 mi", AnaItem.Kind.Avoided))
        add(AnaItem("Posted weight-limit roads", "Avoided per ${preset.weightLabel} GVW", "+0–1 mi", AnaItem.Kind.Avoided))
        if (preset.hazmat) add(AnaItem(
            "Holland / Lincoln / Queens-Midtown",
            "Hazmat-banned NYC tunnels — federally restricted",
            "redirect",
            AnaItem.Kind.Avoided
        ))
    }

    // Order inside the column is fixed: header, then the applied group, then the avoided group.
    Column(
        Modifier
            .fillMaxWidth()
            .background(TruckColors.bg)
            .border(2.dp, TruckColors.line)
    ) {
        // header — inverted (light ground)
        Row(
            Modifier.fillMaxWidth().background(TruckColors.text).padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(Modifier.size(10.dp).background(TruckColors.accent))
            Spacer(Modifier.width(8.dp))
            // weight(1f) lets the title take the remaining width, which pushes the count to the
            // right edge.
            Text("ROUTING ANALYSIS", color = TruckColors.bg, modifier = Modifier.weight(1f),
                style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.W800, fontFamily = interFamily,
                    letterSpacing = 0.5.sp))
            // The count follows hazmat: "3 AVOIDED" without it, "4 AVOIDED" with it.
            Text("${avoided.size} AVOIDED", color = TruckColors.accent,
                style = TextStyle(fontSize = 9.sp, fontWeight = FontWeight.W700, fontFamily = plexMonoFamily,
                    letterSpacing = 1.5.sp))
        }

        // Only the avoided group uses accent colouring; the applied group gets a muted title and a
        // line-coloured badge.
        Group("APPLIED TO ROUTING", applied.size, accent = false)
        applied.forEach { Item(it) }
        Group("AVOIDED", avoided.size, accent = true)
        avoided.forEach { Item(it) }
    }
}

/**
 * A section header row with the title on the left and a count badge pushed right by SpaceBetween,
 * ruled with a one-dp line underneath.
 */
@Composable
private fun Group(title: String, count: Int, accent: Boolean) {
    Row(
        Modifier
            .fillMaxWidth()
            .background(TruckColors.bg)
            .bottomBorder(1.dp, TruckColors.line)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(title, color = if (accent) TruckColors.accent else TruckColors.muted,
            style = TextStyle(fontSize = 9.sp, fontWeight = FontWeight.W700, fontFamily = plexMonoFamily,
                letterSpacing = 1.5.sp))
        Box(
            Modifier
                .background(if (accent) TruckColors.accent else TruckColors.line)
                .padding(horizontal = 6.dp, vertical = 1.dp)
        ) {
            // Badge text uses the background colour so it reads against the filled badge box.
            Text("$count", color = TruckColors.bg,
                style = TextStyle(fontSize = 9.sp, fontWeight = FontWeight.W700, fontFamily = plexMonoFamily))
        }
    }
}

/**
 * One row per AnaItem, top-aligned so the marker stays beside the first line of a two-line text
 * block.
 */
@Composable
private fun Item(item: AnaItem) {
    Row(
        Modifier.fillMaxWidth().background(TruckColors.bg)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // dot indicator
        val dotMod = Modifier.padding(top = 4.dp).size(10.dp)
        // Marker shape encodes kind: Applied is a filled square and Avoided an accent circle,
        // while Included and Inactive are outlined squares that differ only in border colour. The
        // when is used as a value, so a new Kind needs a branch here.
        Box(
            when (item.kind) {
                AnaItem.Kind.Applied -> dotMod.background(TruckColors.line)
                // clip comes before background so the fill is drawn inside the circle rather than
                // as a square.
                AnaItem.Kind.Avoided -> dotMod.clip(CircleShape).background(TruckColors.accent)
                AnaItem.Kind.Included -> dotMod.border(2.dp, TruckColors.line)
                AnaItem.Kind.Inactive -> dotMod.border(2.dp, TruckColors.ink2)
            }
        )
        Spacer(Modifier.width(10.dp))
        // weight(1f) gives the text column the free width, so the meta label stays at the right
        // end.
        Column(Modifier.weight(1f)) {
            Text(item.what, color = TruckColors.text,
                style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.W700, fontFamily = interFamily))
            Text(item.detail, style = MaterialTheme.typography.labelMedium, color = TruckColors.muted)
        }
        // A blank meta skips both the spacer and the label; the applied rows built above pass no
        // meta.
        if (item.meta.isNotBlank()) {
            Spacer(Modifier.width(8.dp))
            // Meta uses the accent colour only for Avoided rows, as with "+0–2 mi"; other kinds
            // show it muted.
            Text(item.meta, color = if (item.kind == AnaItem.Kind.Avoided) TruckColors.accent else TruckColors.muted,
                style = TextStyle(fontSize = 10.sp, fontWeight = FontWeight.W700, fontFamily = plexMonoFamily))
        }
    }
}

/*
 * Builds a full-screen driver tools view in Jetpack Compose with four tabbed panes: hours of
 * service, per-state miles and gallons, fuel stops and a pre-trip checklist. DriverToolsScreen
 * owns the selected tab and passes it, with a setter lambda, to the tab row, then a when over the
 * tab picks which pane fills the remaining space. Each pane builds its rows from lists held in
 * remember and lays them out in its own vertically scrolling column. Besides the tab, only the HOS
 * duty status and the pre-trip item states change on input, and both live inside their panes.
 * Leaving the screen goes through the onBack callback, which the header's CLOSE box invokes.
 */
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
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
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
import com.brinoto.app.ui.theme.interFamily
import com.brinoto.app.ui.theme.plexMonoFamily

// Top-level screen: shows the header, the tab row and the pane for the tab currently selected.
@Composable
fun DriverToolsScreen(onBack: () -> Unit) {
    // The selected tab lives here rather than in DtTabs so the tab row and the pane switch read
    // one value. Plain remember, unlike rememberSaveable, does not restore it if the composition
    // is recreated, so the screen then reopens on HOS.
    var tab by remember { mutableStateOf(DtTab.HOS) }
    // background comes before safeDrawingPadding, so the colour fills behind system bars and
    // cutouts while the header, tabs and pane are inset from them.
    Column(
        Modifier.fillMaxSize().background(TruckColors.bg).safeDrawingPadding()
    ) {
        DtHeader(onBack)
        // Writing the chosen tab back into state recomposes this screen, and the when below then
        // swaps in the matching pane.
        DtTabs(tab) { tab = it }
        // The header and tab row are measured first, so fillMaxSize here gets only the height they
        // leave, and each pane scrolls within that area.
        Box(Modifier.fillMaxSize()) {
            when (tab) {
                DtTab.HOS -> HosPane()
                DtTab.IFTA -> IftaPane()
                DtTab.FUEL -> FuelPane()
                DtTab.PRETRIP -> PreTripPane()
            }
        }
    }
}

/**
 * Header bar with a two-line title on the left and a CLOSE box on the right; SpaceBetween pushes
 * the two apart across the full width. Tapping the box calls onBack directly, with nothing asked
 * first.
 */
@Composable
private fun DtHeader(onBack: () -> Unit) {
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
        // background, then clickable, then padding: the dark fill and the touch target both cover
        // the padding around the label, so the whole visible box responds to taps.
        Box(
            Modifier
                .background(TruckColors.text)
                .clickable(onClick = onBack)
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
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

// A row of tab buttons in which the selected tab is highlighted.
@Composable
private fun DtTabs(current: DtTab, onSelect: (DtTab) -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(TruckColors.bg)
            .bottomBorder(2.dp, TruckColors.line),
        verticalAlignment = Alignment.Top,
    ) {
        // Tabs appear in the enum's declaration order, and values() builds a fresh array on each
        // call, here and again inside the loop.
        DtTab.values().forEachIndexed { i, t ->
            val active = t == current
            // weight(1f) gives every tab an equal share of the width. The right border goes on
            // every index below lastIndex, so dividers appear only between tabs; with N tabs,
            // indices 0 to N-2 get one and the last does not.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .background(if (active) TruckColors.line else TruckColors.bg)
                    .then(if (i < DtTab.values().lastIndex) Modifier.rightBorder(1.dp, TruckColors.line) else Modifier)
                    .clickable { onSelect(t) }
                    .padding(vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The label is the enum constant's name as written, so renaming a constant changes
                // the text on screen.
                Text(
                    t.name,
                    color = if (active) TruckColors.bg else TruckColors.text,
                    style = TextStyle(
                        fontFamily = plexMonoFamily,
                        fontWeight = FontWeight.W800,
                        fontSize = 10.sp,
                        letterSpacing = 1.5.sp,
                    ),
                )
            }
        }
    }
}

// Hours-of-service panel: duty status selector, clock summaries and the daily log.
@Composable
private fun HosPane() {
    // Duty status is local to this pane. Switching to another tab removes the pane from
    // composition, so coming back resets it to DRIVING.
    var status by remember { mutableStateOf(HosStatus.DRIVING) }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Column(Modifier.fillMaxWidth().background(TruckColors.text).padding(horizontal = 16.dp, vertical = 12.dp)) {
            Text("CURRENT DUTY STATUS", color = Color(0xFF888888), style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 9.sp, letterSpacing = 1.5.sp))
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // One equally weighted button per HosStatus value, filled with the accent colour
                // when it matches status. A tap only sets status, which changes the highlighted
                // button; the clocks and log below take fixed arguments and do not read it.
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
            // Three equal-width tiles. The first two carry a right border, so dividers sit only
            // between tiles. The third passes warn = true, which HosClock turns into a tinted
            // background and an accent-coloured value.
            HosClock("11-HR DRIVE", "8:28", false, Modifier.weight(1f).rightBorder(1.dp, TruckColors.line))
            HosClock("14-HR DUTY", "10:15", false, Modifier.weight(1f).rightBorder(1.dp, TruckColors.line))
            HosClock("70-HR / 8-DAY", "14:30", true, Modifier.weight(1f))
        }
        // Daily log
        Column(Modifier.fillMaxWidth().bottomBorder(2.dp, TruckColors.line)) {
            Text("TODAY · 2026-05-17", color = TruckColors.muted,
                modifier = Modifier.fillMaxWidth().background(TruckColors.bg).padding(horizontal = 16.dp, vertical = 10.dp),
                style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 9.sp, letterSpacing = 1.5.sp))
            // Each log row takes time, status code, description and duration as ready-made
            // strings; HosLogRow only lays them out and does no parsing or arithmetic on them.
            HosLogRow("06:30", "OFF", "Home", "8h 00m")
            HosLogRow("14:30", "ON", "Pre-trip inspection", "25m")
            HosLogRow("14:55", "ON", "Yard prep · Maspeth", "15m")
            HosLogRow("15:10", "DR", "Maspeth → New Castle", "2h 32m")
        }
    }
}

// One remaining-time tile of the HOS pane; turns red-tinted with an accent value when warn is set.
@Composable
private fun HosClock(label: String, value: String, warn: Boolean, modifier: Modifier) {
    // The caller's modifier comes first in the chain, so the weight and divider set by HosPane
    // apply to the whole tile before its own background, border and padding.
    Column(
        modifier
            .background(if (warn) TruckColors.accentWash else TruckColors.bg)
            .bottomBorder(2.dp, TruckColors.line)
            .padding(horizontal = 12.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 8.sp, letterSpacing = 1.5.sp), color = TruckColors.muted)
        // Negative letter spacing tightens the large digits so a value such as 14:30 fits within a
        // third of the width.
        Text(value, style = TextStyle(fontFamily = interFamily, fontWeight = FontWeight.W900, fontSize = 26.sp, letterSpacing = (-1).sp), color = if (warn) TruckColors.accent else TruckColors.text)
        Text("REMAINING", style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 7.sp, letterSpacing = 1.5.sp), color = TruckColors.muted)
    }
}

// One row of the hours-of-service log, with its time, status, description and duration.
@Composable
private fun HosLogRow(time: String, stat: String, what: String, dur: String) {
    Row(
        Modifier.fillMaxWidth().bottomBorder(1.dp, TruckColors.lineSoft)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 54 dp width keeps the status chips in one straight column down the log,
        // whatever the width of each time string.
        Text(time, Modifier.width(54.dp), color = TruckColors.text,
            style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 11.sp,
                letterSpacing = 0.5.sp))
        // The chip is sized by its text plus padding, with no fixed width, so status codes of
        // different lengths make chips of different widths and shift where the description starts.
        Box(Modifier.background(TruckColors.text).padding(horizontal = 6.dp, vertical = 2.dp)) {
            Text(stat, color = TruckColors.bg,
                style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W800, fontSize = 8.sp,
                    letterSpacing = 1.sp))
        }
        Spacer(Modifier.width(8.dp))
        // weight(1f) gives the description all remaining width and pushes the duration to the
        // right edge; a long description wraps instead of pushing the duration out of view.
        Text(what, Modifier.weight(1f), color = TruckColors.text,
            style = TextStyle(fontFamily = interFamily, fontWeight = FontWeight.W700, fontSize = 12.sp))
        Text(dur, color = TruckColors.muted,
            style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W700, fontSize = 10.sp))
    }
}

/**
 * Per-state mileage table for one quarter: a summary strip with the total miles, one row per state
 * with miles and gallons, then two action buttons side by side.
 */
@Composable
private fun IftaPane() {
    // The row list is built once each time the pane enters composition. Its order matters, because
    // the first entry gets the highlighted badge below.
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
    // Sums only the miles column and is recomputed on every recomposition; here 1624 + 982 + 714 +
    // 418 + 312 + 147 + 90 = 4287. Gallons are shown per row but not totalled.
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
                // %,d inserts grouping separators of the default locale, so 4287 shows as 4,287 in
                // an English locale and with another separator elsewhere.
                Text(
                    String.format("%,d", total),
                    color = TruckColors.text,
                    style = TextStyle(
                        fontFamily = interFamily, fontWeight = FontWeight.W900,
                        fontSize = 24.sp, letterSpacing = (-1).sp,
                    ),
                )
                Spacer(Modifier.width(3.dp))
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
                // Only idx 0 gets the accent badge. The list is written in descending miles, so
                // this marks the highest-mileage state, but only because of the order of the
                // literals; nothing sorts the rows.
                Box(
                    modifier = Modifier
                        .background(if (idx == 0) TruckColors.accent else TruckColors.text)
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                ) {
                    Text(
                        r.st, color = TruckColors.bg,
                        style = TextStyle(
                            fontFamily = plexMonoFamily, fontWeight = FontWeight.W800,
                            fontSize = 11.sp,
                        ),
                    )
                }
                Spacer(Modifier.width(10.dp))
                // weight(1f) makes the state name take the spare width and pushes the miles and
                // gallons to the right edge of every row.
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
                // %.1f rounds gallons to one decimal using the default locale's decimal mark, so
                // 14.0 shows as 14.0 gal, not 14 gal.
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

/**
 * Fuel log: a band of three summary figures, one two-line card per fill-up, and a full-width
 * button at the bottom.
 */
@Composable
private fun FuelPane() {
    // Each Fillup holds a date, location, sub-line and total price as text, plus numeric gallons
    // and price per gallon; only those two numbers are formatted by this pane.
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
            // The three figures are literal strings, not computed from the rows below, so editing
            // a row does not change them. For example, the four totals 486 + 398 + 524 + 439 make
            // 1,847, which equals SPENT MTD only because both were written that way.
            FuelStat(label = "AVG MPG", value = "6.8", accent = true)
            FuelStat(label = "SINCE FILL", value = "412 mi", accent = false)
            // The escaped dollar sign is literal text. The unescaped ones in the fill-up rows are
            // literal as well, because a Kotlin template needs an identifier or a brace after the
            // sign, not a digit.
            FuelStat(label = "SPENT MTD", value = "\$1,847", accent = false)
        }

        rows.forEach { f ->
            Column(
                modifier = Modifier.fillMaxWidth().background(TruckColors.bg).bottomBorder(1.dp, TruckColors.lineSoft)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text(f.date, style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W800, fontSize = 11.sp), color = TruckColors.text,
                        modifier = Modifier.width(52.dp))
                    Text(f.where, style = TextStyle(fontFamily = interFamily, fontWeight = FontWeight.W800, fontSize = 13.sp),
                        modifier = Modifier.weight(1f), color = TruckColors.text)
                    Text(f.total, style = TextStyle(fontFamily = interFamily, fontWeight = FontWeight.W800, fontSize = 15.sp), color = TruckColors.text)
                }
                Spacer(Modifier.height(2.dp))
                // SpaceBetween together with weight(1f) on the sub-line pushes the gallons and
                // price text to the right edge, under the total.
                Row(modifier = Modifier.padding(start = 52.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Text(f.sub, style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.Medium, fontSize = 9.sp), color = TruckColors.muted,
                        modifier = Modifier.weight(1f))
                    // For example, 112.0 and 4.34 give 112.0 GAL · $4.34; %.2f rounds the price
                    // per gallon to two decimals, and both numbers use the default locale's
                    // decimal mark.
                    Text("%.1f GAL · \$%.2f".format(f.gallons, f.ppg), style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.Bold, fontSize = 9.sp), color = TruckColors.muted)
                }
            }
        }

        // The first padding comes before background, so it leaves a 16 dp margin outside the
        // accent fill. The second comes after clickable, so it sets the button's height and keeps
        // that height inside the tappable area.
        Box(
            modifier = Modifier.fillMaxWidth().padding(16.dp).background(TruckColors.accent)
                .clickable {}.padding(vertical = 14.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text("+ LOG NEW FUEL STOP", style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.W800, fontSize = 11.sp, letterSpacing = 1.5.sp), color = TruckColors.bg)
        }
    }
}

/**
 * A small label over a large figure, centred in a column. accent changes only the figure's colour,
 * not the label's.
 */
@Composable
private fun FuelStat(label: String, value: String, accent: Boolean) {
    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
        Text(
            label,
            style = TextStyle(fontFamily = plexMonoFamily, fontWeight = FontWeight.Bold, fontSize = 8.sp, letterSpacing = 1.5.sp),
            color = TruckColors.muted
        )
        Text(
            value,
            style = TextStyle(fontFamily = interFamily, fontWeight = FontWeight.Black, fontSize = 22.sp, letterSpacing = (-0.5).sp),
            color = if (accent) TruckColors.accent else TruckColors.text
        )
    }
}

// Pre-trip inspection pane: a scrolling checklist grouped by section with pass and fail toggles per item.
@Composable
private fun PreTripPane() {
    // Section titles and item texts are fixed. Because the list is remembered, its order stays the
    // same, and flattening it gives every item one global index: section order first, then item
    // order.
    val sections = remember {
        listOf(
            CheckSection("ENGINE COMPARTMENT", listOf("Oil level + leaks", "Coolant + power steering fluid", "Belts, hoses, wiring", "Battery secure, no corrosion")),
            CheckSection("EXTERIOR · TRACTOR", listOf("All lights working (headlights, signals, brakes)", "Tires: tread, inflation, no cuts", "Wheel lug nuts torqued", "Mud flaps secure")),
            CheckSection("TRAILER", listOf("Kingpin secure, fifth-wheel locked", "Glad-hand connections + air lines", "Trailer tires + brakes", "Doors latched, cargo secured")),
            CheckSection("CAB INTERIOR", listOf("Mirrors adjusted, clean", "Horn + windshield wipers", "Seat belt operating", "Air gauge reads 100+ PSI")),
            CheckSection("PAPERWORK", listOf("License, medical card, registration", "Bills of lading + permits")),
        )
    }

    // allItems is used only for its size. The rows below walk sections directly and depend on the
    // same ordering to reach the matching status slot. status is sized once, which holds only
    // while sections keeps the same item count.
    val allItems = sections.flatMap { it.items }
    // Per-item state: 0 = unchecked, 1 = pass, 2 = fail
    val status = remember { mutableStateListOf(*Array(allItems.size) { 0 }) }

    // Pass and fail both count as checked, so a failed item still advances the progress count;
    // with 3 passes and 1 fail out of 18 items, the bar reads 4 / 18.
    val checked = status.count { it != 0 }
    // total is the size of status, which equals the flattened item count: 4 + 4 + 4 + 4 + 2 = 18
    // here.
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
                style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.W800, fontFamily = interFamily),
            )
            Text(
                "$checked / $total",
                color = TruckColors.accent,
                style = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.W900, fontFamily = interFamily),
            )
        }

        // idx is a plain local counter, not state. It restarts at 0 on every recomposition and
        // moves up once per item, in the same order as allItems, so each row finds its own slot in
        // status.
        var idx = 0
        sections.forEach { sec ->
            Text(
                text = sec.title,
                modifier = Modifier.fillMaxWidth()
                    .background(TruckColors.bg)
                    .bottomBorder(1.dp, TruckColors.line)
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                color = TruckColors.muted,
                style = TextStyle(fontSize = 9.sp, fontWeight = FontWeight.W700, fontFamily = plexMonoFamily, letterSpacing = 1.5.sp),
            )
            // i freezes idx's value for this row. The click lambdas must use i, because idx keeps
            // counting after this row is composed and would equal the item count, one past the
            // last slot, by the time a tap runs.
            sec.items.forEach { item ->
                val i = idx
                // Reading status[i] during composition subscribes to that slot, so a tap that
                // writes it recomposes the checklist with the new colours and with a fresh st for
                // the click lambdas.
                val st = status[i]
                // A failed item tints its whole row with the wash colour, not only its indicator
                // box, so failures stand out as the list scrolls.
                Row(
                    Modifier.fillMaxWidth()
                        .background(if (st == 2) TruckColors.accentWash else TruckColors.bg)
                        .bottomBorder(1.dp, TruckColors.lineSoft)
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    // Indicator box: dark fill for pass, accent fill for fail. An unchecked item
                    // keeps the background colour and gets only a bottom border as its outline.
                    val boxModifier = Modifier.size(22.dp)
                        .background(when (st) { 1 -> TruckColors.text; 2 -> TruckColors.accent; else -> TruckColors.bg })
                        .let { if (st == 0) it.bottomBorder(2.dp, TruckColors.line) else it }
                    Box(boxModifier, contentAlignment = Alignment.Center) {
                        // There is no branch for 0, so an unchecked box shows no symbol.
                        when (st) {
                            1 -> Text("✓", color = TruckColors.bg, style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.W900, fontFamily = interFamily))
                            2 -> Text("✕", color = TruckColors.bg, style = TextStyle(fontSize = 13.sp, fontWeight = FontWeight.W900, fontFamily = interFamily))
                        }
                    }
                    Spacer(Modifier.width(10.dp))
                    Text(item, Modifier.weight(1f), color = TruckColors.text,
                        style = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.W600, fontFamily = interFamily))
                    Spacer(Modifier.width(8.dp))
                    // Pass/Fail buttons
                    Row {
                        // PASS toggles: tapping it on a passed item clears the item to 0, and
                        // tapping it otherwise sets 1, which also replaces an earlier fail. The
                        // test uses st from this composition, which is current because every write
                        // causes a recomposition.
                        Box(
                            Modifier.background(if (st == 1) TruckColors.text else TruckColors.bg)
                                .bottomBorder(2.dp, TruckColors.line)
                                .clickable { status[i] = if (st == 1) 0 else 1 }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Text("PASS", color = if (st == 1) TruckColors.bg else TruckColors.text,
                                style = TextStyle(fontSize = 9.sp, fontWeight = FontWeight.W800, fontFamily = plexMonoFamily, letterSpacing = 1.sp))
                        }
                        Spacer(Modifier.width(4.dp))
                        // FAIL mirrors PASS with 2. Tapping it on a failed item clears the item to
                        // 0, and tapping it on a passed item switches straight to fail without
                        // passing through unchecked.
                        Box(
                            Modifier.background(if (st == 2) TruckColors.accent else TruckColors.bg)
                                .bottomBorder(2.dp, TruckColors.line)
                                .clickable { status[i] = if (st == 2) 0 else 2 }
                                .padding(horizontal = 10.dp, vertical = 6.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Text("FAIL", color = if (st == 2) TruckColors.bg else TruckColors.text,
                                style = TextStyle(fontSize = 9.sp, fontWeight = FontWeight.W800, fontFamily = plexMonoFamily, letterSpacing = 1.sp))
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
                style = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.W800, fontFamily = plexMonoFamily, letterSpacing = 1.5.sp))
        }
    }
}

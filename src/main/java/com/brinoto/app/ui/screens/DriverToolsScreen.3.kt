package com.brinoto.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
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
import com.brinoto.app.ui.components.rightBorder
import com.brinoto.app.ui.theme.TruckColors
import com.brinoto.app.ui.theme.plexMonoFamily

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
        // Tabs appear in DtTab's declaration order, so reordering its constants reorders the row.
        DtTab.values().forEachIndexed { i, t ->
            val active = t == current
            // Each tab takes an equal share of the width. Every tab but the last gets a 1dp right
            // border, so dividers sit only between tabs. The active tab swaps its background and
            // text colors.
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
                // the visible text.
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

/*
 * Draws a full-width card announcing the next navigation maneuver from six strings the caller has
 * already formatted. Nothing here formats, checks or converts them; each is shown exactly as
 * given. A small "NEXT" tag is stacked over a row that holds a square glyph tile and a column of
 * text: distance with its unit, then action, road and direction. Colors come from TruckColors, and
 * text styles mix TruckText with MaterialTheme typography.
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
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brinoto.app.ui.theme.TruckColors
import com.brinoto.app.ui.theme.TruckText
import com.brinoto.app.ui.theme.interFamily
import com.brinoto.app.ui.theme.plexMonoFamily

@Composable
fun NextTurnCard(
    glyph: String,
    distance: String,
    distanceUnit: String,
    action: String,
    road: String,
    toward: String,
) {
    // Box stacks its children, so the tag and the Row share the top-start corner. The Row has no
    // background, so the tag stays visible, and the Row's 14dp top and start padding keeps its
    // content clear of the tag.
    Box(modifier = Modifier.fillMaxWidth().background(TruckColors.bg)) {
        // "NEXT" tag in the top-left corner
        Box(
            modifier = Modifier
                .background(TruckColors.accent)
                .padding(horizontal = 6.dp, vertical = 1.dp)
        ) {
            Text(
                "NEXT",
                style = TextStyle(
                    fontSize = 7.sp,
                    fontWeight = FontWeight.W800,
                    fontFamily = plexMonoFamily,
                    letterSpacing = 1.5.sp,
                ),
                color = TruckColors.bg,
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 14.dp, top = 14.dp, end = 14.dp, bottom = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 56dp tile is filled with the card's text color and shows the glyph in the accent
            // color, which inverts the card's own scheme.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .background(TruckColors.text)
                    .border(2.dp, TruckColors.text),
                contentAlignment = Alignment.Center,
            ) {
                // The glyph is plain text at 32sp, not an icon, so any string such as an arrow
                // character can be passed.
                Text(
                    glyph,
                    style = TextStyle(
                        fontSize = 32.sp,
                        fontWeight = FontWeight.W900,
                        fontFamily = interFamily,
                    ),
                    color = TruckColors.accent,
                )
            }
            Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
                // Bottom alignment puts the small unit text on the same bottom edge as the large
                // number, so "350" and "m" end level instead of the unit floating mid-height.
                Row(verticalAlignment = Alignment.Bottom) {
                    Text(distance, style = TruckText.nextDist, color = TruckColors.text)
                    Spacer(Modifier.width(5.dp))
                    Text(
                        distanceUnit,
                        style = MaterialTheme.typography.labelMedium,
                        color = TruckColors.muted,
                    )
                }
                Text(
                    action,
                    style = MaterialTheme.typography.labelMedium,
                    color = TruckColors.accent,
                )
                // maxLines = 1 stops a long road name from growing the card taller; overflow
                // beyond one line is clipped by default.
                Text(
                    road,
                    style = MaterialTheme.typography.titleSmall,
                    color = TruckColors.text,
                    maxLines = 1,
                )
                // The direction line is held to one line as well, while the distance and action
                // lines have no such limit.
                Text(
                    toward,
                    style = MaterialTheme.typography.labelMedium,
                    color = TruckColors.muted,
                    maxLines = 1,
                )
            }
        }
    }
}

/*
 * Checks the truck profile sheet end to end against TruckProfileRepository. It covers picking a
 * preset chip, stepping and typing exact values, toggling hazmat, surviving a simulated process
 * restart, and changing the routed time. A second test pins the unit conversions behind the
 * routing costing and the steppers' lower limits. Assertions read the repository's current preset
 * rather than the screen, so each UI action is judged by the value it stored.
 */
package com.brinoto.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.brinoto.app.data.route.RouteRepository
import com.brinoto.app.data.route.RouteStatus
import com.brinoto.app.data.route.TestRoute
import com.brinoto.app.data.truck.TruckPreset
import com.brinoto.app.data.truck.TruckProfileRepository
import com.brinoto.app.data.truck.toCosting
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TruckProfileTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * This is a getter, so every read sees the value stored by the latest click.
     */
    private val preset get() = TruckProfileRepository.preset.value

    /** The sheet's "+" or "−" buttons, in field order: height, weight, length, width, axles. */
    private fun steppers(sign: String) = rule.onAllNodes(hasText(sign) and hasAnyAncestor(hasScrollAction()))

    /** Chip, steppers, clamped exact value, hazmat; kept across a restart; used by the next route fetch. */
    @Test fun truckSheet() {
        rule.onNodeWithText("TRUCK").performClick()
        rule.onNodeWithText("BOX 16'").performClick()
        assertEquals(TruckPreset.BoxTruck16, preset)
        steppers("+")[0].performClick()
        // The weight stepper is scrolled into view first, because a click needs the node to be on
        // screen.
        steppers("−")[1].performScrollTo().performClick()
        assertEquals(133 to 15_500, preset.heightIn to preset.weightLb)
        // The height label 11'1" is 133 inches (11 × 12 + 1) shown in feet and inches; tapping it
        // opens exact entry.
        rule.onNodeWithText("11'1\"").performClick()
        // 999 is outside the accepted range, and APPLY clamps it, so the preset ends with heightIn
        // at 220.
        rule.onNode(hasSetTextAction()).performTextReplacement("999")
        rule.onNodeWithText("APPLY").performClick()
        rule.onNodeWithText("ON").performScrollTo().performClick()
        val edited = TruckPreset.BoxTruck16.copy(heightIn = 220, weightLb = 15_500, hazmat = true)
        assertEquals(edited, preset)

        // The restart drops the DataStore handle and sets _preset back to SemiSleeper, so only a
        // value reloaded from disk can bring back the edited preset.
        restart(TruckProfileRepository, "dataStore", mapOf("_preset" to TruckPreset.SemiSleeper)) {
            TruckProfileRepository.init(rule.activity)
        }
        assertEquals(edited, preset)

        // Fetches the test route for a given preset and returns its total seconds; the cast fails
        // the test if the fetch does not load.
        val seconds = { p: TruckPreset ->
            (runBlocking { RouteRepository.fetch(TestRoute.Queens, TestRoute.LukensDr, p) } as RouteStatus.Loaded).r.totalSeconds
        }
        // Hazmat must make the route slower, which shows that the reloaded flag reaches the
        // costing sent with the fetch.
        assertTrue(seconds(preset) > seconds(preset.copy(hazmat = false)))
        // Clears the route this test loaded from RouteRepository.
        RouteRepository.clear()
    }

    /** The rules the sheet rests on: costing units, the spec summary, steppers held at their lower limits. */
    @Test fun rules() {
        // Costing is metric: 13'6" is 162 in × 0.0254 = 4.1148 m, 102 in is 2.5908 m, 65 ft is
        // 19.812 m, and 80,000 lb × 0.45359237 / 1000 ≈ 36.29 t.
        val c = TruckPreset.SemiSleeper.toCosting()
        assertEquals(4.1148, c.height, 1e-9)
        assertEquals(2.5908, c.width, 1e-9)
        assertEquals(19.812, c.length, 1e-9)
        assertEquals(36.29, c.weight, 0.01)
        // The summary shows height in feet and inches and weight with comma grouping.
        assertEquals("13'6\" · 80,000 lb", TruckPreset.SemiSleeper.specSummary)

        rule.onNodeWithText("TRUCK").performClick()
        rule.onNodeWithText("CARGO VAN").performClick() // 10,000 lb and 2 axles: both at their lower limits
        // Pressing "−" at a lower limit leaves the value unchanged, so the preset still equals
        // CargoVan afterwards.
        steppers("−")[1].performClick()
        steppers("−")[4].performScrollTo().performClick()
        assertEquals(TruckPreset.CargoVan, preset)
    }
}

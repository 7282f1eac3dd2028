/*
 * Drives MainActivity under Robolectric with native graphics, so captured screenshots carry real
 * pixel colours and the test can tell which duty-status button is highlighted. The single test
 * runs in a fixed order, because each step relies on the sheet the step before it opened. It opens
 * Driver tools from the 11-HR DRIVE cell and checks that the highlight follows a tap. It then
 * takes the pre-trip checklist counter through pass, fail and clear, and closes back to the Nav
 * screen.
 */
package com.brinoto.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import com.brinoto.app.ui.theme.TruckColors
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DriverToolsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Fill colour of a duty-status button, read just inside its top edge. */
    private fun fill(label: String): Color {
        // The bounds come from the semantics tree in root coordinates, the same space as the root
        // screenshot, so they can index its pixel map directly.
        val b = rule.onNodeWithText(label).fetchSemanticsNode().boundsInRoot
        // toInt truncates, so a button with centre x 57.9 and top 100.6 is read at pixel (57,
        // 102).
        return rule.onRoot().captureToImage().toPixelMap()[b.center.x.toInt(), b.top.toInt() + 2]
    }

    /** HOS cell → Driver tools; duty status; pre-trip PASS/FAIL count; CLOSE back to Nav. */
    @Test fun driverTools() {
        // Tapping the HOS cell opens Driver tools, and all four of its tab labels must be on
        // screen.
        rule.onNodeWithText("11-HR DRIVE").performClick()
        listOf("HOS", "IFTA", "FUEL", "PRETRIP").forEach { rule.onNodeWithText(it).assertIsDisplayed() }
        // DRIVING is the selected status when the sheet opens, and a selected button is filled
        // with the accent colour.
        assertEquals(TruckColors.accent, fill("DRIVING"))
        rule.onNodeWithText("SLEEPER").performClick()
        assertEquals(TruckColors.accent, fill("SLEEPER"))
        // Only one status is selected at a time: once SLEEPER is chosen, DRIVING loses the accent
        // fill.
        assertNotEquals(TruckColors.accent, fill("DRIVING"))

        rule.onNodeWithText("PRETRIP").performClick()
        // The checklist has 18 items, and none is checked when it opens.
        rule.onNodeWithText("0 / 18").assertIsDisplayed()
        rule.onAllNodesWithText("PASS")[0].performClick()
        rule.onNodeWithText("1 / 18").assertIsDisplayed()
        rule.onAllNodesWithText("FAIL")[0].performClick() // same item: pass becomes fail, still one checked
        rule.onNodeWithText("1 / 18").assertIsDisplayed()
        rule.onAllNodesWithText("FAIL")[0].performClick() // tapping the set FAIL again clears it
        rule.onNodeWithText("0 / 18").assertIsDisplayed()

        // CLOSE returns to the Nav screen, recognised by its DESTINATION control.
        rule.onNodeWithText("CLOSE").performClick()
        rule.onNodeWithText("DESTINATION").assertIsDisplayed()
    }
}

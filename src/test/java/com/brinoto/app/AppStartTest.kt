package com.brinoto.app

import android.app.NotificationManager
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import com.brinoto.app.data.settings.AppSettings
import com.brinoto.app.ui.screens.FirstRunScreen
import com.brinoto.app.ui.screens.OnboardingScreen
import com.brinoto.app.ui.theme.BrinoToTheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** The app starts on the Nav screen, with both channels and the battery exemption request. */
    @Test fun start() {
        rule.onNodeWithText("DESTINATION").assertIsDisplayed()
        rule.onNodeWithText("HEADING").assertIsDisplayed()
        val nm = rule.activity.getSystemService(NotificationManager::class.java)!!
        assertNotNull(nm.getNotificationChannel("brinoto.navigation"))
        assertNotNull(nm.getNotificationChannel("brinoto.voice"))
        val started = generateSequence { shadowOf(rule.activity).nextStartedActivity }.toList()
        val request = started.single { it.action == Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS }
        assertEquals("package:com.brinoto.app", request.dataString)
    }

    /** Night scrim, metric units and the trimmed nickname, kept across a restart; BACK to Nav. */
    @Test fun settings() {
        AppSettings.setNight(false); AppSettings.setMetric(false)
        rule.onNodeWithText("SETTINGS").performClick()
        val pixel = { rule.onRoot().captureToImage().toPixelMap().let { it[it.width / 2, it.height - 10] } }
        val day = pixel()
        rule.onAllNodes(isToggleable())[0].performClick() // NIGHT MODE
        rule.onAllNodes(isToggleable())[1].performClick() // METRIC UNITS
        assertTrue(pixel().red < day.red * 0.6f)
        rule.onNode(hasSetTextAction()).performTextReplacement("bob smith jones")
        rule.onNode(hasSetTextAction()).assertTextEquals("BOB SMITH JO")
        restart(AppSettings, "ds", mapOf("_nightMode" to false, "_metric" to false, "_nickname" to "DRIVER")) {
            AppSettings.init(rule.activity)
        }
        assertEquals(listOf(true, true, "BOB SMITH JO"),
            listOf(AppSettings.nightMode.value, AppSettings.metric.value, AppSettings.nickname.value))
        rule.onNodeWithText("BACK").performClick()
        rule.onNodeWithText("KM/H").assertIsDisplayed()
    }

    /** The three onboarding pages (NEXT, NEXT, GET STARTED) lead to First run, whose CONTINUE is reported. */
    @Test fun onboarding() {
        var continued = 0
        rule.runOnUiThread {
            rule.activity.setContent {
                BrinoToTheme {
                    var firstRun by remember { mutableStateOf(false) }
                    if (firstRun) FirstRunScreen(onDone = { continued++ }) else OnboardingScreen(onDone = { firstRun = true })
                }
            }
        }
        rule.onNodeWithText("Truck-aware routing").assertIsDisplayed()
        rule.onNodeWithText("NEXT").performClick()
        rule.onNodeWithText("Convoy mode + PTT").assertIsDisplayed()
        rule.onNodeWithText("NEXT").performClick()
        rule.onNodeWithText("Offline maps").assertIsDisplayed()
        rule.onNodeWithText("GET STARTED").performClick()
        rule.onNodeWithText("CONTINUE").performClick()
        assertEquals(1, continued)
    }
}

/*
 * Drives the Nav screen through MainActivity under Robolectric. An ordered rule first resets the
 * app's process-wide objects (location, orientation, settings, truck preset and route) to a
 * fresh-process state, and only then launches the activity. Fixes enter through the location
 * service via simulateFix, and routes are fetched directly or picked through the destination
 * search. Checks read either the semantics tree or the MapLibre map, found by walking the view
 * hierarchy. The after helper finds a value by its position right after its label in screen text
 * order, so a layout change that reorders texts changes what it returns.
 */
package com.brinoto.app.nav

import android.Manifest
import android.app.Application
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.brinoto.app.MainActivity
import com.brinoto.app.car.ROUTE_SRC_ID
import com.brinoto.app.data.location.LocationRepository
import com.brinoto.app.data.route.RouteRepository
import com.brinoto.app.data.route.RouteStatus
import com.brinoto.app.data.route.TestRoute
import com.brinoto.app.data.sensors.OrientationRepository
import com.brinoto.app.data.settings.AppSettings
import com.brinoto.app.data.truck.TruckPreset
import com.brinoto.app.data.truck.TruckProfileRepository
import com.brinoto.app.service.LocationForegroundService
import com.brinoto.app.simulateFix
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.MapView
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.LineString
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The Nav screen as MainActivity opens it: location granted, fixes through the location service, the stub server. */
@RunWith(RobolectricTestRunner::class)
class NavScreenTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val sensors get() = app.getSystemService(SensorManager::class.java)!!

    // Before the activity starts, as on a fresh process: no fix yet, no route, the default preset,
    // voice commands off (the stub's current command is shared with other runs), a compass, and the
    // manifest's startup provider, which Robolectric does not create, attaching ProcessLifecycleOwner
    // to this test's application (AppInitializer keeps the one it made for the first test).
    @get:Rule(order = 0) val freshProcess = object : ExternalResource() {
        override fun before() {
            // Granting here, before the order-1 rule launches the activity, means the activity has
            // the permission from its first check.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            // A rotation-vector sensor must exist for the compass, and liveSpeedAndHeading later
            // sends it an event.
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
            // Nulling the private static sInstance makes the provider below create a new
            // AppInitializer bound to this test's application.
            AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
            // The authority is the package name followed by .androidx-startup.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "com.brinoto.app.androidx-startup")
            // Both repositories are stopped so the activity starts them afresh.
            LocationRepository.stop(app)
            OrientationRepository.stop()
            (field(LocationForegroundService::class.java, "_locations") as MutableSharedFlow<*>).resetReplayCache()
            // _current is set straight to null, so the screen opens with no fix shown.
            @Suppress("UNCHECKED_CAST") (field(LocationRepository::class.java, "_current") as MutableStateFlow<Any?>).value = null
            // Pending AppSettings writes are joined first, so a write still in flight cannot land
            // after the voice setting set next.
            runBlocking { (field(AppSettings::class.java, "scope") as CoroutineScope).coroutineContext.job.children.forEach { it.join() } }
            AppSettings.setVoice(false)
            // The tests below expect SemiSleeper's figures, such as 13'6" and 80,000 lb in the
            // analysis.
            TruckProfileRepository.set(TruckPreset.SemiSleeper)
            RouteRepository.clear()
        }
    }
    /**
     * Order 1 launches MainActivity only after the reset in order 0 has run.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * get(null) reads a static field and throws for an instance field.
     */
    private fun field(c: Class<*>, name: String) = c.getDeclaredField(name).apply { isAccessible = true }.get(null)

    /** The text shown right after [label] (texts in screen order). */
    private fun after(label: String): String {
        // useUnmergedTree keeps each Text in its own node, so a label and its value stay separate
        // entries instead of merging into one button.
        val texts = rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { n -> n.config[SemanticsProperties.Text].map { it.text } }
        // Values are found by position: with texts [HEADING, 90°, …], after("HEADING") returns
        // "90°".
        return texts[texts.indexOf(label) + 1]
    }

    private fun fix() {
        // Idling first lets the activity request the location service, whose start intent
        // simulateFix needs.
        rule.waitForIdle()
        simulateFix(app)
        rule.waitForIdle() // delivers the fix on the main looper
        rule.waitUntil(5_000) { LocationRepository.current.value != null }
    }

    /**
     * Uses the repository's current preset, so the fetched route matches the preset the screen
     * shows.
     */
    private fun loadRoute() = runBlocking { RouteRepository.fetch(TestRoute.Queens, TestRoute.LukensDr, TruckProfileRepository.preset.value) }

    /**
     * Searches the view tree depth first for a MapView. getMapAsync sets m straight away only when
     * the map is already ready; otherwise the search moves on and may return null.
     */
    private fun map(v: View = rule.activity.window.decorView): MapLibreMap? =
        (v as? MapView)?.let { mv -> var m: MapLibreMap? = null; mv.getMapAsync { m = it }; m }
            ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { map(it) }

    /**
     * Returns null while the style has not loaded or has no route source yet.
     */
    private fun routeGeoJson(): String? { var json: String? = null; map()!!.getStyle { json = it.getSourceAs<GeoJsonSource>(ROUTE_SRC_ID)?.geoJson }; return json }

    /**
     * Types a query, waits up to 10 s for the LUKENS DRIVE result to appear, then taps it.
     */
    private fun pickDestination() {
        rule.onNodeWithText("DESTINATION").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Lukens")
        rule.waitUntil(10_000) { rule.onAllNodesWithText("LUKENS DRIVE").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("LUKENS DRIVE").performClick()
    }

    /** Also back from the background, where the process observer stops both repositories: a new fix and the compass show. */
    @Test fun liveSpeedAndHeading() {
        rule.waitForIdle()
        // Before any fix, both speed and heading show an em dash.
        assertEquals("—", after("SPEED · POSTED"))
        assertEquals("—", after("HEADING"))
        fix()
        // The 10 m/s from simulateFix is 22.37 mph, shown rounded as 22.
        rule.waitUntil(5_000) { after("SPEED · POSTED") == "22" }
        // The fix carries bearing 90, which becomes the heading shown.
        assertEquals("90°", after("HEADING"))

        // Moving to CREATED stops the activity, which puts the app in the background.
        rule.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // ProcessLifecycleOwner waits 700 ms before ON_STOP
        // Resuming must restart both repositories for the next fix and sensor event to reach the
        // screen.
        rule.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        rule.waitForIdle()
        // This fix has no bearing, so the heading shown has to come from the compass.
        simulateFix(app, speed = 15f, bearing = null)
        val h = Math.toRadians(-359.8) / 2 // a rotation about the vertical axis to 359.8°
        // The rotation vector is the quaternion (0, 0, sin h, cos h), a rotation about the
        // vertical axis by twice h.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
            sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), floatArrayOf(0f, 0f, sin(h).toFloat(), cos(h).toFloat())).build())
        // 15 m/s is 33.55 mph, which rounds to 34.
        rule.waitUntil(5_000) { after("SPEED · POSTED") == "34" }
        // 359.8° rounds to 360, which is shown as 0°, so the heading wraps at a full turn.
        assertEquals("0°", after("HEADING"))
    }

    @Test fun setDestination() {
        pickDestination() // no fix yet: reported, not routed
        rule.onNodeWithText("no GPS fix yet").assertExists()
        assertEquals(RouteStatus.Idle, RouteRepository.status.value)

        // With a fix in place, the same pick now routes.
        fix()
        pickDestination()
        rule.waitUntil(10_000) { RouteRepository.status.value is RouteStatus.Loaded }
        rule.onNodeWithText("DRIVE SOUTHWEST.").assertExists()
        rule.onNode(hasText("STEPS") and hasText("2")).assertExists()
        // Distance shows miles to one decimal, and time shows hours:minutes.
        assertEquals("117.2 MI", after("DIST LEFT"))
        assertEquals("2:20", after("TIME LEFT"))
        // The map draws the route asynchronously, so the source is polled until it holds a line.
        rule.waitUntil(5_000) { routeGeoJson()?.contains("LineString") == true }
        val line = (Feature.fromJson(routeGeoJson()!!).geometry() as LineString).coordinates()
        // The line starts at the simulated Queens fix and ends at the destination, each within
        // 1e-5 degrees.
        assertEquals(40.7255421, line.first().latitude(), 1e-5)
        assertEquals(-73.7919066, line.first().longitude(), 1e-5)
        assertEquals(39.685772, line.last().latitude(), 1e-5)
        assertEquals(-75.5475966, line.last().longitude(), 1e-5)
    }

    @Test fun stepsSheet() {
        // The route is fetched directly, with no fix and no destination search.
        loadRoute()
        rule.onNodeWithText("STEPS").performClick()
        listOf(
            "1. Drive southwest.", "117 MI  ·  2h 20m  ·  LUKENS DR DE",
            "2. You have arrived at LUKENS DR DE.", "0.00 MI  ·  0s",
            "ROUTED FOR SLEEPER",
        ).forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test fun wholeRouteAndBack() {
        // The fix places the camera at Queens, and the route gives WHOLE ROUTE something to frame.
        fix()
        loadRoute()
        rule.waitForIdle()
        rule.onNodeWithText("WHOLE ROUTE").performClick()
        rule.waitForIdle()
        // The whole-route view is flat and centred on the midpoint of the start and the
        // destination.
        map()!!.cameraPosition.let {
            assertEquals(0.0, it.tilt, 0.0)
            assertEquals((40.7255421 + 39.685772) / 2, it.target!!.latitude, 1e-5)
            assertEquals((-73.7919066 - 75.5475966) / 2, it.target!!.longitude, 1e-5)
        }
        // A second tap goes back to following: tilted 45°, turned to the fix's 90° bearing and
        // centred exactly on the fix.
        rule.onNodeWithText("WHOLE ROUTE").performClick()
        rule.waitForIdle()
        map()!!.cameraPosition.let {
            assertEquals(45.0, it.tilt, 0.0)
            assertEquals(90.0, it.bearing, 0.0)
            assertEquals(40.7255421, it.target!!.latitude, 0.0)
            assertEquals(-73.7919066, it.target!!.longitude, 0.0)
        }
    }

    @Test fun dropPinCounts() {
        // Each CRASH pin raises the count on the DROP PIN button by one.
        for (n in 1..2) {
            rule.onNodeWithText("DROP PIN").performClick()
            rule.onNodeWithText("CRASH").performClick()
            rule.onNode(hasText("DROP PIN") and hasText("$n")).assertExists()
        }
        // The count survives leaving for Settings and coming back.
        rule.onNodeWithText("SETTINGS").performClick()
        rule.onNodeWithText("BACK").performClick()
        rule.onNode(hasText("DROP PIN") and hasText("2")).assertExists()
    }

    @Test fun routeAnalysisFollowsPreset() {
        rule.onNodeWithText("ANALYSIS").performClick()
        // SemiSleeper's analysis lists its dimensions and three avoided items.
        listOf("13'6\" max height", "80,000 lb gross vehicle weight", "65' total length", "102 in width · 5 axles", "3 AVOIDED")
            .forEach { rule.onNodeWithText(it).assertExists() }
        rule.onNodeWithText("HAZMAT class enabled").assertDoesNotExist()
        // Changing the preset in the repository updates the open analysis without any tap.
        TruckProfileRepository.set(TruckPreset.TankerHazmat)
        listOf("HAZMAT class enabled", "Holland / Lincoln / Queens-Midtown", "50' total length", "4 AVOIDED")
            .forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test fun partySheetOpensAndCloses() {
        rule.onNodeWithText("PARTY").performClick()
        rule.onNodeWithText("JOIN AN EXISTING PARTY").assertExists()
        rule.onNodeWithText("CLOSE").performClick()
        // The sheet is gone once its Route Party title no longer exists.
        rule.onNodeWithText("Route Party").assertDoesNotExist()
    }
}

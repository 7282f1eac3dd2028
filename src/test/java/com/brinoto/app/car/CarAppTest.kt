/*
 * Exercises the car side with the androidx.car.app test harness. It covers the session's
 * navigation template with and without a route, the map renderer drawing on a host surface, and
 * the host validator chosen by build type. template() resumes a fresh session and its top screen
 * before reading the template. Each test sets RouteRepository first, by clearing it or fetching,
 * because the template reflects whatever route the repository holds at that moment. Map checks
 * poll the style's GeoJSON sources while advancing the main looper, since the map updates
 * asynchronously.
 */
package com.brinoto.app.car

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.location.Location
import android.location.LocationManager
import android.media.ImageReader
import android.os.Looper
import androidx.car.app.OnDoneCallback
import androidx.car.app.SurfaceContainer
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.testing.ScreenController
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestAppManager
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.car.app.validation.HostValidator
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.brinoto.app.data.location.LocationRepository
import com.brinoto.app.data.route.RouteRepository
import com.brinoto.app.data.route.RouteStatus
import com.brinoto.app.data.route.TestRoute
import com.brinoto.app.data.truck.TruckPreset
import com.brinoto.app.service.LocationForegroundService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.style.sources.GeoJsonSource
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CarAppTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * A single TestCarContext per test instance records calls such as finishCarApp, which
     * exitWithoutRoute checks afterwards.
     */
    private val carContext = TestCarContext.createCarContext(app)

    private fun template(): NavigationTemplate {
        SessionController(BrinoToCarSession(), carContext, Intent()).moveToState(Lifecycle.State.RESUMED)
        // The test screen manager does not pass the session's lifecycle on to its screens.
        val screen = ScreenController(carContext.getCarService(TestScreenManager::class.java).top).moveToState(Lifecycle.State.RESUMED).screen
        // Idling the main looper runs any work the screen posted while resuming, before its
        // template is read.
        ShadowLooper.idleMainLooper()
        // The cast fails the test if the screen shows any other template type.
        return screen.onGetTemplate() as NavigationTemplate
    }

    /** With no route only Exit shows, and it finishes the car app. */
    @Test fun exitWithoutRoute() {
        // The route is cleared first, because RouteRepository keeps its state between tests.
        RouteRepository.clear()
        val t = template()
        assertNull(t.destinationTravelEstimate)
        assertNull(t.navigationInfo)
        val exit = t.actionStrip!!.actions.single()
        assertEquals("Exit", exit.title.toString())
        // sendClick needs a callback; an anonymous OnDoneCallback relies on its default methods.
        exit.onClickDelegate!!.sendClick(object : OnDoneCallback {})
        // The click is handled through the main looper, so the looper is drained before
        // finishCarApp is checked.
        ShadowLooper.idleMainLooper()
        assertTrue(carContext.hasCalledFinishCarApp())
    }

    /** A loaded route's estimate and first step; the car surface gets the map with route and position. */
    @Test fun routeOnTemplateAndSurface() {
        // The route is loaded before the session starts, so the very first template already
        // carries it.
        val route = (runBlocking { RouteRepository.fetch(TestRoute.Queens, TestRoute.LukensDr, TruckPreset.SemiSleeper) }
            as RouteStatus.Loaded).r
        val t = template()
        val estimate = t.destinationTravelEstimate!!
        // The template's remaining distance must equal the route's total miles, and its remaining
        // time must equal total seconds as a Long.
        assertEquals(route.totalMiles, estimate.remainingDistance!!.displayDistance, 1e-9)
        assertEquals(route.totalSeconds.toLong(), estimate.remainingTimeSeconds)
        val info = t.navigationInfo as RoutingInfo
        // The current step is the route's first maneuver, and its length is the distance shown to
        // that step.
        assertEquals(route.maneuvers[0].instruction, info.currentStep!!.cue.toString())
        assertEquals(route.maneuvers[0].length, info.currentDistance!!.displayDistance, 1e-9)

        // The host hands its surface to the renderer, which shows the map on a virtual display.
        val renderer = carContext.getCarService(TestAppManager::class.java).surfaceCallback as CarMapRenderer
        // ImageReader supplies a real 800×480 Surface without any display; 160 is the dpi passed
        // with it.
        val surface = ImageReader.newInstance(800, 480, PixelFormat.RGBA_8888, 2).surface
        renderer.onSurfaceAvailable(SurfaceContainer(surface, 800, 480, 160))
        // The renderer must have created a virtual display named BrinoToCarDisplay on that
        // surface.
        assertTrue(app.getSystemService(DisplayManager::class.java)!!.displays.any { it.name == "BrinoToCarDisplay" })
        val map = renderer.mapContainer.mapLibreMapInstance!!
        // Polls for up to 5 s, advancing the main looper 100 ms at a time. getStyle runs its
        // callback only once the style has loaded, so json stays empty until then; the !! fails if
        // the style has no source with that id.
        fun sourceShows(id: String, text: String): Boolean {
            val deadline = System.currentTimeMillis() + 5_000
            while (System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
                var json = ""
                map.getStyle { json = it.getSourceAs<GeoJsonSource>(id)!!.geoJson.orEmpty() }
                if (text in json) return true
            }
            return false
        }
        // The route loaded before the surface existed is drawn once the map is ready, from Queens.
        assertTrue(sourceShows(ROUTE_SRC_ID, "\"LineString\",\"coordinates\":[[-73.7919"))

        // A GPS fix through the location service reaches the position source.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // start is called as the app would call it; the service is then built directly here, not
        // from the queued start intent.
        LocationRepository.start(app)
        Robolectric.buildService(LocationForegroundService::class.java).create()
        // Only the coordinates are set. The position source writes them as [longitude, latitude],
        // the GeoJSON order the check below expects.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 40.5; longitude = -74.25 })
        assertTrue(sourceShows(USER_SRC_ID, "[-74.25,40.5]"))
        // Stops the location updates started above.
        LocationRepository.stop(app)
    }

    /** Release builds accept only the library's allow-listed hosts; debuggable builds any host. */
    @Test fun hostValidator() {
        // create() runs onCreate, so applicationInfo belongs to the service and its flags can be
        // edited in place.
        val service = Robolectric.buildService(BrinoToCarAppService::class.java).create().get()
        // Clearing FLAG_DEBUGGABLE makes the service pick the validator it uses for release
        // builds.
        service.applicationInfo.flags = service.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE.inv()
        val release = service.createHostValidator()
        assertNotSame(HostValidator.ALLOW_ALL_HOSTS_VALIDATOR, release)
        val sample = app.resources.getStringArray(androidx.car.app.R.array.hosts_allowlist_sample)
        // Each sample entry is split on its comma into two trimmed parts and grouped by the second
        // part, with the first parts as values; this builds the map that allowedHosts must equal.
        assertEquals(sample.map { it.split(",").map(String::trim) }.groupBy({ it[1] }, { it[0] }), release.allowedHosts)
        service.applicationInfo.flags = service.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // With the flag set again, the shared ALLOW_ALL_HOSTS_VALIDATOR instance is returned, and
        // assertSame checks this by identity.
        assertSame(HostValidator.ALLOW_ALL_HOSTS_VALIDATOR, service.createHostValidator())
    }
}

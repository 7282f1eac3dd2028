/*
 * Tests the data layer against the server the tests run against: route fetching and its failure
 * status, geocoding and its ranking, voice commands, deep links and the update check. The stub
 * helper both reads that server's state and changes it, so a changed value, such as the current
 * voice command or version.json, stays in place for later runs; the update test therefore restores
 * what it found. Tests that need a location first get a real fix through LocationRepository with
 * gpsFix. They then wait on RouteRepository.status or the poller's state with helpers that keep
 * advancing the main looper.
 */
package com.brinoto.app.data

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.brinoto.app.BuildConfig
import com.brinoto.app.MainActivity
import com.brinoto.app.data.geocoding.GeoResult
import com.brinoto.app.data.geocoding.GeocodingClient
import com.brinoto.app.data.jarvis.JarvisCommandPoller
import com.brinoto.app.data.jarvis.JarvisCommandPoller.State.Applied
import com.brinoto.app.data.jarvis.JarvisCommandPoller.State.Failed
import com.brinoto.app.data.location.LocationRepository
import com.brinoto.app.data.route.RouteRepository
import com.brinoto.app.data.route.RouteStatus
import com.brinoto.app.data.route.TestRoute
import com.brinoto.app.data.truck.TruckPreset
import com.brinoto.app.data.update.UpdateChecker
import com.brinoto.app.data.valhalla.Loc
import com.brinoto.app.simulateFix
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Routing, geocoding, voice commands, deep links and the update check against the stub server. */
@RunWith(RobolectricTestRunner::class)
class RoutingTest {
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** GET, or POST [body], to the stub server (the update and voice-command base URL). */
    private fun stub(path: String, body: String? = null): String = OkHttpClient().newCall(
        Request.Builder().url("${BuildConfig.UPDATE_BASE_URL}/$path").apply { if (body != null) post(body.toRequestBody()) }.build()
    ).execute().use { it.body!!.string() }

    /**
     * Checks done every 20 ms and idles the main looper between checks so main-thread callbacks
     * can run; it throws "timed out" after ms, which defaults to 10 s.
     */
    private fun waitFor(ms: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A fix in LocationRepository through its own path: permission, start, the location service. */
    private fun gpsFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Stopping first lets start request the service again, so simulateFix finds a start intent
        // even if an earlier test already started the service.
        LocationRepository.stop(app)
        LocationRepository.start(app)
        simulateFix(app)
        // The fix arrives through the main looper, which waitFor keeps idling until current is
        // set.
        waitFor { LocationRepository.current.value != null }
    }

    /** Runs the poller until [done] or [ms] pass; true if [done]. */
    private suspend fun pollUntil(ms: Long, done: () -> Boolean): Boolean = coroutineScope {
        // The poller runs on the IO dispatcher so its network calls do not block the runBlocking
        // thread, where done is checked.
        val poller = launch(Dispatchers.IO) { JarvisCommandPoller.run() }
        // withTimeoutOrNull yields null when time runs out, and that null becomes false; done is
        // rechecked every 20 ms.
        val ok = withTimeoutOrNull(ms) { while (!done()) delay(20); true } ?: false
        // The poller is cancelled and joined before returning, so no loop keeps polling into the
        // next step; the next pollUntil starts a fresh loop.
        poller.cancelAndJoin()
        ok
    }

    @Test fun routeFetchUsesPresetCostingAndReportsFailure() = runBlocking {
        // A successful fetch also becomes RouteRepository's current status.
        val ok = RouteRepository.fetch(TestRoute.Queens, TestRoute.LukensDr, TruckPreset.SemiSleeper) as RouteStatus.Loaded
        assertEquals(ok, RouteRepository.status.value)
        assertTrue(ok.r.maneuvers.size == 2 && ok.r.totalMiles > 0 && ok.r.totalSeconds > 0)
        // The stub drives 55 mph, 50 over 15 t (weight sent in tonnes), 45 with hazmat.
        for ((preset, mph) in listOf(TruckPreset.SemiSleeper to 50.0, TruckPreset.CargoVan to 55.0, TruckPreset.TankerHazmat to 45.0)) {
            val r = (RouteRepository.fetch(TestRoute.Queens, TestRoute.LukensDr, preset) as RouteStatus.Loaded).r
            // Average speed is miles ÷ seconds × 3600; for example, about 117.2 mi over about
            // 8,438 s gives 50 mph. shortName labels which preset failed.
            assertEquals(preset.shortName, mph, r.totalMiles / r.totalSeconds * 3600, 0.01)
        }
        // Latitude 95 is out of range, so the server answers 400; the status line becomes the
        // failure message and replaces the loaded status.
        val failed = RouteRepository.fetch(TestRoute.Queens, Loc(95.0, 10.0), TruckPreset.SemiSleeper)
        assertEquals(RouteStatus.Failed("HTTP 400 Bad Request"), failed)
        assertEquals(failed, RouteRepository.status.value)
    }

    @Test fun geocodingSearch() = runBlocking {
        // A query with no match gives an empty list inside a successful Result, not a failure.
        assertEquals(emptyList<GeoResult>(), GeocodingClient.search("Atlantis Qwerty").getOrThrow())
        // Typed coordinates are the one result (the stub has no place matching these words)...
        val typed = "40.73000, -73.79000"
        // The input is trimmed and spaces around the comma are ignored. Both text fields are the
        // coordinates formatted to five decimals, and the last field is null.
        assertEquals(listOf(GeoResult(40.73, -73.79, typed, typed, null)), GeocodingClient.search(" 40.73 , -73.79 ").getOrThrow())
        // ...unless out of range: then the geocoder is asked, and it has nothing.
        assertEquals(emptyList<GeoResult>(), GeocodingClient.search("95, 10").getOrThrow())
        // With near null, nothing is passed and the search is unbiased; with a location, its lat
        // and lon go to nearLat and nearLon.
        suspend fun wilmington(near: Loc?) = GeocodingClient.search("Wilmington", nearLat = near?.lat, nearLon = near?.lon).getOrThrow()
        // The second comma-separated part of sub names the state; without a bias, North Carolina
        // comes first.
        assertEquals(listOf("North Carolina", "Delaware"), wilmington(null).map { it.sub!!.split(", ")[1] })
        val nearQueens = wilmington(TestRoute.Queens)
        // Biasing toward Queens moves the Delaware match to the front, so ranking depends on the
        // near point.
        assertEquals(listOf("Delaware", "North Carolina"), nearQueens.map { it.sub!!.split(", ")[1] })
        assertEquals("Wilmington" to "New Castle County, Delaware, United States", nearQueens[0].label to nearQueens[0].sub)
    }

    @Test fun voiceCommandAppliedOnce() = runBlocking {
        // A fix is needed before any routing, and the route is cleared so that a Loaded status can
        // only come from the command.
        gpsFix()
        RouteRepository.clear()
        // Posting sets the server's current command, which the poller picks up on its next poll.
        stub("jarvis/command", """{"query":"Lukens Drive"}""")
        // Both the loaded route and the poller's Applied state for that query must appear within
        // 10 s.
        assertTrue(pollUntil(10_000) { RouteRepository.status.value is RouteStatus.Loaded && JarvisCommandPoller.state.value == Applied("Lukens Drive") })
        assertEquals("Lukens Drive", (RouteRepository.status.value as RouteStatus.Loaded).r.toName)
        // The same id again (a fresh poll loop polls at once): not routed again.
        RouteRepository.clear()
        // Expected to return false: the status must stay Idle for the whole 1.5 s window.
        assertFalse(pollUntil(1_500) { RouteRepository.status.value != RouteStatus.Idle })
        stub("jarvis/command", """{"query":"Zzyzx Nowhere"}""")
        // The failed state carries both the query and the reason, and no route is fetched, so the
        // status stays Idle.
        assertTrue(pollUntil(10_000) { JarvisCommandPoller.state.value is Failed })
        assertEquals(Failed("Zzyzx Nowhere", "couldn't geocode \"Zzyzx Nowhere\""), JarvisCommandPoller.state.value)
        assertEquals(RouteStatus.Idle, RouteRepository.status.value)
    }

    @Test fun deepLinkRoutes() {
        // Same setup as the voice test: a real fix and an empty route status.
        gpsFix()
        RouteRepository.clear()
        // create() runs onCreate with the VIEW intent, where the link is handled.
        fun open(url: String) = Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(url))).create()
        // Typed coordinates route without waiting on the network, so an applied link would already be Loading.
        open("https://other.example/open?q=39.68,-75.54")
        // Runs the posted main-thread work, so a link that had been applied would already have
        // started routing.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RouteStatus.Idle, RouteRepository.status.value)
        // A place name on deeplink.example is geocoded and routed; %20 decodes to a space.
        open("https://deeplink.example/open?q=Lukens%20Drive")
        waitFor { RouteRepository.status.value is RouteStatus.Loaded }
        assertEquals("Lukens Drive", (RouteRepository.status.value as RouteStatus.Loaded).r.toName)
    }

    @Test fun updateCheckInstallsOnlyNewerBuild() = runBlocking {
        // The current version.json is saved so the finally block can put it back.
        val saved = stub("version.json")
        try {
            // An epoch equal to this build's is not newer, so no install activity must start.
            stub("version.json", """{"build_epoch": ${BuildConfig.BUILD_EPOCH}, "url": "/update/brinoto.apk"}""")
            UpdateChecker.checkAndMaybeInstall(app)
            assertNull(shadowOf(app).nextStartedActivity)

            stub("version.json", """{"build_epoch": ${BuildConfig.BUILD_EPOCH + 1}, "url": "/update/brinoto.apk"}""")
            UpdateChecker.checkAndMaybeInstall(app)
            // With a newer epoch, the APK is downloaded into the cache's updates folder, and its
            // bytes must match stubs/update/brinoto.apk.
            val apk = File(app.cacheDir, "updates/brinoto-update.apk")
            assertArrayEquals(File("stubs/update/brinoto.apk").readBytes(), apk.readBytes())
            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
            // The install intent points at a content URI under the app's own fileprovider
            // authority and grants read permission on it.
            assertEquals("content://${app.packageName}.fileprovider/updates/brinoto-update.apk", install.data.toString())
            assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        } finally {
            // This runs even when an assertion fails, so the server is left as it was found.
            stub("version.json", saved)
        }
    }
}

/*
 * Provides two entry points that run the app headless and print what it shows, rather than
 * asserting anything. app waits for the Nav screen to settle, dumps every semantics node and saves
 * a PNG of the root. car loads the Queens to Lukens Drive route first, then resumes the car
 * session and prints the top screen's navigation template. The order in car matters because the
 * template is built from whatever RouteRepository holds when the session starts.
 */
package com.brinoto.app

import android.content.Intent
import android.graphics.Bitmap
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.brinoto.app.car.BrinoToCarSession
import com.brinoto.app.data.route.RouteRepository
import com.brinoto.app.data.route.RouteStatus
import com.brinoto.app.data.route.TestRoute
import com.brinoto.app.data.truck.TruckPreset
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app under Robolectric, its host here (not part of the test run):
 * `mvn -Pstubs test -Dtest=StartApp#app` prints the Nav screen's texts and writes target/screenshots/nav.png;
 * `mvn -Pstubs test -Dtest=StartApp#car` loads the test route, starts the Android Auto session and prints its template
 * (actions, destination estimate, current step).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun app() {
        // Waiting for idle lets composition and layout finish, so the dump and the screenshot show
        // the same settled frame.
        rule.waitForIdle()
        // maxDepth set to Int.MAX_VALUE prints the tree at every depth, so nested texts inside
        // buttons and sheets appear too.
        println(rule.onRoot().printToString(maxDepth = Int.MAX_VALUE))
        // parentFile is null only for a bare file name, hence the safe call; mkdirs creates
        // target/screenshots when it is missing.
        val png = File("target/screenshots/nav.png").apply { parentFile?.mkdirs() }
        // The quality value is ignored for PNG, which is lossless; use closes the stream even if
        // encoding throws.
        png.outputStream().use { rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
    }

    @Test fun car() {
        // If the fetch fails, the session still starts, and the printed line carries the failure
        // message instead of "loaded".
        val route = runBlocking { RouteRepository.fetch(TestRoute.Queens, TestRoute.LukensDr, TruckPreset.SemiSleeper) }
        println("route: " + ((route as? RouteStatus.Failed)?.msg ?: "loaded"))
        val carContext = TestCarContext.createCarContext(ApplicationProvider.getApplicationContext())
        // Resuming the session puts its first screen on the test screen manager, where the next
        // line reads it.
        SessionController(BrinoToCarSession(), carContext, Intent()).moveToState(Lifecycle.State.RESUMED)
        // The cast fails if the top screen returns any template other than a NavigationTemplate.
        val t = carContext.getCarService(TestScreenManager::class.java).top.onGetTemplate() as NavigationTemplate
        val eta = t.destinationTravelEstimate
        val info = t.navigationInfo as? RoutingInfo
        println("NavigationTemplate actions=${t.actionStrip?.actions?.map { it.title }}")
        // Each null-safe chain prints null for any missing part, for example when there is no
        // route and therefore no travel estimate.
        println("  destination: ${eta?.remainingDistance?.displayDistance?.let { "%.1f mi".format(it) }}, ${eta?.remainingTimeSeconds} s")
        println("  step: ${info?.currentStep?.cue} in ${info?.currentDistance?.displayDistance?.let { "%.1f mi".format(it) }}")
    }
}

/*
 * A car-host navigation screen that mirrors shared route and location state onto a map renderer
 * and a navigation template. While the screen is started, two coroutines collect the route-status
 * and current-location flows. A route change calls invalidate so the host asks onGetTemplate
 * again, then waits for the map before drawing the route line. A location change moves the
 * position on the map. onGetTemplate reads the current route status to show the ETA and the first
 * maneuver, and onStop cancels both collectors.
 */
package com.brinoto.app.car

import androidx.car.app.CarContext
import androidx.car.app.Screen
import androidx.car.app.model.Action
import androidx.car.app.model.ActionStrip
import androidx.car.app.model.DateTimeWithZone
import androidx.car.app.model.Distance
import androidx.car.app.model.Template
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.navigation.model.RoutingInfo
import androidx.car.app.navigation.model.Step
import androidx.car.app.navigation.model.TravelEstimate
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.brinoto.app.data.location.LocationRepository
import com.brinoto.app.data.route.RouteRepository
import com.brinoto.app.data.route.RouteStatus
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class BrinoToCarScreen(
    carContext: CarContext,
    private val carMapRenderer: CarMapRenderer
) : Screen(carContext), DefaultLifecycleObserver {

    /**
     * SupervisorJob keeps a failure in one collector from cancelling the other, and Main keeps
     * invalidate and the map calls on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * These are kept so onStop can cancel them; each onStart replaces them with new jobs.
     */
    private var routeJob: Job? = null
    private var locJob: Job? = null

    init {
        // Registering itself as an observer ties onStart and onStop to this screen's lifecycle.
        lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        // Collect route updates and push to renderer
        routeJob = scope.launch {
            // With collectLatest, a newer status cancels a pending wait for the map, so only the
            // latest route is drawn.
            RouteRepository.status.collectLatest { status ->
                val route = (status as? RouteStatus.Loaded)?.r
                // This runs before the wait so the template refreshes even while the map is not
                // ready.
                invalidate() // refresh template
                // The map exists only once the host has given a surface and drops updates until then.
                while (carMapRenderer.mapContainer.mapLibreMapInstance == null) delay(100)
                // Any status other than Loaded passes a null shape, and the precision falls back
                // to 6.
                carMapRenderer.mapContainer.updateRoute(route?.encodedShape, route?.precision ?: 6)
            }
        }
        // Collect location updates and push to renderer
        locJob = scope.launch {
            LocationRepository.current.collectLatest { loc ->
                carMapRenderer.mapContainer.updatePosition(loc?.lat, loc?.lon, loc?.headingDeg)
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        routeJob?.cancel()
        locJob?.cancel()
    }

    override fun onGetTemplate(): Template {
        // This reads a snapshot because the host calls onGetTemplate synchronously.
        val status = RouteRepository.status.value
        val navBuilder = NavigationTemplate.Builder()
            .setActionStrip(
                ActionStrip.Builder()
                    .addAction(
                        Action.Builder()
                            .setTitle("Exit")
                            .setOnClickListener { carContext.finishCarApp() }
                            .build()
                    )
                    .build()
            )

        val route = (status as? RouteStatus.Loaded)?.r
        if (route != null) {
            // ETA (now + totalSeconds)
            val eta = Calendar.getInstance()
            // For example, totalSeconds of 1800 puts the ETA 30 minutes after now, in the device's
            // default time zone.
            eta.add(Calendar.SECOND, route.totalSeconds.toInt())
            navBuilder.setDestinationTravelEstimate(
                TravelEstimate.Builder(
                    Distance.create(route.totalMiles, Distance.UNIT_MILES),
                    DateTimeWithZone.create(eta.timeInMillis, TimeZone.getDefault())
                ).setRemainingTimeSeconds(route.totalSeconds.toLong())
                    .build()
            )

            // Current step
            val m = route.maneuvers.firstOrNull()
            // Only the first maneuver is shown, and its length in miles is the distance to that
            // step.
            if (m != null) {
                val step = Step.Builder()
                    .setCue(m.instruction)
                    .build()
                val routingInfo = RoutingInfo.Builder()
                    .setCurrentStep(
                        step,
                        Distance.create(m.length, Distance.UNIT_MILES)
                    )
                    .build()
                navBuilder.setNavigationInfo(routingInfo)
            }
        }

        // Without a Loaded route, the template carries only the Exit action.
        return navBuilder.build()
    }
}

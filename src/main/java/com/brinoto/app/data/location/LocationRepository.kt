package com.brinoto.app.data.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.brinoto.app.service.LocationForegroundService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Singleton bridge between LocationForegroundService and the UI.
 * All consumers collect from `current`.
 */
object LocationRepository {
    /**
     * SupervisorJob keeps one failing child from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val _current = MutableStateFlow<LiveLocation?>(null)
    val current: StateFlow<LiveLocation?> = _current.asStateFlow()

    private var started = false
    private var collector: Job? = null

    /** Idempotent. Uses the application context internally. */
    fun start(context: Context) {
        if (started) return
        val app = context.applicationContext

        val perm = ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION)
        if (perm != PackageManager.PERMISSION_GRANTED) {
            // Caller must request permission. Repository stays unstarted.
            return
        }
        // Set only after the permission check passes, so a call after permission is granted can
        // still start.
        started = true

        LocationForegroundService.start(app)

        // Only one collector is launched per start, and stop cancels it; each fix replaces the
        // previous value, so late collectors see just the latest. Speed in m/s times 2.23694 gives
        // mph, e.g. 10 m/s becomes about 22.4 mph.
        collector = scope.launch {
            LocationForegroundService.locations.collect { loc ->
                _current.value = LiveLocation(
                    lat = loc.latitude,
                    lon = loc.longitude,
                    speedMph = loc.speed * 2.23694f,
                    headingDeg = if (loc.hasBearing()) loc.bearing else null,
                    accuracyM = if (loc.hasAccuracy()) loc.accuracy else 0f,
                    fixedAtMs = loc.time,
                )
            }
        }
    }

    fun stop(context: Context) {
        if (!started) return
        started = false
        collector?.cancel()
        LocationForegroundService.stop(context.applicationContext)
    }
}

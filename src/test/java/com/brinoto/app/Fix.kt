/*
 * Lets tests deliver a location without hardware. It first builds the service that
 * LocationRepository asked to start, from that same start intent, and then injects a GPS fix
 * through Robolectric's shadow LocationManager.
 */
package com.brinoto.app

import android.app.Application
import android.location.Location
import android.location.LocationManager
import com.brinoto.app.service.LocationForegroundService
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A GPS fix at Queens (by default 10 m/s, bearing 90), fed through the location service LocationRepository started. */
fun simulateFix(app: Application, speed: Float = 10f, bearing: Float? = 90f) {
    // Fails with a clear message unless LocationRepository.start ran first, because the queued
    // service start is taken off the queue here.
    val started = requireNotNull(shadowOf(app).nextStartedService) { "the location service was not started" }
    Robolectric.buildService(LocationForegroundService::class.java, started).create()
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
        Location(LocationManager.GPS_PROVIDER).apply {
            // A null bearing is left unset, so the fix carries no bearing at all.
            latitude = 40.7255421; longitude = -73.7919066; this.speed = speed; bearing?.let { this.bearing = it }; time = System.currentTimeMillis()
        }
    )
}

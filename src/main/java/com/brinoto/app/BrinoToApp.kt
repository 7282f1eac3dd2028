/*
 * Runs once per process at startup: it initializes the truck profile and settings stores,
 * registers the navigation and voice notification channels, and stops location and orientation
 * updates whenever the app as a whole leaves the foreground.
 */
package com.brinoto.app

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.brinoto.app.data.location.LocationRepository
import com.brinoto.app.data.sensors.OrientationRepository
import com.brinoto.app.data.settings.AppSettings
import com.brinoto.app.data.truck.TruckProfileRepository

class BrinoToApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // Both stores are initialized here, so they are ready before any activity or service of
        // the process runs, since Application.onCreate precedes them.
        TruckProfileRepository.init(this)
        AppSettings.init(this)
        registerNotificationChannels()
        // The process lifecycle reports onStop only after every activity has stopped, so moving
        // between the app's own screens does not halt location or orientation.
        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStop(owner: LifecycleOwner) {
                LocationRepository.stop(this@BrinoToApp)
                OrientationRepository.stop()
            }
        })
    }

    private fun registerNotificationChannels() {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        NotificationChannel(
            "brinoto.navigation",
            getString(R.string.nav_channel_name),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = getString(R.string.nav_channel_desc)
            setShowBadge(false)
        }.also(nm::createNotificationChannel)

        NotificationChannel(
            "brinoto.voice",
            getString(R.string.voice_channel_name),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = getString(R.string.voice_channel_desc)
            setShowBadge(false)
        }.also(nm::createNotificationChannel)
    }
}

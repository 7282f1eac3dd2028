package com.brinoto.app.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.brinoto.app.R
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Foreground service (type location) that forwards every GPS fix into [locations].
 */
class LocationForegroundService : Service(), LocationListener {

    override fun onBind(intent: Intent?): IBinder? = null

    // The caller (LocationRepository) checks ACCESS_FINE_LOCATION before starting this service.
    @SuppressLint("MissingPermission")
    override fun onCreate() {
        super.onCreate()
        val notification = NotificationCompat.Builder(this, "brinoto.navigation")
            .setContentTitle(getString(R.string.nav_notif_title))
            .setContentText(getString(R.string.nav_notif_text))
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setOngoing(true)
            .build()
        ServiceCompat.startForeground(this, NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        (getSystemService(LOCATION_SERVICE) as LocationManager)
            .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1_000L, 0f, this, Looper.getMainLooper())
    }

    // Not restarted by the system after a kill: nothing would collect the fixes then.
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onDestroy() {
        (getSystemService(LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }

    override fun onLocationChanged(location: Location) {
        _locations.tryEmit(location)
    }

    // Abstract in LocationListener before API 30, so they must exist for older devices.
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
    @Deprecated("Deprecated in Java")
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    companion object {
        private const val NOTIF_ID = 1

        // The latest fix is replayed to new collectors; older ones are dropped, so tryEmit never fails.
        private val _locations = MutableSharedFlow<Location>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
        val locations: SharedFlow<Location> = _locations.asSharedFlow()

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, LocationForegroundService::class.java))
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, LocationForegroundService::class.java))
        }
    }
}

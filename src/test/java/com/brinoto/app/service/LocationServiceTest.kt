package com.brinoto.app.service

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.brinoto.app.MainActivity
import com.brinoto.app.data.location.LocationRepository
import com.brinoto.app.data.sensors.OrientationRepository
import java.time.Duration
import kotlin.math.cos
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class LocationServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val main get() = shadowOf(Looper.getMainLooper())

    /** Permission gate, foreground notification, GPS fix → mph and bearing, updates removed on destroy. */
    @Test fun serviceFeedsRepository() {
        LocationRepository.start(app)
        assertNull(shadowOf(app).nextStartedService) // no permission: nothing starts
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocationRepository.start(app) // a call after the grant still starts
        val intent = shadowOf(app).nextStartedService
        assertEquals(LocationForegroundService::class.java.name, intent.component?.className)

        val service = Robolectric.buildService(LocationForegroundService::class.java, intent).create()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("brinoto.navigation", notification.channelId)
        assertEquals(notification, shadowOf(service.get()).lastForegroundNotification)

        val lm = app.getSystemService(LocationManager::class.java)!!
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.72; longitude = -73.79; speed = 10f; bearing = 135f; time = System.currentTimeMillis()
        })
        main.idle()
        val deadline = System.currentTimeMillis() + 5_000
        while (LocationRepository.current.value == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        val live = LocationRepository.current.value!!
        assertEquals(22.37f, live.speedMph, 0.01f)
        assertEquals(135f, live.headingDeg)
        assertEquals(40.72, live.lat, 1e-9)

        service.destroy()
        assertTrue(shadowOf(lm).locationUpdateListeners.isEmpty())
        LocationRepository.stop(app)
    }

    /** The app going to the background (ProcessLifecycleOwner ON_STOP) stops the service. */
    @Test fun backgroundStopsService() {
        // Robolectric does not create the manifest's androidx.startup provider, which attaches ProcessLifecycleOwner.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.brinoto.app.androidx-startup")
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.idleFor(Duration.ofSeconds(1)) // the Nav screen starts the location repository
        assertEquals(LocationForegroundService::class.java.name, shadowOf(app).nextStartedService.component?.className)
        activity.pause().stop()
        main.idleFor(Duration.ofSeconds(1)) // ProcessLifecycleOwner waits 700 ms before ON_STOP
        assertEquals(LocationForegroundService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
    }

    /** Rotation vector → azimuth in 0..360 with a 1.5° dead-band measured the short way round. */
    @Test fun azimuthDeadBand() {
        val sm = app.getSystemService(SensorManager::class.java)!!
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR))
        OrientationRepository.start(app)
        // A rotation about the vertical axis; the azimuth turns the opposite way to the angle.
        fun face(deg: Double): Float? {
            val h = Math.toRadians(-deg) / 2
            val values = floatArrayOf(0f, 0f, sin(h).toFloat(), cos(h).toFloat())
            shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), values).build())
            return OrientationRepository.azimuth.value
        }
        assertEquals(270f, face(270.0)!!, 0.01f) // -90° from the sensor becomes 270°
        assertEquals(270f, face(271.0)!!, 0.01f) // 1° change: held
        assertEquals(272f, face(272.0)!!, 0.01f) // 2° change: published
        assertEquals(359.5f, face(359.5)!!, 0.01f)
        assertEquals(359.5f, face(0.5)!!, 0.01f) // 1° across north is small
        assertEquals(2.5f, face(2.5)!!, 0.01f)
        OrientationRepository.stop()
        assertNull(face(90.0)) // listener unregistered
    }
}

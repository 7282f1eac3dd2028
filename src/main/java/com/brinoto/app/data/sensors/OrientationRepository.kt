/*
 * Publishes the device heading in degrees from the rotation-vector sensor as a StateFlow, null
 * while stopped. start registers a single listener on the application SensorManager and returns
 * early if one is already registered or the sensor is absent. stop unregisters it and resets the
 * value. Readings that move less than 1.5 degrees along the shorter arc are dropped.
 */
package com.brinoto.app.data.sensors

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.math.abs

object OrientationRepository {

    private val _azimuth = MutableStateFlow<Float?>(null)
    val azimuth: StateFlow<Float?> = _azimuth.asStateFlow()

    private var listener: SensorEventListener? = null
    private var sm: SensorManager? = null

    fun start(context: Context) {
        if (listener != null) return
        val mgr = context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
            ?: return
        val rotVec = mgr.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return
        // Allocated once per start and reused by every sensor event rather than per callback.
        val rotMatrix = FloatArray(9)
        val orientation = FloatArray(3)

        val l = object : SensorEventListener {
            override fun onSensorChanged(e: SensorEvent) {
                SensorManager.getRotationMatrixFromVector(rotMatrix, e.values)
                SensorManager.getOrientation(rotMatrix, orientation)
                // The azimuth arrives in radians within -180..180 degrees; adding 360 and taking
                // the modulo maps, for example, -90 to 270 while 90 stays 90.
                val deg = ((Math.toDegrees(orientation[0].toDouble()).toFloat()) + 360f) % 360f
                val last = _azimuth.value
                // 1.5° dead-band kills micro-jitter; the rotation matrix accounts for phone tilt.
                val pass = last == null || shortestAngleDelta(last, deg) >= 1.5f
                if (pass) {
                    _azimuth.value = deg
                }
            }
            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
        }
        mgr.registerListener(l, rotVec, SensorManager.SENSOR_DELAY_NORMAL)
        sm = mgr
        listener = l
    }

    fun stop() {
        val l = listener ?: return
        sm?.unregisterListener(l)
        sm = null
        listener = null
        // Clearing to null lets the first reading after the next start publish unconditionally.
        _azimuth.value = null
    }

    private fun shortestAngleDelta(a: Float, b: Float): Float {
        // Example: a=359 and b=1 give d=-358, which is raised to 2, so the threshold still works
        // across north.
        var d = (b - a) % 360f
        if (d > 180f) d -= 360f
        if (d < -180f) d += 360f
        return abs(d)
    }
}

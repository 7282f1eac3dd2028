package com.brinoto.app.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.brinoto.app.R

/**
 * Foreground service (type microphone) that keeps the voice party alive while connected.
 */
class VoiceForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val code = intent?.getStringExtra(EXTRA_CODE).orEmpty()
        val notification = NotificationCompat.Builder(this, "brinoto.voice")
            .setContentTitle(getString(R.string.voice_notif_title, code))
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setOngoing(true)
            .build()
        ServiceCompat.startForeground(this, NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
        return START_NOT_STICKY
    }

    companion object {
        private const val NOTIF_ID = 2
        private const val EXTRA_CODE = "code"

        fun start(context: Context, code: String) {
            ContextCompat.startForegroundService(
                context,
                Intent(context, VoiceForegroundService::class.java).putExtra(EXTRA_CODE, code)
            )
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, VoiceForegroundService::class.java))
        }
    }
}

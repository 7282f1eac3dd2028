/*
 * Main phone activity. On each creation it asks for exemption from battery optimization, then sets
 * the Compose root. It forwards matching deep links to the destination handler from both the
 * launch intent and later intents.
 */
package com.brinoto.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import com.brinoto.app.data.jarvis.JarvisCommandPoller
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        requestBatteryOptimizationExemption()
        handleDeepLink(intent)
        setContent { BrinoToRoot() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Storing the new intent keeps getIntent in step, so later reads see this link rather than
        // the launch intent.
        setIntent(intent)
        handleDeepLink(intent)
    }

    private fun handleDeepLink(intent: Intent?) {
        val uri = intent?.data ?: return
        if (uri.host != "deeplink.example") return
        // The path only needs to begin with /open, so /open/x also passes. The q parameter then
        // becomes the destination text, run in a coroutine tied to this activity.
        if (uri.path?.startsWith("/open") != true) return
        val query = uri.getQueryParameter("q") ?: return
        lifecycleScope.launch { JarvisCommandPoller.applyDestination(query) }
    }

    private fun requestBatteryOptimizationExemption() {
        val pm = getSystemService(POWER_SERVICE) as PowerManager
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            // runCatching swallows a failed launch, such as no screen handling this settings
            // action.
            runCatching {
                startActivity(
                    Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                        data = Uri.parse("package:$packageName")
                    }
                )
            }
        }
    }
}

package com.brinoto.app.car

import android.content.pm.ApplicationInfo
import androidx.car.app.CarAppService
import androidx.car.app.Session
import androidx.car.app.validation.HostValidator

/**
 * Entry point for Android Auto.
 */
class BrinoToCarAppService : CarAppService() {
    /**
     * Each car connection gets a new session.
     */
    override fun onCreateSession(): Session = BrinoToCarSession()

    // Accepts calls from any host in debuggable builds; otherwise only from the known car hosts.
    override fun createHostValidator(): HostValidator =
        if (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            HostValidator.ALLOW_ALL_HOSTS_VALIDATOR
        } else {
            // The allowed host list comes from a resource array in the car app library; hosts not
            // on it are rejected.
            HostValidator.Builder(applicationContext)
                .addAllowedHosts(androidx.car.app.R.array.hosts_allowlist_sample)
                .build()
        }
}

/*
 * Wraps AppSettings.setMetric as a Boolean callback, passing each toggle value straight through.
 */
package com.brinoto.app.ui.screens

import com.brinoto.app.data.settings.AppSettings

internal class SetMetricFunction(
    private val settings: AppSettings,
) : Function1<Boolean, Unit> {

    override fun invoke(on: Boolean) {
        settings.setMetric(on)
    }
}

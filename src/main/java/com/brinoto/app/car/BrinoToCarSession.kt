package com.brinoto.app.car

import android.content.Intent
import androidx.car.app.Screen
import androidx.car.app.Session

/**
 * One car connection; the map renderer follows this session's lifecycle.
 */
class BrinoToCarSession : Session() {
    override fun onCreateScreen(intent: Intent): Screen =
        BrinoToCarScreen(carContext, CarMapRenderer(carContext, lifecycle))
}

package com.brinoto.app.ui.screens

import androidx.compose.runtime.State

import com.brinoto.app.data.route.RouteRepository
import com.brinoto.app.data.truck.TruckPreset
import com.brinoto.app.data.valhalla.Loc

/** Fetches a route from [origin] to [dest] using the preset current at call time. */
internal suspend fun fetchRoute(origin: Loc, dest: Loc, presetState: State<TruckPreset>) {
    // presetState.value is read once, so a preset change after this read does not affect this
    // fetch.
    RouteRepository.fetch(origin, dest, presetState.value)
}

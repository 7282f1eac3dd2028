/*
 * Requests a truck route between two locations from the Valhalla client and publishes its progress
 * through one status flow. Each fetch sets Loading first, then sets and returns either Failed or
 * Loaded, so the caller and collectors of status see the same outcome. clear resets the flow to
 * Idle.
 */
package com.brinoto.app.data.route

import com.brinoto.app.data.truck.TruckPreset
import com.brinoto.app.data.truck.toCosting
import com.brinoto.app.data.valhalla.CostingOptions
import com.brinoto.app.data.valhalla.Loc
import com.brinoto.app.data.valhalla.ValhallaClient
import com.brinoto.app.data.valhalla.ValhallaRouteRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object RouteRepository {
    private val _status = MutableStateFlow<RouteStatus>(RouteStatus.Idle)
    val status: StateFlow<RouteStatus> = _status.asStateFlow()

    fun clear() { _status.value = RouteStatus.Idle }

    /** Fetch a route from `from` to `to` for the given truck preset. */
    suspend fun fetch(
        from: Loc, to: Loc,
        preset: TruckPreset,
    ): RouteStatus {
        _status.value = RouteStatus.Loading
        val costing = preset.toCosting()
        val req = ValhallaRouteRequest(
            locations = listOf(from, to),
            costing = "truck",
            costingOptions = CostingOptions(costing),
        )
        // Any exception from the request becomes Failed, using the exception message, else the
        // exception class name, else "unknown".
        val response = runCatching { ValhallaClient.api.route(req) }.getOrElse { err ->
            val failed = RouteStatus.Failed(err.message ?: err::class.simpleName ?: "unknown")
            _status.value = failed
            return failed
        }
        // Only the first leg is read, and an empty leg list is reported as Failed rather than
        // throwing.
        val leg = response.trip.legs.firstOrNull() ?: run {
            val failed = RouteStatus.Failed("Empty trip — no legs returned")
            _status.value = failed
            return failed
        }
        // Totals come from the trip summary, while shape and maneuvers come from the first leg;
        // missing location names fall back to Origin and Destination.
        val state = RouteState(
            encodedShape = leg.shape,
            totalMiles = response.trip.summary.length,
            totalSeconds = response.trip.summary.time,
            maneuvers = leg.maneuvers,
            fromName = from.name ?: "Origin",
            toName = to.name ?: "Destination",
        )
        val loaded = RouteStatus.Loaded(state)
        _status.value = loaded
        return loaded
    }
}

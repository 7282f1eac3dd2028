/*
 * Polls an HTTP endpoint for a destination command and hands each new query to applyDestination,
 * which routes from the current GPS fix and publishes the outcome on state. The only mutable state
 * is lastSeenId, which stops a command that the server returns repeatedly from being applied
 * again. Exceptions thrown while polling are caught, so the loop keeps running. applyDestination
 * is public and can also be called directly.
 */
package com.brinoto.app.data.jarvis

import com.brinoto.app.BuildConfig
import com.brinoto.app.data.geocoding.GeocodingClient
import com.brinoto.app.data.location.LocationRepository
import com.brinoto.app.data.route.RouteRepository
import com.brinoto.app.data.truck.TruckProfileRepository
import com.brinoto.app.data.valhalla.Loc
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Voice-commanded navigation.
 *
 * This file holds:
 *  - [JarvisCommand] — the JSON shape of the polled command
 *  - [JarvisCommandPoller]  — background poller that GETs the latest
 *    command, geocodes it with the phone's GPS as bias,
 *    routes with the active truck preset, and writes the
 *    result into [RouteRepository].
 */
@Serializable
private data class JarvisCommand(
    val id: Int = 0,
    val query: String? = null,
)

object JarvisCommandPoller {
    sealed interface State {
        data object Idle : State
        data class Applied(val query: String) : State
        data class Failed(val query: String, val reason: String) : State
    }

    private val _state = MutableStateFlow<State>(State.Idle)

    /**
     * The delay starts after each poll finishes, so polls begin every 4 s plus the request time.
     */
    private const val POLL_MS = 4_000L
    val state: StateFlow<State> = _state.asStateFlow()
    /**
     * Starting at -1 means the first command with a nonzero id counts as new.
     */
    private var lastSeenId: Int = -1

    private val json = Json { ignoreUnknownKeys = true }

    private val http = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /** Long-running poller. */
    suspend fun run() {
        val url = BuildConfig.JARVIS_BASE_URL.trimEnd('/')
        while (true) {
            runCatching { poll(url) }
            delay(POLL_MS)
        }
    }

    private suspend fun poll(baseUrl: String) {
        val req = Request.Builder()
            .url("$baseUrl/jarvis/command")
            .get()
            .build()
        val body = http.newCall(req).execute().use {
            // Returning from inside use leaves poll entirely and still closes the response, so a
            // non-2xx status changes nothing.
            if (!it.isSuccessful) return
            it.body?.string()
        }.orEmpty()
        // An empty or malformed body decodes to null and ends this poll.
        val cmd = runCatching { json.decodeFromString<JarvisCommand>(body) }.getOrNull() ?: return
        if (cmd.id == lastSeenId || cmd.id == 0) return
        val q = cmd.query?.takeIf { it.isNotBlank() } ?: return
        // Recorded before routing, so a command that fails later is not retried on the next poll.
        lastSeenId = cmd.id
        applyDestination(q)
    }

    suspend fun applyDestination(query: String) {
        val current = LocationRepository.current.first()
            ?: run {
                _state.value = State.Failed(query, "no GPS fix yet")
                return
            }
        val hits = GeocodingClient.search(query, limit = 1, nearLat = current.lat, nearLon = current.lon)
        // A failed search and an empty result list both lead to the same Failed state.
        val hit = hits.getOrNull()?.firstOrNull()
            ?: run {
                _state.value = State.Failed(query, "couldn't geocode \"$query\"")
                return
            }
        val dest = Loc(hit.lat, hit.lon, "break", hit.label)
        val from = Loc(current.lat, current.lon, "break", "Current position")
        val preset = TruckProfileRepository.preset.value
        RouteRepository.fetch(from = from, to = dest, preset = preset)
        // Applied is set once fetch returns, so it records that a route was requested.
        _state.value = State.Applied(query)
    }
}

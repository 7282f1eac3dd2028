package com.brinoto.app.ui.screens

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.brinoto.app.car.CarMapContainer
import com.brinoto.app.data.jarvis.JarvisCommandPoller
import com.brinoto.app.data.location.LocationRepository
import com.brinoto.app.data.route.RouteRepository
import com.brinoto.app.data.route.RouteState
import com.brinoto.app.data.route.RouteStatus
import com.brinoto.app.data.sensors.OrientationRepository
import com.brinoto.app.data.settings.AppSettings
import com.brinoto.app.data.truck.TruckProfileRepository
import com.brinoto.app.data.valhalla.Loc
import com.brinoto.app.data.voice.VoiceClient
import com.brinoto.app.ui.components.ActionBar
import com.brinoto.app.ui.components.DestinationSearchDialog
import com.brinoto.app.ui.components.DropPinSheet
import com.brinoto.app.ui.components.HazardKind
import com.brinoto.app.ui.components.HosState
import com.brinoto.app.ui.components.MapMode
import com.brinoto.app.ui.components.MapOverlay
import com.brinoto.app.ui.components.NextTurnCard
import com.brinoto.app.ui.components.RouteAnalysis
import com.brinoto.app.ui.components.RoutePartySheet
import com.brinoto.app.ui.components.StatusStrip
import com.brinoto.app.ui.components.StepsSheet
import com.brinoto.app.ui.components.TelemetryCell
import com.brinoto.app.ui.components.TelemetryStrip
import com.brinoto.app.ui.components.TruckProfileSheet
import com.brinoto.app.ui.components.bottomBorder
import com.brinoto.app.ui.components.rightBorder
import com.brinoto.app.ui.theme.TruckColors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.geojson.utils.PolylineUtils
import kotlin.math.log2
import kotlin.math.roundToInt

private enum class Sheet { Search, Truck, Analysis, Party, Steps, Pin }

private const val KM_PER_MI = 1.609344

/** Main driving screen: status and telemetry strips, next turn, the map and the action bar. */
@Composable
fun NavScreen(onOpenSettings: () -> Unit, onOpenDriverTools: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val loc by LocationRepository.current.collectAsStateWithLifecycle()
    val azimuth by OrientationRepository.azimuth.collectAsStateWithLifecycle()
    val status by RouteRepository.status.collectAsStateWithLifecycle()
    val metric by AppSettings.metric.collectAsStateWithLifecycle()
    val voiceOn by AppSettings.voiceOn.collectAsStateWithLifecycle()
    val jarvis by JarvisCommandPoller.state.collectAsStateWithLifecycle()
    val presetState = TruckProfileRepository.preset.collectAsStateWithLifecycle()
    val preset = presetState.value
    val route = (status as? RouteStatus.Loaded)?.r
    var mode by rememberSaveable { mutableStateOf(MapMode.Drive) }
    var sheet by remember { mutableStateOf<Sheet?>(null) }
    var note by remember { mutableStateOf<String?>(null) }
    var pins by rememberSaveable { mutableStateOf(listOf<HazardKind>()) }
    val container = remember { CarMapContainer(context) }

    // Both repositories start only once their permission is granted, so they are tried again when
    // the request returns, and each time the screen comes back to the foreground, as the app's
    // process observer stops them in the background.
    val permissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        LocationRepository.start(context)
        OrientationRepository.start(context)
    }
    LifecycleEventEffect(Lifecycle.Event.ON_START) {
        LocationRepository.start(context)
        OrientationRepository.start(context)
    }
    LaunchedEffect(Unit) {
        permissions.launch(
            listOfNotNull(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO,
                if (Build.VERSION.SDK_INT >= 33) Manifest.permission.POST_NOTIFICATIONS else null,
            ).toTypedArray()
        )
        checkForUpdate(context)
    }
    // The poller makes blocking calls, so it runs off the main thread; turning voice off cancels it.
    LaunchedEffect(voiceOn) { if (voiceOn) withContext(Dispatchers.IO) { JarvisCommandPoller.run() } }
    // The container drops updates until its map is ready, so each feed waits for it first.
    LaunchedEffect(route) {
        while (container.mapLibreMapInstance == null) delay(100)
        container.updateRoute(route?.encodedShape, route?.precision ?: 6)
    }
    // updatePosition also moves the camera, so Overview stops the follow (new fixes are not keys
    // there) and frames the route once.
    LaunchedEffect(mode, route, loc.takeIf { mode == MapMode.Drive }) {
        while (container.mapLibreMapInstance == null) delay(100)
        if (mode == MapMode.Drive) container.updatePosition(loc?.lat, loc?.lon, loc?.headingDeg)
        else if (route != null) showWholeRoute(container, route)
    }
    DisposableEffect(Unit) { onDispose { container.cleanUp() } }

    val speed = loc?.speedMph?.let { if (metric) it * KM_PER_MI.toFloat() else it }
    val heading = loc?.headingDeg ?: azimuth
    Box(Modifier.fillMaxSize().background(TruckColors.bg)) {
        Column(Modifier.fillMaxSize().safeDrawingPadding()) {
            // The HOS figures are the 11-hour drive clock of the Driver tools HOS pane.
            StatusStrip(
                hosLabel = "11-HR DRIVE", hosClock = "8:28", hosOf = "OF 11:00", hosPct = 508f / 660f,
                hosState = HosState.Ok,
                spdNow = speed?.roundToInt()?.toString() ?: "—", spdLim = "—",
                spdStatus = if (metric) "KM/H" else "MPH", spdOver = false,
                onHosClick = onOpenDriverTools, onSpdClick = {},
            )
            TelemetryStrip(
                left = TelemetryCell("HEADING", heading?.let { "${it.roundToInt() % 360}°" } ?: "—"),
                center = TelemetryCell("DIST LEFT", route?.let { fmtDist(it.totalMiles, metric) } ?: "—"),
                right = TelemetryCell("TIME LEFT", route?.let { fmtTime(it.totalSeconds) } ?: "—", accent = true),
            )
            // Controls no component offers a hook for.
            Row(Modifier.fillMaxWidth().bottomBorder(2.dp, TruckColors.line)) {
                NavButton("DESTINATION", 1.6f) { sheet = Sheet.Search }
                NavButton("TRUCK") { sheet = Sheet.Truck }
                NavButton("ANALYSIS") { sheet = Sheet.Analysis }
                NavButton("PARTY") { sheet = Sheet.Party }
                NavButton("SETTINGS", onClick = onOpenSettings)
            }
            when (val s = status) {
                is RouteStatus.Loaded -> s.r.maneuvers.firstOrNull()?.let { m ->
                    NextTurnCard(
                        glyph = when (m.type) { in 9..11 -> "↱"; in 14..16 -> "↰"; 12, 13 -> "↶"; in 4..6 -> "◎"; else -> "↑" },
                        distance = "%.1f".format(if (metric) m.length * KM_PER_MI else m.length),
                        distanceUnit = if (metric) "KM" else "MI",
                        action = m.instruction.uppercase(),
                        road = m.streetNames?.firstOrNull().orEmpty(),
                        toward = m.toward?.let { "TOWARD ${it.uppercase()}" }.orEmpty(),
                    )
                }
                RouteStatus.Loading -> Line("ROUTING…", TruckColors.muted)
                is RouteStatus.Failed -> Line("ROUTE FAILED: ${s.msg}", TruckColors.accent)
                RouteStatus.Idle -> {}
            }
            when (val j = jarvis) {
                is JarvisCommandPoller.State.Applied -> Line("VOICE: ${j.query} · ROUTED", TruckColors.muted)
                is JarvisCommandPoller.State.Failed -> Line("VOICE: ${j.query} · ${j.reason}", TruckColors.accent)
                JarvisCommandPoller.State.Idle -> {}
            }
            note?.let { Line(it, TruckColors.accent) }
            Box(Modifier.fillMaxWidth().weight(1f)) {
                AndroidView(factory = { container.setupMap() }, modifier = Modifier.fillMaxSize())
                MapOverlay()
            }
            ActionBar(
                pinCount = pins.size,
                stepCount = route?.maneuvers?.size ?: 0,
                wholeRouteActive = mode == MapMode.Overview,
                onWholeRoute = { mode = if (mode == MapMode.Drive) MapMode.Overview else MapMode.Drive },
                onSteps = { sheet = Sheet.Steps },
                onDropPin = { sheet = Sheet.Pin },
                onPttDown = VoiceClient::pressTalk,
                onPttUp = VoiceClient::releaseTalk,
            )
        }

        val close = { sheet = null }
        when (sheet) {
            Sheet.Search -> DestinationSearchDialog(nearLat = loc?.lat, nearLon = loc?.lon, onPick = { lat, lon, name ->
                sheet = null
                val from = loc
                // Like a voice command, a pick without a fix is reported rather than routed.
                note = if (from == null) "no GPS fix yet" else null
                if (from != null) scope.launch {
                    fetchRoute(Loc(from.lat, from.lon, "break", "Current position"), Loc(lat, lon, "break", name), presetState)
                }
            }, onClose = close)
            Sheet.Truck -> TruckProfileSheet(preset, onSelect = TruckProfileRepository::set, onClose = close)
            Sheet.Analysis -> Dialog(onDismissRequest = close) {
                Box(Modifier.verticalScroll(rememberScrollState())) { RouteAnalysis(preset) }
            }
            Sheet.Party -> RoutePartySheet(onClose = close)
            Sheet.Steps -> route?.let { StepsSheet(it, preset, onClose = close) }
            Sheet.Pin -> DropPinSheet(onPick = { pins += it; sheet = null }, onClose = close)
            null -> {}
        }
    }
}

// Eases the camera to the centre of the route's points, zoomed so its larger span fits the screen.
private fun showWholeRoute(container: CarMapContainer, r: RouteState) {
    val map = container.mapLibreMapInstance ?: return
    val pts = runCatching { PolylineUtils.decode(r.encodedShape, r.precision) }.getOrNull().orEmpty()
    if (pts.isEmpty()) return
    val lats = pts.map { it.latitude() }
    val lons = pts.map { it.longitude() }
    val span = maxOf(lats.max() - lats.min(), lons.max() - lons.min(), 0.005)
    val position = CameraPosition.Builder()
        .target(LatLng((lats.min() + lats.max()) / 2, (lons.min() + lons.max()) / 2))
        .zoom(log2(360.0 / span) - 1)
        .tilt(0.0)
        .bearing(0.0)
        .build()
    map.easeCamera(CameraUpdateFactory.newCameraPosition(position), 300)
}

private fun fmtDist(miles: Double, metric: Boolean): String =
    if (metric) "%.1f KM".format(miles * KM_PER_MI) else "%.1f MI".format(miles)

private fun fmtTime(seconds: Double): String = "%d:%02d".format(seconds.toInt() / 3600, seconds.toInt() % 3600 / 60)

@Composable
private fun RowScope.NavButton(label: String, weight: Float = 1f, onClick: () -> Unit) {
    Box(
        Modifier.weight(weight).rightBorder(1.dp, TruckColors.line).clickable(onClick = onClick).padding(vertical = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = TruckColors.text, maxLines = 1, style = MaterialTheme.typography.labelSmall)
    }
}

@Composable
private fun Line(text: String, color: Color) {
    Text(text, Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp), color = color,
        style = MaterialTheme.typography.labelMedium)
}

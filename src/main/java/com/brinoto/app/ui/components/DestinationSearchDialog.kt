/*
 * Shows a full-width dialog where the user types a place query, looks it up with GeocodingClient
 * after a short pause in typing, and reports the chosen result's coordinates and label through
 * onPick. Each new keystroke cancels the pending search coroutine before launching another, and
 * the results, loading and errorMsg state written by that coroutine drives the body. The body
 * shows exactly one of a searching line, an error, a no-matches line, the result list or a hint,
 * picked in a fixed priority order. The ✕ and dialog dismissal call onClose, and picking a result
 * does not call it.
 */
package com.brinoto.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.brinoto.app.data.geocoding.GeoResult
import com.brinoto.app.data.geocoding.GeocodingClient
import com.brinoto.app.ui.theme.TruckColors

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * nearLat and nearLon are passed unchanged to every GeocodingClient.search call, and both default
 * to null.
 */
@Composable
fun DestinationSearchDialog(
    nearLat: Double? = null,
    nearLon: Double? = null,
    onPick: (lat: Double, lon: Double, name: String) -> Unit,
    onClose: () -> Unit,
) {
    // Search coroutines run in the composition's scope, so they are cancelled when the dialog
    // leaves composition.
    val scope = rememberCoroutineScope()
    var q by remember { mutableStateOf("") }
    var results by remember { mutableStateOf<List<GeoResult>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    // Holds the most recently launched search so that the next keystroke or IME search can cancel
    // it before starting a new one.
    var searchJob by remember { mutableStateOf<Job?>(null) }
    val focus = remember { FocusRequester() }

    // Keying on Unit runs this once on first composition, so the text field gets focus without a
    // tap.
    LaunchedEffect(Unit) { focus.requestFocus() }

    // A blank query clears results, loading and error at once with no network call. Otherwise the
    // query waits 350 ms before searching. For example, if "Ber" then "Berl" is typed within 350
    // ms, the "Ber" job is cancelled during its delay and only "Berl" is searched.
    fun runSearch(query: String) {
        searchJob?.cancel()
        if (query.isBlank()) { results = emptyList(); loading = false; errorMsg = null; return }
        searchJob = scope.launch {
            // loading is set only after the delay, so the previous results or messages stay on
            // screen during the debounce window.
            delay(350) // debounce
            loading = true
            errorMsg = null
            // On failure the list is emptied and the exception message is shown, or "search
            // failed" when the message is null. Both branches reset loading.
            GeocodingClient.search(query, nearLat = nearLat, nearLon = nearLon)
                .onSuccess { results = it; loading = false }
                .onFailure { results = emptyList(); errorMsg = it.message ?: "search failed"; loading = false }
        }
    }

    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        // The first padding insets the box from the screen edges before the background and border
        // are drawn. The padding after the border spaces the content inside it, so reordering
        // these modifiers moves the border.
        Box(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 32.dp)
                .background(TruckColors.bg)
                .border(2.dp, TruckColors.line)
                .padding(14.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        "SET DESTINATION",
                        modifier = Modifier.weight(1f),
                        color = TruckColors.text,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Text(
                        "✕",
                        color = TruckColors.accent,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier
                            .clickable { onClose() }
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                    )
                }
                Spacer(Modifier.height(10.dp))
                // Every edit stores the text and restarts the debounced search. The IME Search
                // action calls runSearch(q) too, which cancels the pending job and waits another
                // 350 ms.
                OutlinedTextField(
                    value = q,
                    onValueChange = { q = it; runSearch(it) },
                    placeholder = { Text("CITY, ADDRESS, OR PLACE…", style = MaterialTheme.typography.labelSmall) },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TruckColors.text,
                        unfocusedTextColor = TruckColors.text,
                        cursorColor = TruckColors.accent,
                        focusedBorderColor = TruckColors.line,
                        unfocusedBorderColor = TruckColors.line,
                    ),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                    keyboardActions = KeyboardActions(onSearch = { runSearch(q) }),
                    modifier = Modifier.fillMaxWidth().focusRequester(focus),
                )
                Spacer(Modifier.height(10.dp))

                // Branches are checked in order, so loading hides an error and an error hides "NO
                // MATCHES". During a first query's debounce, loading is still false and results
                // are empty, so "NO MATCHES" appears until the search starts.
                when {
                    loading -> Text(
                        "SEARCHING…",
                        color = TruckColors.muted, style = MaterialTheme.typography.labelSmall,
                    )
                    errorMsg != null -> Text(
                        "ERR: $errorMsg",
                        color = TruckColors.accent, style = MaterialTheme.typography.labelSmall,
                    )
                    q.isNotBlank() && results.isEmpty() -> Text(
                        "NO MATCHES",
                        color = TruckColors.muted, style = MaterialTheme.typography.labelSmall,
                    )
                    // The list grows up to 320 dp tall and scrolls beyond that.
                    results.isNotEmpty() -> LazyColumn(
                        modifier = Modifier.heightIn(max = 320.dp).fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // A tap reports r.lat, r.lon and r.label. The uppercased primary and sub
                        // texts are for display only.
                        items(results) { r ->
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(TruckColors.bg2)
                                    .border(2.dp, TruckColors.line)
                                    .clickable { onPick(r.lat, r.lon, r.label) }
                                    .padding(8.dp),
                            ) {
                                Text(
                                    r.primary.uppercase(),
                                    color = TruckColors.text,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                                // The secondary line is drawn only when the result has a sub
                                // value.
                                if (r.sub != null) {
                                    Text(
                                        r.sub.uppercase(),
                                        color = TruckColors.muted,
                                        style = MaterialTheme.typography.labelSmall,
                                    )
                                }
                            }
                        }
                    }
                    else -> Text(
                        "Powered by OpenStreetMap / Nominatim. Tip: paste raw \"lat, lon\" to skip search.",
                        color = TruckColors.muted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

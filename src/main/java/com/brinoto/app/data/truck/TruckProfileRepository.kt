package com.brinoto.app.data.truck

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * A top-level delegate gives one DataStore per process for this file name, which DataStore
 * requires.
 */
private val Context.truckDataStore by preferencesDataStore(name = "truck_profile")
private val PRESET_KEY = stringPreferencesKey("preset_json")

/**
 * Persists the active [TruckPreset] in DataStore and exposes it as a process-wide [StateFlow].
 */
object TruckProfileRepository {

    // SupervisorJob keeps one failed load or write from cancelling the scope for later launches.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var dataStore: DataStore<Preferences>? = null

    private val _preset = MutableStateFlow(TruckPreset.SemiSleeper)
    val preset: StateFlow<TruckPreset> = _preset.asStateFlow()

    /** Opens the store and loads the saved preset. Safe to call multiple times. */
    fun init(appContext: Context) {
        if (dataStore != null) return
        // The application context is used so the store never holds on to an Activity.
        val ds = appContext.applicationContext.truckDataStore
        dataStore = ds
        scope.launch {
            // A failed read, a missing key or JSON that no longer decodes all leave the default
            // preset in place.
            val raw = runCatching { ds.data.first()[PRESET_KEY] }.getOrNull()
            if (raw != null) {
                runCatching { Json.decodeFromString(TruckPreset.serializer(), raw) }
                    .getOrNull()?.let { _preset.value = it }
            }
        }
    }

    /** Emits the new preset to all collectors and saves it to DataStore once initialized. */
    fun set(preset: TruckPreset) {
        _preset.value = preset
        val ds = dataStore ?: return   // init() not yet called — in-memory only
        scope.launch {
            ds.edit { it[PRESET_KEY] = Json.encodeToString(TruckPreset.serializer(), preset) }
        }
    }
}

/*
 * Keeps each setting in an in-memory StateFlow that starts at a hard-coded default and mirrors it
 * into a DataStore. init must run first: it binds the store once and asynchronously loads stored
 * values over the defaults on an IO scope. Setters update the flow at once and queue a background
 * edit; before init they change memory only and nothing is saved.
 */
package com.brinoto.app.data.settings

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Persistent user prefs: night mode, units, voice, push-to-talk nickname.
 *  All read as StateFlow so UI reflects changes immediately.
 *  All write to DataStore so they survive process death.
 */
object AppSettings {

    /**
     * Delegate that creates the app_settings DataStore on first access and returns the same
     * instance afterwards.
     */
    private val Context.store by preferencesDataStore(name = "app_settings")
    private var ds: DataStore<Preferences>? = null

    fun init(appContext: Context) {
        if (ds != null) return
        ds = appContext.applicationContext.store
        // prime state
        scope.launch {
            // Only the first snapshot is read, so later changes to the stored data do not reach
            // the flows; missing keys fall back to the same defaults the flows start with.
            val s = ds!!.data.first()
            _nightMode.value = s[K_NIGHT] ?: false
            _metric.value    = s[K_METRIC] ?: false
            _voiceOn.value   = s[K_VOICE]  ?: true
            _nickname.value  = s[K_NICKNAME] ?: "DRIVER"
        }
    }

    // Preference keys
    private val K_NIGHT    = booleanPreferencesKey("night_mode")
    private val K_METRIC   = booleanPreferencesKey("metric_units")
    private val K_VOICE    = booleanPreferencesKey("voice_on")
    private val K_NICKNAME = stringPreferencesKey("ptt_nickname")

    // StateFlows -- synchronously readable
    private val _nightMode = MutableStateFlow(false); val nightMode: StateFlow<Boolean> = _nightMode.asStateFlow()
    private val _metric    = MutableStateFlow(false); val metric:    StateFlow<Boolean> = _metric.asStateFlow()
    private val _voiceOn   = MutableStateFlow(true);  val voiceOn:   StateFlow<Boolean> = _voiceOn.asStateFlow()
    private val _nickname  = MutableStateFlow("DRIVER"); val nickname: StateFlow<String> = _nickname.asStateFlow()

    /**
     * SupervisorJob keeps one failed load or write from cancelling the scope for the ones that
     * follow.
     */
    private val scope = CoroutineScope(SupervisorJob()+Dispatchers.IO)

    fun setNight(v: Boolean) { _nightMode.value = v; persist { it[K_NIGHT] = v } }
    fun setMetric(v: Boolean){ _metric.value    = v; persist { it[K_METRIC] = v } }
    fun setVoice(v: Boolean) { _voiceOn.value   = v; persist { it[K_VOICE] = v } }
    /**
     * The stored value is the normalized one, e.g. "driver one long" becomes "DRIVER ONE L".
     */
    fun setNickname(v: String){ _nickname.value = v.uppercase().take(12); persist { it[K_NICKNAME] = _nickname.value } }

    private fun persist(block: (MutablePreferences) -> Unit) {
        // Returns silently when init has not run yet.
        val s = ds ?: return
        // Each call launches its own edit; DataStore applies edits one at a time as
        // read-modify-write transactions.
        scope.launch { s.edit { block(it) } }
    }
}

package com.brinoto.app.data.voice

import android.content.Context
import android.util.Log
import com.brinoto.app.BuildConfig
import com.brinoto.app.service.VoiceForegroundService
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * Push-to-talk client for the `/voice/v1/party/{CODE}` WebSocket.
 *
 * Responsibilities:
 *  - Open & maintain a single WS connection to the voice worker
 *  - Send HELLO / MIC_REQUEST / MIC_RELEASE control messages
 *  - Receive binary frames from peers and feed them to the speaker pipeline
 *  - Maintain a StateFlow<VoiceState> for the UI
 *  - Ping every 15s (OkHttp WS pings) to defeat NAT/cellular idle drops
 *
 * One public instance: observe [VoiceClient.state].
 */
object VoiceClient {

    private const val TAG = "VoiceClient"

    private val _state = MutableStateFlow<VoiceState>(VoiceState.Disconnected)
    val state: StateFlow<VoiceState> = _state.asStateFlow()

    private val http: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .pingInterval(15, TimeUnit.SECONDS)   // OkHttp-level WS pings
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .build()
    }
    private var socket: WebSocket? = null
    private var appContext: Context? = null

    private var mic: MicPipeline? = null
    private var spk: SpeakerPipeline? = null

    /**
     * The id is fixed for the life of the process and is reused on every reconnect.
     */
    private val clientId: String = UUID.randomUUID().toString()
    private var localNick: String = "DRIVER"

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    @Volatile
    private var pttHeld: Boolean = false

    /**
     * Connect to the voice channel. Idempotent-ish — calling while already connected is a no-op.
     * The application context is kept, so a close or failure of the socket stops the service.
     * Connect and disconnect hold the lock that isCurrent takes, so a socket callback waits until
     * the socket field is set or cleared.
     */
    @Synchronized
    fun connect(context: Context, channelCode: String, nick: String) {
        // Connect runs only from Disconnected or Failed. While Connecting or in any joined state,
        // a second call does nothing, so there is never more than one socket.
        if (_state.value !is VoiceState.Disconnected &&
            _state.value !is VoiceState.Failed) {
            Log.d(TAG, "connect() ignored — already in state ${_state.value}")
            return
        }

        val canonical = PartyCode.canonicalize(channelCode)
        if (canonical.isEmpty()) {
            _state.value = VoiceState.Failed("Invalid channel code")
            return
        }
        // The nick is cut to 24 UTF-16 chars. A blank result falls back to "DRIVER", so HELLO
        // never carries an empty nick.
        localNick = nick.take(24).ifBlank { "DRIVER" }

        _state.value = VoiceState.Connecting(canonical)

        // Make sure the user has a foreground notification while connected.
        appContext = context.applicationContext
        VoiceForegroundService.start(context.applicationContext, canonical)

        val url = "${BuildConfig.VOICE_WS_URL}$canonical"
        val req = Request.Builder().url(url).build()
        socket = http.newWebSocket(req, listener)
    }

    /** Leave the channel cleanly and stop the foreground service. */
    @Synchronized
    fun disconnect(context: Context) {
        stopMic()
        stopSpeaker()
        // Errors from close are swallowed, so local state and the service are reset in every case.
        try { socket?.close(1000, "leave") } catch (_: Throwable) {}
        socket = null
        _state.value = VoiceState.Disconnected
        VoiceForegroundService.stop(context.applicationContext)
    }

    /** Call on PTT press. Starts mic capture and asks for the floor. */
    fun pressTalk() {
        val cur = _state.value
        // Accept only from JoinedIdle / Listening.
        if (cur !is VoiceState.JoinedIdle && cur !is VoiceState.Listening) {
            Log.d(TAG, "pressTalk ignored in state $cur")
            return
        }
        pttHeld = true
        // pttHeld is set even when there is no socket. In that case nothing is sent and no capture
        // starts.
        val ws = socket ?: return
        sendControl("MIC_REQUEST")
        // Capture starts before MIC_GRANT arrives. MIC_DENY, or a grant to another member, stops
        // it again.
        startMicEagerly(ws)
    }

    /** Call on PTT release. Stops mic capture and tells the server to free the floor. */
    fun releaseTalk() {
        pttHeld = false
        // MIC_RELEASE is sent whatever the state is. It is skipped only when there is no socket.
        sendControl("MIC_RELEASE")
        stopMic()
    }

    // ---- WebSocket lifecycle ----

    private val listener = object : WebSocketListener() {

        override fun onOpen(webSocket: WebSocket, response: Response) {
            // Callbacks of a socket that is no longer the current one (left, then rejoined) are
            // ignored, so they never touch the new connection.
            if (!isCurrent(webSocket)) return
            // Start the speaker so receive is ready.
            Log.i(TAG, "WS open — sending HELLO")
            // The speaker is started before HELLO so that audio arriving right after the join has
            // a sink.
            startSpeakerIfNeeded()
            val hello = buildJsonControl(
                "HELLO",
                "nick" to JsonPrimitive(localNick),
                "ver" to JsonPrimitive(1),
                "clientId" to JsonPrimitive(clientId)
            )
            webSocket.send(hello)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            handleControl(text)
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            // Binary frame from a peer — hand straight to speaker.
            spk?.onBinaryFrame(bytes.toByteArray())
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            Log.i(TAG, "WS closing $code $reason")
            // Echoing the close completes the close handshake, after which onClosed runs and
            // resets state.
            webSocket.close(1000, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            Log.i(TAG, "WS closed $code $reason")
            if (!isCurrent(webSocket)) return
            stopMic()
            stopSpeaker()
            socket = null
            appContext?.let(VoiceForegroundService::stop)
            // Only 1000 counts as a normal leave. Every other code ends in Failed, which still
            // lets connect() be called again.
            _state.value = when (code) {
                1000 -> VoiceState.Disconnected
                4000 -> VoiceState.Failed("Channel full")
                4001 -> VoiceState.Failed("Server timeout")
                4002 -> VoiceState.Failed("Protocol error")
                4003 -> VoiceState.Failed("Channel evicted")
                4004 -> VoiceState.Failed("Server shutting down")
                else -> VoiceState.Failed("Connection closed ($code)")
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            Log.w(TAG, "WS failure", t)
            if (!isCurrent(webSocket)) return
            stopMic()
            stopSpeaker()
            socket = null
            appContext?.let(VoiceForegroundService::stop)
            _state.value = VoiceState.Failed(t.message ?: "Connection failed")
        }
    }

    private fun isCurrent(webSocket: WebSocket) = synchronized(this) { webSocket === socket }

    // ---- JSON control messages ----

    /**
     * Parse a control frame and update state. Server messages we care about:
     *  - JOIN_ACK { memberId, channel, members, talker }
     *  - MEMBER_JOIN { memberId, nick } / MEMBER_LEFT { memberId }
     *  - MIC_GRANT { talker }
     *  - MIC_DENY
     *  - MIC_FREE
     *  - PONG
     *  - ERROR { code, msg }
     */
    private fun handleControl(text: String) {
        val obj: JsonObject = try { json.parseToJsonElement(text).jsonObject }
            catch (t: Throwable) { Log.w(TAG, "Bad JSON from server", t); return }
        // Frames without a string "t" field are dropped silently.
        val type = obj["t"]?.jsonPrimitive?.contentOrNull ?: return

        when (type) {
            "JOIN_ACK" -> {
                val memberId = obj["memberId"]?.jsonPrimitive?.contentOrNull ?: return
                val cur = _state.value as? VoiceState.Connecting
                val ch = obj["channel"]?.jsonPrimitive?.contentOrNull
                    ?: cur?.channel ?: ""
                val members = obj["members"]?.jsonArray?.mapNotNull { asMember(it) } ?: emptyList()
                val you = members.firstOrNull { it.id == memberId }
                    ?: Member(memberId, localNick)
                val talkerId = obj["talker"]?.jsonPrimitive?.contentOrNull
                val talker = talkerId?.let { id -> members.firstOrNull { it.id == id } }
                // Listening needs a talker that is listed in members and is not us. A talker equal
                // to our own id, or one not in the list, yields JoinedIdle.
                _state.value = if (talker != null && talker.id != memberId) {
                    VoiceState.Listening(ch, memberId, you, members, talker)
                } else {
                    VoiceState.JoinedIdle(ch, memberId, you, members)
                }
            }
            "MEMBER_JOIN" -> {
                // A frame without memberId makes the mutator return null, which leaves state
                // untouched. A duplicate join keeps the list as it is.
                withMutableMembers { current ->
                    val memberId = obj["memberId"]?.jsonPrimitive?.contentOrNull
                        ?: return@withMutableMembers null
                    val nick = obj["nick"]?.jsonPrimitive?.contentOrNull ?: memberId
                    if (current.any { it.id == memberId }) current
                    else current + Member(memberId, nick)
                }
            }
            "MEMBER_LEFT" -> {
                withMutableMembers { current ->
                    val memberId = obj["memberId"]?.jsonPrimitive?.contentOrNull
                        ?: return@withMutableMembers null
                    current.filterNot { it.id == memberId }
                }
            }
            "MIC_GRANT" -> handleMicGrant(obj)
            "MIC_DENY" -> {
                // We're not talking — make sure we don't start capture. If we already started
                // capture (race with server), stop it now.
                Log.d(TAG, "MIC_DENY — stopping local capture")
                stopMic()
            }
            "MIC_FREE" -> {
                // MIC_FREE is ignored unless we are joined. From Transmitting or Listening it
                // always drops back to JoinedIdle.
                val (ch, mid, you, members) = unpackJoined(_state.value) ?: return
                _state.value = VoiceState.JoinedIdle(ch, mid, you, members)
            }
            "PONG" -> { /* no-op */ }
            "ERROR" -> {
                val code = obj["code"]?.jsonPrimitive?.contentOrNull
                val msg = obj["msg"]?.jsonPrimitive?.contentOrNull ?: "Server error"
                Log.w(TAG, "Server ERROR $code $msg")
            }
            else -> Log.d(TAG, "Unhandled control type: $type")
        }
    }

    private fun handleMicGrant(obj: JsonObject) {
        val talker = obj["talker"]?.jsonPrimitive?.contentOrNull ?: return
        val (ch, mid, you, members) = unpackJoined(_state.value) ?: return

        // Transmitting is entered only when the granted talker is our own memberId. Any other id
        // stops local capture.
        if (talker == mid) {
            // We own the floor.
            _state.value = VoiceState.Transmitting(ch, mid, you, members)
        } else {
            stopMic()
            // A talker not yet in members is shown with its id as nick.
            val t = members.firstOrNull { it.id == talker } ?: Member(talker, talker)
            _state.value = VoiceState.Listening(ch, mid, you, members, t)
        }
    }

    private data class JoinTuple(
        val channel: String,
        val memberId: String,
        val you: Member,
        val members: List<Member>
    )

    private fun unpackJoined(cur: VoiceState): JoinTuple? = when (cur) {
        is VoiceState.JoinedIdle  -> JoinTuple(cur.channel, cur.memberId, cur.you, cur.members)
        is VoiceState.Transmitting -> JoinTuple(cur.channel, cur.memberId, cur.you, cur.members)
        is VoiceState.Listening   -> JoinTuple(cur.channel, cur.memberId, cur.you, cur.members)
        else -> null
    }

    /**
     * Safely mutate `members` on any of the "we're in the channel" states without changing the
     * underlying state type (so TX/RX transitions aren't clobbered by presence events).
     */
    private fun withMutableMembers(mutator: (List<Member>) -> List<Member>?) {
        val cur = _state.value
        val (ch, mid, you, members) = unpackJoined(cur) ?: return
        val newMembers = mutator(members) ?: return
        _state.value = when (cur) {
            is VoiceState.JoinedIdle  -> cur.copy(members = newMembers)
            is VoiceState.Transmitting -> cur.copy(members = newMembers)
            is VoiceState.Listening   -> {
                // If we no longer see the talker we were tracking, fall back to JoinedIdle.
                val talker = newMembers.firstOrNull { it.id == cur.talker.id }
                // When the talker leaves, Listening falls back to JoinedIdle rather than keeping a
                // stale talker.
                if (talker == null) VoiceState.JoinedIdle(ch, mid, you, newMembers)
                else                cur.copy(members = newMembers)
            }
            else -> return
        }
    }

    // ---- Audio plumbing ----

    // Synchronized with stopMic, so a MIC_DENY on the socket thread waits for a starting pipeline.
    @Synchronized
    private fun startMicEagerly(ws: WebSocket) {
        // Only one mic pipeline exists at a time, so repeated presses reuse it.
        if (mic != null) return
        val pipe = MicPipeline(ws)
        if (pipe.start()) {
            mic = pipe
        } else {
            // A failed start leaves the channel, so no socket stays open behind the Failed state.
            appContext?.let(::disconnect)
            _state.value = VoiceState.Failed("Mic unavailable (check Opus codec / RECORD_AUDIO)")
        }
    }

    @Synchronized
    private fun stopMic() {
        try { mic?.stop() } catch (_: Throwable) {}
        mic = null
    }

    private fun startSpeakerIfNeeded() {
        if (spk != null) return
        val pipe = SpeakerPipeline()
        // If the speaker fails to start, spk stays null and incoming binary frames are discarded.
        if (pipe.start()) spk = pipe
        else Log.w(TAG, "Speaker pipeline failed to start — incoming audio will be dropped")
    }

    private fun stopSpeaker() {
        try { spk?.stop() } catch (_: Throwable) {}
        spk = null
    }

    // ---- Helpers ----

    private fun sendControl(type: String, vararg extra: Pair<String, JsonElement>) {
        val ws = socket ?: return
        ws.send(buildJsonControl(type, *extra))
    }

    private fun buildJsonControl(type: String, vararg extra: Pair<String, JsonElement>): String {
        val map = mutableMapOf<String, JsonElement>("t" to JsonPrimitive(type))
        // Extra keys are written after "t", so an extra named "t" would replace the type.
        for ((k, v) in extra) map[k] = v
        return json.encodeToString(JsonObject.serializer(), JsonObject(map))
    }

    private fun asMember(el: JsonElement): Member? {
        val o = el as? JsonObject ?: return null
        val id = o["id"]?.jsonPrimitive?.contentOrNull ?: return null
        val nick = o["nick"]?.jsonPrimitive?.contentOrNull ?: id
        return Member(id, nick)
    }

    @Serializable
    private data class HelloMsg(
        val t: String = "HELLO",
        val nick: String,
        val ver: Int = 1,
        val clientId: String
    )
}

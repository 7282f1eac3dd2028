/*
 * Drives the voice party feature end to end through MainActivity's Compose UI, against the relay
 * at BuildConfig.VOICE_WS_URL, with Peer sockets acting as the other members. The first test
 * creates a party and checks its foreground notification and the clipboard. It then trades
 * push-to-talk audio both ways with a Peer, leaves and rejoins. The second test walks through
 * refused codes, a full party and a microphone that fails to open. Robolectric shadows fake the
 * audio hardware, and because Robolectric only records a startService intent, each test builds the
 * recorded service itself to inspect its notification.
 */
package com.brinoto.app.voice

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.os.Parcel
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.brinoto.app.BuildConfig
import com.brinoto.app.MainActivity
import com.brinoto.app.data.voice.PartyCode
import com.brinoto.app.data.voice.VoiceClient
import com.brinoto.app.data.voice.VoiceState
import com.brinoto.app.data.voice.generatePartyCode
import com.brinoto.app.service.VoiceForegroundService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.sin
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowAudioTrack

/** Counts the PCM samples handed to AudioTrack.write(short[]), which Robolectric's shadow drops. */
@Implements(AudioTrack::class)
class PlayedAudio : ShadowAudioTrack() {
    /**
     * Reports every sample as written and adds the count to a process-wide counter that is never
     * reset, so callers compare against a value read beforehand.
     */
    @Implementation
    protected fun native_write_short(data: ShortArray, off: Int, size: Int, format: Int, blocking: Boolean): Int =
        size.also { samples.addAndGet(it) }

    companion object { val samples = AtomicInteger() }
}

/** A microphone that another app holds: AudioRecord's native setup fails, so the record stays uninitialized. */
@Implements(AudioRecord::class)
class BusyMic {
    @Implementation
    @Suppress("UNUSED_PARAMETER")
    protected fun native_setup(
        thiz: Any?, attributes: Any?, sampleRate: IntArray?, channelMask: Int, channelIndexMask: Int, format: Int,
        bufferSize: Int, session: IntArray?, source: Parcel?, nativeRecord: Long, historyMs: Int, halFlags: Int,
    ): Int = AudioRecord.ERROR
}

/** Another party member: a plain WebSocket that says HELLO as VoiceClient does. */
private class Peer(code: String, nick: String = "BOB") : WebSocketListener() {
    /**
     * Text messages are consumed by await, which discards every non-matching one it polls. A later
     * await therefore sees only messages that arrive after the last match.
     */
    val texts = LinkedBlockingQueue<String>()
    val audio = LinkedBlockingQueue<ByteString>()
    /**
     * Connects as soon as the Peer is constructed and queues HELLO at once, so creating a Peer is
     * enough to join the party with that code.
     */
    val ws: WebSocket = OkHttpClient().newWebSocket(Request.Builder().url(BuildConfig.VOICE_WS_URL + code).build(), this)
        .also { it.send("""{"t":"HELLO","nick":"$nick","ver":1,"clientId":"peer-$nick"}""") }

    override fun onMessage(webSocket: WebSocket, text: String) { texts += text }
    override fun onMessage(webSocket: WebSocket, bytes: ByteString) { audio += bytes }
    /**
     * Failures are queued as text so that an await returns promptly instead of sitting out its
     * timeout.
     */
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { texts += "FAILURE $t" }
    /**
     * Each poll waits up to 10 s. A null ends the sequence and first throws, so 10 s of silence
     * fails the test. A FAILURE entry is returned like a match, so callers that care assert the
     * type.
     */
    fun await(type: String) = generateSequence { texts.poll(10, TimeUnit.SECONDS) }.first { "\"$type\"" in it || "FAILURE" in it }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayedAudio::class])
class VoicePartyTest {
    /**
     * Launches MainActivity before each test, and every UI step below goes through this rule.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val peers = mutableListOf<Peer>()

    /**
     * VoiceClient is reached statically, so its connection outlives the activity. Closing peers
     * and disconnecting here keeps one test's party from reaching the next.
     */
    @After fun leave() {
        peers.forEach { it.ws.close(1000, null) }
        VoiceClient.disconnect(app)
    }

    /**
     * waitUntil throws a ComposeTimeoutException when check stays false past timeout, which
     * defaults to 10 s here.
     */
    private fun waitFor(timeout: Long = 10_000, check: () -> Boolean) = rule.waitUntil(timeout, check)
    /**
     * Unlike assertExists, this returns false when nothing matches, so it can serve as a waitFor
     * check.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** Create from the Nav screen, notification, copy, a member joins, talk, listen, leave. */
    @Test fun createTalkListenLeave() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // A paced microphone with a tone, as a real AudioRecord blocks for each 20 ms frame.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // The sleep paces reads as a real device would. The tone is 8000·sin(0.2·i) with i
            // restarting at each read, so every frame starts at phase zero.
            override fun readInShortArray(a: ShortArray, off: Int, n: Int, blocking: Boolean): Int {
                Thread.sleep(20)
                for (i in 0 until n) a[off + i] = (8000 * sin(i * 0.2)).toInt().toShort()
                return n
            }
        })
        rule.onNodeWithText("PARTY").performClick()
        rule.onNodeWithText("CREATE NEW").performClick()
        waitFor { VoiceClient.state.value is VoiceState.JoinedIdle }
        val code = (VoiceClient.state.value as VoiceState.JoinedIdle).channel
        // The screen shows the code split after four characters, for example ABCDEFGH as
        // ABCD-EFGH.
        rule.onNodeWithText(code.take(4) + "-" + code.drop(4)).assertExists()
        rule.onNodeWithText("DRIVER (YOU)").assertExists()

        val started = shadowOf(app).nextStartedService
        assertEquals(VoiceForegroundService::class.java.name, started.component?.className)
        // Flags 0 and start id 1 are passed so the service runs its start handling and posts the
        // notification checked next.
        val service = Robolectric.buildService(VoiceForegroundService::class.java, started).create().startCommand(0, 1)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        val notification = nm.allNotifications.single()
        assertEquals("brinoto.voice", notification.channelId)
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE)!!.contains(code))

        rule.onNodeWithText("COPY").performClick()
        // The clipboard holds the raw code, not the dashed form shown on screen.
        assertEquals(code, app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)

        val bob = Peer(code).also { peers += it }
        waitFor { shown("BOB") }

        // Hold to talk on the Nav screen: the floor is granted and mic frames reach the other member.
        rule.onNodeWithText("CLOSE").performClick()
        rule.onNodeWithText("HOLD · PTT").performTouchInput { down(center) }
        waitFor { VoiceClient.state.value is VoiceState.Transmitting }
        // poll gives null after 10 s without audio, so the !! fails the test. The frame is kept
        // and sent back later as the peer's speech.
        val frame = bob.audio.poll(10, TimeUnit.SECONDS)!!
        assertEquals(0xA0.toByte(), frame[0])
        rule.onNodeWithText("HOLD · PTT").performTouchInput { up() }
        waitFor { VoiceClient.state.value is VoiceState.JoinedIdle }

        // The other member takes the floor; its audio is decoded and played.
        bob.ws.send("""{"t":"MIC_REQUEST"}""")
        // The client must move to Listening with BOB as talker before the frame is sent, or the
        // audio would arrive with no floor holder.
        waitFor { (VoiceClient.state.value as? VoiceState.Listening)?.talker?.nick == "BOB" }
        val before = PlayedAudio.samples.get()
        bob.ws.send(frame.toByteArray().toByteString())
        // Only the difference counts, because PlayedAudio's counter is shared by all playback in
        // the process.
        waitFor { PlayedAudio.samples.get() - before == 320 }

        rule.onNodeWithText("PARTY").performClick()
        rule.onNodeWithText("LEAVE").performClick()
        // Checked without waiting: leaving must reach Disconnected by the time the click returns.
        assertEquals(VoiceState.Disconnected, VoiceClient.state.value)
        rule.onNodeWithText("CREATE NEW").assertExists()
        // nextStoppedService pops the recorded stop, so the check at the end of the test sees only
        // stops made after this point.
        assertEquals(VoiceForegroundService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        service.destroy()
        assertTrue(nm.allNotifications.isEmpty())
        assertTrue(bob.await("MEMBER_LEFT").contains("MEMBER_LEFT"))

        // Join again, then leave and rejoin at once: the old socket's late close leaves the new connection alone.
        bob.ws.send("""{"t":"MIC_RELEASE"}""")
        bob.await("MIC_FREE")
        rule.onNode(hasSetTextAction()).performTextReplacement(code)
        rule.onNodeWithText("JOIN").performClick()
        waitFor { VoiceClient.state.value is VoiceState.JoinedIdle }
        VoiceClient.disconnect(app)
        VoiceClient.connect(app, code, "DRIVER")
        // The relay reports the first connection leaving. The client must still settle in
        // JoinedIdle and be able to transmit, showing that the late close did not tear down the
        // new socket.
        bob.await("MEMBER_LEFT")
        waitFor { VoiceClient.state.value is VoiceState.JoinedIdle }
        rule.onNodeWithText("CLOSE").performClick()
        rule.onNodeWithText("HOLD · PTT").performTouchInput { down(center) }
        waitFor { VoiceClient.state.value is VoiceState.Transmitting }
        rule.onNodeWithText("HOLD · PTT").performTouchInput { up() }
        assertEquals(VoiceForegroundService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        // Exactly one stop was recorded since the leave above, the one from the explicit
        // disconnect.
        assertNull(shadowOf(app).nextStoppedService)
    }

    /** A code that is empty once canonical, one the relay refuses (4002), a full party (4000), a busy mic. */
    @Test @Config(shadows = [BusyMic::class])
    fun badCodesFullPartyAndBusyMic() {
        rule.onNodeWithText("PARTY").performClick()
        fun join(code: String, error: String) {
            rule.onNode(hasSetTextAction()).performTextReplacement(code)
            rule.onNodeWithText("JOIN").performClick()
            waitFor { shown("ERR: $error") }
        }
        // A code of only dashes becomes empty when canonicalized and is rejected as invalid.
        join("--", "Invalid channel code")
        join("IO11", "Protocol error")
        // The refused join stops the service it started; stopped, it takes its notification along.
        val service = Robolectric.buildService(VoiceForegroundService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        assertEquals(VoiceForegroundService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        service.destroy()
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
        // Canonicalized so the peers' URL uses the same form of the code the app will send.
        val code = PartyCode.canonicalize(generatePartyCode())
        // Each of the eight peers waits for its JOIN_ACK before the next one joins, so the party
        // is full before the app asks to join.
        repeat(8) { peers += Peer(code, "P$it").also { p -> assertTrue(p.await("JOIN_ACK").contains("JOIN_ACK")) } }
        join(code, "Channel full")

        // A microphone that will not open ends the connection instead of leaving its socket open.
        rule.onNodeWithText("CREATE NEW").performClick()
        waitFor { VoiceClient.state.value is VoiceState.JoinedIdle }
        val bob = Peer((VoiceClient.state.value as VoiceState.JoinedIdle).channel).also { peers += it }
        assertTrue(bob.await("JOIN_ACK").contains("JOIN_ACK"))
        rule.onNodeWithText("CLOSE").performClick()
        // Press and release together. The BusyMic shadow makes the microphone fail, and the client
        // must end in Failed and close its socket, which BOB sees as MEMBER_LEFT.
        rule.onNodeWithText("HOLD · PTT").performTouchInput { down(center); up() }
        waitFor { VoiceClient.state.value is VoiceState.Failed }
        assertTrue(bob.await("MEMBER_LEFT").contains("MEMBER_LEFT"))
    }
}

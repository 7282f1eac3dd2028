/*
 * Captures 16 kHz mono PCM from the microphone in 20 ms frames on a background thread,
 * Opus-encodes each frame and sends it as a binary WebSocket message with a 4-byte header. start
 * builds the encoder and AudioRecord, then launches runLoop. stop clears the volatile running flag
 * and releases the recorder. The loop reuses the pcm and opus buffers for every frame.
 */
package com.brinoto.app.data.voice

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.util.Log
import io.github.jaredmdobson.concentus.OpusApplication
import io.github.jaredmdobson.concentus.OpusEncoder
import kotlin.concurrent.thread
import okhttp3.WebSocket
import okio.ByteString.Companion.toByteString

/**
 * Push-to-talk microphone capture + Opus encode + framing over a shared
 * WebSocket.
 */
class MicPipeline(private val ws: WebSocket) {

    companion object {
        private const val TAG = "MicPipeline"
        const val SAMPLE_RATE_HZ = 16_000
        const val FRAME_MS = 20
        const val SAMPLES_PER_FRAME = SAMPLE_RATE_HZ * FRAME_MS / 1000   // 320
        /**
         * 320 samples of 16-bit mono audio give 640 bytes per frame.
         */
        const val BYTES_PER_FRAME = SAMPLES_PER_FRAME * 2               // 640
        const val OPUS_BITRATE = 24_000

        private const val DTX_ENABLED = true
        private const val INBAND_FEC = true
        private const val PACKET_LOSS_PERCENT = 10
        private const val OPUS_COMPLEXITY = 5
    }

    private var record: AudioRecord? = null
    private var encoder: OpusEncoder? = null
    /**
     * Frame counter sent in two header bytes, so it wraps at 16 bits.
     */
    private var seq: Int = 0
    /**
     * Volatile because stop writes it on the caller's thread while runLoop reads it on the ptt-mic
     * thread.
     */
    @Volatile private var running: Boolean = false

    private val pcm = ShortArray(SAMPLES_PER_FRAME)
    /**
     * Encoder output scratch, passed as the maximum packet length. At 24 kbps a 20 ms packet
     * averages 24000 * 0.02 / 8 = 60 bytes.
     */
    private val opus = ByteArray(400)

    fun start(): Boolean {
        // A second start while capturing does nothing and reports success.
        if (running) return true
        try {
            encoder = OpusEncoder(SAMPLE_RATE_HZ, 1, OpusApplication.OPUS_APPLICATION_VOIP).apply {
                bitrate = OPUS_BITRATE
                complexity = OPUS_COMPLEXITY
                useInbandFEC = INBAND_FEC
                packetLossPercent = PACKET_LOSS_PERCENT
                useDTX = DTX_ENABLED
            }
            // Keeps at least four frames (2560 bytes) of buffer. A negative error code from
            // getMinBufferSize is also replaced by 2560.
            val minBuf = AudioRecord.getMinBufferSize(
                SAMPLE_RATE_HZ,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
            ).coerceAtLeast(BYTES_PER_FRAME * 4)
            // The RECORD_AUDIO permission is not checked here; a failed construction ends in the
            // state check or the catch below.
            @Suppress("MissingPermission")
            record = AudioRecord(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                SAMPLE_RATE_HZ,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBuf,
            )
            // The constructor can return an uninitialized recorder instead of throwing, so the
            // state is checked explicitly.
            if (record?.state != AudioRecord.STATE_INITIALIZED) {
                Log.w(TAG, "AudioRecord init failed (state != INITIALIZED)")
                cleanup()
                return false
            }
        } catch (t: Throwable) {
            Log.e(TAG, "Mic init failed", t)
            cleanup()
            return false
        }
        // Set before the thread starts, so the loop's first check sees true.
        running = true
        record!!.startRecording()
        thread(name = "ptt-mic", isDaemon = true) { runLoop() }
        return true
    }

    fun stop() {
        running = false
        cleanup()
    }

    private fun runLoop() {
        // Copies the fields into locals, so cleanup setting them to null does not change what the
        // loop holds.
        val rec = record ?: return
        val enc = encoder ?: return
        try {
            while (running) {
                val n = rec.read(pcm, 0, SAMPLES_PER_FRAME)
                // Short reads and negative error codes are dropped, not padded, so only full
                // 320-sample frames are encoded.
                if (n != SAMPLES_PER_FRAME) continue

                val encLen = try {
                    enc.encode(pcm, 0, SAMPLES_PER_FRAME, opus, 0, opus.size)
                } catch (t: Throwable) {
                    Log.w(TAG, "Opus encode threw, skipping frame", t); continue
                }
                // A non-positive length leaves nothing to send.
                if (encLen <= 0) continue

                // For seq 0x1234 and a 60-byte packet this gives a 64-byte frame: A0 34 12 00,
                // then the payload.
                val frame = packAudio(seq, opus, encLen)
                // okhttp's send returns true if queued, false if rejected because
                // the writer queue is full OR the socket is already closed. Either
                // way, stop the loop.
                val ok = ws.send(frame.toByteString())
                if (!ok) {
                    Log.w(TAG, "ws.send returned false, ending mic loop")
                    break
                }
                // Advanced only after a successful send; 65535 wraps to 0.
                seq = (seq + 1) and 0xFFFF
            }
        } catch (t: Throwable) {
            Log.e(TAG, "Mic loop crashed", t)
        } finally {
            // Stops capture however the loop ends; release is left to cleanup.
            try { rec.stop() } catch (_: Throwable) {}
        }
    }

    /**
     * Used by both failure paths of start and by stop. Only the recorder needs release; the
     * encoder is just dropped.
     */
    private fun cleanup() {
        try { record?.release() } catch (_: Throwable) {}
        record = null
        encoder = null
    }

    /** Builds the audio binary frame: 0xA0 type, then seq u16 LE, then a flags byte (0), then Opus payload. */
    private fun packAudio(seq: Int, payload: ByteArray, len: Int): ByteArray {
        // Copies only the first len bytes, since the opus buffer is larger than each packet.
        val out = ByteArray(4 + len)
        out[0] = 0xA0.toByte()
        // Low byte first, so the sequence number is little-endian.
        out[1] = (seq and 0xFF).toByte()
        out[2] = ((seq ushr 8) and 0xFF).toByte()
        out[3] = 0  // flags = 0
        System.arraycopy(payload, 0, out, 4, len)
        return out
    }
}

/*
 * Plays inbound audio frames. start creates a mono 16 kHz Opus decoder and a streaming AudioTrack
 * that begins playing at once. onBinaryFrame strips the 4-byte header, decodes the packet and
 * writes it, and stop tears both down. Frames arriving before start or after stop are dropped,
 * because the decoder and track are then null.
 */
package com.brinoto.app.data.voice

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.util.Log
import io.github.jaredmdobson.concentus.OpusDecoder

/**
 * Decodes inbound 0xA0 audio frames into PCM and plays them through an
 * AudioTrack set up for push-to-talk playback.
 */
class SpeakerPipeline {

    companion object {
        private const val TAG = "SpeakerPipeline"
        const val SAMPLE_RATE_HZ = 16_000
        const val SAMPLES_PER_FRAME = 320                    // 20ms
        const val BYTES_PER_FRAME = SAMPLES_PER_FRAME * 2    // 640
    }

    private var decoder: OpusDecoder? = null
    private var track: AudioTrack? = null
    /**
     * Decode target of two frames; each decode is capped at 320 samples.
     */
    private val pcm = ShortArray(SAMPLES_PER_FRAME * 2)

    fun start(): Boolean {
        // A non-null track marks an already started pipeline.
        if (track != null) return true
        return try {
            decoder = OpusDecoder(SAMPLE_RATE_HZ, 1)
            val attrs = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            val format = AudioFormat.Builder()
                .setSampleRate(SAMPLE_RATE_HZ)
                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                .build()
            track = AudioTrack.Builder()
                .setAudioAttributes(attrs)
                .setAudioFormat(format)
                .setBufferSizeInBytes(BYTES_PER_FRAME * 6)  // ~120ms jitter buffer
                .setTransferMode(AudioTrack.MODE_STREAM)
                .build().also { it.play() }
            true
        } catch (t: Throwable) {
            Log.e(TAG, "Speaker init failed", t)
            cleanup(); false
        }
    }

    /**
     * Hand a binary frame to the player. Only 0xA0 audio frames are played;
     * anything else is ignored silently.
     */
    fun onBinaryFrame(buf: ByteArray) {
        val dec = decoder ?: return
        val tr = track ?: return
        // The minimum of 5 bytes is the 4-byte header plus at least one payload byte. The sequence
        // and flags bytes are never read.
        if (buf.size < 5 || buf[0] != 0xA0.toByte()) return

        val opusOff = 4
        val opusLen = buf.size - opusOff
        try {
            // Decodes in place from the frame array at the offset; false asks for normal decoding,
            // not FEC recovery.
            val n = dec.decode(buf, opusOff, opusLen, pcm, 0, SAMPLES_PER_FRAME, false)
            // n is the sample count for the one channel; this write blocks while the track buffer
            // is full.
            if (n > 0) tr.write(pcm, 0, n)
        } catch (t: Throwable) {
            // A bad packet is logged and skipped, and later frames still play.
            Log.d(TAG, "Opus decode failed for one frame", t)
        }
    }

    fun stop() {
        cleanup()
    }

    private fun cleanup() {
        // Each call is guarded on its own, so release still runs if stop throws.
        try { track?.stop() } catch (_: Throwable) {}
        try { track?.release() } catch (_: Throwable) {}
        track = null
        decoder = null
    }
}

/*
 * Plays short UI tones, each on its own daemon thread: it synthesizes a sample buffer, loads it
 * into a static AudioTrack, plays it, waits it out, then stops and releases the track.
 */
package com.evviren.mlnd.ui

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

object UiBeep {
    fun next() = play(698.0, 105)
    fun stop() = play(233.0, 150)
    fun heart() = play(880.0, 130)
    fun click() = play(523.0, 65)
    fun emoji() = play(740.0, 85)

    /** Plays a short triangle/sine blend with a linear fade-out on a daemon thread. */
    private fun play(frequencyHz: Double, durationMs: Int, volume: Float = 0.065f) {
        thread(isDaemon = true, name = "ui-beep-life") {
            var audioTrack: AudioTrack? = null
            try {
                val sampleRate = 22050
                // At 22050 Hz, 105 ms gives 2315.25, which truncates to 2315 samples, and a zero
                // duration still yields one sample.
                val sampleCount = (sampleRate * durationMs / 1000.0).toInt().coerceAtLeast(1)
                val pcm = ShortArray(sampleCount)
                for (index in pcm.indices) {
                    val time = index.toDouble() / sampleRate
                    // Triangle wave in -1..1, where phase 0 gives 1 and phase 0.5 gives -1.
                    val saw = abs((frequencyHz * time) % 1.0 - 0.5) * 4.0 - 1.0
                    val wave = saw * 0.72 + sin(2.0 * PI * frequencyHz * time) * 0.28
                    // Linear fade from 1 at the first sample toward 0 at the last.
                    val fade = (1.0 - index.toDouble() / sampleCount).coerceIn(0.0, 1.0)
                    // At the default volume the peak is about 32767 × 0.065 ≈ 2130, well inside
                    // Short range, and the clamp bounds the conversion.
                    pcm[index] = (wave * Short.MAX_VALUE * volume * fade).toInt()
                        .coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
                        .toShort()
                }
                // The buffer holds two bytes per 16-bit mono sample, and static mode needs the
                // whole clip written before play.
                audioTrack = AudioTrack.Builder()
                    .setAudioAttributes(
                        AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .build(),
                    )
                    .setAudioFormat(
                        AudioFormat.Builder()
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                            .setSampleRate(sampleRate)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .build(),
                    )
                    .setBufferSizeInBytes(pcm.size * 2)
                    .setTransferMode(AudioTrack.MODE_STATIC)
                    .build()
                audioTrack.write(pcm, 0, pcm.size)
                audioTrack.play()
                // Waits out the clip plus 30 ms so that stop and release don't cut it short.
                Thread.sleep(durationMs + 30L)
            } catch (_: Exception) {
            } finally {
                // Each cleanup step has its own catch, so a failing stop still lets release run,
                // and all errors are dropped silently.
                try {
                    audioTrack?.stop()
                } catch (_: Exception) {
                }
                try {
                    audioTrack?.release()
                } catch (_: Exception) {
                }
            }
        }
    }
}

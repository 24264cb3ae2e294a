package com.evviren.mlnd.moderation

import android.graphics.Bitmap
import android.util.Log
import java.nio.ByteBuffer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt
import org.webrtc.JavaI420Buffer
import org.webrtc.VideoFrame

/**
 * Blurs the sender's own camera frames: each accepted frame is downsampled, box-blurred,
 * scaled up to a fixed width and handed to [onBuffer] as an I420 buffer.
 *
 * The work runs on a single background thread and is throttled to about 11 fps; while one
 * frame is still being processed, further frames are skipped.
 */
class OutgoingBlur(private val onBuffer: (JavaI420Buffer) -> Unit) {

    /**
     * The worker reads this again after render, so a buffer finished after blurring was switched
     * off is released rather than delivered.
     */
    @Volatile var enabled: Boolean = false

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val busy = AtomicBoolean(false)
    /**
     * This is read and written only inside offer, not by the worker.
     */
    private var lastNs = 0L

    /** Blur [frame] and emit the replacement buffer, or nothing when off / throttled / busy. */
    fun offer(frame: VideoFrame) {
        if (!enabled) return
        val now = System.nanoTime()
        // The interval is checked before the flag is claimed, and lastNs moves only when a frame
        // is accepted. At 30 fps (33 ms apart), about every third frame gets through the 90 ms
        // gate.
        if (now - lastNs < INTERVAL_NS || !busy.compareAndSet(false, true)) return
        lastNs = now

        // Snapshot to a small bitmap on this thread; the blur and conversion below run off it.
        val small = try {
            // toBitmap returns null for frames whose upright size or scaled size would be under 2
            // pixels.
            toBitmap(frame, SMALL_WIDTH)
        } catch (e: Exception) {
            Log.w(TAG, "blur", e)
            null
        }
        if (small == null) {
            busy.set(false)
            return
        }
        try {
            executor.execute {
                var out: JavaI420Buffer? = null
                try {
                    out = render(small)
                    if (enabled) {
                        onBuffer(out)
                        // Ownership passes to onBuffer, and clearing out keeps the finally block
                        // from releasing a buffer the receiver now holds.
                        out = null
                    }
                } catch (e: Exception) {
                    Log.w(TAG, "blur", e)
                } finally {
                    out?.release()
                    small.recycle()
                    busy.set(false)
                }
            }
        } catch (_: RejectedExecutionException) {
            // release() already shut the executor down — drop the frame, leak nothing.
            small.recycle()
            busy.set(false)
        }
    }

    /** Turns the blur off for good and stops the worker thread. */
    fun release() {
        enabled = false
        executor.shutdownNow()
    }

    private fun render(small: Bitmap): JavaI420Buffer {
        val blurred = blur(small)
        // I420 chroma needs even sizes, so an odd height is rounded down. A 96x72 input gives
        // 72*320/96 = 240, and a 96x55 input gives 183.3, which becomes 183 and then 182.
        var outH = ((blurred.height * OUT_WIDTH).toFloat() / blurred.width).roundToInt().let { if (it % 2 != 0) it - 1 else it }
        if (outH < 2) outH = 2
        val scaled = Bitmap.createScaledBitmap(blurred, OUT_WIDTH, outH, true)
        if (scaled !== blurred) blurred.recycle()
        return try {
            argbToI420(scaled)
        } finally {
            scaled.recycle()
        }
    }

    /** Separable 2-pass box blur, edges clamped. */
    private fun blur(source: Bitmap): Bitmap {
        // The source is not recycled here; offer's worker recycles it in its finally block.
        val w = source.width
        val h = source.height
        var pixels = IntArray(w * h)
        source.getPixels(pixels, 0, w, 0, 0, w, h)
        // Two box passes in a row give a smoother, tent-shaped kernel; with RADIUS 10 each pass
        // averages 21 samples per axis.
        repeat(2) { pixels = box(pixels, w, h, RADIUS) }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
    }

    private fun box(src: IntArray, w: Int, h: Int, r: Int): IntArray {
        val div = 2 * r + 1
        val horizontal = IntArray(src.size)
        for (y in 0 until h) {
            val row = y * w
            // The running sum starts with the window centred on x = 0. Clamped indices count the
            // edge pixel r + 1 times, so the edges never pull in black.
            var sr = 0; var sg = 0; var sb = 0
            for (i in -r..r) {
                val p = src[row + i.coerceIn(0, w - 1)]
                sr += p shr 16 and 0xFF; sg += p shr 8 and 0xFF; sb += p and 0xFF
            }
            for (x in 0 until w) {
                // The sums are at most 21 * 255 = 5355, so the integer division gives each
                // channel's mean; alpha is forced to opaque.
                horizontal[row + x] = (sr / div shl 16) or 0xFF000000.toInt() or (sg / div shl 8) or (sb / div)
                // Sliding the window adds the pixel that enters at x + r + 1 and drops the one
                // leaving at x - r, so each output costs constant work whatever the radius.
                val add = src[row + (x + r + 1).coerceIn(0, w - 1)]
                val sub = src[row + (x - r).coerceIn(0, w - 1)]
                sr += (add shr 16 and 0xFF) - (sub shr 16 and 0xFF)
                sg += (add shr 8 and 0xFF) - (sub shr 8 and 0xFF)
                sb += (add and 0xFF) - (sub and 0xFF)
            }
        }
        val out = IntArray(src.size)
        // The vertical pass reads the horizontal result column by column with the same sliding
        // sum, which makes the blur separable.
        for (x in 0 until w) {
            var sr = 0; var sg = 0; var sb = 0
            for (i in -r..r) {
                val p = horizontal[i.coerceIn(0, h - 1) * w + x]
                sr += p shr 16 and 0xFF; sg += p shr 8 and 0xFF; sb += p and 0xFF
            }
            for (y in 0 until h) {
                out[y * w + x] = (sr / div shl 16) or 0xFF000000.toInt() or (sg / div shl 8) or (sb / div)
                val add = horizontal[(y + r + 1).coerceIn(0, h - 1) * w + x]
                val sub = horizontal[(y - r).coerceIn(0, h - 1) * w + x]
                sr += (add shr 16 and 0xFF) - (sub shr 16 and 0xFF)
                sg += (add shr 8 and 0xFF) - (sub shr 8 and 0xFF)
                sb += (add and 0xFF) - (sub and 0xFF)
            }
        }
        return out
    }

    /** BT.601 ARGB to I420 with 2x2 averaged chroma. */
    private fun argbToI420(bitmap: Bitmap): JavaI420Buffer {
        val w = bitmap.width
        val h = bitmap.height
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val i420 = JavaI420Buffer.allocate(w, h)
        val dy = i420.dataY; val du = i420.dataU; val dv = i420.dataV
        // Writes are absolute from each plane's starting position, and rows advance by stride,
        // which may exceed the width.
        val yo = dy.position(); val uo = du.position(); val vo = dv.position()
        val ys = i420.strideY; val us = i420.strideU; val vs = i420.strideV
        // This reads x + 1 and y + 1, so it relies on the even width and height that render
        // guarantees.
        for (y in 0 until h step 2) {
            for (x in 0 until w step 2) {
                var sr = 0; var sg = 0; var sb = 0
                for (py in 0..1) for (px in 0..1) {
                    val p = pixels[(y + py) * w + x + px]
                    val r = p shr 16 and 0xFF; val g = p shr 8 and 0xFF; val b = p and 0xFF
                    sr += r; sg += g; sb += b
                    // Luma uses limited range: black maps to 16, and white gives (220 * 255 + 128)
                    // >> 8 = 219, plus 16 = 235.
                    dy.put(yo + (y + py) * ys + x + px, ((66 * r + 129 * g + 25 * b + 128 shr 8) + 16).coerceIn(0, 255).toByte())
                }
                // One U and one V sample cover each 2x2 block, taken from the block's mean colour;
                // any grey gives 128 for both.
                val r = sr / 4; val g = sg / 4; val b = sb / 4
                val cx = x / 2; val cy = y / 2
                du.put(uo + cy * us + cx, ((-38 * r - 74 * g + 112 * b + 128 shr 8) + 128).coerceIn(0, 255).toByte())
                dv.put(vo + cy * vs + cx, ((112 * r - 94 * g - 18 * b + 128 shr 8) + 128).coerceIn(0, 255).toByte())
            }
        }
        return i420
    }

    companion object {
        private const val TAG = "ChatLifeBlur"
        private const val INTERVAL_NS = 90_000_000L // ~11 fps
        private const val SMALL_WIDTH = 96
        private const val OUT_WIDTH = 320
        private const val RADIUS = 10

        /** YUV buffer to a small ARGB bitmap, rotated upright. */
        internal fun toBitmap(frame: VideoFrame, targetWidth: Int): Bitmap? {
            // toI420 hands back a buffer that this method owns, which the finally block releases.
            val buffer = frame.buffer.toI420() ?: return null
            try {
                // Rotation is normalised into 0..359, so -90 becomes 270.
                val rotation = ((frame.rotation % 360) + 360) % 360
                val srcW = buffer.width
                val srcH = buffer.height
                val upW = if (rotation == 90 || rotation == 270) srcH else srcW
                val upH = if (rotation == 90 || rotation == 270) srcW else srcH
                if (upW < 2 || upH < 2) return null
                // A 640x480 frame rotated 90 is 480x640 upright, so w = 96 and h = 640 * 0.2 =
                // 128.
                val w = targetWidth.coerceAtMost(upW).let { if (it % 2 != 0) it - 1 else it }
                val h = (upH * (w / upW.toFloat())).roundToInt().let { if (it % 2 != 0) it - 1 else it }
                if (w < 2 || h < 2) return null
                val argb = IntArray(w * h)
                val dy = buffer.dataY; val du = buffer.dataU; val dv = buffer.dataV
                val yo = dy.position(); val uo = du.position(); val vo = dv.position()
                for (oy in 0 until h) {
                    // Sampling is nearest-neighbour. fx and fy are positions in the upright image
                    // and are mapped back into the unrotated source below.
                    val fy = oy * upH / h
                    for (ox in 0 until w) {
                        val fx = ox * upW / w
                        val sx: Int; val sy: Int
                        when (rotation) {
                            90 -> { sx = fy; sy = srcH - 1 - fx }
                            180 -> { sx = srcW - 1 - fx; sy = srcH - 1 - fy }
                            270 -> { sx = srcW - 1 - fy; sy = fx }
                            else -> { sx = fx; sy = fy }
                        }
                        val y = dy.get(yo + sy.coerceIn(0, srcH - 1) * buffer.strideY + sx.coerceIn(0, srcW - 1)).toInt() and 0xFF
                        // Chroma is stored at half resolution, so the source coordinates are
                        // halved to find the sample for a 2x2 block.
                        val u = (du.get(uo + (sy / 2) * buffer.strideU + sx / 2).toInt() and 0xFF) - 128
                        val v = (dv.get(vo + (sy / 2) * buffer.strideV + sx / 2).toInt() and 0xFF) - 128
                        // BT.601 limited range, the inverse of argbToI420: Y 16..235 spans 0..255.
                        val c = 1.164f * (y - 16)
                        val r = (c + 1.596f * v).roundToInt().coerceIn(0, 255)
                        val g = (c - 0.392f * u - 0.813f * v).roundToInt().coerceIn(0, 255)
                        val b = (c + 2.017f * u).roundToInt().coerceIn(0, 255)
                        argb[oy * w + ox] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
                    }
                }
                return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888)
            } finally {
                buffer.release()
            }
        }
    }
}

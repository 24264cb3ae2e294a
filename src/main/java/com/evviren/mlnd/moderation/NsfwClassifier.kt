/*
 * Scores bitmaps with a bundled TFLite model and flags them when the second output reaches a
 * threshold. The interpreter is built once in the constructor; if loading throws it stays null, so
 * ready is false, score returns null and isUnsafe returns false. score scales the image to 256x256
 * and feeds the centred 224x224 region through toByteBuffer. score and close share the object
 * lock.
 */
package com.evviren.mlnd.moderation

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Log
import java.io.FileInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.channels.FileChannel
import kotlin.math.max
import org.tensorflow.lite.Interpreter

/**
 * On-device NSFW screening with a bundled 224x224 two-class TFLite model.
 */
class NsfwClassifier(context: Context) {
    /**
     * Any load error leaves this instance without a model for its whole lifetime.
     */
    private val interpreter: Interpreter? = try {
        Interpreter(loadModel(context), Interpreter.Options().apply { setNumThreads(2) })
    } catch (error: Exception) {
        Log.w(TAG, "nsfw model load failed", error)
        null
    }

    val ready: Boolean get() = interpreter != null

    fun isUnsafe(bitmap: Bitmap, threshold: Float = THRESHOLD): Boolean {
        val s = score(bitmap)
        // A null score counts as safe, so a missing model or a failed inference never flags an
        // image.
        return s != null && s >= threshold
    }

    /**
     * Unsafe probability of the center crop, or null when the model is unavailable or inference fails.
     * Synchronized with [close], so the model is never closed while it runs.
     */
    @Synchronized
    fun score(bitmap: Bitmap): Float? {
        val interpreter = interpreter ?: return null
        return try {
            // Scaling to 256 and cropping the middle 224 leaves a 16-pixel margin on each side.
            // createScaledBitmap can return the source itself when the size already matches, so
            // only a separate copy is recycled.
            val pre = Bitmap.createScaledBitmap(bitmap, PRE_SIZE, PRE_SIZE, true)
            try {
                val input = toByteBuffer(pre)
                val output = arrayOf(FloatArray(2))
                interpreter.run(input, output)
                output[0][1]
            } finally {
                if (pre !== bitmap) pre.recycle()
            }
        } catch (error: Exception) {
            Log.w(TAG, "nsfw infer", error)
            null
        }
    }

    @Synchronized
    fun close() {
        try {
            interpreter?.close()
        } catch (_: Exception) {
        }
    }

    /**
     * Center 224x224 crop as float input: BGR channel order and per-channel mean subtraction.
     */
    private fun toByteBuffer(image: Bitmap): ByteBuffer {
        // 4 bytes per float times 224*224*3 channels gives 602,112 bytes.
        val buffer = ByteBuffer.allocateDirect(4 * INPUT * INPUT * 3).order(ByteOrder.nativeOrder())
        val pixels = IntArray(INPUT * INPUT)
        // The max only matters for images narrower or shorter than 224; from score the offset is
        // (256-224)/2 = 16.
        val left = max((image.width - INPUT) / 2, 0)
        val top = max((image.height - INPUT) / 2, 0)
        image.getPixels(pixels, 0, INPUT, left, top, INPUT, INPUT)
        for (pixel in pixels) {
            // For example, a white pixel puts 255 - 103.939 = 151.061 in the first slot.
            buffer.putFloat(Color.blue(pixel) - VGG_MEAN[0])
            buffer.putFloat(Color.green(pixel) - VGG_MEAN[1])
            buffer.putFloat(Color.red(pixel) - VGG_MEAN[2])
        }
        // The puts advanced the position, so the buffer is rewound for the interpreter to read
        // from the start.
        buffer.rewind()
        return buffer
    }

    companion object {
        private const val TAG = "NsfwClassifier"
        private const val MODEL = "nsfw.tflite"
        private const val INPUT = 224
        private const val PRE_SIZE = 256
        private const val THRESHOLD = 0.75f
        private val VGG_MEAN = floatArrayOf(103.939f, 116.779f, 123.68f)

        /** Copies the bundled model from the assets into a direct buffer. */
        private fun loadModel(context: Context): ByteBuffer {
            return context.assets.openFd(MODEL).use { descriptor ->
                FileInputStream(descriptor.fileDescriptor).channel.use { channel ->
                    val mapped = channel.map(FileChannel.MapMode.READ_ONLY, descriptor.startOffset, descriptor.declaredLength)
                    // The mapped bytes are copied so that the buffer stays usable after use closes
                    // the channel and the descriptor.
                    val buffer = ByteBuffer.allocateDirect(mapped.capacity())
                    buffer.put(mapped)
                    buffer.rewind()
                    buffer
                }
            }
        }
    }
}

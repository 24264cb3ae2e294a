package com.evviren.mlnd.ui

import android.content.Context
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.util.Log
import android.view.Surface
import android.view.TextureView
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.webrtc.EglBase
import org.webrtc.GlRectDrawer
import org.webrtc.RendererCommon
import org.webrtc.SurfaceEglRenderer
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

/**
 * TextureView-based WebRTC video renderer.
 *
 * Frames are drawn by a [SurfaceEglRenderer] into a [Surface] created from this view's
 * SurfaceTexture. `inited`/`gone` gate every EGL call, and teardown
 * (release/onSurfaceTextureDestroyed) waits for the EGL surface release with a bounded timeout.
 */
class VideoTextureRenderer(context: Context) :
    TextureView(context), TextureView.SurfaceTextureListener, VideoSink, RendererCommon.RendererEvents {

    private val eglRenderer = SurfaceEglRenderer("ChatLifeVideo")
    private val layoutMeasure = RendererCommon.VideoLayoutMeasure()
    private val lock = Any()

    private var surface: Surface? = null
    private var pendingTexture: SurfaceTexture? = null
    @Volatile
    private var inited = false
    @Volatile
    private var gone = false

    private var frameWidth = 0
    private var frameHeight = 0
    private var mirror = false

    init {
        surfaceTextureListener = this
        layoutMeasure.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
    }

    /**
     * Initialize the EGL renderer on the given shared EGL context. No-op once released (`gone`),
     * so a late init can't resurrect a torn-down renderer.
     */
    fun init(shared: EglBase.Context) {
        synchronized(lock) {
            if (inited || gone) return
            try {
                eglRenderer.init(shared, this, EglBase.CONFIG_PLAIN, GlRectDrawer())
                eglRenderer.setMirror(mirror)
                inited = true
            } catch (e: Exception) {
                Log.w(TAG, "egl init", e)
                inited = false
                return
            }
        }
        ensureSurface()
    }

    fun setMirror(value: Boolean) {
        mirror = value
        if (inited) {
            try { eglRenderer.setMirror(value) } catch (_: Exception) {}
        }
    }

    /** Clear the last rendered frame. */
    fun clear() {
        if (inited) {
            try { eglRenderer.clearImage() } catch (_: Exception) {}
        }
    }

    /** Tear down for good. Waits for the EGL surface release with a bounded timeout. */
    fun release() {
        // The latch is awaited outside the lock, so onFrame and ensureSurface are never blocked
        // for up to 300 ms behind teardown.
        val latch = CountDownLatch(1)
        synchronized(lock) {
            if (gone) return
            gone = true
            inited = false
            pendingTexture = null
            // If the release call throws, the latch is counted down at once so the wait below does
            // not run to its full timeout.
            try { eglRenderer.releaseEglSurface { latch.countDown() } } catch (_: Exception) { latch.countDown() }
        }
        awaitLatch(latch)
        // The renderer is released only after its EGL surface is dropped or the wait times out.
        try { eglRenderer.release() } catch (_: Exception) {}
        synchronized(lock) {
            // The Surface is released last, once EGL no longer draws into it, unless the wait
            // timed out.
            try { surface?.release() } catch (_: Exception) {}
            surface = null
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val fw = frameWidth
        val fh = frameHeight
        // Until the first resolution arrives, the view takes the full size its parent offers.
        if (fw == 0 || fh == 0) {
            setMeasuredDimension(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
            )
            return
        }
        val size = layoutMeasure.measure(widthMeasureSpec, heightMeasureSpec, fw, fh)
        setMeasuredDimension(size.x, size.y)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Clamping to 1 avoids a zero divisor: a 1080x0 layout gives a ratio of 1080.
        val layoutWidth = (right - left).coerceAtLeast(1)
        val layoutHeight = (bottom - top).coerceAtLeast(1)
        // Keep the renderer's layout aspect ratio in sync with the view's actual size.
        if (inited) {
            try { eglRenderer.setLayoutAspectRatio(layoutWidth / layoutHeight.toFloat()) } catch (_: Exception) {}
        }
    }

    /**
     * WebRTC VideoSink: hand the decoded frame to the EGL renderer. If the EGL pipeline isn't
     * ready the frame is dropped.
     */
    override fun onFrame(frame: VideoFrame) {
        if (!inited || gone) return
        ensureSurface()
        // Checked again because release may run between the first check and ensureSurface.
        if (!inited || gone || surface == null) return
        try {
            eglRenderer.onFrame(frame)
        } catch (_: Exception) {
        }
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        if (gone) return
        if (!inited) {
            // init() hasn't completed yet. Stash the texture; init()→ensureSurface() will attach it.
            pendingTexture = surfaceTexture
        } else {
            createSurface(surfaceTexture)
        }
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {}

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        // Wait (bounded) for the EGL renderer to drop its surface before releasing it.
        val latch = CountDownLatch(1)
        synchronized(lock) {
            pendingTexture = null
            if (inited) {
                try { eglRenderer.releaseEglSurface { latch.countDown() } } catch (_: Exception) { latch.countDown() }
            } else {
                latch.countDown()
            }
        }
        awaitLatch(latch)
        synchronized(lock) {
            try { surface?.release() } catch (_: Exception) {}
            surface = null
        }
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onFrameResolutionChanged(videoWidth: Int, videoHeight: Int, rotation: Int) {
        // At 90 or 270 degrees the sides swap: 640x480 is measured as 480x640.
        val rotated = rotation == 90 || rotation == 270
        val w = if (rotated) videoHeight else videoWidth
        val h = if (rotated) videoWidth else videoHeight
        // Posting keeps the frame size fields written only on the UI thread, where onMeasure reads
        // them.
        post {
            frameWidth = w
            frameHeight = h
            requestLayout()
        }
    }

    private fun ensureSurface() {
        if (gone || !inited) return
        val pending: SurfaceTexture? = synchronized(lock) {
            // A non-local return leaves ensureSurface when a surface already exists.
            if (surface != null) return
            // A stashed texture comes first; otherwise the view's current texture is used if it is
            // available.
            pendingTexture ?: if (isAvailable) surfaceTexture else null
        }
        if (pending != null) createSurface(pending)
    }

    private fun createSurface(texture: SurfaceTexture) {
        synchronized(lock) {
            // Checked again under the lock because ensureSurface drops it before calling here, and
            // two callers may race.
            if (gone || !inited || surface != null) return
            pendingTexture = null
            try {
                val newSurface = Surface(texture)
                eglRenderer.createEglSurface(newSurface)
                // The surface is set only after createEglSurface succeeds, so on failure onFrame
                // keeps dropping frames.
                surface = newSurface
            } catch (e: Exception) {
                Log.w(TAG, "egl surface", e)
                surface = null
            }
        }
    }

    /** Bounded wait for a detached GL op. The GL op still completes asynchronously if we time out. */
    private fun awaitLatch(latch: CountDownLatch) {
        try { latch.await(300, TimeUnit.MILLISECONDS) } catch (_: Exception) {}
    }

    override fun onFirstFrameRendered() {}

    companion object {
        private const val TAG = "VideoTexture"
    }
}

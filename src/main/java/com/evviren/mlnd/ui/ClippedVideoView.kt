package com.evviren.mlnd.ui

import android.content.Context
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import org.webrtc.EglBase
import org.webrtc.VideoTrack

/**
 * An Android-view wrapper around [VideoTextureRenderer] that carries its own
 * rounded-corner clip, set from a pixel radius.
 *
 * The corners are clipped TWO ways at once:
 *  - a real rounded [GradientDrawable] background + [clipToOutline];
 *  - [clipChildren] + [clipToPadding].
 *
 * Mirror, track binding, corner radius and the heavy blur are all parameters, so each
 * pane can use its own radius.
 */
class ClippedVideoView(context: Context) : FrameLayout(context) {

    val renderer = VideoTextureRenderer(context)

    private val shape = GradientDrawable().apply { setColor(Color.BLACK) }
    /**
     * NaN never compares equal, so the first setCornerRadiusPx call always applies. A NaN radius
     * is reapplied on every call.
     */
    private var lastCornerPx = Float.NaN
    /**
     * Null means "never applied", so the first bind always pushes the mirror flag to the renderer.
     */
    private var lastMirror: Boolean? = null
    private var lastBlur: Boolean? = null
    private var bound: VideoTrack? = null

    init {
        background = shape
        clipChildren = true
        clipToPadding = true
        outlineProvider = ViewOutlineProvider.BACKGROUND
        clipToOutline = true
        // The actual video surface is positioned by onLayout.
        addView(renderer)
    }

    /** Apply the corner radius on the host view, once per distinct value. */
    fun setCornerRadiusPx(px: Float) {
        if (lastCornerPx == px) return
        lastCornerPx = px
        shape.cornerRadius = px
        invalidateOutline()
    }

    /** Initialise the GL surface against the shared EGL context. */
    fun init(egl: EglBase.Context) = renderer.init(egl)

    /** Bind (or swap) the track drawn here; cheap when it's unchanged. */
    fun bind(track: VideoTrack?, mirror: Boolean) {
        if (lastMirror != mirror) {
            lastMirror = mirror
            renderer.setMirror(mirror)
        }
        val current = bound
        if (current === track) {
            // Re-binding null clears the renderer again, so no stale frame stays drawn.
            if (track == null) renderer.clear()
            return
        }
        // Detach from the old track before attaching the new one, or both would feed frames into
        // the same renderer.
        current?.removeSink(renderer)
        bound = track
        if (track != null) track.addSink(renderer) else renderer.clear()
    }

    /**
     * Heavy blur for the preview. API 31+ only; a no-op otherwise.
     */
    fun setPreviewBlur(enabled: Boolean) {
        // RenderEffect exists only from API 31. This check sits before the cache, so lastBlur
        // stays null below S.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        if (lastBlur == enabled) return
        lastBlur = enabled
        renderer.setRenderEffect(
            if (enabled) RenderEffect.createBlurEffect(52f, 52f, Shader.TileMode.CLAMP) else null,
        )
    }

    /**
     * Apply a whole pane draw in one call — corner radius, track binding, and the heavy
     * blur — so the three side-effecting [View] mutations happen in a single place.
     */
    fun applyPane(track: VideoTrack?, mirror: Boolean, cornerPx: Float, blur: Boolean) {
        setCornerRadiusPx(cornerPx)
        bind(track, mirror)
        setPreviewBlur(blur)
    }

    fun release() {
        // Detach before releasing the renderer so the track stops delivering frames to a released
        // surface.
        bound?.removeSink(renderer)
        bound = null
        renderer.release()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The spec mode is ignored. AT_MOST and UNSPECIFIED sizes are taken as-is.
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(w, h)
        // Measure the renderer at exactly our size.
        renderer.measure(
            MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY),
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Centre the renderer inside this view. The pane's clip — outline + clipChildren —
        // bounds whatever part of it overhangs.
        val w = renderer.measuredWidth
        val h = renderer.measuredHeight
        // Integer halving. A 500px renderer in a 400px view gives cl = -50, and the clip trims the
        // overhang.
        val cl = (width - w) / 2
        val ct = (height - h) / 2
        renderer.layout(cl, ct, cl + w, ct + h)
    }
}

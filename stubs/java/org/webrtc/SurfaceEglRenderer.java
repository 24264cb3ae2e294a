// Stand-in for the WebRTC library class SurfaceEglRenderer.
package org.webrtc;

import android.view.Surface;

public class SurfaceEglRenderer implements VideoSink {
  private RendererCommon.RendererEvents events;
  private boolean firstFrameRendered;
  private int width;
  private int height;
  private int rotation;

  public SurfaceEglRenderer(String name) {}

  public synchronized void init(
      EglBase.Context sharedContext,
      RendererCommon.RendererEvents rendererEvents,
      int[] configAttributes,
      RendererCommon.GlDrawer drawer) {
    events = rendererEvents;
    firstFrameRendered = false;
    width = 0;
    height = 0;
    rotation = 0;
  }

  public void createEglSurface(Surface surface) {}

  public void setMirror(boolean mirror) {}

  public void setLayoutAspectRatio(float layoutAspectRatio) {}

  public void clearImage() {}

  public void releaseEglSurface(Runnable completionCallback) {
    // Runs the callback at once on the caller's thread; the library runs it on its render thread.
    completionCallback.run();
  }

  public void release() {}

  @Override
  public synchronized void onFrame(VideoFrame frame) {
    // Nothing is drawn here; only the renderer events fire.
    if (events == null) return;
    if (!firstFrameRendered) {
      firstFrameRendered = true;
      events.onFirstFrameRendered();
    }
    VideoFrame.Buffer buffer = frame.getBuffer();
    if (buffer.getWidth() != width || buffer.getHeight() != height || frame.getRotation() != rotation) {
      width = buffer.getWidth();
      height = buffer.getHeight();
      rotation = frame.getRotation();
      events.onFrameResolutionChanged(width, height, rotation);
    }
  }
}

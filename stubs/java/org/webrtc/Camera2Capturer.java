// Stand-in for the WebRTC library class Camera2Capturer.
package org.webrtc;

import android.content.Context;

public class Camera2Capturer implements CameraVideoCapturer {
  // What the camera sees: one flat ARGB colour, read for every frame.
  public static volatile int sceneColor = 0xFF4A5568;

  private volatile String cameraName;
  private volatile CapturerObserver observer;
  private volatile Thread captureThread;

  /**
   * The events handler is dropped, so no camera open or error events ever reach it, unlike WebRTC.
   */
  public Camera2Capturer(Context context, String cameraName, CameraEventsHandler eventsHandler) {
    this.cameraName = cameraName;
  }

  @Override
  public void initialize(
      SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
    observer = capturerObserver;
  }

  @Override
  public synchronized void startCapture(int width, int height, int framerate) {
    if (captureThread != null) return;
    CapturerObserver sink = observer;
    long periodMs = 1000L / framerate;
    Thread thread = new Thread(() -> {
      sink.onCapturerStarted(true);
      while (captureThread == Thread.currentThread()) {
        VideoFrame frame = new VideoFrame(JavaI420Buffer.solid(width, height, sceneColor), 0, System.nanoTime());
        sink.onFrameCaptured(frame);
        frame.release();
        try {
          Thread.sleep(periodMs);
        } catch (InterruptedException e) {
          return;
        }
      }
    }, "Camera2Capturer");
    thread.setDaemon(true);
    captureThread = thread;
    thread.start();
  }

  @Override
  public void stopCapture() {
    Thread thread;
    synchronized (this) {
      thread = captureThread;
      captureThread = null;
    }
    if (thread == null) return;
    if (thread != Thread.currentThread()) {
      try {
        thread.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    observer.onCapturerStopped();
  }

  @Override
  public void dispose() {
    stopCapture();
  }

  @Override
  public boolean isScreencast() {
    return false;
  }

  @Override
  public void switchCamera(CameraSwitchHandler switchEventsHandler) {
    // Just swaps the names "0" and "1"; WebRTC's capturer opens the next camera.
    cameraName = "1".equals(cameraName) ? "0" : "1";
    boolean front = "1".equals(cameraName);
    if (switchEventsHandler == null) return;
    Thread thread = new Thread(() -> switchEventsHandler.onCameraSwitchDone(front), "Camera2Capturer-switch");
    thread.setDaemon(true);
    thread.start();
  }
}

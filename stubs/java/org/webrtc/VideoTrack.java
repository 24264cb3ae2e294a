// Stand-in for the WebRTC library class VideoTrack.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
  private static final int REMOTE_COLOR = 0xFF808080;

  private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();
  private volatile boolean feeding;

  VideoTrack(String id) {
    super(id, VIDEO_TRACK_KIND);
  }

  public void addSink(VideoSink sink) {
    // No null check here; the library throws on a null sink.
    sinks.addIfAbsent(sink);
  }

  public void removeSink(VideoSink sink) {
    sinks.remove(sink);
  }

  void deliver(VideoFrame frame) {
    if (!enabled()) return;
    for (VideoSink sink : sinks) sink.onFrame(frame);
  }

  // Remote tracks: a daemon thread sends flat grey 320x240 frames at 10 fps while there are sinks.
  void startFeed() {
    feeding = true;
    Thread thread = new Thread(() -> {
      while (feeding) {
        if (enabled() && !sinks.isEmpty()) {
          VideoFrame frame = new VideoFrame(JavaI420Buffer.solid(320, 240, REMOTE_COLOR), 0, System.nanoTime());
          deliver(frame);
          frame.release();
        }
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          return;
        }
      }
    }, "RemoteVideo-" + id());
    thread.setDaemon(true);
    thread.start();
  }

  void stopFeed() {
    feeding = false;
  }

  @Override
  public void dispose() {
    feeding = false;
    sinks.clear();
  }
}

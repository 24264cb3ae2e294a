// Stand-in for the WebRTC library interface VideoSink.
package org.webrtc;

public interface VideoSink {
  void onFrame(VideoFrame frame);
}

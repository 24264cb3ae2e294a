// Stand-in for the WebRTC library class VideoSource.
package org.webrtc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource extends MediaSource {
  private final List<VideoTrack> tracks = new CopyOnWriteArrayList<>();
  private final CapturerObserver capturerObserver = new CapturerObserver() {
    @Override
    public void onCapturerStarted(boolean success) {}

    @Override
    public void onCapturerStopped() {}

    @Override
    public void onFrameCaptured(VideoFrame frame) {
      // Hands each frame straight to the tracks, with none of the library's adaptation.
      for (VideoTrack track : tracks) track.deliver(frame);
    }
  };

  VideoSource() {}

  void addTrack(VideoTrack track) {
    tracks.add(track);
  }

  public CapturerObserver getCapturerObserver() {
    return capturerObserver;
  }

  @Override
  public void dispose() {
    tracks.clear();
  }
}

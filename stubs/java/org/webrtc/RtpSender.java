// Stand-in for the WebRTC library class RtpSender.
package org.webrtc;

public class RtpSender {
  private final MediaStreamTrack track;
  final String streamId;

  RtpSender(MediaStreamTrack track, String streamId) {
    this.track = track;
    this.streamId = streamId;
  }

  public MediaStreamTrack track() {
    return track;
  }
}

// Stand-in for the WebRTC library class AudioTrack.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
  private volatile double volume = 1;

  AudioTrack(String id) {
    super(id, AUDIO_TRACK_KIND);
  }

  public void setVolume(double volume) {
    this.volume = volume;
  }
}

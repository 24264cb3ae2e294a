// Stand-in for the WebRTC library class PeerConnectionFactory.
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {
  public static class InitializationOptions {
    public static class Builder {
      Builder(Context applicationContext) {}

      public InitializationOptions createInitializationOptions() {
        return new InitializationOptions();
      }
    }

    private InitializationOptions() {}

    public static Builder builder(Context applicationContext) {
      return new Builder(applicationContext);
    }
  }

  public static class Builder {
    private Builder() {}

    /**
     * Both codec factories are discarded here; the library uses them for encoding and decoding.
     */
    public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
      return this;
    }

    public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
      return this;
    }

    public PeerConnectionFactory createPeerConnectionFactory() {
      return new PeerConnectionFactory();
    }
  }

  private PeerConnectionFactory() {}

  public static void initialize(InitializationOptions options) {}

  public static Builder builder() {
    return new Builder();
  }

  public PeerConnection createPeerConnection(
      PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
    // The configuration is ignored, so ICE servers and SDP semantics have no effect here.
    return new PeerConnection(observer);
  }

  public VideoSource createVideoSource(boolean isScreencast) {
    return new VideoSource();
  }

  public VideoTrack createVideoTrack(String id, VideoSource source) {
    VideoTrack track = new VideoTrack(id);
    source.addTrack(track);
    return track;
  }

  public AudioSource createAudioSource(MediaConstraints constraints) {
    return new AudioSource();
  }

  public AudioTrack createAudioTrack(String id, AudioSource source) {
    return new AudioTrack(id);
  }

  public void dispose() {}
}

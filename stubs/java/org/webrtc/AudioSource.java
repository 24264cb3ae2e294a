// Stand-in for the WebRTC library class AudioSource.
package org.webrtc;

public class AudioSource extends MediaSource {
  AudioSource() {}
}

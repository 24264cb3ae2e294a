// Stand-in for the WebRTC library class MediaSource.
package org.webrtc;

public class MediaSource {
  MediaSource() {}

  public void dispose() {}
}

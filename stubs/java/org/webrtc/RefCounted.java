// Stand-in for the WebRTC library interface RefCounted.
package org.webrtc;

public interface RefCounted {
  void retain();
  void release();
}

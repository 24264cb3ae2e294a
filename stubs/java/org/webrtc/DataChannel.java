// Stand-in for the WebRTC library class DataChannel.
package org.webrtc;

public class DataChannel {
  DataChannel() {}
}

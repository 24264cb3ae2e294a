// Stand-in for the WebRTC library class RtpTransceiver.
package org.webrtc;

/**
 * Lacks WebRTC's direction, mid and stop.
 */
public class RtpTransceiver {
  private final RtpSender sender;
  private final RtpReceiver receiver;

  RtpTransceiver(RtpSender sender, RtpReceiver receiver) {
    this.sender = sender;
    this.receiver = receiver;
  }

  public RtpSender getSender() {
    return sender;
  }

  public RtpReceiver getReceiver() {
    return receiver;
  }
}

// Stand-in for the WebRTC library interface VideoEncoderFactory.
package org.webrtc;

public interface VideoEncoderFactory {}

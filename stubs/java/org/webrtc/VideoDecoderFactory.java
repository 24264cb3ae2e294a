// Stand-in for the WebRTC library interface VideoDecoderFactory.
package org.webrtc;

public interface VideoDecoderFactory {}

// Stand-in for the WebRTC library class GlRectDrawer.
package org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {}

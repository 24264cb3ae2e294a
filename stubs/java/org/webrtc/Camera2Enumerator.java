// Stand-in for the WebRTC library class Camera2Enumerator.
package org.webrtc;

import android.content.Context;

public class Camera2Enumerator implements CameraEnumerator {
  private final Context context;

  public Camera2Enumerator(Context context) {
    this.context = context;
  }

  @Override
  public String[] getDeviceNames() {
    // Two fixed names, not the device's cameras as in WebRTC.
    return new String[] {"0", "1"};
  }

  @Override
  public boolean isFrontFacing(String deviceName) {
    return "1".equals(deviceName);
  }

  @Override
  public boolean isBackFacing(String deviceName) {
    return "0".equals(deviceName);
  }

  @Override
  public CameraVideoCapturer createCapturer(
      String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
    return new Camera2Capturer(context, deviceName, eventsHandler);
  }
}

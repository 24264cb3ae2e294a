// Stand-in for the WebRTC library class RendererCommon.
package org.webrtc;

import android.graphics.Point;
import android.view.View;

public class RendererCommon {
  public interface RendererEvents {
    void onFirstFrameRendered();
    void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
  }

  public interface GlDrawer {}

  public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

  public static class VideoLayoutMeasure {
    public void setScalingType(ScalingType scalingType) {}

    public Point measure(int widthSpec, int heightSpec, int frameWidth, int frameHeight) {
      // Returns the full spec sizes and ignores frame size and scaling type, which the library
      // uses.
      return new Point(View.MeasureSpec.getSize(widthSpec), View.MeasureSpec.getSize(heightSpec));
    }
  }
}

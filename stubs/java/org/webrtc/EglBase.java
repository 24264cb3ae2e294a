// Stand-in for the WebRTC library interface EglBase.
package org.webrtc;

public interface EglBase {
  int[] CONFIG_PLAIN = {};

  interface Context {}

  /**
   * Makes no EGL context, unlike WebRTC.
   */
  static EglBase create() {
    Context context = new Context() {};
    return new EglBase() {
      @Override
      public Context getEglBaseContext() {
        return context;
      }

      @Override
      public void release() {}
    };
  }

  Context getEglBaseContext();
  void release();
}

// Stand-in for the WebRTC library class JavaI420Buffer.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
  private final int width;
  private final int height;
  private final int strideUV;
  private final ByteBuffer dataY;
  private final ByteBuffer dataU;
  private final ByteBuffer dataV;
  private final AtomicInteger refCount = new AtomicInteger(1);

  private JavaI420Buffer(int width, int height, ByteBuffer dataY, ByteBuffer dataU, ByteBuffer dataV) {
    this.width = width;
    this.height = height;
    this.strideUV = (width + 1) / 2;
    this.dataY = dataY;
    this.dataU = dataU;
    this.dataV = dataV;
  }

  public static JavaI420Buffer allocate(int width, int height) {
    int sizeY = width * height;
    int sizeUV = ((width + 1) / 2) * ((height + 1) / 2);
    ByteBuffer all = ByteBuffer.allocateDirect(sizeY + 2 * sizeUV);
    return new JavaI420Buffer(
        width, height, plane(all, 0, sizeY), plane(all, sizeY, sizeUV), plane(all, sizeY + sizeUV, sizeUV));
  }

  // A buffer of one flat colour, converted from ARGB with BT.601 limited range.
  static JavaI420Buffer solid(int width, int height, int argb) {
    int r = (argb >> 16) & 0xFF;
    int g = (argb >> 8) & 0xFF;
    int b = argb & 0xFF;
    JavaI420Buffer buffer = allocate(width, height);
    fill(buffer.dataY, ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
    fill(buffer.dataU, ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
    fill(buffer.dataV, ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
    return buffer;
  }

  private static ByteBuffer plane(ByteBuffer all, int offset, int size) {
    ByteBuffer view = all.duplicate();
    view.position(offset);
    view.limit(offset + size);
    return view.slice();
  }

  private static void fill(ByteBuffer plane, int value) {
    byte[] bytes = new byte[plane.capacity()];
    Arrays.fill(bytes, (byte) value);
    plane.duplicate().put(bytes);
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public ByteBuffer getDataY() {
    return dataY.slice();
  }

  @Override
  public ByteBuffer getDataU() {
    return dataU.slice();
  }

  @Override
  public ByteBuffer getDataV() {
    return dataV.slice();
  }

  @Override
  public int getStrideY() {
    return width;
  }

  @Override
  public int getStrideU() {
    return strideUV;
  }

  @Override
  public int getStrideV() {
    return strideUV;
  }

  @Override
  public VideoFrame.I420Buffer toI420() {
    retain();
    return this;
  }

  @Override
  public void retain() {
    refCount.incrementAndGet();
  }

  @Override
  public void release() {
    // Only lowers the count; unlike WebRTC, where the last release runs the buffer's release
    // callback, this stub frees nothing when the count reaches zero.
    refCount.decrementAndGet();
  }
}

// Stand-in for the TFLite runtime (native, no JVM build): instead of running the model it scores
// the share of skin-toned pixels in the [1, 224, 224, 3] BGR mean-subtracted float input as "unsafe".
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public final class Interpreter implements AutoCloseable {
    private static final float[] MEAN = {103.939f, 116.779f, 123.68f};

    public Interpreter(ByteBuffer model, Options options) {
        if (model.capacity() == 0) throw new IllegalArgumentException("empty model");
    }

    public void run(Object input, Object output) {
        ByteBuffer in = ((ByteBuffer) input).duplicate().order(((ByteBuffer) input).order());
        in.rewind();
        int pixels = 0;
        int skin = 0;
        while (in.remaining() >= 12) {
            float b = in.getFloat() + MEAN[0];
            float g = in.getFloat() + MEAN[1];
            float r = in.getFloat() + MEAN[2];
            pixels++;
            if (r > 95 && g > 40 && b > 20 && r > g && r > b && r - Math.min(g, b) > 15 && r - g > 15) skin++;
        }
        float p = pixels == 0 ? 0f : skin / (float) pixels;
        float[] row = ((float[][]) output)[0];
        row[0] = 1f - p;
        row[1] = p;
    }

    @Override
    public void close() {}

    public static class Options {
        public Options setNumThreads(int numThreads) {
            return this;
        }
    }
}

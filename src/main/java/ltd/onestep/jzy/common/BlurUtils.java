package ltd.onestep.jzy.common;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class BlurUtils {

    /**
     * Box blur in place: a horizontal, then a vertical pass over each ARGB_8888 byte channel. The
     * pixels go through copyPixelsToBuffer/FromBuffer, so decoded (immutable) bitmaps work too.
     */
    public static void blurBitmap(Bitmap bitmap, int radius) {
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight(), row = bitmap.getRowBytes();
        ByteBuffer buffer = ByteBuffer.allocate(row * h);
        bitmap.copyPixelsToBuffer(buffer);
        byte[] pixels = buffer.array();
        byte[] tmp = new byte[pixels.length];
        boxPass(pixels, tmp, w, h, 4, row, radius);
        boxPass(tmp, pixels, h, w, row, 4, radius);
        buffer.rewind();
        bitmap.copyPixelsFromBuffer(buffer);
    }

    /**
     * Averages each of count values along a line with its neighbours within radius (edges
     * repeated). step is the byte distance between values, lineStep the one between lines.
     */
    private static void boxPass(byte[] src, byte[] dst, int count, int lines, int step, int lineStep, int radius) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            for (int c = 0; c < 4; c++) {
                int base = line * lineStep + c;
                int sum = 0;
                for (int i = -radius; i <= radius; i++) {
                    sum += src[base + clamp(i, count) * step] & 0xff;
                }
                for (int i = 0; i < count; i++) {
                    dst[base + i * step] = (byte) (sum / window);
                    sum += (src[base + clamp(i + radius + 1, count) * step] & 0xff)
                            - (src[base + clamp(i - radius, count) * step] & 0xff);
                }
            }
        }
    }

    private static int clamp(int i, int count) {
        return Math.max(0, Math.min(count - 1, i));
    }
}

package ltd.onestep.jzy.common;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded cover bitmaps by file path, kept in memory up to an eighth of the heap.
 */
public class ImageCache {
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount();
        }
    };

    public static Bitmap getImage(String path) {
        return path == null ? null : cache.get(path);
    }

    public static void putImage(String path, Bitmap bitmap) {
        cache.put(path, bitmap);
    }
}

/*
 * Holds one process-wide LRU cache of decoded bitmaps keyed by source string, reached through
 * getInstance.
 */
package sh.lilith.lilithchat.react.views;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded images the chat's views have shown, by source, up to an eighth of the heap.
 */
public class RCTImageCache {

    private static final RCTImageCache instance = new RCTImageCache();

    /**
     * The budget is in bytes: sizeOf charges each bitmap its getByteCount against maxMemory()/8,
     * so a 256 MB heap allows 32 MB before the least recently used bitmaps are evicted.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static RCTImageCache getInstance() {
        return instance;
    }

    /**
     * Goes through get, so checking also marks the entry as recently used.
     */
    public boolean hasBitmap(String source) {
        return cache.get(source) != null;
    }

    public Bitmap getBitmap(String source) {
        return cache.get(source);
    }

    /**
     * LruCache throws NullPointerException for a null source or bitmap; a source already present
     * has its bitmap replaced.
     */
    public void putBitmap(String source, Bitmap bitmap) {
        cache.put(source, bitmap);
    }
}

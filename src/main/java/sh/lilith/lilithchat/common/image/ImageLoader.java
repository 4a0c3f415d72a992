package sh.lilith.lilithchat.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sh.lilith.lilithchat.lib.model.image.ImageSize;

/**
 * Shows local image files in ImageViews: decoded off the main thread, scaled down near the size
 * asked for, and kept in a memory cache.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    // decodes without a size to ask for aim at this many pixels a side
    private static final int DEFAULT_SIZE = 256;

    /**
     * At most two files decode at once; later loads wait in the queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The budget is in bytes (8 MiB). A 256x256 ARGB_8888 bitmap is 262,144 bytes, so about 32 of
     * those fit.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * The view shows the placeholder colour until the file is decoded. While the list scrolls
     * (isScrolling) only a cached picture is shown and nothing is decoded; the caller binds the
     * cell again when scrolling stops. A view bound to another path meanwhile keeps that one.
     */
    public void load(final ImageView view, final String path, int placeholderColorRes, boolean isScrolling,
                     ImageSize size, boolean skipMemoryCache) {
        // The size is part of the key, so one file asked at two sizes is cached twice.
        final String key = path + (size != null ? size.toString() : "");
        // The tag is set before anything else, so a decode finishing for an earlier path finds
        // another key and is dropped.
        view.setTag(key);
        // skipMemoryCache only skips the lookup. The decoded bitmap is still put in the cache.
        Bitmap cached = skipMemoryCache ? null : cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(new ColorDrawable(view.getResources().getColor(placeholderColorRes)));
        if (isScrolling || path == null) {
            return;
        }
        final int width = size != null ? size.width : DEFAULT_SIZE;
        final int height = size != null ? size.height : DEFAULT_SIZE;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(path, width, height);
                // decodeFile gives null for a missing or undecodable file. The view keeps the
                // placeholder and nothing is cached.
                if (bitmap == null) {
                    return;
                }
                // Cached even if the view has moved on, so binding the cell again finds it.
                cache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    // halves the picture while both sides stay at least the size asked for
    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: a 1000x800 file asked at 256x256 gives sample 2, since 500x400 fits but 250 <
        // 256 stops the loop. Decoded at 500x400.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

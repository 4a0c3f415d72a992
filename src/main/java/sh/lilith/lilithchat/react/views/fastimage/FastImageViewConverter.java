/*
 * Turns the props JS hands a FastImageView into a source wrapper, a Glide priority, a cache policy
 * and an ImageView scale type. Each string prop is matched exactly and case-sensitively. A missing
 * key, a null or any unknown value falls back to a default instead of failing.
 */
package sh.lilith.lilithchat.react.views.fastimage;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.facebook.react.bridge.ReadableMap;

/**
 * Reads FastImageView's JS props: the source's uri, "priority" (low, normal, high) and "cache"
 * (immutable, web, cacheOnly), and resizeMode (contain, cover, stretch, center).
 */
class FastImageViewConverter {

    static FastImageSource getImageSource(Context context, ReadableMap source) {
        // Takes the uri exactly as given, with no parsing or check.
        return new FastImageSource(source.getString("uri"));
    }

    static Priority getPriority(ReadableMap source) {
        // hasKey guards the read so an absent priority becomes NORMAL; since matching is exact,
        // "High" or "normal" also give NORMAL.
        String priority = source.hasKey("priority") ? source.getString("priority") : null;
        if ("low".equals(priority)) {
            return Priority.LOW;
        } else if ("high".equals(priority)) {
            return Priority.HIGH;
        }
        return Priority.NORMAL;
    }

    static FastImageCacheControl getCacheControl(ReadableMap source) {
        // Absent, unknown and "immutable" values all reach IMMUTABLE.
        String cache = source.hasKey("cache") ? source.getString("cache") : null;
        if ("web".equals(cache)) {
            return FastImageCacheControl.WEB;
        } else if ("cacheOnly".equals(cache)) {
            return FastImageCacheControl.CACHE_ONLY;
        }
        return FastImageCacheControl.IMMUTABLE;
    }

    static ImageView.ScaleType getScaleType(String resizeMode) {
        if ("contain".equals(resizeMode)) {
            return ImageView.ScaleType.FIT_CENTER;
        } else if ("stretch".equals(resizeMode)) {
            return ImageView.ScaleType.FIT_XY;
        } else if ("center".equals(resizeMode)) {
            // CENTER_INSIDE scales an image down to fit but never up; cover, null and anything
            // else fall through to CENTER_CROP.
            return ImageView.ScaleType.CENTER_INSIDE;
        }
        return ImageView.ScaleType.CENTER_CROP;
    }
}

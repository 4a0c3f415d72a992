package sh.lilith.lilithchat.react.views.fastimage;

import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.facebook.react.uimanager.ThemedReactContext;

import javax.annotation.Nullable;

/**
 * The image view FastImageView shows. It keeps the props JS gave it until FastImageViewManager
 * applies them at the end of an update.
 */
class FastImageViewWithUrl extends ImageView {

    /**
     * Every field starts null or false until the props arrive, so mIsDirty and mLoaded start
     * false.
     */
    Priority mPriority;
    boolean mIsDirty; // Whether all attributes are ready to update
    @Nullable
    FastImageSource mImageSource;
    Integer mColor;
    String mDefaultUriStr;
    ImageView.ScaleType mScaleType;
    FastImageCacheControl mCacheControl;
    // The main source last asked for, and whether its image is shown: a result for an older
    // source, or a placeholder after the main image, is not shown.
    String mSourceStr;
    boolean mLoaded;

    FastImageViewWithUrl(ThemedReactContext context) {
        super(context);
    }
}

package sh.lilith.lilithchat.react.views.fastimage;

import android.widget.ImageView;

import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The image view FastImageView shows.
 */
class FastImageViewWithUrl extends ImageView {

    FastImageViewWithUrl(ThemedReactContext context) {
        super(context);
    }
}

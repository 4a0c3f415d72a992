package sh.lilith.lilithchat.react.loader;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

/**
 * The test flavor's loader: the bundle in the assets, with developer support, and no updates.
 */
class TestJsBundleLoader implements JsBundleLoader {

    @Override
    public void attach(Context context) {
    }

    @Override
    public void load(DeviceInfo deviceInfo, LoadCallback callback) {
        if (callback != null) {
            // Always loads from the APK's assets, so fresh is always true and meta stays null.
            callback.onLoaded(ReactInstanceManager.builder()
                    .setBundleAssetName("llh_chat_js/lilithchat.android.jsbundle")
                    .setUseDeveloperSupport(true), new BundleState(), true);
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}

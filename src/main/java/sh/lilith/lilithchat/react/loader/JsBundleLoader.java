package sh.lilith.lilithchat.react.loader;

import android.content.Context;

import com.facebook.react.ReactInstanceManagerBuilder;

import org.json.JSONObject;

/**
 * Finds the JS bundle the chat starts from and keeps it up to date.
 */
public interface JsBundleLoader {

    /**
     * The device as the update server is told of it; env is required for an update check.
     */
    class DeviceInfo {
        public String env;
        public String uid;
        public String androidId;
        public String googleAid;
        public String brand;
        public String model;
        public String osVersion;
    }

    /**
     * The loaded bundle's meta.json (version, bundle_hash, stage).
     */
    class BundleState {
        /**
         * May be null, as TestJsBundleLoader hands back a BundleState with no meta.
         */
        public JSONObject meta;
    }

    interface LoadCallback {
        /**
         * fresh is false when a builder of an earlier load is handed back.
         */
        void onLoaded(ReactInstanceManagerBuilder builder, BundleState state, boolean fresh);
    }

    void attach(Context context);

    /**
     * TestJsBundleLoader calls back at once on the caller's thread and skips a null callback.
     */
    void load(DeviceInfo deviceInfo, LoadCallback callback);

    void start();

    void stop();
}

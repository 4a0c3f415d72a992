/*
 * Chooses which JS bundle React Native starts from: a zip newly downloaded by JSBundleUpdater, a
 * copy extracted earlier under files/llh_chat_js, or the bundle shipped in assets. With a live
 * context, load hands the choice to a worker HandlerThread. unzipAndLoad extracts a pending zip
 * while a .swp lock file exists, loadFromCache accepts the extracted copy only if it is newer than
 * the assets and its hash matches, and every other case falls to loadFromAssets. The chosen
 * builder and BundleState are stored and passed to the callback on the main thread. The bundle's
 * meta goes to sendMetadata so the scheduler can check for the next update.
 */
package sh.lilith.lilithchat.react.loader;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.lib.downloader.FileHashUtils;
import sh.lilith.lilithchat.lib.downloader.UnzipTask;

class ProductionJsBundleLoader implements JsBundleLoader {

    /**
     * Set by attach; while it is null, load goes straight to the assets bundle.
     */
    private WeakReference<Context> contextRef;
    /**
     * Written on the worker or main thread once a source is chosen and read by load, hence
     * volatile.
     */
    private volatile ReactInstanceManagerBuilder builder;
    private volatile BundleState state;

    private final HandlerThread thread;
    private final Handler workerHandler;
    private Handler mainHandler;

    private volatile JsBundleUpdateScheduler scheduler;

    ProductionJsBundleLoader() {
        thread = new HandlerThread("ProductionJsBundleLoader");
        thread.start();
        workerHandler = new Handler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Creates the scheduler on first attach and afterwards only swaps its context, so one
     * scheduler thread and receiver serve the loader. register starts listening for connectivity.
     */
    @Override
    public void attach(Context context) {
        contextRef = new WeakReference<>(context);
        if (scheduler == null) {
            scheduler = new JsBundleUpdateScheduler(context);
        } else {
            scheduler.setContext(context);
        }
        scheduler.register();
    }

    @Override
    public void load(final DeviceInfo deviceInfo, final LoadCallback callback) {
        // Once a builder exists, it is returned with the stored state and false as the last
        // argument instead of true; no files are read again.
        if (builder != null) {
            if (callback != null) {
                callback.onLoaded(builder, state, false);
            }
            return;
        }
        // The zip and the cache both live in the context's files directory, so without a live
        // context only assets can be used.
        if (contextRef != null) {
            Context context = contextRef.get();
            if (context != null) {
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        unzipAndLoad(context, deviceInfo, callback);
                    }
                });
                return;
            }
        }
        loadFromAssets(deviceInfo, callback);
    }

    @Override
    public void start() {
        if (scheduler != null) {
            scheduler.register();
        }
    }

    @Override
    public void stop() {
        if (scheduler != null) {
            scheduler.unregister();
        }
    }

    /**
     * Uses the extracted bundle only if every check passes: no lock file, a meta with bundle_hash
     * and version, readable assets meta, a cached version strictly newer than the assets one, and
     * a matching hash. Any failed check falls through to loadFromAssets at the end.
     */
    private void loadFromCache(Context context,
                               final DeviceInfo deviceInfo,
                               final JSONObject update,
                               final LoadCallback callback) {
        File destination = new File(context.getFilesDir(), "llh_chat_js");
        if (destination.exists()) {
            // the lock file exists while an unzip is in progress
            File lockFile = new File(destination, ".swp");
            // A leftover .swp also blocks this directory, so a partially written directory is
            // never loaded.
            if (!lockFile.exists()) {
                File metaFile = new File(destination, "meta.json");
                final JSONObject meta = MetaFileUtils.readJson(metaFile);
                if (meta != null && meta.has("bundle_hash") && meta.has("version")) {
                    Version destVer = null;
                    InputStream is = null;
                    JSONObject assetsMeta;
                    try {
                        is = context.getAssets().open("llh_chat_js/meta.json", AssetManager.ACCESS_BUFFER);
                        assetsMeta = MetaFileUtils.readJsonStream(is);
                    } catch (IOException e) {
                        assetsMeta = null;
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Without a readable assets version there is nothing to compare against, so
                    // assets are used even when the cache may be valid.
                    if (assetsMeta == null || !assetsMeta.has("version")) {
                        loadFromAssets(deviceInfo, callback);
                        return;
                    }
                    try {
                        destVer = Version.parse(meta.optString("version"));
                    } catch (IllegalArgumentException e) {
                        // ignored
                    }
                    if (destVer != null) {
                        Version assetsVer = null;
                        try {
                            assetsVer = Version.parse(assetsMeta.optString("version"));
                        } catch (IllegalArgumentException e) {
                            // ignored
                        }
                        // The cache wins only when it is strictly newer. If an app upgrade ships
                        // assets at or above the cached version, the shipped bundle is used and
                        // the cache is ignored.
                        if (assetsVer != null && assetsVer.compareTo(destVer) < 0) {
                            final File bundleFile = new File(destination, "lilithchat.android.jsbundle");
                            if (bundleFile.exists()) {
                                // The hash in meta must equal the bundle file's hash, compared
                                // ignoring case, so a changed or truncated bundle falls back to
                                // assets.
                                if (meta.optString("bundle_hash", "")
                                        .equalsIgnoreCase(FileHashUtils.getFileHash(bundleFile.getPath()))) {
                                    // update holds the keys from the download's side meta.json,
                                    // such as stage. Its non-null values overwrite those in meta,
                                    // and the merged meta is saved so later starts keep them.
                                    if (update != null) {
                                        Iterator<String> it = update.keys();
                                        while (it.hasNext()) {
                                            String key = it.next();
                                            Object val = update.opt(key);
                                            if (val != null) {
                                                try {
                                                    meta.putOpt(key, val);
                                                } catch (JSONException e) {
                                                    // ignored
                                                }
                                            }
                                        }
                                        MetaFileUtils.writeJson(meta, metaFile);
                                    }
                                    // On this path state and builder are set on the main thread;
                                    // on the assets path they are set on the worker thread.
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            sendMetadata(deviceInfo, meta);

                                            state = new BundleState();
                                            state.meta = meta;
                                            builder = ReactInstanceManager.builder()
                                                    .setJSBundleFile(bundleFile.getPath())
                                                    .setUseDeveloperSupport(false);

                                            if (callback != null) {
                                                callback.onLoaded(builder, state, true);
                                            }
                                        }
                                    });
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }
        loadFromAssets(deviceInfo, callback);
    }

    /**
     * Deletes every descendant but keeps root itself, which unzipAndLoad relies on to create .swp
     * inside it.
     */
    private void deleteRecursively(File root) {
        if (root != null && root.exists()) {
            File[] children = root.listFiles();
            if (children != null && children.length > 0) {
                for (File child : children) {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    }
                    child.delete();
                }
            }
        }
    }

    /**
     * Extracts a downloaded zip into llh_chat_js and then checks the cache; with no zip it goes to
     * the cache check directly. The old extracted bundle is removed before extraction starts, so a
     * failed unzip leaves only assets.
     */
    private void unzipAndLoad(final Context context,
                              final DeviceInfo deviceInfo,
                              final LoadCallback callback) {
        final File destination = new File(context.getFilesDir(), "llh_chat_js");
        final File downloadDir = new File(context.getFilesDir(), "llh_chat_js_download");
        final File zipFile = new File(downloadDir, "lilithchat.android.zip");
        if (zipFile.exists()) {
            if (!destination.exists()) {
                destination.mkdirs();
            } else {
                deleteRecursively(destination);
            }
            final File lockFile = new File(destination, ".swp");
            try {
                // createNewFile returns false if .swp already exists. In that case the zip is left
                // for a later start and the cache check runs without it.
                if (lockFile.createNewFile()) {
                    UnzipTask.Builder builder = new UnzipTask.Builder()
                            .setSource(zipFile.getPath())
                            .setTarget(destination.getPath())
                            .setOverwrite(true)
                            .setListener(new UnzipTask.UnzipListener() {
                                @Override
                                public void onUnzipProgress(double timestamp, String source, String destination) {
                                }

                                @Override
                                public void onUnzipFinished(boolean success, String source, String destination, int code, String errMsg) {
                                    if (success) {
                                        // Side meta written by JSBundleUpdater next to the zip; it
                                        // is read before being deleted so its keys can be merged
                                        // in loadFromCache.
                                        File metaFile = new File(downloadDir, "meta.json");
                                        JSONObject root = null;
                                        if (metaFile.exists()) {
                                            root = MetaFileUtils.readJson(metaFile);
                                            metaFile.delete();
                                        }
                                        zipFile.delete();
                                        // The lock is deleted only after extraction succeeds, so
                                        // loadFromCache never sees the directory before it is
                                        // complete.
                                        lockFile.delete();
                                        loadFromCache(context, deviceInfo, root, callback);
                                    } else {
                                        // a corrupt archive is not unzipped again at each start
                                        zipFile.delete();
                                        // The .swp stays in place here, so loadFromCache keeps
                                        // rejecting this directory until a later zip is extracted
                                        // successfully.
                                        loadFromAssets(deviceInfo, callback);
                                    }
                                }
                            });
                    final UnzipTask unzipTask = builder.build();
                    unzipTask.start(workerHandler);
                    // Returning here skips the cache check below; the unzip listener continues the
                    // load instead.
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // load from cache
        loadFromCache(context, deviceInfo, null, callback);
    }

    /**
     * Always succeeds in producing a builder. Without a context or readable assets meta,
     * state.meta stays unset and no update check is scheduled.
     */
    private void loadFromAssets(final DeviceInfo deviceInfo, final LoadCallback callback) {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // A fresh state replaces any earlier one so that state and builder describe the
                // same bundle.
                state = new BundleState();
                if (contextRef != null) {
                    Context context = contextRef.get();
                    if (context != null) {
                        InputStream is = null;
                        try {
                            is = context.getAssets().open("llh_chat_js/meta.json", AssetManager.ACCESS_BUFFER);
                            JSONObject meta = MetaFileUtils.readJsonStream(is);
                            if (meta != null) {
                                state.meta = meta;
                                sendMetadata(deviceInfo, meta);
                            }
                        } catch (IOException e) {
                            // ignored
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                builder = ReactInstanceManager.builder()
                        .setBundleAssetName("llh_chat_js/lilithchat.android.jsbundle")
                        .setUseDeveloperSupport(false);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onLoaded(builder, state, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds the update-check request body from device details and the bundle's meta, then hands
     * it to the scheduler. Nothing is sent without a scheduler, meta, deviceInfo or env. Null
     * optional fields are left out.
     */
    private void sendMetadata(DeviceInfo deviceInfo, JSONObject meta) {
        if (scheduler == null || meta == null || deviceInfo == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            if (deviceInfo.env == null) {
                // env is required
                return;
            }
            params.put("env", deviceInfo.env);
            params.put("platform", "android");

            if (deviceInfo.uid != null) {
                params.put("uid", deviceInfo.uid);
            }
            if (deviceInfo.androidId != null) {
                params.put("android_id", deviceInfo.androidId);
            }
            if (deviceInfo.googleAid != null) {
                params.put("google_aid", deviceInfo.googleAid);
            }
            if (deviceInfo.brand != null) {
                params.put("brand", deviceInfo.brand);
            }
            if (deviceInfo.model != null) {
                params.put("model", deviceInfo.model);
            }
            if (deviceInfo.osVersion != null) {
                params.put("os_version", deviceInfo.osVersion);
            }

            if (meta.has("version")) {
                // This version becomes the current version that JSBundleUpdater.shouldUpdate
                // compares offers against.
                params.put("version", meta.optString("version"));
            }
        } catch (JSONException e) {
            // ignored
        }
        // If a put throws, the params filled so far are still scheduled.
        scheduler.schedule(params);
    }

}

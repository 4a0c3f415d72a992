/*
 * Asks an update server whether a newer JS bundle exists and, if one does, downloads it into the
 * app's files directory so the loader can unpack it on a later load. requestUpdate posts the
 * caller's params as JSON, checks the reply's result code, lets shouldUpdate compare versions, and
 * passes the offered url, md5, version and stage to downloadBundle. Every listener call is posted
 * to the main thread through mainHandler. When no update is needed, the listener hears success at
 * once; otherwise the download callbacks report the outcome.
 */
package sh.lilith.lilithchat.react.loader;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import sh.lilith.lilithchat.lib.downloader.DownloadTask;
import sh.lilith.lilithchat.lib.downloader.Downloader;
import sh.lilith.lilithchat.lib.net.HttpClientProvider;
import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

class JSBundleUpdater {

    /**
     * Receives the outcome of one requestUpdate; error is null when success is true.
     */
    interface JSBundleUpdaterListener {
        void onComplete(boolean success, Exception error);
    }

    /**
     * Means the server replied but with a non-zero result. The code is appended to the message, so
     * ("no patch", 5) reads "no patch, code = 5". JsBundleUpdateScheduler does not retry this
     * type, unlike other failures.
     */
    static class ResultException extends IOException {

        private int code;

        public ResultException(int code, String message) {
            super(message + ", code = " + code);
            this.code = code;
        }

    }

    /**
     * OkHttp delivers enqueue callbacks on its own threads, so listener calls are posted here to
     * run on the main looper.
     */
    private final Handler mainHandler;

    /**
     * Held weakly so a pending request does not keep the context alive; once it is cleared,
     * downloadBundle fails with "context not valid".
     */
    private final WeakReference<Context> contextRef;
    /**
     * Sent unchanged as the request body; its "version" is also the current version that
     * shouldUpdate compares against.
     */
    private final JSONObject params;
    private final JSBundleUpdaterListener listener;

    JSBundleUpdater(Context context, JSONObject params, JSBundleUpdaterListener listener) {
        mainHandler = new Handler(Looper.getMainLooper());
        contextRef = new WeakReference<>(context);
        this.params = params;
        this.listener = listener;
    }

    private Context getContext() {
        if (contextRef == null) {
            return null;
        }
        return contextRef.get();
    }

    private void notifySuccess() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(true, null);
                }
            }
        });
    }

    private void notifyFailure(final Exception error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(false, error);
                }
            }
        });
    }

    /**
     * Returns at once and finishes asynchronously. params must be non-null because its toString
     * builds the body.
     */
    void requestUpdate() {

        final String url = "https://chatupdate.example/api/curpatch";
        Log.d("JSBundleUpdater", "requesting for update @ " + url);
        MediaType json = MediaType.parse("application/json");

        // FORCE_NETWORK stops a cached reply from answering the check, so each call reaches the
        // server.
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, params.toString()))
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
        Call call = HttpClientProvider.get().newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure(e);
            }

            @Override
            public void onResponse(Call call, Response httpResponse) throws IOException {
                // A missing response or a non-2xx status is closed and reported as a plain
                // IOException, which the scheduler retries.
                if (httpResponse == null || !httpResponse.isSuccessful()) {
                    if (httpResponse != null) {
                        httpResponse.close();
                    }
                    notifyFailure(new IOException("response not valid"));
                    return;
                }

                final ResponseBody body = httpResponse.body();
                if (body == null) {
                    notifyFailure(new IOException("response missing body"));
                    return;
                }

                JSONObject response;
                try {
                    response = new JSONObject(body.string());
                } catch (JSONException e) {
                    notifyFailure(new IOException("response malformed in json"));
                    return;
                }

                // A reply without a result field defaults to -1, so it fails as a ResultException
                // with code -1 instead of counting as success.
                int result = response.optInt("result", -1);
                if (result != 0) {
                    notifyFailure(new ResultException(
                            result,
                            response.optString("msg")));
                    return;
                }

                boolean shouldUpdate = false;
                String version = null;
                // When "data" is present, shouldUpdate decides and the download is started here;
                // "version" is kept only for the log line below.
                if (response.has("data")) {
                    JSONObject data = response.optJSONObject("data");
                    shouldUpdate = shouldUpdate(data);
                    if (shouldUpdate) {
                        String url = data.optString("url");
                        String md5 = data.optString("md5");
                        version = data.optString("version");
                        String stage = data.optString("stage");
                        if (url == null || md5 == null) {
                            shouldUpdate = false;
                        } else {
                            downloadBundle(url, md5, version, stage);
                        }
                    }
                }

                // A reply with no "data" ends up in the else branch and counts as success, the
                // same as "no newer version".
                if (shouldUpdate) {
                    Log.d("JSBundleUpdater", "updating to version: " + version);
                    // completion of this update is notified
                    // once the new JS bundle has been downloaded
                } else {
                    // no need for update, we simply assume it's successful
                    notifySuccess();
                }
            }

        });
    }

    /**
     * Returns true only when the offered version is strictly newer than the current one and the
     * current one meets any min_version. Unparseable versions are treated as absent.
     */
    private boolean shouldUpdate(JSONObject data) {
        if (data == null) {
            return false;
        }

        Version currentVersion = null;
        if (params != null && params.has("version")) {
            try {
                currentVersion = Version.parse(params.optString("version"));
            } catch (IllegalArgumentException e) {
                // ignored
            }
        }
        // With no current version, or one that cannot be parsed, any offer is accepted, even one
        // without a version.
        if (currentVersion == null) {
            return true;
        }

        String versionText;

        Version recommendVersion = null;
        versionText = data.optString("version", null);
        if (versionText != null) {
            try {
                recommendVersion = Version.parse(versionText);
            } catch (IllegalArgumentException e) {
                // ignored
            }
        }

        if (recommendVersion == null) {
            return false;
        }
        // An equal or older offer returns false; only a strictly greater version passes.
        if (recommendVersion.compareTo(currentVersion) <= 0) {
            return false;
        }

        Version leastVersion = null;
        versionText = data.optString("min_version", null);
        if (versionText != null) {
            try {
                leastVersion = Version.parse(versionText);
            } catch (IllegalArgumentException e) {
                // ignored
            }
        }
        // min_version must not exceed the current version. With current A, offered C and
        // min_version B, where A < B < C, the result is false. A missing or unparseable
        // min_version sets no limit.
        return leastVersion == null || leastVersion.compareTo(currentVersion) <= 0;
    }

    /**
     * Starts the download. The listener gets its single result from the callbacks below, or a
     * failure right away when the context is gone.
     */
    private void downloadBundle(String url, String md5, final String version, final String stage) {
        Context context = getContext();
        if (context == null) {
            notifyFailure(new IOException("context not valid"));
            return;
        }

        // Same directory that ProductionJsBundleLoader.unzipAndLoad reads the finished zip from.
        final File destination = new File(context.getFilesDir(), "llh_chat_js_download");
        if (!destination.exists()) {
            destination.mkdirs();
        }

        // The file name carries the version only while downloading; on success it is renamed to
        // the fixed name the loader looks for.
        final String filename = String.format(Locale.ENGLISH, "lilithchat.android.%s.zip", version);
        DownloadTask.Config config = new DownloadTask.Config();
        config.setOverwrite(true);
        DownloadTask task = new DownloadTask.Builder()
                .setUrl(url)
                .setMd5(md5)
                .setTarget(destination.getPath(), filename)
                .setConfig(config)
                .setListener(new DownloadTask.Listener() {
                    @Override
                    public void onDownloadStart(String method, String url, long tag, double timestamp) {
                    }

                    @Override
                    public void onDownloadProgress(String method, String url, long tag, double timestamp, double progress) {
                    }

                    @Override
                    public void onDownloadSuccess(String method, String path, long tag, Bundle response) {
                        File file = new File(path);
                        if (file.exists()) {
                            if (stage != null) {
                                // The stage is stored in a separate meta.json beside the zip.
                                // After unzipping, the loader reads it and merges its keys into
                                // the extracted bundle's meta.
                                File meta = new File(destination, "meta.json");
                                if (meta.exists()) {
                                    meta.delete();
                                }
                                JSONObject root = new JSONObject();
                                try {
                                    root.put("stage", stage);
                                    MetaFileUtils.writeJson(root, meta);
                                } catch (JSONException e) {
                                    // ignored
                                }
                            }

                            // Any older zip is removed first because File.renameTo can fail when
                            // the target already exists. If the rename still fails, it is reported
                            // as a failure.
                            final File target = new File(destination, "lilithchat.android.zip");
                            if (target.exists()) {
                                target.delete();
                            }
                            if (file.renameTo(target)) {
                                Log.d("JSBundleUpdater", "update successful, version: " + version);
                                notifySuccess();
                            } else {
                                notifyFailure(new IOException("downloaded file rename failed"));
                            }
                        } else {
                            notifyFailure(new IOException("downloaded file not found"));
                        }
                    }

                    @Override
                    public void onDownloadFail(String method, String url, long tag, double timestamp, int responseCode, String errorMessage) {
                        // Only the response code reaches the listener; errorMessage is dropped.
                        notifyFailure(new IOException("download error: " + responseCode));
                    }
                })
                .build();

        // The download is queued on the shared Downloader, which JsBundleUpdateScheduler
        // initialises in its constructor.
        Downloader.getInstance().enqueue(task);
    }

}

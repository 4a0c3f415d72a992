// Stand-in for the chat's cloud storage client (a repackaged storage service SDK,
// sh.lilith.lilithchat.lib.cloudstorage.core): uploads a file under a key with the upload token the
// chat's API server gave for that key. The storage here is the stand-in server's, at its upload
// host https://upload.cloudstorage.example (mapped to this machine): a form POST of token, key and
// the file's bytes (base64) to /cloudstorage/upload, which answers {"code", "message", "data"}.
// The upload runs on a background thread; the handler hears the end on the main thread.
package sh.lilith.lilithchat.lib.cloudstorage.core.storage;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import sh.lilith.lilithchat.lib.cloudstorage.core.http.UploadResult;

public final class UploadManager {

    static final String UPLOAD_URL = "https://upload.cloudstorage.example/cloudstorage/upload";

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** options: none are supported here (null). */
    public void upload(final File file, final String key, final String token, final UploadCompletionHandler handler,
                       Object options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadResult result;
                JSONObject data = null;
                try {
                    FormBody body = new FormBody.Builder()
                            .add("token", token)
                            .add("key", key)
                            .add("file", Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())))
                            .build();
                    try (Response response = client.newCall(new Request.Builder().url(UPLOAD_URL).post(body).build()).execute()) {
                        JSONObject answer = new JSONObject(response.body().string());
                        int code = answer.optInt("code", -1);
                        result = code == 0 ? new UploadResult(200, null) : new UploadResult(code, answer.optString("message"));
                        data = code == 0 ? answer.optJSONObject("data") : null;
                    }
                } catch (Exception e) {
                    result = new UploadResult(-1, e.toString());
                }
                final UploadResult info = result;
                final JSONObject response = data;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onComplete(key, info, response);
                    }
                });
            }
        }, "cloudstorage-upload").start();
    }
}

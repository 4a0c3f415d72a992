/*
 * Builds storage keys for uploaded images, audio, avatars and custom images, and uploads a file
 * under such a key. Each key joins the environment path prefix, the segment from
 * TimeAgo.getPathSegment, the user id and a name from a hash of a random number and the current
 * time. uploadFile first asks the API for a token for that key on the calling thread, then passes
 * the file to one shared UploadManager, and in both the failure and completion paths reports a
 * boolean through the callback.
 */
package sh.lilith.lilithchat.lib.upload;

import java.io.File;
import java.util.Random;

import org.json.JSONObject;

import com.galnotra.sdk.HashUtil;

import sh.lilith.lilithchat.common.api.ApiClient;
import sh.lilith.lilithchat.config.SdkConfig;
import sh.lilith.lilithchat.lib.cloudstorage.core.http.UploadResult;
import sh.lilith.lilithchat.lib.cloudstorage.core.storage.UploadCompletionHandler;
import sh.lilith.lilithchat.lib.cloudstorage.core.storage.UploadManager;
import sh.lilith.lilithchat.lib.log.Logger;
import sh.lilith.lilithchat.lib.model.image.ImageSize;
import sh.lilith.lilithchat.lib.model.net.ApiResponse;
import sh.lilith.lilithchat.lib.util.TimeAgo;

public class ImageUploader {

    /**
     * One Random is shared by all the path builders.
     */
    private final static Random random = new Random();

    // File names come from a hash of a random number followed by the current time
    public static String buildImagePath(long userId, ImageSize size, boolean isGif) {
        // Only the hash from character 16 on is kept; the optional size text and the extension
        // follow it.
        String name = HashUtil.hash(String.valueOf(random.nextInt(10000000)) + System.currentTimeMillis()).substring(16);
        String env = SdkConfig.getInstance().getEnvironment().getPathPrefix();

        return env + TimeAgo.getPathSegment() + "/" + userId + "/" + name + (size != null ? size.toString() : "") + (isGif ? ".gif" : ".jpg");
    }

    public static String buildAudioPath(long userId) {
        // The same layout as image keys, with an audio extension and no size.
        String name = HashUtil.hash(String.valueOf(random.nextInt(10000000)) + System.currentTimeMillis()).substring(16);
        String env = SdkConfig.getInstance().getEnvironment().getPathPrefix();

        return env + TimeAgo.getPathSegment() + "/" + userId + "/" + name + ".aud";
    }

    public static String buildAvatarPath(long userId, ImageSize size) {
        String name = HashUtil.hash(String.valueOf(random.nextInt(10000000)) + System.currentTimeMillis()).substring(16);
        String env = SdkConfig.getInstance().getEnvironment().getPathPrefix();

        // Avatar paths put the user id before the time segment. Unlike buildImagePath, size must not
        // be null because toString() is called on it.
        return env + "llc_avatar/" + userId + "/" + TimeAgo.getPathSegment() + "/" + name + size.toString() + ".jpg";
    }

    public static String buildCustomPath(long userId, ImageSize size) {
        String name = HashUtil.hash(String.valueOf(random.nextInt(10000000)) + System.currentTimeMillis()).substring(16);
        String env = SdkConfig.getInstance().getEnvironment().getPathPrefix();

        // Here the fixed folder comes before the environment prefix, while the other builders
        // start with the prefix.
        return "llc_custom/" + env + userId + "/" + TimeAgo.getPathSegment() + "/" + name + size.toString() + ".jpg";
    }

    /**
     * Both URL helpers add the name to the same base address.
     */
    public static String getImageUrl(String name) {
        return "https://images.example/" + name;
    }

    public static String getAssetUrl(String name) {
        return "https://images.example/" + name;
    }

    private static volatile UploadManager uploader;

    /**
     * Lazy creation with double-checked locking; the volatile field makes a manager built on one
     * thread fully visible to others.
     */
    private static UploadManager getUploader() {
        if ( uploader == null ) {
            synchronized (ImageUploader.class) {
                if ( uploader == null ) {
                    uploader = new UploadManager();
                }
            }
        }
        return uploader;
    }

    private static String fetchUploadToken(String key) {
        // JSONObject.quote escapes the key as a JSON string, so quotes or backslashes in the path
        // keep the body valid.
        String postData = "{ \"file_path\": " + JSONObject.quote(key) + "}";

        ApiResponse response = ApiClient.post("/whmp/misc.getUploadToken", postData);
        // A token comes back only for a non-null response with code 0 and data present; anything
        // else gives null.
        if ( response != null && response.data != null && response.code == 0 ) {
            return response.data.optString("token");
        }
        return null;
    }

    public static void uploadFile(final String key, File data, final UploadCallback callback) {
        String token = fetchUploadToken(key);
        // Without a token the upload is not attempted and the callback gets false at once.
        if ( token == null ) {
            Logger.debug("upload failed, loading upload_token failed.");
            if ( callback != null ) {
                callback.onResult(false);
            }
            return;
        }

        getUploader().upload(data, key, token, new UploadCompletionHandler() {

            @Override
            public void onComplete(String key, UploadResult result, JSONObject response) {
                if ( callback != null ) {
                    // The callback gets the result's ok flag; the key and result are logged
                    // afterwards either way.
                    callback.onResult(result.isOk());
                }
                Logger.log("upload completed for key: %s, result: %s", key, result);
            }
        }, null);
    }
}

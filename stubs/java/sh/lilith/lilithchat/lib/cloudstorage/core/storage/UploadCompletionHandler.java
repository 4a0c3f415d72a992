// Stand-in for the chat's cloud storage client (sh.lilith.lilithchat.lib.cloudstorage.core): hears
// how an upload ended, on the main thread.
package sh.lilith.lilithchat.lib.cloudstorage.core.storage;

import org.json.JSONObject;

import sh.lilith.lilithchat.lib.cloudstorage.core.http.UploadResult;

public interface UploadCompletionHandler {

    /** response: what the storage said of the kept file (its key and size), null on failure */
    void onComplete(String key, UploadResult info, JSONObject response);
}

package com.galnotra.sdk.base.customerservice.altenor;

import android.util.Base64;

import com.galnotra.sdk.HttpClient;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkConstants;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import altenor.obfuscated.event.Event;
import altenor.obfuscated.refresh.DataSource;

/**
 * The customer-service endpoints of the SDK server (SdkConstants.Server): the FAQ catalog, the
 * ticket of the player logged in now (uid and token), and sending an event to it. Requests run on
 * the calling thread. As the ticket refresher's DataSource it reads the ticket.
 */
final class SupportClient implements DataSource {

    private static final String TAG = "SupportClient";

    /**
     * Held while the ticket is read and while an event is sent and its echo stored, so a read
     * never sees a sent event whose echo is not stored yet.
     */
    static final Object LOCK = new Object();

    private final HttpClient http = new HttpClient();

    /**
     * The answer's data; null when the server cannot be reached or answers with an error.
     */
    private JSONObject call(String path, Map<String, String> params) {
        // This request blocks the calling thread; the catalog fetch passes null params.
        HttpClient.HttpResponse response = http.request(SdkConstants.Server.getHost(), SdkConstants.Server.getPort(), path, params);
        HttpClient.JsonResponse json = response == null ? null : HttpClient.JsonResponse.parse(response.getBody());
        // No response, an unparsable body and an error answer all give null, which callers treat
        // as a failed call.
        if (json == null || !json.isSuccess()) {
            LogUtils.w(TAG, path + " failed: " + (json == null ? "no answer" : json.getMessage()));
            return null;
        }
        return json.getData();
    }

    /**
     * The app uid and token of the player logged in now; null when nobody is.
     */
    static Map<String, String> player() {
        User user = LilithSDK.getInstance().queryCurrentUser();
        if (user == null) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());
        return params;
    }

    /**
     * {"categories": [{"id", "locale", "name", "articles": [{"id", "title", "keywords", "path", "content"}]}]}
     */
    JSONObject fetchCatalog() {
        return call("/api/sdk/cs/faq", null);
    }

    /**
     * {"ticket_id", "events": [...]}, as bytes; null when nobody is logged in or the read fails.
     */
    @Override
    public byte[] read() {
        Map<String, String> player = player();
        // This is checked before the lock, so a logged-out read never waits on a send.
        if (player == null) {
            return null;
        }
        // Under LOCK the ticket is never read while a send waits between the server's answer and
        // storing its echo.
        synchronized (LOCK) {
            JSONObject ticket = call("/api/sdk/cs/ticket", player);
            return ticket == null ? null : ticket.toString().getBytes(StandardCharsets.UTF_8);
        }
    }

    /**
     * Sends the player's event with the extra info; an image goes as the file "<event id>.jpg".
     * Returns the server's echo: the event as stored on the ticket, with reply_to (a message) or
     * filename (an image) naming the local event.
     */
    JSONObject send(Map<String, String> player, Event event, byte[] image, String extraInfo) {
        // A copy, so the caller's map is left as it was.
        Map<String, String> params = new HashMap<String, String>(player);
        params.put("type", event.getType());
        // An event without a body, such as an image, sends null here.
        params.put("body", event.getJson().optString("body", null));
        // The local event id goes as reply_to so the echo can name the local event.
        params.put("reply_to", String.valueOf(event.getId()));
        if (image != null) {
            params.put("filename", event.getId() + ".jpg");
            // NO_WRAP keeps the Base64 on one line with no line breaks.
            params.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
        }
        params.put("extra", extraInfo);
        return call("/api/sdk/cs/send", params);
    }
}

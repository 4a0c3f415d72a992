// Stand-in for the chat's API server (its upload-token call) and for the cloud storage the chat
// uploads pictures and voice to, part of the stand-in server. The chat's API takes JSON bodies:
// POST /whmp/misc.getUploadToken {"file_path": key} gives a new token for that key, valid for the
// token lifetime (10 minutes; a test may shorten it). The storage (the cloud storage stand-in's
// form POST /cloudstorage/upload of token, key and the file in base64) keeps the file under its key
// when the token was given for that key and has not run out; otherwise it refuses (code 401).
package stand.in.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class ChatLibDesk {

    private static volatile ChatLibDesk current;

    private final Map<String, String> tokenKeys = new HashMap<String, String>();
    private final Map<String, Long> tokenDeadlines = new HashMap<String, Long>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private long tokenLifetimeMillis = 10 * 60 * 1000;

    /** Called from StandInServer's constructor. */
    static void register(StandInServer standIn) {
        final ChatLibDesk desk = new ChatLibDesk();
        current = desk;
        standIn.register("/whmp/misc.getUploadToken", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return desk.uploadToken(StandInServer.value(params, "file_path"));
            }
        });
        standIn.register("/cloudstorage/upload", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return desk.upload(StandInServer.value(params, "token"), StandInServer.value(params, "key"),
                        StandInServer.value(params, "file"));
            }
        });
    }

    /** The chat API and storage of the last started stand-in server. */
    public static ChatLibDesk current() {
        return current;
    }

    /** Tokens given from now on run out after this long (0: at once). */
    public synchronized void tokenLifetime(long millis) {
        tokenLifetimeMillis = millis;
    }

    /** The file kept under the key, or null. */
    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    private synchronized String uploadToken(String key) {
        if (key.isEmpty()) {
            return StandInServer.envelope(400, "file_path is empty", null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokenKeys.put(token, key);
        tokenDeadlines.put(token, System.currentTimeMillis() + tokenLifetimeMillis);
        return StandInServer.envelope(0, "ok", Collections.singletonMap("token", token));
    }

    private synchronized String upload(String token, String key, String file) {
        Long deadline = tokenDeadlines.get(token);
        if (!key.equals(tokenKeys.get(token))) {
            return StandInServer.envelope(401, "the token was not given for this key", null);
        }
        if (System.currentTimeMillis() >= deadline) {
            return StandInServer.envelope(401, "the token has run out", null);
        }
        byte[] bytes = Base64.getDecoder().decode(file);
        files.put(key, bytes);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("key", key);
        data.put("size", bytes.length);
        return StandInServer.envelope(0, "ok", data);
    }

    /** The top-level fields of a JSON object body, as strings (empty when it is no JSON object). */
    static Map<String, String> jsonFields(String body) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        try {
            JSONObject json = new JSONObject(body);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                fields.put(name, json.get(name).toString());
            }
        } catch (JSONException e) {
            // not JSON: no fields
        }
        return fields;
    }
}

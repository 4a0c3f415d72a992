// Stand-in for the game server's log-token endpoints, on the stand-in server (registered from its
// constructor). The player's app token (of an account the server created, as given at its last
// login) is what both check:
// /api/sdk/log/cp/token {"token"} answers STS credentials for the CP logstore: a new access key,
// secret and security token each time, expiring an hour later (UTC, "yyyy-MM-ddTHH:mm:ssZ");
// /api/sdk/log/cp/verify {"type", "data"} checks that data is the MD5 of its Base64 part plus a
// player's token (any letter case), followed by that Base64 part.
package stand.in.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

final class LogTokenDesk {

    private LogTokenDesk() {
    }

    static void register(final StandInServer server) {
        server.register("/api/sdk/log/cp/token", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return token(server, body(params).optString("token"));
            }
        });
        server.register("/api/sdk/log/cp/verify", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                JSONObject body = body(params);
                return verify(server, body.optString("type"), body.optString("data"));
            }
        });
    }

    private static String token(StandInServer server, String token) {
        if (!isPlayerToken(server, token)) {
            return StandInServer.error(1101, "the token is no player's current token", null);
        }
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("endpoint", "log-global.aliyuncs.com");
        data.put("project", "hdp-raw-log");
        data.put("logstore", "client-cp");
        data.put("accessKeyId", "STS." + random());
        data.put("accessKeySecret", random());
        data.put("securityToken", random() + random());
        data.put("expiration", utc.format(new Date(System.currentTimeMillis() + 3600000L)));
        return StandInServer.envelope(0, "ok", data);
    }

    private static String verify(StandInServer server, String type, String data) {
        if (data.length() > 32) {
            String base64 = data.substring(32);
            synchronized (server) {
                for (StandInServer.Account account : server.accounts) {
                    if (account.token != null && StandInServer.md5((base64 + account.token).getBytes(StandardCharsets.UTF_8)).equalsIgnoreCase(data.substring(0, 32))) {
                        Map<String, Object> answer = new LinkedHashMap<String, Object>();
                        answer.put("type", type);
                        return StandInServer.envelope(0, "ok", answer);
                    }
                }
            }
        }
        return StandInServer.error(1102, "the data is not signed with a player's token", null);
    }

    private static boolean isPlayerToken(StandInServer server, String token) {
        synchronized (server) {
            for (StandInServer.Account account : server.accounts) {
                if (!token.isEmpty() && token.equals(account.token)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JSONObject body(Map<String, String> params) {
        try {
            return new JSONObject(StandInServer.value(params, "json"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

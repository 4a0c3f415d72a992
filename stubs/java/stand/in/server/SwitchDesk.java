// Stand-in for the game's account server, the part behind switching and linking accounts (plain
// Java, registered by StandInServer): the app uid a Google id belongs to
// (/api/sdk/account/query_appuid), binding a Google id to the logged-in account
// (/api/sdk/account/bind), the Google side of /api/sdk/account/login, and ending the device's guest
// account (/api/sdk/account/reset_quick). A Google id is bound to at most one account. The Google
// token is taken as given: there is no Google server here to check it with.
package stand.in.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class SwitchDesk {

    /** The login type code of Google accounts (the requests' "type"). */
    static final String GOOGLE = "3";

    private final StandInServer server;
    /** Google id -> the account it is bound to. */
    private final Map<String, StandInServer.Account> googleIds = new HashMap<String, StandInServer.Account>();

    private SwitchDesk(StandInServer server) {
        this.server = server;
    }

    static SwitchDesk register(StandInServer server) {
        final SwitchDesk desk = new SwitchDesk(server);
        server.register("/api/sdk/account/query_appuid", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return desk.queryAppUid(params);
            }
        });
        server.register("/api/sdk/account/bind", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return desk.bind(params);
            }
        });
        server.register("/api/sdk/account/reset_quick", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return desk.resetQuick(params);
            }
        });
        return desk;
    }

    /** The account the Google id is bound to, or null. */
    StandInServer.Account boundTo(String googleId) {
        synchronized (server) {
            return googleIds.get(googleId);
        }
    }

    void bind(StandInServer.Account account, String googleId) {
        synchronized (server) {
            googleIds.put(googleId, account);
            account.bindings.add(3);
        }
    }

    /** The Google name of a login answer: the bound Google id (the only name known here). */
    void putGoogleName(StandInServer.Account account, Map<String, Object> data) {
        synchronized (server) {
            for (Map.Entry<String, StandInServer.Account> entry : googleIds.entrySet()) {
                if (entry.getValue() == account) {
                    data.put("gpl_nickname", entry.getKey());
                }
            }
        }
    }

    /**
     * The app uid of the account the id (of the given type) is bound to, 0 when there is none. The
     * answer carries app_uid beside the code, as the SDK reads it.
     */
    private String queryAppUid(Map<String, String> params) {
        if (!GOOGLE.equals(StandInServer.value(params, "type"))) {
            return StandInServer.error(100, "unsupported login type " + StandInServer.value(params, "type"), null);
        }
        StandInServer.Account account = boundTo(StandInServer.value(params, "id"));
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("code", 0);
        answer.put("message", "ok");
        answer.put("app_uid", account == null ? 0 : account.appUid);
        return StandInServer.json(answer);
    }

    /** Binds the Google id (player_id, with its token as pass) to the logged-in account; 114 when another account has it. */
    private String bind(Map<String, String> params) {
        synchronized (server) {
            StandInServer.Account account = server.loggedIn(params);
            if (account == null) {
                return StandInServer.error(104, "the login has expired, log in again", null);
            }
            if (!GOOGLE.equals(StandInServer.value(params, "type"))) {
                return StandInServer.error(100, "unsupported login type " + StandInServer.value(params, "type"), null);
            }
            String googleId = StandInServer.value(params, "player_id");
            if (googleId.isEmpty() || StandInServer.value(params, "pass").isEmpty()) {
                return StandInServer.error(102, "the Google id and token are needed", null);
            }
            StandInServer.Account bound = googleIds.get(googleId);
            if (bound != null && bound != account) {
                return StandInServer.error(114, "this Google account is bound to another account", null);
            }
            if (bound == null) {
                bind(account, googleId);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("app_uid", account.appUid);
            data.put("bindings", account.bindings);
            putGoogleName(account, data);
            return StandInServer.envelope(0, "ok", data);
        }
    }

    /** Ends the logged-in guest account's tie to its device: the next quick login makes a new guest. */
    private String resetQuick(Map<String, String> params) {
        synchronized (server) {
            StandInServer.Account account = server.loggedIn(params);
            if (account == null) {
                return StandInServer.error(104, "the login has expired, log in again", null);
            }
            if (account.deviceId == null) {
                return StandInServer.error(105, "not a quick-login account", null);
            }
            account.deviceId = null;
            account.bindings.remove(Integer.valueOf(0));
            return StandInServer.envelope(0, "ok", null);
        }
    }
}

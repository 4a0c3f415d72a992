// Stand-in for the pay endpoints of the game's server (part of StandInServer). It answers from
// its own state. /api/sdk/pay/purchase verifies a Google Play purchase for the account given by
// app uid and token: the purchase's developer payload must carry the account's hash
// (md5 of "uid-app_id"); each order id is delivered once, a repeated one is answered as already
// delivered; either way the answer lists the sku to consume. It keeps the purchases it accepted.
// /api/sdk/pay/consume_lilith_points takes Lilith points from the account (its rest_points),
// refusing more than it has. The purchase's signature is not checked (Google's key is not here).
package stand.in.server;

import com.galnotra.sdk.HashUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PayDesk {

    private final StandInServer server;
    /** Accepted purchases by order id: the account's app uid, the sku and the pay context. */
    private final Map<String, Object[]> accepted = new LinkedHashMap<String, Object[]>();

    private PayDesk(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        final PayDesk desk = new PayDesk(server);
        server.register("/api/sdk/pay/purchase", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return desk.purchase(params);
            }
        });
        server.register("/api/sdk/pay/consume_lilith_points", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return desk.consumePoints(params);
            }
        });
    }

    /** A test's call: the account (by app uid) has this many Lilith points. */
    public static void setPoints(StandInServer server, long appUid, int points) {
        synchronized (server) {
            StandInServer.Account account = server.account(String.valueOf(appUid));
            if (account != null) {
                account.points = points;
            }
        }
    }

    private String purchase(Map<String, String> params) {
        synchronized (server) {
            StandInServer.Account account = server.loggedIn(params);
            if (account == null) {
                return StandInServer.error(104, "the login has expired, log in again", null);
            }
            String orderId;
            String sku;
            String context;
            try {
                JSONObject purchase = new JSONObject(StandInServer.value(params, "purchase_data"));
                JSONObject payload = new JSONObject(purchase.optString("developerPayload", "{}"));
                orderId = purchase.optString("orderId");
                sku = purchase.optString("productId");
                context = payload.optString("context");
                String sign = HashUtil.hash(account.appUid + "-" + StandInServer.value(params, "app_id"));
                if (!sign.equals(payload.optString("sign"))) {
                    return StandInServer.error(302, "the purchase was not made for this account", null);
                }
            } catch (JSONException e) {
                return StandInServer.error(301, "unreadable purchase data", null);
            }
            if (orderId.isEmpty() || sku.isEmpty()) {
                return StandInServer.error(301, "the purchase has no order id or product", null);
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("order_id", orderId);
            data.put("skus", Collections.singletonList(sku));
            if (accepted.containsKey(orderId)) {
                return StandInServer.envelope(0, "already delivered", data);
            }
            accepted.put(orderId, new Object[]{account.appUid, sku, context});
            return StandInServer.envelope(0, "ok", data);
        }
    }

    private String consumePoints(Map<String, String> params) {
        synchronized (server) {
            StandInServer.Account account = server.loggedIn(params);
            if (account == null) {
                return StandInServer.error(104, "the login has expired, log in again", null);
            }
            int amount;
            try {
                amount = Integer.parseInt(StandInServer.value(params, "amount"));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0 || StandInServer.value(params, "context").isEmpty()) {
                return StandInServer.error(303, "an amount and a context are needed", null);
            }
            if (amount > account.points) {
                return StandInServer.error(304, "not enough Lilith points", null);
            }
            account.points -= amount;
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            data.put("rest_points", account.points);
            return StandInServer.envelope(0, "ok", data);
        }
    }
}

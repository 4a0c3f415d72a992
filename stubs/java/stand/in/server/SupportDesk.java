// Stand-in for the customer-service side of the game's server (endpoints of StandInServer):
// /api/sdk/cs/faq answers the FAQ catalog it holds (categories with their articles, in English and
// Simplified Chinese, each article with the relative path its content is stored under and that
// content); /api/sdk/cs/ticket answers the ticket of a logged-in player (app uid and current app
// token), one per player, with its events; /api/sdk/cs/send stores the player's message or image on
// the ticket (with the extra info sent) and echoes the stored event. A test's own call adds a
// support reply (reply) and reads a ticket's events (events).
package stand.in.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class SupportDesk {

    private static final Map<StandInServer, SupportDesk> desks = new WeakHashMap<StandInServer, SupportDesk>();

    /** Category id, then per locale: category name, then article id, title, keywords (comma-separated), content. */
    private static final String[][][] CATALOG = {
            {{"account"},
                    {"en", "Account", "password", "Forgot password", "password,login", "<p>Open the login screen and tap <b>Reset password</b>.</p>"},
                    {"zh_CN", "账号", "password", "忘记密码", "密码,登录", "<p>在登录界面点击<b>重置密码</b>。</p>"}},
            {{"payment"},
                    {"en", "Payments", "missing", "Missing purchase", "purchase,order", "<p>Write to us with the order and we will deliver it.</p>"},
                    {"zh_CN", "支付", "missing", "购买未到账", "购买,订单", "<p>请联系客服并提供订单，我们会为您补发。</p>"}},
    };

    private final StandInServer server;
    /** Tickets by app uid. */
    private final Map<Long, Ticket> tickets = new HashMap<Long, Ticket>();
    private long lastTimestamp;

    private static final class Ticket {
        final String id = UUID.randomUUID().toString();
        final List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
    }

    private SupportDesk(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer server) {
        final SupportDesk desk = new SupportDesk(server);
        synchronized (desks) {
            desks.put(server, desk);
        }
        server.register("/api/sdk/cs/faq", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return StandInServer.envelope(0, "ok", catalog());
            }
        });
        server.register("/api/sdk/cs/ticket", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return desk.ticket(params);
            }
        });
        server.register("/api/sdk/cs/send", new StandInServer.Endpoint() {
            @Override
            public String answer(Map<String, String> params) {
                return desk.send(params);
            }
        });
    }

    private static SupportDesk of(StandInServer server) {
        synchronized (desks) {
            return desks.get(server);
        }
    }

    /** Customer service answers the player: a support message on the player's ticket. */
    public static void reply(StandInServer server, long appUid, String body) {
        SupportDesk desk = of(server);
        synchronized (desk) {
            Map<String, Object> event = desk.event(desk.ticket(appUid), "message", "support");
            event.put("body", body);
        }
    }

    /** The events of the player's ticket, as JSON. */
    public static List<String> events(StandInServer server, long appUid) {
        SupportDesk desk = of(server);
        List<String> events = new ArrayList<String>();
        synchronized (desk) {
            for (Map<String, Object> event : desk.ticket(appUid).events) {
                events.add(StandInServer.json(event));
            }
        }
        return events;
    }

    private static Map<String, Object> catalog() {
        List<Object> categories = new ArrayList<Object>();
        for (String[][] category : CATALOG) {
            for (int i = 1; i < category.length; i++) {
                String[] row = category[i];
                Map<String, Object> article = new LinkedHashMap<String, Object>();
                article.put("id", row[2]);
                article.put("title", row[3]);
                article.put("keywords", Arrays.asList(row[4].split(",")));
                article.put("path", "faq/" + row[0] + "/" + row[2] + ".html");
                article.put("content", row[5]);
                Map<String, Object> entry = new LinkedHashMap<String, Object>();
                entry.put("id", category[0][0]);
                entry.put("locale", row[0]);
                entry.put("name", row[1]);
                entry.put("articles", Arrays.asList(article));
                categories.add(entry);
            }
        }
        Map<String, Object> catalog = new LinkedHashMap<String, Object>();
        catalog.put("categories", categories);
        return catalog;
    }

    /** The app uid of the account with this uid and current token; -1 when there is none. */
    private long player(Map<String, String> params) {
        synchronized (server) {
            StandInServer.Account account = server.loggedIn(params);
            return account == null ? -1 : account.appUid;
        }
    }

    private Ticket ticket(long appUid) {
        Ticket ticket = tickets.get(appUid);
        if (ticket == null) {
            ticket = new Ticket();
            tickets.put(appUid, ticket);
        }
        return ticket;
    }

    /** A new event on the ticket; timestamps are unique and increasing (the client dedupes on them). */
    private Map<String, Object> event(Ticket ticket, String type, String author) {
        lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
        Map<String, Object> event = new LinkedHashMap<String, Object>();
        event.put("ticket_id", ticket.id);
        event.put("timestamp", lastTimestamp);
        event.put("type", type);
        event.put("author", author);
        ticket.events.add(event);
        return event;
    }

    private synchronized String ticket(Map<String, String> params) {
        long appUid = player(params);
        if (appUid < 0) {
            return StandInServer.error(104, "the login has expired, log in again", null);
        }
        Ticket ticket = ticket(appUid);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("ticket_id", ticket.id);
        data.put("events", ticket.events);
        return StandInServer.envelope(0, "ok", data);
    }

    /**
     * A message (body) or an image (filename, image in Base64); reply_to is the client's id of the
     * message, echoed so the client can update it.
     */
    private synchronized String send(Map<String, String> params) {
        long appUid = player(params);
        if (appUid < 0) {
            return StandInServer.error(104, "the login has expired, log in again", null);
        }
        String type = StandInServer.value(params, "type");
        Map<String, Object> event;
        if ("message".equals(type) && !StandInServer.value(params, "body").isEmpty()) {
            event = event(ticket(appUid), type, "player");
            event.put("body", params.get("body"));
            event.put("reply_to", Long.parseLong(StandInServer.value(params, "reply_to")));
        } else if ("attachment".equals(type) && !StandInServer.value(params, "filename").isEmpty()) {
            int size = Base64.getDecoder().decode(StandInServer.value(params, "image")).length;
            event = event(ticket(appUid), type, "player");
            event.put("filename", params.get("filename"));
            event.put("size", size);
        } else {
            return StandInServer.error(105, "a message needs a body, an image a filename", null);
        }
        event.put("extra", StandInServer.value(params, "extra"));
        return StandInServer.envelope(0, "ok", event);
    }
}

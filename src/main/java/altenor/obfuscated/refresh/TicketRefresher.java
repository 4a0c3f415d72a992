package altenor.obfuscated.refresh;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定时拉取工单事件。数据源读到的是 {"ticket_id": ..., "events": [...]}，即 EventStore.importEvents 读取的格式
 */
public class TicketRefresher extends PeriodicRefresher {

    public TicketRefresher(ConnectivityChecker checker, DataSource source) {
        super(checker, "altenor-ticket-refresh", source);
    }

    /**
     * Null when nothing was read or the bytes are not a JSON object.
     */
    @Override
    protected ParsedResult parseData(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            // Decoded as UTF-8 whatever the platform default is. Only a top-level JSON object is
            // accepted, and an array fails.
            return new Ticket(new JSONObject(new String(data, StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 服务器上的工单及其事件
     */
    public static final class Ticket implements ParsedResult {

        public final JSONObject json;

        Ticket(JSONObject json) {
            // Keeps the parsed object as read, without checking it for ticket_id or events.
            this.json = json;
        }
    }
}

/*
 * Wraps one stored ticket event. The row id and send status come from the caller, while the type,
 * ticket id and origin are read from the event JSON, which is kept whole. Subclasses such as
 * StatusChangeEvent override getStatusName.
 */
package altenor.obfuscated.event;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工单事件（消息、附件、状态变更等），对应events表的一行
 */
public class Event {

    /**
     * LOCAL事件只在本机显示，不发给服务器
     */
    public enum Origin {
        LOCAL,
        REMOTE
    }

    private final long id;
    private final String type;
    private final String ticketId;
    private final Origin origin;
    private final JSONObject json;
    private int status;

    /**
     * Throws JSONException when type or ticket_id is missing. Any origin other than the exact
     * string "local", including no origin at all, counts as REMOTE.
     */
    Event(long id, int status, JSONObject json) throws JSONException {
        this.id = id;
        this.status = status;
        this.type = json.getString("type");
        this.ticketId = json.getString("ticket_id");
        this.origin = "local".equals(json.optString("origin")) ? Origin.LOCAL : Origin.REMOTE;
        this.json = json;
    }

    public long getId() {
        return id;
    }

    public String getTicketId() {
        return ticketId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * 事件的全部内容（正文、作者、附件名等）
     */
    public JSONObject getJson() {
        return json;
    }

    public String getType() {
        return type;
    }

    public Origin getOrigin() {
        return origin;
    }

    /**
     * 只有状态变更事件有状态名
     */
    public String getStatusName() {
        return null;
    }

    /**
     * 没有ticket_id的事件无法发送
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(ticketId);
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

/*
 * Adds the ticket's new status name, read from the JSON status field. Construction fails with
 * JSONException when that field is absent.
 */
package altenor.obfuscated.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * change_status事件，json的status为工单的新状态（如closed）
 */
public class StatusChangeEvent extends Event {

    private final String statusName;

    StatusChangeEvent(long id, int status, JSONObject json) throws JSONException {
        super(id, status, json);
        this.statusName = json.getString("status");
    }

    @Override
    public String getStatusName() {
        return statusName;
    }
}

/*
 * Builds Event objects from raw JSON or from an events-table cursor row. It picks
 * StatusChangeEvent when the type is change_status and a plain Event otherwise.
 */
package altenor.obfuscated.event;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按type生成事件
 */
public class EventFactory {

    public static Event fromJson(long id, int status, JSONObject json) throws JSONException {
        if ("change_status".equals(json.getString("type"))) {
            return new StatusChangeEvent(id, status, json);
        }
        return new Event(id, status, json);
    }

    /**
     * Returns null when the stored json cannot be read.
     */
    public static Event fromCursor(Cursor cursor) {
        // Assumes the cursor is already on a row with _id, status and json columns, because
        // getColumnIndex returns -1 for a missing column.
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        try {
            return fromJson(id, status, new JSONObject(cursor.getString(cursor.getColumnIndex("json"))));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}

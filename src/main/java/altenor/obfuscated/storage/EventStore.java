/*
 * Stores ticket events in an SQLite events table and tells registered listeners about additions,
 * changes and removals. Each row keeps the event's JSON alongside ticket_id, type, timestamp and a
 * numeric status that the methods set to values 0–4. EventFactory rebuilds Event objects from rows
 * or JSON. One static read-write lock is shared by all instances: the read-only queries take the
 * read lock, while mutations and findEvent take the write lock. Listeners sit in a static list and
 * are called through Runnables posted to the main looper, so callbacks run later on the main
 * thread rather than in the caller.
 */
package altenor.obfuscated.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import altenor.obfuscated.event.Event;
import altenor.obfuscated.event.EventFactory;
import altenor.obfuscated.event.StatusChangeEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件数据库。只是做基础的事件增删改查
 */
public class EventStore {

    /**
     * The projection used wherever a full Event is rebuilt with EventFactory.fromCursor.
     * local_image_data is left out and read only by getLocalImage.
     */
    private static final String[] EVENT_COLUMNS = new String[]{"_id", "type", "timestamp", "json", "status"};

    private final DatabaseHelper dbHelper;

    /**
     * Static, so a listener registered through one EventStore is notified of changes made through
     * any other instance.
     */
    private static final List<EventListener> listeners = new LinkedList<EventListener>();

    /**
     * Static, so every EventStore instance serializes its database access against the same lock.
     */
    private static final ReadWriteLock lock = new ReentrantReadWriteLock();

    public EventStore(Context ctx) {
        dbHelper = DatabaseHelper.getInstance(ctx);
    }

    /**
     * Deduplicates on the pair ticket_id and timestamp. A new row is stored with status 2, and an
     * Event is returned only for it. Null is returned for an existing row, a failed insert or an
     * EventFactory error. A missing ticket_id or timestamp throws to the caller, which aborts the
     * whole import.
     */
    private Event insertIfAbsent(SQLiteDatabase db, JSONObject event) throws JSONException {
        long id = -1;
        Cursor cursor = db.query("events",
                new String[]{"_id", "status"},
                "ticket_id = ? AND timestamp = ?",
                new String[]{event.getString("ticket_id"), event.getString("timestamp")},
                null, null, null);
        try {
            if (cursor.moveToFirst()) {
                // 已经存在的事件本次不做增加操作
            } else {
                 ContentValues values = new ContentValues();
                values.put("ticket_id", event.getString("ticket_id"));
                values.put("timestamp", event.getString("timestamp"));
                values.put("type", event.getString("type"));
                values.put("status", 2);
                values.put("json", event.toString());
                id = db.insert("events", null, values);
            }
        } finally {
            cursor.close();
        }

        if (id != -1) {
            Event e = null;
            try {
                e = EventFactory.fromJson(id, 2, event);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            return e;
        } else {
            return null;
        }
    }

    /**
     * Every callback is delivered on the main thread through the notify methods below.
     */
    public interface EventListener {
        void onEventsAdded(final List<Event> events);
        void onEventChanged(final Event event);
        void onEventRemoved(final Event event);
        void onTicketStatusChanged(final String ticketId);
    }

    /**
     * A null event, for example when EventFactory failed, produces no notification.
     */
    private void notifyAdded(Event event) {
        if (event != null) {
            List <Event> events = new ArrayList <Event>();
            events.add(event);
            notifyEventsAdded(events);
        }
    }

    private void notifyEventsAdded(List<Event> events) {
        if (events != null && !events.isEmpty()) {
            // A fresh Handler on the main looper is made per call. Every listener receives the
            // same list object.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    for (Iterator<EventListener> i = listeners.iterator(); i.hasNext();) {
                        EventListener listener = i.next();
                        listener.onEventsAdded(events);
                    }
                }
            });
        }
    }

    private void notifyChanged(final Event event) {
        if (event != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    for (Iterator<EventListener> i = listeners.iterator(); i.hasNext();) {
                        EventListener listener = i.next();
                        listener.onEventChanged(event);
                    }
                }
            });
        }
    }

    private void notifyRemoved(final Event event) {
        if (event != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {

                @Override
                public void run() {
                    for (Iterator<EventListener> i = listeners.iterator(); i.hasNext();) {
                        EventListener listener = i.next();
                        listener.onEventRemoved(event);
                    }
                }
            });
        }
    }

    private void notifyTicketChanged(final String ticketId) {
        // Unlike the other notify methods, this posts even when ticketId is null.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (Iterator<EventListener> i = listeners.iterator(); i.hasNext();) {
                    EventListener listener = i.next();
                    listener.onTicketStatusChanged(ticketId);
                }
            }
        });
    }

    /**
     * 要给本地的event增加或修改1个事件的地方都调用此处
     */
    public long saveEvent(JSONObject event, int status, byte[] localImageData) {
        // Writes one event under the write lock. Status 1 or 3 may overwrite an existing row found
        // from the event itself; every other status always inserts. Returns the row id, or -1 when
        // a required key is missing or the insert fails. After unlocking, listeners get
        // onEventChanged for an overwrite and onEventsAdded for an insert.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        long id = -1;
        boolean updated = false;
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            values.put("ticket_id", event.getString("ticket_id"));
            values.put("timestamp", event.getString("timestamp"));
            values.put("type", event.getString("type"));

            values.put("json", event.toString());
            values.put("status", status);
            if (localImageData != null) {
                values.put("local_image_data", localImageData);
            }
            if (status == 1 || status == 3) {
                String type = event.getString("type");
                long replied_id = -1;
                // A message names the row to overwrite through its numeric reply_to.
                if ("message".equals(type) && event.has("reply_to")) {
                    replied_id = event.getLong("reply_to");
                } else if ("attachment".equals(type) && event.has("filename")) {
                    // for attachment
                    String idstr = event.getString("filename");
                    if (idstr != null) {
                        // Only the last extension is removed. "1724.jpg" targets row 1724, while
                        // "12.tar.gz" leaves "12.tar", which fails to parse, so a new row is
                        // inserted.
                        int dotIndex = idstr.lastIndexOf('.');
                        if (dotIndex != -1) {
                            idstr = idstr.substring(0, dotIndex);
                        }
                        try {
                            replied_id = Long.parseLong(idstr);

                        } catch(NumberFormatException e) {
                            e.printStackTrace();
                            replied_id = -1;
                        }
                    }
                }

                if (replied_id != -1) {
                    // Overwrites every column in values on that row, including json and status, so
                    // the row now carries the new event.
                    db.update("events", values, "_id=?", new String[]{String.valueOf(replied_id)});
                    // update the existing event in place
                    id = replied_id;
                    updated = true;
                }
                if (replied_id == -1) {
                    id = db.insert("events", null, values);
                }
            } else {
                id = db.insert("events", null, values);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } finally {
            writeLock.unlock();
        }

        if (id != -1) {
            Event e = null;
            try {
                e = EventFactory.fromJson(id, status, event);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (updated) {
                notifyChanged(e);
            } else {
                notifyAdded(e);
            }
        }
        return id;
    }

    /**
     * 获取并删除一个事件
     */
    public Event pollEvent(long id) {
        // The read, the delete and the posting of onEventRemoved all happen under the write lock,
        // so no other store call can see the row between being read and being deleted.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Lock writeLock = lock.writeLock();
        writeLock.lock();

        Cursor cursor = db.query("events", EVENT_COLUMNS,
                "_id = " + id, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                Event event = EventFactory.fromCursor(cursor);

                db.delete("events", "_id = " + id, null);
                notifyRemoved(event);
                return event;
            } else {
                return null;
            }
        } finally {
            cursor.close();
            writeLock.unlock();
        }
    }

    /**
     * 丢弃过期的未完成事件
     */
    public void discardStalePending() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            // Pending (status 0) change_status rows are deleted outright, while pending message
            // rows are kept and moved to status 4. Other types at status 0 are untouched, and no
            // listener is notified.
            db.delete("events", "type = ? AND status = ?", new String[]{"change_status", "0"});
            ContentValues values = new ContentValues();
            values.put("status", 4);
            db.update("events", values, "type = ? AND status = ?", new String[]{"message", "0"});
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 增加事件监听者
     */
    public void addListener(EventListener listener) {
        // No duplicate check is made: adding the same listener twice makes it called twice, and
        // removeListener drops only one occurrence.
        listeners.add(listener);
    }

    public void markTicketClosed(String ticketId) {
        ContentValues values = new ContentValues();
        values.put("status", 3);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        // Only this ticket's rows at status 2 move to 3. Listeners are told about the ticket even
        // when no row changed.
        db.update("events", values, "status = ? AND ticket_id = ?",
                new String[]{"2", ticketId});
        writeLock.unlock();
        notifyTicketChanged(ticketId);
    }

    /**
     * 导入数据库
     */
    public void importEvents(JSONObject remoteEvents) {
        // Inserts the whole batch in one transaction, skipping events already present. Listeners
        // get a single onEventsAdded call for the batch, and only after the lock is released.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        List<Event> addedEvents = new ArrayList<Event>();
        try {
            db.beginTransaction();
            JSONArray events = remoteEvents.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                Event e = insertIfAbsent(db, events.getJSONObject(i));
                if (e != null) {
                    addedEvents.add(e);
                }
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            e.printStackTrace();
            // the transaction is rolled back, so none of these events was stored
            addedEvents.clear();
        } finally {
            db.endTransaction();
            writeLock.unlock();
        }

        if (!addedEvents.isEmpty()) {
            notifyEventsAdded(addedEvents);
        }
    }

    /**
     * 删除一个事件
     */
    public Event removeEvent(long id) {
        // Same as pollEvent except that listeners are not notified.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        Cursor cursor = db.query("events", EVENT_COLUMNS,
                "_id = " + id, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                Event event = EventFactory.fromCursor(cursor);
                db.delete("events", "_id = " + id, null);
                return event;
            } else {
                return null;
            }
        } finally {
            cursor.close();
            writeLock.unlock();
        }
    }

    /**
     * 取得ticket状态的监听事件，默认为ongoing
     */
    public String getTicketStatus(String ticketId) {
        // Looks only at the newest event of the ticket. For example, if a message follows a
        // change_status to closed, the newest row is the message and "ongoing" is returned.
        if (ticketId == null) {
            return "ongoing";
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Lock readLock = lock.readLock();
        readLock.lock();
        Cursor cursor = db.query("events",
                EVENT_COLUMNS,
                "ticket_id = ?",
                new String[] {ticketId},
                null, null,
                "timestamp DESC",  // get the latest event
                "1");
        try {
            if (cursor.moveToFirst()) {
                Event event = EventFactory.fromCursor(cursor);
                if (event != null && event instanceof StatusChangeEvent) {
                    return event.getStatusName();
                }
            }
            return "ongoing";
        } finally {
            cursor.close();
            readLock.unlock();
        }
    }

    /**
     * 获取所有的事件
     */
    public List<Event> getAllEvents() {
        // Returns events oldest first and drops every closed change_status event except one that
        // is the final row. For example, rows message, closed, message, closed yield message,
        // message, closed.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Lock readLock = lock.readLock();
        readLock.lock();
        Cursor cursor = db.query("events", EVENT_COLUMNS, null, null, null, null, "timestamp ASC");
        List<Event> events = new ArrayList<Event>();
        while (cursor.moveToNext()) {
            final Event event = EventFactory.fromCursor(cursor);
            if (event != null) {
                // 去除不是最后一个的closed事件
                if (cursor.isLast() || !event.getType().equals("change_status") || !event.getStatusName().equals("closed")) {
                    events.add(event);
                }
            }
        }
        cursor.close();
        readLock.unlock();
        return events;
    }

    /**
     * 移除监听函数
     */
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns status-2 events oldest first, skipping those of LOCAL origin and those that fail
     * isValid.
     */
    public List<Event> getUnsentEvents() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Lock readLock = lock.readLock();
        readLock.lock();
        Cursor cursor = db.query("events", EVENT_COLUMNS, "status = 2", null, null, null, "timestamp ASC");
        List<Event> events = new ArrayList<Event>();
        while (cursor.moveToNext()) {
            final Event event = EventFactory.fromCursor(cursor);
            if (event != null && event.getOrigin() != Event.Origin.LOCAL) {
                if (event.isValid()) {
                    events.add(event);
                }
            }
        }
        cursor.close();
        readLock.unlock();
        return events;
    }

    public byte[] getLocalImage(long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Lock readLock = lock.readLock();
        readLock.lock();
        Cursor cursor = db.query("events", new String[] {"local_image_data"}, "_id = " + id, null, null, null, null);

        try {
            if (cursor.moveToFirst()) {
                // Null is returned when there is no row or no stored image. Any exception while
                // reading is swallowed and also yields null.
                return cursor.getBlob(cursor.getColumnIndex("local_image_data"));
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
            readLock.unlock();
        }
        return null;
    }

    /**
     * 获取一个事件
     */
    public Event findEvent(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only reads, but takes the write lock, so it also waits for readers to finish.
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        Cursor cursor = db.query("events", EVENT_COLUMNS, "_id = " + id, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return EventFactory.fromCursor(cursor);
            }
        } finally {
            cursor.close();
            writeLock.unlock();
        }
        return null;
    }

    /**
     * 清空事件
     */
    public void clearEvents() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        // Deletes every event without notifying listeners.
        db.delete("events", null, null);
        writeLock.unlock();
    }

    /**
     * 取消一个事件
     */
    public void cancelPendingEvent(long id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Lock writeLock = lock.writeLock();
        writeLock.lock();
        Cursor cursor = db.query("events", EVENT_COLUMNS, "_id = " + id, null, null, null, null);
        try {
            // Only a pending (status 0) event is cancelled, by moving it to status 4; any other
            // status leaves the row unchanged.
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("status");
                int status = cursor.getInt(index);
                if (status == 0) {
                    ContentValues values = new ContentValues();
                    values.put("status", 4);
                    db.update("events", values, "_id = " + id, null);
                    Event event = EventFactory.fromCursor(cursor);
                    if (event != null) {
                        // The cursor still holds the row as it was before the update, so the
                        // rebuilt Event would say status 0; setStatus(4) brings it in line before
                        // listeners see it.
                        event.setStatus(4);
                    }
                    notifyChanged(event);
                }
            }
        } finally {
            cursor.close();
            writeLock.unlock();
        }
    }
}

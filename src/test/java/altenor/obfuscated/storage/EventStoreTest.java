/*
 * Tests EventStore, which keeps ticket events as rows in an events table with a status and tells
 * listeners of additions, changes, removals and ticket status changes. Notices are posted to the
 * main looper, so heard() idles it before reading them. status() queries the shared database
 * helper directly for rows the store's API does not show. The tests cover a send and its server
 * echo, repeated imports, closing a ticket, cancelling and discarding pending rows, list filters,
 * and an import that is rolled back.
 */
package altenor.obfuscated.storage;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import altenor.obfuscated.event.Event;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    private final EventStore store = new EventStore(RuntimeEnvironment.getApplication());
    private final List<String> heard = new ArrayList<String>();
    /**
     * Records each callback as "verb type" text so a test can compare the order of notices as one
     * list.
     */
    private final EventStore.EventListener listener = new EventStore.EventListener() {
        public void onEventsAdded(List<Event> events) {
            for (Event e : events) {
                heard.add("added " + e.getType());
            }
        }

        public void onEventChanged(Event event) {
            heard.add("changed " + event.getType());
        }

        public void onEventRemoved(Event event) {
            heard.add("removed " + event.getType());
        }

        public void onTicketStatusChanged(String ticketId) {
            heard.add("ticket " + ticketId);
        }
    };

    {
        // the database helper is a singleton, so rows outlive a test
        store.clearEvents();
        store.addListener(listener);
    }

    @After
    public void tearDown() {
        store.removeListener(listener);
    }

    /**
     * Every event gets ticket t1 unless more overrides it; more is read as key, value pairs, so an
     * odd length throws ArrayIndexOutOfBoundsException.
     */
    private static JSONObject ev(String type, long timestamp, Object... more) throws Exception {
        JSONObject o = new JSONObject().put("ticket_id", "t1").put("timestamp", timestamp).put("type", type);
        for (int i = 0; i < more.length; i += 2) {
            o.put((String) more[i], more[i + 1]);
        }
        return o;
    }

    private static JSONObject batch(JSONObject... events) throws Exception {
        return new JSONObject().put("events", new JSONArray(asList(events)));
    }

    /** the row's status, -1 when the row is gone */
    private static int status(long id) {
        // Reads the status column straight from the row with this _id, giving -1 when the cursor
        // is empty; the cursor is closed in finally.
        Cursor c = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT status FROM events WHERE _id = ?", new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /** what the listener heard once the main looper has run */
    private List<String> heard() {
        // Idling runs the posted callbacks; the copy is returned and the record cleared so each
        // call sees only notices since the last one.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> r = new ArrayList<String>(heard);
        heard.clear();
        return r;
    }

    @Test
    public void keepsTicketEvents() throws Exception {
        long sent = store.saveEvent(ev("message", 10), 0, new byte[]{1, 2});
        // Empty before idling, so the add notice is posted to the looper rather than delivered
        // inside saveEvent.
        assertTrue(heard.isEmpty());
        assertEquals(asList("added message"), heard());
        // the server's echo updates the pending row
        assertEquals(sent, store.saveEvent(ev("message", 11, "reply_to", sent), 1, null));
        // reply_to holds the pending row's id, so the echo returns that same id, sets status 1 and
        // keeps the stored image bytes.
        assertEquals(1, status(sent));
        assertArrayEquals(new byte[]{1, 2}, store.getLocalImage(sent));

        JSONObject remote = batch(ev("message", 20), ev("change_status", 30, "status", "pending_reply"));
        store.importEvents(remote);
        store.importEvents(remote);
        // The change notice is the echo's; the two imported events are announced once, so
        // importing the same batch again adds nothing.
        assertEquals(asList("changed message", "added message", "added change_status"), heard());
        assertEquals(2, store.getUnsentEvents().size());
        // The ticket's status comes from the change_status event's status field.
        assertEquals("pending_reply", store.getTicketStatus("t1"));

        store.markTicketClosed("t1");
        assertEquals(0, store.getUnsentEvents().size());
        // pollEvent returns the sent row and deletes it, so findEvent then gives null; the ticket
        // notice from closing precedes the removal notice.
        assertEquals("message", store.pollEvent(sent).getType());
        assertNull(store.findEvent(sent));
        assertEquals(asList("ticket t1", "removed message"), heard());
        assertEquals(2, store.getAllEvents().size());
    }

    @Test
    public void cancelsAndDiscardsOnlyPendingEvents() throws Exception {
        long pending = store.saveEvent(ev("message", 1), 0, null);
        long sent = store.saveEvent(ev("message", 2), 1, null);
        long change = store.saveEvent(ev("change_status", 3, "status", "closed"), 0, null);
        long pending2 = store.saveEvent(ev("message", 4), 0, null);
        heard();
        store.cancelPendingEvent(pending);
        store.cancelPendingEvent(sent);
        // Only the status 0 row is cancelled, moving to 4 with one change notice; cancelling the
        // status 1 row does nothing.
        assertEquals(asList("changed message"), heard());
        assertEquals(4, status(pending));

        store.discardStalePending();
        // discardStalePending leaves the sent row at 1, deletes the pending change_status row and
        // moves the pending message to 4, the status cancelling gave.
        assertEquals(asList(1, -1, 4), asList(status(sent), status(change), status(pending2)));
    }

    @Test
    public void echoedAttachmentUpdatesRowNamedByFileStem() throws Exception {
        long att = store.saveEvent(ev("attachment", 1), 0, null);
        // The echo's filename stem is the pending row's id, so that row moves to status 3 and its
        // id comes back; a stem that is no row id, as in photo.jpg, makes a new row.
        assertEquals(att, store.saveEvent(ev("attachment", 2, "filename", att + ".jpg"), 3, null));
        long other = store.saveEvent(ev("attachment", 3, "filename", "photo.jpg"), 1, null);
        assertEquals(asList(3, 1), asList(status(att), status(other)));
        assertEquals(asList("added attachment", "changed attachment", "added attachment"), heard());
    }

    @Test
    public void listsSkipEarlierClosesLocalAndTicketlessEvents() throws Exception {
        store.importEvents(batch(ev("change_status", 1, "status", "closed"), ev("message", 2, "origin", "local"),
                ev("message", 3, "ticket_id", ""), ev("change_status", 4, "status", "closed")));
        List<String> types = new ArrayList<String>();
        for (Event e : store.getAllEvents()) {
            types.add(e.getType());
        }
        assertEquals(asList("message", "message", "change_status"), types);
        assertEquals(2, store.getUnsentEvents().size());
        // The last close sets the ticket to closed; a newly saved message then reads as ongoing,
        // and so does a null ticket id.
        assertEquals("closed", store.getTicketStatus("t1"));

        store.saveEvent(ev("message", 5), 0, null);
        assertEquals(asList("ongoing", "ongoing"), asList(store.getTicketStatus("t1"), store.getTicketStatus(null)));
    }

    @Test
    public void findEventDoesNotReportARemoval() throws Exception {
        long id = store.saveEvent(ev("message", 1), 2, null);
        heard();
        assertEquals("message", store.findEvent(id).getType());
        assertEquals(asList(), heard());
        // findEvent reads the row without removing it or changing its status, unlike pollEvent.
        assertEquals(2, status(id));
    }

    @Test
    public void importRolledBackByABadEventReportsNothing() throws Exception {
        JSONObject noTicket = ev("message", 2);
        noTicket.remove("ticket_id");
        // The second event has no ticket_id, which fails the whole import; the first event is
        // rolled back with it, and no notice is posted.
        store.importEvents(batch(ev("message", 1), noTicket));
        assertEquals(asList(), heard());
        assertEquals(0, store.getAllEvents().size());
    }
}

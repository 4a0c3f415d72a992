/*
 * Tests PeriodicRefresher with a connectivity checker that reports a volatile flag and queues the
 * text of each delivered result. A subclass parses bytes into text, or "no data" for null. The
 * tests cover repeats on a schedule, stopping and then refreshing once, nothing delivered while
 * disconnected, repeats ending when the connection drops, and a failing source that still delivers
 * every round.
 */
package altenor.obfuscated.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PeriodicRefresherTest {

    /**
     * Volatile because it is read by whatever thread runs the refresh while the test thread
     * changes it.
     */
    private volatile boolean connected = true;
    private final BlockingQueue<String> delivered = new LinkedBlockingQueue<String>();

    private static class Text implements ParsedResult {
        final String text;

        Text(String text) {
            this.text = text;
        }
    }

    private final ConnectivityChecker checker = new ConnectivityChecker() {
        public boolean isConnected() {
            return connected;
        }

        public void deliver(ParsedResult result) {
            delivered.add(((Text) result).text);
        }
    };

    private class Refresher extends PeriodicRefresher {
        Refresher(DataSource source) {
            super(checker, "refresher-test", source);
        }

        @Override
        protected ParsedResult parseData(byte[] data) {
            return new Text(data == null ? "no data" : new String(data));
        }
    }

    /**
     * Each test starts with a source that always returns the bytes of "faq"; tearDown stops
     * whichever refresher the field holds at the end.
     */
    private Refresher refresher = new Refresher(() -> "faq".getBytes());

    @After
    public void tearDown() {
        refresher.stop();
    }

    private String next() throws InterruptedException {
        // Null if nothing arrives within two seconds, which fails the assertEquals that follows.
        return delivered.poll(2, TimeUnit.SECONDS);
    }

    /** nothing is delivered for a while; anything already on its way is dropped first */
    private void assertQuiet() throws InterruptedException {
        // 50 ms lets a delivery already in flight land so clear can drop it, then 100 ms must pass
        // with nothing delivered.
        Thread.sleep(50);
        delivered.clear();
        assertNull(delivered.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    public void refreshesUntilStoppedAndResumes() throws Exception {
        // A 10 ms period; two results in a row show the refresh repeats rather than running once.
        refresher.scheduleRefresh(10);
        assertEquals("faq", next());
        assertEquals("faq", next());
        refresher.stop();
        assertQuiet();
        // A single refresh after stop still delivers, so stop ends the schedule but does not
        // disable the refresher.
        refresher.refresh();
        assertEquals("faq", next());
    }

    @Test
    public void startsOnlyWhenConnectedAndEndsWhenConnectionDrops() throws Exception {
        refresher.scheduleRefresh(-1);
        connected = false;
        // With the flag false, scheduling must deliver nothing, which assertQuiet checks.
        refresher.scheduleRefresh(10);
        assertQuiet();
        connected = true;
        refresher.refresh();
        assertEquals("faq", next());
        // Dropping the connection after a refresh must end any further deliveries.
        connected = false;
        assertQuiet();
        connected = true;
        refresher.refresh();
        assertEquals("faq", next());
    }

    @Test
    public void failingSourceDeliversParsedNullAndKeepsGoing() throws Exception {
        // Reassigned before scheduling so tearDown stops this refresher; the first one was never
        // started.
        refresher = new Refresher(() -> {
            throw new java.io.IOException("offline");
        });
        refresher.scheduleRefresh(10);
        // An IOException from the source reaches parseData as null; the second result shows the
        // schedule outlives the failure.
        assertEquals("no data", next());
        assertEquals("no data", next());
    }
}

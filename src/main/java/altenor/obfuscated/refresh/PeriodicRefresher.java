/*
 * Runs a repeating read, parse and deliver cycle on a java.util.Timer. scheduleRefresh stores the
 * interval and, if the interval is positive and the checker reports a connection, creates the
 * timer on first use and queues one task. Each task reads the source, passes the bytes to the
 * subclass's parseData, hands the result to the checker's deliver, and queues the next task after
 * the same interval. The cycle ends once the interval is zero or the connection is gone. stop
 * cancels the timer.
 */
package altenor.obfuscated.refresh;

import java.util.Timer;
import java.util.TimerTask;

abstract class PeriodicRefresher {

    private final ConnectivityChecker checker;
    private final String threadName;
    private DataSource source;
    private Timer timer;
    /**
     * True while a task is queued, so a second scheduleRefresh call does not start a second chain
     * of tasks.
     */
    private boolean scheduled;
    private long interval;

    public PeriodicRefresher(final ConnectivityChecker checker, final String threadName, final DataSource source) {

        this.checker = checker;
        this.threadName = threadName;
        this.source = source;
    }

    private void runRefresh() {

        synchronized (this) {
            // A zero interval means stopped. Clearing scheduled lets a later scheduleRefresh start
            // a fresh chain.
            if (interval == 0 || checker.isConnected() == false) {
                scheduled = false;
                return;
            }

            final ParsedResult result = fetch();
            checker.deliver(result);

            // Each run queues only the next one, so runs never overlap and the period counts from
            // the end of the previous run.
            timer.schedule(new RefreshTask(), interval);
        }

    }

    private ParsedResult fetch() {

        byte[] bytes = readSource();
        return parseData(bytes);
    }

    private byte[] readSource() {

        if (source == null) {
            return null;
        }

        try {
            return source.read();
        } catch (Throwable t) {}
        return null;
    }

    /**
     * data is null when there is no source or its read failed.
     */
    protected abstract ParsedResult parseData(byte[] data);

    public void refresh() {

        scheduleRefresh(getInterval());
    }

    public void scheduleRefresh(final long interval) {

        long delay = interval;
        // A negative interval is clamped, so -5 behaves like 0 and stops the cycle.
        if (delay < 0) {
            delay = 0;
        }

        synchronized (this) {
            this.interval = delay;
        }

        // The zero is stored before returning, so a running chain ends at its next run.
        if (delay == 0) {
            return;
        }

        if (checker.isConnected() == false) {
            return;
        }

        synchronized (this) {
            if (timer == null) {
                timer = new Timer(threadName);
            }

            if (scheduled == false) {
                scheduled = true;
                timer.schedule(new RefreshTask(), delay);
            }
        }

    }

    public void stop() {

        synchronized (this) {
            if (timer == null) {
                return;
            }

            scheduled = false;
            // A cancelled Timer cannot take new tasks; the next scheduleRefresh makes a new one.
            timer.cancel();
            timer = null;
        }
    }

    public long getInterval() {
        synchronized (this) {
            return interval;
        }
    }

    private final class RefreshTask extends TimerTask {

        @Override
        public void run() {

            runRefresh();
        }
    }
}

package com.galnotra.sdk;

import android.os.SystemClock;
import android.view.KeyEvent;

import java.util.LinkedList;

/**
 * Records the key-up events the game reports (LilithSDK.reportKeyUpEvent) and spots the
 * diagnostic key sequence: volume up, up, down, down, up, down, all within 5 seconds. The caller
 * then starts the network check.
 */
public class EventRecorder {

    /**
     * Event type of a key-up.
     */
    public static final int TYPE_KEY_UP = 1;

    /**
     * Expected keys, oldest first. They are compared with the record by position.
     */
    private static final int[] DIAGNOSE_SEQUENCE = {
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN
    };
    private static final long DIAGNOSE_WINDOW_MILLIS = 5000;

    /**
     * The last key-ups, oldest first: {keyCode, time}.
     */
    private final LinkedList<long[]> keys = new LinkedList<long[]>();

    public void onCreate() {
    }

    public void onDestroy() {
        synchronized (keys) {
            keys.clear();
        }
    }

    /**
     * @return true when this key-up completes the diagnostic sequence; the record then starts
     * over
     */
    public boolean onEvent(int type, KeyEvent event, int keyCode) {
        if (type != TYPE_KEY_UP) {
            return false;
        }
        // Without an event, the current uptime is used. getEventTime uses the same uptime clock,
        // so the two can be compared.
        long time = event != null ? event.getEventTime() : SystemClock.uptimeMillis();
        synchronized (keys) {
            keys.add(new long[]{keyCode, time});
            // Only the last six key-ups are kept. The record stays bounded and always ends at the
            // newest key.
            if (keys.size() > DIAGNOSE_SEQUENCE.length) {
                keys.removeFirst();
            }
            if (keys.size() < DIAGNOSE_SEQUENCE.length) {
                return false;
            }
            for (int i = 0; i < DIAGNOSE_SEQUENCE.length; i++) {
                if (keys.get(i)[0] != DIAGNOSE_SEQUENCE[i]) {
                    return false;
                }
            }
            // First to last press may span at most 5000 ms. For example, a first press at 1000 and
            // a last at 6001 fails.
            if (time - keys.getFirst()[1] > DIAGNOSE_WINDOW_MILLIS) {
                return false;
            }
            // Cleared, so the next match needs six fresh presses.
            keys.clear();
            return true;
        }
    }
}

/*
 * Tests two SDK runtime parts without starting the SDK. ListenerDispatcher hands event arrays to
 * registered listeners. EventRecorder reports when key-up events complete a fixed volume-key
 * sequence within a time window.
 */
package com.galnotra.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SdkRuntimePartsTest {

    @Test
    public void dispatcherDeliversOnTheListenersHandlerAndNotToRemovedOnes() throws Exception {
        HandlerThread thread = new HandlerThread("listener");
        thread.start();
        final List<Thread> deliveredOn = new CopyOnWriteArrayList<Thread>();
        final List<Object[]> received = new CopyOnWriteArrayList<Object[]>();
        EventListener kept = new EventListener() {
            @Override
            public void onEvent(Object[] msg) {
                deliveredOn.add(Thread.currentThread());
                received.add(msg);
            }
        };
        final List<Object[]> removedGot = new ArrayList<Object[]>();
        EventListener removed = new EventListener() {
            @Override
            public void onEvent(Object[] msg) {
                removedGot.add(msg);
            }
        };
        ListenerDispatcher dispatcher = new ListenerDispatcher();
        Handler handler = new Handler(thread.getLooper());
        // Registered with a Handler, so its delivery should run on the listener thread; the other
        // listener is unregistered before any dispatch.
        dispatcher.register(kept, handler);
        dispatcher.register(removed);
        dispatcher.unregister(removed);

        dispatcher.dispatch(new Object[]{101, "old", "new"});
        // Idling the listener thread's looper runs the delivery posted to it, and idling the main
        // looper runs anything queued there, so the counts below are final.
        shadowOf(thread.getLooper()).idle();
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        assertEquals(101, received.get(0)[0]);
        assertSame(thread, deliveredOn.get(0));
        assertTrue(removedGot.isEmpty());
        thread.quit();
    }

    @Test
    public void recorderSpotsTheDiagnosticSequenceWithinFiveSeconds() {
        EventRecorder recorder = new EventRecorder();
        int[] sequence = {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN};
        // a stray key first, then the sequence: only its last key completes it
        assertFalse(recorder.onEvent(1, keyUp(KeyEvent.KEYCODE_BACK, 0), KeyEvent.KEYCODE_BACK));
        for (int i = 0; i < sequence.length; i++) {
            // Key times are 100, 600, ..., 2600 ms, a span of 2500 ms, so only the sixth key (i =
            // 5) completes the sequence; the back key at time 0 does not prevent it.
            boolean done = recorder.onEvent(1, keyUp(sequence[i], 100 + i * 500), sequence[i]);
            assertEquals(i == sequence.length - 1, done);
        }
        // the same keys spread over more than 5 seconds do not count
        for (int i = 0; i < sequence.length; i++) {
            // Times 10000 to 17500 ms in 1500 ms steps span 7500 ms, beyond the 5-second window,
            // so no key completes it.
            assertFalse(recorder.onEvent(1, keyUp(sequence[i], 10000 + i * 1500), sequence[i]));
        }
        // only key-ups (type 1) are recorded
        assertFalse(recorder.onEvent(0, keyUp(KeyEvent.KEYCODE_VOLUME_DOWN, 20000), KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    private static KeyEvent keyUp(int keyCode, long time) {
        // The given time is both the down time and the event time, so the recorder sees the
        // spacing chosen above.
        return new KeyEvent(time, time, KeyEvent.ACTION_UP, keyCode, 0);
    }
}

package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers SDK-process messages to the registered listeners, each on its own thread: the main
 * thread (the default), the dispatching thread, or a given Handler's thread.
 */
public class ListenerDispatcher {

    /**
     * Delivered on the main thread.
     */
    public static final int HANDLER_MAIN = 0;
    /**
     * Delivered on the thread that dispatches.
     */
    public static final int HANDLER_CURRENT = 1;

    private final CopyOnWriteArrayList<Registration> registrations = new CopyOnWriteArrayList<Registration>();

    public void register(EventListener listener) {
        register(listener, HANDLER_MAIN);
    }

    public void register(EventListener listener, int dispatchHandlerType) {
        // Any value other than HANDLER_CURRENT, including unknown ones, means the main thread.
        // Each registration gets its own Handler.
        register(listener, dispatchHandlerType == HANDLER_CURRENT ? null : new Handler(Looper.getMainLooper()));
    }

    /**
     * A listener registered again keeps only its latest handler. A null handler means the
     * dispatching thread.
     */
    public void register(EventListener listener, Handler handler) {
        // Removing first keeps at most one registration per listener, so a dispatch reaches it
        // once.
        unregister(listener);
        registrations.add(new Registration(listener, handler));
    }

    public void unregister(EventListener listener) {
        Iterator<Registration> it = registrations.iterator();
        while (it.hasNext()) {
            Registration registration = it.next();
            // Listeners are compared by identity, so only the same instance is removed.
            if (registration.listener == listener) {
                // Iterators of this list work on a snapshot and cannot remove, so removal goes
                // through the list itself.
                registrations.remove(registration);
            }
        }
    }

    public void clear() {
        registrations.clear();
    }

    public void dispatch(final Object[] msg) {
        // This loop walks a snapshot, so registrations changed during dispatch, even from onEvent,
        // do not affect this round. An exception from a direct onEvent stops delivery to the rest.
        for (final Registration registration : registrations) {
            if (registration.handler == null) {
                registration.listener.onEvent(msg);
            } else {
                // Registration has no equals, so registering a listener again also drops messages
                // already posted under its old registration.
                registration.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when unregistered after the post.
                        if (registrations.contains(registration)) {
                            registration.listener.onEvent(msg);
                        }
                    }
                });
            }
        }
    }

    private static final class Registration {
        final EventListener listener;
        final Handler handler;

        Registration(EventListener listener, Handler handler) {
            this.listener = listener;
            this.handler = handler;
        }
    }
}

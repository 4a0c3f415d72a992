package com.galnotra.sdk;

import android.os.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Observers in the order they were added, each with an optional Handler. notifyObservers hands
 * the event to every observer: on its Handler when one was given, otherwise on the calling thread.
 */
public class ObserverList<T extends ObserverList.Observer> {

    public interface Observer {
        void onNotify(Object data);
    }

    /**
     * Observer to its Handler; the Handler is null when none was given.
     */
    private final Map<T, Handler> observers = new LinkedHashMap<>();

    public void add(T observer) {
        add(observer, null);
    }

    public synchronized void add(T observer, Handler handler) {
        // A null observer is ignored.
        if (observer != null) {
            observers.put(observer, handler);
        }
    }

    public synchronized void remove(T observer) {
        observers.remove(observer);
    }

    public void notifyObservers(final Object data) {
        Map<T, Handler> current;
        synchronized (this) {
            // A copy, so an observer may add or remove observers from its callback.
            current = new LinkedHashMap<>(observers);
        }
        for (Map.Entry<T, Handler> entry : current.entrySet()) {
            final T observer = entry.getKey();
            Handler handler = entry.getValue();
            if (handler != null) {
                // A posted observer runs later, so it may be called after being removed. The order
                // across different Handlers is not kept.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        observer.onNotify(data);
                    }
                });
            } else {
                observer.onNotify(data);
            }
        }
    }
}

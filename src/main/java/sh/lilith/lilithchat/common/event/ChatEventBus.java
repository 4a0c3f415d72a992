/*
 * A process-wide singleton that hands each posted event type and payload to every registered
 * listener on the main thread, whichever thread posts it.
 */
package sh.lilith.lilithchat.common.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted chat event to the registered native listeners, on the main thread.
 */
public class ChatEventBus {

    public interface ChatEventListener {
        void onChatEvent(ChatEvent.ChatEventType type, Object data);
    }

    private static final ChatEventBus instance = new ChatEventBus();

    /**
     * Copy-on-write lets listeners register or unregister, even from inside onChatEvent, without
     * disturbing a delivery loop over a snapshot.
     */
    private final List<ChatEventListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ChatEventBus getInstance() {
        return instance;
    }

    public void register(ChatEventListener listener) {
        listeners.add(listener);
    }

    public void unregister(ChatEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Delivery is always deferred through the main handler, even when posting from the main
     * thread. A listener registered between post and delivery still receives the event.
     */
    public void post(final ChatEvent.ChatEventType type, final Object data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatEventListener listener : listeners) {
                    listener.onChatEvent(type, data);
                }
            }
        });
    }
}

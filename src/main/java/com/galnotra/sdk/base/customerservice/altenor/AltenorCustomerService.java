package com.galnotra.sdk.base.customerservice.altenor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.common.util.DeviceUtils;
import com.galnotra.sdk.common.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import altenor.obfuscated.config.Config;
import altenor.obfuscated.event.Event;
import altenor.obfuscated.refresh.ConnectivityChecker;
import altenor.obfuscated.refresh.ParsedResult;
import altenor.obfuscated.refresh.TicketRefresher;
import altenor.obfuscated.storage.ArticleStore;
import altenor.obfuscated.storage.EventStore;
import altenor.obfuscated.util.PathResolver;

/**
 * Customer service on the altenor stores, loaded by LilithSDK by class name in the main process.
 * The FAQ is the server's catalog kept in ArticleStore (its articles as files under
 * files/altenor, where PathResolver finds them); the conversation is the player's ticket kept in
 * EventStore: the player's messages are stored pending (status 0) and sent, the server's echo
 * marks them sent (status 1), and a TicketRefresher imports the ticket's events from the server.
 * Imported events the player has not seen yet (status 2) are the unread count; showing the
 * conversation marks them seen.
 */
public class AltenorCustomerService extends CustomerServiceProxy implements ConnectivityChecker, EventStore.EventListener {

    private static final String TAG = "AltenorCustomerService";

    /**
     * How often the ticket is read from the server, in ms.
     */
    static final long REFRESH_INTERVAL = 2000;

    private Context context;
    private File articleDir;
    private ArticleStore articleStore;
    private EventStore eventStore;
    private TicketRefresher refresher;
    private final SupportClient client = new SupportClient();
    /**
     * This one thread runs catalog fetches and sends in turn. sendPending called from deliver runs
     * outside it, and SupportClient.LOCK keeps those runs apart.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts the catalog callbacks to the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CustomerServiceInterface.CustomerServiceListener listener;

    /**
     * saveExtraInfo's values, and the extras of the last showFAQs/showConversation; both go with
     * the player's messages.
     */
    private final JSONObject extraInfo = new JSONObject();
    private JSONObject screenExtras = new JSONObject();

    /**
     * deliver writes this while send and the conversation screen read it from other threads. It
     * stays the empty string until the first ticket is delivered.
     */
    private volatile String ticketId = "";
    private int unread;
    private boolean conversationShown;

    private final Runnable pendingSender = new Runnable() {
        @Override
        public void run() {
            sendPending();
        }
    };

    /**
     * Back on the network: the ticket is read again and what is pending is sent.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast also comes when the network goes, so only a connected network triggers
            // the refresh and the send.
            if (isConnected()) {
                refresher.refresh();
                executor.execute(pendingSender);
            }
        }
    };

    public AltenorCustomerService() {
    }

    /**
     * The plug-in LilithSDK loaded.
     */
    static AltenorCustomerService get() {
        return (AltenorCustomerService) LilithSDK.getInstance().mCustomerServiceProxy;
    }

    @Override
    public void init(Context context) {
        // The application context is kept, so the stores, the receiver and the started screens
        // hold no caller activity.
        this.context = context.getApplicationContext();
        articleDir = new File(this.context.getFilesDir(), "altenor");
        // The base directory is set before the stores are built, so article paths resolve under
        // files/altenor.
        PathResolver.setBaseDir(articleDir);
        articleStore = new ArticleStore(this.context);
        eventStore = new EventStore(this.context);
        eventStore.addListener(this);
        // The count starts from what is stored, so the first update notifies only on a real
        // change.
        unread = eventStore.getUnsentEvents().size();
        refresher = new TicketRefresher(this, client);
        // The receiver is unregistered in release.
        this.context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The first read comes 2000 ms from now.
        refresher.scheduleRefresh(REFRESH_INTERVAL);
    }

    @Override
    public void setLocale(Locale locale) {
        Config.getInstance().locale = locale;
    }

    @Override
    public void setCustomerServiceListener(CustomerServiceInterface.CustomerServiceListener cb) {
        listener = cb;
    }

    @Override
    public void showFAQs(Activity activity, Bundle extras) {
        show(activity, FaqActivity.class, extras);
    }

    @Override
    public int getUnreadMsgCount() {
        return eventStore.getUnsentEvents().size();
    }

    @Override
    public void showConversation(Activity activity, Bundle extras) {
        show(activity, ConversationActivity.class, extras);
    }

    /**
     * The stores hold no rating and RateActionListener has no callback: nothing to show.
     */
    @Override
    public void showRate(Activity activity, String interruptReason, CustomerServiceInterface.RateActionListener interruptListener) {
    }

    @Override
    public void saveExtraInfo(Bundle bundle) {
        // The extraInfo lock also guards screenExtras, since extraInfoJson reads both together.
        synchronized (extraInfo) {
            putAll(extraInfo, bundle);
        }
    }

    @Override
    public void release() {
        refresher.stop();
        eventStore.removeListener(this);
        context.unregisterReceiver(connectivityReceiver);
        executor.shutdown();
    }

    private void show(Activity activity, Class<? extends Activity> screen, Bundle extras) {
        synchronized (extraInfo) {
            // This replaces rather than merges, so only the last shown screen's extras go with
            // messages.
            screenExtras = putAll(new JSONObject(), extras);
        }
        if (activity != null) {
            activity.startActivity(new Intent(activity, screen));
        } else {
            // Starting from the application context needs a new task.
            context.startActivity(new Intent(context, screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static JSONObject putAll(JSONObject json, Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    // A value wrap cannot convert becomes null, and put with null drops the key.
                    json.put(key, JSONObject.wrap(bundle.get(key)));
                } catch (JSONException e) {
                    // An entry put rejects (for example NaN) is skipped alone.
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    private String extraInfoJson() {
        synchronized (extraInfo) {
            try {
                // This copies the saved info, and screen extras win on equal keys. For example,
                // saved {"level":3} with screen {"level":5} sends 5.
                JSONObject merged = new JSONObject(extraInfo.toString());
                for (Iterator<String> keys = screenExtras.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, screenExtras.get(key));
                }
                return merged.toString();
            } catch (JSONException e) {
                // If merging fails, the saved info alone is sent.
                return extraInfo.toString();
            }
        }
    }

    String getTicketId() {
        return ticketId;
    }

    /**
     * Fetches the server's FAQ catalog, writes each article's content to its path and stores the
     * catalog; then runs onStored on the main thread. A failed fetch leaves the stored FAQ as it
     * was.
     */
    void fetchCatalog(final Runnable onStored) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null catalog is a failed call, and onStored then never runs.
                JSONObject catalog = client.fetchCatalog();
                try {
                    if (catalog != null && saveCatalog(catalog)) {
                        handler.post(onStored);
                    }
                } catch (JSONException | IOException e) {
                    LogUtils.w(TAG, "catalog not stored", e);
                }
            }
        });
    }

    private boolean saveCatalog(JSONObject catalog) throws JSONException, IOException {
        JSONArray categories = catalog.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONArray articles = categories.getJSONObject(i).getJSONArray("articles");
            for (int j = 0; j < articles.length(); j++) {
                JSONObject article = articles.getJSONObject(j);
                File file = new File(articleDir, article.getString("path"));
                // Every article file is written before the catalog is stored. An exception part
                // way keeps the old catalog, though some of its files may already be overwritten.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(article.getString("content").getBytes(StandardCharsets.UTF_8));
                } finally {
                    out.close();
                }
            }
        }
        // onStored runs only when this returns true.
        return articleStore.saveCatalog(catalog);
    }

    /**
     * Stores the player's message (or image) pending and sends it.
     */
    void send(String body, byte[] image) {
        try {
            // The event is stored pending (status 0) under the current ticket; it is an attachment
            // when an image is given.
            JSONObject event = new JSONObject().put("ticket_id", ticketId).put("timestamp", System.currentTimeMillis())
                    .put("type", image == null ? "message" : "attachment").put("author", "player").putOpt("body", body);
            eventStore.saveEvent(event, 0, image);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The send is queued even when storing failed, so older pending events still go.
        executor.execute(pendingSender);
    }

    /**
     * Sends the pending events, oldest first, while the server takes them; each echo marks its
     * event sent. Nothing is sent offline or with nobody logged in: the events stay pending.
     */
    private void sendPending() {
        Map<String, String> player = SupportClient.player();
        // Returning leaves events at status 0 until the next connectivity change, send or
        // delivery.
        if (player == null || !isConnected()) {
            return;
        }
        synchronized (SupportClient.LOCK) {
            // The extra info is read once for the whole batch.
            String extra = extraInfoJson();
            for (Event event : eventStore.getAllEvents()) {
                if (event.getStatus() != 0 || event.getOrigin() == Event.Origin.LOCAL) {
                    continue;
                }
                JSONObject echo = client.send(player, event, eventStore.getLocalImage(event.getId()), extra);
                if (echo == null) {
                    // The first failed send ends the batch, so later events never overtake it.
                    return;
                }
                // Storing the echo with status 1 marks the local event sent, since the echo names
                // it by reply_to or filename.
                eventStore.saveEvent(echo, 1, null);
            }
        }
    }

    void setConversationShown(boolean shown) {
        // ConversationActivity calls this on resume and on pause.
        conversationShown = shown;
        updateUnread();
    }

    /**
     * Main thread. While the conversation is shown its events are seen; a changed count goes to
     * the listener.
     */
    private void updateUnread() {
        List<Event> unsent = eventStore.getUnsentEvents();
        if (conversationShown && !unsent.isEmpty()) {
            // While the conversation is shown, pending unread events go through markTicketClosed
            // and the count is read again afterwards.
            eventStore.markTicketClosed(ticketId);
            unsent = eventStore.getUnsentEvents();
        }
        int count = unsent.size();
        // The listener hears only changes, for example 2 to 3, not every store update.
        if (count != unread) {
            unread = count;
            if (listener != null) {
                listener.onReceiveNotification(count);
            }
        }
    }

    @Override
    public boolean isConnected() {
        NetworkInfo info = DeviceUtils.getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * The ticket the refresher read: stored events of another ticket (another player's) are
     * removed, the new events imported, and what is pending sent.
     */
    @Override
    public void deliver(ParsedResult result) {
        if (!(result instanceof TicketRefresher.Ticket)) {
            return;
        }
        JSONObject ticket = ((TicketRefresher.Ticket) result).json;
        // optString gives "" when the ticket has no id.
        String id = ticket.optString("ticket_id");
        for (Event event : eventStore.getAllEvents()) {
            // Valid events of another ticket are polled out before the import, so a new player
            // never sees the old ticket's events.
            if (event.isValid() && !id.equals(event.getTicketId())) {
                eventStore.pollEvent(event.getId());
            }
        }
        // The id is set before the import, so events saved from now on carry it.
        ticketId = id;
        eventStore.importEvents(ticket);
        // This runs on the thread that called deliver; SupportClient.LOCK keeps it apart from the
        // executor's sends.
        sendPending();
    }

    @Override
    public void onEventsAdded(List<Event> events) {
        // Every store change recounts; the listener is called only when the count differs.
        updateUnread();
    }

    @Override
    public void onEventChanged(Event event) {
        updateUnread();
    }

    @Override
    public void onEventRemoved(Event event) {
        updateUnread();
    }

    @Override
    public void onTicketStatusChanged(String ticketId) {
        updateUnread();
    }
}

/*
 * Probes each default host in parallel on background tasks through a native connection test and
 * keeps the host with the lowest measured time as the fastest. getEnvUrl builds the env endpoint
 * from that host, or from the first default host until some probe has succeeded. One lock guards
 * the fastest pair and the bounded log list, which are shared by the probe tasks and by callers.
 * checkImageServer probes a single image host on its own and records the outcome as
 * primaryCdnAvailable on SDKSettings.
 */
package sh.lilith.lilithchat.jni;

import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import sh.lilith.lilithchat.im.storage.Triple;
import sh.lilith.lilithchat.lib.async.AsyncExecutor;
import sh.lilith.lilithchat.lib.log.Logger;
import sh.lilith.lilithchat.lib.network.NetworkUtils;
import sh.lilith.lilithchat.sdk.SDKConfigLoader;
import sh.lilith.lilithchat.sdk.SDKSettings;

public class NetworkCheckManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    static public final NetworkCheckManager instance = new NetworkCheckManager();

    private NetworkCheckManager() {
    }

    static public NetworkCheckManager getInstance() {
        return instance;
    }

    /**
     * Guards fastest and logs, which are written from the executor's tasks and read from callers.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Host name paired with its connect time; stays null until a probe returns something other
     * than -1.
     */
    private Pair<String, Long> fastest;
    private List<Triple<String, Long, Boolean>> hostResults = new ArrayList<>();
    private List<Triple<SDKConfigLoader.IMConfigModel, Long, Boolean>> configResults = new ArrayList<>();
    private List<String> logs = new ArrayList<>();

    /**
     * Returns at once when no network is available; otherwise it queues one task per host and
     * returns before any probe finishes, so getEnvUrl may still use the fallback right after this
     * call.
     */
    public void checkHosts() {
        if (!NetworkUtils.isNetworkAvailable()) {
            return;
        }

        for (final String host : SDKSettings.DEFAULT_HOSTS) {
            AsyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Uri uri = Uri.parse("https://" + host);
                    // The host is parsed with an https prefix only to split out the port. An
                    // explicit port such as "host:8443" yields "8443"; without one, the scheme
                    // name "https" is passed in the port argument.
                    long result = NetworkCheckManager.testConnection(uri.getHost(), uri.getPort() != -1 ? String.valueOf(uri.getPort()) : uri.getScheme());
                    String log = String.format(Locale.getDefault(), "checkIMConfig host = %s, time = %d", host, result);
                    Logger.info(log);
                    NetworkCheckManager.this.addLog(log);
                    // A result of -1 marks a failed probe, which never becomes the fastest host.
                    if (result != -1) {
                        updateFastest(new Pair<>(host, result));
                    }
                }
            });
        }
    }

    public String getEnvUrl() {
        lock.lock();
        try {
            // Falls back to the first default host while no probe has succeeded.
            return "https://" + (this.fastest != null ? this.fastest.first : SDKSettings.DEFAULT_HOSTS.get(0)) + "/api/im/env";
        } finally {
            lock.unlock();
        }
    }

    public void addLog(String log) {
        lock.lock();
        try {
            // The oldest entry is dropped only once the size passes 200, so the list settles at
            // 201 entries.
            if (logs.size() > 200) {
                logs.remove(0);
            }
            logs.add(log);
        } finally {
            lock.unlock();
        }
    }

    public void updateFastest(Pair<String, Long> fastest) {
        if (fastest == null) {
            return;
        }
        lock.lock();
        try {
            // Only a strictly lower time replaces the current pair, so on a tie the host that
            // reported first is kept.
            if (this.fastest == null || fastest.second < this.fastest.second) {
                this.fastest = fastest;
            }
        } finally {
            lock.unlock();
        }
    }

    public void checkImageServer() {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String host = "images.example", port = String.valueOf(80);
                // Waits up to 3000 ms; any result of zero or below marks the primary CDN as
                // unavailable.
                long ret = testConnectionNoLoop(host, port, 3000);
                SDKSettings settings = SDKSettings.getInstance();
                if (ret > 0) {
                    settings.primaryCdnAvailable = true;
                } else {
                    settings.primaryCdnAvailable = false;
                }
            }
        });
    }

    public static native long testConnection(String host, String port);

    public static native long testConnectionNoLoop(String host, String port, int timeout);

    public static native long testImServerAccessible(String host, String port, int timeout_ms);

}

/*
 * Holds process-wide chat SDK settings in a lazily created singleton: hosts, locale, client
 * version, server metadata, feature flags and a set of user ids. The protocol version is the one
 * persisted value; the constructor reads it from SharedPreferences named after the class, and
 * setProtoVersion writes it back and, when it changes, posts a MESSAGE_PROTO_CHANGED event on
 * ChatEventBus after a delay. Static helpers derive the SDK version string, which feeds the user
 * agent, and a numeric code from the client version.
 */
package sh.lilith.lilithchat.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import sh.lilith.lilithchat.common.event.ChatEventBus;
import sh.lilith.lilithchat.common.event.ChatEvent;
import sh.lilith.lilithchat.jni.LilithChatInternal;
import sh.lilith.lilithchat.lib.async.AsyncExecutor;

public class SDKSettings {

    /**
     * Built once in the static block and exposed as the list itself, so every caller shares the
     * same instance.
     */
    public static final List<String> DEFAULT_HOSTS;


    static {
        List<String> hosts = new ArrayList<>();
        hosts.add("imenv.chat-service.example");
        hosts.add("imenv-bak.chat-service.example");
        DEFAULT_HOSTS = hosts;
    }

    private String host;
    private String imHost;
    private int imPort;
    private String locale;
    private String userAgent;
    public boolean showTranslation = true;
    public boolean showSendGiftEntrance = false;
    public boolean showPrivateChatSendGiftEntrance = false;
    public boolean showCustomChatSendGiftEntrance = false;
    public boolean showGiftCollect = false;
    public boolean collectSendMessage = false;
    public boolean forceUpdate = false;
    public int giftShareType = 0;
    public boolean showPrivateChatGiftCollect = false;
    public boolean showCustomChatGiftCollect = false;
    /**
     * Volatile so a write on one thread is seen by reads on others without locking.
     */
    public volatile boolean primaryCdnAvailable = true;

    private String clientVersion;
    private String serverName;
    private String md5;
    private int protoVersion;

    public JSONArray sendGiftEntranceChannelList;
    public JSONArray showGiftCollectChannelList;

    /**
     * updateUserIds creates this set on its first add and changes it under the instance lock.
     */
    public HashSet<Long> userIds;


    private static SDKSettings instance;

    /**
     * Reads the stored protocol version, or 0 when none was saved yet; the contains check and the
     * getInt default both give 0 in that case.
     */
    private SDKSettings() {
        userAgent = String.format(Locale.getDefault(), "LilithChat_%s", getSdkVersion());

        SharedPreferences preferences = LilithChatInternal.getContext()
                .getSharedPreferences(SDKSettings.class.getName(), Context.MODE_PRIVATE);

        if (preferences.contains("llc_proto_version")) {
            protoVersion = preferences.getInt("llc_proto_version", 0);
        } else {
            protoVersion = 0;
        }
    }

    /**
     * Double-checked creation under the class lock so concurrent first calls build one instance.
     */
    public static SDKSettings getInstance() {
        if (instance == null) {
            synchronized (SDKSettings.class) {
                if (instance == null) {
                    instance = new SDKSettings();
                }
            }
        }
        return instance;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getImHost() {
        return imHost;
    }

    public void setImHost(String imHost) {
        this.imHost = imHost;
    }

    public int getImPort() {
        return imPort;
    }

    public void setImPort(int imPort) {
        this.imPort = imPort;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * The change check uses the old value, so storing the same version again writes preferences
     * but posts no event. A change posts MESSAGE_PROTO_CHANGED with the new version after 3000 ms;
     * apply writes the preference asynchronously.
     */
    public void setProtoVersion(final int version) {
        boolean notify = protoVersion != version;
        protoVersion = version;
        SharedPreferences preferences = LilithChatInternal.getContext()
                .getSharedPreferences(SDKSettings.class.getName(), Context.MODE_PRIVATE);
        preferences.edit().putInt("llc_proto_version", version).apply();
        if (notify) {
            AsyncExecutor.runDelayed(3000L, new Runnable() {
                @Override
                public void run() {
                    ChatEventBus.getInstance()
                            .post(ChatEvent.ChatEventType.MESSAGE_PROTO_CHANGED, version);
                }
            });
        }
    }

    public int getProtoVersion() {
        return protoVersion;
    }

    /**
     * Joins three fixed numbers with dots; the constructor prefixes this with LilithChat_ to build
     * the user agent.
     */
    public static String getSdkVersion() {
        return String.format(Locale.getDefault(), "%d.%d.%d", 5, 2, 15);
    }

    /**
     * Packs the dotted clientVersion into one int with three decimal digits per lower part, e.g.
     * "1.2.3" becomes 1002003 and "4.7" becomes 4007000. Null, empty or more than three parts give
     * 0, and a non-numeric part throws NumberFormatException.
     */
    public static int getVersionCode() {
        int versionCode = 0;
        String version = getInstance().clientVersion;
        if (version != null && version.length() != 0) {
            String[] items = version.split("\\.");
            if (items.length == 1) {
                versionCode = Integer.valueOf(items[0]) * 1000000;
            } else if (items.length == 2) {
                versionCode = Integer.valueOf(items[0]) * 1000000 + Integer.valueOf(items[1]) * 1000;
            } else if (items.length == 3) {
                versionCode = Integer.valueOf(items[0]) * 1000000 + Integer.valueOf(items[1]) * 1000 + Integer.valueOf(items[2]);
            }
        }
        return versionCode;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    /**
     * Adds the ids, or removes them when delete is true, under the instance lock. Returns false
     * only for a null or empty argument; otherwise true, even if removing from a null set changed
     * nothing.
     */
    public boolean updateUserIds(final HashSet<Long> userIds, boolean delete) {
        if (userIds == null || userIds.size() == 0) {
            return false;
        }
        synchronized (this) {
            if (delete) {
                if (this.userIds != null) {
                    this.userIds.removeAll(userIds);
                }
            } else {
                if (this.userIds == null) {
                    this.userIds = new HashSet<>();
                }
                this.userIds.addAll(userIds);
            }
        }
        return true;
    }
}

package com.galnotra.sdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * SDK-wide constants: broadcast actions, the server address and preference names.
 * <p>
 * One action per purpose. Every broadcast that carries an SDK event (types 2..34) to the main
 * process observers uses the event action, so all senders reach the one SdkEventReceiver.
 */
public final class SdkConstants {

    /**
     * Each suffix is appended to the app's package name. For example, a package "com.example.game"
     * gives "com.example.game.lilith.sdk.event", so each app's actions differ.
     */
    private static final String EVENT_ACTION = ".lilith.sdk.event";
    private static final String VERIFY_ACTION = ".lilith.sdk.verify";
    private static final String LOG_ACTION = ".lilith.sdk.log";
    private static final String EXTENDED_ACTION = ".lilith.sdk.extended";
    private static final String NOTIFY_ACTION = ".lilith.sdk.notify";

    private SdkConstants() {
    }

    /**
     * context must be non-null. Only its package name is used.
     */
    private static String action(Context context, String suffix) {
        return context.getPackageName() + suffix;
    }

    /**
     * Values from assets/lilith_sdk_override_configs.json, applied in SdkRuntime when
     * overrideEnabled is set (LilithSDK.setShouldUseOverridedConfig).
     */
    public static final class overrideConfig {
        /**
         * Static, so there is one value for the whole process.
         */
        public static boolean overrideEnabled;
        public static String independentNewLogHost;
        /**
         * "host" or "host:port"; replaces the default SDK server.
         */
        public static String host;
        public static String biHost;
    }

    public static final class Actions {
        /**
         * SDK events to observers.
         */
        public static String getBroadcastAction(Context context) {
            return action(context, EVENT_ACTION);
        }

        public static String getExtendedBroadcastAction(Context context) {
            return action(context, EXTENDED_ACTION);
        }

        public static String getVerifyAction(Context context) {
            return action(context, VERIFY_ACTION);
        }
    }

    public static final class broadcastActions {
        public static String getLogAction(Context context) {
            return action(context, LOG_ACTION);
        }

        /**
         * The QR-code result (type 25) is an SDK event.
         */
        public static String getQrCodeAction(Context context) {
            // This is the same action as getBroadcastAction. The receiver tells the QR result
            // apart by event type 25, not by action.
            return action(context, EVENT_ACTION);
        }
    }

    public static final class Broadcast {
        public static String getAction(Context context) {
            // Broadcast.getAction, getResultAction, BroadcastAction.getAction and
            // Actions.getBroadcastAction all return the event action. If one is changed alone, its
            // senders no longer reach SdkEventReceiver.
            return action(context, EVENT_ACTION);
        }

        public static String getResultAction(Context context) {
            return action(context, EVENT_ACTION);
        }

        public static String getNotifyAction(Context context) {
            // The notify broadcast has its own action and is not an SDK event.
            return action(context, NOTIFY_ACTION);
        }
    }

    public static final class BroadcastAction {
        public static String getAction(Context context) {
            return action(context, EVENT_ACTION);
        }
    }

    /**
     * The SDK server: ServerConfig's primary host and port, unless overrideConfig.host is set.
     */
    public static final class Server {
        public static List<String> getHosts() {
            // Always exactly one host. There is no fallback entry.
            return Collections.singletonList(getHost());
        }

        public static String getHost() {
            String override = overrideConfig.host;
            // An empty override counts as unset.
            if (override == null || override.length() == 0) {
                return ServerConfig.PRIMARY_HOST;
            }
            // The split is at the last colon. "host:8443" gives host "host", and "host" with no
            // colon is returned whole.
            int colon = override.lastIndexOf(':');
            return colon < 0 ? override : override.substring(0, colon);
        }

        public static int getPort() {
            String override = overrideConfig.host;
            if (override == null || override.length() == 0) {
                return ServerConfig.PRIMARY_PORT;
            }
            int colon = override.lastIndexOf(':');
            // "host:8443" gives 8443, and no colon gives the primary port. A trailing colon
            // ("host:") or a non-numeric port throws NumberFormatException.
            return colon < 0 ? ServerConfig.PRIMARY_PORT : Integer.parseInt(override.substring(colon + 1));
        }
    }

    public static final class Prefs {
        /**
         * Changing this name points at another store. Values saved under the old name are not
         * read.
         */
        public static final String NAME = "lilith_sdk_config";
    }

    public static final class PrefNames {
        /**
         * The agreement screen's preferences: "eula_version", the accepted version, -1 after a
         * refusal.
         */
        public static final String PROTOCOL = "lilith_sdk_protocol";
    }

    public static final class Language {
        /**
         * Language code sent to the server: "en", or "zh-CN" when the locale has a country.
         */
        public static String getCode(Locale locale) {
            String country = locale.getCountry();
            // Locale("en") gives "en", Locale("zh", "CN") gives "zh-CN", and Locale("en", "US")
            // gives "en-US".
            return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "-" + country;
        }
    }
}

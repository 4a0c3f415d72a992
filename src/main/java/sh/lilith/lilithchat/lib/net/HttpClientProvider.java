/*
 * Holds one OkHttpClient for the process, so every caller shares its connection pool and threads.
 */
package sh.lilith.lilithchat.lib.net;

import okhttp3.OkHttpClient;

/**
 * The chat's shared HTTP client.
 */
public class HttpClientProvider {

    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient get() {
        return client;
    }
}

package sh.lilith.lilithchat.lib.net;

import okhttp3.OkHttpClient;

/**
 * The chat's shared HTTP client.
 */
public class HttpClientProvider {

    private static volatile OkHttpClient client;

    public static OkHttpClient get() {
        if (client == null) {
            synchronized (HttpClientProvider.class) {
                if (client == null) {
                    client = new OkHttpClient();
                }
            }
        }
        return client;
    }
}

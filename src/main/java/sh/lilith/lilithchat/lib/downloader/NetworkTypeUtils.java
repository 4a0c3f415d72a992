/*
 * Maps the device's connection to a number: 0 when there is no context, no manager or no connected
 * network, 2 for Wi-Fi or Ethernet, and 1 for any other connected type.
 */
package sh.lilith.lilithchat.lib.downloader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The kind of the active network: 0 none, 1 mobile, 2 wifi (ethernet counts as wifi).
 */
public class NetworkTypeUtils {

    public static int getNetworkType(Context context) {
        if (context == null) {
            return 0;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        int type = info.getType();
        return type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET ? 2 : 1;
    }
}

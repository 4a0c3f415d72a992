/*
 * Reports whether the device has a connected active network, answering true whenever the state
 * cannot be read.
 */
package sh.lilith.lilithchat.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    public static boolean isNetworkAvailable() {
        Context context = ContextHolder.getContext();
        // With no context held, the check cannot run, so the network counts as available.
        if (  context == null ) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            // assume the network is available when its state can't be read
            return true;
        }
    }
}

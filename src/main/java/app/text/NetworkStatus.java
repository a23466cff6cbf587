/*
 * Holds one shared flag for network reachability, which update refreshes from ConnectivityManager.
 */
package app.text;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device has a network connection; the transport client updates it. */
public final class NetworkStatus {
    /**
     * Counts as online until the first update.
     */
    public static boolean online = true;

    private NetworkStatus() {
    }

    public static void update(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without the service the last value stays; with no active network the flag becomes false.
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            online = info != null && info.isConnected();
        }
    }
}

/*
 * Tells the engine whether the device is online by asking ConnectivityManager for the active
 * network; having no active network counts as offline, and so does one that exists but is not
 * connected.
 */
package app.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the engine whether the device has a connected network.
 */
public final class NetworkObserver {
    public final UploadEngine manager;

    public NetworkObserver(UploadEngine manager) {
        this.manager = manager;
    }

    public final boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) manager.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

package com.solsanor.onesafe.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solsanor.onesafe.OneSafe;

/**
 * Network state of the device.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * @return true if the device has a connected network
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) OneSafe.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

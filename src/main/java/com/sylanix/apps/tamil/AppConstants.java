package com.sylanix.apps.tamil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppConstants {

    /**
     * The push server's address: the system property "push.server", or the fixed server when it
     * is not set.
     */
    public static String getPushServer() {
        return System.getProperty("push.server", "http://203.0.113.10:8080");
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}

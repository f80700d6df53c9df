/*
 * Reports whether the active network is connected, using ConnectivityManager. isConnected is
 * static and needs no instance; getInstance lazily creates one shared instance while holding the
 * class lock.
 */
package br.usp.entreartes.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class ConnectivityHelper {

    private static ConnectivityHelper instance;

    public static synchronized ConnectivityHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectivityHelper();
        }
        return instance;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network at all, such as in airplane mode, the info is null and the answer
        // is false.
        return info != null && info.isConnected();
    }
}

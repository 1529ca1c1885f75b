/*
 * Reports connectivity changes to a single listener. On each broadcast it asks ConnectivityManager
 * for the active network and passes true only when one exists and is connected.
 */
package com.torrotra.mohammedalaazaki.my_massanger.Main.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Registered by service_network for CONNECTIVITY_ACTION: on each broadcast it tells its listener
 * whether the active network is connected.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Final and set once; a null listener makes every broadcast a no-op.
     */
    private final ConnectivityReceiverListener listener;

    public ConnectivityReceiver(ConnectivityReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both count as disconnected, so
        // onNetworkConnectionChanged(false) is called.
        NetworkInfo active = manager == null ? null : manager.getActiveNetworkInfo();
        if (listener != null) {
            listener.onNetworkConnectionChanged(active != null && active.isConnected());
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}

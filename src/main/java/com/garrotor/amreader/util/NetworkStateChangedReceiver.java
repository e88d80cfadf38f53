package com.garrotor.amreader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.garrotor.amreader.listeners.NetworkStateListener;

/**
 * Passes each connectivity change on to its listener as connected or not; the sticky broadcast
 * delivered at registration is no change and is not passed on.
 */
public class NetworkStateChangedReceiver extends BroadcastReceiver {
    private final NetworkStateListener listener;

    public NetworkStateChangedReceiver(NetworkStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without this skip, registering would report the current state as if it were a change.
        if (!isInitialStickyBroadcast()) {
            // The extra defaults to false, so a broadcast without it counts as connected.
            listener.onNetworkStateChanged(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        }
    }
}

package com.garrotor.amreader.listeners;

/**
 * Told by NetworkStateChangedReceiver whenever the connectivity changes.
 */
public interface NetworkStateListener {
    /**
     * False only when the broadcast reports no connectivity at all.
     */
    void onNetworkStateChanged(boolean connected);
}

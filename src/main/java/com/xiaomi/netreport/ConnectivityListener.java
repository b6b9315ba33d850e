/*
 * Records the connected network's type and subtype for RealIpManager and sends message 1 to its
 * handler on each connect. A disconnect only resets both fields to -1.
 */
package com.xiaomi.netreport;

import android.net.NetworkInfo;

/**
 * Keeps the current network type and restarts the report (message 1) when a network comes up.
 */
class ConnectivityListener {
    private final RealIpManager manager;
    private int networkType = -1;
    private int networkSubtype = -1;

    ConnectivityListener(RealIpManager manager) {
        this.manager = manager;
    }

    void onLinkChanged(NetworkInfo info) {
        // A null NetworkInfo counts as disconnected.
        boolean connected = info != null && info.isConnected();
        networkType = connected ? info.getType() : -1;
        networkSubtype = connected ? info.getSubtype() : -1;
        if (connected) {
            manager.handler.sendEmptyMessage(1);
        }
    }

    int getNetworkType() {
        return networkType;
    }

    int getNetworkSubtype() {
        return networkSubtype;
    }
}

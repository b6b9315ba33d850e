/*
 * Delivers connectivity changes to a listener on the main thread. The broadcast receiver only
 * turns each change into a message for NetworkStateHandler, built on the main looper, and that
 * handler calls back into notifyLinkState or refreshLink. start registers the receiver once and
 * clears the paused flag. pause and stop suppress callbacks, and stop also drops queued messages,
 * but neither unregisters; only unregister does that.
 */
package com.xiaomi.netreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

/**
 * Watches connectivity broadcasts; each change reaches the listener through NetworkStateHandler
 * (message 2 with the disconnect flag, message 1 to read the link again).
 */
class NetworkMonitor {
    private final Context context;
    private final NetworkStateHandler handler;
    private ConnectivityListener listener;
    private boolean registered;
    private boolean paused;

    /**
     * Does no work itself: the no-connectivity extra is read here, and all listener calls happen
     * when the handler processes the message.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The extra is absent on many broadcasts, so the default false sends them down the
            // re-read path rather than the disconnect path.
            boolean disconnect = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            handler.obtainMessage(2, disconnect).sendToTarget();
        }
    };

    NetworkMonitor(Context context) {
        this.context = context;
        this.handler = new NetworkStateHandler(this, Looper.getMainLooper());
    }

    void setListener(ConnectivityListener listener) {
        this.listener = listener;
        // Queues an immediate read so a new listener gets the current link without waiting for a
        // broadcast.
        handler.sendEmptyMessage(1);
    }

    /**
     * Calling start again is harmless: the registered flag keeps the receiver from being
     * registered twice, and only paused is reset.
     */
    void start() {
        paused = false;
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    void pause() {
        paused = true;
    }

    void stop() {
        paused = true;
        // Passing null removes every pending message, so a change queued just before stop is never
        // delivered.
        handler.removeCallbacksAndMessages(null);
    }

    void unregister() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    /**
     * force bypasses paused, but nothing is sent without a listener; a null ConnectivityManager
     * reports the link as null, the same value a disconnect gives.
     */
    void refreshLink(boolean force) {
        if (listener != null && (force || !paused)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            listener.onLinkChanged(cm == null ? null : cm.getActiveNetworkInfo());
        }
    }

    /**
     * A disconnect reports null directly without asking the system; any other change re-reads the
     * active network, still subject to paused.
     */
    void notifyLinkState(boolean isDisconnect) {
        if (isDisconnect) {
            if (listener != null && !paused) {
                listener.onLinkChanged(null);
            }
        } else {
            refreshLink(false);
        }
    }
}

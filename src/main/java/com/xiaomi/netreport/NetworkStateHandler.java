/*
 * Runs on the given Looper's thread and forwards messages to a NetworkMonitor: code 1 refreshes
 * the link, code 2 reports link state from a Boolean payload, and any other code is ignored.
 */
package com.xiaomi.netreport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class NetworkStateHandler extends Handler {

    final NetworkMonitor monitor;

    public NetworkStateHandler(NetworkMonitor monitor, Looper l) {
        super(l);
        this.monitor = monitor;
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {

            case 1:
                this.monitor.refreshLink(false);
                break;

            case 2:
                boolean isDisconnect = false;
                // A null payload counts as not disconnected, so notifyLinkState receives false.
                if(msg.obj != null) {
                    isDisconnect =((Boolean)msg.obj).booleanValue();
                }
                this.monitor.notifyLinkState(isDisconnect);
                break;

            default:
                break;
        }
    }
}

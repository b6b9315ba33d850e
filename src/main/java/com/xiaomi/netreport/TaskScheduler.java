/*
 * Lists the device's addresses on a new named thread, so the interface query stays off the
 * caller's thread. Each non-loopback address maps to text naming its interface. The map is always
 * posted to the given handler under the given what code, including when the listing fails.
 */
package com.xiaomi.netreport;

import android.content.Context;
import android.os.Handler;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;

/**
 * Collects the device's addresses off the main thread and posts them to the handler as a map of
 * IP address to "interface/address" text.
 */
class TaskScheduler {

    static void schedule(Context context, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> ipMap = new HashMap<String, String>();
                try {
                    // An exception here stops the walk, and the addresses gathered so far are
                    // still posted.
                    for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                            if (!address.isLoopbackAddress()) {
                                // Keyed by the address text, so an address seen on two interfaces
                                // keeps only the last interface's entry.
                                ipMap.put(address.getHostAddress(), ni.getName() + "/" + address.getHostAddress());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on the handler's thread; the receiver must cast obj back to HashMap<String,
                // String>.
                handler.obtainMessage(what, ipMap).sendToTarget();
            }
        }, "netreport-ips").start();
    }
}

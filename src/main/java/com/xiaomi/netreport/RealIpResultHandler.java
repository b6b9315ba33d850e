/*
 * Applies result messages to RealIpManager while holding its lock. Code 0 hands over an IP map,
 * code 1 cancels any running task and restarts the stages from 0, and code 3 stores an optional
 * extra string before advancing.
 */
package com.xiaomi.netreport;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

class RealIpResultHandler extends Handler {

    final RealIpManager manager;

    RealIpResultHandler(RealIpManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {

        synchronized (manager.lock) {
            switch (msg.what) {

                case 0:
                    // The payload is cast unchecked, and a null map is accepted and ignored by
                    // handleIpMap.
                    HashMap<String, String> ipMap = (HashMap<String, String>) msg.obj;
                    manager.handleIpMap(ipMap);
                    break;

                case 1:
                    manager.stage = 0;

                    if (null != manager.realIpTask) {
                        manager.realIpTask.cancel(true);
                    }
                    manager.advance();
                    break;

                case 3:
                    if (msg.obj != null) {
                        String www = (String) msg.obj;
                        if (manager.reportBuilder != null) {
                            manager.reportBuilder.setExtra(www);
                        }
                    }
                    manager.advance();
                    break;
            }
        }
    }
}

/*
 * One callback taking the same Context and Intent arguments as BroadcastReceiver.onReceive.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import android.content.Context;
import android.content.Intent;

public interface ReceiverCallback {
    void onReceive(Context context, Intent intent);
}

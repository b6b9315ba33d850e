/*
 * Creates and registers the app's broadcast receivers in one pass from the constructor, and
 * unregisterAll removes them. The screen receiver is built inline: on screen-on it shows a toast
 * when the app is on top and offline, then forwards each screen on or off broadcast to the
 * registered ReceiverCallback listeners. Receivers for the app's own actions go through
 * registerAppReceiver, which marks them not exported on Android 13 and later; locale, connectivity
 * and screen broadcasts use the plain call. The listener list is shared between the broadcast
 * thread and callers of addListener and removeListener, and every access to it is locked.
 */
package com.talbemex.hyuvms.app.init;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.NetworkUtils;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.receiver.CloudMessageReceiver;
import com.talbemex.hyuvms.app.receiver.DevcieUpdateBroadcastReceiver;
import com.talbemex.hyuvms.app.receiver.LanguageChangedReceiver;
import com.talbemex.hyuvms.app.receiver.NetWorkChangeBroadcastReceiver;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.liveview.ReceiverCallback;
import com.talbemex.hyuvms.ui.control.ezviz.EzvizBroadcastReceiver;
import com.ezviz.push.sdk.reciver.EZPushReceiver;

import java.util.ArrayList;
import java.util.Iterator;

public class ReceiverRegistry {

    /**
     * initReceivers assigns it before registerScreenReceiver runs, and registerScreenReceiver
     * registers whatever value the field holds.
     */
    private BroadcastReceiver screenReceiver;
    /**
     * Callbacks for every screen on or off broadcast; null is never added, duplicates are kept and
     * each copy is called.
     */
    private final ArrayList<ReceiverCallback> listeners = new ArrayList();
    private Context context = null;

    private CloudMessageReceiver cloudMessageReceiver;
    private LanguageChangedReceiver languageReceiver;
    private EzvizBroadcastReceiver ezvizReceiver;
    private EZPushReceiver ezPushReceiver;
    private DevcieUpdateBroadcastReceiver deviceUpdateReceiver;

    private NetWorkChangeBroadcastReceiver networkReceiver;

    public ReceiverRegistry(Context context) {
        this.context = context;
        this.initReceivers();
    }

    private void registerScreenReceiver() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        this.context.registerReceiver(this.screenReceiver, screenFilter);
    }

    /**
     * From API 33 the call passes RECEIVER_NOT_EXPORTED, so only this app and the system can
     * deliver to the receiver; earlier versions use the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
    }

    private void registerCloudMessageReceiver() {
        this.cloudMessageReceiver = new CloudMessageReceiver();
        IntentFilter filter = new IntentFilter();
        // All four actions are delivered to the same receiver instance.
        filter.addAction("com.talbemex.hyuvms.app.receiver.CloudMessageReceiver");
        filter.addAction("com.talbemex.hyuvms.cloudmessage.ERROR_INFO");
        filter.addAction("com.talbemex.hyuvms.firebase.token");
        filter.addAction("com.ezviz.push.sdk.android.intent.action.MESSAGE");
        this.registerAppReceiver(this.cloudMessageReceiver, filter);
    }

    private void registerLanguageReceiver() {
        this.languageReceiver = new LanguageChangedReceiver();
        // A system broadcast, so registration uses the plain call without an export flag.
        IntentFilter languageFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        this.context.registerReceiver(this.languageReceiver, languageFilter);
    }

    private void registerEzvizReceiver() {
        this.ezvizReceiver = new EzvizBroadcastReceiver();
        IntentFilter ezvizFilter = new IntentFilter("com.videogo.action.OAUTH_SUCCESS_ACTION");
        this.registerAppReceiver(ezvizReceiver, ezvizFilter);
    }

    private void registerDeviceUpdateReceiver() {
        this.deviceUpdateReceiver = new DevcieUpdateBroadcastReceiver();
        IntentFilter deviceUpgradeFilter = new IntentFilter();
        // Eight update-related actions share one receiver; an action not listed here never reaches
        // it, even if it is broadcast.
        deviceUpgradeFilter.addAction("com.talbemex.hyuvms.business.deviceUpdate.AutoLoginEnd");
        deviceUpgradeFilter.addAction("com.talbemex.hyuvms.business.deviceUpdate.HasDeviceUpdatable");
        deviceUpgradeFilter.addAction("com.talbemex.hyuvms.business.deviceUpdate.UpdateFinishedAndReboot");
        deviceUpgradeFilter.addAction("com.talbemex.hyuvms.business.deviceUpdate.checkBrokenWhenLoginAPP");
        deviceUpgradeFilter.addAction("com.talbemex.hyuvms.business.deviceUpdate.downloadAutomatically");
        deviceUpgradeFilter.addAction("com.talbemex.hyuvms.business.deviceUpdate.deviceAdded");
        deviceUpgradeFilter.addAction("com.talbemex.hyuvms.business.deviceUpdate.deviceDelte");
        deviceUpgradeFilter.addAction("com.talbemex.hyuvms.business.deviceUpdate.autoCheckUpgrade");
        this.registerAppReceiver(deviceUpdateReceiver, deviceUpgradeFilter);
    }

    private void registerNetworkReceiver() {
        this.networkReceiver = new NetWorkChangeBroadcastReceiver();
        // A system broadcast, so registration uses the plain call without an export flag.
        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        this.context.registerReceiver(this.networkReceiver, networkFilter);
    }

    public void initReceivers() {
        this.screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The toast appears only on ACTION_SCREEN_ON, when this package is on top and no
                // network is connected; screen-off skips it but still reaches the listeners.
                if (CustomApplication.getInstance().getSessionInfo().isTopActivity() && !NetworkUtils.isNetworkConnected() && Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    ToastUtil.makeCenteredToast(context, R.string.kErrorNetworkNotReachable, Toast.LENGTH_SHORT).show();
                }

                // Callbacks run while the list lock is held on the broadcast thread; a callback
                // must not add or remove listeners, because the iterator would then throw
                // ConcurrentModificationException.
                synchronized (ReceiverRegistry.this.listeners) {
                    Iterator itor = listeners.iterator();
                    while (itor.hasNext()) {
                        ReceiverCallback c = (ReceiverCallback) itor.next();
                        c.onReceive(context, intent);
                    }
                }
            }
        };

        // Calling initReceivers a second time replaces the fields with new receivers, so
        // unregisterAll reaches only the latest set.
        this.registerScreenReceiver();
        this.registerLanguageReceiver();
        this.registerDeviceUpdateReceiver();
        this.registerNetworkReceiver();
        this.registerCloudMessageReceiver();
        this.registerEzvizReceiver();
    }

    public void addListener(ReceiverCallback listener) {
        synchronized (this.listeners) {
            // Null is ignored; the same listener can be added more than once.
            if (listener != null) {
                this.listeners.add(listener);
            }
        }
    }

    public void removeListener(ReceiverCallback listener) {
        synchronized (this.listeners) {
            if (listener != null) {
                // remove drops only the first matching entry, so a listener added twice stays
                // registered once.
                this.listeners.remove(listener);
            }
        }
    }

    public void unregisterAll() {
        // Each receiver is unregistered only when its field is set, and the fields are not cleared
        // afterwards. unregisterReceiver throws IllegalArgumentException for a receiver that is
        // not registered, so a second call fails at the first non-null field.
        if (this.screenReceiver != null) {
            this.context.unregisterReceiver(this.screenReceiver);
        }
        if (this.cloudMessageReceiver != null) {
            this.context.unregisterReceiver(this.cloudMessageReceiver);
        }
        if (this.languageReceiver != null) {
            this.context.unregisterReceiver(this.languageReceiver);
        }
        if (this.ezvizReceiver != null) {
            this.context.unregisterReceiver(this.ezvizReceiver);
        }
        if (this.ezPushReceiver != null) {
            this.context.unregisterReceiver(this.ezPushReceiver);
        }
        if (this.deviceUpdateReceiver != null) {
            this.context.unregisterReceiver(this.deviceUpdateReceiver);
        }
        if (this.networkReceiver != null) {
            this.context.unregisterReceiver(this.networkReceiver);
        }
    }
}

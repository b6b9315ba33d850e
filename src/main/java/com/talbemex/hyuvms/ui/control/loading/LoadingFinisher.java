/*
 * Finishes the startup sequence and hands control to the main screen. finishLoading filters the
 * channels, starts the app delegate's push service unless the configured DDNS is NO_DDNS, and
 * refreshes the layout metrics. It then opens RootActivity and finishes the calling activity. A
 * single lazily created instance is shared by every caller.
 */
package com.talbemex.hyuvms.ui.control.loading;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.constant.DdnsConfig;
import com.talbemex.hyuvms.common.constant.ThemeConfig;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.channel.ChannelFilter;
import com.talbemex.hyuvms.ui.control.dialog.LayoutSizer;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.main.RootActivity;

public class LoadingFinisher {
    private static LoadingFinisher instance = null;

    private LoadingFinisher() {

    }

    /**
     * Synchronized so that two threads calling this for the first time cannot each create an
     * instance.
     */
    public synchronized static LoadingFinisher getInstance() {
        if (null == instance) {
            instance = new LoadingFinisher();
        }

        return instance;
    }

    /**
     * The "switch_to_fragment" extra picks the first screen: the alarm menu when launched from a
     * notification, live view otherwise. Finishing the caller takes the loading screen off the
     * back stack.
     */
    private void openRootActivity(Activity activity, boolean isFromNotification) {
        Intent intent = new Intent();
        intent.setClass(activity, RootActivity.class);
        Bundle bundle = new Bundle();
        if (isFromNotification) {
            bundle.putSerializable("switch_to_fragment", MenuType.MENU_ALARM);
        } else {
            bundle.putSerializable("switch_to_fragment", MenuType.MENU_LIVE_VIEW);
        }
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.finish();
    }

    public void finishLoading(Activity activity, boolean isFromNotification) {
        /** 初始化频道 */
        ChannelFilter.getInstance().filterChannels();
		/* 开启推送服务 */
        Logger.info("CustomLog", "开启XMPP/GCM推送服务");
        // Skipped entirely when NO_DDNS is configured.
        if (ThemeConfig.defaultDdns != DdnsConfig.DdnsServer.NO_DDNS)
            CustomApplication.getInstance().getAppDelegate().start2();

        // 更新layout相关信息
        LayoutSizer.updateLayoutMetrics(activity, false);

        // Runs last, so channels, the push service and layout metrics are all set up before
        // RootActivity starts.
        openRootActivity(activity, isFromNotification);
    }
}

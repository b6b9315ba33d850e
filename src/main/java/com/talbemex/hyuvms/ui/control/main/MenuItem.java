/*
 * Holds one left-menu entry for LeftMenuAdapter: its MenuType plus the mutable selection, settings
 * badge and alarm count. MenuControl sets these fields and then notifies the adapter. Icon and
 * title are derived from the type on every call, and the default branches serve MENU_SETTING and
 * any other type.
 */
package com.talbemex.hyuvms.ui.control.main;

import android.content.Context;

import com.talbemex.hyuvms.R;

/**
 * 左侧菜单的一项：菜单类型、图标、标题、选中状态，以及报警未读数和设置“新”标记
 */
public class MenuItem {
    private MenuType menuType;
    private boolean selected = false;
    private boolean badgeShown = false;
    /**
     * Starts at zero and is replaced by each unread-count update for the alarm item.
     */
    private long alarmCount = 0;

    public MenuItem(MenuType menuType) {
        this.menuType = menuType;
    }

    public MenuType getMenuType() {
        return menuType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isBadgeShown() {
        return badgeShown;
    }

    public void setBadgeShown(boolean badgeShown) {
        this.badgeShown = badgeShown;
    }

    public long getAlarmCount() {
        return alarmCount;
    }

    public void setAlarmCount(long alarmCount) {
        this.alarmCount = alarmCount;
    }

    /**
     * Picks the drawable from the type each time; MENU_SETTING falls through to the settings
     * selector.
     */
    public int getIconRes() {
        switch (menuType) {
            case MENU_ACCOUNT:
                return R.mipmap.list_network_equipment;
            case MENU_LIVE_VIEW:
                return R.mipmap.list_channel;
            case MENU_PLAYBACK:
                return R.mipmap.list_equipment_channel;
            case MENU_DEVICES:
                return R.mipmap.list_equipment;
            case MENU_ALARM:
                return R.drawable.ph_alarm_n;
            case MENU_IMAGE:
                return R.mipmap.image_no_image_bg;
            default:
                return R.drawable.device_cache_config_selector;
        }
    }

    /**
     * Resolved through the given context on each call, so the title follows the current resources'
     * language.
     */
    public String getTitle(Context context) {
        switch (menuType) {
            case MENU_ACCOUNT:
                return context.getString(R.string.kCloudAccount);
            case MENU_LIVE_VIEW:
                return context.getString(R.string.kLiveView);
            case MENU_PLAYBACK:
                return context.getString(R.string.kPlayback);
            case MENU_DEVICES:
                return context.getString(R.string.kDeviceManage);
            case MENU_ALARM:
                return context.getString(R.string.kAlarmMessage);
            case MENU_IMAGE:
                return context.getString(R.string.kImageManage);
            default:
                return context.getString(R.string.kLocalConfig);
        }
    }
}

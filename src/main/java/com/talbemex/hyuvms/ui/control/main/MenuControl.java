/*
 * Builds the main screen's navigation and switches the content area between menus. The constructor
 * fills a left slide menu with the enabled MenuType items, wires the menu buttons, adds the shared
 * mask view and subscribes to unread-alarm and upgrade updates that set badges on menu items.
 * selectMenu is the one path for switching. It keeps one fragment and one title bar per menu in
 * EnumMaps, creates them on first use, hides the other fragments, and records the current menu
 * both here and in BaseFragment. refresh rebuilds the fragments for the current menu.
 * refreshFragments stops every fragment, live view last, and the app finishes once cleanup reports
 * back through onCleanupFinished.
 */
package com.talbemex.hyuvms.ui.control.main;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.manager.api.CloudMessageManager;
import com.talbemex.hyuvms.manager.api.UpgradeObserver;
import com.talbemex.hyuvms.manager.impl.CloudMessageManagerImpl;
import com.talbemex.hyuvms.manager.upgrade.UpgradeObserverHub;
import com.talbemex.hyuvms.ui.component.MyFrameLayout;
import com.talbemex.hyuvms.ui.component.SlideMenu;
import com.talbemex.hyuvms.ui.control.alarm.AlarmFragment;
import com.talbemex.hyuvms.ui.control.config.LocalConfigFragment;
import com.talbemex.hyuvms.ui.control.devices.LocalDeviceListFragment;
import com.talbemex.hyuvms.ui.control.ezviz.EZVIZFragment;
import com.talbemex.hyuvms.ui.control.images.PictureVideoFragment;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewFragment;
import com.talbemex.hyuvms.ui.control.play.MutiChannelActivity;
import com.talbemex.hyuvms.ui.control.playback.PlaybackFragment;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面导航：左侧滑出菜单（LeftMenuAdapter），在内容区切换七个菜单的 Fragment。
 * 已创建的 Fragment 保留（隐藏/显示），退出登录时由 refreshFragments 依次停止。
 */
public class MenuControl implements MenuVisibilityListener, LeftMenuAdapter.OnMenuItemClickListener {
    /**
     * 子界面（对讲、报警输出、画质设置等）打开时盖在主界面上的遮罩
     */
    public static View maskLayout;

    /**
     * Supplies the context, root layout, views, fragment manager and finishApp used throughout.
     */
    private RootHelper helper;
    private FrameLayout titleLayout;
    private FrameLayout wrapLayout;
    private MyFrameLayout contentLayout;
    private SlideMenu slideMenu;
    private LeftMenuAdapter menuAdapter;
    /**
     * Only menus opened so far have an entry; iteration follows MenuType declaration order, since
     * this is an EnumMap.
     */
    private final Map<MenuType, BaseFragment> fragments = new EnumMap<MenuType, BaseFragment>(MenuType.class);
    /**
     * Each menu's own title bar, inflated on its first selectMenu and dropped with its fragment in
     * removeFragment.
     */
    private final Map<MenuType, View> titleBars = new EnumMap<MenuType, View>(MenuType.class);
    private View.OnClickListener menuButtonListener;
    /**
     * Null before the first selectMenu. In that state dispatchPermissionResult finds no fragment,
     * and refresh falls back to live view.
     */
    private MenuType currentMenu = null;

    public MenuControl(RootHelper helper) {
        this.helper = helper;
        Context context = helper.getContext();
        ViewGroup rootLayout = helper.getRootLayout();
        titleLayout = (FrameLayout) helper.findViewById(R.id.main_title_frame);
        wrapLayout = (FrameLayout) helper.findViewById(R.id.main_wrap_frame);
        contentLayout = (MyFrameLayout) helper.findViewById(R.id.main_content_frame);

        // 左侧菜单
        List<MenuItem> items = new ArrayList<MenuItem>();
        // Disabled types get no item, so the list shows enabled menus in declaration order.
        for (MenuType type : MenuType.values()) {
            if (type.isEnabled()) {
                items.add(new MenuItem(type));
            }
        }
        menuAdapter = new LeftMenuAdapter(context, items);
        menuAdapter.setOnMenuItemClickListener(this);
        RecyclerView menuList = new RecyclerView(context);
        menuList.setLayoutManager(new FixLinearLayoutManager(context));
        menuList.setBackgroundColor(Color.rgb(0x2b, 0x2b, 0x2b));
        menuList.setAdapter(menuAdapter);
        slideMenu = SlideMenu.create(context, SlideMenu.SlideDirection.LEFT);
        slideMenu.attach(rootLayout, menuList);
        // Integer math multiplies before dividing; on a 1080 px wide screen the menu is 1080 * 7 /
        // 9 = 840 px.
        slideMenu.setMenuWidth(context.getResources().getDisplayMetrics().widthPixels * 7 / 9);

        // One listener is shared by the wrap layout and every title bar's left button, so each of
        // them opens the slide menu.
        menuButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideMenu.open();
            }
        };
        // 手机模式下各界面用自己的标题栏，菜单按钮在页头（getWrapLayout）上
        wrapLayout.setOnClickListener(menuButtonListener);

        // Created hidden and clickable so that, once shown, it takes the touches meant for the
        // views beneath. It is added after the slide menu is attached, so it lies above the root's
        // earlier children.
        maskLayout = new View(context);
        maskLayout.setClickable(true);
        maskLayout.setVisibility(View.GONE);
        rootLayout.addView(maskLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 报警未读数与设备升级提示
        CloudMessageManagerImpl.getInstance().addUnreadListener(new CloudMessageManager.UnreadCountListener() {
            @Override
            public void onUnreadCountChanged(Integer count) {
                // The unread count becomes the alarm item's number; notifyDataSetChanged redraws
                // the list to show it.
                menuAdapter.findItem(MenuType.MENU_ALARM).setAlarmCount(count);
                menuAdapter.notifyDataSetChanged();
            }
        });
        UpgradeObserverHub.getInstance().addStateListener(new UpgradeObserver.DeviceChangeListener() {
            @Override
            public void onPause(boolean show) {
                // The settings item's badge follows the flag passed to onPause, and onResume
                // clears it.
                menuAdapter.findItem(MenuType.MENU_SETTING).setBadgeShown(show);
                menuAdapter.notifyDataSetChanged();
            }

            @Override
            public void onResume() {
                menuAdapter.findItem(MenuType.MENU_SETTING).setBadgeShown(false);
                menuAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns a new fragment on each call; the default branch serves MENU_LIVE_VIEW and any type
     * not listed.
     */
    private BaseFragment createFragment(MenuType menuType) {
        switch (menuType) {
            case MENU_ACCOUNT:
                return new EZVIZFragment();
            case MENU_PLAYBACK:
                return new PlaybackFragment();
            case MENU_DEVICES:
                return new LocalDeviceListFragment();
            case MENU_ALARM:
                return new AlarmFragment();
            case MENU_IMAGE:
                return new PictureVideoFragment();
            case MENU_SETTING:
                return new LocalConfigFragment();
            default:
                return new LiveViewFragment();
        }
    }

    /**
     * 切换到某个菜单：隐藏其他 Fragment，显示（首次时创建）该菜单的 Fragment
     */
    public void selectMenu(MenuType menuType) {
        // A missing or disabled menu opens live view instead, so the adapter and maps only ever
        // receive enabled types.
        if (menuType == null || !menuType.isEnabled()) {
            menuType = MenuType.MENU_LIVE_VIEW;
        }
        menuAdapter.selectMenu(menuType);
        if (slideMenu.isOpen()) {
            slideMenu.close();
        }

        // 每个菜单界面有自己的一份标题栏（平板模式下显示），再次显示时仍是它自己的标题与按钮
        View titleBar = titleBars.get(menuType);
        if (titleBar == null) {
            titleBar = LayoutInflater.from(helper.getContext()).inflate(R.layout.content_title_layout, titleLayout, false);
            titleBar.findViewById(R.id.content_left_button).setOnClickListener(menuButtonListener);
            titleBars.put(menuType, titleBar);
        }
        // Only one title bar sits in titleLayout at a time; the removed one stays cached in
        // titleBars.
        titleLayout.removeAllViews();
        titleLayout.addView(titleBar);

        FragmentTransaction transaction = helper.getFragmentManager().beginTransaction();
        // Every other created fragment is hidden rather than removed, so it keeps its state for
        // its next selection.
        for (Map.Entry<MenuType, BaseFragment> entry : fragments.entrySet()) {
            if (entry.getKey() != menuType) {
                transaction.hide(entry.getValue());
            }
        }
        BaseFragment fragment = fragments.get(menuType);
        if (fragment == null) {
            fragment = createFragment(menuType);
            fragment.setContentHolder(this);
            fragments.put(menuType, fragment);
            // The enum name serves as the fragment tag.
            transaction.add(R.id.main_content_frame, fragment, menuType.name());
        } else {
            transaction.show(fragment);
        }
        // The commit is allowed even after state is saved. executePendingTransactions applies it
        // at once, so the fragment is attached before showMenu or replayLiveView acts on it.
        transaction.commitAllowingStateLoss();
        helper.getFragmentManager().executePendingTransactions();
        currentMenu = menuType;
        // The static copy lets fragments check which menu is showing.
        BaseFragment.currentMenu = menuType;
    }

    /**
     * 报警联动回放：已创建的回放界面改播刚设置的通道
     */
    public void showMenu(MenuType menuType) {
        // Read before selectMenu. A playback fragment that selectMenu creates now gets no channel
        // switch; only one that already existed gets channelsChanged and setPlaybackState(true).
        PlaybackFragment playback = (PlaybackFragment) fragments.get(MenuType.MENU_PLAYBACK);
        selectMenu(menuType);
        if (menuType == MenuType.MENU_PLAYBACK && playback != null) {
            MutiChannelActivity.channelsChanged = true;
            playback.getChannelController().setPlaybackState(true);
        }
    }

    public void showLiveView() {
        replayLiveView();
    }

    /**
     * 显示预览界面并播放记住的通道；已创建的界面不重建（其窗口仍在播放）
     */
    public void replayLiveView() {
        // As in showMenu, handleVisibility runs only on a live view that existed before this call,
        // not on one selectMenu just created.
        LiveViewFragment liveView = (LiveViewFragment) fragments.get(MenuType.MENU_LIVE_VIEW);
        selectMenu(MenuType.MENU_LIVE_VIEW);
        if (liveView != null) {
            liveView.handleVisibility(true);
        }
    }

    private void removeFragment(MenuType menuType) {
        // Both maps lose the entry even when no fragment had been created for it.
        BaseFragment fragment = fragments.remove(menuType);
        titleBars.remove(menuType);
        if (fragment != null) {
            helper.getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            helper.getFragmentManager().executePendingTransactions();
        }
    }

    /**
     * 退出登录：各菜单界面停止工作，预览界面停止所有窗口并清理后回调 onCleanupFinished
     */
    public void refreshFragments() {
        // Non-live-view fragments stop first; live view's refreshData runs after them.
        for (Map.Entry<MenuType, BaseFragment> entry : fragments.entrySet()) {
            if (entry.getKey() != MenuType.MENU_LIVE_VIEW) {
                entry.getValue().refreshData();
            }
        }
        BaseFragment liveView = fragments.get(MenuType.MENU_LIVE_VIEW);
        if (liveView != null) {
            liveView.refreshData();
        } else {
            CustomApplication.getInstance().cleanup();
            onCleanupFinished();
        }
    }

    public void dispatchPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results reach only the fragment of the current menu.
        BaseFragment fragment = fragments.get(currentMenu);
        if (fragment != null) {
            fragment.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void refresh() {
        // 重新读取平板模式设置，重建的界面按新模式显示
        CustomApplication.getInstance().getNetworkState().loadOrientation();
        // The current menu is saved before removal. The key set is copied because removeFragment
        // changes the map while the loop walks it.
        MenuType menuType = currentMenu;
        for (MenuType type : new ArrayList<MenuType>(fragments.keySet())) {
            removeFragment(type);
        }
        // Recreates only the current menu's fragment and title bar under the reloaded mode; the
        // others are built again when picked.
        selectMenu(menuType);
    }

    @Override
    public void onCleanupFinished() {
        // End of the logout path: the cleanup callback closes the app.
        helper.finishApp();
    }

    @Override
    public void onMenuSelected(MenuType menu, int position) {
        // The item position is not needed; the menu type alone drives the switch.
        selectMenu(menu);
    }

    public FrameLayout getWrapLayout() {
        return wrapLayout;
    }

    public FrameLayout getPadTitleLayout() {
        return titleLayout;
    }

    public MyFrameLayout getContentLayout() {
        return contentLayout;
    }

    public SlideMenu getSlidingMenu() {
        return slideMenu;
    }
}

/*
 * Hosts the cloud account tab and shows either a login control or a device-list control, depending
 * on whether the app is logged in. onCreateView locks the orientation, inflates the layout and
 * builds both controls. It also registers a listener that clears the list when the account is
 * disabled. onStart picks the visible control each time the fragment comes to the front. A
 * permission result for request code 10 opens the scanner from the list control.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.service.SettingsController;
import com.talbemex.hyuvms.ui.control.permission.GrantResultChecker;
import com.talbemex.hyuvms.ui.control.main.BaseFragment;
import com.talbemex.hyuvms.ui.control.main.MenuType;

public class EZVIZFragment extends BaseFragment {

    private View rootView;

    private EZVIZLoginControl deviceStateController;
    private EZVIZListControl viewStateManager;

    /**
     * Called after rootView is inflated, so both controls are built once the layout exists.
     */
    private void startRefresh() {
        deviceStateController = new EZVIZLoginControl(this);
        viewStateManager = new EZVIZListControl(this);
        SettingsController.SwitchListener handler =
                createSwitchListener(new WeakReference<EZVIZListControl>(viewStateManager));
        EzvizAccountBusiness.getInstance().addListener(handler);
    }

    /**
     * Static, so the listener holds no reference to the fragment itself; a disable event that
     * arrives after the control has been collected is ignored.
     */
    private static SettingsController.SwitchListener createSwitchListener(
            final WeakReference<EZVIZListControl> listRef) {
        return new SettingsController.SwitchListener() {
            @Override
            public void onSwitched(boolean enabled) {
                EZVIZListControl list = listRef.get();
                // Only a switch to disabled acts; enabling leaves the list as it is.
                if (!enabled && list != null) {
                    list.clearDevices();
                }
            }
        };
    }

    /**
     * Runs on every onStart, so a sign-in or sign-out made elsewhere shows up when the tab
     * returns.
     */
    private void stopRefresh() {
        if (!SystemConfig.getInstance().isLoggedIn()) {
            deviceStateController.show();
            viewStateManager.hide();
        } else {
            deviceStateController.hide();
            viewStateManager.show();
        }
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 10, every permission must be granted before the list control opens the
        // scanner; a denial shows a short toast.
        if (requestCode == 10) {
            if (GrantResultChecker.allGranted(grantResults)) {
                viewStateManager.openScanner();
            } else {
                Toast.makeText(getContext(), R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * A failure to start the activity is caught and printed, and the user stays on this tab.
     */
    public void launchActivity(Context context, Class<?> activityClass, int requestCode) {
        try {
            Intent i = new Intent();
            i.setClass(context, activityClass);
            startActivityForResult(i, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the view inflated in onCreateView, or null before onCreateView has run.
     */
    public View cancelRefresh() {
        return rootView;
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // In tablet mode the screen is locked to landscape, otherwise to portrait.
        if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
            super.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {

            super.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setCurrentMenu(MenuType.MENU_ACCOUNT);
        rootView = inflater.inflate(R.layout.icloud_fragment, container, false);
        startRefresh();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();

        stopRefresh();
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}

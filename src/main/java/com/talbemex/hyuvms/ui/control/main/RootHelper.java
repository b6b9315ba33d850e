/*
 * Passed to MenuControl; it forwards context, view lookup, the support fragment manager, the root
 * layout, app exit and the logout progress dialog to the wrapped RootActivity.
 */
package com.talbemex.hyuvms.ui.control.main;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

public class RootHelper {
    private RootActivity activity;

    public RootHelper(RootActivity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return this.activity;
    }

    public View findViewById (int id) {
        return this.activity.findViewById(id);
    }

    public FragmentManager getFragmentManager() {
        return activity.getSupportFragmentManager();
    }

    public void finishApp() {
        this.activity.exitApp();
    }

    public void showLogoutDialog() {
        // Shows the logging-out progress dialog; the confirmation dialog is created separately in
        // RootActivity.onKeyDown.
        this.activity.showLogoutProgress();
    }

    public ViewGroup getRootLayout() {
        return this.activity.getRootLayout();
    }
}

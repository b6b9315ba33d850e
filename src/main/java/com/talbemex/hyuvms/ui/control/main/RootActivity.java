/*
 * Hosts the main menu UI: onCreate builds a RootHelper around this activity and hands it to
 * MenuControl, which the getters here mostly forward to. handleIntent picks the page to show from
 * intents, including a menu restored from saved state. Touch-downs are relayed to the single
 * registered TouchCallback, and permission results for codes 1 to 12 go to MenuControl. onStop
 * marks the app as backgrounded so that onStart later demands the password. Back always asks to
 * log out, and destroying this activity kills the process.
 */
package com.talbemex.hyuvms.ui.control.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.app.ActivityStack;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.MyFrameLayout;
import com.talbemex.hyuvms.ui.component.SlideMenu;
import com.talbemex.hyuvms.ui.component.VerifyPasswordActivity;
import com.talbemex.hyuvms.ui.control.dialog.LayoutSizer;
import hik.pm.service.ezviz.sdk.SdkManager;
import hik.pm.service.ezviz.sdk.SdkTypes;

public class RootActivity extends FragmentActivity {

    private MenuControl navigator;
    /**
     * Notified on every ACTION_DOWN seen by dispatchTouchEvent, before the event reaches any view.
     */
    interface TouchCallback {
        void onTouchDown();
    }

    private TouchCallback touchCallback;
    private RootHelper helper;
    private CustomDialog loadingDialog;

    private ViewGroup rootLayout;

    private void handleIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // With no intent extras the live view page is shown; if extras exist but lack
            // switch_to_fragment, menuType becomes null and null is passed to selectMenu.
            MenuType menuType = MenuType.MENU_LIVE_VIEW;
            boolean isNeedReplayLiveview = false;
            if (bundle != null) {
                menuType = (MenuType) bundle.get("switch_to_fragment");
                isNeedReplayLiveview = bundle.getBoolean("is_need_replay_liveview", false);
            }

            // Only live view with is_need_replay_liveview set takes the replay path; that flag is
            // ignored with any other menu.
            if (menuType == MenuType.MENU_LIVE_VIEW && isNeedReplayLiveview) {
                navigator.replayLiveView();
            } else {
                navigator.selectMenu(menuType);
            }
        }
    }

    private CustomDialog createLogoutDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.kPrompt);
        builder.setMessage(this.getResources().getString(R.string.kLogoutApp) + "?");
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming shows the progress dialog first and then asks MenuControl to refresh
                // its fragments; the cancel listener does nothing.
                showLogoutProgress();
                navigator.refreshFragments();
            }
        });
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return builder.create();
    }

    public MenuControl getNavigator() {
        return navigator;
    }

    public void setTouchCallback(TouchCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    /**
     * Returns the same wrap layout as getHeaderLayout; BaseFragment hides or shows it on
     * orientation changes.
     */
    public FrameLayout getContentFrame() {
        return navigator.getWrapLayout();
    }

    public SlideMenu getLoadingView() {
        return navigator.getSlidingMenu();
    }

    public FrameLayout getPageContainer() {
        return navigator.getPadTitleLayout();
    }

    // 设备界面使用的标题区与页头（由 MenuControl 提供，即 getPageContainer 与 getContentFrame）
    public FrameLayout getTitleBarLayout() {
        return navigator.getPadTitleLayout();
    }

    public FrameLayout getHeaderLayout() {
        return navigator.getWrapLayout();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchCallback != null) {
                    touchCallback.onTouchDown();
                }
                break;
        }
        // The event is always passed on to the superclass, so the callback observes touches
        // without consuming them.
        return super.dispatchTouchEvent(ev);
    }

    public MyFrameLayout getOverlayLayout() {
        return navigator.getContentLayout();
    }

    public void exitApp() {
        // Cancels the progress dialog from showLogoutProgress, if one was ever shown, before the
        // activity finishes.
        if (loadingDialog != null)
            loadingDialog.cancel();

        finish();
        Logger.info("CustomLog", "doFinish()");
        // The process is killed from a separate thread after finish() has been requested, which
        // ends every activity and service in it.
        new Thread(null, new Runnable() {
            public void run() {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).start();
    }

    public void showLogoutProgress() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        LinearLayout mLinearLayout = new LinearLayout(this);
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLinearLayout.setGravity(Gravity.CENTER);

        ProgressBar mProgressBar = new ProgressBar(this);
        mProgressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_drawable));
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 30 dp to pixels for the current density, e.g. 60 px at a density of 2.0; the
        // text below gets no left margin so it sits beside the spinner.
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
        mLayoutParams.setMargins(margin, margin, margin, margin);
        mLinearLayout.addView(mProgressBar, mLayoutParams);

        TextView mTextView = new TextView(this);
        mTextView.setText(getString(R.string.kLogoutting));
        mTextView.setTextColor(Color.BLACK);
        // getDimension already returns pixels, so the size is applied with the PX unit to avoid
        // scaling it twice.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.common_textsize_small_18sp));
        mTextView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams mLayoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutParams2.setMargins(0, margin, margin, margin);
        mLinearLayout.addView(mTextView, mLayoutParams2);
        builder.setCustomViewCompat(mLinearLayout);

        // Kept in loadingDialog so exitApp can cancel it; a second call replaces the reference,
        // and only the newest dialog is cancelled there.
        loadingDialog = builder.createCustomOnly();
        loadingDialog.show();
    }

    public ViewGroup getRootLayout() {
        return this.rootLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (CustomApplication.getInstance().getNetworkState().isPad())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_main_new);
        rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        LayoutSizer.updateLayoutMetrics(this, false);
        helper = new RootHelper(this);
        // navigator must exist before handleIntent below, which calls it, and before any fragment
        // asks for getContentFrame.
        navigator = new MenuControl(helper);
        Intent intent = getIntent();
        // On recreation the menu stored by onSaveInstanceState is copied into the intent so
        // handleIntent reopens that page; the EzvizAccountBusiness enabled flag is read and
        // written back with the same value.
        if (savedInstanceState != null) {
            intent.putExtra("switch_to_fragment", (MenuType) savedInstanceState.get("fragment_index"));
            boolean enabled = EzvizAccountBusiness.getInstance().isEnabled();
            EzvizAccountBusiness.getInstance().setEnabled(enabled);
        }

        handleIntent(intent);
        ActivityStack.getInstance().setCurrentActivity(this);
        CustomApplication.getInstance().getSessionInfo().setForeground(true);
        Intent i = new Intent();
        i.setAction("com.talbemex.hyuvms.business.deviceUpdate.checkBrokenWhenLoginAPP");
        // setPackage limits delivery of the broadcast to receivers in this application.
        i.setPackage(CustomApplication.getInstance().getPackageName());
        sendBroadcast(i);
    }

    @Override
    protected void onDestroy() {
        CustomApplication.getInstance().getSessionInfo().setForeground(false);
        // Destroying this activity therefore ends the whole process through exitApp.
        exitApp();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;

        switch (keyCode) {
            // Back never leaves directly: it opens the logout confirmation and returns true so the
            // default handling is skipped.
            case KeyEvent.KEYCODE_BACK:
                CustomDialog dlg = createLogoutDialog();
                dlg.show();
                b = true;
                break;
            default:
                b = super.onKeyDown(keyCode, event);
                break;
        }

        return b;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 12 all go to MenuControl, e.g. 7 is forwarded while 13 falls through to the
        // superclass.
        switch (requestCode) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 6:
            case 8:
            case 9:
            case 1:
            case 10:
            case 11:
            case 12:
                navigator.dispatchPermissionResult(requestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the static menu shared by all BaseFragments under the key onCreate reads back.
        savedInstanceState.putSerializable("fragment_index", BaseFragment.currentMenu);
        super.onSaveInstanceState(savedInstanceState);
    }

    private boolean ignoreStop = false;

    /**
     * Lets the caller skip the background handling for exactly one onStop; onStart clears it, so
     * it must be set after onStart has run.
     */
    public void setIgnoreStop(boolean value) {
        ignoreStop = value;
    }

    @Override
    protected void onStart() {
        super.onStart();

        ignoreStop = false;
        // The password screen is shown only when the app is flagged as in the background, as
        // onStop does below, and this activity is on top.
        if(CustomApplication.getInstance().isInBackground() && CustomApplication.getInstance().isTopActivity(this)) {
            Intent intent = new Intent(this, VerifyPasswordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(ignoreStop) {
            // A skipped stop consumes the flag, so the following one is handled again.
            ignoreStop = false;
        } else {
            // While the app is still in the foreground, a stop only counts as going to the
            // background if the screen is off.
            if(!CustomApplication.getInstance().isAppForeground()) {
                // Push start is deferred only for an enabled account on the OPEN_SDK_TYPE SDK.
                if(EzvizAccountBusiness.getInstance().isEnabled() && SdkManager.getSdkType() == SdkTypes.SdkType.OPEN_SDK_TYPE) {
                    CustomApplication.getInstance().setPendingPushStart(true);
                }

                //登录状态下才设置为在后台
                if(CustomApplication.getInstance().getSessionInfo().hasSavedVersion()) {
                    CustomApplication.getInstance().setInBackground(true);
                }
            } else {
                PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
                if(!pm.isScreenOn()) {
                    if(CustomApplication.getInstance().getSessionInfo().hasSavedVersion()) {
                        CustomApplication.getInstance().setInBackground(true);
                    }
                }
            }
        }
    }
}

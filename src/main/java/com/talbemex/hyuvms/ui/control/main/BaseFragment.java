/*
 * Gives fragments hosted by RootActivity shared handling for an idle timer, wake lock, keyguard
 * and keyboard dismissal. When live view or playback turns to landscape, the activity's content
 * frame is hidden and an IdleTimerTask starts in the paused state. Touch-downs relayed through the
 * registered TouchCallback reset its countdown, and its timeout clears refreshPaused. onCreate
 * must run with a RootActivity host, because it casts getActivity() and reads system services from
 * it.
 */
package com.talbemex.hyuvms.ui.control.main;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.ui.control.liveview.IdleTimerTask;
import com.talbemex.hyuvms.ui.control.liveview.LiveViewFragment;
import com.talbemex.hyuvms.ui.control.playback.PlaybackFragment;

public abstract class BaseFragment extends Fragment implements View.OnTouchListener {
    /**
     * 自动刷新任务
     */
    private IdleTimerTask refreshTask;
    /**
     * Static, so one value is shared by every fragment instance; setCurrentMenu on any fragment
     * changes it for all, and RootActivity saves it across recreation.
     */
    public static MenuType currentMenu = MenuType.MENU_LIVE_VIEW;
    protected MenuVisibilityListener contentHolder;
    protected boolean refreshPaused = false;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private RootActivity.TouchCallback touchCallback;
    private boolean keyguardDisabled = false;
    private KeyguardManager.KeyguardLock keyguardLock;

    /**
     * 重置自动刷新任务的计时
     */
    private void cancelRefresh() {
        if (refreshTask != null) {
            refreshTask.resetTimer();
        }
    }

    /**
     * 触发自动刷新任务
     */
    private void startRefresh() {
        // Creates at most one task: while refreshTask is non-null, repeated calls, such as two
        // landscape configuration changes in a row, keep the running task.
        if (refreshTask == null) {
            refreshTask = new IdleTimerTask(new IdleTimerTask.TimeoutListener() {
                @Override
                public void onTimeout() {
                    resumeRefresh();
                }
            });

            refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 停止自动刷新任务
     */
    private void stopRefresh() {
        if (refreshTask != null) {
            // cancel(false) stops the task without interrupting its thread, and nulling the field
            // lets the next startRefresh create a fresh task.
            refreshTask.cancel(false);
            refreshTask = null;
        }
    }

    /**
     * 数据初始化
     */
    public abstract void refreshData();

    protected void lockOrientation(int orientation) {
        if (this.getActivity() != null) {
            this.getActivity().setRequestedOrientation(orientation);
        }
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public void setCurrentMenu(MenuType menu) {
        currentMenu = menu;
    }

    public void setContentHolder(MenuVisibilityListener contentHolder) {
        this.contentHolder = contentHolder;
    }

    protected void pauseRefresh() {
        // Does nothing when no task exists, so in portrait, where the task has been stopped,
        // refreshPaused stays false.
        if (refreshTask != null) {
            refreshPaused = true;
            refreshTask.resetTimer(); // 重置自动刷新任务的计时
        }
    }

    protected void resumeRefresh() {
        refreshPaused = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        //直播,回放横屏隐藏标题栏
        if ((currentMenu == MenuType.MENU_LIVE_VIEW && this instanceof LiveViewFragment) ||
                (currentMenu == MenuType.MENU_PLAYBACK && this instanceof PlaybackFragment)) {
            // Landscape: hide the frame, then create the task and pause it at once, so
            // refreshPaused is true until the first timeout.
            if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
                getRootActivity().getContentFrame().setVisibility(View.INVISIBLE);
                startRefresh();
                pauseRefresh();
            } else {
                // Portrait on a pad still hides the frame, and only a phone shows it again; the
                // task is then dropped and the flag cleared.
                if (CustomApplication.getInstance().getNetworkState().isPad()) {
                    getRootActivity().getContentFrame().setVisibility(View.INVISIBLE);
                } else {
                    getRootActivity().getContentFrame().setVisibility(View.VISIBLE);
                }

                stopRefresh(); // 停止自动刷新
                resumeRefresh(); // 恢复自动刷新
            }
        } else {
            // Other fragments, or these two when their menu is not current, only change the frame
            // on a pad, where it is hidden; on a phone its visibility is left as it was.
            if (CustomApplication.getInstance().getNetworkState().isPad()) {
                getRootActivity().getContentFrame().setVisibility(View.INVISIBLE);
            }
        }

        super.onConfigurationChanged(newConfig);
    }

    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and needs the fragment to be attached already; a host that is
        // not a RootActivity fails the cast.
        powerManager = (PowerManager) getRootActivity().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                this.getClass().getName());

        touchCallback = new RootActivity.TouchCallback() {
            @Override
            public void onTouchDown() {
                cancelRefresh();
            }
        };

        super.onCreate(savedInstanceState);
    }

    public void onPause() {
        // Mirrors onResume: the task only exists in landscape, so it is stopped on pause and
        // recreated on resume, while in portrait neither call touches it.
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            stopRefresh();
        }

        // keyguardLock is non-null only after disableKeyguard2 has run, so fragments that never
        // called it skip both keyguard steps.
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }

        super.onPause();
    }

    public void onResume() {
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            startRefresh();
        }

        if (keyguardLock != null) {
            keyguardLock.disableKeyguard();
        }

        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager manager = (InputMethodManager) getRootActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard when a gesture starts, guarded because there may be no focused
        // view or window token.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getRootActivity().getCurrentFocus() != null
                    && getRootActivity().getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getRootActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        return false;
    }

    public RootActivity getRootActivity() {
        return (RootActivity) getActivity();
    }

    protected WindowManager getRootWindowManager() {
        return getRootActivity().getWindowManager();
    }

    /**
     * 切换自动刷新任务的暂停状态
     */
    public void toggleRefresh() {
        // With no task, as in portrait, toggling from false calls pauseRefresh, which does
        // nothing, so the flag stays false.
        if (refreshPaused) {
            resumeRefresh();
        } else {
            pauseRefresh();
        }
    }

    protected void registerTouchCallback() {
        // Both checks matter: touchCallback is set only in onCreate, and RootActivity holds a
        // single callback, so the last fragment to register replaces any earlier one.
        if (getRootActivity() != null && touchCallback != null) {
            getRootActivity().setTouchCallback(touchCallback);
        }
    }

    public void acquireWakeLock() {
        // The isHeld checks pair acquire and release one to one, so repeated calls never stack
        // extra holds on the wake lock.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void disableKeyguard2() {
        // This runs once per fragment instance. The lock object is kept so onPause re-enables the
        // keyguard and onResume disables it again.
        if (!keyguardDisabled) {
            KeyguardManager keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("BaseFragment");
            keyguardLock.disableKeyguard();
            keyguardDisabled = true;
        }
    }

}

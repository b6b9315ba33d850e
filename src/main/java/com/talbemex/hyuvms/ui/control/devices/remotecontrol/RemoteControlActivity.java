/*
 * Turns the screen into a remote control for the current device session. The menu and cancel
 * buttons, a tap, and four swipe directions on a gesture layout each start a background task that
 * sends a fixed key code for that session. When a send fails, a centered toast shows the
 * translated error text. The session is read from LocalDeviceInfoActivity.currentDevice in
 * onCreate and used by every task. The back button hands it to LocalDeviceBusiness.addChannel
 * before closing.
 */
package com.talbemex.hyuvms.ui.control.devices.remotecontrol;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.business.devicecontrol.KeyPressBusiness;
import com.talbemex.hyuvms.business.devicecontrol.LocalDeviceBusiness;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.devices.adddevices.LocalDeviceInfoActivity;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;

import hik.pm.gaia.error.base.ErrorDispatcher;

public class RemoteControlActivity extends BaseActivity implements View.OnTouchListener {

    /**
     * Log tag passed to Logger for the swipe-direction messages in onFling.
     */
    private static String TAG2 = "RemoteControlActivity";

    private Button menuButton;

    private Button cancelButton;

    private LinearLayout gestureContent;

    /**
     * 手势的临界值
     */
    private final int swipeThreshold = 40;

    /**
     * 对于事件的解析类
     */
    private GestureDetector gestureDetector;

    private DeviceSession deviceInfo;

    private void initViews() {

        menuButton = (Button) findViewById(R.id.btn_menu);
        cancelButton = (Button) findViewById(R.id.btn_cancle);
        gestureContent = (LinearLayout) findViewById(R.id.gesture_detector_content);

        // leftButton, rightButton and titleView are not declared here, so they come from
        // BaseActivity; the right button is hidden rather than removed, so the title bar keeps its
        // layout.
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.kRemoteControl);
    }

    private void bindListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the session back through addChannel before the activity closes.
                LocalDeviceBusiness.getInstance().addChannel(deviceInfo);
                RemoteControlActivity.this.finish();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click creates a new CommandTask, because an AsyncTask instance can be
                // executed only once.
                new CommandTask(deviceInfo, 12).execute();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CommandTask(deviceInfo, 14).execute();
            }
        });
        //对手势布局加上触摸监听
        gestureContent.setOnTouchListener(RemoteControlActivity.this);
        // The detector's result is returned from onTouch, and onDown returns false. Making the
        // layout clickable lets its own touch handling take the down event, so the rest of the
        // gesture still reaches this listener.
        gestureContent.setClickable(true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_device_remote);

        //创建手势GestureDetector
        gestureDetector = new GestureDetector(this, new GestureListener());

        initViews();
        bindListeners();

        // Listeners read deviceInfo when they fire, not when they are bound, so assigning it after
        // bindListeners still gives every task this session.
        deviceInfo = LocalDeviceInfoActivity.currentDevice;
        LocalDeviceBusiness.getInstance().isOnline(deviceInfo);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns whether the detector handled the event; false lets the view's default handling
        // run.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 手势监听
     */
    private class GestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            Log.i("MyGesture", "onDown");
            return false;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            Log.i("MyGesture", "onShowPress");
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            Log.i("MyGesture", "onSingleTapUp");
            // A single tap sends code 13 and returns false, so the tap is not reported as
            // consumed.
            new CommandTask(deviceInfo, 13).execute();
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            Log.i("MyGesture", "onLongPress");
        }

        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
            Log.i("MyGesture", "onFling");

            boolean flag = false;
            // Despite the names, dy holds the horizontal start-minus-end distance and dx the
            // vertical one.
            float dy = startEvent.getX() - endEvent.getX();
            float dx = startEvent.getY() - endEvent.getY();
            //滑动的距离
            if (Math.abs(dy) < Math.abs(dx) && Math.abs(dx) > swipeThreshold) {
                if (dx > 0) {
                    Logger.log(TAG2, "上滑");
                    new CommandTask(deviceInfo, 15).execute();
                } else {
                    Logger.log(TAG2, "下滑");
                    new CommandTask(deviceInfo, 16).execute();
                }
                flag = true;
            } else if (Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) > swipeThreshold) {
                if (dy > 0) {
                    Logger.log(TAG2, "左滑");
                    new CommandTask(deviceInfo, 17).execute();
                } else {
                    Logger.log(TAG2, "右滑");
                    new CommandTask(deviceInfo, 18).execute();
                }
                flag = true;
            }
            // True only when a swipe passed the threshold and a command was sent.
            return flag;
        }
    }

    /**
     * Runs one key-code send off the UI thread and reports failure on the UI thread.
     */
    private class CommandTask extends AsyncTask<Void, Void, Boolean> {
        private DeviceSession device;
        private int command;
        private boolean success;
        private String errorMessage;

        CommandTask(DeviceSession device, int command) {
            this.device = device;
            this.command = command;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result is kept in a field, and onPostExecute reads that field instead of its res
            // parameter; both hold the same value.
            success = KeyPressBusiness.getInstance().isAvailable(device, command);

            if (!success) {
                // Reads the last dispatched error right after the failed call and translates it to
                // display text.
                errorMessage = ErrorTranslator.getInstance().getErrorMessage(ErrorDispatcher.getLastError());
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            if (!success) {
                // Success shows nothing; failure shows errorMessage for a short time.
                ToastUtil.makeCenteredToast((Context) RemoteControlActivity.this, (CharSequence) errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }
}

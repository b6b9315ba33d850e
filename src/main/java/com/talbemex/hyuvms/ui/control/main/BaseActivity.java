/*
 * Supplies a shared shell for activities: onCreate installs a base layout with a title bar and a
 * content frame, and the overridden setContentView calls place each subclass's layout inside that
 * frame instead of replacing the whole window. onCreate also fixes the screen orientation from the
 * device type and registers the activity with ActivityStack, which onDestroy undoes. onStart sends
 * the user to VerifyPasswordActivity whenever the application reports it is in the background.
 * Subclasses must call super.onCreate before their own setContentView, since the frame is looked
 * up there.
 */
package com.talbemex.hyuvms.ui.control.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.ActivityStack;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.ui.component.VerifyPasswordActivity;
import com.talbemex.hyuvms.ui.control.play.SingleChannelActivity;

public abstract class BaseActivity extends Activity {
    private static Handler uiHandler;
    private static String TAG = "BaseActivity";

    protected RelativeLayout rootLayout;
    protected ViewGroup titleBar;
    protected FrameLayout contentLayout;
    protected TextView titleView;
    protected ImageView leftButton;
    protected ImageView rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version directly, because this class's own setContentView would try
        // to fill contentLayout, which is still null at this point.
        super.setContentView(R.layout.base_activity);

		// SingleChannelActivity on a phone keeps whatever orientation is otherwise in effect,
		// while every other subclass is locked to portrait on a phone; on a pad both are locked to
		// sensor landscape.
		if (this instanceof SingleChannelActivity) {
            //单通道界面只在平板模式下强制横屏
            if (CustomApplication.getInstance().getNetworkState().isPad())
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            if (CustomApplication.getInstance().getNetworkState().isPad())
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        rootLayout = (RelativeLayout) this.findViewById(R.id.rootview);
        titleBar = (ViewGroup) this.findViewById(R.id.base_titlebar);
        contentLayout = (FrameLayout) this.findViewById(R.id.base_content);
        titleView = (TextView) this.findViewById(R.id.base_center_title);
        leftButton = (ImageView) this.findViewById(R.id.base_left_button);
        rightButton = (ImageView) this.findViewById(R.id.base_right_button);
        uiHandler = new Handler(Looper.getMainLooper());

        // 将该activity加入ActivityStack
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 从ActivityStack中删除该activity
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The background flag is set elsewhere, for example in RootActivity.onStop; here it only
        // decides whether the password screen is pushed on top of this activity.
        if (CustomApplication.getInstance().isInBackground()) {
            Intent intent = new Intent(BaseActivity.this, VerifyPasswordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Both overloads clear the frame first, so a second call replaces the earlier content
        // rather than stacking it.
        contentLayout.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, contentLayout, true);
    }

    @Override
    public void setContentView(View view) {
        contentLayout.removeAllViews();
        contentLayout.addView(view);
    }

}

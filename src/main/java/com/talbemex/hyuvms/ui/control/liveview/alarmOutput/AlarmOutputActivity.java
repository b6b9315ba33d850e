/*
 * Shows a full-screen list of a device's alarm outputs, each with an on/off switch. The launcher
 * opens it on non-tablet devices and passes the device's database id in the "device_db_id" extra.
 * onCreate looks the device up through DeviceManager and hands its sub-device list to
 * AlarmOutputAdapter. The adapter's switch callback comes back here, where the result of
 * AlarmOutputBusiness.hasStatus decides whether a toggle stands. The activity shares the static
 * MenuControl.maskLayout with its caller: onStart shows it, and closing through finish() or
 * onPause hides it. Window flags, sizing and the exit animation follow the landscape flag from the
 * application's network state.
 */
package com.talbemex.hyuvms.ui.control.liveview.alarmOutput;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.app.ActivityStack;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.devicecontrol.AlarmOutputBusiness;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.main.MenuControl;

import java.util.ArrayList;

public class AlarmOutputActivity extends Activity
{
    private View mainLayout=null;
    private LinearLayout alarmOutputLayout=null;
    private ListView listView;
    /**
     * Starts as an empty list so the adapter always has something to show when no device is found;
     * onCreate replaces it with the device's sub-device list.
     */
    private ArrayList<DeviceSession.ChannelOption> alarmOutputs=new ArrayList<>();
    private AlarmOutputAdapter adapter;
    private AlarmOutputAdapter.OnSwitchClickListener switchListener;
    private RelativeLayout topLayout;
    private View rightLayout;
    private DeviceSession device;



    /**
     * Both the top bar and the right-hand area close the screen through the overridden finish().
     * This must run before initAdapter, because the adapter receives switchListener when it is
     * built and calls it on every switch tap without a null check.
     */
    private void bindListeners()
    {
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        switchListener = new AlarmOutputAdapter.OnSwitchClickListener() {
            @Override
            public void onSwitchToggled(DeviceSession.ChannelOption alarmOutput) {
                // The adapter has already flipped the option's enabled flag before calling this,
                // so when hasStatus returns true only a redraw is needed.
                if (AlarmOutputBusiness.getInstance().hasStatus(device, alarmOutput)) {
                    adapter.notifyDataSetChanged();
                } else {
                    // Revert the toggle when the device rejected the change
                    for (DeviceSession.ChannelOption option : alarmOutputs) {
                        if (option.getIndex() == alarmOutput.getIndex()) {
                            alarmOutput.setEnabled(!alarmOutput.isEnabled());
                        }
                    }
                    // The toast text is the last error recorded by the error dispatcher, passed
                    // through ErrorTranslator for display.
                    ToastUtil.showToast(AlarmOutputActivity.this, ErrorTranslator.getInstance().getErrorMessage(hik.pm.gaia.error.base.ErrorDispatcher.getLastError()), Toast.LENGTH_SHORT);
                }
            }
        };

    }


    /**
     * In landscape the window goes full screen, the panel width becomes the display height (the
     * shorter side in landscape) and the list panel's height is set to that same value. In
     * portrait the panel fills its parent and the list height comes from the
     * alarm_output_layout_height dimension. Needs mainLayout and alarmOutputLayout to be found
     * first.
     */
    private void adjustLayout()
    {
        ViewGroup.LayoutParams params=mainLayout.getLayoutParams();
        ViewGroup.LayoutParams alarmOutputParams= alarmOutputLayout.getLayoutParams();
        if(CustomApplication.getInstance().getNetworkState().isLandscape()) //横屏
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            params.width = getResources().getDisplayMetrics().heightPixels;
            params.height= ViewGroup.LayoutParams.MATCH_PARENT;
            alarmOutputParams.height=params.width;

        }
        else //竖屏
        {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            params.width=ViewGroup.LayoutParams.MATCH_PARENT;
            params.height=ViewGroup.LayoutParams.MATCH_PARENT;
            alarmOutputParams.height= (int) getResources().getDimension(R.dimen.alarm_output_layout_height);
        }


        mainLayout.setLayoutParams(params);


    }

    private void initAdapter()
    {
        adapter = new AlarmOutputAdapter(this,alarmOutputs,switchListener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shared exit path: hides the caller's mask overlay and reports RESULT_CANCELED. It then calls
     * Activity.finish directly so the overridden finish() below is not entered again.
     */
    private void finishWithResultCanceled()
    {
        MenuControl.maskLayout.setVisibility(View.GONE);
        setResult(RESULT_CANCELED);
        super.finish();
    }


    /**
     * Every finish() call goes through finishWithResultCanceled, so the mask is hidden on each
     * exit. The exit animation pair matches the one the launcher uses on entry for the same
     * orientation.
     */
    @Override
    public void finish()
    {
        finishWithResultCanceled();
        if(CustomApplication.getInstance().getNetworkState().isLandscape())
        {
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
        else
        {
            overridePendingTransition(R.anim.popup_show, R.anim.popup_dismiss);
        }

    }



    /**
     * Re-sizes the layout for the new orientation before passing the change on.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        adjustLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_output_frame);
        mainLayout=findViewById(R.id.main_layout);
        alarmOutputLayout= (LinearLayout) findViewById(R.id.alarm_output_layout);
        adjustLayout();

        listView= (ListView) findViewById(R.id.alarm_output_listview);
        topLayout= (RelativeLayout) findViewById(R.id.top_layout);
        rightLayout=findViewById(R.id.right_layout);
        // A missing extra reads as -1, which skips the lookup. With no device found, the list
        // stays empty and device stays null.
        long streamDbId=getIntent().getLongExtra("device_db_id", -1L);
        if (streamDbId > -1L) {
            device= DeviceManager.getInstance().getDevice(streamDbId);
            if (device != null) {
                alarmOutputs=device.getSubDevices();
            }
        }
        bindListeners();
        initAdapter();
        // Paired with removeActivity in onDestroy.
        ActivityStack.getInstance().addActivity(this);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }


    /**
     * Leaving the screen for any reason closes it with RESULT_CANCELED. This path skips the custom
     * exit animation set in finish().
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        finishWithResultCanceled();
    }

    @Override
    protected void onStart()
    {
        // Dims the caller's screen with the mask_bg colour while this activity is visible;
        // finishWithResultCanceled hides the mask again.
        MenuControl.maskLayout.setBackgroundColor(getResources().getColor(R.color.mask_bg));
        MenuControl.maskLayout.setVisibility(View.VISIBLE);
        super.onStart();

    }

}

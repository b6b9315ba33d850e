/*
 * Shows the devices returned by DeviceManager in an AlarmSettingListAdapter under the alarm push
 * title, with the left button closing the screen. onCreate sets the layout, then binds the views,
 * fills the list and attaches the back listener, in that order, because findViewById needs the
 * layout and the permission callback needs the adapter.
 */
package com.talbemex.hyuvms.ui.control.alarm;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;
import com.talbemex.hyuvms.ui.control.permission.GrantResultChecker;

import java.util.ArrayList;

public class AlarmSettingActivity extends BaseActivity {
    private AlarmSettingListAdapter adapter;

    private ListView alarmListView;

    /**
     * leftButton, rightButton and titleView are inherited from BaseActivity; the right button is
     * hidden but keeps its space.
     */
    private void initViews() {
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.INVISIBLE);
        titleView.setText(R.string.kAlarmPushSet);
        alarmListView = (ListView) findViewById(R.id.alarm_setting_list);
    }

    private void loadSettings() {
        ArrayList<DeviceSession> sessions = DeviceManager.getInstance().getDevices();
        adapter = new AlarmSettingListAdapter(this, sessions);
        alarmListView.setAdapter(adapter);
    }

    private void setListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_setting_layout);
        initViews();
        loadSettings();
        setListeners();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled here: the adapter toggles the alarm when allGranted
        // succeeds and shows its denied notice otherwise; other codes go to BaseActivity.
        if(requestCode == 1) {
            if(GrantResultChecker.allGranted(grantResults)) {
                adapter.toggleDeviceAlarm();
            }
            else {
                adapter.showPermissionDenied();
            }
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}

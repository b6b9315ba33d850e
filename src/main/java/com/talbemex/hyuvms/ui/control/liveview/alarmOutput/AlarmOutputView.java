/*
 * Tablet counterpart of AlarmOutputActivity: a vertical LinearLayout holding the same list of
 * alarm outputs with on/off switches, shown inside the launcher's dialog. The adapter is built
 * over an empty list during construction. setDeviceConfigList fills that list later, after looking
 * the device up by database id. Switch taps are checked through AlarmOutputBusiness in the same
 * way as in the activity.
 */
package com.talbemex.hyuvms.ui.control.liveview.alarmOutput;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.devicecontrol.AlarmOutputBusiness;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.ToastUtil;

import java.util.ArrayList;

public class AlarmOutputView extends LinearLayout
{
    private ListView listView;
    private ArrayList<DeviceSession.ChannelOption> alarmOutputs = new ArrayList<>();
    private AlarmOutputAdapter adapter;
    private AlarmOutputAdapter.OnSwitchClickListener switchListener;
    private DeviceSession device;



    public AlarmOutputView(Context context)
    {
        super(context);
        initialize();
    }


    /**
     * Order matters: the layout must be inflated before the list view can be found, and the
     * listener must exist before the adapter, which receives it at construction.
     */
    private void initialize() {
        this.setOrientation(VERTICAL);

        LayoutInflater.from(getContext()).inflate(R.layout.alarm_output_layout, this);
        findViews();
        createSwitchListener();
        setupAdapter();
    }


    private void findViews()
    {
        listView = (ListView) this.findViewById(R.id.alarm_output_listview);
    }


    private void createSwitchListener()
    {
        switchListener = new AlarmOutputAdapter.OnSwitchClickListener() {
            @Override
            public void onSwitchToggled(final DeviceSession.ChannelOption alarmOutput) {
                // The adapter has already flipped the flag, so when hasStatus returns true only a
                // redraw is needed.
                if (AlarmOutputBusiness.getInstance().hasStatus(device, alarmOutput)) {
                    adapter.notifyDataSetChanged();
                } else {
                    // Revert the toggle when the device rejected the change
                    for (DeviceSession.ChannelOption option : alarmOutputs) {
                        if (option.getIndex() == alarmOutput.getIndex()) {
                            option.setEnabled(!option.isEnabled());
                        }
                    }
                    // Redraws so the switch image shows the restored state alongside the error
                    // toast.
                    adapter.notifyDataSetChanged();
                    ToastUtil.showToast(AlarmOutputView.this.getContext(), ErrorTranslator.getInstance().getErrorMessage(hik.pm.gaia.error.base.ErrorDispatcher.getLastError()), Toast.LENGTH_SHORT);
                }
            }
        };
    }


    private void setupAdapter()
    {
        adapter = new AlarmOutputAdapter(getContext(),alarmOutputs,switchListener);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    /**
     * The adapter holds this same list object, so the list is cleared and refilled rather than
     * replaced. A negative id or an unknown device leaves the list and the device field as they
     * were; until a lookup succeeds, device is null.
     */
    public void setDeviceConfigList(long deviceDbId)
    {
        if (deviceDbId > -1L)
        {
            device = DeviceManager.getInstance().getDevice(deviceDbId);
            if (device != null)
            {
                alarmOutputs.clear();
                alarmOutputs.addAll(device.getSubDevices());
                adapter.notifyDataSetChanged();
            }
        }
    }



}

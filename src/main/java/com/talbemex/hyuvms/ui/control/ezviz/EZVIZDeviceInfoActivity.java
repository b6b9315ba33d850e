/*
 * Shows a device's name and channel count from intent extras and opens live view for its channels.
 * The device is looked up by id in TaskManager's list. On the preview click it is looked up again,
 * and its channels are mapped to numbered windows in LiveMemoryRepository. RootActivity is then
 * started on the live-view menu.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.entity.MemoryChannel;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.main.RootActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class EZVIZDeviceInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Defaults to 0 when the extra is missing, and then it matches only a device whose id is 0.
     */
    private long deviceId;

    private String deviceName;
    private int channelCount;
    private int counter = 0;

    private TextView nameTextView;
    private TextView channelTextView;
    private LinearLayout previewLayout;
    Device device = null;

    private void initViews() {
        leftButton.setBackgroundResource(R.drawable.back_selector);
        rightButton.setVisibility(View.GONE);
        nameTextView = (TextView) findViewById(R.id.tv_ezviz_dvinfo_name);
        channelTextView = (TextView) findViewById(R.id.tv_ezviz_dvinfo_channel);
        previewLayout = (LinearLayout) findViewById(R.id.ll_ezviz_dvinfo_preview);
    }

    /**
     * Also writes the title and text views, so it must run after initViews.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        deviceId = intent.getLongExtra("device_item_device_id", 0);
        deviceName = intent.getStringExtra("device_item_name");
        channelCount = intent.getIntExtra("device_item_channal_count", 0);
        titleView.setText(R.string.kDeviceInfo);
        nameTextView.setText(deviceName);
        channelTextView.setText(String.valueOf(channelCount));
        Iterator<Device> iterator = TaskManager.getInstance().getItems().iterator();
        while (iterator.hasNext()) {
            Device item = iterator.next();
            if(item.getDeviceId()==deviceId){
                this.device = item;
                break;
            }
        }
        if (this.device == null) {
        }

    }

    private void bindListeners() {
        previewLayout.setOnClickListener(this);
        leftButton.setOnClickListener(this);
    }

    /**
     * Reads the list again at click time instead of using the device field, so a device removed
     * since the screen opened makes the click do nothing.
     */
    private void openLiveView() {
        Device target = null;
        Iterator<Device> iterator = TaskManager.getInstance().getItems().iterator();
        while (iterator.hasNext()) {
            Device item = iterator.next();
            if(item.getDeviceId()==deviceId){
                target = item;
                break;
            }
        }

        if (target!=null) {
            // The repository is cleared first so live view receives only this device's channels.
            LiveMemoryRepository.getInstance().clear();

            ArrayList<MemoryChannel> channels = new ArrayList<>();
            // windowId and i advance together, so the window limit of 32 is the cap that binds. A
            // 40-channel device yields windows 0 to 31, and a 4-channel device yields windows 0 to
            // 3.
            for (int windowId = 0, i = 0; i<target.getChannelCount() && i<100 && windowId!=32;++windowId, ++i) {
                // Channels are read by index up to getChannelCount(), so the channel list and the
                // count must agree.
                DeviceChannel channel = target.getChannels().get(i);
                channels.add(new MemoryChannel(
                    1,
                    channel.getChannelId(),
                    channel.getAddress(),
                    channel.getChannelNo(),
                    channel.getType(),
                    windowId
                ));
            }
            LiveMemoryRepository.getInstance().setChannels(channels);
            Intent intent = new Intent();
            intent.setClass(this, RootActivity.class);
            Bundle bundle = new Bundle();
            // RootActivity is told to switch to the live-view fragment, with the replay flag set.
            bundle.putSerializable("switch_to_fragment", MenuType.MENU_LIVE_VIEW);
            bundle.putBoolean("is_need_replay_liveview", true);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.base_left_button:
            finish();
            break;
        case R.id.ll_ezviz_dvinfo_preview:
            openLiveView();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ezviz_device_info);

        initViews();
        bindListeners();
        readIntentExtras();
    }
}

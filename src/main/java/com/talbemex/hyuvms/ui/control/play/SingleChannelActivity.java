/*
 * Lists channels for the user to pick and returns the choice to the calling screen. The intent's
 * play_type sets the mode: 1 is live preview, and any other value is playback, which also shows a
 * start/end time range picker. onCreate builds the views, sets the default time range, fills the
 * list from in-memory device and group data, and only then wires listeners, because the listeners
 * use the picker that initTimeRange creates. Pull-to-refresh runs ChannelLoadTask, which refreshes
 * devices in a thread pool and then rebuilds the list while keeping the current selection.
 */
package com.talbemex.hyuvms.ui.control.play;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns.EzvizDeviceBusiness;
import com.talbemex.hyuvms.business.devicecontrol.DeviceRefreshTask;
import com.talbemex.hyuvms.entity.FavoriteGroupEntity;
import com.talbemex.hyuvms.entity.MemoryChannel;
import com.talbemex.hyuvms.entity.PlaybackMemoryChannel;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.channel.RecordItem;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.manager.group.GroupManager;
import com.talbemex.hyuvms.data.playback.PlaybackChannelManager;
import com.talbemex.hyuvms.ui.control.dialog.CalendarRange;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;
import com.talbemex.hyuvms.ui.control.main.FixLinearLayoutManager;
import com.talbemex.hyuvms.ui.control.main.MenuControl;
import com.talbemex.hyuvms.ui.control.play.adapter.ChannelPopAdapter;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelGroup;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelInfo;
import com.talbemex.hyuvms.ui.control.play.model.bean.DeviceInfo;
import com.talbemex.hyuvms.ui.control.play.model.type.DeviceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SingleChannelActivity extends BaseActivity {

    /**
     * Shared by both time labels; the pattern has no seconds field, so labels show minute
     * precision.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private SwipeToLoadLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ChannelPopAdapter channelAdapter;
    private RelativeLayout playbackTimeLayout;
    private LinearLayout timeStartLayout, timeEndLayout;
    private TextView timeStartValue, timeEndValue;
    private LinearLayout dateTimePickerLayout;
    private DateTimePickerControl timeRangeController;
    private View rightLayout, mainLayout;
    private int playType = 1; // 播放类型，1-实时预览，其他-回放
    private boolean playbackMode = false;
    /**
     * Copied from the intent and placed unchanged into the MemoryChannel or PlaybackMemoryChannel
     * built when a channel is picked.
     */
    private int selectedWindowSerial = 0;
    /**
     * Hold the current time until initTimeRange sets the range; afterwards the picker callback in
     * bindListeners copies CalendarRange values into them.
     */
    private Calendar startCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_channel_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Missing extras fall back to live preview (1) and window 0.
        playType = getIntent().getIntExtra("play_type", 1);
        selectedWindowSerial = getIntent().getIntExtra("selected_window_serial", 0);

        // Order matters: initViews finds the time labels that initTimeRange writes, and
        // initTimeRange creates timeRangeController, which bindListeners dereferences.
        initViews();
        initTimeRange();
        loadChannels(false);
        bindListeners();
        updateLayoutForOrientation();
    }

    /**
     * Toggles the picker for the tapped field. Tapping the already selected field hides the picker
     * and deselects it; tapping the other field shows the picker, switches its slot and moves the
     * selection, so at most one field is selected. The start field calls setUseSecondSlot(true)
     * and the end field calls it with false.
     */
    private void onTimeOptionClick(View layout) {
        if (layout == timeStartLayout) {
            if (timeStartLayout.isSelected()) {
                timeRangeController.setVisibility(View.GONE);
                timeStartLayout.setSelected(false);
            } else {
                timeRangeController.setUseSecondSlot(true);
                timeRangeController.setVisibility(View.VISIBLE);
                timeStartLayout.setSelected(true);
                timeEndLayout.setSelected(false);
            }
        } else if (layout == timeEndLayout) {
            if (timeEndLayout.isSelected()) {
                timeRangeController.setVisibility(View.GONE);
                timeEndLayout.setSelected(false);
            } else {
                timeRangeController.setUseSecondSlot(false);
                timeRangeController.setVisibility(View.VISIBLE);
                timeStartLayout.setSelected(false);
                timeEndLayout.setSelected(true);
            }
        }
    }

    private void updateChannelList(List<ChannelGroup> groupArray, List<DeviceInfo> liveDeviceArray) {
        // The adapter is null until initViews runs, and the update is skipped in that case.
        if (channelAdapter != null) {
            channelAdapter.setItems(groupArray, liveDeviceArray);
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes device state off the UI thread, then rebuilds the list on the UI thread through
     * onPostExecute.
     */
    private class ChannelLoadTask extends AsyncTask<Void, Void, Void> {

        protected Void loadChannelsInBackground(Void... params) {

            //// 加载本地设备
            final List<DeviceSession> localDeviceArray = DeviceManager.getInstance().getDevices();
            List<Runnable> taskArray = new ArrayList<Runnable>();
            // One DeviceRefreshTask is queued per local device session.
            for (final DeviceSession device : localDeviceArray) {
                taskArray.add(new DeviceRefreshTask(device));
            }

            //// 加载萤石设备
            if (EzvizAccountBusiness.getInstance().isEnabled()) {
                // When the cloud account business reports enabled, one more task sets the cloud
                // device business's probing flag to false.
                taskArray.add(new Runnable() {
                    @Override
                    public void run() {
                        EzvizDeviceBusiness.getInstance().setProbing(false);
                    }
                });
            }

            // 线程池至少需要一个线程
            int threadCount = taskArray.size() < 6 ? Math.max(taskArray.size(), 1) : 6;
            // Pool size is the task count capped at 6: 0 tasks give 1 thread, 3 give 3, and 10
            // give 6 with the rest queued.
            ExecutorService executorService = Executors.newFixedThreadPool(threadCount);

            for (Runnable r : taskArray) {
                executorService.submit(r);
            }

            //// 执行结束
            executorService.shutdown();
            try {
                // Blocks this background thread until every submitted refresh finishes; the
                // shutdown call before it stops new submissions so termination can be reached.
                executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // If interrupted, the task returns early without waiting for the remaining
                // refreshes, and the finally block then interrupts any that are still running.
                return null;
            } finally {
                executorService.shutdownNow();
            }

            return null;
        }

        /**
         * Runs on the UI thread: stops the pull-to-refresh spinner and rebuilds the list with the
         * selection kept.
         */
        protected void onLoadFinished(Void result) {
            super.onPostExecute(result);
            swipeRefreshLayout.setRefreshing(false);
            loadChannels(true);
        }

        @Override
        protected Void doInBackground(Void[] params) {
            return loadChannelsInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }
    }

    /**
     * Builds two lists from current in-memory data and hands both to the adapter: live devices
     * (local sessions, then cloud devices when that account is enabled) and favourite groups with
     * their records. When selectFirstDevice is true and the adapter exists, the adapter's current
     * device and group selections are read first. Rebuilt entries with the same ids are then
     * marked selected, so a refresh keeps the user's choice.
     */
    private void loadChannels(boolean selectFirstDevice) {

        DeviceInfo selectedDevice = null;
        ChannelGroup selectedChannel = null;

        if (selectFirstDevice && channelAdapter != null) {
            selectedDevice = channelAdapter.getSelectedGroup();
        }

        if (selectFirstDevice && channelAdapter != null) {
            selectedChannel = channelAdapter.getSelectedChannel();
        }

        //// ↓ 加载设备列表
        List<DeviceInfo> liveDevicelist = new ArrayList<DeviceInfo>();

        //// 加载本地设备
        final List<DeviceSession> localDeviceArray = DeviceManager.getInstance().getDevices();
        for (DeviceSession device : localDeviceArray) {
            // Local devices with no selected channels are left out entirely.
            if (device.getSelectedChannelCount() > 0) {
                ArrayList<ChannelInfo> channelInfoList = new ArrayList<ChannelInfo>();
                for (LocalChannel channel : device.getSelectedChannels()) {
                    // In mode 2, channels numbered 3 are skipped; a device whose only selected
                    // channel is 3 still appears, with an empty channel list.
                    if (playType == 2 && channel.getChannelNo() == 3) {
                        continue;
                    }
                    channelInfoList.add(new ChannelInfo(device.getName(), device.getDeviceType(), device.getSerial(),
                            device.getDeviceId(), channel.getChannelNo(), channel.getType(), channel.getTitle(), device.isOnline()));
                }
                DeviceInfo deviceInfo = new DeviceInfo(device.getName(), device.getSerial(), device.getDeviceId(),
                        DeviceType.DEVICE_LOCAL, channelInfoList, device.isOnline());
                if (selectedDevice != null && deviceInfo.getDeviceId() == selectedDevice.getDeviceId()) {
                    deviceInfo.setSelected(true);
                }
                liveDevicelist.add(deviceInfo);
            }
        }

        //// 加载萤石设备
        if (EzvizAccountBusiness.getInstance().isEnabled()) {
            List<Device> deviceArray = TaskManager.getInstance().getItems();
            for (Device device : deviceArray) {
                // Cloud devices with no channels are left out; for the rest, each channel's stream
                // index and group id go into the ChannelInfo.
                if (device.getChannelCount() > 0) {
                    ArrayList<ChannelInfo> channelInfoList = new ArrayList<ChannelInfo>();
                    for (DeviceChannel channel : device.getChannels()) {
                        channelInfoList.add(new ChannelInfo(device.getName(), device.getDeviceType(), device.getSerial(), device.getDeviceId(),
                                channel.getStreamIndex(), channel.getGroupId(),channel.getTitle(), device.isOnline()));
                    }
                    DeviceInfo deviceInfo = new DeviceInfo(device.getName(), device.getSerial(), device.getDeviceId(),
                            DeviceType.DEVICE_CLOUD, channelInfoList, device.isOnline());
                    if (selectedDevice != null && deviceInfo.getDeviceId() == selectedDevice.getDeviceId()) {
                        deviceInfo.setSelected(true);
                    }
                    liveDevicelist.add(deviceInfo);
                }
            }
        }
        //// ↓ 加载分组列表
        List<ChannelGroup> recordDevicelist = new ArrayList<ChannelGroup>();

        for (FavoriteGroupEntity group : GroupManager.getInstance().getGroups()) {

            List<RecordItem> records = GroupManager.getInstance().getRecords(group);
            // Groups with a null or empty record list are skipped; kept groups are made checkable
            // before their records are added.
            if (records == null || records.isEmpty()) {
                continue;
            }

            ChannelGroup channelGroup = new ChannelGroup(group.getGroupId(), group.getGroupName());
            channelGroup.setCheckable(true);

            ArrayList<ChannelInfo> channelInfoList = new ArrayList<ChannelInfo>();
            for (RecordItem record : records) {
                // In mode 2, records whose duration is 3 are skipped, and the group itself is kept
                // even if this leaves it empty.
                if(playType == 2 && record.getDuration() == 3){
                    continue;
                }
                channelInfoList.add(new ChannelInfo(record.getFilePath(), record.getRecordId(), record.getFileName(),
                        record.getTimestamp(), record.getDuration(), record.getStatus(), record.getDescription(), record.isFinished()));
            }
            channelGroup.setChannels(channelInfoList);

            // The group is marked selected when its id matches the group the adapter had selected
            // before the rebuild.
            if (selectedChannel != null && channelGroup.getGroupId() == selectedChannel.getGroupId()) {
                channelGroup.setSelected(true);
            }

            recordDevicelist.add(channelGroup);
        }
        updateChannelList(recordDevicelist, liveDevicelist);
    }


    private void initViews() {
        titleView.setText(R.string.kSelectChannel);
        rightButton.setVisibility(View.INVISIBLE);
        mainLayout = findViewById(R.id.main_layout);
        swipeRefreshLayout = (SwipeToLoadLayout) findViewById(R.id.swipe_refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new FixLinearLayoutManager(contentLayout.getContext()));

        channelAdapter = new ChannelPopAdapter();
        // Any playType other than 1 is playback mode, in which the adapter hides locked entries
        // and the time range bar is shown.
        if(playType == 1){
            playbackMode = false;
        }else {
            playbackMode = true;
        }
        channelAdapter.setHideLocked(playbackMode);
        recyclerView.setAdapter(channelAdapter);

        playbackTimeLayout = (RelativeLayout) findViewById(R.id.playback_select_time_layout);
        if (playType == 1) {
            playbackTimeLayout.setVisibility(View.GONE);
        } else {
            playbackTimeLayout.setVisibility(View.VISIBLE);
        }

        timeStartLayout = (LinearLayout) findViewById(R.id.time_start_layout);
        timeStartValue = (TextView) findViewById(R.id.time_start_value);
        timeEndLayout = (LinearLayout) findViewById(R.id.time_end_layout);
        timeEndValue = (TextView) findViewById(R.id.time_end_value);
        TextView timeStartKey = (TextView) findViewById(R.id.time_start_key);
        // Each label is the localized string followed by a colon.
        timeStartKey.setText(String.format("%s%s", getString(R.string.kStartTime), ":"));
        TextView timeEndKey = (TextView) findViewById(R.id.time_end_key);
        timeEndKey.setText(String.format("%s%s", getString(R.string.kEndTime), ":"));
        dateTimePickerLayout = (LinearLayout) findViewById(R.id.date_time_picker_layout);

        rightLayout = findViewById(R.id.right_layout);
    }

    private void bindListeners() {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        timeStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while the picker reports scrolling, so the field selection
                // cannot change mid-scroll.
                if (!timeRangeController.isScrolling()) {
                    onTimeOptionClick(view);
                }
            }
        });
        timeEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!timeRangeController.isScrolling()) {
                    onTimeOptionClick(view);
                }
            }
        });
        // Tapping the picker's surrounding layout closes the picker and deselects both fields.
        dateTimePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!timeRangeController.isScrolling()) {
                    timeRangeController.setVisibility(View.GONE);
                    timeStartLayout.setSelected(false);
                    timeEndLayout.setSelected(false);
                }
            }
        });
        timeRangeController.setListener(new DateTimePickerControl.OnDateTimeChangedListener() {
            @Override
            public void onChanged() {
                // Takes the range from CalendarRange, index 0 as start and 1 as end, rather than
                // from the picker object, then refreshes both labels.
                startCalendar.setTimeInMillis(CalendarRange.getCalendars()[0].getTimeInMillis());
                endCalendar.setTimeInMillis(CalendarRange.getCalendars()[1].getTimeInMillis());

                timeStartValue.setText(DATE_FORMAT.format(startCalendar.getTime()));
                timeEndValue.setText(DATE_FORMAT.format(endCalendar.getTime()));
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A new task is created for each refresh, since an AsyncTask instance can be
                // executed only once.
                new ChannelLoadTask().execute();
            }
        });
        channelAdapter.setOnItemClickListener(new ChannelPopAdapter.ChannelSelectListener() {
            @Override
            public void onItemSelected(ChannelInfo channelInfo) {
                // Live mode returns the channel in the intent extra selected_channel with result
                // code 444; playback mode instead adds it to PlaybackChannelManager and returns
                // RESULT_OK with no extra.
                if (playType == 1) {
                    MemoryChannel channel = new MemoryChannel(channelInfo.getChannelIndex(), channelInfo.getStartTime(), channelInfo.getDeviceName()
                            , channelInfo.getDuration(), channelInfo.getStreamType(), selectedWindowSerial);
                    Intent intent = new Intent();
                    intent.putExtra("selected_channel", channel);
                    setResult(444, intent);
                    finish();
                } else {
                    PlaybackMemoryChannel channel = new PlaybackMemoryChannel(channelInfo.getChannelIndex(), channelInfo.getStartTime(),
                            channelInfo.getDeviceName(), channelInfo.getDuration(), channelInfo.getStreamType(), selectedWindowSerial);
                    PlaybackChannelManager.getInstance().addChannel(channel);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });

        // Tapping the right-hand area cancels, as the back button does.
        rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }


    private void initTimeRange() {
        long now = new Date(System.currentTimeMillis()).getTime();
        // The default range is the last 24 hours: start is now minus 86,400,000 ms and end is now,
        // both with the seconds field set to 0, and the pair is then stored in CalendarRange.
        startCalendar.setTimeInMillis(now - 24 * 60 * 60 * 1000);
        startCalendar.set(Calendar.SECOND, 0);
        endCalendar.setTime(new Date(now));
        endCalendar.set(Calendar.SECOND, 0);
        CalendarRange.setTimeRange(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
        timeStartValue.setText(DATE_FORMAT.format(startCalendar.getTime()));
        timeEndValue.setText(DATE_FORMAT.format(endCalendar.getTime()));

        // Created after the labels are set; bindListeners relies on this instance existing.
        timeRangeController = new DateTimePickerControl(contentLayout);
    }

    /**
     * In landscape, the main layout's width is set to the display's heightPixels and its height
     * fills the parent. The window also goes fullscreen, the title bar hides, and the static
     * MenuControl.maskLayout is shown with the mask color; portrait reverses all of these.
     * Orientation is read from the application's network state object, not from the configuration.
     */
    private void updateLayoutForOrientation() {
        ViewGroup.LayoutParams lp = mainLayout.getLayoutParams();
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            DisplayMetrics dm = this.getResources().getDisplayMetrics();
            lp.width = dm.heightPixels;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            MenuControl.maskLayout.setBackgroundColor(getResources().getColor(R.color.mask_bg));
            MenuControl.maskLayout.setVisibility(View.VISIBLE);

            this.titleBar.setVisibility(View.GONE);

        } else {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;

            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.titleBar.setVisibility(View.VISIBLE);
            MenuControl.maskLayout.setVisibility(View.GONE);
        }
        mainLayout.setLayoutParams(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the orientation layout on every configuration change, before the superclass
        // handles it.
        updateLayoutForOrientation();
        super.onConfigurationChanged(newConfig);
    }

}

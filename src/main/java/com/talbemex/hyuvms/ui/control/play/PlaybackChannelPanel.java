/*
 * Shows a popup for choosing a playback source: a pull-to-refresh list of local devices, cloud
 * devices and favourite groups, plus a start and end time edited with a scrolling date-time
 * picker. The constructor builds the views, then the default time range, then the listeners, and
 * each step uses what the one before created. Opening the popup rebuilds the list from the device,
 * task and group managers. A pull-to-refresh first runs the device refreshes on a small thread
 * pool in the background, then rebuilds the list while keeping the previous selection. The time
 * range is shared with the picker through CalendarRange, and picking a channel closes the popup
 * before the listener is told.
 */
package com.talbemex.hyuvms.ui.control.play;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.AsyncTask;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns.EzvizDeviceBusiness;
import com.talbemex.hyuvms.business.devicecontrol.DeviceRefreshTask;
import com.talbemex.hyuvms.entity.FavoriteGroupEntity;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.channel.RecordItem;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.manager.group.GroupManager;
import com.talbemex.hyuvms.ui.component.popup.PopupHelper;
import com.talbemex.hyuvms.ui.component.popup.event.PopupClickEvent;
import com.talbemex.hyuvms.ui.component.popup.event.PopupSelectionListener;
import com.talbemex.hyuvms.ui.control.dialog.CalendarRange;
import com.talbemex.hyuvms.ui.control.main.FixLinearLayoutManager;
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

public class PlaybackChannelPanel {

    private ViewGroup parentView;
    private View contentView;

    private PopupHelper popup;

    private SwipeToLoadLayout refreshLayout;
    private RecyclerView channelList;
    private RelativeLayout timeRangeLayout;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;
    private LinearLayout datePickerLayout;
    private TextView startTimeValue;
    private TextView endTimeValue;

    private ChannelPopAdapter channelAdapter;
    private OnChannelSelectedListener selectedListener;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private DateTimePickerControl datePicker;

    /**
     * Mode 1 hides the time range; mode 2 also makes reloadChannels leave out some entries, and
     * any other value only shows the time range.
     */
    private int selectMode = 1;
    /**
     * Still false when initViews passes it to the adapter, since only setSelectMode changes it and
     * that runs after construction.
     */
    private boolean showCheckbox = false;

    /**
     * Shared by every instance; it formats to the minute, so the seconds never show.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * initViews must run first because initTimeRange writes into its text views and creates the
     * picker from its content view, and bindListeners attaches listeners to that picker.
     */
    public PlaybackChannelPanel(ViewGroup parent) {
        parentView = parent;
        startCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();

        initViews();
        initTimeRange();
        bindListeners();
    }

    /**
     * Set when a pull-to-refresh starts a ChannelLoadTask and cleared when it finishes, so a
     * second pull during a load starts nothing; onHide reads it to stop the spinner.
     */
    private boolean isLoading = false;

    /**
     * Refreshes the devices on worker threads, then rebuilds the list on the UI thread.
     */
    private class ChannelLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            List<DeviceSession> deviceList = DeviceManager.getInstance().getDevices();
            List<Runnable> tasks = new ArrayList<>();
            // One DeviceRefreshTask per known device session, plus, when the cloud account is
            // enabled, one task that only turns cloud probing off.
            for (DeviceSession session : deviceList) {
                Runnable refreshTask = new DeviceRefreshTask(session);
                tasks.add(refreshTask);
            }
            // 云设备
            if (EzvizAccountBusiness.getInstance().isEnabled()) {
                Runnable refreshTask = new Runnable() {
                    @Override
                    public void run() {
                        EzvizDeviceBusiness.getInstance().setProbing(false);
                    }
                };
                tasks.add(refreshTask);
            }

            // The pool gets one thread per task, capped at 6: 11 tasks run on 6 threads. With no
            // devices and no cloud account there are no tasks, and Math.max keeps the size at 1
            // because a fixed pool of 0 threads is rejected with an exception.
            int maxThreads = tasks.size() < 6 ? tasks.size() : 6;
            // 线程池至少需要一个线程
            ExecutorService executorService = Executors.newFixedThreadPool(Math.max(maxThreads, 1));
            for (Runnable task : tasks) {
                executorService.submit(task);
            }
            // shutdown lets the queued tasks finish, and awaitTermination with Long.MAX_VALUE
            // seconds waits for them all. If that wait is interrupted the task stops waiting, and
            // shutdownNow in the finally block interrupts whatever is still running.
            executorService.shutdown();
            try {
                executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                return null;
            } finally {
                executorService.shutdownNow();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The list is rebuilt only while the popup is still on screen; when it was hidden
            // during the load, onHide has already stopped the spinner. isLoading is cleared in
            // either case so the next pull can run.
            if (contentView.isShown()) {
                refreshLayout.setRefreshing(false);
                reloadChannels(true);
            }
            isLoading = false;
        }
    }

    /**
     * Hands both lists to the adapter and redraws the whole list; does nothing while there is no
     * adapter.
     */
    private void refreshAdapter(List<ChannelGroup> groups, List<DeviceInfo> deviceInfos) {
        if (channelAdapter != null) {
            channelAdapter.setItems(groups, deviceInfos);
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tapping the selected tab again hides the picker and deselects it; tapping the other tab
     * shows the picker and moves the selection, so at most one tab is selected. The start tab
     * passes true to setUseSecondSlot and the end tab passes false.
     */
    private void onTimeTabClick(View v) {
        if (v == startTimeLayout) {
            if (startTimeLayout.isSelected()) {
                datePicker.setVisibility(View.GONE);
                startTimeLayout.setSelected(false);
            } else {
                datePicker.setUseSecondSlot(true);
                datePicker.setVisibility(View.VISIBLE);
                startTimeLayout.setSelected(true);
                endTimeLayout.setSelected(false);
            }
        } else if (v == endTimeLayout) {
            if (endTimeLayout.isSelected()) {
                datePicker.setVisibility(View.GONE);
                endTimeLayout.setSelected(false);
            } else {
                datePicker.setUseSecondSlot(false);
                datePicker.setVisibility(View.VISIBLE);
                startTimeLayout.setSelected(false);
                endTimeLayout.setSelected(true);
            }
        }
    }

    /**
     * Builds the popup from channel_pop_view and looks up every view inside its content view,
     * which the other setup steps rely on.
     */
    private void initViews() {
        popup = new PopupHelper(parentView);
        popup.setContentLayout(R.layout.channel_pop_view);
        popup.build();
        contentView = popup.getContentView();

        refreshLayout = (SwipeToLoadLayout) contentView.findViewById(R.id.swipe_refresh_layout);
        // 设备通道列表
        channelList = (RecyclerView) contentView.findViewById(R.id.swipe_target);
        channelList.setHasFixedSize(true);
        channelList.setItemAnimator(new DefaultItemAnimator());
        channelList.setLayoutManager(new FixLinearLayoutManager(parentView.getContext()));
        channelAdapter = new ChannelPopAdapter();
        channelAdapter.setHideLocked(showCheckbox);
        channelList.setAdapter(channelAdapter);

        timeRangeLayout = (RelativeLayout) contentView.findViewById(R.id.playback_select_time_layout);
        startTimeLayout = (LinearLayout) contentView.findViewById(R.id.time_start_layout);
        startTimeValue = (TextView) contentView.findViewById(R.id.time_start_value);
        endTimeLayout = (LinearLayout) contentView.findViewById(R.id.time_end_layout);
        endTimeValue = (TextView) contentView.findViewById(R.id.time_end_value);

        // 设置起止时间标签
        TextView startKey = (TextView) contentView.findViewById(R.id.time_start_key);
        // Each label is the localised start or end string followed by a colon.
        startKey.setText(String.format("%s%s", parentView.getContext().getString(R.string.kStartTime), ":"));
        TextView endKey = (TextView) contentView.findViewById(R.id.time_end_key);
        endKey.setText(String.format("%s%s", parentView.getContext().getString(R.string.kEndTime), ":"));

        datePickerLayout = (LinearLayout) contentView.findViewById(R.id.date_time_picker_layout);
    }

    /**
     * The default range is the last 24 hours with seconds set to zero: at 10:30:45 it runs from
     * 10:30:00 yesterday to 10:30:00 today. Milliseconds are not reset.
     */
    private void initTimeRange() {
        // 计算默认时间
        Date date = new Date(System.currentTimeMillis());
        startCalendar.setTimeInMillis(date.getTime() - 24 * 60 * 60 * 1000L);
        startCalendar.set(Calendar.SECOND, 0);
        endCalendar.setTime(date);
        endCalendar.set(Calendar.SECOND, 0);

        // CalendarRange holds the range shared with the picker; the picker's change listener reads
        // both ends back from there.
        CalendarRange.setTimeRange(startCalendar.getTimeInMillis(), endCalendar.getTimeInMillis());
        startTimeValue.setText(timeFormat.format(startCalendar.getTime()));
        endTimeValue.setText(timeFormat.format(endCalendar.getTime()));

        // 滚动时间选择器
        datePicker = new DateTimePickerControl(contentView);
    }

    /**
     * Clicks on the two tabs and on the picker layout are ignored while the picker is scrolling,
     * so the selection cannot change during a scroll.
     */
    private void bindListeners() {
        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!datePicker.isScrolling()) {
                    onTimeTabClick(v);
                }
            }
        });
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!datePicker.isScrolling()) {
                    onTimeTabClick(v);
                }
            }
        });
        // A tap on the picker layout hides the picker and deselects both tabs.
        datePickerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!datePicker.isScrolling()) {
                    datePicker.setVisibility(View.GONE);
                    startTimeLayout.setSelected(false);
                    endTimeLayout.setSelected(false);
                }
            }
        });

        // On rotation the popup content takes the size the popup gives for the new orientation.
        popup.setConfigurationListener(new PopupClickEvent.ConfigurationListener() {
            @Override
            public void onConfigurationChanged(PopupClickEvent popupClickEvent, Configuration newConfig) {

                popupClickEvent.setContentSizeForViewInPopover(
                        popup.getSizeForOrientation(newConfig.orientation)
                );
            }
        });

        // Opening the popup rebuilds the list without keeping any earlier selection. Hiding it
        // during a load stops the spinner, since onPostExecute will not touch it while the popup
        // is off screen.
        popup.setSelectionListener(new PopupSelectionListener() {
            @Override
            public void onShow(PopupClickEvent event) {
                reloadChannels(false);
            }

            @Override
            public void onHide(PopupClickEvent event) {
                if (isLoading) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        // Entry 0 of CalendarRange is the start and entry 1 the end; both are copied into the
        // local calendars and shown in the labels.
        datePicker.setListener(new DateTimePickerControl.OnDateTimeChangedListener() {
            @Override
            public void onChanged() {
                startCalendar.setTimeInMillis(CalendarRange.getCalendars()[0].getTimeInMillis());
                endCalendar.setTimeInMillis(CalendarRange.getCalendars()[1].getTimeInMillis());
                startTimeValue.setText(timeFormat.format(startCalendar.getTime()));
                endTimeValue.setText(timeFormat.format(endCalendar.getTime()));
            }
        });

        // 监听下拉刷新事件
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isLoading) {
                    isLoading = true;
                    ChannelLoadTask task = new ChannelLoadTask();
                    task.execute();
                }
            }
        });

        // The popup is dismissed before the listener receives the chosen channel; with no listener
        // set, a tap only closes the popup.
        channelAdapter.setOnItemClickListener(new ChannelPopAdapter.ChannelSelectListener() {
            @Override
            public void onItemSelected(final ChannelInfo channel) {
                dismiss();
                if (selectedListener != null) {
                    selectedListener.onChannelSelected(channel);
                }
            }
        });
    }

    /**
     * Mode 1 hides the time range and every other value shows it. The mode also decides what
     * reloadChannels leaves out, so it only affects the list on the next reload.
     */
    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        if (this.selectMode == 1) {
            timeRangeLayout.setVisibility(View.GONE);
            showCheckbox = false;
        } else {
            timeRangeLayout.setVisibility(View.VISIBLE);
            showCheckbox = true;
        }
    }

    /**
     * Resizes the popup content to the size for the new orientation, as the popup's own
     * configuration listener does.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        Point newSize = popup.getSizeForOrientation(newConfig.orientation);
        popup.setContentSize(newSize);
    }

    public void showAt(View view) {
        popup.show(view, PopupHelper.BELOW);
    }

    public void setOnChannelSelectedListener(OnChannelSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * 首次加载设备通道信息，重新加载通道列表默认保持原选择状态
     */
    public void reloadChannels(boolean refresh) {
        // 保留设备选择状态
        DeviceInfo oldDevice = null;
        // With refresh set, the adapter's selected DeviceInfo and ChannelGroup are read before it
        // is refilled, so entries with the same ids can be marked selected in the new lists;
        // without refresh nothing is carried over.
        if (refresh && channelAdapter != null) {
            oldDevice = channelAdapter.getSelectedGroup();
        }
        // 保留通道选择状态
        ChannelGroup oldGroup = null;
        if (refresh && channelAdapter != null) {
            oldGroup = channelAdapter.getSelectedChannel();
        }

        // 本地设备
        List<DeviceInfo> deviceInfos = new ArrayList<>();
        List<DeviceSession> allDevice = DeviceManager.getInstance().getDevices();
        // Only local sessions with at least one selected channel are listed, and their channels
        // come from getSelectedChannels.
        for (DeviceSession session : allDevice) {
            if (session.getSelectedChannelCount() > 0) {
                ArrayList<ChannelInfo> channelInfos = new ArrayList<>();
                for (LocalChannel channel : session.getSelectedChannels()) {
                    // In mode 2, channels numbered 3 are left out; a device whose channels are all
                    // left out is still added, with an empty channel list.
                    if (selectMode == 2 && channel.getChannelNo() == 3) {
                        continue;
                    }
                    channelInfos.add(new ChannelInfo(
                            session.getName(),
                            session.getDeviceType(),
                            session.getSerial(),
                            session.getDeviceId(),
                            channel.getChannelNo(),
                            channel.getType(),
                            channel.getTitle(),
                            session.isOnline())
                    );
                }
                DeviceInfo deviceInfo = new DeviceInfo(
                        session.getName(),
                        session.getSerial(),
                        session.getDeviceId(),
                        DeviceType.DEVICE_LOCAL,
                        channelInfos,
                        session.isOnline()
                );
                // The earlier device selection is restored by comparing device ids with ==.
                if (oldDevice != null && deviceInfo.getDeviceId() == oldDevice.getDeviceId()) {
                    deviceInfo.setSelected(true);
                }
                deviceInfos.add(deviceInfo);
            }
        }
        // 云设备
        if (EzvizAccountBusiness.getInstance().isEnabled()) {
            List<Device> deviceList = TaskManager.getInstance().getItems();
            for (Device device : deviceList) {
                if (device.getChannelCount() > 0) {
                    ArrayList<ChannelInfo> channelInfos = new ArrayList<>();
                    for (DeviceChannel channel : device.getChannels()) {
                        channelInfos.add(new ChannelInfo(
                                device.getName(),
                                device.getDeviceType(),
                                device.getSerial(),
                                device.getDeviceId(),
                                channel.getChannelNo(),
                                channel.getGroupId(),
                                channel.getTitle(),
                                device.isOnline())
                        );
                    }
                    DeviceInfo deviceInfo = new DeviceInfo(
                            device.getName(),
                            device.getSerial(),
                            device.getDeviceId(),
                            DeviceType.DEVICE_CLOUD,
                            channelInfos,
                            device.isOnline()
                    );
                    if (oldDevice != null && deviceInfo.getDeviceId() == oldDevice.getDeviceId()) {
                        deviceInfo.setSelected(true);
                    }
                    deviceInfos.add(deviceInfo);
                }
            }
        }

        // 收藏夹
        List<ChannelGroup> channelGroups = new ArrayList<>();
        // Favourite groups without records are skipped; the rest are checkable. In mode 2, records
        // whose duration is 3 are left out, and the group is still added even if it ends up empty.
        List<FavoriteGroupEntity> groups = GroupManager.getInstance().getGroups();
        for (FavoriteGroupEntity group : groups) {
            List<RecordItem> recordItems = GroupManager.getInstance().getRecords(group);
            if (recordItems != null && !recordItems.isEmpty()) {
                ChannelGroup channelGroup = new ChannelGroup(group.getGroupId(), group.getGroupName());
                channelGroup.setCheckable(true);
                ArrayList<ChannelInfo> channels = new ArrayList<>();
                for (RecordItem item : recordItems) {
                    if (selectMode == 2 && item.getDuration() == 3) {
                        continue;
                    }
                    channels.add(new ChannelInfo(
                            item.getFilePath(),
                            item.getRecordId(),
                            item.getFileName(),
                            item.getTimestamp(),
                            item.getDuration(),
                            item.getStatus(),
                            item.getDescription(),
                            item.isFinished()
                    ));
                }
                channelGroup.setChannels(channels);

                // The earlier favourite selection is restored by comparing group ids.
                if (oldGroup != null && channelGroup.getGroupId() == oldGroup.getGroupId()) {
                    channelGroup.setSelected(true);
                }
                channelGroups.add(channelGroup);
            }
        }
        // 刷新列表数据
        refreshAdapter(channelGroups, deviceInfos);
    }

    /**
     * False before the content view exists and whenever it is not on screen.
     */
    public boolean isShowing() {
        return contentView != null && contentView.isShown();
    }

    public void dismiss() {
        popup.dismiss();
    }

    /**
     * Receives the channel picked in the list, after dismiss has been called on the popup.
     */
    public interface OnChannelSelectedListener {
        void onChannelSelected(ChannelInfo channel);
    }

}

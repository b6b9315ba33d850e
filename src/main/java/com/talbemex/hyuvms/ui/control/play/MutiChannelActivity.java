/*
 * Lets the user pick channels for live view (playType 0) or for playback (any other playType) from
 * two tabs: a device list built from DeviceManager sessions plus TaskManager devices, and favorite
 * groups built from GroupManager records. Each builder turns its source into ChannelInfo rows and
 * marks each row checked by matching it against the stored live or playback selection, or against
 * the backups taken before a refresh. It then sets the group's NO, SOME or ALL state from the
 * checked count. The start button writes the checked rows of the visible tab into
 * LiveMemoryRepository or PlaybackChannelManager and finishes with a result code. onCreate must
 * call bindViews, setupPlayType, bindListeners, setupAdapters and setLayoutMode in that order,
 * because each step uses views, the time panel or adapters that an earlier step creates.
 */
package com.talbemex.hyuvms.ui.control.play;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.executor.MainThreadExecutor;
import com.talbemex.hyuvms.business.capture.ChannelPictureDownloadBusiness;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.ddns.EzvizDeviceBusiness;
import com.talbemex.hyuvms.business.devicecontrol.DeviceRefreshTask;
import com.talbemex.hyuvms.entity.FavoriteChannelEntity;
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
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.data.playback.PlaybackChannelManager;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.CustomDialog;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.component.tab.TabImageView;
import com.talbemex.hyuvms.ui.component.tab.TabImageViewGroup;
import com.talbemex.hyuvms.ui.control.channelmatch.ChannelMatcher;
import com.talbemex.hyuvms.ui.control.dialog.CalendarRange;
import com.talbemex.hyuvms.ui.control.main.BaseActivity;
import com.talbemex.hyuvms.ui.control.main.FixGridLayoutManager;
import com.talbemex.hyuvms.ui.control.main.FixLinearLayoutManager;
import com.talbemex.hyuvms.ui.control.play.adapter.BaseGroupAdapter;
import com.talbemex.hyuvms.ui.control.play.adapter.MediaRightBarAdapter;
import com.talbemex.hyuvms.ui.control.play.adapter.SelectableGroupAdapter;
import com.talbemex.hyuvms.ui.control.play.adapter.SelectionListener;
import com.talbemex.hyuvms.ui.control.play.model.base.PlayItemInfo;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelGroup;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelInfo;
import com.talbemex.hyuvms.ui.control.play.model.bean.DeviceInfo;
import com.talbemex.hyuvms.ui.control.play.model.type.CheckState;
import com.talbemex.hyuvms.ui.control.play.model.type.DeviceType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Holds one RecyclerView that shows either the device adapter or the favorite adapter, depending
 * on currentTab. The expanded groups and the layout mode are saved per play type into
 * PlayStateManager, so that the next instance, or the next rebuild after a refresh, can restore
 * them.
 */
public class MutiChannelActivity extends BaseActivity {
    /**
     * Static, so it outlives this activity. It is set to true only when a playback selection is
     * committed, and nothing in this class sets it back to false.
     */
    public static boolean channelsChanged = false;
    /**
     * A single static formatter used only by updateTimeRangeText on the UI thread. It renders both
     * ends of the range as year-month-day hour:minute.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Built on the first showFavoriteNameDialog call and reused after that, so the same EditText
     * instance persists across openings. That is why both buttons clear its text.
     */
    private CustomDialog favoriteDialog;
    private RecyclerView recyclerView;
    private SwipeToLoadLayout swipeRefreshLayout;
    private MediaRightBarAdapter liveChannelAdapter;
    private SelectableGroupAdapter favoriteChannelAdapter;
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;
    private AlwaysMarqueeTextView startPlayText;
    private LinearLayout startTimeLayout;
    private TextView startTimeValue;
    private LinearLayout endTimeLayout;
    private TextView endTimeValue;
    private TabImageViewGroup tabGroup;
    private RelativeLayout playbackTimeLayout;
    /**
     * 0 shows the device list and 1 shows the favorite groups. setTabMode sets it from the tapped
     * tab's index, and it decides which adapter updateSelectedCount, the start button and the
     * download listener work with.
     */
    private int currentTab = 0;
    /**
     * 0 selects the linear list and any other value the three-column grid. setLayoutMode sets it,
     * and saveLayoutMode stores it in PlayStateManager on destroy.
     */
    private int layoutType = 0;
    private View startButton;
    /**
     * Read from the "play_type" intent extra in onCreate, with a default of 0. Most branches test
     * playType == 0, so any other value takes the playback path there. The record and channel
     * filters, however, test for exactly 1.
     */
    private int playType = 0;
    private ImageView switchLayoutButton;
    private ImageView favoriteAddButton;
    private LinearLayout dateTimePickerLayout;
    /**
     * startCalendar and endCalendar are overwritten from CalendarRange in updateTimeRangeText.
     * They are used only to format the two displayed times.
     */
    private Calendar startCalendar = Calendar.getInstance();
    private Calendar endCalendar = Calendar.getInstance();
    /**
     * Created in setupPlayType and needed by bindListeners, which attaches its change listener,
     * and by the time-tab click handlers.
     */
    private DateTimePickerControl timePanel;
    /**
     * Set in setupPlayType and handed to both adapters in setupAdapters (setHideLocked and
     * setSkipDisabled). Changing it later has no effect on adapters that already exist.
     */
    private boolean isPlayback = false;
    /**
     * Both limits are set in setupPlayType: 32 for live and 4 for playback. setupAdapters copies
     * them into the adapters, so setupPlayType has to run first.
     */
    private int liveMaxChannels = 32;
    private int favoriteMaxChannels = 32;
    /**
     * Filled with the local device groups first and the cloud groups after them.
     * channelChangeListener relies on this order when it counts adapter positions and stops at the
     * first cloud group.
     */
    private List<DeviceInfo> liveGroups = new ArrayList();
    private List<ChannelGroup> favoriteGroups = new ArrayList();
    /**
     * Both backups are filled by backupSelections just before a refresh rebuild. With isLoading or
     * isReload set to true, the builders check rows against these lists instead of the stored live
     * or playback selection, so checks made since opening survive the refresh.
     */
    private List<ChannelInfo> liveSelectionBackup = new ArrayList();
    private List<ChannelInfo> favoriteSelectionBackup = new ArrayList();
    /**
     * Registered in bindListeners and removed in onDestroy. When a thumbnail download finishes, it
     * finds the matching row in the visible tab, replaces its name and image uri, and refreshes
     * only that adapter position.
     */
    private ChannelPictureDownloadBusiness.PictureDownloadListener channelChangeListener = new ChannelPictureDownloadBusiness.PictureDownloadListener()
    {
        @Override
        public void onPictureDownloaded(LocalChannel channel, boolean isLive, long groupId)
        {
            int index;

            // onGroupClick requests live downloads with groupId -1 for device groups, and non-live
            // downloads with the favorite group's id.
            if (isLive)
            {
                // The position being counted belongs to liveChannelAdapter. The row is updated
                // only while that adapter is the one shown; otherwise the model is left unchanged
                // until the next rebuild.
                if (currentTab == 0)
                {
                    // Adapter positions count every group header plus the channels of the matching group
                    index = 0;

                    for (DeviceInfo group : liveGroups)
                    {
                        // Cloud groups come after all local groups in liveGroups, so reaching one
                        // means no local group remains to be searched.
                        if ((group.getDeviceType() == DeviceType.DEVICE_CLOUD) || (group.getDeviceType() == DeviceType.DEVICE_CLOUD_SINGLE_CHANNEL))
                        {
                            break;
                        }

                        ++index;

                        // The group is found by comparing its getDeviceId with the downloaded
                        // channel's getChannelId.
                        if (group.getDeviceId() == channel.getChannelId())
                        {
                            for (ChannelInfo info : group.getChannels())
                            {
                                // A row matches when the channel's getChannelNo equals the row's
                                // getDuration and its getType equals the row's getStreamType.
                                if ((channel.getChannelNo() == info.getDuration()) && (channel.getType() == info.getStreamType()))
                                {
                                    info.setChannelName(channel.getTitle());
                                    info.setUri(Uri.parse("file://" + channel.getNote()));
                                    // Worked example: group A does not match and B does. A's
                                    // header raises index to 1 and B's header to 2. B's first two
                                    // rows miss and raise it to 4, so B's third row is updated at
                                    // adapter position 4, which is A(0), B(1), B0(2), B1(3),
                                    // B2(4).
                                    liveChannelAdapter.notifyItemChanged(index);
                                    return;
                                }

                                ++index;
                            }
                        }
                    }
                }
            }
            else
            {
                // Works like the live branch but against favoriteChannelAdapter positions, and
                // only while the favorite tab is shown.
                if (currentTab == 1)
                {
                    index = 0;

                    for (ChannelGroup group : favoriteGroups)
                    {
                        ++index;

                        // Here the group is found through the groupId passed with the download,
                        // not through the channel.
                        if (group.getGroupId() == groupId)
                        {
                            for (ChannelInfo info : group.getChannels())
                            {
                                // All three keys must match: getChannelId against the row's
                                // getStartTime, getChannelNo against getDuration, and getType
                                // against getStreamType.
                                if ((channel.getChannelId() == info.getStartTime()) && (channel.getChannelNo() == info.getDuration()) && (channel.getType() == info.getStreamType()))
                                {
                                    info.setChannelName(channel.getTitle());
                                    info.setUri(Uri.parse("file://" + channel.getNote()));
                                    favoriteChannelAdapter.notifyItemChanged(index);
                                    return;
                                }

                                ++index;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Builds a confirmation dialog whose confirm button runs deleteFavorite on the captured group.
     * The cancel listener does nothing itself.
     */
    private CustomDialog createDeleteDialog(final ChannelGroup group)
    {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.kPrompt);
        builder.setMessage(getResources().getString(R.string.kConformDelete) + "?");
        builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                MutiChannelActivity.this.deleteFavorite(group);
            }
        });
        builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        return builder.create();
    }

    /**
     * Converts one stored favorite into a ChannelGroup. It returns null when GroupManager has no
     * records for it, or when every record is filtered out, and reloadFavoriteGroups drops such
     * groups.
     */
    private ChannelGroup buildFavoriteGroup(FavoriteGroupEntity entity, boolean isReload)
    {
        ChannelGroup group = null;
        List<RecordItem> records = GroupManager.getInstance().getRecords(entity);

        if ((records != null) && (!records.isEmpty()))
        {
            ArrayList<ChannelInfo> items = new ArrayList();
            int selected = 0;

            for (RecordItem item : records)
            {
                // In playback mode (playType 1), records whose getDuration is 3 are left out of
                // the group.
                if ((playType == 1) && (item.getDuration() == 3))
                {
                    continue;
                }

                ChannelInfo channel = new ChannelInfo(item.getFilePath(), item.getRecordId(), item.getFileName(), item.getTimestamp(), item.getDuration(), item.getStatus(), item.getDescription(), item.isFinished());

                // A row gets a thumbnail uri only when the record carries a non-empty remark path.
                if (!TextUtils.isEmpty(item.getRemark()))
                {
                    channel.setUri(Uri.parse("file://" + item.getRemark()));
                }

                boolean checked;

                // isReload selects the source of the check. On a first build, live rows are
                // matched against LiveMemoryRepository and playback rows through
                // ChannelMatcher.containsPlaybackChannel. After a refresh, both kinds are matched
                // against favoriteSelectionBackup.
                if (playType == 0)
                {
                    if (!isReload)
                    {
                        checked = ChannelMatcher.containsMemoryChannel(channel, LiveMemoryRepository.getInstance().getChannels());
                    }
                    else
                    {
                        checked = ChannelMatcher.containsPlaybackTarget(channel, favoriteSelectionBackup);
                    }
                }
                else if (!isReload)
                {
                    checked = ChannelMatcher.containsPlaybackChannel(channel);
                }
                else
                {
                    checked = ChannelMatcher.containsPlaybackTarget(channel, favoriteSelectionBackup);
                }

                channel.setAllChecked(checked);

                if (checked)
                {
                    ++selected;
                }

                items.add(channel);
            }

            if (items.isEmpty())
            {
                return null;
            }

            // The favorite group saved by saveSelection for this play type. If its id equals this
            // group's id, the group is marked selected again.
            ChannelGroup callback;

            if (playType == 0)
            {
                callback = PlayStateManager.getInstance().getFirstCallback();
            }
            else
            {
                callback = PlayStateManager.getInstance().getSecondCallback();
            }

            group = new ChannelGroup(entity.getId(), entity.getName());

            if ((callback != null) && (callback.getGroupId() == group.getGroupId()))
            {
                group.setSelected(true);
            }

            group.setChannels(items);

            // Example with 3 rows: 0 checked gives NO, 3 checked gives ALL, and 1 or 2 checked
            // gives SOME.
            if (selected == 0)
            {
                group.setCheckState(CheckState.NO);
            }
            else if (selected == items.size())
            {
                group.setCheckState(CheckState.ALL);
            }
            else
            {
                group.setCheckState(CheckState.SOME);
            }
        }

        return group;
    }

    /**
     * Shows the start label followed by the count, for example the live label followed by "(5)"
     * when five rows are checked. The playback label is used whenever playType is not 0.
     */
    private void updateStartButtonText(int count)
    {
        if (playType == 0)
        {
            startPlayText.setText(String.format("%s(%d)", contentLayout.getContext().getText(R.string.kStartLiveView), Integer.valueOf(count)));
        }
        else
        {
            startPlayText.setText(String.format("%s(%d)", contentLayout.getContext().getText(R.string.kStartPlayback), Integer.valueOf(count)));
        }
    }

    /**
     * Start and end share one picker panel. Tapping the tab that is already selected hides the
     * panel. Tapping the other tab shows the panel, switches the picker's slot (true for start,
     * false for end) and moves the selection highlight.
     */
    private void onTimeTabClicked(View view)
    {
        if (view == startTimeLayout)
        {
            if (startTimeLayout.isSelected())
            {
                timePanel.setVisibility(View.GONE);
                startTimeLayout.setSelected(false);
            }
            else
            {
                timePanel.setUseSecondSlot(true);
                timePanel.setVisibility(View.VISIBLE);
                startTimeLayout.setSelected(true);
                endTimeLayout.setSelected(false);
            }
        }
        else if (view == endTimeLayout)
        {
            if (endTimeLayout.isSelected())
            {
                timePanel.setVisibility(View.GONE);
                endTimeLayout.setSelected(false);
            }
            else
            {
                timePanel.setUseSecondSlot(false);
                timePanel.setVisibility(View.VISIBLE);
                startTimeLayout.setSelected(false);
                endTimeLayout.setSelected(true);
            }
        }
    }

    /**
     * Saves the rows checked in the device tab as a new favorite under the given name, with -1L as
     * the new ids. It then shows that favorite selected and deselects all the others.
     */
    private void saveFavorite(String name)
    {
        FavoriteGroupEntity entity = new FavoriteGroupEntity(name, -1L);
        entity.getChannels().clear();

        for (ChannelInfo channel : liveChannelAdapter.getSelectedItems())
        {
            entity.addChannel(new FavoriteChannelEntity(-1L, channel.getDeviceName(), channel.getChannelIndex(), channel.getStartTime(), channel.getDuration(), channel.getStreamType()));
        }

        GroupManager.getInstance().addGroup(entity);

        for (ChannelGroup group : favoriteGroups)
        {
            group.setSelected(false);
        }

        List<FavoriteGroupEntity> groups = GroupManager.getInstance().getGroups();
        // Takes the last group from GroupManager to be the one just added, and builds its row data
        // with isReload false, so its checks come from the stored selection.
        FavoriteGroupEntity last = groups.get(groups.size() - 1);
        ChannelGroup group = buildFavoriteGroup(last, false);
        group.setSelected(true);
        favoriteGroups.add(group);
        // restoreSelection receives the new group before setItems hands the adapter the updated
        // list, and the full notify then redraws the tab.
        favoriteChannelAdapter.restoreSelection(group);
        favoriteChannelAdapter.setItems(favoriteGroups);
        favoriteChannelAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds both tabs. With isLoading true, checks come from the backups taken by
     * backupSelections; with false, they come from the stored live or playback selection.
     */
    private void refreshChannels(boolean isLoading)
    {
        reloadLiveChannels(isLoading);
        reloadFavoriteGroups(isLoading);
    }

    /**
     * Must run after setContentView. It creates both layout managers once (the grid has 3 columns)
     * so that setLayoutMode can swap between them without losing them.
     */
    private void bindViews()
    {
        titleView.setText(R.string.kListChannel);
        rightButton.setVisibility(View.INVISIBLE);
        startButton = findViewById(R.id.menu_right_start);
        startPlayText = findViewById(R.id.start_play_text);
        tabGroup = findViewById(R.id.menu_right_tab_btn_group);
        switchLayoutButton = findViewById(R.id.menu_right_switch_layout_btn);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        favoriteAddButton = findViewById(R.id.favorite_add_imageview);
        playbackTimeLayout = findViewById(R.id.playback_select_time_layout);
        startTimeLayout = findViewById(R.id.time_start_layout);
        startTimeValue = findViewById(R.id.time_start_value);
        endTimeLayout = findViewById(R.id.time_end_layout);
        endTimeValue = findViewById(R.id.time_end_value);
        ((TextView) findViewById(R.id.time_start_key)).setText(String.format("%s%s", getString(R.string.kStartTime), ":"));
        ((TextView) findViewById(R.id.time_end_key)).setText(String.format("%s%s", getString(R.string.kEndTime), ":"));
        dateTimePickerLayout = findViewById(R.id.date_time_picker_layout);
        linearLayoutManager = new FixLinearLayoutManager(contentLayout.getContext());
        gridLayoutManager = new FixGridLayoutManager(contentLayout.getContext(), 3);
        // Fills the start and end fields from CalendarRange before the picker is ever opened.
        updateTimeRangeText();
    }

    /**
     * Pull-to-refresh is allowed only on the device tab. A refresh still spinning is stopped when
     * leaving that tab. The favorite-add button is shown only on the device tab, and only in live
     * mode.
     */
    private void setTabMode(int index)
    {
        currentTab = index;

        if (currentTab == 0)
        {
            swipeRefreshLayout.setRefreshEnabled(true);

            if (playType == 0)
            {
                favoriteAddButton.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if (swipeRefreshLayout.isRefreshing())
            {
                swipeRefreshLayout.setRefreshing(false);
            }

            swipeRefreshLayout.setRefreshEnabled(false);

            if (playType == 0)
            {
                favoriteAddButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Removes the favorite from GroupManager by id and from the local list, then redraws the whole
     * favorite adapter.
     */
    private void deleteFavorite(ChannelGroup group)
    {
        GroupManager.getInstance().removeGroupById(group.getGroupId());
        favoriteGroups.remove(group);
        favoriteChannelAdapter.setItems(favoriteGroups);
        favoriteChannelAdapter.notifyDataSetChanged();
    }

    /**
     * Local groups are added before cloud groups; channelChangeListener's position counting
     * depends on this order. Only the visible adapter is notified, because switchAdapter's
     * setAdapter rebinds the other one when it is shown.
     */
    private void reloadLiveChannels(boolean isLoading)
    {
        liveGroups.clear();
        liveGroups.addAll(buildLiveGroups(isLoading));
        liveGroups.addAll(buildCloudGroups(isLoading));
        liveChannelAdapter.setItems(liveGroups);

        if (currentTab == 0)
        {
            liveChannelAdapter.notifyDataSetChanged();
        }
    }

    private List<DeviceInfo> buildLiveGroups(boolean isLoading)
    {
        // The device group saved by saveSelection for this play type. A session with the same id
        // is shown selected again.
        DeviceInfo previous;

        if (playType == 0)
        {
            previous = PlayStateManager.getInstance().getFirstListener();
        }
        else
        {
            previous = PlayStateManager.getInstance().getSecondListener();
        }

        List<DeviceInfo> results = new ArrayList();
        List<DeviceSession> devices = DeviceManager.getInstance().getDevices();

        for (DeviceSession device : devices)
        {
            // Devices with no selected channels get no group at all.
            if (device.getSelectedChannelCount() <= 0)
            {
                continue;
            }

            ArrayList<ChannelInfo> channels = new ArrayList();
            int selected = 0;

            for (LocalChannel channel : device.getSelectedChannels())
            {
                // In playback mode (playType 1), channels whose getChannelNo is 3 are left out.
                if ((playType == 1) && (channel.getChannelNo() == 3))
                {
                    continue;
                }

                ChannelInfo item = new ChannelInfo(device.getName(), device.getDeviceType(), device.getAddress(), device.getDeviceId(), channel.getChannelNo(), channel.getType(), channel.getTitle(), device.isOnline());
                item.setUri(Uri.parse("file://" + channel.getNote()));
                boolean checked;

                if (playType == 0)
                {
                    if (!isLoading)
                    {
                        checked = ChannelMatcher.containsMemoryChannel(item, LiveMemoryRepository.getInstance().getChannels());
                    }
                    else
                    {
                        checked = ChannelMatcher.containsPlaybackTarget(item, liveSelectionBackup);
                    }

                    item.setAllChecked(checked);

                    if (checked)
                    {
                        ++selected;
                    }
                }
                else
                {
                    if (!isLoading)
                    {
                        checked = ChannelMatcher.containsPlaybackChannel(item);
                    }
                    else
                    {
                        checked = ChannelMatcher.containsPlaybackTarget(item, liveSelectionBackup);
                    }

                    item.setAllChecked(checked);

                    if (checked)
                    {
                        ++selected;
                    }
                }

                channels.add(item);
            }

            DeviceInfo group = new DeviceInfo(device.getName(), device.getAddress(), device.getDeviceId(), DeviceType.DEVICE_LOCAL, channels, device.isOnline());

            // The saved group is compared only if it was local, so a cloud device that happens to
            // share its id is not selected here.
            if ((previous != null) && ((previous.getDeviceType() == DeviceType.DEVICE_LOCAL) || (previous.getDeviceType() == DeviceType.DEVICE_LOCAL_SINGLE_CHANNEL)))
            {
                if (previous.getDeviceId() == device.getDeviceId())
                {
                    group.setSelected(true);
                }
            }

            // Same rule as for favorites: no checked rows gives NO, every row gives ALL, anything
            // in between gives SOME. A device whose channels were all filtered out has 0 rows and
            // gets NO.
            if (selected == 0)
            {
                group.setCheckState(CheckState.NO);
            }
            else if (selected == channels.size())
            {
                group.setCheckState(CheckState.ALL);
            }
            else
            {
                group.setCheckState(CheckState.SOME);
            }

            results.add(group);
        }

        return results;
    }

    /**
     * Any index other than 1 gets the linear setup, but layoutType keeps the value passed in. Both
     * adapters receive 18 in grid mode and 17 in list mode, so switching tabs keeps the same look.
     */
    private void setLayoutMode(int index)
    {
        layoutType = index;

        switch (layoutType)
        {
            case 1:
                switchLayoutButton.setSelected(true);
                liveChannelAdapter.setLayoutMode(18);
                favoriteChannelAdapter.setLayoutMode(18);
                recyclerView.setLayoutManager(gridLayoutManager);
                break;
            case 0:
            default:
                switchLayoutButton.setSelected(false);
                liveChannelAdapter.setLayoutMode(17);
                favoriteChannelAdapter.setLayoutMode(17);
                recyclerView.setLayoutManager(linearLayoutManager);
                break;
        }
    }

    /**
     * Returns an empty list unless EzvizAccountBusiness reports enabled. Otherwise it builds one
     * DEVICE_CLOUD group for each TaskManager device that has channels, using the same checking
     * rules as buildLiveGroups. Here no channel is filtered out in playback mode.
     */
    private List<DeviceInfo> buildCloudGroups(boolean isLoading)
    {
        DeviceInfo previous;

        if (playType == 0)
        {
            previous = PlayStateManager.getInstance().getFirstListener();
        }
        else
        {
            previous = PlayStateManager.getInstance().getSecondListener();
        }

        List<DeviceInfo> results = new ArrayList();

        if (EzvizAccountBusiness.getInstance().isEnabled())
        {
            List<Device> devices = TaskManager.getInstance().getItems();

            for (Device device : devices)
            {
                // Devices with no channels are skipped, as in buildLiveGroups.
                if (device.getChannelCount() <= 0)
                {
                    continue;
                }

                List<DeviceChannel> source = device.getChannels();
                ArrayList<ChannelInfo> channels = new ArrayList();
                int selected = 0;

                for (DeviceChannel channel : source)
                {
                    ChannelInfo item = new ChannelInfo(device.getName(), device.getDeviceType(), device.getAddress(), device.getDeviceId(), channel.getChannelNo(), channel.getType(), channel.getTitle(), device.isOnline());
                    item.setUri(Uri.parse("file://" + channel.getNote()));
                    boolean flag;

                    if (playType == 0)
                    {
                        if (!isLoading)
                        {
                            flag = ChannelMatcher.containsMemoryChannel(item, LiveMemoryRepository.getInstance().getChannels());
                        }
                        else
                        {
                            flag = ChannelMatcher.containsPlaybackTarget(item, liveSelectionBackup);
                        }

                        item.setAllChecked(flag);

                        if (flag)
                        {
                            ++selected;
                        }
                    }
                    else
                    {
                        if (!isLoading)
                        {
                            flag = ChannelMatcher.containsPlaybackChannel(item);
                        }
                        else
                        {
                            flag = ChannelMatcher.containsPlaybackTarget(item, liveSelectionBackup);
                        }

                        item.setAllChecked(flag);

                        if (flag)
                        {
                            ++selected;
                        }
                    }

                    channels.add(item);
                }

                DeviceInfo group = new DeviceInfo(device.getName(), device.getAddress(), device.getDeviceId(), DeviceType.DEVICE_CLOUD, channels, device.isOnline());

                // Only a saved cloud group can mark a cloud device selected.
                if ((previous != null) && ((previous.getDeviceType() == DeviceType.DEVICE_CLOUD) || (previous.getDeviceType() == DeviceType.DEVICE_CLOUD_SINGLE_CHANNEL)))
                {
                    if (previous.getDeviceId() == device.getDeviceId())
                    {
                        group.setSelected(true);
                    }
                }

                if (selected == 0)
                {
                    group.setCheckState(CheckState.NO);
                }
                else if (selected == channels.size())
                {
                    group.setCheckState(CheckState.ALL);
                }
                else
                {
                    group.setCheckState(CheckState.SOME);
                }

                results.add(group);
            }
        }

        return results;
    }

    /**
     * The confirm handler rejects an empty name and a name that GroupManager.validateGroup
     * refuses, showing a toast for each. Otherwise it saves the favorite and clears the field for
     * the next use.
     */
    private void showFavoriteNameDialog()
    {
        if (favoriteDialog == null)
        {
            View dialogLayout = LayoutInflater.from(this).inflate(R.layout.channel_favorite_inputedit, null);
            final EditText nameEdit = (EditText) dialogLayout.findViewById(R.id.channel_favorite_nameedit);
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.kFavoriteName);
            builder.setCustomViewCompat(dialogLayout);
            builder.setPositiveButton(R.string.kConfirm, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (TextUtils.isEmpty(nameEdit.getText().toString()))
                    {
                        String message = getResources().getString(R.string.kErrorFavoriteNameNull);
                        ToastUtil.showToast(MutiChannelActivity.this, message, 2000);
                    }
                    else
                    {
                        // This entity is built only to test the name. saveFavorite builds the
                        // entity that is actually stored.
                        FavoriteGroupEntity entity = new FavoriteGroupEntity(nameEdit.getText().toString(), -1L);

                        if (!GroupManager.getInstance().validateGroup(entity))
                        {
                            String message = getResources().getString(R.string.kErrorFavoriteNameExist);
                            ToastUtil.showToast(MutiChannelActivity.this, message, 2000);
                        }
                        else
                        {
                            saveFavorite(nameEdit.getText().toString());
                            nameEdit.setText("");
                        }
                    }
                }
            });
            builder.setNegativeButton(R.string.kCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    nameEdit.setText("");
                }
            });
            favoriteDialog = builder.create();
        }
        favoriteDialog.show();
    }

    /**
     * Counts the checked rows of the adapter for currentTab and updates the start label. The null
     * checks cover calls made before setupAdapters has created the adapters.
     */
    private void updateSelectedCount()
    {
        int count = 0;

        switch (currentTab)
        {
            case 0:
                if (liveChannelAdapter != null)
                {
                    List<ChannelInfo> selected = liveChannelAdapter.getSelectedItems();

                    if (selected != null)
                    {
                        count = selected.size();
                    }
                }
                break;
            case 1:
                if (favoriteChannelAdapter != null)
                {
                    List<ChannelInfo> selected = favoriteChannelAdapter.getSelectedItems();

                    if (selected != null)
                    {
                        count = selected.size();
                    }
                }
                break;
            default:
                break;
        }

        updateStartButtonText(count);
    }

    /**
     * Groups for which buildFavoriteGroup returns null (no records, or all filtered out) are
     * dropped, so adapter positions count only the groups that remain.
     */
    private void reloadFavoriteGroups(boolean isLoading)
    {
        favoriteGroups.clear();
        List<FavoriteGroupEntity> groups = GroupManager.getInstance().getGroups();

        for (FavoriteGroupEntity entity : groups)
        {
            ChannelGroup group = buildFavoriteGroup(entity, isLoading);

            if (group != null)
            {
                favoriteGroups.add(group);
            }
        }

        favoriteChannelAdapter.setItems(favoriteGroups);

        if (currentTab == 1)
        {
            favoriteChannelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run before setupAdapters, which copies the limits and isPlayback, and before
     * bindListeners, which needs the timePanel created here. The tab group is capped at two tabs.
     */
    private void setupPlayType()
    {
        tabGroup.setMaxCount(2);

        if (playType == 0)
        {
            liveMaxChannels = 32;
            favoriteMaxChannels = 32;
            isPlayback = false;
            playbackTimeLayout.setVisibility(View.GONE);
            favoriteAddButton.setVisibility(View.VISIBLE);
        }
        else
        {
            liveMaxChannels = 4;
            favoriteMaxChannels = 4;
            isPlayback = true;
            playbackTimeLayout.setVisibility(View.VISIBLE);
            favoriteAddButton.setVisibility(View.INVISIBLE);
        }

        updateStartButtonText(0);
        // layoutType is still 0 at this point in onCreate, so the button starts unselected;
        // setLayoutMode later sets the real state.
        switchLayoutButton.setSelected(layoutType != 0);
        timePanel = new DateTimePickerControl(contentLayout);
    }

    /**
     * One observer and one selection listener are shared by both adapters. The live adapter is
     * attached first because currentTab starts at 0.
     */
    private void setupAdapters()
    {
        // Any full or range change in either adapter recounts the selection. The count reads only
        // the adapter of currentTab.
        RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged()
            {
                updateSelectedCount();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount)
            {
                updateSelectedCount();
            }
        };

        SelectionListener listener = new SelectionListener() {
            @Override
            public void onSelectionLimitReached(int limit)
            {
                // The shown limit is spliced into the string resource by replacing the literal
                // "32" (live) or "4" (playback). A playType other than 0 or 1 keeps the live
                // message built here.
                String message = contentLayout.getContext().getResources().getString(R.string.kSelectTooManyChannels).replace("32", "" + limit);

                switch (playType)
                {
                    case 1:
                        message = contentLayout.getContext().getResources().getString(R.string.kSelectUpTo4Channels).replace("4", "" + limit);
                        break;
                    case 0:
                        message = contentLayout.getContext().getResources().getString(R.string.kSelectTooManyChannels).replace("32", "" + limit);
                        break;
                    default:
                        break;
                }

                ToastUtil.showToastAutoCancel(contentLayout.getContext(), message, 2000);
            }

            @Override
            public void onChildSelected(PlayItemInfo info)
            {
            }

            @Override
            public void onGroupLongClick(ChannelGroup group)
            {
                // Long-press deletion is offered only for favorites, and only in live mode.
                if ((playType == 0) && (currentTab == 1))
                {
                    createDeleteDialog(group).show();
                }
            }

            @Override
            public void onGroupClick(boolean isChecked, PlayItemInfo item)
            {
                // Thumbnail downloads start only when the group is reported checked. Results come
                // back through channelChangeListener.
                if (isChecked)
                {
                    final ArrayList<LocalChannel> channels = new ArrayList();

                    if ((item instanceof DeviceInfo))
                    {
                        DeviceInfo group = (DeviceInfo) item;

                        // Only local device groups collect channels, so a cloud group leaves the
                        // list empty and nothing is posted.
                        if ((group.getDeviceType() == DeviceType.DEVICE_LOCAL) || (group.getDeviceType() == DeviceType.DEVICE_LOCAL_SINGLE_CHANNEL))
                        {
                            DeviceSession session = DeviceManager.getInstance().getDevice(group.getDeviceId());
                            if (session != null)
                            {
                                channels.addAll(session.getSelectedChannels());
                            }
                        }

                        if (!channels.isEmpty())
                        {
                            // Posted to the main thread's handler. The download is tagged live
                            // with groupId -1, which sends its result to the device-tab branch of
                            // the listener.
                            MainThreadExecutor.getInstance().getHandler().post(new Runnable() {
                                public void run()
                                {
                                    ChannelPictureDownloadBusiness.getInstance().downloadPictures(channels, true, -1L);
                                }
                            });
                        }
                    }
                    else if ((item instanceof ChannelGroup))
                    {
                        final ChannelGroup group = (ChannelGroup) item;

                        for (ChannelInfo info : group.getChannels())
                        {
                            // Only rows whose getChannelIndex is 0 are looked up. getStartTime is
                            // used as the DeviceManager id, and getDuration with getStreamType
                            // finds the channel within that session.
                            if (info.getChannelIndex() == 0)
                            {
                                DeviceSession session = DeviceManager.getInstance().getDevice(info.getStartTime());
                                if (session != null)
                                {
                                    LocalChannel channel = session.findChannel(info.getDuration(), info.getStreamType());
                                    if (channel != null)
                                    {
                                        channels.add(channel);
                                    }
                                }
                            }
                        }

                        if (!channels.isEmpty())
                        {
                            MainThreadExecutor.getInstance().getHandler().post(new Runnable() {
                                public void run()
                                {
                                    // Tagged non-live with this group's id, which the favorite
                                    // branch of channelChangeListener uses to find the group.
                                    ChannelPictureDownloadBusiness.getInstance().downloadPictures(channels, false, group.getGroupId());
                                }
                            });
                        }
                    }
                }
            }
        };

        liveChannelAdapter = new MediaRightBarAdapter(this);
        // Both adapters get the full screen width and 3 columns, matching the grid manager's span
        // count.
        liveChannelAdapter.setItemWidth(getResources().getDisplayMetrics().widthPixels);
        liveChannelAdapter.setColumnCount(3);
        liveChannelAdapter.setMaxSelectCount(liveMaxChannels);
        liveChannelAdapter.setHideLocked(isPlayback);
        liveChannelAdapter.setSelectionListener(listener);
        liveChannelAdapter.registerAdapterDataObserver(observer);
        recyclerView.setAdapter(liveChannelAdapter);

        favoriteChannelAdapter = new SelectableGroupAdapter(this);
        favoriteChannelAdapter.setItemWidth(getResources().getDisplayMetrics().widthPixels);
        favoriteChannelAdapter.setColumnCount(3);
        favoriteChannelAdapter.registerAdapterDataObserver(observer);
        favoriteChannelAdapter.setMaxSelection(favoriteMaxChannels);
        favoriteChannelAdapter.setSkipDisabled(isPlayback);
        favoriteChannelAdapter.setSelectionListener(listener);
    }

    /**
     * Stores the expanded device group and the expanded favorite group in the PlayStateManager
     * slot for this play type. The builders read them back to mark groups selected on the next
     * rebuild or the next opening.
     */
    private void saveSelection()
    {
        DeviceInfo listener = liveChannelAdapter.findSelectedGroup();

        if (playType == 0)
        {
            PlayStateManager.getInstance().setFirstListener(listener);
        }
        else
        {
            PlayStateManager.getInstance().setSecondListener(listener);
        }

        ChannelGroup callback = favoriteChannelAdapter.getExpandedGroup();

        if (playType == 0)
        {
            PlayStateManager.getInstance().setFirstCallback(callback);
        }
        else
        {
            PlayStateManager.getInstance().setSecondCallback(callback);
        }
    }

    /**
     * onCreate reads this value back with getFirstIndex or getSecondIndex to restore list or grid
     * mode.
     */
    private void saveLayoutMode()
    {
        if (playType == 0)
        {
            PlayStateManager.getInstance().setFirstIndex(layoutType);
        }
        else
        {
            PlayStateManager.getInstance().setSecondIndex(layoutType);
        }
    }

    /**
     * Snapshots the checked rows of both tabs. It must run before refreshChannels(true), which
     * rebuilds both lists and checks rows against these snapshots.
     */
    private void backupSelections()
    {
        liveSelectionBackup.clear();
        liveSelectionBackup.addAll(liveChannelAdapter.getSelectedItems());
        favoriteSelectionBackup.clear();
        favoriteSelectionBackup.addAll(favoriteChannelAdapter.getSelectedItems());
    }

    /**
     * setAdapter rebinds the new adapter, so no separate notify is needed. Any other tab index
     * leaves the current adapter in place but still recounts.
     */
    private void switchAdapter()
    {
        switch (currentTab)
        {
            default:
                break;
            case 0:
                recyclerView.setAdapter(liveChannelAdapter);
                break;
            case 1:
                recyclerView.setAdapter(favoriteChannelAdapter);
                break;
        }

        updateSelectedCount();
    }

    /**
     * Copies the millis of CalendarRange.getCalendars() entries 0 (start) and 1 (end) into the
     * local calendars and shows them formatted.
     */
    public void updateTimeRangeText()
    {
        startCalendar.setTimeInMillis(CalendarRange.getCalendars()[0].getTimeInMillis());
        endCalendar.setTimeInMillis(CalendarRange.getCalendars()[1].getTimeInMillis());
        startTimeValue.setText(DATE_FORMAT.format(startCalendar.getTime()));
        endTimeValue.setText(DATE_FORMAT.format(endCalendar.getTime()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_right_bar);
        // Must be read before bindViews and setupPlayType, which already branch on it.
        playType = getIntent().getIntExtra("play_type", 0);
        bindViews();
        setupPlayType();
        bindListeners();
        setupAdapters();
        // Restores the list or grid mode saved for this play type.
        setLayoutMode(playType == 0 ? PlayStateManager.getInstance().getFirstIndex() : PlayStateManager.getInstance().getSecondIndex());
        // false: checks come from the stored live or playback selection, because no backups exist
        // yet.
        refreshChannels(false);
    }

    /**
     * Saves the expanded groups and the layout mode for the next opening, and unregisters the
     * download listener so later thumbnail results no longer reach this activity.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        saveSelection();
        saveLayoutMode();
        ChannelPictureDownloadBusiness.getInstance().removeListener(channelChangeListener);
    }

    /**
     * Needs the time panel from setupPlayType and the grid manager from bindViews.
     */
    private void bindListeners()
    {
        leftButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Leaves both stored selections untouched.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Taps are ignored while the picker is still scrolling.
                if (!timePanel.isScrolling()) {
                    onTimeTabClicked(v);
                }
            }
        });
        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!timePanel.isScrolling()) {
                    onTimeTabClicked(v);
                }
            }
        });
        // Tapping the picker's background closes the panel and clears both time tabs.
        dateTimePickerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!timePanel.isScrolling()) {
                    timePanel.setVisibility(View.GONE);
                    startTimeLayout.setSelected(false);
                    endTimeLayout.setSelected(false);
                }
            }
        });
        ChannelPictureDownloadBusiness.getInstance().addListener(channelChangeListener);
        swipeRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refreshes device data off the UI thread, then rebuilds both tabs in
                // onPostExecute.
                new LoadChannelsTask().execute(new Void[0]);
            }
        });
        tabGroup.setOnItemClickListener(new TabImageViewGroup.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabImageView view) {
                // currentTab must change before switchAdapter, because switchAdapter's recount
                // reads it.
                setTabMode(view.getIndex());
                switchAdapter();
            }
        });
        // Channel cells take one span each. Group headers and any other adapter get
        // gridLayoutManager.getSpanCount().
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if ((adapter == null) || (!(adapter instanceof BaseGroupAdapter))) {
                    return gridLayoutManager.getSpanCount();
                }
                if (((BaseGroupAdapter) adapter).isGroupPosition(position)) {
                    return gridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
        switchLayoutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any nonzero layoutType switches back to the list, and 0 switches to the grid.
                if (layoutType != 0) {
                    setLayoutMode(0);
                } else {
                    setLayoutMode(1);
                }
            }
        });
        startButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Gives each committed channel its position in selection order: 0, 1, 2 and so on.
                int index = 0;
                ArrayList<ChannelInfo> channels = new ArrayList();

                switch (currentTab)
                {
                    case 0:
                        if (liveChannelAdapter != null)
                        {
                            channels.addAll(liveChannelAdapter.getSelectedItems());
                        }

                        if (channels.isEmpty())
                        {
                            ToastUtil.showToastAutoCancel(MutiChannelActivity.this, getString(R.string.kSelectAtLeastOneChannel), 2000);
                        }
                        else if (playType == 0)
                        {
                            ArrayList<MemoryChannel> memoryChannels = new ArrayList();

                            for (ChannelInfo info : channels)
                            {
                                memoryChannels.add(new MemoryChannel(info.getChannelIndex(), info.getStartTime(), info.getDeviceName(), info.getDuration(), info.getStreamType(), index));
                                ++index;
                            }

                            // Clearing before adding replaces the whole previous live selection.
                            LiveMemoryRepository.getInstance().clear();
                            LiveMemoryRepository.getInstance().addChannels(memoryChannels);
                            Intent intent = new Intent();
                            // A live commit finishes with result code 222, and a playback commit
                            // with RESULT_OK and channelsChanged set.
                            setResult(222, intent);
                            finish();
                        }
                        else
                        {
                            ArrayList<PlaybackMemoryChannel> dataList = new ArrayList();

                            for (ChannelInfo info : channels)
                            {
                                dataList.add(new PlaybackMemoryChannel(info.getChannelIndex(), info.getStartTime(), info.getDeviceName(), info.getDuration(), info.getStreamType(), index));
                                ++index;
                            }

                            PlaybackChannelManager.getInstance().setChannels(dataList);
                            channelsChanged = true;
                            setResult(RESULT_OK);
                            finish();
                        }
                        break;
                    // Same commit as the device tab, but taken from the favorite adapter's checked
                    // rows.
                    case 1:
                        ArrayList<ChannelInfo> items = new ArrayList();

                        if (favoriteChannelAdapter != null)
                        {
                            items.addAll(favoriteChannelAdapter.getSelectedItems());
                        }

                        if (items.isEmpty())
                        {
                            ToastUtil.showToastAutoCancel(MutiChannelActivity.this, getString(R.string.kSelectAtLeastOneChannel), 2000);
                        }
                        else if (playType == 0)
                        {
                            ArrayList<MemoryChannel> memoryChannels = new ArrayList();

                            for (ChannelInfo info : items)
                            {
                                memoryChannels.add(new MemoryChannel(info.getChannelIndex(), info.getStartTime(), info.getDeviceName(), info.getDuration(), info.getStreamType(), index));
                                ++index;
                            }

                            LiveMemoryRepository.getInstance().clear();
                            LiveMemoryRepository.getInstance().addChannels(memoryChannels);
                            Intent intent = new Intent();
                            setResult(222, intent);
                            finish();
                        }
                        else
                        {
                            ArrayList<PlaybackMemoryChannel> dataList = new ArrayList();

                            for (ChannelInfo info : items)
                            {
                                dataList.add(new PlaybackMemoryChannel(info.getChannelIndex(), info.getStartTime(), info.getDeviceName(), info.getDuration(), info.getStreamType(), index));
                                ++index;
                            }

                            PlaybackChannelManager.getInstance().setChannels(dataList);
                            channelsChanged = true;
                            setResult(RESULT_OK);
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        favoriteAddButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // At most 32 favorites are allowed; the name dialog opens only below that count.
                if (GroupManager.getInstance().getGroups().size() >= 32)
                {
                    String message = getResources().getString(R.string.kErrorFavoriteNumFull);
                    ToastUtil.showToastAutoCancel(MutiChannelActivity.this, message, 2000);
                }
                else
                {
                    // A favorite is always built from the device tab's checked rows.
                    List<ChannelInfo> items = liveChannelAdapter.getSelectedItems();

                    if ((items == null) || (items.size() == 0))
                    {
                        String message = getResources().getString(R.string.kSelectAtLeastOneChannel);
                        ToastUtil.showToast(MutiChannelActivity.this, message, 2000);
                    }
                    else
                    {
                        showFavoriteNameDialog();
                    }
                }
            }
        });
        // Each picker change re-reads CalendarRange and redraws both time fields.
        timePanel.setListener(new DateTimePickerControl.OnDateTimeChangedListener() {
            @Override
            public void onChanged() {
                updateTimeRangeText();
            }
        });
    }

    /**
     * Runs one DeviceRefreshTask per DeviceManager session, plus a setProbing(false) call on
     * EzvizDeviceBusiness when the account is enabled. It then waits for all of them before
     * rebuilding the lists on the UI thread.
     */
    private class LoadChannelsTask extends AsyncTask<Void, Void, Void> {
        private LoadChannelsTask() {}

        @Override
        protected Void doInBackground(Void... variables) {
            List<DeviceSession> devices = DeviceManager.getInstance().getDevices();
            List<Runnable> runnables = new ArrayList();

            for (DeviceSession device : devices) {
                runnables.add(new DeviceRefreshTask(device));
            }

            if (EzvizAccountBusiness.getInstance().isEnabled()) {
                runnables.add(new Runnable() {
                    @Override
                    public void run() {
                        EzvizDeviceBusiness.getInstance().setProbing(false);
                    }
                });
            }

            // A fixed pool needs at least one thread
            ExecutorService service = Executors.newFixedThreadPool(runnables.isEmpty() ? 1 : (runnables.size() < 6 ? runnables.size() : 6));

            // The pool built above has min(task count, 6) threads and at least 1. For example, 10
            // tasks use 6 threads, 3 tasks use 3, and 0 tasks use 1.
            for (Runnable runnable : runnables) {
                service.submit(runnable);
            }

            // shutdown lets the queued tasks finish but accepts no new ones; the wait below has no
            // practical time limit.
            service.shutdown();

            try {
                service.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
                return null;
            } finally {
                service.shutdownNow();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread. The spinner is stopped here only on the device tab, because
            // setTabMode already stops it when leaving that tab.
            super.onPostExecute(result);

            if (currentTab == 0) {
                swipeRefreshLayout.setRefreshing(false);
            }

            // Order matters: saveSelection first stores the expanded groups, which the builders
            // read, and backupSelections then snapshots the checks, before refreshChannels(true)
            // rebuilds both tabs from them.
            saveSelection();
            backupSelections();
            refreshChannels(true);
        }
    }
}

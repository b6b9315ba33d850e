/*
 * Connects the playback time bar to the current channel's playback and to the fragment's toolbar
 * clock. Progress reports from the secondary PreviewManager move the bar and the clock forward. A
 * time picked on the bar restarts playback of the current channel at that moment, clamped into its
 * recorded segments. A single Date, currentTime, is reused by every path and passed to the toolbar
 * controller.
 */
package com.talbemex.hyuvms.ui.control.playback;

import android.widget.FrameLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.business.playback.player.BasePlayer;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.data.playback.PlaybackChannelManager;
import com.talbemex.hyuvms.entity.PlaybackMemoryChannel;
import com.talbemex.hyuvms.entity.PlaybackSegment;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.ui.component.TimeBar;
import com.talbemex.hyuvms.ui.control.dialog.CalendarRange;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;
import com.talbemex.hyuvms.ui.control.main.BaseFragment;
import com.talbemex.hyuvms.ui.control.main.MenuType;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PlaybackTimeBarControl {
    /**
     * Shared mutable time: each update calls setTime on this object instead of creating a new
     * Date.
     */
    private Date currentTime = new Date();
    private TimeBar timeBar;
    private FrameLayout container;
    private BasePlayer.ProgressListener timeListener;
    private PlaybackFragment playbackFragment;
    private TimeBar.TimeBarCallback timeBarCallback;

    public PlaybackTimeBarControl(PlaybackFragment playbackFragment, FrameLayout container) {
        this.playbackFragment = playbackFragment;
        this.container = container;
        findViews();
        setupListeners();
    }

    private void findViews() {
        timeBar = (TimeBar) container.findViewById(R.id.playback_timebar);
    }

    private void setupListeners() {
        timeBarCallback = new TimeBar.TimeBarCallback() {

            @Override
            public void onTimeChanged(long timeInMilli) {
                // Dragging only updates the toolbar clock; playback changes only when a time is
                // picked.
                currentTime.setTime(timeInMilli);
                playbackFragment.getToolbarController().setTime(currentTime);
            }

            @Override
            public void onTimePicked(Calendar currentTimeCalendar) {
                PlayItem playItem = playbackFragment.getCurrentChannel();
                // An IDLE channel ignores picks; any other state is set to REQUEST_PLAYING before
                // the channel and record checks below run.
                if (playItem.getState() == PlayItem.PlayState.IDLE){
                    return;
                }
                playItem.setState(PlayItem.PlayState.REQUEST_PLAYING);

                BaseChannel CameraInfo = playItem.getChannelInfo();
                if (CameraInfo == null) {
                    return;
                }
                LinkedList<PlaybackSegment> records = CameraInfo.getRecords();
                if (records == null || records.size() == 0) {
                    return;
                }
                playbackFragment.getWindowToolbar().getPlayControl().setRecording(playItem, false);

                // The seekable range runs from the start of the first record to the stop of the
                // last record.
                long dateRangeBegin = records.getFirst().getStartTime().getTimeInMillis();
                long dateRangeEnd = records.getLast().getStopTime().getTimeInMillis();

                //所选时间限制在录像范围内
                long curTime = currentTimeCalendar.getTimeInMillis();
                // Example: if the last record stops at 12:00:00 and 12:05:00 is picked, curTime
                // becomes 11:59:50, 10000 ms before the end; a time before the first record snaps
                // to its start.
                if (curTime < dateRangeBegin) {
                    curTime = dateRangeBegin;
                } else if (curTime >= dateRangeEnd) {
                    curTime = dateRangeEnd - 10000;
                }
                Logger.d("PlaybackTimeBarControl", "dev.playback..TimePickedCallBack...curTime=" + DateFormats.DATE_FORMAT.format(new Date(curTime)));

                // Playback restarts from the clamped time using the channel's stored memory
                // channel.
                PlaybackMemoryChannel channel = PlaybackChannelManager.getInstance().getMemoryChannel(playItem);
                playbackFragment.getChannelController().startChannelPlayback(playItem,channel, curTime);
            }
        };
        timeListener = new BasePlayer.ProgressListener() {
            @Override
            public void onProgress(BasePlayer player) {
                //没在回放主界面，不要刷新
                if (BaseFragment.currentMenu != MenuType.MENU_PLAYBACK){
                    return;
                }
                PlayItem playItem=playbackFragment.getCurrentChannel();
                if (player.getSurfaceView() != playItem.getContainer().getSurfaceView()) {
                    return;
                }
                //正在手指拖动就不要自动刷新了
                if (!timeBar.getTouchDownFlag() && playItem.getState() == PlayItem.PlayState.PLAYING) {
                    // The value read from getTotalBytes is used directly as a time in
                    // milliseconds.
                    long time = player.getCameraInfo().getTotalBytes();//毫秒
                    setCurrentTime(time);
                }
            }
        };
        timeBar.setTimeBarCallback(timeBarCallback);
        // The progress listener is set on the secondary PreviewManager instance, which is the same
        // instance PlaybackSpeedControl sends speed commands to.
        PreviewManager.getSecondaryInstance().setProgressListener(timeListener);
    }

    public void resetToStartTime() {
        // Uses the first calendar of CalendarRange as the start; initTime re-initialises the bar
        // instead of only moving its cursor.
        currentTime.setTime(CalendarRange.getCalendars()[0].getTimeInMillis());
        timeBar.initTime(currentTime);
        playbackFragment.getToolbarController().setTime(currentTime);
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime.setTime(currentTime);
        timeBar.setCurrentTime(this.currentTime);
        playbackFragment.getToolbarController().setTime(this.currentTime);
    }

    public void setSegments(List<PlaybackSegment> segments) {
        timeBar.setSegments(segments);
    }

    public void setLandscape(boolean isLandscape) {
        if (isLandscape) {
            // Landscape and portrait use different container backgrounds, and the bar is told the
            // orientation as well.
            container.setBackgroundResource(R.drawable.toolbar_landscape_bg);
        } else {
            container.setBackgroundResource(R.mipmap.list_under_bar);
        }
        timeBar.setLandscape(isLandscape);
    }
}

/*
 * Runs the playback screen's grid of video windows. Each PlayItemContainer child of the window
 * group is wrapped in a PlayItem, and touch, selection and drag callbacks are wired to the
 * fragment's toolbar and timebar. Player state and overlay data come back through two listeners
 * registered with the secondary PreviewManager instance. Playback starts in startChannelPlayback,
 * which resolves a stored PlaybackMemoryChannel to a device and channel before startPlayback asks
 * PreviewManager for a time range; stopWindowPlayback either saves the window back to
 * PlaybackChannelManager or removes it. refreshWindows reconciles the current page of windows with
 * the stored channels, steered by the static MutiChannelActivity.channelsChanged flag.
 */
package com.talbemex.hyuvms.ui.control.playback;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.service.LivePlayerController;
import com.talbemex.hyuvms.business.playback.player.BasePlayer;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.business.playback.impl.PlaybackQualityServiceImpl;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.common.constant.ResultCodes;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.data.playback.PlaybackChannelManager;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.entity.PlaybackMemoryChannel;
import com.talbemex.hyuvms.entity.PlaybackSegment;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.channel.DeviceChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.device.BaseDevice;
import com.talbemex.hyuvms.entity.device.Device;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.CustomSurfaceView;
import com.talbemex.hyuvms.ui.component.PlayItemContainer;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.WindowGroup;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;
import com.talbemex.hyuvms.ui.control.liveview.PlayStateListener;
import com.talbemex.hyuvms.ui.control.main.BaseFragment;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.play.MutiChannelActivity;
import com.talbemex.hyuvms.ui.control.play.PlayWindowManager;
import com.talbemex.hyuvms.ui.control.play.SingleChannelActivity;
import com.talbemex.hyuvms.ui.control.dialog.CalendarRange;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Extends PlayWindowManager, which supplies the shared windows list, windowGroup, windowsPerRow,
 * deleteIcon and the selection, drag and layout helpers used throughout.
 */
public class PlaybackWindowGroupControl extends PlayWindowManager {

    /**
     * Owning fragment. Every callback reaches the toolbar, timebar, window toolbar, wake lock and
     * host activity through it.
     */
    private PlaybackFragment fragment;
    /**
     * Created in initListeners and registered as the secondary PreviewManager's player listener;
     * kept here so the instance stays referenced.
     */
    private LivePlayerController.PlayerStateListener playbackListener;
    /**
     * Receives fire-detection and heat-region overlay data for the surfaces; added to the
     * secondary PreviewManager in initListeners.
     */
    private LivePlayerController.PlayerListListener dataListener;
    /**
     * Used only by initWindows to locate the playback window group.
     */
    private View rootView;

    /**
     * initWindows must run first, because it sets windowGroup and fills windows. Both
     * refreshWindowMode and initListeners rely on them.
     */
    public PlaybackWindowGroupControl(PlaybackFragment fragment, View rootView) {
        super(false);
        this.fragment = fragment;
        this.rootView = rootView;
        initWindows();
        // This value is overwritten at once by refreshWindowMode, which copies the group's current
        // window mode into windowsPerRow.
        windowsPerRow = 2;
        refreshWindowMode();
        initListeners();
    }

    /**
     * Rebuilds windows from the group's children in child order, so list index i and window serial
     * i always name the same window. refreshWindows and onPlayStopped both depend on that match.
     */
    private  void initWindows() {
        windowGroup = (WindowGroup) rootView.findViewById(R.id.playback_window_group);
        windowGroup.setAllowScorll(false);
        // Clearing first keeps a repeated call from appending a second set of PlayItems.
        windows.clear();
        for (int i = 0; i < windowGroup.getChildCount(); i++) {
            PlayItemContainer windowContainer = (PlayItemContainer) windowGroup.getChildAt(i);
            windowContainer.findViews();
            PlayItem playItem = new PlayItem(windowContainer);
            playItem.getContainer().setVisibility(View.VISIBLE);
            windows.add(playItem);
            // select the first one window at the beginning
            if (i == 0) {
                windowContainer.getWindowLayout().setViewSelected(true);
            }
            // The serial is the list index. setSelectedIndex and PlaybackChannelManager window
            // indexes are given this number.
            playItem.getContainer().setWindowSerial(i);
            playItem.getContainer().setHavePlayingChannel(false);
        }
        // Paints the base class's selected window with the selected colours once every item
        // exists.
        setWindowSelected(true, getSelectedWindow());
        // deleteIcon is the inherited field that onWindowSelected later greys out.
        deleteIcon = fragment.getToolbarController().getDeleteButton();
    }

    /**
     * Wiring happens in four layers: group-level callbacks, a tap detector on every surface,
     * per-window select and action listeners, and the two PreviewManager listeners. All of them
     * read windows, so initWindows must have filled it first.
     */
    private void initListeners() {
        // set listeners for window group
        windowGroup.setOnWindowLongClickListener(new WindowGroup.OnWindowLongClickListener() {

            @Override
            public void onWindowLongClick() {
                fragment.getToolbarController().updateTitleVisibility();
                fragment.getToolbarController().setRightLayoutVisible(false);
                // When any window plays, a long click stops the selected one with save true,
                // keeping its channel in PlaybackChannelManager. Otherwise only the drag is ended.
                if (isAnyPlaying()) {
                    stopWindowPlayback(getSelectedWindow(), true);
                } else {
                    endDrag(false);
                }
            }

            @Override
            public void onWindowModeChanged(int mSelectedIdx,
                                            PlayItemContainer windowContainer,
                                            int lastMode,
                                            int Mode) {
                windowGroup.setLastWindowMode(lastMode);
                // Toggles between the two layouts. A previous mode of 1 gives two windows per row
                // and a previous mode of 2 gives one. Any other value leaves windowsPerRow
                // unchanged before it is pushed back to the group.
                if (1 == lastMode) {
                    windowsPerRow = 2;
                } else if (2 == lastMode) {
                    windowsPerRow = 1;
                }
                windowGroup.setWindowMode(windowsPerRow);
                windowContainer.getWindowLayout().setViewSelected(true);
                // refreshWindowMode re-reads the mode and lays out again. refreshWindows then
                // starts or stops channels for the page that the new mode shows.
                refreshWindowMode();
                refreshWindows();
            }

            @Override
            public void onWindowSelected(PlayItemContainer windowContainer) {
                updateWindowLocation();
                // The content frame is hidden and the right toolbar shown only when the selected
                // container is marked as having a playing channel.
                if (windowContainer.isHavePlayingChannel()) {
                    fragment.getRootActivity().getContentFrame().setVisibility(View.GONE);
                    fragment.getToolbarController().setRightLayoutVisible(true);
                    deleteIcon.setBackgroundResource(R.mipmap.delete_dis);
                }
            }

            @Override
            public void onWindowDrag(PlayItemContainer playViewSourcePosition,
                                        PlayItemContainer playViewDestPosition) {
                updateDragState(playViewSourcePosition, playViewDestPosition);
            }

        });

        windowGroup.setOnCurrentSelectedWindowListener(new WindowGroup.OnCurrentSelectedWindowListener() {
            @Override
            public void onCurrentSelectedWindow() {
                fragment.toggleRefresh();
            }
        });

        for (PlayItem lv:windows) {
            // A confirmed single tap on any surface toggles the fragment's refresh state, the same
            // action as the group's current-window callback.
            lv.getContainer().getSurfaceView().setGestureDetector(new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    fragment.toggleRefresh();
                    return super.onSingleTapConfirmed(e);
                }
            }));

        }

        // set listeners for every window play items
        for (PlayItem lvplayWindow : windows) {

            lvplayWindow.setListener(new  PlayItem.PlayItemSelectListener(){
                @Override
                public void onItemSelected(PlayItem lvplayItem, boolean selected) {
                    // Colours follow both selection and deselection; the timebar and window
                    // toolbar change only when a window becomes selected.
                    setWindowSelected(selected, lvplayItem);
                    if (selected) {
                        // if selected, update data to timebar
                        if (lvplayItem.getState() != PlayItem.PlayState.IDLE) {
                            BaseChannel channel = lvplayItem.getChannelInfo();
                            if (null == channel) {
                                return;
                            }

                            // The selected channel's cached record segments become the timebar's
                            // segments.
                            LinkedList<PlaybackSegment> updateFileInfoList = channel.getRecords();
                            Logger.d("PlaybackWindowGroupControl", "kpl...onWindowSelected...updateFileInfoList="+updateFileInfoList.size());

                            fragment.getTimebarController().setSegments(updateFileInfoList);
                            // The value stored with setTotalBytes in startChannelPlayback is read
                            // back here as a time in milliseconds. Zero falls back to the start of
                            // CalendarRange's first calendar.
                            long mTimeInMillis = channel.getTotalBytes();
                            if (0 == mTimeInMillis) {
                                mTimeInMillis = CalendarRange.getCalendars()[0].getTimeInMillis();
                            }
                            fragment.getTimebarController().setCurrentTime(mTimeInMillis);

                        } else {
                            // An idle window has no channel to show, so the timebar returns to its
                            // start time.
                            fragment.getTimebarController().resetToStartTime();
                        }

                        fragment.getWindowToolbar().updateState(lvplayItem);

                    }
                }
            });

            lvplayWindow.setActionListener(new PlayStateListener() {
                @Override
                public void onPlayStarted(PlayItem lvplayItem) {

                    // Restarts the saved channel for this window from the position kept on its
                    // channel info. When PlaybackChannelManager has no memory channel for the
                    // item, startChannelPlayback returns without doing anything.
                    PlaybackMemoryChannel memoryChannel = PlaybackChannelManager.getInstance().getMemoryChannel(lvplayItem);
                    startChannelPlayback(lvplayItem, memoryChannel, lvplayItem.getChannelInfo().getTotalBytes());
                }

                @Override
                public void onPlayStopped(PlayItem lvplayItem) {
                    // Without a network, the window is selected and SingleChannelActivity opens
                    // for result 111, with play_type 2 and this window's serial as extras. The
                    // entry animation is chosen by isWifi.
                    if (!CustomApplication.getInstance().getNetworkState().isNetworkAvailable()) {
                        fragment.setSkipPause(true);
                        setSelectedIndex(lvplayItem.getContainer().getWindowSerial());

                        Intent intent = new Intent();
                        intent.putExtra("play_type", 2);
                        intent.putExtra("selected_window_serial", lvplayItem.getContainer().getWindowSerial());
                        intent.setClass(fragment.getActivity(), SingleChannelActivity.class);
                        fragment.startActivityForResult(intent, 111);
                        if (CustomApplication.getInstance().getNetworkState().isWifi()) {
                            fragment.getActivity().overridePendingTransition(R.anim.push_left_in, 0);
                        } else {
                            fragment.getActivity().overridePendingTransition(R.anim.push_right_in, 0);
                        }
                    } else {
                        // With a network, the window is selected, the fragment's refresh starts,
                        // and the window's add-channel image is marked as the selected play view.
                        setSelectedIndex(lvplayItem.getContainer().getWindowSerial());
                        fragment.startRefresh();
                        fragment.setPlayViewSelected(lvplayItem.getContainer().getAddChannelImageView());
                    }
                }
            });
        }  // for (PlayItem lvplayWindow : windows)

        playbackListener = new LivePlayerController.PlayerStateListener() {

            @Override
            public void onPlayerStarted(BasePlayer basePlayer) {
                // Overlay data on the surface is dropped and redrawn whether or not the playback
                // menu is showing.
                CustomSurfaceView csv = (CustomSurfaceView) basePlayer.getSurfaceView();
                csv.clearData();
                csv.invalidate();

                if (BaseFragment.currentMenu == MenuType.MENU_PLAYBACK) {
                    // isAnyPlaying is checked before this window is reset to IDLE below.
                    if (!isAnyPlaying()) {
                        fragment.releaseWakeLock();
                    }
                    PlayItem playWindow = findPlayWindow(basePlayer);
                    if (null != playWindow) {

                        // Returns the window to its empty look: IDLE, normal speed, add-channel
                        // icon shown, surface, scale frame, refresh icon, progress and record
                        // frame hidden, and the info text cleared.
                        playWindow.setState(PlayItem.PlayState.IDLE);
                        playWindow.setSpeed(PlayItem.PlaybackSpeed.ONE);

                        playWindow.getContainer().setHavePlayingChannel(false);
                        playWindow.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                        playWindow.getContainer().getAddChannelImageView().setVisibility(View.VISIBLE);
                        playWindow.getContainer().getWindowScaleFrame().setVisibility(View.INVISIBLE);
                        playWindow.getContainer().getRefreshImageView().setVisibility(View.GONE);
                        playWindow.getContainer().getProgressBar().setVisibility(View.GONE);
                        playWindow.getContainer().getWindowInfoText().setText("");
                        playWindow.getContainer().setRecordFrameVisible(false);

                        // Only the selected window drives the timebar and toolbar. If it was shown
                        // alone (one per row) while playback is resumed, the group goes back to
                        // mode 2.
                        if (basePlayer.getSurfaceView() == getSelectedWindow().getContainer().getSurfaceView()) {
                            fragment.getTimebarController().resetToStartTime();
                            fragment.getWindowToolbar().updateState(playWindow);
                            if (windowsPerRow == 1 && fragment.isPlaybackResumed()) {
                                getWindowGroup().changeWindowMode(2);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPlayerStopped(BasePlayer basePlayer) {
            }

            @Override
            public void onPlayerPaused(BasePlayer basePlayer) {
                // Shows the playback-finished status on the window that owns the player, only
                // while the playback menu is current.
                if (BaseFragment.currentMenu == MenuType.MENU_PLAYBACK) {
                    PlayItem playWindow = findPlayWindow(basePlayer);

                    if (null != playWindow) {
                        String channelName = basePlayer.getCameraInfo().getTitle();
                        ViewUtils.showStatusWithResource(playWindow, basePlayer.getVideoInfo().getName(), channelName, R.string.kPlaybackFinished, false);
                    }
                }
            }

            @Override
            public void onPlayerResumed(BasePlayer basePlayer) {
                if (BaseFragment.currentMenu == MenuType.MENU_PLAYBACK) {
                    PlayItem playWindow = findPlayWindow(basePlayer);
                    if (null != playWindow) {
                        BaseChannel channel = basePlayer.getCameraInfo();
                        // There are three outcomes. A DeviceChannel with PRIMARY_CODE becomes
                        // PAUSE and refreshes the speed and sound controls. Any other case becomes
                        // PLAY_FAIL, and a LocalChannel with SECONDARY_CODE also shows the
                        // encryption tip and flags its device.
                        if(channel instanceof DeviceChannel && basePlayer.getErrorCode() == ResultCodes.PRIMARY_CODE){

                            playWindow.setState(PlayItem.PlayState.PAUSE);
                            fragment.getWindowToolbar().getSpeedControl().onPlayStateChanged(playWindow);
                            fragment.getWindowToolbar().getSoundControl().updatePlaySpeedButton(playWindow);
                            fragment.getWindowToolbar().getSoundControl().refreshPlayState(playWindow);
                            fragment.getWindowToolbar().getSoundControl().updateOsd(playWindow);
                            ViewUtils.showStatusWithResource(playWindow, playWindow.getStreamInfo().getName(),
                                    playWindow.getChannelInfo().getTitle(),
                                    R.string.kPausing, false);
                        }else{
                            if(channel instanceof LocalChannel && basePlayer.getErrorCode() == ResultCodes.SECONDARY_CODE){
                                ViewUtils.showStatusWithResource(playWindow, playWindow.getStreamInfo().getName(),
                                        playWindow.getChannelInfo().getTitle(),
                                        R.string.kStreamEncrptTip, false);
                                // The window's device id is captured as final so the background
                                // thread can compare it.
                                final long channelId = playWindow.getStreamInfo().getDeviceId();
                                // mark the matching device in the background
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs off the UI thread. Only the first DeviceSession
                                        // whose id matches gets lastError 1 and is passed to
                                        // updateDevice with false.
                                        List<DeviceSession> devices = DeviceManager.getInstance().getDevices();
                                        for (DeviceSession device:
                                                devices) {
                                            if (device.getDeviceId() == channelId) {
                                                device.setLastError(1);
                                                DeviceManager.getInstance().updateDevice(device, false);
                                                break;
                                            }
                                        }
                                    }
                                }).start();
                            }
                            // Failure look: normal speed, surface and scale frame hidden, refresh
                            // icon shown.
                            playWindow.setState(PlayItem.PlayState.PLAY_FAIL);
                            playWindow.setSpeed(PlayItem.PlaybackSpeed.ONE);
                            playWindow.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                            playWindow.getContainer().getWindowScaleFrame().setVisibility(View.INVISIBLE);
                            playWindow.getContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                            // The finished message is shown only when the channel id equals the
                            // window's device id and the channel is a DeviceChannel. Otherwise
                            // error 5301 is shown, unless the encryption tip above is.
                            if(channel.getChannelId() == playWindow.getStreamInfo().getDeviceId() && channel instanceof DeviceChannel){
                                ViewUtils.showStatusWithResource(playWindow, basePlayer.getVideoInfo().getName(),
                                        basePlayer.getCameraInfo().getTitle(), R.string.kPlaybackFinished, false);
                            }else if(!(channel instanceof LocalChannel && basePlayer.getErrorCode() == ResultCodes.SECONDARY_CODE)){
                                ViewUtils.showStatusWithError(playWindow, basePlayer.getVideoInfo().getName(),
                                        channel.getTitle(), ErrorTranslator.getInstance().dispatch(5301), false);
                            }
                            // The window toolbar reflects this failure only when the failing
                            // player draws on the selected window.
                            if (basePlayer.getSurfaceView() == getSelectedWindow().getContainer().getSurfaceView()) {
                                fragment.getWindowToolbar().updateState(playWindow);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPlayerError(boolean bSuccess, hik.pm.gaia.error.base.ErrorPair response, BasePlayer basePlayer) {

                // Overlay data is dropped before the outcome is known, as in onPlayerStarted.
                CustomSurfaceView csv = (CustomSurfaceView) basePlayer.getSurfaceView();
                csv.clearData();
                csv.invalidate();

                PlayItem playWindow = findPlayWindow(basePlayer);
                if (null != playWindow) {
                    // Shared by success and failure. The progress bar and add-channel icon are
                    // hidden, and the container is marked as having a channel even when the start
                    // failed.
                    playWindow.getContainer().getProgressBar().setVisibility(View.GONE);
                    playWindow.getContainer().getAddChannelImageView().setVisibility(View.GONE);
                    playWindow.getContainer().setHavePlayingChannel(true);
                    playWindow.setSpeed(PlayItem.PlaybackSpeed.ONE);

                    BaseChannel channel = basePlayer.getCameraInfo();
                    if (bSuccess) {
                        // Success holds the wake lock and disables the keyguard, sets PLAYING, and
                        // clears the status by passing -1 in place of a string resource.
                        fragment.acquireWakeLock();
                        fragment.disableKeyguard2();

                        playWindow.setState(PlayItem.PlayState.PLAYING);
                        playWindow.getContainer().getRefreshImageView().setVisibility(View.GONE);
                        ViewUtils.showStatusWithResource(playWindow, basePlayer.getVideoInfo().getName(), channel.getTitle(),-1, false);
                        playWindow.getChannelInfo().setEnabled(true);

                    } else {
                        playWindow.setState(PlayItem.PlayState.PLAY_FAIL);
                        playWindow.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                        playWindow.getContainer().getWindowScaleFrame().setVisibility(View.INVISIBLE);
                        playWindow.getContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                        ViewUtils.showStatusWithError(playWindow, basePlayer.getVideoInfo().getName(), channel.getTitle(), response, false);

                        // For an enabled player the saved position is zeroed and the window's
                        // channel is removed from PlaybackChannelManager, so later refreshes no
                        // longer find it among the stored channels.
                        if (basePlayer.isEnabled()) {
                            playWindow.getChannelInfo().setTotalBytes(0);
                            PlaybackChannelManager.getInstance().removeChannel(playWindow);
                            playWindow.setSpeed(PlayItem.PlaybackSpeed.ONE);
                        }
                    }

                    // Only the selected window's records reach the timebar. The size check guards
                    // getFirst and getLast in the debug logging, and an empty list is still passed
                    // to setSegments.
                    if (basePlayer.getSurfaceView() == getSelectedWindow().getContainer().getSurfaceView()) {
                        LinkedList<PlaybackSegment> updateFileInfoList = channel.getRecords();
                        Logger.d("PlaybackWindowGroupControl", "kpl...onStartFinishBG...updateFileInfoList="+updateFileInfoList.size());
                        if (updateFileInfoList.size() > 0) {
                            Logger.d("PlaybackWindowGroupControl", "kpl...remoteFileList.getFirst().getStartTime()="+DateFormats.DATE_FORMAT.format(updateFileInfoList.getFirst().getStartTime().getTime()));
                            Logger.d("PlaybackWindowGroupControl", "kpl...remoteFileList.getLast().getStopTime()="+DateFormats.DATE_FORMAT.format(updateFileInfoList.getLast().getStopTime().getTime()));
                            for (int i=0; i<updateFileInfoList.size(); i++) {
                                Logger.d("PlaybackWindowGroupControl", "kpl...fileInfo..." + i + "=" + DateFormats.DATE_FORMAT.format(updateFileInfoList.get(i).getStartTime().getTime()));
                                Logger.d("PlaybackWindowGroupControl", "kpl...fileInfo..." + i + "=" + DateFormats.DATE_FORMAT.format(updateFileInfoList.get(i).getStopTime().getTime()));
                            }
                        }

                        fragment.getTimebarController().setSegments(updateFileInfoList);
                        fragment.getWindowToolbar().updateState(playWindow);
                    }

                    // update sound state
                    fragment.getWindowToolbar().getSoundControl().updateOsd(playWindow);
                }
            }

        };
        // Player state callbacks arrive through this registration on the secondary PreviewManager.
        PreviewManager.getSecondaryInstance().setPlayerListener(playbackListener);

        dataListener = new LivePlayerController.PlayerListListener() {
            @Override
            public void onRecordsLoaded(BasePlayer player, List<hik.pm.player.session.model.FireDetection> fireDetections, List<hik.pm.player.session.model.HeatRegion> heatRegions){
                // Overlay data is ignored unless the playback menu is showing.
                if(BaseFragment.currentMenu != MenuType.MENU_PLAYBACK){
                    return;
                }

                PlayItem itemtemp = null;
                for (PlayItem p : windows) {
                    if (p.getContainer().getSurfaceView() == player.getSurfaceView()) {
                        itemtemp = p;
                        break;
                    }
                }
                // Nothing is drawn when no window owns the surface, either list is null, or both
                // lists are empty; one non-empty list is enough to continue.
                if (itemtemp == null || fireDetections == null || heatRegions == null || (fireDetections.size() == 0 && heatRegions.size() == 0)) {
                    return;
                }

                if(player.getSurfaceView() == itemtemp.getContainer().getSurfaceView()) {
                    CustomSurfaceView surfaceView = (CustomSurfaceView) player.getSurfaceView();
                    // The overlay is scaled to the surface's pixel size and told the first
                    // window's height, the group's window mode and the stream's current frame
                    // rate.
                    int frameRate = PreviewManager.getSecondaryInstance().getFrameRate(surfaceView);
                    float width = player.getSurfaceView().getWidth();
                    float height = player.getSurfaceView().getHeight();
                    int mode = windowGroup.getWindowMode();
                    surfaceView.updateData(fireDetections, heatRegions);
                    surfaceView.setScaleFactors(width, height);
                    surfaceView.setHeight(windowGroup.getFirstHeight());
                    surfaceView.setWindowMode(mode);
                    surfaceView.setCurrentFrameRate(frameRate);
                }
            }

        };

        PreviewManager.getSecondaryInstance().addListListener(dataListener);


    }  // private void initListeners

    /**
     * Matches by surface identity, because each player draws on exactly one window's surface.
     * Returns null when no window owns it.
     */
    public PlayItem findPlayWindow(BasePlayer basePlayer) {
        PlayItem itemtemp = null;
        for (PlayItem p : windows) {
            if (p.getContainer().getSurfaceView() == basePlayer.getSurfaceView()) {
                return p;
            }
        }
        return itemtemp;
    }

    /**
     * windowsPerRow is always taken from the group rather than set directly, so the group's mode
     * is the value that counts.
     */
    public void refreshWindowMode() {
        windowsPerRow = windowGroup.getWindowMode();
        layoutWindows(windowGroup, windows);
    }

    /**
     * Does nothing when either argument is null, the device cannot be found, or the channel cannot
     * be resolved. On success it stores the position, binds device and channel to the window and
     * hands off to startPlayback.
     */
    public void startChannelPlayback(PlayItem lvplayItem, PlaybackMemoryChannel memoryChannel, long playTime) {

        if ((null == lvplayItem) || (null==memoryChannel)) {
            return;
        }

        BaseChannel mNormalChannel = null;
        BaseDevice lvdevice = null;
        // Type 0 channels resolve through DeviceManager by device id and are treated as
        // DeviceSession. Type 1 channels resolve through TaskManager by serial and are treated as
        // Device. Any other type leaves the channel null, and then nothing is started.
        if (0 == memoryChannel.getType()) {
            lvdevice = DeviceManager.getInstance().getDevice(memoryChannel.getDeviceId());
            if (null == lvdevice) {
                return;
            }
            mNormalChannel = ((DeviceSession)lvdevice).findChannel(memoryChannel.getChannelNo(), memoryChannel.getChannelType());
        } else if (1 == memoryChannel.getType()) {
            lvdevice = TaskManager.getInstance().findByName(memoryChannel.getSerial());
            if (null == lvdevice) {
                return;
            }
            mNormalChannel = ((Device)lvdevice).findChannelById(memoryChannel.getChannelNo());
        }

        if(null != mNormalChannel) {
            // playTime is stored on the channel; onItemSelected later reads it back to set the
            // timebar's current time.
            mNormalChannel.setTotalBytes(playTime);
            lvplayItem.setStreamInfo(lvdevice);
            lvplayItem.setChannelInfo(mNormalChannel);
            long startTimeInMillis = memoryChannel.getStartTime();
            long endTimeInMillis = memoryChannel.getEndTime();
            // A stored range of 0 to 0 means none was kept, so CalendarRange's two calendars
            // supply it.
            if (0 == startTimeInMillis && 0 == endTimeInMillis) {
                startTimeInMillis = (CalendarRange.getCalendars()[0].getTimeInMillis());
                endTimeInMillis = CalendarRange.getCalendars()[1].getTimeInMillis();
            }
            // A non-zero position replaces only the start. For example, a stored range of 0 to 0
            // with playTime T plays from T to calendar[1]'s time.
            if (0!=playTime) {
                startTimeInMillis = playTime;
            }
            // records are reloaded unless the channel already has some
            boolean forceUpdate = true;
            // When channelsChanged is set, forceUpdate stays true. Otherwise, for example, three
            // cached records give false, while zero records or a null list give true.
            if (!MutiChannelActivity.channelsChanged) {
                LinkedList<PlaybackSegment> updateFileInfoList = mNormalChannel.getRecords();
                if (null != updateFileInfoList) {
                    forceUpdate = (updateFileInfoList.size() > 0) ? false:true;
                }
            }
            startPlayback(lvplayItem, lvdevice, mNormalChannel, startTimeInMillis, endTimeInMillis, forceUpdate);
        }
    }

    /**
     * Puts the window into REQUEST_PLAYING with progress and status shown, then asks
     * PreviewManager to play the range. The casts require a LocalChannel to come with a
     * DeviceSession and a DeviceChannel with a Device; any other channel type gets the UI changes
     * but no play request.
     */
    private void startPlayback(PlayItem lvplayItem, BaseDevice lvdevice, BaseChannel mNormalChannel, long startTimeInMillis, long endTimeInMillis, boolean forceUpdate) {

        lvplayItem.setState(PlayItem.PlayState.REQUEST_PLAYING);
        lvplayItem.getContainer().setHavePlayingChannel(true);

        PlayItemContainer itemContainer = lvplayItem.getContainer();
        itemContainer.getProgressBar().setVisibility(View.VISIBLE);
        itemContainer.getAddChannelImageView().setVisibility(View.GONE);
        itemContainer.getRefreshImageView().setVisibility(View.GONE);
        itemContainer.getSurfaceView().setVisibility(View.VISIBLE);
        itemContainer.getWindowScaleFrame().setVisibility(View.VISIBLE);
        // The surface holder's format is set to transparent before the player is given the
        // surface.
        itemContainer.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
        // Recording is switched off for the window at each new start.
        fragment.getWindowToolbar().getPlayControl().setRecording(lvplayItem, false);
        ViewUtils.showStatusWithResource(lvplayItem, lvdevice.getName(), mNormalChannel.getTitle(), R.string.kStartingPlayback, false);

        Calendar startTime = Calendar.getInstance();
        startTime.setTimeInMillis(startTimeInMillis);
        Calendar endTime = Calendar.getInstance();
        endTime.setTimeInMillis(endTimeInMillis);
        // Logs CalendarRange's bounds next to the requested bounds so the two can be compared.
        Logger.d("PlaybackWindowGroupControl", "kpl...PlayBackTimeUtil..startTime=" + DateFormats.DATE_FORMAT.format(CalendarRange.getCalendars()[0].getTime()));
        Logger.d("PlaybackWindowGroupControl", "kpl...PlayBackTimeUtil..endTime=" + DateFormats.DATE_FORMAT.format(CalendarRange.getCalendars()[1].getTime()));
        Logger.d("PlaybackWindowGroupControl", "kpl...startTime=" + DateFormats.DATE_FORMAT.format(startTime.getTime()));
        Logger.d("PlaybackWindowGroupControl", "kpl...endTime=" + DateFormats.DATE_FORMAT.format(endTime.getTime()));

        if (mNormalChannel instanceof LocalChannel) {
            PreviewManager.getSecondaryInstance().playChannelRange(itemContainer.getSurfaceView(), (DeviceSession)lvdevice, (LocalChannel)mNormalChannel, startTime, endTime, forceUpdate);
        } else if (mNormalChannel instanceof DeviceChannel) {

            PreviewManager.getSecondaryInstance().playDeviceRange(itemContainer.getSurfaceView(), (Device)lvdevice, (DeviceChannel)mNormalChannel, startTime, endTime, forceUpdate);
        }
        // Overlay data from any earlier stream is cleared once the request is made.
        itemContainer.getSurfaceView().clearData();
        itemContainer.getSurfaceView().invalidate();
    }

    /**
     * Stops the window's player and either saves its channel (save true) or forgets it (save
     * false). The state becomes IDLE at once, while the progress bar and stopping status stay
     * visible.
     */
    public void stopWindowPlayback(PlayItem curPlayItem, boolean save) {
        // If the toolbar's enlarge item is selected, enlargement on this window's surface is
        // exited before the player is stopped.
        if (fragment.getWindowToolbar().getToolbar().isItemSelected(Toolbar.ToolbarItemType.ENLARGE)) {
            fragment.getWindowToolbar().getStopControl().exitEnlarge(curPlayItem.getContainer().getSurfaceView());
        }

        PreviewManager.getSecondaryInstance().stopPlayer(curPlayItem.getContainer().getSurfaceView(), save);
        // Saving clears the cached records, zeroes the stored position and resets speed before the
        // item is added to PlaybackChannelManager.
        if (save) {
            curPlayItem.getChannelInfo().clearRecords();
            curPlayItem.getChannelInfo().setTotalBytes(0);
            curPlayItem.setSpeed(PlayItem.PlaybackSpeed.ONE);
            PlaybackChannelManager.getInstance().addChannel(curPlayItem);
        } else {
            PlaybackChannelManager.getInstance().removeChannel(curPlayItem);
        }

        curPlayItem.setState(PlayItem.PlayState.IDLE);

        curPlayItem.getContainer().getProgressBar().setVisibility(View.VISIBLE);
        ViewUtils.showStatusWithResource(curPlayItem, curPlayItem.getStreamInfo().getName(), curPlayItem.getChannelInfo().getTitle(), R.string.kStopping, false);
        curPlayItem.getContainer().getSurfaceView().clearData();
        curPlayItem.getContainer().getSurfaceView().invalidate();
    }

    /**
     * Dark mode paints the group black; otherwise it uses the common background colour.
     */
    public void setBackgroundDark( boolean bDark) {
        if (bDark) {
            windowGroup.setBackgroundColor(Color.BLACK);
        } else {
            windowGroup.setBackgroundColor(fragment.getResources().getColor(R.color.bg_common_color));
        }
    }

    /**
     * Paints both the surface background and the info text strip, using one colour pair for
     * selected and another for unselected.
     */
    public void setWindowSelected(boolean isSelected, PlayItem plWin) {

        if (isSelected) {
            int color_selected = fragment.getResources().getColor(R.color.window_selected_bg);
            int color_tv_selected = fragment.getResources().getColor(R.color.window_tv_selected_bg);
            plWin.getContainer().getWindowSurfaceViewBG().setBackgroundColor(color_selected);
            plWin.getContainer().getWindowInfoText().setBackgroundColor(color_tv_selected);
        } else {
            int color_selected = fragment.getResources().getColor(R.color.window_unselected_bg);
            int color_tv_selected = fragment.getResources().getColor(R.color.window_tv_bg);
            plWin.getContainer().getWindowSurfaceViewBG().setBackgroundColor(color_selected);
            plWin.getContainer().getWindowInfoText().setBackgroundColor(color_tv_selected);
        }
    }

    /**
     * Returns PreviewManager's playMode result. play true applies the local channel's current
     * stream. play false passes null, and only if that succeeds clears the channel's current
     * stream and its quality match.
     */
    public boolean playFile(PlayItem lvplayItem, LocalChannel lvlocChannel, boolean play) {

        boolean result = false;
        CustomSurfaceView csv = lvplayItem.getContainer().getSurfaceView();
        if (play) {
            hik.pm.player.session.model.PlaybackMode currentStream = lvlocChannel.getCurrentStream();
            result = PreviewManager.getSecondaryInstance().playMode(csv, currentStream);

        } else {
            result = PreviewManager.getSecondaryInstance().playMode(csv, null);
            if (result) {
                lvlocChannel.clearCurrentStream();
                PlaybackQualityServiceImpl.getInstance().matchesQuality(lvlocChannel,null);
            }
        }

        return result;
    }

    /**
     * First refits the current channel's overlay to the layout, then stops windows that no stored
     * channel occupies, then starts or stops stored channels depending on whether they fall on the
     * selected window's page.
     */
    public void refreshWindows() {
        CustomSurfaceView csv = fragment.getCurrentChannel().getContainer().getSurfaceView();

        int mode = windowGroup.getWindowMode();
        csv.setHeight(windowGroup.getFirstHeight());
        int width = windowGroup.getWidth();
        int height = windowGroup.getHeight();
        csv.setWindowMode(mode);
        // In mode 2 each window gets half of the group's size on each side. For example, a 1080 by
        // 720 group gives 540 by 360.
        if(mode == 2){//四窗口
            width = windowGroup.getWidth() / 2;
            height = windowGroup.getHeight() / 2;
        }
        csv.setScaleFactors(width, height);

        csv.invalidate();

        ArrayList<PlaybackMemoryChannel> channels = PlaybackChannelManager.getInstance().getChannels();
        for(int i = 0; i < windows.size(); i++ ) {
            // Non-idle windows that PlaybackChannelManager does not list as occupied are stopped
            // with save true.
            if (!PlaybackChannelManager.getInstance().isWindowOccupied(i)) {
                if (windows.get(i).getState() != PlayItem.PlayState.IDLE) {
                    stopWindowPlayback(windows.get(i), true);
                }
            }
        }

        // A page holds mode times mode windows. For example, mode 2 with selected index 5 gives
        // page 1 covering indexes 4 to 7, and mode 1 with index 3 gives page 3 covering only 3.
        int page = getSelectedIndex() / (windowGroup.getWindowMode() * windowGroup.getWindowMode());
        int startIndex = page * windowGroup.getWindowMode() * windowGroup.getWindowMode();
        int endIndex = (page + 1) * windowGroup.getWindowMode() * windowGroup.getWindowMode() - 1;
        Logger.d("PlaybackWindowGroupControl", "kpl...page:"+page+",startIndex:"+startIndex+",endIndex:"+endIndex);
        // After channels change, every stored channel on the page is restarted whatever its state,
        // and the flag is then cleared. Otherwise idle page windows are started and busy windows
        // off the page are stopped with save false.
        if (MutiChannelActivity.channelsChanged) {

            for (PlaybackMemoryChannel playbackMemoryChannel : channels) {
                // The window is looked up before the page check, so every stored window index must
                // be a valid position in windows, even when it is off the page.
                PlayItem lvplayItem = windows.get(playbackMemoryChannel.getWindowIndex());
                if (startIndex<=playbackMemoryChannel.getWindowIndex() && playbackMemoryChannel.getWindowIndex()<=endIndex) {
                    startChannelPlayback(lvplayItem, playbackMemoryChannel, playbackMemoryChannel.getPlaybackTime());
                }
            }
            MutiChannelActivity.channelsChanged = false;
        } else {

            for (PlaybackMemoryChannel playbackMemoryChannel : channels) {
                PlayItem lvplayItem = windows.get(playbackMemoryChannel.getWindowIndex());
                if (startIndex<=playbackMemoryChannel.getWindowIndex() && playbackMemoryChannel.getWindowIndex()<=endIndex) {
                    if (lvplayItem.getState() == PlayItem.PlayState.IDLE) {
                        Logger.d("PlaybackWindowGroupControl", "kpl...start windowIndex:" + playbackMemoryChannel.getWindowIndex());
                        startChannelPlayback(lvplayItem, playbackMemoryChannel, playbackMemoryChannel.getPlaybackTime());
                    }
                } else {
                    if (lvplayItem.getState() != PlayItem.PlayState.IDLE) {
                        Logger.d("PlaybackWindowGroupControl", "kpl...stop windowIndex:" + playbackMemoryChannel.getWindowIndex());
                        stopWindowPlayback(lvplayItem, false);
                    }
                }
            }
        }
    }

    /**
     * Clears the cached record segments of every non-idle window and stops nothing. With the
     * records gone, the next startChannelPlayback for such a channel forces a reload.
     */
    public void pauseAllTimers() {
        for (PlayItem i:windows) {
            if (i.getState() != PlayItem.PlayState.IDLE) {
                i.getChannelInfo().clearRecords();
            }
        }
    }

    /**
     * Entering playback reconciles the windows with the stored channels. Leaving it turns sound on
     * for playing channel windows and stops every window without saving.
     */
    public void setPlaybackState(boolean isPlayback) {
        if (isPlayback) {
            refreshWindows();
        } else {
            setAudioEnabled(true);
            stopAllWindows(false);
        }
    }

    /**
     * Only non-idle windows are stopped. With bsave, clearAll runs after the loop, so the channels
     * just added by the saving stops are cleared as well.
     */
    public void stopAllWindows(boolean bsave) {
        for (PlayItem curPlayItem:windows) {
            if (curPlayItem.getState() != PlayItem.PlayState.IDLE) {
                stopWindowPlayback(curPlayItem, bsave);
            }
        }
        if (bsave) {
            PlaybackChannelManager.getInstance().clearAll();
        }
    }

    /**
     * Iterates the channel controller's windows rather than this class's list, and only PLAYING
     * ones have sound opened or closed.
     */
    public void setAudioEnabled(boolean enabled) {

        for (PlayItem i: fragment.getChannelController().getWindows()) {
            if (i.getState() == PlayItem.PlayState.PLAYING) {
                if (enabled) {
                    PreviewManager.getSecondaryInstance().openSound(i.getContainer().getSurfaceView());
                } else {
                    PreviewManager.getSecondaryInstance().closeSound(i.getContainer().getSurfaceView());
                }
            }
        }
    }
}

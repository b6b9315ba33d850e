/*
 * Runs the live-view grid: each child of the host's window group is wrapped in a PlayItem, and the
 * items are laid out in pages of windowsPerRow squared windows. Saved channel assignments in
 * LiveMemoryRepository, keyed by window index, decide which windows play. showPage checks windows
 * against those assignments; playChannel turns a MemoryChannel into a device and channel and hands
 * the window's surface to PreviewManager through playWindow, and stopWindow asks PreviewManager to
 * stop it. Callbacks registered with PreviewManager find their window by comparing surface views,
 * then update its state and visuals. setStopCallback must be called before any window is stopped,
 * because stopWindow, releaseAll and the error handling invoke stopCallback directly.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.View;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.app.config.SystemConfig;
import com.talbemex.hyuvms.business.ddns.EzvizAccountBusiness;
import com.talbemex.hyuvms.business.service.LivePlayerController;
import com.talbemex.hyuvms.business.playback.player.BasePlayer;
import com.talbemex.hyuvms.business.playback.player.EzvizPreview;
import com.talbemex.hyuvms.business.playback.player.LocalPreview;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.constant.ResultCodes;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.manager.task.TaskManager;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.entity.MemoryChannel;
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
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem.PlayState;
import com.talbemex.hyuvms.ui.control.main.BaseFragment;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.play.PlayWindowManager;
import com.talbemex.hyuvms.ui.control.play.SingleChannelActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：实时预览页面画面控制控制类，包括布局控制，滑动，删除等操作
 */
public class LiveViewControl extends PlayWindowManager {
    //主界面对象
    private LiveViewLayout host;
    //实时预览窗口（多窗口）停止预览回调
    private WindowStopCallback stopCallback;
    /**
     * Built in initListeners and handed to PreviewManager by registerLiveViewListener, so it is
     * null until the constructor has installed listeners.
     */
    private LivePlayerController.PlayerStateListener liveViewListener;
    /**
     * Installed as PreviewManager's stop listener; it clears a window's recording state when a
     * recording stream stops.
     */
    private BasePlayer.StopListener recordStateListener;
    /**
     * Receives detection records and heat regions for a stream and pushes them, with sizing data,
     * into the matching window's surface for drawing.
     */
    private LivePlayerController.PlayerListListener frameListener;
    /**
     * Set by refreshWindows: false when the pages needed by saved channels equal the group's
     * screen count, true otherwise; after a long-click deletion, the current page is re-shown only
     * when this is true.
     */
    private boolean hasMorePages = true;


    /**
     * Reads the window group from the host, applies the saved window mode, then lays out pages and
     * installs listeners; all of this after initWindows runs only when the host supplied a group.
     */
    public LiveViewControl(LiveViewLayout host) {
        super(true);
        this.host = host;
        initWindows();
        if (windowGroup != null) {
            // The saved mode is also stored as the last mode, so the single-window toggle in
            // onWindowModeChanged has a mode to return to.
            windowGroup.setWindowMode(SystemConfig.getInstance().getWindowMode());
            windowGroup.setLastWindowMode(SystemConfig.getInstance().getWindowMode());
            this.host.setWindowMode(SystemConfig.getInstance().getWindowMode());
            //窗口布局的模式
            int pageCount = reloadPage(host.isSplitMode());
            //滑动页面个数
            this.host.updatePageCount(pageCount);
            //初始化
            initListeners();
        }
    }

    /**
     * 最大值
     * @param arrays 要比较的数组
     * @return 最大值
     */
    private int maxValue(ArrayList<Integer> arrays) {
        // The list must be non-empty, because the first element seeds the result; refreshWindows
        // calls this only when its list has entries. Example: [2, 7, 4] returns 7.
        int result = arrays.get(0);
        for (int i : arrays) {
            if (result < i)
                result = i;
        }
        return result;
    }

    /**
     * 预览多窗口时，在对应的窗口播放从相机获取的实时视频数据
     * @param playItem  PlayItem对象
     * @param streamInfo BaseDevice对象
     * @param channelInfo BaseChannel对象
     * @param isStreamFluency 是否要修改流畅度
     */
    private void playWindow(PlayItem playItem, BaseDevice streamInfo, BaseChannel channelInfo, boolean isStreamFluency) {
        //请求预览中
        playItem.setState(PlayItem.PlayState.REQUEST_PLAYING);
        //获取播放项容器
        PlayItemContainer container = playItem.getContainer();
        // The window shows the busy look: progress bar on, add and refresh icons off, surface and
        // scale frame on. The state is already REQUEST_PLAYING, so showPage will not start this
        // window a second time.
        container.getProgressBar().setVisibility(View.VISIBLE);
        container.getAddChannelImageView().setVisibility(View.GONE);
        container.getRefreshImageView().setVisibility(View.GONE);
        container.getSurfaceView().setVisibility(View.VISIBLE);
        container.getWindowScaleFrame().setVisibility(View.VISIBLE);
        container.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
        // A quality change only shows the modifying-quality status; a fresh start marks the
        // channel enabled and shows the starting message with the device name and channel title.
        if (isStreamFluency) {
            ViewUtils.showModifyingQualityStatus(playItem);
        } else {
            channelInfo.setEnabled(true);

            ViewUtils.showStatusWithResource(playItem, streamInfo.getName(),
                    channelInfo.getTitle(), R.string.kStartingLiveView, false);
        }

        //正式预览播放
        if (streamInfo instanceof DeviceSession) {
            // A DeviceSession is played as a local channel and a Device as a device channel; for
            // any other BaseDevice type no player is started and the window stays in
            // REQUEST_PLAYING.
            PreviewManager.getInstance().playChannel(playItem.getContainer().getSurfaceView(), (DeviceSession)streamInfo, (LocalChannel) channelInfo);
        } else if (streamInfo instanceof Device) {
            PreviewManager.getInstance().playDevice(playItem.getContainer().getSurfaceView(), (Device)streamInfo, (DeviceChannel) channelInfo);
        }
    }

    /**
     * 根据内存中的通道刷新各窗口的序号和当前页
     * @param isSplit  isSplitMode
     */
    private void refreshWindows(boolean isSplit) {
        // The group's screen count is compared with the pages the saved channels need, to set
        // hasMorePages.
        int pageCnts = windowGroup.getScreenCount();
        int pageCount;
        int windowCount;
        ArrayList<MemoryChannel> channels = LiveMemoryRepository.getInstance().getChannels();
        // In split mode the channel list is cleared, so no window counts as holding a channel,
        // windowCount is 0 and a single page results.
        if (isSplit) {
            channels.clear();
        }
        ArrayList<Integer> tmp = new ArrayList<>();
        for (MemoryChannel info : channels) {
            tmp.add(info.getWindowIndex());
        }
        if (tmp.size() > 0) {
            // windowCount is the highest saved window index plus one, and pageCount is that
            // divided by windows per page, rounded up. Example with windowsPerRow 2: highest index
            // 5 gives windowCount 6, 6 % 4 = 2, so 6 / 4 + 1 = 2 pages.
            windowCount = maxValue(tmp) + 1;
            if (windowCount % (windowsPerRow * windowsPerRow) == 0) {
                pageCount = windowCount / (windowsPerRow * windowsPerRow);
            } else {
                pageCount = windowCount / (windowsPerRow * windowsPerRow) + 1;
            }
        } else {
            windowCount = 0;
            pageCount = 1;
        }
        if (pageCount == pageCnts) {
            hasMorePages = false;
        } else {
            hasMorePages = true;
        }
        // If the selection lies beyond the occupied windows and there is one page or the page
        // count differs from the screen count, the group returns to page 0. The selection resets
        // to 0 only if it was not on that first page. Example with 4 per page: selected 6,
        // windowCount 3, pageCount 1 gives page 0 and selection 0.
        if (getSelectedIndex() >= windowCount && ((pageCount == 1) || (pageCount != pageCnts))) {
            windowGroup.setCurrentPage(0);
            if (getSelectedIndex() >= windowsPerRow * windowsPerRow) {
                setSelectedIndex(0);
            }
        } else {
            windowGroup.setCurrentPage(getSelectedIndex() / (windowsPerRow * windowsPerRow));
        }
        // Windows inside the needed pages get their own index as serial and a flag saying whether
        // a channel is saved there; windows beyond get serial -1. Example: 4 per page and 2 pages
        // numbers windows 0 to 7.
        for (int i = 0; i < windows.size(); i++) {
            PlayItem item = windows.get(i);
            if (i < windowsPerRow * windowsPerRow * pageCount) {
                if (tmp.contains(i)) {
                    item.getContainer().setHavePlayingChannel(true);
                    item.getContainer().setWindowSerial(i);
                } else {
                    item.getContainer().setHavePlayingChannel(false);
                    item.getContainer().setWindowSerial(i);
                }
            } else {
                item.getContainer().setHavePlayingChannel(false);
                item.getContainer().setWindowSerial(-1);
            }
        }
    }

    /**
     * windowGroup 内部孩子对象初始化设置
     */
    private void initWindows() {
        // Rebuilds the window list from the host's group; each child is cast to PlayItemContainer,
        // and its views are looked up before the PlayItem wraps it.
        windowGroup = host.getWindowGroup();
        deleteIcon = host.getDeleteImage();
        windows.clear();
        for (int i = 0; i < windowGroup.getChildCount(); i++) {
            PlayItemContainer container = (PlayItemContainer) (windowGroup.getChildAt(i));
            container.findViews();
            PlayItem item = new PlayItem(container);
            item.getContainer().setVisibility(View.VISIBLE);
            windows.add(item);
            // Only the first window starts selected with serial 0; the others keep -1 until
            // refreshWindows numbers them.
            if (i == 0) {
                container.getWindowLayout().setViewSelected(true);
                item.getContainer().setWindowSerial(0);
            } else {
                item.getContainer().setWindowSerial(-1);
            }
            item.getContainer().setHavePlayingChannel(false);
        }
    }

    /**
     * 实时预览界面UI的各种监听:
     *    1.滑动页的监听，监听手指滑动换页
     *    2.中间实时预览窗口长按监听
     *    3.实时预览播放状态监听
     *    4.实时窗口单击监听，主要实现各窗口的单击选择和播放逻辑
     *    5.预览窗口录像状态监听
     *    6.滑动帧监听
     */
    private void initListeners() {
        //  滑动页的监听，监听手指滑动换页
        windowGroup.setOnPageChangeListener(new WindowGroup.OnPageChangeListener() {
            // The page passed as lastPage drives both the indicator and showPage, and the
            // selection moves to the first window index that showPage returns, which is 0 in split
            // mode.
            @Override
            public void onPageChange(int lastPage, int currentPage) {
                host.updatePageIndicator(lastPage);
                int windowIndex = showPage(lastPage);
                setSelectedIndex(windowIndex);
                host.refreshToolbar();
            }
        });

        //中间实时预览窗口长按监听
        windowGroup.setOnWindowLongClickListener(new WindowGroup.OnWindowLongClickListener() {
            // On a long click, PTZ closes except in pad mode and the title hides. With canDelete
            // set, the selected window's saved channel is removed and pages are rebuilt in
            // non-split mode; otherwise the drag ends.
            @Override
            public void onWindowLongClick() {
                if (! CustomApplication.getInstance().getNetworkState().isPadMode()) {
                    host.onPtzClose();
                }
                host.updateTitleVisibility(false);
                if (canDelete) {
                    removeCurrentChannel();
                    int pageCount = reloadPage(false);
                    host.updatePageCount(pageCount);
                    if (hasMorePages) {
                        showPage(windowGroup.getCurrentPage());
                    }
                } else {
                    endDrag(host.isSplitMode());
                }
            }

            @Override
            public void onWindowModeChanged(int position, PlayItemContainer container, int newWindowModel,
                                            int selectedIndex) {
                // A selectedIndex of -1 toggles single-window mode: another mode is remembered as
                // last and mode 1 is applied, while mode 1 restores the last mode. Only this
                // toggle writes the mode to SystemConfig; any other selectedIndex is applied
                // directly as the mode.
                if (selectedIndex == -1) {
                    if (1 != newWindowModel) {
                        windowGroup.setLastWindowMode(newWindowModel);
                        windowGroup.setWindowMode(1);
                        host.setWindowMode(1);
                    } else {
                        windowGroup.setWindowMode(windowGroup.getLastWindowMode());
                        host.setWindowMode(windowGroup.getLastWindowMode());
                    }
                    SystemConfig.getInstance().setWindowMode(windowGroup.getWindowMode());
                } else {
                    windowGroup.setWindowMode(selectedIndex);
                    host.setWindowMode(selectedIndex);
                }
                host.updateSelectedPageButtons();
                int pageCount = reloadPage(host.isSplitMode());
                host.updatePageCount(pageCount);
                // The selected window's page is worked out for the new layout. Example: mode 3
                // puts 9 windows on a page, so selected index 10 shows page 1.
                int selectPage = getSelectedIndex() / (windowGroup.getWindowMode() * windowGroup.getWindowMode());
                showPage(selectPage);
                host.refreshToolbar();
            }

            // The window location is refreshed for every selection; the playing-window UI, the
            // disabled delete image and the hidden left title apply only when the container holds
            // a playing channel.
            @Override
            public void onWindowSelected(PlayItemContainer container) {
                updateWindowLocation();
                if (container.isHavePlayingChannel()) {
                    host.onPlayingWindowSelected();
                    host.updateTitleVisibility(true);
                    deleteIcon.setBackgroundResource(R.mipmap.delete_dis);
                    if (host.getFragmentTitleLeft() != null) {
                        host.getFragmentTitleLeft().setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onWindowDrag(PlayItemContainer oldContainer, PlayItemContainer newContainer) {
                updateDragState(oldContainer, newContainer);
            }
        });

        //实时预览界面窗口通道预览流播放监听
        liveViewListener = new LivePlayerController.PlayerStateListener() {
            // Shared by onPlayerStarted and onPlayerError; the surface search overwrites it only
            // when a window's surface matches the player's.
            private PlayItem playItem = null;

            // Puts the window that owns this player's surface back into its empty, idle look:
            // overlay data cleared, add icon shown, surface and scale frame hidden, info text
            // emptied and the playing-channel flag cleared.
            @Override
            public void onPlayerStarted(BasePlayer streamInstance) {
                Logger.info("LiveViewControl", "LiveViewControl onStopFinishUI start");
                CustomSurfaceView surfaceView1 = (CustomSurfaceView) streamInstance.getSurfaceView();
                surfaceView1.clearData();
                surfaceView1.invalidate();
                // The host is told that all windows are idle when isAnyPlaying reports nothing
                // playing, checked before this window is set to IDLE below.
                boolean isAnyPlay = isAnyPlaying();
                if (!isAnyPlay) {
                    host.onAllWindowsIdle();
                }
                for (PlayItem item : windows) {
                    if (item.getContainer().getSurfaceView() == streamInstance.getSurfaceView()) {
                        playItem = item;
                        break;
                    }
                }
                playItem.setState(PlayItem.PlayState.IDLE);
                playItem.getContainer().getProgressBar().setVisibility(View.GONE);
                playItem.getContainer().getAddChannelImageView().setVisibility(View.VISIBLE);
                playItem.getContainer().getRefreshImageView().setVisibility(View.GONE);
                playItem.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                playItem.getContainer().getWindowScaleFrame().setVisibility(View.INVISIBLE);
                playItem.getContainer().getWindowInfoText().setText("");
                playItem.getContainer().setHavePlayingChannel(false);
                // The host is told separately when the window that went idle is the selected one.
                boolean is = playItem == getSelectedWindow();
                if (is) {
                    host.onSelectedWindowStopped();
                }
                Logger.info("LiveViewControl", "LiveViewControl onStopFinishBG end");

            }

            // Both outcomes hide the progress bar and add icon and keep the playing-channel flag
            // set. Success moves the window to PLAYING and shows stream status. Failure moves it
            // to PLAY_FAIL, shows the error from resultState, hides the surface and offers the
            // refresh icon.
            @Override
            public void onPlayerError(boolean isSuccess, hik.pm.gaia.error.base.ErrorPair resultState, BasePlayer streamInstance) {
                Logger.info("LiveViewControl", "LiveViewControl onStartFinishUI start");
                CustomSurfaceView surfaceView1 = (CustomSurfaceView) streamInstance.getSurfaceView();
                surfaceView1.clearData();
                surfaceView1.invalidate();

                for (PlayItem item : windows) {
                    if (item.getContainer().getSurfaceView() == streamInstance.getSurfaceView()) {
                        playItem = item;
                        break;
                    }
                }
                playItem.getContainer().getProgressBar().setVisibility(View.GONE);
                playItem.getContainer().getAddChannelImageView().setVisibility(View.GONE);
                playItem.getContainer().setHavePlayingChannel(true);
                // On success the host refreshes and starts flagged playback for the currently
                // selected window, which need not be the window that just started.
                if (isSuccess) {
                    host.onWindowPlaySucceeded();
                    host.requestFragmentRefresh();
                    playItem.setState(PlayItem.PlayState.PLAYING);
                    playItem.getContainer().getRefreshImageView().setVisibility(View.GONE);
                    ViewUtils.showStreamStatus(playItem, streamInstance.getVideoInfo(), streamInstance.getCameraInfo());
                    host.startPlaybackFlagged(true, getSelectedWindow());
                } else {
                    playItem.setState(PlayItem.PlayState.PLAY_FAIL);
                    ViewUtils.showStatusWithError(playItem, streamInstance.getVideoInfo().getName(),
                            streamInstance.getCameraInfo().getTitle(),
                            resultState, false);
                    playItem.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                    playItem.getContainer().getWindowScaleFrame().setVisibility(View.INVISIBLE);
                    playItem.getContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                }
            }

            // Stop and pause notifications are not handled; the idle reset is done in
            // onPlayerStarted.
            @Override
            public void onPlayerStopped(BasePlayer streamInstance) {

            }

            @Override
            public void onPlayerPaused(BasePlayer streamInstance) {

            }

            // Reacts to two player error codes, and only while the live-view menu is current. An
            // Ezviz preview with PRIMARY_CODE shows a time-out status. A local preview with
            // SECONDARY_CODE shows the encryption tip and records an error on the device.
            @Override
            public void onPlayerResumed(BasePlayer streamInstance) {
                Logger.info("LiveViewControl", "预览错误回调");
                if (streamInstance instanceof EzvizPreview
                        && streamInstance.getErrorCode() == ResultCodes.PRIMARY_CODE) {
                    if (BaseFragment.currentMenu == MenuType.MENU_LIVE_VIEW) {
                        PlayItem playItem = null;
                        for (PlayItem item : windows) {
                            if (item.getContainer().getSurfaceView() ==
                                    streamInstance.getSurfaceView()) {
                                playItem = item;
                                break;
                            }
                        }
                        if (playItem != null) {
                            // The stop callback runs before the window shows the refresh icon and
                            // the time-out message.
                            stopCallback.onWindowStop(playItem);
                            playItem.getContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                            ViewUtils.showStatusWithResource(playItem,
                                    streamInstance.getVideoInfo().getName(),
                                    streamInstance.getCameraInfo().getTitle(),
                                    R.string.kStreamPlayTimeOut, false);
                        }
                    }
                } else if (streamInstance instanceof LocalPreview
                        && streamInstance.getErrorCode() == ResultCodes.SECONDARY_CODE) {
                    // For the encrypted-stream case the window is also stopped through the
                    // callback, its surface and progress bar are hidden, and the refresh icon is
                    // offered.
                    Logger.info("LiveViewControl", "视频已加密");
                    if (BaseFragment.currentMenu == MenuType.MENU_LIVE_VIEW) {
                        PlayItem playItem = null;
                        for (PlayItem item : windows) {
                            if (item.getContainer().getSurfaceView() ==
                                    streamInstance.getSurfaceView()) {
                                playItem = item;
                                break;
                            }
                        }
                        if (playItem != null) {
                            stopCallback.onWindowStop(playItem);
                            playItem.getContainer().getRefreshImageView().setVisibility(View.VISIBLE);
                            playItem.getContainer().getSurfaceView().setVisibility(View.INVISIBLE);
                            playItem.getContainer().getWindowScaleFrame().setVisibility(View.INVISIBLE);
                            playItem.getContainer().getProgressBar().setVisibility(View.GONE);
                            ViewUtils.showStatusWithResource(playItem, streamInstance.getVideoInfo().getName(),
                                    streamInstance.getCameraInfo().getTitle(),
                                    R.string.kStreamEncrptTip, false);
                            // The device id is captured first, so the background thread does not
                            // read the window, whose stream info can change.
                            final long deviceId = playItem.getStreamInfo().getDeviceId();
                            // Scans DeviceManager's devices off the UI thread, sets last error 1
                            // on the first device with that id, and saves it through updateDevice
                            // with false.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    for (DeviceSession device :
                                            DeviceManager.getInstance().getDevices()) {
                                        if (device.getDeviceId() == deviceId) {
                                            device.setLastError(1);
                                            DeviceManager.getInstance().updateDevice(device, false);
                                            break;
                                        }
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        };
        // Must run after liveViewListener is assigned, because registerLiveViewListener does
        // nothing while it is null.
        registerLiveViewListener();

        //实时窗口单击监听，主要实现各窗口的单击选择和播放逻辑
        for (final PlayItem item : windows) {
            item.setActionListener(new PlayStateListener() {
                // The window becomes selected by its serial, and passing a null channel makes
                // playChannel replay the device and channel already stored on the item.
                @Override
                public void onPlayStarted(PlayItem playItem) {
                    setSelectedIndex(playItem.getContainer().getWindowSerial());
                    // 实时预览
                    playChannel(playItem, null, false);
                }

                // Opens the single-channel screen for the window, or in pad mode binds its
                // add-channel view into the live-view fragment; both paths select the window
                // first.
                @Override
                public void onPlayStopped(PlayItem playItem) {
                    if (! CustomApplication.getInstance().getNetworkState().isPadMode()) {
                        Intent intent = new Intent();
                        intent.putExtra("play_type", 1);
                        intent.putExtra("selected_window_serial", playItem
                                .getContainer()
                                .getWindowSerial());
                        intent.setClass(host.getContext(), SingleChannelActivity.class);
                        setSelectedIndex(playItem
                                .getContainer()
                                .getWindowSerial());
                        // The intent carries play_type 1 and the window serial, and is started
                        // from the host fragment with request code 111, so results come back to
                        // that fragment.
                        host.getHostFragment().startActivityForResult(intent, 111);
                        // The slide direction of the transition follows the network-state
                        // animation flag.
                        if (CustomApplication.getInstance()
                                .getNetworkState()
                                .useLeftPushAnimation()) {
                            ((Activity) host.getContext()).overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        } else {
                            ((Activity) host.getContext()).overridePendingTransition(R.anim.push_right_in,
                                    R.anim.push_right_out);
                        }
                    } else {
                        setSelectedIndex(playItem
                                .getContainer()
                                .getWindowSerial());
                        host.getLiveViewFragment().bindSurfaceView(playItem
                                .getContainer()
                                .getAddChannelImageView());
                    }
                }
            });
        }

        //预览窗口录像状态监听
        recordStateListener = new BasePlayer.StopListener() {
            // Ignored outside the live-view menu, so stop events while another screen is showing
            // leave window recording state untouched.
            @Override
            public void onStop(BasePlayer streamInstance) {
                if (BaseFragment.currentMenu != MenuType.MENU_LIVE_VIEW) {
                    return;
                }
                // Recording state is cleared only when the channel is recording and PreviewManager
                // stops the recording on this surface; the toolbar record button is then deselected.
                if (streamInstance.getCameraInfo().isRecording()) {
                    if (PreviewManager.getInstance().stopRecord(
                            streamInstance.getSurfaceView())) {
                        PlayItem item = null;
                        for (PlayItem playItem : windows) {
                            if (playItem.getContainer().getSurfaceView()
                                    == streamInstance.getSurfaceView()) {
                                item = playItem;
                                break;
                            }
                        }
                        if (item != null) {
                            item.getChannelInfo().setRecording(false);
                            item.getContainer().setRecordFrameVisible(false);
                            if (streamInstance.getSurfaceView() == item.getContainer().getSurfaceView()) {
                                host.getToolbar().setItemSelected(
                                        Toolbar.ToolbarItemType.RECORD,
                                        false);
                            }
                        }
                    }
                }

            }
        };
        PreviewManager.getInstance().setStopListener(recordStateListener);

        //滑动帧监听
        frameListener = new LivePlayerController.PlayerListListener() {
            // Ignored outside the live-view menu; otherwise the overlay is updated only on the
            // window whose surface belongs to this stream.
            @Override
            public void onRecordsLoaded(BasePlayer streamInstance, List<hik.pm.player.session.model.FireDetection> records,
                                        List<hik.pm.player.session.model.HeatRegion> regionList) {
                if (BaseFragment.currentMenu != MenuType.MENU_LIVE_VIEW) {
                    return;
                }
                PlayItem item = null;
                for (PlayItem playItem : windows) {
                    if (playItem.getContainer()
                            .getSurfaceView()
                            == streamInstance.getSurfaceView()) {
                        item = playItem;
                        break;
                    }
                }
                if (item != null) {
                    CustomSurfaceView surfaceView = (CustomSurfaceView)streamInstance.getSurfaceView();
                    int frameRate = PreviewManager.getInstance().getFrameRate(surfaceView);
                    float initialWidth = streamInstance.getSurfaceView().getWidth();
                    float initialHeight = streamInstance.getSurfaceView().getHeight();

                    // New records are set first, and then the surface gets its current width and
                    // height as scale factors, the group's first height, the window mode and the
                    // frame rate PreviewManager reports for it.
                    surfaceView.updateData(records, regionList);
                    surfaceView.setScaleFactors(initialWidth, initialHeight);
                    int windowMode = windowGroup.getWindowMode();
                    surfaceView.setHeight(windowGroup.getFirstHeight());
                    surfaceView.setWindowMode(windowMode);
                    surfaceView.setCurrentFrameRate(frameRate);

                }
            }
        };
        PreviewManager.getInstance().addListListener(frameListener);
    }

    /**
     * 删除实时预览窗口内的当前通道
     */
    private void removeCurrentChannel() {
        // The saved entry is looked up from the selected window's surface, then the window is
        // stopped, the entry removed from the repository and the overlay cleared.
        PlayItem playItem = getSelectedWindow();
        MemoryChannel channel = findChannel(playItem);
        stopWindow(playItem);
        LiveMemoryRepository.getInstance().removeChannel(channel);
        CustomSurfaceView surfaceView1 = playItem.getContainer().getSurfaceView();
        surfaceView1.clearData();
        surfaceView1.invalidate();

    }

    /**
     * 展示指定页：更新通道已变化的窗口，开启该页内的通道，停止该页外的通道
     * @param page 换页索引page
     * @return 该页第一个窗口的索引
     */
    public int showPage(int page) {
        // startIndex stays 0 in split mode, where no window is started or stopped.
        int startIndex = 0;

        // First pass over all non-idle windows: a window with no saved channel at its index is
        // stopped. Otherwise the saved channel is resolved, and the window is restarted when the
        // result differs from the device or channel it holds.
        if (!host.isSplitMode()) {
            // select page start from zero
            for (int i = 0; i < windows.size(); i++) {
                if (windows.get(i).getState() != PlayState.IDLE) {
                    MemoryChannel channel = findChannelByWindow(i);
                    if (channel == null) {
                        stopWindow(windows.get(i));
                        continue;
                    }
                    BaseDevice streamInfo = null;
                    BaseChannel channelInfo = null;
                    // Type 0 resolves through DeviceManager as a DeviceSession. Type 1 resolves
                    // through TaskManager by serial only while the Ezviz account is enabled. In
                    // any other case both stay null, so a differing old channel leads playChannel
                    // to clear the window's stored device and channel without starting a player.
                    if (channel.getType() == 0) {
                        streamInfo = DeviceManager.getInstance().getDevice(channel.getDeviceId());
                        if (streamInfo == null) {
                            continue;
                        }
                        channelInfo = ((DeviceSession) streamInfo).findChannel(channel.getChannelNo(), channel.getChannelType());
                        if (channelInfo == null) {
                            continue;
                        }
                    } else if (EzvizAccountBusiness.getInstance().isEnabled() && channel.getType() == 1) {
                        streamInfo = TaskManager.getInstance().findByName(channel.getSerial());
                        if (streamInfo == null) {
                            continue;
                        }
                        channelInfo = ((Device) streamInfo).findChannelById(channel.getChannelNo());
                        if (channelInfo == null) {
                            continue;
                        }
                    }

                    // Windows whose stored channel is null are left as they are in this pass.
                    BaseDevice oldStreamInfo = windows.get(i).getStreamInfo();
                    BaseChannel oldChannelInfo = windows.get(i).getChannelInfo();
                    if (oldChannelInfo != null) {
                        if (channelInfo != oldChannelInfo || streamInfo != oldStreamInfo) {
                            Logger.info("LiveViewControl", "LiveViewControl stopLivePlay end");
                            // If the replaced channel was recording, host.startPlayback runs for
                            // the window before the new channel starts.
                            if (oldChannelInfo.isRecording()) {
                                host.startPlayback(windows.get(i));
                            }
                            playChannel(windows.get(i), channel, false);
                            Logger.info("LiveViewControl", "LiveViewControl startUnitLive end");
                        }
                    }
                }

            }
            // The page covers window indexes from mode * mode * page to (page + 1) * mode * mode -
            // 1. Example: mode 2, page 1 covers 4 to 7.
            startIndex = windowGroup.getWindowMode() * page * windowGroup.getWindowMode();
            int endIndex = (page + 1) * (windowGroup.getWindowMode() * windowGroup.getWindowMode()) - 1;
            Logger.info("LiveViewControl", " page:" + page + ",startIndex:" + startIndex + ",endIndex:" + endIndex);
            // Second pass over saved channels: on-page channels start unless their window is
            // already PLAYING or REQUEST_PLAYING; off-page windows are stopped unless they are
            // IDLE or REQUEST_STOPING.
            for (int i = 0; i < LiveMemoryRepository.getInstance().getCount(); i++) {
                MemoryChannel channel = LiveMemoryRepository.getInstance().getChannels().get(i);
                // Every saved window index must be below windows.size(), because it indexes the
                // window list directly.
                PlayItem item = windows.get(channel.getWindowIndex());
                if (startIndex <= channel.getWindowIndex() &&
                        channel.getWindowIndex() <= endIndex) {
                    if (item.getState() == PlayState.PLAYING ||
                            item.getState() == PlayState.REQUEST_PLAYING) {
                        Logger.debug("LiveViewControl", " Not start windowIndex:" + channel.getWindowIndex());
                        Logger.debug("LiveViewControl", "window status:" + item.getState());
                    } else {
                        Logger.info("LiveViewControl", "LiveViewControl start windowIndex:" + channel.getWindowIndex());
                        playChannel(item, channel, false);
                    }
                } else if (item.getState() == PlayState.IDLE || item.getState() == PlayState.REQUEST_STOPING) {

                } else {
                    Logger.info("LiveViewControl", "LiveViewControl stop windowIndex:" + channel.getWindowIndex());
                    stopWindow(item);
                }
            }
            host.refreshToolbar();
        }
        // The returned index becomes the new selection in the page-change listener.
        return startIndex;
    }

    /**
     * 实时预览页面换页操作
     * @param splitViewModel  是否适合窗口分割
     * @return 页面个数
     */
    public int reloadPage(boolean splitViewModel) {
        // windowsPerRow is copied from the group's mode before refreshWindows, which divides by
        // windowsPerRow squared; layoutWindows then returns the page count.
        windowsPerRow = windowGroup.getWindowMode();
        refreshWindows(splitViewModel);
        int pageCnt = layoutWindows(windowGroup, windows);
        return pageCnt;
    }

    /**
     * 在windows查找playItem对应的存在于内存中的MemoryChannel对象
     * @param playItem 要计算的PlayItem对象
     * @return MemoryChannel对象
     */
    public MemoryChannel findChannel(PlayItem playItem) {
        MemoryChannel channel = null;
        // The channel PreviewManager links to the window's surface is compared with each saved
        // entry, and the first match is returned; null is returned when none matches.
        BaseChannel info = PreviewManager.getInstance().getChannelBySurface(playItem.getContainer().getSurfaceView());
        for (MemoryChannel tmp : LiveMemoryRepository.getInstance().getChannels()) {
            // Type 0 entries match on device id against getChannelId, channel number, and channel
            // type against getType; type 1 entries match serial against getAddress and channel
            // number against getType.
            if (tmp.getType() == 0) {
                if (tmp.getDeviceId() == info.getChannelId()
                        && tmp.getChannelNo() == info.getChannelNo()
                        && tmp.getChannelType() == info.getType()) {
                    channel = tmp;
                    break;
                }
            } else if (tmp.getType() == 1) {
                if (tmp.getSerial().equals(info.getAddress())
                        && tmp.getChannelNo() == info.getType()) {
                    channel = tmp;
                    break;
                }
            }
        }
        return channel;
    }

    /**
     * 实时预览页面内停止某一个channel预览通道
     * @param channel 需要停止的MemoryChannel对象
     */
    public void stopChannelInWindow(MemoryChannel channel) {
        // Resolves the saved channel to a device and channel, then stops the first non-idle window
        // holding exactly those objects.
        BaseDevice streamInfo = null;
        BaseChannel channelInfo = null;
        for (int i = 0; i < windows.size(); i++) {
            PlayItem item = windows.get(i);
            // Resolution is repeated for every window and a failure skips to the next window;
            // unlike playChannel, type 1 resolves here whatever the Ezviz account flag is.
            if (channel.getType() == 0) {
                streamInfo = DeviceManager.getInstance().getDevice(channel.getDeviceId());
                if (streamInfo == null) {
                    continue;
                }
                channelInfo = ((DeviceSession) streamInfo).findChannel(channel.getChannelNo(), channel.getChannelType());
                if (channelInfo == null) {
                    continue;
                }
            } else if (channel.getType() == 1) {
                streamInfo = TaskManager.getInstance().findByName(channel.getSerial());
                if (streamInfo == null) {
                    continue;
                }
                channelInfo = ((Device) streamInfo).findChannelById(channel.getChannelNo());
                if (channelInfo == null) {
                    continue;
                }
            }
            // The repository entry is removed only once the device and channel resolve, before the
            // window check.
            LiveMemoryRepository.getInstance().removeChannel(channel);
            if (item.getState() != PlayState.IDLE) {
                if (item.getStreamInfo() == streamInfo && item.getChannelInfo() == channelInfo) {
                    stopWindow(item);
                    break;
                }
            }
        }
    }

    /**
     * Fragment中获取当前选中的window
     */
    public void setWindowSelectListener(WindowGroup.OnCurrentSelectedWindowListener listener) {
        // A null listener is ignored, leaving any listener already set on the group in place.
        if (listener != null) {
            host.getWindowGroup().setOnCurrentSelectedWindowListener(listener);
        }
    }
    /**
     * 实时预览某一个窗口时的回调
     */
    public interface WindowStopCallback {
        /**
         * Invoked for a window before its player is stopped, from stopWindow, releaseAll and the
         * stream error handling.
         */
        void onWindowStop(PlayItem playItem);
    }

    public void setStopCallback(WindowStopCallback callback) {
        stopCallback = callback;
    }

    /**
     * 设置所有窗口的缩放模式
     */
    public void setWindowScaleMode(ScaleMode mode) {
        // Applies the same scale mode to every window's container, including windows not playing.
        for (PlayItem item : windows) {
            item.getContainer().setCurrWindowScaleMode(mode);
        }
    }

    /**
     * 为所有窗口设置选择监听
     */
    public void setSelectListener(PlayItem.PlayItemSelectListener selectListener) {
        // A null listener is ignored, so existing per-window listeners stay in place.
        if (selectListener != null) {
            for (PlayItem item : windows) {
                item.setListener(selectListener);
            }
        }
    }

    /**
     * 预览窗口的开始预览
     * @param item      PlayItem对象
     * @param channel   MemoryChannel对象
     * @param isChanged 是否要修改流畅度
     */
    public void playChannel(PlayItem item, MemoryChannel channel, boolean isChanged) {
        // Plays a saved channel on the window, or replays the item's stored device and channel
        // when channel is null.
        BaseDevice streamInfo = null;
        BaseChannel channelInfo = null;
        // The overlay is cleared up front, even when the method later returns without playing.
        CustomSurfaceView surfaceView1 = item.getContainer().getSurfaceView();
        surfaceView1.clearData();
        surfaceView1.invalidate();
        // A failed lookup returns early, leaving the item's stored device and channel unchanged
        // and the toolbar not refreshed.
        if (channel != null) {
            if (channel.getType() == 0) {
                streamInfo = DeviceManager.getInstance().getDevice(channel.getDeviceId());
                if (streamInfo == null) {
                    return;
                }
                channelInfo = ((DeviceSession) streamInfo).findChannel(channel.getChannelNo(), channel.getChannelType());
                if (channelInfo == null) {
                    return;
                }
            } else if (EzvizAccountBusiness.getInstance().isEnabled() && channel.getType() == 1) {
                streamInfo = TaskManager.getInstance().findByName(channel.getSerial());
                if (streamInfo == null) {
                    return;
                }
                channelInfo = ((Device) streamInfo).findChannelById(channel.getChannelNo());
                if (channelInfo == null) {
                    return;
                }
            }
            item.setStreamInfo(streamInfo);
            item.setChannelInfo(channelInfo);
        } else {
            // Replay uses whatever the item stored last; if either value is null, nothing plays
            // and only the toolbar refreshes.
            streamInfo = item.getStreamInfo();
            channelInfo = item.getChannelInfo();
        }
        // isChanged reaches playWindow as isStreamFluency, choosing the quality-change status over
        // the starting status.
        if (streamInfo != null && channelInfo != null) {
            playWindow(item, streamInfo, channelInfo, isChanged);
        }
        host.refreshToolbar();
    }

    /**
     * 判断是否所有窗口都处于空闲状态
     * @return boolean
     */
    public boolean isAllIdle() {
        // Returns true when every window is IDLE, including when the window list is empty.
        for (PlayItem item : windows) {
            if (item.getState() != PlayState.IDLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据windowIndex查找内存中的MemoryChannel对象
     * @param windowIndex  页面窗口索引
     * @return MemoryChannel对象
     */
    public MemoryChannel findChannelByWindow(int windowIndex) {
        // Returns the first saved entry with this window index, or null when none exists.
        MemoryChannel memoryChannel = null;
        for (MemoryChannel tmp : LiveMemoryRepository.getInstance().getChannels()) {
            if (tmp.getWindowIndex() == windowIndex) {
                memoryChannel = tmp;
                break;
            }
        }
        return memoryChannel;
    }

    /**
     * 停止所有窗口的预览并回到第一页
     */
    public void stopAll() {
        // Stops every non-idle window, rebuilds pages for the host's split mode, then forces
        // selection and current page back to 0 after refreshWindows has chosen a page.
        for (PlayItem item : windows) {
            if (item.getState() != PlayState.IDLE) {
                stopWindow(item);
            }
        }
        int pageCount = reloadPage(host.isSplitMode());
        host.updatePageCount(pageCount);
        setSelectedIndex(0);
        windowGroup.setCurrentPage(0);
    }

    /**
     * 停止单个窗口的预览
     */
    public void stopWindow(PlayItem item) {
        // REQUEST_STOPING is set first, so the second pass of showPage leaves this window alone
        // while it stops.
        item.setState(PlayItem.PlayState.REQUEST_STOPING);
        // Callers must have set stopCallback, and the item must hold a device and channel for the
        // stopping status below.
        stopCallback.onWindowStop(item);
        //控制面板的样式
        item.getContainer().getAddChannelImageView().setVisibility(View.GONE);

        item.getContainer().getRefreshImageView().setVisibility(View.GONE);
        item.getContainer().getProgressBar().setVisibility(View.VISIBLE);
        item.getContainer().getSurfaceView().setVisibility(View.VISIBLE);
        item.getContainer().getWindowScaleFrame().setVisibility(View.INVISIBLE);
        item.getContainer().getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
        // The window shows the progress bar and a visible transparent surface while PreviewManager
        // stops the player on that surface.
        PreviewManager.getInstance().stopPlayer(item.getContainer().getSurfaceView(), true);
        ViewUtils.showStatusWithResource(item, item.getStreamInfo().getName(),
                item.getChannelInfo().getTitle(), R.string.kStopping, false);
    }

    /**
     * 停止所有窗口的预览
     */
    public void releaseAll() {
        // Unlike stopWindow, only the callback and the player stop run; window state and visuals
        // are not changed.
        for (PlayItem item : windows) {
            if (item.getState() != PlayState.IDLE) {
                stopCallback.onWindowStop(item);
                PreviewManager.getInstance().stopPlayer(item.getContainer().getSurfaceView(), true);
            }
        }
    }

    /**
     * 根据通道的录像状态显示或隐藏录像框
     */
    public void updateRecordFrame(PlayItem item) {
        // The item must hold channel info; the record frame follows that channel's recording flag.
        item.getContainer().setRecordFrameVisible(item.getChannelInfo().isRecording());
    }

    /**
     * 检测当前通道是否进入了静止状态
     * @return  是否停止
     */
    public boolean isAllStopped() {
        // Same check as isAllIdle: true only when every window is IDLE.
        for (PlayItem item : windows) {
            if (item.getState() != PlayState.IDLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sound is closed only on a PLAYING window whose channel number is not 3; otherwise false is
     * returned without calling PreviewManager.
     */
    public boolean closeWindowSound(PlayItem item) {
        boolean ret = false;
        if (item.getState() == PlayItem.PlayState.PLAYING) {
            if (item.getChannelInfo().getChannelNo() != 3) {
                ret = PreviewManager.getInstance().closeSound(item.getContainer().getSurfaceView());
                if (ret) {
                    // The enabled flag is changed only on success; openWindowSound sets it true and
                    // this sets it false.
                    item.getChannelInfo().setEnabled(false);
                }
            }
        }
        return ret;
    }

    /**
     * Same filter as closeWindowSound, but results are ignored and no channel's enabled flag is
     * changed.
     */
    public void closeAllSound() {
        for (PlayItem item : windows) {
            if (item.getState() == PlayItem.PlayState.PLAYING) {
                if (item.getChannelInfo().getChannelNo() != 3) {
                    PreviewManager.getInstance().closeSound(item.getContainer().getSurfaceView());
                }
            }
        }
    }

    /**
     * 对正在播放的窗口打开声音，成功时标记通道
     * @param item PlayItem对象
     * @return 是否成功
     */
    public boolean openWindowSound(PlayItem item) {
        // Mirrors closeWindowSound: only a PLAYING window whose channel number is not 3 is tried,
        // and the channel is marked enabled only when PreviewManager reports success.
        boolean ret = false;
        if (item.getState() == PlayItem.PlayState.PLAYING) {
            if (item.getChannelInfo().getChannelNo() != 3) {
                ret = PreviewManager.getInstance().openSound(item.getContainer().getSurfaceView());
                if (ret) {
                    item.getChannelInfo().setEnabled(true);
                }
            }
        }
        return ret;
    }

    /**
     * Returns the controller's own window list, so callers see and affect the same items.
     */
    @Override
    public ArrayList<PlayItem> getWindows() {
        return windows;
    }

    /**
     * 注册实时预览播放状态监听
     */
    public void registerLiveViewListener() {
        // Does nothing until initListeners has built the listener; afterwards it can be called
        // again to hand the same listener back to PreviewManager.
        if (liveViewListener != null) {
            PreviewManager.getInstance().setPlayerListener(liveViewListener);
        }
    }

}

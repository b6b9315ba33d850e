/*
 * Runs the live-view screen. onViewCreated builds a layout holder (viewHolder), a window
 * controller (playWindows) and one controller per feature, then setupListeners wires them together
 * so the selected play window, both toolbars and the active mode (PTZ, fisheye, digital zoom or
 * image quality) stay in step. The mode controllers exclude each other: when one starts, it closes
 * the others and carries over the window mode they had saved, and resetModeState re-applies
 * whichever mode is active after a layout change. Channels picked from panels, or returned from
 * the multi-channel activity, are stored in LiveMemoryRepository and played into windows. Screen
 * on/off broadcasts, lifecycle callbacks and full-screen or orientation changes reload pages or
 * stop every window.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.common.constant.WifiSecurityConfig;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.business.voicetalk.VoiceTalkManager;
import com.talbemex.hyuvms.data.memory.LiveMemoryRepository;
import com.talbemex.hyuvms.entity.MemoryChannel;
import com.talbemex.hyuvms.ui.component.MyFrameLayout;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.WindowGroup;
import com.talbemex.hyuvms.ui.control.permission.GrantResultChecker;
import com.talbemex.hyuvms.ui.control.dialog.LayoutSizer;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.liveview.alarmOutput.AlarmOutputLauncher;
import com.talbemex.hyuvms.ui.control.liveview.quality.QualityControl;
import com.talbemex.hyuvms.ui.control.liveview.quality.QualitySettings;
import com.talbemex.hyuvms.ui.control.liveview.voicetalk.VoiceTalkPresenter;
import com.talbemex.hyuvms.ui.control.main.BaseFragment;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.play.MutiChannelActivity;
import com.talbemex.hyuvms.ui.control.play.PlaybackChannelPanel;
import com.talbemex.hyuvms.ui.control.play.PlayMenuPanel;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every controller field is null until onViewCreated runs, so public members called before the
 * view exists must check for null, as refreshPlayWindows, onStop and refreshQualityMenu do.
 */
public class LiveViewFragment extends BaseFragment {

    private RecordController intercomController;
    private SoundController voiceController;
    private CapturePicController windowAudioController;
    private StopAllController sessionController;
    private PtzController ptzController;
    private FisheyeController fisheyeExpansionController;
    private EnlargeController digitalZoomController;
    private AlarmOutputLauncher alarmOutputController;
    private QualityControl qualityController;
    private VoiceTalkPresenter voiceTalkController;
    private LiveViewLayout viewHolder;
    private LiveViewControl playWindows;
    private PlaybackChannelPanel surfaceController;
    private PlayMenuPanel playControl;
    /**
     * Set through setMultiChannelMode and passed to every reloadPage call. It decides whether a
     * picked channel is appended as a list or replaces a matching one, and whether refreshData
     * clears the repository. It also turns off the page reload in handleVisibility(true).
     */
    private boolean multiChannelMode = false;
    /**
     * Set true at the end of onViewCreated. The next onStart consumes it once, calling
     * restorePlayback and then clearing it.
     */
    private boolean restoreOnStart = true;
    /**
     * Gates restorePlayback, the screen-on reload in onScreenReceived, and the whole reload branch
     * of onStart after the first start.
     */
    private boolean screenWakeEnabled = true;
    /**
     * One-shot flag set from outside. The next onStart that passes screenWakeEnabled does a full
     * reload to page 0, clears play-all, and then resets the flag.
     */
    private boolean restartPending = false;
    private LiveViewFragment self = null;
    private FrameLayout rootLayout;
    /**
     * Added to the activity cache in setupListeners. Both refreshData and onDestroyView remove it.
     */
    private ReceiverCallback screenReceiver;
    /**
     * Created in onViewCreated with the no-argument Handler constructor, so it is tied to the
     * looper of the thread that runs onViewCreated. Callbacks use it to post layout and toast work
     * onto that thread.
     */
    private Handler uiHandler;
    private LiveViewControl.WindowStopCallback playWindowListener;
    /**
     * Registered on the VoiceTalkManager singleton. It is kept in a field so the same instance
     * stays reachable after setupListeners returns.
     */
    private VoiceTalkManager.AudioListener intercomErrorListener;

    /**
     * Must run after every controller and panel exists, because it calls setters on all of them.
     * onViewCreated calls it before refreshFullScreen(true), which reads controller state through
     * resetModeState.
     */
    private void setupListeners() {
        getRootActivity().getOverlayLayout().setOnSizeChangedListener(new MyFrameLayout.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldW, int oldH) {
                // True only when exactly one dimension changed. For example, 1080x1920 to
                // 1080x1000 (keyboard or bar change) passes, while a rotation from 1080x1920 to
                // 1920x1080 changes both sizes and is ignored here.
                if (Math.abs(oldW - w) == 0 && Math.abs(oldH - h) > 0 || Math.abs(oldH - h) == 0 && Math.abs(oldW - w) > 0) {
                    LayoutSizer.applyWindowSize(w, h);
                    // The window grid is laid out again only in full-screen mode. The layout is
                    // posted, so it runs after this size callback returns rather than inside it.
                    if (CustomApplication.getInstance().getNetworkState().isFullScreen()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                playWindows.layoutWindows(playWindows.getWindowGroup(),
                                        playWindows.getWindows());
                            }
                        });
                    }
                }
            }
        });

        // Cleans up per-window state when a window stops: it clears recording, ends a held voice
        // talk, and closes the mode menus if that window was the selected one.
        playWindowListener = new LiveViewControl.WindowStopCallback() {
            @Override
            public void onWindowStop(PlayItem playItem) {
                if (playItem != null) {
                    // The channel info is checked for null before isRecording is read, because a
                    // stopped window may have no channel.
                    if (playItem.getChannelInfo() != null && playItem.getChannelInfo().isRecording()) {
                        stopRecordingWindow(playItem);
                    }
                    if (playItem.isHolding()) {
                        voiceTalkController.stopTalk();
                    }
                    // Modes are closed only when the stopped window is the selected one. Stopping
                    // any other window leaves an open PTZ, quality, zoom or fisheye mode
                    // untouched.
                    if (playItem == playWindows.getSelectedWindow()) {
                        closeQualityMenu();
                        closePtzMenu();
                        closeDigitalZoom();
                        closeFisheyeExpansion();
                    }
                }
            }
        };
        playWindows.setStopCallback(playWindowListener);

        // Each window gets three gesture detectors, on its PTZ pop frame, its surface view and its
        // background view, so a confirmed single tap on any layer calls toggleRefresh from the
        // base class.
        for (PlayItem win : playWindows.getWindows()) {
            win.getContainer().getPTZPopFrame().setGestureDetector(
                    new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                            toggleRefresh();
                            // SimpleOnGestureListener returns false here, so the tap is reported
                            // as not consumed.
                            return super.onSingleTapConfirmed(motionEvent);
                        }
                    }));
        }

        for (PlayItem win : playWindows.getWindows()) {
            win.getContainer().getSurfaceView().setGestureDetector(
                    new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                            toggleRefresh();
                            return super.onSingleTapConfirmed(motionEvent);
                        }
                    }));
        }

        for (PlayItem win : playWindows.getWindows()) {
            win.getContainer().getWindowSurfaceViewBG().setGestureDetector(
                    new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                            toggleRefresh();
                            return super.onSingleTapConfirmed(motionEvent);
                        }
                    }));
        }

        // Installs the right-button click handler now that viewHolder exists. cancelRefresh skips
        // this when viewHolder or its button is null.
        cancelRefresh();
        playWindows.setWindowSelectListener(new WindowGroup.OnCurrentSelectedWindowListener() {
            @Override
            public void onCurrentSelectedWindow() {
                toggleRefresh();
            }
        });
        // setWindowSelected recolours the window and, on selection, rebinds every controller to
        // it. The quality controller is then told about the change again when the newly selected
        // window is already playing and the quality switch is on.
        playWindows.setSelectListener(new PlayItem.PlayItemSelectListener() {
            @Override
            public void onItemSelected(PlayItem playItem, boolean selected) {
                setWindowSelected(selected, playItem);
                if (selected && playItem.getState() == PlayItem.PlayState.PLAYING
                        && qualityController.isQualitySwitchOn()) {
                    qualityController.onPlayWindowChanged(playItem);
                }
            }
        });
        intercomController.setListener(new RecordController.RecordListener() {
            @Override
            public void onPlayItemChanged(PlayItem playItem) {
                playWindows.updateRecordFrame(playItem);
            }
        });
        // Forwards sound requests to playWindows. The open and close calls return whatever
        // playWindows reports for that window.
        voiceController.setListener(new SoundController.SoundListener() {
            @Override
            public void onSoundClosed() {
                playWindows.closeAllSound();
            }

            @Override
            public boolean closeSound(final PlayItem playItem) {
                return playWindows.closeWindowSound(playItem);
            }

            @Override
            public boolean openSound(final PlayItem playItem) {
                return playWindows.openWindowSound(playItem);
            }
        });
        sessionController.setListener(new StopAllController.StopAllListener() {
            @Override
            public void onPlayAll() {
                // Only the repository count decides what happens. A busy window with an empty
                // repository passes the outer test but changes nothing, and with one or more
                // stored channels the play-all flag is set and every window is stopped.
                if (!playWindows.isAllIdle() || LiveMemoryRepository.getInstance().getCount() > 0) {
                    if (LiveMemoryRepository.getInstance().getCount() > 0) {
                        sessionController.setPlayingAll(true);
                        // Both toolbars mark STOP_ALL with multiChannelMode, so the item is shown
                        // selected only in multi-channel mode.
                        viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, multiChannelMode);
                        viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, multiChannelMode);
                        playWindows.stopAll();
                    }
                }
            }

            @Override
            public void onStopAll() {
                sessionController.setPlayingAll(false);
                viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, multiChannelMode);
                viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, multiChannelMode);
                // Rebuilds the pages from the repository, updates the page indicator with the
                // returned count, and returns to the first page.
                final int newPageCount = playWindows.reloadPage(multiChannelMode);
                viewHolder.updatePageCount(newPageCount);
                playWindows.showPage(0);
            }
        });
        ptzController.setStateListener(new PtzController.PtzStateListener() {
            // Each getter for a saved window mode is called before its mode is closed, so the
            // layout saved by digital zoom or fisheye is handed to PTZ instead of being dropped.
            @Override
            public void onPtzStarted(PlayItem playItem) {
                playItem.getContainer().getPTZPopFrame().setVisibility(View.VISIBLE);
                playItem.getContainer().getAllArrowFrame().setVisibility(View.VISIBLE);
                if (digitalZoomController.isEnlarged()) {
                    // getWindowMode2 is the mode digital zoom saved, and it becomes PTZ's saved
                    // mode.
                    ptzController.setSavedWindowMode(digitalZoomController.getWindowMode2());
                    digitalZoomController.exitEnlarge();
                }
                if (qualityController.isQualitySwitchOn()) {
                    qualityController.disableQuality();
                }
                if (fisheyeExpansionController.isFisheyeActive()) {
                    ptzController.setSavedWindowMode(fisheyeExpansionController.getSavedWindowMode());
                    fisheyeExpansionController.disableFisheye();
                }
                // While PTZ is on, the split-screen frame is hidden and the header shows the PTZ
                // title without navigation. onPtzStopped reverses both.
                viewHolder.setSplitFrameVisible(false);
                updateStatusTitle(false, R.string.kPtzControl);
            }

            @Override
            public void onPtzStopped(PlayItem playItem) {
                playItem.getContainer().getPTZPopFrame().setVisibility(View.GONE);
                playItem.getContainer().getAllArrowFrame().setVisibility(View.GONE);
                viewHolder.setSplitFrameVisible(true);
                updateStatusTitle(true, R.string.kLiveView);
            }
        });
        fisheyeExpansionController.setEnlargeController(new FisheyeController.FisheyeStateListener() {
            // Same hand-over as onPtzStarted: zoom or PTZ passes its saved window mode to fisheye
            // before it is closed, and quality is simply switched off.
            @Override
            public void onFisheyeShow() {
                if (digitalZoomController.isEnlarged()) {
                    fisheyeExpansionController.setSavedWindowMode(digitalZoomController.getWindowMode2());
                    digitalZoomController.exitEnlarge();
                }
                if (qualityController.isQualitySwitchOn()) {
                    qualityController.disableQuality();
                }
                if (ptzController.isPtzActive()) {
                    fisheyeExpansionController.setSavedWindowMode(ptzController.getSavedWindowMode());
                    ptzController.stopPtz();
                }
                viewHolder.setSplitFrameVisible(false);
                updateStatusTitle(false, R.string.kFishEypeExpansion);
            }

            @Override
            public void onFisheyeHide() {
                viewHolder.setSplitFrameVisible(true);
                updateStatusTitle(true, R.string.kLiveView);
            }
        });
        // Besides the state callbacks, the quality controller reads the window list and the
        // selected window through getPlayWindowList and getCurrentPlayWindow.
        qualityController.setQualityCallback(new QualityControl.QualityCallback() {
            @Override
            public ArrayList<PlayItem> getPlayWindowList() {
                return playWindows.getWindows();
            }

            @Override
            public void onQualityEnabled(PlayItem selectedItem) {
                if (digitalZoomController.isEnlarged()) {
                    digitalZoomController.exitEnlarge();
                }
                if (ptzController.isPtzActive()) {
                    ptzController.stopPtz();
                }
                if (fisheyeExpansionController.isFisheyeActive()) {
                    fisheyeExpansionController.disableFisheye();
                }
                // In landscape the split frame and title are left unchanged. Only portrait hides
                // the split frame and shows the image-quality title.
                if (!CustomApplication.getInstance().getNetworkState().isLandscape()) {
                    viewHolder.setSplitFrameVisible(false);
                    updateStatusTitle(false, R.string.kImageQuality);
                }
            }

            @Override
            public PlayItem getCurrentPlayWindow() {
                return playWindows.getSelectedWindow();
            }

            @Override
            public void onQualityDisabled(PlayItem selectedItem) {
                viewHolder.setSplitFrameVisible(true);
                updateStatusTitle(true, R.string.kLiveView);
            }

            @Override
            public void refreshPlayWindow(PlayItem playItem) {
                // The quality controller passes either a window or null. With null, playWindow
                // replays the selected window and re-enables quality in portrait.
                playWindow(playItem);
            }
        });
        voiceTalkController.setCallback(new VoiceTalkPresenter.VoiceTalkCallback() {
            @Override
            public void onPlayerUpdated(PlayItem playerModel) {
                // Clears the holding flag on every window before pointing the sound controller at
                // the new item, so at most the new item can be marked as holding afterwards.
                Iterator<PlayItem> iter = playWindows.getWindows().iterator();
                while (iter.hasNext()) {
                    iter.next().setHolding(false);
                }
                voiceController.setPlayItem(playerModel);
            }

            @Override
            public void onTalkResult(boolean enable) {
                // A started talk closes every window's sound and points the sound controller at
                // the selected window. A failed or stopped talk changes nothing here.
                if (enable) {
                    playWindows.closeAllSound();
                    voiceController.setPlayItem(playWindows.getSelectedWindow());
                }
            }
        });
        intercomErrorListener = new VoiceTalkManager.AudioListener() {
            @Override
            public void onAudioData(int errorCode, int audioLevel) {
                // The error handling is posted to uiHandler, so the window and toast work runs on
                // the handler's thread and not on the thread that calls onAudioData.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Iterator<PlayItem> iter = playWindows.getWindows().iterator();
                        while (iter.hasNext()) {
                            final PlayItem playItem = iter.next();
                            if (playItem != null && playItem.isHolding()) {
                                voiceTalkController.stopTalk();
                                // Stops after the first holding window, so stopTalk is called at
                                // most once for each error.
                                break;
                            }
                        }
                        ToastUtil.showToast(viewHolder.getContext(),
                                R.string.kErrorIntercomException, 0);
                    }
                });
            }
        };
        VoiceTalkManager.getInstance().setListener(intercomErrorListener);
        // On enlarge, digital zoom takes over the window mode saved by PTZ or fisheye before
        // closing them, in the same way the PTZ and fisheye callbacks do.
        digitalZoomController.setStateListener(new EnlargeController.StateListener() {
            @Override
            public void onEnlarge() {
                if (ptzController.isPtzActive()) {
                    digitalZoomController.setWindowMode(ptzController.getSavedWindowMode());
                    ptzController.stopPtz();
                }
                if (qualityController.isQualitySwitchOn()) {
                    qualityController.disableQuality();
                }
                if (fisheyeExpansionController.isFisheyeActive()) {
                    digitalZoomController.setWindowMode(fisheyeExpansionController.getSavedWindowMode());
                    fisheyeExpansionController.disableFisheye();
                }
                viewHolder.setSplitFrameVisible(false);
                updateStatusTitle(false, R.string.kDigitalZooming);
            }

            @Override
            public void onRestore() {
                viewHolder.setSplitFrameVisible(true);
                updateStatusTitle(true, R.string.kLiveView);
            }
        });
        // Screen on/off intents from the activity cache are passed to onScreenReceived.
        screenReceiver = new ReceiverCallback() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onScreenReceived(intent);
            }
        };
        CustomApplication.getInstance().getActivityCache().addListener(screenReceiver);
        surfaceController.setOnChannelSelectedListener(new PlaybackChannelPanel.OnChannelSelectedListener() {
            @Override
            public void onChannelSelected(ChannelInfo channelInfo) {
                // The new MemoryChannel takes the selected window's serial, which ties the stored
                // channel to the window it will play in.
                PlayItem currentItem = playWindows.getSelectedWindow();
                MemoryChannel selected = new MemoryChannel(
                        channelInfo.getChannelIndex(),
                        channelInfo.getStartTime(),
                        channelInfo.getDeviceName(),
                        channelInfo.getDuration(),
                        channelInfo.getStreamType(),
                        currentItem.getContainer().getWindowSerial());
                // Multi-channel mode appends the channel and clears play-all. Single mode first
                // stops the window already showing a matching channel (by findChannel), so one
                // channel is not shown in two windows, and then plays and records it.
                if (multiChannelMode) {
                    ArrayList<MemoryChannel> channelList = new ArrayList<>();
                    channelList.add(selected);
                    LiveMemoryRepository.getInstance().addChannels(channelList);
                    playWindows.playChannel(playWindows.getSelectedWindow(), selected, false);
                    viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, false);
                    viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, false);
                    sessionController.setPlayingAll(false);
                } else {
                    MemoryChannel existing = LiveMemoryRepository.getInstance().findChannel(selected);
                    if (existing != null) {
                        playWindows.stopChannelInWindow(existing);
                    }
                    playWindows.playChannel(currentItem, selected, false);
                    // The channel is stored after playChannel, and only once any matching entry
                    // has been stopped.
                    LiveMemoryRepository.getInstance().addChannel(selected);
                }
            }
        });
        playControl.setPanelListener(new PlayMenuPanel.PanelListener() {
            @Override
            public void onVisibilityChanged(boolean show) {
                // The panel contents are refreshed each time it becomes visible. Hiding it does
                // nothing.
                if (show) {
                    playControl.refresh(false);
                }
            }

            @Override
            public void onOpenChanged(boolean open) {
            }
        });
        // Live and favourite selections take the same path: the chosen list replaces every
        // remembered channel.
        playControl.setLiveCallback(new PlayMenuPanel.SelectionCallback<ChannelInfo>() {
            @Override
            public void onItemsSelected(List<ChannelInfo> selectedItems) {
                applyChannelList(selectedItems);
            }
        });
        playControl.setFavoriteCallback(new PlayMenuPanel.SelectionCallback<ChannelInfo>() {
            @Override
            public void onItemsSelected(List<ChannelInfo> selectedItems) {
                applyChannelList(selectedItems);
            }
        });
    }

    /**
     * Starts the multi-channel picker with request code 111 and play_type 0. onActivityResult
     * handles its results 222 and 444.
     */
    private  void openMultiChannel() {
        Intent jumpIntent = new Intent();
        jumpIntent.putExtra("play_type",0);
        jumpIntent.setClass(getActivity(), MutiChannelActivity.class);
        startActivityForResult(jumpIntent, 111);
        ((Activity)viewHolder.getContext()).overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);//set animation
    }

    private void restorePlayback() {
        // Shows the first page only when channels are remembered and screen wake is enabled. With
        // an empty repository the windows are left as they are.
        if (LiveMemoryRepository.getInstance().getCount() > 0 && screenWakeEnabled) {
            playWindows.showPage(0);
        }
    }

    /**
     * Re-applies the active mode after layout or orientation changes, checking in the order PTZ,
     * fisheye, quality, digital zoom and then none. Only the first active mode wins. For example,
     * with PTZ and quality both on, the PTZ branch runs and switches quality off.
     */
    private void resetModeState() {
        if (ptzController.isPtzActive()) {
            ptzController.setPopPanelVisible(true);
            ptzController.updateAutoSelected(ptzController.isAutoRunning());
            // The four panel flags are read first and then written back, which redraws each PTZ
            // sub-panel in its saved state for the new layout.
            boolean showFocal = ptzController.isFocalLengthOpen();
            boolean showFocus = ptzController.isFocusOpen();
            boolean showAperture = ptzController.isApertureOpen();
            boolean showPreset = ptzController.isPresetOpen();
            ptzController.setFocalLengthPanel(showFocal);
            ptzController.setFocusPanel(showFocus);
            ptzController.setAperturePanel(showAperture);
            ptzController.setPresetPanel(showPreset);
            // If no PTZ sub-panel is open, the pop panel is hidden again right after being made
            // visible.
            if (!showFocal && !showFocus && !showAperture && !showPreset) {
                ptzController.hidePopPanel();
            }
            qualityController.disableQuality();
            viewHolder.setSplitFrameVisible(false);
            fisheyeExpansionController.setControlsVisible(false);
            updateStatusTitle(false, R.string.kPtzControl);
        } else if (fisheyeExpansionController.isFisheyeActive()) {
            fisheyeExpansionController.setControlsVisible(true);
            // The four fisheye buttons are re-selected from the controller's current sub-modes, so
            // the new layout shows the same selection.
            fisheyeExpansionController.setButton180Selected(fisheyeExpansionController.is180ModeActive());
            fisheyeExpansionController.setButton360Selected(fisheyeExpansionController.is360ModeActive());
            fisheyeExpansionController.setWideAngleSelected(fisheyeExpansionController.isWideAngleModeActive());
            fisheyeExpansionController.setPtzSelected(fisheyeExpansionController.isPtzModeActive());
            qualityController.disableQuality();
            ptzController.setPopPanelVisible(false);
            viewHolder.setSplitFrameVisible(false);
            updateStatusTitle(false, R.string.kFishEypeExpansion);
        } else if (qualityController.isQualitySwitchOn()) {
            // Quality is enabled again rather than left alone, so its view is rebuilt for the new
            // layout.
            qualityController.enableQuality();
            ptzController.setPopPanelVisible(false);
            fisheyeExpansionController.setControlsVisible(false);
            viewHolder.setSplitFrameVisible(false);
            updateStatusTitle(false, R.string.kImageQuality);
        } else if (digitalZoomController.isEnlarged()) {
            qualityController.disableQuality();
            ptzController.setPopPanelVisible(false);
            viewHolder.setSplitFrameVisible(false);
            fisheyeExpansionController.setControlsVisible(false);
            updateStatusTitle(false, R.string.kDigitalZooming);
        } else {
            ptzController.setPopPanelVisible(false);
            qualityController.disableQuality();
            viewHolder.setSplitFrameVisible(true);
            fisheyeExpansionController.setControlsVisible(false);
            updateStatusTitle(true, R.string.kLiveView);
        }
    }

    private void onScreenReceived(Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            Logger.info("LiveViewFragment", "ACTION_SCREEN_ON");
            // Screen on reloads the windows only when screen wake is enabled. Screen off always
            // stops every window.
            if (screenWakeEnabled) {
                handleVisibility(true);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Logger.info("LiveViewFragment", "ACTION_SCREEN_OFF");
            handleVisibility(false);
        }
    }

    /**
     * Replaces the remembered channels with the selection. It stops each old channel's window,
     * rebuilds the repository with window serials 0, 1, 2 in selection order, and then reloads.
     * Picking three channels gives serials 0 to 2 and a count of 3.
     */
    private void applyChannelList(List<ChannelInfo> selectedChannels) {
        // Old channels are stopped while their entries are still in the repository. The clear
        // comes later, so stopChannelInWindow can still find them.
        for (MemoryChannel existing : LiveMemoryRepository.getInstance().getChannels()) {
            playWindows.stopChannelInWindow(existing);
        }
        ArrayList<MemoryChannel> channels = new ArrayList<>();
        int index = 0;
        for (ChannelInfo channelInfo : selectedChannels) {
            MemoryChannel mc = new MemoryChannel(channelInfo.getChannelIndex(),
                    channelInfo.getStartTime(), channelInfo.getDeviceName(),
                    channelInfo.getDuration(), channelInfo.getStreamType(), index);
            channels.add(mc);
            index++;
        }
        LiveMemoryRepository.getInstance().clear();
        LiveMemoryRepository.getInstance().addChannels(channels);
        reloadOnLastChannel();
    }

    /**
     * Closes the open modes, clears play-all, and reloads the pages from the remembered channels,
     * showing the page that holds the last one.
     */
    private void reloadOnLastChannel() {
        closeQualityMenu();
        closePtzMenu();
        closeDigitalZoom();
        closeFisheyeExpansion();
        sessionController.setPlayingAll(false);
        viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, false);
        viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, false);
        // The last channel's window is selected, so reloadPage moves the window group to its page.
        playWindows.setSelectedIndex(LiveMemoryRepository.getInstance().getCount() - 1);
        int newPageCount = playWindows.reloadPage(multiChannelMode);
        viewHolder.updatePageCount(newPageCount);
        // Shows the page holding the last channel. With 5 channels and window mode 2, this is
        // (5 - 1) / (2*2) = page 1, the second page.
        int lastPage = (LiveMemoryRepository.getInstance().getCount() - 1)
                / (viewHolder.getWindowMode() * viewHolder.getWindowMode());
        // Java integer division truncates toward zero, so an empty repository gives (0 - 1) / 4 =
        // 0, and page 0 is shown.
        playWindows.showPage(lastPage);
    }

    /**
     * A null argument means the selected window: recording on it is first restarted through
     * startPlayback, and in portrait quality is enabled again afterwards. A given window is
     * replayed as it is. Either way, playChannel gets a null channel and true.
     */
    private void playWindow(PlayItem playItem) {
        PlayItem target;
        if (playItem == null) {
            target = playWindows.getSelectedWindow();
            // On this path the selected window must have channel info, because isRecording is read
            // without a null check.
            if (target.getChannelInfo().isRecording()) {
                viewHolder.startPlayback(target);
            }
        } else {
            target = playItem;
        }
        playWindows.playChannel(target, null, true);
        if (playItem == null && !CustomApplication.getInstance().getNetworkState().isLandscape()) {
            qualityController.enableQuality();
        }
    }

    @Override
    public void refreshData() {
        // Sets the shared enableFlag before stopping all windows and handing cleanup to a
        // background task.
        WifiSecurityConfig.enableFlag = true;
        playWindows.stopAll();
        new AsyncTask<Object, Object, Object>() {
            // Written by the cleanup thread and polled by doInBackground. volatile makes the write
            // visible to the polling loop.
            private volatile boolean finished = false;

            @Override
            protected Object doInBackground(final Object... params) {
                // The repository is cleared only in multi-channel mode. In single mode the
                // remembered channels survive the refresh.
                if (multiChannelMode) {
                    LiveMemoryRepository.getInstance().clear();
                }
                // Polls isAllStopped up to 60 times, 200 ms apart, so it waits at most about 12
                // seconds and leaves early once every window has stopped.
                int maxRetries = 60;
                int retryCount = 0;
                boolean stopped = false;
                while (!stopped && retryCount < maxRetries) {
                    retryCount++;
                    stopped = playWindows.isAllStopped();
                    if (!stopped) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Cleanup runs on its own thread, and this task sleeps in 200 ms steps until the
                // finished flag is set. This second wait has no limit.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CustomApplication.getInstance().cleanup();
                        finished = true;
                    }
                }).start();
                while (!finished) {
                    SystemClock.sleep(200);
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Object result) {
                // onPostExecute runs on the main thread after both waits end and calls
                // onCleanupFinished on contentHolder.
                contentHolder.onCleanupFinished();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The screen receiver is removed at once on the calling thread, without waiting for the
        // cleanup task.
        CustomApplication.getInstance().getActivityCache().removeListener(screenReceiver);
    }

    /**
     * Request ids 2, 4 and 9 resume picture capture, record toggling and voice talk. Each acts
     * only when the selected window is playing, so a grant that arrives after playback stopped is
     * ignored without a message.
     */
    @Override
    public void onPermissionsResult(int id, String[] strings, int[] grantResults) {
        if (id == 2) {
            PlayItem current = playWindows.getSelectedWindow();
            if (current != null && PlayItem.PlayState.PLAYING == current.getState()) {
                // Every requested permission must be granted. Any denial shows the not-granted
                // toast instead.
                if (GrantResultChecker.allGranted(grantResults)) {
                    windowAudioController.capture(true);
                } else {
                    Toast.makeText(getContext(), R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == 4) {
            PlayItem current = playWindows.getSelectedWindow();
            if (current != null && PlayItem.PlayState.PLAYING == current.getState()) {
                if (GrantResultChecker.allGranted(grantResults)) {
                    intercomController.toggleRecord();
                } else {
                    Toast.makeText(getContext(), R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == 9) {
            PlayItem current = playWindows.getSelectedWindow();
            if (current != null && PlayItem.PlayState.PLAYING == current.getState()) {
                if (GrantResultChecker.allGranted(grantResults)) {
                    voiceTalkController.onVoiceTalkClick();
                } else {
                    Toast.makeText(getContext(), R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void bindSurfaceView(View v) {
        // Shows the channel-picking panel anchored at the given view.
        surfaceController.showAt(v);
    }

    /**
     * Clears the recording flag on the window's channel, redraws its record frame, and deselects
     * RECORD on both toolbars, keeping portrait and landscape in step.
     */
    public void stopRecordingWindow(PlayItem playItem) {
        playItem.getChannelInfo().setRecording(false);
        playWindows.updateRecordFrame(playItem);
        viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.RECORD, false);
        viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.RECORD, false);
    }

    /**
     * Re-measures the screen and switches between the full-screen and portrait layouts. The raw
     * visible height is stored as the screen height, and the content height has the system bars
     * subtracted when not full screen. For example, portrait 1800 with status 60, navigation 120
     * and toolbar 150 gives 1800 - 60 - 120 - 150 = 1470, and landscape 1000 gives 1000 - 120 - 60
     * = 820.
     */
    public void refreshFullScreen(boolean init) {
        boolean isFullscreen = CustomApplication.getInstance().getNetworkState().isFullScreen();
        if (digitalZoomController.isEnlarged()) {
            PlayItem currentItem = playWindows.getSelectedWindow();
            // While zoomed, the selected window's surface is passed to PreviewManager with false
            // and null areas before the layout changes size.
            PreviewManager.getInstance().setZoomArea(
                    currentItem.getContainer().getSurfaceView(), false, null, null);
        }
        boolean isLandscape = CustomApplication.getInstance().getNetworkState().isLandscape();
        int statusBarHeight = CustomApplication.getInstance().getNetworkState().getStatusHeight();
        int verticalHeight = CustomApplication.getInstance().getNetworkState().getToolbarHeight();
        int horizontalHeight = CustomApplication.getInstance().getNetworkState().getNavigationHeight();
        int pageWidth = getRootWindowManager().getDefaultDisplay().getWidth();
        int visibleHeight = ViewUtils.getVisibleHeight(getActivity(), isLandscape,
                CustomApplication.getInstance().getNetworkState().isFullScreen());
        CustomApplication.getInstance().getNetworkState().setScreenWidth(pageWidth);
        CustomApplication.getInstance().getNetworkState().setScreenHeight(visibleHeight);
        if (isFullscreen) {
            playWindows.setDeleteIcon(viewHolder.getLandscapeDeleteImage());
            // Full screen sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN. The other
            // branch swaps the pair, so the two flags never stay set together.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            viewHolder.showLandscapeLayout();
        } else {
            playWindows.setDeleteIcon(viewHolder.getDeleteImage());
            visibleHeight = isLandscape
                    ? visibleHeight - horizontalHeight - statusBarHeight
                    : visibleHeight - statusBarHeight - horizontalHeight - verticalHeight;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            viewHolder.showPortraitLayout();
        }
        // Content-frame visibility is set here only when the view is first created. Later changes
        // go through updateStatusTitle from resetModeState.
        if (init) {
            if (isFullscreen) {
                getRootActivity().getContentFrame().setVisibility(View.INVISIBLE);
            } else {
                if (isLandscape) {
                    getRootActivity().getContentFrame().setVisibility(View.INVISIBLE);
                } else {
                    getRootActivity().getContentFrame().setVisibility(View.VISIBLE);
                }
            }
        }
        viewHolder.updateControlsForMode();
        viewHolder.updateSelectedPageButtons();
        // The content height is stored before reloadPage and resetModeState run, so both see the
        // new value.
        CustomApplication.getInstance().getNetworkState().setContentHeight(visibleHeight);
        viewHolder.updatePageCount(playWindows.reloadPage(multiChannelMode));
        // Modes are re-applied after the pages are rebuilt, and the PTZ pop margin is adjusted
        // last for the new layout.
        resetModeState();
        ptzController.adjustPopMargin();
    }

    /**
     * Full screen hides the header frame and right button. With navigation, landscape hides the
     * frame and shows both side buttons, while portrait shows the right button. Without
     * navigation, the frame and right button are hidden, and in landscape the left frame too. Both
     * title views always get the same title.
     */
    public void updateStatusTitle(boolean hasNav, int titleId) {
        if (CustomApplication.getInstance().getNetworkState().isFullScreen()) {
            getRootActivity().getContentFrame().setVisibility(View.INVISIBLE);
            viewHolder.getRightButtonImage().setVisibility(View.INVISIBLE);
        } else {
            if (hasNav) {
                if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
                    getRootActivity().getContentFrame().setVisibility(View.INVISIBLE);
                    viewHolder.getLeftButtonFrame().setVisibility(View.VISIBLE);
                    viewHolder.getRightButtonImage().setVisibility(View.VISIBLE);
                } else {
                    // tablets show their own title bar with its Menu button instead of the header
                    getRootActivity().getContentFrame().setVisibility(CustomApplication.getInstance().getNetworkState().isPad() ? View.INVISIBLE : View.VISIBLE);
                    viewHolder.getRightButtonImage().setVisibility(View.VISIBLE);
                }
            } else if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
                getRootActivity().getContentFrame().setVisibility(View.INVISIBLE);
                viewHolder.getLeftButtonFrame().setVisibility(View.INVISIBLE);
                viewHolder.getRightButtonImage().setVisibility(View.INVISIBLE);
            } else {
                getRootActivity().getContentFrame().setVisibility(View.INVISIBLE);
                viewHolder.getRightButtonImage().setVisibility(View.INVISIBLE);
            }
        }
        viewHolder.getLandscapeTitleText().setText(titleId);
        viewHolder.getContentTitleText().setText(titleId);
    }

    /**
     * Selecting a window recolours it and rebinds all nine feature controllers to it. Deselecting
     * only restores the default colours, so the controllers keep the old window until another one
     * is selected.
     */
    public void setWindowSelected(boolean selected, PlayItem playItem) {
        if (selected) {
            int selectedBgColor = getResources().getColor(R.color.window_selected_bg);
            int selectedTextColor = getResources().getColor(R.color.window_tv_selected_bg);
            playItem.getContainer().getWindowSurfaceViewBG().setBackgroundColor(selectedBgColor);
            playItem.getContainer().getWindowInfoText().setBackgroundColor(selectedTextColor);
            windowAudioController.setPlayItem(playItem);
            intercomController.setPlayItem(playItem);
            voiceController.setPlayItem(playItem);
            ptzController.setChannel(playItem);
            qualityController.onPlayWindowChanged(playItem);
            alarmOutputController.onPlayerStateChanged(playItem);
            voiceTalkController.onPlayerChanged(playItem);
            digitalZoomController.setPlayItem(playItem);
            fisheyeExpansionController.onPlayItemChanged(playItem);
        } else {
            int defaultBgColor = getResources().getColor(R.color.window_unselected_bg);
            int defaultTextColor = getResources().getColor(R.color.window_tv_bg);
            playItem.getContainer().getWindowSurfaceViewBG().setBackgroundColor(defaultBgColor);
            playItem.getContainer().getWindowInfoText().setBackgroundColor(defaultTextColor);
        }
    }

    /**
     * The right button in landscape toggles the play menu panel: when isShowing is false it closes
     * the loading view and channel panel and calls detach, and when true it calls attach. In
     * portrait the button opens the multi-channel picker.
     */
    public void cancelRefresh() {
        if (viewHolder != null && viewHolder.getRightButtonImage() != null) {
            viewHolder.getRightButtonImage().setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
                                if (!playControl.isShowing()) {
                                    if (getRootActivity().getLoadingView().isOpen()) {
                                        getRootActivity().getLoadingView().close();
                                    }
                                    if (surfaceController.isShowing()) {
                                        surfaceController.dismiss();
                                    }
                                    playControl.detach();
                                } else {
                                    playControl.attach();
                                }
                            } else {
                                openMultiChannel();
                            }
                        }
                    });
        }
    }

    /**
     * Set true in onViewCreated and cleared by the first onStart.
     */
    public void setRestoreOnStart(boolean flag) {
        restoreOnStart = flag;
    }

    public void startRefresh() {
        // Dismisses the channel panel if it is open. Otherwise nothing happens.
        if (surfaceController.isShowing()) {
            surfaceController.dismiss();
        }
    }

    /**
     * Becoming visible in single-channel mode selects window 0, rebuilds the pages and shows the
     * first page. In multi-channel mode it does nothing. Becoming hidden always stops every
     * window.
     */
    public void handleVisibility(boolean isVisible) {
        if (isVisible) {
            if (!multiChannelMode) {
                viewHolder.updateSelectedPageButtons();
                playWindows.setSelectedIndex(0);
                int newPageCount2 = playWindows.reloadPage(multiChannelMode);
                viewHolder.updatePageCount(newPageCount2);
                playWindows.showPage(0);
            }
        } else {
            playWindows.stopAll();
        }
    }

    public void stopRefresh() {
        // Calls attach on the play menu panel only while it is showing.
        if (playControl.isShowing()) {
            playControl.attach();
        }
    }

    public void setRestartPending(boolean b) {
        restartPending = b;
    }

    /**
     * In landscape the PTZ pop frame is shown and the base pause is skipped. In portrait nothing
     * happens unless in full screen with no custom-quality request and no alarm-output screen, and
     * then the landscape controls are shown before the base pause runs.
     */
    @Override
    protected void pauseRefresh() {
        boolean isFullscreen = CustomApplication.getInstance().getNetworkState().isFullScreen();
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            viewHolder.getPtzPopFrame().setVisibility(View.VISIBLE);
        } else {
            if (!isFullscreen || qualityController.isCustomQualityRequested() || alarmOutputController.isAlarmOutputShowing()) {
                return;
            }
            viewHolder.showLandscapeControls();
            super.pauseRefresh();
        }
    }

    public void setScreenWakeEnabled(boolean flag) {
        screenWakeEnabled = flag;
    }

    @Override
    protected void resumeRefresh() {
        boolean isFullscreen = CustomApplication.getInstance().getNetworkState().isFullScreen();
        // Landscape hides the PTZ pop frame and always reaches the base resume. Portrait stops
        // early unless in full screen with every PTZ sub-panel closed.
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            viewHolder.getPtzPopFrame().setVisibility(View.GONE);
        } else {
            if (!isFullscreen || ptzController.isApertureOpen() || ptzController.isFocalLengthOpen()
                    || ptzController.isFocusOpen() || ptzController.isPresetOpen()) {
                return;
            }
            viewHolder.hideLandscapeControls();
        }
        super.resumeRefresh();
    }

    /**
     * Only stores the flag. The layout changes on the next reloadPage.
     */
    public void setMultiChannelMode(boolean multiChannelMode) {
        this.multiChannelMode = multiChannelMode;
    }

    public boolean isRestoreOnStart() {
        return restoreOnStart;
    }

    public void refreshPlayWindows() {
        // The null check covers calls made before onViewCreated has built playWindows.
        if (playWindows != null) {
            playWindows.releaseAll();
        }
    }

    public boolean isMultiChannelMode() {
        return multiChannelMode;
    }

    public LiveViewControl getPlayWindows() {
        return playWindows;
    }

    public void stopAllWindows() {
        playWindows.registerLiveViewListener();
    }

    /**
     * This and the next three close helpers check their mode first, so calling one when the mode
     * is already off makes no call on its controller.
     */
    public void closeQualityMenu() {
        if (qualityController.isQualitySwitchOn()) {
            qualityController.disableQuality();
        }
    }

    public void closePtzMenu() {
        if (ptzController.isPtzActive()) {
            ptzController.stopPtz();
        }
    }

    public void closeDigitalZoom() {
        if (digitalZoomController.isEnlarged()) {
            digitalZoomController.exitEnlarge();
        }
    }

    public void closeFisheyeExpansion() {
        if (fisheyeExpansionController.isFisheyeActive()) {
            fisheyeExpansionController.disableFisheye();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111 is openMultiChannel's request code. Result 222 reloads the pages and jumps to the
        // page holding the last channel (reloadOnLastChannel).
        if (requestCode == 111 && resultCode == 222) {
            if (data != null) {
                reloadOnLastChannel();
            }
        } else if (requestCode == 111 && resultCode == 444) {
            if (data != null) {
                // Result 444 carries one chosen channel and is handled like onChannelSelected,
                // targeting the window it was picked for (its window serial).
                MemoryChannel selected = (MemoryChannel) data.getParcelableExtra("selected_channel");
                // getParcelableExtra is cast to MemoryChannel, and its fields are read without a
                // null check, so a 444 result must carry "selected_channel".
                Log.i("", "dev====selectedChannelIndex:" + selected.getChannelNo());
                // The window is selected by the channel's serial before branching, so
                // getSelectedWindow below returns the window the channel was picked for.
                playWindows.setSelectedIndex(selected.getWindowSerial());
                if (multiChannelMode) {
                    ArrayList<MemoryChannel> channelList = new ArrayList<>();
                    channelList.add(selected);
                    LiveMemoryRepository.getInstance().addChannels(channelList);
                    playWindows.playChannel(playWindows.getSelectedWindow(), selected, false);
                    viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, false);
                    viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, false);
                    sessionController.setPlayingAll(false);
                } else {
                    MemoryChannel existing = LiveMemoryRepository.getInstance().findChannel(selected);
                    if (existing != null) {
                        playWindows.stopChannelInWindow(existing);
                    }
                    playWindows.playChannel(playWindows.getSelectedWindow(), selected, false);
                    LiveMemoryRepository.getInstance().addChannel(selected);
                }
            }
        } else if (requestCode == 555) {
            // Request 555 returns from custom quality. The request flag is cleared whenever a
            // window is selected, even when the result has no data, and settings are applied only
            // if data came back.
            PlayItem currentItem = playWindows.getSelectedWindow();
            if (currentItem != null) {
                qualityController.setCustomQualityRequested(false);
                if (data != null) {
                    ViewUtils.showModifyingQualityStatus(currentItem);
                    // A missing "stream_type_changed" extra counts as false.
                    boolean streamTypeChanged = data.getBooleanExtra("stream_type_changed", false);
                    QualitySettings quality = (QualitySettings) data.getSerializableExtra("show_channel_compress");
                    qualityController.applyCustomQuality(quality, streamTypeChanged);
                }
            }
        } else if (requestCode == 777) {
            // Request 777 closes the alarm-output screen whatever the result.
            alarmOutputController.hideAlarmOutput();
        } else if (requestCode == 666) {
            // Request 666 passes the chosen talk mode on, defaulting to 0 when the extra is
            // missing. A result with no data stops any talk on the selected window.
            if (data != null) {
                int talkMode = data.getIntExtra("is_voicetalk_via_ipc", 0);
                voiceTalkController.onTalkModeSelected(talkMode);
            } else if (playWindows.getSelectedWindow() != null) {
                voiceTalkController.stopTalk();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes false so a configuration change does not reset the content-frame visibility set
        // at creation.
        refreshFullScreen(false);
        surfaceController.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Landscape locks the sensor-landscape orientation, and portrait leaves it unspecified.
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            super.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            super.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setCurrentMenu(MenuType.MENU_LIVE_VIEW);
        registerTouchCallback();
        // The root layout is kept because onViewCreated builds both panels on it. attachToRoot is
        // false because the fragment returns the view itself.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.liveview_fragment, container, false);
        return rootLayout;
    }

    /**
     * The first start after view creation only restores page 0. Later starts reload only when
     * screen wake is enabled: a pending restart forces a full reload to page 0, and otherwise
     * handleVisibility(true) runs. Then the stream is switched automatically and the live-view
     * title is restored.
     */
    @Override
    public void onStart() {
        if (isRestoreOnStart()) {
            restorePlayback();
            setRestoreOnStart(false);
        } else if (screenWakeEnabled) {
            if (restartPending) {
                viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, false);
                viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, false);
                sessionController.setPlayingAll(false);
                int newPageCount = playWindows.reloadPage(multiChannelMode);
                viewHolder.updatePageCount(newPageCount);
                playWindows.showPage(0);
                restartPending = false;
            } else {
                handleVisibility(true);
            }
            if (qualityController != null) {
                qualityController.autoSwitchStream();
            }
            updateStatusTitle(true, R.string.kLiveView);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        // Every window is stopped on stop, and each controller's dialogs are dismissed. The null
        // checks cover a stop that comes before onViewCreated.
        handleVisibility(false);
        if (alarmOutputController != null) {
            alarmOutputController.dismissDialog();
        }
        if (voiceTalkController != null) {
            voiceTalkController.dismissDialog();
        }
        if (qualityController != null) {
            qualityController.dismissDialogs();
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Removes the screen receiver so that a destroyed view gets no more screen intents.
        CustomApplication.getInstance().getActivityCache().removeListener(screenReceiver);
        super.onDestroyView();
    }

    /**
     * Build order matters. The handler and layout come first, then the window control, the
     * tablet-only controllers, the feature controllers and both panels. After that come
     * setupListeners, refreshFullScreen(true), the restore flag, and the first selection, which
     * binds every controller to the initially selected window.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        uiHandler = new Handler();
        viewHolder = new LiveViewLayout(this);
        playWindows = new LiveViewControl(viewHolder);
        if (CustomApplication.getInstance().getNetworkState().isTablet()) {
            new ScreenModeController(viewHolder);
            // On tablets, a window-mode change closes PTZ, zoom or fisheye, and each first stores
            // the new mode as its saved mode.
            viewHolder.setWindowModeListener(new LiveViewLayout.OnWindowModeListener() {
                @Override
                public void onWindowModeChanged(int mode) {
                    if (ptzController.isPtzActive()) {
                        ptzController.setSavedWindowMode(mode);
                        ptzController.stopPtz();
                    }
                    if (digitalZoomController.isEnlarged()) {
                        digitalZoomController.setWindowMode(mode);
                        digitalZoomController.exitEnlarge();
                    }
                    if (fisheyeExpansionController.isFisheyeActive()) {
                        fisheyeExpansionController.setSavedWindowMode(mode);
                        fisheyeExpansionController.disableFisheye();
                    }
                }
            });
            // The scale controller and screen-mode controller are created only in tablet mode, whose toolbar holds their items.
            ScaleController scaleController = new ScaleController(viewHolder);
            scaleController.setListener(new ScaleController.ScaleModeListener() {
                @Override
                public void onScaleChanged(ScaleMode mode) {
                    playWindows.setWindowScaleMode(mode);
                }
            });
        }
        intercomController = new RecordController(viewHolder);
        windowAudioController = new CapturePicController(viewHolder);
        voiceController = new SoundController(viewHolder);
        sessionController = new StopAllController(viewHolder);
        ptzController = new PtzController(viewHolder);
        qualityController = new QualityControl(viewHolder);
        alarmOutputController = new AlarmOutputLauncher(viewHolder);
        voiceTalkController = new VoiceTalkPresenter(viewHolder);
        digitalZoomController = new EnlargeController(viewHolder);
        fisheyeExpansionController = new FisheyeController(viewHolder);
        surfaceController = new PlaybackChannelPanel(rootLayout);
        surfaceController.setSelectMode(1);
        playControl = new PlayMenuPanel(rootLayout);
        playControl.setPlayMode(1);
        // In landscape the play menu panel is filled straight away.
        if (CustomApplication.getInstance().getNetworkState().isLandscape()) {
            playControl.refresh(false);
        }
        setupListeners();
        refreshFullScreen(true);
        setRestoreOnStart(true);
        setWindowSelected(true, playWindows.getSelectedWindow());
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Re-enables and deselects the sound, alarm, quality, PTZ, voice-talk and fisheye items on
     * both toolbars, so portrait and landscape show the same state.
     */
    public void pauseAllToolbars() {
        viewHolder.getToolbar().setItemEnabled(Toolbar.ToolbarItemType.SOUND, true);
        viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.SOUND, false);
        viewHolder.getLandscapeToolbar().setItemEnabled(Toolbar.ToolbarItemType.SOUND, true);
        viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.SOUND, false);
        viewHolder.getToolbar().setItemEnabled(Toolbar.ToolbarItemType.ALARM, true);
        viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.ALARM, false);
        viewHolder.getLandscapeToolbar().setItemEnabled(Toolbar.ToolbarItemType.ALARM, true);
        viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.ALARM, false);
        viewHolder.getToolbar().setItemEnabled(Toolbar.ToolbarItemType.QUALITY, true);
        viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.QUALITY, false);
        viewHolder.getLandscapeToolbar().setItemEnabled(Toolbar.ToolbarItemType.QUALITY, true);
        viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.QUALITY, false);
        viewHolder.getToolbar().setItemEnabled(Toolbar.ToolbarItemType.PTZ, true);
        viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.PTZ, false);
        viewHolder.getLandscapeToolbar().setItemEnabled(Toolbar.ToolbarItemType.PTZ, true);
        viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.PTZ, false);
        viewHolder.getToolbar().setItemEnabled(Toolbar.ToolbarItemType.VOICE_TALK, true);
        viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.VOICE_TALK, false);
        viewHolder.getLandscapeToolbar().setItemEnabled(Toolbar.ToolbarItemType.VOICE_TALK, true);
        viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.VOICE_TALK, false);
        viewHolder.getToolbar().setItemEnabled(Toolbar.ToolbarItemType.FISHEYE, true);
        viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.FISHEYE, false);
        viewHolder.getLandscapeToolbar().setItemEnabled(Toolbar.ToolbarItemType.FISHEYE, true);
        viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.FISHEYE, false);
    }

    /**
     * Deselects STOP_ALL on both toolbars without touching the play-all flag.
     */
    public void resetStopAllButtons() {
        viewHolder.getToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, false);
        viewHolder.getLandscapeToolbar().setItemSelected(Toolbar.ToolbarItemType.STOP_ALL, false);
    }

    public void showBackButton() {
        // The left button is shown only outside full screen, with quality and zoom off and the
        // frame present. This method never hides it.
        if (!CustomApplication.getInstance().getNetworkState().isFullScreen() && !qualityController.isQualitySwitchOn()
                && !digitalZoomController.isEnlarged() && viewHolder.getLeftButtonFrame() != null) {
            viewHolder.getLeftButtonFrame().setVisibility(View.VISIBLE);
        }
    }

    public void refreshQualityMenu() {
        // The null check covers calls made before onViewCreated has built the quality controller.
        if (qualityController != null) {
            qualityController.autoSwitchStream();
        }
    }
}

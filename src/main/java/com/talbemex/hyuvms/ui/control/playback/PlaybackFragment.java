package com.talbemex.hyuvms.ui.control.playback;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.data.playback.PlaybackChannelManager;
import com.talbemex.hyuvms.entity.PlaybackMemoryChannel;
import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.ui.component.MyFrameLayout;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.ToolbarContainer;
import com.talbemex.hyuvms.ui.control.dialog.LayoutSizer;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;
import com.talbemex.hyuvms.ui.control.liveview.ReceiverCallback;
import com.talbemex.hyuvms.ui.control.main.BaseFragment;
import com.talbemex.hyuvms.ui.control.main.MenuType;
import com.talbemex.hyuvms.ui.control.permission.GrantResultChecker;
import com.talbemex.hyuvms.ui.control.play.MutiChannelActivity;
import com.talbemex.hyuvms.ui.control.play.PlayMenuPanel;
import com.talbemex.hyuvms.ui.control.play.PlaybackChannelPanel;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelInfo;
import com.talbemex.hyuvms.ui.control.playback.quality.QualitySelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback screen. Views are inflated in onCreateView, the controllers are built in onViewCreated,
 * and the same view objects are then re-parented inside contentView whenever the fullscreen or
 * tablet layout is reapplied. Every controller field is null until onViewCreated has run.
 */
public class PlaybackFragment extends BaseFragment  {

    /**
     * Set in onCreateView and cleared in onDestroy. It holds only the most recently created
     * fragment.
     */
    public static PlaybackFragment instance = null;

	public static   String TAG = "PlaybackFragment";

    /**
     * parent layout
     */
	private FrameLayout rootLayout;

    /**
     * content layout
     */
	private RelativeLayout contentView;

    /**
     * title bar
     */
	private RelativeLayout topLayout;

    /**
     * windows for show video
     */
	private FrameLayout windowGroupLayout;

    /**
     * playback speed bar, used by playback of phone
     */
	private LinearLayout speedLayout;

    /**
     * playback quality bar, used by phone
     */
	private LinearLayout qualityLayout;

    /**
     * time bar
     */
	private FrameLayout timebarLayout;

    private ToolbarContainer  toolbarContainer;

    /**
     * playback speed bar, used in landscape mode
     */
	private LinearLayout landscapeSpeedLayout;

    /**
     * control bar for landscape mode
     */
	private FrameLayout landscapeControlBar;

    /**
     * controller for title bar
     */
	private PlaybackTitleBar toolbarController;

    /**
     * controller for windows layout
     */
	private PlaybackWindowGroupControl channelController;

    /**
     * controller for timebar
     */
	private PlaybackTimeBarControl timebarController;

    /**
     * controller for playback/screenshot/speed/quality controlling
     */
	private PlaybackToolbarHelper windowToolbar;

    /**
     * playback channel panel
     */
    private PlaybackChannelPanel mainPlayController;

    /**
     * panel for adding playback resources into channels
     */
	private PlayMenuPanel playbackController ;

    /**
     * broadcast receiver for monitoring screen on/off event
     */
	private ReceiverCallback screenReceiver;

    private Handler handler = new Handler();

    private boolean resumed = false;

    private boolean speedMenuShown = false;
    /**
     * While true, onPause leaves the channels' playback state unchanged. A result for request code
     * 111 clears it.
     */
    private boolean skipPause = false;


    private boolean qualityMenuShown = false;

	/**
	 * The screen receiver calls onResume and onPause directly. These flags let each path skip work
	 * the other has already done: started stays true from onResume until onPause, and paused stays
	 * true from onPause until onResume.
	 */
	private volatile boolean paused = false;
	private volatile boolean started = false;

    /**
     * These states are mutually exclusive, and the speed menu wins if both flags are set. Portrait
     * and landscape bars are toggled together; only the ones attached by the current layout appear
     * on screen.
     */
    private void updateControlVisibility() {
        toolbarController.setFullscreenTitleVisible(true);
        toolbarContainer.setVisibility(View.VISIBLE);

        if(speedMenuShown) {
            timebarLayout.setVisibility(View.INVISIBLE);
            speedLayout.setVisibility(View.VISIBLE);

            landscapeSpeedLayout.setVisibility(View.VISIBLE);
            qualityLayout.setVisibility(View.INVISIBLE);
            landscapeControlBar.setVisibility(View.INVISIBLE);
        }
        else if(qualityMenuShown) {
            timebarLayout.setVisibility(View.INVISIBLE);
            qualityLayout.setVisibility(View.VISIBLE);
            landscapeControlBar.setVisibility(View.VISIBLE);

            speedLayout.setVisibility(View.INVISIBLE);
            landscapeSpeedLayout.setVisibility(View.INVISIBLE);
        }
        else {
            timebarLayout.setVisibility(View.VISIBLE);
            speedLayout.setVisibility(View.INVISIBLE);
            landscapeSpeedLayout.setVisibility(View.INVISIBLE);
            qualityLayout.setVisibility(View.INVISIBLE);
            landscapeControlBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Screen events act only while the playback menu is current, and only if the matching
     * lifecycle call has not already run.
     */
    private void onScreenReceive(Intent intent) {
        if(Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			Logger.info(TAG, "ACTION_SCREEN_ON");
            if(!started) {
                if (currentMenu == MenuType.MENU_PLAYBACK) {
                    onResume();
                }
            }
        } else if(Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
        	Logger.info(TAG, "ACTION_SCREEN_OFF");
            if(!paused) {
                if(currentMenu == MenuType.MENU_PLAYBACK) {
                    onPause();
                }
            }
        }
    }

    /**
     * Views are inflated without a parent. They stay detached, with no layout params, until one of
     * the layout methods adds them to contentView.
     */
    private void initViews(LayoutInflater inflater) {
        topLayout = (RelativeLayout)inflater.inflate(R.layout.playback_top_layout, null);
        windowGroupLayout = (FrameLayout)inflater.inflate(R.layout.playback_window_group_layout, null);
        speedLayout = (LinearLayout)inflater.inflate(R.layout.playback_speed_layout, null);
        qualityLayout = (LinearLayout)inflater.inflate(R.layout.playback_quality_layout, null);
        timebarLayout = (FrameLayout)inflater.inflate(R.layout.playback_timebar_layout, null);
        toolbarContainer = (ToolbarContainer)inflater.inflate(R.layout.toolbar_container, null);
        landscapeSpeedLayout = (LinearLayout)inflater.inflate(R.layout.playback_speed_layout_landscape, null);
        landscapeControlBar = (FrameLayout)inflater.inflate(R.layout.landscape_control_bar, null);

        // Consumes every touch so that taps on these bars do not pass to the video windows beneath
        // them.
        View.OnTouchListener listener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        };
        topLayout.setOnTouchListener(listener);
        speedLayout.setOnTouchListener(listener);
        qualityLayout.setOnTouchListener(listener);
        timebarLayout.setOnTouchListener(listener);
        toolbarContainer.setOnTouchListener(listener);

        getRootActivity().getOverlayLayout().setOnSizeChangedListener(new MyFrameLayout.OnSizeChangedListener() {
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // Reacts only when exactly one dimension changed. For example, 1080x1920 to
                // 1080x1700 triggers a relayout. A rotation that changes both sides (1080x1920 to
                // 1920x1080) is left to onConfigurationChanged.
                if((Math.abs(oldw - w) == 0 && Math.abs(oldh - h) > 0)
                        || (Math.abs(oldh - h) == 0 && Math.abs(oldw - w) > 0)) {
                    LayoutSizer.applyWindowSize(w, h);
                    if(CustomApplication.getInstance().getNetworkState().isFullscreen()) {
                        // Deferred to a later turn of the main message loop, after the size change
                        // currently being dispatched.
                        handler.post(new Runnable() {
                            public void run() {
                                channelController.layoutWindows(channelController.getWindowGroup(), channelController.getWindows());
                            }
                        });
                    }
                }
            }
        });

        screenReceiver = new ReceiverCallback() {
            public void onReceive(Context context, Intent intent) {
                onScreenReceive(intent);
            }
        };
        // Unregistered in refreshData and onDestroy.
        CustomApplication.getInstance().getActivityCache().addListener(screenReceiver);
    }

    /**
     * Each item's position becomes its window serial, so the first selected item goes to serial 0,
     * the next to 1, and so on. The list is saved as a whole, MutiChannelActivity is flagged as
     * changed, and the playback state is set back to active.
     */
    private void saveChannelMemory(List<ChannelInfo> channelList) {
        ArrayList<PlaybackMemoryChannel> channels = new ArrayList<PlaybackMemoryChannel>();
		int count = 0;
        for (ChannelInfo channelInfo : channelList) {
            PlaybackMemoryChannel channel = new PlaybackMemoryChannel(channelInfo.getChannelIndex(), channelInfo.getStartTime(), channelInfo.getDeviceName(), channelInfo.getDuration(), channelInfo.getStreamType(), count);
			channels.add(channel);
			count++;
		}

		PlaybackChannelManager.getInstance().setChannels(channels);
		MutiChannelActivity.channelsChanged = true;
		channelController.setPlaybackState(true);
    }

    /**
     * Stops the current playback, measures the display and stores width, height and content height
     * in the shared network state. It then picks one of three layouts. It runs with firstLaunch
     * true from onViewCreated and false from onConfigurationChanged.
     */
    private void applyWindowLayout(boolean firstLaunch) {
        windowToolbar.getStopControl().refreshEnlarge();

        boolean isTablet = CustomApplication.getInstance().getNetworkState().isTablet();
        
        int titleBarHeight = CustomApplication.getInstance().getNetworkState().getTopInset();
        int bottomBarHeight = CustomApplication.getInstance().getNetworkState().getBottomInset();
        int panelBarHeight = CustomApplication.getInstance().getNetworkState().getControlbarHeight();

        //这里要考虑横竖屏的改变，所以不用默认的screenWidth等，适应横竖屏的变化
        int windowWidth = getRootWindowManager().getDefaultDisplay().getWidth();
        int windowHeight = ViewUtils.getVisibleHeight(getActivity(), isTablet, CustomApplication.getInstance().getNetworkState().isFullscreen());
        CustomApplication.getInstance().getNetworkState().setScreenWidth(windowWidth);
        CustomApplication.getInstance().getNetworkState().setScreenHeight(windowHeight);

        boolean fullscreenMode = CustomApplication.getInstance().getNetworkState().isFullscreen();
        int contentHeight;
        // FLAG_FULLSCREEN and FLAG_FORCE_NOT_FULLSCREEN are always set as an opposite pair, so
        // only one of them is active.
        if(fullscreenMode) {
        	contentHeight = windowHeight;
            //全屏模式隐藏statusBar部分
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            layoutLandscape();
        }
        else {
            // For example, a window height of 1920 with insets of 72, 48 and 100 leaves 1700 for
            // content.
            contentHeight = windowHeight - titleBarHeight - panelBarHeight - bottomBarHeight;
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (isTablet) {
                layoutCompactPortrait();
            } else {
                layoutNormalPortrait();
            }
        }


        CustomApplication.getInstance().getNetworkState().setContentHeight(contentHeight);

        toolbarController.setLandscapeTitleVisible(fullscreenMode);
        timebarController.setLandscape(fullscreenMode);
        windowToolbar.setLandscape(fullscreenMode);
        windowToolbar.updateState(getCurrentChannel());

        // On first launch, bar visibility is left as inflated.
        if(!firstLaunch) {
            updateControlVisibility();
        }
        
        channelController.setBackgroundDark(fullscreenMode);
        channelController.refreshWindowMode();

        // The title follows the first selected toolbar item, checked in the order ENLARGE,
        // PLAY_SPEED, QUALITY.
        if (windowToolbar.getToolbar().isItemSelected(Toolbar.ToolbarItemType.ENLARGE)) {
            toolbarController.updateTitleForAction(Toolbar.ToolbarItemType.ENLARGE);
        } else if (windowToolbar.getToolbar().isItemSelected(Toolbar.ToolbarItemType.PLAY_SPEED)) {
            toolbarController.updateTitleForAction(Toolbar.ToolbarItemType.PLAY_SPEED);
        } else if (windowToolbar.getToolbar().isItemSelected(Toolbar.ToolbarItemType.QUALITY)) {
        	toolbarController.updateTitleForAction(Toolbar.ToolbarItemType.QUALITY);
        } else {
            toolbarController.updateTitleForAction(null);
        }

        // The listeners below are replaced each time the layout is reapplied.
        mainPlayController.setOnChannelSelectedListener(new PlaybackChannelPanel.OnChannelSelectedListener() {
			@Override
			public void onChannelSelected(ChannelInfo channel) {
				// Saves the chosen channel under the selected window's serial. Each other non-idle
				// window without a saved channel is then stopped, and if it held the selection,
				// the selection moves to the target window. The loop treats list index i as a
				// window serial.
				PlayItem currentWindow = channelController.getSelectedWindow();

				//保存到内存中播放
				PlaybackMemoryChannel memoryChannel = new PlaybackMemoryChannel(channel.getChannelIndex(), channel.getStartTime(), channel.getDeviceName(), channel.getDuration(), channel.getStreamType(), currentWindow.getContainer().getWindowSerial());
				PlaybackChannelManager.getInstance().saveChannel(memoryChannel);

				List<PlayItem> windows = channelController.getWindows();
				for(int i=0; i<windows.size(); i++) {
					if(PlaybackChannelManager.getInstance().hasChannel(i)) {
						continue;
					}
					else {
						if(windows.get(i).getState() == PlayItem.PlayState.IDLE) {
							continue;
						}
						else {
							PlayItem otherWindow = windows.get(i);
							channelController.stopWindowPlayback(otherWindow, true);
							if(otherWindow.getContainer().getWindowLayout().isSelected()) {
								otherWindow.getContainer().getWindowLayout().setViewSelected(false);
								currentWindow.getContainer().getWindowLayout().setViewSelected(true);
							}
						}
					}
				}

    	        channelController.startChannelPlayback(currentWindow, memoryChannel, 0L);
			}
		});

		playbackController.setPanelListener(new PlayMenuPanel.PanelListener() {
			@Override
			public void onVisibilityChanged(boolean isShow) {
				if (isShow) {
					playbackController.refresh(false);
				}
			}

			@Override
			public void onOpenChanged(boolean state) {
			}
		});
		
		// add callback for adding playback resource into channels
		playbackController.setLiveCallback(new PlayMenuPanel.SelectionCallback<ChannelInfo>() {
			@Override
			public void onItemsSelected(List<ChannelInfo> items) {
				saveChannelMemory(items);
			}
		});
		
		playbackController.setFavoriteCallback(new PlayMenuPanel.SelectionCallback<ChannelInfo>() {
			@Override
			public void onItemsSelected(List<ChannelInfo> items) {
				saveChannelMemory(items);
			}
		});
        
    }

    public FrameLayout getLandscapeControlBar() {
        return landscapeControlBar;
    }

	public boolean isPlaybackResumed() {
		return resumed;
	}

	/**
	 * Stops the selected window only if it is playing, then redraws all windows. Phones re-enable
	 * the quality control.
	 */
	public void pauseCurrentChannel() {
        PlayItem currentWindow = channelController.getSelectedWindow();
        if (currentWindow.getChannelInfo().isRecording()) {
            windowToolbar.getPlayControl().setRecording(currentWindow, false);
        }
        channelController.refreshWindows();
        if (!CustomApplication.getInstance().getNetworkState().isTablet()) {
            windowToolbar.getQualityControl().setQualityVisible(true);
        }
	}

    public RelativeLayout getContentView() {
        return contentView;
    }

    public PlayMenuPanel getPlaybackController() {
        return playbackController;
    }

    /**
     * Stops all windows and detaches the preview listeners when the controller exists. The screen
     * receiver is unregistered in either case.
     */
    @Override
    public void refreshData() {
        if(channelController != null) {
        	channelController.stopAllWindows(true);
            PreviewManager.getSecondaryInstance().setPlayerListener(null);
            PreviewManager.getSecondaryInstance().setProgressListener(null);
        }
        CustomApplication.getInstance().getActivityCache().removeListener(screenReceiver);
    }

    @Override
    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 3 is the one the capture button passes to StoragePermission. Capture runs
        // only if the selected window is still playing or paused.
        if (requestCode == 3) {
            PlayItem currentWindow = getCurrentChannel();
            if (currentWindow != null
                    && (PlayItem.PlayState.PLAYING == currentWindow.getState()  // 播放中
                    || PlayItem.PlayState.PAUSE == currentWindow.getState())) { // 暂停:(回放中点击'截屏'按钮,动态权限检测)
                if (GrantResultChecker.allGranted(grantResults)) {
                    windowToolbar.getCaptureControl().capture(false);
                } else {
                    Toast.makeText(getContext(), R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 5) {
            PlayItem currentWindow = getCurrentChannel();
            if (currentWindow != null
                    && (PlayItem.PlayState.PLAYING == currentWindow.getState()  // 播放中
                    || PlayItem.PlayState.PAUSE == currentWindow.getState())) { // 暂停
                if (GrantResultChecker.allGranted(grantResults)) {
                    windowToolbar.getPlayControl().toggleRecord();
                } else {
                    Toast.makeText(getContext(), R.string.kPermissionsNotGranted, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void setPlayViewSelected(View childView) {
        mainPlayController.showAt(childView);
    }

    /**
     * On tablets the flag is stored, but visibility and title are left unchanged.
     */
    public void setSpeedMenuShown(boolean speedMenuShown) {
    	this.speedMenuShown = speedMenuShown;
     	if(!CustomApplication.getInstance().getNetworkState().isTablet()) {
                updateControlVisibility();
                if (speedMenuShown) {
                    toolbarController.updateTitleForAction(Toolbar.ToolbarItemType.PLAY_SPEED);
                } else if (windowToolbar.getToolbar().isItemSelected(Toolbar.ToolbarItemType.ENLARGE)) {
                    toolbarController.updateTitleForAction(Toolbar.ToolbarItemType.ENLARGE);
                } else {
                    toolbarController.updateTitleForAction(null);
                }
        }
    }

    /**
     * Only closes the menu drawer when it is open.
     */
    public void cancelRefresh() {
    	if (getRootActivity().getLoadingView().isOpen()) {
    		getRootActivity().getLoadingView().close();
    	}
    }
    
    /**
     * Same as setSpeedMenuShown, for the quality menu.
     */
    public void setQualityMenuShown(boolean qualityMenuShown) {
    	this.qualityMenuShown = qualityMenuShown;
	if(!CustomApplication.getInstance().getNetworkState().isTablet()){
        	updateControlVisibility();
	    	if (qualityMenuShown) {
	    		toolbarController.updateTitleForAction(Toolbar.ToolbarItemType.QUALITY);
	        } else if (windowToolbar.getToolbar().isItemSelected(Toolbar.ToolbarItemType.ENLARGE)) {
	            toolbarController.updateTitleForAction(Toolbar.ToolbarItemType.ENLARGE);
	        } else {
	            toolbarController.updateTitleForAction(null);
	        }
            }
    }

    public void startRefresh() {
    	if (playbackController.isShowing()) {
        	playbackController.attach();
        }
    }

    public void setSkipPause(boolean skipPause) {
        this.skipPause = skipPause;
    }

    public void stopRefresh() {
    	if (mainPlayController.isShowing()) {
        	mainPlayController.dismiss();
        }
    }

    /**
     * Only in fullscreen are the controls restored and the base hook called.
     */
    @Override
    protected void pauseRefresh() {
        if(CustomApplication.getInstance().getNetworkState().isFullscreen()) {
            updateControlVisibility();

            super.pauseRefresh();
        }
    }
    
    @Override
    protected void resumeRefresh() {
        if(CustomApplication.getInstance().getNetworkState().isFullscreen()) {
            toolbarController.setFullscreenTitleVisible(false);

            timebarLayout.setVisibility(View.INVISIBLE);

            landscapeSpeedLayout.setVisibility(View.INVISIBLE);
            landscapeControlBar.setVisibility(View.INVISIBLE);

            toolbarContainer.setVisibility(View.INVISIBLE);

            super.resumeRefresh();
        }
    }
    
    /**
     * Each view is removed before it is re-added, because a view can have only one parent. The
     * speed, time and quality bars share one slot above the toolbar. Landscape-only bars are
     * detached here.
     */
    public void layoutNormalPortrait() {
        contentView.removeView(topLayout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (getActivity().getResources().getDimension(R.dimen.content_title_height)));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentView.addView(topLayout, layoutParams);

        contentView.removeView(toolbarContainer);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (getActivity().getResources().getDimension(R.dimen.toolbar_height)));
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentView.addView(toolbarContainer, layoutParams4);

        contentView.removeView(speedLayout);
        contentView.removeView(landscapeSpeedLayout);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(getActivity().getResources().getDimension(R.dimen.playback_timebar_height)));
        layoutParams2.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        contentView.addView(speedLayout, layoutParams2);

        contentView.removeView(timebarLayout);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(getActivity().getResources().getDimension(R.dimen.playback_timebar_height)));
        layoutParams3.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        contentView.addView(timebarLayout, layoutParams3);

        contentView.removeView(qualityLayout);
        contentView.removeView(landscapeControlBar);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(getActivity().getResources().getDimension(R.dimen.playback_timebar_height)));
        layoutParams5.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        contentView.addView(qualityLayout, layoutParams5);
        
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, topLayout.getId());
        layoutParams.addRule(RelativeLayout.ABOVE, timebarLayout.getId());
        // The window group is never removed from contentView. If it is already a child, only its
        // layout params are replaced.
        boolean exist = false;
	    for (int i=0; i<contentView.getChildCount(); i++)  {  
		    if (contentView.getChildAt(i).equals(windowGroupLayout))  
		      exist = true;  
	    } 
        if(!exist) {
            contentView.addView(windowGroupLayout, layoutParams);
        }
        else {
            windowGroupLayout.setLayoutParams(layoutParams);
        }
    }
    
    /**
     * Compact layout: no title, speed or quality bar. The windows take all the space above the
     * time bar.
     */
    public void layoutCompactPortrait() {
    	contentView.removeView(topLayout);

    	contentView.removeView(speedLayout);
        contentView.removeView(landscapeSpeedLayout);
        contentView.removeView(qualityLayout);
        contentView.removeView(landscapeControlBar);

        contentView.removeView(toolbarContainer);
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (getActivity().getResources().getDimension(R.dimen.toolbar_height)));
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentView.addView(toolbarContainer, layoutParams4);

        contentView.removeView(timebarLayout);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(getActivity().getResources().getDimension(R.dimen.playback_timebar_height)));
        layoutParams3.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        contentView.addView(timebarLayout, layoutParams3);
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, timebarLayout.getId());
        boolean exist = false;
	    for (int i=0; i<contentView.getChildCount(); i++)  {  
		    if (contentView.getChildAt(i).equals(windowGroupLayout))  
		      exist = true;  
	    } 
        if(!exist) {
            contentView.addView(windowGroupLayout, layoutParams);
        }
        else {
            windowGroupLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Landscape layout. The window group is attached or kept first. The bars are removed and
     * re-added after it, which puts them later in child order so they draw over the video.
     */
    public void layoutLandscape() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        boolean exist = false;
	    for (int i=0; i<contentView.getChildCount(); i++)  {  
		    if (contentView.getChildAt(i).equals(windowGroupLayout))  
		      exist = true;  
	    } 
        if(!exist) {
            contentView.addView(windowGroupLayout, layoutParams);
        }
        else {
            windowGroupLayout.setLayoutParams(layoutParams);
        }

        contentView.removeView(topLayout);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (getActivity().getResources().getDimension(R.dimen.landsacpe_titlebar_height)));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentView.addView(topLayout, layoutParams);

        contentView.removeView(timebarLayout);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(getActivity().getResources().getDimension(R.dimen.playback_timebar_height_landscape)));
        layoutParams.addRule(RelativeLayout.BELOW, topLayout.getId());
        contentView.addView(timebarLayout, layoutParams);

        contentView.removeView(toolbarContainer);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (getActivity().getResources().getDimension(R.dimen.toolbar_height)));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentView.addView(toolbarContainer, layoutParams);

        contentView.removeView(qualityLayout);
        contentView.removeView(landscapeControlBar);
        // The quality bar and the speed bar occupy the same right-hand column between title and
        // toolbar. updateControlVisibility shows at most one of them.
        layoutParams = new RelativeLayout.LayoutParams((int)(getActivity().getResources().getDimension(R.dimen.playback_speedbar_width_landscape)),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, topLayout.getId());
        layoutParams.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        contentView.addView(landscapeControlBar, layoutParams);

        contentView.removeView(speedLayout);
        contentView.removeView(landscapeSpeedLayout);
        layoutParams = new RelativeLayout.LayoutParams((int)(getActivity().getResources().getDimension(R.dimen.playback_speedbar_width_landscape)),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.BELOW, topLayout.getId());
        layoutParams.addRule(RelativeLayout.ABOVE, toolbarContainer.getId());
        contentView.addView(landscapeSpeedLayout, layoutParams);
    }

    
    public boolean isSpeedMenuShown() {
    	return speedMenuShown;
    }

    
    public boolean isQualityMenuShown() {
    	return qualityMenuShown;
    }

    public PlayItem getCurrentChannel() {
        return channelController.getSelectedWindow();
    }

    public PlaybackTitleBar getToolbarController() {
        return toolbarController;
    }

    public PlaybackWindowGroupControl getChannelController() {
        return channelController;
    }

    public PlaybackTimeBarControl getTimebarController() {
        return timebarController;
    }

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data) {
		// Every result re-targets the quality control at the selected window. Only a 999 result
		// with data applies the quality and stream-type extras.
		if (111 == requestCode) {
		            setSkipPause(false);
		} 
    	windowToolbar.getQualityControl().onPlayerChanged(channelController.getSelectedWindow());
    	if (999 == requestCode && data != null) {
			boolean changed = data.getBooleanExtra("convert_stream_type_changed", false);
			QualitySelector quality = (QualitySelector) data.getSerializableExtra("convert_show_channel_compress");
			windowToolbar.getQualityControl().saveCustomQuality(quality, changed);
    	}
	}
    
    /**
     * configuration change
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        channelController.setAudioEnabled(true);
        super.onConfigurationChanged(newConfig);
        applyWindowLayout(false);
        channelController.setAudioEnabled(false);
        // All sound is closed now; the current window's comes back as its sound switch stands.
        windowToolbar.updateState(getCurrentChannel());
        mainPlayController.onConfigurationChanged(newConfig);
    }
    
    /**
     * create content view, inflate layout according to the layout information
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tablets are locked to sensor landscape, while phones follow the device orientation.
        instance = this;
        if (CustomApplication.getInstance().getNetworkState().isTablet()) {
            lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            lockOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        setCurrentMenu(MenuType.MENU_PLAYBACK);
        registerTouchCallback();
        rootLayout = (FrameLayout)inflater.inflate(R.layout.playback_fragment, container, false);
        contentView = (RelativeLayout)rootLayout.findViewById(R.id.content_view);
        initViews(inflater);

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        PreviewManager.getSecondaryInstance().setPlayerListener(null);
        PreviewManager.getSecondaryInstance().setProgressListener(null);
        CustomApplication.getInstance().getActivityCache().removeListener(screenReceiver);
        instance = null;
        super.onDestroy();
    }

    /**
     * Channels keep their playback state when skipPause is set or the quality dialog is open. The
     * flags are updated after super, so a second call before onResume skips the state change.
     */
    @Override
    public void onPause() {
		if(!paused) {
			resumed = false;
            if (!skipPause && !windowToolbar.getQualityControl().isKeepOpen()) {
				channelController.setPlaybackState(false);
			}
		}

        super.onPause();
		started = false;
		paused = true;
        if (windowToolbar.getQualityControl() != null) {
        	windowToolbar.getQualityControl().dismissPopups();
        }
        if (windowToolbar.getSoundControl() != null) {
        	windowToolbar.getSoundControl().dismissPopup();
        }
    }

    /**
     * The back-to-fullscreen button is hidden in fullscreen and on tablets. The body runs once per
     * resume until onPause clears started.
     */
    @Override
    public void onResume() {
		if(!started) {
			resumed = true;
			channelController.setPlaybackState(true);
            boolean fullscreenMode = CustomApplication.getInstance().getNetworkState().isFullscreen();
            if (getRootActivity() != null && getRootActivity().getContentFrame() != null && getRootActivity().getPageContainer() != null ) {
                FrameLayout backFullScreenLayout = getRootActivity().getContentFrame();
                if (fullscreenMode || CustomApplication.getInstance().getNetworkState().isTablet()) {
                    backFullScreenLayout.setVisibility(View.INVISIBLE);
                } else {
                    backFullScreenLayout.setVisibility(View.VISIBLE);
                }
            }
		}
		
        super.onResume();
		started = true;
		paused = false;
    }

    @Override
    public void onStart() {
    	channelController.setPlaybackState(true);
        super.onStart();
    }

    @Override
    public void onStop() {
    	channelController.setPlaybackState(false);
        super.onStop();
    }

    /**
     * view created, init with configuration information
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The controllers need the views inflated in onCreateView. applyWindowLayout must come
        // last because it uses all of them.
        super.onViewCreated(view, savedInstanceState);
        toolbarController = new PlaybackTitleBar(this, topLayout);
        channelController = new PlaybackWindowGroupControl(this, windowGroupLayout);
        timebarController = new PlaybackTimeBarControl(this, timebarLayout);
        windowToolbar = new PlaybackToolbarHelper(this, toolbarContainer);
        mainPlayController = new PlaybackChannelPanel(contentView);
        mainPlayController.setSelectMode(2);
        playbackController = new PlayMenuPanel(rootLayout);
        playbackController.setPlayMode(2);
        if (CustomApplication.getInstance().getNetworkState().isTablet()) {
        	playbackController.refresh(false);
        }
        applyWindowLayout(true);
    }

    public PlaybackToolbarHelper getWindowToolbar() {
        return windowToolbar;
    }

    public LinearLayout getSpeedLayoutPortrait() {
        return speedLayout;
    }

    public LinearLayout getLandscapeSpeedLayout() {
        return landscapeSpeedLayout;
    }

    public LinearLayout getQualityLayout() {
        return qualityLayout;
    }
}

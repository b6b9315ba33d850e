/*
 * Pauses or resumes playback of the selected channel from the toolbar's PLAY_PAUSE item. The
 * listener stores the current channel in playWindow and proceeds only when it is playing or
 * paused; togglePlayPause then asks the secondary PreviewManager to pause or resume that channel's
 * surface view. On success it updates the item's state, the PLAY_PAUSE mark through
 * onPlayStateChanged, the sound control and the status overlay. On failure it shows the last
 * dispatched error on the window.
 */
package com.talbemex.hyuvms.ui.control.playback;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;

/**
 * 暂停或者恢复播放的控制器
 */
public class PlayPauseController {

    private PlaybackFragment fragment;
    private Toolbar toolbar;
    /**
     * Set on each PLAY_PAUSE click; togglePlayPause and showPlayError are reached only after the
     * listener has checked it is non-null.
     */
    private PlayItem playWindow;

    public PlayPauseController(PlaybackFragment fragment, Toolbar toolbar) {
        this.fragment = fragment;
        this.toolbar = toolbar;
        registerToolbarListener();
    }

    private void registerToolbarListener() {
        Toolbar.ToolbarListener listener = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem item) {
                if (item.getItemData().getType() == Toolbar.ToolbarItemType.PLAY_PAUSE) {
                    playWindow = fragment.getCurrentChannel();
                    if (playWindow != null && (playWindow.getState() == PlayItem.PlayState.PLAYING
                            || playWindow.getState() == PlayItem.PlayState.PAUSE)) {
                        togglePlayPause();
                    }
                }
            }
        };
        toolbar.addToolbarListener(listener);
    }

    private void togglePlayPause() {
        // The state changes only after the PreviewManager call succeeds, so a failed pause leaves
        // the item PLAYING and the toolbar mark unchanged.
        if (playWindow.getState() == PlayItem.PlayState.PLAYING) {
            if (PreviewManager.getSecondaryInstance().pausePreview(playWindow.getContainer().getSurfaceView())) {
                playWindow.setState(PlayItem.PlayState.PAUSE);
                onPlayStateChanged(playWindow);
                // Pausing also refreshes the play state in the sound control; resuming skips
                // refreshPlayState and only updates the speed button and OSD.
                fragment.getWindowToolbar().getSoundControl().refreshPlayState(playWindow);
                fragment.getWindowToolbar().getSoundControl().updatePlaySpeedButton(playWindow);
                fragment.getWindowToolbar().getSoundControl().updateOsd(playWindow);
                // Shows the kPausing text on the window; resuming passes -1 in its place.
                ViewUtils.showStatusWithResource(playWindow, playWindow.getStreamInfo().getName(),
                        playWindow.getChannelInfo().getTitle(), R.string.kPausing, false);
            } else {
                showPlayError();
            }
        } else if (playWindow.getState() == PlayItem.PlayState.PAUSE) {
            if (PreviewManager.getSecondaryInstance().resumePreview(playWindow.getContainer().getSurfaceView())) {
                playWindow.setState(PlayItem.PlayState.PLAYING);
                onPlayStateChanged(playWindow);
                fragment.getWindowToolbar().getSoundControl().updatePlaySpeedButton(playWindow);
                fragment.getWindowToolbar().getSoundControl().updateOsd(playWindow);
                ViewUtils.showStatusWithResource(playWindow, playWindow.getStreamInfo().getName(),
                        playWindow.getChannelInfo().getTitle(), -1, false);
            } else {
                showPlayError();
            }
        }
    }

    /**
     * Puts the error last recorded by ErrorDispatcher on the window's status overlay, with the
     * stream name and channel title.
     */
    private void showPlayError() {
        ViewUtils.showStatusWithError(playWindow, playWindow.getStreamInfo().getName(),
                playWindow.getChannelInfo().getTitle(), hik.pm.gaia.error.base.ErrorDispatcher.getLastError(), false);
    }

    /**
     * PLAY_PAUSE is selected exactly when the item is paused; every other state, including
     * stopped, clears it.
     */
    public void onPlayStateChanged(PlayItem playItem) {
        if (playItem.getState() == PlayItem.PlayState.PAUSE) {
            toolbar.setItemSelected(Toolbar.ToolbarItemType.PLAY_PAUSE, true);
        } else {
            toolbar.setItemSelected(Toolbar.ToolbarItemType.PLAY_PAUSE, false);
        }
    }
}

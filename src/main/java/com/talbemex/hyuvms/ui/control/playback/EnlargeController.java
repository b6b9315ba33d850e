/*
 * Toggles an enlarged (zoomed) view of the selected playback channel from the toolbar's ENLARGE
 * item. A click picks the current channel, and only when it is playing or paused hands its surface
 * view to toggleEnlarge, which exits, or starts unless the secondary PreviewManager reports a
 * capture on that view. Starting closes the speed and quality menus, switches zoom mode, saves and
 * possibly narrows the layout, forwards zoom regions to PreviewManager and disables window-group
 * touch. exitEnlarge undoes these steps, and the enlarged flag and saved layout mode are the state
 * shared by start, refresh and exit.
 */
package com.talbemex.hyuvms.ui.control.playback;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.business.preview3.Region;
import com.talbemex.hyuvms.ui.component.CustomSurfaceView;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;

/**
 * 放大功能的控制器
 */
public class EnlargeController {

    private PlaybackFragment fragment;
    private Toolbar toolbar;
    /**
     * toggleEnlarge branches on this flag, and refreshEnlarge acts only while it is true.
     */
    private boolean enlarged = false;
    /**
     * Channel taken on the last ENLARGE click; startEnlarge passes it to the sound control's OSD
     * refresh.
     */
    private PlayItem playWindow;
    /**
     * Stays -1 until enlargement first starts, so exitEnlarge leaves the layout alone if no start
     * has happened.
     */
    private int previousLayoutMode = -1;


    /**
     * The ENLARGE item is enabled as soon as the listener is registered.
     */
    public EnlargeController(PlaybackFragment fragment, Toolbar toolbar) {
        this.fragment = fragment;
        this.toolbar = toolbar;
        registerToolbarListener();
        toolbar.setItemEnabled(Toolbar.ToolbarItemType.ENLARGE, true);
    }

    /**
     * Keeps the flag, the ENLARGE selection and the toolbar title in step; leaving passes null
     * instead of ENLARGE to updateTitleForAction.
     */
    private void applyEnlarged(boolean enlarged) {
        this.enlarged = enlarged;
        toolbar.setItemSelected(Toolbar.ToolbarItemType.ENLARGE, enlarged);
        if (enlarged) {
            fragment.getToolbarController().updateTitleForAction(Toolbar.ToolbarItemType.ENLARGE);
        } else {
            fragment.getToolbarController().updateTitleForAction(null);
        }
    }

    private void registerToolbarListener() {
        Toolbar.ToolbarListener listener = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem item) {
                if (item.getItemData().getType() == Toolbar.ToolbarItemType.ENLARGE) {
                    CustomSurfaceView view = null;
                    playWindow = fragment.getCurrentChannel();
                    // Channels in any other state leave view null, so the click is ignored.
                    if (playWindow != null && (playWindow.getState() == PlayItem.PlayState.PLAYING
                            || playWindow.getState() == PlayItem.PlayState.PAUSE)) {
                        view = playWindow.getContainer().getSurfaceView();
                    }
                    if (view != null) {
                        toggleEnlarge(view);
                    }
                }
            }
        };
        toolbar.addToolbarListener(listener);
    }

    private void toggleEnlarge(CustomSurfaceView view) {
        if (enlarged) {
            exitEnlarge(view);
        } else {
            // While a capture runs on this view, a toast is shown instead and the enlarged state
            // stays off.
            if (PreviewManager.getSecondaryInstance().isCapturing(view)) {
                ToastUtil.showToast(fragment.getActivity(), R.string.kNotSupportCaptureAndEnlargeAndFisheye, 0);
            } else {
                startEnlarge(view);
            }
        }
    }

    private void startEnlarge(final CustomSurfaceView view) {
        // The speed menu is closed first, deselecting PLAY_SPEED and refreshing the clicked
        // channel's OSD.
        if (fragment.isSpeedMenuShown()) {
            toolbar.setItemSelected(Toolbar.ToolbarItemType.PLAY_SPEED, false);
            fragment.setSpeedMenuShown(false);
            fragment.getWindowToolbar().getSoundControl().updateOsd(playWindow);
        }

        // The quality menu is closed the same way, without an OSD refresh.
        if (fragment.isQualityMenuShown()) {
            toolbar.setItemSelected(Toolbar.ToolbarItemType.QUALITY, false);
            fragment.setQualityMenuShown(false);
        }

        if (view != null) {
            // Clears the click point and hides the temperature popup before setting zoom mode 0;
            // exitEnlarge reverses these with mode 1 and the popup shown.
            view.resetClickPoint();
            view.showTemperaturePopup(false);
            PreviewManager.getSecondaryInstance().setZoomMode(view, 0);
            view.invalidate();
        }

        // a layout mode of 2 is switched to 1 while enlarged and restored on exit
        previousLayoutMode = fragment.getChannelController().getWindowsPerRow();
        if (fragment.getChannelController().getWindowsPerRow() == 2) {
            fragment.getChannelController().getWindowGroup().setLayoutMode(1);
        }
        // Each zoom change sends its temperature and animation regions to setZoomArea with true;
        // exit removes this listener and resets the area with false and null regions.
        view.setOnZoomListener(new CustomSurfaceView.OnZoomListener() {
            @Override
            public void onZoomChanged(Region temperatureRegion, Region animationRegion) {
                if (view != null) {
                    PreviewManager.getSecondaryInstance().setZoomArea(view, true, temperatureRegion, animationRegion);
                }
            }
        });
        applyEnlarged(true);
        // Touch on the window group stays off until exitEnlarge turns it back on.
        fragment.getChannelController().getWindowGroup().setIsTouchEnable(false);
    }

    /**
     * Only while enlarged, resets the current channel's zoom area with false and null regions;
     * otherwise it does nothing.
     */
    public void refreshEnlarge() {
        if (enlarged) {
            PreviewManager.getSecondaryInstance().setZoomArea(fragment.getCurrentChannel().getContainer().getSurfaceView(),
                    false, null, null);
        }
    }

    /**
     * Undoes startEnlarge roughly in reverse: layout, zoom listener and area, flag and title,
     * touch, then zoom mode 1, click point and popup.
     */
    public void exitEnlarge(CustomSurfaceView view) {
        if (previousLayoutMode == 2) {
            fragment.getChannelController().getWindowGroup().setLayoutMode(2);
        }
        view.setOnZoomListener(null);
        PreviewManager.getSecondaryInstance().setZoomArea(view, false, null, null);
        applyEnlarged(false);
        fragment.getChannelController().getWindowGroup().setIsTouchEnable(true);
        PreviewManager.getSecondaryInstance().setZoomMode(view, 1);
        view.resetClickPoint();
        view.showTemperaturePopup(true);
    }

}

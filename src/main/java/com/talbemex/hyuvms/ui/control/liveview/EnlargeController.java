/*
 * Toggles an enlarged, zoomable view of the playing window from the enlarge button on either
 * toolbar. Entering saves the window group's mode, drops to single-window mode, disables window
 * touch and routes the surface's zoom gestures to the preview manager; exiting undoes each step.
 * setPlayItem with a playing item and setStateListener must both be called before the button
 * works, because the toggle path calls the listener without a null check.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import android.util.Log;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.preview3.Region;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.ui.component.CustomSurfaceView;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.component.Toolbar;

public class EnlargeController {

    public interface StateListener {
        void onEnlarge();
        void onRestore();
    }

    private boolean enlarged = false;
    /**
     * Window mode saved when enlarging and restored on exit; setWindowMode lets a caller overwrite
     * it.
     */
    private int windowMode;

    private StateListener stateListener;

    private CustomSurfaceView surfaceView;
    private Toolbar primaryToolbar, secondaryToolbar;

    private LiveViewLayout host;

    public EnlargeController(LiveViewLayout view) {
        host = view;

        primaryToolbar = view.getToolbar();
        secondaryToolbar = view.getLandscapeToolbar();

        initToolbars();
    }

    /**
     * Keeps the flag and both toolbars' selection in step, so either orientation shows the same
     * state.
     */
    private void setEnlargeButtons(boolean selected) {
        setEnlarged(selected);

        primaryToolbar.setItemSelected(Toolbar.ToolbarItemType.ENLARGE, selected);
        secondaryToolbar.setItemSelected(Toolbar.ToolbarItemType.ENLARGE, selected);
    }

    private void initToolbars() {
        Toolbar.ToolbarListener listener = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem item) {
                // 横屏和竖屏占用一套状态控制
                if (item.getItemData().getType() == Toolbar.ToolbarItemType.ENLARGE
                        && playItem != null && surfaceView != null) {
                    if (PlayItem.PlayState.PLAYING == playItem.getState()) {
                        toggleEnlarge();
                    }
                }
            }
        };

        primaryToolbar.addToolbarListener(listener);
        secondaryToolbar.addToolbarListener(listener);
    }

    private void toggleEnlarge() {
        if (isEnlarged()) {
            exitEnlarge();
        } else {

            if (playItem != null) {
                // Enlarging is refused with a toast while the surface is capturing.
                if (PreviewManager.getInstance().isCapturing(playItem.getContainer().getSurfaceView())) {
                    ToastUtil.showToast(host.getContext(), R.string.kNotSupportCaptureAndEnlargeAndFisheye, 0);
                    return;
                }
            }

            // Saved before enterEnlarge switches to single-window mode; otherwise the mode to
            // return to would be lost.
            windowMode = host.getWindowGroup().getWindowMode();
            stateListener.onEnlarge();
            enterEnlarge();
        }
    }

    private void enterEnlarge() {
        surfaceView.setOnZoomListener(new CustomSurfaceView.OnZoomListener() {
            @Override
            public void onZoomChanged(Region windowRegion, Region previewRegion) {
                if (surfaceView != null) {
                    PreviewManager.getInstance().setZoomArea(surfaceView, true, windowRegion, previewRegion);
                }
            }
        });

        // Any mode above 1 is replaced by 1, while modes 0 and 1 stay as they are.
        if(host.getWindowGroup().getWindowMode() > 1) {
            host.getWindowGroup().setWindowMode(1);
        }
        setEnlargeButtons(true);
        host.getWindowGroup().setIsTouchEnable(false);

        if (surfaceView != null) {
            surfaceView.resetClickPoint();
            surfaceView.showTemperaturePopup(false);
            // Sets zoom mode 0 while enlarged; exitEnlarge sets it back to 1.
            PreviewManager.getInstance().setZoomMode(surfaceView, 0);
            surfaceView.invalidate();
        }
    }

    public void setWindowMode(int mode) {
        windowMode = mode;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    private PlayItem playItem;
    /**
     * The buttons are shown on every call, but the item and its surface are stored only if it is
     * playing. Otherwise the previous item and surface stay in place.
     */
    public void setPlayItem(PlayItem playItem) {
        primaryToolbar.setItemVisible(Toolbar.ToolbarItemType.ENLARGE, true);
        secondaryToolbar.setItemVisible(Toolbar.ToolbarItemType.ENLARGE, true);
        if (playItem != null) {
            if (PlayItem.PlayState.PLAYING == playItem.getState()) {

                this.playItem = playItem;
                surfaceView = playItem.getContainer().getSurfaceView();
            }
        }
    }

    public void setEnlarged(boolean enlarged) {
        this.enlarged = enlarged;
    }

    public boolean isEnlarged() {
        return enlarged;
    }

    public int getWindowMode2() {
        return windowMode;
    }

    public void exitEnlarge() {
        // The saved mode is restored only if the group is still in mode 1, so a mode changed
        // elsewhere in the meantime is kept.
        if(host.getWindowGroup().getWindowMode() == 1) {
            host.getWindowGroup().setWindowMode(windowMode);
        }

        Log.i("test", "test setCurrentWindow  2: " + (surfaceView == null));
        // The zoom area is cleared only when the surface reports a transform, so an enlarge
        // without any zoom sends nothing.
        if (surfaceView != null && surfaceView.isTransformed()) {
            PreviewManager.getInstance().setZoomArea(surfaceView, false, null, null);
        }

        setEnlargeButtons(false);
        stateListener.onRestore();
        host.getWindowGroup().setIsTouchEnable(true);
        if (surfaceView != null) {
            surfaceView.setOnZoomListener(null);
            surfaceView.resetClickPoint();
            surfaceView.showTemperaturePopup(true);
            PreviewManager.getInstance().setZoomMode(surfaceView, 1);
        }
    }
}

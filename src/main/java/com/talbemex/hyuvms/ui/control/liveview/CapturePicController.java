/*
 * Connects the capture-picture button on the portrait and landscape toolbars to the inherited
 * capture logic. A click acts only when a play item is set and playing. It then checks storage
 * permission and captures once access is granted.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.permission.StoragePermission;
import com.talbemex.hyuvms.ui.control.play.CaptureControl;

public class CapturePicController extends CaptureControl {

    private LiveViewLayout host;
    private Toolbar primaryToolbar, secondaryToolbar;

    /**
     * Fills the inherited context and window group before initToolbar, which runs the base class
     * callback setup and then registers the listeners.
     */
    public CapturePicController(LiveViewLayout view) {
       host = view;
       context = host.getContext();
       primaryToolbar = host.getToolbar();
       secondaryToolbar = view.getLandscapeToolbar();
       windowGroup = view.getWindowGroup();

       initToolbar();
    }

    private void initToolbar() {
        super.initCallback();

        Toolbar.ToolbarListener listener = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem item) {
                // 横屏和竖屏占用一套状态控制
                if (item.getItemData().getType() == Toolbar.ToolbarItemType.CAPTURE_PIC
                        && livePreview != null) {
                    if (PlayItem.PlayState.PLAYING == livePreview.getState()) {
                        // Request code 2 goes with the permission request. capture(true) runs only
                        // from onGranted, so a denial captures nothing.
                        StoragePermission.checkAndRequestStorage(host.getHostFragment().getActivity(), new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                capture(true);
                            }
                        }, 2);
                    }
                }
            }
        };

        primaryToolbar.addToolbarListener(listener);
        secondaryToolbar.addToolbarListener(listener);
    }

    /**
     * Makes the button visible on both toolbars. A null item is stored as well, and the click
     * handler then ignores clicks.
     */
    public void setPlayItem(PlayItem item) {

        primaryToolbar.setItemVisible(Toolbar.ToolbarItemType.CAPTURE_PIC, true);
        secondaryToolbar.setItemVisible(Toolbar.ToolbarItemType.CAPTURE_PIC, true);

        livePreview = item;
    }
}

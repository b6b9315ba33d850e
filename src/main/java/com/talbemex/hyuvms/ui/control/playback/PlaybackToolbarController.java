package com.talbemex.hyuvms.ui.control.playback;

import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.permission.StoragePermission;
import com.talbemex.hyuvms.ui.control.play.CaptureControl;

/**
 * Binds the playback toolbar's CAPTURE_PIC item to a storage-permission check followed by capture.
 */
public class PlaybackToolbarController extends CaptureControl {

    private PlaybackFragment fragment;
    private Toolbar toolbar;

    public PlaybackToolbarController(final PlaybackFragment fragment, Toolbar toolbar)
    {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.toolbar = toolbar;
        // The window reference is taken once, at construction.
        this.windowGroup = this.fragment.getChannelController().getWindowGroup();
        playShutterSound();
        this.toolbar.setItemEnabled(Toolbar.ToolbarItemType.CAPTURE_PIC, true);
    }

    /**
     * Initialises the base callback and installs the toolbar listener, replacing any listener
     * already set.
     */
    private void playShutterSound() {
        super.initCallback();
        final Toolbar.ToolbarListener listener = new Toolbar.ToolbarListener()
        {

            @Override
            public void onItemClick(Toolbar.ToolbarItem item)
            {
                if (item.getItemData().getType() == Toolbar.ToolbarItemType.CAPTURE_PIC)
                {
                        PlaybackToolbarController.this.livePreview = PlaybackToolbarController.this.fragment.getCurrentChannel();
                        if (livePreview != null
                                && (PlayItem.PlayState.PLAYING == livePreview.getState()  // 播放中
                                || PlayItem.PlayState.PAUSE == livePreview.getState())) { // 暂停:(回放中点击'截屏'按钮,动态权限检测)
                            // Request code 3 is matched in PlaybackFragment.onPermissionsResult,
                            // which captures after the permission is granted.
                            StoragePermission.checkAndRequestStorage(fragment.getActivity(),
                                    new PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            PlaybackToolbarController.this.capture(false);
                                        }
                                    },
                                    3);
                        }
                }
            }
        };
        toolbar.addToolbarListener(listener);
    }
}

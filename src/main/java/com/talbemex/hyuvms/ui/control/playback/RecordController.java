/*
 * Starts and stops local recording of the selected playback channel and keeps its recording flag,
 * record frame and the toolbar's RECORD mark in step. A RECORD click on a playing or paused
 * channel first goes through a storage permission check, and toggleRecord runs only in the granted
 * callback. toggleRecord requires mounted external storage, then stops or starts recording through
 * the secondary PreviewManager. A stop listener on the same PreviewManager also stops recording
 * when a recording player stops while the playback menu is current.
 */
package com.talbemex.hyuvms.ui.control.playback;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.business.playback.player.BasePlayer;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.permission.StoragePermission;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;
import com.talbemex.hyuvms.ui.control.main.BaseFragment;
import com.talbemex.hyuvms.ui.control.main.MenuType;

/**
 * 录像的控制器
 */
public class RecordController {

    private PlaybackFragment fragment;
    private Toolbar toolbar;
    /**
     * Set by the RECORD click before permission is requested; toggleRecord reads it later from the
     * permission callback.
     */
    private PlayItem playWindow;

    public RecordController(PlaybackFragment fragment, Toolbar toolbar) {
        this.fragment = fragment;
        this.toolbar = toolbar;
        registerListeners();
    }

    private void registerListeners() {
        Toolbar.ToolbarListener listener = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem item) {
                if (item.getItemData().getType() == Toolbar.ToolbarItemType.RECORD) {
                    playWindow = fragment.getCurrentChannel();
                    if (playWindow != null && (playWindow.getState() == PlayItem.PlayState.PLAYING
                            || PlayItem.PlayState.PAUSE == playWindow.getState())) {
                        // Recording is toggled only from onGranted, so the click takes effect only
                        // once storage access is allowed.
                        StoragePermission.checkAndRequestStorage(fragment.getActivity(), new PermissionCallback() {
                            @Override
                            public void onGranted() {
                                toggleRecord();
                            }
                        }, 5);
                    }
                }
            }
        };
        toolbar.addToolbarListener(listener);
        BasePlayer.StopListener stopListener = new BasePlayer.StopListener() {
            @Override
            public void onStop(BasePlayer player) {
                // Acts only while the playback menu is current and the stopped player's camera was
                // recording; the && short-circuits, so stopRecord is called only then, and its
                // failure skips the cleanup.
                if (BaseFragment.currentMenu == MenuType.MENU_PLAYBACK &&
                        player.getCameraInfo().isRecording() &&
                        PreviewManager.getSecondaryInstance().stopRecord(player.getSurfaceView())) {
                    // Maps the player back to its window; when none is found, no item state is
                    // touched.
                    PlayItem item = fragment.getChannelController().findPlayWindow(player);
                    if (item != null) {
                        item.getChannelInfo().setRecording(false);
                        item.getContainer().setRecordFrameVisible(false);
                        // The item's recording flag and frame are always cleared. The shared
                        // RECORD check mark is cleared only when this item is the currently
                        // selected channel.
                        if (item == fragment.getCurrentChannel()) {
                            toolbar.setItemSelected(Toolbar.ToolbarItemType.RECORD, false);
                        }
                    }
                }
            }
        };
        PreviewManager.getSecondaryInstance().setStopListener(stopListener);
    }

    public void toggleRecord() {
        if (!ViewUtils.isSdCardMounted()) {
            ToastUtil.showToast(fragment.getActivity(), R.string.kExternalStoragyDisable, 0);
        } else {
            // Stopping updates the state whether or not stopRecord succeeds, while starting
            // updates it only on success and otherwise toasts the translated last error.
            if (playWindow.getChannelInfo().isRecording()) {
                PreviewManager.getSecondaryInstance().stopRecord(playWindow.getContainer().getSurfaceView());
                setRecording(playWindow, false);
            } else {
                if (PreviewManager.getSecondaryInstance().startRecord(playWindow.getContainer().getSurfaceView())) {
                    setRecording(playWindow, true);
                } else {
                    ToastUtil.showToast(fragment.getActivity(),
                            ErrorTranslator.getInstance().getErrorMessage(hik.pm.gaia.error.base.ErrorDispatcher.getLastError()), 0);
                }
            }
        }
    }


    /**
     * The channel-info flag is skipped when channel info is null, but the RECORD mark and the
     * record frame are always set.
     */
    public void setRecording(PlayItem playItem, boolean recording) {
        if (playItem.getChannelInfo() != null) {
            playItem.getChannelInfo().setRecording(recording);
        }
        toolbar.setItemSelected(Toolbar.ToolbarItemType.RECORD, recording);
        playItem.getContainer().setRecordFrameVisible(recording);
    }

}

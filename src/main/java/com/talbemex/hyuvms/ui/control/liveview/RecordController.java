/*
 * Drives the record button on both the portrait and landscape toolbars for the currently selected
 * PlayItem. A RECORD click on a playing item first goes through the storage permission check, and
 * only on grant calls toggleRecord, which starts or stops recording through PreviewManager on the
 * item's surface view. The recording flag lives on the item's channel, and setRecording keeps it,
 * both toolbar buttons and the RecordListener in step. setListener must be called before the first
 * successful toggle, since setRecording calls the listener without a null check.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.common.error.ErrorTranslator;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.control.dialog.ViewUtils;
import com.talbemex.hyuvms.ui.control.permission.PermissionCallback;
import com.talbemex.hyuvms.ui.control.permission.StoragePermission;

public class RecordController {
    private LiveViewLayout host;
    private PlayItem playItem;
    private Toolbar toolbar;
    private Toolbar secondaryToolbar;
    private RecordListener listener;

    public RecordController(LiveViewLayout parent) {
        this.host = parent;
        toolbar = parent.getToolbar();
        secondaryToolbar = parent.getLandscapeToolbar();
        bindToolbars();
    }

    /**
     * The listener is told last, after the channel flag and both buttons already show the new
     * state.
     */
    private void setRecording(boolean state) {
        playItem.getChannelInfo().setRecording(state);
        toolbar.setItemSelected(Toolbar.ToolbarItemType.RECORD, state);
        secondaryToolbar.setItemSelected(Toolbar.ToolbarItemType.RECORD, state);
        listener.onPlayItemChanged(playItem);
    }

    private void bindToolbars() {
        Toolbar.ToolbarListener callback = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem hybridView) {
                if (hybridView.getItemData().getType() == Toolbar.ToolbarItemType.RECORD) {
                    if (playItem != null) {
                        // Clicks on a paused, idle or failed item are ignored, so no permission
                        // prompt appears for them.
                        if (playItem.getState() == PlayItem.PlayState.PLAYING) {
                            StoragePermission.checkAndRequestStorage(host.getHostFragment().getActivity(), new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    toggleRecord();
                                }
                            }, 4);
                        }
                    }
                }
            }
        };
        toolbar.addToolbarListener(callback);
        secondaryToolbar.addToolbarListener(callback);
    }

    /**
     * Checks run in order: without a mounted SD card a toast is shown and nothing changes; a
     * recording channel is stopped; otherwise a start is tried, and a false return leaves the flag
     * unchanged and toasts the translated last error. Assumes playItem is non-null.
     */
    public void toggleRecord() {
        if (!ViewUtils.isSdCardMounted()) {
            ToastUtil.showToast(host.getContext(), R.string.kExternalStoragyDisable, 0);
        } else if (playItem.getChannelInfo().isRecording()) {
            hik.pm.tool.log.Log2.d("", "jdoe stopRecord");

            PreviewManager.getInstance().stopRecord(playItem.getContainer().getSurfaceView());
            setRecording(false);
        } else if (PreviewManager.getInstance().startRecord(playItem.getContainer().getSurfaceView())) {
            setRecording(true);
        } else {
            ToastUtil.showToast(host.getContext(), ErrorTranslator.getInstance().getErrorMessage(hik.pm.gaia.error.base.ErrorDispatcher.getLastError()), 0);
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Null or non-playing items show both buttons deselected, whatever the channel's stored
     * recording flag says.
     */
    public void setPlayItem(PlayItem playItem) {
        this.playItem = playItem;
        if (playItem != null && playItem.getState() == PlayItem.PlayState.PLAYING) {
            toolbar.setItemSelected(Toolbar.ToolbarItemType.RECORD, playItem.getChannelInfo().isRecording());
            secondaryToolbar.setItemSelected(Toolbar.ToolbarItemType.RECORD, playItem.getChannelInfo().isRecording());
        } else {
            toolbar.setItemSelected(Toolbar.ToolbarItemType.RECORD, false);
            secondaryToolbar.setItemSelected(Toolbar.ToolbarItemType.RECORD, false);
        }
    }

    public interface RecordListener {
        void onPlayItemChanged(PlayItem chan);
    }
}

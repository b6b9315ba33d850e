/*
 * Drives the sound button on the portrait and landscape toolbars for the selected PlayItem. The
 * channel's enabled flag stands for sound being on: toggleSound flips it through the
 * SoundListener, and setPlayItem restores the buttons and audio when the selection changes. In
 * toggleSound the listener is asked first, and PreviewManager opens audio on the item's surface
 * view only if the listener returns true. Voice talk blocks any toggle, and a local channel
 * numbered 3 gets its sound buttons disabled. setListener must come before setPlayItem or a click,
 * since the listener is called without a null check.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.business.voicetalk.VoiceTalkManager;
import com.talbemex.hyuvms.entity.channel.BaseChannel;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.ui.component.ToastUtil;
import com.talbemex.hyuvms.ui.component.Toolbar;

public class SoundController {
    private LiveViewLayout host;
    private PlayItem playItem;
    private Toolbar toolbar;
    private Toolbar secondaryToolbar;
    private SoundListener listener;

    public SoundController(LiveViewLayout parent) {
        this.host = parent;
        toolbar = parent.getToolbar();
        secondaryToolbar = parent.getLandscapeToolbar();
        bindToolbars();
    }

    /**
     * Also re-enables both buttons, undoing hideSoundButtons from an earlier selection.
     */
    private void setSound(boolean state) {
        toolbar.setItemEnabled(Toolbar.ToolbarItemType.SOUND, true);
        toolbar.setItemSelected(Toolbar.ToolbarItemType.SOUND, state);
        secondaryToolbar.setItemEnabled(Toolbar.ToolbarItemType.SOUND, true);
        secondaryToolbar.setItemSelected(Toolbar.ToolbarItemType.SOUND, state);
    }

    private void bindToolbars() {
        Toolbar.ToolbarListener callback = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem hybridView) {
                if (hybridView.getItemData().getType() == Toolbar.ToolbarItemType.SOUND) {
                    if (playItem != null) {
                        if (playItem.getState() == PlayItem.PlayState.PLAYING) {
                            toggleSound();
                        }
                    }
                }
            }
        };
        toolbar.addToolbarListener(callback);
        secondaryToolbar.addToolbarListener(callback);
    }

    private boolean enableSound(PlayItem item) {
        boolean result;
        // The && chain short-circuits, so openSound is only tried for a playing item whose channel
        // number is not 3; the channel's enabled flag is then set to whatever the whole check
        // returns.
        if (item.getState() == PlayItem.PlayState.PLAYING && item.getChannelInfo().getChannelNo() != 3 && PreviewManager.getInstance().openSound(item.getContainer().getSurfaceView())) {
            item.getChannelInfo().setEnabled(true);
            result = true;
        } else {
            item.getChannelInfo().setEnabled(false);
            result = false;
        }
        return result;
    }

    private void muteUi() {
        toolbar.setItemEnabled(Toolbar.ToolbarItemType.SOUND, true);
        toolbar.setItemSelected(Toolbar.ToolbarItemType.SOUND, false);
        secondaryToolbar.setItemEnabled(Toolbar.ToolbarItemType.SOUND, true);
        secondaryToolbar.setItemSelected(Toolbar.ToolbarItemType.SOUND, false);
    }

    /**
     * Disables rather than deselects the buttons, so they stay off until setSound or muteUi
     * enables them again.
     */
    private void hideSoundButtons() {
        toolbar.setItemEnabled(Toolbar.ToolbarItemType.SOUND, false);
        secondaryToolbar.setItemEnabled(Toolbar.ToolbarItemType.SOUND, false);
    }

    protected void toggleSound() {
        if (VoiceTalkManager.getInstance().isTalking()) {
            ToastUtil.showToast(host.getContext(), R.string.kCloseVoiceTalkFirst, 0);
        } else if (playItem.getChannelInfo().isEnabled()) {
            // The UI is muted only when the listener reports the close succeeded; otherwise the
            // buttons keep their state.
            boolean con = listener.closeSound(playItem);
            if (con) {
                muteUi();
            }
        } else {
            boolean enabled = listener.openSound(playItem);
            if (enabled) {
                setSound(enableSound(playItem));
            }
        }
    }

    public void setListener(SoundListener listener) {
        this.listener = listener;
    }

    /**
     * A null item is ignored and the previous item stays current.
     */
    public void setPlayItem(PlayItem playItem) {
        if (playItem != null) {
            this.playItem = playItem;
            if (playItem.getState() == PlayItem.PlayState.PLAYING) {
                BaseChannel base = playItem.getChannelInfo();
                if (base != null) {
                    // Only LocalChannel instances are disabled this way; another channel type
                    // numbered 3 takes the branches below and may reach enableSound, which sets
                    // its flag false.
                    if (base instanceof LocalChannel && base.getChannelNo() == 3) {
                        listener.onSoundClosed();
                        hideSoundButtons();
                    } else if (playItem.getChannelInfo().isEnabled()) {
                        // During voice talk the stored enabled flag is kept but the button is
                        // shown muted.
                        if (!VoiceTalkManager.getInstance().isTalking()) {
                            listener.openSound(playItem);
                            setSound(enableSound(playItem));
                        } else {
                            muteUi();
                        }
                    } else {
                        listener.onSoundClosed();
                        muteUi();
                    }
                }
            } else {
                listener.onSoundClosed();
                muteUi();
            }
        }
    }

    public interface SoundListener {
        boolean closeSound(PlayItem item);

        boolean openSound(PlayItem item);

        void onSoundClosed();
    }
}

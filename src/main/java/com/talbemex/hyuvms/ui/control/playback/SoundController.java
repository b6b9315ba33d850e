/*
 * Turns audio on or off for the selected playback channel and keeps the SOUND toolbar mark in line
 * with each channel's enabled flag. A SOUND click on a playing or paused channel calls
 * toggleSound, which uses that flag to choose between opening and closing sound through the
 * secondary PreviewManager. The mark changes only when that call succeeds. Sound is never opened,
 * closed or applied here for a channel whose number is 3. onSoundStateChanged either closes sound
 * on all playing or paused windows, or opens and applies sound for one item and sets the mark from
 * the result.
 */
package com.talbemex.hyuvms.ui.control.playback;

import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.control.liveview.PlayItem;

/**
 * 声音的控制器
 */
public class SoundController{

    private PlaybackFragment fragment;
    private Toolbar toolbar;
    private PlayItem playWindow;

    public SoundController(PlaybackFragment fragment, Toolbar toolbar) {
        this.fragment = fragment;
        this.toolbar = toolbar;
        registerToolbarListener();
    }

    private void registerToolbarListener() {
        Toolbar.ToolbarListener listener = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem item) {
                if (item.getItemData().getType() == Toolbar.ToolbarItemType.SOUND) {
                    playWindow = fragment.getCurrentChannel();
                    if (playWindow != null && (playWindow.getState() == PlayItem.PlayState.PLAYING
                            || playWindow.getState() == PlayItem.PlayState.PAUSE)) {
                        toggleSound();
                    }
                }
            }
        };
        toolbar.addToolbarListener(listener);
    }


    /**
     * The enabled flag in channel info, not the toolbar mark, decides the direction; on failure
     * neither the flag nor the mark changes.
     */
    private void toggleSound() {
        if (playWindow.getChannelInfo().isEnabled()) {
            if (disableSound(playWindow)) {
                toolbar.setItemSelected(Toolbar.ToolbarItemType.SOUND, false);
            }
        } else {
            if (enableSound(playWindow)) {
                toolbar.setItemSelected(Toolbar.ToolbarItemType.SOUND, true);
            }
        }
    }

    /**
     * Returns false without touching the flag when the item is not playing or paused, has channel
     * number 3, or openSound fails; the || short-circuits, so openSound is skipped for channel 3.
     */
    private boolean enableSound(PlayItem item) {
        boolean result = true;
        if (item.getState() == PlayItem.PlayState.PLAYING
                || item.getState() == PlayItem.PlayState.PAUSE) {
            if (item.getChannelInfo().getChannelNo() == 3
                    || !PreviewManager.getSecondaryInstance().openSound(item.getContainer().getSurfaceView())) {
                result = false;
            } else {
                item.getChannelInfo().setEnabled(true);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Closes sound on each playing or paused window except channel number 3, ignoring closeSound's
     * result and leaving every enabled flag as it was.
     */
    private void muteAllSound() {
        for (PlayItem item : fragment.getChannelController().getWindows()) {
            if (item.getState() == PlayItem.PlayState.PLAYING
                    || item.getState() == PlayItem.PlayState.PAUSE) {
                if (item.getChannelInfo().getChannelNo() == 3) {
                    continue;
                } else {
                    PreviewManager.getSecondaryInstance().closeSound(item.getContainer().getSurfaceView());
                }
            }
        }
    }

    /**
     * Only a successful closeSound clears the flag and returns true; the && chain skips closeSound
     * for inactive items and channel 3.
     */
    private boolean disableSound(PlayItem item) {
        boolean result = false;
        if ((item.getState() == PlayItem.PlayState.PLAYING
                || item.getState() == PlayItem.PlayState.PAUSE)
                && item.getChannelInfo().getChannelNo() != 3
                && PreviewManager.getSecondaryInstance().closeSound(item.getContainer().getSurfaceView())) {
            item.getChannelInfo().setEnabled(false);
            result = true;
        }
        return result;
    }

    /**
     * Unlike enableSound, this always writes the enabled flag: true when applySound succeeds,
     * false on any failure or skipped case.
     */
    private boolean applySoundState(PlayItem item) {
        boolean result = true;
        if ((item.getState() == PlayItem.PlayState.PLAYING
                || item.getState() == PlayItem.PlayState.PAUSE)
                && item.getChannelInfo().getChannelNo() != 3) {
            if (!PreviewManager.getSecondaryInstance().applySound(item.getContainer().getSurfaceView())) {
                item.getChannelInfo().setEnabled(false);
                result = false;
            } else {
                item.getChannelInfo().setEnabled(true);
            }
        }
        // if not PLAYING or PAUSE, or mode is 3, set sound disable.
        else {
            item.getChannelInfo().setEnabled(false);
            result = false;
        }
        return result;
    }

    /**
     * Example: an enabled, playing item with channel number 3 gets false from enableSound and from
     * applySoundState, so its flag is cleared and SOUND is deselected.
     */
    public void onSoundStateChanged(PlayItem item) {
        if ((item.getState() != PlayItem.PlayState.PLAYING
                && item.getState() != PlayItem.PlayState.PAUSE)
                || !item.getChannelInfo().isEnabled()) {
            muteAllSound();
            toolbar.setItemSelected(Toolbar.ToolbarItemType.SOUND, false);
        } else {
            enableSound(item);
            boolean recovered = applySoundState(item);
            toolbar.setItemSelected(Toolbar.ToolbarItemType.SOUND, recovered);
        }
    }

}

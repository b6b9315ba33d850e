/*
 * Handles the STOP_ALL item on both toolbars, sending either a stop-all or a play-all request to
 * the StopAllListener. It keeps no state of its own; whether anything counts as playing and the
 * playing-all flag both live on the host.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import com.talbemex.hyuvms.ui.component.Toolbar;

public class StopAllController {
    private LiveViewLayout host;
    private Toolbar toolbar;
    private Toolbar secondaryToolbar;
    private StopAllListener listener;

    public StopAllController(LiveViewLayout parent) {
        this.host = parent;
        toolbar = parent.getToolbar();
        secondaryToolbar = parent.getLandscapeToolbar();
        bindToolbars();
    }

    private void bindToolbars() {
        Toolbar.ToolbarListener callback = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem t) {
                if (t.getItemData().getType() == Toolbar.ToolbarItemType.STOP_ALL) {
                    onStopAll();
                }
            }
        };
        toolbar.addToolbarListener(callback);
        secondaryToolbar.addToolbarListener(callback);
    }

    /**
     * One button acts as a toggle: stop when the host reports playing, otherwise play all. The
     * listener must be set first, as it is called without a null check.
     */
    private void onStopAll() {
        if (isAnyPlaying()) {
            listener.onStopAll();
        } else {
            listener.onPlayAll();
        }
    }

    /**
     * Answers from the host's split-mode flag.
     */
    public boolean isAnyPlaying() {
        return host.isSplitMode();
    }

    public void setPlayingAll(boolean state) {
        host.applyFragmentFlag(state);
    }

    public void setListener(StopAllListener listener) {
        this.listener = listener;
    }

    public interface StopAllListener {
        void onStopAll();

        void onPlayAll();
    }
}

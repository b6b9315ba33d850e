/*
 * A scheduler step that hands a SurfaceView to PreviewManager for display: the primary instance
 * when show is true, the secondary instance otherwise. execute always returns false.
 */
package com.talbemex.hyuvms.business.preview;

import android.view.SurfaceView;

import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.scheduler.CommandExecutor;

public class SurfaceDisplayTask extends CommandExecutor {
    private boolean show = false;
    private SurfaceView surfaceView;

    public SurfaceDisplayTask(SurfaceView surfaceView, boolean show) {
        this.surfaceView = surfaceView;
        this.show = show;
    }

    @Override
    public boolean execute() {
        if (show) {
            PreviewManager.getInstance().display(surfaceView);
        } else {
            PreviewManager.getSecondaryInstance().display(surfaceView);
        }
        return false;
    }

}

/*
 * Starts a live preview as a command run by the scheduler. execute asks PreviewManager to start
 * the stream on the given surface, then passes the channel, the stream flag, the outcome and the
 * last dispatched error to the optional callback. It returns the same outcome to the scheduler.
 */
package com.talbemex.hyuvms.business.preview2;

import android.view.SurfaceView;

import com.talbemex.hyuvms.business.playback.queue.PreviewManager;
import com.talbemex.hyuvms.scheduler.CommandExecutor;

import hik.pm.gaia.error.base.ErrorDispatcher;
import hik.pm.gaia.error.base.ErrorPair;

/**
 * 开启预览的任务
 */
public class StartPreviewTask extends CommandExecutor {
    private SurfaceView surfaceView = null;
    private boolean subStream = false;
    private int channel = -1;
    private int streamType = 0;
    private PreviewCallback listener = null;

    public StartPreviewTask(SurfaceView surfaceView, boolean subStream, int channel, int streamType, PreviewCallback listener) {
        this.surfaceView = surfaceView;
        this.subStream = subStream;
        this.channel = channel;
        this.streamType = streamType;
        this.listener = listener;
    }

    @Override
    public boolean execute() {
        boolean result = PreviewManager.getInstance().startPreview(surfaceView, subStream, channel, streamType);

        if (listener != null) {
            // The error pair is fetched on every run, success included, so the callback gets the
            // outcome and the error together in one call.
            listener.onPreviewFinished(channel, subStream, result, ErrorDispatcher.getLastError());
        }

        return result;
    }

    /**
     * Called on the thread that runs execute, once for each execute, after the start attempt.
     */
    public interface PreviewCallback {
        void onPreviewFinished(int channel, boolean subStream, boolean result, ErrorPair errorPair);
    }
}

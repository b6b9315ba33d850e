/*
 * Two callbacks, each passed the PlayItem whose playback started or stopped.
 */
package com.talbemex.hyuvms.ui.control.liveview;

public interface PlayStateListener {
    void onPlayStarted(PlayItem playItem);
    void onPlayStopped(PlayItem playItem);
}

/*
 * Playback session contract: setters for host, source, token and volume; opening a server with a
 * port and a ServerInfo; per-session channel start, stop and open checks; and queries for bitrate,
 * frame rate, channel count and playing, recording, audio and mute flags.
 */
package com.talbemex.hyuvms.business.service;

import com.talbemex.hyuvms.entity.device.DeviceSession;

public interface PlaybackControl {
    /**
     * Plain holder passed to openServer; both fields start null until a caller fills them.
     */
    class ServerInfo {
        public String serialNumber = null;
        public String host = null;
    }

    void setSource(String server);

    void setVolume(int volume);

    boolean openServer(int port, ServerInfo info);

    boolean startChannel(DeviceSession session);

    int getBitrate();

    int getFrameRate();

    void stopAll();

    void seekTo(int timestamp);

    void setToken(String session);

    boolean stopChannel(DeviceSession session);

    boolean isPlaying();

    void setHost(String server);

    boolean isChannelOpen(DeviceSession session);

    boolean isRecording();

    String getHost();

    String getToken();

    String getSerial();

    int getChannelCount();

    boolean isAudioOn();

    boolean isMuted();
}

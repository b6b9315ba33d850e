/*
 * Locally stored channel that converts to and from the database ChannelInfo record and holds the
 * live stream state. That state covers the current and pending PlaybackMode, a StreamConfig and a
 * per-channel StreamCapability and StreamSettings pair. loadFrom copies a record's fields in;
 * toConfigBean copies them back out together with a text form of the current stream.
 * parseCurrentStream builds a current stream from a comma-separated string. A simple counter
 * tracks how many stream configurations are in use.
 */
package com.talbemex.hyuvms.entity.channel;

import com.talbemex.hyuvms.util.Logger;
import com.talbemex.hyuvms.database.model.ChannelInfo;
import com.mobile.streamconfig.StreamConfig;
import hik.pm.player.session.model.PlaybackMode;

public class LocalChannel extends BaseChannel {
    private boolean audioEnabled = false;
    private boolean videoEnabled = true;
    private StreamConfig streamConfig = null;

    public void clearCurrentStream() {
        this.currentStream = null;
    }

    /**
     * Created once with the channel and returned by reference from getCapability and
     * getStreamSettings, so every caller works on the same instances.
     */
    private final StreamCapability capability = new StreamCapability();
    private final StreamSettings streamSettings = new StreamSettings();
    private PlaybackMode currentStream = null;
    private PlaybackMode pendingStream = null;
    /**
     * Changed only by incrementStreamCount and decrementStreamCount, which keep it at zero or
     * above.
     */
    private int streamCount = 0x00;

    public PlaybackMode getPendingStream() {
        return this.pendingStream;
    }

    public LocalChannel() {
        super();
    }

    public LocalChannel(long channelId, String title, int channelNo, int type, boolean videoEnabled) {
        super(channelId, title, channelNo, type);
        this.videoEnabled = videoEnabled;
    }


    /**
     * 从数据库存储结构加载参数
     *
     * @param info 存储在数据库的对象
     */
    public void loadFrom(final ChannelInfo info) {
        // Copies ID, number, address, title, stream index, audio and video flags and the maximum
        // stream count; type and the current stream are not set here.
        setChannelId(info.getChannelId());
        setChannelNo(info.getChannelNo());
        setAddress(info.getAddress());
        setTitle(info.getTitle());
        setStreamIndex(info.getStreamIndex());
        setVideoEnabled(info.isVideoEnabled());
        setAudioEnabled(info.isAudioEnabled());
        setMaxStreamCount(info.getMaxStreamCount());
    }

    public void setStreamConfig(final StreamConfig config) {
        this.streamConfig = config;
    }

    public void setPendingStream(final PlaybackMode mode) {
        this.pendingStream = mode;
    }

    public void setCurrentStream(final PlaybackMode currentStream) {
        this.currentStream = currentStream;
    }

    /**
     * 解析逗号分隔的三段码流参数，并设为当前码流
     *
     * @param streamInfo 例如 "1,-1,2"
     */
    public void parseCurrentStream(String streamInfo) {
        // Null or empty input leaves the current stream as it is.
        if (streamInfo != null && !streamInfo.isEmpty()) {
            // split drops trailing empty pieces: "1,-1,2" gives three parts and is used, but
            // "1,2," gives only two and is ignored.
            String[] strings = streamInfo.split(",");
            if (strings.length == 3) {
                // A non-numeric part makes Integer.parseInt throw NumberFormatException, which
                // stops the method before the current stream is replaced.
                int streamType = Integer.parseInt(strings[0]);
                int connectType = Integer.parseInt(strings[1]);
                int multiIndex = Integer.parseInt(strings[2]);
                Logger.debug("LocalChannel", streamType + "," + connectType + "," + multiIndex);
                PlaybackMode currentPlaybackMode = new PlaybackMode(streamType, connectType, multiIndex);
                this.setCurrentStream(currentPlaybackMode);
            }
        }
    }

    public void setVideoEnabled(final boolean enabled) {
        this.videoEnabled = enabled;
    }

    public void setAudioEnabled(final boolean enabled) {
        this.audioEnabled = enabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public StreamConfig getStreamConfig() {
        return this.streamConfig;
    }

    /**
     * 转为配置字段结构
     *
     * @return 配置字段结构
     */
    public ChannelInfo toConfigBean() {
        // Each call builds a new ChannelInfo, and the stream text comes from
        // getCurrentStreamString, so an empty string is stored when no current stream is set.
        ChannelInfo config = new ChannelInfo();
        config.setType(this.getType());
        config.setChannelNo(this.getChannelNo());
        config.setAddress(this.getAddress());
        config.setMaxStreamCount(this.getMaxStreamCount());
        config.setStreamIndex(this.getStreamIndex());
        config.setChannelId(this.getChannelId());
        config.setTitle(this.getTitle());
        config.setVideoEnabled(this.isVideoEnabled());
        config.setAudioEnabled(this.isAudioEnabled());
        config.setStreamInfo(this.getCurrentStreamString());
        return config;
    }

    public StreamCapability getCapability() {
        return this.capability;
    }

    public StreamSettings getStreamSettings() {
        return this.streamSettings;
    }

    public int incrementStreamCount() {
        // Pre-increment returns the new count: the first call after creation returns 1.
        return ++streamCount;
    }

    public int decrementStreamCount() {
        // A call at zero logs an error and returns 0 without changing the count; otherwise it
        // returns the count after subtracting one, for example 1 becomes 0.
        if (0x00 >= streamCount) {
            Logger.error("LocalChannel", "LocalChannel StreamConfigCount 计数不正确");
            return 0x00;
        } else {
            return --streamCount;
        }
    }

    public String getCurrentStreamString() {
        String currentStream;
        if (null == this.getCurrentStream()) {
            currentStream = "";
        } else {
            final PlaybackMode mode = this.getCurrentStream();
            final StringBuilder builder = new StringBuilder();
            // Joins the mode's resolution, frame rate and bitrate with commas, in that order.
            builder.append(mode.getResolution()).append(",").append(mode.getFrameRate()).append(",").append(mode.getBitrate());
            currentStream = builder.toString();
        }
        return currentStream;
    }

    public PlaybackMode getCurrentStream() {
        return this.currentStream;
    }
}

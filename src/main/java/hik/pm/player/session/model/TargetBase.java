package hik.pm.player.session.model;

/**
 * Channel number and stream type of the target a session plays. The stream type falls back to the
 * main stream (0) when a player finds the sub-stream unsupported.
 */
public class TargetBase {
    private int channelNo = -1;
    private int streamType = -1;

    public TargetBase(int channelNo, int streamType) {
        this.channelNo = channelNo;
        this.streamType = streamType;
    }

    public int getChannelNo() {
        return channelNo;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }
}

package hik.pm.player.session.model;

/**
 * Stream quality of a playback: resolution, frame rate and bitrate, as the device's codes.
 * LocalChannel stores it as "resolution,frameRate,bitrate".
 */
public class PlaybackMode {
    private int resolution = 0;
    private int frameRate = 0;
    private int bitrate = 0;

    public PlaybackMode() {
    }

    public PlaybackMode(int resolution, int frameRate, int bitrate) {
        this.resolution = resolution;
        this.frameRate = frameRate;
        this.bitrate = bitrate;
    }

    public int getResolution() {
        return resolution;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * The bitrate in K for a label: the sign bit is masked off, so 2048 gives 2.
     */
    public int getBitrateK() {
        return (0x7FFFFFFF & bitrate) / 1024;
    }
}

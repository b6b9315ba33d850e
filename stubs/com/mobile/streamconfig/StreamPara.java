// Stand-in for the stream configuration SDK's stream parameters StreamPara (stream 0x00 main, 0x01 sub, as in StreamConfig.getSupportedResolutions).
package com.mobile.streamconfig;

public class StreamPara {
    /** [stream][resolution, frame rate, bitrate] */
    private final int[][] values = new int[2][3];

    private int[] of(int stream) {
        return values[stream == 0x01 ? 1 : 0];
    }

    public int GetResolution(int s) {
        return of(s)[0];
    }

    public int GetFrameRate(int s) {
        return of(s)[1];
    }

    public int GetBitrate(int s) {
        return of(s)[2];
    }

    public void SetResolution(int s, int v) {
        of(s)[0] = v;
    }

    public void SetFrameRate(int s, int v) {
        of(s)[1] = v;
    }

    public void SetBitrate(int s, int v) {
        of(s)[2] = v;
    }
}

// Stand-in for the audio engine SDK's codec description AudioCodecParam; plain data.
package com.hikvision.audio;

public class AudioCodecParam {
    /** 1 G.711a, 2 G.711u, 3 G.722, 4 G.726, 5 MP2L2, 6 AAC */
    public int nCodecType;
    public int nBitWidth;
    public int nSampleRate;
    public int nChannel;
    public int nBitRate;
}

package com.talbemex.hyuvms.ui.control.liveview.quality;

import java.io.Serializable;

/**
 * 清晰度设置实体类
 */

public class QualitySettings implements Serializable {
    /**
     * 码流编号: 0: 主码流 1：子码流
     */
    private int stream = 0;
    /**
     * 分辨率编号
     */
    private int resolution = 0;
    /**
     * 帧率序号
     */
    private int frameRate = 0;
    /**
     * 比特率序号
     */
    private int bitrate = 0;
    /**
     * 比特率名称
     */
    private String name = "";

    /**
     * 获取码流
     *
     * @return
     */
    public int getStream() {
        return stream;
    }

    /**
     * 设置码流
     *
     * @param stream
     */
    public void setStream(int stream) {
        // Only 0 and 1 are set by QualityView. Callers treat any value other than 1 as the main
        // stream.
        this.stream = stream;
    }

    /**
     * 设置比特率名称
     *
     * @param name 比特率名称
     */
    public void setName(String name) {
        // Shown as the bitrate value when no bitrate in the current resolution matches the stored
        // index.
        this.name = name;
    }

    /**
     * 获取分辨率编号
     *
     * @return 分辨率序号
     */
    public int getResolution() {
        return this.resolution;
    }

    /**
     * 设置分辨率编号
     *
     * @param resolution 分辨率序号
     */
    public void setResolution(int resolution) {
        // Holds the getIndex value from the capability lists, not a position in those arrays. The
        // same applies to frame rate and bitrate.
        this.resolution = resolution;
    }

    /**
     * 获取帧率序号
     *
     * @return 帧率序号
     */
    public int getFrameRate() {
        return this.frameRate;
    }

    /**
     * 设置帧率序号
     *
     * @param frameRate
     */
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * 获取比特率序号
     *
     * @return 比特率序号
     */
    public int getBitrate() {
        return this.bitrate;
    }

    /**
     * 设置比特率
     *
     * @param bitrate 比特率序号
     */
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /**
     * 获取比特率名称
     *
     * @return 比特率名称
     */
    public String getName() {
        return this.name;
    }
}

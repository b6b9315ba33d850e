/*
 * Device-side channel that adds connection and grouping details (model, port, serial, alias,
 * channel type, group ID) to the base channel. It keeps the stream to display in its own field,
 * which starts at 2, instead of the base class's default of 1.
 */
package com.talbemex.hyuvms.entity.channel;

/**
 * 设备通道类
 */
public class DeviceChannel extends BaseChannel{

    private String model = null;
    private int port = -1;
    private int defaultStreamIndex = 0x02;
    private String serial = null;
    private String alias = null;
    private int channelType = 0x00;
    private int groupId = 0x00;

    public DeviceChannel() {
        super();
    }

    /**
     * 设置显示的码流
     *
     * @param streamIndex 需要显示的码流
     */
    @Override
    public void setStreamIndex(int streamIndex) {
        // Writes only this class's field, so the base streamIndex keeps its own value and any
        // base-class code reading that field directly will not see this change.
        this.defaultStreamIndex = streamIndex;
    }

    /**
     * 设置设备别名
     *
     * @param alias 别名
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * 设置连接port
     *
     * @param port 连接port
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 设置设备序列号
     *
     * @param serial 设备序列号
     */
    public void setSerial(String serial) {
        this.serial = serial;
    }

    /**
     * 设置通道类型
     *
     * @param channelType 通道类型
     */
    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    /**
     * 设置分组ID
     *
     * @param groupId ID
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * 显示的码流
     *
     * @return 显示的码流
     */
    @Override
    public int getStreamIndex() {
        // Returns the value from setStreamIndex here, or 2 if it was never set.
        return defaultStreamIndex;
    }

    public int getChannelType() {
        return channelType;
    }

    public String getSerial() {
        return serial;
    }

    public int getGroupId() {
        return groupId;
    }

}

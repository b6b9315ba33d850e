/*
 * Holds the shared state of one video channel: its identity, its address, its flags and the
 * recording segments found for it. Subclasses override the stream-index accessors or add stream
 * and database state. Start and end times are copied into Calendars this class owns, and
 * getRecords hands back a copy of the list, so callers cannot change either one through the
 * objects they pass in or get back. adjustBusyCount is the only synchronized method, and it is the
 * only way to change the busy flag.
 */
package com.talbemex.hyuvms.entity.channel;

import com.talbemex.hyuvms.entity.PlaybackSegment;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * 通道基类
 */
public abstract class BaseChannel {

    /**
     * Number of holders still using the channel; adjustBusyCount keeps it at zero or above and
     * derives busy from it.
     */
    private int refCount = 0;
    /**
     * -1 marks a channel that has not been given an ID yet; the two-argument-plus constructor and
     * setChannelId replace it.
     */
    private long channelId = -1;
    private String address = null;
    private String title = "";
    private int type = -1;
    private int channelNo = 0;
    /**
     * Default stream index 1; DeviceChannel overrides the accessors, so this field is not read
     * through them on that subclass.
     */
    private int streamIndex = 0x01;
    private int maxStreamCount = 0xff;
    private boolean checked = false;
    /**
     * Segments gathered by addRecords; they stay until clearRecords, and duplicates are kept.
     */
    private final LinkedList<PlaybackSegment> records = new LinkedList<>();
    /**
     * Both Calendars are final and only have their millisecond value overwritten, so the instances
     * themselves are never swapped.
     */
    private final Calendar startTime = Calendar.getInstance();
    private final Calendar endTime = Calendar.getInstance();
    private boolean recording = false;
    private boolean enabled = true;
    private boolean busy = false;
    private long totalBytes = 0;
    private boolean online = false;
    private boolean visible = true;
    private String note = "";
    // 停止搜索录像的请求
    private boolean stopSearch = false;

    public BaseChannel(){

    }

    /**
     * Fills only ID, title, number and type; every other field keeps the default declared above.
     */
    public BaseChannel(long channelId, String title, int channelNo, int type){
        this.channelId = channelId;
        this.title = title;
        this.channelNo = channelNo;
        this.type = type;
    }

    /**
     * 设置通道类型
     *
     * @param type 类型
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 设置通道ID
     *
     * @param channelId 通道ID
     */
    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    /**
     * 设置设备地址
     *
     * @param addr 设备地址
     */
    public void setAddress(String addr) {
        this.address = addr;
    }

    /**
     * 设置开始时间
     *
     * @param startTime 开始时间
     */
    public void setStartTime(Calendar startTime) {
        // Copies the millisecond value instead of storing the reference, so later changes to the
        // caller's Calendar do not move this start time.
        this.startTime.setTimeInMillis(startTime.getTimeInMillis());
    }

    /**
     * 设置录像片段
     *
     * @param segments 录像列表
     */
    public void addRecords(LinkedList<PlaybackSegment> segments) {
        // Appends after any existing segments; passing null throws NullPointerException from
        // addAll.
        this.records.addAll(segments);
    }

    /**
     * 增减引用计数，计数大于0时为忙碌状态
     *
     * @param visible true增加计数 | false减少计数
     */
    public synchronized void adjustBusyCount(final boolean visible) {
        if (visible) {
            this.refCount++;
        } else {
            this.refCount--;
        }
        // Clamping keeps extra release calls from leaving a negative count that later acquire
        // calls would first have to pay back.
        if (this.refCount < 0){
            this.refCount = 0;
        }
        if (this.refCount > 0) {
            this.busy = true;
        } else {
            this.busy = false;
        }
    }

    /**
     * 获取录像状态
     *
     * @return true录像中 | false没有录像
     */
    public boolean isRecording() {
        return this.recording;
    }


    /**
     * 设置录像状态
     *
     * @param recording true:开启 | false:关闭
     */
    public void setRecording(boolean recording){
        this.recording = recording;
    }

    /**
     * 获取启用状态
     *
     * @return 启用状态
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * 设置通道编号
     *
     * @param channelNo 通道编号
     */
    public void setChannelNo(int channelNo) {
        this.channelNo = channelNo;
    }

    public void setTotalBytes(long bytes) {
        this.totalBytes = bytes;
    }

    public long getTotalBytes() {
        return this.totalBytes;
    }

    /**
     * 设置通道名
     *
     * @param title 通道名
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return 结束时间（毫秒）
     */
    public long getEndTime() {
        return endTime.getTimeInMillis();
    }

    /**
     * 设置结束时间
     *
     * @param endTime 结束时间
     */
    public void setEndTime(Calendar endTime) {
        // Same copy-by-millis rule as setStartTime; getEndTime returns these milliseconds.
        this.endTime.setTimeInMillis(endTime.getTimeInMillis());
    }

    /**
     * 设置默认流索引
     *
     * @param streamIndex 流索引
     */
    public void setStreamIndex(int streamIndex) {
        this.streamIndex = streamIndex;
    }

    /**
     * 设置启用状态
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 记录备注
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * 获取通道ID
     *
     * @return 通道ID
     */
    public long getChannelId() {
        return channelId;
    }

    /**
     * 设置当前通道最大支持的码流个数
     *
     * @param maxStreamcount 最大码流个数
     */
    public void setMaxStreamCount(int maxStreamcount) {
        this.maxStreamCount = maxStreamcount;
    }

    /**
     * 设置选中状态
     */

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * 获取设备地址
     *
     * @return 设备地址
     */
    public String getAddress() {
        return address;
    }

    /**
     * 设置在线状态
     *
     * @param online true | false
     */
    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * 获取通道名
     *
     * @return 通道名
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取通道类型
     *
     * @return 类型
     */
    public int getType() {
        return type;
    }

    /**
     * 获取通道编号
     *
     * @return 通道编号
     */
    public int getChannelNo() {
        return channelNo;
    }

    /**
     * 获取默认流索引
     *
     * @return 流索引
     */
    public int getStreamIndex() {
        return streamIndex;
    }

    /**
     * 获取选中状态
     */

    public boolean isChecked() {
        return checked;
    }

    /**
     * 获取备注
     *
     * @return 返回备注信息
     */
    public String getNote() {
        return note;
    }

    /**
     * 获取在线状态
     *
     * @return 在线状态
     */
    public boolean isOnline() {
        return online;
    }

    /**
     * 获取录像
     */
    public LinkedList<PlaybackSegment> getRecords() {
        // LinkedList.clone is shallow: callers get a separate list they can change freely, but the
        // PlaybackSegment objects are shared with this channel.
        return (LinkedList<PlaybackSegment>) records.clone();
    }

    /**
     * 清除录像
     */
    public void clearRecords() {
        records.clear();
    }

    /**
     * 当前通道的最大支持的码流个数
     *
     * @return 最大支持的码流个数
     */
    public int getMaxStreamCount() {
        return maxStreamCount;
    }

    public void setSearching(boolean stop) {
        this.stopSearch = stop;
    }

    public boolean isStopRequested() {
        return stopSearch;
    }

}

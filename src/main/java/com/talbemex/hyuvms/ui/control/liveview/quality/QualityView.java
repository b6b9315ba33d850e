/*
 * Shows a four-group picker (stream type, resolution, frame rate, bitrate) for one device channel,
 * built from the channel's capability and its stream settings. bind finds the channel, and
 * loadSettings copies the channel's current indexes into one QualitySettings per stream.
 * applySettings then calls rebuildGroups, which refills the group list that is shared with the
 * adapter. A child tap goes through selectChild, which writes the choice into the entry for the
 * active stream and rebuilds the list. notifyIfChanged hands the picked settings to the
 * QualityControl listener. Only one group can be open at a time, and header taps are blocked in
 * the same state in which the adapter greys those rows.
 */
package com.talbemex.hyuvms.ui.control.liveview.quality;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.device.DeviceManager;
import com.talbemex.hyuvms.entity.channel.LocalChannel;
import com.talbemex.hyuvms.entity.channel.StreamCapability;
import com.talbemex.hyuvms.entity.channel.StreamSettings;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.control.playback.quality.QualityOption;
import com.mobile.streamconfig.Bitrate;
import com.mobile.streamconfig.FrameRate;
import com.mobile.streamconfig.Resolution;

import java.util.ArrayList;
import java.util.List;

/**
 * 清晰度视图
 */

public class QualityView extends LinearLayout {
    // 适配器
    private QualityListAdapter adapter;
    /**
     * The list that the inflated layout holds. It is found in initAdapter, so it is null until
     * that has run.
     */
    private ExpandableListView expandableListView;
    // 清晰列表
    private List<QualityGroup> groups = new ArrayList<QualityGroup>();
    /**
     * Set at the start of bind, before any check, so it is kept even when the channel lookup
     * fails.
     */
    private QualityControl listener;
    /**
     * Stays null until bind finds the channel; isStreamChanged, applySettings and the group click
     * listener test it first.
     */
    private LocalChannel channel;
    // 第一个：主码流；第二个：子码流
    private QualitySettings[] settings = new QualitySettings[2];
    // 当前码流
    private int streamIndex;

    /**
     * 构造函数
     *
     * @param context
     */
    public QualityView(Context context) {
        // The view must be built after super, because inflating and finding views need the context
        // and the view itself.
        super(context);
        initView();
    }

    /**
     * 单击子项操作，设置用户选择的清晰度
     *
     * @param groupIndex 大标题位置
     * @param childIndex 小标题位置
     */
    private void selectChild(int groupIndex, int childIndex) {
        // Group positions follow the fixed order from rebuildGroups, but the switch goes by the
        // group's type, not its index.
        QualityGroup qr = groups.get(groupIndex);
        switch (qr.getType()) {
            // 码流类型
            case STREAM:
                // A stream option's value is 0 or 1 as set in rebuildGroups. The list is rebuilt
                // from that stream's saved settings, so earlier picks made for that stream come
                // back.
                streamIndex = groups.get(groupIndex).getItems().get(childIndex).getValue();
                applySettings(1 == streamIndex ? settings[1] : settings[0]);
                break;
            // 分辨率
            case RESOLUTION:
                // 获取选中的分辨率序号
                int resolution = groups.get(groupIndex).getItems().get(childIndex).getValue();
                QualitySettings setting;
                // Any stream index other than 1 means the main entry. The frame rate and bitrate
                // kept from before may not exist for the new resolution; in that case
                // rebuildGroups shows an empty frame rate value and falls back to the saved
                // bitrate name.
                if (1 == streamIndex) {
                    settings[1].setResolution(resolution);
                    setting = settings[1];
                } else {
                    settings[0].setResolution(resolution);
                    setting = settings[0];
                }
                applySettings(setting);
                break;
            // 帧率
            case FRAMERATE:
                // 获取选中的帧率序号
                int frameRate = groups.get(groupIndex).getItems().get(childIndex).getValue();
                // This local shadows the field, which is why the field is reached through
                // this.settings here.
                QualitySettings settings;
                if (1 == streamIndex) {
                    this.settings[1].setFrameRate(frameRate);
                    settings = this.settings[1];
                } else {
                    this.settings[0].setFrameRate(frameRate);
                    settings = this.settings[0];
                }
                applySettings(settings);
                break;
            // 比特率
            case BITRATE:
                // 获取选中的比特率序号
                int bitrate = groups.get(groupIndex).getItems().get(childIndex).getValue();
                QualitySettings newSettings;
                if (1 == streamIndex) {
                    this.settings[1].setBitrate(bitrate);
                    newSettings = this.settings[1];
                } else {
                    this.settings[0].setBitrate(bitrate);
                    newSettings = this.settings[0];
                }
                applySettings(newSettings);
                break;
            default:
                break;
        }
    }

    /**
     * 重新创建并填充大类
     *
     * @param streamIndex  码流序号
     * @param resolution   分辨率序号
     * @param frameRate    帧率序号
     * @param bitrate      比特率序号
     * @param defaultValue 默认显示值
     */
    private void rebuildGroups(int streamIndex, int resolution, int frameRate, int bitrate, String defaultValue) {
        // The groups are cleared first. If the capability is null, the method returns with the
        // list empty and no later step runs.
        groups.clear();
        ArrayList<QualityOption> subitems = new ArrayList<QualityOption>();
        StreamCapability capability = this.channel.getCapability();
        if (null == capability) {
            return;
        }
        String mainTitle = getContext().getString(R.string.kMainStream);

        QualityOption mainItem = new QualityOption(QualityGroup.GroupType.STREAM, 0, mainTitle);
        String currentStreamTitle = mainTitle;
        QualityOption subItem = null;
        // The option with value 1 is built only when isMainSupported is true. When streamIndex is
        // 1, it is the selected one and its title becomes the group value; otherwise main is
        // selected.
        if (capability.isMainSupported()) {
            String subTitle = getContext().getString(R.string.kSubStream);
            subItem = new QualityOption(QualityGroup.GroupType.STREAM, 1, subTitle);
            if (1 == streamIndex) {
                subItem.setSelected(true);
                currentStreamTitle = subTitle;
            } else {
                mainItem.setSelected(true);
            }
        } else {
            mainItem.setSelected(true);
        }

        // An offline channel is offered one option only: the sub option when isMainSupported is
        // true, otherwise main. An online channel is offered both options, or main alone.
        if (!channel.isOnline()) {
            if (capability.isMainSupported()) {
                subitems.add(subItem);
            } else {
                subitems.add(mainItem);
            }
        } else {
            if (capability.isMainSupported()) {
                subitems.add(mainItem);
                subitems.add(subItem);
            } else {
                subitems.add(mainItem);
            }
        }

        String title = getContext().getString(R.string.kStreamType);
        QualityGroup group = new QualityGroup(title, currentStreamTitle, QualityGroup.GroupType.STREAM,
                subitems);
        groups.add(group);
        String newValue = "";
        // 子项集合
        subitems = new ArrayList<QualityOption>();

        Resolution currentResolution = null;
        Resolution[] resolutions;
        // The resolution list comes from the sub or the main capability, depending on streamIndex.
        // For example, with requested resolution 3 and indexes 1, 2 and 3, the third entry is
        // selected, its name becomes the group value, and it becomes currentResolution.
        if (1 == streamIndex) {
            resolutions = capability.getSubResolutions();
        } else {
            resolutions = capability.getMainResolutions();
        }
        if (null != resolutions) {
            for (Resolution res : resolutions) {
                QualityOption subitem = new QualityOption(QualityGroup.GroupType.RESOLUTION, res.getIndex(), res.getName());
                if (res.getIndex() == resolution) {
                    subitem.setSelected(true);
                    newValue = res.getName();
                    currentResolution = res;
                } else {
                    subitem.setSelected(false);
                }
                subitems.add(subitem);
            }
        }
        title = getContext().getString(R.string.kResolution);
        group = new QualityGroup(title, newValue, QualityGroup.GroupType.RESOLUTION, subitems);
        groups.add(group);

        newValue = "";
        // 子项集合
        subitems = new ArrayList<QualityOption>();
        // Frame rates and bitrates are listed only for the matched resolution. If no resolution
        // matched, both groups get empty lists and empty values.
        if (null != currentResolution) {
            FrameRate[] frameRates = currentResolution.getFrameRates();
            if (null != frameRates) {
                for (FrameRate fps : frameRates) {
                    QualityOption subItem2 = new QualityOption(QualityGroup.GroupType.FRAMERATE, fps.getIndex(), fps.getName());
                    if (fps.getIndex() == frameRate) {
                        subItem2.setSelected(true);
                        // The group value is the label of the frame rate whose index matches. It
                        // stays empty when none matches.
                        newValue = subItem2.getLabel();
                    } else {
                        subItem2.setSelected(false);
                    }
                    subitems.add(subItem2);
                }
            }
        }
        title = getContext().getString(R.string.kFrameRate);
        group = new QualityGroup(title, newValue, QualityGroup.GroupType.FRAMERATE, subitems);
        groups.add(group);

        newValue = "";
        // 子项集合
        subitems = new ArrayList<QualityOption>();
        if (null != currentResolution) {
            Bitrate[] bitrates = currentResolution.getBitrates();
            if (null != bitrates) {
                for (Bitrate rate : bitrates) {
                    QualityOption subItem3 = new QualityOption(QualityGroup.GroupType.BITRATE, rate.getIndex(), rate.getName());
                    if (rate.getIndex() == bitrate) {
                        subItem3.setSelected(true);
                        newValue = subItem3.getLabel();
                    } else {
                        subItem3.setSelected(false);
                    }
                    subitems.add(subItem3);
                }
            }
            // The fallback to defaultValue applies only when a resolution matched but none of its
            // bitrates has the saved index.
            if ("".equals(newValue)) {
                newValue = defaultValue;
            }
        }
        title = getContext().getString(R.string.kBitrate);
        group = new QualityGroup(title, newValue, QualityGroup.GroupType.BITRATE, subitems);
        groups.add(group);

        // The adapter is told once, after all four groups exist. Then every group is collapsed, so
        // the rebuilt list starts fully folded.
        adapter.notifyDataSetChanged();
        // 设置项初始收起
        for (int j = 0; j < groups.size(); j++) {
            expandableListView.collapseGroup(j);
        }
    }

    /**
     * 应用清晰度设置选中
     *
     * @param setting
     */
    private void applySettings(QualitySettings setting) {
        // 码流类型是主码流时，将其余Item置为不可用
        if (null != channel && channel.getCapability().isMainSupported() && !channel.isOnline()) {
            // This applies only while isMainSupported is true and the channel is offline. Stream 1
            // enables the adapter; any other stream disables it, which greys groups 1 to 3. The
            // flag is set before the rebuild, so the redraw uses it.
            if (1 == setting.getStream()) {
                adapter.setEnabled(true);
            } else {
                adapter.setEnabled(false);
            }
        }
        // The settings name is passed as the bitrate group's fallback value.
        rebuildGroups(setting.getStream(), setting.getResolution(), setting.getFrameRate(), setting.getBitrate(), setting
                .getName());
    }

    /***
     * 界面初始化
     */
    private void initView() {
        // The order matters: the layout must be inflated before initAdapter can find the list, and
        // the adapter must exist before the listeners read its group count.
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.quality_custom_layout, this);
        initAdapter();
        initListeners();
    }

    /***
     * 初始化适配器
     */
    private void initAdapter() {
        // The adapter gets this view's own groups list, so the in-place edits made by
        // rebuildGroups are what it shows.
        adapter = new QualityListAdapter(getContext(), groups);
        expandableListView = (ExpandableListView) findViewById(R.id.quality_custom_expandablelistview);
        expandableListView.setAdapter(adapter);
    }

    /***
     * 初始化监听器
     */
    private void initListeners() {
        // 展开操作
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group, so only the group just opened stays expanded.
                int len = adapter.getGroupCount();
                for (int i = 0; i < len; i++) {
                    if (groupPosition != i) {
                        expandableListView.collapseGroup(i);
                    }
                }
            }
        });
        // 单击操作
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so the group does not open. This happens when
                // the channel is offline, isMainSupported is true, group 0 shows the main stream
                // string, and the tap is on any other group. These are the same rows the adapter
                // greys.
                if (null != channel && channel.getCapability().isMainSupported() && !channel.isOnline()) {
                    QualityGroup mainStreamQualityGroup = groups.get(0);
                    if (getContext().getString(R.string.kMainStream).equals(mainStreamQualityGroup.getValue())) {
                        if (0 != groupPosition) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // 子项单击操作
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
                                        long id) {
                // Returning false leaves the list's default child click handling in place.
                selectChild(groupPosition, childPosition);
                return false;
            }
        });
    }

    /***
     * 加载清晰度配置
     */
    private void loadSettings() {
        // A missing resolution, frame rate or bitrate leaves that field at 0. The name stays empty
        // when the bitrate is missing.
        StreamSettings streamSettings = this.channel.getStreamSettings();
        // 主码流
        QualitySettings mainSettings = new QualitySettings();
        mainSettings.setStream(0);
        if (null != streamSettings.getResolution(0)) {
            mainSettings.setResolution(streamSettings.getResolution(0).getIndex());
        }
        if (null != streamSettings.getFrameRate(0)) {
            mainSettings.setFrameRate(streamSettings.getFrameRate(0).getIndex());
        }
        if (null != streamSettings.getBitrate(0)) {
            mainSettings.setBitrate(streamSettings.getBitrate(0).getIndex());
            mainSettings.setName(streamSettings.getBitrate(0).getName());
        }
        // settings[1] is filled only when isMainSupported is true; otherwise it keeps the array's
        // initial null.
        this.settings[0] = mainSettings;
        // 辅码流
        if (this.channel.getCapability().isMainSupported()) {
            QualitySettings subSettings = new QualitySettings();
            subSettings.setStream(1);
            if (null != streamSettings.getResolution(1)) {
                subSettings.setResolution(streamSettings.getResolution(1).getIndex());
            }
            if (null != streamSettings.getFrameRate(1)) {
                subSettings.setFrameRate(streamSettings.getFrameRate(1).getIndex());
            }
            if (null != streamSettings.getBitrate(1)) {
                subSettings.setBitrate(streamSettings.getBitrate(1).getIndex());
                subSettings.setName(streamSettings.getBitrate(1).getName());
            }
            this.settings[1] = subSettings;
        }
    }

    /**
     * 视图消息提交检查
     */
    public void notifyIfChanged() {
        // 回调
        if (null != listener) {
            // The listener gets the settings of the picked stream and whether that stream differs
            // from the channel's current one.
            listener.applyCustomQuality(getSelectedSettings(), isStreamChanged());
        }
    }

    /**
     * The settings of the stream picked in this view; null until bind has found the channel.
     */
    public QualitySettings getSelectedSettings() {
        return (1 == streamIndex) ? this.settings[1] : this.settings[0];
    }

    /**
     * True when the stream picked in this view differs from the channel's current one.
     */
    public boolean isStreamChanged() {
        if (null == this.channel) {
            return false;
        }
        int stream = this.channel.getStreamIndex();
        // Before the compare, 255 from the channel is replaced by its max stream count. For
        // example, with a max count of 2 and a picked stream of 1, the result is true.
        if (255 == stream) {
            stream = this.channel.getMaxStreamCount();
        }
        return this.streamIndex != stream;
    }

    /***
     * 关联设备通道
     *
     * @param control
     * @param deviceId    设备ID
     * @param channelNo   通道号
     * @param channelType 通道类型
     */
    public void bind(QualityControl control, long deviceId, int channelNo, int channelType) {
        // 保存监听器
        this.listener = control;
        // 无效参数判断
        if (deviceId < 0 || channelNo < 0 || channelType < 0) {
            // A negative argument leaves the channel as it was, which is still null on a first
            // bind.
            return;
        }
        // 获取设备会话
        DeviceSession session = DeviceManager.getInstance().getDevice(deviceId);
        // No session for this device id means there is no channel to show, so nothing is built.
        if (null == session) {
            return;
        }
        // 查找当前通道
        this.channel = session.findChannel(channelType, channelNo);
        // Once the channel is found, its settings are loaded, its current stream becomes
        // streamIndex, and the list is built from that stream's entry.
        if (null == this.channel) {
            return;
        }
        // 加载设置
        loadSettings();
        // 当前通道码流
        this.streamIndex = this.channel.getStreamIndex();
        // 显示设置
        applySettings((1 == this.streamIndex) ? this.settings[1] : this.settings[0]);
    }
}

package com.talbemex.hyuvms.ui.control.liveview.quality;

import com.talbemex.hyuvms.ui.control.playback.quality.QualityOption;
import java.util.ArrayList;

/**
 * 清晰度适配器分组
 */

public class QualityGroup {
    // 分组类型
    private GroupType type;
    // 分组标题
    private String title = "";
    // 分组值
    private String value = "";
    // 分组索引
    private int position = -1;
    // 项目列表
    private ArrayList<QualityOption> items = new ArrayList<QualityOption>();

    /**
     * 构造函数
     *
     * @param title 标题
     * @param value 子标题
     * @param type  分组类型
     * @param items 项目列表
     */
    public QualityGroup(String title, String value, GroupType type, ArrayList<QualityOption> items) {
        // The items list is kept by reference, not copied. The adapter reads it directly for child
        // counts and rows.
        this.title = title;
        this.type = type;
        this.items = items;
        this.value = value;
    }

    /**
     * 获取类型
     *
     * @return
     */
    public GroupType getType() {
        return this.type;
    }

    /**
     * 获取分组标题
     *
     * @return 标题
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * 获取子标题
     *
     * @return
     */
    public String getValue() {
        // For the stream group this is the main or sub title string, which the view and the
        // adapter compare against kMainStream.
        return this.value;
    }

    /**
     * 获取项目列表
     *
     * @return
     */
    public ArrayList<QualityOption> getItems() {
        return this.items;
    }

    /**
     * 项目类型
     */
    public enum GroupType {
        /**
         * 码流
         */
        STREAM,
        /**
         * 分辨率
         */
        RESOLUTION,
        /**
         * 帧率
         */
        FRAMERATE,
        /**
         * 比特率
         */
        BITRATE
    }
}

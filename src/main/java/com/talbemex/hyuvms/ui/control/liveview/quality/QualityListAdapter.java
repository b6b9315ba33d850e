/*
 * Feeds an ExpandableListView with one header row per QualityGroup and one child row per
 * QualityOption in that group. It reads straight from the list handed to the constructor, so
 * whoever changes that list must then call notifyDataSetChanged. A header row shows the group
 * title on the left and its value on the right, plus an open or closed icon and a divider line.
 * Child rows show the option label and a radio image that follows the option's selected flag.
 * setEnabled decides whether the headers below the first are drawn grey.
 */
package com.talbemex.hyuvms.ui.control.liveview.quality;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.control.playback.quality.QualityOption;

import java.util.List;

/**
 * 质量适配器
 */

public class QualityListAdapter extends BaseExpandableListAdapter {
    /**
     * Needed to read the main stream string and the text colour resource while binding rows.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference, not copied, so edits made in place by the owner show up on the next bind.
     */
    private List<QualityGroup> groups;
    /**
     * Read only in bindGroupView. When false, header rows are greyed, and only while the first
     * group's value is the main stream string.
     */
    private boolean enabled = true;


    public QualityListAdapter(Context context, List<QualityGroup> groups) {
        super();
        this.context = context;
        this.groups = groups;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 绑定子项视图
     */
    private void bindChildView(View convertView, int groupPosition, int childPosition, boolean isLastChild) {
        // Looks the option up by position each time, so a recycled row always shows the current
        // label and selected state.
        QualityOption mQualityChildItem = groups.get(groupPosition).getItems().get(childPosition);
        ((TextView) convertView.findViewById(R.id.quality_custom_list_left_textview)).setText(mQualityChildItem
                .getLabel());
        ((ImageView) convertView.findViewById(R.id.quality_custom_list_radio_imgaview)).setSelected
                (mQualityChildItem.isSelected());
    }

    /**
     * 绑定大类的视图
     *
     * @param convertView
     * @param groupPosition
     * @param isExpanded
     */
    private void bindGroupView(View convertView, int groupPosition, boolean isExpanded) {
        QualityGroup group = groups.get(groupPosition);

        ImageView mImageView = (ImageView) convertView.findViewById(R.id.custom_quality_unfold_imageview);
        TextView mTextView = (TextView) convertView.findViewById(R.id.custom_quality_list_group_divider);
        // An expanded group hides its divider because its children now follow it directly; a
        // collapsed group shows the divider to separate it from the next header.
        if (isExpanded) {
            mImageView.setBackgroundResource(R.mipmap.list_put_open);
            mTextView.setVisibility(View.GONE);
        } else {
            mImageView.setBackgroundResource(R.mipmap.list_put_away);
            mTextView.setVisibility(View.VISIBLE);
        }
        // Runs after the expand check, so the last group never shows a divider, whatever its
        // state.
        if (groupPosition == groups.size() - 1) {
            mTextView.setVisibility(View.GONE);
        }

        TextView leftTextView = (TextView) convertView.findViewById(R.id.quality_custom_list_left_textview);
        leftTextView.setText(String.format("%s", group.getTitle()));
        TextView rightTextView = (TextView) convertView.findViewById(R.id.quality_custom_list_right_textview);
        rightTextView.setText(group.getValue());
        // For example, with enabled false and group 0 showing the main stream string, groups 1 to
        // 3 turn grey while group 0 keeps its normal colour. The else branch must reset the
        // colour, because recycled rows would otherwise stay grey.
        if (!enabled && (0 != groupPosition) && context.getString(R.string.kMainStream).equals(groups.get(0)
                .getValue())) {
            leftTextView.setTextColor(Color.GRAY);
            rightTextView.setTextColor(Color.GRAY);
        } else {
            leftTextView.setTextColor(context.getResources().getColor(R.color.live_view_item_text_color));
            rightTextView.setTextColor(context.getResources().getColor(R.color.live_view_item_text_color));
        }
    }

    /**
     * Does not redraw by itself; the new flag is used the next time the rows are bound.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        // A view is inflated only when there is none to reuse; otherwise the row is rebound in
        // place.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.quality_list_childitem_layout, null);
        }
        bindChildView(convertView, groupPosition, childPosition, isLastChild);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.quality_list_groupitem_layout, null);
        }
        bindGroupView(convertView, groupPosition, isExpanded);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /***
     * 是否允许子项使用选中状态
     *
     * @param groupPosition
     * @param childPosition
     * @return
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so the list's child click listener receives each tap.
        return true;
    }

}

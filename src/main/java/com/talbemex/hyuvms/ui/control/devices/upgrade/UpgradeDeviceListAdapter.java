/*
 * Backs an expandable list of devices that offer a firmware upgrade. Each UpgradeDeviceInfo in the
 * supplied list becomes one group row, and each group has exactly one child row holding that
 * device's upgrade notes. getGroupView and getChildView inflate a row only when the list has none
 * to recycle. They then rebind every field through bindGroupView or bindChildView, so a recycled
 * row never keeps another device's text, icons or click handler. Tapping a group's upgrade button
 * reports that group's position to the listener set with setItemClickListener.
 */
package com.talbemex.hyuvms.ui.control.devices.upgrade;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.control.dialog.ThrottledClickListener;

import java.util.List;

public class UpgradeDeviceListAdapter extends BaseExpandableListAdapter {
    /**
     * Held by reference, not copied; group positions index straight into it, so its order decides
     * the row order.
     */
    private List<UpgradeDeviceInfo> items;
    private LayoutInflater inflater;
    /**
     * Optional; while it is null, taps on an upgrade button are ignored.
     */
    private ProgressListener itemClickListener;

    public UpgradeDeviceListAdapter(Context context, List<UpgradeDeviceInfo> lst) {
        this.items = lst;
        this.inflater = (LayoutInflater)context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Fills the single child row. childPosition and isLastChild go unused because every group has
     * exactly one child.
     */
    private void bindChildView(View convertView,
                               final int groupPosition,
                               int childPosition,
                               boolean isLastChild) {
        final UpgradeDeviceInfo info = items.get(groupPosition);
        // 升级介绍
        TextView introduceTextView =
            convertView.findViewById(R.id.device_firmware_introduce_textview);

        // An empty or null introduction falls back to a fixed string, so the child row never shows
        // blank.
        if (TextUtils.isEmpty(info.getIntroduce())) {
            introduceTextView.setText(R.string.kNoUpgradeIntroduce);
        } else {
            introduceTextView.setText(info.getIntroduce());
        }
    }

    /**
     * Rebinds the whole group row for the device at groupPosition. This includes a fresh click
     * handler that captures that position, replacing whatever handler the recycled row carried.
     */
    private void bindGroupView(View convertView,
                               final int groupPosition,
                               boolean isExpanded) {
        final UpgradeDeviceInfo info = items.get(groupPosition);
        // 设备名称
        final TextView nameView = convertView.findViewById(R.id.device_name_textview);
        // 升级按钮
        final TextView updateButton = convertView.findViewById(R.id.right_imageview);
        // 固件版本
        TextView firmwareVersion =
            convertView.findViewById(R.id.device_firmware_version_textview);
        // 展开按钮
        ImageView spread = convertView.findViewById(R.id.upgrade_device_group_fold);
        // 分割线
        TextView divideLine = convertView.findViewById(R.id.upgrade_device_group_devide);

        ImageView item_img = (ImageView) convertView.findViewById(R.id.left_imageview);

        // Expanded groups show the up arrow and hide the divider, since the child row follows
        // directly beneath; collapsed groups show the down arrow and the divider.
        if (isExpanded) {
            spread.setImageResource(R.mipmap.list_up);
            divideLine.setVisibility(View.GONE);
        } else {
            spread.setImageResource(R.mipmap.list_down);
            divideLine.setVisibility(View.VISIBLE);
        }

        // Only devices with more than one channel get the first icon; a count of one, zero or less
        // gets the other.
        if (info.getChannelCount() > 1) {
            item_img.setImageResource(R.mipmap.list_equipment);
        } else {
            item_img.setImageResource(R.mipmap.list_equipment_channel);
        }

        nameView.setText(info.getDeviceName());
        // Version and build are joined with a comma, so version "V1" and build "B2" show as "V1,
        // B2".
        firmwareVersion.setText(info.getFirmwareVersion() + ", " + info.getFirmwareBuild());
        // Throttled to 1500 ms, so a quick double tap reports the same group only once.
        updateButton.setOnClickListener(
            new ThrottledClickListener(1500L) {
                @Override
                public void onDebouncedClick(View view) {
                    // Read at click time, so a listener set after the row was bound still receives
                    // the tap.
                    if (itemClickListener != null) {
                        itemClickListener.onProgress(groupPosition);
                    }
                }
            });
    }

    public void setItemClickListener(ProgressListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the introduction string rather than the device, matching the single child per
        // group.
        return items.get(groupPosition).getIntroduce();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions, always 0 here; together with position-based group ids this is
        // why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition,
                             int childPosition,
                             boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {
        if (null == convertView) {
            // Inflated with a null parent, so the layout root's own layout parameters are not
            // applied.
            convertView = inflater.inflate(
                R.layout.upgrade_devicelist_childitem_layout, null);
        }
        bindChildView(convertView, groupPosition, childPosition, isLastChild);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each device has exactly one child: its introduction text.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The position doubles as the id, so ids shift whenever the list is reordered.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition,
                             boolean isExpanded,
                             View convertView,
                             ViewGroup parent) {
        if (null == convertView) {
            convertView = inflater.inflate(
                R.layout.upgrade_devicelist_groupitem_layout, null);
        }
        bindGroupView(convertView, groupPosition, isExpanded);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

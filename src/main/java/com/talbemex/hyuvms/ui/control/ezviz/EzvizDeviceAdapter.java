/*
 * Binds Device objects from a list owned by the caller to rows of ezviz_list_item, reusing row
 * views through a ViewHolder stored as the view tag. Each row shows the name, the channel count
 * and an icon chosen from the channel count and online state.
 */
package com.talbemex.hyuvms.ui.control.ezviz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.entity.device.Device;

import java.util.ArrayList;

public class EzvizDeviceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Device> items;

    /**
     * Keeps the caller's list by reference, so changes made there appear after
     * notifyDataSetChanged.
     */
    public EzvizDeviceAdapter(Context context, ArrayList<Device> items) {
        this.context = context;
        this.items = items;
    }

    private void bindItem(ViewHolder viewHolder, Device item) {
        viewHolder.nameView.setText(item.getName());
        String string = context.getString(R.string.kChannelNum) + ": " + String.valueOf(item.getChannelCount());
        viewHolder.channelNoView.setText(string);

        // Example: a device with 4 channels gets the network-equipment icon, and one with exactly
        // 1 channel gets the channel icon; each uses its _dis variant when offline. A count of 0
        // takes the multi-channel branch.
        if (item.getChannelCount() != 1) {
            if (item.isOnline()) {
                viewHolder.channelImage.setBackgroundResource(R.mipmap.list_network_equipment);
            } else {
                viewHolder.channelImage.setBackgroundResource(R.mipmap.list_network_equipment_dis);
            }
        } else {
            if (item.isOnline()) {
                viewHolder.channelImage.setBackgroundResource(R.mipmap.list_network_equipment_channel);
            } else {
                viewHolder.channelImage.setBackgroundResource(R.mipmap.list_network_equipment_channel_dis);
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, as ArrayList.get does.
     */
    public Device getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled view already carries its ViewHolder tag, so findViewById runs only when a row
        // is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ezviz_list_item, parent, false);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_ez_list_item_name);
            viewHolder.channelNoView = (TextView) convertView.findViewById(R.id.iv_ez_list_item_channelNo);
            viewHolder.channelImage = (ImageView) convertView.findViewById(R.id.iv_ez_list_item_channel);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindItem(viewHolder, getItemAt(position));
        return convertView;
    }

    class ViewHolder {
        TextView nameView;
        TextView channelNoView;
        ImageView channelImage;
    }
}

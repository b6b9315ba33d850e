/*
 * Feeds a list of SADPDevice entries to a ListView, one row per device. getView either inflates a
 * new row and caches its three TextViews in a ViewHolder stored as the row's tag, or reuses a
 * recycled row's holder, then bindView fills in the address, type and activation state. The list
 * is stored by reference, so whoever owns it can change it and call notifyDataSetChanged to
 * redraw.
 */
package com.talbemex.hyuvms.ui.control.devices.sadp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.entity.SADPDevice;

import java.util.List;

public class SADPDeviceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared with the caller; getCount and getDevice read it live on every call, so changes by the
     * owner show up after notifyDataSetChanged.
     */
    private List<SADPDevice> devices;

    public SADPDeviceAdapter(Context context, List<SADPDevice> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow list order and are not stable when the
        // list is rebuilt.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A null convertView means there is no row to recycle; the holder means findViewById runs
        // once per inflated row, not on every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            // attachToRoot is false so the ListView adds the row itself, while parent still
            // supplies the layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.sadp_device_list_item,
                    parent, false);
            holder.ipText = convertView.findViewById(R.id.devicemanager_device_ip);
            holder.typeText = convertView.findViewById(R.id.devicemanager_device_type);
            holder.stateText = convertView.findViewById(R.id.devicemanager_activate_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindView(holder, getDevice(position));

        return convertView;
    }

    private void bindView(ViewHolder holder, SADPDevice device) {
        holder.ipText.setText(device.getIpAddress());

        // Produces the kDeviceType label, a colon and a space, then the device's type string.
        String typeText = String.format("%s: %s",
                context.getResources().getString(R.string.kDeviceType), device.getDeviceType());
        holder.typeText.setText(typeText);

        // Both text and colour are set in each branch because a recycled row still carries the
        // previous device's colour.
        if (device.isActivated()) {
            holder.stateText.setText(context.getResources().getString(R.string.kActivated));
            holder.stateText.setTextColor(context.getResources().getColor(R.color.acivated_text_color));
        } else {
            holder.stateText.setText(context.getResources().getString(R.string.kNonactivated));
            holder.stateText.setTextColor(context.getResources().getColor(R.color.nonacivate_text_color));
        }

    }

    public SADPDevice getDevice(int position) {
        return devices.get(position);
    }

    class ViewHolder {
        TextView ipText;
        TextView typeText;
        TextView stateText;
    }
}

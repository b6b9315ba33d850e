/*
 * Adapter for the list of saved device sessions, with an optional select mode that swaps each
 * row's status view for a checkbox. getView asks a SelectModeProvider for the current mode, then
 * shows either child 0 or child 1 of the row's state layout. bindItem fills in the name, an icon
 * for the channel count and online state, and a text line built from the connect type. In select
 * mode the checkbox reads checkedDevices by position, a list that refreshCheckedDevices rebuilds
 * in step with the device list. Leaving select mode clears it.
 */
package com.talbemex.hyuvms.ui.control.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.entity.DeviceItem;
import com.talbemex.hyuvms.entity.device.DeviceSession;
import com.talbemex.hyuvms.ui.component.ScanRusultCheckBox;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * Queried on every getView and bindItem call. When none is set, the state layout keeps
     * whatever visibility its XML or last use gave it, and checkbox state is never drawn.
     */
    public interface SelectModeProvider {
       LocalDeviceListFragment.ViewMode getSelectMode();
    }
    
    private Context context;         // 上下文
    private List<DeviceSession> devices;// 设备列表
    /**
     * Runs in parallel with devices, index for index, once refreshCheckedDevices has run. bindItem
     * reads it by row position in select mode, so it must be rebuilt after entering select mode
     * and before rows are drawn.
     */
    private List<DeviceItem> checkedDevices = new ArrayList<>(); // 可选择的设备列表
    private SelectModeProvider selectModeProvider;

   class DeviceViewHolder{
        ImageView icon;
        TextView name;
        TextView info;
        LinearLayout stateLayout;
    }
    
    public DeviceListAdapter(Context context, List<DeviceSession> devices) {
        this.context = context;
        this.devices = devices;
    }
    
    private void bindItem(DeviceViewHolder holder, DeviceSession item, int position) {
        holder.name.setText(item.getName());
        // More than one channel gets the multi-channel icon. One channel, or none, gets the
        // single-channel icon, each in an online or offline variant.
        if (item.getChannels().size()>1) {
            if (item.isOnline()) {
                holder.icon.setImageResource(R.mipmap.list_equipment);
            }else {
                holder.icon.setImageResource(R.mipmap.list_equipment_dis);
            }
        }else {
            if (item.isOnline()) {
                holder.icon.setImageResource(R.mipmap.list_equipment_channel);
            }else {
                holder.icon.setImageResource(R.mipmap.list_equipment_channel_dis);
            }
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(item.getConnectType().getLabel())
                .append(": ");
        switch (item.getConnectType()) {
			case HIK_CONNECT:
			case DDNS:
				sb.append(item.getDomain());

				break;
			case IP_DOMAIN:
				sb.append(item.getIpAddress())
						.append(":")
						.append(item.getPort());

				break;
			case IPSERVER:
				sb.append(item.getServerName())
						.append("(")
						.append(item.getDomain())
						.append(")");

				break;
			default:
				break;
        }

        sb.append(", ")
                .append(context.getString(R.string.kChannelNum))
                .append(":")
                .append(item.getSelectedChannels().size());

        holder.info.setText(sb.toString());
        
        // Child 1 is only visible here because getView set it just before calling bindItem in
        // select mode. Reading checkedDevices.get(position) needs that list to be at least as long
        // as devices.
        if (holder.stateLayout.getChildAt(1).getVisibility() == View.VISIBLE && selectModeProvider != null) {
            if (selectModeProvider.getSelectMode() == LocalDeviceListFragment.ViewMode.SELECT_DEVICE) {
                ScanRusultCheckBox stateview = (ScanRusultCheckBox) holder.stateLayout.getChildAt(1);
                if (checkedDevices.get(position).isChecked()) {
                    stateview.setCheckBoxType(0);  // 设置为选中图标
                } else {
                    stateview.setCheckBoxType(1);  // 设置为未选中图标
                }
            }
        }
    }

    public DeviceSession getDevice (int position) {
        return devices.get(position);
    }

    /**
     * Returns the live list, so callers that flip isChecked on its items change what the next bind
     * draws.
     */
    public List<DeviceItem> getCheckedDevices() {
		return checkedDevices;
	}

    public void setSelectModeProvider(SelectModeProvider provider) {
        selectModeProvider = provider;
    }
    
    public DeviceItem getCheckedDevice (int position) {
		return checkedDevices.get(position);
	}

    /**
     * Makes one new DeviceItem per session, in list order, so index i matches devices index i. Any
     * earlier checked state is dropped.
     */
    public void refreshCheckedDevices() {
        checkedDevices.clear();
        for (DeviceSession device :
                devices) {
            DeviceItem item = new DeviceItem(device);
            checkedDevices.add(item);
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        
        if (convertView == null) {
            holder = new DeviceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.localdevice_listview_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.devicemanager_device_icon);
            holder.name = (TextView) convertView.findViewById(R.id.devicemanager_device_name);
            holder.info = (TextView) convertView.findViewById(R.id.devicemanager_device_info);
            holder.stateLayout = (LinearLayout) convertView.findViewById(R.id.device_listitem_state_layout);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }


        // Child 0 is the normal status view and child 1 the select checkbox. Toggling both every
        // time handles reused rows that were drawn in the other mode.
        if (selectModeProvider != null) {
            switch (selectModeProvider.getSelectMode()) {
                case SELECT_DEVICE:
                    holder.stateLayout.getChildAt(0).setVisibility(View.GONE);
                    holder.stateLayout.getChildAt(1).setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.stateLayout.getChildAt(0).setVisibility(View.VISIBLE);
                    holder.stateLayout.getChildAt(1).setVisibility(View.GONE);
                    // Runs for each row drawn outside select mode, so the checked list is empty
                    // whenever the list is not selecting. It must be refreshed again before select
                    // mode binds rows.
                    checkedDevices.clear();
                    break;
            }
        }
        DeviceSession item = getDevice(position);
        bindItem(holder, item, position);
        return convertView;
    }
}

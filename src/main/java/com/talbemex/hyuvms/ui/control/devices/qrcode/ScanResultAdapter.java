/*
 * Backs the scan result list with the caller's DeviceItem list. The list is held by reference, so
 * check changes made here or in the activity are seen by both. getView reuses rows through a
 * ViewHolder tag, and bindViewHolder fills in the name, the address line and the checkbox from
 * each item.
 */
package com.talbemex.hyuvms.ui.control.devices.qrcode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.common.constant.DateFormats;
import com.talbemex.hyuvms.entity.DeviceItem;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.ScanRusultCheckBox;

import java.util.List;

public class ScanResultAdapter extends BaseAdapter{

	private ScanResultActivity activity;
	private List<DeviceItem> devices;

	public ScanResultAdapter(ScanResultActivity content, List<DeviceItem> list) {
		activity = content;
		devices = list;
	}
	
	class ViewHolder {
		AlwaysMarqueeTextView nameText;
		TextView infoText;
		ScanRusultCheckBox checkBox;
	}

	@Override
	public int getCount() {
		return devices.size();
	}
	
	/**
	 * Builds the info line by address type; a type other than 0, 2, 3 or 4 leaves it empty, which
	 * still overwrites a recycled row's old text.
	 */
	private void bindViewHolder(ViewHolder holder, DeviceItem item) {
		holder.nameText.setText(item.getName());
		String info = "";
		switch (item.getAddressType()) {
		case 0:
			info = DateFormats.DdnsType.IP_DOMAIN.getLabel() + ": " + item.getAddress() + ":" + item.getPort();
			break;
		case 2:
			info = DateFormats.DdnsType.IPSERVER.getLabel() + ": " + item.getAddress() + "(" + item.getDomain() + ")";
			break;
		case 3:
			info = DateFormats.DdnsType.DDNS.getLabel() + ": " + item.getDomain();
			break;
		case 4:
			info = DateFormats.DdnsType.HIK_CONNECT.getLabel() + ": " + "(" + item.getDomain() + ")";
			break;
		}
		holder.infoText.setText(info);
		// Checkbox type 0 shows checked and 1 shows unchecked, matching the activity's tap
		// handler.
		if (item.isChecked()) {
			holder.checkBox.setCheckBoxType(0);
		} else {
			holder.checkBox.setCheckBoxType(1);
		}
	}
	
	/**
	 * Throws for an index outside the list, as List.get does.
	 */
	public DeviceItem getScanDevice(int index) {
		return devices.get(index);
	}
	
	/**
	 * Changes the shared items in place, then refreshes the visible rows.
	 */
	public void setAllChecked(boolean isChecked) {
		for (DeviceItem item : devices) {
			item.setChecked(isChecked);
		}
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return getScanDevice(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.scan_result_item, parent, false);
			holder.checkBox = (ScanRusultCheckBox) convertView.findViewById(R.id.scan_result_state_imageview);
			holder.nameText = (AlwaysMarqueeTextView) convertView.findViewById(R.id.scan_result_listitem_name);
			holder.infoText = (TextView) convertView.findViewById(R.id.scan_result_listitem_dvinfo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindViewHolder(holder, getScanDevice(position));
		return convertView;
	}

}

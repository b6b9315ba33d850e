/*
 * Adapter that feeds a list view the ways of adding a device. Each row is inflated from one layout
 * and reused through a view holder. The row's icon is picked by matching the item's title against
 * localized strings, and its divider is shown on every row but the last.
 */
package com.talbemex.hyuvms.ui.control.devices;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;

import java.util.List;

public class AddMethodAdapter extends BaseAdapter {

    private Context context;         // 上下文
    /**
     * The adapter keeps the list passed to the constructor, not a copy, so later changes to that
     * list change what getCount and getView report.
     */
    private List<LocalDeviceListFragment.ScanItem> items;// 列表

    /**
     * Holds the row's child views, stored as the row's tag, so findViewById runs only when a row
     * is first inflated and not on each reuse.
     */
    class MethodViewHolder {
        ImageView icon;
        TextView label;
        ImageView divider;
    }

    public AddMethodAdapter(Context context, List<LocalDeviceListFragment.ScanItem> items) {
        this.context = context;
        this.items = items;
    }

    private void bindItem(MethodViewHolder holder, LocalDeviceListFragment.ScanItem item, int position) {
        holder.label.setText(item.getTitle());

        // The icon comes from the displayed title, not from a type field, so each comparison
        // follows the current locale's strings. A title that matches none of the five leaves the
        // icon as it was, which on a reused row is the icon of the row it last showed.
        if (item.getTitle().equals(context.getResources().getString(R.string.kManuallyAdd))) {
            holder.icon.setImageResource(R.mipmap.add_manual_icon);
        } else if (item.getTitle().equals(context.getResources().getString(R.string.kSweep))) {
            holder.icon.setImageResource(R.mipmap.add_scan_icon);
        } else if (item.getTitle().equals(context.getResources().getString(R.string.kWifiAdd))) {
            holder.icon.setImageResource(R.mipmap.add_wifi_icon);
        } else if (item.getTitle().equals(context.getResources().getString(R.string.kOnlineDevice))) {
            holder.icon.setImageResource(R.mipmap.add_network_icon);
        } else if (item.getTitle().equals(context.getResources().getString(R.string.kGenerateQRCode))) {
            holder.icon.setImageResource(R.mipmap.add_qrcode_icon);
        }

        // Both branches set visibility because rows are reused. With 5 items, only position 4
        // hides its divider, and a reused row that was last gets its divider back.
        if (items.size() - 1 == position) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    public LocalDeviceListFragment.ScanItem getMethodItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMethodItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MethodViewHolder holder;

        if (convertView == null) {
            holder = new MethodViewHolder();
            // Passing parent with attachToRoot false lets the layout's own layout params apply
            // while the list view adds the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.scan_method_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_scan_selector);
            holder.label = (TextView) convertView.findViewById(R.id.tv_scan_selector);
            holder.divider = (ImageView) convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (MethodViewHolder) convertView.getTag();
        }

        LocalDeviceListFragment.ScanItem item = getMethodItem(position);
        bindItem(holder, item, position);

        return convertView;
    }
}

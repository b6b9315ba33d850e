/*
 * ListView adapter that draws DomainItem rows from a list it shares with its caller: getView
 * reuses recycled rows through a ViewHolder kept in the view tag, and bindView copies the name,
 * code and selected flag into them.
 */
package com.talbemex.hyuvms.ui.control.devices.adddevices.devicelist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;

import java.util.ArrayList;

public class SelectDomainAdapter extends BaseAdapter {
    private Context context;
    /**
     * The same list object the caller passed in, so the caller's in-place edits show up once
     * notifyDataSetChanged is called.
     */
    private ArrayList<DomainItem> items;

    public SelectDomainAdapter(Context context, ArrayList<DomainItem> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    /**
     * The position doubles as the id, so ids do not stay with an item across list refreshes.
     */
    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no recycled row is available; inflating once and caching the child
        // views in the tag lets later calls skip findViewById.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.localdevice_hik_connect_selected_domain_listitem, viewGroup, false);
            viewHolder.nameText = (TextView) view.findViewById(R.id.ezviz_text1);
            viewHolder.subtitleText = (TextView) view.findViewById(R.id.ezviz_text2);
            viewHolder.selectedIcon = (ImageView) view.findViewById(R.id.radiobox_image);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }
        bindView(viewHolder, this.items.get(i));
        return view;
    }

    private void bindView(ViewHolder viewHolder, DomainItem domainItem) {
        viewHolder.nameText.setText(domainItem.getName());
        viewHolder.subtitleText.setText(domainItem.getCode());
        // Set on every bind because a recycled row would otherwise keep the previous item's
        // selected state; the icon shows it through its drawable state.
        viewHolder.selectedIcon.setSelected(domainItem.isSelected());
    }

    private class ViewHolder {
        TextView nameText;
        ImageView selectedIcon;
        TextView subtitleText;

        private ViewHolder() {
        }
    }
}

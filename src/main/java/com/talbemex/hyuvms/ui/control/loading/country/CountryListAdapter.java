/*
 * Feeds a list of CountryGroup, each holding CountryItems, to an ExpandableListView. Group rows
 * and child rows inflate the same layout and differ only in which parts are shown. Groups show the
 * fold arrow, the group display name and a divider. Children show the country name and the
 * selection mark. The adapter reads the list it was given directly, so selection changes made
 * elsewhere appear after notifyDataSetChanged.
 */
package com.talbemex.hyuvms.ui.control.loading.country;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryGroup;
import com.talbemex.hyuvms.ui.control.loading.country.model.CountryItem;

import java.util.ArrayList;

public class CountryListAdapter extends BaseExpandableListAdapter {
    private Context context = null;
    /**
     * The empty list is replaced by the constructor's argument.
     */
    private ArrayList<CountryGroup> countries = new ArrayList<>();

    public CountryListAdapter(Context context, ArrayList<CountryGroup> copy) {
        this.context = context;
        // Keeps the caller's list itself, not a copy, so the caller's changes to items are what
        // getChildView draws.
        this.countries = copy;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return countries.get(groupPosition).getCountries().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which is consistent with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows are recycled between group and child positions, so every background and visibility
        // below is set explicitly on each call.
        if (null == convertView)
            convertView = LayoutInflater.from(context).inflate(R.layout.config_country_selected_list_item, null);

        // Child rows use bg_common_color and group rows use bg_white, which tells the two apart.
        convertView.setBackgroundResource(R.color.bg_common_color);
        CountryItem item = countries.get(groupPosition).getCountries().get(childPosition);

        ImageView unfold = (ImageView) convertView.findViewById(R.id.country_unfold_imageview);
        unfold.setVisibility(View.INVISIBLE);

        TextView nameTextView = (TextView) convertView.findViewById(R.id.country_name_textview);
        nameTextView.setText(item.getName());

        ImageView selectedIndicator = (ImageView) convertView.findViewById(R.id.country_selected_imageview);
        selectedIndicator.setVisibility(View.VISIBLE);
        // Puts item.isSelected() into the view's selected state for the indicator image.
        selectedIndicator.setSelected(item.isSelected());

        TextView divider = (TextView) convertView.findViewById(R.id.channel_list_group_divider);
        divider.setVisibility(View.INVISIBLE);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return countries.get(groupPosition).getCountries().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return countries.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return countries.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (null == convertView)
            convertView = LayoutInflater.from(context).inflate(R.layout.config_country_selected_list_item, null);

        convertView.setBackgroundResource(R.color.bg_white);

        CountryGroup group = countries.get(groupPosition);
        ImageView unfoldedIndicator = (ImageView) convertView.findViewById(R.id.country_unfold_imageview);
        unfoldedIndicator.setVisibility(View.VISIBLE);

        // The arrow image follows the expansion state: list_put_open when expanded, list_put_away
        // when collapsed.
        if (isExpanded)
            unfoldedIndicator.setBackgroundResource(R.mipmap.list_put_open);
        else
            unfoldedIndicator.setBackgroundResource(R.mipmap.list_put_away);

        // The same id is read as a plain TextView for children. Here it is cast to
        // AlwaysMarqueeTextView, so the layout must use that type.
        AlwaysMarqueeTextView namesTextView = (AlwaysMarqueeTextView) convertView.findViewById(R.id.country_name_textview);
        String displayName = group.getDisplayName(context);
        namesTextView.setText(displayName);

        ImageView selectedImageView = (ImageView) convertView.findViewById(R.id.country_selected_imageview);
        selectedImageView.setVisibility(View.INVISIBLE);

        TextView divider = (TextView) convertView.findViewById(R.id.channel_list_group_divider);
        // The divider shows only under a collapsed group, where no children follow it.
        if (isExpanded)
            divider.setVisibility(View.INVISIBLE);
        else
            divider.setVisibility(View.VISIBLE);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child taps reach the list's OnChildClickListener.
        return true;
    }
}

/*
 * List adapter that shows one string per row in a CheckedTextView and reuses recycled rows through
 * a ViewHolder stored as the view tag. Count, item and id all come straight from the held array,
 * and an item's id is simply its position.
 */
package com.talbemex.hyuvms.ui.control.devices.upgrade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.talbemex.hyuvms.R;

public class SingleChoiceAdapter extends BaseAdapter {

    private String[] items;
    private LayoutInflater inflater;

    /**
     * 单选Adapter的构造方法
     *
     * @param context
     */
    public SingleChoiceAdapter(Context context, String[] items) {
        // The array reference is kept as passed, so later changes to it appear once the list
        // redraws.
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 填充数据
     */
    private void bindView(ViewHolder holder, int position) {
        //取出本条item的行数据
        String itemText = items[position];
        holder.label.setText(itemText);

    }

    /**
     * 取得指定的位置的对应字符串
     *
     * @param position
     * @return
     */
    public String getItemText(int position) {
        String it = items[position];
        return it;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 加载布局为一个视图
        View view = convertView;
        ViewHolder holder;
        // A new row is inflated without a parent, and its holder is stored as the tag; a recycled
        // row reuses that tag, and a row without a holder is returned unbound.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.max_cache_selected_list_item, null);
            holder.label = (CheckedTextView) view.findViewById(R.id.tv_single_choice);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (holder != null) {
            bindView(holder, position);
        }
        return view;
    }

    private class ViewHolder {
        CheckedTextView label;
    }

}

/*
 * Abstract item-click listener that passes a click on only when more than 500 ms have passed since
 * this instance last accepted one. Unlike ThrottledClickListener, the timestamp belongs to each
 * instance.
 */
package com.talbemex.hyuvms.ui.control.dialog;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

/**
 * 抽象点击响应 处理类
 */
public abstract class ThrottledItemClickListener implements AdapterView.OnItemClickListener {

    private long lastClickTime = 0;

    public abstract void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > 500) {
            lastClickTime = currentTime;
            onDebouncedItemClick(parent, view, position, id);
        }
    }
}

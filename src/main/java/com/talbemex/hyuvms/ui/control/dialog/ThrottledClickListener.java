/*
 * Abstract click listener that passes a click to onDebouncedClick only when at least
 * intervalMillis have passed since the last accepted click.
 */
package com.talbemex.hyuvms.ui.control.dialog;

import android.view.View;

import com.talbemex.hyuvms.util.Logger;

/**
 * 抽象点击响应 处理类
 */
public abstract class ThrottledClickListener implements View.OnClickListener {
    private long intervalMillis = 1000;

    /**
     * This field is static, so all instances share it. An accepted click on one view blocks clicks
     * on every throttled view for that view's interval.
     */
    private static long lastClickTime;

    public abstract void onDebouncedClick(View v);
    public ThrottledClickListener(long intervalMillis){
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        long currentClickTime = System.currentTimeMillis();//获取系统时间
        if ((currentClickTime - lastClickTime) >= intervalMillis) {
            Logger.debug("test", "间隔大于" + intervalMillis);
            lastClickTime = currentClickTime;
            onDebouncedClick(v);//执行点击事件
        } else {
            Logger.debug("test", "间隔小于" + intervalMillis);
        }
    }
}

/*
 * Acts as a LinearLayoutManager whose constructors pass straight through. Its onLayoutChildren
 * catches any Exception from the standard layout pass and logs it, so a failing pass is dropped
 * instead of crashing the app.
 */
package com.talbemex.hyuvms.ui.control.main;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

public class FixLinearLayoutManager extends LinearLayoutManager {
    public FixLinearLayoutManager(Context context) {
        super(context);
    }

    public FixLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public FixLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // The exception is logged with its stack trace under this class's tag, and no layout
            // state is reset afterwards.
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            Log.e("FixLinearLayoutManager", "【ERROR】系统这里出现了一个很恶心的错误...", e);
        }
    }
}

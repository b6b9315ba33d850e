/*
 * Adds load-more to pull-to-refresh. On the first layout that finds a ListView among its
 * descendants, it hooks a scroll listener onto that list. Each scroll that shows the last item
 * calls loadMore, which fires the load listener only if no load is running and no refresh is in
 * progress. The loading flag is set here, and the caller must clear it through setLoading(false),
 * or no further load is asked for.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * SwipeRefreshLayout that also loads more: when its list is scrolled to the last item, the load
 * listener is called once, until setLoading(false) says the load is over.
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    private OnLoadListener loadListener;
    private boolean loading = false;
    private ListView listView;

    public SwipeRefreshView(Context context) {
        super(context);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The search repeats on each layout until a list is found. After that the first list found
        // is kept, even if the children change.
        if (listView == null) {
            ListView list = findList(this);
            if (list != null) {
                attachList(list);
            }
        }
    }

    // The list may sit inside another layout (with its empty view), so the search goes down.
    private static ListView findList(ViewGroup group) {
        // The search is depth first in child order, so the first ListView met wins: a list nested
        // in an earlier child beats a later direct child.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView list = findList((ViewGroup) child);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private void attachList(ListView list) {
        listView = list;
        // This replaces any scroll listener the list already had.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 items, first visible 15 and 5 visible gives 20, so the end is
                // reached. An empty list, with 0 items, never asks to load.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        // onScroll fires many times while the list sits at its end, and the loading flag turns
        // these into one call.
        if (loadListener != null && !loading && !isRefreshing()) {
            loading = true;
            loadListener.onLoad();
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    public interface OnLoadListener {
        void onLoad();
    }
}

/*
 * Shows one PageItemView per page inside this LinearLayout, and setItemCount keeps the items list
 * and the child views in step. The constructor reads four styled attributes (selected index,
 * multi-select flag, item background, item count) and applies them in a fixed order, so the
 * background exists before items are created and the items exist before one is selected.
 * setSelectIndex marks at most one item as selected and, when page numbers are on, shows that
 * item's 1-based number. A selectIndex of -1 means nothing is selected, and in multi-select mode
 * setSelectIndex throws.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.res.PageIndicatorStyleable;

import java.util.ArrayList;
import java.util.List;

/**
 * Page Indicators Layout
 */
public class PageIndicatorsView extends LinearLayout {
    /**
     * Holds the same PageItemView objects that were added as children, in the same order, so list
     * index i is the i-th indicator.
     */
    private List<PageItemView> items;
    /**
     * -1 means no background was given, so createItem keeps the item layout's own background.
     */
    private int itemDrawableRes = -1;
    /**
     * -1 means no selection; it is reset when the selected item is removed or when multi-select
     * mode changes.
     */
    private int selectIndex = -1;
    /**
     * Read only inside setSelectIndex, so changing it does not update the current item's text
     * until the next setSelectIndex call.
     */
    private boolean showPageNumber = false;
    private boolean multiSelectable;

    public PageIndicatorsView(Context context) {
        this(context, null);
    }

    public PageIndicatorsView(Context context, AttributeSet attrs) {
        // Wraps the context in the indicator style theme and passes the same style as the default
        // style for attribute lookup.
        this(new ContextThemeWrapper(context, R.style.pageindicators_style), attrs, R.style.pageindicators_style);
    }

    /**
     * Constructor for the pageindicators
     * @param context a context
     *@param attrs a AttributeSet
     *
     */
    public PageIndicatorsView(Context context, AttributeSet attrs, int style) {
        super(context, attrs);
        items = new ArrayList<PageItemView>();
        // applyStyle with force set to true lets the indicator style override attributes already
        // present in the theme.
        context.getTheme().applyStyle(R.style.pageindicators_style, true);
        // Indices into the PageIndicator attribute array as read below: 0 selected index, 1
        // multi-select, 2 item drawable, 3 item count.
        TypedArray ta = context.obtainStyledAttributes(attrs, PageIndicatorStyleable.PageIndicator, style, 0);
        int select = ta.getInteger(0, 0);
        boolean multiSelect = ta.getBoolean(1, false);
        int count = ta.getInteger(3, 0);
        int drawableRes = ta.getResourceId(2, -1);
        ta.recycle();
        // Order matters: the drawable is set before the count so new items get it, and the
        // selection is applied last, once there are items to select.
        setItemDrawable(drawableRes);
        setMultiSelectable(multiSelect);
        setItemCount(count);
        setSelectIndex(select);
    }

    /**
     * Create new item view
     * 
     * @return PageItemView
     */
    private PageItemView createItem() {
        // New items use the current itemDrawableRes; items that already exist are restyled only
        // through setItemDrawable.
        PageItemView item = new PageItemView(super.getContext());
        RelativeLayout relativeLayout = (RelativeLayout) item.findViewById(R.id.liveview_pageindicator_item_layout);
        if (-1 != itemDrawableRes) {
            relativeLayout.setBackgroundResource(itemDrawableRes);
        }
        return item;
    }

    /**
     * Whether to show page number
     * 
     * @return boolean
     */
    public boolean isPageNumberShown() {
        return showPageNumber;
    }

    /**
     * Get select index
     * 
     * @return int select index
     */
    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Get the total of the page
     * 
     * @return total page
     */
    public int getTotalPage() {
        return items.size();
    }

    /**
     * Set if need show page number
     * 
     * @param isShow
     */
    public void setIsShowPageNumber(boolean isShow) {
        this.showPageNumber = isShow;
    }

    /**
     * Set page item count, adding or removing items as needed
     * 
     * @param count
     * @throws IllegalArgumentException
     */
    public void setItemCount(int count) throws IllegalArgumentException {
        // Negative counts are rejected; a count of zero removes every item.
        if (count < 0) {
            throw new IllegalArgumentException("count cannot be smaller than zero");
        }
        int curCount = this.items.size();
        // Growing appends new items at the end. Shrinking removes from the end, so the remaining
        // items keep their indices; for example, going from 5 to 3 removes indices 4 and then 3.
        if (count > curCount) {
            for (int i = curCount; i < count; ++i) {
                PageItemView item = this.createItem();
                this.items.add(item);
                this.addView(item);
            }
        } else if (count < curCount) {
            // Walks downward so that remove(i) never shifts an item that still has to be visited.
            for (int i = curCount - 1; i >= count; --i) {
                PageItemView item = items.get(i);
                items.remove(i);
                this.removeView(item);
            }
            // The selection is dropped only if the selected item was removed; for example,
            // selectIndex 4 with a new count of 3 becomes -1.
            if (selectIndex >= count) {
                selectIndex = -1;
            }
        }

    }

    /**
     * Set item drawable
     * 
     * @param bjRes
     */
    public void setItemDrawable(int bjRes) {
        // Stores the resource for later items and applies it to every existing item, without the
        // -1 check that createItem makes.
        this.itemDrawableRes = bjRes;
        for (PageItemView item : items) {
            RelativeLayout relativeLayout = (RelativeLayout) item.findViewById(R.id.liveview_pageindicator_item_layout);
            relativeLayout.setBackgroundResource(bjRes);
        }
    }

    /**
     * Set multi-select mode is or not
     * 
     * @param multi_select is or not
     */
    public void setMultiSelectable(boolean multi_select) {
        // Acts only on a real change of mode: it clears every item's selected flag and
        // selectIndex. Passing the current mode again leaves the selection as it is.
        if (multiSelectable != multi_select) {
            for (PageItemView selectableLinearLayout : items) {
                selectableLinearLayout.setSelected(false);
            }
            selectIndex = -1;
            multiSelectable = multi_select;
        }
    }

    /**
     * Set select index
     * 
     * @param index select page
     * @throws IllegalStateException
     */
    public void setSelectIndex(int index) throws IllegalStateException {
        // Single selection is tracked only outside multi-select mode.
        if (multiSelectable) {
            throw new IllegalStateException("cannot get select index under multi-select mode");
        }
        int c = this.items.size();
        // Any out-of-range index, including any index when there are no items, becomes -1 and
        // clears every selection.
        if (index < 0 || index >= c) {
            index = -1;
        }
        // Clears every item and hides every number label first, so at most one item ends up
        // selected and labelled.
        for (int i = 0; i < items.size(); ++i) {
            PageItemView item = items.get(i);
            item.setSelected(false);
            TextView textView = (TextView) item.findViewById(R.id.liveview_pageindicator_item_text);
            textView.setVisibility(View.GONE);
        }
        if (index >= 0) {
            PageItemView selected = items.get(index);
            selected.setSelected(true);
            // The label is 1-based: index 2 shows "3". String.format uses the default locale.
            if (isPageNumberShown()) {
                TextView textView = (TextView) selected.findViewById(R.id.liveview_pageindicator_item_text);
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.format("%d", index + 1));
            }
        }
        this.selectIndex = index;
    }
}

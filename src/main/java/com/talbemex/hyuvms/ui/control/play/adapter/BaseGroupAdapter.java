/*
 * Turns a list of groups into flat RecyclerView rows, where each group row is followed by one row
 * per child that getChildItems reports for it. Counting rows and mapping a position back to its
 * group and child both walk the groups in order and add up child counts, so each lookup is a pass
 * over the groups and relies on getChildItems answering the same way throughout a layout pass.
 * Subclasses supply holder creation, binding and child lists, and onCreateViewHolder and
 * onBindViewHolder route to them by the view type from isGroupPosition. layoutMode and columnCount
 * are shared with subclasses and decide whether child rows look linear or grid-like.
 */
package com.talbemex.hyuvms.ui.control.play.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.component.BaseRecyclerAdapter;
import com.talbemex.hyuvms.ui.control.play.model.base.PlayItemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseGroupAdapter<LIST_MAIN_INFO extends PlayItemInfo,
        LIST_SUB_INFO extends PlayItemInfo,
        MAIN extends RecyclerView.ViewHolder,
        SUB extends RecyclerView.ViewHolder>
        extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {
    protected final static int VIEW_TYPE_GROUP = 0;
    protected final static int VIEW_TYPE_CHILD = 1;
    protected Context context;
    protected List<LIST_MAIN_INFO> items;
    // 17: linear list, 18: grid
    protected int layoutMode = 17;
    /**
     * Subclasses divide this by columnCount to size grid cells; it stays -1 until setItemWidth is
     * called.
     */
    protected int itemWidth = -1;
    /**
     * The column of a child is childPosition modulo this value in applyGridPadding; the default is
     * a single column.
     */
    protected int columnCount = 1;

    public BaseGroupAdapter(Context context) {
        this.context = context;
        // Wrapping the list in a synchronized list means a subclass that iterates inside
        // synchronized (items) holds the same lock the list's own methods use.
        items = Collections.synchronizedList(new ArrayList<LIST_MAIN_INFO>());
    }

    // row count: one row per group plus the rows of its visible children
    @Override
    public int getItemCount() {
        int count = 0;
        if (items != null) {
            count += items.size();
            for (int i = 0; i < items.size(); i++) {
                // Example: two groups with child counts 2 and 0 give 2 group rows plus 2 child
                // rows, so 4.
                count += getChildCount(i);
            }
        }
        return count;
    }

    // view type of a row
    @Override
    public int getItemViewType(int position) {
        // A position past the last row also reports the group type, because isGroupPosition
        // returns true when its walk finds no match.
        return isGroupPosition(position) ? VIEW_TYPE_GROUP : VIEW_TYPE_CHILD;
    }

    /**
     * Fallback for view types other than group and child. getItemViewType here returns only 0 or
     * 1, so this runs only when a subclass yields other types, and by default it builds a child
     * holder.
     */
    protected RecyclerView.ViewHolder createDefaultHolder(LayoutInflater inflater, int viewType) {
        return createItemHolder(inflater);
    }

    // creates the holder for a view type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_GROUP:
                holder = createGroupHolder(inflater);
                break;
            case VIEW_TYPE_CHILD:
                holder = createItemHolder(inflater);
                break;
            default:
                holder = createDefaultHolder(inflater, viewType);
                break;
        }
        return holder;
    }

    // binds a row to its group or child data
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With no groups nothing is bound, so the recycled holder keeps whatever it showed last.
        if (items == null || items.isEmpty()) {
            return;
        }
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_GROUP:
                // The branch is chosen by the holder's own view type; the group index, and for
                // children the child index, are then recomputed from the flat position.
                bindGroupHolder((MAIN) holder, position, getGroupPosition(position));
                break;
            case VIEW_TYPE_CHILD:
                bindItemHolder((SUB) holder, position, getGroupPosition(position), getChildPosition(position));
                break;
            default:
                break;
        }

    }

    protected abstract SUB createItemHolder(LayoutInflater inflater);

    protected abstract MAIN createGroupHolder(LayoutInflater inflater);

    protected abstract void bindGroupHolder(MAIN holder, int position, int groupPosition);

    protected abstract void bindItemHolder(SUB holder, int position, int groupPosition, int childPosition);

    protected abstract List<LIST_SUB_INFO> getChildItems(int groupPosition);

    /**
     * Padding changes only in grid mode, and it depends on the column. The first column gets
     * triple left padding, the last column gets triple right padding, and middle columns get the
     * base padding on left, top and right. Example with columnCount 3: child 0 is the first
     * column, child 4 gives 4 % 3 = 1, a middle column, and child 5 gives 2, the last. With
     * columnCount 1 every child takes the first branch.
     */
    protected void applyGridPadding(View item, int childPosition) {
        if (layoutMode == 18) {
            int padding = item.getResources().getDimensionPixelSize(R.dimen.common_layout_padding_5dp);
            if ((childPosition % columnCount) == 0) {
                item.setPadding(padding * 3, padding, 0, 0);
            } else if ((childPosition % columnCount) == columnCount - 1) {
                item.setPadding(0, padding, padding * 3, 0);
            } else {
                item.setPadding(padding, padding, padding, 0);
            }
        }
    }

    /**
     * Any layoutMode other than 17 shows the grid view.
     */
    protected void toggleVisibility(View linear, View grid) {
        if (layoutMode == 17) {
            grid.setVisibility(View.GONE);
            linear.setVisibility(View.VISIBLE);
        } else {
            linear.setVisibility(View.GONE);
            grid.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the elements into the existing synchronized list instead of replacing it, so the lock
     * object never changes; no change notification is sent here.
     */
    public void setItems(List<LIST_MAIN_INFO> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * A null child list, which a subclass may return for a collapsed group, counts as zero rows.
     */
    public int getChildCount(int groupPosition) {
        List<LIST_SUB_INFO> items = getChildItems(groupPosition);
        return items != null ? items.size() : 0;
    }

    /**
     * position holds the last flat row visited: a hit on a group's own row returns true and a hit
     * on one of its children returns false. Example with child counts 2 and 0: indexes 0 and 3 are
     * groups and 1 and 2 are children; index 5 is past the end and returns true.
     */
    public boolean isGroupPosition(int index) {
        int position = -1;
        for (int i = 0; i < items.size(); i++) {
            if (index == ++position)
                return true;
            int childCount = getChildCount(i);
            for (int j = 0; j < childCount; j++) {
                if (index == ++position) {
                    return false;
                }

            }
        }
        return true;
    }


    /**
     * sum ends each loop on the last flat row of group i, so the first group whose range reaches
     * index is returned. Example with child counts 2 and 0: group 0 covers rows 0 to 2 and group 1
     * covers row 3, so index 2 gives 0 and index 3 gives 1. Indexes past the end, and null items,
     * give 0.
     */
    public int getGroupPosition(int index) {
        int sum = 0;
        if (items != null) {
            sum = -1;
            for (int i = 0; i < items.size(); i++) {
                sum++;
                sum += getChildCount(i);
                if (index <= sum) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Only child rows count as matches. A group row or an index past the end returns the input
     * position unchanged, so callers use this for child rows only. Example with child counts 2 and
     * 0: position 2 gives child 1 of group 0.
     */
    public int getChildPosition(int position) {
        int ind = -1;
        for (int i = 0; i < items.size(); i++) {
            // group
            ind++;
            int childCount = getChildCount(i);
            for (int j = 0; j < childCount; j++) {
                if (position == ++ind) return j;
            }
        }
        return position;
    }

    /**
     * BaseRecyclerAdapter keeps the listener as its item click listener, and subclasses cast it
     * back to SelectionListener to deliver selection callbacks.
     */
    public void setSelectionListener(SelectionListener listener) {
        setOnItemClickListener(listener);
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

}

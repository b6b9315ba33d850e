/*
 * Flattens two lists of groups into one RecyclerView list: each mainItems group is followed by its
 * child rows from getSubItems, then each subItems group is followed by its child rows from
 * getChildItems. Every position lookup rebuilds this layout by walking the groups from the start.
 * Group rows bind to main holders and child rows to sub holders, each with a group index, a child
 * index and the list the group came from. Subclass child lists must keep the same sizes between
 * calls, or the walks disagree.
 */
package com.talbemex.hyuvms.ui.control.play.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.talbemex.hyuvms.ui.component.BaseRecyclerAdapter;
import com.talbemex.hyuvms.ui.control.play.model.base.PlayItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * LIST_MAIN_INFO_1 types the mainItems groups, LIST_MAIN_INFO_2 the subItems groups and
 * LIST_SUB_INFO the children of both; MAIN and SUB hold group and child rows.
 */
public abstract class GroupedListAdapter<LIST_MAIN_INFO_1 extends PlayItemInfo, LIST_MAIN_INFO_2 extends PlayItemInfo,LIST_SUB_INFO extends PlayItemInfo, MAIN extends RecyclerView.ViewHolder,SUB extends RecyclerView.ViewHolder>
        extends BaseRecyclerAdapter<RecyclerView.ViewHolder> {

    protected List<LIST_MAIN_INFO_1> mainItems = new ArrayList<>();
    /**
     * Laid out after every mainItems group and its children.
     */
    protected List<LIST_MAIN_INFO_2> subItems = new ArrayList<>();

    /**
     * Child rows under mainItems group groupPosition; a null list from getSubItems counts as zero.
     */
    private int mainChildCount(int groupPosition) {
        int count = 0;
        List<LIST_SUB_INFO> subItems = getSubItems(groupPosition);
        if (subItems != null) {
            count += subItems.size();
        }
        return count;
    }

    private int subChildCount(int groupPosition) {
        int count = 0;
        List<LIST_SUB_INFO> childItems = getChildItems(groupPosition);
        if (childItems != null) {
            count += childItems.size();
        }
        return count;
    }

    @Override
    public int getItemCount() {
        // Each group adds one row plus one per child; main groups with 2 and 0 children and one
        // sub group with 3 give 3 + 1 + 4 = 8.
        int count = 0;
        if (mainItems != null || subItems != null) {
            if (mainItems != null) {
                count = count + mainItems.size();
                for (int i = 0; i < mainItems.size(); i++) {
                    count += mainChildCount(i);
                }
            }
            if (subItems != null) {
                count = count + subItems.size();
                for (int i = 0; i < subItems.size(); i++) {
                    count += subChildCount(i);
                }
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end get type 0, since isMainItem returns true there.
        return isMainItem(position) ? 0 : 1;
    }

    protected abstract MAIN createMainHolder(LayoutInflater inflater);

    protected abstract SUB createSubHolder(LayoutInflater inflater);

    /**
     * Reached only for view types other than 0 or 1, which appear only if a subclass overrides
     * getItemViewType.
     */
    protected RecyclerView.ViewHolder createDefaultViewHolder(LayoutInflater inflater, int viewType){
        return createSubHolder(inflater);
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                vh = createMainHolder(inflater);
                break;
            case 1:
                vh = createSubHolder(inflater);
                break;

            default:
                vh=createDefaultViewHolder(inflater,viewType);
                break;
        }
        return vh;
    }

    protected abstract void bindSubHolder(SUB holder, int mainIndex,int subIndex, boolean isMainRange);

    protected abstract void bindMainHolder(MAIN holder, int mainIndex, boolean isMainRange);

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Switching on the holder's own type keeps the casts in line with what onCreateViewHolder
        // built; other types stay unbound.
        switch (holder.getItemViewType()) {
            case 0:
                // mainIndex counts within mainItems or subItems, and isInMainRange says which.
                bindMainHolder((MAIN) holder, getMainIndex(index),isInMainRange(index));
                break;

            case 1:
                bindSubHolder((SUB) holder, getMainIndex(index),getSubIndex(index),isInMainRange(index));
                break;
        }
    }

    protected abstract List<LIST_SUB_INFO> getSubItems(int groupPosition);

    protected abstract List<LIST_SUB_INFO> getChildItems(int groupPosition);

    /**
     * Copies both arguments, so later changes to them are not seen; a null argument throws
     * NullPointerException in addAll. Nothing here notifies the RecyclerView.
     */
    public void setItems(List<LIST_MAIN_INFO_1> mainItem, List<LIST_MAIN_INFO_2> subItem) {
        mainItems.clear();
        mainItems.addAll(mainItem);
        subItems.clear();
        subItems.addAll(subItem);
    }

    // true for group rows of either list, false for child rows
    public boolean isMainItem(int position){
        int count = 0;
        for (int i = 0; i < mainItems.size(); i++) {
            if (position == count) {
                return true;
            }
            count++;
            int childCount = mainChildCount(i);
            for (int j = 0; j < childCount; j++) {
                if (position == count) {
                    return false;
                }
                count++;
            }
        }
        for (int i = 0; i < subItems.size(); i++) {
            if (position == count) {
                return true;
            }
            count++;
            int childCount = subChildCount(i);
            for (int j = 0; j < childCount; j++) {
                if (position == count) {
                    return false;
                }
                count++;
            }
        }
        return true;
    }

    /**
     * After adding group i's children, count is the position of that group's last row. For
     * example, groups with 2 and 1 children fill 0-2 and 3-4; for position 4, count goes 2, 3, 4,
     * so the result is 1.
     */
    protected int getMainIndex(int position) {
        int count = 0;
        for (int i = 0; i < mainItems.size(); i++) {
            count = count+mainChildCount(i);
            if (position<=count){
                return  i;
            }
            //group itself
            count++;
        }
        // Indices restart at 0 here, so callers tell the lists apart with isInMainRange; positions
        // past the end also give 0.
        for (int i = 0; i < subItems.size(); i++) {
            count = count+subChildCount(i);
            if (position<=count){
                return  i;
            }
            //group itself
            count++;
        }
        return 0;
    }

    /**
     * Same last-row walk as getMainIndex, stopped after mainItems.
     */
    protected boolean isInMainRange(int position) {
        int count = 0;
        for (int i = 0; i < mainItems.size(); i++) {
            count = count+mainChildCount(i);
            if (position<=count){
                return true;
            }
            //group itself
            count++;
        }
        return false;
    }

    // index of the child row within its group; the position itself if no child row matches
    protected int getSubIndex(int position) {
        // Each group row is skipped before testing, so only child positions match; for a group at
        // 0 with 2 children, position 2 returns 1.
        int count = 0;
        for (int i = 0; i < mainItems.size(); i++) {
            count++;
            int childCount = mainChildCount(i);
            for (int j = 0; j < childCount; j++) {
                if (position == count) {
                    return j;
                }
                count++;
            }
        }
        for (int i = 0; i < subItems.size(); i++) {
            count++;
            int childCount = subChildCount(i);
            for (int j = 0; j < childCount; j++) {
                if (position == count) {
                    return j;
                }
                count++;
            }
        }
        return position;
    }

}

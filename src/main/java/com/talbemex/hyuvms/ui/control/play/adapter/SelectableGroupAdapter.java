/*
 * Shows channel groups as expandable rows, with checkable channel rows beneath the expanded group,
 * in either linear or grid form. Clicking a group row or its arrow collapses every group and
 * toggles the clicked one, and getChildItems hides the channels of collapsed groups. Checking or
 * unchecking a channel, singly or for a whole group, applies the new state to every channel in any
 * group with the same index, start time, duration and stream type. It also keeps allSelectedItems
 * under maxSelectableSize, then recomputes each group's tri-state and redraws all rows. Selection
 * events reach the host through a SelectionListener registered as the item click listener.
 */
package com.talbemex.hyuvms.ui.control.play.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.CheckBoxImageView;
import com.talbemex.hyuvms.ui.component.GroupArrowImageView;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelGroup;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelInfo;
import com.talbemex.hyuvms.ui.control.play.model.type.CheckState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectableGroupAdapter extends BaseGroupAdapter<ChannelGroup, ChannelInfo, SelectableGroupAdapter.GroupHolder, SelectableGroupAdapter.ItemHolder> {
    /**
     * De-duplicated list of checked channels shared by both holders. The click handlers add and
     * remove entries as they go, and getSelectedItems rebuilds it from the groups. Its size is
     * what the limit checks compare with maxSelectableSize.
     */
    private final List<ChannelInfo> allSelectedItems = Collections.synchronizedList(new ArrayList<ChannelInfo>());
    /**
     * Set by setSkipDisabled. While true, channels with duration 3 are hidden, left out of group
     * totals and skipped when a whole group is checked.
     */
    private boolean disableSelectable = false;
    private int maxSelectableSize = 32;
    /**
     * Each inflate overwrites these, so they hold only the most recently created row view.
     */
    private View individualHolderView;
    private View groupHolderView;

    public SelectableGroupAdapter(Context context) {
        super(context);
    }

    /**
     * Matches by the four fields index, start time, duration and stream type, not by object
     * identity, so copies of one channel in several groups change together. Iterating the
     * synchronized list needs the explicit lock on items.
     */
    private void updateStateForAllItem(ChannelInfo item, boolean selectAll) {
        if (items != null) {
            synchronized (items) {
                for (ChannelGroup group : items) {
                    List<ChannelInfo> channelInfos = group.getChannels();
                    for (ChannelInfo channel : channelInfos) {
                        if (channel.getChannelIndex() == item.getChannelIndex() && channel.getStartTime() == item.getStartTime() && channel.getDuration() == item.getDuration() && channel.getStreamType() == item.getStreamType()) {
                            if (selectAll) {
                                // 全选
                                channel.setCheckState(CheckState.ALL);
                            } else {
                                channel.setCheckState(CheckState.NO);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tests for duplicates by the same four fields, and gives false without scanning when items is
     * null.
     */
    private boolean isExistedInList(ChannelInfo itemInfo, List<ChannelInfo> allSelectedChannels) {
        if (items != null) {
            for (ChannelInfo item : allSelectedChannels) {
                if (item.getChannelIndex() == itemInfo.getChannelIndex()
                        && item.getStartTime() == itemInfo.getStartTime()
                        && item.getDuration() == itemInfo.getDuration()
                        && item.getStreamType() == itemInfo.getStreamType()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The number of checked channels, compared with the group's countable size, decides NO, SOME
     * or ALL. Example with disableSelectable on: 4 channels, one of them with duration 3, give a
     * size of 3, so 3 checked channels make ALL and 2 make SOME.
     */
    private void updateGroupState(ChannelGroup group) {
        List<ChannelInfo> channelInfos = group.getChannels();
        int channelInfoSize = channelInfos.size();
        int count = 0;
        for (ChannelInfo channel : channelInfos) {
            // items with duration 3 are not counted while selection is restricted
            if (disableSelectable && channel.getDuration() == 3) {
                channelInfoSize--;
            }
            if (channel.isChecked()) count++;
        }

        if (count == 0) {
            group.setCheckState(CheckState.NO);
        } else if (count < channelInfoSize) {
            group.setCheckState(CheckState.SOME);
        } else {
            group.setCheckState(CheckState.ALL);
        }
    }

    /**
     * Runs after any check change, because the match-by-fields update may alter channels in groups
     * other than the clicked one.
     */
    private void doInternalProcess() {
        if (items != null) {
            synchronized (items) {
                for (ChannelGroup group : items) {
                    updateGroupState(group);
                }
            }
        }
    }

    /**
     * Inflating with a null parent keeps no layout params from the XML root, so full width and
     * wrapped height are set by hand. Group and channel rows share this same layout.
     */
    protected GroupHolder inflateGroupHolder(LayoutInflater inflater) {
        groupHolderView = inflater.inflate(R.layout.menu_right_bar_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        groupHolderView.setLayoutParams(params);
        return new GroupHolder(groupHolderView);
    }

    @Override
    protected ItemHolder createItemHolder(LayoutInflater inflater) {
        return inflateItemHolder(inflater);
    }

    @Override
    protected GroupHolder createGroupHolder(LayoutInflater inflater) {
        return inflateGroupHolder(inflater);
    }

    @Override
    protected void bindGroupHolder(GroupHolder holder, int position, int groupPosition) {
        bindGroupView(holder, position, groupPosition);
    }

    @Override
    protected void bindItemHolder(ItemHolder holder, int position, int groupPosition, int childPosition) {
        bindChildHolder(holder, position, groupPosition, childPosition);
    }

    protected void bindChildHolder(ItemHolder holder, int position, int groupPosition, int childPosition) {
        ChannelInfo channelInfo = items.get(groupPosition).getChannels().get(childPosition);
        holder.titleView.setText(channelInfo.getAddress());
        holder.titleView.refreshMarquee();
        holder.subTitleView.setText(channelInfo.getChannelName());
        holder.subTitleView.refreshMarquee();
        holder.gridTitleView.setText(channelInfo.getChannelName());
        holder.gridTitleView.refreshMarquee();
        int iconRes = channelInfo.getIconRes();
        holder.icon.setImageResource(iconRes);
        Uri uri = channelInfo.getUri();
        // The integer division happens before the float one. itemWidth 1080 and columnCount 3 give
        // 360, and 360 / 1.33 is about 270.7, which truncates to 270. Glide gets the same size as
        // its override, and one image serves as both placeholder and error.
        holder.thumbnail.getLayoutParams().height = (int) (itemWidth / columnCount / 1.33f);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.image_loading_fail_bg)
                .error(R.mipmap.image_loading_fail_bg)
                .override(itemWidth / columnCount, (int) (itemWidth / columnCount / 1.33f));
        Glide.with(context)
                .load(uri)
                .apply(options)
                .into(holder.thumbnail);
        // A hidden row still takes a position in the flat list; only its view is gone.
        if (disableSelectable && channelInfo.getDuration() == 3) {
            holder.itemView.setVisibility(View.GONE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        // checkbox types: 1 checked, 2 partly checked, 3 unchecked
        switch (channelInfo.getCheckState()) {
            // A partly checked channel draws as checked, while group rows have a separate partial
            // look.
            case ALL:
            case SOME:
                holder.checkBox.setCheckBoxType(1);
                holder.gridCheckBox.setCheckBoxType(1);
                break;
            default:
                holder.checkBox.setCheckBoxType(3);
                holder.gridCheckBox.setCheckBoxType(3);
                break;
        }

        // ItemHolder.onClick reads these to find its channel, so they are refreshed on every bind.
        holder.groupPosition = groupPosition;
        holder.childPosition = childPosition;
        // Shows the linear or the grid part of the shared layout according to layoutMode, then
        // pads the grid cell by its column.
        toggleVisibility(holder.container, holder.gridView);
        applyGridPadding(holder.gridView, childPosition);
    }

    protected void bindGroupView(GroupHolder holder, int position, int groupPosition) {
        ChannelGroup channelGroup = items.get(groupPosition);
        holder.titleView.setText(channelGroup.getGroupName());
        holder.titleView.refreshMarquee();
        // GroupHolder's click handlers read this to find their group.
        holder.groupPosition = groupPosition;
        // arrow types: 1 expanded, 2 folded
        if (channelGroup.isSelected()) {
            holder.arrowView.setGroupArrowType(1);
        } else {
            holder.arrowView.setGroupArrowType(2);
        }
        switch (channelGroup.getCheckState()) {
            case ALL:
                holder.checkBox.setCheckBoxType(1);
                break;
            case SOME:
                holder.checkBox.setCheckBoxType(2);
                break;
            default:
                holder.checkBox.setCheckBoxType(3);
                break;
        }
    }

    /**
     * Refreshes allSelectedItems from the current checks in every group. It then marks each
     * channel of the given group that matches a selected one by the four fields, and recomputes
     * that group's state. The group need not be one of items. If nothing is selected anywhere, the
     * group is left as it is.
     */
    public void restoreSelection(ChannelGroup group) {
        getSelectedItems();
        if (!allSelectedItems.isEmpty()) {
            List<ChannelInfo> channels = group.getChannels();
            for (ChannelInfo channel : channels) {
                for (ChannelInfo info : allSelectedItems) {
                    if (channel.getChannelIndex() == info.getChannelIndex()
                            && channel.getStartTime() == info.getStartTime()
                            && channel.getDuration() == info.getDuration()
                            && channel.getStreamType() == info.getStreamType()) {
                        channel.setAllChecked(true);
                        break;
                    }
                }
            }
            updateGroupState(group);
        }
    }

    public void setSkipDisabled(boolean skipDisabled) {
        this.disableSelectable = skipDisabled;
    }

    protected ItemHolder inflateItemHolder(LayoutInflater inflater) {
        individualHolderView = inflater.inflate(R.layout.menu_right_bar_item, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        individualHolderView.setLayoutParams(params);
        return new ItemHolder(individualHolderView);
    }

    /**
     * Returns the first group flagged selected, which is the expanded one. The group click handler
     * clears the flag on every group before setting one. null means all groups are collapsed or
     * there are none.
     */
    public ChannelGroup getExpandedGroup() {
        if (items != null && !items.isEmpty()) {
            for (ChannelGroup group : items) {
                if (group.isSelected()) {
                    return group;
                }
            }
        }
        return null;
    }

    @Override
    protected List<ChannelInfo> getChildItems(int groupPosition) {
        ChannelGroup group = items.get(groupPosition);
        return group.isSelected() ? group.getChannels() : null;
    }

    /**
     * Returns the shared allSelectedItems list itself, not a copy, so later clicks change what the
     * caller holds. A channel checked in two groups appears once.
     */
    public List<ChannelInfo> getSelectedItems() {
        if (items != null) {
            List<ChannelInfo> allSelectedChannels = new ArrayList<>();
            synchronized (items) {
                for (ChannelGroup group : items) {
                    List<ChannelInfo> channelInfos = group.getChannels();
                    for (ChannelInfo channelInfo : channelInfos) {
                        if (channelInfo.isChecked()) {
                            if (!isExistedInList(channelInfo, allSelectedChannels)) {
                                allSelectedChannels.add(channelInfo);
                            }
                        }
                    }
                }
                allSelectedItems.clear();
                allSelectedItems.addAll(allSelectedChannels);
            }
            return allSelectedItems;
        }
        return null;
    }

    public void setMaxSelection(int maxSelection) {
        this.maxSelectableSize = maxSelection;
    }

    /**
     * Row holder for a group. groupPosition is set on each bind and read by both click handlers.
     */
    class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private int groupPosition;
        private GroupArrowImageView arrowView;
        private CheckBoxImageView checkBox;
        private AlwaysMarqueeTextView titleView;
        private ImageView iconView;

        public GroupHolder(View view) {
            super(view);
            findViews();
            setListeners();
            showArrowAndIcon();
        }

        /**
         * Makes the arrow visible and sets the fixed group icon on the layout shared with channel
         * rows.
         */
        private void showArrowAndIcon() {
            arrowView.setVisibility(View.VISIBLE);
            iconView.setImageResource(R.mipmap.list_collection_channel);
        }

        private void findViews() {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.main_white_color));
            titleView = itemView.findViewById(R.id.main_title);
            arrowView = itemView.findViewById(R.id.arrow);
            checkBox = itemView.findViewById(R.id.checkbox);
            iconView = itemView.findViewById(R.id.icon);
        }

        private void setListeners() {
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            arrowView.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores a click whose stored position no longer fits the list.
            if (items == null || items.size() <= groupPosition) return;
            ChannelGroup channelGroup = items.get(groupPosition);
            if (v == arrowView || v == itemView) {
                // Clearing every group before flipping this one keeps at most one group expanded
                // from clicks, and the listener gets the new state.
                boolean expanded = channelGroup.isSelected();
                for (ChannelGroup group : items) {
                    group.setSelected(false);
                }
                channelGroup.setSelected(!expanded);
                if (recyclerView != null) recyclerView.scrollToPosition(groupPosition);
                if (onItemClickListener != null && onItemClickListener instanceof SelectionListener)
                    ((SelectionListener) onItemClickListener).onGroupClick(!expanded, channelGroup);
            } else if (v == checkBox) {
                if (v instanceof CheckBoxImageView) {
                    // isGroupChecked is read before anything changes. When it is true, every
                    // checked channel of the group, along with its matching copies elsewhere, is
                    // unchecked and removed. Otherwise channels are added in order.
                    boolean selected = ((CheckBoxImageView) v).isGroupChecked();
                    if (selected) {
                        for (ChannelInfo channelInfo : channelGroup.getChannels()) {
                            if (channelInfo.isChecked()) {
                                updateStateForAllItem(channelInfo, !selected);
                                // List.remove matches by equals, while additions are de-duplicated
                                // by the four fields.
                                allSelectedItems.remove(channelInfo);
                            }
                        }
                    } else {
                        for (ChannelInfo channelInfo : channelGroup.getChannels()) {
                            // Each added channel raises the size, so the limit can be met partway
                            // through a group. Example with a limit of 32 and 30 already selected:
                            // a group of 5 new channels adds the first 2, then each of the other 3
                            // reports onSelectionLimitReached(32).
                            if (allSelectedItems.size() < maxSelectableSize) {
                                if (disableSelectable && channelInfo.getDuration() == 3) {
                                    // A skipped channel is forced unchecked and does not count
                                    // toward the limit.
                                    channelInfo.setCheckState(CheckState.NO);
                                    continue;
                                }
                                updateStateForAllItem(channelInfo, true);
                                if (!isExistedInList(channelInfo, allSelectedItems)) {
                                    allSelectedItems.add(channelInfo);
                                }
                                if (onItemClickListener != null && onItemClickListener instanceof SelectionListener) {
                                    ((SelectionListener) onItemClickListener).onChildSelected(channelInfo);
                                }

                            } else {
                                if (onItemClickListener != null && onItemClickListener instanceof SelectionListener) {
                                    ((SelectionListener) onItemClickListener).onSelectionLimitReached(allSelectedItems.size());
                                }
                            }
                        }
                    }
                    doInternalProcess();
                }
            }
            // Redraws every row after any click that passed the guard, since expanding changes the
            // row count and checks can change rows in other groups.
            notifyDataSetChanged();
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so Android does not also deliver a click;
            // this holds even when the position guard stops early.
            if (items == null || items.size() <= groupPosition) return true;
            ChannelGroup channelGroup = items.get(groupPosition);
            if (v == itemView && onItemClickListener instanceof SelectionListener) {
                ((SelectionListener) onItemClickListener).onGroupLongClick(channelGroup);
            }
            return true;
        }
    }

    /**
     * Row holder for one channel. The linear and grid parts of the shared layout each have a title
     * and a checkbox, and bindChildHolder sets groupPosition and childPosition.
     */
    class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int groupPosition;
        public int childPosition;
        private AlwaysMarqueeTextView titleView;
        private AlwaysMarqueeTextView subTitleView;
        private CheckBoxImageView checkBox;
        private ImageView thumbnail;
        private ImageView icon;
        private View container;
        private View gridView;
        private AlwaysMarqueeTextView gridTitleView;
        private CheckBoxImageView gridCheckBox;

        public ItemHolder(View view) {
            super(view);
            findViews();
            setListeners();
            showSubtitle();
        }

        private void showSubtitle() {
            subTitleView.setVisibility(View.VISIBLE);
        }

        private void findViews() {
            itemView.setBackgroundColor(itemView.getResources().getColor(R.color.main_divider_color));
            container = itemView.findViewById(R.id.linear);
            titleView = itemView.findViewById(R.id.main_title);
            subTitleView = itemView.findViewById(R.id.sub_title);
            checkBox = itemView.findViewById(R.id.checkbox);
            icon = itemView.findViewById(R.id.icon);
            gridView = itemView.findViewById(R.id.grid);
            gridTitleView = itemView.findViewById(R.id.grid_main_title);
            gridCheckBox = itemView.findViewById(R.id.grid_checkbox);
            thumbnail = itemView.findViewById(R.id.picture_thumbnail);
        }

        private void setListeners() {
            // A tap on the row body of either form is routed to that form's checkbox in onClick,
            // so tapping the row toggles the check.
            container.setOnClickListener(this);
            gridView.setOnClickListener(this);
            checkBox.setOnClickListener(this);
            gridCheckBox.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the positions stored at bind time, without a bounds check.
            ChannelInfo channelInfo = items.get(groupPosition).getChannels().get(childPosition);
            if (v == container) v = checkBox;
            else if (v == gridView) v = gridCheckBox;
            if (v == checkBox || v == gridCheckBox) {
                if (v instanceof CheckBoxImageView) {
                    // The checkbox state before the change decides. Checked means uncheck the
                    // channel everywhere and remove it. Unchecked means add it if below
                    // maxSelectableSize, otherwise report the limit with the current size.
                    boolean bChecked = ((CheckBoxImageView) v).isChecked();
                    if (bChecked) {
                        updateStateForAllItem(channelInfo, !bChecked);
                        allSelectedItems.remove(channelInfo);
                    } else {
                        if (allSelectedItems.size() < maxSelectableSize) {
                            updateStateForAllItem(channelInfo, true);
                            if (!isExistedInList(channelInfo, allSelectedItems)) {
                                allSelectedItems.add(channelInfo);
                            }
                            if (onItemClickListener != null && onItemClickListener instanceof SelectionListener) {
                                ((SelectionListener) onItemClickListener).onChildSelected(channelInfo);
                            }
                        } else {
                            if (onItemClickListener != null && onItemClickListener instanceof SelectionListener) {
                                ((SelectionListener) onItemClickListener).onSelectionLimitReached(allSelectedItems.size());
                            }
                        }

                    }
                    // All groups are recomputed because matching channels in other groups may have
                    // changed too.
                    doInternalProcess();

                }
            }
            notifyDataSetChanged();

        }
    }


}

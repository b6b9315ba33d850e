/*
 * Drives a side list of devices, each header followed by its channels, where channels can be
 * checked for selection. Group taps open one device at a time and report onGroupClick. The group
 * checkbox checks or clears all of a device's channels, and a channel tap toggles that one
 * channel. Both keep the shared selectedItems list under maxSelectCount and recompute the device's
 * ALL, SOME or NO state. Callbacks reach the listener only when it implements SelectionListener,
 * and since binding reads check state, open state and hideLocked from the model, every click ends
 * with notifyDataSetChanged.
 */
package com.talbemex.hyuvms.ui.control.play.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.CheckBoxImageView;
import com.talbemex.hyuvms.ui.component.GroupArrowImageView;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelInfo;
import com.talbemex.hyuvms.ui.control.play.model.bean.DeviceInfo;
import com.talbemex.hyuvms.ui.control.play.model.type.CheckState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <pre>
 *     desc   : 媒体资源弹出菜单栏适配器
 * </pre>
 */

public class MediaRightBarAdapter extends BaseGroupAdapter<DeviceInfo, ChannelInfo, MediaRightBarAdapter.MediaGroupHolder, MediaRightBarAdapter.MediaItemHolder> {
    /**
     * Holds only the last inflated views; each create call overwrites these, and the holders keep
     * their own references.
     */
    private View groupView;
    private View itemView;

    /**
     * The cap is checked only when adding: with 32, an add is refused once the list holds 32,
     * since 32 < 32 fails. Lowering it through setMaxSelectCount does not drop channels already
     * selected.
     */
    private int maxSelectCount = 32;
    /**
     * Wrapped with Collections.synchronizedList because getSelectedItems and both click handlers
     * change it; getSelectedItems returns this same instance, so a caller's reference sees later
     * changes.
     */
    private final List<ChannelInfo> selectedItems = Collections.synchronizedList(new ArrayList<ChannelInfo>());
    /**
     * When true, channels with getDuration() of 3 are hidden in rows and skipped by the group
     * checkbox.
     */
    private boolean hideLocked = false;

    // region[constructor]
    //~ constructor ===================================================================================================

    public MediaRightBarAdapter(Context context) {
        super(context);
    }
    // endregion

    // region[method]
    //~ method ========================================================================================================
    protected MediaGroupHolder createGroupHolder2(LayoutInflater inflater) {
        // Inflated with no parent, so the layout params are set here; group and channel rows share
        // this layout.
        groupView = inflater.inflate(R.layout.menu_right_bar_item, null);
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        groupView.setLayoutParams(params);
        return new MediaGroupHolder(groupView);
    }

    /**
     * Both bind entry points cast and forward; the casts assume the holder came from the matching
     * create method.
     */
    protected void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int viewPosition, int groupPosition) {
        bindGroupHolder((MediaGroupHolder) holder, viewPosition, groupPosition);
    }
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int viewPosition, int groupPosition, int childPosition) {
        bindItemHolder((MediaItemHolder) holder, viewPosition, groupPosition, childPosition);
    }

    @Override
    protected void bindItemHolder(MediaItemHolder holder, int viewPosition, int groupPosition, int childPosition) {
        ChannelInfo item;
        // The channel is looked up fresh from groupPosition and childPosition on each bind.
        DeviceInfo group = items.get(groupPosition);
        List<ChannelInfo> streams = group.getChannels();
        item = streams.get(childPosition);

        holder.titleView.setText(item.getChannelName());
        holder.titleView.refreshMarquee();

        holder.gridTitleView.setText(item.getChannelName());
        holder.gridTitleView.refreshMarquee();

        int iconRes = item.getIconRes();
        holder.iconView.setImageResource(iconRes);
        Uri uri = item.getUri();
        //根据比例高度
        holder.thumbnailView.getLayoutParams().height = (int) (itemWidth / columnCount / 1.33f);
        RequestOptions options =new RequestOptions();
        options
                .placeholder(R.mipmap.image_loading_fail_bg)
                .error(R.mipmap.image_loading_fail_bg)
                .override(itemWidth / columnCount, (int) (itemWidth / columnCount / 1.33f));

        // Loads the channel's Uri into the thumbnail, showing the same failure background while
        // loading and on error.
        Glide.with(context)
                .load(uri)
                .apply(options)
                .into(holder.thumbnailView);

        int duration;
        // When hideLocked is on, channels with duration 3 are GONE. Every other row is made
        // visible.
        if (hideLocked) {
            duration = item.getDuration();
            if (duration == 3) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }

        // Channel rows use box type 1 for ALL or SOME and type 3 otherwise, set on both the list
        // and grid checkboxes so either layout matches.
        switch (item.getCheckState()) {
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

        // Saved for onClick, which re-reads the channel from these positions.
        holder.groupPosition = groupPosition;
        holder.childPosition = childPosition;
        toggleVisibility(holder.contentLayout, holder.gridView);
        applyGridPadding(holder.gridView, childPosition);
    }
    @Override
    protected void bindGroupHolder(MediaGroupHolder holder, int viewPosition, int groupPosition) {
        DeviceInfo item = items.get(groupPosition);
        holder.titleView.setText(item.getDeviceName());
        holder.titleView.refreshMarquee();
        holder.groupPosition = groupPosition;

        int iconRes = item.getDeviceIcon();
        holder.iconView.setImageResource(iconRes);

        // An open device gets arrow type 1 and a closed one type 2.
        if (item.isSelected()) {
            holder.arrowView.setGroupArrowType(1);
        } else {
            holder.arrowView.setGroupArrowType(2);
        }

        // Unlike channel rows, the device checkbox has three looks: ALL gives type 1, SOME type 2,
        // and NO or any other state type 3.
        CheckState state = item.getCheckState();
        switch (state) {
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
     * Read only at bind time and by the group checkbox, so rows change after the next
     * notifyDataSetChanged.
     */
    public void setHideLocked(boolean hideLocked) {
        this.hideLocked = hideLocked;
    }

    protected MediaItemHolder createItemHolder2(LayoutInflater inflater) {
        itemView = inflater.inflate(R.layout.menu_right_bar_item, null);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(layoutParams);
        return new MediaItemHolder(itemView);
    }

    @Override
    protected MediaItemHolder createItemHolder(LayoutInflater inflater) {
        return createItemHolder2(inflater);
    }

    /**
     * Base-class hooks for both row kinds; they forward to the local builders.
     */
    @Override
    protected MediaGroupHolder createGroupHolder(LayoutInflater inflater) {
        return createGroupHolder2(inflater);
    }

    /**
     * Returns the first device with isSelected() set; group clicks leave at most one such device.
     * Returns null when the list is null or empty or no device is open.
     */
    public DeviceInfo findSelectedGroup() {
        if (null == items || items.isEmpty()) {
            return null;
        }

        for (DeviceInfo tmp : items) {
            if (tmp.isSelected()) {
                return tmp;
            }
        }
        return null;
    }

    @Override
    protected List<ChannelInfo> getChildItems(int gp) {
        // Returns channels only for an open device; a closed one yields null.
        DeviceInfo group = items.get(gp);
        if(group.isSelected()){
            return group.getChannels();
        }
        return null;
    }

    /**
     * Rebuilds selectedItems from each channel's isChecked() across all devices, so the list
     * follows the model even if check states were changed outside the click handlers.
     */
    public List<ChannelInfo> getSelectedItems() {

        // With no device list, the selection is emptied and the same shared list is returned.
        if (null == items) {
            selectedItems.clear();
            return selectedItems;
        }
        List<ChannelInfo> selectedStreams = new ArrayList<ChannelInfo>();
        // Locks items while walking it and collects in device order, then channel order.
        synchronized (items) {
            List<ChannelInfo> streams;
            for (DeviceInfo group : items) {
                streams = group.getChannels();
                for (ChannelInfo stream : streams) {
                    if (stream.isChecked()) {
                        selectedStreams.add(stream);
                    }
                }
            }

            // clear and addAll refill the shared instance rather than replacing it, keeping the
            // reference held by callers valid.
            selectedItems.clear();
            selectedItems.addAll(selectedStreams);
            return selectedItems;
        }

    }
    public void setMaxSelectCount(int count) {
        maxSelectCount = count;
    }

    // region[inner class]
    //~ inner class ===================================================================================================

    class MediaItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // region[field]
        //~ field =======================================================================================================
        private View contentLayout;
        private AlwaysMarqueeTextView titleView;
        private CheckBoxImageView checkBox;
        private ImageView iconView;

        /**
         * Grid variant of the same row, with its own title, checkbox and thumbnail, filled
         * alongside the list variant in bindItemHolder.
         */
        private View gridView;
        private AlwaysMarqueeTextView gridTitleView;
        private CheckBoxImageView gridCheckBox;
        private ImageView thumbnailView;

        public int groupPosition;
        public int childPosition;
        // endregion

        // region[constructor]
        //~ constructor ===================================================================================================
        public MediaItemHolder(View view) {
            super(view);
            findViews();
            setListeners();
        }

        // endregion

        // region[method]
        //~ method ========================================================================================================
        private void findViews() {
            // Channel rows get the divider color as background and headers get white, though both
            // come from the same layout.
            this.itemView.setBackgroundColor(this.itemView.getResources().getColor(R.color.main_divider_color));
            contentLayout = this.itemView.findViewById(R.id.linear);
            titleView = (AlwaysMarqueeTextView) this.itemView.findViewById(R.id.main_title);
            checkBox = (CheckBoxImageView) this.itemView.findViewById(R.id.checkbox);
            iconView = (ImageView) this.itemView.findViewById(R.id.icon);

            gridView = this.itemView.findViewById(R.id.grid);
            gridTitleView = (AlwaysMarqueeTextView) this.itemView.findViewById(R.id.grid_main_title);
            gridCheckBox = (CheckBoxImageView) this.itemView.findViewById(R.id.grid_checkbox);
            thumbnailView = (ImageView) this.itemView.findViewById(R.id.picture_thumbnail);
        }

        private void setListeners() {
            // All four views share onClick: the list and grid row bodies and their two checkboxes.
            contentLayout.setOnClickListener(this);
            gridView.setOnClickListener(this);
            checkBox.setOnClickListener(this);
            gridCheckBox.setOnClickListener(this);
        }
        // endregion

        // region[Override]
        //~ Override ======================================================================================================

        @Override
        public void onClick(View view) {
            // The channel is resolved first from the saved positions, so it is known whichever
            // view was tapped.
            DeviceInfo group = items.get(groupPosition);
            List<ChannelInfo> streams = group.getChannels();
            ChannelInfo item = streams.get(childPosition);

            // A tap on the list or grid body is treated as a tap on its checkbox, so the whole row
            // toggles the check.
            if (view == contentLayout) {
                view = checkBox;

            } else if (view == gridView) {
                view = gridCheckBox;
            }

            if (view == checkBox || view == gridCheckBox) {
                if (view instanceof CheckBoxImageView) {
                    // The checkbox's current isChecked() decides the direction. A checked channel
                    // goes to NO and leaves selectedItems. An unchecked one goes to ALL and joins
                    // only while under maxSelectCount; otherwise the listener gets
                    // onSelectionLimitReached with the current size and nothing changes.
                    if (((CheckBoxImageView) view).isChecked()) {
                        item.setCheckState(CheckState.NO);
                        selectedItems.remove(item);
                    } else {
                        if(selectedItems.size() < maxSelectCount) {
                            item.setCheckState(CheckState.ALL);
                            selectedItems.add(item);
                            if (null != onItemClickListener) {

                                if (onItemClickListener instanceof SelectionListener) {
                                    ((SelectionListener) onItemClickListener).onChildSelected(item);
                                }
                            }
                        }else{
                            if (null != onItemClickListener) {

                                if (onItemClickListener instanceof SelectionListener) {
                                    ((SelectionListener) onItemClickListener).onSelectionLimitReached(selectedItems.size());
                                }
                            }
                        }
                    }

                    // The device state is recomputed from its channels after each toggle: with 4
                    // channels, 2 checked gives SOME, 4 gives ALL and 0 gives NO.
                    int checkedCount = 0;
                    for (ChannelInfo stream : streams) {
                        checkedCount = stream.isChecked()? checkedCount+1 : checkedCount;
                    }
                    if (checkedCount >= streams.size()) {
                        group.setCheckState(CheckState.ALL);
                    } else {
                        if (checkedCount > 0) {
                            group.setCheckState(CheckState.SOME);
                        } else {
                            group.setCheckState(CheckState.NO);
                        }
                    }
                }
            }

            // Runs for every click, including ones on unmatched views, so all rows rebind from the
            // model.
            notifyDataSetChanged();
        }
        // endregion
    }

    /**
     * 设备列表分组<br/>
     */
    class MediaGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // region[field]
        //~ field =======================================================================================================
        private AlwaysMarqueeTextView titleView;
        private GroupArrowImageView arrowView;
        private CheckBoxImageView checkBox;
        private ImageView iconView;

        private int groupPosition;
        // endregion

        // region[constructor]
        //~ constructor ===================================================================================================

        public MediaGroupHolder(View view) {
            super(view);
            findViews();
            setListeners();
            showArrow();
        }

        // endregion

        // region[method]
        //~ method ========================================================================================================
        private void showArrow() {
            arrowView.setVisibility(View.VISIBLE);
        }

        private void findViews() {
            this.itemView.setBackgroundColor(this.itemView.getResources().getColor(R.color.main_white_color));
            titleView = (AlwaysMarqueeTextView) this.itemView.findViewById(R.id.main_title);
            arrowView = (GroupArrowImageView) this.itemView.findViewById(R.id.arrow);
            checkBox = (CheckBoxImageView) this.itemView.findViewById(R.id.checkbox);
            iconView = (ImageView) this.itemView.findViewById(R.id.icon);
        }

        private void setListeners() {
            this.itemView.setOnClickListener(this);
            arrowView.setOnClickListener(this);
            checkBox.setOnClickListener(this);
        }
        // endregion

        // region[Override]
        //~ Override ======================================================================================================

        @Override
        public void onClick(View view) {
            // Ignores the click when items is null or groupPosition no longer indexes it.
            if (null == items || items.size() <= groupPosition) {
                return;
            }
            DeviceInfo curItem = items.get(groupPosition);
            if (view == arrowView || view == this.itemView) {
                boolean isSelected = curItem.isSelected();

                // Only one device is open at a time, and clicking the open one closes it.
                // The list scrolls to the raw groupPosition, and onGroupClick receives the new
                // open state.
                for (DeviceInfo item : items) {
                    item.setSelected(false);
                }

                curItem.setSelected(!isSelected);

                if (null != MediaRightBarAdapter.this.recyclerView) {
                    // Unlike ChannelPopAdapter, no offset is added to the position here.
                    MediaRightBarAdapter.this.recyclerView.scrollToPosition(groupPosition);
                }
                if (null != onItemClickListener) {

                    if (onItemClickListener instanceof SelectionListener) {
                        ((SelectionListener) onItemClickListener).onGroupClick(!isSelected, curItem);
                    }
                }

            } else if (view == checkBox) {
                if (view instanceof CheckBoxImageView) {
                    // When the box reports isAllChecked(), each channel of the device is unchecked
                    // and removed from selectedItems, and the device goes to NO.
                    if (((CheckBoxImageView) view).isAllChecked()) {
                        for (ChannelInfo stream : curItem.getChannels()) {
                            stream.setCheckState(CheckState.NO);
                            selectedItems.remove(stream);
                        }

                        curItem.setCheckState(CheckState.NO);
                    } else {
                        // Otherwise each channel is checked in turn while selectedItems is under
                        // maxSelectCount; with hideLocked, a channel whose duration is 3 is forced
                        // to NO and counted in lockedCount instead.
                        int selectedCount = 0;
                        int lockedCount = 0;
                        for (ChannelInfo stream : curItem.getChannels()) {
                            if(selectedItems.size() < maxSelectCount) {
                                if (hideLocked) {
                                    int duration = stream.getDuration();
                                    if (duration == 3) {
                                        stream.setCheckState(CheckState.NO);
                                        lockedCount++;
                                        continue;
                                    }
                                }

                                stream.setCheckState(CheckState.ALL);
                                // contains keeps already selected channels from being added twice,
                                // yet they still count in selectedCount and still trigger
                                // onChildSelected.
                                if (!selectedItems.contains(stream)) {
                                    selectedItems.add(stream);
                                }
                                selectedCount++;


                                if (null != onItemClickListener) {

                                    if (onItemClickListener instanceof SelectionListener) {
                                        ((SelectionListener) onItemClickListener).onChildSelected(stream);
                                    }
                                }
                            }else{

                                // Once the cap is reached, each remaining channel in the loop
                                // sends onSelectionLimitReached and stays as it was.
                                if (null != onItemClickListener) {

                                    if (onItemClickListener instanceof SelectionListener) {
                                        ((SelectionListener) onItemClickListener).onSelectionLimitReached(selectedItems.size());
                                    }
                                }
                            }
                        }

                        // No channel checked calls setAllChecked(false); fewer than the channels
                        // not skipped gives SOME, otherwise ALL. For example, 6 channels with one
                        // of duration 3 skipped under hideLocked give selectedCount 5 against 6 -
                        // 1 = 5, so ALL; if the cap stopped it after 3, SOME.
                        if (selectedCount <= 0) {
                            curItem.setAllChecked(false);
                        } else {
                            if (selectedCount < (curItem.getChannels().size() - lockedCount)) {
                                curItem.setCheckState(CheckState.SOME);
                            } else {
                                curItem.setCheckState(CheckState.ALL);
                            }
                        }
                    }
                }
            }

            // Rebinds everything so arrows, checkboxes and child visibility match the new model.
            notifyDataSetChanged();
        }
        // endregion
    }

    // endregion
}

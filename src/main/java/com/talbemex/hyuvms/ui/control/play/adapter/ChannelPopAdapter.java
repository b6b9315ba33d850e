/*
 * Fills a two-tier popup list: channel groups from mainItems come first and devices from subItems
 * after, each header followed by its channels. A header click opens that one item and closes every
 * other item in both lists, or closes it if it was already open. It then scrolls, redraws, and
 * records the open item for getSelectedGroup or getSelectedChannel. Channel rows are bound for
 * both lists but show only under an open header, and the isSelf flag passed to each bind call
 * picks which list a position indexes. A channel tap reports its ChannelInfo through a listener
 * that implements ChannelSelectListener.
 */
package com.talbemex.hyuvms.ui.control.play.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.BaseRecyclerAdapter;
import com.talbemex.hyuvms.ui.component.GroupArrowImageView;
import com.talbemex.hyuvms.ui.control.play.model.base.PlayItemInfo;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelGroup;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelInfo;
import com.talbemex.hyuvms.ui.control.play.model.bean.DeviceInfo;

import java.util.List;

/**
 * <pre>
 *     desc   : 媒体资源弹出菜单栏适配器
 * </pre>
 */

public class ChannelPopAdapter extends GroupedListAdapter<ChannelGroup, DeviceInfo, ChannelInfo, ChannelPopAdapter.ChannelGroupHolder, ChannelPopAdapter.ChannelChildHolder> {

    /**
     * Holds only the most recently inflated header and row views; each create call overwrites
     * them, and binding works through the holders' own views instead.
     */
    private View channelGroupView;
    private View channelChildView;
    /**
     * When true, rows under an open item whose channel reports getDuration() of 3 are hidden; it
     * is read at bind time, so a change shows only after the next rebind.
     */
    private boolean hideLocked = false;

    /**
     * Set by ChannelGroupHolder.onClick: holds the open device, or null when a channel group is
     * open or nothing is.
     */
    private DeviceInfo selectedGroup = null;
    /**
     * Holds the open ChannelGroup; it is updated together with selectedGroup, so at most one of
     * the two is non-null after a header click.
     */
    private ChannelGroup selectedChannel = null;

    // region[method]
    //~ method ========================================================================================================
    protected ChannelGroupHolder createGroupHolder(LayoutInflater inflater) {
        // Inflated with no parent, so the root's layout params from XML are not kept; the next
        // lines give it full width and content height explicitly.
        channelGroupView = inflater.inflate(R.layout.channel_pop_view_list_item, null);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        channelGroupView.setLayoutParams(layoutParams);
        return new ChannelGroupHolder(channelGroupView);
    }

    @Override
    protected void bindSubHolder(ChannelChildHolder holder, int groupPosition, int childPosition, boolean isSelf) {
        // Delegates so child binding lives in one method; isSelf true means the row belongs to a
        // ChannelGroup in mainItems rather than a device in subItems.
        bindChildHolder(holder, groupPosition, childPosition, isSelf);

    }

    @Override
    protected void bindMainHolder(ChannelGroupHolder holder, int groupPosition, boolean isSelf) {
        // Same delegation for headers, where isSelf again selects mainItems over subItems.
        bindGroupHolder(holder, groupPosition, isSelf);
    }

    protected void bindChildHolder(ChannelChildHolder holder, int groupPosition, int childPosition, boolean isSelf) {
        // Stored so onClick later knows which list to index with the saved positions.
        holder.selected = isSelf;

        int duration;
        ChannelInfo stream;
        List<ChannelInfo> streams;
        PlayItemInfo playItem;
        // Channel-group rows show the channel's address as title with its name below; device rows
        // show only the channel name and remove the subtitle with GONE.
        if (isSelf) {
            ChannelGroup group = mainItems.get(groupPosition);
            playItem = group;
            streams = group.getChannels();
            holder.titleView.setText(group.getChannels().get(childPosition).getAddress());

            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(group.getChannels().get(childPosition).getChannelName());
        } else {
            DeviceInfo main = subItems.get(groupPosition);
            playItem = main;
            streams = main.getChannels();
            holder.titleView.setText(main.getChannels().get(childPosition).getChannelName());
            holder.subtitleView.setVisibility(View.GONE);
        }
        // streams is the same list the title came from, so stream is the ChannelInfo shown in this
        // row.
        stream = streams.get(childPosition);
        int iconRes = stream.getIconRes();
        holder.iconView.setImageResource(iconRes);
        // Only the last channel of an item shows its divider: with 4 channels, childPosition 3
        // gives 4 == 3 + 1, so it is visible, while positions 0 to 2 hide it.
        if (streams.size() == childPosition + 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }

        // A row is visible only when its parent item is open; under an open item, hideLocked
        // further hides channels whose duration is 3. Visibility is set on every branch because
        // recycled holders keep their last value.
        if (playItem.isSelected()) {
            if (hideLocked) {
                duration = stream.getDuration();
                if (duration == 3) {
                    holder.itemView.setVisibility(View.GONE);
                } else {
                    holder.itemView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.itemView.setVisibility(View.GONE);
        }

        // Saved for onClick, which looks the channel up again from these positions.
        holder.groupPosition = groupPosition;
        holder.childPosition = childPosition;
    }

    protected void bindGroupHolder(ChannelGroupHolder holder, int groupPosition, boolean isSelf) {
        // Despite the name, this records whether the header is a ChannelGroup from mainItems;
        // onClick uses it to pick the list, while the open state comes from isSelected().
        holder.expanded = isSelf;
        PlayItemInfo playItem;
        // Every channel group uses the same collection icon; devices supply their own icon
        // resource.
        if (isSelf) {
            ChannelGroup group = mainItems.get(groupPosition);
            playItem = group;
            holder.titleView.setText(group.getGroupName());
            holder.iconView.setImageResource(R.mipmap.list_collection_channel);
        } else {
            DeviceInfo child = subItems.get(groupPosition);
            playItem = child;
            holder.titleView.setText(child.getDeviceName());
            int iconRes = child.getDeviceIcon();
            holder.iconView.setImageResource(iconRes);
        }
        holder.divider.setVisibility(View.VISIBLE);
        holder.groupPosition = groupPosition;

        // An open header shows arrow type 1 and hides its divider, and a closed one shows arrow
        // type 2 with the divider; this overrides the VISIBLE set just above.
        if (playItem.isSelected()) {
            holder.arrowView.setGroupArrowType(1);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.arrowView.setGroupArrowType(2);
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    public DeviceInfo getSelectedGroup() {
        return selectedGroup;
    }

    public ChannelGroup getSelectedChannel() {
        return selectedChannel;
    }


    /**
     * Does not call notifyDataSetChanged itself, so rows already on screen keep their visibility
     * until rebound.
     */
    public void setHideLocked(boolean hideLocked) {
        this.hideLocked = hideLocked;
    }

    /**
     * Channel rows report through this only when the adapter's onItemClickListener implements it;
     * a plain OnItemClickListener gets no call from them.
     */
    public interface ChannelSelectListener extends BaseRecyclerAdapter.OnItemClickListener {
        void onItemSelected(ChannelInfo item);
    }

    /**
     * Inner and non-static so it can read mainItems, subItems and onItemClickListener of the
     * enclosing adapter.
     */
    class ChannelChildHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // region[field]
        //~ field =======================================================================================================
        private LinearLayout itemLayout;
        private AlwaysMarqueeTextView titleView;
        private AlwaysMarqueeTextView subtitleView;
        private ImageView iconView;
        private View divider;
        private boolean selected;

        public int groupPosition;
        public int childPosition;
        // endregion

        // region[constructor]
        //~ constructor ===================================================================================================
        public ChannelChildHolder(View view) {
            super(view);
            findViews();
            setListeners();
        }
        // endregion

        // region[method]
        //~ method ========================================================================================================
        private void findViews() {
            itemLayout = (LinearLayout)this.itemView.findViewById(R.id.list_item);
            // Each channel row gets the common background color, which sets it apart from header
            // rows built from the same layout.
            itemLayout.setBackgroundResource(R.color.bg_common_color);
            titleView = (AlwaysMarqueeTextView) this.itemView.findViewById(R.id.main_title);
            subtitleView = (AlwaysMarqueeTextView) this.itemView.findViewById(R.id.sub_title);
            iconView = (ImageView) this.itemView.findViewById(R.id.icon);
            divider = this.itemView.findViewById(R.id.divider);
        }

        private void setListeners() {
            this.itemView.setOnClickListener(this);
        }
        // endregion

        // region[Override]
        //~ Override ======================================================================================================

        @Override
        public void onClick(View view) {
            if (view == this.itemView) {


                // The channel is looked up at click time from the saved positions, so the reported
                // ChannelInfo is whatever sits at that place in the list now.
                if (null != onItemClickListener && onItemClickListener instanceof ChannelSelectListener) {

                    ChannelInfo item;
                    if (selected) {
                        List<ChannelInfo> streams = mainItems.get(groupPosition).getChannels();
                        item = streams.get(childPosition);
                    } else {
                        List<ChannelInfo> streams = subItems.get(groupPosition).getChannels();
                        item = streams.get(childPosition);
                    }
                    ((ChannelSelectListener) onItemClickListener).onItemSelected(item);
                }
            }
        }
        // endregion
    }

    /**
     * 设备列表分组<br/>
     */
    class ChannelGroupHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        // region[field]
        //~ field =======================================================================================================

        private AlwaysMarqueeTextView titleView;
        private GroupArrowImageView arrowView;
        private ImageView iconView;
        private View divider;
        /**
         * True for a ChannelGroup header and false for a device header, as set in bindGroupHolder.
         */
        private boolean expanded;

        private int groupPosition;
        // endregion

        // region[constructor]
        //~ constructor ===================================================================================================

        public ChannelGroupHolder(View view) {
            // findViews must run first, because setListeners and showArrow both use arrowView.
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
            titleView = (AlwaysMarqueeTextView) this.itemView.findViewById(R.id.main_title);
            arrowView = (GroupArrowImageView) this.itemView.findViewById(R.id.arrow);
            iconView = (ImageView) this.itemView.findViewById(R.id.icon);
            divider = this.itemView.findViewById(R.id.divider);
        }

        private void setListeners() {
            this.itemView.setOnClickListener(this);
            // Both the row and its arrow route to the same onClick, so a tap on either toggles the
            // item.
            arrowView.setOnClickListener(this);
        }
        // endregion

        // region[Override]
        //~ Override ======================================================================================================

        @Override
        public void onClick(View view) {
            if (view == arrowView || view == this.itemView) {
                PlayItemInfo curItem;

                boolean isSelf;

                // The previous open state is read before everything is cleared; otherwise every
                // click would look like opening a closed item.
                if (expanded) {
                    curItem = mainItems.get(groupPosition);
                    isSelf = curItem.isSelected();
                } else {
                    curItem = subItems.get(groupPosition);
                    isSelf = curItem.isSelected();
                }

                // Clearing both lists keeps one open item across channel groups and devices
                // together.
                for(PlayItemInfo item:mainItems){
                    item.setSelected(false);
                }
                for(PlayItemInfo item:subItems){
                    item.setSelected(false);
                }

                // Toggle: clicking the open item leaves everything closed, and clicking any other
                // item opens it alone.
                curItem.setSelected(!isSelf);

                // The list scrolls to groupPosition + 1 for a main group, and mainItems.size()
                // + groupPosition + 2 for a device. All main groups were just closed, so they add
                // no child rows. For example, 3 main groups and device 0 give 5.
                if (recyclerView != null) {
                    if (expanded) {
                        recyclerView.scrollToPosition(groupPosition+1);
                    } else {
                        recyclerView.scrollToPosition(mainItems.size() + groupPosition + 2);
                    }
                }

                // Rebinds every row, so children under the old item hide and those under the new
                // one appear, with arrows and dividers updated.
                notifyDataSetChanged();

                // Mirrors the new state into the two fields: nothing open clears both, an open
                // DeviceInfo fills selectedGroup, and an open ChannelGroup fills selectedChannel.
                if (!curItem.isSelected()) {
                    selectedGroup = null;
                    selectedChannel = null;
                } else {
                    if(curItem instanceof DeviceInfo){
                        selectedGroup = (DeviceInfo) curItem;
                        selectedChannel = null;
                    }else{
                        selectedGroup = null;
                        selectedChannel = (ChannelGroup) curItem;
                    }
                }
            }
        }
        // endregion
    }

    protected ChannelChildHolder createChildHolder(LayoutInflater inflater) {
        // Same no-parent inflation as the header; rows reuse the header layout and differ only in
        // the views each holder looks up.
        channelChildView = inflater.inflate(R.layout.channel_pop_view_list_item, null);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        channelChildView.setLayoutParams(layoutParams);
        return new ChannelChildHolder(channelChildView);
    }

    /**
     * Base-class hooks for both row kinds; they forward to the local builders above.
     */
    @Override
    protected ChannelChildHolder createSubHolder(LayoutInflater inflater) {
        return createChildHolder(inflater);
    }

    @Override
    protected ChannelGroupHolder createMainHolder(LayoutInflater inflater) {
        return createGroupHolder(inflater);
    }

    /**
     * Returns the channels of an open ChannelGroup, or null when the group at gp is closed.
     */
    @Override
    protected List<ChannelInfo> getSubItems(int gp) {
        ChannelGroup group = mainItems.get(gp);
        if(group.isSelected()){
            return group.getChannels();
        }
        return null;
    }

    /**
     * Applies the same rule to devices in subItems: channels only while the device is open,
     * otherwise null.
     */
    @Override
    protected List<ChannelInfo> getChildItems(int gp) {
        DeviceInfo group = subItems.get(gp);
        if(group.isSelected()){
            return group.getChannels();
        }
        return null;
    }

    // endregion
}

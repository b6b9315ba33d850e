/*
 * Extra callbacks raised when the adapter's item click listener is a SelectionListener: limit
 * reached with the current count, channel checked, group long-pressed, group expanded or
 * collapsed.
 */
package com.talbemex.hyuvms.ui.control.play.adapter;

import com.talbemex.hyuvms.ui.component.BaseRecyclerAdapter;
import com.talbemex.hyuvms.ui.control.play.model.base.PlayItemInfo;
import com.talbemex.hyuvms.ui.control.play.model.bean.ChannelGroup;

public interface SelectionListener extends BaseRecyclerAdapter.OnItemClickListener {
    void onSelectionLimitReached(int size);

    void onChildSelected(PlayItemInfo child);

    void onGroupLongClick(ChannelGroup channelGroup);

    void onGroupClick(boolean expanded, PlayItemInfo group);
}

/*
 * Feeds an ExpandableListView with one group per MediaGroup, headed by "date(count)". Each group's
 * children are pages of thumbnails laid out in a grid. Each child view wraps a ThumbnailAdapter
 * over a sub-list of the group's items, sized by itemsPerPage. Its click listener reports the
 * clicked item's index within the whole group to the registered OnThumbnailClickListener. The last
 * clicked index is kept in selectedPosition, which getChild and getChildId read instead of the
 * child position. Column count and page size come from the screen metrics in CustomApplication at
 * construction time.
 */
package com.talbemex.hyuvms.ui.control.images;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.entity.MediaGroup;
import com.talbemex.hyuvms.entity.MediaItem;
import com.talbemex.hyuvms.ui.control.dialog.ThrottledItemClickListener;

import java.util.List;

public class ImageGroupAdapter extends BaseExpandableListAdapter {
    private List<MediaGroup> groups;
    private LayoutInflater inflater;
    private PictureVideoFragment fragment;
    private int columnCount = 4;
    private int itemsPerPage = 1;
    /**
     * startIndex and endIndex are scratch values shared by every getChildView call; the per-view
     * offset is copied into the holder so click handlers never read a later call's value.
     */
    private int startIndex = 0;
    private int endIndex = 0;
    private int selectedPosition = 0;

    private OnThumbnailClickListener thumbnailClickListener;

    public ImageGroupAdapter(PictureVideoFragment fragment, List<MediaGroup> groups) {
        this.fragment = fragment;
        this.groups = groups;
        this.inflater = this.fragment.getActivity().getLayoutInflater();

        if (CustomApplication.getInstance().getNetworkState().isPortrait()) {
            columnCount = 5;
        }
        // Integer arithmetic: width divided by the column count gives a cell size, height divided
        // by that gives a row count, and the result is multiplied by columnCount + 5. For a
        // 1080x1920 portrait screen: 1080 / 5 = 216, 1920 / 216 = 8, and 8 * 10 = 80 items per
        // page.
        itemsPerPage = CustomApplication.getInstance().getNetworkState().getHeightPixels() / (CustomApplication.getInstance().getNetworkState().getWidthPixels() / columnCount) * (columnCount + 5);
    }


    public MediaItem getMediaItem(int groupPosition, int childPosition) {
        MediaItem item;
        // childPosition is not used here; the item comes from the last clicked index, falling back
        // to the group's first item when that index lies past the end of this group.
        if (selectedPosition < groups.get(groupPosition).getItems().size()) {
            item = groups.get(groupPosition).getItems().get(selectedPosition);
        } else {
            item = groups.get(groupPosition).getItems().get(0);
        }
        return item;
    }

    public void setOnThumbnailClickListener(OnThumbnailClickListener listener) {
        thumbnailClickListener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getMediaItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return selectedPosition < groups.get(groupPosition).getItems().size() ? selectedPosition : 0;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean b, View view, ViewGroup viewGroup) {
        final ChildViewHolder holder;
        if (view == null) {
            holder = new ChildViewHolder();
            view = inflater.inflate(R.layout.images_listview_thumbnail_layout, null);
            holder.gridView = (ImagesGridView) view.findViewById(R.id.images_listview_image_gridview);
            holder.gridView.setNumColumns(columnCount);

            // For a fresh view the page starts at itemsPerPage * childPosition, and endIndex is
            // then clamped to the group size. With 80 per page, child 1 of a 100-item group gets
            // the sub-list 80..100.
            startIndex = itemsPerPage * childPosition;
            endIndex = startIndex + itemsPerPage;

            endIndex = groups.get(groupPosition).getItems().size() < endIndex ? groups.get(groupPosition).getItems().size() : endIndex;
            holder.gridAdapter = new ThumbnailAdapter(fragment.getActivity(), groups.get(groupPosition).getItems().subList(startIndex, endIndex), columnCount);
            holder.gridView.setAdapter(holder.gridAdapter);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
            // For a recycled view, a group smaller than one page always starts at 0; otherwise the
            // start is computed as for a fresh view. Only the grid adapter's items are swapped,
            // and requestLayout makes the grid measure again for the new item count.
            if (groups.get(groupPosition).getItems().size() < itemsPerPage) {
                startIndex = 0;
            } else {
                startIndex = itemsPerPage * childPosition;
            }

            endIndex = startIndex + itemsPerPage;

            endIndex = groups.get(groupPosition).getItems().size() < endIndex ? groups.get(groupPosition).getItems().size() : endIndex;
            holder.gridAdapter.setItems(groups.get(groupPosition).getItems().subList(startIndex, endIndex));
            holder.gridView.requestLayout();
        }

        // Stored on the holder because the listener below reads these values when a click happens,
        // after other getChildView calls may have changed startIndex.
        holder.groupIndex = groupPosition;
        holder.startOffset = startIndex;

        final ChildViewHolder captured = holder;
        // Replaced on every bind so that a click maps to the holder's current group and offset.
        // Clicking position 3 on a page starting at 80 records and reports item index 83.
        holder.gridView.setOnItemClickListener(new ThrottledItemClickListener() {
            @Override
            public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = captured.startOffset + position;

                if (thumbnailClickListener != null) {
                    ImageView imageView = (ImageView) view.findViewById(R.id.images_thumbnail_item_selected_bg_imageview);
                    thumbnailClickListener.onThumbnailClick(captured.groupIndex, captured.startOffset + position, imageView);
                }
            }
        });
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Integer division plus one: 100 items at 80 per page gives 2 children, and 30 items gives
        // 1.
        return groups.get(groupPosition).getItems().size() / itemsPerPage + 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean b, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;
        if (view == null) {
            holder = new GroupViewHolder();
            view = inflater.inflate(R.layout.images_listview_date_info_layout, null);
            holder.dateTextView = (TextView) view.findViewById(R.id.images_date_textview);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        String date = groups.get(groupPosition).getDate() + "(" + groups.get(groupPosition).getCount() + ")";
        holder.dateTextView.setText(date);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        // Child ids come from selectedPosition rather than from the child's own position, so they
        // are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnThumbnailClickListener {
        void onThumbnailClick(int groupIndex, int itemIndex, ImageView imageView);
    }

    /**
     * Kept in the child view's tag so a recycled view reuses its grid and adapter.
     */
    public class ChildViewHolder {
        public ImagesGridView gridView;
        public ThumbnailAdapter gridAdapter;
        public int groupIndex;
        public int startOffset;
    }

    public class GroupViewHolder {
        public TextView dateTextView;
    }
}

/*
 * Adapts a list of media items to a grid of square thumbnail cells. getView inflates a cell once,
 * keeps its views in a holder and sizes it to the screen width divided by the column count. On
 * every bind it shows a placeholder, tags the image view with the item and hands the item's path
 * to the shared bitmap cache, whose callback draws only if that tag still matches. The selected
 * and video overlays follow the item's flags.
 */
package com.talbemex.hyuvms.ui.control.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.app.CustomApplication;
import com.talbemex.hyuvms.entity.MediaItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThumbnailAdapter extends BaseAdapter {

    /**
     * Views looked up once per inflated cell and kept in the cell's tag, so reused cells skip
     * findViewById.
     */
    public class ViewHolder {
        public RelativeLayout layout;
        public ImageView thumbnail;
        public ImageView videoBg;
        public ImageView selectedBg;
    }

    private LayoutInflater inflater;
    /**
     * The adapter keeps its own list: the constructor and setItems copy the caller's elements into
     * it instead of holding the caller's list.
     */
    private List<MediaItem> items = new CopyOnWriteArrayList<>();

    private int columnCount;

    public ThumbnailAdapter(Context context, List<MediaItem> items, int numberOfColumns) {
        columnCount = numberOfColumns;
        this.items.clear();
        this.items.addAll(items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the whole contents, then notifies the grid so that visible cells rebind.
     */
    public void setItems(List<MediaItem> itemList) {
        items.clear();
        items.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not tied to items across setItems.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.images_listview_thumbnail_item_layout, null);

            // Example: a 1080 pixel wide screen with 4 columns gives 270 pixel cells. Integer
            // division drops any remainder, and a columnCount of 0 throws ArithmeticException.
            int itemSize = CustomApplication.getInstance().getNetworkState().getWidthPixels() / columnCount;

            viewHolder.layout = (RelativeLayout) view.findViewById(R.id.images_thumbnail_item_layout);
            // The cast requires the cell's root layout to sit inside a LinearLayout. Width and
            // height are then set equal so the cell is square.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewHolder.layout.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            viewHolder.layout.setLayoutParams(params);

            viewHolder.thumbnail = (ImageView) view.findViewById(R.id.images_thumbnail_item_imageview);
            viewHolder.selectedBg = (ImageView) view.findViewById(R.id.images_thumbnail_item_selected_bg_imageview);
            viewHolder.videoBg = (ImageView) view.findViewById(R.id.images_thumbnail_item_video_bg_imageview);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final MediaItem item = items.get(i);

        // The placeholder is set first, because a reused cell still shows the previous item's
        // bitmap until the new one arrives.
        viewHolder.thumbnail.setImageResource(R.mipmap.image_no_image_bg);
        // The load callback compares against this tag by reference, so it drops bitmaps for an
        // item the cell no longer shows.
        viewHolder.thumbnail.setTag(item);

        BitmapCache.getInstance().load(item.getPath(), viewHolder.thumbnail, true, new BitmapCache.BitmapLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
                // Only apply the bitmap if the recycled view still shows this item
                if (imageView != null && imageView.getTag() != null && imageView.getTag() == item) {
                    imageView.setImageDrawable(new BitmapDrawable(bitmap));
                }
            }
        });

        // Both overlays are set in each branch, since a reused cell keeps the visibility left by
        // its previous item.
        if (item.isSelected()) {
            viewHolder.selectedBg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedBg.setVisibility(View.GONE);
        }

        if (item.getType() == MediaItem.MediaType.VIDEO) {
            viewHolder.videoBg.setVisibility(View.VISIBLE);
        } else {
            viewHolder.videoBg.setVisibility(View.GONE);
        }

        return view;
    }

}

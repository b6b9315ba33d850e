/*
 * Builds one page per MediaItem. Each page is a FrameLayout in the current background colour
 * holding an ImageViewTouch with a bitmap decoded at a reduced sample size; a video page also gets
 * a centred play button. The image view of each page that exists is kept in pageViews under its
 * position, so setFullScreen, setBackgroundColor and getPageView can reach live pages. destroyItem
 * removes the entry again.
 */
package com.talbemex.hyuvms.ui.control.images;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talbemex.hyuvms.entity.MediaItem;

import java.util.List;

/**
 * 图片浏览的页面：图片页显示可缩放的原图，视频页显示缩略图和播放按钮，点击播放交给 OnMediaClickListener。
 */
public class ImageViewPagerAdapter extends PagerAdapter {

    public interface OnMediaClickListener {
        /** 视频页的播放按钮被点击：视频文件路径与页序号。 */
        void onMediaClick(String filePath, int index);
    }

    private final Activity activity;
    private final List<MediaItem> items;
    /**
     * Holds only pages that currently exist, keyed by position; the ViewPager decides which ones
     * those are.
     */
    private final SparseArray<ImageViewTouch> pageViews = new SparseArray<>();
    private int backgroundColor;
    private final int viewMode;
    private boolean fullScreen = false;
    private OnMediaClickListener mediaClickListener;

    public ImageViewPagerAdapter(Activity activity, List<MediaItem> items, int backgroundColor, boolean cycle, int viewMode) {
        this.activity = activity;
        this.items = items;
        this.backgroundColor = backgroundColor;
        this.viewMode = viewMode;
    }

    public void setOnMediaClickListener(OnMediaClickListener listener) {
        this.mediaClickListener = listener;
    }

    /** 全屏与否改变页面大小，页面回到适配大小。 */
    public void setFullScreen(boolean fullScreen) {
        // Nothing is reset when the mode does not change, so a user's zoom survives repeated calls
        // with the same value.
        if (this.fullScreen != fullScreen) {
            this.fullScreen = fullScreen;
            for (int i = 0; i < pageViews.size(); i++) {
                ImageViewTouch view = pageViews.valueAt(i);
                // Reapplies the same bitmap with its zoom cleared, so the fit is recomputed from
                // the view's current size. onLayout recomputes the fit again if the size changes
                // later.
                view.resetDisplayBitmap(view.bitmapDisplayed.getBitmap(), true);
            }
        }
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        // The parent of each image view is the page FrameLayout built in instantiateItem, so the
        // colour goes on the page behind the image.
        for (int i = 0; i < pageViews.size(); i++) {
            ((View) pageViews.valueAt(i).getParent()).setBackgroundColor(color);
        }
    }

    /** 已创建的页面中 position 页的图片控件，未创建时为 null。 */
    public ImageViewTouch getPageView(int position) {
        return pageViews.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // 删除后页面重新创建
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final MediaItem item = items.get(position);
        FrameLayout page = new FrameLayout(activity);
        page.setBackgroundColor(backgroundColor);
        ImageViewTouch imageView = new ImageViewTouch(activity);
        imageView.setViewMode(viewMode);
        page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        boolean video = item.getType() == MediaItem.MediaType.VIDEO;
        // A video page decodes its picture from getPath, while an image page and the play callback
        // use getFilePath.
        imageView.resetDisplayBitmap(decode(video ? item.getPath() : item.getFilePath()), true);
        if (video) {
            ImageView playButton = new ImageView(activity);
            playButton.setImageResource(android.R.drawable.ic_media_play);
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaClickListener != null) {
                        // item and position are captured when the page is built, so the callback
                        // reports the page as it was created.
                        mediaClickListener.onMediaClick(item.getFilePath(), position);
                    }
                }
            });
            page.addView(playButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // A page built again for the same position replaces the older entry.
        pageViews.put(position, imageView);
        container.addView(page);
        // The page itself is the key object, which is why isViewFromObject compares by identity.
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed only if it still belongs to the page being destroyed, so a newer
        // page stored under the same position keeps its entry.
        if (pageViews.get(position) != null && pageViews.get(position).getParent() == object) {
            pageViews.remove(position);
        }
        container.removeView((View) object);
    }

    /** 按屏幕大小抽样解码，避免大图占满内存。 */
    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int screen = Math.max(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        int sample = 1;
        // Halves the image while half the current long side is still at least the screen's long
        // side. For a 4000x3000 image on a 1920px screen, 4000/2 = 2000 >= 1920 gives a sample of
        // 2, and 4000/4 = 1000 stops the loop, so about 2000x1500 is decoded.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= screen) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}

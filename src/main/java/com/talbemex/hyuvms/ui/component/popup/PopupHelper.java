package com.talbemex.hyuvms.ui.component.popup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talbemex.hyuvms.ui.component.popup.event.PopupClickEvent;
import com.talbemex.hyuvms.ui.component.popup.event.PopupSelectionListener;

/**
 * Popover shown at a button inside a root layout: the content is laid over the root next to the
 * button, and a tap outside the content takes it away. Its size is set directly (setContentSize)
 * or comes from a size callback as a column of equal items.
 */
public class PopupHelper {

    /**
     * Where the content goes relative to the button.
     */
    public static final int BELOW = 1;
    public static final int ABOVE = 2;

    private final ViewGroup root;
    private View contentView;
    private FrameLayout layer;
    private Point contentSize;
    private PopupSizeCallback sizeCallback;
    private PopupSelectionListener selectionListener;
    private PopupClickEvent.ConfigurationListener configurationListener;
    private PopupClickEvent currentEvent;

    public PopupHelper(ViewGroup root) {
        this.root = root;
    }

    /**
     * Inflates the content; its views can be looked up at once through getContentView().
     */
    public void setContentLayout(int layoutId) {
        dismiss();
        contentView = LayoutInflater.from(root.getContext()).inflate(layoutId, null, false);
        // Taps on the content stay in it and do not close the popup.
        contentView.setClickable(true);
        layer = null;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * Makes the layer that holds the content over the root.
     */
    public void build() {
        final Context context = root.getContext();
        layer = new FrameLayout(context) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                if (configurationListener != null && currentEvent != null) {
                    configurationListener.onConfigurationChanged(currentEvent, newConfig);
                }
            }
        };
        layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layer.addView(contentView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    public boolean isShowing() {
        return layer != null && layer.getParent() != null;
    }

    /**
     * Shows the content centred on the button, above or below it, kept inside the root.
     */
    public void show(View anchor, int position) {
        if (layer == null) {
            build();
        }
        if (isShowing()) {
            dismiss();
        }
        Point size = getContentSize();
        int width;
        int height;
        if (size != null) {
            width = size.x;
            height = size.y;
        } else {
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = contentView.getMeasuredWidth();
            height = contentView.getMeasuredHeight();
        }
        int[] anchorLocation = new int[2];
        int[] rootLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        root.getLocationInWindow(rootLocation);
        Point origin = place(anchorLocation[0] - rootLocation[0], anchorLocation[1] - rootLocation[1],
                anchor.getWidth(), anchor.getHeight(), width, height, root.getWidth(), root.getHeight(), position);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                size != null ? size.x : FrameLayout.LayoutParams.WRAP_CONTENT,
                size != null ? size.y : FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = origin.x;
        params.topMargin = origin.y;
        contentView.setLayoutParams(params);
        root.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        currentEvent = new PopupClickEvent(this, anchor);
        if (selectionListener != null) {
            selectionListener.onShow(currentEvent);
        }
    }

    /**
     * Top-left corner of content of width x height next to a button at (x, y) of the given size,
     * centred on it horizontally and kept inside a root of rootWidth x rootHeight.
     */
    static Point place(int x, int y, int anchorWidth, int anchorHeight, int width, int height,
                       int rootWidth, int rootHeight, int position) {
        int left = x + anchorWidth / 2 - width / 2;
        int top = position == ABOVE ? y - height : y + anchorHeight;
        left = Math.max(0, Math.min(left, rootWidth - width));
        top = Math.max(0, Math.min(top, rootHeight - height));
        return new Point(left, top);
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        root.removeView(layer);
        if (selectionListener != null && currentEvent != null) {
            selectionListener.onHide(currentEvent);
        }
    }

    /**
     * The size set last, else the callback's column of items, else null (the content's own size).
     */
    private Point getContentSize() {
        if (contentSize != null) {
            return contentSize;
        }
        if (sizeCallback != null) {
            Point item = sizeCallback.getItemSize();
            return new Point(item.x, item.y * sizeCallback.getItemCount());
        }
        return null;
    }

    public void setContentSize(Point size) {
        this.contentSize = size;
        if (isShowing() && size != null) {
            ViewGroup.LayoutParams params = contentView.getLayoutParams();
            params.width = size.x;
            params.height = size.y;
            contentView.setLayoutParams(params);
        }
    }

    /**
     * Size of a panel for the orientation: a third of the long side by four fifths of the short
     * one in landscape, half the short side by three fifths of the long one in portrait.
     */
    public Point getSizeForOrientation(int orientation) {
        DisplayMetrics metrics = root.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return new Point(longSide / 3, shortSide * 4 / 5);
        }
        return new Point(shortSide / 2, longSide * 3 / 5);
    }

    public void setSizeCallback(PopupSizeCallback callback) {
        this.sizeCallback = callback;
    }

    public void setSelectionListener(PopupSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setConfigurationListener(PopupClickEvent.ConfigurationListener listener) {
        this.configurationListener = listener;
    }

    /**
     * Size of the content as a column of getItemCount() items of getItemSize() each.
     */
    public interface PopupSizeCallback {
        int getItemCount();

        Point getItemSize();
    }
}

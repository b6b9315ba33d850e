/*
 * Grid of thumbnails that measures to the full height of all its rows, so an enclosing scroller
 * shows every row at once.
 */
package com.talbemex.hyuvms.ui.control.images;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 缩略图网格：放在可展开列表的子项里，按全部行的高度测量，不自己滚动。
 */
public class ImagesGridView extends GridView {

    public ImagesGridView(Context context) {
        super(context);
    }

    public ImagesGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a measure spec can carry, so AT_MOST with it
        // lets GridView size itself to every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}

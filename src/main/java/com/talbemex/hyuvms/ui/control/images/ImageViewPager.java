/*
 * ViewPager subclass with the standard constructors and no behaviour of its own.
 */
package com.talbemex.hyuvms.ui.control.images;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览的翻页控件。图片页的触摸由 ImagesViewActivity 判断后转给 onTouchEvent。
 */
public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

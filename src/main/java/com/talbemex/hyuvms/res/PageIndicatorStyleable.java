package com.talbemex.hyuvms.res;

import com.talbemex.hyuvms.R;

/**
 * The attribute arrays that the custom views read by index (res/values/attrs.xml keeps the order).
 */
public final class PageIndicatorStyleable {
    /** 0 select index, 1 multi-select, 2 item drawable, 3 item count (PageIndicatorsView) */
    public static final int[] PageIndicator = R.styleable.PageIndicator;
    /** 0–5 normal, selected, first normal/selected, last normal/selected backgrounds; 6 tab count (TabImageViewGroup) */
    public static final int[] tab_button_group = R.styleable.tab_button_group;
    /** 0–9 the calendar colours (ZCalendarCard) */
    public static final int[] ZCalendarCardPicker = R.styleable.ZCalendarCardPicker;

    private PageIndicatorStyleable() {
    }
}

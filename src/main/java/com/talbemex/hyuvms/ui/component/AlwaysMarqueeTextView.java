package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直滚动的TextView: a single-line text that scrolls (marquee) whenever it is too long, whether
 * or not it has the focus.
 */
public class AlwaysMarqueeTextView extends TextView {

    public AlwaysMarqueeTextView(Context context) {
        this(context, null);
    }

    public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
    }

    /**
     * The marquee of a TextView runs only while it is focused, so this view reports focus always.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    /**
     * Starts the marquee again from the first character (after the text or the width changed). Not named
     * startMarquee: TextView has its own, which its layout code calls (overridable on the test host).
     */
    public void refreshMarquee() {
        setEllipsize(null);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
    }
}

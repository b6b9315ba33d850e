/*
 * Shows an up or down arrow on a group row and keeps the type it was given, so callers can read it
 * back. The constructor applies the collapsed default, so a new view already shows the down arrow.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talbemex.hyuvms.R;

/**
 * Arrow of a group row: type 1 the group is open, type 2 it is closed.
 */
public class GroupArrowImageView extends ImageView {

    public static final int TYPE_EXPANDED = 1;
    public static final int TYPE_COLLAPSED = 2;

    private int groupArrowType = TYPE_COLLAPSED;

    public GroupArrowImageView(Context context) {
        this(context, null);
    }

    public GroupArrowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGroupArrowType(groupArrowType);
    }

    public void setGroupArrowType(int type) {
        // Any value other than 1 falls back to collapsed, so the stored type is always 1 or 2.
        groupArrowType = type == TYPE_EXPANDED ? TYPE_EXPANDED : TYPE_COLLAPSED;
        setImageResource(groupArrowType == TYPE_EXPANDED ? R.mipmap.list_up : R.mipmap.list_down);
    }

    public int getGroupArrowType() {
        return groupArrowType;
    }
}

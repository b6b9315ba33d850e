package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talbemex.hyuvms.R;

/**
 * Three-state check box of the channel lists, in the order of CheckState: 1 all checked, 2 some
 * checked (a group with part of its channels ticked), 3 not checked.
 */
public class CheckBoxImageView extends ImageView {

    public static final int TYPE_ALL = 1;
    public static final int TYPE_SOME = 2;
    public static final int TYPE_NO = 3;

    private int checkBoxType = TYPE_NO;

    public CheckBoxImageView(Context context) {
        this(context, null);
    }

    public CheckBoxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCheckBoxType(checkBoxType);
    }

    /**
     * Any value other than 1 or 2 is stored as 3 (not checked).
     */
    public void setCheckBoxType(int type) {
        checkBoxType = (type == TYPE_ALL || type == TYPE_SOME) ? type : TYPE_NO;
        setBackgroundResource(checkBoxType == TYPE_NO ? R.mipmap.list_checkbox_btn
                : R.mipmap.list_checkbox_btn_sel);
        // The partly checked state shows the ticked box faded.
        setAlpha(checkBoxType == TYPE_SOME ? 0.5f : 1f);
    }

    public int getCheckBoxType() {
        return checkBoxType;
    }

    public boolean isChecked() {
        return checkBoxType == TYPE_ALL;
    }

    public boolean isAllChecked() {
        return checkBoxType == TYPE_ALL;
    }

    /**
     * A group counts as checked when at least one of its channels is.
     */
    public boolean isGroupChecked() {
        return checkBoxType != TYPE_NO;
    }
}

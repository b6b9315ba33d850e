/*
 * Image view used as a two-state check box: type 0 shows the selected image and type 1 the
 * unselected image. Any other value is stored and shown as type 1.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talbemex.hyuvms.R;

public class ScanRusultCheckBox extends ImageView
{
    /**
     * Starts at 1, so a new box shows the unselected image.
     */
    private int checkBoxType = 1;

    public ScanRusultCheckBox(Context context)
    {
        this(context, null);
    }

    public ScanRusultCheckBox(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.customCheckBoxStyle);
    }

    public ScanRusultCheckBox(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        setBackGroundType(checkBoxType);
    }

    /**
     * Keeps the field and the background image in step; values other than 0 and 1 fall back to 1.
     */
    private void setBackGroundType(int type)
    {
        switch (type)
        {
            case 0:
                checkBoxType = 0;
                this.setBackgroundResource(R.mipmap.list_checkbox_btn_sel);
                break;
            case 1:
                checkBoxType = 1;
                this.setBackgroundResource(R.mipmap.list_checkbox_btn);
                break;
            default:
                checkBoxType = 1;
                this.setBackgroundResource(R.mipmap.list_checkbox_btn);
        }
    }

    public int getCheckBoxType()
    {
        return checkBoxType;
    }

    /**
     * Goes through setBackGroundType, so passing 5 stores 1 and shows the unselected image.
     */
    public void setCheckBoxType(int checkBoxType)
    {
        setBackGroundType(checkBoxType);
    }

}

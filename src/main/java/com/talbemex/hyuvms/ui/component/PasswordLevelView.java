/*
 * Shows password strength as three equal-width bars. setPasswordLevel fills the first "level"
 * bars, from left to right, with the error, warn and normal colors and fills the rest with the
 * empty color.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PasswordLevelView extends LinearLayout
{
    private TextView strengthBar1 = null;

    private TextView strengthBar2 = null;

    private TextView strengthBar3 = null;

    public PasswordLevelView(Context context)
    {
        this(context, (AttributeSet) null);
    }

    public PasswordLevelView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // With a weight sum of 3, a weight of 1 for each bar and a width of 0, each bar takes
        // exactly one third of the width.
        setWeightSum(3F);
        setOrientation(LinearLayout.HORIZONTAL);
        strengthBar1 = new TextView(context);
        strengthBar2 = new TextView(context);
        strengthBar3 = new TextView(context);
        // Runs before the bars are added, which works because it only sets colors on TextViews
        // already created; it starts all three bars empty.
        setPasswordLevel(0);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT, 1);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                0, LayoutParams.MATCH_PARENT, 1);
        addView(strengthBar1, lp1);
        addView(strengthBar2, lp2);
        addView(strengthBar3, lp3);
    }

    public void setPasswordLevel(int level)
    {
        // ARGB ints with full alpha.
        final int errorColor = 0xFFFD0500;
        final int warnColor = 0xFFFE9D03;
        final int normalColor = 0xFF5CDF02;
        final int emptyColor = 0xFFE1E3E6;
        // The level fills bars from the left: level 2 gives bar1 the error color, bar2 the warn
        // color and bar3 the empty color. Any value other than 1, 2 or 3, including negatives, is
        // shown as level 0.
        switch (level)
        {
            case 3:
                strengthBar1.setBackgroundColor(errorColor);
                strengthBar2.setBackgroundColor(warnColor);
                strengthBar3.setBackgroundColor(normalColor);
                break;
            case 2:
                strengthBar1.setBackgroundColor(errorColor);
                strengthBar2.setBackgroundColor(warnColor);
                strengthBar3.setBackgroundColor(emptyColor);
                break;
            case 1:
                strengthBar1.setBackgroundColor(errorColor);
                strengthBar2.setBackgroundColor(emptyColor);
                strengthBar3.setBackgroundColor(emptyColor);
                break;
            default:
                strengthBar1.setBackgroundColor(emptyColor);
                strengthBar2.setBackgroundColor(emptyColor);
                strengthBar3.setBackgroundColor(emptyColor);
                break;
        }
    }
}

package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.FrameLayout;

/**
 * Bar holding a Toolbar with two arrows laid over its ends: a tap on the left or right arrow
 * scrolls the toolbar by its width, for the items that do not fit on the screen.
 */
public class ToolbarContainer extends FrameLayout {

    private Toolbar toolbar;
    private ImageView leftControler;
    private ImageView rightControler;

    public ToolbarContainer(Context context) {
        super(context);
    }

    public ToolbarContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the arrows and the toolbar; later calls keep the existing ones.
     */
    public void init() {
        if (toolbar != null) {
            return;
        }
        leftControler = new ImageView(getContext());
        leftControler.setImageResource(android.R.drawable.ic_media_previous);
        toolbar = new Toolbar(getContext());
        rightControler = new ImageView(getContext());
        rightControler.setImageResource(android.R.drawable.ic_media_next);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(leftControler, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL));
        addView(rightControler, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        leftControler.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.smoothScrollBy(-toolbar.getWidth(), 0);
            }
        });
        rightControler.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbar.smoothScrollBy(toolbar.getWidth(), 0);
            }
        });
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public View getToolBarLeftControler() {
        return leftControler;
    }

    public View getToolBarRightControler() {
        return rightControler;
    }
}

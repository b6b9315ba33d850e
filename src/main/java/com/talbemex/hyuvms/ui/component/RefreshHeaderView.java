/*
 * Pull-to-refresh header for SwipeToLoadLayout that shows an arrow and hint text, flips the arrow
 * once the pull goes past the header's own height, and switches to a spinning progress image while
 * refreshing. The library callbacks drive a small state machine: onPrepare sets PULL_REFRESH,
 * onMove toggles between PULL_REFRESH and RELEASE_REFRESH, onRefresh shows the loading look, and
 * onReset returns to DONE and the idle look.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;

public class RefreshHeaderView extends LinearLayout implements
        com.aspsine.swipetoloadlayout.SwipeRefreshTrigger, com.aspsine.swipetoloadlayout.SwipeTrigger
{
    private TextView infoText;
    private ImageView arrowImage;
    private ImageView progressImage;
    /**
     * Transitions in the drag callback happen only between PULL_REFRESH and RELEASE_REFRESH. In
     * DONE or REFRESHING the drag is ignored until onPrepare() sets PULL_REFRESH.
     */
    private RefreshState state = RefreshState.DONE;

    private enum RefreshState
    {
        PULL_REFRESH,
        RELEASE_REFRESH, 
        REFRESHING,  
        DONE 
    }

    private RotateAnimation rotateUp;
    private RotateAnimation rotateDown;
    private RotateAnimation rotateLoading;

    public RefreshHeaderView(Context context)
    {
        this(context, null);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs, int defAttr)
    {
        super(context, attrs, defAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.refresh_header_layout,
                this, true);
        arrowImage = (ImageView) findViewById(R.id.header_arrow_imageview);
        progressImage = (ImageView) findViewById(R.id.header_progressbar);
        infoText = (TextView) findViewById(R.id.header_info_textview);
        initAnimations();
    }

    /**
     * create the arrow and loading animations
     */
    private void initAnimations()
    {
        // Half turn about the center in 300 ms; setFillAfter keeps the arrow flipped once the
        // animation ends.
        rotateUp = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setDuration(300);
        rotateUp.setFillAfter(true);

        // The reverse half turn, returning the arrow to its starting angle.
        rotateDown = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(300);
        rotateDown.setFillAfter(true);

        // One full turn every 1000 ms at constant speed, repeating until clearAnimation is called.
        rotateLoading = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateLoading.setDuration(1000);
        rotateLoading.setInterpolator(new LinearInterpolator());
        rotateLoading.setRepeatCount(Animation.INFINITE);
        rotateLoading.setFillAfter(true);
        rotateLoading.setFillBefore(true);
    }

    @Override
    public void onRefresh()
    {
        // Hides the arrow and shows the progress image; animations are cleared before starting so
        // the spin always restarts from the beginning.
        arrowImage.setVisibility(View.INVISIBLE);
        progressImage.setVisibility(View.VISIBLE);
        infoText.setText(R.string.kRefreshing);
        arrowImage.clearAnimation();
        progressImage.clearAnimation();
        progressImage.startAnimation(rotateLoading);
    }

    @Override
    public void onMove(int headerPullDistance, boolean isBeingDragged,
            boolean automatic)
    {
        // State changes happen only on calls where isBeingDragged is false.
        if (!isBeingDragged)
        {
            // The threshold is the header's own height. With a height of 120, a distance of 150
            // moves to RELEASE_REFRESH and then 100 moves back to PULL_REFRESH.
            if (headerPullDistance <= getHeight())
            {
                // Acts only on an actual change, so repeated calls do not restart the arrow
                // animation.
                if (RefreshState.RELEASE_REFRESH == state)
                {
                    state = RefreshState.PULL_REFRESH;
                    infoText.setText(R.string.kPullDownRefresh);
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateDown);
                }
            }
            else
            {
                if (RefreshState.PULL_REFRESH == state)
                {
                    state = RefreshState.RELEASE_REFRESH;
                    infoText.setText(R.string.kReleaseRefresh);
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUp);
                }
            }
        }
    }

    @Override
    public void onPrepare()
    {
        // Enables onMove's transitions for the next pull.
        state = RefreshState.PULL_REFRESH;
        arrowImage.setVisibility(View.VISIBLE);
        progressImage.setVisibility(View.INVISIBLE);
        infoText.setText(R.string.kPullDownRefresh);
    }

    /**
     * Empty on purpose: the release and completion steps need no visual change, and onReset
     * restores the idle look.
     */
    @Override
    public void onRelease()
    {

    }

    @Override
    public void onComplete()
    {

    }

    @Override
    public void onReset()
    {
        // Stops both animations and resets to DONE, so further drag updates are ignored until onPrepare()
        // runs again.
        state = RefreshState.DONE;
        arrowImage.clearAnimation();
        progressImage.clearAnimation();
        arrowImage.setVisibility(View.VISIBLE);
        progressImage.setVisibility(View.INVISIBLE);
        infoText.setText(R.string.kPullDownRefresh);
    }

}

/*
 * Fades a flash image from opaque white to transparent. The constructor paints the image white and
 * registers the end listener. applyTransformation lowers the alpha over the run, and at the end
 * the listener hides the image and redraws the window group.
 */
package com.talbemex.hyuvms.ui.component;

import android.graphics.Color;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Capture flash: the window's flash image turns white and fades out; at the end it is hidden and
 * the window group redrawn.
 */
public class FlashAnimation extends Animation {

    private final ImageView flashView;
    private final WindowGroup windowGroup;

    public FlashAnimation(ImageView flashView, WindowGroup windowGroup) {
        this.flashView = flashView;
        this.windowGroup = windowGroup;
        flashView.setBackgroundColor(Color.WHITE);
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FlashAnimation.this.flashView.setVisibility(View.GONE);
                // The window group may be null; then only the image is hidden.
                if (FlashAnimation.this.windowGroup != null) {
                    FlashAnimation.this.windowGroup.invalidate();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Alpha is one minus the interpolated time, so at 0.25 it is 0.75, and it reaches 0 at the
        // end.
        t.setAlpha(1f - interpolatedTime);
    }
}

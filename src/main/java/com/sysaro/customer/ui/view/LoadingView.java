/*
 * Full-screen loading indicator built in code. An outer ring image spins around a fixed centre
 * image half its size, and both are centred in the view. show makes the view visible and starts
 * the endless rotation. hide makes it gone and cancels the rotation, and isShowing reads
 * visibility only.
 */
package com.sysaro.customer.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sysaro.customer.R;

public class LoadingView extends FrameLayout {
    public ObjectAnimator animator;

    public LoadingView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The layout works out the sizes in dp units.
        int size = 52;
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Half the size, converted from dp to px and rounded: 52 / 2 = 26 dp, and at density 3.0
        // that gives 26 * 3 + 0.5 = 78.5, cast to 78 px.
        int sizeOutside = (int)(size / 2 * scale + 0.5f);

        // outside
        ImageView outside = new ImageView(getContext());
        outside.setImageResource(R.mipmap.loading_outside);
        LayoutParams paramOut = new LayoutParams(sizeOutside, sizeOutside);
        paramOut.gravity = Gravity.CENTER;
        addView(outside, paramOut);

        // center
        ImageView center = new ImageView(getContext());
        center.setImageResource(R.mipmap.loading_center);
        // The centre image is half the outer size, so 39 px in the density-3.0 example.
        LayoutParams paramCenter = new LayoutParams(sizeOutside / 2, sizeOutside / 2);
        paramCenter.gravity = Gravity.CENTER;
        addView(center, paramCenter);

        // animator
        animator = ObjectAnimator.ofFloat(outside, "rotation", 0, 360);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(500);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    public void show() {
        setVisibility(VISIBLE);
        if (animator != null) {
            animator.start();
        }
    }

    public void hide() {
        setVisibility(GONE);
        if (animator != null) {
            // Cancelling stops the ring at its current angle, and the next show starts the
            // animator again.
            animator.cancel();
        }
    }

    public boolean isShowing() {
        // Depends only on visibility, not on whether the animator is running.
        return getVisibility() == VISIBLE;
    }

    public void setInterceptTouch(boolean value) {
        // true disables this view and false enables it again.
        setEnabled(!value);
    }
}

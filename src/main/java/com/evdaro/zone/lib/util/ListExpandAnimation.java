/*
 * Slides a view in a LinearLayout open or shut by animating its bottom margin between minus its
 * height and zero, which pushes the content below it down or pulls it up. The constructor fixes
 * the direction from the view's visibility: a visible view collapses and ends GONE, and a hidden
 * view expands. When an expansion ends below the bottom of the screen, the parent is scrolled by
 * the overflow unless moveExpandViewToScreenView(false) was called first.
 */
package com.evdaro.zone.lib.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ListExpandAnimation extends Animation {

    private LinearLayout.LayoutParams mViewLayoutParams;
    private View mAnimatedView;
    private Context mContext;
    private int mMarginEnd;
    private int mMarginStart;
    private int mScreenHeight;
    private View mParentView;

    private boolean mIsVisible = false;
    private boolean mNeedMove = true;

    public ListExpandAnimation(View parentView, Context context, View view, int duration) {
        setDuration(duration);
        view.clearAnimation();
        mAnimatedView = view;
        mContext = context;
        // This cast requires the view's layout params to be LinearLayout params; any other type
        // throws ClassCastException.
        mViewLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        mParentView = parentView;
        DisplayMetrics display = mContext.getResources().getDisplayMetrics();
        mScreenHeight = display.heightPixels;

        mIsVisible = (view.getVisibility() == View.VISIBLE);

        if (mIsVisible) {
            if (mViewLayoutParams.bottomMargin != 0) {
                mViewLayoutParams.bottomMargin = 0;
                mMarginEnd = (view.getHeight() * -1);
            }
        }

        if (!mIsVisible) {
            if (mViewLayoutParams.bottomMargin == 0) {
                mViewLayoutParams.bottomMargin = (view.getHeight() * -1);
                mMarginEnd = (0);
            }
        }

        mMarginStart = mViewLayoutParams.bottomMargin;
        // The start margin alone sets the direction. With a height of 120, a visible view goes
        // from 0 to -120 and a hidden view goes from -120 to 0.
        mMarginEnd = (mMarginStart == 0 ? 0 - view.getHeight() : 0);

        // The view is made visible even when collapsing, so the margin change shows on screen;
        // GONE is set only at the end.
        view.setVisibility(View.VISIBLE);
    }

    public void moveExpandViewToScreenView(boolean needMove) {
        mNeedMove = needMove;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);

        if (interpolatedTime < 1.0f) {
            // The margin is interpolated linearly, so going from 0 to -120 gives -60 at time 0.5.
            // requestLayout makes the new margin take effect.
            mViewLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
            mAnimatedView.requestLayout();

        } else if (interpolatedTime == 1.0f) {
            mViewLayoutParams.bottomMargin = mMarginEnd;
            mAnimatedView.requestLayout();
            if (mIsVisible) {
                mAnimatedView.setVisibility(View.GONE);
            } else {
                int[] xy = new int[2];
                mAnimatedView.getLocationOnScreen(xy);
                // On a 1920-pixel screen, a view with its top at 1700 and a height of 300
                // overflows by 80, so the parent scrolls down 80 pixels.
                if (mParentView != null && xy[1] + mAnimatedView.getHeight() > mScreenHeight) {
                    final int scrollHeight = xy[1] + mAnimatedView.getHeight() - mScreenHeight;
                    if (mNeedMove) {
                        // Posting runs the scroll on a later turn of the UI thread instead of
                        // inside this animation step.
                        mParentView.post(new Runnable() {
                            public void run() {
                                mParentView.scrollTo(mParentView.getScrollX(), mParentView.getScrollY() + scrollHeight);
                            }
                        });
                    }
                }
            }
        }
    }
}

package com.evdaro.zone.lib.entertainment;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller for ViewPager's mScroller that takes a fixed, longer time for every page change.
 */
public class ViewPagerScrollSlower extends Scroller {

    private static final int DEFAULT_DURATION = 1000;

    private final int mDuration;

    public ViewPagerScrollSlower(Context context, Interpolator interpolator) {
        this(context, interpolator, DEFAULT_DURATION);
    }

    /**
     * Every scroll made by this instance takes the given duration in ms.
     */
    public ViewPagerScrollSlower(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is dropped: a one-page and a multi-page jump both take mDuration,
        // which is 1000 ms unless a constructor argument set another.
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}

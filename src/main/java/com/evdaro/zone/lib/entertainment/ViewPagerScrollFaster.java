package com.evdaro.zone.lib.entertainment;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A scroller for ViewPager's mScroller that takes a fixed, short time for every page change.
 */
public class ViewPagerScrollFaster extends Scroller {

    private static final int DURATION = 200;

    public ViewPagerScrollFaster(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration ViewPager asks for is ignored, so every page change takes 200 ms, however
        // far it goes.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
